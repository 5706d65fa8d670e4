/**
 * Creates a Spawn with fixed kind 13 at the given position.
 */
public final class SolidTile extends Spawn
{
	public SolidTile(int x, int y)
	{
		super(13, x, y);
	}
}
