/*
 * Presses configured keys on a game canvas in round-robin order until the game stops running. Each
 * time the cycle interval passes, one key is checked. That key is pressed and released only if its
 * own delay has passed since its last press.
 */
package unnamed;

import java.util.Vector;

public final class KeyRepeater
    implements Runnable
{

    /**
     * Splits on every occurrence of c and keeps empty pieces, so the result always has at least
     * one element; for example "a,,b" gives a, empty, b.
     */
    private static String[] split(String s, char c)
    {
        Vector vector = new Vector();
        int i;
        while ((i = s.indexOf(c)) != -1)
        {
            vector.addElement(s.substring(0, i));
            s = s.substring(i + 1);
        }
        vector.addElement(s);
        String as[] = new String[vector.size()];
        vector.copyInto(as);
        return as;
    }

    /**
     * With two keys and a 100 ms interval, each key is checked about every 200 ms. Because
     * lastPressed starts at zero, every key fires on its first check.
     */
    public final void run()
    {
        while (game.running)
        {
            if (System.currentTimeMillis() - lastCycle >= cycleMillis)
            {
                if (System.currentTimeMillis() - keys[index].lastPressed >= keys[index].delayMillis)
                {
                    game.keyPressed(keys[index].keyCode);
                    game.keyReleased(keys[index].keyCode);
                    keys[index].lastPressed = System.currentTimeMillis();
                }
                lastCycle = System.currentTimeMillis();
                index++;
                index %= keys.length;
            }
            try
            {
                Thread.sleep(30L);
            }
            catch (Exception _ex)
            {
            }
        }
    }

    public KeyRepeater(BaseCanvas basecanvas)
    {
        game = basecanvas;
        // The interval text is parsed as milliseconds.
        cycleMillis = Long.parseLong(game.midlet.intervalField.getString());
        // Key list has the form "keyCode:seconds,keyCode:seconds,..."
        String as[] = split(basecanvas.midlet.keyListField.getString(), ',');
        keys = new KeyTiming[as.length];
        for (int i = 0; i < keys.length; i++)
        {
            String s = as[i];
            // Seconds become milliseconds, so "42:5" repeats key 42 every 5000 ms. An entry
            // without a colon, or with non-numeric text, throws here.
            keys[i] = new KeyTiming(Integer.parseInt(split(s, ':')[0]), Long.parseLong(split(s, ':')[1]) * 1000L);
        }

    }

    private long cycleMillis;
    private long lastCycle;
    private KeyTiming keys[];
    private int index;
    private BaseCanvas game;
}
