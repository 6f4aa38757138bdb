/*
 * Drives the class editor MIDlet in a headless emulator the way a user would. Each test opens a
 * file from the c/ root through the file browser, issues commands by calling the MIDlet's
 * commandAction, and waits for the display to settle. It then checks the screens and the bytes.
 * The bytes come from serialising the in-memory class file or from the files on disk, and many are
 * loaded with a fresh ClassLoader so that the JVM checks the format and the edits. All tests share
 * one MIDlet set up once, so each test begins by reopening its file.
 */
package org.braranor.classhacker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.access;
import static unnamed.Emulator.command;
import static unnamed.Emulator.press;
import static unnamed.Emulator.settle;
import static unnamed.Emulator.waitFor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ClassFile;
import unnamed.Emulator;
import unnamed.FileBrowser;
import unnamed.ListScreen;
import unnamed.fixture.Sample;

/**
 * Issue 6: the MIDlet's screens, driven through its own commandAction in a headless
 * MicroEmulator, on class files and a raw file in the JSR-75 root c/.
 */
public class MidletTest {
	/**
	 * Set once in start and shared by all tests, so no test depends on the order the tests run in.
	 */
	private static ClassHacker hacker;
	private static File dir;
	/**
	 * The fixture's class file bytes, used as the baseline for hex edits and backups.
	 */
	private static byte[] sample;

	@BeforeClass
	public static void start() throws Exception {
		hacker = (ClassHacker) Emulator.start();
		dir = Emulator.root("c");
		InputStream in = Sample.class.getResourceAsStream("Sample.class");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		sample = out.toByteArray();
	}

	/**
	 * Calls commandAction directly rather than through a key press, then waits with settle so
	 * screen changes made afterwards are visible to the asserts.
	 */
	private static void act(Command c, Displayable d) throws InterruptedException {
		hacker.commandAction(c, d);
		settle();
	}

	private static void shows(Displayable d) throws Exception {
		waitFor(() -> access().getCurrent() == d);
	}

	/**
	 * Reads rows until getString throws ArrayIndexOutOfBoundsException, so the list's size is
	 * never asked for; an empty list gives an empty result.
	 */
	private static List<String> rows(ListScreen list) {
		List<String> rows = new ArrayList<String>();
		try {
			for (int i = 0;; i++) {
				rows.add(list.getString(i));
			}
		} catch (ArrayIndexOutOfBoundsException end) {
			return rows;
		}
	}

	private static void select(ListScreen list, String row) {
		list.setSelectedIndex(rows(list).indexOf(row), true);
	}

	/** Picks an entry of the file browser as FIRE on it would. */
	private static void pick(String entry) throws Exception {
		FileBrowser browser = hacker.getFClassSelect();
		// Waits until the entry is listed, because the browser fills its rows from a listing
		// thread.
		waitFor(() -> rows(browser).contains(entry));
		// The lock keeps a listing thread from clearing the selection in between.
		synchronized (browser) {
			select(browser, entry);
			browser.commandAction(ListScreen.CHOOSE_COMMAND, browser);
		}
	}

	/** Shows the browser in c/, with its files listed anew. */
	private static FileBrowser enterC() throws Exception {
		FileBrowser browser = hacker.getFClassSelect();
		// Picks the c/ entry only when the browser is elsewhere, then waits for the directory
		// change before refreshing.
		if (!"c/".equals(browser.getCurrentDir())) {
			pick("c/");
			waitFor(() -> "c/".equals(browser.getCurrentDir()));
		}
		// refresh lists the files again, so the ones written to disk just before appear.
		browser.refresh();
		// Showing the browser explicitly returns to it from whatever screen the previous test
		// left.
		hacker.switchDisplayable(null, browser);
		return browser;
	}

	/** Writes the file into c/ (without an old .bak) and opens it from the browser. */
	private static void open(String name, byte[] bytes) throws Exception {
		Files.write(new File(dir, name).toPath(), bytes);
		// Removing the old .bak lets the save tests check that a backup made now holds exactly
		// these bytes.
		new File(dir, name + ".bak").delete();
		enterC();
		pick(name);
	}

	private static void openSample() throws Exception {
		open("Sample.class", sample);
		// Later option calls need the options list to be current, so this waits for it.
		shows(hacker.getLOptions());
	}

