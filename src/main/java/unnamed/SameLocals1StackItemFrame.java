package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* A same_locals_1_stack_item frame (tags 64 to 127): the tag is the offset delta, then one stack item.
*/
public final class SameLocals1StackItemFrame extends StackMapFrame {
	private VerificationType stack[];

	SameLocals1StackItemFrame(DataInputStream dis,int tag)throws IOException{
		super.tag = tag;
		// Holds only one stack item, so write emits it after the tag byte.
		stack = new VerificationType[1];
		// No delta is read; it is the tag minus 64, so tag 70 means delta 6. The item follows the
		// tag directly.
		stack[0] = VerificationType.read(dis);
	}

	final void write(DataOutputStream dos) throws IOException{
		dos.writeByte(tag);
		stack[0].write(dos);
	}	
}
