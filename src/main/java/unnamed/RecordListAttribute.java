/*
 * Attribute that follows its IndexedInfo header with a counted list of ShortPair records, written
 * back in the same order it was read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordListAttribute extends IndexedInfo {

    private int count;

    private ShortPair[] records;

    RecordListAttribute(final DataInputStream in, final int ref) throws IOException {
        super(in, ref);

        // The count is an unsigned 16-bit value from 0 to 65535; a count of 0 gives an empty
        // array.
        this.count = in.readUnsignedShort();
        this.records = new ShortPair[this.count];
        for (int i = 0; i < this.count; i++) {
            this.records[i] = new ShortPair(in);
        }
    }

    @Override
    public final void write(final DataOutputStream o) throws IOException {
        super.write(o);
        // writeShort keeps the low 16 bits, which restores the unsigned count read above.
        o.writeShort(this.count);
        for (int i = 0; i < this.count; i++) {
            this.records[i].write(o);
        }
    }

}
