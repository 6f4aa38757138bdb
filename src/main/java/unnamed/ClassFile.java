package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes a tag, access flags, then counted lists of fields and methods.
 */
public final class ClassFile extends TaggedEntry {
  
  private int accessFlags;
  private int fieldCount;
  private VerificationType[] fields;
  private int methodCount;
  private VerificationType[] methods;
  
  /**
   * The tag is written back as a single byte, so only its low 8 bits survive a round trip.
   */
  ClassFile(final DataInputStream is, final int version) throws IOException {
    this.tag = version;
    accessFlags = is.readUnsignedShort();
    fieldCount = is.readUnsignedShort();
    // Counts come from unsigned shorts, so each list holds 0 to 65535 entries.
    fields = new VerificationType[(this.fieldCount)];
    for(int i=0;i<fieldCount;i++){
      fields[i] = VerificationType.read(is);
    }
    methodCount = is.readUnsignedShort();
    methods = new VerificationType[(this.methodCount)];
    for(int i=0;i<methodCount;i++){
      methods[i] = VerificationType.read(is);
    }
  }
  
  /**
   * Writes in the same order as the constructor reads, so a read then write reproduces the layout.
   */
  final void write(final DataOutputStream os) throws IOException {
    os.writeByte(this.tag);
    os.writeShort(accessFlags);
    os.writeShort(fieldCount);
    for(int i=0;i<fieldCount;i++)
      fields[i].write(os);
    os.writeShort(methodCount);
    for(int i=0;i<methodCount;i++)
      methods[i].write(os);
  }
  
}
