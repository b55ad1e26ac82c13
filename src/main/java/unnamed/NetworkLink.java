package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen layer (reset, setActive, paint, sendCommand each frame with the elapsed ms, dispose) or
 * the transport (close2 closes the streams and open connects to the url from setUrl). The
 * transport members do nothing for a screen.
 */
public interface NetworkLink {
   void reset();

   void setActive(boolean active);

   void paint(Graphics g);

   void sendCommand(int command);

   void dispose();

   default void open() {
   }

   default void setUrl(String url) {
   }

   default void close2() {
   }

   default boolean isRunning() {
      return false;
   }

   default void setRunning(boolean val) {
   }
}
