package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Smileys in a chat with bob: from the smiley list of the chat's text box, and from the chat menu's grid; the line shows them as pictures. */
public class SmileysTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public SmileysTest() throws Exception {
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
    public void smileysFromTheTextBoxAndTheGrid() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");
        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        PhotoTest.openMenu(harness, StringTable.findContact("bob@chat.example").session);
        harness.menu(home, 12);
        assertTrue("chat open", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ChatScreen));
        final ChatScreen chat = (ChatScreen) App.getCurrentScreen();

        // the chat's text box: its attach command, the third smiley of the list
        harness.key(MidletHarness.FIRE);
        TemplatesTest.command(harness, "Hi ", "attachCommand");
        assertTrue("smiley list", App.getCurrentScreen() instanceof SmileysScreen);
        harness.down(2);
        harness.key(MidletHarness.FIRE);
        assertEquals("Hi " + StringTable.getSmiley(2)[0], TemplatesTest.command(harness, null, "okCommand").getString());
        bob.await("<body>Hi ;-)</body>");

        // the chat menu's grid: the third smiley goes into the text box
        harness.key(MidletHarness.LEFT_SOFT);
        harness.menu(chat, 6);
        harness.key(-4); // right
        harness.key(-4);
        harness.key(MidletHarness.FIRE);
        assertEquals(";-)", TemplatesTest.command(harness, null, null).getString());
        TemplatesTest.command(harness, null, "okCommand");
        bob.await("<body>;-)</body>");

        final StringTable line = StringTable.createMessage("Hi ;-) there", 0);
        assertEquals("text, smiley, text", 3, line.parts.size());
        assertEquals(2, ((ChatSession) line.parts.elementAt(1)).kind);
        assertEquals(StringTable.getSmiley(2)[0], line.partText(1));
        final Image[] images = (Image[]) StringTable.getSmileyImages();
        assertEquals(25, images.length);
        for (int i = 0; i < images.length; i++) {
            assertNotNull(StringTable.getSmiley(i)[1], images[i]);
        }
    }
}
