/*
 * Manages the app's phone-book entries and moves them to and from the phone's own contacts. The
 * screen runs one of six states: a home list of stored entries with import, export and create, a
 * create or edit form, a list of phone contacts read for import, a list of entries to export, and
 * a list of every entry option for an invitation. Each switch sets _state and calls reset, after
 * which onLayoutChanged builds that state's items and onMenuRefresh its keys. Static accessors
 * give the import thread and helper classes shared access to the entries, the read phone items and
 * the abort, import and change flags. extraHeight records which dialog or job is pending.
 */
package unnamed;

import java.util.Vector;

public final class PhoneBookScreen extends BaseScreen implements ScreenListener, PromptListener, EventListener {
    
    // State ID's
    private static final int STATE_DELETE           = 0x0001;
    /**
     * Export list: stored entries, all checked at first, to write into the phone's contacts.
     * STATE_DELETE above is instead the list of phone contacts read for import.
     */
    private static final int STATE_DELETE_SELECTED  =   0x0002;
    private static final int STATE_CREATE           = 0x0006;
    private static final int STATE_EDIT             = 0x0007;
    private static final int STATE_CHOOSE_DOMAINS   = 0x0008;
    /**
     * Home state, listing the stored entries. Every form, list and finished job returns here.
     */
    private static final int STATE_IMPORT_PROFILE   = 0x0009;
    
    /**
     * Set when the busy dialog of the phone read is cancelled; setItems then drops the late
     * result.
     */
    private boolean _cancelled;
    // Current state
    private int _state;
    
    // Profiles
    private PhoneBookEntry[] _entries;
    /**
     * The current state's CheckList. The create and edit layouts do not replace it, so there it
     * still holds the home list, which getSelectedProfile reads.
     */
    private CheckList _list;
    
    /**
     * Phone contacts from the last read, sorted by label. Rows of the STATE_DELETE list match them
     * by index.
     */
    private AddressBookEntry[] _items;
    
    // Editor
    private TextInputField _domain;
    private TextInputField _name;
    private TextInputField _resource;
    
    /**
     * Set by onAborted or through setAborted, and read by others through isAborted.
     */
    private boolean _aborted;
    private boolean _importOk;
    /**
     * True after storeEntry changes _entries, until finish saves them.
     */
    private boolean _changed;
    /**
     * Cache of _items converted to entries. It is cleared whenever _items is replaced.
     */
    private PhoneBookEntry[] _sorted;
    
    /**
     * Newest screen built, set in the constructor, and the target of onAborted's dialog.
     */
    private static PhoneBookScreen _instance;
    
    private AppConfig _settings;
    
    /**
     * _domains and _domainVisible run in parallel with the choose-domains rows: index i holds an
     * option value and its "headline (option)" label.
     */
    private String[] _domainVisible;
    private String[] _domains;
    private String[] _selectedDomains;
    private String[] _selectedDomainVisible;
    
    static PhoneBookScreen getInstance() {
        return _instance;
    }
    
    static boolean isAborted(PhoneBookScreen form) {
        return form._aborted;
    }
    
    static AddressBookEntry[] getItems(PhoneBookScreen form) {
        return form._items;
    }
    
    static App getApp(PhoneBookScreen form) {
        return form.app;
    }
    
    static CheckList getList(PhoneBookScreen form) {
        return form._list;
    }
    
    /** Puts the entry into the phone book, in place of the entry of the same name: false when it replaced one. */
    static boolean storeEntry(PhoneBookScreen form, PhoneBookEntry entry) {
        Vector entries = new Vector();
        boolean added = true;
        // A null entry array counts as empty, so the first store creates a one-element array.
        for (int i = 0; form._entries != null && i < form._entries.length; i++) {
            // Only the first case-insensitive headline match is replaced; once added is false,
            // later matches are kept as they are. For example, with Home and Work stored, a new
            // "work" replaces Work in place and returns false, while a new Gym is appended and
            // returns true.
            if (added && form._entries[i].getHeadline().equalsIgnoreCase(entry.getHeadline())) {
                added = false;
                entries.addElement(entry);
            } else {
                entries.addElement(form._entries[i]);
            }
        }
        if (added) {
            entries.addElement(entry);
        }
        form._entries = new PhoneBookEntry[entries.size()];
        entries.copyInto(form._entries);
        // The change is only flagged here; finish or the caller saves it.
        form._changed = true;
        return added;
    }

