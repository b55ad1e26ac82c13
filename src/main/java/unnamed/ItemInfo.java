/*
 * Plain data holder for one titled, dated entry and its read flag.
 */
package unnamed;

public final class ItemInfo {
    public String title;
    public String date;
    public String description;
    public String iconName;
    public byte kind;
    public int amount;
    public boolean read;
}
