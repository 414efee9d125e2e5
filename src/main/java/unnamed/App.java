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

    /** Account forms are shown by their mode; the language states by the splash. */
    public void showScreen(int id) {
        if (id == 16) {
            setState((short) 16, false);
            return;
        }
        final AccountFormScreen form = AccountFormScreen.getInstance(id);
        AppScreen.showScreen(form);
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

    /** Back from a text box to the canvas. */
    public void restoreDisplay() {
        getDisplay().setCurrent(AppMidlet.screen);
        requestRepaint();
    }

    public static void refreshDisplay() {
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

    public void openSelector(int mode, TextEntryListener listener) {  }
    public void openAttachMenu(int mode) {  }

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
    public static XmlElement buildChallengeReply(XmlElement a0) { return null; }
    public static XmlElement createCompressionRequest(String a0) { return null; }
    public static IqElement createIqResult(String a0) { return null; }
    public static IqElement createResponse(String a0) { return null; }
    public static void dispatchPacket(XmlElement a0) {  }
    public static RosterItem[] extractItems(Vector a0, String a1) { return null; }
    public static String extractPrefix(IqElement a0) { return null; }
    public static Vector extractRosterItems(MessageElement a0) { return null; }
    public static String[] getAddNicks(IqElement a0) { return null; }
    public static String[] getCompressionMethods(XmlElement a0) { return null; }
    public static int getErrorCategory(MessageElement a0) { return 0; }
    public static int getErrorCode(Object a0) { return 0; }
    public static int getErrorKind(MessageElement a0) { return 0; }
    public static String getErrorReason(XmlElement a0) { return null; }
    public static String getErrorText(IqElement a0) { return null; }
    public static String getField(IqElement a0, String a1) { return null; }
    public static Vector getItems(IqElement a0) { return null; }
    public static String[] getMechanisms(XmlElement a0) { return null; }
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
    public boolean handleIq(IqElement a0, int a1) { return false; }
    public void handleIqRequest(IqElement a0, int a1) {  }
    public static boolean isAccountResponse(IqElement a0) { return false; }
    public static boolean isAddError(IqElement a0) { return false; }
    public static boolean isAuthResult(IqElement a0) { return false; }
    public static boolean isChallenge(XmlElement a0) { return false; }
    public static boolean isChatInvite(MessageElement a0) { return false; }
    public static boolean isDeliveryReceipt(MessageElement a0) { return false; }
    public static boolean isDiscoRequest(IqElement a0) { return false; }
    public static boolean isError(IqElement a0) { return false; }
    public static boolean isErrorNotice(MessageElement a0) { return false; }
    public static boolean isFirstIq(IqElement a0) { return false; }
    public static boolean isGlobalResponse(IqElement a0) { return false; }
    public static boolean isGroupInvite(MessageElement a0) { return false; }
    public static boolean isLinked(IqElement a0) { return false; }
    public static boolean isMessageHandled(MessageElement a0) { return false; }
    public static boolean isNickError(IqElement a0) { return false; }
    public static boolean isNickListResponse(IqElement a0) { return false; }
    public static boolean isNotification(MessageElement a0) { return false; }
    public static boolean isPhonebookRoster(IqElement a0) { return false; }
    public static boolean isPhonebookUpdate(IqElement a0) { return false; }
    public static boolean isPingRequest(IqElement a0) { return false; }
    public static boolean isPreselectResponse(IqElement a0) { return false; }
    public static boolean isProxyResponse(IqElement a0) { return false; }
    public static boolean isProxySaved(IqElement a0) { return false; }
    public static boolean isRoomMessage(MessageElement a0) { return false; }
    public static boolean isRoomsResult(IqElement a0) { return false; }
    public static boolean isRosterResult(IqElement a0) { return false; }
    public static boolean isSaslSuccess(XmlElement a0) { return false; }
    public static boolean isSearchResult(IqElement a0) { return false; }
    public static boolean isServiceListResponse(IqElement a0) { return false; }
    public static boolean isSetResult(IqElement a0) { return false; }
    public static boolean isSettingsResponse(IqElement a0) { return false; }
    public static boolean isStateChange(IqElement a0) { return false; }
    public static boolean isStreamFeatures(XmlElement a0) { return false; }
    public static boolean isSuccess(Object a0) { return false; }
    public static boolean isTypingNotice(MessageElement a0) { return false; }
    public static boolean isUpdateResponse(IqElement a0) { return false; }
    public static RosterItem[] parseRoster(IqElement a0) { return null; }
    public static Vector parseRosterItems(IqElement a0) { return null; }
    public static void parseServiceList(IqElement a0, Vector a1, Vector a2, Object a3) {  }
    public void downloadLanguages(short a0) {  }
    public static boolean isUtf8Enabled() { return false; }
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
    public static int[] notificationCounts;
    public static int notificationType;
    public static int getNotificationCount() { return 0; }
    public static int getUnreadCount() { return 0; }
    public void notifyChange(int a0, String[] a1) {  }
    public static void notifyRosterChange(int a0, String a1, String a2, int a3) {  }
    public void notifyUser(int a0) {  }
    public void openNotifications(int a0) {  }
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
    public static ChatHandler getChatHandler() { return null; }
    public static Object getChatManager() { return null; }
    public static ChatMenuScreen getChatMenu() { return null; }
    public static RosterView getRosterView() { return null; }
    public static boolean hasActiveChats() { return false; }
    public static void joinRoom(String a0) {  }
    public static void joinRoom(String a0, String a1, boolean a2, Object a3) {  }
    public static void kickNick(String a0, String a1) {  }
    public static void leaveRoom(String a0) {  }
    public void onGroupMessage(MessageElement a0) {  }
    public void openChat(Contact a0) {  }
    public void openChat(int a0, RosterItem a1, boolean a2) {  }
    public void openChat(String a0, int a1) {  }
    public void openChats() {  }
    public void openContactPicker() {  }
    public void openContacts(int a0, Contact a1) {  }
    public void openContactScreen(int a0, RosterItem a1) {  }
    public void refreshChats() {  }
    public static void removeContact(String a0, String a1) {  }
    public static void renameNick(String a0, String a1, String a2) {  }
    public static void resetPresence() {  }
    public void resetRoster() {  }
    public static void sendInvitation(int a0, String a1, Object a2, int a3, Object a4, String a5) {  }
    public void setContactState(Contact a0, String a1, String a2, int a3) {  }
    public static void setNickRole(String a0, String a1) {  }
    public void setRecipients(RosterItem[] a0) {  }
    public void showConversation(int a0, Conversation a1) {  }
    public void showMembers(int a0, Object a1, RosterItem[] a2) {  }
    public static void updateContactId(Contact a0, String a1) {  }
    public static void updateRoster() {  }
    public static void updateRoster(String a0, String a1, int a2, String[] a3) {  }
    public void updateRosterGroup(int a0, RosterItem a1, RosterItem[] a2) {  }
    public static void updateSubscription(String a0, String a1, int a2, String[] a3) {  }
    public static boolean connected;
    public static boolean showConnection;
    public void addListener(CommandListener2 a0) {  }
    public static void applyStatus() {  }
    public static void checkForUpdate() {  }
    public static void clearSession() {  }
    public void closeConnection() {  }
    public static void fetchProxySettings() {  }
    public static ActionHandler getActionHandler() { return null; }
    public static ServerConnectionController getConnection() { return null; }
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
    public static void performAction(Contact a0, Object a1, int a2, boolean a3) {  }
    public static void performAction(Contact a0, String a1, int a2, boolean a3, String a4) {  }
    public void processResult(IqElement a0) {  }
    public static void quit() {  }
    public static void refreshServices() {  }
    public static void registerControllers(ServerConnectionController a0, ChatSession a1, Conversation a2) {  }
    public void removeListener(ChatMenuScreen a0) {  }
    public static void removeService(String a0) {  }
    public static void requestNetworks(String a0) {  }
    public static void requestServiceInfo(String a0) {  }
    public void resetConnection(boolean a0) {  }
    public static void resetSession() {  }
    public static void saveProxy(String a0) {  }
    public void sendAction2(int a0, Object a1, boolean a2, RosterItem[] a3, Object a4, long a5) {  }
    public static void sendCommand(Contact a0, Object a1, short a2, boolean a3) {  }
    public static void sendIqError(String a0, String a1) {  }
    public static void sendIqResult(String a0, String a1) {  }
    public static void sendMessage(String a0, String a1) {  }
    public static void sendPhoneRequest(String a0, String a1, String a2, String a3) {  }
    public static void sendSupportRequest() {  }
    public static void setRoleModerator(String a0) {  }
    public static void setRoleNone(String a0) {  }
    public static void setRoleParticipant(String a0) {  }
    public static void setRoleVisitor(String a0) {  }
    public void setStatus(short a0, boolean a1) {  }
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
    public static void reportOutOfMemory(String a0) {  }
    public static void resetRecent(boolean a0) {  }
    public static void resetScreen() {  }
    public static void resetState() {  }
    public static void savePhoneSettings(String a0, String a1) {  }
    public void selectAccount(Object a0) {  }
    public void showRegistration() {  }
    public static ChatSession currentScreen;
    public static BaseScreen currentScreen() { return null; }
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
    public void openItem(int a0, App a1, boolean a2) {  }
    public void openLink(String a0, int a1) {  }
    public void openList(int a0, boolean a1) {  }
    public void openScreen(int a0, Object a1, int a2) {  }
    public void openSearch(String a0, int a1) {  }
    public void openSection(int a0) {  }
    public void openSendScreen(int a0, Vector a1, boolean a2, RosterItem[] a3, Object a4, long a5) {  }
    public void openTemplates(int a0, Template a1) {  }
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
    public void showChoice(int a0, TextEntryListener a1) {  }
    public void showConfirmation(int a0, HomeScreen a1) {  }
    public void showDialog(Object a0, ChatMenuScreen a1, String a2, Object a3, int a4, int a5, boolean a6, Object a7, Object a8, Object a9) {  }
    public void showDialog(int a0, String a1, String a2, String a3, BaseScreen a4) {  }
    public void showError(String a0, boolean a1, boolean a2) {  }
    public void showInfo() {  }
    public void showInputBox(boolean a0) {  }
    public static void showItem(int a0) {  }
    public void showList() {  }
    public void showMain() {  }
    public void showMainScreen() {  }
    public void showMenu(int a0) {  }
    public void showMessage(ChatMenuScreen a0, Contact a1, String a2, String a3) {  }
    public void showMessage(ChatMenuScreen a0, String a1) {  }
    public void showMessage(int a0, Object a1, Object a2, String a3, HomeScreen a4) {  }
    public void showMessage(int a0, Object a1, String a2, BaseScreen a3) {  }
    public void showMessage(String a0, boolean a1, boolean a2) {  }
    public void showMessageForItem(Object a0) {  }
    public void showPopup(short a0) {  }
    public void showProgress(int a0, Object a1, Object a2, String a3, ChatMenuScreen a4) {  }
    public void showPrompt(int a0, Object a1, String a2, ChatMenuScreen a3) {  }
    public void showQuestion(int a0, Object a1, String a2, HomeScreen a3) {  }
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
    public App(int a0, String a1, String a2, String a3, boolean a4) { }
    public ContactListView getChatScreen() { return null; }
}
