/*
 * Wraps another OutputStream and passes every byte on to it; array writes are checked, then sent
 * one byte at a time through write(int).
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class FilterOutput extends OutputStream {
	protected OutputStream out;
	public FilterOutput(OutputStream out) {
		this.out = out;
	}
	public void write(int b) throws IOException {
		out.write(b);
	}
	public void write(byte b[]) throws IOException {
		this.write(b, 0, b.length);
	}
	public void write(byte b[], int off, int len) throws IOException {
		// The OR is negative if any term is negative. This catches a negative offset or length, a
		// range past the end (off 2, len 5, length 6 gives -1) and overflow of off + len.
		if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
			throw new IndexOutOfBoundsException();

		for (int i = 0; i < len; i++) {
			this.write(b[off + i]);
		}
	}
	public void flush() throws IOException {
		out.flush();
	}
	public void close() throws IOException {
		try {
			this.flush();
		} catch (IOException ignored) {
		}
		out.close();
	}
}
