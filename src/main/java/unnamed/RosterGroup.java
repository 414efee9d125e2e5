/*
 * Keeps a named set of RosterItem members in insertion order, plus a second, sorted view that can
 * leave out offline contacts. Items enter members through addItem. They reach the sorted view one
 * at a time through the binary search in insertSorted, or all at once through the heap sort in
 * resort, and both order by compareItems. The view is rebuilt when setSorting changes the flags or
 * when getSortedMembers finds it empty. Other methods count and test members by presence, and
 * compareGroups orders groups for display.
 */
package unnamed;

import com.chat.roster.Contact;
import java.util.Vector;

public final class RosterGroup extends ContactBase {
    /**
     * Shared by every group and incremented once per new group to give roomName a distinct suffix;
     * being a byte, it wraps from 127 to -128.
     */
    private static byte counter = 1;
    /**
     * Every item added, in insertion order; its monitor also guards the rebuilds of the sorted
     * view.
     */
    private Vector members;
    /**
     * Ordered view built by insertSorted and resort; when this vector is empty, getSortedMembers
     * and the two available-item methods treat the view as not built.
     */
    private Vector sortedMembers;
    /**
     * When true, the sorted view holds only items whose contact is subscribed (subscription 2) or
     * notifiable.
     */
    private boolean sortOnlineFirst;
    /**
     * When true, compareItems puts the primary network first and groups the other networks by name
     * before it compares display names.
     */
    private boolean nimbuzzFirst;
    private boolean permanent;
    /**
     * Example: account user id "Me" with the counter at 3 gives "me3". Field initializers run in
     * order after super(name), so this value exists before jid below copies it.
     */
    public String roomName = new StringBuffer().append(StringTable.getCurrentAccount().userId.toLowerCase()).append(counter++).toString();
    public String label;

    public RosterGroup(String name, boolean permanent) {
        // Both short constructors reserve room for 50 items in each vector.
        this(name, 50, permanent);
    }

    public RosterGroup(String name) {
        this(name, 50, false);
    }

    public final void addItem(Object object) {
        // Only the unsorted list changes; insertSorted must be called afterwards to place the item
        // in the sorted view.
        this.members.addElement(object);
    }

    public final void removeItem(Object itemObject) {
        this.members.removeElement(itemObject);
        // Removing the item from both lists keeps the sorted view from holding something that is
        // no longer a member.
        this.sortedMembers.removeElement(itemObject);
    }

    public final void insertSorted(RosterItem item) {
        // Items that were never added through addItem are ignored.
        if (this.members.indexOf(item) != -1) {
            // Dropping the old position first lets this method re-place an item whose presence
            // changed, without leaving a duplicate.
            this.sortedMembers.removeElement(item);
            Contact contact = item.session;
            synchronized (this.members) {
                boolean excludeOffline = contact == null || (contact.subscription != 2 && !contact.isNotifiable());
                // With online-first sorting, an offline item is left out of the view and its
                // contact's conversation is cleared instead.
                if (!this.sortOnlineFirst || !excludeOffline) {
                    if (this.sortedMembers.size() == 0) {
                        this.sortedMembers.addElement(item);
                    } else {
                        // binary search for the insertion point
                        int start = 0;
                        int end = this.sortedMembers.size() - 1;
                        while (start <= end) {
                            int middle = (start + end) / 2;
                            // The search stops at the first element not less than the item, so the
                            // item goes in before any equal element. Example: view [A, C] and item
                            // B: middle 0 gives start 1, then middle 1 gives end 0, so B lands at
                            // index 1.
                            if (compareItems(item, (RosterItem) this.sortedMembers.elementAt(middle)) > 0) {
                                start = middle + 1;
                            } else {
                                end = middle - 1;
                            }
                        }
                        this.sortedMembers.insertElementAt(item, start);
                    }
                } else if (contact != null) {
                    contact.clearConversation();
                }
            }
        }
    }

