package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConstantPool entry class for storing doubles in the constant pool.
 */
public final class ConstantDouble extends ConstantEntry {

    /**
     * The double value of the constant.
     */
    private final double value;

    /**
     * The hash code for this ConstantDouble instance.
     */
    private final int hash;

    /**
     * Constructs a new ConstantDouble with the supplied DataInputStream.
     * @param dataInputStream DataInputStream used to load the double.
     * @throws IOException Exception if an error occurs while reading the double for the class file.
     */
    ConstantDouble(DataInputStream dataInputStream)
            throws IOException {
        this.value = dataInputStream.readDouble();
        // Comparing the raw bit pattern lets the hash use both 32-bit halves of the 64-bit value.
        long bits = Double.doubleToLongBits(this.value);
        // The low and high words get different multipliers so that swapping halves usually changes
        // the hash.
        hash = getClass().hashCode() * 31 ^ (int) bits * 37 ^
                (int) (bits >>> 32)
                * 41;
    }

    /**
     * Constructs a new ConstantDouble with the supplied double.
     * @param value The doubled that is contained within this constant pool entry.
     */
    ConstantDouble(double value) {
        this.value = value;
        long bits = Double.doubleToLongBits(this.value);
        // Same formula as the stream constructor, so equal values always produce the same hash.
        hash = getClass().hashCode() * 31 ^ (int) bits * 37 ^
                (int) (bits >>> 32)
                * 41;
    }

    /**
     * Retrieves the constant pool tag of this entry.
     * @return The constant pool tag of this entry.
     */
    public final int getTag() {
        // Tag 6 is the class file constant pool tag for a double entry and matches the byte
        // written in write.
        return 6;
    }

    /**
     * Retrieves the number stored in this constant entry.
     * @return The number stored in this constant entry.
     */
    public final double getValue() {
        return this.value;
    }

    /**
     * Writes this ConstantDouble object to a DataOutputStream.
     * @param output DataOutputStream to write this ConstantDouble to.
     * @throws IOException Exception if an error occurs while writing to the output stream.
     */
    public final void write(DataOutputStream output)
            throws IOException {
        // Writes the tag and then eight big-endian bytes, the same layout the stream constructor
        // reads.
        output.writeByte(getTag());
        output.writeDouble(this.value);
    }

    /**
     * Returns the hash code for this ConstantDouble instance.
     * @return The hash code for this ConstantDouble instance.
     */
    public final int hashCode() {
        return hash;
    }

    /**
     * Indicates whether some object is equal to this one.
     * @param object Object to compare with this object.
     * @return true if <code>object</code> is logically equal to this object. false otherwise.
     */
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ConstantDouble)) {
            return false;
        }
        ConstantDouble entry = (ConstantDouble) object;
        // The bit patterns are compared, as the hash is, so 0.0 and -0.0 stay apart and a NaN
        // equals a NaN.
        if (Double.doubleToLongBits(this.value) == Double.doubleToLongBits(entry.value)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a string representation of this ConstantDouble instance.
     * @return A string representation of this ConstantDouble instance.
     */
    public final String toString() {
        return new StringBuffer().append("Double : value=").append(this.value).
                toString();
    }

}
