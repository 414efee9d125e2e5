package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** The connection type chosen from the sign-in form is kept in the settings; signing in over BOSH, a wrong password refused, signing out. */
public class ConnectionTypeTest {
    private final MidletHarness harness;
    private XmppPeer alice;

    public ConnectionTypeTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (alice != null) {
            alice.close();
        }
        harness.stop();
    }

    @Test
    public void httpChoiceIsSavedAndSignsIn() throws Exception {
        harness.startServerOnServicePorts();
        harness.startInFirstLanguage();
        harness.key(MidletHarness.FIRE);
        harness.down(3);
        harness.key(MidletHarness.FIRE);
        assertEquals(9, AccountFormScreen.getMode());

        harness.down(2);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);

        assertEquals(3, AccountFormScreen.getMode());
        final Field cached = StringTable.class.getDeclaredField("settings");
        cached.setAccessible(true);
        cached.set(null, null);
        assertEquals("HTTP, read back from the record store", 2, StringTable.getSettings().connectionType);

        // the form's "Handler Menu" item opens the same choice
        harness.down(4);
        harness.key(MidletHarness.FIRE);
        assertEquals(9, AccountFormScreen.getMode());
        harness.key(MidletHarness.RIGHT_SOFT);
        assertEquals(3, AccountFormScreen.getMode());

        harness.type("carol");
        harness.down(1);
        harness.type("wrong");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("failure state", MidletHarness.waitFor(() -> StatusScreen.getState() == 7));
        harness.key(MidletHarness.RIGHT_SOFT);
        assertEquals("back to the form", 3, AccountFormScreen.getMode());
        assertEquals("password forgotten", "", StringTable.getAccount().host);

        alice = new XmppPeer("alice", "alice123");
        alice.send("<presence/>");
        harness.down(1);
        harness.type("carol123");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        assertEquals(2, StringTable.getServerConnection().getConnectionType());
        assertTrue(StringTable.findContact("alice@chat.example") != null);

        // signing out: the unavailable presence goes before the session's terminate
        harness.openRow(StringTable.getCurrentAccount()); // the own entry's menu
        harness.menu(App.getCurrentScreen(), 109);
        harness.key(MidletHarness.LEFT_SOFT);
        alice.await("type='unavailable' from='carol@chat.example/");
    }
}
