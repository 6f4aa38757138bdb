/*
 * Reads and writes a same_locals_1_stack_item_frame_extended (tag 247): after the tag come a
 * two-byte offset delta and then one verification type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SameLocals1StackItemFrameExtended extends StackMapFrame {

    private int offsetDelta;

    private VerificationType[] stack;

    SameLocals1StackItemFrameExtended(final DataInputStream in, final int tag) throws IOException {

        this.tag = tag;
        this.offsetDelta = in.readUnsignedShort();
        this.stack = new VerificationType[1];
        this.stack[0] = VerificationType.read(in);
    }

    @Override
    final void write(final DataOutputStream o) throws IOException {
        o.writeByte(this.tag);
        // writeShort keeps the low 16 bits, which round-trips the unsigned short read by the
        // constructor.
        o.writeShort(this.offsetDelta);
        this.stack[0].write(o);
    }

}
