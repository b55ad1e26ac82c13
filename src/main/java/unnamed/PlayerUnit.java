/*
 * Runs the player's own hero, a BaseUnit that turns taps, keys and timers into walking, target
 * selection, attacks, skill casts, item use and server packets. A tap, or each finished step, runs
 * the find methods. They put one selected entity into GameState (battleMenu, itemMenu, skillMenu
 * or petMenu) and set chatMode, and updateSkillInput then acts on that selection. A target that is
 * too far is stored as pendingCell and pendingAction with GameData.inMenu set; the consuming block
 * calls navigateTo and sets inShop, so moveTick repeats the action on arrival. onHit ages every
 * timer, repeats attacks, drives the pet's pickup and flushes walked directions as one packet.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The input handlers mix this and the static active, which the constructor sets, so they act on
 * the most recently built hero.
 */
public final class PlayerUnit extends BaseUnit {
    // Read and written by the screens and handlers.
    public int agility;
    public int attackMax;
    public int attackMin;
    public int attackSpeed;
    public int attrAgility;
    public int attrDefense;
    public int attrPower;
    public int attrSpirit;
    public boolean autoBattle;
    public boolean autoFollow;
    public int autoMoveKey;
    public boolean autoMoving;
    public boolean avatarVisible;
    public int blockRate;
    public boolean blocked;
    public int bonusValue;
    /** A tapped tile may be walked to by route; nothing in the game forbids it yet. */
    public boolean canRoute = true;
    public int charm;
    public String className;
    public int contribution;
    public boolean cooldownActive;
    public int critDamage;
    public byte currentTab;
    public int currentValue;
    public int darkAttack;
    public int darkResist;
    public int defensePierce;
    public int dodge;
    public int duels;
    public int equippedId;
    public int experience;
    public String factionName;
    public int fireAttack;
    public int fireResist;
    public int followTargetId;
    public int[] guildCosts;
    public String guildLeader;
    public byte guildLevel;
    public short guildMaxMembers;
    public short[] guildMemberCaps;
    public short guildMemberCount;
    public byte guildRole;
    public boolean hasBonus;
    public int hitRate;
    public String homeMap;
    public int honor;
    public int hpBonus;
    public int hpBonusMax;
    public int iceAttack;
    public int iceResist;
    public int intellect;
    public int itemClicks;
    public int kills;
    public int levelExperience;
    public int lightAttack;
    public int lightResist;
    public int lightningResist;
    public int luck;
    public int magicAccuracy;
    public int magicCrit;
    public int magicDefense;
    public int magicPower;
    public short mapId;
    public String mapName;
    public int maxExp;
    public int maxStamina;
    public short maxValue;
    public byte mentorRole;
    public int merit;
    public byte mobClicks;
    public short mountId;
    public int mpBonus;
    public int mpRecover;
    public int npcClicks;
    public int physicalCrit;
    public int pkValue;
    public int poisonResist;
    public String rankName;
    public int reputation;
    public int resistPierce;
    public byte routeMode;
    public byte sceneId;
    public int selectedIndex;
    public Hashtable shortcutItems;
    public short skillPoints;
    public int spirit;
    public int stamina;
    public int statPoints;
    public int strength;
    public String teamName;
    public byte teamRole;
    public int tileSize;
    public int timesKilled;
    public String titleName;
    public Hashtable trackedEntries;
    public int vitality;
    public int wins;
    public int woodAttack;
    public int woodResist;
   /**
    * Set by the constructor to the newest PlayerUnit; the walk request fields pendingCell,
    * pendingAction and queuedSkillIndex are read and written through it.
    */
   public static PlayerUnit active;
   public static int gold;
   public static int mobiusCoins;
   public short skillCooldown;
   /**
    * Milliseconds counted down by onHit. useItem refuses every shortcut row while it is above zero
    * and shows the wait in whole seconds rounded up, e.g. 2500 shows 3.
    */
   public int moveTimer;
   /**
    * Set to 500 when a cast starts. castSkill refuses while it is above zero; onHit lowers it only
    * while the skill list exists.
    */
   public int castTimer;
   /**
    * Copy of the cast time loaded at the start of the last cast; skillLevel counts down from the
    * same value.
    */
   public short lastSkillLevel;
   /**
    * Milliseconds left of a timed cast, counted down in castTick; zero or less means no timed cast
    * is running, which castSkill requires.
    */
   public short skillLevel;
   /**
    * Index into GameState.skills chosen by castSkill and consumed by startCast; -1 means none.
    */
   private int pendingSkillIndex = -1;
   /**
    * Skill being cast. castTick ends the cast at once when it is negative.
    */
   private int activeSkillIndex;
   /**
    * Cleared together with moveStepAlt and moveStepThird by moveStep and clearTarget.
    */
   public byte moveStep;
   public byte moveStepAlt;
   public byte moveStepThird;
   /**
    * Tile to walk to as {column, row}; the inMenu blocks pass it to navigateTo and then null it.
    */
   public byte[] pendingCell;
   /**
    * Arrival distance checked by moveTick: 4 for NPCs, bags and buildings, the skill range for
    * casts, attackReach for attacks.
    */
   public byte pendingAction;
   /**
    * Skill to cast on arrival instead of running updateSkillInput again; -1 means none.
    */
   private int queuedSkillIndex = -1;
   /**
    * Reused by onStep for the cell code under the hero, reduced to a layoutEntries or portal
    * index.
    */
   public short selectedSkillId;
   /**
    * Tile reach of a basic attack; getAttackStatus uses it as the range, and it is the arrival
    * distance when the target is too far.
    */
   public byte attackReach;
   /**
    * Milliseconds between basic attacks, loaded into attackTimer when a swing starts.
    */
   public short attackInterval;
   /**
    * Milliseconds until the next swing may start; tryAttack proceeds only at zero or below. onHit
    * lowers it outside state 4, castTick while casting.
    */
   public short attackTimer;
   /**
    * Early-send window of 500 ms. onHit sends the attack packet once attackTimer has dropped to
    * it, then zeroes it so this happens once per swing.
    */
   private short attackCooldown;
   /**
    * Set when the player starts attacking; onHit keeps swinging while it is true.
    */
   public boolean attacking;
   /**
    * Marks a swing that could not be made; onHit retries it once attackTimer is spent.
    */
   private boolean attackFinished;
   /**
    * Eight-way directions written by hasClearPath for the last goal it tried.
    */
   private byte[] pathDirections;
   /**
    * Directions of completed steps as Integer objects, sent and emptied by flushActionHistory.
    */
   private Vector actionHistory;
   /**
    * Milliseconds since the last flush; onHit flushes once it passes 100.
    */
   private short historyTimer;
   /**
    * Tile reached by the last logged step, sent with the direction list.
    */
   private byte historyX;
   private byte historyY;
   /**
    * All three are set true by the constructor and onChange; castSkill checks canCast only for
    * skills of type 1.
    */
   public boolean canAct;
   public boolean canMove;
   public boolean canCast;
   /**
    * Cast start as an int of System.currentTimeMillis(); only differences against the same int
    * cast are used.
    */
   private int skillStartTime;
   public int pathLength;
   public int pathIndex;
   public int targetX;
   public int targetY;
   public static int frameCount;
   public static int tickCount;
   public int hitCount;
   public int killCount;
   public int rawDamage;
   public int baseDamage;
   public int bonusDamage;
   public int armorValue;
   public int currentHp;
   public int currentMp;
   public int gasValue;
   public int staminaValue;
   public int goldValue;
   /**
    * Percentage texts start as 0.00% and the two-part status texts as 0 | 0%.
    */
   public String hpText = "0.00%";
   public String mpText = "0.00%";
   public String gasText = "0.00%";
   public String expText = "0.00%";
   public int critCount;
   public int dodgeCount;
   public int blockCount;
   public int stunTimer;
   public int rangeValue;
   public int lastTimer;
   public String percentText = "0.00%";
   public String statusText = "0 | 0%";
   public String stateText = "0 | 0%";
   public int speedValue;
   public int speedBonus;
   public int luckValue;
   public int tradeValue;
   public short moveTimerShort = 1;
   public short tradeLimitShort = 200;
   public int[] inventoryIds;
   public short[] inventorySlots;
   public byte mode;
   public byte ownerId;
   public byte targetId = -1;
   public int energyValue;
   /**
    * Milliseconds counter for the pet pickup scan in onHit. It runs only in mode 0 with a pet and
    * fires after more than 1000.
    */
   private short guardTimer;
   /**
    * While set, moveTick re-plans a path toward startX/startY after a blocked step; startIdle
    * clears it once no walk action is left.
    */
   public boolean hasTarget;
   /**
    * Goal tile of a follow, and the tile the inShop arrival test measures against.
    */
   public byte startX;
   public byte startY;
   /**
    * Set by the find methods when a tap or step hits something.
    */
   public boolean moving;
   /**
    * Together with hasTarget, makes updateSkillInput stop the current walk first for the action
    * codes it lists.
    */
   public boolean wantsMove;
   public int idleTicks;
   public long autoMoveDelay = 1000L;

   /**
    * Registers itself as active, enables moving, casting and acting, and marks itself friendly and
    * controlled.
    */
   public PlayerUnit() {
      active = this;
      // Starts with no selection; clearTarget also resets the shared GameState selection and the
      // tutorial hint.
      clearTarget();
      friendly = true;
      activeSkillIndex = -1;
      skillLevel = 0;
      // Starts with room for five directions and grows one at a time; flushActionHistory empties
      // it.
      actionHistory = new Vector(5, 1);
      canMove = true;
      canCast = true;
      canAct = true;
      controlled = true;
   }

