/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks: the contact
 * list itself. Its contacts come from stubs/data/phonebook.txt (first name<TAB>last name<TAB>
 * numbers separated by commas; lines starting with # are comments), read at first use, and are
 * kept in memory after that (contacts committed or removed change only the memory).
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

final class AddressBook implements ContactList {
    static final String FILE = "stubs/data/phonebook.txt";

    /** The committed contacts of the phone. */
    private static Vector contacts;

    private final int mode;
    private boolean closed;

    private AddressBook(int mode) {
        this.mode = mode;
    }

    static synchronized AddressBook open(int mode) throws PIMException {
        if (contacts == null) {
            contacts = new Vector();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), "UTF-8"));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        String[] f = line.split("\t");
                        if (line.startsWith("#") || f.length < 3) {
                            continue;
                        }
                        Entry e = new Entry(null);
                        String[] name = new String[5];
                        name[Contact.NAME_GIVEN] = f[0].trim();
                        name[Contact.NAME_FAMILY] = f[1].trim();
                        e.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
                        String[] numbers = f[2].split(",");
                        for (int i = 0; i < numbers.length; i++) {
                            e.addString(Contact.TEL, PIMItem.ATTR_NONE, numbers[i].trim());
                        }
                        contacts.addElement(e);
                    }
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                System.out.println("address book: no " + FILE + " (" + ex.getMessage() + ")");
            }
        }
        return new AddressBook(mode);
    }

    /** A copy of the phone's contacts (for checks). */
    static synchronized Vector snapshot() {
        return contacts == null ? new Vector() : (Vector) contacts.clone();
    }

    private void check(boolean write) throws PIMException {
        if (closed) {
            throw new PIMException("list closed");
        }
        if (write ? mode == PIM.READ_ONLY : mode == PIM.WRITE_ONLY) {
            throw new SecurityException("list opened " + (write ? "read-only" : "write-only"));
        }
    }

    public Enumeration items() throws PIMException {
        check(false);
        synchronized (AddressBook.class) {
            return ((Vector) contacts.clone()).elements();
        }
    }

    public void close() {
        closed = true;
    }

    public Contact createContact() {
        return new Entry(this);
    }

    public void removeContact(Contact contact) throws PIMException {
        check(true);
        synchronized (AddressBook.class) {
            if (!contacts.removeElement(contact)) {
                throw new PIMException("not in the list");
            }
        }
    }

    /** One contact: the fields it has, each a Vector of values. */
    static final class Entry implements Contact {
        private final AddressBook list;
        private final java.util.Hashtable fields = new java.util.Hashtable();

        Entry(AddressBook list) {
            this.list = list;
        }

        private Vector values(int field) {
            Vector v = (Vector) fields.get(new Integer(field));
            if (v == null) {
                v = new Vector();
                fields.put(new Integer(field), v);
            }
            return v;
        }

        public int countValues(int field) {
            return values(field).size();
        }

        public String getString(int field, int index) {
            return (String) values(field).elementAt(index);
        }

        public void addString(int field, int attributes, String value) {
            values(field).addElement(value);
        }

        public String[] getStringArray(int field, int index) {
            return (String[]) values(field).elementAt(index);
        }

        public void addStringArray(int field, int attributes, String[] value) {
            values(field).addElement(value);
        }

        public void commit() throws PIMException {
            if (list == null) {
                return;
            }
            list.check(true);
            synchronized (AddressBook.class) {
                if (!contacts.contains(this)) {
                    contacts.addElement(this);
                }
            }
        }
    }
}
