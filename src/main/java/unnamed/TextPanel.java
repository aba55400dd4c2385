/*
 * Shows word-wrapped text inside a Widget, with optional scroll arrows. setText wraps the text to
 * the width minus 14 pixels and counts its lines, and topLine, moved by scrollUp and scrollDown,
 * is the first line shown. paintContent skips topLine lines and draws until the bottom margin.
 * Focus changes the background and the text colour.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextPanel extends Widget {
    private Font font;
    private String text;
    private int lineCount;
    private int topLine;
    /**
     * Lines that fit in the height, computed once in the constructor; the down arrow uses it.
     */
    private int visibleLines;
    private boolean focused;
    private boolean scrollable;

    TextPanel(Canvas canvas, Font font, String text, boolean scrollable, int x, int y, int width, int height) {
        super(canvas, x, y, width, height);
        this.font = font;
        if (text != null) {
			this.setText(text);
		}
        this.scrollable = scrollable;
        // The font must be non-null, because its height is read here and in every scroll and
        // paint.
        this.visibleLines = height / this.font.getHeight();
    }

    final void setText(String text) {
        if(text != null) {
            this.text = HelpMenu.wrapText(text, this.font, this.width - 14);
        } else {
            this.text = null;
        }

        this.topLine = 0;
        this.lineCount = 0;
        if(this.text != null) {
            // The search starts at i + 1, so a newline at index 0 adds no line. "a\nb\nc" counts 3
            // and "" counts 1.
            for(int i = 0; i != -1; i = this.text.indexOf(10, i + 1)) ++this.lineCount;
        }

        this.refresh();
    }

    final void onFocus() {
        this.focused = true;
        this.refresh();
    }

    final void onBlur() {
        this.focused = false;
        this.refresh();
    }

    final void scrollUp() {
        this.topLine = Math.max(0, this.topLine - 1);
        this.refresh();
    }

    final void scrollDown() {
        // Caps topLine at lineCount minus the lines that fit, so the last line stays at the
        // bottom.
        this.topLine = Math.min(this.lineCount - this.height / this.font.getHeight(), this.topLine + 1);
        this.refresh();
    }

    final void paintContent(Graphics gfx) {
        // When focused, the area is filled and the text is drawn in black; otherwise only white
        // text is drawn, with no fill.
        if(this.focused) {
            gfx.setColor(16351709);
            gfx.fillRect(this.x, this.y, this.width, this.height);
            gfx.setColor(0);
        } else {
            gfx.setColor(16777215);
        }

        if(this.lineCount > 0) {
            int skipLines = this.topLine;
            int posy = this.y + 1;
            int oldPos = 0;
            int newPos = 0;

            // Stops 15 pixels above the bottom or at the end of the text, whichever comes first.
            while(posy < this.y + this.height - 15 && newPos != -1) {
                newPos = this.text.indexOf(10, oldPos + 1);
                if(skipLines > 0) {
                    --skipLines;
                } else {
                    String line = newPos == -1 ? this.text.substring(oldPos) : this.text.substring(oldPos, newPos);
                    // Every line after the first starts at its preceding newline, which is removed
                    // here.
                    if(line.startsWith("\n")) {
						line = line.substring(1);
					}

                    TextRenderer.drawText(this.font, gfx, line, this.x + 1, posy, Graphics.TOP | Graphics.LEFT);
                    posy += this.font.getHeight();
                }

                oldPos = newPos;
            }

            if(this.scrollable) {

                int arrowX = this.x + this.width - 2 - 4;
                // Each arrow is drawn twice, a black copy two pixels left and one pixel outward
                // and then the coloured arrow on top, so the black copy shows as a shadow.
                if(this.topLine > 0) {
                    gfx.setColor(0);
                    drawArrow(gfx, arrowX - 2, this.y + 2 - 1, 8, 8);
                    gfx.setColor(16351709);
                    drawArrow(gfx, arrowX, this.y + 2, 8, 8);
                }

                if(this.topLine + this.visibleLines < this.lineCount) {
                    gfx.setColor(0);
                    drawArrow(gfx, arrowX - 2, this.y + this.height - 2 + 1, 8, -8);
                    gfx.setColor(16351709);
                    drawArrow(gfx, arrowX, this.y + this.height - 2, 8, -8);
                }
            }
        }

    }

    /**
     * Draws abs(align) rows, going down from posy when align is positive and up when it is
     * negative. With 8 rows the widths are 1, 1, 3, 3, 5, 5, 7, 7, so -8 makes the widest row the
     * farthest from posy.
     */
    private static void drawArrow(Graphics gfx, int centerx, int posy, int height, int align) {
        int amount = Math.abs(align);

        for(int i = 0; i < amount; ++i) {
            int width = 8 * (i / 2 << 1) / amount + 1;
            int x1 = centerx - width / 2;
            int y1 = align > 0?posy + i:posy - i;
            gfx.drawLine(x1, y1, x1 + width, y1);
        }

    }
}
