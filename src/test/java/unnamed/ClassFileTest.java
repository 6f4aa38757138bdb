/*
 * Exercises the class-file model against the compiled Sample fixture. It covers reading and
 * writing back the exact bytes, listing and parsing constants, editing fields, methods, interfaces
 * and class properties, and reusing constant-pool entries. Shared helpers read bytes into a
 * ClassFile, write one out through a DataOutputStream, find a constant's pool index by equality,
 * and define written bytes as a live class so the JVM checks them; BytecodeTest uses them too.
 * Most tests read, edit, write and read again, so a check passes only if the edit survives the
 * written format.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import unnamed.fixture.Sample;

/** Issue 3: the class-file model as the MIDlet uses it. */
public class ClassFileTest {

	static byte[] fixture() throws IOException {
		InputStream in = Sample.class.getResourceAsStream("Sample.class");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * A ClassFile is empty after construction and is filled by read.
	 */
	static ClassFile read(byte[] bytes) throws IOException {
		ClassFile cf = new ClassFile();
		cf.read(new DataInputStream(new ByteArrayInputStream(bytes)));
		return cf;
	}

	static byte[] write(ClassFile cf) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		cf.write(out);
		// Closing flushes the data stream, so every written byte is in the buffer before it is
		// copied out.
		out.close();
		return bytes.toByteArray();
	}

	/** Defines the written bytes as a class of its own loader; the JVM checks the format. */
	static Class define(final String name, final byte[] bytes) throws ClassNotFoundException {
		// The parent is the test's own loader, so every other class resolves as usual.
		return new ClassLoader(ClassFileTest.class.getClassLoader()) {
			protected Class findClass(String n) throws ClassNotFoundException {
				if (!n.equals(name)) {
					throw new ClassNotFoundException(n);
				}
				return defineClass(n, bytes, 0, bytes.length);
			}

			protected Class loadClass(String n, boolean resolve) throws ClassNotFoundException {
				// Handles the target name here before asking the parent. Otherwise the parent
				// would load the compiled fixture of the same name from the class path instead of
				// the edited bytes.
				return n.equals(name) ? findClass(n) : super.loadClass(n, resolve);
			}
		}.loadClass(name);
	}

