/*
 * Runs StringTable.saveAccounts on its own thread and logs out-of-memory errors instead of
 * propagating them.
 */
package unnamed;

final class AccountSaveThread extends Thread {
    public final void run() {
        try {
            StringTable.saveAccounts();
        } catch (OutOfMemoryError e) {
            App.logError("Account");
        }
    }

    AccountSaveThread(Account self) {
    }
}
