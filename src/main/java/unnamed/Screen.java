package unnamed;

import com.b.AppMidlet;

/**
 * A screen drawn straight on the {@link AppScreen} canvas, outside the {@link BaseScreen} framework: the splash.
 */
public class Screen {
    public App app;
    public int width;
    public int height;

    public Screen(App app) {
        this.app = app;
        this.width = App.getScreenWidth();
        this.height = App.getScreenHeight();
    }

    public int getBottomEdge() {
        return height;
    }

    public int getGameAction(int keyCode) {
        return AppMidlet.screen.getGameAction(keyCode);
    }
}
