/*
 * Tracks drag velocity and a decaying kinetic scroll. While scrolling is set, a thread keeps
 * asking the application canvas to repaint. A drag goes beginDrag, then updateDrag for each move.
 * kick starts a fling, and each step call returns the next offset until the decay runs out. start
 * launches a thread only when scrolling is false, and clearing scrolling ends the loop.
 */
package unnamed;

public final class ScrollController implements Runnable {
    private Thread thread;
    public boolean scrolling;
    public float velocity;
    private float lastY;
    private float decay;
    private App owner;

    public void run() {
        try {
            Thread t = Thread.currentThread();
            // The loop also exits when another thread has replaced thread. A restarted controller
            // therefore leaves only its newest thread looping.
            while (scrolling && thread == t) {
                App.getCanvas().repaint();
            }
        } catch (OutOfMemoryError oom) {
            App.handleOutOfMemory("ScrollerMovementController");
        } catch (Throwable e) {
        }
    }

    public final int speed() {
        return (int) Math.abs(velocity);
    }

    public boolean isScrolling() {
        return this.scrolling;
    }

    public void stop() {
        scrolling = false;
    }

    public void start() {
        if (!scrolling) {
            scrolling = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public ScrollController(App owner, boolean flag) {
        this.owner = owner;
    }

    public ScrollController(App owner) {
        this.owner = owner;
    }

    public final void beginDrag(int y) {
        this.lastY = y;
        this.velocity = 0.0f;
    }

    public final void updateDrag(int y) {
        // Velocity is the distance moved since the previous call, so a move from y 100 to 112
        // gives 12.
        this.velocity = y - lastY;
        this.lastY = y;
    }

    // Returns the next kinetic scroll offset, decaying the velocity each step.
    public final int step() {
        float delta = 0.0f;
        if (decay > 0.0f) {
            // Decay falls by 1/64 per call from the 1.0 set by kick, so a fling lasts 64 steps.
            // For velocity 20, the first step returns (int)(20 * 0.984375) = 19, and the 64th
            // returns 0.
            decay -= 0.015625f;
            delta = velocity * decay;
        } else if (scrolling) {
            this.velocity = 0.0f;
            this.scrolling = false;
            owner.onScrollStopped();
        }

        return (int) delta;
    }

    public final void endDrag() {
        this.velocity = 0.0f;
        this.scrolling = false;
        owner.onScrollStopped();
    }

    public final void kick() {
        this.scrolling = true;
        owner.onScrollStarted();
        this.decay = 1.0f;
    }
}
