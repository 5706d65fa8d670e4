/*
 * Plays a list of frames centred at the inherited x, y, holding each one for the number of step
 * calls given in frameDelays. After reset both arrays are null: paint then draws nothing and
 * isFinished reports true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Task
{
	public Image[] frames;
	public int[] frameDelays = null;

	private int frameIndex = 0, frameTick = 0;

	@Override
	public final void paint(Graphics g)
	{
		if (frameDelays == null) return;
		if (frameIndex < frames.length && frames[frameIndex] != null)
			g.drawImage(frames[frameIndex], x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void step()
	{
		frameTick++;
		if (frameTick >= frameDelays[frameIndex])
		{
			frameIndex++;
			frameTick = 0;
		}
	}

	public final boolean isFinished()
	{
		// Null delays count as finished, so a sprite that was reset reports done.
		return !(frameDelays != null && frameIndex < frameDelays.length);
	}

	public void reset()
	{
		frameDelays = null;
		if (frames == null) return;
		int i;
		for (i = 0; i < frames.length; i++)
			frames[i] = null;
		frames = null;
	}
}
