/*
 * Stand-in for the product's server, not the product's code. BOSH (XEP-0124 with
 * XEP-0206) at POST /http-bind/ on the HTTP server, feeding the same XmppSession as the
 * socket does.
 *
 * - Session creation: a <body> with rid (and to, wait, hold; no sid). The answer carries
 *   sid, wait (at most 60), hold (at most 1), requests='2', inactivity='60', polling='2',
 *   ver='1.6', authid (the stream id), xmpp:version='1.0', xmpp:restartlogic='true', and
 *   the stream features as <stream:features> inside the body.
 * - rid: each request must carry the next rid. One ahead of that (within requests=2) waits
 *   for the missing one; a rid already answered gets the same answer again (the last two
 *   are kept); a rid still waiting takes over the wait (its payload is not fed again);
 *   anything else terminates the session with condition='item-not-found'.
 * - Long polling: a request waits up to 'wait' seconds for stanzas. With hold=1 an older
 *   waiting request is answered (empty) as soon as a newer one arrives.
 * - xmpp:restart='true' after SASL success: the answer carries the new stream features.
 * - type='terminate': its stanzas are processed, then the session ends.
 * - Stanzas in answers carry xmlns='jabber:client'. An unknown sid gives
 *   type='terminate' condition='item-not-found'; an unreadable body condition='bad-request'
 *   (all with HTTP 200). No request for 'inactivity' seconds ends the session.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

final class BoshHandler implements HttpHandler {

    static final String HTTPBIND = "http://jabber.org/protocol/httpbind";
    static final String XBOSH = "urn:xmpp:xbosh";
    static final String STREAM_NS = "http://etherx.jabber.org/streams";
    static final String XML_TYPE = "text/xml; charset=utf-8";
    static final int MAX_WAIT = 60;
    static final int INACTIVITY = 60;
    static final int REQUESTS = 2;

    private static final SecureRandom random = new SecureRandom();

    private final Router router;
    private final Map<String, BoshSession> sessions = new ConcurrentHashMap<String, BoshSession>();
    private final ScheduledExecutorService reaper;

    BoshHandler(Router router) {
        this.router = router;
        reaper = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-bosh-reaper");
                t.setDaemon(true);
                return t;
            }
        });
        reaper.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                for (BoshSession b : new ArrayList<BoshSession>(sessions.values())) {
                    if (b.idleSince(now) > INACTIVITY * 1000L) {
                        StubServer.log("bosh " + b.sid + ": no request for " + INACTIVITY + " s, session ended");
                        b.session.close();
                    }
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    void close() {
        reaper.shutdownNow();
        for (BoshSession b : new ArrayList<BoshSession>(sessions.values())) {
            b.session.close();
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 405, StubServer.TEXT_TYPE, "BOSH: POST a <body/> here\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Xml body;
        long rid;
        try {
            body = Xml.parse(text);
            rid = Long.parseLong(body.attr("rid"));
            if (!body.name.equals("body")) {
                throw new IOException("not a <body>");
            }
        } catch (IOException | RuntimeException e) {
            StubServer.log("bosh: bad request (" + e.getMessage() + "): " + Xml.abbreviate(text, 200));
            reply(ex, terminate("bad-request"));
            return;
        }
        String sid = body.attr("sid");
        if (sid == null) {
            create(ex, body, rid);
            return;
        }
        BoshSession b = sessions.get(sid);
        if (b == null) {
            StubServer.log("bosh: unknown sid " + sid);
            reply(ex, terminate("item-not-found"));
            return;
        }
        b.request(ex, body, rid);
    }

    private void create(HttpExchange ex, Xml body, long rid) throws IOException {
        int wait = Math.max(1, Math.min(MAX_WAIT, intAttr(body, "wait", MAX_WAIT)));
        int hold = Math.min(1, Math.max(0, intAttr(body, "hold", 1)));
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        BoshSession b = new BoshSession(sid, rid, wait, hold);
        sessions.put(sid, b);
        StubServer.log("bosh " + sid + ": created (wait " + wait + ", hold " + hold + ") for " + body.attr("to"));
        synchronized (b.inLock) {
            b.session.onStreamOpen(null);
        }
        Xml answer = new Xml("body").attr("xmlns", HTTPBIND).attr("xmlns:xmpp", XBOSH)
                .attr("xmlns:stream", STREAM_NS).attr("sid", sid).attr("wait", String.valueOf(wait))
                .attr("requests", String.valueOf(REQUESTS)).attr("hold", String.valueOf(hold))
                .attr("inactivity", String.valueOf(INACTIVITY)).attr("polling", "2").attr("ver", "1.6")
                .attr("from", router.domain).attr("authid", b.streamId).attr("xmpp:version", "1.0")
                .attr("xmpp:restartlogic", "true");
        b.respond(ex, rid, answer, false);
    }

    private static int intAttr(Xml x, String key, int dflt) {
        try {
            return x.attr(key) == null ? dflt : Integer.parseInt(x.attr(key));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static Xml terminate(String condition) {
        Xml b = new Xml("body").attr("xmlns", HTTPBIND).attr("type", "terminate");
        if (condition != null) {
            b.attr("condition", condition);
        }
        return b;
    }

    static void reply(HttpExchange ex, Xml body) throws IOException {
        String s = body.toString();
        StubServer.log("bosh out: " + Xml.abbreviate(s, 220));
        StubServer.send(ex, 200, XML_TYPE, s.getBytes(StandardCharsets.UTF_8));
    }

    /** One BOSH session: the transport of one XmppSession. */
    final class BoshSession implements XmppSession.Transport {
        final String sid;
        final int wait;
        final int hold;
        final XmppSession session;
        /** Taken while a request's payload is fed to the session, so payloads go in rid order. */
        final Object inLock = new Object();
        String streamId;

        // the fields below are guarded by this object's monitor
        private long lastRid; // the last rid accepted
        private long fedRid; // the last rid whose payload went to the session
        private final List<Xml> queue = new ArrayList<Xml>();
        private final LinkedHashMap<Long, String> answered = new LinkedHashMap<Long, String>();
        private boolean terminated;
        private String condition;
        private long generation;
        private int waiting;
        private long lastRequest = System.currentTimeMillis();

        BoshSession(String sid, long rid, int wait, int hold) {
            this.sid = sid;
            this.lastRid = rid;
            this.fedRid = rid;
            this.wait = wait;
            this.hold = hold;
            this.session = new XmppSession(router, this);
        }

        synchronized long idleSince(long now) {
            return waiting > 0 || terminated ? 0 : now - lastRequest;
        }

        void request(HttpExchange ex, Xml body, long rid) throws IOException {
            StubServer.log("bosh in  " + sid + " rid " + rid + ": " + body.children.size() + " element(s)"
                    + ("true".equals(body.attr("xmpp:restart")) ? ", restart" : "")
                    + ("terminate".equals(body.attr("type")) ? ", terminate" : ""));
            String again;
            boolean retry = false;
            Xml refused = null;
            synchronized (this) {
                lastRequest = System.currentTimeMillis();
                again = answered.get(rid);
                if (again == null && rid <= lastRid && rid > lastRid - REQUESTS) {
                    retry = true; // still waiting: the client gave up on it and asks again
                } else if (again == null) {
                    // a request one ahead waits for the missing one (at most 'wait' seconds)
                    long deadline = System.currentTimeMillis() + wait * 1000L;
                    while (!terminated && rid > lastRid + 1 && rid <= lastRid + REQUESTS
                            && System.currentTimeMillis() < deadline) {
                        waitQuietly(deadline);
                    }
                    if (!terminated && rid != lastRid + 1) {
                        StubServer.log("bosh " + sid + ": rid " + rid + " out of window (last " + lastRid + ")");
                        terminated = true;
                        condition = "item-not-found";
                    }
                    if (terminated) {
                        sessions.remove(sid);
                        refused = terminate(condition);
                        addQueue(refused);
                    } else {
                        lastRid = rid;
                        // payloads go to the session in rid order: wait until the previous one is in
                        while (!terminated && fedRid < rid - 1) {
                            waitQuietly(System.currentTimeMillis() + 1000);
                        }
                    }
                }
            }
            if (again != null) {
                StubServer.log("bosh " + sid + ": rid " + rid + " again, same answer");
                StubServer.send(ex, 200, XML_TYPE, again.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (refused != null) { // outside the monitor: closing takes the router's lock
                reply(ex, refused);
                session.close();
                return;
            }
            if (!retry) {
                synchronized (inLock) {
                    if ("true".equals(body.attr("xmpp:restart"))) {
                        session.onStreamOpen(null);
                    }
                    for (Xml stanza : body.children) {
                        stanza.attr("xmlns", "jabber:client".equals(stanza.xmlns()) ? null : stanza.xmlns());
                        session.onElement(stanza);
                    }
                    if ("terminate".equals(body.attr("type"))) {
                        StubServer.log("bosh " + sid + ": terminated by the client");
                        session.close();
                    }
                }
                synchronized (this) {
                    fedRid = rid;
                    notifyAll();
                }
            }
            Xml answer = new Xml("body").attr("xmlns", HTTPBIND).attr("xmlns:stream", STREAM_NS);
            respond(ex, rid, answer, true);
        }

        /** Waits (long poll) for stanzas or the end, then answers with what is queued. */
        void respond(HttpExchange ex, long rid, Xml answer, boolean mayHold) throws IOException {
            String text;
            synchronized (this) {
                long mine = ++generation;
                notifyAll(); // hold=1: an older waiting request answers now
                long deadline = System.currentTimeMillis() + wait * 1000L;
                waiting++;
                try {
                    while (mayHold && hold > 0 && queue.isEmpty() && !terminated && generation == mine
                            && System.currentTimeMillis() < deadline) {
                        waitQuietly(deadline);
                    }
                } finally {
                    waiting--;
                    lastRequest = System.currentTimeMillis();
                }
                if (terminated) {
                    answer.attr("type", "terminate").attr("condition", condition);
                }
                addQueue(answer);
                text = answer.toString();
                answered.put(rid, text);
                while (answered.size() > REQUESTS) {
                    answered.remove(answered.keySet().iterator().next());
                }
            }
            StubServer.log("bosh out " + sid + " rid " + rid + ": " + answer.children.size() + " element(s)"
                    + (answer.attr("sid") != null ? ", session attributes" : "")
                    + ("terminate".equals(answer.attr("type")) ? ", terminate " + answer.attr("condition") : ""));
            StubServer.send(ex, 200, XML_TYPE, text.getBytes(StandardCharsets.UTF_8));
        }

        private void addQueue(Xml answer) {
            for (Xml x : queue) {
                if (x.name.equals("iq") || x.name.equals("message") || x.name.equals("presence")) {
                    x.attr("xmlns", "jabber:client");
                }
                answer.add(x);
            }
            queue.clear();
        }

        private void waitQuietly(long deadline) {
            long ms = deadline - System.currentTimeMillis();
            if (ms <= 0) {
                return;
            }
            try {
                wait(ms);
            } catch (InterruptedException e) {
                terminated = true; // the server is stopping
                Thread.currentThread().interrupt();
            }
        }

        public void header(String id) {
            streamId = id;
        }

        public synchronized void send(Xml stanza) {
            queue.add(stanza.copy());
            notifyAll();
        }

        public synchronized void close() {
            if (!terminated) {
                terminated = true;
                condition = null;
                for (Xml x : queue) {
                    if (x.name.equals("stream:error")) {
                        condition = "remote-stream-error";
                    }
                }
            }
            sessions.remove(sid);
            notifyAll();
        }

        public String kind() {
            return "bosh";
        }
    }
}
