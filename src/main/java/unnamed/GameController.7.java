package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController implements GameScreen, Labels {
    public int selectedSlot = -1;
    private boolean duelRunning;
    private int duelOpponentId;
    private int duelDurationMs;
    private int duelStartDelayMs;
    private int duelWaitMs;
    private boolean visible = false;
    private Vector entries;
    public byte playerCount = 5;
    public short y;
    public byte x;
    private Sprite rowSprite;
    private byte nameOffsetX = 38;
    private byte rowHeight = 33;
    private int listOffsetX = 0;
    public Vector[] pages;

    public static void concealCharacter(Character character) {
        character.visibility = 2;
        // The local player stays half visible (1) so they can still see themselves while
        // concealed, and the banner image is loaded once on first use.
        if (character.roleId == AppConfig.player.roleId) {
            if (GameState.getInstance().bannerImage == null) {
                GameState.getInstance().bannerImage = ImageLoader.loadImage("conceal", "ingame");
            }

            character.visibility = 1;
        } else if (GameState.getInstance().chatIndex == character.roleId) {
            AppConfig.player.cancelTarget();
        }
    }

    public static void revealCharacter(Character character) {
        // Revealing never changes the local player's visibility.
        if (character.roleId != AppConfig.player.roleId) {
            character.visibility = 0;
        }
    }

    // Slots are laid out in rows of ten 10px cells; the second list of each panel is offset by 50,
    // the right panel by 100.
    public final int pickSlotAtPointer() {
        int slot = -1;
        int leftY = GameState.leftPanelY;
        int rightY = GameState.rightPanelY;
        if (AppConfig.player.primarySlots != null && AppConfig.player.primarySlots.length > 0 && AppConfig.player.primarySlotIds != null && AppConfig.player.primarySlotIds.length > 0) {
            if (AppConfig.player.primarySlots.length > 10) {
                // With more than ten primary slots, the second list moves down one 10px row per
                // ten ids; for example, 21 ids add 20.
                leftY += 10 * ((AppConfig.player.primarySlotIds.length + 1) / 10);
            }

            // The height covers one 10px row per started group of ten ids; for example, 1 to 10
            // ids give 10 and 11 give 20.
            int height = 10 + 10 * ((AppConfig.player.primarySlotIds.length - 1) / 10);
            // The hit box starts at leftPanelY, not leftY, so the row shift added above only moves
            // the second list.
            if (ChatManager.getInstance().isPointerIn(GameState.leftPanelX + this.listOffsetX, GameState.leftPanelY, 100, height)) {
                int dx = ChatManager.getInstance().pointerX - GameState.leftPanelX - this.listOffsetX;
                int dy = ChatManager.getInstance().pointerY - GameState.leftPanelY;
                // A cell that maps to no valid slot resets the result to -1, and selectedSlot
                // keeps its last value.
                if (isSlotValid(slot = dx / 10 + dy / 10 * 10)) {
                    this.selectedSlot = slot;
                } else {
                    slot = -1;
                }
            }
        }

        if (AppConfig.player.secondarySlots != null && AppConfig.player.secondarySlots.length > 0 && AppConfig.player.secondarySlotIds != null && AppConfig.player.secondarySlotIds.length > 0) {
            // The second list always sits at least one 10px row below the first.
            leftY += 10;
            int height = 10 + 10 * ((AppConfig.player.secondarySlotIds.length - 1) / 10);
            if (ChatManager.getInstance().isPointerIn(GameState.leftPanelX + this.listOffsetX, leftY, 100, height)) {
                int dx = ChatManager.getInstance().pointerX - GameState.leftPanelX - this.listOffsetX;
                int dy = ChatManager.getInstance().pointerY - leftY;
                // Slots of the left second list are numbered from 50; for example, a pointer at dx
                // 23 and dy 14 gives 2 + 10 + 50 = 62.
                if (isSlotValid(slot = dx / 10 + dy / 10 * 10 + 50)) {
                    this.selectedSlot = slot;
                } else {
                    slot = -1;
                }
            }
        }

        if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.primarySlots != null && GameState.getInstance().battleMenu.primarySlots.length > 0 && GameState.getInstance().battleMenu.primarySlotIds != null && GameState.getInstance().battleMenu.primarySlotIds.length > 0) {
            if (GameState.getInstance().battleMenu.primarySlots.length > 10) {
                rightY += 10 * ((GameState.getInstance().battleMenu.primarySlotIds.length + 1) / 10);
            }

            int height = 10 + 10 * ((GameState.getInstance().battleMenu.primarySlots.length - 1) / 10);
            if (ChatManager.getInstance().isPointerIn(GameState.rightPanelX - 100, GameState.rightPanelY, 100, height)) {
                // The right panel is measured leftward from rightPanelX, so dx grows as the
                // pointer moves left and the first cell sits at the panel's right edge.
                int dx = GameState.rightPanelX - ChatManager.getInstance().pointerX;
                int dy = ChatManager.getInstance().pointerY - GameState.rightPanelY;
                // Right panel slots are numbered from 100, and from 150 in its second list, so one
                // int names any slot on either panel.
                if (isSlotValid(slot = dx / 10 + dy / 10 * 10 + 100)) {
                    this.selectedSlot = slot;
                } else {
                    slot = -1;
                }
            }
        }

        if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.secondarySlots != null && GameState.getInstance().battleMenu.secondarySlots.length > 0 && GameState.getInstance().battleMenu.secondarySlotIds != null && GameState.getInstance().battleMenu.secondarySlotIds.length > 0) {
            rightY += 10;
            int height = 10 + 10 * ((GameState.getInstance().battleMenu.secondarySlots.length - 1) / 10);
            if (ChatManager.getInstance().isPointerIn(GameState.rightPanelX - 100, rightY, 100, height)) {
                int dx = GameState.rightPanelX - ChatManager.getInstance().pointerX;
                int dy = ChatManager.getInstance().pointerY - rightY;
                if (isSlotValid(slot = dx / 10 + dy / 10 * 10 + 150)) {
                    this.selectedSlot = slot;
                } else {
                    slot = -1;
                }
            }
        }

        // Each panel that contains the pointer overwrites slot, so a later hit wins, and the
        // result is -1 when no cell was hit.
        return slot;
    }

    public static void drawPanel(Graphics graphics, int left, int top, int width, int height) {
        // The panel fill is drawn in strips one font line high, and the last strip is trimmed so
        // it does not run past the height.
        for (int offsetY = 0; offsetY < height; offsetY += Config.fontHeight) {
            int stripHeight = Config.fontHeight;
            if (offsetY + Config.fontHeight > height) {
                stripHeight = height - offsetY;
            }

            int offsetX;
            // Blocks 16px wide are copied across, and the final block fills only what is left, so
            // the interior spans width - 2 px from left + 1.
            for (offsetX = 0; offsetX < width - 2 - 16; offsetX += 16) {
                graphics.drawRGB(GameState.getInstance().widthList, 0, 16, left + offsetX + 1, top + offsetY, 16, stripHeight, true);
            }

            if (offsetX < width - 2) {
                graphics.drawRGB(GameState.getInstance().widthList, 0, 16, left + offsetX + 1, top + offsetY, width - 2 - offsetX, stripHeight, true);
            }
        }

        // An inner border is drawn at a 1px inset, then an outer one whose corners are left open.
        graphics.setColor(12298871);
        graphics.drawLine(left + 1, top + 1, left - 1 + width, top + 1);
        graphics.drawLine(left + 1, top + height - 1, left - 1 + width, top + height - 1);
        graphics.drawLine(left + 1, top + 1, left + 1, top + height - 1);
        graphics.drawLine(left - 1 + width, top + 1, left - 1 + width, top + height - 1);
        graphics.setColor(7816243);
        graphics.drawLine(left + 1, top, left + width - 2, top);
        graphics.drawLine(left + 1, top + height, left + width - 2, top + height);
        graphics.drawLine(left, top + 1, left, top + height - 2);
        graphics.drawLine(left + width, top + 1, left + width, top + height - 2);
    }

    public final void scheduleDuel(int opponentId, byte waitSeconds, byte startDelaySeconds, short durationSeconds) {
        // A duel is scheduled only if the opponent is present in itemMap; otherwise the call does
        // nothing.
        if (GameState.getInstance().itemMap != null && (Character) GameState.getInstance().itemMap.get(opponentId) != null) {
            this.duelOpponentId = opponentId;
            this.duelRunning = false;
            // The seconds are kept as milliseconds, so a 60 second duration is stored as 60000.
            this.duelDurationMs = durationSeconds * 1000;
            this.duelStartDelayMs = startDelaySeconds * 1000;
            this.duelWaitMs = waitSeconds * 1000;
            ChatManager.getInstance().showMessage("Tỉ thí sẽ bắt đầu sau %s giây nữa!".replaceAll("%s", String.valueOf(this.duelStartDelayMs / 1000)));
        }
    }

    public final void endDuel(boolean announce) {
        this.duelRunning = false;
        this.duelDurationMs = 0;
        if (announce) {
            ChatManager.getInstance().showMessage("Tỉ Thí Kết Thúc!");
        }
        Character opponent;
        // The opponent may have left itemMap already, and only then is its engaged flag left
        // alone.
        if (GameState.getInstance().itemMap != null && (opponent = (Character) GameState.getInstance().itemMap.get(this.duelOpponentId)) != null) {
            opponent.engaged = false;
            // If the opponent was the current target, the target is refreshed against the battle
            // menu.
            if (this.duelOpponentId == GameState.getInstance().chatIndex) {
                AppConfig.player.refreshTarget(GameState.getInstance().battleMenu);
            }
        }

        // After the duel ends, -1 marks that there is no opponent.
        this.duelOpponentId = -1;
    }

    public static void drawMobiusCoinIcon(Graphics graphics, int x, int y) {
        // The animation is loaded again on every draw call, not cached.
        GameState.getInstance().mobiusCoinIcon = ImageLoader.loadAnimation(1, ImageLoader.loadFrames("mobius_coin", "mobius_coin"), "mobius_coin", "mobius_coin", "ui", true, true);
        GameState.getInstance().mobiusCoinIcon.draw(graphics, 0, 0, x, y);
    }

    public static void drawDiamondIcon(Graphics graphics, int x, int y) {
        GameState.getInstance().diamondIcon = ImageLoader.loadAnimation(1, ImageLoader.loadFrames("diamond", "diamond"), "diamond", "diamond", "ui", true, true);
        GameState.getInstance().diamondIcon.draw(graphics, 0, 0, x, y);
    }

    public static void drawMoneyIcon(Graphics graphics, int x, int y) {
        GameState.getInstance().moneyIcon = ImageLoader.loadAnimation(1, ImageLoader.loadFrames("money", "money"), "money", "money", "ui", true, true);
        GameState.getInstance().moneyIcon.draw(graphics, 0, 0, x, y);
    }

    public static void drawMoneyNumber(int value, int x, int y) {
        StringBuffer digits = new StringBuffer(Integer.toString(value));

        for (int index = 0; index < digits.length(); ++index) {
            // The characters are assumed to be ASCII digits, and subtracting 48 gives the column
            // in the digit strip, which is 5px per digit and 7px apart on screen.
            int digit = digits.charAt(index) - 48;

            try {
                Painter.drawRegion(GameState.getInstance().moneyDigits, x + index * 7, y, digit * 5, 0, 5, 8, 0, 20);
            } catch (Exception e) {
                System.err.println(new StringBuilder("Exception!! GameUI drawMoneyNum: ").append(e.toString()).toString());
            }
        }
    }

    public static void drawEquipNumber(int value, int x, int y) {
        boolean positive = true;
        // The sign is removed so that only digits are passed on, and the sign picks which digit
        // image is used.
        if (value < 0) {
            value = -value;
            positive = false;
        }

        StringBuffer digits = new StringBuffer(Integer.toString(value));
        if (positive) {
            if (GameState.getInstance().positiveDigits != null) {
                // Column 60 or 55 in the strip holds the sign glyph, and the digits start one 7px
                // cell to its right.
                Painter.drawRegion(GameState.getInstance().positiveDigits, x, y, 60, 0, 5, 8, 0, 20);
            }
        } else if (GameState.getInstance().negativeDigits != null) {
            Painter.drawRegion(GameState.getInstance().negativeDigits, x, y, 55, 0, 5, 8, 0, 20);
        }

        for (int index = 0; index < digits.length(); ++index) {
            int digit = digits.charAt(index) - 48;

            try {
                if (positive) {
                    if (GameState.getInstance().positiveDigits != null) {
                        Painter.drawRegion(GameState.getInstance().positiveDigits, x + (index + 1) * 7, y, digit * 5, 0, 5, 8, 0, 20);
                    }
                } else if (GameState.getInstance().negativeDigits != null) {
                    Painter.drawRegion(GameState.getInstance().negativeDigits, x + (index + 1) * 7, y, digit * 5, 0, 5, 8, 0, 20);
                }
            } catch (Exception e) {
                System.err.println(new StringBuilder("Exception!! GameUI drawEquipNum: ").append(e.toString()).toString());
            }
        }

    }

    public static void drawPlainNumber(int value, int x, int y) {
        StringBuffer digits = new StringBuffer(Integer.toString(value));

        for (int index = 0; index < digits.length(); ++index) {
            // Unlike the other number drawers, this one has no null check or catch, so a negative
            // value or a missing image fails here.
            int digit = digits.charAt(index) - 48;
            Painter.drawRegion(GameState.getInstance().plainDigits, x + index * 7, y, digit * 5, 0, 5, 8, 0, 20);
        }
    }

    public static void drawCenteredIcon(Image image, short x, short y, byte anchor) {
        if (image != null) {
            // The icon is centred vertically within one font line.
            Painter.drawImage(image, x, (short)(y + (Config.fontHeight - image.getHeight()) / 2), anchor);
        }

    }

    public static void drawMoneyBox(Graphics graphics, int amount, int x, int y, int width, int height) {
        // The box starts 19px to the right so the money icon fits on its left.
        short boxX = (short)(x + 19);
        int boxWidth = width - 19;
        graphics.setColor(11440201);
        graphics.fillRect(boxX, y, boxWidth, height);
        graphics.setColor(8740692);
        graphics.drawLine(boxX, y, boxX + boxWidth - 1, y);
        graphics.drawLine(boxX, y, boxX, y + height - 1);
        graphics.setColor(6298376);
        graphics.drawLine(boxX + 1, y + 1, boxX + 1 + boxWidth - 2, y + 1);
        graphics.drawLine(boxX + 1, y + 2, boxX + 1, y + height - 2);
        graphics.setColor(11967068);
        graphics.drawLine(boxX + boxWidth - 2, y + 1, boxX + boxWidth - 2, y + 1 + height - 2);
        graphics.drawLine(boxX + 1, y + height - 2, boxX + 1 + boxWidth - 2, y + height - 2);
        graphics.setColor(16777164);
        graphics.drawLine(boxX, y + height - 1, boxX + boxWidth - 1, y + height - 1);
        graphics.drawLine(boxX + boxWidth - 1, y, boxX + boxWidth - 1, y + height - 1);
        // A negative amount draws the frame and the icon but no number.
        if (amount >= 0) {
            drawMoneyNumber(amount, (short)(boxX + 4), y + 4);
        }

        drawMoneyIcon(graphics, boxX - 19, y + 7);
    }

    public final void drawMemberRow(Graphics graphics, ItemGroup member, short rowX, short rowY) {
        if (ChatManager.getInstance().teamView != null) {
            // In the team view the role label moves with the scroll offset when scrolling is on.
            Controller.getInstance().offsetX = ChatManager.getInstance().scrollEnabled ? (int)Cursor.scrollOffset : 0;
            String roleText = Controller.getInstance().getRoleText(member);
            short roleX;
            roleX = (short)(Config.viewWidth - Config.titleFont.stringWidth(roleText) - 18 - 3);
            // The leader (3) and the assistant (2) get their own colour while online, and every
            // offline member gets Config.statValues[0].
            int color = member.role == 3 ? (member.online ? 12912648 : Config.statValues[0]) : (member.role == 2 ? (member.online ? 15621517 : Config.statValues[0]) : (member.online ? 0 : Config.statValues[0]));
            graphics.setColor(color);
            graphics.drawString(member.name, rowX, rowY, 20);
            if (member.role == 1) {
                graphics.drawString("Đội Viên", roleX - Controller.getInstance().offsetX, rowY, 20);
            } else if (member.role == 2) {
                graphics.drawString("Trợ Lý", roleX - Controller.getInstance().offsetX, rowY, 20);
            } else if (member.role == 3) {
                graphics.drawString("Đội Trưởng", roleX - Controller.getInstance().offsetX, rowY, 20);
            }
        } else {
            drawName(graphics, member.name, (short)(rowX + this.nameOffsetX), (short)(rowY + this.rowHeight / 2 + 4), member.marked);
            this.rowSprite.draw(graphics, 0, 0, 0, rowY);
            drawHpBar(graphics, member.hp, member.maxHp, rowY);
            drawMpBar(graphics, member.mp, member.maxMp, rowY);
            int iconY = rowY + (this.rowHeight >> 1) - 4;
            GameState.getInstance().classIcons.draw(graphics, member.classIndex, 0, 19, iconY);
            if (member.online) {
                // The level is shifted left 4px for each digit so it stays centred under the class
                // icon.
                int levelX = rowX + 19 - (Integer.toString(member.level).length() << 2);
                drawBadgeNumber(graphics, member.level, levelX + 4, rowY + this.rowHeight - 9);
            }
        }

    }

    private static void drawName(Graphics graphics, String name, short x, short y, boolean marked) {
        int color = 16777215;
        if (marked) {
            color = 16711680;
        }

        // The name is drawn 16px above the given y.
        TextUtil.drawBorderedString(graphics, name, x, y - 16, color, 0, 20);
    }

    public static void drawLines(Graphics graphics, String[] lines, int x, int y) {
        if (lines != null) {
            graphics.setColor(0);

            for (byte index = 0; index < lines.length; ++index) {
                graphics.drawString(lines[index], x, y + index * Config.fontHeight, 20);
            }

        }
    }

    public static void drawHeader(Graphics graphics, String title, String text, String suffix) {
        Renderer.drawBackground();
        Renderer.drawTitleBar();
        // An empty title or suffix is skipped.
        if (!title.equals("")) {
            TextUtil.drawBorderedString(graphics, title, Config.viewWidth / 2, 7, Config.colorPalette[1], Config.colorPalette[0], 17);
        }

        graphics.setColor(0);
        graphics.drawString(text, Config.viewWidth / 2, Config.fontHeight + Config.playerX + 8, 17);
        if (!suffix.equals("")) {
            // The suffix begins just past the right end of the centred text.
            short suffixX = (short)((Config.viewWidth + Config.titleFont.stringWidth(text) + Config.fontWidthSample) / 2);
            graphics.setColor(0);
            graphics.drawString(suffix, suffixX, Config.fontHeight + Config.playerX + 8, 20);
        }

    }

    public final void openItem(Hashtable items, int itemId) {
        // Opening an item clears any pages that were already built.
        this.pages = null;
        GameState.getInstance().isDead = true;
        if (Controller.getInstance() != null) {
            Controller.loadItems(items, itemId);
        }

        // The item is looked up with an Integer key, so items has to be keyed by Integer.
        showItem((Item)items.get(Integer.valueOf(itemId)));
    }

    public final void openItem(Item item) {
        this.pages = null;
        GameState.getInstance().isDead = true;
        showItem(item);
    }

    private void appendPage(Vector page) {
        // The array grows by exactly one entry for each page added, so every append copies the
        // whole array.
        Vector[] grown;
        if (this.pages == null) {
            grown = new Vector[]{page};
        } else {
            grown = new Vector[this.pages.length + 1];
            System.arraycopy(this.pages, 0, grown, 0, this.pages.length);
            grown[this.pages.length] = page;
        }

        this.pages = grown;
    }

}
