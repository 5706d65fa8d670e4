public final class LightUnit extends Spawn {

    public LightUnit(int x, int y) {
        // Level 8. Spawn stores the offset as y minus 16.
        super(8, x, y);
    }
}