   /**
    * Performs the confirm action for the current selection. GameController data[1] picks the
    * action, and GameState.chatMode gives the kind selected (1 NPC, 2 player, 3 monster, 4 bag, 5
    * building). Each branch either acts at once when in reach or records a walk request, which the
    * block at the end starts. moveTick calls this again on arrival, and exact taps on an already
    * selected target call it too.
    */
   public final void updateSkillInput() {
      // For these action codes any follow or queued walk is stopped first: walk actions are
      // removed and an idle action in the current facing replaces them before the action runs.
      if ((GameController.getInstance().data[1] == 7 || GameController.getInstance().data[1] == 17 || GameController.getInstance().data[1] == 14 || GameController.getInstance().data[1] == 5 || GameController.getInstance().data[1] == 1)
              && (active.hasTarget || active.wantsMove)) {
         active.removeMoveActions();
         active.queueAction((byte)0, active.facing);
         active.wantsMove = false;
         active.idleTicks = -1;
      }

      switch (GameController.getInstance().data[1]) {
         // Codes 0 and 1 only raise controller event 17.
         case 0:
         case 1:
            GameController.getInstance().onEvent((byte)17);
            break;
         case 4:
            // Player selected: the interaction menu is built from a six-entry base list, with
            // entries appended according to the situation.
            if (GameState.getInstance().chatMode == 2) {
               String[] baseOptions = new String[]{"Ki\u1ec3m Tra", "Tin Ri\u00eang", "Th\u00eam B\u1ea1n", "Giao D\u1ecbch", "T\u1ec9 Th\u00ed", "Th\u00eam V\u00e0o S\u1ed5 \u0110en"};
               String[] options;
               // A seventh entry is added only when the hero's mode is not 1.
               if (this.mode != 1) {
                  options = new String[7];
                  System.arraycopy(baseOptions, 0, options, 0, 6);
                  options[6] = "M\u1eddi V\u00e0o \u0110\u1ed9i";
               } else {
                  options = baseOptions;
               }

               byte targetLevel;
               // Only one of the two level-gap entries can be added. The first needs the target at
               // least 20 levels above the hero and at level 30 or more; otherwise the second
               // needs the hero at level 30 or more and at least 20 above the target. Example:
               // hero 50, target 25, mode 0, guildRole 2, not vending gives 7 + 1 + 1 = 9 entries.
               if ((targetLevel = ((BaseUnit)GameState.getInstance().battleMenu).level) - active.level >= 20 && targetLevel >= 30) {
                  String[] previous = options;
                  options = new String[options.length + 1];
                  System.arraycopy(previous, 0, options, 0, previous.length);
                  int length = previous.length;
                  GameScreen.getInstance();
                  options[length] = "B\u00e1i S\u01b0";
               } else if (active.level >= 30 && active.level - targetLevel >= 20) {
                  String[] previous = options;
                  options = new String[options.length + 1];
                  System.arraycopy(previous, 0, options, 0, previous.length);
                  int length = previous.length;
                  GameScreen.getInstance();
                  options[length] = "Nh\u1eadn \u0110\u1ec7 T\u1eed";
               }

               // Guild role 2 or higher appends one more entry.
               if (active.guildRole >= 2) {
                  String[] previous = options;
                  options = new String[options.length + 1];
                  System.arraycopy(previous, 0, options, 0, previous.length);
                  int length = previous.length;
                  GameScreen.getInstance();
                  options[length] = "M\u1eddi V\u00e0o Bang";
               }

               // A vending target gets its entry at the front: the old entries are copied starting
               // at index 1 and slot 0 is filled.
               if (((BaseUnit)GameState.getInstance().battleMenu).vending) {
                  String[] previous = options;
                  options = new String[options.length + 1];
                  System.arraycopy(previous, 0, options, 1, previous.length);
                  GameScreen.getInstance();
                  options[0] = "M\u1edf Gian H\u00e0ng";
               }

               GameController.getInstance();
               // The finished list is shown through applyMessage with the arguments -1 and 5.
               GameController.applyMessage((byte)-1, options, (byte)5);
               break;
            }

            // Building selected: in reach, screen 3 opens with the building's name and title and a
            // single option holding its linkTarget; otherwise a walk to its tile is requested.
            if (GameState.getInstance().chatMode == 5) {
               if (this.isShopInRange(GameState.getInstance().petMenu)) {
                  ScreenManager.getInstance().setScreen((byte)3);
                  GameScreen.getInstance().showDetail(GameState.getInstance().petMenu.name, GameState.getInstance().petMenu.title);
                  GameScreen.getInstance().showOptions(new String[]{GameState.getInstance().petMenu.linkTarget}, "");
                  GameState.getInstance().isVisible = true;
                  break;
               }

               // Walk request; 4 is the arrival distance moveTick checks.
               GameData.inMenu = true;
               active.pendingCell = new byte[]{GameState.getInstance().petMenu.tileX, GameState.getInstance().petMenu.tileY};
               active.pendingAction = 4;
            }
            break;
         case 5:
            // Attacks start only while ready, which moveTick, startCast and castTick set.
            if (this.ready) {
               if (this.canAct) {
                  // attacking keeps onHit swinging after this first swing.
                  this.attacking = true;
                  if (this.tryAttack()) {
                     // Pending walked directions go out before the attack packet.
                     this.flushActionHistory();
                     PacketSender.sendAttack(GameState.getInstance().battleMenu.kind, GameState.getInstance().battleMenu.roleId);
                     // The target's kind and roleId are kept in GameData's vipLevel and exp
                     // fields.
                     GameData.vipLevel = GameState.getInstance().battleMenu.kind;
                     GameData.exp = GameState.getInstance().battleMenu.roleId;
                     // Loading the early-send window and the full interval stops onHit from
                     // sending another attack until the timer has run down to 500 ms.
                     this.attackCooldown = 500;
                     this.attackTimer = this.attackInterval;
                     GameController.getInstance().setTouchCoords(0, 100, 2);
                     break;
                  }

                  // A refused swing clears the battle flag. If tryAttack recorded a walk because
                  // the target was out of reach, the block at the end of this method starts it.
                  GameData.inBattle = false;
                  break;
               }

               // With canAct false the attack is refused with a floating message.
               GameController.getInstance().addFloatingMessage("Không thể tấn công!");
            }
            break;
         case 7:
         case 17:
            // NPC selected. In reach, the hero stops and screen 3 shows the NPC's display name and
            // detail. An NPC with bubbleEnabled is also asked for its default object data while
            // chat is marked busy. Otherwise a walk is requested.
            if (GameState.getInstance().chatMode == 1) {
               if (GameState.getInstance().itemMenu != null && this.isShopInRange(GameState.getInstance().itemMenu)) {
                  active.removeMoveActions();
                  active.queueAction((byte)0, active.facing);
                  ScreenManager.getInstance().setScreen((byte)3);
                  String displayName = GameState.getInstance().itemMenu.getDisplayName();
                  GameScreen.getInstance().showDetail(displayName, GameState.getInstance().itemMenu.detail);
                  if (GameState.getInstance().itemMenu.bubbleEnabled) {
                     GameController.getInstance().targetId = 0;
                     ChatManager.getInstance().setBusy(true);
                     boolean guildEnabled = GameData.guildEnabled;
                     PacketSender.sendObjectDefault(GameState.getInstance().itemMenu.roleId);
                  }
                  break;
               }

               GameData.inMenu = true;
               active.pendingCell = new byte[]{GameState.getInstance().itemMenu.tileX, GameState.getInstance().itemMenu.tileY};
               active.pendingAction = 4;
            }
            break;
         case 14:
            // Bag selected: in reach, slot2 1 sends a pick request and any other value an
            // open-chest request. claimed is set first so the pet scan in onHit skips the bag, and
            // the selection is cleared afterwards.
            if (GameState.getInstance().chatMode == 4) {
               if (this.isShopInRange(GameState.getInstance().skillMenu)) {
                  if (GameState.getInstance().skillMenu.slot2 == 1) {
                     GameState.getInstance().skillMenu.claimed = true;
                     PacketSender.sendPickItem(GameState.getInstance().skillMenu.roleId);
                  } else {
                     GameState.getInstance().skillMenu.claimed = true;
                     PacketSender.sendOpenChest(GameState.getInstance().skillMenu.roleId);
                  }

                  this.clearTarget();
                  break;
               }

               GameData.inMenu = true;
               active.pendingCell = new byte[]{GameState.getInstance().skillMenu.tileX, GameState.getInstance().skillMenu.tileY};
               active.pendingAction = 4;
               break;
            }

            // Building selected under this code: in reach a search query is sent for it, otherwise
            // a walk is requested.
            if (GameState.getInstance().chatMode == 5) {
               if (this.isShopInRange(GameState.getInstance().petMenu)) {
                  PacketSender.sendSearchQuery(GameState.getInstance().petMenu.roleId);
                  break;
               }

               GameData.inMenu = true;
               active.pendingCell = new byte[]{GameState.getInstance().petMenu.tileX, GameState.getInstance().petMenu.tileY};
               active.pendingAction = 4;
            }
            break;
         default:
            break;
      }

      // This consumes the walk request set by any branch above. inShop makes moveTick repeat the
      // action on arrival.
      if (GameData.inMenu) {
         // The flag is cleared even when pendingCell is null, so an old request cannot start a
         // later walk.
         GameData.inMenu = false;
         if (active.pendingCell != null) {
            GameData.inShop = true;
            GameController.getInstance();
            // pendingCell is dropped after navigateTo; only pendingAction stays, as the arrival
            // distance.
            GameController.navigateTo(active.pendingCell[0], active.pendingCell[1]);
            active.pendingCell = null;
         }
      }
   }

   /**
    * Handles controller code data[2]: 2 cancels the selection or resets a nonzero controller
    * state, and 3 opens the main menu.
    */
   public final void updateTradeInput() {
      switch (GameController.getInstance().data[2]) {
         case 2:
            // In state 0, code 2 clears a selection only when one exists (chatIndex 0 or more);
            // with none nothing happens.
            if (GameController.getInstance().state == 0) {
               if (GameState.getInstance().chatIndex >= 0) {
                  this.clearTarget();
                  return;
               }
               break;
            }

            // Any other state is reset to 0 and the hint refreshed, keeping the selection.
            GameController.getInstance().state = 0;
            GameController.getInstance().updateTutorialHint();
            return;
         case 3:
            // Code 3 opens screen 4 at menu tab 0 with an empty npcList, only in state 0 and while
            // the hero is not vending.
            if (GameController.getInstance().state == 0 && !active.vending) {
               GameState.getInstance().npcList = new Vector(1, 1);
               GameController.getInstance();
               ScreenManager.getInstance().setScreen((byte)4);
               MenuScreen.getInstance().openMenu((byte)0);
            }
            break;
         default:
            break;
      }
   }

   /**
    * slot is a row of GameState.guildGrid: column 3 holds a skill index for castSkill and column 0
    * an item id for useItem. A negative slot does nothing. With useSkill true an empty skill
    * column also does nothing, even when the row holds an item.
    */
   public final void handleDirectionInput(boolean useSkill, byte slot) {
      if (slot >= 0) {
         if (useSkill) {
            if (GameState.getInstance().guildGrid[slot][3] >= 0) {
               this.castSkill(GameState.getInstance().guildGrid[slot][3]);
               return;
            }
         } else if (GameState.getInstance().guildGrid[slot][0] >= 0) {
            this.useItem((int)slot);
         }
      }
   }

   /**
    * Auto-selection after each step: the hero's own tile is tested against players, bags,
    * buildings, NPCs and then monsters with exact false, stopping at the first finder that returns
    * true. findMarketTarget takes the row first, which is why its arguments are swapped here.
    */
   private void moveTowardTarget() {
      byte row = this.tileY;
      byte column = this.tileX;
      if (!this.findPlayerTarget(column, row, false)
      && !this.findStallTarget(column, row, false)
      && !this.findBuildingTarget(column, row, false)
      && !this.findMarketTarget(row, column, false)) {
         this.findOutpostTarget(column, row, false);
      }
   }

   /**
    * Reacts to the map cell code under the hero after a step. Codes 101 to 200 start the transfer
    * effect and state 6, storing code minus 101 as the layoutEntries row that onState6 sends.
    * Codes 201 to 9999 store code minus 201 and raise event 1; e.g. cell 205 gives index 4. Other
    * codes do nothing.
    */
   @Override
   protected final void onStep() {
      short tile;
      if ((tile = GameMap.instance.cells[this.tileY][this.tileX]) > 0) {
         this.selectedSkillId = tile;
         if (this.selectedSkillId > 0) {
            if (this.selectedSkillId >= 101 && this.selectedSkillId < 201) {
               // Restarts the history timer; onState6 flushes the walked directions itself before
               // sending the transfer request.
               this.historyTimer = 0;
               this.selectedSkillId -= 101;
               this.reloadMap();
               this.startGame();
               return;
            }

            if (this.selectedSkillId >= 201 && this.selectedSkillId < 10000) {
               this.selectedSkillId -= 201;
               // LevelData 1 is raised with selectedSkillId already reduced to a portal index.
               // onState6 later reads portals[selectedSkillId].
               GameController.getInstance().onEvent((byte)1);
               // A follow in progress is dropped by removing its queued walk actions.
               if (this.hasTarget) {
                  active.removeMoveActions();
               }
            }
         }
      }
   }

