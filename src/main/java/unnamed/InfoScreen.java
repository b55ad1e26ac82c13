/*
 * Shows a titled, scrollable information panel and turns key and touch input into confirm,
 * activate and scroll actions. Before painting, one text source is set. setText and setTexts store
 * pre-wrapped lines, setWrappedText fills a TextLayout, and recount counts the segments of
 * GameController's pages. Each of them also sets GameState.isDead, which paint reads to pick a
 * renderer. The newest instance is published through a static field until release clears it, and
 * release also resets ItemGrid.pageIndex, which the scroll methods move in step with scrollPos.
 * kind picks what confirm and activate do, and for -36 it also changes a softkey argument.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen {
  private String[] lines;
  private int posX;
  private String title;
  /**
   * Number of wrapped lines or page segments; it is held in a byte, so counts above 127 wrap to
   * negative values.
   */
  private byte lineCount;
  /**
   * Index of the first visible line, kept between 0 and lineCount minus GameData.currentClass by
   * scrollUp and scrollDown.
   */
  private byte scrollPos;
  public byte kind;
  /**
   * Set only by setTexts; confirm reads it for kind -47 to choose the digit set.
   */
  private short mode;
  private String[] wrapped;
  private TextLayout textBox;
  /**
   * Softkey arguments; paint passes elements 1 and 2 to drawSoftkeyBars.
   */
  private byte[] args;
  /**
   * Most recently constructed screen; release sets it back to null, and getInstance then returns
   * null.
   */
  private static InfoScreen instance=null;

  public static InfoScreen getInstance(){return instance;}

  /**
   * Registers itself as the shared instance and hides the progress bar. Kind -36 gets 100 as the
   * second softkey argument, while every other kind gets 0.
   */
  public InfoScreen(String title,int posX,byte kind){
        ChatManager.getInstance().progressVisible=false;
     instance=this;
   this.kind=kind;
    scrollPos=0;
        this.title=title;
        this.posX=posX;
        args=new byte[3];
        if(this.kind==-36)setArgs(1,100,2);
        else setArgs(1,0,2);
  }

  /**
   * Drops the shared reference, the softkey arguments and the text layout, and resets the shared
   * page index and both status flags. Because paint reads args, paint must not run on this object
   * afterwards.
   */
  public final void release(){
         instance=null;
              args = null;
       ItemGrid.pageIndex=0;
    GameState.getInstance().statusBusy=false;
      GameState.getInstance().statusError=false;
              textBox = null;
  }

  public final void setText(String text){
       // isDead false sends paint to paintLines.
       GameState.getInstance().isDead=false;
    // Wrapping leaves ScrollList.barWidth of the width limit free beside the text.
    String expanded=TextUtil.expandTags(text);
    this.lines=TextUtil.wrapText(expanded,TextUtil.getWidthLimit()-ScrollList.barWidth);
        this.lineCount=(byte)lines.length;
  }

  public final void setWrappedText(String text){
       // isDead true sends paint to paintTextBox for kind -53 and to paintList otherwise. The
       // TextLayout is created on the first call and reused after that.
       GameState.getInstance().isDead=true;
        if(textBox==null)textBox=new TextLayout();
            String expanded=TextUtil.expandTags(text);
            textBox.layout(expanded,0,TextUtil.getWidthLimit()-ScrollList.barWidth);
           wrapped=textBox.getLines();
        lineCount=(byte)wrapped.length;
  }

  /**
   * Unlike setText, neither string goes through expandTags. Only the first text sets lineCount and
   * is drawn by paintLines; the second is wrapped into wrapped.
   */
  public final void setTexts(String text,String text1,short note){
       GameState.getInstance().isDead=false;
    String expanded0 = text;
    this.lines=TextUtil.wrapText(expanded0,TextUtil.getWidthLimit()-ScrollList.barWidth);
        this.lineCount=(byte)lines.length;
        this.mode=note;
    String expanded1 = text1;
        wrapped=TextUtil.wrapText(expanded1,TextUtil.getWidthLimit()-ScrollList.barWidth);
  }

  /**
   * Adds the segment count of every page to lineCount without resetting it first, so pages of 2
   * and 3 segments raise it by 5. GameController's pages must be non-null here.
   */
  public final void recount(){
       GameState.getInstance().isDead=true;
    for(byte i=(byte)0;i<GameController.getInstance().pages.length;i++)for (byte j = (byte) 0; j < GameController.getInstance().pages[i].size(); j = (byte) (j + 1))lineCount = (byte) (lineCount + 1);
  }

  public final void setArgs(int first,int second,int third){
        args[0]=(byte)first;
        args[1]=(byte)second;
        args[2]=(byte)third;
  }

  /**
   * The softkey bars are drawn after the renderer, so they sit on top of whichever one ran.
   */
  public final void paint(Graphics g){
       if(!GameState.getInstance().isDead)paintLines(g);
    else{if(kind==-53)paintTextBox(g);
           else paintList(g);
    }ChatManager.getInstance().drawSoftkeyBars(args[1],args[2],true);
  }

  private void paintTextBox(Graphics g){
    ChatManager.getInstance().drawTitledPanel(g,title,posX,lineCount,scrollPos,GameData.currentClass);
        // Offset derived from the font height; with fontHeight 14 it is 38 + 7 = 45.
        int textX=38+(GameData.fontHeight/2);
        if(textBox!=null)textBox.drawScrolled(g,textX,scrollPos,GameData.currentClass);
  }

  private void paintLines(Graphics g){
    ChatManager.getInstance().drawTitledPanel(g,title,posX,lineCount,scrollPos,GameData.currentClass);
        int textX=38+(GameData.fontHeight/2);
     ChatManager.getInstance();
    ChatManager.drawLines(g,lines,textX,scrollPos,GameData.currentClass);
  }

  /**
   * Draws GameController's pages, each a Vector of TextSegment, inside a clip that starts below
   * the title area and holds currentClass rows. With more lines than rows, the pages from
   * scrollPos onward are drawn and a kind-1 segment wraps to the next row. Otherwise every page is
   * drawn from x 24 without wrapping.
   */
  private void paintList(Graphics g){
    ChatManager.getInstance().drawTitledPanel(g,title,posX,lineCount,scrollPos,GameData.currentClass);
    g.setColor(00000000);
   g.setClip(0,GameData.fontHeight+25,GameData.viewWidth-12,(GameData.currentClass*GameData.fontHeight)+12);
        if(lineCount>GameData.currentClass){
           for(byte i=(byte)0;i<GameData.currentClass;i++){
               if(i+scrollPos<GameController.getInstance().pages.length){
                    // Row i of the view shows page i+scrollPos, with rows one font height apart.
                    int lineY=GameData.fontHeight+25+(i*GameData.fontHeight);
                    int lineX=14;
                    for(byte n=(byte)0;n<GameController.getInstance().pages[i+scrollPos].size();n++){
                        int color=((TextSegment)GameController.getInstance().pages[i+scrollPos].elementAt(n)).color;
                        String text=((TextSegment)GameController.getInstance().pages[i+scrollPos].elementAt(n)).text;
                        byte colrSlot=((TextSegment)GameController.getInstance().pages[i+scrollPos].elementAt(n)).kind;
                        g.setColor(color);
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                        g.drawString(text,lineX,lineY,20);
                        // A kind-2 segment is the selectable entry. When statusError is set, the
                        // widgets are rebuilt at this row; otherwise the status is marked busy and
                        // the selection box is drawn.
                        if(colrSlot==2){
                            if(GameState.getInstance().statusError)GameScreen.getInstance().initWidgets(lineY,false);
                            if(!GameState.getInstance().statusError){
                                GameState.getInstance().statusBusy=true;
                                GameScreen.getInstance().drawSelectionBox(g);
                            }
                        }
                        // kind 1 ends the line
                        if(colrSlot==1){
                            // The continuation row restarts at x 12, two pixels left of the first
                            // row's 14.
                            lineX=12;
                            lineY+=GameData.fontHeight;
                        }else{
                            // Segments on one row are placed end to end, measured with the title
                            // font.
                            lineX+=GameData.titleFont.stringWidth(text);
                        }
                    }
                }
            }
        }else{
           for(byte j=(byte)0;j<lineCount;j++){
               if(j<GameController.getInstance().pages.length){
                    int drawX=24;
                    // Rows start at 27 plus one font height, two pixels lower than in the scrolled
                    // layout.
                    int drawY=27+GameData.fontHeight+(j*GameData.fontHeight);
                    for(byte scanIndex=(byte)0;scanIndex<GameController.getInstance().pages[j].size();scanIndex++){
                        int color=((TextSegment)GameController.getInstance().pages[j].elementAt(scanIndex)).color;
                        byte colr=((TextSegment)GameController.getInstance().pages[j+scrollPos].elementAt(scanIndex)).kind;
                        String text=((TextSegment)GameController.getInstance().pages[j].elementAt(scanIndex)).text;
                        // Kind-2 segments get the selection handling only while GameScreen's
                        // screenId is not -127.
                        if(colr!=2||GameScreen.getInstance().screenId==-127);
                        else{
                            if(GameState.getInstance().statusError){
                                // When statusError is set, choice decides which table is restored.
                                // Choice 1 uses nameTable at dialogA's selected index; any other
                                // choice uses mapTable at closeButton's selection, but only when
                                // closeButton exists.
                                if(GameScreen.getInstance().choice==1){
                                    GameScreen.getInstance();GameScreen.setCurrentTable(GameState.getInstance().nameTable,GameState.getInstance().dialogA.selectedIndex());
                                }else{
                                    if(GameScreen.getInstance().closeButton!=null){
                                        GameScreen.getInstance();
                                        GameScreen.setCurrentTable(GameState.getInstance().mapTable,GameScreen.getInstance().closeButton.selected);
                                    }
                                }
                                GameScreen.getInstance().initWidgets(drawY,false);
                            }
                            if(!GameState.getInstance().statusError){
                                GameState.getInstance().statusBusy=true;
                                GameScreen.getInstance().drawSelectionBox(g);
                            }
                        }
                        g.setColor(color);
                        g.drawString(text,drawX,drawY,20);
                        drawX+=GameData.titleFont.stringWidth(text);
                    }
                }
            }
        }ChatManager.getInstance();
        ChatManager.clearScreen();
  }

  /**
   * Handles at most one key event per call, and releases are checked before presses. The bar mode
   * fields become 1 when a key is pressed and 0 when it is released. Touch input is then handled
   * on its own, after the key chain.
   */
  public final void update(){
        if(ChatManager.getInstance().wasReleased(131072)){
       activate();
      ChatManager.getInstance().rightBarMode=0;
        }else if(ChatManager.getInstance().wasPressed(131072))ChatManager.getInstance().rightBarMode=1;
  else if(ChatManager.getInstance().wasReleased(65536)||ChatManager.getInstance().wasReleased(262144)){
       confirm();
      ChatManager.getInstance().leftBarMode=0;
    }else if(ChatManager.getInstance().wasPressed(65536)||ChatManager.getInstance().wasPressed(262144))ChatManager.getInstance().leftBarMode=1;
  else if(ChatManager.getInstance().wasPressed(4096))scrollUp();
  else if(ChatManager.getInstance().wasPressed(8192))scrollDown();
        // A tap on the bottom-left or bottom-right area does the same as releasing 65536 or
        // 131072. Otherwise, a tap on the visible progress bar scrolls.
        if(ChatManager.getInstance().pointerEnabled&&ChatManager.getInstance().touchPending){
            if(ChatManager.getInstance().isBottomLeftTapped())confirm();
             else if(ChatManager.getInstance().isBottomRightTapped())activate();
            else if(ChatManager.getInstance().progressVisible){
        // Each zone is three bar widths wide and starts one bar width left of progressX. With
        // progressTop 40, progressBottom 100 and barMargin 4, the half length is 30, so the upper
        // zone covers y 36 to 70 and the lower one 66 to 100. The overlap goes to scrollUp because
        // it is tested first, and released taps are tested before plain hits.
        byte arrowW=ScrollList.barWidth;
         byte arrowH=ScrollList.barMargin;
              short softkeyX=ChatManager.getInstance().progressX;
             short softkeyY=ChatManager.getInstance().progressTop;
              int arrowH2=ChatManager.getInstance().progressBottom-ChatManager.getInstance().progressTop;
              int softklW=arrowW*3;
                // upper half of the scroll bar scrolls up, lower half scrolls down
                if(ChatManager.getInstance().isReleasedIn(softkeyX-arrowW, softkeyY-arrowH, softklW, (arrowH2>>1)+arrowH))scrollUp();
             else if(ChatManager.getInstance().isReleasedIn(softkeyX-arrowW, softkeyY+(arrowH2>>1)-arrowH, softklW, (arrowH2>>1)+arrowH))scrollDown();
             else if(ChatManager.getInstance().hit( softkeyX-arrowW, softkeyY-arrowH, softklW, (arrowH2>>1)+arrowH))scrollUp();
             else if(ChatManager.getInstance().hit( softkeyX-arrowW, softkeyY+(arrowH2>>1)-arrowH, softklW, (arrowH2>>1)+arrowH))scrollDown();
            }
        }
  }

  /**
   * Kind -47 sends a message built from the last LevelData in listA, picking names with digits 345
   * when mode is non-zero and 45 otherwise. Kind 61 runs GameScreen's command handler. Kinds -53
   * and -90 do nothing and keep the screen, and any other kind releases it.
   */
  public final void confirm(){
    switch(this.kind){
      case -47:
        if(mode!=0){
                GameController.getInstance();
                GameScreen.getInstance();
                GameController.applyMessage(kind,GameScreen.pickByDigits(((LevelData)GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size()-1)).names,"345"),(byte)5);
            }else{
                GameController.getInstance();
                GameScreen.getInstance();
                GameController.applyMessage(kind,GameScreen.pickByDigits(((LevelData)GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size()-1)).names,"45"),(byte)5);
            }
      break;
      case 61:
        GameScreen.getInstance().handleCommand();
      break;
      case -53:break;
      case -90:break;
        default:
        release();
    }
  }

  /**
   * The kind-specific action runs only when GameData.weatherType is 1, and it first clears
   * GameController's pages and the isDead flag. In every case the screen is released at the end,
   * so kinds not listed in the switch only clear state.
   */
  public final void activate(){
        if(GameData.weatherType==(byte)1){
            if(GameController.getInstance().pages!=null)GameController.getInstance().pages=null;
           GameState.getInstance().isDead=false;
          switch(kind){
               case 61:
                if(GameScreen.getInstance().visible){
                    GameScreen.getInstance().visible=false;
                }
              break;
               case -53:
                 GameScreen.getInstance().updateMenu();
                   // Screen 4 is set before screen 7, and the dialog is shown with vecE after
                   // both.
                   ScreenManager.getInstance().setScreen(4);
                  ScreenManager.getInstance().setScreen((byte)7);
                    DialogManager.getInstance().showDialog("Ho\u1ea1t \u0110\u1ed9ng",GameState.getInstance().vecE);
               break;
                case -91:
                case -90:
                case -8:
                 GameScreen.getInstance().updateMenu();
              break;
                case -36:
                // An unread event at the cursor is requested once with its amount, then marked
                // read, so a second activation sends nothing.
                if(!((ItemInfo)GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).read){
                    PacketSender.sendEventRequest((byte)0,((ItemInfo)GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).amount);
                    ((ItemInfo)GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).read=true;
                    GameScreen.getInstance().selectItem(GameScreen.getInstance().getCursorIndex());
                }
              break;
                case 8:
                  // Releases before switching screens, then caches each item's icon under the prop
                  // group before screen 7 and event 8 are set. release runs once more after the
                  // switch.
                  release();
                    GameScreen.getInstance().updateMenu();
                     ScreenManager.getInstance().setScreen(3);
                  for(int i=0;i<GameState.getInstance().itemsVec.size();i++){
                     new RecordData();
                    RecordData data=(RecordData)GameState.getInstance().itemsVec.elementAt(i);
                         GameController.getInstance();
                         GameController.cacheImage(data.iconId,"prop");
                        }ScreenManager.getInstance().setScreen((byte)7);
                    GameController.getInstance().onEvent((byte)8);
                break;
                case -47:
                    PacketSender.sendObjectAction((GameState.getInstance().itemMenu.roleId),(byte)1,800000);
            break;
            }
        }release();
  }

  /**
   * Scrolls only when there are at least as many lines as visible rows. ItemGrid.pageIndex moves
   * with scrollPos, and both are reset to 0 together once scrollPos reaches 0, so scrolling up
   * from 0 leaves both at 0.
   */
  private void scrollUp(){
    ChatManager.getInstance();
        if(GameData.currentClass<=lineCount){
            ItemGrid.pageIndex-=1;
            scrollPos-=1;
            if(scrollPos<=0){
                scrollPos=0;
                ItemGrid.pageIndex=0;
            }
        }
  }

  /**
   * Advances while scrollPos is below lineCount minus the visible row count; with 10 lines and 6
   * rows, scrollPos stops at 4. ItemGrid.pageIndex advances with it.
   */
  private void scrollDown(){
    ChatManager.getInstance();
      if(GameData.currentClass<=lineCount){
        if(scrollPos<lineCount-GameData.currentClass){
          scrollPos+=1;
          ItemGrid.pageIndex+=1;
        }
      }
  }
}
