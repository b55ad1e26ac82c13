/*
 * Panel behind the NetworkLink interface that, by mode, shows a delegated sub panel (1), a
 * scrolling list of labels (2) or a 4 by 4 picker of scene frames (3). reset must run before
 * setArgs, open3 or paint, because it allocates the softkey arguments that paint reads. Keys and
 * taps move a cursor over the grid. Confirming in mode 3 inserts a #C code for the chosen cell
 * into InputForm's chat text at the caret, and both confirm and cancel switch to screen 11. A
 * softkey argument of 100 blocks the matching action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PuzzlePanel implements NetworkLink {
    public static PuzzlePanel instance;
    private boolean active=false;
    /**
     * Softkey arguments: 100 in element 1 blocks confirm, and 100 in element 2 blocks cancel.
     */
    private byte[] pendingArgs;
    public byte mode;
    public TwoDialogPanel subPanel;
    public String title;
    public String[] labels;
    /**
     * Grid column 0 to 3 in mode 3; in mode 2 it is the first visible label.
     */
    private byte cursorCol;
    private byte cursorRow;
    private short boardSize;
    private short boardX;
    private short boardY;
    private short thumbX;
    private short thumbY;

    public PuzzlePanel(){instance=this;}

    public static PuzzlePanel getInstance(){return instance;}
    @Override
    public final void reset(){pendingArgs=new byte[3];}
    @Override
    public final void dispose(){PuzzlePanel.instance=null;pendingArgs=null;subPanel=null;}
    @Override
    public final void setActive(boolean flag){active=flag;}
    public final void setArgs(int first,int second,int third){pendingArgs[0]=(byte)first;pendingArgs[1]=(byte)second;pendingArgs[2]=(byte)third;}
    /**
     * Enters the grid picker with the thumb placed at the current cursor. reset must have run
     * first, because setArgs writes pendingArgs.
     */
    public final void open3(){
        this.updateCursorBounds();
        setArgs(0,0,2);
        mode=3;
    }

    @Override
    public final void paint(Graphics g){
        if(this.mode==1){
            subPanel.paint(g);
        }else if(this.mode==2){
            // panel frame, centred title and scroll bar, then the label lines
            ChatManager session=ChatManager.getInstance();
            int count=labels.length;
            byte visibleRows=GameData.currentClass;
            session.drawPanel(0,GameData.fontHeight,cursorCol,visibleRows);
            g.setColor(0);
            g.drawString(title,GameData.viewWidth/2,10,17);
            // The list's scroll position is cursorCol.
            session.setProgress(visibleRows,count,cursorCol);
            ChatManager.getInstance();
            ChatManager.drawLines(g,labels,GameData.fontHeight+16,cursorCol,GameData.currentClass);
        }else if(this.mode==3){
            g.setColor(0);
            // The whole view is blanked before the 86-pixel board is drawn at the centred origin.
            g.fillRect(0, 0, GameData.viewWidth, GameData.viewHeight);
            g.setColor(0xFFFFFF);
            g.fillRect(this.boardX, this.boardY, this.boardSize-2, this.boardSize-2);
            g.setColor(0x565E16);
            g.drawRect(this.boardX, this.boardY, this.boardSize-2, this.boardSize-2);
            g.setColor(0x81964B);
            g.drawRect(this.boardX+1, this.boardY+1,84,84);
            // Frame (i<<2)+j, numbered 0 to 15 in row order, is drawn at a 21-pixel pitch starting
            // 12 pixels inside the board origin.
            for(byte i=0;i<4;i++){
                for(byte j=0;j<4;j++){
                    GameState.getInstance().currentScene.draw(g,(i<<2)+j,0,(this.boardX+5)+(j*21)+7,(this.boardY+5)+(i*21)+7);
                }
            }
            g.setColor(0xABB889);
            // Two nested squares outline the cell under the cursor.
            g.drawRect(this.thumbX-1,this.thumbY-1, 19, 19);
            g.setColor(0x81964B);
            g.drawRect(thumbX,thumbY,17,17);
        }
        // Softkeys are drawn in every mode.
        ChatManager.getInstance().drawSoftkeyBars(pendingArgs[1],pendingArgs[2],active);
    }

    /**
     * Reads ChatManager's key state rather than its argument. A release of 65536 or 262144
     * confirms; otherwise at most one of the remaining keys is handled per call, with releases
     * checked before presses.
     */
    @Override
    public final void sendCommand(int keyCode){
        if(!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)){
            if(!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)){
                if(ChatManager.getInstance().wasReleased(131072)){
                    cancel();

                    ChatManager.getInstance().rightBarMode=0;
                }else if(ChatManager.getInstance().wasPressed(131072))ChatManager.getInstance().rightBarMode=1;
                else if(ChatManager.getInstance().wasPressed(16384)){
                    // In the grid, 16384 and 32768 step through cells in row order, while 4096 and
                    // 8192 step in column order, wrapping at both ends. From column 0 row 0, 16384
                    // goes to column 3 row 3, the last cell.
                    if(mode==3){
                        cursorCol--;
                        if(cursorCol<0){
                            cursorCol=3;
                            cursorRow--;
                            if(cursorRow<0)cursorRow=3;
                        }
                        updateCursorBounds();
                    }
                }else if(ChatManager.getInstance().wasPressed(32768)){
                    if(mode==3){
                        cursorCol++;
                        if(cursorCol>3){
                            cursorCol=0;
                            cursorRow++;
                            if(cursorRow>3)cursorRow=0;
                        }
                        updateCursorBounds();
                    }
                }else if(ChatManager.getInstance().wasPressed(4096)){
                    if(mode==3){
                        cursorRow--;
                        if(cursorRow<0){
                            cursorRow=3;
                            cursorCol--;
                            if(cursorCol<0)cursorCol=3;
                        }
                        updateCursorBounds();
                    }else{
                        ChatManager.getInstance();
                        // Outside the grid, the vertical keys scroll the label list. Going up is
                        // clamped at 0, and going down at labels.length minus the visible rows.
                        if(mode==2||GameData.currentClass<=labels.length){
                            cursorCol--;
                            if(cursorCol<=0)cursorCol=0;
                        }
                    }
                }else if(ChatManager.getInstance().wasPressed(8192)){
                    if(mode==3){
                        cursorRow++;
                        if(cursorRow>3){
                            cursorRow=0;
                            cursorCol++;
                            if(cursorCol>3)cursorCol=0;
                        }
                        updateCursorBounds();
                    }else{
                        ChatManager.getInstance();
                        if(mode==2||GameData.currentClass<=labels.length){
                            if(cursorCol<labels.length-GameData.currentClass)cursorCol++;
                        }
                    }
                }
            }else ChatManager.getInstance().leftBarMode=1;
        }else{
            this.confirmSelection();
            ChatManager.getInstance().leftBarMode=0;
        }
        if(ChatManager.getInstance().pointerEnabled&&ChatManager.getInstance().touchPending){
            if(ChatManager.getInstance().isBottomLeftTapped()){
                if(pendingArgs[1]!=100){
                    this.confirmSelection();
                }
            }else if(ChatManager.getInstance().isBottomRightTapped()){
                if(pendingArgs[2]!=100){
                    this.cancel();
                }
            }else if(mode==3){
                // The touched cell is the offset from the board origin divided by 22; a tap at x
                // 65 on a board at x 20 gives column 2. A second tap on the current cell confirms
                // instead of moving.
                if(ChatManager.getInstance().hit(boardX+2, this.boardY+2,this.boardSize-5,this.boardSize-5)){
                    byte selectedCol=(byte)((ChatManager.getInstance().touchX-this.boardX)/22);
                    byte selectedRow=(byte)((ChatManager.getInstance().touchY-this.boardY)/22);
                    if(this.cursorCol!=selectedCol||this.cursorRow!=selectedRow){
                        cursorCol=selectedCol;
                        cursorRow=selectedRow;
                        updateCursorBounds();
                    }else{
                        // a second tap on the same cell confirms it
                        this.confirmSelection();
                    }
                }
            }
        }
    }

    /**
     * In mode 3 the code is column + 4 × row + 10, so column 2 row 1 inserts #C16. The text is
     * edited only while shorter than 21 characters, but setChatText runs either way, and a null
     * text is replaced by the code alone. In any mode the panel then switches to screen 11.
     */
    private void confirmSelection(){
        if(pendingArgs[1]!=100){
            if(mode==3){
                if(InputForm.getInstance().chatText!=null){
                    if(InputForm.getInstance().chatText.length()<21){
                        // The code goes in at the caret, between the text before and after it.
                        String beforeCaret=InputForm.getInstance().chatText.substring(0,InputForm.getInstance().caretPosition);
                        String afterCaret=InputForm.getInstance().chatText.substring(InputForm.getInstance().caretPosition);
                        InputForm.getInstance().chatText=beforeCaret+"#C"+(this.cursorCol+((int)cursorRow<<2)+10)+afterCaret;
                    }
                    InputForm.getInstance().setChatText(InputForm.getInstance().chatText);
                }else{
                    InputForm.getInstance().chatText="#C"+(this.cursorCol+((int)cursorRow<<2)+10);
                    InputForm.getInstance().setChatText(InputForm.getInstance().chatText);
                }
            }
            ScreenManager.getInstance().setScreen(11);
        }
    }

    /**
     * Does nothing when pendingArgs[2] is 100. In mode 3 it shows the input form again before
     * switching to screen 11.
     */
    private void cancel(){
        if(pendingArgs[2]!=100){
            if(mode==3){
                InputForm.getInstance().show();
            }
            ScreenManager.getInstance().setScreen(11);
        }
    }

    /**
     * The board is 88 pixels, centred horizontally and within the height above the bottom 18
     * pixels; a 176 by 208 view gives boardX 44 and boardY 51. The thumb sits 3 pixels in plus 21
     * per cell, so column 2 gives thumbX 89.
     */
    private void updateCursorBounds(){
        this.boardSize=88;
        this.boardX=(short)((GameData.viewWidth-this.boardSize)/2);
        this.boardY=(short)((GameData.viewHeight-18-this.boardSize)/2);
        this.thumbX=(short)((GameData.viewWidth-this.boardSize)/2+3+this.cursorCol*21);
        this.thumbY=(short)((GameData.viewHeight-18-this.boardSize)/2+3+this.cursorRow*21);
    }
}
