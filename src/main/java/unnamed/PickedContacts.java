package unnamed;

import java.util.Vector;

/** A named set of contacts picked on a list (the members a list or a group chat is made of). */
public final class PickedContacts {
    public String name;
    private final Vector items = new Vector();

    public PickedContacts(String name) {
        this.name = name;
    }

    public final void addItem(RosterItem item) {
        if (!items.contains(item)) {
            items.addElement(item);
        }
    }

    public final RosterItem[] getItems() {
        RosterItem[] result = new RosterItem[items.size()];
        items.copyInto(result);
        return result;
    }
}
