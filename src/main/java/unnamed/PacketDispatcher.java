/*
 * Pulls queued server messages off a background thread, splits each into length-prefixed bodies,
 * and passes every body to PacketHandler and then PacketHandler2. The static readers decode fixed
 * binary layouts from a DataInputStream: the map, the local player, other players, NPCs, monsters,
 * skills, items, NPC dialogs, bag changes and skill casts. They write what they read into shared
 * singletons such as GameState, GameMap, GameController and GameScreen. Each reader must consume
 * exactly the bytes the sender wrote, in order, because every field starts where the previous one
 * ended. Most readers rethrow read errors unchecked through sneakyThrow; readItemBrief and
 * readNpcDialog catch and log their own.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds one dispatcher object with its own polling thread. The constructor publishes the object in
 * instance and starts the thread, so each construction starts another thread that drains its own
 * queue, while instance refers only to the newest object.
 */
public final class PacketDispatcher implements Runnable {

    /**
     * Set by the constructor and cleared by destroy, so getInstance returns null before the first
     * construction and after destroy.
     */
    static PacketDispatcher instance;

    /**
     * Header value of the message being processed. Every message overwrites it, so between
     * messages it holds the value from the last one read.
     */
    public int serial;

    /**
     * 511 keeps the low nine bits. insertByPriority masks each shifted term with it, so every term
     * of a priority falls between 0 and 511.
     */
    private int flagMask = 511;

    /**
     * Loop condition for run. stop clears it, and the thread leaves the loop after finishing its
     * current pass and sleep.
     */
    private boolean running;
    /**
     * First-in, first-out queue of whole raw messages: enqueue appends at the end and run takes
     * element 0. reset swaps in a new vector, so anything still queued is dropped.
     */
    private Vector pending;
    /**
     * True while run is parsing a message, so a new one is not taken until the current one is
     * done. run clears it after each message even when parsing failed; reset and stop also clear
     * it.
     */
    private boolean busy;


    public PacketDispatcher() {
        // Assigned before anything else, so getInstance already returns this object while the
        // handlers are built and the thread starts.
        instance = this;
        // Both handler objects are built before the thread starts, so they exist before the first
        // message is dispatched.
        new PacketHandler();
        new PacketHandler2();
        // Starts with room for two messages and grows by one slot at a time.
        this.pending = new Vector(2, 1);
        this.busy = false;
        this.running = true;
        // The thread starts only after pending, busy and running are set, so its first pass of run
        // sees a ready queue.
        new Thread(this).start();
    }

    /**
     * Returns null until a dispatcher is built and again after destroy.
     */
    public static PacketDispatcher getInstance() {
        return instance;
    }

    /**
     * Callable from any thread; the message waits until run reaches it in arrival order. A payload
     * must start with one byte that is skipped, an int serial and a byte body count, followed by
     * that many bodies, each led by an unsigned two-byte length.
     */
    public final void enqueue(byte[] payload) {
        this.pending.addElement(payload);
    }

    /**
     * stop comes first so the loop ends and the queue empties before the static reference is
     * dropped.
     */
    public final void destroy() {
        stop();
        instance = null;
    }

    /**
     * Drops every queued message by replacing the vector. The thread keeps running and resumes
     * with whatever is enqueued next.
     */
    public final void reset() {
        this.pending = new Vector(2, 1);
        this.busy = false;
    }

