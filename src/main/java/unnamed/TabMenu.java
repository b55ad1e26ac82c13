/*
 * Draws a single row of tabs inside a framed strip, tracks the selected tab and scrolls the row
 * when there are more labels than fit. setup measures the labels, works out how many columns fit
 * and lays them out with a one-row TileGrid; paint and updateInput read its cells, so setup must
 * run before either. Two scroll counters are kept. scrollOffset decides which column shows the
 * raised tab and maps touched columns to items, while scrollTop shifts the labels. reset drops the
 * layout and sprites, so the next setup rebuilds them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TabMenu {
	private Sprite arrows[]=null;
	public boolean focused=false;
    public short bounds[]=new short[4];
    public short boundsCopy[]=new short[4];
    private short x;
	private short y;
	private short height;
    private short container;
	public String items[];
	public byte selected;
    public boolean hovered=false;
    /**
     * Number of tab columns that fit in the strip.
     */
    private short last;
	private TileGrid layout;
    private short rows;
    private short fixed;
    private int columnWidths[];
	private short proportions[];
	private int itemWidths[];
	private int colorBorder=0x00F09D41;
    private int colorFill=0x00FFF5A6;
    private int colorSelected=0x00FFFFFF;
    private int colorText=0x008D5A2D;
	private int tabWidth=8;
	private int tabHeight=6;
	private int tabPadding=5;
	private int tabMargin=9;
	/**
	 * Initial margin. Each setup restores tabMargin to it, so the widening for leftover space does
	 * not build up across calls.
	 */
	private final int baseMargin=tabMargin;
	private int stepX;
	private int topY;
	private int stepY;
	private int cellWidth;
	private int cellHeight;
	public int bottomY;
	private int arrowSize=7;
    private int pressOffset=3;
    private String tabKey="tab";
	/**
	 * Items scrolled off the left, used for the raised tab and touch mapping.
	 */
	private int scrollOffset;
	private int focusIndex;
	/**
	 * Items scrolled off the left, used for label positions.
	 */
	private int scrollTop;
	private int itemCount;
	private boolean overflow;

    public final void setup(short x,short y,short container,short height,String items[],byte selected){setup(x,y,container,height,items,selected,0);}
	/**
	 * buffer1 only fills bounds[3]. This setup also clears focused, which selectPrevious and
	 * selectNext need set before they act.
	 */
	public final void setup(short x,short y,short container,short height,String items[],byte selected,int buffer1){
	    focused=false;
	    tabMargin=baseMargin;
	    int totalWidth;
	    itemCount=items.length;
		this.y=y;
		this.x=x;
	    this.container=container;
        this.height=height;
		this.items=items;
		itemWidths=new int[itemCount];
		for(int i=0;i<itemCount;i++)itemWidths[i]=GameData.titleFont.stringWidth(this.items[i]);
		// Every column is given the widest label's width plus 14 pixels.
		int widest=ScreenManager.maxOf(itemWidths)+tabWidth+tabHeight;
		// With a 176-pixel container and margin 9, the usable width is 158. Labels up to 30 pixels
		// wide give 44 per tab, so there are 3 columns of 52 with 2 pixels left over, and the
		// margin grows by 1 to 10. If the usable width is smaller than one tab, the column count
		// is 0 and the next division throws ArithmeticException.
		this.last=(short)((int)(this.container-(tabMargin<<1))/widest);
		totalWidth=(short)((int)(this.container-(tabMargin<<1))/this.last);
		int mod;
		// spread the leftover width evenly on both sides
		if((mod=(short)((int)(this.container-(tabMargin<<1))%this.last))!=0)tabMargin+=mod>>1;
		columnWidths=new int[this.last];
		proportions=new short[this.last];
		for(int i=0;i<this.last;i++)columnWidths[i]=totalWidth;
		this.selected=selected;
		// Proportions are integer percentages of the usable width after the margin change; 52 ×
		// 100 / 156 gives 33.
		for(int i=0;i<this.last;i++)proportions[i]=(short)(columnWidths[i]*100/(int)(this.container-(tabMargin<<1)));
		rows=1;
		this.fixed=this.last;
        // Cells are then read with 1-based indices, row first and column second.
        this.layout=new TileGrid((short)(this.x+tabMargin),this.y,(short)((int)(this.container-(tabMargin<<1))),this.height,rows,this.fixed,new short[]{100},proportions);
		// One tab's step is its column's width; with one column (one tab fits) that is the cell's own.
		this.stepX=this.fixed>1?this.layout.getCell(1,2).left-this.layout.getCell(1,1).left:this.layout.getCell(1,1).width;
		this.topY=this.layout.getCell(1,1).top;
		// stepY is also a horizontal distance, measured between inner left edges instead of outer
		// ones.
		this.stepY=this.fixed>1?this.layout.getCell(1,2).innerLeft-this.layout.getCell(1,1).innerLeft:this.layout.getCell(1,1).width;
		this.layout.getCell(1,1);
		this.cellWidth=this.layout.getCell(1,1).width;
		this.cellHeight=this.layout.getCell(1,1).height;
		this.bottomY=this.topY+this.cellHeight;
		// The seven sprites are loaded once per instance; reset clears them.
		if(this.arrows==null){
			this.arrows=new Sprite[7];
			for(int i=0;i<this.arrows.length;i++){
				this.arrows[i]=ImageLoader.loadSprite(1, ImageLoader.buildKey(tabKey, i+""), tabKey,tabKey, "ui");
			}
			if(this.arrows==null)FontManager.getInstance();
		}
		// bounds covers the area below the tabs, with height buffer1, while boundsCopy covers the
		// strip itself.
		bounds[0]=(short)this.x;bounds[1]=(short)this.bottomY;bounds[2]=(short)this.container;bounds[3]=(short)buffer1;
		boundsCopy[0]=(short)this.x;boundsCopy[1]=(short)y;boundsCopy[2]=(short)this.container;boundsCopy[3]=(short)height;
	}

	public final void setSelected(byte selected){
       this.selected=selected;
	}

	public final void paint(Graphics g){
		DrawUtil.drawFrame(x,y,container,height,new int[]{colorBorder,colorFill},true);
		// Column of the selected item after scrolling; when the selection is off screen, no column
		// matches.
		focusIndex=selected-scrollOffset;
		for(int i=0;i<Math.min(last,itemCount);i++){
            if(focusIndex==i){
            	if(this.arrows!=null){
            		// Each tab starts at innerLeft minus half its width, because the subtraction
            		// binds before the shift. With a column of 52 and padding 5, the tab is 47
            		// wide and starts 23 pixels left of innerLeft.
            		if(this.arrows[0]!=null)this.arrows[0].draw(g,0,0,layout.getCell(rows,1).innerLeft-(columnWidths[i]-tabPadding>>1)+(stepX*focusIndex),y+1);
            		this.arrows[1].draw(g,1,0,layout.getCell(rows,1).innerLeft-(columnWidths[i]-tabPadding>>1)+(columnWidths[i]-tabPadding)+(stepX*focusIndex),y+1);
            		// The raised tab's sprites are placed from the first cell plus focusIndex
            		// column steps, and sprite 2 is clipped to a band arrowSize high just above
            		// the strip.
            		DrawUtil.setClip(layout.getCell(rows,1).innerLeft-(columnWidths[i]-tabPadding>>1)+(stepX*focusIndex), y-arrowSize, columnWidths[i]-tabPadding, arrowSize);
            		this.arrows[2].draw(g,2,0,layout.getCell(rows,1).innerLeft-(columnWidths[i]-tabPadding>>1)+(stepX*focusIndex),y+1);
            	}
	            ChatManager.getInstance();ChatManager.clearScreen();
			}
            // A shadow frame one pixel lower sits under each tab face. The focused tab is raised
            // by pressOffset and uses the red colours instead of the blue.
            DrawUtil.drawFrame(layout.getCell(rows,i+1).innerLeft-(columnWidths[i]-tabPadding>>1),layout.getCell(rows,i+1).innerTop-(GameData.fontHeight+tabWidth>>1)+1-(i==focusIndex?pressOffset:0),columnWidths[i]-tabPadding,(GameData.fontHeight+tabWidth),new int[]{0x00CE8F4A,0x00FFC369},true);
            DrawUtil.drawFrame(layout.getCell(rows,i+1).innerLeft-(columnWidths[i]-tabPadding>>1),layout.getCell(rows,i+1).innerTop-(GameData.fontHeight+tabWidth>>1)-(i==focusIndex?pressOffset:0),columnWidths[i]-tabPadding,(GameData.fontHeight+tabWidth),new int[]{(i==focusIndex?0x00D7363E:0x003592B5),(i==focusIndex?0x00FC6F77:0x0051CBFC)},true);
            if((focusIndex==i)&&focused)PanelRenderer.getInstance().drawChooseFrame(g,layout.getCell(rows,1).innerLeft-(columnWidths[i]-tabPadding>>1)+(stepX*focusIndex), layout.getCell(rows,1).innerTop-(GameData.fontHeight+tabWidth>>1)-pressOffset,columnWidths[i]-tabPadding,(GameData.fontHeight+tabWidth));
		}
		// UiText are drawn for every item, not only the visible ones. The clip to the strip hides
		// any label that scrolls outside it.
		for(int i=0;i<itemCount;i++){
            DrawUtil.setClip(x+tabMargin,y,cellWidth*last,height);
            String item=items[i];
            layout.getCell(rows,1);
            layout.getCell(rows,1);
            // UiText advance by stepY per item and shift left by stepX per scrolled step, so
            // scrollTop moves the whole row.
            int textX=layout.getCell(rows,1).innerLeft+(stepY*i)-(stepX*scrollTop)+1;
            // The selected label is raised like its tab and drawn in white.
            int textY=layout.getCell(rows,1).innerTop-(i==selected?pressOffset:0);
            layout.getCell(rows,1);
            layout.getCell(rows,1);
            DrawUtil.drawCenteredString(item,textX,textY,i==selected?colorSelected:colorText);
			ChatManager.getInstance();ChatManager.clearScreen();
        }
		// Recomputed on each paint; updateInput reads it.
		overflow=(itemCount>last);
		if(overflow){
			if(selected>0){
				ChatManager.getInstance();
				// The left arrow sits arrowSize pixels before the first tab and shows unless the
				// first item is selected. The right arrow sits at the strip's right edge and shows
				// unless the last item is selected.
				ChatManager.drawSprite(g,this.arrows[4],4,(int)(layout.getCell(rows,1).innerLeft-(columnWidths[0]-tabPadding>>1))-arrowSize,layout.getCell(rows,1).innerTop);
			}
			if(selected<itemCount-1){
				ChatManager.getInstance();
				ChatManager.drawSprite(g,this.arrows[6],6,(int)(layout.getCell(rows,1).left+(container-(tabMargin<<1))),layout.getCell(rows,1).innerTop);
			}
		}
	}

	public final void reset(){
		this.layout=null;
		this.arrows=null;
		this.scrollOffset=0;
		this.selected=0;
		this.scrollTop=0;
		this.items=null;
		this.itemWidths=null;
		this.columnWidths=null;
		this.proportions=null;
		this.stepX=0;
		this.topY=0;
		this.stepY=0;
		this.cellWidth=0;
		this.cellHeight=0;
		this.bottomY=0;
	}

    /**
     * Marks the touch as consumed. The first visible column that is hit selects scrollOffset plus
     * that column and deactivates dialogA. With overflow, the areas left of the first column and
     * right of the last step the selection, checked separately from the column hit.
     */
    public final void updateInput(){
    	ChatManager.getInstance().touchHandled=true;

        for(byte i=0;i<Math.min(last,itemCount);i++){
            if(ChatManager.getInstance().hit(layout.getCell(1,i+1).left,layout.getCell(1,i+1).top,layout.getCell(1,i+1).width, layout.getCell(1,i+1).height)){
                focused=true;
        		if(GameState.getInstance().dialogA!=null)GameState.getInstance().dialogA.setActive(false);
                selected=(byte)(scrollOffset+i);
                hovered=true;
                break;
            }
        }
        if(overflow){
        	if(ChatManager.getInstance().hit(x-6,y,tabMargin+6,height)){
        		focused=true;
            	selectPrevious();
        	}else if(ChatManager.getInstance().hit(layout.getCell(rows,1).left+(container-(tabMargin<<1)),y,tabMargin<<1,height)){
        		focused=true;
            	selectNext();
        	}
        }
    }

    /**
     * Stops at item 0, and moves each scroll counter back by one when the selection moves before
     * it.
     */
    public final void selectPrevious(){
    	if(focused){
    		this.selected=(byte)(this.selected-1);
		    if(this.selected<0)this.selected=(byte)0;
            if(this.selected<scrollTop){
            	this.scrollTop--;
			    if(this.scrollTop<0)this.scrollTop=0;
            }
    		if(this.selected<scrollOffset){
    			scrollOffset-=1;
    			if(scrollOffset<0)scrollOffset=0;
    		}
    	}
    }

    /**
     * Stops at the last item. Once the selection reaches the last column, scrollTop becomes
     * selected minus last plus 1, so with 3 columns, selecting item 3 sets it to 1. scrollOffset
     * moves by one when the selection passes the last visible column, so selecting item 3 from
     * offset 0 makes it 1.
     */
    public final void selectNext(){
    	if(focused){
    		this.selected=(byte)(this.selected+1);
		    if(this.selected>items.length-1)this.selected=(byte)(items.length-1);
		    if((int)last<=(int)selected+1){
            	this.scrollTop++;
			    if(this.scrollTop>((int)selected-(int)last)+1)this.scrollTop=((int)selected-(int)last)+1;
            }
		    if((((int)selected-(int)scrollOffset)+1)>(int)last){
	    		scrollOffset+=1;
    		}
    	}
    }

    public final byte getSelected(){return selected;}
    public final String getItem(byte index){return items[index];}
}
