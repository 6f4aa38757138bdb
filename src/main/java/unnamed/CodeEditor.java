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
 * A text editor on a Canvas that works line by line: the lines are shown with the caret line
 * highlighted; UP and DOWN move the caret, LEFT and RIGHT move it a page. FIRE opens a box on
 * the display with the caret line; OK there replaces the line with the box's text, which may
 * hold several lines, or removes it when the text is empty. The commands added to the editor go
 * to its own command listener; this class only listens to its box.
 */
public class CodeEditor extends Canvas implements CommandListener {
	/**
	 * Always holds at least one line, so getCurrentLine and the caret clamp in scroll have a line
	 * to use.
	 */
	private Vector lines = new Vector();
	private int caret;
	/**
	 * The first line shown.
	 */
	private int top;
	private Display display;
	private TextBox box;
	private Command cmdOk = new Command("OK", Command.OK, 1);
	private Command cmdBack = new Command("Back", Command.BACK, 1);

	public CodeEditor(Display display) {
		this.display = display;
		// Starts with one empty line to keep the rule that the vector is never empty.
		lines.addElement("");
	}

	/**
	 * Splits text on '\n' into the lines vector at index; the pieces are inserted in order.
	 */
	private void insertLines(String text, int index) {
		int start = 0;
		int end;
		while ((end = text.indexOf('\n', start)) >= 0) {
			lines.insertElementAt(text.substring(start, end), index++);
			start = end + 1;
		}
		// The piece after the last '\n' is always inserted, so "a\nb\n" gives "a", "b" and "", and
		// "" gives one empty line.
		lines.insertElementAt(text.substring(start), index);
	}

	public void setText(String text) {
		// Cleared first so the new text replaces the old lines; insertLines then adds at least one
		// line back.
		lines.removeAllElements();
		insertLines(text, 0);
		caret = 0;
		top = 0;
		repaint();
	}

	/**
	 * @return the lines joined by '\n'
	 */
	public String getText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0) {
				text.append('\n');
			}
			text.append((String) lines.elementAt(i));
		}
		return text.toString();
	}

	public String getCurrentLine() {
		return (String) lines.elementAt(caret);
	}

	/**
	 * @return the offset in getText() just past the caret line, where a search from the caret
	 *         goes on
	 */
	public int getCaretOffset() {
		int offset = 0;
		for (int i = 0; i <= caret; i++) {
			// The +1 counts a '\n' after every line, even the last one. For lines "ab" and "c"
			// with the caret on 0 the offset is 3. On the last line it is one past the length of
			// getText().
			offset += ((String) lines.elementAt(i)).length() + 1;
		}
		return offset;
	}

	/**
	 * Puts the caret on the line of the first match of s at or after the offset from in
	 * getText(); without a match the caret stays.
	 */
	public void find(String s, int from, boolean ignoreCase) {
		String text = getText();
		if (ignoreCase) {
			// Both sides are lowered, so case differences in either the text or the pattern are
			// ignored.
			text = text.toLowerCase();
			s = s.toLowerCase();
		}
		int index = text.indexOf(s, from);
		if (index < 0) {
			return;
		}
		caret = 0;
		for (int i = text.indexOf('\n'); i >= 0 && i < index; i = text.indexOf('\n', i + 1)) {
			caret++;
		}
		scroll();
		repaint();
	}

	private static Font font() {
		return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	private int rowHeight() {
		return font().getHeight() + 1;
	}

	private int titleHeight() {
		String title = getTitle();
		return title != null && title.length() > 0 ? rowHeight() : 0;
	}

	private int visibleRows() {
		// Never below 1, so a screen shorter than one row still pages by one line and keeps the
		// caret row shown.
		return Math.max(1, (getHeight() - titleHeight()) / rowHeight());
	}

	/**
	 * Keeps the caret within the lines and its line on the screen.
	 */
	private void scroll() {
		// LEFT and RIGHT can move a whole page past either end; this stops the caret at the first
		// or last line.
		caret = Math.max(0, Math.min(caret, lines.size() - 1));
		if (caret < top) {
			top = caret;
		} else if (caret >= top + visibleRows()) {
			top = caret - visibleRows() + 1;
		}
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == FIRE) {
			String line = getCurrentLine();
			// A TextBox rejects text longer than its maximum size, so the limit is at least the
			// line length.
			box = new TextBox("Line " + (caret + 1), line, Math.max(1000, line.length()), TextField.ANY);
			box.addCommand(cmdOk);
			box.addCommand(cmdBack);
			box.setCommandListener(this);
			display.setCurrent(box);
			return;
		} else if (action == UP) {
			caret--;
		} else if (action == DOWN) {
			caret++;
		} else if (action == LEFT) {
			caret -= visibleRows();
		} else if (action == RIGHT) {
			caret += visibleRows();
		}
		scroll();
		repaint();
	}

	/**
	 * OK in the box puts its lines in place of the caret line, or removes the line when the box
	 * is empty; the editor keeps at least one, empty, line.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == cmdOk) {
			String text = box.getString();
			// The old line goes first, so the box's lines land at the caret index in its place.
			lines.removeElementAt(caret);
			if (text.length() > 0) {
				insertLines(text, caret);
			} else if (lines.isEmpty()) {
				lines.addElement("");
			}
			scroll();
		}
		// Back and OK both return to the editor; Back leaves the lines unchanged.
		display.setCurrent(this);
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		int rowHeight = rowHeight();
		g.setFont(font());
		int y = titleHeight();
		ListScreen.paintTitle(g, getTitle(), width, height, y);
		// Drawing stops once a row starts below the screen, so the last row may be cut off.
		for (int i = top; i < lines.size() && y < height; i++) {
			if (i == caret) {
				g.setColor(0x0000C0);
				g.fillRect(0, y, width, rowHeight);
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0x000000);
			}
			g.drawString((String) lines.elementAt(i), 2, y, Graphics.TOP | Graphics.LEFT);
			y += rowHeight;
		}
	}
}
