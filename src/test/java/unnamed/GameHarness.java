package unnamed;

import game.CMIDlet;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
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
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts the game once per JVM in MicroEmulator with no UI, as org.microemu.app.Headless does on
 * a 240x320 device, and holds the emulator's paint thread so that frames run only on the test
 * thread through step(). The boot walks the start-up screens and keeps what it saw for
 * StartupTest; every test begins on the title with no save.
 */
public abstract class GameHarness {
    static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
    static final List<Integer> bootScenes = new ArrayList<Integer>();
    static boolean bootSoundOn;
    private static Common emulator;
    private static final Object GATE = new Object();
    private static volatile Displayable parkedFor;
    private static Image screen;

    @BeforeClass
    public static synchronized void boot() throws Exception {
        if (emulator != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent() {
                public void repaintRequest(int x, int y, int w, int h) {
                    park();
                }
            };
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        };
        emulator = new Common(context);
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "--propertiesjad", "src/test/resources/test.jad", "game.CMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        long end = System.currentTimeMillis() + 10000;
        while (parkedFor == null && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        screen = Image.createImage(240, 320);
        walkStartup();
    }

    /** The emulator's paint thread waits here for good, so only step() paints the game. */
    private static void park() {
        if (!EventDispatcher.EVENT_DISPATCHER_NAME.equals(Thread.currentThread().getName())) {
            return;
        }
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        Displayable current = access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
        if (current == null || current != CMIDlet.canvas) {
            return;
        }
        synchronized (GATE) {
            parkedFor = current;
            try {
                while (true) {
                    GATE.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void walkStartup() {
        bootScenes.add(GameCanvas.sceneId);
        step(12);
        bootScenes.add(ActivationScreen.state);
        tap(-6);
        bootSoundOn = Sound.enabled;
        bootScenes.add(ActivationScreen.state);
        stepUntil(2, 200);
        bootScenes.add(GameCanvas.sceneId);
    }

    @Before
    public void toTitle() {
        MIDletBridge.getRecordStoreManager().deleteStores();
        Input.clear();
        GameCanvas.paused = false;
        GameCanvas.running = true;
        GameCanvas.noSaveShown = false;
        GameCanvas.confirmDeleteShown = false;
        GameCanvas.changeScene(2);
        step(1);
    }

    /** One frame as the game's loop runs it: input, then paint (which updates the scene). */
    static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            Input.update();
            CMIDlet.canvas.paint(screen.getGraphics());
        }
    }

    /** Steps until the scene is reached; fails after max frames. */
    static void stepUntil(int scene, int max) {
        for (int i = 0; i < max && GameCanvas.sceneId != scene; i++) {
            step(1);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Assert.assertEquals("scene", scene, GameCanvas.sceneId);
    }

    /** Press, one frame, release. */
    static void tap(int keyCode) {
        CMIDlet.canvas.keyPressed(keyCode);
        step(1);
        CMIDlet.canvas.keyReleased(keyCode);
    }

    static void touch(int x, int y) {
        CMIDlet.canvas.pointerPressed(x, y);
        step(1);
        CMIDlet.canvas.pointerReleased(x, y);
    }

    /** Left or right on the title until the item is shown. */
    static void selectTitleItem(int item) {
        while (GameCanvas.menuIndex != item) {
            tap(-4);
        }
    }
}
