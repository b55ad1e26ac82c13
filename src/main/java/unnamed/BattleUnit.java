/*
 * Keeps the per-unit state of anything placed on the map grid (tile and pixel position, a queue of
 * pending actions, a small state machine, timed buff and debuff tables, skill sprites and floating
 * damage, poison and heal numbers) and drives it one frame at a time. Callers enqueue {type,
 * presetId, stopsAtTile} entries. update calls updateAction, which pops the head entry whenever
 * ready is true, starts the matching action through setState, runs the tick for the current state
 * and then counts the effect timers down. Start and tick methods hand control back by setting
 * ready, so queued actions run one at a time in queue order. updateEffects advances the body
 * sprites, skill sprites and floating texts, and the draw methods paint them at the pixel position
 * minus GameState's scroll. initAt must run first because it creates the floating-text lists, and
 * actionQueue must be assigned before any queue method is used.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏角色（玩家/NPC/怪物）基类
 */
public class BattleUnit {
    public int roleId;              // 角色ID
    public short pngId;             // 图片ID
    public short anuId;             // 动画ID
    public String resourceFolder;   // 资源目录
    public int resourceIndex;       // 资源索引
    /**
     * reloadImages reloads the sprite only while both this flag and resourcesRequested are true,
     * and it clears both once the load succeeds.
     */
    public boolean resourcesPending = false;    // 资源加载挂起标志
    public boolean resourcesRequested = false;  // 资源已请求标志
    public short maxSkillSlots;
    public short skillSlotCount;
    public String label = "";
    public String description = "";
    public byte kind;               // 类型
    /**
     * moveStep changes the tile at the start of a step, before the pixel glide, so while walking
     * the tile leads the drawn position.
     */
    public byte tileX;              // 格子X坐标
    public byte tileY;              // 格子Y坐标

    public Hashtable cacheMap = new Hashtable(2);
    /**
     * The pixel position is the tile centre as tileToPixelX/Y compute it; draw and the overhead
     * drawers subtract GameState's scroll to get screen coordinates.
     */
    public short pixelX;            // 像素X坐标
    public short pixelY;            // 像素Y坐标
    /**
     * pixelMinY and pixelHeight, together with pixelX and pixelY, are what GameMap.overlapsView
     * receives to decide whether moves, attacks and casts play out or are cut short.
     */
    public short pixelMinY;
    public short pixelHeight;       // 角色高度（像素）
    /**
     * moveStep reads the values this way: 1 goes to tileY-1 (pixelY falls), 2 to tileY+1, 3 to
     * tileX-1 and 4 to tileX+1; updateAnim passes facing-1 to calcAnim.
     */
    public byte facing;             // 朝向（1~4）
    /**
     * popAction fills these three from the head entry; reposition reads actionArg and actionFlag
     * as a target cell X and Y instead.
     */
    protected byte actionArg;         // 动作参数（presetId）
    private byte actionType;        // 动作队列类型（type）
    protected byte actionFlag;        // 动作队列标志（stopsAtTile）
    /**
     * States 3, 5 and 6 go to the onState hooks; in state 5 drawAt and updateEffects switch to
     * altSprite once elapsed passes 5.
     */
    public byte state = 0;          // 0 = idle, 1 = moving, 2 = attack, 4 = cast skill, -1 = 停止
    /**
     * Lets setState notice a kind-2 unit leaving state 4.
     */
    private byte prevState;         // 前一个 state
    public byte rank;
    /**
     * 当前动作已完成，可以从队列中取出下一个动作。
     */
    public boolean ready;
    /**
     * startIdle and moveStep reset it to 0; moveTick compares it with moveDuration.
     */
    protected byte frameCounter;    // 当前动作已经运行的帧数
    public boolean attackQueued = false;
    public boolean attackStarted = false;
    /**
     * True only when moveStep found the next cell free; moveTick glides the pixels only then.
     */
    protected boolean hasMoved;     // 本步是否实际移动成功

    // 动作队列，每项为 {type, presetId, stopsAtTile}，按先进先出的顺序在 popAction() 中取出
    public Vector actionQueue;
    /**
     * startCast resets elapsed to 0 and castTick adds one per frame; isTimeUp needs it strictly
     * above duration, and drawAt in state 5 tests elapsed <= 5.
     */
    public byte elapsed;
    public byte duration;
    /**
     * Zero means keep the current moveDuration; a non-zero value is copied into moveDuration by
     * the next moveStep and then cleared.
     */
    public byte nextSpeed;
    /**
     * Pixels still to cover in the current step: moveStep sets 16, one tile, and moveTick takes it
     * down to 0.
     */
    protected byte moveSpeed;
    /**
     * Keyed by skillKey(skillId), which folds in roleId; skillSprites uses the same keys.
     */
    public Hashtable skills = new Hashtable(1);     // 角色技能队列
    private Hashtable skillSprites = new Hashtable();   // 技能键到技能精灵的映射，drawAt 用它绘制技能特效，updateSkills 用它推进动画
    public Skill target;            // 正在释放的目标技能
    public byte slot;
    public short damageOffsetY;
    /**
     * Number of frames one step takes; moveTick spreads the 16 pixels over them.
     */
    public byte moveDuration;
    public byte flags;
    public byte tier;
    public boolean dirty;
    public boolean visible;
    /**
     * Each row as addEffect fills it is {id, remaining ms, image index, total duration or 1 when
     * that is 0, source id, effect id}; id plus source id identify an entry, and effectNames holds
     * the matching {name, description}. The debuff pair below uses the same layout.
     */
    public long[][] effectTimers;                // 增益状态效果剩余时间
    public String[][] effectNames;               // 增益状态效果名称
    public long[][] debuffTimers;                // 负面状态效果剩余时间
    public String[][] debuffNames;               // 负面状态效果名称
    public int hp;                  // 当前生命值
    public int maxHp;               // 最大生命值
    public int mp;                  // 当前魔法值
    public int maxMp;               // 最大魔法值
    public int attackPower;
    public int defense;
    public int cooldown;
    public int speed;
    public byte tick;
    public String name;             // 角色/怪物名称
    public String title = "";
    public String iconName;
    public String bodyName;
    public String effectName;
    public byte hitType;
    public byte camp;
    /** Same camp as the local player. */
    public boolean friendly;
    public boolean hidden;
    public byte kind2;
    /**
     * Five slots, each free while its type is 0; updateEffects drops both arrays whenever a damage
     * text finishes.
     */
    public int[] damageValues;      // 待显示的伤害数据
    public byte[] damageTypes;      // 待显示的伤害效果类型
    public int[] poisonValues;      // 待显示的中毒伤害数据
    public int[] healValues;        // 待显示的治疗数据
    public boolean active;          // 角色或物件在场景中是否生效
    /**
     * Each id is held at most once; the array is null when empty.
     */
    public byte[] buffIds;
    protected String prefix;
    public byte lastAction = -1;
    public byte stateAux;
    /**
     * -1 keeps drawAt and updateEffects away from sprite; updateAnim recomputes it through
     * calcAnim.
     */
    public int animIndex = -1;
    private int altAnimIndex = -1;
    public Sprite sprite;
    public Sprite altSprite;
    /**
     * Drawn beneath the body at overlayFrame, which updateAnim and updateEffects set to
     * toLevelBand(tier).
     */
    public Sprite overlay = null;
    public int overlayFrame;
    public String[] names;
    /**
     * nextTick cycles it through 0..50.
     */
    public byte tickCounter;
    /**
     * Milliseconds truncated to int; castTick only uses differences between two readings.
     */
    public int lastUpdateTime;
    public Sprite effect;
    /**
     * Shared by all units; releaseEffect lowers it and holds it at 0.
     */
    public static byte playingEffects = 0;
    public Sprite effect2;
    public static byte queuedEffects = 0;
    /**
     * Starting vertical offset handed to every FloatingText this unit creates.
     */
    private int damageBaseY = -40;
    /**
     * initAt creates all three lists; showDamage, addPoison, addHeal, addShield and the draw
     * methods need them.
     */
    public Vector damageList;
    public Vector poisonList;
    public Vector healList;
    /** Level of the unit: the target panel shows it, and a monster's LV label. */
    public byte level;
    /** Guild tag shown with the name. */
    public String guildName;
    /** Name layer (Settings.layerMode) the unit was drawn with last. */
    public byte drawMode;
    /** Width of the name label as last measured; -1 makes the label measure it again. */
    public int labelWidth;
    /** Portrait frame of the unit in the target panel (a frame of GameState.sceneL). */
    public byte iconId;

    /**
     * 将角色放到地图格子上（x 为列，y 为行），并按格子计算像素坐标，完成初始化工作
     */
    public final void initAt(byte x, byte y) {
        tileX = x;
        tileY = y;
        // Tile centre: pixelX = tileX*16+8 and pixelY = tileY*16+8, so tile (3, 2) lands at (56,
        // 40).
        pixelX = tileToPixelX();
        pixelY = tileToPixelY();
        active = true;
        // New lists replace any from an earlier placement, so old floating numbers are dropped.
        damageList = new Vector();
        poisonList = new Vector();
        healList = new Vector();
    }

