/*
 * JUnit tests that play a stage frame by frame through Phone and check the game's visible state
 * after each step: state codes, player position and life, the tile map, gold, slots, and the mob
 * and drop lists. Each test starts its own phone. Most begin with Phone.playing(0), which puts the
 * player on stage 0's ground with no mobs, and then add only the mobs, drops or key presses they
 * need. Timed behaviour such as the hint, invulnerability and the SMS send is reached with
 * Thread.sleep, because those steps follow the clock rather than the frame count.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A stage in play: moving, fighting, drops, the map's tiles, the shops, pause and death. */
public class PlayTest {

    @Test
    public void newGameShowsTheHintThenTheDialoguesAndTheBanner() throws Exception {
        MainGame game = Phone.menu();
        // FIRE on the title menu starts a new game at 0x300, and the next frame moves it on to
        // 0x301.
        Phone.press(game, Phone.FIRE);
        assertEquals(0x300, MainGame.stateCode);
        game.runFrame();
        assertEquals(0x301, MainGame.stateCode);
        // From 0x301 on, the game's map is also the static TileMap.current, which the map checks
        // in other tests read.
        assertSame(game.tileMap, TileMap.current);
        Phone.frames(game, 3);
        assertEquals("the hint shows for 2 seconds", 0x301, MainGame.stateCode);
        assertNotNull(game.hintPanel);
        // The hint waits on the clock, so the test sleeps past its two seconds; the next frame
        // then moves the game on to 0x320.
        Thread.sleep(2000);
        game.runFrame();
        assertEquals(0x320, MainGame.stateCode);
        IntroScene2 opening = game.dialogue;
        assertNotNull(opening);
        Phone.press(game, Phone.LEFT_SOFT);
        assertSame("left soft speeds up an unfinished dialogue", opening, game.dialogue);
        // Frames run until the opening text has fully shown; only then does a second left-soft
        // press close it.
        while (!opening.isFinished()) {
            game.runFrame();
        }
        Phone.press(game, Phone.LEFT_SOFT);
        assertNull(game.dialogue);
        assertNotNull(game.banner);
        assertEquals(1, game.subStage);
        // After the opening, the banner shows for subStage 1, and the stage's next dialogue
        // replaces it.
        Phone.untilDialogue(game);
        assertNull(game.banner);
        assertFalse(game.dialogue.isFinished());
        Phone.press(game, Phone.RIGHT_SOFT);
        assertNull("right soft closes a dialogue at once", game.dialogue);
        assertEquals(2, game.subStage);
        assertEquals(0x320, MainGame.stateCode);
    }

    @Test
    public void playerWalksJumpsFallsCrouchesWithinTheMapAndTheCameraFollows() throws Exception {
        MainGame game = Phone.playing(0);
        Player2 player = game.player;
        // The player starts at y 160, the ground height that the position checks below rely on.
        assertEquals("fell onto the ground", 160, player.y);
        assertEquals(0, Player2.moveState);
        Phone.hold(game, Phone.RIGHT, 10);
        Phone.frames(game, 2);
        // The key is held for 10 frames, then released, and two more frames run, so the player
        // comes to rest at x 184 with moveState back at 0.
        assertEquals("ten steps and one more while slowing down", 184, player.x);
        assertEquals(0, Player2.moveState);
        Phone.frames(game, 20);
        assertTrue("the camera follows", TileMap.current.x < 0);
        // Once the camera has caught up, the map's x equals its targetX and is negative, meaning
        // the map has scrolled.
        assertEquals(TileMap.current.targetX, TileMap.current.x);
        Phone.press(game, Phone.LEFT);
        // While facing right, a LEFT press only turns the player to facing 2 and does not move it.
        assertEquals("the first press only turns", 184, player.x);
        assertEquals(2, player.facing);
        Phone.hold(game, Phone.LEFT, 20);
        assertEquals("the left edge holds the player", 8, player.x);

        Phone.press(game, Phone.UP);
        assertEquals(2, Player2.moveState);
        int top = player.y;
        for (int i = 0; i < 20 && Player2.moveState != 0; i++) {
            game.runFrame();
            top = Math.min(top, player.y);
        }
        // The jump peaks 66 above the ground, at y 94, and moveState goes from 2 back to 0 when
        // the player lands at 160.
        assertEquals(160 - 66, top);
        assertEquals(160, player.y);
        assertEquals(0, Player2.moveState);

        game.keyPressed(Phone.DOWN);
        Phone.frames(game, 3);
        // Holding DOWN sets state 2, and one frame after the release the state is 0 again.
        assertEquals(2, Player2.state);
        game.keyReleased(Phone.DOWN);
        game.runFrame();
        assertEquals(0, Player2.state);

        // With subStage 5 set and the player placed at x 2096, three frames of RIGHT stop at x
        // 2104.
        game.subStage = 5;
        player.setPosition(2096, 160);
        Phone.hold(game, Phone.RIGHT, 3);
        assertEquals("the right edge holds the player", 2104, player.x);
    }

