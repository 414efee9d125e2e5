/*
 * Paints a strip of chat tabs between two arrow images and turns taps on it into tab changes.
 * setItems stores the items, picks an inclusive window of at most three indices around
 * selectedIndex, and then calls paint. paint draws the arrows (gray when the strip is at that
 * end), the tab cells and the separators, and records a ScreenArea for each arrow and each visible
 * cell. Pointer handling takes two steps: onPointerRelease records which area was hit in
 * pressedIndex, and a later onPointerPress acts only on that same area.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The strip of the open chats' tabs over the chat view: left/right arrows and the tabs of the chat before, the chat shown and the chat after.
 */
public final class ChatTabs extends ScreenItem {

    /**
     * Gradient colors shared by all instances, built lazily in paint with itemHeight + 1 entries;
     * setHeight clears it when the height changes so the next paint rebuilds it at the new size.
     */
    private static int[] highlightColors;
    private Font normalFont;
    private ScreenArea leftArrowArea;
    private ScreenArea rightArrowArea;
    private Vector itemAreas;
    /**
     * Inclusive range of item indices painted as tabs; both stay -1 until setItems runs.
     */
    private int firstVisible;
    private int lastVisible;
    /**
     * Set by onPointerRelease to -2 for the left arrow, -3 for the right arrow, or a cell's offset
     * within the visible window (0 to 2); -1 until then.
     */
    private short pressedIndex;
    private int arrowWidth;
    private int itemsWidth;
    private Vector items = null;
    /**
     * Index into items of the shown chat; an arrow press resets it to -1.
     */
    int selectedIndex;
    private Font selectedFont;
    private Image leftArrowImage;
    private Image rightArrowImage;
    private Image leftArrowDisabled;
    private Image rightArrowDisabled;

    /**
     * Returns whether this view is active; always false.
     */
    public final boolean isActive() {
        return false;
    }

    /**
     * Handles pointer drag: do nothing. 
     */
    public final boolean onPointerDrag(final int x, final int y) {
        return false;
    }

    /**
     * Handles key release: do nothing. 
     *
     * @return true if handled
     */
    public final boolean onKeyRelease(final int keyCode, final int gameAction) {
        return false;
    }

    /**
     * Returns the height of the tab strip.
     */
    public final int getOuterHeight() {
        return itemHeight;
    }

    /**
     * Sets the height of the tab strip.
     */
    public final void setHeight(final int i) {
        // Clearing only on a real change keeps the cached gradient across repeated calls with the
        // same height.
        if (itemHeight != i) {
            highlightColors = null;
        }
        itemHeight = i;
    }

    /**
     * Creates the tab strip.
     *
     * @param screen the parent screen
     * @param width targeted width for header
     * @param height targeted height for header
     */
    public ChatTabs(final BaseScreen screen,
            final int width,
            final int height) {
        super(0, 20, 0, 0, 0, 0, screen);
        selectedFont = null;
        leftArrowImage = null;
        rightArrowImage = null;
        leftArrowDisabled = null;
        rightArrowDisabled = null;
        normalFont = null;
        leftArrowArea = null;
        rightArrowArea = null;
        itemAreas = null;
        firstVisible = -1;
        lastVisible = -1;
        pressedIndex = -1;

        arrowWidth = 0;
        itemsWidth = 0;

        selectedIndex = -1;

        viewWidth = width;
        itemHeight = height;
        leftArrowImage = Resources.loadIcon("leftArrow");
        rightArrowImage = Resources.loadIcon("rightArrow");
        leftArrowDisabled = ContactsView.toGrayscale(leftArrowImage);
        rightArrowDisabled = ContactsView.toGrayscale(rightArrowImage);
        // Arrow cells are square, so their width is the strip height; the tabs share what is left,
        // e.g. width 240 and height 20 give 240 - 40 - 1 = 199 pixels.
        arrowWidth = height;
        itemsWidth = width - (arrowWidth << 1) - 1;



    }

