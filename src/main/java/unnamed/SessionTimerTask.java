/*
 * Timer task whose step value picks one session action: reconnect, start login, apply a pending
 * roster, finish login with sync checks, mark logged in with a sorted roster, or shut down on
 * timeout. Step 1 schedules step 2 five seconds later, so a login still in state 3 then gets its
 * pending roster applied and a reconnect. Errors are caught so the timer thread keeps running.
 */
package unnamed;

import java.util.TimerTask;

final class SessionTimerTask extends TimerTask {
    /**
     * Fixed at construction; values outside 0 to 5 make run do nothing.
     */
    private short step;

    public final void run() {
        try {
            switch (step) {
                case 0:
                    if (!StringTable.isOnline() && StringTable.getState() == 4) {
                        StringTable.reconnect();
                    }
                    break;
                case 1:
                    // Needs state 3 and no pending session, so a repeated task does not start a
                    // second login.
                    if (StringTable.getState() == 3 && StringTable.getPendingSession() == null) {
                        StringTable.setLoginRequested(true);
                        StringTable.getTimer().schedule(new SessionTimerTask((short) 2), 5000);
                        App.startLogin();
                    }
                    break;
                case 2:
                    if (StringTable.getState() == 3) {
                        RosterItem[] pendingRoster = StringTable.getRosterItems();
                        if (pendingRoster != null) {
                            StringTable.setSyncInProgress(true);
                            StringTable.applyRoster(pendingRoster, StringTable.getSettings().syncMode, true);
                            StringTable.reconnect();
                        }
                    }
                    break;
                case 3:
                    if (StringTable.isSessionActive() && StringTable.getState() == 5) {
                        App.resetState();
                        StringTable.setSessionActive(false);
                        StringTable.setLoggedIn(true);
                        StringTable.refreshSession();
                        App.scheduleSync();
                        if (StringTable.getPendingCount() <= 0) {
                            StringTable.flushPending();
                        }
                        // In offline mode the roster and profile age checks are skipped.
                        if (StringTable.isOfflineMode()) {
                            break;
                        }
                        long rosterAge = System.currentTimeMillis() - StringTable.lastFullSyncTime;
                        long profileAge = System.currentTimeMillis() - StringTable.lastPartialSyncTime;
                        // full refresh after a day, partial refresh after two weeks
                        if (StringTable.cachedRoster == null && StringTable.lastFullSyncTime == 0L || rosterAge > 86400000L) {
                            ChatSession.getInstance(App.getAppContext());
                            break;
                        } else if (StringTable.cachedProfile == null && StringTable.lastPartialSyncTime == 0L || profileAge > 1209600000L) {
                            ChatSession.startSync(App.getAppContext());
                        }
                    }
                    break;
                case 4:
                    StringTable.setLoggedIn(true);
                    StringTable.getRosterGroup().setSorting(StringTable.getSettings().sortOnlineFirst, StringTable.getSettings().nimbuzzFirst);
                    App.setBusy(true);
                    break;
                case 5:
                    System.out.println("TIMEOUT LOGGING OUT !");
                    StringTable.shutdown();
                    break;
            }
        } catch (OutOfMemoryError e) {
            // Any other Throwable is swallowed without logging.
            App.logError("SessionController.3");
        } catch (Throwable e) {
        }
    }

    public SessionTimerTask(short step) {
        this.step = step;
    }
}
