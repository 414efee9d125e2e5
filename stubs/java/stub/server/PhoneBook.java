/*
 * Stand-in for the product's server, not the product's code. The phone-book match ("find
 * friends"), namespace talkwave:phonebook, kept in memory:
 * - iq set <pb><e l='local id'><t>number</t>..</e>..</pb>: the user's phone book (it replaces
 *   the last one); the result names a guid per entry: <pb><e l='..' g='..'/>..</pb>;
 * - iq get <phonebookroster/>: the entries whose number belongs to another user (the numbers
 *   of <data>/phones.txt, user<TAB>number, and those stored in the phone settings), as
 *   <phonebookroster><contact guid='..'><entry><jid>user@domain</jid></entry></contact>..;
 * - iq set <invite><t>number</t>..</invite>: invitations by SMS to those numbers, which the
 *   stand-in only records (invites) and logs.
 * Numbers are compared by their digits.
 */
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PhoneBook {

    static final String NS = "talkwave:phonebook";

    private final Router router;
    /** user -> number, from phones.txt. */
    final Map<String, String> numbers = new HashMap<String, String>();
    /** user -> (guid -> numbers of the entry). */
    final Map<String, Map<Integer, List<String>>> books = new HashMap<String, Map<Integer, List<String>>>();
    /** user -> the numbers invited by SMS. */
    final Map<String, List<String>> invites = new HashMap<String, List<String>>();
    private int nextGuid;

    PhoneBook(File dataDir, Router router) {
        this.router = router;
        try {
            for (String line : Files.readAllLines(new File(dataDir, "phones.txt").toPath())) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length == 2) {
                    numbers.put(f[0].trim(), digits(f[1]));
                }
            }
        } catch (IOException e) {
            StubServer.log("phonebook: no phones.txt (" + e.getMessage() + ")");
        }
    }

    static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    /** The user whose number this is (phones.txt or the phone settings), or null. */
    private String owner(String number) {
        String d = digits(number);
        if (d.length() < 6) {
            return null;
        }
        if (router.phone != null) {
            for (Map.Entry<String, String[]> e : router.phone.phones.entrySet()) {
                if (digits(e.getValue()[0]).equals(d)) {
                    return e.getKey();
                }
            }
        }
        for (Map.Entry<String, String> e : numbers.entrySet()) {
            if (e.getValue().equals(d)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Answers a phone-book iq (true), or leaves it to the router. Called under the router's lock. */
    boolean handle(XmppSession s, Xml iq) {
        String type = iq.attr("type");
        Xml pb = iq.child("pb", NS);
        Xml roster = iq.child("phonebookroster", NS);
        Xml invite = iq.child("invite", NS);
        if (pb != null && "set".equals(type)) {
            Map<Integer, List<String>> book = new LinkedHashMap<Integer, List<String>>();
            Xml answer = Xml.ns("pb", NS);
            for (Xml e : pb.children) {
                if (!e.name.equals("e") || e.attr("l") == null) {
                    continue;
                }
                List<String> nums = new ArrayList<String>();
                for (Xml t : e.children) {
                    if (t.name.equals("t") && digits(t.text()).length() > 0) {
                        nums.add(t.text());
                    }
                }
                int guid = ++nextGuid;
                book.put(guid, nums);
                answer.addNew("e").attr("l", e.attr("l")).attr("g", String.valueOf(guid));
            }
            books.put(s.user, book);
            StubServer.log("phonebook: " + s.user + " uploaded " + book.size() + " entries");
            s.send(XmppSession.result(iq).add(answer));
            return true;
        }
        if (roster != null && "get".equals(type)) {
            Xml answer = Xml.ns("phonebookroster", NS);
            Map<Integer, List<String>> book = books.get(s.user);
            if (book != null) {
                for (Map.Entry<Integer, List<String>> e : book.entrySet()) {
                    for (String number : e.getValue()) {
                        String user = owner(number);
                        if (user != null && !user.equals(s.user)) {
                            Xml contact = answer.addNew("contact").attr("guid", String.valueOf(e.getKey()));
                            contact.addNew("entry").addNew("jid").text(user + "@" + router.domain);
                            break;
                        }
                    }
                }
            }
            s.send(XmppSession.result(iq).add(answer));
            return true;
        }
        if (invite != null && "set".equals(type)) {
            List<String> sent = invites.get(s.user);
            if (sent == null) {
                sent = new ArrayList<String>();
                invites.put(s.user, sent);
            }
            for (Xml t : invite.children) {
                if (t.name.equals("t") && digits(t.text()).length() >= 6) {
                    sent.add(t.text());
                    StubServer.log("phonebook: invitation SMS from " + s.user + " to " + t.text() + " (not sent: stand-in)");
                }
            }
            s.send(XmppSession.result(iq));
            return true;
        }
        return false;
    }
}
