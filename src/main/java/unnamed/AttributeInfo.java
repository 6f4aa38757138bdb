package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of every attribute of a class, field, method or Code attribute. read picks the class by
 * the attribute's name in the constant pool.
 */
public abstract class AttributeInfo {
	public abstract void write(DataOutputStream output) throws IOException;

	/**
	 * Reads the name index, then the attribute of that name. An attribute of a name not listed
	 * keeps its bytes as read, so it is written back unchanged.
	 */
	static AttributeInfo read(DataInputStream input, ConstantEntry[] pool) throws IOException {
		// The name index is handed to each attribute, which writes the same index back.
		int nameIndex = input.readUnsignedShort();
		// The entry must be a UTF-8 constant: another type throws ClassCastException, and a null
		// slot throws NullPointerException on getValue.
		String name = ((Utf8Constant) pool[nameIndex]).getValue();
		if (name.equals("Code")) {
			return new CodeAttribute(input, nameIndex, pool);
		} else if (name.equals("ConstantValue")) {
			return new SingleIndexAttribute(input, nameIndex);
		} else if (name.equals("SourceFile")) {
			return new SingleRefAttribute(input, nameIndex);
		} else if (name.equals("Signature")) {
			return new SingleInfo(input, nameIndex);
		} else if (name.equals("Exceptions")) {
			return new IndexList(input, nameIndex);
		} else if (name.equals("LineNumberTable")) {
			return new RecordListAttribute(input, nameIndex);
		} else if (name.equals("StackMapTable")) {
			return new StackMapTableAttribute(input, nameIndex);
		} else if (name.equals("EnclosingMethod")) {
			return new ShortPairAttribute(input, nameIndex);
		} else if (name.equals("Synthetic") || name.equals("Deprecated")) {
			return new MarkerAttribute(input, nameIndex);
		}
		return new RawAttribute(input, nameIndex);
	}

	/**
	 * An attribute kept as the bytes that follow its length.
	 */
	private static final class RawAttribute extends IndexedInfo {
		private final byte[] data;

		RawAttribute(DataInputStream input, int nameIndex) throws IOException {
			super(input, nameIndex);
			// The array is sized from the inherited length, so the whole body is kept and written
			// after super.write exactly as read.
			data = new byte[length];
			input.readFully(data);
		}

		public void write(DataOutputStream output) throws IOException {
			super.write(output);
			output.write(data);
		}
	}
}
