package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
* FileBrowser displays a filesystem and allows the user to browse the fs and
* pick a file. The picked file can be retrieved by calling getUrl().
*/
public final class FileBrowser extends ListScreen implements EntryComparator, CommandListener {
	private Command cmdNewFile= new Command("File m\u01a1\u0301i", Command.OK, 0);
	private Command cmdNewFolder= new Command("New Folder", Command.OK, 0);
	private Command cmdUp= new Command("Up (..)", Command.BACK, 0);
	private Command cmdDelete= new Command("Xóa", Command.OK, 0);
	private Command cmdOk= new Command("OK", Command.OK, 0);
	private Command cmdBack= new Command("Quay lại", Command.BACK, 0);
	/**
	 * Receives every command this screen does not handle itself, plus CHOOSE_COMMAND from saveDir;
	 * set only through the overridden setCommandListener.
	 */
	private CommandListener parentListener;

	/**
	 * Maps a file extension, exactly as it appears in the name and without the dot, to an icon.
	 * Only putIcon adds to it, so iconFor draws a fresh image on each miss.
	 */
	private Hashtable iconCache= new Hashtable();
	/**
	 * Image bytes for the directory icon, decoded by Image.createImage into dirIcon.
	 */
	private static final byte[] dirIconBytes= {
	(byte) -119, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26,
    (byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 13, (byte) 73, (byte) 72, (byte) 68,
    (byte) 82, (byte) 0, (byte) 0, (byte) 0, (byte) 10, (byte) 0, (byte) 0, (byte) 0,
    (byte) 10, (byte) 8, (byte) 6, (byte) 0, (byte) 0, (byte) 1, (byte) 250, (byte) 53,
    (byte) 255, (byte) 43, (byte) 0, (byte) 0, (byte) 0, (byte) 4, (byte) 103, (byte) 65,
    (byte) 77, (byte) 65, (byte) 0, (byte) 0, (byte) 177, (byte) 143, (byte) 11, (byte) 252,
    (byte) 97, (byte) 5, (byte) 0, (byte) 0, (byte) 0, (byte) 6, (byte) 98, (byte) 75, (byte) 71,
    (byte) 68, (byte) 0, (byte) 255, (byte) 0, (byte) 255, (byte) 0, (byte) 255, (byte) 160,
    (byte) 189, (byte) 167, (byte) 147, (byte) 0, (byte) 0, (byte) 0, (byte) 9, (byte) 112,
    (byte) 72, (byte) 89, (byte) 115, (byte) 0, (byte) 0, (byte) 11, (byte) 19, (byte) 0, (byte) 0,
    (byte) 11, (byte) 19, (byte) 1, (byte) 0, (byte) 154, (byte) 156, (byte) 24, (byte) 0,
    (byte) 0, (byte) 0, (byte) 125, (byte) 73, (byte) 68, (byte) 65, (byte) 84, (byte) 24,
    (byte) 211, (byte) 141, (byte) 143, (byte) 109, (byte) 13, (byte) 195, (byte) 48,
    (byte) 12, (byte) 5, (byte) 207, (byte) 209, (byte) 144, (byte) 20, (byte) 75, (byte) 41,
    (byte) 132, (byte) 66, (byte) 57, (byte) 181, (byte) 16, (byte) 18, (byte) 10, (byte) 163,
    (byte) 146, (byte) 82, (byte) 185, (byte) 253, (byte) 72, (byte) 163, (byte) 78,
    (byte) 235, (byte) 190, (byte) 78, (byte) 122, (byte) 114, (byte) 108, (byte) 63,
    (byte) 71, (byte) 118, (byte) 168, (byte) 0, (byte) 164, (byte) 186, (byte) 133,
    (byte) 236, (byte) 33, (byte) 101, (byte) 69, (byte) 108, (byte) 244, (byte) 151,
    (byte) 173, (byte) 171, (byte) 39, (byte) 74, (byte) 216, (byte) 16, (byte) 32, (byte) 49,
    (byte) 120, (byte) 246, (byte) 217, (byte) 176, (byte) 172, (byte) 120, (byte) 118,
    (byte) 15, (byte) 242, (byte) 12, (byte) 81, (byte) 214, (byte) 62, (byte) 11,
    (byte) 144, (byte) 23, (byte) 3, (byte) 56, (byte) 63, (byte) 4, (byte) 168, (byte) 247,
    (byte) 30, (byte) 211, (byte) 235, (byte) 232, (byte) 165, (byte) 56, (byte) 120,
    (byte) 91, (byte) 60, (byte) 86, (byte) 154, (byte) 46, (byte) 26, (byte) 87, (byte) 12,
    (byte) 221, (byte) 248, (byte) 64, (byte) 158, (byte) 39, (byte) 216, (byte) 195,
    (byte) 177, (byte) 212, (byte) 97, (byte) 220, (byte) 249, (byte) 69, (byte) 226,
    (byte) 79, (byte) 66, (byte) 165, (byte) 110, (byte) 225, (byte) 55, (byte) 83,
    (byte) 94, (byte) 140, (byte) 7, (byte) 41, (byte) 134, (byte) 91, (byte) 56, (byte) 83,
    (byte) 232, (byte) 164, (byte) 80, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 73,
    (byte) 69, (byte) 78, (byte) 68, (byte) 174, (byte) 66, (byte) 96, (byte) 130
	};

	/**
	 * Decoded when each instance is created; an undecodable array would make construction fail.
	 */
	private final Image dirIcon= Image.createImage(dirIconBytes, 0, dirIconBytes.length);

	/**
	 * Image bytes for the ".." entry, decoded into upIcon.
	 */
	private byte[] upIconBytes= {
	(byte) -119, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26,
    (byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 13, (byte) 73, (byte) 72, (byte) 68,
    (byte) 82, (byte) 0, (byte) 0, (byte) 0, (byte) 10, (byte) 0, (byte) 0, (byte) 0,
    (byte) 10, (byte) 8, (byte) 6, (byte) 0, (byte) 0, (byte) 1, (byte) 250, (byte) 53,
    (byte) 255, (byte) 43, (byte) 0, (byte) 0, (byte) 0, (byte) 4, (byte) 103, (byte) 65,
    (byte) 77, (byte) 65, (byte) 0, (byte) 0, (byte) 177, (byte) 143, (byte) 11, (byte) 252,
    (byte) 97, (byte) 5, (byte) 0, (byte) 0, (byte) 0, (byte) 6, (byte) 98, (byte) 75, (byte) 71,
    (byte) 68, (byte) 0, (byte) 255, (byte) 0, (byte) 255, (byte) 0, (byte) 255, (byte) 160,
    (byte) 189, (byte) 167, (byte) 147, (byte) 0, (byte) 0, (byte) 0, (byte) 9, (byte) 112,
    (byte) 72, (byte) 89, (byte) 115, (byte) 0, (byte) 0, (byte) 11, (byte) 19, (byte) 0, (byte) 0,
    (byte) 11, (byte) 19, (byte) 1, (byte) 0, (byte) 154, (byte) 156, (byte) 24, (byte) 0,
    (byte) 0, (byte) 0, (byte) 145, (byte) 73, (byte) 68, (byte) 65, (byte) 84, (byte) 24,
    (byte) 211, (byte) 125, (byte) 143, (byte) 209, (byte) 13, (byte) 195, (byte) 32, (byte) 16,
    (byte) 67, (byte) 223, (byte) 69, (byte) 76, (byte) 194, (byte) 44, (byte) 89, (byte) 129,
    (byte) 21, (byte) 178, (byte) 19, (byte) 25, (byte) 1, (byte) 86, (byte) 232, (byte) 42,
    (byte) 185, (byte) 85, (byte) 220, (byte) 15, (byte) 184, (byte) 38, (byte) 180,
    (byte) 82, (byte) 141, (byte) 44, (byte) 153, (byte) 147, (byte) 207, (byte) 24, (byte) 147,
    (byte) 4, (byte) 192, (byte) 214, (byte) 79, (byte) 19, (byte) 110, (byte) 162, (byte) 85,
    (byte) 132, (byte) 46, (byte) 66, (byte) 161, (byte) 207, (byte) 69, (byte) 18, (byte) 134,
    (byte) 16, (byte) 64, (byte) 146, (byte) 51, (byte) 208, (byte) 234, (byte) 244,
    (byte) 76, (byte) 111, (byte) 171, (byte) 104, (byte) 227, (byte) 11, (byte) 101,
    (byte) 7, (byte) 107, (byte) 117, (byte) 236, (byte) 2, (byte) 148, (byte) 67, (byte) 6,
    (byte) 96, (byte) 186, (byte) 238, (byte) 97, (byte) 127, (byte) 77, (byte) 17, (byte) 121,
    (byte) 113, (byte) 150, (byte) 76, (byte) 249, (byte) 32, (byte) 192, (byte) 22,
    (byte) 131, (byte) 5, (byte) 81, (byte) 105, (byte) 101, (byte) 86, (byte) 252, (byte) 34,
    (byte) 152, (byte) 134, (byte) 61, (byte) 3, (byte) 96, (byte) 217, (byte) 103,
    (byte) 188, (byte) 83, (byte) 246, (byte) 12, (byte) 110, (byte) 138, (byte) 82,
    (byte) 211, (byte) 232, (byte) 88, (byte) 190, (byte) 95, (byte) 25, (byte) 218,
    (byte) 121, (byte) 86, (byte) 72, (byte) 207, (byte) 146, (byte) 97, (byte) 250,
    (byte) 233, (byte) 7, (byte) 152, (byte) 36, (byte) 250, (byte) 105, (byte) 226,
    (byte) 15, (byte) 202, (byte) 33, (byte) 123, (byte) 3, (byte) 143, (byte) 93, (byte) 116,
    (byte) 201, (byte) 194, (byte) 99, (byte) 104, (byte) 161, (byte) 0, (byte) 0,
    (byte) 0, (byte) 0, (byte) 73, (byte) 69, (byte) 78, (byte) 68, (byte) 174, (byte) 66,
    (byte) 96, (byte) 130
	};

	private final Image upIcon= Image.createImage(upIconBytes, 0, upIconBytes.length);
	/**
	 * Shared with the file-creation task through getFileNameBox; OK and back both return to the
	 * list in commandAction.
	 */
	private TextBox fileNameBox;
	private TextBox folderNameBox;
	/**
	 * Delete confirmation: commandAction deletes only when index 1 is selected, and index 0 is
	 * preselected each time it is shown.
	 */
	private ListScreen confirmList= new ListScreen();

	/**
	 * Null unless setTitle was called; while null, each listing shows currentDir as the title.
	 */
	private String title;
	private String currentUrl;
	/**
	 * Always ends with '/', since changeDir appends names to it directly and saveDir appends the
	 * file name.
	 */
	private String currentDir; // "/file/path/"
	/**
	 * Name of the last chosen entry, set in commandAction before the entry task starts.
	 */
	private String selectedName; // "name.ext"
	/**
	 * Opened and closed inside showCurrDir while holding the browser's lock.
	 */
	private FileAccess currentConnection= null;
	private Display display;
	private String filterPattern= null;

	/**
	* Créates a FileBrowser using the given display, the last used dir is
	* restored.
	*/
	public FileBrowser(Display display){
		// The values set here, from the restored directory to the listeners, are used by the
		// listing thread that refresh starts at the end.
		super();
		this.display = display;
		try {
			currentDir= restoreDir();
			// The screen's real listener must be set through super, because this class's
			// setCommandListener only records the parent listener.
			super.setCommandListener(this);
			this.addCommand(cmdNewFile);
			this.addCommand(cmdNewFolder);
			this.addCommand(cmdUp);
			this.addCommand(cmdDelete);
			this.addCommand(null);
			fileNameBox= new TextBox("Tên tập tin", "" , 128, TextField.ANY);
			fileNameBox.addCommand(cmdOk);
			fileNameBox.addCommand(cmdBack);
			fileNameBox.setCommandListener(this);
			folderNameBox= new TextBox("Tên thư mục", "", 128, TextField.ANY);
			folderNameBox.addCommand(cmdOk);
			folderNameBox.addCommand(cmdBack);
			folderNameBox.setCommandListener(this);
			confirmList.appendItem("Không có");
			confirmList.appendItem("Co\u0301");
			confirmList.setCommandListener(this);
			// The first listing is built asynchronously, so the list may be empty for a moment
			// after construction.
			this.refresh();
		} catch (Throwable t) {
			// Any failure during setup is shown as an alert instead of being thrown to the caller.
			showError("FileBrowser()", t);
		}
	}

	public String getCurrentDir(){
		return currentDir;
	}

	/**
	 * Reads the directory stored by saveDir under the same record name (MIDP allows at most 32
	 * characters); any failure yields the root.
	 */
	private static String restoreDir(){
		try {
			RecordStoreInputStream recordStore = new RecordStoreInputStream("___org.braranor.ui.FileBrowser__");
			DataInputStream is = new DataInputStream(recordStore);
			// Reads the single UTF string that saveDir writes.
			String dir = is.readUTF();
			is.close();
			return dir;
		} catch (Throwable t) {
			return "/";
		}
	}

	/**
	* Compares two entries: directories come first, then names are compared
	* ignoring case.
	*
	* @return a negative value, zero or a positive value
	*
	*/
	public int compareEntries(Object o1, Object o2){
		// A trailing '/' marks a directory. "b/" vs "a.txt" gives -1, so directories sort first.
		// "B.txt" vs "a.txt" compares "b.txt" with "a.txt", which is positive.
		String str1, str2;

		str1 = o1.toString();
		str2 = o2.toString();

		if(str1.endsWith("/") && ! str2.endsWith("/"))
			return -1;

		if(str2.endsWith("/") && ! str1.endsWith("/"))
			return 1;

		// Both directories or both files: the result is the order of the lowercased names.
		return str1.toLowerCase().compareTo(str2.toLowerCase());
	}

	public void refresh(){
		// File I/O is kept off the UI event thread; each call starts a new thread, so refreshes
		// can overlap and are serialized only by the lock in showCurrDir.
		Thread thread= new Thread(new ShowDirectoryTask(this));
		thread.start();
	}

	private void showError(String msg, Throwable t){
		t.printStackTrace();
		Alert alert;
		alert = new Alert("Lỗi", msg + " " + t, null, AlertType.ERROR);
		// FOREVER keeps the alert until the user dismisses it; the second argument to setCurrent
		// then returns the display to this browser.
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, this);
	}

	/**
	 * The source screen is checked before the command, so OK and back on the helper screens never
	 * reach the parent listener.
	 */
	public void commandAction(Command cmd, Displayable disp){
		if (disp == fileNameBox) {
			if (cmd == cmdOk) {
				Thread thread= new Thread(new CreateFileTask(this));
				thread.start();
			}
			display.setCurrent(this);
			return;
		} else if (disp == folderNameBox) {
			if (cmd == cmdOk) {
				Thread thread= new Thread(new CreateFolderTask(this));
				thread.start();
			}
			display.setCurrent(this);
			return;
		} else if (disp == confirmList) {
			if (confirmList.getSelectedIndex() == 1) {
				String url= new StringBuffer().append(currentDir).append(getString(getSelectedIndex())).toString();
				Thread thread= new Thread(new DeleteTask(this, url));
				thread.start();
			}
			this.refresh();
			display.setCurrent(this);
			return;
		}
		// Selecting an entry goes to EntryRunnable with the chosen name; whether that enters a
		// directory or picks a file is decided there.
		if (cmd.equals(CHOOSE_COMMAND)) {
			// Here disp is this browser, the only screen left that sends CHOOSE_COMMAND.
			ListScreen l= (ListScreen) disp;
			selectedName= l.getString(l.getSelectedIndex());
			Thread thread= new Thread(new EntryRunnable(this));
			thread.start();
			return;
		} else if (cmd.equals(cmdNewFile)) {
			display.setCurrent(fileNameBox);
			return;
		} else if (cmd.equals(cmdNewFolder)) {
			display.setCurrent(folderNameBox);
			return;
		} else if (cmd.equals(cmdDelete)) {
			// Uses the highlighted entry; a directory name keeps its trailing '/', so it shows in
			// the prompt.
			String name= getString(getSelectedIndex());
			confirmList.setTitle(new StringBuffer().append("Xóa").append(name).append("?").toString());
			confirmList.setSelectedIndex(0, true);
			display.setCurrent(confirmList);
			return;
		} else if (cmd.equals(cmdUp)) {
			Thread thread= new Thread(new NavigateUpTask(this));
			thread.start();
			return;
		}
		// Every command not handled above goes to the parent listener.
		this.parentListener.commandAction(cmd, disp);
	}

	/**
	 * The remembered title stops showCurrDir from replacing the title with the current directory.
	 */
	public void setTitle(String title){
		// Kept so showCurrDir does not replace this title with the directory path.
		this.title = title;
		super.setTitle(title);
	}

	/**
	 * Icons registered here take precedence over the generated text icons; the key must match the
	 * extension exactly, with no dot.
	 */
	public void putIcon(String ext, Image img){
		iconCache.put(ext, img);
	}

	/**
	 * Picks the directory or ".." icon, then a registered one, then draws the first three letters
	 * of the extension. Example: "notes.txt" gives start = max(6, 0) = 6, so the key is "txt". A
	 * name with no dot uses the whole name.
	 */
	private Image iconFor(String fn){
		int start;
		if (fn.endsWith("/")) {
			return dirIcon; // directory
		} else if (fn.equals("..")) {
			return upIcon;
		} else {
			// get the extension from the name
			start = Math.max(fn.lastIndexOf('.') + 1, fn.lastIndexOf('/') + 1);
			fn= fn.substring(start);

			// Find an icon for that extension
			Image img= (Image) iconCache.get(fn);
			if (img != null) {
				return img;
			}
			// Create an icon for that extension
			Font font= Font.getDefaultFont();
			int w;
			int h= font.getHeight() + 2;
			int c[]= {0, 0, 0};
			int avg;

			fn= fn.substring(0, Math.min(fn.length(), 3)).toLowerCase();
			w= font.stringWidth(fn) + 2;
			// A mutable image created this way starts white, and the text is drawn over it.
			img= Image.createImage(w, h);
			Graphics g= img.getGraphics();

			for (int i= 0; i < 3 && i < fn.length(); i++)
			c[i]= Math.abs(255 * (fn.charAt(i) - 'a') / 25) % 255;

			// With an average of 206 the colour is inverted to (62, 21, 62), which keeps light
			// letter colours readable on white.
			if ((avg= (c[0] + c[1] + c[2]) / 3) >= 128)
			g.setColor(255 - c[0], 255 - c[1], 255 - c[2]);
			else
			g.setColor(c[0], c[1], c[2]);

			g.setFont(font);
			g.drawString(fn, 1, 1, Graphics.TOP|Graphics.LEFT);
			return img;
		}
	}

	/**
	* Obtains the connection to the selected file.
	*/
	public FileAccess getConnection(){
		// Each call opens a new handle on the chosen file's URL; the browser keeps no reference to
		// it.
		FileAccess con;
		con= FileAccess.open(currentUrl);
		return con;
	}

	public String getUrl(){
		return currentUrl;
	}

	/**
	* Only the given Files will be displayed.
	*
	* @param pattern filter with alternatives separated by ';', or null if no filter should be used.
	*/
	public void setFilter(String pattern){
		// Used on the next listing: ';' becomes '|' before Regex.toPattern, so "*.txt;*.jar" is
		// passed as "*.txt|*.jar".
		filterPattern = pattern;
	}

	/**
	* only way to listen for events (such as file selection).
	*/
	public void setCommandListener(CommandListener l){
		// Overrides ListScreen's setter so that outside listeners only get forwarded commands and
		// this browser stays the screen's listener.
		parentListener = l;
	}

	/**
	 * Rebuilds the list for self.currentDir. Because the whole rebuild holds the browser's lock,
	 * overlapping refresh threads run one after another instead of mixing their entries.
	 */
	static void showCurrDir(FileBrowser self){
		if (self.title == null) {
			self.superSetTitle(self.currentDir);
		}

		int i;
		// Rises as the listing goes on. If the open at the first FileAccess.open throws, the alert
		// shows "showCurrDir(2)".
		int step= 0; // progress marker reported in the error message
		String[] name= null;
		String fn;

		step++;
		try {
			synchronized (self) {
				self.deleteAll();
				step++;
				// Reassigns currentConnection, which the error message below prints.
				self.currentConnection= FileAccess.open(self.currentDir);
				step++;
				// A path that is not a directory falls back to the root: the first handle is
				// closed and the root opened, at the root itself too.
				if (!self.currentConnection.isDirectory() || self.currentDir.equals("/")) { // back to root if not a dir
					self.currentConnection.close();
					self.currentDir= "/";
					step++;
					self.currentConnection= FileAccess.open(self.currentDir);
					step++;
				}
				// When listNames returns null, only ".." (outside the root) is shown.
				name= self.currentConnection.listNames();
				step++;

				// Added before the sorted names, so ".." stays at the top.
				if (!self.currentDir.equals("/"))
				self.append("..", self.iconFor(".."));

				if (name != null) {
					step++;
					// Sorts with this browser as the comparator, that is, with compareEntries.
					ArrayUtil.sort(name, self);  //sort name
					step++;
					for (i= 0; i < name.length; i++) {
						fn= name[i];
						step++;
						// Directories are listed whatever the filter says.
						if (fn.charAt(fn.length() - 1) == '/') { //show dirs
							self.append(fn, self.iconFor(fn));
						} else { // show files matching the filter
							// The default ".*" accepts every file. The pattern is compiled again
							// for each file in the listing.
							Regex pattern = new Regex(".*");
							step++;
							if (self.filterPattern != null) {
								pattern = new Regex(Regex.toPattern(self.filterPattern.replace(';', '|')));
							}
							if (pattern.matches(new CharSource(fn), 0)) {
								self.append(fn, self.iconFor(fn));
							}
							step++;
						}
					}
				}
				if (self.currentConnection != null) {
					self.currentConnection.close();
				}
				step++;
			}
		} catch (Throwable t) {
			// The alert shows the step reached, the names read so far and the current connection.
			self.showError(new StringBuffer().append("showCurrDir(").append(step).append(") ").append(ArrayUtil.toString(name)).append(" ").append( self.currentConnection).toString(), t);
		}
	}

	/**
	 * This and the static accessors below give the package's task classes access to private state
	 * and to the error alert.
	 */
	static void reportError(FileBrowser fileBrowser, String s, Throwable t){
		fileBrowser.showError(s, t);
	}

	static String getDir(FileBrowser fileBrowser) {
		return fileBrowser.currentDir;
	}

	static TextBox getFileNameBox(FileBrowser fileBrowser) {
		return fileBrowser.fileNameBox;
	}

	static TextBox getFolderNameBox(FileBrowser fileBrowser) {
		return fileBrowser.folderNameBox;
	}

	static String getSelectedName(FileBrowser fileBrowser) {
		return fileBrowser.selectedName;
	}

	/**
	 * Updates currentDir and refreshes the list. At the root, ".." is ignored and no refresh
	 * happens; any other name replaces "/" as it is, e.g. "SDCard/".
	 */
	static void changeDir(FileBrowser fileBrowser, String s) {
		String name = s;
		FileBrowser self = fileBrowser;
		if(self.currentDir.equals("/")) {
			if (name.equals("..")) {
				return; // reject change
			} else {
				self.currentDir= name;
			}
		} else if (name.equals("..")) {
			// Searches from length - 2 to skip the trailing '/'. "/a/b/" finds '/' at 2 and gives
			// "/a/". "SDCard/" finds none and goes back to "/".
			int i =  self.currentDir.lastIndexOf('/', self.currentDir.length() - 2);
			if (i != -1) {
				self.currentDir = self.currentDir.substring(0, i+1);
			} else
			self.currentDir = "/";
		} else {
			// The name comes from the list, so a directory keeps its trailing '/' and currentDir
			// keeps ending with '/'.
			self.currentDir = new StringBuffer().append(self.currentDir).append(name).toString();
		}
		// Runs on a new thread, so the list is rebuilt after this method returns.
		self.refresh();

	}

	static void saveDir(FileBrowser fileBrowser){
		FileBrowser self = fileBrowser;
		self.currentUrl= new StringBuffer().append("file:///").append(self.currentDir).append(self.selectedName).toString();
		if(self.parentListener != null)
			self.parentListener.commandAction(CHOOSE_COMMAND, self);
		String dir= self.currentDir;
		FileBrowser owner= self;
		try {
			RecordOutputStream recordStore= new RecordOutputStream("___org.braranor.ui.FileBrowser__");
			DataOutputStream os= new DataOutputStream(recordStore);
			// Read back by restoreDir at the next construction, which restores this directory.
			os.writeUTF(dir);
			os.close();
		} catch (Throwable t) {
			owner.showError("saveDir()", t);
		}
	}

	/**
	* Sets the displayed title without remembering it.
	*/
	private void superSetTitle(String title){
		// Bypasses the override so that title stays null and later listings can still show the
		// path.
		super.setTitle(title);
	}
}
