/*
 * Stand-in for the product's server, not the product's code. The real servers cannot
 * be had, so this small replacement answers the MIDlet on loopback (127.0.0.1) only.
 * Each service registers its own context in start():
 *   HTTP  /lang/       language list and language packs from <data>/lang/
 *   HTTP  /http-bind/  BOSH (XEP-0124/0206)                      -> BoshHandler
 *   HTTP  /reg/        captcha, sign-up, password by SMS          -> RegHandler
 *   TCP   XMPP socket (5222 for the MIDlet)                       -> TcpListener
 * Both XMPP transports feed XmppSession (stream, SASL, bind) and one Router (roster,
 * presence, subscriptions, messages) for the domain chat.example, with the accounts of
 * <data>/accounts.txt (Accounts). Every stanza in and out is logged on one line.
 * System properties of main: stub.data (stubs/data), stub.http.port (80),
 * stub.xmpp.port (5222); stub.persist=true lets sign-up append to accounts.txt.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer {

    static final String TEXT_TYPE = "text/plain; charset=utf-8";
    /** The XMPP domain the MIDlet uses (ServerConnectionController). */
    public static final String DOMAIN = "chat.example";

    private final File dataDir;
    private final HttpServer http;
    private final ExecutorService workers;
    final Router router;
    final RegHandler reg;
    private BoshHandler bosh;
    private TcpListener xmpp;

    private StubServer(File dataDir, HttpServer http, ExecutorService workers, Router router, RegHandler reg) {
        this.dataDir = dataDir;
        this.http = http;
        this.workers = workers;
        this.router = router;
        this.reg = reg;
    }

    /** Starts HTTP on 127.0.0.1:httpPort and XMPP on any free port (0 = any free port). */
    public static StubServer start(File dataDir, int httpPort) throws IOException {
        return start(dataDir, httpPort, 0);
    }

    /** Starts HTTP on 127.0.0.1:httpPort and XMPP on 127.0.0.1:xmppPort (0 = any free port). */
    public static StubServer start(File dataDir, int httpPort, int xmppPort) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true"); // the captcha is drawn off-screen
        }
        Accounts accounts = Accounts.load(new File(dataDir, "accounts.txt"), DOMAIN);
        Router router = new Router(DOMAIN, accounts);
        router.muc = new MucService(DOMAIN, dataDir, router::deliver);
        InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort);
        HttpServer http = HttpServer.create(addr, 0);
        // A pool, so that a slow request (later: a BOSH long poll) does not block the others.
        ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(workers);
        RegHandler reg = new RegHandler(accounts, DOMAIN);
        StubServer server = new StubServer(dataDir, http, workers, router, reg);
        server.bosh = new BoshHandler(router);
        http.createContext("/", new NotFoundHandler());
        http.createContext("/lang/", new LangHandler(new File(dataDir, "lang")));
        http.createContext("/http-bind/", server.bosh);
        http.createContext("/reg/", reg);
        http.createContext("/map/", new MapHandler());
        http.createContext("/addon/", new AddonHandler(new File(dataDir, "addon")));
        http.createContext("/update/", new UpdateHandler(dataDir));
        http.createContext("/media/", router.media.http());
        http.createContext("/avatar/", router.media.http());
        router.phone = new PhoneSettings(dataDir);
        router.phoneBook = new PhoneBook(dataDir, router);
        router.smsNotify = new SmsNotify(router.phone);
        router.devices = GpsDevices.load(new File(dataDir, "gps.txt"), DOMAIN);
        router.gateways = Gateways.load(new File(dataDir, "gateways.txt"), DOMAIN, router::deliver, router::gatewayContact);
        http.start();
        try {
            server.xmpp = new TcpListener(router, xmppPort);
        } catch (IOException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    /** Closes the listeners, every XMPP session (socket and BOSH) and the threads. */
    public void stop() {
        if (xmpp != null) {
            xmpp.close();
        }
        bosh.close();
        http.stop(0);
        workers.shutdownNow();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getXmppPort() {
        return xmpp.getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    public static void main(String[] args) throws IOException {
        File data = new File(System.getProperty("stub.data", "stubs/data"));
        int port = Integer.parseInt(System.getProperty("stub.http.port", "80"));
        int xmppPort = Integer.parseInt(System.getProperty("stub.xmpp.port", "5222"));
        StubServer server = start(data, port, xmppPort);
        System.out.println("stub server: http 127.0.0.1:" + server.getHttpPort()
                + " (/lang/, /http-bind/, /reg/)");
        System.out.println("stub server: xmpp 127.0.0.1:" + server.getXmppPort() + " (domain " + DOMAIN + ")");
        // The HttpServer dispatcher thread is not a daemon: the JVM keeps running.
    }

    // ---------------------------------------------------------------- HTTP helpers

    static void log(String line) {
        System.out.println("stub: " + line);
    }

    /** Sends a complete response with Content-Length, and logs the request on one line. */
    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        } finally {
            log("http " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code
                    + " (" + body.length + " bytes)");
            ex.close();
        }
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, TEXT_TYPE, "not found\n".getBytes("UTF-8"));
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Drops the lines that start with '#' (the stand-in comment at the top of each data
     * file), so the client gets only the data. Everything else is kept byte for byte.
     */
    static byte[] stripComments(byte[] text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length);
        int start = 0;
        while (start < text.length) {
            int end = start;
            while (end < text.length && text[end] != '\n') {
                end++;
            }
            if (end < text.length) {
                end++; // keep the '\n'
            }
            if (text[start] != '#') {
                out.write(text, start, end - start);
            }
            start = end;
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- handlers

    /** Every path that no other context claims. */
    static final class NotFoundHandler implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            notFound(ex);
        }
    }

    /**
     * GET /lang/languages.txt and GET /lang/&lt;file&gt;: files from &lt;data&gt;/lang/.
     * If en.txt is not there, the program's own built-in table /strings.txt is served.
     */
    static final class LangHandler implements HttpHandler {
        private final File dir;

        LangHandler(File dir) {
            this.dir = dir;
        }

        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath(); // decoded, so %2F is caught too
            String name = path.substring("/lang/".length());
            if (!"GET".equals(ex.getRequestMethod()) || name.length() == 0
                    || name.indexOf("..") >= 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
                notFound(ex);
                return;
            }
            File file = new File(dir, name);
            if (file.isFile()) {
                send(ex, 200, TEXT_TYPE, stripComments(Files.readAllBytes(file.toPath())));
                return;
            }
            if ("en.txt".equals(name)) {
                InputStream in = StubServer.class.getResourceAsStream("/strings.txt");
                if (in != null) {
                    send(ex, 200, TEXT_TYPE, readAll(in));
                    return;
                }
            }
            notFound(ex);
        }
    }
}
