/*
 * Runs queued transactions one at a time on a background thread. enqueue appends [item, tag, type]
 * entries to a static queue shared by all instances, and starts a worker when the first entry
 * arrives. run takes the head entry, marks the manager busy, and hands the entry to
 * StringTable.sendTransaction. The worker then polls every five seconds until clearBusy, tryCancel
 * or abortIfTyped releases the busy state. It exits once the queue is empty and nothing is busy.
 */
package unnamed;

import java.util.Vector;

public final class TransactionManager extends Thread {
    private static TransactionManager instance;
    private static Vector queue;
    /**
     * 0 when idle, 1 while a sent transaction awaits completion; only other callers return it to
     * 0.
     */
    private int state = 0;
    private int currentType = -1;
    private boolean running = false;
    private boolean initialized = false;
    /**
     * Set through markAcknowledged for the transaction in progress; tryCancel needs it before it
     * will release types 3 and 5.
     */
    private boolean acknowledged = false;

    public final synchronized boolean markAcknowledged(int type) {
        // Only the type in progress can be acknowledged, and only while busy; any other call
        // returns false.
        if (this.currentType == type && this.state == 1) {
            this.acknowledged = true;
            return true;
        }
        return false;
    }

    public final synchronized boolean isBusy() {
        if (this.state == 1) {
            return true;
        }
        return false;
    }

    public final synchronized boolean clearBusy() {
        // Returns false when already idle, and true when it actually releases the busy state; the
        // worker then takes the next entry on its next pass.
        if (this.state == 0) {
            return false;
        }
        this.state = 0;
        return true;
    }

    public final synchronized boolean abortIfTyped(int type) {
        // Releases the busy state only when the transaction in progress has type 10.
        if (this.currentType == 10) {
            return clearBusy();
        }
        return false;
    }

    public final boolean isPending(int type) {
        // True while a type 3 transaction is in progress.
        if (this.state != 0 && this.currentType == 3) {
            return true;
        }
        return false;
    }

    public final void run() {
        try {
            this.running = true;
            while (hasWork()) {
                if (this.state == 0) {
                    BaseScreen activeScreen = App.getCurrentScreen();
                    // deferrable transactions wait while a screen other than the home screen is shown
                    if (activeScreen == null || (activeScreen instanceof HomeScreen) || !isDeferrable()) {
                        Object[] entry = dequeue();
                        Object item = entry[0];
                        Integer.parseInt((String) entry[1]);
                        int txType = Integer.parseInt((String) entry[2]);
                        // Busy is set before sending so the loop waits for completion; a failed
                        // send resets it at once, so the next entry goes out on the following
                        // pass.
                        this.state = 1;
                        this.currentType = txType;
                        this.acknowledged = false;
                        StringTable.beginTransaction();
                        if (!StringTable.sendTransaction(item, txType)) {
                            this.state = 0;
                        }
                    } else {
                        try {
                            // Waits five seconds before checking again whether the shown screen
                            // lets the head entry go.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Waits five seconds before checking again whether another caller has
                        // released the busy state.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Any error ends the thread; clearing running lets a later enqueue of a first entry
            // start a new worker.
            this.running = false;
            App.logError("TransactionManager");
        } catch (Throwable e) {
            this.running = false;
        }
    }

    // decided under the lock enqueue takes, so that a transaction queued as the worker ends starts a new one
    private synchronized boolean hasWork() {
        this.running = !queue.isEmpty() || this.state == 1;
        return this.running;
    }

    private TransactionManager() {
        if (!this.initialized) {
            // The queue is static, so it is created once and then shared by every instance.
            if (queue == null) {
                queue = new Vector();
            }
            this.state = 0;
            this.currentType = -1;
        }
        this.initialized = true;
    }

    public final synchronized void enqueue(Object tx, int tag, int type) {
        Object[] entry = new Object[]{tx, Integer.toString(tag), Integer.toString(type)};
        queue.addElement(entry);
        try {
            // A new object is needed because a Java thread can be started only once; it also
            // becomes the instance that getInstance returns.
            if (queue.size() == 1 && !this.running) {
                instance = new TransactionManager();
                instance.start();
            }
        } catch (Exception e) {
        }
    }

    public static synchronized TransactionManager getInstance() {
        if (instance == null) {
            instance = new TransactionManager();
        }
        return instance;
    }

    private synchronized boolean isDeferrable() {
        int pending = -1;
        Object[] firstElement = (Object[]) queue.firstElement();
        if (firstElement != null && firstElement.length > 2) {
            pending = Integer.parseInt((String) firstElement[2]);
        }
        // Only the head entry is inspected. Types 0, 2 and 5 to 10 may wait for the home screen,
        // while 1, 3, 4 and any unknown type are sent whatever screen is shown.
        switch (pending) {
            case 0:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return true;
            case 1:
            case 3:
            case 4:
            default:
                return false;
        }
    }

    private synchronized Object[] dequeue() {
        Object[] firstElement = (Object[]) queue.firstElement();
        queue.removeElement(firstElement);
        return firstElement;
    }

    public final synchronized boolean tryCancel() {
        switch (this.currentType) {
            // Types 3 and 5 can be released only after markAcknowledged; every other type is
            // released at once.
            case 3:
            case 5:
                if (!this.acknowledged) {
                    return false;
                }
                break;
        }
        return clearBusy();
    }
}
