package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import stub.server.CaptchaPeek;

/** The register form: its checks and sign-up without the captcha (left before it came), then with the captcha the server drew. */
public class RegisterFormTest {
    private final MidletHarness harness;

    public RegisterFormTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /** Submits the form and returns the text of the check that refused it. */
    private String refusal() throws Exception {
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("refused", App.getCurrentScreen() instanceof InfoScreen);
        final Field message = InfoScreen.class.getDeclaredField("message");
        message.setAccessible(true);
        final String text = (String) message.get(App.getCurrentScreen());
        harness.key(MidletHarness.RIGHT_SOFT);
        return text;
    }

    /** Fills the fields from the top: name, password, confirmation, e-mail, then the captcha code. */
    private void fill(String name, String password, String confirm, String email, String code) throws Exception {
        harness.type(name);
        harness.down(1);
        harness.type(password);
        harness.down(1);
        harness.type(confirm);
        harness.down(1);
        harness.type(email);
        harness.down(2);
        harness.type(code);
        harness.key(MidletHarness.UP);
        harness.key(MidletHarness.UP);
        harness.key(MidletHarness.UP);
        harness.key(MidletHarness.UP);
        harness.key(MidletHarness.UP);
    }

    @Test
    public void checksRefuseBadInputAndTheServerCreatesTheAccount() throws Exception {
        harness.startServerOnServicePorts();
        harness.startInFirstLanguage();
        harness.down(1);
        synchronized (SettingsHubTest.field(harness.server, "reg")) { // the captcha is slow: the user leaves its wait
            harness.key(MidletHarness.FIRE);
            harness.key(MidletHarness.RIGHT_SOFT);
        }
        assertTrue("form without captcha", App.getCurrentScreen() instanceof AccountFormScreen && !AppScreen.isStatusShown());
        harness.type("ab");
        assertEquals(StringTable.get((short) 591), refusal());
        harness.type("erin");
        harness.down(1);
        harness.type("erin123");
        harness.down(1);
        harness.type("erin123");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("answered", MidletHarness.waitFor(() -> !AppScreen.isStatusShown()));
        assertEquals("sent without a code", StringTable.get((short) 387), SettingsHubTest.field(App.getCurrentScreen(), "errorMessage"));
        harness.key(MidletHarness.RIGHT_SOFT);
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        assertTrue("captcha", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof AccountFormScreen
                && AccountFormScreen.getMode() == 2));

        fill("ab", "erin123", "erin123", "", "1");
        assertEquals(StringTable.get((short) 591), refusal());
        fill("erin", "erin123", "erin124", "", "1");
        assertEquals(StringTable.get((short) 109), refusal());
        fill("erin", "erin123", "erin123", "erin@", "1");
        assertEquals(StringTable.get((short) 100), refusal());

        final Field id = ChatSession.class.getDeclaredField("captchaId");
        id.setAccessible(true);
        fill("erin", "erin123", "erin123", "erin@mail.example", CaptchaPeek.code(harness.server, (String) id.get(null)));
        harness.key(MidletHarness.LEFT_SOFT);

        assertTrue("signed in with the new account", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        final DataInputStream stored = new DataInputStream(new ByteArrayInputStream(StringTable.readRecord("NSettings", 2)));
        assertEquals("erin", stored.readUTF());
    }
}