	/**
	 * Selects row i of the options list and chooses it; the tests use 0 constant pool, 1 fields, 2
	 * methods, 3 class properties, 4 interfaces and 5 hex editor.
	 */
	private static void option(int i) throws InterruptedException {
		hacker.getLOptions().setSelectedIndex(i, true);
		act(ListScreen.CHOOSE_COMMAND, hacker.getLOptions());
	}

	private static ClassFile classFile() {
		return ClassHacker.getClassFile(hacker);
	}

	/**
	 * Serialises the MIDlet's current in-memory ClassFile without touching the disk; the save
	 * tests compare these bytes with the saved file.
	 */
	private static byte[] written() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		classFile().write(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	private static byte[] file(String name) throws Exception {
		try {
			return Files.readAllBytes(new File(dir, name).toPath());
		} catch (NoSuchFileException renamedMeanwhile) {
			return null;
		}
	}

	/** Moves the hex editor's cursor right and types a byte there. */
	private static void typeByte(int offset, String hex) throws Exception {
		// Each RIGHT moves one byte, so offset 5 puts the cursor on the sixth byte before FIRE
		// opens the text box.
		for (int i = 0; i < offset; i++) {
			press(Canvas.RIGHT);
		}
		press(Canvas.FIRE);
		((TextBox) access().getCurrent()).setString(hex);
		// OK on the text box stores the typed hex value at the cursor.
		command("OK");
	}

	/** Defines the bytes as a class of its own loader; the JVM checks the format. */
	private static Class<?> define(String name, byte[] bytes) throws Exception {
		// Defines only the named class itself and leaves every other name to the parent, so the
		// bytes under test are used instead of whatever the parent would load.
		return new ClassLoader(MidletTest.class.getClassLoader()) {
			protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
				return n.equals(name) ? defineClass(n, bytes, 0, bytes.length) : super.loadClass(n, resolve);
			}
		}.loadClass(name);
	}

	@Test
	public void opensClassIntoOptionsAndBackReturnsToBrowser() throws Exception {
		openSample();
		assertEquals("Sample.class", hacker.getLOptions().getTitle());
		assertEquals("unnamed.fixture.Sample", classFile().getThisClassName());

		// With no edit made, Back goes straight to the browser; the save test shows that after an
		// edit it opens the Accept list.
		act(hacker.getCmdBack(), hacker.getLOptions());
		assertSame(hacker.getFClassSelect(), access().getCurrent());
	}

	@Test
	public void constantPoolEditsIntegerAndKeepsPoolOnBadText() throws Exception {
		openSample();
		option(0);
		ListScreen list = hacker.getLConstantPool();
		assertSame(list, access().getCurrent());
		// Rows show each entry's text form, and the edit box takes and gives back that same form.
		select(list, "Integer : value=123456");
		act(hacker.getCmdEdit(), list);
		assertEquals("Integer : value=123456", hacker.getTbEditCP().getString());
		hacker.getTbEditCP().setString("Integer : value=654321");
		act(hacker.getCmdOk(), hacker.getTbEditCP());
		assertSame(list, access().getCurrent());
		assertTrue(rows(list).contains("Integer : value=654321"));
		assertFalse(rows(list).contains("Integer : value=123456"));

		// The bytes and rows are kept to prove that an unparseable value changes neither.
		byte[] before = written();
		List<String> shown = rows(list);
		act(hacker.getCmdEdit(), list);
		hacker.getTbEditCP().setString("Integer : value=x");
		act(hacker.getCmdOk(), hacker.getTbEditCP());
		assertSame(list, access().getCurrent());
		assertEquals(shown, rows(list));
		assertArrayEquals(before, written());
	}

