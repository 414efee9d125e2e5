package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class CheckList extends GridView implements CommandHandler
{
    private static ScrollController scroller;
    private boolean[] checkedStates;
    private int mode;
    private Image imageOn;
    private Image imageOff;
    private boolean selectableIcon;
    private boolean inputLocked;
    private Font font;
    private int style;
    private String[][] rowLines;
    private int boxSize;
    private int selectedIndex;
    private boolean hasOverlays;
    private Image[] overlayImages;
    private int[] overlayIndexes;
    private String[] footers;
    private Font titleFont;
    private String[] titleLines;
    private int titleHeight = 0;
    private int rowHeight;
    private int lineHeight;
    private int scrollRange;
    private short pressedIndex;
    private Vector rows2;
    private short viewTop;
    private short viewBottom;
    private Stats dragHandler;
    
    public final boolean onPointerPress(final int n, final int pending) {
        this.pending = pending;
        if (this.dragHandler.isPending()) {
            this.dragHandler.cancel();
        }
        if (pending <= this.viewTop || pending >= this.viewBottom || this.rows2 == null) {
            return false;
        }
        if (this.colCount > this.screen.getViewHeight() && ((this.rowCount > 0 && this.rowCount < this.scrollRange + this.screen.getContentTop()) || (this.rowCount == 0 && CheckList.scroller.velocity < 0.0f) || (this.rowCount == this.scrollRange + this.screen.getContentTop() && CheckList.scroller.velocity > 0.0f)) && CheckList.scroller.speed() >= 10) {
            CheckList.scroller.kick();
        }
        for (int i = 0; i < this.rows2.size(); ++i) {
            if (((Conversation)this.rows2.elementAt(i)).contains(n, pending) && i == this.selectedIndex) {
                App.getCurrentScreen().handleKey(0, 8);
                return true;
            }
        }
        return false;
    }
    
    public final boolean onPointerDrag(final int n, final int pending) {
        if (this.rows2 == null || this.rows2.size() <= 0) {
            return false;
        }
        if (this.pressedIndex == -1 || this.pressedIndex >= this.rows2.size()) {
            return false;
        }
        final Conversation conversation = (Conversation)this.rows2.elementAt(this.pressedIndex);
        if (pending < conversation.y || pending > conversation.getBottom() && this.dragHandler.isPending()) {
            this.dragHandler.cancel();
        }
        if (this.colCount > this.screen.getViewHeight()) {
            CheckList.scroller.updateDrag(pending);
            if (pending < conversation.y || pending > conversation.getBottom()) {
                if ((this.rowCount > 0 && this.rowCount < this.scrollRange + this.screen.getContentTop()) || (this.rowCount == 0 && CheckList.scroller.velocity < 0.0f) || (this.rowCount == this.scrollRange + this.screen.getContentTop() && CheckList.scroller.velocity > 0.0f)) {
                    this.rowCount = TextUtil.clampInt(this.rowCount - (int)CheckList.scroller.velocity, 0, this.scrollRange);
                }
                this.selectedIndex = -1;
                this.menu.repaint();
            }
        }
        this.pending = pending;
        return false;
    }
    
    public final boolean onPointerRelease(final int n, final int pending) {
        this.pending = pending;
        if (pending <= this.viewTop || pending >= this.viewBottom || this.rows2 == null) {
            return false;
        }
        if (this.colCount > this.screen.getViewHeight()) {
            CheckList.scroller.beginDrag(pending);
        }
        for (int i = 0; i < this.rows2.size(); ++i) {
            if (((Conversation)this.rows2.elementAt(i)).contains(n, pending)) {
                this.pressedIndex = (short)i;
                this.dragHandler.start(n, pending);
                return true;
            }
        }
        return false;
    }
    
    public final boolean[] getCheckedStates() {
        return this.checkedStates;
    }
    
    public final boolean onKeyPress(final int n, final int n2) {
        if (n2 > this.viewTop && n2 < this.viewBottom && this.rows2 != null) {
            for (int i = 0; i < this.rows2.size(); ++i) {
                if (((Conversation)this.rows2.elementAt(i)).contains(n, n2)) {
                    if (i != this.selectedIndex) {
                        this.selectedIndex = i;
                        App.invalidate();
                        App.repaint();
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    public final void onShown() {
    }
    
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public final int getCellCount() {
        return this.itemHeight;
    }
    
    public final boolean isActive() {
        return this.repeating;
    }
    
    private boolean isRowVisible(final int n) {
        if (this.rows2 != null && n < this.rows2.size()) {
            final Conversation conversation = (Conversation)this.rows2.elementAt(n);
            if (conversation.y + (this.lineHeight << 1) >= this.screen.getContentTop() && conversation.getBottom() - this.lineHeight <= this.viewBottom) {
                return true;
            }
        }
        return false;
    }
    
    private void layoutRows(final String[] array, final int n, final int n2) {
        this.colCount = 0;
        for (int i = 0; i < array.length; ++i) {
            final int n3 = n2 - (this.originX + 4 + n);
            final String[] wrapText = ContactsView.wrapText(array[i], this.font, n3, n3, true);
            String array2 = null;
            // only the first wrapped line of a footer is shown
            if (this.footers != null && this.footers[i] != null && !this.footers[i].trim().equals("")) {
                final String[] wrapText2 = ContactsView.wrapText(this.footers[i], this.font, n3, n3, true);
                if (wrapText2[0] != null) {
                    array2 = wrapText2[0];
                }
            }
            String[] o;
            if (array2 != null) {
                final String[] rowLines = new String[wrapText.length + 1];
                for (int j = 0; j < wrapText.length; ++j) {
                    rowLines[j] = wrapText[j];
                }
                rowLines[wrapText.length] = array2;
                o = rowLines;
                this.rowLines[i] = rowLines;
            }
            else {
                o = wrapText;
                this.rowLines[i] = wrapText;
            }
            this.colCount += this.rowHeight + (o.length - 1) * this.lineHeight;
        }
        this.colCount += 4;
        if (this.titleLines != null) {
            this.colCount += this.titleHeight;
        }
    }
    
    public final void paint(final MirroredGraphics g) {
        int rowCount = 0;
        if (this.rowLines == null || this.rowLines.length <= 0) {
            return;
        }
        if (this.screen.isTouched()) {
            CheckList.scroller.endDrag();
            this.screen.clearInteracted();
        }
        if (this.colCount > this.screen.getViewHeight()) {
            if (CheckList.scroller.scrolling) {
                this.rowCount = TextUtil.clampInt(this.rowCount - CheckList.scroller.step(), 0, this.scrollRange);
            }
            rowCount = -this.rowCount + this.paddingX;
            if ((this.rowCount == 0 || this.rowCount == this.scrollRange) && CheckList.scroller.scrolling) {
                CheckList.scroller.endDrag();
            }
            if (this.rowCount == this.scrollRange) {
                this.rowCount += this.screen.getContentTop();
            }
            else {
                rowCount += this.screen.getContentTop();
            }
        }
        else {
            this.rowCount = 0;
            rowCount = this.originY + this.rowCount + this.paddingX;
        }
        if (this.titleLines != null) {
            g.setColor(0);
            g.setFont(this.titleFont);
            for (int i = 0; i < this.titleLines.length; ++i) {
                if (rowCount + this.titleFont.getHeight() > this.originY && rowCount < this.originY + this.itemHeight) {
                    g.drawText(this.titleLines[i], this.originX + 2, rowCount + this.style, 68);
                }
                rowCount += this.titleFont.getHeight();
            }
            rowCount += 4;
        }
        this.rows2 = new Vector(this.rowLines.length);
        for (int j = 0; j < this.rowLines.length; ++j) {
            final int n = this.rowHeight + (this.rowLines[j].length - 1) * this.lineHeight;
            final Conversation conversation = new Conversation();
            conversation.x = (short)this.originX;
            conversation.y = (short)rowCount;
            conversation.height = (short)n;
            conversation.width = (short)this.itemWidth;
            this.rows2.addElement(conversation);
            if (rowCount + n > 0 && rowCount + n > this.originY && rowCount < this.originY + this.itemHeight) {
                if (j == this.selectedIndex) {
                    final int n2 = this.rowHeight + (this.rowLines[this.selectedIndex].length - 1) * this.lineHeight - 2;
                    g.setColor(6724044);
                    g.fillRect(this.originX + 1, rowCount + 1, this.itemWidth - 2, n2);
                }
                switch (this.mode) {
                    case 3: {
                        Image image;
                        if (this.hasOverlays || this.selectableIcon) {
                            image = this.imageOff;
                        }
                        else if (!this.checkedStates[j]) {
                            image = this.imageOff;
                        }
                        else {
                            image = this.imageOn;
                        }
                        if (image != null) {
                            g.drawImage(image, this.originX + 2, rowCount + (this.rowHeight - this.imageOff.getHeight()) / 2, 20);
                            if (this.hasOverlays) {
                                final int n3 = this.overlayIndexes[j];
                                if (n3 != -1 && this.overlayImages != null && n3 < this.overlayImages.length) {
                                    g.drawImage(this.overlayImages[n3], this.originX + 2, rowCount + (this.rowHeight - this.imageOff.getHeight()) / 2, 20);
                                }
                            }
                            else if (this.selectableIcon && this.checkedStates[j]) {
                                g.drawImage(this.imageOn, this.originX + 2, rowCount + (this.rowHeight - this.imageOff.getHeight()) / 2, 20);
                            }
                            break;
                        }
                        break;
                    }
                    case 2: {
                        final int originX = this.originX;
                        final int n4 = this.rowHeight - this.boxSize;
                        final int n5 = originX + 2;
                        final int n6 = rowCount + n4 / 2;
                        final boolean b = this.checkedStates[j];
                        g.setColor(3355443);
                        g.fillArc(n5, n6, this.boxSize, this.boxSize, 0, 360);
                        g.setColor(16777215);
                        g.fillArc(n5 + 1, n6 + 1, this.boxSize - 2, this.boxSize - 2, 0, 360);
                        if (b) {
                            g.setColor(16737792);
                            g.fillArc(n5 + 2, n6 + 2, this.boxSize - 4, this.boxSize - 4, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        final int originX2 = this.originX;
                        final int n7 = this.rowHeight - this.boxSize;
                        final int n8 = originX2 + 2;
                        final int n9 = rowCount + n7 / 2;
                        final boolean b2 = this.checkedStates[j];
                        g.setColor(16777215);
                        g.fillRect(n8 + 1, n9 + 1, this.boxSize - 1, this.boxSize - 1);
                        g.setColor(0);
                        g.drawRect(n8, n9, this.boxSize, this.boxSize);
                        if (b2) {
                            g.setColor(16737792);
                            g.drawLine(n8 + 3, n9 + 3, n8 + this.boxSize - 3, n9 + this.boxSize - 3);
                            g.drawLine(n8 + 4, n9 + 3, n8 + this.boxSize - 3, n9 + this.boxSize - 4);
                            g.drawLine(n8 + 3, n9 + 4, n8 + this.boxSize - 4, n9 + this.boxSize - 3);
                            g.drawLine(n8 + 3, n9 + this.boxSize - 3, n8 + this.boxSize - 3, n9 + 3);
                            g.drawLine(n8 + 3, n9 + this.boxSize - 4, n8 + this.boxSize - 4, n9 + 3);
                            g.drawLine(n8 + 4, n9 + this.boxSize - 3, n8 + this.boxSize - 3, n9 + 4);
                            break;
                        }
                        break;
                    }
                }
                int n10;
                if (this.mode == 3) {
                    n10 = ((this.imageOff != null) ? (this.imageOff.getWidth() + 4) : 4);
                }
                else {
                    n10 = this.boxSize + 8;
                }
                if (j != this.selectedIndex) {
                    g.setColor(0);
                }
                else {
                    g.setColor(16777215);
                }
                g.setFont(this.font);
                for (int k = 0; k < this.rowLines[j].length; ++k) {
                    if (k == 0) {
                        g.drawText(this.rowLines[j][k], this.originX + 2 + n10, rowCount + this.style + 1 + (this.rowHeight - this.lineHeight) / 2, 68);
                        rowCount += this.rowHeight;
                    }
                    else {
                        g.drawText(this.rowLines[j][k], this.originX + 2 + n10, rowCount + this.style - 3, 68);
                        rowCount += this.lineHeight;
                    }
                }
            }
            else {
                for (int l = 0; l < this.rowLines[j].length; ++l) {
                    if (l != 0) {
                        rowCount += this.lineHeight;
                    }
                    else {
                        rowCount += this.rowHeight;
                    }
                }
            }
        }
    }
    
    public final synchronized void clampScroll() {
        int rowCount = 0;
        if (this.colCount > this.screen.getViewHeight()) {
            this.rowCount = TextUtil.clampInt(this.rowCount - CheckList.scroller.step(), 0, this.scrollRange);
            rowCount = -this.rowCount + this.paddingX;
            if (this.rowCount != this.scrollRange) {
                rowCount += this.screen.getContentTop();
            }
        }
        if (this.titleLines != null) {
            for (int i = 0; i < this.titleLines.length; ++i) {
                rowCount += this.titleFont.getHeight();
            }
            rowCount += 4;
        }
        if (this.selectedIndex != 0) {
            int n2;
            final int n = n2 = rowCount;
            for (int j = 0; j <= this.selectedIndex; ++j) {
                if (j == this.selectedIndex) {
                    n2 = rowCount;
                }
                for (int k = 0; k < this.rowLines[j].length; ++k) {
                    if (k != 0) {
                        rowCount += this.lineHeight;
                    }
                    else {
                        rowCount += this.rowHeight;
                    }
                }
            }
            if (n2 < 0 || rowCount > this.viewBottom) {
                this.rowCount = -(n - this.screen.getContentTop()) + (rowCount - this.screen.getViewHeight()) + 2;
            }
        }
        else {
            this.rowCount = 0;
        }
    }
    
    public final boolean onKeyRelease(final int n, final int n2) {
        if (this.rowLines == null || this.rowLines.length <= 0) {
            return false;
        }
        if (this.selectedIndex == -1) {
            return false;
        }
        switch (n2) {
            case 6: {
                if (n == 56) {
                    return false;
                }
                final int rowHeight = this.rowHeight;
                if (this.selectedIndex + 1 >= this.rowLines.length) {
                    this.selectedIndex = 0;
                    this.rowCount = 0;
                    return true;
                }
                this.selectedIndex++;
                if (!this.isRowVisible(this.selectedIndex)) {
                    this.rowCount = this.rowCount + (((Conversation)this.rows2.elementAt(this.selectedIndex)).getBottom() + this.paddingX) - this.screen.getContentTop() - this.screen.getViewHeight();
                    return true;
                }
                return true;
            }
            case 1: {
                if (n == 50) {
                    return false;
                }
                final int rowHeight2 = this.rowHeight;
                if (this.selectedIndex - 1 > 0) {
                    if (!this.isRowVisible(this.selectedIndex - 1)) {
                        final int top = ((Conversation)this.rows2.elementAt(this.selectedIndex - 1)).y;
                        this.rowCount -= ((Conversation)this.rows2.elementAt(this.selectedIndex)).y - top;
                    }
                    this.selectedIndex--;
                    return true;
                }
                if (this.selectedIndex - 1 == 0) {
                    this.selectedIndex = 0;
                    this.rowCount = 0;
                    return true;
                }
                this.selectedIndex = this.rowLines.length - 1;
                this.rowCount = this.scrollRange + this.rowHeight;
                return true;
            }
            case 8: {
                if (n != 53 && !this.inputLocked) {
                    switch (this.mode) {
                        default: {
                            return false;
                        }
                        case 3:
                        case 1: {
                            final boolean[] checkedStates = this.checkedStates;
                            final int selectedIndex = this.selectedIndex;
                            boolean b;
                            if (!this.checkedStates[this.selectedIndex]) {
                                b = true;
                            }
                            else {
                                b = false;
                            }
                            checkedStates[selectedIndex] = b;
                            return true;
                        }
                        case 2: {
                            if (!this.checkedStates[this.selectedIndex]) {
                                this.setAllChecked(false);
                                this.checkedStates[this.selectedIndex] = true;
                                return true;
                            }
                            return false;
                        }
                    }
                }
                else {
                    break;
                }
            }
        }
        return false;
    }
    
    public final void setItems(final String[] array) {
        if (array != null && array.length > 0) {
            int n = 0;
            if (this.mode == 3) {
                n = ((this.imageOff != null) ? (this.imageOff.getWidth() + 4) : 4);
            }
            else {
                n = this.boxSize + 8;
            }
            this.rowLines = new String[array.length][];
            this.layoutRows(array, n, this.itemWidth);
            // lay out again with room for the scroll bar
            if (this.colCount > this.screen.getViewHeight()) {
                this.layoutRows(array, n, this.itemWidth - 7);
            }
            this.scrollRange = this.colCount - this.menu.getContentHeight() + this.screen.getSoftKeyBarHeight() + this.paddingY + this.paddingX;
            if (this.selectedIndex != -1) {
                if (this.selectedIndex >= this.rowLines.length) {
                    this.selectedIndex = this.rowLines.length - 1;
                }
            }
            else {
                this.selectedIndex = 0;
            }
            this.checkedStates = new boolean[this.rowLines.length];
            this.setAllChecked(false);
        }
        App.invalidate();
        App.repaint();
    }
    
    public CheckList(final int n, final int itemHeight, final int paddingX, final BaseScreen baseScreen, final Image imageOff, final Image imageOn, final Font font) {
        this(n, itemHeight, paddingX, baseScreen, 3, font);
        this.imageOff = imageOff;
        this.imageOn = imageOn;
        if (this.imageOff == null) {
            this.rowHeight = this.font.getHeight() + 10;
        }
        else if (this.imageOff.getHeight() > this.font.getHeight()) {
            this.rowHeight = this.imageOff.getHeight() + 10;
        }
        else {
            this.rowHeight = this.font.getHeight() + 10;
        }
    }
    
    public CheckList(final int n, final int n2, final int n3, final BaseScreen baseScreen, final Image image, final Image image2, final boolean b, final Font font) {
        this(n, n2, n3, baseScreen, image, image2, font);
        this.selectableIcon = b;
    }
    
    public CheckList(final int n, final int n2, final int n3, final BaseScreen baseScreen, final Image image, final Image[] overlayImages, final int[] overlayIndexes, final Font font) {
        this(n, n2, n3, baseScreen, image, null, false, font);
        this.overlayImages = overlayImages;
        this.overlayIndexes = overlayIndexes;
        this.hasOverlays = true;
    }
    
    public final void lockInput(final boolean inputLocked) {
        this.inputLocked = inputLocked;
    }
    
    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    public final void setFooters(final String[] footers) {
        this.footers = footers;
    }
    
    public final void setTitle(final String s, final Font font) {
        if (font == null) {
            this.titleFont = Resources.getDefaultFont();
        }
        else {
            this.titleFont = font;
        }
        this.titleLines = ContactsView.wrapText(s, this.titleFont, this.itemWidth - 4, this.itemWidth - 4, true);
        this.titleHeight = this.titleLines.length * this.titleFont.getHeight() + this.paddingX;
        if (this.colCount > 0) {
            this.colCount += this.titleHeight;
        }
    }
    
    public final void setAllChecked(final boolean b) {
        if (this.checkedStates != null) {
            for (int i = 0; i < this.checkedStates.length; ++i) {
                this.checkedStates[i] = b;
            }
        }
    }
    
    public final int getCheckedCount() {
        int n = 0;
        for (int i = 0; i < this.checkedStates.length; ++i) {
            if (this.checkedStates[i]) {
                ++n;
            }
        }
        return n;
    }
    
    public final int getFirstCheckedIndex() {
        for (int i = 0; i < this.checkedStates.length; ++i) {
            if (this.checkedStates[i]) {
                return i;
            }
        }
        return -1;
    }
    
    public final void setChecked(final int n, final boolean b) {
        if (this.checkedStates != null) {
            this.checkedStates[n] = b;
        }
    }
    
    public CheckList(final int itemWidth, final int itemHeight, final int paddingX, final BaseScreen baseScreen, final int mode, final Font font) {
        super(0, 20, 0, 0, 0, 0, baseScreen);
        this.selectableIcon = false;
        this.inputLocked = false;
        this.selectedIndex = -1;
        this.hasOverlays = false;
        this.rows2 = null;
        this.viewTop = -1;
        this.viewBottom = -1;
        this.pressedIndex = -1;
        this.scrollRange = -1;
        this.dragHandler = null;
        this.paddingX = paddingX;
        this.itemWidth = itemWidth;
        this.pageIndex = this.itemWidth;
        this.resetCursor();
        this.itemHeight = itemHeight;
        this.mode = mode;
        if (font == null) {
            this.font = Resources.getDefaultFont();
        }
        else {
            this.font = font;
        }
        this.style = Resources.getBaseline(this.font);
        this.rowHeight = this.font.getHeight() + 10;
        this.lineHeight = this.font.getHeight();
        this.boxSize = this.font.getHeight() * 3 / 4;
        if (this.boxSize % 2 != 0) {
            --this.boxSize;
        }
        this.viewBottom = (short)(this.screen.getScreenHeight() - this.screen.getSoftKeyBarHeight());
        this.viewTop = (short)this.screen.getContentTop();
        CheckList.scroller = new ScrollController(this.menu);
        this.dragHandler = new Stats(this);
    }

    public final int getScrollOffset() {
        return this.getRowCount();
    }

    public final int getContentLength() {
        return this.getColCount();
    }

    public final int getScrollPosition() {
        return this.getRowCount();
    }

    public final int getTotalHeight() {
        return this.getColCount();
    }

    public final void setSubtitles(final String[] subtitles) {
        this.setFooters(subtitles);
    }

    public final void ensureVisible() {
        this.clampScroll();
    }

    public final void setHeader(final String s, final Font font) {
        this.setTitle(s, font);
    }

    public final void onUpdate() {
        clampScroll();
    }

    public final boolean handleKey(int keyCode, int keyType) {
        App.getCurrentScreen().handleKey(keyCode, keyType);
        return true;
    }
}
