package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import javax.microedition.io.*;

public class ChatSession {
    /** The screen waiting for an HTTP answer; cleared when it gives up. */
    private static HttpListener httpListener;

    /** Fetches the language list from the descriptor's Nimbuzz-Lang-URL. */
    public static void openBaseSession(StatusScreen listener) {
        fetch(AppMidlet.getLangUrl() + "languages.txt", listener, true);
    }

    /** Fetches a language pack. */
    public static void openSession(String file, StatusScreen listener) {
        fetch(AppMidlet.getLangUrl() + file, listener, false);
    }

    public static void clearListener(HttpListener listener) {
        httpListener = listener;
    }

    private static void fetch(final String url, final HttpListener listener, final boolean list) {
        httpListener = listener;
        new Thread() {
            public void run() {
                HttpConnection connection = null;
                try {
                    connection = (HttpConnection) Connector.open(url);
                    final int code = connection.getResponseCode();
                    final byte[] data = code == HttpConnection.HTTP_OK ? StringTable.readAll(connection.openInputStream()) : null;
                    if (httpListener != listener) {
                        return;
                    }
                    if (data == null) {
                        // the server answered, but not with the list or the pack: offer the default language
                        httpListener = null;
                        App.getInstance().setState(list ? (short) 17 : (short) 20, false);
                    } else if (list) {
                        final Vector languages = parseLanguages(data);
                        httpListener = null;
                        if (languages.size() == 0) {
                            App.getInstance().setState((short) 17, false);
                        } else {
                            listener.onItems(languages);
                        }
                    } else {
                        httpListener = null;
                        listener.onBytes(data);
                    }
                } catch (IOException e) {
                    // no answer: the screen's own time-out path (retry or back)
                    if (httpListener == listener) {
                        httpListener = null;
                        listener.onRequestFailed(0);
                    }
                } finally {
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }.start();
    }

    /** The id the server gave the captcha shown, which the registration refers to. */
    private static String captchaId;

    /** The sign-up services of the server's domain. */
    private static String servicesUrl(String path) {
        return "http://services." + StringTable.getDomain() + "/reg/" + path;
    }

    static String encode(String value) {
        final StringBuffer out = new StringBuffer();
        try {
            final byte[] bytes = value.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                final int c = bytes[i] & 0xff;
                if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '-' || c == '_') {
                    out.append((char) c);
                } else {
                    out.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        return out.toString();
    }

    /** Fetches a captcha picture of the given size for the registration form. */
    public static void requestImageInit(final int width, final int height, final AccountFormScreen form) {
        httpListener = form;
        new Thread() {
            public void run() {
                HttpConnection connection = null;
                try {
                    connection = (HttpConnection) Connector.open(servicesUrl("captcha?w=" + width + "&h=" + height));
                    if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                        throw new IOException("captcha");
                    }
                    captchaId = connection.getHeaderField("X-Captcha-Id");
                    final byte[] data = StringTable.readAll(connection.openInputStream());
                    if (httpListener == form) {
                        httpListener = null;
                        form.onImage(Image.createImage(data, 0, data.length));
                    }
                } catch (IOException e) {
                    if (httpListener == form) {
                        httpListener = null;
                        App.getInstance().setState((short) 11, false);
                    }
                } finally {
                    close(connection);
                }
            }
        }.start();
    }

    /** Creates an account: OK signs in with it; a wrong code, a taken name or another refusal goes back to the form. */
    public static void registerAccount(String user, String password, String email, String code, final AccountFormScreen form) {
        final String url = servicesUrl("register");
        // the fields (the password among them) go in the request's body, not in its address
        final String fields = "id=" + encode(captchaId == null ? "" : captchaId) + "&user=" + encode(user)
                + "&password=" + encode(password) + "&email=" + encode(email) + "&code=" + encode(code.trim());
        httpListener = form;
        new Thread() {
            public void run() {
                final String answer = requestLine(url, fields);
                if (httpListener != form) {
                    return;
                }
                httpListener = null;
                if (answer == null) {
                    form.onRequestFailed(9);
                } else if (answer.equals("OK")) {
                    form.onRequestDone(6);
                } else if (answer.equals("ERROR captcha")) {
                    form.onRequestFailed(7);
                } else if (answer.equals("ERROR exists")) {
                    form.onRequestFailed(8);
                } else {
                    form.onRequestFailed(1);
                }
            }
        }.start();
    }

    /** Asks the server to send the password of the account with this phone number by SMS. */
    public static void requestPasswordSms(String phone, Hashtable deviceInfo) {
        final StatusScreen status = StatusScreen.getInstance(App.getInstance());
        final String url = servicesUrl("password-sms?phone=" + encode(phone) + "&vendor=" + encode((String) deviceInfo.get("vendor"))
                + "&model=" + encode((String) deviceInfo.get("model")));
        httpListener = status;
        new Thread() {
            public void run() {
                final String answer = requestLine(url, null);
                if (httpListener != status) {
                    return;
                }
                httpListener = null;
                if (answer == null) {
                    App.getInstance().setState((short) 15, false);
                } else if (answer.equals("OK")) {
                    status.onRequestDone(5);
                } else {
                    status.onRequestFailed(3);
                }
            }
        }.start();
    }

    /** The first line of a plain-text answer (to a POST of the form fields when there are any); null when the server could not be reached. */
    private static String requestLine(String url, String fields) {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            if (fields != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                final OutputStream out = connection.openOutputStream();
                out.write(fields.getBytes("UTF-8"));
                out.close();
            }
            final String text = new String(StringTable.readAll(connection.openInputStream()), "UTF-8");
            final int end = text.indexOf('\n');
            return (end == -1 ? text : text.substring(0, end)).trim();
        } catch (IOException e) {
            return null;
        } finally {
            close(connection);
        }
    }

    private static void close(HttpConnection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ignored) {
        }
    }

