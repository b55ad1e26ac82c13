/*
 * Loading screen: it hides the main view and paints a progress bar with two animated sprites plus
 * a scrolling, wrapped hint, then switches to screen 6 once progress reaches 100. reset loads the
 * sprites and picks a hint from GameState, and moves to screen 7 when a battle screen exists.
 * setTargetProgress raises the goal, and sendCommand, given elapsed milliseconds, advances the
 * animations, progress and scroll delay that paint then reads. dispose clears the static instance
 * and unhides the main view.
 */
package unnamed;

import game.SunGameStart;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements NetworkLink {

    public static LoadingScreen instance;
    private int targetProgress = 0;
    private int progress = 0;
    private int progressStep = 1;
    private byte frame;
    private int frameTimer;
    private Sprite loadingAnimTop;
    private Sprite loadingAnimBottom;
    private String[] lines;
    private int lineWidth;
    private int scrollOffset;
    private int scrollTimeLeft;

    public LoadingScreen() {
        instance = this;
        reset();
    }

    @Override
    public final void reset() {
        SunGameStart.display.setCurrent(ChatManager.getInstance());
        ChatManager.getInstance().mainHidden = true;
        ChatManager.getInstance().setBusy(false);
        this.targetProgress = 0;
        this.progress = 0;
        this.frame = 0;
        this.frameTimer = 200;
        this.loadingAnimTop = ImageLoader.loadSprite(2, ImageLoader
                .buildKey("loading1", "loading1"), "loading1", "loading1", "ui");
        this.loadingAnimTop.setFrame(0);
        this.loadingAnimBottom = ImageLoader.loadSprite(2, ImageLoader
                .buildKey("loading", "loading"), "loading", "loading", "ui");
        this.loadingAnimBottom.setFrame(0);
        if (GameState.getInstance().stringsC != null) {
            // The hint is wrapped to the bar width so it sits under the bar; without stringsC,
            // lines stays unset and paint skips the text.
            String t = GameState.getInstance().stringsC[ScreenManager
                            .random(0, GameState.getInstance().shortD)];
            this.lineWidth = (short) (GameData.viewWidth - 40);
            this.lines = TextUtil.wrapText(t, this.lineWidth);
            resetScroll();
        }
        if (ChatManager.getInstance().battleScreen != null) {
            ScreenManager.getInstance().setScreen(7);
        }
    }

    @Override
    public final void setActive(boolean active) {
    }

    public static LoadingScreen getInstance() {
        return instance;
    }

    @Override
    public final void paint(Graphics g) {
        DrawUtil.fillRect(0, 0, GameData.viewWidth,
                GameData.viewHeight, 13866046);
        DrawUtil.drawRect(0, 0, GameData.viewWidth,
                GameData.viewHeight, 8612165);
        if (this.loadingAnimTop != null) {
            this.loadingAnimTop.draw(g, GameData.viewWidth
                    / 2, GameData.viewHeight / 2);
        }
        LoadingScreen inst = this;
        // The bar sits at two thirds of the height: with viewHeight 320, y = 106 << 1 = 212.
        short y = (short) (GameData.viewHeight / 3 << 1);
        short barWidth = (short) (GameData.viewWidth - 40);
        short fillWidth;
        // The fill scales with progress over barWidth - 10: with viewWidth 240, barWidth is 200,
        // so 50% gives fillWidth 95. Negative results clamp to 0.
        if ((fillWidth = (short) ((barWidth - 10) * inst.progress / 100)) < 0) {
            fillWidth = 0;
        }

        DrawUtil.drawRoundRect(20, y, barWidth, 20, 4, 4, 16777215);
        DrawUtil.fillRoundRect(21, y + 1, barWidth - 2, 18, 4, 4, 8612165);
        DrawUtil.drawRoundRect(21, y + 1, barWidth - 2, 18, 4, 4, 13866046);
        DrawUtil.fillRect(22, y + 2, fillWidth - 3, 17, 1819385);
        DrawUtil.drawLine(22, y + 3, fillWidth + 20 - 2,
                y + 3, 5830653);
        DrawUtil.drawLine(22, y + 20 - 2, fillWidth + 20
                - 2, y + 20 - 2, 556194);
        if (inst.loadingAnimBottom != null) {
            // The bottom sprite follows the fill edge, 25 px to the right of fillWidth.
            inst.loadingAnimBottom.draw(g, fillWidth + 20 + 5, y + 20);
        }

        if (inst.lines != null) {
            int textY = (GameData.viewHeight / 3 << 1) + 20 + GameData.viewHeight / 20;
            int x = GameData.viewWidth >> 1;
            int h = GameData.fontHeight << 1;
            DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
            DrawUtil.setClip(0, textY, GameData.viewWidth, GameData.fontHeight << 1);
            // Scroll the hint text upwards once its display delay has run out
            if (inst.scrollTimeLeft <= 0 && inst.lines.length * GameData.fontHeight > h) {
                // The text scrolls only when it is taller than the two-line window. It moves 2 px
                // per paint, and once the whole block has passed above the window it restarts at
                // h, just below it. For example, with 3 lines at fontHeight 15 it wraps after the
                // offset passes -45 and resets to 30.
                inst.scrollOffset -= 2;
                if (inst.scrollOffset < -(inst.lines.length * GameData.fontHeight)) {
                    inst.scrollOffset = h;
                }
            }

            for (int i = 0; i < inst.lines.length; ++i) {
                DrawUtil.drawString(inst.lines[i], x, textY + i * GameData.fontHeight + inst.scrollOffset, 0, 17);
            }
            DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        }
    }

    @Override
    public final void sendCommand(int dt) {
        if (this.loadingAnimTop != null) {
            this.loadingAnimTop.update();
        }
        if (this.loadingAnimBottom != null) {
            this.loadingAnimBottom.update();
        }

        if (this.frameTimer > 0) {
            this.frameTimer -= dt;
        } else {
            this.frameTimer = 200;
            ++this.frame;
            if (this.frame > 3) {
                this.frame = 0;
            }
        }

        // progress climbs by progressStep per call and is capped at 100. The switch to screen 6
        // only happens on a later call, after progress has caught up with the target and is at
        // least 100.
        if (this.progress < this.targetProgress) {
            LoadingScreen inst = this;
            inst.progress += this.progressStep;
            if (this.progress > 100) {
                this.progress = 100;
            }
        } else if (this.progress >= 100) {
            ScreenManager.getInstance().setScreen(6);
        }

        // While weatherType is not 1 and no ping has been recorded, a pending action idle for more
        // than 60000 ms marks the session waiting and is handed to processPending.
        if (GameData.weatherType != 1 && ServerSession.getInstance().lastPing == 0L) {
            long elapsed = System.currentTimeMillis() - ServerSession.getInstance().lastActivity;
            if (ServerSession.getInstance().pendingAction && elapsed > 60000L) {
                ServerSession.getInstance().waiting = true;
                ServerSession.getInstance().processPending();
            }
        }
        if (this.scrollTimeLeft > 0) {
            this.scrollTimeLeft -= dt;
        }
    }

    @Override
    public final void dispose() {
        instance = null;
        // reset() hid the world under the loading screen; it shows again once this one goes.
        ChatManager.getInstance().mainHidden = false;
    }

    public final void setTargetProgress(int target) {
        // Targets only move up, and progress first jumps to the old target: setting 40 and then 70
        // makes progress 40, from where it climbs to 70.
        if (this.targetProgress < target) {
            this.progress = this.targetProgress;
            this.targetProgress = target;
        }
    }

    private void resetScroll() {
        this.scrollOffset = 0;
        // modeD is in seconds; it is converted to ms so that sendCommand's dt countdown can
        // consume it.
        this.scrollTimeLeft = GameState.getInstance().modeD * 1000;
    }
}
