public final class TianwangEnemy extends Boss
{
	public TianwangEnemy()
	{
		// health and maxHealth start equal (14). Any loading failure below is ignored.
		health = 14;
		maxHealth = 14;
		damage = 2;
		try
		{
			Animator animator = new Animator("/tianwang.script");
			animator.addImage(MainGame.images.get("tianwang_tile.png"));
			sprite = new SpritePlayer(animator);
			sprite.setAnimation(animFaceRight);
		}
		catch (Exception e)
		{
		}
	}
}
