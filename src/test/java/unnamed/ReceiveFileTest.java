package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;

/** Bob sends signed-in alice a file: she is notified, opens the pending file from the notification and downloads it. */
public class ReceiveFileTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public ReceiveFileTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    @Test
    public void notifiedOpenedAndDownloaded() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");

        final byte[] text = "notes for alice".getBytes("US-ASCII");
        final String ns = " xmlns='urn:talkwave:media'";
        bob.send("<iq type='set' id='u1'><upload" + ns + " req='r1' name='notes.txt' size='" + text.length
                + "'><caption>read me</caption><to>alice@chat.example</to></upload></iq>");
        bob.await("<folder");
        bob.send("<iq type='set' id='u2'><notify" + ns + " source='r1' folder='saf'/></iq>");
        bob.await("<send");
        bob.send("<iq type='set' id='u3'><data" + ns + " source='r1'>" + Base64.getEncoder().encodeToString(text) + "</data></iq>");
        bob.send("<iq type='set' id='u4'><done" + ns + " source='r1'/></iq>");
        bob.await("<stored");

        assertTrue("notified", MidletHarness.waitFor(() -> App.notificationType == 6 && App.notificationCounts[5] == 1));
        assertEquals("kept as a pending file", "notes.txt", ((App) StringTable.getNotifications(6, true).elementAt(0)).body);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("the file", MidletHarness.waitFor(() -> VoiceMessageTest.screen(12)));
        final ScreenArea file = (ScreenArea) field(App.getCurrentScreen(), "currentItem");
        assertEquals("Bob", file.getDisplayName());
        assertEquals("read me", file.caption);
        assertEquals("its name shown", StringTable.format((short) 235, "notes.txt"), field(App.getCurrentScreen().items[1], "text"));
        assertEquals(text.length, file.size);
        assertEquals("read", 0, StringTable.getNotificationCount(6));

        harness.key(MidletHarness.FIRE); // save: the store gives its address
        assertTrue("saved", MidletHarness.waitFor(() -> VoiceMessageTest.dialog(53)));
        try (InputStream in = new URL(App.getInstance().pendingPath).openStream()) {
            final byte[] got = new byte[text.length];
            new DataInputStream(in).readFully(got);
            assertArrayEquals(text, got);
        }

        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("the contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.menu((HomeScreen) App.getCurrentScreen(), 101); // the inbox's files: the file opens from them, Back returns to them
        assertTrue("inbox", App.getCurrentScreen() instanceof InboxScreen);
        harness.menu((InboxScreen) App.getCurrentScreen(), 10);
        harness.key(MidletHarness.FIRE);
        assertTrue("the file from the inbox", MidletHarness.waitFor(() -> VoiceMessageTest.screen(11)));
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("back to the inbox", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof InboxScreen));
        assertEquals("its files", 6, field(App.getCurrentScreen(), "mode"));
    }

    private static Object field(Object owner, String name) throws Exception {
        final java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
