package unnamed;

/**
 * The in-app web page screen; touch and pointer events go straight to it (see BaseScreen).
 */
public abstract class BrowserScreen extends BaseScreen {
}
