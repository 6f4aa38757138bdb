package unnamed;

/**
 * A small regular expression (see PatternCompiler for its syntax) matched against whole names.
 */
public final class Regex {
	private final RangeSet[][] sets;
	private final boolean[][] repeats;

	public Regex(String pattern) {
		PatternCompiler compiler = new PatternCompiler(pattern);
		sets = compiler.sets;
		repeats = compiler.repeats;
	}

	/**
	 * Turns a '|'-separated list of wildcards ('*' any run, '?' one character, anything else
	 * literal) into a pattern; an empty filter gives one that matches every name.
	 */
	public static String toPattern(String filter) {
		if (filter.length() == 0) {
			// ".*" also matches an empty name.
			return ".*";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < filter.length(); i++) {
			char c = filter.charAt(i);
			if (c == '*') {
				sb.append(".*");
			} else if (c == '?') {
				sb.append('.');
			} else if (c == '|') {
				sb.append('|');
			} else {
				// Every other character is escaped, so a '.' or '\' in the filter matches only
				// itself.
				sb.append('\\').append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @return true when the pattern matches the input from position from to its end
	 */
	public boolean matches(CharSource input, int from) {
		for (int a = 0; a < sets.length; a++) {
			if (matchAt(a, 0, input, from)) {
				return true;
			}
		}
		return false;
	}

	private boolean matchAt(int a, int item, CharSource input, int pos) {
		if (item == sets[a].length) {
			// A match must use up the whole input; a prefix match is not enough.
			return input.isAtEnd(pos);
		}
		if (repeats[a][item]) {
			// Tries zero repeats first, then one more each time while the characters fit.
			while (true) {
				if (matchAt(a, item + 1, input, pos)) {
					return true;
				}
				if (input.isAtEnd(pos) || !contains(sets[a][item], input.charAt(pos))) {
					return false;
				}
				pos++;
			}
		}
		return !input.isAtEnd(pos) && contains(sets[a][item], input.charAt(pos))
				&& matchAt(a, item + 1, input, pos + 1);
	}

	private static boolean contains(RangeSet set, char c) {
		// Every range is checked because RangeSet keeps its ranges unsorted.
		for (int i = 0; i < set.count; i++) {
			if (c >= set.starts[i] && c <= set.ends[i]) {
				return true;
			}
		}
		return false;
	}
}
