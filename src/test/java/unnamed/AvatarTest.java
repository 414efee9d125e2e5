package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;

/** Alice takes a photo as her avatar (own popup, display picture); bob sees its hash in her presence and fetches it. */
public class AvatarTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public AvatarTest() throws Exception {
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

    @Test
    public void photoBecomesAvatar() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");
        bob.await("from='alice@chat.example/");

        harness.menu((HomeScreen) App.getCurrentScreen(), 111); // display picture: take a photo
        final java.lang.reflect.Field video = MediaAttachmentScreen.class.getDeclaredField("videoControl");
        video.setAccessible(true);
        assertTrue("camera view", MidletHarness.waitFor(() -> {
            try {
                return VoiceMessageTest.screen(30) && video.get(App.getCurrentScreen()) != null;
            } catch (IllegalAccessException e) {
                return false;
            }
        }));
        final BaseScreen camera = App.getCurrentScreen();
        harness.key(MidletHarness.LEFT_SOFT); // take the picture
        assertTrue("preview", MidletHarness.waitFor(() -> VoiceMessageTest.screen(31) && App.getCurrentScreen().items != null));
        final java.lang.reflect.Field f = MediaAttachmentScreen.class.getDeclaredField("mediaData");
        f.setAccessible(true);
        final byte[] shot = (byte[]) f.get(camera);
        harness.key(MidletHarness.LEFT_SOFT); // use it as the avatar

        final StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(shot)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        final String presence = bob.await("<photo>" + hex + "</photo>");
        assertTrue(presence, presence.contains("vcard-temp:x:update"));
        assertTrue("back to the contacts", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        assertArrayEquals(shot, fetch("http://services.chat.example/avatar/alice"));
    }

    /** The bytes the stand-in serves at the address. */
    static byte[] fetch(String url) throws Exception {
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            final byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
