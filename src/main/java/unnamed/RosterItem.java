/*
 * Describes one roster entry: a lowercased bare address, a display name, subscription and
 * pending-request bytes, groups, a network name derived from the address, and an optional live
 * Contact. Display-name and presence queries prefer the Contact when one is attached and fall back
 * to the stored fields. Several tests classify the entry by network and online state.
 */
package unnamed;

import com.chat.roster.Contact;

public final class RosterItem {
    public String bareJid = "";
    public String name = "";
    public byte subscriptionType;
    public String[] groups;
    public byte ask;
    public String network = "nimbuzz";
    public Contact session;

    public final boolean matchesUser(String userJid) {
        // Only the part before the first slash is compared, ignoring case, so "Bob@host/phone"
        // matches bareJid "bob@host". A null argument throws.
        int resourceIndex = userJid.indexOf("/");
        if (resourceIndex != -1) {
            userJid = userJid.substring(0, resourceIndex);
        }
        return this.bareJid.toLowerCase().equals(userJid.toLowerCase());
    }

    public RosterItem(String jid, String name, String subscriptionStr, String askStr, String[] groups, Contact session) {
        this(jid, name, subscriptionStr, askStr, groups, session, true);
    }

    public RosterItem(String jid, String name, String[] groups) {
        // Passes null subscription and ask strings and no contact.
        this(jid, name, null, null, groups, null, true);
    }

    public RosterItem(String jid, String name, String subscriptionStr, String askStr, String[] groups, Contact session, boolean stripResource) {
        // Example: "A@host/res" gives bareJid "a@host" when stripping and "a@host/res" otherwise;
        // a null jid leaves bareJid empty.
        if (jid != null && stripResource) {
            int slashIndex = jid.indexOf("/");
            if (slashIndex != -1) {
                this.bareJid = jid.substring(0, slashIndex).toLowerCase();
            } else {
                this.bareJid = jid.toLowerCase();
            }
        } else if (jid != null) {
            this.bareJid = jid.toLowerCase();
        }
        this.subscriptionType = (byte) Contact.parseSubscription(subscriptionStr);
        if (name != null && name.length() > 0) {
            this.name = name;
        } else {
            // When no name is given, the display name comes from Contact.stripDomain applied to
            // the full address.
            this.name = Contact.stripDomain(jid);
        }
        if (groups != null) {
            this.groups = groups;
        }
        this.session = session;
        if (askStr != null) {
            // ask becomes 1 for "subscribe" and 2 for "unsubscribe", and stays 0 for anything
            // else.
            if (askStr.equals("subscribe")) {
                this.ask = 1;
            } else if (askStr.equals("unsubscribe")) {
                this.ask = 2;
            }
        }
        // The network is derived from the address as passed, resource included.
        this.network = Contact.getProtocolOf(jid);
        this.jid = this.bareJid;
    }

    public final boolean isNimbuzzNetwork() {
        // Four network names count as native, the bot network among them.
        if (this.network.equals("nimbuzz") || this.network.equals("buzzaa") || this.network.equals("voipnim") || this.network.equals("bot")) {
            return true;
        }
        return false;
    }

    public final boolean isBot() {
        return this.network.equals("bot");
    }

    public final String getDisplayName() {
        if (this.session != null) {
            return this.session.getDisplayName();
        }
        return this.name;
    }

    public final int getPresenceLevel() {
        if (this.session != null) {
            return this.session.getState();
        }
        // Without a contact, the state is computed from the stored subscription, ask and network.
        return Contact.computeState(this.subscriptionType, this.ask, 3, 0, this.network);
    }

    public final boolean isOutsider() {
        String barePart = Contact.getBareJid(this.bareJid);
        // True for an entry on a non-native network whose bare address does not end in the service
        // domain.
        if (barePart != null && !isNimbuzzNetwork() && !barePart.endsWith(StringTable.getServiceDomain())) {
            return true;
        }
        return false;
    }

    public final boolean isOnlineAvailable() {
        if (isNimbuzzNetwork() && getPresenceLevel() != 0 && !isBot()) {
            return true;
        }
        return false;
    }

    public final boolean isOnlineContact() {
        // The primary network counts as online only with a non-zero presence level, and "widget"
        // never does. Any other network needs subscription 2 (taken as 3 when there is no contact)
        // and must be neither an outsider nor a bot.
        if (this.network.equals("nimbuzz") && getPresenceLevel() != 0) {
            return true;
        }
        if (this.network.equals("nimbuzz") || this.network.equals("widget")) {
            return false;
        }
        short subscriptionState = (short) (this.session != null ? this.session.subscription : 3);
        if (subscriptionState == 2 && !isOutsider() && !isBot()) {
            return true;
        }
        return false;
    }

    // bareJid and session under the names GroupsScreen, ChatScreen and InboxScreen use
    public String jid;

    public final boolean isNativeNetwork() {
        return isNimbuzzNetwork();
    }
}