    /**
     * Sets the chats of the tabs and paints them.
     *
     * @param g graphics context
     * @param v items to display
     * @param index selected index
     * @param x x coordinate for drawing
     * @param y y cooordinate for drawing
     */
    public final void setItems(final MirroredGraphics g,
            final Vector v,
            final int index, final int x, final int y) {
        items = v;
        selectedIndex = index;
        selectedFont = Resources.getFont(Resources.getFontSize());
        originX = x;
        originY = y;
        normalFont = Resources.getPlainFont(Resources.getFontSize());
        firstVisible = 0;
        // With three or fewer items every item fits, so the window is the whole list and no
        // centering is needed.
        lastVisible = items.size() - 1;
        if (items.size() <= 3) {
            paint(g);
            return;
        }

        // Centers a three-tab window on the selected item, then shifts it back inside the list
        // bounds below.
        firstVisible = selectedIndex - 1;
        lastVisible = selectedIndex + 1;

        if (selectedIndex - firstVisible >= 3) {
            lastVisible = firstVisible + 2;
        }
        if (lastVisible - selectedIndex >= 3) {
            firstVisible = lastVisible - 2;
        }

        // Clamps at the ends: with 5 items and index 4 the window 3..5 becomes 2..4; with index 0
        // the window -1..1 becomes 0..2.
        if (firstVisible >= 0) {
            if (lastVisible >= items.size() - 1) {
                lastVisible = items.size() - 1;
                firstVisible = lastVisible - 2;
            }
        } else {
            firstVisible = 0;
            lastVisible = 2;
        }
        paint(g);
    }

