/*
 * Single socket transport behind NetworkLink, whose screen methods are all empty here. setUrl
 * stores a socket URL. open records session timestamps, connects, takes the connection's streams
 * and starts one WriterThread and one ReaderThread. Both threads loop only while running is true,
 * so running must be set through setRunning before open or the threads end at once. The threads
 * share the streams and retryCount with this object, and readPacket is what the reader uses to
 * pull frames. close2 tears down the streams and connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Graphics;

public final class SocketClient implements NetworkLink {
   /**
    * Read by both I/O threads on every pass, and cleared by either one when an exception escapes
    * its loop.
    */
   public volatile boolean running = false;
   private static SocketClient instance;
   private String url;
   volatile OutputStream output;
   volatile DataInputStream input;
   private volatile SocketConnection connection;
   /**
    * Failed send attempts since the last success; 0 tells the writer to load fresh session data
    * before sending.
    */
   byte retryCount;
   private WriterThread writer;
   private ReaderThread reader;

   public static SocketClient getInstance() {
      if (instance == null) {
         instance = new SocketClient();
      }

      return instance;
   }

   @Override
   public final void setUrl(String url) {
      if (url != null) {
         if (url.startsWith("socket://")) {
            this.url = url.substring(9, url.length());
         } else {
            this.url = url;
         }

         this.url = "socket://" + this.url;
      }
   }

   @Override
   public final void close2() {
      try {
         if (this.output != null) {
            this.output.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      // Each field is nulled even when its close fails, so readPacket then sees no input and
      // returns null.
      this.output = null;

      try {
         if (this.input != null) {
            this.input.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      this.input = null;

      try {
         if (this.connection != null) {
            this.connection.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      this.connection = null;
   }

   @Override
   public final void open() {
      try {
         // lastPing is zeroed before connecting and stamped once Connector.open returns, so a zero
         // value marks a connect still in progress.
         ServerSession.getInstance().lastActivity = System.currentTimeMillis();
         ServerSession.getInstance().lastPing = 0L;
         ServerSession.getInstance().pendingAction = true;
         SocketConnection connection = (SocketConnection)Connector.open(this.url);
         this.connection = connection;
         ServerSession.getInstance().lastPing = System.currentTimeMillis();
         this.output = ((OutputConnection)connection).openOutputStream();
         this.input = ((InputConnection)connection).openDataInputStream();
      } catch (Exception e) {
         // A failed connect is only printed. The threads still start, and their first use of a
         // null stream throws into their own failure handling.
         e.printStackTrace();
      }

      this.writer = new WriterThread(this);
      this.reader = new ReaderThread(this);
      // A new link starts with no failed attempts, so the writer loads fresh data on its first
      // send.
      this.retryCount = 0;
      this.writer.start();
      this.reader.start();
   }

   /** Waits until the reader and writer of the last link have seen running false and ended. */
   final void awaitStopped() {
      try {
         if (this.writer != null) {
            this.writer.join();
            this.reader.join();
         }
      } catch (InterruptedException e) {
      }
   }

   /**
    * Reads a 2-byte big-endian length, then blocks until that many bytes arrive. It returns null
    * on any I/O error.
    */
   public final byte[] readPacket() {
      if (this.input == null) {
         return null;
      } else {
         int length = 0;

         try {
            // packet length is an unsigned 16-bit prefix
            length = this.input.readShort() & '\uffff';
         } catch (IOException e) {
            e.printStackTrace();
            return null;
         }

         byte[] packet = null;

         try {
            packet = new byte[length];
            this.input.readFully(packet);
         } catch (IOException e) {
            e.printStackTrace();
            return null;
         }

         return packet;
      }
   }

   @Override
   public final boolean isRunning() {
      return this.running;
   }

   @Override
   public final void setRunning(boolean val) {
      this.running = val;
   }

   @Override
   public final void reset() {
   }

   @Override
   public final void setActive(boolean active) {
   }

   @Override
   public final void paint(Graphics g) {
   }

   @Override
   public final void sendCommand(int command) {
   }

   @Override
   public final void dispose() {
   }
}
