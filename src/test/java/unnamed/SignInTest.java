package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.chat.roster.Contact;

/** Signing in over the socket: the contact list with the roster, a contact's presence as it changes (the text of its resource shown), and the user's own status. */
public class SignInTest {
    private final MidletHarness harness;
    private XmppPeer bob;
    private XmppPeer carol;

    public SignInTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        if (carol != null) {
            carol.close();
        }
        harness.stop();
    }

    /** Opens the status list of the own entry's menu. */
    private void openStatuses() throws Exception {
        harness.openRow(StringTable.getCurrentAccount());
        harness.menu(App.getCurrentScreen(), 8);
    }

    @Test
    public void signsInAndFollowsAContactsPresence() throws Exception {
        harness.startServerOnServicePorts();
        carol = new XmppPeer("carol", "carol123"); // her phone, online before alice; her tracker (carol/gps, priority -1) speaks after it
        carol.send("<presence><status>Up again</status></presence>");
        carol.await("Up again");
        harness.signInToContactList("alice", "alice123");
        final Contact phoneAndTracker = StringTable.findContact("carol@chat.example").session;
        assertTrue("carol's tracker", MidletHarness.waitFor(() -> phoneAndTracker.supportsGps()));
        assertEquals("the text of the resource shown", "Up again", phoneAndTracker.getStatusMessage());
        assertTrue(StringTable.isOnline());
        final RosterItem item = StringTable.findContact("bob@chat.example");
        assertNotNull("bob in the roster", item);
        final Contact contact = item.session;
        final int offline = contact.getState();

        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence><show>away</show><priority>-1</priority><status>at lunch</status></presence>"); // his only resource, at a negative priority
        assertTrue("bob away", MidletHarness.waitFor(() -> contact.getState() != offline));
        assertEquals("at lunch", contact.getStatusMessage());
        bob.await("alice@chat.example");

        harness.openRow(StringTable.getCurrentAccount()); // the own entry's status list: the first status offered, away
        harness.menu(App.getCurrentScreen(), 84);
        bob.await("<show>away</show>");
        assertEquals(2, StringTable.getPresence().status);

        // invisible, once confirmed with "do not show this again" ticked: bob sees alice offline
        openStatuses(); // available, (away), busy, invisible
        harness.down(2);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);
        bob.await("<presence type='unavailable' from='alice@chat.example/");
        // available, then invisible again: no question this time
        openStatuses(); // available, away, busy, (invisible)
        harness.key(MidletHarness.FIRE);
        openStatuses();
        harness.down(2);
        harness.key(MidletHarness.FIRE);
        assertTrue("not asked again", App.getCurrentScreen() instanceof HomeScreen);
        bob.await("<presence type='unavailable' from='alice@chat.example/", 2);
        final java.lang.reflect.Field lines = ContactsView.class.getDeclaredField("statusLines");
        lines.setAccessible(true);
        final String[] shown = (String[]) lines.get(HomeScreen.chatList);
        assertEquals("the own entry shows it", StringTable.getString((short) 312), shown[0]);
    }
}
