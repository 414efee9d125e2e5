package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;
import javax.microedition.rms.*;

public class StringTable {
    /** The record store that keeps the downloaded language pack. */
    private static final String LANGUAGE_STORE = "NLang";
    private static final int SLOTS = 792;

    private static final String[] builtIn = new String[SLOTS];
    private static String[] pack;
    private static boolean languageStored;
    private static String version;
    private static boolean loaded;
    private static boolean flurryEnabled = true;

    /** Loads the built-in English table and the language pack kept from an earlier start. */
    public static void initialize() {
        try {
            final InputStream in = StringTable.class.getResourceAsStream("/strings.txt");
            if (in != null) {
                parse(readAll(in), builtIn);
            }
        } catch (IOException e) {
        }
        try {
            final RecordStore store = RecordStore.openRecordStore(LANGUAGE_STORE, false);
            try {
                final byte[] data = store.getRecord(1);
                languageStored = true;
                setAccountData(data);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            languageStored = false;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A table or pack: UTF-8 lines "id TAB text", with "\\n" for a line break. */
    private static void parse(byte[] data, String[] table) throws IOException {
        final String text = new String(data, "UTF-8");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            final String line = text.substring(start, end);
            start = end + 1;
            final int tab = line.indexOf('\t');
            if (tab > 0) {
                try {
                    final int id = Integer.parseInt(line.substring(0, tab).trim());
                    if (id >= 0 && id < table.length) {
                        String value = line.substring(tab + 1);
                        if (value.endsWith("\r")) {
                            value = value.substring(0, value.length() - 1);
                        }
                        table[id] = replace(replace(value, "\\n", "\n"), "\\t", "\t");
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /** Applies a downloaded language pack; an empty one means the built-in language. */
    public static void setAccountData(byte[] data) {
        if (data == null || data.length == 0) {
            pack = null;
            return;
        }
        final String[] table = new String[SLOTS];
        try {
            parse(data, table);
            pack = table;
        } catch (IOException e) {
            pack = null;
        }
    }

    /** Keeps the language pack for the next start. */
    public static void saveData(byte[] data) {
        try {
            final RecordStore store = RecordStore.openRecordStore(LANGUAGE_STORE, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
                languageStored = true;
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            App.logError("Failed to write settings.");
        }
    }

    /** A language was chosen once (a pack or the default). */
    public static boolean hasLanguage() {
        return languageStored;
    }

    /** A downloaded language pack is in use. */
    public static boolean isConnected() {
        return pack != null;
    }

    public static String get(short id) {
        if (id < 0 || id >= SLOTS) {
            return "";
        }
        if (pack != null && pack[id] != null) {
            return pack[id];
        }
        return builtIn[id] == null ? "" : builtIn[id];
    }

    public static String getString(short id) {
        return get(id);
    }

    public static String getText(short id) {
        return get(id);
    }

    public static String c(short id) {
        return get(id);
    }

    /** Fills {0} (or {0}, {1}, ... from an array) into the text of the id. */
    public static String format(short id, Object args) {
        if (args instanceof String[]) {
            final String[] values = (String[]) args;
            String text = get(id);
            for (int i = 0; i < values.length; i++) {
                text = replace(text, "{" + i + "}", values[i]);
            }
            return text;
        }
        return replace(get(id), "{0}", String.valueOf(args));
    }

    public static String formatString(short id, Object arg) {
        return format(id, arg);
    }

    public static String getFormatted(short id, String arg) {
        return format(id, arg);
    }

    public static String formatTemplate(String template, String placeholder, String value) {
        return replace(template, placeholder, value);
    }

    public static String replace(String text, String from, String to) {
        if (text == null || from.length() == 0) {
            return text;
        }
        final StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        while ((at = text.indexOf(from, start)) != -1) {
            out.append(text.substring(start, at)).append(to);
            start = at + from.length();
        }
        return out.append(text.substring(start)).toString();
    }

    public static String[] split(String text, char separator) {
        final Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, at));
            start = at + 1;
        }
        parts.addElement(text.substring(start));
        final String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static void setVersion(String fullVersion) {
        version = fullVersion;
    }

    public static String getVersion() {
        return version;
    }

    public static void setLoaded(boolean isLoaded) {
        loaded = isLoaded;
    }

    /** Opens the first screen after the splash. */
    public static void showScreen(short screen) {
        App.getInstance().showScreen(screen);
    }

    /** The descriptor's noFlurry: no usage statistics are sent. */
    public static void disableFlurry() {
        flurryEnabled = false;
    }

    public static StringTable createMessage(String a0, int a1) { return null; }
    public static Object find(short a0) { return null; }
    public static boolean isSaslAllowed() { return false; }
    public void select(int a0) {  }
    public int kind;
    public boolean linkable;
    public Vector parts;
    public static String[] smileyCodes;
    public static String statusText;
    public String text;
    public void addPart(ChatSession a0) {  }
    public int colorFor(int a0, String a1, boolean a2) { return 0; }
    public static int getEmptyIconWidth() { return 0; }
    public static String[] getLabels(boolean a0) { return null; }
    public static int getLineGap() { return 0; }
    public static Object getPrefix(int a0) { return null; }
    public static Object getTitle() { return null; }
    public StringTable[] layoutParts(Font a0, Font a1, int a2) { return null; }
    public Object partText(int a0) { return null; }
    public static Image customSplash;
    public static Profile getProfile() { return null; }
    public static Image loadImage(Object a0) { return null; }
    public static void openProfile(int a0) {  }
    public static Profile2 profile() { return null; }
    public static void saveProfile() {  }
    public static int getNotificationCount(int a0) { return 0; }
    public static String getNotificationData(int a0, String a1) { return null; }
    public static Vector getNotifications(int a0, boolean a1) { return null; }
    public static void markNotificationRead(int a0, String a1, boolean a2) {  }
    public static void showAlert(int a0, App a1, String a2) {  }
    public static void addContact(Contact a0) {  }
    public static void clearGroupState() {  }
    public static void clearRosterCache() {  }
    public static RosterItem findContact(String a0) { return null; }
    public static Object findGroup(String a0) { return null; }
    public static RosterItem[] getAllMembers() { return null; }
    public static Vector getContactList(boolean a0) { return null; }
    public static Contact[] getContactsOf(String a0) { return null; }
    public static RosterGroup getDefaultGroup() { return null; }
    public static String getLocalJid() { return null; }
    public static String getOwnJid() { return null; }
    public static Vector getPendingContacts() { return null; }
    public static StatusInfo getPresence() { return null; }
    public static RosterGroup getRosterGroup() { return null; }
    public static RosterStore getRosterStore() { return null; }
    public static RosterGroup getSelectedGroup() { return null; }
    public static ContactBase getSelfContact() { return null; }
    public static ContactBase getStatusContact() { return null; }
    public static Vector getTags() { return null; }
    public static void presenceReceived(PresenceElement a0, int a1) {  }
    public static void removeContact(Object a0) {  }
    public static void replaceRoster(LabeledValue[] a0) {  }
    public static void setContacts(Contact[] a0) {  }
    public static void setRoster(RosterItem a0) {  }
    public static void setTag(Tag a0) {  }
    public static void setTags(Tag[] a0) {  }
    public static void beginTransaction() {  }
    public void closeSession() {  }
    public static ConnectionSettings connectionSettings() { return null; }
    public static SettingsScreen defaultListener() { return null; }
    public static void enableDigestMd5() {  }
    public static Connection getConnection() { return null; }
    public static StringTable getDispatcher() { return null; }
    public static String getDomain() { return null; }
    public static ServerConnectionController getServerConnection() { return null; }
    public static String getServerDomain() { return null; }
    public static String getServiceDomain() { return null; }
    public static ServerConnectionController getSession() { return null; }
    public static StatusInfo getStatus() { return null; }
    public static App getStatusListener() { return null; }
    public static Timer2 getTimer() { return null; }
    public static Hashtable linkedServices() { return null; }
    public static ServerConnectionController network() { return null; }
    public void pauseSessionState() {  }
    public static void prepareStatusChange() {  }
    public static void reconnect() {  }
    public static void refreshSession() {  }
    public void refreshSessionState() {  }
    public static void registerListener(ChatMenuScreen a0) {  }
    public void resetSession() {  }
    public void restartSessionState() {  }
    public void restoreSessionState() {  }
    public static boolean sendTransaction(Object a0, int a1) { return false; }
    public static void setLastService(String a0) {  }
    public void setSessionSuspended(boolean a0) {  }
    public static void setStatus(int a0) {  }
    public static void setStatus(int a0, Object a1, boolean a2) {  }
    public void startSessionState() {  }
    public void stopSessionState() {  }
    public static Object accountData;
    public static void addAccount(Contact a0) {  }
    public static void applyPending(Object a0) {  }
    public static void clearAuth() {  }
    public static void clearCache() {  }
    public static void clearCachedLists() {  }
    public static void clearPendingState() {  }
    public static void clearRecent() {  }
    public static void deleteStore(String a0) {  }
    public static Contact findAccount(String a0) { return null; }
    public static void flushPending() {  }
    public static Account getAccount() { return null; }
    public static AppConfig getConfig() { return null; }
    public static Account getCurrentAccount() { return null; }
    public static Object getDefaults() { return null; }
    public static String[] getEntry(int a0) { return null; }
    public static StringTable getInstance() { return null; }
    public static String getLocalAccount() { return null; }
    public static Object getPending() { return null; }
    public static AppConfig getSettings() { return null; }
    public static Storage getStorage() { return null; }
    public static boolean isOptionEnabled() { return false; }
    public StringTable load() { return null; }
    public static void onDestroy() {  }
    public static void onPause() {  }
    public static void removeAccount(Contact a0) {  }
    public void reset() {  }
    public static void resetForm() {  }
    public static void resetState() {  }
    public static void restart(boolean a0, boolean a1) {  }
    public static void saveAccounts() {  }
    public static boolean saveConfig(AppConfig a0) { return false; }
    public static void saveSettings() {  }
    public static void saveSettings(boolean a0, boolean a1) {  }
    public static void saveState() {  }
    public static void setAccount(Account a0) {  }
    public static void setCurrentAccount(Account a0) {  }
    public static void setOptionEnabled(boolean a0) {  }
    public static void setPaused(boolean a0) {  }
    public static void setRegistrationSkipped(boolean a0) {  }
    public static void storeAccount(Account a0) {  }
    public static void storeMessage(int a0, App a1, String a2) {  }
    public static boolean busy;
    public static Object currentTarget;
    public static void beginMessage() {  }
    public static ServerConnectionController getDisplay() { return null; }
    public static Recent getRecent() { return null; }
    public static int getRequestCount() { return 0; }
    public static byte getState() { return 0; }
    public static boolean isAlternateDisplay() { return false; }
    public static void refresh() {  }
    public static void removeItem(int a0, Object a1) {  }
    public static void setActiveCount(int a0) {  }
    public static void setHomeScreen(HomeScreen a0) {  }
    public void setState(byte a0) {  }
    public static void setVisibility(String a0, boolean a1, boolean a2) {  }
    public static void toggleDisplayMode() {  }
    public StringTable(Vector a0) { }
    public StringTable(String a0, boolean a1) { }
    public StringTable(String a0, boolean a1, boolean a2) { }
    public StringTable(boolean a0, boolean a1, boolean a2, boolean a3) { }
}
