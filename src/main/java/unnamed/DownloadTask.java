package unnamed;

/**
 * Watches a download: every chunk wakes it (MediaAttachmentScreen notifies it); when none comes for
 * a while the download is given up as the user's cancel would.
 */
public final class DownloadTask extends Thread {
    private static final long TIMEOUT = 30000L;
    private final MediaAttachmentScreen screen;

    public DownloadTask(final MediaAttachmentScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        while (MediaAttachmentScreen.isDownloadingFlag()) {
            final long before = System.currentTimeMillis();
            synchronized (this) {
                try {
                    wait(TIMEOUT);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (MediaAttachmentScreen.isDownloadingFlag() && System.currentTimeMillis() - before >= TIMEOUT) {
                screen.onCancel(67);
                return;
            }
        }
    }
}
