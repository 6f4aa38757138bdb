package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Entry made of a tag and a two-byte unsigned value.
 */
public class U2ValueEntry extends TaggedEntry {
  /** The unsigned two-byte value */
  private int value;

  /**
   * The tag is supplied by the caller because it has already been read from the stream.
   */
  U2ValueEntry(DataInputStream in, int tag)
      throws IOException {
    super.tag = tag;
    this.value = in.readUnsignedShort();
  }

  final void write(DataOutputStream out)
      throws IOException {
    // Writes the tag as one byte and the value as two bytes, mirroring the read.
    out.writeByte(super.tag);
    out.writeShort(this.value);
  }
}
