/*
 * Maps a 1-based logical index to a store record id and a slot within that record, packing
 * multiplexer entries per record.
 */
package unnamed;

final class RecordLocator {
   private int multiplexer;
   int recordId;
   int offset;

   public RecordLocator(int multiplexer) {
      this.multiplexer = multiplexer;
   }

   /**
    * Example with multiplexer 4 and index 6: zeroBased is 5, recordId 5 / 4 + 1 = 2, offset 5 % 4
    * = 1. A multiplexer of 1 or less gives one entry per record at offset 0.
    */
   public final void locate(int index) {
      if (this.multiplexer > 1) {
         int zeroBased = index - 1;
         int perRecord = this.multiplexer;
         this.recordId = zeroBased / perRecord + 1;
         this.offset = (index - 1) % this.multiplexer;
      } else {
         this.recordId = index;
         this.offset = 0;
      }
   }

   @Override
   public final String toString() {
      return "RecordLocator{multiplexer=" + this.multiplexer + ", recordId=" + this.recordId + ", offset=" + this.offset + '}';
   }
}
