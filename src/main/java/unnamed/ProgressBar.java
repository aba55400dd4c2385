/*
 * Draws a 7 px high bar whose filled part is proportional to a value from 0 to 10, inside a
 * one-pixel frame. setValue clamps the value and calls refresh, as the constructor does.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class ProgressBar extends Widget {
    private int maxValue;
    private int value;

    // the bar height is always 7; kind and height are not used
    ProgressBar(Canvas canvas, int kind, int x, int y, int width, int height) {
        super(canvas, x, y, width, 7);
        this.maxValue = 10;
        this.refresh();
    }

    final void setValue(int newValue) {
        // 15 becomes 10 and -3 becomes 0.
        this.value = Math.max(0, Math.min(newValue, this.maxValue));
        this.refresh();
    }

    final void paintContent(Graphics graphics) {
        graphics.setColor(16351709);
        // The fill is (width - 3) * value / 10 px: width 53 with value 4 gives 20.
        graphics.fillRect(this.x + 1, this.y + 1,
                (this.width - 3) * this.value / this.maxValue, this.height - 3);
        graphics.setColor(7798875);
        graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
    }
}