    /** An import or export ended: a changed phone book is saved and sent; the outcome is shown, then the list. */
    static void finish(PhoneBookScreen form, boolean ok) {
        // The flag is cleared before saving, so each change is saved once.
        if (form._changed) {
            form._changed = false;
            App.setLabeledValues(form._entries);
        }
        // extraHeight 3 marks the result dialog, so command 3 on it returns to the home list.
        form.extraHeight = 3;
        form.app.showDialog(3, null, null, StringTable.get(ok ? (short) 396 : (short) 395), form);
    }
    
    /**
     * Returns its argument, so a caller can set the flag and test it in one expression.
     */
    static boolean setAborted(PhoneBookScreen form, boolean aborted) {
        form._aborted = aborted;
        return aborted;
    }
    
    /**
     * Each state switch calls this before reset so the hint starts shown. Layouts that end with
     * only a text item hide it again.
     */
    private void layoutSoftKeys() {
        showHint = true;
    }
    
    public final void onAborted() {
        _aborted = true;
        app.showDialog(3, null, null, StringTable.getString((short) 394), _instance);
    }
    
    /**
     * Keys per state. The two lists set the left key to 30 for import or 23 for export, or clear
     * it when no list exists. The form gets 42. Choose-domains gets a select-all (0) and confirm
     * (1) menu when a list exists. Home gets import (5), export (6, built with false where the
     * others have true), a separator and create (4).
     */
    public final void onMenuRefresh() {
        switch (_state) {
            case STATE_DELETE:
            case STATE_DELETE_SELECTED:
            if (_list != null) {
                if (_state == STATE_DELETE) {
                    setLeftLabel(StringTable.getString((short) 30));
                } else {
                    setLeftLabel(StringTable.getString((short) 23));
                }
            } else {
                setLeftLabel((String)null);
            }
            setRightLabel(StringTable.getString((short) 8));
            break;
            
            case STATE_CREATE:
            case STATE_EDIT:
            setLeftLabel(StringTable.getString((short) 42));
            setRightLabel(StringTable.getString((short) 8));
            break;
            
            case STATE_CHOOSE_DOMAINS:
            if (_list != null) {
                MenuPanel[] mainMenuItems = {new MenuPanel(0, StringTable.getString((short) 50)), new MenuPanel(false), new MenuPanel(1, StringTable.getString((short) 51))};
                setMainMenuItems(mainMenuItems);
            }
            setRightLabel(StringTable.getString((short) 6));
            break;
            
            case STATE_IMPORT_PROFILE:
            StringTable.getSettings();
            MenuPanel[] options = {new MenuPanel(5, StringTable.getString((short) 31), null, true, false), new MenuPanel(6, StringTable.getString((short) 333), null, false, false), new MenuPanel(false), new MenuPanel(4, StringTable.getString((short) 311), null, true, false)};
            setMainMenuItems(options);
            setRightLabel(StringTable.getString((short) 6));
            break;
        }
    }
    
    public final void onItems(int i, Vector vector) {}
    
    public final void onStarted() {}
    
    public final void onData(byte[] data, long length) {}
    
    public final void onTimeout(int trigger) {}
    
