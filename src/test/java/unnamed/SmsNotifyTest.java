package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import stub.server.SmsCodePeek;

/** SMS notification while offline: enabled with the code the server sent by SMS (a wrong one refused), then off. */
public class SmsNotifyTest {
    private final MidletHarness harness;

    public SmsNotifyTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /** Whether the form shows the page, read on the event thread between the phone's steps (a page is built there whole). */
    private boolean form(int state) {
        final boolean[] shown = new boolean[1];
        harness.serially(() -> {
            try {
                shown[0] = App.getCurrentScreen() instanceof SettingsForm && SettingsHubTest.formState() == state;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return shown[0];
    }

    private static int dialogType() {
        try {
            return ((Integer) SettingsHubTest.field(App.getCurrentScreen(), "screenType")).intValue();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lines of the dialog's entries, one after the other. */
    private static String dialogText() throws Exception {
        final StringBuffer text = new StringBuffer();
        for (Object item : App.getCurrentScreen().items) {
            if (item instanceof OptionDialogItem) {
                for (Object entry : (java.util.Vector) SettingsHubTest.field(item, "entries")) {
                    text.append(String.join(" ", ((ScreenArea) entry).lines)).append('\n');
                }
            }
        }
        return text.toString();
    }

    @Test
    public void enablesWithTheSmsCodeAndTurnsItOff() throws Exception {
        SettingsHubTest.openHub(harness);
        SettingsHubTest.choose(harness, 12); // the phone number first
        assertTrue("phone page", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof SettingsScreen
                && SettingsScreen.getState() != 7));
        PhoneNumberTest.enterNumber(harness, (SettingsScreen) App.getCurrentScreen(), "+4917012345");
        assertTrue("notification intro", MidletHarness.waitFor(() -> form(10)));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("send code page", MidletHarness.waitFor(() -> form(11)));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("code page", MidletHarness.waitFor(() -> form(12)));
        final String code = SmsCodePeek.code(harness.server, "alice");
        assertEquals(4, code.length());

        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("code required", MidletHarness.waitFor(() -> EmailTest.dialogType() == 3));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue(MidletHarness.waitFor(() -> form(12)));

        BaseScreen form = App.getCurrentScreen();
        harness.focus(form, SettingsHubTest.field(form, "codeField"));
        harness.type(code.equals("1111") ? "2222" : "1111");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("wrong code refused", MidletHarness.waitFor(() -> form(13)));
        assertEquals(2, App.codeTriesLeft);
        assertFalse(SmsCodePeek.enabled(harness.server, "alice"));

        form = App.getCurrentScreen();
        harness.focus(form, SettingsHubTest.field(form, "codeField"));
        harness.type(code);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("on at the server", MidletHarness.waitFor(() -> SmsCodePeek.enabled(harness.server, "alice")));
        assertTrue("activated", MidletHarness.waitFor(() -> StringTable.getSettings().smsActivated
                && App.getCurrentScreen() instanceof InfoScreen && dialogType() == 87));
        assertEquals("Number: +4917012345\nStatus: active\n", dialogText());

        // turn it off
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("hub", MidletHarness.waitFor(() -> SettingsScreen.getState() == 7
                && App.getCurrentScreen() instanceof SettingsScreen));
        SettingsHubTest.choose(harness, 12);
        assertTrue("on/off page", MidletHarness.waitFor(() -> form(15)));
        form = App.getCurrentScreen();
        final CheckItem check = (CheckItem) SettingsHubTest.field(form, "notifyCheck");
        assertTrue(check.checked);
        harness.focus(form, check);
        harness.key(MidletHarness.FIRE);
        assertFalse(check.checked);
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("off at the server", MidletHarness.waitFor(() -> !SmsCodePeek.enabled(harness.server, "alice")));
        assertTrue("back at the hub", MidletHarness.waitFor(() -> SettingsScreen.getState() == 7
                && App.getCurrentScreen() instanceof SettingsScreen));
        assertEquals(0, StringTable.getSettings().smsNotifications);
    }
}
