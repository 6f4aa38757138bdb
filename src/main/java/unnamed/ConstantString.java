package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConstantPool entry class for storing Strings in the constant pool.
 */
public final class ConstantString extends ConstantEntry {

    /**
     * The index of the constant.
     */
    private final int index;

    /**
     * The hash code for this ConstantString instance.
     */
    private final int hash;

    /**
     * Constructs a new ConstantString with the supplied DataInputStream.
     * @param dataInputStream DataInputStream used to load the ConstantString.
     * @throws IOException Exception if an error occurs while reading the ConstantString for the class file.
     */
    ConstantString(DataInputStream dataInputStream)
            throws IOException {
        // The entry stores only a pool index of the UTF8 entry holding the text, read as an
        // unsigned 16-bit value from 0 to 65535.
        this.index = dataInputStream.readUnsignedShort();
        // The hash comes from the index alone, so two entries pointing at the same text hash
        // alike.
        hash = getClass().hashCode() * 31 ^ this.index * 37;
    }

    /**
     * Constructs a new ConstantString with the supplied index.
     * @param index The index that is contained within this constant pool entry.
     */
    ConstantString(int index) {
        this.index = index;
        hash = getClass().hashCode() * 31 ^ this.index * 37;
    }

    /**
     * Retrieves the constant pool tag of this entry.
     * @return The constant pool tag of this entry.
     */
    public final int getTag() {
        // Tag 8 is the class file constant pool tag for a string entry and matches the byte
        // written in write.
        return 8;
    }

    /**
     * Retrieves the index of the UTF8 entry in the constant pool.
     * @return The index of the UTF8 entry in the constant pool.
     */
    public final int getIndex() {
        return this.index;
    }

    /**
     * Writes this ConstantString object to a DataOutputStream.
     * @param output DataOutputStream to write this ConstantString to.
     * @throws IOException Exception if an error occurs while writing to the output stream.
     */
    public final void write(DataOutputStream output)
            throws IOException {
        output.writeByte(getTag());
        // Only the low 16 bits of the index are written, so an index above 65535 would not be read
        // back the same.
        output.writeShort(this.index);
    }

    /**
     * Returns the hash code for this ConstantString instance.
     * @return The hash code for this ConstantString instance.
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
        if (!(object instanceof ConstantString)) {
            return false;
        }
        ConstantString entry = (ConstantString) object;
        // Two entries are equal when they share an index, without looking at the text it points
        // to.
        if (this.index == entry.index) {
            return true;
        }
        return false;
    }

    /**
     * Returns a string representation of this ConstantString instance.
     * @return A string representation of this ConstantString instance.
     */
    public final String toString() {
        // This prints the index, not the text itself.
        return new StringBuffer().append("String : string=").append(this.index).
                toString();
    }

}
