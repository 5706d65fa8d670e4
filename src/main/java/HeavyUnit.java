public final class HeavyUnit extends Spawn {

    public HeavyUnit(int power, int baseHeight) {
        // Level 12. Spawn stores the offset as baseHeight minus 16.
        super(12, power, baseHeight);
    }
}
