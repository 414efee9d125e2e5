/*
 * Shows a scrollable list of contacts with a check box per row, optionally under a wrapped block
 * of text, and lets keys or touches toggle the checks. The list data lives in static fields
 * (items, flags, selection, limits, fonts), so every instance shares one list and the static
 * getters read it. setItems must run before paint, because it sizes the checked array that paint
 * and the fire key index; updateLayout then derives itemHeight, fullHeight and maxScroll. paint
 * rebuilds itemBounds with one rectangle per row, and the hit tests and visibility checks in the
 * input handlers use the rectangles from the last paint. Drags scroll through a ScrollController,
 * and a tap on the already selected row is passed on as the fire game action.
 */
package unnamed;

import com.chat.roster.Contact;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * List of contacts, each with a check box, below an optional block of text.
 * 
 */
public final class ItemList extends ScreenItem implements CommandHandler {

	/**
	 * Static, so a setItems call on any instance replaces the list for all of them.
	 */
	private static Vector			items;
	private static Object			currentItem;
	/**
	 * One flag per item, index-aligned with items; each setItems replaces it with a fresh
	 * all-false array.
	 */
	private static boolean[]		checked;
	private static int				selectedIndex;
	private static int				rowHeight;
	private static boolean			firstDraw		= true;

	private static String[]			textLines;
	private static Font				textFont;
	private static int				textHeight;

	private static Font				listFont;

	private static Image			defaultIcon;
	private static int				iconOffset;

	private static int				checkSize;

	/**
	 * Row rectangles in screen coordinates from the most recent paint, index-aligned with items;
	 * null until the first paint.
	 */
	private Vector					itemBounds		= null;

	private static ScrollController	scroller;
	private Stats					touchHandler	= null;

	private static int				topLimit;
	private static int				bottomLimit;
	/**
	 * Row under the last touch start; onPointerDrag uses it to tell when the pointer has left that
	 * row.
	 */
	private short					touchedIndex	= -1;
	/**
	 * Selection parked while a drag clears selectedIndex, so that the next fire key can restore
	 * it.
	 */
	private short					savedIndex		= -1;
	private int						maxScroll		= -1;

	/**
	 * Sets the text to be displayed above the list.
	 * 
	 * @param text
	 *            The text to show above the list
	 * @param font
	 *            Optional font to use for the text
	 */
	public final void setText(final String text, Font font) {
		if (font == null) {
			font = Resources.getDefaultFont();
		}
		textFont = font;
		textLines = ContactsView.wrapText(text, textFont, layoutWidth, layoutWidth, true);
		updateLayout();
	}

	/**
	 * Sets the items to be displayed in the list, and selects the first item
	 * for highlight.
	 * 
	 * @param itemList
	 *            The vector of items
	 */
	public final void setItems(Vector itemList) {
		ItemList.items = itemList;
		ItemList.selectedIndex = 0;
		// An empty vector leaves currentItem null while selectedIndex is still 0; the vector
		// reference itself is stored.
		ItemList.currentItem = ItemList.items.isEmpty() ? null : ItemList.items.elementAt(ItemList.selectedIndex);
		checked = new boolean[ItemList.items.size()];
		updateLayout();
	}

	private void selectFirst(final boolean fromMiddle) {
		scrollY = 0;
		selectedIndex = 0;
		currentItem = items.elementAt(selectedIndex);
	}

	private void selectLast(final boolean fromMiddle) {
		// maxScroll is the largest value paint's clamp allows, so this shows the end of the list.
		scrollY = maxScroll;
		selectedIndex = items.size() - 1;
		currentItem = items.elementAt(selectedIndex);
	}

	public final boolean isActive() {
		return true;
	}

	public final int getOuterHeight() {
		return itemHeight;
	}

	public final void onUpdate() {
		updateLayout();
	}

	private void updateInfo() {
		// Avatar lookup is deferred while a drag is in progress.
		if (!scroller.scrolling) {
			showCurrentInfo();
		}
	}

	public final boolean handleKey(int keyCode, int keyType) {
		App.getCurrentScreen().handleKey(keyCode, keyType);
		return true;
	}

	public static Vector getItems() {
		return ItemList.items;
	}

