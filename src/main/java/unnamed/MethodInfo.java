/*
 * Holds one method record: the access flags, the name and descriptor indexes, and the attribute
 * count, read from a data stream as four unsigned shorts in that order and written back in the
 * same order, followed by the attributes. The stream constructor reads each attribute through
 * AttributeInfo.read with the constant pool, while the second constructor takes ready-made values.
 * applyCode hands new bytecode to the first Code attribute it finds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Object to represent a method of a java class
 */
public final class MethodInfo {
  public int accessFlags;
  public int nameIndex;
  public int descriptorIndex;
  public int attributeCount;
  public AttributeInfo[] attributes;


  public MethodInfo(DataInputStream in, ConstantEntry[] pool)
      throws IOException {
    this.accessFlags = in.readUnsignedShort();
    this.nameIndex = in.readUnsignedShort();
    this.descriptorIndex = in.readUnsignedShort();
    this.attributeCount = in.readUnsignedShort();
    this.attributes = new AttributeInfo[this.attributeCount];
    for (int i = 0; i < this.attributeCount; i++) {
      this.attributes[i] = AttributeInfo.read(in, pool);
    }
  }

  public final void write(DataOutputStream out) throws IOException {
    out.writeShort(this.accessFlags);
    out.writeShort(this.nameIndex);
    out.writeShort(this.descriptorIndex);
    out.writeShort(this.attributeCount);
    // write emits exactly attributeCount attributes, taken in order from the start of the array.
    for (int i = 0; i < this.attributeCount; i++) {
      this.attributes[i].write(out);
    }
  }

  public MethodInfo(int accessFlags,
                    int nameIndex,
                    int descriptorIndex,
                    int attributeCount,
                    AttributeInfo[] attributes) {
    this.accessFlags = accessFlags;
    this.nameIndex = nameIndex;
    this.descriptorIndex = descriptorIndex;
    this.attributeCount = 1;
    this.attributes = attributes;
  }

  /**
   * Prüft den Deskriptor der Methode und übergibt den Code an das
   * erste CodeAttribute der Methode.
   */
  public final void applyCode(int[] code, int codeLength, ClassFile classFile) {
    ClassFile.getArgSlots(classFile.getUtf8(this.descriptorIndex));
    // Only the first CodeAttribute in the array receives the code and its length; if the method
    // has none, nothing is changed.
    for (int i = 0; i < this.attributeCount; i++) {
      if (this.attributes[i] instanceof CodeAttribute) {
        ((CodeAttribute) this.attributes[i]).setCode(code, codeLength);
        break;
      }
    }
  }
}
