package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/** An image of a web page (or a list bullet): its area is kept; the picture may arrive after the page is shown. */
public class ImageElement extends Element {
    private Image image;

    public ImageElement(Image image, int width, int height, Font font, String alt) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.font = font;
        this.text = alt;
        this.alignment = 3;
    }

    public final Image getImage() {
        return image;
    }

    /** The loaded picture: shown at once. */
    public final void setImage(Image image) {
        this.image = image;
        App.requestRepaint();
    }

    public final void paint(MirroredGraphics g, int ox, int oy, StyledElement focused) {
        int ax = ox + x;
        int ay = oy + y;
        if ((alignment & 1) != 0) {
            ax += width / 2;
        }
        if ((alignment & 2) != 0) {
            ay += height / 2;
        } else if ((alignment & 32) != 0) {
            ay += height;
        }
        if (image != null) {
            g.drawImage(image, ax, ay, alignment);
        } else {
            g.setColor(target != null && target == focused ? 0x2050C0 : 0xA0A0A0);
            g.drawRect(ox + x, oy + y, width - 1, height - 1);
            if (text != null && text.length() > 0) {
                g.setFont(font);
                g.drawString(text, ox + x + 1, oy + y + 1, 20);
            }
        }
    }
}
