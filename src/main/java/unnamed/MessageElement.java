/*
 * Wraps a message stanza as an XmlElement, mapping its type attribute to integer codes 1 to 5 and
 * reading known children: body text, an error child, a jabber:x:delay timestamp and chat-state
 * elements. setType and getType share one code table, so a code written through one reads back
 * through the other. Each lookup scans the children vector in order and returns the first child
 * whose name matches.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MessageElement extends XmlElement {

    /**
     * Returns "" when no child has this name, but null when a matching child has no text, because
     * getText returns null then.
     */
    public String getChildText(String tag) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                XmlElement child = (XmlElement) children.elementAt(i);
                if (child.name.equals(tag)) {
                    return child.getText();
                }
            }
        }
        return "";
    }

    public final XmlElement getChild(String tag) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                XmlElement child = (XmlElement) children.elementAt(i);
                if (child.name.equals(tag)) {
                    return child;
                }
            }
        }
        return null;
    }

    public final XmlElement getErrorChild() {
        // Only messages whose type reads as 5 ("error") are searched; any other type returns null
        // even if an error child exists.
        if (getType() == 5) {
            Vector ch = getChildren();
            if (ch != null) {
                int n = ch.size();
                for (int i = 0; i < n; i++) {
                    XmlElement child = (XmlElement) ch.elementAt(i);
                    if (child.name.equals("error")) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    public final String getDelayStamp() {
        Vector ch = getChildren();
        if (ch != null) {
            int n = ch.size();
            for (int i = 0; i < n; i++) {
                XmlElement child = (XmlElement) ch.elementAt(i);
                if (child.name.equals("x")) {
                    String ns = child.getAttribute("xmlns");
                    // Other x extensions are skipped and the scan goes on, so the first x child in
                    // the delay namespace supplies the stamp.
                    if (ns != null && ns.equals("jabber:x:delay")) {
                        return child.getAttribute("stamp");
                    }
                }
            }
        }
        return null;
    }

    public final void setType(int type) {
        String value = null;
        // Codes outside 1 to 5 leave value null, so the existing type attribute stays as it was.
        switch (type) {
            case 1:
                value = "normal";
                break;
            case 2:
                value = "chat";
                break;
            case 3:
                value = "groupchat";
                break;
            case 4:
                value = "headline";
                break;
            case 5:
                value = "error";
        }
        if (value != null) {
            setAttribute("type", value);
        }
    }

    /**
     * Null arguments are skipped, so new MessageElement(null, null) yields a bare message with no
     * to attribute and no body child.
     */
    public MessageElement(String to, String bodyText) {
        super("message");
        if (to != null) {
            setAttribute("to", to);
        }
        if (bodyText != null) {
            XmlElement body = new XmlElement("body");
            body.setText(bodyText);
            addChild(body);
        }
    }

    public MessageElement() {
        super("message");
    }

    public MessageElement(String to) {
        this(to, null);
    }

    public MessageElement(Hashtable attrs) {
        super("message", attrs);
    }

    public final int getType() {
        String t = getAttribute("type");
        // A missing attribute, "normal" or an unrecognized value such as "foo" all read as 1.
        if (t != null && !t.equals("normal")) {
            if (t.equals("chat")) {
                return 2;
            }
            if (t.equals("groupchat")) {
                return 3;
            }
            if (t.equals("headline")) {
                return 4;
            }
            if (t.equals("error")) {
                return 5;
            }
        }
        return 1;
    }

    public final int getChatState() {
        // Checks run in fixed order, so with several chat-state children the earliest here wins:
        // paused plus composing reports 12. With none present the result is -1.
        if (getChild("active") != null) {
            return 11;
        }
        if (getChild("composing") != null) {
            return 12;
        }
        if (getChild("paused") != null) {
            return 13;
        }
        if (getChild("inactive") != null) {
            return 14;
        }
        if (getChild("gone") != null) {
            return 15;
        }
        return -1;
    }
}
