/*
 * Sets the given font on the Graphics, then draws the string anchored at x and y.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {
    static void drawText(Font font, Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setFont(font);
        graphics.drawString(text, x, y, anchor);
    }
}
