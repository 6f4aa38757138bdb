package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Float Constant
 */
public final class FloatConstant extends ConstantEntry {
  private final float value;

  private final int hash;

  FloatConstant(DataInputStream in) throws IOException {
    this.value = in.readFloat();

    // The hash is derived from the raw float bits, so it matches equals.
    this.hash = this.getClass().hashCode() * 31 ^
                (Float.floatToIntBits(this.value) * 37);
  }

  FloatConstant(float aValue) {
    this.value = aValue;

    this.hash = this.getClass().hashCode() * 31 ^
                (Float.floatToIntBits(this.value) * 37);
  }

  public final int getTag() {
    return 4;
  }

  public final float getValue() {
    return this.value;
  }

  public final void write(DataOutputStream out)
      throws IOException {
    // The tag is written before the 4-byte value, as required by the class file format.
    out.writeByte(getTag());
    out.writeFloat(this.value);
  }

  public final int hashCode() {
    return this.hash;
  }

  public final boolean equals(Object other) {
    if (other == this)
      return true;
    if (!(other instanceof FloatConstant))
      return false;
    FloatConstant err = (FloatConstant) other;
    // The bit patterns are compared, as the hash is, so 0.0f and -0.0f stay apart and a NaN
    // equals a NaN.
    if (Float.floatToIntBits(this.value) == Float.floatToIntBits(err.value))
      return true;
    return false;
  }

  public final String toString() {
    return "Float : value=" + this.value;
  }
}
