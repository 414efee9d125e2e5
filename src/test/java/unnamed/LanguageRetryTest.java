package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import stub.server.StubServer;

/** No server at the start: the timed-out state, whose Retry fetches the list once the server is back. */
public class LanguageRetryTest {
    private final MidletHarness harness;

    public LanguageRetryTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void noServerOffersRetryWhichFetchesTheListOnceTheServerIsBack() throws Exception {
        harness.startServer();
        final int port = harness.server.getHttpPort();
        harness.server.stop();
        harness.startMidlet();

        assertTrue("timed out state", MidletHarness.waitFor(() -> StatusScreen.getState() == 18));
        harness.server = StubServer.start(new File("stubs/data"), port);
        harness.key(MidletHarness.LEFT_SOFT);

        assertTrue("language list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof LanguageScreen));
        assertEquals(3, Resources.languageTable.size());
    }
}
