/*
 * Contract for objects that receive key presses with a type, and update notifications.
 */
package unnamed;

public interface CommandHandler {
    boolean handleKey(int keyCode, int keyType);

    void onUpdate();
}
