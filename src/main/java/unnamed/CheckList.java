/*
 * A scrolling list of choice rows with one indicator per row (check box, radio mark or images,
 * chosen by mode) and a parallel checkedStates array. setItems wraps each label, appends an
 * optional one-line footer, totals fullHeight and scrollRange, and resets every state to
 * unchecked. paint lays the rows out from scrollY and rebuilds rowAreas as hit rectangles that the
 * pointer, key and visibility code read, so paint must run before touch or up/down navigation can
 * use them. Up/down keys move selectedIndex with wrap-around and adjust scrollY, and fire toggles
 * or radio-selects the current row. Touch scrolling goes through a ScrollController held in a
 * static field that each new list replaces.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class CheckList extends ScreenItem implements CommandHandler
{
    /**
     * Shared by every instance; each constructor installs a new one, so the most recently built
     * list's controller is the one in use.
     */
    private static ScrollController scroller;
    /**
     * One entry per row, index-aligned with rowLines; recreated as all false by each setItems.
     */
    private boolean[] checkedStates;
    /**
     * 1 check box, 2 radio marks, 3 images; read by paint, setItems and fire handling.
     */
    private int mode;
    private Image imageOn;
    private Image imageOff;
    /**
     * With selectableIcon, imageOff is always the base and imageOn is drawn over it for checked
     * rows.
     */
    private boolean selectableIcon;
    private boolean inputLocked;
    private Font font;
    /**
     * Holds the font baseline from Resources and is added to text y positions.
     */
    private int style;
    /**
     * Wrapped lines per row, with the footer line last when present.
     */
    private String[][] rowLines;
    private int boxSize;
    /**
     * -1 means nothing is selected, and key navigation then returns false.
     */
    private int selectedIndex;
    private boolean hasOverlays;
    private Image[] overlayImages;
    private int[] overlayIndexes;
    private String[] footers;
    private Font titleFont;
    private String[] titleLines;
    private int titleHeight = 0;
    /**
     * The first line of each row takes rowHeight (font height + 10, or the image height + 10 when
     * the image is taller), and later lines take lineHeight.
     */
    private int rowHeight;
    private int lineHeight;
    /**
     * Upper clamp for scrollY, -1 until setItems. At the bottom end paint adds the content top to
     * scrollY, so the pointer code treats scrollRange + contentTop as the lower end.
     */
    private int scrollRange;
    /**
     * Row under the last pointer release, -1 before any; onPointerDrag compares the pointer with
     * this row's area.
     */
    private short pressedIndex;
    /**
     * Rebuilt in each paint with one entry per row, including rows that are not drawn, so index i
     * is always row i; null before the first paint.
     */
    private Vector rowAreas;
    /**
     * Exclusive vertical band in which pointer events are accepted.
     */
    private short viewTop;
    private short viewBottom;
    private Stats dragHandler;
    
    /**
     * Ignored outside the band or before the first paint. A press on the row that is already
     * selected is sent to the current screen as game action 8, so a second tap activates it; a tap
     * on any other row returns false.
     */
    public final boolean onPointerPress(final int x, final int pointerY) {
        this.pointerY = pointerY;
        if (this.dragHandler.isPending()) {
            this.dragHandler.cancel();
        }
        if (pointerY <= this.viewTop || pointerY >= this.viewBottom || this.rowAreas == null) {
            return false;
        }
        // Applies when the list scrolls and is either between its ends, or at an end with velocity
        // that would move scrollY away from that end; movement at speed 10 or more is then passed
        // to kick.
        if (this.fullHeight > this.screen.getViewHeight() && ((this.scrollY > 0 && this.scrollY < this.scrollRange + this.screen.getContentTop()) || (this.scrollY == 0 && CheckList.scroller.velocity < 0.0f) || (this.scrollY == this.scrollRange + this.screen.getContentTop() && CheckList.scroller.velocity > 0.0f)) && CheckList.scroller.speed() >= 10) {
            CheckList.scroller.kick();
        }
        for (int i = 0; i < this.rowAreas.size(); ++i) {
            if (((ScreenArea)this.rowAreas.elementAt(i)).contains(x, pointerY) && i == this.selectedIndex) {
                App.getCurrentScreen().handleKey(0, 8);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Needs rowAreas and a pressedIndex from an earlier release, and always returns false.
     */
    public final boolean onPointerDrag(final int x, final int pointerY) {
        if (this.rowAreas == null || this.rowAreas.size() <= 0) {
            return false;
        }
        if (this.pressedIndex == -1 || this.pressedIndex >= this.rowAreas.size()) {
            return false;
        }
        final ScreenArea rowArea = (ScreenArea)this.rowAreas.elementAt(this.pressedIndex);
        // Because && binds tighter than ||, moving above the row cancels the handler outright,
        // while moving below cancels it only if it is pending.
        if (pointerY < rowArea.y || pointerY > rowArea.getBottom() && this.dragHandler.isPending()) {
            this.dragHandler.cancel();
        }
        if (this.fullHeight > this.screen.getViewHeight()) {
            CheckList.scroller.updateDrag(pointerY);
            // Once the pointer leaves the pressed row, scrollY moves by the velocity (clamped to
            // 0..scrollRange) under the same end rules as a press, and the selection is cleared to
            // -1.
            if (pointerY < rowArea.y || pointerY > rowArea.getBottom()) {
                if ((this.scrollY > 0 && this.scrollY < this.scrollRange + this.screen.getContentTop()) || (this.scrollY == 0 && CheckList.scroller.velocity < 0.0f) || (this.scrollY == this.scrollRange + this.screen.getContentTop() && CheckList.scroller.velocity > 0.0f)) {
                    this.scrollY = TextUtil.clampInt(this.scrollY - (int)CheckList.scroller.velocity, 0, this.scrollRange);
                }
                this.selectedIndex = -1;
                this.app.repaint();
            }
        }
        this.pointerY = pointerY;
        return false;
    }
    
    /**
     * Starts the scroller drag at the release point, records the row that was hit as pressedIndex
     * and starts the drag handler there; returns true only when a row was hit.
     */
    public final boolean onPointerRelease(final int x, final int pointerY) {
        this.pointerY = pointerY;
        if (pointerY <= this.viewTop || pointerY >= this.viewBottom || this.rowAreas == null) {
            return false;
        }
        if (this.fullHeight > this.screen.getViewHeight()) {
            CheckList.scroller.beginDrag(pointerY);
        }
        for (int i = 0; i < this.rowAreas.size(); ++i) {
            if (((ScreenArea)this.rowAreas.elementAt(i)).contains(x, pointerY)) {
                this.pressedIndex = (short)i;
                this.dragHandler.start(x, pointerY);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the live array, so changes made by the caller alter the list's states.
     */
    public final boolean[] getCheckedStates() {
        return this.checkedStates;
    }
    
    /**
     * Treats its two arguments as x and y: selects the row containing that point and repaints only
     * if the selection changed; returns true whenever a row was hit.
     */
    public final boolean onKeyPress(final int n, final int n2) {
        if (n2 > this.viewTop && n2 < this.viewBottom && this.rowAreas != null) {
            for (int i = 0; i < this.rowAreas.size(); ++i) {
                if (((ScreenArea)this.rowAreas.elementAt(i)).contains(n, n2)) {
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
    
    /**
     * Returns itemHeight alone, with no padding added.
     */
    public final int getOuterHeight() {
        return this.itemHeight;
    }
    
    public final boolean isActive() {
        return this.repeating;
    }
    
    /**
     * Uses the last painted rowAreas and returns false before the first paint or for an index past
     * them. A row counts as visible when its top plus two lines reaches the content top and its
     * bottom minus one line is within viewBottom. E.g. with lineHeight 16 and content top 30, a
     * row at y -2 passes, since -2 + 32 = 30.
     */
    private boolean isRowVisible(final int index) {
        if (this.rowAreas != null && index < this.rowAreas.size()) {
            final ScreenArea rowArea = (ScreenArea)this.rowAreas.elementAt(index);
            if (rowArea.y + (this.lineHeight << 1) >= this.screen.getContentTop() && rowArea.getBottom() - this.lineHeight <= this.viewBottom) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * n is the indicator width and n2 the available width; each label wraps to n2 - (originX + 4 +
     * n). When footers is set it is indexed by row, so it needs an entry for every label. Each row
     * adds rowHeight + (lines - 1) * lineHeight; e.g. with rowHeight 26 and lineHeight 16, a
     * two-line label plus a footer adds 58.
     */
    private void layoutRows(final String[] array, final int n, final int n2) {
        // fullHeight is rebuilt from zero, so the second pass in setItems replaces the first.
        this.fullHeight = 0;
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
            this.fullHeight += this.rowHeight + (o.length - 1) * this.lineHeight;
        }
        // Adds 4 px, plus the title height when a title is set.
        this.fullHeight += 4;
        if (this.titleLines != null) {
            this.fullHeight += this.titleHeight;
        }
    }
    
    public final void paint(final MirroredGraphics g) {
        int y = 0;
        if (this.rowLines == null || this.rowLines.length <= 0) {
            return;
        }
        // A touch on the screen ends any scroller drag before layout.
        if (this.screen.isTouched()) {
            CheckList.scroller.endDrag();
            this.screen.clearInteracted();
        }
        // Scrolling list: applies the scroller step, stops the scroller at either end and offsets
        // rows by -scrollY plus padding.
        if (this.fullHeight > this.screen.getViewHeight()) {
            if (CheckList.scroller.scrolling) {
                this.scrollY = TextUtil.clampInt(this.scrollY - CheckList.scroller.step(), 0, this.scrollRange);
            }
            y = -this.scrollY + this.paddingX;
            if ((this.scrollY == 0 || this.scrollY == this.scrollRange) && CheckList.scroller.scrolling) {
                CheckList.scroller.endDrag();
            }
            // At the bottom end the content-top offset is folded into scrollY instead of y; the
            // next paint adds it to y, which gives the same position.
            if (this.scrollY == this.scrollRange) {
                this.scrollY += this.screen.getContentTop();
            }
            else {
                y += this.screen.getContentTop();
            }
        }
        else {
            // Short list: no scrolling, and rows start at originY plus padding.
            this.scrollY = 0;
            y = this.originY + this.scrollY + this.paddingX;
        }
        if (this.titleLines != null) {
            g.setColor(0);
            g.setFont(this.titleFont);
            for (int i = 0; i < this.titleLines.length; ++i) {
                // Title lines are drawn only when they overlap the item's band, but y always
                // advances.
                if (y + this.titleFont.getHeight() > this.originY && y < this.originY + this.itemHeight) {
                    g.drawText(this.titleLines[i], this.originX + 2, y + this.style, 68);
                }
                y += this.titleFont.getHeight();
            }
            y += 4;
        }
        // New hit rectangles each paint, each the full itemWidth wide, compared directly with
        // pointer coordinates.
        this.rowAreas = new Vector(this.rowLines.length);
        for (int j = 0; j < this.rowLines.length; ++j) {
            final int n = this.rowHeight + (this.rowLines[j].length - 1) * this.lineHeight;
            final ScreenArea rowArea = new ScreenArea();
            rowArea.x = (short)this.originX;
            rowArea.y = (short)y;
            rowArea.height = (short)n;
            rowArea.width = (short)this.itemWidth;
            this.rowAreas.addElement(rowArea);
            // Rows outside the band only advance y in the else branch, which keeps later rows and
            // their areas in place.
            if (y + n > 0 && y + n > this.originY && y < this.originY + this.itemHeight) {
                if (j == this.selectedIndex) {
                    // Selection background, two pixels shorter than the row.
                    final int n2 = this.rowHeight + (this.rowLines[this.selectedIndex].length - 1) * this.lineHeight - 2;
                    g.setColor(6724044);
                    g.fillRect(this.originX + 1, y + 1, this.itemWidth - 2, n2);
                }
                switch (this.mode) {
                    case 3: {
                        Image image;
                        // Base image is imageOff when overlays or selectableIcon are used or the
                        // row is unchecked, and imageOn otherwise; every image is centred using
                        // imageOff's height.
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
                            g.drawImage(image, this.originX + 2, y + (this.rowHeight - this.imageOff.getHeight()) / 2, 20);
                            if (this.hasOverlays) {
                                final int n3 = this.overlayIndexes[j];
                                // An overlay index of -1 or one past the array draws no overlay.
                                if (n3 != -1 && this.overlayImages != null && n3 < this.overlayImages.length) {
                                    g.drawImage(this.overlayImages[n3], this.originX + 2, y + (this.rowHeight - this.imageOff.getHeight()) / 2, 20);
                                }
                            }
                            else if (this.selectableIcon && this.checkedStates[j]) {
                                g.drawImage(this.imageOn, this.originX + 2, y + (this.rowHeight - this.imageOff.getHeight()) / 2, 20);
                            }
                            break;
                        }
                        break;
                    }
                    case 2: {
                        final int originX = this.originX;
                        // Radio mark centred in rowHeight: three discs inset 0, 1 and 2 px, the
                        // innermost only when the row is checked.
                        final int n4 = this.rowHeight - this.boxSize;
                        final int n5 = originX + 2;
                        final int n6 = y + n4 / 2;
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
                        final int n9 = y + n7 / 2;
                        final boolean b2 = this.checkedStates[j];
                        g.setColor(16777215);
                        // Check box with an X of three adjacent lines per diagonal when checked.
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
                // Text indent is the image width + 4 in mode 3 (4 without an image) and boxSize +
                // 8 otherwise, the same numbers setItems used for wrapping.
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
                        // The first line is centred in rowHeight using the baseline; later lines
                        // sit 3 px above the baseline offset and advance by lineHeight.
                        g.drawText(this.rowLines[j][k], this.originX + 2 + n10, y + this.style + 1 + (this.rowHeight - this.lineHeight) / 2, 68);
                        y += this.rowHeight;
                    }
                    else {
                        g.drawText(this.rowLines[j][k], this.originX + 2 + n10, y + this.style - 3, 68);
                        y += this.lineHeight;
                    }
                }
            }
            else {
                for (int l = 0; l < this.rowLines[j].length; ++l) {
                    if (l != 0) {
                        y += this.lineHeight;
                    }
                    else {
                        y += this.rowHeight;
                    }
                }
            }
        }
    }
    
    /**
     * Synchronized because it rewrites scrollY. It replays paint's vertical walk, including one
     * scroller step, to find the list's top n, the selected row's top n2 and its bottom y.
     * Selecting row 0 scrolls to 0. Otherwise, if the row starts above 0 or ends past viewBottom,
     * scrollY is recomputed; e.g. n 20, content top 30, bottom 400 and view height 260 give 10 +
     * 140 + 2 = 152.
     */
    public final synchronized void clampScroll() {
        int y = 0;
        if (this.fullHeight > this.screen.getViewHeight()) {
            this.scrollY = TextUtil.clampInt(this.scrollY - CheckList.scroller.step(), 0, this.scrollRange);
            y = -this.scrollY + this.paddingX;
            if (this.scrollY != this.scrollRange) {
                y += this.screen.getContentTop();
            }
        }
        if (this.titleLines != null) {
            for (int i = 0; i < this.titleLines.length; ++i) {
                y += this.titleFont.getHeight();
            }
            y += 4;
        }
        if (this.selectedIndex != 0) {
            int n2;
            final int n = n2 = y;
            for (int j = 0; j <= this.selectedIndex; ++j) {
                if (j == this.selectedIndex) {
                    n2 = y;
                }
                for (int k = 0; k < this.rowLines[j].length; ++k) {
                    if (k != 0) {
                        y += this.lineHeight;
                    }
                    else {
                        y += this.rowHeight;
                    }
                }
            }
            if (n2 < 0 || y > this.viewBottom) {
                this.scrollY = -(n - this.screen.getContentTop()) + (y - this.screen.getViewHeight()) + 2;
            }
        }
        else {
            this.scrollY = 0;
        }
    }
    
    public final boolean onKeyRelease(final int keyCode, final int gameAction) {
        if (this.rowLines == null || this.rowLines.length <= 0) {
            return false;
        }
        if (this.selectedIndex == -1) {
            return false;
        }
        switch (gameAction) {
            // Down (game action 6), except from key code 56: wraps from the last row to row 0 and
            // scrolls to the top. Otherwise it selects the next row and, if that row was not
            // visible in the last layout, scrolls so its bottom plus padding meets the content top
            // plus the view height.
            case 6: {
                if (keyCode == 56) {
                    return false;
                }
                final int rowHeight = this.rowHeight;
                if (this.selectedIndex + 1 >= this.rowLines.length) {
                    this.selectedIndex = 0;
                    this.scrollY = 0;
                    return true;
                }
                this.selectedIndex++;
                if (!this.isRowVisible(this.selectedIndex)) {
                    this.scrollY = this.scrollY + (((ScreenArea)this.rowAreas.elementAt(this.selectedIndex)).getBottom() + this.paddingX) - this.screen.getContentTop() - this.screen.getViewHeight();
                    return true;
                }
                return true;
            }
            // Up (game action 1), except from key code 50: when the target row is hidden, scrolls
            // by the gap between the two rows' tops, then moves up. Reaching row 0 resets scrollY
            // to 0, and from row 0 the selection wraps to the last row with scrollY set to
            // scrollRange + rowHeight.
            case 1: {
                if (keyCode == 50) {
                    return false;
                }
                final int rowHeight2 = this.rowHeight;
                if (this.selectedIndex - 1 > 0) {
                    if (!this.isRowVisible(this.selectedIndex - 1)) {
                        final int top = ((ScreenArea)this.rowAreas.elementAt(this.selectedIndex - 1)).y;
                        this.scrollY -= ((ScreenArea)this.rowAreas.elementAt(this.selectedIndex)).y - top;
                    }
                    this.selectedIndex--;
                    return true;
                }
                if (this.selectedIndex - 1 == 0) {
                    this.selectedIndex = 0;
                    this.scrollY = 0;
                    return true;
                }
                this.selectedIndex = this.rowLines.length - 1;
                this.scrollY = this.scrollRange + this.rowHeight;
                return true;
            }
            // Fire (game action 8), except key code 53 or while input is locked: modes 1 and 3
            // toggle the selected row, and mode 2 clears all rows and checks the selected one,
            // returning false if it was already checked.
            case 8: {
                if (keyCode != 53 && !this.inputLocked) {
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
    
    /**
     * Null or empty input keeps the current rows but still repaints. Otherwise the labels are
     * wrapped, the selection is clamped to the last row (or set to 0 if there was none), and every
     * checked state is reset to false, so states must be set after this call. Footers are read
     * here, so setFooters must come first.
     */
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
            if (this.fullHeight > this.screen.getViewHeight()) {
                // The second pass wraps with 7 px less width and replaces the first pass's lines
                // and height.
                this.layoutRows(array, n, this.itemWidth - 7);
            }
            // scrollRange is fullHeight minus the app's content height plus the soft-key bar and
            // both paddings; e.g. 500 - 280 + 40 + 0 + 5 = 265.
            this.scrollRange = this.fullHeight - this.app.getContentHeight() + this.screen.getSoftKeyBarHeight() + this.paddingY + this.paddingX;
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
    
    /**
     * Mode 3 with images; rowHeight is the taller of the image and the font plus 10, e.g. a 20 px
     * image and a 16 px font give 30.
     */
    public CheckList(final int itemWidth, final int itemHeight, final int paddingX, final BaseScreen baseScreen, final Image imageOff, final Image imageOn, final Font font) {
        this(itemWidth, itemHeight, paddingX, baseScreen, 3, font);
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
    
    public CheckList(final int itemWidth, final int itemHeight, final int paddingX, final BaseScreen baseScreen, final Image imageOff, final Image imageOn, final boolean selectableIcon, final Font font) {
        this(itemWidth, itemHeight, paddingX, baseScreen, imageOff, imageOn, font);
        this.selectableIcon = selectableIcon;
    }
    
    /**
     * imageOn is null, and overlays are drawn over imageOff by overlayIndexes[row], which needs an
     * entry for every row; checked states then no longer change the drawn image.
     */
    public CheckList(final int itemWidth, final int itemHeight, final int paddingX, final BaseScreen baseScreen, final Image imageOff, final Image[] overlayImages, final int[] overlayIndexes, final Font font) {
        this(itemWidth, itemHeight, paddingX, baseScreen, imageOff, null, false, font);
        this.overlayImages = overlayImages;
        this.overlayIndexes = overlayIndexes;
        this.hasOverlays = true;
    }
    
    /**
     * While locked, fire leaves checked states alone, but up and down still move the selection.
     */
    public final void lockInput(final boolean inputLocked) {
        this.inputLocked = inputLocked;
    }
    
    /**
     * Stored as given, with no range check and no scroll.
     */
    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    public final void setFooters(final String[] footers) {
        this.footers = footers;
    }
    
    /**
     * Wraps the title to itemWidth - 4, and titleHeight adds paddingX to the line heights. If rows
     * are already laid out, fullHeight grows now; otherwise layoutRows adds the title height
     * later.
     */
    public final void setTitle(final String title, final Font font) {
        if (font == null) {
            this.titleFont = Resources.getDefaultFont();
        }
        else {
            this.titleFont = font;
        }
        this.titleLines = ContactsView.wrapText(title, this.titleFont, this.itemWidth - 4, this.itemWidth - 4, true);
        this.titleHeight = this.titleLines.length * this.titleFont.getHeight() + this.paddingX;
        if (this.fullHeight > 0) {
            this.fullHeight += this.titleHeight;
        }
    }
    
    /**
     * Has no effect before setItems creates checkedStates.
     */
    public final void setAllChecked(final boolean checked) {
        if (this.checkedStates != null) {
            for (int i = 0; i < this.checkedStates.length; ++i) {
                this.checkedStates[i] = checked;
            }
        }
    }
    
    /**
     * Both counting helpers read checkedStates directly and need setItems to have run first.
     */
    public final int getCheckedCount() {
        int count = 0;
        for (int i = 0; i < this.checkedStates.length; ++i) {
            if (this.checkedStates[i]) {
                ++count;
            }
        }
        return count;
    }
    
    public final int getFirstCheckedIndex() {
        for (int i = 0; i < this.checkedStates.length; ++i) {
            if (this.checkedStates[i]) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Ignored before setItems; the index must lie within the rows.
     */
    public final void setChecked(final int index, final boolean checked) {
        if (this.checkedStates != null) {
            this.checkedStates[index] = checked;
        }
    }
    
    /**
     * Starts with no selection, no areas and scrollRange -1 until setItems and paint fill them in.
     * boxSize is three quarters of the font height rounded down to even, e.g. 15 gives 11, then
     * 10. The pointer band runs from the content top to the screen height minus the soft-key bar.
     */
    public CheckList(final int itemWidth, final int itemHeight, final int paddingX, final BaseScreen baseScreen, final int mode, final Font font) {
        super(0, 20, 0, 0, 0, 0, baseScreen);
        this.selectableIcon = false;
        this.inputLocked = false;
        this.selectedIndex = -1;
        this.hasOverlays = false;
        this.rowAreas = null;
        this.viewTop = -1;
        this.viewBottom = -1;
        this.pressedIndex = -1;
        this.scrollRange = -1;
        this.dragHandler = null;
        this.paddingX = paddingX;
        this.itemWidth = itemWidth;
        this.viewWidth = this.itemWidth;
        this.fitWidth();
        this.itemHeight = itemHeight;
        this.mode = mode;
        if (font == null) {
            this.font = Resources.getDefaultFont();
        }
        else {
            this.font = font;
        }
        // style holds the baseline of the chosen font.
        this.style = Resources.getBaseline(this.font);
        this.rowHeight = this.font.getHeight() + 10;
        this.lineHeight = this.font.getHeight();
        this.boxSize = this.font.getHeight() * 3 / 4;
        if (this.boxSize % 2 != 0) {
            --this.boxSize;
        }
        this.viewBottom = (short)(this.screen.getScreenHeight() - this.screen.getSoftKeyBarHeight());
        this.viewTop = (short)this.screen.getContentTop();
        // Replaces the shared static scroller for every list.
        CheckList.scroller = new ScrollController(this.app);
        this.dragHandler = new Stats(this);
    }

    /**
     * These accessors delegate to the inherited scroll and height getters.
     */
    public final int getScrollOffset() {
        return this.getScrollY();
    }

    public final int getContentLength() {
        return this.getFullHeight();
    }

    public final int getScrollPosition() {
        return this.getScrollY();
    }

    public final int getTotalHeight() {
        return this.getFullHeight();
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

    /**
     * Re-runs clampScroll, which also applies a scroller step.
     */
    public final void onUpdate() {
        clampScroll();
    }

    /**
     * Forwards to the current screen and always reports the key as handled.
     */
    public final boolean handleKey(int keyCode, int keyType) {
        App.getCurrentScreen().handleKey(keyCode, keyType);
        return true;
    }
}