    /**
     * Paints the tab strip.
     *
     * @param graphics graphics context
     */
    public final void paint(final MirroredGraphics graphics) {
        final int width = viewWidth;
        final int itemh = itemHeight;
        // hasPrev is false only at index 0 and hasNext only at the last index; after an arrow
        // press selectedIndex is -1, so both are true.
        final boolean hasPrev = selectedIndex != 0;
        final boolean hasNext = selectedIndex != items.size() - 1;
        // Reuses the hit-area vector, but swaps it for a new one sized to the item count once its
        // capacity has grown past 15.
        if (itemAreas != null) {
            if (itemAreas.capacity() > 15) {
                itemAreas = new Vector(
                        2 + items.size());
            } else {
                itemAreas.removeAllElements();
            }

        } else {
            itemAreas = new Vector(2
                    + items.size());
        }
        Image image;
        // In mirror mode the left-hand slot shows the right-arrow images, yet its enabled look
        // still follows hasPrev.
        if (MirroredGraphics.mirrorMode != 0) {
            if (!hasPrev) {
                image = rightArrowDisabled;
            } else {
                image = rightArrowImage;
            }

        } else if (hasPrev) {
            image = leftArrowImage;
        } else {
            image = leftArrowDisabled;
        }
        graphics.drawImage(image, (arrowWidth
                - leftArrowImage.getWidth()) / 2, originY
                + (itemh - leftArrowImage.getHeight()) / 2, 20);

        int offsetX = 0 + arrowWidth;
        // The left arrow's area is reused between paints; its y comes from the screen's content
        // top rather than originY.
        if (leftArrowArea == null) {
            leftArrowArea = new ScreenArea();
        } else {
            leftArrowArea.reset();
        }
        leftArrowArea.x = (short) 0;
        leftArrowArea.y = (short) screen.getContentTop();
        leftArrowArea.width = (short) arrowWidth;
        leftArrowArea.height = (short) itemh;
        leftArrowArea.enabled = hasPrev;

        // The clip keeps the gradient and the tab text inside the zone between the two arrows.
        graphics.setClip(offsetX, originY, itemsWidth, itemh);

        if (highlightColors == null) {
            highlightColors = Resources.createGradient(16777215,
                    13553358, itemh + 1);
        }
        Resources.drawLineGradient(graphics, offsetX, originY, itemsWidth, -1,
                highlightColors);

        graphics.setColor(0);

        graphics.drawLine(offsetX, originY, offsetX, originY + itemh);
        int lastOffset = offsetX
                + itemsWidth;
        // Each cell takes a third of the tab zone, or an equal share when there are fewer than
        // three items; with 199 pixels that gives cells of 66.
        int itemWidth = itemsWidth / 3;
        if (items.size() < 3) {
            itemWidth = itemsWidth / items.size();
        }

        for (int i = firstVisible; i <= lastVisible; i++) {
            final Object obj = items.elementAt(i);
            Font font = selectedFont;
            String str;
            if (obj instanceof com.chat.roster.Contact) {
                str = ((com.chat.roster.Contact) obj).getDisplayName();
            } else if (obj instanceof RosterGroup) {
                str = (StringTable.getString((short) 260)
                        + ": " + ((RosterGroup) obj).name);

            } else if (obj instanceof RoomEntry) {
                str = "[" + ((RoomEntry) obj).jid + "]";
            } else if (obj instanceof ChatRoom) {
                str = "[" + ((ChatRoom) obj).jid + "]";
            } else {
                str = "";
            }
            // Truncation always measures with selectedFont, even when the text is later drawn in
            // normalFont.
            str = ContactsView.truncateText(font, itemWidth, str);
            int cellWidth = itemWidth;
            // The last visible cell stretches to the right edge to absorb the rounding remainder:
            // 199 - 132 = 67 pixels instead of 66.
            if (i == lastVisible || i == items.size()) {
                cellWidth = lastOffset - offsetX;
            }
            // A separator line is drawn before every cell except the first, which already has the
            // dark border drawn above.
            if (i != firstVisible) {
                graphics.setColor(10066329);
                graphics.drawLine(offsetX, originY, offsetX, originY + itemh);

            }
            // The selected tab gets a gray gradient and a different text color from the others.
            if (i == selectedIndex) {
                Resources.drawGrayGradient(graphics, offsetX + 1, originY,
                        cellWidth, itemh);
                graphics.setColor(16777215);
            } else {
                graphics.setColor(0);
            }
            // This flag comes from the item's type (contact subscription, group selected, room
            // visible); it picks selectedFont only for tabs that are not the selected one.
            boolean selected = false;
            if (obj instanceof com.chat.roster.Contact) {
                selected = ((com.chat.roster.Contact) obj).isSubscribed();
            } else if (obj instanceof RosterGroup) {
                selected = ((RosterGroup) obj).selected;
            } else if (obj instanceof RoomEntry) {
                selected = ((RoomEntry) obj).visible;
            }
            Font selfont;
            if (selected && i != selectedIndex) {
                selfont = selectedFont;
            } else {
                selfont = normalFont;
            }
            graphics.setFont(selfont);
            // The text is centered within itemWidth, not cellWidth, so the widened last cell does
            // not shift its label.
            graphics.drawText(str, offsetX
                    + (itemWidth - selfont.stringWidth(str)) / 2, originY
                    + (itemh - selfont.getHeight()) / 2, 20);
            // Cell areas are added in window order, so their vector index is i - firstVisible; the
            // pointer handlers add firstVisible back.
            ScreenArea region = new ScreenArea();
            region.x = (short) (offsetX + 1);
            region.y = (short) screen.getContentTop();
            region.width = (short) cellWidth;
            region.height = (short) itemh;
            itemAreas.addElement(region);
            offsetX += itemWidth;
        }

        // The full-screen clip is restored so the right arrow, which lies outside the tab zone,
        // can be drawn.
        graphics.setClip(0,
                0,
                BaseScreen.getScreenWidth(),
                BaseScreen.getScreenHeight());

        graphics.setColor(0);
        graphics.drawLine(lastOffset, originY, lastOffset, originY + itemh);
        if (MirroredGraphics.mirrorMode != 0) {
            if (hasNext) {
                image = leftArrowImage;
            } else {
                image = leftArrowDisabled;
            }
        } else if (hasNext) {
            image = rightArrowImage;
        } else {
            image = rightArrowDisabled;
        }
        graphics.drawImage(image, lastOffset + 2
                + (arrowWidth - rightArrowImage.getWidth()) / 2, originY
                + (itemh - rightArrowImage.getHeight()) / 2, 20);

        if (rightArrowArea == null) {
            rightArrowArea = new ScreenArea();
        } else {
            rightArrowArea.reset();
        }
        // The right arrow's hit area starts just past the tab zone's right edge and is enabled
        // only when hasNext holds.
        rightArrowArea.x = (short) (lastOffset + 1);
        rightArrowArea.y = (short) screen.getContentTop();
        rightArrowArea.width = (short) arrowWidth;
        rightArrowArea.height = (short) itemh;
        rightArrowArea.enabled = hasNext;




        graphics.setColor(10066329);
        // A bottom border spans the full view width under the arrows and the tabs.
        graphics.drawLine(0, originY + itemh, width - 1, originY + itemh);



    }

