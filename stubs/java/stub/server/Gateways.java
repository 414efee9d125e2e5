/*
 * Stand-in for the product's server, not the product's code. The community gateways: one
 * component per network at <network>.<domain>, the networks listed in <data>/gateways.txt
 * (network<TAB>name), with the contacts of accounts there (contact<TAB>network<TAB>user name
 * there<TAB>the contact's JID here[<TAB>its name]). The linking is kept in memory (per user:
 * network -> user name); the networks themselves are not rebuilt.
 * - disco#items get on the domain lists the gateways (item jid=<network>.<domain>);
 * - jabber:iq:register (XEP-0077) to a gateway: get answers <registered/> with the user name
 *   when linked, else the empty fields; set with a non-empty username and password links the
 *   account (result, then the gateway's available presence to the user, and the account's
 *   contacts added to the user's roster, pushed), an empty one is refused with not-acceptable;
 *   set with <remove/> unlinks it (result, then presence unsubscribed from the gateway, and
 *   the account's contacts removed from the roster), item-not-found when it was not linked;
 * - at every log-in (initial presence) each linked gateway sends its available presence;
 * - other requests to a gateway: service-unavailable; its other stanzas are dropped.
 */
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Gateways {

    static final String REGISTER = "jabber:iq:register";
    static final String ITEMS = "http://jabber.org/protocol/disco#items";

    interface Delivery {
        /** Sends the stanza to the user's available sessions (its to: the user's bare JID). */
        void deliver(Xml stanza);
    }

    interface Roster {
        /** Adds the contact (with its name) to the user's roster, or removes it (name null), and pushes the change. */
        void change(String user, String jid, String name);
    }

    private final String domain;
    private final Delivery out;
    private final Roster roster;
    /** network -> display name. */
    final Map<String, String> networks = new LinkedHashMap<String, String>();
    /** user -> (network -> user name on that network). */
    final Map<String, Map<String, String>> linked = new HashMap<String, Map<String, String>>();
    /** "network user-name" -> the contacts of that account: {JID, name}. */
    private final Map<String, List<String[]>> contacts = new HashMap<String, List<String[]>>();

    Gateways(String domain, Delivery out, Roster roster) {
        this.domain = domain;
        this.out = out;
        this.roster = roster;
    }

    static Gateways load(File file, String domain, Delivery out, Roster roster) throws IOException {
        Gateways g = new Gateways(domain, out, roster);
        if (!file.isFile()) {
            return g;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().length() == 0) {
                continue;
            }
            String[] f = line.split("\t");
            if (f[0].equals("contact") && f.length > 3) {
                g.contactsOf(f[1].trim().toLowerCase(), f[2].trim()).add(new String[] {f[3].trim(), f.length > 4 ? f[4].trim() : ""});
                continue;
            }
            g.networks.put(f[0].trim().toLowerCase(), f.length > 1 ? f[1].trim() : f[0].trim());
        }
        return g;
    }

    private Map<String, String> of(String user) {
        Map<String, String> m = linked.get(user);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            linked.put(user, m);
        }
        return m;
    }

    private List<String[]> contactsOf(String net, String name) {
        List<String[]> list = contacts.get(net + " " + name);
        if (list == null) {
            list = new ArrayList<String[]>();
            contacts.put(net + " " + name, list);
        }
        return list;
    }

    /** The network of a gateway host (<network>.<domain>), or null. */
    private String network(String bare) {
        if (bare == null || !bare.endsWith("." + domain)) {
            return null;
        }
        String net = bare.substring(0, bare.length() - domain.length() - 1);
        return networks.containsKey(net) ? net : null;
    }

    private Xml presence(String net, String user, String type) {
        return new Xml("presence").attr("from", net + "." + domain).attr("to", user + "@" + domain).attr("type", type);
    }

    /** The linked gateways' presence to a session that has just come online. Called under the router's lock. */
    void presencesTo(XmppSession s) {
        Map<String, String> mine = linked.get(s.user);
        if (mine == null) {
            return;
        }
        for (String net : mine.keySet()) {
            s.send(presence(net, s.user, null).attr("to", s.fullJid()));
        }
    }

    /** Takes a stanza for the gateways (true), or leaves it to the router. Called under the router's lock. */
    boolean fromClient(XmppSession s, Xml el) {
        String to = el.attr("to");
        String type = el.attr("type");
        if (el.name.equals("iq") && domain.equals(to) && "get".equals(type) && el.child("query", ITEMS) != null
                && el.child("query", ITEMS).attr("node") == null) {
            Xml q = Xml.ns("query", ITEMS);
            for (Map.Entry<String, String> n : networks.entrySet()) {
                q.add(new Xml("item").attr("jid", n.getKey() + "." + domain).attr("name", n.getValue()));
            }
            s.send(XmppSession.result(el).attr("from", domain).add(q));
            return true;
        }
        String net = network(Router.bareOf(to));
        if (net == null) {
            return false;
        }
        if (!el.name.equals("iq") || !("get".equals(type) || "set".equals(type))) {
            StubServer.log("gateway " + net + ": " + el.name + " from " + s.user + " dropped");
            return true;
        }
        Xml query = el.child("query", REGISTER);
        if (query == null) {
            s.send(XmppSession.error(el, "cancel", "service-unavailable"));
            return true;
        }
        Map<String, String> mine = of(s.user);
        Xml answer = XmppSession.result(el).attr("from", net + "." + domain);
        if ("get".equals(type)) {
            Xml q = Xml.ns("query", REGISTER);
            if (mine.containsKey(net)) {
                q.addNew("registered");
                q.addNew("username").text(mine.get(net));
            } else {
                q.addNew("instructions").text("Enter your " + networks.get(net) + " user name and password.");
                q.addNew("username");
                q.addNew("password");
            }
            s.send(answer.add(q));
        } else if (query.child("remove") != null) {
            String name = mine.remove(net);
            if (name == null) {
                s.send(XmppSession.error(el, "cancel", "item-not-found"));
                return true;
            }
            StubServer.log("gateway " + net + ": " + s.user + " unlinked");
            s.send(answer);
            out.deliver(presence(net, s.user, "unsubscribed"));
            for (String[] c : contactsOf(net, name)) {
                roster.change(s.user, c[0], null);
            }
        } else {
            String name = query.childText("username") == null ? "" : query.childText("username").trim();
            String password = query.childText("password") == null ? "" : query.childText("password");
            if (name.length() == 0 || password.length() == 0) {
                s.send(XmppSession.error(el, "modify", "not-acceptable"));
                return true;
            }
            mine.put(net, name);
            StubServer.log("gateway " + net + ": " + s.user + " linked as " + name);
            s.send(answer);
            out.deliver(presence(net, s.user, null));
            for (String[] c : contactsOf(net, name)) {
                roster.change(s.user, c[0], c[1]);
            }
        }
        return true;
    }
}
