package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.get;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzleUser.choose;
import static unnamed.PuzzleUser.field;
import static unnamed.PuzzleUser.toMainMenu;
import static unnamed.PuzzleUser.waitForMenu;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Puzzles: stages of /mb solved by sliding, their marks kept, and chapters opened by three marks. */
@RunWith(EmulatorRunner.class)
public class PuzzlesModeTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    private static final int COLOURS = 8;

    private static boolean equalsTarget(long[] bits) throws Exception {
        long[] target = (long[]) get(PuzzleCanvas.instance, "targetLayers");
        for (int c = 0; c < COLOURS; c++) {
            if (bits[c] != target[c]) {
                return false;
            }
        }
        return true;
    }

    /** The colour (0xRRGGBB) of each pixel of the screen as the last frame left it; no frame runs while it is read. */
    private static int[] screen() throws Exception {
        PuzzleCanvas.hidden = true;
        Thread.sleep(200);
        int[] screen = Emulator.screen();
        PuzzleCanvas.hidden = false;
        for (int i = 0; i < screen.length; i++) {
            screen[i] &= 0xffffff;
        }
        return screen;
    }

    /**
     * Under the board, the loaded stage's target, with cells of the given size: each cell in the
     * colour of its kind's gems on the board.
     */
    private static void assertTargetDrawn(int stage, int cellSize) throws Exception {
        int[] screen = screen();
        long[] target = (long[]) get(PuzzleCanvas.instance, "targetLayers");
        int step = cellSize + 1;
        int left = 40 + 40 * stage - 3 * step - 2 + cellSize / 2;
        int top = field("stripY") + 2 + cellSize / 2;
        for (int cell = 0; cell < 36; cell++) {
            for (int c = 0; c < COLOURS; c++) {
                if ((target[c] & 1L << cell) != 0) {
                    int gem = Long.numberOfTrailingZeros(PuzzleCanvas.bitboards[c]);
                    int gemX = PuzzleCanvas.originX + gem % 6 * 36 + 6;
                    int gemY = PuzzleCanvas.originY + gem / 6 * 36 + 6;
                    assertEquals(screen[gemY * 240 + gemX], screen[(top + cell / 6 * step) * 240 + left + cell % 6 * step]);
                }
            }
        }
    }

    private static void pressTimes(int action, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            pressAction(action);
        }
    }

    /** Finds the one slide that turns the board into the target and makes it with the keys. */
    private static void solveWithOneSlide() throws Exception {
        for (int line = 0; line < 12; line++) {
            for (int d = 0; d < 2; d++) {
                long[] bits = PuzzleCanvas.bitboards.clone();
                if (line < 6) {
                    PuzzleCanvas.rotateRow(line, d == 1, bits, false);
                } else {
                    PuzzleCanvas.rotateColumn(line - 6, d == 1, bits, false);
                }
                if (equalsTarget(bits)) {
                    if (line < 6) {
                        pressTimes(Canvas.DOWN, (line - PuzzleCanvas.cursorRow + 6) % 6);
                        pressAction(Canvas.FIRE);
                        pressAction(d == 1 ? Canvas.RIGHT : Canvas.LEFT);
                    } else {
                        pressTimes(Canvas.RIGHT, (line - 6 - PuzzleCanvas.cursorColumn + 6) % 6);
                        pressAction(Canvas.FIRE);
                        pressAction(d == 1 ? Canvas.DOWN : Canvas.UP);
                    }
                    assertTrue(await(new Callable<Boolean>() {
                        public Boolean call() {
                            return GameState.gamePhase == 3;
                        }
                    }));
                    return;
                }
            }
        }
        throw new AssertionError("no single slide solves the stage");
    }

    private static void nextStage(final int stage) throws Exception {
        pressAction(Canvas.FIRE);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return GameState.gamePhase == 4 && GameState.stage == stage;
            }
        }));
    }

    @Test
    public void stagesAreSolvedBySlidingKeptAndThreeOpenTheNextChapter() throws Exception {
        toMainMenu();
        choose(29);
        waitForMenu(1);
        choose(37);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return GameState.gameType == 2 && GameState.gamePhase == 4;
            }
        }));
        // the first unsolved stage, chapter 0 stage 0, with a target that the board is not yet
        assertEquals(0, GameState.level);
        assertEquals(0, GameState.stage);
        assertFalse(PuzzleCanvas.isSolved());
        assertFalse(equalsTarget(PuzzleCanvas.bitboards));
        // under the board, the chapter's targets: the current one larger
        assertTargetDrawn(0, 5);

        solveWithOneSlide();
        assertTrue(PuzzleCanvas.isSolved());
        assertTrue(PuzzleCanvas.isMarked(0, 0));
        // the notice over the board says solved
        assertSame(PuzzleCanvas.strings[172], get(PuzzleCanvas.instance, "wrappedText"));
        nextStage(1);
        // at once, the next stage is the current target, and the solved one is small again
        assertTargetDrawn(1, 5);
        int[] strip = screen();
        int frameBottom = (field("stripY") + 38) * 240 - 5;
        assertEquals(0xf21813, strip[frameBottom + 40 + 40]);
        assertFalse(strip[frameBottom + 40] == 0xf21813);
        // the stages view shows the chosen stage larger, and right moves the choice
        press(SOFT_RIGHT);
        assertTargetDrawn(1, 5);
        pressAction(Canvas.RIGHT);
        assertTargetDrawn(1, 3);
        // the bottom of the larger frame, under the smaller ones
        assertEquals(0xf21813, screen()[frameBottom + 40 + 40 * 2]);
        pressAction(Canvas.LEFT);
        // chapter 1 stays closed with one stage solved
        pressAction(Canvas.UP);
        assertEquals(0, GameState.level);
        pressAction(Canvas.FIRE);
        assertFalse(GameState.levelSelect);

        solveWithOneSlide();
        nextStage(2);
        solveWithOneSlide();
        assertTrue(PuzzleCanvas.hasThreeMarks(0));
        nextStage(3);
        press(SOFT_RIGHT);
        pressAction(Canvas.UP);
        assertEquals(1, GameState.level);
        pressAction(Canvas.FIRE);
        assertEquals(1, GameState.level);
        assertFalse(PuzzleCanvas.isSolved());
        // a solved stage chosen in the stages view: the notice says already solved
        press(SOFT_RIGHT);
        pressAction(Canvas.DOWN);
        pressAction(Canvas.LEFT);
        pressAction(Canvas.FIRE);
        assertTrue(GameState.level == 0 && GameState.stage == 2);
        assertSame(PuzzleCanvas.strings[174], get(PuzzleCanvas.instance, "wrappedText"));

        // the marks are in the settings record: a fresh load reads them back
        PuzzleCanvas.markWord0 = 0;
        GameState.loadSettings();
        assertTrue(PuzzleCanvas.isMarked(0, 0) && PuzzleCanvas.isMarked(0, 1) && PuzzleCanvas.isMarked(0, 2));
        assertFalse(PuzzleCanvas.isMarked(0, 3));
    }
}
