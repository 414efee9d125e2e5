/*
 * Stand-in for the product's server, not the product's code. The stand-in's accounts and
 * seed rosters, read from <data>/accounts.txt (format in that file's '#' header):
 *
 *   user<TAB>name<TAB>password[<TAB>email[<TAB>phone]]
 *   roster<TAB>owner<TAB>contact<TAB>name<TAB>subscription<TAB>group,group
 *
 * Everything is kept in memory. Sign-up appends a user line to the file only when the
 * system property stub.persist=true; roster changes are never written back.
 */
package stub.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {

    static final class Account {
        final String user;
        final String password;
        final String email;
        final String phone;

        Account(String user, String password, String email, String phone) {
            this.user = user;
            this.password = password;
            this.email = email == null ? "" : email;
            this.phone = phone == null ? "" : phone;
        }
    }

    /** One roster item (RFC 6121): subscription none/to/from/both, ask = outgoing request pending. */
    static final class Item {
        final String jid;
        String name = "";
        String subscription = "none";
        boolean ask;
        List<String> groups = new ArrayList<String>();

        Item(String jid) {
            this.jid = jid;
        }

        boolean to() {
            return subscription.equals("to") || subscription.equals("both");
        }

        boolean from() {
            return subscription.equals("from") || subscription.equals("both");
        }

        void set(boolean to, boolean from) {
            subscription = to ? (from ? "both" : "to") : (from ? "from" : "none");
        }

        Xml toXml() {
            Xml x = new Xml("item").attr("jid", jid);
            if (name.length() > 0) {
                x.attr("name", name);
            }
            x.attr("subscription", subscription);
            if (ask) {
                x.attr("ask", "subscribe");
            }
            for (String g : groups) {
                x.addNew("group").text(g);
            }
            return x;
        }
    }

    private final String domain;
    private final File file;
    private final Map<String, Account> users = new LinkedHashMap<String, Account>();
    private final Map<String, LinkedHashMap<String, Item>> rosters = new HashMap<String, LinkedHashMap<String, Item>>();

    private Accounts(String domain, File file) {
        this.domain = domain;
        this.file = file;
    }

    /** Reads the file; a missing file gives no accounts. */
    static Accounts load(File file, String domain) throws IOException {
        Accounts a = new Accounts(domain, file);
        if (!file.isFile()) {
            StubServer.log("accounts: " + file + " not found, no accounts");
            return a;
        }
        int lineNo = 0;
        for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n")) {
            lineNo++;
            line = line.replace("\r", "");
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            if (f[0].equals("user") && f.length >= 3) {
                a.users.put(f[1].toLowerCase(), new Account(f[1].toLowerCase(), f[2],
                        f.length > 3 ? f[3] : "", f.length > 4 ? f[4] : ""));
            } else if (f[0].equals("roster") && f.length >= 5) {
                Item it = new Item(a.jidOf(f[2]));
                it.name = f[3];
                it.subscription = f[4].length() == 0 ? "none" : f[4];
                if (f.length > 5 && f[5].length() > 0) {
                    it.groups.addAll(Arrays.asList(f[5].split(",")));
                }
                a.roster(f[1].toLowerCase()).put(it.jid, it);
            } else {
                StubServer.log("accounts: line " + lineNo + " ignored: " + line);
            }
        }
        StubServer.log("accounts: " + a.users.size() + " users from " + file);
        return a;
    }

    /** "bob" -> "bob@chat.example"; a JID is lower-cased. */
    String jidOf(String contact) {
        String c = contact.toLowerCase();
        return c.indexOf('@') >= 0 || c.indexOf('.') >= 0 ? c : c + "@" + domain;
    }

    synchronized Account get(String user) {
        return user == null ? null : users.get(user.toLowerCase());
    }

    /** Adds a new account; false if the name is taken. Appends to the file if stub.persist=true. */
    synchronized boolean add(Account account) throws IOException {
        if (users.containsKey(account.user)) {
            return false;
        }
        users.put(account.user, account);
        if ("true".equals(System.getProperty("stub.persist"))) {
            String line = "user\t" + account.user + "\t" + account.password + "\t" + account.email
                    + "\t" + account.phone + "\n";
            OutputStream out = new FileOutputStream(file, true);
            try {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            StubServer.log("accounts: " + account.user + " appended to " + file);
        }
        return true;
    }

    /** The account whose phone number has the same digits, or null. */
    synchronized Account findByPhone(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            return null;
        }
        for (Account a : users.values()) {
            if (a.phone.replaceAll("[^0-9]", "").equals(digits)) {
                return a;
            }
        }
        return null;
    }

    /** The user's roster (contact bare JID -> item), created empty on first use. */
    synchronized LinkedHashMap<String, Item> roster(String user) {
        LinkedHashMap<String, Item> r = rosters.get(user);
        if (r == null) {
            r = new LinkedHashMap<String, Item>();
            rosters.put(user, r);
        }
        return r;
    }
}
