/*
 * Wraps the MIDP record store API in static helpers. They catch the record store exceptions, print
 * them to System.err and report failure as false or null. openStore and closeStore work on the
 * single shared store field. addRecord2 and loadRecords open, use and close the named store within
 * one call, and they also overwrite that field with the handle they open. deleteStore removes a
 * whole store by name.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RmsStore {
    // === Core state ===
    private static RecordStore store = null;

    /** Open or create a record store */
    public static boolean openStore(String storeName) {
        boolean success = false;
        try {
            // The second argument creates the store if it does not exist; the handle stays open in
            // store until closeStore is called with the same name.
            store = RecordStore.openRecordStore(storeName, true);
            success = true;
        } catch (RecordStoreFullException e) {
            System.err.println("RecordStoreFullException!! RmsBase colseRecord: " + e.toString());
        } catch (RecordStoreNotFoundException e) {
            System.err.println("RecordStoreNotFoundException!! RmsBase colseRecord: " + e.toString());
        } catch (RecordStoreException e) {
            System.err.println("RecordStoreException!! RmsBase colseRecord: " + e.toString());
        }
        return success;
    }

    /** Closes the shared store that openStore opened for storeName */
    public static void closeStore(String storeName) {
        try {
            // Only closes when the shared handle belongs to storeName, so a mismatched name leaves
            // it open. Under MIDP a store opened several times needs one close per open before it
            // is really closed.
            if (store != null && storeName.equals(store.getName())) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            System.err.println("RecordStoreException!! RmsBase closeStore: " + e.toString());
        }
    }

    /** Add a record to a store */
    public static boolean addRecord2(String storeName, byte[] data) {
        boolean success = false;
        RecordStore opened = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // opened marks a handle that still needs closing; it is cleared right after the normal
            // close, so finally closes only what an exception left open.
            opened = store;
            // A null data array throws here and lands in the generic Exception branch, so the
            // method reports false.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            opened = null;
            success = true;
        } catch (RecordStoreFullException e) {
            System.err.println("RecordStoreFullException!! RmsBase addRecord: " + e.toString());
        } catch (RecordStoreException e) {
            System.err.println("RecordStoreException!! RmsBase addRecord: " + e.toString());
        } catch (Exception e) {
            System.err.println("Exception!! RmsBase addRecord: " + e.toString());
        } finally {
            if (opened != null) {
                try {
                    opened.closeRecordStore();
                } catch (RecordStoreException e) {
                    System.err.println("RecordStoreException!! RmsBase addRecord: " + e.toString());
                }
            }
        }
        return success;
    }

    /** Load all records from a store into a Hashtable of RecordData */
    public static Hashtable loadRecords(String storeName) {
        Hashtable records = null;
        RecordStore opened = null;
        RecordEnumeration enumerator = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            opened = store;
            // No filter or comparator is given, so records arrive in the enumeration's own order,
            // which MIDP leaves undefined. Keys are positions 0..count-1, not record IDs: record
            // IDs 3 and 7 become keys 0 and 1.
            enumerator = store.enumerateRecords(null, null, false);
            int count = store.getNumRecords();
            // records exists before the loop, so a failure while reading returns the entries read
            // so far, while a failure to open returns null.
            records = new Hashtable(count);
            byte[] raw;
            for (int i = 0; i < count; i++) {
                raw = enumerator.nextRecord();
                RecordData rd = new RecordData(raw);
                records.put(Integer.valueOf(i), rd);
            }
            enumerator.destroy();
            enumerator = null;
            store.closeRecordStore();
            opened = null;
        } catch (Exception e) {
            System.err.println("Exception!! RmsBase getRecordsHT: " + e.toString());
        } finally {
            // Both handles are released here only when an exception skipped their normal cleanup.
            if (enumerator != null) {
                enumerator.destroy();
            }
            if (opened != null) {
                try {
                    opened.closeRecordStore();
                } catch (RecordStoreException e) {
                    System.err.println("RecordStoreException!! RmsBase getRecordsHT: " + e.toString());
                }
            }
        }
        return records;
    }

    /** Delete a record store */
    public static boolean deleteStore(String storeName) {
        boolean success = false;
        try {
            // Under MIDP deleting a store that is still open throws a RecordStoreException, which
            // comes back here as false.
            RecordStore.deleteRecordStore(storeName);
            success = true;
        } catch (RecordStoreFullException e) {
            System.err.println("RecordStoreFullException!! RmsBase deletRecord: " + e.toString());
        } catch (RecordStoreNotFoundException e) {
            System.err.println("RecordStoreNotFoundException!! RmsBase deletRecord: " + e.toString());
        } catch (RecordStoreException e) {
            System.err.println("RecordStoreException!! RmsBase deletRecord: " + e.toString());
        }
        return success;
    }
}
