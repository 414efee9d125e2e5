package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

import com.b.AppMidlet;

/** Message templates: the defaults, add, edit and delete in the settings, and picking one into a text box. */
public class TemplatesTest {
    private final MidletHarness harness;

    public TemplatesTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /** Waits for a text box, types the text into it and gives the box's command (ok, option or attach). */
    static EditableTextBox command(MidletHarness harness, String text, String command) throws Exception {
        final Display display = Display.getDisplay(harness.midlet);
        assertTrue("text box", MidletHarness.waitFor(() -> display.getCurrent() instanceof EditableTextBox));
        final EditableTextBox box = (EditableTextBox) display.getCurrent();
        if (command == null) {
            return box;
        }
        if (text != null) {
            box.setString(text);
        }
        final Field field = EditableTextBox.class.getDeclaredField(command);
        field.setAccessible(true);
        box.commandAction((Command) field.get(box), box);
        MidletHarness.waitFor(() -> display.getCurrent() != box);
        Thread.sleep(300); // the list is measured when painted
        return box;
    }

    private static String texts() {
        final Vector pages = StringTable.getPages();
        final StringBuffer out = new StringBuffer();
        for (int i = 0; i < pages.size(); i++) {
            out.append(((Tag) pages.elementAt(i)).value).append('|');
        }
        return out.toString();
    }

    @Test
    public void addEditDeleteAndPickATemplate() throws Exception {
        SettingsHubTest.openHub(harness);
        SettingsHubTest.choose(harness, 7);
        assertTrue("templates", App.getCurrentScreen() instanceof TemplatesScreen);
        final TemplatesScreen templates = (TemplatesScreen) App.getCurrentScreen();
        assertEquals("Hi! How are you?|I will call you later.|I am busy right now.|See you soon!|", texts());

        harness.menu(templates, 1);
        command(harness, "Meet at noon", "okCommand");
        assertTrue("canvas", Display.getDisplay(harness.midlet).getCurrent() == AppMidlet.screen);
        assertTrue(texts(), texts().endsWith("See you soon!|Meet at noon|"));

        harness.down(4);
        harness.key(MidletHarness.FIRE);
        assertEquals("Meet at noon", command(harness, "Meet at one", null).getString());
        command(harness, "Meet at one", "okCommand");
        assertTrue(texts(), texts().endsWith("See you soon!|Meet at one|"));

        harness.down(4);
        harness.menu(templates, 2);
        assertTrue("asks first", App.getCurrentScreen() instanceof InfoScreen);
        harness.key(MidletHarness.LEFT_SOFT);
        assertEquals("Hi! How are you?|I will call you later.|I am busy right now.|See you soon!|", texts());
        assertTrue(App.getCurrentScreen() == templates);

        // the chat's text box has options: the picker, FIRE on the second template
        harness.key(MidletHarness.RIGHT_SOFT);
        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("contact list", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof HomeScreen));
        harness.openRow(StringTable.findContact("bob@chat.example").session);
        harness.menu(App.getCurrentScreen(), 12);
        harness.key(MidletHarness.FIRE);
        final EditableTextBox box = command(harness, "Hello. ", "optionCommand");
        assertTrue("picker", App.getCurrentScreen() instanceof TemplatesScreen
                && ((TemplatesScreen) App.getCurrentScreen()).getMode() == 2);
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        assertTrue("back in the box", MidletHarness.waitFor(() -> Display.getDisplay(harness.midlet).getCurrent() == box));
        assertEquals("Hello. I will call you later.", box.getString());

        // a template longer than the room left in the box (560) goes in cut to that room
        final String full = new String(new char[550]).replace('\0', 'x');
        command(harness, full, "optionCommand");
        harness.down(1);
        harness.key(MidletHarness.FIRE);
        assertTrue("back in the box", MidletHarness.waitFor(() -> Display.getDisplay(harness.midlet).getCurrent() == box));
        assertEquals(full + "I will cal", box.getString());
    }
}
