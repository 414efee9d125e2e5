package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Adding a contact from the main menu: one's own name is refused, another user gets the request. */
public class AddContactTest {
    private final MidletHarness harness;
    private XmppPeer dave;

    public AddContactTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (dave != null) {
            dave.close();
        }
        harness.stop();
    }

    private static boolean onAddressForm() {
        return App.getCurrentScreen() instanceof ContactScreen && ((ContactScreen) App.getCurrentScreen()).getScreenType() == 3;
    }

    private static String shownMessage() throws Exception {
        final java.lang.reflect.Field message = InfoScreen.class.getDeclaredField("message");
        message.setAccessible(true);
        return (String) message.get(App.getCurrentScreen());
    }

    @Test
    public void ownNameIsRefusedAndAnotherUserIsAsked() throws Exception {
        harness.startServerOnServicePorts();
        dave = new XmppPeer("dave", "dave123");
        dave.send("<presence/>");
        harness.signInToContactList("alice", "alice123");

        harness.menu(((HomeScreen) App.getCurrentScreen()), 52);
        assertTrue("network list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ContactScreen));
        harness.key(MidletHarness.FIRE);
        assertTrue("address form", MidletHarness.waitFor(AddContactTest::onAddressForm));

        harness.down(1);
        harness.type("alice");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("refused", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof InfoScreen));
        assertEquals(StringTable.get((short) 754), shownMessage());
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back on the form", MidletHarness.waitFor(AddContactTest::onAddressForm));

        harness.type("dave");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("request sent", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof InfoScreen));
        assertEquals(StringTable.get((short) 611), shownMessage());
        dave.await("type='subscribe' to='dave@chat.example' from='alice@chat.example'");
        assertTrue("dave listed, asked", MidletHarness.waitFor(() -> StringTable.findContact("dave@chat.example") != null
                && StringTable.findContact("dave@chat.example").ask == 1));
        assertNull(StringTable.findContact("alice@chat.example"));
    }
}
