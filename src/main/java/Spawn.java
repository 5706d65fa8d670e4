/**
 * Spawn point of a level from 1 to 15, with y stored 16 less than given. rollDamage maps weapons 1
 * to 4 onto weaponDamage, but weapon 4 deals 9 instead when randomBelow(100) is at most 30, a 31
 * in 100 chance; any other weapon throws.
 */
public class Spawn{
     public int type;
     public int x;
     public int y;
     public static final int[] weaponDamage={1, 2, 3, 6};
     public static final int[] prices={0, 50, 100, 300, 700, 100, 500, 300, 500, 800, 800, 300, 400, 50, 400};

    public static final int rollDamage(int weaponType) {
        if (weaponType < 1 || weaponType > 4) {
            throw new IllegalArgumentException();
        }
        if (weaponType >= 4 && Utils.randomBelow(100) <= 30) {
            return 9;
        }
        return weaponDamage[weaponType - 1];
    }
    
    public Spawn(int type, int x, int y) {
        // Level must be 1 to 15. prices holds 15 entries.
        if (type < 1 || type > 15) {
            throw new IllegalArgumentException();
        }
        this.type = type;
        this.x = x;
        this.y = y - 16;
    }

    public int getType() { return type; }

}
