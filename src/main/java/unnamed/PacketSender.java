/*
 * Builds and sends the client's requests to the game server. Most methods open a packet with
 * ServerSession.beginPacket(code), which returns a DataOutputStream. The method writes fields into
 * it in the exact order the server reads them, then calls ServerSession.getInstance().send() to
 * transmit it. Write errors are caught and printed, so callers get no failure signal. The instance
 * methods call initialize() first when the connection has not been opened, while the static
 * methods assume a session already exists. Many packets start with a sub-command byte that decides
 * which later fields are present, and the 11521 object-action family records its target in
 * GameController before writing.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class PacketSender {
	
	/**
	 * Set by the constructor, so it points at the most recently constructed PacketSender.
	 */
	public static PacketSender instance;
	/**
	 * Stays false until initialize() runs. The instance send methods test it so that the first
	 * account-level request opens the connection.
	 */
	public boolean initialized = false;
	
	public PacketSender() {
		instance = this;
	}
	
	/**
	 * Opens the server connection: it creates a PacketDispatcher, then connects with type byte 1
	 * to an address that ScreenManager unscrambles and decodes. The flag is set before connect, so
	 * later instance calls skip initialize from then on.
	 */
	public final void initialize() {
		this.initialized = true;
		ServerSession.getInstance();
		new PacketDispatcher();
		ServerSession.getInstance().connect((byte)1, ScreenManager.decodeText(ScreenManager.unscramble("0x390x450x450x410x690x5e0x5e0x440x380x490x3b0x5c0x380x440x3b0x410x600x5d0x440x460x3f0x380x320x3e0x360x5d0x340x400x5d0x460x320x690x660x5f0x5f0x5f0x5e0x490x3b0x300x3d0x400x380x3a0x3f0x5e0x490x3b0x300x3d0x400x380x3a0x3f")));
	}
	
	/** Acknowledges the character list (750); the appearance tables (738) follow. */
	public static void sendCharacterAck() {
		// The packet has only a header: beginPacket sets the code, and send transmits it with an
		// empty body. No stream write happens, so there is no IOException to catch.
		ServerSession.beginPacket((short)738);
		ServerSession.getInstance().send();
	}
	
	/** Leaves the world for the character list (750). */
	public static void exitToLogin() {
		ServerSession.beginPacket((short)750);
		ServerSession.getInstance().send();
	}
	
	/** Asks to enter the world on map mapId; the map (10754) follows. */
	public static void sendEnterGame(final int mapId) {
		try {
			// DataOutputStream writes the int as four big-endian bytes. For example, mapId 258
			// goes out as 00 00 01 02.
			ServerSession.beginPacket((short)10752).writeInt(mapId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sends an empty packet with code 5120 and no payload. Like the other body-less senders, it
	 * needs no try block.
	 */
	public static void sendHeartbeat() {
		ServerSession.beginPacket((short)5120);
		ServerSession.getInstance().send();
	}
	
	/**
	 * Opens the connection lazily if needed, then sends the empty 661 packet.
	 */
	public final void sendRefresh() {
		if(!this.initialized) {
			this.initialize();
		}
		ServerSession.beginPacket((short)661);
		ServerSession.getInstance().send();
	}
	
	/**
	 * Only forwards to Log.flush; no packet is built or sent.
	 */
	public static void flushLog() {
		Log.flush();
	}
	
	/**
	 * Opens the connection if needed, then sends account, password, GameData.serverName, the fixed
	 * int 1 and the type byte, in that order. Each writeUTF adds a 2-byte length before the
	 * modified UTF-8 bytes. A string that encodes to more than 65535 bytes throws
	 * UTFDataFormatException, which is caught here, so send is skipped.
	 */
	public final void sendAccountLogin(final String account, final String password, final byte type) {
		if(!this.initialized) {
			this.initialize();
		}
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)610)).writeUTF(account);
			per.writeUTF(password);
			per.writeUTF(GameData.serverName);
			per.writeInt(1);
			per.writeByte(type);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * The wire order differs from the parameter order: level is written first, then objectId, then
	 * itemCount. The server name, the int 1, gameVersion as decimal text and the platform string
	 * follow.
	 */
	public final void sendCharacterCreate(final String objectId, final String itemCount, final String level) {
		if(!this.initialized) {
			this.initialize();
		}
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)618)).writeUTF(level);
			per.writeUTF(objectId);
			per.writeUTF(itemCount);
			per.writeUTF(GameData.serverName);
			per.writeInt(1);
			per.writeUTF(String.valueOf(GameData.gameVersion));
			per.writeUTF(GameData.platform);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Writes three 2-byte shorts, so the body is 6 bytes, under code 10754.
	 */
	public static void sendCoordinates(final short x, final short y, final short z) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)10754)).writeShort(x);
			per.writeShort(y);
			per.writeShort(z);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Writes the three strings in argument order after opening the connection if needed.
	 */
	public final void sendRegisterRequest(final String s, final String s2, final String s3) {
		if(!this.initialized) {
			this.initialize();
		}
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)614)).writeUTF(s);
			per.writeUTF(s2);
			per.writeUTF(s3);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendVersionCheck() {
		try {
			// GameData.mapId is written as a 2-byte short, so only its low 16 bits reach the
			// server.
			ServerSession.beginPacket((short)660).writeShort(GameData.mapId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Writes b4 first, then the string, then b, b2 and b3 each raised by one, and finally
	 * GameData.protocolVersion.
	 */
	public static void sendSlotUpdate(final String s, final byte b, final byte b2, final byte b3, final byte b4) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)619)).writeByte(b4);
			per.writeUTF(s);
			// The addition happens in int and writeByte keeps the low 8 bits. For example, b = 0
			// sends 1, while b = 127 gives 128, which the server reads back as -128 if it treats
			// the byte as signed.
			per.writeByte(b + 1);
			per.writeByte(b2 + 1);
			per.writeByte(b3 + 1);
			per.writeByte(GameData.protocolVersion);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendTargetId(final int b) {
		try {
			ServerSession.beginPacket((short)611).writeInt(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendPlayerReady() {
		try {
			// Sends the protocol version byte under code 10753.
			ServerSession.beginPacket((short)10753).writeByte(GameData.protocolVersion);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
		// This line sits outside the try, so the session's enabled flag is set to true even when
		// the write threw.
		ServerSession.getInstance().enabled = true;
	}
	
	/**
	 * Sends the map's tileCount as a short. The catch covers every Exception, so a
	 * NullPointerException from a null GameMap.instance is printed rather than propagated.
	 */
	public static void sendMapReady() {
		try {
			ServerSession.beginPacket((short)10777).writeShort(GameMap.instance.tileCount);
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens the connection if needed. A packet is built only when GameState.debugFlag is true, so
	 * otherwise nothing is sent.
	 */
	public final void sendModeSwitch(final byte b) {
		if(!this.initialized) {
			this.initialize();
		}
		if(GameState.debugFlag) {
			try {
				final DataOutputStream per;
				(per = ServerSession.beginPacket((short)662)).writeUTF(GameState.emptyText);
				per.writeByte(b);
				ServerSession.getInstance().send();
			}
			catch (IOException it) {
				it.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes a length byte, the raw bytes, then b and b2.
	 */
	public static void sendByteBlob(final byte[] array, final byte b, final byte b2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)1031)).writeByte((byte)array.length);
			for(int i = 0; i < array.length; ++i) {
				per.writeByte(array[i]);
			}
			per.writeByte(b);
			per.writeByte(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * A zero objectId2 means "use the current target": it is replaced by
	 * PlayerUnit.active.targetId, and categoryId is forced to 2. For example, sendItemAction(5, 1,
	 * 0, 3) sends 5, 2, the active target id, 3.
	 */
	public static void sendItemAction(final int objectId, byte categoryId, int objectId2, final byte selectedIndex) {
		if(objectId2 == 0) {
			objectId2 = PlayerUnit.active.targetId;
			categoryId = 2;
		}
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3585)).writeInt(objectId);
			per.writeByte(categoryId);
			per.writeInt(objectId2);
			per.writeByte(selectedIndex);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendAttack(final byte b, final int actionCode) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7169)).writeByte(b);
			per.writeInt(actionCode);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Log.flush runs between the first and second field. It does not touch the packet stream, so
	 * the wire layout is int, byte, int.
	 */
	public static void sendUseItem(final int objectId, final byte categoryId, final int objectId2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7170)).writeInt(objectId);
			Log.flush();
			per.writeByte(categoryId);
			per.writeInt(objectId2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendNameRequest(final String s, final byte b, final String s2) {
		// The cached npcList is cleared before the request is built, so any later use of it sees
		// null until it is filled again.
		GameState.getInstance().npcList = null;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7681)).writeByte(b);
			// The layout depends on b. For example, b = 0 gives [0][s2][s], while any other b
			// gives [b][s] and s2 is ignored.
			if(b == 0) {
				per.writeUTF(s2);
			}
			per.writeUTF(s);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * When b is 1 only the mode byte is sent. For every other b, b2 and b3 follow. sendBuyOption,
	 * sendSellOption and sendWindowAction share this rule under their own codes.
	 */
	public static void sendMoveMode(final byte b, final byte b2, final int b3) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7427)).writeByte(b);
			if(b != 1) {
				per.writeByte(b2);
				per.writeInt(b3);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendTradeAction(final int n, final byte b, final int n2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7445)).writeInt(n);
			per.writeByte(b);
			per.writeInt(n2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendBuyOption(final byte b, final byte b2, final int b3) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7430)).writeByte(b);
			if(b != 1) {
				per.writeByte(b2);
				per.writeInt(b3);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendSellOption(final byte b, final byte b2, final int b3) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7429)).writeByte(b);
			if(b != 1) {
				per.writeByte(b2);
				per.writeInt(b3);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * The body is shaped by b. b = 1 sends only the byte, and b = 2 sends b2, n, the fixed int
	 * 120, n2 and b3 unless b3 is 0. Any other b sends b2 and n.
	 */
	public static void sendSkillUse(final byte b, final byte b2, final int n, final int n2, final byte b3) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7444)).writeByte(b);
			// Because b3 is dropped when it is zero, a b = 2 body is 14 bytes without it and 15
			// bytes with it. The server must tell the two apart by length.
			if(b == 2) {
				per.writeByte(b2);
				per.writeInt(n);
				Log.flush();
				new StringBuilder().append(n);
				// This constant is written whatever the arguments are, between n and n2.
				per.writeInt(120);
				per.writeInt(n2);
				Log.flush();
				new StringBuilder().append(n2);
				if(b3 != 0) {
					per.writeByte(b3);
				}
			}
			else if(b != 1) {
				per.writeByte(b2);
				per.writeInt(n);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Log.flush is called before the packet is built. The wire layout is the same as sendMoveMode,
	 * under code 10754's neighbour 7426.
	 */
	public static void sendWindowAction(final byte b, final byte b2, final int n) {
		Log.flush();
		if(b != 1) {
			new StringBuilder("报文->装备界面操作请求， 操作选项：").append(b).append("位置：").append(b2).append("编号：").append(n);
		}
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7426)).writeByte(b);
			if(b != 1) {
				per.writeByte(b2);
				per.writeInt(n);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * b selects the tail. For b 1, 3 or 6 the short n is written. For b 5 the byte b2 is written,
	 * and for b 8 the short n and int b3 are written. Any other b sends only the leading byte, so
	 * unused arguments are ignored.
	 */
	public static void sendUseAbility(final byte b, final short n, final byte b2, final int b3) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)10784)).writeByte(b);
			if((b == 1) || (b == 3) || (b == 6)) {
				per.writeShort(n);
			}
			else if(b == 5) {
				per.writeByte(b2);
			}
			else if(b == 8) {
				per.writeShort(n);
				per.writeInt(b3);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendIdleRequest() {
		ServerSession.beginPacket((short)1027);
		ServerSession.getInstance().send();
	}
	
	public static void sendRestRequest() {
		try {
			// The fixed value 50 is sent as the only byte.
			ServerSession.beginPacket((short)7477).writeByte(50);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Writes two bytes then two ints, a 10-byte body.
	 */
	public static void sendRangeRequest(final byte b, final byte b2, final int n, final int n2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)1040)).writeByte(b);
			per.writeByte(b2);
			per.writeInt(n);
			per.writeInt(n2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendPlaceItem(final byte b, final int n, final byte b2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)1043)).writeByte(b);
			per.writeInt(n);
			per.writeByte(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendBookInlay(final int n, final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)1048)).writeInt(n);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Uses the 11521 object-action code with action byte 0 and no target field. Unlike the other
	 * 11521 senders, it leaves GameController.targetId unchanged.
	 */
	public static void sendObjectDefault(final int n) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(n);
			per.writeByte(0);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendObjectSimple(final int objectId, final int targetId) {
		// Shorthand for sendObjectAction with action byte 1.
		sendObjectAction(objectId, (byte)1, targetId);
	}
	
	/**
	 * Every 11521 object-action sender starts with int objectId, byte action and int targetId. The
	 * variants differ only in the tail after targetId. targetId is stored in GameController before
	 * writing, so it is updated even when the write fails.
	 */
	public static void sendObjectAction(final int objectId, final byte b, final int targetId) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Adds one trailing byte b2 after the common 11521 header.
	 */
	public static void sendObjectActionExtra(final int objectId, final byte b, final int targetId, final byte b2) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeByte(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Adds byte b2 and int n after the common header. It is used by sendRouteStep for skill and
	 * record ids.
	 */
	private static void sendObjectActionInt(final int objectId, final byte b, final int targetId, final byte b2, final int n) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeByte(b2);
			per.writeInt(n);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Adds two bytes and an int after the common header, for a body of 4+1+4+1+1+4 = 15 bytes.
	 */
	private static void sendObjectActionTwoBytes(final int objectId, final byte b, final int targetId, final byte b2, final byte b3, final int n) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeByte(b2);
			per.writeByte(b3);
			per.writeInt(n);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Adds a second int n directly after targetId, with no extra byte between them.
	 */
	public static void sendObjectActionIntPair(final int objectId, final byte b, final int targetId, final int n) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeInt(n);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * A null array adds nothing after targetId. Otherwise a one-byte count precedes the strings,
	 * so more than 255 strings wrap the count the same way sendByteBlob's length does.
	 */
	public static void sendObjectActionStrings(final int objectId, final byte b, final int targetId, final String[] array) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			if(array != null) {
				per.writeByte(array.length);
				for(int i = 0; i < array.length; ++i) {
					per.writeUTF(array[i]);
				}
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Adds byte b2, int n and a trailing short n2 after the common header.
	 */
	private static void sendObjectActionShort(final int objectId, final byte b, final int targetId, final byte b2, final int n, final short n2) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeByte(b2);
			per.writeInt(n);
			per.writeShort(n2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Adds two bytes and three ints after the common header. sendRouteStep uses it when several
	 * children have been stepped through.
	 */
	private static void sendObjectActionThreeInts(final int objectId, final byte b, final int targetId, final byte b2, final byte b3, final int n, final int n2, final int n3) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeByte(b2);
			per.writeByte(b3);
			per.writeInt(n);
			per.writeInt(n2);
			per.writeInt(n3);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * A literal zero byte is written before b2, so this tail is one byte longer than
	 * sendObjectMail's otherwise matching layout.
	 */
	public static void sendObjectActionTriple(final int objectId, final byte b, final int targetId, final byte b2, final int n, final int n2, final String s, final String s2, final String s3) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeByte(0);
			per.writeByte(b2);
			per.writeInt(n);
			per.writeInt(n2);
			per.writeUTF(s);
			per.writeUTF(s2);
			per.writeUTF(s3);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendObjectMail(final int objectId, final byte b, final int targetId, final byte b2, final int n, final String s, final String s2, final String s3) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeByte(b2);
			per.writeInt(n);
			per.writeUTF(s);
			per.writeUTF(s2);
			per.writeUTF(s3);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Adds byte b2 and one string after the common header.
	 */
	public static void sendObjectTabText(final int objectId, final byte b, final int targetId, final byte b2, final String s) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeByte(b2);
			per.writeUTF(s);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Adds two bytes and two ints after the common header. The same layout serves every
	 * sysTextIndex branch in sendRouteStep.
	 */
	private static void sendObjectActionTwoInts(final int objectId, final byte b, final int targetId, final byte b2, final byte b3, final int n, final int n2) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeByte(b2);
			per.writeByte(b3);
			per.writeInt(n);
			per.writeInt(n2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Handles one step of a nested menu held in GameState.listA, which must be non-empty because
	 * its last node is the one used. A call either shows the next child dialog, shows the node's
	 * own dialog and pops it, or sends an 11521 request whose shape depends on node.kind.
	 */
	public static void sendRouteStep(final short level, final short priority, final int timer) {
		// The child slot is level plus priority. For example, level 2 and priority 3 select slot
		// 5, and the byte cast wraps sums above 127.
		byte index = (byte)(level + priority);
		final byte depth = (byte)GameState.getInstance().listA.size();
		final byte itemY = GameScreen.getInstance().getItemY();
		final LevelData node;
		(node = (LevelData)GameState.getInstance().listA.elementAt(depth - 1)).level = (byte)level;
		node.priority = (byte)priority;
		GameScreen.getInstance().autoAdvance = false;
		// Repeated calls walk through the children one per call using auctionFlag as the cursor.
		// For example, with 3 children at slot 5 and auctionFlag 0, three calls show children 0, 1
		// and 2. The fourth call falls through to the code below.
		if(node.children != null && node.children[index] != null) {
			final LevelData[] array = node.children[index];
			if(GameState.getInstance().auctionFlag < array.length) {
				final String s = node.children[index][GameState.getInstance().auctionFlag].title;
				final byte kind = node.children[index][GameState.getInstance().auctionFlag].kind;
				GameState.getInstance().auctionTimer = timer;
				GameScreen.getInstance().showDialog(s, 0, index, kind, 0);
				final GameState instance = GameState.getInstance();
				++instance.auctionFlag;
				return;
			}
		}
		// Kinds 1 to 9 only display: the cursor steps back one, the node's actionId and layer go
		// to GameScreen, and the node is removed from listA. No packet is sent for these kinds.
		if(node.kind > 0 && node.kind < 10) {
			final GameState instance2 = GameState.getInstance();
			--instance2.auctionFlag;
			GameScreen.getInstance().columnIndex2 = node.actionId;
			GameScreen.getInstance();
			GameScreen.getInstance();
			GameScreen.getInstance().flagC = node.layer;
			GameScreen.getInstance().autoAdvance = true;
			GameScreen.getInstance().showDialog(node.title, 0, index, node.kind, 0);
			GameState.getInstance().listA.removeElementAt(depth - 1);
			return;
		}
		final int weight;
		int value;
		// At the top level (depth 1) the value comes from node.counts at the screen cursor. Deeper
		// levels use node.actionId, and the weight is node.layer in both cases.
		if(depth == 1) {
			value = node.counts[GameScreen.getInstance().getCursorIndex()];
			weight = node.layer;
		}
		else {
			value = node.actionId;
			weight = node.layer;
		}
		// Without an itemMenu nothing is sent. The else branch at the end shows a fixed chat
		// message and switches to screen 3.
		if(GameState.getInstance().itemMenu != null) {
			final int menuId = GameState.getInstance().itemMenu.roleId;
			if(GameState.getInstance().nameTable != null) {
				// The record is looked up by the screen's itemY, boxed to an Integer key, and the
				// same record supplies both its version and its id (cast to a byte).
				final int version = ((RecordData)GameState.getInstance().nameTable.get((int)itemY)).version;
				final byte recordId = (byte)((RecordData)GameState.getInstance().nameTable.get((int)itemY)).id;
				// Leaf nodes send the two-byte form. With children, an auctionFlag above 1 sends
				// the three-int form and resets the flag to 0, and any other flag sends the
				// two-int form.
				if(node.children == null) {
					sendObjectActionTwoBytes(menuId, (byte)weight, value, index, recordId, version);
				}
				else if(GameState.getInstance().auctionFlag > 1) {
					int timerValue = GameState.getInstance().auctionTimer;
					// A stored auctionTimer of 0 is sent as 1.
					if(GameState.getInstance().auctionTimer == 0) {
						timerValue = 1;
					}
					sendObjectActionThreeInts(menuId, (byte)weight, value, index, recordId, version, timerValue, timer);
					GameState.getInstance().auctionFlag = 0;
				}
				else {
					sendObjectActionTwoInts(menuId, (byte)weight, value, index, recordId, version, timer);
				}
				// After any of the three sends, the chat is marked busy, the screen goes back one
				// level and the same itemY is reselected.
				ChatManager.getInstance().setBusy(true);
				GameScreen.getInstance().goBack();
				GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, itemY);
			}
			else if(node.kind == 10) {
				GameState.getInstance().sendPending = false;
				GameState.getInstance().sessionId = 4000;
				GameState.getInstance().auctionTitle = node.names[index];
				ChatManager.getInstance().setBusy(true);
				final boolean guildEnabled = GameData.guildEnabled;
				sendObjectAction(menuId, (byte)weight, value);
			}
			else if(node.kind == 11 || node.kind == 14) {
				ChatManager.getInstance().setBusy(true);
				sendObjectActionExtra(menuId, (byte)weight, value, index);
			}
			else if(node.kind == 31) {
				ChatManager.getInstance().setBusy(true);
				sendObjectActionExtra(menuId, (byte)weight, value, index);
			}
			else if(node.kind == 16) {
				ChatManager.getInstance().setBusy(true);
				sendObjectActionShort(menuId, (byte)weight, value, index, ((RecordData)GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).version, GameState.getInstance().auctionSlotA);
			}
			else if(node.kind != 15) {
				// Kinds -12, 12 and 17 append an id read from the element under the cursor. Kind
				// -12 reads it from GameScreen.entries, while kinds 12 and 17 read it from
				// GameState.eventsA.
				if(node.kind == -12) {
					ChatManager.getInstance().setBusy(true);
					sendObjectActionInt(menuId, (byte)weight, value, index, ((Skill)GameScreen.getInstance().entries.elementAt(GameScreen.getInstance().getCursorIndex())).id);
				}
				else if(node.kind == 12) {
					ChatManager.getInstance().setBusy(true);
					sendObjectActionInt(menuId, (byte)weight, value, index, ((Skill)GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).id);
				}
				else if(node.kind == 17) {
					ChatManager.getInstance().setBusy(true);
					sendObjectActionInt(menuId, (byte)weight, value, index, ((DataRecord)GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).id);
				}
				else if(node.kind == 13) {
					ChatManager.getInstance().setBusy(true);
					// For kind 13 the packet's action byte is GameData.sysTextIndex instead of the
					// node's layer. Any value not listed sends nothing, but the screen change
					// after the switch still happens.
					switch(GameData.sysTextIndex) {
					case 3: {
						final String s2 = GameState.getInstance().shopNames[GameScreen.getInstance().layout.selected];
						final Hashtable hashtable = (Hashtable)GameState.getInstance().sizeTable.get(s2);
						final byte key = GameState.getInstance().dialogA.selectedIndex();
						int itemVersion = 0;
						// The key is boxed to an Integer, so the table must hold Integer keys to
						// match. A missing table or key leaves itemVersion at 0.
						if(hashtable != null && hashtable.containsKey((int)key)) {
							itemVersion = ((RecordData)hashtable.get((int)key)).version;
						}
						// Any timer above 1 forces the child slot to 1. For example, timer 5 with
						// slot 3 sends slot 1.
						if(timer > 1) {
							index = 1;
						}
						sendObjectActionTwoInts(menuId, (byte)GameData.sysTextIndex, value, index, key, itemVersion, timer);
						break;
					}
					// Case 2 reads the colour table for the sub-layout selection and the key from
					// dialogD, not dialogA.
					case 2: {
						final byte cursor = GameState.getInstance().subLayout.selected;
						final Hashtable hashtable = (Hashtable)GameState.getInstance().colorTable.get((int)cursor);
						final byte key = GameState.getInstance().dialogD.selectedIndex();
						int itemVersion = 0;
						if(hashtable != null && hashtable.containsKey((int)key)) {
							itemVersion = ((RecordData)hashtable.get((int)key)).version;
						}
						if(timer > 1) {
							index = 1;
						}
						sendObjectActionTwoInts(menuId, (byte)GameData.sysTextIndex, value, index, key, itemVersion, timer);
						break;
					}
					// Case 10 reads its version from GameState.shopItems, again keyed by dialogD's
					// selection.
					case 10: {
						final byte key = GameState.getInstance().dialogD.selectedIndex();
						int itemVersion = 0;
						if(GameState.getInstance().shopItems != null && GameState.getInstance().shopItems.containsKey((int)key)) {
							itemVersion = ((RecordData)GameState.getInstance().shopItems.get((int)key)).version;
						}
						if(timer > 1) {
							index = 1;
						}
						sendObjectActionTwoInts(menuId, (byte)GameData.sysTextIndex, value, index, key, itemVersion, timer);
						break;
					}
					// Cases 21 to 25 repeat case 3 exactly: the shop name at the layout selection,
					// the size table and the key from dialogA.
					case 21:
					case 22:
					case 23:
					case 24:
					case 25: {
						final String s3 = GameState.getInstance().shopNames[GameScreen.getInstance().layout.selected];
						final Hashtable hashtable = (Hashtable)GameState.getInstance().sizeTable.get(s3);
						final byte key = GameState.getInstance().dialogA.selectedIndex();
						int itemVersion = 0;
						if(hashtable != null && hashtable.containsKey((int)key)) {
							itemVersion = ((RecordData)hashtable.get((int)key)).version;
						}
						if(timer > 1) {
							index = 1;
						}
						sendObjectActionTwoInts(menuId, (byte)GameData.sysTextIndex, value, index, key, itemVersion, timer);
						break;
					}
					default:
						break;
					}
					// These run whatever sysTextIndex was, including values that sent no packet.
					ScreenManager.getInstance().setScreen(7);
					GameScreen.getInstance().setSelection(4, 2);
				}
			}
		}
		else {
			ChatManager.getInstance().showMessage("Khoảng cách quá xa!");
			ScreenManager.getInstance().setScreen(3);
		}
	}
	
	/**
	 * Sends only the int id under code 7434. The String overload further down uses a different
	 * code.
	 */
	public static void sendSearchQuery(final int objectId) {
		try {
			ServerSession.beginPacket((short)7434).writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendPickItem(final int objectId) {
		try {
			// Each of these single-int senders writes a 4-byte id and nothing else, differing only
			// in packet code.
			ServerSession.beginPacket((short)11524).writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendConfirmId(final int objectId) {
		try {
			ServerSession.beginPacket((short)11537).writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendOpenChest(final int objectId) {
		try {
			ServerSession.beginPacket((short)11525).writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sends an empty 1030 packet.
	 */
	public static void sendLogout() {
		ServerSession.beginPacket((short)1030);
		ServerSession.getInstance().send();
	}
	
	/**
	 * Writes the selector byte then the id.
	 */
	public static void sendSelectRequest(final byte b, final int objectId) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3841)).writeByte(b);
			per.writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Code 3073 is shared by several team requests, and the first byte selects the request.
	 * Sub-command 1 carries a name string.
	 */
	public static void sendPartyInvite(final String s) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3073)).writeByte(1);
			per.writeUTF(s);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sends any sub-command b followed by an int, with no checks on b.
	 */
	public static void sendTeamAction(final byte b, final int b2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3073)).writeByte(b);
			per.writeInt(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendLeaveTeam() {
		try {
			// Sub-command 8 has no further fields.
			ServerSession.beginPacket((short)3073).writeByte(8);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sub-command 2 carries b and the stored partyInviter name. A null name makes writeUTF throw
	 * NullPointerException, which is not an IOException and so is not caught here.
	 */
	public static void sendByteFlag(final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3073)).writeByte(2);
			per.writeByte(b);
			per.writeUTF(GameState.getInstance().partyInviter);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sub-command 6 with an int and a byte. sendChannelTarget builds the same bytes.
	 */
	public static void sendTeamPosition(final int b, final byte b2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3073)).writeByte(6);
			per.writeInt(b);
			per.writeByte(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * b = 1 selects lookup by numeric id, and any other b sends the name instead, so only one of
	 * b2 and s reaches the server.
	 */
	public static void requestPlayerInfo(final byte b, final int b2, final String s) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)1045)).writeByte(b);
			if(b == 1) {
				per.writeInt(b2);
			}
			else {
				per.writeUTF(s);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void requestPlayerByName(final String s) {
		try {
			ServerSession.beginPacket((short)1047).writeUTF(s);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendChannelTarget(final int n, final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3073)).writeByte(6);
			per.writeInt(n);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Code 23811 is the trade family: the first byte is the sub-command and most forms follow it
	 * with GameState.tradeCount.
	 */
	public static void sendTradeRequest(final byte b, final int b2) {
		Log.flush();
		new StringBuilder("报文->交易|1.请求、5.确定、6.取消、8.正忙->").append(b).append(" 交易ID(1：交易对象ID)：").append(b);
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)23811)).writeByte(b);
			per.writeInt(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendTradeLock() {
		// beginPacket is called before the try, and only the writes are guarded.
		final DataOutputStream per = ServerSession.beginPacket((short)23811);
		try {
			per.writeByte(9);
			per.writeInt(GameState.getInstance().tradeCount);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sub-command 3 sends n and b without the tradeCount.
	 */
	public static void sendTradeStart(final int n, final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)23811)).writeByte(3);
			per.writeInt(n);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sub-command 4 sends tradeCount, b, n and two shorts, 1+4+1+4+2+2 = 14 bytes in all.
	 */
	public static void sendTradeOffer(final byte b, final int n, final short b2, final short b3) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)23811)).writeByte(4);
			per.writeInt(GameState.getInstance().tradeCount);
			per.writeByte(b);
			per.writeInt(n);
			per.writeShort(b2);
			per.writeShort(b3);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * The short b is written before objectId, the reverse of the parameter order.
	 */
	public static void sendTradeItem(final int objectId, final short b) {
		final DataOutputStream per = ServerSession.beginPacket((short)23811);
		try {
			per.writeByte(11);
			per.writeInt(GameState.getInstance().tradeCount);
			per.writeShort(b);
			per.writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sub-command 2 sends tradeCount followed by the id.
	 */
	public static void sendTradeAccept(final int objectId) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)23811)).writeByte(2);
			per.writeInt(GameState.getInstance().tradeCount);
			per.writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Adds one string after the common 11521 header.
	 */
	public static void sendObjectActionOneText(final int objectId, final byte b, final int targetId, final String s) {
		GameController.getInstance().targetId = targetId;
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11521)).writeInt(objectId);
			per.writeByte(b);
			per.writeInt(targetId);
			per.writeUTF(s);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Code 2561 with sub-command 2 and the new text.
	 */
	public static void sendNameChange(final String s) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)2561)).writeByte(2);
			per.writeUTF(s);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sub-command 1 clears the active player's selectedIndex to -1 before writing the type.
	 * Sub-commands 3 and 4 carry an int, with 4 also carrying the type byte first. Any other value
	 * sends the sub-command alone.
	 */
	public static void sendCommandSwitch(final byte b, final byte selectedType, final int n) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)2561)).writeByte(b);
			switch(b) {
				case 1:
					PlayerUnit.active.selectedIndex = -1;
					per.writeByte(selectedType);
					break;
				case 3:
					per.writeInt(n);
					break;
				case 4:
					per.writeByte(selectedType);
					per.writeInt(n);
					break;
				default:
					break;
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sub-command 6 carries b and the two counters ackNumber then seqNumber from GameState.
	 */
	public static void sendSyncStats(final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)2561)).writeByte(6);
			per.writeByte(b);
			per.writeInt(GameState.getInstance().ackNumber);
			per.writeInt(GameState.getInstance().seqNumber);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void requestSocialList() {
		ServerSession.beginPacket((short)23814);
		ServerSession.getInstance().send();
	}
	
	public static void sendEventRequest(final byte b, final int objectId) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)23816)).writeByte(b);
			per.writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendTargetSelect(final int objectId) {
		try {
			ServerSession.beginPacket((short)7441).writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * When b is 1 the string is left out and only the two bytes are sent.
	 */
	public static void sendStringEvent(final byte b, final byte b2, final String s) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)24321)).writeByte(b);
			per.writeByte(b2);
			if(b != 1) {
				per.writeUTF(s);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendPartyReply(final short b, final byte b2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7446)).writeShort(b);
			per.writeByte(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * The byte b goes first and the id second, opposite to the parameter order.
	 */
	public static void sendItemCount(final int objectId, final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)24833)).writeByte(b);
			per.writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendByteCommand(final byte b, final byte b2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7447)).writeByte(b);
			per.writeByte(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * The tail depends on b2. Values 1 and 3 add int b3 and byte b4, value 2 adds only b4, and any
	 * other value adds nothing. The three checks are independent, but at most one can match.
	 */
	public static void sendGemAction(final byte b, final byte b2, final int b3, final byte b4) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7456)).writeByte(b);
			per.writeByte(b2);
			if(b2 == 1) {
				per.writeInt(b3);
				per.writeByte(b4);
			}
			if(b2 == 2) {
				per.writeByte(b4);
			}
			if(b2 == 3) {
				per.writeInt(b3);
				per.writeByte(b4);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void requestHoleInfo() {
		try {
			ServerSession.beginPacket((short)7577).writeByte(0);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendSearchQuery(final String s) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7460)).writeByte(InputForm.getInstance().chatMode);
			per.writeUTF(s);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendSlotInfo() {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7461)).writeByte(GameState.getInstance().level);
			per.writeByte(GameState.getInstance().job);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Code 14849 is the entity family. For b in 1, 8, 10 or 11 a zero int is sent in place of
	 * objectId. b = 5 appends a zero byte, and b = 9 appends questStateA, questStateB and a zero
	 * short. For example, b = 9 gives 1+4+2+2+2 = 11 bytes.
	 */
	public static void sendEntityCommand(final byte b, final int objectId) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)14849)).writeByte(b);
			if((b == 1) || (b == 8) || (b == 10) || (b == 11)) {
				per.writeInt(0);
			}
			else {
				per.writeInt(objectId);
				Log.flush();
			}
			if(b == 5) {
				per.writeByte(0);
			}
			if(b == 9) {
				per.writeShort(GameData.questStateA);
				per.writeShort(GameData.questStateB);
				per.writeShort(0);
				Log.flush();
				new StringBuilder("pet_x:").append(GameData.questStateA);
				Log.flush();
				new StringBuilder("pet_y:").append(GameData.questStateB);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void requestPetInfo(final int b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)14857)).writeInt(b);
			// Fixed trailing byte 2 after the id.
			per.writeByte(2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void requestPetSkills(final int b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)14862)).writeInt(b);
			// Fixed byte 3 and int 2 follow the id.
			per.writeByte(3);
			per.writeInt(2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Uses the same layout as sendKeySetting, with the last byte set to guildTier plus one. For
	 * example, tier 2 sends 3.
	 */
	public static void sendChatFilter() {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)14849)).writeByte(5);
			per.writeInt(0);
			per.writeByte((byte)(GameState.getInstance().guildTier + 1));
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void requestPetSellList() {
		try {
			ServerSession.beginPacket((short)14849).writeByte(6);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sub-commands 2, 3 and 4 send n, b2 and b3, and 6 sends b2 and b3. Other values send only the
	 * leading byte.
	 */
	public static void sendPetItemAction(final byte b, final int n, final byte b2, final int b3) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)7463)).writeByte(b);
			if((b == 2) || (b == 3) || (b == 4)) {
				per.writeInt(n);
				per.writeByte(b2);
				per.writeInt(b3);
			}
			if(b == 6) {
				per.writeByte(b2);
				per.writeInt(b3);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void requestEvolvePoints(final int b) {
		try {
			ServerSession.beginPacket((short)14861).writeInt(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendRankRequest(final int b) {
		try {
			ServerSession.beginPacket((short)14863).writeInt(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Code 11265 is the store family. Here the first byte is the fixed sub-command 2, followed by
	 * b.
	 */
	public static void sendStoreSell(final byte b) {
		Log.flush();
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11265)).writeByte(2);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendStoreBuyback(final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11265)).writeByte(3);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendStoreCommand(final byte b, final int objectId) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11265)).writeByte(4);
			per.writeByte(b);
			per.writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendStoreMode(final byte b) {
		try {
			// Unlike the other 11265 senders, the caller's byte is itself the sub-command.
			ServerSession.beginPacket((short)11265).writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendStallQuery() {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11265)).writeByte(7);
			// Sub-commands 7 and 8 read the store owner from GameState.battleMenu.roleId, so
			// battleMenu must be set.
			per.writeInt(GameState.getInstance().battleMenu.roleId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendStoreAction(final byte b, final int objectId) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11265)).writeByte(8);
			per.writeInt(GameState.getInstance().battleMenu.roleId);
			per.writeByte(b);
			per.writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sub-command 5 opens a stall with a title, the page index and the locally added records.
	 */
	public static void sendOpenStall() {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11265)).writeByte(5);
			String title;
			// An empty title3 falls back to a fixed prefix followed by the active player's name.
			if(GameScreen.getInstance().title3.equals("")) {
				title = new StringBuilder("Gian Hàng ").append(PlayerUnit.active.name).toString();
			}
			else {
				title = GameScreen.getInstance().title3;
			}
			per.writeUTF(title);
			per.writeByte(GameScreen.getInstance().pageIndex);
			final Enumeration elements = GameState.getInstance().stallTable.elements();
			// Only local (newly listed) records are written, with no count before them, so the receiver reads
			// entries until the message ends.
			while(elements.hasMoreElements()) {
				final RecordData r;
				// Each written record takes 1+1+4+2+1+4 = 13 bytes. Hashtable enumeration order is
				// not defined, so records can go out in any order.
				if((r = (RecordData)elements.nextElement()).isLocal) {
					per.writeByte(r.source);
					per.writeByte(r.slot);
					per.writeInt(r.id);
					per.writeShort(r.count);
					per.writeByte(r.sourceIndex);
					per.writeInt(r.price);
				}
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Only sub-commands 3 and 4 carry the int b.
	 */
	public static void sendModeToggle(final byte n, final int b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11297)).writeByte(n);
			if((n == 4) || (n == 3)) {
				per.writeInt(b);
			}
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendTradeValue(final byte b, final int b2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11298)).writeByte(b);
			per.writeInt(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * Sends GameData.tickCount, mapId as a short, the device id and the server name.
	 */
	public static void sendLoginInfo() {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)630)).writeInt(GameData.tickCount);
			per.writeShort(GameData.mapId);
			per.writeUTF(Settings.deviceId);
			per.writeUTF(GameData.serverName);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void restartSession() {
		// Sends an empty 1041 packet.
		ServerSession.beginPacket((short)1041);
		ServerSession.getInstance().send();
	}
	
	public static void requestShopList() {
		ServerSession.beginPacket((short)15110);
		ServerSession.getInstance().send();
	}
	
	public static void sendStringRequest(final String s) {
		try {
			ServerSession.beginPacket((short)15111).writeUTF(s);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void requestRechargeRecords(final byte b) {
		try {
			ServerSession.beginPacket((short)15123).writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendRecharge(final int b, final String s, final String s2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)15120)).writeInt(b);
			per.writeUTF(s);
			per.writeUTF(s2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendShortRequest(final short n) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)15109)).writeByte(1);
			per.writeShort(n);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendDefaultSelection() {
		ServerSession.beginPacket((short)15126);
		ServerSession.getInstance().send();
	}
	
	public static void sendBuyRequest(final int b, final short n) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)15109)).writeByte(2);
			per.writeInt(b);
			per.writeShort(n);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendRankCommand(final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)15363)).writeInt(GameState.getInstance().guildCap);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void requestShopView(final int b) {
		try {
			ServerSession.beginPacket((short)7462).writeInt(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendCloseRequest() {
		ServerSession.beginPacket((short)3843);
		ServerSession.getInstance().send();
	}
	
	/**
	 * Code 3842 takes a selector byte and an int. sendGroupPair uses sub-command 2 with two ints,
	 * so sendTravel(2, n) would carry only one of them.
	 */
	public static void sendTravel(final byte b, final int n) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3842)).writeByte(b);
			per.writeInt(n);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendGroupPair(final int n, final int n2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3842)).writeByte(2);
			per.writeInt(n);
			per.writeInt(n2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendSlotAssign(final int objectId, final int n, final byte b, final byte b2) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11526)).writeInt(objectId);
			per.writeInt(n);
			per.writeByte(b);
			per.writeByte(b2);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendCountSlot(final int n, final int objectId) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3603)).writeByte((byte)n);
			per.writeInt(objectId);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendTriplePosition(final short b, final short b2, final short b3, final byte b4) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)10498)).writeShort(b);
			per.writeShort(b2);
			per.writeShort(b3);
			per.writeByte(b4);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendPointRequest(final int n, final int n2, final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)23830)).writeInt(n);
			per.writeInt(n2);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendMarriageAction(final byte b) {
		try {
			ServerSession.beginPacket((short)23041).writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendStringEvent(final byte b, final String s) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11528)).writeByte(b);
			per.writeUTF(s);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendByteMode(final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11529)).writeByte(2);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	public static void sendIdShortByte(final int n, final short n2, final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)11527)).writeInt(n);
			per.writeShort(n2);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
	
	/**
	 * The 3844 to 3848 relay requests all start with GameState.noIndex. These catch every
	 * Exception, so a NullPointerException from a null string is printed too.
	 */
	public static void sendRelayInfo() {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3845)).writeInt(GameState.noIndex);
			per.writeUTF(GameData.serverName);
			per.writeUTF(GameState.emptyString);
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void sendRelayDetails() {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)3844)).writeInt(GameState.noIndex);
			per.writeByte(GameState.modeByte);
			per.writeUTF(GameState.textD);
			// Only mode 2 appends textE, modeC and the empty-string field.
			if(GameState.modeByte == 2) {
				per.writeUTF(GameState.textE);
				per.writeByte(GameState.modeC);
				per.writeUTF(GameState.emptyString);
			}
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void cancelRelay() {
		try {
			ServerSession.beginPacket((short)3847).writeInt(GameState.noIndex);
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void declineRelay() {
		try {
			ServerSession.beginPacket((short)3848).writeInt(GameState.noIndex);
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void sendCommandOption(final byte b, final byte b2, final byte b3, final byte b4, final byte b5) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)23833)).writeByte(b);
			// Only sub-command 1 carries b2 and b3, and b4 and b5 follow only when b2 is 3. For
			// example, (1,3,x,y,z) sends five bytes and (1,2,...) sends three.
			if(b == 1) {
				per.writeByte(b2);
				per.writeByte(b3);
				if(b2 == 3) {
					per.writeByte(b4);
					per.writeByte(b5);
				}
			}
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void sendModeToggle(final byte b) {
		try {
			// The packet code is read from GameState.shortA instead of being a literal.
			ServerSession.beginPacket(GameState.shortA).writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void requestEventList() {
		try {
			ServerSession.beginPacket((short)23843).writeByte(0);
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void sendCountRequest(final int b) {
		try {
			ServerSession.beginPacket((short)23844).writeInt(b);
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sends the empty 23847 packet, and sendSimpleRequest does the same with code 668.
	 */
	public static void sendBareRequest() {
		try {
			ServerSession.beginPacket((short)23847);
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void sendSimpleRequest() {
		try {
			ServerSession.beginPacket((short)668);
			ServerSession.getInstance().send();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Code 14849 sub-command 5 with a zero int and the caller's byte.
	 */
	public static void sendKeySetting(final byte b) {
		try {
			final DataOutputStream per;
			(per = ServerSession.beginPacket((short)14849)).writeByte(5);
			per.writeInt(0);
			per.writeByte(b);
			ServerSession.getInstance().send();
		}
		catch (IOException it) {
			it.printStackTrace();
		}
	}
}
