package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** A user asks to add the user: the request is notified, kept in NSubscReq, listed in the inbox, and accepted. */
public class AuthRequestTest {
    private final MidletHarness harness;
    private XmppPeer dave;

    public AuthRequestTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (dave != null) {
            dave.close();
        }
        harness.stop();
    }

    @Test
    public void acceptedRequestMakesBothRostersHaveEachOther() throws Exception {
        harness.startServerOnServicePorts();
        dave = new XmppPeer("dave", "dave123");
        dave.send("<presence/>");
        harness.signInToContactList("alice", "alice123");

        dave.send("<presence to='alice@chat.example' type='subscribe'/>");
        assertTrue("notified", MidletHarness.waitFor(() -> StringTable.getRequestCount() == 1 && App.notificationType == 4));
        assertNotNull("kept in the inbox store", StringTable.readRecord("NSubscReq", 1));

        // opened from the inbox's requests (filter 7) and denied: back to those requests; dave asks again
        harness.menu((HomeScreen) App.getCurrentScreen(), 101);
        harness.menu((InboxScreen) App.getCurrentScreen(), 7);
        final Vector requests = (Vector) SettingsHubTest.field(App.getCurrentScreen(), "entries");
        assertEquals("the row shows who asks", "dave", ((App) requests.elementAt(0)).body);
        harness.key(MidletHarness.FIRE);
        assertTrue("request screen", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ContactScreen));
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("back to the requests", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof InboxScreen));
        dave.await("type='unsubscribed'");
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("the contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        dave.send("<presence to='alice@chat.example' type='subscribe'/>");
        assertTrue("asked again", MidletHarness.waitFor(() -> StringTable.getRequestCount() == 1));
        harness.menu(((HomeScreen) App.getCurrentScreen()), 101);
        final Vector all = (Vector) SettingsHubTest.field(App.getCurrentScreen(), "entries");
        assertEquals("the inbox's all list shows it", 5, ((App) all.elementAt(0)).type);
        harness.key(MidletHarness.RIGHT_SOFT);

        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("request screen", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ContactScreen
                && ((ContactScreen) App.getCurrentScreen()).getScreenType() == 1));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back to the list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        assertEquals(0, StringTable.getRequestCount());

        dave.await("type='subscribe'");
        dave.send("<presence to='alice@chat.example' type='subscribed'/>");
        assertTrue("alice has dave, both ways", MidletHarness.waitFor(() -> StringTable.findContact("dave@chat.example") != null
                && StringTable.findContact("dave@chat.example").subscriptionType == 3));
        dave.send("<iq type='get' id='r2'><query xmlns='jabber:iq:roster'/></iq>");
        assertTrue(dave.await("id='r2'").contains("jid='alice@chat.example' subscription='both'"));
    }
}
