/**
 * A Mob marked as a boss; it adds no members of its own.
 */
public abstract class Boss extends Mob {
}
