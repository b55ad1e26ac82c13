/*
 * Sends timed ping packets while connected. Every maxFps milliseconds it initialises PacketSender
 * if needed, then sends packet 15365 carrying a sequence number and the send time, and stores a
 * timeout message under that number. The loop ends on disconnect or once selectedIndex reaches
 * frameSkip.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

final class HeartbeatThread extends Thread {

    HeartbeatThread() {
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();

        while (GameData.connected && GameData.selectedIndex < GameData.frameSkip) {
            if ((int) (System.currentTimeMillis() - now) >= GameData.maxFps) {
                now = System.currentTimeMillis();
                PacketSender mainController = PacketSender.instance;
                if (!mainController.initialized) {
                    mainController.initialize();

                }

                try {
                    DataOutputStream packet = ServerSession.beginPacket((short) 15365);
                    // The counter is incremented before it is written, so the first ping carries 1
                    // and each hashtable key matches its packet's number.
                    GameData.selectedIndex++;
                    long pingValue = System.currentTimeMillis();
                    packet.writeInt(GameData.selectedIndex);
                    packet.writeLong(pingValue);
                    // Timeout message shown if no reply arrives for this request
                    GameData.activeHashtable.put(GameData.selectedIndex, "Yêu cầu đã hết thời gian chờ.\n");
                    ServerSession.getInstance().send();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
