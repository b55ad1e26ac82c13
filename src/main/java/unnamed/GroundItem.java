/*
 * A unit on a map tile drawn with an "npc" folder animation. setup places it and creates the
 * action queue that setNpc then queues its first action into. Its animation is state * 4 + facing
 * - 1.
 */
package unnamed;

import java.util.Vector;

public final class GroundItem extends BattleUnit {

    public final void setup(byte tx, byte ty) {
        this.tileX = tx;
        this.tileY = ty;
        // The pixel position comes from the tile set just above, so the tile must be set first.
        this.pixelX = tileToPixelX();
        this.pixelY = tileToPixelY();
        this.facing = 2;
        this.active = true;
        this.actionQueue = new Vector(1, 1);
        this.ready = true;
    }

    public final void setNpc(int roleId, short anuId, short pngId) {
        this.roleId = roleId;
        this.anuId = anuId;
        this.pngId = pngId;
        this.nextSpeed = (byte) 3;
        this.sprite = ImageLoader.loadAnimation(3,
                ImageLoader.buildKey(String.valueOf(this.roleId),
                    String.valueOf(this.pngId)),
                String.valueOf(this.anuId),
                String.valueOf(this.pngId), "npc", false, false);

        queueAction((byte) -1, this.facing);
        updateAction(0);
    }

    @Override
    public final void refreshAnim() {
        // For example, state 1 with facing 3 gives animation 6. In state 5 the index is still
        // updated, but the sprite keeps its frame.
        animIndex = (int) (state << 2) + (facing - 1);
        if (sprite != null && animIndex != -1 && state != 5) {
            sprite.setFrame(animIndex);
        }
    }

    @Override
    public final int calcAnim(int state, int dir) {
        return (state << 2) + dir;
    }

}
