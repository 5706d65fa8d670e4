/*
 * Base for short-lived sprites: EffectList shifts each one by its velocity, 3 px up by default,
 * until age passes lifetime; only render draws, and paint is empty.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Effect extends RenderedSprite {

    public int velocityX = 0;
    public int velocityY = -3;
    public int age = 0;
    public int lifetime = 20;

    public Effect(EffectList owner, int width, int height) {
        super(width, height);
    }

    public final void paint(Graphics g) {
    }

    public abstract void render(Graphics g, int cameraX, int cameraY);
}
