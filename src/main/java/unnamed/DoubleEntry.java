package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Representation of a CONSTANT_Double entry in the Constant Pool.
 */
public final class DoubleEntry extends ConstantEntry {
	private final double value;
	private final int hash;
	DoubleEntry(DataInputStream dis) throws IOException {
		value=dis.readDouble();
		long l= Double.doubleToLongBits(value);
		// The hash is worked out once from the IEEE bit pattern of the double. It mixes the class
		// hash with both 32-bit halves.
		hash=getClass().hashCode() * 31 ^ ((int) l * 37)
		^ (((int) (l >>> 32)) * 41);
	}
	DoubleEntry(double value) {
		this.value = value;
		long l= Double.doubleToLongBits(this.value);
		hash=getClass().hashCode() * 31 ^ ((int) l * 37)
		^ (((int) (l >>> 32)) * 41);
	}
	public final int getTag() {
		return 6;
	}
	public final double getValue() {
		return value;
	}
	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(this.getTag());
		out.writeDouble(value);
	}
	public final int hashCode() {
		return hash;
	}
	public final boolean equals(Object other) {
		if (other==this) {
			return true;
		}
		if (!(other instanceof DoubleEntry)) {
			return false;
		}
		DoubleEntry that=(DoubleEntry) other;
		// The bit patterns are compared, as the hash is, so 0.0 and -0.0 stay apart and a NaN
		// equals a NaN.
		if (Double.doubleToLongBits(this.value)==Double.doubleToLongBits(that.value)) {
			return true;
		}
		return false;
	}
	public final String toString() {
		return "Double : value=" + this.value;
	}
}
