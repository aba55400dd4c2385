package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_LEFT;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzlePlayer.awaitPhase;
import static unnamed.PuzzlePlayer.awaitScreen;
import static unnamed.PuzzlePlayer.bits;
import static unnamed.PuzzlePlayer.newGame;
import static unnamed.PuzzleUser.field;
import static unnamed.PuzzleUser.waitForMenu;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** No moves left: the spare boards, then game over, the name entry and the score table. */
@RunWith(EmulatorRunner.class)
public class PuzzleGameOverTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    /** Pauses, locks a cell in every row and column, and continues: no line can move (phase 10). */
    private static void lockEveryLine() throws Exception {
        press(SOFT_RIGHT);
        waitForMenu(0);
        bits[PuzzleCanvas.lockLayer] = 1L | 1L << 7 | 1L << 14 | 1L << 21 | 1L << 28 | 1L << 35;
        pressAction(Canvas.FIRE);
        awaitPhase(10);
    }

    @Test
    public void noMovesUseUpTheSpareBoardsThenTheScoreIsNamedIntoTheTable() throws Exception {
        newGame(1);
        PuzzlePlayer.pick(true, 0);
        PuzzlePlayer.layOutOneGroup();
        pressAction(Canvas.LEFT);
        awaitPhase(8);
        awaitPhase(4);
        final int score = GameState.score;
        assertTrue(score >= 30);
        // "no moves", then a spare board drops in (two at the start), the locks gone with the old one
        for (int spare = 1; spare >= 0; spare--) {
            lockEveryLine();
            assertEquals(8, GameState.dialogState);
            assertTrue(await(new Callable<Boolean>() {
                public Boolean call() {
                    return GameState.dialogState == 7;
                }
            }));
            awaitPhase(12);
            awaitPhase(4);
            assertEquals(spare, PuzzleCanvas.spareBoards);
            assertEquals(0L, bits[PuzzleCanvas.lockLayer]);
            assertEquals(score, GameState.score);
        }
        // none left: game over, and the score, above the lowest, is named
        lockEveryLine();
        awaitScreen(13);
        assertEquals(0, GameState.gameType);
        assertEquals(score, GameState.scores[0]);
        pressAction(Canvas.UP);
        pressAction(Canvas.RIGHT);
        pressAction(Canvas.UP);
        pressAction(Canvas.UP);
        press(SOFT_LEFT);
        awaitScreen(9);
        // lowest first: the entry goes past the nine empty ones, with its name
        assertEquals(score, GameState.scores[9]);
        assertEquals(0, GameState.scores[8]);
        assertEquals("BCA", new String(GameState.scoreNames, 27, 3));
        assertEquals("---", new String(GameState.scoreNames, 0, 3));

        // the table is kept: read again as at a start, it is the same
        int[] scores = GameState.scores.clone();
        char[] names = GameState.scoreNames.clone();
        Arrays.fill(GameState.scores, 0);
        Arrays.fill(GameState.scoreNames, ' ');
        GameState.loadScores();
        assertArrayEquals(scores, GameState.scores);
        assertArrayEquals(names, GameState.scoreNames);

        // back to the main menu (no game to continue), whose high-score item opens the table
        press(SOFT_RIGHT);
        waitForMenu(0);
        assertEquals(6, field("labelCount"));
        pressAction(Canvas.DOWN);
        pressAction(Canvas.DOWN);
        pressAction(Canvas.DOWN);
        pressAction(Canvas.FIRE);
        awaitScreen(9);
    }

    @Test
    public void aScoreNotAboveTheLowestGoesStraightToTheTable() throws Exception {
        newGame(1);
        int[] scores = GameState.scores.clone();
        PuzzleCanvas.spareBoards = 0;
        lockEveryLine();
        awaitScreen(9);
        assertEquals(0, GameState.gameType);
        assertArrayEquals(scores, GameState.scores);
    }
}
