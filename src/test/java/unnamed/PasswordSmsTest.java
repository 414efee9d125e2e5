package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/** The password-by-SMS form: its checks on the number, then the server's answer. */
public class PasswordSmsTest {
    private final MidletHarness harness;

    public PasswordSmsTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    private String alert() throws InterruptedException {
        final Display display = Display.getDisplay(harness.midlet);
        assertTrue("alert", MidletHarness.waitFor(() -> display.getCurrent() instanceof Alert));
        final String text = ((Alert) display.getCurrent()).getString();
        display.setCurrent(com.b.AppMidlet.screen);
        MidletHarness.waitFor(() -> display.getCurrent() == com.b.AppMidlet.screen);
        return text;
    }

    @Test
    public void numberIsCheckedThenThePasswordIsSent() throws Exception {
        harness.startServerOnServicePorts();
        harness.startInFirstLanguage();
        harness.down(2);
        harness.key(MidletHarness.FIRE);
        assertEquals(5, AccountFormScreen.getMode());

        harness.type("");
        harness.key(MidletHarness.LEFT_SOFT);
        assertEquals(StringTable.get((short) 112), alert());
        harness.type("+12");
        harness.key(MidletHarness.LEFT_SOFT);
        assertEquals(StringTable.get((short) 113), alert());

        harness.type("+15550001");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("sent", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof InfoScreen));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back to sign in", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof AccountFormScreen
                && AccountFormScreen.getMode() == 3));
    }
}
