/*
 * Builds one headless MicroEmulator device on first use and reuses it for every later game. For
 * each new game it swaps in a fresh record store, resets the static game state, creates the MIDlet
 * and hands back its game loop with an offscreen 176 by 208 screen. The other helpers drive that
 * game by calling runFrame and the key handlers directly: frames runs a count of frames, press and
 * hold wrap key events around frames, and menu and untilDialogue run frames until a state appears.
 * Those loops are bounded, so a broken game ends the loop and lets the test's assertions fail
 * instead of hanging. field reads private fields by reflection.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test harness: a headless MicroEmulator device, and the game driven frame by frame the way the
 * phone drives it, but with runFrame called directly so that an exception fails the test.
 */
public final class Phone {

    /**
     * Codes handed to keyPressed and keyReleased: negative codes for the navigation and soft keys,
     * and the character code of '*' for STAR.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, STAR = 42;

    /**
     * Created once per JVM by the first start; every later start keeps this device and only
     * replaces the record store.
     */
    private static Common common;
    public static PandaMIDlet midlet;

    /** Starts PandaMIDlet as the phone does, with an empty record store, and returns its game. */
    public static MainGame start() throws Exception {
        if (common == null) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent component = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay display = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return component; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                // Scripts and images are read from the classpath through this class.
                public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            common = new Common(context);
            common.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        }
        // A new phone: no record store and none of the statics an earlier game left behind.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        MainGame.stateCode = 0;
        MainGame.canRetry = false;
        Player2.moving = false;
        midlet = new PandaMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        // The game is read from GameMidlet.gameLoop only after the new MIDlet has been built and
        // made current.
        MainGame game = (MainGame) GameMidlet.gameLoop;
        // No display is shown, so the game draws into an offscreen image of the phone's screen
        // size.
        game.screen = Image.createImage(176, 208).getGraphics();
        return game;
    }

    /** Starts a game and runs it to the title menu. */
    public static MainGame menu() throws Exception {
        MainGame game = start();
        // Capped at 30 frames; if state 0x201 never arrives, the game is returned anyway and the
        // caller's assertions report it.
        for (int i = 0; i < 30 && MainGame.stateCode != 0x201; i++) {
            game.runFrame();
        }
        return game;
    }

    /**
     * Starts a game with its settings read and plays the given stage from its reload step, past its
     * opening banner and dialogues, with the player standing on the ground and no mob on the map.
     */
    public static MainGame playing(int stage) throws Exception {
        MainGame game = start();
        game.runFrame();
        // The stage and the reload state 0x310 are set only after the first frame has run.
        game.stageIndex = stage;
        MainGame.stateCode = 0x310;
        frames(game, 2);
        // After two reload frames, the banner and dialogue are dropped and subStage is set past
        // them: 2 for stage 0, 1 for any other stage.
        game.banner = null;
        game.dialogue = null;
        game.subStage = stage == 0 ? 2 : 1;
        game.obstacles.clear();
        // With the mobs gone, four more frames let the player settle on the ground before the test
        // begins.
        frames(game, 4);
        return game;
    }

    public static void frames(MainGame game, int count) {
        for (int i = 0; i < count; i++) {
            game.runFrame();
        }
    }

    /** Holds a key down for the given number of frames, then lets it go. */
    public static void hold(MainGame game, int keyCode, int count) {
        // The key stays down across all count frames, so a hold of 10 gives the game 10 frames
        // with the key held.
        game.keyPressed(keyCode);
        frames(game, count);
        game.keyReleased(keyCode);
    }

    /** Runs frames, in real time, until the running dialogue or the next one is open. */
    public static void untilDialogue(MainGame game) throws InterruptedException {
        // Each frame is followed by a 10 ms sleep because the game's timed steps follow the clock,
        // not the frame count; 1000 rounds cap the wait at about ten seconds.
        for (int i = 0; i < 1000 && game.dialogue == null; i++) {
            game.runFrame();
            Thread.sleep(10);
        }
    }

    /** Reads a field that the program keeps private. */
    public static Object field(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        // Searches from the object's runtime class up through its superclasses, so a private field
        // declared in a superclass is found too. Once the search passes Object, the last
        // NoSuchFieldException is rethrown.
        while (true) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** A short press: down, one frame, up. */
    public static void press(MainGame game, int keyCode) {
        // Exactly one frame runs with the key down.
        game.keyPressed(keyCode);
        game.runFrame();
        game.keyReleased(keyCode);
    }
}
