/**
 * Mutable pair of an int and a name. Both fields are public.
 */
public final class Frame
{
	public int speaker;
	public String text;

	public Frame(int value1, String name1)
	{
		this.speaker = value1;
		this.text = name1;
	}
}
