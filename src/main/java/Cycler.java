/*
 * Holds an index from 0 to max - 1 that steps forward or back, either stopping at the ends or
 * wrapping round; it draws nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class Cycler extends RenderedSprite
{
	public int index = 0;

	private int max;
	
	public Cycler(int max)
	{
		// Stored as the last valid index, e.g. 5 gives 4.
		this.max = max - 1;
	}

	public final void next(boolean wrap)
	{
		if (wrap || index < max)
			index++;
		if (index > max)
			index = 0;
	}
	
	public final void previous(boolean wrap)
	{
		if (wrap || index > 0)
			index--;
		if (index < 0)
			index = max;
	}

	@Override
	public final void paint(Graphics g)
	{
	}
}
