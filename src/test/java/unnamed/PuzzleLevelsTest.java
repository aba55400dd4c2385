/*
 * Drives the puzzle game through the emulator to check what reaching a level's gem goal does. In
 * arcade mode (type 1) the game passes through dialog states 1, 3 and 5 of phase 3, tallies the
 * points won and then brings in level 2 through phase 12 back to play (phase 4), with a fresh goal
 * and lock settings. In endless mode (type 4) the same overshoot of the goal raises the level from
 * the endless gem count and play stays in phase 4. Both tests reach the goal with a single key
 * press by setting the counters directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.await;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzlePlayer.awaitPhase;
import static unnamed.PuzzlePlayer.colour;
import static unnamed.PuzzlePlayer.layOutOneGroup;
import static unnamed.PuzzlePlayer.newGame;
import static unnamed.PuzzlePlayer.pick;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The level goal in arcade mode, the level-done dialog and the next level; endless mode's level. */
@RunWith(EmulatorRunner.class)
public class PuzzleLevelsTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    /** One gem short of the goal, the three gems of a one-group move go to the progress bar. */
    private static void clearThreeGemsOneShortOfTheGoal() throws Exception {
        pick(true, 0);
        layOutOneGroup();
        // Written after the layout so that the three gems cleared by the next left slide take the
        // count past the goal, for example 29 + 3 = 32 against a goal of 30.
        PuzzleCanvas.gemsCollected = PuzzleCanvas.gemGoal - 1;
        pressAction(Canvas.LEFT);
    }

    /**
     * Fails the test unless await sees phase 3 showing this dialog state; the Callable is polled,
     * so it reads the game's statics as they change.
     */
    private static void awaitDialog(final int dialog) throws Exception {
        assertTrue("dialog " + dialog, await(new Callable<Boolean>() {
            public Boolean call() {
                return GameState.gamePhase == 3 && GameState.dialogState == dialog;
            }
        }));
    }

    @Test
    public void theGoalEndsTheLevelWithItsTallyAndTheNextLevelHasItsOwnGoalAndLocks() throws Exception {
        newGame(1);
        int score = GameState.score;
        clearThreeGemsOneShortOfTheGoal();
        // the curtain closes, the tally shows the level's points, the curtain opens again
        awaitDialog(1);
        awaitDialog(3);
        // The tally equals everything scored since newGame, since the game began at this level.
        assertEquals(GameState.score - score, PuzzleCanvas.levelScore);
        // Three gems at ten points each on the first cascade give at least 30.
        assertTrue(PuzzleCanvas.levelScore >= 30);
        awaitDialog(5);
        // The level number already reads 2 while dialog 5 is up, before the board drops in.
        assertEquals(2, GameState.level);
        awaitPhase(12);
        awaitPhase(4);
        assertEquals(2, GameState.level);
        assertEquals(35, PuzzleCanvas.gemGoal);
        assertEquals(1, PuzzleCanvas.maxLocks);
        assertEquals(10, PuzzleCanvas.maxLockChance);
        assertEquals(0, PuzzleCanvas.gemsCollected);
        assertFalse(GameState.levelComplete);
        // Each of the 36 cells holds a gem once play resumes.
        for (int cell = 0; cell < 36; cell++) {
            assertTrue(colour(cell) >= 0);
        }
    }

    @Test
    public void endlessHasNoGoalAndItsLevelFollowsTheGemsCleared() throws Exception {
        newGame(4);
        assertEquals(1, GameState.level);
        // level 2 takes 210 gems
        PuzzleCanvas.endlessGems = 208;
        clearThreeGemsOneShortOfTheGoal();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return PuzzleCanvas.gemsCollected > PuzzleCanvas.gemGoal;
            }
        }));
        // 208 + 3 = 211 at the least; a cascade can add more gems.
        assertTrue(PuzzleCanvas.endlessGems >= 211);
        assertEquals(2, GameState.level);
        awaitPhase(4);
        Thread.sleep(300);
        // Still in play after 300 ms, so overshooting the goal did not open the level-done dialog.
        assertEquals(4, GameState.gamePhase);
        assertFalse(GameState.levelComplete);
    }
}
