/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks: only the
 * members Talkwave calls. The contacts come from stubs/data/phonebook.txt (first name<TAB>last
 * name<TAB>numbers separated by commas), read at first use, and are kept in memory after that.
 */
package javax.microedition.pim;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static PIM instance;

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM() {
                public PIMList openPIMList(int type, int mode) throws PIMException {
                    if (type != CONTACT_LIST) {
                        throw new PIMException("only the contact list");
                    }
                    return AddressBook.open(mode);
                }
            };
        }
        return instance;
    }

    protected PIM() {
    }

    public abstract PIMList openPIMList(int type, int mode) throws PIMException;
}
