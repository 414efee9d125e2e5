package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MirroredGraphics {
    private static int screenWidth = ScreenInfo.width;
    public static int mirrorMode = 0;
    private Graphics graphics;

    public final void fillArc(int i, int j, int k, int l, int i1, int j1) {
        i = mirrorX(i, k, 4);
        graphics.fillArc(i, j, k, l, 0, 360);
    }

    public final void drawRect(int i, int j, int k, int l) {
        i = mirrorX(i, k, 4);
        graphics.drawRect(i, j, k, l);
    }

    public final void fillRect(int i, int j, int k, int l) {
        i = mirrorX(i, k, 4);
        graphics.fillRect(i, j, k, l);
    }

    public final void setClip(int i, int j, int k, int l) {
        i = mirrorX(i, k, 4);
        graphics.setClip(i, j, k, l);
    }

    public final void setColor(int i) {
        graphics.setColor(i);
    }

    public final void drawText(String s, int i, int j, int anchor) {
        i = mirrorX(i, graphics.getFont().stringWidth(s), anchor);
        graphics.drawString(s, i, j, anchor);
    }

    public final void drawImage(Image img, int i, int j, int anchor) {
        i = mirrorX(i, img.getWidth(), anchor);
        graphics.drawImage(img, i, j, anchor);
    }

    public final void drawLine(int i, int j, int k, int l) {
        if (mirrorMode == 1) {
            i = screenWidth - i;
            k = screenWidth - k;
        }
        graphics.drawLine(i, j, k, l);
    }

    public final void fillTriangle(int i, int j, int k, int l, int i1, int j1) {
        if (mirrorMode == 1) {
            i = screenWidth - i;
            k = screenWidth - k;
            i1 = screenWidth - i1;
        }
        graphics.fillTriangle(i, j, k, l, i1, j1);
    }

    // Maps an x coordinate of an item of the given width to its mirrored position.
    private static int mirrorX(int i, int j, int anchor) {
        if (mirrorMode == 1) {
            if ((anchor & 8) != 0)
                return screenWidth - (i - j);
            if ((anchor & 1) != 0)
                return screenWidth - i;
            else
                return screenWidth - j - i;
        } else {
            return i;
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
