/*
 * Shows one message with its sender's title, stamp and body, and lets the user open a chat with
 * the sender, forward the body to other roster members, or delete the message. The screen has two
 * states. In the main view, onLayoutChanged adds text items and onMenuRefresh builds the soft
 * keys. In the recipient list, a CheckList is built from the roster group after the forward entry
 * switches the state and calls reset. onSelectKey sends the kept body to each checked row, matched
 * to _recipients by index. Cancel, timeout and the commands leave for an InboxScreen or the
 * contact list.
 */
package unnamed;

import com.chat.roster.Contact;
import java.util.Vector;

public final class MessageScreen extends BaseScreen implements PromptListener {
    
    // State ID's
    private static final int STATE_MAIN     = 0x0001;
    /**
     * Recipient-list state. While it is active, the scroll offset and content length come from
     * _users instead of the base screen, and onOptionKey returns to STATE_MAIN in place.
     */
    private static final int STATE_USERS    = 0x0002;
    
    // Current state
    private int _state;
    
    /**
     * Built only in onLayoutChanged when at least one recipient remains after filtering. While it
     * is null, the scroll and length methods report zero.
     */
    private CheckList _users;
    /**
     * Message type. It is passed on to every InboxScreen and to StringTable.deleteMessage.
     * onMenuRefresh builds soft keys only for types 1 and 2 and passes null for any other type.
     */
    private int _type;
    
    /**
     * When true, the option key calls app.goBack instead of opening an inbox.
     */
    private boolean _fromNotification;
    
    /**
     * Copied from the message body by the main layout. The recipient state sends this copy, so the
     * main layout must have run before anything is forwarded.
     */
    private String _body;
    
    // The contacts the message can be forwarded to
    private Vector _recipients;
    /**
     * Set each time a chat is started from the menu, and handed to the chat handler before it
     * starts.
     */
    private Contact _session;
    private App _message;
    
    /**
     * -1 means no back action was given. Leaving after a delete or by the option key then opens
     * inbox type 8.
     */
    private int _backAction = -1;
    
    public final int getScrollOffset() {
        if (_state == STATE_USERS) {
            return _users != null ? _users.getScrollY() : 0;
        }
        return super.getScrollOffset();
    }
    
    public final int getContentLength() {
        if (_state == STATE_USERS) {
            return _users != null ? _users.getFullHeight() : 0;
        }
        return super.getContentLength();
    }
    
    /**
     * Timeout, cancel and command 3 all follow one rule: from the recipient list, return to the
     * inbox with this message; otherwise, show the contact list.
     */
    public final void onTimeout(int trigger) {
        if (_state == STATE_USERS) {
            app.showScreen(new InboxScreen(_type, _message, false));
        } else {
            app.showContacts();
        }
    }
    
    public final void onCancel(int trigger) {
        if (_state == STATE_USERS) {
            app.showScreen(new InboxScreen(_type, _message, false));
        } else {
            app.showContacts();
        }
    }
    
    /**
     * In the main state, any command other than 3 deletes the message before leaving. In the
     * recipient state, it only returns to the inbox.
     */
    public final void onCommand(int command) {
        if (command == 3) {
            if (_state == STATE_USERS) {
                app.showScreen(new InboxScreen(_type, _message, false));
            } else {
                app.showContacts();
            }
            return;
        }
        if (_state == STATE_USERS) {
            app.showScreen(new InboxScreen(_type, _message, false));
            return;
        }
        // Deletion goes by type and item id. The inbox opened next gets no message, since this one
        // is gone.
        StringTable.deleteMessage(_type, _message.itemId);
        if (_backAction == -1) {
            app.showScreen(new InboxScreen(8, null, false));
            return;
        }
        app.showScreen(new InboxScreen(_backAction, null, false));
    }
    
    /** The contact of the roster who sent (or got) the message, or null. */
    private Contact findSession() {
        RosterItem item = StringTable.findContact(_message.jid);
        return item != null ? item.session : null;
    }
    
    /**
     * Only toggles showHint by state: the hint is shown for the recipient list and hidden for the
     * main view. Any other state value leaves it unchanged.
     */
    private void recalcContentLength() {
        switch (_state) {
            case STATE_MAIN:
            showHint = false;
            return;
            
            case STATE_USERS:
            showHint = true;
            return;
        }
    }
    
