package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SingleElementValue extends TaggedEntry {

    private int nameIndex;

    private ValueInfo2[] values;

    /**
     * The tag is handed in by the caller, since it was read before this type was chosen.
     */
    SingleElementValue(final DataInputStream in, final int ref) throws IOException {

        this.tag = ref;
        this.nameIndex = in.readUnsignedShort();
        this.values = new ValueInfo2[1];
        this.values[0] = ValueInfo2.read(in);
    }

    @Override
    final void writeTo(final DataOutputStream o) throws IOException {
        o.writeByte(this.tag);
        o.writeShort(this.nameIndex);
        this.values[0].write(o);
    }

}
