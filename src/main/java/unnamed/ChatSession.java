package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;
import javax.microedition.io.*;

public class ChatSession {
    /** The screen waiting for an HTTP answer; cleared when it gives up. */
    private static ViewListener httpListener;

    /** Fetches the language list from the descriptor's Nimbuzz-Lang-URL. */
    public static void openBaseSession(StatusScreen listener) {
        fetch(AppMidlet.getLangUrl() + "languages.txt", listener, true);
    }

    /** Fetches a language pack. */
    public static void openSession(String file, StatusScreen listener) {
        fetch(AppMidlet.getLangUrl() + file, listener, false);
    }

    public static void clearListener(ViewListener listener) {
        httpListener = listener;
    }

    private static void fetch(final String url, final ViewListener listener, final boolean list) {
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
                        listener.onProgress(0);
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
        final String url = servicesUrl("register?id=" + encode(captchaId == null ? "" : captchaId) + "&user=" + encode(user)
                + "&password=" + encode(password) + "&email=" + encode(email) + "&code=" + encode(code.trim()));
        httpListener = form;
        new Thread() {
            public void run() {
                final String answer = requestLine(url);
                if (httpListener != form) {
                    return;
                }
                httpListener = null;
                if (answer == null) {
                    form.onProgress(9);
                } else if (answer.equals("OK")) {
                    form.onCount(6);
                } else if (answer.equals("ERROR captcha")) {
                    form.onProgress(7);
                } else if (answer.equals("ERROR exists")) {
                    form.onProgress(8);
                } else {
                    form.onProgress(1);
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
                final String answer = requestLine(url);
                if (httpListener != status) {
                    return;
                }
                httpListener = null;
                if (answer == null) {
                    App.getInstance().setState((short) 15, false);
                } else if (answer.equals("OK")) {
                    status.onCount(5);
                } else {
                    status.onProgress(3);
                }
            }
        }.start();
    }

    /** The first line of a plain-text answer; null when the server could not be reached. */
    private static String requestLine(String url) {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url);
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

    public ChatSession(int a0, Object a1, Object a2, int a3) { }
    public ChatSession(String a0, int a1) { }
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
    public InputStream getInputStream() { return null; }
    public int[] getSizes() { return null; }
    public void setActive(boolean a0) {  }
    public void pauseKeepAlive() {  }
    public void flush() {  }
    public void enableCompression() {  }
    public void resetConnection() {  }
    public boolean isRunning() { return false; }
    public void closeConnection() {  }
    public void connect(String a0, int a1) {  }
    public static ChatSession getInstance(ServerConnectionController a0) { return null; }
    public static ChatSession getInstance() { return null; }
    public boolean isActive() { return false; }
    public void setFlagOne(boolean a0) {  }
    public boolean hasFlagOne() { return false; }
    public boolean hasFlagFour() { return false; }
    public void flushQueue() {  }
    public static void checkLatestVersion() {  }
    public static void refreshScreen() {  }
}