	@Test
	public void fieldAddPropertiesAndDelete() throws Exception {
		openSample();
		option(1);
		ListScreen list = hacker.getLFields();
		List<String> fields = rows(list);
		act(hacker.getCmdAdd(), list);
		assertSame(hacker.getFFieldProps(), access().getCurrent());
		// Of the seven flags the second and fourth are set; the loaded class below must report
		// them as PRIVATE and STATIC.
		hacker.getCgFieldAttributes().setSelectedFlags(new boolean[] { false, true, false, true, false, false, false });
		hacker.getTfFieldName().setString("grid");
		hacker.getTfType().setString("int[]");
		act(hacker.getCmdOk(), hacker.getFFieldProps());
		assertSame(list, access().getCurrent());
		assertEquals("grid", rows(list).get(fields.size()));
		// Loading the written bytes checks the type descriptor built from "int[]" as well as the
		// access flags.
		Field grid = define("unnamed.fixture.Sample", written()).getDeclaredField("grid");
		assertEquals(int[].class, grid.getType());
		assertEquals(Modifier.PRIVATE | Modifier.STATIC, grid.getModifiers());

		select(list, "grid");
		// Opening the properties and pressing OK without a change must keep the field's type and
		// flags.
		act(hacker.getCmdProps(), list);
		assertEquals("int[]", hacker.getTfType().getString());
		act(hacker.getCmdOk(), hacker.getFFieldProps());
		grid = define("unnamed.fixture.Sample", written()).getDeclaredField("grid");
		assertEquals(int[].class, grid.getType());
		assertEquals(Modifier.PRIVATE | Modifier.STATIC, grid.getModifiers());

		select(list, "grid");
		act(hacker.getCmdRemove(), list);
		// Removing the added field restores the list as it was before the add.
		assertEquals(fields, rows(list));
	}

	@Test
	public void methodCodeStackLimitSearchAndOpcode() throws Exception {
		openSample();
		option(2);
		ListScreen list = hacker.getLMethods();
		select(list, "sum");
		int sum = list.getSelectedIndex();
		// Cloned so the check after OK compares with the code as it was before the editor opened.
		int[] code = classFile().getMethodCode(sum).clone();
		int maxStack = classFile().getMaxStack(sum);
		act(hacker.getCmdCode(), list);
		assertSame(hacker.getCodeEditor(), access().getCurrent());
		assertTrue(hacker.getCodeEditor().getText(), hacker.getCodeEditor().getText().contains("athrow"));
		// OK on the unchanged text must assemble back to the same code array.
		act(hacker.getCmdOk(), hacker.getCodeEditor());
		assertSame(list, access().getCurrent());
		assertArrayEquals(code, classFile().getMethodCode(sum));

		act(hacker.getCmdStack(), list);
		TextBox stack = hacker.getTbStack();
		assertEquals(String.valueOf(maxStack), stack.getString());
		// With the box emptied, Auto fills in a computed limit, which must equal the limit the
		// class already had.
		stack.setString("");
		command("Auto");
		assertSame(stack, access().getCurrent());
		assertEquals(String.valueOf(maxStack), stack.getString());
		// A typed limit is stored as given, even when it is above the computed one.
		stack.setString("9");
		act(hacker.getCmdOk(), stack);
		assertSame(list, access().getCurrent());
		assertEquals(9, classFile().getMaxStack(sum));

		act(hacker.getCmdCode(), list);
		act(hacker.getCmdSearch(), hacker.getCodeEditor());
		// An upper-case search, with both find options on, must still land on the athrow line.
		hacker.getTfSearch().setString("ATHROW");
		hacker.getCgFindOptions().setSelectedFlags(new boolean[] { true, true });
		act(hacker.getCmdOk(), hacker.getFSearch());
		assertSame(hacker.getCodeEditor(), access().getCurrent());
		assertTrue(hacker.getCodeEditor().getCurrentLine().trim().startsWith("athrow"));
		command("Opcode");
		Form info = (Form) access().getCurrent();
		assertEquals("Information", info.getTitle());
		String text = ((StringItem) info.get(1)).getText();
		// The opcode information starts with a description and ends with the opcode in hex; athrow
		// is 0xbf.
		assertTrue(text, text.startsWith("Throwing Exception") && text.endsWith("0xbf"));

		// an empty limit and code that does not assemble: an alert, and the class as it was
		byte[] before = written();
		act(hacker.getCmdStack(), list);
		stack.setString("");
		act(hacker.getCmdOk(), stack);
		assertTrue(access().getCurrent() instanceof Alert);
		act(hacker.getCmdCode(), list);
		hacker.getCodeEditor().setText("goto nowhere");
		act(hacker.getCmdOk(), hacker.getCodeEditor());
		assertTrue(access().getCurrent() instanceof Alert);
		assertArrayEquals(before, written());
	}

