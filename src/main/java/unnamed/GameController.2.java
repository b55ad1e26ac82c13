package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController
implements NetworkLink, UiText {
    public byte armor;
    private boolean active = false;
    public int cursor = -1;
    private short barWidth;
    public short anchorX;
    private int panelX = 0;
    public byte fallSpeed;
    public byte attackPower;
    private short[] activeStatuses;
    private int iconY;
    public byte barMode;
    public int counter;
    private int columnIndex;
    public int lives;
    public short altBarX;
    private int chatX;
    public byte bottomOffset;
    private SpriteSheet menuSprite;
    private SpriteSheet iconSprite;
    private byte portraitHeight = 34;
    public SpriteSheet[] shortcutSprites;
    private SpriteSheet buttonSprite;
    private int hudX = 0;
    private int menuY;

    final void drawShortcutBar(Graphics g, int n, int n2) {
        if (this.barMode == 0) {
            // The bar is offset by 22 or 38 columns of 8 pixels, that is 176 or 304, depending on
            // view width.
            this.shortcutSprites[0].draw(g, n + ((GameData.viewWidth < 640 ? 22 : 38) << 3), n2);
            return;
        }
        this.shortcutSprites[1].draw(g, this.altBarX + ((GameData.viewWidth < 640 ? 22 : 38) << 3), n2);
    }

    // Vertical bars fill from the bottom; the clip limits the sprite to the filled part.
    private void drawVerticalHpBar(Graphics g, int currentValue, int maxValue, int x) {
        if (currentValue >= 0) {
            // The clip top is 3 plus the empty part of the 25-pixel bar. For example, 50 of 100
            // fills 12 rows, so the top is 3 + 13 = 16 and only the lower rows of the sprite show.
            // A value of 0 still passes the check, and then the whole bar is clipped away.
            DrawUtil.setClip(x + 2, 3 + (25 - (int)((float)currentValue / maxValue * 25.0f)), 12, 25);
            this.menuSprite.draw(g, 1, 0, x, 0);
            // Reset the clip to the full view, or every later draw this frame would be cut to the
            // bar area.
            g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        }
    }

    private void drawVerticalMpBar(Graphics g, int currentValue, int maxValue, int x) {
        // Unlike the HP bar, a value of 0 skips drawing entirely.
        if (currentValue > 0) {
            DrawUtil.setClip(x + 28, 3 + (25 - (int)((float)currentValue / maxValue * 25.0f)), 12, 25);
            this.menuSprite.draw(g, 2, 0, x, 0);
            g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        }
    }

    private void drawSideHpBar(Graphics g, int currentValue, int maxValue, int y) {
        if (currentValue >= 0) {
            DrawUtil.setClip(0, y + (24 - (int)((float)currentValue / maxValue * 24.0f)), 11, 24);
            this.iconSprite.draw(g, 1, 0, 0, y);
            g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        }
    }

    private void drawSideMpBar(Graphics g, int currentValue, int maxValue, int y) {
        if (currentValue > 0) {
            DrawUtil.setClip(24, y + (24 - (int)((float)currentValue / maxValue * 24.0f)), 11, 24);
            this.iconSprite.draw(g, 2, 0, 0, y);
            g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        }
    }

    public final void drawShortcutKeys(Graphics g, int n, int n2, byte by) {
        int n3 = n;
        int n4 = GameData.viewWidth < 640 ? 16 : 32;
        for (byte i = 0; i < 8; ++i) {
            this.shortcutSprites[0].draw(g, 0, 0, n3, n2);
            n3 += this.bottomOffset;
        }
        // Shift the origin so the icons sit inside the key frames drawn above.
        n -= this.bottomOffset / 2 - 3;
        n2 -= this.fallSpeed;
        for (byte i = 0; i < 8; ++i) {
            // Each page of the bar holds 13 entries, so the page index by shifts the slot number
            // by 13 per page.
            int n5 = Session.getInstance().slots[i] + by * 13;
            try {
                if (GameState.getInstance().guildGrid[n5][4] == 2) {
                    int n7 = n + i * this.bottomOffset + this.armor;
                    if (GameState.getInstance().guildIcons[n5] == null && GameState.getInstance().guildSlots[n5] > 0) {
                        GameState.getInstance().guildIcons[n5] = ImageLoader.load(String.valueOf(GameState.getInstance().guildSlots[n5]), ScreenManager.getFontSize());
                    }
                    DrawUtil.drawImage(GameState.getInstance().guildIcons[n5], n7 - 1, n2 + 3, 20);
                    Skill skill = (Skill)GameState.getInstance().pendingEvents.elementAt(GameState.getInstance().guildGrid[n5][3]);
                    // The overlay follows whichever is longer, the skill's own remaining time or
                    // the shared cast timer. The cast timer is scaled against a fixed 500.
                    if (skill.remaining > 0 && skill.remaining >= Player.active.castTimer) {
                        // For example, remaining 250 of capacity 1000 with a 16-pixel icon covers
                        // 4 pixels.
                        int n8 = (int)((float)skill.remaining / (float)skill.capacity * (float)n4);
                        // The overlay grows upward from the icon's bottom edge, so its top is the
                        // icon top plus n4 minus n8. Alpha is processed, so the icon stays visible
                        // beneath it.
                        g.drawRGB(GameState.getInstance().heightList, 0, n4, n7 - 1, n2 + n4 - n8 + 3, n4, n8, true);
                        continue;
                    }
                    if (Player.active.castTimer <= 0) continue;
                    int n8 = (int)((float)Player.active.castTimer / 500.0f * (float)n4);
                    g.drawRGB(GameState.getInstance().heightList, 0, n4, n7 - 1, n2 + n4 - n8 + 3, n4, n8, true);
                    continue;
                }
                if (GameState.getInstance().guildGrid[n5][4] == 3) {
                    int n9 = n + i * this.bottomOffset + this.armor;
                    if (GameState.getInstance().guildIcons[n5] == null && GameState.getInstance().guildSlots[n5] > 0) {
                        GameState.getInstance().guildIcons[n5] = ImageLoader.load(String.valueOf(GameState.getInstance().guildSlots[n5]), ScreenManager.getFontSize());
                    }
                    DrawUtil.drawImage(GameState.getInstance().guildIcons[n5], n9 - 1, n2 + 3, 20);
                    // This kind takes its remaining and total time from columns 1 and 2 of the
                    // grid row and competes with the move timer, not the cast timer.
                    if (GameState.getInstance().guildGrid[n5][1] > 0 && GameState.getInstance().guildGrid[n5][1] >= Player.active.moveTimer) {
                        int n10 = (int)((float)GameState.getInstance().guildGrid[n5][1] / (float)GameState.getInstance().guildGrid[n5][2] * (float)n4);
                        g.drawRGB(GameState.getInstance().heightList, 0, n4, n9 - 1, n2 + n4 - n10 + 3, n4, n10, true);
                    } else if (Player.active.moveTimer > 0) {
                        int n10 = (int)((float)Player.active.moveTimer / 500.0f * (float)n4);
                        g.drawRGB(GameState.getInstance().heightList, 0, n4, n9 - 1, n2 + n4 - n10 + 3, n4, n10, true);
                    }
                    // When column 5 is 0, a tiled cover is drawn over the icon after any overlay.
                    if (GameState.getInstance().guildGrid[n5][5] == 0) {
                        DrawUtil.drawTiled(Session.graphics, (byte)2, n9 - 1, n2 + 3 + 1, n4, n4);
                        continue;
                    }
                } else {
                    // Kind 1 is drawn only when column 0 is nonzero. Its icons load at the small
                    // font size.
                    if (GameState.getInstance().guildGrid[n5][4] != 1 || GameState.getInstance().guildGrid[n5][0] == 0) continue;
                    int n11 = n + i * this.bottomOffset + this.armor;
                    if (GameState.getInstance().guildIcons[n5] == null && GameState.getInstance().guildSlots[n5] > 0) {
                        GameState.getInstance().guildIcons[n5] = ImageLoader.load(String.valueOf(GameState.getInstance().guildSlots[n5]), ScreenManager.getSmallFontSize());
                    }
                    DrawUtil.drawImage(GameState.getInstance().guildIcons[n5], n11 - 1, n2 + 3, 20);
                }
            }
            catch (Exception e) {
                System.err.println(new StringBuilder("Exception!! GameUI drawShortcutKeys: ").append(e.toString()).toString());
                continue;
            }
        }
        // This loop reads nine entries of slots, one more than the icon loops, so slots must hold
        // at least nine.
        for (byte i = 0; i < 9; ++i) {
            int n12 = n + i * this.bottomOffset + this.armor;
            int n13 = Session.getInstance().slots[i];
            this.drawTextAt(g, n13, n12 - 1, n2 + 2);
        }
    }

    public static void drawProgressBar(Graphics g, int n, int n2, int n3, int n4, int n5, int n6) {
        n -= 12;
        n2 -= 5;
        g.setColor(14540253);
        g.fillRect(n, n2, 25, 2);
        g.setColor(7816243);
        g.drawRect(n - 1, n2 - 1, 26, 3);
        if (n3 <= 0) {
            return;
        }
        // The fill is scaled to 24 pixels, so 50 of 100 draws 12. A value of 0 or below leaves
        // only the empty frame.
        int n7 = (int)((float)n3 / (float)n4 * 24.0f);
        g.setColor(n5);
        g.drawLine(n, n2, n + n7, n2);
        g.setColor(n6);
        g.drawLine(n, n2 + 1, n + n7, n2 + 1);
    }

    private void drawItemSlots(Graphics g) {
        short s = 34;
        if (GameState.getInstance().packetBuffer == null) {
            return;
        }
        // Rows are 34 pixels apart, starting at y 34.
        for (byte i = 0; i < GameState.getInstance().packetBuffer.length; ++i) {
            byte by = GameState.getInstance().packetBuffer[i];
            Character character = (Character)GameState.getInstance().eventList.elementAt(by);
            this.drawPlayerRow(g, character, (short)1, s);
            s += 34;
        }
    }

    private void drawBuffIcons(int n) {
        if (this.activeStatuses == null) {
            return;
        }
        for (int i = 0; i < this.activeStatuses.length; ++i) {
            Image image;
            if ((image = this.getStateImage(this.activeStatuses[i])) != null) {
                DrawUtil.drawImage(image, n, 6, 20);
            }
            // Advance even when no image exists, so each status keeps its fixed 10-pixel column.
            n += 10;
        }
    }

    private static void drawTopGauge(Graphics g, int currentValue, int maxValue, int n) {
        if (currentValue == 0) {
            return;
        }
        // The gauge fills leftwards from n, up to 39 pixels. For example, 30 of 60 gives 19
        // pixels. A value of 0 draws nothing, not even the background.
        int n4 = (int)((float)currentValue / (float)maxValue * 39.0f);
        g.setColor(6693141);
        g.fillRect(n - 39 - 1, 9, 41, 6);
        g.setColor(16732931);
        g.drawLine(n, 10, n - n4, 10);
        g.setColor(16431000);
        g.drawLine(n, 11, n - n4, 11);
        g.setColor(16732931);
        g.drawLine(n, 12, n - n4, 12);
        g.setColor(16732931);
        g.drawLine(n, 13, n - n4, 13);
    }

    private static void drawBottomGauge(Graphics g, int currentValue, int maxValue, int n) {
        if (currentValue == 0) {
            return;
        }
        int n4 = (int)((float)currentValue / (float)maxValue * 39.0f);
        g.setColor(6693141);
        g.fillRect(n - 39 - 1, 16, 41, 6);
        g.setColor(1876985);
        g.drawLine(n, 17, n - n4, 17);
        g.setColor(10410495);
        g.drawLine(n, 18, n - n4, 18);
        g.setColor(1876985);
        g.drawLine(n, 19, n - n4, 19);
        g.setColor(1876985);
        g.drawLine(n, 20, n - n4, 20);
    }

    private static void drawAlignmentGauge(Graphics g, int alignment, int n) {
        // Alignment 0..100 maps onto 30 pixels, so 50 gives 14. The first colour runs from n to n
        // - n4, and the second colour fills the rest up to n - 29.
        int n4 = alignment * 30 / 100 - 1;
        g.setColor(14702615);
        g.drawLine(n + 1, 18, n + 1, 19);
        // At 0 the first-colour part is skipped. At 100, the check below skips the second-colour
        // part.
        if (alignment != 0) {
            g.drawLine(n, 19, n - n4, 19);
            g.setColor(14702615);
            g.drawLine(n, 17, n - n4, 17);
            g.setColor(16775016);
            g.drawLine(n, 18, n - n4, 18);
            g.setColor(16736258);
            g.drawLine(n, 20, n - n4, 20);
        }
        g.setColor(424284);
        g.drawLine(n - 30, 18, n - 30, 19);
        if (alignment != 100) {
            g.drawLine(n - n4 - 1, 19, n - 29, 19);
            g.setColor(424284);
            g.drawLine(n - n4 - 1, 17, n - 29, 17);
            g.setColor(4325002);
            g.drawLine(n - n4 - 1, 18, n - 29, 18);
            g.setColor(428112);
            g.drawLine(n - n4 - 1, 20, n - 29, 20);
        }
    }

    private void drawPortrait(Graphics g) {
        try {
            byte portraitScale = Config.fontStyle;
            this.hudX = 20;
            this.menuSprite.draw(g, 0, 0, this.hudX, 0);
            this.drawVerticalHpBar(g, Player.active.hp, Player.active.maxHp, this.hudX);
            this.drawVerticalMpBar(g, Player.active.attackPower, Player.active.defense, this.hudX);
            GameState.getInstance().sceneL.draw(g, Player.active.iconId, 0, 41, 15);
            this.drawIcons(g, this.anchorX + 2 + this.hudX, this.portraitHeight - 8);
            this.drawBuffIcons(50 + this.hudX);
            if (this.activeStatuses != null) {
                // The effects row moves down to y 20 when buff icons occupy the top line. The
                // cursor rectangles below also use jumpSpeed as their row origin.
                GameState.jumpSpeed = 20;
            } else {
                GameState.jumpSpeed = 5;
            }
            Player.active.drawEffects(g, (short)(GameState.moveSpeed + this.hudX), GameState.jumpSpeed);
            if (GameState.getInstance().chatIndex >= 0) {
                // The right-hand frame moves left by maxHp / 16 + 4 from the view edge.
                int n5 = GameState.getInstance().maxHp / 16 + 4;
                int uiRight = GameData.viewWidth - 3 - n5;
                int uiFrameLeft = uiRight - 25 - 3;
                // Frame 1 of the button marks a kind-3 target that is attacking. The cast is only
                // reached after kind is checked.
                if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.kind == 3 && ((Monster)GameState.getInstance().battleMenu).attacking) {
                    this.buttonSprite.draw(g, 0, 1, uiRight, 3);
                } else {
                    this.buttonSprite.draw(g, 0, 0, uiRight, 3);
                }
                if (GameState.getInstance().battleMenu != null) {
                    if (GameState.getInstance().chatMode == 3) {
                        GameState.getInstance().battleMenu.sprite.draw(g, 0, 0, uiRight - 12, 15);
                        GameController.drawBottomGauge(g, GameState.getInstance().battleMenu.attackPower, GameState.getInstance().battleMenu.defense, uiFrameLeft);
                    } else {
                        if (GameState.getInstance().battleMenu.state != 5) {
                            GameState.getInstance().sceneL.draw(g, GameState.getInstance().battleMenu.iconId, 0, uiRight - 12, 15);
                        } else {
                            // State 5 draws a 12x23 cell of the shared image chosen by elapsed,
                            // instead of the target's icon.
                            DrawUtil.drawImageRegion(GameState.getInstance().bgImage, uiRight - 12, 15, GameState.getInstance().battleMenu.elapsed * 12, 0, 12, 23, 0, 3);
                        }
                        if (GameState.getInstance().battleMenu.visible) {
                            GameController.drawBottomGauge(g, GameState.getInstance().battleMenu.attackPower, GameState.getInstance().battleMenu.defense, uiFrameLeft);
                        } else {
                            GameController.drawAlignmentGauge(g, GameState.getInstance().battleMenu.attackPower, uiFrameLeft);
                        }
                    }
                    GameController.drawTopGauge(g, GameState.getInstance().battleMenu.hp, GameState.getInstance().battleMenu.maxHp, uiFrameLeft);
                    this.drawTags(uiFrameLeft);
                    GameState.targetEffectsX = (short)uiRight;
                    GameState.climbSpeed = 33;
                    GameState.getInstance().battleMenu.drawEffects(g, GameState.targetEffectsX, GameState.climbSpeed);
                } else if (GameState.getInstance().itemMenu != null && GameState.getInstance().itemMenu.selectable) {
                    GameState.getInstance().itemMenu.sprite.draw(g, 0, 0, uiRight - 12, 15);
                    // Fixed 1-of-1 values draw both gauges full for these targets.
                    GameController.drawBottomGauge(g, 1, 1, uiFrameLeft);
                    GameController.drawTopGauge(g, 1, 1, uiFrameLeft);
                } else if (GameState.getInstance().skillMenu != null) {
                    GameController.drawBottomGauge(g, 1, 1, uiFrameLeft);
                    GameController.drawTopGauge(g, 1, 1, uiFrameLeft);
                    GameState.getInstance().skillMenu.sprite.draw(g, 0, 0, uiRight - 12, 15);
                } else if (GameState.getInstance().petMenu != null) {
                    GameState.getInstance().petMenu.sprite.draw(g, 0, 0, uiRight - 12, 15);
                }
            }
            if (this.cursor < 0) {
                return;
            }
            g.setColor(3067381);
            // The cursor ranges select a grid of 10 columns by 10-pixel cells. Below 50 is the
            // player's buffs, 50 to 99 the player's debuffs, 100 to 149 the target's buffs and 150
            // to 199 the target's debuffs. 200 and above draws nothing. For example, cursor 23 is
            // column 3, row 2, offset 30 across and 20 down.
            int n6 = GameState.jumpSpeed - 1 + (this.cursor - 50) / 10 * 10;
            int n7 = GameState.climbSpeed - 1 + (this.cursor - 150) / 10 * 10;
            if (this.cursor < 50) {
                g.drawRect(GameState.moveSpeed - 1 + this.cursor % 10 * 10 + this.hudX, GameState.jumpSpeed - 1 + this.cursor / 10 * 10, 10, 10);
            } else if (this.cursor < 100) {
                if (Player.active.effectTimers != null && Player.active.effectTimers.length > 0 && Player.active.effectNames != null && Player.active.effectNames.length > 0 && Player.active.effectTimers.length > 10) {
                    // With more than 10 buff timers, the debuff row sits below the extra buff
                    // rows. For example, 14 names add 10 * (15 / 10) = 10 pixels.
                    n6 += 10 * ((Player.active.effectNames.length + 1) / 10);
                }
                if (Player.active.debuffTimers != null && Player.active.debuffTimers.length > 0 && Player.active.debuffNames != null && Player.active.debuffNames.length > 0) {
                    n6 += 10;
                    g.drawRect(GameState.moveSpeed - 1 + this.cursor % 10 * 10 + this.hudX, n6, 10, 10);
                }
            } else if (this.cursor < 150) {
                // Target cells run leftwards from targetEffectsX, mirroring the player side.
                g.drawRect(GameState.targetEffectsX - this.cursor % 10 * 10 - 30 + this.hudX, GameState.climbSpeed - 1 + (this.cursor - 100) / 10 * 10, 10, 10);
            } else {
                if (this.cursor >= 200) {
                    return;
                }
                if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.effectTimers != null && GameState.getInstance().battleMenu.effectTimers.length > 0 && GameState.getInstance().battleMenu.effectNames != null && GameState.getInstance().battleMenu.effectNames.length > 0 && GameState.getInstance().battleMenu.effectTimers.length > 10) {
                    n7 += 10 * ((GameState.getInstance().battleMenu.effectNames.length + 1) / 10);
                }
                if (GameState.getInstance().battleMenu == null) return;
                if (GameState.getInstance().battleMenu.debuffTimers == null) return;
                if (GameState.getInstance().battleMenu.debuffTimers.length <= 0) return;
                if (GameState.getInstance().battleMenu.debuffNames == null) return;
                if (GameState.getInstance().battleMenu.debuffNames.length <= 0) return;
                n7 += 10;
                g.drawRect(GameState.targetEffectsX - this.cursor % 10 * 10 - 30 + this.hudX, n7, 10, 10);
            }
            return;
        }
        catch (Exception e) {
            System.err.println(new StringBuilder("Exception!! GameUI drawPortrait: ").append(e.toString()).toString());
            return;
        }
    }

    private void drawExpBar(Graphics g) {
        // maxEnergy is the divisor below, so 0 or less stops before the division.
        if (Player.active.maxEnergy <= 0) {
            FontManager.getInstance();
            return;
        }
        int n = (GameData.viewWidth - this.barWidth) / 2;
        int n2 = GameData.viewHeight * 9 / 14;
        // n3 is the width left unfilled. For example, barWidth 100, skillLevel 250 and maxEnergy
        // 1000 give 100 - 25 = 75.
        int n3 = this.barWidth - Player.active.skillLevel * this.barWidth / Player.active.maxEnergy;
        GameController.drawBar(g, n, n2, n3, this.barWidth);
        // The two values passed are the thousands and the hundreds digit of skillLevel. For
        // example, 2345 gives 2 and 3.
        GameController.drawScore(g, Player.active.skillLevel / 1000, Player.active.skillLevel % 1000 / 100, n, n2 + 9);
    }

    public static void drawBar(Graphics g, int n, int n2, int n3, int n4) {
        g.setColor(16777215);
        g.fillRect(n - 1, n2 - 1, n4 + 2, 9);
        g.setColor(12952426);
        g.fillRect(n, n2, n4, 6);
        g.setColor(13072133);
        g.drawLine(n, n2, n + n4 - 1, n2);
        g.setColor(8865578);
        g.drawLine(n, n2 + 1, n + n4 - 1, n2 + 1);
        g.setColor(16753699);
        g.drawLine(n, n2 + 6, n + n4 - 1, n2 + 6);
        g.setColor(556194);
        g.drawLine(n, n2 + 1, n + n3 - 1, n2 + 1);
        g.setColor(5830653);
        // The n3 segment is painted over the full-width base drawn above.
        g.fillRect(n, n2 + 2, n3, 3);
        g.setColor(1819385);
        g.drawLine(n, n2 + 5, n + n3 - 1, n2 + 5);
    }

    private static void drawMarkerIcon(Graphics g, int x, int y, byte by, boolean alt) {
        // GameState hp and mp are subtracted as the view offset to get screen coordinates.
        int n3 = x - GameState.getInstance().hp;
        int n4 = y - GameState.getInstance().mp;
        byte level;
        if ((level = GameController.toLevelBucket(by)) < 0) {
            return;
        }
        if (alt) {
            // Set the frame only when it changes, avoiding a redundant setFrame each draw.
            if (GameState.getInstance().sceneB.frame != level) {
                GameState.getInstance().sceneB.setFrame(level);
            }
            GameState.getInstance().sceneB.draw(g, n3, n4);
        } else {
            if (GameState.getInstance().sceneA.frame != level) {
                GameState.getInstance().sceneA.setFrame(level);
            }
            GameState.getInstance().sceneA.draw(g, n3, n4);
        }
    }

    private static void drawTargetMarkers() {
        if (!Player.active.moving || !Session.getInstance().enabled) {
            return;
        }
        // For chatMode 3 the box is extended by 4 pixels. All other modes use 0.
        int n = 0;
        if (GameState.getInstance().chatMode == 1) {
            n = 0;
        } else if (GameState.getInstance().chatMode == 3) {
            n = 4;
        }
        if (GameState.getInstance().chatMode == 1) {
            if (GameState.getInstance().itemMenu == null) return;
            GameController.drawTargetBox(GameState.getInstance().itemMenu, GameState.getInstance().itemMenu.pixelX, GameState.getInstance().itemMenu.pixelY, n);
            return;
        }
        if (GameState.getInstance().chatMode == 3) {
            if (GameState.getInstance().battleMenu == null) return;
            GameController.drawTargetBox(GameState.getInstance().battleMenu, GameState.getInstance().battleMenu.pixelX, GameState.getInstance().battleMenu.pixelY, n);
            return;
        }
        if (GameState.getInstance().chatMode == 2) {
            if (GameState.getInstance().battleMenu == null) return;
            GameController.drawTargetBox(GameState.getInstance().battleMenu, GameState.getInstance().battleMenu.pixelX, GameState.getInstance().battleMenu.pixelY, n);
            return;
        }
        if (GameState.getInstance().chatMode == 5) {
            if (GameState.getInstance().petMenu == null) return;
            GameController.drawTargetBox(GameState.getInstance().petMenu, GameState.getInstance().petMenu.pixelX, GameState.getInstance().petMenu.pixelY, n);
            return;
        }
        if (GameState.getInstance().chatMode != 4) {
            return;
        }
        if (GameState.getInstance().skillMenu == null) return;
        GameController.drawTargetBox(GameState.getInstance().skillMenu, GameState.getInstance().skillMenu.pixelX, GameState.getInstance().skillMenu.pixelY, n);
    }

    private static void drawTargetBox(BattleUnit target, int n, int n2, int n3) {
        int n4 = n - GameState.getInstance().hp;
        int n5 = n2 - GameState.getInstance().mp;
        // The box is centred on x with width pixelMinY, and its bottom lies n3 pixels below the
        // anchor.
        DrawUtil.drawRect(n4 - (target.pixelMinY >> 1), n5 - target.pixelHeight + n3, target.pixelMinY, target.pixelHeight + n3, 16711680);
    }

    // Maps a level to a marker frame: -1 for none, otherwise 0..3.
    private static byte toLevelBucket(byte n) {
        // For example, 5 falls in bucket 1, and 7 or more gives 3.
        byte by;
        if (n <= 0) {
            by = -1;
        } else if (n <= 2) {
            by = 0;
        } else if (n <= 4) {
            by = 1;
        } else if (n <= 6) {
            by = 2;
        } else {
            by = 3;
        }
        return by;
    }

    public static void applyMessage(byte n, String[] arrstring, byte by) {
        // The screen is switched before the menu opens with the same id.
        ScreenManager.getInstance().setScreen(by);
        ItemMenu.getInstance().open(by, n, arrstring);
    }
}
