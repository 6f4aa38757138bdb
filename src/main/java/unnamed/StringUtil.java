package unnamed;

import java.util.Vector;

/**
 * String helpers that CLDC lacks.
 */
public final class StringUtil {
	private StringUtil() {
	}

	/**
	 * Splits s on any of the delimiter characters. Empty tokens are dropped, so "a,,b" gives two
	 * tokens and a text made only of delimiters gives none.
	 */
	public static String[] split(String s, String delimiters) {
		Vector tokens = new Vector();
		DelimitedTokenizer tokenizer = new DelimitedTokenizer(s, delimiters);
		while (tokenizer.hasMoreTokens()) {
			tokens.addElement(tokenizer.nextToken());
		}
		String[] result = new String[tokens.size()];
		tokens.copyInto(result);
		return result;
	}

	/**
	 * Joins the parts with the separator between them.
	 */
	public static String join(String separator, String[] parts) {
		StringBuffer buffer = new StringBuffer();
		// No parts give an empty string; one part gives it without a separator.
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				buffer.append(separator);
			}
			buffer.append(parts[i]);
		}
		return buffer.toString();
	}

	/**
	 * Returns s with every occurrence of from replaced by to.
	 */
	public static String replace(String s, String from, String to) {
		StringBuffer buffer = new StringBuffer(s);
		replace(buffer, from, to);
		return buffer.toString();
	}

	/**
	 * Replaces every occurrence of from in the buffer by to, left to right; replaced text is not
	 * searched again.
	 */
	public static void replace(StringBuffer buffer, String from, String to) {
		// An empty pattern would match at the same position forever.
		if (from.length() == 0) {
			return;
		}
		// Searches run on this snapshot, and shift maps its positions into the edited buffer:
		// replacing "a" with "bb" in "aXa" moves the second match from 2 to 3.
		String s = buffer.toString();
		int at = s.indexOf(from);
		int shift = 0;
		while (at >= 0) {
			buffer.delete(at + shift, at + shift + from.length());
			buffer.insert(at + shift, to);
			shift += to.length() - from.length();
			at = s.indexOf(from, at + from.length());
		}
	}

	/**
	 * True when s is a decimal integer, with an optional leading minus sign.
	 */
	public static boolean isNumber(String s) {
		// "" and "-" alone are both rejected.
		int start = s.startsWith("-") ? 1 : 0;
		if (s.length() == start) {
			return false;
		}
		for (int i = start; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
