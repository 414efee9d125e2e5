/*
 * Stand-in for the product's server, not the product's code. SMS notification while offline
 * (namespace talkwave:pushsms), kept in memory per user:
 *  - iq set <query><url>http://services.<domain>/pushsms/?number=N</url></query> sends a new 4-digit
 *    code by SMS to N (here: to the stub log; CodePeek in the tests reads it) and answers <sent/>.
 *    N must be the number the account has in its phone settings (else 410 gone). At most
 *    MAX_CODES codes per user: then 403 with <limit>.
 *  - the same url with &code=C checks the code: right -> notification on, answers <notify>on</notify>;
 *    wrong -> 400 with <attempts> left (0: the code is void, a new one must be asked for);
 *    no code pending -> 400 without attempts.
 *  - <notify>on|off</notify> turns notification on or off (on only once a code was confirmed, else 400).
 */
package stub.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

final class SmsNotify {

    static final String NS = "talkwave:pushsms";
    static final int MAX_CODES = 3;
    static final int ATTEMPTS = 3;

    private final PhoneSettings phone;
    private final Random random = new Random();
    /** user -> the code sent and not confirmed yet. */
    final Map<String, String> pendingCodes = new HashMap<String, String>();
    /** user -> wrong tries left for the pending code. */
    final Map<String, Integer> attemptsLeft = new HashMap<String, Integer>();
    /** user -> codes sent so far. */
    final Map<String, Integer> codesSent = new HashMap<String, Integer>();
    /** user -> the confirmed number (notification may be turned on for it). */
    final Map<String, String> confirmed = new HashMap<String, String>();
    /** user -> notification by SMS while offline is on. */
    final Map<String, Boolean> enabled = new HashMap<String, Boolean>();

    SmsNotify(PhoneSettings phone) {
        this.phone = phone;
    }

    /** Answers a push-SMS request (true), or leaves the iq to the router. Called under the router's lock. */
    boolean handle(XmppSession s, Xml iq) {
        Xml q = iq.child("query", NS);
        if (q == null || !"set".equals(iq.attr("type"))) {
            return false;
        }
        String user = s.user;
        String notify = q.childText("notify");
        if (notify != null) {
            boolean on = "on".equals(notify.trim());
            if (on && !confirmed.containsKey(user)) {
                s.send(error(iq, 400, null, null));
                return true;
            }
            enabled.put(user, on);
            StubServer.log("pushsms: notification of " + user + " " + (on ? "on" : "off"));
            s.send(answer(iq, "notify", on ? "on" : "off"));
            return true;
        }
        Map<String, String> params = params(q.childText("url"));
        String[] stored = phone == null ? null : phone.phones.get(user);
        String number = params.get("number");
        if (stored == null || number == null || !number.equals(stored[0])) {
            StubServer.log("pushsms: " + user + " asked for " + number + ", not the account's number");
            s.send(error(iq, 410, null, null));
            return true;
        }
        String code = params.get("code");
        if (code == null) {
            int sent = codesSent.containsKey(user) ? codesSent.get(user) : 0;
            if (sent >= MAX_CODES) {
                s.send(error(iq, 403, "limit", String.valueOf(MAX_CODES)));
                return true;
            }
            String fresh = String.valueOf(1000 + random.nextInt(9000));
            codesSent.put(user, sent + 1);
            pendingCodes.put(user, fresh);
            attemptsLeft.put(user, ATTEMPTS);
            StubServer.log("pushsms: SMS to " + number + " (" + user + "): code " + fresh);
            s.send(answer(iq, "sent", null));
            return true;
        }
        String pending = pendingCodes.get(user);
        if (pending == null) {
            s.send(error(iq, 400, null, null));
            return true;
        }
        if (!pending.equals(code.trim())) {
            int left = attemptsLeft.get(user) - 1;
            attemptsLeft.put(user, left);
            if (left <= 0) {
                pendingCodes.remove(user);
            }
            StubServer.log("pushsms: wrong code from " + user + ", " + left + " tries left");
            s.send(error(iq, 400, "attempts", String.valueOf(Math.max(left, 0))));
            return true;
        }
        pendingCodes.remove(user);
        confirmed.put(user, number);
        enabled.put(user, true);
        StubServer.log("pushsms: " + user + " confirmed " + number + ", notification on");
        s.send(answer(iq, "notify", "on"));
        return true;
    }

    boolean isEnabled(String user) {
        return Boolean.TRUE.equals(enabled.get(user));
    }

    String pendingCode(String user) {
        return pendingCodes.get(user);
    }

    private static Xml answer(Xml iq, String child, String text) {
        Xml q = Xml.ns("query", NS);
        Xml c = q.addNew(child);
        if (text != null) {
            c.text(text);
        }
        return XmppSession.result(iq).add(q);
    }

    private static Xml error(Xml iq, int code, String child, String value) {
        Xml e = new Xml("iq").attr("type", "error").attr("id", iq.attr("id"));
        Xml q = Xml.ns("query", NS);
        if (child != null) {
            q.addNew(child).text(value);
        }
        e.add(q);
        String condition = code == 403 ? "forbidden" : code == 410 ? "gone" : "bad-request";
        e.addNew("error").attr("type", code == 403 ? "auth" : code == 410 ? "cancel" : "modify")
                .attr("code", String.valueOf(code)).add(Xml.ns(condition, XmppSession.STANZAS));
        return e;
    }

    /** The query parameters of a service url (decoding %xx and '+'). */
    private static Map<String, String> params(String url) {
        Map<String, String> out = new HashMap<String, String>();
        if (url == null || url.indexOf('?') < 0) {
            return out;
        }
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    out.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }
}
