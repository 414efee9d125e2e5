package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a caller-supplied icon followed by the shared reload icon on a filled square, with the
 * pair centred in the item's layout width. Every pointer and key handler returns false, so the
 * item consumes no input. It still reports hits through contains(), which covers only the reload
 * icon's area.
 */
public final class ReloadButtonItem extends ScreenItem {
    /**
     * Loaded by the first constructor call and shared by every instance afterwards.
     */
    private static Image reloadIcon;
    private Image icon;

    public final boolean onPointerDrag(int x, int y) {
        return false;
    }

    public final boolean onPointerPress(int x, int y) {
        return false;
    }

    public final boolean onKeyRelease(int keyCode, int gameAction) {
        return false;
    }

    public final boolean onPointerRelease(int x, int y) {
        return false;
    }

    public final boolean isActive() {
        return true;
    }

    public final int getOuterHeight() {
        return paddingX + itemHeight + paddingY;
    }

    public ReloadButtonItem(int paddingU, int paddingL, int paddingD, int paddingR, int width, int height, BaseScreen screen, Image icon) {
        super(0, 20, 10, 0, 2, 2, screen);
        if (reloadIcon == null) {
            reloadIcon = Resources.loadIcon("reload");
        }

        this.icon = icon;
        // The height fits the taller of the icon and the reload icon plus its 4-pixel frame: an
        // icon of 16 and a reload icon of 12 give 16.
        this.itemHeight = Math.max(this.icon.getHeight(), reloadIcon.getHeight() + 4);
    }

    public final boolean contains(int x, int y) {
        // Centres the combined width of both icons and steps past the first one. For example, a
        // layout width of 100, an icon of 20 and a reload icon of 16 give (100-36)/2+20 = 52 from
        // originX.
        int cx = this.originX + (this.layoutWidth - (this.icon.getWidth() + reloadIcon.getWidth())) / 2 + this.icon.getWidth();
        int cy = this.originY + this.getOuterHeight() / 2 - reloadIcon.getHeight() / 2;
        return x >= cx && x <= cx + reloadIcon.getWidth() && y >= cy && y <= cy + reloadIcon.getHeight();
    }

    public final void paint(MirroredGraphics g) {
        // This centring also counts the 4-pixel frame, so the same sizes give (100-40)/2 = 30.
        int x = this.originX + (this.layoutWidth - (this.icon.getWidth() + 4 + reloadIcon.getWidth())) / 2;
        int y = this.originY + this.getOuterHeight() / 2;
        g.drawImage(this.icon, x, y, Graphics.VCENTER | Graphics.LEFT);
        if (this.isFocused()) {
            g.setColor(0x6699CC);
        } else {
            g.setColor(0xFFFFFF);
        }

        x += this.icon.getWidth();
        y -= reloadIcon.getHeight() / 2;
        // The square's top edge sits half the reload icon's height above the midline. It is 4
        // pixels wider and taller than the icon, so drawing the icon 2 pixels in leaves a 2-pixel
        // border in the focus colour.
        g.fillRect(x, y, reloadIcon.getWidth() + 4, reloadIcon.getHeight() + 4);
        g.drawImage(reloadIcon, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
    }
}
