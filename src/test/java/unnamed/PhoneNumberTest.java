package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Phone settings: the operator chosen from the server's full list ("Other..."), the number stored on the server. */
public class PhoneNumberTest {
    private final MidletHarness harness;

    public PhoneNumberTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void choosesAnOperatorAndStoresTheNumber() throws Exception {
        SettingsHubTest.openHub(harness);
        SettingsHubTest.choose(harness, 2);
        harness.menu(App.getCurrentScreen(), 1);
        assertTrue("phone page", MidletHarness.waitFor(() -> SettingsScreen.getState() == 2
                && App.getCurrentScreen() instanceof SettingsScreen));
        enterNumber(harness, (SettingsScreen) App.getCurrentScreen(), "+4917012345");
        final Map phones = (Map) SettingsHubTest.field(SettingsHubTest.field(SettingsHubTest.field(harness.server, "router"),
                "phone"), "phones");
        assertTrue("stored", MidletHarness.waitFor(() -> phones.get("alice") != null));
        assertEquals("vodafone", ((String[]) phones.get("alice"))[1]);
        assertTrue("back at the hub", MidletHarness.waitFor(() -> SettingsScreen.getState() == 7));
        assertEquals("+4917012345", StringTable.profile().phoneNumber);
    }

    /** On the phone page: the first operator of the list of all, the number typed in, saved. */
    static void enterNumber(MidletHarness harness, SettingsScreen page, String phone) throws Exception {
        assertTrue("built", MidletHarness.waitFor(() -> page.getFocusedItem() != null));
        harness.key(MidletHarness.FIRE);
        final Object other = SettingsHubTest.field(page, "otherOperatorOption");
        harness.focus(page, other);
        harness.key(MidletHarness.FIRE);
        assertTrue("operator list", MidletHarness.waitFor(() -> SettingsScreen.getState() == 6
                && App.getCurrentScreen() instanceof SettingsScreen));
        harness.key(MidletHarness.FIRE);
        assertEquals("Vodafone", ((TextInputField) SettingsHubTest.field(page, "inputOperator")).text);

        final Object number = SettingsHubTest.field(page, "inputSmsNumber");
        harness.focus(page, number);
        harness.type(phone);
        harness.key(MidletHarness.LEFT_SOFT);
    }
}
