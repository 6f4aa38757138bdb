package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Class used to represent a Field Reference constant pool entry.
 */
public final class ConstantFieldRef extends ConstantRef {

    /**
     * Constructs a new ConstantFieldRef with the supplied DataInputStream.
     * @param input DataInputStream used to load the FieldRef.
     * @throws IOException Exception if an error occurs while reading the FieldRef for the class file.
     */
    ConstantFieldRef(DataInputStream input)
            throws IOException {
        // Reads the class index and then the NameAndType index, each as an unsigned 16-bit value.
        super(input);
    }

    /**
     * Constructs a new ConstantFieldRef with the supplied index to the Class constant pool entry and
     * the index to the NameAndType constant pool entry.
     * @param classIndex The index to the ClassRef constant pool entry.
     * @param nameAndTypeIndex The index to the NameAndType constant pool entry.
     */
    ConstantFieldRef(int classIndex, int nameAndTypeIndex) {
        super(classIndex, nameAndTypeIndex);
    }

    /**
     * Retrieves the constant pool tag of this constant entry.
     * @return The constant pool tag of this constant entry.
     */
    public final int getTag() {
        // Tag 9 is the class file constant pool tag for a field reference; ConstantRef writes
        // whatever this returns as the tag byte.
        return 9;
    }

    /**
     * Returns a string representation of this FieldRef instance.
     * @return A string representation of this FieldRef instance.
     */
    public final String toString() {
        // Prints the two pool indexes, not the names they refer to.
        return new StringBuffer().append("FieldRef : class=").append(
                getClassIndex()).append(" : nameandtype=").append(
                getNameAndTypeIndex()).toString();
    }

}
