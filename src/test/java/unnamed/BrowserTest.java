package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

import com.b.AppMidlet;

/** The add-on pages in the built-in browser: a page with a list and an image, a link, a form, a meta refresh, back. */
public class BrowserTest {
    private final MidletHarness harness;

    public BrowserTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        harness.stop();
    }

    /** The text of the page shown, as laid out. */
    private static String text() {
        final StringBuffer out = new StringBuffer();
        collect(((PageStack) BrowserScreen.getInstance().getRootLayer()).getPageAt(0), out);
        return out.toString();
    }

    private static void collect(Element element, StringBuffer out) {
        if (element instanceof BoxElement) {
            final Vector children = ((BoxElement) element).getChildren();
            for (int i = 0; i < children.size(); i++) {
                collect((Element) children.elementAt(i), out);
            }
        } else if (element != null && element.text != null) {
            out.append(element.text);
        }
    }

    private static boolean shows(String text) throws InterruptedException {
        return MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof BrowserScreen
                && BrowserScreen.getInstance().getCurrentPage() != null && text().indexOf(text) != -1);
    }

    /** Moves the focus down and chooses the element. */
    private void choose(int downs) {
        harness.down(downs);
        harness.key(MidletHarness.FIRE);
    }

    @Test
    public void pagesLinksFormRefreshAndBack() throws Exception {
        harness.startServerOnServicePorts();
        harness.signInToContactList("alice", "alice123");

        harness.menu(((HomeScreen) App.getCurrentScreen()), 123);
        assertTrue("add-on page", shows("Welcome to the add-on pages & more."));
        assertTrue("list", text().indexOf("more.NewsWeather") != -1);
        assertEquals("Talkwave add-ons", BrowserScreen.getInstance().getCurrentPage().getTitle());
        final ImageElement logo = (ImageElement) ((Object[]) BrowserScreen.getInstance().getCurrentPage()
                .getImageRequests().elementAt(0))[0];
        assertTrue("image loaded", MidletHarness.waitFor(() -> logo.getImage() != null && logo.getImage().getWidth() == 32));

        choose(1);
        assertTrue("link followed", shows("Sunny weekend ahead"));
        assertTrue("numbered list", text().indexOf("1.Sunny") != -1);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("back", shows("Welcome"));

        choose(2);
        final Display display = Display.getDisplay(AppMidlet.getMidlet());
        assertTrue("phone text box", MidletHarness.waitFor(() -> display.getCurrent() instanceof TextInputBox));
        final TextInputBox box = (TextInputBox) display.getCurrent();
        box.setString("Carol");
        final Field ok = TextInputBox.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        box.commandAction((Command) ok.get(box), box);
        assertTrue(MidletHarness.waitFor(() -> display.getCurrent() == AppMidlet.screen));
        choose(1);
        assertTrue("form submitted", shows("Thanks, Carol! You are guest 1 (POST)."));
        assertTrue("referer sent", text().indexOf("http://services.chat.example/addon/") != -1);

        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue(shows("Welcome"));
        choose(4);
        assertTrue("refresh page", shows("Loading the next page"));
        assertTrue("refresh followed", shows("Refreshed page"));
        harness.key(MidletHarness.RIGHT_SOFT);
        assertEquals("Please wait", BrowserScreen.getInstance().getCurrentPage().getTitle());
        harness.key(MidletHarness.RIGHT_SOFT);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("out of the browser", App.getCurrentScreen() instanceof HomeScreen);
    }
}
