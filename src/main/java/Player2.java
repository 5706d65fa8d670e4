/*
 * Player character holding position, animation, timed effects and a six-slot item bag. isArrived
 * calls the inherited moveX and moveY and then makes the camera follow. paint draws the current
 * Animator sequence and applies damage from standing on tile 127. Movement, jump and combat modes
 * live in static fields changed by static helpers, and timed effects are end timestamps compared
 * against the clock. loadAssets must run before any method that touches script.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Player sprite. Most of its state is static so other classes can read it directly, and the
 * constructor publishes the live object through instance.
 */
public final class Player2 extends MovingSprite {

    /**
     * Static and shared; it stays null until loadAssets succeeds, so setAnim, paint and tick would
     * throw before then.
     */
    public static Animator script;

    public static Player2 instance;
    /**
     * 0 at rest, 1 set by walking, 2 by startJump, and 3 by startFall, nextIndex and death.
     */
    public static int moveState = 0;
    /**
     * 0 idle, 1 set by startAttack and 2 by crouch. Nothing here assigns 3; it is only compared
     * against.
     */
    public static int state = 0;

    public static boolean moving = false;
    public static boolean inAir = false;

    /**
     * Index into Physics.xSpeeds, kept between 0 and its last index by accelerate and decelerate.
     */
    public static int speedIndex;
    /**
     * Index into Physics.ySpeeds. startJump sets it to 0 and startFall to the last row.
     */
    public static int jumpIndex;

    /**
     * Static, so every caller shares one health value; resetState restores 15.
     */
    public static int health = 15;
    public static int maxHealth = 15;
    public static int gold = 200;
    /**
     * Item types with 0 meaning empty. Filled slots are kept ascending and packed at the front.
     */
    public static int[] slots = new int[6];

    /**
     * Each end time is in milliseconds on the system clock. An effect is active while the clock is
     * below its end time, and 0 means the effect was never started.
     */
    private long shieldEndTime;
    private long speedEndTime;
    private long rageEndTime;
    private long freezeEndTime;
    private long invulnEndTime;

    /**
     * Counts consecutive paint calls spent on tile 127.
     */
    private int fireTimer = 0;

    /**
     * startAttack clears both flags whenever it begins an attack.
     */
    public boolean comboQueued;
    public boolean secondComboQueued;

    /**
     * When false, tick stops at the end of the sequence.
     */
    public boolean looping = false;

    public int anim = 0;
    /**
     * Counts paint calls for the invulnerability blink.
     */
    public short frameTick = 0;

    public Player2() {
        // Each new Player2 replaces instance, and Mob reads instance, so enemies always see the
        // newest object.
        instance = this;
        width = 16;
        height = 24;
        // resetState also clears the shared static inventory, health and money, so building a new
        // Hero restarts the whole run.
        resetState();
    }

    /**
     * Failures are ignored. If the Animator fails, script stays null; if a later image fails, the
     * script keeps only the images added before it.
     */
    public static void loadAssets() {
        try {
            script = new Animator("/panda.script");
            script.addImage(MainGame.images.get("panda.png"));
            script.addImage(MainGame.images.get("daoguang.png"));
            script.addImage(MainGame.images.get("daofeng.png"));
        } catch (Exception ignore) {
        }
    }

