/*
 * Runs an XMPP-style stream over a socket. The host/port constructor opens the connection and its
 * streams, sends the opening stream element and creates a parser that calls back startElement,
 * setCurrentText and endElement. run parses the input until it ends, building elements on
 * elementStack and handing each finished top-level element to dispatcher; a read error that occurs
 * while not stopped enqueues a disconnect. send writes outgoing XML and adds its bytes to the
 * traffic total. The Resources constructor serves only the media-player role, stopping playback
 * when a player stops or fails.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class XmppStream implements StreamHandler, Runnable, PlayerListener {

    private Resources owner;
    private int[] byteCounts;
    public ChatSession reader;
    public InputStream inputStream;
    public OutputStream outputStream;
    public OutputStreamWriter writer;
    public ChatSession socket;
    public StyledElement dispatcher;
    public boolean stopped;
    /**
     * Open elements, innermost on top; the stream:stream element is never pushed.
     */
    public Stack elementStack;

    public final void endElement(String name) {
        // An end tag with nothing open, such as the close of stream:stream, is ignored.
        if (!elementStack.empty()) {
            XmlElement node = (XmlElement) elementStack.pop();
            // A child is attached to its parent, and only an element with no parent left is
            // enqueued, so dispatcher receives whole stanzas.
            if (!elementStack.empty()) {
                ((XmlElement) elementStack.peek()).addChild(node);
                return;
            }
            dispatcher.enqueue(node);
        }
    }

    public final void run() {
        try {
            InputStreamReader isr = new InputStreamReader(new CountingInputStream(inputStream));
            reader.parse(isr);
            isr.close();
            if (inputStream != null) {
                inputStream.close();
            }
            return;
        } catch (OutOfMemoryError e) {
            App.reportOutOfMemory("SocketStream");
            return;
        } catch (Throwable t) {
            if (!stopped) {
                dispatcher.enqueueDisconnect();
            }
            return;
        }
    }

    @Override
    public void playerUpdate(Player player, String s, Object obj) {
        // These strings are the MMAPI PlayerListener event names for stop, error, end of media and
        // lost device.
        if (s.equals("stopped") || s.equals("error") || s.equals("endOfMedia") || s.equals("deviceUnavailable")) {
            owner.stopPlayback();
        }
    }

    public void startStream() {
        sendElement(App.createStreamElement());
    }

    public final void setCurrentText(String str) {
        if (!elementStack.empty()) {
            ((XmlElement) elementStack.peek()).setText(str);
        }
    }

    public final void sendElement(XmlElement node) {
        send(node.toString());
    }

    public final int[] getByteCounts() {
        // Returns the same array each time, with the output count at 0 and the input count at 1,
        // or null when counting streams are not in place.
        if (hasCounters()) {
            byteCounts[0] = ((CountingOutputStream) outputStream).getCount();
            byteCounts[1] = ((CountingInputStream) inputStream).getCount();
            return byteCounts;
        }
        return null;
    }

    @Override
    public final void startElement(String name, Hashtable attrs) {
        if (name.equals("stream:stream")) {
            XmlElement streamEl = new XmlElement(name, attrs);
            dispatcher.enqueue(streamEl);
        } else {
            elementStack.push(newElement(name, attrs));
        }
    }

    /** The element of a tag read from the stream: iq, presence and message get their own types. */
    static XmlElement newElement(String name, Hashtable attrs) {
        if (name.equals("iq")) {
            return new IqElement(attrs);
        } else if (name.equals("presence")) {
            return new PresenceElement(attrs);
        } else if (name.equals("message")) {
            return new MessageElement(attrs);
        }
        return new XmlElement(name, attrs);
    }

    private boolean hasCounters() {
        // Only the output stream is checked; when it counts, inputStream is cast to
        // CountingInputStream too and must be one.
        return outputStream != null && outputStream instanceof CountingOutputStream;
    }

    public final void resetCounters() {
        if (hasCounters()) {
            ((CountingOutputStream) outputStream).setCount(0);
            ((CountingInputStream) inputStream).setCount(0);
        }
    }

    public XmppStream(String host, int port, ServerConnectionController conn) {
        try {
            byteCounts = new int[2];
            socket = new ChatSession(host, port);
            dispatcher = new StyledElement(conn);
            outputStream = ((OutputConnection) socket.streamConn).openOutputStream();
            inputStream = ((InputConnection) socket.streamConn).openInputStream();
            if (App.isUtf8Enabled()) {
                writer = new OutputStreamWriter(outputStream, "UTF-8");
            }
            // The opening stream element is sent before the stack and parser exist; parsing starts
            // only when run is called.
            startStream();
            elementStack = new Stack();
            reader = new ChatSession(this);
        } catch (Throwable t) {
            closeStreams(); // what was opened is closed again
            throw rethrow(t);
        }
    }

    /** Closes the output, the input and the socket, each even when another fails. */
    final void closeStreams() {
        // A stream still null after a failed constructor throws NullPointerException here, which
        // the catch absorbs.
        try {
            outputStream.close();
        } catch (Exception ignored) {
        }
        try {
            inputStream.close();
        } catch (Exception ignored) {
        }
        try {
            ((javax.microedition.io.Connection) socket.streamConn).close();
        } catch (Exception ignored) {
        }
    }

    XmppStream(Resources res) {
        owner = res;
    }

    public final void send(String xml) {
        try {
            if (outputStream != null || writer != null) {
                byte[] data = xml.getBytes();
                // With UTF-8 enabled the writer encodes the text; otherwise the string's bytes in
                // the default encoding are written.
                if (writer != null) {
                    writer.write(xml);
                    writer.flush();
                } else {
                    outputStream.write(data);
                    outputStream.flush();
                }
                int rawLen = data.length;
                int[] counts = getByteCounts();
                // When counters exist, the counted output bytes are added and then zeroed, so each
                // send adds only its own bytes; otherwise data.length is added, which may differ
                // from what the UTF-8 writer sent.
                if (counts != null) {
                    StringTable.getInstance();
                    StringTable.addTraffic(counts[0]);
                    resetCounters();
                    return;
                }
                StringTable.getInstance();
                StringTable.addTraffic(rawLen);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the inferred T is unchecked and disappears at run time, so the original
        // throwable is thrown unchanged; callers write throw rethrow(t) so the compiler sees that
        // path end.
        throw (T) thrown;
    }
}
