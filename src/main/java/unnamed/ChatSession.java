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
    public static void requestImageInit(int a0, int a1, AccountFormScreen a2) {  }
    public static void registerAccount(String a0, String a1, String a2, String a3, AccountFormScreen a4) {  }
    public static void requestPasswordSms(String a0, Hashtable a1) {  }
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
