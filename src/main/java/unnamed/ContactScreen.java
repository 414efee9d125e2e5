/*
 * A multi-mode roster screen: the integer screenType passed to a constructor chooses which items
 * onLayoutChanged builds, how onMenuRefresh labels the soft keys, and what the select, option and
 * clear keys do, mostly by sending subscription, roster, invite or privacy requests through App
 * and StringTable. Modes 2 and 3 form a two-step flow on one instance: the network list stores the
 * focused network key in the static protocol field and switches itself to the address form, and
 * the option key switches it back. Check-list modes keep the visible rows in the same order as the
 * contacts vector or the contactItems array, so a checked index maps straight back to a roster
 * item. Dialog callbacks either close the dialog or leave the screen, depending on the mode and on
 * whether a submission has happened. The static fields protocol, enabledProtocols and
 * contactPicker are shared by every instance.
 */
package unnamed;

import com.chat.roster.Contact;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Implements three listener interfaces so that it can receive screen, prompt and event callbacks;
 * the many empty or false-returning overrides further down exist only to satisfy those interfaces.
 */
public final class ContactScreen
        extends BaseScreen
        implements ScreenListener, PromptListener, EventListener {

    /**
     * Network key chosen on the mode 2 list and read by the mode 3 form. It is static, so it
     * survives reset() and is shared by all instances. It must be set before mode 3 is laid out,
     * labelled or submitted, because isKnownProtocol and the equals calls there dereference it.
     */
    private static String protocol;
    /**
     * Mode selector read by every switch in the class; modes 2 and 3 reassign it at runtime
     * (onClearKey sets 3, onOptionKey sets 2), so any new mode needs a case in each switch that
     * should handle it.
     */
    private int screenType;
    /**
     * Roster items supplied by the caller for modes 6, 10 and 11. The check list rows in those
     * modes are built in this array's order, so checked index i always refers to contactItems[i].
     */
    private RosterItem[] contactItems;
    /**
     * When non-null, accepting or declining in mode 1 switches this controller to view 1 instead
     * of navigating back.
     */
    private App parentController;
    /**
     * Becomes true only after mode 5 has sent the picked contacts; onTimeout, onCommand and
     * onCancel then leave the screen instead of merely closing the dialog.
     */
    private boolean submitted;
    private TextInputField nicknameField;
    private TextInputField addressField;
    /**
     * Roster items backing contactList in modes 5, 7, 8, 17, 18 and 19; row i of the list was
     * built from element i, which getSelectedContacts and onSelectKey rely on when they map
     * checked states back to items.
     */
    private Vector contacts;
    private CheckList contactList;
    /**
     * Network keys in the same order as the rows added in mode 2, so
     * protocols.elementAt(focusedIndex) yields the key of the focused row.
     */
    private Vector protocols = null;
    /**
     * Holds the new row only while addProtocolItem runs; it is cleared right after the row is
     * added.
     */
    private CheckItem tempItem = null;
    /**
     * Row that was focused when the list was left for the address form; mode 2 scrolls back to it
     * once on rebuild and then resets it to -1.
     */
    private int pendingProtocolIndex = -1;
    /**
     * Used only when mode 1 declines: true sends the user straight back instead of checking for
     * outstanding requests.
     */
    private boolean readOnly = false;
    /**
     * Caller data: in modes 13 and 15 a Vector of String arrays whose element 1 is the row label;
     * in mode 20 a Vector handed to the picker. In mode 20 a non-null value also enables the first
     * three menu actions and the hint.
     */
    private Object initialData;
    private CheckList groupList;
    private CheckItem nimbuzzItem;
    /**
     * Screen shown after a mode 1 decline while requests remain; -1 means screen 8 is shown
     * instead.
     */
    private int pendingIndex = -1;
    /**
     * Passed through to the send screen in modes 17 and 18; on the option key, value 1 opens menu
     * 2 instead of going back.
     */
    private int actionType = -1;

    public final int getScreenType() {
        return screenType;
    }

    /**
     * Sets both soft key labels from string table ids for the current mode. Cases that return set
     * both labels themselves; cases that break hand rightText to the single setRightLabel at the
     * end, so a break that leaves rightText null clears the right label. Modes without a case
     * return at once and keep their previous labels.
     */
    public final void onMenuRefresh() {
        String rightText = null;
        switch (screenType) {
            default:
                return;
            case 3:
                // Mode 3 with a network that is neither linked nor the home network gets labels 41
                // and 68 and nothing else; a linked known network gets 6 and 42; a linked but
                // unknown network falls to the break and gets only right label 6, with the left
                // label untouched.
                if (enabledProtocols == null
                    || !enabledProtocols.containsKey(protocol)) {
                    if (!protocol.equals("nimbuzz")) {
                        setRightLabel(StringTable.get((short) 41));
                        setLeftLabel(StringTable.get((short) 68));
                        return;
                    }
                }
                if (isKnownProtocol()) {
                    setRightLabel(StringTable.get((short) 6));
                    setLeftLabel(StringTable.get((short) 42));
                    return;
                } else {
                    rightText = StringTable.get((short) 6);
                    break;
                }
            case 8:
                setRightLabel(StringTable.get((short) 8));
                setLeftLabel(StringTable.get((short) 42));
                return;
            case 13:
            case 15:
                rightText = StringTable.get((short) 6);
                break;

            case 17:
            case 18:
            case 19:
                setRightLabel(StringTable.get((short) 6));
                // The left label appears only when there is at least one contact to check; with no
                // contacts the left key is cleared because selecting would have nothing to act on.
                if (contacts != null && !contacts.isEmpty()) {
                	setLeftLabel(StringTable.get((short) 40));
                } else {
                	setLeftLabel(null);
                }
                return;
            case 7:
                setRightLabel(StringTable.get((short) 8));
                if (contacts != null && !contacts.isEmpty()) {
                	setLeftLabel(StringTable.get((short) 40));	
                } else {
                	setLeftLabel(null);
                }
                return;
            case 5:
            case 11:
                setRightLabel(StringTable.get((short) 8));
                setLeftLabel(StringTable.get((short) 42));
                return;
            case 1:
                setLeftLabel(StringTable.get((short) 1));
                rightText = StringTable.get((short) 18);
                break;
            case 2:
                rightText = StringTable.get((short) 8);
                break;
            case 6:
            case 4:
                setRightLabel(StringTable.get((short) 8));
                setLeftLabel(StringTable.get((short) 42));
                return;

            case 10:
                setLeftLabel(StringTable.get((short) 42));
                return;

            // Builds the picker menu. The first arguments 1 to 4 match the cases handled in
            // onDialogActivated. The first three entries are enabled only when initialData was
            // supplied, while the fourth is always enabled; the right label follows the same rule
            // and is cleared when initialData is null.
            case 20:
                MenuPanel[] menuActions = new MenuPanel[4];
                boolean hasSetCheckedItems = initialData == null ? false : true;

                menuActions[0] = new MenuPanel(
                    1,
                    StringTable.get((short) 50),
                    null, hasSetCheckedItems, false);

                menuActions[1] = new MenuPanel(
                    2,
                    StringTable.get((short) 19),
                    null, hasSetCheckedItems, false);

                menuActions[2] = new MenuPanel(
                    3,
                    StringTable.get((short) 646),
                    null, hasSetCheckedItems, false);

                menuActions[3] = new MenuPanel(
                    4,
                    StringTable.get((short) 6), null, true, false);

                setMainMenuItems(menuActions);
                setLeftLabel(StringTable.get((short) 38));
                rightText = hasSetCheckedItems ? StringTable.get((short) 2) : null;
                break;
        }
        setRightLabel(rightText);
    }

    /**
     * Builds the item tree for the current mode and always finishes with onMenuRefresh, so the
     * soft key labels match the content that was just added. Modes without a case add nothing but
     * are still relabelled.
     */
    public final void onLayoutChanged() {
        switch (screenType) {
            default:
                break;
            case 3:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 517)));
                // Reloads the linked-service table before testing it here; onMenuRefresh and
                // onSelectKey read the same static table afterwards, so they see this refreshed
                // copy.
                enabledProtocols = StringTable.linkedServices();
                
                String linkTitle = Resources.getDisplayName(protocol);
                ImageTextItem imageTextItem = new ImageTextItem(2,
                    20, 4,
                    0, 0, 0,
                    this,
                    Resources.getGatewayIcon(protocol),
                    ContactsView.truncateText(titleFont, screenWidth, linkTitle),
                    titleFont);

                addItem(imageTextItem);
                // Three outcomes: a linked or home network that is also known gets the address
                // form; a linked or home network that isn't known gets only message 206 with the
                // hint off; any other network gets message 174 with the hint off. The && binds
                // before ||, so the home network passes even when it is absent from the table.
                if (enabledProtocols != null && enabledProtocols.containsKey(protocol)
                    || protocol.equals("nimbuzz")) {
                    if (isKnownProtocol()) {
                        String linkDescription = Resources.getStatusText(linkTitle);
                        String descriptionFields[] = {
                            linkDescription, linkTitle
                        };
                        WrappedTextItem textItem = new WrappedTextItem(
                            0,
                            20, 4,
                            0,
                            2, 2,
                            this,
                            StringTable.format((short) 173,
                                          descriptionFields),
                            font);
                        addItem(textItem);
                        // Pre-fills the address field: the status text gets a ':' appended, then
                        // everything up to and including its first space is dropped. For example
                        // "Add user" becomes "Add user:" and then "user:". With no space, indexOf
                        // gives -1, the start is 0 and the whole string is kept.
                        String jid = new StringBuffer().append(
                            Resources.getStatusText(linkTitle)).append(":").toString();
                        jid = jid.substring(Resources.getStatusText(linkTitle).indexOf(" ") + 1);
                        addressField = new TextInputField(
                            0, 20, 
                            4,
                            0,
                            2, 2,
                            this,
                            font, 524288, 50, jid);
                        addItem(addressField);
                        // Formats string 679 with the network's default account, then shows it in
                        // grey below the field.
                        String defaultAccount = StringTable.format((short) 679,
                            Resources.getDefaultAccount(linkTitle));
                            
                        // The home network adds a line with the server domain before the grey
                        // account line; other networks show only the grey line, built with a
                        // different first constructor argument.
                        if (protocol.equals("nimbuzz")) {
                            textItem = new WrappedTextItem(
                                0,
                                20, 8,
                                0, 2, 2,
                                this,
                                StringTable.format((short) 172,
                                StringTable.getDomain()), font);

                            addItem(textItem);

                            textItem = new WrappedTextItem(
                                0, 
                                20, 
                                8,
                                0, 2, 2,
                                this,
                                defaultAccount,
                                font);
                            textItem.textColor = 0x999999;
                            addItem(textItem);
                        } else {
                            textItem = new WrappedTextItem(2,
                                20, 8, 0,
                                2, 2,
                                this,
                                defaultAccount, font);
                            textItem.textColor = 0x999999;
                            addItem(textItem);
                        }
                    } else {
                        showHint = false;
                        WrappedTextItem textItem = new WrappedTextItem(
                            0,
                            20, 4, 0,
                            2, 2,
                            this, 
                            StringTable.format((short) 206,
                            linkTitle), font);
                        addItem(textItem);
                    }
                } else {
                	showHint = false;
                    addItem(new WrappedTextItem(
                        0, 
                        20, 4, 
                        0,
                        2, 2,
                        this, 
                        StringTable.format((short) 174,
                            Resources.getDisplayName(protocol)), font));
                }
                break; }

            // Network list: the home network row is added first with state 4, then every supported
            // service except one excluded key with state 0. Each call to addProtocolItem also
            // appends the key to protocols, which keeps rows and keys aligned.
            case 2:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 517)));
                protocols = new Vector(20);
                addProtocolItem("nimbuzz", 4);
                Vector vector = Resources.getSupportedServices();
                enabledProtocols = StringTable.linkedServices();
                if (vector != null) {
                    for (int i = 0; i < vector.size(); i++) {
                        // The excluded key is compared with equals on the raw element, while rows
                        // are added with its toString value.
                        if (!vector.elementAt(i).equals("twitter")) {
                            addProtocolItem(vector.elementAt(i).toString(),
                            0);
                        }
                    }
                }
                // After a return from the address form, focus goes back to the row that was
                // chosen, and the index is cleared so later rebuilds start at the top.
                if (pendingProtocolIndex != -1) {
                    scrollToItem(pendingProtocolIndex);
                    pendingProtocolIndex = -1;
                }
                break; }

            // Request screen for one contact: it shows the JID, a fixed description and, for home
            // network contacts, a link row that onClearKey opens as a profile.
            case 1:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 524)));
                String jid = contact.bareJid;
                int atIndex = -1;
                if(jid.indexOf("%") != -1)
                {
            		atIndex = jid.indexOf("@");
            		if(atIndex != -1)
            		{
            			jid = jid.substring(0, atIndex).replace('%', '@');
            		}
                }
                WrappedTextItem usernameTextItem = new WrappedTextItem(0,
                    20, 4, 0,
                    2, 2,
                    this, 
                    jid,
                    titleFont);
                addItem(usernameTextItem);

                WrappedTextItem descriptionItem = new WrappedTextItem(0,
                    20, 4, 0,
                    2, 2,
                    this,
                    StringTable.get((short) 171),
                    font);
                addItem(descriptionItem);
                if (contact.network.equals("nimbuzz")) {

                    nimbuzzItem = new CheckItem(
                        0,
                        20,
                        6, 
                        0,
                        4, 2, 
                        this,
                        Resources.createFont(font.getFace(),
                           4,
                           font.getSize()), null, null, null, StringTable.get((short) 371));

                    // Marked as a link and drawn with a derived font style so it stands apart from
                    // plain text; showHint is then turned on even though layoutSoftKeys turned it
                    // off for mode 1.
                    nimbuzzItem.asLink = true;
                    addItem(nimbuzzItem);
                    showHint = true;
                }
                break; }

            // Contact details: an editable nickname field pre-filled with the stored name, then
            // labelled sections for resources, JID, network, groups, subscription and presence.
            // Nothing is added when contact is null, apart from the title.
            case 4:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 520)));
                if (contact != null) {
                    Vector vector = null;

                    String key = null;
                    if (contact.session != null) {
                        vector = contact.session.getResources();
                    }
                    // Subscription text: type 2 gives string 216, 1 gives 218, 3 gives 215, and
                    // any other value gives 217.
                    if (contact.subscriptionType == 2) {
                        key = StringTable.get((short) 216);
                    } else
                    if (contact.subscriptionType == 1) {
                        key = StringTable.get((short) 218);
                    } else
                    if (contact.subscriptionType == 3) {
                        key = StringTable.get((short) 215);
                    } else {
                        key = StringTable.get((short) 217);
                    }
                    Font font = this.font;
                    String text = StringTable.get((short) 175);
                    Font titleFont = this.titleFont;
                    nicknameField = new TextInputField(
                        0, 20, 
                        4,
                        0,
                        2, 2,
                        this,
                        font, 524288, 100, text);
                    addItem(nicknameField);
                    if (contact.name != null) {
                        nicknameField.setText(contact.name);
                    }
                    // The resource section appears only when the contact has a session. An empty
                    // resource list shows string 205; otherwise each resource gets one "- name
                    // (state)" line.
                    if (vector != null) {
                        String capabilitiesText = null;
                        WrappedTextItem capabilitiesItem = new WrappedTextItem(
                            0,
                            20, 4,
                            0,
                            2, 2,
                            this, 
                            new StringBuffer()
                                .append(StringTable.get((short) 199))
                                .append(":")
                                .toString(),
                            titleFont);
                        addItem(capabilitiesItem);
                        int count = vector.size();
                        if (count == 0) {
                            capabilitiesText = StringTable.get((short) 205);
                            WrappedTextItem textItem = new WrappedTextItem(
                                0,
                                20, 4,
                                0,
                                2, 2,
                                this,
                                capabilitiesText,
                                font
                            );
                            addItem(textItem);
                        } else {
                            for (int i = 0; i < count; i++) {
                                TaskWatcher capabilityType = (TaskWatcher)vector.elementAt(i);
                                String elementName = null;
                                // Two resource type names are replaced by fixed strings 210 and
                                // 211; any other resource shows its own name.
                                if (capabilityType.containsType("nimbuzz-mobile")) {
                                    elementName = StringTable.get((short) 210);
                                } else
                                if (capabilityType.containsType("nimbuzz-web"))
                                 {
                                    elementName = StringTable.get((short) 211);
                                } else {
                                    elementName = capabilityType.name;
                                }
                                String status = "- " + elementName + " (";
                                String suffixString = "unknown";
                                // Per-resource state is shown only for subscription types 3 and 1;
                                // otherwise the literal "unknown" stays. For example major 2 with
                                // minor 3 gives "- name (" + string 190 + ")", and major 5 gives
                                // string 219.
                                if (contact.subscriptionType == 3 ||
                                    contact.subscriptionType == 1) {
                                    switch (capabilityType.major) {
                                        default:
                                            suffixString = StringTable.get((short) 219);
                                            break;

                                        case 7:
                                        case 2:
                                            switch (capabilityType.minor) {
                                                default:
                                                    suffixString = StringTable.get((short) 208);
                                                    break;

                                                case 2:
                                                    suffixString = StringTable.get((short) 176);
                                                    break;

                                                case 3:
                                                    suffixString = StringTable.get((short) 190);
                                                    break;

                                                case 4:
                                                    suffixString = StringTable.get((short) 189);
                                                    break;
                                            }
                                            break;

                                        case 3:
                                            suffixString = StringTable.get((short) 207);
                                            break;
                                    }
                                }
                                WrappedTextItem textItem = new WrappedTextItem(
                                    0,
                                    20, 4,
                                    0,
                                    2, 2,
                                    this,
                                    status + suffixString + ")",
                                    font);
                                addItem(textItem);
                            }
                        }
                    }
                    WrappedTextItem labelItem = new WrappedTextItem(
                        0,
                        20, 4,
                        0,
                        2, 2,
                        this,
                        new StringBuffer()
                            .append(StringTable.get((short) 184))
                            .append(":")
                            .toString(), titleFont);
                    addItem(labelItem);
                    String jid = null;
                    // For a JID on a service domain, the part before the first '@' is kept and its
                    // '%' becomes '@', undoing the escaping that onSelectKey applies when a
                    // gateway contact is added; other JIDs are shown as they are.
                    if(Contact.hasServiceDomain(contact.bareJid))
                    {
                    	int atIndex2 = contact.bareJid.indexOf("@");
                    	jid = contact.bareJid.substring(0, atIndex2).replace('%', '@');
                    }
                    else
                    {
                    	jid = contact.bareJid;
                    }
                    labelItem = new WrappedTextItem(
                        0,
                        20, 4,
                        0,
                        2, 2,
                        this,
                        jid, 
                        font);
                    addItem(labelItem);
                    labelItem = new WrappedTextItem(
                        0, 
                        20, 4, 
                        0,
                        2, 2,
                        this,
                        new StringBuffer()
                            .append(StringTable.get((short) 201))
                            .append(":")
                            .toString(), titleFont);
                    addItem(labelItem);
                    labelItem = new WrappedTextItem(
                        0, 
                        20, 4, 
                        0,
                        2, 2,
                        this,
                        Resources.getDisplayName(contact.network), font);
                    addItem(labelItem);
                    labelItem = new WrappedTextItem(
                        0, 
                        20, 4, 
                        0,
                        2, 2,
                        this,
                        new StringBuffer()
                            .append(StringTable.get((short) 192))
                            .append(":")
                            .toString(), titleFont);
                    addItem(labelItem);
                    // A null group array shows string 205; an empty array shows no lines under the
                    // group label.
                    if (contact.groups != null) {
                        for (int i = 0; i < contact.groups.length; i++) {
                            labelItem = new WrappedTextItem(
                                0, 
                                20, 4, 
                                0,
                                2, 2,
                                this,
                                new StringBuffer()
                                    .append("- ")
                                    .append(contact.groups[i])
                                    .toString(), font);
                            addItem(labelItem);
                        }
                    } else {
                        labelItem = new WrappedTextItem(
                            0, 
                            20, 4, 
                            0,
                            2, 2,
                            this,
                            StringTable.get((short) 205), font);
                        addItem(labelItem);
                    }
                    labelItem = new WrappedTextItem(
                        0, 
                        20, 4, 
                        0,
                        2, 2, 
                        this, 
                        new StringBuffer()
                            .append(StringTable.get((short) 524))
                            .append(":")
                            .toString(), titleFont);
                    addItem(labelItem);
                    labelItem = new WrappedTextItem(
                        0, 
                        20, 4, 
                        0,
                        2, 2,
                        this, 
                        key, font);
                    addItem(labelItem);

                    labelItem = new WrappedTextItem(
                        0, 
                        20, 4, 
                        0,
                        2, 2,
                        this, 
                        new StringBuffer()
                            .append(StringTable.get((short) 362))
                            .append(":")
                            .toString(), titleFont);
                    addItem(labelItem);
                    // Presence text defaults to string 219 and changes only for subscription types
                    // 3 and 1. The session state, when there is a session, replaces the contact's
                    // own presence level; for example state 5 gives string 207 and an unmatched
                    // state keeps 219.
                    String linkDescription = StringTable.get((short) 219);
                    if (contact.subscriptionType == 3 ||
                        contact.subscriptionType == 1) {
                        int state = contact.getPresenceLevel();
                        if (contact.session != null) {
                            state = contact.session.getState();
                        }
                        switch (state) {
                            default:
                                break;
                            case 5:
                                linkDescription = StringTable.get((short) 207);
                                break;
                            case 2:
                                linkDescription = StringTable.get((short) 176);
                                break;

                            case 4:
                                linkDescription = StringTable.get((short) 189);
                                break;
                            case 3:
                                linkDescription = StringTable.get((short) 190);
                                break;
                            case 1:
                                linkDescription = StringTable.get((short) 208);
                                break;
                            case 0:
                                linkDescription = StringTable.get((short) 219);
                                break;
                        }
                    }
                    labelItem = new WrappedTextItem(
                        0,
                        20, 4,
                        0,
                        2, 2,
                        this, 
                        linkDescription, font);
                    addItem(labelItem);
                }
                break; }
                
            // Send-contacts picker: the list offers every other home network contact; the selected
            // ones are sent to the contact this screen was opened for.
            case 5:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 525)));
                String selectableText = null;
                submitted = false;
                contacts = StringTable.getContacts(false);
                // Without a stored contact list no check list is created and the hint is turned
                // off.
                if (contacts == null) {
                    showHint = false;
                    break;
                }
                contactList = new CheckList(screenWidth, viewHeight, 4, this, 1,
                                            font);
                addItem(contactList);
                selectableText = StringTable.format((short) 212,
                                                  contact.getDisplayName());

                contactList.setTitle(selectableText,
                                       font);
                // Removes, in place, the target contact and every contact on another network. The
                // index advances only when nothing was removed, because removal shifts the next
                // element into slot i. For example [A, target, B on another network] keeps A at 0,
                // removes target, then removes B, which has moved to slot 1, leaving [A].
                int i = 0;
                for (; i < contacts.size();) {
                    RosterItem rosterItem = (RosterItem) contacts.elementAt(i);
                    if (rosterItem.equals(contact) || rosterItem.network.compareTo("nimbuzz") != 0) {
                        contacts.removeElementAt(i);
                    } else {
                        i++;
                    }
                }
                String checkTextList[] = new String[contacts.size()];
                int contactsSize = contacts.size();
                for (i = 0; i < contactsSize; i++) {
                    checkTextList[i] = ((RosterItem) contacts.elementAt(i)).getDisplayName();
                }
                contactList.setItems(checkTextList);
                break; }

            // Every item in contactItems is shown as "name (jid)" and starts checked, so the
            // select key acts on all of them unless some are unchecked.
            case 6:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 521)));
                contactList = new CheckList(screenWidth, viewHeight, 4, this, 1,
                                            font);
                addItem(contactList);
                int i = 0;
                String s = StringTable.format((short) 187, 
                                                   contact.getDisplayName());

                contactList.setTitle(s, font);
                String items[] = new String[contactItems.length];
                for (; i < contactItems.length; i++) {
                    items[i] = new StringBuffer()
                            .append(contactItems[i].getDisplayName())
                            .append(" (")
                            .append(contactItems[i].bareJid)
                            .append(")")
                            .toString();
                }

                contactList.setItems(items);
                contactList.setAllChecked(true);
                break; }

            // These four modes share one layout and differ only in list title, empty-list text and
            // the filter that loadContacts applies: mode 7 uses filter 0, modes 17 and 18 use 1,
            // and mode 19 uses 2.
            case 7:
            case 17:
            case 18:
            case 19:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 519)));
                String label = null;
                String text = null;
                int listType = 0;
                switch (screenType) {
	                case 7:
	                	label = StringTable.get((short) 180);
	                	text = StringTable.get((short) 791);
	                	listType = 0;
	                	break;
	                case 17:
	                	label = StringTable.get((short) 179);
	                	text = StringTable.get((short) 398);
	                	listType = 1;
	                	break;
	                case 18:
	                	label = StringTable.get((short) 181);
	                	text = StringTable.get((short) 398);
	                	listType = 1;
	                	break;
	                case 19:
	                	label = StringTable.get((short) 182);
	                	text = StringTable.get((short) 791);
	                	listType = 2;
	                	break;
                	default:
                		break;
                }
                // Must run before showGroups, which reads the contacts vector that loadContacts
                // has just rebuilt.
                loadContacts(listType);
                
                showGroups(label, text);
                break; }

            // Lists the entries of initialData, which must be a non-null Vector of String arrays;
            // element 1 of each array is shown as the row label.
            case 13:
            case 15:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 518)));

                Vector supportedEvents = (Vector) initialData;

                groupList = new CheckList(screenWidth, viewHeight, 4, this,
                                            3, font);
                addItem(groupList);
                String eventLabels[] = new String[supportedEvents.size()];
                for (int i = 0; i < supportedEvents.size(); i++) {
                    String entry[] = (String[]) supportedEvents.elementAt(i);
                    eventLabels[i] = entry[1];
                }

                groupList.setItems(eventLabels);
                break; }

            // Group chat picker: stored contacts are narrowed by filterContacts with the feature
            // string shown. Contacts on another network get their network name in parentheses so
            // that names from different networks can be told apart.
            case 8:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 519)));
                contacts = StringTable.getContacts(false);
                if (contacts == null) {
                    showHint = false;
                    break;
                }
                contacts = ContactsView.filterContacts(
                    contacts, true, 
                    new String[]{ "groupchat-v1" }, true);
                int count = contacts.size();
                // When no contact passes the filter no list is added, although contacts stays as
                // the empty filtered vector.
                if (count > 0) {
                    int i = 0;
                    String checkTextList[] = new String[count];
                    for (; i < count; i++) {
                        RosterItem rosterItem = (RosterItem) contacts.elementAt(i);
                        checkTextList[i] = rosterItem.getDisplayName();
                        if (!rosterItem.network.equals("nimbuzz")) {
                            checkTextList[i] = new StringBuffer()
                                .append(rosterItem.getDisplayName())
                                .append(" (")
                                .append(Resources.getDisplayName(rosterItem.network))
                                .append(")")
                                .toString();
                        }
                    }
                    contactList = new CheckList(screenWidth, viewHeight, 4, this, 1,
                                                font);
                    
                    addItem(contactList);
                    String linkTitle = StringTable.get((short) 178);
                    

                    contactList.setTitle(linkTitle,
                                           font);
                    contactList.setItems(checkTextList);
                }
                break; }

            // Read-only listing of contactItems under string 191, or string 204 when the array is
            // null or empty; the select key just goes back.
            case 10:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 522)));
                if (contactItems != null && contactItems.length > 0) {
                    WrappedTextItem linkItem = new WrappedTextItem(
                        0,
                        20, 8, 
                        4, 2, 2,
                        this, 
                        StringTable.get((short) 191), 
                        font);
                    addItem(linkItem);
                    for (int i = 0; i < contactItems.length; i++) {
                        WrappedTextItem item = new WrappedTextItem(
                            0,
                            20, 4, 
                            0,
                            2, 2,
                            this,
                            contactItems[i].getDisplayName(), font);
                        addItem(item);
                    }

                } else {
                    WrappedTextItem item = new WrappedTextItem(0,
                        20, 8, 
                        0,
                        2, 2,
                        this, StringTable.get((short) 204),
                        font);
                    addItem(item);
                }
                break; }

            // Room-invite picker listing contactItems by display name, all unchecked; row i maps
            // to contactItems[i] in onSelectKey.
            case 11:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 519)));
                String cbNames[] = new String[contactItems.length];
                for (int i = 0; i < contactItems.length; i++) {
                    cbNames[i] = contactItems[i].getDisplayName();
                }

                contactList = new CheckList(screenWidth, viewHeight, 4, this,
                                            1, font);
                addItem(contactList);
                String checkTitle = StringTable.get((short) 197);
                contactList.setTitle(checkTitle,
                                       font);
                contactList.setItems(cbNames);
                break; }
                
            // The picker is stored in a static field, so onOptionKey, onDialogActivated and the
            // scroll and length overrides can reach it; items come from initialData when it was
            // given.
            case 20:
            {
                setTitle(ContactsView.truncateText(titleFont,
                                  screenWidth,
                                  StringTable.get((short) 644)));
                contactPicker = new ItemList(this, font);
                String linkTitle = StringTable.get((short) 645);
                contactPicker.setText(linkTitle, font);
                
                if (initialData != null) {
                	contactPicker.setItems((Vector)initialData);
                }
                
                addItem(contactPicker);
                
                contactPicker.releaseTiles();
                break; }
        }
        onMenuRefresh();
    }

	/**
	 * Builds the check list from the contacts vector, adding the network name in parentheses for
	 * contacts that are not on the home network. When contacts is null or empty it adds only the
	 * given text and turns the hint off, so contactList stays unset for this layout.
	 */
	private void showGroups(String label, String text) {
		if (contacts != null && !contacts.isEmpty()) {
			
			int count = contacts.size();
			String[] texts = new String[count];
			
			contactList = new CheckList(screenWidth, viewHeight, 4, this, 1, font);
			addItem(contactList);
			String linkTitle = label;
			
			contactList.setTitle(linkTitle, font);
			for (int i = 0; i < count; i++) {
			    RosterItem rosterItem = (RosterItem) contacts.elementAt(i);
			    texts[i] = rosterItem.getDisplayName();
			    if (!rosterItem.network.equals("nimbuzz")) {
			        texts[i] = new StringBuffer()
			            .append(texts[i])
			            .append(" (")
			            .append(Resources.getDisplayName(rosterItem.network))
			            .append(")")
			            .toString();
			    }
			}
			contactList.setItems(texts);
		} else {
			// Add a wrapped text item informing that there are no valid selections for the operation.
			addItem(new WrappedTextItem((BaseScreen.getScreenWidth() / 2), 
					65, font.getHeight()*2, 0, 0, 0, this, text, font));
			showHint = false;
		}
	}

    /**
     * Carries out the main action of the current mode; most list modes first require at least one
     * checked row and otherwise show string 202.
     */
    public final void onSelectKey() {
        switch (screenType) {
            default:
                break;

            case 3:
                // The home network skips the linked-service check and goes straight to the address
                // checks below; any other network that isn't linked opens settings screen 15 for
                // that network instead.
                if (protocol.equals("nimbuzz")) {
                } else
                if (enabledProtocols == null ||
                    !enabledProtocols.containsKey(protocol)) {
                	this.app.showScreen(SettingsScreen.obtain((short) 15,
                        protocol));
                    break;
                }
                if (isKnownProtocol()) {
                    // A blank address (after trimming) focuses the field and shows string 185.
                    if (addressField.text.trim().length() != 0) {
                        String userJid = null;

                        if (protocol.equals("nimbuzz")) {
                            // For the home network the domain is stripped and the user name is
                            // compared with the signed-in account's id, ignoring case; a match
                            // shows string 754 and stops. A name starting "bot " maps to the bot
                            // subdomain: "bot weather" becomes "weather@bot." + domain. Any other
                            // name becomes name@domain.
                            String user = addressField.text.trim();
                            int atIndex = user.indexOf("@");
                            if (atIndex != -1) {
                                user = user.substring(0, atIndex);
                            }
                            if (user.toUpperCase().compareTo(StringTable.getAccount().userId.toUpperCase()) == 0) {
                                this.app.showMessage(3,
                                    null, StringTable.get((short) 754), this);
                                break;
                            }
                            if (user.startsWith("bot ")) {
                            	String targetBot = user.substring(user.indexOf(" ") + 1);
                                userJid = new StringBuffer()
                                    .append(targetBot)
                                    .append("@")
                                    .append("bot")
                                    .append(".").append(StringTable.getDomain())
                                    .toString();
                            } else {
                                userJid = new StringBuffer()
                                    .append(user)
                                    .append("@")
                                    .append(StringTable.getDomain())
                                    .toString();
                            }
                        } else
                        if (protocol.equals("gtalk") &&
                            addressField.text.indexOf("@") == -1) {
                            focusItem(addressField);
                            this.app.showMessage(3,
                                null, StringTable.get((short) 203), this);
                            break;
                        }
                        if (userJid == null) {
                            userJid = addressField.text.trim();
                        }
                        // Only the local part before the first '@' is checked by isUrlSafe; a JID
                        // without '@' is checked whole. Failure focuses the field and shows string
                        // 186.
                        int atIndex = userJid.indexOf("@");
                        String userName = null;
                        if (atIndex >= 0) {
                            userName = userJid.substring(0, atIndex);
                        } else {
                            userName = userJid;
                        }
                        if (ContactsView.isUrlSafe(userName)) {
                            if (!protocol.equals("nimbuzz")) {
                                String escapedJid = userJid.replace('@', '%');
                                userJid = escapedJid + "@" + protocol + "." + StringTable.getDomain();
                            }
                            // A JID that matches an existing roster entry shows string 183 with
                            // that entry's name and returns, so no request is sent and the screen
                            // stays open.
                            RosterItem myContacts[] = StringTable.getRosterItems();
                            for (int i = 0; i < myContacts.length; i++) {
                                if (!myContacts[i].matchesUser(userJid)) {
                                    continue;
                                }
                                this.app.showMessage(3,
                                    null,
                                    StringTable.format((short) 183,
                                                      myContacts[i].name), this);
                                return;
                            }
                            
                            // The request is sent first, then the screen is left, and the
                            // confirmation goes to the default listener because this screen is no
                            // longer showing.
                            App.sendSubscription(5, userJid, null, 0);
                            this.app.goBack();
                            this.app.showMessage(3,
                                    null, StringTable.get((short) 611), App.getDefaultListener());
                        } else {
                            focusItem(addressField);
                            this.app.showMessage(3,
                                null, StringTable.get((short) 186), this);
                        }
                    } else {
                        focusItem(addressField);
                        this.app.showMessage(3,
                            null, StringTable.get((short) 185), this);
                    }
                    
                    break;
                }
                break;

            // Accept: sends subscription type 7, updates the roster entry with no name or groups,
            // then sends type 5 back to the same JID. It then leaves via the parent controller or
            // goes back, and clears the busy flag in either case.
            case 1:
                App.sendSubscription(7, contact.bareJid,
                             "0", 0);
                App.updateRosterItem(contact.bareJid, null, 0, null);
                App.sendSubscription(5, contact.bareJid,
                             "0", 0);
                if(parentController != null) {
                    parentController.switchView(1);
                } else {
                    app.goBack();
                }
                TransactionManager.getInstance().clearBusy();
                break;

            // Collects the checked contacts, whose indexes line up with contacts, into a
            // PickedContacts and hands it to the privacy manager's group chat call; nothing
            // happens when the contact list is empty.
            case 8:
                if (contacts != null && contacts.size() > 0) {
                    if (contactList.getCheckedCount() != 0) {
                        boolean checkedStates[] = contactList.getCheckedStates();
                        PickedContacts picked = new PickedContacts(StringTable.get((short) 200));
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (checkedStates[i]) {
                                picked.addItem((RosterItem) contacts.elementAt(i));
                            }
                        }
                        App.getPrivacyManager().applyGroupChatList(picked);
                    } else {
                        this.app.showMessage(3,
                            null, StringTable.get((short) 202), this);
                    }
                }
                break;

            // Same collection as mode 8, but the picked contacts go to applyList instead of the
            // group chat call.
            case 7:
            {
                if (contacts != null && contacts.size() > 0) {
                    if (contactList.getCheckedCount() != 0) {
                    	// Get selected contacts
                        boolean checkedStates[] = contactList.getCheckedStates();
                        PickedContacts picked = new PickedContacts(StringTable.get((short) 200));
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (checkedStates[i]) {
                                picked.addItem((RosterItem) contacts.elementAt(i));
                            }
                        }
                        App.getPrivacyManager().applyList(picked);
                    } else {
                    	this.app.showMessage(3,
                            null, StringTable.get((short) 202), this);
                    }
                }
                break; }

            // Copies the checked contacts into an array sized by the checked count. For example
            // with states [true, false, true] the result holds contacts 0 and 2. After sending,
            // submitted is set so that closing the confirmation dialog leaves the screen.
            case 5:
            {
                if (contactList.getCheckedCount() != 0) {
                    int selectedIndex = 0;
                    boolean checkedStates[] = contactList.getCheckedStates();
                    RosterItem selectedContacts[] = new RosterItem[contactList.getCheckedCount()];
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i]) {
                            selectedContacts[selectedIndex] = (RosterItem) contacts.elementAt(i);
                            selectedIndex++;
                        }
                    }

                    App.sendContacts(selectedContacts, contact);
                    submitted = true;
                    this.app.showMessage(2,
                        null, StringTable.get((short) 188), this);
                } else {
                    this.app.showMessage(2,
                        null, StringTable.get((short) 202), this);
                }
                break;
            }

            // For each checked row, updates the roster entry with its existing groups and sends
            // subscription type 5; after all of them the screen goes back.
            case 6:
            {
                if (contactList.getCheckedCount() != 0) {
                    boolean checkedStates[] = contactList.getCheckedStates();
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i]) {
                        	App.updateRosterItem(contactItems[i].bareJid, null, 0, contactItems[i].groups);
                            App.sendSubscription(5,
                                contactItems[i].bareJid, "0", 0);
                        }
                    }

                    this.app.goBack();
                } else {
                    this.app.showMessage(2,
                        null, StringTable.get((short) 202), this);
                }
                break; }

            // Opens the PhoneFiles prompt with this screen as listener; its result comes back
            // through onResult, which handles mode 17 only.
            case 17:
                if (contactList.getCheckedCount() != 0) {
                    PhoneFiles linkItem = new PhoneFiles(this);
                    linkItem.show();
                } else {
                    this.app.showMessage(2,
                        null, StringTable.get((short) 202), this);
                }
                break;
                
            // Opens the send screen (type 30) with the checked contacts and this screen's
            // actionType.
            case 18:
                if (contactList.getCheckedCount() != 0) {
                    this.app.openSendScreenWithRecipients(30,
                		null,
                		false,
                		this.getSelectedContacts(),
                		this.actionType);
                } else {
                    this.app.showMessage(2,
                        null, StringTable.get((short) 202), this);
                }
				break;
            
            case 19:
                if (contactList.getCheckedCount() != 0) {
                    // the voice message's recipients: its recording starts for them
                    this.app.prepareVoiceMessage(this.getSelectedContacts());
                    this.app.startVoiceMessage(this.getSelectedContacts());
                } else {
                    this.app.showMessage(2,
                        null, StringTable.get((short) 202), this);
                }
				break;
				
			case 10:
                app.goBack();
                break;

            // Groups are refreshed before the current item is read and cast to RosterGroup; the
            // checked rows map to contactItems by index.
            case 11:
            {
            	// Add the selected contacts to the current group
                if (contactList.getCheckedCount() != 0) {
                    App.refreshGroups();
                    RosterGroup rosterGroup = (RosterGroup) ChatScreen.getCurrentItem();
                    int selectedIndex = 0;
                    RosterItem selectableText[] = new RosterItem[contactList.getCheckedCount()];
                    boolean checkedStates[] = contactList.getCheckedStates();
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i]) {
                            selectableText[selectedIndex] = contactItems[i];
                            selectedIndex++;
                        }
                    }

                    App.inviteToRoom(rosterGroup, selectableText);
                    this.app.goBack();
                } else {
                    this.app.showMessage(2,
                        null, StringTable.get((short) 202), this);
                }
                break; }
                
            // Nickname save: an emptied field clears a stored name; a non-empty field that differs
            // from the stored name (or when none is stored) sets it. In both cases the roster is
            // updated with the existing groups and the contact is saved. For example stored "Al"
            // with an empty field clears it, "Bob" replaces it, and "Al" sends nothing; the screen
            // goes back either way.
            case 4:
            {
                String accountNickName = contact.name;
                if (nicknameField.text.length() == 0 && accountNickName != null) {
                	App.updateRosterItem(contact.bareJid, null, 0, contact.groups);
                    contact.name = null;
                    StringTable.saveContact(contact);
                } else
                if (nicknameField.text.length() > 0 &&
                    (accountNickName == null ||
                     !accountNickName.equals(nicknameField.text))) {
                	App.updateRosterItem(contact.bareJid, nicknameField.text, 0, contact.groups);
                    contact.name = nicknameField.text;
                    StringTable.saveContact(contact);
                }
                this.app.goBack();
                break; }
        }
    }

	/**
	 * Handles the secondary key: for most modes it goes back, but mode 20 sends invites, mode 1
	 * declines and mode 3 returns to the network list.
	 */
	public final void onOptionKey() {
        switch (screenType) {
            default:
                break;

            case 20:
            {
            	// Nothing checked shows string 202. Otherwise the checked items are stored,
            	// invites are sent, and the count is formatted into string 640; for example 3
            	// checked items put "3" into that text. If a type 3 transaction is already
            	// pending, the text is shown as a notice now; otherwise it is queued with the
            	// transaction manager.
            	if (contactPicker != null) {
	                if (ItemList.getCheckedItems().size() == 0) {
	                	this.app.showMessage(3, null, StringTable.get((short) 202), 
                            this);
	                    break;
	                }
	
					StringTable.storeCheckedItems(ItemList.getCheckedItems());
					
					App.sendInvites(ItemList.getCheckedItems());
					int total = ItemList.getCheckedItems().size();
					String infoFeedback = StringTable.format((short) 640,
                          String.valueOf(total));
					
					
					if(TransactionManager.getInstance().isPending(3)) {
                        app.showNotice((short) 4,
                            StringTable.get((short) 637),
                            infoFeedback);
                        break;
                    }
					TransactionManager.getInstance().enqueue(infoFeedback, 3, 4);
					break;
            	}
				break;
            }
			
            // Decline: sends subscription types 8 and 6. Without a parent controller, a screen
            // that isn't read-only and still has requests outstanding shows pendingIndex, or
            // screen 8 when that is -1; otherwise it goes back. The busy flag is cleared
            // afterwards.
            case 1:
                App.sendSubscription(8, contact.bareJid,
                             "0", 0);
                App.sendSubscription(6, contact.bareJid,
                             "0", 0);
                if(parentController == null) {
                    if(!readOnly) {
                        if(StringTable.getRequestCount() > 0) {
                            if(pendingIndex == -1) {
                                app.showScreen(8);
                            } else {
                                app.showScreen(pendingIndex);
                            }
                        } else {
                            app.goBack();
                        }
                    } else {
                        app.goBack();
                    }
                } else {
                    parentController.switchView(1);
                }
                TransactionManager.getInstance().clearBusy();
                break;

            case 11:
                app.goBack();
                break;

            case 5:
            case 6:
            case 4:
                app.goBack();
                break;

            case 2:
                app.goBack();
                break;

            // Switches this instance back to the network list and rebuilds it; previousScreen is
            // set only by onClearKey, so the form is left this way only when it was reached from
            // the list.
            case 3:
                if (previousScreen != null) {
                    screenType = 2;
                    reset();
                }
                break;

            // actionType 1 opens menu 2 instead of going back.
            case 7:
            case 8:
            case 17:
            case 18:
            case 19:
                switch (actionType) {
                    case 1:
                        app.showMenu(2);
						break;
					default:
						this.app.goBack();
						break;
				}
				break;
        }
    }

    /**
     * In mode 2 the clear key opens the address form for the focused network; in mode 1 it opens
     * the profile when the link row has focus.
     */
    public final void onClearKey() {
        switch (screenType) {
            default:
                break;

            case 2:
                // Saves the focused row for the later return and takes the network key from
                // protocols at the same index, then switches this instance to mode 3.
                // layoutSoftKeys runs before reset so the hint setting matches the new mode.
                pendingProtocolIndex = focusedIndex;
                previousScreen = this;
                protocol = protocols.elementAt(focusedIndex).toString();
                if (enabledProtocols != null) {
                    enabledProtocols.containsKey(protocol);
                }
                screenType = 3;
                layoutSoftKeys();
                reset();
                break;

            case 1:
                if (nimbuzzItem != null && nimbuzzItem.isFocused()) {
                	if(contact.network.equals("nimbuzz"))
                		app.openContactProfile(contact.bareJid, 3);
                }
                break;
        }
    }

    /**
     * Common constructor: stores the mode, the target contact, the optional item array, the
     * controller and the read-only flag, then sets showHint for that mode. Every RosterItem
     * constructor chains here.
     */
    private ContactScreen(int type, RosterItem rosterItem, RosterItem rosterItems[],
                          App controller, boolean flag) {
        screenType = type;
        contact = rosterItem;
        contactItems = rosterItems;
        parentController = controller;
        readOnly = flag;
        layoutSoftKeys();
    }

    /**
     * Used by modes that take a data object (13, 15 and 20); initialData must be set before
     * layoutSoftKeys, which reads it in mode 20.
     */
    public ContactScreen(int type, Object obj) {
        screenType = type;
        initialData = obj;
        layoutSoftKeys();
    }

    /**
     * Used by the list modes that pass an action type through to later screens.
     */
    public ContactScreen(int type, int action) {
        screenType = type;
        actionType = action;
        layoutSoftKeys();
    }

    /**
     * Like the three-argument form, but also records the screen to show after a decline while
     * requests are outstanding.
     */
    public ContactScreen(int type, RosterItem rosterItem, App controller, int index) {
    	this(type, rosterItem, controller);
        pendingIndex = index;
    }

	public ContactScreen(int i, RosterItem rosterItem, RosterItem[] rosterItems, App controller) {
		this(i, rosterItem, rosterItems, controller, false);
	}
	
	public ContactScreen(int i, RosterItem rosterItem, App controller, boolean flag) {
    	this(i, rosterItem, null, controller, flag);
	}
	
	private ContactScreen(int type, RosterItem rosterItem, App controller) {
		this(type, rosterItem, null, controller);
	}

    /**
     * Adds one network row with its display name and gateway icon, and appends the key to
     * protocols, so row index and key index stay equal.
     */
    private void addProtocolItem(String protocol, int state) {
        String title = Resources.getDisplayName(protocol);
        tempItem = new CheckItem(0,
            20, state, 0,
            2, 2, 
            this, font, Resources.getGatewayIcon(protocol),
            null,
            null, title);
        addItem(tempItem);
        tempItem = null;
        protocols.addElement(protocol);
    }
    
    /**
     * Rebuilds contacts from the stored roster. Filter 0 asks storage for real contacts only and
     * keeps those that are online and available; filter 1 keeps online contacts; filter 2 keeps
     * online and available contacts. Null entries are skipped. contacts stays null when storage
     * has nothing, and becomes an empty vector when nothing passes.
     */
    private void loadContacts(int type) {
        contacts = null;
        boolean a_realOnly = false;
        if (type == 0) {
    		a_realOnly = true;
    	}
        Vector storedContacts = StringTable.getContacts(a_realOnly);
        if (storedContacts != null && storedContacts.size() > 0) {
            contacts = new Vector();
            int count = storedContacts.size();
            Enumeration list = storedContacts.elements();
            for(int i = 0; i < count; i++) {
            	RosterItem contact = (RosterItem)list.nextElement();
            	if(contact != null) {
                	if(type == 1 && contact.isOnlineContact()) {
                		contacts.addElement(contact);
                	} else if((type == 0 || type == 2) 
                			 && contact.isOnlineAvailable()) {
                		contacts.addElement(contact);
                	}
            	}
            }
        }
    }

    /**
     * Handles the mode 20 menu: 4 leaves and clears the busy flag, 1 and 2 call the picker's
     * release and restore methods, and 3 stores the JIDs of all picker items (not only the checked
     * ones) as the selection, commits it and leaves.
     */
    public final void onDialogActivated(MenuPanel menuItem) {
        switch (menuItem.scroll) {
            case 4:
            {
                app.goBack();
                TransactionManager.getInstance().clearBusy();
                break;
            }
            
	        case 1:
	        {
				contactPicker.releaseTiles();
				break;
	        }
	        case 2:
	        {
				contactPicker.restoreState();
	        	break;
	        }

	        case 3:
	        {
	        	// Each element of the picker's items must be a Contact; the array is sized from
	        	// the vector, so the enumeration fills it exactly.
	        	Vector vector = ItemList.getItems();
	        	String[] jids = new String[vector.size()];
	        	Enumeration enumeration = vector.elements();
	        	int i = 0;
	        	while (enumeration.hasMoreElements()) {
	        		jids[i] = ((Contact) enumeration.nextElement()).getJid();
	        		i++;
	        	}
				StringTable.storeSelection(jids);
				StringTable.commitSelection();
				app.goBack();
				TransactionManager.getInstance().clearBusy();
				break;
	    	}
        }
    }

    /**
     * A timed-out dialog is closed, except that mode 5 goes back once contacts have been sent.
     */
    public final void onTimeout(int index) {
        switch (screenType) {
            default:
            	this.app.closeDialog();
                break;

            case 5:
                if (!submitted) {
                	this.app.closeDialog();
                } else {
                	this.app.goBack();
                }
                break;
        }
    }

    /**
     * Only commands 2 and 3 are acted on: mode 5 closes the dialog or goes back depending on
     * submitted, mode 14 goes back, and any other mode closes the dialog.
     */
    public final void onCommand(int command) {
        if (command == 2 ||
            command == 3) {
            switch (screenType) {
                default:
                	this.app.closeDialog();
                    break;

                case 5:
                    if (!submitted) {
                    	this.app.closeDialog();
                    } else {
                    	this.app.goBack();
                    }
                    break;

                case 14:
                	this.app.goBack();
                    break;
            }
        }
    }

    /**
     * Mode 1 closes the dialog and hands status updates back to the StringTable instance. Mode 5
     * before sending only closes the dialog; after sending it goes back and returns without the
     * final close. Modes 17 to 19 return at once, leaving any dialog open; every other mode closes
     * the dialog.
     */
    public final void onCancel(int param) {
        switch (screenType) {
            case 1:
                this.app.closeDialog();
                StringTable.getServerConnection().setStatusListener(StringTable.getInstance());
                break;
            case 5:
                if (!submitted) {
                	this.app.closeDialog();
                	return;
                }
                this.app.goBack();
            case 17:
            case 18:
            case 19:
                return;
            default:
                break;
        }
        this.app.closeDialog();
    }

    /**
     * Sets whether the hint is shown for the mode: off for modes 1 and 10, on in mode 20 only when
     * initialData was given, and on for every other mode. Called from the constructors and before
     * reset when the mode changes.
     */
    private void layoutSoftKeys() {
        switch (screenType) {
            case 1:
	        case 10:
            {
                showHint = false;
                break;
            }
            case 20:
            {
            	boolean hasItemsSelected = initialData != null ? true : false;
            	this.showHint = hasItemsSelected;
                break;
            }
            default:
            {
                showHint = true;
            }
        }
    }

    /**
     * Closes the dialog and, in mode 17 only, opens the send screen with the returned option
     * values, a flag that is true only for command 3, the checked contacts and actionType.
     */
    public final void onResult(int command, Vector optionValues) {
        this.app.closeDialog();
        if (screenType == 17) {
            boolean enabled = false;
            if (command == 3) {
                enabled = true;
            }
            this.app.openSendScreenWithRecipients(0, optionValues, enabled,
            		this.getSelectedContacts(), this.actionType);
        }
    }

    /**
     * Only security exceptions produce a message (string 249); any other exception is ignored.
     */
    public final void onError(Exception exception) {
        if (exception instanceof SecurityException) {
        	this.app.showError(StringTable.get((short) 249), false, false);
        }
    }

    /**
     * No-op callbacks: this screen reacts to none of these events and does no custom painting or
     * length calculation.
     */
    public final void onStatusUpdate(ScreenArea chat) {
    }

    public final void handleResponse(IqElement response, int type) {
    }

    public final void handlePacket(XmlElement packet) {
    }

    public final void onFeatures(Feature features[]) {
    }

    public final void onData(byte data[], long timeStamp) {
    }

    public final void onFailure(Exception exception, boolean isCritical) {
    }

    public final void onBytes(byte data[]) {
    }

    public final void paintContent(MirroredGraphics mirror) {
    }

    public final void recalcContentLength() {
    }

    public final void clearDialogs() {
    }

    /**
     * In list modes the scroll position comes from the embedded list that actually scrolls; when
     * that list was never created, or for any other mode, the base class value is used.
     */
    public final int getScrollOffset() {
        int scrollOffset = super.getScrollOffset();
        switch (screenType) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                if (contactList != null) {
                    return contactList.getScrollPosition();
                }
                break;

            case 13:
            case 15:
                if (groupList != null) {
                    return groupList.getScrollPosition();
                }
                break;
                
            case 20:
                if (contactPicker != null) {
                    return contactPicker.getScrollY();
                }
                break;

            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
            case 12:
            case 14:
            case 16:
            default:
                break;
        }
        return scrollOffset;
    }

    /**
     * Content length follows the same rule as getScrollOffset. In mode 20 a null picker falls
     * through into the default cases and gets the base class length.
     */
    public final int getContentLength() {
        int contentLength = super.getContentLength();
        switch (screenType) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                if (contactList != null) {
                    return contactList.getTotalHeight();
                }
                break;

            case 13:
            case 15:
                if (groupList != null) {
                    return groupList.getTotalHeight();
                }
                break;
                
            case 20:
                if (contactPicker != null) {
                    return contactPicker.getFullHeight();
                }
            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
            case 12:
            case 14:
            case 16:
            default:
                break;
        }
        return contentLength;
    }

    /**
     * Compacts the checked rows into an array sized by the checked count. It relies on contactList
     * and contacts having been built together in the same order, and on contactList having been
     * created.
     */
    private RosterItem[] getSelectedContacts() {
        boolean[] checkedStates = contactList.getCheckedStates();
        RosterItem[] selectedContacts = new RosterItem[contactList.getCheckedCount()];
        int selectedIndex = 0;
        for (int i = 0; i < checkedStates.length; i++) {
            if (checkedStates[i]) {
                selectedContacts[selectedIndex] = (RosterItem) contacts.elementAt(i);
                selectedIndex++;
            }
        }
        
		return selectedContacts;
	}
    
    /**
     * All raw input handlers return false, so key and pointer events are not consumed here.
     */
    public final boolean handleTouch(int x, int y) {
        return false;
    }

    public final boolean handleKeyDown(int param, int param2) {
        return false;
    }

    public final boolean handleKeyUp(int param, int param2) {
        return false;
    }

    public final boolean handlePointer(int param, int param2) {
        return false;
    }

    /**
     * True only for a fixed set of eight network keys; mode 3 shows the address form and accepts
     * input only for these.
     */
    private static boolean isKnownProtocol() {
        if (protocol.equals("nimbuzz") ||
            protocol.equals("yahoo") ||
            protocol.equals("live") ||
            protocol.equals("gtalk") ||
            protocol.equals("icq") ||
            protocol.equals("aim") ||
            protocol.equals("myspace") ||
            protocol.equals("skype")) {
            return true;
        }
        return false;
    }

	/**
	 * Map of linked services reloaded by modes 2 and 3 and checked with containsKey; null means no
	 * network counts as linked except the home network.
	 */
	private static Hashtable enabledProtocols;
	/**
	 * Contact the screen is about, used by modes 1, 4 and 5; it must be non-null in modes 1 and 5,
	 * where it is dereferenced without a check.
	 */
	private RosterItem contact;
	/**
	 * Picker for mode 20; it is static, so a newer mode 20 screen replaces the one that an older
	 * instance would read.
	 */
	private static ItemList contactPicker;
	/** Set when the address form was reached from the network list, which RSK goes back to. */
	private ContactScreen previousScreen;
	
}
