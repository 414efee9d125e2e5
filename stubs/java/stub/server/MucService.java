/*
 * Stand-in for the product's server, not the product's code. The chat rooms at
 * conference.<domain> (XEP-0045 basics) and the product's "groupchat-v1" group chats, which
 * are rooms of the same service that are not listed and that contacts enter by invitation:
 * - disco#items on the service lists the listed rooms in pages (RSM max/index, total in
 *   count), with a talkwave:rooms filter (text in the name; open='false' leaves out rooms
 *   with a password); each item says users/max and locked;
 * - join with presence to room/nick (password in the muc x); a missing room is made
 *   (status 201, the joiner its owner) and stays locked until its owner sends the
 *   muc#owner form (roomsecret, publicroom) or leaves; wrong or no password: not-authorized;
 *   banned: forbidden; a user in 5 rooms already: error code 11 (the client's room limit);
 * - occupant presences carry the affiliation and role (self presence with status 110);
 * - groupchat messages go to all occupants from room/nick; visitors may not speak;
 * - other messages to room/nick from an occupant reach that occupant privately, from room/nick;
 * - mediated invitations (muc#user invite) make the invitee a member and reach them;
 * - muc#admin: lists by role or affiliation, and items that kick (role none), change a
 *   role, or ban (affiliation outcast) / change an affiliation, by a moderator/owner;
 * - disco#items on a room lists its occupants' nicks.
 * Seed rooms come from data/rooms.txt (name TAB password).
 */