	@Test
	public void addedMethodTakesCodeAndTheSavedClassRunsIt() throws Exception {
		openSample();
		option(2);
		ListScreen list = hacker.getLMethods();
		act(hacker.getCmdAdd(), list);
		// Of the eight flags the first and fourth are set; calling invoke(null, 7) below needs the
		// method to be public and static.
		hacker.getCgAccessFlags().setSelectedFlags(new boolean[] { true, false, false, true, false, false, false, false });
		hacker.getTfMethodName().setString("thrice");
		// The signature gives Java type names in the form (parameters)result.
		hacker.getTfSignature().setString("(int)int");
		act(hacker.getCmdOk(), hacker.getFMethodProps());
		select(list, "thrice");
		act(hacker.getCmdCode(), list);
		assertSame(hacker.getCodeEditor(), access().getCurrent());
		// A new method starts with the single instruction return.
		assertEquals("return", hacker.getCodeEditor().getText());
		// Multiplies the argument in local 0 of the static method by 3 and returns it, so 7 gives
		// 21.
		hacker.getCodeEditor().setText("iload_0\niconst_3\nimul\nireturn");
		act(hacker.getCmdOk(), hacker.getCodeEditor());
		act(hacker.getCmdBack(), list);
		byte[] expected = written();
		act(hacker.getCmdSave(), hacker.getLOptions());
		// The file is polled until it holds the expected bytes, because the save may finish after
		// act returns.
		waitFor(() -> Arrays.equals(expected, file("Sample.class")));
		Class<?> saved = define("unnamed.fixture.Sample", file("Sample.class"));
		assertEquals(21, saved.getMethod("thrice", int.class).invoke(null, 7));
	}

	@Test
	public void classPropertiesAndInterfaces() throws Exception {
		openSample();
		option(3);
		assertEquals("java.lang.Object", hacker.getTfClassSuper().getString());
		hacker.getTfClassName().setString("unnamed.fixture.Renamed");
		// The loaded class below must report exactly PUBLIC | FINAL as its modifiers from the
		// flags set here.
		hacker.getCgClassFlags().setSelectedFlags(new boolean[] { true, true, true, false, false });
		act(hacker.getCmdOk(), hacker.getFClassProps());
		assertSame(hacker.getLOptions(), access().getCurrent());

		option(4);
		ListScreen list = hacker.getLInterfaces();
		// The fixture implements these two interfaces in this order.
		assertEquals(Arrays.asList("java.lang.Runnable", "java.io.Serializable"), rows(list));
		act(hacker.getCmdAdd(), list);
		hacker.getTbInterface().setString("java.lang.Cloneable");
		act(hacker.getCmdOk(), hacker.getTbInterface());
		select(list, "java.lang.Runnable");
		act(hacker.getCmdEdit(), list);
		assertEquals("java.lang.Runnable", hacker.getTbInterface().getString());
		hacker.getTbInterface().setString("java.lang.AutoCloseable");
		act(hacker.getCmdOk(), hacker.getTbInterface());
		select(list, "java.io.Serializable");
		act(hacker.getCmdRemove(), list);
		// Edit replaces an entry in place and Add appends, so the edited entry comes first; the
		// loaded class keeps this order.
		assertEquals(Arrays.asList("java.lang.AutoCloseable", "java.lang.Cloneable"), rows(list));

		// Loading under the new name proves that the written bytes carry the renamed class.
		Class<?> renamed = define("unnamed.fixture.Renamed", written());
		assertEquals(Modifier.PUBLIC | Modifier.FINAL, renamed.getModifiers());
		assertEquals(Arrays.asList(AutoCloseable.class, Cloneable.class), Arrays.asList(renamed.getInterfaces()));
	}

	@Test
	public void classHexEditorShowsBytesAndReadsThemBack() throws Exception {
		openSample();
		option(5);
		assertSame(hacker.getHeClass(), access().getCurrent());
		// The hex editor starts from the class bytes exactly as they are on disk.
		assertArrayEquals(sample, hacker.getHeClass().getData());
		// Byte 5 is the low byte of the minor version, so the written class must differ from the
		// sample only there.
		typeByte(5, "03");
		act(hacker.getCmdOk(), hacker.getHeClass());
		shows(hacker.getLOptions());
		byte[] edited = sample.clone();
		edited[5] = 3;
		assertArrayEquals(edited, written());

		option(5);
		typeByte(8, "ff"); // a constant pool count past the end of the bytes
		act(hacker.getCmdOk(), hacker.getHeClass());
		// Bytes that do not parse give an alert instead of replacing the class.
		assertTrue(access().getCurrent() instanceof Alert);
	}

