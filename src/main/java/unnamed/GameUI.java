package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

// In-game screen: draws the map scene, the minimap and the HUD.
public final class GameUI implements NetworkLink, UiText {

   public byte state;
   public int cursor = -1;
   public byte minRow;
   public byte lastDirection;
   public int counter;
   public int lives;
   private boolean active = false;
   public byte barMode = 5;
   private int[][] expGains;
   private byte fromIndex;
   private byte comboIndex;
   public byte[] labelIds;
   public byte flags;
   private boolean isLocked = false;
   private boolean isShowingMenu = false;
   private int hudX = 0;
   private int hudY = 0;
   private int hudTimer = 0;
   public byte attackPower;
   public short bonusTime;
   public byte alignment;
   public byte bottomOffset;
   public byte fallSpeed;
   public byte armor;
   public short anchorX;
   private Sprite menuSprite;
   private Sprite buttonSprite;
   private Sprite iconSprite;
   private Sprite cursorSprite = null;
   private int cursorFrame;
   private Sprite[] panels;
   public Sprite[] shortcutSprites;
   private Sprite focusSprite;
   private String inputModeName = "touch";
   private int altTapX;
   private int altTapY;
   public int cameraX;
   public int cameraY;
   private int selectedId;
   private int questX;
   private int panelX;
   private int columnIndex;
   private int chatX;
   private int iconY;
   private int maxCols;
   private Sprite targetSprite;
   private String levelNumKey = "playerlevelnum";
   private boolean grounded;

