/*
 * Two-frame splash animation of two cached images with a delay of 5 each, placed at (88, 104);
 * reset also releases both images from the cache.
 */
import javax.microedition.lcdui.Image;

public final class MonsterFrames extends AnimatedSprite {
   

    public MonsterFrames() {
        frames = new Image[]{MainGame.images.get("monternet.png"), MainGame.images.get("mg.png")};
        frameDelays = new int[]{5, 5};
        super.setPosition(88, 104);
    }

    public final void reset() {
        super.reset();
        MainGame.images.release("monternet.png");
        MainGame.images.release("mg.png");
    }
}
