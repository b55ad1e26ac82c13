package unnamed;

public interface AssetTable {
    String[][] assetEntries = {{"frame", "frame", "ui"}, {"bagfont", "bagfont", "ui"}, {"tab", "tab", "ui"}, {"tortoise", "tortoise", "ingame"}, {"309", "309", "ui"}, {"money", "money", "ui"}};
}
