/*
 * Holds a full stack map frame: the tag read by the caller, a two-byte offset delta, then a
 * counted list of locals and a counted list of stack items, each item decoded by
 * VerificationType.read. write emits the tag, delta, locals count, locals, stack count and stack
 * in that order, matching the read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A full_frame (tag 255): an offset delta, then counted lists of locals and of stack items.
 */
public final class FullFrame extends StackMapFrame {
  
  private int offsetDelta;
  private int localsCount;
  private VerificationType[] locals;
  private int stackCount;
  private VerificationType[] stack;
  
  FullFrame(final DataInputStream is, final int frameType) throws IOException {
    this.tag = frameType;
    offsetDelta = is.readUnsignedShort();
    localsCount = is.readUnsignedShort();
    // A zero count gives an empty array and no items are read.
    locals = new VerificationType[(this.localsCount)];
    for(int i=0;i<localsCount;i++){
      locals[i] = VerificationType.read(is);
    }
    stackCount = is.readUnsignedShort();
    stack = new VerificationType[(this.stackCount)];
    for(int i=0;i<stackCount;i++){
      stack[i] = VerificationType.read(is);
    }
  }
  
  final void write(final DataOutputStream os) throws IOException {
    os.writeByte(this.tag);
    os.writeShort(offsetDelta);
    os.writeShort(localsCount);
    for(int i=0;i<localsCount;i++)
      locals[i].write(os);
    os.writeShort(stackCount);
    for(int i=0;i<stackCount;i++)
      stack[i].write(os);
  }
  
}
