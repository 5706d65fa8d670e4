/**
 * Holds shared constant speed tables: two horizontal and five vertical values.
 */
public interface Physics {
	public static final int[] xSpeeds= {16,16};
	public static final int[] ySpeeds={18, 18, 14, 10, 6};
}
