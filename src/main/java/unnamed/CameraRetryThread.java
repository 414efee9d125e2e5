package unnamed;

/** The camera failed once: after a moment the camera screen is opened again (a second failure shows the error). */
final class CameraRetryThread extends Thread {
    private final MediaAttachmentScreen screen;

    CameraRetryThread(final MediaAttachmentScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        MediaAttachmentScreen.getAppOf(this.screen).openMediaScreen(30, null);
    }
}
