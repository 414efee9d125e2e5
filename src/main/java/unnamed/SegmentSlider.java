/*
 * Draws a labelled row of equal segments and turns left and right key releases into value changes.
 * Pointer presses and drags are turned into the same LEFT and RIGHT game actions through the key
 * dispatcher. In discrete mode, value counts filled segments from 0 to segmentCount, and stepped
 * mode makes the segments taller from left to right. The shorter constructor builds continuous
 * mode: one segment whose fill is value pixels wide, up to segmentWidth. paint records segmentEnd,
 * which onPointerPress compares with the touch x to choose a direction.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Implements a slider with multiple discrete values
 * 
 * 
 */
public final class SegmentSlider extends ScreenItem {

	public int			value;
	private String						label;
	private Font						labelFont;
	private int							segmentCount;
	private boolean						stepped;
	public boolean						disabled			= false;
	public boolean						repaintOnChange;
	private int							availableWidth;
	private int							segmentWidth;
	private int							itemStep;
	/**
	 * Pixels the pointer must move from the last recorded x before a drag counts as one step.
	 */
	private int							dragThreshold		= 10;
	private int							touchX;
	private int							segmentEnd			= 0;
	int						totalLength;
	private boolean						allowZero			= true;
	private boolean						continuous			= false;

	/**
	 * startX is the left inset and startY the right inset in paint's layout.
	 */
	public final int getPaddingLeft() {
		return startX;
	}

	public final int getPaddingRight() {
		return startY;
	}

	public final int getX() {
		return originX;
	}

	public final int getOuterHeight() {
		return itemHeight + paddingX + paddingY;
	}

	/**
	 * Each segment plus its 2-pixel gap: 4 segments of 23 pixels give 100.
	 */
	public final int getContentWidth() {
		return segmentCount * (segmentWidth + 2);
	}

	/**
	 * Paints the slider
	 * 
	 * @param g
	 *            Graphics object to paint on
	 */
	public final void paint(final MirroredGraphics g) {

		final int baseIy = originY;

		if (focused) {
			Resources.drawGrayGradient(g, originX + startX - 1, baseIy + paddingX - 1, layoutWidth - originX - startX - startY + 2, itemHeight + 4);
		}

		if (label != null && label.length() > 0) {
			if (focused) {
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0x000000);
			}
			g.setFont(labelFont);
			g.drawText(label, originX + startX, baseIy + paddingX, 20);
		}

		g.setColor(0x000000);

		int segIy = baseIy + paddingX + labelFont.getHeight() + 2;
		int segIx = originX + startX;
		int segmentHeight = totalLength;

		if (stepped) {
			// Stepped segments share a bottom edge. totalLength 20 over 4 segments gives itemStep
			// 5, so heights run 5, 10, 15, 20 and the first segment starts 15 pixels lower.
			segmentHeight -= itemStep * (segmentCount - 1);
			segIy += totalLength - segmentHeight;
		}

		segmentEnd = 0;

		int filledWidth;

		filledWidth = segmentWidth;

