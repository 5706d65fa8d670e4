/**
 * Mutable pair of an int and a name. Both fields are public.
 */
public final class Frame
{
	public int speaker;
	public String text;

	/**
	 * Stores both arguments as given, with no checks; a null text is kept.
	 */
	public Frame(int speaker, String text)
	{
		this.speaker = speaker;
		this.text = text;
	}
}
