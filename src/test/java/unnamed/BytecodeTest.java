/*
 * Round-trips every method of the compiled Flow fixture through the Disassembler and
 * MethodAssembler. It checks that the code bytes, max stack and exception table come back
 * unchanged, and that the rewritten class still runs. Helpers load the fixture bytes, find a
 * method's index by name, and invoke a method reflectively on a class defined from the rewritten
 * bytes. Further tests pin down hand-edited assembly, max-locals and max-stack results, opcode
 * name lookups, instruction lengths with switch padding, and the stack-depth walk over branches,
 * switches and loops.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;

import unnamed.fixture.Flow;

/** Issue 4: Code (disassemble), OK (assemble), Stack Limit and Opcode help. */
public class BytecodeTest {

	static ClassFile flow() throws IOException {
		InputStream in = Flow.class.getResourceAsStream("Flow.class");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies the resource in 4096-byte chunks until read returns -1 or 0, so a class of any
		// size is read whole.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return ClassFileTest.read(out.toByteArray());
	}

	static int method(ClassFile cf, String name) {
		// Gives -1 when no method has that name, and the first index when several share it.
		return java.util.Arrays.asList(cf.getMethodNames()).indexOf(name);
	}

	static Object call(Class c, String name, Class type, Object arg) throws Exception {
		Method m = c.getMethod(name, type);
		// A static method is called with a null receiver; otherwise each call makes a fresh
		// instance through the public no-argument constructor.
		return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : c.newInstance(), arg);
	}

	/** An exception table entry's four values. */
	static int[] row(ExceptionEntry e) {
		return new int[] { e.startPc, e.endPc, e.handlerPc, e.catchType };
	}

	@Test
	public void disassembleThenAssembleGivesBackEachMethodAndTheClassRuns() throws Exception {
		ClassFile cf = flow();
		Disassembler dis = new Disassembler(cf);
		MethodAssembler asm = new MethodAssembler(cf);
		for (int n = 0; n < cf.getMethodNames().length; n++) {
			int[] code = cf.getMethodCode(n);
			ExceptionEntry[] table = cf.getExceptionTable(n);
			int stack = cf.getMaxStack(n);
			dis.disassemble(n);
			String text = dis.getText();
			// Assembling writes the result back into cf at index n, so the checks below read the
			// assembled code from cf; finish is called before they compare.
			asm.assemble(text, n);
			asm.finish();
			// The disassembly text is the failure message, so a mismatch shows the listing that
			// did not reproduce the bytes.
			assertArrayEquals(text, code, cf.getMethodCode(n));
			assertEquals(text, stack, cf.getMaxStack(n));
			ExceptionEntry[] back = cf.getExceptionTable(n);
			assertEquals(text, table.length, back.length);
			for (int i = 0; i < table.length; i++) {
				assertArrayEquals(text, row(table[i]), row(back[i]));
			}
		}
		dis.disassemble(method(cf, "parse"));
		String text = dis.getText();
		// The first try block and its handler get the numbered labels .try0 and .catch0, and the
		// catch label carries the caught class.
		assertTrue(text, text.indexOf(".try0:\naload_0\ninvokestatic java/lang/Integer/parseInt(Ljava/lang/String;)I") >= 0);
		assertTrue(text, text.indexOf(".catch0 java/lang/NumberFormatException:\nastore_1") >= 0);
		// the same table from labels written after a space
		int parse = method(cf, "parse");
		int[] entry = row(cf.getExceptionTable(parse)[0]);
		// Renames the generated labels .try0, .endtry0 and .catch0 to the spaced form with the
		// name a; the assembler must still build the same first exception-table entry.
		asm.assemble(StringUtil.replace(StringUtil.replace(StringUtil.replace(text, ".try0", ".try a"), ".endtry0", ".endtry a"),
				".catch0", ".catch a"), parse);
		assertArrayEquals(entry, row(cf.getExceptionTable(parse)[0]));
		dis.disassemble(method(cf, "classify"));
		assertTrue(dis.getText().startsWith(".var 0 = this\niload_1\nifge Label6\n"));
		dis.disassemble(method(cf, "nested"));
		assertTrue(dis.getText(), dis.getText().indexOf("bipush -2\nireturn") >= 0);

		// Defining the rewritten bytes makes the JVM check them, and each call below then runs
		// assembled code: for example, classify gives 2 for 101 and -1 for -4.
		Class c = ClassFileTest.define("unnamed.fixture.Flow", ClassFileTest.write(cf));
		assertEquals(2, call(c, "classify", int.class, 101));
		assertEquals(-1, call(c, "classify", int.class, -4));
		assertEquals(10L, call(c, "sum", int.class, 5));
		assertEquals("three", call(c, "table", int.class, 3));
		assertEquals("many", call(c, "table", int.class, 9));
		assertEquals(50, call(c, "lookup", int.class, -5));
		assertEquals(70, call(c, "lookup", int.class, 70000));
		assertEquals(-1, call(c, "parse", String.class, "x"));
		// The expected double is computed in Java from the constants the fixture mixes, so int,
		// float, long and double constants must all survive the round trip.
		assertEquals(2.0 * 2.75 + 1.5f * 3.5f + 7 + 123456789012L, call(c, "mix", double.class, 2.0));
		assertEquals(-1, call(c, "guarded", String.class, "x"));
		// The class object itself is passed as the Object argument.
		assertEquals(11, call(c, "locked", Object.class, c));
		assertEquals(-1, call(c, "nested", String.class, "x"));
	}

	@Test
	public void editedStraightLineMethodReturnsTheNewResult() throws Exception {
		ClassFile cf = flow();
		int n = method(cf, "straight");
		Disassembler dis = new Disassembler(cf);
		dis.disassemble(n);
		String text = dis.getText();
		assertEquals("iload_0\niconst_3\nimul\nldc 40000\niadd\nireturn", text);
		// Swaps the constant 40000 for 50000 and adds one more; for input 2 the method gives 2*3 +
		// 50000 + 1 = 50007.
		new MethodAssembler(cf).assemble(StringUtil.replace(text, "ldc 40000\niadd", "ldc 50000\niadd\niconst_1\niadd"), n);
		Class c = ClassFileTest.define("unnamed.fixture.Flow", ClassFileTest.write(cf));
		assertEquals(50007, call(c, "straight", int.class, 2));
	}

	@Test
	public void maxLocalsCoverArgumentsAndLongSlotsAndNoTryGivesNoTable() throws Exception {
		ClassFile cf = flow();
		MethodAssembler asm = new MethodAssembler(cf);
		int classify = method(cf, "classify");
		asm.assemble("iconst_0\nireturn", classify);
		// Two locals: slot 0 for this and slot 1 for the int argument, even though the new code
		// uses neither.
		assertEquals(2, cf.getMaxLocals(classify));
		assertEquals(0, cf.getExceptionTable(classify).length);
		int parse = method(cf, "parse");
		asm.assemble("lconst_0\nlstore 5\niconst_0\nireturn", parse);
		// lstore 5 writes a long into slots 5 and 6, giving seven locals; lconst_0 pushes a
		// two-slot long, giving max stack 2.
		assertEquals(7, cf.getMaxLocals(parse));
		assertEquals(2, cf.getMaxStack(parse));
		assertEquals(0, cf.getExceptionTable(parse).length);
		// "aload this" and a named local (the next slot, 2) take their one-byte forms before a label
		asm.assemble(".var 0 = this\naload this\npop\niconst_1\nistore x\ngoto End\nnop\nEnd:\nreturn", classify);
		// The goto at pc 4 has offset 4, so it lands on return at pc 8 and skips the nop at pc 7;
		// istore x became istore_2.
		assertArrayEquals(new int[] { 42, 87, 4, 61, 167, 0, 4, 0, 177 }, cf.getMethodCode(classify));
	}

	@Test
	public void opcodeLookupsAndForms() {
		assertEquals(42, Opcodes.opcodeFor("aload_0"));
		assertEquals(185, Opcodes.opcodeFor("invokeinterface"));
		// An unknown mnemonic gives 0.
		assertEquals(0, Opcodes.opcodeFor("nope"));
		assertEquals(201, Opcodes.opcodeFor("jsr_w"));
		assertEquals("aload_0", Opcodes.opcodeName(42, true));
		// With false, the name comes with its operand template; an opcode without operands is just
		// its name.
		assertEquals("iload <var>", Opcodes.opcodeName(21, false));
		assertEquals("getfield <class.field> <type>", Opcodes.opcodeName(180, false));
		assertEquals("return", Opcodes.opcodeName(177, false));
		int[] ops = { 42, 25, 18, 167, 180, 183, 132, 187, 197, 185, 196, 170, 171 };
		// Each switch opcode, 170 and 171, is its own kind.
		int[] kinds = { 1, 2, 2, 3, 3, 3, 3, 3, 4, 5, 6, 170, 171 };
		for (int i = 0; i < ops.length; i++) {
			assertEquals(Opcodes.opcodeName(ops[i]), kinds[i], Opcodes.kindOf(ops[i]));
		}
	}

	@Test
	public void instructionLengthsWithPaddingAndLocalSlots() {
		// tableswitch 0..1: default, low, high and two offsets after the padding
		int[] code = new int[40];
		for (int pc = 0; pc < 4; pc++) {
			code[pc] = 170;
			// The aligned operands start at (pc + 4) / 4 * 4, the first multiple of 4 after pc.
			// Writing 1 into the low byte of high at +11 leaves low 0 and high 1, so two jump
			// offsets follow.
			code[(pc + 4) / 4 * 4 + 11] = 1;
			// The length is 1 opcode byte, 3 - pc % 4 padding, 12 for default, low and high, and 8
			// for the offsets; at pc 1 that is 1 + 2 + 20 = 23.
			assertEquals(1 + 3 - pc % 4 + 20, Opcodes.instructionLength(code, pc));
			code[(pc + 4) / 4 * 4 + 11] = 0;
			code[pc] = 171;
			// For lookupswitch the pair count at +4..+7 becomes 2, giving default, count and two
			// 8-byte pairs: 24 bytes after the padding.
			code[(pc + 4) / 4 * 4 + 7] = 2;
			assertEquals(1 + 3 - pc % 4 + 24, Opcodes.instructionLength(code, pc));
			code[(pc + 4) / 4 * 4 + 7] = 0;
		}
		assertEquals(4, Opcodes.instructionLength(new int[] { 196, 22, 1, 44 }, 0));
		assertEquals(6, Opcodes.instructionLength(new int[] { 196, 132, 0, 9, 1, 0 }, 0));
		// A wide index is 1 * 256 + 44 = 300. The result 301 shows that a two-slot long reports
		// its upper slot, just as lload_1 gives 2 and dstore 5 gives 6 below.
		assertEquals(301, Opcodes.localIndexAt(new int[] { 196, 22, 1, 44 }, 0));
		assertEquals(2, Opcodes.localIndexAt(new int[] { 31 }, 0));
		assertEquals(6, Opcodes.localIndexAt(new int[] { 57, 5 }, 0));
		assertEquals(3, Opcodes.localIndexAt(new int[] { 132, 3, 1 }, 0));
		// An instruction that uses no local gives -1.
		assertEquals(-1, Opcodes.localIndexAt(new int[] { 96 }, 0));
	}

	@Test
	public void stackDepthFollowsBranchesSwitchesAndLoops() {
		// iload_0; ifeq +5; iconst_0; ireturn; then the deeper path: 3 ints
		int[] branch = { 26, 153, 0, 5, 3, 172, 4, 5, 6, 96, 96, 172 };
		// The fall-through path peaks at depth 1, while the branch target at pc 6 pushes three
		// ints before adding, so the walk must follow both paths to find 3.
		assertEquals(3, StackDepth.maxStack(branch, 0, null));
		// iconst_0 at 0, tableswitch at 1 (pad 2), default and case 0 go to 24: lconst_0 lconst_0 pop2 pop2 return
		int[] sw = { 3, 170, 0, 0, 0, 0, 0, 23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 23, 177, 177, 177, 177, 9, 9, 88, 88, 177 };
		// The two lconst_0 push two longs of two slots each, reaching depth 4 before the pop2s.
		assertEquals(4, StackDepth.maxStack(sw, 0, null));
		// loop: iconst_1; iconst_2; pop2; goto 0
		assertEquals(2, StackDepth.maxStack(new int[] { 4, 5, 88, 167, 255, 253 }, 0, null));
	}
}
