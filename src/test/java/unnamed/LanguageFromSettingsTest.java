package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Settings hub item 11: the stand-in's language list is fetched and shown, another pack is chosen and applied. */
public class LanguageFromSettingsTest {
    private final MidletHarness harness;

    public LanguageFromSettingsTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void choosingAnotherLanguageLoadsItsPack() throws Exception {
        SettingsHubTest.openHub(harness);
        // as after a start with a stored pack: no list known yet, so the hub entry fetches it
        harness.serially(() -> Resources.languageTable = null);
        SettingsHubTest.choose(harness, 11);
        assertTrue("language list", MidletHarness.waitFor(() -> !AppScreen.isStatusShown()
                && App.getCurrentScreen() instanceof LanguageScreen));
        assertEquals(3, Resources.languageTable.size());
        assertEquals("from the settings", 2, SettingsHubTest.field(App.getCurrentScreen(), "mode"));

        harness.key(MidletHarness.DOWN);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);

        assertTrue("contact list again", MidletHarness.waitFor(() -> !AppScreen.isStatusShown()
                && App.getCurrentScreen() instanceof HomeScreen));
        assertEquals("de", Strings.getLocaleInfo()[0]);
        assertEquals("Anmelden", StringTable.get((short) 57));
        assertEquals("Sprache", StringTable.get((short) 518));
        assertTrue(StringTable.isOnline());
    }
}
