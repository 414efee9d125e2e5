/*
 * Models a mutable XML element with a name, an attribute table created on first use, optional text
 * and an ordered child vector, and turns it back into markup through toString. Subclasses build
 * stanzas with setAttribute and addChild and read them with the child lookups. Text and attribute
 * reads are re-decoded as UTF-8 when App.isUtf8Enabled() is true, while serialization writes the
 * stored strings unchanged.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XmlElement {

    /**
     * When false, serialize writes no closing tag; the boolean constructor clears it, and so does
     * serializing an element with no text and no children.
     */
    private boolean needsClosingTag = true;
    private String text;
    private Hashtable attributes;
    public String name;
    public Vector children;

    public String toString() {
        StringBuffer sb = new StringBuffer();
        serialize(sb);
        return sb.toString();
    }

    public final Vector getChildren() {
        return children;
    }

    public final void setText(String s) {
        text = s;
    }

    public XmlElement(String tag) {
        this(tag, null);
    }

    public XmlElement(String tag, Hashtable attrs) {
        name = tag;
        attributes = attrs;
    }

    /**
     * The boolean argument is never read; every element made here serializes without a closing
     * tag, even after children are added.
     */
    public XmlElement(String tag, boolean full) {
        this(tag, null);
        needsClosingTag = false;
    }

    public void setAttribute(String key, String value) {
        // A null key or value is dropped instead of stored, since Hashtable rejects nulls.
        if (key != null && value != null) {
            if (attributes == null) {
                attributes = new Hashtable();
            }
            attributes.put(key, value);
        }
    }

    public final void addChild(XmlElement child) {
        if (children == null) {
            children = new Vector();
        }
        children.addElement(child);
    }

    public final String getText() {
        if (text != null) {
            String result = text;
            // Re-reads the string's bytes in the platform default charset as UTF-8; if that
            // charset is unsupported the text is returned as stored.
            if (App.isUtf8Enabled()) {
                try {
                    result = new String(text.getBytes(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            return result;
        }
        return null;
    }

    public String getAttribute(String key) {
        if (attributes != null && !attributes.isEmpty()) {
            Object val = attributes.get(key);
            if (val != null) {
                String s = val.toString();
                if (App.isUtf8Enabled()) {
                    try {
                        return new String(s.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                return s;
            }
        }
        return null;
    }

    private void serialize(StringBuffer sb) {
        // Attributes follow Hashtable enumeration order, each written as key='value'.
        sb.append("<").append(name);
        if (attributes != null) {
            for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                sb.append(' ').append(key).append("='")
                  .append((String) attributes.get(key)).append('\'');
            }
        }
        // An element with neither text nor children self-closes, as in <presence/>, and its flag
        // is cleared so no closing tag follows; stream:stream instead gets a bare > and stays open
        // as the stream header.
        if ((children != null && !children.isEmpty()) || text != null) {
            sb.append(">");
        } else {
            needsClosingTag = false;
            sb.append(name.equals("stream:stream") ? ">" : "/>");
        }
        if (text != null) {
            sb.append(text);
        }
        if (children != null) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                ((XmlElement) children.elementAt(i)).serialize(sb);
            }
        }
        // Text is written before children, so mixed content always comes out as the text followed
        // by every child element.
        if (needsClosingTag) {
            sb.append("</").append(name).append(">");
        }
    }

    public XmlElement getChild(String tag) {
        if (children != null && !children.isEmpty()) {
            int n = children.size();
            for (int i = 0; i < n; i++) {
                XmlElement el = (XmlElement) children.elementAt(i);
                if (el.name.equals(tag)) {
                    return el;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when there are no children at all, but an empty vector when children exist and
     * none match; the first pass only counts, so the result vector is sized exactly.
     */
    public final Vector getChildrenNamed(String tag) {
        if (children == null || children.isEmpty()) {
            return null;
        }
        int count = 0;
        int n = children.size();
        for (int i = 0; i < n; i++) {
            if (((XmlElement) children.elementAt(i)).name.equals(tag)) {
                count++;
            }
        }
        Vector matches = new Vector(count);
        for (int i = 0; i < n; i++) {
            XmlElement el = (XmlElement) children.elementAt(i);
            if (el.name.equals(tag)) {
                matches.addElement(el);
            }
        }
        return matches;
    }
}
