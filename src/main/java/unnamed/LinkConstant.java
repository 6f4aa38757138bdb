package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The constants a lambda brings: a method handle (tag 15: reference kind byte and a reference
 * index), a method type (tag 16: a descriptor index) or an invokedynamic (tag 18: a bootstrap
 * method index and a name-and-type index). They are kept as read and written back unchanged.
 */
public final class LinkConstant extends ConstantEntry {
	private final int tag;
	private final int first;
	/** -1 for a method type, which has one index only */
	private final int second;

	LinkConstant(int tag, DataInputStream input) throws IOException {
		this.tag = tag;
		// A method handle starts with a one-byte kind, the other two with a two-byte index.
		first = tag == 15 ? input.readUnsignedByte() : input.readUnsignedShort();
		// Read values are never negative, so -1 cannot be confused with a real index.
		second = tag == 16 ? -1 : input.readUnsignedShort();
	}

	public int getTag() {
		return tag;
	}

	public void write(DataOutputStream output) throws IOException {
		output.writeByte(tag);
		if (tag == 15) {
			output.writeByte(first);
		} else {
			output.writeShort(first);
		}
		// A method type, marked by -1, writes its single index only.
		if (second >= 0) {
			output.writeShort(second);
		}
	}

	public int hashCode() {
		return tag * 31 ^ first * 37 ^ second * 41;
	}

	/**
	 * Compares all three fields, matching hashCode.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof LinkConstant)) {
			return false;
		}
		LinkConstant that = (LinkConstant) other;
		return tag == that.tag && first == that.first && second == that.second;
	}

	public String toString() {
		if (tag == 15) {
			return "MethodHandle : kind=" + first + " : reference=" + second;
		}
		if (tag == 16) {
			return "MethodType : descriptor=" + first;
		}
		return "InvokeDynamic : bootstrap=" + first + " : nameandtype=" + second;
	}
}
