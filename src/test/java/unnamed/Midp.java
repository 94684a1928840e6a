package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test harness: sets MicroEmulator's device up with no display, as its Headless launcher does, so that
 * Image, Font, RecordStore (in memory) and Manager work in tests. {@link #startGame()} then starts the MIDlet
 * through MicroEmulator, with the system class loader, so the test sees the game's own static state.
 */
public class Midp {
    private static Common emulator;
    public static List<String> platformRequests = new ArrayList<String>();

    private static final EmulatorContext CONTEXT = new EmulatorContext() {
        private DisplayComponent displayComponent = new NoUiDisplayComponent();
        private InputMethod inputMethod = new J2SEInputMethod();
        private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private FontManager fontManager = new J2SEFontManager();
        public DisplayComponent getDisplayComponent() { return displayComponent; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        public InputStream getResourceAsStream(String name) { return Midp.class.getResourceAsStream(name); }
        public boolean platformRequest(String url) { platformRequests.add(url); return false; }
    };

    /** Sets the MIDP device up (once). */
    public static synchronized void init() {
        if (emulator != null) return;
        System.setProperty("java.awt.headless", "true");
        emulator = new Common(CONTEXT);
        List<String> args = new ArrayList<String>();
        args.add("--usesystemclassloader");
        args.add("--rms");
        args.add("memory");
        args.add("--resizableDevice");
        args.add("240");
        args.add("320");
        args.add("cat.platform.j2me.MainLet");
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** Starts the game's MIDlet (once) in MicroEmulator and waits until its screen exists. */
    public static synchronized void startGame() throws InterruptedException {
        init();
        if (MIDletBridge.getCurrentMIDlet() == null) emulator.initMIDlet(true);
        waitFor(new Condition() { public boolean holds() { return GameScreen.instance != null; } }, 10000);
    }

    public interface Condition { boolean holds(); }

    /** Polls until the condition holds; fails the test after the given time. */
    public static void waitFor(Condition c, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in " + millis + " ms");
            Thread.sleep(20);
        }
    }
}
