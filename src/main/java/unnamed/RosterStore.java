package unnamed;

import java.util.*;

/** Applies roster pushes to the contact list: new items are added, known ones updated, removed ones dropped. */
public class RosterStore {
    public void updateRoster(RosterItem[] items) {
        final RosterGroup roster = StringTable.getRosterGroup();
        for (int i = 0; i < items.length; i++) {
            final RosterItem pushed = items[i];
            final RosterItem known = StringTable.findContact(pushed.bareJid);
            if (pushed.subscriptionType == 4) {
                if (known != null) {
                    roster.removeItem(known);
                }
            } else if (known == null) {
                roster.addItem(pushed);
                roster.insertSorted(pushed);
            } else {
                if (known.session != null) {
                    known.session.setNickname(pushed.name);
                } else {
                    known.name = pushed.name;
                }
                known.subscriptionType = pushed.subscriptionType;
                known.ask = pushed.ask;
                known.groups = pushed.groups;
                roster.insertSorted(known);
            }
        }
        final Vector members = roster.getMembers();
        StringTable.cachedRoster = new RosterItem[members.size()];
        members.copyInto(StringTable.cachedRoster);
        HomeScreen.markScreenDirty();
        App.requestRepaint();
    }
}
