/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks: only the
 * members Talkwave calls. The contacts come from stubs/data/phonebook.txt (first name<TAB>last
 * name<TAB>numbers separated by commas), read at first use, and are kept in memory after that.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
    int NAME_OTHER = 2;
    int NAME_PREFIX = 3;
    int NAME_SUFFIX = 4;
    int ATTR_MOBILE = 8;
}
