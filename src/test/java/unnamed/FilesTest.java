/*
 * Drives the FileBrowser and ClassHacker screens inside the shared headless emulator, against real
 * folders under its c and e roots. start builds a fixed tree once for the class, plus a shared
 * browser whose listener records the chosen commands. Helpers read rows, relist a directory with a
 * filter, pick an entry as FIRE would, and answer the delete prompt. Listing runs on other
 * threads, so helpers lock the browser while changing its state and then poll with waitFor until
 * the expected rows appear. Tests share the browser and the file tree, so each test relists the
 * directory it needs first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.access;
import static unnamed.Emulator.command;
import static unnamed.Emulator.waitFor;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.braranor.classhacker.ClassHacker;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 5: browsing, the file tasks, the pushed-back magic and the .bak rule, on the JSR-75 file
 * system and record store of the headless MicroEmulator (a fresh user.home, see Emulator).
 */
public class FilesTest {
	/**
	 * The c/files folder that start fills.
	 */
	private static File files;
	private static FileBrowser browser;
	/**
	 * The commands the shared browser reports to its listener, in order.
	 */
	private static final List<Command> chosen = new ArrayList<Command>();

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		Emulator.root("e");
		files = new File(Emulator.root("c"), "files");
		new File(files, "zdir").mkdirs();
		new File(files, "Adir").mkdir();
		// The names mix upper and lower case and include a name with no dot and a .bak file,
		// giving sorting and the wildcard filters cases to split.
		for (String name : new String[] { "b.txt", "A.txt", "C.class", "Xclass", "ab.txt", "b.txt.bak" }) {
			write(new File(files, name), name.getBytes());
		}
		new File(Emulator.root("c"), "tasks").mkdir();
		browser = new FileBrowser(Emulator.display());
		// Records each command instead of acting on it.
		browser.setCommandListener((c, d) -> chosen.add(c));
	}

	private static void write(File f, byte[] bytes) throws Exception {
		Files.write(f.toPath(), bytes);
	}

	private static List<String> rows(ListScreen list) {
		List<String> rows = new ArrayList<String>();
		synchronized (list) {
			try {
				// Reads rows until the index runs past the end; the lock on the list keeps the
				// rows from changing midway.
				for (int i = 0;; i++) {
					rows.add(list.getString(i));
				}
			} catch (ArrayIndexOutOfBoundsException end) {
				return rows;
			}
		}
	}

	/** Lists the directory afresh with the filter; the lock keeps listing threads out meanwhile. */
	private static List<String> list(FileBrowser b, String dir, String filter) throws Exception {
		synchronized (b) {
			b.setFilter(filter);
			// Climbs to the root first, so dir is taken from "/" as given.
			while (!b.getCurrentDir().equals("/")) {
				FileBrowser.changeDir(b, "..");
			}
			FileBrowser.changeDir(b, dir);
			// Clearing the rows means the wait below passes only once a new listing has filled
			// them.
			b.deleteAll();
		}
		waitFor(() -> !rows(b).isEmpty());
		return rows(b);
	}

	/** Chooses the entry as FIRE on it would. */
	private static void pick(FileBrowser b, String entry) throws Exception {
		waitFor(() -> rows(b).contains(entry));
		synchronized (b) {
			// Selects the row and sends the choose command with the browser as the screen, as FIRE
			// on the row would.
			b.setSelectedIndex(rows(b).indexOf(entry), true);
			b.commandAction(ListScreen.CHOOSE_COMMAND, b);
		}
	}

	/** Answers the delete prompt for the entry; the lock keeps a listing from moving the selection. */
	private static void confirm(ListScreen prompt, String entry, int answer) throws Exception {
		waitFor(() -> rows(browser).contains(entry));
		synchronized (browser) {
			// The file is selected in the browser and the answer in the prompt; the choose command
			// then goes to the prompt.
			browser.setSelectedIndex(rows(browser).indexOf(entry), true);
			prompt.setSelectedIndex(answer, true);
			browser.commandAction(ListScreen.CHOOSE_COMMAND, prompt);
		}
	}

	@Test
	public void browsesRootsEntersDirectoriesAndGoesBack() throws Exception {
		// Only the two roots made by start, c and e, are shown at "/".
		assertEquals(Arrays.asList("c/", "e/"), list(browser, "/", ""));
		pick(browser, "c/");
		waitFor(() -> rows(browser).contains("files/"));
		// Inside a directory, ".." comes first.
		assertEquals("..", rows(browser).get(0));
		pick(browser, "files/");
		waitFor(() -> rows(browser).contains("Adir/"));
		assertEquals("c/files/", browser.getCurrentDir());
		pick(browser, "..");
		waitFor(() -> rows(browser).contains("files/"));
		assertEquals("c/", browser.getCurrentDir());

		pick(browser, "files/");
		waitFor(() -> rows(browser).contains("Adir/"));
		Emulator.display().setCurrent(browser);
		waitFor(() -> access().getCurrent() == browser);
		// The Up (..) command leaves files for c/, just as choosing ".." does.
		command("Up (..)");
		waitFor(() -> rows(browser).contains("files/"));
		assertEquals("c/", browser.getCurrentDir());
	}

	@Test
	public void choosingFileGivesItsUrlAndNextBrowserStartsInItsDirectory() throws Exception {
		list(browser, "c/files/", "");
		chosen.clear();
		pick(browser, "b.txt");
		waitFor(() -> !chosen.isEmpty());
		assertSame(ListScreen.CHOOSE_COMMAND, chosen.get(0));
		assertEquals("file:///c/files/b.txt", browser.getUrl());
		FileAccess file = browser.getConnection();
		// Five bytes, because start wrote the name "b.txt" as the file's content.
		assertEquals(5, file.getSize());
		file.close();
		// A newly made browser starts in the directory of the file last chosen.
		waitFor(() -> new FileBrowser(Emulator.display()).getCurrentDir().equals("c/files/"));
	}

	@Test
	public void newFileNewFolderAndDeleteAfterConfirm() throws Exception {
		File tasks = new File(Emulator.root("c"), "tasks");
		list(browser, "c/tasks/", "");
		Emulator.display().setCurrent(browser);
		waitFor(() -> access().getCurrent() == browser);
		// This command asks for a name in a TextBox; after OK the file appears both in the list
		// and on disk.
		command("File m\u01a1\u0301i");
		((TextBox) access().getCurrent()).setString("new.txt");
		command("OK");
		waitFor(() -> rows(browser).contains("new.txt"));
		assertTrue(new File(tasks, "new.txt").isFile());
		command("New Folder");
		((TextBox) access().getCurrent()).setString("sub");
		command("OK");
		waitFor(() -> rows(browser).contains("sub/"));
		assertTrue(new File(tasks, "sub").isDirectory());

		// This command shows a prompt where answer 0, preselected, leaves the file and answer 1
		// deletes it; the folder sub stays.
		command("X\u00f3a");
		ListScreen confirm = (ListScreen) access().getCurrent();
		assertEquals(0, confirm.getSelectedIndex());
		confirm(confirm, "new.txt", 0);
		assertTrue(new File(tasks, "new.txt").exists());
		confirm(confirm, "new.txt", 1);
		waitFor(() -> !new File(tasks, "new.txt").exists());
		assertTrue(new File(tasks, "sub").isDirectory());
	}

	@Test
	public void listsDirectoriesFirstThenNamesIgnoringCaseFilteredByWildcards() throws Exception {
		// Directories come first, then files by name ignoring case, so A.txt precedes ab.txt and
		// C.class follows b.txt.bak.
		assertEquals(Arrays.asList("..", "Adir/", "zdir/", "A.txt", "ab.txt", "b.txt", "b.txt.bak", "C.class", "Xclass"),
				list(browser, "c/files/", ""));
		// Patterns are split at the semicolon. ? matches one character, so ab.txt is left out, and
		// *.class needs the dot, so Xclass is left out too. Directories and .. are shown whatever
		// the filter.
		assertEquals(Arrays.asList("..", "Adir/", "zdir/", "A.txt", "b.txt", "C.class"),
				list(browser, "c/files/", "*.class;?.txt"));
		assertEquals(Arrays.asList("..", "Adir/", "zdir/", "b.txt.bak"), list(browser, "c/files/", "*.bak"));
	}

	@Test
	public void clearingASpanCutsEveryRangeOfTheFilterSetItMeets() {
		RangeSet set = new RangeSet(null);
		set.setRange('a', 'c', true);
		set.setRange('m', 'n', true);
		set.setRange('x', 'z', true);
		set.setRange('0', '9', true);
		set.setRange('b', 'y', false);
		List<String> ranges = new ArrayList<String>();
		for (int i = 0; i < set.count; i++) {
			ranges.add((char) set.starts[i] + "-" + (char) set.ends[i]);
		}
		// Clearing b to y trims a-c to a-a and x-z to z-z and drops m-n. 0-9 lies below b and
		// stays, and the remaining ranges keep their order.
		assertEquals(Arrays.asList("a-a", "z-z", "0-9"), ranges);
	}

	@Test
	public void changeDirIgnoresUpAtRootAndFallsBackToRootForNoDirectory() throws Exception {
		list(browser, "/", "");
		synchronized (browser) {
			// Going up at the root keeps "/".
			FileBrowser.changeDir(browser, "..");
			assertEquals("/", browser.getCurrentDir());
			FileBrowser.changeDir(browser, "c/");
			assertEquals("c/", browser.getCurrentDir());
			FileBrowser.changeDir(browser, "..");
			assertEquals("/", browser.getCurrentDir());
		}
		// A directory that does not exist falls back to the root listing.
		assertEquals(Arrays.asList("c/", "e/"), list(browser, "c/files/missing/", ""));
		assertEquals("/", browser.getCurrentDir());
	}

	@Test
	public void magicIsPushedBackSoTheWholeFileIsReadAgain() throws Exception {
		byte[] cls = { (byte) 0xca, (byte) 0xfe, (byte) 0xba, (byte) 0xbe, 0, 0, 0, 52 };
		for (byte[] content : new byte[][] { cls, "hi".getBytes() }) {
			write(new File(Emulator.root("e"), "m.bin"), content);
			FileAccess file = FileAccess.open("e/m.bin");
			RecordingInputStream in = new RecordingInputStream(file.openInputStream());
			DataInputStream data = new DataInputStream(in);
			byte[] magic = new byte[4];
			data.read(magic);
			// Pushing the leading bytes back means the full read below starts again at the file's
			// first byte.
			in.unread(magic);
			byte[] all = new byte[(int) file.getSize()];
			assertEquals(all.length, data.read(all));
			assertArrayEquals(content, all);
			// Only the class content starts with the 0xCAFEBABE magic, read as a big-endian int.
			assertEquals(content == cls, ByteUtils.readInt(magic, 0) == 0xCAFEBABE);
			data.close();
			file.close();
		}
	}

	@Test
	public void hexSaveKeepsAnExistingBakAndWritesTheNewBytes() throws Exception {
		ClassHacker hacker = (ClassHacker) Emulator.start();
		File c = Emulator.root("c");
		write(new File(c, "raw.txt"), "hello world".getBytes());
		// An existing .bak with different content shows whether saving overwrites it.
		write(new File(c, "raw.txt.bak"), "first".getBytes());
		list(hacker.getFClassSelect(), "c/", "");
		pick(hacker.getFClassSelect(), "raw.txt");
		waitFor(() -> access().getCurrent() == hacker.getHeEditor());
		hacker.getHeEditor().setData("bye".getBytes());
		// Saving through the hacker's command writes the edited bytes to the file, while the old
		// .bak keeps "first".
		hacker.commandAction(hacker.getCmdSave(), hacker.getHeEditor());
		assertArrayEquals("bye".getBytes(), Files.readAllBytes(new File(c, "raw.txt").toPath()));
		assertArrayEquals("first".getBytes(), Files.readAllBytes(new File(c, "raw.txt.bak").toPath()));
	}
}
