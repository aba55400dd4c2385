package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A canvas holding static helpers for wrapped bitmap-font text, 10-bit fixed-point math and the
 * 6x6 board bit layers. All state is static and shared.
 */
public final class GameScreen3 extends GameCanvas{
    static Graphics graphics;
    static GameScreen3 instance;
    static int screenWidth;

    private static String resourceBase = "/i";

    static Image[] images = new Image[161];
    static String[] strings = new String[179];

    private static int backgroundColor = 0xffffff;
    private static String wrapText;
    private static int wrapLines;
    private static int wrapScroll;
    private static int wrapVisibleLines;
    private static int wrapWidth;
    private static int wrapHeight;

    private static int wrapFontSize;
    private static int wrapLineHeight;
    // each entry: line start << 16 | line length
    private static int[] wrapRanges = new int[128];

    private static boolean wrapShowScrollbar;
    private static int wrapTextWidth;
    private static Font fontBase = Font.getDefaultFont();
    private static Font[] fonts;
    private static String[] glyphBytesc;
    private static String[] glyphCharsc;
    private static int[] glyphImagec;
    private static int[] glyphHeightc;
    private static int[] glyfontColorBase;
    private static boolean[] caseSensFontBase;
    private static int fontCount;

    static final char maxChar = (char) (charLimit - 1);

    // indices into bitboards
    static final int gridCols;
    static final int fontLineB;
    static final int levelCount;
    static final int cellSize2;
    static final int boardTop;
    static final int blockedLayer;
    static final int frameHeight;

    private static int[] pendingKeys = new int[5];

    static final short[] board = new short[400];

    // bitboard representation of the 6x6 board (mutable)
    static final long[] bitboards = new long[bitboardCount];

    // additional masks
    static final long[] groupMasks = new long[13];

    private static int[] cellTimers = new int[30];

    private static int[] blinkTimers = new int[36];
    private static int[] blinkStates = new int[36];
    private static int[] colMarks = new int[36];
    private static int[] pendingCells = new int[36];

    /**
     * After computeBoard, a value of 0 or more is a free cell's count, and a negative value is an
     * occupied cell's packed count.
     */
    static final int[] ageCounters = new int[36];

    static int selectedCell = -1;
    static int selectedColumn = -1;
    static int selectedCount = -1;
    private static int selectedOffset = -1;

    static int groupCount;

    private static int stackTop;
    private static int maxColumnCount;

    static int stepCount;

    static long changedBits;

    private static String[] labels;
    static int boardWidth;
    static int rowLimit;

