package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class App {
    /** The language file asked for when the gzip setting is on; CLDC has no inflater, so it stays off. */
    public static String languageFile = "en.txt";
    public static boolean gzipEnabled = false;

    public static int selectKey = -6;
    public static int backKey = -7;
    private static int upKey = Canvas.UP, downKey = Canvas.DOWN, leftKey = Canvas.LEFT, rightKey = Canvas.RIGHT, okKey = Canvas.FIRE;

    private static App instance;
    private AppMidlet midlet;
    private boolean started;
    private boolean paused;

    public App(AppMidlet midlet) {
        this.midlet = midlet;
        instance = this;
        new Resources();
    }

    public static App getInstance() {
        return instance;
    }

    /** Runs before anything else: the screen size for the mirrored graphics. */
    public static void prepare() {
        ScreenInfo.width = getScreenWidth();
    }

    public static Hashtable getDeviceInfo() {
        return Resources.getDeviceInfo();
    }

    /** Takes the key codes of the device description. */
    public static void loadProperties(Hashtable info) {
        selectKey = ((Integer) info.get("LSK")).intValue();
        backKey = ((Integer) info.get("RSK")).intValue();
        upKey = ((Integer) info.get("UP")).intValue();
        downKey = ((Integer) info.get("DOWN")).intValue();
        leftKey = ((Integer) info.get("LEFT")).intValue();
        rightKey = ((Integer) info.get("RIGHT")).intValue();
        okKey = ((Integer) info.get("OK")).intValue();
        BaseScreen.selectKey = selectKey;
        BaseScreen.backKey = backKey;
    }

    public static boolean isSoftKey(int key) {
        return key == selectKey || key == backKey;
    }

    public boolean isStarted() {
        return started;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            requestRepaint();
        }
    }

    /** Opens the splash in the given state. */
    public void start(short state, boolean restart) {
        started = true;
        setState(state, restart);
    }

    /** Shows the splash / status screen in the given state. */
    public void setState(short state, boolean keep) {
        final StatusScreen status = StatusScreen.getInstance(this);
        AppScreen.showStatus(status);
        status.setState(state);
        requestRepaint();
        if (state == 3) {
            StringTable.startSession();
        }
    }

    public void executeCommand(short state) {
        setState(state, false);
    }

    public static void sendCommand(short state, boolean keep) {
        instance.setState(state, keep);
    }

    /** The first screen after the splash: the language list until a language is chosen, then the welcome form. */
    public static short getInitialScreen() {
        return StringTable.hasLanguage() ? (short) 8 : (short) 16;
    }

    /**
     * Signed in, a screen id is a screen of the settings (7 the hub); before, an account form (8 welcome,
     * 3 sign in, 2 register, 5 password by SMS) or the language list (16).
     */
    public void showScreen(int id) {
        if (StringTable.isOnline()) {
            showSettings((short) id);
        } else if (id == 16) {
            setState((short) 16, false);
        } else {
            AppScreen.showScreen(AccountFormScreen.getInstance(id));
        }
    }

    /** The language list: 1 on the first start, 2 once a language is loaded. */
    public void switchScreen(int mode) {
        StatusScreen.getInstance(this).setAnimating(false);
        AppScreen.showScreen(new OptionScreen(mode));
    }

    /** Goes on with the built-in default language. */
    public void proceed() {
        StringTable.saveData(new byte[0]);
        restart();
    }

    /** Starts over from the splash with the stored language. */
    public void restart() {
        showScreen(getInitialScreen());
    }

    /** Opens the settings hub (7) or one of its screens. */
    public void showSettings(short mode) {
        AppScreen.showScreen(SettingsScreen.obtain(mode, null));
    }

    /** The screen a dialog (an InfoScreen) was opened over; it comes back when the dialog closes. */
    private BaseScreen beneathDialog;
    /** A popup menu shown over the current screen. */
    private MenuPanel popup;
    private static ScrollController scroller;

    public void setState(short state) {
        setState(state, false);
    }

    public void enterState(short state, boolean keep) {
        setState(state, keep);
    }

    /** Shows the splash / status screen in the state it was last given. */
    public void showWaitScreen() {
        AppScreen.showStatus(StatusScreen.getInstance(this));
        requestRepaint();
    }

    /** Leaves the status screen for the screen under it. */
    public void closeScreen() {
        if (AppScreen.isStatusShown() && AppScreen.getCurrent() != null) {
            AppScreen.resumeScreen(AppScreen.getCurrent());
        }
    }

    public void showScreen(BaseScreen screen) {
        if (!(screen instanceof InfoScreen)) {
            beneathDialog = null;
        }
        AppScreen.showScreen(screen);
    }

    /** An account form with a notice (an error) above its fields. */
    public void showScreenWithNotice(int mode, String notice, short type) {
        AccountFormScreen.setErrorMessage(notice);
        AccountFormScreen.setErrorType(type);
        showScreen(mode);
    }

    /** Opens an info screen (alert, progress, confirmation) over the current screen. */
    private void showInfo(InfoScreen info) {
        final BaseScreen current = AppScreen.getCurrent();
        if (!(current instanceof InfoScreen) || AppScreen.isStatusShown()) {
            beneathDialog = current;
        }
        AppScreen.showScreen(info);
    }

    public void showDialog(int type, Object account, String message, Object listener) {
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, message, (CommandListener2) listener));
    }

    public void showAlert(int type, Object account, String message, BaseScreen listener) {
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, message, (CommandListener2) listener));
    }

    public void showConfirm(int type, AccountFormScreen listener) {
        showInfo(new InfoScreen(type, listener));
    }

    public void openScreen(int type, Object listener) {
        showInfo(new InfoScreen(type, (CommandListener2) listener));
    }

    /** Closes the dialog: back to the screen it was opened over. */
    public void closeDialog() {
        if (beneathDialog != null) {
            final BaseScreen back = beneathDialog;
            beneathDialog = null;
            AppScreen.resumeScreen(back);
        }
    }

    public void openChat() {
        closeDialog();
    }

    public static void goBack() {
        final BaseScreen screen = instance.beneathDialog != null ? instance.beneathDialog : AppScreen.getCurrent();
        if (StringTable.isOnline() && screen instanceof AccountScreen) {
            // a contact screen (or a message over it) is left for the contact list
            instance.showContacts();
            return;
        }
        instance.closeDialog();
    }

    /** The soft keys follow the current screen's state. */
    public void updateSoftKeys() {
        final BaseScreen current = AppScreen.getCurrent();
        if (current != null) {
            current.onMenuRefresh();
        }
        requestRepaint();
    }

    public MenuPanel getCurrentMenu() {
        return popup;
    }

    public static ScrollController getScroller() {
        if (scroller == null) {
            scroller = new ScrollController(instance);
        }
        return scroller;
    }

    /** Edits a form field in a phone text box; the result goes back to the field. */
    public void requestTextInput(Object owner, TextInputField field, String title, String text, int maxChars, int constraints,
            boolean hasOptions, Object label, Object hint, boolean hasAttach) {
        final EditableTextBox box = new EditableTextBox(title, text, maxChars, constraints, this, field, hasOptions,
                (String) label, (String) hint, hasAttach);
        getDisplay().setCurrent(box);
    }

    /** A screen's text in a phone text box; the text (null on Back) goes to the screen's onResult. */
    public void showTextInput(Object owner, BaseScreen screen, String title, String text, int maxChars, int constraints,
            boolean hasOptions, Object label, Object hint, boolean hasAttach) {
        getDisplay().setCurrent(new EditableTextBox(title, text, maxChars, constraints, this, (TextResultListener) screen,
                hasOptions, (String) label, (String) hint, hasAttach));
    }

    /** Back from a text box to the canvas. */
    public void restoreDisplay() {
        getDisplay().setCurrent(AppMidlet.screen);
        requestRepaint();
    }

    /** Back from a picker to the text box it was opened from. */
    public static void refreshDisplay() {
        if (pickerBox != null) {
            getDisplay().setCurrent(pickerBox);
            pickerBox = null;
        }
        requestRepaint();
    }

    public static void refreshScreen() {
        requestRepaint();
    }

    public static void repaint() {
        requestRepaint();
    }

    public static void repaintScreen() {
        requestRepaint();
    }

    /** The items' layout changed: the current screen measures its content again. */
    public static void invalidate() {
        final BaseScreen current = AppScreen.getCurrent();
        if (current != null) {
            current.refreshFocus();
        }
    }

    public static int getCanvasWidth() {
        return getScreenWidth();
    }

    public static int getCanvasHeight() {
        return getScreenHeight();
    }

    /** The height a list may use: the screen below the title bar. */
    public int getContentHeight() {
        final BaseScreen current = AppScreen.getCurrent();
        return getScreenHeight() - (current == null ? 0 : current.getContentTop());
    }

    /** Tells the user something needs attention. */
    public void alertUser() {
        getDisplay().vibrate(300);
        AlertType.ERROR.playSound(getDisplay());
    }

    /** A new account: the screens and caches of the old one go. */
    public void clearScreens() {
        beneathDialog = null;
        popup = null;
    }

    public void clearCaches() {  }

    public static void handleOutOfMemory(String where) {
        logError(where);
    }

    public static void onOutOfMemory(String where) {
        logError(where);
    }

    /** The chat screen when it is the current screen; its input line follows the text box. */
    public static ChatMenuScreen getContactListView() {
        final BaseScreen current = getCurrentScreen();
        return current instanceof ChatMenuScreen ? (ChatMenuScreen) current : null;
    }

    /** The text box a picker (templates, smileys) was opened from: shown again, with the choice, when the picker closes. */
    private static EditableTextBox pickerBox;

    /** Opens the template picker (2) for a text box; the chosen template goes back to it. */
    public void openSelector(int mode, TextEntryListener listener) {
        pickerBox = listener instanceof EditableTextBox ? (EditableTextBox) listener : null;
        showChoice(mode, listener);
    }
    /** Opens the smiley list (1) for the text box shown; the chosen smiley's code goes back to it. */
    public void openAttachMenu(int mode) {
        final Displayable shown = getDisplay().getCurrent();
        pickerBox = shown instanceof EditableTextBox ? (EditableTextBox) shown : null;
        showScreen(new ChatRoomListScreen(mode));
    }

    /** The text box the smiley list was opened from. */
    public static EditableTextBox getTextResultListener() {
        return pickerBox;
    }

    // ---- the XMPP stream: what is sent and how what arrives is told apart

    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static ServerConnectionController connection;
    private static Conversation bosh;
    private static int packetCounter;

    /** The connection, its socket transport and its BOSH transport, from the controller that made them. */
    public static void registerControllers(ServerConnectionController controller, ChatSession socket, Conversation boshTransport) {
        connection = controller;
        currentScreen = socket;
        bosh = boshTransport;
    }

    public static ServerConnectionController getConnection() {
        return connection;
    }

    /** Sends a packet on the transport in use. */
    public static void dispatchPacket(XmlElement packet) {
        if (connection.getConnectionType() == 2) {
            bosh.send(packet);
        } else {
            final XmppStream stream = ChatSession.connectionOf(currentScreen);
            if (stream != null) {
                stream.sendElement(packet);
                currentScreen.flush();
            }
        }
    }

    public static boolean isUtf8Enabled() {
        return true;
    }

    public static void reportOutOfMemory(String where) {
        logError(where);
    }

    private static String nextId(String prefix) {
        return prefix + (++packetCounter);
    }

    /** The client's stream header. */
    public static XmlElement createStreamElement() {
        final XmlElement stream = new XmlElement("stream:stream");
        stream.setAttribute("to", StringTable.getDomain());
        stream.setAttribute("xmlns", "jabber:client");
        stream.setAttribute("xmlns:stream", "http://etherx.jabber.org/streams");
        stream.setAttribute("version", "1.0");
        return stream;
    }

    /** SASL authentication: DIGEST-MD5 when offered, else PLAIN with the account's name and password. */
    public static XmlElement createAuth(boolean digest) {
        final XmlElement auth = new XmlElement("auth");
        auth.setAttribute("xmlns", SASL);
        auth.setAttribute("mechanism", digest ? "DIGEST-MD5" : "PLAIN");
        if (!digest) {
            final Account account = StringTable.getAccount();
            auth.setText(toBase64(("\0" + account.userId + "\0" + account.host).getBytes()));
        }
        return auth;
    }

    public static boolean isStreamFeatures(XmlElement data) {
        return "stream:features".equals(data.name);
    }

    public static boolean isChallenge(XmlElement data) {
        return "challenge".equals(data.name);
    }

    public static boolean isSaslSuccess(XmlElement data) {
        return "success".equals(data.name);
    }

    public static String[] getMechanisms(XmlElement features) {
        return childTexts(features.getChild("mechanisms"), "mechanism");
    }

    public static String[] getCompressionMethods(XmlElement features) {
        return childTexts(features.getChild("compression"), "method");
    }

    private static String[] childTexts(XmlElement parent, String name) {
        if (parent == null) {
            return null;
        }
        final Vector children = parent.getChildrenNamed(name);
        if (children == null) {
            return null;
        }
        final String[] texts = new String[children.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((XmlElement) children.elementAt(i)).getText();
        }
        return texts;
    }

    public static XmlElement createCompressionRequest(String method) {
        final XmlElement compress = new XmlElement("compress");
        compress.setAttribute("xmlns", "http://jabber.org/protocol/compress");
        final XmlElement child = new XmlElement("method");
        child.setText(method);
        compress.addChild(child);
        return compress;
    }

    /** The answer to a DIGEST-MD5 challenge (RFC 2831); the second challenge (rspauth) gets an empty response. */
    public static XmlElement buildChallengeReply(XmlElement challenge) {
        final XmlElement response = new XmlElement("response");
        response.setAttribute("xmlns", SASL);
        final String text = new String(fromBase64(challenge.getText() == null ? "" : challenge.getText()));
        final String nonce = digestField(text, "nonce");
        if (text.indexOf("rspauth=") != -1 || nonce == null) {
            return response;
        }
        final Account account = StringTable.getAccount();
        final String realm = digestField(text, "realm") == null ? "" : digestField(text, "realm");
        final String cnonce = toHex(md5(String.valueOf(System.currentTimeMillis() + packetCounter).getBytes())).substring(0, 16);
        final String uri = "xmpp/" + StringTable.getDomain();
        final byte[] userHash = md5(utf8(account.userId + ":" + realm + ":" + account.host));
        final byte[] a1Tail = utf8(":" + nonce + ":" + cnonce);
        final byte[] a1 = new byte[userHash.length + a1Tail.length];
        System.arraycopy(userHash, 0, a1, 0, userHash.length);
        System.arraycopy(a1Tail, 0, a1, userHash.length, a1Tail.length);
        final String ha1 = toHex(md5(a1));
        final String ha2 = toHex(md5(utf8("AUTHENTICATE:" + uri)));
        final String digest = toHex(md5(utf8(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2)));
        final String reply = "username=\"" + account.userId + "\",realm=\"" + realm + "\",nonce=\"" + nonce + "\",cnonce=\""
                + cnonce + "\",nc=00000001,qop=auth,digest-uri=\"" + uri + "\",response=" + digest + ",charset=utf-8";
        response.setText(toBase64(utf8(reply)));
        return response;
    }

    private static String digestField(String text, String name) {
        int at = text.indexOf(name + "=");
        while (at > 0 && text.charAt(at - 1) != ',') {
            at = text.indexOf(name + "=", at + 1);
        }
        if (at == -1) {
            return null;
        }
        int start = at + name.length() + 1;
        if (text.charAt(start) == '"') {
            return text.substring(start + 1, text.indexOf('"', start + 1));
        }
        final int end = text.indexOf(',', start);
        return end == -1 ? text.substring(start) : text.substring(start, end);
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    private static String toHex(byte[] data) {
        final StringBuffer out = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            out.append(Integer.toHexString(0x100 | (data[i] & 0xff)).substring(1));
        }
        return out.toString();
    }

    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    static String toBase64(byte[] data) {
        final StringBuffer out = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            final int n = (data[i] & 0xff) << 16 | (i + 1 < data.length ? (data[i + 1] & 0xff) << 8 : 0)
                    | (i + 2 < data.length ? data[i + 2] & 0xff : 0);
            out.append(BASE64.charAt(n >> 18 & 63)).append(BASE64.charAt(n >> 12 & 63));
            out.append(i + 1 < data.length ? BASE64.charAt(n >> 6 & 63) : '=');
            out.append(i + 2 < data.length ? BASE64.charAt(n & 63) : '=');
        }
        return out.toString();
    }

    static byte[] fromBase64(String text) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0, count = 0;
        for (int i = 0; i < text.length(); i++) {
            final int value = BASE64.indexOf(text.charAt(i));
            if (value == -1) {
                continue;
            }
            bits = bits << 6 | value;
            count += 6;
            if (count >= 8) {
                count -= 8;
                out.write(bits >> count & 0xff);
            }
        }
        return out.toByteArray();
    }

    private static final int[] MD5_SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

    /** MD5 (RFC 1321), which CLDC does not have. */
    static byte[] md5(byte[] message) {
        final int[] k = new int[64];
        for (int i = 0; i < 64; i++) {
            k[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
        final int blocks = (message.length + 8) / 64 + 1;
        final byte[] padded = new byte[blocks * 64];
        System.arraycopy(message, 0, padded, 0, message.length);
        padded[message.length] = (byte) 0x80;
        final long bitLength = (long) message.length * 8;
        for (int i = 0; i < 8; i++) {
            padded[padded.length - 8 + i] = (byte) (bitLength >>> (8 * i));
        }
        int a0 = 0x67452301, b0 = 0xefcdab89, c0 = 0x98badcfe, d0 = 0x10325476;
        final int[] m = new int[16];
        for (int block = 0; block < blocks; block++) {
            for (int i = 0; i < 16; i++) {
                final int at = block * 64 + i * 4;
                m[i] = padded[at] & 0xff | (padded[at + 1] & 0xff) << 8 | (padded[at + 2] & 0xff) << 16 | (padded[at + 3] & 0xff) << 24;
            }
            int a = a0, b = b0, c = c0, d = d0;
            for (int i = 0; i < 64; i++) {
                int f, g;
                if (i < 16) {
                    f = b & c | ~b & d;
                    g = i;
                } else if (i < 32) {
                    f = d & b | ~d & c;
                    g = (5 * i + 1) % 16;
                } else if (i < 48) {
                    f = b ^ c ^ d;
                    g = (3 * i + 5) % 16;
                } else {
                    f = c ^ (b | ~d);
                    g = 7 * i % 16;
                }
                final int shift = MD5_SHIFTS[i / 16 * 4 + i % 4];
                final int sum = a + f + k[i] + m[g];
                a = d;
                d = c;
                c = b;
                b = b + (sum << shift | sum >>> (32 - shift));
            }
            a0 += a;
            b0 += b;
            c0 += c;
            d0 += d;
        }
        final byte[] digest = new byte[16];
        final int[] words = {a0, b0, c0, d0};
        for (int i = 0; i < 16; i++) {
            digest[i] = (byte) (words[i / 4] >>> (8 * (i % 4)));
        }
        return digest;
    }

    private static IqElement createIq(String type, String id) {
        final IqElement iq = new IqElement();
        iq.setAttribute("type", type);
        iq.setAttribute("id", id);
        return iq;
    }

    /** Binds the resource the server names. */
    public static IqElement createBind() {
        final IqElement iq = createIq("set", "bind");
        final XmlElement bind = new XmlElement("bind");
        bind.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
        iq.addChild(bind);
        return iq;
    }

    public static IqElement createSession() {
        final IqElement iq = createIq("set", "sess");
        final XmlElement session = new XmlElement("session");
        session.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-session");
        iq.addChild(session);
        return iq;
    }

    public static IqElement createRosterRequest() {
        final IqElement iq = createIq("get", "roster");
        final XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        iq.addChild(query);
        return iq;
    }

    /** The user's presence: 0 online, 2 away, 4 busy, 5 invisible; with the status message and capabilities. */
    public static XmlElement createPresence(int status, String message) {
        final PresenceElement presence = new PresenceElement();
        if (status == 5) {
            presence.setAttribute("type", "invisible");
        }
        if (status == 2 || status == 4) {
            final XmlElement show = new XmlElement("show");
            show.setText(status == 2 ? "away" : "dnd");
            presence.addChild(show);
        }
        if (message != null && message.length() > 0) {
            final XmlElement text = new XmlElement("status");
            text.setText(escape(message));
            presence.addChild(text);
        }
        final XmlElement priority = new XmlElement("priority");
        priority.setText("1");
        presence.addChild(priority);
        final XmlElement caps = new XmlElement("c");
        caps.setAttribute("xmlns", "http://jabber.org/protocol/caps");
        caps.setAttribute("node", ServerConnectionController.userAgent);
        final StringBuffer ext = new StringBuffer();
        for (int i = 0; i < ServerConnectionController.namespaces.length; i++) {
            ext.append(i == 0 ? "" : " ").append(ServerConnectionController.namespaces[i]);
        }
        caps.setAttribute("ext", ext.toString());
        presence.addChild(caps);
        return presence;
    }

    /** Text for the stream: the XML special characters as entities. */
    public static String escape(String text) {
        final StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == '\'') {
                out.append("&apos;");
            } else if (c == '"') {
                out.append("&quot;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Results of the sign-in's own requests (bind, session, roster). */
    public static boolean isFirstIq(IqElement iq) {
        final String id = iq.getAttribute("id");
        return "bind".equals(id) || "sess".equals(id) || "roster".equals(id);
    }

    /** Takes the results of the sign-in's requests; true when the packet was one of them. */
    public boolean handleIq(IqElement iq, int type) {
        final String id = iq.getAttribute("id");
        if (type == 4) {
            StringTable.getInstance().handlePacket(new XmlElement("failure"));
            return true;
        }
        if (type != 3) {
            return false;
        }
        if ("bind".equals(id)) {
            StringTable.onBound();
        } else if ("sess".equals(id)) {
            StringTable.onSessionStarted();
        } else {
            StringTable.onRoster(parseRoster(iq));
        }
        return true;
    }

    /** A roster push (an iq set in jabber:iq:roster). */
    public static boolean isAuthResult(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        return query != null && "jabber:iq:roster".equals(query.getAttribute("xmlns"));
    }

    /** The items of a roster query: each a contact with its name, subscription, pending request and groups. */
    public static RosterItem[] parseRoster(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        final Vector items = query == null ? null : query.getChildrenNamed("item");
        final RosterItem[] roster = new RosterItem[items == null ? 0 : items.size()];
        for (int i = 0; i < roster.length; i++) {
            final XmlElement item = (XmlElement) items.elementAt(i);
            final String[] groups = childTexts(item, "group");
            final Contact contact = new Contact(item.getAttribute("jid"), item.getAttribute("name"),
                    item.getAttribute("subscription"), item.getAttribute("ask"), 0, groups == null ? new String[0] : groups, true);
            roster[i] = contact.getAccountInfo();
        }
        return roster;
    }

    public static IqElement createIqResult(String id) {
        return createIq("result", id);
    }

    public static boolean isPingRequest(IqElement iq) {
        return iq.getChild("ping") != null;
    }

    public static boolean isDiscoRequest(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        return query != null && String.valueOf(query.getAttribute("xmlns")).startsWith("http://jabber.org/protocol/disco");
    }

    /** Answers an iq the client does not serve. */
    public static void sendIqError(String to, String id) {
        final IqElement iq = createIq("error", id);
        iq.setAttribute("to", to);
        final XmlElement error = new XmlElement("error");
        error.setAttribute("type", "cancel");
        final XmlElement condition = new XmlElement("service-unavailable");
        condition.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
        error.addChild(condition);
        iq.addChild(error);
        dispatchPacket(iq);
    }

    public static void sendIqResult(String to, String id) {
        final IqElement iq = createIq("result", id);
        iq.setAttribute("to", to);
        dispatchPacket(iq);
    }

    public static ServerConnectionController getAppContext() {
        return connection;
    }

    /** The daily roster refresh after signing in. */
    public static void scheduleSync() {
        StringTable.getTimer().schedule(new SessionTimerTask((short) 3), 86400000);
    }

    public static void logOutOfMemory(String where) {
        logError(where);
    }

    /** After the probe: the sign-in connection is opened by the initial connection manager. */
    public static void startLogin() {
        final ServerConnectionController controller = StringTable.getServerConnection();
        controller.setConnectionType(-1);
        controller.flushPending();
    }

    /** Signed in: the contact list. */
    public void showContacts() {
        showScreen(HomeScreen.getInstance());
    }

    public void cleanUp() {
        AppMidlet.exitApp();
    }

    public static long getAnimDelay() {
        return 30000;
    }

    public static Canvas getCanvas() {
        return AppMidlet.screen;
    }

    public static javax.microedition.lcdui.Display getDisplay() {
        return javax.microedition.lcdui.Display.getDisplay(AppMidlet.getMidlet());
    }

    public static Displayable getDisplayable() {
        return getDisplay().getCurrent();
    }

    public static int getScreenWidth() {
        return AppScreen.width();
    }

    public static int getScreenHeight() {
        return AppScreen.height();
    }

    public static void requestRepaint() {
        if (AppMidlet.screen != null) {
            AppMidlet.screen.repaint();
        }
    }

    public static void refreshMenu() {
        requestRepaint();
    }

    public static void repaintAll() {
        if (AppMidlet.screen != null) {
            AppMidlet.screen.repaint();
            AppMidlet.screen.serviceRepaints();
        }
    }

    public static void logError(String where) {
        System.out.println("out of memory: " + where);
    }

    public Dg dg() { return null; }
    public static IqElement createResponse(String a0) { return null; }
    public static RosterItem[] extractItems(Vector a0, String a1) { return null; }
    public static String extractPrefix(IqElement a0) { return null; }
    public static Vector extractRosterItems(MessageElement a0) { return null; }
    public static String[] getAddNicks(IqElement a0) { return null; }
    public static int getErrorCategory(MessageElement a0) { return 0; }
    public static int getErrorCode(Object a0) { return 0; }
    public static int getErrorKind(MessageElement a0) { return 0; }
    public static String getErrorReason(XmlElement a0) { return null; }
    public static String getErrorText(IqElement a0) { return null; }
    public static String getField(IqElement a0, String a1) { return null; }
    public static Vector getItems(IqElement a0) { return null; }
    public static String getMessage(IqElement a0) { return null; }
    public static String getMessageFrom(MessageElement a0) { return null; }
    public static String[] getNickErrorNicks(IqElement a0) { return null; }
    public static String[] getNickList(IqElement a0) { return null; }
    public static String getNickname(MessageElement a0) { return null; }
    public static String[] getPreselectNicks(IqElement a0) { return null; }
    public static int getResponseCode(XmlElement a0) { return 0; }
    public static String getRoomJid(MessageElement a0) { return null; }
    public static String[] getRoomsNicks(IqElement a0) { return null; }
    public static String[] getSearchNicks(IqElement a0) { return null; }
    public void handleIqRequest(IqElement a0, int a1) {  }
    public static boolean isAccountResponse(IqElement a0) { return false; }
    public static boolean isAddError(IqElement a0) { return false; }
    public static boolean isChatInvite(MessageElement a0) { return false; }
    public static boolean isDeliveryReceipt(MessageElement a0) { return false; }
    public static boolean isError(IqElement a0) { return false; }
    public static boolean isErrorNotice(MessageElement a0) { return false; }
    public static boolean isGlobalResponse(IqElement a0) { return false; }
    public static boolean isGroupInvite(MessageElement a0) { return false; }
    public static boolean isLinked(IqElement a0) { return false; }
    public static boolean isMessageHandled(MessageElement a0) { return false; }
    public static boolean isNickError(IqElement a0) { return false; }
    public static boolean isNickListResponse(IqElement a0) { return false; }
    public static boolean isNotification(MessageElement a0) { return false; }
    public static boolean isPhonebookRoster(IqElement a0) { return false; }
    public static boolean isPhonebookUpdate(IqElement a0) { return false; }
    public static boolean isPreselectResponse(IqElement a0) { return false; }
    public static boolean isProxyResponse(IqElement a0) { return false; }
    public static boolean isProxySaved(IqElement a0) { return false; }
    public static boolean isRoomMessage(MessageElement a0) { return false; }
    public static boolean isRoomsResult(IqElement a0) { return false; }
    public static boolean isRosterResult(IqElement a0) { return false; }
    public static boolean isSearchResult(IqElement a0) { return false; }
    public static boolean isServiceListResponse(IqElement a0) { return false; }
    public static boolean isSetResult(IqElement a0) { return false; }
    public static boolean isSettingsResponse(IqElement a0) { return false; }
    public static boolean isStateChange(IqElement a0) { return false; }
    public static boolean isSuccess(Object a0) { return false; }
    public static boolean isTypingNotice(MessageElement a0) { return false; }
    public static boolean isUpdateResponse(IqElement a0) { return false; }
    public static Vector parseRosterItems(IqElement a0) { return null; }
    public static void parseServiceList(IqElement a0, Vector a1, Vector a2, Object a3) {  }
    public void downloadLanguages(short a0) {  }
    public void showLanguageScreen(int a0) {  }
    public boolean checkCallReady(boolean a0) { return false; }
    public String getAudioContentType() { return null; }
    public String getAudioFileExtension() { return null; }
    public boolean hasCallSupport() { return false; }
    public boolean isSoundDisabled() { return false; }
    public static boolean isSoundReloadNeeded() { return false; }
    public void prepareCall(RosterItem[] a0) {  }
    public static void requestProfile(String a0) {  }
    public void setAudioCaptureType(String a0) {  }
    public void startCall(RosterItem[] a0) {  }
    /** Pending notifications by kind: 0 messages, 3 authorization requests, 4 chats, 5 files, 6 voice messages. */
    public static int[] notificationCounts = new int[8];
    public static int notificationType;
    public static int getNotificationCount() {
        int total = 0;
        for (int i = 0; i < notificationCounts.length; i++) {
            total += notificationCounts[i];
        }
        return total;
    }
    /** The unread messages of the inbox. */
    public static int getUnreadCount() {
        return StringTable.getNotificationCount(1);
    }
    public void notifyChange(int a0, String[] a1) {  }
    public static void notifyRosterChange(int a0, String a1, String a2, int a3) {  }
    public void notifyUser(int a0) {  }
    /** The inbox list of the kind of notification (1 messages, 5 requests, 7 voice messages, 8 all). */
    public void openNotifications(int mode) {
        openList(mode, true);
    }
    /** A phone alert over the canvas, which comes back by itself (or on the user's key when it stays). */
    public void showAlert(String message, boolean error, boolean stays) {
        final Alert alert = new Alert(StringTable.get((short) 0), message, null, error ? AlertType.ERROR : AlertType.INFO);
        alert.setTimeout(stays ? Alert.FOREVER : 3000);
        getDisplay().setCurrent(alert, AppMidlet.screen);
    }
    public void showNotice(short a0, String a1, String a2) {  }
    public void showNotice(String a0) {  }
    public void showNotice(String a0, boolean a1, boolean a2) {  }
    public void showTip(short a0) {  }
    public void startNotifier(int a0) {  }
    public void stopNotifier() {  }
    public void updateNotifier() {  }
    public static boolean inviteMode;
    public static Vector rosterNames;
    public void addMembers(RosterItem[] a0) {  }
    public void addMembership(RosterGroup a0, Contact a1) {  }
    public static void banNick(String a0, String a1) {  }
    public static void deleteRoom(String a0) {  }
    public static void dropRoom(String a0) {  }
    public static void forgetContact(String a0) {  }
    private static ChatHandler chatHandler;
    /** Holds the contact or group the next chat or message goes to. */
    public static ChatHandler getChatHandler() {
        if (chatHandler == null) {
            chatHandler = new ChatHandler();
        }
        return chatHandler;
    }
    /** The chat screen once a chat was opened, else null. */
    public static Object getChatManager() {
        return chatScreen;
    }
    private static ChatMenuScreen chatScreen;
    /** The chat screen, made (and laid out, so its chat view exists) on first use. */
    public static ChatMenuScreen getChatMenu() {
        if (chatScreen == null) {
            chatScreen = new ChatMenuScreen();
            chatScreen.relayout();
        }
        return chatScreen;
    }
    public static RosterView getRosterView() { return null; }
    public static boolean hasActiveChats() { return false; }
    public static void joinRoom(String a0) {  }
    public static void joinRoom(String a0, String a1, boolean a2, Object a3) {  }
    public static void kickNick(String a0, String a1) {  }
    public static void leaveRoom(String a0) {  }
    public void onGroupMessage(MessageElement a0) {  }
    /** Opens the chat with the contact on the chat screen: a new tab, or the one already open. */
    public void openChat(Contact contact) {
        final ChatMenuScreen chat = getChatMenu();
        ChatMenuScreen.getChatModel().select(contact);
        ChatMenuScreen.setSelectedIndex(ChatMenuScreen.noSelection);
        showScreen(chat);
    }
    /** A contact's authorization request (mode 1): accept or deny; read-only when opened from the inbox. */
    public void openChat(int mode, RosterItem requester, boolean fromNotification) {
        showScreen(new AccountScreen(mode, requester, this, !fromNotification));
    }
    /** Back from a request screen to the list it came from: 1 the contact list. */
    public void switchView(int view) {
        if (view == 1) {
            showContacts();
        }
    }
    public void openChat(String a0, int a1) {  }
    /** Shows the open chats (the chat screen), when there are any. */
    public void openChats() {
        if (chatScreen != null && ChatMenuScreen.getChats().size() > 0) {
            if (ChatMenuScreen.getChatModel().getSelected() == null) {
                ChatMenuScreen.getChatModel().select(ChatMenuScreen.getChats().elementAt(0));
            }
            showScreen(chatScreen);
        }
    }
    public void openContactPicker() {  }
    public void openContacts(int a0, Contact a1) {  }
    /** The contact screens: add a contact (2), a contact's details (4), send contacts to it (5), the pickers. */
    public void openContactScreen(int mode, RosterItem contact) {
        showScreen(new AccountScreen(mode, contact, this, false));
    }
    public void refreshChats() {  }
    /** Sends a message (type normal, not a chat) to the JID and keeps it in the sent messages. */
    public static void removeContact(String jid, String text) {
        final XmlElement message = new XmlElement("message");
        message.setAttribute("to", jid);
        message.setAttribute("type", "normal");
        final XmlElement body = new XmlElement("body");
        body.setText(escape(text));
        message.addChild(body);
        dispatchPacket(message);
        final RosterItem item = StringTable.findContact(jid);
        StringTable.storeMessage(2, new App(0, jid, item == null ? jid : item.getDisplayName(), null, true), text);
    }
    public static void renameNick(String a0, String a1, String a2) {  }
    public static void resetPresence() {  }
    public void resetRoster() {  }
    public static void sendInvitation(int a0, String a1, Object a2, int a3, Object a4, String a5) {  }
    /**
     * A chat message or a chat state (11-15) from a contact. A message opens (or joins) its chat, clears the typing
     * notice and goes back receipted (received, same id); a state is shown in the open chat.
     */
    public void setContactState(Contact contact, String body, String date, int state) {
        if (body != null && body.length() > 0) {
            final Dialog2 model = getChatMenu() != null ? ChatMenuScreen.getChatModel() : null;
            if (model.getSelected() == null) {
                model.select(contact);
            }
            ChatMenuScreen.updateChatState(contact, state);
            model.postMessage(contact, contact.getDisplayName(), body, null);
            if (receiptId != null && receiptContact == contact) {
                final MessageElement receipt = new MessageElement(contact.getFullJid());
                receipt.setAttribute("id", receiptId);
                final XmlElement received = new XmlElement("received");
                received.setAttribute("xmlns", "urn:xmpp:receipts");
                receipt.addChild(received);
                dispatchPacket(receipt);
            }
        } else if (chatScreen != null && ChatMenuScreen.containsContact(contact)) {
            ChatMenuScreen.updateChatState(contact, state);
        }
        receiptId = null;
        requestRepaint();
    }
    public static void setNickRole(String a0, String a1) {  }
    public void setRecipients(RosterItem[] a0) {  }
    public void showConversation(int a0, Conversation a1) {  }
    public void showMembers(int a0, Object a1, RosterItem[] a2) {  }
    private static Contact receiptContact;
    private static String receiptId;
    /** The id of the message just received from the contact: it is receipted once the message is shown. */
    public static void updateContactId(Contact contact, String id) {
        receiptContact = contact;
        receiptId = id;
    }
    public static void updateRoster() {  }
    public static void updateRoster(String a0, String a1, int a2, String[] a3) {  }
    public void updateRosterGroup(int a0, RosterItem a1, RosterItem[] a2) {  }
    /** The same roster change as updateRosterItem (4 = remove the contact). */
    /**
     * A subscription presence to a contact: 5 subscribe, 6 unsubscribe, 7 subscribed, 8 unsubscribed.
     * Answering a contact's request (7 or 8) takes the request off the pending ones.
     */
    /** The recipients picked (with the options chosen) go to the send screen of the action. */
    public void applyPrivacyList(int type, Vector options, boolean enabled, RosterItem[] recipients, int action) {
        openSendScreen(type, options, enabled, recipients, null, action);
    }
    /** Blocks the contacts: a privacy list that denies them (XEP-0016), made the active one. */
    public void blockContacts(RosterItem[] contacts) {
        final IqElement iq = createIq("set", nextId("privacy"));
        final XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "jabber:iq:privacy");
        final XmlElement list = new XmlElement("list");
        list.setAttribute("name", "blocked");
        for (int i = 0; i < contacts.length; i++) {
            final XmlElement item = new XmlElement("item");
            item.setAttribute("type", "jid");
            item.setAttribute("value", contacts[i].bareJid);
            item.setAttribute("action", "deny");
            item.setAttribute("order", String.valueOf(i + 1));
            list.addChild(item);
        }
        query.addChild(list);
        iq.addChild(query);
        dispatchPacket(iq);
        final IqElement active = createIq("set", nextId("privacy"));
        final XmlElement activeQuery = new XmlElement("query");
        activeQuery.setAttribute("xmlns", "jabber:iq:privacy");
        final XmlElement name = new XmlElement("active");
        name.setAttribute("name", "blocked");
        activeQuery.addChild(name);
        active.addChild(activeQuery);
        dispatchPacket(active);
        goBack();
    }
    /** The contact list's groups are drawn again (before contacts are added to one). */
    public static void refreshGroups() {
        HomeScreen.markScreenDirty();
        requestRepaint();
    }
    /** Adds the contacts to the group: a roster set with the group added to each contact's groups. */
    public static void addToGroup(String group, String[] jids) {
        for (int i = 0; i < jids.length; i++) {
            final RosterItem item = StringTable.findContact(jids[i]);
            final String[] old = item == null || item.groups == null ? new String[0] : item.groups;
            final String[] groups = new String[old.length + 1];
            System.arraycopy(old, 0, groups, 0, old.length);
            groups[old.length] = group;
            if (item != null) {
                item.groups = groups;
            }
            updateRosterItem(jids[i], item == null ? null : item.name, 0, groups);
        }
    }
    /** Invites the phone-book friends found on the network: a contact request to each. */
    public static void sendInvites(Vector contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            sendSubscription(5, ((Contact) contacts.elementAt(i)).getJid(), null, 0);
        }
    }
    private static PrivacyManager privacyManager;
    /** Takes the contacts picked for a group chat or as recipients. */
    public static PrivacyManager getPrivacyManager() {
        if (privacyManager == null) {
            privacyManager = new PrivacyManager();
        }
        return privacyManager;
    }
    /** Sends contacts to another user (XEP-0144 roster item exchange, each item to be added). */
    public static void sendContacts(RosterItem[] items, RosterItem to) {
        final MessageElement message = new MessageElement();
        message.setAttribute("to", to.bareJid);
        message.setAttribute("id", nextId("rosterx"));
        final XmlElement x = new XmlElement("x");
        x.setAttribute("xmlns", "http://jabber.org/protocol/rosterx");
        for (int i = 0; i < items.length; i++) {
            final XmlElement item = new XmlElement("item");
            item.setAttribute("action", "add");
            item.setAttribute("jid", items[i].bareJid);
            item.setAttribute("name", escape(items[i].getDisplayName()));
            for (int g = 0; items[i].groups != null && g < items[i].groups.length; g++) {
                final XmlElement group = new XmlElement("group");
                group.setText(escape(items[i].groups[g]));
                item.addChild(group);
            }
            x.addChild(item);
        }
        message.addChild(x);
        dispatchPacket(message);
    }
    public static void sendSubscription(int type, String jid, String status, int network) {
        final PresenceElement presence = new PresenceElement();
        presence.setType(type);
        presence.setAttribute("to", jid);
        dispatchPacket(presence);
        if (type == 7 || type == 8) {
            StringTable.removeRequest(jid);
        }
    }
    public static void updateSubscription(String jid, String name, int action, String[] groups) {
        updateRosterItem(jid, name, action, groups);
    }
    /** A roster set: the item's name and groups (action 0), or its removal (action 4). */
    public static void updateRosterItem(String jid, String name, int action, String[] groups) {
        final IqElement iq = createIq("set", nextId("roster"));
        final XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        final XmlElement item = new XmlElement("item");
        item.setAttribute("jid", jid);
        if (action == 4) {
            item.setAttribute("subscription", "remove");
        } else {
            if (name != null) {
                item.setAttribute("name", escape(name));
            }
            for (int i = 0; groups != null && i < groups.length; i++) {
                final XmlElement group = new XmlElement("group");
                group.setText(escape(groups[i]));
                item.addChild(group);
            }
        }
        query.addChild(item);
        iq.addChild(query);
        dispatchPacket(iq);
    }
    public static boolean connected;
    public static boolean showConnection;
    public void addListener(CommandListener2 a0) {  }
    /** Sends the user's status and status message to the contacts. */
    public static void applyStatus() {
        if (StringTable.isOnline()) {
            dispatchPacket(createPresence(StringTable.getPresence().status, StringTable.getSettings().statusMessage));
        }
        requestRepaint();
    }
    public static void checkForUpdate() {  }
    public static void clearSession() {  }
    public void closeConnection() {  }
    public static void fetchProxySettings() {  }
    private static ActionHandler actionHandler;
    /** Opens and edits profiles (a contact's, or the user's status message and nickname). */
    public static ActionHandler getActionHandler() {
        if (actionHandler == null) {
            actionHandler = new ActionHandler();
        }
        return actionHandler;
    }
    public static Dispatcher getDispatcher() { return null; }
    public static KeyDispatcher getKeyDispatcher() { return null; }
    public static String getProxyAddress(IqElement a0) { return null; }
    public static long getTimeout() { return 0; }
    public long getTimeoutMillis() { return 0; }
    public static Timer getTimer() { return null; }
    public static String getUpdateUrl(IqElement a0) { return null; }
    public static String getUpdateVersion(IqElement a0) { return null; }
    public void launch(int a0, Object a1, int a2) {  }
    public static void loginService(String a0, String a1, String a2) {  }
    public void offerUpdate(String a0, String a1) {  }
    public static void performAction(Contact contact, Object text, int state, boolean a3) {
        performAction(contact, (String) text, state, a3, null);
    }
    private static final String[] CHAT_STATES = {"active", "composing", "paused", "inactive", "gone"};
    /** Sends the contact a chat message: the text (or none) with the chat state (11 active ... 15 gone) and the id. */
    public static void performAction(Contact contact, String text, int state, boolean a3, String id) {
        if (!StringTable.isOnline()) {
            return;
        }
        final MessageElement message = new MessageElement(contact.getFullJid(), text == null ? null : escape(text));
        message.setAttribute("type", "chat");
        if (id != null) {
            message.setAttribute("id", id);
        }
        final XmlElement chatState = new XmlElement(CHAT_STATES[state - 11]);
        chatState.setAttribute("xmlns", "http://jabber.org/protocol/chatstates");
        message.addChild(chatState);
        dispatchPacket(message);
    }
    public void processResult(IqElement a0) {  }
    /** Closes the program. */
    public static void quit() {
        AppMidlet.exitApp();
    }
    public static void refreshServices() {  }
    public void removeListener(ChatMenuScreen a0) {  }
    public static void removeService(String a0) {  }
    public static void requestNetworks(String a0) {  }
    public static void requestServiceInfo(String a0) {  }
    public void resetConnection(boolean a0) {  }
    /** Signs out, back to the welcome form. */
    public void resetSession() {
        StringTable.signOut();
        showScreen(8);
    }
    public static void saveProxy(String a0) {  }
    public void sendAction2(int a0, Object a1, boolean a2, RosterItem[] a3, Object a4, long a5) {  }
    public static void sendCommand(Contact a0, Object a1, short a2, boolean a3) {  }
    public static void sendMessage(String a0, String a1) {  }
    public static void sendPhoneRequest(String a0, String a1, String a2, String a3) {  }
    public static void sendSupportRequest() {  }
    public static void setRoleModerator(String a0) {  }
    public static void setRoleNone(String a0) {  }
    public static void setRoleParticipant(String a0) {  }
    public static void setRoleVisitor(String a0) {  }
    /** The connection gave up: the status screen in that state. */
    public void setStatus(short state, boolean keep) {
        setState(state, keep);
    }
    public void startAction(int a0, int a1) {  }
    public static void stopServices() {  }
    public void cancelPending() {  }
    public static void clearChatState() {  }
    public static void clearInput() {  }
    public static void clearLabels() {  }
    public void clearState() {  }
    public static Object getDefaultAccount() { return null; }
    public String getPlatformName() { return null; }
    public static void handleError(IqElement a0) {  }
    public void openSettings(int a0) {  }
    public static void resetRecent(boolean a0) {  }
    public static void resetScreen() {  }
    public static void resetState() {  }
    public static void savePhoneSettings(String a0, String a1) {  }
    public void selectAccount(Object a0) {  }
    public void showRegistration() {  }
    public static ChatSession currentScreen;
    public static BaseScreen currentScreen() {
        return AppScreen.getCurrent();
    }
    public Object getActivePopup() { return null; }
    public int getAvailableHeight() { return 0; }
    public Controller3 getController() { return null; }
    public Object getCurrentDialog() { return null; }
    public static BaseScreen getCurrentScreen() {
        return AppScreen.getCurrent();
    }
    public static LabeledValue[] getLabeledValues() { return null; }
    public static MenuHelper getMainScreen() { return null; }
    public static PopupManager getPopupManager() { return null; }
    public static int getTopInset() { return 0; }
    public boolean isBusy() { return false; }
    public void onMessageDelivery(MessageElement a0) {  }
    public void onScrollStarted() {  }
    public void onScrollStopped() {  }
    public void openAddon() {  }
    /**
     * Asks for the text of a message (type normal, not a chat: ChatSession.currentMode 2) in a phone text box and
     * sends it to the contact, or to each member of the group.
     */
    public void composeMessage(final Object to) {
        getDisplay().setCurrent(new EditableTextBox(StringTable.getString((short) 462), "", 1000, TextField.ANY, this,
                new TextResultListener() {
                    public void onResult(String text) {
                        if (text == null || text.length() == 0) {
                            return;
                        }
                        if (to instanceof Contact) {
                            removeContact(((Contact) to).getJid(), text);
                        } else if (to instanceof RosterGroup) {
                            final Vector members = ((RosterGroup) to).getMembers();
                            for (int i = 0; i < members.size(); i++) {
                                removeContact(((RosterItem) members.elementAt(i)).bareJid, text);
                            }
                        }
                    }
                }, true, null, null, false));
    }

    /** Shows a stored message (1 inbox, 2 sent); from a notification its Back returns to the screen before. */
    public void openItem(int type, App message, boolean fromNotification) {
        showScreen(new AccountChooser(type, message, fromNotification));
    }
    public void openLink(String a0, int a1) {  }
    /** The inbox list: 1 messages, 2 sent, 5 requests, 6 files, 7 voice messages, 8 all. */
    public void openList(int mode, boolean fromMenu) {
        showScreen(new ItemListScreen(mode, null, fromMenu));
    }
    public void openScreen(int a0, Object a1, int a2) {  }
    public void openSearch(String a0, int a1) {  }
    public void openSection(int a0) {  }
    public void openSendScreen(int a0, Vector a1, boolean a2, RosterItem[] a3, Object a4, long a5) {  }
    /** The message templates: 1 manage (add, edit, delete). */
    public void openTemplates(int mode, Template template) {
        showScreen(new PageListScreen(mode, null));
    }
    public void promptPushSms() {  }
    public void refreshChatInfo() {  }
    public void refreshUi() {  }
    public static void repaintMenu() {  }
    public static void setBusy(boolean a0) {  }
    public static void setBusy(boolean a0, boolean a1) {  }
    public static void setInputEnabled(boolean a0) {  }
    public static void setReady(boolean a0) {  }
    public void setRedraw(boolean a0) {  }
    public void setSuspended(boolean a0) {  }
    /** The template picker (2): the chosen template, or null on Back, goes to the listener. */
    public void showChoice(int mode, TextEntryListener listener) {
        showScreen(new PageListScreen(mode, listener));
    }
    public void showConfirmation(int type, HomeScreen listener) {
        showInfo(new InfoScreen(type, listener));
    }
    /** The phone text box for a chat line; the text goes to the chat screen (templates with options, smileys with attach). */
    public void showDialog(Object owner, ChatMenuScreen listener, String title, Object text, int maxChars, int constraints,
            boolean hasOptions, Object label, Object hint, Object attach) {
        getDisplay().setCurrent(new EditableTextBox(title, (String) text, maxChars, constraints, this, listener, hasOptions,
                (String) label, (String) hint, attach != null));
    }
    public void showDialog(int a0, String a1, String a2, String a3, BaseScreen a4) {  }
    public void showError(String a0, boolean a1, boolean a2) {  }
    public void showInfo() {  }
    /** Opens the confirmed link (pendingText) in the phone's browser. */
    public void showInputBox(boolean a0) {
        closeDialog();
        if (pendingText != null) {
            try {
                midlet.platformRequest((String) pendingText);
            } catch (Exception e) {
            }
            pendingText = null;
        }
    }
    public static void showItem(int a0) {  }
    public void showList() {  }
    public void showMain() {  }
    public void showMainScreen() {  }
    public void showMenu(int a0) {  }
    public void showMessage(ChatMenuScreen a0, Contact a1, String a2, String a3) {  }
    public void showMessage(ChatMenuScreen a0, String a1) {  }
    public void showMessage(int type, Object account, Object title, String message, HomeScreen listener) {
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, (String) title, message, listener));
    }
    public void showMessage(int type, Object account, String message, BaseScreen listener) {
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, message, (CommandListener2) listener));
    }
    /** The screen that takes the answer of a message shown once its own screen is gone: the contact list. */
    public static BaseScreen getDefaultListener() {
        return HomeScreen.getInstance();
    }
    public void showMessage(String a0, boolean a1, boolean a2) {  }
    public void showMessageForItem(Object a0) {  }
    public void showPopup(short a0) {  }
    public void showProgress(int a0, Object a1, Object a2, String a3, ChatMenuScreen a4) {  }
    public void showPrompt(int type, Object account, String message, ChatMenuScreen listener) {
        showDialog(type, account, message, listener);
    }
    public void showQuestion(int type, Object account, String message, HomeScreen listener) {
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, message, listener));
    }
    public void showScreen(int a0, Object a1) {  }
    public void showSubScreen(int a0, int a1) {  }
    public String body;
    public boolean cameraSupported;
    public boolean confirmed;
    public String content;
    public String from;
    public boolean groupChatEnabled;
    public String itemId;
    public String jid;
    public int kind;
    public String label;
    public String mediaType;
    public String password;
    public Object pendingScreen;
    public Object pendingText;
    public boolean read;
    public String sender;
    public Object server;
    public String stamp;
    public String subtitle;
    public boolean supportsGps;
    public String targetJid;
    public String title;
    public int type;
    public Object value;
    /** A stored message (inbox or sent): its type (0 until it is stored), the other side's JID and name, its time, read or not. */
    public App(int type, String jid, String name, String stamp, boolean read) {
        this.type = type;
        this.jid = jid;
        this.from = jid;
        this.title = name;
        this.sender = name;
        this.stamp = stamp;
        this.read = read;
    }
    public ContactListView getChatScreen() { return null; }
}
