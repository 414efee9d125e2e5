/*
 * Tests connection types 1 and 2 one after another on a background thread, starting with type 1.
 * For each type it installs itself as the session's listener, restores the session and opens a
 * connection. A stream reset counts as success. A failure, a bind result or a reconnect request
 * ends that test and moves on to the untested type. The session is suspended after a success and
 * unsuspended once both types have ended without one.
 */
package unnamed;

final class TestConnectionManager implements Runnable, ConnectionListener {

    /**
     * Stage of the type 1 test: 0 not tried, 1 running, 2 stream reset seen, 3 ended without one;
     * boshStage uses the same values for type 2.
     */
    private int socketStage;
    private int boshStage;
    private int step = 1;
    private ConnectionListener savedListener;
    private ServerConnectionController session;

    public final void onConnectionFailed() {
        if (socketStage == 1 || boshStage == 1) {
            advanceTest();
        }
    }

    public final void onBindResult() {
        if (socketStage == 1 || boshStage == 1) {
            advanceTest();
        }
    }

    public final void reconnect(boolean flag) {
        if (socketStage == 1 || boshStage == 1) {
            advanceTest();
        }
    }

    public final void onStreamReset() {
        if (socketStage == 1 || boshStage == 1) {
            session.setListener(savedListener);
            session.closeConnection();
            // After a success the other type is not tried, and the session stays suspended.
            if (socketStage == 1) {
                socketStage = 2;
            } else if (boshStage == 1) {
                boshStage = 2;
            }
            session.setSuspended(true);
        }
    }

    private void advanceTest() {
        session.setListener(savedListener);
        session.closeConnection();
        if (socketStage == 1) {
            socketStage = 3;
            if (boshStage == 0) {
                sendTest(2);
            }
        } else if (boshStage == 1) {
            boshStage = 3;
            if (socketStage == 0) {
                sendTest(1);
            }
        }
        if (socketStage == 3 && boshStage == 3) {
            session.setSuspended(false);
        }
    }

    private void sendTest(int type) {
        if (type == 1 && socketStage == 0) {
            socketStage = 1;
        }
        if (type == 2 && boshStage == 0) {
            boshStage = 1;
        }
        savedListener = session.getListener();
        session.setListener(this);
        session.setConnectionType(type);
        session.restoreSession();
        session.openConnection();
    }

    public final void run() {
        try {
            sendTest(step);
            return;
        } catch (OutOfMemoryError e) {
            App.reportOutOfMemory("ServerTestConnectionManager");
            return;
        } catch (SecurityException e) {
            session.stopConnection();
            return;
        } catch (Throwable t) {
            return;
        }
    }

    public final void start(ServerConnectionController conn) {
        session = conn;
        new Thread(this).start();
    }

}
