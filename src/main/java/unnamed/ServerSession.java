package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import game.SunGameStart;

/**
 * The session with the game server: the outbox of messages and the connection state that the
 * reader, writer and sender share. A message is begun with beginPacket, written to the returned
 * stream and queued with send; the writer thread then asks loadData for one frame:
 * u16 length, tag byte, int serial, message count, and per message u16 length and body. The same
 * frame comes back from the server and SocketClient.readPacket and PacketDispatcher read it.
 */
public final class ServerSession {
    private static ServerSession instance;
    /** The serial the server last gave; every outgoing frame carries it. */
    public static int serial;
    public static String reportUrl;
    /** The descriptor property that points the client at the login server. */
    public static final String LOGIN_SERVER = "Login-Server";

    private final Vector outbox = new Vector();
    private ByteArrayOutputStream message;
    private DataOutputStream stream;
    private Thread composer;
    public byte[] data;
    public boolean sent;
    public boolean dataReady;
    public boolean ready;
    public boolean enabled;
    public boolean waiting;
    public boolean pendingAction;
    public boolean reconnecting;
    public boolean closing;
    public boolean enteringGame;
    public short count;
    public short timeout = 30000;
    public byte type;
    public long lastActivity;
    public long lastPing;
    public NetworkLink connection;

    public static ServerSession getInstance() {
        if (instance == null) {
            instance = new ServerSession();
        }
        return instance;
    }

    /**
     * Starts a message with its command code and returns the stream its fields are written to.
     * Until send, other threads wait, so messages are never interleaved.
     */
    public static DataOutputStream beginPacket(short command) {
        ServerSession session = getInstance();
        synchronized (session) {
            while (session.composer != null && session.composer != Thread.currentThread() && session.composer.isAlive()) {
                try {
                    session.wait(100L);
                } catch (InterruptedException e) {
                }
            }
            session.composer = Thread.currentThread();
            session.message = new ByteArrayOutputStream();
            session.stream = new DataOutputStream(session.message);
            try {
                session.stream.writeShort(command);
            } catch (IOException e) {
            }
            return session.stream;
        }
    }

    /** Queues the message begun last; the writer thread sends it. */
    public synchronized void send() {
        if (this.message != null) {
            this.outbox.addElement(this.message.toByteArray());
            this.message = null;
            this.stream = null;
        }
        this.composer = null;
        this.sent = true;
        notifyAll();
    }

    /** Builds the frame of up to 127 queued messages into data; more stay queued for the next. */
    public synchronized void loadData() {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        int n = Math.min(this.outbox.size(), 127);
        try {
            out.writeByte(0);
            out.writeInt(serial);
            out.writeByte(n);
            for (int i = 0; i < n; i++) {
                byte[] body = (byte[]) this.outbox.elementAt(0);
                this.outbox.removeElementAt(0);
                out.writeShort(body.length);
                out.write(body);
            }
            byte[] content = frame.toByteArray();
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            new DataOutputStream(whole).writeShort(content.length);
            whole.write(content);
            this.data = whole.toByteArray();
        } catch (IOException e) {
        }
        if (!this.outbox.isEmpty()) {
            this.sent = true;
        }
    }

    public synchronized void clearData() {
        this.data = null;
    }

    /**
     * Opens the server link: 1 the login server (the descriptor's Login-Server property, else
     * url), 2 the gateway the login server named in reply 751 (url is then its key).
     */
    public void connect(byte type, String url) {
        GameData.connectionType = type;
        if (type == 2) {
            url = "socket://" + GameState.gatewayHost + ":" + GameState.gatewayPort;
        } else if (SunGameStart.getInstance().getAppProperty(LOGIN_SERVER) != null) {
            url = SunGameStart.getInstance().getAppProperty(LOGIN_SERVER);
        }
        final SocketClient client = SocketClient.getInstance();
        client.setUrl(url);
        this.connection = client;
        new Thread() {
            public void run() {
                // The last link's reader and writer end first, so they never touch the new streams;
                // what was queued meanwhile (the gateway login after 751) is flagged again.
                client.awaitStopped();
                resend();
                client.setRunning(true);
                client.open();
            }
        }.start();
    }

    private synchronized void resend() {
        this.sent = !this.outbox.isEmpty();
    }

    /** Closes the link and drops what was not sent. */
    public synchronized void connect(NetworkLink link) {
        link.setRunning(false);
        link.close2();
        this.sent = false;
        this.ready = false;
        this.outbox.removeAllElements();
    }

    /** The link failed: it is closed and the disconnect dialog shows. */
    public void handleConnectFailure(NetworkLink link) {
        if (!link.isRunning()) {
            return;
        }
        connect(link);
        this.pendingAction = false;
        ChatManager.getInstance().setBusy(false);
        ScreenManager.getInstance().setScreen((byte) 7);
        DialogManager.getInstance().showMessage((byte) 7, "Không thể kết nối đến máy chủ", (byte) 2);
    }

    /** A connect that never completed is given up. */
    public void processPending() {
        this.waiting = false;
        handleConnectFailure(this.connection);
    }

    /** The top-up step by text message. Billing is not rebuilt: nothing is sent, nothing paid. */
    public static void connect(String number, String text, String note, byte mode) {
    }

    /** A report to the web: the address is requested and the answer dropped. */
    public static void fetchUrl(final String url) {
        new Thread() {
            public void run() {
                try {
                    HttpConnection connection = (HttpConnection) Connector.open(url);
                    try {
                        connection.getResponseCode();
                    } finally {
                        connection.close();
                    }
                } catch (Exception e) {
                    System.err.println("Exception!! fetchUrl: " + e.toString());
                }
            }
        }.start();
    }
}
