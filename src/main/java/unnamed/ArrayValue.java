package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* ArrayValue holds an array of element values.
*/
public final class ArrayValue extends TaggedEntry {
	private VerificationType element[];

	ArrayValue(DataInputStream dis,int tag)throws IOException{
		super.tag = tag;
		// Holds only one element, so write emits a single element after the tag byte.
		element = new VerificationType[1];
		element[0] = VerificationType.read(dis);
	}

	final void write(DataOutputStream dos) throws IOException{
		dos.writeByte(tag);
		element[0].write(dos);
	}	
}
