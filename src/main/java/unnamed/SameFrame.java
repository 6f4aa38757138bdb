package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A same_frame (tags 0 to 63): the tag is the offset delta and there is nothing else.
 */
final class SameFrame extends StackMapFrame {
	/**
	 * Nothing is read from the stream: the tag alone is the delta, 0 to 63.
	 */
	SameFrame(int tag) {
		this.tag = tag;
	}

	void write(DataOutputStream output) throws IOException {
		output.writeByte(tag);
	}
}
