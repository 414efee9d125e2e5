package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Signing in and out over BOSH (the HTTP connection type), and a wrong password refused over the socket. */
public class SignInOverBoshTest {
    private final MidletHarness harness;
    private XmppPeer alice;

    public SignInOverBoshTest() throws Exception {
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
    public void httpConnectionSignsInAndAWrongPasswordFails() throws Exception {
        harness.startServerOnServicePorts();
        harness.startInFirstLanguage();
        harness.key(MidletHarness.FIRE);
        harness.down(3);
        harness.key(MidletHarness.FIRE);
        harness.down(2);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);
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
        harness.menu((HomeScreen) App.getCurrentScreen(), 109);
        harness.key(MidletHarness.LEFT_SOFT);
        alice.await("type='unavailable' from='carol@chat.example/");
    }
}
