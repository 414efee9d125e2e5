/*
 * Provides the shared base for list-style screens. Each screen holds a vertical column of
 * ScreenItems with a scroll offset and a focused index, a soft key bar at the bottom, and several
 * overlays: the app-wide current menu, a dialog stack, a submenu stack, the main options menu and
 * a popup menu. Pointer events arrive as press (handlePress), drag (handleDrag) and release
 * (handleClick); pressedRegion carries the pressed area or item from press to release. Keys go
 * through handleKey. Both kinds of input go to the topmost open overlay first, then to the items,
 * then to abstract hooks that subclasses implement. Screen size, font size and some images are
 * static, so every screen shares them.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The listener callbacks have empty default bodies, so a subclass overrides only the events it
 * needs. The abstract hooks at the end of the class are the ones every concrete screen must
 * supply.
 */
public abstract class BaseScreen implements MenuListener, PromptListener {
    /**
     * Default until the first layout() call, which replaces it with Resources.getFontSize(). It is
     * static, so every screen sees the last value read.
     */
    private static int fontSize = 2;
    /**
     * Set by layout() and cleared by markLayoutStale(). Because it is static, clearing it on one
     * screen affects what isInitialized() reports for all screens.
     */
    private static boolean initialized;
    /**
     * Starts at -1, is set to 0 by every constructor, and becomes 5 once paintScrollBar draws a
     * thumb. getScrollBarSpace treats any value of zero or less as "no bar".
     */
    private static int scrollBarWidth = -1;
    /**
     * Loaded once by the first constructor and tiled by paintBackground behind open overlays.
     */
    private static Image tileImage;
    /**
     * The kinetic scroller is read once when the class loads, so every screen shares one drag
     * state and velocity.
     */
    private static ScrollController scroller = App.getScroller();
    /**
     * Copied from App when the class loads. handleKey and handleClick compare raw key codes
     * against this value and backKey.
     */
    public static int selectKey = App.selectKey;
    public static int backKey = App.backKey;
    /**
     * Static and rewritten by every constructor and by setScreenSize. The soft key areas and
     * viewHeight keep their old values until layout() and layoutSoftKeys() run again.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Fetched lazily in paintConnection the first time the connection indicator is shown on a
     * HomeScreen.
     */
    public static Image connectionIcon;
    public static Image midHintImage;
    /**
     * The root options menu. menuOpen decides whether it is shown, and pushMenu places the first
     * submenu to its right.
     */
    private OptionsMenu mainMenu;
    /**
     * Pixels the item column is shifted up. When paintItems reaches the bottom end it stores
     * maxScroll + contentTop here, which is why other code compares against contentTop +
     * maxScroll.
     */
    private int scrollOffset;
    /**
     * Set only while still -1 by refreshFocus, so it keeps its value until resetSelection clears
     * it. lastFocusable, on the next field, is overwritten by every active item found, so it ends
     * at the last one.
     */
    private int firstFocusable = -1;
    private int lastFocusable = -1;
    /**
     * Hit rectangles for the three soft key slots. They are rebuilt by layoutSoftKeys whenever the
     * hint image changes, because the width of the centre slot depends on it.
     */
    private ScreenArea rightSoftArea;
    private ScreenArea centerSoftArea;
    private ScreenArea leftSoftArea;
    /**
     * Besides the negative soft key codes, handlePress stores the index of a pressed item here.
     * handleClick activates an item only if this still equals the focused index at release, and
     * handleDrag resets it to -1 when the finger leaves the press target.
     */
    private short pressedRegion = -1;
    /**
     * Set whenever a key reaches item scrolling or an overlay paint stops a drag. isTouched
     * reports it and clearInteracted resets it.
     */
    private boolean interacted;
    public OptionsMenu popupMenu;
    public boolean popupOpen;
    public int extraHeight;
    /**
     * Consumed by finishRefresh, which acts on it only for a HomeScreen and then always clears it.
     */
    public boolean needsRefresh;
    public boolean showHint;
    /**
     * Returned by canWrap. When true, pressing down on the last focusable item jumps to the top,
     * and pressing up on the first one jumps to the bottom.
     */
    public boolean wrapping = true;
    public boolean wasMenuOpen;
    /**
     * Stays -1 until relayout sets it to contentLength - screenHeight + softKeyBarHeight.
     */
    public int maxScroll = -1;
    public App app;
    /**
     * Height of the title area, 1.5 times the plain font height. The items are clipped between
     * this line and the soft key bar.
     */
    public int contentTop;
    public int softKeyBarHeight;
    public int viewHeight;
    public String titleText;
    public int lineSpacing;
    /**
     * Submenus opened from the main menu, topmost last. It is set to null instead of left empty
     * once its last entry is removed.
     */
    public Stack menuStack;
    public boolean menuOpen;
    public String leftLabel;
    public String rightLabel;
    /**
     * Sum of the item heights, never less than viewHeight. It is recomputed by
     * recalcContentLength.
     */
    public int contentLength;
    public int focusedIndex = -1;
    /**
     * Grown by one slot per addItem. Each item's indexInScreen equals its position here.
     */
    public ScreenItem[] items;
    public Font font;
    public Font titleFont;
    /**
     * paintScrollBar draws only while this is above zero. reset() and onDialogSwitched set it to
     * -1 to hide the thumb, and the constructor starts it at 1.
     */
    public int thumbLength = -1;
    public Image keyboardImage;
    public Image hintImage;
    public Image logoImage;
    /**
     * Dialog panels, painted bottom to top and hit-tested top to bottom. Like menuStack, it is set
     * to null when emptied.
     */
    public Stack dialogStack;

    /**
     * handleKey calls this for the back key once no overlay has consumed the key.
     */
    public abstract void onOptionKey();

    /**
     * Called by handleKey after a submenu consumes a FIRE or select key.
     */
    public void onPopupDismissed() {
    }

    public void onMenuClosed() {
    }

    public void onCancel(int i) {
    }

    public void onTimeout(int i) {
    }

    /**
     * Final and empty, so a cancel reported by a menu is ignored on every screen.
     */
    public final void onMenuCancel(int i) {
    }

    public void onCommand(int i) {
    }

    public void onMenuConfirm(int i) {
    }

    /**
     * Synchronized on the same monitor as getThumbLength, so a reader on another thread sees a
     * completed write.
     */
    public final synchronized void setThumbLength(int i) {
        this.thumbLength = i;
    }

    public final void setMainMenu(OptionsMenu menu) {
        this.mainMenu = menu;
    }

    public final void setRightLabel(String str) {
        this.rightLabel = str;
    }

    public final void setLeftLabel(String str) {
        this.leftLabel = str;
    }

    public final void paintFooter(MirroredGraphics mirroredGraphics) {
        paintSoftKeyBar(mirroredGraphics);
    }

    /**
     * The hint image must be swapped before layoutSoftKeys, because the width of the centre touch
     * area is derived from that image's width.
     */
    public final void paintKeyboardHint(MirroredGraphics mirroredGraphics) {
        this.hintImage = this.keyboardImage;
        layoutSoftKeys();
        paintSoftKeyBar(mirroredGraphics);
    }

    public final void paintMidHint(MirroredGraphics mirroredGraphics) {
        this.hintImage = midHintImage;
        layoutSoftKeys();
        paintSoftKeyBar(mirroredGraphics);
    }

    /**
     * The steps run in a fixed order. App.prepare comes before the screen size is read, layout()
     * sets softKeyBarHeight, and the hint image is assigned before layoutSoftKeys reads its width
     * and the bar height.
     */
    public BaseScreen() {
        this.wrapping = true;
        this.pressedRegion = (short) -1;
        this.maxScroll = -1;
        this.app = App.getInstance();
        App.prepare();
        screenWidth = App.getScreenWidth();
        screenHeight = App.getScreenHeight();
        // logoImage and keyboardImage are instance fields, so each new screen loads its own copy.
        // tileImage and midHintImage are static and load only once.
        if (logoImage == null) {
            logoImage = Resources.loadIcon("logo-title");
        }
        layout();
        if (tileImage == null) {
            tileImage = Resources.loadIcon("opaque");
        }
        if (midHintImage == null) {
            midHintImage = Resources.loadIcon("midhint");
        }
        if (keyboardImage == null) {
            keyboardImage = Resources.loadIcon("keyboard");
        }
        this.hintImage = midHintImage;
        // A positive thumb length lets paintScrollBar draw from the first frame. Setting
        // scrollBarWidth to 0 on the next line resets the shared width for the new screen.
        this.thumbLength = 1;
        scrollBarWidth = 0;
        layoutSoftKeys();
    }

