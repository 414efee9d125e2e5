/*
 * Runs one reusable form screen whose static mode picks the layout that onLayoutChanged builds: a
 * registration form (2), sign-in with a status choice (3), phone number entry (4 to 7), a start
 * menu (8) and a connection-type choice (9). The soft-key handlers switch on the same mode. Typed
 * registration values, the image shown above the code field and the pending action are kept in
 * static fields, because items are rebuilt on every layout. Registration goes out through
 * ChatSession.registerAccount. Failures arrive in onRequestFailed, which saves the form and
 * usually requests a new image. onImage then shows screen 2 with a notice chosen by pendingAction.
 */
package unnamed;

import com.b.AppMidlet;
import com.chat.roster.Contact;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A single shared instance comes from getInstance. It receives prompt callbacks (onCancel,
 * onTimeout, onCommand) and HTTP callbacks (onRequestFailed, onRequestDone, onImage, and others
 * left empty).
 */
public final class AccountFormScreen extends BaseScreen implements PromptListener, HttpListener {
    /**
     * Image from ChatSession.requestImageInit, stored by onImage. While it is non-null, the mode-2
     * layout adds an image view and a code field beneath it; while it is null, codeField is never
     * created.
     */
    private static Image icon;
    /**
     * These five hold registration text across rebuilds. The mode-2 layout copies each one back
     * only when it is not blank.
     */
    private static String savedName;
    private static String savedEmail;
    private static String savedConfirm;
    private static String savedPassword;
    private static String savedCode;
    /**
     * The layout and key-handling branch. It is set by the constructor and by every later
     * getInstance call, and changed in place when switching between 3 and 9.
     */
    private static int mode;
    /**
     * Shown as a red item at the next layout. In mode 2, errorType 0 puts it under the name field
     * and 1 under the code field. Mode 3 shows it whatever the type.
     */
    private static String errorMessage;
    private static short errorType;
    /**
     * The onRequestFailed code that started the current image request. onImage maps it to a notice
     * and then resets it to 0. 0 means show screen 2 plainly.
     */
    private static int pendingAction;
    private static AccountFormScreen instance;
    /**
     * When true, the next mode-2 layout blanks all five saved values and clears the flag.
     */
    public static boolean needsReset;

    private WrappedTextItem headerLabel;
    /**
     * Each item field is assigned only when the mode that uses it is laid out. A field belonging
     * to another mode may be null or may still hold an item from an earlier layout.
     */
    private TextInputField nameField;
    private TextInputField emailField;
    private TextInputField confirmField;
    private TextInputField passwordField;
    private ReloadButtonItem iconView = null;
    private TextInputField codeField = null;
    private IconTitleItem signInButton;
    private IconTitleItem createAccountButton;
    private CheckItem availableBox;
    private CheckItem awayBox;
    private CheckItem busyBox;
    private CheckItem invisibleBox;
    private Account account;
    /**
     * Set when the image view is activated in mode 2, so the rebuilt form moves focus to the code
     * field. Cleared on submit, on create-account and by the mode-3 layout.
     */
    private boolean edited = false;
    private CheckItem loginItem;
    private CheckItem settingsLink = null;
    private TextInputField inviteField;
    private CheckItem rememberBox;
    /**
     * reloadFlag, pendingName and pendingEmail carry the sign-in name and email out of mode 3 and
     * back. The mode-3 layout consumes and clears all three.
     */
    private boolean reloadFlag = false;
    private String pendingName = null;
    private String pendingEmail = null;
    /**
     * Config object fetched once by the first mode-9 layout. It is then edited and saved by
     * onSelectKey in mode 9.
     */
    private AppConfig settings;
    private CheckItem automaticRadio;
    private CheckItem socketRadio;
    private CheckItem httpRadio;
    private CheckItem handlerMenuItem;

    /**
     * All four raw input hooks return false for every coordinate, so this screen does no pointer
     * or raw key handling of its own.
     */
    @Override
    public final boolean handlePointer(int x, int y) {
        return false;
    }

    @Override
    public final boolean handleKeyUp(int x, int y) {
        return false;
    }

    @Override
    public final boolean handleKeyDown(int x, int y) {
        return false;
    }

