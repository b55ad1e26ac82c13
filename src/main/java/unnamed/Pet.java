/*
 * A pet shown on a map tile: activate places it and sets its kind, facing and action queue, and
 * configure loads its animation and overlay and queues its first action. Each draw advances its
 * attack timer before painting the overlay and, unless skillId is 0, the sprite.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Pet extends BattleUnit {
	public short skillId;
	public final void activate(byte x, byte y) {
		this.tileX=x;
		this.tileY=y;
		this.pixelX=tileToPixelX();
		this.pixelY=tileToPixelY();
		kind = 4;
		facing = 2;
		actionQueue = new Vector(1, 1);
		ready = true;
	}
	public final void configure(int petId, short pngId0, short anuId0, int x,
			short skillId) {
		this.roleId = petId;
		this.pngId = pngId0;
		this.anuId = anuId0;
		this.flags = 2;
		this.tier = 2;
		// The sprite key joins x and roleId with the png id; tier 2 fixes the overlay frame
		// through toLevelBand.
		this.sprite = ImageLoader.loadAnimation(4,
				ImageLoader.buildKey(new StringBuilder(String.valueOf(x))
						.append("/").append(this.roleId).toString(), String
						.valueOf(pngId0)), String.valueOf(pngId0), String
						.valueOf(this.anuId), "pet", false, false);
		this.overlayFrame = (byte) toLevelBand(tier);
		this.overlay = GameState.getInstance().overlaySprite;
		this.animIndex = 0;
		this.skillId = skillId;
		queueAction((byte) -1, facing);
		updateAction(0);
	}
	@Override
	public final void onAction(byte bc) {

		this.facing = 2;
		frameCounter = 0;
		elapsed = 0;
		hasMoved = false;
		setState((byte) 3);
		this.refreshAnim();
	}

	@Override
	public final void onState3() {
		this.frameCounter += 1;
	}

	@Override
	public final void startAttack(byte bc) {
		this.setState((byte) 2);
		this.facing = bc;
		this.refreshAnim();
	}

	/** 计时，到点后回到站立 */
	@Override
	public final void attackTick() {
		this.elapsed += 1;
		if (this.isAttackReady()) {
			this.elapsed = 0;
			startIdle(this.facing);
		}
	}

	@Override
	public final void updateEffects() {
		// The sprite animation is not advanced in state 5 or when animIndex is -1.
		updateSkills();
		if ((this.sprite != null) && (this.animIndex != -1)
				&& (state != 5)) {
			this.sprite.update();
		}
	}

	@Override
	public final int calcAnim(int dir, int frame) {
		// Returns -1 for facing 2 unless skillId is 2, 0 when skillId is 0, and otherwise
		// 4*dir+frame: facing 3 frame 1 gives 13.
		if ((this.skillId != 2) && (dir == 2)) {
			Log.getInstance();
			return -1;
		}
		if (this.skillId == 0) {
			return 0;
		}
		return (dir << 2) + frame;
	}

	@Override
	public final void draw(Graphics g) {
		drawAt(g, this.pixelX - GameState.getInstance().scrollX, this.pixelY
				- GameState.getInstance().scrollY);
	}

	@Override
	public final void drawAt(Graphics g, int x, int y) {
		// The attack timer runs off draw calls, and only while GameController is active.
		if (GameController.getInstance().active) {
			attackTick();
		}
		if ((this.overlay != null) && (this.overlayFrame != -1)) {
			this.overlay.draw(g, this.overlayFrame, 0, x, y);
		}
		if ((this.sprite != null) && (this.skillId != 0)) {
			this.sprite.draw(g, x, y);
		}
	}

	@Override
	public final void setTile(byte x, byte y){
		this.tileX=x;
		this.tileY=y;
		this.pixelX=tileToPixelX();
		this.pixelY=tileToPixelY();
	}
}
