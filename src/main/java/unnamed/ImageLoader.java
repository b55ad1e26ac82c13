package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the art: plain images are /folder/name.png, and a sprite is the pair /folder/anu.anu and
 * /folder/png.png. Images are cached by path and sprites by the key the caller builds with
 * buildKey, so one key always gives the same Sprite object (callers that need separate frames
 * use separate keys, e.g. "radaricon/0" to "radaricon/4"). A file that is not there gives a blank
 * image, and a sprite without its files draws nothing.
 */
public class ImageLoader {
    private static ImageLoader instance = null;

    /** Image path ("/ui/ear.png") -> Image. Blank placeholders are not stored. */
    private static Hashtable images = new Hashtable();

    /** Sprite key -> Sprite. */
    private static Hashtable sprites = new Hashtable();

    /** Sprite key -> {anu path, png path, Integer group}, the files the sprite was loaded from. */
    private static Hashtable spriteFiles = new Hashtable();

    /**
     * Keys of the stored sprites in the order they were stored; a sprite's slot (locate,
     * bindImage, bindAnimation) is its index here. A released sprite leaves null in its slot.
     */
    private static Vector spriteKeys = new Vector();

    /** Files the server pushed (packet 23831): path ("/prop/12.png") -> bytes; see save. */
    private static Hashtable downloads = new Hashtable();

    /** NPC art records by picture id (record[0]); see registerAnimation. */
    private static Hashtable npcRecords = new Hashtable();

    /** Monster art records by picture id (record[0]); see registerMonsterAnimation. */
    private static Hashtable monsterRecords = new Hashtable();

    /** One transparent pixel, handed out for every image file that is not there. */
    private static Image blankImage;

    /**
     * Read by GameScreen's attribute page: true shows the hp/mp regeneration rate (hpBonus,
     * mpBonus), false the recovery value (hpBonusMax, mpRecover). Nothing sets it, so the recovery
     * value is shown.
     */
    public boolean showRegenRate;

    public ImageLoader() {
        instance = this;
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            new ImageLoader();
        }

