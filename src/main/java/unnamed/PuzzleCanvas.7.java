package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class PuzzleCanvas extends GameCanvas {

    static Graphics graphics;
    static PuzzleCanvas instance;

    static int screenWidth;
    static int screenHeight;

    static boolean paused = false;
    static Image[] images = new Image[0xa1];

    private static int colCount = "".length() - 1;
    static final int fontLineA;
    static final int fontLineB;
    static final int bottomMargin;
    static final int cellSize2;
    static final int frameHeight;

    private static int cellOffset = ((PuzzleCanvas) null).colCount * 3 << 1;
    static final short[] board = new short[20 * 20];
    static final long[] bitboards = new long[((PuzzleCanvas) null).panelSize];
    static final int[] ageCounters = new int[36];

    static int selectedCell = -1;
    static boolean busy = false;
    static int homeShift;
    static int awayShift;
    static int animTickX;
    static int animTickY;
    static boolean noAnimation;

    static int homeSeat = -1;
    static int awaySeat = 3;

    private static String[] labels;
    static int boardWidth;
    static int rowLimit;

    static int gameState = 0x1;

    private static int divisor = 3;
    private static int charSetLength = "0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[".length();
    private static boolean allCellsDrawn = true;
    private static int pulseStep2 = 0;
    static int originX = 0;
    static int originY = 0;
    static int boardSize = 216;

    private static int[] innerColors = {};
    private static int[] outerColors = {};

    static final int[] effects = new int[40];
    static final int[] effectOffsets = new int[40];
    static int elapsedTime = 0;
    static int scrollAdjust = 0;

    private static int[] lookupB = new int[4 << 1 << 1];
    private static int ageLimit;
    private static int depthBase;
    static boolean fullRedraw = true;
    private static int arrowFrameCounter = 0;

    private static void drawGlyphs(final Graphics g, final String str) {
        // the string holds triples of (frame, x, y)
        for (int i = 0; i < str.length(); i += 3) {
            drawFrame(g, (short) str.charAt(i), (short) str.charAt(i + 1), (short) str.charAt(i + 2), 0x14);
        }
    }

    private static void drawCell(final Graphics g, final int x, int y, final int cellSize, final int cellIndex, final int depth) {
        final int step = cellSize + 1;
        final int wordBase = colCount * 3;
        final int gridSize = 6 * (cellSize + 1);
        final int levelBase = depth * 50;
        final String text = labels[cellIndex];

        int horizontalShift = 0;
        int verticalShift = 0;

        final int left = x - (gridSize >> 1) - 4 - 1;
        final int right = x + (gridSize >> 1) - 4 + 1;
        final int innerSize = (cellSize << 1) + 1;
        final int centerY = y + (gridSize >> 1);

        g.setColor(0xf21813);
        g.fillRect(left, y, gridSize + 2 + 2, gridSize + 2 + 1);
        y += 2;

        g.setColor(0x0);
        g.fillRect(left + 2, y, gridSize + 1, gridSize);

        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);

        // square drawn enlarged, or -1 for none
        short highlight = (short) text.charAt(levelBase + cellOffset) != -1 ? (short) text.charAt(levelBase + cellOffset + 1) : (short) -1;

        for (int elem = 0; elem < colCount; elem++) {
            // 48 bits of occupied squares, packed into three chars
            int index = elem * 3 + wordBase + levelBase;
            long bitboard = (long) text.charAt(index) | (long) text.charAt(index + 1) << 16 | (long) text.charAt(index + 2) << 32;
            final int innerColor = innerColors[elem];
            final int outerColor = outerColors[elem];

            for (int pos = 0; pos < 36; pos++) {
                int offset = pos / 6 * step;
                int cx = left + 2 + 1 + pos % 6 * step;
                int cy = y + offset;

                int flag = highlight != -1 && (pos == highlight + 1 || pos == highlight + 6 || pos == highlight + 6 + 1) ? 1 : 0;

                if (pos == highlight && (bitboard & 1L << pos) != 0L) {
                    g.setColor(outerColor);
                    g.fillRect(cx, cy, innerSize, innerSize);

                    g.setColor(innerColor);
                    g.fillRect(cx + 2, cy, innerSize - 3, innerSize);
                    g.fillRect(cx, cy + 2, innerSize, innerSize - 3);
                } else if (flag == 0 && (bitboard & 1L << pos) != 0L) {
                    g.setColor(outerColor);
                    g.fillRect(cx, cy, cellSize, cellSize);

                    g.setColor(innerColor);
                    g.fillRect(cx + 1, cy, cellSize - 2, cellSize);
                    g.fillRect(cx, cy + 1, cellSize, cellSize - 2);
                }
            }
        }

        if (PuzzleCanvas.isMarked(cellIndex, depth) && (Game.levelSelect || Game.selectedLevel != depth)) {
            PuzzleCanvas.drawFrame(g, 0xf, x, y + (gridSize >> 1), 3);
        }

        if (depth == Game.selectedLevel && Game.levelSelect) {
            // arrows switch between their two frames every other call
            if (arrowFrameCounter == 1) {
                horizontalShift = PuzzleCanvas.imageWidth(149) >> 1;
                verticalShift = PuzzleCanvas.imageWidth(12) >> 1;
                arrowFrameCounter = 0;
            } else {
                arrowFrameCounter++;
            }

            if (depth != 0) {
                int startX = PuzzleCanvas.imageWidth(149);
                int startY = PuzzleCanvas.imageHeight(149);
                g.setClip(left - (startX >> 1), centerY - (startY >> 1), startX >> 1, PuzzleCanvas
                    .imageHeight(149));
                PuzzleCanvas.drawFrame(g, 149, (left - (startX >> 1)) - horizontalShift, centerY - (startY >> 1), 0x14);
            }
            if (depth != boardWidth - 1) {
                int startX = PuzzleCanvas.imageWidth(148);
                int startY = PuzzleCanvas.imageHeight(148);
                g.setClip(right, centerY - (startY >> 1), startX >> 1, PuzzleCanvas.imageHeight(148));
                PuzzleCanvas.drawFrame(g, 148, right - horizontalShift, centerY - (startY >> 1), 0x14);
            }
            if (PuzzleCanvas.hasThreeMarks(cellIndex) && cellIndex != rowLimit) {
                int startX = PuzzleCanvas.imageWidth('\u000c');
                int startY = PuzzleCanvas.imageHeight('\u000c');
                g.setClip(left + ((right - left) >> 1) - (startX >> 1) + 1, y - startY, startX >> 1, startY);
                PuzzleCanvas.drawFrame(g, '\u000c', left + ((right - left) >> 1) - (startX >> 1) + 1 - verticalShift, y - startY, 0x14);
            }
            if (cellIndex != 0) {
                int startX = PuzzleCanvas.imageWidth('\u000b');
                int startY = PuzzleCanvas.imageHeight('\u000b');
                g.setClip(left + ((right - left) >> 1) - (startX >> 1) + 1, y + gridSize, startX >> 1, startY);
                PuzzleCanvas.drawFrame(g, '\u000b', left + ((right - left) >> 1) - (startX >> 1) + 1 - verticalShift, y + gridSize, 0x14);
            }
        }

        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    private static void clearArea(final Graphics g, final int x, final int y, final int width, final int height) {
        g.setClip(x, y, width, height);
        g.setColor(0x0);
        g.fillRect(x, y, width, height);
    }

    private static void drawBoard(final Graphics g) {
        PuzzleCanvas.fullRedraw |= busy || Game.mode == 0x3;
        final int x = PuzzleCanvas.fullRedraw ? 0 : originX;
        final int y = PuzzleCanvas.fullRedraw ? 0 : originY;
        final int width = PuzzleCanvas.fullRedraw ? PuzzleCanvas.screenWidth : boardSize;
        final int height = PuzzleCanvas.fullRedraw ? PuzzleCanvas.screenHeight : boardSize;

        if (PuzzleCanvas.fullRedraw) {
            clearArea(g, x, y, width, height);
        }

        if (busy || Game.levelSelect) {
            return;
        }


        final int awayIndex = PuzzleCanvas.awaySeat;
        final int homeIndex = PuzzleCanvas.homeSeat;

        final int runLength;

        if (Game.mode == 0x9) {
            g.setColor(0x7f0000);

            if (awayIndex > -1) {
                if ((runLength = PuzzleCanvas.edgeDirection(awayIndex, bitboards)) != 0) {
                    g.fillRect(originX + selectedCell % 6 * 36 + 4, originY, 64, 216);
                } else {
                    g.fillRect(originX + awayIndex * 36 + 4, originY, 28, 216);
                }
            } else {
                if ((runLength = PuzzleCanvas.sideDirection(homeIndex, bitboards)) != 0) {
                    g.fillRect(originX, originY + selectedCell / 6 * 36 + 4, 216, 64);
                } else {
                    g.fillRect(originX, originY + homeIndex * 36 + 4, 216, 28);
                }
            }
        } else if (Game.mode == 0x5 || gameState == 0x1 || gameState == 0x3) {
            if (noAnimation) {
                return;
            }

            if (awayIndex > -1) {
                pulseStep2 = Game.pulseSetting == 0x2 ? 3 : Math.abs(3 - Math.abs(animTickX % 6));
                int pulseY = PuzzleCanvas.imageHeight(126) - 25 - 25 * pulseStep2;
                int pulseOffset = 48 * pulseStep2;
                int pulseX = PuzzleCanvas.imageHeight(114) - 48 - pulseOffset;

                runLength = PuzzleCanvas.edgeDirection(awayIndex, bitboards);

                for (int row = -1; row < 6; row++) {
                    int dx0 = originX + awayIndex * 36 + 3;
                    int dy0 = originY + row * 36 + 24 + awayShift;

                    if (runLength == 0) {
                        g.setClip(x, y, width, height);
                        g.clipRect(dx0, dy0, 30, 25);
                        PuzzleCanvas.drawFrame(g, 126, dx0, dy0 - pulseY, 0x14);
                        continue;
                    }

                    g.setClip(x, y, width, height);
                    g.clipRect(dx0, dy0, 30, 25);
                    PuzzleCanvas.drawFrame(g, 126, dx0, dy0 - pulseY, 0x14);

                    int dx1 = originX + (awayIndex + runLength) * 36 + 3;
                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy0, 30, 25);
                    PuzzleCanvas.drawFrame(g, 127, dx1, dy0 - pulseY, 0x14);
                }

                if (runLength != 0) {
                    int dx0 = originX + selectedCell % 6 * 36;
                    int dy0 = originY + selectedCell / 6 * 36;
                    int dx1 = dx0 + 3;
                    int dy1 = dy0 - 16 + awayShift;
                    int dx2 = dx0 + 72 - 3;
                    int dy2 = dy0 + 5 + 36 + awayShift;

                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy1, 30, 48);
                    PuzzleCanvas.drawFrame(g, 114, dx1, dy1 - pulseOffset, 0x14);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy2, 30, 48);
                    PuzzleCanvas.drawFrame(g, 113, dx1, dy2 - pulseX, 0x14);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx2 - 30, dy1, 30, 48);
                    PuzzleCanvas.drawFrame(g, 116, dx2, dy1 - pulseOffset, 0x18);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx2 - 30, dy2, 30, 48);
                    PuzzleCanvas.drawFrame(g, 115, dx2, dy2 - pulseX, 0x18);
                }
            } else if (homeIndex > -1) {
                pulseStep2 = Game.pulseSetting == 0x2 ? 3 : Math.abs(3 - Math.abs(animTickY % 6));
                int pulseOffset = 30 * pulseStep2;
                int pulseX = PuzzleCanvas.imageHeight('l') - 30 - pulseOffset;

                runLength = PuzzleCanvas.sideDirection(homeIndex, bitboards);

                for (int col = -1; col < 6; col++) {
                    int dx0 = originX + col * 36 + 24 + homeShift;
                    int dy0 = originY + homeIndex * 36 + 3;

                    if (runLength == 0) {
                        int dx1 = 0;
                        g.setClip(x, y, width, height);
                        g.clipRect(dx0, dy0, 25, 30);
                        PuzzleCanvas.drawFrame(g, 'l', dx0, dy0 - pulseX, 0x14);
                        continue;
                    }

                    g.setClip(x, y, width, height);
                    g.clipRect(dx0, dy0, 25, 30);
                    PuzzleCanvas.drawFrame(g, 'l', dx0, dy0 - pulseX, 0x14);

                    int dy1 = originY + (homeIndex + runLength) * 36 + 3;
                    g.setClip(x, y, width, height);
                    g.clipRect(dx0, dy1, 25, 30);
                    PuzzleCanvas.drawFrame(g, 'm', dx0, dy1 - pulseOffset, 0x14);
                }

                if (runLength != 0) {
                    int dx0 = originX + selectedCell % 6 * 36;
                    int dy0 = originY + selectedCell / 6 * 36;
                    int dx1 = dx0 - 16 + homeShift;
                    int dy1 = dy0 + 3;
                    int dx2 = dx0 + 72 + homeShift + 16;
                    int dy2 = dy0 + 36 + 3;

                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy1, 48, 30);
                    PuzzleCanvas.drawFrame(g, 'A', dx1, dy1 - pulseX, 0x14);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy2, 48, 30);
                    PuzzleCanvas.drawFrame(g, 'B', dx1, dy2 - pulseOffset, 0x14);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx2 - 48, dy1, 48, 30);
                    PuzzleCanvas.drawFrame(g, 'C', dx2, dy1 - pulseX, 0x18);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx2 - 48, dy2, 48, 30);
                    PuzzleCanvas.drawFrame(g, 'D', dx2, dy2 - pulseOffset, 0x18);
                }
            }
        }

        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    private static void drawCounters(final Graphics g, final int cell, final int x, int y) {
        if (PuzzleCanvas.hasBits(1L << cell, frameHeight, bitboards)) {
            y -= scrollAdjust;
        }

        for (int i = 0; i < 40; i += 5) {
            g.setClip(originX, originY, boardSize, boardSize);

            final int frameX = effectOffsets[i + 4] / 3 * 9;
            final int dx = x + 18 + effectOffsets[i];
            final int dy = y + 18 + effectOffsets[i + 1];

            g.clipRect(dx, dy, 9, 9);
            PuzzleCanvas.drawFrame(g, '!', dx - frameX, dy, 0x14);
        }

        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    private static void drawItem(final Graphics g, int cell, int x, int y, int frameOverride, final boolean isAuto) {
        PuzzleCanvas.drawSlot(g, cell, x, y, frameOverride, isAuto);
    }

    private static void drawSlot(final Graphics g, final int cell, int x, int y, final int frameOverride, final boolean isAuto) {
        g.setClip(originX, originY, boardSize, boardSize);
        final long mask = 1L << cell;
        int seat;
        if ((seat = PuzzleCanvas.findRow(mask, bitboards)) == -1) {
            return;
        }

        int frameShift = 0;
        int tileSize;

        if (frameOverride < 0 && isAuto) {
            tileSize = 72;
        } else {
            tileSize = 36;
        }

        if (!isAuto) {
            int counter = ageCounters[cell];
            if (counter > depthBase) {
                counter = ageLimit - counter;
            }
            frameShift = counter * tileSize;
        }

        if (seat >= 0) {
            if (frameOverride < 0 && isAuto) {
                if (cell == selectedCell) {
                    g.clipRect(x, y, tileSize, tileSize);
                    PuzzleCanvas.drawFrame(g, (int) "".charAt(seat), x, y, 0x14);
                }
            } else {
                if (frameOverride >= 0) {
                    seat = frameOverride;
                }
                g.clipRect(x, y, tileSize, tileSize);
                PuzzleCanvas.drawFrame(g, (int) "".charAt(seat), x, y -
                    frameShift, 0x14);
            }

            if (Game.levelSelect) {
                if (!isAuto) {
                    g.clipRect(x, y, tileSize, tileSize);
                    x += 8;
                    y += 17;
                } else {
                    if (allCellsDrawn) {
                        g.clipRect(x, y, tileSize, tileSize);
                        x += 28;
                        y += 48;
                        PuzzleCanvas.drawFrame(g, (int) "".charAt(seat), x, y, 0x14);
                        allCellsDrawn = false;
                    }
                }

                if (!isAuto) {
                    PuzzleCanvas.drawFrame(g, (int) "".charAt(seat), x, y, 0x14);
                }
            }
        }

        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    private static void drawLabelBar(final Graphics g, int x, int y, int minX) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        if (minX > 0) {
            g.clipRect(Math.max(minX, x), y, PuzzleCanvas.imageWidth('\u008b'), PuzzleCanvas.imageHeight('\u008b'));
        } else {
            g.clipRect(x, y, PuzzleCanvas.imageWidth('\u008b'), PuzzleCanvas.imageHeight('\u008b'));
        }
        PuzzleCanvas.drawFrame(g, '\u008b', x, y, 0x14);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static int drawDigits(final Graphics g, final int number, final int x, final int y, final int anchor, final int level) {
        int advance = 0;

        // higher digits first, each recursion returns the width drawn so far
        if (number > 9) {
            advance = 0 + drawDigits(g, number / 10, x, y, anchor, level);
        }

        final char digit = "0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[".charAt(number % 10 + level * (charSetLength / 4));
        drawFrame(g, digit, x + advance, y, anchor);

        advance += PuzzleCanvas.getCharAdvance(digit, anchor);
        return advance;
    }

    static void addEffect(final int x, final int y, final int type) {
        int offset = 0;

        // find a free slot of four ints
        while (effects[offset] >= 0) {
            if ((offset += 4) >= effects.length) {
                return;
            }
        }

        effects[offset] = x;
        effects[offset + 1] = y;
        effects[offset + 2] = 8;
        effects[offset + 3] = PuzzleCanvas.nextRandom(4);
    }

    private static void drawMarker(final Graphics g, final int x, final int y, final int type) {
        int markerX = 0;

        if (type == 3) {
            markerX = 2;
        } else if (type == 4) {
            markerX = 4;
        } else if (type > 4) {
            return;
        }

        g.setClip(originX, originY, boardSize, boardSize);
        g.clipRect(x, y, 9, 9);
        PuzzleCanvas.drawFrame(g, '!', x - (type - markerX) * 9, y, 0x14);
        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    static int getLevel() {
        int level = 0;
        int total = 0;

        // each level needs 10 more than the one before, starting at 200
        while (total <= elapsedTime) {
            level++;
            total += 200 + level * 10;
        }

        level--;

        return level;
    }

    private static void drawPanel(final Graphics g, final int centerX, final int centerY, int spriteIndex, final int headFrame, int detailFrame, final boolean isGameMode) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        final boolean flip = PuzzleCanvas.nextRandom(80) == 0;
        final char frameIndex = "".charAt(spriteIndex);

        final int bodyX = centerX - (PuzzleCanvas.imageWidth(frameIndex) >> 1);
        final int bodyHeight = PuzzleCanvas.imageHeight(frameIndex);
        final int bodyY = centerY - (bodyHeight >> 1);

        final short headSrcY = (short) "".charAt((headFrame << 1) + 1);
        final short headWidth = (short) "".charAt(headFrame << 1);
        final short headHeight = (short) "".charAt((headFrame << 1) + 1);

        final int headX = centerX - (PuzzleCanvas.imageWidth('\u0085') >> 1);
        final int headY = bodyY + bodyHeight - headHeight - headHeight / 5;

        final short detailSrcY = (short) "".charAt((detailFrame << 1) + 1);
        final short detailWidth = (short) "".charAt(detailFrame << 1);
        final short detailHeight = (short) "".charAt((detailFrame << 1) + 1);

        final int index0 = headFrame
                * (""
                .length() / divisor) + (detailFrame << 1);
        final int leftX = headX
                + (short) ""
                .charAt(index0);
        final int leftY = headY
                + (short) ""
                .charAt(index0 + 1);

        final int index1 = headFrame
                * (""
                .length() / divisor) + (detailFrame << 1);
        final int rightX = headX
                + (short) ""
                .charAt(index1);
        final int rightY = headY
                + (short) ""
                .charAt(index1 + 1);

        g.setClip(bodyX, bodyY, PuzzleCanvas.imageWidth(frameIndex), bodyHeight);
        PuzzleCanvas.drawFrame(g, (int) frameIndex, bodyX, bodyY, 0x14);

        if (!flip) {
            g.setClip(headX, headY, headWidth, headHeight);
            PuzzleCanvas.drawFrame(g, isGameMode ? 7 : '\u0085', headX, headY - headSrcY, 0x14);

            g.setClip(leftX, leftY, detailWidth, detailHeight);
            PuzzleCanvas.drawFrame(g, 0x11, leftX, leftY - detailSrcY, 0x14);

            g.setClip(rightX, rightY, detailWidth, detailHeight);
            PuzzleCanvas.drawFrame(g, 0x11, rightX, rightY - detailSrcY, 0x14);
        } else {
            g.setClip(headX, headY, PuzzleCanvas.imageWidth('M'), PuzzleCanvas.imageHeight('M'));
            PuzzleCanvas.drawFrame(g, 'M', headX, headY, 0x14);
        }

        if (isGameMode) {
            // four particles of (x, y, lifetime, age); age < 0 means free
            for (int i = 0; i < 16; i += 4) {
                if (lookupB[i + 3] < 0 && PuzzleCanvas.nextRandom(20) == 0) {
                    if (PuzzleCanvas.nextRandom(2) == 0) {
                        lookupB[i] = leftX;
                        lookupB[i + 1] = leftY + detailHeight;
                        lookupB[i + 2] = PuzzleCanvas.nextRandom(20) + 20;
                        lookupB[i + 3] = 0;
                    } else {
                        lookupB[i] = rightX;
                        lookupB[i + 1] = rightY + detailHeight;
                        lookupB[i + 2] = PuzzleCanvas.nextRandom(20) + 20;
                        lookupB[i + 3] = 0;
                    }
                }

                if (lookupB[i + 3] >= 0) {
                    lookupB[i + 1]++;
                    lookupB[i + 3]++;

                    if (lookupB[i + 3] >= lookupB[i + 2]) {
                        lookupB[i + 3] = -1;
                    } else {
                        int stage = lookupB[i + 3] / (lookupB[i + 2] / 3);
                        if (stage > 2) {
                            stage = 2;
                        }

                        char particleHeight = "".charAt(stage << 1);
                        char particleSrcY = "".charAt((stage << 1) + 1);

                        g.setClip(lookupB[i], lookupB[i + 1], PuzzleCanvas.imageWidth('k'), particleHeight);
                        PuzzleCanvas.drawFrame(g, 'k', lookupB[i], lookupB[i + 1] - particleSrcY, 0x14);

                        g.setClip(lookupB[i], lookupB[i + 1], PuzzleCanvas.imageWidth('k'), particleHeight);
                        PuzzleCanvas.drawFrame(g, 'k', lookupB[i], lookupB[i + 1] - particleSrcY, 0x14);
                    }
                }
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

}
