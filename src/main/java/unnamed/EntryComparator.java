package unnamed;

/**
 * Orders two entries for ArrayUtil.sort.
 */
public interface EntryComparator {

	/**
	 * @return a negative value, zero or a positive value as o1 sorts before, with or after o2
	 */
	int compareEntries(Object o1, Object o2);
}
