package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen3 extends GameCanvas {

    static Graphics graphics;
    static GameScreen3 instance;
    static int screenWidth;
    static int screenHeight;
    static boolean paused = false;

    static String[] strings = new String[179];
    private static int rows = "".length();
    private static int cols = "".length() - 1;

    static final char maxFireballX = (char) (rows - 1);
    static final int blockPos;
    static final int boilerPos;
    static final int enemyHere;
    static final int fontLineA;
    // layer holding the 2x2 block
    static final int blockedLayer;
    // layer collecting the cells of all matched groups
    static final int columnCount;
    static final int boardSize2;
    static final int panelSize = rows + GameScreen3.extraLayers;
    // offset of the block positions inside a level record
    private static int cellOffset = cols * 3 << 1;
    static final short[] board = new short[400];
    static final long[] bitboards = new long[panelSize];
    private static long[] savedStates = new long[panelSize];
    static final int[] ageCounters = new int[36];

    static final long[] groupMasks = new long[13];
    static final int[] animFrames = new int[13];
    static final boolean[] animActive = new boolean[13];
    private static int[] slotFlags = new int[10];
    private static int[] edgeX1 = new int[30];
    private static int[] edgeY1 = new int[30];
    private static int[] edgeX2 = new int[30];
    private static int[] edgeY2 = new int[30];
    private static boolean[] edgeUsed = new boolean[30];
    private static int[] cellTimers = new int[30];
    static final int[] polyCounts = new int[12];

    static final int[] counters = {0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0};
    private static int[] blinkTimers = new int[36];
    private static int[] blinkStates = new int[36];
    private static int[] colHits = new int[36];
    private static int[] colMarks = new int[36];
    // stack of cells still to visit while flooding a group
    private static int[] pendingCells = new int[36];

    static int moveCap = 0;
    static int lastMove = 0;
    static int selectedCell = -1;
    static boolean solvedOnce = false;
    static boolean busy = false;
    private static long savedMask = 0L;
    static int groupCount;
    private static int stackTop;
    static int comboLevel = 1;
    static int comboCount = 0;
    static int comboLimit;
    static int hintTick = 0;
    static int homeSeat = -1;
    static int awaySeat = 3;
    static int prevCell = -1;
    static int nextCell = -1;
    static int groupFlags = 0;
    private static String[] labels;
    static int boardWidth;
    static int markWord0 = 0;
    static int markWord1 = 0;
    static int markWord2 = 0;
    static int markWord3 = 0;
    private static int savedCell = -1;
    private static int pendingFlags;
    static int originX = 0;
    static int originY = 0;
    private static int[][] polygonPoints = new int[12][64];
    private static int maxPoints = 0;
    private static int[] lineX2 = new int[128];
    private static int[] lineY2 = new int[128];
    private static int ageLimit;

    // finds all groups of at least three connected cells of one layer and, if asked, builds their outlines
    static void findGroups(long[] bits, boolean recordGroups) {
        bits[columnCount] = 0L;

        if (GameState.mode == 2) {
            return;
        }
        long mark = 0L;
        long visited = 0L;
        long current = 0L;
        long neighbors = 0xFFFFFFFFFFFFFFFFL;
        int startCell = -1;
        groupCount = 0;
        for (int seed = 0; seed < 36; seed++) {
            long seedBit = 1L << seed;
            startCell = findRow(seedBit, bits);
            if (startCell >= 0 && startCell < bits.length) {
                neighbors = bits[startCell];
            }
            if ((visited & seedBit) != 0) {
                continue;
            }

            stackTop = 0;
            int size = 1;
            if ((seedBit & bits[blockedLayer]) != 0) {
                if (selectedCell == seed) {
                    markCursor();
                    mark = 0xC3L << selectedCell;
                } else {
                    continue;
                }
            } else {
                pushValue(seed);
                mark = 1L << seed;
            }
            while (stackTop > 0) {
                int cell = pendingCells[--stackTop];
                int row = cell / 6, col = cell % 6;
                if (col < 5) {
                    long neighborBit = 1L << cell + 1;
                    if ((mark & neighborBit) == 0 && (neighbors & neighborBit) != 0) {
                        if ((neighborBit & bits[blockedLayer]) != 0) {
                            markCursor();
                            mark |= 0xC3L << selectedCell;
                        } else {
                            pushValue(cell + 1);
                            mark |= neighborBit;
                        }
                        size++;
                    }
                }
                if (row < 5) {
                    long neighborBit = 1L << cell + 6;
                    if ((mark & neighborBit) == 0 && (neighbors & neighborBit) != 0) {
                        if ((neighborBit & bits[blockedLayer]) != 0) {
                            markCursor();
                            mark |= 0xC3L << selectedCell;
                        } else {
                            pushValue(cell + 6);
                            mark |= neighborBit;
                        }
                        size++;
                    }
                }
                if (col > 0) {
                    long neighborBit = 1L << cell - 1;
                    if ((mark & neighborBit) == 0 && (neighbors & neighborBit) != 0) {
                        if ((neighborBit & bits[blockedLayer]) != 0) {
                            markCursor();
                            mark |= 0xC3L << selectedCell;
                        } else {
                            pushValue(cell - 1);
                            mark |= neighborBit;
                        }
                        size++;
                    }
                }
                if (row > 0) {
                    long neighborBit = 1L << cell - 6;
                    if ((mark & neighborBit) == 0 && (neighbors & neighborBit) != 0) {
                        if ((neighborBit & bits[blockedLayer]) != 0) {
                            markCursor();
                            mark |= 0xC3L << selectedCell;
                        } else {
                            pushValue(cell - 6);
                            mark |= neighborBit;
                        }
                        size++;
                    }
                }
            }
            if (size >= 3) {
                animFrames[groupCount] = startCell;
                groupMasks[groupCount++] = mark;
            }
            visited |= mark;
        }

        if (groupCount == 0) {
            groupFlags = 0;
        }
        if (groupCount > 0 && recordGroups && comboLevel < 2) {
            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                counters[groupIndex] = 0;

                int last = -1;
                groupFlags |= 1 << groupIndex;
                // collect the border edges of the group: start points in lineX2, end points in lineY2
                for (int cell = 0; cell < 36; cell++) {
                    if ((groupMasks[groupIndex] & (1L << cell)) != 0) {
                        int col = cell % 6;
                        int row = cell / 6;
                        if ((groupMasks[groupIndex] & (1L << cell)) != 0
                                && (row == 0 || (groupMasks[groupIndex] & (1L << (cell - 6))) == 0)) {
                            lineX2[++last] = originX + col * 36;
                            lineX2[++last] = originY + row * 36;
                            lineY2[last - 1] = originX + col * 36 + 36;
                            lineY2[last] = originY + row * 36;
                        }
                        if ((groupMasks[groupIndex] & (1L << cell)) != 0
                                && (col == 0 || (groupMasks[groupIndex] & (1L << (cell - 1))) == 0)) {
                            lineX2[++last] = originX + col * 36;
                            lineX2[++last] = originY + row * 36 + 36;
                            lineY2[last - 1] = originX + col * 36;
                            lineY2[last] = originY + row * 36;
                        }
                        if ((groupMasks[groupIndex] & (1L << cell)) != 0
                                && (row == 5 || (groupMasks[groupIndex] & (1L << (cell + 6))) == 0)) {
                            lineX2[++last] = originX + col * 36 + 36;
                            lineX2[++last] = originY + row * 36 + 36;
                            lineY2[last - 1] = originX + col * 36;
                            lineY2[last] = originY + row * 36 + 36;
                        }
                        if ((groupMasks[groupIndex] & (1L << cell)) != 0
                                && (col == 5 || (groupMasks[groupIndex] & (1L << (cell + 1))) == 0)) {
                            lineX2[++last] = originX + col * 36 + 36;
                            lineX2[++last] = originY + row * 36;
                            lineY2[last - 1] = originX + col * 36 + 36;
                            lineY2[last] = originY + row * 36 + 36;
                        }
                    }
                }

                // chain the edges into one polygon, starting with the first edge
                int pos = 0;
                polygonPoints[groupIndex][pos++] = lineX2[0];
                polygonPoints[groupIndex][pos++] = lineX2[1];
                polygonPoints[groupIndex][pos++] = lineY2[0];
                polygonPoints[groupIndex][pos++] = lineY2[1];
                int next;
                for (next = 2; next != 2 + last + 1; next += 2) {
                    for (int edge = 2; edge < last; edge += 2) {
                        if (polygonPoints[groupIndex][next] == lineX2[edge] && polygonPoints[groupIndex][next + 1] == lineX2[edge + 1]) {
                            polygonPoints[groupIndex][pos++] = lineY2[edge];
                            polygonPoints[groupIndex][pos++] = lineY2[edge + 1];
                        }
                    }
                }

                if (next > maxPoints) {
                    maxPoints = next;
                }
                polyCounts[groupIndex] = next;
            }
            for (int i = 0; i < groupCount; i++) {
                bits[columnCount] |= groupMasks[i];
            }

            if (!solvedOnce && comboLevel == 1) {
                solvedOnce = true;
            }
        }
    }

    // pushes the four cells covered by the 2x2 block
    private static void markCursor() {
        pushValue(selectedCell);
        pushValue(selectedCell + 1);
        pushValue(selectedCell + 6);
        pushValue(selectedCell + 6 + 1);
    }

    static int findRow(long mask, long[] b) {
        for (int i = 0; i < rows; i++) {
            if ((b[i] & mask) != 0) {
                return i;
            }
        }
        return -1;
    }

    private static long bitAt(int x, int y) {
        return (1L << (x + (y * 6)));
    }

    static void setBits(long x, int y, long[] b) {
        b[y] |= x;
    }

    static boolean hasBits(long x, int y, long[] b) {
        if ((b[y] & x) != 0) {
            return true;
        } else {
            return false;
        }
    }

    static void clearBits(long x, int y, long[] b) {
        b[y] &= ~x;
    }

    static void setOnly(long[] b, int y, long v) {
        for (int i = 0; i < panelSize; i++) {
            b[i] &= ~v;
        }
        b[y] |= v;
    }

    private static long getCell(int x, int y, long[] b) {
        return (b[y] >> (x * 6)) & 63;
    }

    private static void setCell(int x, int y, long v, long[] b) {
        int shift = x * 6;
        b[y] &= ~(63L << shift);
        b[y] |= (v << shift);
    }

    static void shiftColumn(int x, boolean dir, long[] b, boolean findR) {
        int offset = 0;
        if (selectedCell != -1 && sideDirection(x, b) != 0) {
            int col = selectedCell % 6;
            if (dir) {
                if (col >= 4) {
                    return;
                }
                selectedCell++;
            } else {
                if (col <= 0) {
                    return;
                }
                selectedCell--;
            }
        }

        for (int layer = 0; layer < panelSize; layer++) {
            setCell(x, layer, rotateBits(getCell(x, layer, b), dir), b);
            // the block spans two lines, so the neighbouring line it covers moves too
            if ((getCell(x, blockedLayer, b) & 63) != 0) {
                if (x != 0) {
                    if (x == 5) {
                        setCell(x - 1, layer, rotateBits(getCell(x - 1, layer, b), dir), b);
                    } else if ((getCell(x - 1, blockedLayer, b) & 63) != 0) {
                        setCell(x - 1, layer, rotateBits(getCell(x - 1, layer, b), dir), b);
                        continue;
                    } else {
                        setCell(x + 1, layer, rotateBits(getCell(x + 1, layer, b), dir), b);
                    }
                } else {
                    setCell(x + 1, layer, rotateBits(getCell(x + 1, layer, b), dir), b);
                }
            }
        }
        if (dir) {
            int end = x * 6 + 6 - 1, start = x * 6;
            int saved = ageCounters[end];
            for (int i = end; i > start; i--) {
                ageCounters[i] = ageCounters[i - 1];
            }
            ageCounters[start] = saved;
        } else {
            int end = x * 6 + 6 - 1, start = x * 6;
            int saved = ageCounters[start];
            for (int i = start; i < end; i++) {
                ageCounters[i] = ageCounters[i + 1];
            }
            ageCounters[end] = saved;
        }
        findGroups(b, findR);
    }

    private static long readColumn(int x, int y, long[] b) {
        long f = 0;
        for (int i = 0; i < 6; i++) {
            if ((b[y] & bitAt(x, i)) > 0) {
                f += (1L << i);
            }
        }
        return f;
    }

    private static void writeColumn(int x, int y, long v, long[] b) {
        for (int i = 0; i < 6; i++) {
            clearBits(bitAt(x, i), y, b);
        }
        for (int i = 0; i < 6; i++) {
            if ((v & (1 << i)) > 0) {
                long c = bitAt(x, i);
                b[y] |= c;
            }
        }
    }

    static void shiftRow(int y, boolean dir, long[] b, boolean findR) {
        if (selectedCell != -1 && edgeDirection(y, b) != 0) {
            int row = selectedCell / 6;
            if (dir) {
                if (row >= 4) {
                    return;
                }
                selectedCell += 6;
            } else {
                if (row <= 0) {
                    return;
                }
                selectedCell -= 6;
            }
        }
        for (int layer = 0; layer < panelSize; layer++) {
            writeColumn(y, layer, rotateBits(readColumn(y, layer, b), dir), b);
            if ((readColumn(y, blockedLayer, b) & 63) != 0) {
                if (y != 0) {
                    if (y == 5) {
                        writeColumn(y - 1, layer, rotateBits(readColumn(y - 1, layer, b), dir), b);
                    } else if ((readColumn(y - 1, blockedLayer, b) & 63) != 0) {
                        writeColumn(y - 1, layer, rotateBits(readColumn(y - 1, layer, b), dir), b);
                        continue;
                    } else {
                        writeColumn(y + 1, layer, rotateBits(readColumn(y + 1, layer, b), dir), b);
                    }
                } else {
                    writeColumn(y + 1, layer, rotateBits(readColumn(y + 1, layer, b), dir), b);
                }
            }
        }
        if (dir) {
            int end = y + 30, start = y;
            int saved = ageCounters[end];
            for (int i = end; i > start; i -= 6) {
                ageCounters[i] = ageCounters[i - 6];
            }
            ageCounters[start] = saved;
        } else {
            int end = y + 30, start = y;
            int saved = ageCounters[start];
            for (int i = start; i < end; i += 6) {
                ageCounters[i] = ageCounters[i + 6];
            }
            ageCounters[end] = saved;
        }
        if (!busy) {
            findGroups(b, findR);
        }
    }

    // rotates a 6-bit line by one position
    private static long rotateBits(long v, boolean poleR) {
        if (poleR) {
            return ((v << 1) & 63) | (v >> 5);
        } else {
            return (v >> 1) | ((v << 5) & 63);
        }
    }

    static int edgeDirection(int x, long[] b) {
        if (x >= 0 && x < 6) {
            int v = (int) (readColumn(x, blockedLayer, b) & 63);
            if (v != 0) {
                if (x == 0) {
                    return 1;
                } else if (x == 5) {
                    return -1;
                } else if ((readColumn(x - 1, blockedLayer, b) & 63) != 0) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    static int sideDirection(int y, long[] b) {
        if (y >= 0 && y < 6) {
            int v = (int) (getCell(y, blockedLayer, b) & 63);
            if (v != 0) {
                if (y == 0) {
                    return 1;
                } else if (y == 5) {
                    return -1;
                } else if ((getCell(y - 1, blockedLayer, b) & 63) != 0) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    static void startLevel(int variant_) {
        GameState.level++;
        board[0] = -1;
        GameState.prepareLevel();
        selectedCell = -1;
        for (int t_ = 0; t_ < bitboards.length; t_++) {
            bitboards[t_] = 0L;
        }
        groupCount = 0;

        selectedCell = -1;
        if (variant_ != 2) {
            findGroups(bitboards, false);
        }
        comboCount = 0;

        hintTick = 0;
        // the level table holds three values per level
        int com = (""
                .length() - 1) / 3;
        comboLimit = ""
                .charAt(Math.min(GameState.level - 1, com) * 3 + 2);

        int flag = 4;
        pendingFlags |= 4;

        for (int x = 0; x < ageCounters.length; x++) {
            if (ageLimit > 0) {
                ageCounters[x] = nextRandom(ageLimit);
            }
            blinkTimers[x] = -2;
            colHits[x] = -2;
            colMarks[x] = -1;
            blinkStates[x] = -1;
        }

        for (int i = 0; i < animActive.length; i++) {
            animActive[i] = false;
        }

        for (int t_ = 0; t_ < slotFlags.length; t_++) {
            slotFlags[t_] = -1;
        }
        int d = 0;
        for (int t_ = 0; t_ < 30; t_++) {
            edgeX1[t_] = -1;
            edgeY1[t_] = -1;
            edgeX2[t_] = -1;
            edgeY2[t_] = -1;
            cellTimers[t_] = -1;
            edgeUsed[t_] = false;
        }

        if ((d = GameState.level) <= com) {
            lastMove = ""
                    .charAt((d - 1) * 3 + 1);
            moveCap = ""
                    .charAt((d - 1) * 3);
        } else {
            lastMove = 10;
            moveCap = 55;
        }

        GameState.finishLevelSetup();
        awaySeat = 3;
        homeSeat = -1;
        nextCell = -1;
        prevCell = -1;
    }

    static void loadLevel(int x, int i, boolean skipMark) {
        int next = i * 50;
        String label = labels[x];
        for (int t_ = 0; t_ < cols; t_++) {
            int t_x = t_ * 3 + cols * 3 + next;
            if (!(isMarked(x, i) && !skipMark)) {
                t_x = t_ * 3 + next;
            }
            bitboards[t_] = label.charAt(t_x);
            bitboards[t_] |= ((long) label.charAt(1 + t_x)) << 4 * 4;
            bitboards[t_] |= ((long) label.charAt(2 + t_x)) << 4 * 8;
        }
        for (int t_ = 0; t_ < cols; t_++) {
            int t_x = t_ * 3 + cols * 3 + next;
            savedStates[t_] = label.charAt(t_x);
            savedStates[t_] |= ((long) label.charAt(1 + t_x)) << 4 * 4;
            savedStates[t_] |= ((long) label.charAt(2 + t_x)) << 4 * 8;
        }
        int t_x = next + cellOffset;
        if (!(isMarked(x, i) && !skipMark)) {
            selectedCell = (short) label.charAt(t_x);
        } else {
            selectedCell = (short) label.charAt(1 + t_x);
        }
        bitboards[blockedLayer] = 0L;
        savedMask = 0L;
        if (selectedCell != -1) {
            bitboards[blockedLayer] = 0xC3L << (selectedCell);
            savedCell = (short) label.charAt(1 + t_x);
            savedMask = 0xC3L << savedCell;
        } else {
            savedCell = -1;
        }
    }

    static boolean isSolved() {
        for (int t_ = 0; t_ < cols; t_++) {
            if (bitboards[t_] != savedStates[t_]) {
                return false;
            }
        }
        if (bitboards[blockedLayer] != savedMask) {
            return false;
        }
        return true;
    }

    static void markDone() {
        int subIndex = (GameState.level) * boardWidth + GameState.diff;
        if (subIndex < 25) {
            markWord0 |= 1 << subIndex;
            return;
        } else if (subIndex < 50) {
            markWord1 |= 1 << (subIndex - 25);
            return;
        } else if (subIndex < 75) {
            markWord2 |= 1 << (subIndex - 50);
            return;
        } else {
            markWord3 |= 1 << (subIndex - 75);
            return;
        }
    }

    static boolean isMarked(int numb, int saveslot) {
        int subIndex = numb * boardWidth + saveslot;
        if (subIndex < 25) {
            if ((markWord0 & (1 << subIndex)) != 0) {
                return true;
            }
        } else if (subIndex < 50) {
            if ((markWord1 & (1 << (subIndex - 25))) != 0) {
                return true;
            }
        } else if (subIndex < 75) {
            if ((markWord2 & (1 << (subIndex - 50))) != 0) {
                return true;
            }
        } else {
            if ((markWord3 & (1 << (subIndex - 75))) != 0) {
                return true;
            }
        }
        return false;
    }

    static boolean hasThreeMarks(int numb) {
        int bits = 31 << (numb * 5 % 25);
        if (numb < 5) {
            if (bitCount(markWord0 & bits) >= 3) {
                return true;
            }
        } else if (numb < 10) {
            if (bitCount(markWord1 & bits) >= 3) {
                return true;
            }
        } else if (numb < 15) {
            if (bitCount(markWord2 & bits) >= 3) {
                return true;
            }
        } else {
            if (bitCount(markWord3 & bits) >= 3) {
                return true;
            }
        }
        return false;
    }
}
