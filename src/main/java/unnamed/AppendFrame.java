/*
 * Holds an append frame from a stack map: the tag, a two-byte offset delta and the added locals,
 * written back in the order they were read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An append_frame (tags 252 to 254): an offset delta and tag - 251 more locals.
 */
final class AppendFrame extends StackMapFrame {
	private int offsetDelta;
	private VerificationType[] locals;

	AppendFrame(DataInputStream input, int tag) throws IOException {
		this.tag = tag;
		offsetDelta = input.readUnsignedShort();
		// Tag 253 gives 253 - 251 = 2 locals; the count is not stored, so write relies on the
		// array length.
		locals = new VerificationType[tag - 251];
		for (int i = 0; i < locals.length; i++) {
			locals[i] = VerificationType.read(input);
		}
	}

	void write(DataOutputStream output) throws IOException {
		output.writeByte(tag);
		output.writeShort(offsetDelta);
		for (int i = 0; i < locals.length; i++) {
			locals[i].write(output);
		}
	}
}
