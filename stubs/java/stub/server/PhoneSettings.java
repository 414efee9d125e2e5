/*
 * Stand-in for the product's server, not the product's code. The account's phone settings,
 * kept in memory: iq get <query xmlns='talkwave:phone'/> answers <number> and
 * <operator key='..'>name</operator> (empty when none); an iq set with them stores them (a
 * number of 6 to 15 digits, an optional leading '+', and an operator of the list; both
 * empty clear them), else bad-request. iq get <query xmlns='talkwave:operators'/> lists
 * the operators of <data>/operators.txt.
 */
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class PhoneSettings {

    static final String PHONE = "talkwave:phone";
    static final String OPERATORS = "talkwave:operators";

    /** key -> name. */
    final Map<String, String> operators = new LinkedHashMap<String, String>();
    /** user -> {number, operator key}. */
    final Map<String, String[]> phones = new HashMap<String, String[]>();

    PhoneSettings(File dataDir) {
        try {
            for (String line : Files.readAllLines(new File(dataDir, "operators.txt").toPath())) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length == 2) {
                    operators.put(f[0].trim(), f[1].trim());
                }
            }
        } catch (IOException e) {
            StubServer.log("phone: no operators.txt (" + e.getMessage() + ")");
        }
    }

    /** Answers a phone or operator request (true), or leaves the iq to the router. Called under the router's lock. */
    boolean handle(XmppSession s, Xml iq) {
        String type = iq.attr("type");
        Xml phone = iq.child("query", PHONE);
        if (iq.child("query", OPERATORS) != null && "get".equals(type)) {
            Xml q = Xml.ns("query", OPERATORS);
            for (Map.Entry<String, String> e : operators.entrySet()) {
                q.addNew("operator").attr("key", e.getKey()).text(e.getValue());
            }
            s.send(XmppSession.result(iq).add(q));
            return true;
        }
        if (phone == null || !("get".equals(type) || "set".equals(type))) {
            return false;
        }
        if ("get".equals(type)) {
            String[] stored = phones.get(s.user);
            Xml q = Xml.ns("query", PHONE);
            if (stored != null) {
                q.addNew("number").text(stored[0]);
                q.addNew("operator").attr("key", stored[1]).text(operators.get(stored[1]));
            }
            s.send(XmppSession.result(iq).add(q));
            return true;
        }
        String number = phone.childText("number") == null ? "" : phone.childText("number").trim();
        Xml op = phone.child("operator");
        String key = op == null || op.attr("key") == null ? "" : op.attr("key");
        if (number.length() == 0) {
            phones.remove(s.user);
        } else if (number.matches("\\+?[0-9]{6,15}") && operators.containsKey(key)) {
            phones.put(s.user, new String[] {number, key});
        } else {
            StubServer.log("xmpp: phone settings of " + s.user + " refused: " + number + " / " + key);
            s.send(XmppSession.error(iq, "modify", "bad-request"));
            return true;
        }
        StubServer.log("xmpp: phone settings of " + s.user + " saved: " + number + " / " + key);
        Xml q = Xml.ns("query", PHONE);
        if (number.length() > 0) {
            q.addNew("number").text(number);
            q.addNew("operator").attr("key", key).text(operators.get(key));
        }
        s.send(XmppSession.result(iq).add(q));
        return true;
    }
}
