package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.await;
import static unnamed.PuzzlePlayer.bits;
import static unnamed.PuzzlePlayer.chooseMode;
import static unnamed.PuzzlePlayer.colour;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

/** New game, a mode from the mode menu, and its board dropping in row by row before play starts. */
@RunWith(EmulatorRunner.class)
public class PuzzleModesTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    /** Gems on the board. */
    private static int gems() {
        int gems = 0;
        for (int cell = 0; cell < 36; cell++) {
            if (colour(cell) >= 0) {
                gems++;
            }
        }
        return gems;
    }

    /** The board comes in whole rows (phase 12), then play (4) starts on a full board with a move. */
    private static void assertDropsInRowByRow(int type) throws Exception {
        chooseMode(type);
        final boolean[] rows = new boolean[7];
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                int gems = gems();
                if (GameState.gamePhase == 12 && gems % 6 == 0) {
                    rows[gems / 6] = true;
                }
                return GameState.gamePhase == 4 && !PuzzleCanvas.boardDropping;
            }
        }));
        int partly = 0;
        for (int i = 1; i < 6; i++) {
            partly += rows[i] ? 1 : 0;
        }
        assertTrue("boards part way in: " + partly, partly >= 2);
        assertEquals(36, gems());
        PuzzleCanvas.findGroups(bits, false);
        assertEquals(0, PuzzleCanvas.groupCount);
        assertTrue(PuzzleCanvas.findFirstMove(bits));
        assertEquals(type, GameState.gameType);
        assertEquals(1, PuzzleCanvas.screenId);
        // column 3 is picked
        assertEquals(3, PuzzleCanvas.pickedColumn);
        assertEquals(-1, PuzzleCanvas.pickedRow);
    }

    @Test
    public void arcadeExpertAndEndlessEachDropTheirBoardInThenPlayStarts() throws Exception {
        assertDropsInRowByRow(1);
        assertEquals(1, GameState.level);
        assertEquals(30, PuzzleCanvas.gemGoal);
        assertEquals(0, PuzzleCanvas.maxLocks);

        // the expert arcade starts at the table's level 5 and shows it as level 1
        assertDropsInRowByRow(3);
        assertEquals(5, GameState.level);
        assertEquals(50, PuzzleCanvas.gemGoal);
        assertEquals(3, PuzzleCanvas.maxLocks);
        assertEquals(25, PuzzleCanvas.maxLockChance);

        assertDropsInRowByRow(4);
        assertEquals(0, PuzzleCanvas.endlessGems);
        assertFalse(GameState.levelComplete);
    }
}
