/*
 * Passes every read and close straight to the wrapped stream; subclasses such as
 * RecordingInputStream override reads through the protected field in.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that reads from another stream.
 */
public class StreamWrapper extends InputStream {
	protected InputStream in;

	public StreamWrapper(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public void close() throws IOException {
		in.close();
	}
}
