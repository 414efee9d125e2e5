package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.b.AppMidlet;

import org.junit.After;
import org.junit.Test;

/** Contact groups: a reserved name refused, "Team" made with bob and carol, not renamed to "Work" (taken), renamed to "Crew", deleted; Friends shown alone; its online count follows bob's sign-in. */
public class GroupsTest {
    private final MidletHarness harness;
    private XmppPeer alicePhone;
    private XmppPeer bob;

    public GroupsTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (alicePhone != null) {
            alicePhone.close();
        }
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    /** Confirms the text in the phone text box the groups screen opened. */
    private void enter(String text) throws Exception {
        final Display display = Display.getDisplay(harness.midlet);
        assertTrue("text box", MidletHarness.waitFor(() -> display.getCurrent() instanceof EditableTextBox));
        final EditableTextBox box = (EditableTextBox) display.getCurrent();
        box.setString(text);
        final Field ok = EditableTextBox.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        box.commandAction((Command) ok.get(box), box);
    }

    /** The phone draws the screen (a list knows where its rows are once drawn). */
    private static void draw() throws Exception {
        final Method paint = AppMidlet.screen.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(AppMidlet.screen, Image.createImage(App.getScreenWidth(), App.getScreenHeight()).getGraphics());
    }

    /** Opens the groups screen from the contact list (leaving it first when it is shown): the groups as they are now. */
    private void reopen() {
        if (App.getCurrentScreen() instanceof GroupsScreen) {
            harness.key(MidletHarness.RIGHT_SOFT);
        }
        harness.menu(((HomeScreen) App.getCurrentScreen()), 115);
        assertTrue("groups", App.getCurrentScreen() instanceof GroupsScreen);
    }

    /** Chooses the menu entry on the groups screen. */
    private void choose(int id) {
        harness.menu(((GroupsScreen) App.getCurrentScreen()), id);
    }

    /** Confirms the message (or question) shown over the groups screen. */
    private void confirm() {
        assertTrue("message", App.getCurrentScreen() instanceof InfoScreen);
        harness.key(MidletHarness.LEFT_SOFT);
    }

    /** Waits until the phone has answered each roster push the server sent it, as it does once it has applied one. */
    private void awaitPushesApplied() throws Exception {
        final Object router = SettingsHubTest.field(harness.server, "router");
        Set unanswered = null;
        for (Object session : ((Map) ((Map) SettingsHubTest.field(router, "online")).get("alice")).values()) {
            if (!"peer".equals(SettingsHubTest.field(session, "resource"))) {
                unanswered = (Set) SettingsHubTest.field(session, "unansweredPushes");
            }
        }
        final Set pushes = unanswered;
        assertTrue("roster pushes applied", MidletHarness.waitFor(() -> {
            synchronized (router) { // the pushes of one change are sent under the server's lock
                return pushes.isEmpty();
            }
        }));
    }

    @Test
    public void createRenameRefuseAndDelete() throws Exception {
        harness.startServerOnServicePorts();
        harness.signInToContactList("alice", "alice123");
        alicePhone = new XmppPeer("alice", "alice123");
        reopen();

        choose(2);
        enter("all");
        confirm();
        assertNull("reserved name refused", StringTable.findGroup("all"));

        choose(2);
        enter("Team");
        draw();
        harness.key(MidletHarness.FIRE);
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);
        confirm();
        alicePhone.await("<group>Team</group>", 2);
        assertEquals(2, ((RosterGroup) StringTable.findGroup("Team")).size());

        harness.down(2);
        harness.key(MidletHarness.FIRE);
        choose(13);
        enter("Work"); // another group's name, refused as on creating
        assertEquals(StringTable.get((short) 261), SettingsHubTest.field(App.getCurrentScreen(), "message"));
        confirm();
        assertEquals(2, ((RosterGroup) StringTable.findGroup("Team")).size());
        harness.down(2);
        harness.key(MidletHarness.FIRE);
        choose(13);
        enter("Crew");
        confirm();
        alicePhone.await("<group>Crew</group>", 2);
        awaitPushesApplied();
        assertTrue("renamed", MidletHarness.waitFor(() -> StringTable.findGroup("Team") == null
                && ((RosterGroup) StringTable.findGroup("Crew")).size() == 2));

        reopen();
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        choose(14);
        confirm();
        confirm();
        // pushed back as in the first roster: bob in Friends, carol in Friends and Work
        alicePhone.await("<item jid='bob@chat.example' name='Bob' subscription='both'><group>Friends</group></item>", 2);
        alicePhone.await("name='Carol' subscription='both'><group>Friends</group><group>Work</group></item>", 2);
        awaitPushesApplied();
        assertTrue("gone", MidletHarness.waitFor(() -> StringTable.findGroup("Crew") == null));
        assertEquals(2, ((RosterGroup) StringTable.findGroup("Friends")).size());
        reopen();
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        choose(1);
        assertTrue("back to the contact list", App.getCurrentScreen() instanceof HomeScreen);
        final String[] shown = new String[1]; // read between frames: the groups are counted again as the list is drawn
        harness.serially(() -> shown[0] = StringTable.getSelectedGroup().name);
        assertEquals("it shows Friends only", "Friends", shown[0]);

        reopen();
        harness.key(MidletHarness.FIRE);
        choose(9); // a file to everyone: its recipients are picked first
        assertTrue("recipient picker", App.getCurrentScreen() instanceof ContactScreen);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("Back returns to the groups", App.getCurrentScreen() instanceof GroupsScreen);

        final String before = row("Friends");
        final String after = "Friends (" + (Integer.parseInt(before.substring(9, before.indexOf('/'))) + 1) + "/2)";
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        assertTrue("bob's sign-in counted: " + before, MidletHarness.waitFor(() -> after.equals(row("Friends"))));
    }

    /** The groups screen's row of the group: its name and (online/all) counts. */
    private static String row(String group) {
        final ScreenItem[] items = App.getCurrentScreen().items;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] instanceof CheckItem && ((CheckItem) items[i]).text.startsWith(group + " (")) {
                return ((CheckItem) items[i]).text;
            }
        }
        return null;
    }
}
