/*
 * Stand-in for the product's server, not the product's code. The XMPP socket transport:
 * accepts on 127.0.0.1:<port> (5222 for the MIDlet), one reader thread per connection,
 * each feeding an XmppSession. Plain TCP only: no TLS, no compression.
 */
package stub.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class TcpListener implements Runnable {

    private final Router router;
    private final ServerSocket server;
    private final Thread thread;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    TcpListener(Router router, int port) throws IOException {
        this.router = router;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        thread = new Thread(this, "stub-xmpp-accept");
        thread.setDaemon(true);
        thread.start();
    }

    int getPort() {
        return server.getLocalPort();
    }

    public void run() {
        while (!stopped) {
            try {
                Socket socket = server.accept();
                Conn conn = new Conn(socket);
                conns.add(conn);
                Thread t = new Thread(conn, "stub-xmpp-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!stopped) {
                    StubServer.log("xmpp accept: " + e);
                }
            }
        }
    }

    void close() {
        stopped = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        List<Conn> all = new ArrayList<Conn>(conns);
        for (Conn c : all) {
            c.session.close();
            c.closeSocket();
        }
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One socket: reads top-level items, writes what the session sends. */
    final class Conn implements Runnable, XmppSession.Transport {
        private final Socket socket;
        private final OutputStream out;
        final XmppSession session;
        private boolean headerSent;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.session = new XmppSession(router, this);
        }

        public void run() {
            StubServer.log("xmpp tcp: connection from " + socket.getRemoteSocketAddress());
            try {
                Xml.Parser parser = new Xml.Parser(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (Xml el = parser.next(); el != null; el = parser.next()) {
                    if (el.name.startsWith("/")) { // the stream's end tag
                        session.onStreamEnd();
                        break;
                    } else if (el.name.equals(Xml.STREAM) || el.name.endsWith(":stream")) {
                        session.onStreamOpen(el);
                    } else {
                        session.onElement(el);
                    }
                }
            } catch (Xml.SyntaxException e) {
                StubServer.log("xmpp tcp: not well-formed: " + e.getMessage());
                session.streamError("not-well-formed");
            } catch (IOException e) {
                // connection gone
            } catch (RuntimeException e) {
                StubServer.log("xmpp tcp: " + e);
                e.printStackTrace(System.out);
                session.streamError("internal-server-error");
            } finally {
                session.close();
                closeSocket();
                conns.remove(this);
            }
        }

        public void header(String streamId) {
            headerSent = true;
            write("<?xml version='1.0'?>" + new Xml(Xml.STREAM).attr("xmlns", "jabber:client")
                    .attr("xmlns:stream", "http://etherx.jabber.org/streams").attr("id", streamId)
                    .attr("from", router.domain).attr("version", "1.0").attr("xml:lang", "en").openTag());
        }

        public void send(Xml stanza) {
            write(stanza.toString());
        }

        public void close() {
            if (headerSent) {
                write("</stream:stream>");
            }
            closeSocket();
        }

        public String kind() {
            return "tcp";
        }

        private synchronized void write(String s) {
            if (socket.isClosed()) {
                return;
            }
            try {
                out.write(s.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                closeSocket();
            }
        }

        void closeSocket() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
