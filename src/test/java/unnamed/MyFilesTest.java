package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.After;
import org.junit.Test;

/**
 * Bob sends alice a voice message and a picture; alice finds the voice message in her files (voice messages), plays
 * it, then deletes it; she saves the picture (the address given serves it) and forwards it to bob.
 */
public class MyFilesTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public MyFilesTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    private void upload(String req, String name, byte[] data, String attributes) throws Exception {
        final String ns = " xmlns='urn:talkwave:media'";
        bob.send("<iq type='set' id='u1'><upload" + ns + " req='" + req + "' name='" + name + "' size='" + data.length
                + "'" + attributes + "><to>alice@chat.example</to></upload></iq>");
        bob.await("<folder");
        bob.send("<iq type='set' id='u2'><notify" + ns + " source='" + req + "' folder='saf'/></iq>");
        bob.await("<send");
        bob.send("<iq type='set' id='u3'><data" + ns + " source='" + req + "'>" + Base64.getEncoder().encodeToString(data) + "</data></iq>");
        bob.send("<iq type='set' id='u4'><done" + ns + " source='" + req + "'/></iq>");
        bob.await("source='" + req + "' item='");
    }

    @Test
    public void listPlayAndDelete() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        final byte[] amr = new byte[6 + 50 * 32];
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
        for (int at = 6; at < amr.length; at += 32) {
            amr[at] = 0x3c;
        }
        upload("r1", "VM1J.amr", amr, " audio='true' duration='1'");
        final byte[] png = "\u0089PNG picture".getBytes("ISO-8859-1");
        upload("r2", "pic.png", png, "");

        harness.signInToContactList("alice", "alice123");
        harness.menu(((HomeScreen) App.getCurrentScreen()), 108);
        assertTrue("types", MidletHarness.waitFor(() -> VoiceMessageTest.screen(51)));
        Thread.sleep(300); // the list is laid out
        harness.key(MidletHarness.DOWN); // voice messages
        harness.key(MidletHarness.FIRE);
        assertTrue("the voice messages", MidletHarness.waitFor(() -> VoiceMessageTest.screen(21)));
        harness.key(MidletHarness.FIRE);
        assertTrue("the voice message", MidletHarness.waitFor(() -> VoiceMessageTest.screen(13)));
        harness.key(MidletHarness.FIRE); // play: downloaded, then played
        assertTrue("playing", MidletHarness.waitFor(() -> VoiceMessageTest.dialog(66)));
        assertTrue("played", MidletHarness.waitFor(() -> VoiceMessageTest.screen(13)));

        harness.key(MidletHarness.DOWN); // delete
        harness.key(MidletHarness.FIRE);
        assertTrue("asks", MidletHarness.waitFor(() -> VoiceMessageTest.dialog(7)));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("deleted: the list is empty, back to the contacts",
                MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.menu(((HomeScreen) App.getCurrentScreen()), 108);
        assertTrue("types again", MidletHarness.waitFor(() -> VoiceMessageTest.screen(51)));
        Thread.sleep(300);
        harness.down(1);
        harness.key(MidletHarness.FIRE); // no voice messages left
        assertTrue("no files", MidletHarness.waitFor(() -> App.getDisplay().getCurrent() instanceof javax.microedition.lcdui.Alert));
        assertTrue("the progress closed", VoiceMessageTest.screen(51));
        harness.down(3); // images
        harness.key(MidletHarness.FIRE);
        assertTrue("the pictures", MidletHarness.waitFor(() -> VoiceMessageTest.screen(20)));
        harness.key(MidletHarness.FIRE);
        assertTrue("the picture", MidletHarness.waitFor(() -> VoiceMessageTest.screen(10)));
        harness.key(MidletHarness.FIRE); // save
        assertTrue("saved", MidletHarness.waitFor(() -> VoiceMessageTest.dialog(53)));
        assertArrayEquals(png, fetch(App.getInstance().pendingPath));
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("the pictures again", MidletHarness.waitFor(() -> VoiceMessageTest.screen(20)));
        harness.key(MidletHarness.FIRE);
        assertTrue("the picture again", MidletHarness.waitFor(() -> VoiceMessageTest.screen(10)));
        harness.down(1);
        harness.key(MidletHarness.FIRE); // forward
        assertTrue("recipients", MidletHarness.waitFor(() -> VoiceMessageTest.screen(50)));
        harness.key(MidletHarness.FIRE); // bob
        harness.key(MidletHarness.LEFT_SOFT);
        final String notice = bob.await("name='pic.png' size='" + png.length + "' type='image' from='alice@chat.example'");
        assertTrue(notice, notice.contains("from='alice@chat.example/"));
        assertTrue("forwarded: back to the pictures", MidletHarness.waitFor(() -> VoiceMessageTest.screen(20)));
        assertTrue("sent, by its name", MidletHarness.waitFor(() -> StringTable.getNotifications(2, false).size() == 1
                && ((App) StringTable.getNotifications(2, false).elementAt(0)).body.indexOf("pic.png") != -1));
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
