/*
 * Draws one focusable row: an icon vertically centred at the left, then a black title with a grey
 * subtitle directly below it, both cut to the width left of the icon. The constructor fixes the
 * row height from the icon and the two fonts, and paint uses that height for the focus fill and
 * the icon centring. Every pointer and key handler returns false.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Implements a combination of an image, a title and a subtitle.
 * 
 * 
 */
public final class IconTitleItem extends ScreenItem {

	private Image	icon;
	private String	title;
	private String	subtitle;
	private Font	subtitleFont;
	private Font	titleFont;
	private short	padding	= 5;

	public final boolean isActive() {
		return true;
	}

	public final int getOuterHeight() {
		return itemHeight;
	}

	public final boolean onPointerDrag(final int x, final int y) {
		return false;
	}

	public final boolean onPointerPress(final int x, final int y) {
		return false;
	}

	public final boolean onKeyRelease(final int keyCode, final int gameAction) {
		return false;
	}

	public final boolean onPointerRelease(final int x, final int y) {
		return false;
	}

	/**
	 * Paints the image and the text lines
	 * 
	 * @param g
	 *            Graphics object to paint on
	 */
	public final void paint(final MirroredGraphics g) {

		if (isFocused()) {
			g.setColor(0x6699CC);
			g.fillRect(0, originY, layoutWidth, itemHeight);
		}

		final int titleY = originY + padding;
		// Text starts one padding past the icon's right edge: with padding 5 and a 32-pixel icon
		// that is x = 42, and each line is truncated to layoutWidth - 42.
		final int textX = padding + (icon.getWidth() + padding);

		// Anchor 6 is LEFT|VCENTER in MIDP Graphics terms, so the icon's centre sits on the row's
		// vertical middle.
		g.drawImage(icon, padding, originY + itemHeight / 2, 6);

		g.setColor(0x000000);
		g.setFont(titleFont);
		g.drawText(ContactsView.truncateText(titleFont, layoutWidth - textX, title), textX, titleY, 20);

		final int subtitleY = titleY + titleFont.getHeight();

		g.setColor(0x666666);
		g.setFont(subtitleFont);
		g.drawText(ContactsView.truncateText(subtitleFont, layoutWidth - textX, subtitle), textX, subtitleY, 20);
	}

	public IconTitleItem(final int x, final int y, final int itemHeightPadding, final int itemWidthPadding, final int xPadding, final int yPadding, final BaseScreen screen,
			final Image image, final String title, final String subtitle, final Font titleFont, final Font subtitleFont, final short padding) {
		super(0, 20, 0, 0, 0, 0, screen);
		this.title = title;
		this.subtitle = subtitle;
		this.subtitleFont = subtitleFont;
		this.titleFont = titleFont;
		this.icon = image;
		this.padding = 5;
		// The height is the taller of the icon and the two text lines, each with padding above and
		// below: a 32-pixel icon gives 42 and fonts of 15 and 12 give 37, so the row is 42 tall.
		itemHeight = Math.max(this.icon.getHeight() + (this.padding << 1), this.titleFont.getHeight() + this.subtitleFont.getHeight() + (this.padding << 1));
	}
}
