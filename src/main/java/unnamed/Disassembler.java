/*
 * Turns one method's bytecode from a ClassFile into assembler-style text, then adds jump labels,
 * exception markers and package shortcuts to that text. disassemble must run first. It walks the
 * code array one instruction at a time and appends a text line for each. It also records each
 * instruction's start offset, every jump target and the method's exception table in fields.
 * getText then reads those fields and pairs the i-th line with the i-th recorded offset. It
 * inserts "LabelN:", ".tryN:", ".catchN" and ".endtryN:" lines at the matching offsets and
 * prepends ".var" and ".define" headers. Each call to disassemble replaces the state left by the
 * previous one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Disassembler {
	private ClassFile classFile;
	private StringBuffer output;
	/**
	 * Start offset of each decoded instruction, in decoding order; getText matches these entries
	 * to the output lines by position.
	 */
	private Vector offsets;
	private String text;
	/**
	 * Target offsets of jumps and switch cases. A target may be added more than once, since
	 * getText only tests whether an offset is present.
	 */
	private Vector labels;
	private ExceptionEntry[] handlers;
	/**
	 * Maps a short key to a package name; getText swaps the package names for the keys and
	 * declares each key that ends up in the text.
	 */
	private final Hashtable directives=new Hashtable();
	/**
	 * Taken from slot 3 of the method's access flags; when false, local slot 0 is printed as
	 * "this".
	 */
	private boolean isStatic=false;
	public Disassembler(ClassFile classFile) {
		this.classFile=classFile;
		directives.put("_jl", "java.lang");
		directives.put("_ju", "java.util");
		directives.put("_ji", "java.io");
		directives.put("_jmm", "javax.microedition.midlet");
		directives.put("_jml", "javax.microedition.lcdui");
		directives.put("_jmme", "javax.microedition.media");
		directives.put("_jmr", "javax.microedition.rms");
		directives.put("_jmi", "javax.microedition.io");
		directives.put("_jmif", "javax.microedition.io.file");
	}
	/**
	 * disassembles the method
	 * 
	 * @param index
	 *            where the method is in the classfile
	 */
	public final void disassemble(int index) {
		// Any failure while decoding is only printed. text is still built from the lines produced
		// so far, so getText then works on partial output.
		try {
			int[] code=classFile.getMethodCode(index);
			handlers=classFile.getExceptionTable(index);
			isStatic=classFile.getMethodAccessFlags(index)[3];
		
			output=new StringBuffer();
			labels=new Vector();
			offsets=new Vector();
			// Each case advances pc past the opcode and all of its operand bytes, so the loop has
			// no increment of its own.
			for (int pc=0;pc<code.length;) {
				offsets.addElement(new Integer(pc));
				// Opcodes.kindOf groups opcodes by operand layout; kinds 1 to 6 are decoded
				// inline, and the table and lookup switches are handled by the cases 170 and 171.
				switch (Opcodes.kindOf(code[pc])) {
				case 1:
					// aload_0
					if (code[pc]==42 && !isStatic) {
						output.append("aload this\n");
						pc++;
					} else {						
						output.append(Opcodes.opcodeName(code[pc++]));
					}
					output.append("\n");
					break;
				case 2:
					switch (code[pc]) {
					// ldc
					case 18:
						output.append(Opcodes.opcodeName(code[pc++])).append(" ")
						.append(classFile.getConstantValueString(code[pc++]))
						.append("\n");
						break;
					// newarray
					case 188:
						output.append(Opcodes.opcodeName(code[pc++])).append(" ");
						// The byte after newarray picks the element type; codes 4 to 11 are
						// printed as the primitive type name.
						switch (code[pc]) {
									case 4:output.append("boolean");pc++;break;
									case 5:output.append("char");pc++;break;
									case 6:output.append("float");pc++;break;
									case 7:output.append("double");pc++;break;
									case 8:output.append("byte");pc++;break;
									case 9:output.append("short");pc++;break;
									case 10:output.append("int");pc++;break;
									case 11:output.append("long");pc++;break;
								}
								output.append("\n");
						break;
					default:
						// For bipush the operand is sign-extended through a byte cast; for aload
						// with slot 0 in an instance method "this" is printed; any other operand
						// byte is printed unsigned.
						output.append(Opcodes.opcodeName(code[pc++])).append(" ");
						// aload 0
						if (code[pc - 1] == 25 &&code[pc] == 0 && !isStatic) {
							output.append("this");
							pc++;
						} else if (code[pc - 1] == 16) {
							// bipush, signed as sipush is
							output.append(String.valueOf((byte) code[pc++]));
						} else {
							output.append(String.valueOf(code[pc++]));
						}
						output.append("\n");
					}
					break;
				case 3:
					// ldc_w, ldc2_w
					if (code[pc] == 19 || code[pc] == 20) {
						output.append(Opcodes.opcodeName(code[pc++])).append(" ");
						// Constant pool indexes are two unsigned bytes, high byte first: bytes
						// 0x01 0x02 give 258.
						int item=(code[pc++] << 8 | code[pc++]);
						output.append(classFile.getConstantValueString(item));
						output.append("\n");
					} else if (Opcodes.isFieldOp(code[pc])) {
						output.append(Opcodes.opcodeName(code[pc++]))
								.append(" ")
								.append(classFile.getFieldRefString((code[pc++] << 8 | code[pc++])))
								.append("\n");
					} else if (Opcodes.isInvokeOp(code[pc])) {
						output.append(Opcodes.opcodeName(code[pc++])).append(" ")
						.append(classFile.getMethodRefString((code[pc++] << 8 | code[pc++])))
						.append("\n");
					} else if (Opcodes.isJumpOp(code[pc])) {
						output.append(Opcodes.opcodeName(code[pc++]))
						.append(" Label");	
						// The high byte is cast to byte so the 16-bit offset is signed: 0xFF 0xFB
						// gives -5. pc now points past the three-byte instruction, so pc - 3 is
						// the jump opcode's address. A goto at 10 with offset 5 prints Label15 and
						// records 15 as a label.
						int p=(byte) code[pc++] << 8 | code[pc++];
						output.append(p + pc - (3));
						output.append("\n");
						labels.addElement(new Integer(p + pc - (3)));
					} else if (code[pc] == 17) {
						// sipush
						output.append(Opcodes.opcodeName(code[pc++])).append(" ")
						.append(String.valueOf((short) (code[pc++] << 8) | code[pc++]))
						.append("\n");
					} else if (code[pc] == 132) {
						// iinc
						output.append(Opcodes.opcodeName(code[pc++])).append(" ")
						.append(String.valueOf(code[pc++])).append(" ")
						.append(String.valueOf((byte) code[pc++]))
						.append("\n");
					} else {
						// The remaining three-byte instructions of this kind take a class constant
						// index.
						output.append(Opcodes.opcodeName(code[pc++])).append(" ")
						.append(classFile.getClassName(code[pc++] << 8 | code[pc++]))
						.append("\n");
					}
					break;
				case 4:
					output.append(Opcodes.opcodeName(code[pc++])).append(' ');
					// A class index is followed by a one-byte count, which is printed after the
					// class name.
					int b = code[pc++] << 8 | code[pc++];
					output.append(classFile.getClassName(b)).append(' ')
							.append(String.valueOf(code[pc++]))
							.append("\n");
					break;
				case 5:
					output.append(Opcodes.opcodeName(code[pc++])).append(" ")
					.append(classFile.getMethodRefString(code[pc++] << 8 | code[pc++]))
					.append(" ")
					.append(String.valueOf(code[pc]));
					// The byte printed is a count; pc += 2 skips it and the byte that follows it.
					pc += 2;
					output.append("\n");
					break;
				case 6:
					// The prefix opcode is printed joined by "&" to the opcode it modifies,
					// followed by two 16-bit operands read as unsigned values.
					output.append(Opcodes.opcodeName(code[pc++])).append(
							new StringBuffer().append("&")
									.append(Opcodes.opcodeName(code[pc++]))
									.toString()).append(' ');
					int first = code[pc++] << 8 | code[pc++];
					output.append(new StringBuffer().append("").append(first)
							.toString()).append(' ');
					int second = code[pc++] << 8 | code[pc++];
					output.append(new StringBuffer().append("").append(second)
							.toString()).append("\n");
					break;
				// tableswitch
				case 170: {
					String op=Opcodes.opcodeName(code[pc++]);
					output.append(op).append(' ');
					// readTableSwitch starts at the byte after the opcode and returns how many
					// bytes it consumed, padding included.
					pc += readTableSwitch(code, pc);
					break;
				}
				// lookupswitch
				case 171: {
					String op=Opcodes.opcodeName(code[pc++]);
					output.append(op).append(' ');
					pc += readLookupSwitch(code, pc);
					break;
				}
				default:
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		text=output.toString(); 
	}
	/**
	 * Only valid after disassemble, since it reads text, offsets, labels and handlers as that
	 * method left them.
	 */
	public final String getText() {
		String[] lines;
		Vector output=new Vector();
		lines=StringUtil.split(text, "\n");
		// The loop walks backward and inserts at the front. Markers added after a line therefore
		// end up above it: per handler, from the first, endtry, try, catch; the label comes last.
		// So at one offset each .try comes before its .catch, and .try lines keep the table order.
		for (int i = lines.length - 1; i >= 0; i--) {
			output.insertElementAt(lines[i], 0);
			int offset=((Integer) offsets.elementAt(i)).intValue();
			if (labels.contains(new Integer(offset))) {
				output.insertElementAt(new StringBuffer().append("Label")
						.append(offset).append(':').toString(), 0);
			}
			for (int j=handlers.length-1;j>=0;j--) {
				// A catch-any handler (finally, synchronized) has catch type 0, shown as "any".
				if (offset==handlers[j].handlerPc) {
					output.insertElementAt(new StringBuffer().append(".catch").append(j).append(' ').append(handlers[j].catchType==0 ? "any" : classFile.getClassName(handlers[j].catchType)).append(':').toString(), 0);
				}
				if (offset==handlers[j].startPc) {
					output.insertElementAt(new StringBuffer().append(".try").append(j).append(':').toString(), 0);
				}
				if (offset==handlers[j].endPc && offset!=handlers[j].handlerPc) {
					output.insertElementAt(new StringBuffer().append(".endtry").append(j).append(':').toString(), 0);
				}
			}
			
		}
		String[] text=new String[output.size()];
		output.copyInto(text);
		StringBuffer buffer=new StringBuffer(StringUtil.join("\n", text));
		if (!isStatic) {
			buffer.insert(0, ".var 0 = this\n");
		}
		// Hashtable enumerates keys in no fixed order, so the order of the .define lines is not
		// fixed. Each .define line goes to the top, and only if its key occurs somewhere in the
		// text after the replacement.
		for (Enumeration e=directives.keys();e.hasMoreElements();) {
			Object obj=e.nextElement();
			StringUtil.replace(buffer, (String)directives.get(obj), (String)obj);
			if (buffer.toString().indexOf((String)obj)>=0) {
				buffer.insert(0, new StringBuffer().append(".define ").append(obj).append(' ').append(directives.get(obj)).append('\n').toString());
			}
			
		}
		return buffer.toString();
	}
	/**
	 * Reads a tableswitch whose opcode sits at base - 1 and appends "LabelD low:LabelX,..." to
	 * output, recording every target as a label. Operands start at the next offset from the start
	 * of the code that is a multiple of four, after 0 to 3 pad bytes. The offsets are signed
	 * 32-bit values relative to the opcode, hence + base - 1: with the opcode at 9, base 10 and
	 * operands from 12, a default offset of 20 gives Label29.
	 */
	private int readTableSwitch(int[] code, int base) {
		int pc=base;
		// padding
		while (pc < base + 4 && pc % 4 != 0)
			pc++;
		int offset = code[pc] << 24 | code[pc + 1] << 16 | code[pc + 2] << 8
				| code[pc + 3] << 0;
		offset += base-1;
		pc += 4;
		int label = offset;
		output.append(new StringBuffer().append("Label").append(label).toString());
		labels.addElement(new Integer(label));
		output.append(' ');
		int low = code[pc] << 24 | code[pc + 1] << 16 | code[pc + 2] << 8
				| code[pc + 3] << 0;
		pc += 4;
		int high = code[pc] << 24 | code[pc + 1] << 16 | code[pc + 2] << 8
				| code[pc + 3] << 0;
		pc += 4;
		// There is one jump entry per key from low to high inclusive: low 0 and high 2 read three
		// entries, with commas only between them.
		for (int i = 0; i < (high - low) + 1; i++) {
			int jump = code[pc] << 24 | code[pc + 1] << 16 | code[pc + 2] << 8
					| code[pc + 3] << 0;
			jump += base-1;
			pc += 4;
			output.append(String.valueOf(low + i)).append(':')
					.append(new StringBuffer().append("Label").append(jump).toString());
			labels.addElement(new Integer(jump));
			if (i < high - low) {
				output.append(',');
			}
		}
		output.append("\n");
		// Returning pc - base lets the caller skip the whole instruction, padding included.
		return pc-base;
	}
	/**
	 * Follows the same padding and offset rules as readTableSwitch, but after the default offset
	 * comes a pair count and then that many key/offset pairs, printed as "key:LabelX" and joined
	 * by commas.
	 */
	private int readLookupSwitch(int[] code, int base) {
		int pc=base;
		// padding
		while (pc < base + 4 && pc % 4 != 0)
			pc++;
		int defaultOffset = code[pc] << 24 | code[pc + 1] << 16 | code[pc + 2]
				<< 8 | code[pc + 3] << 0;
		defaultOffset += base-1;
		pc += 4;
		output.append(new StringBuffer().append("Label").append(String.valueOf(defaultOffset)).toString()).append(' ');
		labels.addElement(new Integer(defaultOffset));
		int keys = code[pc] << 24 | code[pc + 1] << 16 | code[pc + 2] << 8
				| code[pc + 3] << 0;
		pc += 4;
		for (int i = 0; i < keys; i++) {
			int key = code[pc] << 24 | code[pc + 1] << 16 | code[pc + 2] << 8
					| code[pc + 3] << 0;
			pc += 4;
			output.append(String.valueOf(key)).append(':');
			int jump = code[pc] << 24 | code[pc + 1] << 16 | code[pc + 2] << 8
					| code[pc + 3] << 0;
			jump += base-1;
			// offset is relative to the switch opcode
			pc += 4;
			output.append(new StringBuffer().append("Label").append(
					String.valueOf(jump)).toString());
			labels.addElement(new Integer(jump));
			if (i < keys - 1) {
				output.append(',');
			}
		}
		output.append("\n");
		return pc-base;
	}
}