    /**
     * Splits text[start, start + length) into lines no wider than width, or width - 7 with scroll,
     * and returns the usable width. start and length must each fit in 16 bits, and the text must
     * wrap to at most 128 lines to fit wrapRanges.
     */
    private static int wrapText(String text, int start, int length, int width, int height, int size, boolean scroll) {
        // a leading '@' names an extra line-break character
        char breakChar = '\0';
        if (text.charAt(0) == '@') {
            breakChar = text.charAt(1);
            start += 2;
            length -= 2;
        }

        wrapText = text;
        wrapWidth = width;
        wrapHeight = height;
        wrapFontSize = size;
        wrapLineHeight = getFontHeight(size);
        wrapLines = 0;
        wrapScroll = 0;
        wrapVisibleLines = wrapHeight / wrapLineHeight;
        wrapTextWidth = wrapWidth;
        wrapShowScrollbar = scroll;
        // leave room for the scrollbar
        if (scroll) {
            wrapTextWidth -= 7;
        }

        int lineWidth = 0;
        int lineStart = start;
        int wordStart = start;
        int wordWidth = 0;
        int end = start + length;
        int lineEnd = start;
        int lastSpace = start;

        for (int pos = start; pos < end; ++pos) {
            char c = text.charAt(pos);

            if (c != '\n' && c != breakChar) {
                int advance = getCharAdvance(c, size);
                int newWidth = lineWidth + advance;
                if (c == ' ' || c == '\t') {
                    // lineEnd marks the end of the last word before a run of spaces, so a line
                    // broken there never ends in spaces.
                    if (lastSpace < pos - 1) {
                        lineEnd = pos;
                    }
                    wordStart = pos + 1;
                    wordWidth = 0;
                    lastSpace = pos;
                    lineWidth = newWidth;
                } else if (newWidth > wrapTextWidth) {
                    if (wordStart > lineStart) {
                        // break before the current word
                        wrapRanges[wrapLines++] = lineStart << 16 | lineEnd - lineStart;
                        lineStart = wordStart;
                        // The word in progress moves to the new line together with the overflowing
                        // character, and the spaces before it are dropped.
                        lineWidth = wordWidth + advance;
                    } else {
                        // word longer than a line: cut at the current character
                        wrapRanges[wrapLines++] = lineStart << 16 | pos - lineStart;
                        lineStart = pos;
                        lineWidth = advance;
                        wordStart = pos;
                        wordWidth = advance;
                    }
                } else {
                    lineWidth = newWidth;
                    wordWidth += advance;
                }
            } else {
                // forced line break
                wrapRanges[wrapLines++] = lineStart << 16 | pos - lineStart;
                // The break character itself belongs to no line.
                lineStart = pos + 1;
                lineWidth = 0;
                wordStart = pos + 1;
                wordWidth = 0;
            }
        }

        // A trailing newline adds no empty last line, since lineWidth is 0 after it.
        if (lineWidth > 0) {
            wrapRanges[wrapLines++] = lineStart << 16 | end - lineStart;
        }

        // This keeps drawLines and scrollBy within the lines that exist.
        if (wrapLines < wrapVisibleLines) {
            wrapVisibleLines = wrapLines;
        }

        return wrapTextWidth;
    }

    // draws wrapped text from cache with specified scroll.
    private static void drawLines(Graphics graphics, int x, int y, int align) {
            if (wrapLines > 0) {
                int lineY = y;
                int lineX = x;

                // x is the left edge of the box. Align 2 moves the anchor to the middle and 3 to
                // the right edge; drawAlignedString then shifts each line back by its own width.
                if (align == 2) {
                    lineX += wrapTextWidth / 2;
                } else if (align == 3) {
                    lineX += wrapTextWidth;
                }

                int line = wrapScroll;
                int lastLine = wrapScroll + wrapVisibleLines;

                for (; line < lastLine; ++line) {
                        int index = wrapRanges[line] >> 16 & 65535;
                        int length;
                        if ((length = wrapRanges[line] & 65535) > 0) {
                          drawAlignedString(graphics, wrapText, index, length, lineX, lineY, wrapFontSize, align);
                        }

                    lineY += wrapLineHeight;
                }

                // draw scrollbar
                    if (wrapShowScrollbar && wrapVisibleLines < wrapLines) {
                        graphics.setColor(backgroundColor);

                        int barX = x + wrapTextWidth + 1;
                        // arrows at the top and the bottom
                        for (int row = 0; row < 5; ++row) {
                          // Row r spans r / 2 pixels on each side of the centre, giving an up
                          // arrow at the top and a down arrow at the bottom.
                          graphics.drawLine(barX + 2 - row / 2, y + 1 + row, barX + 2 + row / 2, y + 1 + row);
                          graphics.drawLine(barX + 2 - row / 2, y + wrapHeight - 1 - row, barX + 2 + row / 2, y + wrapHeight - 1 - row);
                        }

                        // The track is the height minus two 5-pixel arrows and 2 pixels of gap at
                        // each end. With height 100, 20 lines and 5 visible, the track is 86 and
                        // the thumb 21, and the thumb top moves 65 pixels over 15 scroll steps.
                        int track = wrapHeight - 10 - 4;
                        int thumb = Math.min(wrapVisibleLines * track / wrapLines, wrapHeight);
                        // The divisor is nonzero because this branch requires fewer visible lines
                        // than lines.
                        graphics.fillRect(barX, y + 5 + 2 + wrapScroll * (track - thumb) / (wrapLines - wrapVisibleLines), 5, thumb);
                  }
            }
    }

