package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Abstract class that all types used within the StackMap attribute must extend from.
 */
public abstract class VerificationType {

    /**
     * The tag that specifies what type of VerificationType this is.
     */
    protected int tag;

    /**
     * Reads in a single VerificationType from the DataInputStream.
     * @param input DataInputStream to read this VerificationType from.
     * @return The newly instantiated VerificationType, or null for an unknown tag.
     * @throws IOException Exception if an error occurs while reading from the input stream.
     */
    static VerificationType read(DataInputStream input)
            throws IOException {
        // One tag byte selects the type; only tags 7 and 8 read further bytes from the stream.
        int type = input.readUnsignedByte();
        switch (type) {
            case (0): {
                return new IndexedNode(type);
            }
            case (1): {
                return new IndexedNode(type);
            }
            case (2): {
                return new IndexedNode(type);
            }
            case (3): {
                return new IndexedNode(type);
            }
            case (4): {
                return new IndexedNode(type);
            }
            case (5): {
                return new IndexedNode(type);
            }
            case (6): {
                return new IndexedNode(type);
            }
            case (7): {
                return new ConstValue(input, type);
            }
            case (8): {
                return new ConstValue(input, type);
            }
        }
        // Unknown tags yield null without consuming more input, so callers must check for null.
        return null;
    }

    /**
     * Writes this VerificationType object to a DataOutputStream.
     * @param output DataOutputStream to write this VerificationType to.
     * @throws IOException Exception if an error occurs while writing to the output stream.
     */
    public void write(DataOutputStream output)
            throws IOException {
        // The base form writes only the tag; types with extra data must write it after this.
        output.writeByte(this.tag);
    }

}
