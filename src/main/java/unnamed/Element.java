package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A laid-out piece of a web page at x/y in the box that holds it: a run of text here; an image, an input box or a
 * box of further pieces in the subclasses.
 */
public class Element {
    public int x;
    public int y;
    public int width;
    public int height;
    /** Graphics anchor of the content inside its area. */
    public int alignment = 20;
    public String text;
    public Font font;
    public int color;
    /** The link, input or button this piece belongs to; null when it cannot be chosen. */
    public StyledElement target;
    /** The box that holds this piece. */
    public BoxElement parentBox;

    public Element() {
    }

    public Element(String text, Font font, int color) {
        this.text = text;
        this.font = font;
        this.color = color;
        this.width = font.stringWidth(text);
        this.height = font.getHeight();
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** The top of the piece on the page. */
    public final int getPageY() {
        return parentBox == null ? y : y + parentBox.getPageY();
    }

    /** The left of the piece on the page. */
    public final int getPageX() {
        return parentBox == null ? x : x + parentBox.getPageX();
    }

    /** The piece at the point (in the coordinates of the box that holds this one). */
    public Element find(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height ? this : null;
    }

    /** Draws the piece with its box at ox/oy; the pieces of the focused link or input are highlighted. */
    public void paint(MirroredGraphics g, int ox, int oy, StyledElement focused) {
        if (text == null) {
            return;
        }
        final boolean link = target != null;
        if (link && target == focused) {
            g.setColor(0x2050C0);
            g.fillRect(ox + x, oy + y, width, height);
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(link ? 0x0033CC : color);
        }
        g.setFont(font);
        g.drawString(text, ox + x, oy + y, 20);
        if (link && target.href != null) {
            g.drawLine(ox + x, oy + y + height - 1, ox + x + width - 1, oy + y + height - 1);
        }
    }
}
