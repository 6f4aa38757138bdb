/*
 * Attribute that adds nothing to what its IndexedInfo base reads from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ClassAttribute extends IndexedInfo {

    ClassAttribute(final DataInputStream in, final int ref) throws IOException {
        super(in, ref);
    }

}
