import javax.microedition.lcdui.Image;

public final class MonsterFrames extends AnimatedSprite {
   

    public MonsterFrames() {
        images = new Image[]{Assets.imageCache.getImage("monternet.png"), Assets.imageCache.getImage("mg.png")};
        frameDelays = new int[]{5, 5};
        super.setPosition(88, 104);
    }

    /**
     * Resets the base first, then drops both frame images from the shared image cache.
     */
    public final void reset() {
        super.reset();
        Assets.imageCache.removeImage("monternet.png");
        Assets.imageCache.removeImage("mg.png");
    }
}
