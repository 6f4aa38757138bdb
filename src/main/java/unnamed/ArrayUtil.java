package unnamed;

/**
 * Array helpers that CLDC lacks.
 */
public final class ArrayUtil {
	private ArrayUtil() {
	}

	/**
	 * Sorts the array in place in the comparator's order (insertion sort, stable).
	 */
	public static void sort(Object[] a, EntryComparator c) {
		// Arrays of length 0 or 1 are left unchanged.
		for (int i = 1; i < a.length; i++) {
			Object x = a[i];
			int j = i - 1;
			// The strict > stops at an equal element, so equal elements keep their order and the
			// sort stays stable.
			while (j >= 0 && c.compareEntries(a[j], x) > 0) {
				a[j + 1] = a[j];
				j--;
			}
			a[j + 1] = x;
		}
	}

	/**
	 * @return the elements as "[a, b]", or "null" for no array
	 */
	public static String toString(Object[] a) {
		if (a == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < a.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(a[i]);
		}
		return sb.append(']').toString();
	}
}
