package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Entry holding one unsigned short value after the tag and the int value.
*/

public final class SingleInfo extends IndexedInfo {
	private int index;

	SingleInfo(DataInputStream is,int tag)throws IOException{
		super(is,tag);
		// Read as unsigned 16-bit; write emits it after the tag and value.
		index = is.readUnsignedShort();
	}

	public void write(DataOutputStream dos) throws IOException{
		super.write(dos);
		dos.writeShort(index);
	}
}
