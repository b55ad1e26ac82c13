package unnamed;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public final class GameController implements NetworkLink, Labels {

    public byte state;
    public byte[] data;
    public int counter;
    public int lives;
    private static GameController instance;
    private boolean active = false;
    private boolean busy = false;
    public byte mapType;
    private Sprite activeSprite;
    private short[][] pathPoints;
    private short[] pathSteps;
    private String[] labels;
    private byte pathIndex;
    private byte lastIndex;
    private short[] cursorPos;
    public short anchorX2;
    private byte tapTileX;
    private byte comboIndex;
    private byte tapStep;
    private static long tick;
    public byte flags;
    private static TipBox tipBox;
    private boolean active3 = false;
    private boolean isLocked = false;
    private boolean isShowingMenu = false;
    private static byte[] sharedBuffer;
    private int frameIndex = 0;
    public byte barY;
    public short barX;
    public byte panelY;
    public byte bottomOffset;
    public short panelX;
    private Sprite secondarySprite;
    private Sprite overlaySprite = null;
    private int direction2;
    private int pointerX;
    private int pointerY;
    public int cameraX;
    public int cameraY;
    private int selectedId;
    private int questX;
    private int targetX;
    private int targetY;
    private int chatX;
    private int iconY;
    private boolean hasTarget;
    private float scaleFactor;

    public final void handleAction(int input) {
        if (input == -1) {
            return;
        }
        // Each page holds 13 slots and flags is only ever 0 or 1 (see togglePage), so page 1, slot
        // 3 gives 1 * 13 + 3 = 16. The result is cast to byte, so the grid must have at least 26
        // rows.
        byte index = (byte) (flags * 13 + input);
        // Column 4 of a guildGrid row gives the slot kind. Kinds 2 and 3 are direction inputs,
        // kind 1 is a menu action chosen by column 0, and any other kind returns without doing
        // anything.
        if (GameState.getInstance().guildGrid[index][4] == 2) {
            GameWorld.instance.handleDirectionInput(true, index);
        } else if (GameState.getInstance().guildGrid[index][4] == 1) {
            switch (GameState.getInstance().guildGrid[index][0]) {
                case 5:
                    Hud.getInstance().showPanel((byte) 40);
                    break;
                case 6:
                    ScreenManager.getInstance().showScreen((byte) 3);
                    Controller.getInstance().handleCommand((byte) 42, "Tr\u00f2 Chuy\u1ec7n");
                    Controller.getInstance().pendingRefresh = true;
                    Controller.getInstance().refresh();
                    openAreaMap();
                    break;
                case 8:
                    openAreaMap();
                    break;
                case 9:
                    // Cycles through 0..4: when the incremented value reaches 5 it wraps to 0.
                    Settings.platform = (byte) (++Settings.platform < 5 ? Settings.platform : 0);
                    break;
                case 14:
                    showMessage((byte) 63, "Nhi\u1ec7m V\u1ee5");
                    break;
                case 15:
                    // rawFlag is overwritten with the current strength before the window opens and
                    // the request is sent.
                    GameState.getInstance().rawFlag = GameState.getInstance().strength;
                    showMessage((byte) 10, "Trang B\u1ecb");
                    ChatManager.getInstance().setActive(true);
                    NetworkSender.sendWindowAction((byte) 1, (byte) 0, 0);
                    break;
                case 16:
                    showMessage((byte) -7, "Th\u00f4ng Tin Nh\u00e2n V\u1eadt");
                    break;
                case 17:
                    showMessage((byte) 35, "T\u1ed5 \u0110\u1ed9i");
                    break;
                case 18:
                    GameState.getInstance().auctionSlotA = 1;
                    showMessage((byte) -31, "B\u1ea1n B\u00e8");
                    break;
                case 19: {
                    // Both null and an empty name count as having no guild, and then no request is
                    // sent.
                    if (GameWorld.instance.guildName == null || GameWorld.instance.guildName.equals("")) {
                        ChatManager.getInstance().showMessage("B\u1ea1n kh\u00f4ng tham gia b\u1ea5t k\u1ef3 bang h\u1ed9i n\u00e0o!");
                    } else {
                        ChatManager.getInstance().setActive(true);
                        NetworkSender.sendCommandSwitch((byte) 1, (byte) 1, 1);
                    }
                    break;
                }
                case 22:
                    ChatManager.getInstance().setActive(true);
                    NetworkSender.sendPing();
                    showMessage((byte) -36, "Th\u01b0");
                    break;
                case 23:
                    active3 = true;
                    break;
                case 24:
                    Settings.tutorialOn = !Settings.tutorialOn;
                    // When tutorialOn changes, status 3 is swapped: turning it on removes the
                    // status, turning it off adds it back. Any open battle menu target is cleared
                    // first.
                    if (Settings.tutorialOn) {
                        removeStatus((short) 3);
                    } else {
                        if (GameState.getInstance().battleMenu != null) {
                            GameWorld.instance.clearTarget();
                        }
                        addStatus((short) 3);
                    }
                    break;
                case 25:
                    isShowingMenu = true;
                    break;
                case 26:
                    isLocked = true;
                    break;
                default:
                    break;
            }
        } else if (GameState.getInstance().guildGrid[index][4] == 3) {
            GameWorld.instance.handleDirectionInput(false, index);
        } else {
            return;
        }
        boolean autoMode = Settings.autoMode;
    }

    /**
     * Opens the area map. It is drawn at once only when the waypoint data for the current
     * cellWidth is already loaded. Otherwise a range request is sent, and event 4 is raised while
     * the reply is awaited.
     */
    public final void openAreaMap() {
        state = 1;
        mapType = 1;
        if (canUseWaypoint((byte) 1, GameMap.instance.cellWidth)) {
            loadMap();
        } else {
            ChatManager.getInstance().setActive(true);
            NetworkSender.sendRangeRequest((byte) 0, GameMap.instance.tileCount, GameMap.instance.cellWidth, 0);
            getInstance().onEvent((byte) 4);
        }
    }

    /**
     * Returns true only when a path was found and every step was queued. Blocked routing and a
     * character that cannot move both show the same floating message and return false.
     */
    public static boolean navigateTo(byte x, byte y) {
        boolean result = false;
        if ((!GameWorld.instance.canRoute && GameWorld.instance.routeMode != 1) || GameWorld.instance.blocked) {
            getInstance().addFloatingMessage("Kh\u00f4ng t\u00ecm th\u1ea5y \u0111\u01b0\u1eddng!");
        } else if (GameWorld.instance.canMove) {
            // The old route is cleared before the new path is computed, so a failed search also
            // leaves no route.
            GameWorld.instance.resetRoute();
            byte[] path = new PathFinder(GameWorld.instance.originX, GameWorld.instance.originY, x, y, (byte) 0, (byte) 0).findPath();
            if (path != null) {
                GameWorld.instance.hasTarget = true;
                GameWorld.instance.startX = x;
                GameWorld.instance.startY = y;
                // Steps are queued in the order the path finder returned them.
                for (int i = 0; i < path.length; i++) {
                    GameWorld.instance.addRoutePoint((byte) 1, path[i]);
                }
                return true;
            }
        } else {
            getInstance().addFloatingMessage("Kh\u00f4ng t\u00ecm th\u1ea5y \u0111\u01b0\u1eddng!");
        }
        return result;
    }

    /**
     * Switches the action bar between its two 13-slot pages; flags alternates 0, 1, 0, ...
     */
    public final void togglePage() {
        this.flags++;
        if (this.flags > 1) {
            this.flags = 0;
        }
        boolean bool = Settings.autoMode;
    }

    /**
     * Key code 65536 confirms and 131072 goes back; any other code moves the map cursor. Only map
     * types 1 (area) and 2 (world) react.
     */
    private void handlePointerEvent(int keyCode) {
        if (keyCode == 65536) {
            if (mapType == 1 && pathIndex != -1) {
                ScreenManager.getInstance().showScreen((byte) 8);
                applyMessage((byte) -4, menuLabels, (byte) 8);
            } else if (mapType == 2) {
                // On the world map, confirming with nothing selected does nothing.
                if (pathIndex == -1) {
                    return;
                }
                state = 1;
                mapType = 1;
                if (canUseWaypoint((byte) 1, (byte) anchorX2)) {
                    loadMap();
                } else {
                    ChatManager.getInstance().setActive(true);
                    // The request names the selected entry by its 1-based position, pathIndex + 1.
                    NetworkSender.sendRangeRequest((byte) 5, GameMap.instance.tileCount, (byte) (pathIndex + 1), 0);
                    getInstance().onEvent((byte) 4);
                }
            }
        } else if (keyCode == 131072) {
            // Back closes the area map, but from the world map it returns to the area map.
            if (mapType == 1) {
                closeMap();
            } else if (mapType == 2) {
                mapType = 1;
                loadMap();
            }
        } else {
            if (mapType == 1 || mapType == 2) {
                short w = 0;
                short h = 0;
                if (mapType == 1) {
                    w = GameMap.instance.offsetX;
                    h = GameMap.instance.offsetY;
                } else if (mapType == 2) {
                    w = GameMap.instance.minX;
                    h = GameMap.instance.minY;
                }
                GameMap.moveCursor(keyCode, cursorPos, w, h);
                // Picks the point within 25 of the cursor, or -1 when none is that close.
                byte found = (byte) GameMap.findNearest(pathPoints, cursorPos, (byte) 25);
                if (found != -1) {
                    // The tip is rebuilt only when the selection changes, so holding the cursor on
                    // one point does not recreate it every event.
                    if (found != pathIndex) {
                        pathIndex = found;
                        anchorX2 = pathSteps[pathIndex];
                        // Map coordinates minus the atk/def offsets give the position where the
                        // tip is drawn.
                        short nx = (short) (pathPoints[pathIndex][0] - GameState.getInstance().atk);
                        short ny = (short) (pathPoints[pathIndex][1] - GameState.getInstance().def);
                        if (tipBox == null) {
                            tipBox = new TipBox();
                            tipBox.setVisible(true);
                        }
                        tipBox.showLines(new String[]{labels[pathIndex]}, nx, ny);
                    }
                    setSoftKeys(0, 4, 2);
                    return;
                }
                // With nothing near the cursor the tip is dropped, the selection is cleared to -1,
                // and the soft key is switched to 100.
                if (tipBox != null) {
                    tipBox.setVisible(false);
                    tipBox = null;
                }
                pathIndex = -1;
                anchorX2 = -1;
                setSoftKeys(0, 100, 2);
            }
        }
    }

    /**
     * Loads the images for the current map type and preselects the entry for the player's
     * location. The flag sprite and the four tile images are loaded only once, and closeMap
     * releases them.
     */
    public final void loadMap() {
        if (activeSprite == null) {
            activeSprite = ImageLoader.loadSprite(3, "flag", "flag", "flag", "ingame");
        }
        if (GameMap.instance.tileImages == null) {
            GameMap.instance.tileImages = new Image[4];
            for (int j = 0; j < GameMap.instance.tileImages.length; j++) {
                // Column 5 of the first four panelLayouts rows names these images.
                GameMap.instance.tileImages[j] = ImageLoader.loadImage(String.valueOf(Labels.panelLayouts[j][5]), "sys");
            }
        }
        if (mapType == 1) {
            GameMap.instance.mainLayer = ImageLoader.loadSprite(3, "AreaMap/" + GameMap.instance.viewRow, String.valueOf(GameMap.instance.viewRow), String.valueOf(GameMap.instance.viewCol), "ingame");
            pathPoints = GameMap.instance.tileIds;
            pathSteps = GameMap.instance.levelIds;
            labels = GameMap.instance.tileNames;
            pathIndex = -1;
            // Selects the entry whose step value matches the current tileCount. The index is
            // stored as a byte, so only the first 127 entries can be selected this way.
            for (int m = 0; m < pathSteps.length; m++) {
                if (pathSteps[m] == GameMap.instance.tileCount) {
                    pathIndex = (byte) m;
                    lastIndex = pathIndex;
                    anchorX2 = pathSteps[m];
                    cursorPos = new short[]{pathPoints[pathIndex][0], pathPoints[pathIndex][1]};
                    break;
                }
            }
            // When the location is not in the list, the first entry is selected and lastIndex is
            // set to -1 to mark that. An empty list would fail on index 0.
            if (pathIndex == -1) {
                pathIndex = 0;
                lastIndex = -1;
                anchorX2 = pathSteps[pathIndex];
                cursorPos = new short[]{pathPoints[pathIndex][0], pathPoints[pathIndex][1]};
            }
            // The camera is centred on the selected point, limited by the area-map bounds.
            GameMap.instance.clampCamera(pathPoints[pathIndex][0], pathPoints[pathIndex][1], GameMap.instance.offsetX, GameMap.instance.offsetY);

            short nx = (short) (pathPoints[pathIndex][0] - GameState.getInstance().atk);
            short ny = (short) (pathPoints[pathIndex][1] - GameState.getInstance().def);
            tipBox = new TipBox();
            tipBox.showLines(new String[]{labels[pathIndex]}, nx, ny);
            tipBox.setVisible(true);

            if (activeSprite != null) {
                activeSprite.sendCommand(0);
            }
            setSoftKeys(0, 4, 2);
        } else if (mapType == 2) {
            GameMap.instance.overlayLayer = ImageLoader.loadSprite(3, "WorldMap/" + GameMap.instance.tileRows, String.valueOf(GameMap.instance.tileRows), String.valueOf(GameMap.instance.tileCols), "ingame");
            pathPoints = GameMap.instance.tileLinks;
            pathSteps = GameMap.instance.linkValues;
            labels = GameMap.instance.labels;
            pathIndex = -1;

            for (int m = 0; m < pathSteps.length; m++) {
                // On the world map the match is made against cellWidth instead of tileCount.
                if (pathSteps[m] == GameMap.instance.cellWidth) {
                    pathIndex = (byte) m;
                    lastIndex = pathIndex;
                    anchorX2 = pathSteps[m];
                    cursorPos = new short[]{pathPoints[pathIndex][0], pathPoints[pathIndex][1]};
                    break;
                }
            }
            if (pathIndex == -1) {
                pathIndex = 0;
                lastIndex = -1;
                anchorX2 = pathSteps[pathIndex];
                cursorPos = new short[]{pathPoints[pathIndex][0], pathPoints[pathIndex][1]};
            }
            GameMap.instance.clampCamera(pathPoints[pathIndex][0], pathPoints[pathIndex][1], GameMap.instance.minX, GameMap.instance.minY);

            short nx = (short) (pathPoints[pathIndex][0] - GameState.getInstance().atk);
            short ny = (short) (pathPoints[pathIndex][1] - GameState.getInstance().def);
            tipBox = new TipBox();
            tipBox.showLines(new String[]{labels[pathIndex]}, nx, ny);
            tipBox.setVisible(true);

            if (activeSprite != null) {
                activeSprite.sendCommand(0);
            }
            // Soft key 27 marks the world map; the area map uses 4.
            setSoftKeys(0, 27, 2);
        }
    }

    /**
     * Queues one step only when the route is empty, or when it replaces a route that came from a
     * tap. A step while an unrelated route is running is ignored.
     */
    private static void moveStep(byte direction) {
        if (GameWorld.instance.canMove) {
            if (GameWorld.instance.routeSteps.size() <= 0) {
                GameWorld.instance.addRoutePoint((byte) 1, direction);
                return;
            }
            if (GameWorld.instance.hasTarget) {
                GameWorld.instance.hasTarget = false;
                GameWorld.instance.resetRoute();
                GameWorld.instance.addRoutePoint((byte) 1, direction);
                return;
            }
        } else {
            getInstance().addFloatingMessage("Kh\u00f4ng th\u1ec3 di chuy\u1ec3n!");
        }
    }

    /**
     * Releases the map images and the tip and resets state and mapType to 0. After this,
     * processInput handles world taps again.
     */
    public final void closeMap() {
        if (ChatManager.getInstance().activeChat != null) {
            ScreenManager.getInstance().switchScreen(3);
        }
        // Only the references are cleared here; the images are not disposed in any other way.
        if (GameMap.instance.mainLayer != null) {
            GameMap.instance.mainLayer = null;
        }
        if (GameMap.instance.overlayLayer != null) {
            GameMap.instance.overlayLayer = null;
        }
        if (GameMap.instance.tileImages != null) {
            for (int j = 0; j < GameMap.instance.tileImages.length; j++) {
                GameMap.instance.tileImages[j] = null;
            }
            GameMap.instance.tileImages = null;
        }
        if (tipBox != null) {
            tipBox.setVisible(false);
            tipBox = null;
        }
        state = 0;
        mapType = 0;
        pathPoints = null;
        labels = null;
        pathSteps = null;
        updateTutorialHint();
    }

    /**
     * Type 1 succeeds only when value equals both cellWidth and a non-zero cellHeight on a loaded
     * map. Type 2 just reports the dirty flag, and any other type returns false.
     */
    public static boolean canUseWaypoint(byte type, byte value) {
        boolean result = false;
        if (type == 1) {
            if (value == GameMap.instance.cellWidth && GameMap.instance.loaded && GameMap.instance.cellHeight != 0
                    && value == GameMap.instance.cellHeight) {
                result = true;
            }
        } else if (type == 2 && GameMap.instance.dirty) {
            result = true;
        }
        return result;
    }

    /**
     * Images are keyed by the int value of id. A failed load is not stored, so a later call tries
     * again.
     */
    public static void cacheImage(short id, String tile) {
        if (GameState.getInstance().imageCache == null) {
            GameState.getInstance().imageCache = new Hashtable<>();
        }
        if (!GameState.getInstance().imageCache.containsKey((int) id)) {
            Image img = ImageLoader.loadImage(String.valueOf(id), tile);
            if (img != null) {
                GameState.getInstance().imageCache.put((int) id, img);
            }
        }
    }

    /**
     * Unknown ids and failed loads fall back to overlayImage, so callers get null only when
     * overlayImage is null too.
     */
    public static Image getCachedImage(int id) {
        Image img = null;
        if (GameState.getInstance().imageCache != null && GameState.getInstance().imageCache.containsKey(id)) {
            img = (Image) GameState.getInstance().imageCache.get(id);
        }
        if (img == null) {
            img = GameState.getInstance().overlayImage;
        }
        return img;
    }

    /**
     * State 0 handles taps in the world view and state 1 handles taps on an open map. The first
     * hit region that matches wins, so the order of the checks is the priority.
     */
    private void processInput() {
        switch (state) {
            case 0: {
                if ((GameState.getInstance().chatIndex > 0 || GameWorld.instance.blocked)
                        && ChatManager.getInstance().contains(this.targetX - 16, this.targetY - 16, 32, 32)) {
                    // When data[2] is not 2 the tap is swallowed here, so it does not fall through
                    // to the later regions.
                    if (getInstance().data[2] != 2) {
                        return;
                    }
                    GameWorld.instance.clearRoute();
                } else if ((GameState.getInstance().chatIndex > 0 || GameWorld.instance.blocked)
                        && ChatManager.getInstance().contains(this.pointerX - 16, this.pointerY - 16, 32, 32)) {
                    GameWorld.instance.cancelRoute();
                } else if (ChatManager.getInstance().contains(this.cameraX - 16, this.cameraY - 16, 32, 32)) {
                    ChatManager.getInstance().selectState = 1;
                    ChatManager.getInstance().selectState = 0;
                    GameWorld.instance.clearRoute();
                } else if (ChatManager.getInstance().contains(this.questX - 16, this.iconY - 16, 32, 32)) {
                    isLocked = true;
                } else if (ChatManager.getInstance().contains(this.chatX - 16, this.iconY - 16, 32, 32)) {
                    ScreenManager.getInstance().showScreen((byte) 3);
                    Controller.getInstance().handleCommand((byte) 42, "Tr\u00f2 Chuy\u1ec7n");
                    Controller.getInstance().pendingRefresh = true;
                    Controller.getInstance().refresh();
                } else if (ChatManager.getInstance().contains(this.selectedId - 16, this.cameraY - 16, 32, 32)) {
                    this.hasTarget = !this.hasTarget;
                } else if (!this.hasTarget
                        && ChatManager.getInstance().contains(this.panelX - 11 + (Config.viewWidth < 640 ? 176 : 304),
                        Config.viewHeight - Config.cellPadding - 27, 26, 27)) {
                    togglePage();
                } else if (!this.hasTarget && ChatManager.getInstance().contains(this.panelX - 10,
                        (Config.viewHeight - Config.cellPadding)
                                - ((Config.viewWidth < 640) ? 23 : 39),
                        (8 * this.bottomOffset) + ((Config.viewWidth < 640) ? 22 : 38),
                        (Config.viewWidth < 640) ? 23 : 39)) {
                    int idx = ChatManager.getInstance().touchX;
                    // skip over the page toggle button sitting inside the bar
                    if (ChatManager.getInstance().touchX > (this.panelX - 11)
                            + ((Config.viewWidth < 640) ? 176 : 304) + 26) {
                        idx -= 26;
                    }
                    // Slots are 22 pixels wide below 640 and 38 pixels otherwise, measured from
                    // panelX - 11.
                    idx = (idx - this.panelX + 11)
                            / ((Config.viewWidth < 640) ? 22 : 38);
                    handleAction((int) ChatManager.getInstance().slotIndices[(byte) idx]);
                    triggerSkill(ChatManager.getInstance().slotIndices[(byte) idx]);
                } else if (ChatManager.getInstance().touchY <= Config.cameraLimit) {
                    int hoveredIndex = findHoveredIndex();
                    if (hoveredIndex != -1) {
                        // A tap on a hovered entity opens its menu only when withinRange allows
                        // it; it never turns into a walk.
                        if (withinRange((byte) 3, (byte) 1)) {
                            DialogManager.getInstance().showMenu(hoveredIndex);
                        }
                    } else if ((GameWorld.instance.canRoute || GameWorld.instance.routeMode == 1) && !GameWorld.instance.blocked) {
                        ChatManager input = ChatManager.getInstance();
                        int touchX = input.touchX;
                        int touchY = input.touchY;
                        // Screen position plus the hp/mp scroll offsets, divided by 16, gives the
                        // tile. For example, touchX 100 with hp 60 gives tile 10. A touchX of -1
                        // means there is no touch.
                        byte[] target = (touchX == -1) ? null
                                : new byte[]{
                                (byte) ((touchX + GameState.getInstance().hp) / 16),
                                (byte) ((touchY + GameState.getInstance().mp) / 16)};
                        if (target != null) {
                            boolean interacted = false;
                            if (isTileInRange(target[0], target[1], false)) {
                                // try the things standing on the tapped tile before walking there
                                GameWorld world = GameWorld.instance;
                                byte tileX = target[0];
                                byte tileY = target[1];
                                // The pending cell is cleared so that only a hit from this tap can
                                // set it.
                                world.pendingCell = null;
                                world.pendingCount = 0;
                                boolean hit;
                                if (world.selectNpcAt(tileX, tileY, true)) {
                                    world.npcClicks++;
                                    hit = true;
                                } else if (world.selectGateAt(tileY, tileX, true)) {
                                    hit = true;
                                } else if (world.selectItemAt(tileX, tileY, true)) {
                                    world.itemClicks++;
                                    hit = true;
                                } else if (world.selectMonsterAt(tileX, tileY, true)) {
                                    world.mobClicks++;
                                    hit = true;
                                } else if (world.selectPlayerAt(tileX, tileY, true)) {
                                    world.mobClicks++;
                                    hit = true;
                                } else {
                                    hit = false;
                                }
                                interacted = hit;
                                // When the hit object wants to be approached first, its cell
                                // replaces the tap target. The tap is then treated as a walk, with
                                // inMenu marking that it ends at an object.
                                if (GameWorld.instance.pendingCell != null && interacted) {
                                    target = GameWorld.instance.pendingCell;
                                    interacted = false;
                                    Config.inMenu = true;
                                }
                            }
                            if (!interacted && GameWorld.instance.canMove) {
                                if (target != null) {
                                    if (navigateTo(target[0], target[1])) {
                                        if (Settings.pathAssist && GameWorld.instance.autoFollow) {
                                            GameWorld.instance.autoFollow = false;
                                            GameWorld.instance.followTargetId = -1;
                                        }
                                        tapStep = 0;
                                        tapTileX = target[0];
                                        comboIndex = target[1];
                                        tick += 1L;
                                        int x1 = ChatManager.getInstance().touchX;
                                        int y1 = ChatManager.getInstance().touchY;
                                        int x2 = GameWorld.instance.pointerX - GameState.getInstance().hp;
                                        // The -16 + 15 nets to one pixel up from the pointer
                                        // position.
                                        int y2 = GameWorld.instance.pointerY - GameState.getInstance().mp - 16 + 15;

                                        // pick the facing direction from the slope towards the tap
                                        if (x1 == x2) {
                                            this.scaleFactor = 999999.0F;
                                        } else {
                                            this.scaleFactor = (float) (y1 - y2) / (x1 - x2);
                                        }

                                        // A slope between -1 and 1 means horizontal distance
                                        // dominates. Each direction has two values, chosen by the
                                        // parity of tick, so successive taps alternate between
                                        // them.
                                        if (scaleFactor >= -1.0F && scaleFactor <= 1.0F) {
                                            if (x1 < x2) {
                                                if (tick % 2L == 0L) {
                                                    direction2 = 5;
                                                } else {
                                                    direction2 = 4;
                                                }
                                            } else if (x1 >= x2) {
                                                if (tick % 2L == 0L) {
                                                    direction2 = 7;
                                                } else {
                                                    direction2 = 6;
                                                }
                                            }
                                        } else if (y1 > y2) {
                                            if (tick % 2L == 0L) {
                                                direction2 = 3;
                                            } else {
                                                direction2 = 2;
                                            }
                                        } else if (y1 <= y2) {
                                            if (tick % 2L == 0L) {
                                                direction2 = 1;
                                            } else {
                                                direction2 = 0;
                                            }
                                        }

                                        // inShop is set only for walks aimed at an object.
                                        if (Config.inMenu) {
                                            Config.inShop = true;
                                        }
                                    }
                                    GameWorld.instance.pendingCell = null;
                                }
                                // inMenu is reset after every tap, whether or not the walk
                                // started.
                                Config.inMenu = false;
                            }
                        }
                    }
                }
            }
            break;
            case 1: {
                if (ChatManager.getInstance().isSwipeUp()) {
                    handlePointerEvent(65536);
                    return;
                }
                if (ChatManager.getInstance().isSwipeDown()) {
                    handlePointerEvent(131072);
                    return;
                }
                if (ChatManager.getInstance().contains(this.barX,
                        Config.viewHeight - this.barY + this.panelY,
                        9 * this.bottomOffset,
                        (Config.viewWidth < 640) ? 22 : 38)) {
                    // Bar slots are bottomOffset wide, with 9 across; the slot is found the same
                    // way as in handleAction, by adding 13 * flags.
                    byte num = (byte) ((ChatManager.getInstance().touchX - this.barX) / this.bottomOffset);
                    if (GameState.getInstance().guildGrid[ChatManager.getInstance().slotIndices[num] + 13 * this.flags][4] == 1
                            && GameState.getInstance().guildGrid[ChatManager.getInstance().slotIndices[num] + 13 * this.flags][0] == 8) {
                        handlePointerEvent(65536);
                        return;
                    }
                    // Other bar taps are consumed so they do not move the map cursor.
                    break;
                }
                if (pathPoints != null && ChatManager.getInstance().contains(0, 0, Config.viewWidth,
                        Config.viewHeight)) {
                    // Map taps snap to the nearest point within 10, which is tighter than the 25
                    // used for key movement.
                    cursorPos[0] = (short) (ChatManager.getInstance().touchX + GameState.getInstance().atk);
                    cursorPos[1] = (short) (ChatManager.getInstance().touchY + GameState.getInstance().def);
                    byte found = (byte) GameMap.findNearest(pathPoints, cursorPos, (byte) 10);
                    short w = 0;
                    short h = 0;
                    if (mapType == 1) {
                        w = GameMap.instance.offsetX;
                        h = GameMap.instance.offsetY;
                    } else if (mapType == 2) {
                        w = GameMap.instance.minX;
                        h = GameMap.instance.minY;
                    }
                    // The camera follows the tap even when no point was hit.
                    GameMap.instance.clampCamera(cursorPos[0], cursorPos[1], w, h);
                    if (found != -1) {
                        if (found != pathIndex) {
                            pathIndex = found;
                            anchorX2 = pathSteps[pathIndex];
                            short nx = (short) (pathPoints[pathIndex][0] - GameState.getInstance().atk);
                            short ny = (short) (pathPoints[pathIndex][1] - GameState.getInstance().def);
                            if (tipBox == null) {
                                tipBox = new TipBox();
                                tipBox.setVisible(true);
                            }
                            tipBox.showLines(new String[]{labels[pathIndex]}, nx, ny);
                        } else {
                            handlePointerEvent(65536);
                        }
                        setSoftKeys(0, 4, 2);
                    } else {
                        tipBox = null;
                        pathIndex = -1;
                        anchorX2 = -1;
                        setSoftKeys(0, 100, 2);
                    }
                }
                if (mapType == 2 || mapType == 1) {
                    // Each panelLayouts row holds x, y, width and height, then the key code that
                    // is forwarded on a hit. Every row is checked, so overlapping rows fire more
                    // than once.
                    for (int m = 0; m < Labels.panelLayouts.length; m++) {
                        if (ChatManager.getInstance().contains(Labels.panelLayouts[m][0],
                                Labels.panelLayouts[m][1], Labels.panelLayouts[m][2],
                                Labels.panelLayouts[m][3])) {
                            handlePointerEvent(Labels.panelLayouts[m][4]);
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }
}
