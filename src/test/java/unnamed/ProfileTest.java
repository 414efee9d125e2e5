package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import com.b.AppMidlet;
import org.junit.After;
import org.junit.Test;

/**
 * Alice edits her profile (a refused date first), it is saved on the server, her status message and nickname reach
 * bob in her presence, and bob, signed in on the phone, sees her profile.
 */
public class ProfileTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public ProfileTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    private static boolean onProfile() {
        return App.getCurrentScreen() instanceof ProfileScreen;
    }

    @Test
    public void editSaveAndView() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");
        bob.await("from='alice@chat.example/");

        harness.openRow(StringTable.getCurrentAccount());
        harness.menu(((HomeScreen) App.getCurrentScreen()), 48);
        assertTrue("own profile form", MidletHarness.waitFor(ProfileTest::onProfile));
        harness.type("Out fishing");
        harness.down(1);
        harness.type("Ally");
        harness.down(1);
        harness.type("31");
        harness.down(1);
        harness.type("2");
        harness.down(1);
        harness.type("1990");
        harness.key(MidletHarness.LEFT_SOFT);
        final Display display = Display.getDisplay(harness.midlet);
        assertTrue("31 February refused", display.getCurrent() instanceof Alert);
        display.setCurrent(AppMidlet.screen);
        assertTrue(onProfile());

        harness.key(MidletHarness.UP);
        harness.type("3");
        harness.down(5);
        harness.type("Germany");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("saved, back to the list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        bob.await("<nick xmlns='http://jabber.org/protocol/nick'>Ally</nick>");
        bob.await("<status>Out fishing</status>");
        bob.send("<iq type='get' id='p1'><query xmlns='talkwave:profile' jid='alice@chat.example'/></iq>");
        assertTrue(bob.await("id='p1'").contains("<birth_dayofmonth>31</birth_dayofmonth><birth_month>3</birth_month>"));

        harness.openRow(StringTable.getCurrentAccount());
        harness.menu(((HomeScreen) App.getCurrentScreen()), 109);
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("signed out", MidletHarness.waitFor(() -> AccountFormScreen.getMode() == 8));
        harness.signIn("bob", "bob123");
        assertTrue("bob's list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen
                && StringTable.findContact("alice@chat.example") != null));
        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        harness.openRow(StringTable.findContact("alice@chat.example").session);
        harness.menu(home, 15);
        assertTrue("alice's profile", MidletHarness.waitFor(ProfileTest::onProfile));
        final Field data = ProfileScreen.class.getDeclaredField("entryData");
        data.setAccessible(true);
        final UserProfile shown = (UserProfile) data.get(App.getCurrentScreen());
        assertEquals("Out fishing", shown.status);
        assertEquals("Ally", shown.nickname);
        assertEquals("1990", shown.birthYear);
        assertEquals("Germany", shown.country);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("back", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
    }
}
