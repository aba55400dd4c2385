/*
 * Each test runs inside the emulator through EmulatorRunner, drives the game with key presses and
 * reads private state through Emulator.get to check the results. The fields fetch the running
 * canvas, play scene, menu screen, options and dialog singleton for each test instance, and the
 * @Before step returns to the main menu whatever the last test left. The Callable factories build
 * polling conditions for Emulator.await. choose, pick, startLevel, moveCursorTo and leaveGame
 * chain keys with these waits, asserting that each screen appears before the next key goes out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_LEFT;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.current;
import static unnamed.Emulator.get;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The gem game's jobs, played with the emulator's keys. */
@RunWith(EmulatorRunner.class)
public class GemGameTest {
    /**
     * EmulatorRunner reads this to pick the MIDlet to start.
     */
    static final String MIDLET = "com.quatabex.BundleMidlet";
    /**
     * PATHS[b] is the key walk from button 0 to button b; button 5, for example, is down then
     * right.
     */
    private static final int[][] PATHS = {{}, {Canvas.RIGHT}, {Canvas.RIGHT, Canvas.RIGHT}, {Canvas.DOWN},
        {Canvas.DOWN, Canvas.DOWN}, {Canvas.DOWN, Canvas.RIGHT}, {Canvas.DOWN, Canvas.RIGHT, Canvas.DOWN}};
    private final MainCanvas game = MainCanvas.getInstance();
    private final GameScreen2 play = (GameScreen2) game.getScene((byte) 2);
    private final GameScreen menu = (GameScreen) game.getScene((byte) 0).getDisplayable();
    private final MenuHost options = game.getOptions();
    private final HelpMenu dialogs = HelpMenu.getInstance();

    @Before
    public void startAtTheMenu() {
        if (current() != menu) {
            game.changeScene((byte) 0);
        }
    }

