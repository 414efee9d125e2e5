package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Element data kept for an owner. For a {@link ServerConnectionController} it is the packet dispatcher: the
 * stream's reader queues each packet it reads, and one thread hands them to the controller in order, on the
 * display's event thread.
 * Without an owner it is an element of a web page (a, b, span, input, form ...): its style, the link or form it
 * belongs to, and the block ({@link LayoutBlock}) its content is laid out in.
 */
public class StyledElement implements Runnable {
    private final Object owner;
    private final Vector queue;
    private Thread thread;

    public StyledElement(Object owner) {
        this.owner = owner;
        this.queue = new Vector();
    }

    /** An element of a web page. */
    public StyledElement() {
        this.owner = null;
        this.queue = null;
    }

    // ---- the element of a web page

    public LayoutBlock parentBlock;
    public StyledElement parent;
    public String tagName;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int color = 0;
    /** -16777216: no background colour. */
    public int backgroundColor = -16777216;
    public Hashtable attributes = new Hashtable();
    /** The address of a link element. */
    public String href;
    /** The link or input the content belongs to (this element for an a with href, an input, a button). */
    public StyledElement link;
    /** The form the element is in (the form element itself for a form). */
    public StyledElement form;
    /** Of a form: its inputs (text boxes, hidden values, buttons) in page order. */
    public Vector fields;
    /** The pieces laid out for the element; the first is scrolled to when it is focused. */
    public Vector elements;

    public final String getTagName() {
        return tagName;
    }

    public final String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    /** Takes the style, link and form of the enclosing element. */
    public final void setParent(StyledElement parent) {
        this.parent = parent;
        this.font = parent.font;
        this.color = parent.color;
        this.link = parent.link;
        this.form = parent.form;
    }

    /** Takes the attributes and the style of the tag. */
    public final void applyAttributes(Hashtable attributes) {
        if (attributes != null) {
            this.attributes = attributes;
        }
        final String tag = tagName == null ? "" : tagName;
        if (tag.equals("b") || tag.equals("strong") || tag.equals("th") || tag.equals("h2") || tag.equals("h3")
                || tag.equals("dt")) {
            font = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize());
        } else if (tag.equals("h1")) {
            font = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, Font.SIZE_LARGE);
        } else if (tag.equals("i") || tag.equals("em")) {
            font = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_ITALIC, font.getSize());
        } else if (tag.equals("a") && getAttribute("href") != null) {
            href = getAttribute("href");
            link = this;
        } else if (tag.equals("form")) {
            form = this;
            fields = new Vector();
        }
        color = parseColor(getAttribute("color"), color);
        backgroundColor = parseColor(getAttribute("bgcolor"), backgroundColor);
    }

    private static int parseColor(String value, int otherwise) {
        if (value != null && value.startsWith("#") && value.length() == 7) {
            try {
                return Integer.parseInt(value.substring(1), 16);
            } catch (NumberFormatException e) {
            }
        }
        return otherwise;
    }

    /** A piece laid out for the element (or its content). */
    public final void addElement(Element element) {
        if (elements == null) {
            elements = new Vector();
        }
        elements.addElement(element);
    }

    /** The first piece laid out for the element, or null. */
    public final Element firstElement() {
        return elements == null || elements.isEmpty() ? null : (Element) elements.elementAt(0);
    }

    /** Queues a packet read from the stream. */
    public void enqueue(XmlElement packet) {
        synchronized (queue) {
            queue.addElement(packet);
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
            queue.notify();
        }
    }

    /** The stream broke off: the controller reconnects once the packets read before are handled. */
    public void enqueueDisconnect() {
        enqueue(new XmlElement(""));
    }

    public void run() {
        final ServerConnectionController controller = (ServerConnectionController) owner;
        while (true) {
            final XmlElement packet;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                packet = (XmlElement) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            // handled on the display's event thread, between the user's keys and the frames, as the screens expect
            final boolean[] done = new boolean[1];
            App.getDisplay().callSerially(new Runnable() {
                public void run() {
                    try {
                        if (packet.name.length() == 0) {
                            controller.notifyDisconnected();
                        } else {
                            controller.processPacket(packet);
                        }
                    } finally {
                        synchronized (done) {
                            done[0] = true;
                            done.notifyAll();
                        }
                    }
                }
            });
            synchronized (done) {
                while (!done[0]) {
                    try {
                        done.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
}
