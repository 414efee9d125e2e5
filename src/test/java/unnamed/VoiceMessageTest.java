package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.After;
import org.junit.Test;

/** Alice records a voice message for bob (the device's microphone), listens, records again (to the maximum) and again and sends it; bob plays it back from his files. */
public class VoiceMessageTest {
    private final MidletHarness harness;
    private XmppPeer bob;

    public VoiceMessageTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        harness.stop();
    }

    static boolean dialog(int type) {
        return App.getCurrentScreen() instanceof InfoScreen && field(App.getCurrentScreen(), "screenType") == type;
    }

    static boolean screen(int mode) {
        return App.getCurrentScreen() instanceof MediaAttachmentScreen && field(App.getCurrentScreen(), "mode") == mode;
    }

    static int field(Object screen, String name) {
        try {
            final java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void record(long millis) throws Exception {
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("recording", MidletHarness.waitFor(() -> dialog(59)));
        Thread.sleep(millis);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("recorded", MidletHarness.waitFor(() -> screen(40)));
    }

    @Test
    public void recordListenSendAndPlay() throws Exception {
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        harness.signInToContactList("alice", "alice123");

        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        harness.openRow(StringTable.findContact("bob@chat.example").session);
        harness.menu(home, 92);
        assertTrue("press record", MidletHarness.waitFor(() -> dialog(58)));
        record(700);
        harness.key(MidletHarness.FIRE); // listen
        assertTrue("playing", MidletHarness.waitFor(() -> dialog(60)));
        assertTrue("played to its end", MidletHarness.waitFor(() -> screen(40)));

        harness.key(MidletHarness.DOWN); // record again, until it stops at its maximum (30 s)
        harness.key(MidletHarness.FIRE);
        assertTrue(MidletHarness.waitFor(() -> dialog(58)));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue("recording", MidletHarness.waitFor(() -> dialog(59)));
        assertTrue("stopped", MidletHarness.waitFor(() -> screen(40)) || MidletHarness.waitFor(() -> screen(40)));
        harness.key(MidletHarness.DOWN); // and again: the earlier recordings' clocks have ended with them
        harness.key(MidletHarness.FIRE);
        assertTrue(MidletHarness.waitFor(() -> dialog(58)));
        record(1600);
        harness.key(MidletHarness.LEFT_SOFT); // send
        final String notice = bob.await("</message>");
        assertTrue(notice, notice.contains("type='voicemessage'") && notice.contains("duration='1'"));
        assertTrue("back to the contacts", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));

        final String item = notice.substring(notice.indexOf("item='") + 6, notice.indexOf('\'', notice.indexOf("item='") + 6));
        bob.send("<iq type='set' id='get1'><download xmlns='urn:talkwave:media' item='" + item + "'/></iq>");
        String got = bob.await("</size>");
        final int size = Integer.parseInt(got.substring(got.indexOf('>', got.indexOf("<size")) + 1, got.indexOf("</size>")));
        assertTrue("AMR frames of at least 1.5 s", size >= 6 + 75 * 32);
        final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        for (int seq = 0; seq * 1024 < size; seq++) {
            bob.send("<iq type='result' id='" + SendFileTest_lastPushId(got) + "'/>");
            got = bob.await("</chunk>", seq + 1);
            final int end = got.lastIndexOf("</chunk>");
            data.write(Base64.getMimeDecoder().decode(got.substring(got.lastIndexOf('>', end) + 1, end)));
        }
        final byte[] amr = data.toByteArray();
        assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
        assertEquals(size, amr.length);
    }

    private static String SendFileTest_lastPushId(String text) {
        final int at = text.lastIndexOf("id='dl");
        return text.substring(at + 4, text.indexOf('\'', at + 4));
    }
}
