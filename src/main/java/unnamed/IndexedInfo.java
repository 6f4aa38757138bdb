package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Base class for attributes: the attribute name index and the int length that follows it.
*/

abstract class IndexedInfo extends AttributeInfo {
	private int nameIndex;
	protected int length;

	/**
	 * The name index is given by the caller, so the stream must already be past it and positioned
	 * at the length.
	 */
	IndexedInfo(DataInputStream is, int nameIndex)throws IOException{
		this.nameIndex = nameIndex;
		length=is.readInt();
	}

	IndexedInfo(int nameIndex,int length){
		this.nameIndex = nameIndex;
		this.length=length;
	}

	public void write(DataOutputStream dos) throws IOException{
		dos.writeShort(nameIndex);
		dos.writeInt(length);
	}
}
