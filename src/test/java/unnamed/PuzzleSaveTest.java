package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_LEFT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzlePlayer.awaitPhase;
import static unnamed.PuzzlePlayer.layOutOneGroup;
import static unnamed.PuzzlePlayer.newGame;
import static unnamed.PuzzlePlayer.pick;
import static unnamed.PuzzleUser.choose;
import static unnamed.PuzzleUser.field;
import static unnamed.PuzzleUser.items;
import static unnamed.PuzzleUser.toMainMenu;
import static unnamed.PuzzleUser.waitForMenu;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Continue in the main menu, and a game saved when the user leaves it, read back from its record
 * as after a restart: arcade with its level's goal and progress, endless with its gems cleared.
 */
@RunWith(EmulatorRunner.class)
public class PuzzleSaveTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    @Test
    public void continueReturnsToTheRunningGameAndASavedGameIsContinuedFromItsRecord() throws Exception {
        toMainMenu();
        assertEquals(29, items()[0]);
        choose(29);
        waitForMenu(1);
        choose(37);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameState.gameType == 2 && (field("activeFlags") & 1) == 0;
            }
        }));
        long[] board = PuzzleCanvas.bitboards.clone();
        // the left soft key pauses the puzzle: the main menu now starts with Continue
        press(SOFT_LEFT);
        waitForMenu(0);
        assertEquals(32, items()[0]);
        pressAction(Canvas.FIRE);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (field("activeFlags") & 1) == 0;
            }
        }));
        assertEquals(2, GameState.gameType);
        assertEquals(4, GameState.gamePhase);
        assertEquals(1, PuzzleCanvas.screenId);
        assertArrayEquals(board, PuzzleCanvas.bitboards);

        // an arcade game as the play leaves it: level 3, a score, 5 gems toward its goal, its board, in play (phase 4)
        press(SOFT_LEFT);
        waitForMenu(0);
        GameState.gameType = 1;
        GameState.gamePhase = 4;
        GameState.level = 3;
        GameState.score = 1234;
        PuzzleCanvas.gemsCollected = 5;
        GameState.gameSaved = false;
        Arrays.fill(PuzzleCanvas.bitboards, 0L);
        PuzzleCanvas.fillCells(PuzzleCanvas.bitboards, -1L, false);
        board = PuzzleCanvas.bitboards.clone();
        choose(29);
        waitForMenu(1);
        assertTrue(GameState.gameSaved);
        restart();
        choose(36);
        waitForMenu(2);
        assertArrayEquals(new int[] {40, 41}, items());
        // a new game asks before it overwrites the save; no goes back
        choose(41);
        waitForMenu(8);
        choose(43);
        waitForMenu(2);
        choose(40);
        awaitPhase(4);
        assertEquals(1, GameState.gameType);
        assertEquals(3, GameState.level);
        assertEquals(1234, GameState.score);
        assertArrayEquals(board, PuzzleCanvas.bitboards);
        assertFalse(GameState.inMenu);
        // the level's goal and lock caps (level table), its progress and the score panel are back
        assertArrayEquals(new int[] {40, 2, 15, 5, 1234},
            new int[] {PuzzleCanvas.gemGoal, PuzzleCanvas.maxLocks, PuzzleCanvas.maxLockChance, PuzzleCanvas.gemsCollected, PuzzleCanvas.panelScore});
        // one group counts toward the goal and does not end the level
        pick(true, 0);
        layOutOneGroup();
        pressAction(Canvas.LEFT);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return PuzzleCanvas.gemsCollected >= 8;
            }
        }));
        awaitPhase(4);
        assertFalse(GameState.levelComplete);

        // endless, left after play (so saved again), keeps its gems cleared and its first level's goal and caps
        newGame(4);
        int[] caps = {PuzzleCanvas.gemGoal, PuzzleCanvas.maxLocks, PuzzleCanvas.maxLockChance};
        PuzzleCanvas.endlessGems = 450;
        GameState.level = 3;
        press(SOFT_LEFT);
        waitForMenu(0);
        choose(29);
        waitForMenu(1);
        restart();
        choose(39);
        waitForMenu(2);
        choose(40);
        awaitPhase(4);
        assertEquals(450, PuzzleCanvas.endlessGems);
        assertEquals(3, GameState.level);
        assertArrayEquals(caps, new int[] {PuzzleCanvas.gemGoal, PuzzleCanvas.maxLocks, PuzzleCanvas.maxLockChance});
    }

    /** What a restart leaves: nothing of the game in memory. */
    private static void restart() {
        GameState.gameType = 0;
        GameState.gamePhase = 0;
        GameState.level = 0;
        GameState.score = 0;
        PuzzleCanvas.gemsCollected = 0;
        PuzzleCanvas.gemGoal = 0;
        PuzzleCanvas.maxLocks = 0;
        PuzzleCanvas.maxLockChance = 0;
        PuzzleCanvas.panelScore = 0;
        PuzzleCanvas.endlessGems = 0;
        Arrays.fill(PuzzleCanvas.bitboards, 0L);
    }
}
