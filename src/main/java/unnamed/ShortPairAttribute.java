package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is used for any attribute that only contains two shorts as its data.
 */
public final class ShortPairAttribute extends IndexedInfo {

    /**
     * The first short that makes up this attribute's data.
     */
    private int first;

    /**
     * The second short that makes up this attribute's data.
     */
    private int second;

    /**
     * Constructs a new Attribute object with the supplied DataInputStream.
     * @param input DataInputStream used to load the attribute.
     * @param attributeNameIndex Index into the class constant pool that contains the name of this attribute.
     * @throws IOException Exception if an error occurs while reading the attribute from the class file.
     */
    ShortPairAttribute(DataInputStream input, int attributeNameIndex)
            throws IOException {
        super(input, attributeNameIndex);
        // Both values are unsigned 16-bit numbers from 0 to 65535, read in the order write emits
        // them.
        this.first = input.readUnsignedShort();
        this.second = input.readUnsignedShort();
    }

    /**
     * Writes this Attribute object to a DataOutputStream.
     * @param output DataOutputStream to write this Attribute to.
     * @throws IOException Exception if an error occurs while writing to the output stream.
     */
    public final void write(DataOutputStream output)
            throws IOException {
        super.write(output);
        // Written after the common header and in the same order they were read, so reading back
        // gives the same pair.
        output.writeShort(this.first);
        output.writeShort(this.second);
    }

}
