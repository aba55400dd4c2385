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
    /** Label (string index) and side (0 left, 1 right) of each soft-key binding, by showSoftKey. */
    private static final int[] SOFT_KEY_LABELS = {143, 144, 145, 149, 143, 143, 143, 149, 42, 43, 143, 146, 147};
    private static final int[] SOFT_KEY_SIDES = {0, 1, 1, 1, 0, 0, 0, 1, 0, 1, 0, 0, 1};
    static GameState app;
    MIDlet midlet;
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

    // game mode 1..4, the phase of play and the phases kept while a menu is open
    static int gameType;
    static int gamePhase;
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
    static int fallStep;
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
    static boolean levelComplete;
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
    /** Entries in the score table and the record that keeps it. */
    static final int SCORE_COUNT = 10;
    static final String SCORES_RECORD = "s";
    // score table, lowest first, with three name characters per entry
    static final int[] scores = new int[SCORE_COUNT];
    static final char[] scoreNames = new char[SCORE_COUNT * 3];

    // options: language 0..4, vibration 0/1 and hints
    static int language;
    static int vibraMode;
    static boolean hintsEnabled;

    final void exit() {
        active = false;
        this.midlet.notifyDestroyed();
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
        PuzzleCanvas.initMenuTables();
        PuzzleCanvas.initBoardTables();
        PuzzleCanvas.loadResources();
        loadSettings();
        PuzzleCanvas.loadLanguage(language);
        PuzzleCanvas.loadPuzzles();
        PuzzleCanvas.setSoftKeys(SOFT_KEY_LABELS, SOFT_KEY_SIDES);
        PuzzleCanvas.showSoftKeyBar(false, 0, 0);
        loadScores();
        active = true;
        ready = true;
        PuzzleCanvas.setScreen(5);
        while (active) {
            long start = System.currentTimeMillis();
            if (!PuzzleCanvas.hidden) {
                inputFlags = PuzzleCanvas.takeKeyEvents();
                keyState = PuzzleCanvas.getKeyState();
                frameCount++;
                frame++;
                if (!PuzzleCanvas.handleInput()) {
                    inputFlags = 0;
                }
                if (PuzzleCanvas.tickState()) {
                    step();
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
        gamePhase = phase;
        frame = 0;
    }

    static void pause() {
        PuzzleCanvas.hidden = true;
        PuzzleCanvas.controlSound(-1, 2, 0);
    }

    static void applyLanguage() {
        PuzzleCanvas.loadLanguage(language);
    }

    static int unlockedCount() {
        int count = 0;
        for (int i = 0; i < PuzzleCanvas.itemUnlocked.length; i++) {
            if (PuzzleCanvas.itemUnlocked[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Moves entry 0, the one just named, up past every lower score, with its three name
     * characters.
     */
    static void sortScores() {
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
        saveScores();
    }

    // ---- the score table's record ----
    /** Fills the score table with the kept one, or with scores 0 and names "---". */
    static void loadScores() {
        for (int i = 0; i < scoreNames.length; i++) {
            scoreNames[i] = '-';
        }
        byte[] data = PuzzleCanvas.loadRecord(SCORES_RECORD);
        if (data != null) {
            for (int i = 0; i < scores.length; i++) {
                scores[i] = PuzzleCanvas.readBigEndianInt(data, i * 4, 4);
            }
            for (int i = 0; i < scoreNames.length; i++) {
                scoreNames[i] = PuzzleCanvas.readLittleEndianChar(data, scores.length * 4 + i * 2);
            }
        }
    }

    static void saveScores() {
        byte[] data = new byte[scores.length * 4 + scoreNames.length * 2];
        for (int i = 0; i < scores.length; i++) {
            PuzzleCanvas.writeBigEndianInt(data, scores[i], i * 4, 4);
        }
        for (int i = 0; i < scoreNames.length; i++) {
            PuzzleCanvas.writeLittleEndianChar(data, scoreNames[i], scores.length * 4 + i * 2);
        }
        PuzzleCanvas.saveRecord(SCORES_RECORD, data, 0, data.length);
    }

    /**
     * Saves the running game (mode, phase, level, stage, score, bonus, what play has made of the
     * level: progress, spare boards, lock chance and starting score, and the board's layers) in
     * the record of its game mode; gameSaved tells whether that worked. A
     * puzzle (mode 2) keeps its progress, the solved marks, in the settings record instead.
     */
    static void saveGame() {
        if (gameType != 1 && gameType != 3 && gameType != 4) {
            gameSaved = saveSettings();
            return;
        }
        int[] values = {gameType, gamePhase, level, stage, score, bonus, PuzzleCanvas.gemsCollected, PuzzleCanvas.endlessGems,
            PuzzleCanvas.spareBoards, lockChance, levelStartScore};
        byte[] data = new byte[values.length * 4 + PuzzleCanvas.layerCount * 8];
        int offset = 0;
        for (int i = 0; i < values.length; i++, offset += 4) {
            PuzzleCanvas.writeBigEndianInt(data, values[i], offset, 4);
        }
        for (int i = 0; i < PuzzleCanvas.layerCount; i++, offset += 8) {
            PuzzleCanvas.writeBigEndianLong(data, PuzzleCanvas.bitboards[i], offset, 8);
        }
        gameSaved = PuzzleCanvas.saveRecord(recordName(gameType), data, 0, data.length);
    }

    /** The save record of a game mode: 3 and 4 have their own, 1 (and 2, which saves none) "s1". */
    static String recordName(int gameMode) {
        String storeName = "s1";
        if (gameMode == 3) {
            storeName = "s3";
        } else if (gameMode == 4) {
            storeName = "s4";
        }
        return storeName;
    }

    /**
     * Continues the saved game of pendingMode: reads back what saveGame wrote; the phase and level
     * go to savedPhase and savedLevel, which resumeGame resumes; the score panel shows the
     * score. The goal and lock caps come from the level table, of the first level in endless (4),
     * which sets them once.
     */
    static void loadGame() {
        byte[] data = PuzzleCanvas.loadRecord(recordName(pendingMode));
        gameType = PuzzleCanvas.readBigEndianInt(data, 0, 4);
        savedPhase = PuzzleCanvas.readBigEndianInt(data, 4, 4);
        savedLevel = PuzzleCanvas.readBigEndianInt(data, 8, 4);
        stage = PuzzleCanvas.readBigEndianInt(data, 12, 4);
        PuzzleCanvas.panelScore = score = PuzzleCanvas.readBigEndianInt(data, 16, 4);
        bonus = PuzzleCanvas.readBigEndianInt(data, 20, 4);
        PuzzleCanvas.gemsCollected = PuzzleCanvas.readBigEndianInt(data, 24, 4);
        PuzzleCanvas.endlessGems = PuzzleCanvas.readBigEndianInt(data, 28, 4);
        PuzzleCanvas.spareBoards = PuzzleCanvas.readBigEndianInt(data, 32, 4);
        lockChance = PuzzleCanvas.readBigEndianInt(data, 36, 4);
        levelStartScore = PuzzleCanvas.readBigEndianInt(data, 40, 4);
        PuzzleCanvas.readLevel(gameType == 4 ? 1 : savedLevel);
        int offset = 44;
        for (int i = 0; i < PuzzleCanvas.layerCount; i++, offset += 8) {
            PuzzleCanvas.bitboards[i] = PuzzleCanvas.readBigEndianLong(data, offset, 8);
        }
        gameSaved = true;
    }

    /** Ends the board drop-in (phase 12) that a menu cut short: its remaining rows drop at once. */
    static void restoreLevel() {
        int phase = gamePhase;
        gamePhase = 12;
        while (!PuzzleCanvas.allRowsDropped) {
            PuzzleCanvas.tickCount = 0;
            PuzzleCanvas.dropNextRow();
        }
        gamePhase = phase;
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
        for (int i = 0; i < PuzzleCanvas.itemUnlocked.length; i++) {
            PuzzleCanvas.itemUnlocked[i] = (items >> i & 1) != 0;
        }
    }

    static boolean saveSettings() {
        byte[] data = {(byte) language, (byte) vibraMode, (byte) (hintsEnabled ? 1 : 0), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0};
        int[] marks = {PuzzleCanvas.markWord0, PuzzleCanvas.markWord1, PuzzleCanvas.markWord2, PuzzleCanvas.markWord3, 0};
        for (int i = 0; i < PuzzleCanvas.itemUnlocked.length; i++) {
            if (PuzzleCanvas.itemUnlocked[i]) {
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
        for (int i = 0; i < PuzzleCanvas.itemUnlocked.length; i++) {
            PuzzleCanvas.itemUnlocked[i] = false;
        }
        saveSettings();
    }

    // ---- puzzles (mode 2) ----
    /**
     * One frame of a puzzle. Left soft key: the menu (the game pauses). Right soft key: choose a
     * stage (left/right) or an open chapter (up/down), fire loads it. Otherwise the arrows move the
     * cursor, fire takes the cursor's row and column (screen 3), and then the arrows slide them;
     * a board equal to the target marks the stage solved (phase 3), and fire goes to the next one.
     */
    static void stepPuzzle() {
        int keys = inputFlags;
        if ((keys & 0x400000) != 0) {
            pauseGame();
        } else if (gamePhase == 3) {
            if ((keys & KEY_FIRE) != 0) {
                PuzzleCanvas.startGame(2);
                PuzzleCanvas.fullRedraw = true;
            }
        } else if (levelSelect) {
            // the chosen stage's arrows blink: the strip is drawn every frame
            PuzzleCanvas.fullRedraw = true;
            if ((keys & KEY_LEFT) != 0 && stage > 0) {
                stage--;
            } else if ((keys & KEY_RIGHT) != 0 && stage < PuzzleCanvas.stageCount - 1) {
                stage++;
            } else if ((keys & KEY_UP) != 0 && PuzzleCanvas.hasThreeMarks(level) && level < PuzzleCanvas.chapterCount - 1) {
                level++;
            } else if ((keys & KEY_DOWN) != 0 && level > 0) {
                level--;
            } else if ((keys & KEY_FIRE) != 0) {
                levelSelect = false;
                if (PuzzleCanvas.isMarked(level, stage)) {
                    PuzzleCanvas.wrapStringByIndex(174, 212, PuzzleCanvas.getFontHeight(3) << 1, 3, false);
                }
                PuzzleCanvas.loadLevel(level, stage, false);
            }
        } else if ((keys & 0x800000) != 0) {
            levelSelect = true;
        } else if ((keys & KEY_FIRE) != 0) {
            PuzzleCanvas.setScreen(PuzzleCanvas.screenId == 3 ? 1 : 3);
        } else if (PuzzleCanvas.screenId == 3 && (keys & (KEY_LEFT | KEY_RIGHT | KEY_UP | KEY_DOWN)) != 0) {
            if ((keys & (KEY_LEFT | KEY_RIGHT)) != 0) {
                PuzzleCanvas.rotateRow(PuzzleCanvas.cursorRow, (keys & KEY_RIGHT) != 0, PuzzleCanvas.bitboards, false);
            } else {
                PuzzleCanvas.rotateColumn(PuzzleCanvas.cursorColumn, (keys & KEY_DOWN) != 0, PuzzleCanvas.bitboards, false);
            }
            gameSaved = false;
            if (PuzzleCanvas.isSolved()) {
                PuzzleCanvas.markDone();
                PuzzleCanvas.wrapStringByIndex(172, 212, PuzzleCanvas.getFontHeight(3) << 1, 3, false);
                saveSettings();
                PuzzleCanvas.setScreen(1);
                setPhase(3);
            }
        } else if ((keys & KEY_LEFT) != 0) {
            PuzzleCanvas.cursorColumn = (PuzzleCanvas.cursorColumn + 5) % 6;
        } else if ((keys & KEY_RIGHT) != 0) {
            PuzzleCanvas.cursorColumn = (PuzzleCanvas.cursorColumn + 1) % 6;
        } else if ((keys & KEY_UP) != 0) {
            PuzzleCanvas.cursorRow = (PuzzleCanvas.cursorRow + 5) % 6;
        } else if ((keys & KEY_DOWN) != 0) {
            PuzzleCanvas.cursorRow = (PuzzleCanvas.cursorRow + 1) % 6;
        }
    }

    /**
     * The first game after a start or a data reset, and the help menu's tutorial, come here: the
     * queued mode starts, or with none queued (the tutorial) a game of type 0, which is never saved.
     */
    static void startQueuedGame(boolean restart) {
        resourcesLoaded = true;
        PuzzleCanvas.startGame(queuedMode);
        queuedMode = 0;
    }

    /** Starts a level (startLevel has counted it): no lock yet, the tally from here. */
    static void prepareLevel() {
        levelComplete = false;
        lockChance = 0;
        levelStartScore = score;
        PuzzleCanvas.panelScore = score;
        PuzzleCanvas.panelLag = 0;
        PuzzleCanvas.chainLength = 0;
    }

    /** Ends a level's setup (goal and lock limits read) with a new board to drop in. */
    static void finishLevelSetup() {
        if (gameType != 2) {
            PuzzleCanvas.dealBoard();
        }
    }

    /** A new board waits in nextBoard (dealBoard): its drop-in starts from the first row. */
    static void startRound(int round, boolean fill) {
        PuzzleCanvas.tickCount = 0;
        PuzzleCanvas.columnShift = 0;
    }

    static void showHint(int hint) {
    }

    // ---- the game step: the phases of play in the arcade modes (1, 3) and endless (4) ----
    static final int KEY_LEFT = 0x1000;
    static final int KEY_RIGHT = 0x2000;
    static final int KEY_UP = 0x4000;
    static final int KEY_DOWN = 0x8000;
    static final int KEY_FIRE = 0x10000;
    static final int SOFT_KEYS = 0xc00000;
    /** Pixels a sliding line (and the drop-in's last move) goes a frame; a cell is 36. */
    static final int SLIDE_STEP = 6;
    /** Pixels a new lock's ring shrinks a frame. */
    static final int RING_STEP = 24;
    /** Frames without a key before the hint shows; frames each no-moves message stays. */
    static final int HINT_DELAY = 80;
    static final int MESSAGE_FRAMES = 30;
    /** Points: a cleared gem, times the cascade level, and several groups in one move. */
    static final int GEM_POINTS = 10;
    static final int GROUPS_BONUS = 250;
    /** Lock chance (%) gained a move, up to the level's cap. */
    static final int LOCK_STEP = 5;
    /** Row and column selected when the other one is chosen first. */
    static final int FIRST_LINE = 3;
    /** Score when the level began, for the level-done tally. */
    static int levelStartScore;

    /** One frame of the game, after the menus had the keys (not in puzzles mode). */
    static void step() {
        if (gameType == 2) {
            stepPuzzle();
            return;
        }
        // a frame of play leaves the last save behind: leaving the game saves it again
        gameSaved = false;
        switch (gamePhase) {
            case 0:
            case 4:
                if (PuzzleCanvas.boardDropping) {
                    setPhase(12);
                } else if (gamePhase == 4) {
                    play();
                }
                break;
            case 12:
                dropIn();
                break;
            case 9:
                tick();
                slide();
                break;
            case 8:
                tick();
                fall();
                break;
            case 3:
                levelDialog();
                break;
            case 10:
                tick();
                noMoves();
                break;
            default:
                break;
        }
    }

    /** The effects of each frame in play: gems flying to the bar, score count, pulses, lock ring. */
    static void tick() {
        PuzzleCanvas.updateEffects();
        PuzzleCanvas.animTickX++;
        PuzzleCanvas.animTickY++;
        if (PuzzleCanvas.newLocks != 0L && (PuzzleCanvas.firstRingSize -= RING_STEP) <= 0) {
            PuzzleCanvas.firstRingSize = -1;
            PuzzleCanvas.newLocks = 0L;
        }
    }

    /** Phase 12: one row every sixth frame, then the columns move into place and play starts. */
    static void dropIn() {
        if (!PuzzleCanvas.allRowsDropped) {
            PuzzleCanvas.dropNextRow();
            PuzzleCanvas.tickCount++;
            return;
        }
        if ((PuzzleCanvas.columnShift += SLIDE_STEP) < 36) {
            return;
        }
        for (int column = 0; column < 6; column++) {
            PuzzleCanvas.rotateColumn(column, column % 2 == 1, PuzzleCanvas.bitboards, false);
        }
        PuzzleCanvas.columnShift = 0;
        PuzzleCanvas.boardDropping = false;
        setPhase(4);
    }

    /**
     * Phase 4: a soft key pauses; fire switches between picking a row and a column, the other
     * arrows move the pick, and the arrows along it slide the line unless a lock holds it.
     */
    static void play() {
        tick();
        if (levelComplete) {
            levelDone();
            return;
        }
        if ((inputFlags & SOFT_KEYS) != 0) {
            pauseGame();
            return;
        }
        if (inputFlags != 0) {
            PuzzleCanvas.hintTick = 0;
            if (PuzzleCanvas.screenId == 3) {
                PuzzleCanvas.setScreen(1);
            }
        } else if (++PuzzleCanvas.hintTick == HINT_DELAY && hintsEnabled && PuzzleCanvas.findFirstMove(PuzzleCanvas.bitboards)) {
            PuzzleCanvas.setScreen(3);
        }
        boolean rows = PuzzleCanvas.pickedRow >= 0;
        if ((inputFlags & KEY_FIRE) != 0) {
            if (rows) {
                PuzzleCanvas.keptRow = PuzzleCanvas.pickedRow;
                PuzzleCanvas.pickLines(-1, PuzzleCanvas.keptColumn < 0 ? FIRST_LINE : PuzzleCanvas.keptColumn);
            } else {
                PuzzleCanvas.keptColumn = PuzzleCanvas.pickedColumn;
                PuzzleCanvas.pickLines(PuzzleCanvas.keptRow < 0 ? FIRST_LINE : PuzzleCanvas.keptRow, -1);
            }
        } else if ((inputFlags & (rows ? KEY_UP | KEY_DOWN : KEY_LEFT | KEY_RIGHT)) != 0) {
            movePick(rows, (inputFlags & (KEY_DOWN | KEY_RIGHT)) != 0 ? 1 : -1);
        } else if (rows ? !PuzzleCanvas.isRowLocked(PuzzleCanvas.bitboards, PuzzleCanvas.pickedRow)
                : !PuzzleCanvas.isColumnLocked(PuzzleCanvas.bitboards, PuzzleCanvas.pickedColumn)) {
            PuzzleCanvas.startSlide(rows);
        }
    }

    /** Moves the picked row or column by one, past the second line of the 2x2 block. */
    static void movePick(boolean rows, int step) {
        int picked = rows ? PuzzleCanvas.pickedRow : PuzzleCanvas.pickedColumn;
        int line = picked;
        do {
            line = (line + step + 6) % 6;
            PuzzleCanvas.pickLines(rows ? line : -1, rows ? -1 : line);
        } while ((rows ? PuzzleCanvas.pickedRow : PuzzleCanvas.pickedColumn) == picked);
    }

    /** Opens the pause menu (0); its continue brings back this screen, phase and level. */
    static void pauseGame() {
        savedPhase = gamePhase;
        resumePhase = gamePhase;
        savedLevel = level;
        PuzzleCanvas.savedScreen = PuzzleCanvas.screenId;
        PuzzleCanvas.savedDialogTicks = PuzzleCanvas.dialogTicks;
        PuzzleCanvas.openMenu(0);
        PuzzleCanvas.setScreen(0);
    }

    /** Phase 9: the line slides a step; a whole cell moves the gems and ends the move. */
    static void slide() {
        if (PuzzleCanvas.slideRow >= 0) {
            PuzzleCanvas.rowShift += PuzzleCanvas.rowShift > 0 ? SLIDE_STEP : -SLIDE_STEP;
            if (Math.abs(PuzzleCanvas.rowShift) < 36) {
                return;
            }
            PuzzleCanvas.rotateRow(PuzzleCanvas.slideRow, PuzzleCanvas.rowShift > 0, PuzzleCanvas.bitboards, true);
            PuzzleCanvas.rowShift = 0;
        } else {
            PuzzleCanvas.columnShift += PuzzleCanvas.columnShift > 0 ? SLIDE_STEP : -SLIDE_STEP;
            if (Math.abs(PuzzleCanvas.columnShift) < 36) {
                return;
            }
            PuzzleCanvas.rotateColumn(PuzzleCanvas.slideColumn, PuzzleCanvas.columnShift > 0, PuzzleCanvas.bitboards, true);
            PuzzleCanvas.columnShift = 0;
        }
        if (PuzzleCanvas.groupCount > 0) {
            clearGroups();
        } else {
            endMove();
        }
    }

    /**
     * Clears the groups found: scores them, sends their gems to the progress bar, fills the cells
     * with new gems (fillCells) and lets everything fall (phase 8).
     */
    static void clearGroups() {
        long[] bits = PuzzleCanvas.bitboards;
        int points = 0;
        for (int g = 0; g < PuzzleCanvas.groupCount; g++) {
            bits[PuzzleCanvas.clearLayer] |= PuzzleCanvas.groupMasks[g];
            PuzzleCanvas.moveScores[g] = PuzzleCanvas.bitCountLong(PuzzleCanvas.groupMasks[g]) * GEM_POINTS * PuzzleCanvas.comboLevel;
            points += PuzzleCanvas.moveScores[g];
        }
        if (PuzzleCanvas.groupCount > 1 && PuzzleCanvas.comboLevel == 1) {
            points += GROUPS_BONUS;
        }
        score += points;
        PuzzleCanvas.panelScore = score;
        PuzzleCanvas.panelLag += points;
        PuzzleCanvas.drawMatches();
        PuzzleCanvas.explodeBombs();
        int gems = 0;
        for (int cell = 0; cell < 36; cell++) {
            if ((bits[PuzzleCanvas.clearLayer] & 1L << cell) != 0L) {
                PuzzleCanvas.effectCells[gems] = cell;
                PuzzleCanvas.effectSizes[gems++] = 1;
            }
        }
        PuzzleCanvas.queueEffects(gems, 1);
        PuzzleCanvas.computeFalls();
        PuzzleCanvas.fillCells(bits, bits[PuzzleCanvas.clearLayer], true);
        if (gameType == 4) {
            level = PuzzleCanvas.endlessLevel() + 1;
        }
        setPhase(8);
    }

    /**
     * Phase 8: the fall speeds up until every gem is in place; then the gems take their new
     * cells and a group there clears again, one cascade level up.
     */
    static void fall() {
        if (fallStep < 14) {
            fallStep++;
        }
        if (frame < 2 || !PuzzleCanvas.fallDone) {
            return;
        }
        long[] bits = PuzzleCanvas.bitboards;
        for (int cell = 35; cell >= 0; cell--) {
            PuzzleCanvas.swapPair(bits, cell);
        }
        if (!PuzzleCanvas.newBlock && PuzzleCanvas.extraColumn >= 0) {
            for (int i = 0; i < PuzzleCanvas.extraCount; i++) {
                PuzzleCanvas.setOnly(bits, PuzzleCanvas.extraColors[i], 1L << PuzzleCanvas.extraColumn + (PuzzleCanvas.extraCount - i - 1) * 6);
            }
        }
        PuzzleCanvas.blockCell = PuzzleCanvas.nextSetBit(bits[PuzzleCanvas.blockLayer], 0);
        PuzzleCanvas.newBlock = false;
        PuzzleCanvas.comboLevel++;
        PuzzleCanvas.findGroups(bits, false);
        if (PuzzleCanvas.groupCount > 0) {
            clearGroups();
        } else {
            PuzzleCanvas.comboLevel = 1;
            endMove();
        }
    }

    /** After a move: maybe a new lock, then play on, or phase 10 when no move is left. */
    static void endMove() {
        lockChance += LOCK_STEP;
        PuzzleCanvas.tryPlaceLock(PuzzleCanvas.bitboards);
        PuzzleCanvas.setScreen(1);
        setPhase(PuzzleCanvas.findFirstMove(PuzzleCanvas.bitboards) ? 4 : 10);
    }

    /** The goal is reached: phase 3 with the level-done dialog, which the canvas plays out. */
    static void levelDone() {
        setPhase(3);
        dialogState = 1;
        PuzzleCanvas.dialogTicks = 0;
        PuzzleCanvas.levelScore = score - levelStartScore;
        PuzzleCanvas.effectChain[0] = -1;
        PuzzleCanvas.chainLength = 0;
        PuzzleCanvas.setScreen(1);
    }

    /**
     * Phase 3: the tally (dialog 3) ends the count; when the panel goes (dialog 4) the next
     * level is set up behind the curtain, and its board drops in once the curtain is open.
     */
    static void levelDialog() {
        if (dialogState == 3) {
            PuzzleCanvas.gemsCollected = -1;
        } else if (dialogState == 4 && !PuzzleCanvas.boardDropping) {
            PuzzleCanvas.startLevel(gameType);
            gamePhase = 3;
        }
    }

    /**
     * Phase 10: "no moves" (dialog 8), then a spare board is used up (dialog 7 shows those left)
     * and a new board drops in, or with none left the game is over.
     */
    static void noMoves() {
        if (frame < MESSAGE_FRAMES) {
            dialogState = 8;
            if (levelComplete) {
                levelDone();
            }
        } else if (frame == MESSAGE_FRAMES) {
            dialogState = 7;
        } else if (frame == MESSAGE_FRAMES * 2) {
            if (PuzzleCanvas.spareBoards > 0) {
                PuzzleCanvas.spareBoards--;
                PuzzleCanvas.dealBoard();
            } else {
                gameOver();
            }
        }
    }

    /**
     * The game is over and its saved game goes; a score above the lowest in the table goes to the
     * name entry (13), any other to the table (9).
     */
    static void gameOver() {
        setPhase(0);
        if (gameType > 0) {
            PuzzleCanvas.deleteRecord(recordName(gameType));
        }
        gameType = 0;
        if (score > scores[0]) {
            scores[0] = score;
            PuzzleCanvas.setScreen(13);
        } else {
            PuzzleCanvas.clearSoftKeys();
            PuzzleCanvas.setScreen(9);
            PuzzleCanvas.showSoftKey(1);
        }
    }
}
