package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** In her room alice lists the participants (their menu), chats privately with bob, takes his voice and gives it back, and bans him. */
public class RoomModerationTest {
    private static final String ROOM = "den@conference.chat.example";
    private final MidletHarness harness;
    private XmppPeer bob;
    private XmppPeer dave;

    public RoomModerationTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        if (dave != null) {
            dave.close();
        }
        harness.stop();
    }

    private static Object field(Object screen, String name) throws Exception {
        final Field f = ChatScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    /** Opens the room menu's moderation submenu, chooses the entry and waits for the list of nicks. */
    static void moderate(MidletHarness harness, ChatScreen chat, int entry) throws Exception {
        harness.key(MidletHarness.LEFT_SOFT);
        harness.menu(chat, 18);
        harness.menu(chat, entry);
        assertTrue("nicks", MidletHarness.waitFor(() -> chat.getMode() == 3));
    }

    /** Opens the participants (room menu 5), selects the nick and opens its menu with FIRE. */
    private void participant(ChatScreen chat, String nick) throws Exception {
        harness.key(MidletHarness.LEFT_SOFT);
        harness.menu(chat, 5);
        assertTrue("participants", MidletHarness.waitFor(() -> chat.getMode() == 2));
        harness.serially(() -> { }); // the answer that set the mode has laid its list out
        final int at = java.util.Arrays.asList((String[]) field(chat, "nicks")).indexOf(nick);
        for (int i = 0; i < 4 && ((CheckList) field(chat, "listView")).getSelectedIndex() != at; i++) {
            harness.key(MidletHarness.DOWN);
        }
        harness.key(MidletHarness.FIRE);
        final MenuPanel menu = (MenuPanel) chat.dialogStack.peek();
        assertEquals("add, private chat, profile, mark", 4, menu.items.length);
    }

    @Test
    public void participantsPrivateChatRoleAndBan() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");
        harness.openRow(StringTable.getCurrentAccount()); // her profile's nickname, which her requests carry
        harness.menu(App.getCurrentScreen(), 48);
        assertTrue("own profile form", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ProfileScreen));
        harness.down(1);
        harness.type("Ali");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("saved", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.menu(((HomeScreen) App.getCurrentScreen()), 31);
        assertTrue(MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ChatRoomScreen));
        harness.down(1);
        harness.type("den");
        harness.key(MidletHarness.LEFT_SOFT);
        Thread.sleep(500);
        harness.down(1);
        harness.type("pw");
        harness.down(1);
        harness.type("pw");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("room open", MidletHarness.waitFor(() -> ChatScreen.getChatView() != null
                && ChatScreen.getCurrentItem() instanceof ChatRoom));
        final ChatRoom room = (ChatRoom) ChatScreen.getCurrentItem();
        final String join = "<presence to='" + ROOM + "/bob'><x xmlns='http://jabber.org/protocol/muc'><password>pw</password></x></presence>";
        bob.send(join);
        assertTrue(MidletHarness.waitFor(() -> GroupChatTest.shows(room, StringTable.formatString((short) 132, "bob"))));

        // participants (menu 5): bob's menu, private chat (11)
        final ChatScreen chat = (ChatScreen) App.getCurrentScreen();
        participant(chat, "bob");
        harness.menu(chat, 11);
        assertTrue("private chat", MidletHarness.waitFor(() -> ChatScreen.getCurrentItem() instanceof com.chat.roster.Contact));
        harness.type("psst");
        bob.await("from='" + ROOM + "/alice'><body>psst</body>");
        // bob answers privately: it lands in that tab; once alice closed it, a new private tab opens
        final Object priv = ChatScreen.getCurrentItem();
        bob.send("<message to='" + ROOM + "/alice' type='chat'><body>hush</body></message>");
        assertTrue("private reply", MidletHarness.waitFor(() -> GroupChatTest.shows(priv, "hush")));
        harness.type("ok");
        bob.await("from='" + ROOM + "/alice'><body>ok</body>");
        chat.leaveChat(false);
        bob.send("<message to='" + ROOM + "/alice' type='chat'><body>again</body></message>");
        assertTrue("reopened", MidletHarness.waitFor(() -> StringTable.findRoomChat(ROOM + "/bob") != null
                && GroupChatTest.shows(StringTable.findRoomChat(ROOM + "/bob"), "again")));

        // moderation: bob's voice revoked (15), a visitor, and granted (16, the visitors), a participant again;
        // he leaves and comes back, then is banned (14)
        ChatScreen.getChatView().select(room);
        moderate(harness, chat, 15);
        harness.key(MidletHarness.FIRE);
        final int participant = bob.await("role='visitor'").split("role='participant'", -1).length;
        Thread.sleep(500); // the room's answer to alice, which follows bob's presence, resets her menus
        moderate(harness, chat, 16);
        assertEquals("the visitors", "[bob]", java.util.Arrays.toString((String[]) field(chat, "nicks")));
        harness.key(MidletHarness.FIRE);
        bob.await("role='participant'", participant);
        bob.send("<presence to='" + ROOM + "/bob' type='unavailable'/>");
        assertTrue("left line", MidletHarness.waitFor(() -> GroupChatTest.shows(room, StringTable.formatString((short) 136, "bob"))));
        bob.send(join);
        bob.await("<status code='110'/>", 3);
        moderate(harness, chat, 14);
        harness.key(MidletHarness.FIRE);
        bob.await("<status code='301'/>");
        assertTrue("ban line", MidletHarness.waitFor(() -> GroupChatTest.shows(room, StringTable.formatString((short) 119, "bob").substring(0, 15))));

        // dave, a participant not on the roster, is asked to be a contact (10): the request carries alice's nickname
        dave = new XmppPeer("dave", "dave123");
        dave.send("<presence/>");
        dave.send(join.replace("/bob", "/dave"));
        assertTrue(MidletHarness.waitFor(() -> GroupChatTest.shows(room, StringTable.formatString((short) 132, "dave"))));
        participant(chat, "dave");
        harness.menu(chat, 10);
        assertTrue(dave.await("type='subscribe'").contains(">Ali</nick>"));

        // dave selected as a member (13); Back saves it and the progress closes on the room's answer
        participant(chat, "dave");
        harness.menu(chat, 13);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("saved", MidletHarness.waitFor(() -> chat.getMode() == 1 && App.getCurrentScreen() == chat));
    }
}
