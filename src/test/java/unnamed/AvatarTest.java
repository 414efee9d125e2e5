package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;

/** Alice's display picture (own popup): chosen from the phone's folder, then taken with the camera; bob sees each hash in her presence; a file that is no picture is refused. */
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
        final java.io.File fs = java.nio.file.Files.createTempDirectory("phone").toFile();
        new java.io.File(fs, "root1").mkdir();
        final byte[] file = "a picture".getBytes("US-ASCII");
        java.nio.file.Files.write(new java.io.File(fs, "root1/me.png").toPath(), file);
        new org.microemu.cldc.file.FileSystem().registerImplementation(java.util.Collections.singletonMap("fsRoot", fs.getAbsolutePath()));

        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        chooseFile(home); // me.png
        bob.await("<photo>" + sha1(file) + "</photo>");
        assertTrue("back to the contacts", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));

        displayPicture(home, 111); // take picture
        final BaseScreen camera = PhotoTest.takePicture(harness);
        final byte[] shot = (byte[]) PhotoTest.field(camera, "mediaData");
        harness.key(MidletHarness.LEFT_SOFT); // use it as the avatar

        final String presence = bob.await("<photo>" + sha1(shot) + "</photo>");
        assertTrue(presence, presence.contains("vcard-temp:x:update"));
        assertTrue("back to the contacts", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        assertArrayEquals(shot, fetch("http://services.chat.example/avatar/alice"));

        java.nio.file.Files.move(new java.io.File(fs, "root1/me.png").toPath(), new java.io.File(fs, "root1/notes.txt").toPath());
        chooseFile(home); // a text file: the server refuses it, the progress closes
        assertTrue("refused", MidletHarness.waitFor(() -> App.getDisplay().getCurrent() instanceof javax.microedition.lcdui.Alert));
        assertTrue("the progress closed", VoiceMessageTest.screen(3));
    }

    /** Display picture, Choose picture: the roots, root1, its one file, upload. */
    private void chooseFile(HomeScreen home) throws Exception {
        displayPicture(home, 110);
        assertTrue("the roots", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof MediaAttachmentScreen
                && App.getCurrentScreen().items != null && App.getCurrentScreen().items.length == 1));
        harness.key(MidletHarness.FIRE);
        assertTrue("root1", MidletHarness.waitFor(() -> App.getCurrentScreen().items != null && App.getCurrentScreen().items.length == 2));
        harness.key(MidletHarness.DOWN);
        harness.key(MidletHarness.FIRE);
        assertTrue("the picture", MidletHarness.waitFor(() -> VoiceMessageTest.screen(3)));
        harness.key(MidletHarness.LEFT_SOFT);
    }

    /** Opens the own entry's popup, its display picture submenu, and chooses the entry. */
    private void displayPicture(HomeScreen home, int entry) throws Exception {
        PhotoTest.openMenu(harness, StringTable.getCurrentAccount());
        harness.menu(home, 55);
        harness.menu(home, entry);
    }

    private static String sha1(byte[] data) throws Exception {
        final StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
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
