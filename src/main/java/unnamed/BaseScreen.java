package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements ActionListener, CommandListener2 {
    private static int fontSize = 2;
    private static boolean initialized;
    private static int scrollBarWidth = -1;
    private static Image tileImage;
    private static ScrollController scroller = App.getScroller();
    public static int selectKey = App.selectKey;
    public static int backKey = App.backKey;
    public static int screenWidth;
    public static int screenHeight;
    public static Image connectionIcon;
    public static Image midHintImage;
    private SelectionBar mainMenu;
    private int scrollOffset;
    private int firstFocusable = -1;
    private int lastFocusable = -1;
    private Conversation rightSoftArea;
    private Conversation centerSoftArea;
    private Conversation leftSoftArea;
    private short pressedRegion = -1;
    private boolean interacted;
    public SelectionBar popupMenu;
    public boolean popupOpen;
    public int extraHeight;
    public boolean needsRefresh;
    public boolean showHint;
    public boolean wrapping = true;
    public boolean wasMenuOpen;
    public int maxScroll = -1;
    public App app;
    public int contentTop;
    public int softKeyBarHeight;
    public int viewHeight;
    public String titleText;
    public int lineSpacing;
    public Stack menuStack;
    public boolean menuOpen;
    public String leftLabel;
    public String rightLabel;
    public int contentLength;
    public int focusedIndex = -1;
    public GridView[] items;
    public Font font;
    public Font titleFont;
    public int thumbLength = -1;
    public Image keyboardImage;
    public Image hintImage;
    public Image logoImage;
    public Stack dialogStack;

    public abstract void onOptionKey();

    public void onPopupDismissed() {
    }

    public void onMenuClosed() {
    }

    public void onCancel(int i) {
    }

    public void onSelect(int i) {
    }

    public final void onValue(int i) {
    }

    public void onCommand(int i) {
    }

    public void onSelect2(int i) {
    }

    public final synchronized void setThumbLength(int i) {
        this.thumbLength = i;
    }

    public final void setMainMenu(SelectionBar selectionBar) {
        this.mainMenu = selectionBar;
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

    public BaseScreen() {
        this.wrapping = true;
        this.pressedRegion = (short) -1;
        this.maxScroll = -1;
        this.app = App.getInstance();
        App.prepare();
        screenWidth = App.getScreenWidth();
        screenHeight = App.getScreenHeight();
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
        this.thumbLength = 1;
        scrollBarWidth = 0;
        layoutSoftKeys();
    }

    public void handleClick(int i, int i2) {
        // pressedRegion: -4 left, -3 center, -2 right soft key area
        if (inLeftSoftArea(i, i2) && this.pressedRegion == -4) {
            dispatchKey(selectKey, 0);
            App.requestRepaint();
            return;
        }
        if (inCenterSoftArea(i, i2) && this.pressedRegion == -3) {
            dispatchKey(0, 8);
            App.requestRepaint();
            return;
        }
        if (inRightSoftArea(i, i2) && this.pressedRegion == -2) {
            dispatchKey(backKey, 0);
            App.requestRepaint();
            return;
        }
        if (this.app.getCurrentMenu() == null) {
            if (this.dialogStack != null && !this.dialogStack.empty()) {
                boolean z = false;
                for (int size2 = this.dialogStack.size() - 1; size2 >= 0; size2--) {
                    z = false;
                    try {
                        if (((MenuPanel) this.dialogStack.elementAt(size2)).handlePress(i, i2)) {
                            App.requestRepaint();
                            z = true;
                        }
                    } catch (Exception e) {
                    }
                    if (z) {
                        break;
                    }
                }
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
                    if (((MenuPanel) this.menuStack.elementAt(size)).handlePress(i, i2)) {
                        z = true;
                        App.requestRepaint();
                    }
                    if (z) {
                        break;
                    }
                }
                if (!z) {
                    if (!this.mainMenu.handlePress(i, i2)) {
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
            if (this.menuOpen) {
                if (!this.mainMenu.handlePress(i, i2)) {
                    this.menuOpen = false;
                }
                App.requestRepaint();
                return;
            }
            if (this.popupOpen) {
                if (!this.popupMenu.handlePress(i, i2)) {
                    this.popupOpen = false;
                }
                App.requestRepaint();
                return;
            }
            if (App.getCurrentScreen() instanceof BrowserScreen) {
                handleTouch(i, i2);
                return;
            }
            if (this.items != null && i2 > this.contentTop && i2 < screenHeight - this.softKeyBarHeight) {
                if (this.items.length > 1) {
                    if (this.contentLength > this.viewHeight && ((this.scrollOffset > 0 && this.scrollOffset < this.contentTop + this.maxScroll) || ((this.scrollOffset == 0 && scroller.velocity < 0.0f) || (this.scrollOffset == this.contentTop + this.maxScroll && scroller.velocity > 0.0f)))) {
                        scroller.kick();
                    }
                    boolean z2 = false;
                    for (int i3 = 0; i3 < this.items.length; i3++) {
                        GridView gridView = this.items[i3];
                        if (gridView.getOriginY2() < i2 && i2 < gridView.getOriginY2() + gridView.getCellCount()) {
                            z2 = true;
                            break;
                        }
                    }
                    if (z2 && this.focusedIndex != -1 && this.focusedIndex == this.pressedRegion) {
                        if (!this.items[this.focusedIndex].onPointerPress(i, i2)) {
                            handleKey(-1, 8);
                        }
                        App.requestRepaint();
                    }
                } else if (this.items.length == 1) {
                    this.items[0].onPointerPress(i, i2);
                }
                handleTouch(i, i2);
                return;
            }
        }
    }

    public synchronized void handleDrag(int i, int i2) {
        if (this.pressedRegion == -4 && !inLeftSoftArea(i, i2)) {
            this.pressedRegion = (short) -1;
        }
        if (this.pressedRegion == -3 && !inCenterSoftArea(i, i2)) {
            this.pressedRegion = (short) -1;
        }
        if (this.pressedRegion == -2 && !inRightSoftArea(i, i2)) {
            this.pressedRegion = (short) -1;
        }
        if (this.app.getCurrentMenu() == null) {
            if (this.menuStack == null || this.menuStack.empty()) {
                if (this.menuOpen) {
                    this.mainMenu.handleDrag(i, i2);
                } else if (!this.popupOpen) {
                    if (this.dialogStack == null || this.dialogStack.empty()) {
                        if (App.getCurrentScreen() instanceof BrowserScreen) {
                            handlePointer(i, i2);
                            return;
                        }
                        if (this.items != null && this.items.length > 0 && i2 > this.contentTop && i2 < screenHeight - this.softKeyBarHeight) {
                            if (this.items.length > 1) {
                                int i3 = this.focusedIndex;
                                if (this.focusedIndex == -1) {
                                    i3 = 0;
                                }
                                GridView gridView = this.items[i3];
                                scroller.updateDrag(i2);
                                if (i2 < gridView.getOriginY() || i2 > gridView.bottomEdge()) {
                                    if ((this.scrollOffset > 0 && this.scrollOffset < this.contentTop + this.maxScroll) || ((this.scrollOffset == 0 && scroller.velocity < 0.0f) || (this.scrollOffset == this.contentTop + this.maxScroll && scroller.velocity > 0.0f))) {
                                        this.scrollOffset = ContactsView.clampInt(this.scrollOffset - ((int) scroller.velocity), 0, this.maxScroll);
                                        App.requestRepaint();
                                    }
                                    this.pressedRegion = (short) -1;
                                }
                            } else if (this.items.length == 1) {
                                this.items[0].onPointerDrag(i, i2);
                                return;
                            }
                        }
                    } else {
                        ((MenuPanel) this.dialogStack.elementAt(this.dialogStack.size() - 1)).handleDrag(i, i2);
                    }
                } else {
                    this.popupMenu.handleDrag(i, i2);
                }
            } else {
                ((MenuPanel) this.menuStack.elementAt(this.menuStack.size() - 1)).handleDrag(i, i2);
            }
        } else {
            this.app.getCurrentMenu().handleDrag(i, i2);
        }
        handlePointer(i, i2);
    }

    public void handlePress(int i, int i2) {
        if (!inLeftSoftArea(i, i2)) {
            if (!inCenterSoftArea(i, i2)) {
                if (inRightSoftArea(i, i2)) {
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
                    this.mainMenu.handleTouch(i, i2);
                    App.requestRepaint();
                } else if (this.popupOpen) {
                    this.rightLabel = null;
                    this.leftLabel = null;
                    this.popupMenu.handleTouch(i, i2);
                    App.requestRepaint();
                } else if (App.getCurrentScreen() instanceof BrowserScreen) {
                    handleKeyUp(i, i2);
                } else {
                    int i3 = this.contentTop;
                    int screenHeight2 = screenHeight - this.softKeyBarHeight;
                    boolean z = false;
                    if (i2 > i3 && i2 < screenHeight2 && this.items != null) {
                        if (this.items.length > 1) {
                            int i4 = 0;
                            scroller.beginDrag(i2);
                            while (i4 < this.items.length) {
                                GridView gridView = this.items[i4];
                                if (!gridView.contains(i, i2)) {
                                    i4++;
                                    continue;
                                }
                                z = true;
                                this.pressedRegion = (short) i4;
                                if (i4 != this.focusedIndex) {
                                    selectItem(gridView);
                                    this.items[i4].onPointerRelease(i, i2);
                                }
                                break;
                            }
                        } else if (this.items.length == 1) {
                            this.pressedRegion = (short) 0;
                            selectItem(this.items[0]);
                            if (this.items[0].onPointerRelease(i, i2)) {
                                z = true;
                            }
                        }
                        if (z) {
                            return;
                        }
                        handleKeyUp(i, i2);
                    }
                }
            } else {
                int size = this.menuStack.size() - 1;
                boolean z3 = false;
                while (true) {
                    if (size < 0) {
                        z3 = false;
                        break;
                    } else if (((MenuPanel) this.menuStack.elementAt(size)).handleTouch(i, i2)) {
                        z3 = true;
                        App.requestRepaint();
                        break;
                    } else {
                        size--;
                    }
                }
                if (z3 || !this.mainMenu.handleTouch(i, i2)) {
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
                if (((MenuPanel) this.dialogStack.elementAt(size2)).handleTouch(i, i2)) {
                    App.requestRepaint();
                    return;
                }
                size2--;
            }
        }
    }

    void handleKey(int i, int i2) {
        MenuPanel currentMenu = this.app.getCurrentMenu();
        if (currentMenu != null) {
            if (i == selectKey || (!App.isSoftKey(i) && isNavKey(i, i2, true))) {
                currentMenu.onSelect();
            } else if (i == backKey || (!App.isSoftKey(i) && isNavKey(i, i2, false))) {
                currentMenu.onCancel();
            }
            return;
        }
        if (this.mainMenu != null) {
            if ((this instanceof AccountFormScreen) && AccountFormScreen.getMode() == 3
                    && (i == backKey || (!App.isSoftKey(i) && isNavKey(i, i2, false)))
                    && !this.menuOpen && !this.popupOpen && (this.dialogStack == null || this.dialogStack.empty())) {
                this.menuOpen = true;
                this.mainMenu.selectFirst();
                App.requestRepaint();
                return;
            }
            if (!(this instanceof AccountFormScreen)
                    && (i == selectKey || (!App.isSoftKey(i) && isNavKey(i, i2, true)))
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
                if ((MirroredGraphics.mirrorMode == 0 && i2 == 2) || (MirroredGraphics.mirrorMode == 1 && i2 == 5)) {
                    if (this.dialogStack != null) {
                        this.dialogStack.pop();
                        if (this.dialogStack.size() == 0) {
                            this.dialogStack = null;
                        }
                    }
                    App.requestRepaint();
                    return;
                }
                if (i == backKey || (!App.isSoftKey(i) && isNavKey(i, i2, false))) {
                    clearDialogs();
                    App.requestRepaint();
                    return;
                }
            }
            if (((MenuPanel) this.dialogStack.peek()).handleKey(i, i2)) {
                App.requestRepaint();
                return;
            }
        } else if (this.menuStack != null && !this.menuStack.empty()) {
            if (this.menuStack.size() > 0) {
                if ((MirroredGraphics.mirrorMode == 0 && i2 == 2) || (MirroredGraphics.mirrorMode == 1 && i2 == 5)) {
                    popMenu();
                    App.requestRepaint();
                    return;
                }
                if (i == backKey || isNavKey(i, i2, false)) {
                    clearMenus();
                    this.menuOpen = false;
                    App.requestRepaint();
                    finishRefresh();
                    onMenuClosed();
                    return;
                }
            }
            if (((SelectionBar) this.menuStack.peek()).handleKey(i, i2)) {
                if (i2 == 8 || i == selectKey) {
                    onPopupDismissed();
                }
                App.requestRepaint();
                return;
            }
        } else if (this.menuOpen) {
            if (i == backKey || (!App.isSoftKey(i) && isNavKey(i, i2, false))) {
                this.menuOpen = false;
                App.requestRepaint();
                finishRefresh();
                return;
            }
            if (this.mainMenu.handleKey(i, i2)) {
                App.requestRepaint();
                return;
            }
        } else if (this.popupOpen) {
            if (i == backKey || (!App.isSoftKey(i) && isNavKey(i, i2, false))) {
                this.popupOpen = false;
                App.requestRepaint();
                return;
            }
            if (this.popupMenu.handleKey(i, i2)) {
                App.requestRepaint();
                return;
            }
        } else {
            if (scroller.scrolling) {
                scroller.endDrag();
            }
            this.interacted = true;
            if (this.items != null && this.items.length > 0) {
                if (i2 == 6 && i != 56) {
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
                                GridView gridView = this.items[i7];
                                if (!isFullyVisible(gridView)) {
                                    GridView gridView2 = this.items[this.focusedIndex];
                                    int originY2 = (gridView.getOriginY2() + gridView.getCellCount()) - (gridView2.getOriginY2() + gridView2.getCellCount());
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
                        if (height > i6) {
                            height = i6;
                        }
                        this.scrollOffset += height;
                    }
                    App.requestRepaint();
                } else if (i2 == 1 && i != 50) {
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
                            GridView gridView3 = this.items[i9];
                            if (!isFullyVisible(gridView3)) {
                                int originY22 = this.items[this.focusedIndex].getOriginY2() - gridView3.getOriginY2();
                                if (originY22 < this.viewHeight) {
                                    height2 = originY22;
                                    selectItem(i9);
                                }
                            } else {
                                height2 = 0;
                                selectItem(i9);
                            }
                        }
                        this.scrollOffset -= height2 > i8 ? i8 : height2;
                        if (this.scrollOffset > this.maxScroll) {
                            this.scrollOffset -= this.contentTop;
                        }
                    }
                    App.requestRepaint();
                }
            }
            if (this.items != null && i != selectKey && !isNavKey(i, i2, true) && i != backKey && !isNavKey(i, i2, false)) {
                if (this.focusedIndex == -1) {
                    if (this.items.length == 1 && this.items[0].onKeyRelease(i, i2)) {
                        App.requestRepaint();
                    }
                } else if (this.items[this.focusedIndex].onKeyRelease(i, i2)) {
                    App.requestRepaint();
                }
            }
        }
        if (i == selectKey || (!App.isSoftKey(i) && isNavKey(i, i2, true))) {
            onSelectKey();
        } else if (i == backKey || (!App.isSoftKey(i) && isNavKey(i, i2, false))) {
            onOptionKey();
        } else if (i2 != 8 || i == 53) {
            handleKeyDown(i, i2);
        } else {
            onClearKey();
        }
    }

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
                    GridView gridView = this.items[i5];
                    boolean z = gridView.getOriginY2() + gridView.getCellCount() > this.contentTop && gridView.getOriginY2() < this.contentTop + this.viewHeight;
                    if (z) {
                        i4 = 1;
                        this.items[i5].paint(mirroredGraphics);
                    } else if (i4 != 0) {
                        return;
                    }
                    i3 += this.items[i5].getCellCount();
                }
            } else if (this.items[0] != null) {
                this.items[0].setOriginY(this.contentTop);
                this.items[0].paint(mirroredGraphics);
            }
        }
    }

    public final void scrollToItem(int i) {
        recalcContentLength();
        if (i != -1 && this.items[i] != null) {
            if (!isFullyVisible(this.items[i])) {
                int i2 = 0;
                if (i >= 0) {
                    for (int i4 = 0; i4 < i; i4++) {
                        i2 += this.items[i4].getCellCount();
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
                        i2 += this.items[i7].getCellCount();
                    }
                    this.scrollOffset -= i2 > this.scrollOffset ? this.scrollOffset : i2;
                }
            }
            this.focusedIndex = i;
            App.requestRepaint();
        }
    }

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
                    ((SelectionBar) this.menuStack.elementAt(i2)).render(mirroredGraphics);
                }
            }
            if (currentMenu != null) {
                currentMenu.render(mirroredGraphics);
            }
        }
    }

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

    private void layoutSoftKeys() {
        int width = (screenWidth - 4) - (this.hintImage.getWidth() + 20);
        int i = width / 2;
        this.leftSoftArea = new Conversation();
        this.leftSoftArea.x = (short) 0;
        this.leftSoftArea.y = (short) (screenHeight - this.softKeyBarHeight);
        this.leftSoftArea.width = (short) i;
        this.leftSoftArea.height = (short) this.softKeyBarHeight;
        this.centerSoftArea = new Conversation();
        this.centerSoftArea.x = (short) (this.leftSoftArea.getRight() + 1);
        this.centerSoftArea.y = (short) (screenHeight - this.softKeyBarHeight);
        this.centerSoftArea.width = (short) (this.hintImage.getWidth() + 2 + 10 + 10);
        this.centerSoftArea.height = (short) this.softKeyBarHeight;
        this.rightSoftArea = new Conversation();
        this.rightSoftArea.x = (short) (this.centerSoftArea.getRight() + 1);
        this.rightSoftArea.y = (short) (screenHeight - this.softKeyBarHeight);
        this.rightSoftArea.width = (short) i;
        this.rightSoftArea.height = (short) this.softKeyBarHeight;
    }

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

    public int getThumbHeight() {
        recalcContentLength();
        if (getContentLength() == 0 || getContentLength() <= this.viewHeight) {
            return 0;
        }
        int viewHeight2 = (this.viewHeight * this.viewHeight) / getContentLength();
        return viewHeight2 > 0 ? viewHeight2 : 1;
    }

    private boolean isFullyVisible(GridView gridView) {
        return gridView.getOriginY2() >= this.contentTop && gridView.getOriginY2() + gridView.getCellCount() <= this.viewHeight + this.contentTop;
    }

    public final boolean isActive() {
        return App.getCurrentScreen() == this;
    }

    public final void reset() {
        this.thumbLength = -1;
        relayout();
        App.requestRepaint();
    }

    public final void refreshApp() {
        App.requestRepaint();
    }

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

    public final GridView getFocusedItem() {
        if (this.focusedIndex != -1) {
            return this.items[this.focusedIndex];
        }
        return null;
    }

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
                this.items[i].resetCursor();
            }
        }
    }

    public void onVisibilityChanged(boolean z) {
        if (!z) {
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    this.items[i].layout();
                    this.items[i].resetCursor();
                    this.items[i].setFocused(false);
                }
            }
            GridView scroller2 = ChatView.getTabs();
            if (scroller2 != null) {
                scroller2.layout();
                scroller2.resetCursor();
            }
            this.viewHeight = (screenHeight - this.contentTop) - this.softKeyBarHeight;
            this.contentLength = this.viewHeight;
            refreshFocus();
            return;
        }
        relayout();
    }

    public final void layout() {
        fontSize = Resources.getAudioMode();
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

    private void finishRefresh() {
        if ((this instanceof HomeScreen) && this.needsRefresh) {
            ((HomeScreen) this).finishRefresh();
            onMenuRefresh();
        }
        this.needsRefresh = false;
    }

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

    public final void pushDialog(MenuPanel menuPanel) {
        if (this.dialogStack == null) {
            this.dialogStack = new Stack();
        }
        this.dialogStack.addElement(menuPanel);
    }

    public final void pushDialog(GridView gridView) {
        addItem(gridView);
    }

    public final void pushMenu(MenuPanel[] menuPanelArr, MenuPanel menuPanel) {
        SelectionBar selectionBar = (this.menuStack == null || this.menuStack.empty()) ? this.mainMenu : (SelectionBar) this.menuStack.peek();
        int i = menuPanel.rowTop;
        SelectionBar selectionBar2 = new SelectionBar(menuPanelArr, selectionBar.getLeft() + selectionBar.getWidth() + 2, this, this, true, i, 2);
        if (this.mainMenu != null) {
            if (this.menuStack == null) {
                this.menuStack = new Stack();
            }
            this.menuOpen = true;
            this.menuStack.addElement(selectionBar2);
        }
    }

    public final void pushSubDialog(MenuPanel[] menuPanelArr, MenuPanel menuPanel, String str) {
        if (this.dialogStack != null && !this.dialogStack.empty()) {
            MenuPanel menuPanel2 = (MenuPanel) this.dialogStack.peek();
            int left = menuPanel2.getLeft() + menuPanel2.getWidth();
            int i = screenWidth - 20;
            pushDialog(new MenuPanel(menuPanelArr, this, this, left, i, null, true, menuPanel.rowTop, 1));
        }
    }

    public final int getTopType() {
        if (this.app.getCurrentMenu() == null) {
            if (this.dialogStack == null || this.dialogStack.empty()) {
                if (this.menuStack == null || this.menuStack.empty()) {
                    if (this.menuOpen) {
                        return this.mainMenu.getKind();
                    }
                    return 5;
                }
                MenuPanel selectionBar = (MenuPanel) this.menuStack.elementAt(this.menuStack.size() - 1);
                if (selectionBar != null) {
                    return selectionBar.getKind();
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

    public final void focusItem(GridView gridView) {
        scrollToItem(gridView.cursor);
    }

    public final void selectItem(GridView gridView) {
        selectItem(gridView.cursor);
    }

    public static void setScreenSize(int i, int i2) {
        screenHeight = i2;
        screenWidth = i;
    }

    public final void dispatchMove(int i, int i2) {
        handleCustomKey(i, i2);
    }

    public void dispatchKey(int i, int i2) {
        handleKey(i, i2);
    }

    public final void dispatchKeyAlt(int i, int i2) {
        handleKey(i, i2);
    }

    public final void pushMenuAlt(MenuPanel[] menuPanelArr, MenuPanel menuPanel) {
        pushMenu(menuPanelArr, menuPanel);
    }

    private void recalcContentLength() {
        if (this.items == null || this.items.length == 0) {
            this.contentLength = this.viewHeight;
        } else {
            int i = 0;
            for (int i2 = 0; i2 < this.items.length; i2++) {
                i += this.items[i2].getCellCount();
            }
            if (i < this.viewHeight) {
                i = this.viewHeight;
            }
            this.contentLength = i;
        }
        int i3 = this.contentLength;
        int i4 = this.viewHeight;
    }

    public final void clearItems() {
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                this.items[i] = null;
            }
            this.items = null;
        }
    }

    public final void addItem(GridView gridView) {
        gridView.setScreen(this);
        GridView[] gridViewArr = new GridView[(this.items != null ? this.items.length + 1 : 1)];
        if (this.items != null) {
            System.arraycopy(this.items, 0, gridViewArr, 0, this.items.length);
        }
        gridViewArr[gridViewArr.length - 1] = gridView;
        gridView.cursor = gridViewArr.length - 1;
        this.items = gridViewArr;
    }

    // z selects the left soft key codes, otherwise the right ones; directional and fire actions never match
    public static boolean isNavKey(int i, int i2, boolean z) {
        if ((z && (i == -6 || i == 21 || i == -21 || i == -202 || i == -1) && isOtherAction(i2)) || (!z && (i == -7 || i == 22 || i == -22 || i == -203 || i == -4) && isOtherAction(i2))) {
            return true;
        }
        return false;
    }

    private static boolean isOtherAction(int i) {
        return (i == 6 || i == 1 || i == 2 || i == 5 || i == 8) ? false : true;
    }

    public boolean handleCustomKey(int i, int i2) {
        return false;
    }

    private boolean inRightSoftArea(int i, int i2) {
        return this.rightSoftArea.contains(i, i2);
    }

    public final boolean inCenterSoftArea(int i, int i2) {
        return this.centerSoftArea.contains(i, i2);
    }

    private boolean inLeftSoftArea(int i, int i2) {
        return this.leftSoftArea.contains(i, i2);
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

    public final SelectionBar getMainMenu() {
        return this.mainMenu;
    }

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

    public static int getScrollBarSpace() {
        if (scrollBarWidth <= 0) {
            return 0;
        }
        return scrollBarWidth + 1;
    }

    public final void setMainMenuItems(MenuPanel[] menuPanelArr) {
        if (menuPanelArr != null) {
            this.mainMenu = new SelectionBar(menuPanelArr, 2, this, this, false, -1, 2);
        } else {
            this.mainMenu = null;
        }
    }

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
        setThumbLength(-1);
        onMenuRefresh();
    }

    public static int getScrollbarWidth() { return getScrollBarWidth(); }

    public static boolean isAudioModeForced() { return initialized; }

    public static int getForcedAudioMode() { return fontSize; }
}
