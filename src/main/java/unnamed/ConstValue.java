package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* ConstValue represents a constant pool index
* (irrespective of the type).
*/

public final class ConstValue extends VerificationType {
	private int constIndex;
	
	ConstValue(DataInputStream is, int tag)throws IOException {
		// The tag is written later as one byte, so only values up to 255 round-trip.
		super.tag = tag;
		// Read as unsigned 16-bit, 0 to 65535.
		constIndex = is.readUnsignedShort();
	}

	/**
	* Writes the tag and the constant index into the given DataOutputStream.
	*/
	public void write(DataOutputStream dos) throws IOException {
		dos.writeByte(super.tag);
		dos.writeShort(constIndex);
	}
}
