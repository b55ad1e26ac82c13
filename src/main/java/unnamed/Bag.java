/*
 * Holds a bag unit on the map. initBag places it at a tile, hidden. setOpen shows it with frame 2
 * or hides it with frame 1. Once frame 3 has played out, updateEffects drops the sprite and
 * removes the bag from friendMap, and from then on drawAt skips it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Bag extends BattleUnit {

    /**是否打开*/
    public boolean open;

    public boolean full;

    public int count;

    public byte slot2;

    /** Set once a pick-up or open request went out for the bag, so later scans and taps skip it. */
    public boolean claimed;

    // === Functional methods ===

    public final void initBag(int roleId, byte tx, byte ty, byte decodedSlot) {
        this.roleId = roleId;
        // Kind 4 is the bag kind; active stays false, so drawAt shows nothing until setOpen(true).
        this.kind = (byte) 4;
        this.slot2 = decodedSlot;
        this.active = false;
        this.tileX = tx;
        this.tileY = ty;
        this.flags = (byte) 1;
        this.pixelX = tileToPixelX();
        this.pixelY = tileToPixelY();
        this.sprite = ImageLoader.loadAnimation(3,
                buildKey("bag"), "bag", "bag", "ingame", false, false);

        this.pixelMinY = 0;
        this.pixelHeight = 0;
        this.actionQueue = new Vector(1, 1);
        this.ready = true;

        queueAction((byte) -1, this.facing);
        updateAction(0);
    }

    public final void setOpen(boolean open) {
        // Frames switch only when the state really changes: closing shows frame 1 and hides the
        // bag, opening shows frame 2 and makes it drawable, and repeating the same value leaves
        // animIndex and active untouched.
        if (this.open && !open) {
            this.animIndex = 1;
            this.active = false;
        } else if (!this.open && open) {
            this.animIndex = 2;
            this.active = true;
        }
        this.open = open;
    }

    @Override
    public final void refreshAnim() {
        animIndex = animIndex;
        if (sprite != null && animIndex != -1) {
            // Frame 3 is the one updateEffects waits on, so it gets playMode 1 before setFrame.
            if (animIndex == 3) {
                this.sprite.playMode = 1;
            }
            this.sprite.setFrame(this.animIndex);
        }
    }

    @Override
    public final int calcAnim(int state, int dir) {
        // State and direction are ignored; the frame is whatever setOpen or updateEffects left in
        // animIndex.
        return animIndex;
    }

    @Override
    public final void updateEffects() {
        if (sprite != null && animIndex != -1) {
            this.sprite.update();
            if (this.sprite.frame == 3 && this.sprite.isFinished()) {
                this.animIndex = -1;
                this.sprite = null;
                this.active = false;
                // If the chat state (mode 4) targets this roleId, the player's target is cleared
                // too.
                GameState.getInstance().friendMap.remove(Integer.valueOf(roleId));
                if (GameState.getInstance().chatMode == 4 && GameState.getInstance().chatIndex == roleId) {
                    PlayerUnit.active.clearTarget();
                }
            }
        }
    }

    @Override
    public final void draw(Graphics g) {
        // World position minus the view offset held in scrollX and scrollY.
        drawAt(g, this.pixelX - GameState.getInstance().scrollX, this.pixelY - GameState.getInstance().scrollY);
    }

    @Override
    public final void drawAt(Graphics g, int screenX, int screenY) {
        if (!this.active || sprite == null || animIndex == -1) {
            return;
        }
        this.sprite.draw(g, screenX, screenY);
    }

}
