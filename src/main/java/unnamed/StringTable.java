package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.chat.roster.Contact;
import javax.microedition.rms.*;

public class StringTable implements EventListener {
    /** The record store that keeps the downloaded language pack. */
    private static final String LANGUAGE_STORE = "NLang";
    private static final int SLOTS = 792;

    private static final String[] builtIn = new String[SLOTS];
    private static String[] pack;
    private static byte[] packData;
    private static boolean languageStored;
    private static String version;
    private static boolean loaded;
    private static boolean flurryEnabled = true;

    // ---- the session: signing in over the connection, the roster and the contacts' presence

    /** 3 signing in, 4 offline after a break (reconnecting), 5 signed in. */
    private static byte state;
    /** The next step of the sign-in on the stream: 0 authenticate, 1 restart the stream, 2 bind, 3 bound. */
    private static int loginStep;
    private static boolean digestMd5;
    /** The contacts of the account signed in with (made at the first sign-in: its names come from the account). */
    private static RosterGroup roster;
    private static final SessionTimer timer = new SessionTimer();

    public static byte getState() {
        return state;
    }

    public static boolean isOnline() {
        return state == 5;
    }

    public static StringTable getInstance() {
        getServerConnection();
        return sessionState;
    }

    /** Signs in with the stored account: the connection types are probed, then the stream is opened. */
    public static void startSession() {
        state = 3;
        loginStep = 0;
        final ServerConnectionController connection = getServerConnection();
        connection.setStatusListener(sessionState);
        connection.start();
    }

    /** user@domain of the account signed in with. */
    public static String getLocalAccount() {
        final Account current = getAccount();
        return current == null ? null : current.userId + "@" + getDomain();
    }

    /** DIGEST-MD5 was offered, so the sign-in uses it (else PLAIN). */
    public static boolean isSaslAllowed() {
        return digestMd5;
    }

    public static void enableDigestMd5() {
        digestMd5 = true;
    }

    public static SessionTimer getTimer() {
        return timer;
    }

    /** A probe of the connection types ended: on success the sign-in starts on the type found. */
    public void setSessionSuspended(boolean found) {
        if (state != 3) {
            return;
        }
        if (found) {
            timer.schedule(new SessionTimerTask((short) 1), 0);
        } else {
            loginFailed((short) 7);
        }
    }

    /** A stream is about to be opened: the sign-in starts over on it. */
    public void pauseSessionState() {
        loginStep = 0;
    }

    public void restoreSessionState() {
        loginStep = 0;
    }

    public void resetSession() {
        loginStep = 0;
    }

    /** The stream reached its features (or SASL succeeded): the next step of the sign-in. */
    public void restartSessionState() {
        final ServerConnectionController connection = getServerConnection();
        switch (loginStep) {
        case 0:
            loginStep = 1;
            App.dispatchPacket(App.createAuth(digestMd5));
            break;
        case 1:
            loginStep = 2;
            if (connection.getConnectionType() == 2) {
                connection.restartBosh();
            } else {
                final XmppStream stream = ChatSession.connectionOf(ChatSession.getInstance(connection));
                if (stream != null) {
                    stream.startStream();
                }
            }
            break;
        case 2:
            loginStep = 3;
            App.dispatchPacket(App.createBind());
            break;
        default:
            break;
        }
    }

    /** Both connection types were tried without success. */
    public void startSessionState() {
        if (state == 3) {
            loginFailed((short) 8);
        }
    }

    public void stopSessionState() {
        if (state == 3) {
            loginFailed((short) 7);
        }
    }

    /** The connection was closed or broke off: the contacts show offline until it is back. */
    public void closeSession() {
        if (state == 5) {
            state = 4;
            setAllOffline();
        }
    }

    public void refreshSessionState() {
        App.requestRepaint();
    }

    private static void loginFailed(short failure) {
        state = 0;
        loginRequested = false;
        getServerConnection().closeConnection();
        App.getInstance().setState(failure, false);
    }

    /** SASL failure: the name or the password is wrong. */
    public void handlePacket(XmlElement packet) {
        if (state == 3 && "failure".equals(packet.name)) {
            loginFailed((short) 7);
        }
    }

    public void handleResponse(IqElement response, int type) {
    }

    /** The resource is bound: the session, then the roster. */
    static void onBound() {
        App.dispatchPacket(App.createSession());
    }

    static void onSessionStarted() {
        App.dispatchPacket(App.createRosterRequest());
    }

    /** The roster arrived: the contacts are listed, the user's presence goes out and the contact list opens. */
    static void onRoster(RosterItem[] items) {
        getRosterGroup().getMembers().removeAllElements();
        getRosterGroup().getSortedMembers().removeAllElements();
        for (int i = 0; i < items.length; i++) {
            getRosterGroup().addItem(items[i]);
            getRosterGroup().insertSorted(items[i]);
        }
        getRosterGroup().setSorting(getSettings().sortOnlineFirst, getSettings().nimbuzzFirst);
        state = 5;
        loginRequested = false;
        cachedRoster = items;
        lastFullSyncTime = System.currentTimeMillis();
        final Account current = getAccount();
        linked.clear(); // the gateways of the linked networks announce themselves after the presence
        App.dispatchPacket(App.createPresence(current == null ? 0 : current.index, getSettings().statusMessage));
        App.refreshServices();
        getServerConnection().resumeSession();
        App.getInstance().showContacts();
    }

    public static RosterGroup getRosterGroup() {
        if (roster == null) {
            roster = new RosterGroup("roster", true);
        }
        return roster;
    }

    /** The roster entry of a JID (bare or full), or null. */
    public static RosterItem findContact(String jid) {
        if (jid == null) {
            return null;
        }
        final Vector members = getRosterGroup().getMembers();
        for (int i = 0; i < members.size(); i++) {
            final RosterItem item = (RosterItem) members.elementAt(i);
            if (item.matchesUser(jid)) {
                return item;
            }
        }
        return null;
    }

    /** The contacts of the roster; only those online when asked. */
    public static Vector getContactList(boolean onlineOnly) {
        final Vector contacts = new Vector();
        final Vector members = getRosterGroup().getSortedMembers();
        for (int i = 0; i < members.size(); i++) {
            final Contact contact = ((RosterItem) members.elementAt(i)).session;
            if (contact != null && (!onlineOnly || contact.isVisibleOnline())) {
                contacts.addElement(contact);
            }
        }
        return contacts;
    }

    /** A contact's presence: its resource's state, show, priority and status message. */
    public static void presenceReceived(PresenceElement presence, int type) {
        final String from = presence.getAttribute("from");
        if (gatewayPresence(from, type)) {
            return;
        }
        if (type >= 5 && type <= 8) {
            subscriptionReceived(from, presence.getNick(), type);
            return;
        }
        final RosterItem item = findContact(from);
        if (item == null || item.session == null || (type != 2 && type != 3)) {
            return;
        }
        final Contact contact = item.session;
        final String status = presence.getStatus();
        if (contact.setResourceState(from, type, presence.getShow(), presence.getPriority())) {
            contact.setStatusMessage(type == 3 ? "" : status == null ? "" : status);
        }
        if (type == 2 && presence.getExtension() != null) {
            // the resource's capabilities (c ext: groupchat-v1, gps-v1, ...)
            contact.setResourceStatus(from, presence.getExtension());
        }
        final String nick = presence.getNick();
        if (nick != null && nick.length() > 0) {
            contact.setNickname(nick);
        }
        getRosterGroup().insertSorted(item);
        if (groupsListener != null && groupsListener.isActive()) {
            groupsListener.onServiceEvent(contact, null, type);
        }
        HomeScreen.markScreenDirty();
        App.requestRepaint();
    }

    /** The contact groups screen: a contact coming online (2) or going offline (3) updates its counts. */
    private static GroupsScreen groupsListener;

    public static void addListener(GroupsScreen listener) {
        groupsListener = listener;
    }

    /** Contacts' authorization requests not yet answered (RosterItems), kept in the record store NSubscReq. */
    private static Vector requests;

    /**
     * A subscription presence: a contact's request (5) is kept and notified; a request withdrawn (6) is
     * dropped; answers to the user's own requests (7, 8) come with roster pushes, so only the list is redrawn.
     */
    static void subscriptionReceived(String from, String nick, int type) {
        if (from == null) {
            return;
        }
        if (type == 5) {
            final RosterItem known = findContact(from);
            if (known != null && (known.subscriptionType == 2 || known.subscriptionType == 3)) {
                return;
            }
            final Vector pending = getPendingContacts();
            for (int i = 0; i < pending.size(); i++) {
                if (((RosterItem) pending.elementAt(i)).matchesUser(from)) {
                    return;
                }
            }
            pending.addElement(new RosterItem(from, nick, null));
            saveRequests();
            App.notificationType = 4;
            App.getInstance().alertUser();
        } else if (type == 6) {
            removeRequest(from);
        }
        HomeScreen.markScreenDirty();
        App.requestRepaint();
    }