   /**
    * Following continues only while a walk action (type 1) is still queued; with none left
    * hasTarget is cleared.
    */
   @Override
   protected final void startIdle(byte newDirection) {
      super.startIdle(newDirection);
      if (!this.hasActionType((byte)1)) {
         this.hasTarget = false;
      }

      this.refreshAnim();
   }

   @Override
   protected final void moveStep(byte newDirection) {
      // The three move-step counters restart for every tile.
      this.moveStep = 0;
      this.moveStepAlt = 0;
      this.moveStepThird = 0;
      this.facing = newDirection;
      this.hasMoved = false;
      this.setState((byte)1);
      this.frameCounter = 0;
      // 16 is the pixel length of one tile, the total distance the easing in moveTick has to
      // spend.
      this.moveSpeed = 16;
      // A nonzero nextSpeed replaces the step's frame count; zero keeps the previous moveDuration.
      if (this.nextSpeed != 0) {
         this.moveDuration = this.nextSpeed;
      }

      // Direction codes for walking are 1 up, 2 down, 3 left and 4 right. The tile position
      // changes at once; the pixel position catches up later in moveTick. hasMoved stays false
      // when the target tile is blocked.
      if (this.facing == 1) {
         if (GameMap.instance.isWalkable(this.tileX, this.tileY - 1)) {
            this.shiftTile(0, -1);
            this.hasMoved = true;
         }
      } else if (this.facing == 2) {
         if (GameMap.instance.isWalkable(this.tileX, this.tileY + 1)) {
            this.shiftTile(0, 1);
            this.hasMoved = true;
         }
      } else if (this.facing == 3) {
         if (GameMap.instance.isWalkable(this.tileX - 1, this.tileY)) {
            this.shiftTile(-1, 0);
            this.hasMoved = true;
         }
      } else if (this.facing == 4 && GameMap.instance.isWalkable(this.tileX + 1, this.tileY)) {
         this.shiftTile(1, 0);
         this.hasMoved = true;
      }

      this.refreshAnim();
   }

   /**
    * Advances a walking step by one frame. On the frame equal to moveDuration the step finishes: a
    * completed move is logged, arrival at a requested target replays its action, and a blocked
    * step while following re-plans. Then auto-selection and the cell check run. Frames past
    * moveDuration return to idle.
    */
   @Override
   protected final void moveTick() {
      ++this.frameCounter;
      if (this.frameCounter == this.moveDuration) {
         if (this.hasMoved) {
            // The newest tile goes with the history packet, and each step adds its direction as an
            // Integer.
            this.historyX = this.tileX;
            this.historyY = this.tileY;
            this.actionHistory.addElement(new Integer(this.facing));
            // Arrival test for a walk started through inShop: the Manhattan distance to
            // startX/startY must be within pendingAction. The target size of 1 adds nothing, since
            // 1 / 2 is 0.
            if (GameData.inShop
                    && this.isWithinRange(this.startX, this.startY, active.pendingAction, (byte)1)) {
               GameData.inShop = false;
               active.wantsMove = false;
               this.hasTarget = false;
               active.removeMoveActions();
               active.queueAction((byte)0, active.facing);
               // A skill queued by castSkill is cast on arrival; otherwise updateSkillInput runs
               // the selection's action again.
               if (active.queuedSkillIndex >= 0) {
                  PlayerUnit player = active;
                  player.castSkill(player.queuedSkillIndex);
                  active.queuedSkillIndex = -1;
               } else {
                  active.updateSkillInput();
               }
            }
         } else if (this.hasTarget && !this.isWithinRange(this.startX, this.startY, (byte)4, (byte)1)) {
            active.removeMoveActions();
            byte[] path;
            if ((path = new PathFinder(
                            active.tileX, active.tileY, this.startX, this.startY, (byte)0, (byte)0)
                    .findPath())
                    != null) {
               for (int index = 0; index < path.length; ++index) {
                  active.queueAction((byte)1, path[index]);
               }
            } else {
               this.hasTarget = false;
            }
         }

         this.ready = true;
         // With manual targeting off, the tile the hero now stands on can select a unit or object.
         if (!Settings.manualTargeting) {
            this.moveTowardTarget();
         }

         this.onStep();
      } else if (this.frameCounter > this.moveDuration) {
         if (this.isTimeUp()) {
            this.startIdle(this.facing);
            return;
         }

         this.startIdle(this.facing);
         return;
      }

      if (this.hasMoved) {
         // Easing: each frame moves the remaining pixels divided by the frames left including this
         // one, so the final frame spends the rest. Example moveDuration 3: 16 / 3 = 5 (11 left),
         // 11 / 2 = 5 (6 left), 6 / 1 = 6, total 16.
         int step = this.moveSpeed / (this.moveDuration - this.frameCounter + 1);
         this.moveSpeed -= step;
         if (this.facing == 1) {
            this.pixelY -= step;
            // The camera follows: once the hero's drawing point passes the middle of the view in
            // the direction of travel, the map scrolls by the same step. Vertical checks use
            // pixelY minus half the pixel height; horizontal ones use pixelX plus half of
            // pixelMinY.
            if (this.pixelY - this.pixelHeight / 2
                    < GameState.getInstance().scrollY + GameMap.instance.viewH / 2) {
               GameMap.instance.scrollBy(0, -step);
               return;
            }
         } else if (this.facing == 2) {
            this.pixelY += step;
            if (this.pixelY - this.pixelHeight / 2
                    > GameState.getInstance().scrollY + GameMap.instance.viewH / 2) {
               GameMap.instance.scrollBy(0, step);
               return;
            }
         } else if (this.facing == 4) {
            this.pixelX += step;
            if (this.pixelX + this.pixelMinY / 2
                    > GameState.getInstance().scrollX + GameMap.instance.viewWidth / 2) {
               GameMap.instance.scrollBy(step, 0);
               return;
            }
         } else if (this.facing == 3) {
            this.pixelX -= step;
            if (this.pixelX + this.pixelMinY / 2
                    < GameState.getInstance().scrollX + GameMap.instance.viewWidth / 2) {
               GameMap.instance.scrollBy(-step, 0);
            }
         }
      }
   }

   /**
    * On a state change the selection and attack flags are dropped, and pk mode and status 5 are
    * cleared. Moving, casting and acting are allowed again, GameState.timeA records the time and
    * controller event 6 is raised.
    */
   @Override
   protected final void onChange(byte newDirection) {
      super.onChange(newDirection);
      this.clearTarget();
      this.attackFinished = false;
      this.attackFinished = false;
      GameController.getInstance().pkMode = false;
      GameController.getInstance().removeStatus((short)5);
      this.canMove = true;
      this.canCast = true;
      this.canAct = true;
      GameState.timeA = System.currentTimeMillis();
      GameController.getInstance().onEvent((byte)6);
      this.refreshAnim();
   }

   /**
    * Entered through queued action 4: takes pendingSkillIndex from castSkill, moves it to
    * activeSkillIndex and starts either an instant cast or a timed one that castTick finishes.
    * With no pending skill only the state, facing and counters change.
    */
   @Override
   protected final void startCast(byte newDirection) {
      this.setState((byte)4);
      this.facing = newDirection;
      this.ready = true;
      this.frameCounter = 0;
      this.hasMoved = false;
      this.duration = 0;
      this.target = null;
      if (this.pendingSkillIndex >= 0) {
         Skill skill;
         if ((skill = (Skill)GameState.getInstance().skills.elementAt(this.pendingSkillIndex))
                 != null) {
            this.skillStartTime = (int)System.currentTimeMillis();
            this.activeSkillIndex = this.pendingSkillIndex;
            this.pendingSkillIndex = -1;
            // castTick sends the skill packet once the remaining cast time is at most 500 ms.
            this.skillSendTime = 500;
            this.skillLevel = skill.castTime;
            this.lastSkillLevel = this.skillLevel;
            this.lastUpdateTime = (int)System.currentTimeMillis();
            this.castTimer = 500;
            // With showEffects the SkillCaster effect is cast from the hero at battleMenu;
            // otherwise addSkill receives the skill.
            if (GameData.showEffects) {
               SkillCaster.getInstance().castEffect(this, GameState.getInstance().battleMenu, skill);
            } else {
               this.addSkill(skill);
            }

            // Casts with no cast time are sent to the server at once and finish through resetCounter.
            // Timed casts wait in castTick instead.
            if (this.skillLevel <= 0) {
               FontManager.getInstance();
               new StringBuilder("\u73a9\u5bb6\u81ea\u8eab\u53d1\u9001\u6280\u80fdskill id / png id")
                       .append(skill.id)
                       .append("/")
                       .append(skill.iconId);
               // The instant cast is sent with the target chosen by castSkill and the current
               // facing, and the cooldown for this skill id is reset.
               PacketSender.sendItemAction(skill.id, this.skillTargetKind, this.skillTargetId, this.facing);
               GameController.getInstance();
               GameController.resetItemCooldown(skill.id);
               this.castTimer = 500;
               this.target = skill;
               this.updateAnim(true);
               // Rank 9 makes the cast channelled; a channelled instant cast also plays animation
               // 2.
               if (this.rank == 9) {
                  this.channeling = true;
               }

               if (this.channeling) {
                  this.actionArg = this.playAnim(2, this.skillKey(this.actionId));
               }

               this.resetCounter(this.target);
               return;
            }

            // Timed cast: casting stays true and animation 2 plays while castTick counts
            // skillLevel down.
            this.target = skill;
            this.updateAnim(true);
            this.casting = true;
            if (this.rank == 9) {
               this.channeling = true;
            }

            this.actionArg = this.playAnim(2, this.skillKey(this.actionId));
            return;
         }

         // A missing skill entry cancels the cast completely, so castTick does not find a
         // half-started cast.
         this.pendingSkillIndex = -1;
         this.target = null;
         this.casting = false;
         this.channeling = false;
      }
   }

