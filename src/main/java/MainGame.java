/*
 * Runs the whole game as one per-frame state machine. runFrame reads the packed stateCode: its
 * high byte picks a mode (boot, intro, main menu, gameplay, premium shop or quit), and its low
 * byte picks a step inside that mode. Each frame it draws the matching screen and handles the key
 * read that frame. Gameplay loads a stage's map, mobs and player, then each frame draws map, mobs,
 * drops and HUD. It also advances the story through numbered dialogues and banners keyed on
 * stageIndex and subStage, moves the player with tile-flag collision scans, and resolves attacks
 * and pickups. Branches that assign nextState commit it on the method's last line, while branches
 * that return early either keep stateCode or set it directly.
 */
import javax.microedition.lcdui.Graphics;

public final class MainGame extends BaseCanvas {
    /**
     * Shared by every drawing step; images are looked up by file name on each use, and title.png
     * is released when a game starts from the menu.
     */
    public static ImageCache images = new ImageCache();

    /**
     * Set when the player leaves gameplay for the menu with key 16; while false the menu cursor
     * steps over entry 1, and starting or continuing a game clears it again.
     */
    public static boolean canRetry = false;
    /**
     * Packs the screen state: the high byte is the mode and the low byte the step, so 0x320 is the
     * main gameplay loop, 0x330 the keeper shop and 0x340 the inventory.
     */
    public static int stateCode = 0;
    /**
     * Holds the boot animation only while state 0x100 plays it; once it finishes it is reset and
     * set back to null.
     */
    public Task introScene = null;
    /**
     * shopItem is the cursor in the three-item stock row, shopMode picks the stock row (0) or the
     * player's slots (1), and npcId is the keeper index from player.findShop, which selects both
     * the stock and the portrait image.
     */
    public int shopItem, shopMode, npcId;
    /**
     * Split from stateCode once at the top of each runFrame call; later writes to stateCode in the
     * same frame do not update them.
     */
    public static int stateHigh, stateLow;
    /**
     * Key read for this frame before keys.poll; branches compare it against paired codes, such as
     * 12 or 4 for left and 13 or 6 for right, and the menu confirm clears it to -1.
     */
    public int lastKey = -1;
    /**
     * Sound menu object, rebuilt each time its menu entry is chosen.
     */
    public SoundMenu infoScreen;
    /**
     * Selected slot index, shared by the keeper shop's slot grid and the inventory screen; both
     * lay slots out three per row.
     */
    public int shopIndex;
    public Cycler menuCursor;
    /**
     * Index of the loaded stage; stages 0, 1 and 2 each have their own mobs, banner, story
     * triggers and music, and clearing stage 2 ends the game.
     */
    public int stageIndex = 0;
    public TileMap tileMap;
    /**
     * Story progress within the stage: it rises by one each time a dialogue is dismissed, and once
     * more in stage 2 on the first boss damage. The trigger checks in the gameplay loop test it.
     */
    public int subStage = 0;
    public Player2 player;
    /**
     * Non-null while a scripted scene is shown; gameplay input and physics wait until it is
     * closed.
     */
    public IntroScene2 dialogue = null;
    /**
     * Non-null while a stage title scrolls; cleared as soon as it is off screen.
     */
    public ScrollingText banner;
    /**
     * Item types offered in the keeper shop, rolled when the shop opens; a bought entry is set to
     * 0.
     */
    public int[] shopStock;
    /**
     * Drops (Spawn objects) lying on the map in world coordinates; they are drawn with the map
     * offset and collected when they overlap the player.
     */
    public static SpriteList sprites = new SpriteList();
    /**
     * Regular mobs of the stage, updated and hit-tested each frame and removed once their death
     * animation ends.
     */
    public SpriteList obstacles = new SpriteList();
    /**
     * Bosses only: entries are cast to Boss, and the list emptying after a death animation ends
     * the stage.
     */
    public SpriteList enemies = new SpriteList(2);
    /**
     * Loaded by the constructor and left as it was if loading throws; the keeper shop and
     * inventory screens select its sequence 1 or 2 before painting it.
     */
    public static Animator dialogAnim;
    public TextPanel aboutPanel, helpPanel;
    /**
     * Queued number effects, replayed each gameplay frame with the current map offset.
     */
    public static EffectList digitDrawer = new EffectList();
    /**
     * Times the two-second hint screen shown when a new game starts.
     */
    public final CountdownTimer splashTimer = new CountdownTimer();
    /**
     * Created on first use by the new-game hint step and kept afterwards.
     */
    public TextPanel hintPanel;

    // Opens a treasure tile in front of the player and may spawn a drop
    private boolean trySpawnDrop() {
        // Reads the tile one row above the foot row (player.y is the foot line), in the player's
        // column, with 16-pixel tiles; for y 144 and x 40 that is row 8, column 2.
        int bottomTile = TileMap.current.tileAt(
                player.y / 16 - 1,
                player.x / 16);
        // Tile 32 is the closed treasure; replacing it with 33 means the same spot yields only
        // once.
        if (bottomTile == 32) {
            TileMap.current.setTile(33, player.y / 16 - 1, player.x / 16);
            // The roll is split into bands: 0–49 a Bullet carrying a value from
            // Utils.randomRange(30, 50), 50–69 a SolidTile, 70–74 a HeavyUnit and 75–79 a
            // LightUnit. Rolls of 80 or more spawn nothing, though the tile is still opened. A
            // roll of 72 gives a HeavyUnit.
            int roll = Utils.randomBelow(100);
            if (roll < 50) {
                sprites.add(new Bullet(Utils.randomRange(30, 50), player.x, player.y));
            } else if (roll < 70) {
                sprites.add(new SolidTile(player.x, player.y));
            } else if (roll < 75) {
                sprites.add(new HeavyUnit(player.x, player.y));
            } else if (roll < 80) {
                sprites.add(new LightUnit(player.x, player.y));
            }
            // True whenever a treasure tile was opened, even when the roll spawned nothing, so the
            // caller plays the open animation either way.
            return true;
        }
        return false;
    }

