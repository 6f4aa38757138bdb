/*
 * Holds a 64-bit long constant, read and written as a tag byte followed by eight bytes. The hash
 * is fixed at construction, and equality compares the long values directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Long constant
 */
public final class LongConstant extends ConstantEntry {
  private final long value;

  private final int hash;

  LongConstant(DataInputStream in) throws IOException {
    this.value = in.readLong();

    // Both 32-bit halves feed the hash, so longs that differ only in the high word still hash
    // apart: for 1L << 32 the low half adds 0 * 37 and the high half adds 1 * 41 = 41.
    this.hash = this.getClass().hashCode() * 31 ^
                ((int) (this.value) * 37) ^
                ((int) (this.value >>> 32) * 41);
  }

  LongConstant(long aValue) {
    this.value = aValue;

    this.hash = this.getClass().hashCode() * 31 ^
                ((int) (this.value) * 37) ^
                ((int) (this.value >>> 32) * 41);
  }

  public final int getTag() {
    return 5;
  }

  public final long getValue() {
    return this.value;
  }

  public final void write(DataOutputStream out)
      throws IOException {
    out.writeByte(getTag());
    out.writeLong(this.value);
  }

  public final int hashCode() {
    return this.hash;
  }

  public final boolean equals(Object other) {
    if (other == this)
      return true;

    if (!(other instanceof LongConstant))
      return false;

    LongConstant err = (LongConstant)other;
    if (this.value == err.value)
      return true;
    return false;
  }

  public final String toString() {
    return "Long : value=" + this.value;
  }
}
