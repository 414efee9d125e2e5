package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/** Normal (not chat) messages: bob's message lands in alice's inbox (record store NInbx), is read, answered and deleted. */
public class MessagesTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public MessagesTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    /** The inbox as read back from its record store. */
    private static Vector inbox() {
        return StringTable.getNotifications(1, false);
    }

    @Test
    public void receiveReadReplyAndDelete() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");
        bob.await("from='alice@chat.example/");

        bob.send("<message to='alice@chat.example' type='normal'><body>Hello Alice</body></message>");
        assertTrue("in the inbox store", MidletHarness.waitFor(() -> inbox().size() == 1));
        final App stored = (App) inbox().elementAt(0);
        assertEquals("bob@chat.example", stored.jid);
        assertEquals("Hello Alice", stored.body);
        assertTrue("shown as the local day and time: " + stored.stamp, stored.stamp.matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        assertFalse(stored.read);
        assertEquals(1, App.getUnreadCount());
        harness.key(MidletHarness.RIGHT_SOFT); // the notice opens the message; Back returns to the contacts
        assertTrue("opened from the notice", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof MessageScreen));
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("back", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.key(MidletHarness.RIGHT_SOFT); // read: nothing pending is offered again
        assertTrue("still the contacts", App.getCurrentScreen() instanceof HomeScreen);

        harness.menu(((HomeScreen) App.getCurrentScreen()), 101);
        assertTrue("inbox list", App.getCurrentScreen() instanceof InboxScreen);
        harness.key(MidletHarness.FIRE);
        assertTrue("message shown", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof MessageScreen));
        assertTrue("read, in the store", ((App) inbox().elementAt(0)).read);

        final MessageScreen viewer = (MessageScreen) App.getCurrentScreen();
        harness.menu(viewer, 13);
        final Display display = Display.getDisplay(harness.midlet);
        assertTrue("text box", MidletHarness.waitFor(() -> display.getCurrent() instanceof EditableTextBox));
        final EditableTextBox box = (EditableTextBox) display.getCurrent();
        box.setString("Hi Bob");
        final Field ok = EditableTextBox.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        box.commandAction((Command) ok.get(box), box);
        bob.await("<body>Hi Bob</body>");
        assertEquals("in the sent store", "Hi Bob", ((App) StringTable.getNotifications(2, false).elementAt(0)).body);

        harness.menu(viewer, 3);
        assertTrue("asks first", App.getCurrentScreen() instanceof InfoScreen);
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("deleted from the store", MidletHarness.waitFor(() -> inbox().isEmpty()));
        assertTrue("back to the list", App.getCurrentScreen() instanceof InboxScreen);

        for (int i = 0; i < 6; i++) {
            bob.send("<message to='alice@chat.example' type='normal'><body>more " + i + "</body></message>");
        }
        assertTrue(MidletHarness.waitFor(() -> inbox().size() == 6));
        harness.key(MidletHarness.RIGHT_SOFT);
        harness.menu(((HomeScreen) App.getCurrentScreen()), 101);
        harness.down(5);
        final ScreenItem list = (ScreenItem) SettingsHubTest.field(App.getCurrentScreen(), "messageList");
        assertTrue("scrolled to the last message", MidletHarness.waitFor(() -> list.scrollY > 0));
    }
}
