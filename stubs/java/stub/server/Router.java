/*
 * Stand-in for the product's server, not the product's code. The XMPP core shared by the
 * socket and BOSH sessions (RFC 6120/6121, simplified): the bound sessions, rosters
 * (get/set/push/remove), presence broadcast and presence of contacts at log-in,
 * subscriptions (subscribe, subscribed, unsubscribe, unsubscribed) with the items'
 * subscription/ask updated and pushed on both sides, requests and answers kept for
 * offline users, 1:1 messages (routed, or kept offline and delivered with a legacy
 * jabber:x:delay stamp; a chat/normal body with an id is acked to its sender with
 * <on-sender-server/> under the same id), iq ping, iq routed between users' full JIDs, and
 * service-unavailable for every other iq get/set.
 *
 * One lock (this object) for everything; sessions' send() never blocks on the router.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Router {

    static final String ROSTER = "jabber:iq:roster";
    static final String PING = "urn:xmpp:ping";

    final String domain;
    final Accounts accounts;

    /** user -> resource -> bound session. */
    private final Map<String, LinkedHashMap<String, XmppSession>> online = new HashMap<String, LinkedHashMap<String, XmppSession>>();
    /** user -> (requester bare JID -> subscribe stanza) not yet answered; shown at every log-in. */
    private final Map<String, LinkedHashMap<String, Xml>> pendingIn = new HashMap<String, LinkedHashMap<String, Xml>>();
    /** user -> stanzas (subscription answers, messages) for the next log-in. */
    private final Map<String, List<Xml>> offline = new HashMap<String, List<Xml>>();
    private int pushCounter;
    /** Users' GPS trackers (stand-in devices); StubServer loads them from the data. */
    GpsDevices devices = new GpsDevices(StubServer.DOMAIN);
    /** The media store (MediaStore.java): uploads, file notices, my files, downloads. */
    final MediaStore media = new MediaStore(this);
    /** The users' profiles (Profiles.java). */
    final Profiles profiles = new Profiles(this);
    /** The account settings: e-mail address, support requests (AccountSettings.java). */
    final AccountSettings settings = new AccountSettings();
    /** Phone number and operator, the operator list (PhoneSettings.java); StubServer loads it from the data. */
    PhoneSettings phone;
    /** The phone-book match and SMS invites (PhoneBook.java); StubServer loads it from the data. */
    PhoneBook phoneBook;
    /** SMS notification while offline (SmsNotify.java); StubServer makes it with the phone settings. */
    SmsNotify smsNotify;
    /** The community gateways and the users' linked networks (Gateways.java); StubServer loads them. */
    Gateways gateways;

    /** Every bare JID is a user of this domain with an account. */
    boolean allKnown(List<String> bares) {
        for (String b : bares) {
            if (localUser(b) == null) {
                return false;
            }
        }
        return true;
    }

    Router(String domain, Accounts accounts) {
        this.domain = domain;
        this.accounts = accounts;
    }

    // ---------------------------------------------------------------- JIDs

    static String bareOf(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase();
    }

    static String resourceOf(String jid) {
        int slash = jid == null ? -1 : jid.indexOf('/');
        return slash < 0 ? null : jid.substring(slash + 1);
    }

    /** The local user name of a bare JID on this domain with an account, or null. */
    private String localUser(String bare) {
        if (bare == null || !bare.endsWith("@" + domain)) {
            return null;
        }
        String u = bare.substring(0, bare.length() - domain.length() - 1);
        return accounts.get(u) != null ? u : null;
    }

    private boolean isOurDomain(String bare) {
        return bare != null && (bare.equals(domain) || bare.endsWith("@" + domain));
    }

    // ---------------------------------------------------------------- sessions

    /** Binds a resource (a random one when empty); an older session with the same one is closed. */
    synchronized String bind(XmppSession s, String wanted) {
        LinkedHashMap<String, XmppSession> mine = online.get(s.user);
        if (mine == null) {
            mine = new LinkedHashMap<String, XmppSession>();
            online.put(s.user, mine);
        }
        String res = wanted.length() > 0 ? wanted : "stub" + Long.toHexString(System.nanoTime() & 0xffffff);
        XmppSession old = mine.get(res);
        if (old != null && old != s) {
            StubServer.log("xmpp: " + s.user + "/" + res + " bound again, the older session is closed (conflict)");
            old.streamError("conflict"); // unbinds it, with its unavailable presence
            mine = online.get(s.user);
            if (mine == null) {
                mine = new LinkedHashMap<String, XmppSession>();
                online.put(s.user, mine);
            }
        }
        s.resource = res;
        mine.put(res, s);
        return res;
    }

    /** The session ended: unavailable presence is broadcast if it was available. */
    synchronized void unbind(XmppSession s) {
        if (s.resource == null) {
            return;
        }
        LinkedHashMap<String, XmppSession> mine = online.get(s.user);
        if (mine == null || mine.get(s.resource) != s) {
            return;
        }
        if (s.available) {
            unavailable(s, new Xml("presence").attr("type", "unavailable"));
        }
        if (muc != null) {
            muc.gone(s.fullJid());
        }
        mine.remove(s.resource);
        if (mine.isEmpty()) {
            online.remove(s.user);
        }
    }

    private List<XmppSession> sessions(String user) {
        LinkedHashMap<String, XmppSession> mine = user == null ? null : online.get(user);
        return mine == null ? new ArrayList<XmppSession>() : new ArrayList<XmppSession>(mine.values());
    }

    private List<XmppSession> availableSessions(String user) {
        List<XmppSession> list = sessions(user);
        for (Iterator<XmppSession> it = list.iterator(); it.hasNext(); ) {
            if (!it.next().available) {
                it.remove();
            }
        }
        return list;
    }

    /** The chat rooms and group chats (MucService), set by StubServer. */
    MucService muc;

    /** A stanza from a service to a user: to that session (full JID), else to the available ones or kept. */
    synchronized void deliver(Xml stanza) {
        String to = stanza.attr("to");
        String user = localUser(bareOf(to));
        LinkedHashMap<String, XmppSession> theirs = user == null ? null : online.get(user);
        XmppSession exact = theirs == null || resourceOf(to) == null ? null : theirs.get(resourceOf(to));
        if (exact != null) {
            exact.send(stanza);
        } else if (user != null && resourceOf(to) == null) {
            deliverOrKeep(user, stanza);
        }
    }

    /** A copy addressed to one session. */
    private static void sendTo(XmppSession target, Xml stanza) {
        target.send(stanza.copy().attr("to", target.fullJid()));
    }

    // ---------------------------------------------------------------- dispatch

    synchronized void fromClient(XmppSession s, Xml el) {
        if (muc != null && muc.handles(el.attr("to"))) {
            muc.fromClient(s.fullJid(), el);
            return;
        }
        if (gateways != null && gateways.fromClient(s, el)) {
            return;
        }
        if (el.name.equals("iq")) {
            iq(s, el);
        } else if (el.name.equals("presence")) {
            presence(s, el);
        } else {
            message(s, el);
        }
    }

    // ---------------------------------------------------------------- iq

    private void iq(XmppSession s, Xml iq) {
        String type = iq.attr("type");
        String to = iq.attr("to");
        String toBare = bareOf(to);
        boolean request = "get".equals(type) || "set".equals(type);
        boolean forServer = to == null || to.equals(domain) || toBare.equals(s.bare());
        if (!forServer) {
            XmppSession target = null;
            String user = localUser(toBare);
            if (user != null && resourceOf(to) != null) {
                LinkedHashMap<String, XmppSession> theirs = online.get(user);
                target = theirs == null ? null : theirs.get(resourceOf(to));
            }
            Accounts.Item seen = user == null ? null : accounts.roster(user).get(s.bare());
            if (target == null && devices.iq(s, iq, user, resourceOf(to), seen != null && seen.from())) {
                return;
            }
            if (target != null) {
                target.send(iq.copy().attr("from", s.fullJid()));
            } else if (request) {
                s.send(XmppSession.error(iq, "cancel", "service-unavailable"));
            } else {
                StubServer.log("xmpp: iq " + type + " to " + to + " dropped (no such session)");
            }
            return;
        }
        if (media.handle(s, iq) || profiles.handle(s, iq) || settings.handle(s, iq) || phone != null && phone.handle(s, iq)
                || smsNotify != null && smsNotify.handle(s, iq) || phoneBook != null && phoneBook.handle(s, iq)) {
            return;
        }
        if (!request) {
            s.unansweredPushes.remove(iq.attr("id"));
            return; // e.g. the client's result to a roster push
        }
        Xml query = iq.child("query", ROSTER);
        if (query != null && "get".equals(type)) {
            Xml r = XmppSession.result(iq);
            Xml q = Xml.ns("query", ROSTER);
            for (Accounts.Item it : accounts.roster(s.user).values()) {
                q.add(it.toXml());
            }
            s.send(r.add(q));
        } else if (query != null) {
            rosterSet(s, iq, query);
        } else if (iq.child("ping", PING) != null && "get".equals(type)) {
            s.send(XmppSession.result(iq).attr("from", to));
        } else {
            s.send(XmppSession.error(iq, "cancel", "service-unavailable"));
        }
    }

    private void rosterSet(XmppSession s, Xml iq, Xml query) {
        Xml item = query.child("item");
        String jid = item == null ? null : bareOf(item.attr("jid"));
        if (jid == null || jid.length() == 0 || query.children.size() != 1 || jid.equals(s.bare())) {
            s.send(XmppSession.error(iq, "modify", "bad-request"));
            return;
        }
        Map<String, Accounts.Item> roster = accounts.roster(s.user);
        if ("remove".equals(item.attr("subscription"))) {
            Accounts.Item it = roster.get(jid);
            if (it == null) {
                s.send(XmppSession.error(iq, "cancel", "item-not-found"));
                return;
            }
            s.send(XmppSession.result(iq));
            roster.remove(jid); // first, so that only the contact's side changes below
            if (it.to() || it.ask) {
                subscriptionOut(s, "unsubscribe", jid, new Xml("presence"));
            }
            if (it.from() || pending(s.user).containsKey(jid)) {
                subscriptionOut(s, "unsubscribed", jid, new Xml("presence"));
            }
            pushRemoved(s.user, jid);
            return;
        }
        Accounts.Item it = roster.get(jid);
        if (it == null) {
            it = new Accounts.Item(jid);
            roster.put(jid, it);
        }
        it.name = item.attr("name") == null ? "" : item.attr("name");
        it.groups = new ArrayList<String>();
        for (Xml g : item.children) {
            if (g.name.equals("group") && g.text().trim().length() > 0 && !it.groups.contains(g.text().trim())) {
                it.groups.add(g.text().trim());
            }
        }
        s.send(XmppSession.result(iq));
        pushItem(s.user, it);
    }

    /** A roster push to the session, kept as unanswered until the client's result comes. */
    private Xml push(XmppSession own, Xml item) {
        Xml push = new Xml("iq").attr("type", "set").attr("id", "push" + (++pushCounter))
                .add(Xml.ns("query", ROSTER).add(item));
        own.unansweredPushes.add(push.attr("id"));
        return push;
    }

    /** Roster push of one item to all of the user's bound sessions. */
    private void pushItem(String user, Accounts.Item it) {
        for (XmppSession own : sessions(user)) {
            own.send(push(own, it.toXml()));
        }
    }

    /** Roster push of an item's removal to all of the user's bound sessions. */
    private void pushRemoved(String user, String jid) {
        Xml gone = new Xml("item").attr("jid", jid).attr("subscription", "remove");
        for (XmppSession own : sessions(user)) {
            own.send(push(own, gone));
        }
    }

    /** A gateway's contact added to the user's roster (both ways, with its name) or removed (name null); pushed. */
    synchronized void gatewayContact(String user, String contact, String name) {
        if (name == null) {
            if (accounts.roster(user).remove(contact) != null) {
                pushRemoved(user, contact);
            }
            return;
        }
        Accounts.Item it = item(user, contact);
        it.name = name;
        it.set(true, true);
        pushItem(user, it);
    }

    /** The item, created (subscription none) when missing. */
    private Accounts.Item item(String user, String contact) {
        Map<String, Accounts.Item> roster = accounts.roster(user);
        Accounts.Item it = roster.get(contact);
        if (it == null) {
            it = new Accounts.Item(contact);
            roster.put(contact, it);
        }
        return it;
    }

    private LinkedHashMap<String, Xml> pending(String user) {
        LinkedHashMap<String, Xml> p = pendingIn.get(user);
        if (p == null) {
            p = new LinkedHashMap<String, Xml>();
            pendingIn.put(user, p);
        }
        return p;
    }

    // ---------------------------------------------------------------- presence

    private void presence(XmppSession s, Xml p) {
        String type = p.attr("type");
        String to = bareOf(p.attr("to"));
        if ("subscribe".equals(type) || "subscribed".equals(type) || "unsubscribe".equals(type) || "unsubscribed".equals(type)) {
            if (to == null) {
                return;
            }
            subscriptionOut(s, type, to, p);
            return;
        }
        if ("probe".equals(type)) {
            String user = localUser(to);
            Accounts.Item it = user == null ? null : accounts.roster(user).get(s.bare());
            if (it != null && it.from()) {
                for (XmppSession c : availableSessions(user)) {
                    sendTo(s, c.presence);
                }
            }
            return;
        }
        if (type != null && !type.equals("unavailable") && !type.equals("invisible")) {
            return; // error presence: dropped
        }
        if (to != null && !to.equals(s.bare())) {
            // directed presence: only to a local user's sessions
            Xml copy = p.copy().attr("from", s.fullJid());
            String user = localUser(to);
            for (XmppSession c : sessions(user)) {
                sendTo(c, copy);
            }
            if (user == null) {
                StubServer.log("xmpp: directed presence to " + p.attr("to") + " dropped (not a local user)");
            }
            return;
        }
        if (type == null || type.equals("invisible")) {
            available(s, p);
        } else if (s.available) {
            unavailable(s, p);
        }
    }

    private void available(XmppSession s, Xml p) {
        boolean initial = !s.available;
        // invisible: the contacts see the user offline, who still gets their presence and messages
        boolean invisible = "invisible".equals(p.attr("type"));
        Xml copy = invisible ? new Xml("presence").attr("type", "unavailable").attr("from", s.fullJid())
                : p.copy().attr("from", s.fullJid()).attr("to", null);
        if (!invisible) {
            media.stampAvatar(s.user, copy);
        }
        s.available = true;
        s.presence = copy;
        try {
            s.priority = Integer.parseInt(p.childText("priority") == null ? "0" : p.childText("priority").trim());
        } catch (NumberFormatException e) {
            s.priority = 0;
        }
        if (invisible) {
            toContacts(s, copy);
        } else {
            broadcast(s, copy);
        }
        if (!initial) {
            return;
        }
        // contacts' current presence to the user who comes online
        for (Accounts.Item it : accounts.roster(s.user).values()) {
            if (it.to()) {
                for (XmppSession c : availableSessions(localUser(it.jid))) {
                    sendTo(s, c.presence);
                }
                for (Xml device : devices.presencesOf(localUser(it.jid))) {
                    sendTo(s, device);
                }
            }
        }
        if (gateways != null) {
            gateways.presencesTo(s);
        }
        // other own resources
        for (XmppSession own : availableSessions(s.user)) {
            if (own != s) {
                sendTo(s, own.presence);
            }
        }
        // requests not yet answered, then what was kept while offline
        for (Xml req : pending(s.user).values()) {
            s.send(req.copy());
        }
        List<Xml> kept = offline.remove(s.user);
        if (kept != null) {
            for (Xml x : kept) {
                s.send(x);
            }
        }
    }

    private void unavailable(XmppSession s, Xml p) {
        Xml copy = p.copy().attr("from", s.fullJid()).attr("to", null);
        broadcast(s, copy);
        s.available = false;
        s.presence = null;
    }

    /** To the contacts subscribed to the user (from/both) and to all own available sessions. */
    private void broadcast(XmppSession s, Xml presence) {
        toContacts(s, presence);
        for (XmppSession own : availableSessions(s.user)) {
            sendTo(own, presence);
        }
    }

    /** To the contacts subscribed to the user (from/both). */
    private void toContacts(XmppSession s, Xml presence) {
        for (Accounts.Item it : accounts.roster(s.user).values()) {
            if (it.from()) {
                for (XmppSession c : availableSessions(localUser(it.jid))) {
                    sendTo(c, presence);
                }
            }
        }
    }

    /** The current presence of each available session of the user, to each available session of the other. */
    private void presenceOf(String user, String toUser, boolean available) {
        for (XmppSession from : availableSessions(user)) {
            Xml p = available ? from.presence
                    : new Xml("presence").attr("type", "unavailable").attr("from", from.fullJid());
            for (XmppSession to : availableSessions(toUser)) {
                sendTo(to, p);
            }
        }
    }

    /** A subscription stanza to a local user: to the available sessions now, else kept for log-in. */
    private void deliverOrKeep(String user, Xml stanza) {
        List<XmppSession> list = availableSessions(user);
        if (list.isEmpty()) {
            keep(user, stanza);
        }
        for (XmppSession c : list) {
            c.send(stanza.copy());
        }
    }

    private void keep(String user, Xml stanza) {
        List<Xml> list = offline.get(user);
        if (list == null) {
            list = new ArrayList<Xml>();
            offline.put(user, list);
        }
        list.add(stanza);
        StubServer.log("xmpp: kept for " + user + " until log-in: " + Xml.abbreviate(stanza.toString(), 160));
    }

    // ---------------------------------------------------------------- subscriptions (RFC 6121 section 3)

    /** The user U sends a subscription stanza of this type to the contact C (bare JID). */
    private void subscriptionOut(XmppSession s, String type, String contact, Xml original) {
        String u = s.user;
        String ubare = s.bare();
        if (contact.equals(ubare)) {
            return;
        }
        String c = localUser(contact);
        Xml stanza = original.copy().attr("type", type).attr("from", ubare).attr("to", contact);
        if (type.equals("subscribe")) {
            Accounts.Item mine = item(u, contact);
            if (!mine.to()) {
                mine.ask = true;
                pushItem(u, mine);
            }
            if (c == null) {
                if (isOurDomain(contact)) { // no such user: refused at once
                    subscriptionIn(u, "unsubscribed", contact, new Xml("presence"));
                } else {
                    StubServer.log("xmpp: subscribe to " + contact + " not routed (not a local user)");
                }
                return;
            }
            Accounts.Item theirs = accounts.roster(c).get(ubare);
            if (theirs != null && theirs.from()) { // already approved: answered by the server
                subscriptionIn(u, "subscribed", contact, new Xml("presence"));
                presenceOf(c, u, true);
                return;
            }
            pending(c).put(ubare, stanza);
            for (XmppSession cs : availableSessions(c)) {
                cs.send(stanza.copy());
            }
        } else if (type.equals("subscribed")) {
            if (!pending(u).containsKey(contact)) {
                StubServer.log("xmpp: subscribed from " + ubare + " to " + contact + " without a request: ignored");
                return;
            }
            pending(u).remove(contact);
            Accounts.Item mine = item(u, contact);
            mine.set(mine.to(), true);
            pushItem(u, mine);
            if (c != null) {
                subscriptionIn(c, "subscribed", ubare, original);
                presenceOf(u, c, true);
            }
        } else if (type.equals("unsubscribe")) {
            Accounts.Item mine = accounts.roster(u).get(contact);
            if (mine != null && (mine.to() || mine.ask)) {
                mine.set(false, mine.from());
                mine.ask = false;
                pushItem(u, mine);
            }
            if (c != null) {
                if (pending(c).remove(ubare) != null) {
                    StubServer.log("xmpp: request of " + ubare + " to " + contact + " withdrawn");
                }
                subscriptionIn(c, "unsubscribe", ubare, original);
                presenceOf(c, u, false);
            }
        } else { // unsubscribed
            pending(u).remove(contact);
            Accounts.Item mine = accounts.roster(u).get(contact);
            if (mine != null && mine.from()) {
                mine.set(mine.to(), false);
                pushItem(u, mine);
            }
            if (c != null) {
                subscriptionIn(c, "unsubscribed", ubare, original);
                presenceOf(u, c, false);
            }
        }
    }

    /**
     * The local user R receives an answer of this type from the JID "from": R's item is
     * updated and pushed, and the stanza is delivered (or kept until R logs in).
     */
    private void subscriptionIn(String r, String type, String from, Xml original) {
        Accounts.Item it = accounts.roster(r).get(from);
        boolean changed = false;
        if (type.equals("subscribed")) {
            if (it == null || (!it.ask && it.to())) {
                return; // nothing asked: ignored (RFC 6121 3.1.6)
            }
            changed = it.ask || !it.to();
            it.ask = false;
            it.set(true, it.from());
        } else if (type.equals("unsubscribed")) {
            if (it != null && (it.to() || it.ask)) {
                it.ask = false;
                it.set(false, it.from());
                changed = true;
            }
        } else if (type.equals("unsubscribe")) {
            if (it != null && it.from()) {
                it.set(it.to(), false);
                changed = true;
            }
        }
        if (changed) {
            pushItem(r, it);
        }
        Xml stanza = original.copy().attr("type", type).attr("from", from).attr("to", r + "@" + domain);
        deliverOrKeep(r, stanza);
    }

    // ---------------------------------------------------------------- messages

    private void message(XmppSession s, Xml m) {
        String to = m.attr("to");
        String toBare = bareOf(to);
        String type = m.attr("type") == null ? "normal" : m.attr("type");
        String user = localUser(toBare);
        Xml copy = m.copy().attr("from", s.fullJid());
        if (user == null) {
            if (isOurDomain(toBare) && !toBare.equals(domain) && !type.equals("error")) {
                Xml bounce = XmppSession.error(m, "cancel", "service-unavailable");
                if (m.child("body") != null) {
                    bounce.add(m.child("body").copy()); // the original text comes back (RFC 6120 8.3.1)
                }
                s.send(bounce);
            } else {
                StubServer.log("xmpp: message to " + to + " not routed (not a local user)");
            }
            return;
        }
        String id = m.attr("id");
        if (id != null && m.child("body") != null && (type.equals("chat") || type.equals("normal"))) {
            // nimbuzz-ack: the sender learns at once that the server has the message (same id)
            s.send(new Xml("message").attr("from", domain).attr("to", s.fullJid()).attr("id", id)
                    .add(new Xml("on-sender-server")));
        }
        String res = resourceOf(to);
        LinkedHashMap<String, XmppSession> theirs = online.get(user);
        XmppSession exact = res == null || theirs == null ? null : theirs.get(res);
        if (exact != null && exact.available) {
            exact.send(copy);
            return;
        }
        List<XmppSession> targets = new ArrayList<XmppSession>();
        for (XmppSession c : availableSessions(user)) {
            if (c.priority >= 0) {
                targets.add(c);
            }
        }
        for (XmppSession c : targets) {
            c.send(copy.copy());
        }
        if (targets.isEmpty() && (type.equals("chat") || type.equals("normal"))) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            copy.add(Xml.ns("x", "jabber:x:delay").attr("from", domain).attr("stamp", f.format(new Date()))
                    .text("Offline Storage"));
            keep(user, copy);
        }
    }
}