    @Test
    public void attackHitsAMobInReachWhichDiesAndDropsAndMobHitsLeaveThePlayerInvulnerable() throws Exception {
        MainGame game = Phone.playing(0);
        Player2 player = game.player;
        Walker mob = new Walker();
        // A path whose start and end are the same keeps the mob standing 24 pixels to the player's
        // right, within reach of an attack.
        mob.setPath(player.x + 24, 160, player.x + 24, 160);
        game.obstacles.add(mob);
        // The floating-number effects are emptied first, so the check after the hit sees only new
        // ones.
        MainGame.digitDrawer.effects.removeAllElements();
        Phone.press(game, Phone.FIRE);
        assertEquals(1, Player2.state);
        Phone.frames(game, 8);
        // One attack takes the Walker from 3 life to 2. Within the same frames the mob hits back,
        // taking the player from 15 to 14.
        assertEquals(2, mob.health);
        assertFalse("the number floats up", MainGame.digitDrawer.effects.isEmpty());
        assertEquals("the mob in reach hit back", 14, Player2.health);
        Phone.frames(game, 12);
        // Twelve more frames with the mob still in reach leave the player's life at 14.
        assertEquals("invulnerable for 1.5 s", 14, Player2.health);

        // A mob at zero life still stands, so the next attack is the one that kills it.
        mob.health = 0;
        Phone.press(game, Phone.FIRE);
        Phone.frames(game, 8);
        assertTrue(mob.getAnimation() == mob.animDieLeft || mob.getAnimation() == mob.animDieRight);
        // The drop goes into MainGame.sprites, a separate list from obstacles, which holds the
        // mobs.
        assertEquals("a dead mob leaves a drop", 1, MainGame.sprites.size);
        Phone.frames(game, 6);
        assertEquals("removed once its death has played", 0, game.obstacles.size);

        // Sleeping 1.6 s outlasts the 1.5 s of invulnerability, so a new mob's hit costs one more
        // life, taking it from 14 to 13.
        Thread.sleep(1600);
        Walker other = new Walker();
        other.setPath(player.x + 24, 160, player.x + 24, 160);
        game.obstacles.add(other);
        Phone.frames(game, 6);
        assertEquals(13, Player2.health);
    }

    @Test
    public void dropsAddGoldUpTo999OrTakeEffect() throws Exception {
        MainGame game = Phone.playing(0);
        Player2 player = game.player;
        // A Bullet(40, ...) drop placed on the player is collected on the next frame, which leaves
        // gold at 240 and the drop list empty.
        MainGame.sprites.add(new Bullet(40, player.x, player.y));
        game.runFrame();
        assertEquals(240, Player2.gold);
        assertEquals(0, MainGame.sprites.size);
        // From 990 the same drop would pass 999, so gold stops at 999.
        Player2.gold = 990;
        MainGame.sprites.add(new Bullet(40, player.x, player.y));
        game.runFrame();
        assertEquals(999, Player2.gold);
        // A LightUnit drop shields the player instead of adding gold.
        MainGame.sprites.add(new LightUnit(player.x, player.y));
        game.runFrame();
        assertTrue(player.isShielded());
    }

