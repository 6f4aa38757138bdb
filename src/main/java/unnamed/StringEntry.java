/*
 * Holds a constant pool string entry as the index of another pool entry, read and written as tag 8
 * followed by an unsigned 16-bit index. The hash is computed once at construction from the class
 * hash and the index. Equality compares only the index, so two entries with the same index are
 * interchangeable as hash keys.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Representation of a CONSTANT_String entry in the Constant Pool.
 */
public final class StringEntry extends ConstantEntry {
	private final int index;
	private final int hash;
	StringEntry(DataInputStream dis) throws IOException {
		index=dis.readUnsignedShort();
		hash=getClass().hashCode() * 31 ^ (index * 37);
	}
	StringEntry(int index) {
		this.index = index;
		hash=getClass().hashCode() * 31 ^ (this.index * 37);
	}
	public final int getTag() {
		return 8;
	}
	public final int getIndex() {
		return index;
	}
	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(this.getTag());
		out.writeShort(this.index);
	}
	public final int hashCode() {
		return hash;
	}
	public final boolean equals(Object other) {
		if (other==this) {
			return true;
		}
		if (!(other instanceof StringEntry)) {
			return false;
		}
		StringEntry that=(StringEntry) other;
		if (this.index==that.index) {
			return true;
		}
		return false;
	}
	public final String toString() {
		return "String : string=" + this.index;
	}
}
