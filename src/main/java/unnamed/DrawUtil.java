/*
 * Static drawing helpers that all draw on the Graphics held in ChatManager.graphics. The colored
 * primitives save the current color, draw with their own and then restore it, while setColor,
 * setClip and setFont leave their change in place. drawTitle, drawCenteredString and
 * drawAlignedString work out a top-left point themselves and pass anchor 0x0014, which is MIDP's
 * TOP | LEFT. A framed panel is a set of nested rounded rings filled with a solid color or with
 * tiles from tileRenderer; tile drawing is clipped to the panel, and the clip is then reset to the
 * whole view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DrawUtil {

    /**
     * The Sprite that drawTiled draws tiles with. While it is null, drawTiled draws no tiles but
     * still sets and resets the clip.
     */
    public static Sprite tileRenderer;
    private static int tileSize = 0x0010;
    public static int clipBottom;

    public static void drawString(String str, int x, int y, int color, int align) {
        if (str == null || str.equals("")) {
            return;
        }

        int currentColor = ChatManager.graphics.getColor();
        ChatManager.graphics.setColor(color);
        ChatManager.graphics.drawString(str, x, y, align);

        ChatManager.graphics.setColor(currentColor);
    }

    public static void drawTitle(String str, int y) {

        // The black copy is drawn first, one pixel right and down. The colored copy drawn next
        // covers it, so the black one shows as a shadow.
        drawString(str, 0x001F, y + 0x0001, 0x000000, 0x0014);
        drawString(str, 0x001E, y, 0x33B7FF, 0x0014);
    }

    public static void drawImage(javax.microedition.lcdui.Image img, int x, int y, int align) {

        if (img != null) {
            ChatManager.graphics.drawImage(img, x, y, align);
        }
    }

    public static void drawCenteredString(String str, int centerX, int y, int color) {
        javax.microedition.lcdui.Font previousFont = ChatManager.graphics.getFont();

        setFont(GameData.titleFont);
        // The top-left point is the centre point minus half the title font's string width and
        // height. Example: text 40 pixels wide in a 16-pixel font, with centerX 120 and y 50,
        // gives top-left (100, 42).
        drawString(str, centerX - (ChatManager.graphics.getFont().stringWidth(str) >> 1), y - (ChatManager.graphics.getFont().getHeight() >> 1), color, 0x0014);
        setFont(previousFont);
    }

    public static void drawAlignedString(String str, int x, int y, int width, int height, short alignment, int color) {
        int drawX = 0, drawY = 0;

        // The bits follow the MIDP anchors: 0x10 TOP, 0x20 BOTTOM and 0x02 VCENTER here, then 0x04
        // LEFT, 0x08 RIGHT and 0x01 HCENTER below. In each group the first set bit wins, and with
        // none set the coordinate stays 0, not y or x. Example: x 10, width 100, HCENTER and text
        // 30 pixels wide give 10 + 50 - 15 = 45.
        if ((alignment & 0x0010) != 0) {
            drawY = y;
        } else if ((alignment & 0x0020) != 0) {
            drawY = y + height - ChatManager.graphics.getFont().getHeight();
        } else if ((alignment & 0x0002) != 0) {
            drawY = y + (height >> 1) - (ChatManager.graphics.getFont().getHeight() >> 1);
        }

        if ((alignment & 0x0004) != 0) {
            drawX = x;
        } else if ((alignment & 0x0008) != 0) {
            drawX = x + width - ChatManager.graphics.getFont().stringWidth(str);
        } else if ((alignment & 0x0001) != 0) {
            drawX = x + (width >> 1) - (ChatManager.graphics.getFont().stringWidth(str) >> 1);
        }

        drawString(str, drawX, drawY, color, 0x0014);
    }

    public static void drawImageCentered(javax.microedition.lcdui.Image img, int centerX, int centerY, int width, int height) {

        // The image is centred in the width by height box whose top-left corner is (centerX,
        // centerY). Example: a 16 by 16 image in a 40 by 40 box at (0, 0) lands at (12, 12). img
        // must not be null, because its size is read before drawImage's null check.
        int dY = centerY + (height >> 1) - (img.getHeight() >> 1);
        drawImage(img, centerX + (width >> 1) - (img.getWidth() >> 1), dY, 0x0014);
    }

    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        
        int previousColor = ChatManager.graphics.getColor();
        ChatManager.graphics.setColor(color);

        ChatManager.graphics.drawLine(x1, y1, x2, y2);
        ChatManager.graphics.setColor(previousColor);
    }

    public static void drawRect(int x, int y, int width, int height, int color) {
        int previousColor = ChatManager.graphics.getColor();
        ChatManager.graphics.setColor(color);

        ChatManager.graphics.drawRect(x, y, width, height);
        ChatManager.graphics.setColor(previousColor);
    }

    public static void drawRoundRect(int x, int y, int width, int height, int arcW, int arcH, int color) {

        int previousColor = ChatManager.graphics.getColor();
        ChatManager.graphics.setColor(color);

        ChatManager.graphics.drawRoundRect(x, y, width, height, arcW, arcH);
        ChatManager.graphics.setColor(previousColor);
    }

    public static void drawImageRegion(javax.microedition.lcdui.Image img, int destX, int destY, int srcX, int srcY, int width, int height, int transform, int align) {
        // A null image, or a source region that runs past the image's right or bottom edge, draws
        // nothing.
        if (img != null && srcX + width <= img.getWidth() && srcY + height <= img.getHeight()) {
            ChatManager.graphics.drawRegion(img, srcX, srcY, width, height, transform, destX, destY, align);
        }
    }

    public static void fillRect(int x, int y, int width, int height, int color) {
       
        int previousColor = ChatManager.graphics.getColor();
        ChatManager.graphics.setColor(color);

        ChatManager.graphics.fillRect(x, y, width, height);
        ChatManager.graphics.setColor(previousColor);
    }
   
    public static void fillRoundRect(int x, int y, int width, int height, int arcW, int arcH, int color) {

        int previousColor = ChatManager.graphics.getColor();
        ChatManager.graphics.setColor(color);

        ChatManager.graphics.fillRoundRect(x, y, width, height, arcW, arcH);
        ChatManager.graphics.setColor(previousColor);
    }
    
    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {

        int previousColor = ChatManager.graphics.getColor();

        // The triangle is always filled in this fixed color, whatever the caller set; the caller's
        // color is restored afterwards.
        ChatManager.graphics.setColor(0x00F8F0D0);
        ChatManager.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
        
        ChatManager.graphics.setColor(previousColor);
    }
   
    public static void setColor(int color) {
        ChatManager.graphics.setColor(color);
    }
   
    public static void setClip(int x, int y, int width, int height) {
        ChatManager.graphics.setClip(x, y, width, height);
    }
   
    public static void setFont(javax.microedition.lcdui.Font font) {

        if (font != null) {
            ChatManager.graphics.setFont(font);
        }
    }
    
    public static javax.microedition.lcdui.Font getFont() 
    {
        return ChatManager.graphics.getFont();
    }

    public static void drawTiled(Graphics gfx, byte tileIndex, int startX, int startY, int width, int height) {

        int currentY = startY;
        // One extra column and row carry the tiles past the far edges, and the clip trims the
        // overflow. Example: width 40 gives 40 / 16 + 1 = 3 columns, 48 pixels cut back to 40. The
        // clip is set on ChatManager.graphics, so it trims the tiles only when gfx is that same
        // object.
        int tilesX = width / tileSize + 1;
        int tilesY = height / tileSize + 1;

        setClip(startX, startY, width, height);
        for (int y = 0; y < tilesY; y++) {

            int currentX = startX;
            for (int x = 0; x < tilesX; x++) {

                if (tileRenderer != null) {
                    tileRenderer.draw(gfx, 0, tileIndex, currentX, currentY);
                }
                currentX += tileSize;
            }
            currentY += tileSize;
        }
       
        // This restores the full view, not the clip that was active before the call.
        setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
    }
    
    public static int[] createFilledArray(int size, int length, int fillValue) {
        // The array holds size times length entries, each set to fillValue. Example: size 3 and
        // length 2 give six entries; a product of zero gives an empty array.
        int[] array = new int[size * length];
        for (int i = 0; i < size * length; i++) {
            array[i] = fillValue;
        }
        return array;
    }

    public static int[] createDefaultArray() {
        int[] array = new int[4];
        for (int i = 0; i < 4; i++) {
            array[i] = 0x7FAD7F52;
        }
        return array;
    }
    
    public static void drawFrame(int x, int y, int width, int height, int[] colors, boolean fill) {

        // Rings are drawn from the innermost, which uses the last color, out to colors[0] at the
        // edge. Ring i sits i pixels in, and each size loses 2 * i + 1 because drawRoundRect
        // covers width + 1 pixels. The four one-pixel lines mark a point diagonally inside each
        // corner. Example: x 0, width 20 and i 1 give a ring over pixels 1 to 18, with corner
        // points at 2 and 17.
        for (int i = colors.length - 1; i >= 0; i--) {

            drawRoundRect(x + i, y + i, width - (i << 1) - 1, height - (i << 1) - 1, 2, 2, colors[i]);
            drawLine(x + i + 1, y + i + 1, x + i + 1, y + i + 1, colors[i]);
           
            drawLine(x - i + width - 2, y + i + 1, x - i + width - 2, y + i + 1, colors[i]);
            drawLine(x + i + 1, y - i + height - 2, x + i + 1, y - i + height - 2, colors[i]);
            drawLine(x - i + width - 2, y - i + height - 2, x - i + width - 2, y - i + height - 2, colors[i]);
        }

        if (fill) {
            // This fills inside the innermost ring with the last color, so colors needs at least
            // one entry. Example: three colors, x 0 and width 20 fill pixels 3 to 16.
            fillRect(x + colors.length, y + colors.length, width - (colors.length << 1), height - (colors.length << 1), colors[colors.length - 1]);
        }
    }
    
    public static void drawFrameAndFill(int x, int y, int width, int height, int[] colors, byte fillType) {
        clipBottom = y + height;

        for (int i = colors.length - 1; i >= 0; i--) {
            drawRoundRect(x + i, y + i, width - (i << 1) - 1, height - (i << 1) - 1, 2, 2, colors[i]);
            drawLine(x + i + 1, y + i + 1, x + i + 1, y + i + 1, colors[i]);
           
            drawLine(x - i + width - 2, y + i + 1, x - i + width - 2, y + i + 1, colors[i]);
            drawLine(x + i + 1, y - i + height - 2, x + i + 1, y - i + height - 2, colors[i]);
            drawLine(x - i + width - 2, y - i + height - 2, x - i + width - 2, y - i + height - 2, colors[i]);
        }

        // This covers the same interior that drawFrame fills, tiled with fillType instead of a
        // solid color.
        drawTiled(ChatManager.graphics, fillType, x + colors.length, y + colors.length, width - (colors.length << 1), height - (colors.length << 1));
    }
}
