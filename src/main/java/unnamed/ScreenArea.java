package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import com.chat.roster.Contact;

public class ScreenArea implements EventListener {
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public int getRight() {
        return x + width;
    }

    public void handlePacket(XmlElement element) { }
    public void handleResponse(IqElement element, int index) { }
    public ScreenArea(Contact contact) { }
    /** An area of the screen (a soft key, a row). */
    public ScreenArea() {
    }
    /** A file (of the phone or of the media store): its name (also its id until the store names it), size and caption. */
    public ScreenArea(String name, boolean a1, Object a2, String size, String caption) {
        this.name = name;
        this.itemId = name;
        try {
            this.size = size == null ? 0L : Long.parseLong(size);
        } catch (NumberFormatException e) {
            this.size = 0L;
        }
        this.caption = caption;
    }
    /** The folder of a file of the phone ("root/dir/"); the caption of a file. */
    public String folder;
    public String caption;
    /** The name the sender gave a file of the media store (its itemId is the store's handle). */
    public String fileName;
    /** An entry of an option dialog: its text, the text broken into lines, its image. */
    public ScreenArea(OptionDialogItem owner, String text, String[] lines, Object icon) {
        this.name = text;
        this.lines = lines;
        this.icon = (Image) icon;
    }
    public ScreenArea(boolean a0) { }
    public int y;
    public int x;
    public short height;
    public short width;
    public String jid;
    public String itemId;
    public short top;
    public short left;
    public long size;
    public int duration;
    public Object statusText;
    public String mediaType;
    public String name;
    public String nickname;
    public String[] lines;
    public Image icon;
    public boolean enabled;
    public boolean silent;
    public BaseScreen owner;
    public String key;
    public String phone;
    public String trimmedPhone;
    public String requestKey;
    public int getBottom() {
        return y + height;
    }
    /** The file (or voice message) of a received notice: its sender, size, caption, media store id, name, type and length. */
    public static ScreenArea fromItem(App item) {
        final ScreenArea file = new ScreenArea(item.sender, false, null, item.content, item.subtitle);
        file.jid = item.targetJid;
        file.itemId = item.itemId;
        file.fileName = item.body;
        file.mediaType = item.mediaType;
        file.duration = item.kind;
        file.nickname = item.stamp;
        return file;
    }
    /** The sender of a file as the roster names it, else its JID. */
    public String getDisplayName() {
        final RosterItem contact = name == null ? null : StringTable.findContact(name);
        return contact != null ? contact.getDisplayName() : name;
    }
    public void reset() {  }

    // ==============================================================================================
    // The BOSH transport (XEP-0124 with XEP-0206): the controller's connection type 2. The controller
    // holds one instance (create); each connectBosh opens one BoshSession, which keeps a request
    // waiting at the server (long polling, hold=1), sends queued stanzas in the next request (at most
    // 'requests' = 2 outstanding) and hands what the answers carry to the controller, in the order the
    // answers come back (the server answers in time order, whichever request it holds), from the
    // session's own thread.
    // ==============================================================================================

    static final String BOSH_NS = "http://jabber.org/protocol/httpbind";
    static final String XBOSH_NS = "urn:xmpp:xbosh";
    static final String BOSH_CONTENT_TYPE = "text/xml; charset=utf-8";
    /** The longest time (s) the server may hold a request, as asked; the server may lower it. */
    static final int BOSH_WAIT = 60;
    static final String BOSH_LANG = "en";
    /** The XMPP port of the route the connection manager is asked to use. */
    static final int BOSH_ROUTE_PORT = 5222;

    /** The controller this transport belongs to (only set on the instance made by create). */
    private ServerConnectionController boshController;
    /** The session open at present; null when there is none. Guarded by this. */
    private BoshSession boshSession;

    /** The BOSH transport of the controller (the controller's constructor calls this once). */
    public static ScreenArea create(ServerConnectionController controller) {
        final ScreenArea transport = new ScreenArea();
        transport.boshController = controller;
        return transport;
    }

