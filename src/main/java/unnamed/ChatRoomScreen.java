package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ChatRoomScreen extends BaseScreen implements PromptListener, EventListener {
    private int mode;
    private RoomEntry currentContact = null;
    private Vector members = null;
    private int memberOffset;
    private int memberTotal;
    private boolean hasPrevPage;
    private boolean hasNextPage;
    private TextInputField joinField;
    private TextInputField nameField;
    private TextInputField passwordField;
    private TextInputField confirmField;
    private CheckList memberList;
    private CheckItem lockCheck;
    private Vector contactList = null;
    private static Image joinedIcon;
    private static Image lockIcon;
    private static Image joinedIconGray;
    private static Image lockIconGray;
    // mode to return to when the password screen (mode 8) is left
    private static int savedMode;
    // the item pressed by the pointer (-1: none)
    private int pressedIndex = -1;

    public final boolean handleKeyUp(int keyCode, int flags) {
        return false;
    }

    public final boolean handleKeyDown(int keyCode, int flags) {
        return false;
    }

    public final boolean handleTouch(int x, int y) {
        return false;
    }

    public final boolean handlePointer(int x, int y) {
        return false;
    }

    public final void paintContent(MirroredGraphics g) {
    }

    public final int getContentLength() {
        if (memberList != null && (mode == 7 || mode == 6)) {
            return memberList.getFullHeight();
        }
        return 0;
    }

    public final int getScrollOffset() {
        if (memberList != null && (mode == 7 || mode == 6)) {
            return memberList.getScrollY();
        }
        return 0;
    }

    public final void handlePacket(XmlElement element) {
    }

    public final void onMenuRefresh() {
        final MenuPanel[] menu;
        switch (mode) {
            case 9:
                if (contactList != null) {
                    menu = new MenuPanel[2];
                    menu[0] = new MenuPanel(1, StringTable.getString((short) 587), null, true, false);
                    menu[1] = new MenuPanel(2, StringTable.getString((short) 586), null, true, false);
                    setMainMenuItems(menu);
                    setLeftLabel(StringTable.getString((short) 38));
                } else {
                    setLeftLabel(null);
                }
                setRightLabel(StringTable.getString((short) 6));
                return;
            case 7:
            case 6:
                if (!hasPrevPage || !hasNextPage) {
                    if (!hasPrevPage) {
                        if (hasNextPage) {
                            setLeftLabel(StringTable.getString((short) 39));
                        }
                    } else {
                        setLeftLabel(StringTable.getString((short) 44));
                    }
                } else {
                    menu = new MenuPanel[2];
                    menu[0] = new MenuPanel(3, StringTable.getString((short) 44), null, true, false);
                    menu[1] = new MenuPanel(4, StringTable.getString((short) 39), null, true, false);
                    setMainMenuItems(menu);
                    setLeftLabel(StringTable.getString((short) 38));
                }
                setRightLabel(StringTable.getString((short) 6));
                return;
            case 2:
            case 3:
                setLeftLabel(StringTable.getString((short) 14));
                setRightLabel(StringTable.getString((short) 8));
                return;
            case 4:
            case 8:
                setLeftLabel(StringTable.getString((short) 42));
                setRightLabel(StringTable.getString((short) 8));
                return;
            case 1:
            case 5:
                setLeftLabel(StringTable.getString((short) 48));
                setRightLabel(StringTable.getString((short) 8));
                return;
            default:
                return;
        }
    }

    public ChatRoomScreen(int mode) {
        this.currentContact = null;
        this.members = null;
        this.contactList = null;
        this.mode = mode;
        this.showHint = true;
        if (ChatRoomScreen.joinedIcon == null) {
            ChatRoomScreen.joinedIcon = Resources.loadIcon("chatroomjoined");
        }
        if (ChatRoomScreen.lockIcon == null) {
            ChatRoomScreen.lockIcon = Resources.loadIcon("lock");
        }
        if (ChatRoomScreen.joinedIconGray == null) {
            ChatRoomScreen.joinedIconGray = ContactsView.toGrayscale(ChatRoomScreen.joinedIcon);
        }
        if (ChatRoomScreen.lockIconGray == null) {
            ChatRoomScreen.lockIconGray = ContactsView.toGrayscale(ChatRoomScreen.lockIcon);
        }
    }

    private void requestMembers(String search, int offset, boolean open) {
        app.showDialog(1, null, null, StringTable.getString((short) 154), this);
        StringTable.getServerConnection().setListener(this);
        App.requestChatRooms(search, 10, offset, open);
    }

    private void openContactChat(RoomEntry contact) {
        app.showDialog(1, null, null, StringTable.formatString((short) 127, contact.jid), this);
        currentContact = contact;
        StringTable.getServerConnection().setListener(this);
        StringTable.setCurrentChatRoom(contact);
        StringTable.updateChatRooms();
        App.joinChatRoom(contact.jid);
    }

    public final void onTimeout(int id) {
        app.closeDialog();
    }

    public final void onCommand(int id) {
        app.closeDialog();
        if (memberList == null) {
            return;
        }
        memberList.setSelectedIndex(0);
        memberList.clampScroll();
    }

    public final void onCancel(int id) {
        app.closeDialog();
        StringTable.setPendingChatRoom((RoomEntry) null);
        switch (mode) {
            case 1:
            case 5:
            case 6:
            case 7:
                StringTable.getServerConnection().setListener((EventListener) null);
                return;
            case 2:
            case 3:
            case 4:
                switch (id) {
                    case 1:
                        StringTable.getServerConnection().setListener((EventListener) null);
                        App.leaveChatRoom(currentContact.jid);
                        return;
                    default:
                        return;
                }
        }
        return;
    }

    public final void onClearKey() {
        RoomEntry contact;
        int index;
        switch (mode) {
            case 9:
                if (contactList != null) {
                    openContact((RoomEntry) contactList.elementAt(focusedIndex));
                    return;
                }
                return;
            case 7:
            case 6:
                index = memberList.getSelectedIndex();
                if (index == -1) {
                    return;
                } else {
                    contact = (RoomEntry) members.elementAt(index);
                    currentContact = contact;
                    // prefer the entry already known to the contact list
                    Object found = null;
                    final Vector recent = StringTable.getChatRooms();
                    for (int i = 0; i < recent.size(); i++) {
                        if (((RoomEntry) recent.elementAt(i)).jid.equalsIgnoreCase(contact.jid)) {
                            found = recent.elementAt(i);
                        }
                    }
                    if (found != null) {
                        RoomEntry known = (RoomEntry) found;
                        if (known.online) {
                            app.openChat(known);
                        } else {
                            openContact(known);
                        }
                        return;
                    } else {
                        if (!(contact.locked)) {
                            openContactChat(contact);
                        } else {
                            savedMode = mode;
                            mode = 8;
                            reset();
                        }
                        return;
                    }
                }
            default:
                return;
        }
    }

    public final void onOptionKey() {
        switch (mode) {
            case 6:
                mode = 1;
                reset();
                return;
            case 7:
                mode = 5;
                reset();
                return;
            case 8:
                if (ChatRoomScreen.savedMode != 8) {
                    mode = ChatRoomScreen.savedMode;
                    reset();
                    return;
                }
                app.goBack();
                return;
            case 4:
                StringTable.getServerConnection().setListener((EventListener) null);
                App.leaveChatRoom(currentContact.jid);
            case 1:
            case 2:
            case 3:
            case 5:
            case 9:
                app.goBack();
                return;
            default:
                return;
        }
    }

    public final void onLayoutChanged() {
        pressedIndex = -1;
        switch (mode) {
            case 9: {
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getString((short) 316)));
                Vector events = StringTable.getChatRooms();
                if (events != null && events.size() > 0) {
                    int count = 0;
                    for (int i = 0; i < events.size(); i++) {
                        if (events.elementAt(i) instanceof RoomEntry) {
                            count++;
                        }
                    }
                    if (count != 0) {
                        contactList = new Vector(count);
                        for (int i = 0; i < events.size(); i++) {
                            final Object event = events.elementAt(i);
                            if (event instanceof RoomEntry) {
                                contactList.addElement(event);
                                final CheckItem checkItem = new CheckItem(0, 20, 1, 0, 2, 2, this, font, ((RoomEntry) event).online ? ChatRoomScreen.joinedIcon : ChatRoomScreen.joinedIconGray, ((RoomEntry) event).online ? ChatRoomScreen.lockIcon : ChatRoomScreen.lockIconGray, null, ((RoomEntry) event).jid);
                                checkItem.setChecked(((RoomEntry) event).locked);
                                checkItem.readOnly = true;
                                addItem(checkItem);
                            }
                        }
                    }
                }
                if (contactList == null) {
                    showHint = false;
                    addItem(new WrappedTextItem(BaseScreen.getScreenWidth() / 2, 65, font.getHeight() << 1, 0, 2, 2, this, StringTable.getString((short) 588), font));
                }
                break;
            }
            case 7:
            case 6: {
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getString((short) 514)));
                memberList = new CheckList(BaseScreen.screenWidth, viewHeight, 4, this, ChatRoomScreen.joinedIcon, ChatRoomScreen.lockIcon, true, font);
                addItem(memberList);
                memberList.setTitle(StringTable.format((short) 155, new String[]{new StringBuffer().append("").append(memberOffset + 1).toString(), new StringBuffer().append("").append(memberOffset + members.size()).toString(), new StringBuffer().append("").append(memberTotal).toString()}), font);
                final String[] labels = new String[members.size()];
                int i;
                for (i = 0; i < labels.length; ++i) {
                    final RoomEntry member = (RoomEntry) members.elementAt(i);
                    labels[i] = new StringBuffer().append(member.jid).append(" (").append(member.userCount).append("/").append(member.maxUsers).append(")").toString();
                }
                memberList.setItems(labels);
                i = 0;
                while (i < members.size()) {
                    memberList.setChecked(i, ((RoomEntry) members.elementAt(i)).locked);
                    ++i;
                }
                memberList.lockInput(true);
                hasNextPage = memberOffset + members.size() < memberTotal;
                hasPrevPage = memberOffset > 0;
                break;
            }
            case 8:
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getString((short) 511)));
                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.getString((short) 128), font));
                passwordField = new TextInputField(0, 20, 8, 0, 2, 2, this, font, 0x10000, 25, StringTable.getString((short) 108));
                addItem(passwordField);
                break;
            case 5:
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getString((short) 513)));
                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.getString((short) 156), font));
                nameField = new TextInputField(0, 20, 8, 0, 2, 2, this, font, 0x80000, 50, StringTable.getString((short) 157));
                addItem(nameField);
                lockCheck = new CheckItem(0, 20, 4, 0, 2, 2, this, font, 1, StringTable.getString((short) 133));
                lockCheck.setChecked(true);
                addItem(lockCheck);
                break;
            case 1:
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getString((short) 512)));
                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.getString((short) 137), font));
                lockCheck = new CheckItem(0, 20, 4, 0, 2, 2, this, font, 1, StringTable.getString((short) 133));
                lockCheck.setChecked(true);
                addItem(lockCheck);
                break;
            case 2:
            case 3: {
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getString((short) 510)));
                String prompt = null;
                if (mode == 2) {
                    prompt = StringTable.getString((short) 123);
                } else {
                    prompt = StringTable.getString((short) 122);
                }
                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, prompt, font));
                joinField = new TextInputField(0, 20, 8, 0, 2, 2, this, font, 0x80000, 50, StringTable.getString((short) 124));
                addItem(joinField);
                break;
            }
            case 4:
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth, StringTable.getString((short) 510)));
                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.getString((short) 121), font));
                passwordField = new TextInputField(0, 20, 4, 0, 2, 2, this, font, 0x10000, 25, StringTable.getString((short) 108));
                addItem(passwordField);
                confirmField = new TextInputField(0, 20, 2, 0, 2, 2, this, font, 0x10000, 25, StringTable.getString((short) 110));
                addItem(confirmField);
                break;
            default:
                break;
        }
        onMenuRefresh();
    }

    private void openContact(RoomEntry contact) {
        if (!(contact.online)) {
            if (contact.locked) {
                currentContact = contact;
                ChatRoomScreen.savedMode = mode;
                mode = 8;
                reset();
                return;
            }
            openContactChat(contact);
            return;
        }
        app.openChat(contact);
    }

    public final void onDialogActivated(MenuPanel item) {
        String search;
        switch (item.scroll) {
            case 1:
                if (contactList == null) {
                    return;
                }
                openContact((RoomEntry) contactList.elementAt(focusedIndex));
                return;
            case 2:
                StringTable.clearRecent();
                StringTable.getChatRooms().removeAllElements();
                app.goBack();
                return;
            case 3:
                search = "";
                if (mode == 7) {
                    search = nameField.text;
                }
                memberOffset = memberOffset - 10;
                if (memberOffset < 0) {
                    memberOffset = 0;
                }
                requestMembers(search, memberOffset, lockCheck.checked);
                return;
            case 4:
                search = "";
                if (mode == 7) {
                    search = nameField.text;
                }
                memberOffset = memberOffset + members.size();
                requestMembers(search, memberOffset, lockCheck.checked);
                return;
            default:
                return;
        }
    }

    public final void onSelectKey() {
        String search = "";
        switch (mode) {
            case 1:
                break;
            case 8: {
                String password = passwordField.text;
                if (password.length() == 0) {
                    selectItem(passwordField);
                    app.showAlert(3, null, StringTable.formatString((short) 107, StringTable.getString((short) 108)), this);
                    return;
                }
                currentContact.setPassword(password);
                openContactChat(currentContact);
                return;
            }
            case 7:
                search = nameField.text;
                // falls through: paging works the same in both member list modes
            case 6:
                if (!hasPrevPage && !hasNextPage) {
                    return;
                }
                if (hasPrevPage) {
                    memberOffset = memberOffset - 10;
                    if (memberOffset < 0) {
                        memberOffset = 0;
                    }
                } else {
                    memberOffset = memberOffset + members.size();
                }
                requestMembers(search, memberOffset, lockCheck.checked);
                return;
            case 5:
                search = nameField.text;
                break;
            case 4: {
                String passwd = passwordField.text;
                String confirmed = confirmField.text;
                if (passwd.length() == 0) {
                    selectItem(passwordField);
                    app.showAlert(3, null, StringTable.formatString((short) 107, StringTable.getString((short) 108)), this);
                    return;
                }
                if (confirmed.length() == 0) {
                    selectItem(confirmField);
                    app.showAlert(3, null, StringTable.formatString((short) 107, StringTable.getString((short) 110)), this);
                    return;
                }
                if (!(confirmed.equals(passwd))) {
                    selectItem(passwordField);
                    app.showAlert(3, null, StringTable.getString((short) 109), this);
                    return;
                }
                currentContact.setPassword(passwd);
                app.showDialog(1, null, null, StringTable.formatString((short) 120, currentContact.jid), this);
                StringTable.getServerConnection().setListener(this);
                App.createChatRoom(currentContact.jid, currentContact.password);
                return;
            }
            case 3:
            case 2: {
                String jid = joinField.text.trim();
                if (jid.length() == 0) {
                    app.showNotice(StringTable.getString((short) 143), true, false);
                    return;
                }

                if (!(TextUtil.isPlainText(jid))) {
                    app.showNotice(StringTable.getString((short) 152), true, false);
                    return;
                }

                currentContact = new RoomEntry();
                currentContact.jid = jid;
                RoomEntry room = currentContact;
                app.showDialog(1, null, null, StringTable.formatString((short) 125, room.jid), this);
                StringTable.getServerConnection().setListener(this);
                StringTable.setPendingChatRoom(room);
                StringTable.setCurrentChatRoom(room);
                StringTable.resetChatRoomState();
                StringTable.updateChatRooms();
                App.joinChatRoom(room.jid);
                return;
            }
            default:
                return;
        }
        memberOffset = 0;
        requestMembers(search, memberOffset, lockCheck.checked);
    }

    public final void handleResponse(IqElement iq, int resultType) {
        int errorType;
        int errorCode;
        RoomEntry contact;
        String text;
        final int resultCode = App.getResultCode(iq);
        switch (resultType) {
            case 4:
                switch (resultCode) {
                    case 2:
                        App.removeChatRoom(currentContact.jid);
                        errorType = App.getErrorType((XmlElement) iq);
                        errorCode = App.getErrorCode((XmlElement) iq);
                        if (errorType == 1 && errorCode == 11) {
                            app.goBack();
                            app.showDialog(3, null, null, StringTable.formatString((short) 651, String.valueOf(5)), this);
                        }
                        return;
                    default:
                        text = App.getErrorText(iq);
                        if (text == null) {
                            text = StringTable.getString((short) 226);
                        }
                        app.showNotice(text, true, false);
                        return;
                }
            case 3:
                switch (resultCode) {
                    case 1:
                        if (mode == 2) {
                            App.createChatRoom(currentContact.jid, currentContact.password);
                            return;
                        }
                        mode = 4;
                        reset();
                        app.closeDialog();
                        return;
                    case 2:
                        contact = StringTable.getPendingChatRoom();
                        app.openChat(contact);
                        if (mode == 4) {
                            contact.locked = true;
                        }
                        StringTable.addChatRoom(contact);
                        contact.online = true;
                        app.closeDialog();
                        return;
                    case 0:
                        members = App.parseRooms(iq, 10);
                        if (members.size() <= 0) {
                            app.showNotice(StringTable.getString((short) 144), false, false);
                            return;
                        }
                        memberTotal = App.parseRoomTotal(iq);
                        if (mode != 5 && mode != 7) {
                            mode = 6;
                        } else {
                            mode = 7;
                        }
                        reset();
                        app.closeDialog();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
