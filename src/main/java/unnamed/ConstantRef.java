package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class acts as the super class for constant pool entries that reference
 * a class entry and a NameAndType entry, such as ConstantFieldRef.
 */
abstract class ConstantRef extends ConstantEntry {

    /**
     * The index of the ConstantClass entry in the constant pool.
     */
    private final int classIndex;

    /**
     * The index of the ConstantNameAndType entry in the constant pool.
     */
    private final int nameAndTypeIndex;

    /**
     * The hash code for this ConstantRef instance.
     */
    private final int hash;

    /**
     * Constructs a new ConstantRef with the supplied DataInputStream.
     * @param input DataInputStream used to load the reference.
     * @throws IOException Exception if an error occurs while reading the reference for the class file.
     */
    ConstantRef(DataInputStream input)
            throws IOException {
        this.classIndex = input.readUnsignedShort();
        this.nameAndTypeIndex = input.readUnsignedShort();
        // Both indexes get distinct multipliers, so swapping the class and NameAndType indexes
        // usually changes the hash; the runtime class keeps field and method references apart.
        hash = getClass().hashCode() * 31 ^ this.classIndex * 37 ^
                this.nameAndTypeIndex
                * 41;
    }

    /**
     * Constructs a new ConstantRef with the supplied index to the Class constant pool entry and
     * the index to the NameAndType constant pool entry.
     * @param classIndex The index to the ClassRef constant pool entry.
     * @param nameAndTypeIndex The index to the NameAndType constant pool entry.
     */
    ConstantRef(int classIndex, int nameAndTypeIndex) {
        this.classIndex = classIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
        // Must match the stream constructor's formula so equal references hash alike.
        hash = getClass().hashCode() * 31 ^ this.classIndex * 37 ^
                this.nameAndTypeIndex
                * 41;
    }

    /**
     * Retrieves the index of the ConstantClassRef entry in the constant pool.
     * @return The index of the ConstantClassRef entry in the constant pool.
     */
    public final int getClassIndex() {
        return this.classIndex;
    }

    /**
     * Retrieves the index of the ConstantNameAndType entry in the constant pool.
     * @return The index of the ConstantNameAndType entry in the constant pool.
     */
    public final int getNameAndTypeIndex() {
        return this.nameAndTypeIndex;
    }

    /**
     * Writes this ConstantRef object to a DataOutputStream.
     * @param output DataOutputStream to write this ConstantRef to.
     * @throws IOException Exception if an error occurs while writing to the output stream.
     */
    public final void write(DataOutputStream output)
            throws IOException {
        // The tag comes from the subclass, so one write method serves every reference kind.
        output.writeByte(this.getTag());
        // Both indexes are written as two bytes each, in the same order they are read.
        output.writeShort(this.classIndex);
        output.writeShort(this.nameAndTypeIndex);
    }

    /**
     * Returns the hash code for this ConstantRef instance.
     * @return The hash code for this ConstantRef instance.
     */
    public int hashCode() {
        return hash;
    }

    /**
     * Indicates whether some object is equal to this one.
     * @param object Object to compare with this object.
     * @return <code>true</code> if <code>object</code> is logically equal to this
     *      object. <code>false</code> otherwise.
     */
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ConstantRef)) {
            return false;
        }
        // Comparing tags stops a field reference from equaling another reference kind that holds
        // the same indexes.
        if (this.getTag() != ( (ConstantRef) object).getTag()) {
            return false;
        }
        ConstantRef entry = (ConstantRef) object;
        if (this.classIndex == entry.classIndex) {
            if (this.nameAndTypeIndex == entry.nameAndTypeIndex) {
                return true;
            }
        }
        return false;
    }

}
