/*
 * Settings keeps the client's preferences in the record store, with each group held as record 1 of
 * its own store. Each loader reads that record through read and fills the static fields in the
 * same order its saver wrote them. When a store is empty or cannot be read, read returns null and
 * the fields keep their initial values. Each saver serializes the current fields and hands the
 * bytes to write, which overwrites record 1 or creates it. The option group packs eight flags into
 * bytes, and save and applyOptions must agree on how each one is encoded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * What the client keeps in the record store: the account, password and remember choice, the
 * device id, the last server and character slot, the display level, the eight system options,
 * the quick phrases, the key/value settings the server pushes and the mall index. Each group is
 * one record in its own store.
 */
public class Settings extends RmsStore {
    public static String account;
    public static String password;
    public static boolean passwordSaved;
    public static boolean remember;
    public static String deviceId;
    /**
     * Stays -1 until loadGeneral finds a stored record.
     */
    public static short lastServerId = -1;
    public static byte lastSlot;
    /** The display effect level: 1 luxurious, 0 normal, -1 not chosen yet (the first run asks). */
    public static byte effectLevel = -1;
    public static String[] quickTags;
    public static boolean business;
    public static boolean autoTargetEnabled;
    public static boolean autoMoveEnabled;
    public static boolean allowPartyInvites = true;
    public static boolean showWorldChat = true;
    public static boolean allowTrade = true;
    public static boolean showAllPlayers = true;
    public static boolean manualTargeting;
    public static boolean pvpEnabled;
    public static boolean chatEnabled = true;
    public static byte layerMode;
    public static byte platform;
    public static boolean selectHttp;
    public static boolean autoMode;
    public static byte quality;
    public static byte fontStyle;
    public static byte serverIndex;
    public static byte mode;
    public static boolean enabled;
    public static String settingKey = "XJSETTING";

