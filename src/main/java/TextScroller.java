/*
 * Reveals wrapped text one character per advance, or two after speedUp. It paints the completed
 * lines and the partial current line, scrolling so the current line stays in the last visible row.
 * setText wraps the text to the sprite width and starts over.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScroller extends RenderedSprite
{
	//-----------------------------------------------------------------------
	// data
	//-----------------------------------------------------------------------
	public String[] lines = null;
	public boolean finished = false;
	
	//-----------------------------------------------------------------------
	// variables
	//-----------------------------------------------------------------------
	private int linesVisible = 0;
	private boolean fastForward = false;
	private int currentLine = 0;
	private int currentChar = 0;

	private Font font = Font.getDefaultFont();
	private int lineHeight = 18;
	private int color = 0xFFFFFF;

	//-----------------------------------------------------------------------
	// methods
	//-----------------------------------------------------------------------
	public TextScroller(int width, int height)
	{
		super(width, height);
		// Counts only whole rows: a height of 100 gives 5 rows of 18.
		linesVisible = height / lineHeight;
	}

	public final void speedUp()
	{
		fastForward = true;
	}

	public final void advance()
	{
		if (finished)
			return;
		
		int charsToAdvance = 1;
		if (fastForward)
		{
			charsToAdvance = 2;
			fastForward = false;
		}

		// Moves on only once the last character is showing; the step below then applies to the new
		// line, so it first shows two characters.
		if (currentLine < lines.length - 1
				&& currentChar == lines[currentLine].length() - 1)
		{
			currentLine++;
			currentChar = 0;
		}

		currentChar+=charsToAdvance;
		if (currentChar >= lines[currentLine].length()) {
		    currentChar = lines[currentLine].length() - 1;
		}
		
		if (currentLine == lines.length - 1
				&& currentChar == lines[currentLine].length() - 1)
		{
			finished = true;
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		g.setFont(font);
		
		int oldColor = g.getColor();
		g.setColor(color);
		
		int firstRow = Math.max(0, currentLine
				- (linesVisible - 1));

		int i;
		for (i = firstRow; i < currentLine; i++)
		{
			g.drawString(lines[i], x, y + (i - firstRow) * lineHeight,
					Graphics.LEFT | Graphics.TOP);
		}

		// An empty line clamps currentChar to -1, so nothing is drawn for it.
		if (currentChar >= 0)
		{
			g.drawString(lines[currentLine].substring(0, currentChar + 1), x,
					y + (currentLine - firstRow) * lineHeight,
					Graphics.LEFT | Graphics.TOP);
		}
		
		g.setColor(oldColor);
	}

	public final void setText(String text)
	{
		lines = Utils.wrapText(text, font, width);
		reset();
	}

	private void reset()
	{
		currentLine = 0;
		currentChar = 0;
		finished = false;
	}
}
