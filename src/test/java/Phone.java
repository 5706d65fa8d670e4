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

    private static Common common;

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
                public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            common = new Common(context);
            common.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        }
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        MainGame.stateCode = 0;
        MainGame.canRetry = false;
        PandaMIDlet midlet = new PandaMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        MainGame game = (MainGame) GameMidlet.gameLoop;
        game.screen = Image.createImage(176, 208).getGraphics();
        return game;
    }

    public static void frames(MainGame game, int count) {
        for (int i = 0; i < count; i++) {
            game.runFrame();
        }
    }

    /** A short press: down, one frame, up. */
    public static void press(MainGame game, int keyCode) {
        game.keyPressed(keyCode);
        game.runFrame();
        game.keyReleased(keyCode);
    }
}
