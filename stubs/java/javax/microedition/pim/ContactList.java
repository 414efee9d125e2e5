/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks: only the
 * members Talkwave calls. The contacts come from stubs/data/phonebook.txt (first name<TAB>last
 * name<TAB>numbers separated by commas), read at first use, and are kept in memory after that.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
    Contact createContact();

    void removeContact(Contact contact) throws PIMException;
}
