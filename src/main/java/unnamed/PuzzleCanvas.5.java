package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class PuzzleCanvas extends GameCanvas {
    static Graphics graphics;
    static PuzzleCanvas instance;
    static int screenWidth;
    static boolean initialized = false;
    static String[] strings = new String[179];
    static final char lastChar = (char) (PuzzleCanvas.maxCharCode - 1);
    static final int layoutLeft;
    static final int layoutTop;
    static final int layoutWidth;
    static final int layoutHeight;
    static final int gridLeft;
    static final int gridTop;
    static final int gridWidth;
    static final int gridHeight;
    static final int cellSize;
    static final short[] cells = new short[400];
    static final int[] tileTable = new int[36];
    static final int[] cornerTable = new int[4];
    static final long[] bitBoard = new long[13];
    private static int[] slotKeys = new int[30];
    private static int[] slotValues = new int[30];
    static boolean paused = false;
    static boolean inputLocked = false;
    static long lastTick = 0L;
    static int phase = 2;
    static int selection;
    static int frameCount = 0;
    static int tickCount;
    static int markWord0 = 0;
    static int markWord1 = 0;
    static int markWord2 = 0;
    static int markWord3 = 0;
    private static int animFrame;
    static boolean soundPending = false;
    private static int animState;
    static final boolean[] flags = new boolean["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static boolean overlayShown = false;
    private static int variantCount = 3;
    private static short[] chainVariant = new short[20];
    private static short[] chainDrop = new short[20];
    private static int highlightedLink = -1;
    private static int dropThreshold = 0;
    private static int offsetX = 0;
    private static int offsetY = 0;
    static int panelX = 0;
    static int panelY = 0;
    private static int speed = 0;
    static final int[] itemSlots = new int[40];
    static final int[] itemLinks = new int[40];
    static final String[] tips = {""};
    static int tipIndex = 0;
    private static int[] pathX = new int[32];
    private static int[] pathY = new int[32];
    private static int[] pathDx = new int[32];
    private static int[] pathDy = new int[32];
    static boolean needsRepaint;
    static int streak = 0;
    private static int[] rotationTable = new int[32];
    private static int[] pendingEvents = new int[16];
    static boolean firstFrame = true;

    static void startGame(int mode) {
        firstFrame = true;
        GameState.finished = false;
        GameState.failed = false;
        paused = false;
        GameState.mode = mode;
        int current = mode;
        GameState.score = 0;
        tipIndex = nextRandom(tips.length);
        overlayShown = false;
        GameState.bonus = 0;
        frameCount = 0;
        tickCount = 0;
        GameState.chapter = 0;
        phase = 2;
        if (GameState.timedMode) {
            GameState.timeLeft = 0;
        }
        GameState.reset(4);
        if (current == 3) {
            GameState.chapter = 4;
        }
        startLevel(current);
        if (current == 3) {
            GameState.chapter = 5;
        } else if (current == 2) {
            // first level not yet marked in any of the four 25-level words
            int levelIndex = 0;
            int free0;
            if ((free0 = nextSetBit(~(long) markWord0, 0)) >= 0 && free0 < 25) {
                levelIndex = free0;
            } else {
                int free1;
                if ((free1 = nextSetBit(~(long) markWord1, 0)) >= 0 && free1 < 50) {
                    levelIndex = free1 + 25;
                } else {
                    int free2;
                    if ((free2 = nextSetBit(~(long) markWord2, 0)) >= 0 && free2 < 75) {
                        levelIndex = free2 + 50;
                    } else {
                        int free3;
                        if ((free3 = nextSetBit(~(long) markWord3, 0)) >= 0 && free3 < 100) {
                            levelIndex = free3 + 75;
                        }
                    }
                }
            }
            GameState.chapter = levelIndex / 5;
            GameState.stage = levelIndex % 5;
            if (isMarked(GameState.chapter, GameState.stage)) {
                drawText(174, 212, getFontHeight(3) << 1, 3, false);
            }
            cells[0] = -1;
            loadLevel(GameState.chapter, GameState.stage, false);
        }
        if (current == 4) {
            streak = 0;
        }
        selection = 0;
        resetPointers();
        bindPointer(0);
        if (mode == 2) {
            if (GameState.hintsEnabled) {
                GameState.showHint(6);
            }
            bindPointer(3);
        } else {
            bindPointer(2);
            if (soundPending) {
                int channel = 1;
                int stop = -1;
                controlSound(stop, channel, 0);
                soundPending = false;
                controlSound(1, 0, 1);
            }
        }
        GameState.busy = false;
        needsRepaint = true;
        setScreen(1);
    }

    static boolean claimFlag(int index) {
        if (!flags[index]) {
            GameState.unlockedMask |= 1 << index;
            for (int slot = 0; slot < slotKeys.length; slot++) {
                slotValues[slot] = -1;
            }
            flags[index] = true;
            return true;
        }
        return false;
    }

    private static void drawChain(Graphics graphics, int first, int last) {
        boolean blink = (animFrame & 1) != 0 && animState == 5;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int x0 = 0;
        int y0 = 0;
        int w0 = 0;
        int h0 = 0;
        int x1 = 0;
        int y1 = 0;
        int w1 = 0;
        int h1 = 0;
        int x2 = 0;
        int y2 = 0;
        // occasionally pick one link to draw with the plain sprite
        if (nextRandom(20) == 0) {
            highlightedLink = first + nextRandom(first - last) - 1;
            chainVariant[highlightedLink] = (short) nextRandom(5);
        } else {
            highlightedLink = -1;
        }
        for (int link = last - 1; link >= first - 1; link--) {
            short baseX = (short) ""
                    .charAt(link << 1);
            int baseY = Math.min((short) ""
                    .charAt((link << 1) + 1),
                    (short) ""
                    .charAt((link << 1) + 1) + chainDrop[link]);
            if ((short) ""
                    .charAt(link << 1) < dropThreshold && baseY
                    < (short) ""
                    .charAt((link << 1) + 1)) {
                chainDrop[link] += (short) Math.min(chainDrop[link] + 1, 20);
            }
            graphics.setClip(baseX, baseY,
                    cellWidth(""
                    .charAt(link)),
                    cellHeight(""
                    .charAt(link)));
            drawCellSprite(graphics,
                    (int) ""
                    .charAt(link), (int) baseX, baseY, 20);
            if (link != highlightedLink) {
                short frame = (short) ""
                        .charAt(link << 1);
                short frameOffsetY = (short) "".charAt((frame << 1) + 1);
                short frameWidth = (short) "".charAt(frame << 1);
                short frameHeight = (short) "".charAt((frame << 1) + 1);
                int innerX = baseX
                        + (short) ""
                        .charAt(link << 1);
                int innerY = baseY
                        + (short) ""
                        .charAt((link << 1) + 1);
                graphics.setClip(innerX, innerY, frameWidth, frameHeight);
                drawCellSprite(graphics, blink ? 7 : 133, innerX, innerY - frameOffsetY, 20);
                short detailFrame = (short) ""
                        .charAt((link << 1) + 1);
                short detailOffsetY = (short) "".charAt((detailFrame << 1) + 1);
                short detailWidth = (short) "".charAt(detailFrame << 1);
                short detailHeight = (short) "".charAt((detailFrame << 1) + 1);
                int variant = frame
                        * (""
                        .length() / variantCount) + (chainVariant[link] << 1);
                int detailX = innerX
                        + (short) ""
                        .charAt(variant);
                int detailY = innerY
                        + (short) ""
                        .charAt(variant + 1);
                graphics.setClip(detailX, detailY, detailWidth, detailHeight);
                drawCellSprite(graphics, 17, detailX, detailY - detailOffsetY, 20);
                int secondX = innerX
                        + (short) ""
                        .charAt(variant);
                int secondY = innerY
                        + (short) ""
                        .charAt(variant + 1);
                graphics.setClip(secondX, secondY, detailWidth, detailHeight);
                drawCellSprite(graphics, 17, secondX, secondY - detailOffsetY, 20);
            } else {
                ""
                        .charAt(((short) ""
                        .charAt(link << 1) << 1) + 1);
                int innerX = baseX
                        + (short) ""
                        .charAt(link << 1);
                int innerY = baseY
                        + (short) ""
                        .charAt((link << 1) + 1);
                graphics.setClip(innerX, innerY, cellWidth(77), cellHeight(77));
                drawCellSprite(graphics, 77, innerX, innerY, 20);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawBlock(Graphics graphics, int x, int y, int index) {
        boolean blink = (animFrame & 1) != 0 && animState == 5;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int x0 = 0;
        int y0 = 0;
        int w0 = 0;
        int h0 = 0;
        int x1 = 0;
        int y1 = 0;
        int w1 = 0;
        int h1 = 0;
        graphics.setClip(x, y,
                cellWidth(""
                .charAt(index)),
                cellHeight(""
                .charAt(index)));
        drawCellSprite(graphics,
                (int) ""
                .charAt(index), x, y, 20);
        short frame = (short) ""
                .charAt(index << 1);
        short frameOffsetY = (short) "".charAt((frame << 1) + 1);
        short frameWidth = (short) "".charAt(frame << 1);
        short frameHeight = (short) "".charAt((frame << 1) + 1);
        int innerX = x
                + (short) ""
                .charAt(index << 1);
        int innerY = y
                + (short) ""
                .charAt((index << 1) + 1);
        graphics.setClip(innerX, innerY, frameWidth, frameHeight);
        drawCellSprite(graphics, blink ? 7 : 133, innerX, innerY - frameOffsetY, 20);
        short detailFrame = (short) ""
                .charAt((index << 1) + 1);
        short detailOffsetY = (short) "".charAt((detailFrame << 1) + 1);
        short detailWidth = (short) "".charAt(detailFrame << 1);
        short detailHeight = (short) "".charAt((detailFrame << 1) + 1);
        int variant = frame
                * (""
                .length() / variantCount) + (chainVariant[index] << 1);
        int detailX = innerX
                + (short) ""
                .charAt(variant);
        int detailY = innerY
                + (short) ""
                .charAt(variant + 1);
        graphics.setClip(detailX, detailY, detailWidth, detailHeight);
        drawCellSprite(graphics, 17, detailX, detailY - detailOffsetY, 20);
        int secondX = innerX
                + (short) ""
                .charAt(variant);
        int secondY = innerY
                + (short) ""
                .charAt(variant + 1);
        graphics.setClip(secondX, secondY, detailWidth, detailHeight);
        drawCellSprite(graphics, 17, secondX, secondY - detailOffsetY, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    static void initTables2() {
        offsetX = 0;
        offsetY = 0;
        speed = 7;
        panelX = 12;
        panelY = 27;
        for (int i = 0; i < 30; i++) {
            pathX[i] = -1;
            pathY[i] = -1;
            pathDx[i] = -1;
            pathDy[i] = -1;
        }
        for (int i = 0; i < 40; i++) {
            itemSlots[i] = -1;
        }
        for (int i = 0; i < 32; i++) {
            itemLinks[i] = -1;
        }
        for (int i = 0; i < 16; i++) {
            pendingEvents[i] = -1;
        }
        int one = 16384;
        int fullTurn = 6432;
        int step = 402;
        int angle = 0;
        // cosine/sine pairs in fixed point, 1608 being a quarter turn
        for (int i = 0; i < rotationTable.length; i += 2) {
            rotationTable[i] = sin(1608 - angle);
            rotationTable[i + 1] = sin(angle);
            angle += step;
        }
    }
}