	/**
	 * Collects the items whose flags are set, in list order; the result is empty when nothing is
	 * checked or setItems was never called.
	 */
	public static Vector getCheckedItems() {
		final Vector checkedItems = new Vector(1);
		if (checked != null && checked.length > 0) {
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					checkedItems.addElement(ItemList.items.elementAt(i));
				}
			}
		}
		return checkedItems;
	}

	/**
	 * Clears every flag; it repaints only when there is at least one item.
	 */
	public final void restoreState() {
		if (checked != null && checked.length > 0) {
			for (int i = 0; i < checked.length; i++) {
				checked[i] = false;
			}
			App.invalidate();
			App.repaint();
		}
	}

	/**
	 * Sets every flag, with the same repaint rule as restoreState.
	 */
	public final void releaseTiles() {
		if (checked != null && checked.length > 0) {
			for (int i = 0; i < checked.length; i++) {
				checked[i] = true;
			}
			App.invalidate();
			App.repaint();
		}
	}

	public final void reset() {

	}

	private static void showCurrentInfo() {
		// The cache is cleared first, so no current JID stays set when avatars are off or the
		// current item is not a Contact.
		App.getAvatarCache().clear();
		if (!StringTable.hasAvatars()) {
			return;
		}
		if (currentItem != null) {
			String jid = null;
			if (currentItem instanceof Contact) {
				jid = Contact.getBareJid(((Contact) currentItem).getJid());
			}
			if (jid != null) {
				App.getAvatarCache().setCurrentJid(jid);
			}
		}
	}

	private void updateLayout() {
		if (items != null && items.size() > 0) {
			// Example: 3 items at rowHeight 58 give 174. Two text lines of a 15-pixel font with
			// paddingX 0 add 34 + 1, so itemHeight is 209 and fullHeight is 211. With no items,
			// itemHeight keeps its earlier value.
			itemHeight = items.size() * rowHeight;
		}
		if (textLines != null && textLines.length > 0) {
			textHeight = textLines.length * textFont.getHeight() + 4 + paddingX;
			itemHeight += textHeight + 1;
		}
		fullHeight = itemHeight + 2;
		// Upper bound for scrollY: the full content height less the top inset, plus the soft key
		// bar height and both paddings.
		maxScroll = fullHeight - App.getTopInset() + screen.getSoftKeyBarHeight() + paddingY + paddingX;
	}

	public ItemList(final BaseScreen screen, Font font) {
		super(0, 20, 0, 0, 0, 0, screen);
		firstDraw = true;
		fitWidth();
		topLimit = this.screen.getContentTop();
		// Rows count as visible, and touches are accepted, only in the band between the content
		// top and the soft key bar.
		bottomLimit = BaseScreen.getScreenHeight() - this.screen.getSoftKeyBarHeight();
		if (font == null) {
			font = Resources.getDefaultFont();
		}
		listFont = font;
		font.getHeight();
		if (defaultIcon == null) {
			defaultIcon = StringTable.defaultAvatar;
		}
		Resources.getGatewayIcon("nimbuzz");
		rowHeight = 58;

		scroller = new ScrollController(app);
		touchHandler = new Stats(this);

		checkSize = 16;
		// Keeps the box size even; with the even row height, the centring offset (58 - 16) / 2 =
		// 21 divides exactly.
		if (checkSize % 2 != 0) {
			--checkSize;
		}
	}

	private boolean isItemVisible(final int index) {
		if (itemBounds != null && index < itemBounds.size()) {
			final ScreenArea controls = (ScreenArea) itemBounds.elementAt(index);
			// A row is visible only when it lies strictly inside the band. Rows past the bounds of
			// the last paint never count.
			if (controls.top > topLimit && controls.getBottom() < bottomLimit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects the row under the given point, if there is one.
	 * 
	 * @param x
	 *            The x coordinate of the point
	 * @param y
	 *            The y coordinate of the point
	 */
	public final boolean onKeyPress(final int x, final int y) {

		// Hit-tests against the last painted rows. Choosing a different row repaints; touching the
		// row already selected still returns true, without a repaint.
		if (y > topLimit && y < bottomLimit && itemBounds != null) {
			for (int i = 0; i < itemBounds.size(); ++i) {
				final ScreenArea controls = (ScreenArea) itemBounds.elementAt(i);
				if (controls.contains(x, y)) {
					if (i != selectedIndex) {
						selectedIndex = i;
						currentItem = items.elementAt(selectedIndex);
						App.invalidate();
						App.repaint();
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Remembers the touched row and starts a drag when the list can scroll.
	 * 
	 * @param x
	 *            The x coordinate of the point
	 * @param y
	 *            The y coordinate of the point
	 */
	public final boolean onPointerRelease(final int x, final int y) {

		pointerY = y;

		if (y > topLimit && y < bottomLimit && itemBounds != null) {
			// A drag starts only when the content is taller than the view. savedIndex is cleared
			// so that a selection from an earlier drag is not restored.
			if (fullHeight > screen.getViewHeight()) {
				scroller.beginDrag(y);
			}
			savedIndex = -1;
			for (int i = 0; i < itemBounds.size(); ++i) {
				final ScreenArea controls = (ScreenArea) itemBounds.elementAt(i);
				if (controls.contains(x, y)) {
					touchedIndex = (short) i;
					touchHandler.startTracking(x, y);
					return true;
				}
			}
		}

		return false;
	}

	public final boolean onKeyRelease(final int keyCode, final int gameAction) {

		// With a missing or empty list every key goes unhandled. An out-of-range selection, such
		// as the -1 a drag leaves, restarts at the first row.
		if (items == null || items.size() <= 0) {
			return false;
		}

		if (selectedIndex == -1 || selectedIndex >= items.size()) {
			selectedIndex = 0;
		}

		// Game action 6 is DOWN in MIDP; the numeric key 8 that maps to it is excluded. With 5
		// items, index 2 steps to 3. Index 3 gives l = 4, the last index, so selectLast also
		// scrolls to the end. Index 4 gives l = 5 and wraps to the first row.
		if (gameAction == 6 && keyCode != '8') {
			final int l = selectedIndex + 1;
			if (l < items.size() - 1) {
				++selectedIndex;
				currentItem = items.elementAt(selectedIndex);
				if (!isItemVisible(l)) {
					final ScreenArea item = (ScreenArea) itemBounds.elementAt(l);
					// Scrolls just far enough for the new row's bottom to line up with the bottom
					// of the view.
					scrollY = item.getBottom() + paddingX - topLimit - screen.getViewHeight() + 1 + scrollY;
				}
			} else if (l != items.size() - 1) {
				selectFirst(true);
			} else {
				selectLast(true);
			}
			updateInfo();
			return true;
		} else if (gameAction == 1 && keyCode != '2') {
			final int l = selectedIndex - 1;
			if (l > 0) {
				--selectedIndex;
				currentItem = items.elementAt(selectedIndex);
				if (!isItemVisible(l)) {
					final ScreenArea item = (ScreenArea) itemBounds.elementAt(l);
					scrollY = item.getBottom() + paddingX - topLimit - screen.getViewHeight() + 1 + scrollY;
				}
			} else if (l != 0) {
				selectLast(true);
			} else {
				selectFirst(true);
			}
			updateInfo();
			return true;
		} else if (gameAction == 2 && (keyCode != '4')) {
			selectFirst(true);
			updateInfo();
		} else if (gameAction == 5 && (keyCode != '6')) {
			selectLast(true);
			updateInfo();
			return true;
		} else if (gameAction == 8 && (keyCode != '5')) {

			// FIRE (action 8, key 5 excluded) first restores a selection that a drag cleared, then
			// brings that row into view, then toggles its check box.
			if (savedIndex != -1) {
				selectedIndex = savedIndex;
				savedIndex = -1;
			}

			if (!isItemVisible(selectedIndex)) {
				if (selectedIndex > 0) {
					if (selectedIndex > 0 && selectedIndex > items.size() - 1) {
						selectLast(true);
					} else {
						if (!isItemVisible(selectedIndex)) {
							final ScreenArea item = (ScreenArea) itemBounds.elementAt(selectedIndex);
							// Places the row's bottom at the view's bottom, measured from the
							// first row's top in the last painted layout.
							scrollY = -((ScreenArea) itemBounds.elementAt(0)).top + (item.getBottom() - screen.getViewHeight()) - 2;
						}

						if (!isItemVisible(0) && isItemVisible(items.size() - 1)) {
							selectLast(true);
						} else if (isItemVisible(0)) {
							scrollY = 0;
						}
					}
				} else {
					selectFirst(true);
				}
			}

			// The flags toggled here are read back through getCheckedItems.
			checked[selectedIndex] = !checked[selectedIndex];

			return true;
		}

		return true;
	}

	/**
	 * Paints the text and the list rows
	 * 
	 * @param g
	 *            Graphics object to paint on
	 */
	public final void paint(final MirroredGraphics g) {

		if (items == null || items.size() <= 0) {
			return;
		}

		if (itemBounds != null) {
			itemBounds.removeAllElements();
			itemBounds = null;
		}
		itemBounds = new Vector(items.size());

		// If the screen was touched since the last paint, the scroller's drag is ended before the
		// new offset is taken.
		if (screen.isTouched()) {
			scroller.endDrag();
			screen.clearInteracted();
		}

		int iy;
		if (fullHeight > screen.getViewHeight()) {
			// Applies the scroller's step and clamps the result to 0..maxScroll; reaching either
			// end stops a running drag.
			scrollY = ContactsView.clampInt(scrollY - scroller.step(), 0, maxScroll);
			iy = -scrollY + paddingX;
			if (scrollY == 0 || scrollY == maxScroll) {
				if (scroller.scrolling) {
					scroller.endDrag();
				}
			}
			// At the bottom end, topLimit is added to scrollY instead of to the start position.
			// scrollY then equals maxScroll + topLimit, which is the value the pointer handlers
			// test for the bottom end.
			if (scrollY != maxScroll) {
				iy += topLimit;
			} else {
				scrollY += topLimit;
			}
		} else {
			scrollY = 0;
			iy = originY + scrollY + paddingX;
		}

		final int textStart = 12 + checkSize;

		// Width that the alias and the account name are truncated to, between the check box area
		// and the avatar.
		final int iconCount = layoutWidth - (16 + checkSize + defaultIcon.getWidth());
		// used both as the check box x and as the vertical text margin
		int margin = 4;
		// The margin stays 4 when two text lines fit in the row. With rowHeight 58 and a 26-pixel
		// font, 50 < 52, so the margin becomes (58 - 52) / 2 = 3.
		if (rowHeight - 8 < listFont.getHeight() << 1) {
			margin = (rowHeight - (listFont.getHeight() << 1)) / 2;
		}

		final int rowThickness = rowHeight;

		if (!StringTable.hasAvatars()) {
			iconOffset = 0;
		} else {
			iconOffset = 58;
		}

		if (textLines != null) {
			Resources.drawGradient(g, originX + 1, iy, itemWidth - 2, textHeight, 0xFFFFFF, 0xCECECE, false);

			g.setColor(0x000000);
			g.setFont(textFont);

			for (int i = 0; i < textLines.length; ++i) {
				// Lines outside the item's own vertical range are skipped but still advance iy.
				if (iy + textFont.getHeight() > originY && iy < originY + itemHeight) {
					g.drawText(textLines[i], originX + 2, iy + Resources.getBaseline(textFont), 68);
				}
				iy += textFont.getHeight();
			}

			iy += 4;
			g.setColor(0x999999);
			g.drawLine(originX + 1, iy, itemWidth - 2, iy);
			++iy;
		}

		++iy;

		for (int i = 0; i < items.size(); ++i) {

			final int nextIy = iy + rowThickness;
			// Rows outside the item's range are not drawn, but a rectangle is still added below.
			// Index i in itemBounds therefore always matches index i in items.
			if (nextIy > 0 && nextIy > originY && iy < originY + itemHeight) {
				final Contact contact = (Contact) items.elementAt(i);

				if (i == selectedIndex) {
					Resources.drawGrayGradient(g, originX + 1, iy, itemWidth - 2, rowThickness);
				}

				final int checkIy = iy + ((rowHeight - checkSize) / 2);

				g.setColor(0x000000);
				g.drawRect(margin, checkIy, checkSize, checkSize);

				g.setColor(0xFFFFFF);
				g.fillRect(margin + 1, checkIy + 1, checkSize - 1, checkSize - 1);

				if (checked[i]) {
					g.setColor(0xFF6600);

					final int checkX = margin + 3;
					// Two groups of three lines, one pixel apart, form a thick cross inside the
					// box.
					g.drawLine(checkX, checkIy + 3, margin + checkSize - 3, checkIy + checkSize - 3);
					g.drawLine(checkX + 1, checkIy + 3, margin + checkSize - 3, checkIy + checkSize - 4);
					g.drawLine(checkX, checkIy + 4, margin + checkSize - 4, checkIy + checkSize - 3);
					g.drawLine(checkX, checkIy + checkSize - 3, margin + checkSize - 3, checkIy + 3);
					g.drawLine(checkX, checkIy + checkSize - 4, margin + checkSize - 4, checkIy + 3);
					g.drawLine(checkX + 1, checkIy + checkSize - 3, margin + checkSize - 3, checkIy + 4);
				}

				if (i != selectedIndex) {
					g.setColor(0x000000);
				} else {
					g.setColor(0xFFFFFF);
				}

				final String alias = ContactsView.truncateText(listFont, iconCount, contact.alias);
				final String target = ContactsView.truncateText(listFont, iconCount, contact.getAccountName());
				// Anchor 20 (TOP|LEFT) puts the alias margin pixels below the row top. Anchor 36
				// (BOTTOM|LEFT) puts the account name margin pixels above the next row's top.
				g.drawText(alias, textStart, iy + margin, 20);
				g.setColor(0x999999);
				g.drawText(target, textStart, nextIy - margin, 36);

				if (StringTable.hasAvatars()) {
					final int startX = itemWidth - iconOffset;
					Image image = App.getAvatarCache().getAvatar(contact.getJid());

					if (image == null) {
						image = defaultIcon;
					}

					g.drawImage(image, startX, iy + ((rowThickness - image.getHeight()) / 2), 20);
				}

				if (i != items.size() - 1) {
					g.setColor(0xCECECE);
					g.drawLine(originX + 1, nextIy, itemWidth - 2, nextIy);
				}
			}

			iy += rowThickness;

			final ScreenArea controls = new ScreenArea();
			controls.left = (short) originX;
			controls.width = (short) itemWidth;
			controls.y = controls.top = (short) (iy - rowThickness);
			controls.height = (short) rowThickness;
			itemBounds.addElement(controls);
		}

		// Avatar info for the first selection is loaded once, after the first full paint.
		if (firstDraw) {
			firstDraw = false;
			showCurrentInfo();
		}
	}

	/**
	 * Scrolls the list while the pointer is dragged off the touched row.
	 * 
	 * @param x
	 *            The x coordinate of the point
	 * @param y
	 *            The y coordinate of the point
	 */
	public final boolean onPointerDrag(final int x, final int y) {
		// Needs a touched row recorded by onPointerRelease and bounds from a paint; otherwise the
		// drag is ignored.
		if (itemBounds == null || itemBounds.size() <= 0 || touchedIndex == -1 || touchedIndex >= itemBounds.size()) {
			return false;
		}
		final ScreenArea item = (ScreenArea) itemBounds.elementAt(touchedIndex);

		// Tracking of the touched row stops once the pointer is above the row, or below it while
		// tracking.
		if (y < item.top || (y > item.getBottom() && touchHandler.isTracking())) {
			touchHandler.stopTracking();
		}

		if (fullHeight > screen.getViewHeight()) {
			scroller.updateDrag(y);
			if (y < item.top || y > item.getBottom()) {
				// Scrolls by the drag velocity in three cases: while scrollY is strictly inside
				// its range, at the top with negative velocity, or at the bottom end (maxScroll +
				// topLimit, as paint stores it) with positive velocity. When it does, the
				// selection is cleared and parked in savedIndex.
				if ((scrollY > 0 && scrollY < maxScroll + topLimit) || (scrollY == 0 && scroller.velocity < 0.0f)
						|| (scrollY == maxScroll + topLimit && scroller.velocity > 0.0f)) {
					scrollY = ContactsView.clampInt(scrollY - (int) scroller.velocity, 0, maxScroll);
					App.repaint();
					if (selectedIndex != -1) {
						savedIndex = (short) selectedIndex;
					}
					selectedIndex = -1;
				}
			}
		}

		pointerY = y;
		return false;
	}

	/**
	 * Ends a touch; touching the selected row again is passed on as the fire
	 * key.
	 * 
	 * @param x
	 *            The x coordinate of the point
	 * @param y
	 *            The y coordinate of the point
	 */
	public final boolean onPointerPress(final int x, final int y) {
		pointerY = y;

		if (touchHandler.isTracking()) {
			touchHandler.stopTracking();
		}

		if (y > topLimit && y < bottomLimit && itemBounds != null && screen.getDialogStack() == null) {
			if (fullHeight > screen.getViewHeight()) {
				if ((scrollY > 0 && scrollY < maxScroll + topLimit) || (scrollY == 0 && scroller.velocity < 0.0f)
						|| (scrollY == maxScroll + topLimit && scroller.velocity > 0.0f)) {
					// When the list can still move and the scroller speed is at least 10, the
					// motion is handed to kick.
					if (scroller.speed() >= 10) {
						scroller.kick();
					}
				}
			}
			for (int i = 0; i < itemBounds.size(); ++i) {
				final ScreenArea controls = (ScreenArea) itemBounds.elementAt(i);
				if (controls.contains(x, y)) {
					// Tapping the row already selected dispatches game action 8, the value
					// onKeyRelease treats as fire. Tapping another row only consumes the touch,
					// because onKeyPress does the selecting.
					if (i == selectedIndex) {
						App.getKeyDispatcher().dispatch(0, 8);
					}
					return true;
				}
			}
		}
		return false;
	}
}
