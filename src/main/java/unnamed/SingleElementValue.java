package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SingleElementValue extends TaggedEntry {

    private int nameIndex;

    private VerificationType[] values;

    /**
     * The tag is handed in by the caller, since it was read before this type was chosen.
     */
    SingleElementValue(final DataInputStream in, final int ref) throws IOException {

        this.tag = ref;
        this.nameIndex = in.readUnsignedShort();
        this.values = new VerificationType[1];
        this.values[0] = VerificationType.read(in);
    }

    @Override
    final void write(final DataOutputStream o) throws IOException {
        o.writeByte(this.tag);
        o.writeShort(this.nameIndex);
        this.values[0].write(o);
    }

}
