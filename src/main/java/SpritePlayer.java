/*
 * Wraps an Animator, passing calls through to it for stepping, querying and switching sequences.
 * Rendering clips to a full 176x208 area, then places the animator's origin at the given point
 * plus an optional per-sequence offset before painting.
 */
import javax.microedition.lcdui.Graphics;

public final class SpritePlayer {
    public Animator script;
    /**
     * Indexed by sequence number; either array may stay null.
     */
    public int[] offsetX;
    public int[] offsetY;

    public SpritePlayer(Animator script) {
        this.script = script;
    }

    public final boolean advance() {
        return script.advance();
    }

    public final int getAnimation() {
        return script.currentSequence;
    }

    public final boolean isAnimationDone() {
        return script.isAtSequenceEnd();
    }

    public final void setAnimation(int animation) {
        script.setSequence(animation);
    }

    /**
     * Missing arrays or out-of-range sequences give no shift.
     */
    private int getOffsetX(int index) {
        if (offsetX == null || index < 0 || index >= offsetX.length) {
            return 0;
        } else {
            return offsetX[index];
        }
    }

    private int getOffsetY(int index) {
        if (offsetY == null || index < 0 || index >= offsetY.length) {
            return 0;
        } else {
            return offsetY[index];
        }
    }

    public final void render(Graphics graphics, int x, int y) {
        // Resets to the whole 176x208 area, discarding any clip the caller set.
        graphics.setClip(0, 0, 176, 208);
        // Example: sequence 2 with offsetX[2]=-8 draws at x-8.
        script.setOrigin(x + getOffsetX(script.currentSequence), y + getOffsetY(script.currentSequence));
        script.paint(graphics);
    }

    public final int getFrame() {//直接返回了帧数据
        return script.currentFrame;
    }
}
