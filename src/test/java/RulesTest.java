/*
 * Unit tests for the rules that play rests on: key mapping, animation scripts, text wrapping and
 * range helpers, the player's bag, power-ups and damage, the saved graphics state, mob hits and
 * patrols, spawn ranges, tile lookups, SpriteList, and map collisions. A headless phone is started
 * once before the class, and each test then builds the objects it checks, reading private fields
 * through Phone.field where no accessor exists. Player2's life, gold and slots are static, and
 * each new Player2() resets them, to life 15 and a bag holding only the weapon, item 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, a group a test. */
public class RulesTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void keyStateMapsCodesKeepsTheNewestPressAndReleases() {
        KeyState keys = new KeyState();
        // The code -5, which Phone uses as FIRE, sets bit 14 and becomes the last key pressed.
        keys.pressKey(-5);
        assertTrue(keys.isDown(14));
        assertEquals(14, keys.lastPressed());
        // Code 55 is the character '7' and sets bit 7.
        keys.pressKey(55);
        assertTrue("digits map to bits 0 to 9", keys.isDown(7));
        assertEquals(7, keys.lastPressed());
        // An unmapped code makes lastPressed answer -100 but leaves the held bits as they are.
        keys.pressKey(99);
        assertEquals("an unknown key", -100, keys.lastPressed());
        keys.releaseKey(5);
        assertFalse("a code and its negative share a bit", keys.isDown(14));
        assertTrue(keys.isDown(7));
        // After poll, lastPressed still answers -100, and clear releases every bit.
        keys.poll();
        assertEquals(-100, keys.lastPressed());
        keys.clear();
        assertFalse(keys.isDown(7));
    }

    @Test
    public void animatorReadsScriptsAdvancesWrapsAndTakesImages() throws Exception {
        Animator panda = new Animator("/panda.script");
        assertEquals(20, panda.getSequenceCount());
        // Sequence 9 has frames 0 to 7: seven advances return true and reach frame 7, the last
        // one, and an eighth advance wraps back to 0.
        panda.setSequence(9);
        for (int i = 0; i < 7; i++) {
            assertFalse(panda.isAtSequenceEnd());
            assertTrue(panda.advance());
        }
        assertEquals(7, panda.currentFrame);
        assertTrue(panda.isAtSequenceEnd());
        panda.advance();
        assertEquals("wraps to the first frame", 0, panda.currentFrame);
        assertFalse(panda.isAtSequenceEnd());

        // panda.script has three image slots, and the file fills none of them.
        Image[] images = (Image[]) Phone.field(panda, "images");
        assertEquals(3, images.length);
        assertNull("no images inside the file", images[0]);
        Image image = Image.createImage(2, 2);
        // After four adds of the same image, slot 2 holds it and imagesReady is true.
        for (int i = 0; i < 4; i++) {
            panda.addImage(image);
        }
        assertSame(image, images[2]);
        assertEquals(Boolean.TRUE, Phone.field(panda, "imagesReady"));

        // duihua.ani carries its own image, so slot 0 is already filled after loading.
        Animator dialog = new Animator("/duihua.ani");
        assertEquals(3, dialog.getSequenceCount());
        assertNotNull("its image inside the file", ((Image[]) Phone.field(dialog, "images"))[0]);
    }

    @Test
    public void utilsWrapTextPickInclusiveRangesAndOverlapTouchingRects() {
        Font font = Font.getDefaultFont();
        String text = "one two three four five six seven eight nine ten";
        // Every line fits within 60 pixels once trimmed, and joining the lines gives back the
        // whole text, so the wrapping keeps the spaces.
        String[] lines = Utils.wrapText(text, font, 60);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i].trim()) <= 60);
            joined.append(lines[i]);
        }
        assertTrue(lines.length > 2);
        assertEquals(text, joined.toString());
        // A newline forces a break and does not appear in either line.
        assertArrayEquals(new String[] {"ab", "cd"}, Utils.wrapText("ab\ncd", font, 100));

        boolean low = false, high = false;
        for (int i = 0; i < 300; i++) {
            // The arguments give an inclusive range in either order: (5, 3) yields 3 to 5, and
            // both ends come up within 300 tries.
            int value = Utils.randomRange(5, 3);
            assertTrue(value >= 3 && value <= 5);
            low |= value == 3;
            high |= value == 5;
        }
        assertTrue("both ends come up", low && high);

        // A rectangle at x 0 with width 10 and one starting at x 10 share an edge and count as
        // overlapping; a one-pixel gap, starting at 11, does not overlap.
        assertTrue(Utils.rectsOverlap(0, 0, 10, 10, 10, 10, 5, 5));
        assertFalse(Utils.rectsOverlap(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(Utils.rectsOverlap(0, 0, 10, 10, 0, 11, 5, 5));
    }

    @Test
    public void playerBagKeepsItemsInOrderAndRefusesWhenFull() {
        // The constructor resets the static bag so that it holds the weapon, item 1, in slot 0.
        new Player2();
        assertTrue(Player2.addItem(3));
        assertTrue(Player2.addItem(2));
        // Item 2 is placed before item 3 even though it was added after it, so the bag stays in
        // ascending order.
        assertArrayEquals(new int[] {1, 2, 3, 0, 0, 0}, Player2.slots);
        // Codes 0 and 15 are refused, and once all six slots are taken, any further item is
        // refused as well.
        assertFalse(Player2.addItem(0));
        assertFalse(Player2.addItem(15));
        for (int i = 0; i < 3; i++) {
            assertTrue(Player2.addItem(5));
        }
        assertFalse("the bag is full", Player2.addItem(1));
        assertArrayEquals(new int[] {1, 2, 3, 5, 5, 5}, Player2.slots);
    }

    @Test
    public void playerUsesConsumablesAndSellsAt70PercentUpTo999() {
        Player2 player = new Player2();
        Player2.addItem(13);
        // The herb, item 13, is used only below full life, and it heals 3 points, from 10 to 13.
        assertFalse("a full life leaves the herb", player.useItem(1));
        Player2.health = 10;
        assertTrue(player.useItem(1));
        assertEquals(13, Player2.health);
        assertEquals(0, Player2.slots[1]);
        assertFalse("a weapon is not used up", player.useItem(0));
        assertEquals(1, Player2.slots[0]);

        // Item 3 sells for 210, which is 70 % of 300. From 990, selling the weapon for 35 is
        // capped at 999, and both sold slots end up empty.
        Player2.addItem(3);
        Player2.gold = 0;
        Player2.sellItem(1);
        assertEquals(210, Player2.gold);
        Player2.gold = 990;
        Player2.sellItem(0);
        assertEquals(999, Player2.gold);
        assertArrayEquals(new int[6], Player2.slots);
    }

    /**
     * Milliseconds left until the private end time whose field is named by end.
     */
    private static long remaining(Player2 player, String end) throws Exception {
        return ((Long) Phone.field(player, end)).longValue() - System.currentTimeMillis();
    }

    @Test
    public void powerUpsLastTheirTimesAndLifeStaysWithinItsCaps() throws Exception {
        Player2 player = new Player2();
        // Power-ups 8 to 11 set four timed flags, whose end times lie 180, 30, 30 and 15 seconds
        // ahead; each is checked within a one-second margin.
        player.activatePowerUp(8);
        player.activatePowerUp(9);
        player.activatePowerUp(10);
        player.activatePowerUp(11);
        assertTrue(player.isShielded() && player.isSpeedBoosted() && player.isRaged() && player.isFrozen());
        assertTrue(remaining(player, "shieldEndTime") > 179000 && remaining(player, "shieldEndTime") <= 180000);
        assertTrue(remaining(player, "speedEndTime") > 29000 && remaining(player, "speedEndTime") <= 30000);
        assertTrue(remaining(player, "rageEndTime") > 29000 && remaining(player, "rageEndTime") <= 30000);
        assertTrue(remaining(player, "freezeEndTime") > 14000 && remaining(player, "freezeEndTime") <= 15000);

        // Power-up 12 takes maxHealth from 28 to the cap of 30 and leaves it there when used
        // again. Power-up 13 adds life up to 30, 14 refills life from 1 to 30, and 15 sets gold to
        // 999.
        Player2.maxHealth = 28;
        player.activatePowerUp(12);
        assertEquals(30, Player2.maxHealth);
        player.activatePowerUp(12);
        assertEquals(30, Player2.maxHealth);
        Player2.health = 29;
        player.activatePowerUp(13);
        assertEquals(30, Player2.health);
        Player2.health = 1;
        player.activatePowerUp(14);
        assertEquals(30, Player2.health);
        player.activatePowerUp(15);
        assertEquals(999, Player2.gold);
    }

    @Test
    public void playerTakesDamageExceptWhileInvulnerableOrFrozenAndDiesAtZero() throws Exception {
        Player2.loadAssets();
        Player2 player = new Player2();
        // A 4-point hit takes life from 15 to 11 and returns false while life remains; a second
        // hit right after it falls in the invulnerable time.
        assertFalse(player.takeDamage(4));
        assertEquals(11, Player2.health);
        assertFalse(player.takeDamage(4));
        assertEquals("invulnerable after a hit", 11, Player2.health);

        player = new Player2();
        player.activatePowerUp(11);
        player.takeDamage(5);
        assertEquals("frozen: no damage", 15, Player2.health);

        player = new Player2();
        MainGame.digitDrawer.effects.removeAllElements();
        // Losing 12 adds a sign effect first and then one effect per digit, units before tens. The
        // tens digit is drawn in the first 7-pixel cell after the sign and the units digit in the
        // next cell.
        player.takeDamage(12);
        Effect sign = (Effect) MainGame.digitDrawer.effects.elementAt(0);
        Effect units = (Effect) MainGame.digitDrawer.effects.elementAt(1);
        Effect tens = (Effect) MainGame.digitDrawer.effects.elementAt(2);
        assertEquals("12 lost: the 1 in the cell after the sign", sign.x + 7, tens.x);
        assertEquals(14, Phone.field(tens, "clipX"));
        assertEquals("then the 2", sign.x + 14, units.x);
        assertEquals(21, Phone.field(units, "clipX"));

        player = new Player2();
        Player2.health = 2;
        // From 2 life, a 5-point hit clamps life at 0, returns true and starts animation 18.
        assertTrue(player.takeDamage(5));
        assertEquals(0, Player2.health);
        assertEquals(18, player.anim);
    }

    @Test
    public void graphicsStateRestoresTheClipWhereItWasSavedAfterATranslation() {
        Graphics g = Image.createImage(176, 208).getGraphics();
        // The clip is saved with no translation and restored after a translate, so both the zero
        // translation and the saved clip come back.
        g.setClip(10, 20, 30, 40);
        GraphicsState.saveState(g);
        g.translate(5, 7);
        g.setClip(0, 0, 176, 208);
        GraphicsState.restoreState(g);
        assertEquals(0, g.getTranslateX());
        assertEquals(10, g.getClipX());
        assertEquals(20, g.getClipY());
        assertEquals(30, g.getClipWidth());
    }

    @Test
    public void mobIgnoresHitsWithinDefenseDiesBelowZeroWithADropAndTurnsOnPatrol() {
        new Player2();
        Walker mob = new Walker();
        // A hit no stronger than the defense, here 2 against 2, changes nothing.
        mob.defense = 2;
        assertFalse(mob.hit(2));
        assertEquals(3, mob.health);
        mob.defense = 0;
        // A hit of 3 takes life from 3 to 0 without killing the mob; the next hit kills it, plays
        // the right-facing death and adds one drop.
        assertFalse(mob.hit(3));
        assertEquals("zero life still stands", 0, mob.health);
        int drops = MainGame.sprites.size;
        assertTrue(mob.hit(1));
        assertEquals(mob.animDieRight, mob.getAnimation());
        assertEquals(drops + 1, MainGame.sprites.size);
        assertFalse("a dying mob takes no hits", mob.hit(5));

        Walker walker = new Walker();
        // Walking right from 100 to 150, the mob stops at 150 and winds up, then turns to face
        // left with 100 as its next target.
        walker.setPath(100, 160, 150, 160);
        for (int i = 0; i < 10 && walker.getAnimation() == walker.animFaceRight; i++) {
            walker.update();
        }
        assertEquals(150, walker.x);
        assertEquals(walker.animWindupRight, walker.getAnimation());
        for (int i = 0; i < 40 && walker.getAnimation() == walker.animWindupRight; i++) {
            walker.update();
        }
        assertEquals(walker.animFaceLeft, walker.getAnimation());
        assertEquals(100, walker.targetX);
    }

    @Test
    public void spawnRefusesLevelsAndTypesOutOfRange() {
        // rollDamage(3) returns 3, while type 16 and level 5 are out of range and throw
        // IllegalArgumentException.
        assertEquals(3, Spawn.rollDamage(3));
        try {
            new Spawn(16, 0, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            Spawn.rollDamage(5);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tileMapAnswersOutsideItsBoundsAndSetsTiles() {
        TileMap map = new TileMap(0);
        assertSame(map, TileMap.current);
        // Outside the map, tileAt answers -1 and tileFlags answers 0.
        assertEquals(-1, map.tileAt(-1, 0));
        assertEquals(-1, map.tileAt(0, 132));
        assertEquals(0, map.tileFlags(13, 0));
        assertEquals(0, map.tileFlags(0, -1));
        assertEquals(1, map.tileFlags(10, 0));
        assertEquals(32, map.tileAt(9, 4));
        map.setTile(33, 9, 4);
        assertEquals(33, map.tileAt(9, 4));
        // This setTile only has to return without an exception.
        map.setTile(33, 20, 4);
    }

    @Test
    public void spriteListGrowsAndKeepsOrderWhenRemovingWhileIterating() {
        // Capacity 2 grows to 8 over six adds. Removing the even values while stepping back one
        // index after each removal leaves 1, 3 and 5 in order.
        SpriteList list = new SpriteList(2);
        for (int i = 0; i < 6; i++) {
            list.add(new Integer(i));
        }
        for (int i = 0; i < list.size; i++) {
            if (((Integer) list.get(i)).intValue() % 2 == 0) {
                list.removeAt(i);
                i--;
            }
        }
        assertEquals(3, list.size);
        assertEquals(new Integer(1), list.get(0));
        assertEquals(new Integer(5), list.get(2));
        list.clear();
        assertEquals(0, list.size);
    }

    @Test
    public void wallsStopAWalkCeilingsCutAJumpAndTheGroundEndsAFall() throws Exception {
        // Stage 9's map has a block at column 6, which stops a walk to the right at x 88.
        MainGame game = Phone.playing(9);
        assertEquals(160, game.player.y);
        Phone.hold(game, Phone.RIGHT, 8);
        assertEquals("the block at column 6 stops the walk", 88, game.player.x);
        assertEquals(0, Player2.moveState);

        game.player.setPosition(40, 160);
        Phone.press(game, Phone.UP);
        int top = game.player.y;
        for (int i = 0; i < 20 && Player2.moveState != 0; i++) {
            game.runFrame();
            top = Math.min(top, game.player.y);
        }
        // Row 5 ends at 5 * 16 + 16 = 96, and the jump's top stops 24 below that, at 120.
        assertEquals("the head stops under row 5", 5 * 16 + 16 + 24, top);
        assertEquals(160, game.player.y);
    }
}
