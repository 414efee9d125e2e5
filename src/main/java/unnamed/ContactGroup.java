/*
 * Keeps a named list of RoomEntry contacts, with an address lookup that ignores case and a count
 * of the entries marked online.
 */
package unnamed;

import java.util.Vector;

public final class ContactGroup extends ContactBase {
    public Vector contacts = new Vector(5);

    public ContactGroup(String name) {
        super(name);
    }

    public final RoomEntry findContact(String jid) {
        if (this.contacts != null) {
            int contactCount = this.contacts.size();
            for (int i = 0; i < contactCount; i++) {
                RoomEntry contact = (RoomEntry) this.contacts.elementAt(i);
                // Both sides are lowercased, so "Bob@Host" matches "bob@host"; a null jid argument
                // throws. The method returns null when nothing matches or the list is null.
                if (contact.jid.toLowerCase().equals(jid.toLowerCase())) {
                    return contact;
                }
            }
        }
        return null;
    }

    public final int countOnline() {
        int onlineCount = 0;
        if (this.contacts != null) {
            for (int i = 0; i < this.contacts.size(); i++) {
                RoomEntry contact = (RoomEntry) this.contacts.elementAt(i);
                // Null entries are skipped rather than counted.
                if (contact != null && contact.online) {
                    onlineCount++;
                }
            }
            return onlineCount;
        }
        return 0;
    }
}
