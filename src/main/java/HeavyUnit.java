public final class HeavyUnit extends Spawn {

    public HeavyUnit(int x, int y) {
        // Level 12. Spawn stores the offset as y minus 16.
        super(12, x, y);
    }
}
