package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class CheckItem extends GridView
{
    public boolean checked;
    public boolean readOnly = false;
    public boolean focused2;
    public boolean visible = true;
    private String[] lines;
    private int itemHeight2;
    private int rowHeight;
    private Font font;
    private int textOffset;
    private int style;
    private Image imageOn;
    private Image imageOff;
    private Image defaultImage;
    private int boxSize;
    public String text;
    
    public final boolean onPointerPress(int x, int y) {
        return false;
    }
    
    public final boolean onPointerDrag(int x, int y) {
        return false;
    }
    
    public final boolean onPointerRelease(int x, int y) {
        return false;
    }
    
    public final boolean isActive() {
        if (!this.visible) {
            return false;
        }
        return true;
    }
    
    public final void setChecked(final boolean checked) {
        this.checked = checked;
        App.invalidate();
        App.repaint();
    }
    
    public final boolean onKeyRelease(final int n, final int n2) {
        if (this.readOnly) {
            return false;
        }
        switch (n2) {
            case 8: {
                if (n == 53) {
                    break;
                }
                switch (this.style) {
                    default: {
                        return false;
                    }
                    case 2: {
                        if (!this.checked) {
                            this.checked = true;
                            return true;
                        }
                        break;
                    }
                    case 3:
                    case 1: {
                        this.checked = !this.checked;
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }
    
    public final int getCellCount() {
        if (this.visible) {
            return this.itemHeight + this.paddingX + this.paddingY;
        }
        return 0;
    }
    
    public final void paint(final MirroredGraphics g) {
        if (!this.visible) {
            return;
        }
        int n = this.originY;
        final boolean link = this.focused2;
        if (this.focused) {
            g.setColor(6724044);
            if (!link) {
                g.fillRect(this.originX + this.startX - 1, n + this.paddingX, this.cellHeight - this.originX - this.startX - this.startY + 2, this.itemHeight - 2);
            }
        }
        switch (this.style) {
            case 3: {
                Image image = null;
                if (this.checked) {
                    image = this.imageOn;
                }
                if (this.imageOff != null) {
                    g.drawImage(this.imageOff, this.originX + this.startX, n + this.paddingX + this.itemHeight / 2 - 1, 6);
                }
                if (image != null) {
                    g.drawImage(image, this.originX + this.startX, n + this.paddingX + this.itemHeight / 2 - 1, 6);
                    break;
                }
                break;
            }
            case 2: {
                final int originX = this.originX;
                final int startX = this.startX;
                final int paddingX = this.paddingX;
                final int itemHeight2 = this.itemHeight2;
                final int boxSize = this.boxSize;
                final int n2 = originX + startX;
                final int n3 = n + paddingX + (itemHeight2 - boxSize) / 2;
                g.setColor(3355443);
                g.fillArc(n2, n3, boxSize, boxSize, 0, 360);
                g.setColor(16777215);
                g.fillArc(n2 + 1, n3 + 1, boxSize - 2, boxSize - 2, 0, 360);
                if (this.checked) {
                    g.setColor(16737792);
                    g.fillArc(n2 + 2, n3 + 2, boxSize - 4, boxSize - 4, 0, 360);
                }
                break;
            }
            case 1: {
                final int originX2 = this.originX;
                final int startX2 = this.startX;
                final int paddingX2 = this.paddingX;
                final int itemHeight3 = this.itemHeight2;
                final int boxSize2 = this.boxSize;
                final int n4 = originX2 + startX2;
                final int n5 = n + paddingX2 + (itemHeight3 - boxSize2) / 2;
                g.setColor(16777215);
                g.fillRect(n4 + 1, n5 + 1, boxSize2 - 1, boxSize2 - 1);
                g.setColor(0);
                g.drawRect(n4, n5, boxSize2, boxSize2);
                if (this.checked) {
                    g.setColor(16737792);
                    g.drawLine(n4 + 3, n5 + 3, n4 + boxSize2 - 3, n5 + boxSize2 - 3);
                    g.drawLine(n4 + 4, n5 + 3, n4 + boxSize2 - 3, n5 + boxSize2 - 4);
                    g.drawLine(n4 + 3, n5 + 4, n4 + boxSize2 - 4, n5 + boxSize2 - 3);
                    g.drawLine(n4 + 3, n5 + boxSize2 - 3, n4 + boxSize2 - 3, n5 + 3);
                    g.drawLine(n4 + 3, n5 + boxSize2 - 4, n4 + boxSize2 - 4, n5 + 3);
                    g.drawLine(n4 + 4, n5 + boxSize2 - 3, n4 + boxSize2 - 3, n5 + 4);
                    break;
                }
                break;
            }
        }
        int n6 = 0;
        int n7 = 0;
        if (link && this.cellWidth == 65) {
            n6 = 1;
        }
        if (this.lines != null && this.lines.length > 0) {
            if (!this.focused) {
                if (link) {
                    g.setColor(3368601);
                }
                else {
                    g.setColor(0);
                }
            }
            else {
                g.setColor(16777215);
            }
            int n8;
            if (this.style == 3) {
                n8 = ((this.imageOff != null) ? (this.imageOff.getWidth() + 4) : 0);
            }
            else {
                n8 = this.boxSize + 4;
            }
            g.setFont(this.font);
            for (int i = 0; i < this.lines.length; ++i) {
                if (n6 != 0) {
                    n7 = (this.cellHeight - this.font.stringWidth(this.lines[i])) / 2;
                }
                if (link) {
                    if (this.focused) {
                        g.setColor(6724044);
                        g.fillRect(this.originX + this.startX + n8 - 1 + n7, n + this.paddingX - 1, this.font.stringWidth(this.lines[i]) + 1, this.itemHeight2 + 3);
                        g.setColor(16777215);
                    }
                    else {
                        g.setColor(3368601);
                    }
                    g.drawText(this.lines[i], this.originX + this.startX + n8 + n7, n + this.paddingX, 20);
                }
                else {
                    g.drawText(this.lines[i], this.originX + this.startX + n8 + n7, n + this.paddingX + this.textOffset + (this.rowHeight - this.font.getHeight()) / 2, 68);
                }
                if (i == 0) {
                    n += this.rowHeight;
                }
                else {
                    n += this.itemHeight2;
                }
            }
        }
    }
    
    public CheckItem(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final BaseScreen baseScreen, final Font font, final Image imageOff, final Image imageOn, final Image defaultImage, final String s) {
        this(0, n2, n3, 0, n5, 2, baseScreen, font, 3, s);
        this.imageOff = imageOff;
        this.imageOn = imageOn;
        this.defaultImage = null;
        if (this.imageOff != null && this.imageOn == null) {
            this.imageOn = this.imageOff;
        }
        if (this.imageOff != null && this.defaultImage == null) {
            this.defaultImage = this.imageOff;
        }
        this.wrapText(s);
        if (this.imageOff != null) {
            this.rowHeight = this.imageOff.getHeight() + 10;
            if (this.rowHeight < this.font.getHeight() + 10) {
                this.rowHeight = this.font.getHeight() + 10;
            }
        }
        else {
            this.rowHeight = this.itemHeight2 + 10;
        }
        this.itemHeight = this.lines.length * this.rowHeight;
        this.text = s;
    }
    
    private void wrapText(final String s) {
        if (this.style == 3 && this.imageOff != null) {
            this.lines = ContactsView.wrapText(s, this.font, this.cellHeight - this.startX - this.startY - 4 - this.imageOff.getWidth(), this.cellHeight - this.startX - this.startY - 4 - this.imageOff.getWidth(), true);
            return;
        }
        this.lines = ContactsView.wrapText(s, this.font, this.cellHeight - this.startX - this.startY - 4 - this.boxSize, this.cellHeight - this.startX - this.startY - 4 - this.boxSize, true);
    }
    
    public CheckItem(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final BaseScreen baseScreen, final Font font, final int style, final String text) {
        super(n, n2, n3, n4, n5, n6, baseScreen);
        if (font == null) {
            this.font = Resources.getPlainFont(Resources.getAudioMode());
        }
        else {
            this.font = font;
        }
        this.textOffset = Resources.getBaseline(this.font);
        this.itemHeight2 = this.font.getHeight();
        this.itemHeight2 = 22;
        this.rowHeight = this.itemHeight2 + 10;
        this.boxSize = this.itemHeight2 * 3 / 4;
        if (this.boxSize % 2 != 0) {
            --this.boxSize;
        }
        this.style = style;
        this.cellHeight = this.screen.getScreenWidth() - 5 - 1;
        this.wrapText(text);
        this.itemHeight = this.lines.length * this.rowHeight;
        this.text = text;
    }

    public final boolean isNimbuzzNetwork() {
        return this.isFocused();
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean isPressed() {
        return this.isFocused();
    }
}
