/*
 * Implementers receive a roster Contact together with its PresenceElement and an index.
 */
package unnamed;

import com.chat.roster.Contact;

public interface ItemListener {
    void onItem(Contact contact, PresenceElement element, int index);
}