   /**
    * Runs each frame in state 4. Elapsed time is now minus lastUpdateTime, which startCast seeds
    * and the end of this method refreshes.
    */
   @Override
   protected final void castTick() {
      int now = (int)System.currentTimeMillis();
      // The attack timer is lowered only while the result stays above zero. onHit also counts
      // it down while the unit is not in state 4.
      if (this.attackTimer - (now - this.lastUpdateTime) > 0) {
         this.attackTimer -= (short)(now - this.lastUpdateTime);
      }

      ++this.duration;
      // No active skill means the cast was cancelled: it is cleared and an idle action queued.
      if (this.activeSkillIndex < 0) {
         this.resetAction();
         this.ready = true;
         this.queueAction((byte)0, this.facing);
         return;
      }

      Skill skill;
      if ((skill = (Skill)GameState.getInstance().skills.elementAt(this.activeSkillIndex))
              != null) {
         // Timed cast: skillLevel holds the milliseconds left.
         if (this.skillLevel > 0) {
            this.skillLevel -= (short)(now - this.lastUpdateTime);
            // Cast finished: the skill's effect is removed, the cast is reset and the hero goes
            // idle.
            if (this.skillLevel <= 0) {
               this.frameCounter = 0;
               this.removeSkill(this.skillKey(skill.iconId));
               this.resetAction();
               this.ready = true;
               this.queueAction((byte)0, this.facing);
            } else if (this.skillSendTime > 0 && this.skillLevel <= this.skillSendTime) {
               int skillId = skill.id;
               short castTime = skill.castTime;
               if ((int)System.currentTimeMillis() - this.skillStartTime
                       >= castTime - 100 - this.skillSendTime) {
                  PacketSender.sendItemAction(skillId, this.skillTargetKind, this.skillTargetId, this.facing);
               }

               this.skillSendTime = 0;
               GameController.getInstance();
               GameController.resetItemCooldown(skillId);
            }

            // While isAttackReady holds, key flags 0 to 4 are cleared.
            if (this.isAttackReady()) {
               this.keyFlags[0] = false;
               this.keyFlags[1] = false;
               this.keyFlags[3] = false;
               this.keyFlags[4] = false;
               this.keyFlags[2] = false;
            }
         } else {
            // Instant or channelled cast: channelling ends once an attack is ready, and the cast
            // then ends when isCountReached holds for the skill.
            if (this.channeling && this.isAttackReady()) {
               this.keyFlags[0] = false;
               this.keyFlags[1] = false;
               this.keyFlags[3] = false;
               this.keyFlags[4] = false;
               this.keyFlags[2] = false;
               this.channeling = false;
            }

            if (!this.channeling && this.isCountReached(skill)) {
               this.removeSkill(this.skillKey(skill.iconId));
               this.resetAction();
               this.ready = true;
               this.queueAction((byte)0, this.facing);
            }
         }
      }

      this.lastUpdateTime = now;
   }

   /**
    * State 6 waits for a one-shot effect. actionFlag 3 returns to idle when effect finishes.
    * actionFlag 1, set by reloadMap, waits for effect2 and then flushes the walked directions and
    * shows loading. It sends layoutEntries[selectedSkillId] as entries 2, 0 and 1, the row onStep
    * chose.
    */
   @Override
   protected final void onState6() {
      ++this.frameCounter;
      if (this.actionFlag == 3 && this.effect.isFinished()) {
         this.actionFlag = 0;
         this.ready = true;
         this.startIdle(this.facing);
         this.releaseEffect();
      }

      if (this.actionFlag == 1 && this.effect2.isFinished()) {
         this.actionFlag = 0;
         this.releaseQueuedEffect();
         active.flushActionHistory();
         PacketDispatcher.getInstance();
         PacketDispatcher.showLoading();
         PacketSender.sendCoordinates(
                 GameMap.instance.layoutEntries[active.selectedSkillId][2],
                 GameMap.instance.layoutEntries[active.selectedSkillId][0],
                 GameMap.instance.layoutEntries[active.selectedSkillId][1]);
         PacketDispatcher.getInstance();
         PacketDispatcher.updateLoadingState();
         this.ready = true;
         this.startIdle(this.facing);
      }
   }

   /**
    * The idle frame counter is held while pk mode is on.
    */
   @Override
   protected final void idleTick() {
      if (!GameController.getInstance().pkMode) {
         ++this.frameCounter;
      }
   }

   @Override
   protected final void onEvent(byte newDirection) {
      super.onEvent(newDirection);
   }

   /**
    * Per-tick timekeeping with elapsed in milliseconds. It ages skill cooldowns, castTimer,
    * moveTimer and the item cooldowns in guildGrid column 1, and runs the repeated basic attack.
    * It also flushes walked directions and about once a second lets the pet pick up one nearby
    * bag. Any exception is printed and ends the tick.
    */
   @Override
   protected final void onHit(int elapsed) {
      try {
         if (GameState.getInstance().skills != null) {
            for (byte index = 0; index < GameState.getInstance().skills.size(); ++index) {
               Skill skill;
               // Cooldowns may go below zero; castSkill only checks for a value above zero.
               if ((skill = (Skill)GameState.getInstance().skills.elementAt(index)).cooldown > 0) {
                  skill.cooldown -= elapsed;
               }
            }

            // castTimer is only aged while the skill list exists.
            if (this.castTimer > 0) {
               this.castTimer -= elapsed;
            }
         }

         if (this.moveTimer > 0) {
            this.moveTimer -= elapsed;
         }

         // All 26 shortcut rows count their column-1 cooldown down the same way.
         for (byte slot = 0; slot < 26; ++slot) {
            if (GameState.getInstance().guildGrid[slot][1] > 0) {
               GameState.getInstance().guildGrid[slot][1] -= elapsed;
            }
         }

         // The attack timer counts only outside the cast state and while acting is allowed.
         if (this.attackTimer > 0) {
            if (this.state != 4 && this.canAct) {
               this.attackTimer -= elapsed;
               if (this.attacking) {
                  // Early send: with the window armed and the timer down to it, the attack packet
                  // for a player or monster target (kind 2 or 3) goes out once per swing; with
                  // attackInterval 1200 that is after about 700 ms. If the target cannot be
                  // attacked now but is still dirty, attackFinished marks a retry.
                  if (this.attackCooldown > 0
                          && this.attackTimer <= this.attackCooldown
                          && GameState.getInstance().battleMenu != null
                          && (GameState.getInstance().battleMenu.kind == 2
                          || GameState.getInstance().battleMenu.kind == 3)) {
                     this.attackCooldown = 0;
                     if (this.getAttackStatus() == 0) {
                        // Controller code 5 also sets the touch coordinates to (0, 100) with 2.
                        if (GameController.getInstance().data[1] == 5) {
                           GameController.getInstance().setTouchCoords(0, 100, 2);
                        }

                        PacketSender.sendAttack(
                                GameState.getInstance().battleMenu.kind,
                                GameState.getInstance().battleMenu.roleId);
                     } else if (GameState.getInstance().battleMenu.dirty) {
                        this.attackFinished = true;
                     }
                  }

                  // When the interval runs out the next swing is tried, and a refusal sets
                  // attackFinished so the branch below retries.
                  if (this.attackTimer <= 0
                          && !this.attackFinished
                          && !this.tryAttack()) {
                     this.attackFinished = true;
                  }
               }
            }
         } else if (this.attackFinished) {
            if (this.canAct) {
               if (this.getAttackStatus() == 0) {
                  this.attackFinished = false;
                  this.tryAttack();
                  this.attackCooldown = 500;
                  this.attackTimer = this.attackInterval;
                  if (GameController.getInstance().data[1] == 5) {
                     GameController.getInstance().setTouchCoords(0, 100, 2);
                  }

                  PacketSender.sendAttack(
                          GameState.getInstance().battleMenu.kind,
                          GameState.getInstance().battleMenu.roleId);
               }
            } else {
               GameController.getInstance().addFloatingMessage("Không thể tấn công!");
            }
         }

         // Walked directions are flushed once more than 100 ms have built up since the last flush.
         this.historyTimer += elapsed;
         if (this.historyTimer > 100) {
            this.flushActionHistory();
         }

         // Pet pickup scan, only in mode 0 with a pet, after the guard timer passes 1000 ms.
         if (this.mode == 0 && this.pet != null) {
            this.guardTimer += elapsed;
            if (this.guardTimer > 1000) {
               this.guardTimer = 0;
               BaseUnit owner = this;
               // Let the pet walk to the first unclaimed item near the owner
               if (GameState.getInstance().friendMap != null && owner.pet != null) {
                  // Rows tileY - 4 through tileY + 4 are scanned in order. Within a row, the first
                  // bag that is active, open, unclaimed and in columns tileX - 3 through tileX + 4
                  // is taken; running out of bags moves on to the next row.
                  searchRows:
                  for (byte row = (byte)(owner.tileY - 4); row < owner.tileY + 5; row++) {
                     if (row >= 0 && row < GameMap.instance.mapRows
                             && GameState.getInstance().friendMap != null
                             && !GameState.getInstance().friendMap.isEmpty()) {
                        Enumeration bags = GameState.getInstance().friendMap.elements();

                        Bag bag;
                        do {
                           if (!bags.hasMoreElements()) {
                              continue searchRows;
                           }
                        } while ((bag = (Bag)bags.nextElement()).tileX
                                 <= owner.tileX - 4
                                 || bag.tileX >= owner.tileX + 5
                                 || !bag.active
                                 || !bag.open
                                 || bag.claimed
                                 || bag.tileY != row);

                        byte[] path;
                        // The pet walks all but the last direction of the path. With no path or a
                        // one-step path it is placed on the bag's tile instead and set idle.
                        if ((path = new PathFinder(
                                        owner.tileX,
                                        owner.tileY,
                                        bag.tileX,
                                        bag.tileY,
                                        (byte)4,
                                        (byte)1)
                                .findPath())
                                != null
                                && path.length > 1) {
                           for (int step = 0; step < path.length - 1; ++step) {
                              owner.pet.queueAction((byte)1, path[step]);
                           }
                        } else {
                           owner.pet.setTile(bag.tileX, bag.tileY);
                           owner.pet.queueAction((byte)0, owner.pet.facing);
                        }

                        // claimed is set before the request so later scans skip the bag. slot2 1
                        // sends a pick request, slot2 2 opens the chest, and one bag at most is
                        // handled per scan.
                        bag.claimed = true;
                        if (bag.slot2 == 1) {
                           PacketSender.sendPickItem(bag.roleId);
                           return;
                        }

                        if (bag.slot2 == 2) {
                           PacketSender.sendOpenChest(bag.roleId);
                        }
                        return;
                     }
                  }
                  return;
               }
               return;
            }
         }
         return;
      } catch (Exception exception) {
         System.err.println(new StringBuilder("Exception!! ORPMe melogic: ").append(exception.toString()).toString());
         return;
      }
   }

   /**
    * Sends the walked directions as one byte array with the tile reached by the last logged step,
    * then empties the log. The timer restarts even when nothing was sent.
    */
   public final void flushActionHistory() {
      if (!this.actionHistory.isEmpty()) {
         byte[] directions = new byte[this.actionHistory.size()];

         for (int index = 0; index < this.actionHistory.size(); ++index) {
            directions[index] = ((Integer)this.actionHistory.elementAt(index)).byteValue();
         }

         this.actionHistory.removeAllElements();
         PacketSender.sendByteBlob(directions, this.historyX, this.historyY);
      }

      this.historyTimer = 0;
   }

