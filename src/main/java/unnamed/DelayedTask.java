package unnamed;

/**
 * Waits, then lets an {@link OptionDialogItem} advance its animation (mode 1) or its auto scrolling (mode 2).
 */
public class DelayedTask implements Runnable {
    private final OptionDialogItem item;
    private final int mode;
    private final int delay;

    public DelayedTask(OptionDialogItem item, int mode, int delay) {
        this.item = item;
        this.mode = mode;
        this.delay = delay;
    }

    public void run() {
        try {
            Thread.sleep(delay);
            OptionDialogItem.advanceElapsed(item, mode);
        } catch (InterruptedException ignored) {
        }
        OptionDialogItem.finishRender(item);
    }
}
