/*
 * Stand-in for the product's server, not the product's code. The users' profiles, kept in
 * memory: an iq get <query xmlns='talkwave:profile' jid='user@domain'/> (no jid: the
 * user's own) is answered with the stored fields as children named by their keys; an iq
 * set with such children replaces the user's own profile. Only the known keys are taken;
 * the date of birth must be a real date (or all three empty), the gender "", "0" or "1".
 */
package stub.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Profiles {

    static final String NS = "talkwave:profile";
    static final List<String> KEYS = Arrays.asList("birth_dayofmonth", "birth_month", "birth_year", "gender", "country",
            "region", "locality", "nickname", "status");

    private final Router router;
    /** user -> key -> value. */
    private final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();

    Profiles(Router router) {
        this.router = router;
    }

    /** Answers a profile request (true), or leaves the iq to the router (false). Called under the router's lock. */
    boolean handle(XmppSession s, Xml iq) {
        Xml query = iq.child("query", NS);
        String type = iq.attr("type");
        if (query == null || !("get".equals(type) || "set".equals(type))) {
            return false;
        }
        String jid = query.attr("jid") == null ? s.bare() : Router.bareOf(query.attr("jid"));
        String user = jid.endsWith("@" + router.domain) ? jid.substring(0, jid.length() - router.domain.length() - 1) : null;
        if (user == null || router.accounts.get(user) == null) {
            s.send(XmppSession.error(iq, "cancel", "item-not-found"));
            return true;
        }
        if ("get".equals(type)) {
            Xml q = Xml.ns("query", NS).attr("jid", jid);
            Map<String, String> stored = profiles.get(user);
            if (stored != null) {
                for (Map.Entry<String, String> e : stored.entrySet()) {
                    q.addNew(e.getKey()).text(e.getValue());
                }
            }
            s.send(XmppSession.result(iq).add(q));
            return true;
        }
        if (!user.equals(s.user)) {
            s.send(XmppSession.error(iq, "cancel", "not-allowed"));
            return true;
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Xml c : query.children) {
            String value = c.text().trim();
            if (!KEYS.contains(c.name) || value.length() > 160) {
                s.send(XmppSession.error(iq, "modify", "bad-request"));
                return true;
            }
            if (value.length() > 0) {
                fields.put(c.name, value);
            }
        }
        String gender = fields.get("gender");
        if (gender != null && !gender.equals("0") && !gender.equals("1") || !validDate(fields)) {
            StubServer.log("xmpp: profile of " + user + " refused: " + fields);
            s.send(XmppSession.error(iq, "modify", "bad-request"));
            return true;
        }
        profiles.put(user, fields);
        StubServer.log("xmpp: profile of " + user + " saved: " + fields);
        s.send(XmppSession.result(iq));
        return true;
    }

    /** No date of birth at all, or a whole one that exists (years 1900 to now). */
    private static boolean validDate(Map<String, String> f) {
        String d = f.get("birth_dayofmonth"), m = f.get("birth_month"), y = f.get("birth_year");
        if (d == null && m == null && y == null) {
            return true;
        }
        try {
            java.time.LocalDate date = java.time.LocalDate.of(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));
            return date.getYear() >= 1900 && !date.isAfter(java.time.LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }
}
