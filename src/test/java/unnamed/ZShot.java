package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

/** Scratch: paints the canvas into /tmp/shots/NAME.png, scaled 3x. */
public class ZShot {
    static synchronized void shot(String name) throws Exception {
        Image img = Image.createImage(GameData.screenWidth, GameData.screenHeight);
        synchronized (StartTest.class) {
            ChatManager.getInstance().paint(img.getGraphics());
        }
        int w = img.getWidth(), h = img.getHeight();
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        BufferedImage out = new BufferedImage(w * 3, h * 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h * 3; y++) for (int x = 0; x < w * 3; x++) out.setRGB(x, y, rgb[(y / 3) * w + x / 3]);
        ImageIO.write(out, "png", new File("/tmp/shots/" + name + ".png"));
    }
}
