package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Signing out from the status menu back to the welcome form, and the main menu's exit. */
public class SignOutAndExitTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public SignOutAndExitTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    /** Chooses a menu entry of the contact list and confirms the question it asks. */
    private void chooseAndConfirm(int menuId) throws Exception {
        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        harness.menu(home, menuId);
        assertTrue("asks first", App.getCurrentScreen() instanceof InfoScreen);
        harness.key(MidletHarness.LEFT_SOFT);
    }

    /** Opens a chat from the contact's menu and goes back to the contact list. */
    private void openChat(String jid) throws Exception {
        harness.openRow(StringTable.findContact(jid).session);
        harness.menu(App.getCurrentScreen(), 12);
        assertTrue("chat open", App.getCurrentScreen() instanceof ChatScreen);
        harness.key(MidletHarness.RIGHT_SOFT);
    }

    @Test
    public void signOutReturnsToTheWelcomeFormAndExitSignsOff() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");
        bob.await("from='alice@chat.example/");
        openChat("bob@chat.example");
        openChat("carol@chat.example"); // the second chat selected

        harness.openRow(StringTable.getCurrentAccount()); // the own entry's menu
        chooseAndConfirm(109);
        assertTrue("welcome form", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof AccountFormScreen
                && AccountFormScreen.getMode() == 8));
        assertFalse(StringTable.isOnline());
        bob.await("type='unavailable' from='alice@chat.example/");

        harness.signIn("alice", "alice123");
        assertTrue("signed in again", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        bob.send("<message to='alice@chat.example' type='chat' id='b2'><body>again</body></message>");
        assertTrue("the first chat receipted", bob.await("<received").indexOf("id='b2'") != -1);
        chooseAndConfirm(4);
        bob.await("type='unavailable' from='alice", 2);
        assertEquals("account kept", "alice", new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                StringTable.readRecord("NSettings", 2))).readUTF());
    }
}
