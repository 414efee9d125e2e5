package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Find friends: the phone book filled from the phone's address book (stubs/data/phonebook.txt), an entry added,
 * edited and deleted; the friends found on the network are invited, the others by number (the server records it).
 */
public class PhoneBookTest {
    private final MidletHarness harness;
    private XmppPeer dave;

    public PhoneBookTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (dave != null) {
            dave.close();
        }
        harness.stop();
    }

    private PhoneBookScreen form() {
        return (PhoneBookScreen) App.getCurrentScreen();
    }

    /** Chooses an entry of the phone book's menu. */
    private void choose(int id) throws Exception {
        harness.menu(form(), id);
    }

    /** Moves the selection to the phone book's row with the arrows and opens its menu. */
    private void open(int row) {
        for (int i = 0; i < 10 && PhoneBookScreen.getList(form()).getSelectedIndex() != row; i++) {
            harness.key(PhoneBookScreen.getList(form()).getSelectedIndex() < row ? MidletHarness.DOWN : MidletHarness.UP);
        }
        harness.key(MidletHarness.FIRE);
    }

    /** The dialog of the type shows. */
    private static boolean dialog(int type) {
        try {
            return App.getCurrentScreen() instanceof InfoScreen
                    && ((Integer) SettingsHubTest.field(App.getCurrentScreen(), "screenType")).intValue() == type;
        } catch (Exception e) {
            return false;
        }
    }

    private String names() {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < App.getLabeledValues().length; i++) {
            sb.append(App.getLabeledValues()[i].toString()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void importsEditsAndFindsFriends() throws Exception {
        harness.startServerOnServicePorts();
        dave = new XmppPeer("dave", "dave123");
        dave.send("<presence/>");
        harness.signInToContactList("alice", "alice123");
        harness.menu((HomeScreen) App.getCurrentScreen(), 53); // the own number first
        assertTrue("own number", MidletHarness.waitFor(() -> SettingsScreen.getState() == 17 && App.getCurrentScreen() instanceof SettingsScreen));
        PhoneNumberTest.enterNumber(harness, (SettingsScreen) App.getCurrentScreen(), "+4917000000001");
        assertTrue("phone book", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof PhoneBookScreen));

        choose(5); // import from the phone
        assertTrue("phone's contacts", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof PhoneBookScreen
                && PhoneBookScreen.getItems(form()) != null));
        harness.key(MidletHarness.LEFT_SOFT); // all checked: import
        assertTrue("imported", MidletHarness.waitFor(() -> dialog(3)));
        harness.key(MidletHarness.LEFT_SOFT);
        assertEquals("Bob Baker +49 1700 0000002;Dave Diver +4917000000004 +49301234567;Eve Evans +4915199999999;", names());

        choose(4); // new entry
        harness.type("Frank");
        harness.down(1);
        harness.type("Fisher");
        harness.down(1);
        harness.type("+4916012345678");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue(names(), names().endsWith("Frank Fisher +4916012345678;"));

        open(0);
        choose(10); // edit Bob: another last name
        harness.down(1);
        harness.type("Brown");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue(names(), names().indexOf("Bob Brown +49 1700 0000002;") >= 0 && names().indexOf("Baker") < 0);

        open(2); // Frank
        choose(11); // delete, confirmed
        assertTrue("asks", MidletHarness.waitFor(() -> dialog(7)));
        harness.key(MidletHarness.LEFT_SOFT);
        assertEquals("Dave Diver +4917000000004 +49301234567;Eve Evans +4915199999999;Bob Brown +49 1700 0000002;", names());
        assertEquals(3, new java.io.DataInputStream(new java.io.ByteArrayInputStream(StringTable.readRecord("NPhnLst", 1))).readInt());

        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("contact list", App.getCurrentScreen() instanceof HomeScreen);
        ((Map) SettingsHubTest.field(SettingsHubTest.field(SettingsHubTest.field(harness.server, "router"), "media"), "avatars"))
                .put("dave", java.nio.file.Files.readAllBytes(new java.io.File("src/main/resources/on.png").toPath()));
        harness.menu((HomeScreen) App.getCurrentScreen(), 53); // find friends: the phone book goes to the server
        assertTrue("found friends", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof ContactScreen));
        assertEquals(1, ItemList.getItems().size()); // Dave (Bob is a contact already, Eve has no account)
        assertEquals("dave@chat.example", ((com.chat.roster.Contact) ItemList.getItems().elementAt(0)).getJid());
        final ContactScreen found = (ContactScreen) App.getCurrentScreen();
        assertTrue("rows as wide as the list", ((ScreenItem) SettingsHubTest.field(found, "contactPicker")).itemWidth > BaseScreen.screenWidth / 2);
        harness.key(MidletHarness.DOWN); // drawn, with dave's picture from the avatar service
        assertTrue("dave's picture", MidletHarness.waitFor(() -> App.getAvatarCache().getAvatar("dave@chat.example") != null));
        harness.menu(found, 1); // check all
        harness.key(MidletHarness.RIGHT_SOFT); // invite
        dave.await("type='subscribe'");

        assertTrue("numbers to invite", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof PhoneBookScreen));
        choose(0); // all
        choose(1); // invite
        final Map invites = (Map) SettingsHubTest.field(SettingsHubTest.field(SettingsHubTest.field(harness.server,
                "router"), "phoneBook"), "invites");
        assertTrue("invited", MidletHarness.waitFor(() -> invites.get("alice") != null));
        assertEquals("[+4915199999999]", ((List) invites.get("alice")).toString());
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
    }
}
