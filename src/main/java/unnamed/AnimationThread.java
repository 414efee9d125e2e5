/*
 * Background ticker for a StatusScreen throbber. Every 250 ms it advances the screen's frame and
 * asks the app to refresh its menu. It stops on its own once the app has no displayable or the
 * status state is 2, or when halt() clears the flag. An OutOfMemoryError is logged, and any other
 * Throwable ends the thread silently.
 */
package unnamed;

final class AnimationThread extends Thread {
		
		private final StatusScreen screen;
		private boolean on;
		private int max;

		public final void halt() {
			this.on = false;
		}

		public final void run() {
			try {
				while (this.on) {
					Thread.sleep(250);
					int nextFrame;
					// With max 5 the frames run 0, 1, 2, 3, 4, 5 and then wrap to 0.
					if (StatusScreen.getThrobberFrame(this.screen) < this.max) {
						nextFrame = StatusScreen.getThrobberFrame(this.screen) + 1;
					} else {
						nextFrame = 0;
					}

					StatusScreen.setThrobberFrame(this.screen, nextFrame);
					// The flag is checked again after the sleep, so a halt() during the sleep
					// skips the menu refresh.
					if(this.on) {
						StatusScreen.getApp(this.screen);
						if (App.getDisplayable() == null) {
							this.on = false;
						} else {
							StatusScreen.getApp(this.screen);
							App.getDisplayable();
							if (StatusScreen.getState() != 2) {
	
								StatusScreen.getApp(this.screen);
								App.refreshMenu();
								continue;
							}
	
							this.on = false;
						}
					}
				}

				return;
			} catch(OutOfMemoryError e1) {
				App.logError("InitialScreen.AnimationTaskController");
			}  catch(Throwable e) { }
		}


		AnimationThread(StatusScreen screen) {
			super();
			this.screen = screen;
			this.on = true;
			this.max = 5;
		}
	}
