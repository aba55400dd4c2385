/*
 * Draws one widget-sized cell that shows either a frame of a strip image or a tile drawn through
 * GemSprite.drawGem, with an optional highlight fill behind it. setFrames or setTiles picks the
 * source, and setFrame moves the current frame, wrapping by the frame count, and refreshes.
 * startAnimation runs a thread that steps the frame every delay milliseconds until stopAnimation
 * zeroes delay and joins it. The delay field is the stop flag shared between the caller and that
 * thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AnimatedSprite extends Widget implements Runnable
{
	
    private Image frameImage;
    
    private int frameCount;
    
    private int frame;
    
    /**
     * Milliseconds between frames; a value of zero or less ends the loop in run.
     */
    public int delay;
    
    private int offsetX;
    
    private int offsetY;
    
    private int frameWidth;
    
    private int frameHeight;
    
    private Thread animator;
    
    private boolean highlighted;
    
    private Image tileImage;
    
    private int tileIndex;

    AnimatedSprite(Canvas canvas, int x, int y, int width, int height) {
        super(canvas, x, y, width, height);
    }

    final void setFrames(Image frameImage, int frameCount, int startCol, int endCol, int frameWidth, int frameHeight) {
        this.frameImage = frameImage;
        this.frameCount = frameCount;
        this.frame = 0;
        this.delay = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.frameWidth = frameWidth;
        this.frameHeight = 0;
        this.refresh();
    }

    final void setTiles(Image tileImage, int tileIndex) {
        this.tileImage = tileImage;
        this.tileIndex = tileIndex;
        this.frameCount = 8;
        this.frame = 0;
        this.delay = 0;
    }

    final int getFrame() {
        return this.frame;
    }

    /**
     * The frame wraps modulo frameCount, so with 8 frames setFrame(9) shows frame 1, and refresh
     * only runs when the wrapped value differs. A frameCount of zero makes the modulo throw.
     */
    final void setFrame(int frame) {
        if (frame % this.frameCount != this.frame) {
            this.frame = frame % this.frameCount;
            this.refresh();
        }
    }

    final void highlight() {
        this.highlighted = true;
        this.refresh();
    }

    final void unhighlight() {
        this.highlighted = false;
        this.refresh();
    }

    final void startAnimation(int delay) {
        this.stopAnimation();
        this.delay = delay;
        this.animator = new Thread(this);
        this.animator.start();
    }

    /**
     * Zeroing delay first lets run leave its loop after its current sleep, so the join can return.
     */
    final void stopAnimation() {
        this.delay = 0;
        if (this.animator != null) {
            try {
                this.animator.join();
            }
            catch (InterruptedException e) {
                Thread.yield();
            }
            this.animator = null;
        }
    }

    final void paintContent(Graphics g) {
        if (this.highlighted) {
            g.setColor(16351709);
            g.fillRect(super.x, super.y, super.width, super.height);
        }
        if (this.tileImage != null) {
            GemSprite.drawGem(null, g, this.tileImage, super.x, super.y, this.tileIndex, this.frame);
            return;
        }
        g.clipRect(super.x, super.y, super.width, super.height);
        // The strip is shifted left by the current frame's column, so with frameWidth 16 and frame
        // 3 it is drawn 48 pixels left of x, and the clip shows only that frame.
        g.drawImage(this.frameImage, super.x - (this.offsetX + this.frame * this.frameWidth), super.y - (this.offsetY + this.frame * this.frameHeight), Graphics.TOP | Graphics.LEFT);
    }

    public final void run() {
        while (this.delay > 0) {
            setFrame(this.frame + 1);
            try {
                Thread.sleep(this.delay);
            }
            catch (InterruptedException e) {
                Thread.yield();
            }
        }
    }
}
