package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chop_frame (tags 248 to 250): a tag and a two-byte unsigned offset delta.
 */
public class OffsetDeltaFrame extends StackMapFrame {
  /** The unsigned two-byte offset delta */
  private int offsetDelta;

  /**
   * The tag is supplied by the caller because it has already been read from the stream.
   */
  OffsetDeltaFrame(DataInputStream in, int tag)
      throws IOException {
    // Only the low 8 bits of the tag survive write, which emits it as one byte.
    super.tag = tag;
    // The delta follows the tag directly, in the order write emits them.
    this.offsetDelta = in.readUnsignedShort();
  }

  final void write(DataOutputStream out)
      throws IOException {
    // Writes the tag as one byte and the offset delta as two bytes, mirroring the read.
    out.writeByte(super.tag);
    out.writeShort(this.offsetDelta);
  }
}
