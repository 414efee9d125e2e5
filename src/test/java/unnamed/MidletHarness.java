package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import com.b.AppMidlet;

import stub.server.StubServer;

/**
 * Runs the MIDlet in this JVM on MicroEmulator's off-screen device, with the descriptor's properties
 * pointing at a stand-in server on an ephemeral port (the host names resolve through stubs/hosts).
 */
final class MidletHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final Hashtable properties = new Hashtable();
    StubServer server;
    AppMidlet midlet;

    MidletHarness() throws Exception {
        final EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return MidletHarness.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, MidletHarness.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        final RecordStoreManager records = new MemoryRecordStoreManager();
        final MicroEmulator emulator = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return records; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return (String) properties.get(key); }
            public InputStream getResourceAsStream(String name) { return MidletHarness.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        };
        records.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
        properties.put("MIDlet-Version", "1.9.4");
        properties.put("Copyright", "(c) Talkwave");
        properties.put("Device-Properties", "noFlurry");
    }

    /** Starts the stand-in server on ephemeral ports and points the descriptor at it. */
    void startServer() throws Exception {
        server = StubServer.start(new File("stubs/data"), 0);
        properties.put("Nimbuzz-Lang-URL", "http://services.chat.example:" + server.getHttpPort() + "/lang/");
    }

    /** Starts the stand-in server on the ports the code names (80 and 5222), as the start script does. */
    void startServerOnServicePorts() throws Exception {
        server = StubServer.start(new File("stubs/data"), 80, 5222);
        properties.put("Nimbuzz-Lang-URL", "http://services.chat.example/lang/");
    }

    /** Starts the MIDlet, takes the first language of the list and waits for the welcome form. */
    void startInFirstLanguage() throws Exception {
        startMidlet();
        if (!waitFor(() -> App.getCurrentScreen() instanceof LanguageScreen)) {
            throw new IllegalStateException("no language list");
        }
        key(FIRE);
        key(LEFT_SOFT);
        if (!waitFor(() -> App.getCurrentScreen() instanceof AccountFormScreen && AccountFormScreen.getMode() == 8)) {
            throw new IllegalStateException("no welcome form");
        }
    }

    /** Types into the phone text box the focused field opened, and confirms it. */
    void type(String text) throws Exception {
        final Display display = Display.getDisplay(midlet);
        final Displayable before = display.getCurrent();
        key(FIRE);
        if (!waitFor(() -> display.getCurrent() instanceof EditableTextBox && display.getCurrent() != before)) {
            throw new IllegalStateException("no text box");
        }
        final EditableTextBox box = (EditableTextBox) display.getCurrent();
        box.setString(text);
        final Field ok = EditableTextBox.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        box.commandAction((Command) ok.get(box), box);
        waitFor(() -> display.getCurrent() == AppMidlet.screen);
    }

    /** Opens the sign-in form from the welcome form and signs in. */
    void signIn(String user, String password) throws Exception {
        key(FIRE);
        type(user);
        down(1);
        type(password);
        key(LEFT_SOFT);
    }

    /** Starts in the first language and signs in from the welcome form; fails unless the contact list shows. */
    void signInToContactList(String user, String password) throws Exception {
        startInFirstLanguage();
        signIn(user, password);
        if (!waitFor(() -> App.getCurrentScreen() instanceof HomeScreen)) {
            throw new AssertionError("contact list");
        }
    }

    /** Selects the entry's row in the contact list (a contact, or the user's own entry) with the arrows and opens its menu. */
    void openRow(Object entry) throws Exception {
        final Field selected = ContactsView.class.getDeclaredField("selected");
        selected.setAccessible(true);
        for (int i = 0; i < 20 && selected.get(HomeScreen.chatList) != entry; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Moves the focus down to the item, twenty steps at most; fails when it does not get there. */
    void focus(BaseScreen screen, Object item) {
        for (int i = 0; i < 20 && screen.getFocusedItem() != item; i++) {
            key(DOWN);
        }
        if (screen.getFocusedItem() != item) {
            throw new AssertionError("focus");
        }
    }

    /** Moves the focus down the given number of times. */
    void down(int times) {
        for (int i = 0; i < times; i++) {
            key(DOWN);
        }
    }

    /** Starts the MIDlet as the emulator does: constructor, then startApp. */
    void startMidlet() {
        midlet = new AppMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
    }

    private javax.microedition.lcdui.Image frame;

    /**
     * Presses a key on the screen as it is shown, on the display's event thread as the emulator does,
     * so that it never runs while a frame is painted (drawn first, as a phone has drawn it before a key comes).
     */
    void key(final int keyCode) {
        serially(() -> {
            if (frame == null) {
                frame = javax.microedition.lcdui.Image.createImage(AppMidlet.screen.getWidth(), AppMidlet.screen.getHeight());
            }
            AppMidlet.screen.paint(frame.getGraphics());
            AppMidlet.screen.keyPressed(keyCode);
        });
    }

    /**
     * Chooses the entry with the given id from the menu the current screen shows (its open list, or the menu
     * its soft key opens), going into the submenus there as a user would; fails when no such entry is shown.
     */
    void menu(final MenuListener listener, final int id) {
        final BaseScreen screen = (BaseScreen) listener;
        if (screen != App.getCurrentScreen()) {
            throw new AssertionError("menu entry " + id + ": the screen is not shown");
        }
        if (shownMenu(screen) == null) {
            key(screen instanceof AccountFormScreen ? RIGHT_SOFT : LEFT_SOFT);
        }
        if (!choose(screen, id)) {
            throw new AssertionError("menu entry " + id + " is not shown");
        }
    }

    private boolean choose(BaseScreen screen, int id) {
        final MenuPanel menu = shownMenu(screen);
        for (int pass = 0; menu != null && pass < 2; pass++) {
            for (int i = 0; i < menu.items.length; i++) {
                final MenuPanel entry = menu.items[i];
                if (entry.kind == 1 && entry.selectable && (pass == 0 ? entry.scroll == id : entry.active)) {
                    for (int steps = 0; menu.index != i && steps < menu.items.length; steps++) {
                        key(DOWN);
                    }
                    key(FIRE);
                    if (pass == 0) {
                        return true;
                    }
                    if (shownMenu(screen) != menu && shownMenu(screen) != null) {
                        if (choose(screen, id)) {
                            return true;
                        }
                        key(LEFT);
                    }
                }
            }
        }
        return false;
    }

    /** The list the screen shows on top: its dialog, its submenu, its open menu or its popup. */
    private static MenuPanel shownMenu(BaseScreen screen) {
        if (screen.getDialogStack() != null && !screen.getDialogStack().empty()) {
            return (MenuPanel) screen.getDialogStack().peek();
        } else if (screen.getMenuStack() != null && !screen.getMenuStack().empty()) {
            return (MenuPanel) screen.getMenuStack().peek();
        }
        return screen.isMenuOpen() ? screen.getMainMenu() : screen.isPopupOpen() ? screen.popupMenu : null;
    }

    /** Runs a user's action on the display's event thread, between frames, and waits for it. */
    void serially(final Runnable action) {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            for (long end = System.currentTimeMillis() + 20000; !done[0] && System.currentTimeMillis() < end; ) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        } else if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }
    }

    interface Condition {
        boolean holds();
    }

    /** Waits up to twenty seconds for the condition (the client's own retries may take that long). */
    static boolean waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.holds();
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