    private Callable<Boolean> shown(final Object screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return current() == screen;
            }
        };
    }

    private Callable<Boolean> dialogIn(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return dialogs.isShowing() && dialogs.state == state;
            }
        };
    }

    private Callable<Boolean> playIn(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return play.getState() == state;
            }
        };
    }

    private Callable<Boolean> boardIn(final GemBoard board, final byte phase) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return board.getState() == phase;
            }
        };
    }

    /** From the main menu: back to the first button, along to the given one, then fire. */
    private void choose(int button) throws Exception {
        assertTrue(await(shown(menu)));
        // Three ups then two lefts bring the selection to button 0 from wherever it was; the
        // assertEquals after the walk checks that the right button was reached.
        for (int i = 0; i < 5; i++) {
            pressAction(i < 3 ? Canvas.UP : Canvas.LEFT);
        }
        for (int i = 0; i < PATHS[button].length; i++) {
            pressAction(PATHS[button][i]);
        }
        assertEquals(button, menu.getSelection());
        pressAction(Canvas.FIRE);
    }

    /** Moves the selection of a list dialog down to the item, then fires. */
    private void pick(GameDialog list, int item) throws Exception {
        assertTrue(await(shown(list)));
        while (list.getSelectedIndex() != item) {
            pressAction(Canvas.DOWN);
        }
        pressAction(Canvas.FIRE);
    }

    private GemBoard startLevel(int level) throws Exception {
        choose(level);
        assertTrue(await(shown(game)));
        assertEquals(level, play.getLevel());
        assertEquals(Strings.readyMessage, ((String[]) get(play, "lines"))[0]);
        GemBoard board = (GemBoard) get(play, "board");
        assertTrue(await(boardIn(board, GemBoard.PLAY)));
        return board;
    }

    private void moveCursorTo(GemBoard board, int cell) throws Exception {
        int cursor = ((Integer) get(board, "cursor")).intValue();
        // Rows first, then columns, one key per step: from the start cell 49 (row 5, column 4) to
        // cell 12 (row 1, column 3) that is four ups and one left.
        for (int r = cursor / GemBoard.COLUMNS; r != cell / GemBoard.COLUMNS; r += r < cell / GemBoard.COLUMNS ? 1 : -1) {
            pressAction(r < cell / GemBoard.COLUMNS ? Canvas.DOWN : Canvas.UP);
        }
        for (int c = cursor % GemBoard.COLUMNS; c != cell % GemBoard.COLUMNS; c += c < cell % GemBoard.COLUMNS ? 1 : -1) {
            pressAction(c < cell % GemBoard.COLUMNS ? Canvas.RIGHT : Canvas.LEFT);
        }
        assertEquals(cell, ((Integer) get(board, "cursor")).intValue());
    }

    /** The pause list, then its last item, exit, and yes: back to the main menu. */
    private void leaveGame() throws Exception {
        press(SOFT_RIGHT);
        // Item 3 of the pause list is exit; the wait then needs its yes/no question before the
        // left soft key answers yes.
        pick((GameDialog) get(play, "pauseMenu"), 3);
        assertTrue(await(dialogIn(2)));
        press(SOFT_LEFT);
        assertTrue(await(shown(menu)));
    }

    private String dialogText() throws Exception {
        return (String) get(get(get(dialogs, "messageDialog"), "bodyLabel"), "text");
    }

    @Test
    public void startShowsTheMenuAndArrowsMoveTheCursor() throws Exception {
        assertTrue(await(shown(menu)));
        assertEquals(options.getBestScore(), ((Integer) get(menu, "score")).intValue());
        choose(0);
        assertTrue(await(shown(game)));
        leaveGame();
        // The menu comes back with button 0 still selected, so down reaches 3, right 5 and up 2.
        pressAction(Canvas.DOWN);
        assertEquals(3, menu.getSelection());
        pressAction(Canvas.RIGHT);
        assertEquals(5, menu.getSelection());
        pressAction(Canvas.UP);
        assertEquals(2, menu.getSelection());
    }

    @Test
    public void eachLevelStartsWithReadyAndABoard() throws Exception {
        for (int level = 0; level < 3; level++) {
            GemBoard board = startLevel(level);
            assertTrue(board.hasMove());
            leaveGame();
        }
    }

    @Test
    public void aLevelIsPlayedToItsResultsAndTheBestScore() throws Exception {
        final GemBoard board = startLevel(1);
        // two gems of one kind side by side: swapping them lines up nothing, so they slide back
        int pair = 0;
        // The last column is skipped so that pair + 1 is never the first cell of the next row.
        while (pair % GemBoard.COLUMNS == GemBoard.COLUMNS - 1 || board.kinds[pair] != board.kinds[pair + 1]) {
            pair++;
        }
        byte[] before = (byte[]) board.kinds.clone();
        moveCursorTo(board, pair);
        pressAction(Canvas.FIRE);
        pressAction(Canvas.RIGHT);
        assertTrue(await(boardIn(board, GemBoard.SWAP)));
        assertTrue(await(boardIn(board, GemBoard.PLAY)));
        assertTrue(java.util.Arrays.equals(before, board.kinds));
        // a swap that lines up three bursts them, scores and refills the board
        int move = board.findMove();
        moveCursorTo(board, move);
        // findMove tries the right neighbour before the lower one, so the test does too; right is
        // skipped in the last column, and the loop stops once a match is counted.
        for (int i = 0; i < 2 && play.matches == 0; i++) {
            if (i == 1 || move % GemBoard.COLUMNS < GemBoard.COLUMNS - 1) {
                pressAction(Canvas.FIRE);
                pressAction(i == 0 ? Canvas.RIGHT : Canvas.DOWN);
                assertTrue(await(boardIn(board, GemBoard.PLAY)));
            }
        }
        assertTrue(play.matches > 0 && play.longestRun >= 3);
        int score = ((Integer) get(play, "score")).intValue();
        assertTrue(score >= 60);
        // left alone, the board blinks a hint
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A hint comes only after more than HINT_DELAY, 5 seconds, in PLAY with the hint
                // option on; the 10-second wait leaves room, and the options test leaves that
                // option as it found it.
                return ((Long) get(((Object[]) get(board, "gems"))[board.findMove()], "activeSince")).longValue() != 0L;
            }
        }));
        // time out: game over, then the results; a soft key goes back to the menu and its best score
        ((CountdownBar) get(play, "bar")).addTime(-100);
        assertTrue(await(playIn(7)));
        assertEquals(Strings.gameOverMessage, ((String[]) get(play, "lines"))[0]);
        assertTrue(await(playIn(100)));
        // After a second the results are still showing on scene 2, so they wait for a key.
        Thread.sleep(1000);
        assertTrue(current() == game && game.currentScene == 2);
        press(SOFT_LEFT);
        assertTrue(await(shown(menu)));
        assertTrue(options.getBestScore() >= score);
        assertEquals(options.getBestScore(), ((Integer) get(menu, "score")).intValue());
    }

    @Test
    public void pauseListResumesAndOpensOptionsHelpAndExit() throws Exception {
        GemBoard board = startLevel(0);
        GameDialog pause = (GameDialog) get(play, "pauseMenu");
        press(SOFT_RIGHT);
        assertTrue(await(shown(pause)));
        byte[] before = (byte[]) board.kinds.clone();
        pick(pause, 0);
        assertTrue(await(shown(game)));
        assertTrue(java.util.Arrays.equals(before, board.kinds));
        assertEquals(4, play.getState());
        press(SOFT_RIGHT);
        pick(pause, 1);
        // Item 1 opens the options; OK there resumes scene 2 because the pause list was up, so
        // pick finds the pause list again.
        assertTrue(await(shown(options.getDisplayable())));
        press(SOFT_LEFT);
        pick(pause, 2);
        // Item 2 opens help; the right soft key goes back from its topic list to the pause list.
        assertTrue(await(dialogIn(4)));
        press(SOFT_RIGHT);
        assertTrue(await(shown(pause)));
        pick(pause, 0);
        assertTrue(await(shown(game)));
        assertTrue(java.util.Arrays.equals(before, board.kinds));
        leaveGame();
    }

    @Test
    public void optionsToggleAndOkKeepsThemWhileCancelDropsThem() throws Exception {
        boolean hint = options.read(MenuHost.hintSetting);
        choose(3);
        GameDialog dialog = (GameDialog) options.getDisplayable();
        assertTrue(await(shown(dialog)));
        pressAction(Canvas.FIRE);
        // Fire toggles the first check box, which is the hint option since hintSetting is 0.
        assertEquals(!hint, dialog.isOptionChecked(0));
        press(SOFT_LEFT);
        assertTrue(await(shown(menu)));
        assertEquals(!hint, options.read(MenuHost.hintSetting));
        // A fresh MenuHost loads from the record store, so this checks that OK wrote the change.
        MenuHost restarted = new MenuHost();
        restarted.initMenu();
        assertEquals(!hint, restarted.read(MenuHost.hintSetting));
        choose(3);
        assertTrue(await(shown(dialog)));
        pressAction(Canvas.FIRE);
        // The right soft key cancels: the stored value stays and the next visit shows it again.
        press(SOFT_RIGHT);
        assertTrue(await(shown(menu)));
        assertEquals(!hint, options.read(MenuHost.hintSetting));
        choose(3);
        assertTrue(await(shown(dialog)));
        pressAction(Canvas.FIRE);
        // A last toggle with OK restores the starting value for later tests; read is checked
        // without a wait, after the pause inside press.
        press(SOFT_LEFT);
        assertEquals(hint, options.read(MenuHost.hintSetting));
    }

    @Test
    public void helpShowsTopicsTheirTextAndBackTwice() throws Exception {
        choose(4);
        assertTrue(await(dialogIn(4)));
        assertEquals(3, ((String[]) get(dialogs, "helpTopics")).length);
        // Topic 1's text is read by LoadTask, which shows the loading state 3 first, so the wait
        // is for state 1.
        pick((GameDialog) dialogs.getCurrentDisplayable(), 1);
        assertTrue(await(dialogIn(1)));
        assertTrue(dialogText().indexOf("Arrows move the cursor.") >= 0);
        pressAction(Canvas.DOWN);
        // The first right soft key goes back to the topic list, the second to the menu.
        press(SOFT_RIGHT);
        assertTrue(await(dialogIn(4)));
        press(SOFT_RIGHT);
        assertTrue(await(shown(menu)));
    }

    @Test
    public void creditsShowTheirTextWithTheVersion() throws Exception {
        choose(5);
        assertTrue(await(dialogIn(1)));
        assertTrue(dialogText().indexOf("Version 1.0.0") >= 0);
        press(SOFT_LEFT);
        assertTrue(await(shown(menu)));
    }

    @Test
    public void loadingTextShowsItsProgressBar() throws Exception {
        // as the text loader shows it while it reads, then shows the text
        dialogs.show(game.getScene((byte) 0), (byte) 3, Strings.creditsTitle, Strings.loadingText);
        // A point 10 pixels in from the dialog area's left edge and three small-font lines plus 5
        // pixels down from its top.
        final int x = Layout.dialogArea[0] + 10;
        final int y = Layout.dialogArea[1] + MainCanvas.smallFont.getHeight() * 3 + 5;
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // The screen is 240 pixels wide, as EmulatorRunner sets up the device, so row y
                // starts at y * 240; the mask drops the alpha byte.
                return (Emulator.screen()[y * 240 + x] & 0xffffff) == 7798875;
            }
        }));
        // Replacing the loading dialog with text, as LoadTask does after reading, lets the left
        // soft key leave to the menu.
        dialogs.show(game.getScene((byte) 0), (byte) 1, Strings.creditsTitle, "text");
        press(SOFT_LEFT);
        assertTrue(await(shown(menu)));
    }

    @Test
    public void exitAsksAndNoReturnsToTheMenu() throws Exception {
        choose(6);
        assertTrue(await(dialogIn(2)));
        press(SOFT_RIGHT);
        assertTrue(await(shown(menu)));
    }

    @Test
    public void resetAsksAndYesClearsTheBestScore() throws Exception {
        // setScore raises the best to at least 500 and saves, so there is a score to clear.
        options.setScore(500);
        assertTrue(await(shown(menu)));
        // On the menu the right soft key asks to reset the best score; yes clears it and save
        // shows 0 in the box.
        press(SOFT_RIGHT);
        assertTrue(await(dialogIn(2)));
        press(SOFT_LEFT);
        assertTrue(await(shown(menu)));
        assertEquals(0, options.getBestScore());
        assertEquals(0, ((Integer) get(menu, "score")).intValue());
    }
}
