package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The settings hub opens from the contact list's main menu, its entries reach their screens, and font sizes apply (chat lines too). */
public class SettingsHubTest {
    private final MidletHarness harness;

    public SettingsHubTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    static Object field(Object owner, String name) throws Exception {
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Signs alice in and opens the hub from the main menu (item 3). */
    static SettingsScreen openHub(MidletHarness harness) throws Exception {
        harness.startServerOnServicePorts();
        harness.signInToContactList("alice", "alice123");
        harness.menu(((HomeScreen) App.getCurrentScreen()), 3);
        assertTrue("hub", App.getCurrentScreen() instanceof SettingsScreen && SettingsScreen.getState() == 7);
        return (SettingsScreen) App.getCurrentScreen();
    }

    /** Goes back to the hub (Back, or Options' Settings from the contact list), moves to the hub entry with the given id and presses FIRE. */
    static void choose(MidletHarness harness, int entry) throws Exception {
        if (App.getCurrentScreen() instanceof HomeScreen) {
            harness.menu(App.getCurrentScreen(), 3);
        }
        for (int i = 0; i < 3 && !(App.getCurrentScreen() instanceof SettingsScreen && SettingsScreen.getState() == 7); i++) {
            harness.key(MidletHarness.RIGHT_SOFT);
            MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof SettingsScreen && SettingsScreen.getState() == 7);
        }
        final SettingsScreen hub = (SettingsScreen) App.getCurrentScreen();
        final int index = ((Vector) field(hub, "menuItemIds")).indexOf(String.valueOf(entry));
        while (hub.focusedIndex != index) {
            harness.key(hub.focusedIndex < index ? MidletHarness.DOWN : MidletHarness.UP);
        }
        assertEquals("focus", index, hub.focusedIndex);
        harness.key(MidletHarness.FIRE);
    }

    static int formState() throws Exception {
        return ((Integer) field(App.getCurrentScreen(), "state")).intValue();
    }

    @Test
    public void entriesReachTheirScreensAndFontsApply() throws Exception {
        openHub(harness);
        final int[][] forms = {{3, 6}, {6, 8}, {9, 4}};
        for (int i = 0; i < forms.length; i++) {
            choose(harness, forms[i][0]);
            assertTrue(App.getCurrentScreen() instanceof SettingsForm);
            assertEquals("entry " + forms[i][0], forms[i][1], formState());
            if (forms[i][1] == 8) {
                assertTrue("display pictures: Show, as the lists draw them", StringTable.hasAvatars()
                        && ((CheckItem) field(App.getCurrentScreen(), "showRadio")).checked);
            }
        }
        choose(harness, 1);
        assertEquals("communities", 4, SettingsScreen.getState());
        choose(harness, 7);
        assertTrue("templates", App.getCurrentScreen() instanceof TemplatesScreen);
        choose(harness, 4);
        harness.menu(App.getCurrentScreen(), 5);
        assertEquals("connection type", 5, formState());
        choose(harness, 8);
        harness.menu(App.getCurrentScreen(), 7);
        assertEquals("sounds", 1, formState());

        choose(harness, 3);
        final SettingsForm fonts = (SettingsForm) App.getCurrentScreen();
        assertEquals("Chat text size:", field(fonts.items[0], "text"));
        harness.down(2);
        assertSame(field(fonts, "chatFontLargeRadio"), fonts.getFocusedItem());
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back at the hub", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof SettingsScreen
                && SettingsScreen.getState() == 7));
        assertEquals(3, Resources.getFontSize());
        assertEquals(3, StringTable.getSettings().textSize);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("contact list", App.getCurrentScreen() instanceof HomeScreen);
        assertSame("large font", Resources.getPlainFont(3), App.getCurrentScreen().font);
        harness.openRow(StringTable.findContact("bob@chat.example").session);
        harness.menu(App.getCurrentScreen(), 12);
        assertSame("large chat lines", Resources.getPlainFont(3), field(ChatScreen.getChatView(), "baseFont"));
        final Object bob = ChatScreen.getCurrentItem();
        harness.type("a line that is long enough to take several rows in the large font");
        assertTrue("the line", MidletHarness.waitFor(() -> ChatTest.rows(bob).size() > 2));
        final int large = ChatTest.rows(bob).size();

        // small, with the chat open: its lines follow
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("contact list again", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        choose(harness, 3);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("the hub again", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof SettingsScreen
                && SettingsScreen.getState() == 7));
        assertEquals(1, StringTable.getSettings().textSize);
        assertSame("small chat lines", Resources.getPlainFont(1), field(ChatScreen.getChatView(), "baseFont"));
        assertTrue("wrapped again", ChatTest.rows(bob).size() < large);
    }
}
