package unnamed;

import java.util.Hashtable;

/**
 * The item tables of the menus, one per group (1 is the bag; 4, 5 and 6 are the other item
 * lists of the character). A null table means the group has not been loaded yet; the login
 * screen sets them to null when a new character is made.
 */
public final class MenuItems {

    private static MenuItems instance;

    public Hashtable[] tables = new Hashtable[8];

    public static MenuItems getInstance() {
        if (instance == null) {
            instance = new MenuItems();
        }

        return instance;
    }

    public final void setItems(int group, Hashtable items) {
        if (group >= this.tables.length) {
            Hashtable[] grown = new Hashtable[group + 1];
            System.arraycopy(this.tables, 0, grown, 0, this.tables.length);
            this.tables = grown;
        }

        this.tables[group] = items;
    }
}
