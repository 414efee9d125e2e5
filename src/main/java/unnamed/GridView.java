package unnamed;

import javax.microedition.lcdui.Image;

public class GridView implements Runnable {

    private static int rows = 5;
    private static int cols = 5;
    private static int gridWidth;
    private static int gridHeight;
    private static int slotWidth;
    private static int slotHeight;
    private static boolean ready;

    private static Image[] tiles;

    private static Image[] highlightTiles;
    private static String savedTitle;
    private static SelectionBar savedState;
    private static BaseScreen host;

    private static int tileWidth;
    private static int tileOffset;
    private static int tileInset;
    private static int selRow;
    private static int selCol;
    private static int prevRow;
    private static int prevCol;
    int cursor;
    public boolean focused;

    public BaseScreen screen;

    public int itemHeight;

    public int itemWidth;
    public App menu;
    public int originY;

    public int cellHeight;

    public int originX;
    public int rowCount;
    public int colCount;
    public boolean repeating;
    public int cellWidth;
    public int pageIndex;
    public int paddingX;
    public int paddingY;
    public int startX;
    public int startY;
    public int pending;

    public static boolean isReady() {
        return ready;
    }

    public int getCellCount() {
        return gridHeight;
    }
    private AccountEditForm owner;

    public final int getOriginY() {
        return originY;
    }

