/**
 * Patrolling enemy built from a fixed script and image that starts in its face-right animation and
 * passes damage 2 to the player on each landed attack.
 */
public final class Crawler extends Mob
{
	public Crawler()
	{
		// health and maxHealth start equal (6). Any loading failure below is ignored.
		health = 6;
		maxHealth = 6;
		damage = 2;
		try
		{
			Animator animator = new Animator("/Jingang.script");
			animator.addImage(MainGame.images.get("jingang.png"));
			sprite = new SpritePlayer(animator);
			sprite.setAnimation(animFaceRight);
		}
		catch (Exception e)
		{
		}
	}
}