    /**
     * Clamps wrapScroll to 0 .. wrapLines - wrapVisibleLines. The bound is never negative because
     * wrapText caps wrapVisibleLines at wrapLines.
     */
    private static void scrollBy(int amount) {
        if (amount < 0) {
            wrapScroll = Math.max(0, wrapScroll + amount);
        } else {
            wrapScroll = Math.min(wrapLines - wrapVisibleLines, wrapScroll + amount);
        }
    }

    /**
     * Recurses on i / 10 first so the most significant digit is drawn first, and returns the total
     * advance. numberWidth must stay in step with this.
     */
    private static int drawNumber(Graphics graphics, int i, int x, int y, int font) {
        int width = 0;
        if (i < 0) {
            drawGlyph(graphics, '-', x, y, font);
            width = getCharAdvance('-', font);
            i = -i;
        }

        if (i > 9) {
            width += drawNumber(graphics, i / 10, x + width, y, font);
        }

        char digit = (char)(48 + i % 10);
        drawGlyph(graphics, digit, x + width, y, font);
        return width + getCharAdvance(digit, font);
    }

    private static int numberWidth(int i, int size) {
        int width = 0;
        if (i < 0) {
            width = getCharAdvance('-', size);
            i = -i;
        }

        if (i > 9) {
            width += numberWidth(i / 10, size);
        }

        return width + getCharAdvance((char)(48 + i % 10), size);
    }

    private static void drawStringByIndex(Graphics graphics, int index, int x, int y, int font, int align) {
        String string = strings[index];
        drawAlignedString(graphics, string, 0, string.length(), x, y, font, align);
    }

    // draw aligned string
    private static void drawAlignedString(Graphics graphics, String str, int offset, int length, int x, int y, int size, int align) {
        if (align == 2) {
            x -= measureSubstring(str, offset, length, size) / 2;
        } else if (align == 3) {
            x -= measureSubstring(str, offset, length, size);
        }

        int width = 0;
        int end = offset + length;

        for (int i = offset; i < end; ++i) {
            width += drawGlyph(graphics, str.charAt(i), x + width, y, size);
        }
    }

    /**
     * Values carry 10 fraction bits, with 1024 as 1.0. Negatives are shifted as positives, so the
     * result rounds toward zero: -1536 gives -1, where -1536 >> 10 would give -2.
     */
    private static int toIntFixed(int x){
        if(x >= 0){
            return x >> 10;
        } else {
            return -(-x >> 10);
        }
    }

    /**
     * The long product keeps the high bits before shifting back: 2048 * 1536 gives 3072, that is
     * 2.0 * 1.5 = 3.0.
     */
    private static int multiplyFixed(int a, int b){
        return (int)((long)a * b >> 10);
    }

    /**
     * The angle is in radians with 10 fraction bits, 3216 standing for pi. Magnitudes up to 6432
     * are folded into 0 .. 1608 before the odd polynomial x - 0.166x³ + 0.0068x⁵. For 1608 it
     * returns 1014, about 0.99.
     */
    private static int sineFixed(int angle){
        int sign = 1;
        if(angle < 0){
            angle = -angle;
            sign = -1;
        }
        int signAngle = 1;
        if(angle > 1608 && angle <= 3216){
            angle = 3216 - angle;
        } else if(angle > 3216 && angle <= 4824){
            signAngle = -1;
            angle = angle - 3216;
        } else if(angle > 4824){
            signAngle = -1;
            angle = 6432 - angle;
        } 
        
        int sq = multiplyFixed(angle, angle);
        int sine = 0;
        sine = multiplyFixed(7, sq);
        sine -= 170;
        sine = multiplyFixed(sine, sq);
        sine += 1024;
        sine = multiplyFixed(sine, angle);
        sine *= sign * signAngle;
        return sine;
    }

