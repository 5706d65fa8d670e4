import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstFramesReadSettingsThenShowTheLogoThenTheMenu() throws Exception {
        MainGame game = Phone.start();
        SoundMenu.soundEnabled = true;
        game.runFrame();
        assertEquals(1, MainGame.stateCode);
        assertFalse("no setting store: sound off", SoundMenu.soundEnabled);
        game.runFrame();
        assertEquals(0x100, MainGame.stateCode);
        assertTrue(game.introScene instanceof MonsterFrames);
    }
}