   /**
    * Uses the item in a guildGrid row. Both waits are shown in whole seconds rounded up, e.g. 1000
    * ms shows 2. On success the cooldown for the item id is reset and true returned.
    */
   private boolean useItem(int slot) {
      // Column 1 is the row's own cooldown; moveTimer below applies to every row.
      if (GameState.getInstance().guildGrid[slot][1] > 0) {
         GameController.getInstance()
                 .addFloatingMessage(
                         "Có thể sử dụng sau %s giây"
                                 .replaceAll(
                                         "%s",
                                         String.valueOf(GameState.getInstance().guildGrid[slot][1] / 1000 + 1)));
         return false;
      }

      if (this.moveTimer > 0) {
         GameController.getInstance()
                 .addFloatingMessage(
                         "Có thể sử dụng sau %s giây"
                                 .replaceAll(
                                         "%s", String.valueOf(this.moveTimer / 1000 + 1)));
         return false;
      }

      // RecordData use carries the selected target only while an NPC, player or monster is selected
      // (chatMode 1, 2 or 3).
      if (GameState.getInstance().chatMode != 2
              && GameState.getInstance().chatMode != 3
              && GameState.getInstance().chatMode != 1) {
         PacketSender.sendUseItem(GameState.getInstance().guildGrid[slot][0], (byte)0, 0);
      } else {
         PacketSender.sendUseItem(
                 GameState.getInstance().guildGrid[slot][0],
                 GameState.getInstance().chatMode,
                 GameState.getInstance().chatIndex);
      }

      GameController.getInstance();
      GameController.resetSkillCooldown(GameState.getInstance().guildGrid[slot][0]);
      return true;
   }

   /**
    * Checks whether the skill at skillIndex may be cast, chooses its target and queues action 4
    * for startCast; it returns true only when that action is queued. An out-of-range target
    * returns false after starting a walk, with queuedSkillIndex set so moveTick casts it on
    * arrival.
    */
   public final boolean castSkill(int skillIndex) {
      Skill skill;
      if ((skill = (Skill)GameState.getInstance().skills.elementAt(skillIndex)) == null) {
         return false;
      }

      // canCast blocks only skills of type 1.
      if (!this.canCast && skill.skillType == 1) {
         GameController.getInstance().addFloatingMessage("Không thể dùng kỹ năng!");
         return false;
      }

      // Accepted only while no cast is active, pending or counting down; otherwise a busy message
      // is shown at the end.
      if (this.activeSkillIndex == -1 && this.skillLevel <= 0 && this.pendingSkillIndex < 0) {
         if (skill.cooldown > 0) {
            GameController.getInstance().addFloatingMessage("Kỹ năng đang làm mát...");
            return false;
         }

         if (this.castTimer > 0) {
            GameController.getInstance().addFloatingMessage("Kỹ năng đang làm mát...");
            return false;
         }

         // Cost types 0 and 1 both compare the cost with attackPower, and type 2 compares it with
         // 100 minus attackPower. Example: attackPower 70 leaves 30 for type 2, so a cost of 40 is
         // refused.
         if (skill.costType == 0 && this.attackPower < skill.costValue) {
            GameController.getInstance().addFloatingMessage("Không đủ MP!");
            return false;
         }

         if (skill.costType == 1 && this.attackPower < skill.costValue) {
            GameController.getInstance().addFloatingMessage("Không đủ MP!");
            return false;
         }

         if (skill.costType == 2 && 100 - this.attackPower < skill.costValue) {
            GameController.getInstance().addFloatingMessage("Không đủ Gas!");
            return false;
         }

         int weaponAllowed = 0;

         // Weapon check: a single entry of 0 accepts any weapon; otherwise some entry must equal
         // carryFrame. An empty list refuses.
         for (int index = 0; index < skill.weaponTypes.length; ++index) {
            if (skill.weaponTypes.length == 1 && skill.weaponTypes[index] == 0 || skill.weaponTypes[index] == this.carryFrame) {
               weaponAllowed = 1;
               break;
            }
         }

         if (weaponAllowed == 0) {
            GameController.getInstance().addFloatingMessage("Bạn đang mang trang bị ngăn cản bạn sử dụng kỹ năng vừa chọn!");
            return false;
         }

         if (this.hp < skill.hpCost) {
            GameController.getInstance().addFloatingMessage("Không đủ HP!");
            return false;
         }

         // Clears any earlier cast and its target, so the targeting below starts from
         // skillTargetId 0.
         this.resetAction();
         targetChecked: {
            // Targeted skills (targetMode 1), by targetKind. Kind 1 needs a selected player or
            // monster that is dirty and not in state 5; kinds 2 and 3 follow. Every failure falls
            // through to the cleanup after the block and returns false.
            if (skill.targetMode == 1) {
               if (skill.targetKind == 1) {
                  if (GameState.getInstance().chatIndex > 0
                          && (GameState.getInstance().chatMode == 2
                          || GameState.getInstance().chatMode == 3)
                          && GameState.getInstance().battleMenu.dirty
                          && GameState.getInstance().battleMenu.state != 5) {
                     // Out of skill range: a walk to the target is recorded with the skill range
                     // as arrival distance and the skill remembered; the cleanup below starts the
                     // walk.
                     if (!this.isSkillInRange((byte)skill.range)) {
                        GameData.inMenu = true;
                        active.pendingCell = new byte[]{GameState.getInstance().battleMenu.tileX, GameState.getInstance().battleMenu.tileY};
                        active.pendingAction = (byte)skill.range;
                        active.queuedSkillIndex = skillIndex;
                     } else {
                        // In range: a clear line to any column the target covers lets the cast go
                        // ahead.
                        if (this.hasClearPath(
                                GameState.getInstance().battleMenu.tileX,
                                GameState.getInstance().battleMenu.tileY,
                                GameState.getInstance().battleMenu.flags)) {
                           break targetChecked;
                        }

                        GameController.getInstance()
                                .addFloatingMessage("Mục tiêu nằm ngoài tầm nhìn!");
                     }
                  } else {
                     GameController.getInstance()
                             .addFloatingMessage("Mục tiêu không hợp lệ!");
                  }
               } else if (skill.targetKind == 2) {
                  // Kind 2 falls back to casting on the player itself unless a player of the same
                  // camp who is not hostile (dirty, as in a duel) is selected.
                  if (GameState.getInstance().chatIndex <= 0
                          || GameState.getInstance().chatMode != 2
                          || GameState.getInstance().battleMenu.dirty
                          || GameState.getInstance().battleMenu.camp
                                  != this.camp) {
                     this.skillTargetId = this.roleId;
                     this.skillTargetKind = 2;
                     break targetChecked;
                  }

                  if (!this.isSkillInRange((byte)skill.range)) {
                     GameController.getInstance()
                             .addFloatingMessage("Khoảng cách quá xa!");
                     GameData.inMenu = true;
                     active.pendingCell = new byte[]{GameState.getInstance().battleMenu.tileX, GameState.getInstance().battleMenu.tileY};
                     active.pendingAction = (byte)skill.range;
                     active.queuedSkillIndex = skillIndex;
                  } else {
                     if (this.hasClearPath(
                             GameState.getInstance().battleMenu.tileX,
                             GameState.getInstance().battleMenu.tileY,
                             GameState.getInstance().battleMenu.flags)) {
                        break targetChecked;
                     }

                     GameController.getInstance()
                             .addFloatingMessage("Mục tiêu nằm ngoài tầm nhìn!");
                  }
               } else {
                  // Other kinds need no selection and go straight to casting.
                  if (skill.targetKind != 3) {
                     break targetChecked;
                  }

                  // Kind 3 needs a selected player with the same camp in state 5.
                  if (GameState.getInstance().chatIndex > 0
                          && GameState.getInstance().chatMode == 2
                          && GameState.getInstance().battleMenu.camp
                                  == this.camp
                          && GameState.getInstance().battleMenu.state == 5) {
                     if (!this.isSkillInRange((byte)skill.range)) {
                        GameData.inMenu = true;
                        active.pendingCell = new byte[]{GameState.getInstance().battleMenu.tileX, GameState.getInstance().battleMenu.tileY};
                        active.pendingAction = (byte)skill.range;
                        active.queuedSkillIndex = skillIndex;
                     } else {
                        if (this.hasClearPath(
                                GameState.getInstance().battleMenu.tileX,
                                GameState.getInstance().battleMenu.tileY,
                                GameState.getInstance().battleMenu.flags)) {
                           break targetChecked;
                        }

                        GameController.getInstance()
                                .addFloatingMessage("Mục tiêu nằm ngoài tầm nhìn!");
                     }
                  } else {
                     GameController.getInstance()
                             .addFloatingMessage("Mục tiêu không hợp lệ!");
                  }
               }

               // Shared failure exit: the cast state is reset again, and a recorded walk request
               // is started.
               this.resetAction();
               if (GameData.inMenu) {
                  GameData.inMenu = false;
                  if (active.pendingCell != null) {
                     GameData.inShop = true;
                     GameController.getInstance();
                     GameController.navigateTo(active.pendingCell[0], active.pendingCell[1]);
                     active.pendingCell = null;
                  }
               }

               return false;
            }

            // Untargeted skills flush the walked directions and target the hero itself as kind 2.
            this.flushActionHistory();
            this.skillTargetId = this.roleId;
            this.skillTargetKind = 2;
         }

         byte castDirection = this.facing;
         // A target still unset, as after kinds 1 and 3, is taken from battleMenu, and targeted
         // skills turn the hero toward it.
         if (this.skillTargetId == 0 && GameState.getInstance().battleMenu != null) {
            this.skillTargetId = GameState.getInstance().battleMenu.roleId;
            this.skillTargetKind = GameState.getInstance().battleMenu.kind;
            if (skill.targetMode == 1) {
               GameController.getInstance();
               castDirection = GameController.calcDirection(this.tileX, this.tileY, this.flags, GameState.getInstance().battleMenu.tileX, GameState.getInstance().battleMenu.tileY, GameState.getInstance().battleMenu.flags);
            }
         }

         this.pendingSkillIndex = skillIndex;
         // Action 4 enters startCast, which picks pendingSkillIndex up and starts the cast.
         this.queueAction((byte)4, castDirection);
         return true;
      }

      GameController.getInstance().addFloatingMessage("Đang niệm phép...");
      return false;
   }

   /**
    * Clears all cast state, including the effects removed by removeSkills, before the base class
    * resets its own.
    */
   @Override
   public final void resetAction() {
      this.activeSkillIndex = -1;
      this.pendingSkillIndex = -1;
      this.skillTargetId = 0;
      this.skillTargetKind = 0;
      this.skillLevel = 0;
      this.skillSendTime = 0;
      this.target = null;
      this.duration = 0;
      this.actionArg = 0;
      this.removeSkills();
      this.channeling = false;
      this.casting = false;
      this.target = null;
      super.resetAction();
   }

   /**
    * With no unit selected the range test passes.
    */
   private boolean isSkillInRange(byte range) {
      if (GameState.getInstance().battleMenu != null) {
         return this.isWithinRange(
                 GameState.getInstance().battleMenu.tileX,
                 GameState.getInstance().battleMenu.tileY,
                 range,
                 GameState.getInstance().battleMenu.flags);
      }

      return true;
   }

