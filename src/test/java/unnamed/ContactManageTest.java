package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chat.roster.Contact;
import org.junit.After;
import org.junit.Test;

/** A roster push and contacts received from bob (offered, added); the contact menu: send a contact to bob, rename bob on his details, delete carol after the question. */
public class ContactManageTest {
    private final MidletHarness harness;
    private XmppPeer bob, other;

    public ContactManageTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        if (other != null) {
            other.close();
        }
        harness.stop();
    }

    /** Opens the contact's menu and its submenu 16, then chooses the entry. */
    private void choose(String jid, int item) throws Exception {
        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        final Contact contact = StringTable.findContact(jid).session;
        harness.openRow(contact);
        harness.menu(home, 16);
        harness.menu(home, item);
    }

    private static boolean onContactScreen(int type) {
        return App.getCurrentScreen() instanceof ContactScreen && ((ContactScreen) App.getCurrentScreen()).getScreenType() == type;
    }

    @Test
    public void sendRenameAndDelete() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");

        other = new XmppPeer("alice", "alice123"); // alice's other resource renames carol: the server's push shows here
        other.send("<iq type='set' id='r1'><query xmlns='jabber:iq:roster'><item jid='carol@chat.example' name='Caroline'/></query></iq>");
        assertTrue("pushed", MidletHarness.waitFor(() -> "Caroline".equals(StringTable.findContact("carol@chat.example").getDisplayName())));
        bob.send("<message to='alice@chat.example'><x xmlns='http://jabber.org/protocol/rosterx'>"
                + "<item action='add' jid='dave@chat.example' name='Dave'/><item action='add' jid='carol@chat.example'/></x></message>");
        assertTrue("offered", MidletHarness.waitFor(() -> onContactScreen(6)));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("dave added", MidletHarness.waitFor(() -> StringTable.findContact("dave@chat.example") != null));
        assertTrue("back", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));

        choose("bob@chat.example", 20);
        assertTrue("send contacts", MidletHarness.waitFor(() -> onContactScreen(5)));
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);
        final String got = bob.await("</message>");
        assertTrue(got.contains("<x xmlns='http://jabber.org/protocol/rosterx'><item "));
        assertTrue(got.contains("jid='carol@chat.example'") && got.contains("action='add'"));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));

        choose("bob@chat.example", 18);
        assertTrue("details", MidletHarness.waitFor(() -> onContactScreen(4)));
        harness.type("Bobby");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        assertEquals("Bobby", StringTable.findContact("bob@chat.example").getDisplayName());

        choose("carol@chat.example", 19);
        assertTrue("asks first", App.getCurrentScreen() instanceof InfoScreen);
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("carol gone", MidletHarness.waitFor(() -> StringTable.findContact("carol@chat.example") == null));
        Thread.sleep(500);
        assertTrue("still gone after the push", StringTable.findContact("carol@chat.example") == null);
        assertEquals("Bobby", StringTable.findContact("bob@chat.example").getDisplayName());
    }
}
