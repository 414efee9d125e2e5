/*
 * Runs the screen that lists open one-to-one chats, groups and chat rooms, and swaps that list for
 * a room nick list when room administration needs one. The integer field mode chooses what is
 * shown: 1 is the shared static ChatView, while 2 and 3 are a CheckList over the nicks array. Menu
 * picks arrive in onDialogActivated, which stores the id in lastCommand and may start a server
 * request after registering this screen with the dispatcher. handleResponse then fills nicks and
 * switches mode, and each mode change is followed by updateState and reset. Other code uses the
 * static helpers to add, remove, find and annotate items in the one chatView, so those helpers
 * need it built first. Key and pointer events go to the touchHandler overlay while
 * ScreenItem.isReady() is true; otherwise they move selectedIndex through the selected chat's
 * items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import com.chat.roster.Contact;

/**
 * Screen listing the open chats, group chats and chat rooms, with the menus,
 * participant lists and room administration that belong to them.
 */
public final class ChatScreen extends BaseScreen implements TextResultListener, PromptListener, TemplateListener,
        KeyListener, EventListener {
    /**
     * dispatchKey sets this true while a step stays inside the list and false once the end is
     * reached. setSelectedIndex sets it to whether the new value differs from noSelection. While
     * it is true, a change of direction does not reset selectedIndex from previousIndex.
     */
    public static boolean navigating;
    /**
     * Static and shared by every instance. It runs from noSelection up to currentItems().size(),
     * and both of those ends mean no item, because hasValidSelection accepts only 0 to size-1. The
     * constructor overwrites the initial 0 with noSelection.
     */
    public static int selectedIndex = 0;
    /**
     * Sentinel value -1 meaning that no row is selected. It is a mutable field, not a constant, so
     * every comparison reads its current value.
     */
    public static int noSelection = -1;
    /**
     * Holds "nick@domain" strings for the nicks marked in the nick list (handleAction id 13).
     * handleSelect reads it to choose the mark or unmark label, and onOptionKey compares it as a
     * set with App.rosterNames. The constructor replaces it and clearState empties it.
     */
    public static Vector joinedRooms;
    /**
     * Stays false until the first upward key in dispatchKey. That first press starts from the item
     * count rather than from previousIndex + 1, so it lands on the last item.
     */
    public static boolean sizeCached;
    /**
     * One view shared by all instances and static helpers. onLayoutChanged creates it lazily in
     * mode 1, and many helpers dereference it without a null check, so that layout must have run
     * before they are called.
     */
    public static ChatView chatView;
    /**
     * Replaced every time onLayoutChanged runs in mode 1. While ScreenItem.isReady() is true, key
     * and pointer events are routed to it instead of the list.
     */
    private static ScreenItem touchHandler;
    /**
     * Static suffix counter for nextUniqueId. It increases once per id handed out, across every
     * chat.
     */
    private static int uniqueCounter;

    /**
     * Loaded once per constructor call. Menu id 19 indexes it with participant.width - 1 and id 25
     * with participant.width + 12.
     */
    private static String[] smileyCodes;
    /**
     * Every menu activation stores its id here. In modes 2 and 3, refreshMenu picks the left label
     * from it, and nickAdminEdit uses ids 14 to 17 to choose the room action. Another menu pick
     * made in between therefore changes what a nick selection does.
     */
    private int lastCommand;
    /**
     * The room whose nicks are listed. Menu ids 5 and 14 to 17 set it before their server request,
     * and later it feeds the list title, admin actions, the id 11 room jid and saveRoomMembers.
     */
    private String roomJid;
    /**
     * Value 1 shows the chat list. Value 2 shows a nick list titled with roomJid and is entered
     * when a nick-list response arrives. Value 3 shows a nick list produced by an admin list
     * request, through handleSelection.
     */
    private int mode = 1;
    /**
     * The labels shown by listView, indexed by listView.getSelectedIndex(). A marked entry has
     * string 622 appended, so code that needs the bare nick strips that suffix first.
     */
    private String[] nicks = null;
    /**
     * Set by a preselect response and used only when a later nick-list response arrives. Menu id 5
     * clears it before each room join, so marks from an earlier room do not carry over.
     */
    private String[] preselectedNicks = null;
    /**
     * Created anew by onLayoutChanged in modes 2 and 3 and null before that. The nick-list
     * handlers (ids 10 to 13, handleSelect, nickAdminEdit) depend on such a layout having run.
     */
    private CheckList listView = null;

    /**
     * Created once in the constructor. The menu, focus and pointer handlers toggle it with
     * setEnabled or setActive, and showLeaveDialog and ids 1 and 6 point it at the selected
     * contact.
     */
    private MenuHelper menuHelper;
    /**
     * Step state for dispatchKey. transitioning is true after a step toward a row that
     * isRowVisible reported but isVisibleAt(..., true) did not, and in that state the next press
     * in the same direction does not move the index.
     */
    public boolean transitioning = false;
    /**
     * Holds the last direction key value that dispatchKey saw. It starts at 6, so the first press
     * of 6 is not treated as a reversal.
     */
    public int currentDirection = 6;
    public boolean hasNext = true;
    public boolean nextIsLast = true;
    public boolean hasPrevious = true;
    /**
     * The index before the latest step. On a reversal, dispatchKey rebuilds selectedIndex from it
     * so the next step lands back on that row.
     */
    public int previousIndex = 0;

    public static ChatView getChatView() {
        return chatView;
    }

    public static String describe(Object obj) {
        // Delegates to the shared chatView, which must already exist.
        return chatView.getText(obj);
    }

    /**
     * Asks for confirmation before closing the selected chat, group or room.
     */
    public final void showLeaveDialog() {
        // Passed as the fifth argument of showDialog: 560 for a contact and 200 for a permanent
        // group or a room.
        int duration = 560;
        // Turns false for a contact that is not initialized, or is in state 5 with an unknown
        // protocol, and for a non-permanent group; then no dialog appears. Nothing selected, or a
        // room, keeps it true.
        boolean validTarget = true;
        Object obj = chatView.getSelected();
        String displayName = null;
        if (obj != null) {
            if (obj instanceof Contact) {
                Contact c = (Contact) chatView.getSelected();
                if (menuHelper != null) {
                    menuHelper.setContact(c);
                }
                // A usable contact is sent message type 12 with no text before the dialog opens.
                // Menu ids 1 and 6 make the same call.
                if (c != null && c.isInitialized() && (c.getState() != 5 || c.isKnownProtocol())) {
                    App.sendChatMessage(c, null, 12, false);
                } else {
                    validTarget = false;
                }
                displayName = c.getDisplayName();
            } else if (obj instanceof RosterGroup) {
                if (((RosterGroup) obj).isPermanent()) {
                    duration = 200;
                    displayName = ((RosterGroup) chatView.getSelected()).jid;
                } else {
                    validTarget = false;
                }
            } else if (obj instanceof ChatRoom) {
                displayName = ((ChatRoom) chatView.getSelected()).jid;
                duration = 200;
            }
        }
        if (validTarget) {
            boolean selected = app.confirmed;
            if (menuHelper != null) {
                menuHelper.refresh();
            }
            // displayName stays null when nothing is selected or the selection is none of the
            // three types. The dialog still opens, with string 422 formatted from null.
            String text = StringTable.formatString((short) 422, displayName);
            app.showDialog(null, this, text, null, duration, 0, true, null, null, StringTable.getSmileySet());
        }
    }

    /**
     * Builds and installs the menu that fits the current mode and the
     * selected item (chat, group or room).
     */
    public final void refreshMenu() {
        MenuPanel[] childItems;
        // Mode 1 builds a full menu that depends on the type of the selection. Modes 2 and 3 only
        // set soft-key labels.
        switch (mode) {
            case 1:
                Object selected = chatView.getSelected();
                if (selected != null) {
                    if (selected instanceof Contact) {
                        Contact contact = (Contact) selected;
                        // A contact in state 5 with an unknown protocol gets the two-entry main
                        // menu instead of the contact menu.
                        if (contact.getState() == 5 && !contact.isKnownProtocol()) {
                            showMainMenu();
                            return;
                        }
                        // pos counts entries before the final one. Example: a conference contact
                        // (2) that is initialized (+2) and online with snapshots supported (+1,
                        // then +1) reaches 6, gets +1 for the MenuPanel(false) entry, and needs 8
                        // slots. A plain contact that is not initialized and offline stays at 1
                        // and needs 2 slots: id 9 and id 2.
                        short pos = 1;
                        int pI = 0;
                        boolean addConference = false;
                        boolean addNickChange = false;
                        boolean addWhere = false;
                        if (contact.isConference()) {
                            addConference = true;
                            pos = 2;
                        }
                        boolean iAmAdded = contact.isInitialized();
                        if (iAmAdded) {
                            pos += 2;
                        }
                        final boolean isActive = contact.getRosterItem().isOnlineContact();
                        final boolean supportsGps = app.snapshotsSupported;
                        if (supportsGps && isActive) {
                            ++pos;
                        }
                        if (isActive) {
                            addNickChange = true;
                            ++pos;
                        }
                        // The MenuPanel(false) entry before the last item is added only when more
                        // than two entries precede it.
                        if (pos > 2) {
                            addWhere = true;
                            ++pos;
                        }
                        // The fill steps below advance pI by exactly the entries counted above, so
                        // pI ends equal to pos and the last slot gets id 2.
                        childItems = new MenuPanel[pos + 1];
                        if (iAmAdded) {
                            childItems[0] = new MenuPanel(6,
                                    StringTable.getString((short) 52), null, iAmAdded, false);
                            childItems[1] = new MenuPanel(1,
                                    StringTable.getString((short) 53), null, iAmAdded, false);
                            pI = 2;
                        }
                        if (addConference) {
                            childItems[pI++] = new MenuPanel(20,
                                    StringTable.getString((short) 3), null, true, false);
                        }
                        if (addNickChange) {
                            childItems[pI++] = new MenuPanel(7,
                                    StringTable.getString((short) 532), null, isActive, false);
                        }
                        if (supportsGps && isActive) {
                            childItems[pI++] = new MenuPanel(8,
                                    StringTable.getString((short) 359), null, true, false);
                        }
                        // Id 9 is enabled only when selectedIndex points at a real item;
                        // onDialogActivated checks the same bounds again before prompting.
                        childItems[pI++] = new MenuPanel(9,
                                StringTable.getString((short) 773), null, hasValidSelection(), false);
                        if (addWhere) {
                            childItems[pI++] = new MenuPanel(false);
                        }
                        childItems[pI] = new MenuPanel(2,
                                StringTable.getString((short) 12));
                        setMainMenuItems(childItems);
                        setRightLabel(StringTable.getString((short) 6));
                    } else if (selected instanceof RosterGroup) {
                        RosterGroup group = (RosterGroup) chatView.getSelected();
                        boolean permanent = group.isPermanent();
                        // Groups get a fixed list of seven entries. The permanent flag enables ids
                        // 6, 1 and 5, and id 4 is always enabled.
                        childItems = new MenuPanel[] {
                            new MenuPanel(6,
                                StringTable.getString((short) 52), null,
                                permanent, false),
                            new MenuPanel(1,
                                StringTable.getString((short) 53),
                                null, permanent, false),
                            new MenuPanel(4,
                                StringTable.getString((short) 33)),
                            new MenuPanel(5,
                                StringTable.getString((short) 56), null, permanent, false),
                            new MenuPanel(9,
                                StringTable.getString((short) 773), null,
                                hasValidSelection(), false),
                            new MenuPanel(false), new MenuPanel(2,
                                StringTable.getString((short) 35))
                        };
                        setMainMenuItems(childItems);
                        setRightLabel(StringTable.getString((short) 6));
                    } else if (selected instanceof ChatRoom) {
                        // A room gets 6 slots, or 8 when the user's role is moderator or the
                        // affiliation is admin or owner. The extra two hold a MenuPanel(false)
                        // entry and id 18, which opens the room admin submenu.
                        int numPeople = 5;
                        if (isModerator() || isAdminOrOwner()) {
                            numPeople += 2;
                        }
                        childItems = new MenuPanel[numPeople + 1];
                        childItems[0] = new MenuPanel(6,
                            StringTable.getString((short) 52), null,
                            true, false);
                        childItems[1] = new MenuPanel(1,
                            StringTable.getString((short) 53));
                        childItems[2] = new MenuPanel(5,
                            StringTable.getString((short) 55));
                        childItems[3] = new MenuPanel(9,
                            StringTable.getString((short) 773),
                            null, hasValidSelection(), false);
                        int pos = 4;
                        if (isModerator() || isAdminOrOwner()) {
                            childItems[pos] = new MenuPanel(false);
                            childItems[pos + 1] = new MenuPanel(
                                18,
                                StringTable.getString((short) 37),
                                null, true, true);
                            pos += 2;
                        }
                        childItems[pos] = new MenuPanel(false);
                        childItems[pos + 1] = new MenuPanel(
                            2,
                            StringTable.getString((short) 34));
                        setMainMenuItems(childItems);
                        setRightLabel(StringTable.getString((short) 6));
                    }
                } else {
                    showMainMenu();
                }
                break;
            case 2:
            case 3:
                // The left label follows the admin list that filled the nick list (ids 14 to 17).
                // For a plain nick list, lastCommand holds another id and the label is cleared.
                switch (lastCommand) {
                    case 14:
                        setLeftLabel(StringTable.getString((short) 339));
                        break;
                    case 15:
                        setLeftLabel(StringTable.getString((short) 314));
                        break;
                    case 16:
                        setLeftLabel(StringTable.getString((short) 368));
                        break;
                    case 17:
                        setLeftLabel(StringTable.getString((short) 338));
                        break;
                    default:
                        setLeftLabel(null);
                        break;
                }
                setRightLabel(StringTable.getString((short) 6));
                break;
        }
    }

    /**
     * Handles the selection of a menu item.
     */
    public final void onDialogActivated(MenuPanel participant) {
        // The menu id travels in the panel's scroll field.
        final int command = participant.scroll;
        lastCommand = command;
        switch (command) {
            case 1:
            case 6:
                if (command == 1) {
                    boolean confirmAction = app.confirmed;
                }
                if (chatView.getSelected() instanceof Contact) {
                    Contact contact = (Contact) chatView.getSelected();
                    if (menuHelper != null) {
                        menuHelper.setContact(contact);
                        menuHelper.setItem(null);
                        menuHelper.setVisible(true);
                        menuHelper.refresh();
                    }
                    // Both ids tell the selected contact message type 12. Id 6 then opens the
                    // touch overlay with the smiley images. Id 1 shows choice 2 with this screen
                    // as TemplateListener, so the pick comes back through onTemplateChosen.
                    App.sendChatMessage(contact, null, 12, false);
                }
                if (command != 1) {
                    ScreenItem.open(touchHandler, StringTable.getSmileyImages(), this);
                } else {
                    app.showChoice(2, (TemplateListener) this);
                }
                break;
            case 2:
                leaveChat(false);
                break;
            case 3: {
                // Id 3 sends message type 14 to every contact chat, then closes all chats through
                // leaveChat and returns to the contacts screen.
                Vector chatItems = chatView.getItems();
                int contactQty = chatItems.size();
                for (int i = 0; i < contactQty; ++i) {
                    if (chatItems.elementAt(i) instanceof Contact) {
                        App.sendChatMessage((Contact) chatItems.elementAt(i), null, 14, false);
                    }
                }
                closeAll();
                app.showContacts();
                break;
            }
            case 4: {
                Object o1 = chatView.getSelected();
                if (o1 instanceof RosterGroup) {
                    RosterGroup rg = (RosterGroup) o1;
                    Vector members = rg.getMembers();
                    // Id 4 lists contacts that can be invited into the selected group.
                    Vector contacts = ContactsView.filterContacts(StringTable.getContactList(false), true, null, true);
                    int cN = contacts.size();
                    if (cN > 0) {
                        // only nimbuzz contacts that are not yet members and not the group owner can be invited
                        for (int i = cN - 1; i >= 0; --i) {
                            RosterItem c = (RosterItem) contacts.elementAt(i);
                            if (!c.network.equals("nimbuzz") || ((members != null) && (members.indexOf(c) != -1))
                                    || c.bareJid.equals(rg.label)) {
                                contacts.removeElement(c);
                            }
                        }
                        int nContacts = contacts.size();
                        if (nContacts > 0) {
                            RosterItem[] contactArray = new RosterItem[nContacts];
                            contacts.copyInto(contactArray);
                            // The members screen opens only when candidates remain; otherwise
                            // nothing visible happens.
                            app.showMembers(11, null, contactArray);
                        }
                    }
                }
                break;
            }
            case 5: {
                Object o = chatView.getSelected();
                if (o instanceof RosterGroup) {
                    RosterGroup rg = (RosterGroup) o;
                    // Id 5 on a group opens member list 10 with the sorted members, or with null
                    // when the group has none.
                    Vector members = rg.getSortedMembers();
                    RosterItem[] items = null;
                    if (members != null && members.size() > 0) {
                        items = new RosterItem[members.size()];
                        members.copyInto(items);
                    }
                    app.showMembers(10, null, items);
                } else if (o instanceof ChatRoom) {
                    ChatRoom gItem = (ChatRoom) o;
                    // Id 5 on a room joins it and asks for its nicks. The answer reaches
                    // handleResponse command 3, which fills nicks and switches to mode 2.
                    roomJid = gItem.jid;
                    app.showProgress(1, null, null,
                        StringTable.getString((short) 147), this);
                    StringTable.getDispatcher().registerListener(this);
                    preselectedNicks = null;
                    App.joinRoom(roomJid);
                    try {
                        // Pauses the calling thread for 500 ms between the join and the nick
                        // request. An interruption is ignored and the request still goes out.
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    App.requestRoomNicks(roomJid);
                }
                break;
            }
            case 7: {
                Object o = chatView.getSelected();
                if (o instanceof Contact) {
                    Contact contact = (Contact) o;
                    if (contact != null) {
                        // Id 7 adds the contact's roster item and registers this screen before the
                        // phone file picker opens.
                        app.addMembers(new RosterItem[] {contact.getRosterItem()});
                        app.addListener(this);
                        app.openPhoneFilesForChat();
                    }
                }
                break;
            }
            case 8: {
                Object o = chatView.getSelected();
                if (o instanceof Contact) {
                    Contact contact = (Contact) o;
                    if (contact != null) {
                        app.addListener(this);
                        RosterItem item = contact.getRosterItem();
                        // Id 8 opens the send screen (type 32) with only the selected contact's
                        // roster item.
                        app.openSendScreenForChat(32, null, false, new RosterItem[] {item}, null, 0L);
                    }
                }
                break;
            }
            case 9:
                // Id 9 offers prompt 92 for the selected row; confirming reaches onCommand(92),
                // which opens the row as a link.
                if (getSelectedIndex() >= 0
                    && (getSelectedIndex() < chatView.currentItems().size())) {
                    app.showPrompt(92, null,
                        StringTable.getString((short) 774), this);
                }
                break;
            case 10:
            case 12:
            case 13: {
                // Ids 10, 12 and 13 act on the nick picked in listView. A picked index of -1 does
                // nothing.
                int selected = listView.getSelectedIndex();
                if (selected != -1) {
                    RosterItem match = null;
                    boolean found = false;
                    // Example: the nick "NickA" gives "nicka@" followed by getDomain(). A marked
                    // label still carries its mark text here.
                    final String nickJid = nicks[selected].toLowerCase() + "@" + StringTable.getDomain();
                    RosterItem roster[] = StringTable.getAllMembers();
                    Contact contact = null;
                    for (int i = 0; i < roster.length; i++) {
                        if (roster[i].matchesUser(nickJid)) {
                            found = true;
                            match = roster[i];
                            break;
                        }
                    }
                    // A matched roster item reuses its cached session contact, or gets a new
                    // Contact stored back into match.session so later lookups reuse it.
                    if (match != null) {
                        contact = match.session;
                    }
                    if (match != null && contact == null) {
                        contact = new Contact(match);
                        match.session = contact;
                    }
                    handleAction(command, found, contact, nickJid);
                }
                break;
            }
            case 11: {
                int selected = listView.getSelectedIndex();
                if (selected != -1) {
                    // Id 11 builds a room-occupant jid: roomJid, then "@conference.", the domain,
                    // "/" and the lower-cased nick.
                    handleAction(command, false, null,
                        roomJid + "@conference." + StringTable.getDomain() + "/" + nicks[selected].toLowerCase());
                }
                break;
            }
            case 14:
            case 15:
            case 16:
            case 17:
                // Ids 14 to 17 appear only in the id 18 submenu, which refreshMenu offers only for
                // a selected ChatRoom, so the cast holds on that path. The list reply arrives in
                // handleResponse, and picking a nick then runs nickAdminEdit.
                roomJid = ((ChatRoom) chatView.getSelected()).jid;
                app.showProgress(1, null, null,
                    StringTable.getString((short) 148), this);
                StringTable.getDispatcher().registerListener(this);
                switch (command) {
                    case 14:
                        App.listBanCandidates(roomJid);
                        break;
                    case 15:
                        App.listVoiceHolders(roomJid);
                        break;
                    case 16:
                        App.listVoiceCandidates(roomJid);
                        break;
                    case 17:
                        App.listModeratorCandidates(roomJid);
                        break;
                }
                break;
            case 18: {
                // The submenu has three entries, plus id 17 for an owner. Id 14 is enabled for
                // moderators, and ids 15 and 16 for admins or owners.
                int listCounter = 3;
                if (isOwner()) {
                    listCounter = 3 + 1;
                }
                MenuPanel[] nickMenuCommands = new MenuPanel[listCounter];
                nickMenuCommands[0] = new MenuPanel(14,
                    StringTable.getString((short) 134), null, isModerator(), false);
                nickMenuCommands[1] = new MenuPanel(15,
                    StringTable.getString((short) 117), null, isAdminOrOwner(), false);
                nickMenuCommands[2] = new MenuPanel(16,
                    StringTable.getString((short) 158), null, isAdminOrOwner(), false);
                if (isOwner()) {
                    nickMenuCommands[3] = new MenuPanel(
                        17,
                        StringTable.getString((short) 130), null, true, false);
                }
                pushMenu(nickMenuCommands, participant);
                break;
            }
            case 19: {
                // Maps the entry's width to a smiley code; id 25 uses an offset of +12 instead of
                // -1.
                int index = participant.width - 1;
                sendSmiley(smileyCodes[index]);
                break;
            }
            case 20: {
                // Id 20 is offered only to conference contacts (refreshMenu). The found flag tells
                // handleAction whether to invite or to show prompt 3.
                Contact contact = (Contact) chatView.getSelected();
                final String nickJid = contact.getConferenceNick().toLowerCase()
                    + "@" + StringTable.getDomain();
                RosterItem roster[] = StringTable.getAllMembers();
                boolean delSelected = false;
                for (int i = 0; i < roster.length; i++) {
                    if (roster[i].matchesUser(nickJid)) {
                        delSelected = true;
                        break;
                    }
                }
                handleAction(command, delSelected, contact, nickJid);
                break;
            }
            case 25: {
                int index1 = participant.width + 12;
                sendSmiley(smileyCodes[index1]);
                break;
            }
            case 26: {
                // Builds a 13-slot submenu for smileys 12 to 24. index advances even when
                // getSmiley returns null, so smiley i always sits at slot i - 12 and missing
                // smileys leave null slots.
                int index = 0;
                MenuPanel[] childItems = new MenuPanel[13];
                for (int i = 12; i < 25; ++i) {
                    String[] entry = StringTable.getSmiley(i);
                    if (entry != null) {
                        childItems[index] = new MenuPanel(
                            25,
                            entry[0], Resources.loadIcon(entry[1]), true, false);
                    }
                    index += 1;
                }
                StringTable.getString((short) 516);
                pushMenuAlt(childItems, participant);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles the option key: in the chat list it closes the list and shows the
     * selected chat; in the nick lists it applies changed selections.
     */
    public final void onOptionKey() {
        switch (mode) {
            // The selected item is handed to HomeScreen before the contacts screen shows, and then
            // its "OTHER" notices are removed.
            case 1:
                App.resetPresence();
                App.clearChatState();
                HomeScreen.showItem(chatView.getSelected());
                app.showContacts();
                chatView.removeNotices(chatView.getSelected(), "OTHER");
                return;
            case 2:
            case 3:
                // Checks whether joinedRooms and App.rosterNames hold different sets, ignoring
                // order. Example: [a, b] and [b, a] are unchanged; sizes 2 and 3 count as changed;
                // one null and the other non-empty counts as changed, while one null and the other
                // empty does not.
                boolean changed = false;

                Vector oldNames = ChatScreen.joinedRooms;
                Vector newNames = App.rosterNames;
                if ((oldNames != null) && (newNames != null)) {
                    if (oldNames.size() == newNames.size()) {
                        for (int i = 0; i < oldNames.size(); ++i) {
                            if (!newNames.contains(oldNames.elementAt(i))) {
                                changed = true;
                                break;
                            }
                        }
                        if (!changed) {
                            for (int j = 0; j < newNames.size(); ++j) {
                                if (!oldNames.contains(newNames.elementAt(j).toString())) {
                                    changed = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        changed = true;
                    }
                } else if ((oldNames != null && !oldNames.isEmpty()) ||
                (newNames != null && !newNames.isEmpty())) {
                    changed = true;
                }
                // On a change, the room members are saved and the mode stays 2 or 3 until
                // handleResponse sees the state-change reply and sets mode 1. Without a change,
                // mode 1 is set at once.
                if (changed) {
                    app.showProgress(1, null, null,
                        StringTable.getString((short) 623), this);
                    App.saveRoomMembers(roomJid);
                } else {
                    mode = 1;
                }
                updateState();
                reset();
                break;
        }
    }

    /**
     * Handles server responses for room nick lists, preselections, state
     * changes and errors.
     */
    public final void handleResponse(IqElement element, int command) {
        // Command 3 carries room replies, which are tested in order: nick list, preselect, state
        // change, nick error, add error, search result, rooms result. Command 4 carries an error.
        switch (command) {
            case 3:
                if (App.isNickListResponse(element)) {
                    this.nicks = App.getNickList(element);
                    if (nicks != null) {
                        // preselected nicks are moved to the end and marked
                        if ((preselectedNicks != null) && (preselectedNicks.length != 0)) {
                            Vector nickList = new Vector(nicks.length);
                            for (int i = 0; i < nicks.length; ++i) {
                                nickList.addElement(nicks[i]);
                            }
                            for (int preselectedCounter = 0; preselectedCounter < preselectedNicks.length; ++preselectedCounter) {
                                for (int nickCounter = 0; nickCounter < nickList.size(); ++nickCounter) {
                                    if (preselectedNicks[preselectedCounter].equals(nickList.elementAt(nickCounter))) {
                                        String nickName = new String(nickList.elementAt(nickCounter).toString());
                                        // removeElement drops the first equal element, which is
                                        // the one just matched. The inner loop breaks because the
                                        // list has changed.
                                        nickList.removeElement(nickList.elementAt(nickCounter));
                                        nickName += StringTable.getString((short) 622);
                                        nickList.addElement(nickName);
                                        break;
                                    }
                                }
                            }
                            nicks = new String[nickList.size()];
                            nickList.copyInto(nicks);
                            System.gc();
                        }
                        mode = 2;
                        updateState();
                        reset();
                    }

                    // The progress dialog closes even when no nick list could be read; mode then
                    // stays as it was.
                    app.closeDialog();
                } else if (App.isPreselectResponse(element)) {
                    this.preselectedNicks = App.getPreselectNicks(element);
                } else if (!App.isStateChange(element)) {
                    if (!App.isNickError(element)) {
                        if (!App.isAddError(element)) {
                            if (!App.isSearchResult(element)) {
                                if (App.isRoomsResult(element)) {
                                    // Each of these reply kinds replaces nicks. handleSelection
                                    // either shows its message as prompt 40 when nicks is null, or
                                    // switches to mode 3.
                                    this.nicks = App.getRoomsNicks(element);
                                    handleSelection(StringTable.getString((short) 146));
                                }
                            } else {
                                this.nicks = App.getSearchNicks(element);
                                handleSelection(StringTable.getString((short) 145));
                            }
                        } else {
                            this.nicks = App.getAddNicks(element);
                            handleSelection(StringTable.getString((short) 142));
                        }
                    } else {
                        this.nicks = App.getNickErrorNicks(element);
                        handleSelection(StringTable.getString((short) 140));
                    }
                } else {
                    // A state-change reply ends the room flow: it closes progress, resets the
                    // items of the current screen and returns to the chat list.
                    app.closeDialog();
                    App.getCurrentScreen().resetItems();
                    mode = 1;
                    updateState();
                    reset();
                }
                break;
            case 4:
                String message = App.getMessage(element);
                // Falls back to string 226 when the error element carries no message.
                if (message == null) {
                    message = StringTable.getString((short) 226);
                }
                app.closeDialog();
                app.showAlert(message, true, false);
                break;
        }
    }

    private void handleAction(final int command, final boolean delSelected, Contact contact, final String nickJid) {
        // delSelected is true when the nick's jid matched a roster member. contact is that
        // member's session, or the selected contact for id 20.
        switch (command) {
            case 10:
            case 20:
                // A nick that is not yet a member is sent invitation 5 from the current account,
                // and the screen returns to mode 1. A member gets prompt 3, formatted with the
                // contact's account name, instead.
                if (!delSelected) {
                    App.sendInvitation(5, nickJid, null, 0, StringTable.getCurrentAccount().network,
                        StringTable.getCurrentAccount().nickname);
                    mode = 1;
                    updateState();
                    reset();
                } else {
                    app.showPrompt(3, null, StringTable.formatString(
                    (short) 183, contact.getAccountName()), this);
                }
                break;
            case 11: {
                // Id 11 reuses or registers a room chat for the occupant jid, selects it and
                // returns to the chat list.
                Contact room = StringTable.findRoomChat(nickJid);

                if (room == null) {
                    room = new Contact(nickJid, null,
                    null, null, 0, null, false);
                    StringTable.addRoomChat(room);
                }

                chatView.select(room);
                onItemChanged(room);

                mode = 1;
                chatView.rebuild();
                updateState();
                reset();
                break;
            }
            case 12:
                // Id 12 opens profile type 4. A nick that is not a member gets a temporary Contact
                // built only from its jid.
                if (!delSelected) {
                    contact = new Contact(nickJid, null, null, null, 0, null);
                }
                app.addListener(this);
                app.openContactProfile(contact.getJid(), 4);
                break;
            case 13: {
                // Id 13 toggles the mark on the picked nick and keeps joinedRooms in step with it.
                final int selected = listView.getSelectedIndex();
                if (selected != -1) {
                    // toggles the mark of the selected nick
                    if (nicks[selected].indexOf(StringTable.getString((short) 622)) >= 0) {
                        final String nickToJoin = nicks[selected];
                        // Cuts the label before the mark text found from lastIndex onward, giving
                        // back the bare nick.
                        int lastIndex = nickToJoin.indexOf(nickToJoin.length() - StringTable.getString((short) 622).length() - 1);
                        String nick1 = nickToJoin.substring(0, nickToJoin.indexOf(StringTable.getString((short) 622), lastIndex));
                        this.nicks[selected] = nick1;
                        listView.setItems(this.nicks);
                        final String conferenceRoster = nick1.toLowerCase()
                        + "@" + StringTable.getDomain();
                        // Unmarking removes the bare nick's jid, which matches the string added
                        // when it was marked.
                        joinedRooms.removeElement(conferenceRoster);
                    } else {
                        this.nicks[selected] = nicks[selected] + StringTable.getString((short) 622);
                        listView.setItems(this.nicks);
                        // Removing before adding keeps a single copy, placed at the end.
                        joinedRooms.removeElement(nickJid);
                        joinedRooms.addElement(nickJid);
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles the select key for the current mode.
     */
    public final void handleSelect() {
        switch (mode) {
            case 1:
                // Mode 1 passes through showLeaveDialog; mode 3 runs the admin action chosen
                // earlier through lastCommand.
                showLeaveDialog();
                break;
            case 3:
                nickAdminEdit();
                break;
            case 2:
                int selected = listView.getSelectedIndex();
                if (selected != -1) {
                    // A label equal to the account's own bareJid opens no menu, so the user cannot
                    // act on their own entry.
                    if (!nicks[selected].equals(StringTable.getCurrentAccount().bareJid)) {
                        MenuPanel cmds[] = new MenuPanel[4];
                        cmds[0] = new MenuPanel(10, StringTable.getString((short) 3), null, true, false);
                        cmds[1] = new MenuPanel(11, StringTable.getString((short) 168), null, true, false);
                        cmds[2] = new MenuPanel(12, StringTable.getString((short) 371), null, true, false);
                        if (!nicks[selected].equals(StringTable.getCurrentAccount().bareJid)) {
                            String nickName = nicks[selected];
                            // Strips the mark text so the jid built below matches the entries in
                            // joinedRooms.
                            if (nickName.indexOf(StringTable.getString((short) 622)) >= 0) {
                                int lastIndex = nickName.indexOf(nickName.length() - StringTable.getString((short) 622).length() - 1);
                                nickName = nickName.substring(0, nickName.indexOf(StringTable.getString((short) 622), lastIndex));
                            }
                            final String fullNick = nickName.toLowerCase() + "@" + StringTable.getDomain();
                            // Label 624 is offered for an unmarked nick and 625 for a marked one;
                            // both run id 13, which toggles.
                            if (!joinedRooms.contains(fullNick)) {
                                cmds[3] = new MenuPanel(13, StringTable.getString((short) 624), null, true, false);
                            } else {
                                cmds[3] = new MenuPanel(13,
                                StringTable.getString((short) 625), null, true, false);
                            }
                        }
                        // The nick's label becomes the title of the pushed command list.
                        pushDialog(MenuPanel.newList(cmds, this, this, nicks[selected]));
                    }
                }
                break;
        }
    }

    private void nickAdminEdit() {
        // Takes the nick picked in mode 3. A picked index of -1 does nothing and keeps mode 3.
        int selected = listView.getSelectedIndex();
        if (selected != -1) {
            String nick = nicks[selected].toLowerCase();
            final String nickJid = nick + "@" + StringTable.getDomain();
            // Ban takes the plain nick, voice changes take the nick jid, and moderator takes both.
            switch (lastCommand) {
                case 14:
                    App.banNick(roomJid, nick);
                    break;
                case 15:
                    App.revokeVoice(roomJid, nickJid);
                    break;
                case 16:
                    App.grantVoice(roomJid, nickJid);
                    break;
                case 17:
                    App.grantModerator(roomJid, nickJid, nick);
                    break;
            }
            // Returns to the chat list after any pick, even when lastCommand is outside 14 to 17
            // and nothing was sent.
            mode = 1;
            updateState();
            reset();
        }
    }

    /**
     * Rebuilds title, list and menu for the current mode.
     */
    public final void onLayoutChanged() {
        // thumbLength -1 is reset before the view for the current mode is rebuilt.
        thumbLength = -1;
        updateState();
        switch (mode) {
            case 1:
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth,
                    StringTable.getString((short) 9)));
                // The view is created once and reused afterwards; onReset updates its height.
                if (chatView == null) {
                    chatView = new ChatView(BaseScreen.screenWidth, viewHeight, this);
                }
                pushDialog(ChatScreen.chatView);
                // A new touch overlay is made each time mode 1 is laid out.
                touchHandler = new ScreenItem(this);
                break;
            case 2:
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth,
                    StringTable.getString((short) 515)));
                // Modes 2 and 3 differ only in their title strings and in mode 2's list title
                // naming roomJid.
                listView = new CheckList(BaseScreen.screenWidth, viewHeight, 4, this, 3, font);
                pushDialog(listView);
                listView.setTitle(StringTable.formatString((short) 162, this.roomJid), font);
                listView.setItems(this.nicks);
                break;
            case 3:
                setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth,
                    StringTable.getString((short) 160)));
                listView = new CheckList(BaseScreen.screenWidth, viewHeight, 4, this, 3, font);
                pushDialog(listView);
                listView.setItems(this.nicks);
                break;
        }
        refreshMenu();
    }

    /**
     * Shows the chat list again with fresh menus and labels.
     */
    public final void onReset() {
        // Expects chatView to exist already. It re-binds the view to this screen, resizes and
        // rebuilds it, clears menus and labels, and pushes it again.
        final ChatView chatList = ChatScreen.chatView;
        chatList.setChatScreen(this);
        chatList.setViewHeight(viewHeight);
        chatList.rebuild();
        clearItems();
        setMainMenuItems(null);
        setLeftLabel(null);
        setRightLabel(null);
        resetSelection();
        setTitle(ContactsView.truncateText(titleFont, BaseScreen.screenWidth,
            StringTable.getString((short) 9)));
        pushDialog(chatList);
        refreshFocus();
        refreshMenu();
    }

    /**
     * Paints the title bar, with the protocol icon of a selected chat.
     */
    public final void paintItems(MirroredGraphics gc) {
        Object selected = chatView.getSelected();

        if (selected instanceof Contact) {
            final Contact contact = (Contact) selected;
            final Image hand = Resources.getOnlineIcon(contact.getProtocol());
            // Example: a contentTop of 20 with an icon 24 high gives 25, and the icon is drawn at
            // y = 13. The local variable shadows the field only for this paint.
            int contentTop = Math.max(this.contentTop, hand.getHeight() + 1);
            String content = ContactsView.truncateText(titleFont, BaseScreen.screenWidth,
                                    StringTable.getString((short) 9));
            setTitle(content);
            ContactsView.drawTitleBar(gc, BaseScreen.screenWidth, contentTop, lineSpacing, content,
                this.titleFont, null, BaseScreen.connectionIcon,
                Resources.getCachedImage("connection"));
            // Anchor 6 is Graphics.LEFT plus VCENTER, so (contentTop+1)/2 is the icon's vertical
            // centre.
            gc.drawImage(hand, 2, (contentTop + 1) / 2, 6);
        } else {
            // Without a contact selected, the title text already stored is painted unchanged.
            ContactsView.drawTitleBar(gc, BaseScreen.screenWidth, contentTop, lineSpacing, titleText,
            this.titleFont, null, BaseScreen.connectionIcon,
            Resources.getCachedImage("connection"));
        }
    }

    /**
     * Paints the content area and the hint images.
     */
    public final void paintContent(MirroredGraphics gc) {
        // With the menu closed, a selected non-permanent group gets the content area filled and
        // the background painted.
        if (!menuOpen) {
            Object selected = chatView.getSelected();
            if (selected != null && selected instanceof RosterGroup) {
                final RosterGroup c = (RosterGroup) selected;
                if (!c.isPermanent()) {
                    gc.fillRect(0, contentTop, BaseScreen.screenWidth, screenHeight - contentTop - softKeyBarHeight);
                    paintBackground(gc);
                }
            }
        }
        switch (mode) {
            case 1:
                // In mode 1, the keyboard hint shows only when no dialog, menu or overlay is
                // active; otherwise the mid hint shows. Either one is painted only if it is not
                // already the current hint image.
                if (app.getCurrentDialog() == null && !menuOpen && !ScreenItem.isReady()) {
                    if (hintImage != keyboardImage) {
                        paintKeyboardHint(gc);
                    }
                } else {
                    if (hintImage != BaseScreen.midHintImage) {
                        paintMidHint(gc);
                    }
                }
                break;
            case 3:
            case 2:
                if (hintImage != BaseScreen.midHintImage) {
                    paintMidHint(gc);
                }
                break;
        }
    }

    /**
     * Sends a typed message to the selected chat, group or room.
     */
    public final void sendMessage(final String text) {
        // Input is disabled first; removeListener and clearInput run even when the text is null or
        // empty and nothing is sent.
        App.setInputEnabled(false);
        boolean chatTyping = app.confirmed;
        if ((text != null) && (text.length() > 0)) {
            final String id = nextUniqueId();

            // id is null unless a one-to-one chat is selected, and showSentText then receives
            // null.
            if (id != null) {
                showSentText(text, id);
            } else {
                showSentText(text, null);
            }
            if (!(chatView.getSelected() instanceof Contact)) {
                String from = null;
                if (chatView.getSelected() instanceof RosterGroup) {
                    // A group is addressed by roomName and a room by jid. Any other selection
                    // sends nothing, though the text was already shown locally.
                    from = ((RosterGroup) chatView.getSelected()).roomName;
                } else if (chatView.getSelected() instanceof ChatRoom) {
                    from = ((ChatRoom) chatView.getSelected()).jid;
                }
                if (from != null) {
                    App.sendMessage(from, text);
                }
            } else {
                Contact cn = (Contact) chatView.getSelected();
                // A muted contact gets nothing sent even though the text was shown locally.
                // removeFromGroup clears the flag and setGroupMemberActive sets it.
                if (!cn.muted) {
                    App.sendChatMessage(cn, text, 11, false, id);
                }
            }
        }
        app.removeListener(this);
        App.clearInput();
    }

    /**
     * temp true keeps the room joined on the server and only hides it (onAction). temp false also
     * drops the room.
     */
    public final void leaveChat(boolean temp) {
        if (chatView.getSelected() instanceof Contact) {
            final Contact contact = (Contact) chatView.getSelected();
            // The contact is told message type 15. A contact tied to a room name is also removed
            // from the room chats.
            App.sendChatMessage(contact, null, 15, false);
            if (contact.getRoomName() != null) {
                StringTable.removeRoomChat(contact);
            }
        } else if ((chatView.getSelected() instanceof ChatRoom) ||
        (chatView.getSelected() instanceof RosterGroup)) {
            String orig = null;
            if (chatView.getSelected() instanceof RosterGroup) {
                orig = ((RosterGroup) chatView.getSelected()).roomName;
            } else if (chatView.getSelected() instanceof ChatRoom) {
                ChatRoom room = (ChatRoom) chatView.getSelected();
                // A room is marked offline and removed from the contacts before its jid is used
                // below.
                room.online = false;
                orig = room.jid;
                StringTable.removeContact(room);
            }
            StringTable.setVisibility(orig, !temp, true);
            if ((orig != null) && !temp) {
                App.dropRoom(orig);
            }
        }
        // The selected item is removed first; an empty list then releases smiley tiles, resets
        // presence and leaves to the contacts screen.
        chatView.removeCurrent();
        final int itemQty = chatView.getItems().size();
        if (itemQty <= 0) {
            ScreenItem.releaseSmileyTiles();
            App.resetPresence();
            app.showContacts();
        } else {
            refreshMenu();
            updateState();
        }
    }

    /**
     * Handles key presses; left and right switch between the open chats.
     */
    public final boolean handleKeyDown(final int keyCode, final int gameAction) {
        // While the overlay is ready, the key is consumed with nothing done. Otherwise it returns
        // false, and is not handled, when a menu is open, there are fewer than two chats, or the
        // key is neither a LEFT nor a RIGHT game action coming from a key other than 4 or 6.
        if (!ScreenItem.isReady()) {
            if (menuOpen || chatView == null || chatView.getItems() == null || chatView.getItems().size() <= 1 ||
            (((gameAction != Canvas.LEFT || keyCode == Canvas.KEY_NUM4) && (gameAction != Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)))) {
                if (mode == 1 && gameAction != Canvas.UP && gameAction != Canvas.DOWN && gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 && gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                    showLeaveDialog();
                }
                return false;
            }
            // A handled left or right key resets the thumb and rebuilds the menu and hint for the
            // newly selected chat.
            setThumbLength(-1);
            refreshMenu();
            updateState();
        }
        return true;
    }

    /**
     * Handles key events; up and down move the selection through the items
     * of the selected chat.
     */
    public final void dispatchKey(final int actionId, final int keyCode) {
        // Any key re-activates the menu helper while a menu stack exists.
        if (menuStack != null && menuHelper != null) {
            menuHelper.setActive(true);
        }
        if (ScreenItem.isReady()) {
            touchHandler.onKeyPress(actionId, keyCode);
        } else {
            // Values 6 and 1 equal Canvas.DOWN and Canvas.UP. On a reversal, selectedIndex is
            // rebuilt from previousIndex so the step below lands back on the row held before the
            // last step.
            if (currentDirection != keyCode) {
                currentDirection = keyCode;
                if (!navigating) {
                    switch (keyCode) {
                        case 6:
                            // Example: moving up from row 2 to row 1 leaves previousIndex 2.
                            // Pressing 6 sets selectedIndex to 1, and the step below makes it 2.
                            int value1 = (previousIndex == noSelection) ? noSelection : previousIndex - 1;
                            selectedIndex = value1;
                            break;
                        case 1:
                            // The first upward press ever starts at the item count, so it steps to
                            // the last item. Later reversals use previousIndex + 1, unless
                            // previousIndex already equals the count.
                            int value = 0;
                            if (sizeCached) {
                                value = chatView.currentItems().size();
                                if (previousIndex != value) {
                                    value = previousIndex + 1;
                                }
                            } else {
                                sizeCached = true;
                                value = chatView.currentItems().size();
                            }
                            selectedIndex = value;
                            break;
                    }
                }
                transitioning = false;
            }
            if (!menuOpen) {
                // Steps down when the key is 6 and actionId is not 56. An empty list only rebuilds
                // the menu.
                if (currentDirection == 6 && actionId != 56) {
                    navigating = false;
                    final int size = chatView.currentItems().size();
                    if (size > 0) {
                        navigating = true;
                        if (!transitioning) {
                            previousIndex = selectedIndex;
                            hasNext = chatView.isRowVisible(selectedIndex + 1);
                            nextIsLast = chatView.isVisibleAt(selectedIndex + 1, true);
                            transitioning = (hasNext && !(nextIsLast));
                            // Steps forward when the next row is visible. When it is not, the step
                            // still happens from the last index, leaving one past the end.
                            // Example: size 3, index 2, row 3 not visible gives index 3, which is
                            // no selection, and navigating false.
                            if (hasNext || (!hasNext && selectedIndex == size - 1)) {
                                selectedIndex = selectedIndex + 1;
                            }

                            // Clamps to size so the index never passes one beyond the last row.
                            if (selectedIndex > size || !hasNext) {
                                if (selectedIndex > size) {
                                    selectedIndex = size;
                                }
                                navigating = false;
                            }
                            refreshMenu();
                        } else {
                            // Second press toward a partly shown row: the index stays put, and
                            // transitioning clears once isVisibleAt reports that row fully shown
                            // while navigating is still true.
                            hasNext = false;
                            if (!navigating || !chatView.isVisibleAt(selectedIndex, true)) {
                                refreshMenu();
                            } else {
                                transitioning = false;
                            }
                        }
                    } else {
                        refreshMenu();
                    }
                } else if (currentDirection == 1 && actionId != 50) {
                    navigating = false;
                    final int second = chatView.currentItems().size();
                    if (second > 0) {
                        navigating = true;
                        if (!transitioning) {
                            previousIndex = selectedIndex;
                            hasPrevious = chatView.isRowVisible(selectedIndex - 1);
                            nextIsLast = chatView.isVisibleAt(selectedIndex - 1, true);
                            transitioning = hasPrevious && !nextIsLast;
                            if (hasPrevious || (!hasPrevious && selectedIndex == noSelection + 1)) {
                                selectedIndex = selectedIndex - 1;
                            }

                            if (selectedIndex < noSelection + 1 || !hasPrevious) {
                                if (selectedIndex < noSelection + 1) {
                                    selectedIndex = noSelection;
                                }
                                navigating = false;
                            }
                            refreshMenu();
                        } else {
                            hasPrevious = false;
                            if (!navigating || !chatView.isVisibleAt(selectedIndex, true)) {
                                refreshMenu();
                            } else {
                                transitioning = false;
                            }
                        }
                    } else {
                        refreshMenu();
                    }
                } else {
                    refreshMenu();
                }
            }
            // The base screen sees every key outside overlay mode, after the selection update.
            super.dispatchKey(actionId, keyCode);
        }
    }

    /**
     * While the overlay is ready, drags inside it go to it and drags elsewhere are dropped;
     * otherwise the base screen handles them.
     */
    public final synchronized void handleDrag(final int x, final int y) {
        if (menuStack != null && menuHelper != null) {
            menuHelper.setActive(true);
        }
        if (ScreenItem.isReady()) {
            if (touchHandler.contains(x, y)) {
                touchHandler.onPointerDrag(x, y);
                return;
            }
        } else {
            super.handleDrag(x, y);
        }
    }

    public final void handlePress(final int x, final int y) {
        // With no menu stack the helper is enabled; with one open it is only activated.
        if (menuStack == null && menuHelper != null) {
            menuHelper.setEnabled(true);
        } else if (menuHelper != null) {
            menuHelper.setActive(true);
        }
        if (!ScreenItem.isReady()) {
            super.handlePress(x, y);
        } else if (touchHandler.contains(x, y)) {
            // Inside the overlay, this press event is forwarded as onPointerRelease.
            touchHandler.onPointerRelease(x, y);
        }
    }

    public final void handleClick(final int x, final int y) {
        if (ScreenItem.isReady()) {
            // Inside the overlay, this click is forwarded as onPointerPress. Elsewhere, a click in
            // the content area activates the overlay's selected entry and any other spot restores
            // the smiley state, and in both cases the screen resets.
            if (touchHandler.contains(x, y)) {
                touchHandler.onPointerPress(x, y);
                return;
            }
            if (isInContentArea(x, y)) {
                ScreenItem.activateSelected(touchHandler);
            } else {
                ScreenItem.restoreSmileyState();
            }
            reset();
        } else {
            super.handleClick(x, y);
        }
    }

    public final boolean handlePointer(final int x, final int y) {
        // Claims the pointer event only while the overlay is ready.
        if (ScreenItem.isReady()) {
            return true;
        }
        return false;
    }

    public final boolean handleTouch(final int x, final int y) {
        if (!ScreenItem.isReady()) {
            return false;
        }
        return true;
    }

    public static boolean containsContact(final Object o) {
        // Identity in chatView's item vector, as tested by Vector.indexOf; it needs chatView
        // built.
        if (chatView.getItems().indexOf(o) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Casts the selection to ChatRoom. Its callers run only while a room is selected:
     * refreshMenu's room branch and the id 18 submenu.
     */
    private static boolean isAdminOrOwner() {
        boolean admin = false;
        final ChatRoom selected = (ChatRoom) chatView.getSelected();
        final String role = selected.affiliation;
        if (role.equals("admin") || role.equals("owner")) {
            admin = true;
        }
        return admin;
    }

    private static boolean isOwner() {
        return ((ChatRoom) chatView.getSelected()).affiliation.equals("owner");
    }

    /**
     * Reads the room's role, not its affiliation; this is the same cast precondition as
     * isAdminOrOwner.
     */
    private static boolean isModerator() {
        boolean moderator = false;
        final ChatRoom selected = (ChatRoom) chatView.getSelected();
        final String roster = selected.role;
        if (roster.equals("moderator")) {
            moderator = true;
        }
        return moderator;
    }

    /**
     * True only for 0 <= selectedIndex < currentItems().size(); noSelection and the one-past-end
     * value both fail.
     */
    private static boolean hasValidSelection() {
        boolean selected = false;
        final int index = selectedIndex;
        if ((index >= 0) && (index < chatView.currentItems().size())) {
            selected = true;
        }
        return selected;
    }

    public final void onCommand(int commandId) {
        switch (commandId) {
            // Prompt 92 comes from menu id 9, which checked the index. The row at selectedIndex is
            // cast to ChatLink and opened with ensureHttpPrefix.
            case 92:
                app.pendingText = ContactsView.ensureHttpPrefix(
                    ((ChatLink) chatView.currentItems().elementAt(selectedIndex)).toString());
                app.openPendingLink(false);
                break;
            default:
                app.closeDialog();
                break;
        }
    }

    public final void onCancel(int id) {
        app.closeDialog();
    }

    public final void onTimeout(int id) {
        app.closeDialog();
    }

    /**
     * Shows the received nick list, or the given message when there is none.
     */
    void handleSelection(String nickPrefix) {
        // A null list shows the reply message as prompt 40 and leaves mode unchanged; a list
        // switches to mode 3 and closes the progress dialog.
        if (nicks == null) {
            app.showPrompt(40, null, nickPrefix, this);
        } else {
            mode = 3;
            updateState();
            reset();
            app.closeDialog();
        }
    }

    public ChatScreen() {
        super();
        mode = 1;
        // Registers with StringTable, loads smiley codes, and replaces the static joinedRooms, so
        // marks made by an earlier instance are dropped.
        StringTable.registerListener(this);
        smileyCodes = StringTable.getSmileyCodes(false);
        joinedRooms = new Vector();
        if (this.menuHelper == null) {
            this.menuHelper = new MenuHelper();
        }
        // Starts with no row selected, overriding the field's initial 0.
        selectedIndex = noSelection;
    }

    public final void clearState() {
        // Returns to the chat list mode and forgets every marked nick.
        mode = 1;
        if (joinedRooms != null) {
            joinedRooms.removeAllElements();
        }
    }

    public final void onFocus() {
        if (this.menuHelper != null) {
            this.menuHelper.setEnabled(true);
        }
    }

    /**
     * Returns to previous menu.
     */
    public final void popMenu() {
        super.popMenu();
        // The helper is re-enabled only once the last menu is popped.
        if (menuStack == null && this.menuHelper != null) {
            this.menuHelper.setEnabled(true);
        }
    }

    public final void enableMenuHelper() {
        if (menuStack == null && this.menuHelper != null) {
            this.menuHelper.setEnabled(true);
        }
    }

    public static void setSelectedIndex(int value) {
        selectedIndex = value;
        // Any value other than noSelection also marks navigation as active.
        navigating = (value != noSelection);
    }

    public static void refreshItem(Object item) {
        if (chatView != null) {
            // Removes the item from the view, and does nothing before the view exists.
            chatView.removeItem(item);
        }
    }

    public static void updateChat(final Object item) {
        // Adds the item to the shared view; the view must already exist.
        chatView.addItem(item);
    }

    public static void addMembership(ChatRoom group, final String participantName) {
        // Membership notices go to the room under the "GROUP" type with strings 132, 136 and 119.
        chatView.postNotice(group, "GROUP",
            StringTable.formatString((short) 132, participantName));
    }

    public static void removeMembership(ChatRoom group, final String participantName) {
        chatView.postNotice(group, "GROUP",
        StringTable.formatString((short) 136, participantName));
    }

    public static void banMember(ChatRoom group, final String participantName) {
        chatView.postNotice(group, "GROUP", StringTable.formatString((short) 119, participantName));
    }

    public static void updateChatState(final Contact cp, final int state) {
        // Old "CHATSTATE" notices are always cleared, so at most the latest one remains. Only
        // state 12 posts a new notice.
        chatView.removeNotices(cp, "CHATSTATE");
        if (state == 12) {
            chatView.postNotice(cp, "CHATSTATE", StringTable.formatString((short) 169, cp.getDisplayName()));
        }
    }

    public final void onStatusChanged(final Contact c,
    PresenceElement item, final int field) {
        // Only chats open in the view react. Field 2 clears "STATUS" notices, and field 3 posts
        // notice 170 only when the contact is in state 5.
        if (c != null
                && containsContact(c)) {
            switch (field) {
                case 2:
                    chatView.removeNotices(c, "STATUS");
                    refreshMenu();
                    updateState();
                    break;
                case 3:
                    if (c.getState() == 5) {
                        chatView.postNotice(c, "STATUS",
                        StringTable.formatString((short) 170, c.getDisplayName()));
                        refreshMenu();
                        updateState();
                    }
                    break;
            }
        }
    }

    public final void onItemChanged(Object o) {
        // A contact in the view that is in state 5 and has the "notifiable-on" feature gets a
        // "PINGSEND" notice naming its alias, or its account name when the alias is null or empty.
        // Anything not in the view, or not a Contact, clears ChatView's selection instead.
        if (ChatScreen.chatView.containsItem(o)
        && (o instanceof Contact)) {

            Contact contact = (Contact) o;
            if (contact.getState() == 5 && contact.hasFeature("notifiable-on")) {
                String pinger = null;
                if (contact.alias != null && !contact.alias.equals("")) {
                    pinger = contact.alias;
                } else {
                    pinger = contact.getAccountName();
                }
                final String chatMessage = StringTable.formatString((short) 751, pinger);
                setChatState(o, "PINGSEND", chatMessage);
            }
        } else {
            ChatView.clearSelection();
        }
        // The menu and hint are refreshed in every case.
        refreshMenu();
        updateState();
    }

    public final void onGroupMemberLeft(Object gItem, RosterItem rItem) {
        // Casts gItem to RosterGroup after the notice. Notice 675 is added, and the menu
        // refreshed, only when the last member has left.
        ChatView.removeMember(gItem, rItem);
        chatView.postNotice(gItem, "GROUP",
        StringTable.formatString((short) 167, rItem.getDisplayName()));
        if (((RosterGroup) gItem).getMembers().size() == 0) {
            chatView.postNotice(gItem, "GROUP",
                StringTable.getString((short) 675));
            refreshMenu();
            updateState();
        }
    }

    public final void onGroupMemberAdded(RosterGroup group,
    RosterItem rItem) {
        // Adds the member, posts notice 164 with its display name, and refreshes the menu and
        // hint.
        ChatView.addMember(group, rItem);
        chatView.postNotice(group, "GROUP",
        StringTable.formatString((short) 164, rItem.getDisplayName()));
        refreshMenu();
        updateState();
    }

    public final void removeFromGroup(ChatRoom group,
    final String participantName) {
        // Posts notice 164 to the room and to the first room contact whose account name equals
        // participantName, and un-mutes that contact so sendMessage reaches it again.
        chatView.postNotice(group, "GROUP",
        StringTable.formatString((short) 164, participantName));
        Contact[] cs = StringTable.getContactsOf(group.jid);
        if (cs != null) {
            for (int j1 = 0; j1 < cs.length; j1++) {
                Contact room = cs[j1];
                String roomName = room.getAccountName();
                if (roomName.equals(participantName)) {
                    chatView.postNotice(room, "GROUP",
                    StringTable.formatString((short) 164, participantName));
                    room.muted = false;
                    break;
                }
            }
        }
        refreshMenu();
        updateState();
    }

    public static void setGroupMemberActive(ChatRoom group,
    final String participantName) {
        // Counterpart of removeFromGroup using notice 167. It mutes the matching contact, so
        // sendMessage shows typed text locally but does not send it.
        chatView.postNotice(group, "GROUP",
            StringTable.formatString((short) 167, participantName));
        Contact[] cs = StringTable.getContactsOf(group.jid);
        Contact room;
        if (cs != null) {
            for (int j1 = 0; j1 < cs.length; j1++) {
                room = cs[j1];
                String roomName = room.getAccountName();
                if (roomName.equals(participantName)) {
                    chatView.postNotice(room, "GROUP",
                        StringTable.formatString((short) 167, participantName));
                    room.muted = true;
                    break;
                }
            }
        }
    }

    public final boolean handleKeyUp(final int button, final int padNumber) {
        // The second argument is used as a y coordinate. While the overlay is ready the event is
        // claimed with nothing done.
        if (!ScreenItem.isReady()) {
            if (items != null) {
                if (items.length > 1) {
                    boolean processed = false;
                    int topWindow = this.contentTop;
                    int botWindow = screenHeight - softKeyBarHeight;
                    // find the item under the pointer inside the content area
                    for (int i = 0; i < items.length; i++) {
                        ScreenItem newSelect = items[i];
                        // Hit test: the item's vertical span must contain y strictly, and y must
                        // lie strictly between contentTop and the soft-key bar.
                        if (newSelect.getOriginY() < padNumber && padNumber <
                                (newSelect.getOriginY() + newSelect.getOuterHeight())
                                && padNumber > topWindow && padNumber < botWindow) {
                            // Releasing over the focused item acts as select. Releasing over
                            // another active item only moves focus to it.
                            if (i != focusedIndex) {
                                if (newSelect.isActive()) {
                                    selectItem(newSelect);
                                }
                            } else {
                                handleSelect();
                            }
                            processed = true;
                            break;
                        }
                    }
                    // After a hit, the release is passed to the focused item and the menu
                    // repainted. A miss returns false.
                    if (processed && focusedIndex != -1) {
                        items[focusedIndex].onPointerRelease(button, padNumber);
                        App.repaintMenu();
                        return true;
                    }
                    return false;
                }
                // A single item gets the release directly, and the event counts as handled only if
                // that item accepts it.
                if (items.length == 1 && items[0].onPointerRelease(button, padNumber)) {
                    App.repaintMenu();
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int getThumbOffset() {
        int pos;
        switch (mode) {
            case 1:
                final int chatHeight = getVisibleHeight();
                getScrollOffset();
                getContentLength();
                // Maps the scroll offset to a thumb position. Example: contentTop 20, offset 50,
                // visible 100, length 400 gives -5000 / 400 = -12 under truncation, so pos is 32,
                // then 33 after the increment, plus the tab height + 1 when tabs exist.
                final int startScroll = (-1) *
                getScrollOffset() * chatHeight;
                pos = contentTop -
                        (startScroll / getContentLength());
                if (pos != this.contentTop) {
                    pos++;
                }
                if (chatView != null && ChatView.getTabs() != null) {
                    pos += ChatView.getTabs().getOuterHeight() + 1;
                }
                break;
            default:
                return super.getThumbOffset();
        }
        // Clamps so the thumb ends at least one pixel above the soft-key bar.
        if (pos + thumbLength > screenHeight - softKeyBarHeight - 2) {
            pos = screenHeight - softKeyBarHeight - 1 - thumbLength;
        }
        return pos;
    }

    public final int getThumbHeight() {
        int sz;
        switch (mode) {
            case 1:
                int height = getVisibleHeight();
                final int range = getContentLength();
                // No thumb when the content fits. Otherwise its length is visible squared over
                // length, for example 100 * 100 / 400 = 25, and never below 1.
                if (range == 0 || (range <= height)) {
                    return 0;
                }
                sz = (height * height) / range;
                if (sz <= 0) {
                    sz = 1;
                }
                break;
            default:
                sz = super.getThumbHeight();
        }
        return sz;
    }

    public final int getScrollOffset() {
        final int value;
        switch (mode) {
            // Mode 3 falls through to the base screen here, unlike mode 2, which reads listView.
            case 1:
                if (chatView != null) {
                    value = chatView.getScrollY();
                } else {
                    return 0;
                }
                break;
            case 2:
                if (listView != null) {
                    value = listView.getScrollY();
                } else {
                    return 0;
                }
                break;
            default:
                value = super.getScrollOffset();
                break;
        }
        return value;
    }

    public final int getContentLength() {
        final int length;
        switch (mode) {
            // Mode 1 uses the chat view's full height, mode 2 the list's, and mode 3 the base
            // value; a missing view gives 0.
            case 1:
                if (chatView != null) {
                    length = chatView.getFullHeight();
                } else {
                    return 0;
                }
                break;
            case 2:
                if (listView != null) {
                    length = listView.getFullHeight();
                } else {
                    return 0;
                }
                break;
            default:
                length = super.getContentLength();
                break;
        }
        return length;
    }

    public final void resetItems() {
        switch (mode) {
            case 1:
                if (chatView != null) {
                    // The layout is refreshed again after the tabs reset, so the chat view takes
                    // the tabs' new size into account.
                    chatView.resetLayout();
                    chatView.refreshLayout();
                    if (ChatView.getTabs() != null) {
                        ChatView.getTabs().resetLayout();
                        chatView.refreshLayout();
                    }
                }
                break;
            default:
                super.resetItems();
        }
    }

    public final void paintVerticalLine(MirroredGraphics gc, int x) {
        switch (mode) {
            case 1:
                final int bottom = screenHeight - softKeyBarHeight;
                // In mode 1 the line starts below the tabs, when they exist, and ends at the
                // soft-key bar.
                gc.drawLine(x, this.contentTop + (ChatView.getTabs() == null ? 0
                    : ChatView.getTabs().getOuterHeight() + 1), x, bottom);
                break;
            default:
                super.paintVerticalLine(gc, x);
                break;
        }
    }

    public final void markLayoutStale(boolean horizontal) {
        super.markLayoutStale(horizontal);
        if (!horizontal) {
            // Vertical changes recompute the view height. Example: screen 320, contentTop 30, soft
            // keys 40 and tabs 20 give 230, which also becomes contentLength.
            int doubleMenu = screenHeight - contentTop - softKeyBarHeight;
            int shift = 0;
            if (ChatView.getTabs() != null) {
                shift = ChatView.getTabs().getOuterHeight();
            }
            viewHeight = doubleMenu - shift;
            contentLength = viewHeight;
        }
    }

    private int getVisibleHeight() {
        if (chatView != null && ChatView.getTabs() != null) {
            ChatView.getTabs().getOuterHeight();
        }
        // Returns viewHeight less 2; the tab height read above does not change it.
        return viewHeight - 2;
    }

    public final int getSelectedIndex() {
        // Maps the two out-of-range values to noSelection.
        return hasValidSelection() ? selectedIndex : noSelection;
    }

    public final int getMode() {
        return mode;
    }

    public final MenuHelper getMenuHelper() {
        return this.menuHelper;
    }

    public final void updateHint() {
        updateState();
    }

    public final void onTimer() {
        // In mode 3 a timer tick applies the pending admin action, just as a select would.
        switch (mode) {
            case 3:
                nickAdminEdit();
                break;
        }
    }

    /**
     * Updates whether the hint is shown for the selected item.
     */
    private void updateState() {
        // Sets showHint from the selection: a permanent group, any room, or an initialized contact
        // shows it. With nothing selected the flag keeps its old value, and modes 2 and 3 always
        // show it.
        switch (mode) {
            case 1:
                if (chatView != null) {
                    final Object selected = chatView.getSelected();
                    if (selected != null) {
                        if (!(selected instanceof Contact)) {
                            if (selected instanceof RosterGroup) {
                                showHint = ((RosterGroup) selected).isPermanent();
                            } else {
                                if (selected instanceof ChatRoom) {
                                    showHint = true;
                                }
                            }
                        } else {
                            showHint = ((Contact) selected).isInitialized();
                        }
                    }
                } else {
                    showHint = true;
                }
                break;
            case 2:
            case 3:
                showHint = true;
                break;
        }
    }

    private static void sendToSelected(String text, String messageId) {
        // Same routing as sendMessage but with no mute check, and a null text is passed on as it
        // is.
        final Object o = chatView.getSelected();
        if (!(o instanceof Contact)) {
            if (o instanceof RosterGroup) {
                App.sendMessage(((RosterGroup) o).roomName, text);
            } else if (o instanceof ChatRoom) {
                App.sendMessage(((ChatRoom) o).jid, text);
            }
        } else {
            App.sendChatMessage((Contact) o, text,
                11, false, messageId);
        }
    }

    /**
     * Finds an open group or room by its name, ignoring case.
     */
    public static Object findContact(String jid) {
        // Matches groups by roomName and rooms by jid, both ignoring case; plain contacts are
        // never returned.
        final Vector items = chatView.getItems();
        if (items != null) {
            final int count = items.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    final Object o = items.elementAt(i);
                    if (o instanceof RosterGroup) {
                        final RosterGroup g = (RosterGroup) o;
                        if (g.roomName.toLowerCase().equals(jid.toLowerCase())) {
                            return g;
                        }
                    } else if (o instanceof ChatRoom) {
                        ChatRoom mucItem = (ChatRoom) o;
                        if (mucItem.jid.toLowerCase().equals(jid.toLowerCase())) {
                            return mucItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Object findByName(String name) {
        final Vector items = chatView.getItems();
        if (items != null) {
            final int count = items.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    final Object o = items.elementAt(i);
                    if (o instanceof RosterGroup) {
                        final RosterGroup g = (RosterGroup) o;
                        // Unlike findContact, groups match on jid with exact case, while rooms
                        // still ignore case.
                        if (g.jid.equals(name)) {
                            return g;
                        }
                    } else if (o instanceof ChatRoom) {
                        ChatRoom mucItem = (ChatRoom) o;
                        if (mucItem.jid.toLowerCase().equals(name.toLowerCase())) {
                            return mucItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Vector getNonGroupItems() {
        // Only ChatRoom items are left out, so groups and contacts stay. A null item vector gives
        // an empty vector.
        Vector returnItems = new Vector();
        if (chatView.getItems() != null) {
            Vector selectedItems = chatView.getItems();
            Vector nonGroupItems = new Vector(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                final Object o = selectedItems.elementAt(i);
                if (!(o instanceof ChatRoom)) {
                    nonGroupItems.addElement(o);
                }
            }
            return nonGroupItems;
        }
        return returnItems;
    }

    /**
     * Returns a new message id for the selected chat, or null when no
     * one-to-one chat is selected.
     */
    public static String nextUniqueId() {
        final Object ci = chatView.getSelected();
        if (ci instanceof Contact) {
            final Contact accountInfo = (Contact) chatView.getSelected();
            // Example: a contact whose jid has user part "xyz" gets "xyz0", then "xyz1". The
            // shared counter keeps rising across chats.
            return Contact.getUserPart(accountInfo.getJid()) + uniqueCounter++;
        }
        return null;
    }

    public final void sendSmiley(final String text) {
        // The text is shown locally only when non-null, then routed through sendToSelected with
        // the same id.
        App.setInputEnabled(false);
        boolean sendMsgTask = app.confirmed;
        app.showMessageForItem(chatView.getSelected());
        String id = null;

        id = ChatScreen.nextUniqueId();
        if (text != null) {
            if (id != null) {
                showSentText(text, id);
            } else {
                showSentText(text, null);
            }
        }
        sendToSelected(text, id);
    }

    public final void onTemplateChosen(Tag action) {
        App.setInputEnabled(false);
        String text = null;
        // A null template still reaches sendToSelected, with null text.
        boolean sendMsgTask1 = app.confirmed;
        app.showMessageForItem(chatView.getSelected());
        String id = null;

        id = ChatScreen.nextUniqueId();
        if (action != null) {
            text = action.value;
            if (id != null) {
                showSentText(action.value, id);
            } else {
                showSentText(action.value, null);
            }
        }
        sendToSelected(text, id);
    }

    public final void handlePacket(XmlElement item) {
    }

    public final void paintScreen(MirroredGraphics gc) {
        // In overlay mode the background, the overlay and the footer are painted over the base
        // screen.
        super.paintScreen(gc);
        if (ScreenItem.isReady()) {
            paintBackground(gc);
            touchHandler.paint(gc);
            paintFooter(gc);
        }
    }

    public final void onAction(Object item) {
        // Re-evaluates the item first, then leaves the selected chat while keeping a room joined
        // (temp true).
        onItemChanged(item);
        leaveChat(true);
    }

    public static void showSentText(String message, String messageId) {
        // Null or empty text is not shown; the id, which may be null, goes along with the text.
        if ((message != null) && (message.length() > 0)) {
            ChatScreen.chatView.sendText(message, messageId);
        }
    }

    public static void notifyChat(Object item, String type, String message) {
        // Unlike setChatState, there is no null check; message must not be null.
        if (message.length() > 0) {
            ChatScreen.chatView.appendWrapped(item, type, message);
        }
    }

    public static void setChatState(Object o, String type, String message) {
        if ((message != null) && (message.length() > 0)) {
            ChatScreen.chatView.postNotice(o, type, message);
        }
    }

    /**
     * Reloads the list if it has items.
     */
    public static void refreshList() {
        // Reloads only when the view has an item vector; chatView itself must exist.
        if ((ChatScreen.chatView.getItems() != null)) {
            ChatScreen.chatView.reload();
        }
    }

    public static void refreshChats() {
        chatView.reset();
    }

    public static Object getCurrentItem() {
        return chatView.getSelected();
    }

    public static Vector getItems() {
        return chatView.getItems();
    }

    private void showMainMenu() {
        // Holds two entries: id 2 and id 3, which closes every chat. The right label is cleared.
        MenuPanel[] childItems = new MenuPanel[] {
            new MenuPanel(2, StringTable.getString((short) 12)),
            new MenuPanel(3, StringTable.getString((short) 7))
        };
        setMainMenuItems(childItems);
        setRightLabel(null);
    }

    public final void relayout() {
        super.relayout();
        // The furthest scroll is the content length less the space between the title and the soft
        // keys.
        this.maxScroll = contentLength - screenHeight +
                softKeyBarHeight + contentTop;
    }

    /** Whether the point lies in the chat area (between the title and the soft keys). */
    public boolean isInContentArea(int x, int y) {
        // y equal to contentTop counts as inside; y equal to screenHeight - softKeyBarHeight does
        // not.
        return y >= contentTop && y < screenHeight - softKeyBarHeight;
    }

    /** The open chats (contacts, groups, rooms). */
    public static Vector getChats() {
        return chatView == null ? new Vector() : chatView.getItems();
    }

    /** Closes every chat: the contacts are told the chats are gone, rooms are left. */
    public static void closeAll() {
        // The loop ends only when the list is empty, so it relies on each leaveChat(false)
        // removing the item it just selected through removeCurrent.
        final ChatScreen screen = App.getChatMenu();
        while (chatView.getItems().size() > 0) {
            chatView.select(chatView.getItems().elementAt(0));
            screen.leaveChat(false);
        }
    }

    public final void onMenuRefresh() {
        refreshMenu();
    }

    public final void onClearKey() {
        // The clear key and the select key both run handleSelect, so they act alike in every mode.
        handleSelect();
    }

    public final void onSelectKey() {
        handleSelect();
    }

    public final void onResult(String text) {
        // Text from the input screen goes through sendMessage, which also clears the input
        // afterwards.
        sendMessage(text);
    }
}