   /**
    * Selects a player or monster as battleMenu; ignored while vending, for null, and for kind 2
    * when pvpEnabled is off. chatMode becomes the unit's kind and its level is stored as digits in
    * extraBytes. The other three selections are cleared and auto-attack stops.
    */
   public final void selectShop(BattleUnit target) {
      if (!this.vending && target != null && (Settings.pvpEnabled || target.kind != 2)) {
         this.attackFinished = false;
         this.attacking = false;
         GameController ui = GameController.getInstance();
         GameController.getInstance();
         ui.extraBytes = GameController.toDigits((int)target.level);
         GameState.getInstance().chatIndex = target.roleId;
         GameState.getInstance().battleMenu = target;
         GameState.getInstance().itemMenu = null;
         GameState.getInstance().skillMenu = null;
         GameState.getInstance().petMenu = null;
         GameState.getInstance().chatMode = target.kind;
         GameController.getInstance().updateTutorialHint();
      }
   }

   /**
    * Selects a bag with chatMode 4. Like the other select methods it clears the other three
    * selection fields, so only one selection is held.
    */
   public final void selectStall(Bag bag) {
      if (!this.vending && bag != null) {
         GameState.getInstance().chatIndex = bag.roleId;
         GameState.getInstance().skillMenu = bag;
         GameState.getInstance().battleMenu = null;
         GameState.getInstance().itemMenu = null;
         GameState.getInstance().petMenu = null;
         GameState.getInstance().chatMode = 4;
         GameController.getInstance().updateTutorialHint();
      }
   }

   /**
    * Selects a building with chatMode 5 and clears the other selections.
    */
   public final void selectBuilding(Building building) {
      if (!this.vending && building != null) {
         GameState.getInstance().chatIndex = building.roleId;
         GameState.getInstance().petMenu = building;
         GameState.getInstance().skillMenu = null;
         GameState.getInstance().battleMenu = null;
         GameState.getInstance().itemMenu = null;
         GameState.getInstance().chatMode = 5;
         GameController.getInstance().updateTutorialHint();
      }
   }

   /**
    * Selects an NPC with chatMode 1 and clears the other selections.
    */
   public final void selectMarket(Npc npc) {
      if (!this.vending && npc != null) {
         GameState.getInstance().chatIndex = npc.roleId;
         GameState.getInstance().itemMenu = npc;
         GameState.getInstance().skillMenu = null;
         GameState.getInstance().battleMenu = null;
         GameState.getInstance().petMenu = null;
         GameState.getInstance().chatMode = 1;
         GameController.getInstance().updateTutorialHint();
      }
   }

   /**
    * Drops the selection. A dialog open for a selected player (menuType -1) or bag (-2) is left by
    * switching to screen 5 and then 8. chatIndex becomes -1, chatMode 0 and all four selection
    * fields null; attack flags, move-step counters and the cursor are reset.
    */
   public final void clearTarget() {
      if (ChatManager.getInstance().dialogScreen != null) {
         if (GameState.getInstance().chatMode == 2 && ItemMenu.getInstance().menuType == -1) {
            ScreenManager.getInstance().setScreen(5);
            ScreenManager.getInstance().setScreen(8);
         } else if (GameState.getInstance().chatMode == 4 && ItemMenu.getInstance().menuType == -2) {
            ScreenManager.getInstance().setScreen(5);
            ScreenManager.getInstance().setScreen(8);
         }
      }

      GameState.getInstance().chatIndex = -1;
      GameState.getInstance().chatMode = 0;
      GameState.getInstance().skillMenu = null;
      GameState.getInstance().itemMenu = null;
      GameState.getInstance().battleMenu = null;
      GameState.getInstance().petMenu = null;
      GameController.getInstance().extraBytes = null;
      this.attacking = false;
      this.attackFinished = false;
      this.moveStep = 0;
      this.moveStepAlt = 0;
      this.moveStepThird = 0;
      GameController.getInstance();
      GameController.cursor = -1;
      GameController.getInstance().updateTutorialHint();
   }

   /**
    * Finds a living player other than the hero (dieState not 2) at column/row; exact true is a
    * pixel tap test, false a tile box. A hit on an unselected player selects it. A hit on the
    * selected player runs updateSkillInput when exact, otherwise the search goes on. Returns false
    * when pvpEnabled is off.
    */
   public final boolean findPlayerTarget(int column, int row, boolean exact) {
      if (!Settings.pvpEnabled) {
         return false;
      }

      if (GameState.getInstance().players != null
              && !GameState.getInstance().players.isEmpty()
              && GameState.getInstance().players != null) {
         Enumeration players = GameState.getInstance().players.elements();

         while (players.hasMoreElements()) {
            BaseUnit player;
            int playerId;
            if ((playerId = (player = (BaseUnit)players.nextElement()).roleId) != this.roleId
                    && player.dieState != 2
                    && isInAttackRange(
                            column,
                            row,
                            player.tileX,
                            player.tileY,
                            player.flags,
                            player.pixelMinY,
                            player.pixelHeight,
                            exact)) {
               if (GameState.getInstance().chatMode == 2
                       && playerId == GameState.getInstance().chatIndex) {
                  if (exact
                          && GameState.getInstance().chatMode == 2
                          && playerId == GameState.getInstance().chatIndex) {
                     this.moving = true;
                     active.updateSkillInput();
                     return true;
                  }
                  continue;
               }

               this.selectShop((BattleUnit)player);
               this.moving = true;
               return true;
            }
         }

         return false;
      }

      return false;
   }

   /**
    * Takes the row before the column, and only the first NPC in range is examined. If it is not
    * the selected one it becomes selected. If it is, an exact tap acts on it in reach or otherwise
    * stores its tile in pendingCell with range 4. A non-exact hit returns false.
    */
   public final boolean findMarketTarget(int row, int column, boolean exact) {
      if (GameState.getInstance().npcs != null
              && !GameState.getInstance().npcs.isEmpty()) {
         Enumeration npcs = GameState.getInstance().npcs.elements();

         Npc npc;
         int npcId;
         do {
            if (!npcs.hasMoreElements()) {
               return false;
            }

            npcId = (npc = (Npc)npcs.nextElement()).roleId;
         } while (!isInAttackRange(
                 column,
                 row,
                 npc.tileX,
                 npc.tileY,
                 npc.flags,
                 npc.pixelMinY,
                 npc.pixelHeight,
                 exact));

         if (GameState.getInstance().chatMode == 1
                 && npcId == GameState.getInstance().chatIndex) {
            if (exact
                    && GameState.getInstance().chatMode == 1
                    && npcId == GameState.getInstance().chatIndex) {
               this.moving = true;
               if (this.isShopInRange(npc)) {
                  active.updateSkillInput();
                  return true;
               }

               this.pendingCell = new byte[]{GameState.getInstance().itemMenu.tileX, GameState.getInstance().itemMenu.tileY};
               active.pendingAction = 4;
               return true;
            }

            return false;
         }

         this.selectMarket(npc);
         this.moving = true;
         return true;
      }

      return false;
   }

   /**
    * Same scheme as findPlayerTarget for open bags, with chatMode 4 marking the selected one. An
    * exact tap on it acts in reach or stores its tile with range 4.
    */
   public final boolean findStallTarget(int column, int row, boolean exact) {
      if (GameState.getInstance().friendMap != null
              && !GameState.getInstance().friendMap.isEmpty()) {
         Enumeration bags = GameState.getInstance().friendMap.elements();

         while (bags.hasMoreElements()) {
            Bag bag;
            int bagId = (bag = (Bag)bags.nextElement()).roleId;
            if (isInAttackRange(
                    column,
                    row,
                    bag.tileX,
                    bag.tileY,
                    bag.flags,
                    bag.pixelMinY,
                    bag.pixelHeight,
                    exact)
                    && bag.open) {
               if (GameState.getInstance().chatMode == 4
                       && bagId == GameState.getInstance().chatIndex) {
                  if (exact
                          && GameState.getInstance().chatMode == 4
                          && bagId == GameState.getInstance().chatIndex) {
                     this.moving = true;
                     if (this.isShopInRange(bag)) {
                        active.updateSkillInput();
                        return true;
                     }

                     this.pendingCell = new byte[]{GameState.getInstance().skillMenu.tileX, GameState.getInstance().skillMenu.tileY};
                     active.pendingAction = 4;
                     return true;
                  }
                  continue;
               }

               this.selectStall(bag);
               this.moving = true;
               return true;
            }
         }

         return false;
      }

      return false;
   }

   /**
    * Same scheme for active buildings, with chatMode 5 marking the selected one.
    */
   public final boolean findBuildingTarget(int column, int row, boolean exact) {
      if (GameState.getInstance().guildMap != null
              && !GameState.getInstance().guildMap.isEmpty()) {
         Enumeration buildings = GameState.getInstance().guildMap.elements();

         while (buildings.hasMoreElements()) {
            Building building;
            int buildingId = (building = (Building)buildings.nextElement()).roleId;
            if (isInAttackRange(
                    column,
                    row,
                    building.tileX,
                    building.tileY,
                    building.flags,
                    building.pixelMinY,
                    building.pixelHeight,
                    exact)
                    && building.active) {
               if (GameState.getInstance().chatMode == 5
                       && buildingId == GameState.getInstance().chatIndex) {
                  if (exact
                          && GameState.getInstance().chatMode == 5
                          && buildingId == GameState.getInstance().chatIndex) {
                     this.moving = true;
                     if (this.isShopInRange(building)) {
                        active.updateSkillInput();
                        return true;
                     }

                     this.pendingCell = new byte[]{GameState.getInstance().petMenu.tileX, GameState.getInstance().petMenu.tileY};
                     active.pendingAction = 4;
                     return true;
                  }
                  continue;
               }

               this.selectBuilding(building);
               this.moving = true;
               return true;
            }
         }

         return false;
      }

      return false;
   }

   /**
    * Same scheme for monsters that are not dead (dieState 2) and not in state 5. An exact tap on
    * the selected monster runs updateSkillInput and then tryAttack. A refused attack stores the
    * monster's tile with attackReach and returns true, while a started one keeps the search going.
    */
   public final boolean findOutpostTarget(int column, int row, boolean exact) {
      if (GameState.getInstance().monsters != null
              && !GameState.getInstance().monsters.isEmpty()) {
         Enumeration monsters = GameState.getInstance().monsters.elements();

         while (monsters.hasMoreElements()) {
            Monster monster;
            int monsterId = (monster = (Monster)monsters.nextElement()).roleId;
            // Adding 4 to both rows leaves each comparison in isInAttackRange unchanged as long as
            // the byte cast of tileY + 4 does not wrap.
            if (monster.dieState != 2
                    && monster.state != 5
                    && isInAttackRange(
                            column,
                            row + 4,
                            monster.tileX,
                            (byte)(monster.tileY + 4),
                            monster.flags,
                            monster.pixelMinY,
                            monster.pixelHeight,
                            exact)) {
               if (GameState.getInstance().chatMode == 3
                       && monsterId == GameState.getInstance().chatIndex) {
                  if (exact
                          && GameState.getInstance().chatMode == 3
                          && monsterId == GameState.getInstance().chatIndex) {
                     this.moving = true;
                     active.updateSkillInput();
                     if (!this.tryAttack()) {
                        this.pendingCell = new byte[]{GameState.getInstance().battleMenu.tileX, GameState.getInstance().battleMenu.tileY};
                        active.pendingAction = this.attackReach;
                        return true;
                     }
                  }
                  continue;
               }

               this.selectShop(monster);
               this.moving = true;
               return true;
            }
         }

         return false;
      }

      return false;
   }

