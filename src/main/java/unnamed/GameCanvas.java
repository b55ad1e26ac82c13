/*
 * Full-screen canvas that paints a white screen with one centred black line of text. On any key
 * press it hands the pressed key code to the midlet's settings form.
 */
package unnamed;

import javak.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    private MiDlet midlet;

    public final void paint(Graphics g) {
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x00000000);
        g.drawString("\u00c2\u0301n phi\u0301m b\u00e2\u0301t ki\u0300...", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * The key code is written as a decimal string, so negative codes keep their sign. The delay
     * field is reset to zero before the form is shown.
     */
    public final void keyPressed(int keyCode) {
        midlet.keyCodeField.setString(String.valueOf(keyCode));
        midlet.delayField.setString("0");
        midlet.display.setCurrent(midlet.settingsForm);
    }

    public GameCanvas(MiDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }
}
