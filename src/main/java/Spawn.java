public class Spawn{
     public int level;
     public int power;
     public int offsetY;
     public static final int[] bulletTypes={1, 2, 3, 6};
     public static final int[] scores={0, 50, 100, 300, 700, 100, 500, 300, 500, 800, 800, 300, 400, 50, 400};

    /**
     * Accepts levels 1 to 4. At level 4, randomBelow(100) <= 30 covers 31 of 100 values, so type 9
     * comes up about 31% of the time.
     */
    public static final int randomType(int monsterLevel) {
        if (monsterLevel < 1 || monsterLevel > 4) {
            throw new IllegalArgumentException();
        }
        if (monsterLevel >= 4 && Utils.randomBelow(100) <= 30) {
            return 9;
        }
        return bulletTypes[monsterLevel - 1];
    }
    
    public Spawn(int level, int power, int offsetY) {
        // Level must be 1 to 15. scores holds 15 entries.
        if (level < 1 || level > 15) {
            throw new IllegalArgumentException();
        }
        this.level = level;
        this.power = power;
        // The stored offset is the given value minus 16, so 100 becomes 84.
        this.offsetY = offsetY - 16;
    }

    public int getLevel() { return level; }

}