   // Draws the map, all objects row by row, then the HUD on top.
   private void drawMain(final Graphics graphics) {
      GameMap.instance.render(graphics);
      if (GameState.getInstance().chatIndex > 0) {
         if (GameState.getInstance().chatMode == 2) {
            if (GameState.getInstance().battleMenu != null) {
               this.drawMarkerIcon(graphics, GameState.getInstance().battleMenu.posX, GameState.getInstance().battleMenu.posY, GameState.getInstance().battleMenu.markerKind, GameState.getInstance().battleMenu.markerFlag);
            }
         } else if (GameState.getInstance().chatMode == 3) {
            if (GameState.getInstance().battleMenu != null) {
               this.drawMarkerIcon(graphics, GameState.getInstance().battleMenu.posX, GameState.getInstance().battleMenu.posY, GameState.getInstance().battleMenu.markerKind, GameState.getInstance().battleMenu.markerFlag);
            }
         } else if (GameState.getInstance().chatMode == 1) {
            if (GameState.getInstance().itemMenu != null) {
               this.drawMarkerIcon(graphics, GameState.getInstance().itemMenu.posX, GameState.getInstance().itemMenu.posY, GameState.getInstance().itemMenu.markerKind, false);
            }
         } else if (GameState.getInstance().chatMode == 5) {
            if (GameState.getInstance().petMenu != null) {
               this.drawMarkerIcon(graphics, GameState.getInstance().petMenu.posX, GameState.getInstance().petMenu.posY, GameState.getInstance().petMenu.markerKind, false);
            }
         } else if (GameState.getInstance().chatMode == 4 && GameState.getInstance().skillMenu != null) {
            this.drawMarkerIcon(graphics, GameState.getInstance().skillMenu.posX, GameState.getInstance().skillMenu.posY, (byte)1, false);
         }
      }

      // comboIndex -1 means no cursor. Tile coordinates become pixels at 16 per tile; hp and mp
      // act as the camera offset here. The +8 on x and the +1 row on y offset the marker from the
      // tile.
      if(this.comboIndex != -1) {
         Session.getInstance();
         Session.drawSpriteAt(graphics, this.cursorSprite, this.cursorFrame, this.fromIndex * 16 - GameState.getInstance().hp + 8, (this.comboIndex + 1) * 16 - GameState.getInstance().mp);
      }

      byte maxRow;
      // Rows drawn stop at the map's last row even when the visible range plus gridBias runs past
      // it; the byte cast limits this to -128..127.
      if((maxRow = (byte)(GameMap.instance.maxRow + GameMap.instance.gridBias)) > GameMap.instance.mapRows) {
         maxRow = GameMap.instance.mapRows;
      }

      // Objects are drawn row by row in ascending tileY order, so lower rows are painted over the
      // ones above them. Within a row the order of the blocks below decides what overlaps what.
      for (byte row = GameMap.instance.minRow; row < maxRow; row++) {
         // Each object kind has its own try block, so a failure in one list only loses that kind
         // for this row and the rest still draws.
         try {
            if (GameState.getInstance().itemMap != null && !GameState.getInstance().itemMap.isEmpty() && GameState.getInstance().itemMap != null) {
               Enumeration enumeration = GameState.getInstance().itemMap.elements();
               while (enumeration.hasMoreElements()) {
                  final BaseUnit unit = (BaseUnit)enumeration.nextElement();
                  // This pass draws only the mount sprite, before pets, NPCs and monsters, so
                  // mounts sit under everything else in the same row. The units themselves are
                  // drawn later in the row.
                  if (GameMap.instance.overlapsObject(unit) && (Config.showAllPlayers || (!Config.showAllPlayers && PlayerUnit.hero.groupId == unit.groupId)) && unit.tileY == row && unit.alive && unit.dieState < 2 && GameMap.instance.overlapsView(unit.posX, unit.width, unit.posY, unit.height) && unit.mounted && unit.mountSprite != null) {
                     final int screenX = unit.posX - GameState.getInstance().hp;
                     final int screenY = unit.posY - GameState.getInstance().mp;
                     unit.mountSprite.drawFrame(graphics, 0, 0, screenX, screenY);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameUI drawMain htRolePlayer: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().friendMap != null && !GameState.getInstance().friendMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().friendMap.elements();
               while (enumeration.hasMoreElements()) {
                  Bag bag;
                  if ((bag = (Bag)enumeration.nextElement()).tileY == row && bag.shown && GameMap.instance.overlapsObject(bag)) {
                     bag.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameUI drawMain htBox: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().chatMap != null && !GameState.getInstance().chatMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().chatMap.elements();
               while (enumeration.hasMoreElements()) {
                  PetSprite pet;
                  if ((pet = (PetSprite)enumeration.nextElement()).tileY == row && GameMap.instance.overlapsObject(pet)) {
                     pet.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameUI drawMain htRolePet: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().guildMap != null && !GameState.getInstance().guildMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().guildMap.elements();
               while (enumeration.hasMoreElements()) {
                  Npc npc;
                  if ((npc = (Npc)enumeration.nextElement()).tileY == row && GameMap.instance.overlapsObject(npc)) {
                     npc.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameUI drawMain htAnimal: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().eventList != null && !GameState.getInstance().eventList.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().eventList.elements();
               while (enumeration.hasMoreElements()) {
                  Building building;
                  if ((building = (Building)enumeration.nextElement()).tileY == row && building.shown && GameMap.instance.overlapsObject(building)) {
                     building.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameUI drawMain htTask: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().skillMap != null && !GameState.getInstance().skillMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().skillMap.elements();
               while (enumeration.hasMoreElements()) {
                  Npc2 npc2;
                  // The view test widens the box by 34 pixels when taskState is nonzero so the
                  // task mark beside the NPC is not clipped away.
                  if ((npc2 = (Npc2)enumeration.nextElement()).tileY == row && GameMap.instance.overlapsView(npc2.posX, npc2.taskState == 0 ? (int)npc2.width : npc2.width + 34, npc2.posY, npc2.height)) {
                     npc2.drawLayer(graphics, Config.layerMode);
                     npc2.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameUI drawMain htRoleNPC: ").append(ex.toString()).toString());
         }

         // Runs between the NPC and monster passes on every row.
         prepareRowDraw();

         try {
            if (GameState.getInstance().shopMap != null && !GameState.getInstance().shopMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().shopMap.elements();
               while (enumeration.hasMoreElements()) {
                  Monster monster;
                  if ((monster = (Monster)enumeration.nextElement()).tileY == row && monster != null && monster.dieState < 2 && GameMap.instance.overlapsObject(monster)) {
                     monster.drawLayer(graphics, Config.layerMode);
                     monster.draw(graphics);
                     if (monster.bubble != null) {
                        monster.drawBubble(graphics);
                     }

                     if (monster.emote != null) {
                        monster.drawEmote(graphics);
                     }

                     if (monster.statusIcon != null) {
                        monster.drawStatusIcon(graphics);
                     }
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameUI drawMain htRoleMonster: ").append(ex.toString()).toString());
         }

         // Map buildings for this row go after monsters and before decorations and players, so
         // players are drawn over them.
         GameMap.instance.drawBuildingsRow((int)row);

         try {
            if (GameState.getInstance().questMap != null && !GameState.getInstance().questMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().questMap.elements();
               while (enumeration.hasMoreElements()) {
                  Decoration decoration;
                  if ((decoration = (Decoration)enumeration.nextElement()).tileY == row && GameMap.instance.overlapsObject(decoration)) {
                     decoration.draw(graphics);
                  }
               }
            }

            if(GameMap.instance.hasLayout) {
               GameMap.instance.drawJumpers(graphics, row);
            }

            // A nested try keeps a failure in the player pass apart from the decoration pass; the
            // outer catch then only sees decoration or jumper errors.
            try {
               if (GameState.getInstance().itemMap != null && !GameState.getInstance().itemMap.isEmpty() && GameState.getInstance().itemMap != null) {
                  Enumeration enumeration = GameState.getInstance().itemMap.elements();
                  while (enumeration.hasMoreElements()) {
                     BaseUnit unit = (BaseUnit)enumeration.nextElement();
                     // Players from other groups are skipped unless Config.showAllPlayers is set.
                     if ((unit.groupId == PlayerUnit.hero.groupId || Config.showAllPlayers) && unit.tileY == row && unit.alive && unit.dieState < 2 && GameMap.instance.overlapsObject(unit)) {
                        unit.drawLayer(graphics, Config.layerMode);

                        unit.draw(graphics);

                        if (unit.bubble != null) {
                           unit.drawBubble(graphics);
                        }

                        if (unit.emote != null) {
                           unit.drawEmote(graphics);
                        }

                        if (unit.statusIcon != null) {
                           unit.drawStatusIcon(graphics);
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               System.err.println(new StringBuilder("Exception!! GameUI drawMain htRolePlayer: ").append(ex.toString()).toString());
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameUI drawMain htDecorative: ").append(ex.toString()).toString());
         }
      }

      final boolean pvpEnabled = GameData.pvpEnabled;

      if (GameState.getInstance().sceneOverlay != null) {
         GameState.getInstance().sceneOverlay.draw(graphics);
      }

      // Touch control frames 0 and 1 are shown only while a chat or menu is open, while mounted,
      // or in state 1, and only when active is set.
      if(Session.getInstance().touchEnabled) {
         if ((GameState.getInstance().chatIndex > 0 || PlayerUnit.hero.mounted) && this.active) {
            this.focusSprite.drawFrame(graphics, 0, 0, this.altTapX, this.altTapY);
            this.focusSprite.drawFrame(graphics, 1, 0, this.panelX, this.columnIndex);
         } else if (this.state == 1 && this.active) {
            this.focusSprite.drawFrame(graphics, 0, 0, this.altTapX, this.altTapY);
            this.focusSprite.drawFrame(graphics, 1, 0, this.panelX, this.columnIndex);
         }
      }

      // The HUD is drawn after the scene so it always sits on top.
      this.drawStatusBar(graphics);
      this.drawRolePanel(graphics);

      if (GameState.getInstance().teamList != null) {
         this.drawTeamPanel(graphics);
      }

      if (PlayerUnit.hero.mode == 4 && PlayerUnit.hero.autoBattle) {
         this.drawAutoBattleInfo(graphics);
      }

      if(this.expGains != null) {
         this.drawExpGains(graphics);
      }

      if(this.grounded) {
         this.drawGroundedState(graphics);
      }

      this.drawNotices(graphics);
      // hudX is only set inside drawMiniMap, so this position uses the width from the previous
      // frame. On the first frame it is 0.
      this.drawOverlay(graphics, GameData.viewWidth - this.hudX - 2);
   }

   // Minimap in the top right corner with its markers and the clock below it.
   private void drawOverlay(final Graphics graphics, final int offsetX) {

      // Frame counter that drives the marker blinking in drawMarkers.
      this.hudTimer++;

      this.drawMiniMap(graphics, offsetX);

      this.drawMarkers(graphics, offsetX);

      this.drawNpcDots(graphics, offsetX);

      this.drawMonsterDots(graphics, offsetX);

      this.drawPlayerDots(graphics, offsetX);

      this.drawClock(graphics);
   }

   private void updateRadarIcons() {
      if(this.panels != null) {
         // Assumes panels holds at least 5 sprites, as loadImages creates it.
         for (int i = 0; i < 5; i++) {
            this.panels[i].nextFrame();
         }
      }
   }

   private void drawMarkers(final Graphics graphics, final int n) {
      // Blinks between two colours
      if(this.hudTimer % 8 > 4) {
         graphics.setColor(15982228);
      } else {
         graphics.setColor(15584346);
      }

      if(GameMap.instance.carryMarks != null) {
         for(byte b = 0; b < GameMap.instance.carryMarks.length; ++b) {
            graphics.fillRect(n + GameMap.instance.carryMarks[b][0], GameMap.instance.carryMarks[b][1] + 2, 2, 2);
         }
      }

      if(GameMap.instance.visibleTiles != null) {

         Enumeration keys = GameMap.instance.visibleTiles.keys();
         while(keys.hasMoreElements()) {
            short key = (Short) keys.nextElement();
            // Index 2 of each visible tile entry selects the layout entry whose minimap position
            // and flag are used.
            short n3 = ((short[]) GameMap.instance.visibleTiles.get(key))[2];

            final short n4 = GameMap.instance.layoutEntries[n3][0];
            final short n5 = GameMap.instance.layoutEntries[n3][1];
            byte b2;
            if((b2 = GameMap.instance.layoutFlags[n3]) == 0) {
               this.panels[0].draw(graphics, n + n4, n5 + 2);
            } else if(b2 == 1) {
               this.panels[1].draw(graphics, n + n4, n5 + 2);
            } else if(b2 == 2) {
               this.panels[2].draw(graphics, n + n4, n5 + 2);
            } else if(b2 == 3) {
               // Flag 3 draws 2 pixels further left; flags above 3 draw nothing.
               this.panels[3].draw(graphics, n + n4 - 2, n5 + 2);
            }
         }
      }
   }

   private void drawMiniMap(final Graphics graphics, final int n) {
      // The minimap uses one pixel per 16-pixel tile, so its size is the map's pixel size divided
      // by 16.
      this.hudX = GameState.getInstance().maxHp / 16;
      this.hudY = GameState.getInstance().maxMp / 16;
      DrawUtil.drawFrame(n - 2, 0, (this.hudX + 2) + 2, this.hudY + 2 + 2, new int[] { 5845015, 15463901, 14976785 }, false);

      DrawUtil.drawTiled(graphics, (byte)1, n, 2, this.hudX, this.hudY);
      TextUtil.drawOutlinedString(graphics, GameMap.instance.status, GameData.viewWidth - 2, this.hudY + 2 + 2, 16777214, 6693397, 24);
      // Blocked cells
      for(int i = 0; i < GameMap.instance.heights.length; ++i) {
         // Uses the length of row 0 for every row, so heights must be rectangular.
         for(int j = 0; j < GameMap.instance.heights[0].length; ++j) {
            // A negative height marks a blocked cell, drawn as a single pixel.
            if(GameMap.instance.heights[i][j] < 0) {
               DrawUtil.fillRect(n + j + 1, i + 2, 1, 1, 7175012);
            }
         }
      }
   }

   private void drawNpcDots(final Graphics graphics, final int n) {
      // The colour in use is restored at the end so later drawing is not tinted.
      final int color = graphics.getColor();
      graphics.setColor(16701448);
      if(GameState.getInstance().skillMap != null && !GameState.getInstance().skillMap.isEmpty()) {
         Enumeration enumeration = GameState.getInstance().skillMap.elements();
         while(enumeration.hasMoreElements()) {
            Npc2 npc2 = (Npc2)enumeration.nextElement();
            graphics.fillRect(n + npc2.tileX, 2 + npc2.tileY, 2, 2);
            if(npc2.hasTask && npc2.taskState > 0 && npc2.taskState < 4) {
               this.panels[4].drawFrame(graphics, npc2.taskIndex, 0, n + npc2.tileX, 2 + npc2.tileY);
            }
         }
      }
      graphics.setColor(color);
   }

   private static void drawMonsterDots(final Graphics graphics, final int n) {
      graphics.setColor(15807279);
      if(GameState.getInstance().shopMap != null && !GameState.getInstance().shopMap.isEmpty()) {
         Enumeration enumeration = GameState.getInstance().shopMap.elements();
         while(enumeration.hasMoreElements()) {
            Monster monster;
            if((monster = (Monster)enumeration.nextElement()) != null) {
               graphics.fillRect(n + monster.tileX, 2 + monster.tileY, 2, 2);
            }
         }
      }
   }

   private void drawPlayerDots(final Graphics graphics, final int n) {
      if(GameState.getInstance().itemMap != null && GameState.getInstance().itemMap != null && !GameState.getInstance().itemMap.isEmpty() && GameState.getInstance().itemMap != null) {

         Enumeration gridEntries = GameState.getInstance().itemMap.elements();
         while(gridEntries.hasMoreElements()) {
            BaseUnit unit;
            if((unit = (BaseUnit)gridEntries.nextElement()) != null) {
               // When showAllPlayers is off, every unit passes this test. The hero's own dot and
               // coordinates are then drawn once per unit in the map, not once per frame.
               if(unit.groupId == PlayerUnit.hero.groupId || !Config.showAllPlayers) {
                  graphics.setColor(9556779);
                  graphics.fillRect(n + PlayerUnit.hero.tileX, 2 + PlayerUnit.hero.tileY, 2, 2);
                  final byte bt = PlayerUnit.hero.tileX;
                  final byte bu = PlayerUnit.hero.tileY;
                  TextUtil.drawOutlinedString(graphics, new StringBuilder().append("(").append(bt).append(",").append(bu).append(")").toString(), GameData.viewWidth - 2, this.hudY + 2 + 2 + GameData.fontHeight, 16777214, 6693397, 24);
                  this.panels[4].draw(graphics, n + PlayerUnit.hero.tileX, 2 + PlayerUnit.hero.tileY);
               } else {
                  boolean b = false;
                  // Team members are matched by name
                  search: {
                     if(GameState.getInstance().teamList != null) {
                        Enumeration characters = GameState.getInstance().teamList.elements();
                        // Stops at the first team member whose name equals the unit's. If teamList
                        // is null or has no match, the unit counts as not on the team.
                        do {
                           if(!characters.hasMoreElements()) {
                              break search;
                           }
                        } while(!((Character)characters.nextElement()).name.equals(unit.name));
                        b = true;
                     }
                  }
                  if(b) {
                     graphics.setColor(1631485);
                     graphics.fillRect(n + unit.tileX, 2 + unit.tileY, 2, 2);
                  } else {
                     graphics.setColor(65280);
                     graphics.fillRect(n + unit.tileX, 2 + unit.tileY, 2, 2);
                  }
               }
            }
         }
      }
   }

   // Remaining time as mm:ss under the minimap
   private void drawClock(final Graphics graphics) {
      // Nothing is drawn under one second left. The long is cast to int before the division, so
      // values above the int range wrap.
      if(GameState.remainingTimeMs / 1000L > 0L) {
         final int n = (int)GameState.remainingTimeMs / 1000;
         final short n2;
         // Both parts are built from a non-negative total, so these checks only fail after a byte
         // or short overflow.
         if((n2 = (short)(n / 60)) >= 0) {
            final byte b;
            if((b = (byte)(n % 60)) >= 0 && GameState.clockIcon != null) {
               final String string = new StringBuilder().append(ArrayUtil.twoDigits(n2)).append(":").append(ArrayUtil.twoDigits(b)).toString();
               final int a = GameData.titleFont.stringWidth(string);
               // Anchor 24 is RIGHT | TOP in Graphics. The icon ends 2 pixels left of the
               // right-aligned text, which is measured with titleFont.
               graphics.drawImage(GameState.clockIcon, GameData.viewWidth - 2 - a - 2, this.hudY + 2 + 2 + 2 * GameData.fontHeight, 24);
               TextUtil.drawOutlinedString(graphics, string, GameData.viewWidth - 2, this.hudY + 2 + 2 + 2 * GameData.fontHeight, 15326509, 7290894, 24);
            }
         }
      }
   }

   private void loadImages() {
      ImageLoader.getInstance();
      this.shortcutSprites = new Sprite[2];
      this.focusSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey(this.inputModeName, this.inputModeName), this.inputModeName, this.inputModeName, "ingame");
      this.targetSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey(this.levelNumKey, this.levelNumKey), this.levelNumKey, this.levelNumKey, "ingame");

      for (int i = 0; i < this.shortcutSprites.length; i++) {
           // Screens narrower than 640 pixels load from the "ui" set, wider ones from "ui_v5". The
           // same 640 cutoff picks the bar sizes below.
           this.shortcutSprites[i] = ImageLoader.loadSprite(3, ImageLoader.buildKey("skillbar", new StringBuilder().append(i).append("skillbar").toString()), "skillbar", "skillbar", GameData.viewWidth < 640 ? "ui" : "ui_v5");
      }
      this.shortcutSprites[0].setAction(1);
      this.shortcutSprites[1].setAction(2);
      this.menuSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey("role", "role"), "role", "role", "ui");
      this.buttonSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey("team", "team"), "team", "team", "ui");
      ImageLoader.loadSprite(3, ImageLoader.buildKey("newmail", "newmail"), "newmail", "newmail", "ui");
      this.iconSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");
      // The radar icons are loaded only once and kept across later calls.
      if(this.panels == null) {
         this.panels = new Sprite[5];
         for(int i = 0; i < this.panels.length; ++i) {
            this.panels[i] = ImageLoader.loadSprite(3, ImageLoader.buildKey("radaricon", String.valueOf(i)), "radaricon", "radaricon", "ingame");
         }
         for(int i = 0; i < 5; ++i) {
               // Radar icon i uses action i + 6.
               this.panels[i].setAction(i + 6);
         }
      }
      this.bottomOffset = (byte)((GameData.viewWidth < 640) ? 22 : 38);
      this.fallSpeed = (byte)((GameData.viewWidth < 640) ? 23 : 39);
      this.armor = 1;
      this.attackPower = GameData.cellPadding;
      this.bonusTime = 21;
      // Centres a row of 9 slots, each bottomOffset wide, and then shifts it 11 pixels right. E.g.
      // viewWidth 240, bottomOffset 22 gives (240 - 198) / 2 + 11 = 32.
      this.anchorX = (short)((GameData.viewWidth - 9 * this.bottomOffset >> 1) + 11);
      this.altTapX = 26;
      this.cameraX = this.altTapX + 10;
      // The touch buttons are stacked up from the bottom bar. The second row sits 32 + 5 pixels
      // above, and each column steps 32 + 5 pixels across.
      this.cameraY = GameData.viewHeight - GameData.cellPadding - 23 - 16 - 5;
      this.altTapY = this.cameraY - 32 - 5;
      this.panelX = GameData.viewWidth - 10 - 16;
      this.columnIndex = this.altTapY;
      this.chatX = this.panelX - 10;
      this.iconY = this.cameraY;
      this.selectedId = this.cameraX + 32 + 5;
      this.questX = this.chatX - 32 - 5;
      this.alignment = -17;
   }

   // Bottom bar: shortcut slots and the segmented experience bar
   private void drawStatusBar(final Graphics graphics) {
      final int n = GameData.viewHeight - GameData.cellPadding;
      // The two debugDrawFlag terms cancel, so this equals n + maxCols.
      final int n2 = n + GameData.debugDrawFlag + this.maxCols - GameData.debugDrawFlag;

      this.drawShortcutBar(graphics, this.anchorX, n2);
      this.drawShortcutSlots(graphics, this.anchorX, n + this.maxCols, this.flags);
      byte debugOffset = GameData.debugDrawFlag;

      DrawUtil.drawFrame(0, GameData.viewHeight - GameData.cellPadding, GameData.viewWidth, GameData.cellPadding, new int[] { 7292680, 7292680 }, true);
      byte b;
      // Ratio of experience to the amount needed, scaled to 0..10 full segments; the float
      // division keeps it from truncating to 0 below a full level. E.g. 450 of 1000 gives 4.
      // Capped at 10 so an overfull bar never counts past the last segment.
      if((b = (byte)(int)((float) PlayerUnit.hero.experience / PlayerUnit.hero.experienceNeeded * 10f)) >= 10) {
         b = 10;
      }
      // With 10 segments and 3-pixel gaps, 27 pixels go to the nine inner gaps. E.g. viewWidth 240
      // gives 21-pixel segments.
      final byte b2 = (byte)((GameData.viewWidth - 27) / 10); // Segment width
      final short n3 = (short)(GameData.cellPadding - 2); // Segment height
      // Centres the row of segments: total width is 10 segments plus 10 gaps minus the trailing
      // gap. E.g. viewWidth 240, b2 21 gives (240 - 237) / 2 = 1.
      final short n4 = (short)((GameData.viewWidth - ((b2 + 3) * 10 - 3)) / 2); // Start-offset

      graphics.setColor(3547651);
      short n5 = n4;
      for(short b3 = 0; b3 < 10; ++b3) {
         graphics.fillRect(n5, GameData.viewHeight - n3 - 1, b2, n3);
         n5 = (short)(n5 + 3 + b2);
      }
      // Filled width in pixels: 3 pixels of gap for each full segment plus the experience fraction
      // of (viewWidth - 30). E.g. viewWidth 240, 450/1000 gives 4*3 + 210*0.45 = 106.
      int n6 = (int) (b * 3 + (float) (GameData.viewWidth - 30) * PlayerUnit.hero.experience / PlayerUnit.hero.experienceNeeded);
      // At or above the needed amount the fill is dropped entirely rather than drawn full.
      if(PlayerUnit.hero.experience >= PlayerUnit.hero.experienceNeeded) {
         n6 = 0;
      }
      if(n6 > 0) {
         graphics.setColor(16770198);
         graphics.fillRect(n4, GameData.viewHeight - GameData.cellPadding + 1, n6, n3);
         graphics.setColor(12156208);
         // The end argument of drawLine is an x coordinate, so this highlight ends at n6 - n4, not
         // at n4 + n6.
         graphics.drawLine(n4, GameData.viewHeight - GameData.cellPadding + 1, n6 - n4, GameData.viewHeight - GameData.cellPadding + 1);
         graphics.setColor(16500270);
         graphics.drawLine(n4, GameData.viewHeight - GameData.cellPadding + 2, n6 - n4, GameData.viewHeight - GameData.cellPadding + 2);
      }
      // Gaps are drawn after the fill so the filled bar also looks split into segments.
      graphics.setColor(7292680);
      short n7 = n4;
      for(short b4 = 0; b4 < 10; ++b4) {
         graphics.fillRect(n7 + b2, GameData.viewHeight - n3 - 1, 3, n3);
         n7 = (short)(n7 + 3 + b2);
      }
      if(Session.getInstance().touchEnabled) {
         this.focusSprite.drawFrame(graphics, 2, 0, this.cameraX, this.cameraY);
         this.focusSprite.drawFrame(graphics, 5, 0, this.selectedId, this.cameraY);
         this.focusSprite.drawFrame(graphics, 3, 0, this.questX, this.iconY);
         this.focusSprite.drawFrame(graphics, 4, 0, this.chatX, this.iconY);
      }
   }

}
