package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Transport abstraction. close2 closes the streams and open connects to the url from setUrl.
 */
public interface NetworkLink {
   void reset();

   void setActive(boolean active);

   void paint(Graphics g);

   void sendCommand(int command);

   void dispose();

   void open();

   void setUrl(String url);

   void close2();

   boolean isRunning();

   void setRunning(boolean val);
}