   /**
    * exact: a pixel test with 16-pixel tiles. The point must lie within half the target's width of
    * its column and up to targetHeight pixels above its row, never below it. Example column 10,
    * width 32, row 10, height 48: columns 9 to 11 and rows 7 to 10 hit. Otherwise: a tile box of
    * BattleUnit.makeOdd(targetFlags) / 2 + 1 each way, ±2 when it gives 3.
    */
   private static boolean isInAttackRange(
           int column,
           int row,
           byte targetColumn,
           byte targetRow,
           byte targetFlags,
           short targetWidth,
           short targetHeight,
           boolean exact) {
      if (exact) {
         if (column << 4 >= (targetColumn << 4) - targetWidth / 2
                 && column << 4 <= (targetColumn << 4) + targetWidth / 2
                 && row <= targetRow
                 && row << 4 >= (targetRow << 4) - targetHeight) {
            return true;
         }
      } else if (column >= targetColumn - BattleUnit.makeOdd(targetFlags) / 2 - 1
              && column <= targetColumn + BattleUnit.makeOdd(targetFlags) / 2 + 1
              && row >= targetRow - BattleUnit.makeOdd(targetFlags) / 2 - 1
              && row <= targetRow + BattleUnit.makeOdd(targetFlags) / 2 + 1) {
         return true;
      }

      return false;
   }

