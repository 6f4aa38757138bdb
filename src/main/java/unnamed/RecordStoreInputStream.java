/*
 * Input stream over the bytes of record 1 in a named RMS record store; the record is copied into
 * memory and the store closed before any read.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreInputStream extends StreamWrapper {

    private RecordStoreInputStream(RecordStore recordStore, int recordId) throws RecordStoreException {
        super(new ByteArrayInputStream(recordStore.getRecord(recordId)));
        // The store can close at once because the bytes already sit in the memory buffer.
        recordStore.closeRecordStore();
    }

    public RecordStoreInputStream(String name) throws RecordStoreException {
        this(name, 1);
    }

    private RecordStoreInputStream(String name, int recordId) throws RecordStoreException {
        // A missing store raises an exception rather than being created, since createIfNecessary
        // is false.
        this(RecordStore.openRecordStore(name, false), 1);

    }

}
