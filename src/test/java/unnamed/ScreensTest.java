/*
 * Puts the list, hex and code editor screens on a headless emulator's display and drives them with
 * key presses and commands, then checks the selection, the commands sent, the edited bytes and the
 * text. One emulator and display, set up before any test, are shared by all tests. show makes a
 * screen current and calls settle. recorder keeps the last command a screen sends in received for
 * the assertions.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Emulator.access;
import static unnamed.Emulator.command;
import static unnamed.Emulator.press;
import static unnamed.Emulator.settle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives ListScreen, HexEditor and CodeEditor in a headless MicroEmulator: keys and commands go
 * through the emulator's display as a user's would.
 */
public class ScreensTest {
	private static Display display;
	/**
	 * JUnit makes a new instance for each test, so this is null until a screen sends a command;
	 * listRules relies on that.
	 */
	private Command received;
	private CommandListener recorder = new CommandListener() {
		public void commandAction(Command c, Displayable d) {
			received = c;
		}
	};

	@BeforeClass
	public static void startEmulator() throws Exception {
		Emulator.start();
		display = Emulator.display();
	}

	private static void show(Displayable d) throws InterruptedException {
		display.setCurrent(d);
		settle();
	}

	/**
	 * Assumes the current screen is the TextBox an editor opened; setString stands in for the
	 * user's typing.
	 */
	private static void typeInBox(String text) {
		((TextBox) access().getCurrent()).setString(text);
	}

	@Test
	public void listMovesSelectionAndFireSendsCommand() throws InterruptedException {
		ListScreen list = new ListScreen("Options");
		list.appendItem("a");
		list.append("b", null);
		list.append("c", null);
		list.setCommandListener(recorder);
		show(list);
		// Three DOWN presses from item 0 of three items end at index 2, so the selection stops at
		// the last item rather than wrapping.
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		assertEquals(2, list.getSelectedIndex());
		press(Canvas.UP);
		// UP returns to "b"; with no default command set, FIRE sends ListScreen.CHOOSE_COMMAND.
		press(Canvas.FIRE);
		assertSame(ListScreen.CHOOSE_COMMAND, received);
		assertEquals("b", list.getString(list.getSelectedIndex()));

		Command edit = new Command("Edit", Command.SCREEN, 0);
		list.setDefaultCommand(edit);
		press(Canvas.FIRE);
		assertSame(edit, received);
	}

	@Test
	public void fullScreenSoftKeysSendTheCommands() throws InterruptedException {
		Command ok = new Command("OK", Command.OK, 0);
		Command back = new Command("Back", Command.BACK, 0);
		Canvas[] screens = { new ListScreen(), new HexEditor(new byte[] { 1 }, display) };
		for (int i = 0; i < screens.length; i++) {
			screens[i].addCommand(ok);
			screens[i].addCommand(back);
			screens[i].setCommandListener(recorder);
			screens[i].setFullScreenMode(true);
			show(screens[i]);
			// The assertions expect key code -6 to send the BACK command and -7 the OK command
			// while in full screen mode.
			access().keyPressed(-6);
			settle();
			assertSame(back, received);
			access().keyPressed(-7);
			settle();
			assertSame(ok, received);
		}
	}

	@Test
	public void listRules() throws InterruptedException {
		ListScreen list = new ListScreen();
		// Even with a null command added, FIRE on an empty list sends nothing and the index stays
		// -1.
		list.addCommand(null);
		list.setCommandListener(recorder);
		show(list);
		press(Canvas.FIRE);
		assertEquals(null, received);
		assertEquals(-1, list.getSelectedIndex());

		list.appendItem("a");
		list.appendItem("b");
		list.appendItem("c");
		// The index is the first true flag, 1; all false gives 0, and an empty list gives -1.
		list.setSelectedFlags(new boolean[] { false, true, true });
		assertEquals(1, list.getSelectedIndex());
		list.setSelectedFlags(new boolean[3]);
		assertEquals(0, list.getSelectedIndex());
		list.deleteAll();
		assertEquals(-1, list.getSelectedIndex());
	}

	@Test
	public void hexEditorChangesByteUnderCursor() throws InterruptedException {
		HexEditor editor = new HexEditor(null, display);
		editor.setData(new byte[] { 1, 2, 3 });
		editor.addCommand(new Command("Save", Command.SCREEN, 0));
		editor.setCommandListener(recorder);
		show(editor);
		// RIGHT moves the cursor to byte 1 (value 2), which FIRE shows as the two hex digits "02".
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("02", ((TextBox) access().getCurrent()).getString());
		typeInBox("7f");
		command("OK");
		assertSame(editor, access().getCurrent());
		assertArrayEquals(new byte[] { 1, 0x7f, 3 }, editor.getData());

		command("Save");
		assertEquals("Save", received.getLabel());
	}

	@Test
	public void hexEditorKeepsByteOnBadTextAndBack() throws InterruptedException {
		HexEditor editor = new HexEditor(new byte[] { 1, 2 }, display);
		show(editor);
		// "zz" isn't hex, so OK keeps byte 0; Back then throws away "ff".
		press(Canvas.FIRE);
		typeInBox("zz");
		command("OK");
		press(Canvas.FIRE);
		typeInBox("ff");
		command("Back");
		assertSame(editor, access().getCurrent());
		assertArrayEquals(new byte[] { 1, 2 }, editor.getData());
	}

	@Test
	public void codeEditorFindsFromOffset() {
		CodeEditor editor = new CodeEditor(display);
		editor.setText("iload 1\nISTORE 2\nistore 3");
		editor.find("istore", 0, true);
		assertEquals("ISTORE 2", editor.getCurrentLine());
		// "iload 1\n" takes 8 characters and "ISTORE 2\n" 9, so 17 is the start of the next line;
		// the next search begins there.
		assertEquals(17, editor.getCaretOffset());
		editor.find("istore", editor.getCaretOffset(), true);
		assertEquals("istore 3", editor.getCurrentLine());
		// With no match, the caret line stays where it was.
		editor.find("missing", 0, false);
		assertEquals("istore 3", editor.getCurrentLine());
	}

	@Test
	public void codeEditorReplacesAndRemovesCaretLine() throws InterruptedException {
		CodeEditor editor = new CodeEditor(display);
		editor.setText("a\nb\nc");
		show(editor);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals("b", ((TextBox) access().getCurrent()).getString());
		// One line turns into two; the caret stays on the first of them, "x", so the empty text
		// after the next FIRE removes it.
		typeInBox("x\ny");
		command("OK");
		assertSame(editor, access().getCurrent());
		assertEquals("a\nx\ny\nc", editor.getText());

		press(Canvas.FIRE);
		typeInBox("");
		command("OK");
		assertEquals("a\ny\nc", editor.getText());
		assertEquals("y", editor.getCurrentLine());

		press(Canvas.FIRE);
		typeInBox("z");
		command("Back");
		assertEquals("a\ny\nc", editor.getText());
	}
}