    /**
     * Returns three times the glyph's position across all ranges, which is the offset of its x, y
     * and advance entries in glyphBytesc, or -1. With ranges "AZaz", 'b' is glyph 27 and gives 81.
     */
    private static int findGlyphIndex(char c, int font) {
        String ranges;
        int rangesLength;
        // Fonts flagged here match in upper case; ß is left as it is.
        if (caseSensFontBase[font] && c != 'ß') {
            c = Character.toUpperCase(c);
        }

        rangesLength = (ranges = glyphCharsc[font]).length();
        int glyphIndex = 0;

        // ranges are pairs of first and last character
        for (int i = 0; i < rangesLength; i += 2) {
            char min = ranges.charAt(i);
            char max = ranges.charAt(i + 1);
            if (c >= min && c <= max) {
                return (glyphIndex + c - min) * 3;
            }

            glyphIndex += max - min + 1;
        }

        return -1;
    }

    /**
     * IDs below fontCount are bitmap fonts; higher IDs index the system fonts.
     */
    static int getFontHeight(int fontID) {
        if (fontID < fontCount) {
            return glyphHeightc[fontID];
        } else {
            return fonts[fontID - fontCount].getHeight();
        }
    }

    private static int getCharAdvance(char c, int fontID) {
        if (fontID < fontCount) {
            int index;
            // A character missing from a bitmap font takes the default font's width, the same
            // fallback drawGlyph draws with.
            return (index = findGlyphIndex(c, fontID)) >= 0 ? glyphBytesc[fontID].charAt(index + 2) : fontBase.charWidth(c);
        } else {
            return fonts[fontID - fontCount].charWidth(c);
        }
    }

    // measures the first length characters in font 3
    private static int measureChars(char[] chars, int offset, int length, int fontID) {
        int width = 0;
        int end = length + 0;

        for (int i = 0; i < end; ++i) {
            width += getCharAdvance(chars[i], 3);
        }

        return width;
    }

    static int measureString(String str, int font) {
        int width = 0;
        int len = str.length();

        for (int i = 0; i < len; ++i) {
            width += getCharAdvance(str.charAt(i), font);
        }

        return width;
    }

    private static int measureSubstring(String str, int offset, int length, int font) {
        int width = 0;
        int end = offset + length;

        for (int i = offset; i < end; ++i) {
            width += getCharAdvance(str.charAt(i), font);
        }

        return width;
    }

    // draws one character and returns its advance
    private static int drawGlyph(Graphics graphics, char c, int x, int y, int font) {
        int width;
        int index;
        if (font < fontCount) {
            if ((index = findGlyphIndex(c, font)) >= 0) {
                width = glyphBytesc[font].charAt(index + 2);
                // The clip is narrowed to the glyph's cell so only this glyph of the shared image
                // shows, and it is restored afterwards.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.clipRect(x, y, width, glyphHeightc[font]);
                // Anchor 20 is TOP | LEFT.
                drawGlyphImage(graphics, glyphImagec[font], x - glyphBytesc[font].charAt(index), y - glyphBytesc[font].charAt(index + 1), 20);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            } else {
                graphics.setFont(fontBase);
                graphics.drawChar(c, x, y, 20);
                width = fontBase.charWidth(c);
            }
        } else {
            index = font - fontCount;
            Font systemFont = fonts[index];
            graphics.setFont(systemFont);
            // A negative colour keeps the current one.
            if (glyfontColorBase[index] >= 0) {
                graphics.setColor(glyfontColorBase[index]);
            }

            graphics.drawChar(c, x, y, 20);
            width = systemFont.charWidth(c);
        }
        
        return width;
    }

    // draws three characters from offset in font 3
    private static int drawCharTriple(Graphics graphics, char[] array, int offset, int length, int x, int y, int font) {
        int width = 0;
        int end = offset + 3;

        for (int i = offset; i < end; ++i) {
            width += drawGlyph(graphics, array[i], x + width, y, 3);
        }

        return width;
    }