    /**
     * 角色动作时间结束
     */
    public final boolean isTimeUp() {
        // Strictly greater: with duration 10 the time is up only once elapsed reaches 11.
        if (elapsed > duration) {
            return true;
        }
        return false;
    }

    /**
     * 技能播放计数加一
     */
    public static void incrementCount(Skill skill) {
        if (skill != null) {
            skill.playCount++;
        }
    }

    /**
     * 重置技能播放计数，并根据技能精灵更新对应的周期数
     */
    public boolean resetCounter(Skill skill) {
        if (skill != null) {
            // playLimit becomes the frame count of the skill's sprite, so the cast lasts one play
            // of its animation; with no sprite under the key getSpriteFrame gives 0 and
            // isCountReached is true at once. The method returns false in every case.
            skill.playCount = 0;
            String skillKey = this.skillKey(skill.skillId);
            Sprite skillSprite = (Sprite)this.skillSprites.get(skillKey);
            skill.playLimit = this.getSpriteFrame(skillSprite);
        } else {
            Log.trace();
        }
        return false;
    }

    /**
     * 判断技能播放次数是否已达到预期次数
     */
    public static boolean isCountReached(Skill skill) {
        if (skill != null) {
            // A playLimit of -1 means no limit, so the count never ends the skill; a null skill
            // also counts as not reached.
            if (skill.playLimit == -1) {
                return false;
            }
            if (skill.playCount >= skill.playLimit) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将动作类型和方向加入队列
     * 实际上加入的是长度为 3 的数组 {type, presetId, stopsAtTile}。
     */
    public final void queueAction(byte type, byte presetId) {
        // Ordinary entries carry stopsAtTile 0 and are refused while the unit is in state -1.
        this.enqueue(type, presetId, (byte)0, false);
    }

    /**
     * 与 queueAction 相同，但带 stopsAtTile 标志，并且在 state == -1 时也强制加入队列末尾。
     */
    public final void setPathDirection(byte type, byte presetId, byte stopsAtTile) {
        this.enqueue(type, presetId, stopsAtTile, true);
    }

    /**
     * 真正向队列添加数据方法
     */
    private void enqueue(byte type, byte presetId, byte stopsAtTile, boolean atFront) {
        /*
        state == -1 时默认不接受新动作；
        例外：强制加入的动作或 type 为 5/7 的动作。
         */
        boolean canAdd = true;
        // While state is -1 only forced entries and types 5 and 7 get in; anything else is
        // dropped, not deferred. The atFront flag does not change the position: addElement always
        // appends to the tail.
        if (this.state == -1) {
            canAdd = false;
            if (atFront || type == 5 || type == 7) {
                canAdd = true;
            }
        }

        if (canAdd) {
            this.actionQueue.addElement(new byte[]{type, presetId, stopsAtTile});
        }
    }

    /**
     * 移除队列中所有移动动作（type == 1）
     */
    public final void removeMoveActions() {
        // The scan and removals hold the queue's lock. i advances only when nothing was removed,
        // because removeElementAt shifts the next entry into slot i; types [1, 1, 2] leave just
        // [2].
        synchronized(this.actionQueue) {
            if (!this.actionQueue.isEmpty()) {
                int i = 0;

                while(i < this.actionQueue.size()) {
                    if (((byte[])this.actionQueue.elementAt(i))[0] == 1) {
                        this.actionQueue.removeElementAt(i);
                    } else {
                        ++i;
                    }
                }
            }

        }
    }

    /**
     * 在队列最前面插入一个 {3, 1, 0} 动作
     */
    public final void prependWait() {
        // Going straight to index 0 makes this the next entry popped and also skips the state -1
        // gate in enqueue.
        this.actionQueue.insertElementAt(new byte[]{3, 1, 0}, 0);
    }

    /**
     * On an empty queue the fields fall back to type 0, the current facing and flag 0, and false
     * tells updateAction to dispatch nothing. Clearing ready stops further pops until the started
     * action sets it again.
     */
    private boolean popAction() {
        this.actionType = 0;
        this.actionArg = this.facing;
        this.actionFlag = 0;
        if (!this.actionQueue.isEmpty()) {
            this.ready = false;
            byte[] entry = (byte[])this.actionQueue.firstElement();
            this.actionType = entry[0];
            this.actionArg = entry[1];
            this.actionFlag = entry[2];
            this.actionQueue.removeElementAt(0);  // 每次只取出一个动作
            return true;
        }
        return false;
    }

    /**
     * Matches on the type column only; presetId and flag are ignored.
     */
    public final boolean hasActionType(byte type) {
        for(int i = 0; i < this.actionQueue.size(); ++i) {
            byte[] entry = (byte[])this.actionQueue.elementAt(i);
            if (type == entry[0]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Meaningful only during dispatch: updateAction resets actionFlag right after the start method
     * returns, so refreshAnim inside a start method sees the popped flag and later calls see
     * false.
     */
    public final boolean isActionFlagSet() {
        return this.actionFlag == 1;
    }

    public final void clearActions() {
        if (!this.actionQueue.isEmpty()) {
            this.actionQueue.removeAllElements();
        }

    }

    /**
     * The int sums are narrowed back into the byte fields with no bounds check; moveStep consults
     * GameMap.isFree before calling it.
     */
    protected final void shiftTile(int dx, int dy) {
        this.tileX += dx;
        this.tileY += dy;
    }

    /**
     * Each frame runs the action and state tick before the onHit hook.
     */
    public final void update(int elapsedMs) {
        this.updateAction(elapsedMs);
        this.onHit(elapsedMs);
    }

    /**
     * 所有精灵更新操作
     */
    public final void updateAction(int elapsedMs) {
        // 逐帧执行游戏角色动作
        if (this.ready && this.popAction()) {
            // Dispatch happens only when the last action marked the unit ready and an entry was
            // popped. Each start method decides when ready turns true again: stop, idle and
            // reposition at once, a move on its last frame, an attack when its sprite finishes, a
            // cast when castTick ends it. A type outside -1..7 leaves ready false after popAction.
            switch(this.actionType) {
                case -1:
                    this.stopAction();          // 进入停止状态
                    break;
                case 0:
                    this.startIdle(this.actionArg);
                    break;
                case 1:
                    this.moveStep(this.actionArg);
                    break;
                case 2:
                    this.startAttack(this.actionArg);
                    break;
                case 3:
                    this.onAction(this.actionArg);
                    break;
                case 4:
                    this.startCast(this.actionArg);
                    break;
                case 5:
                    Log.trace();
                    this.onChange(this.actionArg);
                    break;
                case 6:
                    this.onEvent(this.actionArg);
                    break;
                case 7:
                    this.reposition();
                    break;
            }

            // Cleared after dispatch so isActionFlagSet reports the flag only inside the start
            // method that consumed it.
            this.actionFlag = 0;
        }

        // The state tick runs every frame whether or not an entry was popped; state -1 has no
        // tick, so a stopped unit changes only when a new entry arrives.
        switch(this.state) {
            case 0:
                this.idleTick();
                break;
            case 1:
                this.moveTick();    // 移动帧更新
                break;
            case 2:
                this.attackTick();  // 攻击帧更新
                break;
            case 3:
                this.onState3();
                break;
            case 4:
                this.castTick();
                break;
            case 5:
                this.onState5();
                break;
            case 6:
                this.onState6();
        }

        this.tickEffects(elapsedMs);

    }

    private void tickEffects(int elapsedMs) {
        // These capture the first expired entry, so at most one buff and one debuff are removed
        // per call.
        int effectIndex = -1;
        int sourceId = -1;
        if (this.effectTimers != null) {
            for(int i = 0; i < this.effectTimers.length; ++i) {
                // Remaining time drops by elapsedMs. Landing exactly on 0 becomes -1 so it reads
                // as expired rather than as the permanent 0, and an overshoot leaves it negative
                // too. With 100 ms left and 50 ms frames: 50, then 0 turns into -1, then the next
                // call removes it. An entry stored with 0 is neither counted down nor removed.
                if (this.effectTimers[i][1] > 0L) {
                    this.effectTimers[i][1] -= (long)elapsedMs;
                    if (this.effectTimers[i][1] == 0L) {
                        this.effectTimers[i][1] = -1L;
                    }
                } else if (this.effectTimers[i][1] < 0L) {
                    effectIndex = (int)this.effectTimers[i][0];
                    sourceId = (int)this.effectTimers[i][4];
                    // Stopping at the first expired entry means entries after it are not counted
                    // down on this call.
                    break;
                }
            }

            if (effectIndex != -1) {
                // Removal waits until after the loop because removeEffect rebuilds the arrays.
                this.removeEffect(effectIndex, sourceId);
            }
        }

        effectIndex = -1;
        sourceId = -1;
        if (this.debuffTimers != null) {
            for(int i = 0; i < this.debuffTimers.length; ++i) {
                // Same countdown and expiry rule as the buffs above, removed through removeDebuff.
                if (this.debuffTimers[i][1] > 0L) {
                    this.debuffTimers[i][1] -= (long)elapsedMs;
                    if (this.debuffTimers[i][1] == 0L) {
                        this.debuffTimers[i][1] = -1L;
                    }
                } else if (this.debuffTimers[i][1] < 0L) {
                    effectIndex = (int)this.debuffTimers[i][0];
                    sourceId = (int)this.debuffTimers[i][4];
                    break;
                }
            }

            if (effectIndex != -1) {
                this.removeDebuff(effectIndex, sourceId);
            }
        }

        // Runs after both timer tables are updated.
        this.onUpdate();
        // With weatherType 1, a stopped unit that overlaps a map object is brought back:
        // setPathDirection forces an idle entry with flag 1 past the state -1 gate, and that flag
        // makes the idle's refreshAnim reset the sprite frame.
        if (GameData.weatherType == 1 && this.state == -1 && GameMap.instance.overlapsObject(this)) {
            boolean soundEnabled = GameData.soundEnabled;
            if (this.state != 5) {
                this.setPathDirection((byte)0, this.facing, (byte)1);
            }
        }

        // With weatherType 1, a unit that is not stopped and no longer overlaps an object has its
        // queue cleared and a stop queued; a unit in state 5 also gets a type 5 entry after the
        // stop, so onChange runs again.
        if (GameData.weatherType == 1 && this.state != -1 && !GameMap.instance.overlapsObject(this)) {
            boolean soundEnabled = GameData.soundEnabled;
            this.clearActions();
            this.queueAction((byte)-1, this.facing);
            if (this.state == 5) {
                this.queueAction((byte)5, this.facing);
            }
        }

    }

    public void draw(Graphics g) {
        // The GameState scrollX and scrollY fields are subtracted here as the X and Y offsets.
        this.drawAt(g, this.pixelX - GameState.getInstance().scrollX, this.pixelY - GameState.getInstance().scrollY);
    }

    public void drawAt(Graphics g, int screenX, int screenY) {
        // Nothing is drawn while stopped or inactive. Layer order is overlay, then the body
        // sprite, then every skill sprite on top.
        if (this.state != -1 && this.active) {
            if (this.overlay != null) {
                this.overlay.draw(g, this.overlayFrame, 0, screenX, screenY);
            }

            if (this.state == 5) {
                // In state 5 the main sprite shows while elapsed is 0 to 5 and altSprite from 6
                // on; updateAnim sets altAnimIndex to 0, so altSprite appears only after
                // updateAnim has run once.
                if (this.elapsed <= 5) {
                    if (this.sprite != null && this.animIndex != -1) {
                        this.sprite.draw(g, screenX, screenY);
                    }
                } else if (this.altSprite != null && this.altAnimIndex != -1) {
                    this.altSprite.draw(g, screenX, screenY);
                }
            } else if (this.sprite != null && this.animIndex != -1) {
                this.sprite.draw(g, screenX, screenY);
            }

            // Skills with no sprite in skillSprites are skipped, which includes those added on the
            // kind-2 path.
            if (this.skills != null && !this.skills.isEmpty()) {
                Enumeration skillIter = this.skills.elements();

                while(skillIter.hasMoreElements()) {
                    Skill skill = (Skill)skillIter.nextElement();
                    String key = this.skillKey(skill.skillId);
                    Sprite skillSprite = (Sprite)this.skillSprites.get(key);
                    if (skillSprite != null) {
                        skillSprite.draw(g, screenX, screenY);
                    }
                }

            }
        }
    }

    public final String skillKey(int skillId) {
        // ImageLoader.buildKey combines roleId with the skill id, so the same skill on two units
        // keeps separate entries in skills and skillSprites.
        return this.buildKey(String.valueOf(skillId));
    }

    public final String buildKey(String suffix) {
        return ImageLoader.buildKey(String.valueOf(this.roleId), suffix);
    }

    /**
     * Every skill's playCount rises once per call, which castTick compares with playLimit. Only
     * phase-1 skills on units whose kind is not 2 count their delay down by the frame time (held
     * at 0) and advance their sprite; when that sprite has finished it is stopped and the skill is
     * removed with its sprite.
     */
    public void updateSkills() {
        if (this.skills != null && !this.skills.isEmpty()) {
            Enumeration skillIter = this.skills.elements();

            while(true) {
                while(skillIter.hasMoreElements()) {
                    Skill skill = (Skill)skillIter.nextElement();
                    if (skill != null) {
                        incrementCount(skill);
                        if (isActiveSkill(skill) && this.kind != 2) {
                            this.skillKey(skill.skillId);
                            skill.delay -= ChatManager.getInstance().frameTime;
                            if (skill.delay < 0L) {
                                skill.delay = 0L;
                            }

                            String key = this.skillKey(skill.skillId);
                            Sprite skillSprite = (Sprite)this.skillSprites.get(key);
                            if (skillSprite != null) {
                                skillSprite.update();
                                boolean finished = false;
                                Sprite skillSprite2 = (Sprite)this.skillSprites.get(key);
                                if (skillSprite2 == null || !skillSprite2.isFinished()) {
                                    // The skill stays while its sprite is still playing.
                                    continue;
                                }

                                finished = true;
                                if (finished) {
                                    Log.trace();
                                    Sprite skillSprite1 = (Sprite)this.skillSprites.get(key);
                                    if (skillSprite1 != null) {
                                        skillSprite1.stop();
                                    }

                                    String skillKeyx = this.skillKey(skill.skillId);
                                    // removeSkill also drops the sprite from skillSprites and may
                                    // notify ImageLoader.
                                    this.removeSkill(skillKeyx);
                                }
                            }
                        }
                    }
                }

                // Reached once the enumeration ends, so the outer while(true) never loops a second
                // time.
                return;
            }
        }
    }

    public void removeSkills() {
        // Type 0 selects phase-0 skills, the ones castTick and setState tie to a cast.
        this.removeSkillsOfType((byte)0);
    }

    public final void removeSkillsOfType(byte type) {
        if (this.skills != null) {
            Enumeration e = this.skills.elements();

            while(e.hasMoreElements()) {
                Skill skill = (Skill)e.nextElement();
                String skillKeyx = this.skillKey(skill.skillId);
                // Type 2 removes every skill whatever its phase; any other type removes only
                // skills whose phase equals it.
                if (type == 2 || skill.phase == type) {
                    this.removeSkill(skillKeyx);
                }
            }

        }
    }

    public void removeSkill(String skillKeyx) {
        // Unknown keys are ignored. ImageLoader hears of the removal, with the skill id and anim
        // id, only when the skill was present and GameData.showEffects is on.
        if (this.skills != null && this.skills.containsKey(skillKeyx)) {
            Skill skill = (Skill)this.skills.get(skillKeyx);
            this.skills.remove(skillKeyx);
            if (GameData.showEffects) {
                ImageLoader.getInstance().onSkillRemoved((byte)0, this, new short[]{skill.skillId, skill.animId});
            }
        }

        // The sprite is removed on its own check, so a key present in only one of the two maps is
        // still cleaned.
        if (this.skillSprites != null && this.skillSprites.containsKey(skillKeyx)) {
            this.skillSprites.remove(skillKeyx);
        }

    }

    public static boolean isActiveSkill(Skill skill) {
        // Phase-1 skills are the ones updateSkills advances; phase-0 skills belong to a cast and
        // are handled by castTick.
        return skill != null && skill.phase == 1;
    }

    private void stopAction() {
        // ready turns true so a queued entry can pop next frame, though while stopped enqueue only
        // accepts forced entries and types 5 and 7.
        this.setState((byte)-1); // 进入 -1 状态
        this.ready = true;
    }

    protected void startIdle(byte direction) {
        this.setState((byte)0);
        this.facing = direction;
        this.ready = true;
        // Idle ends the previous action at once: ready is true, the counters and hasMoved are
        // cleared, and refreshAnim picks the idle animation for the new facing.
        this.frameCounter = 0;
        this.hasMoved = false;
        this.refreshAnim();
    }

    protected void idleTick() {
        // Idle only counts frames; nothing but the next popped entry ends it.
        ++this.frameCounter;
    }

    /**
     * 开始向指定方向移动一格
    */
    protected void moveStep(byte direction) {
        this.facing = direction;
        this.moveSpeed = 16;       // 本步剩余移动像素
        if (this.nextSpeed != 0) { // 更改角色移动速度
            this.moveDuration = this.nextSpeed;
            this.nextSpeed = 0;
        }

        // The tile moves now, before any pixel does, and only when GameMap reports the
        // neighbouring cell free; a blocked step leaves hasMoved false, so moveTick plays the walk
        // frames in place.
        this.hasMoved = false;
        this.setState((byte)1);
        this.frameCounter = 0;   // 动画帧数计数器置零
        if (this.facing == 1) {
            if (GameMap.instance.isFree(this.tileX, this.tileY - 1)) {
                this.shiftTile(0, -1);
                this.hasMoved = true;
            }
        } else if (this.facing == 2) {
            if (GameMap.instance.isFree(this.tileX, this.tileY + 1)) {
                this.shiftTile(0, 1);
                this.hasMoved = true;
            }
        } else if (this.facing == 3) {
            if (GameMap.instance.isFree(this.tileX - 1, this.tileY)) {
                this.shiftTile(-1, 0);
                this.hasMoved = true;
            }
        } else if (this.facing == 4 && GameMap.instance.isFree(this.tileX + 1, this.tileY)) {
            this.shiftTile(1, 0);
            this.hasMoved = true;
        }

        // When the unit's box is outside the view there is no glide: the whole 16 pixels are added
        // at once along facing, onStep runs and the unit returns to idle, all inside this call.
        if (!GameMap.instance.overlapsView(this.pixelX, this.pixelMinY, this.pixelY, this.pixelHeight)) {
            this.ready = true;
            if (this.facing == 1) {
                this.pixelY -= this.moveSpeed;
            } else if (this.facing == 2) {
                this.pixelY += this.moveSpeed;
            } else if (this.facing == 4) {
                this.pixelX += this.moveSpeed;
            } else if (this.facing == 3) {
                this.pixelX -= this.moveSpeed;
            }

            this.onStep();
            this.resumeFacing();
            this.hasMoved = false;
            this.startIdle(this.facing);  // 角色站立
        }

        // Runs last so the animation matches the state this call ended in: 1 for a visible step, 0
        // for an off-view one.
        this.refreshAnim();
    }

    protected void resumeFacing() {
        this.startIdle(this.facing);
    }

    /**
     * 角色移动的动画帧更新，每帧按剩余帧数平均移动剩余像素
     */
    protected void moveTick() {
        ++this.frameCounter;
        // On the last frame ready turns true and onStep runs, so a queued next step pops on the
        // following frame before this tick and walking chains without an idle frame; one frame
        // past the end with nothing queued, resumeFacing returns the unit to idle. A moveDuration
        // of 0 goes idle on the first tick without gliding.
        if (this.frameCounter == this.moveDuration) {
            this.ready = true;
            this.onStep();
        } else if (this.frameCounter > this.moveDuration) {
            this.resumeFacing();
            return;
        }

        if (this.hasMoved) {
            // Each frame moves the remaining pixels divided by the frames left including this one,
            // so rounding is absorbed at the end; moveDuration 3 gives 16/3=5 (11 left), 11/2=5 (6
            // left), 6/1=6 (0 left). The divisor is at least 1 because frameCounter does not
            // exceed moveDuration here.
            byte step = (byte) (this.moveSpeed / (this.moveDuration - this.frameCounter + 1));
            this.moveSpeed -= step;
            if (this.facing == 1) {
                this.pixelY -= step;
                return;
            }
            if (this.facing == 2) {
                this.pixelY += step;
                return;
            }
            if (this.facing == 4) {
                this.pixelX += step;
                return;
            }
            if (this.facing == 3) {
                this.pixelX -= step;
            }
        }

    }

    private void reposition() {
        // The entry's presetId and stopsAtTile carry the target cell. Pixel coordinates are
        // tile*16+8, so pixel/16 gives the tile back, e.g. (56, 40) to (3, 2); only a mismatch
        // snaps the unit with setTile.
        byte cellX = this.actionArg;
        byte cellY = this.actionFlag;
        if (this.pixelX / 16 != cellX || this.pixelY / 16 != cellY) {
            Log.trace();
            this.setTile(cellX, cellY);
        }

        // ready turns true whether or not the unit was moved.
        this.ready = true;
    }

    public void setTile(byte x, byte y) {
        // No map or path check: the unit is placed directly at the centre of the given cell.
        this.tileX = x;
        this.tileY = y;
        this.pixelX = this.tileToPixelX();
        this.pixelY = this.tileToPixelY();
    }

    /**
     * 添加某个技能
     */
    public final Sprite addSkill(Skill skill) {
        // Rejects skill or anim ids of 0 or -1, a loop of 0 and a delay below -1 (a delay of -1
        // passes). Returns the new sprite, or null when rejected, when the key is already in
        // skills, or when no sprite loads.
        if (skill.skillId != -1 && skill.skillId != 0 && skill.animId != -1 && skill.animId != 0) {
            if (skill.loop == 0 || skill.delay < -1L) {
                Log.trace();
                new StringBuilder("Warning!! 技能设置无效 _skillId = ").append(skill.skillId)
                        .append(" loop = ").append(skill.loop).append("delay = ").append(skill.delay);
                return null;
            } else {
                String skillKeyx = this.skillKey(skill.skillId);
                // A skill already keyed for this unit is left as it is and nothing new is loaded.
                if (!this.skills.containsKey(skillKeyx)) {
                    Sprite skillSprite;
                    if (this.kind == 2) {
                        // The kind-2 path assumes the unit is a BaseUnit. It does not store the
                        // sprite in skillSprites, so drawAt and updateSkills do not see it.
                        skillSprite = ((BaseUnit)this).loadSkillSprite(toSkinId((int)skill.hitType), skill.skillId, skill.animId);
                        if (skillSprite != null) {
                            // getSpacingOffset(skill.speed) gives 0 for speed 1, minus half of
                            // pixelHeight for 2 and minus all of it for 3.
                            skillSprite.offsetY = this.getSpacingOffset(skill.speed);
                            Log.trace();
                            this.skills.put(skillKeyx, skill);
                            ((BaseUnit)this).updateAnim(true);
                            return skillSprite;
                        }

                        Log.trace();
                        new StringBuilder("Warning!! 未找到技能资源 role id/png/anu")
                                .append(this.roleId).append("/").append(skill.skillId).append("/").append(skill.animId);
                    } else {
                        skillSprite = ImageLoader.loadSprite(7, skillKeyx, new StringBuffer(String.valueOf(skill.animId)).toString(), new StringBuffer(String.valueOf(skill.skillId)).toString(), "skill");
                        if (skillSprite != null) {
                            skillSprite.offsetY = this.getSpacingOffset(skill.speed);
                            Log.trace();
                            // Non-BaseUnit skill sprites play once, from animation 0.
                            skillSprite.playMode = 1;
                            skillSprite.setFrame(0);
                            this.skills.put(skillKeyx, skill);
                            // Storing the sprite under the skill's key is what lets drawAt,
                            // updateSkills, resetCounter and playAnim find it.
                            this.skillSprites.put(skillKeyx, skillSprite);
                            return skillSprite;
                        }

                        Log.trace();
                        new StringBuilder("Warning!! 未找到技能资源 role id/png/anu")
                                .append(this.roleId).append("/").append(skill.skillId).append("/").append(skill.animId);
                    }
                } else {
                    Log.trace();
                    new StringBuilder("Tip!! 该角色技能队列中已存在该技能RoleId:")
                            .append(this.roleId).append("技能ID").append(skill.skillId);
                }

                return null;
            }
        } else {
            Log.trace();
            return null;
        }
    }

    protected static byte getSpriteFrame(Sprite sprite) {
        // Gives the sprite's frame count narrowed to a byte, or 0 when the sprite is null or its
        // frame is -1.
        byte frameIndex = 0;
        if (sprite != null) {
            if (sprite.frame != -1) {
                frameIndex = (byte)sprite.frameCount();
            } else {
                frameIndex = 0;
            }
        } else {
            Log.trace();
        }

        return frameIndex;
    }

    public void reset() {
        // Clearing the maps directly drops every skill without the ImageLoader notice that
        // removeSkill would send.
        this.skills.clear();
        this.skillSprites.clear();
        this.sprite = null;
        this.altSprite = null;
        this.overlay = null;
        this.removeSkills();
    }

    public void updateEffects() {
        // Mirrors drawAt's choice of sprite, so the sprite being shown is the one that advances;
        // nothing advances in state -1.
        if (this.state != -1) {
            if (this.state == 5) {
                if (this.elapsed <= 5) {
                    if (this.sprite != null && this.animIndex != -1) {
                        this.sprite.update();
                    }
                } else if (this.altSprite != null && this.altAnimIndex != -1) {
                    this.altSprite.update();
                }
            } else if (this.sprite != null && this.animIndex != -1) {
                this.sprite.update();
            }

            // The overlay frame is recomputed every update, so a tier change shows without waiting
            // for updateAnim.
            this.overlayFrame = (byte) toLevelBand(this.tier);
            this.updateSkills();
            // The one-shot effects (PlayerUnit's transfer effect is effect2) play on with the unit.
            if (this.effect != null) {
                this.effect.update();
            }
            if (this.effect2 != null) {
                this.effect2.update();
            }
            int i;
            // advance() returning false means the text is done; it is removed without moving i.
            // Whenever a damage text ends, damageValues and damageTypes are dropped, so showDamage
            // starts over with five empty slots.
            if (this.damageList != null) {
                i = 0;
                while (i < this.damageList.size()) {
                    if (((FloatingText)this.damageList.elementAt(i)).advance()) {
                        i++;
                        continue;
                    }
                    this.damageList.removeElementAt(i);
                    this.damageValues = null;
                    this.damageTypes = null;
                }
            }

            if (this.poisonList != null) {
                i = 0;
                while (i < this.poisonList.size()) {
                    if (((FloatingText)this.poisonList.elementAt(i)).advance()) {
                        i++;
                        continue;
                    }
                    this.poisonList.removeElementAt(i);
                    this.poisonValues = null;
                }
            }

            if (this.healList != null) {
                i = 0;
                while (i < this.healList.size()) {
                    if (((FloatingText)this.healList.elementAt(i)).advance()) {
                        i++;
                        continue;
                    }
                    this.healList.removeElementAt(i);
                    this.healValues = null;
                }
            }

        }
    }

    public void refreshAnim() {
        this.updateAnim(this.isActionFlagSet());
    }

    public void updateAnim(boolean isAttacking) {
        // calcAnim receives the state and the zero-based facing, 0 to 3.
        this.animIndex = this.calcAnim(this.state, this.facing - 1);
        // Resetting altAnimIndex to 0 is what makes altSprite drawable in state 5.
        this.altAnimIndex = 0;
        if (this.state != -1) {
            if (this.state == 5) {
                if (this.altSprite != null && this.altAnimIndex != -1) {
                    this.altSprite.playMode = 1;
                    this.altSprite.setFrame(this.animIndex);
                }
            } else if (this.sprite != null && this.animIndex != -1) {
                // Attack (2) and cast (4) play once with playMode 1, which attackTick relies on
                // through isFinished; every other state loops with -1.
                if (this.state != 2 && this.state != 4) {
                    this.sprite.playMode = -1;
                } else {
                    this.sprite.playMode = 1;
                }

                // The frame is reset only when the animation changes or a reset is forced, so
                // refreshAnim does not restart a looping idle or walk.
                if (this.animIndex != this.sprite.frame || isAttacking) {
                    this.sprite.setFrame(this.animIndex);
                }
            }
        }

        this.overlayFrame = (byte) toLevelBand(this.tier);
    }

    /**
     * Returns 0 for every state and facing.
     */
    public int calcAnim(int facing, int slot) {
        return 0;
    }

    public void drawLayer(Graphics g, byte layer) {
    }

    /** Sets the move duration of the next step. */
    public void setSpeed(byte index) {
        // Applied at the next moveStep, where it becomes moveDuration.
        this.nextSpeed = index;
    }

    protected void onState3() {
    }

    protected void onHit(int elapsedMs) {
    }

    protected void onAction(byte param) {
    }

    protected void startAttack(byte direction) {
        // Off-view units skip the attack and go straight to idle, which also sets ready; in view,
        // ready stays false until attackTick sees the sprite finish.
        if (!GameMap.instance.overlapsView(this.pixelX, this.pixelMinY, this.pixelY, this.pixelHeight)) {
            this.startIdle(this.facing);
        } else {
            this.setState((byte) 2);
            this.facing = direction;
            this.refreshAnim();
        }
    }

    protected void startCast(byte direction) {
        // Same off-view shortcut as startAttack. A visible cast restarts elapsed and the
        // millisecond clock castTick subtracts from, and resetCounter sets the target skill's
        // playLimit from its sprite's frame count.
        if (!GameMap.instance.overlapsView(this.pixelX, this.pixelMinY, this.pixelY, this.pixelHeight)) {
            this.startIdle(this.facing);
        } else {
            this.setState((byte)4);
            this.facing = direction;
            this.elapsed = 0;
            this.lastUpdateTime = (int)System.currentTimeMillis();
            this.refreshAnim();
            this.resetCounter(this.target);
        }

    }

    protected void onEvent(byte param) {
    }

    protected void onChange(byte param) {
    }

    protected void attackTick() {
        // Ends the attack once the one-shot animation set by updateAnim has played.
        if (this.sprite != null && this.sprite.isFinished()) {
            this.ready = true;
            this.startIdle(this.facing);
        }

    }

    protected void castTick() {
        // Only phase-0 skills are checked. One with a lifetime counts remainingTime down by the
        // real milliseconds since the last frame; one without ends when playCount reaches
        // playLimit. Either way, ending removes that skill and all other phase-0 skills, makes the
        // unit ready and queues idle. With lastUpdateTime 1000 and now 1033, 33 comes off
        // remainingTime.
        int now = (int)System.currentTimeMillis();
        ++this.elapsed;
        Enumeration action = this.skills.elements();

        while(action.hasMoreElements()) {
            Skill skill = (Skill)action.nextElement();
            this.skillKey(skill.skillId);
            if (skill.phase == 0) {
                String skillKeyx;
                if (skill.lifetime > 0) {
                    if (skill.remainingTime > 0) {
                        // Subtracting the two truncated int readings still gives the right
                        // difference when the int clock wraps.
                        skill.remainingTime -= now - this.lastUpdateTime;
                    } else {
                        skillKeyx = this.skillKey(skill.skillId);
                        this.removeSkill(skillKeyx);
                        this.removeSkills();
                        this.ready = true;
                        this.queueAction((byte)0, this.facing);
                    }
                } else if (isCountReached(skill)) {
                    skillKeyx = this.skillKey(skill.skillId);
                    this.removeSkill(skillKeyx);
                    this.removeSkills();
                    this.ready = true;
                    this.queueAction((byte)0, this.facing);
                }
            }
        }

        // Kept for the next frame's difference.
        this.lastUpdateTime = now;
    }

    protected void onState6() {
    }

    protected void onState5() {
    }

    protected void onStep() {
    }

    protected void onUpdate() {
    }

    public void onCommand(byte command) {
    }

    public final void setState(byte newState){
        // prevState is recorded first so the kind-2 check below can see a cast ending.
        this.prevState = this.state;
        this.state = newState;
        // A kind-2 unit leaving state 4 drops its target skill and all phase-0 skills, so cast
        // effects do not outlive the cast.
        if (this.kind == 2 && this.prevState == 4 && this.state != 4) {
            if (this.target != null) {
                this.removeSkill(this.skillKey(this.target.skillId));
            }

            this.removeSkills();
        }

        // Entering state -1 does nothing beyond the checks above.
        if (this.state != -1) {
            // For the local player, any state other than move cancels its pending move, resets
            // idleTicks to -1 and clears the menu and shop flags.
            if (PlayerUnit.active != null && this.roleId == PlayerUnit.active.roleId && this.state != 1) {
                PlayerUnit.active.wantsMove = false;
                PlayerUnit.active.idleTicks = -1;
                GameData.inMenu = false;
                GameData.inShop = false;
                PlayerUnit.active.pendingCell = null;
            }

            // The cast in kind is BaseUnit, so this branch assumes that every kind-2 unit is a
            // BaseUnit.
            if (this.kind == 2 && ((BaseUnit)this).attackQueued && (this.state == 2 || this.state == 4 || this.state == 5)) {
                // Entering attack, cast or state 5 with an attack queued turns it into a started
                // attack; in state 5 the local player also sends entity command 3 through
                // PacketSender.
                this.attackStarted = true;
                this.attackQueued = false;
                if (this.state == 5 && this.roleId == PlayerUnit.active.roleId) {
                    PacketSender.sendEntityCommand((byte) 3, 0);
                    return;
                }
            } else {
                // Any other transition clears attackStarted.
                this.attackStarted = false;
            }

        }
    }

    public final byte nextTick() {
        // Counts 1 to 50 and then wraps to 0, so it cycles through 51 values.
        ++this.tickCounter;
        if (this.tickCounter > 50) {
            this.tickCounter = 0;
        }

        return this.tickCounter;
    }

    /**
     * An id and source-id pair already present is updated in place and keeps its position;
     * otherwise both arrays grow by one row and the new entry goes last. A duration of 0 stores 1
     * as the total so drawEffectIcons still draws it, while the remaining 0 keeps tickEffects from
     * ever expiring it. loadStateImage runs on both paths.
     */
    public final void addEffect(int id, long duration, short imgIndex, String name, String description, int sourceId, short effectId) {
        if (this.effectTimers != null) {
            int i;
            for(i = 0; i < this.effectTimers.length; ++i) {
                if (this.effectTimers[i][0] == (long)id && this.effectTimers[i][4] == (long)sourceId) {
                    this.effectTimers[i][1] = duration;
                    this.effectTimers[i][2] = imgIndex;
                    if (duration == 0L) {
                        this.effectTimers[i][3] = 1L;
                    } else {
                        this.effectTimers[i][3] = duration;
                    }

                    this.effectNames[i][0] = name;
                    this.effectNames[i][1] = description;
                    GameController.getInstance().loadStateImage(imgIndex);
                    return;
                }
            }

            // The old rows are copied into arrays one row longer; the new row is filled in below.
            long[][] temp = this.effectTimers;
            String[][] temp2 = this.effectNames;
            i = temp.length;
            this.effectTimers = new long[i + 1][6];
            i = temp2.length;
            this.effectNames = new String[i + 1][2];
            System.arraycopy(temp, 0, this.effectTimers, 0, temp.length);
            System.arraycopy(temp2, 0, this.effectNames, 0, temp2.length);
        } else {
            // The first entry creates the arrays with a single row.
            this.effectTimers = new long[1][6];
            this.effectNames = new String[1][2];
        }

        this.effectTimers[this.effectTimers.length - 1][0] = (long)id;
        this.effectTimers[this.effectTimers.length - 1][1] = duration;
        this.effectTimers[this.effectTimers.length - 1][2] = imgIndex;
        if (duration == 0L) {
            this.effectTimers[this.effectTimers.length - 1][3] = 1L;
        } else {
            this.effectTimers[this.effectTimers.length - 1][3] = duration;
        }

        this.effectTimers[this.effectTimers.length - 1][4] = (long)sourceId;
        this.effectTimers[this.effectTimers.length - 1][5] = (long)effectId;
        this.effectNames[this.effectNames.length - 1][0] = name;
        this.effectNames[this.effectNames.length - 1][1] = description;
        GameController.getInstance().loadStateImage(imgIndex);
    }

    /**
     * Values land in columns by position, not by name: the long named imgIndex is the remaining
     * time (column 1 and, when non-zero, column 3), sourceId locates an existing entry, and the
     * int named duration is then written to column 4 as its new source id. A new entry goes
     * through addEffect with iconIndex as the image and text as both name and description.
     */
    public final void updateOrAddEffect(int id, int sourceId, int duration, long imgIndex, short effectId, short iconIndex, final String text) {
        // The lookup runs only when both tables exist and are non-empty.
        if (this.effectTimers != null && this.effectTimers.length > 0 && this.effectNames != null && this.effectNames.length > 0) {
            for(int i = 0; i < this.effectTimers.length; ++i) {
                if (this.effectTimers[i][0] == (long)id && this.effectTimers[i][4] == (long)sourceId) {
                    this.effectTimers[i][1] = imgIndex;
                    if (imgIndex == 0L) {
                        this.effectTimers[i][3] = 1L;
                    } else {
                        this.effectTimers[i][3] = imgIndex;
                    }

                    this.effectTimers[i][4] = (long)duration;
                    this.effectTimers[i][5] = (long)effectId;
                    return;
                }
            }
        }

        // GameState.yCoords is created on first use before a new entry is added; nothing here
        // reads it.
        if (GameState.getInstance().yCoords == null) {
            GameState.getInstance().yCoords = DrawUtil.createFilledArray(10, 10, -1721473948);
        }

        this.addEffect(id, imgIndex, iconIndex, text, text, duration, effectId);
    }

    /**
     * DialogManager is told the removed entry's name and index before the arrays shrink. Removing
     * the last remaining entry sets both arrays to null, which every reader treats as no effects.
     * Removing index 1 of three copies row 0, then row 2 into slot 1.
     */
    public final void removeEffect(int id, int sourceId) {
        if (this.effectTimers != null && this.effectTimers.length > 0 && this.effectNames != null && this.effectNames.length > 0) {
            int index = -1;
            for(int i = 0; i < this.effectTimers.length; ++i) {
                if (this.effectTimers[i][0] == (long)id && this.effectTimers[i][4] == (long)sourceId) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                if (DialogManager.getInstance() != null) {
                    DialogManager.getInstance().onSay(this.roleId, this.effectNames[index][0], index);
                }

                if (this.effectTimers.length == 1) {
                    this.effectTimers = null;
                    this.effectNames = null;
                } else {
                    long[][] temp = this.effectTimers;
                    String[][] temp2 = this.effectNames;
                    this.effectTimers = new long[temp.length - 1][5];
                    this.effectNames = new String[temp2.length - 1][2];
                    if (index != 0) {
                        System.arraycopy(temp, 0, this.effectTimers, 0, index);
                        System.arraycopy(temp2, 0, this.effectNames, 0, index);
                    }

                    if (index != temp.length - 1) {
                        System.arraycopy(temp, index + 1, this.effectTimers, index, temp.length - index - 1);
                        System.arraycopy(temp2, index + 1, this.effectNames, index, temp2.length - index - 1);
                    }
                }
            }
        }
    }

    /**
     * Same rules as addEffect, applied to debuffTimers and debuffNames.
     */
    public final void addDebuff(int id, long duration, short imgIndex, String name, String description, int sourceId, short effectId) {
        if (this.debuffTimers != null) {
            int i;
            for(i = 0; i < this.debuffTimers.length; ++i) {
                if (this.debuffTimers[i][0] == (long)id && this.debuffTimers[i][4] == (long)sourceId) {
                    this.debuffTimers[i][1] = duration;
                    this.debuffTimers[i][2] = imgIndex;
                    if (duration == 0L) {
                        this.debuffTimers[i][3] = 1L;
                    } else {
                        this.debuffTimers[i][3] = duration;
                    }

                    this.debuffNames[i][0] = name;
                    this.debuffNames[i][1] = description;
                    GameController.getInstance().loadStateImage(imgIndex);
                    return;
                }
            }

            long[][] temp = this.debuffTimers;
            String[][] temp2 = this.debuffNames;
            i = temp.length;
            this.debuffTimers = new long[i + 1][6];
            i = temp2.length;
            this.debuffNames = new String[i + 1][2];
            System.arraycopy(temp, 0, this.debuffTimers, 0, temp.length);
            System.arraycopy(temp2, 0, this.debuffNames, 0, temp2.length);
        } else {
            this.debuffTimers = new long[1][6];
            this.debuffNames = new String[1][2];
        }

        this.debuffTimers[this.debuffTimers.length - 1][0] = (long)id;
        this.debuffTimers[this.debuffTimers.length - 1][1] = duration;
        this.debuffTimers[this.debuffTimers.length - 1][2] = imgIndex;
        if (duration == 0L) {
            this.debuffTimers[this.debuffTimers.length - 1][3] = 1L;
        } else {
            this.debuffTimers[this.debuffTimers.length - 1][3] = duration;
        }

        this.debuffTimers[this.debuffTimers.length - 1][4] = (long)sourceId;
        this.debuffTimers[this.debuffTimers.length - 1][5] = (long)effectId;
        this.debuffNames[this.debuffNames.length - 1][0] = name;
        this.debuffNames[this.debuffNames.length - 1][1] = description;
        GameController.getInstance().loadStateImage(imgIndex);
    }

    /**
     * Here duration is the remaining time, and the matched entry's source column becomes id;
     * typeId and sourceId locate it. A new entry goes in with iconIndex as the image and desc as
     * both texts.
     */
    public final void updateOrAddDebuff(int typeId, int sourceId, int id, long duration, short effectId, short iconIndex, final String desc) {
        if (this.debuffTimers != null && this.debuffTimers.length > 0 && this.debuffNames != null && this.debuffNames.length > 0) {
            for(int i = 0; i < this.debuffTimers.length; ++i) {
                if (this.debuffTimers[i][0] == (long)typeId && this.debuffTimers[i][4] == (long)sourceId) {
                    this.debuffTimers[i][1] = duration;
                    if (duration == 0L) {
                        this.debuffTimers[i][3] = 1L;
                    } else {
                        this.debuffTimers[i][3] = duration;
                    }

                    this.debuffTimers[i][4] = (long)id;
                    this.debuffTimers[i][5] = (long)effectId;
                    return;
                }
            }
        }

        if (GameState.getInstance().yCoords == null) {
            GameState.getInstance().yCoords = DrawUtil.createFilledArray(10, 10, -1721473948);
        }

        this.addDebuff(typeId, duration, iconIndex, desc, desc, id, effectId);
    }

    /**
     * Same as removeEffect, except that the index passed to DialogManager is index + 10.
     */
    public final void removeDebuff(int id, int sourceId) {
        if (this.debuffTimers != null && this.debuffTimers.length > 0 && this.debuffNames != null && this.debuffNames.length > 0) {
            int index = -1;
            for(int i = 0; i < this.debuffTimers.length; ++i) {
                if (this.debuffTimers[i][0] == (long)id && this.debuffTimers[i][4] == (long)sourceId) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                if (DialogManager.getInstance() != null) {
                    DialogManager.getInstance().onSay(this.roleId, this.debuffNames[index][0], index + 10);
                }

                if (this.debuffTimers.length == 1) {
                    this.debuffTimers = null;
                    this.debuffNames = null;
                } else {
                    long[][] temp = this.debuffTimers;
                    String[][] temp2 = this.debuffNames;
                    this.debuffTimers = new long[temp.length - 1][5];
                    this.debuffNames = new String[temp2.length - 1][2];
                    if (index != 0) {
                        System.arraycopy(temp, 0, this.debuffTimers, 0, index);
                        System.arraycopy(temp2, 0, this.debuffNames, 0, index);
                    }

                    if (index != temp.length - 1) {
                        System.arraycopy(temp, index + 1, this.debuffTimers, index, temp.length - index - 1);
                        System.arraycopy(temp2, index + 1, this.debuffNames, index, temp2.length - index - 1);
                    }
                }
            }
        }
    }

    /**
     * Buff icons run left from x, 10 pixels apart. The debuff row starts 10 pixels below the last
     * buff row, or below y when there are no buffs. With 11 or more entries, each row holds 10
     * icons and wraps 10 pixels down.
     */
    public void drawEffectIcons(Graphics g, short x, short y) {
        int effectX = x;
        int effectY = y;
        int i;
        if (this.effectTimers != null && this.effectTimers.length > 0 && this.effectNames != null && this.effectNames.length > 0) {
            g.setColor(4966472);

            for(i = 0; i < this.effectNames.length; ++i) {
                // With fewer than 11 entries every icon after the first steps left; with more,
                // indices 10, 20 and so on go back to x on a new row.
                if (i != 0 && this.effectNames.length < 11 || i != 0 && i % 10 != 0) {
                    effectX -= 10;
                } else {
                    effectX = x;
                    effectY += i == 0 ? 0 : 10;
                }

                // Above 1499 ms left the icon always shows; below that t/300 % 3 < 2 shows it two
                // 300 ms slots out of three: 1200 gives 4 % 3 = 1 (drawn) and 600 gives 2
                // (hidden). Permanent entries (0) and expired ones awaiting removal give 0 and are
                // drawn.
                if (this.effectTimers[i][1] > 1499L || this.effectTimers[i][1] / 300L % 3L < 2L) {
                    // Entries made by addEffect or the update methods never hold 0 here, since a
                    // zero duration is stored as 1.
                    if (this.effectTimers[i][3] != 0L) {
                        short index = (short)((int)this.effectTimers[i][2]);
                        Image img;
                        if ((img = GameController.getInstance().getStateImage(index)) != null) {
                            // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the icon's right edge
                            // sits at effectX, and the 10×10 frame drawn next spans effectX-11 to
                            // effectX-1.
                            DrawUtil.drawImage(img, effectX, effectY, 24);
                        }

                        int left = effectX - 1;
                        g.drawRect(left - 10, effectY - 1, 10, 10);
                    }
                }
            }
        }

        if (this.debuffTimers != null && this.debuffTimers.length > 0 && this.debuffNames != null && this.debuffNames.length > 0) {
            effectX = x;
            effectY += 10;
            g.setColor(10301222);

            for(i = 0; i < this.debuffNames.length; ++i) {
                if (i != 0 && this.debuffNames.length < 11 || i != 0 && i % 10 != 0) {
                    effectX -= 10;
                } else {
                    effectX = x;
                    effectY += i == 0 ? 0 : 10;
                }

                if (this.debuffTimers[i][1] > 1499L || this.debuffTimers[i][1] / 300L % 3L < 2L) {
                    if (this.debuffTimers[i][3] != 0L) {
                        short index = (short)((int)this.debuffTimers[i][2]);
                        Image img;
                        if ((img = GameController.getInstance().getStateImage(index)) != null) {
                            DrawUtil.drawImage(img, effectX, effectY, 24);
                        }

                        int left = effectX - 1;
                        g.drawRect(left - 10, effectY - 1, 10, 10);
                    }
                }
            }

        }
    }

    /**
     * Uses the first slot whose type is 0; when all five are taken the number is not shown. Each
     * accepted call also adds a FloatingText to damageList. Any exception, such as damageList
     * still null before initAt, is caught and printed.
     */
    public final void showDamage(int amount, byte type) {
        if (this.damageValues == null) {
            this.damageValues = new int[5];  // Damage 数据
            this.damageTypes = new byte[5];
        }

        try {
            for(int i = 0; i < this.damageValues.length; ++i) {
                if (this.damageTypes[i] == 0) {
                    this.damageValues[i] = amount;
                    this.damageTypes[i] = type;
                    this.damageList.addElement(new FloatingText(this.kind, this.facing, type, amount, this.damageBaseY));
                    break;
                }
            }
        } catch (Exception e) {
            System.err.println("Exception!! addDamageData: " + e.toString());
        }

    }

    /**
     * 显示伤害数字漂浮效果
     */
    public void drawDamage(Graphics graphics) {
        try {
            // Anchored at the head, damageOffsetY from the feet position.
            this.drawDamageAt(graphics, this.pixelX - GameState.getInstance().scrollX, this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY );
        } catch (Exception error) {
            System.err.println("Exception!! drawDamageData: " + error.toString());
        }

    }

    public final void drawDamageAt(Graphics g, int x, int y) {
        for(int i = 0; i < this.damageList.size(); ++i) {
            ((FloatingText)this.damageList.elementAt(i)).draw(g, x, y, 0);
        }

    }

    public final void drawHealAt(Graphics g, int x, int y) {
        for(int i = 0; i < this.healList.size(); ++i) {
            ((FloatingText)this.healList.elementAt(i)).draw(g, x, y, 0);
        }

    }

    /** Draws the poison numbers at (x, y). */
    public final void drawStateAt(Graphics g, int x, int y) {
        for(int i = 0; i < this.poisonList.size(); ++i) {
            ((FloatingText)this.poisonList.elementAt(i)).draw(g, x, y, 0);
        }

    }

    /**
     * Starts the skill sprite kept under key at animation anim and gives its frame count; 0 when
     * there is no such sprite.
     */
    public final byte playAnim(int anim, String key) {
        Sprite skillSprite = (Sprite)this.skillSprites.get(key);
        if (skillSprite != null) {
            skillSprite.setFrame(anim);
        }
        return getSpriteFrame(skillSprite);
    }

    /**
     * Only slot 0 of poisonValues is written, so it holds the latest amount; poisonList gains a
     * text on every call until updateEffects removes finished ones.
     */
    public final void addPoison(int amount) {
        if (this.poisonValues == null) {
            this.poisonValues = new int[5];
        }

        if (this.poisonValues.length > 0) {
            this.poisonValues[0] = amount;
            this.poisonList.addElement(new FloatingText((byte)11, (byte)13, (byte)0, amount, this.damageBaseY));
        }

    }

    public final void addHeal(int amount) {
        if (this.healValues == null) {
            this.healValues = new int[5];
        }

        if (this.healValues.length > 0) {
            this.healValues[0] = amount;
            // Heals and shields share healList and healValues; only the first FloatingText
            // argument, 21 or 31, tells them apart.
            this.healList.addElement(new FloatingText((byte)21, (byte)13, (byte)0, amount, this.damageBaseY));
        }

    }

    public final void addShield(int amount) {
        if (this.healValues == null) {
            this.healValues = new int[5];
        }

        if (this.healValues.length > 0) {
            this.healValues[0] = amount;
            this.healList.addElement(new FloatingText((byte)31, (byte)13, (byte)0, amount, this.damageBaseY));
        }

    }

    public void drawDamageNumbers(Graphics g) {
        // Offset 10 right and 10 up from the anchor drawDamage uses; heal numbers sit 4 pixels
        // further right.
        this.drawDamageAt(g, this.pixelX - GameState.getInstance().scrollX + 10, this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - 10);
    }

    public void drawHealNumbers(Graphics g) {
        this.drawHealAt(g, this.pixelX - GameState.getInstance().scrollX + 14, this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - 10);
    }

    /**
     * A duplicate id returns without change; otherwise the array grows by one with the id last.
     */
    public final void addBuff(byte id) {
        if (this.buffIds == null) {
            this.buffIds = new byte[]{id};
        } else {
            int i;
            for(i = 0; i < this.buffIds.length; ++i) {
                if (id == this.buffIds[i]) {
                    return;
                }
            }

            byte[] temp = this.buffIds;
            this.buffIds = new byte[temp.length + 1];
            System.arraycopy(temp, 0, this.buffIds, 0, temp.length);
            i = this.buffIds.length;
            this.buffIds[i - 1] = id;
        }

    }

    /**
     * Removing the only id sets buffIds to null; an unknown id does nothing.
     */
    public final void removeBuff(byte id) {
        if (this.buffIds != null) {
            int elementIndex = -1;

            for(int i = 0; i < this.buffIds.length; ++i) {
                if (this.buffIds[i] == id) {
                    elementIndex = i;
                    break;
                }
            }

            if (elementIndex != -1) {
                if (this.buffIds.length == 1) {
                    this.buffIds = null;
                } else {
                    byte[] temp = this.buffIds;
                    this.buffIds = new byte[temp.length - 1];
                    if (elementIndex != 0) {
                        System.arraycopy(temp, 0, this.buffIds, 0, elementIndex);
                    }

                    if (elementIndex != temp.length - 1) {
                        System.arraycopy(temp, elementIndex + 1, this.buffIds, elementIndex, temp.length - elementIndex - 1);
                    }
                }
            }

        }
    }

    /**
     * Bands: 0 or less gives -1, 1–2 gives 0, 3–4 gives 1, 5–6 gives 2, 7 and up gives 3; tier 5
     * therefore shows overlay frame 2.
     */
    public static int toLevelBand(int level) {
        int rank;
        if (level <= 0) {
            rank = -1;
        } else if (level <= 2) {
            rank = 0;
        } else if (level <= 4) {
            rank = 1;
        } else if (level <= 6) {
            rank = 2;
        } else {
            rank = 3;
        }

        return rank;
    }

    protected final boolean isAttackReady() {
        return this.sprite != null && this.sprite.isFinished();
    }

    public static short toPicId(short value) {
        return (short)value;
    }

    /**
     * A weapon type as the server sends it, in a short (the values of Skill.weaponTypes), narrowed
     * to the byte a unit keeps it in; the types are small numbers, so nothing is lost.
     */
    public static byte toWeaponType(short value) {
        return (byte)value;
    }

    /**
     * hitType 1 maps to 10, 2 to 11 and anything else to -1; addSkill passes the result to the
     * kind-2 sprite loader.
     */
    public static int toSkinId(int value) {
        if (value == 1) {
            return 10;
        } else {
            return value == 2 ? 11 : -1;
        }
    }

    /**
     * type is 1-based into SkillTables.skillNames; 0, negatives and values past the table give "".
     */
    public static String getTypeName(byte type) {
        if (type > 0 && type <= SkillTables.skillNames.length) {
            return SkillTables.skillNames[type - 1];
        } else {
            Log.trace();
            return "";
        }
    }

    /**
     * Kind 1 accepts every type from 1 to 20, kind 2 types 1, 2 and 5 to 12, kind 3 types 1 and 5
     * to 8, so each set contains the next; any other kind accepts all types.
     */
    public static boolean canUseType(byte type, byte kind) {
        switch(kind) {
            case 1:
                return 3 == type || 4 == type || 17 == type || 18 == type || 19 == type || 20 == type || 13 == type || 14 == type || 15 == type || 16 == type || 1 == type || 5 == type || 6 == type || 7 == type || 8 == type || 2 == type || 9 == type || 10 == type || 11 == type || 12 == type;
            case 2:
                return 2 == type || 9 == type || 10 == type || 11 == type || 12 == type || 1 == type || 5 == type || 6 == type || 7 == type || 8 == type;
            case 3:
                return 1 == type || 5 == type || 6 == type || 7 == type || 8 == type;
            default:
                return true;
        }
    }

    /**
     * Kinds 10 and 13 accept types 2 and 9 to 12; kind 11 types 1, 4, 5 to 8 and 17 to 20; kind 12
     * types 3, 4 and 13 to 20; kind 14 types 1, 3, 5 to 8 and 13 to 16; other kinds accept
     * everything.
     */
    public static boolean isValidTarget(byte type, byte kind) {
        switch(kind) {
            case 10:
                return 2 == type || 12 == type || 11 == type || 10 == type || 9 == type;
            case 11:
                return 1 == type || 5 == type || 6 == type || 8 == type || 7 == type || 4 == type || 17 == type || 18 == type || 19 == type || 20 == type;
            case 12:
                return 3 == type || 13 == type || 14 == type || 15 == type || 16 == type || 4 == type || 17 == type || 18 == type || 19 == type || 20 == type;
            case 13:
                return 2 == type || 12 == type || 11 == type || 10 == type || 9 == type;
            case 14:
                return 1 == type || 5 == type || 6 == type || 7 == type || 8 == type || 3 == type || 13 == type || 14 == type || 15 == type || 16 == type;
            default:
                return true;
        }
    }

    /**
     * Gives text for kinds 1, 2, 3 and 10 to 14 and "" for the rest; kinds 10 and 13 return the
     * same text, just as their isValidTarget sets are the same.
     */
    public static String getLabel(byte kind) {
        String text = "";
        switch(kind) {
            case 1:
                text = "L\u1ef1c S\u0129, X\u1ea1 Th\u1ee7, Ph\u00e1p S\u01b0, Ph\u00f9 Th\u1ee7y";
                break;
            case 2:
                text = "L\u1ef1c S\u0129, X\u1ea1 Th\u1ee7";
                break;
            case 3:
                text = "L\u1ef1c S\u0129";
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                break;
            case 10:
                text = "X\u1ea1 Th\u1ee7";
                break;
            case 11:
                text = "L\u1ef1c S\u0129, Ph\u00f9 Th\u1ee7y";
                break;
            case 12:
                text = "Ph\u00e1p S\u01b0, Ph\u00f9 Th\u1ee7y";
                break;
            case 13:
                text = "X\u1ea1 Th\u1ee7";
                break;
            case 14:
                text = "L\u1ef1c S\u0129, Ph\u00e1p S\u01b0";
        }

        return text;
    }

    public short tileToPixelX() {
        // tileX*16+8, the horizontal centre of the tile; column 3 gives 56.
        return (short)((this.tileX << 4) + 8);
    }

    public short tileToPixelY() {
        // + binds tighter than <<, so this is (tileY+1)*16-8, equal to tileY*16+8; row 2 gives 40.
        return (short)((this.tileY + 1 << 4) - 8);
    }

    public static byte makeOdd(byte value) {
        // Values of 0 or less become 1 and even values drop by one: 6 gives 5, 7 stays 7, 0 gives
        // 1.
        if (value <= 0) {
            Log.trace();
            value = 1;
        }

        if (value % 2 == 0) {
            --value;
        }

        return (byte)value;
    }

    public final int getSpacingOffset(byte index) {
        short yOffset = 0;
        short pixelHeight2 = (short)(this.pixelHeight / 2);
        // Index 1 gives 0, 2 gives minus half of pixelHeight and 3 minus two halves (pixelHeight
        // 61 gives -30 and -60); any other index gives 0.
        if (index > 0 && index < 4) {
            yOffset = (short)(yOffset - pixelHeight2 * (index - 1));
        } else {
            Log.trace();
        }

        return yOffset;
    }

    public final void releaseEffect() {
        this.effect = null;
        // Held at 0 so extra releases cannot drive the shared count negative.
        --playingEffects;
        if (playingEffects <= 0) {
            playingEffects = 0;
        }

    }

    public final void releaseQueuedEffect() {
        // Same clamp for the shared queued count.
        --queuedEffects;
        this.effect2 = null;
        if (queuedEffects <= 0) {
            queuedEffects = 0;
        }

    }

    public final void reloadImages() {
        // Reloads only while a request is outstanding and a sprite exists; the paths are
        // /folder/pngId.png and /folder/anuId.anu. On success both flags clear and
        // updateAnim(true) reapplies the current animation; on failure they stay set, so a later
        // call tries again.
        if (this.resourcesRequested && this.resourcesPending && this.sprite != null) {
            String imagePath = "/" + this.resourceFolder + "/" + this.pngId + ".png";
            String animationPath = "/" + this.resourceFolder + "/" + this.anuId + ".anu";
            boolean loaded = this.sprite.load(animationPath, imagePath, this.resourceIndex);
            if (loaded) {
                this.resourcesRequested = false;
                this.resourcesPending = false;
                this.updateAnim(true);
            }
        }

    }

    /** Status text over the head, as wrapped lines. */
    public String[] bubble;
    /** The emotion shown over the head, and the status effect animation on the body. */
    public Sprite emote;
    public Sprite statusIcon;

    /** How far above the head the name line starts. */
    protected int nameOffset() {
        // Returns 0; drawBubble and drawEmote subtract the result from the head position.
        return 0;
    }

    /** Draws the status text in a box above the name line and, when there is one, the title. */
    public void drawBubble(Graphics g) {
        // Box size is the widest line plus 8 by the line count times fontHeight plus 4, centred on
        // pixelX; its bottom sits one line above the name line, and one more when title is
        // non-empty. Two lines whose widest is 40 pixels, with fontHeight 12, make a 48×28 box
        // starting at x-24.
        if (this.bubble == null || this.bubble.length == 0) {
            return;
        }
        int width = 0;
        for (int i = 0; i < this.bubble.length; i++) {
            int lineWidth = GameData.titleFont.stringWidth(this.bubble[i]);
            if (lineWidth > width) {
                width = lineWidth;
            }
        }
        width += 8;
        int height = GameData.fontHeight * this.bubble.length + 4;
        int x = this.pixelX - GameState.getInstance().scrollX;
        int bottom = this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - this.nameOffset() - GameData.fontHeight;
        if (this.title != null && this.title.length() > 0) {
            bottom -= GameData.fontHeight;
        }
        int left = x - (width >> 1);
        int top = bottom - height;
        // Black fill with a white border drawn one pixel inside the box size.
        g.setColor(0x000000);
        g.fillRect(left, top, width, height);
        g.setColor(0xffffff);
        g.drawRect(left, top, width - 1, height - 1);
        for (int i = 0; i < this.bubble.length; i++) {
            // Each line is centred on x, 2 pixels below the box top plus one fontHeight per line.
            g.drawString(this.bubble[i], x, top + 2 + i * GameData.fontHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Draws the emotion over the head. */
    public void drawEmote(Graphics g) {
        if (this.emote != null) {
            // Drawn at head height, raised by nameOffset like the name line.
            this.emote.draw(g, this.pixelX - GameState.getInstance().scrollX,
                    this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - this.nameOffset());
        }
    }

    /** Draws the status effect animation on the body. */
    public void drawStatusIcon(Graphics g) {
        if (this.statusIcon != null) {
            // Drawn at the feet position, without damageOffsetY.
            this.statusIcon.draw(g, this.pixelX - GameState.getInstance().scrollX, this.pixelY - GameState.getInstance().scrollY);
        }
    }

    /** Advances the emotion, dropping it once it has played, and the status effect animation. */
    protected final void updateEmote() {
        if (this.emote != null) {
            this.emote.update();
            // The emote is dropped once it finishes, so it plays once; statusIcon keeps playing
            // until it is replaced.
            if (this.emote.isFinished()) {
                this.emote = null;
            }
        }
        if (this.statusIcon != null) {
            this.statusIcon.update();
        }
    }
}
