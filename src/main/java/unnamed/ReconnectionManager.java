/*
 * Retries a lost server connection by alternating between connection types 1 and 2. startReconnect
 * runs a thread that, if no connection is open or opening, waits retryDelay and then opens with
 * the type resolved on the first attempt, with this manager installed as the session's listener.
 * Failure callbacks mark the current type as tried and open the other type. A stream reset means
 * success: it restores the saved listener and resumes the session. When both types fail, another
 * round starts after 5 seconds, and after the tenth failed round the manager cancels and reports
 * status 7.
 */
package unnamed;

final class ReconnectionManager implements Runnable, ConnectionListener {

    private ServerConnectionController session;
    private ConnectionListener savedListener;
    /**
     * Starts at 1 and rises after each round in which both types failed; reaching 11 ends
     * retrying, so round 10 is the last.
     */
    private int retryCount = 1;
    private int retryDelay;
    private boolean type1Ok;
    private boolean type2Ok;
    private boolean type1Seen;
    private boolean type2Seen;
    private boolean stopped;
    private boolean active;
    /**
     * Connection type chosen on the first attempt; it is kept across rounds until cancel sets it
     * back to -1.
     */
    private int initialLevel = -1;

    public final void reconnect(boolean manual) {
        handlePhase();
    }

    public final void onConnectionFailed() {
        handlePhase();
    }

    public final void startReconnect() {
        stopped = false;
        new Thread(this).start();
    }

    public final void resetRetryDelay() {
        retryDelay = 0;
    }

    public final void cancel() {
        stopped = true;
        retryDelay = 0;
        active = false;
        retryCount = 1;
        initialLevel = -1;
    }

    public ReconnectionManager(ServerConnectionController conn) {
        session = conn;
    }

    private void attemptConnect(int type) {
        if (!stopped) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            session.setConnectionType(type);
            // handlePhase and onBindResult restore the saved listener before calling this, so
            // savedListener keeps the original listener rather than this manager.
            savedListener = session.getListener();
            session.setListener(this);
            session.openConnection();
        }
    }

    public final void run() {
        try {
            if (!stopped && !session.isConnected() && !session.isConnecting()) {
                active = true;
                attemptReconnect();
            }
            return;
        } catch (OutOfMemoryError e) {
            App.reportOutOfMemory("ServerReconnectionManager");
            return;
        } catch (SecurityException e) {
            session.stopConnection();
            return;
        } catch (Throwable t) {
            return;
        }
    }

    private void attemptReconnect() {
        type1Ok = false;
        type2Ok = false;
        type1Seen = false;
        type2Seen = false;

        if (retryDelay > 0) {
            try {
                Thread.sleep(retryDelay);
            } catch (InterruptedException e) {
            }
        }
        if (!stopped && !session.isConnected() && !session.isConnecting()) {
            if (initialLevel == -1) {
                initialLevel = session.resolveConnectionType();
            }
            attemptConnect(initialLevel);
        }
    }

    public final void onStreamReset() {
        if (!stopped) {
            type1Ok = false;
            type2Ok = false;
            retryCount = 1;
            session.setListener(savedListener);
            session.resumeSession();
            // Success sets the pause before any later round to 5 seconds; resetRetryDelay or
            // cancel sets it back to 0.
            retryDelay = 5000;
        }
    }

    public final void onBindResult() {
        session.setListener(savedListener);
        session.stopAll();
        // Uses the same alternation as handlePhase, but with its own Seen flags and no retry
        // rounds; once both types have reported, the session's bind flags are cleared.
        switch (session.getConnectionType()) {
            case 1:
                type1Seen = true;
                if (!type2Seen) {
                    attemptConnect(2);
                    break;
                }
                break;
            case 2:
                type2Seen = true;
                if (!type1Seen) {
                    attemptConnect(1);
                    break;
                }
                break;
        }
        if (type1Seen && type2Seen) {
            session.clearBindFlags();
        }
    }

    // Tries the other connection type; after both failed, waits and retries up to 10 rounds.
    private void handlePhase() {
        if (!stopped && active) {
            session.setListener(savedListener);
            session.stopAll();
            switch (session.getConnectionType()) {
                case 1:
                    type1Ok = true;
                    if (!type2Ok) {
                        attemptConnect(2);
                        break;
                    }
                    break;
                case 2:
                    type2Ok = true;
                    if (!type1Ok) {
                        attemptConnect(1);
                        break;
                    }
                    break;
            }
            if (type1Ok && type2Ok) {
                retryDelay = 5000;
                retryCount++;
                if (retryCount > 10) {
                    retryCount = 1;
                    retryDelay = 0;
                    active = false;
                    cancel(); // the calls this round is nested in try no more
                    session.stopAll();
                    App.getInstance().setStatus((short) 7, false);
                    return;
                }
                // The application's current connection is closed before a new round is started
                // from inside this callback.
                if (App.getConnection() != null) {
                    App.getConnection().closeConnection();
                }
                attemptReconnect();
            }
        }
    }
}
