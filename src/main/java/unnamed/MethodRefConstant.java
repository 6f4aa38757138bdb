package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A method reference (tag 10): a class index and a name-and-type index.
 */
public class MethodRefConstant extends ConstantRef {
	MethodRefConstant(DataInputStream input) throws IOException {
		super(input);
	}

	/**
	 * Builds the entry from two pool indexes directly, without reading a stream.
	 */
	MethodRefConstant(int classIndex, int nameAndTypeIndex) {
		super(classIndex, nameAndTypeIndex);
	}

	public int getTag() {
		return 10;
	}

	public String toString() {
		return "MethodRef : class=" + getClassIndex() + " : nameandtype=" + getNameAndTypeIndex();
	}
}
