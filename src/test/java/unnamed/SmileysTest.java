package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** The smiley list of a text box: the chosen smiley's code goes into the line, which shows it as its picture. */
public class SmileysTest {
    private final MidletHarness harness;

    public SmileysTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void pickASmileyIntoTheLine() throws Exception {
        harness.startServer();
        harness.startInFirstLanguage();

        final EditableTextBox box = new EditableTextBox("", "Hi ", 250, 0, App.getInstance(), null, true, null, null, true);
        Display.getDisplay(harness.midlet).setCurrent(box);
        TemplatesTest.command(harness, null, "attachCommand");
        assertTrue("smiley list", App.getCurrentScreen() instanceof ChatRoomListScreen);
        harness.down(2);
        harness.key(MidletHarness.FIRE);
        assertTrue("back in the box", MidletHarness.waitFor(() -> Display.getDisplay(harness.midlet).getCurrent() == box));
        assertEquals("Hi " + StringTable.getEntry(2)[0], box.getString());

        final StringTable line = StringTable.createMessage(box.getString() + " there", 0);
        assertEquals("text, smiley, text", 3, line.parts.size());
        assertEquals(2, ((ChatSession) line.parts.elementAt(1)).kind);
        assertEquals(StringTable.getEntry(2)[0], line.partText(1));

        final Image[] images = (Image[]) StringTable.getTitle();
        assertEquals(25, images.length);
        for (int i = 0; i < images.length; i++) {
            assertNotNull(StringTable.getEntry(i)[1], images[i]);
        }
    }
}
