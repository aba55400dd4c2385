package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_LEFT;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzleUser.awaitSoundPrompt;
import static unnamed.PuzzleUser.field;
import static unnamed.PuzzleUser.menuOpen;
import static unnamed.PuzzleUser.waitForMenu;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

/**
 * What the puzzle tests do as a player: start a game from the menus, wait for a phase, lay out a
 * board, pick a row or a column and slide it (cell = row * 6 + column).
 */
final class PuzzlePlayer {
    /** Mode-menu item of each game mode (1 arcade, 3 arcade from level 5, 4 endless). */
    private static final int[] MODE_ITEMS = {0, 0, 1, 2, 3};
    static final long[] bits = PuzzleCanvas.bitboards;

    private PuzzlePlayer() {
    }

    /** Waits for the phase; play (4) also waits for the board set up and the menu closed. */
    static void awaitPhase(final int phase) throws Exception {
        assertTrue("phase " + phase + ", now " + GameState.gamePhase, await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameState.gamePhase == phase && (phase != 4 || !PuzzleCanvas.boardDropping && (field("activeFlags") & 1) == 0);
            }
        }));
    }

    static void awaitScreen(final int screen) throws Exception {
        assertTrue("screen " + screen, await(new Callable<Boolean>() {
            public Boolean call() {
                return PuzzleCanvas.screenId == screen;
            }
        }));
    }

    /** A new game of the mode with its board dropped in (phase 4). */
    static void newGame(int type) throws Exception {
        chooseMode(type);
        awaitPhase(4);
    }

    /**
     * From the sound prompt, play, the score table or the main menu: new game and the mode. No
     * saved game is left, so the mode starts at once.
     */
    static void chooseMode(int type) throws Exception {
        if (!GameState.ready) {
            awaitSoundPrompt();
        }
        if (PuzzleCanvas.screenId == 5) {
            press(SOFT_LEFT);
        } else if (PuzzleCanvas.screenId == 9) {
            press(SOFT_RIGHT);
        } else if (GameState.gameType > 0 && !menuOpen(0)) {
            awaitPhase(4);
            press(SOFT_RIGHT);
        }
        waitForMenu(0);
        if (GameState.gameType > 0) {
            pressAction(Canvas.DOWN);
        }
        pressAction(Canvas.FIRE);
        waitForMenu(1);
        PuzzleCanvas.deleteRecord(GameState.recordName(type));
        for (int i = 0; i < MODE_ITEMS[type]; i++) {
            pressAction(Canvas.DOWN);
        }
        pressAction(Canvas.FIRE);
    }

    /** In arcade mode (1) and in play: a running game, else a new one. */
    static void playArcade() throws Exception {
        if (GameState.gameType != 1) {
            newGame(1);
        }
        awaitPhase(4);
    }

    static int colour(int cell) {
        return PuzzleCanvas.colorAt(1L << cell, bits);
    }

    static int[] colours() {
        int[] colours = new int[36];
        for (int cell = 0; cell < 36; cell++) {
            colours[cell] = colour(cell);
        }
        return colours;
    }

    /**
     * Lays out colours 0..4 with no two neighbours alike, so no group, then the given cells in
     * the given colours (pairs of cell and colour); locks and the block go.
     */
    static void layOut(int[] cells) {
        for (int cell = 0; cell < 36; cell++) {
            PuzzleCanvas.setOnly(bits, (cell / 6 + 2 * (cell % 6)) % 5, 1L << cell);
        }
        for (int i = 0; i < cells.length; i += 2) {
            PuzzleCanvas.setOnly(bits, cells[i + 1], 1L << cells[i]);
        }
    }

    /** Sliding row 0 left once lines up colour 5 in column 0 (cells 0, 6, 12). */
    static void layOutOneGroup() {
        layOut(new int[] {1, 5, 6, 5, 12, 5});
    }

    /** Picks a row (true) or a column with the keys: fire switches, the other arrows move. */
    static void pick(final boolean row, final int line) throws Exception {
        if (PuzzleCanvas.pickedRow >= 0 != row) {
            pressAction(Canvas.FIRE);
        }
        while (picked(row) != line) {
            pressAction(picked(row) < line ? row ? Canvas.DOWN : Canvas.RIGHT : row ? Canvas.UP : Canvas.LEFT);
        }
    }

    private static int picked(boolean row) {
        return row ? PuzzleCanvas.pickedRow : PuzzleCanvas.pickedColumn;
    }

    /** Slides the picked line one cell and waits for its phase (9) to end. */
    static void slide(int action) throws Exception {
        pressAction(action);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return GameState.gamePhase == 9;
            }
        }));
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return GameState.gamePhase != 9;
            }
        }));
    }
}