    private static void saveRequests() {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(requests.size());
            for (int i = 0; i < requests.size(); i++) {
                final RosterItem item = (RosterItem) requests.elementAt(i);
                out.writeUTF(item.bareJid);
                out.writeUTF(item.name == null ? "" : item.name);
            }
            writeRecord("NSubscReq", 1, bytes.toByteArray());
        } catch (IOException e) {
        }
        App.notificationCounts[3] = requests.size();
    }

    private static void setAllOffline() {
        final Vector members = getRosterGroup().getMembers();
        for (int i = 0; i < members.size(); i++) {
            final Contact contact = ((RosterItem) members.elementAt(i)).session;
            if (contact != null) {
                contact.setResourceState(contact.getJid(), 3, null, 0);
            }
        }
        App.requestRepaint();
    }

    // ---- the user's own presence, signing out and keeping the state at exit

    private static StatusInfo presence;

    /** The user's own status (0 online, 2 away, 4 busy, 5 invisible), from the account's initial status. */
    public static StatusInfo getPresence() {
        if (presence == null) {
            presence = new StatusInfo();
            final Account current = getAccount();
            presence.status = current == null ? 0 : current.index;
        }
        return presence;
    }

    public static StatusInfo getStatus() {
        return getPresence();
    }

    /** Changes the user's status; it is the initial status of the next sign-in too. */
    public static void setStatus(int status) {
        getPresence().status = status;
        final Account current = getAccount();
        if (current != null) {
            current.index = status;
            storeAccount(current);
        }
    }

    /** Changes the status and its message; sent to the contacts when asked. */
    public static void setStatus(int status, Object message, boolean send) {
        getSettings().statusMessage = message == null ? "" : message.toString();
        saveSettings();
        setStatus(status);
        if (send) {
            App.applyStatus();
        }
    }

    /** The connection, which ends its stream when the program closes. */
    public static ServerConnectionController getConnection() {
        return getServerConnection();
    }

    /** The storage of the settings and the account. */
    public static StringTable getStorage() {
        getServerConnection();
        return sessionState;
    }

    public void save() {
        saveState();
    }

    public static void saveState() {
        saveSettings();
        flushStats();
        if (account != null) {
            storeAccount(account);
        }
    }

    public static void onPause() {
        saveState();
    }

    public static void onDestroy() {
        saveState();
    }

    /** The sign-in was cancelled: the connection attempt stops. */
    public static void clearAuth() {
        state = 0;
        loginRequested = false;
        getServerConnection().closeConnection();
    }

    /** Signs out: the contacts are told, the stream ends, the roster is dropped. */
    public static void signOut() {
        if (state == 5) {
            final PresenceElement gone = new PresenceElement();
            gone.setType(3);
            App.dispatchPacket(gone);
        }
        state = 0;
        loginRequested = false;
        final ServerConnectionController connection = getServerConnection();
        connection.finishStream();
        connection.closeConnection();
        getRosterGroup().getMembers().removeAllElements();
        getRosterGroup().getSortedMembers().removeAllElements();
    }

    // ---- the session's timed steps (SessionTimerTask)

    private static boolean loginRequested, sessionActive, loggedIn, syncInProgress;
    /** The roster of the last sign-in, shown while signing in again. */
    static RosterItem[] cachedRoster;
    static Object cachedProfile;
    static long lastFullSyncTime, lastPartialSyncTime;

    /** The sign-in under way, if one was asked for already. */
    public static StringTable getPendingSession() {
        return loginRequested ? sessionState : null;
    }

    public static void setLoginRequested(boolean requested) {
        loginRequested = requested;
    }

    public static RosterItem[] getRosterItems() {
        return cachedRoster;
    }

    public static void setSyncInProgress(boolean inProgress) {
        syncInProgress = inProgress;
    }

    /** Lists the roster's contacts (all offline until their presence comes). */
    public static void applyRoster(RosterItem[] items, Object syncMode, boolean replace) {
        if (replace) {
            getRosterGroup().getMembers().removeAllElements();
            getRosterGroup().getSortedMembers().removeAllElements();
        }
        for (int i = 0; i < items.length; i++) {
            if (findContact(items[i].bareJid) == null) {
                getRosterGroup().addItem(items[i]);
            }
            getRosterGroup().insertSorted(items[i]);
        }
        HomeScreen.markScreenDirty();
        App.requestRepaint();
    }

    /** Opens the connection again after a break. */
    public static void reconnect() {
        getServerConnection().reconnect(false);
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void setSessionActive(boolean active) {
        sessionActive = active;
    }

    public static void setLoggedIn(boolean in) {
        loggedIn = in;
    }

    public static void refreshSession() {
        getServerConnection().refreshSession();
    }

    /** Packets kept while offline go out now. */
    public static void flushPending() {
        getServerConnection().flushQueue();
    }

    /** A roster sync still under way holds back the packets kept while offline. */
    public static int getPendingCount() {
        return syncInProgress ? 1 : 0;
    }

    public static boolean isOfflineMode() {
        return state != 5;
    }

    /** Signs out after the session timed out. */
    public static void shutdown() {
        state = 0;
        loginRequested = false;
        getServerConnection().closeConnection();
        setAllOffline();
    }

    private static Stats stats;

    /** The traffic counters since they were last reset (kept in the record store "NTraffic"). */
    public static Stats getStats() {
        if (stats == null) {
            stats = new Stats(null);
            stats.timestamp = System.currentTimeMillis();
            final byte[] data = readRecord("NTraffic", 1);
            if (data != null) {
                try {
                    final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    stats.timestamp = in.readLong();
                    stats.downloaded = in.readInt();
                    stats.uploaded = in.readInt();
                } catch (IOException e) {
                    App.logError("Failed to read the traffic counters.");
                }
            }
        }
        return stats;
    }

    /** Stores the traffic counters. */
    public static void flushStats() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeLong(getStats().timestamp);
            out.writeInt(stats.downloaded);
            out.writeInt(stats.uploaded);
        } catch (IOException e) {
            return;
        }
        writeRecord("NTraffic", 1, bytes.toByteArray());
    }

    /** Counts bytes sent. */
    public static void addTraffic(int bytes) {
        getStats().uploaded += bytes;
    }

    /** The record store of the settings and the accounts. */
    private static final String SETTINGS_STORE = "NSettings";
    private static AppConfig settings;
    private static Account account;
    private static StringTable sessionState;

    public static AppConfig getSettings() {
        if (settings == null) {
            settings = new AppConfig();
            final byte[] data = readRecord(SETTINGS_STORE, 1);
            if (data != null) {
                try {
                    readConfig(new DataInputStream(new ByteArrayInputStream(data)), settings);
                    settings.loaded = true;
                } catch (IOException e) {
                    settings = new AppConfig();
                }
            }
        }
        return settings;
    }

    public static AppConfig getConfig() {
        return getSettings();
    }

    /** Writes the settings; false when the record store refused them. */
    public static boolean saveConfig(AppConfig config) {
        settings = config;
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeConfig(new DataOutputStream(bytes), config);
            return writeRecord(SETTINGS_STORE, 1, bytes.toByteArray());
        } catch (IOException e) {
            return false;
        }
    }

    /** The picture of a contact whose own is not (yet) fetched. */
    public static Image defaultAvatar = Resources.loadIcon("displaypictures");

    /** Display pictures are shown (the display settings). */
    public static boolean hasAvatars() {
        return getSettings().showAvatars;
    }

    /** Shows or hides the display pictures (avatars) in the lists, and keeps the choice. */
    public static void setHintVisible(boolean visible) {
        getSettings().showAvatars = visible;
        saveSettings();
    }

    public static void saveSettings() {
        saveConfig(getSettings());
    }

    /** The account signed in with, as it was stored: user, password (host) and domain. */
    public static Account getAccount() {
        if (account == null) {
            final byte[] data = readRecord(SETTINGS_STORE, 2);
            if (data != null) {
                try {
                    final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    account = new Account(in.readUTF(), in.readUTF(), in.readUTF(), in.readBoolean());
                    account.nickname = in.readUTF();
                    account.index = in.readInt();
                } catch (IOException e) {
                    account = null;
                }
            }
        }
        return account;
    }

    public static void setCurrentAccount(Account current) {
        account = current;
    }

    /** Stores the account; the password only when it is to be remembered. */
    public static void storeAccount(Account stored) {
        account = stored;
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(stored.userId);
            out.writeUTF(stored.autoLogin ? stored.host : "");
            out.writeUTF(stored.domain);
            out.writeBoolean(stored.autoLogin);
            out.writeUTF(stored.nickname);
            out.writeInt(stored.index);
            writeRecord(SETTINGS_STORE, 2, bytes.toByteArray());
        } catch (IOException e) {
            App.logError("Failed to write settings.");
        }
    }

    public static void setAccount(Account changed) {
        storeAccount(changed);
    }

    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }

    static byte[] readRecord(String store, int id) {
        try {
            final RecordStore records = RecordStore.openRecordStore(store, false);
            try {
                return id <= records.getNumRecords() ? records.getRecord(id) : null;
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /** Writes record id, adding empty records before it where the store has fewer. */
    static boolean writeRecord(String store, int id, byte[] data) {
        try {
            final RecordStore records = RecordStore.openRecordStore(store, true);
            try {
                while (records.getNumRecords() < id) {
                    records.addRecord(new byte[0], 0, 0);
                }
                records.setRecord(id, data, 0, data.length);
                return true;
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            App.logError("Failed to write settings.");
            return false;
        }
    }

    private static void writeConfig(DataOutputStream out, AppConfig config) throws IOException {
        out.writeUTF(config.version == null ? "" : config.version);
        out.writeBoolean(config.updateChecked);
        out.writeBoolean(config.checkForUpdates);
        out.writeBoolean(config.compressTraffic);
        out.writeBoolean(config.useProxy);
        out.writeUTF(config.proxyHost == null ? "" : config.proxyHost);
        out.writeUTF(config.proxyPort == null ? "" : config.proxyPort);
        out.writeBoolean(config.useSsl);
        out.writeBoolean(config.initialUseSsl);
        out.writeBoolean(config.proxyAuth);
        out.writeBoolean(config.showTyping);
        out.writeBoolean(config.showTimestamps);
        out.writeBoolean(config.saveLog);
        out.writeUTF(config.serverAddress == null ? "" : config.serverAddress);
        out.writeInt(config.accountCount);
        out.writeBoolean(config.invisible);
        out.writeInt(config.lastScreen);
        out.writeInt(config.selectedAccount);
        out.writeBoolean(config.firstRun);
        out.writeBoolean(config.loaded);
        out.writeInt(config.id);
        out.writeBoolean(config.autoConnect);
        out.writeBoolean(config.rememberPassword);
        out.writeInt(config.imageQuality);
        out.writeInt(config.imageMaxSize);
        out.writeInt(config.thumbnailQuality);
        out.writeInt(config.thumbnailMaxSize);
        out.writeInt(config.previewQuality);
        out.writeInt(config.previewMaxSize);
        out.writeUTF(config.login == null ? "" : config.login);
        out.writeUTF(config.password == null ? "" : config.password);
        out.writeBoolean(config.soundEnabled);
        out.writeBoolean(config.vibrationEnabled);
        out.writeUTF(config.statusMessage == null ? "" : config.statusMessage);
        out.writeBoolean(config.fullScreen);
        out.writeBoolean(config.showAvatars);
        out.writeUTF(config.language == null ? "" : config.language);
        out.writeInt(config.fontSize);
        out.writeInt(config.themeIndex);
        out.writeInt(config.sortMode);
        out.writeBoolean(config.showOffline);
        out.writeBoolean(config.notificationsEnabled);
        out.writeBoolean(config.keepHistory);
        out.writeBoolean(config.emoticonsEnabled);
        out.writeBoolean(config.hidden);
        out.writeBoolean(config.skipInvisibleNotice);
        out.writeUTF(config.phoneNumber == null ? "" : config.phoneNumber);
        out.writeUTF(config.suffix == null ? "" : config.suffix);
        out.writeUTF(config.label == null ? "" : config.label);
        out.writeBoolean(config.smsVerified);
        out.writeBoolean(config.smsActivated);
        out.writeBoolean(config.activated);
        out.writeInt(config.connectionType);
        out.writeBoolean(config.hasPhoneNumber);
        out.writeInt(config.state);
        out.writeBoolean(config.enabled);
        out.writeUTF(config.preferredFormat == null ? "" : config.preferredFormat);
        out.writeBoolean(config.useDefaultFormat);
        out.writeBoolean(config.useDefaultPath);
        out.writeUTF(config.snapshotEncodings == null ? "" : config.snapshotEncodings);
        out.writeBoolean(config.useDefaultSnapshotEncoding);
        out.writeBoolean(config.snapshotEncodingsChecked);
        out.writeBoolean(config.snapshotUnsupported);
        out.writeInt(config.textSize);
        out.writeInt(config.menuTextSize);
        out.writeBoolean(config.sortOnlineFirst);
        out.writeBoolean(config.nimbuzzFirst);
        out.writeInt(config.chatVolume);
        out.writeInt(config.chatVibration);
        out.writeInt(config.messageVolume);
        out.writeInt(config.messageVibration);
        out.writeUTF(config.snapshotEncoding == null ? "" : config.snapshotEncoding);
        out.writeBoolean(config.wrapText);
        out.writeInt(config.smsNotifications);
        out.writeInt(config.index);
        out.writeBoolean(config.scrollable);
        out.writeUTF(config.text == null ? "" : config.text);
        out.writeBoolean(config.repeating);
        out.writeInt(config.rowCount);
    }

    private static void readConfig(DataInputStream in, AppConfig config) throws IOException {
        config.version = in.readUTF();
        config.updateChecked = in.readBoolean();
        config.checkForUpdates = in.readBoolean();
        config.compressTraffic = in.readBoolean();
        config.useProxy = in.readBoolean();
        config.proxyHost = in.readUTF();
        config.proxyPort = in.readUTF();
        config.useSsl = in.readBoolean();
        config.initialUseSsl = in.readBoolean();
        config.proxyAuth = in.readBoolean();
        config.showTyping = in.readBoolean();
        config.showTimestamps = in.readBoolean();
        config.saveLog = in.readBoolean();
        config.serverAddress = in.readUTF();
        config.accountCount = in.readInt();
        config.invisible = in.readBoolean();
        config.lastScreen = in.readInt();
        config.selectedAccount = in.readInt();
        config.firstRun = in.readBoolean();
        config.loaded = in.readBoolean();
        config.id = in.readInt();
        config.autoConnect = in.readBoolean();
        config.rememberPassword = in.readBoolean();
        config.imageQuality = in.readInt();
        config.imageMaxSize = in.readInt();
        config.thumbnailQuality = in.readInt();
        config.thumbnailMaxSize = in.readInt();
        config.previewQuality = in.readInt();
        config.previewMaxSize = in.readInt();
        config.login = in.readUTF();
        config.password = in.readUTF();
        config.soundEnabled = in.readBoolean();
        config.vibrationEnabled = in.readBoolean();
        config.statusMessage = in.readUTF();
        config.fullScreen = in.readBoolean();
        config.showAvatars = in.readBoolean();
        config.language = in.readUTF();
        config.fontSize = in.readInt();
        config.themeIndex = in.readInt();
        config.sortMode = in.readInt();
        config.showOffline = in.readBoolean();
        config.notificationsEnabled = in.readBoolean();
        config.keepHistory = in.readBoolean();
        config.emoticonsEnabled = in.readBoolean();
        config.hidden = in.readBoolean();
        config.skipInvisibleNotice = in.readBoolean();
        config.phoneNumber = in.readUTF();
        config.suffix = in.readUTF();
        config.label = in.readUTF();
        config.smsVerified = in.readBoolean();
        config.smsActivated = in.readBoolean();
        config.activated = in.readBoolean();
        config.connectionType = in.readInt();
        config.hasPhoneNumber = in.readBoolean();
        config.state = in.readInt();
        config.enabled = in.readBoolean();
        config.preferredFormat = in.readUTF();
        config.useDefaultFormat = in.readBoolean();
        config.useDefaultPath = in.readBoolean();
        config.snapshotEncodings = in.readUTF();
        config.useDefaultSnapshotEncoding = in.readBoolean();
        config.snapshotEncodingsChecked = in.readBoolean();
        config.snapshotUnsupported = in.readBoolean();
        config.textSize = in.readInt();
        config.menuTextSize = in.readInt();
        config.sortOnlineFirst = in.readBoolean();
        config.nimbuzzFirst = in.readBoolean();
        config.chatVolume = in.readInt();
        config.chatVibration = in.readInt();
        config.messageVolume = in.readInt();
        config.messageVibration = in.readInt();
        config.snapshotEncoding = in.readUTF();
        config.wrapText = in.readBoolean();
        config.smsNotifications = in.readInt();
        config.index = in.readInt();
        config.scrollable = in.readBoolean();
        config.text = in.readUTF();
        config.repeating = in.readBoolean();
        config.rowCount = in.readInt();
    }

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
                applyLanguagePack(data);
                final String[] locale = split(new String(store.getRecord(2), "UTF-8"), '\t');
                Strings.setLocale(locale);
                MirroredGraphics.mirrorMode = "LTR".equals(locale[1]) ? 0 : 1;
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
    public static void applyLanguagePack(byte[] data) {
        packData = data;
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

    public static byte[] getLanguagePack() {
        return packData;
    }

    /** Keeps the language pack and its locale (code, direction) for the next start. */
    public static void storeLanguagePack(byte[] data) {
        final String[] locale = Strings.getLocaleInfo();
        try {
            final byte[] localeData = (locale[0] + "\t" + locale[1]).getBytes("UTF-8");
            final RecordStore store = RecordStore.openRecordStore(LANGUAGE_STORE, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                    store.addRecord(localeData, 0, localeData.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                    store.setRecord(2, localeData, 0, localeData.length);
                }
                languageStored = true;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            App.logError("Failed to write settings.");
        }
    }

    /** A language was chosen once (a pack or the default). */
    public static boolean hasLanguage() {
        return languageStored;
    }

    /** A downloaded language pack is in use. */
    public static boolean hasLanguagePack() {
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

    /**
     * A message as a chat line of the chat at the index: plain text (kind 1), or text and link parts (kind 2),
     * each link listed in the chat's links (the part's bits is its place there).
     */
    public static StringTable createMessage(String text, int chat) {
        final Vector found = ChatView.findLinks(text);
        if (found == null) {
            final Vector smileyParts = new Vector();
            addTextParts(smileyParts, text);
            if (smileyParts.size() > 1 || smileyParts.size() == 1 && ((ChatSession) smileyParts.elementAt(0)).kind == 2) {
                return new StringTable(smileyParts);
            }
            final StringTable line = new StringTable(text, false, false);
            line.kind = 1;
            return line;
        }
        final Object[] spans = new Object[found.size()];
        found.copyInto(spans);
        TaskWatcher.sortAll(spans, (byte) 1);
        final ChatView model = ChatScreen.getChatView();
        final Vector links = model.rowsOf(model.getItems().elementAt(chat));
        final Vector lineParts = new Vector();
        int at = 0;
        for (int i = 0; i < spans.length; i++) {
            final LinkSpan span = (LinkSpan) spans[i];
            if (span.x < at) {
                continue;
            }
            if (span.x > at) {
                addTextParts(lineParts, text.substring(at, span.x));
            }
            links.addElement(new ChatLink(text.substring(span.x, span.y)));
            lineParts.addElement(ChatView.newPart(3, text.substring(span.x, span.y), links.size() - 1));
            at = span.y;
        }
        if (at < text.length()) {
            addTextParts(lineParts, text.substring(at));
        }
        return new StringTable(lineParts);
    }

    /** Adds the text as text parts, with each smiley code in it as a smiley part (kind 2). */
    private static void addTextParts(Vector lineParts, String text) {
        final String[] codes = getSmileyCodes(true);
        int at = 0;
        while (at < text.length()) {
            int next = -1;
            String code = null;
            for (int i = 0; i < codes.length; i++) {
                final int found = text.indexOf(codes[i], at);
                if (found != -1 && (next == -1 || found < next || found == next && codes[i].length() > code.length())) {
                    next = found;
                    code = codes[i];
                }
            }
            if (next == -1) {
                lineParts.addElement(ChatView.newPart(1, text.substring(at), 0));
                return;
            }
            if (next > at) {
                lineParts.addElement(ChatView.newPart(1, text.substring(at, next), 0));
            }
            lineParts.addElement(ChatView.newPart(2, code, 0));
            at = next + code.length();
        }
    }
    public static Object find(short id) { return null; }
    /** The chat at the index was closed: its senders' colours go, those of the chats after it move down one. */
    public void removeChat(int closed) {
        if (senderColors == null) {
            return;
        }
        final Hashtable kept = new Hashtable();
        for (Enumeration keys = senderColors.keys(); keys.hasMoreElements();) {
            final String key = (String) keys.nextElement();
            final int chat = Integer.parseInt(key.substring(0, key.indexOf(':')));
            if (chat != closed) {
                kept.put((chat > closed ? chat - 1 : chat) + key.substring(key.indexOf(':')), senderColors.get(key));
            }
        }
        senderColors = kept;
    }
    public int kind;
    public boolean linkable;
    public Vector parts;
    /** The smileys' codes as the grid (5 x 5) and the smiley list insert them; image "smiley-<name>" each. */
    public static String[] smileyCodes = { ":-)", ":-(", ";-)", ":-D", ":-P", ":-O", ":'(", ":-*", "8-)", ":-@", ":-S",
            ":-|", ":-$", "O:-)", ">:-)", "(L)", "(U)", "(Y)", "(N)", "(F)", "(*)", "|-)", "(C)", "(^)", "(B)" };
    private static final String[] smileyNames = { "smile", "sad", "wink", "grin", "tongue", "surprised", "cry", "kiss",
            "cool", "angry", "confused", "neutral", "embarrassed", "angel", "devil", "heart", "brokenheart", "thumbsup",
            "thumbsdown", "flower", "star", "sleepy", "coffee", "cake", "beer" };
    /** Short forms that messages may use, and the smiley each stands for. */
    private static final String[] smileyAlternates = { ":)", ":(", ";)", ":D", ":P", ":O", ":*" };
    private static final int[] smileyOfAlternate = { 0, 1, 2, 3, 4, 5, 7 };
    private static Image[] smileyImages;

    /** The smiley a code stands for, or -1. */
    private static int smileyIndex(String code) {
        for (int i = 0; i < smileyCodes.length; i++) {
            if (smileyCodes[i].equals(code)) {
                return i;
            }
        }
        for (int i = 0; i < smileyAlternates.length; i++) {
            if (smileyAlternates[i].equals(code)) {
                return smileyOfAlternate[i];
            }
        }
        return -1;
    }
    public static String statusText;
    public String text;
    public void addPart(ChatSession part) {
        if (parts == null) {
            parts = new Vector();
        }
        parts.addElement(part);
    }
    /** The chats' senders ("chat:name") and their colour pair, in order of appearance per chat. */
    private Hashtable senderColors;
    private static final int[] SENDER_COLORS = {0x6699cc, 0x336699, 0x66cc66, 0x339933, 0xcc6699, 0x993366, 0x9966cc, 0x663399};
    /** The header gradient colour (top or bottom) of a sender in the chat at the index. */
    public int colorFor(int chat, String name, boolean top) {
        if (senderColors == null) {
            senderColors = new Hashtable();
        }
        Integer pair = (Integer) senderColors.get(chat + ":" + name);
        if (pair == null) {
            int count = 0;
            for (Enumeration keys = senderColors.keys(); keys.hasMoreElements();) {
                if (((String) keys.nextElement()).startsWith(chat + ":")) {
                    count++;
                }
            }
            pair = new Integer(count % (SENDER_COLORS.length / 2));
            senderColors.put(chat + ":" + name, pair);
        }
        return SENDER_COLORS[pair.intValue() * 2 + (top ? 0 : 1)];
    }
    /** The room a smiley whose image is missing takes in a chat line: a smiley's width. */
    public static int getEmptyIconWidth() {
        final Image first = ((Image[]) getSmileyImages())[0];
        return first == null ? 0 : first.getWidth();
    }
    /** The smileys' codes; with the short forms too (to find smileys in a message). */
    public static String[] getSmileyCodes(boolean withAlternates) {
        if (!withAlternates) {
            return smileyCodes;
        }
        final String[] all = new String[smileyCodes.length + smileyAlternates.length];
        System.arraycopy(smileyCodes, 0, all, 0, smileyCodes.length);
        System.arraycopy(smileyAlternates, 0, all, smileyCodes.length, smileyAlternates.length);
        return all;
    }
    public static int getLineGap() { return 0; }
    /** The icon of a chat line's delivery tick in the given state (1 for a line just sent). */
    public static Object getTickIcon(int state) {
        return "tick" + state;
    }
    /** The smileys' images (Image[]), in the order of smileyCodes: the tiles of the smiley grid. */
    public static Object getSmileyImages() {
        if (smileyImages == null) {
            smileyImages = new Image[smileyCodes.length];
            for (int i = 0; i < smileyImages.length; i++) {
                smileyImages[i] = Resources.loadIcon(getSmiley(i)[1]);
            }
        }
        return smileyImages;
    }
    /** Wraps the parts (links in the link font) over lines of the width, each line a StringTable of parts. */
    public StringTable[] layoutParts(Font font, Font linkFont, int width) {
        final Vector lines = new Vector();
        Vector line = new Vector();
        int x = 0;
        for (int i = 0; i < parts.size(); i++) {
            final ChatSession part = (ChatSession) parts.elementAt(i);
            if (part.kind == 2) {
                // a smiley: its picture, never merged with a neighbour
                final Image smiley = loadImage(part);
                final int w = smiley == null ? getEmptyIconWidth() : smiley.getWidth();
                if (x + w > width && line.size() > 0) {
                    lines.addElement(new StringTable(line));
                    line = new Vector();
                    x = 0;
                }
                line.addElement(ChatView.newPart(2, part.contentType, part.bits));
                x += w;
                continue;
            }
            final Font partFont = part.kind == 3 ? linkFont : font;
            final String[] words = split(part.contentType, ' ');
            for (int j = 0; j < words.length; j++) {
                final String word = j < words.length - 1 ? words[j] + " " : words[j];
                final int w = partFont.stringWidth(word);
                if (x + w > width && line.size() > 0) {
                    lines.addElement(new StringTable(line));
                    line = new Vector();
                    x = 0;
                }
                final ChatSession last = line.size() == 0 ? null : (ChatSession) line.lastElement();
                if (last != null && last.kind == part.kind && last.bits == part.bits) {
                    last.contentType += word;
                } else {
                    line.addElement(ChatView.newPart(part.kind, word, part.bits));
                }
                x += w;
            }
        }
        if (line.size() > 0) {
            lines.addElement(new StringTable(line));
        }
        final StringTable[] result = new StringTable[lines.size()];
        lines.copyInto(result);
        return result;
    }
    public Object partText(int index) {
        return ((ChatSession) parts.elementAt(index)).contentType;
    }
    public static Image customSplash;
    /** The image of a chat line part (its icon name), or of an icon name; null when there is none. */
    public static Image loadImage(Object source) {
        if (source instanceof ChatSession && ((ChatSession) source).kind == 2) {
            // a smiley: its code in contentType
            final int smiley = smileyIndex(((ChatSession) source).contentType);
            return smiley == -1 ? null : ((Image[]) getSmileyImages())[smiley];
        }
        final String name = source instanceof ChatSession ? ((ChatSession) source).contentType : (String) source;
        return name == null ? null : Resources.getCachedImage(name);
    }
    private static PhoneProfile phoneProfile;
    /** The account's phone settings (number, operator, SMS notification state), kept in the record store NPhone. */
    public static PhoneProfile profile() {
        if (phoneProfile == null) {
            phoneProfile = new PhoneProfile();
            final byte[] data = readRecord("NPhone", 1);
            try {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                phoneProfile.phoneNumber = in.readUTF();
                phoneProfile.networkKey = in.readUTF();
                phoneProfile.networkLabel = in.readUTF();
                phoneProfile.smsVerified = in.readBoolean();
                phoneProfile.pushSmsEnabled = in.readBoolean();
                phoneProfile.pushSmsConfirmed = in.readBoolean();
                phoneProfile.pushSmsMode = in.readInt();
                phoneProfile.pushSmsStatus = in.readInt();
            } catch (Exception e) {
                // nothing stored yet
            }
            // the phone settings are reached signed in, with an account
            phoneProfile.registered = true;
        }
        return phoneProfile;
    }
    public static void saveProfile() {
        final PhoneProfile p = profile();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(p.phoneNumber == null ? "" : p.phoneNumber);
            out.writeUTF(p.networkKey == null ? "" : p.networkKey);
            out.writeUTF(p.networkLabel == null ? "" : p.networkLabel);
            out.writeBoolean(p.smsVerified);
            out.writeBoolean(p.pushSmsEnabled);
            out.writeBoolean(p.pushSmsConfirmed);
            out.writeInt(p.pushSmsMode);
            out.writeInt(p.pushSmsStatus);
            writeRecord("NPhone", 1, bytes.toByteArray());
        } catch (IOException e) {
        }
    }
    /** How many stored messages of the kind are unread. */
    public static int getNotificationCount(int type) {
        return getNotifications(type, true).size();
    }
    /** The caption of a received file (6) or voice message (7) by its media store id; null when it has none. */
    public static String getNotificationData(int type, String id) {
        final Vector all = getNotifications(type, false);
        for (int i = 0; i < all.size(); i++) {
            final App item = (App) all.elementAt(i);
            if (item.itemId.equals(id)) {
                return item.subtitle == null || item.subtitle.length() == 0 ? null : item.subtitle;
            }
        }
        return null;
    }
    /** The stored messages of the inbox (1), the sent list (2), received files (6) or voice messages (7), newest first; only the unread ones when asked. */
    public static Vector getNotifications(int type, boolean unreadOnly) {
        final Vector items = new Vector();
        if (messageStore(type) == null) {
            return items;
        }
        try {
            final RecordStore records = RecordStore.openRecordStore(messageStore(type), false);
            try {
                for (int id = 1; id < records.getNextRecordID(); id++) {
                    try {
                        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.getRecord(id)));
                        final App message = new App(type, in.readUTF(), in.readUTF(), in.readUTF(), false);
                        message.body = in.readUTF();
                        message.itemId = String.valueOf(id);
                        if (type >= 6) {
                            message.targetJid = message.jid;
                            message.itemId = in.readUTF();
                            message.content = in.readUTF();
                            message.subtitle = in.readUTF();
                            message.mediaType = in.readUTF();
                            message.kind = in.readInt();
                            message.value = new Integer(id);
                        }
                        message.read = in.readBoolean();
                        if (!unreadOnly || !message.read) {
                            items.insertElementAt(message, 0);
                        }
                    } catch (InvalidRecordIDException deleted) {
                    }
                }
            } finally {
                records.closeRecordStore();
            }
        } catch (Exception e) {
        }
        return items;
    }
    /** Marks a stored message (by its id) read or unread; the flag is the last byte of its record. */
    public static void markNotificationRead(int type, String id, boolean read) {
        if (messageStore(type) == null || id == null) {
            return;
        }
        try {
            final int record = recordOf(type, id);
            final RecordStore records = RecordStore.openRecordStore(messageStore(type), false);
            try {
                final byte[] data = records.getRecord(record);
                data[data.length - 1] = (byte) (read ? 1 : 0);
                records.setRecord(record, data, 0, data.length);
            } finally {
                records.closeRecordStore();
            }
        } catch (Exception e) {
        }
        countMedia(type);
    }
    public static void addContact(Contact contact) {  }
    /** Bytes of the current upload sent so far (the progress of the send dialog). */
    public static long uploadedBytes;
    public static void resetUploadState() {
        uploadedBytes = 0;
    }
    /** A voice message goes out: its upload starts from nothing. */
    public static void prepareRecording() {
        uploadedBytes = 0;
    }
    /** The snapshot's working buffers are freed before its upload. */
    public static void clearTempFiles() {
        System.gc();
    }
    /** The new avatar is stored: the user's presence goes out again so that contacts fetch it. */
    public static void refreshAvatar() {
        App.applyStatus();
    }
    public static void clearGroupState() {  }
    public static void clearRosterCache() {  }
    /** The contact group of that name (or group chat address), or null. */
    public static synchronized Object findGroup(String name) {
        final Vector all = getGroups();
        for (int i = 0; i < all.size(); i++) {
            final RosterGroup group = (RosterGroup) all.elementAt(i);
            if (group.name.equals(name) || name.equals(group.jid)) {
                return group;
            }
        }
        return null;
    }
    /** Every contact of the roster. */
    public static RosterItem[] getAllMembers() {
        final Vector members = getRosterGroup().getMembers();
        final RosterItem[] all = new RosterItem[members.size()];
        members.copyInto(all);
        return all;
    }
    /** The contact groups: one per group name of the roster items (a group just made until then), the group "All" last. */
    private static Vector groups;
    private static RosterGroup allGroup;
    /** The group the contact list shows; null for all contacts. */
    private static RosterGroup selectedGroup;

    /** The contact groups with their members brought in line with the roster items' groups (members already right stay); groups left empty are dropped. */
    public static synchronized Vector getGroups() {
        if (groups == null) {
            groups = new Vector();
            allGroup = new RosterGroup(getString((short) 257));
        }
        allGroup.name = getString((short) 257);
        if (groups.isEmpty() || groups.lastElement() != allGroup) {
            groups.removeElement(allGroup);
            groups.addElement(allGroup);
        }
        final Vector members = getRosterGroup().getMembers();
        for (int i = 0; i < groups.size(); i++) {
            final RosterGroup group = (RosterGroup) groups.elementAt(i);
            final Vector old = group.getMembers();
            for (int k = old.size() - 1; k >= 0; k--) {
                final RosterItem item = (RosterItem) old.elementAt(k);
                boolean kept = group == allGroup;
                for (int g = 0; !kept && item.groups != null && g < item.groups.length; g++) {
                    kept = item.groups[g].equals(group.name);
                }
                if (!kept || members.indexOf(item) == -1) {
                    // the contact left the roster or the group
                    group.removeItem(item);
                }
            }
        }
        for (int i = 0; i < members.size(); i++) {
            final RosterItem item = (RosterItem) members.elementAt(i);
            if (allGroup.getMembers().indexOf(item) == -1) {
                allGroup.addItem(item);
            }
            for (int g = 0; item.groups != null && g < item.groups.length; g++) {
                RosterGroup group = null;
                for (int k = 0; k < groups.size() && group == null; k++) {
                    if (((RosterGroup) groups.elementAt(k)).name.equals(item.groups[g])) {
                        group = (RosterGroup) groups.elementAt(k);
                    }
                }
                if (group == null) {
                    group = new RosterGroup(item.groups[g]);
                    groups.insertElementAt(group, groups.size() - 1);
                }
                if (group.getMembers().indexOf(item) == -1) {
                    group.addItem(item);
                }
            }
        }
        for (int i = groups.size() - 1; i >= 0; i--) {
            final RosterGroup group = (RosterGroup) groups.elementAt(i);
            if (group.size() == 0 && group != allGroup) {
                // no contact is in it (any more)
                groups.removeElementAt(i);
            } else {
                group.setSorting(getSettings().sortOnlineFirst, getSettings().nimbuzzFirst);
            }
        }
        return groups;
    }
    public static Contact[] getContactsOf(String groupJid) { return null; }
    /** The group of all the user's contacts (the roster). */
    public static RosterGroup getDefaultGroup() {
        return getRosterGroup();
    }
    /** The user's own bare JID. */
    public static String getLocalJid() {
        return getAccount().userId.toLowerCase() + "@" + getDomain();
    }
    /** The user's own bare JID (iqs from it are trusted). */
    public static String getOwnJid() {
        return getLocalJid();
    }
    /** The authorization requests not yet answered, oldest first (read from NSubscReq once). */
    public static Vector getPendingContacts() {
        if (requests == null) {
            requests = new Vector();
            final byte[] data = readRecord("NSubscReq", 1);
            if (data != null && data.length > 0) {
                try {
                    final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    for (int n = in.readInt(); n > 0; n--) {
                        requests.addElement(new RosterItem(in.readUTF(), in.readUTF(), null));
                    }
                } catch (IOException e) {
                }
            }
            App.notificationCounts[3] = requests.size();
        }
        return requests;
    }
    /** An authorization request was answered (or withdrawn): it leaves the list. */
    public static void removeRequest(String jid) {
        final Vector pending = getPendingContacts();
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (((RosterItem) pending.elementAt(i)).matchesUser(jid)) {
                pending.removeElementAt(i);
            }
        }
        saveRequests();
    }
    private static RosterStore rosterStore;
    /** Where roster pushes go: it updates the contact list. */
    public static RosterStore getRosterStore() {
        if (rosterStore == null) {
            rosterStore = new RosterStore();
        }
        return rosterStore;
    }
    /** The group the contact list shows (chosen on the groups screen), or null for all contacts. */
    public static synchronized RosterGroup getSelectedGroup() {
        if (selectedGroup != null && (getGroups().indexOf(selectedGroup) == -1 || selectedGroup.size() == 0)) {
            selectedGroup = null;
        }
        return selectedGroup;
    }
    /** The group the contact list shows, the group "All" when it shows all contacts. */
    public static RosterGroup getCurrentGroup() {
        final RosterGroup shown = getSelectedGroup();
        return shown != null ? shown : (RosterGroup) getGroups().lastElement();
    }
    /** The contact list shows the group from now on (all contacts for the group "All"). */
    public static void updateGroup(RosterGroup group) {
        selectedGroup = group == null || group.isSpecialGroup() ? null : group;
        HomeScreen.markScreenDirty();
        App.requestRepaint();
    }
    /** The group "All" of the contact groups (a new language pack renames it). */
    public static ContactBase getSelfContact() {
        if (allGroup == null) {
            getGroups();
        }
        return allGroup;
    }
    /** The own-status entry ("Status"; a new language pack renames it). */
    private static ContactBase statusEntry;
    public static ContactBase getStatusContact() {
        if (statusEntry == null) {
            statusEntry = new PlainContact(get((short) 593));
        }
        return statusEntry;
    }
    /** The stored templates (the language change looks for the ones still showing a default text). */
    public static Vector getTags() {
        return getPages();
    }
    /** Takes a contact (its RosterItem) off the contact list at once; the roster push confirms it. */
    public static void removeContact(Object contact) {
        getRosterGroup().removeItem(contact);
        HomeScreen.markScreenDirty();
        App.requestRepaint();
    }
    /** The phone-book friends already invited or chosen on the invite list (JIDs), kept by commitSelection. */
    private static Vector inviteSelection = new Vector();
    public static void storeCheckedItems(Vector contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            final String jid = ((Contact) contacts.elementAt(i)).getJid();
            if (!inviteSelection.contains(jid)) {
                inviteSelection.addElement(jid);
            }
        }
        commitSelection();
    }
    public static void storeSelection(String[] jids) {
        inviteSelection.removeAllElements();
        for (int i = 0; i < jids.length; i++) {
            inviteSelection.addElement(jids[i]);
        }
    }
    /** Writes the invite selection to the record store NInvSel. */
    public static void commitSelection() {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(inviteSelection.size());
            for (int i = 0; i < inviteSelection.size(); i++) {
                out.writeUTF((String) inviteSelection.elementAt(i));
            }
            writeRecord("NInvSel", 1, bytes.toByteArray());
        } catch (IOException e) {
        }
    }
    /** A contact's name changed on its details screen: the list is sorted and drawn again. */
    public static void saveContact(RosterItem contact) {
        if (contact.session != null) {
            contact.session.setNickname(contact.name);
        }
        getRosterGroup().insertSorted(contact);
        HomeScreen.markScreenDirty();
        App.requestRepaint();
    }
    /** A copy of the roster's contacts (RosterItems); without group chat rooms when realOnly. */
    public static Vector getContacts(boolean realOnly) {
        final Vector contacts = new Vector();
        final Vector members = getRosterGroup().getMembers();
        for (int i = 0; i < members.size(); i++) {
            final RosterItem item = (RosterItem) members.elementAt(i);
            if (!realOnly || item.session == null || !item.session.isConference()) {
                contacts.addElement(item);
            }
        }
        return contacts;
    }
    /** Writes the phone book (entries with their guids and numbers) to the record store NPhnLst. */
    public static void replaceRoster(PhoneBookEntry[] entries) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(entries.length);
            for (int i = 0; i < entries.length; i++) {
                out.writeUTF(entries[i].prefix == null ? "" : entries[i].prefix);
                out.writeUTF(entries[i].text == null ? "" : entries[i].text);
                out.writeInt(entries[i].count);
                out.writeInt(entries[i].options.length);
                for (int n = 0; n < entries[i].options.length; n++) {
                    out.writeUTF(entries[i].options[n]);
                    out.writeInt(entries[i].optionIds[n]);
                }
            }
            writeRecord("NPhnLst", 1, bytes.toByteArray());
        } catch (IOException e) {
        }
    }
    /** The contact list holds these contacts (none: another account signs in, the last one's contacts go). */
    public static void setContacts(Contact[] contacts) {
        getRosterGroup().getMembers().removeAllElements();
        getRosterGroup().getSortedMembers().removeAllElements();
        for (int i = 0; contacts != null && i < contacts.length; i++) {
            getRosterGroup().addItem(contacts[i].getRosterItem());
            getRosterGroup().insertSorted(contacts[i].getRosterItem());
        }
        selectedGroup = null;
    }
    /** A contact's shown name changed (its nickname): the list is sorted and drawn again. */
    public static void setRoster(RosterItem contact) {
        getRosterGroup().insertSorted(contact);
        HomeScreen.markScreenDirty();
        App.requestRepaint();
    }
    /** Stored templates still showing a default text of the language being left, by the default's position. */
    private static Hashtable defaultPages;

    /** Notes a stored template that shows a default text of the current language (see setTags). */
    public static void setTag(Tag page) {
        final Tag[] defaults = Tag.defaultTags();
        for (int i = 0; i < defaults.length; i++) {
            if (defaults[i].equals(page)) {
                if (defaultPages == null) {
                    defaultPages = new Hashtable();
                }
                defaultPages.put(new Integer(i), page);
            }
        }
    }
    /** The new language's default texts replace those of the templates noted by setTag. */
    public static void setTags(Tag[] defaults) {
        if (defaultPages != null) {
            for (Enumeration e = defaultPages.keys(); e.hasMoreElements();) {
                final Integer at = (Integer) e.nextElement();
                final Tag page = (Tag) defaultPages.get(at);
                page.value = defaults[at.intValue()].value;
                savePages(new Tag[] { page });
            }
            defaultPages = null;
        }
    }

    // ---- message templates, in their own record store (record id = Tag.index)

    private static final String TEMPLATE_STORE = "NTemplates";

    /** The templates in the order they were added; the first time, the default templates of the language. */
    public static Vector getPages() {
        final Vector pages = new Vector();
        try {
            final RecordStore records = RecordStore.openRecordStore(TEMPLATE_STORE, false);
            try {
                for (int id = 1; id < records.getNextRecordID(); id++) {
                    try {
                        pages.addElement(new Tag("", new String(records.getRecord(id), "UTF-8"), id));
                    } catch (InvalidRecordIDException deleted) {
                    }
                }
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e) {
            final Tag[] defaults = Tag.defaultTags();
            savePages(defaults);
            for (int i = 0; i < defaults.length; i++) {
                pages.addElement(defaults[i]);
            }
        } catch (RecordStoreException e) {
            App.logError("Failed to read templates.");
        } catch (IOException e) {
            App.logError("Failed to read templates.");
        }
        return pages;
    }

    /** Stores templates: a new one (index -1) is added and gets its record id, the others are rewritten. */
    public static void savePages(Tag[] pages) {
        try {
            final RecordStore records = RecordStore.openRecordStore(TEMPLATE_STORE, true);
            try {
                for (int i = 0; i < pages.length; i++) {
                    final byte[] data = pages[i].value.getBytes("UTF-8");
                    if (pages[i].index == -1) {
                        pages[i].index = records.addRecord(data, 0, data.length);
                    } else {
                        records.setRecord(pages[i].index, data, 0, data.length);
                    }
                }
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            App.logError("Failed to write templates.");
        } catch (IOException e) {
            App.logError("Failed to write templates.");
        }
    }

    public static void deletePage(Tag page) {
        final Vector pages = new Vector();
        pages.addElement(page);
        deletePages(pages);
    }

    /** Deletes every template; the store stays, so the defaults do not come back. */
    public static void deleteAllPages() {
        deletePages(getPages());
    }

    private static void deletePages(Vector pages) {
        try {
            final RecordStore records = RecordStore.openRecordStore(TEMPLATE_STORE, true);
            try {
                for (int i = 0; i < pages.size(); i++) {
                    records.deleteRecord(((Tag) pages.elementAt(i)).index);
                }
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            App.logError("Failed to delete templates.");
        }
    }
    public static void beginTransaction() {  }
    private static EmailSettings connectionSettings;
    /** The account's e-mail address as last read from or saved to the server (emailAddress). */
    public static EmailSettings connectionSettings() {
        if (connectionSettings == null) {
            connectionSettings = new EmailSettings();
        }
        return connectionSettings;
    }
    public static SettingsScreen defaultListener() { return null; }
    public static StringTable getDispatcher() { return null; }
    /** The server's domain. */
    public static String getDomain() {
        return getServerConnection().getDomain();
    }
    /** The one connection to the server, with this table as its session state. */
    public static ServerConnectionController getServerConnection() {
        if (sessionState == null) {
            sessionState = new StringTable();
        }
        return ServerConnectionController.getInstance(App.getInstance(), sessionState);
    }
    /** The domain of the server (iqs from other domains are refused). */
    public static String getServerDomain() {
        return getDomain();
    }
    public static String getServiceDomain() { return getDomain(); }
    public static App getStatusListener() { return null; }
    /** The linked community networks: key (live, yahoo, ...) -> its gateway's host. */
    private static final Hashtable linked = new Hashtable();

    public static Hashtable linkedServices() {
        return linked;
    }

    /**
     * Presence of a network's gateway (<key>.<domain>): available means the user's account there is linked,
     * unsubscribed that it is not any more; the communities screen learns it. False for any other sender.
     */
    static boolean gatewayPresence(String from, int type) {
        final String host = from == null ? null : Contact.getBareJid(from).toLowerCase();
        if (host == null || host.indexOf('@') != -1 || !host.endsWith("." + getDomain())) {
            return false;
        }
        final String key = host.substring(0, host.length() - getDomain().length() - 1);
        if (key.indexOf('.') != -1) {
            return false;
        }
        if (type == 2) {
            linked.put(key, host);
            SettingsScreen.serviceChanged(key, true);
        } else if (type == 8 || type == 6) {
            linked.remove(key);
            SettingsScreen.serviceChanged(key, false);
        }
        return true;
    }
    /** The SMS notification state to be told the user on the phone page (1: ask again), kept with the phone settings. */
    public static void setNotifyMode(int mode) {
        profile().pushSmsStatus = mode;
        saveProfile();
    }
    /** The record store the settings are kept in. */
    public static String getStorageName() {
        return SETTINGS_STORE;
    }
    /** Whether the record store can be opened (created) for writing. */
    public static boolean isStorageAvailable(String store) {
        try {
            javax.microedition.rms.RecordStore.openRecordStore(store, true).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public static void prepareStatusChange() {  }
    /** The chat screen takes the answers (iq results and errors) of its room requests. */
    public static void registerListener(ChatScreen screen) {
        getServerConnection().setListener((EventListener) screen);
    }
    /**
     * Runs a queued step (TransactionManager); false when it has nothing to show. 3: the phone book's entries found
     * on the network ({all found Contacts, those not yet contacts}): the new ones on the found-friends list (ContactScreen
     * 20), the entries found on no account kept to be invited by number next (or at once when no new one was found).
     * 4: the text telling how many were invited.
     */
    public static boolean sendTransaction(Object item, int type) {
        final App app = App.getInstance();
        switch (type) {
            case 3: {
                final Vector found = (Vector) ((Object[]) item)[0];
                final Vector fresh = (Vector) ((Object[]) item)[1];
                final PhoneBookEntry[] entries = App.getLabeledValues();
                final Vector rest = new Vector();
                for (int i = 0; i < entries.length; i++) {
                    boolean onNetwork = false;
                    for (int f = 0; found != null && f < found.size() && !onNetwork; f++) {
                        onNetwork = entries[i].getHeadline().equals(((Contact) found.elementAt(f)).alias);
                    }
                    if (!onNetwork) {
                        rest.addElement(entries[i]);
                    }
                }
                App.phoneBookRest = new PhoneBookEntry[rest.size()];
                rest.copyInto(App.phoneBookRest);
                if (fresh != null && fresh.size() > 0) {
                    app.showScreen(new ContactScreen(20, fresh));
                    return true;
                }
                if (App.phoneBookRest.length > 0) {
                    app.showNotice((short) 3, null, null);
                    return true;
                }
                return false;
            }
            case 4:
                app.showNotice((short) 3, null, (String) item);
                return true;
        }
        return false;
    }
    /** The network whose linked account was last shown (the one an unlink goes to). */
    public static String lastService;

    public static void setLastService(String key) {
        lastService = key;
    }
    public static Object settingsProfile;
    /** The private chats with room participants (Contacts of room@conference.<domain>/nick). */
    private static final Vector roomContacts = new Vector();
    public static void addRoomChat(Contact contact) {
        roomContacts.addElement(contact);
    }
    public static void applyPending(Object pending) {  }
    public static void clearCache() {  }
    /** Another account signs in: the lists read from its record stores (requests, recent rooms) are read again. */
    public static void clearCachedLists() {
        requests = null;
        App.notificationCounts[3] = 0;
        getRecent().entries.removeAllElements();
        recentLoaded = false;
    }
    public static void clearPendingState() {  }
    /** The recent chat rooms are cleared: their record store NVisitCRooms goes. */
    public static void clearRecent() {
        deleteStore("NVisitCRooms");
    }
    /** The chat room being entered on the chat room screen. */
    private static RoomEntry chatRoom;
    public static RoomEntry getPendingChatRoom() {
        return chatRoom;
    }
    public static void setPendingChatRoom(RoomEntry room) {
        chatRoom = room;
    }
    public static void setCurrentChatRoom(RoomEntry room) {
        chatRoom = room;
    }
    /** The room being entered is not in yet. */
    public static void resetChatRoomState() {
        if (chatRoom != null) {
            chatRoom.online = false;
        }
    }
    /** The chat rooms visited lately (RoomEntry: name, locked, password), read from NVisitCRooms once. */
    public static Vector getChatRooms() {
        final Vector rooms = getRecent().entries;
        if (!recentLoaded) {
            recentLoaded = true;
            final byte[] data = readRecord("NVisitCRooms", 1);
            if (data != null && data.length > 0) {
                try {
                    final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    for (int n = in.readInt(); n > 0; n--) {
                        final RoomEntry room = new RoomEntry(in.readUTF());
                        room.locked = in.readBoolean();
                        room.password = in.readUTF();
                        rooms.addElement(room);
                    }
                } catch (IOException e) {
                }
            }
        }
        return rooms;
    }
    private static boolean recentLoaded;
    /** Writes the recent chat rooms to NVisitCRooms. */
    public static void updateChatRooms() {
        final Vector rooms = getChatRooms();
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(rooms.size());
            for (int i = 0; i < rooms.size(); i++) {
                final RoomEntry room = (RoomEntry) rooms.elementAt(i);
                out.writeUTF(room.jid);
                out.writeBoolean(room.locked);
                out.writeUTF(room.password == null ? "" : room.password);
            }
            writeRecord("NVisitCRooms", 1, bytes.toByteArray());
        } catch (IOException e) {
        }
    }
    /** The room the user entered goes first in the recent rooms (once). */
    public static void addChatRoom(RoomEntry room) {
        final Vector rooms = getChatRooms();
        for (int i = rooms.size() - 1; i >= 0; i--) {
            if (((RoomEntry) rooms.elementAt(i)).jid.equalsIgnoreCase(room.jid)) {
                rooms.removeElementAt(i);
            }
        }
        rooms.insertElementAt(room, 0);
        updateChatRooms();
    }
    /** The private chat with the room participant (room@conference.<domain>/nick), or null. */
    public static Contact findRoomChat(String jid) {
        for (int i = 0; i < roomContacts.size(); i++) {
            if (((Contact) roomContacts.elementAt(i)).getJid().equalsIgnoreCase(jid)) {
                return (Contact) roomContacts.elementAt(i);
            }
        }
        return null;
    }
    public static Account getCurrentAccount() {
        return getAccount();
    }
    /** The smiley set a text box's attach command offers. */
    public static Object getSmileySet() { return smileyCodes; }
    /** A smiley as the lists show it: its code and its icon's name; null past the last. */
    public static String[] getSmiley(int smiley) {
        if (smiley < 0 || smiley >= smileyCodes.length) {
            return null;
        }
        return new String[] { smileyCodes[smiley], "smiley-" + smileyNames[smiley] };
    }
    public static Object getPending() { return null; }
    /** The contact list is ordered by network (Nimbuzz first) within the online and the offline contacts. */
    public static boolean isNimbuzzFirst() {
        return getSettings().nimbuzzFirst;
    }
    /** The private chat with a room participant was closed. */
    public static void removeRoomChat(Contact contact) {
        roomContacts.removeElement(contact);
    }
    /** No chat is left: the senders' colours go. */
    public void reset() {
        senderColors = null;
    }
    public static void resetForm() {  }
    public static void resetState() {  }
    /**
     * The main menu's "find friends" (the own number known): with upload the phone book goes to the server, which
     * answers the entries on the network (the found-friends list); with show the phone book screen opens.
     */
    public static void restart(boolean upload, boolean show) {
        if (upload && App.getLabeledValues().length > 0) {
            App.uploadPhoneBook();
        }
        if (show) {
            App.getInstance().showScreen(new PhoneBookScreen(9, App.getLabeledValues()));
        }
    }
    public static void saveAccounts() {
        if (account != null) {
            storeAccount(account);
        }
    }
    /** The phone-number setup's save: the settings are written as saveSettings() writes them. */
    public static void saveSettings(boolean a0, boolean a1) {
        saveSettings();
    }
    public static void setNimbuzzFirst(boolean byNetwork) {
        getSettings().nimbuzzFirst = byNetwork;
        saveSettings();
        getRosterGroup().setSorting(getSettings().sortOnlineFirst, byNetwork);
    }
    /** The program's paused state (the platform's setPaused): not paused, the screen is drawn again. */
    public static void setPaused(boolean paused) {
        App.getInstance().setPaused(paused);
    }
    public static void setRegistrationSkipped(boolean skipped) {  }
    /**
     * Keeps a message in the inbox (1) or the sent messages (2): the item gets its type, text, time (now when it has none)
     * and id. A received file (6) or voice message (7) keeps its media store id, the text being its name.
     */
    public static void storeMessage(int type, App message, String body) {
        message.type = type;
        message.body = body;
        // the lists show the stamp as it is: the local day and time, "DD.MM.YYYY HH:MM"
        final String delay = message.stamp;
        final boolean serverStamp = delay != null && delay.length() >= 17 && delay.charAt(8) == 'T';
        if (delay == null || serverStamp) {
            long when = System.currentTimeMillis();
            if (serverStamp) {
                // sent while the user was offline: the server's UTC stamp CCYYMMDDThh:mm:ss
                final Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                utc.set(Calendar.YEAR, Integer.parseInt(delay.substring(0, 4)));
                utc.set(Calendar.MONTH, Integer.parseInt(delay.substring(4, 6)) - 1);
                utc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(delay.substring(6, 8)));
                utc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(delay.substring(9, 11)));
                utc.set(Calendar.MINUTE, Integer.parseInt(delay.substring(12, 14)));
                utc.set(Calendar.SECOND, Integer.parseInt(delay.substring(15, 17)));
                when = utc.getTime().getTime();
            }
            message.stamp = TextUtil.formatDate(when) + " " + TextUtil.formatTime(when);
        }
        final String store = messageStore(type);
        if (store == null) {
            return;
        }
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(message.jid);
            out.writeUTF(message.title == null ? message.jid : message.title);
            out.writeUTF(message.stamp);
            out.writeUTF(body == null ? "" : body);
            if (type >= 6) {
                // a file or voice message: its id in the media store, size, caption, media type and length (s)
                out.writeUTF(message.itemId);
                out.writeUTF(message.content == null ? "0" : message.content);
                out.writeUTF(message.subtitle == null ? "" : message.subtitle);
                out.writeUTF(message.mediaType == null ? "" : message.mediaType);
                out.writeInt(message.kind);
            }
            out.writeBoolean(message.read);
            final byte[] data = bytes.toByteArray();
            final RecordStore records = RecordStore.openRecordStore(store, true);
            try {
                final int id = records.addRecord(data, 0, data.length);
                if (type < 6) {
                    message.itemId = String.valueOf(id);
                }
            } finally {
                records.closeRecordStore();
            }
        } catch (Exception e) {
            App.logError("Failed to write settings.");
        }
        countMedia(type);
    }

    /** The record store of the inbox (1), the sent messages (2), received files (6), voice messages (7); else null. */
    private static String messageStore(int type) {
        return type == 1 ? "NInbx" : type == 2 ? "NSnt" : type == 6 ? "NIncomingFile" : type == 7 ? "NVcclps" : null;
    }

    /** The record of a stored item: its id for messages, the record holding that media store id for files (6/7). */
    private static int recordOf(int type, String id) {
        if (type < 6) {
            return Integer.parseInt(id);
        }
        final Vector all = getNotifications(type, false);
        for (int i = 0; i < all.size(); i++) {
            final App item = (App) all.elementAt(i);
            if (id.equals(item.itemId)) {
                return ((Integer) item.value).intValue();
            }
        }
        return -1;
    }

    /** The pending (unread) inbox messages (1), received files (6) and voice messages (7) are counted in the notifications. */
    private static void countMedia(int type) {
        if (type == 1 || type >= 6 && type <= 7) {
            App.notificationCounts[type - 1] = getNotificationCount(type);
        }
    }

    /** Deletes all the messages of the inbox (1) or of the sent list (2). */
    public static void deleteMessages(int type) {
        if (messageStore(type) != null) {
            deleteStore(messageStore(type));
        }
        countMedia(type);
    }
    public static boolean busy;
    public static Object ownProfile;
    public static void beginMessage() {  }
    public static ServerConnectionController getDisplay() { return null; }
    private static Recent recent;
    /** The chat rooms visited lately. */
    public static Recent getRecent() {
        if (recent == null) {
            recent = new Recent();
            recent.entries = new Vector();
        }
        return recent;
    }
    public static int getRequestCount() {
        return getPendingContacts().size();
    }
    /** The contact list hides the offline contacts. */
    public static boolean isAlternateDisplay() {
        return getSettings().sortOnlineFirst;
    }
    public static void refresh() {  }
    /** Deletes one stored message of the inbox (1) or the sent list (2) by its id. */
    public static void deleteMessage(int type, Object id) {
        if (messageStore(type) == null || id == null) {
            return;
        }
        try {
            final int record = recordOf(type, id.toString());
            final RecordStore records = RecordStore.openRecordStore(messageStore(type), false);
            try {
                records.deleteRecord(record);
            } finally {
                records.closeRecordStore();
            }
        } catch (Exception e) {
        }
        countMedia(type);
    }
    public static void setActiveCount(int online) {  }
    public static void setHomeScreen(HomeScreen home) {  }
    /** A chat line's delivery tick (1 sent, 2 at the server, 3 delivered, 4 failed); its icon part follows it. */
    public byte deliveryState;
    public void setState(byte state) {
        deliveryState = state;
        if (parts != null && parts.size() > 0 && ((ChatSession) parts.elementAt(0)).kind == 4) {
            ((ChatSession) parts.elementAt(0)).contentType = (String) getTickIcon(state);
        }
    }
    /**
     * A chat room's (or group chat's) tab is closed: when the user left it (not only its tab), its entry among the
     * recent rooms is no longer joined, so choosing it there enters the room again.
     */
    public static void setVisibility(String room, boolean left, boolean a2) {
        final Vector recent = getChatRooms();
        for (int i = 0; left && room != null && i < recent.size(); i++) {
            final RoomEntry entry = (RoomEntry) recent.elementAt(i);
            if (room.equalsIgnoreCase(entry.jid)) {
                entry.online = false;
            }
        }
    }
    public static void toggleDisplayMode() {
        getSettings().sortOnlineFirst = !getSettings().sortOnlineFirst;
        saveSettings();
        getRosterGroup().setSorting(getSettings().sortOnlineFirst, getSettings().nimbuzzFirst);
    }
    /** The session state of the server connection. */
    private StringTable() {
    }

    /** A chat line of parts (text, links, icons). */
    public StringTable(Vector lineParts) {
        parts = lineParts;
        kind = 2;
    }
    /** A chat line's header (sender and time); own is true on the user's own lines (the sender shown is s555). */
    public StringTable(String header, boolean own) {
        text = header;
        linkable = own;
    }
    /** A chat line of plain text. */
    public StringTable(String line, boolean a1, boolean a2) {
        text = line;
    }
    /** The chat view's table of the senders' header colours (colorFor). */
    public StringTable(boolean a0, boolean a1, boolean a2, boolean a3) {
        senderColors = new Hashtable();
    }
}
