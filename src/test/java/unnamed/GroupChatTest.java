package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/** Group chat (groupchat-v1): alice starts one on her group Friends, bob and carol are invited, bob joins, a line each way. */
public class GroupChatTest {
    private final MidletHarness harness;
    private XmppPeer bob, carol;

    public GroupChatTest() throws Exception {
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

    /** Whether a row of the chat (tab) shows the text. */
    static boolean shows(Object chat, String text) {
        try {
            final ChatView model = ChatScreen.getChatView();
            final Field f = ChatView.class.getDeclaredField("itemRows");
            f.setAccessible(true);
            final Vector all = (Vector) f.get(model);
            final int index = model.getItems().indexOf(chat);
            if (index == -1 || index >= all.size()) {
                return false; // the chat is not listed yet (its rows come after it)
            }
            final Vector rows = (Vector) all.elementAt(index);
            for (int i = 0; i < rows.size(); i++) {
                final String row = ((StringTable) rows.elementAt(i)).text;
                if (row != null && row.indexOf(text) != -1) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The groups screen: Friends, its actions, "start group chat" (or "go to group chat"). */
    private void friendsChat() {
        harness.key(MidletHarness.LEFT_SOFT);
        harness.menu(((HomeScreen) App.getCurrentScreen()), 115);
        final GroupsScreen groups = (GroupsScreen) App.getCurrentScreen();
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        harness.menu(groups, 4);
        harness.menu(groups, 7);
    }

    @Test
    public void startGroupChatAndExchangeLines() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence><c xmlns='http://jabber.org/protocol/caps' ext='nimbuzz-mobile groupchat-v1'/></presence>");
        carol = new XmppPeer("carol", "carol123");
        carol.send("<presence/>");
        harness.signInToContactList("alice", "alice123");
        bob.await("from='alice@chat.example/");
        assertTrue("bob can join group chats", MidletHarness.waitFor(() -> StringTable.findContact("bob@chat.example").session
                .hasFeature("groupchat-v1")));

        friendsChat();
        assertTrue("group chat open", MidletHarness.waitFor(() -> ChatScreen.getChatView() != null
                && ChatScreen.getCurrentItem() instanceof RosterGroup));
        final RosterGroup group = (RosterGroup) ChatScreen.getCurrentItem();
        assertTrue("Friends' chat", "Friends".equals(group.name));

        final Matcher invite = Pattern.compile("from='(\\w+@conference\\.chat\\.example)'[^>]*><x xmlns='http://jabber.org/protocol/muc#user'><invite from='alice@chat.example'")
                .matcher(bob.await("<invite from='alice@chat.example'"));
        assertTrue("bob invited", invite.find());
        carol.await("<invite from='alice@chat.example'");
        final String room = invite.group(1);
        bob.send("<presence to='" + room + "/bob'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        bob.await("from='" + room + "/bob'");
        bob.send("<message to='" + room + "' type='groupchat'><body>hi group</body></message>");
        assertTrue("bob's line", MidletHarness.waitFor(() -> shows(group, "hi group")));

        harness.type("hello bob");
        bob.await("<body>hello bob</body>");

        // carol in too; on bob's own chat, both leave: the group chat says all have left; both come back
        carol.send("<presence to='" + room + "/carol'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        carol.await("from='" + room + "/carol'");
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue(MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.openRow(StringTable.findContact("bob@chat.example").session);
        harness.menu(App.getCurrentScreen(), 12);
        bob.send("<presence to='" + room + "/bob' type='unavailable'/>");
        carol.send("<presence to='" + room + "/carol' type='unavailable'/>");
        assertTrue("all left", MidletHarness.waitFor(() -> shows(group, StringTable.getString((short) 675).substring(0, 9))));
        bob.send("<presence to='" + room + "/bob'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        carol.send("<presence to='" + room + "/carol'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        assertTrue("both back", MidletHarness.waitFor(() -> group.getMembers().size() == 2));

        // back on the contact list, the group's entry shows the same group chat again
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue(MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        friendsChat();
        assertTrue("the same chat", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ChatScreen)
                && ChatScreen.getCurrentItem() == group);

        // members (5): bob and carol; leave (2)
        final ChatScreen chat = (ChatScreen) App.getCurrentScreen();
        harness.key(MidletHarness.LEFT_SOFT);
        harness.menu(chat, 5);
        assertTrue("members", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ContactScreen));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("carol a member", group.getMembers().indexOf(StringTable.findContact("carol@chat.example")) != -1);
        harness.menu(App.getCurrentScreen(), 5); // the contact list's Chats
        harness.menu(chat, 2);
        bob.await("from='" + room + "/alice' to='bob@chat.example/peer' type='unavailable'");
    }
}
