/*
 * Shows a directory as a list, folders sorted ahead of files with an icon per entry, and offers
 * new file, new folder, delete, up and select commands. Command handling starts a thread per
 * action with a task object given this browser, and package-level static helpers expose its
 * private fields and carry out listing, directory changes and saving the selection. The current
 * directory is kept in a record store under a fixed name, read back at construction with "/" as
 * fallback and written whenever a selection is saved. Unhandled commands, and the notice that a
 * file was chosen, go to the listener given to setCommandListener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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

public final class FileBrowser extends ListScreen
implements PathProvider, CommandListener {

  /**
   * Outside listener for unhandled commands and for SELECT_COMMAND from saveSelection; it is only
   * stored here, because setCommandListener is overridden, and may be null.
   */
  private CommandListener l;
  private Command newFileCommand = new Command("New file", Command.OK, 0);
  private Command newFolderCommand = new Command("New folder", Command.OK, 0);
  private Command upCommand = new Command("Up", Command.BACK, 0);
  private Command deleteCommand = new Command("Delete", Command.OK, 0);
  private Command okCommand = new Command("OK", Command.OK, 0);
  private Command backCommand = new Command("Back", Command.BACK, 0);
  /**
   * Shown for entries ending in '/'; upIcon is shown for "..".
   */
  private final Image folderIcon;
  private final Image upIcon;

  /**
   * Either "/" or a path ending in '/', such as "e:/dir/", built by changeDirectory; at the root
   * the first chosen entry replaces "/" rather than being appended to it.
   */
  private String currentPath;
  /**
   * Text of the entry picked with SELECT_COMMAND, read back by saveSelection.
   */
  private String selectedName;

  private TextBox fileNameBox;
  private TextBox folderNameBox;
  /**
   * Index 0 is "No" and index 1 is "Yes"; only "Yes" starts a deletion.
   */
  private ListScreen confirmList = new ListScreen();

  /**
   * Icons registered per extension through putIcon; iconFor looks these up before drawing a text
   * icon.
   */
  private Hashtable iconCache = new Hashtable();

  private Display d;
  /**
   * Null until setTitle is called; while null, reloadList shows the current path as the title
   * instead.
   */
  private String title;

  /**
   * Encoded image bytes turned into folderIcon by the constructor; fileIconData likewise becomes
   * upIcon.
   */
  private static final byte[] folderIconData = new byte[] {
  	(byte)0x89, (byte)0x50, (byte)0x4e, (byte)0x47, (byte)0xd, (byte)0xa, (byte)0x1a, (byte)0xa, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0xd, (byte)0x49, (byte)0x48, (byte)0x44, (byte)0x52, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0xa, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0xa, (byte)0x8, (byte)0x6, (byte)0x0, (byte)0x0, (byte)0x1, (byte)0xfa, (byte)0x35, (byte)0xff, (byte)0x2b, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x4, (byte)0x67, (byte)0x41, (byte)0x4d, (byte)0x41, (byte)0x0, (byte)0x0, (byte)0xb1, 
 	(byte)0x8f, (byte)0xb, (byte)0xfc, (byte)0x61, (byte)0x5, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x6, (byte)0x62, (byte)0x4b, (byte)0x47, (byte)0x44, (byte)0x0, (byte)0xff, (byte)0x0, (byte)0xff, (byte)0x0, (byte)0xff, (byte)0xa0, (byte)0xbd, (byte)0xa7, (byte)0x93, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x9, (byte)0x70, (byte)0x48, (byte)0x59, (byte)0x73, (byte)0x0, (byte)0x0, (byte)0xb, (byte)0x13, (byte)0x0, (byte)0x0, (byte)0xb, (byte)0x13, (byte)0x1, 
 	(byte)0x0, (byte)0x9a, (byte)0x9c, (byte)0x18, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x7d, (byte)0x49, (byte)0x44, (byte)0x41, (byte)0x54, (byte)0x18, (byte)0xd3, (byte)0x8d, (byte)0x8f, (byte)0x6d, (byte)0xd, (byte)0xc3, (byte)0x30, (byte)0xc, (byte)0x5, (byte)0xcf, (byte)0xd1, (byte)0x90, (byte)0x14, (byte)0x4b, (byte)0x29, (byte)0x84, (byte)0x42, (byte)0x39, (byte)0xb5, (byte)0x10, (byte)0x12, (byte)0xa, (byte)0xa3, (byte)0x92, 
 	(byte)0x52, (byte)0xb9, (byte)0xfd, (byte)0x48, (byte)0xa3, (byte)0x4e, (byte)0xeb, (byte)0xbe, (byte)0x4e, (byte)0x7a, (byte)0x72, (byte)0x6c, (byte)0x3f, (byte)0x47, (byte)0x76, (byte)0xa8, (byte)0x0, (byte)0xa4, (byte)0xba, (byte)0x85, (byte)0xec, (byte)0x21, (byte)0x65, (byte)0x45, (byte)0x6c, (byte)0xf4, (byte)0x97, (byte)0xad, (byte)0xab, (byte)0x27, (byte)0x4a, (byte)0xd8, (byte)0x10, (byte)0x20, (byte)0x31, (byte)0x78, (byte)0xf6, (byte)0xd9, 
 	(byte)0xb0, (byte)0xac, (byte)0x78, (byte)0x76, (byte)0xf, (byte)0xf2, (byte)0xc, (byte)0x51, (byte)0xd6, (byte)0x3e, (byte)0xb, (byte)0x90, (byte)0x17, (byte)0x3, (byte)0x38, (byte)0x3f, (byte)0x4, (byte)0xa8, (byte)0xf7, (byte)0x1e, (byte)0xd3, (byte)0xeb, (byte)0xe8, (byte)0xa5, (byte)0x38, (byte)0x78, (byte)0x5b, (byte)0x3c, (byte)0x56, (byte)0x9a, (byte)0x2e, (byte)0x1a, (byte)0x57, (byte)0xc, (byte)0xdd, (byte)
 	0xf8, (byte)0x40, (byte)0x9e, (byte)0x27, (byte)0xd8, (byte)0xc3, (byte)0xb1, (byte)0xd4, (byte)0x61, (byte)0xdc, (byte)0xf9, (byte)0x45, (byte)0xe2, (byte)0x4f, (byte)0x42, (byte)0xa5, (byte)0x6e, (byte)0xe1, (byte)0x37, (byte)0x53, (byte)0x5e, (byte)0x8c, (byte)0x7, (byte)0x29, (byte)0x86, (byte)0x5b, (byte)0x38, (byte)0x53, (byte)0xe8, (byte)0xa4, (byte)0x50, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x49, (byte)0x45, 
 	(byte)0x4e, (byte)0x44, (byte)0xae, (byte)0x42, (byte)0x60, (byte)0x82
  };

  private byte[] fileIconData = new byte[] {
  	(byte)0x89, (byte)0x50, (byte)0x4e, (byte)0x47, (byte)0xd, (byte)0xa, (byte)0x1a, (byte)0xa, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0xd, (byte)0x49, (byte)0x48, (byte)0x44, (byte)0x52, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0xa, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0xa, (byte)0x8, (byte)0x6, (byte)0x0, (byte)0x0, (byte)0x1, (byte)0xfa, (byte)0x35, (byte)0xff, (byte)0x2b, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x4, (byte)0x67, (byte)0x41, (byte)0x4d, (byte)0x41, (byte)0x0, (byte)0x0, (byte)0xb1, 
	(byte)0x8f, (byte)0xb, (byte)0xfc, (byte)0x61, (byte)0x5, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x6, (byte)0x62, (byte)0x4b, (byte)0x47, (byte)0x44, (byte)0x0, (byte)0xff, (byte)0x0, (byte)0xff, (byte)0x0, (byte)0xff, (byte)0xa0, (byte)0xbd, (byte)0xa7, (byte)0x93, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x9, (byte)0x70, (byte)0x48, (byte)0x59, (byte)0x73, (byte)0x0, (byte)0x0, (byte)0xb, (byte)0x13, (byte)0x0, (byte)0x0, (byte)0xb, (byte)0x13, (byte)0x1, 
	(byte)0x0, (byte)0x9a, (byte)0x9c, (byte)0x18, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x91, (byte)0x49, (byte)0x44, (byte)0x41, (byte)0x54, (byte)0x18, (byte)0xd3, (byte)0x7d, (byte)0x8f, (byte)0xd1, (byte)0xd, (byte)0xc3, (byte)0x20, (byte)0x10, (byte)0x43, (byte)0xdf, (byte)0x45, (byte)0x4c, (byte)0xc2, (byte)0x2c, (byte)0x59, (byte)0x81, (byte)0x15, (byte)0xb2, (byte)0x13, (byte)0x19, (byte)0x1, (byte)0x56, (byte)0xe8, (byte)0x2a, (byte)0xb9, (byte)0x55, 
	(byte)0xdc, (byte)0xf, (byte)0xb8, (byte)0x26, (byte)0xb4, (byte)0x52, (byte)0x8d, (byte)0x2c, (byte)0x99, (byte)0x93, (byte)0xcf, (byte)0x18, (byte)0x93, (byte)0x4, (byte)0xc0, (byte)0xd6, (byte)0x4f, (byte)0x13, (byte)0x6e, (byte)0xa2, (byte)0x55, (byte)0x84, (byte)0x2e, (byte)0x42, (byte)0xa1, (byte)0xcf, (byte)0x45, (byte)0x12, (byte)0x86, (byte)0x10, (byte)0x40, (byte)0x92, (byte)0x33, (byte)0xd0, (byte)0xea, (byte)0xf4, (byte)0x4c, (byte)0x6f, (byte)0xab, (byte)0x68, (byte)
	0xe3, (byte)0xb, (byte)0x65, (byte)0x7, (byte)0x6b, (byte)0x75, (byte)0xec, (byte)0x2, (byte)0x94, (byte)0x43, (byte)0x6, (byte)0x60, (byte)0xba, (byte)0xee, (byte)0x61, (byte)0x7f, (byte)0x4d, (byte)0x11, (byte)0x79, (byte)0x71, (byte)0x96, (byte)0x4c, (byte)0xf9, (byte)0x20, (byte)0xc0, (byte)0x16, (byte)0x83, (byte)0x5, (byte)0x51, (byte)0x69, (byte)0x65, (byte)0x56, (byte)0xfc, (byte)0x22, (byte)0x98, (byte)0x86, (byte)0x3d, (byte)0x3, (byte)0x60, (byte)0xd9, 
	(byte)0x67, (byte)0xbc, (byte)0x53, (byte)0xf6, (byte)0xc, (byte)0x6e, (byte)0x8a, (byte)0x52, (byte)0xd3, (byte)0xe8, (byte)0x58, (byte)0xbe, (byte)0x5f, (byte)0x19, (byte)0xda, (byte)0x79, (byte)0x56, (byte)0x48, (byte)0xcf, (byte)0x92, (byte)0x61, (byte)0xfa, (byte)0xe9, (byte)0x7, (byte)0x98, (byte)0x24, (byte)0xfa, (byte)0x69, (byte)0xe2, (byte)0xf, (byte)0xca, (byte)0x21, (byte)0x7b, (byte)0x3, (byte)0x8f, (byte)0x5d, (byte)0x74, (byte)0xc9, (byte)0xc2, (byte)0x63, (byte)
	0x68, (byte)0xa1, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x49, (byte)0x45, (byte)0x4e, (byte)0x44, (byte)0xae, (byte)0x42, (byte)0x60, (byte)0x82
};
  /**
   * Null shows every file; otherwise its ';'-separated alternatives become a '|' regular
   * expression that file names must match, while folders are always listed.
   */
  private String filterName = null;

  /**
   * Constructs a new Filebrowser on display d.
   */
  public FileBrowser(Display d) {
    folderIcon = Image.createImage(folderIconData, 0, folderIconData.length);
    upIcon =     Image.createImage(fileIconData, 0, fileIconData.length);

    // The saved directory is read before the first reload so the list opens where the last
    // selection was made.
    currentPath = loadSavedPath();

    this.d = d;
    // The superclass listener must be this browser itself, since this class's setCommandListener
    // only records the outside listener.
    super.setCommandListener(this);

    addCommand(newFileCommand);
    addCommand(newFolderCommand);
    addCommand(upCommand);
    addCommand(deleteCommand);
    addCommand(null);

    // Both name boxes accept up to 128 characters with no input constraint and report OK and Back
    // to this browser.
    fileNameBox = new TextBox("File name", "", 128, 0);
    fileNameBox.addCommand(okCommand);
    fileNameBox.addCommand(backCommand);
    fileNameBox.setCommandListener(this);

    folderNameBox = new TextBox("Folder name", "", 128, 0);
    folderNameBox.addCommand(okCommand);
    folderNameBox.addCommand(backCommand);
    folderNameBox.setCommandListener(this);

    // create confirmlist
    confirmList.addItem("No");
    confirmList.addItem("Yes");
    confirmList.setCommandListener(this);
    // Listing happens on another thread, so the list can still be empty when the constructor
    // returns.
    reload();
  }

  public final String getCurrentPath() {
    return currentPath;
  }

  /**
   * Reads the single UTF string saveSelection writes under the same record name; any failure, such
   * as no record existing yet, gives "/".
   */
  private static String loadSavedPath() {
    try {
      RecordReader rstore = new RecordReader("___org.braranor.ui.FileBrowser___");
      DataInputStream in = new DataInputStream(rstore);
      String path = in.readUTF();
      in.close();
      return path;
    } catch (final Throwable e) {
    }
    return "/";
  }

  /**
   * A directory (as determined by a trailing '/') is less than a file.
   */
  public final int compare(Object obj1, Object obj2) {
    // Used as the comparer handed to ExceptionEntry.sort in reloadList. For "src/" against "a.txt"
    // the folder wins with -1 without comparing text; "B.txt" against "a.txt" compares "b.txt"
    // with "a.txt" and is positive, so letter case never decides order.
    String s1 = obj1.toString(), s2 = obj2.toString();
    if (s1.endsWith("/") && !s2.endsWith("/")) return -1;
    else if (s2.endsWith("/") && !s1.endsWith("/")) return 1;
    return s1.toLowerCase().compareTo(s2.toLowerCase());
  }

  public final void reload() {
    new Thread(new ReloadTask(this)).start();
  }

  /**
   * Handles the new file, new folder and delete options.
   *
   * The new file and new folder options open a name entry box,
   * the delete option opens a confirmation list. The actual work
   * is done on a separate thread once the subwindow is confirmed.
   *
   * Once an operation is performed, this object displays itself
   * again on Display d.
   */
  public final void commandAction(Command c, Displayable s) {
    // The source screen is tested before the command, so OK and Back from a name box or any choice
    // in the confirmation list are handled here and never reach the outside listener.
    if (s == fileNameBox) {
      if (c == okCommand) {
      	// The task thread runs on its own; the browser is shown again straight away below, whether
      	// OK or Back was chosen.
      	new Thread(new NewFileTask(this)).start();
      }
      d.setCurrent(this);
    } else if (s == folderNameBox) {
      if (c == okCommand) {
      	new Thread(new NewFolderTask(this)).start();
      }
      d.setCurrent(this);
    } else if (s == confirmList) {
      // Index 1 is "Yes"; the path joins the current directory with the entry still selected in
      // the browser, the one named in the confirmation title.
      if (confirmList.getSelectedIndex() == 1) {
        final String path = currentPath + getString(getSelectedIndex());
        new Thread(new DeleteTask(this, path)).start();
      }
      reload();
      d.setCurrent(this);
    } else if (c.equals(SELECT_COMMAND)) {
      final ListScreen iList = (ListScreen) s;
      selectedName = iList.getString(iList.getSelectedIndex());
      new Thread(new SelectTask(this)).start();
    } else if (c.equals(newFileCommand)) {
      d.setCurrent(fileNameBox);
    } else if (c.equals(newFolderCommand)) {
      d.setCurrent(folderNameBox);
    } else if (c.equals(deleteCommand)) {
      // Selection is reset to "No" each time, so confirming needs a deliberate move to "Yes".
      confirmList.setTitle("Delete " + getString(getSelectedIndex()) + "?");
      confirmList.setSelectedIndex(0, true);
      d.setCurrent(confirmList);
    } else if (c.equals(upCommand)) {
      new Thread(new UpTask(this)).start();
    } else {
      // Every remaining command, such as ones the owner added to this screen, is forwarded
      // unchanged.
      l.commandAction(c, s);
    }
  }

  /**
   * Recording the title stops reloadList from replacing it with the directory path.
   */
  public final void setTitle(final String title){
    this.title = title;
    super.setTitle(title);
  }

  /**
   * Associates an icon with the given extension. If an extension
   * has no associated icon, a default icon is used.
   *
   * @param extension A file name extension, for example "txt"
   * @param icon An image to represent the file type
   */
  public final void putIcon(String extension, Image icon) {
    iconCache.put(extension, icon);
  }

  /**
   * For "Main.java" the key is "java"; without a registered icon the text "jav" is drawn. Each of
   * up to three letters maps to a colour channel as |255*(c-'a')/25| % 255 with integer division:
   * 'j' gives 91, 'a' 0, 'v' 214, average 101, so those colours are used as they are. A digit such
   * as '1' gives |-489| % 255 = 234. Averages of 128 or more are inverted so the text stays dark
   * on the white background of a new mutable image.
   */
  private Image iconFor(String fileName) {
    Font f;
    if (fileName.endsWith("/")) {
      return folderIcon;
    } else if (fileName.equals("..")) {
      return upIcon;
    }
    // Keeps the text after the last '.' or '/', whichever comes later; "Makefile" has neither and
    // keeps the whole name, case unchanged, as the cache key.
    fileName = fileName.substring(Math.max(fileName.lastIndexOf('.') + 1, fileName.lastIndexOf('/') + 1));

    // Try cache: if not present, construct an image
    Image cached = (Image) iconCache.get(fileName);
    if (cached != null) {
      return cached;
    } else {
      f = Font.getDefaultFont();
    }

      int height = f.getHeight() + 2;
      int width;

      // Only the first three characters are drawn, lower-cased; the image is two pixels wider and
      // taller than the text, which is drawn at (1,1), leaving a one-pixel margin.
      fileName = fileName.substring(0, Math.min(fileName.length(), 3)).toLowerCase();

      width = f.stringWidth(fileName) + 2;

      Image image = Image.createImage(width, height);
      Graphics g = image.getGraphics();
      int[] color = new int[] {0, 0, 0};
      for (int i=0; i<3 && i<fileName.length(); i++) {
        color[i] = Math.abs( 255*(fileName.charAt(i)-'a')/25) % 255;
      }
      int avg = (color[0] + color[1] + color[2])/3;
      if (avg >= 128) {
        g.setColor(255-color[0], 255-color[1], 255-color[2]);
      } else {
        g.setColor(color[0], color[1], color[2]);
      }
      g.setFont(f);
      g.drawString(fileName, 1, 1, Graphics.LEFT  | Graphics.TOP);

      return image;
  }

  /**
   * Opens the URL recorded by saveSelection; before any selection fileUrl is null.
   */
  public final FileAccess getFileHandle() {
    FileAccess fileAccess;
    fileAccess = FileAccess.open(fileUrl);
    return fileAccess;
  }

  public final String getFileUrl() {
    return fileUrl;
  }

  private String fileUrl;

  /**
   * Sets the file name filter; alternatives are separated by ';'.
   */
  public final void setFilter(final String filterName) {
    this.filterName = filterName;
  }

  public final void setCommandListener(final CommandListener l) {
    this.l = l;
  }

	/**
	 * Synchronizing on the browser keeps two reload threads from interleaving their clearing and
	 * appending.
	 */
	static void reloadList(FileBrowser fb) {
		if(fb.title==null)
			fb.superSetTitle(fb.currentPath);
   FileAccess fileAccess;
   String[] files = null;
    synchronized(fb){
        fb.deleteAll();
        fileAccess = null;
   try {
        files = (fileAccess=FileAccess.open(fb.currentPath)).list();
      } catch(final IOException e){
        final Alert alert = new Alert("Error", "IOException "+e, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        // The alert stays until dismissed and then returns to the browser; files stays null, so
        // only ".." can be listed below.
        fb.d.setCurrent(alert, fb);
      } catch(final Throwable e){
        final Alert alert = new Alert("Error", "Throwable "+e, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        fb.d.setCurrent(alert, fb);
      }
      // ".." is offered everywhere except the root, even when listing failed.
      if(!fb.currentPath.equals("/"))
        fb.append("..", fb.iconFor(".."));
       if(files==null){
         if(fileAccess!=null)
           try {fileAccess.close();} catch(IOException e){e.printStackTrace();}
         return;
       }
      // Sorted with this browser's compare, so folders come before files.
      ExceptionEntry.sort(files, fb);
       for(int i=0;i<files.length;i++){
         final String fileName = files[i];
           if(fileName.charAt(fileName.length()-1)=='/')
             fb.append(fileName, fb.iconFor(fileName));
           else {
           	Regex filter = null;
           	// The filter is rebuilt from filterName for each file, so a new filter takes effect on
           	// the next reload; matching starts at position 0 of the name.
           	if(fb.filterName!=null)
           	  filter = new Regex(Regex.compile(fb.filterName.replace(';','|')));
             if(filter==null
               || filter.match(new StringCharIterator(fileName),0))
               fb.append(fileName, fb.iconFor(fileName));
           }
       }
       // The handle opened for listing is closed after the entries are appended; a close failure
       // is only printed.
       if(fileAccess!=null)
         try {fileAccess.close();} catch(IOException e){e.printStackTrace();}  
    }
	}

  static Display getDisplay(FileBrowser fb) {
    return fb.d;
  }

	static String getPath(FileBrowser fb) {
		return fb.currentPath;
	}

	static TextBox getFileNameBox(FileBrowser fb) {
		return fb.fileNameBox;
	}

	static TextBox getFolderNameBox(FileBrowser fb) {
		return fb.folderNameBox;
	}

	static String getSelectedName(FileBrowser fb) {
		return fb.selectedName;
	}

	/**
	 * At the root ".." is ignored and any other part replaces "/". Otherwise ".." cuts back to the
	 * '/' before the trailing one: for "e:/dir/sub/" the search starts at index 9 and finds 6,
	 * leaving "e:/dir/"; for "e:/" nothing is found and the path becomes "/". Other parts, such as
	 * a folder entry "sub/", are appended with their trailing '/'. The list is reloaded in every
	 * case except ".." at the root.
	 */
	static void changeDirectory(FileBrowser fb, String part){
		if (fb.currentPath.equals("/")) {
			if(part.equals(".."))
				return;
			else
				fb.currentPath = part;
		} else if (part.equals("..")) {
			int ls = fb.currentPath.lastIndexOf('/',fb.currentPath.length()-2);
			if(ls!=-1)
				fb.currentPath = fb.currentPath.substring(0,ls+1);
			else
				fb.currentPath = "/";
		} else {
			fb.currentPath += part;
		}
		fb.reload();
	}

  static void saveSelection(FileBrowser fb) {
		fb.fileUrl = "file:///" + fb.currentPath + fb.selectedName;
    CommandListener l;
    // With no listener nothing is notified, but the path is still saved.
    if((l=fb.l)!=null)
      l.commandAction(SELECT_COMMAND, fb);
      String path = fb.currentPath;
      try {
        RecordWriter rstore = new RecordWriter("___org.braranor.ui.FileBrowser___");
        DataOutputStream os = new DataOutputStream(rstore);
        os.writeUTF(path);
        os.close();
      } catch(final Throwable e){}
  }

  /**
   * Shows the given title without recording it as a custom title.
   */
  private void superSetTitle(String title) {
    super.setTitle(title);
  }
}
