package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EntryListAttribute extends IndexedInfo {

    private int count;

    private TaggedEntry[] entries;

    /**
     * Each entry starts with a one-byte tag whose range picks the entry type; the tag is passed on
     * so that entry can write it back.
     */
    EntryListAttribute(final DataInputStream in, final int ref) throws IOException {

        super(in, ref);

        this.count = in.readUnsignedShort();
        this.entries = new TaggedEntry[this.count];
        for (int i = 0; i < this.count; i++) {
            final int _tg = in.readUnsignedByte();
            // Tags 128 to 246 map to null, and write then throws NullPointerException on that
            // entry; ranges are inclusive, e.g. 250 gives U2ValueEntry and 251 StreamEntry.
            this.entries[i] = ((_tg >= 0) && (_tg <= 63)) ? (TaggedEntry) new ConstantValue(_tg)
                    : (((_tg >= 64) && (_tg <= 127)) ? (TaggedEntry) new ArrayValue(in, _tg)
                    : ((_tg == 247) ? (TaggedEntry) new SingleElementValue(in, _tg)
                    : (((_tg >= 248) && (_tg <= 250)) ? (TaggedEntry) new U2ValueEntry(in, _tg)
                    : ((_tg == 251) ? (TaggedEntry) new StreamEntry(in, _tg)
                    : (((_tg >= 252) && (_tg <= 254)) ? (TaggedEntry) new LargeValue(in, _tg)
                    : ((_tg == 255) ? (TaggedEntry) new ClassFile(in, _tg) : (TaggedEntry) null))))));
        }
    }

    @Override
    public final void write(final DataOutputStream o) throws IOException {
        super.write(o);
        // The count is written as an unsigned short, matching readUnsignedShort, so it round-trips
        // within 0 to 65535.
        o.writeShort(this.count);

        for (int i = 0; i < this.count; i++) {
            this.entries[i].write(o);
        }

    }

}
