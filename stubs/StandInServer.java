/*
 * Stand-in for the game server, which is not rebuilt. It lets the client's code run: it listens on
 * loopback and answers the client's own protocol (the frame the client's ServerSession writes and
 * its PacketDispatcher reads, the same both ways) from what the client sent and what it keeps in
 * memory: accounts with passwords and bound phones, and each account's characters. Nothing is
 * stored on disk; nothing is recorded.
 *
 * Start: java stubs/StandInServer.java [port]   (port 19000 by default, the descriptor's Login-Server)
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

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
        /** The bar slot of the skill (2, key 3, at first). */
        int skillSlot = 2;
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

    /** An item of the equipment: its id (also its icon), name, equipment slot, level and binding (1 none, 2 bound once worn). */
    static final class Item {
        final int id, equip, level, bind;
        final String name;

        Item(int id, String name, int equip, int level, int bind) {
            this.id = id;
            this.name = name;
            this.equip = equip;
            this.level = level;
            this.bind = bind;
        }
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
    /** Map 1's gate by the spawn (id, tile), which takes the hero beside the dungeon's portal. */
    static final int GATE = 500, GATE_ROW = SPAWN_ROW + 1, GATE_COL = SPAWN_COL + 2;
    static final int MONSTERS = 3, MONSTER_HP = 50, POWER = 250, HERO_HP = 100, MONSTER_HIT = 10;
    /** What a monster killed gives: experience (of MAX_EXP to the next level) and gold. */
    static final int KILL_EXP = 10, KILL_GOLD = 5, MAX_EXP = 100;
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
    /** How many slots each of the bag's tabs has (7449). */
    static final byte BAG = 16;
    /** The bag's tabs that can be expanded, and the channel each goes by (7447): the bag, special, quest items, materials. */
    static final String[] BAGS = {"Trang B\u1ecb", "\u0110\u1eb7c Bi\u1ec7t", "Nhi\u1ec7m V\u1ee5", "V\u1eadt Li\u1ec7u"};
    static final byte[] CHANNELS = {56, 36, 37, 39};
    /** A new hero's diamonds, which pay for the bag's expansions. */
    static final int DIAMONDS = 500;
    /** The merchant's choices (functions 1 to 5): a greeting, the way to the portal, his place as the respawn point, his quest, his shop. */
    static final String[] TALKS = {"Ch\u00e0o h\u1ecfi", "H\u1ecfi \u0111\u01b0\u1eddng", "\u0110\u1eb7t \u0111i\u1ec3m h\u1ed3i sinh", "Nhi\u1ec7m v\u1ee5", "Mua b\u00e1n"};
    /** The merchant's shop (his fifth choice's function): potions at POTION_PRICE gold, bought back at POTION_SELL each, up to 99 at a time. */
    static final int SHOP = 5, POTION_PRICE = 10, POTION_SELL = 4;
    static final String GOODS = "H\u00e0ng H\u00f3a", POTIONS = "Thu\u1ed1c";
    /** The mall's one category, its notice, and what its potion costs in diamonds. */
    static final String MALL = "D\u01b0\u1ee3c Ph\u1ea9m", MALL_NOTE = "Ch\u00e0o m\u1eebng!";
    static final int MALL_PRICE = 20;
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
    private int nextId = 1000;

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
        /** What each dead monster dropped, until it is picked up. */
        final boolean[] drops = new boolean[MONSTERS];
        int heroHp;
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
        /** Whether the herb bush was gathered. */
        boolean gathered;
        /** The map, column and row last offered (10499's dungeon, 11572's summon), which 10498 answers. */
        int[] offer;
        /** Who invited this player to a duel and awaits the answer; the opponent while a duel is on, and when it ends. */
        Session inviter, duel;
        long duelEnds;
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
                // login: account, password, version, 1, type
                Account account = this.accounts.get(in.readUTF());
                if (account == null) {
                    session.notice("T\u00e0i kho\u1ea3n kh\u00f4ng t\u1ed3n t\u1ea1i!");
                } else if (!account.password.equals(in.readUTF())) {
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
                // once a map is entered the client sends 0 (enterScene clears the id): this link's account
                Account account = user == 0 ? session.account : this.accountsById.get(Integer.valueOf(user));
                if ((session.account == null || session.account == account) && account != null && session.serial == account.id) {
                    session.account = account;
                    characterList(session);
                }
                break;
            }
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
                    arrive(session);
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
                // text (10776, the map id), 3 the NPCs on a place (10777, the map id), 4 the world
                // map (10784), 5 the area map of an area picked on it (10775, the area)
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
                // each lists it again; a listing comes with the capacities (7449), as 7426's
                byte mode = in.readByte();
                if (session.hero == null) {
                    break;
                }
                if (mode == 1) {
                    session.reply(7449).write(session.hero.bag);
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
                // the skill put on a bar slot (kind 2, id, slot): the bar keeps it there
                if (session.hero != null && in.readByte() == 2 && in.readInt() == SKILL) {
                    session.hero.skillSlot = in.readByte();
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
            case 11537:
                // use a linked map object (id): the gate takes the hero beside the dungeon's portal
                if (session.hero != null && in.readInt() == GATE && session.hero.map == FIRST_MAP) {
                    travel(session, FIRST_MAP, DUNGEON_COL + 1, DUNGEON_ROW);
                }
                break;
            case 11521: {
                // talk to the merchant (NPC id, layer 0): his dialog (11522, type 1, action 0) with
                // three choices, functions 1 to 3; a choice (id, layer, function): a page (type 2,
                // action = function) whose text the function gives, with one option; function 3
                // asks instead whether to set this place as the respawn point (7461: level 1, job 0)
                int npc = in.readInt();
                byte layer = in.readByte();
                if (session.hero == null || npc != 100) {
                    break;
                }
                boolean talk = in.available() == 0;
                int function = talk ? 0 : in.readInt();
                if (function == QUEST) {
                    quest(session, npc, layer, layer == 0 ? -1 : in.available() > 0 ? in.readInt() : 0);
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
                        out.writeInt(i + 1);
                        out.writeShort(0);
                        out.writeUTF(TALKS[i]);
                        out.writeByte(0);
                    }
                } else {
                    out.writeUTF(function == 1 ? "Xin ch\u00e0o, " + session.hero.name + "!"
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
            case 15110: {
                // the top-up's ways (15112): one channel, a phone card, whose text tells of it,
                // and its one card value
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
                break;
            }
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
    static void drink(Session session) throws IOException {
        if (session.potions > 0 && session.heroHp > 0) {
            session.potions--;
            int heal = Math.min(50, HERO_HP - session.heroHp);
            session.heroHp += heal;
            session.hp(2, session.hero.id, session.heroHp, heal);
        }
    }

    /** The bag's equipment tab (7426) or what is worn (7425) in list format 2: slot, id, icon, name, its properties (1 equipment slot, 2 armour kind, 4 level, 5 quality, 38 most durability, -1 ends, text), enhancement, binding, durability, count, most, price. */
    static void list(DataOutputStream out, Hashtable items) throws IOException {
        out.writeByte(2);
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
            out.write(new byte[] {1, (byte) item.equip, 2, 1, 4, (byte) item.level, 5, 0, 38});
            out.writeShort(100);
            out.writeByte(-1);
            out.writeUTF("");
            out.writeByte(0);
            out.writeByte(item.bind);
            out.writeShort(100);
            out.writeShort(1);
            out.writeShort(1);
            out.writeInt(0);
        }
    }

    /**
     * 1042, the shortcut bar: empty but for the potion (key 1), the area map (key 2), the skill
     * (key 3), the players' block (key 4: on and off, whether players can be targeted), the pet whistle (key 5) and the
     * walking keys, slots 9 to 12 (up, left, right, down keys) holding the moves 1 to 4.
     */
    private static void bar(Session session, boolean skills) throws IOException {
        DataOutputStream bar = session.reply(1042);
        for (int slot = 0; slot < 26; slot++) {
            if (slot == 0) {
                // key 1: the health potion, item 1, 5 s between uses
                bar.writeByte(3);
                bar.writeInt(1);
                bar.writeUTF(POTION);
                bar.writeShort(1);
                bar.writeInt(5);
                bar.writeInt(0);
                bar.writeShort(0);
                continue;
            }
            if (slot == 4) {
                // key 5: the pet whistle, 1 s between uses
                bar.writeByte(3);
                bar.writeInt(WHISTLE);
                bar.writeUTF("C\u00f2i Tr\u00e2n Th\u00fa");
                bar.writeShort(1);
                bar.writeInt(1);
                bar.writeInt(0);
                bar.writeShort(0);
                continue;
            }
            if (slot == session.hero.skillSlot && skills) {
                // key 3 at first: the skill
                bar.writeByte(2);
                bar.writeInt(SKILL);
                continue;
            }
            if (slot == 13) {
                // the second page's key 1: the world horn
                bar.writeByte(3);
                bar.writeInt(HORN);
                bar.writeUTF(HORN_NAME);
                bar.writeShort(HORN);
                bar.writeInt(1);
                bar.writeInt(0);
                bar.writeShort(0);
                continue;
            }
            // key 2: the area map (8); key 4: the players' block (24); slots 9 to 12, the walking keys
            bar.writeByte(slot == 1 || slot == 3 || slot >= 9 && slot <= 12 ? 1 : 0);
            if (slot == 1) {
                bar.writeInt(8);
            } else if (slot == 3) {
                bar.writeInt(24);
            } else if (slot >= 9 && slot <= 12) {
                bar.writeInt(slot - 8);
            }
        }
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
            gain.writeInt(session.hero.exp);
            gain.writeInt(MAX_EXP);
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
        fightBack(session);
        return true;
    }

    /** A monster's strike on the player (7186), his death at 0 HP (7185, status 4). */
    private static void strikeBack(Session session) throws IOException {
        session.heroHp = Math.max(0, session.heroHp - MONSTER_HIT);
        session.hp(2, session.hero.id, session.heroHp, -MONSTER_HIT);
        if (session.heroHp == 0) {
            session.death(2, session.hero.id);
            Arrays.fill(session.angry, false);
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
        map(session);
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
        out.writeUTF("");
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
     * HP, at fixed tiles. The merchant (100) is of the other race's camp (the player's camp is his
     * race, 1029), the guard of none (0).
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
            out.writeByte(i == 0 ? hero.race % 2 + 1 : 0);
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

    /** 10766, map 1's resource nodes (id, name, column, row, icon, open): the herb bush, open until gathered. */
    private static void node(Session session) throws IOException {
        if (session.hero.map == FIRST_MAP) {
            DataOutputStream out = session.reply(10766);
            out.writeByte(1);
            out.writeInt(NODE);
            out.writeUTF("C\u00e2y Thu\u1ed1c");
            out.writeByte(NODE_COL);
            out.writeByte(NODE_ROW);
            out.writeShort(1);
            out.writeByte(session.gathered ? 0 : 1);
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
        out.writeUTF("");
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

    /** 7681, the sender's line on the channel (the receiver on the private one) to each member. */
    private static void say(Vector<Session> members, Session session, byte channel, String receiver, String text) throws IOException {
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
