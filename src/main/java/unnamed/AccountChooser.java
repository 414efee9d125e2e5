package unnamed;

import com.chat.roster.Contact;
import java.util.Vector;

public final class AccountChooser extends BaseScreen implements CommandListener2 {
    
    // State ID's
    private static final int STATE_MAIN     = 0x0001;
    private static final int STATE_USERS    = 0x0002;
    
    // Current state
    private int _state;
    
    private CheckList _users;
    private int _paramType;
    
    private boolean _autoLogin;
    
    private String _statusText;
    
    // Roster items offered for removal
    private Vector _indexList;
    private Contact _session;
    private App _profile;
    
    private int _backAction = -1;
    
    public final int getScrollOffset() {
        if (_state == STATE_USERS) {
            return _users != null ? _users.getRowCount() : 0;
        }
        return super.getScrollOffset();
    }
    
    public final int getContentLength() {
        if (_state == STATE_USERS) {
            return _users != null ? _users.getColCount() : 0;
        }
        return super.getContentLength();
    }
    
    public final void onSelect(int trigger) {
        if (_state == STATE_USERS) {
            app.showScreen(new InboxScreen(_paramType, _profile, false));
        } else {
            app.showContacts();
        }
    }
    
    public final void onCancel(int trigger) {
        if (_state == STATE_USERS) {
            app.showScreen(new InboxScreen(_paramType, _profile, false));
        } else {
            app.showContacts();
        }
    }
    
    public final void onCommand(int command) {
        if (command == 3) {
            if (_state == STATE_USERS) {
                app.showScreen(new InboxScreen(_paramType, _profile, false));
            } else {
                app.showContacts();
            }
            return;
        }
        if (_state == STATE_USERS) {
            app.showScreen(new InboxScreen(_paramType, _profile, false));
            return;
        }
        StringTable.removeItem(_paramType, _profile.itemId);
        if (_backAction == -1) {
            app.showScreen(new InboxScreen(8, null, false));
            return;
        }
        app.showScreen(new InboxScreen(_backAction, null, false));
    }
    
    /** The contact of the roster who sent (or got) the message, or null. */
    private Contact findSession() {
        RosterItem item = StringTable.findContact(_profile.jid);
        return item != null ? item.session : null;
    }
    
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
                session = new Contact(_profile.jid, _profile.title, null, null, 0, null);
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
                session = new Contact(_profile.jid, _profile.title, null, null, 0, null);
            }
            String label = StringTable.getString((short) 365);
            boolean contains = false;
            if (App.getChatMenu() != null) {
                contains = ChatScreen.containsContact(session);
                if (contains) {
                    label = StringTable.getString((short) 320);
                }
            }
            boolean isServerAvailable = session.isVisibleInRoster(contains);
            boolean isOnlineAvailable = session.getAccountInfo().isOnlineAvailable();
            MenuPanel[] onlineMenu = {
                new MenuPanel(12, label, null, isServerAvailable, false),
                new MenuPanel(13, StringTable.getString((short) 358), null, isOnlineAvailable, false)
            };
            session.release();
            pushMenuAlt(onlineMenu, panel);
            return;
        }
    }
    
    public final void onOptionKey() {
        if (_state == STATE_USERS) {
            _state = STATE_MAIN;
            recalcContentLength();
            reset();
            return;
        }
        if (_autoLogin) {
            app.goBack();
            return;
        }
        if (_backAction == -1) {
            app.showScreen(new InboxScreen(8, _profile, false));
        } else {
            app.showScreen(new InboxScreen(_backAction, _profile, false));
        }
    }
    
    public final void onSelectKey() {
        switch (_state) {
            case STATE_USERS:
            if (_users != null) {
                if (_users.getCheckedCount() == 0) {
                    app.showDialog(3, null, StringTable.getString((short) 202), this);
                } else {
                    boolean[] delete = _users.getCheckedStates();
                    for (int i = 0; i < delete.length; i++) {
                        if (delete[i]) {
                            RosterItem item = (RosterItem)_indexList.elementAt(i);
                            App.removeContact(item.bareJid, _statusText);
                        }
                    }
                    app.showDialog(2, null, StringTable.getString((short) 425), this);
                }
            }
            break;
            
            case STATE_MAIN:
            break;
        }
    }
    
    public final void onMenuRefresh() {
        MenuPanel[] newSoftKeys = null;
        Contact accountInfo = findSession();
        switch (_paramType) {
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
        setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.format((short) 560, _profile.title)));
        switch (_state) {
            case STATE_USERS:
            _indexList = new Vector();
            Vector members = StringTable.getRosterGroup().getSortedMembers();
            for (int i = 0; i < members.size(); i++) {
                _indexList.addElement(members.elementAt(i));
            }
            boolean emptyList = true;
            if (_indexList != null) {
                // Keep only other users of the "nimbuzz" network
                for (int i = 0; i < _indexList.size(); ) {
                    RosterItem item = (RosterItem)_indexList.elementAt(i);
                    if (!item.matchesUser(_profile.jid) && item.network.equals("nimbuzz")) {
                        i++;
                    } else {
                        _indexList.removeElementAt(i);
                    }
                }
                if (_indexList.size() > 0) {
                    // We will be showing a list of users
                    _users = new CheckList(screenWidth, viewHeight, 4, this, 1, font);
                    addItem(_users);
                    // Titles
                    _users.setTitle(StringTable.getString((short) 381), font);
                    String[] users = new String[_indexList.size()];
                    for (int i = 0; i < _indexList.size(); i++) {
                        RosterItem item = (RosterItem)_indexList.elementAt(i);
                        users[i] = item.getDisplayName();
                    }
                    emptyList = false;
                    _users.setItems(users);
                    setLeftLabel(StringTable.getString((short) 51));
                }
            }
            if (emptyList) {
                addItem(new WrappedTextItem(0, 20, 8, 0, 2, 2, this, StringTable.getString((short) 383), font));
                showHint = false;
            }
            setMainMenuItems((MenuPanel[])null);
            break;
            
            case STATE_MAIN:
            addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, _profile.title + ' ' + _profile.stamp, titleFont));
            String statusLabel = _profile.body;
            _statusText = statusLabel;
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
    public final boolean hasTitle() {
        return _state != STATE_MAIN;
    }
    public final void paintContent(MirroredGraphics g) {}
    
    public AccountChooser(int type, App profile, boolean autoLogin) {
        _paramType = type;
        _profile = profile;
        _state = STATE_MAIN;
        _autoLogin = autoLogin;
        recalcContentLength();
    }
    
    public AccountChooser(int type, App profile, int backAction) {
        this(type, profile, false);
        _backAction = backAction;
    }
    
}