		for (int i = 0; i < segmentCount; ++i) {
			if (!continuous) {
				// Segment i is filled when i + 1 <= value, so value 3 fills the first three.
				// segmentEnd is left at the x of the last filled segment, or 0 when none is
				// filled.
				if ((i + 1) <= value) {
					g.setColor(0xFF6600);
					segmentEnd = segIx;
				} else {
					g.setColor(0xFFFFFF);
				}
			} else {
				g.setColor(0xFF6600);
				// Continuous mode has a single segment, so segmentEnd ends as that segment's x and
				// the fill is value pixels wide.
				filledWidth = value;
				segmentEnd += segIx;
			}

			if (continuous) {
				g.setColor(0xCECECE);
				g.fillRect(segIx, segIy, segmentWidth, segmentHeight);
				g.setColor(0xFF9900);
				g.fillRect(segIx + 2, segIy + 2, filledWidth - 3, segmentHeight - 3);
			} else {
				g.fillRect(segIx, segIy, filledWidth, segmentHeight);
			}
			g.setColor(0x000000);
			g.drawRect(segIx, segIy, segmentWidth, segmentHeight);
			segIx += segmentWidth + 2;
			if (stepped) {
				segmentHeight += itemStep;
				segIy -= itemStep;
			}
		}
	}

	public SegmentSlider(final int x, final int y, final int itemHeightPadding, final int itemWidthPadding, final int xPadding, final int yPadding, final BaseScreen screen,
			final Font labelFont, final String label, final int totalLength, final int segmentCount, final boolean stepped) {
		super(x, y, itemHeightPadding, itemWidthPadding, xPadding, yPadding, screen);
		repaintOnChange = true;
		if (labelFont == null) {
			this.labelFont = Resources.getDefaultFont();
		} else {
			this.labelFont = labelFont;
		}
		this.label = label;
		this.totalLength = totalLength;
		this.segmentCount = segmentCount;
		this.stepped = stepped;
		availableWidth = this.layoutWidth - originX - startX - startY;
		// Each segment gets an equal share of the free width after 2 pixels per segment: 100
		// pixels over 4 segments gives (100 - 8) / 4 = 23.
		segmentWidth = (availableWidth - 2 * this.segmentCount) / this.segmentCount;
		itemHeight = this.labelFont.getHeight() + 2 + this.totalLength;
		if (this.stepped) {
			itemStep = (this.totalLength / this.segmentCount);
		}
	}

	public SegmentSlider(final int originX, final int anchor, final int paddingX, final int paddingY, final int startX, final int startY, final BaseScreen screen,
			final Font labelFont, final String label, final int totalLength) {
		this(originX, anchor, paddingX, paddingY, startX, startY, screen, labelFont, label, totalLength, 1, false);
		continuous = true;
	}

	public final void setValue(final int value) {
		int segmentCount2 = segmentCount;
		if (continuous) {
			segmentCount2 = segmentWidth;
		}
		// Clamps into 0..maximum: with 5 segments, 7 becomes 5 and -1 becomes 0. Zero itself is
		// refused only when allowZero is false.
		if (value <= segmentCount2) {
			if (value >= 0) {
				if (allowZero || value != 0) {
					this.value = value;
				}
			} else {
				this.value = 0;
			}
		} else {
			this.value = segmentCount2;
		}
		if (repaintOnChange) {
			App.invalidate();
			App.repaint();
		}
	}

	public final void setX(final int x) {
		originX = x;
	}

	public final boolean onPointerPress(final int x, final int y) {
		// A press right of both segmentEnd and segmentWidth steps up (RIGHT, 5). A press to the
		// left steps down (LEFT, 2), except that at value 0 a press inside the first segment steps
		// up.
		if (x > segmentEnd && x > segmentWidth) {
			touchX = x;
			App.getKeyDispatcher().dispatch(0, 5);
			return true;
		} else if (x < segmentEnd || x < segmentWidth) {
			touchX = x;
			if (value == 0 && x < segmentWidth) {
				App.getKeyDispatcher().dispatch(0, 5);
				return true;
			} else {
				App.getKeyDispatcher().dispatch(0, 2);
				return true;
			}
		}
		return false;
	}

	public final boolean onPointerDrag(final int x, final int y) {
		// Each move of more than 10 pixels from the last recorded x sends one step and moves the
		// reference point, so a long drag yields several steps.
		if (x > touchX + dragThreshold) {
			touchX = x;
			App.getKeyDispatcher().dispatch(0, 5);
		} else if (x < touchX - dragThreshold) {
			touchX = x;
			App.getKeyDispatcher().dispatch(0, 2);
		}
		return false;
	}

	public final boolean onKeyRelease(final int keyCode, final int gameAction) {
		if (!disabled) {
			// LEFT and RIGHT game actions change the value by one, with numeric keys 4 and 6
			// excluded. A disabled slider handles no keys.
			if (gameAction == 2 && keyCode != '4') {
				setValue(value - 1);
				return true;
			} else if (gameAction == 5 && keyCode != '6') {
				setValue(value + 1);
				return true;
			}
		}
		return false;
	}

	public final boolean onPointerRelease(final int x, final int y) {
		return false;
	}

	public final boolean isActive() {
		if (disabled) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Resets to the maximum: every segment filled, or the full width in continuous mode.
	 */
	public final void restoreState() {
		if (!continuous) {
			setValue(segmentCount);
		} else {
			setValue(segmentWidth);
		}
	}
}
