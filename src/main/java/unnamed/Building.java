package unnamed;

import java.util.Vector;

/**
 * A fixed object on the map that the player can select (target kind 5, the "htTask" table):
 * a task board, a sign, a portal or a resource node. The readers fill id (or buildingId), the
 * name strings and kind, then place it with setTile (setPosition, moveTo) and give it a sprite
 * with setSpriteId (activate, setIcon).
 * id, buildingId and roleId always hold the same number, and row/col are tileY/tileX.
 */
public final class Building extends BattleUnit {

    public int id;

    public int buildingId;

    /** Tile row and column (the same as tileY and tileX). */
    public byte row;

    public byte col;

    /** Pixel position used for the target marker. */
    public int posX;

    public int posY;

    /** Icon kind of the target marker. */
    public byte markerKind;

    /** Text of the link: the place or command a linked object leads to; null when plain. */
    public String linkTarget;

    /** Whoever holds the object (the scene list or a player); null once removed. */
    public Object owner;

    /** Drawn on the map. */
    public boolean shown;

    /** Can be used (reached and acted on); set with the shown state. */
    public boolean usable;

    /** Size of the object on the map, in tiles. */
    public short width = 1;

    public short height = 1;

    /** Can be picked as a target. */
    public boolean selectable;

    /** 0 until the object was used once. */
    public byte stage;

    /** Sprite picture id given by the server. */
    public short spriteId;

    private void syncIds() {
        if (this.id == 0) {
            this.id = this.buildingId != 0 ? this.buildingId : this.roleId;
        }
        this.buildingId = this.id;
        this.roleId = this.id;
        this.row = this.tileY;
        this.col = this.tileX;
        this.posX = this.pixelX;
        this.posY = this.pixelY;
        this.markerKind = this.kind;
    }

    /** Puts the object on tile (tx, ty). */
    public final void setTile(byte tx, byte ty) {
        super.setTile(tx, ty);
        if (this.actionQueue == null) {
            this.actionQueue = new Vector(1, 1);
        }
        this.ready = true;
        syncIds();
    }

    public final void setPosition(byte tx, byte ty) {
        setTile(tx, ty);
    }

    public final void moveTo(byte tx, byte ty) {
        setTile(tx, ty);
    }

    /** Loads the sprite of picture id spriteId from the "task" folder and shows the object. */
    public final void setSpriteId(short spriteId) {
        this.spriteId = spriteId;
        this.pngId = spriteId;
        this.anuId = spriteId;
        this.animIndex = 0;
        String name = String.valueOf((int) spriteId);
        this.sprite = ImageLoader.loadSprite(3, ImageLoader.buildKey("task", name), name, name, "task");
        syncIds();
        setActive(true);
        if (this.actionQueue == null) {
            this.actionQueue = new Vector(1, 1);
        }
        queueAction((byte) -1, this.facing);
        updateAction(0);
    }

    public final void activate(short spriteId) {
        setSpriteId(spriteId);
    }

    public final void setIcon(short spriteId) {
        setSpriteId(spriteId);
    }

    /** An open object is shown and can be used; a closed one is hidden. */
    public final void setOpen(boolean open) {
        setActive(open);
    }

    /** Shows or hides the object; a hidden object is neither drawn nor selectable. */
    public final void setActive(boolean active) {
        this.active = active;
        this.visible = active;
        this.shown = active;
        this.selectable = active;
        this.usable = active;
    }

    @Override
    public final int calcAnim(int state, int dir) {
        return this.animIndex;
    }
}
