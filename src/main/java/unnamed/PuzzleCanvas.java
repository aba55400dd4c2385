package unnamed;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that draws the puzzle board, its effects, the menus and the message overlays.
 * A canvas holding static helpers for wrapped bitmap-font text, 10-bit fixed-point math and the
 * 6x6 board bit layers. All state is static and shared.
 */
public final class PuzzleCanvas extends GameCanvas
{
    static Graphics g;
    static PuzzleCanvas instance;
    static int screenWidth;
    static int screenHeight;
    private static int centerX;
    private static int centerY;
    private static int screenW;
    private static int screenH;
    private static boolean softKeyBarShown = false;
    private static int softKeyBarStyle = 1;
    private static int softKeyBarColor = 0x000000;
    static boolean hidden = false;
    private static boolean needsClear = false;
    private static String resourceBase = "/i";
    static Image[] cacheImgs = new Image[161];
    static String[] strings = new String[179];
    private static int scrollbarColor = 16777215;
    private static String wrappedText;
    private static int wrapLines;
    private static int wrapScroll;
    private static int wrapVisibleLines;
    private static int wrapWidth;
    private static int wrapHeight;
    private static int wrapFont;
    private static int wrapLineHeight;
    // each entry: line start << 16 | line length
    private static int[] wrapRanges = new int[128];
    private static boolean wrapShowScrollbar;
    private static int wrapTextWidth;
    private static int[] fontSizes = {8, 0, 16};
    private static int[] fontStyles = {0, 1, 2, 4};
    private static int[] fontFaces = {0, 32, 64};
    private static Font defaultFont = Font.getDefaultFont();
    private static Font[] systemFonts;
    private static String[] glyphMetrics;
    private static String[] glyphRanges;
    private static int[] fontImageRefs;
    private static int[] fontHeights;
    private static int[] fontColors;
    private static boolean[] fontUpperCase;
    private static int bitmapFontCount;
    private static int lineIndex;
    private static int colorCount = 9;
    private static int commonColors = colorCount - 1;
    static final char rareColor = (char)(colorCount - 1);
    // Layer indices into the bitboard arrays
    static final int bombLayer;
    static final int lockLayer;
    // layer collecting the cells of all matched groups
    static final int clearLayer;
    private static int index3;
    private static int index4;
    private static int index5;
    private static int pieceStart;
    private static int index7;
    private static int index8;
    private static int index9;
    private static int pieceEnd;
    static final int layerLimit;
    private static int index12;
    static final int slotFirst;
    static final int slotSecond;
    static final int slotThird;
    static final int slotFourth;
    static final int boardLeft;
    // layer holding the 2x2 block
    static final int blockLayer;
    static final int frameHeight;
    static final int INDEX_20;
    static final int INDEX_21;
    private static int index22;
    private static int index23;
    private static int index24;
    private static int index25;
    private static int index26;
    // Consecutive indices starting at colorCount; the total count ends up here
    private static int indexCount = (index26 = (index25 = (index24 = (index23 = (index22 = (INDEX_21 = (INDEX_20 = (frameHeight = (blockLayer = (boardLeft = (slotFourth = (slotThird = (slotSecond = (slotFirst = (index12 = (layerLimit = (pieceEnd = (index9 = (index8 = (index7 = (pieceStart = (index5 = (index4 = (index3 = (clearLayer = (lockLayer = (bombLayer = colorCount)
            + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1)
            + 1) + 1) + 1) + 1) + 1 - colorCount;
    static final int layerCount = colorCount + PuzzleCanvas.indexCount;
    // offset of the block positions inside a level record
    private static int blockOffset = commonColors * 3 << 1;
    private static int[] smallBuffer = new int[5];
    static final short[] effectChain = new short[400];
    static final int[] effectCells = new int[36];
    static final int[] cellY = new int[36];
    static final int[] extraColors = new int[4];
    private static int allColors = (1 << colorCount) - 1;
    // bitboard representation of the 6x6 board (mutable)
    static final long[] bitboards = new long[layerCount];
    static final long[] scratchMasks = new long[layerCount];
    private static long[] targetLayers = new long[layerCount];
    static final long[] nextBoard = new long[PuzzleCanvas.layerCount];
    static final int[] gemFrames = new int[36];
    // additional masks
    static final long[] groupMasks = new long[13];
    static final int[] entryValues = new int[13];
    static final int[] moveScores = new int[13];
    static final boolean[] entryValid = new boolean[13];
    private static int[] digitBuffer = new int[10];
    private static int[] particleX = new int[30];
    private static int[] particleY = new int[30];
    private static int[] particleDx = new int[30];
    private static int[] particleDy = new int[30];
    private static int[] particleTimer = new int[30];
    private static boolean[] particleActive = new boolean[30];
    private static int[] particleType = new int[30];
    static final int[] slotValues = new int[12];
    static final int[] slotDefaults = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] cellState = new int[36];
    private static int[] cellTarget = new int[36];
    private static int[] cellOwner = new int[36];
    private static int[] cellAnim = new int[36];
    private static int[] cellTimer = new int[36];
    private static int[] cellOffsetX = new int[36];
    /**
     * After computeFalls, a value of 0 or more is a free cell's count, and a negative value is an
     * occupied cell's packed count.
     */
    static final int[] fallTable = new int[36];
    private static int[] cellOffsetY = new int[36];
    private static int[] cellScale = new int[36];
    static int maxLockChance = 0;
    static int subState = 0;
    static boolean firstFrame = true;
    static int selectedIndex = -1;
    static int chainLength = 0;
    static boolean menuOpen = false;
    static int hoverIndex = -1;
    static boolean dragging = false;
    static int pressedX = -1;
    static int pressedY = -1;
    private static int pressedKey = -1;
    static boolean keyUp = false;
    static boolean solvedOnce = false;
    static boolean keyLeft = false;
    static boolean keyRight = false;
    static boolean keyFire = false;
    static long lastKeyTime = 0L;
    static boolean repaintRequested = false;
    static boolean loading = false;
    static int animSpeed = 2;
    static boolean gameOver = false;
    static long columnMask = 0x041041041L;
    private static long pauseTime = 0L;
    static int elapsed;
    private static int frameCount;
    static int cursorX;
    static int cursorY;
    static int targetX = -1;
    static int targetY = -1;
    static int moveFromX;
    static int moveFromY;
    static int moveToX;
    static int moveToY;
    private static int moveStep;
    static int moveProgress;
    static int lastFrom = -1;
    static int lastTo = -1;
    static int lastPiece = -1;
    static int turn = 1;
    static int hintFrom = -1;
    static int hintTo = -1;
    static long hintTime = 0L;
    static int viewX;
    static int viewY;
    static int viewWidth;
    static int viewHeight;
    static boolean viewFlipped;
    static boolean viewLocked;
    static int popupState = 0;
    static int popupTimer;
    static int popupIndex = 0;
    static int popupValue;
    static int popupCount = 0;
    static int popupX;
    static int popupY;
    static int popupWidth;
    static int popupHeight;
    static boolean showHints = true;
    private static int hintCount;
    static int resultCode = -1;
    static int difficulty = 3;
    static int pendingFrom = -1;
    static int pendingTo = -1;
    static int playerScore = 0;
    static int opponentScore = 0;
    static long thinkStart;
    private static boolean thinking = false;
    static boolean aiMoving = false;
    private static int searchDepth = 0;
    private static long nodeCount = 0L;
    private static String[] menuItems;
    static int menuX;
    static int menuY;
    static int menuScroll = 0;
    static int menuTop = 0;
    static int menuWidth = 0;
    static int menuHeight = 0;
    private static int dialogType = -1;
    private static int dialogResult;
    static boolean dialogVisible = false;
    private static int dialogX;
    private static int dialogY;
    private static boolean confirmPending = false;
    private static boolean exitPending = false;
    static final boolean[] itemUnlocked = new boolean["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static int[] optionValues = new int["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static int optionIndex = 0;
    private static String[] messageLines = new String[32];
    private static int messageCount;
    private static int messageTop;
    private static int messageScroll;
    private static boolean messageVisible = false;
    static int currentPage = 1;
    static int savedScreen = -1;
    static final int[] pageOffsets = {};
    static final int[] pageLengths = {};
    static int scrollX = 0;
    static int scrollY = 0;
    private static int focusIndex = -1;
    private static int nameCursor = 0;
    private static int focusY = 0;
    private static int focusWidth;
    private static int blinkRate = 3;
    private static short[] historyFrom = new short[20];
    private static short[] historyTo = new short[20];
    private static int historyIndex = -1;
    private static int historyCount = 0;
    private static String statusText = null;
    private static int[] statusColors = new int[16];
    private static int statusTimer = 0;
    private static int statusX;
    private static int statusY;
    private static int lineSpacing = 10;
    private static int tickerOffset = 0;
    private static int tickerWidth = 0;
    private static int charSetLength = "0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[".length();
    private static boolean useBitmapFont = true;
    static int scale;
    private static int glyphSpacing = 0;
    static int originX = 0;
    static int originY = 0;
    private static int boardOffset = 0;
    private static int halfBoardSize = 108;
    static int boardSize = 216;
    // colour of each gem kind in the targets of the puzzles, as its image in the pack
    private static int[] innerColors = {0xe02020, 0x20c020, 0x3050ff, 0xf0e020, 0xe040e0, 0x20e0e0, 0xff8000, 0xf0f0f0};
    private static int[] animDelays = {};
    private static int[] animLengths = {};
    private static int[][] pieceSquareTable = new int[12][64];
    static final int[] effects = new int[40];
    static final int[] effectOffsets = new int[40];
    static final String[] panelLayouts = {""};
    private static String[] puzzleLayouts = {""};
    static int layoutIndex = 0;
    private static int[] starX = new int[32];
    private static int[] starY = new int[32];
    private static int[] starSpeed = new int[32];
    private static int[] starColor = new int[32];
    static boolean starsEnabled;
    static int effectX = 0;
    static int effectY = 0;
    static int effectType;
    static int effectTimer = 0;
    private static int shakeAmount = 0;
    private static int fadeSteps = 7;
    private static int baseColor = 24576;
    private static boolean fading = false;
    static int fadeLevel = 0;
    static int fadeTarget = 0;
    private static int tweenFrom = 0;
    private static int tweenTo = 0;
    private static int tweenStep = 0;
    private static int tweenLength = 11;
    private static int[] edgeStarts = new int[128];
    private static int[] edgeEnds = new int[128];
    private static int[] pathLengths = new int[32];
    private static int pathCount = 0;
    private static int[] keyBuffer = new int[16];
    static int lastKey = -1;
    private static Image backBuffer = null;
    private static Image boardImage = null;
    private static Image overlayImage = null;
    private static Image iconImage = null;
    static boolean boardDirty = false;
    static boolean overlayDirty = false;
    private static int stripY = originY + boardSize + 35;
    private static int footerX;
    private static int footerHeight;
    static boolean fullRedraw = true;
    private static int footerScroll = 0;
    private static Graphics bufferGraphics;
    static boolean bufferReady;
    private static int soundIndex = -1;
    private static boolean soundEnabled = true;
    private static Player player = null;
    private static String[] soundNames = new String[2];
    private static Object[] soundData = new Object[2];
    private static String soundType = "";
    private static final String[] SOUND_TYPES = {"", "", "", "", ""};
    private static boolean vibrating;
    private static int vibrateStart = -1;
    private static int vibrateLength = -1;
    private static int pointerX = 0;
    private static int pointerY = 0;
    private static boolean pointerDown = false;
    private static int pointerDrag = 0;
    private static String[] loadedStrings;
    private static int[] stringOffsets;
    private static int[] shownSoftKeys = new int[2];
    private static int softKeyCount;
    static int loadProgress;
    private static long randomSeed;
    private static long lastTick;
    private static Random random;
    private static byte[] resourceData;
    private static short[] shortData;
    private static int[] intData;
    private static byte[] mapData;
    private static int textWidth;
    private static int fontHeight;
    private static final int WHITE_COLOR = 0xFFFFFF;
    static boolean menuMusicOn = false;
    private static Image logoImage = null;
    private static Image pupilImage = null;
    private static Image blinkImage = null;
    private static int pressing = 0;
    private static int pressed = 0;
    private static String[] softKeyTexts;
    private static int softKeyHeight;
    private static byte[] paletteData;
    private static short[] paletteOffsets;
    private static byte[] pngBuffer;
    static final int[] groupColors = new int[13];
    private static int[] blinkTimers = new int[36];
    private static int[] blinkStates = new int[36];
    private static int[] colHits = new int[36];
    private static int[] colMarks = new int[36];
    private static int[] undoStack = new int[36];
    static int blockCell = -1;
    static int pivotColumn = -1;
    static boolean newBlock = false;
    static int extraColumn = -1;
    static int extraCount = -1;
    static boolean boardDropping = false;
    static int groupCount;
    static int slideRow;
    static int slideColumn;
    static int pairRow = -1;
    static int pairColumn = -1;
    static int rowShift;
    static int columnShift;
    static int panelLag;
    static int gemsCollected = 0;
    static int gemGoal;
    static int cursorRow;
    static int cursorColumn;
    static int hintCol;
    static int hintRow;
    static boolean autoHint = true;
    private static int frameTick;
    static int pickedRow = -1;
    static int pickedColumn = 3;
    private static long dirtyBits = 0L;
    private static int[] unitCircle = new int[32];
    private static int gemFrameCycle;
    static boolean started = false;
    static final int[] effectSizes = new int[36];
    private static int pendingFlags;
    private static int activeFlags;
    private static int menuId;
    private static boolean nextPressed = false;
    private static boolean prevPressed = false;
    private static int[] galleryOrder = new int["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static int galleryIndex = 0;
    private static String[] menuLabels = new String[32];
    private static int labelCount;
    private static int menuSelected;
    private static int screenTicks;
    static int screenId = 1;
    static int dialogTicks = 0;
    static int savedDialogTicks = 0;
    private static int highlightIndex = -1;
    private static int nameChar = 0;
    private static int creditsScroll;
    private static short[] characterDrops = new short[20];
    private static int dropFront = 0;
    private static String menuHelpIds = null;
    private static int itemTextWidth = 0;
    private static int barOffset;
    private static int menuHelpWidth;
    private static int labelY = 108;
    static boolean needsRepaint;
    static boolean initialized = false;
    private static int[] tagX = new int[30];
    private static int[] tagTimers = new int[30];
    static boolean paused = false;
    static boolean inputLocked = false;
    static int spareBoards = 2;
    static int selection;
    static int tickCount;
    static int markWord0 = 0;
    static int markWord1 = 0;
    static int markWord2 = 0;
    static int markWord3 = 0;
    private static boolean flipped = false;
    private static int variantCount = 3;
    private static short[] eyeVariants = new short[20];
    private static int blinkingCharacter = -1;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static int scoreY = 0;
    private static int[] sparkleCells = new int[32];
    private static int[] sparkleX = new int[32];
    private static int[] sparkleY = new int[32];
    private static int[] sparkleFrames = new int[32];
    static int endlessGems = 0;
    private static int[] tears = new int[4 << 1 << 1];
    static final boolean[] animActive = new boolean[13];
    private static int[] tagY = new int[30];
    private static int[] tagWidth = new int[30];
    private static int[] tagHeight = new int[30];
    private static int[] tagValues = new int[30];
    private static boolean[] tagPlaced = new boolean[30];
    static final int[] polyCounts = new int[12];
    static final int[] outlineSteps = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int extraOffset = -1;
    static boolean gotEight = false;
    static long lastCell = 0L;
    static boolean comboFour = false;
    static int comboLevel = 1;
    static int firstRingSize = -1;
    static int secondRingSize = -1;
    static long newLocks = 0L;
    static int panelScore = 0;
    static int levelScore = 0;
    static int groupFlags = 0;
    static int pulseStep = 0;
    static int playerCount;
    private static boolean rightPressed = false;
    private static boolean leftPressed = false;
    private static int[] sparkles = new int[16];
    private static int slideFrames = 10;
    private static boolean allCellsDrawn = true;
    private static int[] barColors = {0xff0000, 0xff8000, 0xffff00, 0x80ff00, 0x00ff80, 0x00ffff, 0x0080ff, 0x8000ff};
    private static int[][] polygonPoints = new int[12][64];
    static int shownIcons = 0;
    private static int pulseFrame = 7;
    private static boolean iconAdded = false;
    private static int digitWidth = 0;
    private static int digitHeight = 0;
    private static int fallProgress = 0;
    static int spareLossFrame = -1;
    static boolean iconsChanged = false;
    static boolean allIcons = false;
    private static Graphics paintGraphics;
    static boolean fallDone;
    private static int lastScore = -1;
    static int animTickX;
    static int animTickY;
    static boolean noAnimation;
    private static String[] puzzleChapters;
    static int stageCount;
    static int chapterCount;
    private static int glyphCount = "0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[".length();
    private static int arrowPulse = 0;
    private static int[] outerColors = innerColors;
    static int scrollAdjust = 0;
    private static int gemFrameHalf;
    private static int arrowFrameCounter = 0;
    private static int[] fontSizeValues = {
            8, 0, 16
            };
    private static int[] fontStyleValues = {
            0, 1, 2, 4
            };
    private static int[] fontFaceValues = {
            0, 32, 64
            };
    private static int systemFontCount;
    private static int smallFontHeight = 0;
    private static int glyphColumns = 11;
    private static Player activePlayer = null;
    private static String[] musicUrl = new String[2];
    private static Object[] soundBuffers = new Object[2];
    private static String soundBase = "";
    private static final String[] musicMIMETypes = {
            "audio/midi", "", "", "audio/amr", "audio/wav"
            };
    private static boolean musicLoop;
    private static int playingSoundId = -1;
    private static int pausedSoundId = -1;
    private static int[] softKeySides;
    private static long lastRepaintTime;
    private static long startTime;
    private static int[] crc32Table;
    private static int[] pendingKeys = new int[5];
    // stack of cells still to visit while flooding a group
    private static int[] pendingCells = new int[36];
    private static int stackTop;
    private static int maxFall;
    static int stepCount;
    static long changedBits;
    private static int[] slotFlags = new int[10];
    static int maxLocks = 0;
    private static long targetBlock = 0L;
    static int hintTick = 0;
    static int keptRow = -1;
    static int keptColumn = -1;
    private static int savedCell = -1;
    private static int maxPoints = 0;
    private static int[] lineX = new int[36];
    private static int[] lineY = new int[36];
    static boolean autoMode = true;
    static boolean gotSeven = false;
    static boolean comboThree = false;
    static int homeValue;
    static int pendingSlot = -1;
    private static boolean skipNext = false;
    static boolean allRowsDropped = false;
    private static int rowsDropped = 0;
    static int markSize = 0;
    static int comboSize = 0;
    private static int wordTagHeight = 0;

    // transform and palette flags of each image: none
    private static final String imageFlags = new String(new char[161]);
    // positions, frames and sizes of the sprite chains and characters, and the sprites of the
    // bottom bar and of the stage choice: all zero
    private static final String drawTable = new String(new char[64]);
    // image of each gem colour 0..8
    private static final String gemImages = "\u0075\u0076\u0077\u0078\u0079\u007a\u007b\u007c\u007d";
    // arcade levels, three chars each: lock-chance cap (%), most locks, goal (gems to clear)
    private static final String levelTable = "\u0000\u0000\u001e\n\u0001\u0023\u000f\u0002\u0028\u0014\u0002\u002d"
            + "\u0019\u0003\u0032\u001e\u0003\u0037\u0023\u0004\u003c\u0028\u0005\u0041\u002d\u0006\u0046\u0032\u0008\u004b";
    // string index of each shipped language's name (one language: 60)
    private static final String languageNames = "<";
    // string index of each gallery item's description, by item
    private static final String itemTexts = "yz{|}~\u007f\u0080\u0081\u0082\u0083\u0084\u0085\u0086\u0087\u0088\u0089\u008a\u008b\u008c\u008d\u008e";

    static {
        loadProgress = -1;
        randomSeed = 0L;
        random = new Random();
    }

    private static void drawSprite(final Graphics graphics, final int imageIndex, final int x, final int y, final int anchor) {
        int flags = 0
                ^ imageFlags
                .charAt(imageIndex);
        // Flag bits of the image select the transform used when drawing it
        int transform = 0;
        if ((flags & 1) != 0) {
            transform = 2;
        }
        if ((flags & 2) != 0) {
            transform ^= 1;
        }
        if ((flags & 8) != 0) {
            transform ^= 5;
        }
        if (cacheImgs[imageIndex] != null) {
            int width = cacheImgs[imageIndex].getWidth();
            int height = cacheImgs[imageIndex].getHeight();
            graphics.drawRegion(cacheImgs[imageIndex], 0, 0, width, height, transform, x, y, anchor);
        }
    }

    private static void drawImage(final Graphics graphics, final Image image, final int x, final int y, final int anchor) {
        if (image != null) {
            graphics.drawImage(image, x, y, anchor);
        }
    }

    private static void loadImage(int imgIdx, byte[] data, int offset, int length) {
        char entry = imageFlags.charAt(imgIdx);
        int transformBits = entry & 0xb;
        int flags = entry & 0xffff ^ transformBits;
        // look for an already loaded image with the same base entry
        int i;
        for (i = imgIdx; imageFlags.charAt(i) != '\0'; i--) {
        }
        int sharedIndex;
        while (true) {
            if (cacheImgs[i] != null && ((flags ^ imageFlags.charAt(i)) & ~0xb) == 0) {
                sharedIndex = i;
                break;
            }
            i++;
            if (i >= imageFlags.length() || imageFlags.charAt(i) == '\0') {
                sharedIndex = -1;
                break;
            }
        }
        if (sharedIndex == -1) {
            if (flags != 0) {
                int pos = 0;
                int readPos = 0;
                if (pngBuffer == null) {
                    pngBuffer = new byte[11068];
                    System.arraycopy(data, readPos, pngBuffer, 0, 8);
                }
                boolean flipX = (flags & 1) != 0;
                boolean flipY = (flags & 2) != 0;
                boolean paletteSwap = (flags & 4) != 0;
                final int paletteIndex = flags >> 8;
                readPos += 8;
                pos += 8;
                int width = 0, height = 0, bitDepth = 0, pixelsPerByte = 0, pixelMask = 0, pitch = 0;

                while (readPos < length - 8) {
                    if (!paletteSwap && !flipX && !flipY) {
                        System.arraycopy(data, readPos, pngBuffer, pos, length - readPos);
                        break;
                    }
                    int len = readBigEndianInt(data, readPos, 4);
                    int type = readBigEndianInt(data, readPos + 4, 4);
                    System.arraycopy(data, readPos, pngBuffer, pos, len + 12);
                    // PLTE chunk: replace matching colours from the palette table
                    if (paletteSwap && type == 0x504C5445) {
                        int tOffset = paletteOffsets[paletteIndex];
                        int paletteCount = paletteData[tOffset++] & 0xff;
                        for (int c = 0; c < len / 3; c++) {
                            byte R = pngBuffer[pos + 8 + c * 3];
                            byte G = pngBuffer[pos + 8 + c * 3 + 1];
                            byte B = pngBuffer[pos + 8 + c * 3 + 2];
                            int colorMatch = -1;
                            for (int j = 0; j < paletteCount; j++) {
                                if (R == paletteData[tOffset + j * 6] && G == paletteData[tOffset + j * 6 + 1]
                                        && B == paletteData[tOffset + j * 6 + 2]) {
                                    colorMatch = j;
                                    break;
                                }
                            }
                            int q = tOffset + colorMatch * 6;
                            if (colorMatch != -1) {
                                System.arraycopy(paletteData, q + 3, pngBuffer, pos + 8 + c * 3, 3);
                            }
                        }
                        int checkSum = crc32(pngBuffer, pos + 4, len + 4);
                        writeBigEndianInt(pngBuffer, checkSum, pos + len + 8, 4);
                        paletteSwap = false;
                    } else if (flipX || flipY) {
                        // IHDR chunk
                        if (type == 0x49484452) {
                            width = readBigEndianInt(data, readPos + 8, 4);
                            height = readBigEndianInt(data, readPos + 12, 4);
                            bitDepth = data[readPos + 16];
                            pixelsPerByte = 8 / bitDepth;
                            pixelMask = (1 << bitDepth) - 1;
                            pitch = width * bitDepth / 8 + 1;
                            if (width * bitDepth % 8 != 0) {
                                pitch++;
                            }
                        // IDAT chunk, stored uncompressed: flip the pixels in place
                        } else if (type == 0x49444154) {
                            int off = pos + 15;
                            int scanColumns;
                            int rows;
                            if (flipX) {
                                scanColumns = width / 2 + width % 2;
                                rows = height;
                            } else {
                                scanColumns = width;
                                rows = height / 2 + height % 2;
                            }
                            boolean hasMiddleColumn = flipX && flipY && width % 2 != 0;
                            for (int c = 0; c < scanColumns; c++) {
                                if (hasMiddleColumn && c == scanColumns - 1) {
                                    rows /= 2;
                                }
                                for (int j = 0; j < rows; j++) {
                                    if (hasMiddleColumn && c == scanColumns - 1) {
                                        if (j > height / 2) {
                                            break;
                                        }
                                    }
                                    int t1Index = j * pitch + 1 + c / pixelsPerByte;
                                    int t1Offset = c % pixelsPerByte;
                                    int t2Index, t2Offset;
                                    if (flipX & flipY) {
                                        t2Index = (height - j - 1) * pitch + 1 + (width - c - 1) / pixelsPerByte;
                                        t2Offset = (width - c - 1) % pixelsPerByte;
                                    } else if (flipX) {
                                        t2Index = j * pitch + 1 + (width - c - 1) / pixelsPerByte;
                                        t2Offset = (width - c - 1) % pixelsPerByte;
                                    } else {
                                        t2Index = (height - j - 1) * pitch + 1 + c / pixelsPerByte;
                                        t2Offset = c % pixelsPerByte;
                                    }
                                    int t1Shift = (pixelsPerByte - t1Offset - 1) * bitDepth;
                                    int t2Shift = (pixelsPerByte - t2Offset - 1) * bitDepth;
                                    int t1 = t1Index + off;
                                    int t2 = t2Index + off;

                                    int t1Val = (pngBuffer[t1] >> t1Shift) & pixelMask;

                                    int t2Val = (pngBuffer[t2] >> t2Shift) & pixelMask;
                                    pngBuffer[t1] &= ~(pixelMask << t1Shift);
                                    pngBuffer[t2] &= ~(pixelMask << t2Shift);
                                    pngBuffer[t1] |= (t2Val << t1Shift);
                                    pngBuffer[t2] |= (t1Val << t2Shift);
                                }
                            }
                            flipX = false;
                            flipY = false;

                            // Adler-32 of the raw image data
                            int A = 1, B = 0;
                            for (int t = 0; t < len - 11; t++) {
                                A = (A + (pngBuffer[off + t] & 0xff)) % 65521;
                                B = (B + A) % 65521;
                            }
                            writeBigEndianInt(pngBuffer, (B << 16) + A, pos + len + 4, 4);

                            int checkSum = crc32(pngBuffer, pos + 4, len + 4);
                            writeBigEndianInt(pngBuffer, checkSum, pos + len + 8, 4);
                        }
                    }
                    readPos += len + 12;
                    pos += len + 12;
                }
                data = pngBuffer;
            }
            cacheImgs[imgIdx] = Image.createImage(data, 0, length);
            for (; transformBits != 0 && cacheImgs[--imgIdx] == null; transformBits = imageFlags.charAt(imgIdx) & 0xb) {
                cacheImgs[imgIdx] = cacheImgs[imgIdx + 1];
            }
        } else {
            cacheImgs[imgIdx] = cacheImgs[sharedIndex];
        }
    }

    private static int imageWidth(int idx) {
        return (cacheImgs[idx] != null) ? cacheImgs[idx].getWidth() : 0;
    }

    private static int imageHeight(int idx) {
        return (cacheImgs[idx] != null) ? cacheImgs[idx].getHeight() : 0;
    }

    public final void paint(Graphics g1) {
        g = g1;
        if (hidden) {
            showNotify();
        }
        if (needsClear && (!hidden)) {
            g1.setColor(0);
            g1.setClip(0, 0, screenWidth, screenHeight);
            g1.fillRect(0, 0, screenWidth, screenHeight);
            fullRedraw = true;
            needsClear = false;
        }
        if (loadProgress < 0) {
            if (GameState.active) {
                paintScreen(g1);
                if (softKeyBarShown) {
                    g1.translate(-g1.getTranslateX(), -g1.getTranslateY());
                    g1.setClip(0, 0, screenW, screenH);
                    if (softKeyBarColor > -1 && softKeyBarStyle == 1) {
                        g1.setColor(softKeyBarColor);
                        g1.fillRect(0, screenH - bottomBarHeight(), screenW, bottomBarHeight());
                    }
                    int index;
                    if ((index = shownSoftKeys[0]) != -1) {
                        String text = softKeyTexts[index];
                        int labelTop = screenH - softKeyHeight;
                        if (softKeyBarStyle == 3 && softKeyBarColor >= 0) {
                            int textWidth = stringWidth(text, 3);
                            g1.setColor(softKeyBarColor);
                            g1.fillRect(0, labelTop, textWidth + 2, softKeyHeight);
                        }
                        g1.setColor(WHITE_COLOR);
                        drawAlignedString(g1, text, 0, text.length(), 0, labelTop, 3, 1);
                    }

                    if ((index = shownSoftKeys[1]) != -1) {
                        String text = softKeyTexts[index];
                        int gx = screenW - 1;
                        int labelTop = screenH - softKeyHeight;
                        if (softKeyBarStyle == 3 && softKeyBarColor >= 0) {
                            int textWidth = stringWidth(text, 3);
                            g1.setColor(softKeyBarColor);
                            g1.fillRect(gx - 1 - textWidth, labelTop, textWidth + 2, softKeyHeight);
                        }
                        g1.setColor(WHITE_COLOR);
                        drawAlignedString(g1, text, 0, text.length(), gx, labelTop, 3, 3);
                    }

                }
            }
        } else {
            // loading screen
            System.out.println("");
            g1.setClip(0, 0, screenW, screenH);
            g1.setColor(0x00000);
            g1.fillRect(0, 0, screenW, screenH);

            final int loadBarWidth = screenW * 80 / 100;
            int barY;
            if (logoImage != null) {
                int blockHeight = logoImage.getHeight() + 10 + 10;
                int offsetY = (screenH - blockHeight) / 2;
                int rectY = offsetY + 110;
                int topLineY = rectY;
                int bottomLineY = rectY;

                drawImage(g1, logoImage, screenW / 2, offsetY, 0x11);
                barY = offsetY + (blockHeight - 10);
                if (iconImage != null || pupilImage != null || blinkImage != null) {

                    int iconX = (screenW - logoImage.getWidth()) / 2;
                    int leftEyeX = iconX;
                    int rightEyeX = iconX;

                    if (loadProgress < 15) {
                        leftEyeX -= 2;
                        rightEyeX -= 2;
                        topLineY += 2;
                        bottomLineY += 2;
                    } else if (loadProgress >= 20) {
                        if (loadProgress < 35) {
                            topLineY += 2;
                            bottomLineY += 2;
                        } else if (loadProgress >= 55 && loadProgress < 80) {
                            leftEyeX += 2;
                            rightEyeX += 2;
                            topLineY += 2;
                            bottomLineY += 2;
                        }
                    }
                    boolean bool = loadProgress % 10 == 0;
                    if (bool == false) {
                        g1.setClip(iconX + 10, rectY - 4, iconImage.getWidth(), iconImage.getHeight());
                        drawImage(g1, iconImage, iconX + 10, rectY - 4, 20);
                        g1.setClip(leftEyeX + 14, topLineY, 6, 6);
                        drawImage(g1, pupilImage, leftEyeX + 14, topLineY - 24, 20);
                        g1.setClip(rightEyeX + 23, bottomLineY, 6, 6);
                        drawImage(g1, pupilImage, rightEyeX + 23, bottomLineY - 24, 20);
                    } else {
                        g1.setClip(iconX + 14 - 4, rectY - 4, blinkImage.getWidth(), blinkImage.getHeight());
                        drawImage(g1, blinkImage, iconX + 14 - 4, rectY - 4, 20);
                    }
                }
            } else {
                barY = (screenH - 10) / 2;
            }
            if (loadProgress > 0) {
                g1.setClip(0, 0, screenW, screenH);
                g1.setColor(0x888888);
                g1.fillRoundRect((screenW - loadBarWidth) / 2, barY, loadBarWidth, 10, 3, 3);
                drawGradientBar(g1, (screenW - loadBarWidth) / 2, barY + 1, loadBarWidth / 2, 7, 136, 136, 136, 238, 238, 238, false);
                drawGradientBar(g1, (screenW - loadBarWidth) / 2 + (loadBarWidth / 2), barY + 1, loadBarWidth / 2, 7, 238, 238, 238, 136, 136, 136, false);

                int fillWidth = Math.min(loadProgress * (loadBarWidth - 2) / 100, loadBarWidth - 2);
                g1.setColor(0xCC0000);
                g1.fillRoundRect((screenW - loadBarWidth) / 2 + 1, barY + 1, fillWidth, 8, 3, 3);
            }
        }
        g = null;
    }

    protected final void keyPressed(int keyCode) {
        int k = keyCode;
        k = getKeyMask(k);
        pressed |= k;
        pressing |= k;
    }

    protected final void keyReleased(int k) {
        pressing &= ~getKeyMask(k);
    }

    public PuzzleCanvas() {
        super(false);
        instance = this;
        setFullScreenMode(true);
        screenW = getWidth();
        screenH = getHeight();
        updateViewSize();
    }

    private static void updateViewSize() {
        screenWidth = screenW;
        screenHeight = screenH;
        if (softKeyBarShown && softKeyBarStyle == 1) {
            screenHeight -= bottomBarHeight();
        }
        centerX = (screenWidth >> 1) + (screenWidth & 1);
        centerY = (screenHeight >> 1) + (screenHeight & 1);
    }

    protected final void hideNotify() {
        GameState.pause();
    }

    protected final void showNotify() {
        setFullScreenMode(true);
        controlSound(-1, 3, 0);
        if (menuMusicOn) {
            controlSound(-1, 1, 0);
            controlSound(0, 0, 1);
        }
        pressing = 0;
        pressed = 0;
        hidden = false;
        needsClear = true;
    }

    static void loadLanguage(int index) {
        if (strings[0] == null) {
            loadStringsFromFile("/t", 0, 10);
        }
        loadStringsFromFile("" + strings["\0".charAt(index)], 10, 169);
    }

    private static void loadStringsFromFile(String filename, int st, int len) {
        try {
            InputStream is = filename.getClass().getResourceAsStream(filename);
            DataInputStream inp = new DataInputStream(is);

            for (int i = 0; i < len; i++) {
                strings[st + i] = inp.readUTF();
            }
            inp.close();
        } catch (Exception e) {
            // a missing or short resource leaves the remaining strings unset
        }
    }

    static int wrapStringByIndex(int i, int width, int height, int font, boolean scroll) {
        return wrapText(strings[i], 0, strings[i].length(), width, height, font, scroll);
    }

   static void updateEffects() {
      if(effectChain[0] > 0) {
         int recordStart = 0;
         int recordNumber = 1;
         short recordSize = effectChain[0];
         int directionIndex = 0;

         // each group holds recordSize entries per attribute, eight attributes in a row
         for(int i = 1; i <= recordStart + recordSize + 1; ++i) {
            if(i == recordStart + recordSize + 1) {
               ++recordNumber;
               if((recordStart = i + (recordSize << 3) - recordSize) + 1 >= effectChain.length && recordNumber > chainLength || (recordSize = effectChain[recordStart]) <= 0 || recordNumber > chainLength) {
                  break;
               }

               i = recordStart;
            } else if(effectChain[i] != -1) {
               short curX = effectChain[i + (recordSize << 1) - recordSize];
               short curY = effectChain[i + recordSize * 3 - recordSize];
               short curDx = effectChain[i + recordSize * 6 - recordSize];
               short curDy = effectChain[i + recordSize * 7 - recordSize];
               short curAccel = effectChain[i + recordSize * 5 - recordSize];
               short curKind = effectChain[i + recordSize * 8 - recordSize];
               short curDelay = effectChain[i + recordSize - recordSize];
               if(curKind == 1) {
                  if(curDelay == 0) {
                     int stepX = 0;
                     int stepY;
                     if(curDy > 0) {
                        if((stepY = Math.min(curDy + curAccel, 25)) != 0) {
                           int distance = Math.abs(100 * (10 - curX));
                           if(curX < 10) {
                              distance = -distance;
                           }

                           stepX = distance / (100 * (curY - 280) / stepY);
                        }
                     } else {
                        stepX = (effectChain[i + recordSize * 6 - recordSize] = (short)(curDx - curAccel));
                     }

                     if(stepX > 0) {
                        stepY = (effectChain[i + recordSize * 7 - recordSize] = (short)(curDy - curAccel));
                     } else {
                        stepY = Math.min(curDy + curAccel, 25);
                        effectChain[i + recordSize * 7 - recordSize] = (short)stepY;
                     }

                     effectChain[i + recordSize * 3 - recordSize] = (short)(curY + stepY);
                     int nextAccel = Math.min(curAccel + 1, 10);
                     effectChain[i + recordSize * 5 - recordSize] = (short)nextAccel;
                     effectChain[i + (recordSize << 1) - recordSize] = (short)(curX + stepX);
                     if(effectChain[i + recordSize * 3 - recordSize] >= 280 || effectChain[i + (recordSize << 1) - recordSize] >= screenW << 1 || effectChain[i + (recordSize << 1) - recordSize] < -screenW) {
                        if(++gemsCollected >= gemGoal && GameState.gameType != 4) {
                           GameState.levelComplete = !GameState.scripted;
                           gemsCollected = gemGoal;
                        }

                        effectChain[i + recordSize - recordSize] = -1;
                     }
                  } else {
                     effectChain[i + recordSize * 3 - recordSize] += 2;
                     effectChain[i]--;
                  }
               } else if(curKind == 3) {
                  short flightTime = ++effectChain[i + recordSize - recordSize];
                  int newX = curDx + toIntFixed(multiplyFixed(unitCircle[directionIndex], 1024 * ((flightTime << 3) + 18)));
                  int newY = curDy + toIntFixed(multiplyFixed(unitCircle[directionIndex + 1], 1024 * ((flightTime << 3) + 18)));
                  effectChain[i + (recordSize << 1) - recordSize] = (short)newX;
                  effectChain[i + recordSize * 3 - recordSize] = (short)newY;
                  if(flightTime >= 12) {
                     effectChain[i + recordSize - recordSize] = -1;
                  }

                  directionIndex += 2;
               } else if(curKind == 4) {
                  effectChain[i + recordSize - recordSize]++;
                  short fallSpeed = ++effectChain[i + recordSize * 5 - recordSize];
                  short drift = --effectChain[i + recordSize * 6 - recordSize];
                  effectChain[i + (recordSize << 1) - recordSize] += drift;
                  if(curDy < 0) {
                     effectChain[i + recordSize * 3 - recordSize] += curDy - fallSpeed;
                  } else {
                     effectChain[i + recordSize * 3 - recordSize] += curDy + fallSpeed;
                  }

                  short posY = effectChain[i + recordSize * 3 - recordSize];
                  short posX = effectChain[i + (recordSize << 1) - recordSize];
                  if(posY < 0 || posY > screenH || posX < 0 || posX > screenW || effectChain[i + recordSize - recordSize] > 4) {
                     effectChain[i + recordSize - recordSize] = -1;
                  }
               } else if(curKind == 5) {
                  effectChain[i + recordSize - recordSize]++;
                  effectChain[i + recordSize * 5 - recordSize]++;
                  effectChain[i + (recordSize << 1) - recordSize] += curDx;
                  effectChain[i + recordSize * 3 - recordSize] += curDy;
                  short posY = effectChain[i + recordSize * 3 - recordSize];
                  short posX = effectChain[i + (recordSize << 1) - recordSize];
                  if(posY < 0 || posY > screenH || posX < 0 || posX > screenW || effectChain[i + recordSize - recordSize] >= effectChain[i + (recordSize << 2) - recordSize]) {
                     effectChain[i + recordSize - recordSize] = -1;
                  }
               } else if(curKind == 2) {
                  short lift = ++effectChain[i + recordSize * 5 - recordSize];
                  short riseSpeed = effectChain[i + recordSize * 7 - recordSize] += lift;
                  short drift = --effectChain[i + recordSize * 6 - recordSize];
                  effectChain[i + (recordSize << 1) - recordSize] += drift;
                  effectChain[i + recordSize * 3 - recordSize] -= riseSpeed;
                  short accY = effectChain[i + recordSize * 3 - recordSize];
                  short accX = effectChain[i + (recordSize << 1) - recordSize];
                  if(accY < 0 || accY > screenH || accX < 0 || accX > screenW) {
                     effectChain[i + recordSize - recordSize] = -1;
                  }
               }
            }
         }
      }

      int firstSlot = 0;
      int finishedCount = 0;
      int baseOffset = 0;
      short recordSize;
      // once every entry of the first group is finished, drop that group
      if((recordSize = effectChain[0]) > 0) {
         for(int i = 1; i <= baseOffset + recordSize + 1 && effectChain[i + recordSize - recordSize] == -1; ++i) {
            if(effectChain[i + recordSize - recordSize] == -1) {
               ++finishedCount;
            }

            if(finishedCount == recordSize) {
               int nextRecord = baseOffset + recordSize + 1 + (recordSize << 3) - recordSize;
               if(chainLength == 1 || nextRecord >= effectChain.length) {
                  effectChain[firstSlot] = -1;
                  chainLength = 0;
                  break;
               }

               if(effectChain[nextRecord] <= 0) {
                  effectChain[firstSlot] = -1;
                  chainLength = 0;
                  break;
               }

               for(int k = nextRecord; k < effectChain.length; ++k) {
                  effectChain[k - nextRecord] = effectChain[k];
                  effectChain[k] = -1;
               }

               --chainLength;
               break;
            }
         }
      }

      if(panelLag < 0) {
         panelLag += Math.min(-panelLag, Math.max(-panelLag / 5, 10));
      } else if(panelLag > 0) {
         panelLag -= Math.min(panelLag, Math.max(panelLag / 5, 10));
      }

      for(int i = 0; i < 36; ++i) {
         if(frameTick == 0) {
            ++gemFrames[i];
            dirtyBits |= 1L << i;
         }

         if(gemFrames[i] >= gemFrameCycle) {
            gemFrames[i] = 0;
         }

         if(colHits[i] != -2) {
            ++colHits[i];
            if(colHits[i] == 8) {
               colHits[i] = -2;
               colMarks[i] = -1;
            }
         }

         if(blinkTimers[i] != -2) {
            ++blinkTimers[i];
            if(blinkTimers[i] == 3) {
               colHits[i] = -1;
            }

            if(blinkTimers[i] == 4) {
               blinkTimers[i] = -2;
               blinkStates[i] = -1;
            }
         }
      }

      frameTick = (frameTick + 1) % 4;
   }

   static boolean fillCells(long[] bits, long mask, boolean strict) {
      int solveAttempts = 0;
      int savedCell = blockCell;
      boolean savedPivot = newBlock;
      long savedBlocked = bits[blockLayer];
      int foundCell;

      while(true) {
         int free = allColors;
         int cellIndex = 0;
         boolean pickedThisLevel = true;
         int level = 0;
         int count = 0;
         int total;
         if(mask != -1L) {
            total = bitCountLong(mask);
         } else {
            total = 36;
         }

         // fill the cells one by one, backtracking when no colour fits
         while(true) {
            long longCellIndex = 1L << level;
            boolean nextLevel = (mask & longCellIndex) != 0L;
            boolean moved = false;
            if(nextLevel) {
               while(free != 0) {
                  int cell;
                  if(!GameState.scripted) {
                     int idx = nextRandom(bitCount(free));
                     int loc = -1;

                     for(cell = 0; cell < colorCount; ++cell) {
                        if((1 << cell & free) != 0 && ++loc == idx) {
                           break;
                        }
                     }
                  } else {
                     cell = "".charAt(GameState.tableRow * 3 + count);
                  }

                  free &= ~(1 << cell);
                  setOnly(bits, cell, longCellIndex);
                  if(!GameState.scripted) {
                     int row = level / 6;
                     int column = level % 6;
                     boolean valid;
                     // reject a colour that would line up with two equal cells already placed
                     check: {
                        if(!strict) {
                           if(cell == rareColor) {
                              valid = false;
                              break check;
                           }
                        } else if(cell == rareColor && bitCountLong(bits[rareColor]) > 3) {
                           valid = false;
                           break check;
                        }

                        if(row != 0 && column != 0) {
                           long pattern = 66L << level - 6 - 1;
                           if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                              valid = false;
                              break check;
                           }

                           pattern = 65L << level - 6 - 1;
                           if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                              valid = false;
                              break check;
                           }
                        }

                        if(row != 0) {
                           long pattern = 3L << level - 6;
                           if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                              valid = false;
                              break check;
                           }

                           if(column != 0) {
                              pattern = 3L << level - 6 - 1;
                              if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                                 valid = false;
                                 break check;
                              }
                           }
                        }

                        if(column > 1) {
                           long pattern = 3L << level - 2;
                           if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                              valid = false;
                              break check;
                           }
                        }

                        if(row > 1) {
                           long pattern = 65L << level - 12;
                           valid = !((mask & pattern) == pattern && (bits[cell] & pattern) == pattern);
                        } else {
                           valid = true;
                        }
                     }

                     if(!valid || count == total - 1 && mask == -1L && !findFirstMove(bits)) {
                        continue;
                     }
                  }

                  ++count;
                  int wall = pieceStart + nextRandom(5);
                  for(int layer = pieceStart; layer < layerLimit; ++layer) {
                     clearBits(longCellIndex, layer, bitboards);
                  }

                  bitboards[wall] |= longCellIndex;
                  placeMask(longCellIndex, -1);
                  undoStack[level++] = free;
                  pickedThisLevel = true;
                  free = allColors;
                  moved = true;
                  break;
               }
            } else if(pickedThisLevel) {
               undoStack[level++] = free;
               pickedThisLevel = true;
               free = allColors;
               moved = true;
            }

            if(level >= 36) {
               break;
            }

            if(!moved) {
               if(level > 0) {
                  free = undoStack[--level];
                  pickedThisLevel = false;
                  continue;
               }

               return false;
            }
         }

         groupCount = 0;
         if(autoHint && mask != -1L && blockCell < 0 && (GameState.playerCount > 1 || GameState.gameType == 4)) {
            int colorMask = (1 << rareColor) - 1;

            for(int pickRow = 0; pickRow < 5; ++pickRow) {
               int pickCol = 0;
               while(pickCol < 5) {
                  // a filled 2x2 block
                  long block = 195L << pickRow * 6 + pickCol;
                  if((mask & block) != block || boardDropping) {
                     ++pickCol;
                     continue;
                  }

                  int pos = pickRow * 6 + pickCol;
                  if('\0' < rareColor) {
                     int color;
                     int bitMaskTmp;
                     do {
                        color = nextRandom(rareColor);
                        bitMaskTmp = 1 << color;
                     } while((colorMask & bitMaskTmp) == 0);

                     colorMask = ~bitMaskTmp;
                     int start = pos % 6;
                     int yellowStates = 0;
                     int blueStates = 0;

                     for(int lc = start; lc < 36; lc += 6) {
                        if(fallTable[lc] < 0) {
                           ++yellowStates;
                        }

                        if(fallTable[lc + 1] < 0) {
                           ++blueStates;
                        }
                     }

                     extraColumn = -1;
                     extraCount = 0;
                     if(blueStates < yellowStates) {
                        extraCount = yellowStates - blueStates;
                        extraColumn = start + 1;
                     } else if(blueStates > yellowStates) {
                        extraCount = blueStates - yellowStates;
                        extraColumn = start;
                     }

                     int handCount = 0;
                     int blueCount = 0;
                     blockCell = pos;
                     bitboards[blockLayer] = 0L;

                     for(int lc = start + 30; lc >= 0; lc -= 6) {
                        if(fallTable[lc] < 0) {
                           ++handCount;
                           if(start == extraColumn) {
                              if(handCount == 1) {
                                 bitboards[blockLayer] |= 1L << lc;
                              } else if(handCount == 2) {
                                 blockCell = lc;
                                 bitboards[blockLayer] |= 1L << lc;
                              }
                           } else if(handCount == extraCount + 1) {
                              bitboards[blockLayer] |= 1L << lc;
                           } else if(handCount == extraCount + 2) {
                              blockCell = lc;
                              bitboards[blockLayer] |= 1L << lc;
                           }
                        }

                        if(fallTable[lc + 1] < 0) {
                           ++blueCount;
                           if(start != extraColumn) {
                              if(blueCount < 3) {
                                 bitboards[blockLayer] |= 1L << lc + 1;
                              }
                           } else if(blueCount > extraCount && blueCount < extraCount + 3) {
                              bitboards[blockLayer] |= 1L << lc + 1;
                           }
                        }
                     }

                     if(color < 0 || color >= rareColor) {
                        color = nextRandom(rareColor);
                     }

                     pivotColumn = color;
                     newBlock = true;

                     for(int lc = 0; lc < layerCount; ++lc) {
                        if(lc != blockLayer) {
                           bitboards[lc] &= ~bitboards[blockLayer];
                        }
                     }

                     bitboards[color] |= bitboards[blockLayer];
                     GameState.dirty = true;
                  }
                  break;
               }

               if(newBlock) {
                  break;
               }
            }
         }

         if(extraColumn >= 0) {
            for(int i = 0; i < extraCount; ++i) {
               if(strict && bitCountLong(bits[rareColor]) < 3) {
                  extraColors[i] = nextRandom(colorCount);
               } else {
                  extraColors[i] = nextRandom(colorCount - 1);
               }
            }
         }

         if(mask == -1L || GameState.gameType != 4 && GameState.playerCount > 1) {
            return true;
         }

         // make sure the generated board still allows a move
         System.arraycopy(bits, 0, targetLayers, 0, targetLayers.length);

         for(int i = 35; i >= 0; --i) {
            swapPair(targetLayers, i);
         }

         if(!newBlock && extraColumn >= 0) {
            for(int i = 0; i < extraCount; ++i) {
               setOnly(targetLayers, extraColors[i], 1L << extraColumn + (extraCount - i - 1) * 6);
            }
         }

         foundCell = blockCell;
         blockCell = nextSetBit(targetLayers[blockLayer], 0);
         if(findFirstMove(targetLayers)) {
            break;
         }

         if(solveAttempts++ > 10) {
            mask = -1L;
         }

         blockCell = savedCell;
         newBlock = savedPivot;
         bits[blockLayer] = savedBlocked;
      }

      blockCell = foundCell;
      return true;
   }

   static void swapPair(long[] bits, int cell) {
      int depth = fallTable[cell] >= 0?fallTable[cell]:0;
      if(depth > 0) {
         for(int d = 0; d < depth; ++d) {
            int pos = cell + d * 6;
            long bitA = 1L << pos;
            long bitB = 1L << pos + 6;
            int cellA = colorAt(bitA, bits);
            int cellB = colorAt(bitB, bits);
            if(cellA >= 0 && cellA < colorCount && cellB >= 0 && cellB < colorCount) {
               bits[cellA] &= ~bitA;
               if(cellB >= 0) {
                  bits[cellB] &= ~bitB;
                  bits[cellB] |= bitA;
               }

               bits[cellA] |= bitB;
               if(pos < 30) {
                  int tmp = gemFrames[pos];
                  gemFrames[pos] = gemFrames[pos + 6];
                  gemFrames[pos + 6] = tmp;
               }

               for(int layer = colorCount; layer < layerCount; ++layer) {
                  long acc = 0L;
                  if((bits[layer] & bitA) != 0L) {
                     acc |= bitB;
                  }

                  if((bits[layer] & bitB) != 0L) {
                     acc |= bitA;
                  }

                  bits[layer] &= ~(bitA | bitB);
                  bits[layer] |= acc;
               }
            }
         }
      }
   }

   static boolean findFirstMove(long[] bits) {
      boolean found = false;
      int direction = 0;

      while(direction < 6) {
         System.arraycopy(bits, 0, scratchMasks, 0, scratchMasks.length);
         int result;
         if((found = (result = findRowMove(direction, scratchMasks, bits)) >= 0)) {
            hintCol = direction;
            cursorRow = direction;
            if((result & 256) != 0) {
               int landingBit = nextSetBit(bits[groupColors[0]], direction * 6);
               result -= 256;
               int offset = landingBit + result;
               cursorColumn = landingBit % 6;
               hintRow = offset % 6;
            } else {
               int targetBit = nextSetBit(groupMasks[0], direction * 6);
               cursorColumn = targetBit % 6 + result;
               hintRow = targetBit % 6;
            }

            if(cursorColumn >= 6) {
               cursorColumn = (6 + cursorColumn) % 6;
            }

            groupCount = 0;
            return true;
         }

         direction++;
      }

      if(!found) {
         direction = 0;

         while(direction < 6) {
            System.arraycopy(bits, 0, scratchMasks, 0, scratchMasks.length);
            int result;
            if((found = (result = findColumnMove(direction, scratchMasks, bits)) >= 0)) {
               int targetCell;
               if((result & 256) != 0) {
                  int startingCell = nextSetBit(bits[groupColors[0]] & columnMask << direction, 0);
                  targetCell = nextSetBit(groupMasks[0] & columnMask << direction, 0);
                  cursorRow = startingCell / 6;
                  hintCol = targetCell / 6;
               } else {
                  targetCell = nextSetBit(groupMasks[0] & columnMask << direction, 0);
                  cursorRow = targetCell / 6 + result;
               }

               if(cursorRow >= 6) {
                  cursorRow %= 6;
               }

               hintCol = targetCell / 6;
               hintRow = direction;
               cursorColumn = direction;
               groupCount = 0;
               return true;
            }

            ++direction;
         }
      }

      groupCount = 0;
      return false;
   }

   static void startSlide(boolean rows) {
      if(rows) {
         int rdir = blockRowSide(pickedRow, bitboards);
         slideRow = pickedRow;
         slideColumn = -1;
         pairRow = rdir != 0?slideRow + rdir:-1;
         if((GameState.inputFlags & GameState.KEY_LEFT) != 0 || isKeyRepeat(GameState.KEY_LEFT, 5)) {
            rowShift = -5;
            GameState.setPhase(9);
            setScreen(0);
         } else if((GameState.inputFlags & GameState.KEY_RIGHT) != 0 || isKeyRepeat(GameState.KEY_RIGHT, 5)) {
            rowShift = 5;
            GameState.setPhase(9);
            setScreen(0);
         }
      } else {
         int rdir2 = blockColumnSide(pickedColumn, bitboards);
         slideRow = -1;
         slideColumn = pickedColumn;
         pairColumn = rdir2 != 0?slideColumn + rdir2:-1;
         if((GameState.inputFlags & GameState.KEY_UP) != 0 || isKeyRepeat(GameState.KEY_UP, 5)) {
            columnShift = -5;
            setScreen(0);
            GameState.setPhase(9);
         } else if((GameState.inputFlags & GameState.KEY_DOWN) != 0 || isKeyRepeat(GameState.KEY_DOWN, 5)) {
            columnShift = 5;
            setScreen(0);
            GameState.setPhase(9);
         }
      }
   }

   static int findColumnMove(int rval, long[] workMask, long[] origMask) {
      if(isColumnLocked(workMask, rval)) {
         return -1;
      } else if(blockColumnSide(rval, workMask) == 0) {
         for(int v = 1; v < 7; ++v) {
            rotateColumn(rval, false, workMask, false);
            if(groupCount > 0) {
               return v;
            }
         }

         return -1;
      } else {
         int var12 = blockCell;
         int var11 = blockCell / 6;
         int var10 = 4 - blockCell / 6;
         int var8 = -1;
         if(var11 != 0) {
            var8 = searchColumn(rval, workMask, var12, var11, false);
         }

         if(var8 <= 0 && var10 != 0) {
            if(var11 != 0) {
               System.arraycopy(origMask, 0, workMask, 0, workMask.length);
            }

            var8 = searchColumn(rval, workMask, var12, var10, true);
         }

         blockCell = var12;
         return var8;
      }
   }

   static int findRowMove(int n, long[] bits, long[] saved) {
      if(isRowLocked(bits, n)) {
         return -1;
      } else if(blockRowSide(n, bits) == 0) {
         for(int v = 1; v < 7; ++v) {
            rotateRow(n, false, bits, false);
            if(groupCount > 0) {
               return v;
            }
         }

         return -1;
      } else {
         int var12 = blockCell;
         int var11 = blockCell % 6;
         int var10 = 4 - blockCell % 6;
         int var8 = -1;
         if(var11 != 0) {
            var8 = searchRow(n, bits, var12, var11, false);
         }

         if(var8 <= 0 && var10 != 0) {
            if(var11 != 0) {
               System.arraycopy(saved, 0, bits, 0, bits.length);
            }

            var8 = searchRow(n, bits, var12, var10, true);
         }

         blockCell = var12;
         return var8;
      }
   }

    static boolean handleInput() {
        int keyEvents = GameState.inputFlags;

        if ((GameState.inputFlags & 0x800000) != 0 && PuzzleCanvas.isSoftKeyShown(1, 1)) {
            if (screenId != 8 && screenId != 10 && screenId != 11 && screenId != 12) {
                if ((pendingFlags & 1) != 0 && menuId == 2) {
                    PuzzleCanvas.openMenu(1);
                } else if (screenId != 4 && screenId != 9) {
                    PuzzleCanvas.openMenu(0);
                } else {
                    dropFront = 0;
                    for (int i = 0; i < 20; i++) {
                        characterDrops[i] = 1;
                    }
                    PuzzleCanvas.openMenu(0);
                }
            } else {
                PuzzleCanvas.openMenu(4);
            }
            needsRepaint = false;
            PuzzleCanvas.setScreen(0);
            return false;
        }
        if ((GameState.inputFlags & 0x800000) != 0 && PuzzleCanvas.isSoftKeyShown(1, 12)) {
            PuzzleCanvas.openMenu(5);
            return false;
        }
        // bit 0 of the menu flags marks an open menu
        if ((activeFlags & 1) != 0) {
            if ((keyEvents & GameState.KEY_FIRE) != 0) {
                if (highlightIndex < 0) {
                    highlightIndex = menuSelected;
                } else {
                    highlightIndex = -1;
                }
                boolean closeMenu = true;
                handled: {
                    resetData: {
                        switch (menuId) {
                            case 0:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[29]) {
                                    if (GameState.gameType > 0 && !GameState.gameSaved) {
                                        GameState.saveGame();
                                    }
                                    PuzzleCanvas.openMenu(1);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[34]) {
                                    PuzzleCanvas.openMenu(4);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[31]) {
                                    PuzzleCanvas.clearSoftKeys();
                                    GameState.sortScores();
                                    PuzzleCanvas.setScreen(9);
                                    PuzzleCanvas.showSoftKey(1);
                                    dropFront = 0;
                                    for (int i = 0; i < 20; i++) {
                                        characterDrops[i] = 1;
                                    }
                                    closeMenu = true;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[33]) {
                                    PuzzleCanvas.openMenu(3);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[30]) {
                                    PuzzleCanvas.clearSoftKeys();
                                    PuzzleCanvas.setScreen(4);
                                    PuzzleCanvas.showSoftKey(1);
                                    dropFront = 0;
                                    for (int i = 0; i < 20; i++) {
                                        characterDrops[i] = 1;
                                    }
                                    closeMenu = true;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[175]) {
                                    PuzzleCanvas.openMenu(6);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[69]) {
                                    PuzzleCanvas.openMenu(9);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[32]) {
                                    PuzzleCanvas.resumeGame();
                                    closeMenu = true;
                                    break handled;
                                }
                                closeMenu = false;
                                break handled;
                            case 1:
                                {
                                    int gameMode;
                                    if (menuLabels[menuSelected] == PuzzleCanvas.strings[36]) {
                                        gameMode = 1;
                                        PuzzleCanvas.autoHint = true;
                                    } else if (menuLabels[menuSelected] == PuzzleCanvas.strings[37]) {
                                        gameMode = 2;
                                    } else if (menuLabels[menuSelected] == PuzzleCanvas.strings[38]) {
                                        gameMode = 3;
                                        PuzzleCanvas.autoHint = true;
                                    } else {
                                        gameMode = 4;
                                        PuzzleCanvas.autoHint = true;
                                    }
                                    boolean saveExists = false;

                                    if (gameMode != 2) {
                                        saveExists = recordExists(GameState.recordName(gameMode));
                                    }
                                    if (!saveExists) {
                                        if (gameMode != 2 && !GameState.resourcesLoaded) {
                                            GameState.queuedMode = gameMode;
                                            GameState.startQueuedGame(false);
                                        } else {
                                            GameState.queuedMode = 0;
                                            PuzzleCanvas.startGame(gameMode);
                                        }
                                        closeMenu = true;
                                        break handled;
                                    }
                                    GameState.pendingMode = gameMode;
                                    PuzzleCanvas.openMenu(2);
                                    closeMenu = false;
                                    break handled;
                                }
                            case 2:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[40]) {
                                    GameState.selectedIndex = -1;
                                    GameState.gameType = GameState.pendingMode;
                                    savedScreen = 0;
                                    GameState.savedPhase = 4;
                                    GameState.savedLevel = 0;
                                    savedDialogTicks = 0;
                                    GameState.loadGame();
                                    PuzzleCanvas.resumeGame();
                                    closeMenu = true;
                                    break handled;
                                }
                                PuzzleCanvas.openMenu(8);
                                closeMenu = false;
                                break handled;
                            case 3:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[69]) {
                                    PuzzleCanvas.openMenu(9);
                                }
                                closeMenu = false;
                                break handled;
                            case 4:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[91]) {
                                    closeMenu = true;
                                    PuzzleCanvas.setScreen(8);
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[93]) {
                                    closeMenu = true;
                                    PuzzleCanvas.setScreen(10);
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[90]) {
                                    if (GameState.gameType > 0) {
                                        GameState.saveGame();
                                    }
                                    if (GameState.pendingMode == 0 || GameState.gameType == 0) {
                                        GameState.discardSave = true;
                                    }
                                    GameState.quitRequested = true;
                                    GameState.startQueuedGame(false);
                                    closeMenu = true;
                                    break handled;
                                }
                                PuzzleCanvas.setScreen(11);
                                closeMenu = true;
                                break handled;
                            case 5:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[42]) {
                                    GameState.app.exit();
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[43]) {
                                    PuzzleCanvas.openMenu(0);
                                    closeMenu = false;
                                }
                                break handled;
                            case 6:
                                break;
                            case 8:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[42]) {
                                    if (GameState.pendingMode != 2 && !GameState.resourcesLoaded) {
                                        GameState.queuedMode = GameState.pendingMode;
                                        GameState.startQueuedGame(false);
                                    } else {
                                        PuzzleCanvas.startGame(GameState.pendingMode);
                                    }
                                    closeMenu = true;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[43]) {
                                    PuzzleCanvas.openMenu(2);
                                    closeMenu = false;
                                }
                                break handled;
                            case 9:
                                break resetData;
                            default:
                                break handled;
                        }
                        PuzzleCanvas.controlSound(0, 1, 0);
                        if (menuLabels[menuSelected] == PuzzleCanvas.strings[42]) {
                            try {
                                GameState.saveGame();
                                closeMenu = false;
                                GameState.app.midlet.platformRequest(GameState.moreGamesUrl);
                                GameState.app.midlet.notifyDestroyed();
                            } catch (Exception e) {
                                PuzzleCanvas.openMenu(7);
                            }
                        } else if (menuLabels[menuSelected] == PuzzleCanvas.strings[43]) {
                            PuzzleCanvas.openMenu(0);
                            closeMenu = false;
                        }
                        break handled;
                    }
                    if (menuLabels[menuSelected] == PuzzleCanvas.strings[42]) {
                        GameState.introPending = true;
                        GameState.hintPending = true;
                        GameState.tipPending = true;
                        GameState.guidePending = true;
                        GameState.notePending = true;
                        GameState.tutorialPending = true;
                        GameState.savedProgress = 0;
                        GameState.selectedIndex = -1;
                        GameState.cursorIndex = -1;
                        GameState.selectedIndex = -1;
                        GameState.resourcesLoaded = false;
                        GameState.clearProgress();
                        PuzzleCanvas.openMenu(3);
                        closeMenu = false;
                    } else if (menuLabels[menuSelected] == PuzzleCanvas.strings[43]) {
                        PuzzleCanvas.openMenu(3);
                        closeMenu = false;
                    }
                }
                if (closeMenu) {
                    PuzzleCanvas.closeMenu(1);
                }
                return false;
            }
            if ((keyEvents & GameState.KEY_DOWN) != 0) {
                menuSelected = (menuSelected + 1) % labelCount;

                if (menuId != 5 && menuId != 9 && menuId != 8 && menuId != 2 && menuId != 6) {
                    menuHelpWidth = wrapText(menuLabels[menuSelected + labelCount], 0, menuLabels[menuSelected + labelCount].length(), 145, 70, 3, true);
                }
                return false;
            }
            if ((keyEvents & GameState.KEY_UP) != 0) {
                menuSelected = (menuSelected + labelCount - 1) % labelCount;

                if (menuId != 5 && menuId != 9 && menuId != 8 && menuId != 2 && menuId != 6) {
                    menuHelpWidth = wrapText(menuLabels[menuSelected + labelCount], 0, menuLabels[menuSelected + labelCount].length(), 145, 70, 3, true);
                }
                return false;
            }
            if ((keyEvents & 0x3000) != 0) {

                int nextValue = menuSelected;
                if (menuId == 3) {
                    if (menuLabels[nextValue] == PuzzleCanvas.strings[56]) {
                        boolean enabled = !soundEnabled;
                        soundEnabled = enabled;
                        PuzzleCanvas.menuMusicOn = enabled;

                        if (!enabled) {
                            PuzzleCanvas.controlSound(0, 1, 0);
                        } else {
                            PuzzleCanvas.controlSound(0, 0, 1);
                        }
                    } else if (menuLabels[nextValue] == PuzzleCanvas.strings[59]) {
                        if ((keyEvents & GameState.KEY_LEFT) != 0) {
                            GameState.language = (5 + GameState.language - 1) % 5;

                        } else {
                            GameState.language = (GameState.language + 1) % 5;
                        }
                        GameState.applyLanguage();
                        PuzzleCanvas.openMenu(3);
                        menuSelected = 1;
                        menuHelpWidth = wrapText(menuLabels[menuSelected + labelCount], 0, menuLabels[menuSelected + labelCount].length(), 145, 70, 3, true);
                    } else if (menuLabels[nextValue] == PuzzleCanvas.strings[63]) {
                        GameState.vibraMode = GameState.vibraMode == 1 ? 0 : 1;
                    } else if (menuLabels[nextValue] == PuzzleCanvas.strings[66]) {
                        GameState.hintsEnabled = !GameState.hintsEnabled;
                    }
                    GameState.saveSettings();

                }
                return false;
            }
            if ((keyEvents & 0x400000) != 0) {
                return true;
            }
            return false;
        }
        if (screenId == 5) {
            if ((keyEvents & 0x800000) != 0) {
                soundEnabled = false;
                clearSoftKeys();
                PuzzleCanvas.openMenu(0);
                PuzzleCanvas.setScreen(0);
                return false;
            }
            if ((keyEvents & 0x400000) != 0) {
                soundEnabled = true;
                clearSoftKeys();
                PuzzleCanvas.openMenu(0);
                PuzzleCanvas.setScreen(0);
                return false;
            }
        } else if (screenId == 4) {
            rightPressed = false;
            leftPressed = false;
            if ((keyEvents & GameState.KEY_FIRE) != 0) {
                return false;
            }
            if ((keyEvents & GameState.KEY_RIGHT) != 0) {
                if (++galleryIndex == "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()) {
                    galleryIndex = 0;
                }
                rightPressed = true;
                itemTextWidth = wrapStringByIndex(itemTexts
                        .charAt(galleryOrder[galleryIndex]), PuzzleCanvas.screenWidth - 2, PuzzleCanvas.screenHeight - 14 - getFontHeight(2) - 123, 2, false);

                return false;
            }
            if ((keyEvents & GameState.KEY_LEFT) != 0) {
                if (--galleryIndex == -1) {
                    galleryIndex = "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length() - 1;
                }
                leftPressed = true;
                itemTextWidth = wrapStringByIndex(itemTexts
                        .charAt(galleryOrder[galleryIndex]), PuzzleCanvas.screenWidth - 2, PuzzleCanvas.screenHeight - 14 - getFontHeight(2) - 123, 2, false);

                return false;
            }
        } else if (screenId == 8) {
            if ((keyEvents & GameState.KEY_UP) != 0) {
                int rows = (PuzzleCanvas.screenHeight - 6 - bottomBarHeight()) / getFontHeight(2) - 1;
                PuzzleCanvas.scrollBy(-rows);
                return false;
            }
            if ((keyEvents & GameState.KEY_DOWN) != 0) {
                int rows = (PuzzleCanvas.screenHeight - 6 - bottomBarHeight()) / getFontHeight(2) - 1;
                PuzzleCanvas.scrollBy(rows);
                return false;
            }
        } else if (screenId == 13) {
            // name entry: up/down pick the character, left/right/fire move between the three letters
            if ((keyEvents & GameState.KEY_DOWN) != 0) {
                nameChar = (nameChar - 1 + 59) % 59;
            } else if ((keyEvents & GameState.KEY_UP) != 0) {
                nameChar = (nameChar + 1) % 59;
            } else if ((keyEvents & GameState.KEY_LEFT) != 0) {
                nameCursor = (nameCursor - 1 + 3) % 3;
                nameChar = GameState.scoreNames[nameCursor] - 32;
            } else if ((keyEvents & GameState.KEY_RIGHT) != 0) {
                nameCursor = (nameCursor + 1) % 3;
                nameChar = GameState.scoreNames[nameCursor] - 32;
            } else if ((keyEvents & GameState.KEY_FIRE) != 0) {
                nameCursor = (nameCursor + 1) % 3;
                nameChar = GameState.scoreNames[nameCursor] - 32;
            } else if ((keyEvents & 0x400000) != 0) {
                nameCursor = 0;
                PuzzleCanvas.clearSoftKeys();
                GameState.sortScores();
                GameState.saveGame();
                PuzzleCanvas.closeMenu(1);
                PuzzleCanvas.setScreen(9);
                PuzzleCanvas.showSoftKey(1);
                return false;
            }

            GameState.scoreNames[nameCursor] = (char) (32 + nameChar);
        }
        return true;
    }

    private static boolean isKeyRepeat(int keyMask, int flag) {
        if (GameState.frameCount % 5 == 4 && (GameState.keyState & keyMask) != 0) {
            return true;
        }
        return false;
    }

    static void setScreen(int screen) {

        screenTicks = 0;

        screenId = screen;
        GameState.inMenu = true;
        if (screenId == 5) {
            PuzzleCanvas.wrapStringByIndex(28, PuzzleCanvas.screenWidth - 4, PuzzleCanvas.centerY, 2, false);
            PuzzleCanvas.clearSoftKeys();
            PuzzleCanvas.showSoftKey(8);
            PuzzleCanvas.showSoftKey(9);
            return;
        }
        if (screenId == 8) {
            System.out.println("");
            PuzzleCanvas.wrapStringByIndex(161, PuzzleCanvas.screenWidth - 4, PuzzleCanvas.screenHeight - 6 - PuzzleCanvas.getFontHeight(2) - bottomBarHeight(), 3, true);
            scrollbarColor = 15921664;
            return;
        }
        if (screenId == 10) {
            PuzzleCanvas.wrapStringByIndex(99, PuzzleCanvas.screenWidth - 4, PuzzleCanvas.screenHeight - bottomBarHeight() - 8 - PuzzleCanvas.getFontHeight(2) - 123, 3, false);
            return;
        }
        if (screenId == 11) {
            int fromA = PuzzleCanvas.screenHeight - bottomBarHeight() - 6 - 61;
            PuzzleCanvas.wrapStringByIndex(159, PuzzleCanvas.screenWidth - 4, fromA, 3, false);
            PuzzleCanvas.creditsScroll = -fromA;
            return;
        }
        if (screenId == 13) {
            PuzzleCanvas.nameChar = 33;
            for (int i = 0; i < 3; i++) {
                GameState.scoreNames[i] = 'A';
            }
            PuzzleCanvas.clearSoftKeys();
            PuzzleCanvas.showSoftKey(11);
            return;
        }
        if (screenId == 4) {
            // unlocked entries first, then the locked ones
            int idx = 0;
            for (int i = 0; i < "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length(); i++) {

                if (itemUnlocked[i]) {
                    galleryOrder[idx++] = i;
                }
            }
            for (int i = 0; i < "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length(); i++) {

                if (!itemUnlocked[i]) {
                    galleryOrder[idx++] = i;
                }
            }
            itemTextWidth = wrapStringByIndex(itemTexts
                    .charAt(galleryOrder[galleryIndex]), PuzzleCanvas.screenWidth - 2, PuzzleCanvas.screenHeight - 14 - PuzzleCanvas.getFontHeight(2) - 123, 2, false);
            return;
        }
        if (screenId == 9) {
            PuzzleCanvas.showSoftKey(1);
            return;
        }
        GameState.inMenu = false;
    }

    private static void drawPreview(Graphics g, int pos, int x, int y) {
        int tile;
        if (pos < 8) {
            tile = 37;
        } else if (pos < 16) {
            tile = 34;
        } else {
            tile = 32;
        }

        int sx = 0;
        if (pos % 8 > 3) {
            sx = imageWidth(37) / 2;
        }
        int sy = pos % 4 * (imageHeight(37) / 4);
        x -= imageWidth(37) / 4;
        y -= imageHeight(37) / 8;

        g.setClip(x, y, imageWidth(37) / 2, imageHeight(37) / 4);
        drawSprite(g, tile, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawBackground(Graphics g) {
        for (int y = 0; y < screenHeight; y += imageHeight(97)) {
            drawSprite(g, 97, 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawOverlayPanel(Graphics g, boolean showHeader) {
        clearEffectStates();
        g.setClip(30, 60, 173, 155);
        drawBackground(g);
        g.setClip(0, 0, PuzzleCanvas.screenWidth, 200);
        drawSpriteLayout(g, "");
        g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
        drawSpriteLayout(g, "");

        g.setClip(0, 0, screenWidth, screenHeight);
        if (showHeader) {
            drawStringByIndex(g, 152, centerX, 65, 3, 2);
            PuzzleCanvas.drawLines(g, 60, 90, 2);
        }

    }

    private static void drawRisingCharacter(Graphics g) {
        if (GameState.barHidden) {
            return;
        }
        int skipFrom = PuzzleCanvas.originY + (PuzzleCanvas.boardSize >> 1) - imageHeight(157);
        int skipTo = PuzzleCanvas.originY + (PuzzleCanvas.boardSize >> 1) - PuzzleCanvas.barOffset * 3;
        int zone = PuzzleCanvas.originX + (PuzzleCanvas.boardSize >> 1);
        int skipRegion = imageHeight(157) >> 1;

        if (skipTo <= PuzzleCanvas.centerY - skipRegion && skipFrom <= PuzzleCanvas.centerY - skipRegion) {
            drawCharacter(g, zone, skipTo > skipFrom ? skipTo : skipFrom, 6, 1, 2, false);
        }
    }

    private static void drawBanner(Graphics g, int msgIndex, int y) {

        int width = PuzzleCanvas.screenWidth;
        int msgWidth;
        if (msgIndex != -1) {
            msgWidth = stringWidth(PuzzleCanvas.strings[msgIndex], 2);
        } else {
            msgWidth = 100;
        }
        int patchWidth = PuzzleCanvas.imageWidth(142);
        int patchHeight = PuzzleCanvas.imageHeight(142);

        int startY = PuzzleCanvas.originY + PuzzleCanvas.labelY - (patchHeight >> 1);
        int patchHalf = patchWidth / 2;

        int leftX = PuzzleCanvas.centerX - msgWidth / 2 - width / 20 - patchHalf;
        int rightX = PuzzleCanvas.centerX + msgWidth / 2 + width / 20;

        if (msgWidth > (PuzzleCanvas.screenWidth << 1) / 3) {
            leftX += width / 20;
            rightX -= width / 20;
        }

        int startX = leftX + patchHalf;
        int stripWidth = rightX - startX + 1;

        g.setClip(startX, startY, stripWidth, patchHeight);
        for (int x = startX; x < startX + stripWidth; x += PuzzleCanvas.imageWidth(9)) {
            PuzzleCanvas.drawSprite(g, 9, x, startY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(leftX, startY, patchHalf, patchHeight);
        PuzzleCanvas.drawSprite(g, 142, leftX, startY, Graphics.TOP | Graphics.LEFT);

        g.setClip(rightX, startY, patchHalf, patchHeight);
        PuzzleCanvas.drawSprite(g, 142, rightX - patchHalf, startY, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);

        if (msgIndex != -1) {
            PuzzleCanvas.drawStringByIndex(g, msgIndex, PuzzleCanvas.centerX, y, 2, 2);
        }
    }

    static void openMenu(int menu) {

        GameState.inMenu = true;
        highlightIndex = -1;

        if (!menuMusicOn) {
            PuzzleCanvas.controlSound(1, 1, 0);
        }
        if (!menuMusicOn) {
            menuMusicOn = true;
            PuzzleCanvas.controlSound(0, 0, 1);
        }

        System.currentTimeMillis();
        PuzzleCanvas.clearSoftKeys();
        menuId = menu;
        String choices = null;
        if (menuId == 0) {
            choices = " \u001d!\"\u001f\u001e\u00af";
            menuHelpIds = "FGHIJK\u00b0";
        } else if (menuId == 1) {
            choices = "$%&'";
            menuHelpIds = "VWXY";
            PuzzleCanvas.showSoftKey(1);
        } else if (menuId == 4) {
            choices = "Z[\\]";
            menuHelpIds = "QRST";
            PuzzleCanvas.showSoftKey(1);
        } else if (menuId == 3) {
            choices = "8;?BE";
            menuHelpIds = "LMNOP";
            PuzzleCanvas.showSoftKey(1);
        } else if (menuId != 5 && menuId != 8 && menuId != 9 && menuId != 6) {
            if (menuId == 2) {
                choices = "()";
                PuzzleCanvas.showSoftKey(1);
            } else if (menuId == 7) {
                PuzzleCanvas.wrapStringByIndex(178, 147, 220, 2, false);
                choices = "";
                PuzzleCanvas.showSoftKey(1);
            }
        } else {
            choices = "*+";
            if (menuId == 9) {
                PuzzleCanvas.wrapStringByIndex(26, 138, 110, 2, false);
            }
            if (menuId == 8) {
                PuzzleCanvas.wrapStringByIndex(25, 138, 110, 2, false);
            }
            if (menuId == 6) {
                PuzzleCanvas.wrapStringByIndex(177, 147, 220, 2, false);
            }
        }
        labelCount = choices.length();
        int[] skipIndices = { -1, -1, -1 };

        if (menuId == 0) {
            if (GameState.gameType < 1) {
                skipIndices[0] = 0;
                labelCount--;
            }
            if (GameState.moreGamesUrl == null) {
                labelCount--;
            }
            PuzzleCanvas.showSoftKey(12);
        } else if (menuId == 3 && languageNames.length() <= 1) {
            skipIndices[0] = 1;
            labelCount--;
        }
        int offset = 0;
        for (int i = 0; i < labelCount; i++) {
            if (skipIndices[2] >= 0 && i + 2 >= skipIndices[2]) {
                offset = 3;
            } else if (skipIndices[1] >= 0 && i + 1 >= skipIndices[1]) {
                offset = 2;
            } else if (skipIndices[0] >= 0 && i >= skipIndices[0]) {
                offset = 1;
            }
            menuLabels[i] = PuzzleCanvas.strings[choices.charAt(i + offset)];
            menuLabels[i + labelCount] = PuzzleCanvas.strings[menuHelpIds.charAt(i + offset)];
        }
        getFontHeight(2);
        activeFlags |= 1;
        menuSelected = 0;
        pendingFlags |= 1;

        if (menuId != 5 && menuId != 9 && menuId != 8 && menuId != 2 && menuId != 6 && menuId != 7) {
            menuHelpWidth = wrapText(menuLabels[menuSelected + labelCount], 0, menuLabels[menuSelected + labelCount].length(), 145, 70, 3, true);
        }
    }

    private static void closeMenu(int menu) {
        activeFlags = pendingFlags &= ~1;
    }

    private static void resumeGame() {
        GameState.inMenu = false;
        fullRedraw = true;
        clearEffectStates();
        if (GameState.gameType != 2) {
            menuMusicOn = false;
            PuzzleCanvas.controlSound(0, 1, 0);
            PuzzleCanvas.controlSound(1, 0, 1);
        }

        if (GameState.gameType >= 1) {
            PuzzleCanvas.setScreen(savedScreen);
            GameState.setPhase(GameState.savedPhase);
            GameState.level = GameState.savedLevel;
            dialogTicks = savedDialogTicks;

            if (GameState.gamePhase <= 1) {
                GameState.setPhase(4);
            }
            if (GameState.gamePhase == 12) {
                GameState.cursorIndex = -1;
                GameState.gamePhase = GameState.resumePhase;
                GameState.restoreLevel();
            }

            PuzzleCanvas.clearSoftKeys();
            PuzzleCanvas.showSoftKey(0);
            if (GameState.gameType == 2) {
                if (isMarked(GameState.level, GameState.stage)) {
                    if (GameState.gamePhase != 3) {
                        PuzzleCanvas.wrapStringByIndex(174, 212, PuzzleCanvas.getFontHeight(3) << 1, 3, false);
                    } else {
                        PuzzleCanvas.wrapStringByIndex(172, 212, PuzzleCanvas.getFontHeight(3) << 1, 3, false);
                    }
                }
                GameState.recordPending = false;
                PuzzleCanvas.showSoftKey(7);
            } else {
                if (groupCount <= 0 && !findFirstMove(bitboards)) {
                    GameState.setPhase(10);
                }
                PuzzleCanvas.showSoftKey(2);
            }

            needsRepaint = true;
        }
    }

    static void startGame(int gameMode) {
        firstFrame = true;
        GameState.finished = false;
        GameState.failed = false;
        paused = false;
        GameState.gameType = gameMode;
        int current = gameMode;
        GameState.score = 0;
        layoutIndex = nextRandom(panelLayouts.length);
        flipped = false;
        GameState.bonus = 0;
        frameCount = 0;
        tickCount = 0;
        GameState.level = 0;
        spareBoards = 2;
        if (GameState.timedMode) {
            GameState.timeLeft = 0;
        }
        GameState.setPhase(4);
        if (current == 3) {
            GameState.level = 4;
        }
        startLevel(current);
        if (current == 3) {
            GameState.level = 5;
        } else if (current == 2) {
            // first level not yet marked in any of the four 25-level words
            int levelIndex = 0;
            int free0;
            if ((free0 = nextSetBit(~(long) markWord0, 0)) >= 0 && free0 < 25) {
                levelIndex = free0;
            } else {
                int free1;
                if ((free1 = nextSetBit(~(long) markWord1, 0)) >= 0 && free1 < 25) {
                    levelIndex = free1 + 25;
                } else {
                    int free2;
                    if ((free2 = nextSetBit(~(long) markWord2, 0)) >= 0 && free2 < 25) {
                        levelIndex = free2 + 50;
                    } else {
                        int free3;
                        if ((free3 = nextSetBit(~(long) markWord3, 0)) >= 0 && free3 < 25) {
                            levelIndex = free3 + 75;
                        }
                    }
                }
            }
            GameState.level = levelIndex / 5;
            GameState.stage = levelIndex % 5;
            if (isMarked(GameState.level, GameState.stage)) {
                wrapStringByIndex(174, 212, getFontHeight(3) << 1, 3, false);
            }
            effectChain[0] = -1;
            loadLevel(GameState.level, GameState.stage, false);
        }
        if (current == 4) {
            endlessGems = 0;
        }
        selection = 0;
        clearSoftKeys();
        showSoftKey(0);
        if (gameMode == 2) {
            if (GameState.hintsEnabled) {
                GameState.showHint(6);
            }
            showSoftKey(3);
        } else {
            showSoftKey(2);
            if (menuMusicOn) {
                int channel = 1;
                int stop = -1;
                controlSound(stop, channel, 0);
                menuMusicOn = false;
                controlSound(1, 0, 1);
            }
        }
        GameState.busy = false;
        needsRepaint = true;
        setScreen(1);
    }

    static boolean unlockItem(int index) {
        if (!itemUnlocked[index]) {
            GameState.unlockedMask |= 1 << index;
            for (int slot = 0; slot < tagX.length; slot++) {
                tagTimers[slot] = -1;
            }
            itemUnlocked[index] = true;
            GameState.saveSettings();
            return true;
        }
        return false;
    }

    private static void drawCharacters(Graphics graphics, int first, int last) {
        boolean blink = (pendingFlags & 1) != 0 && menuId == 5;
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
            blinkingCharacter = first + nextRandom(first - last) - 1;
            eyeVariants[blinkingCharacter] = (short) nextRandom(5);
        } else {
            blinkingCharacter = -1;
        }
        for (int link = last - 1; link >= first - 1; link--) {
            short baseX = (short) drawTable
                    .charAt(link << 1);
            int baseY = Math.min((short) drawTable
                    .charAt((link << 1) + 1),
                    (short) drawTable
                    .charAt((link << 1) + 1) + characterDrops[link]);
            if ((short) drawTable
                    .charAt(link << 1) < dropFront && baseY
                    < (short) drawTable
                    .charAt((link << 1) + 1)) {
                characterDrops[link] += (short) Math.min(characterDrops[link] + 1, 20);
            }
            graphics.setClip(baseX, baseY,
                    imageWidth(drawTable
                    .charAt(link)),
                    imageHeight(drawTable
                    .charAt(link)));
            drawSprite(graphics,
                    drawTable
                    .charAt(link), baseX, baseY, 20);
            if (link != blinkingCharacter) {
                short frame = (short) drawTable
                        .charAt(link << 1);
                short frameOffsetY = (short) drawTable.charAt((frame << 1) + 1);
                short frameWidth = (short) drawTable.charAt(frame << 1);
                short frameHeight = (short) drawTable.charAt((frame << 1) + 1);
                int innerX = baseX
                        + (short) drawTable
                        .charAt(link << 1);
                int innerY = baseY
                        + (short) drawTable
                        .charAt((link << 1) + 1);
                graphics.setClip(innerX, innerY, frameWidth, frameHeight);
                drawSprite(graphics, blink ? 7 : 133, innerX, innerY - frameOffsetY, 20);
                short detailFrame = (short) drawTable
                        .charAt((link << 1) + 1);
                short detailOffsetY = (short) drawTable.charAt((detailFrame << 1) + 1);
                short detailWidth = (short) drawTable.charAt(detailFrame << 1);
                short detailHeight = (short) drawTable.charAt((detailFrame << 1) + 1);
                int variant = frame
                        * (drawTable
                        .length() / variantCount) + (eyeVariants[link] << 1);
                int detailX = innerX
                        + (short) drawTable
                        .charAt(variant);
                int detailY = innerY
                        + (short) drawTable
                        .charAt(variant + 1);
                graphics.setClip(detailX, detailY, detailWidth, detailHeight);
                drawSprite(graphics, 17, detailX, detailY - detailOffsetY, 20);
                int secondX = innerX
                        + (short) drawTable
                        .charAt(variant);
                int secondY = innerY
                        + (short) drawTable
                        .charAt(variant + 1);
                graphics.setClip(secondX, secondY, detailWidth, detailHeight);
                drawSprite(graphics, 17, secondX, secondY - detailOffsetY, 20);
            } else {
                drawTable
                        .charAt(((short) drawTable
                        .charAt(link << 1) << 1) + 1);
                int innerX = baseX
                        + (short) drawTable
                        .charAt(link << 1);
                int innerY = baseY
                        + (short) drawTable
                        .charAt((link << 1) + 1);
                graphics.setClip(innerX, innerY, imageWidth(77), imageHeight(77));
                drawSprite(graphics, 77, innerX, innerY, 20);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawCharacterAt(Graphics graphics, int x, int y, int index) {
        boolean blink = (pendingFlags & 1) != 0 && menuId == 5;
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
                imageWidth(drawTable
                .charAt(index)),
                imageHeight(drawTable
                .charAt(index)));
        drawSprite(graphics,
                drawTable
                .charAt(index), x, y, 20);
        short frame = (short) drawTable
                .charAt(index << 1);
        short frameOffsetY = (short) drawTable.charAt((frame << 1) + 1);
        short frameWidth = (short) drawTable.charAt(frame << 1);
        short frameHeight = (short) drawTable.charAt((frame << 1) + 1);
        int innerX = x
                + (short) drawTable
                .charAt(index << 1);
        int innerY = y
                + (short) drawTable
                .charAt((index << 1) + 1);
        graphics.setClip(innerX, innerY, frameWidth, frameHeight);
        drawSprite(graphics, blink ? 7 : 133, innerX, innerY - frameOffsetY, 20);
        short detailFrame = (short) drawTable
                .charAt((index << 1) + 1);
        short detailOffsetY = (short) drawTable.charAt((detailFrame << 1) + 1);
        short detailWidth = (short) drawTable.charAt(detailFrame << 1);
        short detailHeight = (short) drawTable.charAt((detailFrame << 1) + 1);
        int variant = frame
                * (drawTable
                .length() / variantCount) + (eyeVariants[index] << 1);
        int detailX = innerX
                + (short) drawTable
                .charAt(variant);
        int detailY = innerY
                + (short) drawTable
                .charAt(variant + 1);
        graphics.setClip(detailX, detailY, detailWidth, detailHeight);
        drawSprite(graphics, 17, detailX, detailY - detailOffsetY, 20);
        int secondX = innerX
                + (short) drawTable
                .charAt(variant);
        int secondY = innerY
                + (short) drawTable
                .charAt(variant + 1);
        graphics.setClip(secondX, secondY, detailWidth, detailHeight);
        drawSprite(graphics, 17, secondX, secondY - detailOffsetY, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    static void initBoardTables() {
        offsetX = 0;
        offsetY = 0;
        scoreY = 7;
        originX = 12;
        originY = 27;
        for (int i = 0; i < 30; i++) {
            sparkleCells[i] = -1;
            sparkleX[i] = -1;
            sparkleY[i] = -1;
            sparkleFrames[i] = -1;
        }
        for (int i = 0; i < 40; i++) {
            effects[i] = -1;
        }
        for (int i = 0; i < 32; i++) {
            effectOffsets[i] = -1;
        }
        for (int i = 0; i < 16; i++) {
            tears[i] = -1;
        }
        int one = 16384;
        int fullTurn = 6432;
        int step = 402;
        int angle = 0;
        // cosine/sine pairs in fixed point, 1608 being a quarter turn
        for (int i = 0; i < unitCircle.length; i += 2) {
            unitCircle[i] = sineFixed(1608 - angle);
            unitCircle[i + 1] = sineFixed(angle);
            angle += step;
        }
    }

    static final void paintScreen(Graphics screenGraphics) {
        try {
            if (GameState.ready) {
                boolean overlayScreen = (pendingFlags & 1) != 0;
                if (screenId == 11 || screenId == 4 || screenId == 9 || screenId == 8 || screenId == 10) {
                    overlayScreen = true;
                }
                drawGame:
                {
                    if (!overlayScreen) {
                        Graphics g = screenGraphics;
                        if (GameState.gamePhase == 3 && !fullRedraw) {
                            fullRedraw = true;
                        }
                        if (needsRepaint) {
                            clearArea(g, originX, originY, boardSize, boardSize);
                            paintGraphics = g;
                            tiles:
                            {
                                if (GameState.gamePhase == 8) {
                                    // tiles falling into place
                                    drawBoardBase(paintGraphics);
                                    Graphics boardGraphics = paintGraphics;
                                    int fallSpeed = GameState.frame + 1;
                                    int left = originX;
                                    int top = originY;
                                    boardGraphics.setClip(left, top, 216, 216);
                                    fallDone = true;
                                    if (GameState.fallStep == 0) {
                                        fallProgress = 0;
                                    }
                                    fallProgress += GameState.fallStep;
                                    for (int cell = 0; cell < 36; cell++) {
                                        long cellBit = 1L << cell;
                                        if (colorAt(cellBit, bitboards) >= 0) {
                                            boolean selected = false;
                                            int column = cell % 6;
                                            int x = left + column * 36;
                                            if (blockCell == cell) {
                                                selected = true;
                                            } else if ((bitboards[blockLayer] & cellBit) != 0L) {
                                                continue;
                                            }
                                            int target;
                                            int progress;
                                            int y;
                                            if (fallTable[cell] >= 0) {
                                                if ((bitboards[frameHeight] & 1L << cell) == 0L) {
                                                    target = fallTable[cell] * 36;
                                                    progress = fallProgress;
                                                    y = top + cell / 6 * 36 + Math.min(progress, target);
                                                } else {
                                                    target = fallTable[cell] * 36;
                                                    progress = -GameState.dropOffset;
                                                    y = top + cell / 6 * 36 + Math.min(progress, target);
                                                }
                                            } else {
                                                int rowsAbove = -fallTable[cell] >> 16;
                                                int distance = -fallTable[cell] & 0xffff;
                                                int delay = Math.min(20 * -rowsAbove + fallSpeed * 3, 0);
                                                if (newBlock && column == extraColumn) {
                                                    target = (distance + extraCount) * 36;
                                                    progress = fallProgress + delay;
                                                    y = top - rowsAbove * 36 + Math.min(progress, target) - extraCount * 36;
                                                } else if ((bitboards[frameHeight] & columnMask << cell % 6) == 0L) {
                                                    target = distance * 36;
                                                    progress = fallProgress + delay;
                                                    y = top - rowsAbove * 36 + Math.min(fallProgress + delay, distance * 36);
                                                } else {
                                                    target = distance * 36;
                                                    progress = -GameState.dropOffset - rowsAbove * 20;
                                                    y = top - rowsAbove * 36 + Math.min(target, progress);
                                                }
                                            }
                                            if (progress < target) {
                                                fallDone = false;
                                            }
                                            hasBits(1L << cell, frameHeight, bitboards);
                                            drawTile(boardGraphics, cell, x, y, -1, selected);
                                            if (hasBits(cellBit, lockLayer, bitboards)) {
                                                boardGraphics.setClip(left, top, 216, 216);
                                                boardGraphics.clipRect(x, y, imageWidth(128), imageHeight(128));
                                                drawSprite(boardGraphics, 128, x, y, 20);
                                            }
                                        }
                                    }
                                    if (!newBlock && blockCell >= 0 && extraColumn >= 0) {
                                        for (int n = 0; n < extraCount; n++) {
                                            int x = left + extraColumn * 36;
                                            int rowsAbove = extraCount - n + extraOffset;
                                            int distance = extraOffset + extraCount;
                                            int y = top - rowsAbove * 36 + Math.min(fallProgress, distance * 36);
                                            drawEdgeTile(boardGraphics, n * 6 + extraColumn, x, y,
                                                    extraColors[extraCount - n - 1], false);
                                        }
                                    }
                                    boardGraphics.setClip(0, 0, screenWidth, screenHeight);
                                } else {
                                    if (GameState.gamePhase == 0) {
                                        break drawGame;
                                    }
                                    drawBoardBase(paintGraphics);
                                    paths:
                                    {
                                        if (groupFlags > 0 && comboLevel < 2 && GameState.gamePhase != 5) {
                                            Graphics pathGraphics = g;
                                            int size = imageWidth(57);
                                            int half = size >> 1;
                                            for (int path = 0; path < groupCount; path++) {
                                                int progress;
                                                if ((progress = outlineSteps[path]) != -1) {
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
                                                        drawSprite(pathGraphics, (int) "".charAt(groupColors[path]),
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
                                    allCellsDrawn = true;
                                    tileGraphics.setClip(left + 10, top + 10, boardSize, boardSize);
                                    for (int cell = 0; cell < 36; cell++) {
                                        long cellBit = 1L << cell;
                                        boolean inBlock = (bitboards[blockLayer] & cellBit) != 0L;
                                        if (colorAt(cellBit, bitboards) != -1 || hasBits(cellBit, clearLayer, bitboards)) {
                                            int column = cell % 6;
                                            int row = cell / 6;
                                            int dx = 0;
                                            int dy = 0;
                                            int y = top + row * 36;
                                            int x = left + column * 36;
                                            // a shifting column wraps its end tile around the board
                                            if (boardDropping || slideColumn == column || pairColumn == column) {
                                                dy = columnShift;
                                                if (boardDropping && column % 2 == 0) {
                                                    dy = -dy;
                                                }
                                                if (row == 5 && dy < 0) {
                                                    int wrapped = cell - 30;
                                                    if (cell - 6 == blockCell) {
                                                        drawEdgeTile(tileGraphics, wrapped, x, dy + y + 36, -1, false);
                                                        drawEdgeTile(tileGraphics, wrapped + 1, x + 36, dy + y + 36, -1, false);
                                                    } else {
                                                        drawEdgeTile(tileGraphics, wrapped, x, dy + y + 36, -1, inBlock);
                                                    }
                                                } else if (row == 0 && dy > 0) {
                                                    int wrapped = cell + 30;
                                                    if (cell == blockCell) {
                                                        drawEdgeTile(tileGraphics, wrapped, x, top - 36 + dy, -1, false);
                                                        drawEdgeTile(tileGraphics, wrapped + 1, x + 36, top - 36 + dy, -1, false);
                                                    } else {
                                                        drawEdgeTile(tileGraphics, wrapped, x, top - 36 + dy, -1, inBlock);
                                                    }
                                                }
                                            }
                                            // a shifting row wraps its end tile around the board
                                            if (slideRow == row || pairRow == row) {
                                                dx = rowShift;
                                                if (column == 5 && rowShift < 0) {
                                                    if (cell - 1 == blockCell) {
                                                        drawEdgeTile(tileGraphics, cell - 5, dx + x + 36, y, -1, false);
                                                        drawEdgeTile(tileGraphics, cell - 5 + 6, dx + x + 36, dy + y + 36, -1,
                                                                false);
                                                    } else {
                                                        drawEdgeTile(tileGraphics, cell - 5, dx + x + 36, y, -1, inBlock);
                                                    }
                                                } else if (column == 0 && rowShift > 0) {
                                                    if (cell == blockCell) {
                                                        drawEdgeTile(tileGraphics, cell + 6 - 1, left - 36 + dx, y, -1, false);
                                                        drawEdgeTile(tileGraphics, cell + 6 - 1 + 6, left - 36 + dx, y + 36, -1,
                                                                false);
                                                    } else {
                                                        drawEdgeTile(tileGraphics, cell + 6 - 1, left - 36 + dx, y, -1, inBlock);
                                                    }
                                                }
                                            }
                                            drawTile(tileGraphics, cell, dx + x, dy + y, -1, inBlock);
                                        }
                                    }
                                    tileGraphics.setClip(0, 0, screenW, screenH);
                                    Graphics sparkleGraphics = g;
                                    int sparkleCount;
                                    if ((sparkleCount = countLocks(bitboards)) != 0) {
                                        int sparkleCell = -1;
                                        for (int n = 0; n < sparkleCount; n++) {
                                            sparkleGraphics.setClip(originX, originY, boardSize, boardSize);
                                            int sparkleLeft = originX;
                                            int sparkleTop = originY;
                                            if ((sparkleCell = nextSetBit(bitboards[lockLayer], sparkleCell + 1)) == -1) {
                                                break tiles;
                                            }
                                            int sy = sparkleTop + sparkleCell / 6 * 36;
                                            int sx = sparkleLeft + sparkleCell % 6 * 36;
                                            if (GameState.gamePhase == 9) {
                                                if (slideColumn != sparkleCell % 6 && pairColumn != sparkleCell % 6) {
                                                    if (slideRow == sparkleCell / 6 || pairRow == sparkleCell / 6) {
                                                        sx += rowShift;
                                                    }
                                                } else {
                                                    sy += columnShift;
                                                }
                                            }
                                            if ((newLocks & 1L << sparkleCell) == 0L) {
                                                sparkleGraphics.clipRect(sx, sy, imageWidth(128), imageHeight(128));
                                                drawSprite(sparkleGraphics, 128, sx, sy, 20);
                                            }
                                            boolean found = false;
                                            int slot = 0;
                                            for (int s = 0; s < 30; s++) {
                                                if (sparkleCells[s] != -1 && sparkleCells[s] == sparkleCell) {
                                                    found = true;
                                                    slot = s;
                                                    break;
                                                }
                                            }
                                            if (found) {
                                                if (sparkleFrames[slot] == 5) {
                                                    sparkleCells[slot] = -1;
                                                } else {
                                                    drawSparkle(sparkleGraphics, sx + sparkleX[slot], sy + sparkleY[slot],
                                                            sparkleFrames[slot]);
                                                    sparkleFrames[slot]++;
                                                }
                                            } else if (nextRandom(7) == 1) {
                                                for (int s = 0; s < 30; s++) {
                                                    if (sparkleCells[s] == -1) {
                                                        sparkleCells[s] = sparkleCell;
                                                        sparkleFrames[s] = 0;
                                                        int offset = nextRandom(drawTable
                                                                .length() / 2) << 1;
                                                        sparkleX[s] = drawTable
                                                                .charAt(offset);
                                                        sparkleY[s] = drawTable
                                                                .charAt(offset + 1);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        sparkleGraphics.setClip(0, 0, screenW, screenH);
                                    }
                                }
                            }
                            if (GameState.gamePhase != 8) {
                                for (int cell = 0; cell < 36; cell++) {
                                    if ((1L << cell & bitboards[bombLayer]) != 0L) {
                                        int column = cell % 6;
                                        int row = cell / 6;
                                        int x = originX + column * 36;
                                        int y = originY + row * 36;
                                        int dx = 0;
                                        int dy = 0;
                                        if (slideColumn != column && pairColumn != column) {
                                            if (slideRow == row || pairRow == row) {
                                                dx = rowShift;
                                                if (column == 5 && rowShift < 0) {
                                                    drawCellOverlay(g, cell - 5, x + dx + 36, y);
                                                } else if (column == 0 && rowShift > 0) {
                                                    drawCellOverlay(g, cell + 6 - 1, x - 36 + dx, y);
                                                }
                                            }
                                        } else {
                                            dy = columnShift;
                                            if (row == 5 && columnShift < 0) {
                                                drawCellOverlay(g, cell - 30, x, y + dy + 36);
                                            } else if (row == 0 && columnShift > 0) {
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
                                    g.setClip(0, 0, screenW, screenH);
                                    break;
                                }
                                if (colHits[crackCell] > -1) {
                                    int hits;
                                    if ((hits = colHits[crackCell]) < 0 || colMarks[crackCell] == -1) {
                                        break;
                                    }
                                    int sliceOffset = hits << 2;
                                    char image = gemImages.charAt(colMarks[crackCell]);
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
                                    drawSprite(g, image, x + 3, y, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 36 - 9 + inset, y - 3 - sliceHeight + sliceOffset, crackWidth - (inset << 1),
                                            sliceHeight);
                                    drawSprite(g, image, x + 36 - 9, y - 3, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 18 + inset, y + sliceOffset, crackWidth - (inset << 1), sliceHeight);
                                    drawSprite(g, image, x + 18, y, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 14 + inset, y + 17 + sliceOffset + sliceHeight, crackWidth - (inset << 1),
                                            sliceHeight);
                                    drawSprite(g, image, x + 14, y + 17, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 36 - 15 + inset, y + 23 - sliceHeight + sliceOffset, crackWidth - (inset << 1),
                                            sliceHeight);
                                    drawSprite(g, image, x + 36 - 15, y + 23, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + 7 + inset, y + 36 - 7 + sliceOffset, crackWidth - (inset << 1), sliceHeight);
                                    drawSprite(g, image, x + 7, y + 36 - 7, 20);
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    g.clipRect(x + inset + 36 - 3, y + 36 - 11 + sliceOffset + (sliceHeight << 1),
                                            crackWidth - (inset << 1), sliceHeight);
                                    drawSprite(g, image, x + 36 - 3, y + 36 - 11, 20);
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
                                        int ringX = baseX + 36 * (cell % 6);
                                        int ringY = baseY + 36 * (cell / 6);
                                        for (int point = 0; point < 32; point += 2) {
                                            g.setClip(originX, originY, boardSize, boardSize);
                                            int x = ringX + toIntFixed(multiplyFixed(unitCircle[point], 1024 * ((pulseStep << 1) + 18)));
                                            int y = ringY + toIntFixed(multiplyFixed(unitCircle[point + 1],
                                                    1024 * ((pulseStep << 1) + 18)));
                                            g.clipRect(x - half, y - half, size, size);
                                            drawSprite(g, "".charAt((point >> 1) % 5), x - half,
                                                    y - half - frameOffset, 20);
                                        }
                                    }
                                }
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            int blinkCell = 0;
                            while (true) {
                                if (blinkCell >= 36) {
                                    g.setClip(0, 0, screenW, screenH);
                                    break;
                                }
                                if (blinkTimers[blinkCell] > -1) {
                                    int frame;
                                    if ((frame = blinkTimers[blinkCell]) == -1 || blinkStates[blinkCell] == -1) {
                                        break;
                                    }
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    char image = drawTable.charAt(blinkStates[blinkCell]);
                                    char offsetY = drawTable.charAt(frame * 2 + 1);
                                    char width = drawTable.charAt(frame * 2);
                                    char height = drawTable.charAt(frame * 2 + 1);
                                    int x = originX + blinkCell % 6 * 36 - 9;
                                    int y = originY + blinkCell / 6 * 36 - (height - 36) / 2;
                                    g.clipRect(x, y, width, height);
                                    drawSprite(g, image, x, y - offsetY, 20);
                                }
                                blinkCell++;
                            }
                            if (GameState.gameType == 2 && GameState.gamePhase != 12
                                    && isMarked(GameState.level, GameState.stage) && !GameState.turnLocked) {
                                g.setColor(32512);
                                g.fillRect(originX, originY + labelY - getFontHeight(2) - 3, 216, getFontHeight(2) * 3 + 6);
                                if (GameState.gamePhase == 3) {
                                    drawStringByIndex(g, 21, originX + labelY, originY + labelY - getFontHeight(2), 2, 2);
                                    drawLines(g, originX + 2, originY + labelY, 2);
                                } else {
                                    drawStringByIndex(g, 173, originX + labelY, originY + labelY - getFontHeight(2), 2, 2);
                                    drawLines(g, originX + 2, originY + labelY, 2);
                                }
                            }
                            if (GameState.gameType != 2 && (GameState.gamePhase == 3 || GameState.gamePhase == 10)) {
                                int middleY = originY + labelY;
                                int halfLine = getFontHeight(2) >> 1;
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
                                            g.setClip(0, 0, screenW, screenH);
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
                                        drawRisingCharacter(g);
                                        drawSprite(g, 129, centerX, middleY, 24);
                                        drawSprite(g, 129, centerX, middleY, 20);
                                        drawSprite(g, 130, centerX, middleY, 40);
                                        drawSprite(g, 130, centerX, middleY, 36);
                                        drawBanner(g, 17, textY - halfLine);
                                        g.setColor(16776960);
                                        drawNumber(g, levelScore, centerX - (numberWidth(levelScore, 2) >> 1), textY + halfLine, 2);
                                        if (gemsCollected == -1 && dialogTicks == 45) {
                                            dialogTicks = 0;
                                            GameState.dialogState = 4;
                                        }
                                    } else if (GameState.dialogState == 4) {
                                        g.setColor(254);
                                        g.fillRect(11, 27, 220, 220);
                                        barOffset -= dialogTicks;
                                        drawRisingCharacter(g);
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
                                        if (spareBoards > 0) {
                                            int lineY = 120 + (getFontHeight(2) << 1) / 2;
                                            drawBanner(g, -1, 0);
                                            int x = centerX;
                                            drawStringByIndex(g, 14, x, 120, 2, 2);
                                            drawStringByIndex(g, 15, x, lineY, 2, 2);
                                            int numberX = x + (stringWidth(strings[15], 2) >> 1) + getCharAdvance(' ', 2);
                                            drawNumber(g, spareBoards - 1, numberX, lineY, 2);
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
                                            GameState.setPhase(4);
                                            setScreen(1);
                                        }
                                    } else if (GameState.dialogState == 10) {
                                        drawBanner(g, 12, textY);
                                    }
                                    dialogTicks++;
                                }
                            }
                            if (GameState.gamePhase == 11) {
                                if (GameState.unlockedItem >= 0) {
                                    drawOverlayPanel(g, false);
                                    drawStringByIndex(g, 22, centerX, 65, 3, 2);
                                    drawPreview(g, GameState.unlockedItem, centerX, 140);
                                    drawStringByIndex(g, 23, centerX, 70 + getFontHeight(3), 3, 2);
                                    drawStringByIndex(g, "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".charAt(GameState.unlockedItem),
                                            centerX, 180, 3, 2);
                                }
                            } else if (GameState.gamePhase == 12 && comboLevel == 1) {
                                drawOverlayPanel(g, true);
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (fullRedraw || GameState.gamePhase == 3) {
                                if (GameState.gameType != 2) {
                                    drawSprite(g, drawTable.charAt(layoutIndex), 0, 296, 20);
                                } else {
                                    drawSprite(g, drawTable.charAt(layoutIndex), 0, 296, 20);
                                    drawSprite(g, drawTable.charAt(layoutIndex), 0, 296, 20);
                                }
                                if (GameState.gameType == 2) {
                                    drawSpriteLayout(g, puzzleLayouts[layoutIndex]);
                                    drawSpriteLayout(g,
                                            "");
                                    for (int stageIndex = 0; stageIndex < stageCount; stageIndex++) {
                                        if (GameState.stage != stageIndex) {
                                            drawTargetBoard(g, 40 + stageIndex * 40, stripY, 3, GameState.level, stageIndex);
                                        }
                                    }
                                    drawTargetBoard(g, 40 + 40 * GameState.stage, stripY, 5, GameState.level,
                                            GameState.stage);
                                } else if (GameState.gameType == 4) {
                                    drawSprite(g, drawTable.charAt(0), 0, 296, 20);
                                    drawSpriteLayout(g, panelLayouts[0]);
                                    drawSpriteLayout(g,
                                            "");
                                } else {
                                    drawSpriteLayout(g, panelLayouts[layoutIndex]);
                                    drawSpriteLayout(g,
                                            "");
                                    int rowWidth = imageWidth(36) * spareBoards;
                                    int x = (screenW - rowWidth) / 2;
                                    for (int life = 0; life < spareBoards; life++) {
                                        if (spareLossFrame != -1 && life == spareBoards - 1) {
                                            char height = ""
                                                    .charAt(2 * spareLossFrame + 1);
                                            int extra = height - imageHeight(36);
                                            char offsetY = "".charAt(2 * spareLossFrame + 1);
                                            char width = ""
                                                    .charAt(2 * spareLossFrame);
                                            g.setClip(x - (scale - imageWidth(36)) / 2, 249 - extra / 2, width, height);
                                            drawSprite(g, 6, x - (scale - imageWidth(36)) / 2, 249 - extra / 2 - offsetY, 20);
                                            spareLossFrame--;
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
                                    || GameState.gameType == 1 || GameState.gameType == 3 || GameState.gamePhase == 10) {
                                g.setClip(0, 0, screenWidth, screenHeight);
                                if (GameState.messageVisible || GameState.level > 0) {
                                    int percent;
                                    if (GameState.gameType == 4) {
                                        // each stage lasts 10 longer than the previous one
                                        int threshold = 0;
                                        int stage = 0;
                                        for (; threshold <= endlessGems; threshold += 200 + stage * 10) {
                                            stage++;
                                        }
                                        int stageStart = threshold - (200 + stage * 10);
                                        stage--;
                                        percent = (endlessGems - stageStart) * 100 / (200 + stage * 10);
                                    } else {
                                        percent = gemsCollected * 100 / gemGoal;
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
                            if (!GameState.messageVisible && GameState.gamePhase != 3 && GameState.gamePhase != 10) {
                                for (int popup = 0; popup < tagX.length; popup++) {
                                    g.setClip(originX, originY, boardSize, boardSize);
                                    if (tagTimers[popup] != -1) {
                                        tagTimers[popup]++;
                                        int rise = -tagTimers[popup];
                                        if (tagTimers[popup] == 20) {
                                            tagTimers[popup] = -1;
                                        }
                                        if (!tagPlaced[popup]) {
                                            // move the popup above, below, left or right of any popup it overlaps
                                            int index = popup;
                                            int attempt = 0;
                                            int x = tagX[index];
                                            int y = tagY[index];
                                            int width = tagWidth[index];
                                            int height = tagHeight[index];
                                            boolean retry = true;
                                            int right = originX + 216;
                                            int bottom = originY + 216;
                                            int passes = 0;
                                            boolean placed;
                                            placement:
                                            while (true) {
                                                if (retry && passes < 110) {
                                                    retry = false;
                                                    for (int other = 0; other < tagX.length; other++) {
                                                        if (tagTimers[other] == -1 || other == index) {
                                                            continue;
                                                        }
                                                        int otherX = tagX[other];
                                                        int otherY = tagY[other] - tagTimers[other];
                                                        if (((otherX < x || otherX > x + width)
                                                                && (x < otherX || x > otherX + tagWidth[other]) || (otherY < y
                                                                || otherY > y + height)
                                                                && (y < otherY || y > otherY + tagHeight[other])) && x >= originX
                                                                && y >= originY && x + width <= right && y + height <= bottom) {
                                                            continue;
                                                        }
                                                        retry = true;
                                                        attempt++;
                                                        x = tagX[index];
                                                        y = tagY[index];
                                                        width = tagWidth[index];
                                                        height = tagHeight[index];
                                                        if (attempt == 1) {
                                                            y -= height + 6 + tagHeight[other];
                                                        } else if (attempt == 2) {
                                                            y += height + 6 + tagHeight[other];
                                                        } else if (attempt == 3) {
                                                            x -= width + 6 + tagWidth[other];
                                                        } else {
                                                            if (attempt != 4) {
                                                                tagTimers[index] = -1;
                                                                placed = false;
                                                                break placement;
                                                            }
                                                            x += width + 6 + tagWidth[other];
                                                        }
                                                        break;
                                                    }
                                                    passes++;
                                                    continue;
                                                }
                                                tagX[index] = x;
                                                tagY[index] = y;
                                                tagWidth[index] = width;
                                                tagHeight[index] = height;
                                                placed = true;
                                                break;
                                            }
                                            if (placed) {
                                                tagPlaced[popup] = true;
                                            }
                                        }
                                        if (tagPlaced[popup]) {
                                            int frame = 0;
                                            if (rise + 20 <= 6) {
                                                frame = 3 - (rise + 20) / 2;
                                            }
                                            if (tagValues[popup] == -2000) {
                                                int offsetY = frame << 4;
                                                g.clipRect(tagX[popup], tagY[popup] + rise, imageWidth(55), 16);
                                                drawSprite(g, 55, tagX[popup], tagY[popup] + rise - offsetY, 20);
                                            } else if (tagValues[popup] == -1000) {
                                                int offsetY = frame << 4;
                                                g.clipRect(tagX[popup], tagY[popup] + rise, imageWidth(140), 16);
                                                drawSprite(g, 140, tagX[popup], tagY[popup] + rise - offsetY, 20);
                                            } else if (tagValues[popup] <= 0) {
                                                g.clipRect(tagX[popup] - 1, tagY[popup] + rise, digitWidth, digitHeight + 2);
                                                drawSprite(g, 18, tagX[popup] - digitWidth * 10,
                                                        tagY[popup] + rise - frame * digitHeight, 20);
                                                g.setClip(originX, originY, boardSize, boardSize);
                                                drawDigits(g, -tagValues[popup], tagX[popup] + digitWidth,
                                                        tagY[popup] + rise, 1, frame);
                                            } else {
                                                drawDigits(g, tagValues[popup], tagX[popup], tagY[popup] + rise, 1,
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
                                int score = panelScore - panelLag;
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
                                if (GameState.gamePhase != 12 || comboLevel != 1) {
                                    int clipX = g.getClipX();
                                    int clipY = g.getClipY();
                                    int clipWidth = g.getClipWidth();
                                    int clipHeight = g.getClipHeight();
                                    int limit = layerLimit - pieceStart;
                                    int start = 0;
                                    int queue = 1;
                                    // each queue holds its length followed by eight fields of that length
                                    if (effectChain[0] > 0 && chainLength > 0) {
                                        short length = effectChain[0];
                                        for (int pos = 1; pos <= start + length + 1; pos++) {
                                            if (pos + 1 < effectChain.length) {
                                                if (pos == start + length + 1) {
                                                    queue++;
                                                    if ((start = pos + (length << 3) - length) + 1 >= effectChain.length
                                                            || queue > chainLength) {
                                                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                                                        break queuedEffects;
                                                    }
                                                    if ((length = effectChain[start]) <= 0 || queue > chainLength) {
                                                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                                                        break queuedEffects;
                                                    }
                                                    pos = start;
                                                } else if (effectChain[pos] != -1) {
                                                    g.setClip(originX, originY, boardSize, boardSize);
                                                    short frame = effectChain[pos];
                                                    short type = effectChain[pos + length * 7];
                                                    short x = effectChain[pos + length];
                                                    short y = effectChain[pos + length * 2];
                                                    short time = effectChain[pos + length * 3];
                                                    int barEnd = 36 + gemsCollected * 100 / gemGoal * 187 / 100;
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
                                if ((iconCount = endlessLevel() % (drawTable.length() + 1)) == 0) {
                                    if (endlessLevel() > 0 && shownIcons != 0) {
                                        allIcons = true;
                                    } else {
                                        shownIcons = 0;
                                    }
                                }
                                if (iconCount > shownIcons) {
                                    shownIcons++;
                                    iconAdded = true;
                                }
                                int iconY = screenH - 36;
                                if (iconAdded) {
                                    iconCount--;
                                }
                                if (allIcons) {
                                    iconCount = drawTable.length();
                                }
                                for (int icon = 0; icon < iconCount; icon++) {
                                    int offsetX = icon * 18;
                                    g.setClip(offsetX + 28, iconY, 36, 36);
                                    drawSprite(g, drawTable.charAt(icon), offsetX + 28 - 1, iconY - 1, 20);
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
                            if (GameState.gamePhase != 3 && GameState.gamePhase != 0 && newLocks != 0L) {
                                int clipX = g.getClipX();
                                int clipY = g.getClipY();
                                int clipWidth = g.getClipWidth();
                                int clipHeight = g.getClipHeight();
                                g.setClip(originX, originY, boardSize, boardSize);
                                int count = countLocks(bitboards);
                                int ringCell = -1;
                                int ringIndex = 0;
                                for (int n = 0; n < count; n++) {
                                    int left = originX;
                                    int top = originY;
                                    int size = 36;
                                    if ((ringCell = nextSetBit(bitboards[lockLayer], ringCell + 1)) == -1) {
                                        break;
                                    }
                                    int y = top + ringCell / 6 * 36;
                                    int x = left + ringCell % 6 * 36;
                                    if ((newLocks & 1L << ringCell) != 0L) {
                                        if (++ringIndex != 2 && firstRingSize != -1) {
                                            if (ringIndex == 1) {
                                                size = 36 + firstRingSize;
                                            }
                                        } else {
                                            size = 36 + secondRingSize;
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
                    dropFront++;
                    drawCharacters(g, 10, 20);
                    g.fillRect(28, 42, 184, 220);
                    drawSpriteLayout(g,
                            "");
                    int logoWidth = imageWidth(151);
                    drawSprite(g, 151, (screenWidth - logoWidth) / 2, 0, 20);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int lineHeight = getFontHeight(2);
                    int textX = centerX;
                    int logoHeight;
                    int textY = logoHeight = imageHeight(151);
                    if (menuId == 3) {
                        // options menu: each selected entry shows its current value below it
                        int optionHeight = getFontHeight(2);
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
                                if ((frame = 2 + screenTicks / 3 % 5) < 5) {
                                    frameOffset = frame * arrowSize;
                                } else {
                                    frameOffset = (10 - frame - 1) * imageWidth(57);
                                }
                                drawSprite(g, "\0\0\u0039".charAt(2), arrowX, arrowY - frameOffset, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                int rightArrowX = arrowX + (labelWidth + arrowSize * 2);
                                g.setClip(rightArrowX, arrowY, arrowSize, arrowSize);
                                drawSprite(g, "\0\0\u0039".charAt(2), rightArrowX, arrowY - frameOffset, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            drawAlignedString(g, menuLabels[item], 0, menuLabels[item].length(), optionX, itemY, 2, 2);
                            itemY += optionHeight;
                            if (item == menuSelected) {
                                String value = null;
                                if (menuLabels[item] == strings[56]) {
                                    value = strings[soundEnabled ? 57 : 58];
                                } else if (menuLabels[item] == strings[59]) {
                                    value = strings[languageNames.charAt(GameState.language)];
                                } else if (menuLabels[item] == strings[63]) {
                                    value = strings[GameState.vibraMode == 0 ? 64 : 65];
                                } else if (menuLabels[item] == strings[66]) {
                                    value = strings[!GameState.hintsEnabled ? 68 : 67];
                                }
                                if (value != null) {
                                    g.setColor(16777215);
                                    drawAlignedString(g, value, 0, value.length(), optionX, itemY, 4, 2);
                                    int valueWidth = stringWidth(value, 4);
                                    int bounce = screenTicks / 2 % 3;
                                    for (int size = 4; size >= 0; size--) {
                                        int leftX = optionX - valueWidth / 2 - bounce - 9 + size;
                                        int lineY = itemY + (optionHeight - size) / 2;
                                        g.drawLine(leftX, lineY, leftX, lineY + size);
                                        int rightX = optionX + valueWidth / 2 + bounce + 9 - size;
                                        g.drawLine(rightX, lineY, rightX, lineY + size);
                                    }
                                    itemY += getFontHeight(4);
                                }
                            }
                        }
                        drawLines(g, centerX - (menuHelpWidth >> 1), 190, 2);
                    } else {
                        textY -= 3;
                        if (menuId == 5) {
                            drawStringByIndex(g, 24, textX, textY, 2, 2);
                            textY += lineHeight * 2;
                            showFooter = false;
                            int figureY = centerY + (centerY >> 2);
                            drawCharacter(g, centerX + 50, figureY, 7, 2, 0, true);
                            drawCharacter(g, centerX, figureY, 6, 0, 0, true);
                            drawCharacter(g, centerX - 50, figureY, 4, 1, 0, true);
                        }
                        if (menuId == 6 || menuId == 7) {
                            drawLines(g, textX - 73, textY, 2);
                            textY += wrapLines * lineHeight;
                            showFooter = false;
                        }
                        if (menuId == 9) {
                            drawLines(g, textX - 69, logoHeight + 2, 2);
                            textY += lineHeight * 4;
                            showFooter = false;
                        }
                        if (menuId == 8) {
                            drawLines(g, textX - 69, logoHeight + 2, 2);
                            textY += lineHeight * 4;
                            showFooter = false;
                        } else if (menuId == 2) {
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
                                if ((frame = 2 + screenTicks / 3 % 5) < 5) {
                                    frameOffset = frame * arrowSize;
                                } else {
                                    frameOffset = (10 - frame - 1) * arrowSize;
                                }
                                drawSprite(g, "\0\0\u0039".charAt(2), arrowX, arrowY - frameOffset, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                int rightArrowX = arrowX + (labelWidth + arrowSize * 2);
                                g.setClip(rightArrowX, arrowY, arrowSize, arrowSize);
                                drawSprite(g, "\0\0\u0039".charAt(2), rightArrowX, arrowY - frameOffset, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }
                            drawAlignedString(g, menuLabels[item], 0, menuLabels[item].length(), textX, textY, 2, 2);
                            textY += lineHeight;
                        }
                        if (showFooter) {
                            if (menuId != 1 && menuId != 4) {
                                drawLines(g, centerX - (menuHelpWidth >> 1), 195, 2);
                            } else {
                                drawLines(g, centerX - (menuHelpWidth >> 1), 180, 2);
                            }
                        }
                    }
                } else if (screenId == 5) {
                    Graphics g = screenGraphics;
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawLines(g, 2, centerY, 2);
                } else if (screenId != 9 && screenId != 13) {
                    Graphics g = screenGraphics;
                    if (screenId == 4) {
                        // item gallery
                        int item = galleryOrder[galleryIndex];
                        int spreadX = imageWidth(37) / 2;
                        int spreadY = imageHeight(37) / 4;
                        drawBackground(g);
                        if (itemUnlocked[item]) {
                            drawPreview(g, item, centerX, 85);
                            for (int s = 0; s < 16; s += 4) {
                                if (sparkles[s + 2] < 0) {
                                    sparkles[s + 2] = 10 * (nextRandom(2) + 1);
                                    sparkles[s] = nextRandom(spreadX) - (spreadX >> 1);
                                    sparkles[s + 1] = nextRandom(spreadY);
                                    sparkles[s + 3] = 0;
                                } else {
                                    sparkles[s + 3] = sparkles[s + 2] / 3;
                                    drawSparkle(g, centerX + sparkles[s], 40 + sparkles[s + 1], sparkles[s + 3]);
                                    sparkles[s + 2]--;
                                }
                            }
                        } else {
                            drawSprite(g, 110, centerX, 40, 17);
                        }
                        drawCharacters(g, 1, 9);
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
                        drawStringByIndex(g, "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".charAt(item), centerX, textY, 2, 2);
                        textY += 115;
                        drawLines(g, centerX - (itemTextWidth >> 1), textY, 2);
                        int unlocked = GameState.unlockedCount();
                        int unlockedLabelWidth = stringWidth(strings[100], 3);
                        int unlockedDigitsWidth;
                        if (unlocked > 9) {
                            unlockedDigitsWidth = getCharAdvance((char) (48 + unlocked / 10), 3) + getCharAdvance((char) (48 + unlocked % 10), 3);
                        } else {
                            unlockedDigitsWidth = getCharAdvance((char) (unlocked + 48), 3);
                        }
                        int unlockedLabelX;
                        int unlockedNumberX = (unlockedLabelX = centerX - (unlockedLabelWidth + unlockedDigitsWidth >> 1))
                                + unlockedLabelWidth + getCharAdvance(' ', 3);
                        int unlockedY = textY + screenHeight / 5;
                        drawStringByIndex(g, 100, unlockedLabelX, unlockedY, 3, 1);
                        drawNumber(g, unlocked, unlockedNumberX, unlockedY, 3);
                        int remaining = "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length() - unlocked;
                        int remainingLabelWidth = stringWidth(strings[101], 3);
                        int remainingDigitsWidth;
                        if (remaining > 9) {
                            remainingDigitsWidth = getCharAdvance((char) (48 + remaining / 10), 3)
                                    + getCharAdvance((char) (48 + remaining % 10), 3);
                        } else {
                            remainingDigitsWidth = getCharAdvance((char) (48 + remaining), 3);
                        }
                        int remainingLabelX;
                        int remainingNumberX = (remainingLabelX = centerX - (remainingLabelWidth + remainingDigitsWidth >> 1))
                                + remainingLabelWidth + getCharAdvance(' ', 3);
                        int remainingY = unlockedY + getFontHeight(3);
                        drawStringByIndex(g, 101, remainingLabelX, remainingY, 3, 1);
                        drawNumber(g, remaining, remainingNumberX, remainingY, 3);
                    } else if (screenId == 3) {
                        // cursor and move direction arrows
                        if (GameState.gamePhase != 12 && GameState.gamePhase != 11) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (GameState.gamePhase != 3 && GameState.gamePhase != 10) {
                                boolean inBlock = hasBits(bitAt(cursorColumn, cursorRow), blockLayer, bitboards);
                                int size = inBlock ? imageWidth(104) << 1 : imageWidth(136);
                                int half = size >> 1;
                                int cursorOffsetX = inBlock ? blockCell % 6 * 36 + 36 : cursorColumn * 36 + 18;
                                int cursorOffsetY = inBlock ? blockCell / 6 * 36 + 36 : cursorRow * 36 + 18;
                                int targetOffsetX = inBlock ? hintRow * 36 + 36 : hintRow * 36 + 18;
                                int targetOffsetY = inBlock ? hintCol * 36 + 36 : hintCol * 36 + 18;
                                int cursorX = originX + cursorOffsetX;
                                int cursorY = originY + cursorOffsetY;
                                int targetX = originX + targetOffsetX;
                                int targetY = originY + targetOffsetY;
                                if (inBlock) {
                                    drawSprite(g, 104, cursorX, cursorY, 40);
                                    drawSprite(g, 105, cursorX, cursorY, 36);
                                    drawSprite(g, 103, cursorX, cursorY, 24);
                                    drawSprite(g, 106, cursorX, cursorY, 20);
                                } else {
                                    drawSprite(g, 136, cursorX, cursorY, 3);
                                }
                                if (cursorRow <= hintCol && cursorRow >= hintCol) {
                                    if (cursorColumn < hintRow || cursorColumn > hintRow) {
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
                    } else if (screenId == 8) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        drawStringByIndex(g, 97, centerX, 2, 2, 2);
                        drawLines(g, 2, 4 + getFontHeight(2), 1);
                    } else if (screenId == 10) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        int offsetX = (screenWidth - 240) / 2;
                        drawCharacterAt(g, offsetX, 45, 3);
                        drawCharacterAt(g, offsetX + 159, 19, 9);
                        drawCharacterAt(g, offsetX + 25, 24, 2);
                        drawCharacterAt(g, offsetX + 184, 44, 7);
                        drawCharacterAt(g, offsetX + 86, 2, 8);
                        drawCharacterAt(g, offsetX + 140, 47, 6);
                        drawCharacterAt(g, offsetX + 60, 56, 1);
                        drawCharacterAt(g, offsetX + 93, 54, 0);
                        int lineHeight = getFontHeight(2);
                        int headingY = 153 - lineHeight * 2;
                        int glyphWidth = getCharAdvance('v', 4);
                        int headingWidth = stringWidth(strings[98], 2);
                        drawStringByIndex(g, 98, (screenWidth - headingWidth) / 2, headingY, 2, 1);
                        g.setColor(16776960);
                        drawAlignedString(g, " ", 0, 1, 1, 0, 4, 1);
                        drawAlignedString(g, GameState.versionText, 0, GameState.versionText.length(), 1 + (glyphWidth + 1), 0,
                                4, 1);
                        drawLines(g, 2, lineHeight + 6 + 123 - lineHeight * 2 + 30, 2);
                    } else if (screenId == 11) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        int offsetX = (screenWidth - 240) / 2;
                        g.setClip(0, 65, screenWidth, screenHeight - 65 - bottomBarHeight());
                        drawLines(g, 2, 65 - creditsScroll, 2);
                        drawCharacterAt(g, offsetX, 45, 3);
                        drawCharacterAt(g, offsetX + 159, 19, 9);
                        drawCharacterAt(g, offsetX + 25, 24, 2);
                        drawCharacterAt(g, offsetX + 184, 44, 7);
                        drawCharacterAt(g, offsetX + 86, 2, 8);
                        drawCharacterAt(g, offsetX + 140, 47, 6);
                        drawCharacterAt(g, offsetX + 60, 56, 1);
                        drawCharacterAt(g, offsetX + 93, 54, 0);
                    }
                } else {
                    // high score table and name entry
                    Graphics g = screenGraphics;
                    int lineHeight = getFontHeight(3);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int spaceWidth = getCharAdvance(' ', 3);
                    drawBackground(g);
                    drawCharacters(g, 1, 9);
                    drawSprite(g, 152, 0, 0, 20);
                    drawSprite(g, 153, screenWidth, 0, 24);
                    drawStringByIndex(g, 94, centerX, 16, 3, 2);
                    int rowY = 34;
                    if (screenId == 9) {
                        int slideDistance = screenW / 2;
                        int delay = 0;
                        int nameWidth = substringWidth(GameState.scoreNames, 0, 3, 3) + spaceWidth;
                        for (int rank = GameState.scores.length - 1; rank >= 0; rank--) {
                            int slide = 0;
                            int elapsed;
                            if ((elapsed = screenTicks - delay) > 0) {
                                if (elapsed < slideFrames) {
                                    slide = slideDistance - slideDistance / slideFrames * elapsed;
                                }
                                rowY += lineHeight;
                                drawNumber(g, GameState.scores[rank], centerX + 30 + slide, rowY, 3);
                                drawChars(g, GameState.scoreNames, rank * 3, 3, centerX - 30 - nameWidth - slide, rowY, 3);
                                delay += 5;
                            }
                        }
                    } else if (screenId == 13) {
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
                    endlessGems = 0;
                    Graphics g = screenGraphics;
                    if (GameState.messageFirst >= 0) {
                        int lineHeight = getFontHeight(3);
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
                        if (GameState.messageThird < 0 && GameState.gamePhase == 4) {
                            // direction keys, each drawn pressed while its key is held
                            int leftWidth = imageWidth(112) >> 1;
                            int leftFrame;
                            if ((GameState.keyState & GameState.KEY_LEFT) != 0) {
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
                            if ((GameState.keyState & GameState.KEY_RIGHT) != 0) {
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
                            if ((GameState.keyState & GameState.KEY_DOWN) != 0) {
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
                            if ((GameState.keyState & GameState.KEY_UP) != 0) {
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
                            if ((GameState.keyState & GameState.KEY_FIRE) != 0) {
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

    private static void drawSpriteLayout(final Graphics g, final String str) {
        // the string holds triples of (frame, x, y)
        for (int i = 0; i < str.length(); i += 3) {
            drawSprite(g, (short) str.charAt(i), (short) str.charAt(i + 1), (short) str.charAt(i + 2), 0x14);
        }
    }

    private static void drawTargetBoard(final Graphics g, final int x, int y, final int cellSize, final int chapterIndex, final int stageIndex) {
        final int step = cellSize + 1;
        final int wordBase = commonColors * 3;
        final int gridSize = 6 * (cellSize + 1);
        final int stageOffset = stageIndex * 50;
        final String text = puzzleChapters[chapterIndex];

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
        short targetCell = (short) text.charAt(stageOffset + blockOffset) != -1 ? (short) text.charAt(stageOffset + blockOffset + 1) : (short) -1;

        for (int elem = 0; elem < commonColors; elem++) {
            // 48 bits of occupied squares, packed into three chars
            int index = elem * 3 + wordBase + stageOffset;
            long bitboard = (long) text.charAt(index) | (long) text.charAt(index + 1) << 16 | (long) text.charAt(index + 2) << 32;
            final int innerColor = innerColors[elem];
            final int outerColor = outerColors[elem];

            for (int pos = 0; pos < 36; pos++) {
                int offset = pos / 6 * step;
                int cx = left + 2 + 1 + pos % 6 * step;
                int cy = y + offset;

                int flag = targetCell != -1 && (pos == targetCell + 1 || pos == targetCell + 6 || pos == targetCell + 6 + 1) ? 1 : 0;

                if (pos == targetCell && (bitboard & 1L << pos) != 0L) {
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

        if (PuzzleCanvas.isMarked(chapterIndex, stageIndex) && (GameState.levelSelect || GameState.stage != stageIndex)) {
            PuzzleCanvas.drawSprite(g, 0xf, x, y + (gridSize >> 1), 3);
        }

        if (stageIndex == GameState.stage && GameState.levelSelect) {
            // arrows switch between their two frames every other call
            if (arrowFrameCounter == 1) {
                horizontalShift = PuzzleCanvas.imageWidth(149) >> 1;
                verticalShift = PuzzleCanvas.imageWidth(12) >> 1;
                arrowFrameCounter = 0;
            } else {
                arrowFrameCounter++;
            }

            if (stageIndex != 0) {
                int startX = PuzzleCanvas.imageWidth(149);
                int startY = PuzzleCanvas.imageHeight(149);
                g.setClip(left - (startX >> 1), centerY - (startY >> 1), startX >> 1, PuzzleCanvas
                    .imageHeight(149));
                PuzzleCanvas.drawSprite(g, 149, (left - (startX >> 1)) - horizontalShift, centerY - (startY >> 1), 0x14);
            }
            if (stageIndex != stageCount - 1) {
                int startX = PuzzleCanvas.imageWidth(148);
                int startY = PuzzleCanvas.imageHeight(148);
                g.setClip(right, centerY - (startY >> 1), startX >> 1, PuzzleCanvas.imageHeight(148));
                PuzzleCanvas.drawSprite(g, 148, right - horizontalShift, centerY - (startY >> 1), 0x14);
            }
            if (PuzzleCanvas.hasThreeMarks(chapterIndex) && chapterIndex != chapterCount) {
                int startX = PuzzleCanvas.imageWidth('\u000c');
                int startY = PuzzleCanvas.imageHeight('\u000c');
                g.setClip(left + ((right - left) >> 1) - (startX >> 1) + 1, y - startY, startX >> 1, startY);
                PuzzleCanvas.drawSprite(g, '\u000c', left + ((right - left) >> 1) - (startX >> 1) + 1 - verticalShift, y - startY, 0x14);
            }
            if (chapterIndex != 0) {
                int startX = PuzzleCanvas.imageWidth('\u000b');
                int startY = PuzzleCanvas.imageHeight('\u000b');
                g.setClip(left + ((right - left) >> 1) - (startX >> 1) + 1, y + gridSize, startX >> 1, startY);
                PuzzleCanvas.drawSprite(g, '\u000b', left + ((right - left) >> 1) - (startX >> 1) + 1 - verticalShift, y + gridSize, 0x14);
            }
        }

        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    private static void clearArea(final Graphics g, final int x, final int y, final int width, final int height) {
        g.setClip(x, y, width, height);
        g.setColor(0x0);
        g.fillRect(x, y, width, height);
    }

    private static void drawBoardBase(final Graphics g) {
        PuzzleCanvas.fullRedraw |= boardDropping || GameState.gamePhase == 0x3;
        final int x = PuzzleCanvas.fullRedraw ? 0 : originX;
        final int y = PuzzleCanvas.fullRedraw ? 0 : originY;
        final int width = PuzzleCanvas.fullRedraw ? PuzzleCanvas.screenWidth : boardSize;
        final int height = PuzzleCanvas.fullRedraw ? PuzzleCanvas.screenHeight : boardSize;

        if (PuzzleCanvas.fullRedraw) {
            clearArea(g, x, y, width, height);
        }

        if (boardDropping || GameState.levelSelect) {
            return;
        }


        final int columnIndex = PuzzleCanvas.pickedColumn;
        final int rowIndex = PuzzleCanvas.pickedRow;

        final int blockSide;

        if (GameState.gamePhase == 0x9) {
            g.setColor(0x7f0000);

            if (columnIndex > -1) {
                if ((blockSide = PuzzleCanvas.blockColumnSide(columnIndex, bitboards)) != 0) {
                    g.fillRect(originX + blockCell % 6 * 36 + 4, originY, 64, 216);
                } else {
                    g.fillRect(originX + columnIndex * 36 + 4, originY, 28, 216);
                }
            } else {
                if ((blockSide = PuzzleCanvas.blockRowSide(rowIndex, bitboards)) != 0) {
                    g.fillRect(originX, originY + blockCell / 6 * 36 + 4, 216, 64);
                } else {
                    g.fillRect(originX, originY + rowIndex * 36 + 4, 216, 28);
                }
            }
        } else if (GameState.gamePhase == 0x5 || screenId == 0x1 || screenId == 0x3) {
            if (noAnimation) {
                return;
            }

            if (columnIndex > -1) {
                arrowPulse = GameState.pulseSetting == 0x2 ? 3 : Math.abs(3 - Math.abs(animTickX % 6));
                int pulseY = PuzzleCanvas.imageHeight(126) - 25 - 25 * arrowPulse;
                int pulseOffset = 48 * arrowPulse;
                int pulseX = PuzzleCanvas.imageHeight(114) - 48 - pulseOffset;

                blockSide = PuzzleCanvas.blockColumnSide(columnIndex, bitboards);

                for (int row = -1; row < 6; row++) {
                    int dx0 = originX + columnIndex * 36 + 3;
                    int dy0 = originY + row * 36 + 24 + columnShift;

                    if (blockSide == 0) {
                        g.setClip(x, y, width, height);
                        g.clipRect(dx0, dy0, 30, 25);
                        PuzzleCanvas.drawSprite(g, 126, dx0, dy0 - pulseY, 0x14);
                        continue;
                    }

                    g.setClip(x, y, width, height);
                    g.clipRect(dx0, dy0, 30, 25);
                    PuzzleCanvas.drawSprite(g, 126, dx0, dy0 - pulseY, 0x14);

                    int dx1 = originX + (columnIndex + blockSide) * 36 + 3;
                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy0, 30, 25);
                    PuzzleCanvas.drawSprite(g, 127, dx1, dy0 - pulseY, 0x14);
                }

                if (blockSide != 0) {
                    int dx0 = originX + blockCell % 6 * 36;
                    int dy0 = originY + blockCell / 6 * 36;
                    int dx1 = dx0 + 3;
                    int dy1 = dy0 - 16 + columnShift;
                    int dx2 = dx0 + 72 - 3;
                    int dy2 = dy0 + 5 + 36 + columnShift;

                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy1, 30, 48);
                    PuzzleCanvas.drawSprite(g, 114, dx1, dy1 - pulseOffset, 0x14);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy2, 30, 48);
                    PuzzleCanvas.drawSprite(g, 113, dx1, dy2 - pulseX, 0x14);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx2 - 30, dy1, 30, 48);
                    PuzzleCanvas.drawSprite(g, 116, dx2, dy1 - pulseOffset, 0x18);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx2 - 30, dy2, 30, 48);
                    PuzzleCanvas.drawSprite(g, 115, dx2, dy2 - pulseX, 0x18);
                }
            } else if (rowIndex > -1) {
                arrowPulse = GameState.pulseSetting == 0x2 ? 3 : Math.abs(3 - Math.abs(animTickY % 6));
                int pulseOffset = 30 * arrowPulse;
                int pulseX = PuzzleCanvas.imageHeight('l') - 30 - pulseOffset;

                blockSide = PuzzleCanvas.blockRowSide(rowIndex, bitboards);

                for (int col = -1; col < 6; col++) {
                    int dx0 = originX + col * 36 + 24 + rowShift;
                    int dy0 = originY + rowIndex * 36 + 3;

                    if (blockSide == 0) {
                        int dx1 = 0;
                        g.setClip(x, y, width, height);
                        g.clipRect(dx0, dy0, 25, 30);
                        PuzzleCanvas.drawSprite(g, 'l', dx0, dy0 - pulseX, 0x14);
                        continue;
                    }

                    g.setClip(x, y, width, height);
                    g.clipRect(dx0, dy0, 25, 30);
                    PuzzleCanvas.drawSprite(g, 'l', dx0, dy0 - pulseX, 0x14);

                    int dy1 = originY + (rowIndex + blockSide) * 36 + 3;
                    g.setClip(x, y, width, height);
                    g.clipRect(dx0, dy1, 25, 30);
                    PuzzleCanvas.drawSprite(g, 'm', dx0, dy1 - pulseOffset, 0x14);
                }

                if (blockSide != 0) {
                    int dx0 = originX + blockCell % 6 * 36;
                    int dy0 = originY + blockCell / 6 * 36;
                    int dx1 = dx0 - 16 + rowShift;
                    int dy1 = dy0 + 3;
                    int dx2 = dx0 + 72 + rowShift + 16;
                    int dy2 = dy0 + 36 + 3;

                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy1, 48, 30);
                    PuzzleCanvas.drawSprite(g, 'A', dx1, dy1 - pulseX, 0x14);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx1, dy2, 48, 30);
                    PuzzleCanvas.drawSprite(g, 'B', dx1, dy2 - pulseOffset, 0x14);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx2 - 48, dy1, 48, 30);
                    PuzzleCanvas.drawSprite(g, 'C', dx2, dy1 - pulseX, 0x18);

                    g.setClip(x, y, width, height);
                    g.clipRect(dx2 - 48, dy2, 48, 30);
                    PuzzleCanvas.drawSprite(g, 'D', dx2, dy2 - pulseOffset, 0x18);
                }
            }
        }

        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    private static void drawCellOverlay(final Graphics g, final int cell, final int x, int y) {
        if (PuzzleCanvas.hasBits(1L << cell, frameHeight, bitboards)) {
            y -= scrollAdjust;
        }

        for (int i = 0; i < 40; i += 5) {
            g.setClip(originX, originY, boardSize, boardSize);

            final int frameX = effectOffsets[i + 4] / 3 * 9;
            final int dx = x + 18 + effectOffsets[i];
            final int dy = y + 18 + effectOffsets[i + 1];

            g.clipRect(dx, dy, 9, 9);
            PuzzleCanvas.drawSprite(g, '!', dx - frameX, dy, 0x14);
        }

        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    private static void drawTile(final Graphics g, int cell, int x, int y, int colorOverride, final boolean inBlock) {
        PuzzleCanvas.drawEdgeTile(g, cell, x, y, colorOverride, inBlock);
    }

    private static void drawEdgeTile(final Graphics g, final int cell, int x, int y, final int colorOverride, final boolean inBlock) {
        g.setClip(originX, originY, boardSize, boardSize);
        final long mask = 1L << cell;
        int gemColor;
        if ((gemColor = PuzzleCanvas.colorAt(mask, bitboards)) == -1) {
            return;
        }

        int frameShift = 0;
        int tileSize;

        if (colorOverride < 0 && inBlock) {
            tileSize = 72;
        } else {
            tileSize = 36;
        }

        if (!inBlock) {
            int counter = gemFrames[cell];
            if (counter > gemFrameHalf) {
                counter = gemFrameCycle - counter;
            }
            frameShift = counter * tileSize;
        }

        if (gemColor >= 0) {
            if (colorOverride < 0 && inBlock) {
                if (cell == blockCell) {
                    g.clipRect(x, y, tileSize, tileSize);
                    PuzzleCanvas.drawSprite(g, gemImages.charAt(gemColor), x, y, 0x14);
                }
            } else {
                if (colorOverride >= 0) {
                    gemColor = colorOverride;
                }
                g.clipRect(x, y, tileSize, tileSize);
                PuzzleCanvas.drawSprite(g, gemImages.charAt(gemColor), x, y -
                    frameShift, 0x14);
            }

            if (GameState.levelSelect) {
                if (!inBlock) {
                    g.clipRect(x, y, tileSize, tileSize);
                    x += 8;
                    y += 17;
                } else {
                    if (allCellsDrawn) {
                        g.clipRect(x, y, tileSize, tileSize);
                        x += 28;
                        y += 48;
                        PuzzleCanvas.drawSprite(g, drawTable.charAt(gemColor), x, y, 0x14);
                        allCellsDrawn = false;
                    }
                }

                if (!inBlock) {
                    PuzzleCanvas.drawSprite(g, drawTable.charAt(gemColor), x, y, 0x14);
                }
            }
        }

        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    private static void drawTrail(final Graphics g, int x, int y, int minX) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        if (minX > 0) {
            g.clipRect(Math.max(minX, x), y, PuzzleCanvas.imageWidth('\u008b'), PuzzleCanvas.imageHeight('\u008b'));
        } else {
            g.clipRect(x, y, PuzzleCanvas.imageWidth('\u008b'), PuzzleCanvas.imageHeight('\u008b'));
        }
        PuzzleCanvas.drawSprite(g, '\u008b', x, y, 0x14);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static int drawDigits(final Graphics g, final int number, final int x, final int y, final int font, final int fadeFrame) {
        int advance = 0;

        // higher digits first, each recursion returns the width drawn so far
        if (number > 9) {
            advance = 0 + drawDigits(g, number / 10, x, y, font, fadeFrame);
        }

        final char digit = "0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[".charAt(number % 10 + fadeFrame * (glyphCount / 4));
        drawGlyph(g, digit, x + advance, y, font);

        advance += PuzzleCanvas.getCharAdvance(digit, font);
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

    private static void drawSparkle(final Graphics g, final int x, final int y, final int type) {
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
        PuzzleCanvas.drawSprite(g, '!', x - (type - markerX) * 9, y, 0x14);
        g.setClip(0x0, 0x0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
    }

    static int endlessLevel() {
        int level = 0;
        int total = 0;

        // each level needs 10 more than the one before, starting at 200
        while (total <= endlessGems) {
            level++;
            total += 200 + level * 10;
        }

        level--;

        return level;
    }

    private static void drawCharacter(final Graphics g, final int centerX, final int centerY, int spriteIndex, final int headFrame, int detailFrame, final boolean crying) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        final boolean blinking = PuzzleCanvas.nextRandom(80) == 0;
        final char frameIndex = drawTable.charAt(spriteIndex);

        final int bodyX = centerX - (PuzzleCanvas.imageWidth(frameIndex) >> 1);
        final int bodyHeight = PuzzleCanvas.imageHeight(frameIndex);
        final int bodyY = centerY - (bodyHeight >> 1);

        final short headSrcY = (short) drawTable.charAt((headFrame << 1) + 1);
        final short headWidth = (short) drawTable.charAt(headFrame << 1);
        final short headHeight = (short) drawTable.charAt((headFrame << 1) + 1);

        final int headX = centerX - (PuzzleCanvas.imageWidth('\u0085') >> 1);
        final int headY = bodyY + bodyHeight - headHeight - headHeight / 5;

        final short detailSrcY = (short) drawTable.charAt((detailFrame << 1) + 1);
        final short detailWidth = (short) drawTable.charAt(detailFrame << 1);
        final short detailHeight = (short) drawTable.charAt((detailFrame << 1) + 1);

        final int index0 = headFrame
                * (drawTable
                .length() / variantCount) + (detailFrame << 1);
        final int leftX = headX
                + (short) drawTable
                .charAt(index0);
        final int leftY = headY
                + (short) drawTable
                .charAt(index0 + 1);

        final int index1 = headFrame
                * (drawTable
                .length() / variantCount) + (detailFrame << 1);
        final int rightX = headX
                + (short) drawTable
                .charAt(index1);
        final int rightY = headY
                + (short) drawTable
                .charAt(index1 + 1);

        g.setClip(bodyX, bodyY, PuzzleCanvas.imageWidth(frameIndex), bodyHeight);
        PuzzleCanvas.drawSprite(g, frameIndex, bodyX, bodyY, 0x14);

        if (!blinking) {
            g.setClip(headX, headY, headWidth, headHeight);
            PuzzleCanvas.drawSprite(g, crying ? 7 : '\u0085', headX, headY - headSrcY, 0x14);

            g.setClip(leftX, leftY, detailWidth, detailHeight);
            PuzzleCanvas.drawSprite(g, 0x11, leftX, leftY - detailSrcY, 0x14);

            g.setClip(rightX, rightY, detailWidth, detailHeight);
            PuzzleCanvas.drawSprite(g, 0x11, rightX, rightY - detailSrcY, 0x14);
        } else {
            g.setClip(headX, headY, PuzzleCanvas.imageWidth('M'), PuzzleCanvas.imageHeight('M'));
            PuzzleCanvas.drawSprite(g, 'M', headX, headY, 0x14);
        }

        if (crying) {
            // four particles of (x, y, lifetime, age); age < 0 means free
            for (int i = 0; i < 16; i += 4) {
                if (tears[i + 3] < 0 && PuzzleCanvas.nextRandom(20) == 0) {
                    if (PuzzleCanvas.nextRandom(2) == 0) {
                        tears[i] = leftX;
                        tears[i + 1] = leftY + detailHeight;
                        tears[i + 2] = PuzzleCanvas.nextRandom(20) + 20;
                        tears[i + 3] = 0;
                    } else {
                        tears[i] = rightX;
                        tears[i + 1] = rightY + detailHeight;
                        tears[i + 2] = PuzzleCanvas.nextRandom(20) + 20;
                        tears[i + 3] = 0;
                    }
                }

                if (tears[i + 3] >= 0) {
                    tears[i + 1]++;
                    tears[i + 3]++;

                    if (tears[i + 3] >= tears[i + 2]) {
                        tears[i + 3] = -1;
                    } else {
                        int stage = tears[i + 3] / (tears[i + 2] / 3);
                        if (stage > 2) {
                            stage = 2;
                        }

                        char particleHeight = drawTable.charAt(stage << 1);
                        char particleSrcY = drawTable.charAt((stage << 1) + 1);

                        g.setClip(tears[i], tears[i + 1], PuzzleCanvas.imageWidth('k'), particleHeight);
                        PuzzleCanvas.drawSprite(g, 'k', tears[i], tears[i + 1] - particleSrcY, 0x14);

                        g.setClip(tears[i], tears[i + 1], PuzzleCanvas.imageWidth('k'), particleHeight);
                        PuzzleCanvas.drawSprite(g, 'k', tears[i], tears[i + 1] - particleSrcY, 0x14);
                    }
                }
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

	public static void setSoundEnabled(boolean enable)
	{
		soundEnabled = enable;
	}

	public static boolean isSoundEnabled()
	{
		return soundEnabled;
	}

	public static void stopSound()
	{
		PuzzleCanvas.controlSound((-1), 1, 0);
		if (activePlayer != null)
		{
			activePlayer.close();
			activePlayer = null;
		}
	}

	private static void loadSoundBank(int soundGroupId, boolean checkGroupInitialized)
	{
		try
		{
			DataInputStream dataInputStream = new DataInputStream(soundBase.getClass().getResourceAsStream(soundBase));
			// Bank layout: u8 entry count, u16 (skipped), then one record per entry.
			int entryCount = dataInputStream.readUnsignedByte();
			dataInputStream.readUnsignedShort();
			for (int entry = 0; entry < entryCount; ++entry)
			{
				dataInputStream.readInt();
				int[] slots = new int[dataInputStream.readUnsignedByte()];
				int kind = dataInputStream.readUnsignedByte();
				int skipCount = dataInputStream.readUnsignedByte();
				for (int slot = 0; slot < slots.length; ++slot)
				{
					slots[slot] = dataInputStream.readUnsignedByte();
					dataInputStream.skip(skipCount);
				}
				byte[] data = null;
				if (kind == 2)
				{
					String url = dataInputStream.readUTF();
					for (int slot = 0; slot < slots.length; ++slot)
						musicUrl[slots[slot]] = url;
				}
				else
				{
					int size;
					data = new byte[size = dataInputStream.readUnsignedShort()];
					readFully(dataInputStream, data, 0, size);
				}
				for (int slot = 0; slot < slots.length; ++slot)
					soundBuffers[slots[slot]] = data;
			}
			dataInputStream.close();
		}
		catch (Exception exception)
		{
			return;
		}
	}

	public static void playSound(int soundId, int soundAction)
	{
		PuzzleCanvas.controlSound(soundId, soundAction, 0);
	}

	public static void controlSound(int soundId, int soundAction, int loopFlag)
	{
		switch (soundAction)
		{
		case 0:
			if (soundEnabled && soundId >= 0 && soundId < soundBuffers.length)
			{
				try
				{
					char mimeIndex;
					if ((mimeIndex = "\0\0".charAt(soundId)) != -1)
					{
						PuzzleCanvas.controlSound((-1), 1, 0);
						musicLoop = ((loopFlag & 1) != 0);
						ByteArrayInputStream byteArrayInputStream = null;
						if (soundBuffers[soundId] == null)
						{
							activePlayer = Manager.createPlayer(musicUrl[soundId]);
						}
						else
						{
							activePlayer = Manager.createPlayer(
								 byteArrayInputStream = new ByteArrayInputStream((byte[]) soundBuffers[soundId]), musicMIMETypes[mimeIndex]);
						}
						if (activePlayer != null)
						{
							activePlayer.realize();
							activePlayer.prefetch();
							if (musicLoop)
							{
								activePlayer.setLoopCount(-1);
							}
							else
							{
								activePlayer.setLoopCount(1);
							}
							activePlayer.start();
						}
						if (byteArrayInputStream != null)
							byteArrayInputStream.close();
					}
					playingSoundId = soundId;
					return;
				}
				catch (Exception exception)
				{
					return;
				}
			}
			break;
		case 1:
			playingSoundId = -1;
			// falls through to stop the player
		case 2:
			try
			{
				if (activePlayer != null)
				{
					activePlayer.stop();
					activePlayer.deallocate();
					activePlayer.close();
					activePlayer = null;
				}
				if (musicLoop)
					pausedSoundId = playingSoundId;
				playingSoundId = -1;
				return;
			}
			catch (Exception exception)
			{
				return;
			}
		case 3:
			if (soundEnabled)
			{
				if (pausedSoundId != -1)
				{
					if (musicLoop)
					{
						PuzzleCanvas.controlSound(pausedSoundId, 0, 1);
					}
					pausedSoundId = -1;
				}
			}
			else
			{
				PuzzleCanvas.controlSound((-1), 1, 0);
			}
			break;
		default:
			break;
		}
	}

	private static void drawGradientBar(Graphics graphics, int x, int y, int width, int height, int startR, int startG, int startB, int endR, int endG, int endB, boolean horizontal)
	{
		int steps = width;
		// Colour steps are kept in fixed point, scaled by 10000.
		int stepR = 10000 * (endR - startR) / steps;
		int stepG = 10000 * (endG - startG) / steps;
		int stepB = 10000 * (endB - startB) / steps;
		int red = startR * 10000;
		int green = startG * 10000;
		int blue = startB * 10000;
		for (int column = 0; column < steps; ++column)
		{
			graphics.setColor(red / 10000, green / 10000, blue / 10000);
			graphics.drawLine(x + column, y, x + column, y + 7);
			red += stepR;
			green += stepG;
			blue += stepB;
		}
	}

	static void showSoftKeyBar(boolean restartGame, int x, int y)
	{
		softKeyBarShown = true;
		softKeyBarStyle = 2;
		softKeyBarColor = -1;
		updateViewSize();
	}

	private static int getKeyMask(int keyCode)
	{
		int mask = 0;
		int index;
		for (index = 0; index < "".length(); ++index)
		{
			if ((char) keyCode == "".charAt(index))
				return 0;
		}
		switch (keyCode)
		{
		case KEY_POUND:
			mask = 2048;
			break;
		case KEY_STAR:
			mask = 1024;
			break;
		case KEY_NUM0:
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9:
			mask = 0 | 1 << (keyCode - KEY_NUM0);
			break;
		default:
			break;
		}
		boolean matched;
		for (matched = false, index = 0; index < "\ufffa\ufff9123456789".length(); ++index)
		{
			if (keyCode == (short) "\ufffa\ufff9123456789".charAt(index))
			{
				mask |= 1 << ("\u0016\u0017\u0001\u000e\u0003\u000c\u0010\r\u0007\u000f\u0009".charAt(index));
				matched = true;
			}
		}
		for (index = 0; index < "".length(); ++index)
		{
			if (keyCode == "".charAt(index))
				break;
		}
		int gameAction = 0;
		if (instance != null)
		{
			try
			{
				gameAction = instance.getGameAction(keyCode);
			}
			catch (IllegalArgumentException exception)
			{
			}
		}
		if (!matched)
			switch (gameAction)
			{
			case UP:
				mask |= GameState.KEY_UP;
				break;
			case LEFT:
				mask |= GameState.KEY_LEFT;
				break;
			case RIGHT:
				mask |= GameState.KEY_RIGHT;
				break;
			case DOWN:
				mask |= GameState.KEY_DOWN;
				break;
			case FIRE:
				mask |= GameState.KEY_FIRE;
				break;
			default:
				break;
			}
		// Soft key bits only count while a label is bound to them.
		if ((mask & 0x400000) != 0 && shownSoftKeys[0] < 0)
		{
			mask &= ~0x400000;
		}
		if ((mask & 0x800000) != 0 && shownSoftKeys[1] < 0)
		{
			mask &= ~0x800000;
		}
		return mask;
	}

	static int takeKeyEvents()
	{
		int events = pressed;
		pressed = 0;
		return events;
	}

	static int getKeyState()
	{
		return pressing;
	}

	static void setSoftKeys(int[] stringIds, int[] sides)
	{
		if (softKeyTexts == null || softKeyTexts.length != stringIds.length)
			softKeyTexts = new String[stringIds.length];
		softKeySides = sides;
		for (int i = 0; i < stringIds.length; ++i)
			softKeyTexts[i] = strings[stringIds[i]];
		System.arraycopy(sides, 0, softKeySides, 0, softKeySides.length);
	}

	static void clearSoftKeys()
	{
		for (int side = 0; side < 2; ++side)
			shownSoftKeys[side] = -1;
	}

	static void showSoftKey(int softKey)
	{
		shownSoftKeys[softKeySides[softKey]] = softKey;
	}

	private static int bottomBarHeight()
	{
		if (softKeyBarShown)
			return softKeyHeight;
		return 0;
	}

	static boolean isSoftKeyShown(int side, int softKey)
	{
		if (shownSoftKeys[side] == softKey)
			return true;
		return false;
	}

	public static void loadResources()
	{
		try
		{
			try
			{
				logoImage = Image.createImage("/l.png");
				pupilImage = Image.createImage("/l1.png");
				blinkImage = Image.createImage("/l2.png");
				iconImage = Image.createImage("/l3.png");
			}
			catch (Exception exception)
			{
			}
			System.out.println("111111");
			try
			{
				Runtime.getRuntime().gc();
				InputStream inputStrm = "".getClass().getResourceAsStream("/f");
				DataInputStream dataInputStream = new DataInputStream(inputStrm);
				int count;
				bitmapFontCount = count = (dataInputStream.readByte() & 255);
				if (count > 0)
				{
					glyphMetrics = new String[count];
					glyphRanges = new String[count];
					fontHeights = new int[count];
					fontUpperCase = new boolean[count];
					fontImageRefs = new int[count];
					for (int entry = 0; entry < count; ++entry)
					{
						fontImageRefs[entry] = ('\uffff' & dataInputStream.readShort());
						fontHeights[entry] = (255 & dataInputStream.readByte());
						fontUpperCase[entry] = ((255 & dataInputStream.readByte()) != 0);
						glyphMetrics[entry] = dataInputStream.readUTF();
						glyphRanges[entry] = dataInputStream.readUTF();
					}
				}
				systemFontCount = (dataInputStream.readByte() & 255);
				if (systemFontCount > 0)
				{
					systemFonts = new Font[systemFontCount];
					fontColors = new int[systemFontCount];
					// Each font is stored as size, style and face bit flags followed by a colour.
					for (int entry = 0; entry < systemFontCount; ++entry)
					{
						byte sizeBits = dataInputStream.readByte();
						int size = 0;
						for (int bit = 0; bit < fontSizeValues.length; ++bit)
						{
							if ((sizeBits & (1 << bit)) != 0)
							{
								size = fontSizeValues[bit];
								break;
							}
						}
						int style = 0;
						byte styleBits = dataInputStream.readByte();
						for (int bit = 0; bit < fontStyleValues.length; ++bit)
						{
							if ((styleBits & (1 << bit)) != 0)
								style |= fontStyleValues[bit];
						}
						int face = 0;
						byte faceBits = dataInputStream.readByte();
						for (int bit = 0; bit < fontFaceValues.length; ++bit)
						{
							if ((faceBits & (1 << bit)) != 0)
							{
								face = fontFaceValues[bit];
								break;
							}
						}
						fontColors[entry] = dataInputStream.readInt();
						systemFonts[entry] = Font.getFont(face, style, size);
					}
				}
				dataInputStream.close();
				Runtime.getRuntime().gc();
			}
			catch (Exception exception)
			{
			}
			System.out.println("22222222");
			System.out.println("33333333");
			loadSoundBank(1, true);
			System.out.println("4444444");
			loadPalettes();
			System.out.println("5555555");
			loadImages(0, true);
			System.out.println("66666666");
			softKeyHeight = getFontHeight(3);
			System.out.println("7777777");
			updateViewSize();
			System.out.println("888888888");
			scale = imageWidth(6);
			int frameCount;
			gemFrameCycle = (frameCount = imageHeight(69) / 36) * 2
				 - 2;
			gemFrameHalf = gemFrameCycle / 2;
			smallFontHeight = getFontHeight(2);
			digitWidth = imageWidth(18) / glyphColumns;
			digitHeight = imageHeight(18) / 4;
			System.out.println("999999999");
			return;
		}
		catch (Exception exception)
		{
			System.out.println(new StringBuffer().append("exception").append(exception).toString());
			return;
		}
	}

	private static void updateProgress(int percent)
	{
		if (loadProgress < 0 && percent >= 0)
			startTime = System.currentTimeMillis();
		if (percent >= 0 && !hidden)
		{
			loadProgress = percent;
			long currTime = System.currentTimeMillis();
			long waitTime;
			// Paces loading so that the bar fills over at least five seconds.
			if ((waitTime = percent * 5000 / 100 - (currTime - startTime)) > 0L)
			{
				try
				{
					Thread.sleep(waitTime);
				}
				catch (Exception exception)
				{
				}
			}
			if (currTime - lastRepaintTime > 100L)
			{
				instance.repaint();
				instance.serviceRepaints();
				lastRepaintTime = currTime;
			}
		}
		if (percent < 0)
		{
			loadProgress = 100;
			instance.repaint();
			instance.serviceRepaints();
			loadProgress = percent;
			logoImage = null;
			pupilImage = null;
			blinkImage = null;
			iconImage = null;
		}
	}

	public static boolean saveRecord(String recordName, byte[] data, int offset, int length)
	{
		boolean saved = false;
		try
		{
			RecordStore.deleteRecordStore(recordName);
		}
		catch (Exception exception)
		{
		}
		try
		{
			RecordStore store;
			(store = RecordStore.openRecordStore(recordName, true)).addRecord(data, offset, length);
			store.closeRecordStore();
			saved = true;
		}
		catch (Exception exception)
		{
		}
		return saved;
	}

	public static boolean deleteRecord(String recordName)
	{
		boolean deleted = false;
		try
		{
			RecordStore.deleteRecordStore(recordName);
			deleted = true;
		}
		catch (Exception exception)
		{
		}
		return deleted;
	}

	public static byte[] loadRecord(String recordName)
	{
		byte[] data = null;
		try
		{
			RecordStore store;
			data = (store = RecordStore.openRecordStore(recordName, false)).getRecord(1);
			store.closeRecordStore();
		}
		catch (Exception exception)
		{
		}
		return data;
	}

	private static boolean recordExists(String recordName)
	{
		boolean exists;
		try
		{
			RecordStore store;
			(store = RecordStore.openRecordStore(recordName, false)).closeRecordStore();
			exists = true;
		}
		catch (Exception exception)
		{
			exists = false;
		}
		return exists;
	}

	private static int readFully(InputStream inputStrm, byte[] b, int off, int byteCount)
	{
		int total = 0;
		try
		{
			if (inputStrm != null && b != null && byteCount <= b.length)
			{
				int read;
				while (total < byteCount && (read = inputStrm.read(b, 0 + total, byteCount - total)) > 0)
				{
					total += read;
				}
			}
		}
		catch (Exception exception)
		{
		}
		if (total > 0)
			return total;
		return -1;
	}

	static int nextRandom(int range)
	{
		return (random.nextInt() & 2147483647) % range;
	}

	private static void loadImages(int group, boolean flag)
	{
		InputStream inputStrm = resourceBase.getClass().getResourceAsStream(resourceBase);
		DataInputStream dataInputStream = new DataInputStream(inputStrm);
		try
		{
			byte[] buffer = new byte[11068];
			int size = 0;
			for (int index = 0; index < 161; ++index)
			{
				dataInputStream.readInt();
				int length;
				// A zero length reuses the previously read image data.
				if ((length = dataInputStream.readUnsignedShort()) != 0)
				{
					dataInputStream.readInt();
					size = length;
					readFully(dataInputStream, buffer, 0, length);
				}
				if (cacheImgs[index] == null)
				{
					loadImage(index, buffer, 0, size);
					updateProgress(index * 100 / 161);
				}
			}
			dataInputStream.close();
		}
		catch (Exception exception)
		{
		}
		updateProgress(-1);
	}

	private static void loadPalettes()
	{
		InputStream inputStrm = resourceBase.getClass().getResourceAsStream("");
		paletteData = new byte[1382];
		readFully(inputStrm, paletteData, 0, 1382);
		byte count = paletteData[0];
		short offset = 1;
		paletteOffsets = new short[count];
		for (int index = 0; index < count; ++index)
		{
			byte entries = paletteData[offset];
			paletteOffsets[index] = offset;
			offset = (short) (offset + (1 + entries * 6));
		}
	}

	public static final int readBigEndianInt(byte[] data, int offset, int length)
	{
		int value = 0;
		int shift = length - 1 << 3;
		for (int i = 0; i < length; ++i)
		{
			value |= (data[offset + i] & 255) << shift - i * 8;
		}
		return value;
	}

	public static void writeBigEndianInt(byte[] data, int value, int offset, int length)
	{
		int shift = length - 1 << 3;
		for (int i = 0; i < length; ++i)
		{
			data[offset + i] = (byte) (value >> shift - i * 8);
		}
	}

	public static final long readBigEndianLong(byte[] data, int offset, int length)
	{
		long value = 0L;
		int shift = length - 1 << 3;
		for (int i = 0; i < length; ++i)
		{
			value |= (data[offset + i] & 255L) << shift - i * 8;
		}
		return value;
	}

	public static void writeBigEndianLong(byte[] data, long value, int offset, int length)
	{
		for (int i = 0; i < length; ++i)
		{
			data[offset + i] = (byte) (value >> (length - 1 - i) * 8 & 255L);
		}
	}

	public static char readLittleEndianChar(byte[] data, int offset)
	{
		return (char) ((data[offset] & 255) + (data[offset + 1] << 8));
	}

	public static void writeLittleEndianChar(byte[] data, char value, int offset)
	{
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}

	private static int crc32(byte[] data, int start, int size)
	{
		if (crc32Table == null)
		{
			crc32Table = new int[256];
			for (int entry = 0; entry <= 255; ++entry)
			{
				int value = entry;
				for (int bit = 8; bit > 0; --bit)
				{
					value = ((value & 1) == 1) ? (value >>> 1 ^ -306674912) : (value >>> 1);
				}
				crc32Table[entry] = value;
			}
		}
		int crc = -1;
		int position = start;
		while (size-- != 0)
		{
			crc = crc >>> 8 ^
				 crc32Table[(crc ^ data[position++]) & 255];
		}
		return ~crc;
	}

	private static int bitCount(int val)
	{
		int count = 0;
		if (val < 0)
		{
			count++;
			val &= 0x7FFFFFFF;
		}
		while (val != 0)
		{
			val = val & (val - 1);
			count++;
		}
		return count;
	}

	static int nextSetBit(long bits, int fromIndex)
	{
		int pos = 0;
		bits >>= fromIndex;
		while (bits != 0L)
		{
			if ((bits & 1L) == 1L)
			{
				return fromIndex + pos;
			}
			bits >>= 1;
			pos++;
		}
		return -1;
	}

	static int highestSetBit(long argv)
	{
		if (argv == 0L)
		{
			return -1;
		}
		argv |= argv >> 1;
		argv |= argv >> 2;
		argv |= argv >> 4;
		argv |= argv >> 8;
		argv |= argv >> 16;
		argv |= argv >> 32;
		return bitCountLong(argv >> 1);
	}

	static int bitCountLong(long i)
	{
		i = i - ((i >>> 1) & 0x5555555555555555L);
		i = (i & 0x3333333333333333L) + ((i >>> 2) & 0x3333333333333333L);
		i = (i + (i >>> 4)) & 0x0f0f0f0f0f0f0f0fL;
		i = i + (i >>> 8);
		i = i + (i >>> 16);
		i = i + (i >>> 32);
		return (int) i & 127;
	}

    /**
     * Splits text[start, start + length) into lines no wider than width, or width - 7 with scroll,
     * and returns the usable width. start and length must each fit in 16 bits, and the text must
     * wrap to at most 128 lines to fit wrapRanges.
     */
    private static int wrapText(String text, int start, int length, int width, int height, int font, boolean scroll) {
        // a leading '@' names an extra line-break character
        char breakChar = '\0';
        if (text.charAt(0) == '@') {
            breakChar = text.charAt(1);
            start += 2;
            length -= 2;
        }

        wrappedText = text;
        wrapWidth = width;
        wrapHeight = height;
        wrapFont = font;
        wrapLineHeight = getFontHeight(font);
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
        int lastSpace = start - 1;

        for (int pos = start; pos < end; ++pos) {
            char c = text.charAt(pos);

            if (c != '\n' && c != breakChar) {
                int advance = getCharAdvance(c, font);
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
                          drawAlignedString(graphics, wrappedText, index, length, lineX, lineY, wrapFont, align);
                        }

                    lineY += wrapLineHeight;
                }

                // draw scrollbar
                    if (wrapShowScrollbar && wrapVisibleLines < wrapLines) {
                        graphics.setColor(scrollbarColor);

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

    private static int numberWidth(int i, int font) {
        int width = 0;
        if (i < 0) {
            width = getCharAdvance('-', font);
            i = -i;
        }

        if (i > 9) {
            width += numberWidth(i / 10, font);
        }

        return width + getCharAdvance((char)(48 + i % 10), font);
    }

    private static void drawStringByIndex(Graphics graphics, int index, int x, int y, int font, int align) {
        String string = strings[index];
        drawAlignedString(graphics, string, 0, string.length(), x, y, font, align);
    }

    // draw aligned string
    private static void drawAlignedString(Graphics graphics, String str, int offset, int length, int x, int y, int font, int align) {
        if (align == 2) {
            x -= measureSubstring(str, offset, length, font) / 2;
        } else if (align == 3) {
            x -= measureSubstring(str, offset, length, font);
        }

        int width = 0;
        int end = offset + length;

        for (int i = offset; i < end; ++i) {
            width += drawGlyph(graphics, str.charAt(i), x + width, y, font);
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
     * and advance entries in glyphMetrics, or -1. With ranges "AZaz", 'b' is glyph 27 and gives 81.
     */
    private static int findGlyphIndex(char c, int font) {
        String ranges;
        int rangesLength;
        // Fonts flagged here match in upper case; ß is left as it is.
        if (fontUpperCase[font] && c != 'ß') {
            c = Character.toUpperCase(c);
        }

        rangesLength = (ranges = glyphRanges[font]).length();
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
     * IDs below bitmapFontCount are bitmap fonts; higher IDs index the system fonts.
     */
    static int getFontHeight(int fontID) {
        if (fontID < bitmapFontCount) {
            return fontHeights[fontID];
        } else {
            return systemFonts[fontID - bitmapFontCount].getHeight();
        }
    }

    private static int getCharAdvance(char c, int fontID) {
        if (fontID < bitmapFontCount) {
            int index;
            // A character missing from a bitmap font takes the default font's width, the same
            // fallback drawGlyph draws with.
            return (index = findGlyphIndex(c, fontID)) >= 0 ? glyphMetrics[fontID].charAt(index + 2) : defaultFont.charWidth(c);
        } else {
            return systemFonts[fontID - bitmapFontCount].charWidth(c);
        }
    }

    // measures the first length characters in font 3
    private static int substringWidth(char[] chars, int offset, int length, int fontID) {
        int width = 0;
        int end = length + 0;

        for (int i = 0; i < end; ++i) {
            width += getCharAdvance(chars[i], 3);
        }

        return width;
    }

    static int stringWidth(String str, int font) {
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
        if (font < bitmapFontCount) {
            if ((index = findGlyphIndex(c, font)) >= 0) {
                width = glyphMetrics[font].charAt(index + 2);
                // The clip is narrowed to the glyph's cell so only this glyph of the shared image
                // shows, and it is restored afterwards.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.clipRect(x, y, width, fontHeights[font]);
                // Anchor 20 is TOP | LEFT.
                drawSprite(graphics, fontImageRefs[font], x - glyphMetrics[font].charAt(index), y - glyphMetrics[font].charAt(index + 1), 20);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            } else {
                graphics.setFont(defaultFont);
                graphics.drawChar(c, x, y, 20);
                width = defaultFont.charWidth(c);
            }
        } else {
            index = font - bitmapFontCount;
            Font systemFont = systemFonts[index];
            graphics.setFont(systemFont);
            // A negative colour keeps the current one.
            if (fontColors[index] >= 0) {
                graphics.setColor(fontColors[index]);
            }

            graphics.drawChar(c, x, y, 20);
            width = systemFont.charWidth(c);
        }
        
        return width;
    }

    // draws three characters from offset in font 3
    private static int drawChars(Graphics graphics, char[] array, int offset, int length, int x, int y, int font) {
        int width = 0;
        int end = offset + 3;

        for (int i = offset; i < end; ++i) {
            width += drawGlyph(graphics, array[i], x + width, y, 3);
        }

        return width;
    }

    /**
     * Resets the queues to -1 and reads /mb: a short count followed by that many UTF strings.
     * stageCount is taken from the first chapter of at least 50 characters, as its length / 50.
     */
    static void loadPuzzles() {
        effectChain[0] = -1;
        for(int x = 0; x < pendingKeys.length; x++){
            pendingKeys[x] = -1;
        }

        for(int x = 0; x < tagTimers.length; x++){
            tagTimers[x] = -1;
        }
        
        InputStream fin = resourceBase.getClass().getResourceAsStream("/mb");

        DataInputStream res = new DataInputStream(fin);

        try{
        chapterCount = res.readShort();

            puzzleChapters = new String[chapterCount];
            for(int x = 0; x < chapterCount; x++){
                puzzleChapters[x] = res.readUTF();
                if(stageCount == 0){
                    stageCount = puzzleChapters[x].length() / 50;
                }
            }
        
        fin.close();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds fallTable from the settled layer. Afterwards a free cell holds the number of
     * settled cells below it in its column, and an occupied cell holds the packed negative value.
     * maxFall is the largest of these counts.
     */
    static void computeFalls() {
        long settled = bitboards[clearLayer];
        maxFall = 0;
        extraCount = 0;
        extraColumn = -1;

        for (int cellIndex = 0; cellIndex < fallTable.length; ++cellIndex) {
            fallTable[cellIndex] = 0;
        }

        for (int cellIndex = 0; cellIndex < 36; ++cellIndex) {
            long mask = 1L << cellIndex;

            if ((settled & mask) != 0L) {
                int row = colorAt(mask, bitboards);
                blinkTimers[cellIndex] = -1;
                blinkStates[cellIndex] = row;
                colMarks[cellIndex] = row;
                fallTable[cellIndex] = -1;

                // count the free cells above in the same column
                if (cellIndex >= 6) {
                    for (int columnCell = cellIndex - 6; columnCell >= 0; columnCell -= 6) {
                        if ((settled & 1L << columnCell) == 0L) {
                            fallTable[columnCell]++;
                            if (fallTable[columnCell] > maxFall) {
                                maxFall = fallTable[columnCell];
                            }
                        }
                    }
                }
            }
        }

        // occupied cells store -(cells from here down << 16 | cells in column)
        for (int cellIndex = 0; cellIndex < 36; ++cellIndex) {
            if (fallTable[cellIndex] < 0) {
                int below = 1;
                int total = 0;

                for (int columnCell = cellIndex % 6; columnCell < cellIndex % 6 + 36; columnCell += 6) {
                    if (fallTable[columnCell] < 0) {
                        if (columnCell > cellIndex) {
                            ++below;
                        }

                        ++total;
                    }
                }

                // Example: in a column with settled rows 3, 4 and 5, the row 3 cell gets -(3 << 16
                // | 3) and the row 5 cell gets -(1 << 16 | 3).
                fallTable[cellIndex] = -(below << 16 | total);

                if (total > maxFall) {
                    maxFall = total;
                }
            }
        }

        boolean unblocked = (settled & bitboards[blockLayer]) == 0L;
        // blockCell must lie in columns 0 to 4, because cell + 1 and columnCell + 1 are read as
        // the column to its right. Counting starts two rows under the selection.
        if (unblocked && blockCell >= 0 && (fallTable[blockCell] != 0 || fallTable[blockCell + 1] != 0)) {
            int leftCount = 0;
            int rightCount = 0;

            for (int columnCell = blockCell + 12; columnCell < 36; columnCell += 6) {
                if (fallTable[columnCell] < 0) {
                    ++leftCount;
                }

                if (fallTable[columnCell + 1] < 0) {
                    ++rightCount;
                }
            }

            // the shorter of the two columns catches up with the longer one
            if (leftCount > rightCount) {
                // Example: left 3 and right 1 give the right column, extraCount 2 and
                // extraOffset 1.
                extraColumn = blockCell % 6 + 1;
                extraCount = leftCount - rightCount;
                extraOffset = rightCount;
            } else if (rightCount > leftCount) {
                extraColumn = blockCell % 6;
                extraCount = rightCount - leftCount;
                extraOffset = leftCount;
            } else {
                extraColumn = -1;
                extraCount = 0;
                extraOffset = 0;
            }

            if (extraColumn >= 0) {
                // Every cell of the catching-up column gains extraCount. Free cells gain it
                // directly; occupied cells gain it in their low 16-bit total, with the below part
                // kept.
                for (int columnCell = extraColumn; columnCell < 36; columnCell += 6) {
                    int value;
                    if (fallTable[columnCell] >= 0) {
                        fallTable[columnCell] += extraCount;
                        value = fallTable[columnCell];
                    } else {
                        int below = -fallTable[columnCell] >> 16;
                        value = (-fallTable[columnCell] & 65535) + extraCount;
                        fallTable[columnCell] = -(below << 16 | value);
                    }

                    if (value > maxFall) {
                        maxFall = value;
                    }
                }
            }
        }

        // number of steps with a growing step size up to 14
        int width = 0;
        // Example: maxFall 1 gives value 36, which is consumed as 0, 1, ..., 7 in 8 steps,
        // leaving 8. Zero gives no steps. The first pass takes width 0, so any nonzero value costs
        // one extra step.
        int value = maxFall * 36;
        int steps = 0;

        while (value > width) {
            value -= width;

            if (width < 14) {
                ++width;
            }

            ++steps;
        }

        stepCount = steps;

        GameState.fallStep = 0;
    }

    static void explodeBombs() {
        changedBits = 0L;
        long cGroup = 0L;
        long spread = 0L;
        long lb;
        if ((lb = bitboards[bombLayer]) == 0L) {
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
        long onBorder = 0xfe186187fL & cGroup;
        long interior = ~0xfe186187fL & cGroup;
        long corners = onBorder & 0x840000021L;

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

                if (onBorder != 0L) {
                    long topEdge = onBorder & 0x1eL;
                    long bottomEdge = onBorder & 0x780000000L;
                    long leftEdge = onBorder & 0x1041040L;
                    long rightEdge = onBorder & 0x20820800L;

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

            corners = (onBorder = 0xfe186187fL & cGroup) & 0x840000021L;
            interior = ~0xfe186187fL & cGroup;
        }

        // Touching any blocked cell pulls in the whole blocked layer.
        if ((spread & bitboards[blockLayer]) != 0L) {
            spread |= bitboards[blockLayer];
        }

        bitboards[clearLayer] |= spread & 0xfffffffffL;
        changedBits = lb & bitboards[clearLayer];
        bitboards[frameHeight] = 0L;

        for (int row = 0; row < 6; ++row) {
            long rowBits = 0L;
            for (int col = 0; col < 6; ++col) {
                if ((spread & bitAt(col, row)) > 0L) {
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
                writeRow(row, frameHeight, (0xffffffffffffffc0L ^ ~rowBits) & filled, bitboards);
            }
        }

        long blockedSpread;
        if ((blockedSpread = bitboards[blockLayer] & bitboards[frameHeight]) != 0L) {
            for (int row = 0; row < 6; ++row) {
                long rowBits = 0L;
                for (int col = 0; col < 6; ++col) {
                    if ((blockedSpread & bitAt(col, row)) > 0L) {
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
                    writeRow(row, frameHeight, (0xffffffffffffffc0L ^ ~rowBits) & filled, bitboards);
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

    // finds all groups of at least three connected cells of one layer and, if asked, builds their outlines
    static void findGroups(long[] bits, boolean recordGroups) {
        bits[clearLayer] = 0L;

        if (GameState.gameType == 2) {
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
            startCell = colorAt(seedBit, bits);
            if (startCell >= 0 && startCell < bits.length) {
                neighbors = bits[startCell];
            }
            if ((visited & seedBit) != 0) {
                continue;
            }

            stackTop = 0;
            int size = 1;
            if ((seedBit & bits[blockLayer]) != 0) {
                if (blockCell == seed) {
                    markCursor();
                    mark = 0xC3L << blockCell;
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
                        if ((neighborBit & bits[blockLayer]) != 0) {
                            markCursor();
                            mark |= 0xC3L << blockCell;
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
                        if ((neighborBit & bits[blockLayer]) != 0) {
                            markCursor();
                            mark |= 0xC3L << blockCell;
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
                        if ((neighborBit & bits[blockLayer]) != 0) {
                            markCursor();
                            mark |= 0xC3L << blockCell;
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
                        if ((neighborBit & bits[blockLayer]) != 0) {
                            markCursor();
                            mark |= 0xC3L << blockCell;
                        } else {
                            pushValue(cell - 6);
                            mark |= neighborBit;
                        }
                        size++;
                    }
                }
            }
            if (size >= 3) {
                groupColors[groupCount] = startCell;
                groupMasks[groupCount++] = mark;
            }
            visited |= mark;
        }

        if (groupCount == 0) {
            groupFlags = 0;
        }
        if (groupCount > 0 && recordGroups && comboLevel < 2) {
            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                outlineSteps[groupIndex] = 0;

                int last = -1;
                groupFlags |= 1 << groupIndex;
                // collect the border edges of the group: start points in edgeStarts, end points in edgeEnds
                for (int cell = 0; cell < 36; cell++) {
                    if ((groupMasks[groupIndex] & (1L << cell)) != 0) {
                        int col = cell % 6;
                        int row = cell / 6;
                        if ((groupMasks[groupIndex] & (1L << cell)) != 0
                                && (row == 0 || (groupMasks[groupIndex] & (1L << (cell - 6))) == 0)) {
                            edgeStarts[++last] = originX + col * 36;
                            edgeStarts[++last] = originY + row * 36;
                            edgeEnds[last - 1] = originX + col * 36 + 36;
                            edgeEnds[last] = originY + row * 36;
                        }
                        if ((groupMasks[groupIndex] & (1L << cell)) != 0
                                && (col == 0 || (groupMasks[groupIndex] & (1L << (cell - 1))) == 0)) {
                            edgeStarts[++last] = originX + col * 36;
                            edgeStarts[++last] = originY + row * 36 + 36;
                            edgeEnds[last - 1] = originX + col * 36;
                            edgeEnds[last] = originY + row * 36;
                        }
                        if ((groupMasks[groupIndex] & (1L << cell)) != 0
                                && (row == 5 || (groupMasks[groupIndex] & (1L << (cell + 6))) == 0)) {
                            edgeStarts[++last] = originX + col * 36 + 36;
                            edgeStarts[++last] = originY + row * 36 + 36;
                            edgeEnds[last - 1] = originX + col * 36;
                            edgeEnds[last] = originY + row * 36 + 36;
                        }
                        if ((groupMasks[groupIndex] & (1L << cell)) != 0
                                && (col == 5 || (groupMasks[groupIndex] & (1L << (cell + 1))) == 0)) {
                            edgeStarts[++last] = originX + col * 36 + 36;
                            edgeStarts[++last] = originY + row * 36;
                            edgeEnds[last - 1] = originX + col * 36 + 36;
                            edgeEnds[last] = originY + row * 36 + 36;
                        }
                    }
                }

                // chain the edges into one polygon, starting with the first edge
                int pos = 0;
                polygonPoints[groupIndex][pos++] = edgeStarts[0];
                polygonPoints[groupIndex][pos++] = edgeStarts[1];
                polygonPoints[groupIndex][pos++] = edgeEnds[0];
                polygonPoints[groupIndex][pos++] = edgeEnds[1];
                int next;
                for (next = 2; next != 2 + last + 1; next += 2) {
                    for (int edge = 2; edge < last; edge += 2) {
                        if (polygonPoints[groupIndex][next] == edgeStarts[edge] && polygonPoints[groupIndex][next + 1] == edgeStarts[edge + 1]) {
                            polygonPoints[groupIndex][pos++] = edgeEnds[edge];
                            polygonPoints[groupIndex][pos++] = edgeEnds[edge + 1];
                        }
                    }
                }

                if (next > maxPoints) {
                    maxPoints = next;
                }
                polyCounts[groupIndex] = next;
            }
            for (int i = 0; i < groupCount; i++) {
                bits[clearLayer] |= groupMasks[i];
            }

            if (!solvedOnce && comboLevel == 1) {
                solvedOnce = true;
            }
        }
    }

    // pushes the four cells covered by the 2x2 block
    private static void markCursor() {
        pushValue(blockCell);
        pushValue(blockCell + 1);
        pushValue(blockCell + 6);
        pushValue(blockCell + 6 + 1);
    }

    static int colorAt(long mask, long[] b) {
        for (int i = 0; i < colorCount; i++) {
            if ((b[i] & mask) != 0) {
                return i;
            }
        }
        return -1;
    }

    private static long bitAt(int x, int y) {
        return (1L << (x + (y * 6)));
    }

    static void setBits(long mask, int layer, long[] b) {
        b[layer] |= mask;
    }

    static boolean hasBits(long mask, int layer, long[] b) {
        if ((b[layer] & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    static void clearBits(long mask, int layer, long[] b) {
        b[layer] &= ~mask;
    }

    static void setOnly(long[] b, int layer, long mask) {
        for (int i = 0; i < layerCount; i++) {
            b[i] &= ~mask;
        }
        b[layer] |= mask;
    }

    private static long readRow(int row, int layer, long[] b) {
        return (b[layer] >> (row * 6)) & 63;
    }

    private static void writeRow(int row, int layer, long v, long[] b) {
        int shift = row * 6;
        b[layer] &= ~(63L << shift);
        b[layer] |= (v << shift);
    }

    static void rotateRow(int row, boolean dir, long[] b, boolean findR) {
        int offset = 0;
        if (blockCell != -1 && blockRowSide(row, b) != 0) {
            int col = blockCell % 6;
            if (dir) {
                if (col >= 4) {
                    return;
                }
                blockCell++;
            } else {
                if (col <= 0) {
                    return;
                }
                blockCell--;
            }
        }

        for (int layer = 0; layer < layerCount; layer++) {
            writeRow(row, layer, rotateBits(readRow(row, layer, b), dir), b);
            // the block spans two lines, so the neighbouring line it covers moves too
            if ((readRow(row, blockLayer, b) & 63) != 0) {
                if (row != 0) {
                    if (row == 5) {
                        writeRow(row - 1, layer, rotateBits(readRow(row - 1, layer, b), dir), b);
                    } else if ((readRow(row - 1, blockLayer, b) & 63) != 0) {
                        writeRow(row - 1, layer, rotateBits(readRow(row - 1, layer, b), dir), b);
                        continue;
                    } else {
                        writeRow(row + 1, layer, rotateBits(readRow(row + 1, layer, b), dir), b);
                    }
                } else {
                    writeRow(row + 1, layer, rotateBits(readRow(row + 1, layer, b), dir), b);
                }
            }
        }
        if (dir) {
            int end = row * 6 + 6 - 1, start = row * 6;
            int saved = gemFrames[end];
            for (int i = end; i > start; i--) {
                gemFrames[i] = gemFrames[i - 1];
            }
            gemFrames[start] = saved;
        } else {
            int end = row * 6 + 6 - 1, start = row * 6;
            int saved = gemFrames[start];
            for (int i = start; i < end; i++) {
                gemFrames[i] = gemFrames[i + 1];
            }
            gemFrames[end] = saved;
        }
        findGroups(b, findR);
    }

    private static long readColumn(int column, int layer, long[] b) {
        long f = 0;
        for (int i = 0; i < 6; i++) {
            if ((b[layer] & bitAt(column, i)) > 0) {
                f += (1L << i);
            }
        }
        return f;
    }

    private static void writeColumn(int column, int layer, long v, long[] b) {
        for (int i = 0; i < 6; i++) {
            clearBits(bitAt(column, i), layer, b);
        }
        for (int i = 0; i < 6; i++) {
            if ((v & (1 << i)) > 0) {
                long c = bitAt(column, i);
                b[layer] |= c;
            }
        }
    }

    static void rotateColumn(int column, boolean dir, long[] b, boolean findR) {
        if (blockCell != -1 && blockColumnSide(column, b) != 0) {
            int row = blockCell / 6;
            if (dir) {
                if (row >= 4) {
                    return;
                }
                blockCell += 6;
            } else {
                if (row <= 0) {
                    return;
                }
                blockCell -= 6;
            }
        }
        for (int layer = 0; layer < layerCount; layer++) {
            writeColumn(column, layer, rotateBits(readColumn(column, layer, b), dir), b);
            if ((readColumn(column, blockLayer, b) & 63) != 0) {
                if (column != 0) {
                    if (column == 5) {
                        writeColumn(column - 1, layer, rotateBits(readColumn(column - 1, layer, b), dir), b);
                    } else if ((readColumn(column - 1, blockLayer, b) & 63) != 0) {
                        writeColumn(column - 1, layer, rotateBits(readColumn(column - 1, layer, b), dir), b);
                        continue;
                    } else {
                        writeColumn(column + 1, layer, rotateBits(readColumn(column + 1, layer, b), dir), b);
                    }
                } else {
                    writeColumn(column + 1, layer, rotateBits(readColumn(column + 1, layer, b), dir), b);
                }
            }
        }
        if (dir) {
            int end = column + 30, start = column;
            int saved = gemFrames[end];
            for (int i = end; i > start; i -= 6) {
                gemFrames[i] = gemFrames[i - 6];
            }
            gemFrames[start] = saved;
        } else {
            int end = column + 30, start = column;
            int saved = gemFrames[start];
            for (int i = start; i < end; i += 6) {
                gemFrames[i] = gemFrames[i + 6];
            }
            gemFrames[end] = saved;
        }
        if (!boardDropping) {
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

    static int blockColumnSide(int x, long[] b) {
        if (x >= 0 && x < 6) {
            int v = (int) (readColumn(x, blockLayer, b) & 63);
            if (v != 0) {
                if (x == 0) {
                    return 1;
                } else if (x == 5) {
                    return -1;
                } else if ((readColumn(x - 1, blockLayer, b) & 63) != 0) {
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

    static int blockRowSide(int y, long[] b) {
        if (y >= 0 && y < 6) {
            int v = (int) (readRow(y, blockLayer, b) & 63);
            if (v != 0) {
                if (y == 0) {
                    return 1;
                } else if (y == 5) {
                    return -1;
                } else if ((readRow(y - 1, blockLayer, b) & 63) != 0) {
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

    static void startLevel(int gameMode) {
        GameState.level++;
        effectChain[0] = -1;
        GameState.prepareLevel();
        blockCell = -1;
        for (int t_ = 0; t_ < bitboards.length; t_++) {
            bitboards[t_] = 0L;
        }
        groupCount = 0;

        blockCell = -1;
        if (gameMode != 2) {
            findGroups(bitboards, false);
        }
        gemsCollected = 0;

        hintTick = 0;
        readLevel(GameState.level);

        for (int x = 0; x < gemFrames.length; x++) {
            if (gemFrameCycle > 0) {
                gemFrames[x] = nextRandom(gemFrameCycle);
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
        for (int t_ = 0; t_ < 30; t_++) {
            tagX[t_] = -1;
            tagY[t_] = -1;
            tagWidth[t_] = -1;
            tagHeight[t_] = -1;
            tagTimers[t_] = -1;
            tagPlaced[t_] = false;
        }

        GameState.finishLevelSetup();
        pickedColumn = 3;
        pickedRow = -1;
        keptColumn = -1;
        keptRow = -1;
    }

    /** The goal and the lock caps of a level from the level table, and the score panel on. */
    static void readLevel(int level) {
        // the level table holds three values per level
        int com = (levelTable
                .length() - 1) / 3;
        gemGoal = levelTable
                .charAt(Math.min(level - 1, com) * 3 + 2);

        int flag = 4;
        pendingFlags |= 4;
        int d = 0;
        if ((d = level) <= com) {
            maxLocks = levelTable
                    .charAt((d - 1) * 3 + 1);
            maxLockChance = levelTable
                    .charAt((d - 1) * 3);
        } else {
            maxLocks = 10;
            maxLockChance = 55;
        }
    }

    static void loadLevel(int chapter, int stage, boolean skipMark) {
        int next = stage * 50;
        String label = puzzleChapters[chapter];
        for (int t_ = 0; t_ < commonColors; t_++) {
            int t_x = t_ * 3 + commonColors * 3 + next;
            if (!(isMarked(chapter, stage) && !skipMark)) {
                t_x = t_ * 3 + next;
            }
            bitboards[t_] = label.charAt(t_x);
            bitboards[t_] |= ((long) label.charAt(1 + t_x)) << 4 * 4;
            bitboards[t_] |= ((long) label.charAt(2 + t_x)) << 4 * 8;
        }
        for (int t_ = 0; t_ < commonColors; t_++) {
            int t_x = t_ * 3 + commonColors * 3 + next;
            targetLayers[t_] = label.charAt(t_x);
            targetLayers[t_] |= ((long) label.charAt(1 + t_x)) << 4 * 4;
            targetLayers[t_] |= ((long) label.charAt(2 + t_x)) << 4 * 8;
        }
        int t_x = next + blockOffset;
        if (!(isMarked(chapter, stage) && !skipMark)) {
            blockCell = (short) label.charAt(t_x);
        } else {
            blockCell = (short) label.charAt(1 + t_x);
        }
        bitboards[blockLayer] = 0L;
        targetBlock = 0L;
        if (blockCell != -1) {
            bitboards[blockLayer] = 0xC3L << (blockCell);
            savedCell = (short) label.charAt(1 + t_x);
            targetBlock = 0xC3L << savedCell;
        } else {
            savedCell = -1;
        }
    }

    static boolean isSolved() {
        for (int t_ = 0; t_ < commonColors; t_++) {
            if (bitboards[t_] != targetLayers[t_]) {
                return false;
            }
        }
        if (bitboards[blockLayer] != targetBlock) {
            return false;
        }
        return true;
    }

    static void markDone() {
        int subIndex = (GameState.level) * stageCount + GameState.stage;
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

    static boolean isMarked(int chapter, int stage) {
        int subIndex = chapter * stageCount + stage;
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

    static boolean hasThreeMarks(int chapter) {
        int bits = 31 << (chapter * 5 % 25);
        if (chapter < 5) {
            if (bitCount(markWord0 & bits) >= 3) {
                return true;
            }
        } else if (chapter < 10) {
            if (bitCount(markWord1 & bits) >= 3) {
                return true;
            }
        } else if (chapter < 15) {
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

    /**
     * Returns the step count at which row `row` first yields a group through itself, or -1. A
     * hit in the strict pass is returned as step + 256 so callers can tell the passes apart. If
     * the strict pass forms a group elsewhere, the plain pass runs as well. blockCell is
     * restored to `from` on every exit.
     */
    static int searchRow(int row, long[] bits, int from, int depth, boolean strict) {
        if (isRowLocked(bits, row))
            return -1;
        if (strict) {
            blockCell = from;
            for (int step = 1; step < depth + 1; ++step) {
                rotateRow(row, true, bits, false);
                if (groupCount > 0) {
                    // Success needs the first matched bit at or after this column's start to fall
                    // inside this column's own six bits, so a group formed elsewhere does not
                    // count.
                    if (nextSetBit(groupMasks[0], row * 6) / 6 == row) {
                        blockCell = from;
                        return step + 256;
                    }
                    strict = false;
                }
            }
        }
        if (!strict)
            for (int step = 1; step < depth + 1; ++step) {
                rotateRow(row, false, bits, false);
                if (groupCount > 0)
                    if (nextSetBit(groupMasks[0], row * 6) / 6 == row) {
                        blockCell = from;
                        return step;
                    }
            }
        blockCell = from;
        return -1;
    }

    /**
     * Same protocol as searchRow, but along `column`. Success requires the first matched bit under
     * `columnMask << column` to have index % 6 == column.
     */
    static int searchColumn(int column, long[] bits, int from, int depth, boolean strict) {
        if (isColumnLocked(bits, column))
            return -1;
        if (strict) {
            blockCell = from;
            for (int step = 1; step < depth + 1; ++step) {
                rotateColumn(column, true, bits, false);
                if (groupCount > 0) {
                    if (nextSetBit(groupMasks[0] & columnMask << column, 0) % 6 == column) {
                        blockCell = from;
                        return step + 256;
                    }
                    strict = false;
                }
            }
        }
        if (!strict)
            for (int step = 1; step < depth + 1; ++step) {
                rotateColumn(column, false, bits, false);
                if (groupCount > 0)
                    if (nextSetBit(groupMasks[0] & columnMask << column, 0) % 6 == column) {
                        blockCell = from;
                        return step;
                    }
            }
        blockCell = from;
        return -1;
    }

    /**
     * The skipNext flag set by dealBoard makes the first call after a reset return false without
     * consuming any randomness.
     */
    static boolean tryPlaceLock(long[] bits) {
        if (skipNext) {
            skipNext = false;
            return false;
        }
        if (GameState.noLocks || GameState.gameType == 4 || GameState.stage == 3) {
            return false;
        }
        // Only one lock is placed while newLocks is nonzero. Once a lock is placed, every later
        // call fails here until newLocks is cleared again.
        if (autoMode && maxLocks != 0 && newLocks == 0L) {
            int count;
            if ((count = countLocks(bits)) >= maxLocks) {
                return false;
            }
            // lockChance is capped at maxLockChance, then lowered by 3 per lock already on the board.
            // For example, maxLockChance 40 with two locks gives 34, so the roll succeeds for
            // nextRandom(100) <= 34.
            if (GameState.lockChance > maxLockChance)
                GameState.lockChance = maxLockChance;
            GameState.lockChance -= count * 3;
            if (nextRandom(100) <= GameState.lockChance) {
                int bit;
                // pick a random cell that is neither blocked nor already locked
                for (bit = nextRandom(36); hasBits(1L << bit, blockLayer, bits)
                        || hasBits(1L << bit, lockLayer, bits); bit = nextRandom(36))
                    ;
                // The first placement records firstRingSize and the second records secondRingSize.
                // After both are set, calls return false before touching the board.
                if (firstRingSize == -1) {
                    firstRingSize = screenW;
                } else if (secondRingSize != -1) {
                    return false;
                } else
                    secondRingSize = screenW;
                bits[lockLayer] |= 1L << bit;
                newLocks |= 1L << bit;
                return true;
            } else
                return false;
        } else
            return false;
    }

    private static int countLocks(long[] bits) {
        // Counts the low and high 32-bit halves separately because bitCount takes an int. Together
        // the halves cover all 36 cell bits.
        return bitCount((int) bits[lockLayer]) + bitCount((int) (bits[lockLayer] >> 32));
    }

    /**
     * A mask of -1 means nothing to place. Clearing all six layers first leaves each masked cell
     * in exactly one of them. A slot of -1 picks one of the four layers starting at slotFirst.
     */
    static void placeMask(long mask, int slot) {
        if (mask == -1L)
            return;
        if (slot == -1)
            slot = nextRandom(4) + slotFirst;
        clearBits(mask, frameHeight, bitboards);
        clearBits(mask, slotFirst, bitboards);
        clearBits(mask, slotSecond, bitboards);
        clearBits(mask, slotThird, bitboards);
        clearBits(mask, slotFourth, bitboards);
        clearBits(mask, boardLeft, bitboards);
        bitboards[slot] |= mask;
    }

    /**
     * Like placeMask but works on the given array, with no -1 sentinel and no random slot.
     */
    static void removeMask(long mask, int slot, long[] bits) {
        bits[frameHeight] &= ~mask;
        bits[slotFirst] &= ~mask;
        bits[slotSecond] &= ~mask;
        bits[slotThird] &= ~mask;
        bits[slotFourth] &= ~mask;
        bits[boardLeft] &= ~mask;
        bits[slot] |= mask;
    }

    /**
     * Returns true if column `column` has any bit in layer lockLayer. When it has none, the
     * neighbouring column given by blockColumnSide is checked instead. A direction of 0 skips that
     * check.
     */
    static boolean isColumnLocked(long[] bits, int column) {
        int dir = blockColumnSide(column, bits);
        int first;
        int second = (first = readColumn(column, lockLayer, bits) > 0L ? 1 : 0) == 0
                && dir != 0
                && readColumn(column + dir, lockLayer, bits) > 0L ? 1 : 0;
        if (first == 0 && second == 0)
            return false;
        else
            return true;
    }

    /**
     * Same rule as isColumnLocked, using blockRowSide and reading the six-bit group directly.
     */
    static boolean isRowLocked(long[] bits, int row) {
        int dir = blockRowSide(row, bits);
        int first;
        int second = (first = (bits[lockLayer] & 63L << row * 6) > 0L ? 1 : 0) == 0
                && dir != 0
                && (bits[lockLayer] & 63L << (row + dir) * 6) > 0L ? 1 : 0;
        if (first == 0 && second == 0)
            return false;
        else
            return true;
    }

    /**
     * Takes the first slot whose timer is -1. When all 30 slots are active, the effect is dropped
     * silently.
     */
    private static void addTag(int x, int y, int width, int height, int value) {
        for (int i = 0; i < tagX.length; ++i)
            if (tagTimers[i] == -1) {
                tagX[i] = x;
                tagY[i] = y;
                tagWidth[i] = width;
                tagHeight[i] = height;
                tagValues[i] = value;
                tagPlaced[i] = false;
                tagTimers[i] = 0;
                return;
            }
    }

    /**
     * While boardDropping, this only resets the effect slots and adds nothing.
     */
    static void drawMatches() {
        if (boardDropping) {
            for (int i = 0; i < tagX.length; ++i) {
                tagX[i] = -1;
                tagPlaced[i] = false;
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
                if (GameState.groupBonus[g]) {
                    ++len;
                    GameState.groupBonus[g] = false;
                }
                if ((bitboards[blockLayer] & groupMasks[g]) != 0L) {
                    ++GameState.locksMatched;
                    len -= 3;
                    ++GameState.lockMatchTotal;
                    GameState.lockChance = 0;
                }
                if ((bitboards[bombLayer] & groupMasks[g]) != 0L) {
                    GameState.bonusCollected += bitCountLong(bitboards[bombLayer] & groupMasks[g]);
                }
                lastCell += len;
                if (GameState.gameType == 4) {
                    endlessGems += len;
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
                addTag(cx - digitWidth * w2 / 2, cy, digitWidth * w2, digitHeight, moveScores[g]);
                if (flag != 0) {
                    GameState.lockChance = 0;
                    addTag(cx - digitWidth * 3 / 2, cy, (digitWidth * 3), digitHeight, 250);
                    addTag(cx - markSize / 2, cy, markSize, wordTagHeight, -1000);
                }
                if (comboLevel > 1) {
                    addTag(cx - (digitWidth << 1) / 2, cy, (digitWidth << 1), digitHeight, -comboLevel);
                    // Each combo level beyond the first halves lockChance again. Level 3 divides
                    // it by 4.
                    GameState.lockChance /= 1 << (comboLevel - 1);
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
                    dx2 = x2 - x1;
                    dy2 = y2 - y1;
                    cx = x1 + dx2 / 2;
                    cy = y1 + dy2 / 2;
                    lineX[g] = cx;
                    lineY[g] = cy;
                }
                int mx = lineX[0] + (lineX[groupCount - 1] - lineX[0]) / 2;
                int my = lineY[0] + (lineY[groupCount - 1] - lineY[0]) / 2;
                addTag(mx - digitWidth * 3 / 2, my, digitWidth * 3, digitHeight, 250);
                addTag(mx - comboSize / 2, my, comboSize, wordTagHeight, -2000);
            }
        }
    }

    static void clearEffectStates() {
        for (int i = 0; i < tagX.length; ++i)
            tagTimers[i] = -1;
    }

    static void dealBoard() {
        // Makes the next tryPlaceLock call a no-op, so no lock appears in the first turn after a
        // reset.
        skipNext = true;
        boardDropping = true;
        for (int i = 0; i < nextBoard.length; ++i)
            nextBoard[i] = 0L;
        fillCells(nextBoard, -1L, false);
        GameState.startRound(1, true);
        homeValue = 0;
        allRowsDropped = false;
        rowsDropped = 0;
        bitboards[blockLayer] = 0L;
        blockCell = -1;
        bitboards[lockLayer] = 0L;
        bitboards[bombLayer] = 0L;
        GameState.gamePhase = 0;
    }

    /**
     * Runs only in phase 12. Every sixth tick one batch of six cells is moved. After six batches,
     * allRowsDropped is set.
     */
    static void dropNextRow() {
        int i, tmp, dropRow, dropCol;
        if (GameState.gamePhase == 12) {
            if (rowsDropped < 6) {
                if (tickCount % 6 == 0) {
                    for (i = 6 * rowsDropped; i < 6 * (rowsDropped + 1); ++i) {
                        // tickCount % 6 is always 0 here, so dropRow equals rowsDropped.
                        dropRow = i / 6 + tickCount % 6;
                        dropCol = i % 6;
                        long mask;
                        int color = colorAt(mask = 1L << dropRow * 6 + dropCol, nextBoard);

                        // odd columns move one step back, even columns one step forward, wrapping around
                        if (dropCol % 2 == 1) {
                            --dropRow;
                            if (dropRow < 0)
                                dropRow = 5;
                        } else {
                            // For example, dropRow 5 in an even column wraps to 0.
                            ++dropRow;
                            if (dropRow > 5)
                                dropRow = 0;
                        }
                        tmp = dropRow * 6 + dropCol;
                        setOnly(bitboards, color, 1L << tmp);
                        colMarks[tmp] = color;
                        blinkStates[tmp] = color;
                    }
                    ++rowsDropped;
                }
            } else {
                allRowsDropped = true;
            }
        }
    }

    /**
     * Records in `effectChain` form a chain. Each record is a count n at its start, followed by 8n
     * values, and the next record starts 8n + 1 further on. A count of 0 ends the chain.
     */
    static void queueEffects(int count, int arg) {
        int done = 0;
        int pos = 0;
        int total = 0;
        int index = 1;
        short head = effectChain[0];
        int fitted = 0;
        for (int i = 0; i < count; ++i) {
            total += effectSizes[i];
        }
        // walk the chain of strips already stored in the board buffer
        while (done == 0 && head > 0 && pos + (head << 3) < effectChain.length) {
            int next = pos + ((head << 3) + 1);
            if ((head = effectChain[next]) > 0 && index <= chainLength) {
                pos = next;
                done = 0;
            } else {
                if (index <= chainLength)
                    pos = next;
                done = 1;
            }
            ++index;
        }
        if (pos == -1) {
            pos = 0;
        }
        // Each of the `count` records needs 8 * effectSizes[i] values plus one header.
        if (effectChain.length - pos > (total << 3) + count) {
            chainLength += count;
            writeEffects(pos, count, arg);
            return;
        }
        int used = 0;
        for (int i = 0; i < count
                && (used += (effectSizes[i] << 3) + i + 1) <= effectChain.length - pos; ++i) {
            ++fitted;
        }
        if (fitted > 0) {
            chainLength += fitted;
            writeEffects(pos, fitted, arg);
            return;
        }
    }

    /**
     * For tile i, the record holds a count n, then eight blocks of n values: seed, x, y,
     * kind-specific value, flag, two motion values, and kind.
     */
    private static void writeEffects(int start, int count, int kind) {
        int tileX;
        int tileY;
        int tmp2 = start;
        int i = 0;
        for (; i < count; ++i) {
            if (kind == 1) {
                int row = effectCells[i] / 6;
                int col = effectCells[i] % 6;
                tileX = originX + col * 36;
                tileY = originY + row * 36;
                if (effectCells[i] != blockCell) {
                    tileX += 9;
                    tileY += 18;
                } else {
                    tileX += 31;
                    tileY += 54;
                }
            } else if (kind == 3) {
                // Kind 3 packs the position as x * 1000 + y. For example, 123045 gives x 123 and y
                // 45.
                tileY = effectCells[i] % 1000;
                tileX = (effectCells[i] - tileY) / 1000;
            } else {
                // For other kinds, x follows gemsCollected / gemGoal across a 187-pixel bar from
                // 36. For example, 5 of 10 gives 36 + 93 = 129. gemGoal must be nonzero here.
                tileX = 36 + (gemsCollected * 100 / gemGoal) * 187 / 100;
                tileY = 274 + nextRandom(8) - 8;
            }
            effectChain[tmp2] = (short) effectSizes[i];
            int l;
            long mask;
            for (l = tmp2 + 1; l < (tmp2 + (effectSizes[i] << 3) + i + 1); ++l) {
                if (l < tmp2 + effectSizes[i] + 1) {
                    if (kind == 1) {
                        effectChain[l] = (short) nextRandom(8);
                    } else if (kind == 3) {
                        effectChain[l] = 0;
                    } else {
                        effectChain[l] = 0;
                    }
                } else if (l < tmp2 + (effectSizes[i] << 1) + 1) {
                    effectChain[l] = (short) tileX;
                } else if (l < tmp2 + effectSizes[i] * 3 + 1) {
                    effectChain[l] = (short) tileY;
                } else if (l < (tmp2 + (effectSizes[i] << 2) + 1)) {
                    if (kind == 1) {
                        mask = 1L << effectCells[i];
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
                        effectChain[l] = (short) n2;
                    } else if (kind == 3) {
                        effectChain[l] = 3;
                    } else if (kind == 5) {
                        effectChain[l] = 7;
                    } else if (kind == 2) {
                        effectChain[l] = (short) nextRandom(5);
                    }
                } else if (l < tmp2 + effectSizes[i] * 5 + 1) {
                    if (kind == 1) {
                        effectChain[l] = 1;
                    } else {
                        effectChain[l] = 0;
                    }
                } else if (l < (tmp2 + effectSizes[i] * 6 + 1)) {
                    if (kind == 3) {
                        effectChain[l] = (short) tileX;
                    } else if (kind == 1) {
                        effectChain[l] = (short) (10 + nextRandom(10));
                    } else if (kind == 4) {
                        effectChain[l] = (short) (nextRandom(10));
                    } else if (kind == 5) {
                        effectChain[l] = (short) (10 + nextRandom(20));
                    } else if (kind == 2) {
                        effectChain[l] = (short) (10 + nextRandom(10));
                    }
                } else if (l < (tmp2 + effectSizes[i] * 7 + 1)) {
                    if (kind == 3) {
                        effectChain[l] = (short) tileY;
                    } else if (kind == 1) {
                        effectChain[l] = (short) -(2 * (2 + nextRandom(2)));
                    } else if (kind == 4 || kind == 5) {
                        effectChain[l] = (short) (5 + nextRandom(10));
                        if (nextRandom(2) == 1) {
                            effectChain[l] = (short) -effectChain[l];
                        }
                    } else if (kind == 2) {
                        effectChain[l] = (short) nextRandom(10);
                        if ((nextRandom(2)) == 1) {
                            effectChain[l] = (short) -effectChain[l];
                        }
                    }
                } else if (l < (tmp2 + (effectSizes[i] << 3) + 1)) {
                    effectChain[l] = (short) kind;
                }
            }
            // Cancels the + i in the loop bound, so the next record begins 8n + 1 after this one.
            tmp2 = l - i;
        }
    }

    static void pickLines(int row, int column) {
        pickedRow = row;
        pickedColumn = column;
        // When the block lies across them, the picked lines are taken from blockCell instead of
        // the arguments.
        // blockCell must then be a valid cell index.
        if (blockColumnSide(column, bitboards) != 0) {
            pickedColumn = blockCell % 6;
        }
        if (blockRowSide(pickedRow, bitboards) != 0) {
            pickedRow = blockCell / 6;
        }
    }

    static void initMenuTables() {
        int i;
        for (i = 0; i < sparkles.length; ++i) {
            sparkles[i] = -1;
        }
        for (i = 0; i < itemUnlocked.length; ++i) {
            itemUnlocked[i] = false;
            // galleryOrder starts as the identity mapping.
            galleryOrder[i] = i;
        }
        for (i = 0; i < eyeVariants.length; ++i) {
            eyeVariants[i] = (short) nextRandom(5);
            characterDrops[i] = 1;
        }
        clearSoftKeys();
    }

    /**
     * Returns true only when pendingFlags bit 0 is clear and the current state has not consumed
     * the tick.
     */
    static boolean tickState() {
        boolean flag = true;
        ++screenTicks;
        if ((pendingFlags & 1) != 0) {
            flag = false;
        }
        switch (screenId) {
            case 4:
            case 9:
                ++dropFront;
                flag = false;
                break;

            case 8:
            case 10:
                flag = false;
                break;

            case 11:
                int nchars = getFontHeight(3);
                // Scrolls 3 pixels per tick and advances one line each time a full font height has
                // passed. After the last line it keeps moving until wrapHeight, then opens menu 4
                // and switches to screen 0.
                if (creditsScroll < 0) {
                    creditsScroll += 3;
                    ++dropFront;
                    flag = false;
                } else if (wrapScroll < wrapLines - wrapVisibleLines) {
                    if ((creditsScroll += 3) >= nchars) {
                        creditsScroll -= nchars;
                        scrollBy(1);
                    }
                    ++dropFront;
                    flag = false;
                } else if (creditsScroll < wrapHeight) {
                    creditsScroll += 3;
                    ++dropFront;
                    flag = false;
                } else {
                    openMenu(4);
                    needsRepaint = false;
                    setScreen(0);
                    ++dropFront;
                    flag = false;
                }
                break;
        }
        return flag;
    }
}
