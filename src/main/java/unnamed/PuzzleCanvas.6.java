package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas that draws the puzzle board, its effects, the menus and the message overlays.
 */
public final class PuzzleCanvas extends GameCanvas {
    static Graphics graphics;
    static PuzzleCanvas instance;
    static int screenWidth;
    static int screenHeight;
    private static int centerX;
    private static int centerY;
    private static int canvasWidth;
    private static int canvasHeight;
    static boolean paused = false;
    static Image[] images = new Image[161];
    static String[] strings = new String[179];
    private static int helpLineCount;
    static final char separator = (char) (PuzzleCanvas.cellCount - 1);
    static final int overlayLayer;
    static final int sparkleLayer;
    static final int shadowLayer;
    private static int pieceStart;
    static final int effectLimit;
    static final int frozenLayer;
    static final int chainLayer;
    static final int bombLayer;
    static final int stoneLayer;
    static final int lockedLayer;
    static final int fallingLayer;
    static final short[] effectQueue = new short[400];
    static final int[] cellValues = new int[36];
    static final int[] quadBuffer = new int[4];
    static final long[] bitboards = new long[PuzzleCanvas.panelSize];
    static final long[] scratchMasks = new long[PuzzleCanvas.panelSize];
    static final long[] boardMasks = new long[PuzzleCanvas.panelSize];
    static final int[] cellKinds = new int[36];
    static final long[] groupMasks = new long[13];
    static final int[] animFrames = new int[13];
    static final boolean[] animActive = new boolean[13];
    private static int[] edgeX1 = new int[30];
    private static int[] edgeY1 = new int[30];
    private static int[] edgeX2 = new int[30];
    private static int[] edgeY2 = new int[30];
    private static int[] effectValue = new int[30];
    private static boolean[] edgeUsed = new boolean[30];
    private static int[] cellTimers = new int[30];
    static final int[] polyCounts = new int[12];
    static final int[] counters = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] blinkTimers = new int[36];
    private static int[] blinkStates = new int[36];
    private static int[] colHits = new int[36];
    private static int[] colMarks = new int[36];
    static final int[] cellStates = new int[36];
    static int lastMove = 0;
    static int selectedCell = -1;
    static int moveIndex = 0;
    static boolean pivotSet = false;
    static int selectedColumn = -1;
    static int selectedCount = -1;
    private static int selectedOffset = -1;
    static boolean gotEight = false;
    static long lastCell = 0L;
    static boolean comboFour = false;
    static int drawPhase = 2;
    static boolean busy = false;
    static long bitMask = 0L;
    static int groupCount;
    static int homeBase;
    static int homeTarget;
    static int homeEnd = -1;
    static int awayEnd = -1;
    static int homeShift;
    static int awayShift;
    static int comboLevel = 1;
    static int firstRingGrow = -1;
    static int secondRingGrow = -1;
    static long undoneBits = 0L;
    static int lastEvent = 0;
    static int momentum;
    static int comboCount = 0;
    static int comboLimit;
    static int levelScore = 0;
    static int cursorRow;
    static int cursorColumn;
    static int targetRow;
    static int targetColumn;
    static int groupFlags = 0;
    static int pulseStep = 0;
    static int playerCount;
    private static int pendingFlags;
    private static int menuChoice;
    private static boolean rightPressed = false;
    private static boolean leftPressed = false;
    static final boolean[] unlocked = new boolean["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static int[] keyMap = new int["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static int menuIndex = 0;
    private static String[] menuLabels = new String[32];
    private static int labelCount;
    private static int menuSelected;
    private static int frameTick2;
    private static boolean flipped = false;
    static int gameState = 1;
    static int dialogTicks = 0;
    private static int nameCursor = 0;
    private static int scrollOffset;
    private static int menuTicks = 0;
    private static int[] sparkles = new int[16];
    private static int titleWidth = 0;
    private static int barOffset;
    private static int menuTextWidth;
    private static int slideFrames = 10;
    private static boolean tilesDrawn = true;
    static int scale;
    static int originX = 0;
    static int originY = 0;
    private static int scoreY = 0;
    private static int labelY = 108;
    static int boardSize = 216;
    private static int[] barColors = {};
    private static int[][] polygonPoints = new int[12][64];
    static final int[] effects = new int[40];
    static final String[] softkeyLabels = {""};
    private static String[] promptLabels = {""};
    static int labelIndex = 0;
    private static int[] glyphSlots = new int[32];
    private static int[] glyphOffsetX = new int[32];
    private static int[] glyphOffsetY = new int[32];
    private static int[] glyphFrames = new int[32];
    static boolean needsRepaint;
    static int elapsedTime = 0;
    static int shownIcons = 0;
    private static int pulseFrame = 7;
    private static boolean iconAdded = false;
    private static int cellSize = 0;
    private static int markHeight = 0;
    private static int[] cellPositions = new int[32];
    private static int slideProgress = 0;
    static int hintCell = -1;
    static boolean iconsChanged = false;
    static boolean allIcons = false;
    private static int messageY = originY + boardSize + 35;
    static boolean fullRedraw = true;
    private static Graphics paintGraphics;
    static boolean boardDone;
    private static int lastScore = -1;
    private static boolean soundEnabled = true;

    static final void paintScreen(Graphics screenGraphics) {
        try {
            if (GameState.ready) {
                boolean overlayScreen = (pendingFlags & 1) != 0;
                if (gameState == 11 || gameState == 4 || gameState == 9 || gameState == 8 || gameState == 10) {
                    overlayScreen = true;
                }
                drawGame:
                {
                    if (!overlayScreen) {
                        Graphics g = screenGraphics;
                        if (GameState.mode == 3 && !fullRedraw) {
                            fullRedraw = true;
                        }
                        if (needsRepaint) {
                            drawBoardBackground(g, originX, originY, boardSize, boardSize);
                            paintGraphics = g;
                            tiles:
                            {
                                if (GameState.mode == 8) {
                                    // tiles falling into place
                                    drawBoardBase(paintGraphics);
                                    Graphics boardGraphics = paintGraphics;
                                    int fallSpeed = GameState.frame + 1;
                                    int left = originX;
                                    int top = originY;
                                    boardGraphics.setClip(left, top, 216, 216);
                                    boardDone = true;
                                    if (GameState.scrollStep == 0) {
                                        slideProgress = 0;
                                    }
                                    slideProgress += GameState.scrollStep;
                                    for (int cell = 0; cell < 36; cell++) {
                                        long cellBit = 1L << cell;
                                        if (findBoard(cellBit, bitboards) >= 0) {
                                            boolean selected = false;
                                            int column = cell % 6;
                                            int x = left + column * 36;
                                            if (selectedCell == cell) {
                                                selected = true;
                                            } else if ((bitboards[lockedLayer] & cellBit) != 0L) {
                                                continue;
                                            }
                                            int target;
                                            int progress;
                                            int y;
                                            if (cellStates[cell] >= 0) {
                                                if ((bitboards[fallingLayer] & 1L << cell) == 0L) {
                                                    target = cellStates[cell] * 36;
                                                    progress = slideProgress;
                                                    y = top + cell / 6 * 36 + Math.min(progress, target);
                                                } else {
                                                    target = cellStates[cell] * 36;
                                                    progress = -GameState.dropOffset;
                                                    y = top + cell / 6 * 36 + Math.min(progress, target);
                                                }
                                            } else {
                                                int rowsAbove = -cellStates[cell] >> 16;
                                                int distance = -cellStates[cell] & 0xffff;
                                                int delay = Math.min(20 * -rowsAbove + fallSpeed * 3, 0);
                                                if (pivotSet && column == selectedColumn) {
                                                    target = (distance + selectedCount) * 36;
                                                    progress = slideProgress + delay;
                                                    y = top - rowsAbove * 36 + Math.min(progress, target) - selectedCount * 36;
                                                } else if ((bitboards[fallingLayer] & bitMask << cell % 6) == 0L) {
                                                    target = distance * 36;
                                                    progress = slideProgress + delay;
                                                    y = top - rowsAbove * 36 + Math.min(slideProgress + delay, distance * 36);
                                                } else {
                                                    target = distance * 36;
                                                    progress = -GameState.dropOffset - rowsAbove * 20;
                                                    y = top - rowsAbove * 36 + Math.min(target, progress);
                                                }
                                            }
                                            if (progress < target) {
                                                boardDone = false;
                                            }
                                            checkBit(1L << cell, fallingLayer, bitboards);
                                            drawTile(boardGraphics, cell, x, y, -1, selected);
                                            if (checkBit(cellBit, sparkleLayer, bitboards)) {
                                                boardGraphics.setClip(left, top, 216, 216);
                                                boardGraphics.clipRect(x, y, imageWidth(128), imageHeight(128));
                                                drawSprite(boardGraphics, 128, x, y, 20);
                                            }
                                        }
                                    }
                                    if (!pivotSet && selectedCell >= 0 && selectedColumn >= 0) {
                                        for (int n = 0; n < selectedCount; n++) {
                                            int x = left + selectedColumn * 36;
                                            int rowsAbove = selectedCount - n + selectedOffset;
                                            int distance = selectedOffset + selectedCount;
                                            int y = top - rowsAbove * 36 + Math.min(slideProgress, distance * 36);
                                            drawEdgeTile(boardGraphics, n * 6 + selectedColumn, x, y,
                                                    quadBuffer[selectedCount - n - 1], false);
                                        }
                                    }
                                    boardGraphics.setClip(0, 0, screenWidth, screenHeight);
                                } else {
                                    if (GameState.mode == 0) {
                                        break drawGame;
                                    }
                                    drawBoardBase(paintGraphics);
                                    paths:
                                    {
                                        if (groupFlags > 0 && comboLevel < 2 && GameState.mode != 5) {
                                            Graphics pathGraphics = g;
                                            int size = imageWidth(57);
                                            int half = size >> 1;
                                            for (int path = 0; path < groupCount; path++) {
                                                int progress;
                                                if ((progress = counters[path]) != -1) {
                                                    int lastStep = (polyCounts[path] / 2 - 1) * 3;
                                                    int skipped = 0;
                                                    int frameIndex = 4;
                                                    int end = lastStep + 5 - 1;
                                                    if (progress <= 5) {
                                                        skipped = 5 - progress;
                                                    } else if (progress > lastStep) {
                                                        frameIndex = end - progress;
                                                    }
                                                    int visible = frameIndex - skipped + 1;
                                                    if (progress > lastStep) {
                                                        progress = lastStep;
                                                    }
                                                    int step = progress;
                                                    int phase = progress % 3;
                                                    while (step >= progress - visible) {
                                                        int point = step / 3 << 1;
                                                        int dx = 0;
                                                        int dy = 0;
                                                        if (end <= 0) {
                                                            break paths;
                                                        }
                                                        if (polygonPoints[path][point + 2] == polygonPoints[path][point]) {
                                                            if (polygonPoints[path][point + 1] > polygonPoints[path][point + 3]) {
                                                                dy = -18;
                                                            } else {
                                                                dy = 18;
                                                            }
                                                        } else if (polygonPoints[path][point] > polygonPoints[path][point + 2]) {
                                                            dx = -18;
                                                        } else {
                                                            dx = 18;
                                                        }
                                                        pathGraphics.setClip(originX, originY, boardSize, boardSize);
                                                        pathGraphics.clipRect(polygonPoints[path][point] - half + dx * phase,
                                                                polygonPoints[path][point + 1] - half + dy * phase, size, size);
                                                        drawSprite(pathGraphics, (int) "".charAt(animFrames[path]),
                                                                polygonPoints[path][point] - half + dx * phase,
                                                                polygonPoints[path][point + 1] - half + dy * phase
                                                                        - frameIndex-- * size, 20);
                                                        if (phase == 0) {
                                                            phase = 3;
                                                        }
                                                        step--;
                                                        phase--;
                                                    }
                                                }
                                            }
                                            pathGraphics.setClip(0, 0, screenWidth, screenHeight);
                                        }
                                    }
                                    Graphics tileGraphics = paintGraphics;
                                    int left = originX;
                                    int top = originY;
                                    tilesDrawn = true;
                                    tileGraphics.setClip(left + 10, top + 10, boardSize, boardSize);
                                    for (int cell = 0; cell < 36; cell++) {
                                        long cellBit = 1L << cell;
                                        boolean locked = (bitboards[lockedLayer] & cellBit) != 0L;
                                        if (findBoard(cellBit, bitboards) != -1 || checkBit(cellBit, shadowLayer, bitboards)) {
                                            int column = cell % 6;
                                            int row = cell / 6;
                                            int dx = 0;
                                            int dy = 0;
                                            int y = top + row * 36;
                                            int x = left + column * 36;
                                            // a shifting column wraps its end tile around the board
                                            if (busy || homeTarget == column || awayEnd == column) {
                                                dy = awayShift;
                                                if (busy && column % 2 == 0) {
                                                    dy = -dy;
                                                }
                                                if (row == 5 && dy < 0) {
                                                    int wrapped = cell - 30;
                                                    if (cell - 6 == selectedCell) {
                                                        drawEdgeTile(tileGraphics, wrapped, x, dy + y + 36, -1, false);
                                                        drawEdgeTile(tileGraphics, wrapped + 1, x + 36, dy + y + 36, -1, false);
                                                    } else {
                                                        drawEdgeTile(tileGraphics, wrapped, x, dy + y + 36, -1, locked);
                                                    }
                                                } else if (row == 0 && dy > 0) {
                                                    int wrapped = cell + 30;
                                                    if (cell == selectedCell) {
                                                        drawEdgeTile(tileGraphics, wrapped, x, top - 36 + dy, -1, false);
                                                        drawEdgeTile(tileGraphics, wrapped + 1, x + 36, top - 36 + dy, -1, false);
                                                    } else {
                                                        drawEdgeTile(tileGraphics, wrapped, x, top - 36 + dy, -1, locked);
                                                    }
                                                }
                                            }
                                            // a shifting row wraps its end tile around the board
                                            if (homeBase == row || homeEnd == row) {
                                                dx = homeShift;
                                                if (column == 5 && homeShift < 0) {
                                                    if (cell - 1 == selectedCell) {
                                                        drawEdgeTile(tileGraphics, cell - 5, dx + x + 36, y, -1, false);
                                                        drawEdgeTile(tileGraphics, cell - 5 + 6, dx + x + 36, dy + y + 36, -1,
                                                                false);
                                                    } else {
                                                        drawEdgeTile(tileGraphics, cell - 5, dx + x + 36, y, -1, locked);
                                                    }
                                                } else if (column == 0 && homeShift > 0) {
                                                    if (cell == selectedCell) {
                                                        drawEdgeTile(tileGraphics, cell + 6 - 1, left - 36 + dx, y, -1, false);
                                                        drawEdgeTile(tileGraphics, cell + 6 - 1 + 6, left - 36 + dx, y + 36, -1,
                                                                false);
                                                    } else {
                                                        drawEdgeTile(tileGraphics, cell + 6 - 1, left - 36 + dx, y, -1, locked);
                                                    }
                                                }
                                            }
                                            drawTile(tileGraphics, cell, dx + x, dy + y, -1, locked);
                                        }
                                    }
                                    tileGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                                    Graphics sparkleGraphics = g;
                                    int sparkleCount;
                                    if ((sparkleCount = countBits(bitboards)) != 0) {
                                        int sparkleCell = -1;
                                        for (int n = 0; n < sparkleCount; n++) {
                                            sparkleGraphics.setClip(originX, originY, boardSize, boardSize);
                                            int sparkleLeft = originX;
                                            int sparkleTop = originY;
                                            if ((sparkleCell = nextSetBit(bitboards[sparkleLayer], sparkleCell + 1)) == -1) {
                                                break tiles;
                                            }
                                            int sy = sparkleTop + sparkleCell / 6 * 36;
                                            int sx = sparkleLeft + sparkleCell % 6 * 36;
                                            if (GameState.mode == 9) {
                                                if (homeTarget != sparkleCell % 6 && awayEnd != sparkleCell % 6) {
                                                    if (homeBase == sparkleCell / 6 || homeEnd == sparkleCell / 6) {
                                                        sx += homeShift;
                                                    }
                                                } else {
                                                    sy += awayShift;
                                                }
                                            }
                                            if ((undoneBits & 1L << sparkleCell) == 0L) {
                                                sparkleGraphics.clipRect(sx, sy, imageWidth(128), imageHeight(128));
                                                drawSprite(sparkleGraphics, 128, sx, sy, 20);
                                            }
                                            boolean found = false;
                                            int slot = 0;
                                            for (int s = 0; s < 30; s++) {
                                                if (glyphSlots[s] != -1 && glyphSlots[s] == sparkleCell) {
                                                    found = true;
                                                    slot = s;
                                                    break;
                                                }
                                            }
                                            if (found) {
                                                if (glyphFrames[slot] == 5) {
                                                    glyphSlots[slot] = -1;
                                                } else {
                                                    drawMarker(sparkleGraphics, sx + glyphOffsetX[slot], sy + glyphOffsetY[slot],
                                                            glyphFrames[slot]);
                                                    glyphFrames[slot]++;
                                                }
                                            } else if (nextRandom(7) == 1) {
                                                for (int s = 0; s < 30; s++) {
                                                    if (glyphSlots[s] == -1) {
                                                        glyphSlots[s] = sparkleCell;
                                                        glyphFrames[s] = 0;
                                                        int offset = nextRandom(""
                                                                .length() / 2) << 1;
                                                        glyphOffsetX[s] = ""
                                                                .charAt(offset);
                                                        glyphOffsetY[s] = ""
                                                                .charAt(offset + 1);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        sparkleGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                                    }
                                }
                            }
                            if (GameState.mode != 8) {
                                for (int cell = 0; cell < 36; cell++) {
                                    if ((1L << cell & bitboards[overlayLayer]) != 0L) {
                                        int column = cell % 6;
                                        int row = cell / 6;
                                        int x = originX + column * 36;
                                        int y = originY + row * 36;
                                        int dx = 0;
                                        int dy = 0;
                                        if (homeTarget != column && awayEnd != column) {
                                            if (homeBase == row || homeEnd == row) {
                                                dx = homeShift;
                                                if (column == 5 && homeShift < 0) {
                                                    drawCellOverlay(g, cell - 5, x + dx + 36, y);
                                                } else if (column == 0 && homeShift > 0) {
                                                    drawCellOverlay(g, cell + 6 - 1, x - 36 + dx, y);
                                                }
                                            }
                                        } else {
                                            dy = awayShift;
                                            if (row == 5 && awayShift < 0) {
                                                drawCellOverlay(g, cell - 30, x, y + dy + 36);
                                            } else if (row == 0 && awayShift > 0) {
                                                drawCellOverlay(g, cell + 30, x, y - 36 + dy);
                                            }
                                        }
                                        drawCellOverlay(g, cell, x + dx, y + dy);
                                    }
                                }
                            }
                            g.setClip(originX, originY, boardSize, boardSize);
                            int crackWidth = imageWidth(38);
                            int sliceHeight = imageHeight(38) / 8;
                            int crackLeft = originX;
                            int crackTop = originY;
                            int inset = 0;
                            int crackCell = 0;
                            while (true) {
                                if (crackCell >= 36) {
                                    g.setClip(0, 0, canvasWidth, canvasHeight);
                                    break;
                                }
                                if (colHits[crackCell] > -1) {
                                    int hits;
                                    if ((hits = colHits[crackCell]) < 0 || colMarks[crackCell] == -1) {
                                        break;
                                    }
                                    int sliceOffset = hits << 2;
                                    char image = "".charAt(colMarks[crackCell]);
                                    if (colHits[crackCell] > 6) {
                                        if (colHits[crackCell] == 7) {
                                            inset = 1;
                                        } else {
                                            inset = 2;
                                        }
                                    }
                                    int x = crackLeft + crackCell % 6 * 36;
                                    int y = crackTop + crackCell / 6 * 36;
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 3 + inset, y + sliceOffset + sliceHeight, crackWidth - (inset << 1), sliceHeight);
                                    drawSprite(g, (int) image, x + 3, y, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 36 - 9 + inset, y - 3 - sliceHeight + sliceOffset, crackWidth - (inset << 1),
                                            sliceHeight);
                                    drawSprite(g, (int) image, x + 36 - 9, y - 3, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 18 + inset, y + sliceOffset, crackWidth - (inset << 1), sliceHeight);
                                    drawSprite(g, (int) image, x + 18, y, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 14 + inset, y + 17 + sliceOffset + sliceHeight, crackWidth - (inset << 1),
                                            sliceHeight);
                                    drawSprite(g, (int) image, x + 14, y + 17, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 36 - 15 + inset, y + 23 - sliceHeight + sliceOffset, crackWidth - (inset << 1),
                                            sliceHeight);
                                    drawSprite(g, (int) image, x + 36 - 15, y + 23, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 7 + inset, y + 36 - 7 + sliceOffset, crackWidth - (inset << 1), sliceHeight);
                                    drawSprite(g, (int) image, x + 7, y + 36 - 7, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + inset + 36 - 3, y + 36 - 11 + sliceOffset + (sliceHeight << 1),
                                            crackWidth - (inset << 1), sliceHeight);
                                    drawSprite(g, (int) image, x + 36 - 3, y + 36 - 11, 20);
                                }
                                crackCell++;
                            }
                            if (pulseStep >= 0) {
                                int size = imageWidth(57);
                                int half = size >> 1;
                                int frameOffset = (4 - pulseStep / 3) * size;
                                int baseX = originX + 18;
                                int baseY = originY + 18;
                                for (int cell = 0; cell < 36; cell++) {
                                    if ((1L << cell & GameState.highlightCells) != 0L) {
                                        int cellX = baseX + 36 * (cell % 6);
                                        int cellY = baseY + 36 * (cell / 6);
                                        for (int point = 0; point < 32; point += 2) {
                                            g.setClip(originX, originY, boardSize, boardSize);
                                            int x = cellX + fixedToInt(fixedMul(cellPositions[point], 1024 * ((pulseStep << 1) + 18)));
                                            int y = cellY + fixedToInt(fixedMul(cellPositions[point + 1],
                                                    1024 * ((pulseStep << 1) + 18)));
                                            g.clipRect(x - half, y - half, size, size);
                                            drawSprite(g, (int) "".charAt((point >> 1) % 5), x - half,
                                                    y - half - frameOffset, 20);
                                        }
                                    }
                                }
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            int blinkCell = 0;
                            while (true) {
                                if (blinkCell >= 36) {
                                    g.setClip(0, 0, canvasWidth, canvasHeight);
                                    break;
                                }
                                if (blinkTimers[blinkCell] > -1) {
                                    int frame;
                                    if ((frame = blinkTimers[blinkCell]) == -1 || blinkStates[blinkCell] == -1) {
                                        break;
                                    }
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    char image = "".charAt(blinkStates[blinkCell]);
                                    char offsetY = "".charAt(frame * 2 + 1);
                                    char width = "".charAt(frame * 2);
                                    char height = "".charAt(frame * 2 + 1);
                                    int x = originX + blinkCell % 6 * 36 - 9;
                                    int y = originY + blinkCell / 6 * 36 - (height - 36) / 2;
                                    g.clipRect(x, y, width, height);
                                    drawSprite(g, (int) image, x, y - offsetY, 20);
                                }
                                blinkCell++;
                            }
                            if (GameState.gameType == 2 && GameState.mode != 12
                                    && isLocalPlayer(GameState.level, GameState.currentPlayer) && !GameState.turnLocked) {
                                g.setColor(32512);
                                g.fillRect(originX, originY + labelY - fontHeight(2) - 3, 216, fontHeight(2) * 3 + 6);
                                if (GameState.mode == 3) {
                                    drawStringByIndex(g, 21, originX + labelY, originY + labelY - fontHeight(2), 2, 2);
                                    drawTextBlock(g, originX + 2, originY + labelY, 2);
                                } else {
                                    drawStringByIndex(g, 173, originX + labelY, originY + labelY - fontHeight(2), 2, 2);
                                    drawTextBlock(g, originX + 2, originY + labelY, 2);
                                }
                            }
                            if (GameState.gameType != 2 && (GameState.mode == 3 || GameState.mode == 10)) {
                                int middleY = originY + labelY;
                                int halfLine = fontHeight(2) >> 1;
                                boolean opened = false;
                                int textY = originY + labelY - halfLine;
                                if (GameState.dialogState != 0) {
                                    if (GameState.dialogState == 1) {
                                        // curtain closing over the board
                                        int height = dialogTicks * 10;
                                        g.setColor(254);
                                        if (244 - height > height + 27) {
                                            g.fillRect(11, 27, 220, height);
                                            g.fillRect(11, 244 - height, 220, height);
                                            g.setClip(originX, originY, boardSize, boardSize);
                                            g.setClip(0, 0, canvasWidth, canvasHeight);
                                            drawSprite(g, 129, centerX, 244 - height, 24);
                                            drawSprite(g, 129, centerX, 244 - height, 20);
                                            drawSprite(g, 130, centerX, height + 27, 40);
                                            drawSprite(g, 130, centerX, height + 27, 36);
                                        } else {
                                            g.fillRect(11, 27, 220, 220);
                                            drawSprite(g, 129, centerX, middleY, 24);
                                            drawSprite(g, 129, centerX, middleY, 20);
                                            drawSprite(g, 130, centerX, middleY, 40);
                                            drawSprite(g, 130, centerX, middleY, 36);
                                            opened = true;
                                        }
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                        if (!GameState.messageVisible) {
                                            drawBanner(g, 11, textY);
                                        }
                                        if (!GameState.messageVisible && dialogTicks >= 30) {
                                            GameState.dialogState = 3;
                                            dialogTicks = 0;
                                        } else if (GameState.messageVisible && opened) {
                                            GameState.dialogState = 4;
                                            dialogTicks = 0;
                                        }
                                    } else if (GameState.dialogState == 3) {
                                        g.setColor(254);
                                        g.fillRect(11, 27, 220, 220);
                                        barOffset = dialogTicks;
                                        drawSlidingPanel(g);
                                        drawSprite(g, 129, centerX, middleY, 24);
                                        drawSprite(g, 129, centerX, middleY, 20);
                                        drawSprite(g, 130, centerX, middleY, 40);
                                        drawSprite(g, 130, centerX, middleY, 36);
                                        drawBanner(g, 17, textY - halfLine);
                                        g.setColor(16776960);
                                        drawNumber(g, levelScore, centerX - (numberWidth(levelScore, 2) >> 1), textY + halfLine, 2);
                                        if (comboCount == -1 && dialogTicks == 45) {
                                            dialogTicks = 0;
                                            GameState.dialogState = 4;
                                        }
                                    } else if (GameState.dialogState == 4) {
                                        g.setColor(254);
                                        g.fillRect(11, 27, 220, 220);
                                        barOffset -= dialogTicks;
                                        drawSlidingPanel(g);
                                        drawSprite(g, 129, centerX, middleY, 24);
                                        drawSprite(g, 129, centerX, middleY, 20);
                                        drawSprite(g, 130, centerX, middleY, 40);
                                        drawSprite(g, 130, centerX, middleY, 36);
                                        drawBanner(g, 18, textY);
                                        if (dialogTicks == 10) {
                                            dialogTicks = 0;
                                            GameState.dialogState = 5;
                                        }
                                    } else if (GameState.dialogState == 8) {
                                        drawBanner(g, 13, textY);
                                    } else if (GameState.dialogState == 7) {
                                        if (drawPhase > 0) {
                                            int lineY = 120 + (fontHeight(2) << 1) / 2;
                                            drawBanner(g, -1, 0);
                                            int x = centerX;
                                            drawStringByIndex(g, 14, x, 120, 2, 2);
                                            drawStringByIndex(g, 15, x, lineY, 2, 2);
                                            int numberX = x + (stringWidth(strings[15], 2) >> 1) + charWidth(' ', 2);
                                            drawNumber(g, drawPhase - 1, numberX, lineY, 2);
                                            fullRedraw = true;
                                        } else {
                                            fullRedraw = true;
                                            drawBanner(g, 16, textY);
                                            if (!flipped) {
                                                flipped = true;
                                            }
                                        }
                                    } else if (GameState.dialogState == 5) {
                                        // curtain opening again
                                        int height = dialogTicks * 10;
                                        g.setColor(254);
                                        g.setClip(originX, originY, boardSize, boardSize);
                                        g.fillRect(11, 27, 220, 110 - height);
                                        g.fillRect(11, middleY + height, 220, 110 - height);
                                        drawSprite(g, 129, centerX, middleY + height, 24);
                                        drawSprite(g, 129, centerX, middleY + height, 20);
                                        drawSprite(g, 130, centerX, middleY - height, 40);
                                        drawSprite(g, 130, centerX, middleY - height, 36);
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                        if (dialogTicks == 28) {
                                            dialogTicks = 0;
                                            GameState.changeMode(4);
                                            setScreen(1);
                                        }
                                    } else if (GameState.dialogState == 10) {
                                        drawBanner(g, 12, textY);
                                    }
                                    dialogTicks++;
                                }
                            }
                            if (GameState.mode == 11) {
                                if (GameState.unlockedItem >= 0) {
                                    drawOverlayPanel(g, false);
                                    drawStringByIndex(g, 22, centerX, 65, 3, 2);
                                    drawPreview(g, GameState.unlockedItem, centerX, 140);
                                    drawStringByIndex(g, 23, centerX, 70 + fontHeight(3), 3, 2);
                                    drawGlyph(g, "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".charAt(GameState.unlockedItem),
                                            centerX, 180, 3, 2);
                                }
                            } else if (GameState.mode == 12 && comboLevel == 1) {
                                drawOverlayPanel(g, true);
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (fullRedraw || GameState.mode == 3) {
                                if (GameState.gameType != 2) {
                                    drawSprite(g, (int) "".charAt(labelIndex), 0, 296, 20);
                                } else {
                                    drawSprite(g, (int) "".charAt(labelIndex), 0, 296, 20);
                                    drawSprite(g, (int) "".charAt(labelIndex), 0, 296, 20);
                                }
                                if (GameState.gameType == 2) {
                                    drawSoftkeyLabel(g, promptLabels[labelIndex]);
                                    drawSoftkeyLabel(g,
                                            "");
                                    for (int player = 0; player < playerCount; player++) {
                                        if (GameState.currentPlayer != player) {
                                            drawPlayerMarker(g, 40 + player * 40, messageY, 3, GameState.level, player);
                                        }
                                    }
                                    drawPlayerMarker(g, 40 + 40 * GameState.currentPlayer, messageY, 5, GameState.level,
                                            GameState.currentPlayer);
                                } else if (GameState.gameType == 4) {
                                    drawSprite(g, (int) "".charAt(0), 0, 296, 20);
                                    drawSoftkeyLabel(g, softkeyLabels[0]);
                                    drawSoftkeyLabel(g,
                                            "");
                                } else {
                                    drawSoftkeyLabel(g, softkeyLabels[labelIndex]);
                                    drawSoftkeyLabel(g,
                                            "");
                                    int rowWidth = imageWidth(36) * drawPhase;
                                    int x = (canvasWidth - rowWidth) / 2;
                                    for (int life = 0; life < drawPhase; life++) {
                                        if (hintCell != -1 && life == drawPhase - 1) {
                                            char height = ""
                                                    .charAt(2 * hintCell + 1);
                                            int extra = height - imageHeight(36);
                                            char offsetY = "".charAt(2 * hintCell + 1);
                                            char width = ""
                                                    .charAt(2 * hintCell);
                                            g.setClip(x - (scale - imageWidth(36)) / 2, 249 - extra / 2, width, height);
                                            drawSprite(g, 6, x - (scale - imageWidth(36)) / 2, 249 - extra / 2 - offsetY, 20);
                                            hintCell--;
                                        } else {
                                            drawSprite(g, 36, x, 249, 20);
                                        }
                                        x += imageWidth(36);
                                    }
                                }
                            }
                            if (effects[0] != -1) {
                                g.setClip(originX, originY, boardSize, boardSize);
                                if (effects[0] != -1) {
                                    for (int effect = 0; effect < effects.length; effect += 4) {
                                        if (effects[effect + 2] >= 0) {
                                            effects[effect + 2]--;
                                            effects[effect + 3]++;
                                            int frame = effects[effect + 3] % 4;
                                            char offsetY = "".charAt(frame * 2 + 1);
                                            char width = ""
                                                    .charAt(frame * 2);
                                            char height = ""
                                                    .charAt(frame * 2 + 1);
                                            g.setClip(originX, originY, boardSize, boardSize);
                                            g.clipRect(effects[effect] - (scale >> 1), effects[effect + 1], width, height);
                                            drawSprite(g, 6, effects[effect] - (scale >> 1), effects[effect + 1] - offsetY, 20);
                                        } else {
                                            effects[effect] = -1;
                                            effects[effect + 1] = -1;
                                            effects[effect + 2] = -1;
                                            effects[effect + 3] = -1;
                                        }
                                    }
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                            }
                            if (GameState.messageVisible || GameState.gameType == 4 || GameState.messageVisible
                                    || GameState.gameType == 1 || GameState.gameType == 3 || GameState.mode == 10) {
                                g.setClip(0, 0, screenWidth, screenHeight);
                                if (GameState.messageVisible || GameState.level > 0) {
                                    int percent;
                                    if (GameState.gameType == 4) {
                                        // each stage lasts 10 longer than the previous one
                                        int threshold = 0;
                                        int stage = 0;
                                        for (; threshold <= elapsedTime; threshold += 200 + stage * 10) {
                                            stage++;
                                        }
                                        int stageStart = threshold - (200 + stage * 10);
                                        stage--;
                                        percent = (elapsedTime - stageStart) * 100 / (200 + stage * 10);
                                    } else {
                                        percent = comboCount * 100 / comboLimit;
                                    }
                                    if (percent > 100) {
                                        percent = 100;
                                    }
                                    g.setColor(barColors[pulseFrame]);
                                    int barWidth = percent * 187 / 100;
                                    g.fillRect(36, 274, barWidth - 1, 7);
                                    g.drawLine(barWidth + 36 - 1, 275, barWidth + 36 - 1, 279);
                                }
                                int iconOffset = pulseFrame * 22;
                                g.clipRect(13, 266, 23, 22);
                                drawSprite(g, 19, 13, 266 - iconOffset, 20);
                                if (GameState.frame % 2 == 0) {
                                    pulseFrame--;
                                }
                                if (pulseFrame < 0) {
                                    pulseFrame = 7;
                                }
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (!GameState.messageVisible && GameState.mode != 3 && GameState.mode != 10) {
                                for (int popup = 0; popup < edgeX1.length; popup++) {
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    if (cellTimers[popup] != -1) {
                                        cellTimers[popup]++;
                                        int rise = -cellTimers[popup];
                                        if (cellTimers[popup] == 20) {
                                            cellTimers[popup] = -1;
                                        }
                                        if (!edgeUsed[popup]) {
                                            // move the popup above, below, left or right of any popup it overlaps
                                            int index = popup;
                                            int attempt = 0;
                                            int x = edgeX1[index];
                                            int y = edgeY1[index];
                                            int width = edgeX2[index];
                                            int height = edgeY2[index];
                                            boolean retry = true;
                                            int right = originX + 216;
                                            int bottom = originY + 216;
                                            int passes = 0;
                                            boolean placed;
                                            placement:
                                            while (true) {
                                                if (retry && passes < 110) {
                                                    retry = false;
                                                    for (int other = 0; other < edgeX1.length; other++) {
                                                        if (cellTimers[other] == -1 || other == index) {
                                                            continue;
                                                        }
                                                        int otherX = edgeX1[other];
                                                        int otherY = edgeY1[other] - cellTimers[other];
                                                        if (((otherX < x || otherX > x + width)
                                                                && (x < otherX || x > otherX + edgeX2[other]) || (otherY < y
                                                                || otherY > y + height)
                                                                && (y < otherY || y > otherY + edgeY2[other])) && x >= originX
                                                                && y >= originY && x + width <= right && y + height <= bottom) {
                                                            continue;
                                                        }
                                                        retry = true;
                                                        attempt++;
                                                        x = edgeX1[index];
                                                        y = edgeY1[index];
                                                        width = edgeX2[index];
                                                        height = edgeY2[index];
                                                        if (attempt == 1) {
                                                            y -= height + 6 + edgeY2[other];
                                                        } else if (attempt == 2) {
                                                            y += height + 6 + edgeY2[other];
                                                        } else if (attempt == 3) {
                                                            x -= width + 6 + edgeX2[other];
                                                        } else {
                                                            if (attempt != 4) {
                                                                cellTimers[index] = -1;
                                                                placed = false;
                                                                break placement;
                                                            }
                                                            x += width + 6 + edgeX2[other];
                                                        }
                                                        break;
                                                    }
                                                    passes++;
                                                    continue;
                                                }
                                                edgeX1[index] = x;
                                                edgeY1[index] = y;
                                                edgeX2[index] = width;
                                                edgeY2[index] = height;
                                                placed = true;
                                                break;
                                            }
                                            if (placed) {
                                                edgeUsed[popup] = true;
                                            }
                                        }
                                        if (edgeUsed[popup]) {
                                            int frame = 0;
                                            if (rise + 20 <= 6) {
                                                frame = 3 - (rise + 20) / 2;
                                            }
                                            if (effectValue[popup] == -2000) {
                                                int offsetY = frame << 4;
                                                g.clipRect(edgeX1[popup], edgeY1[popup] + rise, imageWidth(55), 16);
                                                drawSprite(g, 55, edgeX1[popup], edgeY1[popup] + rise - offsetY, 20);
                                            } else if (effectValue[popup] == -1000) {
                                                int offsetY = frame << 4;
                                                g.clipRect(edgeX1[popup], edgeY1[popup] + rise, imageWidth(140), 16);
                                                drawSprite(g, 140, edgeX1[popup], edgeY1[popup] + rise - offsetY, 20);
                                            } else if (effectValue[popup] <= 0) {
                                                g.clipRect(edgeX1[popup] - 1, edgeY1[popup] + rise, cellSize, markHeight + 2);
                                                drawSprite(g, 18, edgeX1[popup] - cellSize * 10,
                                                        edgeY1[popup] + rise - frame * markHeight, 20);
                                                g.setClip(originX, originY, boardSize, boardSize);
                                                drawScorePopup(g, -effectValue[popup], edgeX1[popup] + cellSize,
                                                        edgeY1[popup] + rise, 1, frame);
                                            } else {
                                                drawScorePopup(g, effectValue[popup], edgeX1[popup], edgeY1[popup] + rise, 1,
                                                        frame);
                                            }
                                        }
                                    }
                                }
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (GameState.gameType == 2) {
                                drawNumber(g, GameState.level + 1, 202, 8, 1);
                            } else {
                                if (GameState.gameType != 4 && !GameState.messageVisible) {
                                    int shownLevel = Math.max(GameState.level, 1);
                                    if (GameState.gameType != 3) {
                                        drawNumber(g, shownLevel, 210, 250, 1);
                                    } else {
                                        drawNumber(g, shownLevel - 4, 210, 250, 1);
                                    }
                                }
                                int score = lastEvent - momentum;
                                int scoreX = 216 - numberWidth(score, 0);
                                if (lastScore != score || fullRedraw) {
                                    g.setColor(0);
                                    g.fillRect(158, 4, 58, 17);
                                }
                                if (lastScore != score || fullRedraw) {
                                    drawNumber(g, score, scoreX, scoreY, 0);
                                }
                                lastScore = score;
                                fullRedraw = false;
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            queuedEffects:
                            {
                                if (GameState.mode != 12 || comboLevel != 1) {
                                    int clipX = g.getClipX();
                                    int clipY = g.getClipY();
                                    int clipWidth = g.getClipWidth();
                                    int clipHeight = g.getClipHeight();
                                    int limit = effectLimit - pieceStart;
                                    int start = 0;
                                    int queue = 1;
                                    // each queue holds its length followed by eight fields of that length
                                    if (effectQueue[0] > 0 && moveIndex > 0) {
                                        short length = effectQueue[0];
                                        for (int pos = 1; pos <= start + length + 1; pos++) {
                                            if (pos + 1 < effectQueue.length) {
                                                if (pos == start + length + 1) {
                                                    queue++;
                                                    if ((start = pos + (length << 3) - length) + 1 >= effectQueue.length
                                                            || queue > moveIndex) {
                                                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                                                        break queuedEffects;
                                                    }
                                                    if ((length = effectQueue[start]) <= 0 || queue > moveIndex) {
                                                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                                                        break queuedEffects;
                                                    }
                                                    pos = start;
                                                } else if (effectQueue[pos] != -1) {
                                                    g.setClip(originX, originY, boardSize, boardSize);
                                                    short frame = effectQueue[pos];
                                                    short type = effectQueue[pos + length * 7];
                                                    short x = effectQueue[pos + length];
                                                    short y = effectQueue[pos + length * 2];
                                                    short time = effectQueue[pos + length * 3];
                                                    int barEnd = 36 + comboCount * 100 / comboLimit * 187 / 100;
                                                    switch (type) {
                                                        case 1:
                                                        case 2:
                                                            if (time < limit && time >= 0) {
                                                                if (type == 1) {
                                                                    drawTrail(g, x, y, 0);
                                                                    break;
                                                                }
                                                                drawTrail(g, x, y, barEnd);
                                                            }
                                                            break;
                                                        case 3: {
                                                            int step;
                                                            if (frame < 3) {
                                                                step = frame;
                                                            } else if (frame >= 8) {
                                                                step = 3 - (frame - 8);
                                                            } else {
                                                                step = 3;
                                                            }
                                                            char offsetY = ""
                                                                    .charAt(step * 2 + 1);
                                                            g.clipRect(x, y,
                                                                    ""
                                                                    .charAt(step * 2),
                                                                    ""
                                                                    .charAt(step * 2 + 1));
                                                            drawSprite(g, 6, x, y - offsetY, 20);
                                                            break;
                                                        }
                                                        case 4: {
                                                            int step = 0;
                                                            if (frame >= 2) {
                                                                step = 4 - frame;
                                                            }
                                                            int offsetX = step * (imageWidth(33) / 3);
                                                            g.clipRect(Math.max(x, barEnd), y, imageWidth(33) / 3, imageHeight(33));
                                                            drawSprite(g, 33, x - offsetX, y, 20);
                                                            break;
                                                        }
                                                        case 5: {
                                                            int step = frame;
                                                            if (frame >= 3) {
                                                                step = 6 - frame;
                                                            }
                                                            char offsetY = ""
                                                                    .charAt(step * 2 + 1);
                                                            char width = ""
                                                                    .charAt(step * 2);
                                                            char height = ""
                                                                    .charAt(step * 2 + 1);
                                                            g.clipRect(Math.max(x, barEnd), y, width, height);
                                                            drawSprite(g, 6, x, y - offsetY, 20);
                                                            break;
                                                        }
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                                }
                            }
                            fullRedraw = false;
                            if (GameState.gameType == 4) {
                                int iconCount;
                                if ((iconCount = timerValue() % ("".length() + 1)) == 0) {
                                    if (timerValue() > 0 && shownIcons != 0) {
                                        allIcons = true;
                                    } else {
                                        shownIcons = 0;
                                    }
                                }
                                if (iconCount > shownIcons) {
                                    shownIcons++;
                                    iconAdded = true;
                                }
                                int iconY = canvasHeight - 36;
                                if (iconAdded) {
                                    iconCount--;
                                }
                                if (allIcons) {
                                    iconCount = "".length();
                                }
                                for (int icon = 0; icon < iconCount; icon++) {
                                    int offsetX = icon * 18;
                                    g.setClip(offsetX + 28, iconY, 36, 36);
                                    drawSprite(g, (int) "".charAt(icon), offsetX + 28 - 1, iconY - 1, 20);
                                }
                                if (iconAdded) {
                                    iconAdded = false;
                                    fullRedraw = true;
                                }
                                if (iconsChanged) {
                                    iconsChanged = false;
                                    fullRedraw = true;
                                }
                            }
                            if (GameState.mode != 3 && GameState.mode != 0 && undoneBits != 0L) {
                                int clipX = g.getClipX();
                                int clipY = g.getClipY();
                                int clipWidth = g.getClipWidth();
                                int clipHeight = g.getClipHeight();
                                g.setClip(originX, originY, boardSize, boardSize);
                                int count = countBits(bitboards);
                                int ringCell = -1;
                                int ringIndex = 0;
                                for (int n = 0; n < count; n++) {
                                    int left = originX;
                                    int top = originY;
                                    int size = 36;
                                    if ((ringCell = nextSetBit(bitboards[sparkleLayer], ringCell + 1)) == -1) {
                                        break;
                                    }
                                    int y = top + ringCell / 6 * 36;
                                    int x = left + ringCell % 6 * 36;
                                    if ((undoneBits & 1L << ringCell) != 0L) {
                                        if (++ringIndex != 2 && firstRingGrow != -1) {
                                            if (ringIndex == 1) {
                                                size = 36 + firstRingGrow;
                                            }
                                        } else {
                                            size = 36 + secondRingGrow;
                                        }
                                        int thickness = Math.max(size / 36, 4);
                                        g.setColor(8355711);
                                        g.drawArc(x, y, size, size, 0, 360);
                                        for (int t = 1; t <= thickness; t++) {
                                            g.setColor(15921906);
                                            g.drawArc(x + t, y + t, size - (t << 1), size - (t << 1), 0, 360);
                                        }
                                        for (int t = 1; t <= thickness; t++) {
                                            g.setColor(11382189);
                                            g.drawArc(x + t, y + t, size - (t << 1), size - (t << 1),
                                                    thickness - t, thickness + 90 - t * 3);
                                        }
                                        for (int t = 1; t <= thickness; t++) {
                                            g.setColor(12237498);
                                            g.drawArc(x + t, y + t, size - (t << 1), size - (t << 1),
                                                    thickness + 190 - t, thickness + 70 - (t << 2));
                                        }
                                        g.setColor(8355711);
                                        g.drawArc(x + thickness + 1, y + thickness + 1, size - (thickness << 1),
                                                size - (thickness << 1), 0, 360);
                                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                                    }
                                }
                            }
                        }
                    }
                }
                if ((pendingFlags & 1) != 0) {
                    Graphics g = screenGraphics;
                    boolean showFooter = true;
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    menuTicks++;
                    drawFrame(g, 10, 20);
                    g.fillRect(28, 42, 184, 220);
                    drawSoftkeyLabel(g,
                            "");
                    int logoWidth = imageWidth(151);
                    drawSprite(g, 151, (screenWidth - logoWidth) / 2, 0, 20);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int lineHeight = fontHeight(2);
                    int textX = centerX;
                    int logoHeight;
                    int textY = logoHeight = imageHeight(151);
                    if (menuChoice == 3) {
                        // options menu: each selected entry shows its current value below it
                        int optionHeight = fontHeight(2);
                        int optionX = centerX;
                        int itemY = imageHeight(151) - 3;
                        for (int item = 0; item < labelCount; item++) {
                            if (item == menuSelected) {
                                int arrowSize = imageWidth(57);
                                int arrowY = itemY + (optionHeight - arrowSize) / 2;
                                int labelWidth = stringWidth(menuLabels[item], 2);
                                int arrowX = optionX - labelWidth / 2 - arrowSize - arrowSize / 2;
                                g.setClip(arrowX, arrowY, arrowSize, arrowSize);
                                int frame;
                                int frameOffset;
                                if ((frame = 2 + frameTick2 / 3 % 5) < 5) {
                                    frameOffset = frame * arrowSize;
                                } else {
                                    frameOffset = (10 - frame - 1) * imageWidth(57);
                                }
                                drawSprite(g, (int) "".charAt(2), arrowX, arrowY - frameOffset, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                int rightArrowX = arrowX + (labelWidth + arrowSize * 2);
                                g.setClip(rightArrowX, arrowY, arrowSize, arrowSize);
                                drawSprite(g, (int) "".charAt(2), rightArrowX, arrowY - frameOffset, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            drawSubstring(g, menuLabels[item], 0, menuLabels[item].length(), optionX, itemY, 2, 2);
                            itemY += optionHeight;
                            if (item == menuSelected) {
                                String value = null;
                                if (menuLabels[item] == strings[56]) {
                                    value = strings[soundEnabled ? 57 : 58];
                                } else if (menuLabels[item] == strings[59]) {
                                    value = strings["".charAt(GameState.optionLevel)];
                                } else if (menuLabels[item] == strings[63]) {
                                    value = strings[GameState.soundMode == 0 ? 64 : 65];
                                } else if (menuLabels[item] == strings[66]) {
                                    value = strings[!GameState.toggleOption ? 68 : 67];
                                }
                                if (value != null) {
                                    g.setColor(16777215);
                                    drawSubstring(g, value, 0, value.length(), optionX, itemY, 4, 2);
                                    int valueWidth = stringWidth(value, 4);
                                    int bounce = frameTick2 / 2 % 3;
                                    for (int size = 4; size >= 0; size--) {
                                        int leftX = optionX - valueWidth / 2 - bounce - 9 + size;
                                        int lineY = itemY + (optionHeight - size) / 2;
                                        g.drawLine(leftX, lineY, leftX, lineY + size);
                                        int rightX = optionX + valueWidth / 2 + bounce + 9 - size;
                                        g.drawLine(rightX, lineY, rightX, lineY + size);
                                    }
                                    itemY += fontHeight(4);
                                }
                            }
                        }
                        drawTextBlock(g, centerX - (menuTextWidth >> 1), 190, 2);
                    } else {
                        textY -= 3;
                        if (menuChoice == 5) {
                            drawStringByIndex(g, 24, textX, textY, 2, 2);
                            textY += lineHeight * 2;
                            showFooter = false;
                            int figureY = centerY + (centerY >> 2);
                            drawCharacter(g, centerX + 50, figureY, 7, 2, 0, true);
                            drawCharacter(g, centerX, figureY, 6, 0, 0, true);
                            drawCharacter(g, centerX - 50, figureY, 4, 1, 0, true);
                        }
                        if (menuChoice == 6 || menuChoice == 7) {
                            drawTextBlock(g, textX - 73, textY, 2);
                            textY += helpLineCount * lineHeight;
                            showFooter = false;
                        }
                        if (menuChoice == 9) {
                            drawTextBlock(g, textX - 69, logoHeight + 2, 2);
                            textY += lineHeight * 4;
                            showFooter = false;
                        }
                        if (menuChoice == 8) {
                            drawTextBlock(g, textX - 69, logoHeight + 2, 2);
                            textY += lineHeight * 4;
                            showFooter = false;
                        } else if (menuChoice == 2) {
                            textY += lineHeight * 2;
                            showFooter = false;
                        }
                        for (int item = 0; item < labelCount; item++) {
                            if (item == menuSelected) {
                                int arrowSize = imageWidth(57);
                                int arrowY = textY + (lineHeight - arrowSize) / 2;
                                int labelWidth = stringWidth(menuLabels[item], 2);
                                int arrowX = textX - labelWidth / 2 - arrowSize - arrowSize / 2;
                                g.setClip(arrowX, arrowY, arrowSize, arrowSize);
                                int frame;
                                int frameOffset;
                                if ((frame = 2 + frameTick2 / 3 % 5) < 5) {
                                    frameOffset = frame * arrowSize;
                                } else {
                                    frameOffset = (10 - frame - 1) * arrowSize;
                                }
                                drawSprite(g, (int) "".charAt(2), arrowX, arrowY - frameOffset, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                int rightArrowX = arrowX + (labelWidth + arrowSize * 2);
                                g.setClip(rightArrowX, arrowY, arrowSize, arrowSize);
                                drawSprite(g, (int) "".charAt(2), rightArrowX, arrowY - frameOffset, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            drawSubstring(g, menuLabels[item], 0, menuLabels[item].length(), textX, textY, 2, 2);
                            textY += lineHeight;
                        }
                        if (showFooter) {
                            if (menuChoice != 1 && menuChoice != 4) {
                                drawTextBlock(g, centerX - (menuTextWidth >> 1), 195, 2);
                            } else {
                                drawTextBlock(g, centerX - (menuTextWidth >> 1), 180, 2);
                            }
                        }
                    }
                } else if (gameState == 5) {
                    Graphics g = screenGraphics;
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawTextBlock(g, 2, centerY, 2);
                } else if (gameState != 9 && gameState != 13) {
                    Graphics g = screenGraphics;
                    if (gameState == 4) {
                        // item gallery
                        int item = keyMap[menuIndex];
                        int spreadX = imageWidth(37) / 2;
                        int spreadY = imageHeight(37) / 4;
                        drawMenuBackground(g);
                        if (unlocked[item]) {
                            drawPreview(g, item, centerX, 85);
                            for (int s = 0; s < 16; s += 4) {
                                if (sparkles[s + 2] < 0) {
                                    sparkles[s + 2] = 10 * (nextRandom(2) + 1);
                                    sparkles[s] = nextRandom(spreadX) - (spreadX >> 1);
                                    sparkles[s + 1] = nextRandom(spreadY);
                                    sparkles[s + 3] = 0;
                                } else {
                                    sparkles[s + 3] = sparkles[s + 2] / 3;
                                    drawMarker(g, centerX + sparkles[s], 40 + sparkles[s + 1], sparkles[s + 3]);
                                    sparkles[s + 2]--;
                                }
                            }
                        } else {
                            drawSprite(g, 110, centerX, 40, 17);
                        }
                        drawFrame(g, 1, 9);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        int arrowY = 40 + imageHeight(110) / 2 - imageHeight(158) / 2;
                        if (rightPressed) {
                            drawSprite(g, 159, centerX + screenWidth / 4, arrowY, 20);
                        } else {
                            drawSprite(g, 82, centerX + screenWidth / 4, arrowY, 20);
                        }
                        if (leftPressed) {
                            drawSprite(g, 158, centerX - screenWidth / 4, arrowY, 24);
                        } else {
                            drawSprite(g, 81, centerX - screenWidth / 4, arrowY, 24);
                        }
                        drawSprite(g, 152, 0, 0, 20);
                        drawSprite(g, 153, screenWidth, 0, 24);
                        int textY = screenHeight / 16;
                        drawGlyph(g, "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".charAt(item), centerX, textY, 2, 2);
                        textY += 115;
                        drawTextBlock(g, centerX - (titleWidth >> 1), textY, 2);
                        int solved = GameState.solvedCount();
                        int solvedLabelWidth = stringWidth(strings[100], 3);
                        int solvedDigitsWidth;
                        if (solved > 9) {
                            solvedDigitsWidth = charWidth((char) (48 + solved / 10), 3) + charWidth((char) (48 + solved % 10), 3);
                        } else {
                            solvedDigitsWidth = charWidth((char) (solved + 48), 3);
                        }
                        int solvedLabelX;
                        int solvedNumberX = (solvedLabelX = centerX - (solvedLabelWidth + solvedDigitsWidth >> 1))
                                + solvedLabelWidth + charWidth(' ', 3);
                        int solvedY = textY + screenHeight / 5;
                        drawStringByIndex(g, 100, solvedLabelX, solvedY, 3, 1);
                        drawNumber(g, solved, solvedNumberX, solvedY, 3);
                        int remaining = "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length() - solved;
                        int remainingLabelWidth = stringWidth(strings[101], 3);
                        int remainingDigitsWidth;
                        if (remaining > 9) {
                            remainingDigitsWidth = charWidth((char) (48 + remaining / 10), 3)
                                    + charWidth((char) (48 + remaining % 10), 3);
                        } else {
                            remainingDigitsWidth = charWidth((char) (48 + remaining), 3);
                        }
                        int remainingLabelX;
                        int remainingNumberX = (remainingLabelX = centerX - (remainingLabelWidth + remainingDigitsWidth >> 1))
                                + remainingLabelWidth + charWidth(' ', 3);
                        int remainingY = solvedY + fontHeight(3);
                        drawStringByIndex(g, 101, remainingLabelX, remainingY, 3, 1);
                        drawNumber(g, remaining, remainingNumberX, remainingY, 3);
                    } else if (gameState == 3) {
                        // cursor and move direction arrows
                        if (GameState.mode != 12 && GameState.mode != 11) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (GameState.mode != 3 && GameState.mode != 10) {
                                boolean locked = checkBit(cellBit(cursorColumn, cursorRow), lockedLayer, bitboards);
                                int size = locked ? imageWidth(104) << 1 : imageWidth(136);
                                int half = size >> 1;
                                int cursorOffsetX = locked ? selectedCell % 6 * 36 + 36 : cursorColumn * 36 + 18;
                                int cursorOffsetY = locked ? selectedCell / 6 * 36 + 36 : cursorRow * 36 + 18;
                                int targetOffsetX = locked ? targetColumn * 36 + 36 : targetColumn * 36 + 18;
                                int targetOffsetY = locked ? targetRow * 36 + 36 : targetRow * 36 + 18;
                                int cursorX = originX + cursorOffsetX;
                                int cursorY = originY + cursorOffsetY;
                                int targetX = originX + targetOffsetX;
                                int targetY = originY + targetOffsetY;
                                if (locked) {
                                    drawSprite(g, 104, cursorX, cursorY, 40);
                                    drawSprite(g, 105, cursorX, cursorY, 36);
                                    drawSprite(g, 103, cursorX, cursorY, 24);
                                    drawSprite(g, 106, cursorX, cursorY, 20);
                                } else {
                                    drawSprite(g, 136, cursorX, cursorY, 3);
                                }
                                if (cursorRow <= targetRow && cursorRow >= targetRow) {
                                    if (cursorColumn < targetColumn || cursorColumn > targetColumn) {
                                        drawSprite(g, 101, cursorX + half, targetY, 6);
                                        drawSprite(g, 100, cursorX - half, targetY, 10);
                                    }
                                } else {
                                    drawSprite(g, 137, targetX, cursorY - half, 33);
                                    drawSprite(g, 138, targetX, cursorY + half, 17);
                                }
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                        }
                    } else if (gameState == 8) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        drawStringByIndex(g, 97, centerX, 2, 2, 2);
                        drawTextBlock(g, 2, 4 + fontHeight(2), 1);
                    } else if (gameState == 10) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        int offsetX = (screenWidth - 240) / 2;
                        drawStar(g, offsetX, 45, 3);
                        drawStar(g, offsetX + 159, 19, 9);
                        drawStar(g, offsetX + 25, 24, 2);
                        drawStar(g, offsetX + 184, 44, 7);
                        drawStar(g, offsetX + 86, 2, 8);
                        drawStar(g, offsetX + 140, 47, 6);
                        drawStar(g, offsetX + 60, 56, 1);
                        drawStar(g, offsetX + 93, 54, 0);
                        int lineHeight = fontHeight(2);
                        int headingY = 153 - lineHeight * 2;
                        int glyphWidth = charWidth('v', 4);
                        int headingWidth = stringWidth(strings[98], 2);
                        drawStringByIndex(g, 98, (screenWidth - headingWidth) / 2, headingY, 2, 1);
                        g.setColor(16776960);
                        drawSubstring(g, "", 0, 1, 1, 0, 4, 1);
                        drawSubstring(g, GameState.versionText, 0, GameState.versionText.length(), 1 + (glyphWidth + 1), 0,
                                4, 1);
                        drawTextBlock(g, 2, lineHeight + 6 + 123 - lineHeight * 2 + 30, 2);
                    } else if (gameState == 11) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        int offsetX = (screenWidth - 240) / 2;
                        g.setClip(0, 65, screenWidth, screenHeight - 65 - softkeyHeight());
                        drawTextBlock(g, 2, 65 - scrollOffset, 2);
                        drawStar(g, offsetX, 45, 3);
                        drawStar(g, offsetX + 159, 19, 9);
                        drawStar(g, offsetX + 25, 24, 2);
                        drawStar(g, offsetX + 184, 44, 7);
                        drawStar(g, offsetX + 86, 2, 8);
                        drawStar(g, offsetX + 140, 47, 6);
                        drawStar(g, offsetX + 60, 56, 1);
                        drawStar(g, offsetX + 93, 54, 0);
                    }
                } else {
                    // high score table and name entry
                    Graphics g = screenGraphics;
                    int lineHeight = fontHeight(3);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int spaceWidth = charWidth(' ', 3);
                    drawMenuBackground(g);
                    drawFrame(g, 1, 9);
                    drawSprite(g, 152, 0, 0, 20);
                    drawSprite(g, 153, screenWidth, 0, 24);
                    drawStringByIndex(g, 94, centerX, 16, 3, 2);
                    int rowY = 34;
                    if (gameState == 9) {
                        int slideDistance = canvasWidth / 2;
                        int delay = 0;
                        int nameWidth = substringWidth(GameState.scoreNames, 0, 3, 3) + spaceWidth;
                        for (int rank = GameState.scores.length - 1; rank >= 0; rank--) {
                            int slide = 0;
                            int elapsed;
                            if ((elapsed = frameTick2 - delay) > 0) {
                                if (elapsed < slideFrames) {
                                    slide = slideDistance - slideDistance / slideFrames * elapsed;
                                }
                                rowY += lineHeight;
                                drawNumber(g, GameState.scores[rank], centerX + 30 + slide, rowY, 3);
                                drawChars(g, GameState.scoreNames, rank * 3, 3, centerX - 30 - nameWidth - slide, rowY, 3);
                                delay += 5;
                            }
                        }
                    } else if (gameState == 13) {
                        int headingY = lineHeight + 34;
                        drawStringByIndex(g, 96, centerX, headingY, 3, 2);
                        int entryY = headingY + (lineHeight + lineHeight);
                        int nameWidth = substringWidth(GameState.scoreNames, 0, 3, 3) + spaceWidth;
                        int cursorX = centerX - nameWidth + substringWidth(GameState.scoreNames, 0, nameCursor, 3);
                        drawNumber(g, GameState.scores[0], centerX, entryY, 3);
                        drawChars(g, GameState.scoreNames, 0, 3, centerX - nameWidth, entryY, 3);
                        int arrowWidth = imageWidth(22) >> 1;
                        g.setClip(cursorX, entryY - imageHeight(22), arrowWidth, imageHeight(22));
                        drawSprite(g, 22, cursorX - arrowWidth, entryY - imageHeight(22), 20);
                        g.setClip(cursorX, entryY + lineHeight, arrowWidth, imageHeight(22));
                        drawSprite(g, 22, cursorX, entryY + lineHeight, 20);
                    }
                }
                if (GameState.messageVisible) {
                    elapsedTime = 0;
                    Graphics g = screenGraphics;
                    if (GameState.messageFirst >= 0) {
                        int lineHeight = fontHeight(3);
                        int boxHeight;
                        if (GameState.messageThird < 0) {
                            boxHeight = lineHeight * 2 + 4 * imageHeight(132) + imageHeight(46);
                        } else {
                            boxHeight = lineHeight * 3 + 4;
                            if (GameState.messageFourth >= 0) {
                                boxHeight += lineHeight;
                            }
                        }
                        boxHeight += 8;
                        int boxY = originY + boardSize / 2 - boxHeight / 2;
                        int boxX = originX;
                        int boxWidth = boardSize;
                        int clipX = g.getClipX();
                        int clipY = g.getClipY();
                        int clipWidth = g.getClipWidth();
                        int clipHeight = g.getClipHeight();
                        g.setClip(boxX, boxY, boxWidth, boxHeight);
                        g.setColor(0);
                        g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 18, 18);
                        g.setColor(16777215);
                        g.drawRoundRect(boxX + 2, boxY + 2, boxWidth - 4 - 1, boxHeight - 4 - 1, 18, 18);
                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                        if (GameState.messageThird < 0 && GameState.mode == 4) {
                            // direction keys, each drawn pressed while its key is held
                            int leftWidth = imageWidth(112) >> 1;
                            int leftFrame;
                            if ((GameState.keyState & 0x1000) != 0) {
                                leftFrame = leftWidth + 1;
                            } else {
                                leftFrame = 0;
                            }
                            int leftX = centerX - leftWidth * 2;
                            int leftY = centerY - leftWidth / 2;
                            g.setClip(leftX, leftY, leftWidth, imageHeight(112));
                            drawSprite(g, 112, leftX - leftFrame, leftY, 20);
                            int rightWidth = imageWidth(111) >> 1;
                            int rightFrame;
                            if ((GameState.keyState & 0x2000) != 0) {
                                rightFrame = 0;
                            } else {
                                rightFrame = rightWidth;
                            }
                            int rightX = centerX + rightWidth;
                            int rightY = centerY - rightWidth / 2;
                            g.setClip(rightX, rightY, rightWidth, imageHeight(111));
                            drawSprite(g, 111, rightX - rightFrame, rightY, 20);
                            int downWidth = imageWidth(132) >> 1;
                            int downX = centerX - downWidth / 2;
                            int downY = centerY + downWidth;
                            int downFrame;
                            if ((GameState.keyState & 0x8000) != 0) {
                                downFrame = downWidth;
                            } else {
                                downFrame = 0;
                            }
                            g.setClip(downX, downY, downWidth, imageHeight(132));
                            drawSprite(g, 132, downX - downFrame, downY, 20);
                            int upWidth = imageWidth(131) >> 1;
                            int upX = centerX - upWidth / 2;
                            int upY = centerY - (upWidth << 1);
                            int upFrame;
                            if ((GameState.keyState & 0x4000) != 0) {
                                upFrame = upWidth;
                            } else {
                                upFrame = 0;
                            }
                            g.setClip(upX, upY, upWidth, imageHeight(131));
                            drawSprite(g, 131, upX - upFrame, upY, 20);
                            int fireWidth = imageWidth(46) >> 1;
                            int fireX = centerX - fireWidth / 2;
                            int fireY = centerY - fireWidth / 2;
                            int fireFrame;
                            if ((GameState.keyState & 0x10000) != 0) {
                                fireFrame = fireWidth;
                            } else {
                                fireFrame = 0;
                            }
                            g.setClip(fireX, fireY, fireWidth, imageHeight(46));
                            drawSprite(g, 46, fireX - fireFrame, fireY, 20);
                            boxY += 4;
                        } else {
                            boxY = originY + boardSize / 2 - lineHeight * 3 / 2;
                            if (GameState.messageFourth >= 0) {
                                boxY -= lineHeight / 2;
                            }
                        }
                        int textX = centerX;
                        g.setClip(0, 0, screenWidth, screenHeight);
                        drawStringByIndex(g, GameState.messageFirst, textX, boxY, 3, 2);
                        drawStringByIndex(g, GameState.messageSecond, textX, boxY + lineHeight, 3, 2);
                        if (GameState.messageThird >= 0) {
                            drawStringByIndex(g, GameState.messageThird, textX, boxY + lineHeight * 2, 3, 2);
                        }
                        if (GameState.messageFourth >= 0) {
                            drawStringByIndex(g, GameState.messageFourth, textX, boxY + lineHeight * 3, 3, 2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // a failed frame is skipped
        }
    }
}
