public final class TianwangEnemy extends BaseScreen
{
	public TianwangEnemy()
	{
		// health and originX start equal (14). Any loading failure below is ignored.
		health = 14;
		originX = 14;
		attackId = 2;
		try
		{
			Animator animator = new Animator("/tianwang.script");
			animator.addImage(GameResources.imageCache.getImage("tianwang_tile.png"));
			sprite = new SpritePlayer(animator);
			sprite.setAnimation(animationId);
		}
		catch (Exception e)
		{
		}
	}
}
