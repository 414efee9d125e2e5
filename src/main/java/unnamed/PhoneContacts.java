package unnamed;

import javax.microedition.pim.*;
import javax.microedition.pim.Contact;
import java.util.*;

/**
 * The phone's address book (JSR-75 PIM contact list): open() reads its contacts in a thread and hands them to the
 * phone-book form; setItems(items) writes the given contacts into it (export) in a thread.
 */
public class PhoneContacts implements Runnable {
    private final PhoneBookScreen owner;
    private AddressBookEntry[] exports;

    public PhoneContacts(PhoneBookScreen form) {
        owner = form;
    }

    public AddressBookEntry createItem(String firstName, String lastName) {
        return new AddressBookEntry(firstName, lastName);
    }

    /** Exports the contacts to the phone. */
    public void setItems(AddressBookEntry[] items) {
        exports = items;
        new Thread(this).start();
    }

    /** Imports the phone's contacts. */
    public void open() {
        exports = null;
        new Thread(this).start();
    }

    public void run() {
        ContactList list = null;
        try {
            list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, exports == null ? PIM.READ_ONLY : PIM.READ_WRITE);
            if (exports == null) {
                Vector read = new Vector();
                Enumeration contacts = list.items();
                while (contacts.hasMoreElements()) {
                    Contact contact = (Contact) contacts.nextElement();
                    String first = null, last = null;
                    if (contact.countValues(Contact.NAME) > 0) {
                        String[] name = contact.getStringArray(Contact.NAME, 0);
                        first = name[Contact.NAME_GIVEN];
                        last = name[Contact.NAME_FAMILY];
                    } else if (contact.countValues(Contact.FORMATTED_NAME) > 0) {
                        first = contact.getString(Contact.FORMATTED_NAME, 0);
                    }
                    AddressBookEntry item = createItem(first, last);
                    for (int i = 0; i < contact.countValues(Contact.TEL); i++) {
                        item.addOption(contact.getString(Contact.TEL, i), i);
                    }
                    if (item.numbers.size() > 0 && item.getLabel() != null && item.getLabel().length() > 0) {
                        read.addElement(item);
                    }
                }
                AddressBookEntry[] items = new AddressBookEntry[read.size()];
                read.copyInto(items);
                owner.setItems(items);
            } else {
                for (int i = 0; i < exports.length; i++) {
                    Contact contact = list.createContact();
                    String[] name = new String[5];
                    name[Contact.NAME_GIVEN] = exports[i].firstName;
                    name[Contact.NAME_FAMILY] = exports[i].lastName;
                    contact.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
                    for (int n = 0; n < exports[i].numbers.size(); n++) {
                        contact.addString(Contact.TEL, PIMItem.ATTR_NONE, (String) exports[i].numbers.elementAt(n));
                    }
                    contact.commit();
                }
                PhoneBookScreen.finish(owner, true);
            }
        } catch (SecurityException e) {
            owner.showError(e);
        } catch (Throwable e) {
            if (exports == null) {
                owner.onAborted();
            } else {
                PhoneBookScreen.finish(owner, false);
            }
        } finally {
            if (list != null) {
                try {
                    list.close();
                } catch (PIMException e) {
                }
            }
        }
    }
}
