package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GameController implements GameScreen, Labels {

    public byte state;

    public int focusId = -1;

    public byte[] data;

    private short cooldown = 0;

    public byte direction;

    public boolean aggroDisabled;

    public byte viewMode;

    public byte subMode;

    public int posX;

    public int posY;

    private boolean duelStarted;

    private int duelTargetId;

    private int duelTime;

    private int duelCountdown;

    private int duelNoticeInterval;

    private static GameController instance;

    private boolean active = false;

    private Vector pendingList;

    private int delayTimer;

    private boolean busy = false;

    public byte barMode = 5;

    private short pauseTimer;

    private Sprite activeSprite;

    public short bonusTime;

    private int[][] expGains;

    public byte aggroMode;

    private int idleTime;

    private int lastAggroId;

    private Hashtable cache;

    private byte comboKey;

    private byte comboState;

    public byte[] labelIds;

    public byte[] values;

    public byte lastDirection;

    private int secondTimer;

    private boolean refreshNearby = false;

    private boolean cycleOther = false;

    private boolean cycleAll = false;

    private boolean cycleNpc = false;

    private boolean secondElapsed = false;

    public short anchorX;

    public byte rowIndex;

    public byte bottomOffset;

    public byte fallSpeed;

    private Sprite buttonSprite;

    private Sprite cursorSprite = null;

    private Sprite[] panels;

    public Sprite[] shortcutSprites;

    private int chatX;

    private int questX;

    private int panelY;

    private int targetX;

    private int panelHeight;

    private int panelOffset;

    private boolean panelOpen;

    private byte lastKey = 38;

    private byte hour = 0;

    private byte minute = 0;

    private byte second = 0;

    private short millis = 0;

    private static Vector nearbyList = new Vector(1);

    private static Vector candidates = new Vector(1);

    public static int cursor = -1;

    /**
     * Advances one frame of game logic; action is the elapsed time in milliseconds. Any exception
     * is caught and logged so one bad frame never stops the loop, but the rest of that frame is
     * skipped.
     */
    @Override
    public final void update(int action) {
        try {
            GameData gameData = GameData.instance;
            if (gameData.tileAnimEnabled) {
                gameData.animCounter++;
                // Tile animation steps only on every second frame; column 4 is each tile's current
                // frame and column 3 its frame count, so the frame wraps to 0 once it reaches the
                // count.
                if (gameData.animCounter >= 2) {
                    gameData.animCounter = 0;
                    for (int i = 0; i < gameData.animTiles.length; i++) {
                        gameData.animTiles[i][4]++;
                        if (gameData.animTiles[i][4] >= gameData.animTiles[i][3]) {
                            gameData.animTiles[i][4] = 0;
                        }
                    }
                }
            }
            // Refresh the jump layer once if any visible tile lies inside the current view bounds
            if (gameData.jumpLayer != null && GameData.instance.visibleTiles != null) {
                Enumeration enumeration = GameData.instance.visibleTiles.keys();
                while (enumeration.hasMoreElements()) {
                    short key = (Short) enumeration.nextElement();
                    short[] tile = (short[]) GameData.instance.visibleTiles.get(key);
                    // Keys of 10000 and above are never checked against the view bounds. The jump
                    // layer updates at most once per frame, however many tiles match.
                    if (key < 10000 && tile[1] >= gameData.minRow && tile[1] <= gameData.maxRow
                            && tile[0] >= gameData.minCol && tile[0] <= gameData.maxCol && gameData.jumpLayer != null) {
                        gameData.jumpLayer.update();
                        break;
                    }
                }
            }
            if (gameData.frameDelay > 0 && !gameData.paused) {
                gameData.frameDelay -= action;
                // A failed object refresh sets the delay to -1 so the clear below runs in this
                // same frame.
                if (gameData.targetType != 0 && !gameData.refreshObject()) {
                    gameData.frameDelay = -1;
                }
                if (gameData.frameDelay <= 0) {
                    gameData.targetType = 0;
                    gameData.targetId = 0;
                    gameData.pixels = null;
                }
            }
            // Input is read only while active; the actor, effect and timer updates below still run
            // when inactive.
            if (this.active) {
                GameState.getInstance();
                this.refreshNearby = false;
                this.cycleAll = false;
                this.cycleNpc = false;
                // Auto-targeting is requested again each frame and only while every one of these
                // conditions holds; the cycle flags were cleared above, so a key press is needed
                // to set them again.
                if (Settings.autoTargetEnabled && AppConfig.instance.mode == 1 && !getInstance().aggroDisabled && !Config.dialogOpen) {
                    this.refreshNearby = true;
                }
                switch (this.state) {
                    case 0: {
                        boolean moved = false;
                        if (AppConfig.instance.autoMove && !AppConfig.instance.locked) {
                            boolean cancelled = false;
                            if (Settings.autoMoveEnabled) {
                                // Auto-move starts only after a direction key has been held for at
                                // least autoMoveDelay milliseconds. It takes the first such key in
                                // directionKeys order.
                                if (AppConfig.instance.mode == 1) {
                                    for (int i = 0; i < ChatManager.getInstance().directionKeys.length; i++) {
                                        ChatManager input = ChatManager.getInstance();
                                        int key = ChatManager.getInstance().directionKeys[i];
                                        long delay = AppConfig.instance.autoMoveDelay;
                                        boolean heldLongEnough = false;
                                        if (input.isHeld(key)) {
                                            long now = System.currentTimeMillis();
                                            if (input.pressTimes.containsKey(key)
                                                    && now - (Long) input.pressTimes.get(key) >= delay) {
                                                heldLongEnough = true;
                                            }
                                        }
                                        if (heldLongEnough) {
                                            AppConfig.instance.autoMoving = true;
                                            AppConfig.instance.autoMoveKey = ChatManager.getInstance().directionKeys[i];
                                            break;
                                        }
                                    }
                                } else {
                                    AppConfig.instance.autoMoving = false;
                                    AppConfig.instance.autoMoveKey = -1;
                                }
                            }
                            if (Settings.autoMoveEnabled && AppConfig.instance.autoMoving) {
                                for (int i = 0; i < ChatManager.getInstance().directionKeys.length; i++) {
                                    ChatManager input = ChatManager.getInstance();
                                    // While auto-moving, any press, hold or release of a key that
                                    // shares bits with the rotated auto-move key cancels
                                    // auto-move. Holding some other direction switches auto-move
                                    // to that key.
                                    if ((input.directionKeys[i] & rotateSlot(AppConfig.instance.autoMoveKey)) != 0) {
                                        if (input.isPressed(input.directionKeys[i]) || input.isHeld(input.directionKeys[i])
                                                || input.isReleased(input.directionKeys[i])) {
                                            AppConfig.instance.autoMoving = false;
                                            AppConfig.instance.autoMoveKey = -1;
                                            cancelled = true;
                                            break;
                                        }
                                    } else if (input.isHeld(input.directionKeys[i])) {
                                        if ((input.directionKeys[i] & rotateSlot(AppConfig.instance.autoMoveKey)) != 0) {
                                            AppConfig.instance.autoMoving = false;
                                            AppConfig.instance.autoMoveKey = -1;
                                            cancelled = true;
                                            break;
                                        }
                                        AppConfig.instance.autoMoveKey = input.directionKeys[i];
                                        break;
                                    }
                                }
                            }
                            // A cancel counts as a move, so the same frame does not also fire or
                            // run a skill.
                            if (cancelled) {
                                moved = true;
                            } else {
                                ChatManager input = ChatManager.getInstance();
                                // Key order decides priority: the first direction whose key is
                                // held, or which is the auto-move key, wins. Its index maps to
                                // move codes 1, 3, 4 and 2.
                                if (input.isHeld(input.directionKeys[0]) || AppConfig.instance.autoMoving && AppConfig.instance.autoMoveKey == input.directionKeys[0]) {
                                    tryMoveTo((byte) 1);
                                    moved = true;
                                } else if (input.isHeld(input.directionKeys[1]) || AppConfig.instance.autoMoving && AppConfig.instance.autoMoveKey == input.directionKeys[1]) {
                                    tryMoveTo((byte) 3);
                                    moved = true;
                                } else if (input.isHeld(input.directionKeys[2]) || AppConfig.instance.autoMoving && AppConfig.instance.autoMoveKey == input.directionKeys[2]) {
                                    tryMoveTo((byte) 4);
                                    moved = true;
                                } else if (input.isHeld(input.directionKeys[3]) || AppConfig.instance.autoMoving && AppConfig.instance.autoMoveKey == input.directionKeys[3]) {
                                    tryMoveTo((byte) 2);
                                    moved = true;
                                }
                            }
                        }
                        // Fire, page, chat and skill input are handled only when no move happened
                        // this frame.
                        if (!moved) {
                            if (ChatManager.getInstance().isReleased(131072)) {
                                ChatManager.getInstance().fireState = 0;
                                AppConfig.instance.confirmAction();
                            } else if (ChatManager.getInstance().isPressed(131072)) {
                                ChatManager.getInstance().fireState = 1;
                            } else if (!ChatManager.getInstance().isReleased(65536) && !ChatManager.getInstance().isReleased(262144)) {
                                if (!ChatManager.getInstance().isPressed(2048) && (!ChatManager.getInstance().isReleased(262144) || GameState.getInstance().targetId > 0)) {
                                    if (ChatManager.getInstance().isPressed(512)) {
                                        this.togglePage();
                                    } else if (ChatManager.getInstance().isPressed(1024)) {
                                        this.cycleNpc = true;
                                    } else if (ChatManager.getInstance().isPressed(1)) {
                                        ScreenManager.getInstance().show((byte) 3);
                                        Controller controller = Controller.getInstance();
                                        controller.open((byte) 42, "Tr\u00f2 Chuy\u1ec7n");
                                        Controller.getInstance().visible = true;
                                        Controller.getInstance().refresh();
                                    } else {
                                        // Skill slots 0 to 8 come from key bits 2 to 512 and slots
                                        // 9 to 12 from bits 4096 to 32768; when nothing is held
                                        // the slot is -1. Bit 512 is only reached here if it was
                                        // not pressed this frame, since a press turns the page
                                        // above.
                                        this.handleAction((int) ChatManager.getInstance().getKeyCode());
                                        ChatManager input = ChatManager.getInstance();
                                        int slot;
                                        if (input.isHeld(4096)) {
                                            slot = 9;
                                        } else if (input.isHeld(16384)) {
                                            slot = 10;
                                        } else if (input.isHeld(32768)) {
                                            slot = 11;
                                        } else if (input.isHeld(8192)) {
                                            slot = 12;
                                        } else if (input.isHeld(2)) {
                                            slot = 0;
                                        } else if (input.isHeld(4)) {
                                            slot = 1;
                                        } else if (input.isHeld(8)) {
                                            slot = 2;
                                        } else if (input.isHeld(16)) {
                                            slot = 3;
                                        } else if (input.isHeld(32)) {
                                            slot = 4;
                                        } else if (input.isHeld(64)) {
                                            slot = 5;
                                        } else if (input.isHeld(128)) {
                                            slot = 6;
                                        } else if (input.isHeld(256)) {
                                            slot = 7;
                                        } else if (input.isHeld(512)) {
                                            slot = 8;
                                        } else {
                                            slot = -1;
                                        }
                                        this.triggerSkill(slot);
                                    }
                                } else {
                                    this.cycleAll = true;
                                }
                            } else {
                                getInstance();
                                if (isBlocked(-30)) {
                                    AppConfig.instance.showMenu();
                                } else if (ChatManager.getInstance().isReleased(65536)) {
                                    if (getInstance().state == 0 && !AppConfig.instance.locked) {
                                        // Clears the pending item list before opening the
                                        // confirmation screen for code -30.
                                        GameState.getInstance().pendingItems = new Vector(1, 1);
                                        getInstance();
                                        ScreenManager.getInstance().show((byte) 4);
                                        Confirmation.getInstance().show((byte) -30);
                                    } else {
                                        AppConfig.instance.showMenu();
                                    }
                                } else if (ChatManager.getInstance().isReleased(262144)) {
                                    if (GameState.getInstance().menuIndex == 0) {
                                        this.cycleAll = true;
                                    } else {
                                        AppConfig.instance.showMenu();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 1:
                        if (ChatManager.getInstance().isReleased(65536) || ChatManager.getInstance().isReleased(262144)) {
                            this.handlePointerEvent(65536);
                            ChatManager.getInstance().menuState = 0;
                        } else if (ChatManager.getInstance().isPressed(65536) || ChatManager.getInstance().isReleased(262144)) {
                            ChatManager.getInstance().menuState = 1;
                        } else if (ChatManager.getInstance().isReleased(131072)) {
                            this.handlePointerEvent(131072);
                            ChatManager.getInstance().fireState = 0;
                        } else if (ChatManager.getInstance().isPressed(131072)) {
                            ChatManager.getInstance().fireState = 1;
                        } else {
                            // In this state direction keys drive the pointer with the same codes
                            // as movement. Only one direction is used per frame, and -1 means
                            // none.
                            byte pointerDirection = -1;
                            if (ChatManager.getInstance().isHeld(ChatManager.getInstance().directionKeys[0])) {
                                pointerDirection = (byte) 1;
                            } else if (ChatManager.getInstance().isHeld(ChatManager.getInstance().directionKeys[1])) {
                                pointerDirection = (byte) 3;
                            } else if (ChatManager.getInstance().isHeld(ChatManager.getInstance().directionKeys[2])) {
                                pointerDirection = (byte) 4;
                            } else if (ChatManager.getInstance().isHeld(ChatManager.getInstance().directionKeys[3])) {
                                pointerDirection = (byte) 2;
                            }
                            if (pointerDirection != -1) {
                                this.handlePointerEvent(pointerDirection);
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (ChatManager.getInstance().typing && ChatManager.getInstance().inputOpen) {
                    this.processInput();
                }
            }
            if (this.state == 1 && this.activeSprite != null) {
                this.activeSprite.update();
            }
            if (GameState.getInstance().sceneB.id != -1) {
                GameState.getInstance().sceneB.update();
            }
            if (GameState.getInstance().sceneA.id != -1) {
                GameState.getInstance().sceneA.update();
            }
            if (!ChatManager.getInstance().inputOpen) {
                AppConfig.instance.inputActive = false;
            }
            this.secondTimer += action;
            // secondElapsed is true for just one frame each time more than 1000 ms have built up.
            // The leftover time is dropped, not carried over.
            if (this.secondTimer > 1000) {
                this.secondTimer = 0;
                this.secondElapsed = true;
            } else {
                this.secondElapsed = false;
            }
            // Stale entries are pruned before this frame's actors are added again as candidates
            // below.
            if (this.refreshNearby) {
                pruneCandidates(nearbyList);
            }
            if (this.cycleAll || this.cycleNpc || this.cycleOther) {
                pruneCandidates(candidates);
            }
            // Effects and buildings have their own try blocks so a failure there still lets the
            // other actor lists update.
            try {
                if (GameState.getInstance().effects != null && !GameState.getInstance().effects.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().effects.elements();
                    while (enumeration.hasMoreElements()) {
                        Effect effect = (Effect) enumeration.nextElement();
                        if (effect.visible) {
                            effect.updateFrame();
                            effect.update(action);
                            // Only selectable, visible effects can be targeted; visible buildings,
                            // and all non-null characters, structures and npcs, are always
                            // offered. Pets, minions and tiles are never candidates.
                            if (effect.selectable) {
                                this.addCandidate((Actor) effect);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("Exception!! GameUI logic htTask: " + e.toString());
            }
            try {
                if (GameState.getInstance().buildings != null && !GameState.getInstance().buildings.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().buildings.elements();
                    while (enumeration.hasMoreElements()) {
                        Building building = (Building) enumeration.nextElement();
                        if (building.visible) {
                            building.updateFrame();
                            building.update(action);
                            this.addCandidate((Actor) building);
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("Exception!! GameUI logic htBox: " + e.toString());
            }
            if (GameState.getInstance().powerPacks != null) {
                GameState.getInstance().powerPacks.update(action);
            }
            if (GameState.getInstance().characters != null) {
                Enumeration enumeration = GameState.getInstance().characters.elements();
                while (enumeration.hasMoreElements()) {
                    Character character = (Character) enumeration.nextElement();
                    if (character != null) {
                        character.update(action);
                        character.updateFrame();
                        this.addCandidate((Actor) character);
                    }
                }
            }
            if (GameState.getInstance().structures != null) {
                Enumeration enumeration = GameState.getInstance().structures.elements();
                while (enumeration.hasMoreElements()) {
                    Building2 building2 = (Building2) enumeration.nextElement();
                    if (building2 != null) {
                        building2.updateFrame();
                        building2.update(action);
                        this.addCandidate((Actor) building2);
                    }
                }
            }
            if (GameState.getInstance().pets != null && !GameState.getInstance().pets.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().pets.elements();
                while (enumeration.hasMoreElements()) {
                    Pet pet = (Pet) enumeration.nextElement();
                    if (pet != null) {
                        pet.updateFrame();
                        pet.update(action);
                    }
                }
            }
            if (GameState.getInstance().minions != null && !GameState.getInstance().minions.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().minions.elements();
                while (enumeration.hasMoreElements()) {
                    Minion minion = (Minion) enumeration.nextElement();
                    if (minion != null) {
                        minion.updateFrame();
                        minion.update(action);
                    }
                }
            }
            if (GameState.getInstance().tiles != null && !GameState.getInstance().tiles.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().tiles.elements();
                while (enumeration.hasMoreElements()) {
                    Tile tile = (Tile) enumeration.nextElement();
                    if (tile != null) {
                        tile.updateFrame();
                        tile.update(action);
                    }
                }
            }
            if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().npcs.elements();
                while (enumeration.hasMoreElements()) {
                    Npc monster = (Npc) enumeration.nextElement();
                    if (monster != null) {
                        monster.updateFrame();
                        monster.update(action);
                        this.addCandidate((Actor) monster);
                    }
                }
            }
            if (this.aggroMode > 0 && GameState.getInstance().npcs != null) {
                // While an aggro target is remembered, it is forgotten once that monster reports
                // state 0. Otherwise, after 15000 ms of built-up idle time, a new one is chosen.
                if (this.lastAggroId != 0) {
                    Npc monster = getMonsterByIndex(this.lastAggroId);
                    if (monster != null && monster.getState() == 0) {
                        this.lastAggroId = 0;
                    }
                } else if (!this.aggroDisabled) {
                    this.idleTime += action;
                    if (this.idleTime >= 15000) {
                        this.chooseAggroMonster();
                        this.idleTime = 0;
                    }
                }
            }
            // Only one selection runs per frame, in the order all, other, npc, then nearby.
            // Cycling starts from the candidate after the current cursor; the nearby pass starts
            // at 0 and leaves the cursor unchanged.
            if (this.cycleAll) {
                this.cycleAll = false;
                boolean traceEnabled = Config.traceEnabled;
                cursor = selectCandidate(candidates, cursor + 1, -1, -1, true);
                Log.getInstance();
                new StringBuilder("Sel: ").append(cursor);
            } else if (this.cycleOther) {
                this.cycleOther = false;
                boolean traceEnabled = Config.traceEnabled;
                cursor = selectCandidate(candidates, cursor + 1, 3, 3, true);
                Log.getInstance();
                new StringBuilder("Sel: ").append(cursor);
            } else if (this.cycleNpc) {
                this.cycleNpc = false;
                boolean traceEnabled = Config.traceEnabled;
                cursor = selectCandidate(candidates, cursor + 1, 1, 1, true);
                Log.getInstance();
                new StringBuilder("Sel: ").append(cursor);
            } else if (this.refreshNearby) {
                boolean traceEnabled = Config.traceEnabled;
                selectCandidate(nearbyList, 0, -1, -1, false);
            }
            // Once a second, the current target is cleared if its tile can no longer be seen. Only
            // the first non-null kind among target, npcTarget and boxTarget is checked.
            if (this.secondElapsed) {
                AppConfig appConfig = AppConfig.instance;
                if (GameState.getInstance().targetId >= 0) {
                    if (GameState.getInstance().target != null) {
                        getInstance();
                        if (!isTargetVisible(GameState.getInstance().target.tileX, GameState.getInstance().target.tileY, false)) {
                            appConfig.clearTarget();
                        }
                    } else if (GameState.getInstance().npcTarget != null) {
                        getInstance();
                        if (!isTargetVisible(GameState.getInstance().npcTarget.tileX, GameState.getInstance().npcTarget.tileY, false)) {
                            appConfig.clearTarget();
                        }
                    } else if (GameState.getInstance().boxTarget != null) {
                        getInstance();
                        if (!isTargetVisible(GameState.getInstance().boxTarget.tileX, GameState.getInstance().boxTarget.tileY, false)) {
                            appConfig.clearTarget();
                        }
                    }
                }
            }
            // This is a game clock made from summed frame times; each unit carries into the next
            // and hours wrap at 24. For example, 59 s plus a 1000 ms frame gives 0 s and one more
            // minute.
            this.millis += action;
            if (this.millis >= 1000) {
                this.millis -= 1000;
                this.second++;
                if (this.second >= 60) {
                    this.second -= 60;
                    this.minute++;
                    if (this.minute >= 60) {
                        this.minute -= 60;
                        this.hour++;
                        if (this.hour >= 24) {
                            this.hour -= 24;
                        }
                    }
                }
                byte quality = Settings.quality;
            }
            // pauseTimer runs down first; delayTimer only counts down once the pause has reached
            // zero. busy clears only when both timers have run out.
            if (this.pauseTimer > 0) {
                this.pauseTimer -= action;
                if (this.pauseTimer <= 0) {
                    this.pauseTimer = 0;
                }
            } else if (this.delayTimer > 0) {
                this.delayTimer -= action;
                if (this.delayTimer <= 5000) {
                }
            } else {
                this.busy = false;
            }
            if (this.shortcutSprites != null) {
                this.shortcutSprites[0].update();
                this.shortcutSprites[1].update();
            }
            if (this.expGains != null) {
                // Rows animate one after another; a finished row is marked -1
                int i;
                // Rows move up 6 px per frame. The loop stops at the first row whose value is 0,
                // meaning not started; a row is marked -1 once it passes 5 line heights, and the
                // whole list is dropped when the last row finishes.
                for (i = 0; i < this.expGains.length && this.expGains[i][2] != 0; i++) {
                    if (this.expGains[i][2] > 0) {
                        this.expGains[i][2] += 6;
                        if (this.expGains[i][2] > 5 * Config.lineHeight) {
                            if (i == this.expGains.length - 1) {
                                this.expGains = null;
                                break;
                            }
                            this.expGains[i][2] = -1;
                        }
                    }
                }
                // The next row starts once the row above it has risen more than one line height or
                // has finished. This staggers the rows by about one line.
                if (this.expGains != null && i > 0 && i < this.expGains.length
                        && (this.expGains[i - 1][2] > Config.lineHeight || this.expGains[i - 1][2] == -1)) {
                    this.expGains[i][2] = 1;
                }
            }
            this.removeExpiredMessages();
            // Duel timing uses a fixed 100 ms step per frame, not action. Countdown notices appear
            // only on whole seconds, so the values must stay multiples of 100.
            if (this.duelTime > 0) {
                this.duelCountdown -= 100;
                if (this.duelStarted) {
                    this.duelTime -= 100;
                    // duelNoticeInterval must not be zero, or this modulo throws and the frame is
                    // skipped.
                    if (this.duelTime % this.duelNoticeInterval == 0) {
                        ChatManager.getInstance().showMessage(new StringBuilder("Th\u1eddi gian t\u1ec9 th\u00ed c\u00f2n l\u1ea1i ").append(this.duelTime / 1000).append(" gi\u00e2y").toString());
                    }
                } else if (this.duelCountdown <= 0) {
                    // When the countdown ends, the duel time becomes the new countdown. The first
                    // notice shows one second more than duelTime/1000, for example 31 for 30000
                    // ms.
                    this.duelStarted = true;
                    this.duelCountdown = this.duelTime;
                    ChatManager.getInstance().showMessage("T\u1ec9 Th\u00ed B\u1eaft \u0110\u1ea7u!");
                    ChatManager.getInstance().showMessage(new StringBuilder("Th\u1eddi gian t\u1ec9 th\u00ed c\u00f2n l\u1ea1i ").append((this.duelTime / 1000) + 1).append(" gi\u00e2y").toString());
                    Character character;
                    if (GameState.getInstance().characters != null
                            && (character = (Character) GameState.getInstance().characters.get(this.duelTargetId)) != null) {
                        character.duelMode = true;
                        if (this.duelTargetId == GameState.getInstance().targetId) {
                            AppConfig.instance.setTarget(GameState.getInstance().target);
                        }
                    }
                } else if (this.duelCountdown > 0 && this.duelCountdown % 1000 == 0) {
                    ChatManager.getInstance().showMessage("T\u1ec9 th\u00ed s\u1ebd b\u1eaft \u0111\u1ea7u sau %s gi\u00e2y n\u1eefa!".replaceAll("%s", String.valueOf(this.duelCountdown / 1000)));
                }
            }
            if (this.cooldown > 0) {
                this.cooldown -= action;
            }
            if (ChatManager.getInstance().typing) {
                // While typing, comboState counts up to 4 frames; after that the pending combo key
                // is cleared to -1.
                if (this.comboState < 4) {
                    this.comboState++;
                } else if (this.comboKey != -1) {
                    this.comboKey = -1;
                }
            }
            if (this.panelOpen) {
                // The panel slides 8 px per frame between 0 and bottomOffset + iconSize + 5.
                this.panelOffset += 8;
                if (this.panelOffset >= this.bottomOffset + Config.iconSize + 5) {
                    this.panelOffset = this.bottomOffset + Config.iconSize + 5;
                }
            } else {
                this.panelOffset -= 8;
                if (this.panelOffset <= 0) {
                    this.panelOffset = 0;
                }
            }
            // The prop image is loaded while at least one whole second is left on the timer and
            // released when less than a second remains. Checking whole seconds avoids reloading it
            // for a leftover part of a second.
            if (GameState.propTimer / 1000L > 0L) {
                GameState.propTimer -= (long) action;
                if (GameState.propImage == null && GameState.propTimer / 1000L > 0L) {
                    GameState.propImage = ImageLoader.load(String.valueOf(GameState.propId), "prop");
                }
                if (GameState.propTimer / 1000L <= 0L) {
                    GameState.propImage = null;
                }
            }
            // Radar icons need panels, so this step is skipped until they exist.
            if (this.panels == null) {
                return;
            }
            this.updateRadarIcons();
        } catch (Exception e) {
            System.err.println("Exception!! GameUI logic: " + e.toString());
        }
    }

    @Override
    public final void dispose() {
        // The cache is cleared before the static instance is dropped, so a later getInstance does
        // not reuse this object.
        if (this.cache != null) {
            this.cache.clear();
        }
        instance = null;
        boolean debugBuild = Config.debugBuild;
    }

    @Override
    public final void setActive(boolean active) {
        this.active = active;
    }
}
