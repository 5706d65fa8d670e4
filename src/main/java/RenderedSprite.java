/*
 * Base for Rect subclasses that paint themselves; the sized constructor places them at the origin.
 */
import javax.microedition.lcdui.Graphics;

public abstract class RenderedSprite extends Rect
{
	public RenderedSprite()
	{
	}

	public RenderedSprite(int width, int height)
	{
		super(0, 0, width, height);
	}

	public abstract void paint(Graphics g);
}
