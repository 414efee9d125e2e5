package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import stub.server.StubServer;

/** The server goes away and comes back: the contacts go offline, then the client signs in again by itself. */
public class ReconnectTest {
    private final MidletHarness harness;

    public ReconnectTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void reconnectsAfterTheServerRestarts() throws Exception {
        harness.startServerOnServicePorts();
        harness.startInFirstLanguage();
        harness.signIn("alice", "alice123");
        assertTrue("contact list", MidletHarness.waitFor(() -> StringTable.isOnline()));

        harness.server.stop();
        assertTrue("offline", MidletHarness.waitFor(() -> StringTable.getState() == 4));
        Thread.sleep(6000); // back after both connection types were tried a few times
        harness.server = StubServer.start(new File("stubs/data"), 80, 5222);

        boolean back = false;
        for (int i = 0; i < 3 && !back; i++) {
            back = MidletHarness.waitFor(() -> StringTable.isOnline());
        }
        assertTrue("signed in again", back);
        assertTrue(App.getCurrentScreen() instanceof HomeScreen);
    }
}
