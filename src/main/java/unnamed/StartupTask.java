/*
 * Runnable that waits half a second, stores the app version, clears the loaded flag, then shows
 * the initial screen.
 */
package unnamed;

import com.b.AppMidlet;

final class StartupTask implements Runnable {
	
	public final void run() {
		try {
			Thread.sleep(500);
			StringTable.setVersion(AppMidlet.getFullVersion());
			StringTable.setLoaded(false);
			StringTable.showScreen(App.getInitialScreen());
	
		} catch(OutOfMemoryError e1) {
			// Only memory exhaustion is logged; every other Throwable is swallowed.
			App.logError("InitialScreen.setState");
		}  catch(Throwable e) { }
	}


	StartupTask(StatusScreen screen) {
	}
	
}
