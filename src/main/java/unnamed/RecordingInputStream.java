package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that can give bytes back: after unread, the next reads return those bytes first.
 */
public final class RecordingInputStream extends StreamWrapper {
	/**
	 * Bytes given back and not read again yet, from pos on.
	 */
	private byte[] pushed = new byte[0];
	private int pos;

	public RecordingInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Gives the bytes back, in front of any given back before.
	 */
	public void unread(byte[] b) {
		// With 5 pushed bytes and pos 3, unreading 4 bytes gives 6: the new 4 first, then the 2
		// old ones not yet read.
		byte[] rest = new byte[b.length + pushed.length - pos];
		System.arraycopy(b, 0, rest, 0, b.length);
		System.arraycopy(pushed, pos, rest, b.length, pushed.length - pos);
		pushed = rest;
		pos = 0;
	}

	public int read() throws IOException {
		if (pos < pushed.length) {
			// Masking keeps a byte of -1 from being returned as end of stream.
			return pushed[pos++] & 0xff;
		}
		return in.read();
	}

	/**
	 * Returns the given-back bytes, then fills the rest from the stream with one read.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int n = Math.min(len, pushed.length - pos);
		System.arraycopy(pushed, pos, b, off, n);
		pos += n;
		if (n < len) {
			int r = in.read(b, off + n, len - n);
			if (r > 0) {
				n += r;
			} else if (n == 0) {
				// Only when no given-back byte was copied is -1 or 0 passed on. Otherwise the
				// copied bytes are returned and the next read sees the end.
				return r;
			}
		}
		return n;
	}
}
