package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;

/** The welcome form's sign-in: its own check on an empty name, then the account kept in the record store. */
public class SignInFormTest {
    private final MidletHarness harness;

    public SignInFormTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void emptyNameIsRefusedAndTheAccountIsStored() throws Exception {
        harness.startServer();
        harness.startInFirstLanguage();
        harness.key(MidletHarness.FIRE);
        assertEquals(3, AccountFormScreen.getMode());

        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("the form's own check", App.getCurrentScreen() instanceof InfoScreen);
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue(App.getCurrentScreen() instanceof AccountFormScreen);

        harness.type("Alice");
        harness.down(1);
        harness.type("alice123");
        harness.key(MidletHarness.LEFT_SOFT);

        assertTrue("connecting", MidletHarness.waitFor(() -> StatusScreen.getState() == 3));
        final DataInputStream stored = new DataInputStream(new ByteArrayInputStream(StringTable.readRecord("NSettings", 2)));
        assertEquals("alice", stored.readUTF());
        assertEquals("remembered password", "alice123", stored.readUTF());
    }
}
