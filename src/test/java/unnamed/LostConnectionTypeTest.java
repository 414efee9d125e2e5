package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import stub.server.StubServer;

/** Signed in over BOSH, the connection is lost for good: from the failure state, the Socket choice signs in over TCP. */
public class LostConnectionTypeTest {
    private final MidletHarness harness;

    public LostConnectionTypeTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /** From the sign-in form: its Settings item, the connection type on the given row, saved. */
    private void chooseConnectionType(int row) {
        harness.down(3);
        harness.key(MidletHarness.FIRE);
        harness.down(row);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);
    }

    @Test
    public void socketChoiceAfterALostConnection() throws Exception {
        harness.startServerOnServicePorts();
        harness.startInFirstLanguage();
        harness.key(MidletHarness.FIRE);
        chooseConnectionType(2);
        harness.type("alice");
        harness.down(1);
        harness.type("alice123");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        assertEquals(2, StringTable.getServerConnection().getConnectionType());

        harness.server.stop();
        boolean failed = false;
        for (int i = 0; i < 3 && !failed; i++) {
            failed = MidletHarness.waitFor(() -> StatusScreen.getState() == 7);
        }
        assertTrue("failure state", failed);
        harness.key(MidletHarness.RIGHT_SOFT);
        chooseConnectionType(1);
        assertEquals("socket chosen", 1, StringTable.getSettings().connectionType);

        harness.server = StubServer.start(new File("stubs/data"), 80, 5222);
        harness.down(1);
        harness.type("alice123");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("contact list again", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        assertEquals("over TCP", 1, StringTable.getServerConnection().getConnectionType());
    }
}
