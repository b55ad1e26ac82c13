package unnamed;

import javak.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Canvas;

/**
 * The game canvas's base in the auto-key layer. Holding # opens the MIDlet's settings form (a
 * full-screen canvas shows no commands). It keeps the soft, select and direction key codes of the
 * "KEY" record store, and hands key events to keyDown and keyUp, which KeyRepeater also reaches
 * through keyPressed and keyReleased. running is true while the repeater presses keys on it.
 */
public abstract class BaseCanvas extends Canvas {

    public MiDlet midlet = MiDlet.instance;
    public boolean running;
    public KeyBindings keyBindings;

    public BaseCanvas() {
        keyBindings = new KeyBindings(this);
        keyBindings.loadKeyCodes();
    }

    protected void keyPressed(int keyCode) {
        keyDown(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyUp(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        if (keyCode == KEY_POUND) {
            midlet.showSettings(this);
        }
    }

    public void keyDown(int keyCode) {
    }

    public void keyUp(int keyCode) {
    }
}
