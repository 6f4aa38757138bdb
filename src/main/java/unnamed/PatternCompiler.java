package unnamed;

import java.util.Vector;

/**
 * Compiles a Regex pattern: alternatives separated by '|', each a run of items; an item is '.'
 * (any character), '\' with the character it makes literal, or any other character as itself,
 * and may be followed by '*' (any number of times). Each item's characters are a RangeSet.
 */
final class PatternCompiler {
	/**
	 * The items of each alternative.
	 */
	RangeSet[][] sets;
	/**
	 * True where the item may repeat any number of times.
	 */
	boolean[][] repeats;

	PatternCompiler(String pattern) {
		Vector alternatives = new Vector();
		Vector items = new Vector();
		Vector stars = new Vector();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '|') {
				alternatives.addElement(new Vector[] {items, stars});
				items = new Vector();
				stars = new Vector();
			} else if (c == '*' && !items.isEmpty()) {
				// A second '*' only sets the same flag again, so "a**" compiles like "a*".
				stars.setElementAt(Boolean.TRUE, stars.size() - 1);
			} else {
				RangeSet set = new RangeSet(this);
				if (c == '.') {
					set.setRange(0, 0xffff, true);
				} else {
					// A trailing '\' has nothing after it and is taken literally as '\'.
					if (c == '\\' && i + 1 < pattern.length()) {
						c = pattern.charAt(++i);
					}
					set.setChar(c, true);
				}
				items.addElement(set);
				stars.addElement(Boolean.FALSE);
			}
		}
		// The last alternative is added after the loop. An empty pattern, or one ending in '|',
		// yields an empty alternative that matches only at the end of input.
		alternatives.addElement(new Vector[] {items, stars});
		sets = new RangeSet[alternatives.size()][];
		repeats = new boolean[alternatives.size()][];
		for (int a = 0; a < sets.length; a++) {
			Vector[] alternative = (Vector[]) alternatives.elementAt(a);
			sets[a] = new RangeSet[alternative[0].size()];
			alternative[0].copyInto(sets[a]);
			repeats[a] = new boolean[sets[a].length];
			for (int j = 0; j < sets[a].length; j++) {
				repeats[a][j] = ((Boolean) alternative[1].elementAt(j)).booleanValue();
			}
		}
	}
}
