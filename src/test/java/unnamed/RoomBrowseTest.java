package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Chat rooms: browse the seed rooms in pages of ten, search one and enter it, the recent list, the room limit. */
public class RoomBrowseTest {
    private final MidletHarness harness;

    public RoomBrowseTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        harness.stop();
    }

    /** A field of the current screen when it is of the class, else null. */
    private static Object field(Class<?> screen, String name) {
        try {
            final Field f = screen.getDeclaredField(name);
            f.setAccessible(true);
            return screen.isInstance(App.getCurrentScreen()) ? f.get(App.getCurrentScreen()) : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object field(String name) {
        return field(ChatRoomScreen.class, name);
    }

    private static boolean mode(int mode) {
        return Integer.valueOf(mode).equals(field("mode"));
    }

    private static boolean inRoom(String name) {
        return ChatScreen.getChatView() != null && ChatScreen.getCurrentItem() instanceof ChatRoom
                && ((ChatRoom) ChatScreen.getCurrentItem()).jid.equals(name) && App.getCurrentScreen() instanceof ChatScreen;
    }

    /** Back from a room to the contact list, as its right soft key does. */
    private void toContactList() throws Exception {
        if (!(App.getCurrentScreen() instanceof HomeScreen)) {
            harness.key(MidletHarness.RIGHT_SOFT);
        }
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
    }

    /** "Join" with the room's name (no password). */
    private void join(String name) throws Exception {
        toContactList();
        harness.menu(App.getCurrentScreen(), 30);
        assertTrue(MidletHarness.waitFor(() -> mode(2)));
        Thread.sleep(300);
        harness.down(1);
        harness.type(name);
        harness.key(MidletHarness.LEFT_SOFT);
    }

    /** The recent rooms (27) from the contact list. */
    private void recent() throws Exception {
        toContactList();
        harness.menu(App.getCurrentScreen(), 27);
        assertTrue(MidletHarness.waitFor(() -> mode(9)));
    }

    private static boolean limitShown() {
        return StringTable.formatString((short) 651, "5").equals(field(InfoScreen.class, "message"));
    }

    @Test
    public void browseSearchRecentAndLimit() throws Exception {
        harness.startServerOnServicePorts();
        harness.signInToContactList("alice", "alice123");

        // browse (28): 12 rooms, ten, then the next page and back
        harness.menu(((HomeScreen) App.getCurrentScreen()), 28);
        assertTrue(MidletHarness.waitFor(() -> mode(1)));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("first page", MidletHarness.waitFor(() -> mode(6)));
        assertEquals(10, ((Vector) field("members")).size());
        assertEquals(12, field("memberTotal"));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("second page", MidletHarness.waitFor(() -> mode(6) && ((Vector) field("members")).size() == 2));
        harness.key(MidletHarness.LEFT_SOFT); // previous: back a whole page
        assertTrue("first page again", MidletHarness.waitFor(() -> mode(6) && ((Vector) field("members")).size() == 10));
        assertEquals(0, field("memberOffset"));
        harness.key(MidletHarness.RIGHT_SOFT);
        harness.key(MidletHarness.RIGHT_SOFT);

        // search (29) "wea", the one room found entered without a password
        harness.menu(((HomeScreen) App.getCurrentScreen()), 29);
        assertTrue(MidletHarness.waitFor(() -> mode(5)));
        Thread.sleep(300);
        harness.type("wea");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("found", MidletHarness.waitFor(() -> mode(7) && ((Vector) field("members")).size() == 1));
        harness.key(MidletHarness.DOWN);
        harness.key(MidletHarness.FIRE);
        assertTrue("in weather", MidletHarness.waitFor(() -> inRoom("weather")));

        // the room limit: four more rooms, the sixth is refused
        final String[] more = {"lobby", "music", "sports", "movies"};
        for (int i = 0; i < more.length; i++) {
            join(more[i]);
            final String name = more[i];
            assertTrue("in " + name, MidletHarness.waitFor(() -> inRoom(name)));
        }
        join("books");
        assertTrue("limit", MidletHarness.waitFor(RoomBrowseTest::limitShown));

        // recent (27): the five rooms, newest first; "clear" (32) empties it
        harness.key(MidletHarness.LEFT_SOFT);
        recent();
        final Vector recent = (Vector) field("contactList");
        assertEquals(5, recent.size());
        assertEquals("movies", ((RoomEntry) recent.elementAt(0)).jid);
        // movies chosen there and closed (left), books entered: movies, now second and not in, is refused for the limit
        harness.key(MidletHarness.FIRE);
        assertTrue(MidletHarness.waitFor(() -> inRoom("movies")));
        harness.menu(App.getCurrentScreen(), 2);
        join("books");
        assertTrue(MidletHarness.waitFor(() -> inRoom("books")));
        recent();
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        assertTrue("limit from the recent list", MidletHarness.waitFor(RoomBrowseTest::limitShown));
        harness.key(MidletHarness.LEFT_SOFT);
        recent();
        harness.menu(((ChatRoomScreen) App.getCurrentScreen()), 2);
        assertEquals(0, StringTable.getChatRooms().size());
        assertEquals(null, StringTable.readRecord("NVisitCRooms", 1));
    }
}
