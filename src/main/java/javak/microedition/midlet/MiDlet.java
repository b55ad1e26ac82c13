package javak.microedition.midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.GameCanvas;
import unnamed.KeyRepeater;

/**
 * Base class of the game's MIDlet: the auto-key layer. It holds the settings form (key code,
 * delay, interval in ms and a key list "code:seconds,..."), which a BaseCanvas opens; from the
 * form's commands it starts the key detection canvas, and starts or stops the KeyRepeater on the
 * game canvas the form was opened from.
 */
public abstract class MiDlet extends MIDlet implements CommandListener {

    public static MiDlet instance;
    public Display display;
    public Form settingsForm;
    public TextField keyCodeField;
    public TextField delayField;
    public TextField intervalField;
    public TextField keyListField;
    public Command detectCommand;
    public Command startCommand;
    public Command stopCommand;
    private BaseCanvas game;

    public MiDlet() {
        instance = this;
        display = Display.getDisplay(this);
        keyCodeField = new TextField("M\u00e3 ph\u00edm", "", 6, TextField.ANY);
        delayField = new TextField("Tr\u1ec5", "0", 6, TextField.NUMERIC);
        intervalField = new TextField("Chu k\u1ef3 (ms)", "1000", 6, TextField.NUMERIC);
        keyListField = new TextField("Ph\u00edm (m\u00e3:gi\u00e2y,...)", "", 100, TextField.ANY);
        settingsForm = new Form("Auto");
        settingsForm.append(keyCodeField);
        settingsForm.append(delayField);
        settingsForm.append(intervalField);
        settingsForm.append(keyListField);
        detectCommand = new Command("D\u00f2 ph\u00edm", Command.SCREEN, 1);
        startCommand = new Command("Ch\u1ea1y", Command.OK, 2);
        stopCommand = new Command("D\u1eebng", Command.BACK, 3);
        settingsForm.addCommand(detectCommand);
        settingsForm.addCommand(startCommand);
        settingsForm.addCommand(stopCommand);
        settingsForm.setCommandListener(this);
    }

    public void showSettings(BaseCanvas canvas) {
        game = canvas;
        display.setCurrent(settingsForm);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == detectCommand) {
            display.setCurrent(new GameCanvas(this));
        } else {
            KeyRepeater repeater = c == startCommand && !game.running ? new KeyRepeater(game) : null;
            game.running = c == startCommand;
            if (repeater != null) {
                new Thread(repeater).start();
            }
            display.setCurrent(game);
        }
    }
}
