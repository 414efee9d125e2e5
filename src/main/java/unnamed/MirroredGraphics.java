/*
 * Wraps an lcdui Graphics. When the static mirrorMode is 1, it reflects every x coordinate across
 * the screen width so drawing comes out right-to-left. Rectangle, arc, clip, text and image calls
 * pass through mirrorX with the item's width and anchor. Line and triangle calls instead reflect
 * each vertex on its own. The wrapped Graphics comes from the constructor or setGraphics and must
 * be non-null before any drawing call. Because mirrorMode is static, one setting covers every
 * instance.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MirroredGraphics {
    /**
     * This copies ScreenInfo.width once, when the class initializes, so a later change to
     * ScreenInfo.width does not reach the mirroring.
     */
    private static int screenWidth = ScreenInfo.width;
    public static int mirrorMode = 0;
    private Graphics graphics;

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        x = mirrorX(x, width, Graphics.LEFT);
        graphics.fillArc(x, y, width, height, 0, 360);
    }

    public final void drawRect(int x, int y, int width, int height) {
        x = mirrorX(x, width, Graphics.LEFT);
        graphics.drawRect(x, y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height) {
        x = mirrorX(x, width, Graphics.LEFT);
        graphics.fillRect(x, y, width, height);
    }

    public final void setClip(int x, int y, int width, int height) {
        x = mirrorX(x, width, Graphics.LEFT);
        graphics.setClip(x, y, width, height);
    }

    public final void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public final void drawText(String s, int x, int y, int anchor) {
        // The width used for mirroring comes from the current font. Call setFont before drawText
        // so the mirrored position matches the text actually drawn.
        x = mirrorX(x, graphics.getFont().stringWidth(s), anchor);
        graphics.drawString(s, x, y, anchor);
    }

    public final void drawImage(Image img, int x, int y, int anchor) {
        x = mirrorX(x, img.getWidth(), anchor);
        graphics.drawImage(img, x, y, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        if (mirrorMode == 1) {
            // Points are reflected individually: x 0 becomes screenWidth and x screenWidth becomes
            // 0. A line keeps its length and is only flipped.
            x1 = screenWidth - x1;
            x2 = screenWidth - x2;
        }
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        if (mirrorMode == 1) {
            x1 = screenWidth - x1;
            x2 = screenWidth - x2;
            x3 = screenWidth - x3;
        }
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    // Maps an x coordinate of an item of the given width to its mirrored position.
    private static int mirrorX(int x, int width, int anchor) {
        if (mirrorMode == 1) {
            if ((anchor & Graphics.RIGHT) != 0)
                return screenWidth - (x - width);
            if ((anchor & Graphics.HCENTER) != 0)
                return screenWidth - x;
            else
                return screenWidth - width - x;
        } else {
            return x;
        }
    }

    public final void setFont(Font font) {
        graphics.setFont(font);
    }

    public final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public MirroredGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public final Graphics getGraphics() {
        return graphics;
    }

    public final Font getFont() {
        return graphics.getFont();
    }

    public final void drawString(String s, int x, int y, int anchor) {
        drawText(s, x, y, anchor);
    }
}
