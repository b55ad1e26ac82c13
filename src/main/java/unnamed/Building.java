package unnamed;

import java.util.Vector;

/**
 * A fixed object on the map that the player can select (target kind 5, the "htTask" table):
 * a task board, a sign, a portal or a resource node. The readers fill roleId, the name strings
 * and stage, then place it with setTile and give it a sprite with setIcon.
 */
public final class Building extends BattleUnit {

    /** Text of the link: the place or command a linked object leads to; null when plain. */
    public String linkTarget;

    /** Whoever holds the object (the scene list or a player); null once removed. */
    public Object owner;

    /** What using it does: 0 (a linked object) opens its link, any other is gathered (7434). */
    public byte stage;

    /** Sprite picture id given by the server. */
    public short spriteId;

    public Building() {
        this.kind = 5;
    }

    /** Puts the object on tile (tx, ty). */
    public final void setTile(byte tx, byte ty) {
        super.setTile(tx, ty);
        if (this.actionQueue == null) {
            this.actionQueue = new Vector(1, 1);
        }
        this.ready = true;
    }

    /** Loads the sprite of picture id spriteId from the "task" folder and shows the object. */
    public final void setIcon(short spriteId) {
        this.spriteId = spriteId;
        this.pngId = spriteId;
        this.anuId = spriteId;
        this.animIndex = 0;
        String name = String.valueOf((int) spriteId);
        this.sprite = ImageLoader.loadSprite(3, ImageLoader.buildKey("task", name), name, name, "task");
        setActive(true);
        if (this.actionQueue == null) {
            this.actionQueue = new Vector(1, 1);
        }
        queueAction((byte) -1, this.facing);
        updateAction(0);
    }

    /** Shows or hides the object; a hidden object is neither drawn nor selectable. */
    public final void setActive(boolean active) {
        this.active = active;
        this.visible = active;
    }

    @Override
    public final int calcAnim(int state, int dir) {
        return this.animIndex;
    }
}
