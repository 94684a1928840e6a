package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The record store the map saves to: record id n holds save section n. read fills the section
 * given to the constructor and returns it, or null when the record is missing or empty.
 */
public final class SaveStore {
    private String name;
    private Persistable template;

    public SaveStore(String name, Persistable template) {
        this.name = name;
        this.template = template;
    }

    /**
     * Any exception is swallowed, so the caller never learns that a write failed; the store is
     * still closed.
     */
    public final void write(Persistable data, int id) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            data.write(out);
            out.flush();
            byte[] record = bytes.toByteArray();
            // Opened with create set, so the first write also makes the store.
            store = RecordStore.openRecordStore(name, true);
            // Ids are handed out in order, so empty records fill the ids below a section saved first.
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, record, 0, record.length);
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    public final Persistable read(int id) {
        RecordStore store = null;
        try {
            // Not created here: a missing store throws, and the catch below returns null.
            store = RecordStore.openRecordStore(name, false);
            byte[] record = store.getRecord(id);
            if (record == null || record.length == 0) {
                return null;
            }
            template.read(new DataInputStream(new ByteArrayInputStream(record)));
            // The same template object comes back from every read, so a later read overwrites what
            // an earlier caller got.
            return template;
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    /**
     * Errors on close are ignored so that they never replace the outcome of write or read.
     */
    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
