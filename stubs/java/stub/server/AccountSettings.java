/*
 * Stand-in for the product's server, not the product's code. Account settings kept in
 * memory: the e-mail address (iq get/set <query xmlns='talkwave:email'><email>..</email>
 * </query>; a set with a malformed address is refused with bad-request, one another user has
 * with conflict, an empty one clears it) and support requests (iq set <query xmlns='talkwave:support'> with the
 * device's details; each one is kept and logged).
 */
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountSettings {

    static final String EMAIL = "talkwave:email";
    static final String SUPPORT = "talkwave:support";
    private static final Pattern ADDRESS = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");

    /** user -> e-mail address. */
    final Map<String, String> emails = new HashMap<String, String>();
    /** The support requests received: "user: text". */
    final List<String> supportRequests = new ArrayList<String>();

    /** Answers an e-mail or support request (true), or leaves the iq to the router. Called under the router's lock. */
    boolean handle(XmppSession s, Xml iq) {
        String type = iq.attr("type");
        Xml email = iq.child("query", EMAIL);
        Xml support = iq.child("query", SUPPORT);
        if (email != null && "get".equals(type)) {
            Xml q = Xml.ns("query", EMAIL);
            String stored = emails.get(s.user);
            if (stored != null) {
                q.addNew("email").text(stored);
            }
            s.send(XmppSession.result(iq).add(q));
            return true;
        }
        if (email != null && "set".equals(type)) {
            String address = email.childText("email") == null ? "" : email.childText("email").trim();
            if (address.length() > 0 && !ADDRESS.matcher(address).matches() || address.length() > 100) {
                StubServer.log("xmpp: e-mail of " + s.user + " refused: " + address);
                s.send(XmppSession.error(iq, "modify", "bad-request"));
                return true;
            }
            if (address.length() > 0 && emails.containsValue(address) && !address.equals(emails.get(s.user))) {
                StubServer.log("xmpp: e-mail of " + s.user + " refused, another user's: " + address);
                s.send(XmppSession.error(iq, "cancel", "conflict"));
                return true;
            }
            if (address.length() == 0) {
                emails.remove(s.user);
            } else {
                emails.put(s.user, address);
            }
            StubServer.log("xmpp: e-mail of " + s.user + " saved: " + address);
            s.send(XmppSession.result(iq));
            return true;
        }
        if (support != null && "set".equals(type)) {
            StringBuilder text = new StringBuilder();
            for (Xml c : support.children) {
                text.append(text.length() == 0 ? "" : ", ").append(c.name).append('=').append(c.text());
            }
            supportRequests.add(s.user + ": " + text);
            StubServer.log("xmpp: support request from " + s.user + ": " + text);
            s.send(XmppSession.result(iq));
            return true;
        }
        return false;
    }
}