    /**
     * Opens a BOSH session at url (http://host:port/path/) for the controller's domain, routed to
     * xmpp:host:5222. Returns at once: the session request and the polling run in the session's thread;
     * a failure goes to controller.getListener().reconnect(false).
     */
    public void connectBosh(String host, String url) {
        final BoshSession session = new BoshSession(this, boshController, host, url);
        final BoshSession old;
        synchronized (this) {
            old = boshSession;
            boshSession = session;
        }
        if (old != null) {
            old.drop();
        }
        session.start();
    }

    /**
     * Queues a stanza for the next request (sent at once when fewer than 'requests' are outstanding).
     * A stream header (stream:stream) stands for the stream restart. Without a session it is dropped.
     */
    public void send(XmlElement stanza) {
        if (stanza == null) {
            return;
        }
        if ("stream:stream".equals(stanza.name)) {
            restartStream();
            return;
        }
        final BoshSession session = currentBosh();
        if (session != null) {
            session.enqueue(stanzaText(stanza));
        }
    }

    /** The XEP-0206 stream restart after SASL success: a request with xmpp:restart='true'. */
    public void restartStream() {
        final BoshSession session = currentBosh();
        if (session != null) {
            session.enqueue(BoshSession.RESTART);
        }
    }

    /**
     * SCC.restartBosh() (after SASL success, connection type 2): the stream restart, as the socket
     * sends a new stream header. The transport keeps its own poll waiting, so nobody needs a plain poll.
     */
    public void restartBoshStream() {
        restartStream();
    }

    /** SCC.finishStream for type 2: ends the session with type='terminate' (queued stanzas go with it). */
    public void stopBosh() {
        final BoshSession session;
        synchronized (this) {
            session = boshSession;
            boshSession = null;
        }
        if (session != null) {
            session.terminate();
        }
    }

    /** A session is open (being created or running). */
    public synchronized boolean hasBoshSession() {
        return boshSession != null;
    }

    /**
     * SCC.closeConnection when hasBoshSession(): drops the session here, without another request (no
     * terminate; the server ends it after its inactivity time). Requests still waiting are abandoned
     * and nothing more goes to the controller.
     */
    public void dropBosh() {
        final BoshSession session;
        synchronized (this) {
            session = boshSession;
            boshSession = null;
        }
        if (session != null) {
            session.drop();
        }
    }

    synchronized BoshSession currentBosh() {
        return boshSession;
    }

    /** The session ended by itself (error or terminate from the server). */
    synchronized void boshEnded(BoshSession session) {
        if (boshSession == session) {
            boshSession = null;
        }
    }

    /** A stanza as sent: top-level iq/message/presence get xmlns='jabber:client' (XEP-0206) if unset. */
    static String stanzaText(XmlElement stanza) {
        final String text = stanza.toString();
        final String name = stanza.name;
        if ((name.equals("iq") || name.equals("message") || name.equals("presence"))
                && stanza.getAttribute("xmlns") == null && text.startsWith("<" + name)) {
            return "<" + name + " xmlns='jabber:client'" + text.substring(name.length() + 1);
        }
        return text;
    }