    // ---- the socket transport: one stream at a time, its keep-alive and the XML it reads

    private static ChatSession transport;
    private ServerConnectionController controller;
    private XmppStream stream;
    private KeepAliveThread keepAlive;
    /** Compression may be used (the settings' choice); the server offers zlib; the stream is compressed. */
    private boolean compressionAllowed, compressionOffered, compressed;

    /** The socket of a stream. */
    public Object streamConn;
    private StreamHandler handler;

    public static ChatSession getInstance(ServerConnectionController controller) {
        if (transport == null) {
            transport = new ChatSession(controller);
        }
        return transport;
    }

    private ChatSession(ServerConnectionController controller) {
        this.controller = controller;
    }

    /** Opens the socket of a stream. */
    public ChatSession(String host, int port) throws IOException {
        streamConn = Connector.open("socket://" + host + ":" + port);
    }

    /** A reader of XML that tells the handler what it reads. */
    public ChatSession(StreamHandler handler) {
        this.handler = handler;
    }

    /** Asks for the roster again (the refresh after signing in). */
    public static void startSync(ServerConnectionController controller) {
        StringTable.lastPartialSyncTime = System.currentTimeMillis();
        App.dispatchPacket(App.createRosterRequest());
    }

    static XmppStream connectionOf(ChatSession session) {
        return session.stream;
    }

    static ServerConnectionController hostOf(ChatSession session) {
        return session.controller;
    }

    /** Opens a stream to the server; a failure goes to the controller's listener. */
    public void connect(String host, int port) {
        closeConnection();
        compressionOffered = false;
        compressed = false;
        try {
            stream = new XmppStream(host, port, controller);
            keepAlive = new KeepAliveThread(this);
            keepAlive.startKeepAlive();
            new Thread(stream).start(); // the reader starts once the stream and its keep-alive are known
        } catch (Throwable e) {
            stream = null;
            controller.getListener().reconnect(false);
        }
    }

    public boolean isRunning() {
        return stream != null && !stream.stopped;
    }

    public void closeConnection() {
        if (keepAlive != null) {
            keepAlive.stopKeepAlive();
            keepAlive = null;
        }
        final XmppStream closing = stream;
        stream = null;
        if (closing != null) {
            closing.stopped = true;
            closing.closeStreams();
        }
    }

    /** Ends the stream as XMPP does, then closes it. */
    public void resetConnection() {
        if (stream != null) {
            try {
                stream.send("</stream:stream>");
            } catch (Exception ignored) {
            }
        }
        closeConnection();
    }

    public InputStream getInputStream() {
        return stream == null ? null : stream.inputStream;
    }

    public int[] getByteCounts() {
        return stream == null ? null : stream.getByteCounts();
    }

    public void setCompressionAllowed(boolean allowed) {
        compressionAllowed = allowed;
    }

    public boolean isCompressionAllowed() {
        return compressionAllowed;
    }

    public void setCompressionOffered(boolean offered) {
        compressionOffered = offered;
    }

