package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import com.b.AppMidlet;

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

    /** Clicks the phone's screen as drawn, on the display's event thread as the emulator does. */
    static void click(MidletHarness harness, int x, int y) {
        harness.serially(() -> {
            AppMidlet.screen.paint(Image.createImage(App.getScreenWidth(), App.getScreenHeight()).getGraphics());
            AppMidlet.screen.pointerPressed(x, y);
            AppMidlet.screen.pointerReleased(x, y);
        });
    }

    @Test
    public void volumeSliderPreviewsAndKeepsTheLevels() throws Exception {
        SettingsHubTest.openHub(harness);
        SettingsHubTest.choose(harness, 8);
        harness.menu(App.getCurrentScreen(), 7);
        final SettingsForm form = (SettingsForm) App.getCurrentScreen();
        final SegmentSlider volume = (SegmentSlider) SettingsHubTest.field(form, "volumeSlider");
        harness.focus(form, volume);
        final int before = volume.value;
        harness.key(-4);
        assertEquals("louder", before + 1, volume.value);
        assertEquals("preview", "chat", App.getPlayback().getMediaFileName());
        final int y = volume.getOriginY() + volume.getOuterHeight() / 2;
        click(harness, App.getScreenWidth() - 8, y); // the slider's right end: louder
        assertEquals("clicked louder", before + 2, volume.value);
        click(harness, volume.getX() + 8, y);
        assertEquals("clicked softer", before + 1, volume.value);
        assertTrue("a player", SettingsHubTest.field(App.getPlayback(), "player") != null);
        assertTrue("preview ended", MidletHarness.waitFor(() -> App.getPlayback().getMediaFileName() == null));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back at the hub", App.getCurrentScreen() instanceof SettingsScreen);
        assertEquals(volume.value * 10, StringTable.getSettings().chatVolume);
    }
}
