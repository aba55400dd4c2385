package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The puzzle game's state beside the canvas (PuzzleCanvas): lifecycle gates, keys, game mode and
 * phase, level, score, options, messages, saves and the score table. All of it is static; the one
 * instance, app, holds the MIDlet.
 */
final class GameState implements Runnable {
    /** Milliseconds a frame takes at least. */
    static final int FRAME_TIME = 60;
    /** Label (string index) and side (0 left, 1 right) of each soft-key binding, by bindPointer. */
    private static final int[] SOFT_KEY_LABELS = {162, 163, 164, 168, 162, 162, 162, 168, 42, 43, 162, 165, 166};
    private static final int[] SOFT_KEY_SIDES = {0, 1, 1, 1, 0, 0, 0, 1, 0, 1, 0, 0, 1};
    static GameState app;
    Object midlet;
    static boolean active;
    static boolean ready;
    static boolean inMenu;
    static boolean resourcesLoaded;
    static int queuedMode;
    static boolean quitRequested;
    static boolean discardSave;
    static String moreGamesUrl;
    static String versionText;

    // keys: events of this frame, keys held, frames since start and since the phase began
    static int inputFlags;
    static int keyState;
    static int frameCount;
    static int frame;

    // game mode 1..4, the phase of play (mode) and the phases kept while a menu is open
    static int gameType;
    static int mode;
    static int pendingMode;
    static int resumePhase;
    static int savedPhase;
    static int savedLevel;
    static int level;
    static int stage;
    static boolean finished;
    static boolean failed;
    static int score;
    static int highScore;
    static int bonus;
    static boolean busy;
    static int timeLeft;
    static boolean timedMode;
    static int dialogState;
    static int dropOffset;
    static int scrollStep;
    static long highlightCells;
    static boolean turnLocked;
    static int unlockedItem = -1;
    static boolean barHidden;
    static int unlockedMask;
    static int selectedIndex = -1;
    static int cursorIndex = -1;
    static boolean recordPending;
    static boolean levelSelect;
    static int playerCount;
    static boolean scripted;
    static int tableRow;
    static boolean flipped;
    static boolean dirty;
    static int pulseSetting;

    // locks: none in this game, chance of a new one, bonus flag per group and what was matched
    static boolean noLocks;
    static int lockChance;
    static final boolean[] groupBonus = new boolean[13];
    static int locksMatched;
    static int lockMatchTotal;
    static int bonusCollected;

    // message box: up to four string indices, -1 for none, and the one-time hints still to show
    static boolean messageVisible;
    static int messageFirst = -1;
    static int messageSecond = -1;
    static int messageThird = -1;
    static int messageFourth = -1;
    static boolean introPending = true;
    static boolean hintPending = true;
    static boolean tipPending = true;
    static boolean guidePending = true;
    static boolean notePending = true;
    static boolean tutorialPending = true;

    static boolean gameSaved;
    static int savedProgress;
    // score table, lowest first, with three name characters per entry
    static int[] scores = new int[5];
    static char[] scoreNames = new char[15];

    // options: language 0..4, vibration 0/1 and hints
    static int language;
    static int vibraMode;
    static boolean hintsEnabled;

    final void exit() {
        active = false;
        ((MIDlet) this.midlet).notifyDestroyed();
    }

    /** Puts the canvas on the MIDlet's display and starts the thread that loads and runs the game. */
    static void start(MIDlet midlet) {
        app = new GameState();
        app.midlet = midlet;
        readDescriptor(midlet);
        Display.getDisplay(midlet).setCurrent(new PuzzleCanvas());
        new Thread(app).start();
    }

