package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is used for any attribute that only contains a single reference index to its data.
 */
public final class SingleRefAttribute extends IndexedInfo {

    /**
     * The index into the ConstantPool.
     */
    private int index;

    /**
     * Constructs a new Attribute object with the supplied DataInputStream.
     * @param input DataInputStream used to load the attribute.
     * @param attributeNameIndex Index into the class constant pool that contains the name of this attribute.
     * @throws IOException Exception if an error occurs while reading the attribute from the class file.
     */
    SingleRefAttribute(DataInputStream input, int attributeNameIndex)
            throws IOException {
        super(input, attributeNameIndex);
        this.index = input.readUnsignedShort();
    }

    /**
     * Writes this Attribute object to a DataOutputStream.
     * @param output DataOutputStream to write this Attribute to.
     * @throws IOException Exception if an error occurs while writing to the output stream.
     */
    public final void write(DataOutputStream output)
            throws IOException {
        super.write(output);
        output.writeShort(this.index);
    }

}
