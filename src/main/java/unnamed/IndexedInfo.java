package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Base class for entries made of a tag and an int value.
*/

abstract class IndexedInfo extends AttributeInfo {
	private int tag;
	protected int value;

	/**
	 * The tag is given by the caller, so the stream must already be past it and positioned at the
	 * int value.
	 */
	IndexedInfo(DataInputStream is, int tag)throws IOException{
		this.tag = tag;
		value=is.readInt();
	}

	IndexedInfo(int tag,int value){
		this.tag = tag;
		this.value=value;
	}

	public void write(DataOutputStream dos) throws IOException{
		dos.writeShort(tag);
		dos.writeInt(value);
	}
}
