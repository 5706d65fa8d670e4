/**
 * Mutable pair of an int and a name. Both fields are public.
 */
public final class NamedValue
{
	public int value;
	public String name;

	public NamedValue(int value1, String name1)
	{
		this.value = value1;
		this.name = name1;
	}
}
