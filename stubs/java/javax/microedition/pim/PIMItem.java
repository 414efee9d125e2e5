/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks: only the
 * members Talkwave calls. The contacts come from stubs/data/phonebook.txt (first name<TAB>last
 * name<TAB>numbers separated by commas), read at first use, and are kept in memory after that.
 */
package javax.microedition.pim;

public interface PIMItem {
    int ATTR_NONE = 0;

    int countValues(int field);

    String getString(int field, int index);

    void addString(int field, int attributes, String value);

    String[] getStringArray(int field, int index);

    void addStringArray(int field, int attributes, String[] value);

    void commit() throws PIMException;
}