    static String escapeAttribute(String value) {
        if (value == null) {
            return "";
        }
        final StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '&') {
                out.append("&amp;");
            } else if (c == '\'') {
                out.append("&apos;");
            } else if (c == '<') {
                out.append("&lt;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The session request (no sid). */
    static String sessionRequestBody(long rid, String domain, String host) {
        return "<body content='" + BOSH_CONTENT_TYPE + "' hold='1' rid='" + rid + "' to='" + escapeAttribute(domain)
                + "' route='xmpp:" + escapeAttribute(host) + ":" + BOSH_ROUTE_PORT + "' ver='1.6' wait='" + BOSH_WAIT
                + "' xml:lang='" + BOSH_LANG + "' xmpp:version='1.0' xmlns='" + BOSH_NS + "' xmlns:xmpp='" + XBOSH_NS
                + "'/>";
    }

    /** A request of the session: an empty poll when payload is empty. */
    static String requestBody(long rid, String sid, String payload) {
        final String head = "<body rid='" + rid + "' sid='" + escapeAttribute(sid) + "' xmlns='" + BOSH_NS + "'";
        return payload.length() == 0 ? head + "/>" : head + ">" + payload + "</body>";
    }

    /** The XEP-0206 stream restart. */
    static String restartBody(long rid, String sid, String domain) {
        return "<body rid='" + rid + "' sid='" + escapeAttribute(sid) + "' to='" + escapeAttribute(domain) + "' xml:lang='"
                + BOSH_LANG + "' xmpp:restart='true' xmlns='" + BOSH_NS + "' xmlns:xmpp='" + XBOSH_NS + "'/>";
    }

    /** The end of the session, with the last stanzas. */
    static String terminateBody(long rid, String sid, String payload) {
        final String head = "<body rid='" + rid + "' sid='" + escapeAttribute(sid) + "' type='terminate' xmlns='" + BOSH_NS
                + "'";
        return payload.length() == 0 ? head + "/>" : head + ">" + payload + "</body>";
    }

    /** Bytes as the socket writes them: UTF-8 when the application says so, else the platform's encoding. */
    static byte[] encodeBody(String body) throws IOException {
        return App.isUtf8Enabled() ? body.getBytes("UTF-8") : body.getBytes();
    }

    /** Counts bytes sent (the bodies, not the HTTP headers) as the socket does. */
    static void countSent(int bytes) {
        StringTable.addTraffic(bytes);
    }

    /** Counts bytes received (the bodies) in the traffic statistics. */
    static void countReceived(int bytes) {
        final Stats stats = StringTable.getStats();
        if (stats != null) {
            stats.downloaded += bytes;
        }
    }

    /** Parses an answer read with the platform's encoding, as the socket reads its stream. */
    static BoshBody parseBody(byte[] data) {
        return parseBody(new InputStreamReader(new ByteArrayInputStream(data)));
    }

    /**
     * Parses a BOSH answer with ChatSession.parse: the body's attributes, and its children built as
     * XmppStream builds the socket's packets (IqElement, PresenceElement, MessageElement or XmlElement,
     * children added, text set). Not a complete body: a BoshBody with error set.
     */
    static BoshBody parseBody(Reader in) {
        final BoshBody body = new BoshBody();
        try {
            new ChatSession(body).parse(in);
        } catch (EOFException end) {
            // the input ended, as it always does
        } catch (Throwable e) {
            body.error = "unreadable answer: " + e;
        }
        if (body.error == null && (body.attributes == null || !body.complete)) {
            body.error = "not a BOSH body";
        }
        return body;
    }

    /** One answer of the connection manager: the body's attributes and the packets in it. */
    static final class BoshBody implements StreamHandler {
        Hashtable attributes;
        final Vector elements = new Vector();
        /** Why the request failed (HTTP error, IOException, unreadable answer); null when it did not. */
        String error;
        private final Stack stack = new Stack();
        private boolean complete, foreign;

        static BoshBody failure(String reason) {
            final BoshBody body = new BoshBody();
            body.error = reason;
            return body;
        }

        String attribute(String key) {
            return attributes == null ? null : (String) attributes.get(key);
        }

        int intAttribute(String key, int otherwise) {
            try {
                final String value = attribute(key);
                return value == null ? otherwise : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        boolean isTerminate() {
            return "terminate".equals(attribute("type"));
        }

        public void startElement(String name, Hashtable attrs) {
            if (foreign || complete) {
                return;
            }
            if (attributes == null) {
                if (name.equals("body")) {
                    attributes = attrs;
                } else {
                    foreign = true;
                }
                return;
            }
            if (stack.empty() && (name.equals("iq") || name.equals("presence") || name.equals("message"))
                    && "jabber:client".equals(attrs.get("xmlns"))) {
                attrs.remove("xmlns"); // the stream's default namespace: not written on the socket either
            }
            if (name.equals("stream:stream")) {
                elements.addElement(new XmlElement(name, attrs));
            } else {
                stack.push(XmppStream.newElement(name, attrs));
            }
        }

        public void setCurrentText(String text) {
            if (!foreign && !complete && !stack.empty()) {
                ((XmlElement) stack.peek()).setText(text);
            }
        }

        public void endElement(String name) {
            if (foreign || complete || attributes == null) {
                return;
            }
            if (stack.empty()) {
                complete = true; // </body>
                return;
            }
            final XmlElement node = (XmlElement) stack.pop();
            if (!stack.empty()) {
                ((XmlElement) stack.peek()).addChild(node);
            } else {
                elements.addElement(node);
            }
        }
    }

    /** One BOSH session: its rids, its outgoing queue, its requests and the thread that hands answers over. */
    static final class BoshSession implements Runnable {
        /** Stands for the stream restart in the outgoing queue. */
        static final Object RESTART = new Object();
        static final int CREATING = 0, OPEN = 1, ENDED = 2;
        private static final Random random = new Random();

        final ScreenArea owner;
        final ServerConnectionController controller;
        final String host, url, domain;

        // guarded by this
        private int state = CREATING;
        /** Stopped or dropped on purpose, or ended: nothing more goes to the controller. */
        private boolean closed;
        /** stopBosh came: the requests numbered before it still go; before the sid, terminate once it is known. */
        private boolean terminateWanted;
        private boolean restarted, signalled;
        private String sid;
        private long nextRid;
        private int requests = 1, hold = 1, wait = BOSH_WAIT, polling;
        private int outstanding;
        private final Vector out = new Vector();
        private final Vector answers = new Vector(); // BoshBody, in the order they came back
        private final Hashtable sentAt = new Hashtable(); // Long rid -> Long time sent, of requests out
        private final Vector connections = new Vector(); // requests waiting, abandoned by drop()

        BoshSession(ScreenArea owner, ServerConnectionController controller, String host, String url) {
            this.owner = owner;
            this.controller = controller;
            this.host = host;
            this.url = url;
            this.domain = controller.getDomain();
            // a random start, well below 2^53 however long the session runs
            nextRid = 1 + (random.nextInt() & 0x3fffffff) + ((long) (random.nextInt() & 0xfff) << 30);
        }

        void start() {
            new Thread(this).start();
        }

        /** The session's thread: the session request, then the answers as they come back. */
        public void run() {
            final long rid;
            synchronized (this) {
                rid = nextRid++;
            }
            final BoshBody first = post(sessionRequestBody(rid, domain, host), true);
            if (first.error == null && !first.isTerminate() && first.attribute("sid") == null) {
                first.error = "no sid in the session answer";
            }
            if (first.error != null || first.isTerminate()) {
                deliver(first);
                return;
            }
            String bye = null;
            synchronized (this) {
                sid = first.attribute("sid");
                hold = first.intAttribute("hold", 1);
                requests = first.intAttribute("requests", hold + 1);
                wait = first.intAttribute("wait", BOSH_WAIT);
                polling = first.intAttribute("polling", 0);
                if (terminateWanted) {
                    state = ENDED;
                    bye = terminateBody(nextRid++, sid, takeStanzas());
                } else if (closed) {
                    return;
                } else {
                    state = OPEN;
                }
            }
            if (bye != null) {
                post(bye, false);
                return;
            }
            if (!deliver(first)) {
                return;
            }
            synchronized (this) {
                pump();
            }
            while (true) {
                BoshBody answer = null;
                synchronized (this) {
                    while (answer == null) {
                        if (closed) {
                            return;
                        }
                        if (!answers.isEmpty()) {
                            answer = (BoshBody) answers.elementAt(0);
                            answers.removeElementAt(0);
                            break;
                        }
                        // a request the server should have answered long ago: the connection is gone
                        final long now = System.currentTimeMillis();
                        for (Enumeration e = sentAt.elements(); e.hasMoreElements();) {
                            if (now - ((Long) e.nextElement()).longValue() > (wait + 30) * 1000L) {
                                answer = BoshBody.failure("no answer in time");
                            }
                        }
                        if (answer == null) {
                            try {
                                wait(2000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
                if (!deliver(answer)) {
                    return;
                }
            }
        }

        /**
         * Hands the packets of an answer to the controller; after the first stream features (before the
         * restart) it tells the listener the stream is ready, as the socket's features do (SCC only does
         * that itself for BOSH after the restart). Ends the session on a failure or a terminate.
         */
        private boolean deliver(BoshBody answer) {
            for (int i = 0; i < answer.elements.size(); i++) {
                if (isClosed()) {
                    return false;
                }
                final XmlElement packet = (XmlElement) answer.elements.elementAt(i);
                try {
                    controller.processPacket(packet);
                } catch (Throwable e) {
                }
                if (packet.name.equals("stream:features")) {
                    final boolean ready;
                    synchronized (this) {
                        ready = !closed && !restarted && !signalled;
                        signalled = true;
                    }
                    if (ready) {
                        try {
                            controller.getListener().onStreamReset();
                        } catch (Throwable e) {
                        }
                    }
                }
            }
            if (answer.error != null || answer.isTerminate()) {
                end(true);
                return false;
            }
            return true;
        }

        private synchronized boolean isClosed() {
            return closed;
        }

        /** Ends the session here; reports it unless it was stopped or dropped on purpose. */
        private void end(boolean report) {
            final Vector waiting;
            synchronized (this) {
                if (closed) {
                    report = false;
                }
                closed = true;
                state = ENDED;
                out.removeAllElements();
                waiting = copyConnections();
                notifyAll();
            }
            owner.boshEnded(this);
            abort(waiting);
            if (report) {
                try {
                    controller.getListener().reconnect(false);
                } catch (Throwable e) {
                }
            }
        }

        /** dropBosh / a new connectBosh: abandons the session without another request. */
        void drop() {
            final Vector waiting;
            synchronized (this) {
                closed = true;
                state = ENDED;
                out.removeAllElements();
                waiting = copyConnections();
                notifyAll();
            }
            abort(waiting);
        }

        /** stopBosh: the terminate request, with the stanzas still queued. */
        void terminate() {
            final String bye;
            synchronized (this) {
                if (state == ENDED) {
                    return;
                }
                closed = true;
                terminateWanted = true;
                notifyAll();
                if (state == CREATING) {
                    return;
                }
                state = ENDED;
                bye = terminateBody(nextRid++, sid, takeStanzas());
            }
            new Thread(new BoshRequest(this, 0, bye, 0, true)).start();
        }

        /** Queues a stanza's text or RESTART; sends it now if a request may go. */
        synchronized void enqueue(Object item) {
            if (closed || state == ENDED) {
                return;
            }
            out.addElement(item);
            pump();
        }

        /** Sends what is queued while fewer than 'requests' are out, and keeps one request waiting. */
        private void pump() {
            if (state != OPEN) {
                return;
            }
            final int limit = requests < 2 ? 1 : 2;
            while (outstanding < limit) {
                final long rid = nextRid;
                final String body;
                int delay = 0;
                if (!out.isEmpty()) {
                    if (out.elementAt(0) == RESTART) {
                        out.removeElementAt(0);
                        restarted = true;
                        body = restartBody(rid, sid, domain);
                    } else {
                        body = requestBody(rid, sid, takeStanzas());
                    }
                } else if (outstanding == 0) {
                    body = requestBody(rid, sid, "");
                    if (hold == 0) {
                        delay = polling; // a server that does not hold: poll no faster than it allows
                    }
                } else {
                    break;
                }
                nextRid++;
                outstanding++;
                sentAt.put(new Long(rid), new Long(System.currentTimeMillis() + delay * 1000L));
                new Thread(new BoshRequest(this, rid, body, delay, false)).start();
            }
        }

        /** The stanzas at the head of the queue, up to a restart. */
        private String takeStanzas() {
            final StringBuffer payload = new StringBuffer();
            while (!out.isEmpty() && out.elementAt(0) instanceof String) {
                payload.append((String) out.elementAt(0));
                out.removeElementAt(0);
            }
            return payload.toString();
        }

        /** The answer (or failure) of request rid, queued for the session's thread. */
        synchronized void answered(long rid, BoshBody answer) {
            outstanding--;
            sentAt.remove(new Long(rid));
            if (closed) {
                return;
            }
            answers.addElement(answer);
            if (answer.error == null && !answer.isTerminate()) {
                pump();
            }
            notifyAll();
        }

        private Vector copyConnections() {
            final Vector copy = new Vector(connections.size());
            for (int i = 0; i < connections.size(); i++) {
                copy.addElement(connections.elementAt(i));
            }
            connections.removeAllElements();
            return copy;
        }

        private static void abort(Vector waiting) {
            for (int i = 0; i < waiting.size(); i++) {
                try {
                    ((HttpConnection) waiting.elementAt(i)).close();
                } catch (Throwable e) {
                }
            }
        }

        private synchronized boolean track(HttpConnection connection) {
            if (closed && !terminateWanted) {
                return false;
            }
            connections.addElement(connection);
            return true;
        }

        private synchronized void untrack(HttpConnection connection) {
            connections.removeElement(connection);
        }

        /**
         * POSTs one body and reads the answer. tracked: drop() may abandon it (every request but the
         * terminate). Any failure comes back as a BoshBody with error set.
         */
        BoshBody post(String body, boolean tracked) {
            HttpConnection connection = null;
            OutputStream os = null;
            InputStream in = null;
            try {
                final byte[] data = encodeBody(body);
                connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                if (tracked && !track(connection)) {
                    return BoshBody.failure("session closed");
                }
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", BOSH_CONTENT_TYPE);
                connection.setRequestProperty("Content-Length", Integer.toString(data.length));
                os = connection.openOutputStream();
                os.write(data);
                os.flush();
                os.close();
                os = null;
                countSent(data.length);
                final int code = connection.getResponseCode();
                if (code != HttpConnection.HTTP_OK) {
                    return BoshBody.failure("HTTP " + code);
                }
                in = connection.openInputStream();
                final byte[] bytes = StringTable.readAll(in);
                countReceived(bytes.length);
                return parseBody(bytes);
            } catch (OutOfMemoryError e) {
                App.reportOutOfMemory("BoshConnection");
                return BoshBody.failure("out of memory");
            } catch (Throwable e) {
                return BoshBody.failure(e.toString());
            } finally {
                if (connection != null && tracked) {
                    untrack(connection);
                }
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Throwable e) {
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable e) {
                }
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    /** One request of a session, in its own thread (up to two wait at the server at once). */
    static final class BoshRequest implements Runnable {
        private final BoshSession session;
        private final long rid;
        private final String body;
        private final int delay;
        private final boolean terminate;

        BoshRequest(BoshSession session, long rid, String body, int delay, boolean terminate) {
            this.session = session;
            this.rid = rid;
            this.body = body;
            this.delay = delay;
            this.terminate = terminate;
        }

        public void run() {
            if (delay > 0) {
                try {
                    Thread.sleep(delay * 1000L);
                } catch (InterruptedException e) {
                }
            }
            final BoshBody answer = session.post(body, !terminate);
            if (!terminate) {
                session.answered(rid, answer);
            }
        }
    }
}
