package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController implements NetworkLink, Labels {
    public byte state;
    public int cursor = -1;
    private boolean active = false;
    public byte layer;
    private int lastAggroId;
    private Image iconSheet;
    public byte[] labelIds;
    public byte[] extraBytes;
    public byte flags;
    private boolean active3 = false;
    public byte bottomOffset;
    private Sprite targetSprite;

    /**
     * Leaves the current turn and restores the default screens and world state; the pending
     * command is read before flushState so it can be reapplied afterwards.
     */
    public final void reset2() {
        stopTurn(false);
        lastAggroId = 0;
        layer = 0;
        // The screen switches run only when no dialog is active, so an open dialog keeps its
        // screen through the reset.
        if (ChatManager.getInstance().activeDialog == null) {
            ScreenManager.getInstance().setScreen(7);
            if (ChatManager.getInstance().pendingTarget != null) {
                ScreenManager.getInstance().setScreen((int) Controller.getInstance().inputCode);
            }
            ScreenManager.getInstance().setScreen(4);
            ScreenManager.getInstance().setScreenMode((byte) 6);
        }
        closeMap();
        GameMap.instance.clearState();
        ScreenManager.getInstance();
        ScreenManager.clearScreens();
        // Scene 5 also clears and reloads the image cache.
        if (AppConfig.GameWorld.sceneId == 5) {
            ImageLoader.clearCache();
            ImageLoader.reloadAll();
        }
        short commandType = 0;
        int commandId = 0;
        short commandFlag = 0;
        if (AppConfig.GameWorld.pendingCommand != null) {
            commandId = AppConfig.GameWorld.pendingCommand.commandId;
            commandType = AppConfig.GameWorld.pendingCommand.commandType;
            commandFlag = AppConfig.GameWorld.pendingCommand.commandFlag;
        }
        AppConfig.GameWorld.flushState();
        // A command type of 0 means none was pending, so nothing is reapplied; its second short is
        // always passed as 0.
        if (commandType != 0) {
            AppConfig.GameWorld.applyCommand(commandId, commandType, (short) 0, commandFlag);
        }
        if (AppConfig.GameWorld.worldListA == null && AppConfig.GameWorld.worldListB == null) {
            GameState.getInstance().yCoords = null;
        }
        // Each item group listed in packetBuffer loses both slot assignments; the buffer entries
        // are indexes into eventList.
        if (GameState.getInstance().packetBuffer != null) {
            for (byte index = 0; index < GameState.getInstance().packetBuffer.length; index++) {
                ((ItemGroup) GameState.getInstance().eventList.elementAt(GameState.getInstance().packetBuffer[index])).primarySlot = -1;
                ((ItemGroup) GameState.getInstance().eventList.elementAt(GameState.getInstance().packetBuffer[index])).secondarySlot = -1;
            }
            return;
        }
    }

    /**
     * Opens the dialog for an event if canShowDialog allows it at that event's priority; state is
     * cleared first and only event 4 sets it to 1.
     */
    public final void onEvent(byte eventId) {
        state = 0;
        switch (eventId) {
            case -21:
                if (canShowDialog(eventId, (byte) 3)) {
                    DialogManager.getInstance().showMessage(eventId, GameState.getInstance().guildWebsite, (byte) 2);
                    return;
                }
                return;
            case 1:
                if (canShowDialog(eventId, (byte) 1)) {
                    DialogManager.getInstance().showMessage(eventId,
                            new StringBuilder("X\u00e1c nh\u1eadn truy\u1ec1n t\u1ed1ng t\u1edbi ")
                                    .append(GameMap.instance.layoutNames[AppConfig.GameWorld.zoneIndex]).append("?")
                                    .toString(),
                            (byte) 2);
                    return;
                }
                return;
            // Event 3 chooses the starting cursor from the first non-null list in the order battle
            // A (100), battle B (150), world A (0), world B (50), and returns with no dialog when
            // none exists.
            case 3:
                if (GameState.getInstance().battleMenu != null
                        && GameState.getInstance().battleMenu.menuListA != null) {
                    cursor = 100;
                } else if (GameState.getInstance().battleMenu != null
                        && GameState.getInstance().battleMenu.menuListB != null) {
                    cursor = 150;
                } else if (AppConfig.GameWorld.worldListA != null) {
                    cursor = 0;
                } else {
                    if (AppConfig.GameWorld.worldListB == null) {
                        return;
                    }
                    cursor = 50;
                }
                if (canShowDialog(eventId, (byte) 1)) {
                    DialogManager.getInstance().showMenu(cursor);
                    return;
                }
                return;
            case 4:
                if (canShowDialog(eventId, (byte) 1)) {
                    state = 1;
                    DialogManager.getInstance().showMessage(eventId, Config.loadingText, (byte) 2);
                    return;
                }
                return;
            case 6:
                if (canShowDialog(eventId, (byte) 4)) {
                    if (ChatManager.getInstance().pendingTarget != null) {
                        ScreenManager.getInstance().setScreen((int) Controller.getInstance().inputCode);
                    }
                    ScreenManager.getInstance().setScreen(5);
                    ScreenManager.getInstance().setScreen(8);
                    GameState.textI = "B\u1ea1n \u0111\u00e3 t\u1eed vong. B\u1ea1n c\u00f3 mu\u1ed1n t\u00e1i sinh \u1edf \u0111i\u1ec3m ph\u1ee5c sinh g\u1ea7n nh\u1ea5t kh\u00f4ng?";
                    DialogManager.getInstance().showMessage(eventId,
                            "B\u1ea1n \u0111\u00e3 t\u1eed vong. B\u1ea1n c\u00f3 mu\u1ed1n t\u00e1i sinh \u1edf \u0111i\u1ec3m ph\u1ee5c sinh g\u1ea7n nh\u1ea5t kh\u00f4ng?",
                            (byte) 2);
                    return;
                }
                return;
            case 8:
                if (canShowDialog(eventId, (byte) 5)) {
                    DialogManager.getInstance().refreshList();
                    return;
                }
                return;
            case 9:
                if (canShowDialog(eventId, (byte) 3)) {
                    // Event 9 also resets the auction fields to -1 and drops the trade and auction
                    // maps, even though its message is a single space.
                    DialogManager.getInstance().showMessage((byte) 9, " ", (byte) 9);
                    GameState.getInstance().auctionCount = -1;
                    GameState.getInstance().auctionPrice = -1;
                    GameState.getInstance();
                    GameState.getInstance().tradeMap = null;
                    GameState.getInstance().auctionMap = null;
                    return;
                }
                return;
            case 14:
                if (canShowDialog(eventId, (byte) 3)) {
                    DialogManager.getInstance().showMessage(eventId, "B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n tho\u00e1t game?",
                            (byte) 2);
                    return;
                }
                return;
            case 16:
                if (canShowDialog(eventId, (byte) 2)) {
                    String message;
                    // Level 1 names the current map status as the new respawn point; other levels
                    // ask a generic respawn question.
                    if (GameState.getInstance().level == 1) {
                        message = new StringBuilder("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n \u0111\u1eb7t \u201c")
                                .append(GameMap.instance.status).append("\u201d l\u00e0 \u0111i\u1ec3m h\u1ed3i sinh kh\u00f4ng?")
                                .toString();
                    } else {
                        message = "B\u1ea1n c\u00f3 mu\u1ed1n h\u1ed3i sinh \u1edf \u0111i\u1ec3m h\u1ed3i sinh kh\u00f4ng?";
                    }
                    DialogManager.getInstance().showMessage(eventId, message, (byte) 2);
                    return;
                }
                return;
            case 17:
                if (canShowDialog(eventId, (byte) 2)) {
                    DialogManager.getInstance().showMessage(eventId, "B\u1ea1n c\u00f3 mu\u1ed1n \u0111\u00f3ng c\u1eeda gian h\u00e0ng kh\u00f4ng?",
                            (byte) 2);
                    return;
                }
                return;
            case 18:
                if (canShowDialog(eventId, (byte) 2)) {
                    StringBuffer stringBuffer;
                    (stringBuffer = new StringBuffer()).append(GameState.getInstance().guildName);
                    if (GameState.getInstance().auctionOpen) {
                        stringBuffer.append(" hy v\u1ecdng \u0111\u01b0\u1ee3c tr\u1edf th\u00e0nh \u0111\u1ed3 \u0111\u1ec7 c\u1ee7a b\u1ea1n");
                    } else {
                        stringBuffer.append(" mu\u1ed1n nh\u1eadn b\u1ea1n l\u00e0m \u0111\u1ec3 t\u1eed");
                    }
                    stringBuffer.append(", b\u1ea1n c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng?");
                    DialogManager.getInstance().showMessage(eventId, stringBuffer.toString(), (byte) 2);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void showPrompt(byte eventId, String text) {
        state = 0;
        if (canShowDialog(eventId, (byte) 1)) {
            DialogManager.getInstance().showMessage(eventId, text, (byte) 2);
        }
    }

    /**
     * Arbitrates whether a dialog for eventId may open over the current one; a true result also
     * stores priority as the active menuType, and a refused or displaced dialog of kind 2 or 3 is
     * reported through notifyServer.
     */
    public static boolean canShowDialog(byte eventId, byte priority) {
        // Events 9, 8 and 6 first switch to screens 5 and 8, plus the input screen when a chat
        // target is pending, whether or not the dialog is then allowed.
        if (eventId == 9 || eventId == 8 || eventId == 6) {
            if (ChatManager.getInstance().pendingTarget != null) {
                ScreenManager.getInstance().setScreen((int) Controller.getInstance().inputCode);
            }
            ScreenManager.getInstance().setScreen(5);
            ScreenManager.getInstance().setScreen(8);
        }
        // With no active chat screen nothing can be displaced, so the dialog always opens and
        // screen mode 7 is set.
        if (ChatManager.getInstance().activeScreen == null) {
            ScreenManager.getInstance().setScreenMode((byte) 7);
            DialogManager.getInstance().menuType = priority;
            return true;
        }
        byte menuType = DialogManager.getInstance().menuType;
        byte currentDialog = DialogManager.getInstance().dialogType;
        // While dialog type 10 is up, every event except 9 is refused; kinds 2, 3 and 5 are still
        // reported as declined so the server does not wait on them.
        if (DialogManager.getInstance().dialogType == 10 && eventId != 9) {
            if (priority == 2 || priority == 3 || priority == 5) {
                notifyServer(eventId, false);
            }
            return false;
        }
        // A strictly higher priority replaces the current dialog; if the replaced one was of kind
        // 2 or 3 it is reported as confirmed with its own dialog type, not the new event.
        if (priority > menuType) {
            if (menuType == 2 || menuType == 3) {
                notifyServer(currentDialog, true);
            }
            DialogManager.getInstance().menuType = priority;
            return true;
        }
        // Kinds 2 and 3 that cannot displace the current dialog are reported as declined, so an
        // equal priority of these kinds still returns false.
        if (priority == 2 || priority == 3) {
            notifyServer(eventId, false);
            return false;
        }
        // Equal priority of any other kind takes over the slot; a lower priority of kinds 1, 4 or
        // 5 is dropped silently.
        if (priority == menuType) {
            DialogManager.getInstance().menuType = priority;
            return true;
        }
        return false;
    }

    /**
     * Sends the server reply for dialogs that await an answer; confirmed only changes the codes
     * for dialogs 9 and 18, and other ids send nothing.
     */
    private static void notifyServer(byte dialogId, boolean confirmed) {
        switch (dialogId) {
            case 9:
                if (confirmed) {
                    NetworkSender.sendTradeState((byte) 6, GameState.getInstance().tradeCount);
                    return;
                }
                NetworkSender.sendTradeState((byte) 8, GameState.getInstance().tradeCount);
                return;
            case 11:
                NetworkSender.sendTradeAccept((byte) 0);
                return;
            case 12:
                NetworkSender.sendTradeCancel((byte) 0);
                return;
            case 13:
                NetworkSender.sendItemCount(GameState.getInstance().packetLength, (byte) 4);
                return;
            case 18:
                if (GameState.getInstance().auctionOpen) {
                    NetworkSender.sendTradeValue((byte) 6, GameState.getInstance().auctionCount2);
                    return;
                }
                NetworkSender.sendTradeValue((byte) 5, GameState.getInstance().auctionCount2);
                return;
            default:
                return;
        }
    }

    // Draws a number in the small digit font; a non-negative second value follows after a separator glyph.
    private static void drawScore(Graphics graphics, int value, int secondValue, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        int drawX = x;
        for (int i = 0; i < sb.length(); i++) {
            // Subtracting 48 turns the character into its digit; a minus sign from a negative
            // value gives -3 and a negative source offset.
            int digit = sb.charAt(i) - 48;
            graphics.drawRGB(GameState.getInstance().offsetList, 0, 4, drawX, y - 1, 4, 6, true);
            Painter.drawImageRegion(GameState.getInstance().iconImage, drawX, y, digit * 3, 0, 3, 5, 0, 20);
            drawX += 4;
        }
        if (secondValue >= 0) {
            graphics.drawRGB(GameState.getInstance().offsetList, 0, 4, drawX, y - 1, 1, 6, true);
            Painter.drawImageRegion(GameState.getInstance().iconImage, drawX, y, 30, 0, 1, 5, 0, 20);
            drawX++;
            StringBuffer sb2 = new StringBuffer(Integer.toString(secondValue));
            for (int i = 0; i < sb2.length(); i++) {
                int digit = sb2.charAt(i) - 48;
                graphics.drawRGB(GameState.getInstance().offsetList, 0, 4, drawX, y - 1, 4, 6, true);
                Painter.drawImageRegion(GameState.getInstance().iconImage, drawX, y, digit * 3, 0, 3, 5, 0, 20);
                drawX += 4;
            }
            return;
        }
    }

    /**
     * Right-aligns the number by starting 7 pixels per digit left of x, yet advances 19, 16 or 12
     * pixels by style, so only the start is aligned. Styles 3 and 4 add frame 10 14 pixels before
     * the first digit; other styles do not advance, so every digit lands on the same spot.
     */
    public static void drawNumber(Graphics graphics, int value, int x, int y, byte style, Sprite digits) {
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        int drawX = x - sb.length() * 7;
        if (style == 3 || style == 4) {
            digits.draw(graphics, 10, 0, drawX - 14, y);
        }
        for (int i = 0; i < sb.length(); ++i) {
            digits.draw(graphics, sb.charAt(i) - 48, 0, drawX, y);
            if (style == 1) {
                drawX += 19;
            } else if (style == 2) {
                drawX += 16;
            } else if (style == 3 || style == 4 || style == 5) {
                drawX += 12;
            }
        }
    }

    public static void drawGlyph(final Graphics graphics, final int frame, final int x, final int y, Sprite sprite) {
        sprite.draw(graphics, frame, 0, x, y);
    }

    public static void drawSmallNumber(Graphics graphics, int value, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        for (int i = 0; i < sb.length(); ++i) {
            int digit = sb.charAt(i) - 48;
            graphics.drawRGB(GameState.getInstance().offsetList, 0, 4, x, y - 1, 4, 6, true);
            Painter.drawImageRegion(GameState.getInstance().iconImage, x, y, digit * 3, 0, 3, 5, 0, 20);
            x += 4;
        }
    }

    public final void drawTextAt(Graphics g, int frame, int x, int y) {
        targetSprite.draw(g, frame + 1, 0, x, y);
    }

    /**
     * Returns the decimal digits most significant first, e.g. 307 gives {3, 0, 7}; a negative
     * value produces -3 for the sign.
     */
    public static byte[] toDigits(int value) {
        StringBuffer sb1;
        byte[] array = new byte[(sb1 = new StringBuffer(Integer.toString(value))).length()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (byte) (sb1.charAt(i) - 48);
        }
        return array;
    }

    /**
     * Centres one, two or three label frames under x; any length other than 1 or 2 reads three
     * entries, so labelIds must hold at least three then, and an empty array fails.
     */
    private void drawIcons(Graphics graphics, int x, int y) {
        if (labelIds.length == 1) {
            targetSprite.draw(graphics, labelIds[0], 0, x - 2, y + 9);
            return;
        }
        if (labelIds.length == 2) {
            targetSprite.draw(graphics, labelIds[0], 0, x - 4, y + 9);
            targetSprite.draw(graphics, labelIds[1], 0, x + 1, y + 9);
            return;
        }
        targetSprite.draw(graphics, labelIds[0], 0, x - 6, y + 9);
        targetSprite.draw(graphics, labelIds[1], 0, x - 2, y + 9);
        targetSprite.draw(graphics, labelIds[2], 0, x + 2, y + 9);
    }

    /**
     * Draws tags right to left from x, 6 pixels apart in 7-pixel cells so neighbours overlap by
     * one pixel; null draws nothing.
     */
    private void drawTags(int x) {
        if (extraBytes != null) {
            for (int i = extraBytes.length - 1; i >= 0; --i) {
                Painter.drawImageRegion(iconSheet, x, 20, extraBytes[i] * 7, 0, 7, 9, 0, 20);
                x -= 6;
            }
        }
    }

    // Cursor ranges: 0-49 and 50-99 index the world lists, 100-149 and 150-199 the battle menu lists.
    public final int moveCursor(byte direction) {
        switch (direction) {
            case 1:
                // Left from the 0-49 or 100-149 ranges does nothing; only 50-99 and 150-199 have a
                // left neighbour.
                if (cursor < 50 || cursor >= 100) {
                    if (cursor >= 150) {
                        if (GameState.getInstance().battleMenu == null
                                || GameState.getInstance().battleMenu.menuListA == null) {
                            if (AppConfig.GameWorld.worldListA != null) {
                                cursor = AppConfig.GameWorld.worldListA.length - 1;
                            }
                        } else if (cursor - 150 > GameState.getInstance().battleMenu.menuListA.length - 1) {
                            cursor = GameState.getInstance().battleMenu.menuListA.length - 1 + 100;
                        } else {
                            cursor -= 50;
                        }
                    }
                } else if (AppConfig.GameWorld.worldListA != null) {
                    if (cursor - 50 > AppConfig.GameWorld.worldListA.length - 1) {
                        cursor = AppConfig.GameWorld.worldListA.length - 1;
                    } else {
                        cursor -= 50;
                    }
                } else if (GameState.getInstance().battleMenu != null
                        && GameState.getInstance().battleMenu.menuListA != null) {
                    cursor = GameState.getInstance().battleMenu.menuListA.length - 1 + 100;
                }
                break;
            case 2:
                if (cursor < 50) {
                    if (AppConfig.GameWorld.worldListB != null) {
                        if (cursor > AppConfig.GameWorld.worldListB.length - 1) {
                            cursor = AppConfig.GameWorld.worldListB.length - 1 + 50;
                        } else {
                            cursor += 50;
                        }
                    } else if (GameState.getInstance().battleMenu != null
                            && GameState.getInstance().battleMenu.menuListB != null) {
                        cursor = GameState.getInstance().battleMenu.menuListB.length - 1 + 150;
                    }
                } else if (cursor >= 100 && cursor < 150) {
                    if (GameState.getInstance().battleMenu == null
                            || GameState.getInstance().battleMenu.menuListB == null) {
                        if (AppConfig.GameWorld.worldListB != null) {
                            cursor = AppConfig.GameWorld.worldListB.length - 1 + 50;
                        }
                    } else if (cursor - 100 > GameState.getInstance().battleMenu.menuListB.length - 1) {
                        cursor = GameState.getInstance().battleMenu.menuListB.length - 1 + 150;
                    } else {
                        cursor += 50;
                    }
                }
                break;
            case 3:
                if (cursor < 50) {
                    if (AppConfig.GameWorld.worldListA != null && cursor > 0) {
                        --cursor;
                    }
                } else if (cursor < 100) {
                    // The modulo keeps the cursor from stepping below the first row of its range,
                    // e.g. 50 stays 50.
                    if (AppConfig.GameWorld.worldListB != null && cursor % 50 > 0) {
                        --cursor;
                    }
                } else if (cursor < 150) {
                    if (GameState.getInstance().battleMenu == null
                            || GameState.getInstance().battleMenu.menuListA == null
                            || !(cursor - 100 < GameState.getInstance().battleMenu.menuListA.length - 1)) {
                        if (AppConfig.GameWorld.worldListA != null) {
                            cursor = AppConfig.GameWorld.worldListA.length - 1;
                        } else if (AppConfig.GameWorld.worldListB != null) {
                            cursor = AppConfig.GameWorld.worldListB.length - 1 + 50;
                        }
                    } else {
                        ++cursor;
                    }
                } else if (cursor < 200) {
                    if (GameState.getInstance().battleMenu == null
                            || GameState.getInstance().battleMenu.menuListB == null
                            || !(cursor - 150 < GameState.getInstance().battleMenu.menuListB.length - 1)) {
                        if (AppConfig.GameWorld.worldListB != null) {
                            cursor = AppConfig.GameWorld.worldListB.length - 1 + 50;
                        } else if (AppConfig.GameWorld.worldListA != null) {
                            cursor = AppConfig.GameWorld.worldListA.length - 1;
                        }
                    } else {
                        ++cursor;
                    }
                }
                break;
            case 4:
                if (cursor < 50) {
                    if (AppConfig.GameWorld.worldListA == null || cursor >= AppConfig.GameWorld.worldListA.length - 1) {
                        if (GameState.getInstance().battleMenu != null) {
                            if (GameState.getInstance().battleMenu.menuListA != null) {
                                cursor = GameState.getInstance().battleMenu.menuListA.length - 1 + 100;
                            } else if (GameState.getInstance().battleMenu.menuListB != null) {
                                cursor = GameState.getInstance().battleMenu.menuListB.length - 1 + 150;
                            }
                        }
                    } else {
                        ++cursor;
                    }
                } else if (cursor < 100) {
                    if (AppConfig.GameWorld.worldListB == null
                            || !(cursor - 50 < AppConfig.GameWorld.worldListB.length - 1)) {
                        if (GameState.getInstance().battleMenu != null) {
                            if (GameState.getInstance().battleMenu.menuListB != null) {
                                cursor = GameState.getInstance().battleMenu.menuListB.length - 1 + 150;
                            } else if (GameState.getInstance().battleMenu.menuListA != null) {
                                cursor = GameState.getInstance().battleMenu.menuListA.length - 1 + 100;
                            }
                        }
                    } else {
                        ++cursor;
                    }
                } else if (cursor < 150) {
                    if (GameState.getInstance().battleMenu != null
                            && GameState.getInstance().battleMenu.menuListA != null && cursor % 50 > 0) {
                        --cursor;
                    }
                } else if (cursor < 200) {
                    if (GameState.getInstance().battleMenu != null
                            && GameState.getInstance().battleMenu.menuListB != null && cursor % 50 > 0) {
                        --cursor;
                    }
                }
                break;
            default:
                return cursor;
        }
        return cursor;
    }

    /**
     * True only when index falls inside a non-null list for its range: 0-49, 50-99, 100-149 or
     * 150-199; 200 and above are never selectable.
     */
    private static boolean isSelectable(final int index) {
        if (index < 50) {
            if (AppConfig.GameWorld.worldListA != null && index < AppConfig.GameWorld.worldListA.length) {
                return true;
            }
        } else if (index < 100) {
            if (AppConfig.GameWorld.worldListB != null && index - 50 < AppConfig.GameWorld.worldListB.length) {
                return true;
            }
        } else if (index < 150) {
            if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.menuListA != null
                    && index - 100 < GameState.getInstance().battleMenu.menuListA.length) {
                return true;
            }
        } else if (index < 200 && GameState.getInstance().battleMenu != null
                && GameState.getInstance().battleMenu.menuListB != null
                && index - 150 < GameState.getInstance().battleMenu.menuListB.length) {
            return true;
        }
        return false;
    }

    // Returns 1 or 2 when the vertical offset dominates, otherwise 4 or 3 by the sign of the horizontal offset.
    public static byte calcDirection(byte fromX, byte fromY, byte fromType, byte toX, byte toY, byte toType) {
        int vertical = 0;
        int horizontal = 0;
        byte fromSize = Actor.halfExtent(fromType);
        byte toSize = Actor.halfExtent(toType);
        byte step = 0;
        byte fromOffset = (byte) (-fromSize / 2);
        while (step < fromSize) {
            byte toOffset = (byte) (-toSize / 2);
            while (step < toSize) {
                if (fromX + fromOffset < toX + toOffset) {
                    horizontal += toX + toOffset - (fromX + fromOffset);
                } else if (fromX + fromOffset > toX + step) {
                    horizontal += toX + toOffset - (fromX + fromOffset);
                }
                step++;
                toOffset++;
            }
            if (fromY < toY) {
                vertical = toSize * (fromY - toY);
            } else if (fromY > toY) {
                vertical = toSize * (fromY - toY);
            }
            step++;
            fromOffset++;
        }
        if (Math.abs(vertical) > Math.abs(horizontal)) {
            if (vertical > 0) {
                return 1;
            }
            return 2;
        }
        if (horizontal >= 0) {
            return 4;
        }
        return 3;
    }

    /**
     * Maps a slot through the four rotation entries, pairing 0 with 3 and 1 with 2; a slot not in
     * the table, or no table, gives -1, which triggerSkill ignores.
     */
    private static int rotateSlot(int slot) {
        int rotated = -1;
        if (ChatManager.getInstance().rotation != null) {
            if (slot == ChatManager.getInstance().rotation[0]) {
                rotated = ChatManager.getInstance().rotation[3];
            } else if (slot == ChatManager.getInstance().rotation[1]) {
                rotated = ChatManager.getInstance().rotation[2];
            } else if (slot == ChatManager.getInstance().rotation[2]) {
                rotated = ChatManager.getInstance().rotation[1];
            } else if (slot == ChatManager.getInstance().rotation[3]) {
                rotated = ChatManager.getInstance().rotation[0];
            }
        }
        return rotated;
    }

    private void triggerSkill(int slot) {
        if (slot == -1) {
            return;
        }
        if (AppConfig.GameWorld.paused) {
            return;
        }
        // guildGrid rows are grouped 13 per flags value, so with flags 2 and slot 5 the row is 31;
        // the byte cast wraps rows above 127 to negatives.
        byte index = (byte) (flags * 13 + slot);
        // Only entries whose column 4 is 1 act; column 0 selects the direction passed to
        // tryMoveTo, with 2 and 3 sent as 3 and 4, and 4 sent as 2.
        if (GameState.getInstance().guildGrid[index][4] == 1) {
            switch (GameState.getInstance().guildGrid[index][0]) {
                case 1:
                    tryMoveTo((byte) 1);
                    return;
                case 2:
                    tryMoveTo((byte) 3);
                    return;
                case 3:
                    tryMoveTo((byte) 4);
                    return;
                case 4:
                    tryMoveTo((byte) 2);
                    break;
                default:
                    break;
            }
        }
    }

}
