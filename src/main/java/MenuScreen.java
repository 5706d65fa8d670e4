/*
 * Full-screen menu of up to 12 rows, where only row 5 is filled: a sound toggle whose label
 * follows soundOn. moveUp and moveDown skip empty rows, and selectItem acts on the selected row.
 * Static state holds one MIDI player, its track name and the sound flag, which loadSettings reads
 * from storage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MenuScreen extends RenderedSprite {

    public static boolean soundOn = true;
    private String[] items;
    /**
     * Starts at -1 so the constructor's moveDown lands on the first filled row, row 5.
     */
    private int selected = -1;
    /**
     * Colors are 0xRRGGBB: blue highlight, green selected text, black background, white text.
     */
    private int highlightColor = 255;
    private int selectedTextColor = 65280;
    private int backgroundColor = 0;
    private int textColor = 0xffffff;
    private int lineHeight = 18;
    public static RecordStorage settings = new RecordStorage("setting");

    public MenuScreen() {
        super(176, 220);
        items = new String[12];

        setItem(5, (soundOn) ? "\u97f3\u6548\uff1a  \u5f00" : "\u97f3\u6548\uff1a  \u5173");
        moveDown();
    }
    private static Player player;
    private static String currentMusic = null;
    private static boolean looping = false;

    /**
     * When sound is off, any playing track stops. For the current track, a loop request while
     * looping does nothing, a non-loop request sets its loop count to 1, and a loop request while
     * not looping sets it to loop and starts it. Any other name stops the old player and starts a
     * new one. Errors end the call silently.
     */
    public static void playMusic(final String name, boolean loop) {
        if (!soundOn) {
            stopMusic();
            return;
        }
        if (name != null && name.equals(currentMusic) && looping && loop) {
            return;
        } else if (name != null && name.equals(currentMusic) && looping && !loop) {
            player.setLoopCount(1);
            looping = loop;
            return;
        } else if (name != null && name.equals(currentMusic) && !looping && loop) {
            player.setLoopCount(-1);
            looping = loop;
            try {
                player.start();
            } catch (Exception e) {
                return;
            }
        } else if (name != currentMusic) {
            stopMusic();
            looping = loop;
            try {
                player = Manager.createPlayer(MainGame.images.openResource(name), "audio/midi");
                // Only a created player makes this the current track, which the branches above use.
                currentMusic = name;
                player.prefetch();
                // In MMAPI a loop count of -1 repeats forever and 1 plays once.
                player.setLoopCount((looping) ? -1 : 1);
                player.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * The player is closed and nulled whatever stop and deallocate do. currentMusic is cleared in
     * every case, so the next playMusic builds a new player.
     */
    private static void stopMusic() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
            player.deallocate();
        } catch (Exception e) {
        }
        player.close();
        player = null;
        currentMusic = null;
    }

    private void toggleSound() {
        soundOn = !soundOn;
        setItem(5, (soundOn) ? "\u97f3\u6548\uff1a  \u5f00" : "\u97f3\u6548\uff1a  \u5173");
        if (soundOn) {
            playMusic("menu.mid", true);
        } else {
            stopMusic();
        }
    }

    /**
     * Only row 5, the sound toggle, does anything when chosen.
     */
    public final void selectItem() {
        switch (selected) {
            case 5:
                toggleSound();
        }
    }

    private void setItem(int index, String label) {
        items[index] = label;
    }

    public final void paint(Graphics g) {
        GraphicsState.saveState(g);

        g.setClip(x, y, width + 1, height + 1);

        g.setColor(backgroundColor);
        g.fillRect(x, y, width, height);
        for (int index = 0; index < items.length; index++) {
            if (items[index] == null) {
                continue;
            }
            if (index == selected) {
                g.setColor(highlightColor);
                // Row i spans y + i*18, so row 5 fills y+90 to y+108 and centers its text at y+99.
                g.fillRect(x, y + index * lineHeight, width, lineHeight);
                g.setColor(selectedTextColor);
            } else {
                g.setColor(textColor);
            }
            GraphicsState.drawStringCentered(g, items[index], x + width / 2, y + index * lineHeight + lineHeight / 2);
        }
        GraphicsState.restoreState(g);
    }

    public final void moveDown() {
        // Searches past the selection for the next filled row; at the last filled row the
        // selection stays.
        for (int index = selected + 1; index < items.length; index++) {
            if (items[index] == null) {
                continue;
            }
            selected = index;
            break;
        }
    }

    public final void moveUp() {
        for (int index = selected - 1; index >= 0; index--) {
            if (items[index] == null) {
                continue;
            }
            selected = index;
            break;
        }
    }

    /**
     * If load or read throws, sound is turned off and close is not reached.
     */
    public static void loadSettings() {
        try {
            settings.load();
            soundOn = settings.readFlag();
            settings.close();
        } catch (Exception e) {
            soundOn = false;
        }
    }
}
