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
    private static final int[] SOFT_KEY_LABELS = {162, 163, 164, 164, 162, 162, 162, 164, 42, 43, 162, 165, 166};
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
    static int[] scores;
    static char[] scoreNames;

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
        Display.getDisplay(midlet).setCurrent(new PuzzleCanvas());
        new Thread(app).start();
    }

    /** Loads behind the loading screen, asks for sound, then runs one frame after another. */
    public void run() {
        PuzzleCanvas.initTables();
        PuzzleCanvas.initTables2();
        PuzzleCanvas.loadResources();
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
                PuzzleCanvas.handleInput();
                PuzzleCanvas.tickState();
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
     * the score table in the record of its game mode; gameSaved tells whether that worked.
     */
    static void saveGame() {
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

    /** The save record of a game mode (the names are blank in the first commit). */
    static String recordName(int nextMenu) {
        String rulesText = "";
        if (nextMenu == 3) {
            rulesText = "";
        } else if (nextMenu == 4) {
            rulesText = "";
        }
        return rulesText;
    }

    // filled by the issues that start and play the game
    static void loadResources(boolean restart) {
    }

    static void initGame() {
    }

    static void restoreLevel() {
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
