package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** What a test does as the phone's user: look at the screen and press keys. */
final class Emulator {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key on the emulator's keypad, as a user does. */
    static void press(int keyCode) throws Exception {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Presses the key that the current canvas maps to a game action such as Canvas.UP. */
    static void pressAction(int action) throws Exception {
        press(((Canvas) current()).getKeyCode(action));
    }

    /** The phone's screen as the MIDlet last painted it, row by row. */
    static int[] screen() {
        MutableImage image = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /** Reads a field that the class keeps private, looking through its superclasses. */
    static Object get(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Waits up to ten seconds for the condition; false when it never held. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call().booleanValue()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
