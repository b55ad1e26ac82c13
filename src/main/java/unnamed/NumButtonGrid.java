/*
 * An on-screen 4x3 number-button grid held as a lazily created singleton. initLayout must run
 * before draw: it loads the button sprite and positions a TileGrid of cells near an anchor row. A
 * caller sets selectedIndex to a cell number below 12 before each draw to highlight that button
 * for that frame only. dispose drops every reference and the singleton, so the next getInstance
 * returns a fresh grid that needs initLayout again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumButtonGrid
{
	
	private static NumButtonGrid instance = null;
	
	public static NumButtonGrid getInstance()
	{
		// The constructor stores itself in instance, so the new object need not be assigned here.
		if (instance == null)
			new NumButtonGrid();
		
		return instance;
	}
	
	public NumButtonGrid()
	{
		instance = this;
	}
	
	public final void dispose()
	{
		this.releaseResources();
		instance = null;
	}
	
	private void releaseResources()
	{
		this.layout = null;
		this.drawer = null;
		this.gridPositions = null;
		this.cellSpriteIds = null;
		this.selectedSpriteIds = null;
		this.frameIdsA = null;
		this.frameIdsB = null;
	}
	
	public int cellCount = 12;
	public int selectedIndex;
	private short originX;
	private short originY;
	private short cellWidth;
	private short cellHeight;
	public TileGrid layout;
	private short rows = 3;
	private short columns = 4;
	private short[] frameIdsA;
	private short[] frameIdsB;
	private Sprite drawer;
	private short[] cellSpriteIds;
	private short[] selectedSpriteIds;
	/**
	 * One-based row and column per cell in row-major order. Cell 5 is row 2, column 2.
	 */
	public short[][] gridPositions = {
		{1, 1}, {1, 2}, {1, 3}, {1, 4}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {3, 1}, {3, 2}, {3, 3}, {3, 4} 
	};
	
	public final void initLayout(short anchorY)
	{
		this.cellHeight = 23;
		this.cellWidth = 30;
		String numButtonImageId = ImageLoader.buildKey("numbutton", "numbutton");
		this.drawer = ImageLoader.loadSprite(1, numButtonImageId, "numbutton", "numbutton", "ui");
		this.originY = (short)(anchorY + 2);
		// Centers four 30-pixel columns plus 8 pixels of spacing. On a 240-wide view, (240 - 120 -
		// 8) / 2 = 56.
		this.originX = (short)((GameData.viewWidth - 4 * this.cellWidth - 8) / 2);
		// Place the grid above the anchor when there is too little room below it
		if ((short)(GameData.viewHeight - anchorY - 24) < 75)
			this.originY = (short)(anchorY - 18 - 75 - 3);
		// Entry i is the face sprite of cell i, and selectedSpriteIds holds its highlighted
		// counterpart at the same index.
		this.cellSpriteIds = new short[] {2, 4, 6, 20, 8, 10, 12, (short) 0, 14, 16, 18, 22};
		this.selectedSpriteIds = new short[] {3, 5, 7, 21, 9, 11, 13, 1, 15, 17, 19, 23};
		this.frameIdsA = new short[] {33, 33, 33};
		this.frameIdsB = new short[] {25, 25, 25, 25};
	
		// The height is 25 * 3 = 75 when weatherType is 1, otherwise 27 * 3 = 81. The width is
		// always 32 * 4 = 128.
		if (GameData.weatherType == 1)
		{
			this.layout = new TileGrid(
				this.originX, this.originY,
				(short)((this.cellWidth + 2) * this.columns),
				(short)((this.cellHeight + 2) * this.rows),
				this.rows, this.columns, this.frameIdsA, this.frameIdsB);
		}
		else
		{
			this.layout = new TileGrid(
				this.originX, this.originY,
				(short)((this.cellWidth + 2) * this.columns),
				(short)((this.cellHeight + 4) * this.rows),
				this.rows, this.columns, this.frameIdsA, this.frameIdsB);
		}
	
		this.selectedIndex = -1;
	}
	
	public final void draw(Graphics screen)
	{
		int index = 0;
		for (int i = 0; i < 12; i++)
		{
			// index runs one ahead of i, so cellSpriteIds[index - 1] is the sprite for cell i.
			index++;
			this.drawer.draw(screen,
				24, 0,
				this.layout.getCell(this.gridPositions[i][0], this.gridPositions[i][1]).x,
				this.layout.getCell(this.gridPositions[i][0], this.gridPositions[i][1]).y);
			this.drawer.draw(screen, 
				this.cellSpriteIds[(index - 1)], 0,
				this.layout.getCell(this.gridPositions[i][0], this.gridPositions[i][1]).x,
				this.layout.getCell(this.gridPositions[i][0], this.gridPositions[i][1]).y);
		}
		
		if (this.selectedIndex >= 0)
		{
			this.drawer.draw(screen,
				this.selectedSpriteIds[this.selectedIndex], 0,
				this.layout.getCell(this.gridPositions[this.selectedIndex][0], this.gridPositions[this.selectedIndex][1]).x,
				this.layout.getCell(this.gridPositions[this.selectedIndex][0], this.gridPositions[this.selectedIndex][1]).y);
		}
		
		// Clearing the selection after every draw means a highlight shows only if set again before
		// the next frame.
		this.selectedIndex = -1;
	}
	
}