    /**
     * Dispatches on the entry's scroll value: 2 opens the recipient list, 3 asks for confirmation
     * with dialog 7, 12 and 13 start a chat in mode 1 or 2, and 1 pushes a submenu offering those
     * two.
     */
    public final void onDialogActivated(MenuPanel panel) {
        if (panel.scroll == 2) {
            _state = STATE_USERS;
            recalcContentLength();
            reset();
            return;
        }
        if (panel.scroll == 3) {
            app.showDialog(7, null, StringTable.getString((short) 379), this);
            return;
        }
        if (panel.scroll == 12 || panel.scroll == 13) {
            Contact session = findSession();
            if (session == null) {
                // A sender missing from the roster gets a temporary Contact built from the
                // message's jid and title, so a chat can still start.
                session = new Contact(_message.jid, _message.title, null, null, 0, null);
            }
            _session = session;
            App.getChatHandler().setItem(_session);
            switch (panel.scroll) {
                case 12:
                ChatSession.currentMode = 1;
                App.getChatHandler().start();
                break;
                
                case 13:
                extraHeight = 3;
                ChatSession.currentMode = 2;
                App.getChatHandler().start();
                break;
            }
            return;
        }
        if (panel.scroll == 1) {
            Contact session = findSession();
            // Fall back to a temporary contact when none is stored
            if (session == null) {
                session = new Contact(_message.jid, _message.title, null, null, 0, null);
            }
            // The first submenu entry's label switches to string 320 when the chat menu exists and
            // already contains this contact.
            String label = StringTable.getString((short) 365);
            boolean contains = false;
            if (App.getChatMenu() != null) {
                contains = ChatScreen.containsContact(session);
                if (contains) {
                    label = StringTable.getString((short) 320);
                }
            }
            // Each submenu entry's flag comes from the contact: the chat entry from its roster
            // visibility, the second entry from its roster item's online availability.
            boolean isServerAvailable = session.isVisibleInRoster(contains);
            boolean isOnlineAvailable = session.getRosterItem().isOnlineAvailable();
            MenuPanel[] onlineMenu = {
                new MenuPanel(12, label, null, isServerAvailable, false),
                new MenuPanel(13, StringTable.getString((short) 358), null, isOnlineAvailable, false)
            };
            // The contact is released once its flags are read. The submenu holds only labels and
            // flags, not the contact.
            session.release();
            pushMenuAlt(onlineMenu, panel);
            return;
        }
    }
    
    /**
     * From the recipient list, the key returns to the main view. Otherwise it leaves, and the
     * inbox opened keeps this message.
     */
    public final void onOptionKey() {
        if (_state == STATE_USERS) {
            _state = STATE_MAIN;
            recalcContentLength();
            reset();
            return;
        }
        if (_fromNotification) {
            app.goBack();
            return;
        }
        if (_backAction == -1) {
            app.showScreen(new InboxScreen(8, _message, false));
        } else {
            app.showScreen(new InboxScreen(_backAction, _message, false));
        }
    }
    
    public final void onSelectKey() {
        switch (_state) {
            case STATE_USERS:
            if (_users != null) {
                // With nothing checked, an error dialog appears and nothing is sent.
                if (_users.getCheckedCount() == 0) {
                    app.showDialog(3, null, StringTable.getString((short) 202), this);
                } else {
                    boolean[] checked = _users.getCheckedStates();
                    // checked[i] matches _recipients element i because the list rows were built
                    // from _recipients in the same order.
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            RosterItem item = (RosterItem)_recipients.elementAt(i);
                            App.sendNormalMessage(item.bareJid, _body);
                        }
                    }
                    // Dialog 2 appears after all sends are issued. No per-recipient result is
                    // checked here.
                    app.showDialog(2, null, StringTable.getString((short) 425), this);
                }
            }
            break;
            