    /**
     * Handles a press action on an arrow or an item.
     *
     * @return true if handled
     */
    public final boolean onPointerPress(final int x, final int y) {
        this.pointerY = y;
        // The left arrow acts only if the last release landed on it (pressedIndex -2); the key
        // code sent is 2, or 5 in mirror mode, so the mirrored layout sends the opposite code.
        if (leftArrowArea.contains(x, y) && pressedIndex == -2) {
            selectedIndex = -1;
            final BaseScreen currentScreen = App.getCurrentScreen();
            int keyCode;
            if (MirroredGraphics.mirrorMode == 0) {
                keyCode = 2;
            } else {
                keyCode = 5;
            }

            currentScreen.dispatchKey(0, keyCode);
            return true;
        }
        // The right arrow mirrors the left: it needs pressedIndex -3 and sends 5, or 2 in mirror
        // mode.
        if (rightArrowArea.contains(x, y) && pressedIndex == -3) {
            selectedIndex = -1;
            final BaseScreen currentScreen = App.getCurrentScreen();
            int keyCode;
            if (MirroredGraphics.mirrorMode != 0) {
                keyCode = 2;
            } else {
                keyCode = 5;
            }

            currentScreen.dispatchKey(0, keyCode);
            return true;
        }
        if (itemAreas != null) {
            for (int i = 0; i < itemAreas.size(); i++) {
                if (((ScreenArea) itemAreas.elementAt(i)).contains(x, y)) {
                    // A cell acts only when it matches the cell recorded by the last release; it
                    // then selects that chat and, when a ChatScreen is current, clears the chat
                    // view's "OTHER" notices for the current item.
                    if (i == pressedIndex) {
                        selectedIndex = firstVisible + i;
                        final BaseScreen currentScreen = App.getCurrentScreen();
                        if (currentScreen != null && (currentScreen instanceof ChatScreen)) {
                            final ChatView obj = ChatScreen.getChatView();
                            if (obj != null) {
                                final Object str = ChatScreen.getCurrentItem();
                                obj.removeNotices(str, "OTHER");
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles a release action on an arrow or an item.
     *
     * @return true if handled
     */
    public final boolean onPointerRelease(final int x, final int y) {
        this.pointerY = y;
        // A release only records which area was hit; onPointerPress does the actual switching on
        // the next press.
        if (leftArrowArea.contains(x, y)) {
            pressedIndex = -2;
            return true;
        }
        if (rightArrowArea.contains(x, y)) {
            pressedIndex = -3;
            return true;
        }
        if (itemAreas != null) {
            for (int i = 0; i < itemAreas.size(); i++) {
                if (((ScreenArea) itemAreas.elementAt(i)).contains(x, y)) {
                    pressedIndex = (short) i;
                    // the chats' view switches to the tapped chat when this returns
                    selectedIndex = firstVisible + i;
                    return true;
                }
            }
        }
        return false;
    }

    public void resetLayout() { layout(); }
}
