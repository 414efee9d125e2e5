package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Display;

import com.b.AppMidlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

/** Alice sends bob a file from the phone's folder (a too big one is refused); bob gets the notice and downloads it;
 * then to the group Friends: bob and carol get it. */
public class SendFileTest {
    private final MidletHarness harness;
    private XmppPeer bob;
    private XmppPeer carol;

    public SendFileTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
        }
        if (carol != null) {
            carol.close();
        }
        harness.stop();
    }

    private static boolean browsing(int entries) {
        return App.getCurrentScreen() instanceof MediaAttachmentScreen
                && count(App.getCurrentScreen()) == entries;
    }

    /** The phone's folder root1 with hello.txt and a 6 MB movie.3gp. */
    private static void phone() throws Exception {
        final File fs = Files.createTempDirectory("phone").toFile();
        new File(fs, "root1").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(fs, "root1/hello.txt"))) {
            out.write("hello bob".getBytes("US-ASCII"));
        }
        try (RandomAccessFile big = new RandomAccessFile(new File(fs, "root1/movie.3gp"), "rw")) {
            big.setLength(6 * 1024 * 1024);
        }
        final Map<String, String> config = new HashMap<>();
        config.put("fsRoot", fs.getAbsolutePath());
        new FileSystem().registerImplementation(config);
    }

    @Test
    public void sendAndDownload() throws Exception {
        phone();
        harness.startServerOnServicePorts();
        bob = new XmppPeer("bob", "bob123");
        bob.send("<presence/>");
        carol = new XmppPeer("carol", "carol123");
        carol.send("<presence/>");
        harness.signInToContactList("alice", "alice123");

        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        harness.openRow(StringTable.findContact("bob@chat.example").session);
        harness.menu(home, 76);
        assertTrue("the roots", MidletHarness.waitFor(() -> browsing(1)));
        harness.key(MidletHarness.FIRE);
        assertTrue("root1: .., hello.txt, movie.3gp", MidletHarness.waitFor(() -> browsing(3)));
        pick("movie.3gp");
        assertTrue("over 5 MB is refused", MidletHarness.waitFor(() -> VoiceMessageTest.dialog(2)));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue(MidletHarness.waitFor(() -> browsing(3)));
        pick("hello.txt");
        assertTrue("the send form", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof MediaAttachmentScreen
                && count(App.getCurrentScreen()) == 5));
        harness.key(MidletHarness.LEFT_SOFT);

        final String notice = bob.await("</message>");
        assertTrue(notice, notice.contains("name='hello.txt'") && notice.contains("size='9'"));
        assertTrue("back to the contacts", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        final String item = notice.substring(notice.indexOf("item='") + 6, notice.indexOf('\'', notice.indexOf("item='") + 6));

        bob.send("<iq type='set' id='get1'><download xmlns='urn:talkwave:media' item='" + item + "'/></iq>");
        String got = bob.await(">9</size>");
        bob.send("<iq type='result' id='" + lastPushId(got) + "'/>");
        got = bob.await("</chunk>");
        assertTrue(got, got.contains(Base64.getEncoder().encodeToString("hello bob".getBytes("US-ASCII"))));
        bob.send("<iq type='result' id='" + lastPushId(got) + "'/>");
        assertTrue(bob.await("<end ").contains("item='" + item + "'"));

        // to a group (one MIDlet per JVM: the same run): the groups screen, Friends (bob and carol), send a file
        harness.menu((HomeScreen) App.getCurrentScreen(), 115);
        assertTrue("groups", App.getCurrentScreen() instanceof GroupsScreen);
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        harness.menu((GroupsScreen) App.getCurrentScreen(), 9);
        assertTrue("the roots again", MidletHarness.waitFor(() -> browsing(1)));
        harness.key(MidletHarness.FIRE);
        assertTrue(MidletHarness.waitFor(() -> browsing(3)));
        pick("hello.txt");
        assertTrue("the send form again", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof MediaAttachmentScreen
                && count(App.getCurrentScreen()) == 5));
        harness.key(MidletHarness.LEFT_SOFT);
        assertTrue(carol.await("</message>").contains("name='hello.txt'"));
        bob.await("name='hello.txt'", 2);
        assertTrue("back to the groups", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof GroupsScreen
                && Display.getDisplay(harness.midlet).getCurrent() == AppMidlet.screen));
    }

    /** Moves the focus to the folder entry of that name and opens it. */
    private void pick(String name) {
        final BaseScreen screen = App.getCurrentScreen();
        for (int i = 0; i < 3; i++) {
            harness.key(MidletHarness.UP);
        }
        for (int i = 0; i < 3 && !name.equals(((CheckItem) screen.items[screen.focusedIndex]).text); i++) {
            harness.key(MidletHarness.DOWN);
        }
        harness.key(MidletHarness.FIRE);
    }

    private static int count(BaseScreen screen) {
        return screen.items == null ? 0 : screen.items.length;
    }

    private static String lastPushId(String text) {
        final int at = text.lastIndexOf("id='dl");
        return text.substring(at + 4, text.indexOf('\'', at + 4));
    }
}
