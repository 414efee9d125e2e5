package unnamed;

import java.util.TimerTask;

final class TimeoutTask2 extends TimerTask {


	private final StatusScreen controller1;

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
				StatusScreen.stopAnimating(this.controller1);
				StatusScreen.getAnimator( this.controller1).halt();
				break;
			case 1:
				StatusScreen.stopAnimating(this.controller1);
				StringTable.getServerConnection().getListener().onBindResult();
				break;
			case 10:
				StatusScreen.stopAnimating(this.controller1);
				ChatSession.clearListener( ( HttpListener ) null);
				StatusScreen.getApp(this.controller1).setState(
						(short) 11, false);
				break;
			case 12:
				StatusScreen.stopAnimating(this.controller1);
				ChatSession.clearListener( ( HttpListener ) null);
				StatusScreen.getApp(this.controller1).setState(
						(short) 13, false);
				break;
			case 14:
				StatusScreen.stopAnimating( this.controller1);
				ChatSession.clearListener( ( HttpListener   ) null);
				StatusScreen.getApp(this.controller1).setState(
						(short) 15, false);
				break;
			case 16:
				ChatSession.clearListener( (  HttpListener  ) null);
				StatusScreen.getApp(this.controller1).setState(
						(short) 18, false);
				break;
				
			case 19:
				StatusScreen.stopAnimating(this.controller1);
				ChatSession.clearListener((HttpListener) null);
				StatusScreen.getApp(this.controller1).setState(
							(short) 21, false);
				break;
			}

		} catch(OutOfMemoryError e1) {
			App.logError("InitialScreen.TimeoutTimerTask");
		}  catch(Throwable e) { }
	}


	TimeoutTask2(StatusScreen screen) {
		this(screen, (byte) 0);
	}

	private TimeoutTask2(StatusScreen screen, byte ignored) {
		this.controller1 = screen;
	}
}
