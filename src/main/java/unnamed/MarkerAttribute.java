package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class is used for any attribute that does not require any additional data besides its name.
 */
public final class MarkerAttribute extends IndexedInfo {

    /**
     * Constructs a new Attribute object with the supplied DataInputStream.
     * @param input DataInputStream used to load the attribute.
     * @param attributeNameIndex Index into the class constant pool that contains the name of this attribute.
     * @throws IOException Exception if an error occurs while reading the attribute from the class file.
     */
    MarkerAttribute(DataInputStream input, int attributeNameIndex)
            throws IOException {
        // The common header is all that is read, so nothing after it belongs to this attribute.
        super(input, attributeNameIndex);
    }

}
