package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation player for one .anu/.png pair (not javax.microedition.lcdui.game.Sprite). The loader
 * (ImageLoader) makes one with new Sprite() and load(anuPath, pngPath, group) and files it under
 * its cache key. A sprite whose files are not there keeps a null image and a null frame table,
 * draws nothing and counts as finished.
 *
 * In the callers' words a "frame" is one entry of the frame table (an icon, a pose, one facing of
 * a walk): setFrame picks it, draw(g, x, y) draws it as it plays, and draw(g, frame, step, x, y)
 * draws any step of any frame. A frame is a run of steps, one per update(); a step is a list of
 * pieces cut from the image.
 *
 * The .anu layout read here (big-endian, DataInputStream) is this class's own reading, since no
 * .anu file or reader is left:
 *   u2 cellCount;  per cell:  short x, short y, short width, short height  (a region of the .png)
 *   u2 stepCount;  per step:  u1 pieceCount; per piece: short cell, short dx, short dy,
 *                             byte transform  (a MIDP 2.0 drawRegion transform, 0 to 7)
 *   u2 frameCount; per frame: short firstStep, short stepCount  (kept in frameTable.values)
 * (u1/u2: unsigned byte/short.)
 * A piece's top-left corner is drawn at (x + dx, y + dy + offsetY).
 */
public class Sprite {

    /** The frame table: two values per frame, its first step and its number of steps. */
    public static final class FrameTable {
        public short[] values;
    }

    /** Cache key the loader files this sprite under ("" until the loader sets it). */
    public String key = "";
    /** Name of the .anu file (no folder, no extension); set by load. */
    public String animId;
    /** Name of the .png file (no folder, no extension); set by load. */
    public String imageId;
    /** A positive value plays the frame that many times and then stops on its last step; any other value (-1) loops. */
    public int playMode = -1;
    /** Frame picked by setFrame, -1 for none. */
    public int frame = -1;
    /** Added to the y of every draw; skill sprites are lifted by it. */
    public int offsetY;
    /** Frame table read from the .anu file, null when there is none. */
    public FrameTable frameTable;

    private Image image;
    /** Four values per cell: x, y, width, height in the image. */
    private short[] cells;
    /** Per step, four values per piece: cell, dx, dy, transform. */
    private short[][] steps;
    /** Step of the current frame that draw(g, x, y) shows. */
    private int step;
    /** Plays of the current frame completed since setFrame. */
    private int plays;
    private boolean finished;

    /**
     * Reads the image at pngPath and the frame data at anuPath (full resource paths such as
     * "/npc/12.png" and "/npc/7.anu"). Returns true only when both were read; otherwise the
     * sprite keeps what it had, so a later call can try again. group is the loader's resource
     * group; the files are read the same way for every group.
     */
    public boolean load(String anuPath, String pngPath, int group) {
        Image newImage;
        try {
            newImage = Image.createImage(pngPath);
        } catch (Exception e) {
            return false;
        }
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(anuPath);
            if (in == null) {
                return false;
            }
            DataInputStream data = new DataInputStream(in);
            short[] newCells = new short[data.readUnsignedShort() * 4];
            for (int i = 0; i < newCells.length; i++) {
                newCells[i] = data.readShort();
            }
            short[][] newSteps = new short[data.readUnsignedShort()][];
            for (int i = 0; i < newSteps.length; i++) {
                short[] pieces = new short[data.readUnsignedByte() * 4];
                for (int j = 0; j < pieces.length; j += 4) {
                    pieces[j] = data.readShort();
                    pieces[j + 1] = data.readShort();
                    pieces[j + 2] = data.readShort();
                    pieces[j + 3] = data.readByte();
                }
                newSteps[i] = pieces;
            }
            FrameTable table = new FrameTable();
            table.values = new short[data.readUnsignedShort() * 2];
            for (int i = 0; i < table.values.length; i++) {
                table.values[i] = data.readShort();
            }
            this.image = newImage;
            this.cells = newCells;
            this.steps = newSteps;
            this.frameTable = table;
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        this.animId = nameOf(anuPath);
        this.imageId = nameOf(pngPath);
        this.step = 0;
        return true;
    }

    /** File name without folder and extension: "/npc/7.anu" gives "7". */
    private static String nameOf(String path) {
        int start = path.lastIndexOf('/') + 1;
        int end = path.lastIndexOf('.');
        if (end < start) {
            end = path.length();
        }
        return path.substring(start, end);
    }

    public Image getImage() {
        return this.image;
    }

    /** The frame table, or null when no frame data was read. */
    public FrameTable getAnimation() {
        return this.frameTable;
    }

    /** Picks a frame and plays it from its first step, even when it is the current one. */
    public void setFrame(int frame) {
        this.frame = frame;
        this.step = 0;
        this.plays = 0;
        this.finished = false;
    }

    /** Number of steps in the current frame; 0 when there is none. */
    public int frameCount() {
        return stepCount(this.frame);
    }

    private int stepCount(int frame) {
        if (this.frameTable == null || frame < 0 || (frame << 1) + 1 >= this.frameTable.values.length) {
            return 0;
        }
        return this.frameTable.values[(frame << 1) + 1];
    }

    /**
     * Moves the current frame on one step. At its end it starts again, or, once playMode plays
     * are done, stays on its last step and is finished.
     */
    public void update() {
        int count = stepCount(this.frame);
        if (this.finished || count <= 0) {
            return;
        }
        if (++this.step >= count) {
            ++this.plays;
            if (this.playMode > 0 && this.plays >= this.playMode) {
                this.step = count - 1;
                this.finished = true;
            } else {
                this.step = 0;
            }
        }
    }

    /** True once the play has ended or was stopped, and when there is nothing to play. */
    public boolean isFinished() {
        return this.finished || stepCount(this.frame) <= 0;
    }

    /** Stops the play where it is; the sprite stays finished until setFrame starts a frame. */
    public void stop() {
        this.finished = true;
    }

    /** Draws the current step of the current frame at (x, y). */
    public void draw(Graphics g, int x, int y) {
        draw(g, this.frame, this.step, x, y);
    }

    /** Draws step `step` of frame `frame` at (x, y), whatever is playing. */
    public void draw(Graphics g, int frame, int step, int x, int y) {
        if (g == null || this.image == null || this.steps == null || step < 0 || step >= stepCount(frame)) {
            return;
        }
        int index = this.frameTable.values[frame << 1] + step;
        if (index < 0 || index >= this.steps.length) {
            return;
        }
        short[] pieces = this.steps[index];
        int imageWidth = this.image.getWidth();
        int imageHeight = this.image.getHeight();
        for (int i = 0; i + 3 < pieces.length; i += 4) {
            int cell = pieces[i] << 2;
            int transform = pieces[i + 3];
            if (cell < 0 || cell + 3 >= this.cells.length || transform < 0 || transform > 7) {
                continue;
            }
            int cx = this.cells[cell];
            int cy = this.cells[cell + 1];
            int cw = this.cells[cell + 2];
            int ch = this.cells[cell + 3];
            if (cx < 0 || cy < 0 || cw <= 0 || ch <= 0 || cx + cw > imageWidth || cy + ch > imageHeight) {
                continue;
            }
            g.drawRegion(this.image, cx, cy, cw, ch, transform, x + pieces[i + 1], y + pieces[i + 2] + this.offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
