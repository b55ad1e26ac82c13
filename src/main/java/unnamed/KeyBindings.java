/*
 * Holds key codes for seven logical keys; they start at fixed negative defaults and can be
 * replaced from a saved record or by matching platform key names. keyNames and keyCodes are
 * parallel arrays, so an index means the same key in both. owner supplies getKeyName for the name
 * matching.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class KeyBindings {
    public int[] keyCodes;
    public String[] keyNames;
    public byte[] buffer;
    public BaseCanvas owner;

    public KeyBindings(final BaseCanvas owner) {
        this.owner = owner;
        this.keyNames = new String[] { "SOFT1", "SOFT2", "SELECT", "UP", "DOWN", "LEFT", "RIGHT" };
        this.keyCodes = new int[] { -6, -7, -5, -1, -2, -3, -4 };
    }

    /**
     * Reads record 1 of the "KEY" store, creating the store if it is absent, as one int per key in
     * keyNames order. Returns true only when that record was read in full. An empty store keeps
     * the defaults and returns false, and a failure part way through may leave some codes already
     * replaced.
     */
    public final boolean loadKeyCodes() {
        boolean getSoftKeyCode = false;
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore("KEY", true);
            if (openRecordStore.getNumRecords() != 0) {
                final byte[] record = openRecordStore.getRecord(1);
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                for (int i = 0; i < this.keyCodes.length; ++i) {
                    this.keyCodes[i] = dataInputStream.readInt();
                }
                getSoftKeyCode = true;
            }
            openRecordStore.closeRecordStore();
        }
        catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! getSoftKeyCode loadKeyCode: ").append(ex.toString()).toString());
            if (openRecordStore != null) {
                try {
                    openRecordStore.closeRecordStore();
                }
                catch (Exception ex2) {
                }
            }
        }
        return getSoftKeyCode;
    }

    /**
     * If the platform name of code n, upper-cased, contains s, stores n under the keyNames entry
     * equal to s and returns that index. Otherwise it returns -1, and it also returns -1 when s is
     * not among keyNames, because the store throws and the exception is caught.
     */
    public final byte bindKey(final String s, final int n) {
        try {
            if (this.owner.getKeyName(n).toUpperCase().indexOf(s) != -1) {
                final String s2 = s;
                byte b = -1;
                for (byte b2 = 0; b2 < this.keyNames.length; ++b2) {
                    if (this.keyNames[b2].equals(s2)) {
                        b = b2;
                        break;
                    }
                }
                this.keyCodes[b] = n;
                return b;
            }
        }
        catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! getSoftKeyCode check: ").append(ex.toString()).toString());
        }
        return -1;
    }
}
