/*
 * Base for rectangular parts of a canvas: subclasses draw in paintContent, paintClipped runs it
 * only when the widget meets the given clip, and refresh asks the canvas to repaint just the
 * widget's rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

abstract class Widget {
   private Canvas canvas;
   protected int x;
   protected int y;
   protected int width;
   protected int height;

   Widget(Canvas canvas, int x, int y, int width, int height) {
      this.canvas = canvas;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   abstract void paintContent(Graphics g);

   final void paintClipped(Graphics g, int clipX, int clipY, int clipWidth, int clipHeight) {
      if (intersects(clipX, clipY, clipWidth, clipHeight, this.x, this.y, this.width, this.height)) {
         g.clipRect(this.x, this.y, this.width, this.height);
         this.paintContent(g);
         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   protected final void refresh() {
      this.canvas.repaint(this.x, this.y, this.width, this.height);
   }

   // rectangles that only touch at an edge do not count as intersecting
   static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
      // Example: a = (0, 0, 10, 10) and b = (10, 0, 5, 5) give spanX 15, which is not below 10 +
      // 5, so the result is false.
      int spanX = Math.max(ax + aw, bx + bw) - Math.min(ax, bx);
      int spanY = Math.max(ay + ah, by + bh) - Math.min(ay, by);
      return spanX < aw + bw && spanY < ah + bh;
   }
}
