package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** The connection type chosen from the sign-in form is kept in the settings. */
public class ConnectionTypeTest {
    private final MidletHarness harness;

    public ConnectionTypeTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void httpChoiceIsSaved() throws Exception {
        harness.startServer();
        harness.startInFirstLanguage();
        harness.key(MidletHarness.FIRE);
        harness.down(3);
        harness.key(MidletHarness.FIRE);
        assertEquals(9, AccountFormScreen.getMode());

        harness.down(2);
        harness.key(MidletHarness.FIRE);
        harness.key(MidletHarness.LEFT_SOFT);

        assertEquals(3, AccountFormScreen.getMode());
        final Field cached = StringTable.class.getDeclaredField("settings");
        cached.setAccessible(true);
        cached.set(null, null);
        assertEquals("HTTP, read back from the record store", 2, StringTable.getSettings().depth);

        // the form's "Handler Menu" item opens the same choice
        harness.down(4);
        harness.key(MidletHarness.FIRE);
        assertEquals(9, AccountFormScreen.getMode());
    }
}
