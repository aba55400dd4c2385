package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen3 extends GameCanvas {
    static Graphics graphics;
    static GameScreen3 instance;
    static int screenWidth;
    static int screenHeight;
    private static int currentPlayer;
    static boolean paused = false;
    static Image[] images = new Image[161];
    static String[] texts = new String[179];
    private static int lineCount;
    private static int scrollOffset;
    private static int scrollBase;
    private static int areaHeight;

    static final char separator = (char) (GameScreen3.glyphCount - 1);

    // Layer indices into the bitboard arrays
    static final int gridCols;
    static final int boardSize2;
    static final int extraLayer;
    private static int pieceStart;
    private static int pieceEnd;
    static final int layerLimit;
    static final int slotRowA;
    static final int levelCount;
    static final int cellSize2;
    static final int slotRowB;
    static final int boardLeft;
    static final int blockedLayer;
    static final int boardTop;

    static final short[] board = new short[400];
    static final int[] cellX = new int[36];
    static final int[] cellCount2 = new int[36];

    static final long[] bitboards = new long[GameScreen3.layerCount];
    static final long[] boardMasks = new long[GameScreen3.layerCount];

    static final long[] groupMasks = new long[13];
    static final int[] moveScores = new int[13];
    static final boolean[] animActive = new boolean[13];

    private static int[] edgeX1 = new int[30];
    private static int[] edgeY1 = new int[30];
    private static int[] edgeX2 = new int[30];
    private static int[] edgeY2 = new int[30];
    private static int[] effectValue = new int[30];
    private static boolean[] edgeUsed = new boolean[30];
    private static int[] cellTimers = new int[30];

    private static int[] blinkStates = new int[36];
    private static int[] colMarks = new int[36];

    private static int[] lineX = new int[36];
    private static int[] lineY = new int[36];

    static int lastMove = 0;
    static int moveCap2 = 0;

    static boolean autoMode = true;
    static int selectedCell = -1;
    static int bonusCounter = 0;

    static boolean gotSeven = false;
    static boolean gotEight = false;
    static long lastCell = 0L;

    static boolean comboThree = false;
    static boolean comboFour = false;

    static boolean busy = false;
    static long columnMask = 0L;
    static int groupCount;

    static int homeValue;

    static int pendingSlot = -1;
    static int comboLevel = 1;

    static int firstPlayerSlot = -1;
    static int lastColumn = -1;
    static long undoneBits = 0L;
    static int tickCount;
    static int comboCount = 0;
    static int comboLimit;
    static int homeSeat = -1;
    static int awaySeat = 3;

    private static boolean skipNext = false;
    static boolean finished = false;
    private static int pieceRound = 0;
    private static int pendingFlags;

    static final boolean[] keyDown = new boolean["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static int[] keyMap = new int["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static int frameTick2;

    static int gameState = 1;
    private static int scrollOffset2;

    private static short[] noteBuffer = new short[20];
    private static short[] letterTimers = new short[20];
    private static int edgeLimit = 0;

    private static int[] channelMap = new int[16];

    static int originX = 0;
    static int originY = 0;
    static boolean needsRepaint;

    static int elapsedTime = 0;
    static int markSize = 0;
    static int comboSize = 0;
    private static int barColor2 = 0;
    private static int cellSize3 = 0;
    private static int markHeight = 0;

    /**
     * Returns the step count at which column `cell` first yields a group through itself, or -1. A
     * hit in the strict pass is returned as step + 256 so callers can tell the passes apart. If
     * the strict pass forms a group elsewhere, the plain pass runs as well. selectedCell is
     * restored to `from` on every exit.
     */
    static int searchMove(int cell, long[] bits, int from, int depth, boolean strict) {
        if (isBlocked(bits, cell))
            return -1;
        if (strict) {
            selectedCell = from;
            for (int step = 1; step < depth + 1; ++step) {
                shiftColumn(cell, true, bits, false);
                if (groupCount > 0) {
                    // Success needs the first matched bit at or after this column's start to fall
                    // inside this column's own six bits, so a group formed elsewhere does not
                    // count.
                    if (nextSetBit(groupMasks[0], cell * 6) / 6 == cell) {
                        selectedCell = from;
                        return step + 256;
                    }
                    strict = false;
                }
            }
        }
        if (!strict)
            for (int step = 1; step < depth + 1; ++step) {
                shiftColumn(cell, false, bits, false);
                if (groupCount > 0)
                    if (nextSetBit(groupMasks[0], cell * 6) / 6 == cell) {
                        selectedCell = from;
                        return step;
                    }
            }
        selectedCell = from;
        return -1;
    }

    /**
     * Same protocol as searchMove, but along `row`. Success requires the first matched bit under
     * `columnMask << row` to have index % 6 == row.
     */
    static int searchSwap(int row, long[] bits, int from, int depth, boolean strict) {
        if (hasFreeNeighbor(bits, row))
            return -1;
        if (strict) {
            selectedCell = from;
            for (int step = 1; step < depth + 1; ++step) {
                shiftRow(row, true, bits, false);
                if (groupCount > 0) {
                    if (nextSetBit(groupMasks[0] & columnMask << row, 0) % 6 == row) {
                        selectedCell = from;
                        return step + 256;
                    }
                    strict = false;
                }
            }
        }
        if (!strict)
            for (int step = 1; step < depth + 1; ++step) {
                shiftRow(row, false, bits, false);
                if (groupCount > 0)
                    if (nextSetBit(groupMasks[0] & columnMask << row, 0) % 6 == row) {
                        selectedCell = from;
                        return step;
                    }
            }
        selectedCell = from;
        return -1;
    }

    /**
     * The skipNext flag set by resetGame makes the first call after a reset return false without
     * consuming any randomness.
     */
    static boolean tryPlaceRandom(long[] bits) {
        if (skipNext) {
            skipNext = false;
            return false;
        }
        if (GameState2.noLocks || GameState2.gameMode == 4 || GameState2.stage == 3) {
            return false;
        }
        // Only one lock is placed while undoneBits is nonzero. Once a lock is placed, every later
        // call fails here until undoneBits is cleared again.
        if (autoMode && moveCap2 != 0 && undoneBits == 0L) {
            int count;
            if ((count = countBits(bits)) >= moveCap2) {
                return false;
            }
            // lockChance is capped at lastMove, then lowered by 3 per lock already on the board.
            // For example, lastMove 40 with two locks gives 34, so the roll succeeds for
            // nextRandom(100) <= 34.
            if (GameState2.lockChance > lastMove)
                GameState2.lockChance = lastMove;
            GameState2.lockChance -= count * 3;
            if (nextRandom(100) <= GameState2.lockChance) {
                int bit;
                // pick a random cell that is neither blocked nor already locked
                for (bit = nextRandom(36); hasBits(1L << bit, blockedLayer, bits)
                        || hasBits(1L << bit, boardSize2, bits); bit = nextRandom(36))
                    ;
                // The first placement records firstPlayerSlot and the second records lastColumn.
                // After both are set, calls return false before touching the board.
                if (firstPlayerSlot == -1) {
                    firstPlayerSlot = currentPlayer;
                } else if (lastColumn != -1) {
                    return false;
                } else
                    lastColumn = currentPlayer;
                bits[boardSize2] |= 1L << bit;
                undoneBits |= 1L << bit;
                return true;
            } else
                return false;
        } else
            return false;
    }

    private static int countBits(long[] bits) {
        // Counts the low and high 32-bit halves separately because bitCount takes an int. Together
        // the halves cover all 36 cell bits.
        return bitCount((int) bits[boardSize2]) + bitCount((int) (bits[boardSize2] >> 32));
    }

    /**
     * A mask of -1 means nothing to place. Clearing all six layers first leaves each masked cell
     * in exactly one of them. A slot of -1 picks one of the four layers starting at slotRowA.
     */
    static void placeMask(long mask, int slot) {
        if (mask == -1L)
            return;
        if (slot == -1)
            slot = nextRandom(4) + slotRowA;
        clearBits(mask, boardTop, bitboards);
        clearBits(mask, slotRowA, bitboards);
        clearBits(mask, levelCount, bitboards);
        clearBits(mask, cellSize2, bitboards);
        clearBits(mask, slotRowB, bitboards);
        clearBits(mask, boardLeft, bitboards);
        bitboards[slot] |= mask;
    }

    /**
     * Like placeMask but works on the given array, with no -1 sentinel and no random slot.
     */
    static void removeMask(long mask, int slot, long[] bits) {
        bits[boardTop] &= ~mask;
        bits[slotRowA] &= ~mask;
        bits[levelCount] &= ~mask;
        bits[cellSize2] &= ~mask;
        bits[slotRowB] &= ~mask;
        bits[boardLeft] &= ~mask;
        bits[slot] |= mask;
    }

    /**
     * Returns true if column `cell` has any bit in layer boardSize2. When it has none, the
     * neighbouring column given by edgeDirection is checked instead. A direction of 0 skips that
     * check.
     */
    static boolean hasFreeNeighbor(long[] bits, int cell) {
        int dir = edgeDirection(cell, bits);
        int first;
        int second = (first = readColumn(cell, boardSize2, bits) > 0L ? 1 : 0) == 0
                && dir != 0
                && readColumn(cell + dir, boardSize2, bits) > 0L ? 1 : 0;
        if (first == 0 && second == 0)
            return false;
        else
            return true;
    }

    /**
     * Same rule as hasFreeNeighbor, using sideDirection and reading the six-bit group directly.
     */
    static boolean isBlocked(long[] bits, int cell) {
        int dir = sideDirection(cell, bits);
        int first;
        int second = (first = (bits[boardSize2] & 63L << cell * 6) > 0L ? 1 : 0) == 0
                && dir != 0
                && (bits[boardSize2] & 63L << (cell + dir) * 6) > 0L ? 1 : 0;
        if (first == 0 && second == 0)
            return false;
        else
            return true;
    }

    /**
     * Takes the first slot whose timer is -1. When all 30 slots are active, the effect is dropped
     * silently.
     */
    private static void addEffect(int x, int y, int width, int height, int value) {
        for (int i = 0; i < edgeX1.length; ++i)
            if (cellTimers[i] == -1) {
                edgeX1[i] = x;
                edgeY1[i] = y;
                edgeX2[i] = width;
                edgeY2[i] = height;
                effectValue[i] = value;
                edgeUsed[i] = false;
                cellTimers[i] = 0;
                return;
            }
    }

    /**
     * While busy, this only resets the effect slots and adds nothing.
     */
    static void drawMatches() {
        if (busy) {
            for (int i = 0; i < edgeX1.length; ++i) {
                edgeX1[i] = -1;
                edgeUsed[i] = false;
            }
            return;
        }
        int g;
        if (groupCount > 0) {
            int x1, y1, x2, y2, dx2, dy2, cx, cy, w2;
            int sx = 0, sy = 0, ex = 0, ey = 0, span = 0;
            int from, to, len;
            if (groupCount == 3)
                comboThree = true;
            else if (groupCount == 4)
                comboFour = true;
            for (g = 0; g < groupCount; ++g) {
                len = bitCountLong(groupMasks[g]);
                from = nextSetBit(groupMasks[g], 0);
                to = highestSetBit(groupMasks[g]);
                // A bonus flag adds one to the group's value and is consumed. A group touching a
                // blocked cell loses 3, so a five-cell locked group counts as 2.
                if (GameState2.groupBonus[g]) {
                    ++len;
                    GameState2.groupBonus[g] = false;
                }
                if ((bitboards[blockedLayer] & groupMasks[g]) != 0L) {
                    ++GameState2.locksMatched;
                    len -= 3;
                    ++GameState2.lockMatchTotal;
                    GameState2.lockChance = 0;
                }
                if ((bitboards[gridCols] & groupMasks[g]) != 0L) {
                    GameState2.bonusCollected += bitCountLong(bitboards[gridCols] & groupMasks[g]);
                }
                lastCell += len;
                if (GameState2.gameMode == 4) {
                    elapsedTime += len;
                }
                // gotSeven and gotEight test the adjusted length, not the raw bit count.
                if (len == 7) {
                    gotSeven = true;
                } else if (len == 8) {
                    gotEight = true;
                }
                int flag = pendingSlot != -1 && animActive[g] ? 1 : 0;
                x1 = originX + 18 + from % 6 * 36;
                y1 = originY + 18 + from / 6 * 36;
                x2 = originX + 18 + to % 6 * 36;
                y2 = originY + 18 + to / 6 * 36;

                dx2 = x1 - x2;
                dy2 = y1 - y2;
                // abs keeps the midpoint offset non-negative whichever end lies further right or
                // down.
                cx = x1 + Math.abs(dx2 / 2);
                cy = y1 + Math.abs(dy2 / 2);
                w2 = 2;
                // Label width grows with the score: 2 units below 100, 3 from 100 to 999, and 4
                // from 1000 up.
                if (moveScores[g] >= 1000) {
                    w2 = 4;
                } else if (moveScores[g] >= 100) {
                    w2 = 3;
                }
                addEffect(cx - cellSize3 * w2 / 2, cy, cellSize3 * w2, markHeight, moveScores[g]);
                if (flag != 0) {
                    GameState2.lockChance = 0;
                    addEffect(cx - cellSize3 * 3 / 2, cy, (cellSize3 * 3), markHeight, 250);
                    addEffect(cx - markSize / 2, cy, markSize, barColor2, -1000);
                }
                if (comboLevel > 1) {
                    addEffect(cx - (cellSize3 << 1) / 2, cy, (cellSize3 << 1), markHeight, -comboLevel);
                    // Each combo level beyond the first halves lockChance again. Level 3 divides
                    // it by 4.
                    GameState2.lockChance /= 1 << (comboLevel - 1);
                }
            }
            // Several groups in one move get a shared effect midway between the first and last
            // group's midpoints.
            if (groupCount > 1 && comboLevel == 1) {
                for (g = 0; g < groupCount; ++g) {
                    to = nextSetBit(groupMasks[g], 0);
                    from = highestSetBit(groupMasks[g]);
                    x1 = originX + to % 6 * 36;
                    y1 = originY + to / 6 * 36;
                    x2 = originX + from % 6 * 36;
                    y2 = originY + from / 6 * 36;
                    dx2 = x1 - x2;
                    dy2 = y1 - y2;
                    cx = x1 + dx2 / 2;
                    cy = y1 + dy2 / 2;
                    lineX[g] = cx;
                    lineY[g] = cy;
                }
                int mx = lineX[0] + (lineX[groupCount - 1] - lineX[0]) / 2;
                int my = lineY[0] + (lineY[groupCount - 1] - lineY[0]) / 2;
                addEffect(mx - cellSize3 * 3 / 2, my, cellSize3 * 3, markHeight, 250);
                addEffect(mx - comboSize / 2, my, comboSize, barColor2, -2000);
            }
        }
    }

    static void clearEffectStates() {
        for (int i = 0; i < edgeX1.length; ++i)
            cellTimers[i] = -1;
    }

    static void resetGame() {
        // Makes the next tryPlaceRandom call a no-op, so no lock appears in the first turn after a
        // reset.
        skipNext = true;
        busy = true;
        for (int i = 0; i < boardMasks.length; ++i)
            boardMasks[i] = 0L;
        fillBoard(boardMasks, -1L, false);
        GameState2.startRound(1, true);
        homeValue = 0;
        finished = false;
        pieceRound = 0;
        bitboards[blockedLayer] = 0L;
        selectedCell = -1;
        bitboards[boardSize2] = 0L;
        bitboards[gridCols] = 0L;
        GameState2.phase = 0;
    }

    /**
     * Runs only in phase 12. Every sixth tick one batch of six cells is moved. After six batches,
     * finished is set.
     */
    static void dropNextRow() {
        int i, tmp, col, row;
        if (GameState2.phase == 12) {
            if (pieceRound < 6) {
                if (tickCount % 6 == 0) {
                    for (i = 6 * pieceRound; i < 6 * (pieceRound + 1); ++i) {
                        // tickCount % 6 is always 0 here, so col equals pieceRound.
                        col = i / 6 + tickCount % 6;
                        row = i % 6;
                        long mask;
                        int dir = findRow(mask = 1L << col * 6 + row, boardMasks);

                        // odd rows move one step back, even rows one step forward, wrapping around
                        if (row % 2 == 1) {
                            --col;
                            if (col < 0)
                                col = 5;
                        } else {
                            // For example, col 5 on an even row wraps to 0.
                            ++col;
                            if (col > 5)
                                col = 0;
                        }
                        tmp = col * 6 + row;
                        setOnly(bitboards, dir, 1L << tmp);
                        colMarks[tmp] = dir;
                        blinkStates[tmp] = dir;
                    }
                    ++pieceRound;
                }
            } else {
                finished = true;
            }
        }
    }

    /**
     * Records in `board` form a chain. Each record is a count n at its start, followed by 8n
     * values, and the next record starts 8n + 1 further on. A count of 0 ends the chain.
     */
    static void buildTileStrip(int count, int arg) {
        int done = 0;
        int pos = 0;
        int total = 0;
        int index = 1;
        short head = board[0];
        int fitted = 0;
        for (int i = 0; i < count; ++i) {
            total += cellCount2[i];
        }
        // walk the chain of strips already stored in the board buffer
        while (done == 0 && head > 0 && pos + (head << 3) < board.length) {
            int next = pos + ((head << 3) + 1);
            if ((head = board[next]) > 0 && index <= bonusCounter) {
                pos = next;
                done = 0;
            } else {
                if (index <= bonusCounter)
                    pos = next;
                done = 1;
            }
            ++index;
        }
        if (pos == -1) {
            pos = 0;
        }
        // Each of the `count` records needs 8 * cellCount2[i] values plus one header.
        if (board.length - pos > (total << 3) + count) {
            bonusCounter += count;
            writeTiles(pos, count, arg);
            return;
        }
        int used = 0;
        for (int i = 0; i < count
                && (used += (cellCount2[i] << 3) + i + 1) <= pos - board.length; ++i) {
            ++fitted;
        }
        if (fitted > 0) {
            bonusCounter += fitted;
            writeTiles(pos, fitted, arg);
            return;
        }
    }

    /**
     * For tile i, the record holds a count n, then eight blocks of n values: seed, x, y,
     * kind-specific value, flag, two motion values, and kind.
     */
    private static void writeTiles(int start, int count, int kind) {
        int tileX;
        int tileY;
        int tmp2 = start;
        int i = 0;
        for (; i < count; ++i) {
            if (kind == 1) {
                int row = cellX[i] / 6;
                int col = cellX[i] % 6;
                tileX = originX + col * 36;
                tileY = originY + row * 36;
                if (cellX[i] != selectedCell) {
                    tileX += 9;
                    tileY += 18;
                } else {
                    tileX += 31;
                    tileY += 54;
                }
            } else if (kind == 3) {
                // Kind 3 packs the position as x * 1000 + y. For example, 123045 gives x 123 and y
                // 45.
                tileY = cellX[i] % 1000;
                tileX = (cellX[i] - tileY) / 1000;
            } else {
                // For other kinds, x follows comboCount / comboLimit across a 187-pixel bar from
                // 36. For example, 5 of 10 gives 36 + 93 = 129. comboLimit must be nonzero here.
                tileX = 36 + (comboCount * 100 / comboLimit) * 187 / 100;
                tileY = 274 + nextRandom(8) - 8;
            }
            board[tmp2] = (short) cellCount2[i];
            int l;
            long mask;
            for (l = tmp2 + 1; l < (tmp2 + (cellCount2[i] << 3) + i + 1); ++l) {
                if (l < tmp2 + cellCount2[i] + 1) {
                    if (kind == 1) {
                        board[l] = (short) nextRandom(8);
                    } else if (kind == 3) {
                        board[l] = 0;
                    } else {
                        board[l] = 0;
                    }
                } else if (l < tmp2 + (cellCount2[i] << 1) + 1) {
                    board[l] = (short) tileX;
                } else if (l < tmp2 + cellCount2[i] * 3 + 1) {
                    board[l] = (short) tileY;
                } else if (l < (tmp2 + (cellCount2[i] << 2) + 1)) {
                    if (kind == 1) {
                        mask = 1L << cellX[i];
                        int n2 = 0;
                        // Stores the distance from pieceEnd of the first layer in [pieceStart,
                        // layerLimit) that holds the cell, or 0 if none does.
                        for (int n = pieceStart; n < layerLimit; ++n) {
                            if ((bitboards[n] & mask) != 0L) {
                                n2 = pieceEnd - n;
                                break;
                            }
                            n2 = 0;
                        }
                        board[l] = (short) n2;
                    } else if (kind == 3) {
                        board[l] = 3;
                    } else if (kind == 5) {
                        board[l] = 7;
                    } else if (kind == 2) {
                        board[l] = (short) nextRandom(5);
                    }
                } else if (l < tmp2 + cellCount2[i] * 5 + 1) {
                    if (kind == 1) {
                        board[l] = 1;
                    } else {
                        board[l] = 0;
                    }
                } else if (l < (tmp2 + cellCount2[i] * 6 + 1)) {
                    if (kind == 3) {
                        board[l] = (short) tileX;
                    } else if (kind == 1) {
                        board[l] = (short) (10 + nextRandom(10));
                    } else if (kind == 4) {
                        board[l] = (short) (nextRandom(10));
                    } else if (kind == 5) {
                        board[l] = (short) (10 + nextRandom(20));
                    } else if (kind == 2) {
                        board[l] = (short) (10 + nextRandom(10));
                    }
                } else if (l < (tmp2 + cellCount2[i] * 7 + 1)) {
                    if (kind == 3) {
                        board[l] = (short) tileY;
                    } else if (kind == 1) {
                        board[l] = (short) -(2 * (2 + nextRandom(2)));
                    } else if (kind == 4 || kind == 5) {
                        board[l] = (short) (5 + nextRandom(10));
                        if (nextRandom(2) == 1) {
                            board[l] = (short) -board[l];
                        }
                    } else if (kind == 2) {
                        board[l] = (short) nextRandom(10);
                        if ((nextRandom(2)) == 1) {
                            board[l] = (short) -board[l];
                        }
                    }
                } else if (l < (tmp2 + (cellCount2[i] << 3) + 1)) {
                    board[l] = (short) kind;
                }
            }
            // Cancels the + i in the loop bound, so the next record begins 8n + 1 after this one.
            tmp2 = l - i;
        }
    }

    static void setTarget(int homeSeat1, int awaySeat) {
        homeSeat = homeSeat1;
        GameScreen3.awaySeat = awaySeat;
        // When a direction exists, the seats are taken from selectedCell instead of the arguments.
        // selectedCell must then be a valid cell index.
        if (edgeDirection(awaySeat, bitboards) != 0) {
            GameScreen3.awaySeat = selectedCell % 6;
        }
        if (sideDirection(homeSeat, bitboards) != 0) {
            GameScreen3.homeSeat = selectedCell / 6;
        }
    }

    static void initTables() {
        int i;
        for (i = 0; i < channelMap.length; ++i) {
            channelMap[i] = -1;
        }
        for (i = 0; i < keyDown.length; ++i) {
            keyDown[i] = false;
            // keyMap starts as the identity mapping.
            keyMap[i] = i;
        }
        for (i = 0; i < noteBuffer.length; ++i) {
            noteBuffer[i] = (short) nextRandom(5);
            letterTimers[i] = 1;
        }
        resetPointers();
    }

    /**
     * Returns true only when pendingFlags bit 0 is clear and the current state has not consumed
     * the tick.
     */
    static boolean tickState() {
        boolean flag = true;
        ++frameTick2;
        if ((pendingFlags & 1) != 0) {
            flag = false;
        }
        switch (gameState) {
            case 4:
            case 9:
                ++edgeLimit;
                flag = false;
                break;

            case 8:
            case 10:
                flag = false;
                break;

            case 11:
                int nchars = fontHeight(3);
                // Scrolls 3 pixels per tick and advances one line each time a full font height has
                // passed. After the last line it keeps moving until areaHeight, then opens menu 4
                // and switches to screen 0.
                if (scrollOffset2 < 0) {
                    scrollOffset2 += 3;
                    ++edgeLimit;
                    flag = false;
                } else if (scrollOffset < lineCount - scrollBase) {
                    if ((scrollOffset2 += 3) >= nchars) {
                        scrollOffset2 -= nchars;
                        scrollBy(1);
                    }
                    ++edgeLimit;
                    flag = false;
                } else if (scrollOffset2 < areaHeight) {
                    scrollOffset2 += 3;
                    ++edgeLimit;
                    flag = false;
                } else {
                    openMenu(4);
                    needsRepaint = false;
                    setScreen(0);
                    ++edgeLimit;
                    flag = false;
                }
                break;
        }
        return flag;
    }
}
