/*
 * Floating popups that rise from a start point, fall back and expire: either a sprite-drawn number
 * or a plain outlined text message. The caller calls advance once per tick and drops the popup
 * when it returns false. Between ticks it calls draw with a screen origin. Both use the same
 * offsetX and offsetY. The category and type fields, set once in a constructor, decide which
 * physics rule applies and which sprite set and overlay glyph draw uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FloatingText
{
	
	private byte category;
	private byte subtype;
	private byte type;
	private String text;
	private byte spriteType;
	private int spriteIndex;
	private int baseY;
	private int offsetX;
	private int offsetY;
	private int speedX;
	private int speedY;
	private int limitY;
	private int gravity;
	private int TEXT_GRAVITY;
	private int TEXT_SPEED;
	private static int MAX_DRIFT = 8;
	private static int INITIAL_SPEED = 15;
	
	/**
	 * With subtype 13, which type 3 forces, speedX stays 0 and the number rises straight up.
	 * Subtype 3 drifts right and any other subtype drifts left. Type 2 always drifts by the full
	 * MAX_DRIFT and other types drift by a random amount. Type 3 leaves spriteType at 0, so draw
	 * shows only its glyph.
	 */
	public FloatingText(byte _primaryType, byte _subtype, byte _type, int value, int y)
	{
		this.TEXT_SPEED = 12;
		this.gravity = -5;
		this.TEXT_GRAVITY = -2;
		this.category = _primaryType;
		this.spriteIndex = value;
		this.baseY = y;
		this.type = _type;
		this.subtype = _subtype;
		if (this.type == 3)
			this.subtype = 13;
		byte direction;
		if (this.subtype == 13)
			direction = 13;
		else
			direction = (subtype == 3) ? (byte) 2 : (byte) 1;
		if (direction != 13)
		{
			if (_type == 2)
				this.speedX = (direction == 1) ? (-MAX_DRIFT) : MAX_DRIFT;
			else
				this.speedX = (direction == 1) ? (-ScreenManager.random(0, MAX_DRIFT + 1)) : ScreenManager.random(0, MAX_DRIFT + 1);
		}
		this.speedY = INITIAL_SPEED;
		// offsetY is still 0 here, so the popup ends once it falls back below its start height.
		this.limitY = this.offsetY;
		if (this.type != 3)
		{
			if (this.category == 2)
			{
				this.spriteType = 2;
				return;
			}
			if (this.category == 3)
			{
				this.spriteType = 1;
				return;
			}
			if (this.category == 11)
			{
				this.spriteType = 3;
				return;
			}
			if (this.category == 21)
			{
				this.spriteType = 4;
				return;
			}
			if (this.category == 31)
				this.spriteType = 5;
		}
	}
	
	/**
	 * Category 5 with subtype 13 selects the text physics in advance and the text branch in draw.
	 */
	public FloatingText(String message, int y)
	{
		this.TEXT_SPEED = 12;
		this.gravity = -5;
		this.TEXT_GRAVITY = -2;
		this.category = 5;
		this.subtype = 13;
		this.baseY = y;
		this.speedY = TEXT_SPEED;
		this.text = message;
	}
	
	/**
	 * Returns true while the popup should stay alive. For a number starting at speedY 15 with
	 * gravity -5, offsetY goes -15, -25, -30, -30, -25, -15, 0, then 20, so the eighth call
	 * returns false. A text starting at 12 with gravity -2 returns false on its sixth call, at
	 * offsetY -42.
	 */
	public final boolean advance()
	{
		this.offsetX += this.speedX;
		this.offsetY -= this.speedY;
		this.speedY += (this.category == 5 && this.subtype == 13) ? this.TEXT_GRAVITY : this.gravity;
		// A text popup ends once it stops rising
		if (this.category == 5 && this.subtype == 13 && this.speedY <= 0)
			return false;
		return (this.offsetY <= this.limitY);
	}
	
	public final void draw(Graphics screen, int originX, int originY, int viewWidth)
	{
		// Only text adds baseY. Numbers are placed from originX/originY and the offsets alone.
		if (this.category == 5)
		{
			TextUtil.drawOutlinedString(screen,
				this.text,
				originX + this.offsetX, originY + this.baseY + this.offsetY,
				16719432, 6029586,
				viewWidth);
			return;
		}
		// spriteType 4 and 5 draw from the same sceneD set with different style bytes. spriteType
		// 0 draws nothing here.
		switch (this.spriteType)
		{
			case 2:
				GameController.getInstance().drawNumber(screen,
					this.spriteIndex, originX + this.offsetX, originY + this.offsetY,
					(byte) 2, GameState.getInstance().sceneE);
				break;
			case 3:
				GameController.getInstance().drawNumber(screen,
					this.spriteIndex, originX + this.offsetX, originY + this.offsetY,
					(byte) 3, GameState.getInstance().sceneF);
				break;
			case 4:
				GameController.getInstance().drawNumber(screen,
					this.spriteIndex, originX + this.offsetX, originY + this.offsetY,
					(byte) 4, GameState.getInstance().sceneD);
				break;
			case 1:
				GameController.getInstance().drawNumber(screen,
					this.spriteIndex, originX + this.offsetX, originY + this.offsetY,
					(byte) 1, GameState.getInstance().sceneG);
				break;
			case 5:
				GameController.getInstance().drawNumber(screen,
					this.spriteIndex, originX + this.offsetX, originY + this.offsetY,
					(byte) 5, GameState.getInstance().sceneD);
				break;
			default:
				break;
		}
		// The glyph is drawn on top of the number at the same point.
		if (this.type == 2)
		{
			GameController.getInstance().drawGlyph(screen,
				1, originX + this.offsetX, originY + this.offsetY, GameState.getInstance().sceneH);
		}
		else if (this.type == 3)
		{
			GameController.getInstance().drawGlyph(screen,
				0, originX + this.offsetX, originY + this.offsetY, GameState.getInstance().sceneH);
		}
	}
	
}
