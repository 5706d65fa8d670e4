/*
 * Drives the title sequence and menu one frame or key press at a time through the Phone helpers,
 * checking the static state that MainGame and SoundMenu expose after each step. States seen here:
 * 1 after the first frame, 0x100 for the logo, 0x200 then 0x201 for the menu, 0x202 to 0x204 for
 * its sub-screens and 0xff00 for exit. Private panel fields are read by name through Phone.field,
 * so renaming them breaks these tests.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start and the screens of the title menu. */
public class StartTest {

    @Test
    public void firstFramesReadSettingsThenShowTheLogoThenTheMenu() throws Exception {
        MainGame game = Phone.start();
        // Set to true first, so the false asserted below proves the first frame overwrote it from
        // the missing store.
        SoundMenu.soundEnabled = true;
        game.runFrame();
        assertEquals(1, MainGame.stateCode);
        assertFalse("no setting store: sound off", SoundMenu.soundEnabled);
        game.runFrame();
        assertEquals(0x100, MainGame.stateCode);
        assertTrue(game.introScene instanceof MonsterFrames);
        // Ten frames are enough for the logo scene to finish and be cleared.
        Phone.frames(game, 10);
        assertEquals(0x200, MainGame.stateCode);
        assertNull(game.introScene);
        game.runFrame();
        assertEquals(0x201, MainGame.stateCode);
        assertEquals(0, game.menuCursor.index);

        // The record is written after start but before the first frame, which is when settings are
        // read; a stored byte 1 reads as sound on.
        game = Phone.start();
        RecordStore store = RecordStore.openRecordStore("setting", true);
        store.addRecord(new byte[] {1}, 0, 1);
        store.closeRecordStore();
        game.runFrame();
        assertTrue("the stored setting: sound on", SoundMenu.soundEnabled);
    }

    @Test
    public void menuCursorMovesOverSixEntriesAndSkipsContinueWithoutAGame() throws Exception {
        MainGame game = Phone.menu();
        // Without a game to continue, entry 1 is skipped: RIGHT from 0 lands on 2, and LEFT from 2
        // lands back on 0.
        Phone.press(game, Phone.RIGHT);
        assertEquals(2, game.menuCursor.index);
        Phone.press(game, Phone.LEFT);
        assertEquals(0, game.menuCursor.index);
        Phone.press(game, Phone.LEFT);
        assertEquals("no wrap at the first entry", 0, game.menuCursor.index);
        // From 0 the presses step 0→2→3→4→5, and the fifth finds no entry past 5.
        for (int i = 0; i < 5; i++) {
            Phone.press(game, Phone.RIGHT);
        }
        assertEquals("no wrap at the last entry", 5, game.menuCursor.index);
        // With a game to continue, entry 1 is reachable again, so RIGHT from 0 stops at 1.
        MainGame.canRetry = true;
        game.menuCursor.index = 0;
        Phone.press(game, Phone.RIGHT);
        assertEquals(1, game.menuCursor.index);
    }

    private static MainGame open(int entry) throws Exception {
        MainGame game = Phone.menu();
        // The cursor is set directly rather than by key presses, so the continue skip plays no
        // part here.
        game.menuCursor.index = entry;
        Phone.press(game, Phone.FIRE);
        return game;
    }

    @Test
    public void soundMenuTogglesLabelAndFlagAndRightSoftReturns() throws Exception {
        MainGame game = open(2);
        assertEquals(0x202, MainGame.stateCode);
        assertFalse(SoundMenu.soundEnabled);
        Phone.press(game, Phone.FIRE);
        assertTrue(SoundMenu.soundEnabled);
        // Index 5 of the sound screen's items holds the label, which follows the flag on each
        // toggle.
        assertEquals("音效：  开", ((String[]) Phone.field(game.infoScreen, "items"))[5]);
        Phone.press(game, Phone.FIRE);
        assertFalse(SoundMenu.soundEnabled);
        assertEquals("音效：  关", ((String[]) Phone.field(game.infoScreen, "items"))[5]);
        Phone.press(game, Phone.RIGHT_SOFT);
        assertEquals(0x201, MainGame.stateCode);
    }

    /** The panel's text is wrapped into more lines than it shows; up and down scroll it. */
    private static void checkTextScreen(int entry, int state, String panel) throws Exception {
        MainGame game = open(entry);
        assertEquals(state, MainGame.stateCode);
        TextPanel text = (TextPanel) Phone.field(game, panel);
        // More than ten wrapped lines, so there is room to scroll.
        assertTrue(((String[]) Phone.field(text, "lines")).length > 10);
        // UP raises scrollOffset and DOWN lowers it: two UPs give 2, then one DOWN gives 1.
        Phone.press(game, Phone.UP);
        Phone.press(game, Phone.UP);
        assertEquals(2, Phone.field(text, "scrollOffset"));
        Phone.press(game, Phone.DOWN);
        assertEquals(1, Phone.field(text, "scrollOffset"));
        Phone.press(game, Phone.RIGHT_SOFT);
        assertEquals(0x201, MainGame.stateCode);
        // Leaving the screen drops the panel as well as changing state.
        assertNull(Phone.field(game, panel));
    }

    @Test
    public void helpScrollsAndReturns() throws Exception {
        checkTextScreen(3, 0x203, "helpPanel");
    }

    @Test
    public void aboutScrollsAndReturns() throws Exception {
        checkTextScreen(4, 0x204, "aboutPanel");
    }

    @Test
    public void exitStopsTheLoopAndDestroysTheMidlet() throws Exception {
        MainGame game = open(5);
        assertEquals(0xff00, MainGame.stateCode);
        // One frame handles the exit state; run() must then return rather than loop, or this test
        // would hang.
        game.runFrame();
        game.run();
        assertEquals(Boolean.TRUE, Phone.field(Phone.midlet, "destroyed"));
    }
}
