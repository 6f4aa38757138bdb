/*
 * Holds one CONSTANT_Utf8 pool entry whose text is read and written with readUTF/writeUTF, which
 * use a two-byte length and modified UTF-8; write puts tag 1 first. Equality and hash depend only
 * on the text, so two entries with the same string are equal.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConstantPool entry class for storing UTF-8 text (tag 1).
 */
public final class Utf8Constant extends ConstantEntry {
	private final String value;

	Utf8Constant(DataInputStream input) throws IOException {
		this.value = input.readUTF();
	}

	public Utf8Constant(String value) {
		this.value = value;
	}

	public final int getTag() {
		return 1;
	}

	public final String getValue() {
		return value;
	}

	public final void write(DataOutputStream output) throws IOException {
		output.writeByte(getTag());
		output.writeUTF(value);
	}

	public final int hashCode() {
		return value.hashCode();
	}

	public final boolean equals(Object object) {
		return object instanceof Utf8Constant && value.equals(((Utf8Constant) object).value);
	}

	/**
	 * The form ConstantEntry.parse reads back: the text follows the '=' directly.
	 */
	public final String toString() {
		return "UTF8 : value=" + value;
	}
}
