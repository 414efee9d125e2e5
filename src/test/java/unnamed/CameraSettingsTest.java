package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Test;

/** Camera settings: the picture sizes come from the phone's snapshot encodings (one without a size by its name), one is kept, a test shot tells its size, and photos are taken at it. */
public class CameraSettingsTest {
    private static final String QVGA = "encoding=jpeg&width=320&height=240";
    private final MidletHarness harness;

    public CameraSettingsTest() throws Exception {
        System.setProperty("video.snapshot.encodings", "encoding=jpeg&width=160&height=120 " + QVGA
                + " encoding=bmp encoding=png&width=640&height=480 encoding=jpeg&width=1280&height=960");
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    private static CheckItem[] sizes(BaseScreen form) {
        try {
            return (CheckItem[]) SettingsHubTest.field(form, "encodingRadios");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void choosesASizeAndTakesATestShot() throws Exception {
        SettingsHubTest.openHub(harness);
        SettingsHubTest.choose(harness, 5);
        assertTrue("camera settings", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof SettingsForm));
        assertEquals(9, SettingsHubTest.formState());
        final SettingsForm form = (SettingsForm) App.getCurrentScreen();
        final CheckItem[] sizes = sizes(form);
        final String[] labels = {"Default", "160 x 120", "320 x 240", "encoding=bmp", "640 x 480"}; // 1280 x 960 is too large
        assertEquals(labels.length, sizes.length);
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], sizes[i].text);
        }
        assertTrue("default checked", sizes[0].checked);

        harness.focus(form, sizes[2]);
        harness.key(MidletHarness.FIRE);
        assertTrue("320 x 240 checked", sizes[2].checked && !sizes[0].checked);

        harness.focus(form, (ScreenItem) SettingsHubTest.field(form, "testCameraButton"));
        harness.key(MidletHarness.FIRE);
        assertTrue("size of the test shot", MidletHarness.waitFor(() -> App.getDisplay().getCurrent() instanceof Alert
                && ((Alert) App.getDisplay().getCurrent()).getString().matches("Test picture taken \\(\\d+ KB\\)\\.")));
        assertTrue("camera closed", SettingsHubTest.field(form, "player") == null);
        harness.serially(() -> App.getDisplay().setCurrent(com.b.AppMidlet.screen)); // the alert times out
        assertTrue("back at the form", MidletHarness.waitFor(() -> App.getCurrentScreen() == form));

        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("hub", App.getCurrentScreen() instanceof SettingsScreen);
        assertEquals("saved", QVGA, StringTable.getSettings().snapshotEncoding);
        SettingsHubTest.choose(harness, 5);
        assertTrue("kept", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof SettingsForm
                && sizes(App.getCurrentScreen())[2].checked));

        // a photo for bob is taken at that size and named for its encoding
        harness.key(MidletHarness.RIGHT_SOFT);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("contacts", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.openRow(StringTable.findContact("bob@chat.example").session);
        harness.menu(App.getCurrentScreen(), 87);
        final BaseScreen camera = PhotoTest.takePicture(harness);
        final java.awt.image.BufferedImage shot = javax.imageio.ImageIO.read(
                new java.io.ByteArrayInputStream((byte[]) PhotoTest.field(camera, "mediaData")));
        assertEquals("320 x 240", shot.getWidth() + " x " + shot.getHeight());
        harness.type("shot");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("sent as a jpg", MidletHarness.waitFor(() -> StringTable.getNotifications(2, false).size() == 1
                && ((App) StringTable.getNotifications(2, false).elementAt(0)).body.indexOf("shot.jpg") != -1));
    }
}
