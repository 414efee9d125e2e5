package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** A server without the language list: the default language is offered and taken. */
public class DefaultLanguageTest {
    private final MidletHarness harness;

    public DefaultLanguageTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void missingListOffersTheDefaultLanguage() throws Exception {
        harness.startServer();
        harness.properties.put("Nimbuzz-Lang-URL", "http://services.chat.example:" + harness.server.getHttpPort() + "/none/");
        harness.startMidlet();

        assertTrue("default language offered", MidletHarness.waitFor(() -> StatusScreen.getState() == 17));
        harness.key(MidletHarness.LEFT_SOFT);

        assertTrue("welcome form", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof AccountFormScreen));
        assertFalse(StringTable.hasLanguagePack());
        assertTrue(StringTable.hasLanguage());
        assertEquals("Sign in", StringTable.get((short) 57));
    }
}
