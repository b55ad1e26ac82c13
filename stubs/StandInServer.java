/*
 * Stand-in for the game server, which is not rebuilt. It lets the client's code run: it listens on
 * loopback and answers the client's own protocol (the frame the client's ServerSession writes and
 * its PacketDispatcher reads, the same both ways) from what the client sent and what it keeps in
 * memory: accounts with passwords and bound phones, and each account's characters. Nothing is
 * stored on disk; nothing is recorded.
 *
 * Start: java stubs/StandInServer.java [port]   (port 19000 by default, the descriptor's Login-Server)
 * With -Dstandin.update=VERSION it demands that version: an older client is told to update at login.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

public final class StandInServer implements Runnable {

    static final class Account {
        String name;
        String password;
        String phone;
        int id;
        final Hero[] slots = new Hero[3];
    }

    static final class Hero {
        int id;
        String name;
        byte race;
        byte job;
        byte gender;
        byte level = 1;
        int row = SPAWN_ROW;
        int col = SPAWN_COL;
        int map = FIRST_MAP;
        /** The dungeon's mode, chosen on the way in: 1 easy, 2 hard. */
        int mode = 1;
        /** Experience and gold (GOLD at first, more from the monsters killed). */
        int exp;
        int gold = GOLD;
        int skillLevel = 1;
        int skillPoints = SKILL_POINT;
        /**
         * The shortcut bar's 26 slots (13 a page), each its kind (1 a function, 2 a skill, 3 an
         * item) and id, or null: key 1 the health potion, key 2 the area map (8), key 3 the skill,
         * key 4 the players' block (24), key 5 the pet whistle, key 6 the team (17), key 7 the
         * guild (19), slots 9 to 12 the walking keys (1 to 4), the second page's key 1 the world horn.
         */
        final int[][] bar = {{3, 1}, {1, 8}, {2, SKILL}, {1, 24}, {3, WHISTLE}, {1, 17}, {1, 19}, null, null,
            {1, 1}, {1, 2}, {1, 3}, {1, 4}, {3, HORN}, null, null, null, null, null, null, null, null, null, null, null, null};
        /** The heavenly books inlaid (0 for an empty socket), and whether the bag still holds the one book. */
        final int[] sockets = new int[SOCKETS];
        boolean book = true;
        /** The merchant's quest: 0 not taken, 1 taken, 2 its goal reached; and how often it was done. */
        int quest, questsDone;
        /** The bag's equipment tab, slot to item: a robe, a hat bound once worn, boots of level 10. */
        final Hashtable gear = new Hashtable();
        /** What the hero wears, equipment slot to item: the weapon. */
        final Hashtable worn = new Hashtable();
        /** Whether the bag's special tab still holds the pet whistle. */
        boolean whistle = true;
        /** The relation lists by type (1 friends, 2 unfriendly, 3 enemies): the characters' names. */
        final Vector<Vector<String>> relations = new Vector<Vector<String>>();
        /** The bag's capacities (7449: the bag, the special, quest and materials tabs), each expanded by 8 for diamonds (Kim C\u01b0\u01a1ng). */
        final byte[] bag = {BAG, BAG, BAG, BAG};
        int diamonds = DIAMONDS;
        /** The warehouse, slot to item (the potions stored are one item of that count). */
        final Hashtable storage = new Hashtable();
        /** The materials tab: crystals (slot 0) and hole-punching charms (slot 1). */
        int gems = 1, charms = 1;
        /** The mailbox: the letters written to this character. */
        final Vector<Mail> mail = new Vector<Mail>();
        /** The merchant's mailbox (his seventh choice): letters with potions attached. */
        final Vector<Mail> parcels = new Vector<Mail>();
        /** The lover (none: null), and whether they are married. */
        Hero lover;
        boolean married;
        /** The master (none: null) and the apprentices. */
        Hero master;
        final Vector<Hero> apprentices = new Vector<Hero>();
        /** The hero's guild and his rank in it (1 member, 2 officer, 3 leader). */
        Guild guild;
        byte guildRank;
        /** The system settings' auto-sell: the lowest quality kept (14849 5). */
        byte autoSell;
        /** The personal stall: its goods (stall slot to item, each with its count and price), its name, whether it is open. */
        final Hashtable stall = new Hashtable();
        String stallName = "";
        boolean vending;
        {
            for (int type = 1; type <= 3; type++) {
                relations.addElement(new Vector<String>());
            }
            gear.put(1, new Item(21, "\u00c1o V\u1ea3i", 1, 1, 1));
            gear.put(3, new Item(22, "M\u0169 V\u1ea3i", 0, 1, 2));
            gear.put(5, new Item(23, "Gi\u00e0y Da", 3, 10, 1));
            worn.put(4, new Item(20, WEAPON, 4, 1, 1));
        }
    }

    /** A guild: its id, name and level (1 to 3), its members (the founder, its leader, first). */
    static final class Guild {
        final int id;
        final String name;
        byte level = 1;
        final Vector<Hero> members = new Vector<Hero>();

        Guild(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** One side of a trade: its offer (six places, the equipment items), gold, whether its window is open, it is locked, it confirmed. */
    static final class Trade {
        final Vector<Item> offer = new Vector<Item>(Arrays.asList(new Item[6]));
        int gold;
        boolean open, locked, confirmed;
    }

    /** An item of the equipment: its id (also its icon), name, equipment slot, level and binding (1 none, 2 bound once worn). */
    static final class Item {
        final int id, equip, level, bind;
        /** How many (potions in the warehouse). */
        int count = 1;
        /** Its price on a stall. */
        int price;
        final String name;
        /** Its CELLS cells for crystals: 0 not punched, 1 a hole, 2 a crystal inlaid. */
        final byte[] cells = new byte[CELLS];

        Item(int id, String name, int equip, int level, int bind) {
            this.id = id;
            this.name = name;
            this.equip = equip;
            this.level = level;
            this.bind = bind;
        }
    }

    /** A letter: its id, kind (1 from a player), sender, title, text, date (day/month) and whether it was read. */
    static final class Mail {
        int id;
        byte kind = 1;
        String sender, title, text, date;
        boolean read;
        /** The potions or the item attached (the merchant's mailbox), none once claimed. */
        int potions;
        Item item;
    }

    /** The one map: a walled field with a short wall inside, the same for everyone. */
    static final int FIRST_MAP = 1, ROWS = 20, COLS = 24, SPAWN_ROW = 10, SPAWN_COL = 8;
    /** Two maps of the same shape, each with a portal to the other at this tile. */
    static final int PORTAL_ROW = 10, PORTAL_COL = 3;

    static int otherMap(int map) {
        return map == FIRST_MAP ? FIRST_MAP + 1 : FIRST_MAP;
    }
    /** The dungeon (map 3, of the same shape): map 1's second portal, at this tile, leads there. */
    static final int DUNGEON = FIRST_MAP + 2, DUNGEON_ROW = 12, DUNGEON_COL = 5;
    /** Map 1's resource node by the spawn, a herb bush (id, tile), which gives a potion once. */
    static final int NODE = 400, NODE_ROW = SPAWN_ROW - 1, NODE_COL = SPAWN_COL - 2;
    /** Map 1's chest by the west wall (id, tile), which gives a potion once. */
    static final int CHEST = 450, CHEST_ROW = SPAWN_ROW - 2, CHEST_COL = 3;
    /** Map 1's gate by the spawn (id, tile), which takes the hero beside the dungeon's portal. */
    static final int GATE = 500, GATE_ROW = SPAWN_ROW + 1, GATE_COL = SPAWN_COL + 2;
    static final int MONSTERS = 3, MONSTER_HP = 50, POWER = 250, HERO_HP = 100, MONSTER_HIT = 10;
    /** What a monster killed gives: experience (MAX_EXP a level: ten levels) and gold. */
    static final int KILL_EXP = 1000, KILL_GOLD = 5, MAX_EXP = 100;
    /** The player's swing: the time between swings (ms) and how many tiles it reaches. */
    static final int SWING = 1000, REACH = 8;
    /** The one skill (id 1, on key 3): a strike of SKILL_HIT that then waits SKILL_WAIT ms. */
    static final int SKILL = 1, SKILL_HIT = 40, SKILL_WAIT = 3000;
    /** A level of the skill costs SKILL_POINT skill points and SKILL_GOLD gold, up to SKILL_TOP; a new hero has one point and GOLD gold. */
    static final String SKILL_NAME = "Tr\u1ea3m K\u00edch";
    /** A hero's one heavenly book, and the skills' sockets for such books. */
    static final int BOOK = 700, SOCKETS = 3;
    static final String BOOK_NAME = "Thi\u00ean Th\u01b0 Ki\u1ebfm", BOOK_TEXT = "Ki\u1ebfm ph\u00e1p +1.";
    static final int SKILL_POINT = 1, SKILL_GOLD = 50, SKILL_TOP = 5, GOLD = 60;
    /** A duel: its time-left notices every DUEL_NOTICE s, after DUEL_DELAY s it starts, DUEL_TIME s later it stops. */
    static final int DUEL_NOTICE = 5, DUEL_DELAY = 3, DUEL_TIME = 10;
    /** A team has two tabs of TEAM members each. */
    static final int TEAM = 5;
    /** A guild's members at level 1, and the gold and the members of each level above (2, 3); the guard (NPC 101) founds guilds. */
    static final int GUILD_CAP = 10, GUARD = 101, FOUND = 1;
    static final int[] GUILD_COSTS = {50, 100};
    static final short[] GUILD_CAPS = {20, 30};
    static final String GUILD_NAME = "T\u00ean Bang H\u1ed9i";

    static final int MONSTER_ROW = SPAWN_ROW + 4;
    /**
     * Each map is an area of its own (the map's "cell width" byte, which the area map is keyed by),
     * numbered as the map, since the world map numbers its areas by their place in its list, from 1.
     */
    static final int AREAS = 2;
    /** The NPCs on each map, ids 100 and up, on row SPAWN_ROW - 3. */
    static final String[] NPCS = {"Th\u01b0\u01a1ng Nh\u00e2n", "V\u1ec7 Binh"};
    static final String POTION = "B\u00ecnh M\u00e1u";
    /** The pet whistle (item 2, on key 5), which calls the hero's pet (id PET) and sends it away; the pet's strike. */
    static final int WHISTLE = 2, PET = 600, PET_HIT = 10;
    /** The world horn (item 3, on the bar's second page, key 1): its use asks for a line to the whole world (7460). */
    static final int HORN = 3;
    static final String HORN_NAME = "Loa Th\u1ebf Gi\u1edbi";
    /** What every hero wears from the start: a weapon (slot 0) of the swing's power. */
    static final String WEAPON = "Ki\u1ebfm G\u1ed7";
    /** How long (ms) an item is offered for a roll (7446). */
    static final int ROLL = 4000;
    /** An item's cells (five by three); punching the n-th hole costs HOLE_GOLD * n gold and a charm, inlaying a crystal GEM_GOLD gold. */
    static final int CELLS = 15, HOLE_GOLD = 10, GEM_GOLD = 5, GEM = 30, CHARM = 31;
    static final String GEM_NAME = "Tinh Th\u1ea1ch", CHARM_NAME = "B\u00f9a \u0110\u1ee5c L\u1ed7";
    /** How many slots each of the bag's tabs has (7449). */
    static final byte BAG = 16;
    /** The bag's tabs that can be expanded, and the channel each goes by (7447): the bag, special, quest items, materials. */
    static final String[] BAGS = {"Trang B\u1ecb", "\u0110\u1eb7c Bi\u1ec7t", "Nhi\u1ec7m V\u1ee5", "V\u1eadt Li\u1ec7u"};
    static final byte[] CHANNELS = {56, 36, 37, 39};
    /** A new hero's diamonds, which pay for the bag's expansions. */
    static final int DIAMONDS = 500;
    /** The merchant's choices (functions 1 to 6): a greeting, the way to the portal, his place as the respawn point, his quest, the warehouse, his shop; the seventh, the mailbox; the eighth (function 8), the wedding of two lovers. */
    static final String[] TALKS = {"Ch\u00e0o h\u1ecfi", "H\u1ecfi \u0111\u01b0\u1eddng", "\u0110\u1eb7t \u0111i\u1ec3m h\u1ed3i sinh", "Nhi\u1ec7m v\u1ee5", "Kho H\u00e0ng", "Mua b\u00e1n", "H\u1ed9p Th\u01b0", "K\u1ebft H\u00f4n"};
    static final int WEDDING = 8;
    /** His seventh choice, the mailbox: the function the client's mailbox asks again with (800000). */
    static final int MAILBOX = 800000;
    /** The mailbox's options, by the index its actions send: claim, the pages, delete, check, reply. */
    static final String[] PARCEL_OPTIONS = {"Nh\u1eadn", "Trang Cu\u1ed1i", "Trang K\u1ebf", "X\u00f3a", "Ki\u1ec3m Tra", "Tr\u1ea3 L\u1eddi"};
    /** His fifth choice, the warehouse (its function), and how many slots it has. */
    static final int WAREHOUSE = 5, STORE = 16;
    /** The merchant's shop (his sixth choice's function): potions at POTION_PRICE gold, bought back at POTION_SELL each, up to 99 at a time. */
    static final int SHOP = 6, POTION_PRICE = 10, POTION_SELL = 4;
    static final String GOODS = "H\u00e0ng H\u00f3a", POTIONS = "Thu\u1ed1c";
    /** The mall's one category, its notice, and what its potion costs in diamonds. */
    static final String MALL = "D\u01b0\u1ee3c Ph\u1ea9m", MALL_NOTE = "Ch\u00e0o m\u1eebng!";
    static final int MALL_PRICE = 20;
    /** The mall's name; how long (s) the death's prompt counts down, as long as the client's own revive question. */
    static final String MALL_SHOP = "Th\u01b0\u01a1ng Th\u00e0nh";
    static final int REVIVE = 120;
    /** The top-up's one way, a phone card of CARD_VALUE, and the text of its refusal: payment is outside, so none is paid. */
    static final String CARD = "Th\u1ebb C\u00e0o", REFUSED = "N\u1ea1p th\u1ebb kh\u00f4ng th\u00e0nh c\u00f4ng: th\u1ebb kh\u00f4ng h\u1ee3p l\u1ec7.";
    static final int CARD_VALUE = 10000;
    /** The merchant's quest (its id is his fourth choice's function): greet him, then a reward of two to choose from (ids 11, 12). */
    static final int QUEST = 4;
    static final String QUEST_TITLE = "L\u1eddi Ch\u00e0o", QUEST_GOAL = "Ch\u00e0o Th\u01b0\u01a1ng Nh\u00e2n";
    static final String[] REWARDS = {"Ki\u1ebfm G\u1ed7", "Khi\u00ean G\u1ed7"};
    /** The rankings: one category and in it one ranking, by level (id 1), whose row options pick a race (1, 2). */
    static final String LEVEL = "C\u1ea5p \u0110\u1ed9";
    static final String[] RACES = {"Long T\u1ed9c", "Ma T\u1ed9c"};
    /** How long (s) a news tip stays still on the loading screen, and (ms) the greeting notice shows. */
    static final int NEWS_TIME = 3, NOTICE_TIME = 5000;
    /** The clock's icon (an item icon, "prop"), which the stand-in draws and sends (23831) with the duel's countdown (7445). */
    static final int CLOCK = 800;
    /** The activities (ids 1, 2) that the stand-in runs: the dungeon and the duel, each open from level 1. */
    static final String[] EVENTS = {"Ph\u00f3 B\u1ea3n", "T\u1ec9 Th\u00ed"};

    /** A monster's full HP on the hero's map: the dungeon's are the mode times as strong. */
    static int monsterHp(Hero hero) {
        return MONSTER_HP * (hero.map == DUNGEON ? hero.mode : 1);
    }

    static int monsterCol(int monster) {
        return SPAWN_COL - 4 + 4 * monster;
    }

    static int npcCol(int npc) {
        return SPAWN_COL - 3 + 6 * npc;
    }

    static boolean blocked(int row, int col) {
        return row <= 0 || col <= 0 || row >= ROWS - 1 || col >= COLS - 1 || (col == 12 && row >= 6 && row <= 14);
    }

    private final ServerSocket socket;
    private final Vector<Socket> links = new Vector<Socket>();
    private final Hashtable<String, Account> accounts = new Hashtable<String, Account>();
    private final Hashtable<Integer, Account> accountsById = new Hashtable<Integer, Account>();
    /** The links whose character is in the world (its map loaded), who see each other on the same map. */
    private final Vector<Session> world = new Vector<Session>();
    private final Vector<Guild> guilds = new Vector<Guild>();
    private int nextId = 1000;
    /** The client version the stand-in demands (the system property standin.update), or null: no update. */
    private final String update = System.getProperty("standin.update");

    public StandInServer(int port) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 19000);
        System.out.println("Stand-in game server on 127.0.0.1:" + server.getPort());
        server.run();
    }

    public int getPort() {
        return this.socket.getLocalPort();
    }

    /** Stops: no more links are taken and the open ones are cut. */
    public void close() throws IOException {
        this.socket.close();
        for (int i = 0; i < this.links.size(); i++) {
            this.links.elementAt(i).close();
        }
    }

    public void run() {
        while (!this.socket.isClosed()) {
            try {
                final Socket link = this.socket.accept();
                this.links.addElement(link);
                new Thread() {
                    public void run() {
                        serve(link);
                    }
                }.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One client link: a frame in, its messages answered in one frame out. */
    void serve(Socket link) {
        Session session = new Session(link);
        try {
            DataInputStream in = new DataInputStream(link.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                DataInputStream data = new DataInputStream(new ByteArrayInputStream(frame));
                data.readByte();
                session.serial = data.readInt();
                int count = data.readUnsignedByte();
                for (int i = 0; i < count; i++) {
                    byte[] body = new byte[data.readUnsignedShort()];
                    data.readFully(body);
                    DataInputStream message = new DataInputStream(new ByteArrayInputStream(body));
                    answer(session, message.readShort(), message);
                }
                synchronized (this) {
                    session.flush();
                }
            }
        } catch (IOException e) {
            // the client closed the link
        }
        try {
            link.close();
        } catch (IOException e) {
        }
        synchronized (this) {
            try {
                leave(session);
                if (session.team != null) {
                    quit(session, "");
                }
            } catch (IOException e) {
            }
        }
    }

    /** What one client link holds: its account once logged in, and the replies not yet sent. */
    final class Session {
        final Socket link;
        Account account;
        Hero hero;
        int serial;
        /** The map's monsters' hit points while this character is in the world, and which fight back. */
        final int[] monsterHp = new int[MONSTERS];
        final boolean[] angry = new boolean[MONSTERS];
        /** Whether the hero fights, as 7200 last told the client. */
        boolean fighting;
        /** What each dead monster dropped, until it is picked up. */
        final boolean[] drops = new boolean[MONSTERS];
        int heroHp;
        /** When a monster killed the hero, until the death's prompt follows (0: none to follow); whether the link has the mall's catalogue (15109 1). */
        long died;
        boolean mall;
        Thread fight;
        /** Health potions (item 1) in the bag: three to start with, one from each roll won for a drop or the herb bush. */
        int potions = 3;
        /** The top-ups tried (15120), each refused, which the history (15123 → 15124) lists. */
        final Vector<String> topUps = new Vector<String>();
        /** Whether the hero's pet is out. */
        boolean pet;
        /** Potions offered for a roll and not yet answered. */
        int offered;
        /** The question to a GM that is open (its number, 0 when none) and the lines sent in it. */
        int question, lines;
        /** Where the hero revives once it is set (7461): map, column and row. */
        int[] respawn;
        /** When the skill can be used again. */
        long skillReady;
        /** Whether the herb bush was gathered, and the chest opened. */
        boolean gathered, opened;
        /** The map, column and row last offered (10499's dungeon, 11572's summon), which 10498 answers. */
        int[] offer;
        /** Who asked this player to be his master (1) or his apprentice (2), and awaits the answer. */
        Session mentorAsker;
        byte mentorAsk;
        /** Who invited this player to a duel and awaits the answer; the opponent while a duel is on, and when it ends. */
        Session inviter, duel;
        long duelEnds;
        /** The other player of a trade, and this side's part in it. */
        Session trader;
        Trade trade;
        /** The team this player is in (its members), his rank in it (1 member, 2 assistant, 3 leader) and team tab (1, 2); who invited him to a team. */
        Vector<Session> team;
        byte rank, tab;
        Session teamInviter;
        /** Who invited this player to a guild and awaits the answer. */
        Session guildInviter;
        /** Whether the hero was greeted in the world (782), and whether the link has the clock's icon (23831). */
        boolean greeted, clock;
        final Vector<ByteArrayOutputStream> replies = new Vector<ByteArrayOutputStream>();
        ByteArrayOutputStream body;

        Session(Socket link) {
            this.link = link;
        }

        DataOutputStream reply(int code) throws IOException {
            this.body = new ByteArrayOutputStream();
            this.replies.addElement(this.body);
            DataOutputStream out = new DataOutputStream(this.body);
            out.writeShort(code);
            return out;
        }

        /** The frame the client reads: u16 length, tag, int serial, message count, each message u16 length and body. */
        void flush() throws IOException {
            if (this.replies.isEmpty()) {
                return;
            }
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(frame);
            out.writeByte(0);
            out.writeInt(this.account == null ? 0 : this.account.id);
            out.writeByte(this.replies.size());
            for (int i = 0; i < this.replies.size(); i++) {
                byte[] message = this.replies.elementAt(i).toByteArray();
                out.writeShort(message.length);
                out.write(message);
            }
            this.replies.removeAllElements();
            DataOutputStream wire = new DataOutputStream(this.link.getOutputStream());
            wire.writeShort(frame.size());
            frame.writeTo(wire);
            wire.flush();
        }

        /** 7186: a unit's (kind 2 player, 3 monster) HP and the change, shown when there is one. */
        void hp(int kind, int id, int hp, int change) throws IOException {
            DataOutputStream out = reply(7186);
            out.writeByte(kind);
            out.writeInt(id);
            out.writeInt(hp);
            out.writeInt(change);
            out.writeByte(change != 0 ? 1 : 0);
            out.writeByte(0);
        }

        /** 7185, status 4: the unit died. */
        void death(int kind, int id) throws IOException {
            DataOutputStream out = reply(7185);
            out.writeByte(kind);
            out.writeInt(id);
            out.writeByte(4);
        }

        void notice(String text) throws IOException {
            reply(736).writeUTF(text);
        }

        /** 7446: a potion is offered for a roll, for ROLL ms. */
        void potion() throws IOException {
            this.offered++;
            DataOutputStream out = reply(7446);
            out.writeShort(1);
            out.writeUTF(POTION);
            out.writeByte(0);
            out.writeShort(1);
            out.writeShort(1);
            out.writeUTF("H\u1ed3i 50 m\u00e1u.");
            out.writeByte(0);
            out.writeInt(ROLL);
            out.writeByte(0);
        }
    }

    synchronized void answer(Session session, short code, DataInputStream in) throws IOException {
        switch (code) {
            case 610: {
                // login: account, password, version, 1, type; a client older than the version
                // demanded (standin.update) is told to update (755: the newest version, the
                // oldest one still let in, the download page) and not logged in
                Account account = this.accounts.get(in.readUTF());
                String password = in.readUTF();
                if (this.update != null && in.readUTF().compareTo(this.update) < 0) {
                    DataOutputStream out = session.reply(755);
                    out.writeUTF(this.update);
                    out.writeUTF(this.update);
                    out.writeUTF("http://" + session.link.getLocalAddress().getHostAddress() + "/sungame.jad");
                } else if (account == null) {
                    session.notice("T\u00e0i kho\u1ea3n kh\u00f4ng t\u1ed3n t\u1ea1i!");
                } else if (!account.password.equals(password)) {
                    session.notice("M\u1eadt kh\u1ea9u kh\u00f4ng ch\u00ednh x\u00e1c!");
                } else {
                    session.account = account;
                    DataOutputStream out = session.reply(735);
                    out.writeInt(account.id);
                    out.writeUTF(Integer.toHexString(session.hashCode()));
                    // the one server this stand-in is: slot 1, id 0, up
                    out.writeByte(1);
                    out.writeByte(1);
                    out.writeShort(0);
                    out.writeUTF("Stand-in");
                    out.writeByte(1);
                    out.writeByte(0);
                }
                break;
            }
            case 618: {
                // register: "null", account, password, version, 1, game version, platform
                in.readUTF();
                String name = in.readUTF();
                String password = in.readUTF();
                if (this.accounts.containsKey(name)) {
                    session.notice("T\u00e0i kho\u1ea3n \u0111\u00e3 t\u1ed3n t\u1ea1i!");
                    break;
                }
                Account account = new Account();
                account.name = name;
                account.password = password;
                account.id = ++this.nextId;
                this.accounts.put(name, account);
                this.accountsById.put(Integer.valueOf(account.id), account);
                credentials(session, account, "\u0110\u0103ng k\u00fd th\u00e0nh c\u00f4ng!");
                break;
            }
            case 614: {
                // change password: account, old, new
                Account account = checked(session, in.readUTF(), in.readUTF());
                if (account != null) {
                    account.password = in.readUTF();
                    credentials(session, account, "\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng!");
                }
                break;
            }
            case 665: {
                // bind a phone: account, password, phone
                Account account = checked(session, in.readUTF(), in.readUTF());
                if (account != null) {
                    account.phone = in.readUTF();
                    session.notice("R\u00e0ng bu\u1ed9c s\u1ed1 \u0111i\u1ec7n tho\u1ea1i " + account.phone + " th\u00e0nh c\u00f4ng!");
                }
                break;
            }
            case 666: {
                // recover a password: account; the text message itself is not sent from here
                Account account = this.accounts.get(in.readUTF());
                if (account == null) {
                    session.notice("T\u00e0i kho\u1ea3n kh\u00f4ng t\u1ed3n t\u1ea1i!");
                } else if (account.phone == null) {
                    session.notice("T\u00e0i kho\u1ea3n ch\u01b0a r\u00e0ng bu\u1ed9c s\u1ed1 \u0111i\u1ec7n tho\u1ea1i!");
                } else {
                    session.notice("M\u1eadt kh\u1ea9u \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi \u0111\u1ebfn s\u1ed1 \u0111i\u1ec7n tho\u1ea1i " + account.phone + ".");
                }
                break;
            }
            case 615: {
                // server chosen: the gateway is this stand-in again, at the address the client used
                if (session.account == null) {
                    break;
                }
                DataOutputStream out = session.reply(751);
                out.writeInt(session.account.id);
                out.writeUTF(session.link.getLocalAddress().getHostAddress());
                out.writeUTF(String.valueOf(getPort()));
                out.writeUTF(Integer.toHexString(session.account.id));
                break;
            }
            case 630: {
                // the gateway login: user id from 735, server id, device, version; the frame
                // carries the serial 751 gave
                int user = in.readInt();
                if (this.world.contains(session)) {
                    // from the world (the death question's "Ph\u1ee5c Sinh"): the hero leaves it alive,
                    // and the client logs in again (1041) to enter where he fell
                    session.heroHp = HERO_HP;
                    leave(session);
                    session.reply(1041);
                    break;
                }
                // once a map is entered the client sends 0 (enterScene clears the id): the account
                // its frames carry, also on the new link that a server picked again opens
                Account account = this.accountsById.get(Integer.valueOf(user == 0 ? session.serial : user));
                if ((session.account == null || session.account == account) && account != null && session.serial == account.id) {
                    session.account = account;
                    characterList(session);
                }
                break;
            }
            case 668:
                // the client has no news yet (after 735): 784, the tips its loading screen shows
                // (each for NEWS_TIME s), from what the stand-in holds
                if (session.account != null) {
                    String[] news = {
                        "M\u00e1y ch\u1ee7 c\u00f3 " + this.accounts.size() + " t\u00e0i kho\u1ea3n, " + this.world.size() + " ng\u01b0\u1eddi \u0111ang trong th\u1ebf gi\u1edbi.",
                        EVENTS[0] + ": c\u1ed5ng \u1edf B\u1ea3n \u0110\u1ed3 " + FIRST_MAP + " c\u1ed9t " + DUNGEON_COL + " h\u00e0ng " + DUNGEON_ROW + "."};
                    DataOutputStream out = session.reply(784);
                    out.writeByte(NEWS_TIME);
                    out.writeShort(news.length);
                    for (int i = 0; i < news.length; i++) {
                        out.writeUTF(news[i]);
                    }
                }
                break;
            case 738:
                // the client has the list: the appearance tables (no art here, all offsets 0)
                if (session.account != null) {
                    DataOutputStream out = session.reply(738);
                    out.writeByte(0);
                    for (int i = 0; i < 4; i++) {
                        out.writeByte(i % 2 + 1);
                        out.writeByte(i / 2 + 1);
                        out.write(new byte[5 * 4]);
                    }
                    out.writeByte(4);
                    for (int job = 1; job <= 4; job++) {
                        out.writeByte(job);
                        out.write(new byte[8 * 4 + 2]);
                    }
                }
                break;
            case 619: {
                // create: slot, name, race, job, gender (1-based), protocol
                byte slot = in.readByte();
                Hero hero = new Hero();
                hero.name = in.readUTF();
                hero.race = in.readByte();
                hero.job = in.readByte();
                hero.gender = in.readByte();
                if (session.account == null || slot < 0 || slot > 2 || session.account.slots[slot] != null) {
                    break;
                }
                if (findHero(hero.name) != null) {
                    session.notice("T\u00ean nh\u00e2n v\u1eadt \u0111\u00e3 t\u1ed3n t\u1ea1i!");
                    break;
                }
                hero.id = ++this.nextId;
                // the mailbox's first letter: a gift of two potions from the system (kind 2)
                Mail gift = new Mail();
                gift.id = ++this.nextId;
                gift.kind = 2;
                gift.sender = "H\u1ec7 Th\u1ed1ng";
                gift.title = "Qu\u00e0 T\u1eb7ng";
                gift.text = "";
                gift.date = new SimpleDateFormat("dd/MM").format(new Date());
                gift.potions = 2;
                hero.parcels.addElement(gift);
                session.account.slots[slot] = hero;
                DataOutputStream out = session.reply(753);
                out.writeByte(slot);
                writeHero(out, hero);
                break;
            }
            case 611: {
                // delete: character id
                int id = in.readInt();
                for (int slot = 0; session.account != null && slot < 3; slot++) {
                    if (session.account.slots[slot] != null && session.account.slots[slot].id == id) {
                        session.account.slots[slot] = null;
                        session.reply(752).writeInt(id);
                    }
                }
                break;
            }
            case 620: {
                // enter the world with a character: the go-ahead, then the client asks for its map
                int id = in.readInt();
                for (int slot = 0; session.account != null && slot < 3; slot++) {
                    if (session.account.slots[slot] != null && session.account.slots[slot].id == id) {
                        session.hero = session.account.slots[slot];
                        session.reply(10753);
                    }
                }
                break;
            }
            case 10752:
                // the client's enter request (map id): the map
                if (session.hero != null) {
                    map(session);
                }
                break;
            case 1042:
                // the map is loaded: the shortcut bar (26 empty slots), the player, who else is there
                if (session.hero != null) {
                    // the client keeps a skill's slot only once it has the skills, so the bar
                    // comes again after them
                    bar(session, false);
                    skills(session);
                    bar(session, true);
                    player(session.reply(1029), session.hero);
                    // the player's skill points
                    skill(session);
                    units(session, session.reply(10763));
                    node(session);
                    gate(session);
                    Arrays.fill(session.monsterHp, monsterHp(session.hero));
                    session.heroHp = HERO_HP;
                    stats(session);
                    // the bag's capacities (bag, storage, extra bag, pet's bag), what the hero wears
                    session.reply(7449).write(session.hero.bag);
                    session.reply(15106).writeInt(session.hero.diamonds);
                    list(session.reply(7425), session.hero.worn);
                    bubble(session);
                    arrive(session);
                    if (!session.greeted) {
                        // the first time in the world: a notice (782 1: count, title, time in ms, each header and body)
                        session.greeted = true;
                        DataOutputStream out = session.reply(782);
                        out.writeByte(1);
                        out.writeByte(1);
                        out.writeUTF("Th\u00f4ng B\u00e1o");
                        out.writeInt(NOTICE_TIME);
                        out.writeUTF("Ch\u00e0o m\u1eebng " + session.hero.name + "!");
                        out.writeUTF("\u0110ang trong th\u1ebf gi\u1edbi " + this.world.size() + " ng\u01b0\u1eddi.");
                    }
                }
                break;
            case 10754: {
                // through a portal (the map it leads to, its column and row): the other map, at
                // its spawn; the dungeon's first asks for the mode (10499: the dungeon, the column
                // and row it is entered at)
                int target = in.readShort();
                int col = in.readShort();
                int row = in.readShort();
                if (session.hero != null && col == PORTAL_COL && row == PORTAL_ROW && target == otherMap(session.hero.map)) {
                    travel(session, target, SPAWN_COL, SPAWN_ROW);
                } else if (session.hero != null && session.hero.map == FIRST_MAP && col == DUNGEON_COL && row == DUNGEON_ROW
                        && target == DUNGEON) {
                    session.offer = new int[] {DUNGEON, SPAWN_COL, SPAWN_ROW};
                    DataOutputStream out = session.reply(10499);
                    for (int i = 0; i < 3; i++) {
                        out.writeShort(session.offer[i]);
                    }
                }
                break;
            }
            case 10498: {
                // the answer to an offer (map, column, row, then the dungeon's mode, 1 easy or 2
                // hard, or the summon's 1 go or 0 stay): the map offered, at that tile
                int[] answer = {in.readShort(), in.readShort(), in.readShort()};
                byte mode = in.readByte();
                if (session.hero != null && Arrays.equals(answer, session.offer)) {
                    session.offer = null;
                    if (answer[0] == DUNGEON) {
                        session.hero.mode = mode;
                    }
                    if (mode > 0) {
                        travel(session, answer[0], answer[1], answer[2]);
                    }
                }
                break;
            }
            case 10784: {
                // the area and world maps, by mode: 0 the player's area map (10775), 1 a place's
                // text (10776, the map id), 2 and 6 enter a place (below), 3 the NPCs on a place
                // (10777, the map id), 4 the world map (10784), 5 the area map of an area picked on
                // it (10775, the area), 7 and 8 go to an NPC on another map (below)
                byte mode = in.readByte();
                if (session.hero == null) {
                    break;
                }
                if (mode == 0 || mode == 5) {
                    area(session, mode == 0 ? session.hero.map : in.readByte());
                } else if (mode == 1) {
                    int map = in.readShort();
                    DataOutputStream out = session.reply(10776);
                    out.writeShort(map);
                    out.writeUTF("B\u1ea3n \u0110\u1ed3 " + map + ": " + COLS + " x " + ROWS + ", c\u1ed5ng sang B\u1ea3n \u0110\u1ed3 " + otherMap(map) + ".");
                } else if (mode == 3) {
                    // each NPC: id, name, its map's name, a byte, column, row
                    int map = in.readShort();
                    DataOutputStream out = session.reply(10777);
                    out.writeShort(map);
                    out.writeShort(NPCS.length);
                    for (int i = 0; i < NPCS.length; i++) {
                        out.writeInt(100 + i);
                        out.writeUTF(NPCS[i]);
                        out.writeUTF("B\u1ea3n \u0110\u1ed3 " + map);
                        out.writeByte(0);
                        out.writeShort(npcCol(i));
                        out.writeShort(SPAWN_ROW - 3);
                    }
                } else if (mode == 2 || mode == 7) {
                    // Enter a place picked on an area map (2), or find an NPC picked in the list of
                    // another map's place (7), the client naming none here: the prompt to go there
                    // (23809 type 2, option 7) or to him (option 6), whose yes asks 6 with the
                    // place, or 8 with the place and the NPC
                    DataOutputStream out = session.reply(23809);
                    out.writeByte(2);
                    out.writeUTF(mode == 2 ? "Ti\u1ebfn v\u00e0o n\u01a1i \u0111\u00e3 ch\u1ecdn?" : "\u0110i t\u1edbi NPC \u0111\u00e3 ch\u1ecdn?");
                    out.writeByte(0);
                    out.writeByte(mode == 2 ? 7 : 6);
                } else if (mode == 6 || mode == 8) {
                    // a prompt's yes with the place (the map id), a map of the world's areas, and
                    // for 8 the NPC there: the hero at its spawn (6), or below that NPC (8)
                    int map = in.readShort();
                    int npc = mode == 8 ? in.readInt() - 100 : 0;
                    if (map >= FIRST_MAP && map < FIRST_MAP + AREAS && map != session.hero.map && npc >= 0 && npc < NPCS.length) {
                        travel(session, map, mode == 8 ? npcCol(npc) : SPAWN_COL, mode == 8 ? SPAWN_ROW - 2 : SPAWN_ROW);
                    }
                } else if (mode == 4) {
                    // a byte, a title, the picture's id, a short, the size, then each area: a byte,
                    // its name and its point
                    DataOutputStream out = session.reply(10784);
                    out.writeByte(0);
                    out.writeUTF("");
                    out.writeShort(1);
                    out.writeShort(1);
                    out.writeShort(COLS * 16);
                    out.writeShort(ROWS * 16);
                    out.writeByte(AREAS);
                    for (int area = 1; area <= AREAS; area++) {
                        out.writeByte(area);
                        out.writeUTF("Khu V\u1ef1c " + area);
                        out.writeShort(area * 40);
                        out.writeShort(ROWS * 8);
                    }
                }
                break;
            }
            case 1031: {
                // steps walked (1 up, 2 down, 3 left, 4 right) and where the client ended; a
                // blocked tile stops them here as it does there
                byte[] steps = new byte[in.readByte()];
                in.readFully(steps);
                for (int i = 0; session.hero != null && i < steps.length; i++) {
                    int row = session.hero.row + (steps[i] == 1 ? -1 : steps[i] == 2 ? 1 : 0);
                    int col = session.hero.col + (steps[i] == 3 ? -1 : steps[i] == 4 ? 1 : 0);
                    if (!blocked(row, col)) {
                        session.hero.row = row;
                        session.hero.col = col;
                    }
                }
                // the others on the map see the steps (1032: id, a byte, the steps, the tile reached)
                Vector<Session> others = this.world.contains(session) ? others(session) : new Vector<Session>();
                for (Session other : others) {
                    DataOutputStream out = other.reply(1032);
                    out.writeInt(session.hero.id);
                    out.writeByte(0);
                    out.writeByte(steps.length);
                    out.write(steps);
                    out.writeByte(session.hero.col);
                    out.writeByte(session.hero.row);
                    tell(other);
                }
                break;
            }
            case 7169: {
                // an attack (target kind, id): a hit of a tenth of the player's power on a living
                // monster (7186), its death at 0 (7185, status 4); on a player, the duel's opponent
                byte kind = in.readByte();
                int target = in.readInt();
                if (kind == 2) {
                    duelStrike(session, target, POWER / 10);
                } else {
                    strike(session, kind, target - 200, POWER / 10);
                }
                break;
            }
            case 7441: {
                // another player's equipment (his id): 7442 in list format 4, his name, gender and
                // the one weapon (slot, id, icon, name, quality, count, price, level, most, text)
                Session other = inWorld(in.readInt());
                if (session.hero == null || other == null) {
                    break;
                }
                DataOutputStream out = session.reply(7442);
                out.writeByte(4);
                out.writeUTF(other.hero.name);
                out.writeByte(other.hero.gender);
                out.writeByte(1);
                out.writeByte(0);
                out.writeInt(600 + other.hero.job);
                out.writeShort(other.hero.job);
                out.writeUTF(WEAPON);
                out.writeByte(0);
                out.writeShort(1);
                out.writeInt(0);
                out.writeByte(1);
                out.writeShort(1);
                out.writeUTF("C\u00f4ng k\u00edch +" + POWER / 10);
                break;
            }
            case 7426: {
                // the bag's equipment tab (mode, slot, id): 1 lists it; 5 sorts it, its items in
                // the slots from 0 by id; 4 wears the item of that bag slot (what was worn in its
                // place goes there), 2 takes off the item worn in that slot into the first free
                // bag slot (7425 what is worn, then 7426); 6 throws away the item of that bag slot,
                // 3 the item worn in that slot; a listing comes with the capacities (7449), which
                // the client takes for the tab open
                byte mode = in.readByte();
                if (session.hero == null) {
                    break;
                }
                if (mode == 1) {
                    session.reply(7449).write(session.hero.bag);
                }
                Hashtable gear = session.hero.gear, worn = session.hero.worn;
                int slot = mode == 1 ? 0 : in.readByte();
                Item chosen = (Item) (mode == 2 ? worn : gear).get(slot);
                if (mode == 4 && chosen != null) {
                    gear.remove(slot);
                    Item old = (Item) worn.put(chosen.equip, chosen);
                    if (old != null) {
                        gear.put(slot, old);
                    }
                    list(session.reply(7425), worn);
                } else if (mode == 2 && chosen != null) {
                    int free = 0;
                    while (gear.containsKey(free)) {
                        free++;
                    }
                    gear.put(free, worn.remove(slot));
                    list(session.reply(7425), worn);
                } else if (mode == 6 || mode == 3) {
                    (mode == 6 ? gear : worn).remove(slot);
                    list(session.reply(7425), worn);
                } else if (mode == 5) {
                    Vector sorted = new Vector();
                    for (int id = 0; id < 100; id++) {
                        for (java.util.Enumeration e = session.hero.gear.elements(); e.hasMoreElements();) {
                            Item item = (Item) e.nextElement();
                            if (item.id == id) {
                                sorted.addElement(item);
                            }
                        }
                    }
                    session.hero.gear.clear();
                    for (int i = 0; i < sorted.size(); i++) {
                        session.hero.gear.put(i, sorted.elementAt(i));
                    }
                }
                list(session.reply(7426), gear);
                break;
            }
            case 7427:
            case 7429:
            case 7430:
            case 7444: {
                // the bag's other tabs (mode, slot, id): special 7427 (the pet whistle), potions
                // 7429 (the potions), quest items 7430, materials 7444, each in list format 4 as
                // 7442's; mode 1 lists the tab, 2 uses the item (the whistle as key 5, a potion as
                // key 1), the special and potions' tabs' 4 throw it away (all the potions), and
                // each lists it again; a listing comes with the capacities (7449), as 7426's;
                // the materials tab holds the crystals and the charms
                byte mode = in.readByte();
                if (session.hero == null) {
                    break;
                }
                if (mode == 1) {
                    session.reply(7449).write(session.hero.bag);
                }
                if (code == 7444) {
                    materials(session);
                    break;
                }
                if (mode == 2 || mode == 4) {
                    in.readByte();
                    int item = in.readInt();
                    if (code == 7427 && item == WHISTLE && session.hero.whistle) {
                        if (mode == 2) {
                            whistle(session);
                        }
                        session.hero.whistle = mode == 2;
                    } else if (code == 7429 && item == 1) {
                        if (mode == 2) {
                            drink(session);
                        } else {
                            session.potions = 0;
                        }
                    }
                }
                DataOutputStream out = session.reply(code);
                out.writeByte(4);
                out.writeUTF("");
                out.writeByte(code == 7429 ? BAG : session.hero.bag[code == 7427 ? 1 : code == 7430 ? 2 : 3]);
                boolean whistle = code == 7427 && session.hero.whistle, potions = code == 7429 && session.potions > 0;
                out.writeByte(whistle || potions ? 1 : 0);
                if (whistle || potions) {
                    out.writeByte(0);
                    out.writeInt(whistle ? WHISTLE : 1);
                    out.writeShort(whistle ? WHISTLE : 1);
                    out.writeUTF(whistle ? "C\u00f2i Tr\u00e2n Th\u00fa" : POTION);
                    out.writeByte(0);
                    out.writeShort(whistle ? 1 : session.potions);
                    out.writeInt(0);
                    out.writeByte(1);
                    out.writeShort(99);
                    out.writeUTF(whistle ? "G\u1ecdi th\u00fa c\u01b0ng" : "M\u00e1u +50");
                }
                break;
            }
            case 7447: {
                // expand one of the bag's tabs by 8 slots (mode, channel: 56 the bag, 36 special,
                // 37 quest items, 39 materials) for the diamonds the client's dialog names,
                // ((slots - 16) / 8 + 1)^2 * 200: 0 asks what it costs (7476 1, the question),
                // 1 expands it (the diamonds left 15106, the capacities 7449); too few diamonds
                // are told instead (7476 0)
                byte mode = in.readByte();
                byte channel = in.readByte();
                int tab = 0;
                while (tab < CHANNELS.length && CHANNELS[tab] != channel) {
                    tab++;
                }
                if (session.hero == null || tab == CHANNELS.length) {
                    break;
                }
                Hero hero = session.hero;
                int step = (hero.bag[tab] - 16) / 8 + 1, cost = step * step * 200;
                if (hero.diamonds < cost) {
                    // the top-up's ways first, which the offer's yes lists
                    topUpWays(session);
                    DataOutputStream out = session.reply(7476);
                    out.writeByte(0);
                    out.writeUTF("M\u1edf r\u1ed9ng " + BAGS[tab] + " c\u1ea7n " + cost + " Kim C\u01b0\u01a1ng, b\u1ea1n ch\u1ec9 c\u00f3 " + hero.diamonds
                            + ". B\u1ea1n c\u00f3 mu\u1ed1n n\u1ea1p th\u00eam kh\u00f4ng?");
                } else if (mode == 0) {
                    DataOutputStream out = session.reply(7476);
                    out.writeByte(1);
                    out.writeUTF("M\u1edf r\u1ed9ng " + BAGS[tab] + " s\u1ebd s\u1eed d\u1ee5ng " + cost
                            + " Kim C\u01b0\u01a1ng, s\u1ed1 \u00f4 t\u00fai s\u1ebd t\u0103ng th\u00eam 8 \u00f4. B\u1ea1n c\u00f3 mu\u1ed1n m\u1edf r\u1ed9ng kh\u00f4ng?");
                } else if (mode == 1) {
                    hero.diamonds -= cost;
                    hero.bag[tab] += 8;
                    session.reply(15106).writeInt(hero.diamonds);
                    session.reply(7449).write(hero.bag);
                }
                break;
            }
            case 15109: {
                // the mall's catalogue (1, its version): the bag's tabs that can be expanded
                // (name, channel), which Other services, Expand bag lists, and its goods: one
                // category, the potion at MALL_PRICE diamonds, up to 99 at a time; a purchase (2,
                // item, quantity) costs its diamonds when they are there (the diamonds left 15106,
                // the potions into the bag), else 23809
                byte mode = in.readByte();
                if (mode == 1) {
                    session.mall = true;
                    DataOutputStream out = session.reply(15109);
                    out.writeByte(1);
                    out.writeShort(1);
                    out.writeByte(BAGS.length);
                    for (int i = 0; i < BAGS.length; i++) {
                        out.writeUTF(BAGS[i]);
                        out.writeByte(CHANNELS[i]);
                    }
                    out.writeByte(1);
                    out.writeUTF(MALL_NOTE);
                    out.writeUTF(MALL);
                    out.writeShort(1);
                    out.writeInt(1);
                    out.writeUTF(POTION);
                    out.writeByte(0);
                    out.writeShort(1);
                    out.writeUTF("M\u00e1u +50");
                    out.writeInt(MALL_PRICE);
                    out.writeByte(1);
                    out.writeShort(99);
                    out.writeShort(-1);
                } else if (mode == 2 && session.hero != null) {
                    int item = in.readInt();
                    int count = in.readShort();
                    if (item != 1 || count <= 0) {
                        break;
                    }
                    if (session.hero.diamonds < MALL_PRICE * count) {
                        chatLine(session, "S\u1ed1 d\u01b0 Kim C\u01b0\u01a1ng kh\u00f4ng \u0111\u1ee7!");
                        break;
                    }
                    session.hero.diamonds -= MALL_PRICE * count;
                    session.potions += count;
                    session.reply(15106).writeInt(session.hero.diamonds);
                }
                break;
            }
            case 7577: {
                // the tables of the holes and crystals (7577): what the n-th hole costs, what a
                // crystal costs in each cell, no drops, a text
                in.readByte();
                DataOutputStream out = session.reply(7577);
                out.writeByte(CELLS);
                for (int i = 0; i < CELLS; i++) {
                    out.writeInt(HOLE_GOLD * (i + 1));
                }
                out.writeByte(CELLS);
                for (int i = 0; i < CELLS; i++) {
                    out.writeInt(GEM_GOLD);
                }
                out.writeByte(0);
                out.writeUTF("");
                break;
            }
            case 7456: {
                // the cells of the bag's equipment item in that slot (slot, action): 0 punches the
                // next hole for a charm and its gold; 3 (crystal, cell) asks what inlaying costs,
                // 7475; 1 (crystal, cell) inlays it into a hole for its gold; 2 (cell) takes the
                // crystal out; each answers 7456 with the cells (and 1027 the gold spent), a
                // refusal with a notice
                byte slot = in.readByte(), action = in.readByte();
                int crystal = action == 1 || action == 3 ? in.readInt() : 0;
                int cell = action == 0 ? 0 : in.readByte();
                Hero hero = session.hero;
                Item item = hero == null ? null : (Item) hero.gear.get((int) slot);
                if (item == null || cell < 0 || cell >= CELLS) {
                    break;
                }
                int holes = 0;
                while (holes < CELLS && item.cells[holes] != 0) {
                    holes++;
                }
                int gold = action == 0 ? HOLE_GOLD * (holes + 1) : action == 1 ? GEM_GOLD : 0;
                String refused = action == 0 && holes == CELLS ? "Kh\u00f4ng th\u1ec3 \u0111\u1ee5c th\u00eam!"
                    : action == 0 && hero.charms == 0 ? "Thi\u1ebfu " + CHARM_NAME + "!"
                    : hero.gold < gold ? "Kh\u00f4ng \u0111\u1ee7 v\u00e0ng!"
                    : (action == 1 || action == 3) && (hero.gems == 0 || crystal != GEM || item.cells[cell] != 1) ? "Kh\u00f4ng th\u1ec3 kh\u1ea3m!"
                    : action == 2 && item.cells[cell] != 2 ? "Kh\u00f4ng c\u00f3 tinh th\u1ea1ch!" : null;
                if (refused != null) {
                    chatLine(session, refused);
                    break;
                }
                if (action == 3) {
                    session.reply(7475).writeByte(1);
                    break;
                }
                if (action == 0) {
                    item.cells[holes] = 1;
                    hero.charms--;
                } else if (action == 1) {
                    item.cells[cell] = 2;
                    hero.gems--;
                } else {
                    item.cells[cell] = 1;
                    hero.gems++;
                }
                if (gold > 0) {
                    hero.gold -= gold;
                    DataOutputStream out = session.reply(1027);
                    out.writeByte(2);
                    out.writeInt(-gold);
                }
                DataOutputStream out = session.reply(7456);
                out.writeByte(action == 1 && hero.gems == 0 ? 1 : 0);
                out.writeInt(item.id);
                out.writeByte(slot);
                out.writeShort(0);
                out.writeShort(0);
                out.writeUTF("");
                out.writeByte(CELLS);
                out.write(item.cells);
                break;
            }
            case 24833: {
                // a duel (answer, player id): 1 invites the player (24834 1: the inviter's id and
                // name); the invited answers with the inviter's id: 2 accepts, 3 declines, 4 is busy
                // (23809, a notice to the inviter)
                byte answer = in.readByte();
                Session other = inWorld(in.readInt());
                if (session.hero == null || other == null) {
                    break;
                }
                if (answer == 1) {
                    if (other.duel != null || other.inviter != null) {
                        chatLine(session, other.hero.name + " \u0111ang b\u1eadn!");
                    } else {
                        other.inviter = session;
                        DataOutputStream out = other.reply(24834);
                        out.writeByte(1);
                        out.writeInt(session.hero.id);
                        out.writeUTF(session.hero.name);
                        tell(other);
                    }
                } else if (other == session.inviter) {
                    session.inviter = null;
                    if (answer == 2 && other.duel == null) {
                        duel(session, other);
                    } else {
                        chatLine(other, session.hero.name + (answer == 4 ? " \u0111ang b\u1eadn!" : " t\u1eeb ch\u1ed1i t\u1ec9 th\u00ed!"));
                        tell(other);
                    }
                }
                break;
            }
            case 3073: {
                // the team (sub): 1 invites a player by name (3074 to him: the inviter's name); 2
                // answers an invitation (1 accepts, 0 declines; the inviter's name); a member's id:
                // 3 appoints him assistant, 4 removes that, 5 hands him the lead, 7 asks him to
                // leave; 6 puts a member on a team tab (his id, the tab); 8 leaves the team
                byte sub = in.readByte();
                if (session.hero == null) {
                    break;
                }
                if (sub == 1) {
                    String name = in.readUTF();
                    Session other = named(name);
                    if (other == null || other == session) {
                        chatLine(session, name + " kh\u00f4ng tr\u1ef1c tuy\u1ebfn!");
                    } else if (other.team != null) {
                        chatLine(session, name + " \u0111\u00e3 c\u00f3 t\u1ed5 \u0111\u1ed9i!");
                    } else if (session.team != null && session.team.size() >= TEAM * 2) {
                        chatLine(session, "T\u1ed5 \u0111\u1ed9i \u0111\u00e3 \u0111\u1ea7y!");
                    } else {
                        other.teamInviter = session;
                        other.reply(3074).writeUTF(session.hero.name);
                        tell(other);
                    }
                } else if (sub == 2) {
                    boolean yes = in.readByte() == 1;
                    Session inviter = session.teamInviter;
                    if (inviter == null || !inviter.hero.name.equals(in.readUTF())) {
                        break;
                    }
                    session.teamInviter = null;
                    if (yes && session.team == null && this.world.contains(inviter) && (inviter.team == null || inviter.team.size() < TEAM * 2)) {
                        join(inviter, session);
                    } else {
                        chatLine(inviter, session.hero.name + " t\u1eeb ch\u1ed1i l\u1eddi m\u1eddi v\u00e0o \u0111\u1ed9i!");
                        tell(inviter);
                    }
                } else if (sub == 8) {
                    if (session.team != null) {
                        quit(session, "B\u1ea1n \u0111\u00e3 r\u1eddi kh\u1ecfi t\u1ed5 \u0111\u1ed9i.");
                    }
                } else {
                    Session member = inWorld(in.readInt());
                    if (member == null || session.team == null || member.team != session.team || session.rank < 2) {
                        break;
                    }
                    if (sub == 6) {
                        member.tab = in.readByte();
                        teamChange(member, 1, member.tab);
                    } else if (sub == 7) {
                        quit(member, "B\u1ea1n \u0111\u00e3 b\u1ecb m\u1eddi kh\u1ecfi \u0111\u1ed9i.");
                    } else if (session.rank == 3 && (sub == 3 || sub == 4)) {
                        member.rank = (byte) (sub == 3 ? 2 : 1);
                        teamChange(member, 2, member.rank);
                    } else if (session.rank == 3 && sub == 5) {
                        session.rank = 1;
                        teamChange(session, 2, 1);
                        member.rank = 3;
                        teamChange(member, 2, 3);
                    }
                }
                break;
            }
            case 2561:
                if (session.hero != null) {
                    guild(session, in.readByte(), in);
                }
                break;
            case 11265: {
                // the personal stall (sub, ...): 1 its goods (11281, which opens its screen: none
                // listed, nothing is put on sale here); 2 a tab of the bag beside it (11282: the
                // tab, its size, for tab 1 the equipment items with their details, the other tabs empty)
                byte sub = in.readByte();
                if (session.hero == null) {
                    break;
                }
                if (sub == 1 || sub == 7) {
                    // 7 another player's stall (his id) → 11285, the same as 11281
                    Session owner = sub == 1 ? session : inWorld(in.readInt());
                    Hashtable goods = owner == null ? new Hashtable() : owner.hero.stall;
                    DataOutputStream out = session.reply(sub == 1 ? 11281 : 11285);
                    out.writeByte(goods.size());
                    if (goods.size() > 0) {
                        out.writeUTF(owner.hero.stallName);
                    }
                    for (java.util.Enumeration e = goods.keys(); e.hasMoreElements();) {
                        Integer slot = (Integer) e.nextElement();
                        out.writeByte(1);
                        detailed(out, slot, (Item) goods.get(slot));
                        out.writeInt(((Item) goods.get(slot)).price);
                    }
                } else if (sub == 3 || sub == 4) {
                    // 3 withdraws the goods at a stall slot into the bag, 4 changes their price → 11284
                    byte slot = in.readByte();
                    Item item = (Item) session.hero.stall.get((int) slot);
                    if (item == null) {
                        break;
                    }
                    DataOutputStream out = session.reply(11284);
                    out.writeByte(sub);
                    out.writeByte(slot);
                    out.writeByte(sub == 4 ? 1 : 0);
                    if (sub == 4) {
                        item.price = in.readInt();
                        out.writeInt(item.price);
                    } else {
                        session.hero.stall.remove((int) slot);
                        session.hero.gear.put(free(session.hero.gear), item);
                    }
                } else if (sub == 5 || sub == 6) {
                    // 5 opens the stall (its name, a byte, then the goods newly listed: the bag's
                    // tab, the stall's slot, the item's id, count, a byte and the price), 6 closes it; the
                    // goods stay on it; 11283 to him and the others in the world
                    if (sub == 5) {
                        session.hero.stallName = in.readUTF();
                        in.readByte();
                        while (in.available() > 0) {
                            in.readShort();
                            Item item = null;
                            int id = in.readInt();
                            for (Object slot : session.hero.gear.keySet().toArray()) {
                                if (((Item) session.hero.gear.get(slot)).id == id) {
                                    item = (Item) session.hero.gear.remove(slot);
                                }
                            }
                            short count = in.readShort();
                            in.readByte();
                            int price = in.readInt();
                            if (item != null) {
                                item.count = count;
                                item.price = price;
                                session.hero.stall.put(free(session.hero.stall), item);
                            }
                        }
                    }
                    session.hero.vending = sub == 5 && !session.hero.stall.isEmpty();
                    Vector<Session> all = others(session);
                    all.addElement(session);
                    for (Session other : all) {
                        DataOutputStream out = other.reply(11283);
                        out.writeInt(session.hero.id);
                        out.writeByte(session.hero.vending ? 1 : 0);
                        if (session.hero.vending) {
                            out.writeUTF(session.hero.stallName);
                        }
                        tell(other);
                    }
                } else if (sub == 8) {
                    // 8 buys the goods at a slot of another's open stall (his id, the slot, the
                    // item's id): they go into the buyer's bag and the price (times the count, a
                    // single item's 0 counted as one, as the client's question counts it) to the
                    // seller (1027 to each, 11284 the slot taken off for both)
                    Session seller = inWorld(in.readInt());
                    byte slot = in.readByte();
                    Item item = seller == null || !seller.hero.vending ? null : (Item) seller.hero.stall.get((int) slot);
                    int price = item == null ? 0 : item.price * Math.max(1, item.count);
                    if (item == null || price > session.hero.gold) {
                        break;
                    }
                    seller.hero.stall.remove((int) slot);
                    session.hero.gear.put(free(session.hero.gear), item);
                    session.hero.gold -= price;
                    seller.hero.gold += price;
                    for (Session side : new Session[] {session, seller}) {
                        DataOutputStream out = side.reply(1027);
                        out.writeByte(2);
                        out.writeInt(side == session ? -price : price);
                        out = side.reply(11284);
                        out.writeByte(sub);
                        out.writeByte(slot);
                        out.writeByte(0);
                        tell(side);
                    }
                } else if (sub == 2) {
                    bagTab(session, in.readByte());
                }
                break;
            }
            case 23811: {
                // a trade between two players (sub, the partner's id, ...), relayed to him as 23812
                // with the same sub: 1 asks him (his 23812 1: the asker's name and id); 3 lists the
                // bag's tab for the window (23813: the tab, page, the equipment tab's items not
                // offered, the other tabs empty), and the asker, whose window is not open yet, gets
                // 23812 1 in turn; 4 offers an equipment item (its id), 11 takes the offer at that
                // place back, 2 offers gold, 9 locks; 5 confirms: once both confirm, locked, the
                // items and gold change hands (1027 each's gold) and 23812 7 ends it for both;
                // 6 and 8 end it (cancelled, busy)
                byte sub = in.readByte();
                int id = in.readInt();
                if (session.hero == null) {
                    break;
                }
                Session other = sub == 1 ? inWorld(id) : session.trader;
                if (sub == 1) {
                    if (other == null || other == session || other.trader != null || session.trader != null) {
                        session.reply(23812).writeByte(8);
                    } else {
                        session.trader = other;
                        other.trader = session;
                        session.trade = new Trade();
                        other.trade = new Trade();
                        DataOutputStream out = other.reply(23812);
                        out.writeByte(1);
                        out.writeUTF(session.hero.name);
                        out.writeInt(session.hero.id);
                        tell(other);
                    }
                    break;
                }
                if (other == null) {
                    break;
                }
                Trade mine = session.trade, his = other.trade;
                DataOutputStream relay = sub == 3 || sub == 5 && his.confirmed && his.locked && mine.locked ? null : other.reply(23812);
                if (relay != null) {
                    relay.writeByte(sub);
                }
                if (sub == 3) {
                    byte tab = in.readByte();
                    DataOutputStream out = session.reply(23813);
                    out.writeByte(tab);
                    out.writeByte(0);
                    Vector<Integer> slots = new Vector<Integer>();
                    for (java.util.Enumeration e = session.hero.gear.keys(); tab == 0 && e.hasMoreElements();) {
                        Integer slot = (Integer) e.nextElement();
                        if (!mine.offer.contains(session.hero.gear.get(slot))) {
                            slots.addElement(slot);
                        }
                    }
                    out.writeByte(slots.size());
                    for (Integer slot : slots) {
                        detailed(out, slot, (Item) session.hero.gear.get(slot));
                    }
                    if (!his.open) {
                        DataOutputStream ask = other.reply(23812);
                        ask.writeByte(1);
                        ask.writeUTF(session.hero.name);
                        ask.writeInt(session.hero.id);
                    }
                    mine.open = true;
                } else if (sub == 4) {
                    in.readByte();
                    int item = in.readInt();
                    for (java.util.Enumeration e = session.hero.gear.elements(); e.hasMoreElements();) {
                        Item offered = (Item) e.nextElement();
                        if (offered.id == item && !mine.offer.contains(offered)) {
                            int place = mine.offer.indexOf(null);
                            mine.offer.setElementAt(offered, place);
                            relay.writeByte(0);
                            relay.writeUTF(offered.name);
                            relay.writeShort(offered.id);
                            relay.writeShort(1);
                            relay.writeByte(0);
                            relay.writeUTF("C\u1ea5p " + offered.level);
                            break;
                        }
                    }
                } else if (sub == 11) {
                    short place = in.readShort();
                    mine.offer.setElementAt(null, place);
                    relay.writeShort(place);
                } else if (sub == 2) {
                    mine.gold = Math.min(in.readInt(), session.hero.gold);
                    relay.writeInt(mine.gold);
                } else if (sub == 9) {
                    mine.locked = true;
                } else if (sub == 5) {
                    mine.confirmed = mine.locked && his.locked;
                    if (relay == null) {
                        exchange(session, other);
                        exchange(other, session);
                        for (Session both : new Session[] {session, other}) {
                            both.reply(23812).writeByte(7);
                            both.trader = null;
                            both.trade = null;
                        }
                    }
                } else {
                    session.trader = null;
                    other.trader = null;
                }
                tell(other);
                break;
            }
            case 3585: {
                // a skill (id, target kind, target, facing): the skill's strike, then its wait
                int skill = in.readInt();
                byte kind = in.readByte();
                int target = in.readInt() - 200;
                if (skill == SKILL && System.currentTimeMillis() >= session.skillReady
                        && strike(session, kind, target, SKILL_HIT)) {
                    session.skillReady = System.currentTimeMillis() + SKILL_WAIT;
                }
                break;
            }
            case 3603: {
                // a skill's level (1: one up, when the points and gold are there; 0: reset, the
                // points come back): the gold spent (1027) and the skill with the points left (3588)
                byte up = in.readByte();
                if (session.hero != null && in.readInt() == SKILL) {
                    Hero hero = session.hero;
                    if (up == 1 && hero.skillLevel < SKILL_TOP && hero.skillPoints >= SKILL_POINT && hero.gold >= SKILL_GOLD) {
                        hero.skillLevel++;
                        hero.skillPoints -= SKILL_POINT;
                        hero.gold -= SKILL_GOLD;
                        DataOutputStream out = session.reply(1027);
                        out.writeByte(2);
                        out.writeInt(-SKILL_GOLD);
                    } else if (up == 0) {
                        hero.skillPoints += (hero.skillLevel - 1) * SKILL_POINT;
                        hero.skillLevel = 1;
                    }
                    skill(session);
                }
                break;
            }
            case 1048: {
                // a heavenly book into a socket (book, socket): 0 asks for the books in the bag
                // (1057); a book held goes into an empty socket (1056, the skills again 3586)
                int book = in.readInt();
                byte socket = in.readByte();
                Hero hero = session.hero;
                if (hero != null && book == 0) {
                    DataOutputStream out = session.reply(1057);
                    out.writeByte(hero.book ? 1 : 0);
                    if (hero.book) {
                        out.writeInt(BOOK);
                        out.writeShort(BOOK);
                        out.writeShort(0);
                        out.writeByte(1);
                        out.writeUTF(BOOK_NAME);
                        out.writeUTF(BOOK_TEXT);
                    }
                } else if (hero != null && book == BOOK && hero.book && socket >= 0 && socket < SOCKETS && hero.sockets[socket] == 0) {
                    hero.book = false;
                    hero.sockets[socket] = BOOK;
                    session.reply(1056).writeInt(BOOK);
                    skills(session);
                }
                break;
            }
            case 1043: {
                // a shortcut put on a bar slot (kind: 1 a function, 2 a skill, 3 an item; its id;
                // the slot): the bar keeps it there, off the slot it had, as the client does
                byte kind = in.readByte();
                int id = in.readInt();
                byte slot = in.readByte();
                if (session.hero != null && slot >= 0 && slot < 26) {
                    int[][] bar = session.hero.bar;
                    for (int other = 0; other < 26; other++) {
                        if (bar[other] != null && bar[other][0] == kind && bar[other][1] == id) {
                            bar[other] = null;
                        }
                    }
                    bar[slot] = new int[] {kind, id};
                }
                break;
            }
            case 1044: {
                // the walking keys' slots (up, left, right, down): the bar's walking functions (1 to 4) move there
                int[][] bar = session.hero == null ? null : session.hero.bar;
                for (int key = 1; bar != null && key <= 4; key++) {
                    byte slot = in.readByte();
                    for (int other = 0; other < 26; other++) {
                        if (bar[other] != null && bar[other][0] == 1 && bar[other][1] == key || other == slot || other == slot + 13) {
                            bar[other] = null;
                        }
                    }
                    bar[slot] = new int[] {1, key};
                }
                break;
            }
            case 11524: {
                // pick up a drop: it goes (7447) and a potion is offered for a roll (7446)
                int bag = in.readInt() - 300;
                if (session.hero != null && bag >= 0 && bag < MONSTERS && session.drops[bag]) {
                    session.drops[bag] = false;
                    DataOutputStream out = session.reply(7447);
                    out.writeInt(300 + bag);
                    out.writeByte(MONSTER_ROW);
                    session.potion();
                }
                break;
            }
            case 7434: {
                // gather a resource node (id): the herb bush closes (11541: id, row, open 0) and a
                // potion is offered for a roll (7446)
                if (session.hero != null && in.readInt() == NODE && session.hero.map == FIRST_MAP && !session.gathered) {
                    session.gathered = true;
                    DataOutputStream out = session.reply(11541);
                    out.writeInt(NODE);
                    out.writeByte(NODE_ROW);
                    out.writeByte(0);
                    session.potion();
                }
                break;
            }
            case 11525:
                // open a chest (id): it opens (11540: id, row) and its potion goes into the bag
                if (session.hero != null && in.readInt() == CHEST && session.hero.map == FIRST_MAP && !session.opened) {
                    session.opened = true;
                    DataOutputStream out = session.reply(11540);
                    out.writeInt(CHEST);
                    out.writeByte(CHEST_ROW);
                    session.potions++;
                    chatLine(session, "B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " + POTION);
                }
                break;
            case 11537:
                // use a linked map object (id): the gate takes the hero beside the dungeon's portal
                if (session.hero != null && in.readInt() == GATE && session.hero.map == FIRST_MAP) {
                    travel(session, FIRST_MAP, DUNGEON_COL + 1, DUNGEON_ROW);
                }
                break;
            case 11521: {
                // talk to the merchant (NPC id, layer 0): his dialog (11522, type 1, action 0) with
                // his choices (TALKS); a choice (id, layer, function): a page (type 2,
                // action = function) whose text the function gives, with one option; function 3
                // asks instead whether to set this place as the respawn point (7461: level 1, job 0);
                // function 5 opens the warehouse, and with (index, slot, version, count) moves an
                // item in or out first
                int npc = in.readInt();
                byte layer = in.readByte();
                if (session.hero != null && npc == GUARD) {
                    found(session, layer, in);
                    break;
                }
                if (session.hero == null || npc != 100) {
                    break;
                }
                boolean talk = in.available() == 0;
                int function = talk ? 0 : in.readInt();
                if (function == QUEST) {
                    quest(session, npc, layer, layer == 0 ? -1 : in.available() > 0 ? in.readInt() : 0);
                    break;
                }
                if (function == MAILBOX + 1 && in.available() == 0) {
                    // the reply form's attach: its screen (31, 11522 type 6, layer 10: no goods of
                    // its own, one option, "Đính Kèm", whose step asks for the recipient's name)
                    // over the bag's equipment (11282, first: its size sizes the screen's grid)
                    bagTab(session, (byte) 1);
                    DataOutputStream out = session.reply(11522);
                    out.writeInt(npc);
                    out.writeInt(function);
                    out.writeByte(10);
                    out.writeByte(6);
                    out.writeByte(4);
                    out.writeShort(0);
                    out.writeByte(0);
                    out.writeByte(1);
                    out.writeUTF("\u0110\u00ednh K\u00e8m");
                    out.writeByte(1);
                    out.writeByte(4);
                    out.writeUTF("Nh\u1eadp T\u00ean Nh\u00e2n V\u1eadt");
                    out.writeByte(2);
                    out.writeByte(32);
                    break;
                }
                if (function == MAILBOX + 1) {
                    // the parcel (a byte, the bag's slot, the item's type, the count, then the
                    // letter): the letter, the item with it, into the recipient's mailbox here
                    in.readByte();
                    Item item = (Item) session.hero.gear.get((int) in.readByte());
                    in.readInt();
                    in.readInt();
                    Mail letter = item == null ? null : deliver(session, in, true);
                    if (letter != null) {
                        letter.item = item;
                        session.hero.gear.values().remove(item);
                    }
                    mailbox(session, npc, layer);
                    break;
                }
                if (function == MAILBOX) {
                    byte action = in.available() > 0 ? in.readByte() : -1;
                    if (action == 5) {
                        // a letter (the reply form's send) into the recipient's mailbox here
                        if (deliver(session, in, true) == null) {
                            break;
                        }
                    } else if (action >= 0) {
                        parcel(session, action, in.readInt());
                    }
                    mailbox(session, npc, layer);
                    break;
                }
                if (function == WAREHOUSE) {
                    if (in.available() > 0) {
                        in.readByte();
                        byte slot = in.readByte();
                        in.readInt();
                        store(session, layer, slot, in.readInt());
                    }
                    warehouse(session, npc);
                    break;
                }
                if (function == 1 && session.hero.quest == 1) {
                    // the greeting is the quest's goal (3848: quest, goal, done, its text, the quest done)
                    session.hero.quest = 2;
                    DataOutputStream out = session.reply(3848);
                    out.writeInt(QUEST);
                    out.writeInt(1);
                    out.writeByte(1);
                    out.writeUTF(QUEST_GOAL);
                    out.writeByte(1);
                }
                if (function == SHOP) {
                    shop(session, npc, true);
                    break;
                }
                Hero lover = session.hero.lover;
                if (function == WEDDING && lover != null && inWorld(lover.id) != null && lover.map == session.hero.map) {
                    // the wedding: the lover is in the world on this map; both are married (23042 2)
                    session.hero.married = true;
                    lover.married = true;
                }
                if (function == 3) {
                    DataOutputStream out = session.reply(7461);
                    out.writeByte(1);
                    out.writeByte(0);
                    break;
                }
                DataOutputStream out = session.reply(11522);
                out.writeInt(npc);
                out.writeInt(function);
                out.writeByte(layer);
                out.writeByte(talk ? 1 : 2);
                if (talk) {
                    out.writeByte(TALKS.length);
                    for (int i = 0; i < TALKS.length; i++) {
                        out.writeInt(i == 6 ? MAILBOX : i + 1);
                        out.writeShort(0);
                        out.writeUTF(TALKS[i]);
                        out.writeByte(0);
                    }
                } else {
                    out.writeUTF(function == 1 ? "Xin ch\u00e0o, " + session.hero.name + "!"
                        : function == WEDDING ? (session.hero.married ? "Ch\u00fac m\u1eebng hai b\u1ea1n \u0111\u00e3 k\u1ebft h\u00f4n!" : "H\u00e3y c\u00f9ng ng\u01b0\u1eddi y\u00eau t\u1edbi \u0111\u00e2y.")
                        : "C\u1ed5ng \u1edf c\u1ed9t " + PORTAL_COL + ", h\u00e0ng " + PORTAL_ROW + ".");
                    out.writeByte(1);
                    out.writeUTF("T\u1ea1m bi\u1ec7t");
                    out.writeByte(0);
                }
                break;
            }
            case 11527: {
                // the merchant's shop (item id, 2 buy / 3 sell, quantity): a purchase costs
                // POTION_PRICE gold a potion, when the gold is there (else 23809), a sale gives
                // POTION_SELL for each potion of the stack; the gold (1027) and the potions again
                int item = in.readInt();
                short mode = in.readShort();
                int count = in.readByte();
                if (session.hero == null || item != 1 || count <= 0) {
                    break;
                }
                int gold = mode == 2 ? -POTION_PRICE * count : POTION_SELL * session.potions;
                if (mode == 2 && session.hero.gold < -gold) {
                    chatLine(session, "S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
                    break;
                }
                if (mode != 2 && (mode != 3 || session.potions == 0)) {
                    break;
                }
                session.potions = mode == 2 ? session.potions + count : 0;
                session.hero.gold += gold;
                DataOutputStream out = session.reply(1027);
                out.writeByte(2);
                out.writeInt(gold);
                shop(session, 100, false);
                break;
            }
            case 15110:
                topUpWays(session);
                break;
            case 15111:
            case 15126: {
                // the card value picked (a token, or none): what it buys (15110: name, amount,
                // the diamonds, its type and code)
                DataOutputStream out = session.reply(15110);
                out.writeUTF(CARD);
                out.writeInt(CARD_VALUE);
                out.writeInt(CARD_VALUE / 100);
                out.writeByte(1);
                out.writeShort(1);
                break;
            }
            case 15120: {
                // a card (diamonds, serial, code): payment is outside, so every top-up is
                // refused (23809, a popup); the history keeps it
                in.readInt();
                String serial = in.readUTF();
                in.readUTF();
                session.topUps.addElement(CARD + " " + serial + ": " + REFUSED);
                DataOutputStream out = session.reply(23809);
                out.writeByte(0);
                out.writeUTF(REFUSED);
                out.writeByte(1);
                break;
            }
            case 15123: {
                // the top-up history (1 or 2): its details (15124), a line for each card tried
                in.readByte();
                String lines = "";
                for (int i = 0; i < session.topUps.size(); i++) {
                    lines += session.topUps.elementAt(i) + "\n";
                }
                session.reply(15124).writeUTF(lines.length() == 0 ? "Ch\u01b0a n\u1ea1p l\u1ea7n n\u00e0o." : lines);
                break;
            }
            case 3843:
                if (session.hero != null) {
                    quests(session);
                }
                break;
            case 3841:
                // a quest's details (1: text, exp, gold and goal; 2: the rewards), 3856
                if (session.hero != null) {
                    byte part = in.readByte();
                    if (in.readInt() == QUEST && session.hero.quest > 0) {
                        DataOutputStream out = session.reply(3856);
                        out.writeByte(part);
                        out.writeInt(QUEST);
                        if (part == 1) {
                            out.writeUTF(QUEST_GOAL + ".");
                            out.writeInt(100);
                            out.writeInt(50);
                            out.writeByte(1);
                            out.writeInt(1);
                            out.writeByte(session.hero.quest == 2 ? 1 : 0);
                            out.writeUTF(QUEST_GOAL);
                            out.writeByte(1);
                        } else {
                            out.writeByte(REWARDS.length);
                            for (int i = 0; i < REWARDS.length; i++) {
                                out.writeInt(11 + i);
                                reward(out, REWARDS[i]);
                            }
                            out.writeByte(1);
                            reward(out, POTION);
                            out.writeInt(0);
                        }
                    }
                }
                break;
            case 3842: {
                // a quest (3 and taken: give it up, 3857 2; otherwise go to where it is given, beside the merchant)
                byte sub = in.readByte();
                if (session.hero != null && in.readInt() == QUEST) {
                    if (sub == 3 && session.hero.quest > 0) {
                        session.hero.quest = 0;
                        questResult(session, 2);
                    } else {
                        travel(session, FIRST_MAP, npcCol(0), SPAWN_ROW - 2);
                    }
                }
                break;
            }
            case 7170: {
                // use an item (id, target kind, target): a potion heals 50 HP (7186); the pet's id is its strike
                int item = in.readInt();
                if (item == PET && session.pet) {
                    // the pet joins the hero's swing (its id, the target's kind and id)
                    byte kind = in.readByte();
                    strike(session, kind, in.readInt() - 200, PET_HIT);
                } else if (session.hero != null && item == WHISTLE) {
                    whistle(session);
                } else if (session.hero != null && item == HORN) {
                    // the world channel's form (its mode, sent back with the line)
                    session.reply(7460).writeByte(1);
                }
                if (session.hero != null && item == 1) {
                    drink(session);
                }
                break;
            }
            case 7461:
                // (level, job) level 1: the hero's place is his respawn point
                if (session.hero != null && in.readByte() == 1) {
                    session.respawn = new int[] {session.hero.map, session.hero.col, session.hero.row};
                }
                break;
            case 7446: {
                // a roll for an offered potion (id, 1 roll or 0 give up): the hero alone wins it
                in.readShort();
                boolean roll = in.readByte() == 1;
                if (session.hero != null && session.offered > 0) {
                    session.offered--;
                    if (roll) {
                        session.potions++;
                    }
                    chatLine(session, (roll ? "B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " : "B\u1ea1n t\u1eeb b\u1ecf ") + POTION);
                }
                break;
            }
            case 23833: {
                // the rankings: mode 0, their tree (23841: each category, its rankings, each
                // ranking's row options; an entry is id, name, kind, has children); mode 1, a
                // ranking (kind, ranking id; kind 3 adds two bytes, the last one a race): its page
                // (23840), all characters by level, of that race only for kind 3
                if (session.hero == null) {
                    break;
                }
                if (in.readByte() == 0) {
                    DataOutputStream out = session.reply(23841);
                    out.writeByte(1);
                    out.writeByte(1);
                    out.writeUTF(LEVEL);
                    out.writeByte(0);
                    out.writeByte(1);
                    out.writeByte(1);
                    out.writeByte(1);
                    out.writeUTF(LEVEL);
                    out.writeByte(1);
                    out.writeByte(1);
                    out.writeByte(RACES.length);
                    for (int i = 0; i < RACES.length; i++) {
                        out.writeByte(i + 1);
                        out.writeUTF(RACES[i]);
                        out.writeByte(3);
                    }
                } else {
                    byte kind = in.readByte();
                    in.readByte();
                    int race = 0;
                    if (kind == 3) {
                        in.readByte();
                        race = in.readByte();
                    }
                    ranking(session, race);
                }
                break;
            }
            case 23843:
                // the activities (a byte): their list (23845: count, each its id, name and the level it is open from)
                if (session.hero != null) {
                    DataOutputStream out = session.reply(23845);
                    out.writeInt(EVENTS.length);
                    for (int i = 0; i < EVENTS.length; i++) {
                        out.writeInt(i + 1);
                        out.writeUTF(EVENTS[i]);
                        out.writeInt(1);
                    }
                }
                break;
            case 23844: {
                // an activity's description (its id): 23846, from the map, the duel's times and who is in the world
                int event = in.readInt();
                if (session.hero == null || event < 1 || event > EVENTS.length) {
                    break;
                }
                session.reply(23846).writeUTF(event == 1
                    ? EVENTS[0] + ": c\u1ed5ng \u1edf B\u1ea3n \u0110\u1ed3 " + FIRST_MAP + " c\u1ed9t " + DUNGEON_COL + " h\u00e0ng " + DUNGEON_ROW
                        + ". Qu\u00e1i v\u1eadt " + MONSTER_HP + " m\u00e1u khi d\u1ec5 v\u00e0 " + 2 * MONSTER_HP + " m\u00e1u khi kh\u00f3."
                    : EVENTS[1] + ": m\u1eddi ng\u01b0\u1eddi ch\u01a1i c\u00f9ng c\u1ea5p b\u1eaft \u0111\u1ea7u sau " + DUEL_DELAY
                        + " gi\u00e2y v\u00e0 k\u00e9o d\u00e0i " + DUEL_TIME + " gi\u00e2y. \u0110ang trong th\u1ebf gi\u1edbi " + this.world.size() + " ng\u01b0\u1eddi.");
                break;
            }
            case 23847:
                // the activities' list closed: nothing to answer
                break;
            case 24321: {
                // the relation lists (mode, type 1 friends, 2 unfriendly, 3 enemies; a name unless
                // mode 1): 1 the list (24322: each one's id, name, whether online, then level, class
                // and gender, or two bytes), 2 add a character by name (24323), 3 delete one
                byte mode = in.readByte();
                byte type = in.readByte();
                if (session.hero == null || type < 1 || type > 3) {
                    break;
                }
                Vector<String> names = session.hero.relations.elementAt(type - 1);
                if (mode == 1) {
                    // a character deleted since is left out
                    Vector<Hero> heroes = new Vector<Hero>();
                    for (String name : names) {
                        if (findHero(name) != null) {
                            heroes.addElement(findHero(name));
                        }
                    }
                    DataOutputStream out = session.reply(24322);
                    out.writeByte(type);
                    out.writeShort(heroes.size());
                    for (Hero hero : heroes) {
                        out.writeInt(hero.id);
                        out.writeUTF(hero.name);
                        out.writeByte(inWorld(hero.id) != null ? 1 : 0);
                        if (inWorld(hero.id) != null) {
                            out.writeByte(hero.level);
                        }
                        out.writeByte(hero.job);
                        out.writeByte(hero.gender);
                    }
                    break;
                }
                String name = in.readUTF();
                Hero hero = findHero(name);
                if (mode == 3) {
                    names.removeElement(name);
                } else if (mode == 2 && hero == null) {
                    chatLine(session, "Nh\u00e2n v\u1eadt \u201c" + name + "\u201d kh\u00f4ng t\u1ed3n t\u1ea1i!");
                } else if (mode == 2 && !names.contains(name)) {
                    names.addElement(name);
                    DataOutputStream out = session.reply(24323);
                    out.writeByte(type);
                    out.writeInt(hero.id);
                    out.writeUTF(hero.name);
                    out.writeByte(hero.level);
                    out.writeByte(hero.job);
                    out.writeByte(hero.gender);
                }
                break;
            }
            case 1045:
            case 1047: {
                // a character's info (1045: type 1 and his id, otherwise his name; 1047: his name):
                // 1043, its text
                Hero hero = null;
                String name;
                if (code == 1045 && in.readByte() == 1) {
                    hero = findHero(in.readInt());
                    name = "";
                } else {
                    name = in.readUTF();
                    hero = findHero(name);
                }
                if (session.hero != null) {
                    session.reply(1043).writeUTF(hero == null ? "Kh\u00f4ng t\u00ecm th\u1ea5y nh\u00e2n v\u1eadt \u201c" + name + "\u201d."
                        : "T\u00ean Nh\u00e2n V\u1eadt: " + hero.name + "\nC\u1ea5p \u0110\u1ed9: " + hero.level + "\nCh\u1ee7ng T\u1ed9c: " + RACES[hero.race - 1]
                            + "\n" + (inWorld(hero.id) != null ? "\u0110ang tr\u1ef1c tuy\u1ebfn" : "Kh\u00f4ng tr\u1ef1c tuy\u1ebfn"));
                }
                break;
            }
            case 11297: {
                // master and apprentice: 1 the list (11299); 2 leave the master; 3 (an
                // apprentice's id) let him go; the list again
                byte sub = in.readByte();
                Hero hero = session.hero;
                if (hero == null) {
                    break;
                }
                if (sub == 2 && hero.master != null) {
                    hero.master.apprentices.removeElement(hero);
                    hero.master = null;
                } else if (sub == 3) {
                    int id = in.readInt();
                    for (Hero apprentice : hero.apprentices) {
                        if (apprentice.id == id) {
                            hero.apprentices.removeElement(apprentice);
                            apprentice.master = null;
                            break;
                        }
                    }
                }
                mentors(session);
                break;
            }
            case 11298: {
                // master and apprentice (what, a player's id): 1 "take me as your master" / 2 "take
                // me as your apprentice", to that player in the world (11298: what, the asker's id
                // and name); his answer on the asker: 3 / 4 yes (they are bound), 5 / 6 no; the
                // asker hears it in the chat line
                byte what = in.readByte();
                Session other = inWorld(in.readInt());
                if (session.hero == null || other == null || other == session) {
                    break;
                }
                if (what == 1 || what == 2) {
                    other.mentorAsker = session;
                    other.mentorAsk = what;
                    DataOutputStream out = other.reply(11298);
                    out.writeByte(what);
                    out.writeInt(session.hero.id);
                    out.writeUTF(session.hero.name);
                    tell(other);
                } else if (session.mentorAsker == other && what >= 3 && what <= 6) {
                    session.mentorAsker = null;
                    boolean yes = what <= 4;
                    if (yes) {
                        Hero master = session.mentorAsk == 1 ? other.hero : session.hero;
                        Hero apprentice = master == other.hero ? session.hero : other.hero;
                        if (apprentice.master != null) {
                            apprentice.master.apprentices.removeElement(apprentice);
                        }
                        apprentice.master = master;
                        master.apprentices.addElement(apprentice);
                    }
                    chatLine(other, session.hero.name + (yes ? " \u0111\u00e3 \u0111\u1ed3ng \u00fd!" : " t\u1eeb ch\u1ed1i!"));
                    tell(other);
                }
                break;
            }
            case 23041: {
                // marriage: 1 the relationship (23042); the married: 3 divorces (23042 again),
                // 4 takes the hero beside the spouse in the world
                byte sub = in.readByte();
                Hero spouse = session.hero == null ? null : session.hero.lover;
                if (sub == 3 && spouse != null && spouse.married) {
                    spouse.lover = null;
                    spouse.married = false;
                    session.hero.lover = null;
                    session.hero.married = false;
                }
                if (sub == 4 && spouse != null && spouse.married && inWorld(spouse.id) != null) {
                    travel(session, spouse.map, spouse.col + 1, spouse.row);
                } else if (session.hero != null && sub != 4) {
                    lover(session);
                }
                break;
            }
            case 11528: {
                // marriage (what, a name): 1 chooses that character as the lover, 2 breaks up with
                // him; the relationship again (23042); an unknown name is refused with a notice
                byte what = in.readByte();
                Hero other = findHero(in.readUTF());
                Hero hero = session.hero;
                if (hero == null) {
                    break;
                }
                if (what == 1 && (other == null || other == hero)) {
                    chatLine(session, "Nh\u00e2n v\u1eadt kh\u00f4ng t\u1ed3n t\u1ea1i!");
                    break;
                }
                if (what == 1 || (what == 2 && other != null && other == hero.lover)) {
                    Hero[] both = {hero, other};
                    for (int i = 0; i < 2; i++) {
                        if (both[i].lover != null) {
                            both[i].lover.lover = null;
                            both[i].lover.married = false;
                        }
                        both[i].married = false;
                    }
                    hero.lover = what == 1 ? other : null;
                    other.lover = what == 1 ? hero : null;
                    lover(session);
                }
                break;
            }
            case 23814:
                // the mailbox: its letters (23817)
                if (session.hero != null) {
                    mailbox(session);
                }
                break;
            case 23815: {
                // a letter into the recipient's mailbox
                if (session.hero != null) {
                    deliver(session, in, false);
                }
                break;
            }
            case 23816: {
                // a letter (0 read, 2 deleted; its id): marked read, or out of the mailbox
                byte sub = in.readByte();
                int id = in.readInt();
                for (int i = 0; session.hero != null && i < session.hero.mail.size(); i++) {
                    if (session.hero.mail.elementAt(i).id == id) {
                        if (sub == 2) {
                            session.hero.mail.removeElementAt(i);
                        } else {
                            session.hero.mail.elementAt(i).read = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 1027:
                // revive: full HP at the respawn point (the map's spawn until one is set)
                if (session.hero != null && session.heroHp == 0) {
                    session.heroHp = HERO_HP;
                    int[] at = session.respawn != null ? session.respawn : new int[] {session.hero.map, SPAWN_COL, SPAWN_ROW};
                    travel(session, at[0], at[1], at[2]);
                }
                break;
            case 10756:
                // the map is loaded again: who is there, and the player's HP as it now is
                if (session.hero != null) {
                    units(session, session.reply(10763));
                    node(session);
                    gate(session);
                    Arrays.fill(session.monsterHp, monsterHp(session.hero));
                    Arrays.fill(session.drops, false);
                    session.hp(2, session.hero.id, session.heroHp, 0);
                    arrive(session);
                    if (session.hero.map == DUNGEON) {
                        // in the dungeon: the field it was entered from summons the hero back to
                        // its spawn (11572: map, column, row, the question)
                        session.offer = new int[] {FIRST_MAP, SPAWN_COL, SPAWN_ROW};
                        DataOutputStream out = session.reply(11572);
                        out.writeInt(FIRST_MAP);
                        out.writeInt(SPAWN_COL);
                        out.writeByte(SPAWN_ROW);
                        out.writeUTF("B\u1ea1n \u0111\u01b0\u1ee3c tri\u1ec7u t\u1eadp v\u1ec1 B\u1ea3n \u0110\u1ed3 " + FIRST_MAP + ". \u0110i ngay?");
                    }
                }
                break;
            case 7681: {
                // a chat line (channel, the receiver on the private channel 0, the text) to the
                // channel's members: 0 the receiver and the sender, 1 (world) everyone, 2 (area)
                // those on the sender's map, 10 (race) those of his race; a team (3) or guild (4)
                // nobody has here, and a receiver not in the world, get a notice
                byte channel = in.readByte();
                String receiver = channel == 0 ? in.readUTF() : "";
                String text = in.readUTF();
                if (session.hero == null) {
                    break;
                }
                Vector<Session> members = new Vector<Session>();
                for (Session other : this.world) {
                    if (channel == 0 ? other.hero.name.equals(receiver) || other == session : channel == 1
                            || channel == 2 && other.hero.map == session.hero.map || channel == 10 && other.hero.race == session.hero.race) {
                        members.addElement(other);
                    }
                }
                if (channel == 3 || channel == 4) {
                    chatLine(session, channel == 3 ? "B\u1ea1n ch\u01b0a c\u00f3 t\u1ed5 \u0111\u1ed9i!" : "B\u1ea1n ch\u01b0a c\u00f3 bang h\u1ed9i!");
                } else if (channel == 0 && members.size() < 2) {
                    chatLine(session, receiver + " kh\u00f4ng tr\u1ef1c tuy\u1ebfn!");
                } else {
                    say(members, session, channel, receiver, text);
                }
                break;
            }
            case 7462: {
                // an item's link in a chat line (its id): its brief details (7462: name, 0, quality,
                // text, price), of the first hero in the world who has it in his bag or wears it
                int id = in.readInt();
                Item found = null;
                for (Session other : this.world) {
                    for (Hashtable items : new Hashtable[] {other.hero.gear, other.hero.worn}) {
                        for (Object item : items.values()) {
                            found = found == null && ((Item) item).id == id ? (Item) item : found;
                        }
                    }
                }
                if (found != null) {
                    DataOutputStream out = session.reply(7462);
                    out.writeUTF(found.name);
                    out.writeByte(0);
                    out.writeByte(0);
                    out.writeUTF("Trang b\u1ecb c\u1ea5p " + found.level + ".");
                    out.writeInt(found.price);
                }
                break;
            }
            case 7460: {
                // a line on the world channel (the form's mode, the text): to everyone, as world chat
                in.readByte();
                String text = in.readUTF();
                if (session.hero != null) {
                    say(this.world, session, (byte) 1, "", text);
                }
                break;
            }
            case 750:
                // change character (750) and escape lag (1041): the hero leaves the world and the
                // client logs in again (630)
            case 1041:
                leave(session);
                session.reply(1041);
                break;
            case 15364: {
                // a question to a GM (topic, text): it is open (15361 1) and the GM, who is not
                // rebuilt, answers it at once (15362: who, the question, the lines so far, the text)
                byte topic = in.readByte();
                String text = in.readUTF();
                session.question = this.nextId++;
                session.lines = 1;
                session.reply(15361).writeByte(1);
                DataOutputStream out = session.reply(15362);
                out.writeUTF("GM");
                out.writeInt(session.question);
                out.writeInt(session.lines);
                out.writeUTF("(" + topic + ") " + text);
                break;
            }
            case 15362: {
                // the player's reply to the GM (who, the question, the lines, the text): the GM closes
                // the question and asks for a rating (15363)
                in.readUTF();
                int question = in.readInt();
                if (question == session.question) {
                    session.lines++;
                    session.reply(15363).writeInt(question);
                }
                break;
            }
            case 15363:
                // the rating (the question, the rating): the question is no longer open
                if (in.readInt() == session.question) {
                    session.question = 0;
                    session.reply(15361).writeByte(0);
                }
                break;
            case 15365: {
                // the network check's ping: its number and send time come back with the stand-in's clock
                int number = in.readInt();
                long sent = in.readLong();
                long now = System.currentTimeMillis();
                DataOutputStream out = session.reply(15366);
                out.writeInt(number);
                out.writeLong(sent);
                out.writeLong(now);
                out.writeLong(now);
                out.writeUTF("");
                break;
            }
            case 14849:
                // the system settings' auto-sell (5, 0, the quality): kept for the character
                if (session.hero != null && in.readByte() == 5 && in.available() == 5) {
                    in.readInt();
                    session.hero.autoSell = in.readByte();
                }
                break;
            default:
                // heartbeats (5120), the title's refresh (661) and what this stand-in does not serve
                break;
        }
    }

    /** The whistle calls the pet or sends it away (14852, hidden 1). */
    static void whistle(Session session) throws IOException {
        session.pet = !session.pet;
        DataOutputStream out = session.reply(14852);
        out.writeInt(PET);
        out.writeInt(session.hero.id);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        // its picture, its frames (2: four a direction), a byte, its name, its food,
        // its icon, and whether it is hidden
        out.writeShort(1);
        out.writeShort(2);
        out.writeByte(0);
        out.writeUTF("Ti\u1ec3u H\u1ed5");
        out.writeInt(0);
        out.writeShort(1);
        out.writeShort(session.pet ? 0 : 1);
    }

    /**
     * The merchant's shop (11522 type 6, action SHOP): layer 2 its goods' slots and tab (list format 4;
     * the potion, its price and how many one buys at most), layer 3 the bag's potions' tab, which one
     * sells from (its name, slots, the potions); after a purchase or sale only the potions' tab.
     */
    static void shop(Session session, int npc, boolean goods) throws IOException {
        for (int layer = goods ? 2 : 3; layer <= 3; layer++) {
            DataOutputStream out = session.reply(11522);
            out.writeInt(npc);
            out.writeInt(SHOP);
            out.writeByte(layer);
            out.writeByte(6);
            out.writeByte(4);
            if (layer == 2) {
                out.writeByte(BAG);
                out.writeByte(1);
                out.writeUTF(GOODS);
            } else {
                out.writeUTF(POTIONS);
                out.writeByte(BAG);
            }
            int count = layer == 2 ? -1 : session.potions;
            out.writeByte(count == 0 ? 0 : 1);
            if (count != 0) {
                out.writeByte(0);
                out.writeInt(1);
                out.writeShort(1);
                out.writeUTF(POTION);
                out.writeByte(0);
                out.writeShort(count);
                out.writeInt(layer == 2 ? POTION_PRICE : POTION_SELL);
                out.writeByte(1);
                out.writeShort(99);
                out.writeUTF("M\u00e1u +50");
            }
            out.writeByte(0);
        }
    }

    /** A potion, if the bag holds one and the hero lives, heals up to 50 HP (7186). */
    /**
     * The warehouse (the bag's layer: 10 the warehouse, 21 the equipment tab, 22 the potions): an
     * item of the bag into the first free slot, or the count of potions onto those stored; out of
     * the warehouse, an equipment item into the bag's first free slot, potions into the bag.
     */
    static void store(Session session, int layer, int slot, int count) {
        Hashtable storage = session.hero.storage, gear = session.hero.gear;
        Item potions = null;
        for (java.util.Enumeration e = storage.elements(); e.hasMoreElements();) {
            Item item = (Item) e.nextElement();
            if (item.id == 1) {
                potions = item;
            }
        }
        if (layer == 10 && storage.containsKey(slot)) {
            Item item = (Item) storage.get(slot);
            if (item.id != 1) {
                gear.put(free(gear), storage.remove(slot));
            } else if (count <= item.count) {
                item.count -= count;
                session.potions += count;
                if (item.count == 0) {
                    storage.remove(slot);
                }
            }
        } else if (layer == 21 && gear.containsKey(slot)) {
            storage.put(free(storage), gear.remove(slot));
        } else if (layer == 22 && session.potions > 0 && count <= session.potions) {
            if (potions == null) {
                potions = new Item(1, POTION, 0, 1, 1);
                potions.count = 0;
                storage.put(free(storage), potions);
            }
            potions.count += count;
            session.potions -= count;
        }
    }

    static int free(Hashtable slots) {
        int free = 0;
        while (slots.containsKey(free)) {
            free++;
        }
        return free;
    }

    /**
     * A letter (recipient, title, text) from the hero into the recipient's mailbox, or his
     * merchant's mailbox; an unknown name is refused with a notice in the chat line (null).
     */
    private Mail deliver(Session session, DataInputStream in, boolean parcel) throws IOException {
        Hero to = findHero(in.readUTF());
        if (to == null) {
            chatLine(session, "Nh\u00e2n v\u1eadt kh\u00f4ng t\u1ed3n t\u1ea1i!");
            return null;
        }
        Mail letter = new Mail();
        letter.id = ++this.nextId;
        letter.sender = session.hero.name;
        letter.title = in.readUTF();
        letter.text = in.readUTF();
        letter.date = new SimpleDateFormat("dd/MM").format(new Date());
        (parcel ? to.parcels : to.mail).addElement(letter);
        return letter;
    }

    /**
     * The mailbox's action (its option's index, the letter): 0 claims its potions, 3 deletes it,
     * 4 marks it read; the pages (1, 2) are one.
     */
    static void parcel(Session session, byte action, int id) {
        for (int i = 0; i < session.hero.parcels.size(); i++) {
            Mail letter = session.hero.parcels.elementAt(i);
            if (letter.id == id) {
                if (action == 0) {
                    session.potions += letter.potions;
                    letter.potions = 0;
                    if (letter.item != null) {
                        session.hero.gear.put(free(session.hero.gear), letter.item);
                        letter.item = null;
                    }
                } else if (action == 3) {
                    session.hero.parcels.removeElementAt(i);
                } else if (action == 4) {
                    letter.read = true;
                }
                return;
            }
        }
    }

    /**
     * 11522 type 11, the mailbox (action MAILBOX): each letter (id, title, sender, date, kind, text,
     * read, the goods' icon (-1 none), name, quality and count), then, with letters, its options.
     */
    static void mailbox(Session session, int npc, byte layer) throws IOException {
        DataOutputStream out = session.reply(11522);
        out.writeInt(npc);
        out.writeInt(MAILBOX);
        out.writeByte(layer);
        out.writeByte(11);
        out.writeShort(0);
        Vector<Mail> parcels = session.hero.parcels;
        out.writeByte(parcels.size());
        for (Mail letter : parcels) {
            out.writeInt(letter.id);
            out.writeUTF(letter.title);
            out.writeUTF(letter.sender);
            out.writeUTF(letter.date);
            out.writeByte(letter.kind);
            out.writeUTF(letter.text);
            out.writeByte(letter.read ? 1 : 0);
            out.writeShort(letter.potions > 0 ? 1 : letter.item != null ? letter.item.id : -1);
            out.writeUTF(letter.potions > 0 ? POTION : letter.item != null ? letter.item.name : "");
            out.writeByte(0);
            out.writeShort(letter.item != null ? 1 : letter.potions);
        }
        if (!parcels.isEmpty()) {
            out.writeByte(PARCEL_OPTIONS.length);
            for (String option : PARCEL_OPTIONS) {
                out.writeUTF(option);
                out.writeByte(0);
            }
        }
    }

    /**
     * 11522 type 6, the warehouse (action WAREHOUSE): layer 10 its items (list format 4, its slot
     * count), then layers 21 and 22 the bag's equipment and potions' tabs (a name, its slot count,
     * its items), each with the two options of its popup.
     */
    static void warehouse(Session session, int npc) throws IOException {
        String[] names = {null, "Trang B\u1ecb", "Thu\u1ed1c"};
        Hashtable potions = new Hashtable();
        if (session.potions > 0) {
            Item item = new Item(1, POTION, 0, 1, 1);
            item.count = session.potions;
            potions.put(0, item);
        }
        Hashtable[] tables = {session.hero.storage, session.hero.gear, potions};
        for (int i = 0; i < 3; i++) {
            DataOutputStream out = session.reply(11522);
            out.writeInt(npc);
            out.writeInt(WAREHOUSE);
            out.writeByte(i == 0 ? 10 : 20 + i);
            out.writeByte(6);
            out.writeByte(4);
            if (i == 0) {
                out.writeShort(STORE);
            } else {
                out.writeUTF(names[i]);
                out.writeByte(BAG);
            }
            out.writeByte(tables[i].size());
            for (java.util.Enumeration e = tables[i].keys(); e.hasMoreElements();) {
                Integer slot = (Integer) e.nextElement();
                Item item = (Item) tables[i].get(slot);
                out.writeByte(slot);
                out.writeInt(item.id);
                out.writeShort(item.id);
                out.writeUTF(item.name);
                out.writeByte(0);
                out.writeShort(item.count);
                out.writeInt(0);
                out.writeByte(item.level);
                out.writeShort(item.id == 1 ? 99 : 1);
                out.writeUTF("");
            }
            out.writeByte(2);
            out.writeUTF(i == 0 ? "Xu\u1ea5t Ra" : "G\u1eedi V\u00e0o");
            out.writeByte(0);
            out.writeUTF("Xem Thu\u1ed9c T\u00ednh");
            out.writeByte(0);
        }
    }

    /** 7444, the materials tab in list format 4: the crystals (slot 0) and the charms (slot 1) held. */
    static void materials(Session session) throws IOException {
        int[] counts = {session.hero.gems, session.hero.charms};
        DataOutputStream out = session.reply(7444);
        out.writeByte(4);
        out.writeUTF("");
        out.writeByte(session.hero.bag[3]);
        out.writeByte((counts[0] > 0 ? 1 : 0) + (counts[1] > 0 ? 1 : 0));
        for (int i = 0; i < 2; i++) {
            if (counts[i] > 0) {
                out.writeByte(i);
                out.writeInt(i == 0 ? GEM : CHARM);
                out.writeShort(i == 0 ? GEM : CHARM);
                out.writeUTF(i == 0 ? GEM_NAME : CHARM_NAME);
                out.writeByte(0);
                out.writeShort(counts[i]);
                out.writeInt(0);
                out.writeByte(1);
                out.writeShort(99);
                out.writeUTF(i == 0 ? "Kh\u1ea3m v\u00e0o l\u1ed7 trang b\u1ecb." : "\u0110\u1ee5c l\u1ed7 trang b\u1ecb.");
            }
        }
    }

    static void drink(Session session) throws IOException {
        if (session.potions > 0 && session.heroHp > 0) {
            session.potions--;
            int heal = Math.min(50, HERO_HP - session.heroHp);
            session.heroHp += heal;
            session.hp(2, session.hero.id, session.heroHp, heal);
        }
    }

    /** The bag's equipment tab (7426) or what is worn (7425) in list format 1: slot, id, icon, name, a byte, its properties (1 equipment slot, 2 armour kind, 4 level, 5 quality, 38 most durability, -1 ends, text), enhancement, binding, durability, price, maker, two shorts, its cells. */
    static void list(DataOutputStream out, Hashtable items) throws IOException {
        out.writeByte(1);
        out.writeUTF("");
        out.writeByte(BAG);
        out.writeByte(items.size());
        for (java.util.Enumeration e = items.keys(); e.hasMoreElements();) {
            Integer slot = (Integer) e.nextElement();
            Item item = (Item) items.get(slot);
            out.writeByte(slot);
            out.writeInt(item.id);
            out.writeShort(item.id);
            out.writeUTF(item.name);
            out.writeByte(0);
            out.write(new byte[] {1, (byte) item.equip, 2, 1, 4, (byte) item.level, 5, 0, 38});
            out.writeShort(100);
            out.writeByte(-1);
            out.writeUTF("");
            out.writeByte(0);
            out.writeByte(item.bind);
            out.writeShort(100);
            out.writeInt(0);
            out.writeUTF("");
            out.writeShort(0);
            out.writeShort(0);
            out.writeByte(CELLS);
            out.write(item.cells);
        }
    }

    /**
     * 1042, the shortcut bar: empty but for the potion (key 1), the area map (key 2), the skill
     * (key 3), the players' block (key 4: on and off, whether players can be targeted), the pet whistle (key 5), the team
     * (key 6) and the guild (key 7) and the walking keys, slots 9 to 12 (up, left, right, down keys) holding the moves 1 to 4.
     */
    private static void bar(Session session, boolean skills) throws IOException {
        DataOutputStream bar = session.reply(1042);
        for (int slot = 0; slot < 26; slot++) {
            int[] shortcut = session.hero.bar[slot];
            if (shortcut == null || shortcut[0] == 2 && !skills) {
                bar.writeByte(0);
                continue;
            }
            bar.writeByte(shortcut[0]);
            bar.writeInt(shortcut[1]);
            if (shortcut[0] == 3) {
                // an item: its name, icon and seconds between uses (the potion 5 s, the whistle and the horn 1 s)
                int item = shortcut[1];
                bar.writeUTF(item == 1 ? POTION : item == WHISTLE ? "C\u00f2i Tr\u00e2n Th\u00fa" : item == HORN ? HORN_NAME : "");
                bar.writeShort(item == HORN ? HORN : 1);
                bar.writeInt(item == 1 ? 5 : 1);
                bar.writeInt(0);
                bar.writeShort(0);
            }
        }
    }

    /** 15112, the top-up's ways: one channel, a phone card, whose text tells of it, and its one card value. */
    private static void topUpWays(Session session) throws IOException {
        DataOutputStream out = session.reply(15112);
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF(CARD);
        out.writeUTF("N\u1ea1p b\u1eb1ng th\u1ebb c\u00e0o \u0111i\u1ec7n tho\u1ea1i.");
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF(CARD_VALUE + " \u0111");
        out.writeByte(1);
        out.writeUTF("M\u1ec7nh gi\u00e1 " + CARD_VALUE);
        out.writeInt(CARD_VALUE);
        out.writeUTF("");
    }

    /**
     * 1025, the player's stats as the info screen shows them: experience, HP, MP, the four base
     * stats (5 and the level), the swing's power, the rest 0 or empty, where he is, his gender, his
     * skill points.
     */
    private static void stats(Session session) throws IOException {
        Hero hero = session.hero;
        DataOutputStream out = session.reply(1025);
        int base = 5 + hero.level;
        int[] stats = {hero.exp, 0, MAX_EXP, 0, session.heroHp, HERO_HP, 0, 0, 50, 50, 0, 0, base, base, base, base, POWER / 10, POWER / 10};
        for (int i = 0; i < 30; i++) {
            out.writeInt(i < stats.length ? stats[i] : 0);
        }
        for (int i = 0; i < 4; i++) {
            out.writeUTF("");
        }
        for (int i = 0; i < 6; i++) {
            out.writeInt(0);
        }
        for (int i = 0; i < 3; i++) {
            out.writeUTF("");
        }
        out.writeShort(hero.map);
        out.writeUTF("B\u1ea3n \u0110\u1ed3 " + hero.map);
        out.writeByte(hero.gender);
        for (int i = 0; i < 4; i++) {
            out.writeUTF("");
        }
        out.writeShort(hero.skillPoints);
    }

    /**
     * A hit on a living monster (kind 3, its index): its HP (7186), its death at 0 (7185, status 4)
     * and its drop; while it lives it fights back. False when there is nothing to hit.
     */
    private boolean strike(Session session, byte kind, int target, int power) throws IOException {
        if (session.hero == null || session.heroHp <= 0 || kind != 3 || target < 0 || target >= MONSTERS || session.monsterHp[target] <= 0) {
            return false;
        }
        int hit = Math.min(power, session.monsterHp[target]);
        session.monsterHp[target] -= hit;
        session.hp(3, 200 + target, session.monsterHp[target], -hit);
        if (session.monsterHp[target] == 0) {
            session.death(3, 200 + target);
            // its experience (1028: shown, gained, now, to the next level) and gold (1027: shown in the chat, gained)
            session.hero.exp += KILL_EXP;
            session.hero.gold += KILL_GOLD;
            DataOutputStream gain = session.reply(1028);
            gain.writeByte(1);
            gain.writeInt(KILL_EXP);
            gain.writeInt(session.hero.exp % MAX_EXP);
            gain.writeInt(MAX_EXP);
            // each MAX_EXP of it is a level (1026 to him and the others on his map: the id, the
            // level, full HP and MP, the skill points); then his stats (1025) at the new level
            if (session.hero.exp >= MAX_EXP) {
                for (; session.hero.exp >= MAX_EXP; session.hero.exp -= MAX_EXP) {
                    session.hero.level = (byte) Math.min(99, session.hero.level + 1);
                    session.heroHp = HERO_HP;
                    Vector<Session> all = others(session);
                    all.addElement(session);
                    for (Session other : all) {
                        DataOutputStream up = other.reply(1026);
                        up.writeInt(session.hero.id);
                        up.writeByte(session.hero.level);
                        up.writeInt(HERO_HP);
                        up.writeInt(50);
                        up.writeShort(session.hero.skillPoints);
                    }
                }
                stats(session);
            }
            gain = session.reply(1027);
            gain.writeByte(2);
            gain.writeInt(KILL_GOLD);
            // its drop where it fell (7435: bag id, owner, open, column, row)
            session.drops[target] = true;
            DataOutputStream out = session.reply(7435);
            out.writeInt(300 + target);
            out.writeInt(200 + target);
            out.writeByte(1);
            out.writeByte(monsterCol(target));
            out.writeByte(MONSTER_ROW);
        }
        if (!session.angry[target] && session.monsterHp[target] > 0) {
            // the first hit is answered at once
            strikeBack(session);
        }
        session.angry[target] = session.monsterHp[target] > 0;
        combat(session);
        fightBack(session);
        return true;
    }

    /** A monster's strike on the player (7186), his death at 0 HP (7185, status 4). */
    private static void strikeBack(Session session) throws IOException {
        session.heroHp = Math.max(0, session.heroHp - MONSTER_HIT);
        session.hp(2, session.hero.id, session.heroHp, -MONSTER_HIT);
        if (session.heroHp == 0) {
            session.death(2, session.hero.id);
            session.died = System.currentTimeMillis();
            Arrays.fill(session.angry, false);
            combat(session);
        }
    }

    /**
     * 3586, the player's skills: the one skill, aimed (1) at an enemy (1), any weapon, at once and
     * free, and the heavenly book sockets; then 3593, its wait and what is left of it.
     */
    private static void skills(Session session) throws IOException {
        DataOutputStream out = session.reply(3586);
        out.writeShort(1);
        out.writeInt(SKILL);
        out.writeUTF(SKILL_NAME);
        out.writeByte(session.hero.skillLevel);
        out.writeByte(SKILL_TOP);
        out.writeShort(SKILL);
        out.writeUTF(SKILL_HIT + " s\u00e1t th\u01b0\u01a1ng.");
        out.writeByte(0);
        out.writeShort(SKILL_POINT);
        out.writeInt(SKILL_GOLD);
        out.writeByte(0);
        out.writeByte(1);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(REACH);
        out.writeByte(1);
        out.writeShort(0);
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(0);
        out.writeShort(0);
        // the three heavenly book sockets, 0 for an empty one
        out.writeByte(SOCKETS);
        for (int socket = 0; socket < SOCKETS; socket++) {
            out.writeInt(session.hero.sockets[socket]);
            if (session.hero.sockets[socket] != 0) {
                out.writeShort(BOOK);
                out.writeByte(1);
                out.writeShort(SKILL_POINT);
                out.writeUTF(BOOK_NAME);
                out.writeUTF(BOOK_TEXT);
            }
        }
        long left = Math.max(0, session.skillReady - System.currentTimeMillis());
        out = session.reply(3593);
        out.writeInt(SKILL);
        out.writeInt(SKILL_WAIT);
        out.writeInt((int) left);
        out.writeShort(1);
        out.writeByte(1);
        out.writeShort(REACH);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(0);
    }

    /** 3588, the skill (active, 1) by its name: its level and costs, and the player's skill points. */
    private static void skill(Session session) throws IOException {
        Hero hero = session.hero;
        DataOutputStream out = session.reply(3588);
        out.writeByte(1);
        out.writeUTF(SKILL_NAME);
        out.writeInt(SKILL);
        out.writeByte(hero.skillLevel);
        out.writeByte(SKILL_TOP);
        out.writeUTF(SKILL_HIT + " s\u00e1t th\u01b0\u01a1ng.");
        out.writeByte(0);
        out.writeShort(SKILL_POINT);
        out.writeInt(SKILL_GOLD);
        out.writeByte(0);
        out.writeShort(hero.skillPoints);
        out.writeInt(SKILL_WAIT);
        out.writeShort(hero.skillLevel);
        out.writeByte(1);
        out.writeByte(1);
        out.writeShort(REACH);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(0);
    }

    /**
     * 10775: an area map, its size and its one place (the map of the same number), a point with
     * the map's id and name.
     */
    private static void area(Session session, int area) throws IOException {
        DataOutputStream out = session.reply(10775);
        out.writeByte(1);
        out.writeUTF("");
        out.writeByte(area);
        out.writeShort(area);
        out.writeShort(area);
        out.writeShort(COLS * 16);
        out.writeShort(ROWS * 16);
        out.writeByte(1);
        out.writeShort(100);
        out.writeShort(ROWS * 8);
        out.writeShort(area);
        out.writeUTF("B\u1ea3n \u0110\u1ed3 " + area);
        out.writeShort(16);
        out.writeShort(16);
    }

    /**
     * The merchant's quest at his fourth choice (reward -1): offered (11522 type 12, state 1), or
     * with its goal reached to be completed (state 2), both with his layer 1; the answer on layer
     * 1: taken (3857 1), or completed with the chosen reward (3857 2 and the reward in the chat).
     */
    private void quest(Session session, int npc, byte layer, int reward) throws IOException {
        Hero hero = session.hero;
        if (reward == -1) {
            DataOutputStream out = session.reply(11522);
            out.writeInt(npc);
            out.writeInt(QUEST);
            out.writeByte(1);
            out.writeByte(12);
            out.writeByte(hero.quest == 0 ? 1 : hero.quest == 2 ? 2 : 0);
            out.writeByte(0);
            out.writeUTF(QUEST_TITLE);
            out.writeUTF(QUEST_GOAL + ".");
            out.writeInt(100);
            out.writeInt(50);
            out.writeByte(REWARDS.length);
            for (int i = 0; i < REWARDS.length; i++) {
                out.writeByte(1);
                out.writeInt(11 + i);
                out.writeUTF(REWARDS[i]);
                out.writeByte(0);
                out.writeShort(1);
                out.writeUTF("");
                out.writeShort(1);
                out.writeInt(0);
                out.writeByte(1);
            }
            out.writeByte(0);
            out.writeInt(0);
        } else if (hero.quest == 0) {
            hero.quest = 1;
            questResult(session, 1);
        } else if (hero.quest == 2 && reward >= 11 && reward < 11 + REWARDS.length) {
            hero.quest = 0;
            hero.questsDone++;
            questResult(session, 2);
            // the picked reward into the bag: the sword a weapon (4), the shield on the hand (2)
            hero.gear.put(free(hero.gear), new Item(reward, REWARDS[reward - 11], reward == 11 ? 4 : 2, 1, 1));
            chatLine(session, "B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " + REWARDS[reward - 11]);
        }
    }

    /** 3857: the quest taken (1, with its kind and state) or dropped (2). */
    private static void questResult(Session session, int result) throws IOException {
        DataOutputStream out = session.reply(3857);
        out.writeByte(result);
        out.writeInt(QUEST);
        out.writeUTF(QUEST_TITLE);
        if (result == 1) {
            out.writeByte(0);
            out.writeByte(session.hero.quest == 2 ? 1 : 0);
            out.writeByte(0);
        }
        bubble(session);
    }

    /** 16657: the merchant's task bubble, his quest's title while it is to take (1), cleared once taken (0). */
    private static void bubble(Session session) throws IOException {
        DataOutputStream out = session.reply(16657);
        out.writeByte(session.hero.quest == 0 ? 1 : 0);
        out.writeInt(100);
        if (session.hero.quest == 0) {
            out.writeUTF(TALKS[QUEST - 1] + ": " + QUEST_TITLE);
        }
    }

    /** The quest log: the quests taken (3847), how many were done (3859), those to take and where (3843). */
    private static void quests(Session session) throws IOException {
        Hero hero = session.hero;
        DataOutputStream out = session.reply(3847);
        out.writeByte(hero.quest > 0 ? 1 : 0);
        if (hero.quest > 0) {
            out.writeInt(QUEST);
            out.writeByte(0);
            out.writeUTF(QUEST_TITLE);
            out.writeByte(hero.quest == 2 ? 1 : 0);
            out.writeByte(0);
        }
        out = session.reply(3859);
        out.writeInt(hero.questsDone);
        out.writeInt(hero.questsDone + 1);
        out = session.reply(3843);
        out.writeByte(hero.quest == 0 ? 1 : 0);
        if (hero.quest == 0) {
            out.writeInt(QUEST);
            out.writeUTF(QUEST_TITLE);
            out.writeUTF(NPCS[0]);
        }
    }

    /** A quest reward in 3856: name, quality, icon, text, count. */
    private static void reward(DataOutputStream out, String name) throws IOException {
        out.writeUTF(name);
        out.writeByte(0);
        out.writeShort(1);
        out.writeUTF("");
        out.writeShort(1);
    }

    /** The hero goes to a map's tile: the map (10754); the monsters there are not yet angry. */
    private void travel(Session session, int map, int col, int row) throws IOException {
        leave(session);
        session.hero.map = map;
        session.hero.col = col;
        session.hero.row = row;
        Arrays.fill(session.angry, false);
        combat(session);
        map(session);
    }

    /** 7200, whether the hero fights (a monster that was hit lives on), when that changes. */
    private static void combat(Session session) throws IOException {
        boolean fights = false;
        for (int i = 0; i < MONSTERS; i++) {
            fights |= session.angry[i] && session.monsterHp[i] > 0;
        }
        if (fights != session.fighting) {
            session.fighting = fights;
            session.reply(7200).writeByte(fights ? 1 : 0);
        }
    }

    /** 10754: the map, its walls and the spawn (the character's last position). */
    private static void map(Session session) throws IOException {
        DataOutputStream out = session.reply(10754);
        out.writeShort(session.hero.map);
        out.writeByte(session.hero.map);
        out.writeShort(session.hero.map);
        // the tile sheet's id (its art is not here)
        out.writeShort(1);
        out.writeByte(0);
        out.writeByte(0);
        out.writeUTF("");
        out.writeByte(COLS);
        out.writeByte(ROWS);
        out.writeByte(1);
        out.writeByte(0);
        // the spawn as column, row (the walls below go row, column)
        out.writeByte(session.hero.col);
        out.writeByte(session.hero.row);
        out.writeShort(ROWS * COLS);
        out.write(new byte[ROWS * COLS * 2]);
        // the portal (column, row, kind, the map it leads to, its name, open), on map 1 the
        // dungeon's too, then no carry marks, signs or markers
        out.writeByte(session.hero.map == FIRST_MAP ? 2 : 1);
        out.writeByte(PORTAL_COL);
        out.writeByte(PORTAL_ROW);
        out.writeByte(0);
        out.writeShort(otherMap(session.hero.map));
        out.writeUTF("B\u1ea3n \u0110\u1ed3 " + otherMap(session.hero.map));
        out.writeByte(1);
        if (session.hero.map == FIRST_MAP) {
            out.writeByte(DUNGEON_COL);
            out.writeByte(DUNGEON_ROW);
            out.writeByte(0);
            out.writeShort(DUNGEON);
            out.writeUTF("Ph\u00f3 B\u1ea3n");
            out.writeByte(1);
        }
        out.write(new byte[3]);
        int walls = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                walls += blocked(row, col) ? 1 : 0;
            }
        }
        out.writeShort(walls);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (blocked(row, col)) {
                    out.writeByte(row);
                    out.writeByte(col);
                }
            }
        }
        out.writeShort(0);
        out.writeUTF("");
        out.writeByte(0);
    }

    /** 1029: the player's own record, level 1 stats. */
    private static void player(DataOutputStream out, Hero hero) throws IOException {
        out.writeInt(hero.id);
        out.writeUTF(hero.name);
        out.writeByte(hero.job);
        out.writeInt(hero.gold);
        out.writeInt(0);
        // the client keeps the gender as race and the race as camp
        out.writeByte(hero.gender);
        out.writeByte(hero.race);
        out.writeUTF("");
        out.writeUTF(guildName(hero));
        out.writeByte(0);
        out.writeByte(hero.level);
        int[] stats = {100, 100, 0, 100};
        for (int i = 0; i < stats.length; i++) {
            out.writeInt(stats[i]);
        }
        out.writeByte(0);
        // mp, stamina, then power, defense, agility, spirit
        int[] more = {50, 50, 100, 100, POWER, 10, 10, 10};
        for (int i = 0; i < more.length; i++) {
            out.writeInt(more[i]);
        }
        out.writeShort(SWING);
        out.writeByte(REACH);
        // body, main, part 7 and base pictures by class (no art here), no side part, no effects
        out.writeShort(hero.job);
        out.writeShort(hero.job);
        out.writeShort(hero.job);
        out.writeShort(hero.job);
        out.writeByte(0);
        out.writeShort(hero.job);
        out.writeShort(hero.job);
        out.writeShort(hero.job);
        out.writeShort(hero.job);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(0);
        out.writeUTF("");
        out.writeShort(0);
    }

    /**
     * 10763: the map's people: the other players there, two NPCs and three monsters of the map's full
     * HP, at fixed tiles. The merchant (100) and the guard (101) are of the other race's camp (the
     * player's camp is his race, 1029): the client talks to an NPC of its own camp only when he has a task.
     */
    private void units(Session session, DataOutputStream out) throws IOException {
        Hero hero = session.hero;
        Vector<Session> others = others(session);
        out.writeShort(others.size());
        for (Session other : others) {
            person(out, other, true, true);
        }
        out.writeByte(0);
        out.writeShort(NPCS.length);
        for (int i = 0; i < NPCS.length; i++) {
            out.writeInt(100 + i);
            out.writeUTF("NPC");
            out.writeUTF(NPCS[i]);
            out.writeByte(hero.race % 2 + 1);
            out.writeUTF("");
            out.writeByte(0);
            out.writeByte(1);
            out.writeByte(npcCol(i));
            out.writeByte(SPAWN_ROW - 3);
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(i);
            out.writeShort(i);
        }
        out.writeByte(0);
        out.writeShort(MONSTERS);
        for (int i = 0; i < MONSTERS; i++) {
            out.writeInt(200 + i);
            out.writeUTF("Qu\u00e1i " + (i + 1));
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(1);
            out.writeByte(1);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeInt(monsterHp(hero));
            out.writeInt(monsterHp(hero));
            out.writeInt(0);
            out.writeInt(0);
            out.writeByte(monsterCol(i));
            out.writeByte(MONSTER_ROW);
            out.writeByte(2);
            out.writeByte(0);
            out.writeShort(i);
            out.writeShort(i);
            out.writeByte(1);
        }
    }

    /**
     * Map 1's resource node, 11543 (id, name, column, row, icon, open): the herb bush, open until
     * gathered; and its chests, 10766 (id, column, row each): the chest until it is opened.
     */
    private static void node(Session session) throws IOException {
        if (session.hero.map == FIRST_MAP) {
            DataOutputStream out = session.reply(11543);
            out.writeInt(NODE);
            out.writeUTF("C\u00e2y Thu\u1ed1c");
            out.writeByte(NODE_COL);
            out.writeByte(NODE_ROW);
            out.writeShort(1);
            out.writeByte(session.gathered ? 0 : 1);
            out = session.reply(10766);
            out.writeByte(session.opened ? 0 : 1);
            if (!session.opened) {
                out.writeInt(CHEST);
                out.writeByte(CHEST_COL);
                out.writeByte(CHEST_ROW);
            }
        }
    }

    /**
     * 10765, map 1's map objects: no NPC art nor plain buildings; one art record (picture, .anu,
     * layer, frame, flags) and the linked objects (id, name, link, title, column, row, sprite):
     * the gate; no unlinked group.
     */
    private static void gate(Session session) throws IOException {
        if (session.hero.map == FIRST_MAP) {
            DataOutputStream out = session.reply(10765);
            out.write(new byte[2]);
            out.writeByte(1);
            out.writeShort(1);
            out.writeShort(1);
            out.writeByte(0);
            out.writeShort(0);
            out.writeByte(0);
            out.writeByte(1);
            out.writeInt(GATE);
            out.writeUTF("C\u1ed5ng Th\u00e0nh");
            out.writeUTF("\u0110i qua");
            out.writeUTF("C\u1ed5ng d\u1eabn \u0111\u1ebfn Ph\u00f3 B\u1ea3n.");
            out.writeByte(GATE_COL);
            out.writeByte(GATE_ROW);
            out.writeShort(1);
            out.writeByte(0);
        }
    }

    /**
     * Monsters that were hit strike the player at the first hit and then once a second (7186) until he dies (7185, status
     * 4), they die, or he leaves.
     */
    private void fightBack(final Session session) {
        if (session.fight != null) {
            return;
        }
        session.fight = new Thread() {
            public void run() {
                while (!session.link.isClosed()) {
                    try {
                        Thread.sleep(1000);
                        synchronized (StandInServer.this) {
                            if (session.died > 0 && System.currentTimeMillis() - session.died >= 1000) {
                                deathPrompt(session);
                            }
                            for (int i = 0; i < MONSTERS && session.heroHp > 0; i++) {
                                if (session.angry[i] && session.monsterHp[i] > 0) {
                                    strikeBack(session);
                                }
                            }
                            session.flush();
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        session.fight.start();
    }

    /**
     * The death's prompt, a second after a monster killed the hero (once the client's own revive
     * question is up, which it would otherwise replace), while he is still dead, to a link that has
     * the mall's goods: 23809 type 3, option 0 (left the mall's goods, then the revive question
     * again; right that question, which also comes when the countdown, what is left of REVIVE s
     * since the death, runs out), the hero's id.
     */
    private static void deathPrompt(Session session) throws IOException {
        long since = System.currentTimeMillis() - session.died;
        session.died = 0;
        if (session.heroHp > 0 || !session.mall) {
            return;
        }
        DataOutputStream out = session.reply(23809);
        out.writeByte(3);
        out.writeUTF("B\u1ea1n \u0111\u00e3 t\u1eed vong. B\u1ea1n c\u00f3 mu\u1ed1n v\u00e0o " + MALL_SHOP + " kh\u00f4ng?");
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(session.hero.id);
        out.writeShort((int) Math.max(1, REVIVE - since / 1000));
    }

    /** The others in the world on this player's map. */
    private Vector<Session> others(Session session) {
        Vector<Session> others = new Vector<Session>();
        for (Session other : this.world) {
            if (other != session && other.hero.map == session.hero.map) {
                others.addElement(other);
            }
        }
        return others;
    }

    /** The link whose character in the world has this id. */
    private Session inWorld(int id) {
        for (Session other : this.world) {
            if (other.hero.id == id) {
                return other;
            }
        }
        return null;
    }

    static String guildName(Hero hero) {
        return hero.guild == null ? "" : hero.guild.name;
    }

    /**
     * The guard (11521, NPC 101): a talk → his one choice, to found a guild, whose step asks for
     * its name (11522 type 1, the choice's entry action 4: the prompt, shortest and longest name);
     * the choice with a name founds it, the hero its leader (2566 to all on his map, then 2562 3).
     */
    private void found(Session session, byte layer, DataInputStream in) throws IOException {
        if (in.available() == 0) {
            DataOutputStream out = session.reply(11522);
            out.writeInt(GUARD);
            out.writeInt(0);
            out.writeByte(layer);
            out.writeByte(1);
            out.writeByte(1);
            out.writeInt(FOUND);
            out.writeShort(0);
            out.writeUTF("T\u1ea1o Bang H\u1ed9i");
            out.writeByte(1);
            out.writeByte(4);
            out.writeUTF(GUILD_NAME);
            out.writeByte(2);
            out.writeByte(12);
            return;
        }
        in.readInt();
        String name = in.readUTF();
        boolean taken = false;
        for (Guild guild : this.guilds) {
            taken |= guild.name.equals(name);
        }
        if (session.hero.guild != null || taken) {
            chatLine(session, session.hero.guild != null ? "B\u1ea1n \u0111\u00e3 c\u00f3 bang h\u1ed9i!" : "T\u00ean bang h\u1ed9i \u0111\u00e3 c\u00f3!");
            return;
        }
        Guild guild = new Guild(this.nextId++, name);
        this.guilds.addElement(guild);
        joinGuild(session, guild, (byte) 3);
        session.reply(2562).writeByte(3);
    }

    /** The hero joins the guild at this rank: all on his map (and he) see his guild (2566). */
    private void joinGuild(Session session, Guild guild, byte rank) throws IOException {
        session.hero.guild = guild;
        session.hero.guildRank = rank;
        guild.members.addElement(session.hero);
        guildMark(session);
    }

    /** 2566 to the player and the others on his map: his guild now (1 and its name) or none (0). */
    private void guildMark(Session session) throws IOException {
        Vector<Session> all = others(session);
        all.addElement(session);
        for (Session other : all) {
            DataOutputStream out = other.reply(2566);
            out.writeInt(session.hero.id);
            out.writeByte(session.hero.guild != null ? 1 : 0);
            if (session.hero.guild != null) {
                out.writeUTF(session.hero.guild.name);
            }
            if (other != session) {
                tell(other);
            }
        }
    }

    /** The session of this hero while he is in the world. */
    private Session online(Hero hero) {
        return inWorld(hero.id);
    }

    /** 2567 to the guild's members in the world but this one: their open list asks again. */
    private void guildChanged(Guild guild, Session but) throws IOException {
        for (Hero member : guild.members) {
            Session other = online(member);
            if (other != null && other != but) {
                other.reply(2567);
                tell(other);
            }
        }
    }

    /**
     * The guild (2561, sub): 1 its member list (page) → 2564; 2 invites a player by name (2565 to
     * him); 3 expels a member (id); 4 sets a member's rank (rank, id); 5 leaves it; 6 answers an
     * invitation (1 yes / 0 no, the inviter's id, the guild's id); 7 raises its level for gold
     * (1027, 2569); 8 its
     * info (2568). Those whose guild changed are told (2563 or 2566, 2562), the others' lists
     * refreshed (2567).
     */
    private void guild(Session session, byte sub, DataInputStream in) throws IOException {
        Hero hero = session.hero;
        Guild guild = hero.guild;
        if (sub == 6) {
            boolean yes = in.readByte() == 1;
            Session inviter = session.guildInviter;
            session.guildInviter = null;
            if (inviter == null || inviter.hero.id != in.readInt() || inviter.hero.guild == null || inviter.hero.guild.id != in.readInt()) {
                return;
            }
            if (yes && guild == null) {
                joinGuild(session, inviter.hero.guild, (byte) 1);
                guildChanged(inviter.hero.guild, session);
            } else {
                chatLine(inviter, hero.name + " t\u1eeb ch\u1ed1i v\u00e0o bang!");
                tell(inviter);
            }
            return;
        }
        if (guild == null) {
            return;
        }
        if (sub == 1) {
            byte page = in.readByte();
            DataOutputStream out = session.reply(2564);
            out.writeByte(GUILD_COSTS.length);
            for (int i = 0; i < GUILD_COSTS.length; i++) {
                out.writeInt(GUILD_COSTS[i]);
            }
            out.writeByte(GUILD_CAPS.length);
            for (int i = 0; i < GUILD_CAPS.length; i++) {
                out.writeShort(GUILD_CAPS[i]);
            }
            out.writeByte(guild.level);
            out.writeByte(hero.guildRank);
            out.writeShort(guild.members.size());
            out.writeShort(guild.level == 1 ? GUILD_CAP : GUILD_CAPS[guild.level - 2]);
            out.writeByte(page);
            out.writeByte(1);
            out.writeByte(guild.members.size());
            for (Hero member : guild.members) {
                out.writeInt(member.id);
                out.writeUTF(member.name);
                out.writeByte(member.guildRank);
                out.writeByte(online(member) != null ? 1 : 0);
                if (online(member) != null) {
                    out.writeByte(member.level);
                    out.writeByte(member.job);
                    out.writeByte(member.gender == 1 ? 1 : 0);
                }
            }
        } else if (sub == 2) {
            String name = in.readUTF();
            Session other = named(name);
            if (other == null || other == session) {
                chatLine(session, name + " kh\u00f4ng tr\u1ef1c tuy\u1ebfn!");
            } else if (other.hero.guild != null) {
                chatLine(session, name + " \u0111\u00e3 c\u00f3 bang h\u1ed9i!");
            } else {
                other.guildInviter = session;
                DataOutputStream out = other.reply(2565);
                out.writeInt(hero.id);
                out.writeUTF(hero.name);
                out.writeInt(guild.id);
                out.writeUTF(guild.name);
                tell(other);
            }
        } else if (sub == 3 || sub == 4) {
            byte rank = sub == 4 ? in.readByte() : 0;
            int id = in.readInt();
            Hero member = null;
            for (Hero each : guild.members) {
                member = each.id == id ? each : member;
            }
            if (member == null || member == hero || member.guildRank >= hero.guildRank || sub == 4 && hero.guildRank < 3) {
                chatLine(session, "B\u1ea1n kh\u00f4ng c\u00f3 th\u1ea9m quy\u1ec1n!");
                return;
            }
            Session other = online(member);
            if (sub == 3) {
                guild.members.removeElement(member);
                member.guild = null;
                member.guildRank = 0;
                if (other != null) {
                    other.reply(2563);
                    guildMark(other);
                    tell(other);
                }
            } else {
                member.guildRank = rank;
                if (other != null) {
                    other.reply(2562).writeByte(rank);
                    tell(other);
                }
            }
            guildChanged(guild, null);
        } else if (sub == 5) {
            // the leader leaves only a guild of his own, which then is no more
            if (hero.guildRank == 3 && guild.members.size() > 1) {
                return;
            }
            if (guild.members.size() == 1) {
                this.guilds.removeElement(guild);
            }
            guild.members.removeElement(hero);
            hero.guild = null;
            hero.guildRank = 0;
            session.reply(2563);
            guildMark(session);
            guildChanged(guild, session);
        } else if (sub == 7) {
            if (hero.guildRank == 3 && guild.level < 3 && hero.gold >= GUILD_COSTS[guild.level - 1]) {
                hero.gold -= GUILD_COSTS[guild.level - 1];
                DataOutputStream out = session.reply(1027);
                out.writeByte(2);
                out.writeInt(-GUILD_COSTS[guild.level - 1]);
                guild.level++;
                for (Hero member : guild.members) {
                    Session other = online(member);
                    if (other != null) {
                        out = other.reply(2569);
                        out.writeByte(guild.level);
                        out.writeShort(guild.members.size());
                        if (other != session) {
                            tell(other);
                        }
                    }
                }
            } else {
                chatLine(session, "Kh\u00f4ng \u0111\u1ee7 v\u00e0ng!");
            }
        } else if (sub == 8) {
            DataOutputStream out = session.reply(2568);
            out.writeUTF(guild.name);
            out.writeUTF(guild.members.firstElement().name);
            out.writeByte(guild.level);
            out.writeShort(guild.members.size());
        }
    }

    /** The player in the world of this name. */
    private Session named(String name) {
        for (Session other : this.world) {
            if (other.hero.name.equals(name)) {
                return other;
            }
        }
        return null;
    }

    /**
     * The invited joins the inviter's team (a new one with the inviter as its leader, on tab 1),
     * on the first tab with room: the team's list (3075) to the new member and to a new team's
     * leader, the new member (3076) to the others.
     */
    private static void join(Session inviter, Session invited) throws IOException {
        boolean made = inviter.team == null;
        if (made) {
            inviter.team = new Vector<Session>();
            inviter.team.addElement(inviter);
            inviter.rank = 3;
            inviter.tab = 1;
        }
        int first = 0;
        for (Session member : inviter.team) {
            first += member.tab == 1 ? 1 : 0;
        }
        invited.team = inviter.team;
        invited.rank = 1;
        invited.tab = (byte) (first < TEAM ? 1 : 2);
        invited.team.addElement(invited);
        for (Session member : invited.team) {
            if (made || member == invited) {
                teamList(member);
            } else {
                teamMember(member.reply(3076), invited);
            }
            tell(member);
        }
    }

    /** 3075: the team's members, each as 3076 has him and online. */
    private static void teamList(Session session) throws IOException {
        DataOutputStream out = session.reply(3075);
        out.writeByte(session.team.size());
        for (Session member : session.team) {
            teamMember(out, member);
            out.writeByte(1);
        }
    }

    /** A member: his team tab, id, name, level, whether male, class and rank. */
    private static void teamMember(DataOutputStream out, Session member) throws IOException {
        out.writeByte(member.tab);
        out.writeInt(member.hero.id);
        out.writeUTF(member.hero.name);
        out.writeByte(member.hero.level);
        out.writeByte(member.hero.gender == 1 ? 1 : 0);
        out.writeByte(member.hero.job);
        out.writeByte(member.rank);
    }

    /** 3078 to the whole team: a member's field (1 team tab, 2 rank) has this value. */
    private static void teamChange(Session member, int field, int value) throws IOException {
        for (Session other : member.team) {
            DataOutputStream out = other.reply(3078);
            out.writeByte(field);
            out.writeInt(member.hero.id);
            out.writeByte(value);
            tell(other);
        }
    }

    /**
     * A member leaves the team (3079, why, to him; 3077, his id, to the others); the lead goes to
     * the next member; a team of one is no more (3079 to the last).
     */
    private static void quit(Session member, String why) throws IOException {
        Vector<Session> team = member.team;
        team.removeElement(member);
        member.team = null;
        member.reply(3079).writeUTF(why);
        tell(member);
        if (team.size() == 1) {
            Session last = team.firstElement();
            last.team = null;
            last.reply(3079).writeUTF("T\u1ed5 \u0111\u1ed9i \u0111\u00e3 gi\u1ea3i t\u00e1n.");
            tell(last);
            return;
        }
        for (Session other : team) {
            other.reply(3077).writeInt(member.hero.id);
            tell(other);
        }
        if (member.rank == 3) {
            team.firstElement().rank = 3;
            teamChange(team.firstElement(), 2, 3);
        }
    }

    /** An equipment item with its details (slot, id, icon, name, its properties, binding, durability, price, maker, gem sockets), as 23813 and 11282 carry it. */
    private static void detailed(DataOutputStream out, int slot, Item item) throws IOException {
        out.writeByte(slot);
        out.writeInt(item.id);
        out.writeShort(item.id);
        out.writeUTF(item.name);
        out.writeByte(0);
        out.write(new byte[] {1, (byte) item.equip, 4, (byte) item.level, 5, 0, -1});
        out.writeUTF("");
        out.writeByte(0);
        out.writeByte(item.bind);
        out.writeShort(100);
        out.writeInt(0);
        out.writeUTF("");
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0);
    }

    /** 11282, a tab of the bag: the tab, its size, for tab 1 the equipment items with their details, the other tabs empty. */
    private static void bagTab(Session session, byte tab) throws IOException {
        DataOutputStream out = session.reply(11282);
        out.writeByte(tab);
        out.writeByte(BAG);
        Hashtable gear = session.hero.gear;
        out.writeByte(tab == 1 ? gear.size() : 0);
        for (java.util.Enumeration e = gear.keys(); tab == 1 && e.hasMoreElements();) {
            Integer slot = (Integer) e.nextElement();
            detailed(out, slot, (Item) gear.get(slot));
        }
    }

    /** A trade's end: what the giver offered goes into the taker's first free equipment slots, and its gold (1027 to each). */
    private void exchange(Session giver, Session taker) throws IOException {
        for (Item item : giver.trade.offer) {
            if (item != null && giver.hero.gear.values().remove(item)) {
                int free = 0;
                while (taker.hero.gear.containsKey(free)) {
                    free++;
                }
                taker.hero.gear.put(free, item);
            }
        }
        int gold = giver.trade.gold;
        giver.hero.gold -= gold;
        taker.hero.gold += gold;
        if (gold > 0) {
            DataOutputStream out = giver.reply(1027);
            out.writeByte(2);
            out.writeInt(-gold);
            out = taker.reply(1027);
            out.writeByte(2);
            out.writeInt(gold);
        }
    }

    /** The player's map is loaded: he is in the world, and the others on his map see him (10755). */
    private void arrive(Session session) throws IOException {
        if (!this.world.contains(session)) {
            this.world.addElement(session);
        }
        for (Session other : others(session)) {
            person(other.reply(10755), session, false, true);
            tell(other);
        }
    }

    /** The player leaves his map (a portal, or the link is gone): the others there see him go (10755, not active). */
    private void leave(Session session) throws IOException {
        if (this.world.removeElement(session)) {
            for (Session other : others(session)) {
                person(other.reply(10755), session, false, false);
                tell(other);
            }
        }
    }

    /** Sends another link what was written for it; a link that is gone takes nothing. */
    private static void tell(Session other) {
        try {
            other.flush();
        } catch (IOException e) {
            // its own thread ends it
        }
    }

    /**
     * Another player as 10763 (in the scene list, a state byte 1, standing, before the active
     * one) and 10755 carry him: id, name, class, race and camp as 1029 has them, his level, HP and
     * mp, tile and facing, the pictures by class (no art here), no group, side part or effects.
     */
    private static void person(DataOutputStream out, Session session, boolean scene, boolean active) throws IOException {
        Hero hero = session.hero;
        out.writeInt(hero.id);
        out.writeUTF(hero.name);
        out.writeByte(hero.job);
        out.writeByte(hero.gender);
        out.writeByte(hero.race);
        out.writeUTF("");
        out.writeUTF("");
        out.writeUTF(guildName(hero));
        out.writeByte(0);
        out.writeByte(hero.level);
        out.writeInt(session.heroHp);
        out.writeInt(HERO_HP);
        out.writeByte(0);
        out.writeInt(50);
        out.writeInt(50);
        out.writeByte(hero.col);
        out.writeByte(hero.row);
        out.writeByte(2);
        out.writeShort(hero.job);
        out.writeShort(hero.job);
        out.writeByte(0);
        out.writeShort(hero.job);
        out.writeShort(hero.job);
        out.writeByte(0);
        for (int i = 0; i < 4; i++) {
            out.writeShort(hero.job);
        }
        out.writeByte(0);
        out.writeByte(0);
        if (scene) {
            out.writeByte(1);
        }
        out.writeByte(active ? 1 : 0);
        out.writeByte(0);
        out.writeByte(0);
    }

    /**
     * 23840, a ranking page: its four column titles, then the characters (of this race, or all
     * for 0) by level and then by id: place, name, guild (none), level, id, whether in the world.
     */
    private void ranking(Session session, int race) throws IOException {
        Vector<Hero> heroes = new Vector<Hero>();
        for (Account account : this.accounts.values()) {
            for (Hero hero : account.slots) {
                if (hero != null && (race == 0 || hero.race == race)) {
                    heroes.addElement(hero);
                }
            }
        }
        heroes.sort((a, b) -> a.level != b.level ? b.level - a.level : a.id - b.id);
        DataOutputStream out = session.reply(23840);
        String[] titles = {"H\u1ea1ng", "T\u00ean", "Bang H\u1ed9i", LEVEL};
        out.writeByte(titles.length);
        for (String title : titles) {
            out.writeUTF(title);
        }
        out.writeByte(heroes.size());
        for (int i = 0; i < heroes.size(); i++) {
            Hero hero = heroes.elementAt(i);
            out.writeByte(i + 1);
            out.writeUTF(hero.name);
            out.writeUTF("");
            out.writeInt(hero.level);
            out.writeInt(hero.id);
            out.writeByte(inWorld(hero.id) != null ? 1 : 0);
        }
    }

    /**
     * 7681, the sender's line on the channel (the receiver on the private one) to each member; an
     * item's tag in it, "[z" (the bag's equipment) or "[w" (what he wears) and its slot, becomes
     * the item's link, "#S" quality "F" id "[" name "]", which 7462 answers.
     */
    private static void say(Vector<Session> members, Session session, byte channel, String receiver, String text) throws IOException {
        java.util.regex.Matcher tag = java.util.regex.Pattern.compile("\\[([zw])(\\d+)\\]").matcher(text);
        StringBuffer line = new StringBuffer();
        while (tag.find()) {
            Item item = (Item) (tag.group(1).equals("z") ? session.hero.gear : session.hero.worn).get(Integer.valueOf(tag.group(2)));
            tag.appendReplacement(line, item == null ? "$0" : "#S0F" + item.id + "[" + item.name + "]");
        }
        text = tag.appendTail(line).toString();
        for (Session member : members) {
            DataOutputStream out = member.reply(7681);
            out.writeByte(channel);
            out.writeUTF(session.hero.name);
            if (channel == 0) {
                out.writeUTF(receiver);
            }
            out.writeUTF(text);
            out.writeByte(0);
            if (member != session) {
                tell(member);
            }
        }
    }

    /**
     * 11299: the hero's master (kind 1) and his apprentices, or, as an apprentice (role 1), the
     * master's other apprentices (kind 2): the count; then the hero's id, role and each one's id,
     * name, online and, online, his level, class and male, and the kind.
     */
    private void mentors(Session session) throws IOException {
        Hero hero = session.hero;
        Vector<Hero> ones = new Vector<Hero>();
        if (hero.master != null) {
            ones.addElement(hero.master);
        }
        for (Hero other : hero.master != null ? hero.master.apprentices : hero.apprentices) {
            if (other != hero) {
                ones.addElement(other);
            }
        }
        DataOutputStream out = session.reply(11299);
        out.writeByte(ones.size());
        if (ones.isEmpty()) {
            return;
        }
        out.writeInt(hero.id);
        out.writeByte(hero.master != null ? 1 : 0);
        for (Hero other : ones) {
            out.writeInt(other.id);
            out.writeUTF(other.name);
            boolean online = inWorld(other.id) != null;
            out.writeByte(online ? 1 : 0);
            if (online) {
                out.writeByte(other.level);
                out.writeByte(other.job);
                out.writeByte(other.gender == 1 ? 1 : 0);
            }
            out.writeByte(other == hero.master ? 1 : 2);
        }
    }

    /**
     * 23042: the relationship, 0 none or 1 lovers; for lovers the lover as the client's brief
     * record: name, class, gender, race, level, guild (none), the love's points, rank and days (none
     * kept: 0) and level (none), the pictures by class as 10755 has them, no side part.
     */
    private static void lover(Session session) throws IOException {
        Hero lover = session.hero.lover;
        DataOutputStream out = session.reply(23042);
        out.writeByte(lover == null ? 0 : session.hero.married ? 2 : 1);
        if (lover == null) {
            return;
        }
        out.writeUTF(lover.name);
        out.writeByte(lover.job);
        out.writeByte(lover.gender);
        out.writeByte(lover.race);
        out.writeByte(lover.level);
        out.writeUTF("");
        for (int i = 0; i < 3; i++) {
            out.writeInt(0);
        }
        out.writeUTF("");
        out.writeShort(lover.job);
        out.writeShort(lover.job);
        out.writeByte(0);
        for (int i = 0; i < 2; i++) {
            out.writeShort(lover.job);
            out.writeShort(lover.job);
            out.writeByte(0);
        }
        out.writeByte(0);
    }

    /** 23817: the mailbox, each letter's kind, id, sender, title, text, date, read and a last byte 0. */
    private static void mailbox(Session session) throws IOException {
        DataOutputStream out = session.reply(23817);
        out.writeByte(session.hero.mail.size());
        for (Mail letter : session.hero.mail) {
            out.writeByte(letter.kind);
            out.writeInt(letter.id);
            out.writeUTF(letter.sender);
            out.writeUTF(letter.title);
            out.writeUTF(letter.text);
            out.writeUTF(letter.date);
            out.writeByte(letter.read ? 1 : 0);
            out.writeByte(0);
        }
    }

    /** 23809, a notice in the chat line. */
    private static void chatLine(Session session, String text) throws IOException {
        DataOutputStream out = session.reply(23809);
        out.writeByte(0);
        out.writeUTF(text);
        out.writeByte(0);
    }

    /**
     * The invited accepted: both get the duel (24834 2: the opponent, the notices' interval, the
     * delay before it starts and its time, in seconds); once they have run out it stops.
     */
    private void duel(final Session session, final Session other) throws IOException {
        final long ends = System.currentTimeMillis() + (DUEL_DELAY + DUEL_TIME) * 1000L;
        Session[] both = {session, other};
        for (int i = 0; i < 2; i++) {
            both[i].duel = both[1 - i];
            both[i].duelEnds = ends;
            DataOutputStream out = both[i].reply(24834);
            out.writeByte(2);
            out.writeInt(both[1 - i].hero.id);
            out.writeByte(DUEL_NOTICE);
            out.writeByte(DUEL_DELAY);
            out.writeShort(DUEL_TIME);
            countdown(both[i], DUEL_DELAY + DUEL_TIME);
        }
        tell(other);
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(ends - System.currentTimeMillis());
                    synchronized (StandInServer.this) {
                        if (session.duel == other && session.duelEnds == ends) {
                            endDuel(session);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 7445, a countdown (a kind, the seconds run, the seconds in all, the icon) shown with the
     * clock's icon, which the link is sent first (23831: its path, its bytes): a clock face the
     * stand-in draws.
     */
    private static void countdown(Session session, int seconds) throws IOException {
        if (!session.clock) {
            session.clock = true;
            BufferedImage icon = new BufferedImage(14, 14, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = icon.createGraphics();
            g.setColor(Color.WHITE);
            g.fillOval(0, 0, 13, 13);
            g.setColor(Color.BLACK);
            g.drawOval(0, 0, 13, 13);
            g.drawLine(7, 7, 7, 2);
            g.drawLine(7, 7, 11, 7);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(icon, "png", png);
            DataOutputStream out = session.reply(23831);
            out.writeUTF("/prop/" + CLOCK + ".png");
            out.writeShort(png.size());
            png.writeTo(out);
        }
        DataOutputStream out = session.reply(7445);
        out.writeByte(0);
        out.writeInt(0);
        out.writeInt(seconds);
        out.writeShort(CLOCK);
    }

    /** The duel stops (24834 3) for both. */
    private static void endDuel(Session session) throws IOException {
        Session[] both = {session, session.duel};
        for (int i = 0; i < 2; i++) {
            both[i].duel = null;
            DataOutputStream out = both[i].reply(24834);
            out.writeByte(3);
            out.writeByte(0);
            tell(both[i]);
        }
    }

    /**
     * A hit on the duel's opponent (id) once the duel has started: his HP to both (7186), at 0 his
     * death (7185, status 4), which stops the duel.
     */
    private static void duelStrike(Session session, int id, int power) throws IOException {
        Session other = session.duel;
        if (other == null || other.hero.id != id || session.heroHp <= 0 || other.heroHp <= 0
                || System.currentTimeMillis() < session.duelEnds - DUEL_TIME * 1000L) {
            return;
        }
        int hit = Math.min(power, other.heroHp);
        other.heroHp -= hit;
        Session[] both = {session, other};
        for (int i = 0; i < 2; i++) {
            both[i].hp(2, id, other.heroHp, -hit);
            if (other.heroHp == 0) {
                both[i].death(2, id);
            }
        }
        if (other.heroHp == 0) {
            endDuel(session);
        } else {
            tell(other);
        }
    }

    private Account checked(Session session, String name, String password) throws IOException {
        Account account = this.accounts.get(name);
        if (account == null) {
            session.notice("T\u00e0i kho\u1ea3n kh\u00f4ng t\u1ed3n t\u1ea1i!");
        } else if (!account.password.equals(password)) {
            session.notice("M\u1eadt kh\u1ea9u kh\u00f4ng ch\u00ednh x\u00e1c!");
        } else {
            return account;
        }
        return null;
    }

    /** 783: the client saves the account and password and shows the text. */
    private void credentials(Session session, Account account, String text) throws IOException {
        DataOutputStream out = session.reply(783);
        out.writeUTF(account.name);
        out.writeUTF(account.password);
        out.writeUTF(text);
    }

    private Hero findHero(String name) {
        for (Account account : this.accounts.values()) {
            for (int slot = 0; slot < 3; slot++) {
                if (account.slots[slot] != null && account.slots[slot].name.equals(name)) {
                    return account.slots[slot];
                }
            }
        }
        return null;
    }

    private Hero findHero(int id) {
        for (Account account : this.accounts.values()) {
            for (int slot = 0; slot < 3; slot++) {
                if (account.slots[slot] != null && account.slots[slot].id == id) {
                    return account.slots[slot];
                }
            }
        }
        return null;
    }

    /** 750: the account's characters, slots first. */
    private void characterList(Session session) throws IOException {
        DataOutputStream out = session.reply(750);
        out.writeShort(0);
        Vector<Integer> slots = new Vector<Integer>();
        for (int slot = 0; slot < 3; slot++) {
            if (session.account.slots[slot] != null) {
                slots.addElement(Integer.valueOf(slot));
            }
        }
        out.writeByte(slots.size());
        for (int i = 0; i < slots.size(); i++) {
            out.writeByte(slots.elementAt(i).intValue());
        }
        for (int i = 0; i < slots.size(); i++) {
            writeHero(out, session.account.slots[slots.elementAt(i).intValue()]);
        }
    }

    /** A character as 750 and 753 carry it: id, name, class, race, gender, level, then its looks. */
    private static void writeHero(DataOutputStream out, Hero hero) throws IOException {
        out.writeInt(hero.id);
        out.writeUTF(hero.name);
        out.writeByte(hero.job);
        out.writeByte(hero.race);
        out.writeByte(hero.gender);
        out.writeByte(hero.level);
        // body, armour and base pictures by class (no art here), nothing carried
        for (int part = 0; part < 3; part++) {
            out.writeShort(hero.job);
            out.writeShort(hero.job);
            out.writeByte(0);
        }
        out.writeByte(0);
    }
}
