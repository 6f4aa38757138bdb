package unnamed;

import java.util.Vector;

/**
 * Works out the operand stack a method's code needs.
 */
public final class StackDepth {
	private StackDepth() {
	}

	/**
	 * Stack change of each opcode from 0 to 201; the field, invoke and multianewarray entries
	 * (and invokedynamic) are worked out from their operands instead.
	 */
	private static final int[] EFFECTS = {
		0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 2, 2, 1, 1, 1, 1, // 0 nop .. 19 ldc_w
		2, 1, 2, 1, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, // 20 ldc2_w .. 39 dload_1
		2, 2, 1, 1, 1, 1, -1, 0, -1, 0, -1, -1, -1, -1, -1, -2, -1, -2, -1, -1, // 40 .. 59 istore_0
		-1, -1, -1, -2, -2, -2, -2, -1, -1, -1, -1, -2, -2, -2, -2, -1, -1, -1, -1, -3, // 60 .. 79 iastore
		-4, -3, -4, -3, -3, -3, -3, -1, -2, 1, 1, 1, 2, 2, 2, 0, -1, -2, -1, -2, // 80 lastore .. 99 dadd
		-1, -2, -1, -2, -1, -2, -1, -2, -1, -2, -1, -2, -1, -2, -1, -2, 0, 0, 0, 0, // 100 isub .. 119 dneg
		-1, -1, -1, -1, -1, -1, -1, -2, -1, -2, -1, -2, 0, 1, 0, 1, -1, -1, 0, 0, // 120 ishl .. 139 f2i
		1, 1, -1, 0, -1, 0, 0, 0, -3, -1, -1, -3, -3, -1, -1, -1, -1, -1, -1, -2, // 140 f2l .. 159 if_icmpeq
		-2, -2, -2, -2, -2, -2, -2, 0, 1, 0, -1, -1, -1, -2, -1, -2, -1, 0, 0, 0, // 160 .. 179 putstatic
		0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, -1, 0, 0, -1, -1, 0, 0, -1, -1, // 180 getfield .. 199 ifnonnull
		0, 1 // 200 goto_w, 201 jsr_w
	};

	/**
	 * Follows the instructions from pc, and every branch and switch target, with an empty stack at
	 * pc.
	 *
	 * @return the deepest operand stack on those paths
	 */
	public static int maxStack(int[] code, int pc, ClassFile classFile) {
		// Each pc is followed at most once, which is what ends loops; a pc reached again by
		// another path is not revisited.
		boolean[] seen = new boolean[code.length];
		// Holds pc and depth pairs side by side; the newest pair is taken first.
		Vector pending = new Vector();
		int max = 0;
		int depth = 0;
		while (true) {
			if (pc >= code.length || seen[pc]) {
				if (pending.isEmpty()) {
					return max;
				}
				pc = ((Integer) pending.elementAt(pending.size() - 2)).intValue();
				depth = ((Integer) pending.elementAt(pending.size() - 1)).intValue();
				pending.setSize(pending.size() - 2);
				continue;
			}
			seen[pc] = true;
			int op = code[pc];
			depth += effect(code, pc, classFile);
			if (depth > max) {
				max = depth;
			}
			if (op == 170 || op == 171) {
				// Switch operands start at the next multiple of 4 after the opcode: pc 5 gives 8,
				// pc 8 gives 12.
				int at = pc + 1 + (3 - pc % 4);
				// tableswitch has high - low + 1 targets; lookupswitch has npairs, each offset
				// after its 4-byte match.
				int n = op == 170 ? Opcodes.readInt(code, at + 8) - Opcodes.readInt(code, at + 4) + 1
						: Opcodes.readInt(code, at + 4);
				push(pending, pc + Opcodes.readInt(code, at), depth);
				for (int i = 0; i < n; i++) {
					push(pending, pc + Opcodes.readInt(code, op == 170 ? at + 12 + 4 * i : at + 12 + 8 * i), depth);
				}
				pc = code.length;
				continue;
			}
			if (Opcodes.isJumpOp(op)) {
				// goto_w and jsr_w (200, 201) carry a 4-byte offset; the short cast sign-extends
				// the rest, so bytes FF FC give -4.
				int offset = op >= 200 ? Opcodes.readInt(code, pc + 1) : (short) (code[pc + 1] << 8 | code[pc + 2]);
				push(pending, pc + offset, depth);
				if (op == 167 || op == 200) {
					pc = code.length;
					continue;
				}
			}
			if (op >= 172 && op <= 177 || op == 191 || op == 169) {
				pc = code.length;
				continue;
			}
			pc += Opcodes.instructionLength(code, pc);
		}
	}

	private static void push(Vector pending, int pc, int depth) {
		pending.addElement(new Integer(pc));
		pending.addElement(new Integer(depth));
	}

	/** @return how much the instruction at pc changes the operand stack */
	private static int effect(int[] code, int pc, ClassFile classFile) {
		int op = code[pc];
		if (Opcodes.isFieldOp(op)) {
			int size = classFile.getDescriptorSize(classFile.getFieldRefDescriptor(code[pc + 1] << 8 | code[pc + 2]));
			// getfield and putfield also pop the object reference.
			return op == 178 ? size : op == 179 ? -size : op == 180 ? size - 1 : -size - 1;
		}
		if (Opcodes.isInvokeOp(op)) {
			String descriptor = classFile.getMethodRefDescriptor(code[pc + 1] << 8 | code[pc + 2]);
			// invokestatic (184) has no receiver; every other invoke also pops one reference.
			return -classFile.getStackEffect(descriptor) - (op == 184 ? 0 : 1);
		}
		if (op == 197) {
			// multianewarray pops one count per dimension and pushes the array: 3 dimensions give
			// -2.
			return 1 - code[pc + 3];
		}
		if (op == 196) {
			// wide takes the effect of the instruction it widens.
			return EFFECTS[code[pc + 1]];
		}
		return EFFECTS[op];
	}
}
