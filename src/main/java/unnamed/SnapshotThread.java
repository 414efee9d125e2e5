package unnamed;

final class SnapshotThread extends Thread
{
    private final FileManagerScreen screen;
    
    SnapshotThread(final FileManagerScreen screen) {
        super();
        this.screen = screen;
    }
    
    @Override
	public final void run() {
        FileManagerScreen.setCapturing(this.screen, true);
        try {
            final int targetWidth = FileManagerScreen.getScreenWidth2() - 5 - 1 - 16;
            final int width = FileManagerScreen.getPreviewImageOf(this.screen).getWidth();
            final int height = FileManagerScreen.getPreviewImageOf(this.screen).getHeight();
            System.gc();
            FileManagerScreen.setPreviewImage(this.screen, ChatListView.scaleImage(FileManagerScreen.getPreviewImageOf(this.screen), targetWidth));
            ((BaseScreen) this.screen).reset();
            FileManagerScreen.getAppOf(this.screen).closeDialog();
        } catch (OutOfMemoryError outOfMemoryError) {
            App.reportOutOfMemory("FileManagerScreen.snapShotCaptured()");
        } catch (Throwable t) {}
    }
}
