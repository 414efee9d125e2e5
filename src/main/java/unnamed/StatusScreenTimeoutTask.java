/*
 * A TimerTask that acts when a StatusScreen phase runs out of time, choosing by
 * StatusScreen.getState(). States 3 to 6 call the connection listener's onBindResult; state 0
 * stops the animation and halts the animator; state 1 stops the animation and calls onBindResult.
 * States 10, 12, 14 and 19 stop the animation, clear the chat listener and move the app to 11, 13,
 * 15 or 21; state 16 does the same without stopping the animation and moves to 18. Other states do
 * nothing; an OutOfMemoryError is logged and any other Throwable is dropped.
 */
package unnamed;

import java.util.TimerTask;

final class StatusScreenTimeoutTask extends TimerTask {


	private final StatusScreen screen;

	public final void run() {		
		try {
			switch(StatusScreen.getState()) {
			case 3:
			case 4:
			case 5:
			case 6:
				StringTable.getServerConnection().getListener().onBindResult();
				break;
			case 0:
				StatusScreen.stopAnimating(this.screen);
				StatusScreen.getAnimator( this.screen).halt();
				break;
			case 1:
				StatusScreen.stopAnimating(this.screen);
				StringTable.getServerConnection().getListener().onBindResult();
				break;
			case 10:
				StatusScreen.stopAnimating(this.screen);
				ChatSession.clearListener(null);
				StatusScreen.getApp(this.screen).setState(
						(short) 11, false);
				break;
			case 12:
				StatusScreen.stopAnimating(this.screen);
				ChatSession.clearListener(null);
				StatusScreen.getApp(this.screen).setState(
						(short) 13, false);
				break;
			case 14:
				StatusScreen.stopAnimating( this.screen);
				ChatSession.clearListener(null);
				StatusScreen.getApp(this.screen).setState(
						(short) 15, false);
				break;
			case 16:
				ChatSession.clearListener(null);
				StatusScreen.getApp(this.screen).setState(
						(short) 18, false);
				break;
				
			case 19:
				StatusScreen.stopAnimating(this.screen);
				ChatSession.clearListener(null);
				StatusScreen.getApp(this.screen).setState(
							(short) 21, false);
				break;
			}

		} catch(OutOfMemoryError e1) {
			App.logError("InitialScreen.TimeoutTimerTask");
		}  catch(Throwable e) { }
	}


	StatusScreenTimeoutTask(StatusScreen screen) {
		this(screen, (byte) 0);
	}

	private StatusScreenTimeoutTask(StatusScreen screen, byte ignored) {
		this.screen = screen;
	}
}
