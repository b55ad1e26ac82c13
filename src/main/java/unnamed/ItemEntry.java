/*
 * Plain mutable item record: public fields only, no behaviour.
 */
package unnamed;

final class ItemEntry {
   public int count;
   public byte level;
   public int timestamp;
   public byte flags;
   public byte kind;
   public boolean visible;
   public byte slot;
}
