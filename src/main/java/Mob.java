/*
 * Base class for roaming enemies. Each one patrols between a home point and a patrol point,
 * attacks the player when close, takes hits and dies. update runs once per frame and dispatches on
 * the current SpritePlayer animation: walk animations advance until the enemy arrives, windup
 * waits at an end, attack and hurt play out and then patrol resumes, and a death animation reports
 * true once it has finished. engagePlayer switches to an attack when the player is within range,
 * and hit applies damage and chooses a hurt or death animation. setRange or setPath must place the
 * enemy first, and subclasses must assign sprite.
 */
import javax.microedition.lcdui.Graphics;

///漫游中的敌人
public abstract class Mob extends MovingSprite {
    
    /**
     * Only addHealth changes it; hit and update never read it.
     */
    public int maxHealth;
    public int health; //血,可用血
    public int damage; //伤害
    public int defense; //防御
    /**
     * One end of the patrol. update flips targetX between homeX and patrolX and always targets
     * homeY.
     */
    public int homeX;   //出生点x
    public int homeY;   //出生点y
    /*
     * 来回出击时，一个点到另一个点
     */
    public int patrolX;
    /**
     * Reset to 0 on entering windup. Its initial 100 already exceeds the 30-call wait.
     */
    public int actionTimer = 100;   //到达巡逻点后的停留计时
    public SpritePlayer sprite; //帧动画
    /**
     * Sequence indices into the sprite's script, in left/right pairs. They are fields rather than
     * constants, so a subclass can remap them to its own script's sequence order.
     */
    public int animFaceLeft = 0;
    public int animFaceRight = 1;
    public int animAttackLeft = 2;
    public int animAttackRight = 3;
    public int animDieLeft = 4;
    public int animDieRight = 5;
    public int animHurtLeft = 6;
    public int animHurtRight = 7;
    public int animWindupLeft = 8;
    public int animWindupRight = 9;
 
    /**
     * 20x30 footprint with a 16 px step.
     */
    public Mob() {
        super.width = 20;
        super.height = 30;
        super.stepX = 16;
    }
    
    /**
     * The same offset is added to both maxHealth and health.
     */
    public final void addHealth(int offset) {
        // The offset may be negative, and neither value is clamped.
        maxHealth += offset;
        health += offset;
    }
    
    public final int getAnimation() {
        // Throws NullPointerException when sprite was never assigned, for example after a
        // subclass's loading failed.
        return sprite.getAnimation();
    }
    
    public final boolean advanceAnimation() {
        return sprite.advance();
    }
    
