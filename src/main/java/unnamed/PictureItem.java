package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A picture the user can move to and select, framed while it has the focus: the captcha of the registration
 * form, which is fetched again when selected.
 */
public final class PictureItem extends GridView {

	private final Image image;

	public PictureItem(final int x, final int y, final int itemHeightPadding, final int itemWidthPadding, final int xPadding,
			final int yPadding, final BaseScreen screen, final Image image) {
		super(x, y, itemHeightPadding, itemWidthPadding, xPadding, yPadding, screen);
		this.image = image;
		itemHeight = image.getHeight() + 4;
	}

	public final int getCellCount() {
		return itemHeight + paddingX + paddingY;
	}

	public final boolean isActive() {
		return true;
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

	public final void paint(final MirroredGraphics g) {
		final int top = originY + paddingX;
		g.drawImage(image, originX + 4, top + 2, 20);
		if (isFocused()) {
			g.setColor(0x0099ff);
			g.drawRect(originX + 2, top, image.getWidth() + 3, image.getHeight() + 3);
		}
	}
}
