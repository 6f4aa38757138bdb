package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list drawn on a Canvas: the title, then one row (icon and text) per item with the selected
 * row highlighted. UP and DOWN move the selection, FIRE sends the default command, or
 * CHOOSE_COMMAND when none is set, to the command listener.
 */
public class ListScreen extends Canvas {
	/**
	 * Sent on FIRE when no default command is set.
	 */
	public static final Command CHOOSE_COMMAND = new Command("", Command.SCREEN, 0);

	/**
	 * texts and images are parallel, one entry per row; an image may be null. append and deleteAll
	 * keep them the same length.
	 */
	private Vector texts = new Vector();
	private Vector images = new Vector();
	private int selected;
	/**
	 * Index of the first row shown.
	 */
	private int top;
	private Command defaultCommand;
	private CommandListener listener;
	private Vector commands = new Vector();

	public ListScreen() {
	}

	public ListScreen(String title) {
		setTitle(title);
	}

	public synchronized int append(String text, Image image) {
		texts.addElement(text);
		images.addElement(image);
		repaint();
		return texts.size() - 1;
	}

	public void appendItem(String text) {
		append(text, null);
	}

	public synchronized void deleteAll() {
		texts.removeAllElements();
		images.removeAllElements();
		selected = 0;
		top = 0;
		repaint();
	}

	public synchronized String getString(int index) {
		return (String) texts.elementAt(index);
	}

	/**
	 * @return the selected row, or -1 when the list is empty
	 */
	public synchronized int getSelectedIndex() {
		return texts.isEmpty() ? -1 : selected;
	}

	/**
	 * With select false nothing changes. The index is stored as given.
	 */
	public synchronized void setSelectedIndex(int index, boolean select) {
		if (select) {
			selected = index;
			scroll();
			repaint();
		}
	}

	/**
	 * Selects the first row whose flag is true, or the first row when none is, as an implicit
	 * List does.
	 */
	public synchronized void setSelectedFlags(boolean[] flags) {
		int index = 0;
		// Scanning backwards leaves index at the lowest true entry.
		for (int i = flags.length - 1; i >= 0; i--) {
			if (flags[i]) {
				index = i;
			}
		}
		setSelectedIndex(index, true);
	}

	/**
	 * Rows are always drawn on one line, cut at the right edge, whatever the policy.
	 */
	public void setFitPolicy(int fitPolicy) {
	}

	/**
	 * The title is painted with the rows, so a new one is shown at once.
	 */
	public void setTitle(String title) {
		super.setTitle(title);
		repaint();
	}

	public void setDefaultCommand(Command command) {
		defaultCommand = command;
	}

	/**
	 * A null command is ignored.
	 */
	public void addCommand(Command command) {
		if (command != null) {
			super.addCommand(command);
			commands.addElement(command);
		}
	}

	/**
	 * In full screen mode the soft keys reach a Canvas as keys: the left one (-6) sends the Back
	 * command, the right one (-7) the first other command. True when keyCode was a soft key.
	 */
	static boolean softKey(int keyCode, Vector commands, CommandListener listener, Displayable d) {
		if (keyCode != -6 && keyCode != -7) {
			return false;
		}
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			// -6 matches a Back command and -7 any other; only the first match is sent. A soft key
			// is still consumed when nothing matches or there is no listener.
			if ((c.getCommandType() == Command.BACK) == (keyCode == -6) && listener != null) {
				listener.commandAction(c, d);
				break;
			}
		}
		return true;
	}

	/**
	 * Keeps the listener too, since FIRE must reach it and Canvas has no getter.
	 */
	public void setCommandListener(CommandListener l) {
		listener = l;
		super.setCommandListener(l);
	}

	protected void keyPressed(int keyCode) {
		if (softKey(keyCode, commands, listener, this)) {
			return;
		}
		int action = getGameAction(keyCode);
		if (action == FIRE) {
			// FIRE on an empty list sends nothing.
			if (listener != null && getSelectedIndex() >= 0) {
				listener.commandAction(defaultCommand != null ? defaultCommand : CHOOSE_COMMAND, this);
			}
			return;
		}
		// selected and top are also read by paint, which holds the same lock.
		synchronized (this) {
			if (action == UP && selected > 0) {
				selected--;
			} else if (action == DOWN && selected < texts.size() - 1) {
				selected++;
			}
			scroll();
		}
		repaint();
	}

	private int rowHeight() {
		return Font.getDefaultFont().getHeight() + 2;
	}

	/**
	 * The title takes one row at the top when there is one.
	 */
	private int titleHeight() {
		String title = getTitle();
		return title != null && title.length() > 0 ? rowHeight() : 0;
	}

	/**
	 * Moves the first row shown so that the selected row is on the screen.
	 */
	private void scroll() {
		// Example: 100 px high with a 20 px title and 20 px rows gives 4 rows; selecting row 6
		// from top 0 sets top to 3.
		int rows = Math.max(1, (getHeight() - titleHeight()) / rowHeight());
		if (selected < top) {
			top = selected;
		} else if (selected >= top + rows) {
			top = selected - rows + 1;
		}
	}

	/**
	 * Clears a screen and paints its title bar, titleHeight high: the look the three screens
	 * share.
	 */
	static void paintTitle(Graphics g, String title, int width, int height, int titleHeight) {
		// The whole screen is cleared so that rows from an earlier paint do not remain.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		if (titleHeight > 0) {
			g.setColor(0x404040);
			g.fillRect(0, 0, width, titleHeight);
			g.setColor(0xFFFFFF);
			g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected synchronized void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		int rowHeight = rowHeight();
		Font font = Font.getDefaultFont();
		g.setFont(font);
		int y = titleHeight();
		paintTitle(g, getTitle(), width, height, y);
		// Stops at the last row or at the bottom edge, whichever comes first.
		for (int i = top; i < texts.size() && y < height; i++) {
			if (i == selected) {
				g.setColor(0x0000C0);
				g.fillRect(0, y, width, rowHeight);
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0x000000);
			}
			int x = 2;
			Image image = (Image) images.elementAt(i);
			if (image != null) {
				// The icon is centred in the row, and the text moves right by the icon's width
				// plus 2.
				g.drawImage(image, x, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
				x += image.getWidth() + 2;
			}
			g.drawString((String) texts.elementAt(i), x, y + 1, Graphics.TOP | Graphics.LEFT);
			y += rowHeight;
		}
	}
}
