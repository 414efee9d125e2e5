package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class App implements PromptListener {
    /** The answer to a dialog the app itself listens to: a saved file's address (53) opens in the browser. */
    public void onCommand(int screenType) {
        closeDialog();
        if (screenType == 53 && pendingPath != null) {
            try {
                midlet.platformRequest(pendingPath);
            } catch (Exception e) {
            }
            pendingPath = null;
        }
    }

    public void onTimeout(int screenType) {
        closeDialog();
    }

    public void onCancel(int screenType) {
        closeDialog();
    }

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
            AppScreen.showScreen(new SettingsForm(id, -1));
        } else if (id == 16) {
            setState((short) 16, false);
        } else {
            AppScreen.showScreen(AccountFormScreen.getInstance(id));
        }
    }

    /** The language list: 1 on the first start, 2 once a language is loaded. */
    public void switchScreen(int mode) {
        StatusScreen.getInstance(this).setAnimating(false);
        AppScreen.showScreen(new LanguageScreen(mode));
    }

    /** Goes on with the built-in default language. */
    public void proceed() {
        StringTable.storeLanguagePack(new byte[0]);
        restart();
    }

    /** Starts over from the splash with the stored language. */
    public void restart() {
        showScreen(getInitialScreen());
    }

    /** Signed in, a SettingsScreen state (7 the hub, 8 the hub after a change of language or fonts). */
    public void showScreen(short state) {
        if (StringTable.isOnline()) {
            showSettings(state);
        } else {
            showScreen((int) state);
        }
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
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, message, (PromptListener) listener));
    }

    public void showAlert(int type, Object account, String message, BaseScreen listener) {
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, message, (PromptListener) listener));
    }

    public void showConfirm(int type, AccountFormScreen listener) {
        showInfo(new InfoScreen(type, listener));
    }

    public void openScreen(int type, Object listener) {
        showInfo(new InfoScreen(type, (PromptListener) listener));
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
        if (StringTable.isOnline() && (screen instanceof ContactScreen || screen instanceof GroupsScreen
                || screen instanceof ChatRoomScreen || screen instanceof MessageScreen)) {
            // a contact, groups or chat rooms screen (or a message over it), or a message opened from the notice, is left for the contact list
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

    /** The screen below the current screen's title bar, its soft-key bar included (CheckList takes that bar off for its rows). */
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

    /** A new account: the old one's phone book (its store NPhnLst is gone) and chat rooms are forgotten. */
    public void clearCaches() {
        phoneBook = null;
        phoneBookRest = null;
        rooms.clear();
    }

    public static void handleOutOfMemory(String where) {
        logError(where);
    }

    public static void onOutOfMemory(String where) {
        logError(where);
    }

    /** The chat screen when it is the current screen; its input line follows the text box. */
    public static ChatScreen getContactListView() {
        final BaseScreen current = getCurrentScreen();
        return current instanceof ChatScreen ? (ChatScreen) current : null;
    }

    /** The text box a picker (templates, smileys) was opened from: shown again, with the choice, when the picker closes. */
    private static EditableTextBox pickerBox;

    /** Opens the template picker (2) for a text box; the chosen template goes back to it. */
    public void openSelector(int mode, TemplateListener listener) {
        pickerBox = listener instanceof EditableTextBox ? (EditableTextBox) listener : null;
        showChoice(mode, listener);
    }
    /** Opens the smiley list (1) for the text box shown (the chat's, while the phone shows the box's command menu); the chosen smiley's code goes back to it. */
    public void openAttachMenu(int mode) {
        final Displayable shown = getDisplay().getCurrent();
        pickerBox = shown instanceof EditableTextBox ? (EditableTextBox) shown : chatBox;
        showScreen(new SmileysScreen(mode));
    }

    /** The text box the smiley list was opened from. */
    public static EditableTextBox getTextResultListener() {
        return pickerBox;
    }

    // ---- the XMPP stream: what is sent and how what arrives is told apart

    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static ServerConnectionController connection;
    private static ScreenArea bosh;
    private static int packetCounter;

    /** The connection, its socket transport and its BOSH transport, from the controller that made them. */
    public static void registerControllers(ServerConnectionController controller, ChatSession socket, ScreenArea boshTransport) {
        connection = controller;
        socketTransport = socket;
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
            final XmppStream stream = ChatSession.connectionOf(socketTransport);
            if (stream != null) {
                stream.sendElement(packet);
                socketTransport.flush();
            }
        }
    }

    /** The media store (files, photos, voice messages, avatars): one namespace for its requests and answers. */
    public static final String MEDIA_NS = "urn:talkwave:media";

    /** A media store request: an iq with one child of the namespace, one attribute and its text. */
    static XmlElement createMediaRequest(String type, String name, String attribute, String value, String text) {
        final IqElement iq = createIq(type, nextId("media"));
        final XmlElement child = new XmlElement(name);
        child.setAttribute("xmlns", MEDIA_NS);
        if (attribute != null) {
            child.setAttribute(attribute, value);
        }
        if (text != null) {
            child.setText(text);
        }
        iq.addChild(child);
        return iq;
    }

    private static XmlElement createUpload(String name, String size, String requestId) {
        final XmlElement iq = createMediaRequest("set", "upload", "req", requestId, null);
        final XmlElement upload = iq.getChild("upload");
        upload.setAttribute("name", escape(name));
        upload.setAttribute("size", size);
        return iq;
    }

    private static void addRecipients(XmlElement parent, RosterItem[] recipients) {
        for (int i = 0; recipients != null && i < recipients.length; i++) {
            final XmlElement to = new XmlElement("to");
            to.setText(recipients[i].bareJid);
            parent.addChild(to);
        }
    }

    /** Announces a file (a voice message when audio, its length in ms) for the recipients; its bytes follow. */
    public static void sendMedia(RosterItem[] recipients, String name, String size, String caption, String requestId, boolean audio, long duration) {
        final XmlElement iq = createUpload(name, size, requestId);
        final XmlElement upload = iq.getChild("upload");
        if (audio) {
            upload.setAttribute("audio", "true");
            upload.setAttribute("duration", String.valueOf(duration / 1000));
        }
        if (caption != null && caption.trim().length() > 0) {
            final XmlElement text = new XmlElement("caption");
            text.setText(escape(caption.trim()));
            upload.addChild(text);
        }
        addRecipients(upload, recipients);
        dispatchPacket(iq);
    }

    /** Announces the user's new avatar picture; its bytes follow. */
    public static void startAvatarUpload(String name, String size, String requestId) {
        final XmlElement iq = createUpload(name, size, requestId);
        iq.getChild("upload").setAttribute("avatar", "true");
        dispatchPacket(iq);
    }

    /** The store gave the upload a folder: the upload goes into it ("saf" store and forward, "avatar"). */
    public static void notifyMedia(String folder, String requestId) {
        final XmlElement iq = createMediaRequest("set", "notify", "source", requestId, null);
        iq.getChild("notify").setAttribute("folder", folder);
        dispatchPacket(iq);
    }

    public static void forwardMedia(RosterItem[] recipients, String itemId) {
        final XmlElement iq = createMediaRequest("set", "forward", "item", itemId, null);
        addRecipients(iq.getChild("forward"), recipients);
        dispatchPacket(iq);
    }

    public static void saveMedia(String itemId) {
        dispatchPacket(createMediaRequest("set", "save", "item", itemId, null));
    }

    public static void deleteMedia(String itemId) {
        dispatchPacket(createMediaRequest("set", "delete", "item", itemId, null));
    }

    /** Asks for a file of the store; its size, chunks and end come as pushes, each answered. */
    public static void startDownload(String itemId) {
        dispatchPacket(createMediaRequest("set", "download", "item", itemId, null));
    }

    /** Answers a push of the store: a result, or an error when the client gives the download up. */
    private static void answerPush(String id, boolean abort) {
        final IqElement iq = createIq(abort ? "error" : "result", id);
        if (abort) {
            final XmlElement error = new XmlElement("error");
            error.setAttribute("type", "cancel");
            iq.addChild(error);
        }
        dispatchPacket(iq);
    }

    public static void acknowledge(String id) {
        answerPush(id, false);
    }

    public static void setDownloadState(String id, boolean abort) {
        answerPush(id, abort);
    }

    public static void setChunkState(String id, boolean abort) {
        answerPush(id, abort);
    }

    public static void setPendingState(String id, boolean abort) {
        answerPush(id, abort);
    }

    private static XmlElement mediaChild(ResponseData data) {
        final Vector children = data.getIq().getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            final XmlElement child = (XmlElement) children.elementAt(i);
            if (MEDIA_NS.equals(child.getAttribute("xmlns"))) {
                return child;
            }
        }
        return null;
    }

    public static boolean isFolderReply(ResponseData data) { return data.getMedia("folder") != null; }
    public static boolean isSendReply(ResponseData data) { return data.getMedia("send") != null; }
    public static boolean isNotifyReply(ResponseData data) { return data.getMedia("notify") != null; }
    public static boolean isGroupReply(ResponseData data) { return data.getMedia("stored") != null; }
    public static boolean isPathReply(ResponseData data) { return data.getMedia("path") != null; }
    public static boolean isSendErrorReply(ResponseData data) { return data.getMedia("failed") != null; }
    public static boolean isForwardReply(ResponseData data) { return data.getMedia("forwarded") != null; }
    public static boolean isSizeReply(ResponseData data) { return data.getMedia("size") != null; }
    public static boolean isChunkReply(ResponseData data) { return data.getMedia("chunk") != null; }
    public static boolean isEndReply(ResponseData data) { return data.getMedia("end") != null; }
    public static boolean isErrorReply(ResponseData data) { return data.getMedia("error") != null; }

    /** The upload (or item) an answer of the store is about. */
    public static String getSourceId(ResponseData data) {
        final XmlElement child = mediaChild(data);
        return child == null ? null : child.getAttribute("source");
    }

    public static String getSourcePath(ResponseData data) {
        return data.getMedia("path").getText();
    }

    public static long parseSize(ResponseData data) {
        return Long.parseLong(data.getMedia("size").getText().trim());
    }

    public static char parseChunkChar(ResponseData data) {
        return (char) Integer.parseInt(data.getMedia("chunk").getAttribute("seq"));
    }

    public static String getChunkData(ResponseData data) {
        return data.getMedia("chunk").getText();
    }

    /** The store refused the request (too big, unknown recipients): an error of type modify. */
    public static boolean isCancelReply(ResponseData data) {
        final XmlElement error = data.getIq().getChild("error");
        return error != null && "modify".equals(error.getAttribute("type"));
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
        final XmlElement auth = element("auth", SASL);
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
        final XmlElement compress = element("compress", "http://jabber.org/protocol/compress");
        final XmlElement child = new XmlElement("method");
        child.setText(method);
        compress.addChild(child);
        return compress;
    }

    /** The answer to a DIGEST-MD5 challenge (RFC 2831); the second challenge (rspauth) gets an empty response. */
    public static XmlElement buildChallengeReply(XmlElement challenge) {
        final XmlElement response = element("response", SASL);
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

    /** An element in its namespace. */
    private static XmlElement element(String name, String xmlns) {
        final XmlElement element = new XmlElement(name);
        element.setAttribute("xmlns", xmlns);
        return element;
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
        final XmlElement bind = element("bind", "urn:ietf:params:xml:ns:xmpp-bind");
        iq.addChild(bind);
        return iq;
    }

    public static IqElement createSession() {
        final IqElement iq = createIq("set", "sess");
        final XmlElement session = element("session", "urn:ietf:params:xml:ns:xmpp-session");
        iq.addChild(session);
        return iq;
    }

    public static IqElement createRosterRequest() {
        final IqElement iq = createIq("get", "roster");
        final XmlElement query = element("query", "jabber:iq:roster");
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
        final Account own = StringTable.getCurrentAccount();
        if (own != null && own.nickname != null && own.nickname.length() > 0) {
            // the own nickname (XEP-0172), shown to the contacts
            final XmlElement nick = element("nick", "http://jabber.org/protocol/nick");
            nick.setText(escape(own.nickname));
            presence.addChild(nick);
        }
        final XmlElement priority = new XmlElement("priority");
        priority.setText("1");
        presence.addChild(priority);
        final XmlElement caps = element("c", "http://jabber.org/protocol/caps");
        caps.setAttribute("node", ServerConnectionController.userAgent);
        final StringBuffer ext = new StringBuffer();
        for (int i = 0; i < ServerConnectionController.namespaces.length; i++) {
            ext.append(i == 0 ? "" : " ").append(ServerConnectionController.namespaces[i]);
        }
        if (notifyCapability != null) {
            ext.append(' ').append(notifyCapability);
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
            roster[i] = contact.getRosterItem();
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
        final XmlElement condition = element("service-unavailable", "urn:ietf:params:xml:ns:xmpp-stanzas");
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

    private static final AvatarCache avatarCache = new AvatarCache();

    public static AvatarCache getAvatarCache() {
        return avatarCache;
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
    /** Asks which of the phone book's entries uploaded by the account (its JID) are on the network. */
    public static IqElement createPhoneBookRosterRequest(String ownJid) {
        final IqElement iq = createIq("get", nextId("pbr"));
        iq.setAttribute("from", ownJid);
        iq.addChild(element("phonebookroster", "talkwave:phonebook"));
        return iq;
    }
    /** The exchanged roster items (rosterx) of one action (add, the default; modify; delete), or null when there are none. */
    public static RosterItem[] extractItems(Vector items, String action) {
        final Vector found = new Vector();
        for (int i = 0; items != null && i < items.size(); i++) {
            final XmlElement item = (XmlElement) items.elementAt(i);
            final String itemAction = item.getAttribute("action");
            if (item.getAttribute("jid") != null && action.equals(itemAction == null ? "add" : itemAction)) {
                found.addElement(new RosterItem(item.getAttribute("jid"), item.getAttribute("name"), childTexts(item, "group")));
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        final RosterItem[] result = new RosterItem[found.size()];
        found.copyInto(result);
        return result;
    }
    /** The own phone number of a talkwave:phone answer (the "find friends" prefix), or null. */
    public static String extractPrefix(IqElement iq) {
        return getField(iq, "number");
    }
    /** The item elements of a roster item exchange (XEP-0144: x in http://jabber.org/protocol/rosterx) in a message or iq, or null. */
    public static Vector extractRosterItems(XmlElement packet) {
        final Vector xs = packet.getChildrenNamed("x");
        for (int i = 0; xs != null && i < xs.size(); i++) {
            final XmlElement x = (XmlElement) xs.elementAt(i);
            if ("http://jabber.org/protocol/rosterx".equals(x.getAttribute("xmlns"))) {
                final Vector items = x.getChildrenNamed("item");
                return items == null || items.isEmpty() ? null : items;
            }
        }
        return null;
    }
    /** The type of a message's error, numbered as getErrorType (3 modify). */
    public static int getErrorCategory(MessageElement message) {
        return getErrorType(message);
    }
    /** The code of a stanza's error (its error/@code), 0 when it has none. */
    public static int getErrorCode(Object stanza) {
        final XmlElement error = ((XmlElement) stanza).getChild("error");
        return error == null ? 0 : parseNumber(String.valueOf(error.getAttribute("code")));
    }
    /** The type of a stanza's error: 1 cancel, 2 auth, 3 modify, 4 wait, 5 continue, 0 none. */
    public static int getErrorType(XmlElement stanza) {
        final XmlElement error = stanza.getChild("error");
        final String type = error == null ? null : error.getAttribute("type");
        final String[] types = {"cancel", "auth", "modify", "wait", "continue"};
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(type)) {
                return i + 1;
            }
        }
        return 0;
    }
    /**
     * What a chat room answer is: 0 a page of rooms, 1 in a room just made (to be configured), 2 in the room
     * (also a refused entry for the room limit); -1 anything else.
     */
    public static int getResultCode(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        if (query != null && "http://jabber.org/protocol/disco#items".equals(query.getAttribute("xmlns"))) {
            return 0;
        }
        if (iq.getType() == 4) {
            return getErrorType(iq) == 1 && getErrorCode(iq) == 11 ? 2 : -1;
        }
        if (String.valueOf(iq.getAttribute("id")).startsWith("roomcfg")) {
            return 2;
        }
        if ("roomjoin".equals(iq.getAttribute("id"))) {
            return hasStatus(iq.getChild("x"), "201") ? 1 : 2;
        }
        return -1;
    }
    /** The kind of message the error came back on, numbered as MessageElement.getType (5 error). */
    public static int getErrorKind(MessageElement message) {
        return message.getType();
    }
    /** The condition of a stanza's error (its first child other than text, e.g. item-not-found), or null. */
    public static String getErrorReason(XmlElement stanza) {
        final XmlElement error = stanza.getChild("error");
        final Vector conditions = error == null ? null : error.getChildren();
        for (int i = 0; conditions != null && i < conditions.size(); i++) {
            final XmlElement condition = (XmlElement) conditions.elementAt(i);
            if (!"text".equals(condition.name)) {
                return condition.name;
            }
        }
        return null;
    }
    /** The text of an answer's error (error/text), or null. */
    public static String getErrorText(IqElement iq) {
        final XmlElement error = iq.getChild("error");
        final XmlElement text = error == null ? null : error.getChild("text");
        return text == null ? null : text.getText();
    }
    /** A field of a gateway's registration answer (jabber:iq:register, e.g. username), or null. */
    public static String getField(IqElement iq, String name) {
        final XmlElement query = iq.getChild("query");
        final XmlElement field = query == null ? null : query.getChild(name);
        return field == null ? null : field.getText();
    }
    /** My files in the store's list: each a ScreenArea (item id, name, sender, type, size, caption, length in s, date). */
    public static Vector getItems(IqElement iq) {
        final Vector files = new Vector();
        final XmlElement items = new ResponseData(iq).getMedia("items");
        final Vector all = items == null ? null : items.getChildrenNamed("item");
        for (int i = 0; all != null && i < all.size(); i++) {
            final XmlElement item = (XmlElement) all.elementAt(i);
            final XmlElement caption = item.getChild("caption");
            final ScreenArea file = new ScreenArea(item.getAttribute("name"), false, null, item.getAttribute("size"),
                    caption == null ? null : caption.getText());
            file.itemId = item.getAttribute("item");
            file.fileName = item.getAttribute("name");
            file.name = item.getAttribute("from");
            file.mediaType = item.getAttribute("type");
            file.nickname = item.getAttribute("date");
            try {
                file.duration = item.getAttribute("duration") == null ? 0 : Integer.parseInt(item.getAttribute("duration"));
            } catch (NumberFormatException e) {
                file.duration = 0;
            }
            files.addElement(file);
        }
        return files;
    }
    /** The text of an error answer (error/text), or null. */
    public static String getMessage(IqElement iq) {
        return getErrorText(iq);
    }
    /** The room (or group chat) a message comes from: the name of its JID. */
    public static String getMessageFrom(MessageElement message) {
        final String from = message.getAttribute("from");
        return from.indexOf('@') == -1 ? from : from.substring(0, from.indexOf('@')).toLowerCase();
    }
    /** The participants' nicks of the answer. */
    public static String[] getNickList(IqElement iq) {
        return nicksOf(iq);
    }
    /** The nickname a message carries (isNickChange), or null. */
    public static String getNickname(MessageElement message) {
        final XmlElement nick = message.getChild("nick");
        return nick == null || nick.getText() == null || nick.getText().length() == 0 ? null : nick.getText();
    }
    /** The members' nicks of the answer; their JIDs are the marks as they are (rosterNames) and as the user changes them. */
    public static String[] getPreselectNicks(IqElement iq) {
        final String[] nicks = nicksOf(iq);
        for (int i = 0; nicks != null && i < nicks.length; i++) {
            rosterNames.addElement(nicks[i].toLowerCase() + "@" + StringTable.getDomain());
            ChatScreen.joinedRooms.addElement(nicks[i].toLowerCase() + "@" + StringTable.getDomain());
        }
        return nicks;
    }
    /** The code of an answer's error (error/@code), 0 when it has none. */
    public static int getResponseCode(XmlElement answer) {
        return getErrorCode(answer);
    }
    /** Who invited the user to a group chat (XEP-0045 muc#user invite/@from, a bare JID). */
    public static String getRoomJid(MessageElement message) {
        final XmlElement x = message.getChild("x");
        final XmlElement invite = x == null ? null : x.getChild("invite");
        final String from = invite == null ? null : invite.getAttribute("from");
        return from == null || from.indexOf('/') == -1 ? from : from.substring(0, from.indexOf('/'));
    }
    /** The server's list of services (refreshServices): the gateways found become the supported networks. */
    public void handleIqRequest(IqElement iq, int type) {
        final XmlElement query = iq.getChild("query");
        final Vector items = query == null || type != 3 ? null : query.getChildrenNamed("item");
        if (items == null) {
            return;
        }
        final Vector hosts = new Vector();
        for (int i = 0; i < items.size(); i++) {
            hosts.addElement(((XmlElement) items.elementAt(i)).getAttribute("jid"));
        }
        final String before = String.valueOf(Resources.getSupportedServices());
        Resources.initSupportedServices(hosts);
        final BaseScreen current = AppScreen.getCurrent();
        // a communities list on show is built again when its networks changed (or were still loading)
        if (current instanceof SettingsScreen && (SettingsScreen.getState() == 3 || SettingsScreen.getState() == 4)
                && !before.equals(String.valueOf(Resources.getSupportedServices()))) {
            current.reset();
        }
        requestRepaint();
    }
    /** The answer of a gateway to requestServiceInfo / loginService / removeService (jabber:iq:register). */
    public static boolean isAccountResponse(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        return String.valueOf(iq.getAttribute("id")).startsWith("gwreg")
                || query != null && "jabber:iq:register".equals(query.getAttribute("xmlns"));
    }
    /** A contact's new nickname (XEP-0172: a nick in http://jabber.org/protocol/nick) in a message without text. */
    public static boolean isNickChange(MessageElement message) {
        final XmlElement nick = message.getChild("nick");
        return nick != null && "http://jabber.org/protocol/nick".equals(nick.getAttribute("xmlns"))
                && message.getChildText("body").length() == 0;
    }
    /** A receipt without text in the legacy message events (XEP-0022 jabber:x:event: offline or delivered, with the id). */
    public static boolean isDeliveryReceipt(MessageElement message) {
        final Vector xs = message.getChildrenNamed("x");
        for (int i = 0; xs != null && i < xs.size(); i++) {
            final XmlElement x = (XmlElement) xs.elementAt(i);
            if ("jabber:x:event".equals(x.getAttribute("xmlns")) && x.getChild("id") != null
                    && (x.getChild("offline") != null || x.getChild("delivered") != null)) {
                return message.getChildText("body").length() == 0;
            }
        }
        return false;
    }
    /** An answer that carries something: an error's details, or the location a contact's device reports. */
    public static boolean isError(IqElement iq) {
        return iq.getChild("error") != null || iq.getChild("geoloc") != null;
    }
    /** A message of type error that carries no error condition: a notice of the server, shown as it is. */
    public static boolean isErrorNotice(MessageElement message) {
        return message.getErrorChild() == null;
    }
    public static boolean isGlobalResponse(IqElement iq) { return false; }
    /** An invitation to a group chat: a room's message with a muc#user invite. */
    public static boolean isGroupInvite(MessageElement message) {
        final XmlElement x = message.getChild("x");
        return x != null && "http://jabber.org/protocol/muc#user".equals(x.getAttribute("xmlns")) && x.getChild("invite") != null
                && String.valueOf(message.getAttribute("from")).indexOf("@conference.") != -1;
    }
    /** The gateway's registration answer says the user's account there is linked (registered). */
    public static boolean isLinked(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        return query != null && query.getChild("registered") != null;
    }
    /**
     * A media store notice (a file or voice message sent to the user: file of urn:talkwave:media): it is kept as a
     * pending file (6, NIncomingFile) or voice message (7, NVcclps) and the user is notified. False for other messages.
     */
    public static boolean isMessageHandled(MessageElement message) {
        final XmlElement file = message.getChild("file");
        if (file == null || !MEDIA_NS.equals(file.getAttribute("xmlns")) || file.getAttribute("item") == null) {
            return false;
        }
        final String from = file.getAttribute("from") != null ? file.getAttribute("from") : String.valueOf(message.getAttribute("from"));
        final RosterItem contact = StringTable.findContact(from);
        final App item = new App(0, from, contact == null ? from : contact.getDisplayName(), message.getDelayStamp(), false);
        item.targetJid = from;
        item.itemId = file.getAttribute("item");
        item.content = file.getAttribute("size");
        item.subtitle = file.getChild("caption") == null ? null : file.getChild("caption").getText();
        item.mediaType = file.getAttribute("type");
        item.kind = parseNumber(String.valueOf(file.getAttribute("duration")));
        final int kind = "voicemessage".equals(item.mediaType) ? 7 : 6;
        StringTable.storeMessage(kind, item, file.getAttribute("name"));
        notificationType = kind;
        getInstance().alertUser();
        HomeScreen.markScreenDirty();
        requestRepaint();
        return true;
    }
    /** The room's answer with its participants' nicks. */
    public static boolean isNickListResponse(IqElement iq) {
        return answers(iq, "nicks");
    }
    /** A headline of the server itself (from the bare domain: the account's status, the message of the day). */
    public static boolean isNotification(MessageElement message) {
        return message.getType() == 4 && StringTable.getDomain().equalsIgnoreCase(String.valueOf(message.getAttribute("from")));
    }
    /** The answer to createPhoneBookRosterRequest: the phone book's entries on the network. */
    public static boolean isPhonebookRoster(IqElement iq) {
        return answers(iq, "pbr");
    }
    /** The answer to the phone book's upload (setLabeledValues). */
    public static boolean isPhonebookUpdate(IqElement iq) {
        return answers(iq, "pbup");
    }
    /** The room's answer with its members (the marked nicks). */
    public static boolean isPreselectResponse(IqElement iq) {
        return answers(iq, "members");
    }
    /** The answer to fetchEmail (the e-mail address). */
    public static boolean isEmailResponse(IqElement iq) {
        return String.valueOf(iq.getAttribute("id")).startsWith("emailget");
    }
    /** The answer to saveEmail: the address is stored (a result, not an error). */
    public static boolean isEmailSaved(IqElement iq) {
        return iq.getType() == 3 && String.valueOf(iq.getAttribute("id")).startsWith("emailset");
    }
    /** A line of a chat room or group chat (type groupchat from room/nick, with a body). */
    public static boolean isRoomMessage(MessageElement message) {
        final String from = message.getAttribute("from");
        return message.getType() == 3 && message.getChildText("body") != null && from != null
                && from.indexOf("@conference.") != -1 && from.indexOf('/') != -1;
    }
    /** An iq set with a roster item exchange (rosterx), e.g. a gateway's contacts. */
    public static boolean isRosterResult(IqElement iq) {
        return extractRosterItems(iq) != null;
    }
    /** The answer to requestNetworks: the operator list. */
    public static boolean isServiceListResponse(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        return query != null && "talkwave:operators".equals(query.getAttribute("xmlns"));
    }
    /** The answer to refreshServices (the server's services), taken by the App itself (handleIqRequest). */
    public static boolean isServicesResult(IqElement iq) {
        return String.valueOf(iq.getAttribute("id")).startsWith("services");
    }
    /** The answer to sendPhoneRequest / savePhoneSettings: the phone number and operator stored. */
    public static boolean isSettingsResponse(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        return String.valueOf(iq.getAttribute("id")).startsWith("phone")
                || query != null && "talkwave:phone".equals(query.getAttribute("xmlns"));
    }
    /** An answer that succeeded with content: the media store's list of my files (items), or the push-SMS notify state. */
    public static boolean isSuccess(Object answer) {
        final IqElement iq = answer instanceof ResponseData ? ((ResponseData) answer).getIq()
                : answer instanceof IqElement ? (IqElement) answer : null;
        return iq != null && iq.getType() == 3
                && (new ResponseData(iq).getMedia("items") != null || pushSmsChild(iq, "notify") != null);
    }
    /** A message carrying roster items (rosterx: contacts sent by a contact); SCC's branch for it takes them. */
    public static boolean isRosterExchange(MessageElement message) {
        return extractRosterItems(message) != null;
    }
    /** The answer to sendSupportRequest. */
    public static boolean isSupportResponse(IqElement iq) {
        return String.valueOf(iq.getAttribute("id")).startsWith("support");
    }
    /** The answer of checkForUpdate. */
    public static boolean isUpdateResponse(IqElement iq) {
        return "update".equals(iq.getAttribute("id")) && iq.getChild("update") != null;
    }
    public static Vector parseRosterItems(IqElement iq) {
        return extractRosterItems(iq);
    }
    /** The operators of the list: their names and keys, in the same order. */
    public static void parseServiceList(IqElement iq, Vector names, Vector keys, Object a3) {
        final Vector operators = iq.getChild("query").getChildrenNamed("operator");
        for (int i = 0; operators != null && i < operators.size(); i++) {
            final XmlElement operator = (XmlElement) operators.elementAt(i);
            names.addElement(operator.getText());
            keys.addElement(operator.getAttribute("key"));
        }
    }
    /** From the settings when no language list is known yet: the splash fetches it (16), then shows it. */
    public void downloadLanguages(short state) {
        setState(state, false);
    }
    /** The language list as it is known (2: from the settings). */
    public void showLanguageScreen(int mode) {
        switchScreen(mode);
    }
    /** A voice message can be recorded (the phone records AMR); otherwise the user is told so. */
    public boolean checkVoiceRecording(boolean picking) {
        if (canRecordVoice()) {
            return true;
        }
        showAlert(StringTable.getText((short) 496), true, false);
        return false;
    }
    /** The type of the notification sounds (/chat.wav, /message.wav) when the phone plays wav, else null. */
    public String getAudioContentType() {
        final String[] types = javax.microedition.media.Manager.getSupportedContentTypes(null);
        for (int i = 0; types != null && i < types.length; i++) {
            if ("audio/x-wav".equals(types[i])) {
                return types[i];
            }
        }
        return null;
    }
    /** The notification sounds' file extension; null (the phone's alert sound instead) when it cannot play them. */
    public String getAudioFileExtension() {
        return getAudioContentType() == null ? null : "wav";
    }
    /** Voice messages: the phone can capture audio (AMR). */
    public boolean canRecordVoice() {
        return Resources.canCapture();
    }
    /** The sounds are off in the settings. */
    public boolean isSoundDisabled() {
        return !StringTable.getSettings().soundEnabled;
    }
    /** The descriptor's device properties name needsSoundReload. */
    public static boolean isSoundReloadNeeded() {
        return AppMidlet.isSoundReloadNeeded();
    }
    private static Resources playback;
    /** The player of the sounds (chat, message), as the sound settings preview them. */
    public static Resources getPlayback() {
        if (playback == null) {
            playback = new Resources();
        }
        return playback;
    }
    /** The recipients of the voice message about to be recorded. */
    public void prepareVoiceMessage(RosterItem[] recipients) {
        setRecipients(recipients);
    }
    /** Asks a contact's device (its gps-v1 resource, full JID) where it is (XEP-0080 geoloc). */
    public static void requestLocation(String jid) {
        final IqElement iq = createIq("get", nextId("loc"));
        iq.setAttribute("to", jid);
        final XmlElement geoloc = element("geoloc", "http://jabber.org/protocol/geoloc");
        iq.addChild(geoloc);
        dispatchPacket(iq);
    }
    public void setAudioCaptureType(String type) {  }
    /** The recording dialog (58) of a voice message for the recipients; its screen (40) records and sends it. */
    public void startVoiceMessage(RosterItem[] recipients) {
        mediaReturn = getCurrentScreen();
        showDialog(58, Contact.fromRecipients(recipients), null, new MediaAttachmentScreen(40, null, false, recipients));
    }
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
    /**
     * The numbers chosen on the phone book's number list (14): the server invites each (by SMS); the found-friends
     * step ends and the contact list shows how many were invited.
     */
    public void invitePhoneNumbers(int list, String[] numbers) {
        if (list != 14) {
            return;
        }
        final IqElement iq = createIq("set", nextId("pbinv"));
        final XmlElement invite = element("invite", "talkwave:phonebook");
        for (int i = 0; i < numbers.length; i++) {
            final XmlElement number = new XmlElement("t");
            number.setText(escape(numbers[i]));
            invite.addChild(number);
        }
        iq.addChild(invite);
        dispatchPacket(iq);
        phoneBookRest = null;
        showNotice((short) 3, StringTable.get((short) 637), StringTable.format((short) 640, String.valueOf(numbers.length)));
    }
    /** A subscription presence to a contact just put on the roster (5 = subscribe): the same as sendSubscription. */
    public static void notifyRosterChange(int type, String jid, String status, int network) {
        sendSubscription(type, jid, status, network);
    }
    /**
     * A new inbox message (3) or chat line (2, counted as an unread chat while the chat screen is not shown): the
     * phone alerts and the contact list shows the notification.
     */
    public void notifyUser(int kind) {
        if (kind == 3) {
            notificationCounts[0] = StringTable.getNotificationCount(1);
            notificationType = 1;
        } else if (getCurrentScreen() != chatScreen) {
            notificationCounts[4]++;
            notificationType = 5;
        }
        alertUser();
        HomeScreen.markScreenDirty();
        requestRepaint();
    }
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
    /** The phone-book entries found on no account (the last found-friends answer), to invite by number; or null. */
    public static PhoneBookEntry[] phoneBookRest;
    /**
     * The found-friends step ended (the invites sent, text tells how many): its transaction is done; the entries not
     * on the network are offered for invitation by number next, else the contact list shows the text.
     */
    public void showNotice(short type, String title, String text) {
        TransactionManager.getInstance().clearBusy();
        if (phoneBookRest != null && phoneBookRest.length > 0) {
            showScreen(new PhoneBookScreen(8, phoneBookRest));
            phoneBookRest = null;
            return;
        }
        showContacts();
        showNotice(text, false, false);
    }
    /** A server's notice (an error message without a condition): the same phone alert, not as an error. */
    public void showNotice(String text) {
        showAlert(text, false, false);
    }
    /** Closes the progress dialog and tells the user (an error or not; staying until the user's key or not). */
    public void showNotice(String text, boolean error, boolean stays) {
        closeDialog();
        showAlert(text, error, stays);
    }
    /** Leaves a settings dialog (SMS notification 87/89/91) for the SettingsScreen state (7 the hub). */
    public void showTip(short state) {
        beneathDialog = null;
        showSettings(state);
    }
    private java.util.Timer notifier;
    /** While notifications are pending, the contact list's icon goes round their kinds, one each period (ms). */
    public void startNotifier(int period) {
        notifier = new java.util.Timer();
        notifier.schedule(new java.util.TimerTask() {
            public void run() {
                final int current = Math.max(notificationType - 1, -1);
                for (int i = 1; i <= notificationCounts.length; i++) {
                    final int next = (current + i) % notificationCounts.length;
                    if (notificationCounts[next] > 0) {
                        if (next + 1 != notificationType) {
                            notificationType = next + 1;
                            requestRepaint();
                        }
                        return;
                    }
                }
            }
        }, period, period);
    }
    public void stopNotifier() {
        if (notifier != null) {
            notifier.cancel();
            notifier = null;
        }
    }
    /**
     * The pending notifications are counted again from the stores (unread inbox, requests, files, voice messages;
     * unread chats are counted as they come); the icon shows a kind still pending.
     */
    public void updateNotifier() {
        notificationCounts[0] = StringTable.getNotificationCount(1);
        notificationCounts[3] = StringTable.getPendingContacts().size();
        notificationCounts[5] = StringTable.getNotificationCount(6);
        notificationCounts[6] = StringTable.getNotificationCount(7);
        if (notificationType < 1 || notificationCounts[notificationType - 1] == 0) {
            notificationType = -1;
            for (int i = 0; i < notificationCounts.length && notificationType == -1; i++) {
                if (notificationCounts[i] > 0) {
                    notificationType = i + 1;
                }
            }
        }
    }
    public static Vector rosterNames;
    /** The contacts picked are the recipients (the chat's "send file"). */
    public void addMembers(RosterItem[] picked) {
        setRecipients(picked);
    }
    /**
     * A group chat of the given name with the contacts (picked, or a contact group's members): a new group chat opens, a
     * room at conference.<domain> named roomName that is not listed, and they are invited.
     */
    public void addMembers(String name, RosterItem[] picked) {
        final RosterGroup group = new RosterGroup(name, true);
        group.jid = name;
        group.label = StringTable.getAccount().userId.toLowerCase() + "@" + StringTable.getDomain();
        final ChatScreen chat = getChatMenu();
        ChatScreen.getChatView().select(group);
        ChatScreen.setSelectedIndex(ChatScreen.noSelection);
        joinRoom(group.roomName, null, false, null);
        configureRoom(group.roomName, null, false);
        inviteToRoom(group, picked);
        showScreen(chat);
    }
    /** Invites the contacts into the group chat (XEP-0045 mediated invitations); they become its members. */
    public static void inviteToRoom(RosterGroup group, RosterItem[] contacts) {
        final MessageElement message = new MessageElement(roomJid(group.roomName));
        final XmlElement x = element("x", "http://jabber.org/protocol/muc#user");
        for (int i = 0; i < contacts.length; i++) {
            final XmlElement invite = new XmlElement("invite");
            invite.setAttribute("to", contacts[i].bareJid);
            x.addChild(invite);
            ChatView.addMember(group, contacts[i]);
        }
        message.addChild(x);
        dispatchPacket(message);
    }
    /** The user was invited into a group chat (and is entering it): it opens as a tab, the inviter a member. */
    public void addMembership(RosterGroup invited, Contact inviter) {
        final RosterGroup group = new RosterGroup(inviter.getDisplayName(), true);
        group.setName(invited.roomName);
        group.label = invited.label;
        ChatView.addMember(group, inviter.getRosterItem());
        final ChatScreen chat = getChatMenu();
        ChatScreen.getChatView().addItem(group);
        if (ChatScreen.getChatView().getSelected() == null) {
            ChatScreen.getChatView().select(group);
        }
        notificationCounts[4]++;
        requestRepaint();
    }
    /** Saves the participant list's marks: newly marked users become the room's members, unmarked ones stop being. */
    public static void saveRoomMembers(String room) {
        final IqElement iq = createIq("set", nextId("adm"));
        iq.setAttribute("to", roomJid(room));
        final XmlElement query = element("query", "http://jabber.org/protocol/muc#admin");
        final Vector marked = ChatScreen.joinedRooms;
        for (int i = 0; i < marked.size() + rosterNames.size(); i++) {
            final boolean was = i >= marked.size();
            final Object jid = was ? rosterNames.elementAt(i - marked.size()) : marked.elementAt(i);
            if ((was ? marked : rosterNames).contains(jid)) {
                continue;
            }
            final XmlElement item = new XmlElement("item");
            item.setAttribute("affiliation", was ? "none" : "member");
            item.setAttribute("jid", jid.toString());
            query.addChild(item);
        }
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** The chat room or group chat tab was closed: the user leaves it. */
    public static void dropRoom(String room) {
        leaveChatRoom(room);
    }
    public static void forgetContact(String jid) {  }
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
    private static ChatScreen chatScreen;
    /** The chat screen, made (and laid out, so its chat view exists) on first use. */
    public static ChatScreen getChatMenu() {
        if (chatScreen == null) {
            chatScreen = new ChatScreen();
            chatScreen.relayout();
        }
        return chatScreen;
    }
    public static RosterView getRosterView() { return null; }
    /** Chats with lines the user has not seen yet (the notification popup's "chats" entry). */
    public static boolean hasActiveChats() {
        return notificationCounts[4] > 0;
    }
    /**
     * The participant list's marked nicks are the room's members (muc#admin get by affiliation), asked for when
     * the user may change them (owner or admin of the room); none else.
     */
    public static void joinRoom(String room) {
        final ChatRoom chatRoom = (ChatRoom) rooms.get(room.toLowerCase());
        rosterNames = new Vector();
        ChatScreen.joinedRooms = new Vector();
        if (chatRoom != null && (chatRoom.affiliation.equals("owner") || chatRoom.affiliation.equals("admin"))) {
            sendRoomAdmin(room, "members", "get", "affiliation", "member", null);
        }
    }
    /** Enters a chat room or group chat (XEP-0045 presence to room/user name), with its password when it has one. */
    public static void joinRoom(String room, String group, boolean invited, Object password) {
        final PresenceElement presence = new PresenceElement();
        presence.setAttribute("to", roomJid(room) + "/" + StringTable.getAccount().userId.toLowerCase());
        final XmlElement x = element("x", "http://jabber.org/protocol/muc");
        if (password != null && password.toString().length() > 0) {
            final XmlElement secret = new XmlElement("password");
            secret.setText(escape(password.toString()));
            x.addChild(secret);
        }
        presence.addChild(x);
        dispatchPacket(presence);
    }
    /** Enters the chat room chosen on the chat room screen, with the password given there. */
    public static void joinChatRoom(String room) {
        final RoomEntry chosen = StringTable.getPendingChatRoom();
        joinRoom(room, null, false, chosen != null && chosen.locked ? chosen.password : null);
    }
    /** Leaves a chat room or group chat (unavailable presence to room/user name). */
    public static void leaveChatRoom(String room) {
        final PresenceElement presence = new PresenceElement();
        presence.setAttribute("to", roomJid(room) + "/" + StringTable.getAccount().userId.toLowerCase());
        presence.setAttribute("type", "unavailable");
        dispatchPacket(presence);
        rooms.remove(room.toLowerCase());
    }
    /** The room a join failed for is forgotten. */
    public static void removeChatRoom(String room) {
        rooms.remove(room.toLowerCase());
    }
    /**
     * Configures the room the user has just made (XEP-0045 muc#owner form): its password (none when empty), and
     * whether it is listed (chat rooms) or not (group chats).
     */
    public static void configureRoom(String room, String password, boolean listed) {
        final IqElement iq = createIq("set", nextId("roomcfg"));
        iq.setAttribute("to", roomJid(room));
        final XmlElement query = element("query", "http://jabber.org/protocol/muc#owner");
        final XmlElement form = element("x", "jabber:x:data");
        form.setAttribute("type", "submit");
        final String[][] fields = {{"FORM_TYPE", "http://jabber.org/protocol/muc#roomconfig"},
                {"muc#roomconfig_passwordprotectedroom", password != null && password.length() > 0 ? "1" : "0"},
                {"muc#roomconfig_roomsecret", password == null ? "" : escape(password)},
                {"muc#roomconfig_publicroom", listed ? "1" : "0"}};
        for (int i = 0; i < fields.length; i++) {
            final XmlElement field = new XmlElement("field");
            field.setAttribute("var", fields[i][0]);
            final XmlElement value = new XmlElement("value");
            value.setText(fields[i][1]);
            field.addChild(value);
            form.addChild(field);
        }
        query.addChild(form);
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** A chat room the user has just made gets its password (none when empty). */
    public static void createChatRoom(String room, String password) {
        configureRoom(room, password, true);
    }
    /** Lists (or searches) the chat rooms a page at a time: max rooms from the offset; open false leaves out locked ones. */
    public static void requestChatRooms(String search, int max, int offset, boolean open) {
        final IqElement iq = createIq("get", nextId("rooms"));
        iq.setAttribute("to", "conference." + StringTable.getDomain());
        final XmlElement query = element("query", "http://jabber.org/protocol/disco#items");
        final XmlElement filter = element("filter", "talkwave:rooms");
        filter.setAttribute("text", escape(search == null ? "" : search.toLowerCase()));
        filter.setAttribute("open", String.valueOf(open));
        query.addChild(filter);
        final XmlElement set = element("set", "http://jabber.org/protocol/rsm");
        final XmlElement maxItems = new XmlElement("max");
        maxItems.setText(String.valueOf(max));
        set.addChild(maxItems);
        final XmlElement index = new XmlElement("index");
        index.setText(String.valueOf(offset));
        set.addChild(index);
        query.addChild(set);
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** A page of rooms: each a RoomEntry (name, users, maximum, locked, joined). */
    public static Vector parseRooms(IqElement iq, int max) {
        final Vector found = new Vector(max);
        final XmlElement query = iq.getChild("query");
        final Vector items = query == null ? null : query.getChildrenNamed("item");
        for (int i = 0; items != null && i < items.size() && i < max; i++) {
            final XmlElement item = (XmlElement) items.elementAt(i);
            final String jid = item.getAttribute("jid");
            final RoomEntry room = new RoomEntry(jid.indexOf('@') == -1 ? jid : jid.substring(0, jid.indexOf('@')));
            room.userCount = parseNumber(item.getAttribute("users"));
            room.maxUsers = parseNumber(item.getAttribute("max"));
            room.locked = "true".equals(item.getAttribute("locked"));
            room.online = rooms.containsKey(room.jid);
            found.addElement(room);
        }
        return found;
    }
    /** The number of rooms the listing or search found in all (RSM count). */
    public static int parseRoomTotal(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        final XmlElement set = query == null ? null : query.getChild("set");
        return set == null || set.getChild("count") == null ? 0 : parseNumber(set.getChild("count").getText());
    }
    private static int parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
    /** The rooms (and group chats) the user is in, by name: their ChatRoom with the user's affiliation and role. */
    private static Hashtable rooms = new Hashtable();
    /** The nicks present in each room the user is in (room name to Vector). */
    private static Hashtable roomNicks = new Hashtable();
    /**
     * Presence from a chat room or group chat (XEP-0045). The user's own entry, refusal or leaving goes (as an
     * iq answer) to the chat room screen and sets the ChatRoom's affiliation and role; the others' comings and
     * goings are lines in the open room or group. False for any other presence.
     */
    public static boolean onRoomPresence(PresenceElement p) {
        final String from = p.getAttribute("from");
        final int at = from == null ? -1 : from.indexOf("@conference.");
        if (at == -1) {
            return false;
        }
        final String room = from.substring(0, at).toLowerCase();
        final String nick = from.indexOf('/') == -1 ? null : from.substring(from.indexOf('/') + 1);
        final XmlElement x = p.getChild("x");
        final XmlElement item = x == null ? null : x.getChild("item");
        final boolean gone = "unavailable".equals(p.getAttribute("type"));
        final Object open = chatScreen == null ? null : ChatScreen.findContact(room);
        if ("error".equals(p.getAttribute("type"))) {
            answerRoom(p, "error");
            return true;
        }
        Vector nicks = (Vector) roomNicks.get(room);
        if (nicks == null) {
            nicks = new Vector();
            roomNicks.put(room, nicks);
        }
        if (nick != null && nick.equalsIgnoreCase(StringTable.getAccount().userId)) {
            ChatRoom chatRoom = (ChatRoom) rooms.get(room);
            if (!gone) {
                final boolean entering = chatRoom == null || !chatRoom.online;
                if (chatRoom == null) {
                    chatRoom = open instanceof ChatRoom ? (ChatRoom) open : new ChatRoom();
                    chatRoom.jid = room;
                    rooms.put(room, chatRoom);
                }
                chatRoom.online = true;
                chatRoom.affiliation = item == null ? "none" : item.getAttribute("affiliation");
                chatRoom.role = item == null ? "none" : item.getAttribute("role");
                if (entering && !(open instanceof RosterGroup)) {
                    answerRoom(p, "result");
                }
            } else {
                rooms.remove(room);
                roomNicks.remove(room);
                if (chatRoom != null) {
                    chatRoom.online = false;
                }
                if (open instanceof ChatRoom) {
                    if (hasStatus(x, "301")) {
                        ChatScreen.banMember((ChatRoom) open, nick);
                    } else {
                        ChatScreen.removeMembership((ChatRoom) open, nick);
                    }
                }
            }
        } else if (nick != null && !gone && !nicks.contains(nick)) {
            nicks.addElement(nick);
            if (open instanceof ChatRoom) {
                ChatScreen.addMembership((ChatRoom) open, nick);
            } else if (open instanceof RosterGroup) {
                final RosterItem member = memberOf(nick);
                if (member != null) {
                    chatScreen.onGroupMemberAdded((RosterGroup) open, member);
                }
            }
        } else if (nick != null && gone && nicks.removeElement(nick)) {
            if (open instanceof ChatRoom) {
                if (hasStatus(x, "301")) {
                    ChatScreen.banMember((ChatRoom) open, nick);
                } else {
                    ChatScreen.removeMembership((ChatRoom) open, nick);
                }
            } else if (open instanceof RosterGroup) {
                final RosterItem member = memberOf(nick);
                if (member != null && ((RosterGroup) open).getMembers().indexOf(member) != -1) {
                    chatScreen.onGroupMemberLeft(open, member);
                }
            }
        }
        requestRepaint();
        return true;
    }
    /** The contact (a RosterItem, made when unknown) of a group chat member's nick (the user name). */
    private static RosterItem memberOf(String nick) {
        final String jid = nick.toLowerCase() + "@" + StringTable.getDomain();
        final RosterItem known = StringTable.findContact(jid);
        return known != null ? known : new RosterItem(jid, nick, null);
    }
    private static boolean hasStatus(XmlElement x, String code) {
        final Vector statuses = x == null ? null : x.getChildrenNamed("status");
        for (int i = 0; statuses != null && i < statuses.size(); i++) {
            if (code.equals(((XmlElement) statuses.elementAt(i)).getAttribute("code"))) {
                return true;
            }
        }
        return false;
    }
    /** The outcome of entering a room, as the iq answer the chat room screen (the listener) takes. */
    private static void answerRoom(XmlElement presence, String type) {
        final IqElement iq = new IqElement();
        iq.setAttribute("type", type);
        iq.setAttribute("id", "roomjoin");
        iq.setAttribute("from", presence.getAttribute("from"));
        final Vector children = presence.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            iq.addChild((XmlElement) children.elementAt(i));
        }
        connection.processPacket(iq);
    }
    /** Asks the room for its participants' nicks (disco#items on the room). */
    public static void requestRoomNicks(String room) {
        final IqElement iq = createIq("get", nextId("nicks"));
        iq.setAttribute("to", roomJid(room));
        final XmlElement query = element("query", "http://jabber.org/protocol/disco#items");
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** A line of an open chat room or group chat from one of the others (the user's own lines come back too: skipped). */
    public void onGroupMessage(MessageElement message) {
        final String from = message.getAttribute("from");
        final String nick = from.substring(from.indexOf('/') + 1);
        final Object open = chatScreen == null ? null : ChatScreen.findContact(getMessageFrom(message));
        if (open == null || nick.equalsIgnoreCase(StringTable.getAccount().userId)) {
            return;
        }
        final RosterItem member = StringTable.findContact(nick.toLowerCase() + "@" + StringTable.getDomain());
        ChatScreen.getChatView().postMessage(open, member == null ? nick : member.getDisplayName(),
                message.getChildText("body"), null);
        requestRepaint();
    }
    /** Opens the chat with the contact on the chat screen: a new tab, or the one already open. */
    public void openChat(Contact contact) {
        final ChatScreen chat = getChatMenu();
        ChatScreen.getChatView().select(contact);
        ChatScreen.setSelectedIndex(ChatScreen.noSelection);
        showScreen(chat);
    }
    /** A contact's authorization request (mode 1): accept or deny; read-only when opened from the inbox. */
    public void openAuthRequest(int mode, RosterItem requester, boolean fromNotification) {
        showScreen(new ContactScreen(mode, requester, this, !fromNotification));
    }
    /** Back from a request screen to the list it came from (setBackScreen, once), otherwise 1 the contact list. */
    public void switchView(int view) {
        final BaseScreen back = backScreen;
        backScreen = null;
        if (back != null) {
            showScreen(back);
        } else if (view == 1) {
            showContacts();
        }
    }
    private BaseScreen backScreen;
    /** The inbox list an authorization request is opened from: answering it returns there (switchView). */
    public void setBackScreen(BaseScreen screen) {
        backScreen = screen;
    }
    /** A user's profile, opened from an authorization request (3) or a room's participants (4). */
    public void openContactProfile(String jid, int origin) {
        ProfileService.openProfile(jid, origin);
    }
    /** Shows the open chats (the chat screen), when there are any. */
    public void openChats() {
        if (chatScreen != null && ChatScreen.getChats().size() > 0) {
            if (ChatScreen.getChatView().getSelected() == null) {
                ChatScreen.getChatView().select(ChatScreen.getChats().elementAt(0));
            }
            showScreen(chatScreen);
        }
    }
    /** The phone's folders, to send a file to the contact (or group) selected on the current screen, or for the own avatar (avatarMode). */
    public void openPhoneFiles() {
        new PhoneFiles(getCurrentScreen()).show();
    }
    /** Opens the chat room on the chat screen: its tab, or a new one. */
    public void openChat(RoomEntry room) {
        final ChatScreen chat = getChatMenu();
        final Object open = ChatScreen.findContact(room.jid);
        ChatRoom chatRoom = open instanceof ChatRoom ? (ChatRoom) open : (ChatRoom) rooms.get(room.jid.toLowerCase());
        if (chatRoom == null) {
            chatRoom = new ChatRoom();
            chatRoom.jid = room.jid.toLowerCase();
            rooms.put(chatRoom.jid, chatRoom);
        }
        chatRoom.online = true;
        ChatScreen.getChatView().select(chatRoom);
        ChatScreen.setSelectedIndex(ChatScreen.noSelection);
        showScreen(chat);
    }
    /** The contact screens: add a contact (2), a contact's details (4), send contacts to it (5), the pickers. */
    public void openContactScreen(int mode, RosterItem contact) {
        showScreen(new ContactScreen(mode, contact, this, false));
    }
    public void refreshChats() {  }
    /** Sends a message (type normal, not a chat) to the JID and keeps it in the sent messages. */
    public static void sendNormalMessage(String jid, String text) {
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
    public static void resetPresence() {  }
    public void resetRoster() {  }
    /**
     * A subscription presence (5 = subscribe) to a user met in a chat room, carrying the own nickname (XEP-0172) so
     * the request shows it; the own account is always on the native network, which sends it.
     */
    public static void sendInvitation(int type, String jid, Object status, int network, Object ownNetwork, String nick) {
        final PresenceElement presence = new PresenceElement();
        presence.setType(type);
        presence.setAttribute("to", jid);
        if (nick != null && nick.length() > 0) {
            final XmlElement name = element("nick", "http://jabber.org/protocol/nick");
            name.setText(escape(nick));
            presence.addChild(name);
        }
        dispatchPacket(presence);
    }
    /**
     * A chat message or a chat state (11-15) from a contact. A message opens (or joins) its chat, clears the typing
     * notice and goes back receipted (received, same id); a state is shown in the open chat.
     */
    public void setContactState(Contact contact, String body, String date, int state) {
        if (body != null && body.length() > 0) {
            final ChatView model = getChatMenu() != null ? ChatScreen.getChatView() : null;
            if (model.getSelected() == null) {
                model.select(contact);
            }
            ChatScreen.updateChatState(contact, state);
            model.postMessage(contact, contact.getDisplayName(), body, null);
            if (receiptId != null && receiptContact == contact) {
                final MessageElement receipt = new MessageElement(contact.getFullJid());
                receipt.setAttribute("id", receiptId);
                final XmlElement received = element("received", "urn:xmpp:receipts");
                receipt.addChild(received);
                dispatchPacket(receipt);
            }
        } else if (chatScreen != null && ChatScreen.containsContact(contact)) {
            ChatScreen.updateChatState(contact, state);
        }
        receiptId = null;
        requestRepaint();
    }
    /** The recipients of the next file, photo or voice message (null: the contact or group selected). */
    public void setRecipients(RosterItem[] recipients) {
        pendingRecipients = recipients;
    }
    /** A media screen about one item: a file or voice message (10-15), the camera (30), my files (51). */
    public void showConversation(int mode, ScreenArea item) {
        openMediaScreen(mode, item);
    }
    /** The group chat's members (10) or the contacts to invite into it (11). */
    public void showMembers(int mode, Object a1, RosterItem[] contacts) {
        showScreen(new ContactScreen(mode, null, contacts, this));
    }
    private static Contact receiptContact;
    private static String receiptId;
    /** The id of the message just received from the contact: it is receipted once the message is shown. */
    public static void updateContactId(Contact contact, String id) {
        receiptContact = contact;
        receiptId = id;
    }
    /** The same roster set as updateRosterItem (action 0 add/rename, 4 remove). */
    public static void updateRoster(String jid, String name, int action, String[] groups) {
        updateRosterItem(jid, name, action, groups);
    }
    /** Contacts a contact sent (rosterx add): those not on the roster yet are offered to add (ContactScreen 6). */
    public void updateRosterGroup(int mode, RosterItem sender, RosterItem[] items) {
        final Vector fresh = new Vector();
        for (int i = 0; i < items.length; i++) {
            if (StringTable.findContact(items[i].bareJid) == null && !items[i].matchesUser(StringTable.getLocalJid())) {
                fresh.addElement(items[i]);
            }
        }
        if (!fresh.isEmpty()) {
            final RosterItem[] offered = new RosterItem[fresh.size()];
            fresh.copyInto(offered);
            showScreen(new ContactScreen(mode, sender, offered, this));
        }
    }
    /** The same roster change as updateRosterItem (4 = remove the contact). */
    /**
     * A subscription presence to a contact: 5 subscribe, 6 unsubscribe, 7 subscribed, 8 unsubscribed.
     * Answering a contact's request (7 or 8) takes the request off the pending ones.
     */
    /** The recipients picked (with the options chosen) go to the send screen of the action. */
    public void openSendScreenWithRecipients(int type, Vector options, boolean enabled, RosterItem[] recipients, int action) {
        openSendScreen(type, options, enabled, recipients, null, action);
    }
    /** The contact list's groups are drawn again (before contacts are added to one). */
    public static void refreshGroups() {
        HomeScreen.markScreenDirty();
        requestRepaint();
    }
    /** Saves contacts' names and groups: a roster set per contact (a contact without groups leaves all groups). */
    public static void saveContacts(String[] jids, String[] names, String[][] groups) {
        for (int i = 0; i < jids.length; i++) {
            updateRosterItem(jids[i], names[i], 0, groups[i]);
        }
    }
    /** Invites the phone-book friends found on the network: a contact request to each. */
    public static void sendInvites(Vector contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            sendSubscription(5, ((Contact) contacts.elementAt(i)).getJid(), null, 0);
        }
    }
    private static PickedContactsHandler privacyManager;
    /** Takes the contacts picked for a group chat or as recipients. */
    public static PickedContactsHandler getPrivacyManager() {
        if (privacyManager == null) {
            privacyManager = new PickedContactsHandler();
        }
        return privacyManager;
    }
    /** Sends contacts to another user (XEP-0144 roster item exchange, each item to be added). */
    public static void sendContacts(RosterItem[] items, RosterItem to) {
        final MessageElement message = new MessageElement();
        message.setAttribute("to", to.bareJid);
        message.setAttribute("id", nextId("rosterx"));
        final XmlElement x = element("x", "http://jabber.org/protocol/rosterx");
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
        final XmlElement query = element("query", "jabber:iq:roster");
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
    public void addListener(PromptListener listener) {  }
    /** Sends the user's status and status message to the contacts. */
    public static void applyStatus() {
        if (StringTable.isOnline()) {
            dispatchPacket(createPresence(StringTable.getPresence().status, StringTable.getSettings().statusMessage));
        }
        requestRepaint();
    }
    /**
     * Fetches the newest version's descriptor (major, minor, build, descriptive_url, read by TaskWatcher) over HTTP;
     * the answer goes to the waiting screen as an "update" result (with url and version when newer) or error.
     */
    public static void checkForUpdate() {
        new Thread() {
            public void run() {
                final IqElement answer = createIq("result", "update");
                final XmlElement update = new XmlElement("update");
                javax.microedition.io.HttpConnection connection = null;
                InputStreamReader in = null;
                try {
                    connection = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(
                            "http://services." + StringTable.getDomain() + "/update/latest.xml");
                    if (connection.getResponseCode() != javax.microedition.io.HttpConnection.HTTP_OK) {
                        throw new IOException("update");
                    }
                    ChatSession.latestVersion = null;
                    ChatSession.latestDownloadUrl = null;
                    try {
                        in = new InputStreamReader(connection.openInputStream(), "UTF-8");
                        new ChatSession(new TaskWatcher(null)).parse(in);
                    } catch (EOFException end) {
                    }
                    ChatSession.versionChecked = true;
                    if (ChatSession.latestVersion != null && ChatSession.latestDownloadUrl != null
                            && isNewerVersion(ChatSession.latestVersion, AppMidlet.getVersion())) {
                        final XmlElement url = new XmlElement("url");
                        url.setText(ChatSession.latestDownloadUrl);
                        update.addChild(url);
                        final XmlElement version = new XmlElement("version");
                        version.setText(ChatSession.latestVersion);
                        update.addChild(version);
                    }
                } catch (Exception e) {
                    answer.setAttribute("type", "error");
                } finally {
                    try {
                        if (in != null) {
                            in.close(); // the reader closes the input stream under it
                        }
                    } catch (IOException ignored) {
                    }
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
                answer.addChild(update);
                StringTable.getServerConnection().processPacket(answer);
            }
        }.start();
    }
    /** Whether the dotted version is above the other (each number compared in turn, a missing one as 0). */
    static boolean isNewerVersion(String version, String current) {
        final String[] a = StringTable.split(version, '.');
        final String[] b = StringTable.split(current == null ? "" : current, '.');
        for (int i = 0; i < a.length || i < b.length; i++) {
            final int x = i < a.length ? parseNumber(a[i]) : 0;
            final int y = i < b.length ? parseNumber(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
    /** The own number was just stored for "find friends" (SettingsScreen 17): it is the prefix, and the phone book goes on. */
    public static void applyOwnNumberPrefix() {
        StringTable.getConfig().phoneNumber = StringTable.profile().phoneNumber;
        StringTable.restart(true, true);
    }
    /** The sign-in timed out on one transport and goes on over the other: the status screen waits for it anew. */
    public void closeConnection() {
        StatusScreen.getInstance(this).startTimer();
    }
    /** Asks the server for the account's e-mail address (the settings' "proxy" page); the answer is an emailget result. */
    public static void fetchEmail() {
        final IqElement iq = createIq("get", nextId("emailget"));
        final XmlElement query = element("query", "talkwave:email");
        iq.addChild(query);
        dispatchPacket(iq);
    }
    private static ProfileActions actionHandler;
    /** Opens and edits profiles (a contact's, or the user's status message and nickname). */
    public static ProfileActions getActionHandler() {
        if (actionHandler == null) {
            actionHandler = new ProfileActions();
        }
        return actionHandler;
    }
    /** An IQ of type error. */
    public static boolean isIqError(IqElement iq) {
        return iq.getType() == 4;
    }
    /** The push-SMS request that checks the code the SMS brought (for the account's number). */
    public static String buildUrl(String code) {
        return getCurrentUrl() + "&code=" + code.trim();
    }
    /** The push-SMS request startRequest sends (a url of the service at services.<domain>). */
    private static String pendingUrl;
    public static void setPendingUrl(String url) {
        pendingUrl = url;
    }
    /** Sends the pending push-SMS request (talkwave:pushsms); the answer goes to the screen listening on the connection. */
    public static void startRequest() {
        if (pendingUrl == null) {
            return;
        }
        final IqElement iq = createIq("set", nextId("pushsms"));
        final XmlElement query = element("query", "talkwave:pushsms");
        final XmlElement url = new XmlElement("url");
        url.setText(escape(pendingUrl));
        query.addChild(url);
        iq.addChild(query);
        pendingUrl = null;
        dispatchPacket(iq);
    }
    /** The push-SMS request that has a new code sent by SMS to the account's phone number. */
    public static String getCurrentUrl() {
        final String number = StringTable.profile().phoneNumber == null ? "" : StringTable.profile().phoneNumber;
        final StringBuffer url = new StringBuffer("http://services.").append(StringTable.getDomain()).append("/pushsms/?number=");
        for (int i = 0; i < number.length(); i++) {
            final char c = number.charAt(i);
            if (c == '+') {
                url.append("%2B");
            } else {
                url.append(c);
            }
        }
        return url.toString();
    }
    /** Turns the SMS notification while offline on or off on the server (talkwave:pushsms). */
    public static void setNotifyEnabled(boolean on) {
        final IqElement iq = createIq("set", nextId("pushsms"));
        final XmlElement query = element("query", "talkwave:pushsms");
        final XmlElement notify = new XmlElement("notify");
        notify.setText(on ? "on" : "off");
        query.addChild(notify);
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** The SMS notification capability the own presence advertises (notifiable-on / notifiable-off), or null. */
    private static String notifyCapability;
    /** Withdraws the capability from the own presence. */
    public static void setPresence(String capability) {
        if (capability.equals(notifyCapability)) {
            notifyCapability = null;
        }
    }
    /** Advertises the capability in the own presence and sends the presence. */
    public static void setPresenceMode(String capability) {
        notifyCapability = capability;
        dispatchPacket(createPresence(StringTable.getPresence().status, StringTable.getSettings().statusMessage));
    }
    /** An empty code on the SMS notification pages: the notice over the current page. */
    public void showInputRequired() {
        showDialog(3, null, StringTable.getText((short) 590), getCurrentScreen());
    }
    /** The child of a push-SMS answer (its talkwave:pushsms query), or null. */
    private static XmlElement pushSmsChild(IqElement iq, String name) {
        final XmlElement query = iq.getChild("query");
        return query == null || !"talkwave:pushsms".equals(query.getAttribute("xmlns")) ? null : query.getChild(name);
    }
    /** A push-SMS answer carrying a text for the settings. */
    public static boolean isTextAnswer(IqElement iq) {
        return pushSmsChild(iq, "text") != null;
    }
    public static String getTextAnswer(IqElement iq) {
        final XmlElement text = pushSmsChild(iq, "text");
        return text == null ? null : text.getText();
    }
    /** The push-SMS answer "a code was sent by SMS": the code is to be entered. */
    public static boolean isCodeSent(IqElement iq) {
        return iq.getType() == 3 && pushSmsChild(iq, "sent") != null;
    }
    /** The push-SMS answer asking to turn the notification on again. */
    public static boolean isRetryResult(IqElement iq) {
        return iq.getType() == 3 && pushSmsChild(iq, "retry") != null;
    }
    /** A refused code with the number of tries left. */
    public static boolean isCodeRefused(IqElement iq) {
        return pushSmsChild(iq, "attempts") != null;
    }
    /** The tries left for the code. */
    public static int getTriesLeft(IqElement iq) {
        final XmlElement attempts = pushSmsChild(iq, "attempts");
        return attempts == null ? 0 : parseNumber(attempts.getText());
    }
    /** How many codes the server sends at most (its answer when the limit is reached). */
    public static short getLimit(IqElement iq) {
        final XmlElement limit = pushSmsChild(iq, "limit");
        return (short) (limit == null ? 0 : parseNumber(limit.getText()));
    }
    public static void prepareRequest() {  }
    public static void cancelAll() {  }
    /** A dialog with a title and lines of choices (the SMS notification's answers 83, 86). */
    public void showChoice(int type, String title, String[] options, PromptListener listener) {
        showInfo(new InfoScreen(type, title, options, listener));
    }
    public static KeyDispatcher getKeyDispatcher() { return new KeyDispatcher(); }
    /** The e-mail address the server has for the account, or null. */
    public static String getEmailAddress(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        final XmlElement email = query == null ? null : query.getChild("email");
        return email == null ? null : email.getText();
    }
    /** How long a dialog waiting for the server's answer waits (as the status screen does) before it says it timed out. */
    public static long getTimeout() {
        return getAnimDelay();
    }
    /** The length (ms) of what the next playing or recording dialog shows. */
    private long mediaTimeout;
    public void setTimeout(long millis) {
        mediaTimeout = millis;
    }
    public long getTimeoutMillis() {
        return mediaTimeout;
    }
    /** The clock of a recording dialog (every half second): the recording ends at its maximum length. */
    public static RecordingClock getRecordingClock() {
        return new RecordingClock() {
            public void onTime(long elapsed) {
                MediaAttachmentScreen.onRecordingTime(elapsed);
            }
        };
    }
    /** The download address of a newer version, or null when there is none. */
    public static String getUpdateUrl(IqElement iq) {
        final XmlElement update = iq.getChild("update");
        final XmlElement url = update == null ? null : update.getChild("url");
        return url == null ? null : url.getText();
    }
    public static String getUpdateVersion(IqElement iq) {
        final XmlElement update = iq.getChild("update");
        final XmlElement version = update == null ? null : update.getChild("version");
        return version == null ? null : version.getText();
    }
    /** Opens the own profile form (10: from the settings) with the profile known. */
    public void openOwnProfile(int mode, Object profile, int a2) {
        ProfileService.editProfile(mode, profile);
    }
    /** Links the user's account of a network: registers the user name and password with its gateway. */
    public static void loginService(String key, String user, String password) {
        final IqElement iq = createIq("set", nextId("gwreg"));
        iq.setAttribute("to", key + "." + StringTable.getDomain());
        final XmlElement query = element("query", "jabber:iq:register");
        final XmlElement name = new XmlElement("username");
        name.setText(escape(user));
        query.addChild(name);
        final XmlElement secret = new XmlElement("password");
        secret.setText(escape(password));
        query.addChild(secret);
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** Offers the newer version: yes (53) opens its download address in the phone's browser (onCommand). */
    public void offerUpdate(String url, String version) {
        pendingPath = url;
        showDialog(53, null, StringTable.get((short) 429) + " " + version + "\n" + url, this);
    }
    public static void sendChatMessage(Contact contact, Object text, int state, boolean a3) {
        sendChatMessage(contact, (String) text, state, a3, null);
    }
    private static final String[] CHAT_STATES = {"active", "composing", "paused", "inactive", "gone"};
    /** Sends the contact a chat message: the text (or none) with the chat state (11 active ... 15 gone) and the id. */
    public static void sendChatMessage(Contact contact, String text, int state, boolean a3, String id) {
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
    /** The answer of a contact's device: its location on the map, or, when it reports none, the error. */
    public void showLocation(IqElement answer) {
        final XmlElement geoloc = answer.getChild("geoloc");
        final XmlElement lat = geoloc == null ? null : geoloc.getChild("lat");
        final XmlElement lon = geoloc == null ? null : geoloc.getChild("lon");
        if (lat == null || lon == null) {
            showAlert(StringTable.format((short) 225, String.valueOf(getErrorReason(answer))), true, false);
            return;
        }
        final XmlElement accuracy = geoloc.getChild("accuracy");
        final XmlElement text = geoloc.getChild("text");
        String place = text == null ? "" : text.getText();
        if (place == null || place.length() == 0) {
            final RosterItem item = StringTable.findContact(answer.getAttribute("from"));
            place = item != null && item.session != null ? item.session.getDisplayName() : answer.getAttribute("from");
        }
        new MapScreen(place, lat.getText().trim(), lon.getText().trim(), accuracy == null ? "" : accuracy.getText().trim());
    }
    /** Closes the program. */
    public static void quit() {
        AppMidlet.exitApp();
    }
    /** Asks the server for its services (disco#items); the gateways' networks are the ones offered (handleIqRequest). */
    public static void refreshServices() {
        final IqElement iq = createIq("get", nextId("services"));
        iq.setAttribute("to", StringTable.getDomain());
        iq.addChild(element("query", "http://jabber.org/protocol/disco#items"));
        dispatchPacket(iq);
    }
    public void removeListener(ChatScreen listener) {  }
    /** Unlinks the user's account of a network: cancels the registration with its gateway (host). */
    public static void removeService(String host) {
        final IqElement iq = createIq("set", nextId("gwreg"));
        iq.setAttribute("to", host);
        final XmlElement query = element("query", "jabber:iq:register");
        query.addChild(new XmlElement("remove"));
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** Asks for the mobile operators ("ALL": every one the server knows). */
    public static void requestNetworks(String country) {
        final IqElement iq = createIq("get", nextId("operators"));
        final XmlElement query = element("query", "talkwave:operators");
        query.setAttribute("country", country);
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** Asks a network's gateway whether the user's account there is linked, and with which user name. */
    public static void requestServiceInfo(String key) {
        final IqElement iq = createIq("get", nextId("gwreg"));
        iq.setAttribute("to", key + "." + StringTable.getDomain());
        iq.addChild(element("query", "jabber:iq:register"));
        dispatchPacket(iq);
    }
    /** Another account signs in: what was kept of the last one's session (its roster, the sync times) goes. */
    public void resetConnection(boolean newAccount) {
        if (newAccount) {
            StringTable.cachedRoster = null;
            StringTable.cachedProfile = null;
            StringTable.lastFullSyncTime = 0L;
            StringTable.lastPartialSyncTime = 0L;
        }
    }
    /** Signs out, back to the welcome form. */
    public void resetSession() {
        StringTable.signOut();
        showScreen(8);
    }
    /** Stores the account's e-mail address on the server (empty: none); the server refuses a malformed one. */
    public static void saveEmail(String address) {
        final IqElement iq = createIq("set", nextId("emailset"));
        final XmlElement query = element("query", "talkwave:email");
        final XmlElement email = new XmlElement("email");
        email.setText(escape(address));
        query.addChild(email);
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** The media screen of openSendScreen with no return target, so that 32 is the camera for the chat's contact. */
    public void openSendScreenForChat(int mode, Object entries, boolean isRoot, RosterItem[] recipients, Object a4, long returnTarget) {
        mediaReturn = getCurrentScreen();
        showScreen(new MediaAttachmentScreen(mode, (Vector) entries, isRoot, recipients));
    }
    /** A line to a chat room or a group chat (both are rooms at conference.<domain>, XEP-0045 groupchat). */
    public static void sendMessage(String room, String text) {
        final MessageElement message = new MessageElement(roomJid(room), escape(text));
        message.setAttribute("type", "groupchat");
        dispatchPacket(message);
    }
    /** The JID of a chat room or group chat by its name. */
    static String roomJid(String room) {
        return room.indexOf('@') == -1 ? room.toLowerCase() + "@conference." + StringTable.getDomain() : room;
    }
    /** Reads ("get") or stores ("set") the account's phone number and mobile operator (talkwave:phone); empty clears. */
    public static void sendPhoneRequest(String type, String number, String operatorKey, String operatorName) {
        final IqElement iq = createIq(type, nextId("phone"));
        final XmlElement query = element("query", "talkwave:phone");
        if ("set".equals(type)) {
            final XmlElement phone = new XmlElement("number");
            phone.setText(escape(number == null ? "" : number));
            query.addChild(phone);
            final XmlElement operator = new XmlElement("operator");
            operator.setAttribute("key", escape(operatorKey == null ? "" : operatorKey));
            operator.setText(escape(operatorName == null ? "" : operatorName));
            query.addChild(operator);
        }
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** Sends the support team the account, the program's version and the device (talkwave:support). */
    public static void sendSupportRequest() {
        final IqElement iq = createIq("set", nextId("support"));
        final XmlElement query = element("query", "talkwave:support");
        final Hashtable device = getDeviceInfo();
        final String[][] fields = {{"jid", StringTable.getOwnJid()}, {"version", AppMidlet.getFullVersion()},
                {"vendor", (String) device.get("vendor")}, {"model", (String) device.get("model")},
                {"transport", connection.getConnectionType() == 2 ? "HTTP" : "TCP"}};
        for (int i = 0; i < fields.length; i++) {
            final XmlElement field = new XmlElement(fields[i][0]);
            field.setText(escape(String.valueOf(fields[i][1])));
            query.addChild(field);
        }
        iq.addChild(query);
        dispatchPacket(iq);
    }
    /** The moderator's lists (XEP-0045 muc#admin get by role): the nicks that can be made moderators. */
    public static void listModeratorCandidates(String room) {
        sendRoomAdmin(room, "mod", "get", "role", "participant", null);
    }
    /** The nicks that can be banned. */
    public static void listBanCandidates(String room) {
        sendRoomAdmin(room, "ban", "get", "role", "participant", null);
    }
    /** The nicks that can be given voice (visitors, to become participants). */
    public static void listVoiceCandidates(String room) {
        sendRoomAdmin(room, "role", "get", "role", "visitor", null);
    }
    /** The nicks whose voice can be taken (participants). */
    public static void listVoiceHolders(String room) {
        sendRoomAdmin(room, "kick", "get", "role", "participant", null);
    }
    /** A muc#admin query to the room (id prefix tells the answers apart): one item with the attribute (and the nick). */
    private static void sendRoomAdmin(String room, String prefix, String type, String key, String value, String nick) {
        final IqElement iq = createIq(type, nextId(prefix));
        iq.setAttribute("to", roomJid(room));
        final XmlElement query = element("query", "http://jabber.org/protocol/muc#admin");
        final XmlElement item = new XmlElement("item");
        item.setAttribute(key, value);
        if (nick != null) {
            item.setAttribute(key.equals("affiliation") ? "jid" : "nick", nick);
        }
        query.addChild(item);
        iq.addChild(query);
        dispatchPacket(iq);
    }
    private static boolean answers(IqElement iq, String prefix) {
        final String id = iq.getAttribute("id");
        return id != null && id.startsWith(prefix) && id.length() > prefix.length()
                && Character.isDigit(id.charAt(prefix.length()));
    }
    /** The nicks (or user names of the JIDs) of a muc#admin or disco#items answer. */
    private static String[] nicksOf(IqElement iq) {
        final XmlElement query = iq.getChild("query");
        final Vector items = query == null ? null : query.getChildrenNamed("item");
        if (items == null || items.size() == 0) {
            return null;
        }
        final String[] nicks = new String[items.size()];
        for (int i = 0; i < nicks.length; i++) {
            final XmlElement item = (XmlElement) items.elementAt(i);
            String nick = item.getAttribute("nick") != null ? item.getAttribute("nick") : item.getAttribute("name");
            if (nick == null) {
                nick = String.valueOf(item.getAttribute("jid"));
                nick = nick.indexOf('@') == -1 ? nick : nick.substring(0, nick.indexOf('@'));
            }
            nicks[i] = nick;
        }
        return nicks;
    }
    public static boolean isNickError(IqElement iq) {
        return answers(iq, "ban");
    }
    public static String[] getNickErrorNicks(IqElement iq) {
        return nicksOf(iq);
    }
    public static boolean isAddError(IqElement iq) {
        return answers(iq, "kick");
    }
    public static String[] getAddNicks(IqElement iq) {
        return nicksOf(iq);
    }
    public static boolean isSearchResult(IqElement iq) {
        return answers(iq, "role");
    }
    public static String[] getSearchNicks(IqElement iq) {
        return nicksOf(iq);
    }
    public static boolean isRoomsResult(IqElement iq) {
        return answers(iq, "mod");
    }
    public static String[] getRoomsNicks(IqElement iq) {
        return nicksOf(iq);
    }
    /** The room's answer to a moderator's change (kick, ban, role). */
    public static boolean isStateChange(IqElement iq) {
        return answers(iq, "adm");
    }
    /** Bans the user of the nick (affiliation outcast). */
    public static void banNick(String room, String nick) {
        sendRoomAdmin(room, "adm", "set", "affiliation", "outcast", nick.toLowerCase() + "@" + StringTable.getDomain());
    }
    /** Takes the nick's voice (role visitor). */
    public static void revokeVoice(String room, String nickJid) {
        sendRoomAdmin(room, "adm", "set", "role", "visitor", Contact.getUserPart(nickJid));
    }
    /** Gives the nick voice (role participant). */
    public static void grantVoice(String room, String nickJid) {
        sendRoomAdmin(room, "adm", "set", "role", "participant", Contact.getUserPart(nickJid));
    }
    /** Makes the nick a moderator (owner only). */
    public static void grantModerator(String room, String nickJid, String nick) {
        sendRoomAdmin(room, "adm", "set", "role", "moderator", nick);
    }
    /** The connection gave up: the status screen in that state. */
    public void setStatus(short state, boolean keep) {
        setState(state, keep);
    }
    /** Picks the recipients of a file (17), a photo (18) or a voice message (19) among the contacts. */
    public void startAction(int mode, int action) {
        showScreen(new ContactScreen(mode, action));
    }
    public static void stopServices() {  }
    /** The number asked for the SMS notification (SettingsScreen 36) is not given: its set-up is left for the settings hub. */
    public void cancelPending() {
        showSettings((short) 7);
    }
    /** The user leaves the chat screen having seen the chats: they are no longer a pending notification. */
    public static void clearChatState() {
        notificationCounts[4] = 0;
    }
    public static void clearInput() {  }
    /** The server knows none of the phone book's entries: their guids are cleared. */
    public static void clearLabels() {
        final PhoneBookEntry[] entries = getLabeledValues();
        for (int i = 0; i < entries.length; i++) {
            entries[i].count = 0;
        }
    }
    public void clearState() {  }
    public static Object getDefaultAccount() { return null; }
    /** The phone's platform name (maker and model), or null. */
    public String getPlatformName() {
        return System.getProperty("microedition.platform");
    }
    public static void handleError(IqElement iq) {  }
    /** The chat room screens: 9 recent rooms, 1 browse, 5 search, 2 join, 3 create. */
    public void openChatRooms(int mode) {
        showScreen(new ChatRoomScreen(mode));
    }
    public static void resetRecent(boolean a0) {  }
    public static void resetScreen() {  }
    public static void resetState() {  }
    /** Stores the phone number with the operator chosen. */
    public static void savePhoneSettings(String operatorKey, String number) {
        sendPhoneRequest("set", number, operatorKey, null);
    }
    public void selectAccount(Object account) {  }
    public void showRegistration() {  }
    public static ChatSession socketTransport;
    public static BaseScreen currentScreen() {
        return AppScreen.getCurrent();
    }
    /** The popup menu shown over the current screen, or null. */
    public Object getActivePopup() {
        return getCurrentMenu();
    }
    public int getAvailableHeight() { return 0; }
    /** The dialog (an info screen) shown, or null. */
    public Object getCurrentDialog() {
        return getPlaybackView();
    }
    public static BaseScreen getCurrentScreen() {
        return AppScreen.getCurrent();
    }
    /** The phone book (first name, last name, numbers; count = the server's guid), from the record store NPhnLst. */
    private static PhoneBookEntry[] phoneBook;
    public static PhoneBookEntry[] getLabeledValues() {
        if (phoneBook == null) {
            phoneBook = new PhoneBookEntry[0];
            final byte[] data = StringTable.readRecord("NPhnLst", 1);
            if (data != null && data.length > 0) {
                try {
                    final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    final PhoneBookEntry[] entries = new PhoneBookEntry[in.readInt()];
                    for (int i = 0; i < entries.length; i++) {
                        final String first = in.readUTF();
                        final String last = in.readUTF();
                        final int guid = in.readInt();
                        final String[] numbers = new String[in.readInt()];
                        final int[] ids = new int[numbers.length];
                        for (int n = 0; n < numbers.length; n++) {
                            numbers[n] = in.readUTF();
                            ids[n] = in.readInt();
                        }
                        entries[i] = new PhoneBookEntry(first, last, numbers, ids);
                        entries[i].count = guid;
                    }
                    phoneBook = entries;
                } catch (IOException e) {
                }
            }
        }
        return phoneBook;
    }
    /**
     * The phone book changed: it is stored (record store NPhnLst).
     */
    public static void setLabeledValues(PhoneBookEntry[] entries) {
        phoneBook = entries;
        StringTable.replaceRoster(entries);
    }
    /**
     * Find friends: the phone book is uploaded, <pb><e l='local id'><t>number</t>..</e>..</pb>; the answer names each
     * entry's guid, then the server is asked which entries are on the network (ServerConnectionController).
     */
    public static void uploadPhoneBook() {
        final PhoneBookEntry[] entries = getLabeledValues();
        final IqElement iq = createIq("set", nextId("pbup"));
        final XmlElement pb = element("pb", "talkwave:phonebook");
        for (int i = 0; i < entries.length; i++) {
            final XmlElement e = new XmlElement("e");
            e.setAttribute("l", String.valueOf(entries[i].hashCode()));
            for (int n = 0; n < entries[i].options.length; n++) {
                final XmlElement number = new XmlElement("t");
                number.setText(escape(entries[i].options[n]));
                e.addChild(number);
            }
            pb.addChild(e);
        }
        iq.addChild(pb);
        dispatchPacket(iq);
    }
    /** The contact list as the language pack's loader sees it: enabling it shows it again, laid out in the new language. */
    public static MenuHelper getMainScreen() {
        return new MenuHelper() {
            public void setEnabled(boolean enabled) {
                if (enabled) {
                    instance.showContacts();
                }
            }
        };
    }
    public static PopupManager getPopupManager() { return new PopupManager(); }
    /** The height a list is seen in: its content scrolls no further than its last row at the bottom. */
    public static int getTopInset() {
        return getScreenHeight();
    }
    public boolean isBusy() { return false; }
    /** A receipt (isDeliveryReceipt) ticks the sent line of its id: kept offline at the server (2) or delivered (3). */
    public void onMessageDelivery(MessageElement message) {
        final Vector xs = message.getChildrenNamed("x");
        for (int i = 0; xs != null && i < xs.size(); i++) {
            final XmlElement x = (XmlElement) xs.elementAt(i);
            if ("jabber:x:event".equals(x.getAttribute("xmlns")) && x.getChild("id") != null) {
                if (x.getChild("delivered") != null) {
                    TaskWatcher.getInstance().remove(x.getChild("id").getText());
                } else {
                    TaskWatcher.getInstance().refresh(x.getChild("id").getText());
                }
            }
        }
    }
    public void onScrollStarted() {  }
    public void onScrollStopped() {  }
    /** The add-on pages of the server in the built-in browser. */
    public void openAddon() {
        BrowserScreen.open("http://services." + StringTable.getDomain() + "/addon/");
    }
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
                            sendNormalMessage(((Contact) to).getJid(), text);
                        } else if (to instanceof RosterGroup) {
                            final Vector members = ((RosterGroup) to).getMembers();
                            for (int i = 0; i < members.size(); i++) {
                                sendNormalMessage(((RosterItem) members.elementAt(i)).bareJid, text);
                            }
                        }
                    }
                }, true, null, null, false));
    }

    /** Shows a stored message (1 inbox, 2 sent); from a notification its Back returns to the screen before. */
    public void openItem(int type, App message, boolean fromNotification) {
        showScreen(new MessageScreen(type, message, fromNotification));
    }
    /** The settings' "My profile" with the own profile not known yet: it is fetched, then its form (10) opens. */
    public void fetchProfileForSettings(String jid, int kind) {
        ProfileService.loadOwnProfile(10);
    }
    /** The inbox list: 1 messages, 2 sent, 5 requests, 6 files, 7 voice messages, 8 all. */
    public void openList(int mode, boolean fromMenu) {
        showScreen(new InboxScreen(mode, null, fromMenu));
    }
    /** The inbox's "all" list: the authorization requests first (in the order they are kept), then messages, files, voice messages. */
    public static Vector getAllItems() {
        final Vector all = toItems(StringTable.getPendingContacts());
        final int[] kinds = {1, 6, 7};
        for (int k = 0; k < kinds.length; k++) {
            final Vector items = StringTable.getNotifications(kinds[k], false);
            for (int i = 0; i < items.size(); i++) {
                all.addElement(items.elementAt(i));
            }
        }
        return all;
    }
    /** The pending authorization requests as inbox rows (5): a row's text is who asks. */
    public static Vector toItems(Vector requests) {
        final Vector items = new Vector();
        for (int i = 0; i < requests.size(); i++) {
            final RosterItem request = (RosterItem) requests.elementAt(i);
            final App item = new App(5, request.bareJid, request.getDisplayName(), null, false);
            item.body = item.title;
            items.addElement(item);
        }
        return items;
    }
    /** An authorization request (1) opened from the inbox list of the kind: accept or deny, then the contact list. */
    public void openScreen(int type, Object requester, int list) {
        showScreen(new ContactScreen(type, (RosterItem) requester, this, list));
    }
    /** The own profile is not known yet: it is fetched, then its form opens (5 from the status message: form 2, 9 the nickname). */
    public void fetchProfileForStatus(String jid, int kind) {
        ProfileService.loadOwnProfile(kind == 5 ? 2 : kind);
    }
    /** The groups screen shown switches to the mode (1: the group's members to pick; 2: the list of groups). */
    public void showGroupScreen(int mode, RosterGroup group) {
        final BaseScreen current = getCurrentScreen();
        if (current instanceof GroupsScreen) {
            ((GroupsScreen) current).setMode(mode);
            ((GroupsScreen) current).setGroup(group);
            current.reset();
        } else {
            showScreen(new GroupsScreen(mode, group));
        }
    }
    /** The contact groups screen (GroupsScreen): 2 the list of groups. */
    public void openSection(int mode) {
        showScreen(new GroupsScreen(mode));
    }
    /** A media screen with a list: folder entries (0), my files (20/21), the camera (30/32) for the recipients. */
    public void openSendScreen(int mode, Vector entries, boolean isRoot, RosterItem[] recipients, Object a4, long returnTarget) {
        mediaReturn = getCurrentScreen();
        showScreen(new MediaAttachmentScreen(mode, entries, isRoot, recipients, (int) returnTarget));
    }
    /** The message templates: 1 manage (add, edit, delete). */
    public void openTemplates(int mode, Template template) {
        showScreen(new TemplatesScreen(mode, null));
    }
    public void promptPushSms() {  }
    /** The chat's "send file": the phone's folders, for the recipient set just before (setRecipients). */
    public void openPhoneFilesForChat() {
        openPhoneFiles();
    }
    public void refreshUi() {  }
    public static void repaintMenu() {
        requestRepaint();
    }
    public static void setBusy(boolean busy) {  }
    public static void setBusy(boolean a0, boolean a1) {  }
    public static void setInputEnabled(boolean enabled) {  }
    public static void setReady(boolean ready) {  }
    public void setRedraw(boolean redraw) {  }
    public void setSuspended(boolean suspended) {  }
    /** The template picker (2): the chosen template, or null on Back, goes to the listener. */
    public void showChoice(int mode, TemplateListener listener) {
        showScreen(new TemplatesScreen(mode, listener));
    }
    public void showConfirmation(int type, HomeScreen listener) {
        showInfo(new InfoScreen(type, listener));
    }
    /** The text box of the chat line being written. */
    private EditableTextBox chatBox;
    /** The phone text box for a chat line; the text goes to the chat screen (templates with options, smileys with attach). */
    public void showDialog(Object owner, ChatScreen listener, String title, Object text, int maxChars, int constraints,
            boolean hasOptions, Object label, Object hint, Object attach) {
        chatBox = new EditableTextBox(title, (String) text, maxChars, constraints, this, listener, hasOptions,
                (String) label, (String) hint, attach != null);
        getDisplay().setCurrent(chatBox);
    }
    /** The same dialog as showDialog(type, account, message, listener): progress (1) or notice (3) of a chat room screen. */
    public void showDialog(int type, String a1, String a2, String message, BaseScreen listener) {
        showDialog(type, null, message, listener);
    }
    /** A server's notice or a refused device access: the same phone alert as showAlert. */
    public void showError(String message, boolean error, boolean stays) {
        showAlert(message, error, stays);
    }
    public void showInfo() {  }
    /** Opens the confirmed link (pendingText) in the phone's browser. */
    public void openPendingLink(boolean a0) {
        closeDialog();
        if (pendingText != null) {
            try {
                midlet.platformRequest((String) pendingText);
            } catch (Exception e) {
            }
            pendingText = null;
        }
    }
    /** The tries left for the SMS code, shown on the "wrong code" page (SettingsForm 13). */
    public static int codeTriesLeft;
    public static void showItem(int triesLeft) {
        codeTriesLeft = triesLeft;
    }
    public void showMainScreen() {
        showContacts();
    }
    /** Back from a picker or an item to its list: 2 the contact groups, otherwise the inbox list of that kind (8 all). */
    public void showMenu(int list) {
        if (list == 2) {
            openSection(2);
        } else {
            openList(list, true);
        }
    }
    public void showMessage(ChatScreen chat, Contact contact, String body, String date) {  }
    public void showMessage(ChatScreen chat, String body) {  }
    public void showMessage(int type, Object account, Object title, String message, HomeScreen listener) {
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, (String) title, message, listener));
    }
    public void showMessage(int type, Object account, String message, BaseScreen listener) {
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, message, (PromptListener) listener));
    }
    /** The screen that takes the answer of a message shown once its own screen is gone: the contact list. */
    public static BaseScreen getDefaultListener() {
        return HomeScreen.getInstance();
    }
    /** Back on the chat of the item after a smiley or template was picked for it. */
    public void showMessageForItem(Object item) {
        if (chatScreen != null && item != null) {
            ChatScreen.getChatView().select(item);
            if (getCurrentScreen() != chatScreen) {
                showScreen(chatScreen);
            }
        }
    }
    /** Back from the language download started signed in: the settings screen of the state (7 the hub). */
    public void showPopup(short state) {
        showScreen(state);
    }
    /** The progress dialog (1) of the chat screen's room requests, with its text; the answer closes it. */
    public void showProgress(int type, Object a1, Object a2, String message, ChatScreen listener) {
        showDialog(type, null, message, listener);
    }
    /** A dialog over the chat screen; 40: the chat's text box with the text in it (a smiley picked on the grid). */
    public void showPrompt(int type, Object account, String message, ChatScreen listener) {
        if (type == 40) {
            listener.showLeaveDialog();
            chatBox.onResult(message);
            return;
        }
        showDialog(type, account, message, listener);
    }
    public void showQuestion(int type, Object account, String message, HomeScreen listener) {
        showInfo(new InfoScreen(type, (com.chat.roster.Contact) account, message, listener));
    }
    /** A dialog of the SMS notification pages (85, 87) over its listener, or (no listener) a SettingsScreen state. */
    public void showScreen(int id, Object listener) {
        if (listener instanceof PromptListener) {
            showInfo(new InfoScreen(id, (PromptListener) listener));
        } else {
            showSettings((short) id);
        }
    }
    /** A SettingsForm page with a sub-mode (traffic opened from the connection menu: 3, 1). */
    public void showSubScreen(int state, int mode) {
        AppScreen.showScreen(new SettingsForm(state, mode));
    }
    public String body;
    public boolean confirmed;
    public String content;
    public String from;
    /** The phone takes snapshots (video.snapshot.encodings): the camera entries (settings, photo, display picture) show. */
    public boolean snapshotsSupported = Resources.hasSnapshotSupport();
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

    // ---- media screens (MediaAttachmentScreen): their state, dialogs and navigation

    /** The next upload is the user's avatar. */
    public static boolean avatarMode;
    /** The canvas is to be drawn again once the camera's video is gone. */
    public static boolean refreshPending;
    public long fileSize;
    /** The type of my files asked for (all, voicemessage, audio, video, image). */
    public String mediaFilter;
    /** The web address of a saved file, opened on confirmation. */
    public String pendingPath;
    public RosterItem[] pendingRecipients;
    /** The upload whose bytes go out next. */
    public String uploadId;
    /** The screen a media screen was opened from. */
    private BaseScreen mediaReturn;

    public void openMediaScreen(int mode, ScreenArea item) {
        if (!(getCurrentScreen() instanceof MediaAttachmentScreen)) {
            mediaReturn = getCurrentScreen();
        }
        showScreen(new MediaAttachmentScreen(mode, item));
    }

    /** Back from a media screen to the screen it was opened from. */
    public void popScreen() {
        if (mediaReturn != null && !(mediaReturn instanceof InfoScreen)) {
            showScreen(mediaReturn);
        } else {
            showContacts();
        }
    }

    public void popToRoot() {
        showContacts();
    }

    /** A dialog over the screen goes, and the screen is drawn again. */
    public void refreshView() {
        if (getCurrentScreen() instanceof InfoScreen) {
            closeDialog();
        }
        requestRepaint();
    }

    public void showProgress(int type, Object listener) {
        showInfo(new InfoScreen(type, (PromptListener) listener));
    }

    public void hideProgress() {
        refreshView();
    }

    /** The upload is on its way: its bytes go out for the recipients. */
    public void showRecipients(String requestId, RosterItem[] recipients) {
        uploadId = requestId;
    }

    /** The store is busy with the file: the progress stays until its completion. */
    public void showLoading() {
        requestRepaint();
    }

    /** Asks the store for my files of the type chosen (mediaFilter); the list opens from the contact list's answer. */
    public void requestMyFiles(PromptListener listener) {
        mediaType = mediaFilter;
        StringTable.getServerConnection().setEventListener(HomeScreen.getInstance());
        showDialog(1, null, StringTable.getText((short) 293), listener);
        dispatchPacket(createMediaRequest("get", "list", "type", mediaFilter, null));
    }

    /** Back from a file or voice message opened from the inbox: the inbox list of that kind, the item selected. */
    public void showReturn(int type, App message) {
        showScreen(new InboxScreen(type, message, false));
    }

    /** A received file (11) or voice message (14) opened from the inbox list of the kind: Back returns to that list. */
    public void openItemScreen(int mode, ScreenArea item, App message, int list) {
        if (!(getCurrentScreen() instanceof MediaAttachmentScreen)) {
            mediaReturn = getCurrentScreen();
        }
        showScreen(new MediaAttachmentScreen(mode, item, message, list));
    }

    /** The camera's video is drawn over the canvas: no dialog stays over it. */
    public void prepareCamera() {
        refreshView();
    }

    /** The voice message is recorded again: the recording dialog for the same recipients. */
    public void restartRecording() {
        showDialog(58, Contact.fromRecipients(pendingRecipients), null, getCurrentScreen());
    }

    public void cancelRecording() {
        closeDialog();
    }

    /** The media player's progress dialog (the current info screen), or null. */
    public static InfoScreen getPlaybackView() {
        final BaseScreen current = getCurrentScreen();
        return current instanceof InfoScreen ? (InfoScreen) current : null;
    }
}
