package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * One RecordStore record holding several slots. Stored as the slot count, then for each slot its
 * length (-1 for an empty slot) and its bytes.
 */
public final class RecordBlock {
    /** Record id in the store; 0 or less until the store has assigned one. */
    public int id;
    /** Set by a slot write, cleared once the block is stored. */
    public boolean dirty;
    /** Number of slots in use, from 0 to size - 1. */
    public int size;
    public byte[][] records;

    public RecordBlock(int id, int capacity) {
        this.id = id;
        this.records = new byte[capacity > 1 ? capacity : 1][];
    }

    /**
     * Copies the first length bytes of data into the slot. For example, writing slot 2 of an
     * empty block makes size 3, with slots 0 and 1 empty.
     */
    public final void write(int offset, byte[] data, int length) {
        if (offset >= this.records.length) {
            byte[][] grown = new byte[offset + 1][];
            System.arraycopy(this.records, 0, grown, 0, this.records.length);
            this.records = grown;
        }

        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        this.records[offset] = copy;
        if (offset + 1 > this.size) {
            this.size = offset + 1;
        }

        this.dirty = true;
    }

    /**
     * Replaces the slots with the ones read. A damaged record is reported as a
     * RecordStoreException, the only kind the loader handles.
     */
    public final void read(DataInputStream input) throws RecordStoreException {
        try {
            int count = input.readInt();
            if (count < 0) {
                throw new IOException("size " + count);
            }

            byte[][] slots = new byte[count > this.records.length ? count : this.records.length][];
            for (int i = 0; i < count; i++) {
                int length = input.readInt();
                if (length >= 0) {
                    slots[i] = new byte[length];
                    input.readFully(slots[i]);
                }
            }

            this.records = slots;
            this.size = count;
            this.dirty = false;
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }

    public final void write(DataOutputStream output) throws IOException {
        output.writeInt(this.size);
        for (int i = 0; i < this.size; i++) {
            byte[] slot = this.records[i];
            if (slot == null) {
                output.writeInt(-1);
            } else {
                output.writeInt(slot.length);
                output.write(slot, 0, slot.length);
            }
        }
    }
}
