package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 地图上的NPC
public final class Npc extends BattleUnit {

	public String f_name = "";// 名字
	public String title4 = null;
	public byte state2;// 任务状态
	public boolean isStatic;
	public boolean hasTask = false;// 是否有任务
	public String[] lines;// 聊天内容
	public byte bubbleState = 0;// 聊天气泡状态
	public boolean bubbleEnabled = false;// 是否绘制名字和气泡
	public boolean registered=false;
	
	private Sprite[] tasks;// 任务图片
	public int taskIndex;
	/** 对话内容: the talk text shown beside the NPC's name when its dialog opens. */
	public String detail;
	/** The NPC can be talked to. */
	public boolean talkable;
	/** Milliseconds the emotion still shows. */
	private int emoteTime;

	/**
	 * Sets up a freshly placed NPC. It must run before load(), because load() reads roleId and the
	 * slot counts set here.
	 */
	public final void init(int roleId, byte x, byte y) {
		super.initAt(x, y);
		this.roleId = roleId;
		// 角色类型
		kind = 1;
		// 默认朝下
		facing = 2;
		// 头顶任务图片数组
		tasks = new Sprite[6];
		registered=false;
		// 默认可以显示气泡
		bubbleEnabled = true;
		moveDuration = 4;
		// 创建移动指令队列
		actionQueue = new Vector<int[]>(1, 1);
		ready = true;
		// Both slot fields get the same value. load() passes them as the fallback animation and
		// image ids when the first sprite lookup fails.
		maxSkillSlots = skillSlotCount = 37;
	}

	/** 设置对话内容 */
	public final void setText(String text) {
		// Text wraps at half the view width. drawLayer sizes the bubble from the first wrapped
		// line only.
		lines = TextUtil.wrapText(text, GameData.viewWidth / 2);
	}

	/** 加载NPC图片 */
	public final void load(short pngId0, short anuId0, boolean isStatic) {
		this.isStatic = isStatic;
		// 读取NPC图片和动作编号
		pngId = ImageLoader.loadFrame(pngId0, 0);
		anuId = ImageLoader.loadFrame(anuId0, 1);
		// 图片文件夹名
		resourceFolder = "npc";
		// 图片类型
		resourceIndex = 3;
		// flags and tier are forced odd by BattleUnit.makeOdd before use.
		byte flag = (byte) ImageLoader.loadFrame(pngId0, 3);
		flags = BattleUnit.makeOdd(flag);
		byte tier0 = (byte) ImageLoader.loadFrame(pngId0, 5);
		tier = BattleUnit.makeOdd(tier0);
		// The top edge in pixels is flags times 16. For example, flags 3 gives 48.
		pixelMinY = (short) (flags << 4);
		// 精灵高度
		pixelHeight = ImageLoader.loadFrame(pngId0, 4);
		// 从资源库拿精灵
		sprite = ImageLoader.loadAnimation(resourceIndex, // 图片类型
				ImageLoader.buildKey(String.valueOf(roleId), // 角色ID
						String.valueOf(pngId)), // 图片ID
				String.valueOf(anuId), // 动作ID
				String.valueOf(pngId), // 图片ID
				resourceFolder, // 图片文件夹名
				false, false);
		// 图片或动作没拿到时换一组参数重新获取
		if ((sprite.getImage() == null) || (sprite.getAnimation() == null)) {
			// Marks the fallback load. calcAnim then picks frames by direction, as it does for
			// static NPCs.
			resourcesRequested = true;
			sprite = ImageLoader.loadSprite(resourceIndex, // 图片类型
					ImageLoader.buildKey(String.valueOf(roleId), // 角色ID
							String.valueOf(pngId)),// 图片ID
					String.valueOf(skillSlotCount),
					String.valueOf(maxSkillSlots),
					resourceFolder);// 图片文件夹名
		}
		overlayFrame = (byte) toLevelBand(tier);
		// 角色特效图片
		overlay = GameState.getInstance().overlaySprite;
		// 设置精灵Y轴中心点，以头顶为原点，精灵高度取负值
		damageOffsetY = (short) (-pixelHeight);
		// This relies on facing already being 2 from init().
		queueAction((byte) -1, facing);
		updateAction(0);
	}

