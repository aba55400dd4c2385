/*
 * Plays a six-frame animation inside the component's bounds, choosing the frame from elapsed time.
 * restart resets the index and records the start time, update turns the time since then into a
 * frame index, and paint copies that frame's cell from the image. startTime is set only in
 * restart, so restart must run before update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AnimatedSprite2 extends Component {
    private Image image;
    private int srcX;
    private int srcY;
    private int frameWidth;
    private int frameHeight;
    private long startTime;
    private long frameDuration;
    private byte frameCount;
    private byte frameIndex;
    private boolean looping;

    AnimatedSprite2(Image image, int x, int y, int width, int height, byte board, int srcX, int cellSize, int boardLeft, int frameHeight, long duration, boolean isBonus) {
        this.image = image;
        this.srcX = srcX;
        this.srcY = 0;
        this.frameWidth = 0;
        this.frameHeight = frameHeight;
        this.frameCount = 6;
        this.frameDuration = duration;
        this.looping = true;
        this.setBounds(x, y, width, height);
    }

    final boolean isFinished() {
        return this.frameIndex >= this.frameCount;
    }

    public final void update(long time) {
        super.update(time);
        if (this.looping) {
            // Looping wraps the index: with frameDuration 100 and 750 ms elapsed, 750 / 100 = 7
            // and 7 % 6 = 1.
            this.frameIndex = (byte) ((time - this.startTime) / this.frameDuration % this.frameCount);
        } else {
            // Here the index stops at frameCount, which isFinished reports as done; paint clamps
            // it back to the last frame.
            this.frameIndex = (byte) Math.min((int) ((time - this.startTime) / this.frameDuration), this.frameCount);
        }

    }

    public final void restart() {
        super.repaint();
        this.frameIndex = 0;
        this.startTime = System.currentTimeMillis();
    }

    public final void paint(Graphics canvas) {
        int frameIndex = Math.min(this.frameIndex, this.frameCount - 1);
        // With frameWidth 0, each frame is read frameHeight pixels lower than the one before, at
        // the same x.
        MainCanvas.drawClippedImage(canvas, this.image, this.x, this.y, this.width, this.height, this.srcX + frameIndex * this.frameWidth, this.srcY + frameIndex * this.frameHeight);
    }
}