    /** Loads behind the loading screen, asks for sound, then runs one frame after another. */
    public void run() {
        PuzzleCanvas.initTables();
        PuzzleCanvas.initTables2();
        PuzzleCanvas.loadResources();
        loadSettings();
        PuzzleCanvas.loadString(language);
        PuzzleCanvas.loadStrings();
        PuzzleCanvas.setKeyMap(SOFT_KEY_LABELS, SOFT_KEY_SIDES);
        PuzzleCanvas.resetState(false, 0, 0);
        active = true;
        ready = true;
        PuzzleCanvas.setScreen(5);
        while (active) {
            long start = System.currentTimeMillis();
            if (!PuzzleCanvas.isNotify) {
                inputFlags = PuzzleCanvas.takeKeyEvents();
                keyState = PuzzleCanvas.getKeyState();
                frameCount++;
                frame++;
                boolean gameKeys = PuzzleCanvas.handleInput();
                if (PuzzleCanvas.tickState() && gameKeys && gameType == 2) {
                    stepPuzzle();
                }
                PuzzleCanvas.instance.repaint();
                PuzzleCanvas.instance.serviceRepaints();
            }
            try {
                Thread.sleep(Math.max(1L, FRAME_TIME - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    static void setPhase(int phase) {
        mode = phase;
        frame = 0;
    }

    static void pause() {
        PuzzleCanvas.isNotify = true;
        PuzzleCanvas.controlSound(-1, 2, 0);
    }

    static void applyLanguage() {
        PuzzleCanvas.loadString(language);
    }

    static int solvedCount() {
        int count = 0;
        for (int i = 0; i < PuzzleCanvas.keyDown.length; i++) {
            if (PuzzleCanvas.keyDown[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Moves entry 0, the one just named, up past every lower score, with its three name
     * characters.
     */
    static void resetGame() {
        for (int i = 0; i + 1 < scores.length && scores[i] > scores[i + 1]; i++) {
            int value = scores[i];
            scores[i] = scores[i + 1];
            scores[i + 1] = value;
            for (int c = i * 3; c < i * 3 + 3; c++) {
                char letter = scoreNames[c];
                scoreNames[c] = scoreNames[c + 3];
                scoreNames[c + 3] = letter;
            }
        }
    }

    /**
     * Saves the running game (mode, phase, level, stage, score, bonus and the board's layers) and
     * the score table in the record of its game mode; gameSaved tells whether that worked. A
     * puzzle (mode 2) keeps its progress, the solved marks, in the settings record instead.
     */
    static void saveGame() {
        if (gameType != 1 && gameType != 3 && gameType != 4) {
            gameSaved = saveSettings();
            return;
        }
        byte[] data = new byte[24 + PuzzleCanvas.panelSize * 8 + scores.length * 4 + scoreNames.length * 2];
        int[] values = {gameType, mode, level, stage, score, bonus};
        int offset = 0;
        for (int i = 0; i < values.length; i++, offset += 4) {
            PuzzleCanvas.writeBigEndianInt(data, values[i], offset, 4);
        }
        for (int i = 0; i < PuzzleCanvas.panelSize; i++, offset += 8) {
            PuzzleCanvas.writeBigEndianLong(data, PuzzleCanvas.bitboards[i], offset, 8);
        }
        for (int i = 0; i < scores.length; i++, offset += 4) {
            PuzzleCanvas.writeBigEndianInt(data, scores[i], offset, 4);
        }
        for (int i = 0; i < scoreNames.length; i++, offset += 2) {
            PuzzleCanvas.writeLittleEndianChar(data, scoreNames[i], offset);
        }
        gameSaved = PuzzleCanvas.saveRecord(recordName(gameType), data, 0, data.length);
    }

    /** The save record of a game mode: 3 and 4 have their own, 1 (and 2, which saves none) "s1". */
    static String recordName(int nextMenu) {
        String rulesText = "s1";
        if (nextMenu == 3) {
            rulesText = "s3";
        } else if (nextMenu == 4) {
            rulesText = "s4";
        }
        return rulesText;
    }

    /**
     * Continues the saved game of pendingMode: reads back what saveGame wrote; the phase and level
     * go to savedPhase and savedLevel, which confirmSelection resumes.
     */
    static void initGame() {
        byte[] data = PuzzleCanvas.loadRecord(recordName(pendingMode));
        gameType = PuzzleCanvas.readBigEndianInt(data, 0, 4);
        savedPhase = PuzzleCanvas.readBigEndianInt(data, 4, 4);
        savedLevel = PuzzleCanvas.readBigEndianInt(data, 8, 4);
        stage = PuzzleCanvas.readBigEndianInt(data, 12, 4);
        score = PuzzleCanvas.readBigEndianInt(data, 16, 4);
        bonus = PuzzleCanvas.readBigEndianInt(data, 20, 4);
        int offset = 24;
        for (int i = 0; i < PuzzleCanvas.panelSize; i++, offset += 8) {
            PuzzleCanvas.bitboards[i] = PuzzleCanvas.readBigEndianBits(data, offset, 8);
        }
        for (int i = 0; i < scores.length; i++, offset += 4) {
            scores[i] = PuzzleCanvas.readBigEndianInt(data, offset, 4);
        }
        for (int i = 0; i < scoreNames.length; i++, offset += 2) {
            scoreNames[i] = PuzzleCanvas.readLittleEndianChar(data, offset);
        }
        gameSaved = true;
    }

    /** Ends the board drop-in (phase 12) that a menu cut short: its remaining rows drop at once. */
    static void restoreLevel() {
        int phase = mode;
        mode = 12;
        while (!PuzzleCanvas.finished) {
            PuzzleCanvas.tickCount = 0;
            PuzzleCanvas.dropNextRow();
        }
        mode = phase;
    }

    // ---- settings and progress: one record, read at start, written when they change ----
    /** Record of the options, the puzzles' solved marks and the gallery's unlocked items. */
    static final String SETTINGS = "o";

    static void readDescriptor(MIDlet midlet) {
        moreGamesUrl = midlet.getAppProperty("More-Games-URL");
        versionText = midlet.getAppProperty("MIDlet-Version");
    }

    /** Reads the settings record, if there is one: language, vibration, hints, marks, unlocked items. */
    static void loadSettings() {
        byte[] data = PuzzleCanvas.loadRecord(SETTINGS);
        if (data == null) {
            return;
        }
        language = data[0];
        vibraMode = data[1];
        hintsEnabled = data[2] != 0;
        PuzzleCanvas.markWord0 = PuzzleCanvas.readBigEndianInt(data, 3, 4);
        PuzzleCanvas.markWord1 = PuzzleCanvas.readBigEndianInt(data, 7, 4);
        PuzzleCanvas.markWord2 = PuzzleCanvas.readBigEndianInt(data, 11, 4);
        PuzzleCanvas.markWord3 = PuzzleCanvas.readBigEndianInt(data, 15, 4);
        int items = PuzzleCanvas.readBigEndianInt(data, 19, 4);
        for (int i = 0; i < PuzzleCanvas.keyDown.length; i++) {
            PuzzleCanvas.keyDown[i] = (items >> i & 1) != 0;
        }
    }

    static boolean saveSettings() {
        byte[] data = {(byte) language, (byte) vibraMode, (byte) (hintsEnabled ? 1 : 0), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0};
        int[] marks = {PuzzleCanvas.markWord0, PuzzleCanvas.markWord1, PuzzleCanvas.markWord2, PuzzleCanvas.markWord3, 0};
        for (int i = 0; i < PuzzleCanvas.keyDown.length; i++) {
            if (PuzzleCanvas.keyDown[i]) {
                marks[4] |= 1 << i;
            }
        }
        for (int i = 0; i < marks.length; i++) {
            PuzzleCanvas.writeBigEndianInt(data, marks[i], 3 + i * 4, 4);
        }
        return PuzzleCanvas.saveRecord(SETTINGS, data, 0, data.length);
    }

    /** Reset data: no puzzle solved and no item unlocked any more. */
    static void clearProgress() {
        PuzzleCanvas.markWord0 = 0;
        PuzzleCanvas.markWord1 = 0;
        PuzzleCanvas.markWord2 = 0;
        PuzzleCanvas.markWord3 = 0;
        for (int i = 0; i < PuzzleCanvas.keyDown.length; i++) {
            PuzzleCanvas.keyDown[i] = false;
        }
        saveSettings();
    }

    // ---- puzzles (mode 2): the smallest phase step until the play machinery of issue 5 lands ----
    /**
     * One frame of a puzzle. Left soft key: the menu (the game pauses). Right soft key: choose a
     * stage (left/right) or an open chapter (up/down), fire loads it. Otherwise the arrows move the
     * cursor, fire takes the cursor's row and column (screen 3), and then the arrows slide them;
     * a board equal to the target marks the stage solved (phase 3), and fire goes to the next one.
     */
    static void stepPuzzle() {
        int keys = inputFlags;
        if ((keys & 0x400000) != 0) {
            savedPhase = mode;
            savedLevel = level;
            PuzzleCanvas.pendingState = PuzzleCanvas.gameState;
            PuzzleCanvas.openMenu(0);
        } else if (mode == 3) {
            if ((keys & 0x10000) != 0) {
                PuzzleCanvas.enterState(2);
            }
        } else if (levelSelect) {
            if ((keys & 0x1000) != 0 && stage > 0) {
                stage--;
            } else if ((keys & 0x2000) != 0 && stage < PuzzleCanvas.boardWidth - 1) {
                stage++;
            } else if ((keys & 0x4000) != 0 && PuzzleCanvas.hasThreeMarks(level) && level < PuzzleCanvas.rowLimit - 1) {
                level++;
            } else if ((keys & 0x8000) != 0 && level > 0) {
                level--;
            } else if ((keys & 0x10000) != 0) {
                levelSelect = false;
                PuzzleCanvas.loadLevel(level, stage, false);
            }
        } else if ((keys & 0x800000) != 0) {
            levelSelect = true;
        } else if ((keys & 0x10000) != 0) {
            PuzzleCanvas.setScreen(PuzzleCanvas.gameState == 3 ? 1 : 3);
        } else if (PuzzleCanvas.gameState == 3 && (keys & 0xf000) != 0) {
            if ((keys & 0x3000) != 0) {
                PuzzleCanvas.shiftColumn(PuzzleCanvas.cursorRow, (keys & 0x2000) != 0, PuzzleCanvas.bitboards, false);
            } else {
                PuzzleCanvas.shiftRow(PuzzleCanvas.cursorColumn, (keys & 0x8000) != 0, PuzzleCanvas.bitboards, false);
            }
            gameSaved = false;
            if (PuzzleCanvas.isSolved()) {
                PuzzleCanvas.markDone();
                saveSettings();
                PuzzleCanvas.setScreen(1);
                setPhase(3);
            }
        } else if ((keys & 0x1000) != 0) {
            PuzzleCanvas.cursorColumn = (PuzzleCanvas.cursorColumn + 5) % 6;
        } else if ((keys & 0x2000) != 0) {
            PuzzleCanvas.cursorColumn = (PuzzleCanvas.cursorColumn + 1) % 6;
        } else if ((keys & 0x4000) != 0) {
            PuzzleCanvas.cursorRow = (PuzzleCanvas.cursorRow + 5) % 6;
        } else if ((keys & 0x8000) != 0) {
            PuzzleCanvas.cursorRow = (PuzzleCanvas.cursorRow + 1) % 6;
        }
    }

    // filled by the issues that start and play the game
    static void loadResources(boolean restart) {
    }

    static void prepareLevel() {
    }

    static void finishLevelSetup() {
    }

    static void startRound(int round, boolean fill) {
    }

    static void showHint(int hint) {
    }
}
