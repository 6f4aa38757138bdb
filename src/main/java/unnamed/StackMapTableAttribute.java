/*
 * Holds a StackMapTable attribute. After the header that IndexedInfo reads come a frame count and
 * that many frames. Each frame is built by the class its tag byte selects, and that class reads
 * its own remaining bytes from the same stream. write emits the header, the count and each frame
 * in the order they were read, so an unchanged attribute keeps its layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StackMapTableAttribute extends IndexedInfo {

    private int count;

    private StackMapFrame[] frames;

    StackMapTableAttribute(final DataInputStream in, final int ref) throws IOException {

        super(in, ref);

        // The unsigned short allows 0 to 65535 frames; with zero the array is empty and write
        // emits only the header and count.
        this.count = in.readUnsignedShort();
        this.frames = new StackMapFrame[this.count];
        for (int i = 0; i < this.count; i++) {
            final int frameType = in.readUnsignedByte();
            // Tags 128 to 246 map to null, and write then throws NullPointerException on that
            // entry; ranges are inclusive, e.g. 250 gives OffsetDeltaFrame and 251 SameFrameExtended.
            this.frames[i] = ((frameType >= 0) && (frameType <= 63)) ? new SameFrame(frameType)
                    : (((frameType >= 64) && (frameType <= 127)) ? new SameLocals1StackItemFrame(in, frameType)
                    : ((frameType == 247) ? new SameLocals1StackItemFrameExtended(in, frameType)
                    : (((frameType >= 248) && (frameType <= 250)) ? new OffsetDeltaFrame(in, frameType)
                    : ((frameType == 251) ? new SameFrameExtended(in, frameType)
                    : (((frameType >= 252) && (frameType <= 254)) ? new AppendFrame(in, frameType)
                    : ((frameType == 255) ? new FullFrame(in, frameType) : null))))));
        }
    }

    @Override
    public final void write(final DataOutputStream o) throws IOException {
        super.write(o);
        // The count written is the one read, so it always matches the length of the frames array.
        o.writeShort(this.count);

        for (int i = 0; i < this.count; i++) {
            this.frames[i].write(o);
        }

    }

}
