package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/** A text input of a web page's form: a box with its text, edited in the phone's text box ({@link TextInputBox}). */
public class TextInputElement extends Element {
    public int maxSize;
    public int constraints;
    private String value;

    public TextInputElement(String value, int maxSize, int constraints, Font font, int width) {
        this.value = value;
        this.maxSize = maxSize;
        this.constraints = constraints;
        this.font = font;
        this.width = width;
        this.height = font.getHeight() + 4;
    }

    public final String getText() {
        return value;
    }

    public final void setText(String text) {
        value = text.length() > maxSize ? text.substring(0, maxSize) : text;
    }

    public final void paint(MirroredGraphics g, int ox, int oy, StyledElement focused) {
        g.setColor(0xFFFFFF);
        g.fillRect(ox + x, oy + y, width, height);
        g.setColor(target != null && target == focused ? 0x2050C0 : 0x808080);
        g.drawRect(ox + x, oy + y, width - 1, height - 1);
        if (target != null && target == focused) {
            g.drawRect(ox + x + 1, oy + y + 1, width - 3, height - 3);
        }
        String shown = value;
        if ((constraints & TextField.PASSWORD) != 0) {
            final StringBuffer stars = new StringBuffer();
            for (int i = 0; i < value.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        g.setColor(0);
        g.setFont(font);
        g.drawString(ContactsView.truncateText(font, width - 4, shown), ox + x + 2, oy + y + 2, 20);
    }
}
