/**
 * Sprite with abstract step and isFinished hooks and an empty reset that subclasses may override.
 */
public abstract class Task extends RenderedSprite {
    public abstract void step();
    public abstract boolean isFinished();
    public void reset() {}
}
