/*
 * Runs as a background thread that moves the playback view's gauge forward about once per second
 * while the owning screen reports playback. On its first pass it compares the expected size with
 * the gauge maximum and picks one of two tenths-based scalings. Each later tick maps the elapsed
 * tick count onto the gauge. Out-of-memory errors go to App's handler, and any other throwable
 * ends the thread silently.
 */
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
                    // An expected size larger than the gauge maximum means more than one tick per
                    // gauge step, so elapsed is divided by ticks-per-step instead of multiplied.
                    if (expectedSize > App.getPlaybackView().getGaugeValue()) {
                        this.lengthExceeded = true;
                    }

                    // Progress steps are computed in tenths to limit integer rounding
                    if (!this.lengthExceeded) {
                        int progressMax = App.getPlaybackView().getGaugeValue();
                        // For example, gauge 100 and expected 40 give ratio 25, so elapsed 4 maps
                        // to 4*25/10 = 10.
                        this.ratio = progressMax * 10 / MediaAttachmentScreen.getExpectedSize(this.owner);
                    } else {
                        int scaledSize = MediaAttachmentScreen.getExpectedSize(this.owner) * 10;
                        // For example, expected 300 and gauge 100 give totalLength 30, so elapsed
                        // 60 maps to 60*10/30 = 20.
                        this.totalLength = scaledSize / App.getPlaybackView().getGaugeValue();
                    }

                    this.initialized = true;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                // This counts loop passes, so it still advances when the sleep is interrupted
                // early.
                ++this.elapsed;
                if (App.getPlaybackView() != null) {
                    // The exact-equality tick sets the gauge to its maximum, absorbing any
                    // rounding loss from the scaled paths.
                    if (this.elapsed != MediaAttachmentScreen.getExpectedSize(this.owner)) {
                        if (this.lengthExceeded) {
                            int position = this.elapsed * 10 / this.totalLength;
                            App.getPlaybackView().setProgress(position);
                        } else {
                            int position = this.elapsed * this.ratio / 10;
                            App.getPlaybackView().setProgress(position);
                        }
                    } else {
                        App.getPlaybackView().setProgress(App.getPlaybackView().getGaugeValue());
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
