package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** A contact's name too long for the contact list scrolls through while its row is selected, then starts over. */
public class MarqueeTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public MarqueeTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    private static Object field(String name, Object of) {
        try {
            final Field f = ContactsView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int offset() {
        return ((Integer) field("marqueeOffset", null)).intValue();
    }

    private static Object selected() {
        return field("selected", HomeScreen.chatList);
    }

    @Test
    public void longNameOfTheSelectedContactScrollsAndStartsOver() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        final String nick = "Bob Builder of the very long nickname that never fits";
        bob.send("<presence><nick xmlns='http://jabber.org/protocol/nick'>" + nick + "</nick></presence>");
        harness.startInFirstLanguage();
        harness.signIn("alice", "alice123");
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen
                && StringTable.findContact("bob@chat.example") != null
                && nick.equals(StringTable.findContact("bob@chat.example").session.getDisplayName())));
        final Object bobRow = StringTable.findContact("bob@chat.example").session;
        for (int i = 0; i < 4 && selected() != bobRow; i++) {
            harness.key(MidletHarness.DOWN);
            App.repaintAll();
        }
        assertTrue("bob selected", selected() == bobRow);
        assertTrue("scrolls", MidletHarness.waitFor(() -> offset() > 20));
        final int before = offset();
        Thread.sleep(500);
        assertTrue("keeps scrolling", offset() > before);
        assertTrue("starts over at the end", MidletHarness.waitFor(() -> offset() == 0));

        harness.key(MidletHarness.UP);
        App.repaintAll();
        assertTrue("own entry selected", !(selected() instanceof com.chat.roster.Contact));
        Thread.sleep(2500);
        assertEquals("a short name stays", 0, offset());
    }
}
