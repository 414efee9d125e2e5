package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Chat rooms: alice makes one with a password, bob (a peer) is refused a wrong one, enters, speaks, loses his voice. */
public class ChatRoomTest {
    private static final String ROOM = "den@conference.chat.example";
    private final MidletHarness harness;
    private XmppPeer bob;

    public ChatRoomTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    private void join(String password) throws Exception {
        bob.send("<presence to='" + ROOM + "/bob'><x xmlns='http://jabber.org/protocol/muc'><password>" + password
                + "</password></x></presence>");
    }

    /** The chat room screen's mode (4: the new room's password), -1 on another screen. */
    private static int mode() {
        try {
            final java.lang.reflect.Field f = ChatRoomScreen.class.getDeclaredField("mode");
            f.setAccessible(true);
            return App.getCurrentScreen() instanceof ChatRoomScreen ? f.getInt(App.getCurrentScreen()) : -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void createJoinWithPasswordTalkAndRevokeVoice() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");

        // chat rooms, "create": the name, then the password twice
        harness.menu(((HomeScreen) App.getCurrentScreen()), 31);
        assertTrue(MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ChatRoomScreen));
        harness.down(1);
        harness.type("den");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("password form", MidletHarness.waitFor(() -> mode() == 4));
        harness.down(1);
        harness.type("pw1");
        harness.down(1);
        harness.type("pw1");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("room open", MidletHarness.waitFor(() -> ChatScreen.getChatView() != null
                && ChatScreen.getCurrentItem() instanceof ChatRoom));
        final ChatRoom room = (ChatRoom) ChatScreen.getCurrentItem();

        join("wrong");
        bob.await("<not-authorized");
        join("pw1");
        bob.await("<status code='110'/>");
        final String joined = StringTable.formatString((short) 132, "bob");
        assertTrue("bob's entry shown", MidletHarness.waitFor(() -> GroupChatTest.shows(room, joined)));
        bob.send("<message to='" + ROOM + "' type='groupchat'><body>hi den</body></message>");
        assertTrue("bob's line", MidletHarness.waitFor(() -> GroupChatTest.shows(room, "hi den")));

        // the room menu's moderation, "revoke voice": the list of nicks, bob chosen, a visitor
        final ChatScreen chat = (ChatScreen) App.getCurrentScreen();
        RoomModerationTest.moderate(harness, chat, 15);
        harness.key(MidletHarness.FIRE);
        bob.await("role='visitor'");
    }
}
