package unnamed;

final class SnapshotThread extends Thread
{
    private final MediaAttachmentScreen screen;
    
    SnapshotThread(final MediaAttachmentScreen screen) {
        super();
        this.screen = screen;
    }
    
    @Override
	public final void run() {
        MediaAttachmentScreen.setCapturing(this.screen, true);
        try {
            final int targetWidth = MediaAttachmentScreen.getScreenWidth2() - 5 - 1 - 16;
            System.gc();
            MediaAttachmentScreen.setPreviewImage(this.screen, scale(MediaAttachmentScreen.getPreviewImageOf(this.screen), targetWidth));
            this.screen.reset();
            MediaAttachmentScreen.getAppOf(this.screen).closeDialog();
        } catch (OutOfMemoryError outOfMemoryError) {
            App.reportOutOfMemory("FileManagerScreen.snapShotCaptured()");
        } catch (Throwable t) {}
    }

    /** The image scaled (nearest pixel) to the width, its height in proportion. */
    private static javax.microedition.lcdui.Image scale(final javax.microedition.lcdui.Image image, final int width) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        final int height = Math.max(1, h * width / w);
        final int[] source = new int[w * h];
        image.getRGB(source, 0, w, 0, 0, w, h);
        final int[] target = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                target[y * width + x] = source[(y * h / height) * w + x * w / width];
            }
        }
        return javax.microedition.lcdui.Image.createRGBImage(target, width, height, true);
    }
}
