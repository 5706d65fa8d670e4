/**
 * Boss with 17 health and 2 damage whose sprite plays the erlangshen script on its tile image,
 * facing right; any load failure is swallowed.
 */
public final class ErlangshenScene extends Boss {
   
    public ErlangshenScene() {
        maxHealth = 17;
        health = 17;
        damage = 2;
        try {
            Animator animator = new Animator("/erlangshen.script");
            animator.addImage(MainGame.images.get("erlangshen_tile.png"));
            sprite = new SpritePlayer(animator);
            sprite.setAnimation(animFaceRight);
        } catch (Exception e) {
            return;
        }
    }
}
