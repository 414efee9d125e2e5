/*
 * A plain settings holder whose public fields other code reads and writes directly. The no-arg
 * constructor gives a default configuration. The main constructor fills every setting it takes
 * from its arguments. No method here checks values or enforces any order of calls; the only
 * behaviour is setLevel, which writes a single field.
 */
package unnamed;

public final class AppConfig {
    public String version;
    public boolean updateChecked;
    public boolean checkForUpdates;
    public boolean compressTraffic;
    public boolean useProxy;
    public String proxyHost;
    public String proxyPort;
    public boolean useSsl;
    public boolean initialUseSsl;
    public boolean proxyAuth;
    public boolean showTyping;
    public boolean showTimestamps;
    public boolean saveLog;
    public String serverAddress;
    public int accountCount;
    public boolean invisible;
    public int lastScreen;
    public int selectedAccount;
    public boolean firstRun;
    public boolean loaded;
    /**
     * Stays -1 on the no-arg path; only the main constructor replaces it, with its id argument.
     */
    public int id = -1;
    public boolean autoConnect;
    public boolean rememberPassword;
    /**
     * Image, thumbnail and preview settings come in quality and maximum-size pairs. Quality
     * defaults to 70 for all three, and the sizes default to 1600, 200 and 800. Nothing in this
     * class checks their ranges.
     */
    public int imageQuality = 70;
    public int imageMaxSize = 1600;
    public int thumbnailQuality = 70;
    public int thumbnailMaxSize = 200;
    public int previewQuality = 70;
    public int previewMaxSize = 800;
    /**
     * Login, password, status message and language start as empty strings rather than null. Code
     * can therefore call String methods on them in a default config.
     */
    public String login = "";
    public String password = "";
    public boolean soundEnabled = true;
    public boolean vibrationEnabled;
    public String statusMessage = "";
    public boolean fullScreen;
    public boolean showAvatars = true;
    public String language = "";
    public int fontSize = 4;
    public int themeIndex = 1;
    public int sortMode;
    public boolean showOffline;
    public boolean notificationsEnabled = true;
    public boolean keepHistory;
    public boolean emoticonsEnabled;

    public AppConfig() {
        // Only these eight fields get values beyond their declarations. Every other field keeps
        // its initializer or the Java default: false, 0 or null. For example, accountCount is 1,
        // selectedAccount is -1 and useSsl is false.
        this.version = "0.0.0";
        this.checkForUpdates = true;
        this.proxyHost = "";
        this.proxyPort = "";
        this.saveLog = true;
        this.serverAddress = "";
        this.accountCount = 1;
        this.selectedAccount = -1;
    }

    // Main constructor
    public AppConfig(boolean autoConnect, boolean rememberPassword, int imageQuality, int imageMaxSize,
              int thumbnailQuality, int thumbnailMaxSize, int previewQuality, int previewMaxSize,
              String login, String password, boolean soundEnabled, boolean vibrationEnabled,
              String statusMessage, boolean fullScreen, boolean showAvatars, String language,
              int fontSize, int themeIndex, int sortMode, boolean showOffline, boolean keepHistory,
              String version, boolean updateChecked, boolean compressTraffic, boolean useProxy,
              String proxyHost, boolean proxyAuth, String proxyPort, boolean useSsl,
              boolean showTyping, boolean showTimestamps, boolean checkForUpdates,
              boolean emoticonsEnabled, boolean saveLog, String serverAddress, int accountCount,
              boolean invisible, int id, int lastScreen, int selectedAccount) {
        // These lines repeat the no-arg defaults, but each of these fields is assigned again from
        // a parameter further down. The parameter values are what remain after construction.
        this.version = "0.0.0";
        this.checkForUpdates = true;
        this.proxyHost = "";
        this.proxyPort = "";
        this.saveLog = true;
        this.serverAddress = "";
        this.accountCount = 1;
        this.selectedAccount = -1;
        this.autoConnect = autoConnect;
        this.rememberPassword = rememberPassword;
        this.imageQuality = imageQuality;
        this.imageMaxSize = imageMaxSize;
        this.thumbnailQuality = thumbnailQuality;
        this.thumbnailMaxSize = thumbnailMaxSize;
        this.previewQuality = previewQuality;
        this.previewMaxSize = previewMaxSize;
        this.login = login;
        this.password = password;
        this.soundEnabled = soundEnabled;
        this.vibrationEnabled = vibrationEnabled;
        this.statusMessage = statusMessage;
        this.fullScreen = fullScreen;
        this.showAvatars = showAvatars;
        this.language = language;
        this.fontSize = fontSize;
        this.themeIndex = themeIndex;
        this.sortMode = sortMode;
        this.showOffline = showOffline;
        this.keepHistory = keepHistory;
        this.version = version;
        this.updateChecked = updateChecked;
        this.compressTraffic = compressTraffic;
        this.useProxy = useProxy;
        this.proxyHost = proxyHost;
        this.proxyAuth = proxyAuth;
        this.proxyPort = proxyPort;
        this.useSsl = useSsl;
        // The constructor's useSsl is recorded a second time in initialUseSsl. That copy keeps its
        // value if useSsl is changed later through the public field.
        this.initialUseSsl = useSsl;
        this.showTyping = showTyping;
        this.showTimestamps = showTimestamps;
        this.checkForUpdates = checkForUpdates;
        this.saveLog = saveLog;
        this.emoticonsEnabled = emoticonsEnabled;
        this.serverAddress = serverAddress;
        this.accountCount = accountCount;
        this.invisible = invisible;
        this.id = id;
        this.lastScreen = lastScreen;
        this.selectedAccount = selectedAccount;
    }

    /** The transport (1 socket, 2 HTTP) the automatic connection type starts with. */
    public final void setLevel(int protocol) {
        // The value lands in sortMode, the same field the main constructor fills from its sortMode
        // argument. Whichever of the two writes last wins.
        this.sortMode = protocol;
    }

    /**
     * Neither constructor touches the fields declared from here on, so they start as false, 0 or
     * null. The String fields among them, such as phoneNumber and text, are null, unlike login or
     * language above.
     */
    public boolean hidden;
    public boolean skipInvisibleNotice;
    public String phoneNumber;
    public String suffix;
    public String label;
    public boolean smsVerified;
    public boolean smsActivated;
    public boolean activated;
    public int connectionType;
    public boolean hasPhoneNumber;
    public int state;
    public boolean enabled;
    public String preferredFormat;
    public boolean useDefaultFormat;
    public boolean useDefaultPath;
    public String snapshotEncodings;
    public boolean useDefaultSnapshotEncoding;
    public boolean snapshotEncodingsChecked;
    public boolean snapshotUnsupported;
    public int textSize;
    public int menuTextSize;
    public Object syncMode;
    public boolean sortOnlineFirst;
    public boolean nimbuzzFirst;
    public int chatVolume;
    public int chatVibration;
    public int messageVolume;
    public int messageVibration;
    public String snapshotEncoding;
    public boolean wrapText;
    public int smsNotifications;
    public int index;
    public boolean scrollable;
    public String text;
    public boolean repeating;
    public int rowCount;
}