	@Test
	public void saveKeepsFirstBackupAndBackAsksBeforeLeaving() throws Exception {
		openSample();
		option(1); // a field Add leaves adding set, which must not turn the .bak off
		act(hacker.getCmdAdd(), hacker.getLFields());
		hacker.getTfFieldName().setString("extra");
		hacker.getTfType().setString("int");
		act(hacker.getCmdOk(), hacker.getFFieldProps());
		act(hacker.getCmdBack(), hacker.getLFields());
		byte[] added = written();
		act(hacker.getCmdSave(), hacker.getLOptions());
		waitFor(() -> Arrays.equals(added, file("Sample.class")));
		// The first save backs up the original bytes.
		assertArrayEquals(sample, file("Sample.class.bak"));
		boolean[] flags = { true, false, true, false, false };
		for (int flag : new int[] { 1, 4 }) { // Final, then Abstract too: each save writes new bytes
			option(3);
			flags[flag] = true;
			hacker.getCgClassFlags().setSelectedFlags(flags);
			act(hacker.getCmdOk(), hacker.getFClassProps());
			byte[] expected = written();
			act(hacker.getCmdSave(), hacker.getLOptions());
			waitFor(() -> Arrays.equals(expected, file("Sample.class")));
			// Later saves leave the first backup alone, so .bak still holds the original sample.
			assertArrayEquals(sample, file("Sample.class.bak"));
		}

		option(3);
		// OK on the class properties without any change still makes Back ask, through the Accept
		// list.
		act(hacker.getCmdOk(), hacker.getFClassProps());
		act(hacker.getCmdBack(), hacker.getLOptions());
		assertSame(hacker.getLAccept(), access().getCurrent());
		hacker.getLAccept().setSelectedIndex(0, true); // Yes: saves, and the browser stays
		byte[] expected = written();
		act(ListScreen.CHOOSE_COMMAND, hacker.getLAccept());
		waitFor(() -> Arrays.equals(expected, file("Sample.class")));
		// Settles again after the file matches, because the switch back to the browser may come
		// after the write.
		settle();
		assertSame(hacker.getFClassSelect(), access().getCurrent());
	}

	@Test
	public void rawFileOpensInHexEditorAndSaveKeepsBackup() throws Exception {
		// A file that is not a class opens in the plain hex editor instead of the options list.
		open("notes.txt", "hello".getBytes());
		shows(hacker.getHeEditor());
		assertEquals("notes.txt", hacker.getHeEditor().getTitle());
		assertArrayEquals("hello".getBytes(), hacker.getHeEditor().getData());
		// 0x4a is 'J', so "hello" becomes "Jello".
		typeByte(0, "4a");
		act(hacker.getCmdSave(), hacker.getHeEditor());
		// Save here returns to the browser right away and, as with class saves, keeps the old
		// bytes in a .bak.
		assertSame(hacker.getFClassSelect(), access().getCurrent());
		assertArrayEquals("hello".getBytes(), file("notes.txt.bak"));
		assertArrayEquals("Jello".getBytes(), file("notes.txt"));
	}

	@Test
	public void newClassWritesLoadableClass() throws Exception {
		FileBrowser browser = enterC();
		new File(dir, "Made.class").delete();
		act(hacker.getCmdNewClass(), browser);
		// The first New Class is left with Back, which must return to the browser.
		act(hacker.getCmdBack(), hacker.getFClassProps());
		assertSame(browser, access().getCurrent());
		act(hacker.getCmdNewClass(), browser);
		assertSame(hacker.getFClassProps(), access().getCurrent());
		// The form proposes "main" as the class name.
		assertEquals("main", hacker.getTfClassName().getString());
		hacker.getTfClassName().setString("Made");
		hacker.getTfClassSuper().setString("java.lang.Thread");
		act(hacker.getCmdOk(), hacker.getFClassProps());
		assertSame(hacker.getLOptions(), access().getCurrent());
		// The file is retried until it loads and extends Thread; a missing or incomplete file
		// throws, and that counts as not yet.
		waitFor(() -> {
			try {
				return define("Made", file("Made.class")).getSuperclass() == Thread.class;
			} catch (Throwable notYet) {
				return false;
			}
		});
		assertEquals("Made.class", hacker.getLOptions().getTitle());
		// A newly made file has no earlier contents, so no backup is written.
		assertFalse(new File(dir, "Made.class.bak").exists());
	}
}
