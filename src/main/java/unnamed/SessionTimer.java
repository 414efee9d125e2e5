package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/** Runs the session's delayed steps: one-shot tasks, and timeouts that call their listener back with their id. */
public class SessionTimer {
    private final Timer timer = new Timer();

    /** Calls the listener with the id after the delay. */
    public void schedule(short id, int millis, ExpiryListener listener) {
        new ExpirationTimerTask(id, millis, listener).start(id, null);
    }

    public void schedule(TimerTask task, int millis) {
        timer.schedule(task, millis);
    }
}
