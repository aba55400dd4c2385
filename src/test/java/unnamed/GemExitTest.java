/*
 * Starts the MIDlet in the emulator through EmulatorRunner and checks that answering yes to exit
 * ends it.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_LEFT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.current;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class GemExitTest {
    static final String MIDLET = "com.quatabex.BundleMidlet";

    @Test
    public void exitYesEndsTheMidlet() throws Exception {
        final Object menu = current();
        // From the first button, down, right, down reach the exit button, the same walk
        // GemGameTest uses for button 6; fire asks and the left soft key says yes.
        pressAction(Canvas.DOWN);
        pressAction(Canvas.RIGHT);
        pressAction(Canvas.DOWN);
        pressAction(Canvas.FIRE);
        press(SOFT_LEFT);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return current() != menu && !(current() instanceof BaseCanvas);
            }
        }));
    }
}
