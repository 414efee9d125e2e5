package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import com.b.AppMidlet;
import com.chat.roster.Contact;

/**
 * One-to-one chat: alice in the MIDlet, bob as a peer; lines both ways, bob's typing, alice's delivery ticks, bob's new
 * nickname, and the server's error for a message to an unknown user.
 */
public class ChatTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public ChatTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    /** The rows of the chat with the contact (headers, text lines, notices). */
    static Vector rows(Object contact) {
        try {
            final ChatView model = ChatScreen.getChatView();
            final Field f = ChatView.class.getDeclaredField("itemRows");
            f.setAccessible(true);
            return (Vector) ((Vector) f.get(model)).elementAt(model.getItems().indexOf(contact));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean shows(Object contact, String text) {
        final Vector rows = rows(contact);
        for (int i = 0; i < rows.size(); i++) {
            final StringTable row = (StringTable) rows.elementAt(i);
            if (row.text != null && row.text.indexOf(text) != -1) {
                return true;
            }
        }
        return false;
    }

    /** The delivery tick of alice's last line. */
    private static int tick(Object contact) {
        final Vector rows = rows(contact);
        for (int i = rows.size() - 1; i >= 0; i--) {
            final StringTable row = (StringTable) rows.elementAt(i);
            if (row.linkable) {
                return row.deliveryState;
            }
        }
        return -1;
    }

    @Test
    public void chatLinesTypingAndTicks() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");
        bob.await("from='alice@chat.example/");

        // the contact menu's "chat" on bob
        final Contact contact = StringTable.findContact("bob@chat.example").session;
        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        harness.openRow(contact);
        harness.menu(home, 12);
        assertTrue("chat open", App.getCurrentScreen() instanceof ChatScreen);
        assertEquals(contact, ChatScreen.getCurrentItem());
        // a chat with carol too: a tap on bob's tab in the strip (once the strip is touched) shows bob's chat again
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue(MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.openRow(StringTable.findContact("carol@chat.example").session);
        harness.menu((HomeScreen) App.getCurrentScreen(), 12);
        final Runnable frame = () -> AppMidlet.screen.paint(Image.createImage(App.getScreenWidth(), App.getScreenHeight()).getGraphics());
        harness.serially(frame);
        final ScreenArea tab = (ScreenArea) ((Vector) SettingsHubTest.field(ChatView.getTabs(), "itemAreas")).elementAt(0);
        SoundSettingsTest.click(harness, tab.x + 2, tab.y + 2); // the strip is touched
        SoundSettingsTest.click(harness, tab.x + 2, tab.y + 2);
        assertEquals("bob's chat shown", contact, ChatScreen.getCurrentItem());

        bob.send("<message to='alice@chat.example' type='chat' id='b1'><body>hello alice</body></message>");
        assertTrue("bob's line", MidletHarness.waitFor(() -> shows(contact, "hello alice")));
        // clicks on a line's link: one selects it, the next on the selected line opens its popup
        bob.send("<message to='alice@chat.example' type='chat'><body>see http://example.com</body></message>");
        assertTrue("its link", MidletHarness.waitFor(() -> ChatScreen.getChatView().currentItems().size() == 1));
        harness.serially(frame);
        final ChatLink link = (ChatLink) ChatScreen.getChatView().currentItems().lastElement();
        final int x = link.x + 2, y = link.y - Math.abs(ChatScreen.getChatView().scrollY) + 2;
        SoundSettingsTest.click(harness, x, y); // the chat is touched
        SoundSettingsTest.click(harness, x, y);
        assertEquals("the line selected", 0, ((ChatScreen) App.getCurrentScreen()).getSelectedIndex());
        SoundSettingsTest.click(harness, x, y);
        assertTrue("its popup", MidletHarness.waitFor(() -> VoiceMessageTest.dialog(92)));
        harness.key(MidletHarness.RIGHT_SOFT);

        for (int i = 0; i < 12; i++) {
            bob.send("<message to='alice@chat.example' type='chat'><body>line " + i + "</body></message>");
            if (i == 2) { // five entries, one more than the lines area holds: the last one is scrolled into view
                assertTrue(MidletHarness.waitFor(() -> shows(contact, "line 2")));
                harness.serially(frame);
                assertTrue("the fifth entry shown", ChatScreen.getChatView().scrollY > 0);
            }
        }
        assertTrue(MidletHarness.waitFor(() -> shows(contact, "line 11")));
        final int scroll = ChatScreen.getChatView().scrollY, content = ChatScreen.getChatView().fullHeight;
        assertTrue("scrolled to the last line, not past it: " + scroll + " of " + content, scroll > 0 && scroll < content);
        bob.await("<received xmlns='urn:xmpp:receipts'");
        assertTrue(bob.await("<received").indexOf("id='b1'") != -1);

        bob.send("<message to='alice@chat.example' type='chat'><composing xmlns='http://jabber.org/protocol/chatstates'/></message>");
        final String typing = StringTable.formatString((short) 169, contact.getDisplayName());
        assertTrue("typing shown", MidletHarness.waitFor(() -> shows(contact, "CHATSTATE\u0003" + typing)));

        harness.type("hi bob");
        final Matcher id = Pattern.compile("<message [^>]*id='(bob\\d+)'[^>]*><body>hi bob").matcher(bob.await("hi bob"));
        assertTrue("alice's line has an id", id.find());
        final String sent = id.group(1);
        assertTrue("at the server", MidletHarness.waitFor(() -> tick(contact) == 2));

        bob.send("<message to='alice@chat.example' id='" + sent + "'><received xmlns='urn:xmpp:receipts'/></message>");
        assertTrue("delivered", MidletHarness.waitFor(() -> tick(contact) == 3));

        bob.send("<message to='alice@chat.example'><nick xmlns='http://jabber.org/protocol/nick'>Bobby</nick></message>");
        assertTrue("bob's new nickname", MidletHarness.waitFor(() -> "Bobby".equals(contact.alias)));

        // on carol's chat, bob's line with a link shows in bob's chat
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue(MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.openRow(StringTable.findContact("carol@chat.example").session);
        harness.menu(home, 12);
        bob.send("<message to='alice@chat.example' type='chat'><body>and http://example.org</body></message>");
        assertTrue("bob's line with the link", MidletHarness.waitFor(() -> {
            final StringTable last = (StringTable) rows(contact).lastElement();
            return last.parts != null && "http://example.org".equals(((ChatSession) last.parts.lastElement()).contentType);
        }));

        harness.serially(() -> App.sendNormalMessage("nobody@chat.example", "anyone there"));
        final Display display = Display.getDisplay(harness.midlet);
        assertTrue("the server's error shown", MidletHarness.waitFor(() -> display.getCurrent() instanceof Alert
                && ((Alert) display.getCurrent()).getString().indexOf("anyone there") != -1));
    }
}
