package unnamed;

import java.util.*;

/** A contact of the phone's address book (JSR-75 PIM): first name, last name and its numbers. */
public class AddressBookEntry {
    final String firstName;
    final String lastName;
    final Vector numbers = new Vector();
    final Vector numberIds = new Vector();

    AddressBookEntry(String firstName, String lastName) {
        this.firstName = firstName == null ? "" : firstName;
        this.lastName = lastName == null ? "" : lastName;
    }

    public String getLabel() {
        return new PhoneBookEntry(firstName, lastName, null, null).getHeadline();
    }

    public void addOption(String number, int id) {
        numbers.addElement(number);
        numberIds.addElement(new Integer(id));
    }

    /** The contact as a phone-book entry of the program. */
    PhoneBookEntry toEntry() {
        String[] options = new String[numbers.size()];
        numbers.copyInto(options);
        int[] ids = new int[numberIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Integer) numberIds.elementAt(i)).intValue();
        }
        return new PhoneBookEntry(firstName, lastName, options, ids);
    }
}