    /**
     * Pointer release. A soft key fires only when the press began in the same slot. Left sends
     * selectKey, the centre sends the FIRE game action (8) and right sends backKey. Otherwise,
     * with no app-level menu, the release goes to the first open layer in this order: dialogs,
     * submenus, main menu, popup, then the content. When an app-level menu is open, the release is
     * ignored here.
     */
    public void handleClick(int x, int y) {
        // pressedRegion: -4 left, -3 center, -2 right soft key area
        if (inLeftSoftArea(x, y) && this.pressedRegion == -4) {
            dispatchKey(selectKey, 0);
            App.requestRepaint();
            return;
        }
        if (inCenterSoftArea(x, y) && this.pressedRegion == -3) {
            dispatchKey(0, 8);
            App.requestRepaint();
            return;
        }
        if (inRightSoftArea(x, y) && this.pressedRegion == -2) {
            dispatchKey(backKey, 0);
            App.requestRepaint();
            return;
        }
        if (this.app.getCurrentMenu() == null) {
            if (this.dialogStack != null && !this.dialogStack.empty()) {
                boolean z = false;
                for (int size2 = this.dialogStack.size() - 1; size2 >= 0; size2--) {
                    z = false;
                    // An exception from a dialog's handler is swallowed and counts as "not
                    // handled", so the loop moves on to the dialog below.
                    try {
                        if (((MenuPanel) this.dialogStack.elementAt(size2)).handlePress(x, y)) {
                            App.requestRepaint();
                            z = true;
                        }
                    } catch (Exception e) {
                    }
                    if (z) {
                        break;
                    }
                }
                // A release outside every dialog closes the whole dialog stack, unless
                // ContactsView.dragging says the gesture was a drag. That flag is cleared after
                // every release while dialogs are open.
                if (!z && !ContactsView.dragging) {
                    clearDialogs();
                    App.requestRepaint();
                }
                ContactsView.dragging = false;
                return;
            }
            if (this.menuStack != null && !this.menuStack.empty()) {
                boolean z = false;
                for (int size = this.menuStack.size() - 1; size >= 0; size--) {
                    z = false;
                    if (((MenuPanel) this.menuStack.elementAt(size)).handlePress(x, y)) {
                        z = true;
                        App.requestRepaint();
                    }
                    if (z) {
                        break;
                    }
                }
                // A release that no submenu claims goes to the main menu. If the main menu also
                // rejects it, all submenus and the main menu close together.
                if (!z) {
                    if (!this.mainMenu.handlePress(x, y)) {
                        clearMenus();
                        this.menuOpen = false;
                        App.requestRepaint();
                        return;
                    }
                    App.requestRepaint();
                    return;
                }
                return;
            }
            // A main menu or popup that rejects the release closes. Either way the screen is
            // repainted and the release goes no further.
            if (this.menuOpen) {
                if (!this.mainMenu.handlePress(x, y)) {
                    this.menuOpen = false;
                }
                App.requestRepaint();
                return;
            }
            if (this.popupOpen) {
                if (!this.popupMenu.handlePress(x, y)) {
                    this.popupOpen = false;
                }
                App.requestRepaint();
                return;
            }
            if (App.getCurrentScreen() instanceof BrowserScreen) {
                handleTouch(x, y);
                return;
            }
            // The y bounds are strict, so a release exactly on the title or bar boundary is
            // ignored.
            if (this.items != null && y > this.contentTop && y < screenHeight - this.softKeyBarHeight) {
                if (this.items.length > 1) {
                    // Restarts kinetic motion only when the content is taller than the view and
                    // the offset is either strictly inside its range or at an end with velocity
                    // pointing back into it. At offset 0 a negative velocity is needed, and at
                    // contentTop + maxScroll a positive one.
                    if (this.contentLength > this.viewHeight && ((this.scrollOffset > 0 && this.scrollOffset < this.contentTop + this.maxScroll) || ((this.scrollOffset == 0 && scroller.velocity < 0.0f) || (this.scrollOffset == this.contentTop + this.maxScroll && scroller.velocity > 0.0f)))) {
                        scroller.kick();
                    }
                    boolean z2 = false;
                    for (int i3 = 0; i3 < this.items.length; i3++) {
                        ScreenItem item = this.items[i3];
                        if (item.getOriginY() < y && y < item.getOriginY() + item.getOuterHeight()) {
                            z2 = true;
                            break;
                        }
                    }
                    // An item activates only when the release lands on some item and the item
                    // pressed is the one that is focused. If its own onPointerPress does not
                    // consume the event, the screen sends keyCode -1 with FIRE through handleKey.
                    if (z2 && this.focusedIndex != -1 && this.focusedIndex == this.pressedRegion) {
                        if (!this.items[this.focusedIndex].onPointerPress(x, y)) {
                            handleKey(-1, 8);
                        }
                        App.requestRepaint();
                    }
                } else if (this.items.length == 1) {
                    this.items[0].onPointerPress(x, y);
                }
                handleTouch(x, y);
                return;
            }
        }
    }

    /**
     * Leaving a soft key slot while dragging cancels its pending release. The drag then goes to
     * one layer in this order: app menu, top submenu, main menu, popup, top dialog, content.
     * handlePointer runs at the end except for BrowserScreen and single-item screens, which return
     * early.
     */
    public synchronized void handleDrag(int x, int y) {
        if (this.pressedRegion == -4 && !inLeftSoftArea(x, y)) {
            this.pressedRegion = (short) -1;
        }
        if (this.pressedRegion == -3 && !inCenterSoftArea(x, y)) {
            this.pressedRegion = (short) -1;
        }
        if (this.pressedRegion == -2 && !inRightSoftArea(x, y)) {
            this.pressedRegion = (short) -1;
        }
        if (this.app.getCurrentMenu() == null) {
            if (this.menuStack == null || this.menuStack.empty()) {
                if (this.menuOpen) {
                    this.mainMenu.handleDrag(x, y);
                } else if (!this.popupOpen) {
                    if (this.dialogStack == null || this.dialogStack.empty()) {
                        if (App.getCurrentScreen() instanceof BrowserScreen) {
                            handlePointer(x, y);
                            return;
                        }
                        if (this.items != null && this.items.length > 0 && y > this.contentTop && y < screenHeight - this.softKeyBarHeight) {
                            if (this.items.length > 1) {
                                // With nothing focused, item 0 is used as the reference for
                                // deciding whether the drag has left the pressed item.
                                int i3 = this.focusedIndex;
                                if (this.focusedIndex == -1) {
                                    i3 = 0;
                                }
                                ScreenItem item = this.items[i3];
                                scroller.updateDrag(y);
                                // Once the finger is outside the reference item, the list follows
                                // the scroller velocity and pressedRegion is cleared, so the
                                // release will not activate an item. For example, offset 40 with
                                // velocity -12 gives clampInt(52, 0, maxScroll).
                                if (y < item.getOriginY() || y > item.bottomEdge()) {
                                    if ((this.scrollOffset > 0 && this.scrollOffset < this.contentTop + this.maxScroll) || ((this.scrollOffset == 0 && scroller.velocity < 0.0f) || (this.scrollOffset == this.contentTop + this.maxScroll && scroller.velocity > 0.0f))) {
                                        this.scrollOffset = ContactsView.clampInt(this.scrollOffset - ((int) scroller.velocity), 0, this.maxScroll);
                                        App.requestRepaint();
                                    }
                                    this.pressedRegion = (short) -1;
                                }
                            } else if (this.items.length == 1) {
                                this.items[0].onPointerDrag(x, y);
                                return;
                            }
                        }
                    } else {
                        ((MenuPanel) this.dialogStack.elementAt(this.dialogStack.size() - 1)).handleDrag(x, y);
                    }
                } else {
                    this.popupMenu.handleDrag(x, y);
                }
            } else {
                ((MenuPanel) this.menuStack.elementAt(this.menuStack.size() - 1)).handleDrag(x, y);
            }
        } else {
            this.app.getCurrentMenu().handleDrag(x, y);
        }
        handlePointer(x, y);
    }

