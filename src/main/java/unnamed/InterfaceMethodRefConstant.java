/*
 * An interface method reference constant that reuses the method reference's reading and index
 * storage, differing only in its tag and in the label toString prints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An interface method reference (tag 11); read like a method reference.
 */
public final class InterfaceMethodRefConstant extends MethodRefConstant {
	InterfaceMethodRefConstant(DataInputStream input) throws IOException {
		super(input);
	}

	InterfaceMethodRefConstant(int classIndex, int nameAndTypeIndex) {
		super(classIndex, nameAndTypeIndex);
	}

	public final int getTag() {
		return 11;
	}

	public final String toString() {
		return "InterfaceMethodRef : class=" + getClassIndex() + " : nameandtype=" + getNameAndTypeIndex();
	}
}
