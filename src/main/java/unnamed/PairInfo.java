package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Entry holding two unsigned short values after the tag and the int value.
*/

public final class PairInfo extends IndexedInfo {
	private int lowIndex;
	private int highIndex;

	PairInfo(DataInputStream is,int tag)throws IOException{
		super(is,tag);
		// Both values are read as unsigned 16-bit, 0 to 65535.
		lowIndex= is.readUnsignedShort();
		highIndex= is.readUnsignedShort();
	}

	public void write(DataOutputStream dos) throws IOException{
		super.write(dos);
		// Writes the same order the constructor reads: tag, int value, low, high.
		dos.writeShort(lowIndex);
		dos.writeShort(highIndex);
	}
}
