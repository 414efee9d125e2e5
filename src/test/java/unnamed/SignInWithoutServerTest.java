package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** No XMPP server to reach: both connection types are tried, then the failure state offers the form again, or Retry. */
public class SignInWithoutServerTest {
    private final MidletHarness harness;

    public SignInWithoutServerTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void failsAfterTryingBothTypes() throws Exception {
        harness.startServer();
        harness.startInFirstLanguage();
        harness.signIn("alice", "alice123");

        assertTrue("failure state", MidletHarness.waitFor(() -> StatusScreen.getState() == 7));
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("back to the form", App.getCurrentScreen() instanceof AccountFormScreen && AccountFormScreen.getMode() == 3);

        // failed again; the server is back: Retry signs in
        harness.down(1);
        harness.type("alice123");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("failure state again", MidletHarness.waitFor(() -> StatusScreen.getState() == 7));
        harness.stop();
        harness.startServerOnServicePorts();
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
    }
}
