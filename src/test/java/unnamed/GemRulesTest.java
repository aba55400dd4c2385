/*
 * Drives the gem game's board, countdown bar, stored options and text wrapping directly on the
 * live MainCanvas singleton, checking line finding and scoring, refill and cascade, swaps, hints,
 * timed levels, the stored best score and wrapping. Each test starts from the level-1 game set up
 * in newGame, then edits board.kinds by hand, often over the pattern from noMoveBoard. Time moves
 * forward by handing future timestamps to update, with no sleeping. The board and bar are private
 * fields of the game screen, fetched by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.get;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules that the gem game's jobs rest on, driven through the board's own clock. */
@RunWith(EmulatorRunner.class)
public class GemRulesTest {
    static final String MIDLET = "com.quatabex.BundleMidlet";
    /**
     * The game and its screen are singletons shared by every test; only the setup below restarts
     * the game on them.
     */
    private final MainCanvas game = MainCanvas.getInstance();
    private final GameScreen2 screen = (GameScreen2) game.getScene((byte) 2);
    private GemBoard board;
    private CountdownBar bar;

    @Before
    public void newGame() throws Exception {
        // get reads the screen's private fields reflectively, so these are the very objects the
        // screen drives.
        this.board = (GemBoard) get(screen, "board");
        this.bar = (CountdownBar) get(screen, "bar");
        // The level is set before newGame so the new game starts on level 1, whose score factor
        // level + 1 is 2.
        screen.setLevel(1);
        screen.newGame((byte) 0);
    }

    /** Kinds on the diagonals: no line and no move anywhere. */
    private void noMoveBoard() {
        for (int i = 0; i < board.kinds.length; i++) {
            // Cells next to each other across or down differ by exactly one kind mod 6, e.g. index
            // 0 gets 0, index 1 gets 1 and the first cell of row 1 gets 1, so no three alike ever
            // touch.
            board.kinds[i] = (byte) ((i / GemBoard.COLUMNS + i % GemBoard.COLUMNS) % 6);
        }
    }

    private void later(long millis) {
        // Each call adds millis to the current wall clock, so successive calls are each measured
        // from now, not from the previous call.
        board.update(System.currentTimeMillis() + millis);
    }

    @Test
    public void aNewBoardHasNoLineAndAMove() {
        // A fresh board is random, so twenty resets sample it for the rule.
        for (int round = 0; round < 20; round++) {
            board.reset();
            assertEquals(0, board.findLines());
            assertTrue(board.hasMove());
        }
        // 3000 ms carries the new board's opening phase through to PLAY.
        later(3000);
        assertEquals(GemBoard.PLAY, board.getState());
    }

    @Test
    public void linesOfThreeOrMoreInRowsAndColumnsAreFoundAndScored() throws Exception {
        noMoveBoard();
        assertFalse(board.hasMove());
        // four across in row 0 and three down in column 8
        for (int c = 0; c < 4; c++) {
            board.kinds[c] = 5;
        }
        // Indices 8, 17 and 26 step by one row each, nine cells to a row, so they form column 8 of
        // rows 0 to 2.
        board.kinds[8] = board.kinds[17] = board.kinds[26] = 4;
        assertEquals(2, board.findLines());
        assertEquals(2, screen.matches);
        assertEquals(4, screen.longestRun);
        // (4 + 3) gems * 10 points, times level 1 + 1
        assertEquals(140, ((Integer) get(screen, "score")).intValue());
        boolean[] marked = (boolean[]) get(board, "marked");
        // Both ends of each run are marked; index 4 is the cell just past the row run and 35 the
        // cell just below the column run.
        assertTrue(marked[0] && marked[3] && marked[8] && marked[26]);
        assertFalse(marked[4] || marked[35]);
    }

