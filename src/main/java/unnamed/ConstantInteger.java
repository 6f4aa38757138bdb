package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConstantPool entry class for storing integers in the constant pool.
 */
public final class ConstantInteger extends ConstantEntry {

    /**
     * The integer value of the constant.
     */
    private final int value;

    /**
     * The hash code for this ConstantInteger instance.
     */
    private final int hash;

    /**
     * Constructs a new ConstantInteger with the supplied DataInputStream.
     * @param input DataInputStream used to load the integer.
     * @throws IOException Exception if an error occurs while reading the integer for the class file.
     */
    ConstantInteger(DataInputStream input) throws IOException {
        // Reads a signed big-endian 32-bit value, so negative constants are preserved as stored in
        // the class file.
        value = input.readInt();
        // The class hash is mixed in so an integer and another entry type holding the same bits
        // are unlikely to share a hash; the value stays fixed after construction because both
        // fields are final.
        hash = getClass().hashCode() * 31 ^ value * 37;
    }

    /**
     * Constructs a new ConstantInteger with the supplied integer.
     * @param value The integer that is contained within this constant pool entry.
     */
    ConstantInteger(int value) {
        // Must produce the same hash as the stream constructor for the same value, or equal
        // entries would land in different hash buckets.
        this.value = value;
        hash = getClass().hashCode() * 31 ^ this.value * 37;
    }

    /**
     * Retrieves the constant pool tag of this entry.
     * @return The constant pool tag of this entry.
     */
    public final int getTag() {
        // Tag 3 is the class file constant pool tag for an integer entry and must match the byte
        // written in write.
        return 3;
    }

    /**
     * Retrieves the number stored in this constant entry.
     * @return The number stored in this constant entry.
     */
    public final int getValue() {
        return value;
    }

    /**
     * Writes this ConstantInteger object to a DataOutputStream.
     * @param output DataOutputStream to write this ConstantInteger to.
     * @throws IOException Exception if an error occurs while writing to the output stream.
     */
    public final void write(DataOutputStream output)
            throws IOException {
        // The tag byte precedes the four value bytes, mirroring the order the entry is read back.
        output.writeByte(getTag());
        output.writeInt(value);
    }

    /**
     * Returns the hash code for this ConstantInteger instance.
     * @return The hash code for this ConstantInteger instance.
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
        if (!(object instanceof ConstantInteger)) {
            return false;
        }
        ConstantInteger entry = (ConstantInteger) object;
        // Equality depends only on the value, which matches the hash being derived only from the
        // value and the class.
        if (this.value == entry.value) {
            return true;
        }
        return false;
    }

    /**
     * Returns a string representation of this ConstantInteger instance.
     * @return A string representation of this ConstantInteger instance.
     */
    public final String toString() {
        return new StringBuffer().append("Integer : value=").append(this.value)
                .toString();
    }

}
