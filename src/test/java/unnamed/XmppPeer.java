package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Another user of the stand-in server: a plain XMPP client over TCP (SASL PLAIN) that the tests drive. */
final class XmppPeer {
    private final Socket socket;
    private final OutputStream out;
    private final InputStream in;
    private final StringBuilder received = new StringBuilder();

    XmppPeer(String user, String password) throws Exception {
        socket = new Socket("127.0.0.1", 5222);
        socket.setSoTimeout(200);
        out = socket.getOutputStream();
        in = socket.getInputStream();
        open();
        await("</stream:features>");
        final String plain = Base64.getEncoder().encodeToString(("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8));
        send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>");
        await("<success");
        open();
        await("</stream:features>");
        send("<iq type='set' id='b'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>peer</resource></bind></iq>");
        await("id='b'");
        send("<iq type='get' id='r'><query xmlns='jabber:iq:roster'/></iq>");
        await("id='r'");
    }

    private void open() throws Exception {
        received.setLength(0);
        send("<stream:stream to='chat.example' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
    }

    void send(String xml) throws Exception {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Reads until the text has arrived (ten seconds at most); returns all read so far. */
    String await(String text) throws Exception {
        return await(text, 1);
    }

    /** Reads until the text has arrived the given number of times. */
    String await(String text, int times) throws Exception {
        final byte[] buffer = new byte[4096];
        final long end = System.currentTimeMillis() + 10000;
        while (count(text) < times && System.currentTimeMillis() < end) {
            try {
                final int n = in.read(buffer);
                if (n < 0) {
                    break;
                }
                received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            } catch (java.net.SocketTimeoutException e) {
                // keep waiting
            }
        }
        if (count(text) < times) {
            throw new AssertionError("not received " + times + " times: " + text + " in " + received);
        }
        return received.toString();
    }

    private int count(String text) {
        int n = 0;
        for (int at = received.indexOf(text); at != -1; at = received.indexOf(text, at + 1)) {
            n++;
        }
        return n;
    }

    void close() throws Exception {
        socket.close();
    }
}
