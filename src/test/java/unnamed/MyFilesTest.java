package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.After;
import org.junit.Test;

/** Bob sends alice a voice message; alice finds it in her files (voice messages), plays it, then deletes it. */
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
        final String ns = " xmlns='urn:talkwave:media'";
        bob.send("<iq type='set' id='u1'><upload" + ns + " req='r1' name='VM1J.amr' size='" + amr.length
                + "' audio='true' duration='1'><to>alice@chat.example</to></upload></iq>");
        bob.await("<folder");
        bob.send("<iq type='set' id='u2'><notify" + ns + " source='r1' folder='saf'/></iq>");
        bob.await("<send");
        bob.send("<iq type='set' id='u3'><data" + ns + " source='r1'>" + Base64.getEncoder().encodeToString(amr) + "</data></iq>");
        bob.send("<iq type='set' id='u4'><done" + ns + " source='r1'/></iq>");
        bob.await("<stored");

        harness.signInToContactList("alice", "alice123");
        ((HomeScreen) App.getCurrentScreen()).onItem(new MenuPanel(108, "", false, false));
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
        assertTrue("deleting", MidletHarness.waitFor(() -> VoiceMessageTest.dialog(79)));
    }
}