        return instance;
    }

    /** Called once at MIDlet start: a fresh loader with empty caches and record tables. */
    public static void init() {
        new ImageLoader();
        images = new Hashtable();
        sprites = new Hashtable();
        spriteFiles = new Hashtable();
        spriteKeys = new Vector();
        downloads = new Hashtable();
        npcRecords = new Hashtable();
        monsterRecords = new Hashtable();
    }

    /**
     * Cache key of a sprite: the two parts joined by "/". Npc and Monster keys are roleId/pngId,
     * e.g. "1712/207".
     */
    public static String buildKey(String first, String second) {
        return first + "/" + second;
    }

    /** The image /folder/name.png, e.g. load("softkey", "loading") reads /loading/softkey.png. */
    public static Image load(String name, String folder) {
        return readImage("/" + folder + "/" + name + ".png");
    }

    /**
     * An image given by its full path, e.g. "/building/12.png". The group is the resource group
     * the caller loads for (3 is the scene); images are cached by path alone.
     */
    public static Image loadImage(int group, String path) {
        return readImage(path);
    }

    /**
     * The bytes of the .anu file at path, given as folder and name without the extension
     * ("/equip/7" reads /equip/7.anu), or null when there is no such file. PacketHandler2 (750)
     * tests with it whether a login character's armor and weapon art is there. group is the
     * caller's resource group; files are read the same way for every group.
     */
    public static byte[] load(int group, String path) {
        String anuPath = path + ".anu";
        byte[] bytes = (byte[]) downloads.get(anuPath);
        if (bytes != null) {
            return bytes;
        }
        java.io.InputStream in = ImageLoader.class.getResourceAsStream(anuPath);
        if (in == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
            }
        }
    }

    private static Image readImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                // A file the server pushed is read from its bytes, any other from the jar.
                byte[] bytes = (byte[]) downloads.get(path);
                image = bytes != null ? Image.createImage(bytes, 0, bytes.length) : Image.createImage(path);
                images.put(path, image);
            } catch (Exception e) {
                // Missing or unreadable file: a blank image, not cached, so a later call reads
                // the file again.
                image = blankImage();
            }
        }

        return image;
    }

    /** One transparent 16 x 16 tile, so a missing tile sheet still holds a tile. */
    private static Image blankImage() {
        if (blankImage == null) {
            blankImage = Image.createRGBImage(new int[16 * 16], 16, 16, true);
        }

        return blankImage;
    }

    /**
     * The sprite stored under key, or else a new one read from /folder/anuName.anu and
     * /folder/pngName.png. The sprite is kept under key even when its files are not there, so a
     * missing sprite is a blank one that later calls get back without reading again.
     */
    public static Sprite loadSprite(int group, String key, String anuName, String pngName, String folder) {
        return loadAnimation(group, key, anuName, pngName, folder, true, true);
    }

    /**
     * As loadSprite; keepImage and keepAnimation say whether the sprite is kept under key when its
     * image or its .anu data is not there. Units load with both false: a sprite with a missing
     * part then comes back with that part null and is not stored, so the caller can test
     * getImage()/getAnimation() and load other ids under the same key.
     */
    public static synchronized Sprite loadAnimation(int group, String key, String anuName, String pngName, String folder,
            boolean keepImage, boolean keepAnimation) {
        Sprite sprite = (Sprite) sprites.get(key);
        if (sprite != null) {
            return sprite;
        }

        String anuPath = "/" + folder + "/" + anuName + ".anu";
        String pngPath = "/" + folder + "/" + pngName + ".png";
        sprite = new Sprite();
        sprite.key = key;
        sprite.load(anuPath, pngPath, group);
        if ((sprite.getImage() != null || keepImage) && (sprite.getAnimation() != null || keepAnimation)) {
            sprites.put(key, sprite);
            spriteFiles.put(key, new Object[] {anuPath, pngPath, new Integer(group)});
            spriteKeys.addElement(key);
        }

        return sprite;
    }

    /** Empties the image cache, so every image is read from its file again on next use. */
    public static void clearCache() {
        images.clear();
    }

    /**
     * Drops every stored sprite (MenuScreen, with clearCache, before going back to the login or
     * restarting the session), so the sprites are read from their files again on next use.
     */
    public static synchronized void releaseData() {
        sprites.clear();
        spriteFiles.clear();
        spriteKeys.removeAllElements();
    }

    /**
     * Drops the stored sprites of one resource group (3 scene, 4 pets, 5 and 6 equipment, 7
     * skills and effects), e.g. when the scene changes (PacketHandler2, reply 10754).
     */
    public synchronized void release(int group) {
        for (int slot = 0; slot < spriteKeys.size(); slot++) {
            Object key = spriteKeys.elementAt(slot);
            Object[] files = key != null ? (Object[]) spriteFiles.get(key) : null;
            if (files != null && ((Integer) files[2]).intValue() == group) {
                releaseSlot(slot);
            }
        }
    }

    /**
     * Drops the stored skill sprite read from /skill/ids[1].anu and /skill/ids[0].png ({skill id,
     * animation id}) when a unit's skill ends (BattleUnit.removeSkill). kind and unit are what the
     * caller passes; the sprite is found by its files.
     */
    public synchronized void onSkillRemoved(byte kind, BattleUnit unit, short[] ids) {
        String anuPath = "/skill/" + ids[1] + ".anu";
        String pngPath = "/skill/" + ids[0] + ".png";
        for (int slot = 0; slot < spriteKeys.size(); slot++) {
            Object key = spriteKeys.elementAt(slot);
            Object[] files = key != null ? (Object[]) spriteFiles.get(key) : null;
            if (files != null && anuPath.equals(files[0]) && pngPath.equals(files[1])) {
                releaseSlot(slot);
            }
        }
    }

    private static void releaseSlot(int slot) {
        Object key = spriteKeys.elementAt(slot);
        sprites.remove(key);
        spriteFiles.remove(key);
        spriteKeys.setElementAt(null, slot);
    }

    /** Folder of a pushed file's path: "/prop/12.png" gives "prop", a path without one gives "". */
    public static String typeOf(String path) {
        int start = path.startsWith("/") ? 1 : 0;
        int end = path.indexOf('/', start);
        return end < 0 ? "" : path.substring(start, end);
    }

    /** Keeps the bytes of a file the server pushed, under its path. */
    public static void save(String path, byte[] content) {
        downloads.put(path, content);
    }

    /** Forgets the image cached for path, so the next load reads the pushed file. */
    public static void register(String path) {
        images.remove(path);
    }

    /**
     * {slot, kind} of the stored sprite that reads path: kind 1 when path is its .anu file, 2 when
     * it is its .png file; {-1, -1} when no stored sprite reads it.
     */
    public static int[] locate(String path) {
        for (int slot = 0; slot < spriteKeys.size(); slot++) {
            Object key = spriteKeys.elementAt(slot);
            Object[] files = key != null ? (Object[]) spriteFiles.get(key) : null;
            if (files != null && path.equals(files[0])) {
                return new int[] {slot, 1};
            }
            if (files != null && path.equals(files[1])) {
                return new int[] {slot, 2};
            }
        }

        return new int[] {-1, -1};
    }

    /** The sprite in slot reads its files again after its image was pushed. */
    public static void bindImage(int slot, String path) {
        reloadSlot(slot);
    }

    /** The sprite in slot reads its files again after its .anu data was pushed. */
    public static void bindAnimation(int slot, String path) {
        reloadSlot(slot);
    }

    private static synchronized void reloadSlot(int slot) {
        Object key = spriteKeys.elementAt(slot);
        Object[] files = key != null ? (Object[]) spriteFiles.get(key) : null;
        Sprite sprite = key != null ? (Sprite) sprites.get(key) : null;
        if (sprite != null && files != null) {
            sprite.load((String) files[0], (String) files[1], ((Integer) files[2]).intValue());
        }
    }

    /**
     * Frees the pushed bytes of path once they were used; a plain image keeps them (its cached
     * image is dropped by clearCache and read again from them), a sprite's file does not.
     */
    public static void release(String path, int[] location) {
        if (location[0] >= 0) {
            downloads.remove(path);
        }
    }

    /**
     * Reads the files of every stored sprite again, so the sprites callers hold show what the
     * files hold now (after clearCache, or after the server sent new files).
     */
    public static synchronized void reloadAll() {
        Enumeration keys = spriteFiles.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object[] files = (Object[]) spriteFiles.get(key);
            Sprite sprite = (Sprite) sprites.get(key);
            if (sprite != null && files != null) {
                sprite.load((String) files[0], (String) files[1], ((Integer) files[2]).intValue());
            }
        }
    }

    /**
     * Stores an NPC art record: [0] picture id (the table key), [1] .anu id, [3] flag, [4] height,
     * [5] tier. A later record for the same picture replaces the earlier one.
     */
    public static void registerAnimation(short[] record) {
        npcRecords.put(new Integer(record[0]), record);
    }

    /** Drops the NPC art record of the record's picture id (record[0]). */
    public static void removeTile(short[] record) {
        npcRecords.remove(new Integer(record[0]));
    }

    /**
     * Stores a monster art record: [0] picture id (the table key), [1] .anu id, [3] width,
     * [4] y offset, [5] height.
     */
    public static void registerMonsterAnimation(short[] record) {
        monsterRecords.put(new Integer(record[0]), record);
    }

    /** Field of the NPC record registered for picId (registerAnimation), or 0 when there is none. */
    public static short loadFrame(int picId, int field) {
        short[] record = (short[]) npcRecords.get(new Integer(picId));
        if (record == null || field < 0 || field >= record.length) {
            return 0;
        }

        return record[field];
    }

    /** Field of the monster record registered for picId, or 0 when there is none. */
    public static short monsterAttr(int picId, int field) {
        short[] record = (short[]) monsterRecords.get(new Integer(picId));
        if (record == null || field < 0 || field >= record.length) {
            return 0;
        }

        return record[field];
    }

    /**
     * Draws the item icon cached for iconId (GameController.cacheImage) with its top left at x, y
     * and, when count is above 1, the count at the bottom right of the 16-pixel icon cell.
     */
    public static void drawIcon(Graphics g, int iconId, int count, int x, int y) {
        Image icon = GameController.getCachedImage(iconId);
        if (icon != null) {
            g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
        }

        if (count > 1) {
            TextUtil.drawOutlinedString(g, String.valueOf(count), x + 16, y + 16, 0x000000, 0xFFFFFF,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