    /**
     * Pointer press. It first records which soft key slot was hit. Outside the slots, an open
     * app-level menu swallows the press. Otherwise the press is routed like a release but without
     * closing anything: dialogs top-down, submenus top-down then the main menu, the popup, then
     * the items.
     */
    public void handlePress(int x, int y) {
        if (!inLeftSoftArea(x, y)) {
            if (!inCenterSoftArea(x, y)) {
                if (inRightSoftArea(x, y)) {
                    this.pressedRegion = (short) -2;
                } else if (this.app.getCurrentMenu() != null) {
                    return;
                }
            } else {
                this.pressedRegion = (short) -3;
            }
        } else {
            this.pressedRegion = (short) -4;
        }
        if (this.dialogStack == null || this.dialogStack.empty()) {
            if (this.menuStack == null || this.menuStack.empty()) {
                if (this.menuOpen) {
                    this.mainMenu.handleTouch(x, y);
                    App.requestRepaint();
                } else if (this.popupOpen) {
                    // Touching the popup clears both soft key labels. paintSoftKeyBar rewrites the
                    // menu label on its next run.
                    this.rightLabel = null;
                    this.leftLabel = null;
                    this.popupMenu.handleTouch(x, y);
                    App.requestRepaint();
                } else if (App.getCurrentScreen() instanceof BrowserScreen) {
                    handleKeyUp(x, y);
                } else {
                    int i3 = this.contentTop;
                    int screenHeight2 = screenHeight - this.softKeyBarHeight;
                    boolean z = false;
                    if (y > i3 && y < screenHeight2 && this.items != null) {
                        if (this.items.length > 1) {
                            int i4 = 0;
                            // Starts drag tracking before the hit test, so a press that then moves
                            // becomes a scroll in handleDrag.
                            scroller.beginDrag(y);
                            while (i4 < this.items.length) {
                                ScreenItem item = this.items[i4];
                                if (!item.contains(x, y)) {
                                    i4++;
                                    continue;
                                }
                                z = true;
                                // Only a press on an item that is not yet focused changes focus
                                // and reaches that item's onPointerRelease. A press on the focused
                                // item just records its index for handleClick.
                                this.pressedRegion = (short) i4;
                                if (i4 != this.focusedIndex) {
                                    selectItem(item);
                                    this.items[i4].onPointerRelease(x, y);
                                }
                                break;
                            }
                        } else if (this.items.length == 1) {
                            this.pressedRegion = (short) 0;
                            selectItem(this.items[0]);
                            if (this.items[0].onPointerRelease(x, y)) {
                                z = true;
                            }
                        }
                        if (z) {
                            return;
                        }
                        // Reached when no item claims the press inside the content area. The
                        // screen's handleKeyUp hook receives the coordinates.
                        handleKeyUp(x, y);
                    }
                }
            } else {
                int size = this.menuStack.size() - 1;
                boolean z3 = false;
                while (true) {
                    if (size < 0) {
                        z3 = false;
                        break;
                    } else if (((MenuPanel) this.menuStack.elementAt(size)).handleTouch(x, y)) {
                        z3 = true;
                        App.requestRepaint();
                        break;
                    } else {
                        size--;
                    }
                }
                // The main menu is tried only when no submenu took the press, and the repaint
                // happens only if it accepts.
                if (z3 || !this.mainMenu.handleTouch(x, y)) {
                    return;
                }
                App.requestRepaint();
            }
        } else {
            int size2 = this.dialogStack.size() - 1;
            while (true) {
                if (size2 < 0) {
                    return;
                }
                if (((MenuPanel) this.dialogStack.elementAt(size2)).handleTouch(x, y)) {
                    App.requestRepaint();
                    return;
                }
                size2--;
            }
        }
    }

