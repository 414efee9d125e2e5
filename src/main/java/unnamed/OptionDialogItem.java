/*
 * Lays out and paints a dialog below an animated header (wait icon plus title) and a separator
 * line, in one of three modes. Mode 0 shows the entry at selectedIndex with its optional icon.
 * Mode 1 shows a wrapped message above a SegmentSlider progress bar. Mode 2 lists every entry with
 * touch scrolling. Painting also drives side work: the first paint starts the header animation, a
 * dirty or requested progress starts a 500 ms RefreshTask timer, and paintEntry starts DelayedTask
 * threads when text runs past or fits inside the content area. close stops the worker and the
 * timer. All instances share one static ScrollController, which each new dialog replaces.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class OptionDialogItem extends ScreenItem {
    private int iconHeight;
    private int iconPadding;
    private int contentOffset;
    private boolean scrollPending;
    private boolean autoScrolling;
    private ImageTextItem imageItem;
    private AnimatedImageItem headerItem;
    private Image headerImage;
    private int optionsHeight;
    private int lineHeight;
    private int contentTop;
    private int contentBottom;
    private boolean hasHeaderImage;
    private boolean shown;
    private int scrollTopBase;
    /**
     * One ScreenArea per non-null entry text, each holding the text's wrapped lines and an
     * optional icon; null when there are no texts.
     */
    private Vector entries;
    private int selectedIndex;
    private boolean loadingThread;
    private SegmentSlider progressBar;
    private String[] progressLines;
    /**
     * 0 is single entry, 1 is progress, 2 is scrolling list; updateContentHeight and paint switch
     * on it.
     */
    private short mode;
    private boolean hintShown;
    private int highlightColor;
    private boolean timerRequested;
    private boolean timerStarted;
    private Font font;
    private int headerDelay;
    private int scrollOffset;
    private boolean animating;
    private Thread worker;
    private Image[] entryImages;
    private boolean scrollable;
    private Timer refreshTimer;
    private boolean visible;
    private boolean progressEnded;
    /**
     * Milliseconds counted in fixed 500 steps by addElapsed and compared with total in
     * updateProgress.
     */
    private long elapsed;
    private long total;
    private boolean progressDirty;
    private boolean largeTotal;
    private int progressScaleLarge;
    private int progressScaleSmall;
    private boolean closed;
    private boolean selectable;
    private boolean hasEntryImages;
    private boolean centeredText;
    /**
     * Static, so every dialog uses the controller created by the most recently built one.
     */
    private static ScrollController scrollController;
    /**
     * View height left below the header; in mode 2 only content taller than this scrolls.
     */
    private short scrollLimit;
    private short scrollBottom;
    /**
     * Largest scrollY allowed in mode 2, set by updateContentHeight.
     */
    private int maxScroll;
    
    static void refreshDisplay(final OptionDialogItem optionDialogItem) {
        App.invalidate();
        App.repaintScreen();
    }
    
    /**
     * Recomputes fullHeight for the current mode, so it must run again whenever entries, selection
     * or mode change.
     */
    private void updateContentHeight() {
        switch (this.mode) {
            case 0: {
                this.fullHeight = this.paddingX + 2 + 2 + this.iconHeight + this.iconPadding + this.optionsHeight + this.paddingY + this.contentOffset - 1;
                break;
            }
            case 2: {
                // Entries are stacked with one blank line between them: entries of 2 and 3 lines
                // with lineHeight 10 give 2 + 20 + 10 + 30 = 62.
                int height = 2;
                if (this.entries != null && this.entries.size() > 0) {
                    for (int i = 0; i < this.entries.size(); ++i) {
                        if (i != 0) {
                            height += this.lineHeight;
                        }
                        final String[] lines = ((ScreenArea)this.entries.elementAt(i)).lines;
                        if (lines != null && lines.length > 0) {
                            height += lines.length * this.lineHeight;
                        }
                    }
                }
                this.fullHeight = height;
                // scrollLimit is still 0 when setEntries first calls this from the private
                // constructor, which is why the mode 2 constructor calls it again once scrollLimit
                // is set.
                this.maxScroll = this.fullHeight - this.scrollLimit + this.paddingY + this.paddingX;
                break;
            }
            case 1: {
                // Needs progressBar to be set; with no message, the 4-pixel margin is not added
                // either.
                this.fullHeight = (this.progressLines == null ? 0 : this.progressLines.length * this.font.getHeight() + 4) + this.progressBar.totalLength + this.contentOffset - 1;
                break;
            }
        }
    }
    
    public final void paint(final MirroredGraphics canvasCompat) {
        canvasCompat.setFont(this.font);
        // contentBottom and contentTop are refreshed on every paint, and paintEntry and the
        // pointer handlers read them.
        this.contentBottom = BaseScreen.getScreenHeight() - this.screen.getSoftKeyBarHeight() - 1;
        this.headerItem.setOriginY(this.screen.getContentTop() + 1);
        this.headerItem.paint(canvasCompat);
        // shown makes the header animation start only once, on the first paint that gets here.
        if (this.hasHeaderImage && !this.shown) {
            this.shown = true;
            this.headerItem.startAnimation();
        }
        // The timer is created once; its 500 ms period matches the 500 that addElapsed adds per
        // step. cancelRefresh stops it, and timerStarted keeps later paints from making a new one.
        if ((this.progressDirty || this.timerRequested) && !this.timerStarted) {
            (this.refreshTimer = new Timer()).scheduleAtFixedRate(new RefreshTask(this), 500L, 500L);
            this.timerStarted = true;
        }
        // The separator line sits 2 pixels below the header.
        final int content_top = this.screen.getContentTop() + this.headerItem.getOuterHeight() + 2;
        canvasCompat.setColor(13448192);
        canvasCompat.drawLine(0, content_top, BaseScreen.getScreenWidth(), content_top);
        // With an icon, text begins below the icon band: separator, 2, contentOffset, icon height,
        // then 2 more.
        if (this.iconHeight != 0) {
            this.contentTop = content_top + 2 + this.contentOffset + this.iconHeight + 2;
        }
        else {
            this.contentTop = content_top;
        }
        ScreenArea conversation = null;
        switch (this.mode) {
            case 0: {
                final int entryY = this.originY + this.paddingX + this.headerItem.getOuterHeight() + this.scrollY + 2;
                int scrollBarOffset = 0;
                if (this.app != null && this.originX == App.getCanvasWidth() / 2) {
                    final int scrollBarSpace = BaseScreen.getScrollBarSpace();
                    scrollBarOffset = ((scrollBarSpace % 2 != 0) ? scrollBarSpace + 1 : scrollBarSpace) / 2;
                }
                final int entryX = this.originX - scrollBarOffset - this.itemWidth / 2;
                // Records the first entry y until resetScrollTopBase sets it back to -1.
                if (this.scrollTopBase == -1) {
                    this.scrollTopBase = entryY;
                }
                canvasCompat.setClip(0, this.contentTop + 1, BaseScreen.getScreenWidth(), entryY + 0 - (this.contentTop + 1) + 1 + this.scrollOffset);
                final ImageTextItem imageTextItem = this.imageItem;
                canvasCompat.setFont(this.font);
                canvasCompat.setColor(this.highlightColor);
                // The text is drawn only while visible and not selectable; the icon below is drawn
                // either way.
                if (this.entries != null && this.visible && !this.selectable) {
                    this.paintEntry(canvasCompat, entryY + 0, scrollBarOffset, entryX, this.selectedIndex);
                }
                // selectedIndex must be a valid index into entries; the icon is centered on
                // originX with anchor 17, TOP|HCENTER.
                conversation = (ScreenArea)((this.entries != null && ((ScreenArea)this.entries.elementAt(this.selectedIndex)).icon != null) ? this.entries.elementAt(this.selectedIndex) : null);
                if (conversation != null) {
                    canvasCompat.drawImage(conversation.icon, this.originX - scrollBarOffset, entryY + 0 + 2 + this.contentOffset, 17);
                    break;
                }
                break;
            }
            case 2: {
                if (this.entries != null && this.entries.size() > 0) {
                    int entriesTop = this.originY + this.paddingX + this.headerItem.getOuterHeight() + 2;
                    int entryTop = this.scrollY + entriesTop;
                    // A new touch stops any fling before this paint applies a scroll step.
                    if (this.screen.isTouched()) {
                        OptionDialogItem.scrollController.endDrag();
                        this.screen.clearInteracted();
                    }
                    if (this.fullHeight > this.scrollLimit) {
                        // Each paint applies one controller step and clamps it: scrollY 5 with a
                        // step of 8 gives 0, and reaching 0 or maxScroll mid-scroll ends the drag
                        // so a fling stops at the edge.
                        this.scrollY = ContactsView.clampInt(this.scrollY - OptionDialogItem.scrollController.step(), 0, this.maxScroll);
                        entryTop = -this.scrollY + entriesTop;
                        if ((this.scrollY == 0 || this.scrollY == this.maxScroll) && OptionDialogItem.scrollController.scrolling) {
                            OptionDialogItem.scrollController.endDrag();
                        }
                    }
                    else {
                        // Content that fits is always shown from the top.
                        this.scrollY = 0;
                    }
                    int scrollBarOffset = 0;
                    if (this.app != null && this.originX == App.getCanvasWidth() / 2) {
                        final int scrollBarSpace2 = BaseScreen.getScrollBarSpace();
                        scrollBarOffset = ((scrollBarSpace2 % 2 != 0) ? scrollBarSpace2 + 1 : scrollBarSpace2) / 2;
                    }
                    final int entryX = this.originX - scrollBarOffset - this.itemWidth / 2;
                    canvasCompat.setColor(this.highlightColor);
                    // Uses the same stacking as updateContentHeight: a lineHeight gap comes before
                    // every entry but the first, and entries with no lines are skipped.
                    for (int i = 0; i < this.entries.size(); ++i) {
                        if (i != 0) {
                            entryTop += this.lineHeight;
                        }
                        final String[] lines = ((ScreenArea)this.entries.elementAt(i)).lines;
                        if (lines != null && lines.length > 0) {
                            this.paintEntry(canvasCompat, entryTop, scrollBarOffset, entryX, i);
                            entryTop += lines.length * this.lineHeight;
                        }
                    }
                    break;
                }
                break;
            }
            case 1: {
                canvasCompat.setClip(0, this.contentTop + 1, this.itemWidth - 1, this.contentBottom - 1 - (this.contentTop + 1));
                if (this.progressBar != null) {
                    int lineY = 0;
                    if (this.progressLines != null) {
                        canvasCompat.setColor(this.highlightColor);
                        // Message lines start contentOffset below the screen content top, shifted
                        // by scrollY, each one centered on the screen width.
                        lineY = this.contentOffset + this.screen.getContentTop() + this.scrollY;
                        for (int lineIndex = 0; lineIndex < this.progressLines.length; ++lineIndex, lineY += this.font.getHeight()) {
                            if (this.visible && !this.selectable) {
                                canvasCompat.drawText(this.progressLines[lineIndex], BaseScreen.getScreenWidth() / 2, lineY, 17);
                            }
                        }
                    }
                    canvasCompat.setColor(0);
                    // Once the screen shows a scroll thumb, the bar moves 3 pixels left a single
                    // time, guarded by hintShown.
                    if (this.screen.getThumbLength() > 0 && !this.hintShown) {
                        this.hintShown = true;
                        if (this.progressBar != null) {
                            this.progressBar.setX(this.progressBar.getX() - 3);
                        }
                    }
                    if (this.progressBar != null) {
                        // The bar follows the last message line; with no message lines, lineY
                        // stays 0.
                        this.progressBar.setOriginY(lineY);
                        this.progressBar.paint(canvasCompat);
                        break;
                    }
                    break;
                }
                break;
            }
        }
        // Restores the full-canvas clip so later painting is not cut off.
        canvasCompat.setClip(0, 0, App.getCanvasWidth(), App.getCanvasHeight());
    }
    
    private void paintEntry(final MirroredGraphics canvasCompat, final int baseY, final int scrollBarOffset, final int left, final int entryIndex) {
        // headerDelay holds the font baseline, which matches the baseline anchors used for the
        // lines.
        int y = baseY + 2 + this.headerDelay;
        int x = left + 2;
        // With entry images, the text starts under the icon band and shifts with scrollOffset.
        if (this.hasEntryImages) {
            y = baseY + 2 + this.scrollOffset + this.iconPadding + this.iconHeight + this.contentOffset;
        }
        // Left-aligned text uses BASELINE|LEFT (68) at left + 2; centered text keeps the
        // constructor's anchor at the center x.
        if (!this.centeredText) {
            this.anchor = 68;
        }
        else {
            x = this.originX - scrollBarOffset;
        }
        // Clip to the content area between the header line and the soft keys.
        canvasCompat.setClip(left, this.contentTop + 1, this.itemWidth - 1, this.contentBottom - 1 - (this.contentTop + 1));
        final String[] lines = ((ScreenArea)this.entries.elementAt(entryIndex)).lines;
        for (int i = 0; i < lines.length; ++i) {
            // Only lines within 3 pixels of the content band are drawn; the others just move y on.
            if (y + 3 > this.contentTop && y - 3 < this.contentBottom) {
                canvasCompat.drawText(lines[i], x, y, this.anchor);
                // A drawn line at or below the bottom means the text overflows, so startWorker
                // runs a DelayedTask(1, 2000), but only when no worker exists.
                if (y >= this.contentBottom && this.scrollable) {
                    this.startWorker();
                }
                else if (i == lines.length - 1 && y + 3 < this.contentBottom && this.scrollable) {
                    // Read before close, because close clears animating.
                    final boolean animating = this.animating;
                    this.close(false);
                    if (!this.loadingThread && this.entries != null && (this.entries.size() > 1 || animating)) {
                        this.loadingThread = true;
                        this.autoScrolling = true;
                        (this.worker = new Thread(new DelayedTask(this, 2, 15000))).start();
                    }
                }
                y += this.lineHeight;
            }
            else {
                y += this.lineHeight;
                // An undrawn line past the bottom also starts the worker and ends the loop, since
                // every later line lies lower still.
                if (y >= this.contentBottom && this.scrollable) {
                    this.startWorker();
                    break;
                }
            }
        }
        canvasCompat.setClip(0, 0, App.getCanvasWidth(), App.getCanvasHeight());
    }
    
    public final boolean onKeyRelease(final int keyCode, final int gameAction) {
        // Only for non-scrollable dialogs taller than the view: UP (game action 1) and DOWN (6)
        // move one line, unless they come from the 2 and 8 number keys (key codes 50 and 56).
        if (!this.scrollable && this.fullHeight > this.screen.getViewHeight()) {
            if (gameAction == 1 && keyCode != 50) {
                this.scrollY -= this.lineHeight;
                return true;
            }
            if (gameAction == 6 && keyCode != 56) {
                this.scrollY += this.lineHeight;
                return true;
            }
        }
        return false;
    }
    
    public final boolean onPointerDrag(final int x, final int pointerY) {
        // Mode 2 only. A drag inside the band from contentTop to scrollBottom, on overflowing
        // content, feeds the controller and moves scrollY by its velocity, clamped to
        // 0..maxScroll. At the top, only a negative velocity, which raises scrollY, moves it.
        // Returns false, so the event is not consumed.
        if (this.mode == 2) {
            if (this.fullHeight > this.scrollLimit && pointerY > this.contentTop && pointerY < this.scrollBottom) {
                OptionDialogItem.scrollController.updateDrag(pointerY);
                if ((this.scrollY > 0 && this.scrollY < this.maxScroll + this.screen.getContentTop()) || (this.scrollY == 0 && OptionDialogItem.scrollController.velocity < 0.0f) || (this.scrollY == this.maxScroll + this.screen.getContentTop() && OptionDialogItem.scrollController.velocity > 0.0f)) {
                    this.scrollY = ContactsView.clampInt(this.scrollY - (int)OptionDialogItem.scrollController.velocity, 0, this.maxScroll);
                    App.repaintScreen();
                }
            }
            this.pointerY = pointerY;
        }
        return false;
    }
    
    public final boolean onPointerRelease(final int x, final int pointerY) {
        if (this.mode == 2) {
            this.pointerY = pointerY;
            if (pointerY > this.contentTop && pointerY < this.scrollBottom && this.fullHeight > this.scrollLimit) {
                if ((this.scrollY > 0 && this.scrollY < this.maxScroll + this.screen.getContentTop()) || (this.scrollY == 0 && OptionDialogItem.scrollController.velocity < 0.0f) || (this.scrollY == this.maxScroll + this.screen.getContentTop() && OptionDialogItem.scrollController.velocity > 0.0f)) {
                    // A release at speed 10 or more starts a fling, which paint carries on through
                    // step().
                    if (OptionDialogItem.scrollController.speed() >= 10) {
                        OptionDialogItem.scrollController.kick();
                    }
                }
            }
        }
        return false;
    }
    
    public final boolean onPointerPress(final int x, final int pointerY) {
        if (this.mode == 2) {
            this.pointerY = pointerY;
            // A drag starts only inside the content band and only when the content overflows.
            if (pointerY > this.contentTop && pointerY < this.scrollBottom && this.fullHeight > this.scrollLimit) {
                OptionDialogItem.scrollController.beginDrag(pointerY);
            }
        }
        return false;
    }
    
    public final void setHighlightColor(final int highlightColor) {
        this.highlightColor = highlightColor;
    }
    
    public final void setProgress(final int value) {
        if (this.progressBar != null) {
            this.progressBar.setValue(value);
        }
    }
    
    public final void setHeaderText(final String text) {
        if (this.headerItem != null) {
            this.headerItem.setText(text);
        }
    }
    
    public final synchronized void close(final boolean releaseHeader) {
        // closed is always set. Clearing worker and scrollPending lets startWorker run again. Only
        // releaseHeader ends auto-scrolling and releases the header animation for good.
        // Synchronized with cancelRefresh.
        this.closed = true;
        if (this.worker != null) {
            this.scrollPending = false;
            this.animating = false;
            this.worker = null;
        }
        if (releaseHeader) {
            this.autoScrolling = false;
        }
        if (this.headerItem != null && releaseHeader) {
            this.headerItem.releaseTiles();
        }
        this.cancelRefresh();
    }
    
    public final void markProgressDirty(final boolean dirty) {
        // Sets progressDirty to true, which makes the next paint start the refresh timer.
        this.progressDirty = true;
    }
    
    public final void markEnded(final boolean ended) {
        // Sets progressEnded to true, which isProgressEnded reports.
        this.progressEnded = true;
    }
    
    public final void markTimerRequested(final boolean requested) {
        // Sets timerRequested to true, which makes the next paint start the refresh timer.
        this.timerRequested = true;
    }
    
    /**
     * When true, paint hides the entry text in mode 0 and the message in mode 1.
     */
    public final void setSelectable(final boolean selectable) {
        this.selectable = selectable;
    }
    
    public final boolean isActive() {
        return false;
    }
    
    static void refreshScreen(final OptionDialogItem optionDialogItem) {
        App.invalidate();
        App.repaintScreen();
    }
    
    /**
     * Every public constructor ends here. The font and headerItem must exist before setEntries,
     * which wraps text with the font and reads the header height in selectEntry.
     */
    private OptionDialogItem(final boolean centeredText, final int cellWidth, final int cellHeight, final BaseScreen baseScreen, final int itemWidth, final int itemHeight, final Font font, final String[] entries, final Image[] entryImages, final boolean scrollable, final boolean hasEntryImages, final ImageTextItem imageItem, final boolean hasHeaderImage, final String text) {
        super(0, 68, cellWidth, cellHeight, 0, 0, baseScreen);
        this.contentOffset = 0;
        this.scrollPending = false;
        this.autoScrolling = false;
        this.shown = false;
        this.scrollTopBase = -1;
        this.selectedIndex = -1;
        this.loadingThread = false;
        this.mode = -1;
        this.hintShown = false;
        this.highlightColor = 0;
        this.timerRequested = false;
        this.timerStarted = false;
        this.visible = true;
        this.progressEnded = false;
        this.elapsed = 0L;
        this.total = 0L;
        this.progressDirty = false;
        this.largeTotal = false;
        this.progressScaleLarge = -1;
        this.progressScaleSmall = -1;
        this.closed = false;
        this.selectable = false;
        this.hasEntryImages = false;
        this.centeredText = false;
        this.scrollLimit = 0;
        this.scrollBottom = -1;
        this.maxScroll = -1;
        this.mode = 0;
        this.hasEntryImages = hasEntryImages;
        this.centeredText = centeredText;
        this.itemHeight = itemHeight;
        if (centeredText) {
            // 65 is BASELINE|HCENTER, the anchor paintEntry uses for centered text.
            this.anchor = 65;
        }
        // Centered on the canvas; paint compares originX with this center to decide on the scroll
        // bar shift.
        this.originX = App.getCanvasWidth() / 2;
        this.itemWidth = itemWidth;
        this.viewWidth = this.itemWidth;
        this.fitWidth();
        this.font = ((font == null) ? Resources.getDefaultFont() : font);
        int frameCount = 1;
        this.headerDelay = Resources.getBaseline(this.font);
        this.lineHeight = this.font.getHeight();
        this.scrollOffset = 0;
        this.animating = false;
        this.entryImages = entryImages;
        this.scrollable = scrollable;
        this.imageItem = imageItem;
        this.hasHeaderImage = hasHeaderImage;
        // Without a header image, the header shows one frame taken from the wait icon; with one,
        // the whole icon strip is cut into 6 animation frames.
        if (!this.hasHeaderImage) {
            this.headerImage = Resources.extractSpriteFrame(Resources.getWaitDialogIcon(), 6);
        }
        else {
            this.headerImage = Resources.getWaitDialogIcon();
            frameCount = 6;
        }
        String headerText;
        // A null text falls back to string table entry 0.
        if ((headerText = text) == null) {
            headerText = StringTable.getString((short)0);
        }
        // Header at x 5, anchor TOP|LEFT (20), 3-pixel paddings, 250 ms per frame.
        this.headerItem = new AnimatedImageItem(5, 20, 3, 3, 0, 0, this.screen, this.headerImage, frameCount, false, 250, headerText, this.font);
        this.setEntries(entries);
        // Set after setEntries, so the height computed there used a scrollLimit of 0.
        this.scrollLimit = (short)(this.screen.getViewHeight() - (this.headerItem.getOuterHeight() + 2));
        this.scrollBottom = (short)(BaseScreen.getScreenHeight() - this.screen.getSoftKeyBarHeight());
        this.screen.getContentTop();
        OptionDialogItem.scrollController = new ScrollController(this.app);
    }
    
    /**
     * progressBar must not be null, since it is dereferenced below.
     */
    public OptionDialogItem(final BaseScreen baseScreen, final int itemWidth, final int itemHeight, final Font font, final SegmentSlider progressBar, final boolean hasHeaderImage, final String title, final String message) {
        this(false, 0, 0, baseScreen, itemWidth, itemHeight, font, "", null, false, true, null, hasHeaderImage, title);
        this.mode = 1;
        int messageHeight = 0;
        this.progressBar = progressBar;
        if (message != null) {
            // The message is wrapped to itemWidth - 4, and its height gets a 4-pixel margin.
            this.progressLines = ContactsView.wrapText(message, this.font, this.itemWidth - 4, this.itemWidth - 4, true);
            messageHeight = this.progressLines.length * this.font.getHeight() + 4;
        }
        final int contentHeight = this.progressBar.getOuterHeight() + messageHeight;
        // Center the message and the progress bar vertically below the header.
        this.contentOffset = this.headerItem.getOuterHeight() + (this.screen.getViewHeight() - this.headerItem.getOuterHeight() - 1) / 2 - contentHeight / 2;
        // For example, a view of 300, a header of 30 and content of 60 give 30 + 134 - 30 = 134;
        // the clamp keeps it at least one pixel below the header.
        if (this.contentOffset < this.headerItem.getOuterHeight() + 1) {
            this.contentOffset = this.headerItem.getOuterHeight() + 1;
        }
        // Centers the bar: a 240 screen, 200 content and paddings of 5 and 5 give (240 - 210) / 2
        // = 15.
        final int leftOffset = (BaseScreen.getScreenWidth() - this.progressBar.getContentWidth() - this.progressBar.getPaddingLeft() - this.progressBar.getPaddingRight()) / 2;
        this.progressBar.setOriginY(this.progressBar.getOriginY() + this.contentOffset + messageHeight);
        this.progressBar.setX(this.progressBar.getX() + leftOffset);
        // Run again because mode is now 1.
        this.updateContentHeight();
    }
    
    public OptionDialogItem(final short mode, final int cellWidth, final int cellHeight, final BaseScreen baseScreen, final int itemWidth, final int itemHeight, final Font font, final String[] entries, final String text) {
        this(false, cellWidth, cellHeight, baseScreen, itemWidth, itemHeight, font, entries, null, false, false, null, false, text);
        // Mode is set after chaining, so the height is recomputed for it now that scrollLimit is
        // known.
        this.mode = mode;
        this.updateContentHeight();
    }
    
    public OptionDialogItem(final boolean centeredText, final int cellWidth, final int cellHeight, final BaseScreen baseScreen, final int itemWidth, final int itemHeight, final Font font, final String[] entries, final Image[] entryImages, final ImageTextItem imageItem, final boolean hasHeaderImage, final String text) {
        // Builds a dialog with centered text, 2-pixel cells, scrolling and entry images; only
        // baseScreen, the sizes, font, entries and text come from the arguments.
        this(true, 2, 2, baseScreen, itemWidth, itemHeight, font, entries, null, true, true, null, false, text);
    }
    
    public OptionDialogItem(final boolean centeredText, final int cellWidth, final int cellHeight, final BaseScreen baseScreen, final int itemWidth, final int itemHeight, final Font font, final String entry, final Image image, final boolean scrollable, final boolean hasEntryImages, final ImageTextItem imageItem, final boolean hasHeaderImage, final String text) {
        // A one-entry dialog that never scrolls, with one null image so it has no icon.
        this(centeredText, cellWidth, cellHeight, baseScreen, itemWidth, itemHeight, font, new String[] { entry }, new Image[] { null }, false, true, null, hasHeaderImage, text);
    }
    
    public final synchronized void cancelRefresh() {
        // Stops the RefreshTask ticks; since timerStarted stays true, no later paint creates a new
        // timer.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }
    
    public final void restoreState() {
        if (this.progressBar != null) {
            this.progressBar.restoreState();
        }
    }
    
    public OptionDialogItem(final short mode, final int cellWidth, final int cellHeight, final BaseScreen baseScreen, final int itemWidth, final int itemHeight, final Font font, final String entry, final String text) {
        // Always a mode 2 list of the single entry, with 2-pixel cells.
        this((short)2, 2, 2, baseScreen, itemWidth, itemHeight, font, new String[] { entry }, text);
    }
    
    static void updateProgress(final OptionDialogItem optionDialogItem) {
        // While elapsed differs from total, the bar shows elapsed scaled to its content width;
        // once they are equal, the bar is restored. Small totals use elapsed * scaleSmall / 10 and
        // large ones use elapsed * 10 / scaleLarge.
        if (optionDialogItem.elapsed != optionDialogItem.total) {
            if (!optionDialogItem.largeTotal) {
                final int value = (int)(optionDialogItem.elapsed * optionDialogItem.progressScaleSmall / 10L);
                optionDialogItem.progressBar.setValue(value);
            }
            else {
                final int value2 = (int)(optionDialogItem.elapsed * 10L / optionDialogItem.progressScaleLarge);
                optionDialogItem.progressBar.setValue(value2);
            }
        }
        else {
            optionDialogItem.progressBar.restoreState();
        }
    }
    
    public final void setTotal(final long total) {
        this.total = total;
        this.progressDirty = true;
        // For a 200-wide bar, a total of 4000 is large: scaleLarge = 40000 / 200 = 200, so elapsed
        // 1000 shows 50. A total of 100 is small: scaleSmall = 2000 / 100 = 20. largeTotal is only
        // ever set, never cleared.
        if (this.total > this.progressBar.getContentWidth()) {
            this.largeTotal = true;
        }
        if (!this.largeTotal) {
            // an empty total is complete at once: its first step fills the bar
            this.progressScaleSmall = (int)(this.progressBar.getContentWidth() * 10 / (this.total == 0 ? 1 : this.total));
        }
        else {
            // Here total exceeds the width, so scaleLarge is at least 10 and updateProgress does
            // not divide by zero.
            this.progressScaleLarge = (int)this.total * 10 / this.progressBar.getContentWidth();
        }
    }
    
    public final void setEntries(final String[] texts) {
        // Trims the caller's strings in place and skips null ones; null or empty input leaves
        // entries null, and selectedIndex always goes back to 0.
        this.selectedIndex = 0;
        if (texts != null && texts.length > 0) {
            this.entries = new Vector();
            for (int i = 0; i < texts.length; ++i) {
                if (texts[i] != null) {
                    texts[i] = texts[i].trim();
                    this.entries.addElement(new ScreenArea(this, texts[i], ContactsView.wrapText(texts[i], this.font, this.itemWidth - 4, this.itemWidth - 4, true), null));
                }
            }
        }
        else {
            this.entries = null;
        }
        // Icons are paired with entries by position, so entryImages needs at least as many
        // elements as there are non-null texts, and skipped nulls shift the pairing.
        if (this.entryImages != null && this.entryImages.length > 0) {
            if (this.entries == null) {
                this.entries = new Vector();
            }
            for (int j = 0; j < this.entries.size(); ++j) {
                ((ScreenArea)this.entries.elementAt(j)).icon = this.entryImages[j];
            }
        }
        // If every text was null, entries is empty and selectEntry keeps the old icon sizes.
        this.selectEntry(this.entries != null && this.entries.size() > 0, 0);
    }
    
    /**
     * Recomputes icon size, text height and the vertical offset for the entry at index, then
     * fullHeight.
     */
    private void selectEntry(final boolean hasEntries, final int index) {
        if (hasEntries) {
            final ScreenArea conversation = (ScreenArea)this.entries.elementAt(index);
            if (conversation.icon != null) {
                this.iconHeight = conversation.icon.getHeight();
                // A 4-pixel gap between icon and text, and none without an icon.
                this.iconPadding = 4;
            }
            else {
                this.iconHeight = 0;
                this.iconPadding = 0;
            }
        }
        final ImageTextItem imageTextItem = this.imageItem;
        if (hasEntries) {
            final String[] lines = ((ScreenArea)this.entries.elementAt(index)).lines;
            if (lines != null) {
                this.optionsHeight = lines.length * this.lineHeight;
                if (this.scrollable) {
                    final int iconHeight = this.iconHeight;
                    if (lines.length > 0) {
                        final int optionsHeight = this.optionsHeight;
                        final int iconPadding = this.iconPadding;
                    }
                }
            }
        }
        if (this.entries != null) {
            // Centers the content in the space below the header: 200 - 30 - 1 = 169 available with
            // 82 of content gives (169 - 82) / 2 - 1 = 42. Content that does not fit keeps the
            // previous offset.
            final int availableHeight = this.itemHeight - this.headerItem.getOuterHeight() - 1 - 0;
            if (this.iconHeight + this.iconPadding + this.optionsHeight + this.paddingX + this.paddingY + 4 < availableHeight) {
                this.contentOffset = (availableHeight - (this.iconHeight + this.iconPadding + this.optionsHeight + this.paddingX + this.paddingY + 4)) / 2 - 1;
            }
        }
        this.updateContentHeight();
    }
    
    public final int getOuterHeight() {
        return this.itemHeight;
    }
    
    public final boolean isScrollable() {
        return this.scrollable;
    }
    
    public final AnimatedImageItem getHeaderItem() {
        return this.headerItem;
    }
    
    /**
     * These static accessors change private state from outside the instance, and each returns the
     * value it stores.
     */
    static int decrementScrollOffset(final OptionDialogItem optionDialogItem, final int unused) {
        return --optionDialogItem.scrollOffset;
    }
    
    static int resetScrollOffset(final OptionDialogItem optionDialogItem, final int unused) {
        optionDialogItem.scrollOffset = 0;
        return 0;
    }
    
    static int resetRowCount(final OptionDialogItem optionDialogItem, final int unused) {
        // Puts scrollY back at the top.
        optionDialogItem.scrollY = 0;
        return 0;
    }
    
    static boolean clearLoadingThread(final OptionDialogItem optionDialogItem, final boolean unused) {
        optionDialogItem.loadingThread = false;
        return false;
    }
    
    static boolean setVisible(final OptionDialogItem optionDialogItem, final boolean visible) {
        optionDialogItem.visible = visible;
        return visible;
    }
    
    static int resetScrollTopBase(final OptionDialogItem optionDialogItem, final int unused) {
        optionDialogItem.scrollTopBase = -1;
        return -1;
    }
    
    static long addElapsed(final OptionDialogItem optionDialogItem, final long unused) {
        // Each call adds a fixed 500, the refresh timer's period in milliseconds.
        return optionDialogItem.elapsed += (long)500;
    }
    
    static long getElapsed(final OptionDialogItem optionDialogItem) {
        return optionDialogItem.elapsed;
    }
    
    static boolean isAnimating(final OptionDialogItem optionDialogItem) {
        return optionDialogItem.animating;
    }
    
    static boolean isClosed(final OptionDialogItem optionDialogItem) {
        return optionDialogItem.closed;
    }
    
    static boolean isAutoScrolling(final OptionDialogItem optionDialogItem) {
        return optionDialogItem.autoScrolling;
    }
    
    static boolean isVisible(final OptionDialogItem optionDialogItem) {
        return optionDialogItem.visible;
    }
    
    static boolean isProgressEnded(final OptionDialogItem optionDialogItem) {
        return optionDialogItem.progressEnded;
    }
    
    static boolean isProgressDirty(final OptionDialogItem optionDialogItem) {
        return optionDialogItem.progressDirty;
    }
    
    static boolean isTimerRequested(final OptionDialogItem optionDialogItem) {
        return optionDialogItem.timerRequested;
    }
    
    static int getSelectedIndex(final OptionDialogItem optionDialogItem) {
        return optionDialogItem.selectedIndex;
    }
    
    static void applySelection(final OptionDialogItem optionDialogItem, final boolean unused, final int index) {
        // Re-lays out the dialog for the entry at index, which must be in range.
        optionDialogItem.selectEntry(true, index);
    }
    
    static void nextEntry(final OptionDialogItem optionDialogItem) {
        // Wraps from the last entry back to 0; only the index moves, so applySelection must be
        // called for the layout to follow.
        if (optionDialogItem.entries != null && optionDialogItem.entries.size() > 0) {
            if (optionDialogItem.selectedIndex == optionDialogItem.entries.size() - 1) {
                optionDialogItem.selectedIndex = 0;
            }
            else {
                ++optionDialogItem.selectedIndex;
            }
        }
    }
    
    private void startWorker() {
        // Runs at most one worker: close clears worker and scrollPending, which lets this start
        // another.
        if (this.worker == null && !this.scrollPending) {
            this.scrollPending = true;
            this.animating = true;
            (this.worker = new Thread(new DelayedTask(this, 1, 2000))).start();
        }
    }

    public final int getScrollPosition() {
        return this.getScrollY();
    }
    
    public final int getContentHeight() {
        return this.getFullHeight();
    }
    
    static void advanceElapsed(final OptionDialogItem optionDialogItem, final int step) {
        // Advances elapsed by the fixed 500 of addElapsed, whatever step is.
        addElapsed(optionDialogItem, step);
    }
    
    static void finishRender(final OptionDialogItem optionDialogItem) {
        refreshDisplay(optionDialogItem);
    }
    
    public final AnimatedImageItem getHeader() {
        return getHeaderItem();
    }
}
