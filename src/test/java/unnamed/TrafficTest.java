package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Traffic statistics count the bytes sent and received, and reset on request; About shows the version. */
public class TrafficTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public TrafficTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    @Test
    public void countsSentAndReceivedBytesAndResets() throws Exception {
        SettingsHubTest.openHub(harness);
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        final int before = StringTable.getStats().downloaded;
        bob.send("<message to='alice@chat.example' type='chat'><body>" + new String(new char[3000]).replace('\0', 'x')
                + "</body></message>");
        assertTrue("received counted", MidletHarness.waitFor(() -> StringTable.getStats().downloaded > before + 3000));
        assertTrue("sent counted", StringTable.getStats().uploaded > 0);
        final int received = StringTable.getStats().downloaded;
        StringTable.saveState(); // as when the program is paused
        final java.lang.reflect.Field kept = StringTable.class.getDeclaredField("stats");
        kept.setAccessible(true);
        kept.set(null, null);
        assertEquals("read back from the record store", received, StringTable.getStats().downloaded);

        SettingsHubTest.choose(harness, 4);
        harness.menu(App.getCurrentScreen(), 6);
        assertEquals("traffic", 3, SettingsHubTest.formState());
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("asks first", App.getCurrentScreen() instanceof InfoScreen);
        harness.key(MidletHarness.LEFT_SOFT);
        assertEquals(0, StringTable.getStats().downloaded);
        assertEquals(0, StringTable.getStats().uploaded);

        SettingsHubTest.choose(harness, 9);
        final ScreenItem[] items = App.getCurrentScreen().items;
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof WrappedTextItem) {
                text.append(SettingsHubTest.field(items[i], "text")).append('|');
            }
        }
        assertTrue(text.toString(), text.toString().indexOf("|1.9.4|") != -1);
        assertTrue(text.toString(), text.toString().indexOf("|TCP|") != -1);
    }
}