    /**
     * Only record 1 is read. The store is closed before the stream is returned, which works
     * because the stream wraps the byte array that getRecord returned. Callers must handle null,
     * which means either no record or a failure to open or read.
     */
    private static DataInputStream read(String storeName) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            System.err.println("Exception!! Rms read " + storeName + ": " + e.toString());
            return null;
        }
    }

    /**
     * Record 1 is replaced if it exists and added otherwise, so stores written only through here
     * keep a single record. A failure is logged, the store is closed, and the write is lost.
     */
    private static void write(String storeName, ByteArrayOutputStream bytes) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            byte[] data = bytes.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.err.println("Exception!! Rms write " + storeName + ": " + e.toString());
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Fields are read in saveAccount's order: account, password, passwordSaved, remember. If the
     * read fails partway through, the fields read before the failure keep their new values.
     */
    public static void loadAccount() {
        DataInputStream in = read("XJACCOUNT");
        try {
            if (in != null) {
                account = in.readUTF();
                password = in.readUTF();
                // saveAccount writes a null account as "", so this turns it back into null.
                if (account.length() == 0) {
                    account = null;
                }
                passwordSaved = in.readBoolean();
                remember = in.readBoolean();
            }
        } catch (Exception e) {
            System.err.println("Exception!! Rms loadAccount: " + e.toString());
        }
    }

    /** The password is kept only when it is to be remembered. */
    public static void saveAccount(String account, String password, boolean passwordSaved) {
        // saveAccount() decides from the current remember flag whether to keep the password. Call
        // setRememberPassword first if the choice has changed.
        Settings.account = account;
        Settings.password = password;
        Settings.passwordSaved = passwordSaved;
        saveAccount();
    }

    public static void saveAccount() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(account == null ? "" : account);
            // When remember is false the password is stored as "", and the next loadAccount reads
            // it back as "", not null.
            out.writeUTF(password == null || !remember ? "" : password);
            out.writeBoolean(passwordSaved);
            out.writeBoolean(remember);
        } catch (Exception e) {
        }
        write("XJACCOUNT", bytes);
    }

    public static void setRememberPassword(boolean remember) {
        Settings.remember = remember;
    }

    /**
     * deviceId becomes null both when there is no record and when reading fails.
     */
    public static void loadDeviceId() {
        DataInputStream in = read("XJDEVICE");
        try {
            deviceId = in == null ? null : in.readUTF();
        } catch (Exception e) {
            deviceId = null;
        }
    }

    public static void saveDeviceId(String id) {
        deviceId = id;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new DataOutputStream(bytes).writeUTF(id);
        } catch (Exception e) {
        }
        write("XJDEVICE", bytes);
    }

    /**
     * The order is a short and then a byte, matching saveGeneral.
     */
    public static void loadGeneral() {
        DataInputStream in = read("XJGENERAL");
        try {
            if (in != null) {
                lastServerId = in.readShort();
                lastSlot = in.readByte();
            }
        } catch (Exception e) {
            System.err.println("Exception!! Rms loadGeneral: " + e.toString());
        }
    }

    private static void saveGeneral() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(lastServerId);
            out.writeByte(lastSlot);
        } catch (Exception e) {
        }
        write("XJGENERAL", bytes);
    }

    /**
     * saveServer and saveLastSlot both rewrite the whole record, so each one also stores the other
     * field's current value.
     */
    public static void saveServer(short serverId) {
        lastServerId = serverId;
        saveGeneral();
    }

    public static void saveLastSlot(byte slot) {
        lastSlot = slot;
        saveGeneral();
    }

    /**
     * Without a record, effectLevel stays -1. The option record also carries effectLevel, so if
     * load runs after this, the value stored there wins.
     */
    public static void loadDisplay() {
        DataInputStream in = read("XJDISPLAY");
        try {
            if (in != null) {
                effectLevel = in.readByte();
            }
        } catch (Exception e) {
            System.err.println("Exception!! Rms loadDisplay: " + e.toString());
        }
    }

    public static void saveDisplay() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new DataOutputStream(bytes).writeByte(effectLevel);
        } catch (Exception e) {
        }
        write("XJDISPLAY", bytes);
    }

    /** The in-game options: the eight system options and the quick phrases. */
    public static void load() {
        DataInputStream in = read("XJOPTION");
        try {
            if (in != null) {
                // Java evaluates arguments from left to right, so the eight bytes reach
                // applyOptions in the order save wrote them.
                applyOptions(in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte());
                // save writes a null quickTags as 0, and a count of 0 is read back as null.
                int count = in.readByte();
                quickTags = count == 0 ? null : new String[count];
                for (int i = 0; i < count; i++) {
                    quickTags[i] = in.readUTF();
                }
            }
        } catch (Exception e) {
            System.err.println("Exception!! Rms load: " + e.toString());
        }
    }

    /** Stores the options and the quick phrases. */
    public static void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The flags use opposite encodings. For showWorldChat, chatEnabled, autoMoveEnabled
            // and autoTargetEnabled, 0 means on: showWorldChat true writes 0, and applyOptions
            // turns 0 back into true. For showAllPlayers, 1 means on.
            out.writeByte(showWorldChat ? 0 : 1);
            out.writeByte(chatEnabled ? 0 : 1);
            out.writeByte(showAllPlayers ? 1 : 0);
            // effectLevel, layerMode and quality are stored as plain bytes.
            out.writeByte(effectLevel);
            out.writeByte(layerMode);
            out.writeByte(autoMoveEnabled ? 0 : 1);
            out.writeByte(autoTargetEnabled ? 0 : 1);
            out.writeByte(quality);
            out.writeByte(quickTags == null ? 0 : quickTags.length);
            for (int i = 0; quickTags != null && i < quickTags.length; i++) {
                out.writeUTF(quickTags[i]);
            }
        } catch (Exception e) {
        }
        write("XJOPTION", bytes);
    }

    /**
     * The eight system options as the settings screen's cursors less one, in its buffer's order:
     * 0 is the first choice ("on"). All -1 (on leaving the game) stores the options as they are.
     */
    public static void saveHotkeys(byte worldChat, byte weather, byte block, byte effect, byte playerInfo, byte follow, byte select, byte sell) {
        // Only worldChat is checked against -1. When all eight are -1, the current fields are
        // saved unchanged. A call with worldChat -1 but other values set would also skip them.
        if (worldChat != -1) {
            applyOptions(worldChat, weather, block, effect, playerInfo, follow, select, sell);
        }
        save();
    }

    /**
     * Every parameter is interpreted with the same encoding save uses, so anything that calls
     * applyOptions must pass bytes in that encoding.
     */
    private static void applyOptions(byte worldChat, byte weather, byte block, byte effect, byte playerInfo, byte follow, byte select, byte sell) {
        showWorldChat = worldChat == 0;
        chatEnabled = weather == 0;
        showAllPlayers = block == 1;
        effectLevel = effect;
        layerMode = playerInfo;
        autoMoveEnabled = follow == 0;
        autoTargetEnabled = select == 0;
        quality = sell;
        // This runs on every apply, including the one in load, so the screen picks up an
        // effectLevel that came from the option record.
        ScreenManager.applyEffectLevel();
    }

    public static void setActive(boolean active) {
        enabled = active;
    }

    /** A key/value setting the server pushes, added to the store named store. */
    public static void saveSetting(String key, String value, String store) {
        // The bytes are the key followed by the value, each written as modified UTF-8.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(key);
            out.writeUTF(value);
        } catch (Exception e) {
        }
        addRecord2(store, bytes.toByteArray());
    }

    /** The mall index, written to the store that openStore("XJMALL") opened. */
    public static void saveMall(short version, String notice, String[] categories, byte[] sizes, Vector tabs) {
        // The layout is: version short, notice (null stored as ""), a category count byte followed
        // by a name and a size byte for each category, then a tab count byte followed by two
        // strings for each tab. sizes needs at least as many entries as categories, and each tab
        // must be a String[] of at least two elements.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(version);
            out.writeUTF(notice == null ? "" : notice);
            out.writeByte(categories == null ? 0 : categories.length);
            for (int i = 0; categories != null && i < categories.length; i++) {
                out.writeUTF(categories[i]);
                out.writeByte(sizes[i]);
            }
            out.writeByte(tabs == null ? 0 : tabs.size());
            for (int i = 0; tabs != null && i < tabs.size(); i++) {
                String[] tab = (String[]) tabs.elementAt(i);
                out.writeUTF(tab[0]);
                out.writeUTF(tab[1]);
            }
        } catch (Exception e) {
        }
        // The XJMALL store is closed straight after the record is written.
        write("XJMALL", bytes);
        closeStore("XJMALL");
    }
}
