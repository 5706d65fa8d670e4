/*
 * Holds the active effects, each drawing a cut-out image region, and draws, moves and expires them
 * once per drawEffects call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectList {

    public Vector effects = new Vector();

    public final void drawEffects(Graphics g, int cameraX, int cameraY) {
        for (int index = 0; index < effects.size(); index++) {
           Effect effect = (Effect) effects.elementAt(index);
            effect.render(g, cameraX, cameraY);
            // age is compared before it grows, so with lifetime 20 an effect is drawn 21 times and
            // moves after the first 20 draws; index-- keeps the next effect from being skipped
            // after a removal.
            if (effect.age++ < effect.lifetime) {
                effect.translate(effect.velocityX, effect.velocityY);
            } else {
                effects.removeElementAt(index);
                index--;
            }
        }
    }

    public final void addEffect(final Image source, final int posX, final int posY, final int srcX, final int srcY,final int width, final int height) {
        effects.addElement(new Effect(this, width, height) {
            public Image image;
            public int clipX;
            public int clipY;

            {
                image = source;
                setPosition(posX, posY);
                clipX = srcX;
                clipY = srcY;
            }

            public final void render(Graphics g, int cameraX, int cameraY) {
                // Draws the width by height region at clipX, clipY of the source image, at the
                // effect's position offset by the camera.
                GraphicsState.drawImageClipped(g, image, x + cameraX, y + cameraY, clipX, clipY, width, height);
            }
        });
    }
}
