package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The start: splash, the stand-in's language list, a chosen pack downloaded and applied. */
public class StartupTest {
    private final MidletHarness harness;

    public StartupTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void firstStartListsLanguagesAndAppliesTheChosenPack() throws Exception {
        harness.startServer();
        harness.startMidlet();

        assertTrue("language list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof LanguageScreen));
        assertEquals(3, Resources.languageTable.size());
        assertEquals("Deutsch", ((String[]) Resources.languageTable.elementAt(1))[0]);

        harness.key(MidletHarness.DOWN);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);

        assertTrue("welcome form", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof AccountFormScreen));
        assertTrue(StringTable.hasLanguagePack());
        assertEquals("Anmelden", StringTable.get((short) 57));
        assertEquals("de", Strings.getLocaleInfo()[0]);
        assertTrue("pack kept for the next start", StringTable.hasLanguage());
    }
}
