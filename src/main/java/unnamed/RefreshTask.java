/*
 * A timer task that advances an option dialog item on each run. It flips the item's visibility
 * while a timer is requested, adds 500 to its elapsed count and refreshes progress when that is
 * marked dirty. Once progress has ended and the item is still open, it reports the elapsed time to
 * the recording clock, then finishes rendering.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    private final OptionDialogItem item;

    public final void run() {
        try {
            if (OptionDialogItem.isTimerRequested(item)) {
                OptionDialogItem.setVisible(item, !OptionDialogItem.isVisible(item));
            }
            OptionDialogItem.advanceElapsed(item, 500);
            if (OptionDialogItem.isProgressDirty(item)) {
                OptionDialogItem.updateProgress(item);
            }
            if (OptionDialogItem.isProgressEnded(item) && !OptionDialogItem.isClosed(item)) {
                App.getRecordingClock().onTime(OptionDialogItem.getElapsed(item));
            }
            OptionDialogItem.finishRender(item);
        } catch (OutOfMemoryError e) {
            // Failures never escape the run; only out-of-memory is logged.
            App.logError("BoxItem.render()");
        } catch (Throwable e) {}
    }

    RefreshTask(OptionDialogItem item) {
        this.item = item;
    }
}
