/*
 * Draws an image with an optional single line of text to its right, as a passive item that never
 * takes focus or input. Both constructors set itemHeight once, and getOuterHeight adds both
 * paddings to it. paint draws nothing at all, not even the text, when the image is null.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Implements a combination of an image and some text.
 * 
 * 
 */
public final class ImageTextItem extends ScreenItem {

	private Image icon;
	private String text;
	private Font textFont;
	private int textOffset;

	public final int getOuterHeight() {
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

	public final boolean onKeyRelease(final int keyCode, final int gameAction) {
		return false;
	}

	public final boolean onPointerRelease(final int x, final int y) {
		return false;
	}

	public ImageTextItem(final int originX, final int anchor, final int paddingX, final int paddingY, final int startX, final int startY, final BaseScreen screen,
			final Image image) {
		super(originX, anchor, paddingX, paddingY, startX, startY, screen);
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
		// Values 17, 65, 33 and 3 are the MIDP anchor combinations that contain HCENTER. When such
		// an image is centred on the screen's midpoint, it is shifted left by half the scroll bar
		// space, rounded up: a space of 5 becomes 6 and then 3.
		if ((anchor == 17 || anchor == 65 || anchor == 33 || anchor == 3) && app != null) {
			if (originX == App.getScreenWidth() / 2) {
				offsetX = BaseScreen.getScrollBarSpace();
				if (offsetX % 2 != 0) {
					++offsetX;
				}
				offsetX /= 2;
			}
		}
		if (icon != null) {
			g.drawImage(icon, originX - offsetX, originY + paddingX, anchor);
			if (text != null) {
				g.setColor(0x000000);
				g.setFont(textFont);
				// Text begins 4 pixels right of the image and is truncated to what remains of
				// layoutWidth. Anchor 68 is BASELINE|LEFT, so y adds the font's baseline offset.
				final int textIx = originX + icon.getWidth() + 4 - offsetX;
				g.drawText(ContactsView.truncateText(textFont, layoutWidth - textIx, text), textIx, originY + paddingX + textOffset + 1, 68);
			}
		}
	}

	public ImageTextItem(final int originX, final int anchor, final int paddingX, final int paddingY, final int startX, final int startY, final BaseScreen screen,
			final Image image, final String text, final Font font) {
		// This form lays the item out with fixed values: originX 2, anchor 20 (TOP|LEFT) and
		// paddingX 4. It sets the height from the image before the text is known.
		this(2, 20, 4, 0, 0, 0, screen, image);
		this.text = text;
		if (font == null) {
			this.textFont = Resources.getDefaultFont();
		} else {
			this.textFont = font;
		}
		this.textOffset = Resources.getBaseline(this.textFont);
		// The height grows to the font height only when there is text and the font is taller than
		// the image.
		if (text != null && this.textFont.getHeight() > itemHeight) {
			itemHeight = this.textFont.getHeight();
		}
	}
}