    private void resort() {
        synchronized (this.members) {
            // With no members, the old sorted view is kept unchanged.
            if (this.members.size() > 0) {
                this.members.trimToSize();
                int size = this.members.size();
                Vector effectiveMembers = this.members;
                // Online-first sorting keeps only subscribed or notifiable contacts; items that
                // have no contact are dropped.
                if (this.sortOnlineFirst) {
                    effectiveMembers = new Vector(size);
                    for (int i = 0; i < size; i++) {
                        Contact presence = ((RosterItem) this.members.elementAt(i)).session;
                        if (presence != null && (presence.subscription == 2 || presence.isNotifiable())) {
                            effectiveMembers.addElement(this.members.elementAt(i));
                        }
                    }
                    size = effectiveMembers.size();
                }
                effectiveMembers.trimToSize();
                Object[] sortedArray = new Object[size];
                effectiveMembers.copyInto(sortedArray);
                // The view is replaced before sorting, so a comparison that throws leaves it empty
                // and the next getSortedMembers call tries again.
                this.sortedMembers = new Vector(sortedArray.length);
                try {
                    // heap sort
                    int n = sortedArray.length;
                    // Builds a heap over the 1-based positions n/2 down to 1, so the greatest item
                    // by compareItems ends up at the root.
                    for (int m = n / 2; m > 0; m--) {
                        siftDown(sortedArray, m, n);
                    }
                    if (n > 0) {
                        // Each pass swaps the root to the end of the shrinking heap, which leaves
                        // the array in ascending order; with a single element the pass only swaps
                        // it with itself.
                        do {
                            Object temp = sortedArray[0];
                            sortedArray[0] = sortedArray[n - 1];
                            sortedArray[n - 1] = temp;
                            n--;
                            siftDown(sortedArray, 1, n);
                        } while (n > 1);
                    }
                    for (int i = 0; i < sortedArray.length; i++) {
                        this.sortedMembers.addElement(sortedArray[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Orders items online first, then, when the primary-network flag is set and the networks
     * differ, the primary network first and other networks by case-insensitive name, and finally
     * by display name ignoring case.
     */
    private int compareItems(RosterItem a, RosterItem b) {
        Contact presenceA = a.session;
        Contact presenceB = b.session;
        // When both items have contacts, the live contact data is compared; otherwise each item's
        // stored network and name are used, and a missing contact counts as offline.
        if (presenceA != null && presenceB != null) {
            short stateA = (short) (presenceA.subscription != 2 && !presenceA.isNotifiable() ? 1 : 0);
            short stateB = (short) (presenceB.subscription != 2 && !presenceB.isNotifiable() ? 1 : 0);
            if (stateA != stateB) {
                return stateA < stateB ? -1 : 1;
            }
            if (this.nimbuzzFirst && presenceA.getProtocol().compareTo(presenceB.getProtocol()) != 0) {
                if (presenceA.getProtocol().compareTo("nimbuzz") == 0) {
                    return -1;
                }
                if (presenceB.getProtocol().compareTo("nimbuzz") == 0) {
                    return 1;
                }
                return presenceA.getProtocol().toLowerCase().compareTo(presenceB.getProtocol().toLowerCase());
            }
            return presenceA.getDisplayName().toLowerCase().compareTo(presenceB.getDisplayName().toLowerCase());
        }
        // Example: A with an online contact and B with no contact give rankA 0 and rankB 1, so A
        // sorts first whatever the names.
        boolean offlineA = presenceA == null || (presenceA.subscription != 2 && !presenceA.isNotifiable());
        boolean offlineB = presenceB == null || (presenceB.subscription != 2 && !presenceB.isNotifiable());
        short rankA = (short) (offlineA ? 1 : 0);
        short rankB = (short) (offlineB ? 1 : 0);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (this.nimbuzzFirst && a.network.compareTo(b.network) != 0) {
            if (a.network.compareTo("nimbuzz") == 0) {
                return -1;
            }
            if (b.network.compareTo("nimbuzz") == 0) {
                return 1;
            }
            return a.network.toLowerCase().compareTo(b.network.toLowerCase());
        }
        return a.name.toLowerCase().compareTo(b.name.toLowerCase());
    }

    public final int countActive() {
        int count = 0;
        if (this.members != null) {
            int size = this.members.size();
            for (int i = 0; i < size; i++) {
                Contact presence = ((RosterItem) this.members.elementAt(i)).session;
                // Stricter than the online test used in sorting: subscription 2 always counts, but
                // a notifiable contact counts only with subscription 3.
                if (presence != null && (presence.subscription == 2 || (presence.subscription == 3 && presence.isNotifiable()))) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    public final void refreshAll() {
        if (this.members != null) {
            for (int i = 0; i < this.members.size(); i++) {
                // Clears the conversation of every member that has a contact, whatever its
                // presence.
                Contact contact = ((RosterItem) this.members.elementAt(i)).session;
                if (contact != null) {
                    contact.clearConversation();
                }
            }
        }
    }

    public final boolean hasConnectedItem() {
        // Scans the unsorted members and returns true at the first native-network item with a
        // non-zero presence level that is not a bot, the same test as
        // RosterItem.isOnlineAvailable.
        int size = size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                RosterItem item = (RosterItem) this.members.elementAt(i);
                if (item != null && item.isNimbuzzNetwork() && item.getPresenceLevel() != 0 && !item.isBot()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasResourceItem() {
        // Same test as hasConnectedItem, except that bots also count.
        int size = size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                RosterItem item = (RosterItem) this.members.elementAt(i);
                if (item != null && item.isNimbuzzNetwork() && item.getPresenceLevel() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasAvailableItem() {
        // Falls back to members while the sorted view is empty, so a group that was never sorted,
        // or one whose items were all filtered out, is still checked.
        Vector sourceList = this.sortedMembers;
        if (sourceList.isEmpty()) {
            sourceList = this.members;
        }
        int size = sourceList.size();
        for (int i = 0; i < size; i++) {
            if (((RosterItem) sourceList.elementAt(i)).isOnlineContact()) {
                return true;
            }
        }
        return false;
    }

    public final RosterItem[] getAvailableItems() {
        Vector sourceList = this.sortedMembers;
        if (sourceList.isEmpty()) {
            sourceList = this.members;
        }
        int size = sourceList.size();
        Vector availableList = new Vector();
        // Keeps the sorted order when the view exists; when no item passes isOnlineContact, the
        // result is an empty array rather than null.
        for (int i = 0; i < size; i++) {
            RosterItem item = (RosterItem) sourceList.elementAt(i);
            if (item.isOnlineContact()) {
                availableList.addElement(item);
            }
        }
        RosterItem[] result = new RosterItem[availableList.size()];
        availableList.copyInto(result);
        return result;
    }

    public RosterGroup(String name, int capacity, boolean permanent) {
        super(name);
        this.members = new Vector(capacity);
        this.sortedMembers = new Vector(capacity);
        this.permanent = permanent;
    }

    public final int compareGroups(RosterGroup other) {
        // Returns -1 whenever this group is the special one, even when compared with itself.
        // Otherwise non-permanent groups come first, and ties fall to the GroupLabels display
        // names, ignoring case.
        if (isSpecialGroup() || (!this.permanent && other.permanent)) {
            return -1;
        }
        if (this.permanent && !other.permanent) {
            return 1;
        }
        return GroupLabels.getDisplayName(this.name).toLowerCase().compareTo(GroupLabels.getDisplayName(other.name).toLowerCase());
    }

    public final boolean isSpecialGroup() {
        // Special means the name exactly equals StringTable string 257; a null name is never
        // special.
        if (this.name != null && this.name.equals(StringTable.getString((short) 257))) {
            return true;
        }
        return false;
    }

    public final boolean hasGroupChat() {
        // True only when there are members and ContactsView.filterContacts returns a non-empty
        // Vector for them with the "groupchat-v1" argument.
        if (size() > 0 && ContactsView.filterContacts(this.members, true, new String[]{"groupchat-v1"}, true).size() > 0) {
            return true;
        }
        return false;
    }

    public final boolean isNotEmpty() {
        if (this.members != null && this.members.size() > 0) {
            return true;
        }
        return false;
    }

    public final int size() {
        if (this.members != null) {
            return this.members.size();
        }
        return 0;
    }

    public final boolean isPermanent() {
        return this.permanent;
    }

    public final Vector getMembers() {
        // Returns the internal vector itself, so adding to it directly bypasses the sorted view,
        // just as addItem does.
        return this.members;
    }

    public final Vector getSortedMembers() {
        // An empty view forces a full rebuild, which repeats on every call while online-first
        // sorting filters out every item.
        if (this.sortedMembers.isEmpty()) {
            resort();
        }
        return this.sortedMembers;
    }

    public final void setSorting(boolean sortOnlineFirst, boolean nimbuzzFirst) {
        this.sortOnlineFirst = sortOnlineFirst;
        this.nimbuzzFirst = nimbuzzFirst;
        // Rebuilds at once so the view matches the new flags.
        resort();
    }

    public final void setName(String name) {
        // Keeps roomName and jid equal; the name that compareGroups and isSpecialGroup read is not
        // changed.
        this.roomName = name;
        this.jid = name;
    }

    private void siftDown(Object[] array, int start, int end) {
        // Positions are 1-based: node k lives at array[k-1] and its children are 2k and 2k+1. The
        // value moves down past the larger child until no child within end compares greater.
        int child = start;
        Object value = array[child - 1];
        while (child <= end / 2) {
            int childIndex = child + child;
            if (childIndex < end && compareItems((RosterItem) array[childIndex - 1], (RosterItem) array[childIndex]) <= 0) {
                childIndex++;
            }
            if (compareItems((RosterItem) value, (RosterItem) array[childIndex - 1]) >= 0) {
                break;
            }
            array[child - 1] = array[childIndex - 1];
            child = childIndex;
        }
        array[child - 1] = value;
    }

    // the group chat as ChatScreen finds it by name: its address roomName (setName keeps both), or the contact group it was started from
    public String jid = this.roomName;
}