    /**
     * Returns true only once a death animation has finished; every other path returns false.
     */
    public final boolean update() {
        int currentAnim;
        // While the hero is raged, every enemy except a BaseScreen stands still. Only hurt and
        // death animations keep advancing, and death is never reported here.
        if(!(this instanceof Boss) && Player2.instance.isRaged()) {
            if(getAnimation() == animHurtLeft || getAnimation() == animHurtRight || getAnimation() == animDieLeft || getAnimation() == animDieRight) {
                advanceAnimation();
            }
            return false;   //人物在激狂状态下分情况
        }else {
            // Exactly one branch below runs per call, chosen by the current animation. An index
            // that matches none of the branches leaves the enemy unchanged.
            currentAnim = sprite.getAnimation();
            // actionTimer counts up only when engagePlayer returns false, because &&
            // short-circuits, so a nearby player pauses the wait.
            if(currentAnim == animWindupLeft) {
                // In windup, wait more than 30 calls unless the player comes in range, then walk
                // to the other end of the patrol.
                if(!engagePlayer() && actionTimer++ > 30) {
                    // setTarget runs first, so the facing test reads the new target.
                    setTarget(targetX == homeX?patrolX:homeX, homeY);
                    // Example: if targetX was patrolX, the target becomes homeX and the enemy
                    // walks with its face-left animation.
                    sprite.setAnimation(targetX == homeX?animFaceLeft:animFaceRight);
                }else {
                    // This advances either the windup or the attack that engagePlayer has just
                    // set.
                    advanceAnimation();

                }
            }else
                if(currentAnim == animWindupRight) {
                // Mirror of the left windup branch.
                if(!engagePlayer() && actionTimer++ > 30) {
                    setTarget(targetX == homeX?patrolX:homeX, homeY);
                    sprite.setAnimation(targetX == homeX?animFaceLeft:animFaceRight);
                }else {
                    advanceAnimation();
                }
            }else
                if(currentAnim == animFaceLeft) {
                
                // The player check comes first. Only when it is false does the walk advance, and
                // isArrived runs only when sprite.advance() returns true, because &&
                // short-circuits.
                if(!engagePlayer()) {
                    // On reaching the patrol point, switch to windup and restart the wait counter.
                    if(sprite.advance() && super.isArrived()) {

                        sprite.setAnimation(animWindupLeft);
                        actionTimer = 0;
                    }
                }else {
                    advanceAnimation();
                }
            }else
                if(currentAnim == animFaceRight) {
                // Mirror of the face-left branch.
                if(!engagePlayer()) {
                    if(sprite.advance() && super.isArrived()) {
                        sprite.setAnimation(animWindupRight);
                        actionTimer = 0;
                    }
                }else {
                    advanceAnimation();
                }
            }else {
                    /******出击*****/
                if(currentAnim == animAttackLeft) {
                    // The attack keeps playing while the player is in range. If the player has
                    // crossed to the other side, engagePlayer swaps in the opposite attack
                    // instead.
                    if(isAnimationDone() && !engagePlayer()) {
                        setTarget(targetX == homeX?patrolX:homeX, homeY);
                        // After the attack ends with the player out of range, resume patrol. Here
                        // heading to homeX faces right.
                        sprite.setAnimation(targetX == homeX?animFaceRight:animFaceLeft);
                    }else {
                        advanceAnimation();

                    }
                    /*******<关键点>判断人物是否挨打<关键点>*******/
                    if(sprite.getFrame() == 4 && Utils.rectsOverlap(x + (sprite.getAnimation() == animAttackRight?-width / 2:-width / 2 - 32), y - getHeight(), 64, getHeight(), Player2.instance.x - Player2.instance.width / 2, Player2.instance.y - Player2.instance.getHeight(), Player2.countWeapons(), Player2.instance.getHeight())) {
                        Player2.instance.takeDamage(damage);
                    }
                }else
                    if(currentAnim == animAttackRight) {
                    if(isAnimationDone() && !engagePlayer()) {
                        setTarget(targetX == homeX?patrolX:homeX, homeY);
                        sprite.setAnimation(targetX == homeX?animFaceRight:animFaceLeft);
                    }else {
                        advanceAnimation();
                    }
                    // Same frame-4 hit test as the left attack.
                    if(sprite.getFrame() == 4 && Utils.rectsOverlap(x + (sprite.getAnimation() == animAttackRight?-width / 2:-width / 2 - 32), y - getHeight(), 64, getHeight(), Player2.instance.x - Player2.instance.width / 2, Player2.instance.y - Player2.instance.getHeight(), Player2.countWeapons(), Player2.instance.getHeight())) {
                        Player2.instance.takeDamage(damage);
                    }
                }else
                    /******受伤*****/
                    if(currentAnim == animHurtLeft) {
                    // A finished hurt animation resumes patrol when the player is away. Otherwise
                    // engagePlayer may turn it straight into an attack.
                    if(isAnimationDone() && !engagePlayer()) {
                        setTarget(targetX == homeX?patrolX:homeX, homeY);
                        sprite.setAnimation(targetX == homeX?animFaceRight:animFaceLeft);
                    }else {
                        advanceAnimation();
                    }
                    
                }else
                    if(currentAnim == animHurtRight) {
                    if(isAnimationDone() && !engagePlayer()) {
                        setTarget(targetX == homeX?patrolX:homeX, homeY);
                        sprite.setAnimation(targetX == homeX?animFaceRight:animFaceLeft);
                    }else {
                        advanceAnimation();
                    }
                }else
                    /******死亡*****/
                    if(currentAnim == animDieLeft) {
                    // Reports true only after the death animation has finished.
                    if(isAnimationDone()) {
                        return true;
                    }else {
                        advanceAnimation();
                    }
                }else
                    if(currentAnim == animDieRight) {
                    if(isAnimationDone()) {
                        return true;
                    }else {
                        advanceAnimation();
                    }
                }
            }
        }
        // Reached by every branch except a finished death animation.
        return false;
    }
    
    public final boolean isAnimationDone() {
        return sprite.isAnimationDone();
    }
    
    public final void spawnDrop() {
        Spawn spawn;
        // For a roll of 0 to 99: below 70 a Bullet, 70 to 89 a SolidTile, 90 to 94 a HeavyUnit, 95
        // to 99 a LightUnit.
        int roll = Utils.randomBelow(100);

        //掉落东西的逻辑
        if(roll < 70) {
            spawn = new Bullet(Utils.randomRange(30,50), x, y);
        }else if(roll < 90) {
            spawn = new SolidTile(x, y);
        }else if(roll < 95) {
            spawn = new HeavyUnit(x, y);
        }else if(roll < 100) {
            spawn = new LightUnit(x, y);
        }else {
            // No drop for a roll of 100 or more.
            return;
        }
        // Every drop is added to the shared MainGame.sprites list at the enemy's position.
        MainGame.sprites.add(spawn);
    }

