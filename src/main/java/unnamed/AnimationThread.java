package unnamed;

final class AnimationThread extends Thread {
		
		private final StatusScreen controller1;
		private boolean on;
		private int max;

		public final void halt() {
			this.on = false;
		}

		public final void run() {
			try {
				while (this.on) {
					Thread.sleep(250);
					StatusScreen screen = this.controller1;
					int nextFrame;
					if (StatusScreen.getThrobberFrame(this.controller1) < this.max) {
						nextFrame = StatusScreen.getThrobberFrame(this.controller1) + 1;
					} else {
						nextFrame = 0;
					}

					StatusScreen.setThrobberFrame(screen, nextFrame);
					if(this.on) {
						StatusScreen.getApp(this.controller1);
						if (App.getDisplayable() == null) {
							this.on = false;
						} else {
							StatusScreen.getApp(this.controller1);
							App.getDisplayable();
							if (StatusScreen.getState() != 2) {
	
								StatusScreen.getApp(this.controller1);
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
			this.controller1 = screen;
			this.on = true;
			this.max = 5;
		}
	}
