package unnamed;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator (headless): it starts the MIDlet named by the class's
 * static MIDLET field, then loads the test class through that MIDlet's class loader, so the test
 * calls the game's own classes and the game finds its resources as it does on a phone.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
    /** Classes that the test and the emulator must share. */
    private static final String[] SHARED = {"org.junit.Test", "org.junit.Before", "org.junit.After",
        "org.microemu.MIDletBridge", "org.microemu.MIDletAccess", "org.microemu.DisplayAccess", "org.microemu.MicroEmulator",
        "org.microemu.device.DeviceFactory", "org.microemu.device.Device", "org.microemu.device.DeviceDisplay",
        "org.microemu.device.j2se.J2SEDeviceDisplay", "org.microemu.device.MutableImage"};

    public EmulatorRunner(Class<?> testClass) throws Exception {
        super(start(testClass));
    }

    private static Class<?> start(Class<?> testClass) throws Exception {
        String midlet = (String) testClass.getDeclaredField("MIDLET").get(null);
        String path = "target/classes" + System.getProperty("path.separator") + "target/test-classes";
        Headless.main(new String[] {"--logCallLocation", "false", "--rms", "memory", "--appclasspath", path, "--resizableDevice", "240", "320",
            midlet, "--propertiesjad", "src/main/resources/unnamed.jad"});
        for (int i = 0; i < 200 && !shows(); i++) {
            Thread.sleep(50);
        }
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        for (int i = 0; i < SHARED.length; i++) {
            loader.disableClassPreporcessing(SHARED[i]);
        }
        return loader.loadClass(testClass.getName());
    }

    /** Whether the MIDlet has started and put its first screen on the display. */
    private static boolean shows() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = midlet == null ? null : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        return display != null && display.getCurrent() != null;
    }
}
