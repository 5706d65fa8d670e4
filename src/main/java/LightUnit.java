public final class LightUnit extends Spawn {

    public LightUnit(int power, int baseHeight) {
        // Level 8. Spawn stores the offset as baseHeight minus 16.
        super(8, power, baseHeight);
    }
}
