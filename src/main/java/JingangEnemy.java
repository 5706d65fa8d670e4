public final class JingangEnemy extends Enemy
{
	public JingangEnemy()
	{
		// health and originX start equal (6). Any loading failure below is ignored.
		health = 6;
		originX = 6;
		attackId = 2;
		try
		{
			Animator animator = new Animator("/Jingang.script");
			animator.addImage(GameResources.imageCache.getImage("jingang.png"));
			sprite = new SpritePlayer(animator);
			sprite.setAnimation(animationId);
		}
		catch (Exception e)
		{
		}
	}
}
