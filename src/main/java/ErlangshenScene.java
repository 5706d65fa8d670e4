public final class ErlangshenScene extends BaseScreen {
   
    public ErlangshenScene() {
        originX = 17;
        health = 17;
        attackId = 2;
        // If the script or the image fails to load, sprite is not assigned and the constructor
        // still returns normally.
        try {
            Animator animator = new Animator("/erlangshen.script");
            animator.addImage(Assets.imageCache.getImage("erlangshen_tile.png"));
            sprite = new SpritePlayer(animator);
            sprite.setAnimation(animFaceRight);
        } catch (Exception e) {
            return;
        }
    }
}