package stub.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MucService {
    static final String MUC = "http://jabber.org/protocol/muc";
    static final String USER = MUC + "#user", ADMIN = MUC + "#admin", OWNER = MUC + "#owner";
    static final String ITEMS = "http://jabber.org/protocol/disco#items", RSM = "http://jabber.org/protocol/rsm";
    static final int ROOM_LIMIT = 5, MAX_USERS = 50;

    interface Delivery {
        /** Sends the stanza (its to set) to the user's available sessions (to a full JID: that session). */
        void deliver(Xml stanza);
    }

    static final class Occupant {
        String nick, jid, role;
    }

    static final class Room {
        String name, password;
        boolean listed = true, locked;
        final Map<String, String> affiliations = new HashMap<String, String>(); // bare -> owner/admin/member/outcast
        final LinkedHashMap<String, Occupant> occupants = new LinkedHashMap<String, Occupant>();

        String affiliation(String bare) {
            String a = affiliations.get(bare);
            return a == null ? "none" : a;
        }
    }

    final String service;
    private final String domain;
    private final Delivery out;
    private final LinkedHashMap<String, Room> rooms = new LinkedHashMap<String, Room>();

    MucService(String domain, File data, Delivery out) {
        this.domain = domain;
        this.service = "conference." + domain;
        this.out = out;
        File f = new File(data, "rooms.txt");
        if (f.isFile()) {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (line.startsWith("#") || line.trim().length() == 0) {
                        continue;
                    }
                    String[] p = line.split("\t");
                    Room room = new Room();
                    room.name = p[0].trim().toLowerCase();
                    room.password = p.length > 1 && p[1].length() > 0 ? p[1] : null;
                    rooms.put(room.name, room);
                }
            } catch (Exception e) {
                StubServer.log("muc: rooms.txt not read: " + e);
            }
        }
    }

    boolean handles(String to) {
        String bare = Router.bareOf(to);
        return bare != null && (bare.equals(service) || bare.endsWith("@" + service));
    }

    /** A stanza from the user's session (full JID) to the service or one of its rooms. */
    synchronized void fromClient(String from, Xml el) {
        String to = el.attr("to");
        String bare = Router.bareOf(to);
        String name = bare.equals(service) ? null : bare.substring(0, bare.indexOf('@'));
        Room room = name == null ? null : rooms.get(name);
        if (el.name.equals("presence")) {
            presence(from, el, name, room, Router.resourceOf(to));
        } else if (el.name.equals("message")) {
            message(from, el, room);
        } else if (el.name.equals("iq") && ("get".equals(el.attr("type")) || "set".equals(el.attr("type")))) {
            iq(from, el, room);
        }
    }

    /** The user's session ended: it leaves its rooms. */
    synchronized void gone(String fullJid) {
        for (Room room : new ArrayList<Room>(rooms.values())) {
            Occupant o = byJid(room, fullJid);
            if (o != null) {
                leave(room, o, null);
            }
        }
    }

    // ---------------------------------------------------------------- presence

    private void presence(String from, Xml p, String name, Room room, String nick) {
        if (name == null || nick == null || nick.length() == 0) {
            out.deliver(error(p, from, "modify", "jid-malformed", 400));
            return;
        }
        Occupant me = room == null ? null : byJid(room, from);
        if ("unavailable".equals(p.attr("type"))) {
            if (me != null) {
                leave(room, me, null);
            }
            return;
        }
        if (me != null) {
            return; // already in (a presence change): nothing more in this stand-in
        }
        String bare = Router.bareOf(from);
        int in = 0;
        for (Room r : rooms.values()) {
            in += byJid(r, from) != null ? 1 : 0;
        }
        if (in >= ROOM_LIMIT) {
            out.deliver(error(p, from, "cancel", "resource-constraint", 11));
            return;
        }
        boolean created = false;
        if (room == null) {
            room = new Room();
            room.name = name;
            room.locked = true;
            room.affiliations.put(bare, "owner");
            rooms.put(name, room);
            created = true;
        } else {
            String aff = room.affiliation(bare);
            if (aff.equals("outcast")) {
                out.deliver(error(p, from, "auth", "forbidden", 403));
                return;
            }
            if (room.locked && !aff.equals("owner")) {
                out.deliver(error(p, from, "cancel", "item-not-found", 404));
                return;
            }
            if (!room.listed && aff.equals("none")) {
                out.deliver(error(p, from, "auth", "registration-required", 407));
                return;
            }
            Xml x = p.child("x", MUC);
            String given = x == null ? null : x.childText("password");
            if (room.password != null && !room.password.equals(given) && aff.equals("none")) {
                out.deliver(error(p, from, "auth", "not-authorized", 401));
                return;
            }
            if (room.occupants.containsKey(nick)) {
                out.deliver(error(p, from, "cancel", "conflict", 409));
                return;
            }
        }
        Occupant o = new Occupant();
        o.nick = nick;
        o.jid = from;
        String aff = room.affiliation(bare);
        o.role = aff.equals("owner") || aff.equals("admin") ? "moderator" : "participant";
        // the others to the newcomer, then the newcomer to all (itself last, with 110)
        for (Occupant other : room.occupants.values()) {
            out.deliver(occupantPresence(room, other, null, o.jid));
        }
        room.occupants.put(nick, o);
        for (Occupant other : room.occupants.values()) {
            if (other != o) {
                out.deliver(occupantPresence(room, o, null, other.jid));
            }
        }
        out.deliver(occupantPresence(room, o, created ? new String[] {"110", "201"} : new String[] {"110"}, o.jid));
    }

    private Xml occupantPresence(Room room, Occupant o, String[] codes, String to) {
        Xml p = new Xml("presence").attr("from", room.name + "@" + service + "/" + o.nick).attr("to", to);
        if ("none".equals(o.role)) {
            p.attr("type", "unavailable");
        }
        Xml x = p.add(Xml.ns("x", USER)).child("x", USER);
        x.add(new Xml("item").attr("affiliation", room.affiliation(Router.bareOf(o.jid))).attr("role", o.role)
                .attr("jid", o.jid));
        for (int i = 0; codes != null && i < codes.length; i++) {
            x.add(new Xml("status").attr("code", codes[i]));
        }
        return p;
    }

    /** The occupant leaves (code: 307 kicked, 301 banned, null left); the others learn it. */
    private void leave(Room room, Occupant o, String code) {
        o.role = "none";
        for (Occupant other : room.occupants.values()) {
            out.deliver(occupantPresence(room, o, other == o ? (code == null ? new String[] {"110"} : new String[] {"110", code})
                    : (code == null ? null : new String[] {code}), other.jid));
        }
        room.occupants.remove(o.nick);
        if (room.occupants.isEmpty() && (room.locked || !room.listed)) {
            rooms.remove(room.name); // an unconfigured room or an empty group chat goes
        }
    }

    private static Occupant byJid(Room room, String full) {
        for (Occupant o : room.occupants.values()) {
            if (o.jid.equals(full)) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- messages

    private void message(String from, Xml m, Room room) {
        Occupant me = room == null ? null : byJid(room, from);
        Xml x = m.child("x", USER);
        if (x != null && x.child("invite") != null && me != null) {
            for (Xml inv : x.children) {
                String to = inv.name.equals("invite") ? Router.bareOf(inv.attr("to")) : null;
                if (to == null || !to.endsWith("@" + domain)) {
                    continue;
                }
                if (room.affiliation(to).equals("none")) {
                    room.affiliations.put(to, "member");
                }
                Xml fwd = new Xml("message").attr("from", room.name + "@" + service).attr("to", to);
                Xml ux = fwd.add(Xml.ns("x", USER)).child("x", USER);
                ux.add(new Xml("invite").attr("from", Router.bareOf(from)));
                if (room.password != null) {
                    ux.add(new Xml("password").text(room.password));
                }
                out.deliver(fwd);
            }
            return;
        }
        Occupant to = room == null ? null : room.occupants.get(String.valueOf(Router.resourceOf(m.attr("to"))));
        if (me != null && to != null && !"groupchat".equals(m.attr("type"))) {
            // a private message to one occupant, from the sender's nick
            out.deliver(m.copy().attr("from", room.name + "@" + service + "/" + me.nick).attr("to", to.jid));
            return;
        }
        if (me == null || !"groupchat".equals(m.attr("type"))) {
            out.deliver(error(m, from, "modify", "not-acceptable", 406));
            return;
        }
        if (me.role.equals("visitor")) {
            out.deliver(error(m, from, "auth", "forbidden", 403));
            return;
        }
        for (Occupant o : room.occupants.values()) {
            Xml copy = m.copy().attr("from", room.name + "@" + service + "/" + me.nick).attr("to", o.jid);
            out.deliver(copy);
        }
    }

    // ---------------------------------------------------------------- iq

    private void iq(String from, Xml iq, Room room) {
        Xml q = iq.child("query");
        String ns = q == null ? "" : q.xmlns();
        String bare = Router.bareOf(from);
        if (ITEMS.equals(ns) && room == null && Router.bareOf(iq.attr("to")).equals(service)) {
            list(from, iq, q);
        } else if (ITEMS.equals(ns) && room != null) {
            Xml r = result(iq, from);
            Xml rq = r.add(Xml.ns("query", ITEMS)).child("query", ITEMS);
            for (Occupant o : room.occupants.values()) {
                rq.add(new Xml("item").attr("jid", room.name + "@" + service + "/" + o.nick).attr("name", o.nick));
            }
            out.deliver(r);
        } else if (OWNER.equals(ns) && room != null) {
            if (!room.affiliation(bare).equals("owner")) {
                out.deliver(error(iq, from, "auth", "forbidden", 403));
                return;
            }
            Xml form = q.child("x", "jabber:x:data");
            for (Xml f : form == null ? new ArrayList<Xml>() : form.children) {
                String value = f.childText("value");
                if ("muc#roomconfig_roomsecret".equals(f.attr("var"))) {
                    room.password = value == null || value.length() == 0 ? null : value;
                } else if ("muc#roomconfig_publicroom".equals(f.attr("var"))) {
                    room.listed = !"0".equals(value) && !"false".equals(value);
                }
            }
            room.locked = false;
            out.deliver(result(iq, from));
        } else if (ADMIN.equals(ns) && room != null) {
            admin(from, iq, q, room);
        } else {
            out.deliver(error(iq, from, "cancel", "service-unavailable", 503));
        }
    }

    private void list(String from, Xml iq, Xml q) {
        Xml filter = q.child("filter", "talkwave:rooms");
        String text = filter == null || filter.attr("text") == null ? "" : filter.attr("text").toLowerCase();
        boolean withLocked = filter == null || !"false".equals(filter.attr("open"));
        Xml set = q.child("set", RSM);
        int max = set == null || set.childText("max") == null ? 10 : Integer.parseInt(set.childText("max").trim());
        int index = set == null || set.childText("index") == null ? 0 : Integer.parseInt(set.childText("index").trim());
        List<Room> found = new ArrayList<Room>();
        for (Room r : rooms.values()) {
            if (r.listed && !r.locked && r.name.indexOf(text) != -1 && (withLocked || r.password == null)) {
                found.add(r);
            }
        }
        Xml res = result(iq, from);
        Xml rq = res.add(Xml.ns("query", ITEMS)).child("query", ITEMS);
        for (int i = index; i < found.size() && i < index + max; i++) {
            Room r = found.get(i);
            rq.add(new Xml("item").attr("jid", r.name + "@" + service).attr("name", r.name)
                    .attr("users", String.valueOf(r.occupants.size())).attr("max", String.valueOf(MAX_USERS))
                    .attr("locked", String.valueOf(r.password != null)));
        }
        Xml rs = rq.add(Xml.ns("set", RSM)).child("set", RSM);
        rs.add(new Xml("first").attr("index", String.valueOf(index)));
        rs.add(new Xml("count").text(String.valueOf(found.size())));
        out.deliver(res);
    }

    private void admin(String from, Xml iq, Xml q, Room room) {
        Occupant me = byJid(room, from);
        String myAff = room.affiliation(Router.bareOf(from));
        boolean moderator = me != null && me.role.equals("moderator");
        boolean ownerOrAdmin = myAff.equals("owner") || myAff.equals("admin");
        if (!moderator && !ownerOrAdmin) {
            out.deliver(error(iq, from, "auth", "forbidden", 403));
            return;
        }
        Xml r = result(iq, from);
        if ("get".equals(iq.attr("type"))) {
            Xml item = q.child("item");
            String role = item == null ? null : item.attr("role");
            String aff = item == null ? null : item.attr("affiliation");
            Xml rq = r.add(Xml.ns("query", ADMIN)).child("query", ADMIN);
            if (role != null) {
                for (Occupant o : room.occupants.values()) {
                    if (o.role.equals(role) && o != me) {
                        rq.add(new Xml("item").attr("nick", o.nick).attr("role", o.role).attr("jid", Router.bareOf(o.jid)));
                    }
                }
            } else if (aff != null) {
                for (Map.Entry<String, String> e : room.affiliations.entrySet()) {
                    if (e.getValue().equals(aff)) {
                        rq.add(new Xml("item").attr("jid", e.getKey()).attr("affiliation", aff));
                    }
                }
            }
            out.deliver(r);
            return;
        }
        List<Runnable> effects = new ArrayList<Runnable>();
        for (Xml item : q.children) {
            final Occupant target = item.attr("nick") != null ? room.occupants.get(item.attr("nick")) : null;
            if (item.attr("role") != null) {
                if (target == null) {
                    out.deliver(error(iq, from, "cancel", "item-not-found", 404));
                    return;
                }
                String targetAff = room.affiliation(Router.bareOf(target.jid));
                if (targetAff.equals("owner") || (targetAff.equals("admin") && !myAff.equals("owner"))
                        || (item.attr("role").equals("moderator") && !ownerOrAdmin)) {
                    out.deliver(error(iq, from, "cancel", "not-allowed", 405));
                    return;
                }
                final String role = item.attr("role");
                final Room fr = room;
                effects.add(new Runnable() {
                    public void run() {
                        if (role.equals("none")) {
                            leave(fr, target, "307");
                        } else {
                            target.role = role;
                            for (Occupant o : fr.occupants.values()) {
                                out.deliver(occupantPresence(fr, target, null, o.jid));
                            }
                        }
                    }
                });
            } else if (item.attr("affiliation") != null && item.attr("jid") != null) {
                if (!ownerOrAdmin) {
                    out.deliver(error(iq, from, "auth", "forbidden", 403));
                    return;
                }
                final String jid = Router.bareOf(item.attr("jid"));
                final String aff = item.attr("affiliation");
                if (room.affiliation(jid).equals("owner")) {
                    out.deliver(error(iq, from, "cancel", "not-allowed", 405));
                    return;
                }
                final Room fr = room;
                effects.add(new Runnable() {
                    public void run() {
                        if (aff.equals("none")) {
                            fr.affiliations.remove(jid);
                        } else {
                            fr.affiliations.put(jid, aff);
                        }
                        if (aff.equals("outcast")) {
                            for (Occupant o : new ArrayList<Occupant>(fr.occupants.values())) {
                                if (Router.bareOf(o.jid).equals(jid)) {
                                    leave(fr, o, "301");
                                }
                            }
                        }
                    }
                });
            }
        }
        for (Runnable e : effects) {
            e.run();
        }
        out.deliver(r);
    }

    // ---------------------------------------------------------------- helpers

    private Xml result(Xml iq, String to) {
        return new Xml("iq").attr("type", "result").attr("id", iq.attr("id")).attr("from", iq.attr("to")).attr("to", to);
    }

    private static Xml error(Xml stanza, String to, String type, String condition, int code) {
        Xml e = new Xml(stanza.name).attr("type", "error").attr("id", stanza.attr("id")).attr("from", stanza.attr("to"))
                .attr("to", to);
        e.addNew("error").attr("type", type).attr("code", String.valueOf(code))
                .add(Xml.ns(condition, "urn:ietf:params:xml:ns:xmpp-stanzas"));
        return e;
    }
}
