/*
 * Stores byte entries in a named RMS record store, with several entries packed into each store
 * record. One cached RecordBlock holds the record currently being worked on. RecordLocator turns
 * an entry index into a record id and slot. Each public operation opens the store via a nesting
 * counter, selects and loads the needed block, changes it, flushes it and releases the store. The
 * store is closed when the counter returns to zero. Size, count and time totals are kept in
 * RecordStats and saved after each change. Failures are rethrown with a numeric prefix that
 * identifies the operation.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
   private static Boolean supported;
   /**
    * One RecordStorage per store name, so every caller of forName with the same name shares its
    * cache and open counter.
    */
   private static Hashtable instances = new Hashtable(10);
   private RecordStore store;
   private RecordBlock cache;
   public RecordStats stats;
   /**
    * Nesting depth of open calls. The store is flushed and closed only when release brings this
    * back to zero.
    */
   private int openCount;
   private NetworkLink listener;
   private RecordLocator locator;

   private static boolean checkSupported() {
      if (supported == null) {
         // The expression is constant false; the result is computed once and then reused.
         supported = new Boolean(0L > 0L && 0L < 1000000L);
      }

      return supported;
   }

   private RecordStorage(RecordStats stats) {
      this.stats = stats;
      this.locator = new RecordLocator(stats.multiplexer);
   }

   /**
    * Uses saved RecordStats for the name when they exist, otherwise new ones, and registers the
    * new instance so later lookups return it.
    */
   public static RecordStorage forName(String name) {
      Hashtable table;
      if ((table = instances).containsKey(name)) {
         return (RecordStorage)table.get(name);
      } else {
         RecordStats recordStats = RecordStats.lookup(name);
         if (recordStats == null) {
            recordStats = new RecordStats(name);
         }

         RecordStorage storage = new RecordStorage(recordStats);
         table.put(name, storage);
         return storage;
      }
   }

   public final synchronized int appendRecord(byte[] data) {
      return this.appendBytes(data, data.length);
   }

   private synchronized int appendBytes(byte[] data, int length) {
      try {
         RecordStats recordStats;
         // Indices start at 1, so the new index is one past the record count before the append.
         int recordIndex = (recordStats = this.stats).recordCount + 1;
         RecordLocator recordLocator = this.locator;

         try {
            this.ensureOpen();
            recordLocator.locate(recordIndex);
            // create is true so that a record id not yet in the store yields an empty block
            // instead of an error.
            this.selectRecord(recordLocator.recordId, true);
            this.cache.write(recordLocator.offset, data, length);
            this.flushRecord();
            recordStats.writes++;
            recordStats.bytes += (long)length;
            recordStats.recordCount++;
            recordStats.timestamp = System.currentTimeMillis();
            // The stats are saved only after the block is flushed, so a failed flush leaves the
            // count and byte totals unchanged.
            recordStats.save();
            return recordIndex;
         } catch (RecordStoreException e) {
            throw new RecordStoreException("15101" + e.toString());
         } catch (Exception e) {
            throw new Exception("15101" + e.toString());
         } finally {
            // Balances the ensureOpen above on every path, including failures.
            this.release();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Does nothing if the cached block already has this id. Otherwise a dirty block for a different
    * record is flushed first, so switching never loses unsaved changes.
    */
   private void selectRecord(int recordId, boolean create) throws RecordStoreException {
      if (this.cache == null || this.cache.id != recordId) {
         if (this.cache != null && this.cache.id > 0) {
            this.flushRecord();
         }

         try {
            this.loadRecord(recordId, create);
         } catch (RecordStoreException e) {
            // loadRecord swallows a missing id when create is set and leaves the cache null, so
            // this branch mainly rethrows. The null check below then supplies the empty block.
            if (create && e instanceof InvalidRecordIDException) {
               this.cache = new RecordBlock(recordId, this.stats.multiplexer);
            } else {
               throw e;
            }
         }

         if (this.cache == null) {
            this.cache = new RecordBlock(recordId, this.stats.multiplexer);
         }
      }

   }

   /**
    * Reuses the existing block object by changing its id, then read refills its contents from the
    * stored bytes.
    */
   private void loadRecord(int recordId, boolean create) throws RecordStoreException {
      try {
         byte[] record = this.store.getRecord(recordId);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
         checkSupported();
         DataInputStream dataStream = new DataInputStream(byteStream);
         if (this.cache == null) {
            this.cache = new RecordBlock(recordId, this.stats.multiplexer);
         } else {
            this.cache.id = recordId;
         }

         this.cache.read(dataStream);
      } catch (InvalidRecordIDException e) {
         this.cache = null;
         if (!create) {
            throw new InvalidRecordIDException("15111" + e.toString());
         }
      } catch (RecordStoreException e) {
         this.cache = null;
         throw new RecordStoreException("15111" + e.toString());
      }

   }

   private synchronized void flushRecord() {
      try {
         RecordBlock block;
         if ((block = this.cache) != null && block.dirty) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            try {
               this.ensureOpen();
               block.write(dataStream);
               dataStream.flush();
               byte[] bytes = byteStream.toByteArray();
               // Ids from 1 up to the store's next id minus one already exist and are overwritten.
               // Otherwise a new record is added and the block takes the id the store assigns. For
               // example, on an empty store with next id 1, block 1 is added and gets the returned
               // id.
               if (block.id > 0 && block.id < this.store.getNextRecordID()) {
                  this.store.setRecord(block.id, bytes, 0, bytes.length);
               } else {
                  block.id = this.store.addRecord(bytes, 0, bytes.length);
               }

               block.dirty = false;
            } catch (RecordStoreFullException e) {
               throw new RecordStoreFullException("15102" + e.toString());
            } catch (Exception e) {
               throw new Exception("15102" + e.toString());
            } finally {
               this.release();
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }

   }

   /**
    * Does nothing when nothing is open. At depth 1, flushRecord calls ensureOpen and release,
    * moving the counter 1 to 2 and back to 1. This works without reopening because the field is
    * only set to the new count after the close.
    */
   private synchronized void release() throws RecordStoreException {
      RecordStore openStore = this.store;
      int count;
      if ((count = this.openCount) > 0) {
         if (--count < 0) {
            count = 0;
         }

         if (count == 0) {
            try {
               if (openStore != null) {
                  this.flushRecord();
                  openStore.closeRecordStore();
               }
            } catch (RecordStoreNotOpenException e) {
               System.err.println("RecordStoreNotOpenException!! close: " + e.toString());
            } catch (Exception e) {
               throw new RecordStoreException("15107" + e.toString());
            } finally {
               // The store reference is dropped even if closing failed, so the next open reopens
               // it.
               this.store = null;
               if (this.listener != null) {
                  this.listener = null;
               }

            }
         }

         this.openCount = count;
      }

   }

   private synchronized void ensureOpen() {
      this.open();
   }

   /**
    * A null store means the count is stale and is reset. Only the outermost open touches the
    * store, which is created if absent, and every call adds one level to release.
    */
   public final synchronized void open() {
      try {
         if (this.store == null) {
            this.openCount = 0;
         }

         if (this.openCount == 0) {
            try {
               this.store = RecordStore.openRecordStore(this.stats.name, true);
            } catch (RecordStoreFullException e) {
               throw new RecordStoreFullException("15100" + e.toString());
            } catch (RecordStoreException e) {
               throw new RecordStoreException("15100" + e.toString());
            }
         }

         ++this.openCount;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Always reads the entry at index 1, which is record 1, slot 0 when multiplexer is above 1. It
    * fails if that record is missing, because create is false.
    */
   public final synchronized byte[] readRecord() {
      try {
         try {
            this.ensureOpen();
            RecordLocator recordLocator = this.locator;
            recordLocator.locate(1);
            this.selectRecord(recordLocator.recordId, false);
            RecordBlock block = this.cache;
            int offset = recordLocator.offset;
            if (offset < 0 || offset >= block.size) {
               throw new Exception("15152");
            }

            return block.records[offset];
         } catch (InvalidRecordIDException e) {
            throw e;
         } catch (Exception e) {
            throw new Exception("15103" + e.toString());
         } finally {
            this.release();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Replaces the entry at index 1, which must already exist and be non-null. The byte total
    * changes by the difference: for an old length of 10 and a new length of 14, bytes grows by 4.
    */
   public final synchronized void writeRecord(byte[] data, int length) {
      try {
         try {
            this.ensureOpen();
            RecordLocator recordLocator = this.locator;
            recordLocator.locate(1);
            this.selectRecord(recordLocator.recordId, false);
            RecordBlock block = this.cache;
            int offset = recordLocator.offset;
            if (offset < 0 || offset >= block.size) {
               throw new IllegalArgumentException("Record.isNull( " + offset + ")");
            }

            if (block.records[offset] == null) {
               throw new RecordStoreException("151121");
            } else {
               block = this.cache;
               offset = recordLocator.offset;
               int oldLength;
               if (offset >= 0 && offset < block.size) {
                  oldLength = block.records[offset] != null ? block.records[offset].length : 0;
                  this.cache.write(recordLocator.offset, data, length);
                  this.flushRecord();
                  RecordStats recordStats = this.stats;
                  int delta = length - oldLength;
                  recordStats.bytes += (long)delta;
                  recordStats.timestamp = System.currentTimeMillis();
                  recordStats.save();
               } else {
                  throw new Exception("15152");
               }
            }
         } catch (RecordStoreException e) {
            throw new RecordStoreException("15103" + e.toString());
         } catch (Exception e) {
            throw new Exception("15103" + e.toString());
         } finally {
            this.release();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable, including checked ones, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
