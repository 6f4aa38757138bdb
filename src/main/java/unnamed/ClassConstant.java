/*
 * Holds a constant-pool class entry as one unsigned 16-bit name index, read from or written to a
 * data stream as the tag byte followed by that index. Equality and the cached hash both depend
 * only on that index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 7. Class Constant reference
 */
public final class ClassConstant extends ConstantEntry {
  private final int nameIndex;

  private final int hash;

  ClassConstant(DataInputStream in) throws IOException {
    this.nameIndex = in.readUnsignedShort();

    // The hash is computed once from the runtime class and the index, in step with equals, which
    // compares only nameIndex; for example, index 3 contributes 3 * 37 = 111, which is XORed into
    // the class hash times 31.
    this.hash = this.getClass().hashCode() * 31 ^
                (this.nameIndex * 37);
  }

  ClassConstant(int nameIndex) {
    this.nameIndex = nameIndex;

    this.hash = this.getClass().hashCode() * 31 ^
                (this.nameIndex * 37);
  }

  public final int getTag() {
    return 7;
  }

  public final int getNameIndex() {
    return this.nameIndex;
  }

  public final void write(DataOutputStream out)
      throws IOException {
    out.writeByte(getTag());
    out.writeShort(this.nameIndex);
  }

  public final int hashCode() {
    return this.hash;
  }

  public final boolean equals(Object other) {
    if (other == this)
      return true;
    if (!(other instanceof ClassConstant))
      return false;
    ClassConstant err = (ClassConstant) other;
    if (this.nameIndex == err.nameIndex)
      return true;
    return false;
  }

  public final String toString() {
    return "Class : name=" + this.nameIndex;
  }
}
