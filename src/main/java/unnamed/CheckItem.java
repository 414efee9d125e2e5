/*
 * A single on-screen choice row: a check box (style 1), a round radio mark (style 2) or an image
 * pair (style 3), followed by wrapped text that can also be drawn as a link. The constructors wrap
 * the text to the room left after the indicator and derive rowHeight and itemHeight from the
 * result. paint walks the wrapped lines using those heights. A fire key release changes checked
 * according to style, while setChecked also invalidates and repaints the app. A hidden item
 * reports zero height and is not active, and all three pointer callbacks return false.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class CheckItem extends ScreenItem
{
    public boolean checked;
    public boolean readOnly = false;
    public boolean asLink;
    public boolean visible = true;
    /**
     * Wrapped text lines, rebuilt by wrapText whenever the indicator width is known or changes.
     */
    private String[] lines;
    /**
     * Set to 22 by the main constructor whatever the font height; it sizes the indicator and
     * spaces every line after the first.
     */
    private int lineHeight;
    /**
     * Height counted for each line in itemHeight and for the first line in paint; lineHeight + 10
     * unless the image constructor enlarges it.
     */
    private int rowHeight;
    private Font font;
    /**
     * Font baseline from Resources, added to the y of non-link text.
     */
    private int textOffset;
    /**
     * Selects the indicator: 1 check box, 2 radio mark, 3 images; other values draw none and
     * ignore fire.
     */
    private int style;
    private Image imageOn;
    private Image imageOff;
    private Image defaultImage;
    private int boxSize;
    public String text;
    
    /**
     * Pointer input changes nothing here; each pointer callback returns false.
     */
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
    
    /**
     * Unlike the key path, a programmatic change invalidates and repaints at once.
     */
    public final void setChecked(final boolean checked) {
        this.checked = checked;
        App.invalidate();
        App.repaint();
    }
    
    /**
     * Only game action 8 (Canvas.FIRE) changes state, and not when it comes from key code 53
     * (Canvas.KEY_NUM5). Returns true only when checked changed: styles 1 and 3 toggle, style 2
     * only sets it, so releasing fire on a checked radio returns false. Read-only items and other
     * styles return false, and no repaint is requested here.
     */
    public final boolean onKeyRelease(final int keyCode, final int gameAction) {
        if (this.readOnly) {
            return false;
        }
        switch (gameAction) {
            case 8: {
                if (keyCode == 53) {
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
    
    /**
     * Hidden items take no vertical space; otherwise both paddings are added to itemHeight.
     */
    public final int getOuterHeight() {
        if (this.visible) {
            return this.itemHeight + this.paddingX + this.paddingY;
        }
        return 0;
    }
    
    /**
     * Draws the focus background, then the style's indicator at originX + startX, then each
     * wrapped line to its right.
     */
    public final void paint(final MirroredGraphics g) {
        if (!this.visible) {
            return;
        }
        int y = this.originY;
        final boolean link = this.asLink;
        if (this.focused) {
            g.setColor(6724044);
            // Links get a highlight per line further down instead of one bar over the whole row.
            if (!link) {
                // The bar starts one pixel left of the indicator and ends startY from the right
                // edge; e.g. layoutWidth 234, originX 0, startX 5, startY 2 gives a width of 229.
                g.fillRect(this.originX + this.startX - 1, y + this.paddingX, this.layoutWidth - this.originX - this.startX - this.startY + 2, this.itemHeight - 2);
            }
        }
        switch (this.style) {
            case 3: {
                // imageOff is always drawn as the base, and imageOn is layered on top of it only
                // when checked.
                Image image = null;
                if (this.checked) {
                    image = this.imageOn;
                }
                if (this.imageOff != null) {
                    g.drawImage(this.imageOff, this.originX + this.startX, y + this.paddingX + this.itemHeight / 2 - 1, 6);
                }
                if (image != null) {
                    g.drawImage(image, this.originX + this.startX, y + this.paddingX + this.itemHeight / 2 - 1, 6);
                    break;
                }
                break;
            }
            case 2: {
                final int boxX = this.originX + this.startX;
                // Centres the indicator within lineHeight; with lineHeight 22 and boxSize 16 it
                // sits 3 px below the padded top.
                final int boxY = y + this.paddingX + (this.lineHeight - this.boxSize) / 2;
                g.setColor(3355443);
                // Radio mark: an outer disc, an inner disc one pixel in, and when checked a third
                // disc two pixels in, so each ring is one pixel wide.
                g.fillArc(boxX, boxY, this.boxSize, this.boxSize, 0, 360);
                g.setColor(16777215);
                g.fillArc(boxX + 1, boxY + 1, this.boxSize - 2, this.boxSize - 2, 0, 360);
                if (this.checked) {
                    g.setColor(16737792);
                    g.fillArc(boxX + 2, boxY + 2, this.boxSize - 4, this.boxSize - 4, 0, 360);
                }
                break;
            }
            case 1: {
                final int boxX = this.originX + this.startX;
                final int boxY = y + this.paddingX + (this.lineHeight - this.boxSize) / 2;
                g.setColor(16777215);
                // Check box: a fill inset by one pixel, then the outline, and when checked an X
                // drawn as three adjacent lines per diagonal.
                g.fillRect(boxX + 1, boxY + 1, this.boxSize - 1, this.boxSize - 1);
                g.setColor(0);
                g.drawRect(boxX, boxY, this.boxSize, this.boxSize);
                if (this.checked) {
                    g.setColor(16737792);
                    g.drawLine(boxX + 3, boxY + 3, boxX + this.boxSize - 3, boxY + this.boxSize - 3);
                    g.drawLine(boxX + 4, boxY + 3, boxX + this.boxSize - 3, boxY + this.boxSize - 4);
                    g.drawLine(boxX + 3, boxY + 4, boxX + this.boxSize - 4, boxY + this.boxSize - 3);
                    g.drawLine(boxX + 3, boxY + this.boxSize - 3, boxX + this.boxSize - 3, boxY + 3);
                    g.drawLine(boxX + 3, boxY + this.boxSize - 4, boxX + this.boxSize - 4, boxY + 3);
                    g.drawLine(boxX + 4, boxY + this.boxSize - 3, boxX + this.boxSize - 3, boxY + 4);
                    break;
                }
                break;
            }
        }
        int centered = 0;
        int indent = 0;
        // Centring applies only to links whose anchor is 65.
        if (link && this.anchor == 65) {
            centered = 1;
        }
        if (this.lines != null && this.lines.length > 0) {
            // Base text colour; for links the loop below sets the colour again on each line.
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
            int textX;
            // Text starts 4 px after the indicator; a style-3 item without imageOff starts at
            // startX.
            if (this.style == 3) {
                textX = ((this.imageOff != null) ? (this.imageOff.getWidth() + 4) : 0);
            }
            else {
                textX = this.boxSize + 4;
            }
            g.setFont(this.font);
            for (int i = 0; i < this.lines.length; ++i) {
                if (centered != 0) {
                    // indent is half the spare width; e.g. layoutWidth 234 and a 100 px line give
                    // 67.
                    indent = (this.layoutWidth - this.font.stringWidth(this.lines[i])) / 2;
                }
                if (link) {
                    if (this.focused) {
                        g.setColor(6724044);
                        // A focused link gets a highlight sized to each line's own width, one
                        // pixel wider and three pixels taller than lineHeight.
                        g.fillRect(this.originX + this.startX + textX - 1 + indent, y + this.paddingX - 1, this.font.stringWidth(this.lines[i]) + 1, this.lineHeight + 3);
                        g.setColor(16777215);
                    }
                    else {
                        g.setColor(3368601);
                    }
                    g.drawText(this.lines[i], this.originX + this.startX + textX + indent, y + this.paddingX, 20);
                }
                else {
                    // Non-link lines are placed using the baseline offset and centred within
                    // rowHeight by the font height.
                    g.drawText(this.lines[i], this.originX + this.startX + textX + indent, y + this.paddingX + this.textOffset + (this.rowHeight - this.font.getHeight()) / 2, 68);
                }
                // The first line advances by rowHeight and later lines by lineHeight.
                if (i == 0) {
                    y += this.rowHeight;
                }
                else {
                    y += this.lineHeight;
                }
            }
        }
    }
    
    /**
     * Image variant: delegates with style 3 and fixed originX 0, paddingY 0 and startY 2. imageOn
     * falls back to imageOff, and defaultImage becomes imageOff when an image is present.
     */
    public CheckItem(final int originX, final int anchor, final int paddingX, final int paddingY, final int startX, final int startY, final BaseScreen baseScreen, final Font font, final Image imageOff, final Image imageOn, final Image defaultImage, final String text) {
        this(0, anchor, paddingX, 0, startX, 2, baseScreen, font, 3, text);
        this.imageOff = imageOff;
        this.imageOn = imageOn;
        this.defaultImage = null;
        if (this.imageOff != null && this.imageOn == null) {
            this.imageOn = this.imageOff;
        }
        if (this.imageOff != null && this.defaultImage == null) {
            this.defaultImage = this.imageOff;
        }
        // Wraps again because the delegated constructor wrapped before imageOff was set, so it
        // reserved boxSize instead of the image width.
        this.wrapText(text);
        if (this.imageOff != null) {
            // Row height is the larger of the image and font heights plus 10; e.g. a 24 px image
            // with a 16 px font gives 34, and two lines then give itemHeight 68.
            this.rowHeight = this.imageOff.getHeight() + 10;
            if (this.rowHeight < this.font.getHeight() + 10) {
                this.rowHeight = this.font.getHeight() + 10;
            }
        }
        else {
            this.rowHeight = this.lineHeight + 10;
        }
        this.itemHeight = this.lines.length * this.rowHeight;
        this.text = text;
    }
    
    /**
     * Passes the same width as both width arguments: layoutWidth less startX, startY, a 4 px gap
     * and the indicator width (the image width for style 3 with an image, otherwise boxSize). E.g.
     * layoutWidth 234, startX 5, startY 2 and boxSize 16 give 207.
     */
    private void wrapText(final String text) {
        if (this.style == 3 && this.imageOff != null) {
            this.lines = ContactsView.wrapText(text, this.font, this.layoutWidth - this.startX - this.startY - 4 - this.imageOff.getWidth(), this.layoutWidth - this.startX - this.startY - 4 - this.imageOff.getWidth(), true);
            return;
        }
        this.lines = ContactsView.wrapText(text, this.font, this.layoutWidth - this.startX - this.startY - 4 - this.boxSize, this.layoutWidth - this.startX - this.startY - 4 - this.boxSize, true);
    }
    
    /**
     * Order matters: the font, lineHeight, boxSize, style and layoutWidth must be set before
     * wrapText, and itemHeight is derived from the wrapped line count.
     */
    public CheckItem(final int originX, final int anchor, final int paddingX, final int paddingY, final int startX, final int startY, final BaseScreen baseScreen, final Font font, final int style, final String text) {
        super(originX, anchor, paddingX, paddingY, startX, startY, baseScreen);
        if (font == null) {
            this.font = Resources.getPlainFont(Resources.getFontSize());
        }
        else {
            this.font = font;
        }
        this.textOffset = Resources.getBaseline(this.font);
        this.lineHeight = this.font.getHeight();
        // With lineHeight at 22, rowHeight is 32 and boxSize is 66 / 4 = 16.
        this.lineHeight = 22;
        this.rowHeight = this.lineHeight + 10;
        this.boxSize = this.lineHeight * 3 / 4;
        // Odd box sizes are rounded down to even, e.g. 17 becomes 16.
        if (this.boxSize % 2 != 0) {
            --this.boxSize;
        }
        this.style = style;
        // layoutWidth is the screen width minus 6; e.g. 240 gives 234.
        this.layoutWidth = this.screen.getScreenWidth() - 5 - 1;
        this.wrapText(text);
        this.itemHeight = this.lines.length * this.rowHeight;
        this.text = text;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * Reports the focus state as pressed.
     */
    public final boolean isPressed() {
        return this.isFocused();
    }
}
