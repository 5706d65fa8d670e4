/**
 * A soldier mob with 3 life and 1 damage. Its constructor builds the sprite from one animation
 * script and the named image, and starts it facing right.
 */
public final class Walker extends Mob {
	public Walker()
	{
		this("xiaobing_tile.png");
	}
	
	public Walker(String imgName) {
		super();
		health = 3;
		maxHealth = 3;
		damage = 1;
		try {
			Animator animator = new Animator("/tianbing.script");
			// The image fills slot 0 of the script's image table, replacing any image decoded
			// there.
			animator.addImage(MainGame.images.get(imgName));
			sprite = new SpritePlayer(animator);
			sprite.setAnimation(animFaceRight);
		}
		catch (Exception ex) {
			// the soldier stays without a sprite
		}
	}
}
