/*
 * Keeps an idle chat connection open. A background loop checks once a second how long ago activity
 * was last marked, and when the limit passes it writes a single space, or asks for a reconnect
 * when no connection exists or the write fails. markActive pushes the deadline back, and
 * startKeepAlive and stopKeepAlive begin and end the loop.
 */
package unnamed;

final class KeepAliveThread extends Thread {

    private final ChatSession owner;
    private volatile boolean stopped;
    /**
     * Starts at 0, so the first check after start fires at once unless markActive was called
     * first.
     */
    private long lastActivity = 0L;
    private volatile Thread thread = null;

    KeepAliveThread(ChatSession ch) {
        this(ch, (byte) 0);
    }

    public final void run() {
        try {
            Thread t = Thread.currentThread();
            // The loop ends when stopped is set or when thread no longer points at this running
            // thread, so stopKeepAlive or a later startKeepAlive ends an older loop within a
            // second.
            while (!stopped && t == thread) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // Sends a whitespace keep-alive after 270 seconds without activity.
                if (System.currentTimeMillis() - lastActivity >= 270000L) {
                    try {
                        if (ChatSession.connectionOf(owner) == null) {
                            ChatSession.hostOf(owner).getListener().reconnect(false);
                        } else {
                            ChatSession.connectionOf(owner).send(" ");
                        }
                    } catch (Exception e) {
                        ChatSession.hostOf(owner).reconnect(false);
                    }
                    // Reset after success and failure alike, so a broken connection triggers at
                    // most one reconnect request per 270 seconds.
                    lastActivity = System.currentTimeMillis();
                }
            }
            return;
        } catch (OutOfMemoryError e) {
            App.reportOutOfMemory("TCPConnectionHandler.2");
            return;
        }
    }

    private KeepAliveThread(ChatSession ch, byte i) {
        owner = ch;
        stopped = false;
    }

    public final void startKeepAlive() {
        stopped = false;
        thread = new Thread(this);
        thread.start();
    }

    public final void stopKeepAlive() {
        stopped = true;
        thread = null;
    }

    public final void markActive() {
        lastActivity = System.currentTimeMillis();
    }
}