    /**
     * Key router. An app-level menu receives only select and cancel. Next come the shortcuts that
     * open the main menu, then the open overlays in priority order, then item scrolling and item
     * key handling. Any key not consumed by an early return falls through to the hooks at the end:
     * onSelectKey, onOptionKey, onClearKey or handleKeyDown.
     */
    void handleKey(int keyCode, int gameAction) {
        MenuPanel currentMenu = this.app.getCurrentMenu();
        if (currentMenu != null) {
            if (keyCode == selectKey || (!App.isSoftKey(keyCode) && isNavKey(keyCode, gameAction, true))) {
                currentMenu.onSelect();
            } else if (keyCode == backKey || (!App.isSoftKey(keyCode) && isNavKey(keyCode, gameAction, false))) {
                currentMenu.onCancel();
            }
            return;
        }
        if (this.mainMenu != null) {
            // On an AccountFormScreen in mode 3, the back key opens the main menu instead of
            // select. This matches paintSoftKeyBar, which puts the menu label on the right for
            // that screen.
            if ((this instanceof AccountFormScreen) && AccountFormScreen.getMode() == 3
                    && (keyCode == backKey || (!App.isSoftKey(keyCode) && isNavKey(keyCode, gameAction, false)))
                    && !this.menuOpen && !this.popupOpen && (this.dialogStack == null || this.dialogStack.empty())) {
                this.menuOpen = true;
                this.mainMenu.selectFirst();
                App.requestRepaint();
                return;
            }
            if (!(this instanceof AccountFormScreen)
                    && (keyCode == selectKey || (!App.isSoftKey(keyCode) && isNavKey(keyCode, gameAction, true)))
                    && !this.menuOpen && !this.popupOpen && (this.dialogStack == null || this.dialogStack.empty())) {
                this.menuOpen = true;
                this.mainMenu.selectFirst();
                App.requestRepaint();
                return;
            }
        }
        if (this.dialogStack != null && !this.dialogStack.empty()) {
            if (this.dialogStack.size() > 0) {
                // horizontal "back" direction depends on the mirror mode
                if ((MirroredGraphics.mirrorMode == 0 && gameAction == 2) || (MirroredGraphics.mirrorMode == 1 && gameAction == 5)) {
                    if (this.dialogStack != null) {
                        // Only the topmost dialog is removed, and the stack is set to null when it
                        // empties, which matches the null-or-empty checks used everywhere else.
                        this.dialogStack.pop();
                        if (this.dialogStack.size() == 0) {
                            this.dialogStack = null;
                        }
                    }
                    App.requestRepaint();
                    return;
                }
                // Back closes every dialog at once. Other keys go to the top dialog and, if it
                // does not consume them, fall through to the hooks at the end.
                if (keyCode == backKey || (!App.isSoftKey(keyCode) && isNavKey(keyCode, gameAction, false))) {
                    clearDialogs();
                    App.requestRepaint();
                    return;
                }
            }
            if (((MenuPanel) this.dialogStack.peek()).handleKey(keyCode, gameAction)) {
                App.requestRepaint();
                return;
            }
        } else if (this.menuStack != null && !this.menuStack.empty()) {
            if (this.menuStack.size() > 0) {
                if ((MirroredGraphics.mirrorMode == 0 && gameAction == 2) || (MirroredGraphics.mirrorMode == 1 && gameAction == 5)) {
                    popMenu();
                    App.requestRepaint();
                    return;
                }
                // Unlike the other branches, this one does not exclude soft key codes before
                // calling isNavKey. Closing the submenus also closes the main menu, then runs
                // finishRefresh and onMenuClosed.
                if (keyCode == backKey || isNavKey(keyCode, gameAction, false)) {
                    clearMenus();
                    this.menuOpen = false;
                    App.requestRepaint();
                    finishRefresh();
                    onMenuClosed();
                    return;
                }
            }
            if (((OptionsMenu) this.menuStack.peek()).handleKey(keyCode, gameAction)) {
                if (gameAction == 8 || keyCode == selectKey) {
                    onPopupDismissed();
                }
                App.requestRepaint();
                return;
            }
        } else if (this.menuOpen) {
            if (keyCode == backKey || (!App.isSoftKey(keyCode) && isNavKey(keyCode, gameAction, false))) {
                this.menuOpen = false;
                App.requestRepaint();
                finishRefresh();
                return;
            }
            if (this.mainMenu.handleKey(keyCode, gameAction)) {
                App.requestRepaint();
                return;
            }
        } else if (this.popupOpen) {
            if (keyCode == backKey || (!App.isSoftKey(keyCode) && isNavKey(keyCode, gameAction, false))) {
                this.popupOpen = false;
                App.requestRepaint();
                return;
            }
            if (this.popupMenu.handleKey(keyCode, gameAction)) {
                App.requestRepaint();
                return;
            }
        } else {
            // Any key reaching the content stops an ongoing kinetic drag first.
            if (scroller.scrolling) {
                scroller.endDrag();
            }
            this.interacted = true;
            if (this.items != null && this.items.length > 0) {
                // Canvas DOWN, unless it came from the 8 digit key (KEY_NUM8 is 56). The default
                // step is one default-font line. The variable i6 holds the pixels still hidden
                // below the view. At the end, with focus on the last focusable item or nothing
                // focused, the list wraps to the top if canWrap allows it.
                if (gameAction == 6 && keyCode != 56) {
                    int height = Resources.getDefaultFont().getHeight();
                    int i3 = this.contentLength;
                    int i4 = this.scrollOffset;
                    int i5 = this.viewHeight;
                    int i6 = (this.contentLength - (this.scrollOffset + this.viewHeight)) - this.contentTop;
                    if (i6 <= 0 && (this.focusedIndex == -1 || this.focusedIndex == this.lastFocusable)) {
                        if (canWrap()) {
                            this.scrollOffset = 0;
                            if (this.firstFocusable != -1) {
                                selectItem(this.firstFocusable);
                            }
                        }
                    } else {
                        if (this.focusedIndex != -1) {
                            // next focusable item below the current one
                            int i7 = -1;
                            if (this.items != null && this.items.length > 0) {
                                for (int i8 = this.focusedIndex + 1; i8 < this.items.length; i8++) {
                                    if (this.items[i8].isActive()) {
                                        i7 = i8;
                                        break;
                                    }
                                }
                            }
                            if (i7 != -1) {
                                ScreenItem item = this.items[i7];
                                // If the next active item is fully visible, focus moves without
                                // scrolling. Otherwise the list scrolls by the gap between the two
                                // items' bottoms, provided that gap is under one view height. For
                                // example, bottoms at 300 and 260 give a 40 pixel scroll. When the
                                // gap is larger, the list scrolls one line and focus stays.
                                if (!isFullyVisible(item)) {
                                    ScreenItem focusedItem = this.items[this.focusedIndex];
                                    int originY2 = (item.getOriginY() + item.getOuterHeight()) - (focusedItem.getOriginY() + focusedItem.getOuterHeight());
                                    if (originY2 < this.viewHeight) {
                                        selectItem(i7);
                                        height = originY2;
                                    }
                                } else {
                                    height = 0;
                                    selectItem(i7);
                                }
                            }
                        }
                        // The step is capped at the hidden remainder. With a 16 pixel line and
                        // only 10 pixels left, the list scrolls 10.
                        if (height > i6) {
                            height = i6;
                        }
                        this.scrollOffset += height;
                    }
                    App.requestRepaint();
                } else if (gameAction == 1 && keyCode != 50) {
                    int height2 = Resources.getDefaultFont().getHeight();
                    int i8 = this.scrollOffset;
                    if (i8 <= 0 && (this.focusedIndex == -1 || this.focusedIndex == this.firstFocusable)) {
                        if (canWrap()) {
                            this.scrollOffset = this.maxScroll;
                            if (this.lastFocusable != -1) {
                                selectItem(this.lastFocusable);
                            }
                        }
                    } else {
                        // previous focusable item above the current one
                        int i9 = -1;
                        if (this.items != null && this.items.length > 0) {
                            for (int i10 = this.focusedIndex - 1; i10 >= 0; i10--) {
                                if (this.items[i10].isActive()) {
                                    i9 = i10;
                                    break;
                                }
                            }
                        }
                        if (i9 != -1) {
                            ScreenItem item = this.items[i9];
                            // Mirrors the downward case using top edges. A fully visible previous
                            // item gains focus without scrolling, and a partly hidden one scrolls
                            // by the distance between the two tops if that is under one view
                            // height.
                            if (!isFullyVisible(item)) {
                                int originY22 = this.items[this.focusedIndex].getOriginY() - item.getOriginY();
                                if (originY22 < this.viewHeight) {
                                    height2 = originY22;
                                    selectItem(i9);
                                }
                            } else {
                                height2 = 0;
                                selectItem(i9);
                            }
                        }
                        // The step is capped at the current offset so it never goes below zero. An
                        // offset left above maxScroll, which paintItems can produce at the bottom
                        // end, is pulled back by contentTop.
                        this.scrollOffset -= height2 > i8 ? i8 : height2;
                        if (this.scrollOffset > this.maxScroll) {
                            this.scrollOffset -= this.contentTop;
                        }
                    }
                    App.requestRepaint();
                }
            }
            // Keys that are neither select, back nor their soft key equivalents go to the focused
            // item. With nothing focused, they go to the only item when there is exactly one.
            if (this.items != null && keyCode != selectKey && !isNavKey(keyCode, gameAction, true) && keyCode != backKey && !isNavKey(keyCode, gameAction, false)) {
                if (this.focusedIndex == -1) {
                    if (this.items.length == 1 && this.items[0].onKeyRelease(keyCode, gameAction)) {
                        App.requestRepaint();
                    }
                } else if (this.items[this.focusedIndex].onKeyRelease(keyCode, gameAction)) {
                    App.requestRepaint();
                }
            }
        }
        // The FIRE game action goes to onClearKey unless it came from the 5 digit key (KEY_NUM5 is
        // 53). Everything else that is not select or back goes to handleKeyDown.
        if (keyCode == selectKey || (!App.isSoftKey(keyCode) && isNavKey(keyCode, gameAction, true))) {
            onSelectKey();
        } else if (keyCode == backKey || (!App.isSoftKey(keyCode) && isNavKey(keyCode, gameAction, false))) {
            onOptionKey();
        } else if (gameAction != 8 || keyCode == 53) {
            handleKeyDown(keyCode, gameAction);
        } else {
            onClearKey();
        }
    }

    /**
     * Advances the offset by the scroller's step and clamps it, then stacks the items from the
     * top. At the bottom end the contentTop shift is dropped and added to the stored offset
     * instead. With contentLength 680, screenHeight 320 and a bar of 24, maxScroll is 384. The
     * first item is drawn at -384, so the last one ends at 296, the top of the soft key bar.
     */
    private void paintItems(MirroredGraphics mirroredGraphics) {
        if (this.items != null && this.items.length > 0) {
            if (this.items.length > 1) {
                int i = this.scrollOffset;
                int i2 = this.contentTop;
                this.scrollOffset = ContactsView.clampInt(this.scrollOffset - scroller.step(), 0, this.maxScroll);
                int i3 = -this.scrollOffset;
                if (this.scrollOffset != this.maxScroll || this.maxScroll == 0) {
                    i3 += this.contentTop;
                } else {
                    this.scrollOffset += this.contentTop;
                }
                int i4 = 0;
                for (int i5 = 0; i5 < this.items.length; i5++) {
                    this.items[i5].setOriginY(i3);
                    ScreenItem item = this.items[i5];
                    // An item is painted when any part of it overlaps the view. Because items are
                    // contiguous, the first hidden item after a visible one ends the loop.
                    boolean z = item.getOriginY() + item.getOuterHeight() > this.contentTop && item.getOriginY() < this.contentTop + this.viewHeight;
                    if (z) {
                        i4 = 1;
                        this.items[i5].paint(mirroredGraphics);
                    } else if (i4 != 0) {
                        return;
                    }
                    i3 += this.items[i5].getOuterHeight();
                }
            } else if (this.items[0] != null) {
                this.items[0].setOriginY(this.contentTop);
                this.items[0].paint(mirroredGraphics);
            }
        }
    }