    @Override
    public final boolean handleTouch(int x, int y) {
        return false;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Creates the instance on first use. Later calls only change the static mode; the old items
     * stay until the next layout rebuilds them.
     */
    public static AccountFormScreen getInstance(int mode) {
        if (instance == null) {
            instance = new AccountFormScreen(mode);
        } else {
            AccountFormScreen.mode = mode;
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get the screen. Starting with errorMessage null
     * means a fresh form shows no stale error.
     */
    private AccountFormScreen(int mode) {
        AccountFormScreen.mode = mode;
        errorMessage = null;
        showHint = true;
    }

    /**
     * Maps an account status index to one of the four status boxes after unchecking all of them. 2
     * is away, 4 busy, 5 invisible, and any other value, for example 3, falls to available. It
     * mirrors the index chosen in onSelectKey mode 3.
     */
    private void selectOption(int option) {
        availableBox.setChecked(false);
        awayBox.setChecked(false);
        busyBox.setChecked(false);
        invisibleBox.setChecked(false);
        switch (option) {
            case 2:
                awayBox.setChecked(true);
                return;
            case 4:
                busyBox.setChecked(true);
                return;
            case 5:
                invisibleBox.setChecked(true);
                return;
            default:
                availableBox.setChecked(true);
                return;
        }
    }

    /**
     * Cancelling a prompt only closes it, leaving the form as it was.
     */
    @Override
    public final void onCancel(int i) {
        app.closeDialog();
    }

    /**
     * A timed-out prompt is treated like a cancel.
     */
    @Override
    public final void onTimeout(int i) {
        app.closeDialog();
    }

    /**
     * Takes effect only at the next layout, which reads the static value.
     */
    public static void setErrorMessage(String message) {
        errorMessage = message;
    }

    public static void setErrorType(short type) {
        errorType = type;
    }

    private void layoutSoftKeys() {
        app.updateSoftKeys();
    }

    @Override
    public final void paintContent(MirroredGraphics g) {
    }

    @Override
    public final void onDialogActivated(MenuPanel menu) {
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }

    @Override
    public final void onConnection(ChatSession session) {
    }

    @Override
    public final void onItems(Vector items) {
    }

    /**
     * Stores the fresh image, then opens screen 2 with a notice text chosen from pendingAction.
     * Codes 1 and 10 share text 226, and only code 8 uses notice type 1. An image arriving with
     * pendingAction 0 (after finishRefresh, for example) shows screen 2 without a notice. The
     * reset at the end keeps the next image from repeating the notice.
     */
    @Override
    public final void onImage(Image image) {
        icon = image;
        switch (pendingAction) {
            case 1:
                app.showScreenWithNotice(2, StringTable.getText((short) 226), (short) 0);
                break;
            case 7:
                app.showScreenWithNotice(2, StringTable.getText((short) 387), (short) 0);
                break;
            case 8:
                app.showScreenWithNotice(2, StringTable.getText((short) 589), (short) 1);
                break;
            case 9:
                app.showScreenWithNotice(2, StringTable.getText((short) 303), (short) 0);
                break;
            case 10:
                app.showScreenWithNotice(2, StringTable.getText((short) 226), (short) 0);
                break;
            default:
                app.showScreen(2);
                break;
        }
        pendingAction = 0;
    }

    /**
     * Starts a plain image refresh. Clearing errorMessage and pendingAction first makes onImage
     * show screen 2 with no error and no notice. It enters state 10 and shows the wait screen
     * while the 120 by 50 image loads.
     */
    private void finishRefresh() {
        errorMessage = null;
        pendingAction = 0;
        app.setState((short) 10);
        app.showWaitScreen();
        ChatSession.requestImageInit(120, 50, this);
    }

    /**
     * Handles a failed request by its code. Codes 1 and 10 keep no form text and use enterState
     * instead of setState. Code 7 saves the form and shows the notice at once, with no new image.
     * Codes 8 and 9 save the form and request a new image, and onImage then shows the notice. Each
     * branch records its code in pendingAction for onImage.
     */
    @Override
    public final void onRequestFailed(int progress) {
        switch (progress) {
            case 1:
                app.enterState((short) 10, true);
                app.showWaitScreen();
                ChatSession.requestImageInit(120, 50, this);
                pendingAction = 1;
                return;
            case 7:
                savedName = nameField.text;
                savedEmail = emailField.text;
                savedConfirm = confirmField.text;
                savedPassword = passwordField.text;
                // codeField is null when no image was shown, so there is no code to keep.
                savedCode = codeField == null ? null : codeField.text;
                pendingAction = 7;
                app.showScreenWithNotice(2, StringTable.getText((short) 387), (short) 0);
                return;
            case 8:
                app.setState((short) 10);
                app.showWaitScreen();
                savedName = nameField.text;
                savedEmail = emailField.text;
                savedConfirm = confirmField.text;
                savedPassword = passwordField.text;
                // Unlike 7 and 9, the typed code is dropped, so the rebuilt form after the new
                // image has an empty code field.
                savedCode = null;
                ChatSession.requestImageInit(120, 50, this);
                pendingAction = 8;
                return;
            case 9:
                app.setState((short) 10);
                app.showWaitScreen();
                ChatSession.requestImageInit(120, 50, this);
                savedName = nameField.text;
                savedEmail = emailField.text;
                savedConfirm = confirmField.text;
                savedPassword = passwordField.text;
                savedCode = codeField == null ? null : codeField.text;
                pendingAction = 9;
                return;
            case 10:
                app.enterState((short) 10, true);
                app.showWaitScreen();
                ChatSession.requestImageInit(120, 50, this);
                pendingAction = 10;
                return;
            default:
                return;
        }
    }

    /**
     * Only code 6 is acted on. The registered name (lowercased) and the email become the current
     * account, with an empty third argument and true as the fourth. The connection is reset and
     * prior user data is wiped, then state 3 is entered. skipInvisibleNotice is written false both
     * before and after resetConnection, so it ends false whatever that call does with it.
     */
    @Override
    public final void onRequestDone(int count) {
        switch (count) {
            case 6:
                Account newAccount = new Account(nameField.text.toLowerCase(), emailField.text, "", true);
                StringTable.storeAccount(newAccount);
                StringTable.setCurrentAccount(newAccount);
                StringTable.getConfig().skipInvisibleNotice = false;
                app.resetConnection(true);
                StringTable.getConfig().skipInvisibleNotice = false;
                clearSession();
                app.getInstance().setState((short) 3);
                layoutSoftKeys();
                break;
            default:
                break;
        }
    }

    /**
     * Every command closes the dialog. Command 76 is the confirm raised in mode 3 when invisible
     * status is chosen, and accepting it continues into state 3.
     */
    @Override
    public final void onCommand(int command) {
        app.closeDialog();
        if (command == 76) {
            app.setState((short) 3);
            layoutSoftKeys();
        }
    }

    /**
     * Routes the start-menu choice by the focused item. Sign-in opens screen 3. Create-account
     * clears edited and fetches a fresh image, which then opens screen 2. The link opens screen 5.
     * Both the select and clear keys in mode 8 come here.
     */
    private void clearDialogs() {
        ScreenItem focused = getFocusedItem();
        if (focused == signInButton) {
            app.showScreen(3);
            return;
        }
        if (focused == createAccountButton) {
            edited = false;
            finishRefresh();
            return;
        }
        if (focused == loginItem) {
            app.showScreen(5);
        }
    }

    /**
     * Wipes everything tied to the previous user: contacts, the named record stores, phone and SMS
     * settings, cached lists, screens, caches and the group counter. saveSettings at the end
     * persists the cleared config fields.
     */
    private void clearSession() {
        StringTable.setContacts((Contact[]) null);
        StringTable.deleteStore("NInbx");
        StringTable.deleteStore("NSnt");
        StringTable.getConfig().phoneNumber = "";
        StringTable.getConfig().suffix = "";
        StringTable.getConfig().label = "";
        StringTable.getConfig().smsVerified = false;
        StringTable.getConfig().smsActivated = false;
        StringTable.clearCachedLists();
        StringTable.deleteStore("NPhnLst");
        StringTable.deleteStore("NBtCnt");
        StringTable.deleteStore("NSubscReq");
        StringTable.deleteStore("NVisitCRooms");
        StringTable.deleteStore("NIncomingFile");
        StringTable.deleteStore("NVcclps");
        app.clearScreens();
        app.clearCaches();
        ChatSession.groupCounter = 0;
        StringTable.saveSettings();
    }

    /**
     * Sets the soft-key labels for the current mode. Modes 4 to 7 share one pair, and other modes
     * leave the labels as they were.
     */
    @Override
    public final void onMenuRefresh() {
        switch (mode) {
            case 2:
                setLeftLabel(StringTable.getText((short) 14));
                setRightLabel(StringTable.getText((short) 8));
                return;
            case 3:
                setLeftLabel(StringTable.getText((short) 57));
                setRightLabel(StringTable.getText((short) 6));
                return;
            case 4:
            case 5:
            case 6:
            case 7:
                setLeftLabel(StringTable.getText((short) 51));
                setRightLabel(StringTable.getText((short) 6));
                return;
            case 8:
                setLeftLabel(StringTable.getText((short) 49));
                setRightLabel(StringTable.getText((short) 22));
                return;
            case 9:
                setRightLabel(StringTable.getText((short) 6));
                setLeftLabel(StringTable.getText((short) 42));
                return;
            default:
                return;
        }
    }

    /**
     * Backs out of the current mode. Mode 2 discards all saved registration text. Mode 3 stashes
     * the typed name and email with reloadFlag set before going to screen 8. Modes 4 to 7 go
     * straight to screen 8. Mode 8 calls AppMidlet.restoreState.
     */
    @Override
    public final void onOptionKey() {
        switch (mode) {
            case 2:
                savedName = null;
                savedEmail = null;
                savedConfirm = null;
                savedPassword = null;
                savedCode = null;
                app.showScreen(8);
                return;
            case 3:
                if (nameField != null && nameField.text != null) {
                    pendingName = nameField.text;
                }
                if (emailField != null && emailField.text != null) {
                    pendingEmail = emailField.text;
                }
                reloadFlag = true;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                break;
            case 8:
                AppMidlet.restoreState();
                return;
            case 9:
                // From the connection screen this returns to sign-in by rebuilding in mode 3. The
                // fall-through to default only returns, so screen 8 is not shown.
                mode = 3;
                reset();
            default:
                return;
        }
        app.showScreen(8);
    }

    /**
     * The handler-menu item takes priority in every mode. Otherwise: mode 2 refreshes the image
     * when its view is focused; modes 3 and 9 make the focused box exclusive by unchecking its
     * siblings; mode 3's settings link switches to mode 9; mode 8 routes the menu choice.
     */
    @Override
    public final void onClearKey() {
        if (handlerMenuItem != null && ((ScreenItem) handlerMenuItem).isFocused()) {
            Launcher.instance.openHandlerMenu();
            return;
        }
        switch (mode) {
            case 2:
                if (iconView != null && iconView.isFocused()) {
                    // edited makes the rebuilt form focus the code field. The four text fields are
                    // saved, but savedCode is not.
                    edited = true;
                    savedName = nameField.text;
                    savedEmail = emailField.text;
                    savedConfirm = confirmField.text;
                    savedPassword = passwordField.text;
                    finishRefresh();
                }
                // No return follows the refresh, so this check also runs. loginItem exists only
                // after a mode-8 layout.
                if (loginItem != null && loginItem.isFocused()) {
                    app.showScreen(7);
                    return;
                }
                return;
            case 3:
                ScreenItem focused = getFocusedItem();
                if (focused == availableBox) {
                    awayBox.setChecked(false);
                    busyBox.setChecked(false);
                    invisibleBox.setChecked(false);
                    return;
                }
                if (focused == awayBox) {
                    availableBox.setChecked(false);
                    busyBox.setChecked(false);
                    invisibleBox.setChecked(false);
                    return;
                }
                if (focused == busyBox) {
                    availableBox.setChecked(false);
                    awayBox.setChecked(false);
                    invisibleBox.setChecked(false);
                    return;
                }
                if (focused == invisibleBox) {
                    availableBox.setChecked(false);
                    awayBox.setChecked(false);
                    busyBox.setChecked(false);
                    return;
                } else {
                    // Keeps the typed name and email via reloadFlag, so that coming back to mode 3
                    // from the connection screen restores them.
                    if (focused == settingsLink) {
                        pendingName = nameField.text;
                        pendingEmail = emailField.text;
                        reloadFlag = true;
                        mode = 9;
                        reset();
                        return;
                    }
                    return;
                }
            case 8:
                clearDialogs();
                return;
            case 9:
                if (getFocusedItem() == socketRadio) {
                    httpRadio.setChecked(false);
                    automaticRadio.setChecked(false);
                    return;
                } else if (getFocusedItem() == httpRadio) {
                    socketRadio.setChecked(false);
                    automaticRadio.setChecked(false);
                    return;
                } else {
                    if (getFocusedItem() == automaticRadio) {
                        socketRadio.setChecked(false);
                        httpRadio.setChecked(false);
                        return;
                    }
                    return;
                }
            default:
        }
    }

    /**
     * Submits the current mode. In mode 2 the checks run in order and the first failure throws
     * with its message. For example, a name of "ab " passes the empty check but trims to 2
     * characters and fails the minimum of 3, giving text 591. The confirm field must equal the
     * email field exactly, untrimmed. The fourth field is optional but must pass
     * ContactsView.isValidEmail when non-empty. The code is required only while the code field
     * exists.
     */
    @Override
    public final void onSelectKey() {
        switch (mode) {
            case 2:
                try {
                    if (nameField.text.length() == 0) {
                        throw new Exception(StringTable.format((short) 107, StringTable.getText((short) 115)));
                    }
                    if (nameField.text.trim().length() < 3 || !ContactsView.isUrlSafe(nameField.text.trim())) {
                        throw new Exception(StringTable.getText((short) 591));
                    }
                    if (emailField.text.trim().length() == 0) {
                        throw new Exception(StringTable.format((short) 107, StringTable.getText((short) 108)));
                    }
                    if (emailField.text.trim().length() < 5 || !ContactsView.isUrlSafe(emailField.text.trim())) {
                        throw new Exception(StringTable.getText((short) 111));
                    }
                    if (confirmField.text.length() == 0) {
                        throw new Exception(StringTable.format((short) 107, StringTable.getText((short) 110)));
                    }
                    if (!emailField.text.equals(confirmField.text)) {
                        throw new Exception(StringTable.getText((short) 109));
                    }
                    if (!passwordField.text.equals("") && !ContactsView.isValidEmail(passwordField.text)) {
                        throw new Exception(StringTable.getText((short) 100));
                    }
                    if (codeField != null && codeField.text.trim().length() == 0) {
                        throw new Exception(StringTable.getText((short) 590));
                    }
                } catch (Exception e) {
                    // On a failed check, all text is kept, the name field is selected, the
                    // selection is reset to the first item, and the message is shown in dialog 74.
                    savedName = nameField.text;
                    selectItem(nameField);
                    savedEmail = emailField.text;
                    savedConfirm = confirmField.text;
                    savedPassword = passwordField.text;
                    savedCode = codeField == null ? null : codeField.text;
                    resetSelection();
                    focusedIndex = 0;
                    app.alertUser();
                    app.showDialog(74, null, e.getMessage(), this);
                    return;
                }
                savedName = nameField.text;
                savedEmail = emailField.text;
                savedConfirm = confirmField.text;
                savedPassword = passwordField.text;
                savedCode = codeField == null ? "" : codeField.text; // no code field while the form has no captcha
                edited = false;
                app.setState((short) 12); // before the request, whose answer may come at once
                ChatSession.registerAccount(nameField.text, emailField.text, passwordField.text, savedCode, this);
                return;
            // Mode 3 signs in with the typed name and email. A missing current account triggers a
            // connection reset before validation.
            case 3:
                if (emailField != null) {
                    String name = nameField.text;
                    String email = emailField.text;
                    account = StringTable.getCurrentAccount();
                    if (account == null) {
                        app.resetConnection(true);
                    }
                    // A null email passes; only an empty one raises dialog 101.
                    if (name == null || name.length() == 0) {
                        app.showDialog(3, null, StringTable.getText((short) 102), this);
                        return;
                    }
                    if (email != null && email.length() == 0) {
                        app.showDialog(3, null, StringTable.getText((short) 101), this);
                        return;
                    }
                    String domain = null;
                    if (account != null) {
                        domain = account.domain;
                    }
                    int index = 0;
                    // The first checked status box wins, in the order available, away, busy,
                    // invisible. With none checked, index stays 0, matching selectOption's
                    // default.
                    if (mode == 3) {
                        if (availableBox != null && availableBox.checked) {
                            index = 0;
                        } else if (awayBox != null && awayBox.checked) {
                            index = 2;
                        } else if (busyBox != null && busyBox.checked) {
                            index = 4;
                        } else if (invisibleBox != null && invisibleBox.checked) {
                            index = 5;
                        }
                    }
                    Account newAccount = new Account(name.toLowerCase(), email, domain, rememberBox.checked);
                    newAccount.index = index;
                    StringTable.storeAccount(newAccount);
                    // Switching to a different user id wipes the previous user's session and
                    // restarts the connection before the new account is made current.
                    if (account != null && !account.userId.equals(newAccount.userId)) {
                        clearSession();
                        app.resetConnection(true);
                    }
                    StringTable.setCurrentAccount(newAccount);
                    // Reduces to invisible status (index 5) with the config missing or not
                    // activated. In that case confirm 76 is asked first, and onCommand continues.
                    // For example, index 5 with an activated config goes straight to state 3.
                    if (newAccount.index == 5 && (newAccount.index != 5 || StringTable.getConfig() == null || !StringTable.getConfig().activated)) {
                        app.showConfirm(76, this);
                        return;
                    } else {
                        app.setState((short) 3);
                        layoutSoftKeys();
                        return;
                    }
                }
                return;
            case 4:
            case 5:
            case 6:
            case 7:
                // Modes 4 to 7 send a password SMS request. A blank number gives alert 112. A
                // number rejected by isLongPhoneNumber gives alert 113. Otherwise state 14 is set
                // and the number is sent with the device info.
                String invite = inviteField.text.trim();
                if (!ContactsView.isBlank(invite)) {
                    if (ContactsView.isLongPhoneNumber(invite)) {
                        app.setState((short) 14);
                        ChatSession.requestPasswordSms(invite, app.getDeviceInfo());
                        return;
                    } else {
                        app.showAlert(StringTable.getText((short) 113), true, false);
                        return;
                    }
                }
                app.showAlert(StringTable.getText((short) 112), true, false);
                return;
            case 8:
                clearDialogs();
                return;
            case 9:
                // Writes the chosen connection type: socket is 1 with level 1, HTTP is 2 with
                // level 2, automatic is 4 with level 1. With no radio checked the type stays 0 and
                // the level is untouched. The config is saved before returning to screen 3.
                settings.connectionType = 0;
                if (socketRadio.checked) {
                    settings.connectionType = 1;
                    StringTable.getSettings().setLevel(1);
                } else if (httpRadio.checked) {
                    settings.connectionType = 2;
                    StringTable.getSettings().setLevel(2);
                } else if (automaticRadio.checked) {
                    settings.connectionType = 4;
                    StringTable.getSettings().setLevel(1);
                }
                StringTable.saveConfig(settings);
                app.showScreen(3);
                return;
            default:
        }
    }

    /**
     * Builds the items for the current mode and refreshes the soft-key labels. Modes 3 and 8
     * refresh them inside their branch and again at the end. Mode 9 returns from its inner switch
     * after its own refresh.
     */
    @Override
    public final void onLayoutChanged() {
        switch (mode) {
            case 2:
                if (needsReset) {
                    savedName = "";
                    savedEmail = "";
                    savedConfirm = "";
                    savedPassword = "";
                    savedCode = "";
                    needsReset = false;
                }
                // The title is truncated to the screen width in the title font. Every mode does
                // the same.
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getText((short) 98)));
                TextInputField nameInput = new TextInputField(0, 20, 10, 0, 2, 2, this,
                        font, 524288, 64, StringTable.getText((short) 115));
                nameField = nameInput;
                addItem(nameField);
                // The hint values "3" and "5" match the minimum trimmed lengths that onSelectKey
                // enforces for the name and email fields.
                WrappedTextItem nameHint = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.format((short) 95, "3"), font);
                nameHint.textColor = 10066329;
                addItem(nameHint);
                if (errorMessage != null && errorType == 0) {
                    WrappedTextItem errorItem = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, errorMessage, font);
                    // Error items use red text (0xFF0000), and hints use the grey set above.
                    errorItem.textColor = 16711680;
                    addItem(errorItem);
                }
                TextInputField emailInput = new TextInputField(0, 20, 10, 0, 2, 2, this,
                        font, 65536, 32, StringTable.getText((short) 108));
                emailField = emailInput;
                addItem(emailField);
                WrappedTextItem emailHint = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.format((short) 95, "5"), font);
                emailHint.textColor = 10066329;
                addItem(emailHint);
                confirmField = new TextInputField(0, 20, 10, 0, 2, 2, this,
                        font, 65536, 32, StringTable.getText((short) 110));
                addItem(confirmField);
                passwordField = new TextInputField(0, 20, 10, 0, 2, 2, this,
                        font, 0, 32, StringTable.getText((short) 99));
                addItem(passwordField);
                if (icon != null) {
                    iconView = new ReloadButtonItem(0, 20, 10, 0, 2, 2, this, icon);
                    addItem(iconView);
                    TextInputField codeInput = new TextInputField(0, 20, 10, 0, 2, 2, this,
                            font, 524288, 5, StringTable.getText((short) 592));
                    codeField = codeInput;
                    addItem(codeField);
                    // An error of type 1 belongs to the code. Focus moves to the error text and
                    // the code field is selected for re-entry.
                    if (errorMessage != null && errorType == 1) {
                        WrappedTextItem errorItem = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, errorMessage, font);
                        errorItem.textColor = 16711680;
                        addItem(errorItem);
                        focusItem(errorItem);
                        selectItem(codeField);
                    }
                    WrappedTextItem blankItem = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, "", font);
                    addItem(blankItem);
                    // After an image refresh started from the image view, focus lands below the
                    // image and the code field is selected.
                    if (edited) {
                        focusItem(blankItem);
                        selectItem(codeField);
                    }
                }
                // Blank saved values are skipped, so the fields keep their empty initial text.
                if (!ContactsView.isBlank(savedName)) {
                    nameField.setText(savedName);
                }
                if (!ContactsView.isBlank(savedEmail)) {
                    emailField.setText(savedEmail);
                }
                if (!ContactsView.isBlank(savedConfirm)) {
                    confirmField.setText(savedConfirm);
                }
                if (!ContactsView.isBlank(savedPassword)) {
                    passwordField.setText(savedPassword);
                }
                if (!ContactsView.isBlank(savedCode)) {
                    codeField.setText(savedCode);
                    break;
                }
                break;
            case 3:
                // savedCode survives one mode-3 layout only when edited is set; that layout then
                // clears edited. Otherwise the saved code is dropped.
                boolean wasEdited = edited;
                if (!wasEdited) {
                    savedCode = "";
                } else {
                    edited = false;
                }
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getText((short) 507)));
                nameField = new TextInputField(0, 20, 10, 0, 2, 2, this,
                        font, 524288, 32, StringTable.getText((short) 115));
                addItem(nameField);
                if (errorMessage != null) {
                    WrappedTextItem errorItem = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, errorMessage, font);
                    errorItem.textColor = 16711680;
                    addItem(errorItem);
                }
                emailField = new TextInputField(0, 20, 4, 0, 2, 2, this,
                        font, 65536, 32, StringTable.getText((short) 108));
                addItem(emailField);
                rememberBox = new CheckItem(0, 20, 8, 0, 2, 2, this, font, 1, StringTable.getText((short) 114));
                // Checked by default. It is then overwritten by the current account's autoLogin
                // when an account exists.
                rememberBox.setChecked(true);
                addItem(rememberBox);
                settingsLink = new CheckItem(0, 20, 1, 0, 4, 2, this, Resources.getFont(font.getFace(), 4, font.getSize()), null, null, null, StringTable.getText((short) 559));
                settingsLink.asLink = true;
                addItem(settingsLink);
                // Always added in mode 3, checked. onClearKey gives it priority over every other
                // item.
                handlerMenuItem = new CheckItem(0, 20, 1, 0, 4, 2, this, Resources.getFont(font.getFace(), 4, font.getSize()), null, null, null, "Handler Menu");
                handlerMenuItem.setChecked(true);
                addItem(handlerMenuItem);
                addItem(new WrappedTextItem(0, 20, 10, 0, 2, 2, this, StringTable.getText((short) 106), font));
                availableBox = new CheckItem(0, 20, 1, 0, 2, 2, this, font, 2, StringTable.getText((short) 349));
                addItem(availableBox);
                awayBox = new CheckItem(0, 20, 1, 0, 2, 2, this, font, 2, StringTable.getText((short) 313));
                addItem(awayBox);
                busyBox = new CheckItem(0, 20, 1, 0, 2, 2, this, font, 2, StringTable.getText((short) 329));
                addItem(busyBox);
                invisibleBox = new CheckItem(0, 20, 1, 0, 2, 2, this, font, 2, StringTable.getText((short) 312));
                addItem(invisibleBox);
                Account existing = StringTable.getCurrentAccount();
                if (existing != null) {
                    if (existing.userId != null) {
                        nameField.setText(existing.userId);
                    }
                    // The email field is filled from the account's host only when autoLogin is on.
                    if (existing.autoLogin) {
                        rememberBox.setChecked(true);
                        if (existing.host != null) {
                            emailField.setText(existing.host);
                        }
                    } else {
                        rememberBox.setChecked(false);
                    }
                    selectOption(existing.index);
                } else {
                    rememberBox.setChecked(true);
                    selectOption(0);
                }
                // Stashed values replace the field text when the field is empty and a value was
                // stashed, or whenever reloadFlag is set. Under reloadFlag, a null stash is also
                // written. Clearing all three afterwards makes them apply to one layout only.
                if ((nameField.text.equals("") && pendingName != null) || reloadFlag) {
                    nameField.setText(pendingName);
                }
                if ((emailField.text.equals("") && pendingEmail != null) || reloadFlag) {
                    emailField.setText(pendingEmail);
                }
                pendingName = null;
                pendingEmail = null;
                reloadFlag = false;
                onMenuRefresh();
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                String title = StringTable.getText((short) 659);
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, title));
                String inviteLabel = StringTable.getText((short) 660);
                headerLabel = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, inviteLabel, font);
                addItem(headerLabel);
                TextInputField inviteInput = new TextInputField(0, 20, 6, 0, 2, 2, this,
                        font, ContactsView.getPhoneNumberMode(), 32, StringTable.getText((short) 582));
                inviteField = inviteInput;
                // The phone field starts with "+" and uses the phone-number input mode from
                // ContactsView.
                inviteField.setText("+");
                addItem(inviteField);
                WrappedTextItem hint = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.getText((short) 457), font);
                hint.textColor = 10066329;
                addItem(hint);
                break;
            case 8:
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getText((short) 0)));
                // Both menu entries, and the link below them, are handled by clearDialogs on
                // either the select or the clear key.
                signInButton = new IconTitleItem(0, 0, 0, 0, 0, 20, this,
                        Resources.getImage("icon_sign_in"), StringTable.getText((short) 57),
                        StringTable.getText((short) 342), titleFont, font, (short) 5);
                addItem(signInButton);
                createAccountButton = new IconTitleItem(0, 0, 0, 0, 0, 20, this,
                        Resources.getImage("icon_create_new"), StringTable.getText((short) 98),
                        StringTable.getText((short) 354), titleFont, font, (short) 5);
                addItem(createAccountButton);
                loginItem = new CheckItem(0, 20, 1, 0, 4, 2, this,
                        Resources.getFont(font.getFace(), 4, font.getSize()),
                        null, null, null, StringTable.getText((short) 105));
                loginItem.asLink = true;
                addItem(loginItem);
                onMenuRefresh();
                break;
            case 9:
                // The config is fetched only once, but the radio state is read from
                // StringTable.getConfig() on every layout.
                if (settings == null) {
                    settings = StringTable.getConfig();
                }
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getText((short) 576)));
                addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, StringTable.getText((short) 442), font));
                automaticRadio = new CheckItem(0, 20, 4, 0, 2, 2, this, font,
                        2, StringTable.getText((short) 755));
                addItem(automaticRadio);
                socketRadio = new CheckItem(0, 20, 4, 0, 2, 2, this, font,
                        2, StringTable.getText((short) 476));
                addItem(socketRadio);
                httpRadio = new CheckItem(0, 20, 2, 0, 2, 2, this, font,
                        2, StringTable.getText((short) 455));
                addItem(httpRadio);
                // Type 1 checks socket and 2 checks HTTP. Any other value, including 4 and 0,
                // checks automatic.
                switch (StringTable.getConfig().connectionType) {
                    case 1:
                        socketRadio.setChecked(true);
                        onMenuRefresh();
                        return;
                    case 2:
                        httpRadio.setChecked(true);
                        onMenuRefresh();
                        return;
                    default:
                        automaticRadio.setChecked(true);
                        onMenuRefresh();
                        return;
                }
            default:
                break;
        }
        onMenuRefresh();
    }
}
