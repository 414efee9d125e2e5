package unnamed;

final class TestConnectionManager implements Runnable, ConnectionListener {

    private int stageA;
    private int stageB;
    private int step = 1;
    private ConnectionListener savedTask;
    private ServerConnectionController session;

    public final void onConnectionFailed() {
        if (stageA == 1 || stageB == 1) {
            advanceTest();
        }
    }

    public final void onBindResult() {
        if (stageA == 1 || stageB == 1) {
            advanceTest();
        }
    }

    public final void reconnect(boolean flag) {
        if (stageA == 1 || stageB == 1) {
            advanceTest();
        }
    }

    public final void onStreamReset() {
        if (stageA == 1 || stageB == 1) {
            session.setListener(savedTask);
            session.closeConnection();
            if (stageA == 1) {
                stageA = 2;
            } else if (stageB == 1) {
                stageB = 2;
            }
            session.setSuspended(true);
        }
    }

    private void advanceTest() {
        session.setListener(savedTask);
        session.closeConnection();
        if (stageA == 1) {
            stageA = 3;
            if (stageB == 0) {
                sendTest(2);
            }
        } else if (stageB == 1) {
            stageB = 3;
            if (stageA == 0) {
                sendTest(1);
            }
        }
        if (stageA == 3 && stageB == 3) {
            session.setSuspended(false);
        }
    }

    private void sendTest(int type) {
        if (type == 1 && stageA == 0) {
            stageA = 1;
        }
        if (type == 2 && stageB == 0) {
            stageB = 1;
        }
        savedTask = session.getListener();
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
