package unnamed;

import java.util.TimerTask;

/**
 * Selects the touched row of a list once the pointer has rested on it for a moment, so that a touch that turns
 * into a drag does not move the selection. The list starts it when a row is touched and cancels it when the
 * pointer leaves the row or is lifted; when it fires it hands the point to the list's {@code onKeyPress(x, y)},
 * which selects the row under it.
 * <p>
 * The same object also carries the data traffic counters shown on the statistics screen.
 */
public class Stats
{
    /** How long the pointer has to rest on a row before the row is selected, in milliseconds. */
    private static final long SELECT_DELAY = 50L;

    /** Shared by all lists; created with the first touch. */
    private static java.util.Timer timer;

    /** Start of the traffic count (milliseconds since the epoch). */
    public long timestamp;
    /** Data received since {@link #timestamp}. */
    public int downloaded;
    /** Data sent since {@link #timestamp}. */
    public int uploaded;

    private final ScreenItem view;
    private TimerTask task;
    private int x;
    private int y;

    /** A tracker for the rows of the given list; with no list (traffic counters only) it never fires. */
    public Stats(final ScreenItem view) {
        this.view = view;
    }

    /** Whether a touch is waiting to select its row. */
    public synchronized boolean isPending() {
        return this.task != null;
    }

    /** Drops the waiting touch, if any, without selecting anything. */
    public synchronized void cancel() {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    /** Remembers the touched point and selects the row under it after a short rest; replaces a waiting touch. */
    public synchronized void start(final int x, final int y) {
        cancel();
        if (this.view == null) {
            return;
        }
        this.x = x;
        this.y = y;
        this.task = new SelectTask();
        getTimer().schedule(this.task, SELECT_DELAY);
    }

    /** Same as {@link #isPending()} (ItemList). */
    public boolean isTracking() {
        return isPending();
    }

    /** Same as {@link #cancel()} (ItemList). */
    public void stopTracking() {
        cancel();
    }

    /** Same as {@link #start(int, int)} (ItemList). */
    public void startTracking(final int x, final int y) {
        start(x, y);
    }

    /** Same as {@link #isPending()} (MessageList). */
    public boolean isPressed() {
        return isPending();
    }

    /** Same as {@link #cancel()} (MessageList). */
    public void cancelGesture() {
        cancel();
    }

    /** Same as {@link #start(int, int)} (MessageList). */
    public void startGesture(final int x, final int y) {
        start(x, y);
    }

    private static synchronized java.util.Timer getTimer() {
        if (timer == null) {
            timer = new java.util.Timer();
        }
        return timer;
    }

    /** Runs on the timer thread: selects the row unless the touch was cancelled or replaced meanwhile. */
    private void fire(final TimerTask fired) {
        final int px;
        final int py;
        synchronized (this) {
            if (this.task != fired) {
                return;
            }
            this.task = null;
            px = this.x;
            py = this.y;
        }
        try {
            this.view.onKeyPress(px, py);
        } catch (OutOfMemoryError e) {
            App.handleOutOfMemory("Stats");
        } catch (RuntimeException e) {
            // a list that changed under the touch is left as it is
        }
    }

    private final class SelectTask extends TimerTask
    {
        public void run() {
            fire(this);
        }
    }
}
