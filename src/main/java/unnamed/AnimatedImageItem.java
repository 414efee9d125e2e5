/*
 * Shows an animated image as a screen item, with an optional one-line label painted to its right,
 * and takes no key or pointer input. Frames come from setFrames or from a horizontal strip that
 * the public constructor cuts into equal pieces. startAnimation starts a thread running
 * FrameAnimationTask, which steps frameIndex and repaints until stopped is set. releaseTiles sets
 * stopped and released together, so the animation cannot start again. paint draws the label and
 * the frame at frameIndex, and shifts both left on a centered item to leave room for the scroll
 * bar.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedImageItem extends ScreenItem {
    private String label;
    private int labelHeight;
    private int frameWidth;
    private int frameHeight;
    private boolean centered;
    private boolean released;
    private Font font;
    private int textOffset;
    /**
     * Package-visible because FrameAnimationTask reads and changes these four fields from its own
     * thread.
     */
    Image[] frames;
    int frameDelay;
    int frameIndex;
    boolean stopped;
    
    public final boolean isActive() {
        return false;
    }
    
    public final boolean onKeyRelease(int keyCode, int gameAction) {
        return false;
    }

    public final boolean onPointerRelease(int x, int y) {
        return false;
    }
    
    public final boolean onPointerDrag(int x, int y) {
        return false;
    }
    
    public final boolean onPointerPress(int x, int y) {
        return false;
    }

    public final void releaseTiles() {
        // Setting stopped ends the animation loop at its next check; released makes startAnimation
        // refuse any later restart.
        this.released = true;
        this.stopped = true;
    }

    public final int getOuterHeight() {
        return this.frameHeight + this.paddingX + this.paddingY;
    }
    
    public final void startAnimation() {
        // stopped is cleared before the thread starts, so a second call while the animation runs
        // starts no extra thread.
        if (this.stopped && !this.released) {
            this.stopped = false;
            Thread runningThread = new Thread(new FrameAnimationTask(this));
            runningThread.start();
        }
    }

    static void refreshDisplay(final AnimatedImageItem item) {
        App.invalidate();
        App.repaintScreen();
    }
    
    public final void setFrames(Image[] frames, int frameDelay) {
        if (frames != null) {
            // The array must be non-empty because frames[0] sizes the item; a null array leaves
            // the item unchanged.
            this.itemHeight = frames[0].getHeight();
            this.frameWidth = frames[0].getWidth();
            this.frames = frames;
            this.frameDelay = frameDelay;
            this.updateFrameHeight();
        }
    }
    
    public final void setText(String text) {
        this.wrapText(text);
        App.invalidate();
        App.repaintScreen();
    }
    
    private void wrapText(String text) {
        if (text != null) {
            // The label gets the layout width less startX, startY, the 4-pixel gap and the frame
            // width; a null text keeps the previous label.
            this.label = ContactsView.truncateText(this.font, this.layoutWidth - this.startX - this.startY - 4 - this.frameWidth, text);
        }
    }
    
    private AnimatedImageItem(final int originX, final int anchor, final int paddingX, final int paddingY, final int startX, final int startY, final BaseScreen baseScreen, final Image[] animationFrames, final int frameDelay) {
        super(originX, anchor, paddingX, paddingY, startX, startY, baseScreen);
        this.frameIndex = 0;
        this.frameHeight = 0;
        this.stopped = true;
        this.centered = false;
        this.released = false;
        this.frames = null;
        this.frameDelay = frameDelay;
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length; ++i) {
                if (this.frames[i].getHeight() > this.itemHeight) {
                    this.itemHeight = this.frames[i].getHeight();
                }
                if (this.frames[i].getWidth() > this.frameWidth) {
                    this.frameWidth = this.frames[i].getWidth();
                }
            }
        }
        this.layoutWidth = BaseScreen.getScreenWidth() - 5 - 1 - this.originX;
        this.centered = (this.anchor & Graphics.HCENTER)== Graphics.HCENTER;
        this.updateFrameHeight();
    }
    
    public AnimatedImageItem(final int originX, final int anchor, final int paddingX, final int paddingY, final int startX, final int startY, final BaseScreen baseScreen, final Image frameStrip, final int totalFrames, final boolean alwaysRefresh, final int frameDelay, final String label, final Font font) {
        this(originX, anchor, paddingX, paddingY, startX, startY, baseScreen, null, frameDelay);
        this.font = ((font != null) ? font : Resources.getPlainFont(Resources.getFontSize()));
        this.textOffset = Resources.getBaseline(this.font);
        // Cut the horizontal strip into equally wide frames.
        if (frameStrip != null && totalFrames > 0) {
            this.itemHeight = frameStrip.getHeight();
            // Integer division: a 65-pixel strip with 6 frames gives 10-pixel frames, and the last
            // 5 pixels are never shown.
            this.frameWidth = frameStrip.getWidth() / totalFrames;
            this.frames = new Image[totalFrames];
            for (int i = 0; i < totalFrames; ++i) {
                final Image image = Image.createImage(this.frameWidth, this.itemHeight);
                // Shifting the strip left by i frame widths puts frame i at the new image's
                // origin; anchor 20 is TOP|LEFT.
                image.getGraphics().drawImage(frameStrip, -(i * this.frameWidth), 0, 20);
                this.frames[i] = image;
            }
        }
        // paint subtracts the 10 again, so the text is centered by (itemHeight - font height) / 2:
        // a 20-pixel frame and a 12-pixel font give 4.
        this.labelHeight = this.font.getHeight() + 10;
        this.wrapText(label);
        this.updateFrameHeight();
    }
    
    private void updateFrameHeight() {
        this.frameHeight = ((this.frames != null && this.frames.length > 0) ? this.frames[0].getHeight() : 0);
    }
    
    public final void paint(final MirroredGraphics canvasCompat) {
        int scrollBarOffset = 0;
        if (this.centered && this.app != null && this.originX == App.getCanvasWidth() / 2) {
            final int scrollBarSpace = BaseScreen.getScrollBarSpace();
            // Half the scroll bar space, rounded up: a space of 5 gives 3.
            scrollBarOffset = ((scrollBarSpace % 2 != 0) ? scrollBarSpace + 1 : scrollBarSpace) / 2;
        }
        if (this.label != null) {
            canvasCompat.setColor(0);
            canvasCompat.setFont(this.font);
            // Anchor 68 is BASELINE|LEFT, so the baseline offset in textOffset sets the y, and x
            // starts 4 pixels past the frame.
            canvasCompat.drawText(this.label, this.originX + this.frameWidth + 4 - scrollBarOffset, this.originY + this.paddingX + this.textOffset + (this.itemHeight - (this.labelHeight - 10)) / 2, 68);
        }
        final Image image;
        int paddingX;
        if (this.frames != null && (image = this.frames[this.frameIndex]) != null) {
            paddingX = this.originY + this.paddingX;
            canvasCompat.drawImage(image, this.originX - scrollBarOffset, paddingX, this.anchor);
        }
    }
    
    /**
     * Draws only the current frame, with no label and no scroll bar shift.
     */
    public final void paintFrame(final MirroredGraphics canvasCompat) {
        final Image image;
        int paddingX;
        if (this.frames != null && (image = this.frames[this.frameIndex]) != null) {
            paddingX = this.originY + this.paddingX;
            canvasCompat.drawImage(image, this.originX, paddingX, this.anchor);
        }
    }
    
}
