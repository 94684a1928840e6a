package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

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

import cat.platform.j2me.MainLet;

/**
 * Test harness: sets MicroEmulator's device up with no display, as its Headless launcher does, so that
 * Image, Font, RecordStore (in memory) and Manager work in tests. {@link #startGame()} then starts the MIDlet
 * through MicroEmulator, with the system class loader, so the test sees the game's own static state.
 * {@link #holdLoop()} stops the canvas loop, so that the test steps the frames itself with {@link #tick()},
 * {@link #press(int)} and {@link #until(String, Condition)} (import them static).
 */
public class Midp {
    /**
     * Key codes as the game receives them: negative for arrows, fire and soft keys, 48 upward for
     * the number keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_0 = 48;
    private static Common emulator;
    /**
     * Every URL the game asks the platform to open, in order; none is opened.
     */
    public static List<String> platformRequests = new ArrayList<String>();
    /** A 240x320 screen to paint on. */
    public static Graphics graphics;
    /** The game's canvas, held by {@link #holdLoop()}. */
    public static GameCanvas canvas;

    private static final EmulatorContext CONTEXT = new EmulatorContext() {
        private DisplayComponent displayComponent = new NoUiDisplayComponent();
        private InputMethod inputMethod = new J2SEInputMethod();
        private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private FontManager fontManager = new J2SEFontManager();
        public DisplayComponent getDisplayComponent() { return displayComponent; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        // Resources come from the test class path, so test data such as /arena.map is found like
        // the game's own.
        public InputStream getResourceAsStream(String name) { return Midp.class.getResourceAsStream(name); }
        // false tells the MIDlet it need not exit for the request to be handled.
        public boolean platformRequest(String url) { platformRequests.add(url); return false; }
    };

    /** Sets the MIDP device up (once). */
    public static synchronized void init() {
        // Once per JVM, so all test classes share one device and one in-memory record store.
        if (emulator != null) return;
        // Headless AWT lets J2SE fonts and images work without a display.
        System.setProperty("java.awt.headless", "true");
        emulator = new Common(CONTEXT);
        List<String> args = new ArrayList<String>();
        // The MIDlet then runs the classes the tests link against, so both see the same statics.
        args.add("--usesystemclassloader");
        // Records live in memory only: nothing outlives the JVM, and deleteSave clears them
        // between tests.
        args.add("--rms");
        args.add("memory");
        args.add("--resizableDevice");
        // The same 240x320 as the graphics below.
        args.add("240");
        args.add("320");
        args.add("cat.platform.j2me.MainLet");
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // An off-screen image that tick paints on.
        graphics = Image.createImage(240, 320).getGraphics();
    }

    /** Starts the game's MIDlet (once) in MicroEmulator and waits until its screen exists. */
    public static synchronized void startGame() throws InterruptedException {
        init();
        // Starts the MIDlet only when none runs, so every test class may call startGame.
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

    /** Starts the game and stops the loop of its canvas, the one on the display; {@link #releaseLoop()} restarts it. */
    public static void holdLoop() throws InterruptedException {
        startGame();
        waitFor(new Condition() { public boolean holds() { return Display.getDisplay(MainLet.instance).getCurrent() != null; } }, 10000);
        canvas = (GameCanvas) Display.getDisplay(MainLet.instance).getCurrent();
        // The 300 ms sleep after stop gives the loop thread time to leave its current frame before
        // the test steps the game.
        canvas.stop();
        Thread.sleep(300);
    }

    public static void releaseLoop() {
        canvas.start();
    }

    /** One frame as the canvas loop runs it: update, then paint. */
    public static void tick() {
        // Update before paint, as the loop does, so painting sees the new state.
        GameScreen.instance.updateState();
        GameScreen.instance.paint(graphics);
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** A press and release inside one frame, as GameCanvas hands them on, then the next frame. */
    public static void press(int key) {
        GameScreen.instance.handleKey(key);
        tick();
        // Released only after a frame has run, so the game sees the key held for that frame.
        GameScreen.instance.releaseKey(key);
        tick();
    }

    /** Steps frames until the condition holds; false if it does not within the frames given. */
    public static boolean run(Condition c, int frames) {
        // Checked before each frame, so a condition already true costs no frame.
        for (int i = 0; i < frames && !c.holds(); i++) tick();
        return c.holds();
    }

    /** Steps frames until the condition holds; fails the test after 3000. */
    public static void until(String what, Condition c) {
        // At most 3000 frames.
        if (!run(c, 3000)) throw new AssertionError("not reached: " + what);
    }

    /** The screen's loading transition has ended. */
    public static final Condition LOADED = new Condition() { public boolean holds() { return GameScreen.transitionProgress >= 100; } };

    /** The title's choice (0 new game, 1 continue), then the map with its loading screen, and ten frames. */
    public static void enterMap(int choice) {
        GameScreen game = GameScreen.instance;
        game.menuState.choice = choice;
        game.setState(1, -1);
        game.setState(11, 0);
        until("map", LOADED);
        ticks(10);
    }

    /** A fresh campaign whose next battle is own city from against city to, as the map's attack leaves it. */
    public static void attack(int from, int to) {
        GameScreen.instance.menuState.choice = 0;
        GameScreen.instance.strategyState.resume();
        // Private fields, so they are written by reflection.
        setInt(GameScreen.instance.strategyState, "targetCity", from);
        setInt(GameScreen.instance.strategyState, "originCity", to);
    }

    /** The screen GameScreen runs. */
    public static Screen current() {
        // currentState is private, so it is read by reflection.
        return (Screen) field(GameScreen.instance, "currentState");
    }

    public static void deleteSave() {
        try {
            // Deleting a store that does not exist throws; that is ignored, so the call also works
            // before any save.
            RecordStore.deleteRecordStore("RMS_STR");
        } catch (Exception e) {
        }
    }

    /** A private field of the game, read or written: only where no public member shows the state. */
    public static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only o's own class, so a field declared in a superclass is
            // not found.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            // Any reflection failure fails the test at once.
            throw new AssertionError(e);
        }
    }

    public static int intField(Object o, String name) {
        // The field must hold an int; reflection hands it back boxed as an Integer.
        return ((Integer) field(o, name)).intValue();
    }

    public static void setInt(Object o, String name, int value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // setInt works on int fields and on those an int widens to, such as long.
            f.setInt(o, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
