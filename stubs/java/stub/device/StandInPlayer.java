/*
 * Stand-in for the phone's MMAPI (JSR-135) players, not this product's code: the states, listeners and
 * controls that the camera, microphone and AMR player stand-ins share (javax.microedition.media.Manager
 * of stubs/java hands them out).
 */
package stub.device;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public abstract class StandInPlayer implements Player {
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;

    /** The control of that name ("VideoControl", "RecordControl"), or null. */
    protected Control control(String name) {
        return null;
    }

    protected void started() throws MediaException {
    }

    protected void stopped() {
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return null;
    }

    public final synchronized int getState() {
        return state;
    }

    private void check() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    public synchronized void realize() throws MediaException {
        check();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            state = STARTED;
        }
        started();
        send(PlayerListener.STARTED, new Long(getMediaTime()));
    }

    public void stop() throws MediaException {
        synchronized (this) {
            check();
            if (state != STARTED) {
                return;
            }
            state = PREFETCHED;
        }
        stopped();
        send(PlayerListener.STOPPED, new Long(getMediaTime()));
    }

    /** The media is over: the player stops and says so. */
    protected void ended() {
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            state = PREFETCHED;
        }
        send(PlayerListener.END_OF_MEDIA, new Long(getMediaTime()));
    }

    public synchronized void deallocate() {
        check();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            if (state == STARTED) {
                stopped();
            }
            state = CLOSED;
        }
        send(PlayerListener.CLOSED, null);
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("not seekable");
    }

    public void setLoopCount(int count) {
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        check();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    protected void send(String event, Object data) {
        final Object[] all;
        synchronized (this) {
            all = new Object[listeners.size()];
            listeners.copyInto(all);
        }
        for (int i = 0; i < all.length; i++) {
            ((PlayerListener) all[i]).playerUpdate(this, event, data);
        }
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public Control getControl(String name) {
        if (getState() == UNREALIZED || getState() == CLOSED) {
            throw new IllegalStateException();
        }
        final int dot = name.lastIndexOf('.');
        return control(dot == -1 ? name : name.substring(dot + 1));
    }
}