    public final boolean engagePlayer() { //敌人接近打人
        // With no hero, or a hero at 0 health or less, enemies never engage.
        if(Player2.instance == null || Player2.health <= 0) {
            return false;
        }
        // Engage within 32 px horizontally and 16 px vertically. The attack is set only when not
        // already playing, so it is not reapplied every call.
        if(Math.abs(x - Player2.instance.x) <= 32 && Math.abs(y - Player2.instance.y) <= 16) {
            //朝向人物一侧攻击
            if(x < Player2.instance.x && sprite.getAnimation() != animAttackRight) {
                sprite.setAnimation(animAttackRight);
            }else if(x >= Player2.instance.x && sprite.getAnimation() != animAttackLeft) {
                sprite.setAnimation(animAttackLeft);
            }
            // Returns true whenever the player is in range, even if the attack was already
            // playing.
            return true;
        }else {
            //没有接近人物范围
            return false;
        }
    }
    //受伤, 返回 true 表示被打死
    public final boolean hit(int amount) {
        int hurt_damage;
        // A dying enemy ignores further hits. Damage is reduced by defense, and a hit that does
        // not exceed defense does nothing.
        if(sprite.getAnimation() == animDieLeft || sprite.getAnimation() == animDieRight) {
             return false;
        }
        if((hurt_damage = amount - defense) <= 0) {
            return false;
        }
        health -= hurt_damage;
        // The number shown is the reduced damage. For example, amount 5 against defense 2 removes
        // 3 health and shows 3.
        MainGame.drawNumber(hurt_damage, x, y - getHeight());

        // Death needs health below 0. For example 4 health hit for 4 leaves 0 and survives.
        if(health < 0) {
            // The drop spawns as soon as the killing hit lands, before the death animation plays.
            spawnDrop();
            // Death plays on the side of the current animation.
            if(sprite.getAnimation() == animWindupLeft || sprite.getAnimation() == animFaceLeft || sprite.getAnimation() == animAttackLeft || sprite.getAnimation() == animHurtLeft) {
                sprite.setAnimation(animDieLeft);
            }
            // No die animation is in the left list, so at most one of these two switches happens.
            if(sprite.getAnimation() == animWindupRight || sprite.getAnimation() == animFaceRight || sprite.getAnimation() == animAttackRight || sprite.getAnimation() == animHurtRight) {
                sprite.setAnimation(animDieRight);
            }
            // true marks the killing hit; later hits return false because of the die check at the
            // top.
            return true;
        }else {
            // An enemy already in a hurt animation keeps it; only windup, walk and attack switch
            // to hurt.
            if(sprite.getAnimation() == animWindupLeft || sprite.getAnimation() == animFaceLeft || sprite.getAnimation() == animAttackLeft) {
                sprite.setAnimation(animHurtLeft);
            }
            if(sprite.getAnimation() == animWindupRight || sprite.getAnimation() == animFaceRight || sprite.getAnimation() == animAttackRight) {
                sprite.setAnimation(animHurtRight);
            }
            return false;
        }
    }
    //只是设置过程点而已。
    public final void setPath(int x, int y, int patrolX, int targetY) {
        // Places the enemy at its home point and makes patrolX the first target. targetY is taken
        // as given here, while later target flips in update use homeY.
        homeX = x;
        super.x = x;
        homeY = y;
        super.y = y;
        this.patrolX = patrolX;
        super.targetX = patrolX;
        super.targetY = targetY;
    }
    //按16*16像素
    public final void setRange(int spawn_tile_x, int spawn_tile_y, int pre_tile_x,int pre_tile_y) {
        // Tile to pixel: x is the tile centre and y its bottom edge. For example tile (2, 3) gives
        // (40, 64).
        setPath(spawn_tile_x * 16 + 8, (spawn_tile_y + 1) * 16, pre_tile_x * 16 + 8,(pre_tile_y + 1) * 16);
    }
    // 调用sprite.render。
    public final void paint(Graphics g) {
        // Same 16/32 origin shift as Hero, plus the map scroll.
        sprite.render(g, x - 16 + TileMap.current.x, y - 32 + TileMap.current.y);
    }
}
