package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

import com.b.AppMidlet;

import stub.server.StubServer;

/**
 * Check for updates against the server's descriptor (from the failure screen's link, tapped and by the keys, then the settings: no newer version,
 * in a dialog with its scroll bar, then a newer one), and the support request.
 */
public class UpdateCheckTest {
    private final MidletHarness harness;
    private Path data;

    public UpdateCheckTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    private void descriptor(int build) throws Exception {
        Files.write(data.resolve("update.xml"), ("<version><major>1</major><minor>9</minor><build>" + build
                + "</build><descriptive_url>http://www.chatapp.example/get</descriptive_url></version>").getBytes());
    }

    /** Whether the screen as painted shows a scroll bar (its grey line at the right edge). */
    private boolean scrollBarShown() {
        final javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(
                AppMidlet.screen.getWidth(), AppMidlet.screen.getHeight());
        harness.serially(() -> AppMidlet.screen.paint(frame.getGraphics()));
        final int[] column = new int[frame.getHeight()];
        frame.getRGB(column, 0, 1, frame.getWidth() - 4, 0, 1, frame.getHeight());
        return java.util.Arrays.stream(column).anyMatch(c -> (c & 0xffffff) == 0x999999);
    }

    /** Taps the middle of the update link as the failure screen draws it (its blue). */
    private void tapHint() {
        final javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(
                AppMidlet.screen.getWidth(), AppMidlet.screen.getHeight());
        harness.serially(() -> AppMidlet.screen.paint(frame.getGraphics()));
        final int w = frame.getWidth();
        final int[] pixels = new int[w * frame.getHeight()];
        frame.getRGB(pixels, 0, w, 0, 0, w, frame.getHeight());
        int first = -1, last = -1;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == 0x0099ff) {
                last = i;
                first = first < 0 ? i : first;
            }
        }
        final int x = (first % w + last % w) / 2, y = (first / w + last / w) / 2;
        harness.serially(() -> {
            AppMidlet.screen.pointerPressed(x, y);
            AppMidlet.screen.pointerReleased(x, y);
        });
    }

    @Test
    public void offersOnlyANewerVersionAndSendsSupportRequests() throws Exception {
        data = Files.createTempDirectory("update");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(p)) {
                    Files.createDirectories(data.resolve(Paths.get("stubs/data").relativize(p)).getParent());
                    Files.copy(p, data.resolve(Paths.get("stubs/data").relativize(p)));
                }
            }
        }
        harness.server = StubServer.start(data.toFile(), 80, 5222);
        harness.properties.put("Nimbuzz-Lang-URL", "http://services.chat.example/lang/");
        harness.startInFirstLanguage();
        harness.signIn("alice", "wrong");
        assertTrue("failure state", MidletHarness.waitFor(() -> StatusScreen.getState() == 7));
        tapHint();
        assertTrue("the update link tapped", MidletHarness.waitFor(() -> EmailTest.dialogType() == 78));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back to the form", MidletHarness.waitFor(() -> !AppScreen.isStatusShown()));
        harness.type("wrong");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("failure state", MidletHarness.waitFor(() -> AppScreen.isStatusShown() && StatusScreen.getState() == 7));
        harness.key(MidletHarness.DOWN);
        harness.key(MidletHarness.FIRE);
        assertTrue("the failure screen's update link", MidletHarness.waitFor(() -> EmailTest.dialogType() == 78));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back to the form", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof AccountFormScreen
                && AccountFormScreen.getMode() == 3 && !AppScreen.isStatusShown()));
        harness.type("alice123");
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));

        SettingsHubTest.choose(harness, 10);
        assertTrue("no update", MidletHarness.waitFor(() -> EmailTest.dialogType() == 78));
        assertTrue("the dialog's scroll bar", MidletHarness.waitFor(this::scrollBarShown));
        harness.key(MidletHarness.LEFT_SOFT);
        descriptor(5);
        SettingsHubTest.choose(harness, 10);
        assertTrue("update offered", MidletHarness.waitFor(() -> EmailTest.dialogType() == 53));
        assertEquals("http://www.chatapp.example/get", App.getInstance().pendingPath);
        assertEquals("1.9.5", ChatSession.latestVersion);
        harness.key(MidletHarness.RIGHT_SOFT);

        SettingsHubTest.choose(harness, 0);
        final List requests = (List) SettingsHubTest.field(SettingsHubTest.field(SettingsHubTest.field(harness.server, "router"),
                "settings"), "supportRequests");
        assertTrue("support request", MidletHarness.waitFor(() -> requests.size() == 1
                && requests.get(0).toString().startsWith("alice: jid=alice@chat.example, version=1.9.4")));
        assertTrue("sent", MidletHarness.waitFor(() -> EmailTest.dialogType() == 3));
        assertEquals(StringTable.get((short) 783), SettingsHubTest.field(App.getCurrentScreen(), "message"));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("back at the hub", App.getCurrentScreen() instanceof SettingsScreen && SettingsScreen.getState() == 7);

        harness.properties.put("AutoUpgrade-Enabled", "no");
        harness.key(MidletHarness.RIGHT_SOFT); // the hub again from the contact list
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.menu(App.getCurrentScreen(), 3);
        assertFalse("gated", ((Vector) SettingsHubTest.field(App.getCurrentScreen(), "menuItemIds")).contains("10"));
    }
}