    @Override
    public final void run() {
        // Polls rather than waits: each pass checks the queue and then sleeps 10 ms, so a message
        // waits at most about one sleep before it is picked up.
        while (this.running) {
            try {
                // A message is taken only when none is being parsed and the queue holds one.
                if (!this.busy && !this.pending.isEmpty()) {
                    // dispatcher is only another name for this; setting busy through it marks
                    // parsing as started before the message is taken.
                    PacketDispatcher dispatcher;
                    (dispatcher = this).busy = true;

                    // The oldest message is read from the front and then removed, which keeps the
                    // queue in arrival order.
                    byte[] packet = (byte[]) dispatcher.pending.elementAt(0);
                    dispatcher.pending.removeElementAt(0);

                    // The message is read through a DataInputStream, so every multi-byte number is
                    // big-endian.
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(packet);
                    DataInputStream dataInputStream = new DataInputStream(byteStream);
                    try {
                        // The first header byte is read only to move past it.
                        dataInputStream.readByte();
                        // Stored in serial before any body is handled.
                        dispatcher.serial = dataInputStream.readInt();

                        // A signed byte: a count sent above 127 reads as negative, and the loop
                        // below then runs no times.
                        byte count = dataInputStream.readByte();

                        // Each pass reads one body: a two-byte length, then that many bytes.
                        for (byte index = 0; index < count; ++index) {
                            try {
                                // Stays 0 if the length cannot be read.
                                int length = 0;
                                try {
                                    // Masking with 0xffff turns the signed short into 0 to 65535;
                                    // for example the bytes FF FF read as -1 and become 65535.
                                    length = dataInputStream.readShort() & 0xffff;
                                } catch (Exception e) {
                                    // A failed length read is only logged; length stays 0, so an
                                    // empty body goes on to both handlers.
                                    e.printStackTrace();
                                }
                                // Sized from the masked length, so at most 65535 bytes.
                                byte[] body = new byte[length];
                                // readFully throws EOFException if fewer than length bytes remain.
                                // That exception is caught below, and the loop goes on to the next
                                // index, whose reads also fail on the exhausted stream.
                                dataInputStream.readFully(body);

                                // Stays -1 if the first handler throws before returning a command.
                                short command = -1;
                                try {
                                    // Both handlers receive the same body, first PacketHandler and
                                    // then PacketHandler2.
                                    command = PacketHandler.handlePacket(body);
                                    // command ends up as the second handler's return value. If the
                                    // second throws, command keeps the first handler's result for
                                    // the finally check.
                                    command = PacketHandler2.handlePacket(body);
                                } catch (Exception e) {
                                    // A throwing handler is logged, and continue skips to the next
                                    // body once the finally block has run.
                                    e.printStackTrace();
                                    continue;
                                } finally {
                                    // For the listed command codes ChatManager's busy state is
                                    // left alone; any other value, including -1 when the first
                                    // handler threw, clears it. This runs on both the normal and
                                    // the exception path.
                                    if (command != 11545 && command != 11544 && command != 1032 && command != 2048 && command != 11569 && command != 7681 && command != 7186 && command != 7189 && command != 751) {
                                        ChatManager.getInstance().setBusy(false);
                                    }
                                }

                                // After both handlers return normally, the same test runs again,
                                // so for codes outside the list setBusy(false) is called a second
                                // time.
                                if (command != 11545 && command != 11544 && command != 1032 && command != 2048 && command != 11569 && command != 7681 && command != 7186 && command != 7189 && command != 751) {
                                    ChatManager.getInstance().setBusy(false);
                                }
                            } catch (Exception e) {
                                // A failure in one body is logged, and the loop goes on with the
                                // next index.
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // A failure reading the header ends work on this message; its remaining
                        // bodies are not handled.
                        e.printStackTrace();
                    }

                    // Cleared after every message, whatever failed, so the next queued message can
                    // be taken.
                    dispatcher.busy = false;

                }
                // The sleep runs whether or not a message was handled, so the loop never spins
                // without pausing.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop goes on while running stays true.
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the loop after its current pass, discards queued messages and clears busy.
     */
    public final void stop() {
        this.running = false;
        this.busy = false;
        this.pending.removeAllElements();
    }

    /**
     * Online groups go to the front and all others to the end. Repeated online inserts therefore
     * come out in reverse order: adding online A and then online B gives B, A.
     */
    public static void addPriority(Vector vector, ItemGroup group) {
        if (group.online) {
            vector.insertElementAt(group, 0);
            return;
        }
        vector.addElement(group);
    }

    /**
     * Counts partyMembers entries by category into a fresh two-byte array: index 0 for category 1,
     * index 1 for category 2. Other categories are not counted. Counts wrap after 127 because they
     * are bytes.
     */
    public static void updatePartyMarks() {
        // The enumeration is taken before headerBytes is replaced. partyMembers must not be null,
        // or this call throws.
        Enumeration enumeration = GameState.getInstance().partyMembers.elements();
        // A new zeroed array on each call, so counts never carry over from an earlier call.
        GameState.headerBytes = null;
        GameState.headerBytes = new byte[2];
        while (enumeration.hasMoreElements()) {
            ItemGroup group;
            // The element is stored in group inside the condition so that the second test can read
            // the same element.
            if ((group = (ItemGroup) enumeration.nextElement()).group == 1) {
                GameState.headerBytes[0] = ((byte) (GameState.headerBytes[0] + 1));
            }
            if (group.group == 2) {
                GameState.headerBytes[1] = ((byte) (GameState.headerBytes[1] + 1));
            }
        }
    }

    /**
     * Moves every rank-3 member to the front of partyMembers and then asks GameController to
     * redraw the list.
     */
    public static void reorderList() {
        ItemGroup group;
        // size is read again on every pass. A remove at i followed by an insert at 0 keeps the
        // size the same.
        for (int i = 0; i < GameState.getInstance().partyMembers.size(); i++) {
            // After a move, index i holds the element that was at i-1, which was already checked,
            // so each member is looked at once. Example: A(3), B, C(3) becomes C, A, B; moved
            // members end up in reverse of their original order.
            if ((group = (ItemGroup) GameState.getInstance().partyMembers.elementAt(i)).rank == 3) {
                GameState.getInstance().partyMembers.removeElementAt(i);
                GameState.getInstance().partyMembers.insertElementAt(group, 0);
            }
        }
        // The returned instance is not used; refreshPartyList is static.
        GameController.getInstance();
        GameController.refreshPartyList();
    }

    /**
     * Same counting as updatePartyMarks but on the given vector's kind field: keyBytes[0] counts kind 1
     * and keyBytes[1] counts kind 2.
     */
    public static void countKinds(Vector vector) {
        Enumeration enumeration = vector.elements();
        // Replaced on each call, so the counts always begin at zero. vector must not be null.
        GameState.keyBytes = null;
        GameState.keyBytes = new byte[2];
        while (enumeration.hasMoreElements()) {
            ItemGroup group;
            if ((group = (ItemGroup) enumeration.nextElement()).kind == 1) {
                GameState.keyBytes[0] = ((byte) (GameState.keyBytes[0] + 1));
            }
            if (group.kind == 2) {
                GameState.keyBytes[1] = ((byte) (GameState.keyBytes[1] + 1));
            }
        }
    }

    /**
     * Computes a sort key for the group, removes any element with the same id, then inserts so
     * that the vector keeps descending priority.
     */
    public final void insertByPriority(Vector vector, ItemGroup group) {
        // Online contributes 256 once shifted left by eight.
        int active = group.online ? 1 : 0;
        byte status = group.rank;
        byte order = group.profession;

        // Key is online << 8, plus rank << 6, plus profession, each masked to nine bits. Example:
        // online, rank 2, profession 5 gives 256 + 128 + 5 = 389; offline, rank 1, profession 3
        // gives 64 + 3 = 67.
        group.priority = (active << 8 & this.flagMask) + (status << 6 & this.flagMask) + (order & this.flagMask);
        int size = vector.size();
        // Removes only the first element with the same id, so inserting a group that is already
        // present moves it rather than adding a copy.
        for (int i = 0; i < size; i++) {
            ItemGroup existing = (ItemGroup) vector.elementAt(i);
            // Compared by id, not by object identity, so a fresh object for the same group
            // replaces the old one.
            if (group.id == existing.id) {
                vector.removeElementAt(i);
                break;
            }
        }
        // Read again because the removal may have shortened the vector by one.
        size = vector.size();
        // An empty vector just takes the element.
        if (size == 0) {
            vector.addElement(group);
            return;
        }
        // Inserts before the first element with a lower priority. Equal priorities stay ahead of
        // the new one, so among ties the earliest inserted comes first.
        for (int i = 0; i < size; i++) {
            ItemGroup existing = (ItemGroup) vector.elementAt(i);
            // Strictly greater: a group whose key equals an existing one's goes after it.
            if (group.priority > existing.priority) {
                vector.insertElementAt(group, i);
                return;
            }
            // Reaching the last element without finding a lower key means the new group belongs at
            // the end.
            if (i == size - 1) {
                vector.addElement(group);
                return;
            }
        }
    }

    /**
     * Reads the map header and fills GameMap and GameState for a new map: size, view, tileset,
     * cell grid, transports, markers, blocked cells and background. Must run before loadScene,
     * which places the player at the spawn row and column read here.
     */
    public static void loadMapData(DataInputStream dataInputStream) {
        try {
            // Runs before any field is read, so nothing from the previous map is left in GameMap
            // while the new values are written.
            GameMap.instance.clearState();

            // The first short on the wire goes into tileCount; the cell width byte follows.
            GameMap.instance.tileCount = dataInputStream.readShort();
            GameMap.instance.cellWidth = dataInputStream.readByte();
            FontManager.getInstance();
            new StringBuilder("\u5730\u56fe\u7684\u7f16\u53f7:").append(GameMap.instance.tileCount);

            // The mini-map id is sent without an offset; adding 1000 gives the stored value, e.g.
            // 5 becomes 1005.
            GameMap.instance.miniMapId = dataInputStream.readShort();
            GameMap.instance.miniMapId += 1000;
            FontManager.getInstance();
            new StringBuilder("\u5bf9\u5e94\u5c0f\u5730\u56fe\u7684\u7f16\u53f7:").append(GameMap.instance.miniMapId);

            // Read before the waypoint bytes whatever its value, so it must always be present on
            // the wire.
            short tileImageId = dataInputStream.readShort();
            FontManager.getInstance();
            // A positive id loads that image from the "tile" folder, named by the id as text; zero
            // or a negative id leaves the map without a tileset.
            if (tileImageId > 0) {
                Image image = ImageLoader.load(String.valueOf(tileImageId), "tile");
                GameMap.instance.setTileset(image);
            } else {
                GameMap.instance.setTileset((Image) null);
            }

            // chatType and chatParam decide whether a waypoint animation is started for this map.
            byte chatType = dataInputStream.readByte();
            // Cleared on every map load, so a waypoint from the previous map never carries over.
            GameState.getInstance().waypoint = null;
            byte chatParam = dataInputStream.readByte();
            byte serverIndex = Settings.serverIndex;
            // The animation is created and started only when chatType is nonzero and the
            // chatEnabled setting is on.
            if ((chatType != 0) && (Settings.chatEnabled)) {
                if (GameState.getInstance().waypoint == null) {
                    GameState.getInstance().waypoint = new Animation();
                }
                GameState.getInstance().waypoint.start(chatType, chatParam);
            }
            String status = dataInputStream.readUTF();

            // Width, height, scale, one byte that is skipped, spawn row and spawn column are each
            // one signed byte, so values above 127 read as negative.
            byte width = dataInputStream.readByte();
            byte height = dataInputStream.readByte();
            byte scale = dataInputStream.readByte();
            dataInputStream.readByte();
            byte spawnRow = dataInputStream.readByte();
            byte spawnCol = dataInputStream.readByte();
            FontManager.getInstance();
            new StringBuilder("\u5730\u56fe\u51fa\u751f\u70b9\uff1a").append(spawnRow).append("\t").append(spawnCol);

            // map is the same object as GameMap.instance; the block below sets its view against
            // the new size.
            GameMap map = GameMap.instance;
            map.mapCols = width;
            map.mapRows = height;
            // The view starts at the full screen size and may be cut down below.
            map.viewWidth = GameData.screenWidth;
            map.viewH = GameData.screenHeight;
            // The map's pixel size is its tile count times 16, e.g. 40 columns gives 640 pixels.
            GameState.getInstance().mapWidth = (short) (map.mapCols << 4);
            GameState.getInstance().mapHeight = (short) (map.mapRows << 4);
            // Visible tile count: whole tiles plus parityOf() for a partly shown edge. For a
            // 240-pixel view, 240 / 16 = 15.
            map.visibleCols = (byte) (map.viewWidth / 16 + GameMap.parityOf(map.viewWidth));
            map.visibleRows = (byte) (map.viewH / 16 + GameMap.parityOf(map.viewH));
            // A map with fewer rows than fit on screen shrinks the view to the map: 10 rows gives
            // 10 visible rows and a view 160 pixels high.
            if (map.visibleRows > map.mapRows) {
                map.visibleRows = map.mapRows;
                map.viewH = (short) (map.mapRows << 4);
            }
            // Columns are cut down the same way, e.g. 12 columns gives a view 192 pixels wide.
            if (map.visibleCols > map.mapCols) {
                map.visibleCols = map.mapCols;
                map.viewWidth = (short) (map.mapCols << 4);
            }
            // Called here after the view sizes are final, and called again below once rowData is
            // set.
            MapView.init();
            // A new zeroed grid of mapRows by mapCols; the blocked-cell list further down writes
            // -1 into it.
            map.cells = new short[map.mapRows][map.mapCols];
            // A new player table, so players from the previous map are gone before readSceneUnits
            // adds new ones.
            GameState.getInstance().players = new Hashtable(1);
            // The last map's drops, buildings and nodes stay with it.
            GameState.getInstance().friendMap = null;
            GameState.getInstance().guildMap = null;
            // The frame counter restarts and the map is marked not ready and not scrolling.
            map.frameCounter = 0;
            map.ready = false;
            map.scrolling = false;
            map.drawMode = 2;

            // The header fields read earlier are stored only after the grid and view are built.
            GameMap.instance.status = status;
            GameMap.instance.scale = scale;
            GameMap.instance.spawnRow = spawnRow;
            GameMap.instance.spawnCol = spawnCol;
            FontManager.getInstance();

            // cellCount is followed by that many pairs of bytes: first a rowData byte, then a
            // fogMask byte.
            short cellCount = dataInputStream.readShort();
            byte[] rowData = new byte[cellCount];
            byte[] fogMask = new byte[cellCount];
            // The two arrays are filled side by side, one byte of each per pass, so they always
            // have the same length.
            for (int i = 0; i < cellCount; i++) {
                rowData[i] = dataInputStream.readByte();
                fogMask[i] = dataInputStream.readByte();
            }
            // rowData is set before the second MapView.init and fogMask after it.
            GameMap.instance.rowData = rowData;
            MapView.init();
            GameMap.instance.fogMask = fogMask;


            // Transport entries: row byte, column byte, type byte, a short, a name and a flag byte
            // each. A count of zero or less reads nothing more here.
            byte layoutCount = dataInputStream.readByte();
            if (layoutCount > 0) {
                // Each row holds row, column and the short, in that order, in elements 0 to 2.
                short[][] layoutCells = new short[layoutCount][3];
                String[] layoutNames = new String[layoutCount];
                byte[] layoutTypes = new byte[layoutCount];
                byte[] layoutFlags = new byte[layoutCount];
                // The loop index is a byte, which matches the byte count it runs to.
                for (byte i = 0; i < layoutCount; i++) {
                    layoutCells[i][0] = dataInputStream.readByte();
                    layoutCells[i][1] = dataInputStream.readByte();
                    layoutTypes[i] = dataInputStream.readByte();
                    layoutCells[i][2] = dataInputStream.readShort();
                    layoutNames[i] = dataInputStream.readUTF();
                    layoutFlags[i] = dataInputStream.readByte();
                }
                // Handed over as four parallel arrays of the same length, one index per transport.
                GameMap.instance.loadTransports(layoutCells, layoutNames, layoutTypes, layoutFlags);
            }
            // Carry marks are four bytes each, stored in read order.
            byte carryCount = dataInputStream.readByte();
            if (carryCount > 0) {
                // Sized from the count, so applyCarryMarks gets exactly the entries sent.
                byte[][] carryMarks = new byte[carryCount][4];
                for (byte i = 0; i < carryCount; i++) {
                    carryMarks[i][0] = dataInputStream.readByte();
                    carryMarks[i][1] = dataInputStream.readByte();
                    carryMarks[i][2] = dataInputStream.readByte();
                    carryMarks[i][3] = dataInputStream.readByte();
                }
                GameMap.instance.applyCarryMarks(carryMarks);
            }
            // These entries are two bytes and a string each. They are read only to move past them;
            // the stream stays in step for the fields that follow.
            byte skippedCount = dataInputStream.readByte();
            // The count is signed, so a value above 127 reads as negative and no entries are
            // skipped.
            for (byte i = 0; i < skippedCount; i++) {
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readUTF();
            }
            // Marker pairs go to randomizeTiles; none are read when the count is zero or less.
            byte markerCount = dataInputStream.readByte();
            if (markerCount > 0) {
                byte[][] markers = new byte[markerCount][2];
                for (byte i = 0; i < markerCount; i++) {
                    markers[i][0] = dataInputStream.readByte();
                    // The second byte is stored plus one, e.g. a 4 on the wire is stored as 5.
                    markers[i][1] = ((byte) (dataInputStream.readByte() + 1));
                }
                // Called only when at least one marker was read.
                GameMap.instance.randomizeTiles(markers);
            }
            short blockedCount;
            // The count is a short, and each blocked entry is a row byte followed by a column
            // byte.
            if ((blockedCount = dataInputStream.readShort()) > 0) {
                for (short i = 0; i < blockedCount; i++) {
                    // Row comes before column on the wire and is the first grid index.
                    byte row = dataInputStream.readByte();
                    byte col = dataInputStream.readByte();

                    // Marks the cell as blocked. Row and column must lie inside the mapRows by
                    // mapCols grid, or this throws.
                    GameMap.instance.cells[row][col] = -1;

                }
            }
            // The background id is compared with the current one before anything changes; the
            // string after it is read and dropped.
            short backgroundId = dataInputStream.readShort();
            dataInputStream.readUTF();
            GameMap background = GameMap.instance;
            // Cached background images, tiles, frames and cache are dropped only when the id
            // changes, so entering another map with the same background keeps them.
            if (background.backgroundId != backgroundId) {
                background.backgroundId = backgroundId;
                background.backgroundImage = null;
                background.backgroundTiles = null;
                background.backgroundFrames = null;
                background.backgroundCache = null;
            }
            // One final byte ends the header and is read only to move past it.
            dataInputStream.readByte();
        } catch (Throwable t) {
            // Any failure, including IOException, leaves the method unchecked and unwrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Finishes entering a map. When weatherType is 1 the local player is placed, set up and
     * registered, the camera is centred on it and request 10756 is sent; otherwise only the
     * progress bar moves and request 1042 is sent.
     */
    public static void enterScene() {
        // The tick counter restarts on each scene entry.
        GameData.tickCount = 0;
        // Only weatherType 1 sets up the player here; any other value takes the short path at the
        // end.
        if (GameData.weatherType == 1) {
            LoadingScreen.instance.setTargetProgress(90);

            // Uses the spawn cell stored by loadMapData, so that must already have run for this
            // map.
            PlayerUnit.active.setPosition(GameMap.instance.spawnRow, GameMap.instance.spawnCol);

            // Actions queued before the move are cleared so none replay at the new position.
            PlayerUnit.active.actionQueue.clear();
            PlayerUnit player = PlayerUnit.active;
            player.selectShop(player);

            // With autoPlay on, the main part is handed to SkillCaster using the sprite and frames
            // the player already holds.
            if (GameData.autoPlay) {
                SkillCaster caster = SkillCaster.getInstance();
                player = PlayerUnit.active;
                caster.attachMainPart(player, player.armorSprite, PlayerUnit.active.armorFrames);
            }

            // With showNames on, the side part is attached the same way from the weapon sprite and
            // frames.
            if (GameData.showNames) {
                SkillCaster caster = SkillCaster.getInstance();
                player = PlayerUnit.active;
                caster.attachSidePart(player, player.weaponSprite, PlayerUnit.active.weaponFrames);
            }

            // The returned instance is not used; registerEntity is static.
            GameController.getInstance();
            GameController.registerEntity(PlayerUnit.active);
            // The camera is centred on the player's tile only after the player is registered.
            GameMap.instance.centerCamera(PlayerUnit.active.tileX, PlayerUnit.active.tileY);
            LoadingScreen.instance.setTargetProgress(100);

            // beginPacket starts the outgoing message and send transmits it, so beginPacket must
            // come first.
            ServerSession.beginPacket((short) 10756);
            ServerSession.getInstance().send();
            return;
        }
        // Outside weatherType 1 the bar stops at 50 and the other request is sent.
        LoadingScreen.instance.setTargetProgress(50);
        ServerSession.beginPacket((short) 1042);
        ServerSession.getInstance().send();
    }

    /**
     * Builds the local player from the scene message and registers it. It must follow loadMapData,
     * because the new unit starts at the spawn cell read there.
     */
    public static void loadScene(DataInputStream dataInputStream) {
        try {
            // The new unit starts at the spawn cell before any of its fields are read.
            PlayerUnit player;
            (player = new PlayerUnit()).initAt(GameMap.instance.spawnRow, GameMap.instance.spawnCol);

            // Field order on the wire: role id, name, class, gold, coins, race, camp, title,
            // guild, optional group, level, then the stat ints.
            player.roleId = dataInputStream.readInt();
            player.name = dataInputStream.readUTF();

            player.playerClass = dataInputStream.readByte();
            GameController ui = GameController.getInstance();
            GameController.getInstance();
            // The class label shown by GameController comes from the class byte just read.
            ui.classLabel = GameController.lookupClass((int) player.playerClass);

            // gold and mobiusCoins are static fields of PlayerUnit, so they are shared rather than
            // stored on this unit.
            PlayerUnit.gold = dataInputStream.readInt();
            PlayerUnit.mobiusCoins = dataInputStream.readInt();

            player.race = dataInputStream.readByte();
            player.camp = dataInputStream.readByte();
            // The local player always counts as friendly.
            player.friendly = true;

            player.title = dataInputStream.readUTF();
            player.guildName = dataInputStream.readUTF();
            // A flag byte of 1 means a group name, a member count and that many names follow; any
            // other value means none of them are sent.
            if (dataInputStream.readByte() == 1) {
                player.groupName = dataInputStream.readUTF();

                byte memberCount;
                // The count is a signed byte; the array is sized from it.
                String[] members = new String[memberCount = dataInputStream.readByte()];
                for (byte i = 0; i < memberCount; i++) {
                    members[i] = dataInputStream.readUTF();
                    String current = player.groupMembers;
                    // Each name is appended followed by a space, so groupMembers holds the names
                    // one after another, separated by spaces.
                    player.groupMembers = (String.valueOf(current) + members[i] + " ");
                }
            }
            player.level = dataInputStream.readByte();
            // The portrait's level digits, as a level-up (1026) sets them.
            ui.labelIds = GameController.toDigits((int) player.level);

            // HP, maximum HP, experience and maximum experience are four ints in that order.
            player.hp = dataInputStream.readInt();
            player.maxHp = dataInputStream.readInt();
            player.experience = dataInputStream.readInt();
            player.maxExp = dataInputStream.readInt();

            // One byte between the two stat groups is skipped.
            dataInputStream.readByte();
            FontManager.getInstance();
            player.statsLoaded = true;

            // MP, stamina and their maximums are the next four ints; after them come the four
            // attribute ints.
            player.mp = dataInputStream.readInt();
            player.maxMp = dataInputStream.readInt();
            player.stamina = dataInputStream.readInt();
            player.maxStamina = dataInputStream.readInt();

            player.attrPower = dataInputStream.readInt();
            player.attrDefense = dataInputStream.readInt();
            player.attrAgility = dataInputStream.readInt();
            player.attrSpirit = dataInputStream.readInt();

            // The attack interval is a short and the reach a single byte.
            player.attackInterval = dataInputStream.readShort();

            player.attackReach = dataInputStream.readByte();
            ChatManager.getInstance();
            // Slots are applied only after the stats above are set.
            ChatManager.applySlots(player);

            // The icon comes from camp and race, not from any byte on the wire.
            player.iconId = (byte) PlayerUnit.appearanceFor(player.camp, player.race);

            // The local player always starts in stance 0; readPlayer takes its stance from the
            // wire.
            player.stance = 0;

            // Java evaluates arguments left to right, so the first short read becomes the picture
            // id and the second the animation id.
            player.setEquipSlot(1, dataInputStream.readShort(), dataInputStream.readShort());

            // The main pair is read before its trailing byte and before slot 7, whichever way it
            // is applied below.
            short mainPic = dataInputStream.readShort();
            short mainAnim = dataInputStream.readShort();
            dataInputStream.readByte();

            short part7Pic = dataInputStream.readShort();
            short part7Anim = dataInputStream.readShort();
            // With autoPlay on, SkillCaster draws the main part; otherwise it goes into equip slot
            // 2.
            if (GameData.autoPlay) {
                SkillCaster.getInstance().attachMainPart(player, mainPic, mainAnim);
            } else {
                player.setEquipSlot(2, mainPic, mainAnim);
            }
            player.setEquipSlot(7, part7Pic, part7Anim);
            // Slot -1 takes the base pair; the byte after it is read and dropped.
            short basePic = dataInputStream.readShort();
            short baseAnim = dataInputStream.readShort();
            dataInputStream.readByte();
            player.setEquipSlot(-1, basePic, baseAnim);

            // Reset before the flag is read; nothing in this method sets it to anything else.
            player.carryType = 0;
            // A positive flag means side pair, slot-9 pair, slot-8 pair and carry frame follow, in
            // that order. readPlayer reads a different order.
            if (dataInputStream.readByte() > 0) {
                short sidePic = dataInputStream.readShort();
                short sideAnim = dataInputStream.readShort();
                short part9Pic = dataInputStream.readShort();
                short part9Anim = dataInputStream.readShort();

                player.setEquipSlot(8, dataInputStream.readShort(), dataInputStream.readShort());

                // The carry frame is converted from its short through BattleUnit.toPicId.
                player.carryFrame = BattleUnit.toPicId(dataInputStream.readShort());
                if (GameData.showNames) {
                    SkillCaster.getInstance().attachSidePart(player, sidePic, sideAnim);
                } else {
                    player.setEquipSlot(4, sidePic, sideAnim);
                }
                player.setEquipSlot(9, part9Pic, part9Anim);
            } else if (GameData.showNames) {
                SkillCaster.getInstance().attachSidePart(player, (short) -1, (short) -1);
            } else {
                player.setEquipSlot(4, (short) -1, (short) -1);
            }

            // Any flag value except 1 means a status effect block follows; 1 means there is none.
            if (dataInputStream.readByte() != 1) {
                byte effectCount = dataInputStream.readByte();
                FontManager.getInstance();
                Hashtable effects = new Hashtable();
                if (effectCount > 0) {
                    for (int i = 0; i < effectCount; i++) {
                        RecordData effect;
                        (effect = new RecordData()).slot = i + 8;
                        effect.effectType = dataInputStream.readByte();
                        int effectId = dataInputStream.readInt();
                        effect.effectId = effectId;
                        // A static field shared by all units, overwritten for each effect, so it
                        // ends holding the last id read.
                        BaseUnit.lastEffectId = effectId;

                        short picId = dataInputStream.readShort();
                        short animId = dataInputStream.readShort();
                        short displayMode = dataInputStream.readShort();
                        effect.displayMode = displayMode;
                        dataInputStream.readShort();
                        // Effects with display mode 1 are kept in the table but never added to the
                        // unit's visuals.
                        if (displayMode != 1) {
                            player.addStatusEffect(effectId, picId, animId, displayMode);
                        }
                        byte iconCount;
                        // The icon array and count are global and replaced for each effect, so
                        // only the last effect's icons remain. Each icon is a pair of ints; the
                        // first is kept and the second dropped.
                        GameData.statusIcons = new int[iconCount = (byte) (GameData.statusIconCount = dataInputStream.readByte())];
                        for (int k = 0; k < iconCount; k++) {
                            int value = dataInputStream.readInt();
                            dataInputStream.readInt();
                            GameData.statusIcons[k] = value;
                        }
                        // Extra ints after the icons are read only to move past them.
                        byte extraCount = dataInputStream.readByte();
                        for (int k = 0; k < extraCount; k++) {
                            dataInputStream.readInt();
                        }
                        effects.put(effect.slot, effect);
                    }
                    // statusEffects is replaced only when at least one effect was read; otherwise
                    // the unit keeps its initial value.
                    player.statusEffects = effects;
                }
            }
            // Facing 2 is set first, so the queued action below uses that direction.
            player.facing = 2;

            player.queueAction((byte) 0, (byte) 2);

            // The first action frame is applied before registration, so the unit is drawn in a
            // valid pose from the start.
            player.updateAction(0);

            GameController.getInstance();
            GameController.registerEntity(player);

            // An optional status line follows when its flag byte is 1.
            if (dataInputStream.readByte() == 1) {
                String statusText = dataInputStream.readUTF();
                FontManager.getInstance();
                player.setStatusText(statusText);
            }
            // Signature and mount id end the record and are read whatever came before.
            player.signature = dataInputStream.readUTF();

            player.mountId = dataInputStream.readShort();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds another player from a record, registers it unless it is the local player, and returns
     * it. withState says whether two state bytes precede the effect list or just one activity
     * byte. PlayerUnit.active must already exist.
     */
    public static BaseUnit readPlayer(DataInputStream dataInputStream, boolean withState) {
        try {
            BaseUnit unit;
            (unit = new BaseUnit()).roleId = dataInputStream.readInt();
            unit.name = dataInputStream.readUTF();
            unit.playerClass = dataInputStream.readByte();
            unit.race = dataInputStream.readByte();
            unit.camp = dataInputStream.readByte();
            // Friendly means the same camp as the local player. This line needs PlayerUnit.active
            // to be set.
            unit.friendly = (unit.camp == PlayerUnit.active.camp);
            // Signature, title and guild come right after camp, unlike loadScene, where the
            // signature comes last.
            unit.signature = dataInputStream.readUTF();
            unit.title = dataInputStream.readUTF();
            unit.guildName = dataInputStream.readUTF();
            if (dataInputStream.readByte() == 1) {
                unit.groupName = dataInputStream.readUTF();
                byte memberCount;
                String[] members = new String[memberCount = dataInputStream.readByte()];
                for (byte i = 0; i < memberCount; i++) {
                    members[i] = dataInputStream.readUTF();
                    // Names are separated by tabs here, not by spaces as in loadScene.
                    unit.groupMembers = (String.valueOf(String.valueOf(unit.groupMembers)) + members[i] + "\t");
                }
            }
            // Level, HP and maximum HP come before a skipped byte and the two MP ints.
            unit.level = dataInputStream.readByte();
            unit.hp = dataInputStream.readInt();
            unit.maxHp = dataInputStream.readInt();

            dataInputStream.readByte();
            FontManager.getInstance();
            unit.statsLoaded = true;

            unit.mp = dataInputStream.readInt();
            unit.maxMp = dataInputStream.readInt();

            // Two bytes in argument order, the first passed first, give the starting cell.
            unit.initAt(dataInputStream.readByte(), dataInputStream.readByte());

            // Read here but used only once the state bytes below decide which action to queue.
            byte action = dataInputStream.readByte();

            ChatManager.getInstance();
            ChatManager.applySlots(unit);

            // The icon is taken from camp and race, as for the local player.
            unit.iconId = (byte) BaseUnit.appearanceFor(unit.camp, unit.race);

            unit.setEquipSlot(1, dataInputStream.readShort(), dataInputStream.readShort());

            // Stance comes from the wire, between the slot-1 pair and the main pair.
            unit.stance = dataInputStream.readByte();

            short mainPic = dataInputStream.readShort();
            short mainAnim = dataInputStream.readShort();
            dataInputStream.readByte();

            // With autoPlay on, SkillCaster draws the main part; otherwise it goes into slot 2.
            if (GameData.autoPlay) {
                SkillCaster.getInstance().attachMainPart(unit, mainPic, mainAnim);
            } else {
                unit.setEquipSlot(2, mainPic, mainAnim);
            }

            unit.setEquipSlot(7, dataInputStream.readShort(), dataInputStream.readShort());

            short basePic = dataInputStream.readShort();
            short baseAnim = dataInputStream.readShort();
            dataInputStream.readByte();
            unit.setEquipSlot(-1, basePic, baseAnim);

            // A positive flag means carry type, side pair, slot-8 pair, carry frame and slot-9
            // pair, in that order; loadScene reads a different order.
            if (dataInputStream.readByte() > 0) {
                unit.carryType = dataInputStream.readByte();

                short sidePic = dataInputStream.readShort();
                short sideAnim = dataInputStream.readShort();
                unit.setEquipSlot(8, dataInputStream.readShort(), dataInputStream.readShort());

                unit.carryFrame = BattleUnit.toPicId(dataInputStream.readShort());
                unit.setEquipSlot(9, dataInputStream.readShort(), dataInputStream.readShort());

                if (GameData.showNames) {
                    SkillCaster.getInstance().attachSidePart(unit, sidePic, sideAnim);
                } else {
                    unit.setEquipSlot(4, sidePic, sideAnim);
                }
            } else if (GameData.showNames) {
                SkillCaster.getInstance().attachSidePart(unit, (short) -1, (short) -1);
            } else {
                unit.setEquipSlot(4, (short) -1, (short) -1);
            }

            GameMap map = GameMap.instance;
            byte camp = unit.camp;
            // dirty is true only when a local player exists, its camp differs from this unit's,
            // and the map scale is 1 or 2. Example: another camp on a scale-3 map gives false.
            unit.dirty = ((PlayerUnit.active == null) ? false : (PlayerUnit.active.camp == camp) ? false : (map.scale == 1) || (map.scale == 2));
            // With state: a 0 state byte queues action 5. Any other state queues action -1, and
            // the unit is also registered as inactive when the next byte is 0.
            if (withState) {
                byte state = dataInputStream.readByte();
                byte active = dataInputStream.readByte();
                if (state == 0) {
                    unit.queueAction((byte) 5, action);
                } else {
                    if (active == 0) {
                        GameController.getInstance();
                        GameController.registerInactive(unit);
                    }
                    unit.queueAction((byte) -1, action);
                }
            } else {
                // Without state there is one byte: 0 registers the unit as inactive, and action -1
                // is queued either way.
                if (dataInputStream.readByte() == 0) {
                    GameController.getInstance();
                    GameController.registerInactive(unit);
                }
                unit.queueAction((byte) -1, action);
            }


            // The effect list is always present here, unlike loadScene, where a flag byte can
            // leave it out.
            byte effectCount = dataInputStream.readByte();

            Hashtable effects = new Hashtable();

            for (int i = 0; i < effectCount; i++) {
                RecordData effect;
                (effect = new RecordData()).slot = i + 8;
                effect.effectType = dataInputStream.readByte();
                int effectId = dataInputStream.readInt();
                effect.effectId = effectId;
                // Shared static; ends holding the last effect id read from any unit.
                BaseUnit.lastEffectId = effectId;
                short picId = dataInputStream.readShort();
                short animId = dataInputStream.readShort();
                short displayMode = dataInputStream.readShort();
                effect.displayMode = displayMode;
                dataInputStream.readShort();
                // Mode 1 effects are stored but not shown, as in loadScene.
                if (displayMode != 1) {
                    unit.addStatusEffect(effectId, picId, animId, displayMode);
                }
                byte iconCount;
                // Global count and array are replaced for each effect, so only the last effect's
                // icons remain.
                GameData.statusIconCount = iconCount = dataInputStream.readByte();

                GameData.statusIcons = new int[iconCount];
                for (int k = 0; k < iconCount; k++) {
                    int value = dataInputStream.readInt();
                    dataInputStream.readInt();
                    GameData.statusIcons[k] = value;
                }

                // The extra ints are read only to move past them.
                byte extraCount = dataInputStream.readByte();
                for (int k = 0; k < extraCount; k++) {
                    dataInputStream.readInt();
                }

                // Keyed by effect.slot, numbered from 8 as in loadScene.
                effects.put(effect.slot, effect);
            }
            // Assigned even when no effects were read, so the unit then has an empty table.
            unit.statusEffects = effects;


            // An optional status line follows when this byte is 1.
            byte hasStatus = dataInputStream.readByte();
            FontManager.getInstance();
            if (hasStatus == 1) {
                String statusText = dataInputStream.readUTF();
                FontManager.getInstance();
                unit.setStatusText(statusText);
            }

            // The local player's own record is not added a second time. Health and mana bars are
            // updated only while partyMembers exists.
            if (!unit.name.equals(PlayerUnit.active.name)) {
                GameController.getInstance();
                GameController.registerEntity(unit);
                if (GameState.getInstance().partyMembers != null) {
                    GameController.getInstance();
                    GameController.updateHpBar(unit, unit.hp, unit.maxHp);
                    GameController.getInstance();
                    GameController.updateMpBar(unit, unit.mp, unit.maxMp);
                }
            }

            // The unit is returned even when it was the local player's own record and was not
            // registered.
            return unit;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads a short character record that has no role id and uses the caller's characterId, places
     * it at cell 10,10 and sets partnerRefresh. Unlike the other unit readers, it lets IOException
     * out checked.
     */
    public static BaseUnit readPlayerBrief(DataInputStream dataInputStream, byte characterId) throws IOException {
        BaseUnit player = new BaseUnit();
        player.characterId = characterId;
        player.name = dataInputStream.readUTF();

        player.playerClass = dataInputStream.readByte();
        player.race = dataInputStream.readByte();
        player.camp = dataInputStream.readByte();

        // After level come the guild name and three ints stored as charLevel, charExp and
        // charGold.
        player.level = dataInputStream.readByte();
        player.guildName = dataInputStream.readUTF();

        player.charLevel = dataInputStream.readInt();
        player.charExp = dataInputStream.readInt();
        player.charGold = dataInputStream.readInt();

        // The last map name ends the text part; the equipment pairs follow.
        player.lastMapName = dataInputStream.readUTF();
        // Always placed at cell 10,10; the record carries no position.
        player.initAt((byte) 10, (byte) 10);

        ChatManager.getInstance();
        ChatManager.applySlots(player);

        // Arguments are read left to right, so the first short is the picture id.
        player.setEquipSlot(1, dataInputStream.readShort(), dataInputStream.readShort());
        player.stance = dataInputStream.readByte();

        short mainPic = dataInputStream.readShort();
        short mainAnim = dataInputStream.readShort();
        dataInputStream.readByte();
        // The main part always goes into slot 2 here; autoPlay is not checked.
        player.setEquipSlot(2, mainPic, mainAnim);

        short basePic = dataInputStream.readShort();
        short baseAnim = dataInputStream.readShort();
        dataInputStream.readByte();
        player.setEquipSlot(-1, basePic, baseAnim);

        // Carry data follows only when the flag is exactly 1, whereas the other unit readers
        // accept any positive value.
        if (dataInputStream.readByte() == 1) {
            player.carryType = dataInputStream.readByte();

            short sidePic = dataInputStream.readShort();
            short sideAnim = dataInputStream.readShort();
            // One byte after the side pair is skipped; the other readers have no byte here.
            dataInputStream.readByte();
            player.setEquipSlot(4, sidePic, sideAnim);

            player.setEquipSlot(8, dataInputStream.readShort(), dataInputStream.readShort());
            player.carryFrame = BattleUnit.toPicId(dataInputStream.readShort());
        } else {
            // Without carry data the side slot is cleared with -1 ids.
            player.setEquipSlot(4, (short) -1, (short) -1);
        }

        // Set every time a record is read.
        GameState.getInstance().partnerRefresh = true;

        return player;
    }

    /**
     * Reads one NPC, records its cell in npcPositions at the given index and registers it with
     * GameController. index must be within npcPositions.
     */
    public static Npc readNpc(DataInputStream dataInputStream, short index) {
        try {
            Npc npc = new Npc();
            npc.roleId = dataInputStream.readInt();
            FontManager.getInstance();
            new StringBuilder("ID:").append(npc.roleId);
            npc.title = dataInputStream.readUTF();
            npc.name = dataInputStream.readUTF();
            FontManager.getInstance();
            new StringBuilder("\u6635\u79f0:").append(npc.name);
            byte camp = dataInputStream.readByte();
            // Camp 0 or the local player's camp counts as friendly; any other camp does not.
            // PlayerUnit.active must be set.
            if (camp != 0 && camp != PlayerUnit.active.camp) {
                npc.friendly = false;
            } else {
                npc.friendly = true;
            }
            // The detail text is read before the optional status flag and text.
            npc.detail = dataInputStream.readUTF();
            if (dataInputStream.readByte() == 1) {
                String statusText = dataInputStream.readUTF();
                byte serverIndex = Settings.serverIndex;
                // Each NPC with a status text raises GameController's layer counter by one.
                GameController.getInstance().layer++;
                npc.setText(statusText);
            }
            // Talkable only when the byte is exactly 1.
            npc.talkable = dataInputStream.readByte() == 1;
            byte row = dataInputStream.readByte();
            byte col = dataInputStream.readByte();
            // init gets the role id and the cell read just above.
            npc.init(npc.roleId, row, col);
            if (dataInputStream.readByte() == 1) {
                // The wire gives two shorts, a byte, a short and a byte, stored in slots 0, 1, 3,
                // 4 and 5; slot 2 and slots 6 to 8 stay 0.
                short[] anim = new short[9];
                anim[0] = dataInputStream.readShort();
                anim[1] = dataInputStream.readShort();
                anim[3] = dataInputStream.readByte();
                anim[4] = dataInputStream.readShort();
                anim[5] = dataInputStream.readByte();
                ImageLoader.getInstance();
                ImageLoader.registerAnimation(anim);
            }
            // A spawn flag of 3 makes the third argument to load true.
            byte spawnFlag = dataInputStream.readByte();
            FontManager.getInstance();
            short portraitId = dataInputStream.readShort();
            short animId = dataInputStream.readShort();
            FontManager.getInstance();
            new StringBuilder("NPC _picId:").append(portraitId).append("_anuid:").append(animId);
            npc.load(portraitId, animId, spawnFlag == 3);
            // Column goes into element 0 and row into element 1, the reverse of the read order.
            GameMap.instance.npcPositions[index][0] = col;
            GameMap.instance.npcPositions[index][1] = row;
            GameController.getInstance();
            // The NPC is registered only after it is loaded and positioned.
            GameController.registerItem(npc);
            return npc;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads one monster, builds its sprites, queues its actions and registers it. With hasEffects
     * true, one more byte follows the record.
     */
    public static void readMonster(DataInputStream dataInputStream, boolean hasEffects) {
        try {
            Monster monster = new Monster();
            monster.roleId = dataInputStream.readInt();
            monster.name = dataInputStream.readUTF();
            FontManager.getInstance();
            new StringBuilder("\u52a0\u8f7d\u602a\u7269id = ").append(monster.name);
            monster.profession = dataInputStream.readByte();
            monster.camp = dataInputStream.readByte();
            // Friendly only when its camp matches the local player's.
            monster.friendly = (monster.camp == PlayerUnit.active.camp);
            // A byte of 0 marks it passive; any other value does not.
            monster.passive = dataInputStream.readByte() == 0;
            monster.level = dataInputStream.readByte();
            // Elite only when this byte is exactly 2; grade follows, then a byte that is skipped.
            monster.elite = dataInputStream.readByte() == 2;
            monster.grade = dataInputStream.readByte();
            dataInputStream.readByte();
            monster.hp = dataInputStream.readInt();
            monster.maxHp = dataInputStream.readInt();
            monster.mp = dataInputStream.readInt();
            monster.maxMp = dataInputStream.readInt();
            // Two bytes give the starting cell; the byte after them is the state used for facing
            // and for the final queued action.
            monster.initAt(dataInputStream.readByte(), dataInputStream.readByte());
            byte aiState = dataInputStream.readByte();
            monster.facing = aiState;
            if (dataInputStream.readByte() == 1) {
                // Same five-field layout as the NPC animation, stored in slots 0, 1, 3, 4 and 5 of
                // an eleven-element array.
                short[] deathAnim = new short[11];
                deathAnim[0] = dataInputStream.readShort();
                deathAnim[1] = dataInputStream.readShort();
                deathAnim[3] = dataInputStream.readByte();
                deathAnim[4] = dataInputStream.readShort();
                deathAnim[5] = dataInputStream.readByte();
                ImageLoader.getInstance();
                ImageLoader.registerMonsterAnimation(deathAnim);
                // The key joins the role id and the first animation short; the sprite is loaded
                // from the "orge" folder.
                ImageLoader.loadSprite(3,
                        ImageLoader.buildKey(String.valueOf(monster.roleId), String.valueOf(deathAnim[0])),
                        String.valueOf(deathAnim[1]), String.valueOf(deathAnim[0]), "orge");
            }
            // Only the first short is kept; it becomes both pngId and anuId, and the second short
            // is dropped.
            short picId = dataInputStream.readShort();
            dataInputStream.readShort();
            FontManager.getInstance();
            FontManager.getInstance();
            monster.pngId = picId;
            monster.anuId = picId;
            monster.resourceFolder = "orge";
            monster.resourceIndex = 3;
            // flags and tier are attributes 3 and 5 of the picture id, each passed through
            // makeOdd.
            monster.flags = BattleUnit.makeOdd((byte) ImageLoader.monsterAttr(picId, 3));
            monster.tier = BattleUnit.makeOdd((byte) ImageLoader.monsterAttr(picId, 5));
            // The top edge is 16 pixels per tile, e.g. 2 tiles gives 32.
            monster.pixelMinY = (short) (monster.flags << 4);
            // Attribute 4 gives the height in pixels, which also sets the damage offset below.
            monster.pixelHeight = ImageLoader.monsterAttr(picId, 4);
            // Loaded from the cache key built from pngId, with both ids as text and folder "orge".
            monster.sprite = ImageLoader.loadAnimation(3, monster.skillKey(monster.pngId), String.valueOf(monster.pngId),
                    String.valueOf(monster.anuId), monster.resourceFolder, false, false);
            // When the cached sprite has no image or no frames, a fallback sprite is loaded and
            // resourcesRequested records the swap.
            if (monster.sprite.getImage() == null || monster.sprite.getAnimation() == null) {
                monster.resourcesRequested = true;
                monster.sprite = ImageLoader.loadSprite(monster.resourceIndex,
                        ImageLoader.buildKey(String.valueOf(monster.roleId), String.valueOf(monster.pngId)),
                        String.valueOf(monster.skillSlotCount), String.valueOf(monster.maxSkillSlots), monster.resourceFolder);
            }
            // A second sprite from the "deadman" images in the "ingame" folder, starting at frame
            // 0.
            monster.altSprite = ImageLoader.loadSprite(3, monster.buildKey("deadman"), "deadman", "deadman", "ingame");
            monster.altSprite.setFrame(0);
            monster.overlay = GameState.getInstance().overlaySprite;
            // The overlay frame is the level band of tier.
            monster.overlayFrame = (byte) Monster.toLevelBand(monster.tier);
            // Damage numbers start one sprite height above the unit: a height of 48 gives -48.
            monster.damageOffsetY = (short) -monster.pixelHeight;
            // Action -1 is applied and updated before registration, and action 0 with the wire
            // state is queued afterward.
            monster.queueAction((byte) -1, monster.facing);
            monster.updateAction(0);
            GameController.getInstance();
            // Registered through registerBullet, the call used for monsters.
            GameController.registerBullet(monster);
            // dirty is true for any camp other than the local player's; map scale is not checked,
            // unlike readPlayer.
            monster.dirty = (monster.camp != PlayerUnit.active.camp);
            monster.queueAction((byte) 0, aiState);
            // The byte is read only when hasEffects is true, because the && stops otherwise. A 0
            // then queues action 3 with 4.
            if (hasEffects && dataInputStream.readByte() == 0) {
                monster.queueAction((byte) 3, (byte) 4);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads the unit section of a scene message in a fixed order: players, player animations,
     * NPCs, monster animations, then monsters. A count of zero or less skips that group.
     */
    public static void readSceneUnits(DataInputStream dataInputStream) {
        try {
            // Player count is a short; each record is read with its two state bytes.
            short playerCount = dataInputStream.readShort();
            if (playerCount > 0) {
                for (short i = 0; i < playerCount; i++) {
                    readPlayer(dataInputStream, true);
                }
            }

            // SkillCaster reloads run after all players are read and before the animation list.
            if (GameData.autoPlay) {
                SkillCaster.getInstance().reload((byte) 1);
            }

            if (GameData.showNames) {
                SkillCaster.getInstance().reload((byte) 2);
            }

            // Each animation record has the same five fields as the NPC one, stored in a
            // six-element array with slot 2 left 0.
            byte animCount = dataInputStream.readByte();
            if (animCount > 0) {
                for (byte i = 0; i < animCount; i++) {
                    short[] anim = new short[6];
                    anim[0] = dataInputStream.readShort();
                    anim[1] = dataInputStream.readShort();
                    anim[3] = dataInputStream.readByte();
                    anim[4] = dataInputStream.readShort();
                    anim[5] = dataInputStream.readByte();
                    ImageLoader.getInstance();
                    ImageLoader.registerAnimation(anim);
                }
            }

            // NPC count is a short; the NPC slots are prepared with it before any NPC is read, and
            // each NPC gets its loop index.
            short npcCount = dataInputStream.readShort();
            if (npcCount > 0) {
                ScreenManager.getInstance();
                ScreenManager.prepareNpcSlots(npcCount);
                for (short i = 0; i < npcCount; i++) {
                    readNpc(dataInputStream, i);
                }
                boolean npcDebug = GameData.debugMode;
            }

            // Monster animations use the same five-field layout and are registered as monster
            // animations.
            byte monsterAnimCount = dataInputStream.readByte();
            if (monsterAnimCount > 0) {
                for (byte i = 0; i < monsterAnimCount; i++) {
                    short[] anim = new short[6];
                    anim[0] = dataInputStream.readShort();
                    anim[1] = dataInputStream.readShort();
                    anim[3] = dataInputStream.readByte();
                    anim[4] = dataInputStream.readShort();
                    anim[5] = dataInputStream.readByte();
                    ImageLoader.getInstance();
                    ImageLoader.registerMonsterAnimation(anim);
                }
            }

            // The monsters table is replaced only when at least one monster follows; with zero the
            // previous table stays.
            short monsterCount = dataInputStream.readShort();
            if (monsterCount > 0) {
                // Sized from the count; each monster reads its trailing effect byte.
                GameState.getInstance().monsters = new Hashtable(monsterCount);
                for (short i = 0; i < monsterCount; i++) {
                    readMonster(dataInputStream, true);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * A non-positive id means an empty entry: no further fields are read, but the entry is still
     * added to skillTab2Rows.
     */
    public static RecordData readListedItem(DataInputStream dataInputStream) throws IOException {
        // Each call appends to skillTab2Rows, so rows build up across calls until something else
        // clears that list.
        RecordData item = new RecordData();

        item.id = dataInputStream.readInt();

        if (item.id > 0) {
            // An icon short, quality byte, slot key short, name and description follow a positive
            // id.
            item.iconId = dataInputStream.readShort();

            item.quality = dataInputStream.readByte();
            item.slotKey = dataInputStream.readShort();
            item.name = dataInputStream.readUTF();
            item.description = dataInputStream.readUTF();

            GameController.getInstance();
            // Only entries with a positive id have an icon to cache.
            GameController.cacheImage(item.iconId, "prop");
        }

        GameState.getInstance().skillTab2Rows.addElement(item);

        return item;
    }

    /**
     * Reads an active skill, registers it through Skill.register and appends it to
     * GameState.skills. The fields after range are read after registration.
     */
    public static Skill readSkill(DataInputStream dataInputStream) throws IOException {
        Skill skill;
        (skill = new Skill()).passive = false;

        skill.id = dataInputStream.readInt();
        skill.name = dataInputStream.readUTF();

        // Level and maximum level are single bytes; the icon id is a short.
        skill.level = dataInputStream.readByte();
        skill.maxLevel = dataInputStream.readByte();
        skill.iconId = dataInputStream.readShort();
        skill.description = dataInputStream.readUTF();

        // A 1 means the next-level description follows; any other value leaves it empty.
        if (dataInputStream.readByte() == 1) {
            skill.nextDescription = dataInputStream.readUTF();
        } else {
            skill.nextDescription = "";
        }

        // Required level is a short and required gold an int; a byte after them is skipped.
        skill.requiredLevel = dataInputStream.readShort();
        skill.requiredGold = dataInputStream.readInt();

        dataInputStream.readByte();

        PlayerUnit player = PlayerUnit.active;

        // Type, cooldown, limit, value and range are read in that order.
        skill.type = dataInputStream.readByte();
        skill.cooldown = dataInputStream.readInt();
        skill.limit = dataInputStream.readInt();
        skill.value = dataInputStream.readInt();
        skill.range = dataInputStream.readShort();

        // Registration happens before the weapon types, targeting, cost and animation fields below
        // are read.
        Skill.register(skill);

        byte effectCount = dataInputStream.readByte();

        // Sized from a signed byte count; each entry is converted through BattleUnit.toPicId.
        skill.weaponTypes = new short[effectCount];
        for (int i = 0; i < effectCount; i++) {
            skill.weaponTypes[i] = BattleUnit.toPicId(dataInputStream.readShort());
        }

        // Skill type, target mode and target kind are single bytes, followed by a short cast time.
        skill.skillType = dataInputStream.readByte();
        skill.targetMode = dataInputStream.readByte();
        skill.targetKind = dataInputStream.readByte();

        skill.castTime = dataInputStream.readShort();

        // New skills start at phase 0.
        skill.phase = 0;

        // The first nonzero of the three values sets the cost, with costType 0, 1 or 2 for which
        // one it was. Example: 0, 5, 7 gives cost 5 and type 1. All three zero leave cost and type
        // unchanged.
        short shortRequirement = dataInputStream.readShort();
        byte firstRequirement = dataInputStream.readByte();
        byte secondRequirement = dataInputStream.readByte();
        if (shortRequirement != 0) {
            skill.costValue = shortRequirement;
            skill.costType = 0;
        } else if (firstRequirement != 0) {
            skill.costValue = firstRequirement;
            skill.costType = 1;
        } else if (secondRequirement != 0) {
            skill.costValue = secondRequirement;
            skill.costType = 2;
        }

        // Skill id and animation id are shorts; hit type, layer and speed are bytes.
        skill.skillId = dataInputStream.readShort();
        skill.animId = dataInputStream.readShort();

        skill.hitType = dataInputStream.readByte();
        skill.layer = dataInputStream.readByte();
        skill.speed = dataInputStream.readByte();
        // Looping only when the byte is exactly 1.
        skill.looping = (dataInputStream.readByte() == 1);

        GameState.getInstance().skills.addElement(skill);

        return skill;
    }

    /**
     * Reads the same leading fields as readSkill, marks the skill passive and appends it to
     * extraSkills. It stops after the skipped byte, so the record must end there.
     */
    public static void readSkillSummary(DataInputStream dataInputStream) throws IOException {
        Skill skill;
        (skill = new Skill()).passive = true;

        skill.id = dataInputStream.readInt();
        skill.name = dataInputStream.readUTF();

        skill.level = dataInputStream.readByte();
        skill.maxLevel = dataInputStream.readByte();
        skill.iconId = dataInputStream.readShort();
        skill.description = dataInputStream.readUTF();

        // A 1 means the next-level text follows, as in readSkill.
        if (dataInputStream.readByte() == 1) {
            skill.nextDescription = dataInputStream.readUTF();
        } else {
            skill.nextDescription = "";
        }

        skill.requiredLevel = dataInputStream.readShort();
        skill.requiredGold = dataInputStream.readInt();

        dataInputStream.readByte();

        PlayerUnit player = PlayerUnit.active;

        GameState.getInstance().extraSkills.addElement(skill);
    }

    /**
     * Fills a menu entry for action 3, 4 or 5 and returns it. Any other action reads nothing and
     * returns the entry with its fields as they were. It never returns null.
     */
    private static LevelData readMenuEntry(DataInputStream dataInputStream, byte action, LevelData existing) throws IOException {
        // The menu counter is reset on every call, including once for each nested entry.
        GameState.getInstance().menuCounter = 0;
        if (existing == null) {
            existing = new LevelData();
        }
        // Action 3 gives kind 1 and reads only a title.
        if (action == 3) {
            existing.kind = 1;
            existing.title = dataInputStream.readUTF();
        } else if (action == 4) {
            existing.kind = 5;
            existing.title = dataInputStream.readUTF();
            GameState.getInstance().auctionSeller = existing.title;
            existing.targetX = dataInputStream.readByte();
            GameState.getInstance().auctionStatus = (byte) existing.targetX;
            existing.targetY = dataInputStream.readByte();
            GameState.getInstance().auctionRarity = (byte) existing.targetY;
        } else if (action == 5) {
            existing.kind = 4;
            byte hasPosition = dataInputStream.readByte();
            existing.title = dataInputStream.readUTF();
            if (hasPosition == 1) {
                existing.targetX = dataInputStream.readInt();
                existing.targetY = dataInputStream.readInt();
            } else {
                // Without a position both coordinates are -1.
                existing.targetY = -1;
                existing.targetX = -1;
            }
        }
        return existing;
    }


    /**
     * Reads a counted item table in one of seven layouts chosen by format, keyed by each item's
     * slot. A count of 0 returns null. A format outside 1 to 7 reads only the count and returns an
     * empty table.
     */
    public static Hashtable readItemTable(DataInputStream dataInputStream, byte format) {
        try {
            byte count;
            // The count is a signed byte; 0 means no table.
            if ((count = dataInputStream.readByte()) == 0) {
                return null;
            }
            // An item whose slot repeats an earlier one replaces it in the table.
            Hashtable table = new Hashtable(count);

            // Format 1 items are full named items with details.
            if (format == 1) {
                for (byte i = 0; i < count; i++) {
                    RecordData item = readNamedItem(dataInputStream);

                    table.put(item.slot, item);
                }
                return table;
            }

            // Format 2: slot, id, icon, name, a property block, enhancement, binding, durability,
            // count, maximum count and price.
            if (format == 2) {
                for (byte i = 0; i < count; i++) {
                    RecordData item = new RecordData();

                    item.slot = dataInputStream.readByte();
                    item.id = dataInputStream.readInt();
                    item.iconId = dataInputStream.readShort();
                    item.name = dataInputStream.readUTF();

                    readItemProps(dataInputStream, item);

                    item.enhanceLevel = dataInputStream.readByte();
                    item.bindType = dataInputStream.readByte();
                    item.durability = dataInputStream.readShort();

                    item.count = dataInputStream.readShort();
                    item.maxCount = dataInputStream.readShort();

                    item.price = dataInputStream.readInt();

                    table.put(item.slot, item);
                }

                return table;
            }

            // Format 3 uses the brief layout including the locked and equip-slot bytes.
            if (format == 3) {
                for (byte i = 0; i < count; i++) {
                    RecordData item = readItemBrief(dataInputStream, true);
                    table.put(item.slot, item);
                }

                return table;
            }

            // Format 4 is a sale list with quality colour, count, price, level, maximum count and
            // description.
            if (format == 4) {
                for (byte i = 0; i < count; i++) {
                    RecordData item = new RecordData();

                    item.slot = dataInputStream.readByte();
                    item.id = dataInputStream.readInt();
                    item.iconId = dataInputStream.readShort();
                    item.name = dataInputStream.readUTF();

                    item.quality = dataInputStream.readByte();
                    // The quality byte indexes GameData.statValues directly, so it must be a valid
                    // index there.
                    item.nameColor = GameData.statValues[item.quality];
                    item.count = dataInputStream.readShort();

                    item.price = dataInputStream.readInt();
                    item.level = dataInputStream.readByte();

                    item.maxCount = dataInputStream.readShort();
                    item.description = dataInputStream.readUTF();

                    // A count of -1 is replaced by the maximum count, e.g. -1 with a maximum of 20
                    // becomes 20.
                    item.count = (item.count != -1 ? item.count : item.maxCount);
                    table.put(item.slot, item);
                }
                return table;
            }

            // Format 5: after the name, a kind byte of 2 means a full property block follows; any
            // other kind means quality and description.
            if (format == 5) {
                for (byte i = 0; i < count; i++) {
                    RecordData item = new RecordData();

                    item.slot = dataInputStream.readByte();
                    item.id = dataInputStream.readInt();
                    item.iconId = dataInputStream.readShort();
                    item.level = dataInputStream.readByte();
                    item.name = dataInputStream.readUTF();

                    if (dataInputStream.readByte() == 2) {
                        readItemProps(dataInputStream, item);

                        item.enhanceLevel = dataInputStream.readByte();
                        item.bindType = dataInputStream.readByte();
                        item.durability = dataInputStream.readShort();
                    } else {
                        item.quality = dataInputStream.readByte();
                        item.nameColor = GameData.statValues[item.quality];
                        item.description = dataInputStream.readUTF();
                    }

                    item.count = dataInputStream.readShort();

                    // Every format 5 item is marked usable.
                    item.usable = 1;
                    table.put(item.slot, item);
                }

                return table;
            }

            // Formats 6 and 7 share one reader; 6 takes the detailed path and 7 the short one.
            if (format == 6) {
                for (byte i = 0; i < count; i++) {
                    RecordData item = readEffectOnce(dataInputStream, true);
                    table.put(item.slot, item);
                }
                return table;
            }

            if (format == 7) {
                for (byte i = 0; i < count; i++) {
                    RecordData item = readEffectOnce(dataInputStream, false);
                    table.put(item.slot, item);
                }
                return table;
            }
            return table;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads slot, id, icon and name, skips one byte, then reads the full detail block. Bag,
     * storage, exchange and format 1 tables use this layout.
     */
    public static RecordData readNamedItem(DataInputStream dataInputStream) throws IOException {
        RecordData item = new RecordData();
        item.slot = dataInputStream.readByte();
        item.id = dataInputStream.readInt();
        item.iconId = dataInputStream.readShort();
        item.name = dataInputStream.readUTF();
        FontManager.getInstance();
        new StringBuilder("\u540d\u79f0\uff1a").append(item.name);
        dataInputStream.readByte();
        readItemDetails(dataInputStream, item);
        return item;
    }

    /**
     * Reads a brief item. With detailed true, a locked byte (1 means locked) and an equip slot
     * byte follow; otherwise equipSlot stays -1. Unlike most readers here, it catches its own
     * exceptions and returns null.
     */
    public static RecordData readItemBrief(DataInputStream dataInputStream, boolean detailed) {
        try {
            RecordData item = new RecordData();
            item.slot = dataInputStream.readByte();
            item.id = dataInputStream.readInt();
            item.equipSlot = -1;
            item.iconId = dataInputStream.readShort();
            item.name = dataInputStream.readUTF();
            item.quality = dataInputStream.readByte();
            // The quality byte must be a valid index into GameData.statValues.
            item.nameColor = GameData.statValues[item.quality];
            item.count = dataInputStream.readShort();
            item.maxCount = dataInputStream.readShort();
            item.price = dataInputStream.readInt();
            item.level = dataInputStream.readByte();
            item.description = dataInputStream.readUTF();
            item.usable = dataInputStream.readByte();
            if (detailed) {
                item.locked = dataInputStream.readByte() == 1;
                item.equipSlot = dataInputStream.readByte();
            }
            return item;
        } catch (Exception e) {
            // On any failure the error is logged and null is returned, leaving the stream wherever
            // the read stopped.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a short count and then that many entries into five parallel arrays of that length.
     */
    private static DataRecord readTradeList(DataInputStream dataInputStream) throws IOException {
        DataRecord record = new DataRecord();

        short count = dataInputStream.readShort();
        record.itemIcons = new short[count];
        record.labels = new String[count];
        record.itemCounts = new short[count];
        record.itemColors = new int[count];
        record.itemPrices = new short[count];

        for (int i = 0; i < count; i++) {
            // Each icon is cached as soon as it is read, before the rest of its entry.
            record.itemIcons[i] = dataInputStream.readShort();

            GameController.getInstance();
            GameController.cacheImage(record.itemIcons[i], "prop");
            record.labels[i] = dataInputStream.readUTF();

            record.itemCounts[i] = dataInputStream.readShort();

            // Quality is mapped to a colour and not kept itself.
            byte quality = dataInputStream.readByte();

            record.itemColors[i] = GameData.statValues[quality];
            record.itemPrices[i] = dataInputStream.readShort();
        }
        return record;
    }

    /**
     * detailed=true reads the full property block. false reads the short quality/count/description
     * form and sets equipSlot to -1.
     */
    private static RecordData readEffectOnce(DataInputStream dataInputStream, boolean detailed) throws IOException {
        RecordData item;
        (item = new RecordData()).slot = dataInputStream.readByte();
        item.id = dataInputStream.readInt();
        item.iconId = dataInputStream.readShort();
        FontManager.getInstance();
        new StringBuilder("_PicId=").append(item.id);
        item.name = dataInputStream.readUTF();

        if (detailed) {
            // The detailed path skips one byte before the detail block, as readNamedItem does.
            dataInputStream.readByte();
            readItemDetails(dataInputStream, item);
        } else {
            item.quality = dataInputStream.readByte();
            item.nameColor = GameData.statValues[item.quality];
            item.count = dataInputStream.readShort();
            item.description = dataInputStream.readUTF();
            item.usable = dataInputStream.readByte();
            // The short layout always leaves equipSlot at -1.
            item.equipSlot = -1;
        }

        return item;
    }

    /**
     * Reads labelled options, each followed by a byte count of sub-entries, each led by its own
     * action byte, and stores them on entry as names and children.
     */
    private static void readMenuOptions(DataInputStream dataInputStream, LevelData entry) throws IOException {
        byte optionCount;
        String[] options = new String[optionCount = dataInputStream.readByte()];
        // The outer array has one row per option; rows for options with no sub-entries stay null.
        LevelData[][] submenus = new LevelData[optionCount][];
        for (byte option = 0; option < optionCount; option++) {
            options[option] = dataInputStream.readUTF();

            byte subCount;
            if ((subCount = dataInputStream.readByte()) > 0) {
                submenus[option] = new LevelData[subCount];
                for (byte sub = 0; sub < subCount; sub++) {
                    LevelData subEntry;
                    // The action byte is read first, as the second argument, before the entry's
                    // own fields.
                    if ((subEntry = readMenuEntry(dataInputStream, dataInputStream.readByte(), null)) != null) {
                        submenus[option][sub] = subEntry;
                    }
                }
            }
        }

        // names and children are set only after every option is read, so the two arrays always
        // match in length.
        entry.names = options;
        entry.children = submenus;
    }


    /**
     * Reads a map entity, sets its tile and icon, and registers it as a tile with GameController.
     */
    public static void readMapEntity(DataInputStream dataInputStream, boolean linked) throws IOException {
        Building entity;
        (entity = new Building()).roleId = dataInputStream.readInt();
        entity.name = dataInputStream.readUTF();
        FontManager.getInstance();
        new StringBuilder("Name:").append(entity.name);

        // Linked entities carry a link target and a title and start at stage 0; others have no
        // link and start at stage 1.
        if (linked) {
            entity.linkTarget = dataInputStream.readUTF();
            entity.stage = 0;
            entity.title = dataInputStream.readUTF();
        } else {
            entity.linkTarget = null;
            entity.stage = 1;
        }

        // Two bytes, read in argument order, give the tile.
        entity.setTile(dataInputStream.readByte(), dataInputStream.readByte());

        short spriteId = dataInputStream.readShort();
        FontManager.getInstance();
        entity.setIcon(spriteId);

        GameController.getInstance();
        GameController.registerTile(entity);
    }


    /**
     * Reads a building record (id, owner id, active flag, row, column) into a type 1 Bag and
     * registers it as a projectile.
     */
    public static void readBuilding(DataInputStream dataInputStream) {
        try {
            int buildingId = dataInputStream.readInt();
            int ownerId = dataInputStream.readInt();
            byte active = dataInputStream.readByte();

            byte row = dataInputStream.readByte();
            byte col = dataInputStream.readByte();

            Bag building;
            (building = new Bag()).initBag(buildingId, row, col, (byte) 1);
            // The owner id is kept in the bag's count field.
            building.count = ownerId;
            if ((ownerId != 0) && (GameState.getInstance().monsters != null) && (GameState.getInstance().monsters.containsKey(ownerId))) {
                GameState.getInstance().monsters.get(ownerId);
            }
            // Open only when the active byte is exactly 1.
            building.setOpen(active == 1);

            GameController.getInstance();
            GameController.registerProjectile(building);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads an id and two position bytes in argument order into a type 2 Bag that is always open,
     * with slot2 set to 2.
     */
    public static void readSign(DataInputStream dataInputStream) {
        try {
            Bag sign = new Bag();
            sign.initBag(dataInputStream.readInt(), dataInputStream.readByte(), dataInputStream.readByte(), (byte) 2);
            sign.setOpen(true);
            sign.slot2 = 2;
            GameController.getInstance();
            GameController.registerProjectile(sign);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Updates item slot state in the UI.
     */
    public static void updateItemSlot(DataInputStream dataInputStream) {
        try {
            // Slot type, slot index and a short value: four bytes, read in full whatever the type.
            byte slotType = dataInputStream.readByte();
            byte slotIndex = dataInputStream.readByte();
            short value = dataInputStream.readShort();
            boolean updated = false;
            boolean itemFound = false;

            // Types 36 to 38 act only when that panel is open.
            if (slotType == 36) {
                GameController.getInstance();
                updated = GameController.isOpen(36);
            } else if (slotType == 37) {
                GameController.getInstance();
                updated = GameController.isOpen(37);
            } else if (slotType == 38) {
                GameController.getInstance();
                updated = GameController.isOpen(38);
            } else if (slotType == 39) {
                // Type 39 also acts when its panel is closed, as long as an exchange table exists,
                // but then the table is changed without redrawing the list.
                GameController.getInstance();
                updated = GameController.isOpen(39);
                itemFound = GameState.getInstance().exchangeItems != null;
            }

            // Nothing changes unless an exchange table exists; any other slot type only consumes
            // its four bytes.
            if ((updated || itemFound) && (GameState.getInstance().exchangeItems != null)) {
                // A value of 0 removes the slot. When that empties the table it is set to null, so
                // later checks see no exchange.
                if (value == 0) {
                    clearUiFocus();
                    GameState.getInstance().exchangeItems.remove(Integer.valueOf(slotIndex));
                    if (GameState.getInstance().exchangeItems.isEmpty()) {
                        GameState.getInstance().exchangeItems = null;
                    }
                } else if (GameState.getInstance().exchangeItems.containsKey((int) slotIndex)) {
                    ((RecordData) GameState.getInstance().exchangeItems.get((int) slotIndex)).count = value;
                }
                // The list is redrawn only when the panel for this slot type is open.
                if (updated) {
                    GameScreen.getInstance().selectItem(GameState.getInstance().exchangeItems, GameScreen.getInstance().getItemY());
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Parses an NPC dialog of the given type and shows it when it belongs to the NPC currently talked to.
     */
    public static void readNpcDialog(DataInputStream dataInputStream) {
        try {
            // Header: NPC id, action id, layer byte and dialog type byte.
            int monsterID = dataInputStream.readInt();
            int actionID = dataInputStream.readInt();
            byte dialogLayer = dataInputStream.readByte();
            byte dialogType = dataInputStream.readByte();
            FontManager.getInstance();
            new StringBuilder("\u4e0eNPC:").append(monsterID)
                    .append("\u53d1\u751f\u4ea4\u4e92,\u5f39\u51fa\u6846\u7c7b\u578b:").append(dialogType)
                    .append(" \u5c42\u6b21\uff1a").append(dialogLayer).append(" \u7f16\u53f7\uff1a").append(actionID);

            LevelData dialog = new LevelData();
            dialog.actionId = actionID;
            dialog.layer = dialogLayer;
            // Stays true for types that do not assign it, so for those only the final check
            // decides whether the dialog is shown.
            boolean success = true;

            // Type 1: each option carries a function int, a data short, a label and sub-entries.
            if (dialogType == 1) {
                byte optionCount = dataInputStream.readByte();
                // A count of 0 reads nothing more and leaves the dialog unfilled.
                if (optionCount != 0) {
                    String[] labels = new String[optionCount];
                    int[] functions = new int[optionCount];
                    short[] data = new short[optionCount];
                    LevelData[][] submenus = new LevelData[optionCount][];

                    for (byte idx = 0; idx < optionCount; idx++) {
                        functions[idx] = dataInputStream.readInt();
                        data[idx] = dataInputStream.readShort();
                        labels[idx] = dataInputStream.readUTF();
                        byte entryCount = dataInputStream.readByte();
                        if (entryCount > 0) {
                            submenus[idx] = new LevelData[entryCount];
                            for (byte e = 0; e < entryCount; e++) {
                                LevelData entry = readMenuEntry(dataInputStream, dataInputStream.readByte(), null);
                                if (entry != null) {
                                    submenus[idx][e] = entry;
                                }
                            }
                        }
                    }

                    // With no item menu the target check is skipped and success keeps its value,
                    // but the final check then rejects the dialog anyway.
                    if (GameState.getInstance().itemMenu != null
                            && (success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId))) {
                        dialog.kind = 10;
                        dialog.names = labels;
                        dialog.counts = functions;
                        dialog.costs = data;
                        dialog.children = submenus;
                    }
                }
            } else if (dialogType == 2) {
                dialog.title = dataInputStream.readUTF();
                byte optionCount2 = dataInputStream.readByte();
                String[] labels2 = new String[optionCount2];
                LevelData[][] subEntries = new LevelData[optionCount2][];

                for (byte opt = 0; opt < optionCount2; opt++) {
                    labels2[opt] = dataInputStream.readUTF();
                    byte entryCount2 = dataInputStream.readByte();
                    if (entryCount2 > 0) {
                        subEntries[opt] = new LevelData[entryCount2];
                        for (byte sub = 0; sub < entryCount2; sub++) {
                            LevelData entry2 = readMenuEntry(dataInputStream, dataInputStream.readByte(), null);
                            if (entry2 != null) {
                                subEntries[opt][sub] = entry2;
                            }
                        }
                    }
                }

                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {
                    dialog.kind = 11;
                    dialog.names = labels2;
                    dialog.children = subEntries;
                }
            } else if ((dialogType == 3) || (dialogType == 4) || (dialogType == 5)) {
                readMenuEntry(dataInputStream, dialogType, dialog);
            } else if (dialogType == 6) {
                if (dialog.layer == 10) {
                    // The layer-10 shop creates the shop tables only if they are missing, keeping
                    // what earlier named shops added.
                    if (GameState.getInstance().sizeTable == null) {
                        GameState.getInstance().sizeTable = new Hashtable();
                        GameState.getInstance().shopNames = new String[1];
                        GameState.getInstance().shopStyles = new byte[1];

                    }
                    // Table type, shop id, the item table, then the menu options.
                    byte tableType = dataInputStream.readByte();
                    short shopID = dataInputStream.readShort();
                    Hashtable shopItems = readItemTable(dataInputStream, tableType);
                    readMenuOptions(dataInputStream, dialog);

                    success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                    if (success) {
                        GameState.getInstance().shopId = shopID;
                        // A null table means the shop had no items; there are no icons to cache
                        // then.
                        if (shopItems != null) {
                            Enumeration enumeration = shopItems.elements();
                            while (enumeration.hasMoreElements()) {
                                GameController.getInstance();
                                GameController.cacheImage(((RecordData) enumeration.nextElement()).iconId, "prop");
                            }
                        }
                        clearUiFocus();
                        GameState.getInstance().shopItems = shopItems;
                        dialog.kind = 13;
                    }
                } else if (dialog.layer == 2) {
                    // The tabbed shop always starts with new shop tables.
                    GameState.getInstance().sizeTable = new Hashtable();
                    GameState.getInstance().shopNames = new String[1];
                    GameState.getInstance().shopStyles = new byte[1];

                    byte tableType = dataInputStream.readByte();
                    byte style = dataInputStream.readByte();

                    Hashtable shopTabs = null;
                    byte categoryCount = dataInputStream.readByte();
                    if (categoryCount > 0) {
                        // Each tab has a name followed by a full item table, keyed by tab index
                        // from 0.
                        shopTabs = new Hashtable(categoryCount);
                        String[] tabNames = new String[categoryCount];
                        for (int t = 0; t < categoryCount; t++) {
                            tabNames[t] = dataInputStream.readUTF();
                            Hashtable tabItems = readItemTable(dataInputStream, tableType);
                            shopTabs.put(Integer.valueOf(t), tabItems);
                        }
                        GameState.getInstance().nameList = tabNames;
                    }
                    readMenuOptions(dataInputStream, dialog);

                    success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                    if (success) {
                        // For this layout the style byte, not an id, is stored as shopId.
                        GameState.getInstance().shopId = style;
                        if (shopTabs != null) {
                            // Walks the tabs by index 0 to size-1, matching the keys set above; a
                            // tab whose table read as null is skipped.
                            for (int t = 0; t < shopTabs.size(); t++) {
                                Hashtable tab = (Hashtable) shopTabs.get(t);
                                if (tab != null) {
                                    Enumeration enumeration = tab.elements();
                                    while (enumeration.hasMoreElements()) {
                                        GameController.getInstance();
                                        GameController.cacheImage(((RecordData) enumeration.nextElement()).iconId, "prop");
                                    }
                                }
                            }
                            clearUiFocus();
                            GameState.getInstance().colorTable = shopTabs;
                        }
                    }
                } else if (dialog.layer == 3 || dialog.layer == 21 || dialog.layer == 22 ||
                        dialog.layer == 23 || dialog.layer == 24 || dialog.layer == 25) {
                    // Named shop: table type, shop name and appearance byte.
                    byte tableType1 = dataInputStream.readByte();
                    String shopName = dataInputStream.readUTF();
                    byte shopAppearance = dataInputStream.readByte();

                    int shopIndex = 0;
                    if (GameState.getInstance().shopNames != null) {
                        // An empty first slot takes the name. Otherwise the name is looked up: a
                        // new name is appended, and a known one sets shopIndex. Example: ["A"]
                        // plus "B" gives ["A","B"].
                        if (GameState.getInstance().shopNames[0] == null) {
                            GameState.getInstance().shopNames[0] = shopName;
                        } else {
                            String[] shopNames = GameState.getInstance().shopNames;
                            shopIndex = indexOfString(shopNames, shopName);
                            if (shopIndex == -1) {
                                // Unknown shop name: append it
                                String[] newNames = new String[shopNames.length + 1];
                                System.arraycopy(shopNames, 0, newNames, 0, shopNames.length);
                                newNames[shopNames.length] = shopName;
                                GameState.getInstance().shopNames = newNames;
                            } else {
                                GameState.getInstance().shopIndex = shopIndex;
                            }
                        }
                    }

                    if (GameState.getInstance().shopStyles != null) {
                        // Styles follow names: the first zero slot is filled, and a new style is
                        // appended only when the name was new.
                        if (GameState.getInstance().shopStyles[0] == 0) {
                            GameState.getInstance().shopStyles[0] = shopAppearance;
                        } else {
                            byte[] appearances = GameState.getInstance().shopStyles;
                            if (shopIndex == -1) {
                                GameState.getInstance().shopStyles = new byte[appearances.length + 1];
                                System.arraycopy(appearances, 0, GameState.getInstance().shopStyles, 0, appearances.length);
                                GameState.getInstance().shopStyles[appearances.length] = shopAppearance;
                            }
                        }
                    }

                    // Starts as an empty table, so sizeTable is given an empty table rather than
                    // null when the shop has no items.
                    Hashtable shopContents = new Hashtable(1);
                    Hashtable items;
                    if ((items = readItemTable(dataInputStream, tableType1)) != null) {
                        shopContents = items;
                    }

                    readMenuOptions(dataInputStream, dialog);

                    success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                    if (success) {
                        GameState.getInstance().shopStyle = shopAppearance;
                        if (shopContents != null) {
                            Enumeration itemEnum = shopContents.elements();
                            while (itemEnum.hasMoreElements()) {
                                GameController.getInstance();
                                GameController.cacheImage(((RecordData) itemEnum.nextElement()).iconId, "prop");
                            }
                        }
                        clearUiFocus();
                        // Contents are stored by shop name, so a later dialog for the same name
                        // replaces them.
                        GameState.getInstance().sizeTable.put(shopName, shopContents);
                        dialog.kind = 13;
                    }
                }

            } else if (dialogType == 8) {
                byte skillCount = dataInputStream.readByte();
                Vector skillVector = null;

                if (skillCount > 0) {
                    skillVector = new Vector(skillCount);
                    for (byte sk = 0; sk < skillCount; sk++) {
                        Skill skill = new Skill();
                        skill.id = dataInputStream.readInt();
                        skill.name = dataInputStream.readUTF();
                        skill.level = dataInputStream.readByte();
                        skill.iconId = dataInputStream.readShort();
                        skill.description = dataInputStream.readUTF();
                        skill.value = dataInputStream.readInt();

                        skillVector.addElement(skill);
                    }
                } else {
                    ChatManager.getInstance().showMessage("Kh\u00f4ng c\u00f3 k\u1ef9 n\u0103ng \u0111\u1ec3 h\u1ecdc!");
                }

                readMenuOptions(dataInputStream, dialog);

                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {
                    if (skillVector != null) {
                        for (byte sk = 0; sk < skillVector.size(); sk++) {
                            GameController.getInstance();
                            GameController.cacheImage(((Skill) skillVector.elementAt(sk)).iconId, "prop");
                        }
                    }
                    clearUiFocus();
                    GameState.getInstance().dialogItems = skillVector;
                    // Kind 12 shows the skill list once the dialog is pushed.
                    dialog.kind = 12;
                }
            } else if (dialogType == 9) {
                byte itemSlot = dataInputStream.readByte();
                int itemID = dataInputStream.readInt();
                byte itemCount = dataInputStream.readByte();

                if (GameState.getInstance().exchangeItems != null) {
                    // Changed only when the slot's current item has the same id; a count of 0
                    // removes it, and any other count replaces the stored count.
                    if (itemID == ((RecordData) GameState.getInstance().exchangeItems.get(Integer.valueOf(itemSlot))).id) {
                        if (itemCount == 0) {
                            clearUiFocus();
                            GameState.getInstance().exchangeItems.remove(Integer.valueOf(itemSlot));
                        } else {
                            ((RecordData) GameState.getInstance().exchangeItems.get((int) itemSlot)).count = itemCount;
                        }
                    }
                    if (ChatManager.getInstance().overlayScreen != null) {
                        GameScreen.getInstance().selectItem(GameState.getInstance().exchangeItems, GameScreen.getInstance().getItemY());
                    }
                }
                success = false;
            } else if (dialogType == 10) {
                short categoryType = dataInputStream.readShort();
                GameState.getInstance().listParam = categoryType;

                byte itemCount2 = dataInputStream.readByte();
                Vector combinables = null;

                if (itemCount2 > 0) {
                    combinables = new Vector(itemCount2);

                    for (byte i = 0; i < itemCount2; i++) {
                        RecordData item2 = new RecordData();

                        item2.id = dataInputStream.readInt();
                        item2.iconId = dataInputStream.readShort();
                        item2.name = dataInputStream.readUTF();
                        item2.count = dataInputStream.readShort();
                        item2.altPrice = dataInputStream.readInt();

                        if (dataInputStream.readByte() == 3) {
                            item2.description = dataInputStream.readUTF();
                            item2.quality = dataInputStream.readByte();
                            item2.nameColor = GameData.statValues[item2.quality];
                            item2.level = dataInputStream.readByte();
                        } else {
                            readItemDetails(dataInputStream, item2);
                        }
                        combinables.addElement(item2);
                    }
                } else {
                    ChatManager.getInstance().showMessage("Kh\u00f4ng t\u00ecm th\u1ea5y m\u1ee5c!");
                }

                readMenuOptions(dataInputStream, dialog);

                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {
                    if (combinables != null) {
                        for (byte j = 0; j < combinables.size(); j++) {
                            GameController.getInstance();
                            GameController.cacheImage(((RecordData) combinables.elementAt(j)).iconId, "prop");
                        }
                    }
                    clearUiFocus();
                    // No kind is assigned for this type, so the dialog keeps its default kind when
                    // pushed.
                    GameState.getInstance().dialogItems = combinables;
                }
            } else if (dialogType == 11) {
                short filterType = dataInputStream.readShort();
                GameState.getInstance().listParam = filterType;

                byte itemCount3 = dataInputStream.readByte();
                Vector storedItems = null;
                GameController.getInstance();
                if (itemCount3 > 0) {
                    storedItems = new Vector(itemCount3);
                    for (byte k = 0; k < itemCount3; k++) {
                        RecordData storageItem = new RecordData();
                        storageItem.version = dataInputStream.readInt();
                        storageItem.description = dataInputStream.readUTF();
                        storageItem.sender = dataInputStream.readUTF();
                        storageItem.sendTime = dataInputStream.readUTF();
                        storageItem.attachmentFlag = dataInputStream.readByte();
                        storageItem.mailBody = dataInputStream.readUTF();
                        storageItem.readState = dataInputStream.readByte();
                        // Nothing in this branch acts on an unread state.
                        if (storageItem.readState == 0) {
                            GameController.getInstance();
                        }

                        storageItem.iconId = dataInputStream.readShort();
                        // An icon of -1 means there is no attachment image to cache.
                        if (storageItem.iconId != -1) {
                            GameController.getInstance();
                            GameController.cacheImage(storageItem.iconId, "prop");
                        }
                        storageItem.name = dataInputStream.readUTF();
                        storageItem.quality = dataInputStream.readByte();
                        // The name colour comes from statCaps indexed by readState, not from
                        // quality.
                        storageItem.nameColor = GameData.statCaps[storageItem.readState];
                        storageItem.count = dataInputStream.readShort();

                        storedItems.addElement(storageItem);
                    }
                    readMenuOptions(dataInputStream, dialog);

                } else {
                    ChatManager.getInstance().showMessage("H\u1ed9p th\u01b0 tr\u1ed1ng!");
                }

                // This branch leaves success as it was, so the final push still needs the item
                // menu and a second matching target check.
                if (GameController.getInstance().isTargetSelected(monsterID, dialog.actionId)) {
                    clearUiFocus();

                    GameState.getInstance().lockMode = 6;
                    GameState.getInstance().eventsA = storedItems;
                    dialog.kind = 16;
                }
            } else if (dialogType == 12) {
                GameScreen.getInstance().savedRow = (byte) GameScreen.getInstance().selectedRow;
                GameScreen.getInstance().alignment = (byte) GameScreen.getInstance().cursorY;

                QuestInfo mission = new QuestInfo();

                mission.state = dataInputStream.readByte();
                mission.type = dataInputStream.readByte();
                mission.title = dataInputStream.readUTF();
                mission.description = dataInputStream.readUTF();
                mission.exp = dataInputStream.readInt();
                mission.gold = dataInputStream.readInt();

                byte objectiveCount = dataInputStream.readByte();
                if (objectiveCount > 0) {

                    mission.choiceRewards = new Hashtable(objectiveCount);

                    for (byte o = 0; o < objectiveCount; o++) {
                        RecordData objective = new RecordData();

                        byte objType = dataInputStream.readByte();

                        // Type 0 rewards carry an id and a full property block, with two skipped
                        // bytes before maximum durability; type 1 carries a short description
                        // form. Any other type reads nothing and stores an empty record.
                        if (objType == 0) {
                            objective.id = dataInputStream.readInt();
                            objective.iconId = dataInputStream.readShort();
                            objective.name = dataInputStream.readUTF();

                            readItemProps(dataInputStream, objective);
                            dataInputStream.readByte();
                            dataInputStream.readByte();
                            objective.maxDurability = dataInputStream.readShort();
                            objective.count = dataInputStream.readShort();
                            objective.price = dataInputStream.readInt();
                            objective.level = dataInputStream.readByte();

                        } else if (objType == 1) {
                            objective.id = dataInputStream.readInt();
                            objective.name = dataInputStream.readUTF();
                            objective.quality = dataInputStream.readByte();
                            objective.iconId = dataInputStream.readShort();
                            objective.description = dataInputStream.readUTF();
                            objective.count = dataInputStream.readShort();
                            objective.price = dataInputStream.readInt();
                            objective.level = dataInputStream.readByte();
                        }

                        // Choice rewards are keyed 0 upward by position.
                        mission.choiceRewards.put((int) o, objective);
                    }
                }

                byte rewardCount = dataInputStream.readByte();
                if (rewardCount > 0) {

                    mission.fixedRewards = new Hashtable(rewardCount);

                    for (byte r = 0; r < rewardCount; r++) {
                        RecordData reward = new RecordData();

                        byte rewType = dataInputStream.readByte();

                        // Fixed rewards use the same two forms but have no leading id.
                        if (rewType == 0) {
                            reward.iconId = dataInputStream.readShort();
                            reward.name = dataInputStream.readUTF();

                            readItemProps(dataInputStream, reward);
                            dataInputStream.readByte();
                            dataInputStream.readByte();
                            reward.maxDurability = dataInputStream.readShort();
                            reward.count = dataInputStream.readShort();
                            reward.price = dataInputStream.readInt();
                            reward.level = dataInputStream.readByte();

                        } else if (rewType == 1) {
                            reward.name = dataInputStream.readUTF();
                            reward.quality = dataInputStream.readByte();
                            reward.iconId = dataInputStream.readShort();
                            reward.description = dataInputStream.readUTF();
                            reward.count = dataInputStream.readShort();
                            reward.price = dataInputStream.readInt();
                            reward.level = dataInputStream.readByte();
                        }

                        mission.fixedRewards.put((int) r, reward);
                    }
                }

                // A positive int marks one bonus item, stored under key 1.
                if (dataInputStream.readInt() > 0) {

                    mission.bonusItems = new Hashtable(1);

                    RecordData completion = new RecordData();

                    completion.name = dataInputStream.readUTF();
                    completion.iconId = dataInputStream.readShort();
                    completion.description = dataInputStream.readUTF();
                    completion.level = dataInputStream.readByte();

                    mission.bonusItems.put(1, completion);
                }

                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {

                    clearUiFocus();

                    // The quest becomes the only element of eventsA, and its title becomes the
                    // screen title.
                    GameState.getInstance().eventsA = new Vector(1);
                    GameState.getInstance().eventsA.addElement(mission);
                    GameScreen.getInstance().savedRow = 0;
                    GameScreen.getInstance().title = ((QuestInfo) GameState.getInstance().eventsA.elementAt(0)).title;

                    dialog.kind = 15;

                }
            } else if (dialogType == 14) {
                short recordCount = dataInputStream.readShort();
                Vector records = null;

                if (recordCount > 0) {

                    records = new Vector(recordCount);

                    for (int i = 0; i < recordCount; i++) {
                        DataRecord record = new DataRecord();

                        record.id = dataInputStream.readInt();
                        record.iconId = dataInputStream.readShort();
                        record.name = dataInputStream.readUTF();
                        byte quality = dataInputStream.readByte();

                        record.color = GameData.statValues[quality];
                        record.amount = dataInputStream.readShort();
                        record.description = dataInputStream.readUTF();

                        records.addElement(record);
                    }
                } else {
                    ChatManager.getInstance().showMessage("Kh\u00f4ng c\u00f3 m\u1eb7t h\u00e0ng c\u00f3 th\u1ec3 trao \u0111\u1ed5i!");
                }

                readMenuOptions(dataInputStream, dialog);

                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {

                    clearUiFocus();

                    if (records != null) {
                        for (byte i = 0; i < records.size(); i++) {
                            GameController.getInstance();
                            GameController.cacheImage(((DataRecord) records.elementAt(i)).iconId, "prop");
                        }
                    }

                    GameState.getInstance().dialogItems = records;

                    dialog.kind = 17;

                }
            } else if (dialogType == 15) {
                int npcID = dataInputStream.readInt();
                DataRecord updatedTradeData = readTradeList(dataInputStream);

                // Applied only when the top of the menu stack is the kind 17 goods list.
                if (GameController.getInstance().isTargetSelected(monsterID, dialog.actionId)
                        && ((LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).kind == 17) {
                    clearUiFocus();

                    DataRecord npcTradeInfo = null;

                    // Finds the listed entry whose id matches npcID and copies the new trade
                    // arrays onto it.
                    for (byte i = 0; i < GameState.getInstance().dialogItems.size(); i++) {
                        if (npcID == ((DataRecord) GameState.getInstance().dialogItems.elementAt(i)).id) {
                            npcTradeInfo = (DataRecord) GameState.getInstance().dialogItems.elementAt(i);
                            break;
                        }
                    }

                    npcTradeInfo.itemIcons = updatedTradeData.itemIcons;
                    npcTradeInfo.labels = updatedTradeData.labels;
                    npcTradeInfo.itemCounts = updatedTradeData.itemCounts;
                    npcTradeInfo.itemColors = updatedTradeData.itemColors;
                    npcTradeInfo.itemPrices = updatedTradeData.itemPrices;

                    GameScreen screen = GameScreen.getInstance();
                    // The entry under the cursor is shown again with its description wrapped to
                    // the screen width.
                    short selected = GameScreen.getInstance().getCursorIndex();
                    GameState.getInstance().lockMode = 3;
                    screen.mode = 3;
                    DataRecord current = (DataRecord) GameState.getInstance().dialogItems.elementAt(selected);
                    screen.headline = current.name;
                    screen.items2 = TextUtil.wrapText(TextUtil.expandTags(current.description), TextUtil.getWidthLimit());
                    screen.resetScrollState();
                    screen.setSelection(100, 2);
                }
                success = false;
            } else if (dialogType == 16) {
                byte equipmentCount = dataInputStream.readByte();
                Vector equipSlots = null;

                if (equipmentCount > 0) {

                    equipSlots = new Vector(1, 1);

                    for (byte e = 0; e < equipmentCount; e++) {
                        RecordData equipSlot = new RecordData();

                        equipSlot.equipSlot = dataInputStream.readByte();
                        equipSlot.name = dataInputStream.readUTF();
                        equipSlot.iconId = dataInputStream.readShort();
                        equipSlot.slotName = dataInputStream.readUTF();

                        readItemDetails(dataInputStream, equipSlot);

                        equipSlots.addElement(equipSlot);
                    }
                }

                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {

                    clearUiFocus();

                    GameState.getInstance().dialogItems = equipSlots;

                    dialog.kind = 18;

                }
            } else if (dialogType == 17) {
                short groupCount = dataInputStream.readShort();
                PlayerUnit.active.guildMemberCount = groupCount;

                short groupCapacity = dataInputStream.readShort();
                byte listParam = dataInputStream.readByte();
                byte listLimit = dataInputStream.readByte();
                PlayerUnit.active.guildMaxMembers = groupCapacity;

                byte memberCount = dataInputStream.readByte();
                Vector members = new Vector(1, 1);

                for (byte i = 0; i < memberCount; i++) {
                    ItemGroup member = new ItemGroup();

                    member.id = dataInputStream.readInt();
                    member.name = dataInputStream.readUTF();
                    member.rank = dataInputStream.readByte();
                    member.online = dataInputStream.readByte() == 1;

                    // Only online members carry the level, profession and gender bytes.
                    if (member.online) {
                        member.level = dataInputStream.readByte();
                        member.profession = dataInputStream.readByte();
                        member.male = dataInputStream.readByte() == 1;
                    }

                    members.addElement(member);
                }

                readMenuOptions(dataInputStream, dialog);

                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {
                    clearUiFocus();
                    // The list parameter is capped at the limit, e.g. 9 with a limit of 5 becomes
                    // 5.
                    if (listParam > listLimit) {
                        listParam = listLimit;
                    }
                    GameState.getInstance().listParam = listParam;
                    GameState.getInstance().listLimit = listLimit;
                    GameState.getInstance().dialogItems = members;
                }
            } else if (dialogType == 18) {
                byte requirementCount = dataInputStream.readByte();
                String[] requirements = new String[requirementCount];
                for (byte r = 0; r < requirementCount; r++) {
                    requirements[r] = dataInputStream.readUTF();
                }

                short skillCount2 = dataInputStream.readShort();
                Vector skillList = null;

                if (skillCount2 > 0) {
                    skillList = new Vector(1, 1);
                    for (short s = 0; s < skillCount2; s++) {
                        Skill skill = new Skill();
                        skill.id = dataInputStream.readInt();
                        dataInputStream.readShort();
                        skill.name = dataInputStream.readUTF();
                        skill.school = dataInputStream.readUTF();
                        skill.iconId = dataInputStream.readShort();

                        byte elementType = dataInputStream.readByte();
                        skill.limit = GameData.statValues[elementType];
                        skill.learned = dataInputStream.readByte();
                        skill.value = dataInputStream.readInt();
                        // Every skill in this list starts with slotIndex -1.
                        skill.slotIndex = -1;

                        skillList.addElement(skill);
                    }
                }

                readMenuOptions(dataInputStream, dialog);

                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {
                    clearUiFocus();
                    GameScreen gameScreen = GameScreen.getInstance();
                    gameScreen.tabIndex = 0;
                    gameScreen.tabLabels = requirements;
                    // The tab count matches the requirement labels, one tab each.
                    gameScreen.setTabCount((byte) gameScreen.tabLabels.length);
                    GameState.getInstance().dialogItems = skillList;
                    dialog.kind = -12;
                }
            } else if (dialogType == 19) {
                dialog.title = dataInputStream.readUTF();

                byte optionCount3 = dataInputStream.readByte();
                String[] optionLabels = new String[optionCount3];
                String[] buttonLabels = new String[optionCount3];
                LevelData[][] submenuArray = new LevelData[optionCount3][];

                for (byte o = 0; o < optionCount3; o++) {
                    optionLabels[o] = dataInputStream.readUTF();
                    buttonLabels[o] = dataInputStream.readUTF();
                    byte subItemCount = dataInputStream.readByte();
                    if (subItemCount > 0) {
                        submenuArray[o] = new LevelData[subItemCount];
                        for (byte i = 0; i < subItemCount; i++) {
                            byte actionType = dataInputStream.readByte();
                            LevelData subMenu = readMenuEntry(dataInputStream, actionType, null);
                            if (subMenu != null) {
                                submenuArray[o][i] = subMenu;
                            }
                        }
                    }
                }
                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {
                    dialog.kind = 11;
                    dialog.names = optionLabels;
                    dialog.labels = buttonLabels;
                    dialog.children = submenuArray;
                }
            } else if (dialogType == 20) {
                // Type 20 reads caption, title and labels only on layer 2; other layers read
                // nothing more and show nothing.
                if (dialog.layer == 2) {
                    dialog.caption = dataInputStream.readUTF();
                    dialog.title = dataInputStream.readUTF();

                    byte optionCount = dataInputStream.readByte();
                    String[] optionLabels = new String[optionCount];
                    // Rows stay null because this type sends no sub-entries.
                    LevelData[][] submenuArray = new LevelData[optionCount][];

                    for (byte o = 0; o < optionCount; o++) {
                        optionLabels[o] = dataInputStream.readUTF();
                    }

                    success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                    if (success) {

                        dialog.kind = 14;
                        dialog.names = optionLabels;
                        dialog.children = submenuArray;
                    }
                } else {
                    FontManager.getInstance();
                }
            } else if (dialogType == 22) {
                // Type 22 reads only on layer 3: caption, title and exactly one label.
                if (dialog.layer == 3) {
                    dialog.caption = dataInputStream.readUTF();
                    dialog.title = dataInputStream.readUTF();

                    String[] optionLabels = new String[1];
                    LevelData[][] submenuArray = new LevelData[1][];

                    for (int o = 0; o <= 0; o++) {
                        optionLabels[o] = dataInputStream.readUTF();
                    }

                    success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                    if (success) {

                        dialog.kind = 22;
                        // An empty label means the dialog has no option names.
                        dialog.names = optionLabels[0].equals("") ? null : optionLabels;
                        dialog.children = submenuArray;
                    }
                }
            } else if (dialogType == 21) {
                dialog.title = dataInputStream.readUTF();

                byte choiceCount = dataInputStream.readByte();
                byte[] choiceIcons = new byte[choiceCount];
                String[] choiceLabels = new String[choiceCount];

                for (int c = 0; c < choiceCount; c++) {
                    choiceIcons[c] = dataInputStream.readByte();
                    choiceLabels[c] = dataInputStream.readUTF();
                }

                success = GameController.getInstance().isTargetSelected(monsterID, dialog.actionId);
                if (success) {

                    dialog.kind = 23;
                    dialog.choiceLabels = choiceLabels;
                    dialog.choiceIcons = choiceIcons;
                }
            }
            // Push the parsed dialog onto the NPC menu stack and show it
            if ((GameState.getInstance().itemMenu != null) && (success) && (
                    GameController.getInstance().isTargetSelected(monsterID, dialog.actionId))) {

                // Focus is cleared again before the stack changes.
                clearUiFocus();
                GameController ui = GameController.getInstance();
                LevelData entry = dialog;
                try {
                    // Hidden while the stack and screen are changed and shown again afterward,
                    // even if the switch below throws.
                    GameState.getInstance().isVisible = false;

                    // Action ids 200000 and 700000 keep the current dialog page; any other id
                    // starts from page 0.
                    if (entry.actionId != 200000 && entry.actionId != 700000) {
                        ui.dialogPage = 0;
                    }
                    if (GameState.getInstance().listA == null) {
                        GameState.getInstance().listA = new Vector(1, 1);
                    } else {
                        // When the top entry is a list-type kind (12, 13, 14, 15, 16, 17, -12 or
                        // 22), the new dialog replaces it instead of being stacked on it.
                        byte topKind = ((LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).kind;
                        if ((topKind == 12) || (topKind == 13) || (topKind == 16) || (topKind == 17) || (topKind == 15) || (topKind == -12) || (topKind == 14) || (topKind == 22)) {
                            GameState.getInstance().listA.removeElementAt(GameState.getInstance().listA.size() - 1);
                        }
                    }
                    GameState.getInstance().listA.addElement(entry);

                    GameScreen.getInstance().resetSelection();
                    // The new top entry's kind picks the screen command that shows it.
                    switch (entry.kind) {
                        case 23:
                            GameState.getInstance().auctionSeller = entry.title;
                            GameState.getInstance().auctionBytes = entry.choiceIcons;
                            GameState.getInstance().auctionNames = entry.choiceLabels;
                            InputForm.getInstance().buildForm((byte) 21);

                            break;
                        case -12:
                            GameScreen.getInstance().handleCommand((byte) -113, GameScreen.getInstance().title);
                            // An empty or missing skill list shows the empty state instead of the
                            // list.
                            if ((GameState.getInstance().dialogItems == null) || (GameState.getInstance().dialogItems.isEmpty())) {
                                GameScreen.getInstance().emptyState = 0;
                                GameScreen.getInstance().setSelection(100, 2);
                            } else {
                                GameScreen.getInstance().showSkillList();
                            }
                            break;
                        case 10:
                            GameScreen.getInstance().restoreState();
                            break;
                        case 11:
                        case 14:
                        case 22:
                            // While an attachment is pending, menus restore state, send route step
                            // 0 and open the attachment command instead of the NPC menu.
                            if (GameScreen.getInstance().attachPending) {
                                GameScreen.getInstance().restoreState();
                                PacketSender.sendRouteStep((short) 0, (short) 0, 0);
                                GameScreen.getInstance().handleCommand((byte) 31, "\u0110\u00ednh K\u00e8m Hi\u1ec7n V\u1eadt");
                            } else {
                                GameScreen.getInstance().handleCommand((byte) 1, GameState.getInstance().npcName);
                                GameScreen.getInstance().restoreState();
                            }
                            GameScreen.getInstance().resetSelection();
                            break;
                        case 0:
                            break;
                        case 15:
                            GameScreen.getInstance().handleCommand((byte) -127, GameScreen.getInstance().title);
                            GameScreen.getInstance().openQuestDetail();
                            GameScreen.getInstance().mode = 0;
                            break;
                        case 16:
                            GameScreen.getInstance().handleCommand((byte) -47, GameScreen.getInstance().title);
                            GameScreen mailScreen = GameScreen.getInstance();
                            GameScreen.getInstance().getCursorIndex();
                            mailScreen.showList();
                            break;
                        case 17:
                            GameScreen.getInstance().handleCommand((byte) -44, GameState.getInstance().npcName);
                            GameState.getInstance().lockMode = 3;
                            break;
                        case 13:
                            if (GameScreen.getInstance().attachPending) {
                                GameScreen.getInstance().handleCommand((byte) 31, "\u0110\u00ednh K\u00e8m Hi\u1ec7n V\u1eadt");
                                break;
                            }
                            // Layers 10 and 21 to 25 open the shop with command -43; the tabbed
                            // layer uses -39.
                            if ((entry.layer == 10) || (entry.layer == 21) || (entry.layer == 22) || (entry.layer == 23) || (entry.layer == 24) || (entry.layer == 25)) {
                                GameScreen.getInstance().handleCommand((byte) -43, GameState.getInstance().npcName);
                            } else {
                                GameScreen.getInstance().handleCommand((byte) -39, GameState.getInstance().npcName);
                            }
                            break;
                        case 12:
                            GameScreen.getInstance().handleCommand((byte) -46, GameScreen.getInstance().title);
                            GameScreen.getInstance().showList();
                            break;
                        default:
                            // Kinds with no case of their own send route step 0.
                            PacketSender.sendRouteStep((short) 0, (short) 0, 0);
                            break;
                    }
                } catch (Exception e) {
                    // A failure while showing is only printed; the method still restores
                    // visibility and marks the dialog handled.
                    System.err.println("Exception!! GameController pushNpcMenu: " + e.toString());
                }
                GameState.getInstance().isVisible = true;
            }
            // Set whenever parsing finished without an exception, whether or not a dialog was
            // shown.
            GameState.getInstance().dialogHandled = true;
        } catch (Exception e) {
            // Errors here are logged and not rethrown, so PacketDispatcher goes on with its next
            // body.
            e.printStackTrace();
        }

    }

    /**
     * Byte 0 after the slot type means removal by slot id. Otherwise a full item follows. Types 10
     * and 58 update the bag and storage tables respectively, and types 56 and 57 update the exchange
     * table.
     */
    public static void updateBagSlot(DataInputStream dataInputStream) {
        try {
            // Slot type and add-or-remove byte come first.
            byte slotType = dataInputStream.readByte();
            byte addOrRemove = dataInputStream.readByte();
            if (addOrRemove == 0) {
                // Removal carries only the slot id.
                byte slotId = dataInputStream.readByte();
                if (slotType == 10) {
                    clearUiFocus();
                    GameState.getInstance().bagItems.remove(Integer.valueOf(slotId));
                    // Each bag or storage change is followed by a quest-completion check.
                    GameController.getInstance().checkQuestComplete();
                    GameController.getInstance();
                    // The list is redrawn only while the bag panel is open.
                    if (GameController.isOpen(10)) {
                        GameScreen.getInstance().selectItem(GameState.getInstance().bagItems, GameScreen.getInstance().bagPage);
                    }
                } else if (slotType == 58) {
                    clearUiFocus();
                    GameState.getInstance().storageItems.remove(Integer.valueOf(slotId));
                    GameController.getInstance().checkQuestComplete();
                    GameController.getInstance();
                    if (GameController.isOpen(58)) {
                        GameScreen.getInstance().selectItem(GameState.getInstance().storageItems, GameScreen.getInstance().storagePage);
                    }
                } else if (slotType == 56) {
                    clearUiFocus();
                    // Exchange removals are applied only while the bag panel (for 56) or the
                    // storage panel (for 57) is open; otherwise they are dropped.
                    GameController.getInstance();
                    if (GameController.isOpen(10)) {
                        if (GameState.getInstance().exchangeItems != null) {
                            GameState.getInstance().exchangeItems.remove(Integer.valueOf(slotId));
                        }
                        GameScreen.getInstance().selectItem(GameState.getInstance().exchangeItems, GameScreen.getInstance().getItemY());
                    }
                } else if (slotType == 57) {
                    clearUiFocus();
                    GameController.getInstance();
                    if (GameController.isOpen(58)) {
                        if (GameState.getInstance().exchangeItems != null) {
                            GameState.getInstance().exchangeItems.remove(Integer.valueOf(slotId));
                        }
                        GameScreen.getInstance().selectItem(GameState.getInstance().exchangeItems, GameScreen.getInstance().getItemY());
                    }
                }
            } else if (slotType != 10 && slotType != 58) {
                if (slotType == 56 || slotType == 57) {
                    // The item is always read, keeping the stream in step, but stored only while
                    // the bag is open on tab 0.
                    RecordData exchangeItem = readNamedItem(dataInputStream);
                    GameController.getInstance();
                    if (GameController.isOpen(10) && GameScreen.getInstance().tabState == 0) {
                        if (GameState.getInstance().exchangeItems == null) {
                            GameState.getInstance().exchangeItems = new Hashtable();
                        }
                        clearUiFocus();
                        // The old item at the slot is removed before the new one is put there.
                        GameState.getInstance().exchangeItems.remove(Integer.valueOf(exchangeItem.slot));
                        GameController.getInstance();
                        GameController.cacheImage(exchangeItem.iconId, "prop");

                        GameState.getInstance().exchangeItems.put(exchangeItem.slot, exchangeItem);
                        GameScreen.getInstance().selectItem(GameState.getInstance().exchangeItems, GameScreen.getInstance().getItemY());
                    }
                }
            } else {
                // Types 10 and 58 replace whatever is at the item's slot in the bag or storage
                // table.
                RecordData bagItem = readNamedItem(dataInputStream);
                clearUiFocus();
                if (slotType == 10) {
                    GameState.getInstance().bagItems.remove(Integer.valueOf(bagItem.slot));
                } else {
                    GameState.getInstance().storageItems.remove(Integer.valueOf(bagItem.slot));
                }
                GameController.getInstance();
                // The icon is cached once for each panel that is open, so possibly twice.
                if (GameController.isOpen(10)) {
                    GameController.getInstance();
                    GameController.cacheImage(bagItem.iconId, "prop");
                }
                GameController.getInstance();
                if (GameController.isOpen(58)) {
                    GameController.getInstance();
                    GameController.cacheImage(bagItem.iconId, "prop");
                }
                if (slotType == 10) {
                    GameState.getInstance().bagItems.put(bagItem.slot, bagItem);
                } else {
                    GameState.getInstance().storageItems.put(bagItem.slot, bagItem);
                }
                GameController.getInstance().checkQuestComplete();
                GameController.getInstance();
                if ((GameController.isOpen(10)) && (GameScreen.getInstance().tabState == 0)) {
                    GameScreen.getInstance().selectItem(GameState.getInstance().bagItems, GameScreen.getInstance().bagPage);
                }
                GameController.getInstance();
                if ((GameController.isOpen(58)) && (GameScreen.getInstance().tabState == 0)) {
                    GameScreen.getInstance().selectItem(GameState.getInstance().storageItems, GameScreen.getInstance().storagePage);
                }
            }
            // Runs after every path, including ignored updates.
            GameState.getInstance().refreshBagView();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads a cast: the caster's effect and action, plus a shared hit effect applied to each
     * listed target. Casters and targets are looked up by unit type: 2 for players, 3 for
     * monsters, 4 for pets (caster only).
     */
    public static void readSkillCast(DataInputStream dataInputStream) {
        try {
            // Picture, animation, hit type, layer, speed, caster type, caster id, action and
            // looping flag lead every cast.
            short picId = dataInputStream.readShort();
            short animId = dataInputStream.readShort();

            byte hitType = dataInputStream.readByte();
            byte layer = dataInputStream.readByte();
            byte speed = dataInputStream.readByte();
            byte unitType = dataInputStream.readByte();

            int unitId = dataInputStream.readInt();
            byte action = dataInputStream.readByte();
            boolean looping = dataInputStream.readByte() == 1;

            byte targetCount = dataInputStream.readByte();
            int targetsSelf = 0;
            int[][] targets = null;

            // Targets share one end picture, animation and speed, read once before the list.
            if (targetCount > 0) {
                short endPicId = dataInputStream.readShort();
                short endAnimId = dataInputStream.readShort();
                byte endSpeed = dataInputStream.readByte();
                FontManager.getInstance();
                // Each row holds unit type, id, end picture, end animation, layer 1 and end speed.
                targets = new int[targetCount][6];
                for (byte n = 0; n < targetCount; n++) {
                    targets[n][0] = dataInputStream.readByte();
                    targets[n][1] = dataInputStream.readInt();
                    // Only with no locked target does the local player being hit set targetsSelf.
                    // The caster then becomes the player's target only when no target is locked.
                    if ((GameState.getInstance().lockedTargetId == -1) && (targets[n][1] == PlayerUnit.active.roleId)) {
                        targetsSelf = 1;
                    }
                    // Every target gets the same end effect; only type and id differ.
                    targets[n][2] = endPicId;
                    targets[n][3] = endAnimId;
                    targets[n][4] = 1;
                    targets[n][5] = endSpeed;
                }
            }
            BattleUnit caster = null;
            // An unknown type or a missing table leaves caster null; target hits are still
            // applied, with no source.
            if ((unitType == 2) && (GameState.getInstance().players != null)) {
                caster = (BaseUnit) GameState.getInstance().players.get(unitId);
            } else if ((unitType == 3) && (GameState.getInstance().monsters != null)) {
                caster = (Monster) GameState.getInstance().monsters.get(unitId);
            } else if ((unitType == 4) && (GameState.getInstance().chatMap != null)) {
                caster = (Pet) GameState.getInstance().chatMap.get(unitId);
            }
            if (caster != null) {
                if ((GameState.getInstance().lockedTargetId == -1) && (targetsSelf != 0)) {
                    PlayerUnit.active.selectShop(caster);
                }
                if (unitType == 2) {
                    Skill skill;
                    (skill = new Skill(picId, animId, (byte) 0)).phase = 0;
                    skill.layer = layer;
                    skill.speed = speed;
                    skill.hitType = hitType;
                    skill.looping = looping;
                    // The local player's own casts, and other players with no current target, do
                    // not start a cast effect here.
                    if (unitId != PlayerUnit.active.roleId && ((BaseUnit) caster).target != null) {
                        Object effect;
                        // With effects enabled SkillCaster builds the effect; otherwise the skill
                        // is added to the unit directly.
                        if (GameData.effectsEnabled) {
                            effect = SkillCaster.getInstance().castEffect(caster, null, skill);
                        } else {
                            effect = ((BaseUnit) caster).addSkill(skill);
                        }
                        // The skill is recorded and the cast action set only when an effect was
                        // created. Action 0 keeps the unit's facing.
                        if (effect != null) {
                            ((BaseUnit) caster).target = skill;
                            ((BaseUnit) caster).queueAction((byte) 4, action == 0 ? ((BaseUnit) caster).facing : action);
                        }
                    }
                } else if (unitType == 3) {
                    Skill skill;
                    (skill = new Skill(picId, animId, (byte) 0)).phase = 0;
                    skill.layer = layer;
                    skill.speed = speed;
                    skill.hitType = hitType;
                    skill.looping = looping;
                    Object effect;
                    if (GameData.effectsEnabled) {
                        effect = SkillCaster.getInstance().castEffect(caster, null, skill);
                    } else {
                        effect = ((Monster) caster).addSkill(skill);
                    }
                    if (effect != null) {
                        ((Monster) caster).target = skill;
                        ((Monster) caster).queueAction((byte) 4, action == 0 ? ((Monster) caster).facing : action);
                    }
                } else if (unitType == 4) {
                    Skill skill;
                    (skill = new Skill(picId, animId, (byte) 0)).phase = 0;
                    skill.layer = layer;
                    skill.speed = speed;
                    skill.hitType = hitType;
                    skill.looping = looping;
                    Object effect;
                    if (GameData.effectsEnabled) {
                        effect = SkillCaster.getInstance().castEffect(caster, null, skill);
                    } else {
                        effect = ((Pet) caster).addSkill(skill);
                    }
                    if (effect != null) {
                        ((Pet) caster).target = skill;
                        ((Pet) caster).queueAction((byte) 4, action == 0 ? ((Pet) caster).facing : action);
                    }
                }
            }
            if (targets != null) {
                for (int n = 0; n < targets.length; n++) {
                    FontManager.getInstance();
                    new StringBuilder("\u627f\u53d7\u8005id:").append(targets[n][1]).append("/_endPicId/_endAnuId:")
                            .append(targets[n][2]).append("/").append(targets[n][3]);
                    // Only player and monster targets are handled; other unit types are passed
                    // over.
                    if ((targets[n][0] == 2) && (GameState.getInstance().players != null)) {
                        BattleUnit target;
                        if ((target = (BaseUnit) GameState.getInstance().players.get(new Integer(targets[n][1]))) != null) {
                            Skill hit;
                            (hit = new Skill((short) targets[n][2], (short) targets[n][3], (byte) 1)).layer = ((byte) targets[n][4]);
                            hit.speed = ((byte) targets[n][5]);
                            hit.phase = 1;
                            hit.looping = false;
                            Object effect;
                            if (GameData.effectsEnabled) {
                                effect = SkillCaster.getInstance().castEffect(target, caster, hit);
                            } else {
                                effect = ((BaseUnit) target).addSkill(hit);
                            }
                            // The counter is reset only when an effect was actually created.
                            if (effect != null) {
                                target.resetCounter(hit);
                            }
                        }
                    } else {
                        BattleUnit target;
                        if ((targets[n][0] == 3) && (GameState.getInstance().monsters != null)
                                && (target = (Monster) GameState.getInstance().monsters.get(new Integer(targets[n][1]))) != null) {
                            Skill hit;
                            (hit = new Skill((short) targets[n][2], (short) targets[n][3], (byte) 1)).layer = ((byte) targets[n][4]);
                            hit.speed = ((byte) targets[n][5]);
                            hit.phase = 1;
                            hit.looping = false;
                            Object effect;
                            if (GameData.effectsEnabled) {
                                effect = SkillCaster.getInstance().castEffect(target, caster, hit);
                            } else {
                                effect = ((Monster) target).addSkill(hit);
                            }
                            if (effect != null) {
                                target.resetCounter(hit);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the index of the first equal string, or -1 when none matches. Every element must be
     * non-null.
     */
    private static int indexOfString(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Acts only when an overlay is up and the screen id is 35; an open dialog screen is left with
     * screen 5 before the party list is shown.
     */
    public static void refreshPartyView() {
        if ((ChatManager.getInstance().overlayScreen != null) && (GameScreen.getInstance().screenId == 35)) {
            if (ChatManager.getInstance().dialogScreen != null) {
                ScreenManager.getInstance().setScreen(5);
            }
            GameScreen.getInstance().showList(GameState.getInstance().partyMembers);
        }
    }

    /**
     * Only when a dialog screen is up, screens 5, 8 and 10 are set in that order.
     */
    public static void clearUiFocus() {
        if (ChatManager.getInstance().dialogScreen != null) {
            ScreenManager.getInstance().setScreen(5);
            ScreenManager.getInstance().setScreen(8);
            ScreenManager.getInstance().setScreen(10);
        }
    }

    /**
     * Acts only with an overlay up and tradeState 1: it returns to the previous screen and drops
     * the menu stack and trade partner.
     */
    public static void cancelTrade() {
        if ((ChatManager.getInstance().overlayScreen != null) && (GameState.getInstance().tradeState == 1)) {
            clearUiFocus();
            ScreenManager.getInstance().setScreen((int) GameScreen.getInstance().previousScreen);

            GameState.getInstance().listA = null;
            GameState.getInstance().tradePartner = null;
        }
    }

    /**
     * Sends the requests held back while PK combat was on; packet 7200 calls this once the combat
     * state clears and then drops both arguments. Each list entry is one whole message body as
     * beginPacket builds it: the short command code, then the fields. target is what the requests
     * were held for; the bodies already carry its id, so sending needs only the list.
     */
    public static void sendDeferred(Vector requests, Object target) {
        try {
            // Entries are sent in list order, one message each.
            for (int i = 0; i < requests.size(); i++) {
                byte[] body = (byte[]) requests.elementAt(i);
                // An entry shorter than a command code holds no message and is skipped.
                if (body == null || body.length < 2) {
                    continue;
                }
                // The code is big-endian: bytes 0x04 and 0x12 give 1042, and a first byte of 0x80
                // or more gives a negative short.
                short command = (short) (((body[0] & 0xff) << 8) | (body[1] & 0xff));
                DataOutputStream out = ServerSession.beginPacket(command);
                // Only the fields after the two code bytes are written, because beginPacket has
                // already written the code.
                out.write(body, 2, body.length - 2);
                ServerSession.getInstance().send();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Clears the party, request and invite lists by setting them to null.
     */
    public static void clearLists() {
        GameState.getInstance().partyMembers = null;
        GameState.getInstance().teamRequests = null;
        GameState.getInstance().teamInvites = null;
    }

    /**
     * Sets the act, cast and move flags from the player's buff ids: each starts true and buffs can
     * only clear them.
     */
    public static void resetSceneFlags() {
        PlayerUnit player;
        (player = PlayerUnit.active).canAct = true;
        player.canCast = true;
        player.canMove = true;
        if (PlayerUnit.active.buffIds != null) {
            for (byte b1 = 0; b1 < PlayerUnit.active.buffIds.length; b1++) {
                // Buffs 2 and 3 block everything, 4 blocks casting and 1 blocks movement; others
                // have no effect. Ids combine: [1,4] leaves only canAct true.
                switch (PlayerUnit.active.buffIds[b1]) {
                    case 2:
                    case 3:
                        player.canAct = false;
                        player.canCast = false;
                        player.canMove = false;
                        break;
                    case 4:
                        player.canCast = false;
                        break;
                    case 1:
                        player.canMove = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * For each id, the first skill with that id takes the matching limit, and its value is lowered
     * to fit. Example: value 12 with limit 10 becomes 10. limits must be at least as long as
     * skillIds.
     */
    public static void updateSkillValues(int[] skillIds, int[] limits) {
        for (int i = 0; i < skillIds.length; i++) {
            for (int j = 0; j < GameState.getInstance().skills.size(); j++) {
                Skill skill;
                if (skillIds[i] == (skill = (Skill) GameState.getInstance().skills.elementAt(j)).id) {
                    skill.limit = limits[i];
                    if (skill.value > skill.limit) {
                        skill.value = skill.limit;
                    }
                    break;
                }
            }
        }
    }

    /**
     * A key/value setting the server pushes in game (23826), stored the way 756 stores one at
     * login.
     */
    public static void applySetting(String key, String value) {
        Settings.saveSetting(key, value, Settings.settingKey);
    }

    /**
     * Creates itemsVec on first use, caches the icon, appends the item and then fires event 8.
     */
    public static void addToBag(RecordData item) {
        if (GameState.getInstance().itemsVec == null) {
            GameState.getInstance().itemsVec = new Vector(1, 1);
        }
        GameController.getInstance();
        GameController.cacheImage(item.iconId, "prop");

        GameState.getInstance().itemsVec.addElement(item);

        GameController.getInstance().onEvent((byte) 8);
    }

    public static void readItemDetails(DataInputStream dataInputStream, RecordData item) {
        try {
            // The property block comes first, then enhancement, binding, durability, price and
            // maker.
            readItemProps(dataInputStream, item);

            item.enhanceLevel = dataInputStream.readByte();
            item.bindType = dataInputStream.readByte();
            item.durability = dataInputStream.readShort();

            item.price = dataInputStream.readInt();
            item.maker = dataInputStream.readUTF();

            // Two shorts are read only to move past them; the gem slot count follows.
            dataInputStream.readShort();
            dataInputStream.readShort();
            item.gemSlotCount = dataInputStream.readByte();
            // A count of 0 or less leaves slotFlags unchanged.
            if (item.gemSlotCount > 0) {
                item.slotFlags = new byte[item.gemSlotCount];
                for (int i = 0; i < item.gemSlotCount; i++) {
                    item.slotFlags[i] = dataInputStream.readByte();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void readItemProps(DataInputStream dataInputStream, RecordData item) throws IOException {
        int[] extraValues = null;

        byte[] extraKeys = null;
        int extraCount = 0;
        int tag;
        // Room for 40 unknown numeric tags per item; a 41st would not fit.
        extraKeys = new byte[40];
        extraValues = new int[40];
        // Tags up to 80 carry numeric values, 81 and 82 carry strings; -1 ends the list
        while ((tag = dataInputStream.readByte()) != -1) {
            // Tags are signed bytes, so values sent above 127 read as negative and fall into the
            // numeric default case.
            if (tag <= 80) {
                switch (tag) {
                    case 1:
                        item.equipSlot = dataInputStream.readByte();
                        break;
                    case 2:
                        item.armorIndex = dataInputStream.readByte();
                        break;
                    case 3:
                        item.weaponIndex = dataInputStream.readByte();
                        break;
                    case 4:
                        item.level = dataInputStream.readByte();
                        break;
                    case 5:
                        item.quality = dataInputStream.readByte();
                        item.nameColor = GameData.statValues[item.quality];
                        break;
                    case 6:
                        item.usable = dataInputStream.readByte();
                        break;
                    case 15:
                        item.minAttack = dataInputStream.readShort();
                        break;
                    case 16:
                        item.maxAttack = dataInputStream.readShort();
                        break;
                    case 17:
                        item.minDefense = dataInputStream.readShort();
                        break;
                    case 18:
                        item.maxDefense = dataInputStream.readShort();
                        break;
                    case 38:
                        item.maxDurability = dataInputStream.readShort();
                        break;
                    case 39:
                        item.setCount = dataInputStream.readByte();
                        break;
                    case 40:
                        item.setId = dataInputStream.readShort();
                        break;
                    default:
                        // Any tag up to 80 without its own case is followed by an int and kept as
                        // an extra attribute.
                        extraKeys[extraCount] = ((byte) tag);
                        extraValues[extraCount] = dataInputStream.readInt();
                        extraCount++;
                }
            } else {
                // Tags above 80 other than 81 and 82 carry no value and are passed over.
                switch (tag) {
                    case 81:
                        item.setName = dataInputStream.readUTF();

                        break;
                    case 82:
                        item.setDescription = dataInputStream.readUTF();
                }
            }
        }

        // Extras are copied into arrays of exact size. Example: tags 15 (short 20), 50 (int 7),
        // then -1 give minAttack 20, attrCodes [50] and attrValues [7].
        if (extraCount != 0) {
            item.attrCodes = new byte[extraCount];
            item.attrValues = new int[extraCount];
            for (tag = 0; tag < extraCount; tag++) {
                item.attrCodes[tag] = extraKeys[tag];
                item.attrValues[tag] = extraValues[tag];
            }
        }

        // A trailing string always follows the end tag.
        item.extraText = dataInputStream.readUTF();
    }

    /**
     * Switches to screen 11. With no title the message goes into a two-part subpanel in mode 1;
     * with a title it is wrapped to the screen width for mode 2.
     */
    public static void showDialog(String title, String message) {
        ScreenManager.getInstance().setScreen((byte) 11);
        if (title == null) {
            PuzzlePanel panel;
            (panel = PuzzlePanel.instance).subPanel = new TwoDialogPanel();
            panel.subPanel.layoutText(message, -1, (short) -1, (byte) -1, (byte) 1, -1);
            panel.setArgs(0, 0, 100);
            panel.mode = 1;
            return;
        }
        PuzzlePanel panel = PuzzlePanel.instance;
        panel.title = title;

        panel.labels = TextUtil.wrapText(message, TextUtil.getWidthLimit());

        panel.setArgs(1, 100, 2);
        panel.mode = 2;
    }

    /**
     * Shows screen 6 and moves the loading bar to 80.
     */
    public static void showLoading() {
        byte weather = GameData.weatherType;

        ScreenManager.getInstance().setScreen((byte) 6);

        LoadingScreen.instance.setTargetProgress(80);
    }

    /**
     * Under weatherType 1 it shows screen 7, returns to the previous screen if an overlay is up,
     * then shows screen 4; otherwise it shows screen 1.
     */
    public static void updateLoadingState() {
        if (GameData.weatherType == 1) {
            ScreenManager.getInstance().setScreen(7);
            if (ChatManager.getInstance().overlayScreen != null) {
                ScreenManager.getInstance().setScreen((int) GameScreen.getInstance().previousScreen);
            }
            ScreenManager.getInstance().setScreen(4);
            return;
        }
        ScreenManager.getInstance().setScreen(1);
    }

    // Rethrows any throwable unchecked so read errors reach the caller unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so nothing is checked and the throwable leaves as
        // it is, checked or not. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

}