    /**
     * Resets the queues to -1 and reads /mb: a short count followed by that many UTF strings.
     * boardWidth is taken from the first label of at least 50 characters, as its length / 50.
     */
    static void loadStrings() {
        board[0] = -1;
        for(int x = 0; x < pendingKeys.length; x++){
            pendingKeys[x] = -1;
        }

        for(int x = 0; x < cellTimers.length; x++){
            cellTimers[x] = -1;
        }
        
        InputStream fin = resourceBase.getClass().getResourceAsStream("/mb");

        DataInputStream res = new DataInputStream(fin);

        try{
        rowLimit = res.readShort();

            labels = new String[rowLimit];
            for(int x = 0; x < rowLimit; x++){
                labels[x] = res.readUTF();
                if(boardWidth == 0){
                    boardWidth = labels[x].length() / 50;
                }
            }
        
        fin.close();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds ageCounters from the settled layer. Afterwards a free cell holds the number of
     * settled cells below it in its column, and an occupied cell holds the packed negative value.
     * maxColumnCount is the largest of these counts.
     */
    static void computeBoard() {
        long settled = bitboards[fontLineB];
        maxColumnCount = 0;
        selectedCount = 0;
        selectedColumn = -1;

        for (int cellIndex = 0; cellIndex < ageCounters.length; ++cellIndex) {
            ageCounters[cellIndex] = 0;
        }

        for (int cellIndex = 0; cellIndex < 36; ++cellIndex) {
            long mask = 1L << cellIndex;

            if ((settled & mask) != 0L) {
                int row = findRow(mask, bitboards);
                blinkTimers[cellIndex] = -1;
                blinkStates[cellIndex] = row;
                colMarks[cellIndex] = row;
                ageCounters[cellIndex] = -1;

                // count the free cells above in the same column
                if (cellIndex >= 6) {
                    for (int cellOffset = cellIndex - 6; cellOffset >= 0; cellOffset -= 6) {
                        if ((settled & 1L << cellOffset) == 0L) {
                            ageCounters[cellOffset]++;
                            if (ageCounters[cellOffset] > maxColumnCount) {
                                maxColumnCount = ageCounters[cellOffset];
                            }
                        }
                    }
                }
            }
        }

        // occupied cells store -(cells from here down << 16 | cells in column)
        for (int cellIndex = 0; cellIndex < 36; ++cellIndex) {
            if (ageCounters[cellIndex] < 0) {
                int below = 1;
                int total = 0;

                for (int cellOffset = cellIndex % 6; cellOffset < cellIndex % 6 + 36; cellOffset += 6) {
                    if (ageCounters[cellOffset] < 0) {
                        if (cellOffset > cellIndex) {
                            ++below;
                        }

                        ++total;
                    }
                }

                // Example: in a column with settled rows 3, 4 and 5, the row 3 cell gets -(3 << 16
                // | 3) and the row 5 cell gets -(1 << 16 | 3).
                ageCounters[cellIndex] = -(below << 16 | total);

                if (total > maxColumnCount) {
                    maxColumnCount = total;
                }
            }
        }

        boolean unblocked = (settled & bitboards[blockedLayer]) == 0L;
        // selectedCell must lie in columns 0 to 4, because cell + 1 and cellOffset + 1 are read as
        // the column to its right. Counting starts two rows under the selection.
        if (unblocked && selectedCell >= 0 && (ageCounters[selectedCell] != 0 || ageCounters[selectedCell + 1] != 0)) {
            int leftCount = 0;
            int rightCount = 0;

            for (int cellOffset = selectedCell + 12; cellOffset < 36; cellOffset += 6) {
                if (ageCounters[cellOffset] < 0) {
                    ++leftCount;
                }

                if (ageCounters[cellOffset + 1] < 0) {
                    ++rightCount;
                }
            }

            // the shorter of the two columns catches up with the longer one
            if (leftCount > rightCount) {
                // Example: left 3 and right 1 give the right column, selectedCount 2 and
                // selectedOffset 1.
                selectedColumn = selectedCell % 6 + 1;
                selectedCount = leftCount - rightCount;
                selectedOffset = rightCount;
            } else if (rightCount > leftCount) {
                selectedColumn = selectedCell % 6;
                selectedCount = rightCount - leftCount;
                selectedOffset = leftCount;
            } else {
                selectedColumn = -1;
                selectedCount = 0;
                selectedOffset = 0;
            }

            if (selectedColumn >= 0) {
                // Every cell of the catching-up column gains selectedCount. Free cells gain it
                // directly; occupied cells gain it in their low 16-bit total, with the below part
                // kept.
                for (int cellOffset = selectedColumn; cellOffset < 36; cellOffset += 6) {
                    int value;
                    if (ageCounters[cellOffset] >= 0) {
                        ageCounters[cellOffset] += selectedCount;
                        value = ageCounters[cellOffset];
                    } else {
                        int below = -ageCounters[cellOffset] >> 16;
                        value = (-ageCounters[cellOffset] & 65535) + selectedCount;
                        ageCounters[cellOffset] = -(below << 16 | value);
                    }

                    if (value > maxColumnCount) {
                        maxColumnCount = value;
                    }
                }
            }
        }

        // number of steps with a growing step size up to 14
        int width = 0;
        // Example: maxColumnCount 1 gives value 36, which is consumed as 0, 1, ..., 7 in 8 steps,
        // leaving 8. Zero gives no steps. The first pass takes width 0, so any nonzero value costs
        // one extra step.
        int value = maxColumnCount * 36;
        int steps = 0;

        while (value > width) {
            value -= width;

            if (width < 14) {
                ++width;
            }

            ++steps;
        }

        stepCount = steps;

        GameState2.boardOffset = 0;
    }

    static void propagateGroups() {
        changedBits = 0L;
        long cGroup = 0L;
        long spread = 0L;
        long lb;
        if ((lb = bitboards[gridCols]) == 0L) {
            return;
        }

        // cells that belong to an active group
        for (int group = 0; group < groupCount; ++group) {
            cGroup |= lb & groupMasks[group];
        }

        if (cGroup == 0L) {
            return;
        }

        long remaining = lb & ~cGroup;
        // The ring mask holds the outer cells 0-6, 11, 12, 17, 18, 23, 24 and 29-35, with bit
        // index row * 6 + column. The corner mask picks cells 0, 5, 30 and 35. Edge and corner
        // cells need their own neighbour masks because a shifted interior mask would wrap into the
        // next row.
        long border = 0xfe186187fL & cGroup;
        long interior = ~0xfe186187fL & cGroup;
        long corners = border & 0x840000021L;

        // This is a flood fill over the 8 neighbours of each cell. Every pass reapplies the masks
        // of all cells still in cGroup and pulls in neighbouring lb cells that are not yet
        // grouped, then retires one cell. The loop ends once every reached cell is retired. spread
        // collects every neighbour touched, occupied or not.
        for (int bit = nextSetBit(cGroup, 0); bit != -1; bit = nextSetBit(cGroup, 0)) {
            long mask = 1L << bit;

            if ((cGroup & mask) != 0L) {
                if (corners != 0L) {
                    if ((corners & 1L) != 0L) {
                        // Each corner has three neighbours; 0xc2 is cells 1, 6 and 7 around cell
                        // 0.
                        spread |= 0xc2L;
                        cGroup |= remaining & 0xc2L;
                    }

                    if ((corners & 0x40000000L) != 0L) {
                        spread |= 0x83000000L;
                        cGroup |= remaining & 0x83000000L;
                    }

                    if ((corners & 0x20L) != 0L) {
                        spread |= 0xc10L;
                        cGroup |= remaining & 0xc10L;
                    }

                    if ((corners & 0x800000000L) != 0L) {
                        spread |= 0x430000000L;
                        cGroup |= remaining & 0x430000000L;
                    }
                }

                if (border != 0L) {
                    long topEdge = border & 0x1eL;
                    long bottomEdge = border & 0x780000000L;
                    long leftEdge = border & 0x1041040L;
                    long rightEdge = border & 0x20820800L;

                    if (topEdge != 0L) {
                        for (int i = 1; i < 5; ++i) {
                            if ((topEdge & 1L << i) != 0L) {
                                // 453 sets bits 0, 2, 6, 7 and 8, the five neighbours of cell 1.
                                // Shifting by i - 1 moves them to cell i.
                                long neighbours = 453L << i - 1;
                                spread |= neighbours;
                                cGroup |= remaining & neighbours;
                            }
                        }
                    }

                    if (bottomEdge != 0L) {
                        for (int i = 1; i < 5; ++i) {
                            if ((bottomEdge & 1L << i + 30) != 0L) {
                                // This mask holds cells 24, 25, 26, 30 and 32, the neighbours of
                                // cell 31.
                                long neighbours = 5486149632L << i - 1;
                                spread |= neighbours;
                                cGroup |= remaining & neighbours;
                            }
                        }
                    }

                    if (leftEdge != 0L) {
                        for (int i = 6; i < 25; i += 6) {
                            if ((leftEdge & 1L << i) != 0L) {
                                // 12419 holds cells 0, 1, 7, 12 and 13, the neighbours of cell 6.
                                long neighbours = 12419L << i - 6;
                                spread |= neighbours;
                                cGroup |= remaining & neighbours;
                            }
                        }
                    }

                    if (rightEdge != 0L) {
                        for (int i = 11; i < 30; i += 6) {
                            if ((rightEdge & 1L << i) != 0L) {
                                // 197680 holds cells 4, 5, 10, 16 and 17, the neighbours of cell
                                // 11.
                                long neighbours = 197680L << i - 11;
                                spread |= neighbours;
                                cGroup |= remaining & neighbours;
                            }
                        }
                    }
                }

                if (interior != 0L) {
                    for (int inner = nextSetBit(interior, 0); inner != -1; inner = nextSetBit(interior, inner + 1)) {
                        // 28999 holds the eight cells around cell 7, and shifting by inner - 7
                        // centres them on inner. Only interior cells use it, so no shift crosses a
                        // row edge.
                        long neighbours = 28999L << inner - 7;
                        spread |= neighbours;
                        cGroup |= remaining & neighbours;
                    }
                }
            }

            cGroup &= ~mask;
            if ((mask & remaining) > 0L) {
                remaining &= ~mask;
            }

            corners = (border = 0xfe186187fL & cGroup) & 0x840000021L;
            interior = ~0xfe186187fL & cGroup;
        }

        // Touching any blocked cell pulls in the whole blocked layer.
        if ((spread & bitboards[blockedLayer]) != 0L) {
            spread |= bitboards[blockedLayer];
        }

        bitboards[fontLineB] |= spread & 0xfffffffffL;
        changedBits = lb & bitboards[fontLineB];
        bitboards[frameHeight] = 0L;

        for (int row = 0; row < 6; ++row) {
            long rowBits = 0L;
            for (int col = 0; col < 6; ++col) {
                if ((spread & cellMask(row, col)) > 0L) {
                    rowBits += 1L << col;
                }
            }

            if (rowBits != 0L) {
                // all bits up to the highest set one
                long filled = rowBits | rowBits >> 1;
                filled |= filled >> 2;
                filled |= filled >> 4;
                filled |= filled >> 8;
                filled |= filled >> 16;
                filled |= filled >> 32;
                // This stores the columns left empty by spread below the row's highest spread
                // column: the low six bits of ~rowBits, cut at the top set bit. For rowBits
                // 0b000101, filled is 0b000111 and the stored value is 0b000010.
                storeRow(row, frameHeight, (0xffffffffffffffc0L ^ ~rowBits) & filled, bitboards);
            }
        }

        long blockedSpread;
        if ((blockedSpread = bitboards[blockedLayer] & bitboards[frameHeight]) != 0L) {
            for (int row = 0; row < 6; ++row) {
                long rowBits = 0L;
                for (int col = 0; col < 6; ++col) {
                    if ((blockedSpread & cellMask(row, col)) > 0L) {
                        rowBits += 1L << col;
                    }
                }

                if (rowBits != 0L) {
                    long filled = rowBits | rowBits >> 1;
                    filled |= filled >> 2;
                    filled |= filled >> 4;
                    filled |= filled >> 8;
                    filled |= filled >> 16;
                    filled |= filled >> 32;
                    storeRow(row, frameHeight, (0xffffffffffffffc0L ^ ~rowBits) & filled, bitboards);
                }
            }
        }
    }

    /**
     * stackTop must stay below 36, the size of pendingCells.
     */
    private static void pushValue(int value) {
        pendingCells[stackTop++] = value;
    }
}
