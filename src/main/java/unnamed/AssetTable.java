/*
 * Shared table of asset rows, each two names plus a group such as "ui".
 */
package unnamed;

public interface AssetTable {
    String[][] entries = {{"frame", "frame", "ui"}, {"bagfont", "bagfont", "ui"}, {"tab", "tab", "ui"}, {"tortoise", "tortoise", "ingame"}, {"309", "309", "ui"}, {"money", "money", "ui"}};
}
