/*
 * Reads and writes a class field entry: access flags, name and descriptor indexes, an attribute
 * count, then that many attributes, each decoded by AttributeInfo.read against the constant pool.
 * write emits the same values in the same order, so an entry that was read is written back in its
 * original layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Object to represent a field of a java class
 */
public final class FieldInfo {
	public int accessFlags;
	public int nameIndex;
	public int descriptorIndex;
	public int attributeCount;
	public AttributeInfo[] attributes;

	public FieldInfo(DataInputStream in, ConstantEntry[] pool) throws IOException {
		this.accessFlags = in.readUnsignedShort();
		this.nameIndex = in.readUnsignedShort();
		this.descriptorIndex = in.readUnsignedShort();
		this.attributeCount = in.readUnsignedShort();
		this.attributes = new AttributeInfo[this.attributeCount];
		for (int i = 0; i < this.attributeCount; i++) {
			this.attributes[i] = AttributeInfo.read(in, pool);
		}
	}

	public FieldInfo(int accessFlags, int nameIndex, int descriptorIndex, int attributeCount,
			AttributeInfo[] attributes) {
		this.accessFlags = accessFlags;
		this.nameIndex = nameIndex;
		this.descriptorIndex = descriptorIndex;
		this.attributeCount = attributeCount;
		this.attributes = attributes;
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeShort(this.accessFlags);
		out.writeShort(this.nameIndex);
		out.writeShort(this.descriptorIndex);
		// The loop below runs to attributeCount, not attributes.length, so with the second
		// constructor the count must not exceed the array length.
		out.writeShort(this.attributeCount);
		for (int i = 0; i < this.attributeCount; i++) {
			this.attributes[i].write(out);
		}
	}
}