    public final int getOriginY2() {
        return originY;
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final int getColCount() {
        return colCount;
    }

    public final boolean isFocused() {
        return focused;
    }

    public final BaseScreen getScreen() {
        return screen;
    }

    public final void layout() {
        if (screen.getThumbLength() <= 0) {
            cellHeight = screen.getScreenWidth();
        } else {
            cellHeight = (screen.getScreenWidth() - 5) - 1;
        }
    }

    public final void resetCursor() {
        itemWidth = cellHeight;
    }

    public static void releaseSmileyTiles() {
        tiles = null;
        highlightTiles = null;
    }

    public static void setupGrid(GridView grid, Image[] tileImages, BaseScreen host) {
        GridView.host = host;
        savedState = host.getMainMenu();
        host.setMainMenu(null);
        savedTitle = host.getLeftLabel();
        host.setLeftLabel(null);
        int sw = BaseScreen.getScreenWidth();
        int sh = BaseScreen.getScreenHeight();
        int softkeyH = host.getSoftKeyBarHeight();
        int reserve = softkeyH;
        reserve += 2;
        int avail = Math.min(sw, sh) - reserve;
        tiles = tileImages;
        tileWidth = tileImages[0].getWidth();
        rows = cols = 5;
        gridWidth = rows * (slotWidth  = avail / rows);
        gridHeight = cols * (slotHeight = avail / cols);
        grid.originX = (sw - gridWidth) / 2;
        grid.originY = (sh - gridHeight - softkeyH) - 3;
        grid.cellHeight = gridWidth;
        grid.itemHeight = gridHeight;
        tileOffset = (slotWidth - tileWidth) / 2;
        int hlSize = Math.min(tileWidth << 1, slotWidth - 2);
        int hlH = Math.min(tileWidth << 1, slotHeight - 2);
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
                        scaled[px + py * hlSize] = pixels[px * bw / hlSize + srcY * bw];
                    }
                }
                highlightTiles[idx] = Image.createRGBImage(scaled, hlSize, hlH, true);
            }
        }
        tileInset = (slotWidth - hlSize) / 2;
        prevRow = prevCol = -1;
        ready = true;
    }

    public void paint(MirroredGraphics g) {
        int x = originX;
        int y = originY;
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, gridWidth, gridHeight);
        g.setColor(0);
        g.drawRect(x, y, gridWidth, gridHeight);
        g.drawRect(x + 1, y + 1, gridWidth, gridHeight);
        for (int i = 0; i < tiles.length; ++i) {
            Image img = tiles[i];
            int off = tileOffset;
            if (selRow == colAt(this, y) && selCol == rowAt(this, x)) {
                g.setColor(0x336699);
                g.fillRect(x + 1, y + 1, slotWidth - 2, slotHeight - 2);
                g.setColor(0xFFFFFF);
                g.drawRect(x + 1, y + 1, slotWidth - 2, slotHeight - 2);
                img = highlightTiles[i];
                off = tileInset;
            }
            g.drawImage(img, off + x, off + y, 0);
            x += slotWidth;
            g.setColor(0);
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
        if (action == 8 || keyCode == 53) {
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
            case 1: dr = dr - 1; break;
            case 2: dc = dc - 1; break;
            case 5: dc = dc + 1; break;
            case 6: dr = dr + 1; break;
        }
        int nr = selRow + dr;
        int nc = selCol + dc;
        if (moveSelection(nr, nc)) {
            App.getInstance();
            App.requestRepaint();
        }
        return true;
    }

    public boolean onKeyRelease(int keyCode, int action) {
        if (action == 8 || keyCode == 53) {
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
        int row = colAt(this, y);
        int col = rowAt(this, x);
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
        int row = colAt(this, y);
        int col = rowAt(this, x);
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
        int row = colAt(this, y);
        int col = rowAt(this, x);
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
        int idx = col + row * rows;
        if ((selRow != row || selCol != col) && col >= 0 && col < rows && row >= 0 && row < cols && idx < tiles.length) {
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
        if (this.isActive() && x >= originX && x <= originX + cellHeight && y >= originY && y <= originY + itemHeight) {
            return true;
        }
        return false;
    }

    public final int bottomEdge() {
        return originY + itemHeight;
    }

    private GridView(AccountEditForm owner, byte type) {
        this.owner = owner;
    }

    public GridView(int originX, int cellWidth, int paddingX, int paddingY, int startX, int startY, BaseScreen screen) {
        this.originX = originX;
        this.cellWidth = cellWidth;
        this.startX = startX;
        this.startY = startY;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.screen = screen;
        menu = App.getInstance();
        layout();
    }

    public void run() {
        try {
            AccountEditForm.setConnected(owner, true);
            boolean[] set = AccountEditForm.getList(owner).getCheckedStates();
            for (int i = 0; i < set.length; i++) {
                if (set[i]) {
                    LabeledValue contact = new LabeledValue(
                            AccountEditForm.getSortedItems(owner)[i].prefix,
                            AccountEditForm.getSortedItems(owner)[i].text,
                            AccountEditForm.getSortedItems(owner)[i].options,
                            AccountEditForm.getSortedItems(owner)[i].optionIds);
                    AccountEditForm.matchesProfile(owner, contact);
                }
            }
        } catch (OutOfMemoryError oom) {
            App.handleOutOfMemory("PhoneListScreen");
        } catch (Throwable e) {
            AccountEditForm.setConnected(owner, false);
        } finally {
            // saves and sends the phone book, then shows s396 (imported) or s395 (failed)
            AccountEditForm.finish(owner, AccountEditForm.isConnected(owner));
        }
    }

    private static void activate(GridView s, int r, int c) {
        int idx = c + r * rows;
        if (idx < StringTable.smileyCodes.length) {
            ChatScreen m = (ChatScreen) s.screen;
            String item = StringTable.smileyCodes[idx];
            m.handleSelection(item);
        }
        restoreSmileyState();
    }

    public static void activateSelected(GridView s) {
        if (selCol >= 0 && selRow >= 0) {
            activate(s, selRow, selCol);
        }
    }

    public GridView(BaseScreen screen) {
        this(0, 20, 0, 0, 0, 0, screen);
    }

    GridView(AccountEditForm owner) {
        this(owner, (byte) 0);
    }

    public boolean isActive() {
        return true;
    }

    private static int colAt(GridView s, int py) {
        return (py - s.originY) / slotHeight;
    }

    private static int rowAt(GridView s, int px) {
        return (px - s.originX) / slotWidth;
    }

    public static void restoreSmileyState() {
        host.setMainMenu(savedState);
        host.setLeftLabel(savedTitle);
        ready = false;
        prevRow = prevCol = -1;
    }

    public static void open(GridView grid, Object tileImages, ChatScreen host) {
        setupGrid(grid, (Image[]) tileImages, host);
    }
}
