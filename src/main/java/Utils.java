/*
 * Static helpers: a time-seeded random source, a quiet sleep, an edge-inclusive rectangle overlap
 * test and a line breaker that splits text to fit a pixel width in a given font.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Utils {

   private static Random random = new Random(System.currentTimeMillis());

    public static void collectGarbage() {
    	System.gc();
    }

    /**
     * The unsigned shift clears the sign bit, so the remainder is 0 to number-1; number below 1
     * throws.
     */
    public static int randomBelow(int number) {
        if (number < 1) {
            throw new IllegalArgumentException();
        }
        int rand = random.nextInt();
        rand = rand >>> 1;
        return rand % number;
    }

    /**
     * Both ends are included and argument order does not matter: randomRange(5, 2) returns 2 +
     * randomBelow(4), which is 2 to 5.
     */
    public static int randomRange(int min, int max) {
        if(min == max) {
            return min;
        } else {
            if (min > max) {
                return max + Utils.randomBelow(min - max+1);
            } else {
                return min + Utils.randomBelow(max - min+1);
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception skip) {
            return;
        }
    }

    public static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        // Shared edges count as overlap: x1 0, width1 10 and x2 10 pass, since 10 < 10 is false.
        if (x1 + width1 < x2 || x2 + width2 < x1 || y1 + height1 < y2 || y2 + height2 < y1) {
            return false;
        } else {
            return true;
        }
    }

	public static String[] wrapText(String text, Font font, int maxWidth) {
		return wrapText(text, font, maxWidth, " ,.?!");
	}

	/**
	 * Each loop pass cuts one line off remaining; on an exception the lines found so far are
	 * returned.
	 */
	public static String[] wrapText(String text, Font font, int maxWidth,
                                    String delimiters) {

       Vector vector = new Vector();
        String remaining = text;
        int minChars = 1;
        int chunkSize = 0;
        try {
            while (!remaining.equals("")) {
                int chunkEnd = remaining.indexOf("\n");
                // A newline whose text fits ends the line there; a newline at index 0 gives
                // chunkEnd 0, which yields an empty line.
                if (chunkEnd > 0
                        && font
                        .substringWidth(remaining, 0, chunkEnd) >= maxWidth) {
                    chunkEnd = -1;
                }
                if (chunkEnd == -1) {
                    // The width search starts from the previous line's length and steps one
                    // character at a time, down while the prefix is too wide or up while one more
                    // character still fits.
                    if (minChars <= remaining.length()) {
                        chunkEnd = minChars;
                        int increment = (font
                                .substringWidth(remaining, 0, chunkEnd) > maxWidth) ? -1
                                : 1;
                        if (chunkEnd < remaining.length()) {
                            while (font.stringWidth(remaining.substring(0,
                                    chunkEnd)) > maxWidth
                                    || font.stringWidth(remaining.substring(0,
                                            (chunkEnd + 1))) <= maxWidth) {
                                if ((chunkEnd = chunkEnd + increment) == remaining
                                        .length()) {
                                    break;
                                }
                            }
                        }
                        // Backs up to the last delimiter, which stays at the line's end, so with
                        // "ab cd" fitting to "ab c" the line becomes "ab "; with no delimiter the
                        // width cut stands.
                        if (!delimiters.equals("")) {
                            int originalEnd = chunkEnd;
                            if (chunkEnd < remaining.length()) {
                                boolean cut = false;
                                do {
                                    if (delimiters.indexOf(remaining.substring(
                                            chunkEnd - 1, chunkEnd)) != -1) {
                                        cut = true;
                                        break;
                                    }
                                } while ((--chunkEnd) != 0);
                                if (!cut) {
                                    chunkEnd = originalEnd;
                                }
                            }
                        }
                    } else {
                        // Fewer characters are left than the previous line held, so the rest
                        // becomes the last line.
                        chunkEnd = remaining.length();
                    }
                }

				minChars = chunkEnd;

				vector.addElement(remaining.substring(0, chunkEnd));
				if (chunkEnd == remaining.length()) {
					remaining = "";
				} else {
					remaining = remaining.substring(chunkEnd);
					// Drops the newline that ended this line.
					if (remaining.substring(0, 1).equals("\n")) {
						remaining = remaining.substring(1);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("getSubsection:" + e);
		}
		String[] result = new String[vector.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) vector.elementAt(i);
		}
		return result;
	}

}
