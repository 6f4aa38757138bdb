package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Collects what is written and, on close, stores it as record 1 of the named record store, where
 * RecordStoreInputStream reads it.
 */
public final class RecordOutputStream extends FilterOutput {
	private final String name;

	public RecordOutputStream(String name) {
		super(new ByteArrayOutputStream());
		this.name = name;
	}

	public void close() throws IOException {
		super.close();
		byte[] data = ((ByteArrayOutputStream) out).toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				// In a new store the first added record gets id 1. Later closes overwrite record
				// 1, so the store keeps one stream.
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			// Only the message text of the RecordStoreException is kept in the IOException.
			throw new IOException(e.toString());
		}
	}
}
