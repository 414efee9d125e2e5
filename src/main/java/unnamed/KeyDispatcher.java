package unnamed;

public class KeyDispatcher {
    /** A click handed on as a key: the key of that game action (left, right, fire) to the screen shown. */
    public void dispatch(int keyCode, int gameAction) {
        App.getCurrentScreen().dispatchKey(keyCode, gameAction);
    }
}
