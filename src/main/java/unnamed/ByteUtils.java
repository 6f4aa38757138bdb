package unnamed;

/**
 * Reads numbers from byte arrays.
 */
public final class ByteUtils {
	private ByteUtils() {
	}

	/**
	 * @return the big-endian int in the four bytes from off
	 */
	public static int readInt(byte[] b, int off) {
		// Masking with 0xff stops sign extension; for example, bytes FF 00 00 01 give -16777215.
		// off + 3 must be inside the array.
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}
}
