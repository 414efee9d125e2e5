package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** No XMPP server to reach: both connection types are tried, then the failure state offers the form again. */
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
    }
}
