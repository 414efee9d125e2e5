package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Implements a combination of an image and some text.
 * 
 * 
 */
public final class ImageTextItem extends GridView {

	private Image icon;
	private String text;
	private Font textFont;
	private int textOffset;

	public final int getCellCount() {
		return itemHeight + paddingX + paddingY;
	}

	public final boolean isActive() {
		return false;
	}

	public final boolean onPointerDrag(final int x, final int y) {
		return false;
	}

	public final boolean onPointerPress(final int x, final int y) {
		return false;
	}

	public final boolean onKeyRelease(final int x, final int y) {
		return false;
	}

	public final boolean onPointerRelease(final int x, final int y) {
		return false;
	}

	public ImageTextItem(final int x, final int y, final int itemHeightPadding, final int itemWidthPadding, final int xPadding, final int yPadding, final BaseScreen screen,
			final Image image) {
		super(x, y, itemHeightPadding, itemWidthPadding, xPadding, yPadding, screen);
		icon = image;
		itemHeight = image.getHeight();
	}

	/**
	 * Paints the image and/or text at a certain position
	 * 
	 * @param g
	 *            Graphics object to paint on
	 */
	public final void paint(final MirroredGraphics g) {
		int offsetX = 0;
		if ((cellWidth == 17 || cellWidth == 65 || cellWidth == 33 || cellWidth == 3) && menu != null) {
			if (originX == App.getScreenWidth() / 2) {
				offsetX = BaseScreen.getScrollBarSpace();
				if (offsetX % 2 != 0) {
					++offsetX;
				}
				offsetX /= 2;
			}
		}
		if (icon != null) {
			g.drawImage(icon, originX - offsetX, originY + paddingX, cellWidth);
			if (text != null) {
				g.setColor(0x000000);
				g.setFont(textFont);
				final int textIx = originX + icon.getWidth() + 4 - offsetX;
				g.drawText(ContactsView.truncateText(textFont, cellHeight - textIx, text), textIx, originY + paddingX + textOffset + 1, 68);
			}
		}
	}

	public ImageTextItem(final int x, final int y, final int itemHeightPadding, final int itemWidthPadding, final int xPadding, final int yPadding, final BaseScreen screen,
			final Image image, final String text, final Font font) {
		this(2, 20, 4, 0, 0, 0, screen, image);
		this.text = text;
		if (font == null) {
			this.textFont = Resources.getDefaultFont();
		} else {
			this.textFont = font;
		}
		this.textOffset = Resources.getBaseline(this.textFont);
		if (text != null && this.textFont.getHeight() > itemHeight) {
			itemHeight = this.textFont.getHeight();
		}
	}
}
