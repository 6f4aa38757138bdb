package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A stack map frame of a StackMapTable attribute: its frame type tag and how it is written.
 */
abstract class StackMapFrame {
	/**
	 * The frame type byte as read; its range decided which subclass was built.
	 */
	int tag;

	abstract void write(DataOutputStream output) throws IOException;
}
