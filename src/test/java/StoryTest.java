/*
 * Plays the story from stage 0 to the end by placing the player at trigger positions, closing each
 * dialogue with the right soft key and killing bosses through Mob.hit. While a stage plays the
 * state is 0x320; a boss's death leads to 0x322, where FIRE starts the next stage, and the last
 * boss leads to 0x324 and then to the menu. The helpers depend on that order: a death opens a
 * dialogue, endStage closes it and waits out 0x320, and nextStage expects 0x322.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The story: each trigger starts its dialogue and boss, and each boss's death ends its stage. */
public class StoryTest {

    private static void closeDialogue(MainGame game) {
        assertNotNull(game.dialogue);
        Phone.press(game, Phone.RIGHT_SOFT);
        assertNull(game.dialogue);
    }

    /** Kills the stage's boss, then ends the stage. */
    private static void killBoss(MainGame game) {
        ((Mob) game.enemies.get(0)).hit(100);
        // One frame lets the game notice the death and open the closing dialogue.
        game.runFrame();
        endStage(game);
    }

    /** Closes the dialogue that a boss's death opens and runs until the boss is gone. */
    private static void endStage(MainGame game) {
        closeDialogue(game);
        // At most 20 frames, so a state stuck at 0x320 fails the next assertion instead of
        // hanging.
        for (int i = 0; i < 20 && MainGame.stateCode == 0x320; i++) {
            game.runFrame();
        }
    }

    private static void nextStage(MainGame game, int stage) throws InterruptedException {
        assertEquals(0x322, MainGame.stateCode);
        Phone.press(game, Phone.FIRE);
        assertEquals(stage, game.stageIndex);
        assertEquals(0x320, MainGame.stateCode);
        assertNotNull("each stage opens with its banner", game.banner);
        Phone.untilDialogue(game);
        // Emptied so that nothing blocks the positions and fights the test sets up next.
        game.obstacles.clear();
        closeDialogue(game);
    }

    @Test
    public void triggersStartDialoguesAndBossesWhoseDeathsEndTheStages() throws Exception {
        MainGame game = Phone.playing(0);
        game.player.setPosition(1368, 160);
        game.runFrame();
        closeDialogue(game);
        // RIGHT stays held, with no release, until the jump has landed.
        game.keyPressed(Phone.RIGHT);
        Phone.untilDialogue(game);
        assertTrue(game.enemies.get(0) instanceof HuangfeihuEnemy);
        closeDialogue(game);
        assertEquals(4, game.subStage);
        // Three frames of walking end at x 1960, short of the step.
        Phone.frames(game, 3);
        assertEquals("the walk stops at the step to the boss's floor", 1960, game.player.x);
        Phone.press(game, Phone.UP);
        // Up to 20 frames for the jump, until moveState reaches 1.
        for (int i = 0; i < 20 && Player2.moveState != 1; i++) {
            game.runFrame();
        }
        game.keyReleased(Phone.RIGHT);
        // Starting from y 160, landing at 128 puts the floor 32 higher.
        assertEquals("the panda lands on the raised floor", 128, game.player.y);
        Mob boss = (Mob) game.enemies.get(0);
        // Up to 300 attacks, stopping once the boss's death opens a dialogue.
        for (int i = 0; i < 300 && game.dialogue == null; i++) {
            Phone.press(game, Phone.FIRE);
        }
        assertTrue("standing attacks kill the boss", boss.health < 0);
        endStage(game);

        nextStage(game, 1);
        assertEquals(1, game.subStage);
        // A single frame at this position both spawns the boss and opens its dialogue.
        game.player.setPosition(1928, 160);
        game.runFrame();
        assertTrue(game.enemies.get(0) instanceof TianwangEnemy);
        closeDialogue(game);
        killBoss(game);

        nextStage(game, 2);
        game.player.setPosition(832, 144);
        game.runFrame();
        // A count of one, because nextStage emptied the obstacles just before.
        assertEquals("a soldier waits ahead", 1, game.obstacles.size);
        closeDialogue(game);
        game.player.setPosition(1944, 144);
        game.runFrame();
        boss = (Mob) game.enemies.get(0);
        assertTrue(boss instanceof ErlangshenScene);
        closeDialogue(game);
        // A one-point wound, not a death, is what moves this boss's sub-stage to 4.
        boss.hit(1);
        game.runFrame();
        assertEquals("a wounded final boss moves the story on", 4, game.subStage);
        killBoss(game);
        assertEquals(0x324, MainGame.stateCode);
        game.runFrame();
        assertEquals("the last boss returns to the menu", 0x200, MainGame.stateCode);
        assertNull(game.player);
    }
}
