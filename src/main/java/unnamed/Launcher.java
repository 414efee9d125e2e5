package unnamed;

/** The connection handlers' menu of the sign-in form's "Handler Menu" item: the connection type form. */
public class Launcher {
    public static Launcher instance = new Launcher();

    public void openHandlerMenu() {
        App.getInstance().showScreen(9);
    }
}
