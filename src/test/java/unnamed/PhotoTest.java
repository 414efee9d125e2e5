package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;

/** Alice takes a photo for bob with the camera, sees the preview, names it, adds a caption and sends it; bob downloads the picture; the chat's menu opens the camera too. */
public class PhotoTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public PhotoTest() throws Exception {
        System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    static Object field(Object screen, String name) {
        try {
            final java.lang.reflect.Field f = MediaAttachmentScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera view is shown with its video. */
    static boolean cameraShown() {
        return VoiceMessageTest.screen(30) && field(App.getCurrentScreen(), "videoControl") != null;
    }

    /** Waits for the camera view, takes the picture and waits for its preview; the camera's screen (mediaData the shot). */
    static BaseScreen takePicture(MidletHarness harness) throws Exception {
        assertTrue("camera view", MidletHarness.waitFor(PhotoTest::cameraShown));
        final BaseScreen camera = App.getCurrentScreen();
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("preview", MidletHarness.waitFor(() -> VoiceMessageTest.screen(31) && App.getCurrentScreen().items != null));
        return camera;
    }

    /** Moves the contact list's selection to the row (a contact, or the own entry) and opens its menu with FIRE. */
    static void openMenu(MidletHarness harness, Object row) throws Exception {
        final java.lang.reflect.Field selected = ContactsView.class.getDeclaredField("selected");
        selected.setAccessible(true);
        for (int i = 0; i < 8 && selected.get(HomeScreen.chatList) != row; i++) {
            harness.key(MidletHarness.DOWN);
        }
        assertTrue("row selected", selected.get(HomeScreen.chatList) == row);
        harness.key(MidletHarness.FIRE);
    }

    @Test
    public void takePreviewAndSend() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");

        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        openMenu(harness, StringTable.findContact("bob@chat.example").session); // bob's menu: "send picture"
        harness.menu(home, 87);
        final BaseScreen camera = takePicture(harness);
        assertNotNull("preview image", field(camera, "previewImage"));
        final byte[] shot = (byte[]) field(camera, "mediaData");

        harness.type("beach"); // the name field has the focus
        harness.down(1);
        harness.type("at the sea");
        harness.key(MidletHarness.LEFT_SOFT); // send
        final String notice = bob.await("</message>");
        assertTrue(notice, notice.contains("name='beach.png'") && notice.contains("size='" + shot.length + "'")
                && notice.contains("at the sea"));
        assertTrue("back to the contacts", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));

        final String item = notice.substring(notice.indexOf("item='") + 6, notice.indexOf('\'', notice.indexOf("item='") + 6));
        bob.send("<iq type='set' id='get1'><download xmlns='urn:talkwave:media' item='" + item + "'/></iq>");
        String got = bob.await("</size>");
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int seq = 0; seq * 1024 < shot.length; seq++) {
            final int at = got.lastIndexOf("id='dl");
            bob.send("<iq type='result' id='" + got.substring(at + 4, got.indexOf('\'', at + 4)) + "'/>");
            got = bob.await("</chunk>", seq + 1);
            final int end = got.lastIndexOf("</chunk>");
            data.write(Base64.getMimeDecoder().decode(got.substring(got.lastIndexOf('>', end) + 1, end)));
        }
        final byte[] png = data.toByteArray();
        assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));
        assertEquals(shot.length, png.length);

        harness.openRow(StringTable.findContact("bob@chat.example").session);
        harness.menu(home, 12); // chat
        harness.menu(App.getCurrentScreen(), 8); // the chat's "send picture": the camera too
        assertTrue("camera view from the chat", MidletHarness.waitFor(PhotoTest::cameraShown));
    }
}