    /**
     * Reports whether any regular mob or boss stands less than 48 pixels away horizontally and
     * less than 16 vertically. The gameplay loop uses it to refuse shop entry and treasure opening
     * near a fight. A mob at (100, 144) against a player at (60, 150) counts; one at (110, 144)
     * does not.
     */
    private boolean isNearEnemy() {
        for (int i = 0; i < obstacles.size; i++) {
            Mob enemy = (Mob) obstacles.get(i);
            if (Math.abs(enemy.x - player.x) < 48 && Math.abs(enemy.y - player.y) < 16) {
                return true;
            }
        }
        for (int i = 0; i < enemies.size; i++) {
            Mob enemy = (Mob) enemies.get(i);
            if (Math.abs(enemy.x - player.x) < 48 && Math.abs(enemy.y - player.y) < 16) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the death animation (anim 18 or 19) is playing and
     * Player2.isAnimationDone() reports true. Otherwise it draws the HUD and returns false.
     */
    private boolean drawHud(Graphics g) {
        // The player is painted first so the HUD lands on top, and it is painted even on frames
        // that return early.
        player.paint(g);

        // Runs once, at the moment health reaches zero: the death anims 18 and 19 guard it, so
        // state 3 and the fail tune are not re-triggered on later frames. Facing 2 picks anim 19.
        if (Player2.health <= 0 && player.anim != 19 && player.anim != 18) {
            Player2.state = 3;
            SoundMenu.playMusic("fail.mid", false);
            player.setAnim(player.facing == 2 ? 19 : 18, false);
        }

        // While dying, the HUD is skipped, and the caller moves on to game over only when the
        // animation has finished.
        if (player.anim == 19 || player.anim == 18) {
            return Player2.isAnimationDone();
        }

        // Draw heart icons for health
        int heartX = 3, heartY = 3;
        // Each full heart stands for 3 health, drawn in rows of five 9-pixel icons; after the
        // fifth heart x returns to 3 and y drops by 8.
        for (int i = 0; i < Player2.health / 3; i++) {
            GraphicsState.drawImageClipped(g, images.get("pandalife.png"),
                    heartX, heartY, 0, 0, 9, 8);
            if (i % 5 == 4) {
                heartX = 3;
                heartY += 8;
            } else {
                heartX += 9;
            }
        }
        // A leftover 1 or 2 health draws a partial heart at the next position from source x (3 -
        // remainder) * 9: remainder 2 uses x 9 and remainder 1 uses x 18. With health 17, five
        // full hearts fill the first row and the partial one starts the second row at (3, 11).
        if (Player2.health % 3 != 0) {
            GraphicsState.drawImageClipped(g, images.get("pandalife.png"),
                    heartX, heartY, (3 - Player2.health % 3) * 9, 0, 9, 8);
        }

        // Draw gold counter
        g.setColor(0);
        // Resets the clip that drawImageClipped narrowed, so the gold text is not cut off.
        g.setClip(0, 0, 176, 208);
        // Right-aligned at x 173, three pixels inside the right edge of the 176-wide screen.
        g.drawString("金币:" + Player2.gold, 173, 2, Graphics.TOP | Graphics.RIGHT);

        // Draw active item icons on right side
        int iconY = 160;
        // Each active effect (shield, speed, rage, freeze, checked in that order) draws items cell
        // 8, 9, 10 or 11 and moves iconY 16 pixels up for the next one, so only active effects
        // take a place.
        if (player.isShielded()) {
            drawItemIcon(g, 8, iconY, 16);
            iconY -= 16;
        }
        if (player.isSpeedBoosted()) {
            drawItemIcon(g, 9, iconY, 16);
            iconY -= 16;
        }
        if (player.isRaged()) {
            drawItemIcon(g, 10, iconY, 16);
            iconY -= 16;
        }
        if (player.isFrozen()) {
            drawItemIcon(g, 11, iconY, 16);
        }

        // False while alive, so the caller keeps playing.
        return false;
    }

    /**
     * Clips a 16x16 box at (x, y) and shifts items.png left so that cell itemType - 1 of the strip
     * shows inside it; type 8 draws the image at x - 112. The clip stays narrowed, so callers that
     * draw text afterwards reset it.
     */
    private static void drawItemIcon(Graphics g, int itemType, int x, int y) {
        g.setClip(x, y, 16, 16);
        g.drawImage(images.get("items.png"), x - (itemType - 1) * 16, y, 0);
    }

    /**
     * Paints every regular mob and drops each one whose left or right death animation has
     * finished; i is stepped back after removeAt so the element shifted into slot i is not
     * skipped.
     */
    private void drawObstacles(Graphics g) {
        if (obstacles == null) return;
        for (int i = 0; i < obstacles.size; i++) {
            if (obstacles.get(i) == null) continue;
            Mob m = (Mob) obstacles.get(i);
            m.paint(g);
            if (m.isAnimationDone() && (m.getAnimation() == m.animDieLeft || m.getAnimation() == m.animDieRight)) {
                obstacles.removeAt(i);
                i--;
            }
        }
    }

    private void drawMap(Graphics g) {
        tileMap.draw(g);
    }

    /**
     * Builds the three premium-shop entries as panels stacked below y 20, each placed at the sum
     * of the heights above it, and loads the dialog animation. Both the panels and dialogAnim are
     * static, so each construction replaces them.
     */
    public MainGame() {
        shopItems = new TextPanel[3];
        for (int i = 0; i < shopItems.length; i++) {
            shopItems[i] = new TextPanel(176, 208);
        }
        shopItems[0].setText("1.青龙偃月刀:攻击力6,30%几率出现攻击力9", "");
        shopItems[1].setText("2.\u8299\u84c9\u59d0\u59d0\u7b26:\u5c4f\u5e55\u5185\u654c\u4eba\u5168\u90e8\u7729\u6655,\u6301\u7eed30\u79d2", "");
        shopItems[2].setText("3.流油猪蹄:恢复全部HP", "");
        shopItems[0].setPosition(0, 20);
        shopItems[1].setPosition(0, 20 + shopItems[0].getHeight());
        shopItems[2].setPosition(0, 20 + shopItems[0].getHeight()
                + shopItems[1].getHeight());
        // A load failure is only printed, and dialogAnim keeps its previous value.
        try {
            dialogAnim = new Animator("/duihua.ani");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation text for the chosen premium item; it is built on entering step 1 of state 0xf00
     * and cleared on leaving that step.
     */
    private static TextPanel shopTipPanel;
    private static TextPanel[] shopItems;
    /**
     * Cursor into shopItems; it is static, so the premium shop reopens on the last highlighted
     * entry.
     */
    private static int shopIndex0 = 0;
    /**
     * Single shared order: selected holds the premium item number 1–3, and state is polled while
     * sending.
     */
    public static SmsSender order = new SmsSender(0, Config.gameId, Config.token, null, null, null);

    /**
     * Clears the previous result before sending, so the polling step does not see an old success
     * or failure code.
     */
    private static void resetOrder() {
        order.reset();
        order.send();
    }

    /**
     * Polled by step 2 of the premium shop: 2 moves to the success screen, 3 to the failure
     * screen, and any other value keeps waiting.
     */
    private static byte orderStatus() {
        return order.state;
    }

    /**
     * Six positions, matching the six entries handled in runFrame: new game, continue, sound menu,
     * help, about and exit.
     */
    private void createMenuCursor() {
        menuCursor = new Cycler(6);
    }

    /**
     * Loads stage stageIndex from scratch. It releases the old map before creating the new one,
     * refills health, clears drops, places the player at (8, 144), rebuilds the mobs and opens the
     * stage's first story step. The same player object is reused across stages and is only
     * recreated after game over or the final clear sets it to null.
     */
    private void loadStage() {
        // Drops held key state, so a key still down from the previous screen does not act in the
        // new stage.
        keys.clear();
        if (tileMap != null) {
            tileMap.release();
            tileMap = null;
            Utils.collectGarbage();
        }
        tileMap = new TileMap(stageIndex);
        if (player == null) {
            player = new Player2();
        }
        // Health is refilled on every load, including a stage advance.
        Player2.health = Player2.maxHealth;
        Player2.loadAssets();
        sprites.clear();

        tileMap.background = images.get("bg0.png");
        tileMap.mapImage = images.get("map.png");

        player.setPosition(8, 144);

        buildStageObjects();

        // Stage 0 opens with dialogue 0 and shows its banner only after that dialogue closes;
        // stages 1 and 2 open with the banner, and its end triggers their first dialogue.
        if (stageIndex == 0) {
            subStage = 0;
            startDialogue(0);
        } else if (stageIndex == 1) {
            subStage = 0;
            showBanner(1);
        } else if (stageIndex == 2) {
            subStage = 0;
            showBanner(2);
        }
    }

    /**
     * Clears both mob lists, bosses included, then places the fixed mobs of the current stage.
     * Stage 0 gives patrol paths in pixel coordinates through setPath; stages 1 and 2 call
     * setRange with small coordinate pairs instead. Some mobs get a different sprite sheet and
     * extra health. Any other stage number ends up with no mobs.
     */
    private void buildStageObjects() {
        obstacles.clear();
        enemies.clear();

        if (stageIndex == 0) {
            Walker w;
            (w = new Walker()).setPath(120, 112, 216, 112);
            obstacles.add(w);
            (w = new Walker()).setPath(376, 160, 520, 160);
            obstacles.add(w);
            (w = new Walker()).setPath(712, 112, 776, 112);
            obstacles.add(w);
            (w = new Walker()).setPath(648, 160, 760, 160);
            obstacles.add(w);
            (w = new Walker()).setPath(1048, 176, 1224, 176);
            obstacles.add(w);
            (w = new Walker()).setPath(1016, 144, 1112, 144);
            obstacles.add(w);
            (w = new Walker()).setPath(1080, 96, 1192, 96);
            obstacles.add(w);
            // Stage 0 ends with three bouncing mobs on consecutive stretches of the y-160 floor
            // between x 1432 and 2008.
            Bouncer b;
            (b = new Bouncer()).setPath(1432, 160, 1560, 160);
            obstacles.add(b);
            (b = new Bouncer()).setPath(1592, 160, 1784, 160);
            obstacles.add(b);
            (b = new Bouncer()).setPath(1816, 160, 2008, 160);
            obstacles.add(b);
        } else if (stageIndex == 1) {
            Mob mob;
            Walker wk;
            Bouncer bn;
            Crawler cr;

            (wk = new Walker("xiaobing2_tile.png")).addHealth(2);
            wk.setRange(3, 6, 9, 6);
            obstacles.append(wk);

            (bn = new Bouncer()).setRange(16, 1, 19, 1);
            obstacles.append(bn);

            (bn = new Bouncer()).setRange(33, 2, 36, 2);
            obstacles.append(bn);

            (cr = new Crawler()).setRange(36, 5, 43, 5);
            obstacles.append(cr);

            (wk = new Walker("xiaobing2_tile.png")).addHealth(2);
            wk.setRange(39, 8, 45, 8);
            obstacles.append(wk);

            (bn = new Bouncer()).setRange(53, 5, 57, 5);
            obstacles.append(bn);

            (bn = new Bouncer()).setRange(64, 8, 69, 8);
            obstacles.append(bn);

            (cr = new Crawler()).setRange(80, 8, 88, 8);
            obstacles.append(cr);

            (wk = new Walker("xiaobing2_tile.png")).addHealth(2);
            wk.setRange(92, 8, 100, 8);
            obstacles.append(wk);

            (bn = new Bouncer()).setRange(106, 6, 113, 6);
            obstacles.append(bn);

            (cr = new Crawler()).setRange(104, 8, 115, 8);
            obstacles.append(cr);

            (bn = new Bouncer()).setRange(116, 10, 122, 10);
            obstacles.append(bn);

            (mob = new Crawler()).setRange(106, 6, 113, 6);
            obstacles.append(mob);
        } else if (stageIndex == 2) {
            Mob mob;
            Walker wk;
            Bouncer bn;
            Crawler cr;

            (bn = new Bouncer("julingshen2_tile.png")).addHealth(2);
            bn.setRange(9, 9, 12, 9);
            obstacles.append(bn);

            (cr = new Crawler()).setRange(16, 9, 22, 9);
            obstacles.append(cr);

            (bn = new Bouncer("julingshen2_tile.png")).addHealth(2);
            bn.setRange(80, 6, 83, 6);
            obstacles.append(bn);

            (cr = new Crawler()).setRange(90, 6, 94, 6);
            obstacles.append(cr);

            (wk = new Walker("xiaobing2_tile.png")).addHealth(2);
            wk.setRange(90, 8, 102, 8);
            obstacles.append(wk);

            (cr = new Crawler()).setRange(106, 8, 111, 8);
            obstacles.append(cr);

            (wk = new Walker("xiaobing2_tile.png")).addHealth(2);
            wk.setRange(111, 6, 116, 6);
            obstacles.append(wk);

            (mob = new Crawler()).setRange(113, 9, 120, 9);
            obstacles.append(mob);
        }
    }

    /**
     * Replaces dialogue with the scripted scene numbered stage; each Frame takes a small integer
     * (from -1 to 6 here) and a line of text. Numbers outside 0–13 leave dialogue unchanged. The
     * gameplay loop shows the scene, blocks play until it is dismissed, then clears it and raises
     * subStage.
     */
    private void startDialogue(int stage) {
        switch (stage) {
            case 0:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(-1, "\u5929\u5c71\u4e0a\u4e00\u5bf9\u5e08\u5f92\u5e73\u9759\u7684\u751f\u6d3b\u7740\u3002\u7a81\u7136\u6709\u4e00\u5929\uff0c\u4e00\u4e2a\u964c\u751f\u7684\u5ba2\u4eba\u6253\u7834\u4e86\u4ed6\u4eec\u7684\u5b89\u9759\u751f\u6d3b "),
                    new Frame(1, "\u5927\u5e08\uff0c\u4e2d\u539f\u7a81\u53d1\u5927\u4e71\uff0c\u73b0\u4eca\u5996\u9b54\u73b0\u4e16\u5230\u5904\u70e7\u6740\u62a2\u63a0\uff0c\u6c42\u5927\u5e08\u968f\u6211\u4e0b\u5c71\u706d\u5996\u53bb\u5427\u3002 "),
                    new Frame(2, "\u6211\u65e9\u5df2\u4e0d\u95ee\u4e2d\u539f\u6c5f\u6e56\u4e2d\u4e8b\u591a\u8fdc\uff0c\u6b64\u4e8b\u53ea\u6015\u6050\u96be\u4ece\u547d\u3002"),
                    new Frame(1, "\u5927\u5e08\uff01\uff01\u73b0\u4eca\u6c5f\u6e56\u4e2d\u4eba\u4eba\u81ea\u5371\uff0c\u5982\u60a8\u90fd\u4e0d\u51fa\u624b\uff0c\u53ea\u6015\u4e2d\u539f\u5371\u5728\u65e6\u5915\u3002 "),
                    new Frame(2, "\u8fd9\u6837\u5427\uff0c\u6211\u6d3e\u6211\u7684\u5f92\u5f1f\u968f\u4f60\u4e0b\u5c71\u8d70\u4e00\u8d9f\uff0c\u5982\u4f55\uff1f\u561f\u561f\u4f55\u5728\uff1f "),
                    new Frame(0, "\u5e08\u7236\uff0c\u561f\u561f\u5728\u6b64\uff01 "),
                    new Frame(2, "\u8d50\u4f60\u4e00\u67c4\u6e38\u9f99\u5200\uff0c\u4e0b\u5929\u5c71\u5e73\u4e71\u53bb\u5427\uff01 "),
                    new Frame(0, "\u662f\uff0c\u5e08\u7236\uff01 ")
                });
                break;
            case 1:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(0, "\u5e08\u7236\u9001\u6211\u7684\u90a3\u662f\u4ec0\u4e48\u6e38\u9f99\u5200\uff0c\u6839\u672c\u5c31\u662f\u628a\u524a\u7b14\u5200\u561b\u3002\u545c\u545c\u545c\u2026\u2026 "),
                    new Frame(1, "\u5927\u4fa0\uff0c\u4e0d\u8981\u5c0f\u770b\u8fd9\u628a\u524a\u7b14\u5200\uff0c\u5c06\u6765\u4f60\u53ef\u4ee5\u7528\u8fd9\u628a\u5200\u6d88\u706d\u4e00\u8def\u4e0a\u7684\u602a\u7269\uff0c\u6536\u96c6\u5b83\u4eec\u6389\u4e0b\u7684\u91d1\u94b1\uff0c\u5c06\u6765\u53ef\u4ee5\u4e70\u5230\u6bd4\u8fd9\u4e2a\u597d\u5f97\u591a\u7684\u5200\u3002\u8fd8\u6709\u5404\u79cd\u5404\u6837\u7684\u76fe\u548c\u5b9d\u7269\u5462\u3002 "),
                    new Frame(0, "\u77e5\u9053\u4e86\u3002\u54a6\uff0c\u4f60\u770b\u524d\u9762\u662f\u4ec0\u4e48\u4e1c\u897f\uff1f\u957f\u5f97\u8fd9\u4e48\u602a\u3002 "),
                    new Frame(1, "\u54c7\uff0c\u602a\u7269\u554a\uff01\uff01\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e "),
                    new Frame(0, "\u9760\uff0c\u8dd1\u90fd\u80fd\u8dd1\u5f97\u8fd9\u4e48\u5feb\u3002\u7b97\u4e86\uff0c\u8fd8\u662f\u770b\u6211\u6765\u6559\u8bad\u8fd9\u5e2e\u602a\u7269\u5427\u3002 ")
                });
                break;
            case 2:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(0, "\u9ec4\u98ce\u6d1e\uff1f "),
                    new Frame(3, "\u54c8\u54c8\u54c8\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e "),
                    new Frame(0, "\u8c01\u7b11\u5f97\u5982\u6b64\u5f00\u5fc3\u554a\uff1f\u8fdb\u53bb\u77a7\u77a7\u3002 ")
                });
                break;
            case 3:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(0, "\u4f60\u662f\u4f55\u4eba\uff1f "),
                    new Frame(3, "\u54c8\u54c8\u54c8\uff0c\u6211\u4e43\u662f\u9ec4\u98ce\u6d1e\u6d1e\u4e3b\uff0c\u5927\u540d\u9f0e\u9f0e\u7684\u4f0f\u864e\u4ed9\u9ec4\u98de\u864e\u3002\u4e56\u4e56\u653e\u4e0b\u5175\u5668\u6765\uff0c\u6216\u8bb8\u53ef\u653e\u4f60\u4e00\u6761\u6027\u547d\u3002 "),
                    new Frame(0, "\u54c8\u54c8\u54c8\uff0c\u8fd9\u90a3\u662f\u4ec0\u4e48\u864e\u554a\uff0c\u5206\u660e\u662f\u53ea\u5c0f\u732b\u54aa\u561b\uff0c\u54c8\u54c8\u54c8\u3002 "),
                    new Frame(3, "\u54c7\u5440\u5440\u5440\uff0c\u5927\u80c6\u5c0f\u5b50\u7adf\u6562\u85d0\u89c6\u5927\u4ed9\uff0c\u4ea4\u4e0a\u4f60\u547d\u6765\uff01 ")
                });
                break;
            case 4:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(0, "\u5feb\u5feb\u4ea4\u4ee3\uff0c\u4f60\u4eec\u52ab\u63a0\u7684\u90a3\u4e9b\u8d22\u7269\u5462\uff1f "),
                    new Frame(3, "\u5927\u4fa0\u5feb\u5feb\u4f4f\u624b\uff0c\u8fd9\u4e9b\u8d22\u7269\u90fd\u4e0d\u662f\u6211\u62a2\u7684\uff0c\u90fd\u662f\u4e0a\u9762\u4ea4\u4ee3\u4e0b\u6765\u53eb\u6211\u4eec\u505a\u7684\u3002\u73b0\u5728\u8fd9\u4e9b\u8d22\u7269\u5df2\u7ecf\u4ea4\u7ed9\u4e0a\u9762\u53bb\u4e86\u3002 "),
                    new Frame(0, "\u4e0a\u9762\uff1f\u4f60\u662f\u8bf4\u4f60\u4e5f\u6709\u4e0a\u7ea7\u9886\u5bfc\uff1f\u4ed6\u4eec\u5728\u54ea\u91cc\uff1f "),
                    new Frame(3, "\u5728\u7384\u5947\u5bfa\uff01\uff01 ")
                });
                break;
            case 5:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(0, "\u7384\u5947\u5bfa\u91cc\u5934\u6211\u90fd\u67e5\u4e86\u5f88\u591a\u904d\u4e86\uff0c\u600e\u4e48\u8fde\u4e2a\u4eba\u5f71\u90fd\u6ca1\u6709\uff1f\u5947\u602a\uff01\u6211\u518d\u627e\u627e\u3002 "),
                    new Frame(4, "\u54c8\u54c8\u54c8\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\u561f\u561f\u4f60\u5df2\u7ecf\u88ab\u4e2d\u4e86\u57cb\u4f0f\uff0c\u5468\u56f4\u90fd\u662f\u6211\u7684\u4eba\uff0c\u5feb\u5feb\u6295\u964d\u5427\u3002 "),
                    new Frame(0, "\u5947\u602a\uff0c\u6211\u53c8\u4e0d\u8ba4\u8bc6\u4f60\uff0c\u4f60\u600e\u4e48\u77e5\u9053\u6211\u7684\u540d\u5b57\uff1f\u4f60\u600e\u4e48\u6211\u5728\u8fd9\u91cc\uff1f "),
                    new Frame(1, "\u561f\u561f\u5927\u4fa0\uff0c\u5bf9\u4e0d\u8d77\uff0c\u4ed6\u4eec\u51fa\u4e86300\u4e24\u7684\u8d4f\u91d1\u3002 "),
                    new Frame(4, "\u54c8\u54c8\u54c8\uff0c\u4f60\u5c0f\u5b50\u60f3\u7834\u574f\u6211\u4eec\u5927\u738b\u7684\u8ba1\u5212\uff0c\u5c31\u53ea\u6709\u6b7b\u8def\u4e00\u6761\u3002\u8fd8\u7b49\u4ec0\u4e48\uff1f\u5c0f\u7684\u4eec\u5feb\u628a\u4ed6\u641e\u5b9a\u4e86\uff0c\u7ed9\u5927\u738b\u8bf7\u8d4f\u94b1\u7f57\uff01\uff01 ")
                });
                break;
            case 6:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(4, "\u5c0f\u5b50\u7adf\u8fd9\u4e48\u5389\u5bb3\uff1f\u597d\u5427\uff0c\u732a\u5934\u4e0a\u554a\uff1f "),
                    new Frame(1, "\u8001\u5927\uff0c\u6211\u770b\u6211\u4eec\u4eec\u4e0d\u662f\u4ed6\u5bf9\u624b\u5566\uff01\u8fd8\u662f\u5feb\u8dd1\u5427\u3002 "),
                    new Frame(4, "\u5c0f\u5b50\u6ca1\u51fa\u606f\uff0c\u8fd8\u662f\u6211\u4eb2\u81ea\u51fa\u9a6c\u5427\u3002 ")
                });
                break;
            case 7:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(0, "\u90a3\u732a\u5934\u5462\uff1f\u5feb\u5feb\u4ea4\u4ee3\u3002 "),
                    new Frame(4, "\u54ce\u54df\uff0c\u5927\u4fa0\u9976\u547d\u3002\u8fd9\u5c0f\u5b50\u8dd1\u5f97\u6bd4\u8c01\u90fd\u5feb\uff0c\u6211\u54ea\u91cc\u77e5\u9053\uff1f "),
                    new Frame(0, "\u5feb\u8bf4\u4f60\u4eec\u5927\u738b\u6709\u4ec0\u4e48\u6837\u7684\u8ba1\u5212\uff1f "),
                    new Frame(4, "\u6211\u54ea\u91cc\u77e5\u9053\uff0c\u6211\u53ea\u77e5\u9053\u4ed6\u5728\u6843\u82b1\u5c71\u642d\u4e86\u4e2a\u5de8\u5927\u7684\u70bc\u5316\u7089\uff0c\u51c6\u5907\u70bc\u4e2a\u7edd\u4e16\u7684\u5b9d\u7269\u3002 "),
                    new Frame(0, "\u6843\u82b1\u5c71\u2026\u2026  ")
                });
                break;
            case 8:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(0, "\u8fd9\u5c31\u662f\u6843\u82b1\u5c71\uff0c\u679c\u7136\u5c71\u6e05\u6c34\u79c0\uff0c\u7684\u786e\u662f\u597d\u5730\u65b9\u3002 ")
                });
                break;
            case 9:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(0, "\u55ef\uff1f\u4f60\u8fd9\u4e2a\u5fd8\u6069\u8d1f\u4e49\u7684\u53db\u5f92\uff0c\u54ea\u91cc\u8d70\uff1f "),
                    new Frame(1, "\u54c7\u5440\u5440\uff0c\u88ab\u4f60\u8ffd\u5f97\u8fd9\u4e48\u6025\uff0c\u53ea\u6709\u80cc\u6c34\u4e00\u6218\u4e86\u3002 ")
                });
                break;
            case 10:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(5, "\u5927\u738b\u90a3\u561f\u561f\u679c\u771f\u5389\u5bb3\uff0c\u5c0f\u7684\u4eec\u6321\u4e0d\u4f4f\uff0c\u8fde\u732a\u5934\u90fd\u7ed9\u6253\u8d25\u4e86\u3002 "),
                    new Frame(6, "\u6709\u8fd9\u7b49\u4e8b\uff0c\u4e0e\u6211\u53bb\u89c1\u8bc6\u89c1\u8bc6\u3002 "),
                    new Frame(0, "\u54a6\uff0c\u8fd9\u4e0d\u662f\u4e8c\u90ce\u795e\u561b\uff1f\u600e\u4e48\u8fde\u4f60\u90fd\u505a\u4e86\u5c71\u5927\u738b\u4e86\uff1f "),
                    new Frame(6, "\u5c11\u5e9f\u8bdd\uff0c\u770b\u62db\uff01 ")
                });
                break;
            case 11:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(6, "\u4f60\u7adf\u7136\u8981\u574f\u6211\u597d\u4e8b\uff0c\u770b\u6211\u7684\u7edd\u62db\u3002\u2026\u2026 "),
                    new Frame(6, "\u6025\u6025\u5982\u5f8b\u7acb\uff0c\u83e0\u841d\u9999\u8549\u68a8\uff01\uff01\u5173\u95e8\u653e\u72d7\uff01\uff01 "),
                    new Frame(0, "\u8fde\u5492\u8bed\u90fd\u8fd9\u4e48\u9177\uff0c\u6655\u5012\uff01 ")
                });
                break;
            case 12:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(0, "\u4e8c\u90ce\u795e\u4f60\u597d\u597d\u7684\u795e\u4ed9\u4e0d\u505a\uff0c\u504f\u504f\u8981\u505a\u4ec0\u4e48\u5996\u602a\uff1f\u5feb\u8bf4\u4f60\u5230\u5e95\u6709\u4ec0\u4e48\u60ca\u5929\u9634\u8c0b\uff0c\u4f60\u5230\u5e95\u8981\u4fee\u70bc\u4ec0\u4e48\u5b9d\u7269\uff1f "),
                    new Frame(6, "\u545c\u545c\u545c\u2026\u2026 "),
                    new Frame(0, "\u5feb\u8bf4\uff01\uff01 "),
                    new Frame(6, "\u545c\u545c\u545c\u2026\u2026 "),
                    new Frame(5, "\u5927\u4fa0\u9976\u547d\u3002\u4f60\u53ef\u77e5\u9053\u4eba\u6709\u6536\u85cf\u7684\u7231\u597d\uff1f "),
                    new Frame(6, "\u77e5\u9053\uff0c\u600e\u4e48\uff1f "),
                    new Frame(5, "\u6709\u4eba\u559c\u6b22\u6536\u85cf\u53e4\u8463\uff0c\u6709\u4eba\u559c\u6b22\u6536\u85cf\u4e66\u7c4d\u3002\u53ef\u662f\u6211\u4eec\u7684\u5927\u738b\uff0c\u4ed6\u559c\u6b22\u6536\u85cf\u7684\u662f\u2026\u2026 "),
                    new Frame(0, "\u662f\u4ec0\u4e48\uff1f\u5feb\u8bf4\uff01 "),
                    new Frame(5, "\u6211\u4eec\u5927\u738b\u6700\u559c\u6b22\u6536\u85cf\u7684\u662f\u5c0f\u5b69\u7684\u5976\u5634\u74f6\u3002\u4ed6\u62a2\u4e86\u4eba\u95f4\u6240\u6709\u7684\u5976\u5634\u74f6\u8fd8\u4e0d\u591f\uff0c\u4ed6\u8fd8\u5efa\u4e86\u4e2a\u5de8\u5927\u7684\u4fee\u70bc\u7089\uff0c\u51c6\u5907\u70bc\u4e2a\u5409\u5c3c\u65af\u8bb0\u5f55\u91cc\u6700\u5927\u7684\u5976\u5634\u74f6\uff01\uff01 "),
                    new Frame(0, "\u4ec0\u4e48\u2026\u2026 "),
                    new Frame(6, "\u545c\u545c\u545c\u2026\u2026\u6211\u7684\u5976\u5634\u74f6\u2026\u2026 ")
                });
                break;
            case 13:
                dialogue = new IntroScene2(new Frame[]{
                    new Frame(-1, "\u5976\u5634\u74f6\u98ce\u6ce2\u7ec8\u4e8e\u641e\u5b9a\uff0c\u4e2d\u539f\u5927\u5730\u7ec8\u4e8e\u6062\u590d\u4e86\u548c\u5e73\u3002\u6211\u4eec\u7684\u561f\u561f\u5927\u4fa0\u53c8\u56de\u5230\u4e86\u5929\u5c71\u4e0a\u2026\u2026 "),
                    new Frame(0, "\u5e08\u7236\uff0c\u6211\u56de\u6765\u4e86\uff0c\u6211\u7ec8\u4e8e\u6d88\u706d\u4e86\u5996\u9b54\uff0c\u4f60\u8001\u4eba\u5bb6\u53ef\u5426\u5b89\u597d\uff1f "),
                    new Frame(2, "\u55ef\uff0c\u8fd8\u597d\u3002\u54a6\uff0c\u6211\u7ed9\u4f60\u7684\u6e38\u9f99\u5200\u5462\uff1f "),
                    new Frame(2, "\u4e0d\u89c1\u4e86\uff1f\u6211\u770b\u4f60\u8fd9\u628a\u5200\u4e0d\u9519\u561b\uff0c\u5c31\u7b97\u4e24\u4e24\u76f8\u62b5\u5427\u3002 "),
                    new Frame(0, "\u5e08\u7236\u522b\u62a2\u554a\uff01\u5e08\u7236\uff0c\u6211\u8fd9\u5200\u5f88\u8d35\u7684\uff01\u5e08\u7236\uff01 ")
                });
                break;
        }
    }

    /**
     * Creates a scrolling title at (88, 0), built with 3000L, for stage 0, 1 or 2; any other
     * number leaves the text unset. While it is shown, the gameplay loop draws only the map and
     * the banner.
     */
    private void showBanner(int stage) {
        banner = new ScrollingText(3000L);
        banner.setPosition(88, 0);
        switch (stage) {
            case 0:
                banner.text = "下天山急走黄风洞 ";
                break;
            case 1:
                banner.text = "探究竟夜打玄奇寺 ";
                break;
            case 2:
                banner.text = "惩凶贼大战桃花山 ";
                break;
        }
    }

    /**
     * Tests the tile row y / tileH across the columns spanned by a box of width halfW centred on
     * x, and returns false if any of those tiles has flag bit 1. Because y is the foot line, a y
     * on an exact tile boundary probes the row just under the feet, which is how the movement code
     * detects ground. For x 40, width 16 and 16-pixel tiles it checks only column 2, and y 144
     * probes row 9.
     */
    private static boolean isPassable(int x, int y, int halfW, int tileW, int tileH) {
        int leftTile = tileIndex(x - halfW / 2, tileW);
        int rightTile = tileIndexCeil(x + halfW / 2, tileW);
        int topBottom = y / tileH;
        for (int col = leftTile; col <= rightTile; col++) {
            if ((TileMap.current.tileFlags(topBottom, col) & 1) != 0) {
                return false;
            }
        }
        return true;
    }

    private static int tileIndex(int px, int tileSize) {
        return px / tileSize;
    }

    /**
     * Column of the last pixel before px: a value exactly on a tile boundary belongs to the tile
     * on its left, so an edge that merely touches the next tile does not count. With 16-pixel
     * tiles, 32 gives 1 and 33 gives 2.
     */
    private static int tileIndexCeil(int px, int tileSize) {
        if (px % tileSize == 0) {
            return px / tileSize - 1;
        }
        return px / tileSize;
    }

    /**
     * Moves a box left by dx (negative) unless a tile with flag bit 8 is in the way; halfW is
     * halved inside, so callers pass the full width. Columns are scanned from the one under the
     * current left edge out to the one under the target edge, and rows from the head (y - h) to
     * the feet. The first hit returns an x that puts the left edge on that tile's right side. With
     * x 40, width 16, dx -8 and bit 8 only in column 1, the result is 16 + 8 + 16 = 40, so the box
     * stays put.
     */
    private static int findLeftWall(int x, int y, int halfW, int h, int dx, int tileW, int tileH) {
        int rightTile = tileIndex(x - halfW / 2, tileW);
        int leftTile = tileIndex(x + dx - halfW / 2, tileW);
        int topTile = tileIndex(y - h, tileH);
        // tileIndexCeil keeps a foot line lying exactly on a tile top from counting the tile below
        // it.
        int bottomTile = tileIndexCeil(y, tileH);
        for (int col = rightTile; col >= leftTile; col--) {
            for (int row = topTile; row <= bottomTile; row++) {
                if ((TileMap.current.tileFlags(row, col) & 8) != 0) {
                    return col * tileW + halfW / 2 + tileW;
                }
            }
        }
        // No blocking tile, so the full step is taken.
        return x + dx;
    }

    /**
     * Rightward counterpart of the left scan: it checks columns from the one under the right edge
     * to the one under the right edge plus dx, looking for flag bit 2, and returns the x that
     * places the right edge on the blocking tile's left side. With x 40, width 16, dx 8 and bit 2
     * in column 3, it returns 48 - 8 = 40.
     */
    private static int findRightWall(int x, int y, int halfW, int h, int dx, int tileW, int tileH) {
        int leftTile = tileIndex(x + halfW / 2, tileW);
        int rightTile = tileIndex(x + halfW / 2 + dx, tileW);
        int topTile = tileIndex(y - h, tileH);
        int bottomTile = tileIndexCeil(y, tileH);
        for (int col = leftTile; col <= rightTile; col++) {
            for (int row = topTile; row <= bottomTile; row++) {
                if ((TileMap.current.tileFlags(row, col) & 2) != 0) {
                    return col * tileW - halfW / 2;
                }
            }
        }
        return x + dx;
    }

    /**
     * Upward counterpart of the wall scans. Here dy is the negative vertical step. Rows are
     * scanned from the head's current row up to the target row. The first tile with flag bit 4
     * stops the move, and the returned foot y puts the head on that tile's bottom edge: row*tileH
     * + tileH + h.
     */
    private static int findCeiling(int x, int y, int halfW, int h, int dy, int tileW, int tileH) {
        int leftTile = tileIndex(x - halfW / 2, tileW);
        int rightTile = tileIndexCeil(x + halfW / 2, tileW);
        // Both head rows use tileIndexCeil, so a head exactly on a tile boundary counts the tile
        // above it.
        int bottomTile = tileIndexCeil(y - h, tileH);
        int topTile = tileIndexCeil(y - h + dy, tileH);
        for (int col = leftTile; col <= rightTile; col++) {
            for (int row = bottomTile; row >= topTile; row--) {
                if ((TileMap.current.tileFlags(row, col) & 4) != 0) {
                    return row * tileH + tileH + h;
                }
            }
        }
        // Nothing overhead, so the full rise is taken.
        return y + dy;
    }

    /**
     * Downward scan for landing: rows from the one at the foot line y down to the one at y + h,
     * across the columns under the box. The first tile with flag bit 1 returns its top edge as the
     * new foot y. Here h is the reach of the fall, and the falling code passes the fall step as h.
     * Falling from y 140 by 8 onto a solid row 9 returns 144, a move of 4.
     */
    private static int findGround(int x, int y, int halfW, int h, int tileW, int tileH) {
        int leftTile = tileIndex(x - halfW / 2, tileW);
        int rightTile = tileIndexCeil(x + halfW / 2, tileW);
        int topTile = tileIndex(y, tileH);
        int bottomTile = tileIndex(y + h, tileH);
        for (int col = leftTile; col <= rightTile; col++) {
            for (int row = topTile; row <= bottomTile; row++) {
                if ((TileMap.current.tileFlags(row, col) & 1) != 0) {
                    return row * tileH;
                }
            }
        }
        return y + h;
    }

    /**
     * Draws a prefix cell (source x 0), then the digits, least significant first, in 7-pixel cells
     * that read left to right. Digit d comes from source x 7 + 7*d: digit 3 uses 28.
     */
    public static void drawNumber(int number, int x, int y) {
        // The prefix cell plus the digits are centred on x, and y - 3 centres the 7-pixel cells
        // vertically. For 42 the prefix lands at x - 10, the 4 at x - 3 from source x 35 and the 2
        // at x + 4 from source x 21.
        int digits = digitCount(number);
        digitDrawer.addEffect(images.get("shuzi.png"),
                x - (7 * digits + 7) / 2, y - 3, 0, 0, 7, 7);
        for (int i = 0; i < digits; i++) {
            digitDrawer.addEffect(images.get("shuzi.png"),
                    x - (7 * digits - 7) / 2 + (digits - 1 - i) * 7, y - 3,
                    7 + number % 10 * 7, 0, 7, 7);
            number /= 10;
        }
    }

    /**
     * Counts decimal digits for widths up to five: anything from 10000 up also returns 5, 0 counts
     * as one digit, and a negative number is counted by its absolute value.
     */
    private static int digitCount(int number) {
        if (number < 0) {
            return digitCount(-number);
        }
        if (number < 10) return 1;
        if (number < 100) return 2;
        if (number < 1000) return 3;
        if (number < 10000) return 4;
        return 5;
    }

    /**
     * Rolls three independent picks for the keeper, so duplicates are possible. Keeper 0 draws
     * from Utils.randomRange(8, 10) with 10 turned into 11, keeper 1 from randomRange(12, 13) and
     * keeper 2 from randomRange(1, 3). Any other keeper index leaves all three entries at 0.
     */
    private int[] rollShopStock() {
        int[] items = new int[3];
        if (npcId == 0) {
            for (int i = 0; i < items.length; i++) {
                items[i] = Utils.randomRange(8, 10);
                if (items[i] == 10) items[i] = 11;
            }
        } else if (npcId == 1) {
            for (int i = 0; i < items.length; i++) {
                items[i] = Utils.randomRange(12, 13);
            }
        } else if (npcId == 2) {
            for (int i = 0; i < items.length; i++) {
                items[i] = Utils.randomRange(1, 3);
            }
        }
        return items;
    }

    /**
     * Base price from Spawn.prices, indexed by item type; while the shield is active it is cut to
     * 80% with integer division, so 45 becomes 36 and 7 becomes 5.
     */
    private int priceOf(int itemType) {
        int price = Spawn.prices[itemType];
        if (player.isShielded()) {
            price = price * 8 / 10;
        }
        return price;
    }

    private void drawBanner(Graphics g) { banner.paint(g); }
    /**
     * Only draws; speeding up and dismissing are handled by the gameplay loop's key checks.
     */
    private void drawDialogue(Graphics g) { dialogue.draw(g); }

    /**
     * Draws every drop as its items.png cell, shifting its world position by the map offset;
     * pickup tests compare the unshifted positions with the player directly.
     */
    private void drawSprites(Graphics g) {
        for (int i = 0; i < sprites.size; i++) {
            Spawn s = (Spawn) sprites.get(i);
            drawItemIcon(g, s.getType(), s.x + tileMap.x, s.y + tileMap.y);
        }
    }

    /**
     * Paints each boss and removes it once its death animation is done, stepping i back after each
     * removal. Returns true as soon as a removal leaves the list empty, which the caller treats as
     * stage clear. An empty list on entry returns false, so a stage whose boss has not spawned
     * does not clear here.
     */
    private boolean updateEnemies(Graphics g) {
        if (enemies == null) return false;
        for (int i = 0; i < enemies.size; i++) {
            Boss boss = (Boss) enemies.get(i);
            boss.paint(g);
            if (boss.isAnimationDone() && (boss.getAnimation() == boss.animDieLeft || boss.getAnimation() == boss.animDieRight)) {
                enemies.removeAt(i);
                i--;
                if (enemies.size == 0) return true;
            }
        }
        return false;
    }

    /**
     * One frame of the game: a garbage collection request and a full-screen clip, then dispatch on
     * stateCode. lastKey is captured before keys.poll, so every branch sees the same key this
     * frame. Branches either return, keeping any stateCode they set directly, or assign nextState
     * and break so it is committed on the last line.
     */
    public final void runFrame() {
        Utils.collectGarbage();
        Graphics g = super.screen;
        g.setClip(0, 0, 176, 208);
        stateHigh = stateCode & 0xFF00;
        stateLow = stateCode & 0xFF;
        lastKey = keys.lastPressed();
        keys.poll();
        int nextState;
        switch (stateHigh) {
            case 0:
                switch (stateLow) {
                    // Boot: step 0 loads the sound settings and step 1 starts the intro animation,
                    // each on its own frame.
                    case 0:
                        stateCode += 1;
                        SoundMenu.loadSettings();
                        break;
                    case 1:
                        stateCode = 0x100;
                        introScene = new MonsterFrames();
                        break;
                }
                return;
            case 0x100:
                // The intro is painted, stepped, then checked; once finished it is reset and
                // released, and the menu takes over at 0x200 step 0.
                super.clearScreen(0xffffff);
                introScene.paint(g);
                introScene.step();
                if (introScene.isFinished()) {
                    introScene.reset();
                    introScene = null;
                    nextState = 0x200;
                } else return;
                break;
            case 0x200:
                switch (stateLow) {
                    // Menu entry: builds the cursor and starts the looping menu tune once; the
                    // next frame draws the menu.
                    case 0:
                        stateCode += 1;
                        createMenuCursor();
                        SoundMenu.playMusic("menu.mid", true);
                        break;
                    case 1:
                        super.clearScreen(0xffffff);
                        g.drawImage(images.get("title.png"), 0, 0, 0);
                        // menu.png is a strip of six labels, and only the cursor's sixth is
                        // clipped in; for a strip 300 pixels wide, cursor 2 shows source x 100 to
                        // 150.
                        GraphicsState.drawImageClipped(g, images.get("menu.png"),
                                2, 206 - images.get("menu.png").getHeight(),
                                menuCursor.index * images.get("menu.png").getWidth() / 6, 0,
                                images.get("menu.png").getWidth() / 6, images.get("menu.png").getHeight());
                        // Keys 13/6 and 12/4 step the cursor forward and back through its cycle of
                        // six entries.
                        if (lastKey == 13 || lastKey == 6) {
                            menuCursor.next(false);
                            // Skip "continue" while there is no game to continue
                            if (menuCursor.index == 1 && !canRetry) {
                                menuCursor.next(false);
                            }
                        } else if (lastKey == 12 || lastKey == 4) {
                            menuCursor.previous(false);
                            if (menuCursor.index == 1 && !canRetry) {
                                menuCursor.previous(false);
                            }
                        } else if (lastKey == 14 || lastKey == 5 || lastKey == 15) {
                            lastKey = -1;
                            switch (menuCursor.index) {
                                case 0:
                                    // New game: state 0x300 reloads stage 0 and shows the hint
                                    // screen.
                                    stateCode = 0x300;
                                    stageIndex = 0;
                                    subStage = 0;
                                    canRetry = false;
                                    images.release("title.png");
                                    images.release("menu.mid");
                                    break;
                                case 1:
                                    // Continue resumes the gameplay loop with the existing stage,
                                    // player and story position, and restarts the music that fits
                                    // the current subStage.
                                    stateCode = 0x320;
                                    canRetry = false;
                                    playStageMusic();
                                    images.release("title.png");
                                    images.release("menu.mid");
                                    break;
                                case 2:
                                    // The sound menu, help and about entries each build their
                                    // screen object here and show it from the matching low step.
                                    stateCode = 0x202;
                                    infoScreen = new SoundMenu();
                                    break;
                                case 3:
                                    stateCode = 0x203;
                                    helpPanel = new TextPanel(166, 188);
                                    helpPanel.setText("\u6e38\u620f\u5e2e\u52a9\n\u6e38\u620f\u662f\u6b3e\u6253\u6597\u7c7b\u7684\u8fc7\u5173\u6e38\u620f\u3002\u561f\u561f\u514b\u670d\u4e00\u8def\u7684\u56f0\u96be\u9669\u963b\uff0c\u6218\u80dc\u5173\u5361\u5185\u7684boss\u540e\u5373\u53ef\u8fc7\u5173\u3002\u5728\u6e38\u620f\u4e2d\u561f\u561f\u80fd\u6253\u51fa\u7eda\u4e3d\u7684\u4e09\u8fde\u62db\uff0c\u8fd9\u53ef\u662f\u561f\u561f\u8fc7\u5173\u7684\u770b\u5bb6\u6cd5\u5b9d\u3002\u6e38\u620f\u4e2d\u561f\u561f\u8fd8\u80fd\u8fdb\u5e97\u8d2d\u4e70\u5b9d\u7269\uff0c\u5305\u62ec\u4ed9\u5e97\u3001\u6b66\u5e97\u548c\u533b\u5e97\u4e09\u79cd\uff0c\u53ef\u8d2d\u4e70\u7684\u4e1c\u897f\u5404\u6709\u4e0d\u540c\u3002\u73a9\u5bb6\u5728\u8fc7\u5173\u7684\u540c\u65f6\uff0c\u8fd8\u8981\u8fdb\u5165\u5546\u5e97\u8d2d\u4e70\u4e00\u4e9b\u88c5\u5907\uff0c\u7ed9\u561f\u561f\u505a\u8865\u5145\u3002\n\u64cd\u4f5c\u65b9\u6cd5\n\u5de6\u8f6f\u952e\uff1a\u5bdf\u770b\u7684\u9053\u5177\u683c\n\u53f3\u8f6f\u952e\uff1a\u56de\u5230\u7ee7\u7eed\u6e38\u620f\u83dc\u5355\n\u6570\u5b57\u952e2\u30014\u30016\u952e\uff1a2\u952e\u63a7\u5236\u561f\u561f\u8df3\u8d77\uff0c46\u952e\u63a7\u5236\u5de6\u53f3\u79fb\u52a8\n\u6570\u5b57\u952e5\uff1a\u63a7\u5236\u561f\u561f\u653b\u51fb\u6216\u8005\u6361\u5b9d\u7269\u3002\n\u5728\u6e38\u620f\u4e2d\u6309*\u952e\u53ef\u4ee5\u8fdb\u5165\u795e\u79d8\u5546\u5e97\u3002\u53d1\u9001\u77ed\u4fe1\u8ba9\u6e38\u620f\u66f4\u8f7b\u677e\uff0c\u5feb\u53bb\u8bd5\u8bd5\u5427\uff01");
                                    helpPanel.setPosition(5, 5);
                                    break;
                                case 4:
                                    stateCode = 0x204;
                                    aboutPanel = new TextPanel(166, 188);
                                    aboutPanel.setText("关于: \n"
                                            + "游戏平台\n"
                                            + "更多精彩请访问：\n"
                                            + "http://games.example\n"
                                            + "客服电话：\n"
                                            + "000-00000000\n"
                                            + "客服E-mail：\n"
                                            + "support@mail.example\n"
                                            + "\n"
                                            + "版权所有\n"
                                            + "示例工作室\n"
                                            + "2005\u00a9\n"
                                            + "Sample Studio\n"
                                            + "\n"
                                            + "制作组\n"
                                            + "企画：张三\n"
                                            + "程序：李四\n"
                                            + "美术：王五\n"
                                            + "音乐制作：zhao.liu\n"
                                            + "\n"
                                            + "更多详细信息请见：\n"
                                            + "www.studio.example\n"
                                            + "wap. studio.example");
                                    aboutPanel.setPosition(5, 5);
                                    break;
                                case 5:
                                    // 0xff00 stops the canvas on the next frame.
                                    stateCode = 0xff00;
                                    break;
                            }
                        }
                        break;
                    // Sound menu: keys 10/2 and 11/8 move the selection, 14, 5 and 15 activate it,
                    // and 16 returns to menu step 1 without rebuilding the cursor.
                    case 2:
                        super.clearScreen(0xffffff);
                        infoScreen.paint(g);
                        if (lastKey == 10 || lastKey == 2) {
                            infoScreen.selectPrevious();
                        } else if (lastKey == 11 || lastKey == 8) {
                            infoScreen.selectNext();
                        } else if (lastKey == 14 || lastKey == 5) {
                            infoScreen.activate();
                        } else if (lastKey == 15) {
                            infoScreen.activate();
                        } else if (lastKey == 16) {
                            stateCode = 0x201;
                        }
                        break;
                    // Help and about share one pattern: 10/2 and 11/8 scroll, and 16 returns to
                    // the menu and drops the panel so it is rebuilt next time.
                    case 3:
                        super.clearScreen(0);
                        helpPanel.paint(g);
                        if (lastKey == 10 || lastKey == 2) {
                            helpPanel.scrollDown();
                        } else if (lastKey == 11 || lastKey == 8) {
                            helpPanel.scrollUp();
                        } else if (lastKey == 16) {
                            stateCode = 0x201;
                            helpPanel = null;
                        }
                        break;
                    case 4:
                        super.clearScreen(0);
                        g.setColor(0);
                        aboutPanel.paint(g);
                        if (lastKey == 10 || lastKey == 2) {
                            aboutPanel.scrollDown();
                        } else if (lastKey == 11 || lastKey == 8) {
                            aboutPanel.scrollUp();
                        } else if (lastKey == 16) {
                            stateCode = 0x201;
                            aboutPanel = null;
                        }
                        break;
                }
                return;
            case 0x300:
                switch (stateLow) {
                    // The stage is loaded on the same frame the two-second timer starts; step 1
                    // then shows the hint until the timer expires.
                    case 0:
                        stageIndex = 0;
                        stateCode += 1;
                        splashTimer.start(2000L);
                        loadStage();
                        return;
                    case 1:
                        // When the timer runs out, the gameplay loop begins with the stage's
                        // music.
                        if (splashTimer.isExpired()) {
                            stateCode = 0x320;
                            playStageMusic();
                            return;
                        }
                        if (hintPanel == null) {
                            hintPanel = new TextPanel(176, 208);
                            hintPanel.setText("在游戏中按*"
                                    + "键可以进入神秘商店。发送短信让游戏更轻松，快去试试吧！");
                            // Placed 10 pixels above the bottom edge of the 208-high screen.
                            hintPanel.setPosition(0,
                                    208 - hintPanel.getHeight() - 10);
                        }
                        super.clearScreen(0);
                        hintPanel.paint(g);
                        return;
                    // These steps do nothing and leave stateCode unchanged.
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 18:
                        return;
                    // Reloads the current stage; step 0x11 then passes to the gameplay loop on the
                    // next frame.
                    case 0x10:
                        stateCode += 1;
                        loadStage();
                        return;
                    case 17:
                        nextState = 0x320;
                        break;
                    // Main gameplay loop. The map is drawn first, then either the banner alone or
                    // the mobs, drops, bosses and HUD, then any dialogue, then the number effects.
                    // Input, physics, mob updates and pickups follow only when no banner or
                    // dialogue is active.
                    case 0x1f:
                    case 0x20: {
                        super.clearScreen(0xffffff);
                        drawMap(g);
                        // While a banner is shown nothing else runs; when it scrolls off, the
                        // stage's next dialogue is chosen from stageIndex and subStage.
                        if (banner != null) {
                            drawBanner(g);
                            if (banner.isOffScreen()) {
                                banner = null;
                                Utils.collectGarbage();
                                if (stageIndex == 0 && subStage == 1) {
                                    startDialogue(1);
                                    return;
                                }
                                if (stageIndex == 1 && subStage == 0) {
                                    startDialogue(5);
                                    return;
                                }
                                if (stageIndex == 2 && subStage == 0) {
                                    startDialogue(8);
                                    return;
                                }
                            }
                            return;
                        }
                        // Stage 0 shows its opening dialogue over the bare map, so mobs, drops and
                        // HUD wait until subStage leaves 0.
                        if (stageIndex != 0 || subStage != 0) {
                            drawObstacles(g);
                            drawSprites(g);
                            // A boss list that has just emptied switches stateCode to a clear
                            // screen, 0x324 after stage 2 and 0x322 otherwise; the rest of the
                            // frame still runs.
                            if (updateEnemies(g)) {
                                stateCode = stageIndex == 2 ? 0x324 : 0x322;
                            }
                            // A finished death animation moves to the next low step, which from
                            // 0x320 is game over at 0x321.
                            if (drawHud(g)) {
                                nextState = stateCode + 1;
                                break;
                            }
                        }
                        // An open dialogue blocks play. Key 15 speeds up an unfinished dialogue or
                        // closes a finished one, and 16 closes it at once. Closing raises subStage
                        // by one and, at stage 0 step 0, starts the stage banner.
                        if (dialogue != null) {
                            drawDialogue(g);
                            if (lastKey != 15 && lastKey != 16) {
                                return;
                            }
                            if (!dialogue.isFinished() && lastKey != 16) {
                                dialogue.speedUp();
                                return;
                            }
                            dialogue = null;
                            Utils.collectGarbage();
                            if (stageIndex == 0 && subStage == 0) {
                                showBanner(0);
                            }
                            subStage++;
                            return;
                        }
                        if (dialogue == null) {
                            // Story triggers for the current stage
                            switch (stageIndex) {
                                case 0: {
                                    // Stage 0 story: step 2 opens at x 1368, step 3 spawns the
                                    // boss when the player stands on the y-160 floor between x
                                    // 1928 and 1960, and step 4 waits for the boss's death
                                    // animation. Each trigger opens a dialogue, and its dismissal
                                    // raises subStage, so no trigger repeats.
                                    if (subStage == 2 && player.x >= 1368) {
                                        startDialogue(2);
                                        break;
                                    }
                                    if (subStage == 3 && player.x >= 1928 && player.x <= 1960
                                            && player.y == 160) {
                                        Mob boss = new HuangfeihuEnemy();
                                        enemies.append(boss);
                                        boss.setPath(1976, 128, 2072, 128);
                                        startDialogue(3);
                                        SoundMenu.playMusic("boss1.mid", true);
                                        break;
                                    }
                                    Mob boss;
                                    // enemies.size is checked first because the boss leaves the
                                    // list once its death animation completes.
                                    if (subStage == 4 && enemies.size > 0
                                            && ((boss = (Boss) enemies.get(0)).getAnimation() == boss.animDieLeft
                                            || boss.getAnimation() == boss.animDieRight)) {
                                        startDialogue(4);
                                    }
                                    break;
                                }
                                case 1: {
                                    // Stage 1 has two triggers: the boss spawns at x 1928 with
                                    // dialogue 6, and dialogue 7 opens once its death animation
                                    // plays.
                                    if (subStage == 1 && player.x >= 1928) {
                                        TianwangEnemy secondBoss;
                                        (secondBoss = new TianwangEnemy()).setRange(123, 8, 129, 8);
                                        enemies.append(secondBoss);
                                        startDialogue(6);
                                        SoundMenu.playMusic("boss2.mid", true);
                                        break;
                                    }
                                    Mob boss;
                                    if (subStage == 2 && enemies.size > 0
                                            && ((boss = (Boss) enemies.get(0)).getAnimation() == boss.animDieLeft
                                            || boss.getAnimation() == boss.animDieRight)) {
                                        startDialogue(7);
                                    }
                                    break;
                                }
                                case 2: {
                                    // Past x 832, stage 2 opens dialogue 9 and adds an extra
                                    // Walker placed at (936, 144).
                                    if (subStage == 1 && player.x >= 832) {
                                        startDialogue(9);
                                        Walker walker = new Walker();
                                        walker.setRange(52, 8, 58, 8);
                                        walker.setPosition(936, 144);
                                        obstacles.append(walker);
                                        break;
                                    }
                                    // The final boss spawns when the player stands on the y-144
                                    // floor between x 1944 and 1960.
                                    if (subStage == 2 && player.x >= 1944 && player.x <= 1960
                                            && player.y == 144) {
                                        startDialogue(10);
                                        ErlangshenScene finalBoss;
                                        (finalBoss = new ErlangshenScene()).setRange(124, 6, 129, 6);
                                        enemies.append(finalBoss);
                                        SoundMenu.playMusic("boss3.mid", true);
                                        break;
                                    }
                                    // In stage 2, subStage 3 advances without any dialogue once
                                    // the boss's life falls below its maxHealth.
                                    if (subStage == 3) {
                                        Mob boss;
                                        if ((boss = (Boss) enemies.get(0)).health < boss.maxHealth) {
                                            subStage++;
                                        }
                                        break;
                                    }
                                    Mob boss;
                                    // Step 4 opens the closing dialogue when the boss starts
                                    // dying; raising subStage to 5 leaves no further trigger.
                                    if (subStage == 4 && ((boss = (Boss) enemies.get(0)).getAnimation() == boss.animDieLeft
                                            || boss.getAnimation() == boss.animDieRight)) {
                                        startDialogue(12);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        // Number effects are drawn with the map offset so they follow world
                        // positions.
                        digitDrawer.drawEffects(g, TileMap.current.x, TileMap.current.y);
                        // Key 18 opens the premium shop only while the last inventory slot holds
                        // 0.
                        if (lastKey == 18 && Player2.slots[Player2.slots.length - 1] == 0) {
                            nextState = 0xf00;
                            break;
                        }
                        // Key 15 opens the inventory screen, and key 16 returns to the menu with
                        // continue enabled.
                        if (lastKey == 15) {
                            nextState = 0x340;
                            break;
                        }
                        if (lastKey == 16) {
                            stateCode = 0x200;
                            canRetry = true;
                            return;
                        }
                        // The action key only interacts while the player stands still with no mob
                        // near. A keeper in reach opens the shop; otherwise a treasure tile in
                        // front is opened with the open animation (6 facing left, 5 facing right).
                        if ((lastKey == 14 || lastKey == 5) && Player2.moveState == 0 && !isNearEnemy()) {
                            if ((npcId = player.findShop()) != -1) {
                                nextState = 0x330;
                                break;
                            }
                            if (trySpawnDrop()) {
                                player.setAnim(player.facing == 2 ? 6 : 5, false);
                                return;
                            }
                        }
                        // State 3 is death: movement and actions are skipped, and only the
                        // animation advances.
                        if (Player2.state != 3) {
                            // Movement input
                            switch (Player2.moveState) {
                                // Standing on ground (feet on a tile boundary above a solid row):
                                // an attack in progress freezes movement, and key 10 jumps. A held
                                // direction walks if the player already faces it, otherwise it
                                // only turns. Off ground, the player starts falling.
                                case 0:
                                    if (player.y % TileMap.current.tileHeight == 0
                                            && !isPassable(player.x, player.y, player.width,
                                            TileMap.current.tileWidth, TileMap.current.tileHeight)) {
                                        if (Player2.state == 1) {
                                            break;
                                        }
                                        if (lastKey == 10) {
                                            Player2.startJump();
                                            player.setAnim(player.facing == 2 ? 2 : 1, true);
                                            break;
                                        }
                                        if (keys.isDown(12)) {
                                            if (player.facing == 2) {
                                                player.walkLeft();
                                                player.setAnim(0, true);
                                                break;
                                            }
                                            player.facing = 2;
                                            player.setAnim(4, false);
                                            break;
                                        }
                                        if (keys.isDown(13)) {
                                            if (player.facing == 3) {
                                                player.walkRight();
                                                player.setAnim(11, true);
                                                break;
                                            }
                                            player.facing = 3;
                                            player.setAnim(3, false);
                                            break;
                                        }
                                        // Restores the idle pose (4 facing left, 3 facing right)
                                        // unless it is already showing, so the animation is not
                                        // restarted every frame.
                                        if (Player2.state == 0 && player.anim != 4 && player.anim != 3) {
                                            player.setAnim(player.facing == 2 ? 4 : 3, false);
                                        }
                                        break;
                                    }
                                    Player2.startFall();
                                    player.setAnim(player.facing == 2 ? 2 : 1, true);
                                    break;
                                // Walking on ground: key 10 can start a jump in the same frame.
                                // Pressing the facing direction accelerates and the opposite one
                                // brakes twice; holding neither or both brakes once more. Walking
                                // off an edge starts a fall.
                                case 1:
                                    if (player.y % TileMap.current.tileHeight == 0
                                            && !isPassable(player.x, player.y, player.width,
                                            TileMap.current.tileWidth, TileMap.current.tileHeight)) {
                                        if (lastKey == 10) {
                                            Player2.startJump();
                                            player.setAnim(player.facing == 2 ? 2 : 1, true);
                                        }
                                        if (keys.isDown(12) && player.facing == 2
                                                || keys.isDown(13) && player.facing == 3) {
                                            Player2.accelerate();
                                        } else if (keys.isDown(12) && player.facing == 3
                                                || keys.isDown(13) && player.facing == 2) {
                                            Player2.decelerate();
                                            Player2.decelerate();
                                        }
                                        if (keys.isDown(13) == keys.isDown(12)) {
                                            Player2.decelerate();
                                        }
                                        break;
                                    }
                                    Player2.startFall();
                                    player.setAnim(player.facing == 2 ? 2 : 1, true);
                                    break;
                                // Rising, with air steering: a press or hold toward the facing
                                // side accelerates an existing move or starts one. Toward the
                                // other side it brakes twice, and with no direction it brakes
                                // once. Any horizontal motion then brakes once more, and the jump
                                // table index steps forward.
                                case 2:
                                    if ((lastKey != 12 && !keys.isDown(12) || player.facing != 2)
                                            && (lastKey != 13 && !keys.isDown(13) || player.facing != 3)) {
                                        if ((lastKey != 12 && !keys.isDown(12) || player.facing != 3)
                                                && (lastKey != 13 && !keys.isDown(13) || player.facing != 2)) {
                                            if (keys.isDown(12) == keys.isDown(13)) {
                                                Player2.decelerate();
                                            }
                                        } else if (Player2.moving) {
                                            Player2.decelerate();
                                            Player2.decelerate();
                                        }
                                    } else if (Player2.moving) {
                                        Player2.accelerate();
                                    } else {
                                        if (player.facing == 2) {
                                            player.walkLeft();
                                        } else {
                                            player.walkRight();
                                        }
                                        Player2.moveState = 2;
                                    }
                                    if (Player2.moving) {
                                        Player2.decelerate();
                                    }
                                    Player2.nextIndex();
                                    break;
                                // Falling uses the same steering as rising without the extra
                                // brake, and the jump table index steps back.
                                case 3:
                                    if ((lastKey != 12 && !keys.isDown(12) || player.facing != 2)
                                            && (lastKey != 13 && !keys.isDown(13) || player.facing != 3)) {
                                        if ((lastKey != 12 && !keys.isDown(12) || player.facing != 3)
                                                && (lastKey != 13 && !keys.isDown(13) || player.facing != 2)) {
                                            if (keys.isDown(12) == keys.isDown(13)) {
                                                Player2.decelerate();
                                            }
                                        } else if (Player2.moving) {
                                            Player2.decelerate();
                                            Player2.decelerate();
                                        }
                                    } else {
                                        if (Player2.moving) {
                                            Player2.accelerate();
                                        } else if (player.facing == 2) {
                                            player.walkLeft();
                                        } else {
                                            player.walkRight();
                                        }
                                        Player2.moveState = 3;
                                    }
                                    Player2.prevIndex();
                                    break;
                                default:
                                    break;
                            }
                            // Action input
                            switch (Player2.state) {
                                // Idle action state: the action key starts the first attack (anim
                                // 9 facing left, 10 facing right), and the down key (8 or 11)
                                // crouches.
                                case 0:
                                    if (lastKey != 14 && lastKey != 5) {
                                        if (lastKey != 8 && lastKey != 11) {
                                            break;
                                        }
                                        Player2.crouch();
                                        player.setAnim(player.facing == 2 ? 8 : 7, false);
                                        break;
                                    }
                                    player.startAttack();
                                    player.setAnim(player.facing == 2 ? 9 : 10, false);
                                    break;
                                // Attacking: another action press queues the next combo hit.
                                // During anim 9, or anim 10 before frame 7, it queues the second
                                // hit; during anim 12, or anim 14 before frame 7, it queues the
                                // third. The down key still crouches when no action key is
                                // pressed.
                                case 1:
                                    if (!keys.isDown(14) && lastKey != 14 && lastKey != 5) {
                                        if (keys.isDown(11) || lastKey == 11) {
                                            Player2.crouch();
                                            player.setAnim(player.facing == 2 ? 8 : 7, false);
                                        }
                                    } else if (player.anim != 9 && (player.anim != 10 || Player2.attackFrame() >= 7)) {
                                        if (player.anim == 12 || player.anim == 14 && Player2.attackFrame() < 7) {
                                            player.secondComboQueued = true;
                                        }
                                    } else {
                                        player.comboQueued = true;
                                    }
                                    // When Player2.isAnimationDone() is true, a queued combo starts
                                    // its next animation: 9/10 leads to 12/14, and 12/14 leads to
                                    // 13/15. Anims 16 and 17 drop the player into a fall.
                                    // Otherwise the action state returns to 0.
                                    if (Player2.isAnimationDone()) {
                                        if (player.anim != 9 && player.anim != 10 || !player.comboQueued) {
                                            if (player.anim != 12 && player.anim != 14 || !player.secondComboQueued) {
                                                if (player.anim != 17 && player.anim != 16) {
                                                    Player2.state = 0;
                                                } else {
                                                    Player2.moveState = 3;
                                                    Player2.state = 0;
                                                    player.setAnim(player.facing == 2 ? 2 : 1, true);
                                                }
                                            } else {
                                                player.setAnim(player.facing == 2 ? 13 : 15, false);
                                                player.secondComboQueued = false;
                                            }
                                        } else {
                                            player.setAnim(player.facing == 2 ? 12 : 14, false);
                                            player.comboQueued = false;
                                        }
                                    }
                                    // Hit frame of the attack
                                    if (Player2.attackFrame() == 5) {
                                        // The strike box is 24 by 30 pixels ending at the foot
                                        // line, placed 12 to 36 pixels ahead on the facing side;
                                        // each mob's box is centred on its x with its bottom at
                                        // its y. Every overlapping mob and boss takes
                                        // player.attackPower().
                                        for (int i = 0; i < obstacles.size; i++) {
                                            Mob mob = (Mob) obstacles.get(i);
                                            if (Utils.rectsOverlap(mob.x - mob.width / 2, mob.y - mob.getHeight(),
                                                    mob.width, mob.getHeight(), player.x + (player.facing == 2 ? -36 : 12),
                                                    player.y - 30, 24, 30)) {
                                                mob.hit(player.attackPower());
                                            }
                                        }
                                        for (int i = 0; i < enemies.size; i++) {
                                            Mob mob = (Mob) enemies.get(i);
                                            if (Utils.rectsOverlap(mob.x - mob.width / 2, mob.y - mob.getHeight(),
                                                    mob.width, mob.getHeight(), player.x + (player.facing == 2 ? -36 : 12),
                                                    player.y - 30, 24, 30)) {
                                                mob.hit(player.attackPower());
                                            }
                                        }
                                    }
                                    break;
                                // Crouching lasts while key 11 is held; releasing it restores the
                                // idle pose.
                                case 2:
                                    if (!keys.isDown(11)) {
                                        Player2.state = 0;
                                        player.setAnim(player.facing == 2 ? 4 : 3, false);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Physics runs only on frames where player.tick() reports true; steps
                            // come from the speed tables at speedIndex and jumpIndex, and each
                            // step passes through the wall, ceiling or ground scans.
                            if (player.tick()) {
                                int x1 = player.x;
                                int y = player.y;
                                int dx = 0;
                                switch (Player2.moveState) {
                                    case 1:
                                        if (player.facing == 2) {
                                            int step = -Physics.xSpeeds[Player2.speedIndex];
                                            player.x = findLeftWall(x1, y, player.width, player.height, step,
                                                    TileMap.current.tileWidth, TileMap.current.tileHeight);
                                            // A wall cut the step short, so walking stops and the
                                            // idle pose returns: at speed 4, a move of only -2
                                            // means blocked.
                                            if (player.x - x1 > -Physics.xSpeeds[Player2.speedIndex]) {
                                                Player2.moving = false;
                                                Player2.moveState = 0;
                                                player.setAnim(player.facing == 2 ? 4 : 3, false);
                                            }
                                            break;
                                        }
                                        if (player.facing == 3) {
                                            int step = Physics.xSpeeds[Player2.speedIndex];
                                            player.x = findRightWall(x1, y, player.width, player.height, step,
                                                    TileMap.current.tileWidth, TileMap.current.tileHeight);
                                            if (player.x - x1 < Physics.xSpeeds[Player2.speedIndex]) {
                                                Player2.moving = false;
                                                Player2.moveState = 0;
                                                player.setAnim(player.facing == 2 ? 4 : 3, false);
                                            }
                                        }
                                        break;
                                    // Rising: horizontal motion continues only while moving, and a
                                    // wall stops just the horizontal part.
                                    case 2: {
                                        if (Player2.moving && player.facing == 2) {
                                            int step = -Physics.xSpeeds[Player2.speedIndex];
                                            player.x = findLeftWall(x1, y, player.width, player.height, step,
                                                    TileMap.current.tileWidth, TileMap.current.tileHeight);
                                            player.syncPosition();
                                            if (player.x - x1 > -Physics.xSpeeds[Player2.speedIndex]) {
                                                Player2.moving = false;
                                            }
                                        } else if (Player2.moving && player.facing == 3) {
                                            dx = Physics.xSpeeds[Player2.speedIndex];
                                            player.x = findRightWall(x1, y, player.width, player.height, dx,
                                                    TileMap.current.tileWidth, TileMap.current.tileHeight);
                                            player.syncPosition();
                                            if (player.x - x1 < Physics.xSpeeds[Player2.speedIndex]) {
                                                Player2.moving = false;
                                            }
                                        }
                                        // The rise uses the x already moved this frame, and a head
                                        // bump that shortens it switches to falling.
                                        int dy = -Physics.ySpeeds[Player2.jumpIndex];
                                        player.y = findCeiling(player.x, y, player.width, player.height, dy,
                                                TileMap.current.tileWidth, TileMap.current.tileHeight);
                                        int movedY = player.y - y;
                                        if (movedY > -Physics.ySpeeds[Player2.jumpIndex]) {
                                            Player2.moveState = 3;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (Player2.moving && player.facing == 2) {
                                            dx = -Physics.xSpeeds[Player2.speedIndex];
                                            player.x = findLeftWall(x1, y, player.width, player.height, dx,
                                                    TileMap.current.tileWidth, TileMap.current.tileHeight);
                                            player.syncPosition();
                                            if (player.x - x1 > -Physics.xSpeeds[Player2.speedIndex]) {
                                                Player2.moving = false;
                                            }
                                        } else if (Player2.moving && player.facing == 3) {
                                            dx = Physics.xSpeeds[Player2.speedIndex];
                                            player.x = findRightWall(x1, y, player.width, player.height, dx,
                                                    TileMap.current.tileWidth, TileMap.current.tileHeight);
                                            player.syncPosition();
                                            if (player.x - x1 < Physics.xSpeeds[Player2.speedIndex]) {
                                                Player2.moving = false;
                                            }
                                        }
                                        // The fall step is passed as the ground scan's reach; a
                                        // returned move shorter than the step means landing.
                                        int dy = Physics.ySpeeds[Player2.jumpIndex];
                                        player.y = findGround(player.x, y, player.width, dy,
                                                TileMap.current.tileWidth, TileMap.current.tileHeight);
                                        int movedY = player.y - y;
                                        if (movedY < Physics.ySpeeds[Player2.jumpIndex]) {
                                            Player2.inAir = false;
                                            // After landing, the player walks on with the walk
                                            // anim (0 left, 11 right) if horizontal motion
                                            // remains; otherwise the player stands idle.
                                            if (Player2.moving) {
                                                Player2.moveState = 1;
                                                player.setAnim(player.facing == 2 ? 0 : 11, true);
                                                break;
                                            }
                                            Player2.moveState = 0;
                                            player.setAnim(player.facing == 2 ? 4 : 3, false);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // Dead player: only the animation advances.
                            player.tick();
                        }
                        player.syncPosition();
                        player.isArrived();
                        // Every regular mob and every boss is updated after the player has moved.
                        for (int i = 0; i < obstacles.size; i++) {
                            ((Mob) obstacles.get(i)).update();
                        }
                        for (int i = 0; i < enemies.size; i++) {
                            ((Boss) enemies.get(i)).update();
                        }
                        // Pick up drops touched by the player
                        for (int i = 0; i < sprites.size; i++) {
                            Spawn drop;
                            int dropX = (drop = (Spawn) sprites.get(i)).x;
                            int dropY = drop.y;
                            // A drop's 16x16 box is tested against the player's box, which is
                            // centred on x with its bottom at the foot line.
                            if (Utils.rectsOverlap(dropX, dropY, 16, 16, player.x - player.width / 2, player.y - player.height,
                                    player.width, player.height)) {
                                // Type 15 adds the drop's value to gold, capped at 999, so 980
                                // plus 40 gives 999; any other type applies its power-up.
                                if (drop.getType() == 15) {
                                    Player2.gold += ((Bullet) drop).value;
                                    if (Player2.gold > 999) {
                                        Player2.gold = 999;
                                    }
                                } else {
                                    player.activatePowerUp(drop.getType());
                                }
                                // Removed after pickup, with i stepped back so the next drop is
                                // not skipped.
                                sprites.remove(i);
                                i--;
                            }
                        }
                        tileMap.update();
                        return;
                    }
                    // Game over: on the next frame whose key value is not -100, it returns to the
                    // menu and drops the player, so the next new game builds a fresh one.
                    case 0x21:
                        g.setColor(0xff0000);
                        GraphicsState.drawStringCentered(g, " 游戏结束 ", 88, 104);
                        if (lastKey != -100) {
                            stateCode = 0x200;
                            stageIndex = 0;
                            subStage = 0;
                            player = null;
                        }
                        return;
                    // Stage clear: advances stageIndex, loads the next stage and resumes play with
                    // its music.
                    case 0x22:
                        g.setColor(0xff0000);
                        GraphicsState.drawStringCentered(g, "过关", 88, 104);
                        if (lastKey != -100) {
                            stageIndex += 1;
                            subStage = 0;
                            loadStage();
                            stateCode = 0x320;
                            playStageMusic();
                        }
                        return;
                    // Final clear after stage 2: releases the player and returns to the menu.
                    case 0x24:
                        player = null;
                        Utils.collectGarbage();
                        nextState = 0x200;
                        break;
                    // Keeper shop entry: resets both cursors, starts in the stock row and rolls
                    // fresh stock, then falls through so the shop draws in the same frame.
                    case 0x30:
                        stateCode += 1;
                        shopIndex = 0;
                        shopItem = 0;
                        shopMode = 0;
                        shopStock = rollShopStock();
                    case 0x31: {
                        g.setClip(0, 0, 177, 209);
                        int imgW = images.get("shopbackground.png").getWidth();
                        int imgH = images.get("shopbackground.png").getHeight();
                        // Tiles the background over the 176x208 screen, with one extra row and
                        // column absorbing the remainder: a 50-pixel tile gives 4 columns (200
                        // pixels) and 5 rows (250 pixels).
                        for (int x = 0; x < 176 / imgW + 1; x++)
                            for (int y = 0; y < 208 / imgH + 1; y++)
                                g.drawImage(images.get("shopbackground.png"), x * imgW, y * imgH, 0);
                        dialogAnim.setSequence(1);
                        dialogAnim.setOrigin(0, 0);
                        dialogAnim.paint(g);
                        // The keeper portrait is chosen by npcId, for example npc1.png.
                        g.drawImage(images.get("npc" + npcId + ".png"), 134, 4, 0);
                        // Mode 0 shows the highlighted stock item's two name columns and its price
                        // after any shield discount. Mode 1 shows the selected slot's item and a
                        // sell price of 70% of base, so 50 shows as 35.
                        if (shopMode == 0) {
                            g.setColor(0xffffff);
                            g.drawString(ItemNames.names[shopStock[shopItem]][1],
                                    13, 15, 0);
                            g.drawString(ItemNames.names[shopStock[shopItem]][0], 116, 52, 0);
                            g.drawString(priceOf(shopStock[shopItem]) + "", 117, 97, 0);
                            g.setColor(0xff00ff);
                            // Highlight square behind the chosen stock icon; the icons sit 22
                            // pixels apart.
                            g.fillRect(111 + 22 * shopItem, 71, 18, 18);
                        } else {
                            g.setColor(0xffffff);
                            g.drawString(ItemNames.names[Player2.slots[shopIndex]][1],
                                    5, 163, 0);
                            g.drawString(ItemNames.names[Player2.slots[shopIndex]][0], 6, 97, 0);
                            g.drawString(Spawn.prices[Player2.slots[shopIndex]] * 7 / 10 + "", 117, 97, 0);
                            g.setColor(0xff00ff);
                            // Slot highlight on a three-column grid, 22 pixels across and 21 down.
                            g.fillRect(2 + shopIndex % 3 * 22, 115 + shopIndex / 3 * 21, 18, 18);
                        }
                        for (int i = 0; i < shopStock.length; i++) {
                            drawItemIcon(g, shopStock[i], 113 + 22 * i, 73);
                        }
                        for (int i = 0; i < Player2.slots.length; i++) {
                            drawItemIcon(g, Player2.slots[i], 3 + i % 3 * 22, 117 + i / 3 * 21);
                        }
                        // Items cell 8 is drawn beside the gold amount; the clip is reset
                        // afterwards so the text is not cut.
                        drawItemIcon(g, 8, 60, 189);
                        g.setClip(0, 0, 177, 209);
                        g.setColor(0xffffff);
                        g.drawString("" + Player2.gold, 83, 191, 0);
                        g.setColor(0xff0000);
                        g.drawString(" 退出 ", 139, 191, 0);

                        // Left and right move within the current row. Up from the top slot row
                        // returns to the stock row, down from the stock row enters the slots at
                        // index 0, and down from the first slot row moves three slots ahead.
                        if (lastKey == 12 || lastKey == 4) {
                            if (shopMode == 0 && shopItem > 0) {
                                shopItem -= 1;
                            } else if (shopMode == 1 && shopIndex > 0) {
                                shopIndex -= 1;
                            }
                        } else if (lastKey == 13 || lastKey == 6) {
                            if (shopMode == 0 && shopItem < shopStock.length - 1) {
                                shopItem += 1;
                            } else if (shopMode == 1 && shopIndex < Player2.slots.length - 1) {
                                shopIndex += 1;
                            }
                        } else if (lastKey == 10 || lastKey == 2) {
                            if (shopMode == 1) {
                                if (shopIndex / 3 > 0) {
                                    shopIndex -= 3;
                                } else {
                                    shopMode = 0;
                                    shopItem = 0;
                                }
                            }
                        } else if (lastKey == 11 || lastKey == 8) {
                            if (shopMode == 0) {
                                shopMode = 1;
                                shopIndex = 0;
                            } else if (shopIndex / 3 == 0) {
                                shopIndex += 3;
                            }
                        } else if (lastKey == 14 || lastKey == 5) {
                            // Buying needs enough gold and a successful Player2.addItem; only then
                            // is the stock entry emptied (type 0) and the price paid, so a refused
                            // add costs nothing.
                            if (shopMode == 0) {
                                int price = priceOf(shopStock[shopItem]);
                                if (Player2.gold >= price && Player2.addItem(shopStock[shopItem])) {
                                    shopStock[shopItem] = 0;
                                    Player2.gold -= price;
                                }
                            } else {
                                // Selling is left to Player2.sellItem for the selected slot.
                                Player2.sellItem(shopIndex);
                            }
                        } else if (lastKey == 16) {
                            nextState = 0x320;
                            break;
                        }
                        return;
                    }
                    // Inventory entry: the cursor resets to slot 0, and the code falls through to
                    // draw at once.
                    case 0x40:
                        stateCode += 1;
                        shopIndex = 0;
                    case 0x41: {
                        // The HUD is drawn under the inventory box; its return value is ignored
                        // here.
                        drawHud(g);
                        g.setClip(55, 60, 67, 89);
                        dialogAnim.setSequence(2);
                        dialogAnim.setOrigin(55, 60);
                        dialogAnim.paint(g);
                        g.setColor(0xffffff);
                        g.drawString(
                                ItemNames.names[Player2.slots[shopIndex]][0],
                                60, 65, 0);
                        g.setColor(0xff00ff);
                        g.fillRect(57 + shopIndex % 3 * 22, 85 + shopIndex / 3 * 21, 18, 18);
                        for (int i = 0; i < Player2.slots.length; i++) {
                            // Only slots holding an item (above 0) get an icon.
                            if (Player2.slots[i] > 0) {
                                drawItemIcon(g, Player2.slots[i], 58 + i % 3 * 22, 85 + i / 3 * 21);
                            }
                        }
                        g.setColor(0xffffff);
                        g.drawRect(55, 130, 66, 17);
                        g.setClip(55, 60, 67, 89);
                        g.setColor(0xffffff);
                        String info = ItemNames.names[Player2.slots[shopIndex]][1];
                        g.drawString(info, 59, 130, 0);
                        // The cursor moves on a 3x2 grid of indices 0–5: left and right by one
                        // within 0–5, up and down by three between the rows.
                        if (lastKey == 12 || lastKey == 4) {
                            if (shopIndex > 0) {
                                shopIndex -= 1;
                            }
                        } else if (lastKey == 13 || lastKey == 6) {
                            if (shopIndex < 5) {
                                shopIndex += 1;
                            }
                        } else if (lastKey == 10 || lastKey == 2) {
                            if (shopIndex >= 3) {
                                shopIndex -= 3;
                            }
                        } else if (lastKey == 11 || lastKey == 8) {
                            if (shopIndex < 3) {
                                shopIndex += 3;
                            }
                        } else if (lastKey == 14 || lastKey == 5) {
                            // The action key uses the selected slot's item; key 15 closes the
                            // inventory.
                            player.useItem(shopIndex);
                        } else if (lastKey == 15) {
                            nextState = 0x320;
                            break;
                        }
                        return;
                    }
                    default:
                        return;
                }
                break;
            // These modes do nothing.
            case 0x400:
                return;
            case 0x500:
                return;
            case 0xf00:
                switch (stateLow) {
                    // Premium shop list: 10/2 and 11/8 move the red highlight, and 16 leaves to
                    // gameplay through the break below the switch. Key 15 records the choice as
                    // 1–3 in order.selected and moves to the confirmation step.
                    case 0: {
                        super.clearScreen(0);
                        g.setColor(0xffffff);
                        GraphicsState.drawStringCentered(g, "神秘商店", 88, 10);
                        for (int i = 0; i < shopItems.length; i++) {
                            shopItems[i].textColor = (i == shopIndex0 ? 0xff0000
                                    : 0xffffff);
                            shopItems[i].paint(g);
                        }
                        g.setColor(0xffffff);
                        // The soft-key labels sit in the bottom corners.
                        g.drawString("购买", 5, 203, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString("返回", 171, 203, Graphics.BOTTOM | Graphics.RIGHT);
                        if (lastKey == 10 || lastKey == 2) {
                            if (shopIndex0 > 0) {
                                shopIndex0 -= 1;
                            }
                        } else if (lastKey == 11 || lastKey == 8) {
                            if (shopIndex0 < shopItems.length - 1) {
                                shopIndex0 += 1;
                            }
                        } else if (lastKey == 16) {
                            break;
                        } else if (lastKey == 15) {
                            stateCode += 1;
                            order.selected = shopIndex0 + 1;
                        }
                        return;
                    }
                    // Confirmation step: the text for the chosen item is built once and centred in
                    // the area above the soft-key labels. Key 15 sends the order and goes to the
                    // waiting step; key 16 goes back to the list.
                    case 1: {
                        if (shopTipPanel == null) {
                            shopTipPanel = new TextPanel(176, 208);
                            if (order.selected == 1) {
                                shopTipPanel
                                        .setText("购买青龙偃月刀，只需点击确认发送短信，短信资费1.5元");
                            } else if (order.selected == 2) {
                                shopTipPanel
                                        .setText("\u8d2d\u4e70\u8299\u84c9\u59d0\u59d0\u7b26\uff0c\u53ea\u9700\u70b9\u51fb\u786e\u8ba4\u53d1\u9001\u77ed\u4fe1\uff0c\u77ed\u4fe1\u8d44\u8d391.5\u5143");
                            } else if (order.selected == 3) {
                                shopTipPanel
                                        .setText("购买流油猪蹄，只需点击确认发送短信，短信资费1.5元");
                            }
                            shopTipPanel.setPosition(0, (188 - shopTipPanel
                                    .getHeight()) / 2);
                            shopTipPanel.textColor = 0xffffff;
                        }
                        super.clearScreen(0);
                        shopTipPanel.paint(g);
                        g.setColor(0xffffff);
                        g.drawString("发送", 5, 203, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString("返回", 171, 203, Graphics.BOTTOM | Graphics.RIGHT);
                        if (lastKey == 15) {
                            resetOrder();
                            stateCode += 1;
                            shopTipPanel = null;
                        } else if (lastKey == 16) {
                            stateCode -= 1;
                            shopTipPanel = null;
                        }
                        return;
                    }
                    // Waiting step, redrawn each frame until the order state reads 2 (one step on,
                    // success) or 3 (two steps on, failure).
                    case 2: {
                        super.clearScreen(0);
                        g.setColor(0xffffff);
                        GraphicsState.drawStringCentered(g, "正在发送", 88, 104);
                        if (orderStatus() == 2) {
                            stateCode += 1;
                        } else if (orderStatus() == 3) {
                            stateCode += 2;
                        }
                        return;
                    }
                    // Success: confirming grants the item for the selected entry (type 4, 10 or
                    // 14) and returns to play.
                    case 3: {
                        super.clearScreen(0);
                        g.setColor(0xffffff);
                        GraphicsState.drawStringCentered(g, "发送成功", 88, 104);
                        g.drawString("确定", 5, 203, Graphics.BOTTOM | Graphics.LEFT);
                        if (lastKey == 15) {
                            stateCode = 0x320;
                            switch (order.selected) {
                                case 1:
                                    Player2.addItem(4);
                                    break;
                                case 2:
                                    Player2.addItem(10);
                                    break;
                                case 3:
                                    Player2.addItem(14);
                                    break;
                            }
                        }
                        return;
                    }
                    // Failure: key 15 goes back to the waiting step and sends again, and key 16
                    // falls to the shared exit back to gameplay.
                    case 4:
                        super.clearScreen(0);
                        g.setColor(0xffffff);
                        GraphicsState.drawStringCentered(g, "发送失败", 88, 104);
                        g.drawString("重新发送", 5, 203, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString("返回", 171, 203, Graphics.BOTTOM | Graphics.RIGHT);
                        if (lastKey == 15) {
                            stateCode -= 2;
                            resetOrder();
                            return;
                        }
                        if (lastKey == 16) {
                            break;
                        }
                        return;
                    default:
                        return;
                }
                // Reached only by the breaks in steps 0 and 4.
                nextState = 0x320;
                break;
            case 0xff00:
                stop();
                return;
            default:
                return;
        }
        // Commits the state chosen by branches that broke out of the switch.
        stateCode = nextState;
    }

    /**
     * Picks the track for resuming play: the boss tune while subStage is at the boss-fight step (4
     * in stages 0 and 2, 2 in stage 1), the stage tune otherwise. Any other stage number leaves
     * the music unchanged.
     */
    private void playStageMusic() {
        String musicFile;
        switch (stageIndex) {
            case 0:
                musicFile = subStage == 4 ? "boss1.mid" : "stage1.mid";
                break;
            case 1:
                musicFile = subStage == 2 ? "boss2.mid" : "stage2.mid";
                break;
            case 2:
                musicFile = subStage == 4 ? "boss3.mid" : "stage3.mid";
                break;
            default:
                return;
        }
        SoundMenu.playMusic(musicFile, true);
    }

}