    @Test
    public void burstGemsAreFilledFromAboveAndCascade() throws Exception {
        noMoveBoard();
        // row 9 holds 5 5 5 0 ..., row 8 holds 2 0 0 5 ...: the burst lets row 8 fall onto row 9
        int row8 = 8 * GemBoard.COLUMNS;
        int row9 = 9 * GemBoard.COLUMNS;
        // Column 2 of row 9 is already 5 from the pattern, (9 + 2) % 6, so two writes complete the
        // run of three.
        board.kinds[row9] = board.kinds[row9 + 1] = 5;
        board.kinds[row8 + 1] = board.kinds[row8 + 2] = 0;
        assertEquals(1, board.findLines());
        board.collapse();
        assertEquals(GemBoard.DROP, board.getState());
        // Row 9 column 0 takes row 8's 2 and row 8 takes row 7's (7 + 0) % 6 = 1; row 9 now reads
        // 2 0 0 0, column 3 having been (9 + 3) % 6 = 0.
        assertEquals(2, board.kinds[row9]);
        assertEquals(1, board.kinds[row8]);
        // the three new gems on top are random: keep them out of any line
        board.kinds[0] = 5;
        board.kinds[1] = 0;
        board.kinds[2] = 1;
        // once the gems land, the row that the fall made (0 0 0 in columns 1 to 3) cascades
        later(5000);
        assertEquals(GemBoard.BURST, board.getState());
        assertEquals(1, screen.cascades);
        assertEquals(2, screen.matches);
    }

    @Test
    public void noMoveLeftGivesTheMessageAndANewBoard() throws Exception {
        noMoveBoard();
        // The board has no move; forcing DROP makes a single update at the current time switch it
        // to VANISH with the no-moves message.
        board.setState(GemBoard.DROP);
        later(0);
        assertEquals(GemBoard.VANISH, board.getState());
        assertEquals(Strings.noMovesMessage, ((String[]) get(screen, "lines"))[0]);
        // After 3000 ms the old board has gone and a fresh one, which has a move, is appearing.
        later(3000);
        assertEquals(GemBoard.APPEAR, board.getState());
        assertTrue(board.hasMove());
    }

    @Test
    public void aSwapThatLinesUpNothingSlidesBack() throws Exception {
        later(3000);
        noMoveBoard();
        byte[] before = (byte[]) board.kinds.clone();
        // FIRE takes the gem under the cursor and RIGHT swaps it with its right neighbour.
        board.handleKey(game.getKeyCode(Canvas.FIRE));
        board.handleKey(game.getKeyCode(Canvas.RIGHT));
        assertEquals(GemBoard.SWAP, board.getState());
        // After one swap time the swap finds no line and is still sliding back; after two the
        // board is in PLAY again with kinds unchanged.
        later(GemBoard.SWAP_TIME + 100);
        assertEquals(GemBoard.SWAP, board.getState());
        later(2 * GemBoard.SWAP_TIME + 100);
        assertEquals(GemBoard.PLAY, board.getState());
        assertTrue(java.util.Arrays.equals(before, board.kinds));
    }

    @Test
    public void aSwapThatLinesUpThreeBurstsThem() throws Exception {
        later(3000);
        noMoveBoard();
        // the cursor starts at row 5, column 4; one kind in column 5 at rows 3 and 4
        int cursor = 5 * GemBoard.COLUMNS + 4;
        // cursor is 5 * 9 + 4 = 49; 49 - 8 = 41 is row 4, column 5 and 49 - 17 = 32 is row 3,
        // column 5, so moving the cursor's 5 right completes column 5, rows 3 to 5.
        board.kinds[cursor] = board.kinds[cursor - 8] = board.kinds[cursor - 17] = 5;
        board.handleKey(game.getKeyCode(Canvas.FIRE));
        board.handleKey(game.getKeyCode(Canvas.RIGHT));
        later(GemBoard.SWAP_TIME + 100);
        assertEquals(GemBoard.BURST, board.getState());
        assertEquals(5, board.kinds[cursor + 1]);
        assertEquals(1, screen.matches);
    }

