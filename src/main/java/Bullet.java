/**
 * A scoring pickup spawn of kind 15 carrying a point value at its position.
 */
public final class Bullet extends Spawn{
    
    public int value;
    
    public Bullet(int val, int pos_x, int pos_y) {
        super(15, pos_x, pos_y);
        value = val;
    }
    
    public final int getType() {
        return 15;
    }
}