    public boolean isCompressionOffered() {
        return compressionOffered;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /** The stream is compressed from here on: the keep-alive spaces stop. */
    public void pauseKeepAlive() {
        if (keepAlive != null) {
            keepAlive.stopKeepAlive();
        }
    }

    public void enableCompression() {
        compressed = true;
    }

    /** Something was read or written: the keep-alive waits again. */
    public void flush() {
        if (keepAlive != null) {
            keepAlive.markActive();
        }
    }

    /** After a packet was handled: what it answered goes out now. */
    public void flushQueue() {
        try {
            if (stream != null) {
                if (stream.writer != null) {
                    stream.writer.flush();
                } else if (stream.outputStream != null) {
                    stream.outputStream.flush();
                }
            }
        } catch (IOException ignored) {
        }
        flush();
    }

    /**
     * Reads XML from the reader and tells the handler each start tag, text and end tag; the declaration
     * and processing instructions are skipped. Ends with an EOFException when the input ends.
     */
    public void parse(Reader in) throws IOException {
        final StringBuffer text = new StringBuffer();
        int c = in.read();
        while (c != -1) {
            if (c != '<') {
                text.append((char) c);
                c = in.read();
                continue;
            }
            if (text.toString().trim().length() > 0) {
                handler.setCurrentText(decode(text.toString()));
            }
            text.setLength(0);
            c = in.read();
            if (c == '?' || c == '!') {
                while (c != -1 && c != '>') {
                    c = in.read();
                }
                c = in.read();
                continue;
            }
            final StringBuffer tag = new StringBuffer();
            char quote = 0;
            while (c != -1 && (quote != 0 || c != '>')) {
                if (quote == 0 && (c == '"' || c == '\'')) {
                    quote = (char) c;
                } else if (c == quote) {
                    quote = 0;
                }
                tag.append((char) c);
                c = in.read();
            }
            if (c == -1) {
                break;
            }
            handleTag(tag.toString());
            c = in.read();
        }
        throw new EOFException();
    }

    private void handleTag(String tag) {
        if (tag.startsWith("/")) {
            handler.endElement(tag.substring(1).trim());
            return;
        }
        final boolean empty = tag.endsWith("/");
        if (empty) {
            tag = tag.substring(0, tag.length() - 1);
        }
        int i = 0;
        while (i < tag.length() && tag.charAt(i) > ' ') {
            i++;
        }
        final String name = tag.substring(0, i);
        final Hashtable attributes = new Hashtable();
        while (i < tag.length()) {
            while (i < tag.length() && tag.charAt(i) <= ' ') {
                i++;
            }
            final int eq = tag.indexOf('=', i);
            if (eq == -1) {
                break;
            }
            final String key = tag.substring(i, eq).trim();
            int start = eq + 1;
            while (start < tag.length() && tag.charAt(start) <= ' ') {
                start++;
            }
            if (start >= tag.length()) {
                break;
            }
            final char quote = tag.charAt(start);
            final int end = tag.indexOf(quote, start + 1);
            if (end == -1) {
                break;
            }
            attributes.put(key, decode(tag.substring(start + 1, end)));
            i = end + 1;
        }
        handler.startElement(name, attributes);
        if (empty) {
            handler.endElement(name);
        }
    }

    /** Replaces the XML entities of a text. */
    static String decode(String text) {
        if (text.indexOf('&') == -1) {
            return text;
        }
        final StringBuffer out = new StringBuffer(text.length());
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            final int end = c == '&' ? text.indexOf(';', i) : -1;
            if (end == -1) {
                out.append(c);
                i++;
                continue;
            }
            final String entity = text.substring(i + 1, end);
            if (entity.equals("lt")) {
                out.append('<');
            } else if (entity.equals("gt")) {
                out.append('>');
            } else if (entity.equals("amp")) {
                out.append('&');
            } else if (entity.equals("quot")) {
                out.append('"');
            } else if (entity.equals("apos")) {
                out.append('\'');
            } else if (entity.startsWith("#x")) {
                out.append((char) Integer.parseInt(entity.substring(2), 16));
            } else if (entity.startsWith("#")) {
                out.append((char) Integer.parseInt(entity.substring(1)));
            } else {
                out.append(text.substring(i, end + 1));
            }
            i = end + 1;
        }
        return out.toString();
    }

    /** The language list: UTF-8 lines "name TAB code TAB direction TAB file". */
    static Vector parseLanguages(byte[] data) throws IOException {
        final Vector languages = new Vector();
        final String[] lines = StringTable.split(new String(data, "UTF-8"), '\n');
        for (int i = 0; i < lines.length; i++) {
            final String[] fields = StringTable.split(lines[i].trim(), '\t');
            if (fields.length == 4) {
                languages.addElement(fields);
            }
        }
        return languages;
    }

    public ChatSession(int kind, Object text, Object icon, int bits) { }
    public static int currentMode;
    public static int groupCounter;
    public static int actionType;
    public int prevChar;
    public int kind;
    public String contentType;
    public int bits;
    public static boolean versionChecked;
    public static String latestDownloadUrl;
    public static String latestVersion;
    /** The update link of the error screens: the update descriptor, fetched as the settings' check does. */
    public static void checkLatestVersion() {
        App.checkForUpdate();
    }
}
