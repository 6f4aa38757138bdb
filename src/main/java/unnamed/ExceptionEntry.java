/*
 * Holds one exception table row as four unsigned two-byte values, read from a stream or passed in.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One row of a Code attribute's exception table.
 */
public final class ExceptionEntry {
	public int startPc;
	public int endPc;
	public int handlerPc;
	public int catchType;

	public ExceptionEntry(int startPc, int endPc, int handlerPc, int catchType) {
		this.startPc = startPc;
		this.endPc = endPc;
		this.handlerPc = handlerPc;
		this.catchType = catchType;
	}

	ExceptionEntry(DataInputStream input) throws IOException {
		// Arguments are evaluated left to right, so the shorts fill start, end, handler and catch
		// type in stream order.
		this(input.readUnsignedShort(), input.readUnsignedShort(), input.readUnsignedShort(),
				input.readUnsignedShort());
	}
}
