package unnamed;

public final class PlaybackProgressTask extends Thread {
    private boolean initialized;
    private final MediaAttachmentScreen owner;
    private boolean lengthExceeded;
    private int totalLength;
    private int ratio;
    private int elapsed;

    public final void run() {
        try {
            while (MediaAttachmentScreen.isPlayingOf(this.owner)) {
                if (!this.initialized) {
                    int expectedSize = MediaAttachmentScreen.getExpectedSize(this.owner);
                    MediaAttachmentScreen.onProgressInit(this.owner);
                    if (expectedSize > App.getPlaybackView().getProgressMax()) {
                        this.lengthExceeded = true;
                    }

                    // Progress steps are computed in tenths to limit integer rounding
                    if (!this.lengthExceeded) {
                        MediaAttachmentScreen.onFitInit(this.owner);
                        int progressMax = App.getPlaybackView().getProgressMax();
                        this.ratio = progressMax * 10 / MediaAttachmentScreen.getExpectedSize(this.owner);
                    } else {
                        int scaledSize = MediaAttachmentScreen.getExpectedSize(this.owner) * 10;
                        MediaAttachmentScreen.onScaledInit(this.owner);
                        this.totalLength = scaledSize / App.getPlaybackView().getProgressMax();
                    }

                    this.initialized = true;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                ++this.elapsed;
                MediaAttachmentScreen.onTick(this.owner);
                if (App.getPlaybackView() != null) {
                    if (this.elapsed != MediaAttachmentScreen.getExpectedSize(this.owner)) {
                        if (this.lengthExceeded) {
                            int position = this.elapsed * 10 / this.totalLength;
                            MediaAttachmentScreen.onScaledProgress(this.owner);
                            App.getPlaybackView().setProgress(position);
                        } else {
                            int position = this.elapsed * this.ratio / 10;
                            MediaAttachmentScreen.onFitProgress(this.owner);
                            App.getPlaybackView().setProgress(position);
                        }
                    } else {
                        MediaAttachmentScreen.onPlaybackEnd(this.owner);
                        App.getPlaybackView().finishPlayback();
                    }
                }
            }

            return;
        } catch (OutOfMemoryError e) {
            App.handleOutOfMemory("FilePlaybackTask");
            return;
        } catch (Throwable e) {
            return;
        }
    }

    public PlaybackProgressTask(MediaAttachmentScreen owner) {
        this.owner = owner;
        this.initialized = false;
        this.lengthExceeded = false;
        this.totalLength = 0;
        this.ratio = 0;
        this.elapsed = 0;
    }
}
