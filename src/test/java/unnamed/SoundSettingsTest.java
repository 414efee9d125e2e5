package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Sound settings: the volume slider previews the chat sound (/chat.wav, silent here), and the levels are kept. */
public class SoundSettingsTest {
    private final MidletHarness harness;

    public SoundSettingsTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void volumeSliderPreviewsAndKeepsTheLevels() throws Exception {
        SettingsHubTest.openHub(harness);
        SettingsHubTest.choose(harness, 8);
        harness.menu(App.getCurrentScreen(), 7);
        final SettingsForm form = (SettingsForm) App.getCurrentScreen();
        final SegmentSlider volume = (SegmentSlider) SettingsHubTest.field(form, "chatSlider");
        while (form.getFocusedItem() != volume) {
            harness.key(MidletHarness.DOWN);
        }
        final int before = volume.value;
        harness.key(-4);
        assertEquals("louder", before + 1, volume.value);
        assertEquals("preview", "chat", App.getPlayback().getMediaFileName());
        assertTrue("a player", SettingsHubTest.field(App.getPlayback(), "player") != null);
        assertTrue("preview ended", MidletHarness.waitFor(() -> App.getPlayback().getMediaFileName() == null));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back at the hub", App.getCurrentScreen() instanceof SettingsScreen);
        assertEquals(volume.value * 10, StringTable.getSettings().itemHeight);
    }
}
