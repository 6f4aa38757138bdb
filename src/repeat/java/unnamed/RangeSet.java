/*
 * Keeps a set of inclusive integer ranges in parallel arrays, in no sorted order. Adding merges
 * the new range with any stored range it overlaps, while ranges that only touch, such as [1,3] and
 * [4,5], stay separate. Removing trims or splits the stored ranges. updateChar applies updateRange
 * to one character code. Only the first count slots of starts and ends are live, and the arrays
 * double when full.
 */
package unnamed;

/**
 * Set of integer ranges, kept as parallel arrays of start and end values.
 */
final class RangeSet {
    private int capacity = 16;

    int[] starts = new int[capacity];
    int[] ends = new int[capacity];
    int count = 0;

    /**
     * The argument is not stored or used.
     */
    RangeSet(ClassContext nclassContext) {

    }

    /**
     * Shifts the entries after index down one slot, keeping their order; an index at or beyond
     * count changes nothing.
     */
    private void removeAt(int index) {
        if (count == 0 || index >= count) {
            return;
        }
        for (int i = index + 1; i < count; i++) {
            if (i - 1 >= 0) {
                starts[i - 1] = starts[i];
                ends[i - 1] = ends[i];
            }
        }
        count--;
    }

    /**
     * Absorbs each overlapping stored range into the new one and restarts the scan after every
     * removal, since indices shift: adding [5,12] to [1,6] and [10,15] first gives [1,12], then
     * [1,15], stored as one range.
     */
    private void addRange(int start, int end) {
        rangeloop:
        while (true) {
            for (int i = 0; i < count; i++) {
                // The new range already lies inside a stored one, so nothing changes.
                if (start >= starts[i] && end <= ends[i]) {
                    return;
                } else if (start <= starts[i] && end >= ends[i]) {
                    removeAt(i);
                    continue rangeloop;
                } else if (start >= starts[i] && start <= ends[i]) {
                    int oldStart = starts[i];
                    removeAt(i);
                    start = oldStart;
                    continue rangeloop;
                } else if (end >= starts[i] && end <= ends[i]) {
                    int oldEnd = ends[i];
                    removeAt(i);
                    end = oldEnd;
                    continue rangeloop;
                }
            }

            // Doubling keeps the first count entries: 16 slots become 32.
            if (count >= capacity) {
                // grow the arrays
                capacity <<= 1;
                int[] temp0 = new int[capacity];
                int[] temp1 = new int[capacity];
                System.arraycopy(starts, 0, temp0, 0, count);
                System.arraycopy(ends,   0, temp1, 0, count);
                starts = temp0;
                ends = temp1;
            }

            starts[count] = start;
            ends[count] = end;
            count++;

            return;
        }
    }

    /**
     * Ends are inclusive; removal cuts every stored range the span meets.
     */
    final void updateRange(int start, int end, boolean add) {
        if (add == true) {
            addRange(start, end);
        } else { //remove
            int rend = end;
            int rstart = start;
            final RangeSet ctx = this;
            for (int i = 0; i < ctx.count; i++) {
                if (ctx.starts[i] >= rstart && ctx.ends[i] <= rend) {
                    ctx.removeAt(i);
                    i--; // the next range has moved to this index
                } else if (rstart >= ctx.starts[i] && rend <= ctx.ends[i]) {
                    int sstart = ctx.starts[i];
                    int send   = ctx.ends[i];
                    ctx.removeAt(i);
                    if (sstart < rstart) {
                        ctx.addRange(sstart, rstart - 1);
                    }
                    if (rend < send) {
                        ctx.addRange(rend + 1, send);
                    }
                    return;
                } else if (ctx.starts[i] >= rstart && ctx.starts[i] <= rend) {
                    ctx.starts[i] = rend + 1;
                    continue;
                } else if (ctx.ends[i] >= rstart && ctx.ends[i] <= rend) {
                    ctx.ends[i] = rstart - 1;
                    continue;
                }
            }
        }
    }

    final void updateChar(char c, boolean add) {
        // The char widens to its code, so one character becomes a one-element range.
        updateRange(c, c, add);
    }

}