	static int indexOf(ClassFile cf, ConstantEntry entry) {
		// Pool index 0 is unused, so the scan starts at 1; equality rather than identity decides,
		// and -1 means no match.
		for (int i = 1; i < cf.getConstantPoolCount(); i++) {
			if (entry.equals(cf.getConstant(i))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void openTellsEachStepAndWritesTheSameBytes() throws Exception {
		byte[] bytes = fixture();
		final Vector told = new Vector();
		ClassFile cf = new ClassFile();
		cf.addObserver(new ChangeListener() {
			public void update(ChangeNotifier o, Object arg) {
				// A null argument marks the end of reading and is recorded as "end".
				told.addElement(arg == null ? "end" : arg);
			}
		});
		cf.read(new DataInputStream(new ByteArrayInputStream(bytes)));
		assertEquals("Readed Magic", told.firstElement());
		assertTrue(told.contains("Readed Methods"));
		assertEquals("end", told.lastElement());
		assertEquals("unnamed.fixture.Sample", cf.getThisClassName());
		// Reading and then writing with no change must give the very bytes that were read.
		assertArrayEquals(bytes, write(cf));
	}

	@Test
	public void listedConstantsParseBackAndAnEditIsWritten() throws Exception {
		ClassFile cf = read(fixture());
		int listed = 0;
		for (int i = 1; i < cf.getConstantPoolCount(); i++) {
			ConstantEntry e = cf.getConstant(i);
			int tag = e.getTag();
			// Tags 1, 3, 4, 5 and 6 are the UTF8, Integer, Float, Long and Double entries of the
			// class-file format; only these are checked for parsing back from their text.
			if (tag == 1 || tag == 3 || tag == 4 || tag == 5 || tag == 6) {
				ConstantEntry parsed = ConstantEntry.parse(e.toString());
				assertSame(e.toString(), e.getClass(), parsed.getClass());
				// The listed text must parse back to an entry of the same class that equals the
				// original.
				assertEquals(e.toString(), e, parsed);
				listed++;
			}
		}
		assertTrue(listed > 20);
		int n = indexOf(cf, ConstantEntry.parse("Integer : value=123456"));
		// Replaces the entry at the same index; writing and reading again must give the new value.
		cf.setConstant(n, ConstantEntry.parse("Integer : value=654321"));
		assertEquals(654321, ((ConstantInteger) read(write(cf)).getConstant(n)).getValue());
	}

	@Test
	public void fieldAndMethodAddPropertiesAndDelete() throws Exception {
		byte[] bytes = fixture();
		ClassFile cf = read(bytes);
		// Properties, OK with nothing changed: every method is public (flag 1)
		String[] methods = cf.getMethodNames();
		for (int i = 0; i < methods.length; i++) {
			// Entry 0 of the flag array is the public flag.
			assertTrue(cf.getMethodAccessFlags(i)[0]);
			// Setting each method to flags 1 with its own name and type must change nothing, as
			// the byte comparison after the loop checks.
			cf.setMethodInfo(i, 1, cf.getMethodName(i), cf.getMethodType(i));
		}
		assertArrayEquals(bytes, write(cf));

		// 0x2 makes the field private; its name and its type, in descriptor form, are added as
		// UTF8 constants.
		cf.addField(new FieldInfo(0x2, cf.addConstant(new Utf8Constant("table")),
				cf.addConstant(new Utf8Constant(ClassFile.toDescriptor("java.lang.String[][]"))), 0, new AttributeInfo[] {}));
		// 0x9 makes the method public and static; it carries a single Code attribute.
		cf.addMethod(new MethodInfo(0x9, cf.addConstant(new Utf8Constant("make")),
				cf.addConstant(new Utf8Constant(ClassFile.toDescriptor("(int[],bar.Baz)long"))), 1,
				new AttributeInfo[] { new CodeAttribute(cf.addConstant(new Utf8Constant("Code"))) }));
		int items = Arrays.asList(cf.getFieldNames()).indexOf("items");
		assertEquals("items", cf.getFieldNames()[items]);
		cf.setFieldInfo(items, 0x2, "things", "java.util.Vector");
		// After make is added there are methods.length + 1 methods, so length - 2 is the original
		// last method. Removing it leaves make last and the count unchanged.
		cf.removeMethod(cf.getMethodNames().length - 2);

		ClassFile back = read(write(cf));
		String[] fields = back.getFieldNames();
		assertEquals("things", fields[items]);
		assertEquals("java.util.Vector", back.getFieldTypeName(items));
		// Entry 1 of the flag array is the private flag set by the 0x2 above.
		assertTrue(back.getFieldAccessFlags(items)[1]);
		assertEquals("table", fields[fields.length - 1]);
		assertEquals("java.lang.String[][]", back.getFieldTypeName(fields.length - 1));
		String[] names = back.getMethodNames();
		assertEquals(methods.length, names.length);
		assertEquals("make", names[names.length - 1]);
		assertFalse(Arrays.asList(names).contains(methods[methods.length - 1]));
		assertEquals("(int[],bar.Baz)long", back.getMethodType(names.length - 1));
		// Removing field 0 must leave one field fewer after another round trip.
		back.removeField(0);
		assertEquals(fields.length - 1, read(write(back)).getFieldNames().length);
	}

	@Test
	public void classPropertiesAndInterfaces() throws Exception {
		ClassFile cf = read(fixture());
		assertEquals("java.lang.Object", cf.getSuperClassName());
		assertEquals(2, cf.getInterfaceCount());
		assertEquals("java.lang.Runnable", cf.getInterfaceName(0));
		cf.addInterface("java.lang.Cloneable");
		cf.setInterface(0, "java.lang.AutoCloseable");
		// After adding Cloneable, replacing entry 0 and removing entry 1, the list is
		// AutoCloseable then Cloneable.
		cf.removeInterface(1);
		// 0x11 sets public and final, the first two entries of the flag array checked below.
		cf.setAccessFlags(0x11);
		cf.setThisClassName("pkg.Renamed");

		ClassFile back = read(write(cf));
		assertEquals("pkg.Renamed", back.getThisClassName());
		assertTrue(Arrays.equals(new boolean[] { true, true, false, false, false }, back.getAccessFlagsArray()));
		assertEquals(2, back.getInterfaceCount());
		assertEquals("java.lang.Cloneable", back.getInterfaceName(1));
		// Defining the class under its new name shows that the JVM accepts the renamed class and
		// its interfaces, in order.
		Class c = define("pkg.Renamed", write(back));
		assertEquals(AutoCloseable.class, c.getInterfaces()[0]);
		assertEquals(Cloneable.class, c.getInterfaces()[1]);
	}

	@Test
	public void hexEditedBytesReadBackIntoTheSameModel() throws Exception {
		ClassFile cf = read(fixture());
		byte[] bytes = write(cf);
		int n = indexOf(cf, ConstantEntry.parse("Integer : value=123456"));
		for (int i = 0; i + 4 < bytes.length; i++) {
			// Tag 3 followed by 0x0001E240, the big-endian form of 123456, marks the Integer
			// constant; raising its last byte to 0x41 makes it 123457.
			if (bytes[i] == 3 && bytes[i + 1] == 0 && bytes[i + 2] == 1 && bytes[i + 3] == (byte) 0xE2 && bytes[i + 4] == 0x40) {
				bytes[i + 4] = 0x41;
			}
		}
		// Reading into the same object replaces its model, and index n still holds that constant.
		cf.read(new DataInputStream(new ByteArrayInputStream(bytes)));
		assertEquals(123457, ((ConstantInteger) cf.getConstant(n)).getValue());
	}

	@Test
	public void longAndDoubleTakeTwoSlotsAndEqualConstantsAreReused() throws Exception {
		ClassFile cf = read(fixture());
		int big = indexOf(cf, ConstantEntry.parse("Long : value=9876543210"));
		// A Long fills two pool indexes that both hold the same entry object, and the next index
		// holds a different one.
		assertSame(cf.getConstant(big), cf.getConstant(big + 1));
		assertTrue(cf.getConstant(big + 2) != cf.getConstant(big));
		int count = cf.getConstantPoolCount();
		// Adding a value equal to an existing constant returns the existing index and adds
		// nothing, as the unchanged count shows.
		assertEquals(big, cf.addConstant(new Long(9876543210L)));
		assertEquals(indexOf(cf, ConstantEntry.parse("Integer : value=123456")), cf.addConstant(new Integer(123456)));
		assertEquals(count, cf.getConstantPoolCount());
		// A new Double goes at the end and takes count and count + 1.
		assertEquals(count, cf.addConstant(new Double(0.5)));
		// The string's entry lands at count + 3, so one more entry at count + 2 is added before
		// it.
		assertEquals(count + 3, cf.addConstant("new text"));
		assertEquals(count + 4, cf.addConstant(new Double(0.0)));
		// -0.0 is not reused for 0.0, so it gets its own two indexes at count + 6; eight new
		// indexes in all.
		assertEquals(count + 6, cf.addConstant(new Double(-0.0)));
		assertEquals(count + 8, cf.getConstantPoolCount());
		// Writing, reading and writing again gives the same bytes, so the added entries keep their
		// written form.
		assertArrayEquals(write(cf), write(read(write(cf))));
	}

	@Test
	public void parseBuildsTheClassReadBuildsAndRefusesBadText() {
		assertEquals(ConstantInteger.class, ConstantEntry.parse("Integer : value=-7").getClass());
		assertEquals(FloatConstant.class, ConstantEntry.parse("Float : value=1.5").getClass());
		assertEquals(LongConstant.class, ConstantEntry.parse("Long : value=5").getClass());
		assertEquals(ConstantDouble.class, ConstantEntry.parse("Double : value=2.5").getClass());
		// The text after "value=" is kept as it is, leading space included.
		assertEquals(" spaced", ((Utf8Constant) ConstantEntry.parse("UTF8 : value= spaced")).getValue());
		// Text whose number does not parse, that lacks a value, names an unknown type or is empty
		// gives null.
		assertNull(ConstantEntry.parse("Integer : value=seven"));
		assertNull(ConstantEntry.parse("Double"));
		assertNull(ConstantEntry.parse("Nothing : value=1"));
		assertNull(ConstantEntry.parse(""));
	}

	@Test
	public void descriptorConversions() {
		// Dotted class names become slash-separated between L and ;, each [] adds a leading [, and
		// primitives take their letter. A method signature puts its argument descriptors in
		// parentheses, followed by the return descriptor.
		assertEquals("Lcom/example/Foo;", ClassFile.toDescriptor("com.example.Foo"));
		assertEquals("Lbar/Baz;", ClassFile.toDescriptor("bar.Baz"));
		assertEquals("[[I", ClassFile.toDescriptor("int[][]"));
		assertEquals("Z", ClassFile.toDescriptor("boolean"));
		assertEquals("(I[Ljava/lang/String;J)V", ClassFile.toDescriptor("(int,java.lang.String[],long)void"));
		assertEquals("()[B", ClassFile.toDescriptor("()byte[]"));
	}
}
