package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Community (gateway) accounts: linked and unlinked from the settings with their contacts (shown with their network and
 * names; a Google Talk contact's menu opens), and linked when a contact is added there; in German, with Twitter
 * before Gadu-Gadu and Hyves but not listed, Hyves is the one chosen.
 */
public class CommunitiesTest {
    private final MidletHarness harness;

    public CommunitiesTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /** alice's linked networks on the server (network -> user name). */
    private Map linkedOnServer() throws Exception {
        final Map all = (Map) SettingsHubTest.field(SettingsHubTest.field(SettingsHubTest.field(harness.server, "router"),
                "gateways"), "linked");
        return all.get("alice") == null ? new java.util.HashMap() : (Map) all.get("alice");
    }

    private static final String JANE = "jane.doe%yahoo.com@yahoo.chat.example", TOM = "tom_b%yahoo.com@yahoo.chat.example";

    private static boolean settingsIn(int state) {
        return App.getCurrentScreen() instanceof SettingsScreen && SettingsScreen.getState() == state;
    }

    /** The text of the third network of the list (Yahoo!). */
    private static String thirdNetwork() {
        return ((CheckItem) App.getCurrentScreen().items[2]).text;
    }

    /** Fills the open linking form and sends it; waits for the "added" message and confirms it. */
    private void link(String user, String password) throws Exception {
        harness.type(user);
        harness.down(1);
        harness.type(password);
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("added", MidletHarness.waitFor(() -> EmailTest.dialogType() == 3));
        harness.key(MidletHarness.LEFT_SOFT);
    }

    @Test
    public void linksAndUnlinksANetworkAndLinksOneForANewContact() throws Exception {
        harness.startServerOnServicePorts();
        harness.startMidlet();
        assertTrue("language list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof LanguageScreen));
        harness.key(MidletHarness.DOWN); // Deutsch, whose list has Twitter (not shown while not linked) before Gadu-Gadu and Hyves
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("welcome form", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof AccountFormScreen));
        harness.signIn("alice", "alice123");
        assertTrue("networks known", MidletHarness.waitFor(() -> Resources.getSupportedServices() != null));
        SettingsHubTest.choose(harness, 1);
        assertTrue(settingsIn(4));
        harness.down(2);
        assertEquals(2, App.getCurrentScreen().focusedIndex);
        assertEquals("Yahoo!", thirdNetwork());
        harness.key(MidletHarness.FIRE);
        assertTrue("linking form", MidletHarness.waitFor(() -> settingsIn(10)));

        link("alice.y", "secret");
        assertEquals("alice.y", linkedOnServer().get("yahoo"));
        assertTrue("its contacts", MidletHarness.waitFor(() -> StringTable.findContact(JANE) != null && StringTable.findContact(TOM) != null));
        assertEquals("yahoo", StringTable.findContact(JANE).network);
        assertEquals("jane.doe", StringTable.findContact(JANE).getDisplayName());
        assertEquals("Tom", StringTable.findContact(TOM).getDisplayName());
        assertTrue("list again", MidletHarness.waitFor(() -> settingsIn(4)));
        assertEquals("Yahoo! (" + StringTable.get((short) 466) + ")", thirdNetwork());
        assertEquals("still on it", 2, App.getCurrentScreen().focusedIndex);
        harness.key(MidletHarness.FIRE);
        assertTrue("linked account shown", MidletHarness.waitFor(() -> EmailTest.dialogType() == 47));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("removed", MidletHarness.waitFor(() -> EmailTest.dialogType() == 3));
        assertFalse(linkedOnServer().containsKey("yahoo"));
        assertTrue("its contacts gone", MidletHarness.waitFor(() -> StringTable.findContact(JANE) == null));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue(MidletHarness.waitFor(() -> settingsIn(4)));
        assertEquals("Yahoo!", thirdNetwork());

        // Google Talk: its contact is a gmail address, whose menu opens
        harness.down(2);
        harness.key(MidletHarness.FIRE);
        assertTrue("linking form", MidletHarness.waitFor(() -> settingsIn(10)));
        link("alice.g", "secret");
        assertTrue(MidletHarness.waitFor(() -> settingsIn(4) && StringTable.findContact("xavier@gmail.com") != null));

        // adding a contact on a network not linked leads to its linking form
        harness.key(MidletHarness.RIGHT_SOFT);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        final Object xavier = StringTable.findContact("xavier@gmail.com").session;
        for (int i = 0; i < 6 && SettingsHubTest.field(HomeScreen.chatList, "selected") != xavier; i++) {
            harness.key(MidletHarness.DOWN);
        }
        harness.key(MidletHarness.FIRE);
        assertFalse("its menu", App.getCurrentScreen().dialogStack.empty());
        harness.key(MidletHarness.RIGHT_SOFT);
        harness.menu(((HomeScreen) App.getCurrentScreen()), 52);
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        assertTrue("not set up", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ContactScreen
                && ((ContactScreen) App.getCurrentScreen()).getScreenType() == 3));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("linking form", settingsIn(15));
        link("alice.live", "pw");
        assertEquals("alice.live", linkedOnServer().get("live"));
        assertTrue(MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        assertTrue(StringTable.linkedServices().containsKey("live"));

        // the network chosen after the unlisted Twitter is the one linked
        SettingsHubTest.choose(harness, 1);
        harness.down(9);
        assertEquals("Hyves Chat", ((CheckItem) App.getCurrentScreen().items[9]).text);
        harness.key(MidletHarness.FIRE);
        assertTrue("linking form", MidletHarness.waitFor(() -> settingsIn(10)));
        assertEquals("Hyves Chat", SettingsHubTest.field(App.getCurrentScreen(), "serviceDisplayName"));
    }
}
