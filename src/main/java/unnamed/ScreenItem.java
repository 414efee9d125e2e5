/*
 * Serves as a base on-screen item with position, size and focus fields. Its static members drive a
 * 5 by 5 picker grid of tile images opened over a ChatScreen. open calls setupGrid, which saves
 * and clears the host's main menu and left label, sizes the grid and builds enlarged highlight
 * tiles. The paint, key and pointer handlers then move one static selection, and activate passes
 * the chosen StringTable.smileyCodes entry to the ChatScreen before restoreSmileyState puts the
 * menu and label back. Instances built for a PhoneBookScreen instead act as a Runnable that
 * imports checked phone book entries.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class ScreenItem implements Runnable {

    /**
     * setupGrid resets cols and rows to 5. moveSelection and activate turn a cell into a tile
     * index as col + row * cols.
     */
    private static int cols = 5;
    private static int rows = 5;
    private static int gridWidth;
    private static int gridHeight;
    private static int slotWidth;
    private static int slotHeight;
    private static boolean ready;

    /**
     * setupGrid supplies the tiles. highlightTiles is built from them only once and kept until
     * releaseSmileyTiles clears both arrays.
     */
    private static Image[] tiles;

    private static Image[] highlightTiles;
    private static String savedTitle;
    private static OptionsMenu savedState;
    private static BaseScreen host;

    private static int tileWidth;
    private static int tileOffset;
    private static int tileInset;
    /**
     * The highlighted cell is shared by every instance and starts at row 0, column 0. prevRow and
     * prevCol remember the last tapped cell, with -1 meaning none.
     */
    private static int selRow;
    private static int selCol;
    private static int prevRow;
    private static int prevCol;
    int indexInScreen;
    public boolean focused;

    public BaseScreen screen;

    public int itemHeight;

    public int itemWidth;
    public App app;
    public int originY;

    public int layoutWidth;

    public int originX;
    public int scrollY;
    public int fullHeight;
    public boolean repeating;
    public int anchor;
    public int viewWidth;
    public int paddingX;
    public int paddingY;
    public int startX;
    public int startY;
    public int pointerY;

    public static boolean isReady() {
        return ready;
    }

    public int getOuterHeight() {
        return gridHeight;
    }
    private PhoneBookScreen owner;

    public final int getOriginY() {
        return originY;
    }

    public final int getScrollY() {
        return scrollY;
    }

    public final int getFullHeight() {
        return fullHeight;
    }

    public final boolean isFocused() {
        return focused;
    }

    public final BaseScreen getScreen() {
        return screen;
    }

    public final void layout() {
        // When the screen shows a scroll thumb, 6 pixels are held back for it. A 240-wide screen
        // then gives a layoutWidth of 234 instead of 240.
        if (screen.getThumbLength() <= 0) {
            layoutWidth = screen.getScreenWidth();
        } else {
            layoutWidth = (screen.getScreenWidth() - 5) - 1;
        }
    }

    public final void fitWidth() {
        itemWidth = layoutWidth;
    }

    public static void releaseSmileyTiles() {
        tiles = null;
        highlightTiles = null;
    }

    public static void setupGrid(ScreenItem grid, Image[] tileImages, BaseScreen host) {
        ScreenItem.host = host;
        // The host's menu and left label are saved and then nulled here. restoreSmileyState can
        // only bring them back if setupGrid ran first, because it reads host and the saved values.
        savedState = host.getMainMenu();
        host.setMainMenu(null);
        savedTitle = host.getLeftLabel();
        host.setLeftLabel(null);
        int sw = BaseScreen.getScreenWidth();
        int sh = BaseScreen.getScreenHeight();
        int softkeyH = host.getSoftKeyBarHeight();
        int reserve = softkeyH;
        reserve += 2;
        // The grid is sized from the shorter screen side minus the soft-key bar and 2 pixels. Take
        // 240x320 with a 30-pixel bar: avail is 240 - 32 = 208 and each slot is 41 pixels. The
        // grid is then 205 square at originX 17 and originY 320 - 205 - 30 - 3 = 82.
        int avail = Math.min(sw, sh) - reserve;
        tiles = tileImages;
        tileWidth = tileImages[0].getWidth();
        cols = rows = 5;
        gridWidth = cols * (slotWidth  = avail / cols);
        gridHeight = rows * (slotHeight = avail / rows);
        grid.originX = (sw - gridWidth) / 2;
        grid.originY = (sh - gridHeight - softkeyH) - 3;
        grid.layoutWidth = gridWidth;
        grid.itemHeight = gridHeight;
        // This centers a normal tile in its slot. tileWidth is taken from the first image, so all
        // tiles are assumed to share that width.
        tileOffset = (slotWidth - tileWidth) / 2;
        // The highlight image is up to twice the tile width but at least 2 pixels smaller than the
        // slot in each direction. With 20-pixel tiles and 41-pixel slots it is 39 by 39.
        int hlSize = Math.min(tileWidth << 1, slotWidth - 2);
        int hlH = Math.min(tileWidth << 1, slotHeight - 2);
        // These images are built only while highlightTiles is null. A later open with different
        // slot sizes reuses the old sizes until releaseSmileyTiles clears them.
        if (highlightTiles == null) {
            highlightTiles = new Image[tileImages.length];
            for (int idx = 0; idx < tileImages.length; ++idx) {
                Image base = tileImages[idx];
                int bw = base.getWidth();
                int bh = base.getHeight();
                int[] pixels = new int[bw * bh];
                base.getRGB(pixels, 0, bw, 0, 0, bw, bh);
                int[] scaled = new int[hlSize * hlH];
                for (int py = 0; py < hlH; ++py) {
                    int srcY = py * bh / hlH;
                    for (int px = 0; px < hlSize; ++px) {
                        // Scaling is nearest-neighbour: each target pixel copies the source pixel
                        // at the proportional position. With bw 20 and hlSize 39, target column 38
                        // reads source column 38 * 20 / 39 = 19.
                        scaled[px + py * hlSize] = pixels[px * bw / hlSize + srcY * bw];
                    }
                }
                highlightTiles[idx] = Image.createRGBImage(scaled, hlSize, hlH, true);
            }
        }
        tileInset = (slotWidth - hlSize) / 2;
        // Clearing the remembered tap makes the first tap after opening select a cell rather than
        // activate one.
        prevRow = prevCol = -1;
        ready = true;
    }

    public void paint(MirroredGraphics g) {
        int x = originX;
        int y = originY;
        // The grid is drawn as a white field with two black outlines offset by one pixel, giving a
        // 2-pixel border.
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, gridWidth, gridHeight);
        g.setColor(0);
        g.drawRect(x, y, gridWidth, gridHeight);
        g.drawRect(x + 1, y + 1, gridWidth, gridHeight);
        for (int i = 0; i < tiles.length; ++i) {
            Image img = tiles[i];
            int off = tileOffset;
            // The selected cell is recognized by converting the current drawing position back to a
            // row and column. That cell gets a blue fill, a white outline and the enlarged image
            // at the smaller inset.
            if (selRow == rowAt(this, y) && selCol == colAt(this, x)) {
                g.setColor(0x336699);
                g.fillRect(x + 1, y + 1, slotWidth - 2, slotHeight - 2);
                g.setColor(0xFFFFFF);
                g.drawRect(x + 1, y + 1, slotWidth - 2, slotHeight - 2);
                img = highlightTiles[i];
                off = tileInset;
            }
            // An anchor of 0 is treated by lcdui as TOP|LEFT, so the image's top-left corner lands
            // at the offset inside the slot.
            g.drawImage(img, off + x, off + y, 0);
            x += slotWidth;
            g.setColor(0);
            // A vertical separator is drawn after each tile. When x reaches the grid width, a
            // horizontal line is drawn at the current row's top, and drawing wraps to the next
            // row.
            g.drawLine(x, originY, x, originY + gridHeight);
            if (x - originX >= gridWidth) {
                g.drawLine(originX, y, originX + gridWidth, y);
                x = originX;
                y += slotHeight;
            }
        }
    }

    public void setFocused(boolean f) {
        focused = f;
        App.getInstance();
        App.requestRepaint();
    }

    public final void setRepeating(boolean r) {
        repeating = r;
    }

    public final void setOriginY(int y) {
        originY = y;
    }

    public final void setScreen(BaseScreen s) {
        screen = s;
    }

    public boolean onKeyPress(int keyCode, int action) {
        // FIRE or the 5 key picks the selected cell. The back key closes the grid without a pick.
        // Every key returns true, so the grid consumes all key input while it has it.
        if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            activate(this, selRow, selCol);
            App.getInstance();
            App.requestRepaint();
            return true;
        }
        if (keyCode == App.backKey) {
            restoreSmileyState();
            App.getInstance();
            App.requestRepaint();
            return true;
        }
        int dr = 0;
        int dc = 0;
        switch (action) {
            case Canvas.UP: dr = dr - 1; break;
            case Canvas.LEFT: dc = dc - 1; break;
            case Canvas.RIGHT: dc = dc + 1; break;
            case Canvas.DOWN: dr = dr + 1; break;
        }
        int nr = selRow + dr;
        int nc = selCol + dc;
        // The four directions change the row or column by one. Any other action leaves both deltas
        // at 0, which moveSelection rejects, so nothing repaints.
        if (moveSelection(nr, nc)) {
            App.getInstance();
            App.requestRepaint();
        }
        return true;
    }

    public boolean onKeyRelease(int keyCode, int action) {
        if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            activate(this, selRow, selCol);
            App.getInstance();
            App.requestRepaint();
            return true;
        }
        if (keyCode == App.backKey) {
            restoreSmileyState();
            App.getInstance();
            App.requestRepaint();
            return true;
        }
        return true;
    }

    public boolean onPointerPress(int x, int y) {
        int row = rowAt(this, y);
        int col = colAt(this, x);
        // A first tap on a cell only selects it and remembers it. A second tap on the same
        // remembered cell activates it.
        if (row == prevRow && prevCol == col) {
            activate(this, row, col);
            App.getInstance();
            App.requestRepaint();
        } else {
            prevRow = row;
            prevCol = col;
            moveSelection(row, col);
            App.getInstance();
            App.requestRepaint();
        }
        return true;
    }

    public boolean onPointerDrag(int x, int y) {
        int row = rowAt(this, y);
        int col = colAt(this, x);
        // When this condition holds, the remembered tap is forgotten. A following press then
        // selects again instead of activating.
        if (selRow != prevRow || prevCol != col) {
            prevRow = -1;
            prevCol = -1;
        }
        if (moveSelection(row, col)) {
            App.getInstance();
            App.requestRepaint();
        }
        return true;
    }

    public boolean onPointerRelease(int x, int y) {
        int row = rowAt(this, y);
        int col = colAt(this, x);
        if (selRow != prevRow || prevCol != col) {
            prevRow = -1;
            prevCol = -1;
        }
        if (moveSelection(row, col)) {
            App.getInstance();
            App.requestRepaint();
        }
        return true;
    }

    private static boolean moveSelection(int row, int col) {
        boolean changed;
        int idx = col + row * cols;
        // A move is accepted only if the cell changes, lies inside the 5 by 5 grid and has a tile.
        // For example, row 2, column 3 gives index 13, which is rejected when only 12 tiles exist.
        // Callers repaint only on true.
        if ((selRow != row || selCol != col) && col >= 0 && col < cols && row >= 0 && row < rows && idx < tiles.length) {
            changed = true;
        } else {
            changed = false;
        }
        if (changed) {
            selCol = col;
            selRow = row;
            return true;
        }
        return false;
    }

    public boolean contains(int x, int y) {
        // Hit testing includes the right and bottom edges, so the item spans layoutWidth + 1 by
        // itemHeight + 1 pixels.
        if (this.isActive() && x >= originX && x <= originX + layoutWidth && y >= originY && y <= originY + itemHeight) {
            return true;
        }
        return false;
    }

    public final int bottomEdge() {
        return originY + itemHeight;
    }

    private ScreenItem(PhoneBookScreen owner, byte type) {
        this.owner = owner;
    }

    public ScreenItem(int originX, int anchor, int paddingX, int paddingY, int startX, int startY, BaseScreen screen) {
        this.originX = originX;
        this.anchor = anchor;
        this.startX = startX;
        this.startY = startY;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.screen = screen;
        app = App.getInstance();
        layout();
    }

    public void run() {
        try {
            // The import starts out as a success. Only a thrown error other than OutOfMemoryError
            // turns it into a failure.
            PhoneBookScreen.setImportOk(owner, true);
            // The checked states are matched by index to getSortedItems, so the two arrays must be
            // in the same order.
            boolean[] set = PhoneBookScreen.getList(owner).getCheckedStates();
            for (int i = 0; i < set.length; i++) {
                if (set[i]) {
                    PhoneBookEntry contact = new PhoneBookEntry(
                            PhoneBookScreen.getSortedItems(owner)[i].prefix,
                            PhoneBookScreen.getSortedItems(owner)[i].text,
                            PhoneBookScreen.getSortedItems(owner)[i].options,
                            PhoneBookScreen.getSortedItems(owner)[i].optionIds);
                    PhoneBookScreen.importEntry(owner, contact);
                }
            }
        } catch (OutOfMemoryError oom) {
            App.handleOutOfMemory("PhoneListScreen");
        } catch (Throwable e) {
            PhoneBookScreen.setImportOk(owner, false);
        } finally {
            // saves and sends the phone book, then shows s396 (imported) or s395 (failed)
            PhoneBookScreen.finish(owner, PhoneBookScreen.isImportOk(owner));
        }
    }

    private static void activate(ScreenItem s, int r, int c) {
        // Any in-range index sends its code to the ChatScreen. The grid closes afterwards whether
        // or not a code was sent, so s.screen must be a ChatScreen.
        int idx = c + r * cols;
        if (idx < StringTable.smileyCodes.length) {
            ChatScreen m = (ChatScreen) s.screen;
            String item = StringTable.smileyCodes[idx];
            m.handleSelection(item);
        }
        restoreSmileyState();
    }

    public static void activateSelected(ScreenItem s) {
        // The selection is activated only when both row and column are non-negative.
        if (selCol >= 0 && selRow >= 0) {
            activate(s, selRow, selCol);
        }
    }

    public ScreenItem(BaseScreen screen) {
        // An anchor of 20 is Graphics.TOP | Graphics.LEFT (16 + 4), and all offsets are zero.
        this(0, 20, 0, 0, 0, 0, screen);
    }

    ScreenItem(PhoneBookScreen owner) {
        this(owner, (byte) 0);
    }

    public boolean isActive() {
        return true;
    }

    private static int rowAt(ScreenItem s, int py) {
        // Java division truncates toward zero, so an offset of -5 also gives row 0, while an
        // offset of 41 with 41-pixel slots gives row 1.
        return (py - s.originY) / slotHeight;
    }

    private static int colAt(ScreenItem s, int px) {
        return (px - s.originX) / slotWidth;
    }

    public static void restoreSmileyState() {
        // This clears ready, so isReady reports the grid as closed, and it forgets the remembered
        // tap. Highlight images are kept for the next open.
        host.setMainMenu(savedState);
        host.setLeftLabel(savedTitle);
        ready = false;
        prevRow = prevCol = -1;
    }

    public static void open(ScreenItem grid, Object tileImages, ChatScreen host) {
        setupGrid(grid, (Image[]) tileImages, host);
    }
}
