package unnamed;

import com.b.AppMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas the program draws on: it shows either the splash / status screen or the current
 * {@link BaseScreen}, and hands them the keys and the pointer.
 */
public final class AppScreen extends Canvas {
    private static AppScreen canvas;
    private static StatusScreen status;
    private static BaseScreen current;

    private final AppMidlet midlet;
    private final MirroredGraphics graphics = new MirroredGraphics(null);

    public AppScreen(AppMidlet midlet) {
        this.midlet = midlet;
        canvas = this;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    static int width() {
        return canvas == null ? 240 : canvas.getWidth();
    }

    static int height() {
        return canvas == null ? 320 : canvas.getHeight();
    }

    static void showStatus(StatusScreen screen) {
        status = screen;
    }

    /** Shows a screen laid out anew. */
    static void showScreen(BaseScreen screen) {
        screen.relayout();
        resumeScreen(screen);
    }

    /** Shows a screen again as it was left (under a dialog or the status screen). */
    static void resumeScreen(BaseScreen screen) {
        if (status != null) {
            status.clearSplash();
        }
        status = null;
        current = screen;
        App.requestRepaint();
    }

    static BaseScreen getCurrent() {
        return current;
    }

    static boolean isStatusShown() {
        return status != null;
    }

    protected void paint(Graphics g) {
        graphics.setGraphics(g);
        if (status != null) {
            status.paint(graphics);
        } else if (current != null) {
            current.paintScreen(graphics);
        }
    }

    protected void keyPressed(int keyCode) {
        if (status != null) {
            status.keyPressed(keyCode);
        } else if (current != null) {
            int action;
            try {
                action = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
                action = 0;
            }
            current.dispatchKey(keyCode, action);
        }
        repaint();
    }

    protected void pointerPressed(int x, int y) {
        if (status != null) {
            status.pointerPressed(x, y);
        } else if (current != null) {
            current.handlePress(x, y);
        }
        repaint();
    }

    protected void pointerDragged(int x, int y) {
        if (status == null && current != null) {
            current.handleDrag(x, y);
            repaint();
        }
    }

    protected void pointerReleased(int x, int y) {
        if (status != null) {
            status.pointerReleased(x, y);
        } else if (current != null) {
            current.handleClick(x, y);
        }
        repaint();
    }

    /** Shown: the platform starts the first time, and resumes after a pause. */
    protected void showNotify() {
        midlet.initPlatform();
    }
}
