/*
 * Send loop for a SocketClient, sleeping 10 ms per pass while running is set. Each pass adds 50 to
 * the session's count. When the session marks data sent or ready, both flags are cleared and the
 * session data is written and flushed, then cleared. Fresh data is loaded first only if retryCount
 * is 0. Otherwise, when count reaches the session timeout and the session is ready, a heartbeat is
 * sent and count restarts. Exceptions close the link and either mark data for one resend or report
 * a connect failure, matching the reader thread.
 */
package unnamed;

final class WriterThread extends Thread {
   private SocketClient client;

   WriterThread(SocketClient client) {
      this.client = client;
   }

   @Override
   public final synchronized void run() {
      try {
         while (this.client.running) {
            try {
               short elapsed = ServerSession.getInstance().count;
               ServerSession.getInstance();
               // With a timeout of 1000, for example, an idle link sends a heartbeat after 20
               // passes.
               ServerSession.getInstance().count = (short)(elapsed + 50);
               if (ServerSession.getInstance().sent || ServerSession.getInstance().dataReady) {
                  ServerSession.getInstance().sent = false;
                  ServerSession.getInstance().dataReady = false;
                  // On a retry the previous data is still in the session and is resent unchanged.
                  if (this.client.retryCount == 0) {
                     ServerSession.getInstance().loadData();
                  }

                  this.client.output.write(ServerSession.getInstance().data);
                  this.client.output.flush();
                  if (GameData.debugMode) {

                  }

                  ServerSession.getInstance().clearData();
                  // A successful write resets the shared failure count, so the next send loads
                  // fresh data.
                  this.client.retryCount = 0;
               } else if (ServerSession.getInstance().count >= ServerSession.getInstance().timeout && ServerSession.getInstance().ready) {
                  ServerSession.getInstance();
                  PacketSender.sendHeartbeat();
                  ServerSession.getInstance().count = 0;
               }

               sleep(10L);
            } catch (Exception e) {
               ServerSession.getInstance().connection.close2();
               ServerSession.getInstance().sent = false;
               if (ServerSession.getInstance().enabled) {
                  if (ServerSession.getInstance().waiting) {
                     ServerSession.getInstance().processPending();
                  } else {
                     ServerSession.getInstance().handleConnectFailure(SocketClient.getInstance());
                  }
               } else {
                  // The first failure makes retryCount 1 and sets dataReady, so the next pass
                  // resends. A second consecutive failure reports the connect failure.
                  this.client.retryCount = (byte)(this.client.retryCount + 1);
                  if (this.client.retryCount < 2) {
                     ServerSession.getInstance().dataReady = true;
                  } else {
                     ServerSession.getInstance().handleConnectFailure(SocketClient.getInstance());
                  }
               }

               e.printStackTrace();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.client.running = false;
      }
   }
}