	/** 设置头顶任务状态 */
	public final void setTask(byte state) {
		state2 = state;
		// Only states 1 to 3 show an icon: 1 uses slot and frame 0, 2 uses 1, 3 uses 3. Slot 2 is
		// never filled here. Other states keep the previous taskIndex.
		if (state2 > 0 && state2 < 4) {
			if (state2 == 1) {
				taskIndex = 0;
			} else if (state2 == 2) {
				taskIndex = 1;
			} else if (state2 == 3) {
				taskIndex = 3;
			}
			tasks[taskIndex] = ImageLoader.loadSprite(
					3, // 图片类型
					ImageLoader.buildKey("npctask" + taskIndex, "npctask"),
					"npctask", "npctask", "ingame");
			tasks[taskIndex].setFrame(taskIndex);// 选择帧
		}
	}

	@Override
	public final void updateEffects() {
		// Only the sprite at the current taskIndex is released. Icons loaded under an earlier
		// index are not touched.
		super.updateEffects();
		// 释放任务图片
		if (tasks[taskIndex] != null)
			tasks[taskIndex].update();
	}

	@Override
	public final int calcAnim(int dir, int frame) {
		// 静态NPC或重新获取过资源时按方向和帧计算
		if (this.isStatic || this.resourcesRequested)
			return (dir << 2) + frame + 1;
		return 1;
	}

	@Override
	public final void draw(Graphics g) {
		// 转相对坐标，画角色
		drawAt(g, this.pixelX - GameState.getInstance().scrollX, 
				this.pixelY - GameState.getInstance().scrollY);
	}

	/** 画角色、任务图标 */
	@Override
	public final void drawAt(Graphics g, int x, int y) {
		// 画角色本身
		super.drawAt(g, x, y);
		// 画任务图标
		if (active && hasTask)
			if (state2 > 0 && state2 < 4)
				if (tasks[taskIndex] != null)
					// 画在半身高度上方，向右偏移
					tasks[taskIndex].draw(g, x + 15, y-(pixelHeight / 2) -20 );
	}

	/** 画角色名称、称号与聊天气泡 */
	@Override
	public final void drawLayer(Graphics g, byte layerType) {
		if (!bubbleEnabled)
			return;
		// 转相对坐标
		int x = this.pixelX - GameState.getInstance().scrollX;
		// damageOffsetY is -pixelHeight, so the name is drawn at the head, not the feet.
		int y = this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY;
		if (layerType != 4) {// 第4层不画名字
			int ty = 0;//用于记录当前位置
			// 画角色名字
			if (friendly) {
				// friendly: cyan
				if (!name.equals("")) {
					TextUtil.drawOutlinedString(g, new StringBuilder("<").append(name).append(">").toString(),
							x, y, 0xdb4ff, 0x4c49, 0x21);
					// Each drawn name moves the title up one font line, so the title sits above
					// the name.
					ty -= GameData.fontHeight;
				}
				if (!title.equals("")) {
					TextUtil.drawOutlinedString(g, title, x, y+ty, 0x24ffc4, 0xa6b4c, 0x21);
				}
			} else {
				// hostile: red
				if (!name.equals("")) {
					TextUtil.drawOutlinedString(g,
							new StringBuilder("<").append(name).append(">").toString(), x, y, 0xd20023,
							0xfab1b1, 0x21);
					ty -= GameData.fontHeight;
				}
				if (!title.equals("")) {
					TextUtil.drawOutlinedString(g, title, x, y+ty, 0xd20023, 0xfab1b1, 0x21);
				}
			}
		}
		// 画聊天气泡
		if (bubbleState > 0) {
			// lines must be non-null and non-empty whenever bubbleState is above 0. For example, 3
			// lines at font height 12 give textHeight 36 and bubbleHeight 40, and the bubble is
			// drawn above the head.
			int textHeight = GameData.fontHeight * lines.length;
			int bubbleHeight = textHeight + 4;
			int bubbleY = y - bubbleHeight;
			int bubbleLeft = x - ((GameData.titleFont.stringWidth(lines[0]) + 12) / 2);
			GameController.getInstance();
			GameController.drawPanel(g, bubbleLeft, bubbleY, GameData.titleFont.stringWidth(lines[0]) + 12, textHeight);
			g.setColor(0xffffff);
			for (int i = 0; i < lines.length; i++) {
				g.drawString(this.lines[i], (x - ((GameData.titleFont.stringWidth(lines[0]) + 12) / 2)) + 4,
						(y - ((GameData.fontHeight * lines.length) + 4)) + (i * GameData.fontHeight), 20);
			}
		}

	}

