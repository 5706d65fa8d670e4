/*
 * Text that moves down speed pixels per paint until y reaches 110, waits delay milliseconds, then
 * moves again until isOffScreen sees y past 220.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends RenderedSprite
{
	public String text;
	public int speed = 10;
	public long delay;
	public long nextMoveTime;

	public ScrollingText(long scrollDelay)
	{
		this.delay = scrollDelay;
	}

	public final boolean isOffScreen()
	{
		if (y > 220)
		{
			return true;
		}
		return false;
	}

	public final void paint(Graphics g)
	{
		g.setClip(0, 0, 176, 220);
		if (y < 110)
		{
			translate(0, speed);
			// For example, y 100 plus speed 10 gives 110, so the pause starts on this frame.
			if (y >= 110)
			{
				nextMoveTime = System.currentTimeMillis() + delay;
			}
		}
		else if (System.currentTimeMillis() > nextMoveTime)
		{
			translate(0, speed);
		}
		// Four black copies offset by one pixel outline the white text.
		g.setColor(0);
		GraphicsState.drawStringCentered(g, text, x + 1, y);
		GraphicsState.drawStringCentered(g, text, x - 1, y);
		GraphicsState.drawStringCentered(g, text, x, y + 1);
		GraphicsState.drawStringCentered(g, text, x, y - 1);
		g.setColor(0xFFFFFF);
		GraphicsState.drawStringCentered(g, text, x, y);
	}
}
