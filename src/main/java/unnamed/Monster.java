/*
 * Moves, idles, vanishes and draws one map monster by overriding BattleUnit's hooks, with the
 * state byte choosing the phase: 1 walking, 0 idle, 3 a queued action, 5 vanishing. onAction
 * stores a code in pendingAction for onState3 to carry out. onChange starts the blink-then-vanish
 * run that onState5 counts through before popAction takes the monster out of GameController.
 * drawLayer draws an hp bar or a cached label, plus a bubble whose text comes from setText and is
 * dropped by onHit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends BattleUnit {
	/**
	 * Tile that pending action 1 puts the monster on after restoring hp and mp.
	 */
	public byte targetX;
	public byte targetY;
	/**
	 * Tile that pending action 5 jumps the monster to.
	 */
	public byte teleportX;
	public byte teleportY;
	/**
	 * When dirty is set, picks the yellow-and-orange label colours instead of the red ones.
	 */
	public boolean useAltColor;
	private String[] lines;
	/**
	 * True while lines is the bubble text; onHit clears both once nextTick returns 0, and names is
	 * shown again.
	 */
	private boolean bubbleVisible;
	public boolean marked;
	public byte nameIndex;
	private boolean dying;
	/**
	 * Code read by onState3: 1 respawn at targetX/targetY, 2 remove after a wait, 3 back to idle,
	 * 4 hide, 5 teleport to teleportX/teleportY.
	 */
	private byte pendingAction;
	/** Profession byte sent with the monster. */
	public byte profession;
	/** Does not attack first: its passive byte was 0. */
	public boolean passive;
	/** An elite monster: its elite byte was 2. */
	public boolean elite;
	/** Grade byte sent with the monster. */
	public byte grade;
	/**
	 * The monster is attacking or casting (state 2 or 4); the target panel then shows frame 1 of
	 * its button. Kept by updateEffects.
	 */
	public boolean attacking;
	/**
	 * 0 alive, 1 vanishing (state 5), 2 gone: its vanish time is over, so it is not drawn and not a
	 * target. Kept by updateEffects.
	 */
	public byte dieState;

	/**
	 * Starts ready, with kind 3, a move duration of 4 and 280 skill slots.
	 */
	public Monster() {
		kind = 3;
		moveDuration = 4;
		actionQueue = new Vector<int[]>(1, 1);
		ready = true;
		maxSkillSlots = skillSlotCount = 280;
	}public final void setText(String text) {
		// Wraps to half the view width, so long text becomes several bubble rows.
		lines = TextUtil.wrapText(text, GameData.viewWidth / 2);
		bubbleVisible=true;
		// Restarts the bubble timer; drawLayer draws the bubble only while tickCounter is above 0.
		tickCounter = 0;
	}
	/**
	 * 移动一步
	 */
	@Override
	protected final void moveStep(byte facing) {
		// hasMoved becomes true only if the tile in the facing direction is walkable.
		this.hasMoved = false;
		this.facing = facing;
		this.setState((byte) 1);
		this.frameCounter = 0;
		this.moveSpeed = 16;
		// 改变移动速度
		if (this.nextSpeed != 0) {
			this.moveDuration = this.nextSpeed;
			this.nextSpeed = 0;
		}
		if (this.facing == 1) {// 向上走 Y轴-1
			if (GameMap.instance.isWalkable(this.tileX, this.tileY - 1)) {
				shiftTile((byte) 0, (byte) -1);
				this.hasMoved = true;
			}
		} else if (this.facing == 2) {// 向下走 Y轴+1
			if (GameMap.instance.isWalkable(this.tileX, this.tileY + 1)) {
				shiftTile((byte) 0, (byte) 1);
				this.hasMoved = true;
			}
		} else if (this.facing == 3) {// 向左走 X轴-1
			if (GameMap.instance.isWalkable(this.tileX - 1, this.tileY)) {
				shiftTile((byte) -1, (byte) 0);
				this.hasMoved = true;
			}
		} else if (this.facing == 4) {// 向右走 X轴+1
			if (GameMap.instance.isWalkable(this.tileX + 1, this.tileY)) {
				shiftTile((byte) 1, (byte) 0);
				this.hasMoved = true;
			}
		}
		// Outside the view the step is finished at once instead of animated: the pixel position
		// jumps the full 16 pixels, onStep and resumeFacing run, and the monster returns to idle
		// state 0.
		if (!GameMap.instance.overlapsView(this.pixelX, this.pixelMinY,
				this.pixelY, this.pixelHeight)) {
			ready = true;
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
			this.setState((byte) 0);
		}
		this.refreshAnim();
	}

	/** 开始站立 */
	@Override
	protected final void startIdle(byte bc) {
		setState((byte) 0);
		ready = true;
		frameCounter = 0;
		hasMoved = false;
		this.facing = bc;
		if(sprite.key.equals("1712/207")) {
			Log.getInstance();
			new StringBuilder("Stand").append(sprite.animId).append("/").append(sprite.imageId);
		}
		this.refreshAnim();
	}

	/** 进入消失状态 */
	@Override
	protected final void onChange(byte bc) {
		// Drops the effect and debuff lists, tells DialogManager, and clears the player's target
		// if chat mode 3 points at this roleId.
		this.setState((byte) 5);
		frameCounter = 0;
		this.facing = bc;
		elapsed = 0;
		label = null;
		effectTimers = null;
		effectNames = null;
		debuffNames = null;
		debuffTimers = null;
		if (DialogManager.getInstance() != null) {
			DialogManager.getInstance().onItemUsed(roleId);
		}
		if (GameState.getInstance().chatMode == 3
				&& GameState.getInstance().chatIndex == roleId) {
			PlayerUnit.active.clearTarget();
		}
		if (!this.dying) {
			this.dying = true;
		}
		// A monster outside the view is removed at once; one in view is left to onState5's blink
		// and fade.
		if (!GameMap.instance.overlapsView(pixelX,
				this.pixelMinY, this.pixelY, this.pixelHeight)) {
			this.popAction();
		}
		this.refreshAnim();
		// Vanish length: a sprite frame of 3 gives duration 8, so onState5 blinks on ticks 1 to 4,
		// shows again on tick 5 and removes the monster on tick 9.
		this.duration = (byte) (getSpriteFrame(this.sprite) + 5);
	}

	/**
	 * elapsed counts ticks from the 0 set by onChange; ticks after 5 up to duration change
	 * nothing.
	 */
	@Override
	protected final void onState5() {
		this.frameCounter += 1;
		this.elapsed += 1;
		if (this.elapsed < 5) {// 闪烁
			active = !active;
			return;
		} else if (this.elapsed == 5) {// 重新显示
			active = true;
		} else if (this.elapsed > this.duration) {// 消失
			ready = true;
			this.active = false;
			this.popAction();
		}
	}

	/** 移除 */
	private void popAction() {
		// Reached from onChange, onState5 and pending action 2.
		this.effectTimers = null;
		this.effectNames = null;
		this.debuffNames = null;
		this.debuffTimers = null;
		if (DialogManager.getInstance() != null) {
			DialogManager.getInstance().onItemUsed(this.roleId);
		}
		GameController.getInstance();
		GameController.unregisterBullet(this);
	}

	/** 进入动作状态 */
	@Override
	protected final void onAction(byte bc) {
		// startIdle resets to state 0 and sets ready; ready is then lowered again so the monster
		// stays busy in state 3 until onState3 finishes.
		startIdle(this.facing);
		ready = false;
		this.setState((byte) 3);
		this.pendingAction = bc;
		frameCounter = 0;
	}

	/** 执行待处理的动作 */
	@Override
	protected final void onState3() {
		if (pendingAction == 1) {// 移动到目标格子
			this.hp = this.maxHp;
			this.mp = this.maxMp;
			this.damageTypes = null;
			this.poisonValues = null;
			this.damageValues = null;
			this.effectTimers = null;
			this.effectNames = null;
			this.debuffNames = null;
			this.debuffTimers = null;
			// 重新显示
			active = true;
			this.label = null;
			// 动作只执行一次
			this.pendingAction = 0;
			ready = true;
			this.setTile(this.targetX, this.targetY);
			this.startIdle(this.facing);
			return;
		} else if (pendingAction == 2) {// 计数后移除
			// frameCounter starts at 0 from onAction, so removal happens on the 11th call.
			this.frameCounter += 1;
			if (this.frameCounter > 10) {
				this.frameCounter = 0;
				this.popAction();
				ready = true;
				return;
			}
		}

		else if (pendingAction == 3) {
			ready = true;
			this.startIdle(this.facing);
		} else if (pendingAction == 4) {
			ready = true;
			if (active) {
				if (GameState.getInstance().chatMode == 3
						&& GameState.getInstance().chatIndex == roleId) {
					PlayerUnit.active.clearTarget();
				}
				active = false;
			}
			this.startIdle(this.facing);
			return;
		} else if (pendingAction == 5) { // 瞬移
			// The toggles around setTile leave active true whatever it was before.
			if(active) {
				active=false;
			}
			this.setTile(this.teleportX, this.teleportY);
			if(!active) {
				active=true;
			}
			ready = true;
			this.startIdle(this.facing);
		}
	}

	@Override
	public final int calcAnim(int dir, int frame) {
		// Facing 4 reuses facing 2's frames and 5 always gives 0. Otherwise frames 2 and 3 fold
		// onto 0 and 1 and the result is 2*dir+1+frame: facing 1 frame 0 gives 3, facing 3 frame 3
		// gives 8.
		if (dir == 4) {
			dir = 2;
		}
		if (dir == 5) {
			return 0;
		}
		int result;
		if (frame != 0 && frame != 1) {
			result = (dir << 1) + (frame - 2) + 1;
		} else {
			result = (dir << 1) + frame + 1;
		}
		return result;
	}

	@Override
	public final void drawLayer(Graphics g, byte layerType) {
		int x = this.pixelX - GameState.getInstance().scrollX;
		int y = this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY;
		// 切换层时更新标签文字
		if (this.drawMode != layerType) {
			this.drawMode = layerType;
			switch (layerType) {
			case 0:
				this.description = this.name;
				break;
			case 1:
				this.description = new StringBuilder("LV ").append(this.level).toString();
				break;
			case 2:
				// nameIndex must be a valid index into GameData.nameTable.
				this.description = GameData.classNames[this.nameIndex];
				break;
			case 3:
				this.description = BattleUnit.getTypeName(this.profession);
				break;
			case 4:
				this.description = null;
				break;
			default:
				break;
			}
		}
		// Layer 4 draws an hp bar instead of text; dirty switches the bar to red colours.
		if (layerType == 4) {
			if (!this.dirty) {// 正常
				GameController.getInstance();
				GameController.drawProgressBar(g, x + 1, y + 1, this.hp, this.maxHp,
						0xa1e5, 0x4e92);
			} else {// 隐身
				GameController.getInstance();
				GameController.drawProgressBar(g, x + 1, y + 1, this.hp, this.maxHp,
						0xe50027, 0x920000);
			}
		} else { // 其他层画标签文字
			// A dirty monster's label moves one pixel right and down and uses red, or yellow with
			// useAltColor.
			if (!this.dirty) {
				// 正常
				TextUtil.drawOutlinedString(g, this.description, x, y, 0x24ffc4,
						0xa6b4c, 0x21);
			} else {
				if (this.useAltColor) {
					TextUtil.drawOutlinedString(g, this.description, x + 1,
							y + 1, 0xffffbb, 0xee6611, 0x21);
				} else {
					TextUtil.drawOutlinedString(g, this.description, x + 1,
							y + 1, 0xd20023, 0xfab1b1, 0x21);
				}
			}
		}		
		// The bubble is shown while tickCounter is above 0. Text set through setText takes priority
		// over names.
		if (this.tickCounter > 0) {
			if (this.bubbleVisible) {
				showList(x, y - GameData.fontHeight, lines);
			} else {
				showList(x, y - GameData.fontHeight, names);
			}

		}
	}
	/** 显示文字气泡 */
	private static void showList(int x, int y, String[] str){
			PanelRenderer.getInstance().showList(x, y, str);
	}
	@Override
	protected final void onHit(int hit) {
		// The hit value is unused; each call while the bubble shows advances nextTick, and when it
		// returns 0 the setText text is dropped.
		if (this.bubbleVisible) {
			if (this.nextTick() == 0) {
				this.bubbleVisible = false;
				this.lines=null;
			}
		}
	}
	@Override
	public final void reset() {
		super.reset();
		if (!this.dying) {
			this.dying = true;
		}
	}
	@Override
	public final void setSpeed(byte index) {
		// Clamps the index into SkillTables.baseValues: -2 becomes 0 and anything past the end
		// becomes the last entry. The value waits in nextSpeed for the next moveStep.
		if (index >= SkillTables.baseValues.length) {
			index = (byte) (SkillTables.baseValues.length - 1);
		} else if (index < 0) {
			index = 0;
		}
		this.nextSpeed = SkillTables.baseValues[index];
	}
	@Override
	public final void setTile(byte x, byte y) {
		// Snaps to the tile with no walk animation by recomputing the pixel position.
		this.tileX=x;
		this.tileY=y;
		this.pixelX=this.tileToPixelX();
		this.pixelY=this.tileToPixelY();
	}

	@Override
	public final void updateEffects() {
		super.updateEffects();
		this.attacking = this.state == 2 || this.state == 4;
		// The vanish sequence of state 5 ends once elapsed passes duration (see onState5).
		if (this.state != 5) {
			this.dieState = 0;
		} else if (this.elapsed > this.duration) {
			this.dieState = 2;
		} else {
			this.dieState = 1;
		}
		this.updateEmote();
	}
}