            case STATE_MAIN:
            break;
        }
    }
    
    /**
     * Soft keys depend on the type. Type 1 gets a chat entry (1), enabled only when the sender is
     * in the roster, then forward (2), a separator and delete (3). Type 2 lacks the chat entry.
     */
    public final void onMenuRefresh() {
        MenuPanel[] newSoftKeys = null;
        Contact accountInfo = findSession();
        switch (_type) {
            case 1:
            newSoftKeys = new MenuPanel[4];
            String label = StringTable.getString((short) 45);
            boolean contains = accountInfo != null;
            MenuPanel mnuChat = new MenuPanel(1, label, null, contains, true);
            newSoftKeys[0] = mnuChat;
            newSoftKeys[1] = new MenuPanel(2, StringTable.getString((short) 25));
            newSoftKeys[2] = new MenuPanel(false);
            newSoftKeys[3] = new MenuPanel(3, StringTable.getString((short) 15));
            break;
            case 2:
            newSoftKeys = new MenuPanel[3];
            newSoftKeys[0] = new MenuPanel(2, StringTable.getString((short) 25));
            newSoftKeys[1] = new MenuPanel(false);
            newSoftKeys[2] = new MenuPanel(3, StringTable.getString((short) 15));
            break;
        }
        setMainMenuItems(newSoftKeys);
    }
    
    public final void onLayoutChanged() {
        setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.format((short) 560, _message.title)));
        switch (_state) {
            case STATE_USERS:
            // The members are copied into a new vector, so the removals below never touch the
            // vector returned by the roster group.
            _recipients = new Vector();
            Vector members = StringTable.getRosterGroup().getSortedMembers();
            for (int i = 0; i < members.size(); i++) {
                _recipients.addElement(members.elementAt(i));
            }
            boolean emptyList = true;
            if (_recipients != null) {
                // Keep only other users of the "nimbuzz" network
                for (int i = 0; i < _recipients.size(); ) {
                    RosterItem item = (RosterItem)_recipients.elementAt(i);
                    if (!item.matchesUser(_message.jid) && item.network.equals("nimbuzz")) {
                        i++;
                    } else {
                        _recipients.removeElementAt(i);
                    }
                }
                if (_recipients.size() > 0) {
                    // We will be showing a list of users
                    _users = new CheckList(screenWidth, viewHeight, 4, this, 1, font);
                    addItem(_users);
                    // Titles
                    _users.setTitle(StringTable.getString((short) 381), font);
                    String[] users = new String[_recipients.size()];
                    for (int i = 0; i < _recipients.size(); i++) {
                        RosterItem item = (RosterItem)_recipients.elementAt(i);
                        users[i] = item.getDisplayName();
                    }
                    emptyList = false;
                    _users.setItems(users);
                    setLeftLabel(StringTable.getString((short) 51));
                }
            }
            // With no recipients, a text item takes the list's place and the hint is hidden.
            if (emptyList) {
                addItem(new WrappedTextItem(0, 20, 8, 0, 2, 2, this, StringTable.getString((short) 383), font));
                showHint = false;
            }
            // The recipient state has no menu items; only the select key sends.
            setMainMenuItems((MenuPanel[])null);
            break;
            
            case STATE_MAIN:
            // The heading joins the message title and stamp with one space.
            addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, _message.title + ' ' + _message.stamp, titleFont));
            String statusLabel = _message.body;
            _body = statusLabel;
            if (statusLabel != null) {
                addItem(new WrappedTextItem(0, 20, 8, 4, 2, 2, this, statusLabel, font));
            }
            onMenuRefresh();
            break;
        }
        setRightLabel(StringTable.getString((short) 6));
    }
    
    public final boolean handleKeyDown(int index, int key) {
        return false;
    }
    public final void onClearKey() {}
    public final boolean handleKeyUp(int index, int key) {
        return false;
    }
    public final boolean handleTouch(int index, int key) {
        return false;
    }
    public final boolean handlePointer(int index, int key) {
        return false;
    }
    /**
     * A title is reported only outside the main view.
     */
    public final boolean hasTitle() {
        return _state != STATE_MAIN;
    }
    public final void paintContent(MirroredGraphics g) {}
    
    /**
     * Starts in the main view with the hint hidden and no back action.
     */
    public MessageScreen(int type, App message, boolean fromNotification) {
        _type = type;
        _message = message;
        _state = STATE_MAIN;
        _fromNotification = fromNotification;
        recalcContentLength();
    }
    
    /**
     * Same as the other constructor, but never from a notification and with a given inbox type to
     * return to.
     */
    public MessageScreen(int type, App message, int backAction) {
        this(type, message, false);
        _backAction = backAction;
    }
    
}
