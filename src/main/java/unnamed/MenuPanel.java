/*
 * Implements a popup panel with three roles, chosen by constructor: a single entry (a selectable
 * row or a separator), a container that measures, scrolls, draws and routes input for a list of
 * entries or for a wrapped text dialog, and a background connection retrier driven by a
 * ServerConnectionController. For lists and dialogs, the constructors measure content and place
 * the panel. render then lays rows out and records each row's screen span. The key, touch, drag
 * and press handlers read those spans to move the highlight, adjust scroll and notify the
 * MenuListener. In the connection role, run or a connector callback decides whether to try the
 * other connection type, waits, and gives up after a bounded number of rounds. Many fields mean
 * different things in each role, so check which constructor built an object before reading one.
 */
package unnamed;

import java.util.Stack;

import com.b.AppMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Runnable lets startConnect run the first connection check on its own thread. ConnectionListener
 * lets retryConnect install this object on the connector, so it receives onStreamReset,
 * onBindResult and onRetry.
 */
public class MenuPanel implements Runnable, ConnectionListener {
    public int width;
    public Font font;
    public int top;
    public int height;
    /**
     * Entries of a list panel, set only by the list constructors; the list methods index it
     * directly and assume it is non-null.
     */
    public MenuPanel[] items;
    /**
     * Panel x in pixels. For an entry with a second icon, it is that icon's y offset from the
     * first icon. In the connection role, it is the round counter, starting at 1.
     */
    public int left;
    /**
     * 1 for a list panel and 2 for a text dialog; render and the input handlers branch on it, and
     * -1 is only a transient value during construction.
     */
    private int mode;
    public MenuListener listener;
    public BaseScreen screen;
    /**
     * Row found under the last handleTouch; handlePress acts only if the release lands on this
     * same row.
     */
    private short hitIndex;
    /**
     * For an entry, the screen y of its top as of the last render. For a list panel, the layout
     * type, where 1 means centered with at least half the screen width.
     */
    public int rowTop;
    public boolean compact;
    /**
     * For a panel, the highlighted entry, or -1 when nothing is selectable. For an entry built
     * with an indent, the extra text indent in pixels, otherwise -1.
     */
    public int index;
    /**
     * For an entry, 1 marks a text row and 2 a separator, and only kind 1 can be hit or selected.
     * For a list or dialog panel, it holds the font size value from Resources.
     */
    public int kind;
    /**
     * List and dialog vertical offset in pixels: 0 at the top and negative when scrolled down. In
     * the connection role, it is the delay in milliseconds before the next retry round.
     */
    public int scroll;
    /**
     * Screen y where content starts below the title bar (top plus rowBottom); render clips to it
     * and all visibility tests use it.
     */
    public int contentTop;
    /**
     * For a panel, the summed height of all entries plus 3 pixels of padding, or the dialog text
     * area height. For an entry, its lines times itemHeight, or the separator thickness.
     */
    public int contentHeight;
    /**
     * For an entry, the screen y of its bottom as of the last render. For a panel, the title bar
     * height (title font height plus 3), or 0 without a title.
     */
    public int rowBottom;
    private Font titleFont;
    private String title;
    /**
     * Entry highlight. On a list panel, render sets it when content is hidden above the view. In
     * the connection role, it records that a non-type-2 bind result was handled.
     */
    public boolean highlighted;
    
    public String label;
    /**
     * On an entry, draws the submenu arrow and lets the side action activate it. On a list panel,
     * handleKey uses it as a guard. In the connection role, it enables retrying.
     */
    public boolean active;
    public Image leftIcon;
    public Image rightIcon;
    /**
     * Entry: x offset of the second icon. Dialog: screen y just below the last drawn line, written
     * by render and -1 until then.
     */
    public int textBottom;
    /**
     * Entry: whether it can be highlighted and acted on. List panel: latched true by render once a
     * scroll arrow appears. Connection role: a type-2 failure was handled.
     */
    public boolean selectable;
    /**
     * Entry: height of one text line in pixels. List panel: requested y to align to (a cursor
     * position), or -1 for none, which alignToCursor may move upward.
     */
    public int itemHeight;
    /**
     * On a list panel, render sets it when content is hidden below the view. In the connection
     * role, it stops any further retry once set.
     */
    public boolean finished;
    /**
     * Pointer y from the previous touch or drag event; handleDrag compares against it to tell drag
     * direction.
     */
    public int lastY;
    
    public App app;
    public String subtitle;
    private int align;
    private int textX;
    public String[] lines;
    /**
     * Entry with an arrow: arrow height (15). Dialog: vertical offset that centers the text in the
     * content area, 0 when the text overflows.
     */
    public int textOffset;
    private int lineHeight;
    /**
     * Dialog: id passed back to the listener, which also picks vertical placement. Entry: its
     * natural width (icon area, widest line, indent and arrow), computed by the list constructor.
     */
    public int actionId;

    /**
     * Anchor row that handleKey starts from when it looks for the next row to bring into view.
     */
    public int scrollStart;

    private ServerConnectionController connector;
    /**
     * Connection role: set once a failure of a non-type-2 connection has been handled; cleared at
     * the start of each round.
     */
    private boolean pending;
    
    /**
     * Listener the connector had before retryConnect took over; every callback hands it back
     * before deciding what to do next.
     */
    private ConnectionListener token;
    
    /**
     * Starts one connection attempt with the given type after a one second pause, routing the
     * outcome back to this object's callbacks.
     */
    private void retryConnect(int type) {
        if (!finished) {
            try {
                // An interrupt only shortens the pause; the attempt still goes ahead.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // continue
            }
            connector.setConnectionType(type);
            connector.pauseSession();
            // The previous listener must be saved before setListener(this) replaces it, or the
            // callbacks could not restore it.
            token = connector.getListener();
            connector.setListener(this);
            connector.openConnection();
        }
    }

