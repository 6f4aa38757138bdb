/*
 * Pair of unsigned 16-bit values read from a data stream and written back in the same order,
 * startPc first and then lineNumber.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShortPair {

    private int startPc;

    private int lineNumber;

    ShortPair(final DataInputStream in) throws IOException {
        this.startPc = in.readUnsignedShort();
        this.lineNumber = in.readUnsignedShort();
    }

    public final void write(final DataOutputStream o) throws IOException {
        o.writeShort(this.startPc);
        o.writeShort(this.lineNumber);
    }

}
