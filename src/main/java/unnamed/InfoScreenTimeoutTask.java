/*
 * A one-shot TimerTask that runs an info screen's timeout. It first cancels the owner's timer,
 * then acts by screen type. For types 1, 18, 79, 80 and 93 it replaces the dialog entries with a
 * single string and clears the app's state and pending screen; types 79 and 93 are also switched
 * to type 3 with a new title and labels. Type 16 notifies the listener's onTimeout. Out-of-memory
 * errors are logged and anything else thrown is swallowed.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Fires when the timeout of an info screen has elapsed.
 */
final class InfoScreenTimeoutTask extends TimerTask {
	private final InfoScreen owner;
	@Override
    public final void run() {
        try {
            // Cancelling from inside the running task ends the Timer thread once this run returns.
            this.owner.timer.cancel();

            switch (InfoScreen.getScreenType(this.owner)) {
                case 1:
                case 18:
                case 79:
                case 80:
                case 93:
                    if (InfoScreen.getDialog(this.owner) != null) {
                        if (InfoScreen.getDialog(this.owner).getHeader() != null)
                            InfoScreen.getDialog(this.owner).getHeader().releaseTiles();
                        InfoScreen.getDialog(this.owner).setEntries(new String[]{
                                StringTable.getString((short) 303)
                        });
                    }

                    if (InfoScreen.getScreenType(this.owner) == 79 || InfoScreen.getScreenType(this.owner) == 93) {
                        InfoScreen.setScreenType(this.owner, 3);
                        this.owner.setDialogTitle(StringTable.getString((short) 541));

                        this.owner.onMenuRefresh();
                    }

                    InfoScreen.getApp(this.owner).clearState();
                    InfoScreen.getCanvasDisplay(this.owner).pendingScreen = null;
                    break;

                case 16:
                    // Needs a listener; if it is null, the exception is caught and dropped by the
                    // Throwable handler below.
                    InfoScreen.getListener(this.owner).onTimeout(InfoScreen.getScreenType(this.owner));
                    break;
            }


        } catch (OutOfMemoryError err) {
            App.logError("InfoScreen");
        } catch (Throwable exc) {
            // ignored
        }

    }

	private InfoScreenTimeoutTask(InfoScreen owner, byte ignored) {
		this.owner = owner;
	}

	InfoScreenTimeoutTask(InfoScreen owner) {
		this(owner, (byte) 0);
	}

}