    /**
     * Thread body started by startConnect. When the connector is not already active, it enables
     * retrying and begins the first round through scheduleCheck, which does not wait because
     * scroll starts at 0 in this role.
     */
    public void run() {
        try {
            if (!finished && !connector.isActive()) {
                active = true;
                scheduleCheck();
            }
            return;
        } catch (OutOfMemoryError err) {
            App.logError("ServerInitialConnectionManager");
            return;
        } catch (SecurityException sec) {
            connector.stopConnection();
            return;
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * Reports confirmation of a dialog with its actionId; does nothing when no listener was given.
     */
    public final void onSelect() {
        if (listener != null) {
            listener.onMenuConfirm(actionId);
        }
    }

    public final void onCancel() {
        if (listener != null) {
            listener.onMenuCancel(actionId);
        }
    }

    /**
     * Shared base for list and dialog panels: it caches the App instance used for screen sizes and
     * starts as kind 2, which the chained constructors overwrite.
     */
    public MenuPanel() {
        kind = 2;
        app = App.getInstance();
    }

    /**
     * Connection role: round counter 1, and connection type -1 (unresolved), so scheduleCheck asks
     * the connector for a type the first time.
     */
    public MenuPanel(ServerConnectionController connector2) {
        left = 1;
        height = -1;
        connector = connector2;
    }

    /**
     * Clears the finished flag first, otherwise run and every later step would refuse to act.
     */
    public void startConnect() {
        finished = false;
        new Thread(this).start();
    }

    /**
     * Treats the callback as a failed attempt and runs the same decision as onRetry; silent is not
     * read.
     */
    public void reconnect(boolean silent) {
        checkConnection();
    }
    
    public void onRetry() {
        checkConnection();
    }

    /**
     * Entry with a main icon and a second icon drawn at offset (textOffset2, param1) from it. The
     * offsets also widen and heighten the measured icon area. It chains through the icon
     * constructor with 84 as the initial scroll, so type is not kept. compact2 sets selectability
     * and no arrow is drawn.
     */
    public MenuPanel(int type, String label2, Image leftIcon2, Image rightIcon2, int textOffset2, int param1, boolean compact2, boolean compact3) {
        this(84, label2, leftIcon2, compact2, false);
        rightIcon = rightIcon2;
        textBottom = textOffset2;
        left = param1;
    }

    public MenuPanel(int type, String label) {
        this(type, label, false, false);
    }

    /**
     * Entry whose text is indented by 4 plus arrowType pixels when it has no icon. It is always
     * selectable and has no arrow; type, compact2 and finished2 are not used.
     */
    public MenuPanel(int type, String label, int arrowType, boolean compact2, boolean finished2) {
        this(109, label, false, false);
        index = arrowType;
        selectable = true;
        active = false;
    }

    /**
     * Entry with one icon: compact2 becomes selectable and finished2 turns on the submenu arrow.
     */
    public MenuPanel(int type, String label2, Image leftIcon2, boolean compact2, boolean finished2) {
        this(type, label2, false, false);
        leftIcon = leftIcon2;
        selectable = compact2;
        active = finished2;
    }
    
    /**
     * Starting values: left 10, width screen width minus 20, layout type 1, no requested y (-1),
     * not right-adjusted. The list constructor then recomputes width and left from the measured
     * entries.
     */
    public static MenuPanel newList(MenuPanel[] items2, MenuListener listener2, BaseScreen screen2, String title2) {
        return new MenuPanel(items2, listener2, screen2, 10, BaseScreen.getScreenWidth() - 20, title2, false, -1, 1);
    }
    
    public static MenuPanel newButton(int actionType, String bodyText, MenuListener listener2, BaseScreen screen2,
            String title2, String positiveButton, String negativeButton, Image rightIcon2) {
        // The dialog constructor centers the panel horizontally, so this width leaves 10 pixels on
        // each side.
        int screenMargin = BaseScreen.getScreenWidth() - 20;
        return new MenuPanel(actionType, bodyText, listener2, screen2, true, screenMargin, title2, positiveButton, negativeButton, null);
    }

    /**
     * Picks caption strings from the StringTable by actionType: types 4 and 8 get one caption,
     * types 5, 6, 7 and 9 get two, and any other type gets none. The captions and actionType go to
     * the dialog constructor, where actionType also picks the vertical placement.
     */
    public static MenuPanel newDialogButton(int actionType, MenuListener listener2, BaseScreen screen2, String title2, String bodyText) {
        String positiveButton = null;
        String negativeButton = null;
        int screenMargin = BaseScreen.getScreenWidth() - 20;
        switch (actionType) {
            case 4:
            case 8:
                positiveButton = StringTable.getString((short) 42);
                break;
            case 5:
                negativeButton = StringTable.getString((short) 47);
                positiveButton = StringTable.getString((short) 8);
                break;
            case 6:
                negativeButton = StringTable.getString((short) 641);
                positiveButton = StringTable.getString((short) 59);
                break;
            case 7:
                negativeButton = StringTable.getString((short) 370);
                positiveButton = StringTable.getString((short) 59);
                break;
            case 9:
                negativeButton = StringTable.getString((short) 370);
                positiveButton = StringTable.getString((short) 8);
                break;
        }
        return new MenuPanel(actionType, bodyText, listener2, screen2, true, screenMargin, title2, negativeButton, positiveButton, null);
    }

    public final int getLeft() {
        return left;
    }
    
    public final int getWidth() {
        return width;
    }
    
    /**
     * Height of the highlighted entry. Example: 3 wrapped lines with itemHeight 22 give 66.
     * Returns 0 with no entries, no selection or no lines.
     */
    public final int getContentHeight() {
        return (items == null || index < 0 || items[index].lines == null) ? 0 : items[index].itemHeight * items[index].lines.length;
    }
    
    /**
     * Connection role: stops further rounds and restores the initial counter and unresolved type,
     * so a later startConnect begins from scratch.
     */
    public void reset() {
        finished = true;
        active = false;
        scroll = 0;
        left = 1;
        height = -1;
    }

    /**
     * Separators are never hit. The range is inclusive and uses spans from the last render, so hit
     * testing is only right after the panel has been drawn.
     */
    private static boolean isHit(MenuPanel item, int y) {
        return (item.kind != 2 && y >= item.rowTop && y <= item.rowBottom);
    }
    
    public void clearScroll() {
        scroll = 0;
    }

    /**
     * True only when the row is fully inside: its bottom at or above the panel bottom and its top
     * strictly below the content top.
     */
    public boolean isVisibleIn(int areaTop, int areaHeight, int areaContentTop) {
        return (this.rowBottom <= areaTop + areaHeight && this.rowTop > areaContentTop);
    }

    /**
     * Tests whether the row would be fully visible after moving by delta, then restores its
     * recorded span so the next render is unaffected.
     */
    private boolean tryShift(int idx, int delta) {
        MenuPanel item = items[idx];
        int saveBottom = item.rowBottom;
        int saveTop = item.rowTop;
        item.rowBottom += delta;
        item.rowTop += delta;
        boolean visible = item.isVisibleIn(top, height, contentTop);
        item.rowBottom = saveBottom;
        item.rowTop = saveTop;
        return visible;
    }

    /**
     * Corrects a scroll change that would overshoot. If the first row would become fully visible,
     * the list snaps to the top. Otherwise, if the last row would, the scroll is set so the last
     * row ends exactly at the panel bottom.
     */
    private void shiftItems(int oldScroll, int newScroll) {
        int delta = newScroll - oldScroll;
        if (!tryShift(0, delta)) {
            if (tryShift(items.length - 1, delta)) {
                clampScroll(oldScroll);
                return;
            }
        } else {
            scroll = 0;
            return;
        }
    }

    private void clampScroll(int oldScroll) {
        // The recorded rowBottom already includes oldScroll, so subtracting it gives the
        // unscrolled bottom. Example: unscrolled bottom 400 and panel bottom (top+height-1) 299
        // give scroll -101. The result is never positive.
        scroll = -(items[items.length - 1].rowBottom - oldScroll - (top + height - 1));
        if (scroll > 0) {
            scroll = 0;
        }
    }

    /**
     * Clears every highlight, then highlights the first selectable entry, if any, and returns to
     * the top of the list.
     */
    public final void selectFirst() {
        if (items != null) {
            for (int idx = 0; idx < items.length; idx++) {
                items[idx].highlighted = false;
            }
        }
        index = nextSelectable(-1);
        scrollStart = 0;
        if (index != -1) {
            items[index].highlighted = true;
        }
        scroll = 0;
    }

    /**
     * When the proposed space is smaller than the content, the panel is capped to that space plus
     * the title and placed 5 pixels (minY) below the screen content top. It then returns true
     * because the content must scroll. Otherwise the panel keeps its height and placeDefault
     * positions it.
     */
    protected final boolean placeAt(BaseScreen screen, int proposed, int minY) {
        boolean result = false;
        if (proposed < contentHeight) {
            height = proposed + rowBottom;
            top = screen.getContentTop() + minY;
            result = true;
        } else {
            placeDefault();
        }
        // Recomputed in both cases because top may have changed.
        contentTop = top + rowBottom;
        return result;
    }
    
    /**
     * Vertical space runs from the screen content top to 10 pixels above the soft key bar. The
     * panel is then pushed left to stay 11 pixels inside the right edge, but never left of x 2.
     * Example: screen 240, left 150, width 100 give bound 229, so left becomes 129.
     */
    protected boolean layoutSelf(BaseScreen screen) {
        int maxY = app.getScreenHeight() - screen.getSoftKeyBarHeight() - screen.getContentTop() - 10;
        boolean fits = placeAt(screen, maxY - rowBottom, 5);
        int screenWidth = app.getScreenWidth();
        int rightBound = screenWidth - 5 - 1 - 5;
        if (left + width > rightBound) {
            left -= left + width - rightBound;
            if (left < 2) {
                left = 2;
            }
        }
        return fits;
    }

    /**
     * Places the panel at the requested y in itemHeight, lifting it so it ends 5 pixels above the
     * soft key bar. Example: limit 275, y 200, height 100 overflow by 25, so y becomes 175. If
     * lifting would put it within 2 pixels of the content top, it is centered in the view instead.
     */
    protected final void alignToCursor() {
        if (itemHeight >= 0) {
            boolean fits = true;
            if (itemHeight + height > app.getScreenHeight() - screen.getSoftKeyBarHeight() - 5) {
                itemHeight -= itemHeight + height 
                        - (app.getScreenHeight() - screen.getSoftKeyBarHeight() - 5);
                if (itemHeight < screen.getContentTop() + 2) {
                    fits = false;
                }
            }
            if (fits) {
                top = itemHeight;
            } else {
                top = screen.getContentTop() + (screen.getViewHeight() - height) / 2;
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Right-adjusted (compact) lists follow the requested y; all others are centered in the screen
     * view.
     */
    protected void placeDefault() {
        if (compact) {
            alignToCursor();
        } else {
            top = screen.getContentTop() + (screen.getViewHeight() - height) / 2;
        }
    }
    
    /**
     * Sets the title bar height in rowBottom. For layout type 1, the panel height is also rebuilt
     * as content plus title. The title font must be loaded before any placement, because placement
     * reads rowBottom.
     */
    private void loadFont() { 
        titleFont = Resources.getFont(kind);
        if (title != null) {
            rowBottom = titleFont.getHeight() + 3;
            Resources.getBaseline(titleFont);
            if (rowTop == 1) {
                height = contentHeight + rowBottom;
            }
        }
    }

    /**
     * Must run before entries are measured, because measuring wraps text with this font.
     */
    protected void initFont() { 
        kind = Resources.getFontSize();
        font = Resources.getPlainFont(kind);
    }

    /**
     * Counts selectable text rows and stops at the second one; handleKey uses this to choose
     * between moving the highlight and scrolling page by page.
     */
    public final boolean hasMultipleSelectable() {
        int searchCount = 0;
        for (int searchIdx = 0; searchIdx < items.length; ++searchIdx) {
            if (items[searchIdx].kind == 1 && items[searchIdx].selectable && ++searchCount > 1) {
                break;
            }
        }
        if (searchCount > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches forward from the entry after from and wraps to the start. Example with 5 entries
     * and from 2: it checks 3 and 4, then 0 to 2. A from of -1, or of the last index, starts at 0.
     * Returns -1 when nothing is selectable.
     */
    public final int nextSelectable(int from) {
        int search = 0;
        if (from >= 0 && from < items.length - 1) {
            search = from + 1;
        }
        if (items == null) {
            return -1;
        }
        int selectable = -1;
        for (int i = search; i < items.length; ++i) {
            if (items[i].kind == 1 && items[i].selectable) {
                selectable = i;
                break;
            }
        }
        if (search != 0 && selectable == -1) {
            for (int i = 0; i < search; ++i) {
                if (items[i].kind == 1 && items[i].selectable) {
                    selectable = i;
                    break;
                }
            }
        }
        return selectable;
    }

    /**
     * Searches backward from the entry before from and wraps to the end. Example with 5 entries
     * and from 2: it checks 1 and 0, then 4 and 3. A from of 0 starts at the last entry, and a
     * negative from starts at entry 0.
     */
    public final int prevSelectable(int from) {
        int start = 0;
        if (from >= 0) {
            if (from <= 0) {
                start = items.length - 1;
            } else {
                start = from - 1;
            }
        }
        if (items == null) {
            return -1;
        }
        int found = -1;
        if (start > items.length || start < 0) {
            start = items.length - 1;
        }
        int i = start;
        while (i >= 0) {
            if (items[i].kind == 1 && items[i].selectable) {
                found = i;
                break;
            }
            i--;
        }
        if ((start != items.length - 1) && (found == -1)) {
            int idx = items.length - 1;
            while (idx > start) {
                if ((items[idx].kind == 1) && (items[idx].selectable)) {
                    found = idx;
                    break;
                }
                idx--;
            }
        }
        return found;
    }

    /**
     * Turns vertical drags into single forward or backward steps through handleKey once the
     * pointer passes the highlighted row's recorded top or bottom. In list mode with a selection
     * it returns true even when nothing moved.
     */
    public final boolean handleDrag(int x, int y) {
        boolean handled = false;
        if (index != -1) {
            if (mode == 1) {
                MenuPanel item = items[index];
                if ((selectable) && (x > left) && (x < left + width)) {
                    boolean flag = false;
                    // When render has shown scroll arrows, the drag zone reaches 20 pixels above
                    // the panel while content is hidden above, and 20 pixels below while content
                    // is hidden below.
                    if ((y > top - 20) && (y < top) && (highlighted)) {
                        flag = true;
                    } else if ((y > top + height) && (y < top + height + 20) && (finished)) {
                        flag = true;
                    } else if ((y > top + 1) && (y < top + height)) {
                        flag = true;
                    }
                    if (flag) {
                        if ((y > lastY) && (y > item.rowBottom)) {
                            handleKey(0, 6);
                            App.requestRepaint();
                        } else if ((y < lastY) && (y < item.rowTop)) {
                            handleKey(0, 1);
                            App.requestRepaint();
                        }
                    }
                } else if ((x > left) && (x < left + width) && (y > top) && (y < top + height)) {
                    if ((index != items.length - 1) && (y > lastY) && (y > item.rowBottom)) {
                        handleKey(0, 6);
                        App.requestRepaint();
                    } else if ((index != 0) && (y < lastY) && (y < item.rowTop)) {
                        handleKey(0, 1);
                        App.requestRepaint();
                    }
                }
                handled = true;
            }
            // Updated on every drag event so the next event compares against this one.
            lastY = y;
            return handled;
        }
        return false;
    }

    /**
     * Second half of a tap: it fires the listener only if the row under the release is the row
     * handleTouch recorded and that row is selectable. It returns true when any row is hit,
     * whether or not the listener fired.
     */
    public final boolean handlePress(int x, int y) {
        if ((mode == 1) && (x > left) && (x < left + width) && (y > top) && (y < top + height)) {
            for (int idx = 0; idx < items.length; ++idx) {
                MenuPanel item = items[idx];
                if (isHit(item, y)) {
                    if ((hitIndex == idx) && (item.selectable)) {
                        listener.onItem(items[idx]);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * First half of a tap: it records the row under the pointer, closes any menus or dialogs
     * stacked above this panel, and moves the highlight to the row if it is selectable.
     */
    public final boolean handleTouch(int x, int y) {
        lastY = y;
        if ((mode == 1) && (x > left) && (x < left + width) && (y > top) && (y < top + height)) {
            int hitIdx = -1;
            for (int idx = 0; idx < items.length; ++idx) {
                MenuPanel item = items[idx];
                if (isHit(item, y)) {
                    hitIdx = idx;
                    hitIndex = (short) idx;
                    break;
                }
            }
            if (hitIdx != -1) {
                // clear menu and dialog stack to appropriate state
                boolean preserveStackMenu = false;
                // Touching the main menu closes every menu opened from it.
                if (App.getCurrentScreen().getMainMenu() == this) {
                    App.getCurrentScreen().clearMenus();
                } else {
                    // Pops only the menus stacked above this one; this panel and those below stay
                    // open.
                    Stack menuStack = App.getCurrentScreen().getMenuStack();
                    if (menuStack != null) {
                        int matchIdx = -1;
                        int size = menuStack.size();
                        for (int chk = size - 1; chk >= 0; --chk) {
                            MenuPanel item = (MenuPanel)menuStack.elementAt(chk);
                            if (item == this) {
                                matchIdx = chk;
                                preserveStackMenu = true;
                                break;
                            }
                        }
                        if (matchIdx >= 0) {
                            for (int chk = size - 1; chk > matchIdx; --chk) {
                                menuStack.pop();
                            }
                        }
                    }
                }
                // When this panel was not found on the menu stack, the dialog stack is trimmed
                // above it the same way.
                if (!preserveStackMenu) {
                    Stack dlgStack = App.getCurrentScreen().getDialogStack();
                    if (dlgStack != null) {
                        int matchIdx = -1;
                        int size = dlgStack.size();
                        for (int chk = size - 1; chk >= 0; --chk) {
                            MenuPanel item = (MenuPanel)dlgStack.elementAt(chk);
                            if (item == this) {
                                matchIdx = chk;
                                break;
                            }
                        }
                        if (matchIdx >= 0) {
                            for (int chk = size - 1; chk > matchIdx; --chk) {
                                dlgStack.pop();
                            }
                        }
                    }
                }
                if (items != null) {
                    if (items[hitIdx].selectable) {
                        items[index].highlighted = false;
                        index = hitIdx;
                        items[index].highlighted = true;
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Handles keys for list panels (stepping and activation) and for dialogs (text scrolling).
     * Action 6 steps forward and action 1 steps back, matching the down and up drags that
     * handleDrag sends.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        if (mode == 1) {
            // Keys 56 and 50 are excluded here even when they map to these actions.
            if ((gameAction == 6 && keyCode != 56) || (gameAction == 1 && keyCode != 50)) {
                boolean scrolled = false;
                int saveIndex = index;
                int lastIdx = items.length - 1;
                if (gameAction == 6) {
                    scrolled = true;
                    // Steps run only while active is true; it is cleared during the step and set
                    // again at the end.
                    if (active) {
                        active = false;
                        // When the first and last rows are both fully visible, no scrolling is
                        // needed, and the highlight moves forward without wrapping.
                        if (items[0].isVisibleIn(top, height, contentTop) && items[lastIdx].isVisibleIn(top, height, contentTop)) {
                            int nextIdx = nextSelectable(index);
                            if (nextIdx < index) {
                                nextIdx = index;
                            }
                            index = nextIdx;
                        } else {
                            if (hasMultipleSelectable()) {
                                int oldScroll = scroll;
                                index = nextSelectable(index);
                                int visIdx = -1;
                                // Finds the first text row at or after the anchor that is not
                                // fully visible, which is the next row that scrolling should
                                // reveal.
                                if (scrollStart != lastIdx) {
                                    for (int s = scrollStart; s < items.length; ++s) {
                                        if (((items[s].kind != 1) || (items[s].isVisibleIn(top, height, contentTop)))) {
                                            continue;
                                        }
                                        visIdx = s;
                                        break;
                                    }
                                }
                                scrollStart = visIdx;
                                // The search wrapped while hidden rows remain below, so the
                                // highlight stays put and the view scrolls until that row ends at
                                // the panel bottom.
                                if ((index < saveIndex) && (scrollStart != -1)) {
                                    index = saveIndex;
                                    scroll -= items[scrollStart].rowBottom + 1 - (top + height - 1);
                                    shiftItems(oldScroll, scroll);
                                } else if ((index > saveIndex) || (scrollStart != -1)) {
                                    // If the new entry is already visible, only the highlight
                                    // moves.
                                    if (items[index].isVisibleIn(top, height, contentTop)) {
                                        scrollStart = index;
                                    } else if ((scrollStart != 0) && (scrollStart > index)) {
                                        scrollStart = index;
                                        scroll -= items[index].rowBottom + 1 - (top + height - 1);
                                        shiftItems(oldScroll, scroll);
                                    } else if (scrollStart <= index) {
                                        int delta;
                                        if (scrollStart != 0) {
                                            delta = -(items[scrollStart].rowBottom + 1 - (top + height - 1));
                                            scroll += delta;
                                            shiftItems(oldScroll, scroll);
                                        } else {
                                            delta = -scroll;
                                            scroll = 0;
                                        }
                                        // If the scroll did not bring the new entry into full
                                        // view, the highlight goes back to the previous entry.
                                        if (!tryShift(index, delta)) {
                                            index = saveIndex;
                                        }
                                    }
                                } else {
                                    // No hidden rows remain and the search wrapped, so the view
                                    // returns to the top with the wrapped-to first selectable
                                    // entry.
                                    scrollStart = 0;
                                    scroll = 0;
                                    int n3 = scroll;
                                }
                            } else {
                                // With at most one selectable entry, the key pages instead. It
                                // finds the next row after the anchor that is not fully visible
                                // and scrolls it into view, or returns to the top when every
                                // remaining row is visible.
                                int oldScroll = scroll;
                                boolean hidden = false;
                                scrollStart++;
                                while ((!hidden) && (scrollStart <= lastIdx)) {
                                    if (!items[scrollStart].isVisibleIn(top, height, contentTop)) {
                                        hidden = true;
                                        continue;
                                    }
                                    scrollStart++;
                                }
                                if (!hidden) {
                                    scrollStart = 0;
                                }
                                if (scrollStart != 0) {
                                    scroll -= items[scrollStart].rowBottom + 1 - (top + height) - 1;
                                } else {
                                    scroll = 0;
                                }
                                shiftItems(oldScroll, scroll);
                            }
                        }
                    }
                } else if (gameAction == 1) {
                    scrolled = true;
                    if (active) {
                        active = false;
                        // Backward counterpart of the forward step: when everything is visible,
                        // the highlight moves back without wrapping past the first entry.
                        if (items[0].isVisibleIn(top, height, contentTop) && items[lastIdx].isVisibleIn(top, height, contentTop)) {
                            int prevIdx = prevSelectable(index);
                            if (prevIdx > index) {
                                prevIdx = index;
                            }
                            index = prevIdx;
                        } else {
                            if (hasMultipleSelectable()) {
                                int oldScroll = scroll;
                                index = prevSelectable(index);
                                int visIdx = -1;
                                if (scrollStart != 0) {
                                    for (int s = scrollStart; s >= 0; --s) {
                                        if ((items[s].kind != 1) || (items[s].isVisibleIn(top, height, contentTop))) {
                                            continue;
                                        }
                                        visIdx = s;
                                        break;
                                    }
                                }
                                scrollStart = visIdx;
                                if ((index > saveIndex) && (scrollStart != -1)) {
                                    index = saveIndex;
                                    // Moves the hidden row down until its top sits 2 pixels below
                                    // the content top. Example: content top 50 and rowTop 20 add
                                    // 32 to scroll.
                                    scroll += contentTop - items[scrollStart].rowTop + 2;
                                    shiftItems(oldScroll, scroll);
                                } else if ((index < saveIndex) || (scrollStart != -1)) {
                                    if (items[index].isVisibleIn(top, height, contentTop)) {
                                        scrollStart = index;
                                    } else if ((scrollStart != lastIdx) && (scrollStart < index)) {
                                        scrollStart = index;
                                        scroll += contentTop - items[index].rowTop + 2;
                                        shiftItems(oldScroll, scroll);
                                    } else if (scrollStart >= index) {
                                        int delta = 0;
                                        if (scrollStart != lastIdx) {
                                            if (scrollStart != 0) {
                                                delta = contentTop - items[scrollStart].rowTop + 2;
                                                scroll += delta;
                                                shiftItems(oldScroll, scroll);
                                            } else {
                                                delta = -scroll;
                                                scroll = 0;
                                            }
                                        } else {
                                            // At the last anchor, scrolling back clamps so the
                                            // last row stays on the panel bottom.
                                            clampScroll(oldScroll);
                                        }
                                        if (!tryShift(index, delta)) {
                                            index = saveIndex;
                                        }
                                    }
                                } else {
                                    // The search wrapped to the end with nothing hidden above, so
                                    // the view jumps to the end of the list.
                                    scrollStart = lastIdx;
                                    clampScroll(oldScroll);
                                    int n6 = scroll;
                                }
                            } else {
                                // Backward paging: it finds the previous row that is not fully
                                // visible and aligns its top just below the content top, or jumps
                                // to the end when none is hidden.
                                int oldScroll = scroll;
                                boolean hidden = false;
                                scrollStart--;
                                while ((!hidden) && (scrollStart >= 0)) {
                                    if ((items[scrollStart].isVisibleIn(top, height, contentTop))) {
                                        scrollStart--;
                                        continue;
                                    }
                                    hidden = true;
                                }
                                if (!hidden) {
                                    scrollStart = lastIdx;
                                }
                                if (scrollStart != lastIdx) {
                                    scroll -= items[scrollStart].rowTop - contentTop - 2;
                                } else {
                                    scroll -= items[scrollStart].rowBottom + 1 - (top + height) - 1;
                                }
                                shiftItems(oldScroll, scroll);
                            }
                        }
                    }
                }
                // The highlight is swapped only when the selection actually changed, so a blocked
                // step leaves it unchanged.
                if (index != saveIndex) {
                    items[index].highlighted = true;
                    items[saveIndex].highlighted = false;
                }
                active = true;
                return scrolled;
            }
            // The side action only opens entries that draw an arrow. Mirror mode 1 swaps which
            // action counts as that side, so the direction follows the mirroring.
            if (((MirroredGraphics.mirrorMode == 0) && (gameAction == 5)) || ((MirroredGraphics.mirrorMode == 1) && (gameAction == 2))) {
                if (listener != null && index >= 0 && items[index].kind == 1 && items[index].active) {
                    listener.onItem(items[index]);
                    return true;
                }
            } else if (((gameAction == 8) && (keyCode != 53)) || (keyCode == BaseScreen.selectKey) || (BaseScreen.isNavKey(keyCode, gameAction, true))) {
                if (listener != null && index >= 0 && items[index].kind == 1) {
                    listener.onItem(items[index]);
                    return true;
                }
            }
        } else if (mode == 2) {
            if ((gameAction == 6 && keyCode != 56)) {
                if (textBottom != -1 && textBottom > top + height) {
                    int skip = font.getHeight();
                    if (skip > textBottom - (top + height)) {
                        skip = textBottom - (top + height);
                    }
                    scroll -= skip;
                }
            } else {
                // Upward scrolling stops at 0. Example: scroll -10 with font 16 moves by 10 to
                // reach 0.
                if ((gameAction == 1) && (keyCode != 50) && (scroll < 0)) {
                    int skip = font.getHeight();
                    if (skip > -scroll) {
                        skip = -scroll;
                    }
                    scroll += skip;
                    return true;
                }
            }
            // Every key is reported as consumed while a dialog is shown.
            return true;
        }
        return false;
    }
    
    /**
     * Starts a round: it clears all per-round failure flags, waits scroll milliseconds, and then
     * tries a connection. It tries only if retrying is enabled, not finished, and the connector is
     * neither connected nor connecting.
     */
    private void scheduleCheck() {
        pending = false;
        selectable = false;
        highlighted = false;
        compact = false;
        if (scroll > 0) {
            try {
                Thread.sleep(scroll);
            } catch (InterruptedException e) {
                // proceed regardless
            }
        }
        if (active && !finished && !connector.isConnected() && !connector.isConnecting()) {
            if (height == -1) {
                // The type is resolved once and kept across rounds; reset returns it to -1.
                height = connector.resolveConnectionType();
            }
            retryConnect(height);
        }
    }
    
    /**
     * Successful restart: it hands the listener back, resumes the session, and resets the round
     * counter and delay so later failures start fresh.
     */
    public void onStreamReset() {
        if (!finished) {
            pending = false;
            selectable = false;
            left = 1;
            connector.setListener(token);
            connector.resumeSession();
            scroll = 0;
        }
    }
    
    /**
     * Same alternation as checkConnection but with its own flags. A type-2 result marks compact
     * and tries type 1; any other marks highlighted and tries type 2. Once both have been seen,
     * the connector's bind flags are cleared.
     */
    public void onBindResult() {
        connector.setListener(token);
        connector.stopAll();
        switch (connector.getConnectionType()) {
            case 2:
                compact = true;
                if (!highlighted) {
                    retryConnect(1);
                }
                break;
            default:
                highlighted = true;
                if (!compact) {
                    retryConnect(2);
                }
                break;
        }
        if (highlighted && compact) {
            connector.clearBindFlags();
        }
    }

    /**
     * Handles a failed attempt. The other connection type is tried once per round, and when both
     * types have failed, either a new round is scheduled or the retrier gives up.
     */
    private void checkConnection() {
        if (!finished && active) {
            connector.setListener(token);
            connector.stopAll();
            switch (connector.getConnectionType()) {
                case 2:
                    selectable = true;
                    if (!pending) {
                        retryConnect(1);
                    }
                    break;
                default:
                    pending = true;
                    if (!selectable) {
                        retryConnect(2);
                    }
                    break;
            }
            if (active && !finished) {
                // Both types failed this round. With left starting at 1, the first two failed
                // rounds raise it to 2 and 3 and schedule a new round after 5000 ms. The third
                // raises it to 4, and the retrier gives up.
                if (pending && selectable) {
                    scroll = 5000;
                    left++;
                    if (left <= 3) {
                        if (App.getInstance().dg() != null) {
                            App.getInstance().dg().ao();
                        }
                        scheduleCheck();
                    } else {
                        // Giving up restores the counter and delay, marks the retrier finished so
                        // no callback restarts it, stops the connector and refreshes its session.
                        left = 1;
                        scroll = 0;
                        active = false;
                        finished = true;
                        connector.stopAll();
                        connector.refreshSession();
                    }
                }
            }
        }
    }

    /**
     * Text row (kind 1), selectable by default. initialScroll is kept in scroll and active2 turns
     * on the arrow. The kind 2 assignment is overwritten below.
     */
    public MenuPanel(int initialScroll, String label2, boolean flag, boolean active2) {
        scroll = -1;
        label = "";
        kind = 2;
        selectable = true;
        index = -1;
        kind = 1;
        scroll = initialScroll;
        this.label = label2;
        active = active2;
        // Two device model prefixes set compact or finished. The more specific prefix is checked
        // first, because it also matches the shorter one. render then nudges text up or down by
        // these flags.
        if (AppMidlet.getModel() != null) {
            compact = AppMidlet.getModel().toLowerCase().startsWith("nokia6230i");
            if (!compact) {
                finished = AppMidlet.getModel().toLowerCase().startsWith("nokia6230");
            }
        }
    }

    /**
     * Separator entry (kind 2); it is never hit, highlighted or counted as selectable.
     */
    public MenuPanel(boolean flag) {
        scroll = -1;
        label = "";
        kind = 2;
        selectable = true;
        index = -1;
        kind = 2;
        if (AppMidlet.getModel() != null) {
            compact = AppMidlet.getModel().toLowerCase().startsWith("nokia6230i");
            if (!compact) {
                finished = AppMidlet.getModel().toLowerCase().startsWith("nokia6230");
            }
        }
    }

    /**
     * List panel with a title. The measuring constructor runs first, and then this switches to
     * list mode and resets the scroll and touch state. The title height must be known before
     * layoutSelf decides placement.
     */
    public MenuPanel(MenuPanel [] items2, MenuListener actionListener2, BaseScreen screen2, int left2, int width2,
        String title2, boolean rightAdjusted, int isMenu, int isDialog) {
        this(items2, actionListener2, screen2, left2, width2, isDialog, rightAdjusted);
        mode = -1;
        textOffset = 0;
        rowBottom = 0;
        active = true;
        textBottom = -1;
        hitIndex = -1;
        selectable = false;
        finished = false;
        highlighted = false;

        mode = 1;
        title = title2;
        // Requested y, or -1, later used by alignToCursor when the list is right-adjusted.
        itemHeight = isMenu;
        loadFont();
        layoutSelf(screen2);
    }
    
    /**
     * Text dialog: it starts at the full available height, wraps the body text, then shrinks and
     * re-places the panel when the text needs less room.
     */
    public MenuPanel(int actionId2, String label2, MenuListener actionListener2, BaseScreen screen2, boolean flag, int width2,
            String title2, String positiveButton, String negativeButton, Image rightArrow) {
        this();
        mode = -1;
        active = true;
        textBottom = -1;
        hitIndex = -1;
        actionId = actionId2;
        mode = 2;
        title = title2;
        screen = screen2;
        align = 17;
        subtitle = positiveButton;
        this.label = negativeButton;
        listener = actionListener2;
        rightIcon = rightArrow;
        kind = Resources.getFontSize();
        font = Resources.getPlainFont(kind);
        // Available height: from the content top to 10 pixels above the soft key bar.
        height = app.getScreenHeight() - screen2.getSoftKeyBarHeight() - screen2.getContentTop() - 10;
        // Must run before contentHeight and contentTop, which subtract the title bar height.
        loadFont();
        contentHeight = height - rowBottom;
        width = width2;
        top = screen2.getContentTop() + 5;
        left = (app.getScreenWidth() - width) / 2;
        contentTop = top + rowBottom;

        // Lines are drawn at the horizontal center using the align anchor.
        textX = left + width / 2;
        Image im3 = rightIcon;
        lineHeight = font.getHeight();
        if (label2 != null) {
            label2 = label2.trim();
            lines = ContactsView.wrapText(label2, font, width - 4, width - 4, true);
            int textHeight = lineHeight * lines.length;
            // Example: line height 15, 3 lines and a title bar of 18 give 45+18+8 = 71 pixels.
            int totalHeight = textHeight + rowBottom + 8;
            if (height > totalHeight) {
                height = totalHeight;
                // actionId 1 docks 2 pixels above the soft key bar, the listed ids center in the
                // view, and any other id keeps top at content top plus 5.
                switch (actionId) {
                    case 1:
                        top = BaseScreen.getScreenHeight() - screen2.getSoftKeyBarHeight() - height - 2;
                        break;
                    case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
                    case 12: case 13: case 14: case 15: case 16: case 18:
                        top = screen.getContentTop() + (screen.getViewHeight() - height) / 2;
                        break;
                }
                contentTop = top + rowBottom;
                contentHeight = height - rowBottom;
            }
            // Centers short text in the content area; text taller than the area starts at 0 and is
            // reached by scrolling.
            textOffset = (height - rowBottom - textHeight) / 2;
            if (textOffset < 0) {
                textOffset = 0;
            }
        } else {
            lines = null;
        }

    }

    /**
     * Measures every entry, then sizes the panel to its content and anchors it above the soft key
     * bar. Callers that want another placement re-place it afterwards, as the titled constructor
     * does.
     */
    public MenuPanel(MenuPanel[] entryArray, MenuListener actionListener2, BaseScreen screen2, int left2,
            int width2, int layoutType, boolean rightAdjusted) {
        this();
        int maxIdx;
        int totalWidth;
        items = entryArray;
        listener = actionListener2;
        screen = screen2;
        rowTop = layoutType;
        compact = rightAdjusted;
        // Non-positive left or width keep their defaults; width then serves as the wrapping width
        // for entries.
        if (left2 > 0) {
            left = left2;
        }
        if (width2 > 0) {
            width = width2;
        }
        // Runs before measuring, so the highlight index is already set.
        selectFirst();
        initFont();

        for (int idx = 0; idx < items.length; ++idx) {
            MenuPanel menuItem = items[idx];
            items[idx].width = idx;
            menuItem = items[idx];
            Font area = font;
            int areaWidth = width;
            if (menuItem.kind == 1) {
                if (menuItem.label != null) {

                    int previewWidth = 0;
                    int previewHeight = 0;
                    boolean hasPreview = false;
                    int extraSize = 0;

                    // The icon area is the main icon, grown to cover the second icon at its
                    // offsets. A non-zero width gains 6 pixels plus 4 more reserved from the text
                    // width.
                    if (menuItem.leftIcon != null) {
                        hasPreview = true;
                        previewHeight = menuItem.leftIcon.getHeight();
                        previewWidth = menuItem.leftIcon.getWidth();
                        if (menuItem.rightIcon != null) {
                            if (previewWidth <= menuItem.textBottom + menuItem.rightIcon.getWidth()) {
                                previewWidth = menuItem.textBottom + menuItem.rightIcon.getWidth();
                            }
                            if (previewHeight <= menuItem.left + menuItem.rightIcon.getHeight()) {
                                previewHeight = menuItem.left + menuItem.rightIcon.getHeight();
                            }
                        }
                        if (previewWidth > 0) {
                            extraSize = 4;
                            previewWidth += 6;
                        }
                    }
                    // Rows are as tall as the icon plus 4 when it exceeds the font, otherwise one
                    // and a half font heights. Example: font 13 gives 19, which the next step
                    // rounds to 20.
                    if (hasPreview && previewHeight > area.getHeight()) {
                        menuItem.itemHeight = previewHeight + 4;
                    } else {
                        menuItem.itemHeight = area.getHeight() * 3 / 2;
                    }
                    if (menuItem.itemHeight % 2 != 0) {
                        menuItem.itemHeight++;
                    }
                    // Example: width 220 with a 24 pixel icon gives 220-30-4-12 = 174 pixels for
                    // text.
                    int availWidth = areaWidth - previewWidth - extraSize - 12;
                    menuItem.lines = ContactsView.wrapText(menuItem.label, area, availWidth, availWidth, true);
                    if (menuItem.lines != null) {
                        for (int j = 0; j < menuItem.lines.length; ++j) {
                            // Each wrapped line is also cut to the width, so no line can overrun
                            // the row.
                            menuItem.lines[j] = ContactsView.truncateText(area, availWidth, menuItem.lines[j]);
                        }
                        int maxW = 0;
                        menuItem.contentHeight = menuItem.lines.length * menuItem.itemHeight;
                        maxW = area.stringWidth(menuItem.lines[0]);
                        for (int j = 0; j < menuItem.lines.length; j++) {
                            if (area.stringWidth(menuItem.lines[j]) <= maxW) {
                                continue;
                            }
                            maxW = area.stringWidth(menuItem.lines[j]);
                        }
                        // Natural width: icon area, plus the widest line, plus the indent value.
                        // An arrow adds 10 more, and textOffset 15 becomes the arrow height.
                        menuItem.actionId = previewWidth + maxW + menuItem.index;
                        if (menuItem.active) {
                            menuItem.textOffset = 15;
                            menuItem.height = 10;
                            menuItem.actionId += menuItem.height;
                        }
                    } else {
                        menuItem.contentHeight = menuItem.itemHeight;
                    }
                }
                continue;
            }
            // Separators are a quarter of the font height, made odd so the line drawn at the
            // middle has equal space above and below. Example: 16/4 = 4 becomes 3.
            menuItem.contentHeight = area.getHeight() / 4;
            if (menuItem.contentHeight % 2 == 0) {
                menuItem.contentHeight--;
            }
        }
        // now iterate to calculate full height
        if (items.length != 0) {
            // The 3 extra pixels are padding around the rows.
            contentHeight = 3;
            for (int j = 0; j < items.length; ++j) {
                contentHeight += items[j].contentHeight;
            }
            height = contentHeight;
            for (int j = (maxIdx = totalWidth = 0); j < items.length; ++j) {
                if (items[j].kind != 1) {
                    continue;
                }
                int cd = items[j].actionId + maxIdx;
                if (cd > totalWidth) {
                    totalWidth = cd;
                }
            }
            // Panel width is the widest entry plus 12. It is capped at screen width minus 20, and
            // layout type 1 raises it to at least half the screen.
            width = totalWidth + 12;
            
            int halfScreenWidth = screen.getScreenWidth() / 2;
            if (width <= screen.getScreenWidth() - 20) {
                if (rowTop == 1 && width < halfScreenWidth) {
                    width = halfScreenWidth;
                }
            } else {
                width = screen.getScreenWidth() - 20;
            }
            // Layout type 1 centers unless right-adjusted; a left of -1 becomes 2.
            if (left != -1) {
                if (rowTop == 1 && compact == false) {
                        left = (screen.getScreenWidth() - width) / 2;
                }
            } else {
                left = 2;
            }
            // Anchored 3 pixels above the soft key bar; the titled constructor moves it
            // afterwards.
            top = app.getScreenHeight() - screen.getSoftKeyBarHeight() - height - 3;
        } else {
            // With no entries the panel has no size.
            width = 0;
            height = 0;
        }
        
    }

    /**
     * Draws the panel and, as a side effect, records each entry's rowTop and rowBottom and the
     * panel's scroll-indicator flags. The touch, drag and key handlers depend on these, so they
     * are only correct after a render.
     */
    public final void render(MirroredGraphics g) {
        g.setColor(16513531);
        boolean bd = false;
        boolean ed = false;
        g.fillRect(left, top, width, height);
        // Clipping to the content area keeps scrolled rows from drawing over the title bar.
        g.setClip(left, contentTop + 1, width + 2, height - 2 - rowBottom);

        switch (mode) {
            case 1:
                MenuPanel item;
                Font f;
                int tk;
                int lf;
                int wd;
                int layoutType;
                // Rows start 2 pixels below the content top, shifted by the (negative) scroll.
                int yy = contentTop + 2 + scroll;
                for (int idx = 0; idx < items.length; ++idx) {
                    int textY;
                    int bm;
                    item = items[idx];
                    f = font;
                    tk = kind;
                    lf = left;
                    wd = width;
                    layoutType = rowTop;
                    // Spans are stored before drawing, in scrolled screen coordinates, and hit
                    // testing and visibility tests read them.
                    item.rowTop = yy;
                    item.rowBottom = yy + item.contentHeight;
                    switch (item.kind) {
                        case 1:
                            int fillWidth = wd - 3;
                            if (item.highlighted) {
                                g.setColor(6724044);
                                g.fillRect(lf + 2, yy, fillWidth, item.contentHeight);
                                g.setColor(16777215);
                            } else {
                                g.setColor(0);
                            }
                            textY = yy + 1;
                            g.setFont(f);
                            // Device flags from the entry constructor nudge text down 2 pixels,
                            // but only when the panel's font size value is 1, or up 1 pixel.
                            if (((item.finished) && (tk == 1))) {
                                textY += 2;
                            } else if (item.compact) {
                                textY--;
                            }
                            bm = 0;
                            // Arrow geometry: dv = (itemHeight - 15)/2, made odd; itemHeight 22
                            // gives 3. drawArrow gets points at x h (12 pixels inside the right
                            // edge) spanning rows yy+3 to yy+17, and a third point 8 pixels right
                            // at the middle, yy+10.
                            if (item.active) {
                                int dv = item.itemHeight - item.textOffset;
                                dv /= 2;
                                if (dv % 2 == 0) {
                                    dv++;
                                }
                                int lx = yy;
                                int rx = lx;
                                lx += dv;
                                rx += dv + item.textOffset - 1;
                                int mx = lx + (item.textOffset >> 1);
                                int h = lf + wd - item.height - 2;
                                int u = h + item.height - 2;
                                if (!item.highlighted) {
                                    g.setColor(0);
                                } else {
                                    g.setColor(16777215);
                                }
                                ContactsView.drawArrow(g, h, lx, h, rx, u, mx);
                            }
                            Image lbl = null;
                            // The icon is centered in the first line and the text moves right by
                            // the icon height plus 4. When the icon is taller than the font, the
                            // text is centered against it.
                            if (item.leftIcon != null) {
                                lbl = item.leftIcon;
                                int ly = lbl.getHeight();
                                int sk = yy + (item.itemHeight - ly) / 2;
                                bm = ly + 4;
                                g.drawImage(lbl, lf + 6, sk, 20);
                                if (f.getHeight() < ly) {
                                    textY = sk + ((ly - f.getHeight()) / 2);
                                }
                                if (item.rightIcon != null) {
                                    g.drawImage(item.rightIcon, lf + 6 + item.textBottom, sk + item.left, 20);
                                }
                            } else if (item.index != -1) {
                                bm = 4 + item.index;
                            }
                            // Non-selectable rows use a separate color regardless of highlight.
                            if (item.selectable) {
                                if (!item.highlighted) {
                                    g.setColor(0);
                                } else {
                                    g.setColor(16777215);
                                }
                            } else {
                                g.setColor(11053224);
                            }
                            // A single line is centered vertically in its row; several lines stack
                            // from textY, one itemHeight apart.
                            if (item.lines != null && item.lines.length == 1) {
                                g.drawText(item.lines[0], lf + 6 + bm,
                                        yy + (item.itemHeight - f.getHeight()) / 2, 20);
                                yy += item.itemHeight;        
                            } else {
                                for (int k = 0; item.lines != null && k < item.lines.length; ++k) {
                                    g.drawText(item.lines[k], lf + 6 + bm, textY, 20);
                                    textY += item.itemHeight;
                                    yy += item.itemHeight;
                                }
                            }
                            break;
                        case 2:
                            g.setColor(10066329);
                            g.drawLine(lf + 6, yy + item.contentHeight / 2, lf + 6 + (wd - 12),
                                    yy + item.contentHeight / 2);
                            yy += item.contentHeight;
                            break;

                    }
                }

                // Content is hidden above when the first row starts above the content top, and
                // below when the last row ends past the panel bottom.
                if (items != null && items.length > 0) {
                    item = items[0];
                    bd = false;
                    if (item.rowTop < contentTop) {
                        bd = true;
                    }
                    item = items[items.length - 1];
                    ed = false;
                    if (item.rowBottom > top + height) {
                        ed = true;
                    }
                }
                break;
            case 2:
                g.setFont(font);
                int dy = contentTop + 2 + scroll + textOffset;
                
                Image micon = rightIcon;
                if (lines != null) {
                    g.setColor(0);
                    for (int i = 0; i < lines.length; ++i) {
                        g.drawText(lines[i], textX, dy, align);
                        if (i == lines.length - 1) {
                            // Stored so handleKey knows how far the dialog text can still scroll.
                            textBottom = dy + font.getHeight();
                        }
                        if ((i == 0) && (scroll < 0)) {
                            bd = true;
                        }
                        if ((i == lines.length - 1) && (textBottom > top + height)) {
                            ed = true;
                        }
                        dy += lineHeight;
                    }
                }
                break;
        }
        
        // Clipping is widened again so the title and frame can be drawn outside the content area.
        g.setClip(0, 0, screen.getScreenWidth(), screen.getScreenHeight());
        if (title != null) {
            if (mode == 1) {
                // Lists and dialogs use different gradients behind the title.
                Resources.drawGrayGradient(g, left + 1, top, width - 1, rowBottom);
            } else {
                Resources.drawOrangeGradient(g, left + 1, top, width - 1, rowBottom);
            }
            g.setColor(16777215);
            g.setFont(titleFont);
            // The title is cut to the panel width and centered.
            String s = ContactsView.truncateText(titleFont, width - 2, title);
            int x = left + width / 2 + 1;
            int y = top + titleFont.getHeight() + 1;
            g.drawText(s, x, y, 33);
        }
        
        // Outline plus two shadow lines along the bottom and right, one pixel outside the frame.
        g.setColor(3355443);
        g.drawRect(left, top, width, height);
        g.setColor(10066329);
        g.drawLine(left + 2, top + height + 1, left + width + 1, top + height + 1);
        g.drawLine(left + width + 1, top + 1, left + width + 1, top + height + 1);
        g.setColor(0);
        // For lists, these fields double as indicator state that handleDrag reads. selectable is
        // only ever set true here, never cleared.
        finished = ed;
        highlighted = bd;
        if (ed || bd) {
            selectable = true;
        }

        // Scroll arrows sit at the left of the content area, 8 pixels deep. Example: left 10 puts
        // the tip at x 20 and the base from 12 to 28, pointing up at the top and down at the
        // bottom.
        g.setColor(3368601);
        int tlenth = 8;
        int tright = left + 2 + tlenth;
        int arrowLeft = tright - tlenth;
        int arrowRight = tright + tlenth;
        int tipY = contentTop + 1;
        int baseY = tipY + tlenth;
        if (bd) {
            ContactsView.drawArrow(g, tright, tipY, arrowLeft, baseY, arrowRight, baseY);
        }
        if (ed) {
            tipY = top + height - 2;
            baseY = tipY - tlenth;
            ContactsView.drawArrow(g, tright, tipY, arrowLeft, baseY, arrowRight, baseY);
        }
        g.setColor(0);
    }

    public final int getKind() {
        return kind;
    }

    /**
     * Restarts the connection check on a new thread.
     */
    public void flushPending() {
        startConnect();
    }

    /**
     * Same as newList: a centered list panel with a title.
     */
    public static MenuPanel create(MenuPanel[] items2, MenuListener listener2, BaseScreen screen2, String title2) {
        return newList(items2, listener2, screen2, title2);
    }
}
