/*
 * Shows and edits roster groups in two modes held in mode. Mode 2 lists the groups with their
 * active and total member counts and offers per-group menus. Mode 1 is a checklist of all contacts
 * for choosing one group's members. Menu choices arrive in onDialogActivated keyed by menu id.
 * Text input, confirmation and picker answers come back through onResult, onCommand and
 * onSelectionConfirmed, which branch on the pending action stored in extraHeight. Rename, delete
 * and membership edits rewrite the RosterItem group arrays, save the changed contacts through
 * App.saveContacts and hold the StringTable.class lock that refreshContacts also takes while
 * rebuilding the list.
 */
package unnamed;

import com.chat.roster.Contact;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GroupsScreen extends BaseScreen implements ScreenListener, TextResultListener, PromptListener, KeyListener
{
    /**
     * 1 means the member checklist for group, 2 means the group list; every key, layout and
     * refresh handler switches on it, and other values do nothing.
     */
    private int mode;
    /**
     * Group being acted on; in list mode it is replaced by the focused entry each time a menu
     * action runs, and the one-argument constructor leaves it null until then.
     */
    private RosterGroup group;
    /**
     * Icons are static, so every instance shares the ones loaded by the last list-mode
     * construction.
     */
    private static Image allIcon;
    private static Image groupIcon;
    /**
     * Groups in the same order as the rows added by layoutSoftKeys, so focusedIndex picks the
     * matching group.
     */
    private Vector listEntries;
    /**
     * Checklist row i corresponds to contacts element i; onSelectKey relies on that alignment when
     * reading checked states.
     */
    private CheckList contactList;
    private Vector contacts;
    /**
     * Refreshed from StringTable.isOnline on each list rebuild; it gates the group-edit,
     * group-chat and member-editing menu entries.
     */
    private boolean canEdit = true;

    /**
     * The input hooks below all return false, declining touch, key and pointer events.
     */
    public final boolean handleTouch(int x, int y) {
        return false;
    }

    public final boolean handleKeyDown(int keyCode, int modifiers) {
        return false;
    }

    public final boolean handleKeyUp(int keyChar, int modifiers) {
        return false;
    }

    public final boolean handlePointer(int type, int pointerXY) {
        return false;
    }

    /**
     * A null text skips every branch, so a cancelled input only clears the pending action and
     * restores the display.
     */
    public final void onResult(String text) {
        if(text != null) {
            String name = text.trim();
            // Proceeds only for a non-blank name that matches no default group or network name,
            // compared case-insensitively; for example "  Work " becomes "Work" and passes.
            if(name.compareTo("") != 0 && GroupsScreen.isReservedProtocol(name)) {
                switch(this.extraHeight) {
                    case 2:
                        // Creating a group needs a unique name; otherwise the duplicate message is
                        // shown instead.
                        if(StringTable.findGroup(name) == null) {
                            RosterGroup group = new RosterGroup(name);
                            group.setSorting(StringTable.getSettings().sortOnlineFirst, StringTable.getSettings().nimbuzzFirst);
                            // The new group goes just before the final entry of the shared list,
                            // then the member checklist opens for it in mode 1.
                            StringTable.getGroups().insertElementAt(group, StringTable.getGroups().size() - 1);
                            this.app.showGroupScreen(1, group);
                            break;
                        }

                        this.app.showMessage(3, null, StringTable.getString(((short)261)), this);
                        break;
                    case 13: synchronized (StringTable.class) { // a rebuild of the groups (StringTable.getGroups, refreshContacts) waits for the edit
                        // A duplicate counts only when the name changed, so confirming the current
                        // name unchanged is allowed.
                        if(!name.equals(this.group.name) && StringTable.findGroup(name) != null) {
                            this.app.showMessage(3, null, StringTable.getString(((short)261)), this);
                            break;
                        }

                        // The old name is kept because each member's group array still holds it
                        // and must be rewritten.
                        String oldName = this.group.name;
                        this.group.name = name;
                        Vector members = this.group.getMembers();
                        int count = members.size();
                        String[] jids = new String[count];
                        String[] names = new String[count];
                        String[][] groups = new String[count][];
                        // Every member is saved, not only changed ones; per member only the first
                        // array entry equal to the old name is replaced.
                        for(int i = 0; i < count; ++i) {
                            RosterItem item = ((RosterItem)members.elementAt(i));
                            jids[i] = item.bareJid;
                            names[i] = item.name;
                            for(int j = 0; j < item.groups.length; ++j) {
                                if(item.groups[j].equals(oldName)) {
                                    item.groups[j] = name;
                                    break;
                                }
                            }

                            groups[i] = item.groups;
                        }

                        App.saveContacts(jids, names, groups);
                        this.app.showMessage(3, null, StringTable.getString(((short)613)), this);
                        this.reset();
                        break;
                    }
                    default:
                        break;
                }
            }
            else {
                // Rejected names land here: one that matches a reserved name gets one message, and
                // one that is blank gets the other.
                switch(this.extraHeight) {
                    case 2:
                    case 13:
                        if(!GroupsScreen.isReservedProtocol(name)) {
                            this.app.showMessage(3, null, StringTable.getString(((short)262)), this);
                            break;
                        }

                        this.app.showMessage(3, null, StringTable.getString(((short)610)), this);
                        break;
                    default:
                        break;
                }
            }
        }

        this.extraHeight = -1;
        this.app.restoreDisplay();
    }

    /**
     * Receives the answer to the delete confirmation shown for action 14; any other pending action
     * just resets the screen.
     */
    public final void onCommand(int command) {
        this.app.closeDialog();
        switch(this.extraHeight) {
            // Deletes the group. Each member loses this group's name: with groups {"A","B","C"}
            // and group "B" the new array is {"A","C"}, while a member in this group alone gets
            // null.
            case 14: synchronized (StringTable.class) {
                Vector members = this.group.getMembers();
                int count = members.size();
                String[] jids = new String[count];
                String[] names = new String[count];
                String[][] groups = new String[count][];
                for(int i = 0; i < count; ++i) {
                    RosterItem item = ((RosterItem)members.elementAt(i));
                    jids[i] = item.bareJid;
                    names[i] = item.name;
                    if(item.groups.length >= 2) {
                        groups[i] = new String[item.groups.length - 1];
                        int kept = 0;
                        for(int j = 0; j < item.groups.length; ++j) {
                            if(!item.groups[j].equals(this.group.name)) {
                                groups[i][kept] = item.groups[j];
                                ++kept;
                            }
                        }
                        item.groups = groups[i];
                    }
                    else {
                        item.groups = null;
                    }
                }

                // After saving, the group leaves the shared list and the current group is updated
                // so the views showing it drop the deleted group.
                this.app.showMessage(3, null, StringTable.getString(((short)612)), this);
                App.saveContacts(jids, names, groups);
                StringTable.getGroups().removeElement(this.group);
                StringTable.updateGroup(StringTable.getCurrentGroup());
                this.reset();
                break;
            }
            default:
                this.reset();
                break;
        }

        this.extraHeight = -1;
    }

    /**
     * In mode 1, applies the checklist to the group membership; other modes ignore the select key.
     */
    public final void onSelectKey() {
        switch(this.mode) {
            case 1: synchronized (StringTable.class) {
                boolean done = true;
                if(this.contactList.getCheckedCount() > 0) {
                    // Action 12 (editing an existing group) shows a different progress message
                    // than a newly created group does.
                    if(this.extraHeight == 12) {
                        this.app.showMessage(3, null, StringTable.getString(((short)616)), this);
                    }
                    else {
                        this.app.showMessage(3, null, StringTable.getString(((short)615)), this);
                    }

                    Vector members = this.group.getMembers();
                    Vector selected = new Vector(this.contactList.getCheckedCount());
                    // Checked states are indexed like contacts, so checked[i] selects
                    // contacts.elementAt(i).
                    boolean[] checked = this.contactList.getCheckedStates();
                    for(int i = 0; i < checked.length; ++i) {
                        if(checked[i]) {
                            selected.addElement(this.contacts.elementAt(i));
                        }
                    }

                    // Members that were unchecked leave the group; the index only advances when nothing was removed
                    int index = 0;
                    Vector changed = new Vector(members.size());
                    while(index < members.size()) {
                        RosterItem item = ((RosterItem)members.elementAt(index));
                        if(selected.indexOf(item) == -1) {
                            // Removing the group name shrinks the array by one, as in delete; a
                            // member left with no other group gets null.
                            if(item.groups.length >= 2) {
                                int kept = 0;
                                String[] remaining = new String[item.groups.length - 1];
                                for(int j = 0; j < item.groups.length; ++j) {
                                    if(!item.groups[j].equals(this.group.name)) {
                                        remaining[kept] = item.groups[j];
                                        ++kept;
                                    }
                                }

                                item.groups = remaining;
                            }
                            else {
                                item.groups = null;
                            }

                            this.group.removeItem(item);
                            changed.addElement(item);
                            continue;
                        }

                        ++index;
                    }

                    // Newly checked contacts that were not members get the group name appended:
                    // {"A"} becomes {"A","G"} and null becomes {"G"}.
                    int selectedCount = selected.size();
                    for(int i = 0; i < selectedCount; ++i) {
                        RosterItem item = ((RosterItem)selected.elementAt(i));
                        if(members.indexOf(item) == -1) {
                            String[] updated;
                            if(item.groups != null) {
                                updated = new String[item.groups.length + 1];
                                System.arraycopy(item.groups, 0, updated, 0, item.groups.length);
                            }
                            else {
                                updated = new String[1];
                            }

                            updated[updated.length - 1] = this.group.name;
                            item.groups = updated;
                            this.group.addItem((Object)item);
                            changed.addElement(item);
                        }
                    }

                    // Only contacts whose membership actually changed are written back; with no
                    // change nothing is saved.
                    int changedCount = changed.size();
                    if(changedCount > 0) {
                        String[] jids = new String[changedCount];
                        String[] names = new String[changedCount];
                        String[][] groups = new String[changedCount][];
                        for(int i = 0; i < changedCount; ++i) {
                            RosterItem item = ((RosterItem)changed.elementAt(i));
                            jids[i] = item.bareJid;
                            names[i] = item.name;
                            groups[i] = item.groups;
                        }

                        App.saveContacts(jids, names, groups);
                    }
                }
                else {
                    // With nothing checked the screen stays in mode 1, showing a message and
                    // recording action 2.
                    this.extraHeight = 2;
                    this.app.showMessage(3, null, StringTable.getString(((short)202)), this);
                    done = false;
                }

                // Only after a completed edit does the screen switch back to the group list.
                if(done) {
                    this.mode = 2;
                    this.reset();
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds the group list rows and listEntries from the shared groups, then drops empty groups
     * from the shared list.
     */
    private void layoutSoftKeys() {
        this.setTitle(ContactsView.truncateText(this.titleFont, super.screenWidth, StringTable.getString(((short)192))));
        Vector groups = StringTable.getGroups();
        Vector emptyGroups = new Vector(groups.size());
        this.listEntries = new Vector(groups.size());
        // Non-group entries of the shared list are skipped.
        if(groups.size() > 0) {
            // Binary insertion keeps the groups sorted
            Vector sorted = new Vector(groups.size());
            for(int i = 0; i < groups.size(); ++i) {
                ContactBase entry = ((ContactBase)groups.elementAt(i));
                if((entry instanceof RosterGroup)) {
                    RosterGroup group = ((RosterGroup)entry);
                    if(sorted.size() != 0) {
                        int low = 0;
                        int high = sorted.size() - 1;
                        // Finds the first position whose group is not less than the new one, so
                        // ties go before equal entries. For example, inserting B into [A, C]:
                        // middle 0 compares greater so low becomes 1, middle 1 compares not
                        // greater so high becomes 0, and B is inserted at 1.
                        while(low <= high) {
                            int middle = (low + high) / 2;
                            if(group.compareGroups(((RosterGroup)sorted.elementAt(middle))) <= 0) {
                                high = middle - 1;
                            }
                            else {
                                low = middle + 1;
                            }
                        }

                        sorted.insertElementAt(group, low);
                    }
                    else {
                        sorted.addElement(group);
                    }
                }
            }

            for(int i = 0; i < sorted.size(); ++i) {
                RosterGroup group = ((RosterGroup)sorted.elementAt(i));
                int memberCount = group.size();
                // Empty ordinary groups get no row; special groups are listed even when empty.
                if(!group.isSpecialGroup() && memberCount == 0) {
                    emptyGroups.addElement(group);
                }
                else {
                    StringBuffer label = new StringBuffer(100);
                    Image icon;
                    // Permanent groups show the network icon and display name for their name;
                    // other groups show their own name with the all-icon or group icon.
                    if(group.isPermanent()) {
                        icon = Resources.getGatewayIcon(group.name);
                        label.append(Resources.getDisplayName(group.name));
                    }
                    else {
                        if(group.isSpecialGroup()) {
                            icon = GroupsScreen.allIcon;
                        }
                        else {
                            icon = GroupsScreen.groupIcon;
                        }

                        label.append(group.name);
                    }

                    // The label ends with active and total counts, e.g. "Work (2/5)".
                    label.append(" (");
                    label.append(group.countActive());
                    label.append("/");
                    label.append(memberCount);
                    label.append(")");
                    this.addItem(new CheckItem(0, 20, 1, 0, 2, 2, this, this.font, icon, null, null, label.toString()));
                    // Added right after its row so indexes stay aligned with the screen items.
                    this.listEntries.addElement(group);
                }
            }
        }

        this.canEdit = StringTable.isOnline();
        // Empty groups are removed only after both loops, so the shared list is not changed while
        // the rows are built.
        if(emptyGroups.size() != 0) {
            for(int i = 0; i < emptyGroups.size(); ++i) {
                StringTable.getGroups().removeElement(emptyGroups.elementAt(i));
            }
        }
    }

    public final void onLayoutChanged() {
        // Clearing thumbLength makes the scroll thumb size be worked out again for the new
        // content.
        super.thumbLength = -1;
        switch(this.mode) {
            case 1: {
                this.setTitle(ContactsView.truncateText(this.titleFont, super.screenWidth, StringTable.format(((short)534), this.group.name)));
                this.contactList = new CheckList(super.screenWidth, super.viewHeight, 4, this, 1, this.font);
                this.addItem(this.contactList);
                this.contactList.setTitle(StringTable.getString(((short)259)), this.font);
                // Every contact is listed; contacts on a network other than the literal default
                // key get that network's display name in brackets.
                this.contacts = StringTable.getContacts(false);
                int count = this.contacts.size();
                String[] labels = new String[count];
                for(int i = 0; i < count; ++i) {
                    RosterItem item = ((RosterItem)this.contacts.elementAt(i));
                    labels[i] = item.getDisplayName();
                    if(!item.network.equals("nimbuzz")) {
                        labels[i] = new StringBuffer().append(item.getDisplayName()).append(" (").append(Resources.getDisplayName(item.network)).append(")").toString();
                    }
                }

                this.contactList.setItems(labels);
                Vector members = this.group.getMembers();
                int memberCount = members.size();
                // Pre-checks current members; a member absent from the contact list is skipped.
                for(int i = 0; i < memberCount; ++i) {
                    RosterItem member = ((RosterItem)members.elementAt(i));
                    int position = this.contacts.indexOf(member);
                    if(position != -1) {
                        this.contactList.setChecked(position, true);
                    }
                }

                break;
            }
            case 2:
                this.layoutSoftKeys();
                break;
            default:
                break;
        }

        this.onMenuRefresh();
    }

    public final void onDialogActivated(MenuPanel dialog) {
        // The focused list entry becomes the target group before any action runs, including
        // actions from nested menus.
        if((this.listEntries.elementAt(this.focusedIndex) instanceof RosterGroup)) {
            this.group = ((RosterGroup)this.listEntries.elementAt(this.focusedIndex));
        }

        switch(dialog.scroll) {
            case 1:
                // Hides the group, leaves this screen and refreshes the group views.
                this.group.hidden = true;
                StringTable.updateGroup(this.group);
                this.app.goBack();
                App.refreshGroups();
                return;
            case 2:
                // Records action 2 so onResult creates a group from the entered name.
                this.extraHeight = 2;
                this.app.showTextInput(null, this, StringTable.getString(((short)535)), null, 25, 0x80000, false, null, null, false);
                return;
            // Chat submenu for the current group; both entries also need canEdit, and the chat
            // label changes when a chat with the group's name already exists.
            case 3: {
                RosterGroup current = StringTable.getCurrentGroup();
                if(current != null) {
                    App.getChatHandler().setItem((Object)current);
                    boolean hasGroupChat = current.hasGroupChat();
                    boolean hasResource = current.hasResourceItem();
                    ChatScreen chatMenu = (ChatScreen)App.getChatManager();
                    String chatLabel = StringTable.getString(((short)366));
                    if(chatMenu != null) {
                        if(ChatScreen.findByName(current.name) != null) {
                            chatLabel = StringTable.getString(((short)321));
                        }
                    }

                    MenuPanel[] items = new MenuPanel[2];
                    items[0] = new MenuPanel(7, chatLabel, null, this.canEdit && hasGroupChat, false);
                    items[1] = new MenuPanel(8, StringTable.getString(((short)357)), null, this.canEdit && hasResource, false);
                    this.pushMenuAlt(items, dialog);
                    return;
                }

                break;
            }
            case 4: {
                // The array starts at three fixed entries plus optional ones. With snapshots and
                // voice both available it holds five, with multi-send at 3 and call at 4; with
                // voice only it holds four and call goes to 3, which is why nextIndex advances.
                int extraCount = 1;
                boolean hasGroupChat = this.group.hasGroupChat();
                boolean showMultiSend = false;
                boolean showCall = false;
                boolean hasConnected = this.group.hasConnectedItem();
                if(this.app.snapshotsSupported) {
                    ++extraCount;
                    showMultiSend = true;
                }

                if(this.app.canRecordVoice() && hasConnected) {
                    showCall = true;
                    ++extraCount;
                }

                boolean hasAvailable = this.group.hasAvailableItem();
                ChatScreen chatMenu = (ChatScreen)App.getChatManager();
                String chatLabel = StringTable.getString(((short)366));
                if(chatMenu != null) {
                    if(ChatScreen.findByName(this.group.name) != null) {
                        chatLabel = StringTable.getString(((short)321));
                    }
                }

                int nextIndex = 3;
                MenuPanel[] items = new MenuPanel[extraCount + 2];
                items[0] = new MenuPanel(7, chatLabel, null, hasGroupChat, false);
                items[1] = new MenuPanel(8, StringTable.getString(((short)357)), null, hasConnected, false);
                items[2] = new MenuPanel(9, StringTable.getString(((short)532)), null, hasAvailable, false);
                if(showMultiSend) {
                    items[3] = new MenuPanel(10, StringTable.getString(((short)359)), null, hasAvailable, false);
                    ++nextIndex;
                }

                if(showCall) {
                    items[nextIndex] = new MenuPanel(11, StringTable.getString(((short)360)), null, this.group.hasResourceItem(), false);
                }

                this.pushSubDialog(items, dialog, null);
                return;
            }
            case 5:
                // Edit submenu: member editing needs canEdit, while rename and delete are always
                // enabled.
                this.pushSubDialog(new MenuPanel[]{new MenuPanel(12, StringTable.getString(((short)21)), null, this.canEdit, false),
                        new MenuPanel(13, StringTable.getString(((short)536)), null, true, false),
                        new MenuPanel(14, StringTable.getString(((short)15)), null, true, false)}, dialog, null);
                return;
            case 7:
                // Actions 7 and 8 start the chat handler, which onClearKey or case 3 pointed at
                // the group, in two different modes.
                ChatSession.currentMode = 1;
                App.getChatHandler().start();
                break;
            case 8:
                ChatSession.currentMode = 2;
                App.getChatHandler().start();
                return;
            case 9:
                // Records action 9 so the picker's answer reaches onSelectionConfirmed; special
                // groups use an app action instead of the picker.
                this.extraHeight = 9;
                this.app.setRecipients((RosterItem[])null);
                if(this.group.isSpecialGroup()) {
                    this.app.startAction(17, 1);
                    return;
                }

                new PhoneFiles(this).show();
                return;
            case 10: {
                if(this.group.isSpecialGroup()) {
                    this.app.startAction(18, 1);
                    return;
                }

                // Sends to the group's available contacts; special groups use an app action
                // instead.
                RosterItem[] available = this.group.getAvailableItems();
                this.app.openSendScreenWithRecipients(30, null, false, available, 1);
                return;
            }
            case 11:
                // For ordinary groups recording starts only if the check passes; special groups
                // use a separate check and an app action.
                if(!this.group.isSpecialGroup()) {
                    RosterItem[] available = this.group.getAvailableItems();
                    this.app.prepareVoiceMessage(available);
                    if(this.app.checkVoiceRecording(false)) {
                        this.app.startVoiceMessage(available);
                        return;
                    }

                    break;
                }

                if(this.app.checkVoiceRecording(true)) {
                    this.app.startAction(19, 1);
                    return;
                }

                break;
            case 12:
                // Opens the member checklist for this group with mode 1; onSelectKey reads action
                // 12 to pick its message.
                this.extraHeight = 12;
                this.app.showGroupScreen(1, this.group);
                return;
            case 13:
                this.extraHeight = 13;
                // The rename input is pre-filled with the current name; onResult reads action 13.
                this.app.showTextInput(null, this, StringTable.getString(((short)536)), this.group.name, 25, 0x80000, false, null, null, false);
                return;
            case 14:
                this.extraHeight = 14;
                // A confirmation prompt whose answer reaches onCommand with action 14.
                this.app.showMessage(7, null, StringTable.format(((short)258), this.group.name), this);
                return;
            default:
                break;
        }
    }

    /**
     * In list mode, opens the context menu for the focused group and points the chat handler at
     * it.
     */
    public final void onClearKey() {
        switch(this.mode) {
            case 2: {
                ContactBase entry = ((ContactBase)this.listEntries.elementAt(this.focusedIndex));
                if((entry instanceof RosterGroup)) {
                    MenuPanel[] items = new MenuPanel[4];
                    RosterGroup group = ((RosterGroup)entry);
                    App.getChatHandler().setItem(entry);
                    boolean isDefault = entry.name.equals(StringTable.getString(((short)257)));
                    String displayName = Resources.getDisplayName(entry.name);
                    items[0] = new MenuPanel(1, StringTable.format(((short)332), displayName), null, true, false);
                    items[1] = new MenuPanel(false);
                    // Group actions need a non-permanent group with active members; editing needs
                    // a non-permanent group not named with the default group name.
                    boolean enabled = !group.isPermanent() && group.countActive() > 0;
                    items[2] = new MenuPanel(4, StringTable.getString(((short)585)), null, enabled, true);
                    enabled = !isDefault && !group.isPermanent();
                    items[3] = new MenuPanel(5, StringTable.getString(((short)343)), null, enabled, true);
                    this.pushDialog(MenuPanel.newList(items, this, this, displayName));
                }

                break;
            }
            default:
                break;
        }
    }

    public final void onMenuRefresh() {
        switch(this.mode) {
            case 1:
                super.setLeftLabel(StringTable.getString(((short)42)));
                super.setRightLabel(StringTable.getString(((short)8)));
                break;
            case 2:
                // The main menu is set only while online; offline, only the right label changes.
                if(this.canEdit) {
                    MenuPanel[] items = new MenuPanel[3];
                    items[0] = new MenuPanel(2, StringTable.getString(((short)310)), null, this.canEdit, false);
                    items[1] = new MenuPanel(false);
                    boolean hasGroupChat = StringTable.getCurrentGroup().hasGroupChat();
                    boolean hasResource = StringTable.getCurrentGroup().hasResourceItem();
                    String chatLabel = StringTable.getString(((short)13));
                    // The chat entry needs the current group to have a group chat or a resource
                    // item.
                    items[2] = new MenuPanel(3, chatLabel, null, this.canEdit && (hasGroupChat || hasResource), true);
                    super.setMainMenuItems(items);
                    super.setLeftLabel(StringTable.getString(((short)38)));
                }

                super.setRightLabel(StringTable.getString(((short)6)));
                return;
            default:
                break;
        }
    }

    public final void onOptionKey() {
        switch(this.mode) {
            case 1:
                // Leaving the member editor discards a group left with no members, such as a newly
                // created one where nobody was picked.
                if(this.group.size() == 0) {
                    StringTable.getGroups().removeElement(this.group);
                }

                this.mode = 2;
                this.reset();
                return;
            case 2:
                this.app.goBack();
                break;
            default:
                break;
        }
    }

    private void finishRefresh() {
        // Icons are loaded only for list mode, since only that mode draws group rows.
        super.showHint = true;
        switch(this.mode) {
            case 2:
                GroupsScreen.allIcon = Resources.loadIcon("all");
                GroupsScreen.groupIcon = Resources.loadIcon("groupchat");
                break;
            default:
                break;
        }
    }

    public final void onServiceEvent(Contact serviceId, StatusInfo status, int code) {
        // Only list mode reacts; events 2 and 3 rebuild the group list.
        if(this.mode == 2) {
            switch(code) {
                case 2:
                case 3:
                    this.refreshContacts();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The transfer and paint callbacks below are left empty.
     */
    public final void onDataSent(byte[] data) {
    }

    public final void onError(Exception error) {
    }

    public final void onErrorWithRetry(Exception error, boolean recoverable) {
    }

    public final void onSelectionConfirmed(int label, Vector v) {
        this.app.closeDialog();
        switch(this.extraHeight) {
            // Only the picker started by action 9 is handled; result label 3 sets the confirmed
            // flag passed on with the group's available contacts.
            case 9: {
                boolean confirmed;
                if(label != 3) {
                    confirmed = false;
                }
                else {
                    confirmed = true;
                }

                RosterItem[] available = this.group.getAvailableItems();
                this.app.openSendScreenWithRecipients(0, v, confirmed, available, 1);
                break;
            }
            default:
                break;
        }
    }

    public final void onCancel(int reason) {
        this.app.closeDialog();
    }

    public final void onTimeout(int reason) {
    }

    public final void onItemsReceived(Feature[] items) {
    }

    public final void paintContent(MirroredGraphics g) {
    }

    public final void onBytesReceived(byte[] data, long timestamp) {
    }

    public final void recalcContentLength() {
    }

    public final void clearDialogs() {
    }

    /**
     * Both constructors register with StringTable for service events and load list-mode icons.
     */
    public GroupsScreen(int mode, RosterGroup group) {
        this.mode = mode;
        this.group = group;
        StringTable.addListener(this);
        this.finishRefresh();
    }

    public GroupsScreen(int mode) {
        this.mode = mode;
        StringTable.addListener(this);
        this.finishRefresh();
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setGroup(RosterGroup group) {
        this.group = group;
    }

    private void refreshContacts() {
        synchronized(StringTable.class) { // the lock the group edits hold
            // Items are cleared first because layoutSoftKeys only appends rows, and focus is
            // refreshed after the row count changes.
            super.clearItems();
            this.layoutSoftKeys();
            super.refreshFocus();
        }
    }

    /**
     * In member mode scrolling and content length come from the checklist once it exists.
     */
    public final int getScrollOffset() {
        switch(this.mode) {
            case 1:
                if(this.contactList != null) {
                    return this.contactList.getScrollOffset();
                }

                return super.getScrollOffset();
            default:
                return super.getScrollOffset();
        }
    }

    public final int getContentLength() {
        switch(this.mode) {
            case 1:
                if(this.contactList == null) {
                    return super.getContentLength();
                }

                return this.contactList.getContentLength();
            default:
                return super.getContentLength();
        }
    }

    // Returns true when the name matches none of the default group or network names
    private static boolean isReservedProtocol(String protocol) {
        // Lowercasing both sides makes the comparison ignore case, so "WORK" clashes with a
        // reserved "work".
        String lower = protocol.toLowerCase();
        if(!lower.equals(StringTable.getString(((short)257)).toLowerCase()) && !lower.equals(Resources.getDisplayName("aim").toLowerCase())
                && !lower.equals(Resources.getDisplayName("buzzaa").toLowerCase()) && !lower.equals(Resources.getDisplayName("voipnim").toLowerCase())
                && !lower.equals(Resources.getDisplayName("google").toLowerCase()) && !lower.equals(Resources.getDisplayName("gtalk").toLowerCase())
                && !lower.equals(Resources.getDisplayName("icq").toLowerCase()) && !lower.equals(Resources.getDisplayName("live").toLowerCase())
                && !lower.equals(Resources.getDisplayName("nimbuzz").toLowerCase()) && !lower.equals(Resources.getDisplayName("yahoo").toLowerCase())
                && !lower.equals(Resources.getDisplayName("skype").toLowerCase()) && !lower.equals(Resources.getDisplayName("hyves").toLowerCase())
                && !lower.equals(Resources.getDisplayName("gadugadu").toLowerCase()) && !lower.equals(Resources.getDisplayName("myspace").toLowerCase())
                && !lower.equals(Resources.getDisplayName("fb").toLowerCase()) && !lower.equals(Resources.getDisplayName("twitter").toLowerCase())) {
            return true;
        }

        return false;
    }
}