	/** 获取角色名字，如果有称号，则返回称号 */
	public final String getDisplayName() {
		if (this.title.length() > 0) {
			return this.title;
		}
		return this.name;
	}

	/** 当前动作状态 (0 站立, 1 移动, 2 攻击, ... -1 停止). */
	public final byte getState() {
		return this.state;
	}

	/**
	 * Shows emotion number emotion (a frame of the ingame "emotion" animation) over the head for
	 * duration seconds. An emotion or a duration of 0 or below takes it away.
	 */
	public final void setEmotion(byte emotion, byte duration) {
		if (emotion <= 0 || duration <= 0) {
			this.emote = null;
			this.emoteTime = 0;
			return;
		}
		// One key per NPC, so NPCs showing different emotions do not share the frame.
		this.emote = ImageLoader.loadSprite(3, buildKey("emotion"), "emotion", "emotion", "ingame");
		this.emote.playMode = -1;
		this.emote.setFrame(emotion - 1);
		this.emoteTime = duration * 1000;
	}

	/** Runs the emotion's animation and time. */
	@Override
	protected final void onHit(int elapsedMs) {
		if (this.emote != null) {
			this.emote.update();
			this.emoteTime -= elapsedMs;
			if (this.emoteTime <= 0) {
				this.emote = null;
			}
		}
	}

	/** 注册自己 */
	public final void register() {
		// If this NPC is the current type-1 target, the target display is refreshed before the
		// table entry is replaced.
		if (GameState.getInstance().chatMode == 1
				&& GameState.getInstance().chatIndex == this.roleId) {
			PlayerUnit.active.clearTarget();
		}
		registered=true;
		// The table is created lazily. setTile sets it back to null once it empties, so every user
		// must expect null.
		if (GameState.getInstance().npcTable == null)
			GameState.getInstance().npcTable = new Hashtable<Integer,Npc>(1);
		GameState.getInstance().npcTable.put(this.roleId, this);
	}
	@Override
	public final void setTile(byte x, byte y) {
		// When setTile finishes, registered is false and this roleId is absent from npcTable.
		// npcCount goes up and back down, so the net change is zero.
		if(!this.registered) {
			this.register();
			GameMap.instance.npcCount++;
			GameController.getInstance();
			GameController.getInstance().addCandidate(this);
		}
		if(this.registered) {
			if(GameState.getInstance().npcTable.containsKey(this.roleId)) {
				GameMap.instance.npcCount--;
				GameState.getInstance().npcTable.remove(this.roleId);
				if(GameState.getInstance().npcTable.isEmpty())
					GameState.getInstance().npcTable = null;
			}
		}
		this.registered=false;
		this.tileX=x;
		this.tileY=y;
		this.pixelX=this.tileToPixelX();
		this.pixelY=this.tileToPixelY();
		this.queueAction((byte)0,(byte)2);
		// occupiedCells grows by one row on every call, and nothing here ever shrinks it. Each row
		// stores y first, then x.
		if( GameMap.instance.occupiedCells==null) {
			 GameMap.instance.occupiedCells=new byte[1][2];
		}
		else {
			byte b[][]= GameMap.instance.occupiedCells;
			 GameMap.instance.occupiedCells=new byte[b.length+1][2];
			System.arraycopy(b, 0,  GameMap.instance.occupiedCells, 0, b.length);
		}
		 GameMap.instance.occupiedCells[ GameMap.instance.occupiedCells.length-1][0]=this.tileY;
		 GameMap.instance.occupiedCells[ GameMap.instance.occupiedCells.length-1][1]=this.tileX;
		GameController.getInstance();
		// This runs after the tile and pixel position are set, so the candidate is inserted at its
		// new place.
		GameController.getInstance().addCandidate(this);
	}
}