    /**
     * Scrolls so that item i is shown, then records it as focused. The focusedIndex field is set
     * directly, without calling setFocused on the items. The sum i2 is the item's unscrolled top.
     * The offset moves by i2 - scrollOffset, capped at the hidden remainder below. For example, i2
     * 300, offset 100 and 50 pixels remaining give +50.
     */
    public final void scrollToItem(int i) {
        recalcContentLength();
        if (i != -1 && this.items[i] != null) {
            if (!isFullyVisible(this.items[i])) {
                int i2 = 0;
                if (i >= 0) {
                    for (int i4 = 0; i4 < i; i4++) {
                        i2 += this.items[i4].getOuterHeight();
                    }
                    int i5 = this.contentLength;
                    getViewHeight();
                    int i6 = (this.contentLength - (this.scrollOffset + this.viewHeight)) - this.contentTop;
                    if (i2 - this.scrollOffset <= i6) {
                        i6 = i2 - this.scrollOffset;
                    }
                    this.scrollOffset += i6;
                } else if (i < 0) {
                    for (int i7 = i; i7 < 0; i7++) {
                        i2 += this.items[i7].getOuterHeight();
                    }
                    this.scrollOffset -= i2 > this.scrollOffset ? this.scrollOffset : i2;
                }
            }
            this.focusedIndex = i;
            App.requestRepaint();
        }
    }

    /**
     * Runs only when some overlay is open. It ends any drag, covers the content with the tiled
     * background, then paints dialogs bottom to top, or else the main menu or popup, then the
     * submenus, and finally the app-level menu on top. The main menu is not painted while dialogs
     * are open.
     */
    public final void paintOverlays(MirroredGraphics mirroredGraphics) {
        MenuPanel currentMenu = this.app.getCurrentMenu();
        if (currentMenu != null || ((this.dialogStack != null && !this.dialogStack.empty()) || ((this.menuStack != null && !this.menuStack.empty()) || ((this.menuOpen && this.mainMenu != null) || (this.popupOpen && this.popupMenu != null))))) {
            if (App.getScroller().isScrolling()) {
                scroller.endDrag();
                this.interacted = true;
            }
            paintBackground(mirroredGraphics);
            if (this.dialogStack == null || this.dialogStack.empty()) {
                if (!this.menuOpen || this.mainMenu == null) {
                    if (this.popupOpen && this.popupMenu != null) {
                        this.popupMenu.render(mirroredGraphics);
                    }
                } else {
                    this.mainMenu.render(mirroredGraphics);
                }
            } else {
                int i = 0;
                while (i < this.dialogStack.size()) {
                    ((MenuPanel) this.dialogStack.elementAt(i)).render(mirroredGraphics);
                    i++;
                }
            }
            if (this.menuStack != null && !this.menuStack.empty()) {
                for (int i2 = 0; i2 < this.menuStack.size(); i2++) {
                    ((OptionsMenu) this.menuStack.elementAt(i2)).render(mirroredGraphics);
                }
            }
            if (currentMenu != null) {
                currentMenu.render(mirroredGraphics);
            }
        }
    }

    /**
     * Fills the bar and centres the hint image when showHint is set with no app-level menu, or
     * while the main menu is open. With no app-level menu, each label slot is (screenWidth - 4 -
     * (hint width + 20)) / 2 wide, so a width of 240 with a 16 pixel hint gives 100. Labels are
     * truncated to fit and centred in their slot.
     */
    private void paintSoftKeyBar(MirroredGraphics mirroredGraphics) {
        Resources.drawOrangeBar(mirroredGraphics, 0, screenHeight - this.softKeyBarHeight, screenWidth, this.softKeyBarHeight);
        if (this.showHint && this.hintImage != null && this.app.getCurrentMenu() == null) {
            int height = this.hintImage.getHeight();
            int i = screenWidth / 2;
            int i2 = screenHeight - this.softKeyBarHeight;
            int i3 = this.softKeyBarHeight;
            mirroredGraphics.drawImage(this.hintImage, i, i2 + ((i3 - height) / 2), 17);
        } else if (this.menuOpen && this.mainMenu != null) {
            int height2 = this.hintImage.getHeight();
            int i4 = screenWidth / 2;
            int i5 = screenHeight - this.softKeyBarHeight;
            int i6 = this.softKeyBarHeight;
            mirroredGraphics.drawImage(this.hintImage, i4, i5 + ((i6 - height2) / 2), 17);
        }
        mirroredGraphics.setFont(this.font);
        mirroredGraphics.setColor(16777215);
        MenuPanel currentMenu2 = this.app.getCurrentMenu();
        // Whenever a main menu exists, its label string overwrites the left label on each paint,
        // or the right label on an AccountFormScreen.
        if (currentMenu2 == null && this.mainMenu != null) {
            if (!(this instanceof AccountFormScreen)) {
                this.leftLabel = StringTable.getString((short) 38);
            } else {
                this.rightLabel = StringTable.getString((short) 38);
            }
        }
        if (currentMenu2 == null) {
            String str = "";
            String str2 = "";
            int i7 = screenWidth - 4;
            if (this.hintImage != null) {
                i7 -= this.hintImage.getWidth() + 20;
            }
            int i8 = i7 / 2;
            mirroredGraphics.setColor(16777215);
            // While the main menu, a dialog or the popup is open, fixed strings replace both
            // labels.
            if (this.menuOpen || ((this.dialogStack != null && this.dialogStack.size() > 0) || this.popupOpen)) {
                str2 = ContactsView.truncateText(this.font, i8, StringTable.getString((short) 49));
            } else if (this.leftLabel != null) {
                str2 = ContactsView.truncateText(this.font, i8, this.leftLabel);
            }
            mirroredGraphics.drawText(str2, (i8 - this.font.stringWidth(str2)) / 2, screenHeight - ((this.softKeyBarHeight - this.font.getHeight()) / 2), 36);
            if (this.menuOpen || ((this.dialogStack != null && this.dialogStack.size() > 0) || this.popupOpen)) {
                str = ContactsView.truncateText(this.font, i8, StringTable.getString((short) 8));
            } else if (this.rightLabel != null) {
                str = ContactsView.truncateText(this.font, i8, this.rightLabel);
            }
            mirroredGraphics.drawText(str, screenWidth - ((i8 - this.font.stringWidth(str)) / 2), screenHeight - ((this.softKeyBarHeight - this.font.getHeight()) / 2), 40);
            // Each divider is a two-pixel line in two shades. The second one sits at the label
            // width plus the hint width plus 24.
            if (this.showHint || str2.compareTo("") != 0) {
                mirroredGraphics.setColor(13448192);
                mirroredGraphics.drawLine(i8 - 1, screenHeight - (this.softKeyBarHeight - 1), i8 - 1, screenHeight);
                mirroredGraphics.setColor(16750848);
                mirroredGraphics.drawLine(i8, screenHeight - (this.softKeyBarHeight - 1), i8, screenHeight);
            }
            if (this.showHint || str.compareTo("") != 0) {
                int width = this.hintImage.getWidth();
                int i9 = i8 + width + 4 + 10 + 10;
                mirroredGraphics.setColor(13448192);
                mirroredGraphics.drawLine(i9 - 1, screenHeight - (this.softKeyBarHeight - 1), i9 - 1, screenHeight);
                mirroredGraphics.setColor(16750848);
                mirroredGraphics.drawLine(i9, screenHeight - (this.softKeyBarHeight - 1), i9, screenHeight);
                return;
            }
            return;
        }
        boolean hasLabels;
        // With an app-level menu open, its subtitle goes on the left and its label on the right.
        // When both are null, only the bar and hint are drawn.
        if (this.app.getCurrentMenu().label == null && this.app.getCurrentMenu().subtitle == null) {
            hasLabels = false;
        } else {
            hasLabels = true;
        }
        if (hasLabels) {
            String str3 = "";
            String str4 = "";
            int i10 = screenWidth - 4;
            if (this.hintImage != null) {
                i10 -= this.hintImage.getWidth() + 20;
            }
            int i11 = i10 / 2;
            mirroredGraphics.setColor(16777215);
            if (this.app.getCurrentMenu().subtitle != null) {
                String truncateText = ContactsView.truncateText(this.font, i11, this.app.getCurrentMenu().subtitle);
                mirroredGraphics.drawText(truncateText, (i11 - this.font.stringWidth(truncateText)) / 2, screenHeight - ((this.softKeyBarHeight - this.font.getHeight()) / 2), 36);
                str4 = truncateText;
            }
            if (this.app.getCurrentMenu().label != null) {
                str3 = ContactsView.truncateText(this.font, i11, this.app.getCurrentMenu().label);
                mirroredGraphics.drawText(str3, screenWidth - ((i11 - this.font.stringWidth(str3)) / 2), screenHeight - ((this.softKeyBarHeight - this.font.getHeight()) / 2), 40);
            }
            if (str4.compareTo("") != 0) {
                mirroredGraphics.drawLine(i11 - 1, screenHeight - (this.softKeyBarHeight - 1), i11 - 1, screenHeight);
                mirroredGraphics.setColor(13448192);
                mirroredGraphics.drawLine(i11, screenHeight - this.softKeyBarHeight, i11, screenHeight);
            }
            if (str3.compareTo("") != 0) {
                int width2 = this.hintImage.getWidth();
                int i12 = i11 + width2 + 4 + 10 + 10;
                mirroredGraphics.setColor(16777215);
                mirroredGraphics.drawLine(i12 - 1, screenHeight - (this.softKeyBarHeight - 1), i12 - 1, screenHeight);
                mirroredGraphics.setColor(13448192);
                mirroredGraphics.drawLine(i12, screenHeight - this.softKeyBarHeight, i12, screenHeight);
            }
        }
    }