   /**
    * Line-of-sight test for attacks and skills. For each column offset below targetSize it tries
    * the goal (targetColumn + offset, targetRow). It steps from the hero to the point halfway
    * there, diagonally while both axes differ and then straight, checking each step with canStep.
    * An odd remainder adds one more step, and the first goal that passes returns true. Example
    * (0,0) to (6,2): halfway (3,1), steps (1,1), (1,0), (1,0).
    */
   private boolean hasClearPath(byte targetColumn, byte targetRow, byte targetSize) {
      for (byte offset = 0; offset < targetSize; offset++) {
         int clear = 1;
         byte column = this.tileX;
         byte row = this.tileY;
         byte goalColumn;
         byte halfDx = (byte)(((goalColumn = (byte)(targetColumn + offset)) - column) / 2);
         byte restDx = (byte)((goalColumn - column) % 2);
         byte halfDy = (byte)((targetRow - row) / 2);
         byte restDy = (byte)((targetRow - row) % 2);
         byte steps = (byte)Math.abs(Math.abs(halfDx) >= Math.abs(halfDy) ? (int)halfDx : (int)halfDy);
         byte midColumn = (byte)(halfDx + column);
         byte midRow = (byte)(halfDy + row);
         // Each goal refills pathDirections, starting from the last slot.
         this.pathDirections = new byte[steps];

         for (byte step = 0; step < steps; step++) {
            int dx = 0;
            int dy = 0;
            if (column > midColumn) {
               dx = -1;
            } else if (column < midColumn) {
               dx = 1;
            }

            if (row > midRow) {
               dy = -1;
            } else if (row < midRow) {
               dy = 1;
            }

            if (!canStep(column, row, (byte)dx, (byte)dy)) {
               clear = 0;
               break;
            }

            column += dx;
            row += dy;
            this.setPathStep((byte)(steps - step - 1), (byte)dx, (byte)dy);
         }

         // The remainder step is checked only when an axis distance is odd; Java's % keeps the
         // sign, so a negative odd distance gives -1. canStep refuses a zero step, hence the
         // explicit zero test.
         if (clear != 0 && (restDx == 0 && restDy == 0 || canStep(column, row, restDx, restDy))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Stores an eight-way code, with dy -1 meaning a lower row number. It is 0 for straight up,
    * then clockwise: 1 dx +1 dy -1, 2 dx +1, 3 dx +1 dy +1, 4 dy +1, 5 dx -1 dy +1, 6 dx -1, 7 dx
    * -1 dy -1. These differ from the 1 to 4 codes moveStep walks with; (0,0) stores nothing.
    */
   private void setPathStep(byte index, byte dx, byte dy) {
      if (dx == 0) {
         if (dy == 1) {
            this.pathDirections[index] = 4;
         } else if (dy == -1) {
            this.pathDirections[index] = 0;
         }
      } else if (dx == 1) {
         if (dy == 1) {
            this.pathDirections[index] = 3;
         } else if (dy == -1) {
            this.pathDirections[index] = 1;
         } else if (dy == 0) {
            this.pathDirections[index] = 2;
         }
      } else if (dx == -1) {
         if (dy == 1) {
            this.pathDirections[index] = 5;
         } else if (dy == -1) {
            this.pathDirections[index] = 7;
         } else if (dy == 0) {
            this.pathDirections[index] = 6;
         }
      }
   }

   /**
    * A straight step needs its target cell free. A diagonal step needs the diagonal cell and at
    * least one of the two side cells free. A zero step returns false.
    */
   private static boolean canStep(byte column, byte row, byte dx, byte dy) {
      int horizontalFree = 1;
      int verticalFree = 1;
      if (dx == 0 || !GameMap.instance.isFree(column + dx, row)) {
         horizontalFree = 0;
      }

      if (dy == 0 || !GameMap.instance.isFree(column, row + dy)) {
         verticalFree = 0;
      }

      if (horizontalFree == 0 && verticalFree == 0) {
         return false;
      }

      if (dx != 0 && dy != 0 && !GameMap.instance.isFree(column + dx, row + dy)) {
         return false;
      }

      return true;
   }

   /**
    * Interaction reach for NPCs, bags and buildings: 4 tiles plus half the size given by
    * BattleUnit.makeOdd(flags).
    */
   private boolean isShopInRange(BattleUnit target) {
      return this.isWithinRange(
              target.tileX,
              target.tileY,
              (byte)4,
              BattleUnit.makeOdd(target.flags));
   }

   /**
    * Manhattan distance test; range 0 always passes. Example: hero (10,10), target (12,13), range
    * 4, size 3: distance 2 + 3 = 5 and limit 4 + 3 / 2 = 5, so it passes.
    */
   public final boolean isWithinRange(byte targetColumn, byte targetRow, byte range, byte targetSize) {
      if (range == 0) {
         return true;
      }

      byte column = this.tileX;
      byte row = this.tileY;
      if (ScreenManager.abs(column - targetColumn) + ScreenManager.abs(row - targetRow) <= ScreenManager.abs(range + targetSize / 2)) {
         return true;
      }

      return false;
   }

   /**
    * Result codes: 0 the attack can go ahead, 1 out of reach, 2 line of sight blocked, 5 no valid
    * player or monster selected. The reach used is attackReach.
    */
   private byte getAttackStatus() {
      if (GameState.getInstance().chatIndex > 0
              && (GameState.getInstance().chatMode == 2
              || GameState.getInstance().chatMode == 3)) {
         // A target whose dirty flag is false gives 5, like no selection.
         if (!GameState.getInstance().battleMenu.dirty) {
            return 5;
         }

         if (!this.isWithinRange(
                 GameState.getInstance().battleMenu.tileX,
                 GameState.getInstance().battleMenu.tileY,
                 this.attackReach,
                 GameState.getInstance().battleMenu.flags)) {
            return 1;
         }

         if (!this.hasClearPath(
                 GameState.getInstance().battleMenu.tileX,
                 GameState.getInstance().battleMenu.tileY,
                 GameState.getInstance().battleMenu.flags)) {
            return 2;
         }

         // Success drops the direction list hasClearPath built.
         this.pathDirections = null;
         return 0;
      }

      return 5;
   }

   /**
    * Starts one basic swing when a target exists, the timer has run out and the target is not in
    * state 5. Status 0 turns toward the target, queues attack action 2 and reloads the timer. With
    * a pet, the pet attacks too and a use packet naming the pet and target is sent. Status 1
    * records a walk with attackReach; other statuses show a message. Returns true only for a
    * started swing.
    */
   private boolean tryAttack() {
      if (GameState.getInstance().battleMenu != null
              && this.attackTimer <= 0
              && GameState.getInstance().battleMenu.state != 5) {
         byte status;
         if ((status = this.getAttackStatus()) == 0) {
            this.attackCooldown = 500;
            GameController.getInstance();
            byte attackDirection = GameController.calcDirection(
                    this.tileX,
                    this.tileY,
                    this.flags,
                    GameState.getInstance().battleMenu.tileX,
                    GameState.getInstance().battleMenu.tileY,
                    GameState.getInstance().battleMenu.flags);
            this.queueAction((byte)2, attackDirection);
            this.attackTimer = this.attackInterval;
            if (this.hasGuardTarget()) {
               this.pet.queueAction((byte)2, attackDirection);
               PacketSender.sendUseItem(
                       this.pet.roleId,
                       GameState.getInstance().battleMenu.kind,
                       GameState.getInstance().battleMenu.roleId);
               GameData.inBattle = true;
            }

            return true;
         }

         if (status == 1) {
            // Only records the request; a caller that consumes GameData.inMenu, such as
            // updateSkillInput, starts the walk.
            GameData.inMenu = true;
            active.pendingCell = new byte[]{GameState.getInstance().battleMenu.tileX, GameState.getInstance().battleMenu.tileY};
            active.pendingAction = this.attackReach;
            return false;
         }

         if (status == 2) {
            GameController.getInstance().addFloatingMessage("Mục tiêu nằm ngoài tầm nhìn!");
            return false;
         }

         if (status == 3) {
            GameController.getInstance().addFloatingMessage("Không thể tấn công!");
            return false;
         }

         if (status == 4) {
            GameController.getInstance().addFloatingMessage("Cần trang bị vũ khí để tấn công!");
            return false;
         }

         if (status == 5) {
            GameController.getInstance().addFloatingMessage("Mục tiêu không hợp lệ!");
            return false;
         }
      }

      return false;
   }

   private boolean hasGuardTarget() {
      if (this.pet != null) {
         return true;
      }

      return false;
   }

   /**
    * Sets the hero's pet from a pet record: a form of -1 takes the pet away, any other form (its
    * picture) builds the pet again on the hero's tile.
    */
   public final void updatePet(int petId, short form, short skillId, short anuId) {
      // removePet runs first in every case, so a new form replaces the old pet.
      this.removePet();
      if (form != -1) {
         this.pet = new Pet();
         this.pet.activate(this.tileX, this.tileY);
         this.pet.configure(petId, form, anuId, this.roleId, skillId);
         // The new pet is registered through registerTrigger, as setPosition does after moving it.
         GameController.registerTrigger(this.pet);
      }
   }

   /**
    * Returns the hero to a blank state. The history is discarded unsent, queued actions are
    * cleared and the hero goes idle. Status effects and the damage, poison and heal lists are
    * dropped, the selection is cleared and the pet reference is set to null.
    */
   public final void resetState() {
      this.historyTimer = 0;
      this.actionHistory.removeAllElements();
      this.clearActions();
      if (this.state != 0 || this.state != 5) {
         this.startIdle(this.facing);
      }

      this.statusEffects.clear();
      this.damageValues = null;
      this.damageTypes = null;
      this.poisonValues = null;
      this.lastAction = -1;
      this.healValues = null;
      this.clearTarget();
      this.pet = null;
   }

   /**
    * Draws buff icons and then debuff icons as 10-pixel cells starting at (left, top). Each timer
    * row is read as 1 remaining, 2 icon id and 3 total, and rows with a total of 0 are skipped.
    */
   @Override
   public final void drawEffectIcons(Graphics graphics, short left, short top) {
      int y = top;
      int x = left;
      if (this.effectTimers != null && this.effectTimers.length > 0 && this.effectNames != null && this.effectNames.length > 0) {
         graphics.setColor(2718766);

         for (int index = 0; index < this.effectNames.length; ++index) {
            // With fewer than 11 entries all sit in one row; with more, every tenth index starts a
            // new row 10 pixels lower.
            if (index != 0 && this.effectNames.length < 11 || index != 0 && index % 10 != 0) {
               x += 10;
            } else {
               x = left;
               y += index == 0 ? 0 : 10;
            }

            // Blinking: an entry is always shown while remaining is above 1499. Below that it
            // shows while remaining / 300 % 3 is 0 or 1 and hides on 2; e.g. 700 gives 2 and is
            // hidden, 400 gives 1 and is shown.
            if ((this.effectTimers[index][1] > 1499L || this.effectTimers[index][1] / 300L % 3L < 2L) && this.effectTimers[index][3] != 0L) {
               short iconId = (short)((int)this.effectTimers[index][2]);
               GameController.getInstance();
               Image icon;
               if ((icon = GameController.getStateImage(iconId)) != null) {
                  DrawUtil.drawImage(icon, x, y, 20);
               }

               if (this.effectTimers[index][1] != 0L) {
                  // The shade over the spent part: filled is remaining / total * 10 and the
                  // overlay from yCoords is 10 - filled rows high. Example 3000 of 10000: filled
                  // 3, overlay 7 rows.
                  int filled = (int)((float)this.effectTimers[index][1] / this.effectTimers[index][3] * 10.0F);
                  graphics.drawRGB(GameState.getInstance().yCoords, 0, 10, x, y, 10, 10 - filled, true);
               }

               graphics.drawRect(x - 1, y - 1, 10, 10);
            }
         }
      }

      if (this.debuffTimers != null && this.debuffTimers.length > 0 && this.debuffNames != null && this.debuffNames.length > 0) {
         int debuffX = left;
         // Debuffs start one row below the last buff row.
         y += 10;
         graphics.setColor(12788252);

         for (int index = 0; index < this.debuffNames.length; ++index) {
            if (index != 0 && this.debuffNames.length < 11 || index != 0 && index % 10 != 0) {
               debuffX += 10;
            } else {
               debuffX = left;
               y += index == 0 ? 0 : 10;
            }

            if ((this.debuffTimers[index][1] > 1499L || this.debuffTimers[index][1] / 300L % 3L < 2L) && this.debuffTimers[index][3] != 0L) {
               short iconId = (short)((int)this.debuffTimers[index][2]);
               GameController.getInstance();
               DrawUtil.drawImage(GameController.getStateImage(iconId), debuffX, y, 20);
               if (this.debuffTimers[index][1] != 0L) {
                  int filled = (int)((float)this.debuffTimers[index][1] / this.debuffTimers[index][3] * 10.0F);
                  graphics.drawRGB(GameState.getInstance().yCoords, 0, 10, debuffX, y, 10, 10 - filled, true);
               }

               graphics.drawRect(debuffX - 1, y - 1, 10, 10);
            }
         }
      }
   }

   /**
    * Screen position is the pixel position minus the scroll, raised by damageOffsetY.
    */
   @Override
   public final void drawDamage(Graphics graphics) {
      this.drawDamageAt(
              graphics,
              this.pixelX - GameState.getInstance().scrollX,
              this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY);
   }

   /**
    * Heal texts are drawn 14 pixels right of and 10 above the hero's screen point, and every entry
    * uses the same point.
    */
   @Override
   public final void drawHealNumbers(Graphics graphics) {
      int x = this.pixelX - GameState.getInstance().scrollX + 14;
      int y = this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - 10;
      int drawX = x;
      Graphics target = graphics;
      BattleUnit unit = this;
      for (int index = 0; index < unit.healList.size(); index++) {
         ((FloatingText)unit.healList.elementAt(index)).draw(target, drawX, y, 0);
      }
   }

   /**
    * Uses the same offsets as drawHealNumbers for the state numbers.
    */
   @Override
   public final void drawDamageNumbers(Graphics graphics) {
      this.drawStateAt(
              graphics,
              this.pixelX - GameState.getInstance().scrollX + 14,
              this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - 10);
   }

   /**
    * Places the hero on a tile. The 5 by 5 tiles around it are scanned column by column for a
    * portal cell (code 201 to 9999) listed in layoutEntries, and that entry's layoutFlags becomes
    * the facing; the first nonzero match wins. The pet is moved to the same tile and registered
    * again.
    */
   public final void setPosition(byte column, byte row) {
      this.tileX = column;
      this.tileY = row;
      this.pixelX = this.tileToPixelX();
      this.pixelY = this.tileToPixelY();
      GameMap map = GameMap.instance;
      byte centerColumn = this.tileX;
      byte centerRow = this.tileY;
      // Face the direction of a portal found within two tiles
      byte portalDirection = 0;
      searchArea:
      for (byte scanColumn = (byte)(centerColumn - 2); scanColumn < centerColumn + 3; scanColumn++) {
         for (byte scanRow = (byte)(centerRow - 2); scanRow < centerRow + 3; scanRow++) {
            if (scanColumn >= 0 && scanColumn < map.mapCols && scanRow >= 0 && scanRow < map.mapRows) {
               byte found = 0;
               short tile;
               if ((tile = map.cells[scanRow][scanColumn]) > 0 && tile >= 201 && tile < 10000) {
                  for (int index = 0; index < map.layoutEntries.length; index++) {
                     if (scanColumn == map.layoutEntries[index][0] && scanRow == map.layoutEntries[index][1]) {
                        found = map.layoutFlags[index];
                        break;
                     }
                  }
               }

               if (found != 0) {
                  portalDirection = found;
                  break searchArea;
               }
            }
         }
      }

      if (portalDirection != 0) {
         this.facing = portalDirection;
      }

      // Only an idle hero restarts idle to show the new facing.
      if (this.state == 0) {
         this.startIdle(this.facing);
      }

      if (this.pet != null) {
         this.pet.setTile(this.tileX, this.tileY);
         GameController.getInstance();
         GameController.registerTrigger(this.pet);
      }
   }

   /**
    * Draws the texts above the hero for one draw layer. nameOffset raises the name 8 pixels, or 33
    * when mounted. badgeOffset sits above the title when there is one (24, or 48 mounted),
    * otherwise level with the name.
    */
   @Override
   public final void drawLayer(Graphics graphics, byte layer) {
      if (this.drawMode != layer) {
         this.setDrawMode(layer);
      }

      int nameOffset = 8;
      if (this.hasMount) {
         nameOffset = 33;
      }

      int badgeOffset;
      if (this.title != null && !this.title.equals("")) {
         if (this.hasMount) {
            badgeOffset = 48;
         } else {
            badgeOffset = 24;
         }
      } else if (this.hasMount) {
         badgeOffset = 33;
      } else {
         badgeOffset = 8;
      }

      // Labels starting with a fixed four-character prefix, stored as hex bytes, get an extra
      // badge line above everything else.
      if (this.label.length() > 4
              && this.label.substring(0, 4)
                      .equals(ScreenManager.bytesToText(ScreenManager.parseHex("0x2c0x760x7c0x2e")))) {
         TextUtil.drawOutlinedString(
                 graphics,
                 ScreenManager.bytesToText(ScreenManager.parseHex("0xe30x800x900x220x460xe10xba0xa30x3f0x200x250x430xe10xbb0x8b0x200x270x3a0xc30xaa0x3f0xe30x800x91")),
                 this.pixelX - GameState.getInstance().scrollX,
                 this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - badgeOffset - GameData.fontHeight,
                 16714240,
                 11672604,
                 33);
      }

      // Not vending: a title in angle brackets goes above the name line. Layer 4 draws the HP bar
      // in place of the name; other layers draw the name followed by the description.
      if (!this.vending) {
         if (this.title != null && !this.title.equals("")) {
            TextUtil.drawOutlinedString(
                    graphics,
                    new StringBuilder("<").append(this.title).append(">").toString(),
                    this.pixelX - GameState.getInstance().scrollX,
                    this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - nameOffset - GameData.fontHeight,
                    UiText.highlightColors[0],
                    UiText.highlightColors[1],
                    33);
         }

         if (layer == 4) {
            GameController.getInstance();
            GameController.drawProgressBar(
                    graphics,
                    this.pixelX - GameState.getInstance().scrollX,
                    this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - nameOffset,
                    this.hp,
                    this.maxHp,
                    516456,
                    429586);
            return;
         }

         TextUtil.drawOutlinedString(
                 graphics,
                 new StringBuilder(String.valueOf(this.name)).append(this.description).toString(),
                 this.pixelX - GameState.getInstance().scrollX,
                 this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - nameOffset,
                 15326509,
                 7290894,
                 33);
         return;
      }

      // Vending heroes show the stall name on even layers and the label on odd ones.
      if (layer % 2 == 0) {
         super.drawName(graphics, this.stallName);
         return;
      }

      super.drawName(graphics, this.label);
   }

   /**
    * The selection is dropped before the message is set and the hint refreshed afterwards.
    */
   @Override
   public final void setText(String message) {
      this.clearTarget();
      super.setText(message);
      GameController.getInstance().updateTutorialHint();
   }

   /**
    * Starts the transfer effect that onState6 waits for: the transport sprite plays once as
    * effect2, and actionFlag 1 sends the portal request when it has finished.
    */
   public final void reloadMap() {
      this.effect2 = ImageLoader.loadSprite(3, this.buildKey("transport2"), "transport2", "transport2", "ingame");
      this.effect2.playMode = 1;
      this.effect2.setFrame(0);
      this.actionFlag = 1;
      ++queuedEffects;
   }

   /** The hero stops and waits in state 6 until the transfer effect has played. */
   public final void startGame() {
      // Queued actions are dropped and ready cleared, so no walk or attack runs until onState6
      // sets ready again.
      this.clearActions();
      this.setState((byte)6);
      this.ready = false;
      this.frameCounter = 0;
   }

   /** Clears the hero's trade state. */
   public final void clearTrade() {
      this.tradeValue = 0;
      GameState.getInstance().tradeState = 0;
      GameState.getInstance().tradePartner = null;
   }

   /** Stores a tracked record's marker in GameMap's marker fields. */
   public final void addMarker(int id, short x, short y, byte state) {
      GameMap.instance.markerId = id;
      GameMap.instance.markerCol = x;
      GameMap.instance.markerRow = y;
      GameMap.instance.markerState = state;
      GameMap.instance.markerVisible = true;
   }

   /** Tab and page the pet menu shows; the pet sell list fills tab 3, page 3. */
   public byte petTab;
   public byte petPage;

   public final void setTabs(byte tab, byte page) {
      this.petTab = tab;
      this.petPage = page;
   }
}
