package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A hex editor on a Canvas: each row shows the offset, the bytes in hex and their printable
 * characters. The arrow keys move a cursor over the bytes; FIRE opens a box on the display in
 * which the byte under the cursor is typed as two hex digits. The commands added to the editor
 * go to its own command listener; this class only listens to its box.
 */
public class HexEditor extends Canvas implements CommandListener {
	/**
	 * Indexed by a 4-bit value 0 to 15 to give its hex digit.
	 */
	private static final String HEX = "0123456789ABCDEF";

	private byte[] data;
	private Display display;
	private int cursor;
	/**
	 * The first row shown.
	 */
	private int top;
	private TextBox box;
	private Command cmdOk = new Command("OK", Command.OK, 1);
	private Command cmdBack = new Command("Back", Command.BACK, 1);
	/**
	 * The commands added and the listener they go to, for the soft keys in full screen mode.
	 */
	private Vector commands = new Vector();
	private CommandListener listener;

	public HexEditor(byte[] data, Display display) {
		this.display = display;
		setData(data);
	}

	/**
	 * Shows data from its start. It is edited in place.
	 */
	public void setData(byte[] data) {
		this.data = data != null ? data : new byte[0];
		cursor = 0;
		top = 0;
		repaint();
	}

	public byte[] getData() {
		return data;
	}

	private static Font font() {
		return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Keeps only the low digits*4 bits, most significant digit first, with leading zeros. For
	 * example, hex(0x1A3, 2) gives "A3", and the sign-extended byte -1 gives "FF".
	 */
	private static String hex(int value, int digits) {
		StringBuffer s = new StringBuffer();
		for (int i = digits - 1; i >= 0; i--) {
			s.append(HEX.charAt((value >> (i * 4)) & 15));
		}
		return s.toString();
	}

	private int rowHeight() {
		return font().getHeight() + 1;
	}

	private int titleHeight() {
		String title = getTitle();
		return title != null && title.length() > 0 ? rowHeight() : 0;
	}

	/**
	 * Bytes per row: a row is a 4-digit offset and a space, then 3 hex and 1 character column
	 * per byte.
	 */
	private int columns() {
		// Example: a screen 30 characters wide gives (30 - 5) / 4 = 6 bytes per row; never fewer
		// than 1.
		return Math.max(1, (getWidth() / font().charWidth('0') - 5) / 4);
	}

	private int visibleRows() {
		return Math.max(1, (getHeight() - titleHeight()) / rowHeight());
	}

	/**
	 * Recorded so that softKey can find the command when the soft keys arrive as key codes.
	 */
	public void addCommand(Command command) {
		super.addCommand(command);
		commands.addElement(command);
	}

	/**
	 * Kept here because Canvas has no getter for its listener.
	 */
	public void setCommandListener(CommandListener l) {
		listener = l;
		super.setCommandListener(l);
	}

	protected void keyPressed(int keyCode) {
		if (ListScreen.softKey(keyCode, commands, listener, this)) {
			return;
		}
		int action = getGameAction(keyCode);
		int columns = columns();
		if (action == FIRE) {
			if (data.length > 0) {
				// At most two characters fit in the box, and it starts with the current byte.
				box = new TextBox("Offset " + hex(cursor, 4), hex(data[cursor], 2), 2, TextField.ANY);
				box.addCommand(cmdOk);
				box.addCommand(cmdBack);
				box.setCommandListener(this);
				display.setCurrent(box);
			}
			return;
		} else if (action == LEFT) {
			cursor--;
		} else if (action == RIGHT) {
			cursor++;
		} else if (action == UP) {
			cursor -= columns;
		} else if (action == DOWN) {
			cursor += columns;
		}
		// On empty data this ends at 0, though no byte is there; FIRE checks the length first.
		cursor = Math.max(0, Math.min(cursor, data.length - 1));
		// Scrolls just enough to bring the cursor's row onto the screen, either at the top or at
		// the bottom.
		int row = cursor / columns;
		if (row < top) {
			top = row;
		} else if (row >= top + visibleRows()) {
			top = row - visibleRows() + 1;
		}
		repaint();
	}

	/**
	 * OK in the box writes the typed byte; text that is not a hex byte leaves it as it was.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == cmdOk) {
			try {
				int value = Integer.parseInt(box.getString().trim(), 16);
				// parseInt accepts a sign, so this range check is what keeps "-1" and the like
				// out.
				if (value >= 0 && value <= 255) {
					data[cursor] = (byte) value;
				}
			} catch (NumberFormatException e) {
			}
		}
		// Back, and OK with any text, both return to the editor.
		display.setCurrent(this);
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		int rowHeight = rowHeight();
		int charWidth = font().charWidth('0');
		int columns = columns();
		g.setFont(font());
		int y = titleHeight();
		ListScreen.paintTitle(g, getTitle(), width, height, y);
		for (int row = top; row * columns < data.length && y < height; row++) {
			g.setColor(0x808080);
			g.drawString(hex(row * columns, 4), 0, y, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < columns && row * columns + i < data.length; i++) {
				int offset = row * columns + i;
				int b = data[offset] & 0xFF;
				// Hex column i starts after the 5-character offset, 3 characters per byte; the
				// character columns follow all the hex ones.
				int hexX = (5 + 3 * i) * charWidth;
				int charX = (5 + 3 * columns + i) * charWidth;
				if (offset == cursor) {
					g.setColor(0x0000C0);
					g.fillRect(hexX, y, 2 * charWidth, rowHeight);
					g.fillRect(charX, y, charWidth, rowHeight);
					g.setColor(0xFFFFFF);
				} else {
					g.setColor(0x000000);
				}
				g.drawString(hex(b, 2), hexX, y, Graphics.TOP | Graphics.LEFT);
				// Only printable ASCII 32 to 126 is shown as itself; every other byte shows as
				// '.'.
				g.drawChar(b >= 32 && b < 127 ? (char) b : '.', charX, y, Graphics.TOP | Graphics.LEFT);
			}
			y += rowHeight;
		}
	}
}