    /**
     * Divides the bar into three adjacent hit areas: left and right of equal width, and a centre
     * area 22 pixels wider than the hint image. Each area starts one pixel after the previous
     * area's getRight(). hintImage and softKeyBarHeight must already be set.
     */
    private void layoutSoftKeys() {
        int width = (screenWidth - 4) - (this.hintImage.getWidth() + 20);
        int i = width / 2;
        this.leftSoftArea = new ScreenArea();
        this.leftSoftArea.x = (short) 0;
        this.leftSoftArea.y = (short) (screenHeight - this.softKeyBarHeight);
        this.leftSoftArea.width = (short) i;
        this.leftSoftArea.height = (short) this.softKeyBarHeight;
        this.centerSoftArea = new ScreenArea();
        this.centerSoftArea.x = (short) (this.leftSoftArea.getRight() + 1);
        this.centerSoftArea.y = (short) (screenHeight - this.softKeyBarHeight);
        this.centerSoftArea.width = (short) (this.hintImage.getWidth() + 2 + 10 + 10);
        this.centerSoftArea.height = (short) this.softKeyBarHeight;
        this.rightSoftArea = new ScreenArea();
        this.rightSoftArea.x = (short) (this.centerSoftArea.getRight() + 1);
        this.rightSoftArea.y = (short) (screenHeight - this.softKeyBarHeight);
        this.rightSoftArea.width = (short) i;
        this.rightSoftArea.height = (short) this.softKeyBarHeight;
    }

    /**
     * The thumb top is contentTop plus the offset scaled by viewHeight/contentLength, because
     * subtracting a negated product adds it. With contentTop 24, offset 100, view 272 and length
     * 680, that is 24 + 40 = 64. It is then clamped so the thumb ends above the soft key bar.
     */
    public int getThumbOffset() {
        if (getContentLength() != 0) {
            int i = this.contentTop;
            getScrollOffset();
            getContentLength();
            int thumbOffset = this.contentTop - -1 * getScrollOffset() * this.viewHeight / getContentLength();
            return thumbOffset + this.thumbLength <= (screenHeight - this.softKeyBarHeight) + -1 ? thumbOffset : ((screenHeight - this.softKeyBarHeight) + -1) - this.thumbLength;
        }
        return 0;
    }

    /**
     * The thumb length is viewHeight squared over contentLength, at least 1, and 0 when the
     * content fits. For example, 272 squared over 680 gives 108.
     */
    public int getThumbHeight() {
        recalcContentLength();
        if (getContentLength() == 0 || getContentLength() <= this.viewHeight) {
            return 0;
        }
        int viewHeight2 = (this.viewHeight * this.viewHeight) / getContentLength();
        return viewHeight2 > 0 ? viewHeight2 : 1;
    }

    /**
     * Uses the origin that paintItems last assigned, so the answer reflects the most recent paint.
     */
    private boolean isFullyVisible(ScreenItem item) {
        return item.getOriginY() >= this.contentTop && item.getOriginY() + item.getOuterHeight() <= this.viewHeight + this.contentTop;
    }

    public final boolean isActive() {
        return App.getCurrentScreen() == this;
    }

    /**
     * Hides the thumb and rebuilds the whole screen through relayout.
     */
    public final void reset() {
        this.thumbLength = -1;
        relayout();
        App.requestRepaint();
    }

    public final void refreshApp() {
        App.requestRepaint();
    }

    /**
     * Removes the topmost submenu and sets the stack to null once it is empty. The caller must
     * have checked that a submenu exists.
     */
    public void popMenu() {
        if (this.menuStack != null) {
            this.menuStack.pop();
            if (this.menuStack.size() == 0) {
                this.menuStack = null;
            }
        }
    }

    public final void clearMenus() {
        if (this.menuStack != null) {
            this.menuStack.removeAllElements();
            this.menuStack = null;
        }
    }

    private void clearDialogs() {
        if (this.dialogStack != null) {
            this.dialogStack.removeAllElements();
            this.dialogStack = null;
        }
    }

    public final ScreenItem getFocusedItem() {
        if (this.focusedIndex != -1) {
            return this.items[this.focusedIndex];
        }
        return null;
    }

    /**
     * Removes focus from the previous item before focusing the new one. If the slot of the
     * previous focused item is null, nothing changes.
     */
    public final void selectItem(int i) {
        if (i != -1 && this.items != null) {
            if (this.focusedIndex != -1) {
                if (this.items[this.focusedIndex] == null) {
                    return;
                }
                this.items[this.focusedIndex].setFocused(false);
            }
            if (this.items[i] != null) {
                this.items[i].setFocused(true);
                this.focusedIndex = i;
            }
        }
    }

