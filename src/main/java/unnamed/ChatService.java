package unnamed;

/**
 * Moves the program between its screens from a screen that has no {@link App} at hand.
 */
public class ChatService {
    /** Shows the splash / status screen in the given state (19: download the chosen language). */
    public static void dispatch(short state) {
        App.getInstance().setState(state, false);
    }

    /** Opens a screen of the settings hub (7: the hub itself). */
    public static void navigate(short mode) {
        App.getInstance().showSettings(mode);
    }
}
