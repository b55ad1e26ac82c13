package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Weather effect: a field of flakes drifting down over the whole screen (GameState.waypoint on
 * the map, LoginScreen's front and back effects). start sets it going, update moves it by the
 * milliseconds since the last frame, draw paints it in screen space, hide clears it.
 *
 * No weather art or table is left, so the flakes are plain 2x2 white dots, and this is the
 * reading of the two start arguments: type is the strength (8 flakes per step, at most 96; 0 or
 * less shows nothing), variant the drift (0 to the left, anything else to the right).
 */
public class Animation {

    private boolean visible;
    /** Flake positions, in thousandths of a pixel. */
    private int[] flakeX;
    private int[] flakeY;
    /** Flake speeds, in pixels per second. */
    private int[] speedX;
    private int[] speedY;

    /** Starts the effect of the given type and variant, replacing any that was showing. */
    public void start(byte type, byte variant) {
        if (type <= 0) {
            hide();
            return;
        }
        int count = type * 8;
        if (count > 96) {
            count = 96;
        }
        int width = Math.max(1, (int) GameData.screenWidth);
        int height = Math.max(1, (int) GameData.screenHeight);
        this.flakeX = new int[count];
        this.flakeY = new int[count];
        this.speedX = new int[count];
        this.speedY = new int[count];
        for (int i = 0; i < count; i++) {
            this.flakeX[i] = ScreenManager.random(0, width) * 1000;
            this.flakeY[i] = ScreenManager.random(0, height) * 1000;
            this.speedY[i] = ScreenManager.random(30, 90);
            int drift = ScreenManager.random(0, 20);
            this.speedX[i] = variant == 0 ? -drift : drift;
        }
        this.visible = true;
    }

    /** Moves the flakes by elapsed milliseconds; a flake leaving an edge comes back at the opposite one. */
    public void update(int elapsed) {
        if (!this.visible || elapsed <= 0) {
            return;
        }
        if (elapsed > 1000) {
            elapsed = 1000;
        }
        int width = Math.max(1, (int) GameData.screenWidth) * 1000;
        int height = Math.max(1, (int) GameData.screenHeight) * 1000;
        for (int i = 0; i < this.flakeX.length; i++) {
            this.flakeX[i] = (this.flakeX[i] + this.speedX[i] * elapsed) % width;
            if (this.flakeX[i] < 0) {
                this.flakeX[i] += width;
            }
            this.flakeY[i] += this.speedY[i] * elapsed;
            if (this.flakeY[i] >= height) {
                this.flakeY[i] %= height;
                this.flakeX[i] = ScreenManager.random(0, width / 1000) * 1000;
            }
        }
    }

    public void draw(Graphics g) {
        if (!this.visible || g == null) {
            return;
        }
        int color = g.getColor();
        g.setColor(0xFFFFFF);
        for (int i = 0; i < this.flakeX.length; i++) {
            g.fillRect(this.flakeX[i] / 1000, this.flakeY[i] / 1000, 2, 2);
        }
        g.setColor(color);
    }

    /** Clears the effect; draw shows nothing until start is called again. */
    public void hide() {
        this.visible = false;
        this.flakeX = null;
        this.flakeY = null;
        this.speedX = null;
        this.speedY = null;
    }
}