    @Test
    public void fireOnTheClosedTreasureOpensIt() throws Exception {
        MainGame game = Phone.playing(0);
        // From x 72, FIRE changes tile (9, 4) from the closed 32 to 33 and sets the player's
        // animation to 5.
        game.player.setPosition(72, 160);
        game.runFrame();
        assertEquals(32, TileMap.current.tileAt(9, 4));
        Phone.press(game, Phone.FIRE);
        assertEquals(33, TileMap.current.tileAt(9, 4));
        assertEquals(5, game.player.anim);
    }

    @Test
    public void standingOnTheFireTileCostsLifeEvery15Frames() throws Exception {
        MainGame game = Phone.playing(0);
        game.player.setPosition(272, 160);
        // From 15 life, the first 14 frames cost nothing and the 15th costs one; each further 15
        // frames cost one more.
        Phone.frames(game, 14);
        assertEquals(15, Player2.health);
        game.runFrame();
        assertEquals(14, Player2.health);
        Phone.frames(game, 15);
        assertEquals(13, Player2.health);
    }

    @Test
    public void shopSellsForGoldCheaperWithTheWealthCharmAndBuysBackAt70Percent() throws Exception {
        MainGame game = Phone.playing(0);
        game.player.setPosition(120, 160);
        game.runFrame();
        // At x 120, FIRE opens shop 0 at state 0x330, and the next frame moves on to 0x331, where
        // keys act on the stock.
        Phone.press(game, Phone.FIRE);
        assertEquals(0x330, MainGame.stateCode);
        assertEquals(0, game.npcId);
        game.runFrame();
        assertEquals(0x331, MainGame.stateCode);
        Player2.gold = 999;
        int first = game.shopStock[0];
        Phone.press(game, Phone.FIRE);
        // Buying the first stock item pays its Spawn.prices entry, puts the item in slot 1 and
        // sets that stock place to 0.
        assertEquals(999 - Spawn.prices[first], Player2.gold);
        assertEquals(first, Player2.slots[1]);
        assertEquals(0, game.shopStock[0]);

        // Power-up 8 makes the second purchase cost price * 8 / 10 in integer arithmetic; a price
        // of 55, for example, would cost 44.
        game.player.activatePowerUp(8);
        Player2.gold = 999;
        int second = game.shopStock[1];
        Phone.press(game, Phone.RIGHT);
        Phone.press(game, Phone.FIRE);
        assertEquals(999 - Spawn.prices[second] * 8 / 10, Player2.gold);

        Player2.gold = 0;
        // The weapon in slot 0 sells for 50 * 7 / 10 = 35.
        Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.FIRE);
        assertEquals("the weapon sells for 70 % of 50", 35, Player2.gold);
        Phone.press(game, Phone.RIGHT_SOFT);
        assertEquals(0x320, MainGame.stateCode);
    }

    @Test
    public void inventoryOpensOnLeftSoftAndFireUsesTheItemUnderTheCursor() throws Exception {
        MainGame game = Phone.playing(0);
        // Item 13 goes into slot 1, after the weapon in slot 0, and life is lowered to 10 so the
        // herb has room to heal.
        Player2.addItem(13);
        Player2.health = 10;
        Phone.press(game, Phone.LEFT_SOFT);
        assertEquals(0x340, MainGame.stateCode);
        game.runFrame();
        assertEquals(0x341, MainGame.stateCode);
        // RIGHT moves the cursor from slot 0 to slot 1. FIRE then uses the item there, raising
        // life from 10 to 13 and emptying the slot.
        Phone.press(game, Phone.RIGHT);
        Phone.press(game, Phone.FIRE);
        assertEquals(13, Player2.health);
        assertEquals(0, Player2.slots[1]);
        Phone.press(game, Phone.LEFT_SOFT);
        assertEquals(0x320, MainGame.stateCode);
    }

    /**
     * Keeps running frames while the state is 0xf02, checking every 10 ms for at most 200 rounds,
     * about two seconds.
     */
    private static void waitWhileSending(MainGame game) throws InterruptedException {
        for (int i = 0; i < 200 && MainGame.stateCode == 0xf02; i++) {
            Thread.sleep(10);
            game.runFrame();
        }
    }

    @Test
    public void mysteryShopSendsAnSmsThatFailsUnpaidAndGrantsTheItemOnceDelivered() throws Exception {
        MainGame game = Phone.playing(0);
        Phone.press(game, Phone.STAR);
        assertEquals(0xf00, MainGame.stateCode);
        // From the mystery shop at 0xf00, left soft opens the order at 0xf01 with choice 1
        // selected.
        Phone.press(game, Phone.LEFT_SOFT);
        assertEquals(0xf01, MainGame.stateCode);
        assertEquals(1, MainGame.order.selected);
        // Delivery is not turned on yet, so the send fails and the game shows 0xf04; a retry from
        // there fails the same way.
        Phone.press(game, Phone.LEFT_SOFT);
        waitWhileSending(game);
        assertEquals("unpaid: the failure screen", 0xf04, MainGame.stateCode);
        Phone.press(game, Phone.LEFT_SOFT);
        waitWhileSending(game);
        assertEquals("a retry fails again", 0xf04, MainGame.stateCode);
        Phone.press(game, Phone.RIGHT_SOFT);
        assertEquals(0x320, MainGame.stateCode);
        assertEquals(0, Player2.slots[1]);
        // send is called directly to check that the order's state has left 0 by the time it
        // returns. The loop then waits up to two seconds for state 1 to end before the delivering
        // run starts.
        MainGame.order.reset();
        MainGame.order.send();
        assertNotEquals("sending as soon as send returns, so a second send starts no other SMS", 0,
                MainGame.order.state);
        for (int i = 0; i < 200 && MainGame.order.state == 1; i++) {
            Thread.sleep(10);
        }

        // setDelivering(true) makes sends succeed, and the finally block turns it off again so
        // that later tests still see failing sends.
        org.microemu.cldc.sms.Connection.setDelivering(true);
        try {
            Phone.press(game, Phone.STAR);
            Phone.press(game, Phone.LEFT_SOFT);
            Phone.press(game, Phone.LEFT_SOFT);
            waitWhileSending(game);
            // On success the game shows 0xf03, and left soft returns to play with item 4 in slot
            // 1.
            assertEquals(0xf03, MainGame.stateCode);
            Phone.press(game, Phone.LEFT_SOFT);
            assertEquals(0x320, MainGame.stateCode);
            assertEquals("the dragon blade is granted", 4, Player2.slots[1]);
        } finally {
            org.microemu.cldc.sms.Connection.setDelivering(false);
        }
    }

    @Test
    public void rightSoftPausesToTheMenuAndContinueResumesTheStage() throws Exception {
        MainGame game = Phone.playing(0);
        Phone.hold(game, Phone.RIGHT, 3);
        int x = game.player.x;
        // Right soft pauses the game to the menu at 0x200 and sets canRetry.
        Phone.press(game, Phone.RIGHT_SOFT);
        assertEquals(0x200, MainGame.stateCode);
        assertTrue(MainGame.canRetry);
        game.runFrame();
        // RIGHT moves the menu cursor to index 1, where FIRE resumes stage 0 with the player at
        // the same x.
        Phone.press(game, Phone.RIGHT);
        assertEquals(1, game.menuCursor.index);
        Phone.press(game, Phone.FIRE);
        assertEquals(0x320, MainGame.stateCode);
        assertEquals(0, game.stageIndex);
        assertEquals(x, game.player.x);
    }

    @Test
    public void lifeAtZeroPlaysTheDeathThenGameOverThenTheMenu() throws Exception {
        MainGame game = Phone.playing(0);
        Player2.health = 0;
        // One frame at zero life starts the death, with state 3 and animation 18; at most 10
        // further frames reach game over at 0x321.
        game.runFrame();
        assertEquals(3, Player2.state);
        assertEquals(18, game.player.anim);
        for (int i = 0; i < 10 && MainGame.stateCode == 0x320; i++) {
            game.runFrame();
        }
        assertEquals(0x321, MainGame.stateCode);
        game.runFrame();
        assertEquals("game over waits for a key", 0x321, MainGame.stateCode);
        // A key press then returns the game to the menu at 0x200 and clears the player.
        Phone.press(game, Phone.FIRE);
        assertEquals(0x200, MainGame.stateCode);
        assertNull(game.player);
    }
}