    @Test
    public void hintsBlinkAMoveOnlyWhenTheOptionIsOn() throws Exception {
        later(3000);
        // findMove gives the index of a gem in a possible move; activeSince still 0 means that gem
        // never started blinking.
        Object gem = ((Object[]) get(board, "gems"))[board.findMove()];
        boolean[] options = (boolean[]) get(game.getOptions(), "settings");
        // get returns the options' own array, so writing it switches hints at once.
        options[MenuHost.hintSetting] = false;
        later(GemBoard.HINT_DELAY + 100);
        assertEquals(0L, ((Long) get(gem, "activeSince")).longValue());
        options[MenuHost.hintSetting] = true;
        later(GemBoard.HINT_DELAY + 100);
        assertTrue(((Long) get(gem, "activeSince")).longValue() != 0L);
    }

    @Test
    public void theBarRunsOnTimedLevelsAndTimeOutEndsTheGame() throws Exception {
        screen.setState((byte) 4);
        bar.startClock();
        long now = System.currentTimeMillis();
        bar.update(now);
        int left = screen.timeLeft;
        bar.update(now + 20000);
        assertTrue(screen.timeLeft < left);
        // a match gives time back
        left = screen.timeLeft;
        bar.addTime(10);
        bar.update(now + 20000);
        assertTrue(screen.timeLeft > left);
        // 200 seconds outlasts the time left, which stops at 0 and moves the screen to state 7
        // with the game-over message.
        bar.update(now + 200000);
        assertEquals(0, screen.timeLeft);
        assertEquals(7, screen.getState());
        assertEquals(Strings.gameOverMessage, ((String[]) get(screen, "lines"))[0]);
    }

    @Test
    public void onLevelZeroOnlyMatchesMoveTheBar() {
        screen.setLevel(0);
        screen.newGame((byte) 0);
        bar.startClock();
        long now = System.currentTimeMillis();
        bar.update(now);
        int left = screen.timeLeft;
        // On level 0 the same 200 seconds leave timeLeft and state 4 untouched, while addTime
        // below still raises the time.
        bar.update(now + 200000);
        assertEquals(left, screen.timeLeft);
        assertEquals(4, screen.getState());
        bar.addTime(10);
        bar.update(now + 200000);
        assertTrue(screen.timeLeft > left);
    }

    @Test
    public void theBestScoreAndTheOptionsAreStoredAndReadBack() throws Exception {
        MenuHost host = game.getOptions();
        host.resetScore();
        host.setScore(120);
        host.setScore(80);
        assertEquals(120, host.getBestScore());
        // A second MenuHost initialised from the record store sees the saved best score and sound
        // setting.
        MenuHost restarted = new MenuHost();
        restarted.initMenu();
        assertEquals(120, restarted.getBestScore());
        assertEquals(host.read(MenuHost.soundSetting), restarted.read(MenuHost.soundSetting));
        host.resetScore();
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(
            RecordStore.openRecordStore("gems", false).getRecord(1)));
        // Record 1 of the gems store holds the best score as an int after three leading bytes;
        // after resetScore it reads 0.
        in.skip(3);
        assertEquals(0, in.readInt());
    }

    @Test
    public void textWrapsAtSpacesAndNewlines() {
        Font font = MainCanvas.smallFont;
        // The width fits "ab cd" exactly, so "ef" wraps to a second line; every wrapped line ends
        // in a newline, and empty text gives an empty string.
        int width = font.stringWidth("ab cd");
        assertEquals("ab cd\nef\n", HelpMenu.wrapText("ab cd ef", font, width));
        assertEquals("ab\ncd\n", HelpMenu.wrapText("ab\ncd", font, width));
        assertEquals("", HelpMenu.wrapText("", font, width));
        // a word wider than the line keeps all its letters on a line of its own
        assertEquals("abcdefgh\nab\n", HelpMenu.wrapText("abcdefgh ab", font, font.stringWidth("abc")));
        // an empty text paints as no line
        new TextPanel(game, font, "", false, 0, 0, 100, 100).paintContent(Image.createImage(100, 100).getGraphics());
    }
}
