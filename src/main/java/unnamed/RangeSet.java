package unnamed;

/**
* RangeSets are helper classes like bitsets. Ranges sets are used to encode the
* various character data.
*/
final class RangeSet {
	int starts[]= null;
	int ends[]= null;
	int count= 0;
	private int capacity= 16;

	RangeSet(PatternCompiler rs) {
		starts= new int[capacity];
		ends= new int[capacity];
	}

	/**
	 * Shifts later ranges down one slot; an index past count is ignored.
	 */
	private void removeRange(int i) {
		if (count == 0 || i >= count)
		return;
		for (i++; i < count; i++){
			if (i - 1 >= 0) {
				starts[i - 1]= starts[i];
				ends[i - 1]= ends[i];
			}
		}
		count--;
	}

	private void addRange(int start, int end) {
		int i;

		// Each merge removes a range and restarts the scan, because the widened range may now
		// touch ranges already checked.
		l: for (;;) {
			for (i= 0; i < count; i++){
				// Ranges are closed at both ends: [3,5] already covers [4,5].
				if (start >= starts[i] && end <= ends[i]) // we have it already
				return;
				if (start <= starts[i] && end >= ends[i]) {
					removeRange(i);
					continue l;
				} else {
					if (start >= starts[i] && start <= ends[i]) {
						start= starts[i];
						removeRange(i);
						continue l;
					} else {
						if (end >= starts[i] && end <= ends[i]) {
							end= ends[i];
							removeRange(i);
							continue l;
						}
					}
				}
			}
			break l;
		}
		// realloc if needed
		if (count >= capacity) {
			int new_starts[];
			int new_ends[];
			// Doubles capacity, so 16 grows to 32, then 64.
			capacity= capacity << 1; // 2**x
			new_starts= new int[capacity];
			new_ends= new int[capacity];

			System.arraycopy(starts, 0, new_starts, 0, count);
			System.arraycopy(ends, 0, new_ends, 0, count);

			starts= new_starts;
			ends= new_ends;
		}
		starts[count]= start;
		ends[count]= end;
		count++;
	}

	final void setRange(int start, int end, boolean set) {
		int i;

		if(set){
			addRange(start, end);
		} else {
			int s= start;
			int e= end;
			RangeSet rs= this;
			i= 0;
			// Every range that meets [s, e] is cut; a changed or removed range is looked at again
			// at the same index.
			while(i < count) {
				while(true){
					if (rs.starts[i] >= s && rs.ends[i] <= e) {
						// case 1: the range lies within [s, e]
						rs.removeRange(i);
						break;
					}
					if (s >= rs.starts[i] && e <= rs.ends[i]) {
						// case 2: [s, e] lies within the range, split it
						int sc= rs.starts[i];
						int ec= rs.ends[i];
						boolean u1= false;
						boolean u2= false;
						rs.removeRange(i);
						if (sc < s) {
							u1= true;
						}
						if (e < ec) {
							u2= true;
						}
						if (u1) {
							// Adds back the part left of the cleared span; clearing [4,6] from
							// [1,9] leaves [1,3] and [7,9].
							rs.addRange(sc, s-1);
						}
						if (u2) {
							rs.addRange(e+1, ec);
						}
						return;
					}
					if (rs.starts[i] >= s && rs.starts[i] <= e) {
						// case 3: the range starts within [s, e]
						rs.starts[i] = e+1;
						
						break;
					}
					if (rs.ends[i] >= s && rs.ends[i] <= e) {
						// case 4: the range ends within [s, e]
						rs.ends[i] = s-1;
						break;
					}
					i++;
					break;
				}
			}
		}
	}

	/**
	* @param ch
	* @param set true means that ch should be in the set.
	*/
	final void setChar(char ch, boolean set) {
		this.setRange(ch, ch, set);
	}
}
