package unnamed;

/**
 * The JVM instruction set: mnemonics, operand forms and instruction sizes.
 */
public final class Opcodes {
	private Opcodes() {
	}

	/** Mnemonic of each opcode from 0 (nop) to 201 (jsr_w). */
	private static final String[] NAMES = {
		"nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3", "iconst_4",
		"iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2", "dconst_0", "dconst_1",
		"bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload", "fload", "dload", "aload",
		"iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1", "lload_2", "lload_3",
		"fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1", "dload_2", "dload_3",
		"aload_0", "aload_1", "aload_2", "aload_3", "iaload", "laload", "faload", "daload", "aaload",
		"baload", "caload", "saload", "istore", "lstore", "fstore", "dstore", "astore",
		"istore_0", "istore_1", "istore_2", "istore_3", "lstore_0", "lstore_1", "lstore_2", "lstore_3",
		"fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0", "dstore_1", "dstore_2", "dstore_3",
		"astore_0", "astore_1", "astore_2", "astore_3", "iastore", "lastore", "fastore", "dastore",
		"aastore", "bastore", "castore", "sastore", "pop", "pop2", "dup", "dup_x1", "dup_x2", "dup2",
		"dup2_x1", "dup2_x2", "swap", "iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub",
		"imul", "lmul", "fmul", "dmul", "idiv", "ldiv", "fdiv", "ddiv", "irem", "lrem", "frem", "drem",
		"ineg", "lneg", "fneg", "dneg", "ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land",
		"ior", "lor", "ixor", "lxor", "iinc", "i2l", "i2f", "i2d", "l2i", "l2f", "l2d", "f2i", "f2l",
		"f2d", "d2i", "d2l", "d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl", "dcmpg",
		"ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq", "if_icmpne", "if_icmplt",
		"if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto", "jsr", "ret",
		"tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn", "areturn", "return",
		"getstatic", "putstatic", "getfield", "putfield", "invokevirtual", "invokespecial",
		"invokestatic", "invokeinterface", "invokedynamic", "new", "newarray", "anewarray",
		"arraylength", "athrow", "checkcast", "instanceof", "monitorenter", "monitorexit", "wide",
		"multianewarray", "ifnull", "ifnonnull", "goto_w", "jsr_w"
	};

