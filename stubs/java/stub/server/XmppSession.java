/*
 * Stand-in for the product's server, not the product's code. One client's XMPP stream,
 * the same for both transports (TCP socket, BOSH): stream header and features, SASL
 * (DIGEST-MD5 checked as in RFC 2831, and PLAIN), stream restart, resource binding and
 * session (RFC 6120). After binding, stanzas go to the Router.
 *
 * Features offered: before auth only <mechanisms> with DIGEST-MD5 and PLAIN (no STARTTLS,
 * no compression); after auth <bind/> and <session/>.
 */
package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class XmppSession {

    /** What a session writes to: the socket or the BOSH queue. */
    interface Transport {
        /** A new stream starts: the socket writes the stream header, BOSH keeps the id. */
        void header(String streamId);

        void send(Xml stanza);

        /** The session is over: close the socket, or terminate the BOSH session. */
        void close();

        String kind();
    }

    static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String STREAMS = "urn:ietf:params:xml:ns:xmpp-streams";

    private static final AtomicInteger counter = new AtomicInteger();
    private static final SecureRandom random = new SecureRandom();

    final Router router;
    final Transport transport;
    private final String label;

    /** Set after SASL success. */
    String user;
    /** Set after binding; the session is then in router's list. */
    String resource;
    boolean sessionStarted;
    /** Set by the router: initial presence sent and not yet unavailable. */
    boolean available;
    Xml presence;
    int priority;
    /** Ids of the roster pushes sent to the client that it has not answered yet (kept by the router, under its lock). */
    final Set<String> unansweredPushes = new HashSet<String>();

    private boolean open;
    private final AtomicBoolean closed = new AtomicBoolean();
    private String mechanism;
    private String nonce;
    private int saslStep;
    private String pendingUser;

    XmppSession(Router router, Transport transport) {
        this.router = router;
        this.transport = transport;
        this.label = transport.kind() + "#" + counter.incrementAndGet();
    }

    String bare() {
        return user + "@" + router.domain;
    }

    String fullJid() {
        return bare() + "/" + resource;
    }

    boolean bound() {
        return resource != null && !closed.get();
    }

    private String who() {
        return resource != null ? fullJid() + " [" + label + "]" : label;
    }

    // ---------------------------------------------------------------- from the transport

    /*
     * The on* methods are called by the transport's reader only (the socket's thread, or
     * BOSH requests one at a time in rid order), so the session's own state needs no lock.
     */

    /** The client opened a stream (first time, or a restart after SASL success). */
    void onStreamOpen(Xml header) {
        if (closed.get()) {
            return;
        }
        if (header != null) {
            log("in ", header.openTag());
            String to = header.attr("to");
            if (to != null && !to.equals(router.domain)) {
                StubServer.log("xmpp " + label + ": stream to='" + to + "' (expected " + router.domain + "), accepted anyway");
            }
        }
        open = true;
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        transport.header(id);
        Xml features = new Xml("stream:features");
        if (user == null) {
            Xml mechs = features.add(Xml.ns("mechanisms", SASL)).child("mechanisms");
            mechs.addNew("mechanism").text("DIGEST-MD5");
            mechs.addNew("mechanism").text("PLAIN");
        } else {
            features.add(Xml.ns("bind", BIND)).add(Xml.ns("session", SESSION));
        }
        send(features);
    }

    /** A complete top-level element from the client. */
    void onElement(Xml el) {
        log("in ", el.toString());
        if (closed.get()) {
            return;
        }
        if (!open) {
            streamError("not-authorized");
            return;
        }
        if (SASL.equals(el.xmlns()) || el.name.equals("auth") || el.name.equals("response") || el.name.equals("abort")) {
            sasl(el);
            return;
        }
        if (el.name.equals("starttls")) {
            send(Xml.ns("failure", "urn:ietf:params:xml:ns:xmpp-tls"));
            close();
            return;
        }
        if (el.name.equals("compress")) {
            send(Xml.ns("failure", "http://jabber.org/protocol/compress").add(new Xml("unsupported-method")));
            return;
        }
        if (!el.name.equals("iq") && !el.name.equals("message") && !el.name.equals("presence")) {
            streamError("unsupported-stanza-type");
            return;
        }
        if (user == null) {
            streamError("not-authorized");
            return;
        }
        if (el.name.equals("iq") && el.child("bind", BIND) != null && "set".equals(el.attr("type"))) {
            bind(el);
            return;
        }
        if (el.name.equals("iq") && el.child("session", SESSION) != null && "set".equals(el.attr("type"))) {
            sessionStarted = true;
            send(result(el));
            return;
        }
        if (resource == null) {
            if (el.name.equals("iq") && ("get".equals(el.attr("type")) || "set".equals(el.attr("type")))) {
                send(error(el, "cancel", "not-allowed"));
            }
            return;
        }
        router.fromClient(this, el);
    }

    /** The client closed its stream with </stream:stream>. */
    void onStreamEnd() {
        log("in ", "</stream:stream>");
        close();
    }

    /** The transport is gone (socket closed, BOSH terminated or timed out, server stopping). */
    void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        router.unbind(this);
        transport.close();
        StubServer.log("xmpp " + who() + ": closed");
    }

    // ---------------------------------------------------------------- to the client

    void send(Xml stanza) {
        if (closed.get()) {
            return;
        }
        log("out", stanza.toString());
        transport.send(stanza);
    }

    void streamError(String condition) {
        Xml err = new Xml("stream:error").add(Xml.ns(condition, STREAMS));
        send(err);
        close();
    }

    static Xml result(Xml iq) {
        Xml r = new Xml("iq").attr("type", "result").attr("id", iq.attr("id"));
        return r;
    }

    /** An error answer to a stanza (iq, message, presence) with the RFC 6120 condition. */
    static Xml error(Xml stanza, String type, String condition) {
        Xml e = new Xml(stanza.name).attr("type", "error").attr("id", stanza.attr("id"));
        if (stanza.attr("to") != null) {
            e.attr("from", stanza.attr("to"));
        }
        int code = condition.equals("service-unavailable") ? 503 : condition.equals("item-not-found") ? 404
                : condition.equals("not-allowed") ? 405 : condition.equals("not-authorized") ? 401 : 400;
        e.addNew("error").attr("type", type).attr("code", String.valueOf(code)).add(Xml.ns(condition, STANZAS));
        return e;
    }

    private void log(String dir, String xml) {
        StubServer.log("xmpp " + dir + " " + who() + ": " + Xml.abbreviate(xml, 220));
    }

    // ---------------------------------------------------------------- SASL

    private void sasl(Xml el) {
        if (user != null) {
            streamError("policy-violation"); // already authenticated
            return;
        }
        if (el.name.equals("auth")) {
            mechanism = el.attr("mechanism");
            if ("PLAIN".equals(mechanism)) {
                String[] parts = decode(el.text()).split("\u0000", -1);
                if (parts.length == 3 && checkPassword(parts[1], parts[2])
                        && (parts[0].length() == 0 || parts[0].equalsIgnoreCase(parts[1] + "@" + router.domain))) {
                    succeed(parts[1].toLowerCase());
                } else {
                    fail("not-authorized", "PLAIN: wrong user or password");
                }
            } else if ("DIGEST-MD5".equals(mechanism)) {
                nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                saslStep = 1;
                challenge("realm=\"" + router.domain + "\",nonce=\"" + nonce
                        + "\",qop=\"auth\",charset=utf-8,algorithm=md5-sess");
            } else {
                fail("invalid-mechanism", "mechanism " + mechanism);
            }
        } else if (el.name.equals("response")) {
            if (saslStep == 1) {
                digestResponse(decode(el.text()));
            } else if (saslStep == 2) {
                succeed(pendingUser); // the client's empty answer to rspauth
            } else {
                fail("malformed-request", "response without auth");
            }
        } else if (el.name.equals("abort")) {
            fail("aborted", "client aborted");
        } else {
            fail("malformed-request", "unexpected " + el.name);
        }
    }

    private void digestResponse(String text) {
        Map<String, String> d = directives(text);
        String username = d.get("username");
        String realm = d.containsKey("realm") ? d.get("realm") : "";
        String cnonce = d.get("cnonce");
        String nc = d.get("nc");
        String qop = d.containsKey("qop") ? d.get("qop") : "auth";
        String uri = d.get("digest-uri");
        String authzid = d.get("authzid");
        String problem = null;
        Accounts.Account acc = router.accounts.get(username);
        if (username == null || cnonce == null || nc == null || uri == null || d.get("response") == null) {
            problem = "missing directive (username, cnonce, nc, digest-uri, response needed)";
        } else if (!nonce.equals(d.get("nonce"))) {
            problem = "nonce is not the one sent";
        } else if (!nc.equals("00000001")) {
            problem = "nc must be 00000001";
        } else if (!qop.equals("auth")) {
            problem = "qop must be auth";
        } else if (!uri.equals("xmpp/" + router.domain)) {
            problem = "digest-uri must be xmpp/" + router.domain + ", got " + uri;
        } else if (authzid != null && !authzid.equalsIgnoreCase(username + "@" + router.domain)) {
            problem = "authzid " + authzid + " is not the user's JID";
        } else if (acc == null) {
            problem = "no user " + username;
        } else {
            String expected = digest(username, realm, acc.password, nonce, cnonce, nc, qop, uri, authzid, true);
            if (!expected.equalsIgnoreCase(d.get("response"))) {
                problem = "response does not match (wrong password?)";
            }
        }
        if (problem != null) {
            fail("not-authorized", "DIGEST-MD5: " + problem);
            return;
        }
        pendingUser = username.toLowerCase();
        saslStep = 2;
        challenge("rspauth=" + digest(username, realm, acc.password, nonce, cnonce, nc, qop, uri, authzid, false));
    }

    /**
     * RFC 2831 2.1.2.1: the response value (client = true, A2 = "AUTHENTICATE:" + uri) or
     * the rspauth value (client = false, A2 = ":" + uri).
     */
    static String digest(String user, String realm, String password, String nonce, String cnonce,
                         String nc, String qop, String uri, String authzid, boolean client) {
        byte[] inner = md5((user + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
        String tail = ":" + nonce + ":" + cnonce + (authzid != null ? ":" + authzid : "");
        byte[] tailBytes = tail.getBytes(StandardCharsets.UTF_8);
        byte[] a1 = new byte[inner.length + tailBytes.length];
        System.arraycopy(inner, 0, a1, 0, inner.length);
        System.arraycopy(tailBytes, 0, a1, inner.length, tailBytes.length);
        String a2 = (client ? "AUTHENTICATE:" : ":") + uri;
        String kd = hex(md5(a1)) + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":"
                + hex(md5(a2.getBytes(StandardCharsets.UTF_8)));
        return hex(md5(kd.getBytes(StandardCharsets.UTF_8)));
    }

    /** Splits "a=b,c=\"d,e\"" into directives. */
    static Map<String, String> directives(String s) {
        Map<String, String> m = new HashMap<String, String>();
        int i = 0;
        while (i < s.length()) {
            while (i < s.length() && (s.charAt(i) == ',' || s.charAt(i) == ' ')) {
                i++;
            }
            int eq = s.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String key = s.substring(i, eq).trim().toLowerCase();
            i = eq + 1;
            StringBuilder v = new StringBuilder();
            if (i < s.length() && s.charAt(i) == '"') {
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                        i++;
                    }
                    v.append(s.charAt(i++));
                }
                i++;
            } else {
                while (i < s.length() && s.charAt(i) != ',') {
                    v.append(s.charAt(i++));
                }
            }
            m.put(key, v.toString().trim());
        }
        return m;
    }

    private boolean checkPassword(String username, String password) {
        Accounts.Account acc = router.accounts.get(username);
        return acc != null && acc.password.equals(password);
    }

    private void challenge(String text) {
        send(Xml.ns("challenge", SASL).text(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
    }

    private void succeed(String username) {
        saslStep = 0;
        user = username;
        open = false; // the client must open a new stream
        StubServer.log("xmpp " + label + ": authenticated " + bare() + " with " + mechanism);
        send(Xml.ns("success", SASL));
    }

    private void fail(String condition, String why) {
        saslStep = 0;
        StubServer.log("xmpp " + label + ": SASL failure: " + why);
        send(Xml.ns("failure", SASL).add(new Xml(condition)));
    }

    private static String decode(String b64) {
        String t = b64.trim();
        if (t.length() == 0 || t.equals("=")) {
            return "";
        }
        try {
            return new String(Base64.getMimeDecoder().decode(t), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- bind

    private void bind(Xml iq) {
        String wanted = iq.child("bind", BIND).childText("resource");
        String res = router.bind(this, wanted == null ? "" : wanted.trim());
        Xml r = result(iq);
        r.add(Xml.ns("bind", BIND)).child("bind").addNew("jid").text(bare() + "/" + res);
        send(r);
    }
}
