package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** The account's e-mail address: read from the server, a bad one refused, a good one stored there. */
public class EmailTest {
    private final MidletHarness harness;

    public EmailTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /** The type of the dialog shown, or -1. */
    static int dialogType() {
        try {
            return App.getCurrentScreen() instanceof InfoScreen
                    ? ((Integer) SettingsHubTest.field(App.getCurrentScreen(), "screenType")).intValue() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The address field of the page shown, once the server's answer has built it. */
    private static Object addressField() {
        try {
            return SettingsHubTest.field(App.getCurrentScreen(), "inputEmail");
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void readsRefusesAndChangesTheAddress() throws Exception {
        SettingsHubTest.openHub(harness);
        final Map emails = (Map) SettingsHubTest.field(SettingsHubTest.field(SettingsHubTest.field(harness.server, "router"),
                "settings"), "emails");
        emails.put("alice", "alice@mail.example");
        SettingsHubTest.choose(harness, 2);
        harness.menu(App.getCurrentScreen(), 2);
        assertTrue("e-mail page", MidletHarness.waitFor(() -> SettingsScreen.getState() == 5
                && App.getCurrentScreen() instanceof SettingsScreen && addressField() != null));
        final Object field = addressField();
        assertEquals("read from the server", "alice@mail.example", SettingsHubTest.field(field, "text"));

        harness.type("not an address");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("refused", App.getCurrentScreen() instanceof InfoScreen);
        harness.key(MidletHarness.LEFT_SOFT);
        assertEquals("alice@mail.example", emails.get("alice"));

        assertTrue(MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof SettingsScreen));
        harness.type("alice.new@mail.example");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("saved", MidletHarness.waitFor(() -> "alice.new@mail.example".equals(emails.get("alice"))));
        assertTrue("confirmed", MidletHarness.waitFor(() -> dialogType() == 78));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back at the hub", MidletHarness.waitFor(() -> SettingsScreen.getState() == 7));
        assertEquals("alice.new@mail.example", StringTable.connectionSettings().emailAddress);

        // one the server refuses (bob's): its error, not "saved"
        emails.put("bob", "bob@mail.example");
        SettingsHubTest.choose(harness, 2);
        harness.menu(App.getCurrentScreen(), 2);
        assertTrue(MidletHarness.waitFor(() -> SettingsScreen.getState() == 5 && App.getCurrentScreen() instanceof SettingsScreen));
        harness.type("bob@mail.example");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("server's error", MidletHarness.waitFor(() -> dialogType() == 3));
        assertEquals("alice.new@mail.example", emails.get("alice"));
    }
}