    /**
     * Recomputes contentLength, then scans for active items to set lastFocusable, and
     * firstFocusable only if it is unset. Focus goes to the first focusable item when none is
     * focused. Otherwise the stored index is marked focused again.
     */
    public final void refreshFocus() {
        recalcContentLength();
        if (this.items != null) {
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i].isActive()) {
                    if (this.firstFocusable == -1) {
                        this.firstFocusable = i;
                    }
                    this.lastFocusable = i;
                }
            }
        }
        if (this.focusedIndex == -1 && this.firstFocusable != -1) {
            this.items[this.firstFocusable].setFocused(true);
            this.focusedIndex = this.firstFocusable;
        } else if (this.focusedIndex != -1 && this.focusedIndex < this.items.length) {
            this.items[this.focusedIndex].setFocused(true);
        }
    }

    public void resetItems() {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; i++) {
                this.items[i].layout();
                this.items[i].fitWidth();
            }
        }
    }

    /**
     * When the screen is hidden, every item and the chat tabs are laid out and fitted again, items
     * lose focus, and the view metrics reset to an empty view. refreshFocus then marks the stored
     * focused item again. When the screen is shown, it runs a full relayout.
     */
    public void onVisibilityChanged(boolean z) {
        if (!z) {
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    this.items[i].layout();
                    this.items[i].fitWidth();
                    this.items[i].setFocused(false);
                }
            }
            ScreenItem chatView = ChatView.getTabs();
            if (chatView != null) {
                chatView.layout();
                chatView.fitWidth();
            }
            this.viewHeight = (screenHeight - this.contentTop) - this.softKeyBarHeight;
            this.contentLength = this.viewHeight;
            refreshFocus();
            return;
        }
        relayout();
    }

    /**
     * The title area and soft key bar each take 1.5 plain-font lines. With a 16 pixel font on a
     * 320 pixel screen, both are 24 and viewHeight is 272.
     */
    public final void layout() {
        fontSize = Resources.getFontSize();
        this.font = Resources.getPlainFont(fontSize);
        this.titleFont = Resources.getFont(fontSize);
        initialized = true;
        this.contentTop = (this.font.getHeight() * 3) / 2;
        this.softKeyBarHeight = this.contentTop;
        this.viewHeight = (screenHeight - this.contentTop) - this.softKeyBarHeight;
        this.contentLength = this.viewHeight;
        this.lineSpacing = Resources.getBaseline(this.font);
        Resources.getBaseline(this.font);
    }

    /**
     * Order matters here. The old items, main menu, labels and selection are dropped before the
     * metrics are recomputed. The subclass then rebuilds its items in onLayoutChanged, and
     * refreshFocus measures them before maxScroll is derived from the new contentLength.
     */
    public void relayout() {
        clearItems();
        setMainMenuItems((MenuPanel[]) null);
        this.leftLabel = null;
        this.rightLabel = null;
        resetSelection();
        layout();
        onLayoutChanged();
        refreshFocus();
        this.maxScroll = (this.contentLength - screenHeight) + this.softKeyBarHeight;
    }

    /**
     * The right label is kept while the main menu is open.
     */
    public final void clearRightLabel() {
        if (!this.menuOpen) {
            this.rightLabel = null;
        }
    }

    public final void resetSelection() {
        this.firstFocusable = -1;
        this.lastFocusable = -1;
        this.focusedIndex = -1;
        this.scrollOffset = 0;
    }

    public final void clearInteracted() {
        this.interacted = false;
    }

    /**
     * Only a HomeScreen with needsRefresh set finishes its refresh and gets onMenuRefresh. The
     * flag is cleared in every case.
     */
    private void finishRefresh() {
        if ((this instanceof HomeScreen) && this.needsRefresh) {
            ((HomeScreen) this).finishRefresh();
            onMenuRefresh();
        }
        this.needsRefresh = false;
    }

    /**
     * Paints the header of whichever screen is current, not necessarily this one. A HomeScreen or
     * ChatScreen draws its own items there. A HomeScreen also runs layout() again and centres the
     * connection icon at the top while App reports it is shown and connected. Other screens get a
     * title bar.
     */
    public final void paintConnection(MirroredGraphics mirroredGraphics) {
        BaseScreen currentScreen = App.getCurrentScreen();
        if (currentScreen instanceof HomeScreen) {
            ((HomeScreen) currentScreen).paintItems(mirroredGraphics);
            layout();
            if (App.showConnection) {
                if (connectionIcon == null) {
                    connectionIcon = Resources.getCachedImage("connection");
                }
                int i = screenWidth / 2;
                if (App.connected && connectionIcon != null) {
                    mirroredGraphics.drawImage(connectionIcon, i, 0, 17);
                }
            }
        } else if (currentScreen instanceof ChatScreen) {
            ((ChatScreen) currentScreen).paintItems(mirroredGraphics);
        } else {
            int i2 = screenWidth;
            int i3 = screenHeight;
            int i4 = this.contentTop;
            int i5 = this.lineSpacing;
            String str = this.titleText;
            Font font2 = this.titleFont;
            ContactsView.drawTitleBar(mirroredGraphics, i2, i4, i5, str, font2, null, connectionIcon, Resources.getCachedImage("connection"));
        }
    }

    /**
     * Drawn only while thumbLength is positive. Drawing it fixes the shared width at 5, which
     * makes getScrollBarSpace return 6. The thumb top moves down one pixel unless it sits at
     * offset 0.
     */
    private void paintScrollBar(MirroredGraphics mirroredGraphics) {
        if (this.thumbLength > 0) {
            scrollBarWidth = 5;
            int i = (screenWidth - (scrollBarWidth / 2)) - 1;
            mirroredGraphics.setColor(10066329);
            paintVerticalLine(mirroredGraphics, i - 1);
            int thumbOffset = getThumbOffset();
            int i3 = thumbOffset + (thumbOffset == 0 ? 0 : 1);
            int i4 = (screenWidth - scrollBarWidth) + 1;
            Resources.drawVerticalLines(mirroredGraphics, i4 - 1, i3, scrollBarWidth - 2, this.thumbLength - 2, 1);
            mirroredGraphics.setColor(10066329);
            mirroredGraphics.drawRect((screenWidth - scrollBarWidth) - 1, i3, scrollBarWidth - 1, this.thumbLength - 2);
        }
        mirroredGraphics.setColor(13448192);
    }

    /**
     * With no drag in progress, the frame is painted in full: background, header, clipped items
     * and scroll bar, overlays, then the soft key bar. While dragging, only the content area is
     * cleared and repainted. paintContent always runs last with the full clip. Any exception drops
     * the rest of the frame silently.
     */
    public void paintScreen(MirroredGraphics mirroredGraphics) {
        try {
            mirroredGraphics.setColor(16777215);
            if (!scroller.scrolling) {
                mirroredGraphics.setClip(0, 0, screenWidth, screenHeight);
                mirroredGraphics.fillRect(0, 0, screenWidth, screenHeight);
                paintConnection(mirroredGraphics);
                mirroredGraphics.setClip(0, this.contentTop, screenWidth, (screenHeight - this.contentTop) - this.softKeyBarHeight);
                paintItems(mirroredGraphics);
                paintScrollBar(mirroredGraphics);
                paintOverlays(mirroredGraphics);
                mirroredGraphics.setClip(0, screenHeight - this.softKeyBarHeight, screenWidth, screenHeight - this.softKeyBarHeight);
                paintSoftKeyBar(mirroredGraphics);
            } else {
                // while scrolling only the content area is repainted
                mirroredGraphics.setClip(0, this.contentTop, screenWidth, (screenHeight - this.contentTop) - this.softKeyBarHeight);
                mirroredGraphics.fillRect(0, this.contentTop, screenWidth, (screenHeight - this.contentTop) - this.softKeyBarHeight);
                paintItems(mirroredGraphics);
                paintScrollBar(mirroredGraphics);
            }
            mirroredGraphics.setClip(0, 0, screenWidth, screenHeight);
            paintContent(mirroredGraphics);
        } catch (Exception e) {
        }
    }

    /**
     * Tiles the image from the left edge at contentTop, in rows of its own height, until a row
     * would start at the soft key bar.
     */
    public final void paintBackground(MirroredGraphics mirroredGraphics) {
        int i = 0;
        if (tileImage != null) {
            int height = tileImage.getHeight();
            int width = tileImage.getWidth();
            int i2 = this.contentTop;
            int i3 = screenHeight - this.softKeyBarHeight;
            int i4 = screenWidth;
            while (i2 < i3) {
                int i5 = i;
                while (i5 < i4) {
                    mirroredGraphics.drawImage(tileImage, i5, i2, 20);
                    i5 += width;
                }
                i2 += height;
            }
        }
    }

    public void paintVerticalLine(MirroredGraphics mirroredGraphics, int i) {
        mirroredGraphics.drawLine(i, this.contentTop, i, (screenHeight - this.softKeyBarHeight) - 1);
    }

    /**
     * Creates the stack on first use, so an empty dialog stack is always represented by null or by
     * a stack that code is about to fill.
     */
    public final void pushDialog(MenuPanel menuPanel) {
        if (this.dialogStack == null) {
            this.dialogStack = new Stack();
        }
        this.dialogStack.addElement(menuPanel);
    }

    /**
     * Despite the name, an item is appended to the item list instead of the dialog stack.
     */
    public final void pushDialog(ScreenItem item) {
        addItem(item);
    }

    /**
     * The parent is the top submenu, or the main menu when none is open. The new submenu sits 2
     * pixels to its right, aligned with the chosen entry's row. It is pushed, and the main menu
     * marked open, only when a main menu exists.
     */
    public final void pushMenu(MenuPanel[] entries, MenuPanel entry) {
        OptionsMenu menu = (this.menuStack == null || this.menuStack.empty()) ? this.mainMenu : (OptionsMenu) this.menuStack.peek();
        int i = entry.rowTop;
        OptionsMenu submenu = new OptionsMenu(entries, menu.getLeft() + menu.getWidth() + 2, this, this, true, i, 2);
        if (this.mainMenu != null) {
            if (this.menuStack == null) {
                this.menuStack = new Stack();
            }
            this.menuOpen = true;
            this.menuStack.addElement(submenu);
        }
    }

    /**
     * Only acts when a dialog is already open. The child dialog starts at the right edge of the
     * top dialog and is given screenWidth - 20.
     */
    public final void pushSubDialog(MenuPanel[] entries, MenuPanel entry, String title) {
        if (this.dialogStack != null && !this.dialogStack.empty()) {
            MenuPanel dialog = (MenuPanel) this.dialogStack.peek();
            int left = dialog.getLeft() + dialog.getWidth();
            int i = screenWidth - 20;
            pushDialog(new MenuPanel(entries, this, this, left, i, null, true, entry.rowTop, 1));
        }
    }

    /**
     * Reports getKind() of the topmost layer in the same priority handleKey uses: app menu, top
     * dialog, top submenu, open main menu. It returns 5 when none is open or the top entry is
     * null.
     */
    public final int getTopType() {
        if (this.app.getCurrentMenu() == null) {
            if (this.dialogStack == null || this.dialogStack.empty()) {
                if (this.menuStack == null || this.menuStack.empty()) {
                    if (this.menuOpen) {
                        return this.mainMenu.getKind();
                    }
                    return 5;
                }
                MenuPanel menu = (MenuPanel) this.menuStack.elementAt(this.menuStack.size() - 1);
                if (menu != null) {
                    return menu.getKind();
                }
                return 5;
            }
            MenuPanel menuPanel = (MenuPanel) this.dialogStack.elementAt(this.dialogStack.size() - 1);
            if (menuPanel != null) {
                return menuPanel.getKind();
            }
            return 5;
        }
        return this.app.getCurrentMenu().getKind();
    }

    /**
     * A chosen panel whose active flag is false closes every submenu and dialog. wasMenuOpen
     * records the main menu state before the main menu and popup are closed and the subclass hook
     * runs.
     */
    public void onItem(MenuPanel menuPanel) {
        if (!menuPanel.active) {
            clearMenus();
            clearDialogs();
        }
        this.wasMenuOpen = this.menuOpen;
        this.menuOpen = false;
        this.popupOpen = false;
        onDialogActivated(menuPanel);
        finishRefresh();
    }

    /**
     * Both ScreenItem overloads rely on indexInScreen, which addItem assigns.
     */
    public final void focusItem(ScreenItem item) {
        scrollToItem(item.indexInScreen);
    }

    public final void selectItem(ScreenItem item) {
        selectItem(item.indexInScreen);
    }

    public static void setScreenSize(int width, int height) {
        screenHeight = height;
        screenWidth = width;
    }

    /**
     * Routes to handleCustomKey, whose default returns false and does nothing.
     */
    public final void dispatchMove(int keyCode, int gameAction) {
        handleCustomKey(keyCode, gameAction);
    }

    public void dispatchKey(int keyCode, int gameAction) {
        handleKey(keyCode, gameAction);
    }

    public final void dispatchKeyAlt(int keyCode, int gameAction) {
        handleKey(keyCode, gameAction);
    }

    public final void pushMenuAlt(MenuPanel[] entries, MenuPanel entry) {
        pushMenu(entries, entry);
    }

    /**
     * Sums the item heights with a floor of viewHeight. Three 200 pixel items give 600, while a
     * single 100 pixel item gives 272 when the view is 272.
     */
    private void recalcContentLength() {
        if (this.items == null || this.items.length == 0) {
            this.contentLength = this.viewHeight;
        } else {
            int i = 0;
            for (int i2 = 0; i2 < this.items.length; i2++) {
                i += this.items[i2].getOuterHeight();
            }
            if (i < this.viewHeight) {
                i = this.viewHeight;
            }
            this.contentLength = i;
        }
        int i3 = this.contentLength;
        int i4 = this.viewHeight;
    }

    /**
     * Each slot is set to null before the array is dropped, so any other holder of the same array
     * sees empty slots.
     */
    public final void clearItems() {
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                this.items[i] = null;
            }
            this.items = null;
        }
    }

    /**
     * Copies the array into one a slot larger on every call and records the new position in the
     * item. setScreen runs before the item is stored.
     */
    public final void addItem(ScreenItem item) {
        item.setScreen(this);
        ScreenItem[] newItems = new ScreenItem[(this.items != null ? this.items.length + 1 : 1)];
        if (this.items != null) {
            System.arraycopy(this.items, 0, newItems, 0, this.items.length);
        }
        newItems[newItems.length - 1] = item;
        item.indexInScreen = newItems.length - 1;
        this.items = newItems;
    }

    // left selects the left soft key codes, otherwise the right ones; directional and fire actions never match
    public static boolean isNavKey(int keyCode, int gameAction, boolean left) {
        if ((left && (keyCode == -6 || keyCode == 21 || keyCode == -21 || keyCode == -202 || keyCode == -1) && isOtherAction(gameAction)) || (!left && (keyCode == -7 || keyCode == 22 || keyCode == -22 || keyCode == -203 || keyCode == -4) && isOtherAction(gameAction))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for any game action other than the four directions and FIRE, including 0 for
     * keys with no game action.
     */
    private static boolean isOtherAction(int gameAction) {
        return (gameAction == Canvas.DOWN || gameAction == Canvas.UP || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE) ? false : true;
    }

    public boolean handleCustomKey(int keyCode, int gameAction) {
        return false;
    }

    private boolean inRightSoftArea(int x, int y) {
        return this.rightSoftArea.contains(x, y);
    }

    public final boolean inCenterSoftArea(int x, int y) {
        return this.centerSoftArea.contains(x, y);
    }

    private boolean inLeftSoftArea(int x, int y) {
        return this.leftSoftArea.contains(x, y);
    }

    public final boolean isTouched() {
        return this.interacted;
    }

    public final boolean isPopupOpen() {
        return this.popupOpen;
    }

    public final boolean isMenuOpen() {
        return this.menuOpen;
    }

    /**
     * Subclasses may override this to turn wrap-around off regardless of the wrapping field.
     */
    public boolean canWrap() {
        return this.wrapping;
    }

    public final synchronized int getViewHeight() {
        return this.viewHeight;
    }

    public final int getContentTop() {
        return this.contentTop;
    }

    public final synchronized int getThumbLength() {
        return this.thumbLength;
    }

    /**
     * At the bottom end this can read contentTop more than maxScroll, as explained at paintItems.
     */
    public int getScrollOffset() {
        return this.scrollOffset;
    }

    public final int getSoftKeyBarHeight() {
        return this.softKeyBarHeight;
    }

    public int getContentLength() {
        return this.contentLength;
    }

    public final String getLeftLabel() {
        return this.leftLabel;
    }

    public final Stack getDialogStack() {
        return this.dialogStack;
    }

    public final Stack getMenuStack() {
        return this.menuStack;
    }

    public final OptionsMenu getMainMenu() {
        return this.mainMenu;
    }

    /**
     * The argument is ignored, and the static flag is cleared for every screen.
     */
    public void markLayoutStale(boolean z) {
        initialized = false;
    }

    public static synchronized void setScrollBarWidth(int i) {
        scrollBarWidth = i;
    }

    public boolean isBackAllowed() {
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getFontSize() {
        return fontSize;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static synchronized int getScrollBarWidth() {
        return scrollBarWidth;
    }

    /**
     * Adds one pixel of gap to a drawn bar, so a width of 5 reserves 6.
     */
    public static int getScrollBarSpace() {
        if (scrollBarWidth <= 0) {
            return 0;
        }
        return scrollBarWidth + 1;
    }

    /**
     * The main menu is built at x 2, not as a submenu (false), with no anchoring row (-1). Passing
     * null removes it, which also removes the menu label from the soft key bar.
     */
    public final void setMainMenuItems(MenuPanel[] entries) {
        if (entries != null) {
            this.mainMenu = new OptionsMenu(entries, 2, this, this, false, -1, 2);
        } else {
            this.mainMenu = null;
        }
    }

    /**
     * Truncated to the screen width less 16 using titleFont, so layout() must have run first.
     */
    public final void setTitle(String str) {
        this.titleText = ContactsView.truncateText(this.titleFont, screenWidth - 16, str);
    }

    public abstract void onSelectKey();

    public abstract void onClearKey();

    public abstract void onLayoutChanged();

    public abstract boolean handleKeyDown(int i, int i2);

    public abstract boolean handleKeyUp(int i, int i2);

    public abstract boolean handleTouch(int i, int i2);

    public abstract boolean handlePointer(int i, int i2);

    public abstract void onDialogActivated(MenuPanel menuPanel);

    public abstract void paintContent(MirroredGraphics mirroredGraphics);

    public abstract void onMenuRefresh();

    // contentTop and screenWidth under the names MediaAttachmentScreen/SettingsScreen read

    public void onDialogSwitched() {
        // A thumb length of -1 stops paintScrollBar from drawing until a positive length is set
        // again.
        setThumbLength(-1);
        onMenuRefresh();
    }

    /**
     * Aliases for getScrollBarWidth, initialized and fontSize under other names.
     */
    public static int getScrollbarWidth() { return getScrollBarWidth(); }

    public static boolean hasLayoutFontSize() { return initialized; }

    public static int getLayoutFontSize() { return fontSize; }
}
