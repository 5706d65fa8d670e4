/**
 * Patrolling enemy whose animation comes from a fixed script plus a named image from
 * MainGame.images. The no-argument constructor supplies a default image name to the other
 * constructor, which sets all the stats.
 */
public final class Bouncer
extends Mob
{
    public Bouncer() {
        this("julingshen_tile.png");
    }
    
    /**
     * Four health and attack 1. If loading throws, sprite stays unset.
     */
    public Bouncer(String imgName) {
        super.health = 4;
        maxHealth = 4;
        super.damage = 1;
        try {
            Animator script = new Animator("/JuLingShen.script");
            script.addImage(MainGame.images.get(imgName));
            super.sprite = new SpritePlayer(script);
            // Starts facing right.
            super.sprite.setAnimation(animFaceRight);
        } catch (Exception e) {
        }
    }
}