	/**
	 * @return the opcode of the mnemonic, 0 when unknown; the disassembler's "wide&amp;iinc" gives
	 *         wide
	 */
	public static int opcodeFor(String mnemonic) {
		if (mnemonic.startsWith("wide&")) {
			mnemonic = "wide";
		}
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(mnemonic)) {
				return i;
			}
		}
		// An unknown mnemonic gives 0, the same as "nop", so callers cannot tell the two apart.
		return 0;
	}

	public static String opcodeName(int op) {
		// An op below 0 or above 201 throws ArrayIndexOutOfBoundsException.
		return NAMES[op];
	}

	/**
	 * @return the mnemonic (short form), or the mnemonic with its operands as MethodAssembler reads
	 *         them (complete form)
	 */
	public static String opcodeName(int op, boolean shortForm) {
		String operands = "";
		if (isFieldOp(op)) {
			operands = " <class.field> <type>";
		} else if (op == 185) {
			operands = " <class/method(params)return> <count>";
		} else if (isInvokeOp(op)) {
			operands = " <class/method(params)return>";
		} else if (isJumpOp(op)) {
			operands = " <label>";
		} else if (op == 16 || op == 17) {
			operands = " <value>";
		} else if (op == 18 || op == 19) {
			operands = " <int|float|\"string\">";
		} else if (op == 20) {
			operands = " <long|double>";
		} else if (op == 132 || op == 196) {
			operands = " <index> <increment>";
		} else if (op == 169) {
			operands = " <index>";
		} else if (op == 188) {
			operands = " <type>";
		} else if (op == 197) {
			operands = " <class> <dimensions>";
		} else if (op == 170) {
			operands = " <default> <low:label,...,high:label>";
		} else if (op == 171) {
			operands = " <default> <key:label,...>";
		} else if (kindOf(op) == 2) {
			operands = " <var>";
		} else if (kindOf(op) == 3) {
			operands = " <class>";
		}
		return shortForm ? opcodeName(op) : opcodeName(op) + operands;
	}

	/**
	 * The instruction format: 1 no operand, 2 one operand byte, 3 two operand bytes, 4 class index
	 * and dimensions (multianewarray), 5 invokeinterface (five bytes in all), 6 wide iinc, 170
	 * tableswitch, 171 lookupswitch. For 1 to 6 that is the instruction length.
	 */
	public static int kindOf(int op) {
		switch (op) {
		case 16: case 18: case 21: case 22: case 23: case 24: case 25:
		case 54: case 55: case 56: case 57: case 58: case 169: case 188:
			return 2;
		case 17: case 19: case 20: case 132: case 187: case 189: case 192: case 193:
			return 3;
		case 197:
			return 4;
		case 185: case 186: case 200: case 201:
			return 5;
		case 196:
			return 6;
		case 170: case 171:
			// The switches return their own opcode because their length depends on padding and
			// table size; instructionLength works it out.
			return op;
		default:
			// Field ops, invokes other than invokeinterface, and jumps not listed above carry a
			// two-byte operand, so their length is 3.
			return isFieldOp(op) || isInvokeOp(op) || isJumpOp(op) ? 3 : 1;
		}
	}

	/** getstatic, putstatic, getfield, putfield */
	public static boolean isFieldOp(int op) {
		return op >= 178 && op <= 181;
	}

	/** invokevirtual, invokespecial, invokestatic, invokeinterface */
	public static boolean isInvokeOp(int op) {
		return op >= 182 && op <= 185;
	}

	/** the conditional branches, goto and jsr, with their _w forms */
	public static boolean isJumpOp(int op) {
		return op >= 153 && op <= 168 || op >= 198 && op <= 201;
	}

	/** @return the length in bytes of the instruction at pc, switch padding and wide included */
	public static int instructionLength(int[] code, int pc) {
		// Each element must hold one byte in 0 to 255, since readInt and the slot arithmetic
		// combine elements without masking.
		int op = code[pc];
		if (op == 170 || op == 171) {
			// Pads to a 4-byte boundary and skips the default offset. For pc=10 the padding is 1
			// and at=16. A tableswitch with low 0 and high 2 is then 16+8+12-10=26 bytes. A
			// lookupswitch with 2 pairs is 16+4+16-10=26 bytes.
			int at = pc + 1 + (3 - pc % 4) + 4;
			int n = readInt(code, at);
			return op == 170 ? at + 8 + 4 * (readInt(code, at + 4) - n + 1) - pc : at + 4 + 8 * n - pc;
		}
		if (op == 196) {
			// wide iinc has opcode, iinc, a two-byte index and a two-byte increment (6 bytes); any
			// other wide form has opcode, op and index (4 bytes).
			return code[pc + 1] == 132 ? 6 : 4;
		}
		return kindOf(op);
	}

	/**
	 * @return the highest local slot the instruction at pc reads or writes (the second slot of a
	 *         long or double), -1 when it touches none
	 */
	public static int localIndexAt(int[] code, int pc) {
		int op = code[pc];
		int slot;
		if (op == 196) {
			op = code[pc + 1];
			// Under wide the index is 16 bits, so slots above 255 are reachable.
			slot = code[pc + 2] << 8 | code[pc + 3];
		} else if (op >= 26 && op <= 45) {
			// Folds the _0 to _3 forms into their base op. iload_1 (27) gives slot 1 and iload
			// (21). lload_0 (30) gives slot 0 and lload (22).
			slot = (op - 26) % 4;
			op = 21 + (op - 26) / 4;
		} else if (op >= 59 && op <= 78) {
			slot = (op - 59) % 4;
			op = 54 + (op - 59) / 4;
		} else if (op >= 21 && op <= 25 || op >= 54 && op <= 58 || op == 132 || op == 169) {
			slot = code[pc + 1];
		} else {
			return -1;
		}
		// lload, dload, lstore and dstore use two slots, so the highest slot is one past the
		// index.
		return op == 22 || op == 24 || op == 55 || op == 57 ? slot + 1 : slot;
	}

	/** @return the big-endian int in code[at] to code[at + 3] */
	static int readInt(int[] code, int at) {
		// The first byte lands in the sign bit, so a value of 128 or more there gives a negative
		// int, which the signed switch fields need.
		return code[at] << 24 | code[at + 1] << 16 | code[at + 2] << 8 | code[at + 3];
	}
}
