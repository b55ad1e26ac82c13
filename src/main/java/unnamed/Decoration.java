/*
 * Places a fixed decoration on the tile grid and gives it a sprite whose animation index never
 * changes. initDecoration sets the tile, layer and pixel position and marks the unit active and
 * ready. setDecorationData then loads the sprite and starts its single action.
 */
package unnamed;

import java.util.Vector;

public final class Decoration extends BattleUnit {

    private byte layer;

    public final void initDecoration(byte tileX, byte tileY, byte layer) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.layer = layer;
        this.pixelX = this.tileToPixelX();
        this.pixelY = this.tileToPixelY();
        this.active = true;
        this.actionQueue = new Vector(1, 1);
        this.ready = true;
    }

    public final void setDecorationData(int roleId, short pngId, short anuId, int animIndex) {
        this.roleId = roleId;
        this.pngId = pngId;
        this.anuId = anuId;
        this.animIndex = animIndex;
        this.sprite = ImageLoader.loadSprite(3, ImageLoader.buildKey(String.valueOf(roleId), String.valueOf(pngId)), String.valueOf((int) anuId), String.valueOf((int) pngId), "decorate");
        this.queueAction((byte) -1, this.facing);
        this.updateAction(0);
    }

    @Override
    public final int calcAnim(int x, int y) {
        return this.animIndex;
    }

    @Override
    public final short tileToPixelX() {
        return (short) ((this.tileX << 4) + 8);
    }

    @Override
    public final short tileToPixelY() {
        // This is the bottom edge of the tile, raised by one 16-pixel row per layer: tileY 5 and
        // layer 2 give (5 + 1 - 2) << 4 = 64.
        return (short) (this.tileY + 1 - this.layer << 4);
    }

}