    private void resetState() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = 0;
        }
        // Slot 0 starts with item 1, which countWeapons counts as a weapon (types 1 to 4).
        slots[0] = 1;

        // Facing 3 is right and 2 is left, matching what walkRight and walkLeft set.
        facing = 3;

        health = 15;
        maxHealth = 15;
        gold = 200;

        moveState = 0;
        state = 0;
        // This sets only the field; the script's current sequence is not switched here.
        anim = 11;
    }

    public final void setPosition(int newX, int newY) {
        // Every explicit reposition also moves the camera.
        super.setPosition(newX, newY);
        updateCamera();
    }

    /**
     * Clamps both the current position and the target to the current map's bounds.
     */
    public final void syncPosition() {
        clampPosition(TileMap.current.minX, TileMap.current.minY, TileMap.current.maxX, TileMap.current.maxY); // 地图有效区域，使用它来修正一下人物坐标
    }

    private void clampPosition(int boundsX, int boundsY, int boundsRight, int boundsBottom) {
        // The target is kept halfWidth/2 inside the side edges (8 px with halfWidth 16) and at
        // least height2 below the top, since y is the feet. The current x and y are clamped
        // separately below.
        if (targetX < boundsX + width / 2) {
            targetX = boundsX + width / 2;
        } else if (targetX > boundsRight - width / 2) {
            targetX = boundsRight - width / 2;
        }

        if (targetY < boundsY + height) {
            targetY = boundsY + height;
        } else if (targetY > boundsBottom) {
            targetY = boundsBottom;
        }

        if (x < boundsX + width / 2) {
            x = boundsX + width / 2;
        } else if (x > boundsRight - width / 2) {
            x = boundsRight - width / 2;
        }

        // y only has to stay within the bounds, while targetY must sit at least height below the
        // top. For example, with boundsY 0 and height 24, targetY 10 becomes 24 but y 10 stays.
        if (y < boundsY) {
            y = boundsY;
        } else if (y > boundsBottom) {
            y = boundsBottom;
        }
    }

    public final void updateCamera() {
        TileMap.current.follow(x, y, facing); // 地图根据人的x,y轴变化而变化
    }

    /**
     * This is the current frame of the shared script, whichever sequence is playing.
     */
    public static int attackFrame() {
        return script.currentFrame;
    }

    public static boolean isAnimationDone() {
        return script.isAtSequenceEnd();
    }

    public final void setAnim(int animation, boolean looping) {
        // The modulo keeps the index below the sequence count. A negative argument stays negative,
        // and paint then skips drawing.
        anim = animation % script.getSequenceCount();
        script.setSequence(anim);
        this.looping = looping;
    }

    public final void paint(Graphics graphics) {
        // Wrap before the short would overflow into negatives, so the frameTick % 2 blink test
        // keeps alternating.
        if (frameTick == 32767) {
            frameTick = 0;
        }
        frameTick++;

        // 无敌时隔帧闪烁
        if (isInvulnerable() && frameTick % 2 == 0) {
            // Returning early also skips the tile-127 counter below, so during invulnerability it
            // counts only on every other paint.
            return;
        }

        // An out-of-range anim, such as a negative one, skips drawing but still runs the tile
        // check below.
        if (anim >= 0 && anim < script.getSequenceCount()) {
            int offsetX = 0;
            int offsetY = 0;

            // Per-sequence draw shifts. Sequences 9, 12 and 13 move 16 px left and 8 px up.
            // Sequences 10, 14 and 15 move 8 px up only. Any other sequence draws unshifted.
            switch (anim) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 16:
                case 17:
                case 18:
                case 19:
                    offsetX = 0;
                    offsetY = 0;
                    break;
                case 9:
                case 12:
                case 13:
                    offsetX = -16;
                    offsetY = -8;
                    break;
                case 10:
                case 14:
                case 15:
                    offsetX = 0;
                    offsetY = -8;
                    break;
            }

            // x is the horizontal centre and y the feet, so subtract 16 and 32 for the draw
            // origin, then add the map scroll.
            script.setOrigin(x - 16 + offsetX + TileMap.current.x, y - 32 + offsetY + TileMap.current.y);
            // Reset the clip to the full 176x208 screen, because earlier drawing may have narrowed
            // it.
            graphics.setClip(0, 0, 176, 208);
            script.paint(graphics);
        }

        if (isOnSpecialTile()) {
            fireTimer++;
        } else {
            fireTimer = 0;
        }
        // 站在地块127上，每15帧掉1点血
        if (fireTimer >= 15) {
            // Tile damage ignores freeze and invulnerability and can push health below 0. The
            // number is shown only while health is still 0 or more.
            health--;
            if (health >= 0) {
                MainGame.drawNumber(1, x, y - getHeight() / 2);
            }
            // Damage repeats every 15 counted paints while the player stays on the tile; stepping
            // off resets the count.
            fireTimer = 0;
        }
    }

    private boolean isOnSpecialTile() {
        // Row is the tile just above the feet; column uses x-8. For example x=40, y=64 gives row
        // 3, column 2.
        if (TileMap.current.tileAt((y / 16 - 1), (x - 8) / 16) == 127) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean tick() {
        // A finished non-looping sequence returns false without advancing.
        if (script.isAtSequenceEnd() && !looping) {
            return false;
        } else {
            return script.advance();
        }
    }

    /**
     * Calling this is what moves the hero one step; it also drags the camera along.
     */
    public final boolean isArrived() {
        super.moveX();
        super.moveY();
        updateCamera();
        // Arrival needs an exact match on both axes.
        if (x == targetX && y == targetY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A jump starts on the first row of ySpeeds, while startFall starts on the last.
     */
    public static void startJump() {
        inAir = true;
        jumpIndex = 0;
        moveState = 2;
    }

    public static void startFall() {
        inAir = true;
        // Backward runs start from the last row.
        jumpIndex = Physics.ySpeeds.length - 1;
        moveState = 3;
    }

    public final void walkRight() {
        moving = true;
        // extra is 3 for a normal combo and 2 for a heavy one. It is also passed to the camera and
        // picks death animation 19 or 18.
        facing = 3;
        // Walking always restarts at speed step 0, and accelerate raises it from there.
        speedIndex = 0;
        moveState = 1;
    }

    public final void walkLeft() {
        moving = true;
        facing = 2;
        speedIndex = 0;
        moveState = 1;
    }

    public final int findShop() {
        // Tiles 35, 36 and 37 map to kinds 0, 1 and 2; anything else gives -1. The column here
        // uses x/16, unlike isOnSpecialTile.
        int tile = TileMap.current.tileAt(y / 16 - 1, x / 16);

        if (tile == 35) {
            return 0;
        } else if (tile == 36) {
            return 1;
        } else if (tile == 37) {
            return 2;
        } else {
            return -1;
        }
    }

    public final void startAttack() {
        // Mode 3 is never left by either setter.
        if (state != 1 && state != 3) {
            // Starting an attack clears both queued combo flags. Calling this during an attack
            // changes nothing.
            state = 1;
            comboQueued = false;
            secondComboQueued = false;
        }
    }

    public static void crouch() {
        // Ignored while already crouching or in mode 3; it does replace an attack (state 1).
        if (state != 2 && state != 3) {
            state = 2;
        }
    }

    public static void accelerate() {
        // step stops at tileSize.length - 1.
        if (speedIndex < Physics.xSpeeds.length - 1) {
            // With two xSpeeds entries, speedIndex is at most 1.
            speedIndex++;
        }
    }

    public static void decelerate() {
        // Each call unwinds one step. Only at step 0 does the combo end.
        if (speedIndex > 0) {
            speedIndex--;
            return;
        }
        moving = false;
        // moveState returns to 0 from walking, or from any mode while on the ground. A jump or
        // fall that is still in the air keeps its mode.
        if (moveState == 1 || !inAir) {
            moveState = 0;
        }
    }

    /**
     * Moves one row back toward 0 and stops there.
     */
    public static void prevIndex() {
        if (jumpIndex > 0) {
            jumpIndex--;
        }
    }

    public static void nextIndex() {
        // Moving past the last row switches to state 3 instead of advancing.
        if (jumpIndex < Physics.ySpeeds.length - 1) {
            jumpIndex++;
        } else {
            // jumpIndex stays on the last row while moveState becomes 3.
            moveState = 3;
        }
    }

    /**
     * Recomputed from the bag on every call.
     */
    public final int attackPower() {
        return getBestWeaponDamage();
    }

    /**
     * Returns true only for a hit that leaves health at 0. While frozen or invulnerable it returns
     * false and changes nothing.
     */
    public final boolean takeDamage(int amount) {
        int previousHealth;

        // While frozen or invulnerable, hits are ignored completely.
        if (isFrozen()) {
            return false;
        }
        if (isInvulnerable()) {
            return false;
        } else {
            previousHealth = health;
            health -= amount;

            if (health < 0) {
                // Health never goes below 0 here, unlike the tile damage in paint.
                health = 0;
            }

            // Shows the health actually lost. For example health 2 hit for 5 shows 2.
            MainGame.drawNumber(previousHealth - health, x, y - getHeight() / 2);

            if (health > 0) {
                // Surviving a hit grants 1.5 s of invulnerability, so overlapping hits in that
                // window are dropped.
                invulnEndTime = System.currentTimeMillis() + 1500L;
                return false;
            } else {
                // Unlike Mob.hit, reaching exactly 0 is death. It sets moveState 3 and plays
                // non-looping sequence 19 when facing left (2), or 18 otherwise.
                moveState = 3;
                setAnim(facing == 2 ? 19 : 18, false);
                return true;
            }
        }
    }

    /**
     * These checks read the clock on every call, so effects expire without any update step.
     */
    private boolean isInvulnerable() {
        if (System.currentTimeMillis() < invulnEndTime) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isShielded() {
        if (System.currentTimeMillis() < shieldEndTime) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isSpeedBoosted() {
        if (System.currentTimeMillis() < speedEndTime) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isRaged() {
        if (System.currentTimeMillis() < rageEndTime) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isFrozen() {
        if (System.currentTimeMillis() < freezeEndTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the effect unconditionally. Durations are: shield 180 s, speed and rage 30 s, freeze
     * 15 s.
     */
    public final void activatePowerUp(int type) {
        switch (type) {
            case 8:
                shieldEndTime = System.currentTimeMillis() + 180000L;
                break;
            case 9:
                speedEndTime = System.currentTimeMillis() + 30000L;
                break;
            case 10:
                rageEndTime = System.currentTimeMillis() + 30000L;
                break;
            case 11:
                freezeEndTime = System.currentTimeMillis() + 15000L;
                break;
            case 12:
                if (maxHealth < 30) {
                    // Max health grows by 3 up to 30. For example 28 becomes 30.
                    maxHealth += 3;
                    if (maxHealth > 30) {
                        maxHealth = 30;
                    }
                }
                break;
            case 13:
                // Heals 3, capped at maxHealth. For example, 14 of 15 becomes 15.
                if (health < maxHealth) {
                    health += 3;
                    if (health > maxHealth) {
                        health = maxHealth;
                    }
                }
                break;
            case 14:
                if (health < maxHealth) {
                    health = maxHealth;
                }
                break;
            // Type 15 exists only here; useItem has no case for it.
            case 15:
                // 999 is the same money ceiling sellItem enforces.
                gold = 999;
                break;
        }
    }

    public final boolean useItem(int slot) {
        boolean used;
        // slot must be 0 to 5. Only types 8 to 14 are consumed; anything else stays in the slot.
        int itemType = slots[slot];
        used = false;

        switch (itemType) {
            case 8:
                // Using a timed item while its effect is active restarts the full duration from
                // now rather than adding to it.
                shieldEndTime = System.currentTimeMillis() + 180000L;
                used = true;
                break;
            case 9:
                speedEndTime = System.currentTimeMillis() + 30000L;
                used = true;
                break;
            case 10:
                rageEndTime = System.currentTimeMillis() + 30000L;
                used = true;
                break;
            case 11:
                freezeEndTime = System.currentTimeMillis() + 15000L;
                used = true;
                break;
            case 12:
                // At the cap of 30 the item is not used and stays in the bag. Types 13 and 14
                // likewise stay when health is already full.
                if (maxHealth < 30) {
                    maxHealth += 3;
                    if (maxHealth > 30) {
                        maxHealth = 30;
                    }
                    used = true;
                }
                break;
            case 13:
                if (health < maxHealth) {
                    health += 3;
                    if (health > maxHealth) {
                        health = maxHealth;
                    }
                    used = true;
                }
                break;
            case 14:
                if (health < maxHealth) {
                    health = maxHealth;
                    used = true;
                }
                break;
        }

        // For example, [1,9,12,0,0,0] using slot 1 gives [1,12,0,0,0,0].
        if (used) {
            // Remove the used item by shifting later slots left and zeroing the last, so items
            // stay packed at the front.
            for (int idx = slot; idx < slots.length - 1; idx++) {
                slots[idx] = slots[idx + 1];
            }
            slots[slots.length - 1] = 0;
        }
        return used;
    }

    public static boolean addItem(int value) {
        // Only types 1 to 14 are accepted. The bag is full once the last slot is nonzero.
        if (value <= 0 || value > 14) {
            return false;
        }
        // Because items are packed at the front, a nonzero last slot means all six slots are
        // filled.
        if (slots[slots.length - 1] != 0) {
            return false;
        }
        int pos = 0;
        while (pos < slots.length) {
            // Insert before the first slot that is empty or holds an equal or larger type, keeping
            // filled slots ascending. For example [1,3,0,...] plus 2 gives [1,2,3,0,...].
            if (slots[pos] >= value || slots[pos] == 0) {
                for (int shift = slots.length - 1; shift > pos; shift--) {
                    slots[shift] = slots[shift - 1];
                }
                slots[pos] = value;
                break;
            }
            pos++;
        }
        // The loop always finds a place because the last slot is empty, so true means the item was
        // stored.
        return true;
    }

    public static void sellItem(int slot) {
        // Sells for 70% of the score, rounded down (50 gives 35), capped at 999. An empty slot
        // looks up prices[0].
        gold += Spawn.prices[slots[slot]] * 7 / 10;
        if (gold > 999) {
            gold = 999;
        }
        // The same left shift as in useItem, so the bag stays packed and ascending.
        for (int shift = slot; shift < slots.length - 1; shift++) {
            slots[shift] = slots[shift + 1];
        }
        slots[slots.length - 1] = 0;
    }

    /**
     * Duplicates count separately; [1,1,3,0,0,0] gives 3.
     */
    public static int countWeapons() {
        int count = 0;
        for (int idx = 0; idx < slots.length; idx++) {
            if (slots[idx] >= 1 && slots[idx] <= 4) {
                count++;
            }
        }
        return count;
    }

    /**
     * The highest weapon type held (1 to 4) is fed to Spawn.rollDamage. Without a weapon the
     * damage is 0.
     */
    private static int getBestWeaponDamage() {
        int best = 0;
        for (int idx = 0; idx < slots.length; idx++) {
            // For example, [1,3,9,0,0,0] picks 3.
            if (slots[idx] >= 1 && slots[idx] <= 4 && slots[idx] > best) {
                best = slots[idx];
            }
        }
        return best > 0 ? Spawn.rollDamage(best) : 0;
    }
}
