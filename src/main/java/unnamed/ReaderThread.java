/*
 * Polls the client's input every 10 ms while its running flag is set, reads each available
 * length-prefixed packet and queues it on the packet dispatcher. A null packet is handled by
 * session state: an enabled session reports a connect failure, and otherwise the session's type
 * counter rises. With connectionType 1, failure is reported once that counter passes 10; any other
 * type clears the session flags and shows a disconnect dialog. An exception inside a pass closes
 * the link and retries or reports failure. An exception escaping the loop clears running, which
 * also ends the writer loop.
 */
package unnamed;

final class ReaderThread extends Thread {
   private SocketClient client;

   ReaderThread(SocketClient client) {
      this.client = client;
   }

   @Override
   public final void run() {
      try {
         while (this.client.running) {
            try {
               // Reading only when bytes are already waiting keeps the loop from blocking in
               // readShort, so it keeps sleeping and can notice running turning false.
               if (this.client.input.available() > 0) {
                  byte[] packet = this.client.readPacket();
                  if (GameData.debugMode) {

                  }

                  if (packet != null) {
                     PacketDispatcher.instance.enqueue(packet);
                  } else if (ServerSession.getInstance().enabled) {
                     ServerSession.getInstance().handleConnectFailure(SocketClient.getInstance());
                  } else {
                     // With connectionType 1, each null packet counts toward the limit of 10
                     // checked below, so failure is reported on the eleventh.
                     ServerSession.getInstance().type++;
                     if (GameData.connectionType == 1) {
                        if (ServerSession.getInstance().type > 10) {
                           ServerSession.getInstance().handleConnectFailure(SocketClient.getInstance());
                        }
                     } else {
                        ServerSession.getInstance().sent = false;
                        ServerSession.getInstance().ready = false;
                        ChatManager.getInstance().setBusy(false);
                        if (!LoginScreen.getInstance().active) {
                           ScreenManager.getInstance().setScreen((byte)7);
                           DialogManager.getInstance().showMessage((byte)7, "Đã ngắt kết nối khỏi máy chủ (1001)", (byte)2);
                        } else {
                           ScreenManager.getInstance().setScreen((byte)7);
                           DialogManager.getInstance().showMessage((byte)7, "Đã ngắt kết nối khỏi máy chủ (1002)", (byte)2);
                        }
                     }
                  }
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
                  // retryCount is shared with the writer thread. On the first failure it becomes
                  // 1, and dataReady makes the writer resend; because retryCount is not 0, the
                  // writer skips loadData and resends the old data. A second failure reports the
                  // connect failure.
                  client.retryCount = (byte)(client.retryCount + 1);
                  if (client.retryCount < 2) {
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
         // Clearing the shared flag ends this loop and the writer's loop.
         client.running = false;
      }
   }
}
