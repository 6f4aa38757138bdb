/*
 * Abstract base for constant pool entries. Each subclass supplies its tag, its binary form,
 * equality and a text form. parse goes the other way: it picks a subclass from the prefix of the
 * first colon-separated token and reads each number from the text after the last '=' in its field.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
* Each entry in the constant pool must have a type (i.e., a tag).
*/
public abstract class ConstantEntry
{   
	/**
	 * The entry's type tag; write is expected to emit it ahead of the entry's own fields.
	 */
	public abstract int getTag();
	public abstract void write(DataOutputStream dos)throws IOException;
	public abstract boolean equals(Object other);
	public abstract String toString();
	
	/**
	 * Parses an entry from its string form; returns null for an unknown type or for text whose
	 * fields cannot be read.
	*/
	public static ConstantEntry parse(String s){
		ConstantEntry entry= null;
		String toks[];
		
		try {
		// For a FieldRef with tokens "FieldRef", " class=3" and " nat=7", the fields after the
		// last '=' trim to 3 and 7.
		toks= StringUtil.split(s, ":");
		if (toks[0].startsWith("Class")){
			// Unlike the other branches, the index is taken after the last '=' of the whole
			// string, not of toks[1].
			entry= new ClassConstant(Integer.parseInt(s.substring(s.lastIndexOf('=')+1).trim()));
		} else if (toks[0].startsWith("FieldRef")){
			entry= new ConstantFieldRef(Integer.parseInt(toks[1].substring(toks[1].lastIndexOf('=') + 1).trim()), Integer.parseInt(toks[2].substring(toks[2].lastIndexOf('=') + 1).trim()));
		} else if (toks[0].startsWith("MethodRef")){
			entry= new MethodRefConstant(Integer.parseInt(toks[1].substring(toks[1].lastIndexOf('=') + 1).trim()), Integer.parseInt(toks[2].substring(toks[2].lastIndexOf('=') + 1).trim()));
		} else if (toks[0].startsWith("InterfaceMethodRef")){
			entry= new InterfaceMethodRefConstant(Integer.parseInt(toks[1].substring(toks[1].lastIndexOf('=') + 1).trim()), Integer.parseInt(toks[2].substring(toks[2].lastIndexOf('=') + 1).trim()));
		} else if (toks[0].startsWith("Long")) {
			// NumberFormatException and missing tokens are both RuntimeExceptions, so the catch
			// below turns them into null.
			entry= new LongConstant(Long.parseLong(toks[1].substring(toks[1].lastIndexOf('=') + 1).trim()));
		} else if (toks[0].startsWith("Integer")) {
			entry= new ConstantInteger(Integer.parseInt(toks[1].substring(toks[1].lastIndexOf('=') + 1).trim()));
		} else if (toks[0].startsWith("Double")) {
			entry= new ConstantDouble(Double.parseDouble(toks[1].substring(toks[1].lastIndexOf('=') + 1).trim()));
		} else if (toks[0].startsWith("Float")) {
			entry= new FloatConstant(Float.parseFloat(toks[1].substring(toks[1].lastIndexOf('=') + 1).trim()));
		} else if (toks[0].startsWith("String")) {
			entry= new ConstantString(Integer.parseInt(toks[1].substring(toks[1].lastIndexOf('=') + 1).trim()));
		} else if (toks[0].startsWith("NameAndType")){
			entry= new NameAndType(Integer.parseInt(toks[1].substring(toks[1].lastIndexOf('=') + 1).trim()), Integer.parseInt(toks[2].substring(toks[2].lastIndexOf('=') + 1).trim()));
		} else if (toks[0].startsWith("UTF8")){
			// No trim here, so the text after the '=' is kept exactly, spaces included.
			entry= new Utf8Constant(toks[1].substring(toks[1].lastIndexOf("=")+1));
		}
		} catch (RuntimeException e) {
			// A number that does not parse or a missing field
			return null;
		}

		// Stays null when no prefix matched.
		return entry;
	}
}