    public final void onLayoutChanged() {
        switch (_state) {
            case STATE_DELETE:
            setTitle(ContactsView.truncateText(FontCache.getFont(8), screenWidth, StringTable.getString((short) 569)));
            // The import list starts with every read phone contact checked. With none, a text item
            // replaces it and the hint is hidden.
            if (_items != null && _items.length > 0) {
                _list = new CheckList(screenWidth, viewHeight, 0, this, 1, font);
                addItem(_list);
                String[] labels = new String[_items.length];
                for (int i = 0; i < _items.length; i++) {
                    labels[i] = _items[i].getLabel();
                }
                _list.setItems(labels);
                _list.setAllChecked(true);
                break;
            }
            addItem(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short) 398), font));
            showHint = false;
            break;
            
            case STATE_DELETE_SELECTED:
            setTitle(ContactsView.truncateText(FontCache.getFont(8), screenWidth, StringTable.getString((short) 568)));
            if (_entries != null && _entries.length > 0) {
                _list = new CheckList(screenWidth, viewHeight, 0, this, 1, font);
                addItem(_list);
                String[] labels = new String[_entries.length];
                for (int i = 0; i < _entries.length; i++) {
                    labels[i] = _entries[i].getHeadline();
                }
                _list.setItems(labels);
                _list.setAllChecked(true);
            }
            break;
            
            case STATE_CREATE:
            case STATE_EDIT:
            {
                _domain = new TextInputField(0, 20, 4, 0, 2, 2, this, font, 524288, 50, StringTable.getString((short) 392));
                addItem(_domain);
                _name = new TextInputField(0, 20, 2, 0, 2, 2, this, font, 524288, 50, StringTable.getString((short) 391));
                addItem(_name);
                ContactsView.resetLayout();
                _resource = new TextInputField(0, 20, 2, 0, 2, 2, this, font, 3, 25, StringTable.getString((short) 582));
                addItem(_resource);
                String title;
                // For edit, the fields are filled from the entry selected in the home list still
                // held by _list. Only its first option goes into the resource field.
                if (_state != STATE_CREATE) {
                    title = StringTable.getString((short) 567);
                    PhoneBookEntry profile = getSelectedProfile();
                    if (profile != null) {
                        _name.setText(profile.text);
                        _domain.setText(profile.prefix);
                        _resource.setText(profile.options[0]);
                    }
                } else {
                    title = StringTable.getString((short) 517);
                }
                setTitle(ContactsView.truncateText(FontCache.getFont(8), screenWidth, title));
                break;
            }
            
            case STATE_CHOOSE_DOMAINS:
            setTitle(ContactsView.truncateText(FontCache.getFont(8), screenWidth, StringTable.getString((short) 523)));
            if (_entries != null && _entries.length > 0) {
                _list = new CheckList(screenWidth, viewHeight, 4, this, 1, font);
                addItem(_list);
                Vector labels = new Vector(_entries.length << 1);
                Vector values = new Vector(_entries.length << 1);
                // One list row per option of every profile
                for (int i = 0; i < _entries.length; i++) {
                    PhoneBookEntry lv = _entries[i];
                    String[] options = lv.options;
                    for (int i2 = 0; i2 < options.length; i2++) {
                        String option = options[i2];
                        // Each option of each entry becomes its own row. For example, entry Home
                        // with options a and b gives rows "Home (a)" and "Home (b)", with values a
                        // and b at the same indexes.
                        labels.addElement(lv.getHeadline() + " (" + option + ")");
                        values.addElement(option);
                    }
                }
                _domains = new String[values.size()];
                _domainVisible = new String[_domains.length];
                values.copyInto(_domains);
                labels.copyInto(_domainVisible);
                String[] rows = new String[labels.size()];
                labels.copyInto(rows);
                _list.setItems(rows);
                if (_state == STATE_CHOOSE_DOMAINS) {
                    _list.setTitle(StringTable.getString((short) 195), font);
                }
                break;
            }
            addItem(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short) 398), font));
            showHint = false;
            break;
            
            case STATE_IMPORT_PROFILE:
            {
                setTitle(ContactsView.truncateText(FontCache.getFont(8), screenWidth, StringTable.getString((short) 557)));
                if (_entries != null && _entries.length > 0) {
                    _list = new CheckList(screenWidth, viewHeight, 4, this, null, null, font);
                    addItem(_list);
                    String[] labels = new String[_entries.length];
                    for (int i = 0; i < _entries.length; i++) {
                        labels[i] = _entries[i].getHeadline();
                    }
                    _list.setItems(labels);
                    break;
                }
                // The empty-list message embeds the import menu's label, string 31.
                String message = StringTable.format((short) 397, StringTable.getString((short) 31));
                addItem(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, message, font));
                showHint = false;
                break;
            }
        }
        // Keys are refreshed after every layout so they match the new state.
        onMenuRefresh();
    }
    
    public final boolean handleKeyDown(int index, int key) {
        return false;
    }
    public final boolean handlePointer(int index, int key) {
        return false;
    }
    public final boolean handleTouch(int index, int key) {
        return false;
    }
    
    public final void paintContent(MirroredGraphics g) {}
    
    public final void onError(Exception e, boolean pushed) {}
    
    public final boolean handleKeyUp(int index, int key) {
        return false;
    }
    public final void onBytes(byte[] data) {}
    
    public final void handlePacket(XmlElement source) {}
    
    /**
     * A SecurityException gets the fixed text 399 in place of its own message; any other exception
     * shows its own message.
     */
    public final void showError(Exception e) {
        if (e instanceof SecurityException) {
            app.showAlert(StringTable.getString((short) 399), false, false);
        } else {
            app.showAlert(e.getMessage(), true, false);
        }
    }
    
    /** Takes the entry out of the phone book. */
    private void remove(PhoneBookEntry profile) {
        // Compares by identity, so only that object is dropped, not another entry with an equal
        // headline. _changed is not set, so each caller saves on its own.
        Vector entries = new Vector();
        for (int i = 0; i < _entries.length; i++) {
            if (_entries[i] != profile) {
                entries.addElement(_entries[i]);
            }
        }
        _entries = new PhoneBookEntry[entries.size()];
        entries.copyInto(_entries);
    }

    /**
     * Maps the selected row to _entries by index, so the result is meaningful only while the list
     * rows are _entries in order, as in the home list. No list or a selection of -1 gives null.
     */
    private PhoneBookEntry getSelectedProfile() {
        if (_list != null) {
            int iSelectedIndex = _list.getSelectedIndex();
            if (iSelectedIndex != -1) {
                return _entries[iSelectedIndex];
            }
        }
        return null;
    }
    
    public final int getContentLength() {
        if (_list != null) {
            return _list.getFullHeight();
        }
        return super.getContentLength();
    }
    
    public final int getScrollOffset() {
        if (_list == null) {
            return super.getScrollOffset();
        }
        return _list.getScrollY();
    }
    
    public final void onSelectKey() {
        switch (_state) {
            case STATE_DELETE:
            case STATE_DELETE_SELECTED:
            if (_list != null) {
                if (_list.getCheckedCount() == 0) {
                    app.showDialog(3, null, null, StringTable.getString((short) 202), this);
                } else {
                    // Import: after the busy dialog appears, a ScreenItem thread does the work
                    // through the static accessors, and this handler returns at once.
                    if (_state == STATE_DELETE) {
                        app.showDialog(38, null, null, StringTable.getString((short) 282), this);
                        Thread imThread = new Thread(new ScreenItem(this));
                        imThread.start();
                        return;
                    }
                    // Export: each checked entry becomes a phone item with its prefix, its text
                    // and every option with its id. items has exactly the checked count, filled in
                    // row order through iIndex, and the whole array goes to the PhoneContacts
                    // writer at once.
                    app.showDialog(38, null, null, StringTable.getString((short) 275), this);
                    try {
                        PhoneContacts fb = new PhoneContacts(this);
                        AddressBookEntry[] items = new AddressBookEntry[_list.getCheckedCount()];
                        int iIndex = 0;
                        boolean[] checkedStates = _list.getCheckedStates();
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (checkedStates[i]) {
                                PhoneBookEntry lv = _entries[i];
                                AddressBookEntry item = fb.createItem(lv.prefix, lv.text);
                                String[] entries = lv.options;
                                int[] ids = lv.optionIds;
                                for (int i2 = 0; i2 < entries.length; i2++) {
                                    item.addOption(entries[i2], ids[i2]);
                                }
                                items[iIndex] = item;
                                iIndex++;
                            }
                        }
                        fb.setItems(items);
                    } catch (Exception e) {
                        finish(this, false); // as a failed export: its message replaces the busy one
                    }
                }
            }
            break;
                
            case STATE_CREATE:
            case STATE_EDIT:
            try {
                // Trimmed domain and resource must not be empty; the name may be. The failing
                // field is selected, and its label becomes the exception message shown through
                // string 107. For example, a blank domain selects _domain and reports label 392.
                if (_domain.text.trim().length() == 0) {
                    selectItem(_domain);
                    throw new Exception(StringTable.getString((short) 392));
                }
                if (_resource.text.trim().length() == 0) {
                    selectItem(_resource);
                    throw new Exception(StringTable.getString((short) 582));
                }
            } catch (Exception e) {
                String title = e.getMessage();
                
                app.showDialog(3, null, StringTable.format((short) 107, title), this);
                return;
            }
            // A new entry has a single option, the resource, with id 0.
            PhoneBookEntry entry = new PhoneBookEntry(_domain.text.trim(), _name.text.trim(), new String[]{_resource.text.trim()}, new int[]{0});
            if (_state == STATE_EDIT) {
                PhoneBookEntry profile = getSelectedProfile();
                if (profile != null) {
                    // the other numbers of the entry stay
                    String[] numbers = new String[profile.options.length];
                    System.arraycopy(profile.options, 0, numbers, 0, numbers.length);
                    numbers[0] = entry.options[0];
                    // Editing keeps the old option ids and replaces only option 0. The old object
                    // is removed and the new one stored, which appends it unless another entry
                    // shares its headline.
                    entry = new PhoneBookEntry(entry.prefix, entry.text, numbers, profile.optionIds);
                    remove(profile);
                }
            }
            storeEntry(this, entry);
            // The flag is cleared because the entries are saved on the next line.
            _changed = false;
            App.setLabeledValues(_entries);
            _state = STATE_IMPORT_PROFILE;
            layoutSoftKeys();
            reset();
            break;
        }
    }
    
    public final void onOptionKey() {
        switch (_state) {
            // Both lists and the form go back home without saving anything.
            case STATE_DELETE:
            _state = STATE_IMPORT_PROFILE;
            layoutSoftKeys();
            reset();
            break;
            
            case STATE_DELETE_SELECTED:
            case STATE_CREATE:
            case STATE_EDIT:
            _state = STATE_IMPORT_PROFILE;
            layoutSoftKeys();
            reset();
            break;
            
            case STATE_CHOOSE_DOMAINS:
            // Leaving the domain choice clears the transaction manager's busy state before the
            // contact list shows.
            TransactionManager.getInstance().clearBusy();
            app.showContacts();
            break;
            
            case STATE_IMPORT_PROFILE:
            app.showContacts();
            break;
        }
    }
    
    /**
     * Only the home state reacts. With an entry selected, it opens a menu titled with the entry's
     * headline, offering delete (11) and edit (10).
     */
    public final void onClearKey() {
        switch (_state) {
            case STATE_IMPORT_PROFILE:
            if (_entries != null) {
                if (_entries.length > 0) {
                    PhoneBookEntry profile = getSelectedProfile();
                    if (profile != null) {
                        MenuPanel[] menuItems = {
                            new MenuPanel(11, StringTable.getString((short) 15), null, true, false),
                            new MenuPanel(10, StringTable.getString((short) 21), null, true, false)
                        };
                        pushDialog(MenuPanel.newList(menuItems, this, this, profile.getHeadline()));
                    }
                }
            }
            break;
        }
    }
    
    public final void onCommand(int command) {
        switch (command) {
            case 3:
            app.closeDialog();
            // Only finish's result dialog sets extraHeight 3; any other dialog just closes.
            if (extraHeight == 3) {
                // an import or export ended: back to the phone book
                extraHeight = -1;
                _state = STATE_IMPORT_PROFILE;
                layoutSoftKeys();
                reset();
            }
            return;
            
            case 7:
            // Command 7 deletes only when the confirmation set extraHeight 2 in the home state.
            // The selected entry is removed and the entries are saved at once.
            if (_state == STATE_IMPORT_PROFILE && extraHeight == 2) {
                PhoneBookEntry profile = getSelectedProfile();
                app.closeDialog();
                extraHeight = -1;
                if (profile != null) {
                    remove(profile);
                    App.setLabeledValues(_entries);
                    reset();
                }
                return;
            }
            break;
        }
    }
    
    public final void onCancel(int command) {
        app.closeDialog();
        switch (command) {
            case 1:
            case 80:
            // Commands 1 and 80 detach the event listener from the display.
            StringTable.getDisplay().setEventListener((EventListener) null);
            break;
            
            case 38:
            // Cancelling busy dialog 38 during the phone read (extraHeight 1) sets _cancelled, so
            // setItems drops the late result. Other extraHeight values are left as they are.
            switch (extraHeight) {
                case 1:
                extraHeight = -1;
                _cancelled = true;
                break;
            }
            break;
        }
    }
    
    public final void onDialogActivated(MenuPanel panel) {
        if (panel.scroll == 5) {
            _cancelled = false;
            // extraHeight 1 marks a pending phone read; setItems acts only while it is set.
            extraHeight = 1;
            app.showDialog(38, null, null, StringTable.getString((short) 292), this);
            PhoneContacts profile = new PhoneContacts(this);
            profile.open();
            return;
        }
        if (panel.scroll == 6) {
            if (_entries != null) {
                if (_entries.length > 0) {
                    _state = STATE_DELETE_SELECTED;
                    layoutSoftKeys();
                    reset();
                }
            }
            return;
        }
        if (panel.scroll == 1) {
            if (_state == STATE_CHOOSE_DOMAINS) {
                // Checked rows are gathered in list order into parallel arrays. For example, rows
                // 0 and 2 checked give _domains[0] and _domains[2]. With none checked, an error
                // dialog is shown instead.
                if (_list.getCheckedCount() != 0) {
                    _selectedDomains = new String[_list.getCheckedCount()];
                    _selectedDomainVisible = new String[_selectedDomains.length];
                    boolean[] checkedStates = _list.getCheckedStates();
                    int iIndex = 0;
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i]) {
                            _selectedDomains[iIndex] = _domains[i];
                            _selectedDomainVisible[iIndex] = _domainVisible[i];
                            iIndex++;
                        }
                    }
                    // The invitation receives only the option values, not the visible labels.
                    app.invitePhoneNumbers(14, _selectedDomains);
                    return;
                }
                app.showDialog(3, null, StringTable.getString((short) 202), this);
            }
            return;
        }
        if (panel.scroll == 11) {
            PhoneBookEntry profile = getSelectedProfile();
            if (profile != null) {
                _cancelled = false;
                // extraHeight 2 marks this confirmation, so command 7 deletes the entry.
                extraHeight = 2;
                String domain = profile.getHeadline();
                app.showDialog(7, null, StringTable.format((short) 393, domain), this);
                return;
            }
            return;
        }
        if (panel.scroll == 10) {
            if (getSelectedProfile() != null) {
                _state = STATE_EDIT;
                layoutSoftKeys();
                reset();
            }
            return;
        }
        if (panel.scroll == 4) {
            _state = STATE_CREATE;
            layoutSoftKeys();
            reset();
            return;
        }
        // Entry 0 checks every row of the domain list and repaints.
        if (panel.scroll == 0) {
            if (_state == STATE_CHOOSE_DOMAINS && _list != null) {
                _list.setAllChecked(true);
                App.requestRepaint();
            }
            return;
        }
    }
    
    /**
     * Acts only for a pending, uncancelled phone read, and then always switches to the import
     * list. Null or empty input leaves _items null, which that layout shows as a message.
     */
    public final void setItems(AddressBookEntry[] unsortedItems) {
        if (!_cancelled && extraHeight == 1) {
            AddressBookEntry[] sortedItems = null;
            _state = STATE_DELETE;
            if (unsortedItems != null && unsortedItems.length > 0) {
                // Insertion sort by label, ignoring case
                Vector v = new Vector(unsortedItems.length);
                for (int i = 0; i < unsortedItems.length; i++) {
                    AddressBookEntry item = unsortedItems[i];
                    boolean added = false;
                    int size = v.size();
                    if (size != 0) {
                        for (int j = 0; j < size; j++) {
                            String label = ((AddressBookEntry)v.elementAt(j)).getLabel().toLowerCase();
                            String label2 = item.getLabel().toLowerCase();
                            // Each item goes before the first one whose lower-case label is not
                            // smaller, so among equal labels the later item comes first. For
                            // example, b, A, c gives [b], then [A, b], then [A, b, c].
                            if (label2.compareTo(label) <= 0) {
                                v.insertElementAt(item, j);
                                added = true;
                                break;
                            }
                        }
                        if (!added) {
                            v.addElement(item);
                        }
                    } else {
                        v.addElement(item);
                    }
                }
                sortedItems = new AddressBookEntry[v.size()];
                v.copyInto(sortedItems);
            }
            _items = sortedItems;
            // The cached conversion is dropped because _items changed.
            _sorted = null;
            reset();
            app.closeDialog();
        }
    }
    
    /**
     * Registers itself as _instance and starts in the given state.
     */
    private PhoneBookScreen(int action) {
        _instance = this;
        _state = action;
        _settings = StringTable.getSettings();
        layoutSoftKeys();
    }
    
    /**
     * Keeps the given array as is; storeEntry and remove later replace it with new arrays.
     */
    public PhoneBookScreen(int action, PhoneBookEntry[] entries) {
        this(action);
        _entries = entries;
    }
    

    /** The import thread's outcome so far. */
    public static void setImportOk(PhoneBookScreen form, boolean ok) {
        form._importOk = ok;
    }
    /** The phone's contacts of the import list, in its order, as phone-book entries. */
    public static PhoneBookEntry[] getSortedItems(PhoneBookScreen form) {
        // Converted once per _items list and rebuilt on the next call after setItems clears the
        // cache. The result is null while no items were read.
        if (form._sorted == null && form._items != null) {
            PhoneBookEntry[] sorted = new PhoneBookEntry[form._items.length];
            for (int i = 0; i < sorted.length; i++) {
                sorted[i] = form._items[i].toEntry();
            }
            form._sorted = sorted;
        }
        return form._sorted;
    }
    /** Imports a contact of the phone into the phone book. */
    public static void importEntry(PhoneBookScreen form, PhoneBookEntry entry) {
        storeEntry(form, entry);
    }
    public static boolean isImportOk(PhoneBookScreen form) {
        return form._importOk;
    }

    public final void handleResponse(IqElement response, int type) {
    }
}
