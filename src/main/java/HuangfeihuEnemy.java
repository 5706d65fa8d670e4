public final class HuangfeihuEnemy extends Boss
{
	public HuangfeihuEnemy()
	{
		// health and maxHealth start equal (12). Any loading failure below is ignored.
		health = 12;
		maxHealth = 12;
		damage = 2;
		try
		{
			Animator animator = new Animator("/huangfeihu.script");
			animator.addImage(MainGame.images.get("huangfeihu_tile.png"));
			sprite = new SpritePlayer(animator);
			sprite.setAnimation(animFaceRight);
		}
		catch (Exception e)
		{
		}
	}
}
