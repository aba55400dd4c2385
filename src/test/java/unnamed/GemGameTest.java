package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.current;
import static unnamed.Emulator.press;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class GemGameTest {
    static final String MIDLET = "com.quatabex.BundleMidlet";

    @Test
    public void startShowsTheMenuAndArrowsMoveTheCursor() throws Exception {
        Thread.sleep(500);
        assertTrue(current() instanceof GameScreen);
        GameScreen menu = (GameScreen) current();
        assertEquals(0, menu.getSelection());
        press(menu.getKeyCode(Canvas.DOWN));
        assertEquals(3, menu.getSelection());
    }
}
