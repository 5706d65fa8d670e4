public final class JuLingShen
extends Enemy
{
    public JuLingShen() {
        this("julingshen_tile.png");
    }
    
    /**
     * Four health and attack 1. If loading throws, sprite stays unset.
     */
    public JuLingShen(String imgName) {
        super.health = 4;
        originX = 4;
        super.attackId = 1;
        try {
            Animator script = new Animator("/JuLingShen.script");
            script.addImage(Game.images.load(imgName));
            super.sprite = new SpritePlayer(script);
            // Starts facing right.
            super.sprite.setAnimation(animFaceRight);
        } catch (Exception e) {
        }
    }
}
