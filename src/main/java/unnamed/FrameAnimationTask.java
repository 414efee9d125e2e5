/*
 * Animates an AnimatedImageItem on its own thread until the item's stopped flag is set. Each pass
 * steps frameIndex, repaints, and sleeps for whatever is left of frameDelay.
 */
package unnamed;

public final class FrameAnimationTask implements Runnable {
    private AnimatedImageItem owner;
    
    public FrameAnimationTask() {
        super();
    }

    protected FrameAnimationTask(AnimatedImageItem owner) {
        this();
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        try {
            while (!this.owner.stopped) {
                final long currentTimeMillis = System.currentTimeMillis();
                ++this.owner.frameIndex;
                // Wraps the index: with 6 frames, index 5 goes back to 0.
                this.owner.frameIndex %= this.owner.frames.length;
                AnimatedImageItem.refreshDisplay(this.owner);
                final long elapsed = System.currentTimeMillis() - currentTimeMillis;
                if (elapsed < this.owner.frameDelay) {
                    try {
                        Thread.sleep(this.owner.frameDelay - elapsed);
                    }
                    catch (InterruptedException ex) {}
                }
                Thread.yield();
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            App.onOutOfMemory("AnimationItem");
        }
        catch (Throwable t) {}
    }
    
}
