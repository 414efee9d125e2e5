/*
 * Wraps a presence stanza, converting its type attribute to integer codes and reading the optional
 * show, priority, c, nick and status children. A missing type or "available" reads as 2 and
 * "error" as 1, but setType only writes codes 3 to 8, so those two cannot be set through it.
 */
package unnamed;

import java.util.Hashtable;

public final class PresenceElement extends XmlElement {

    public PresenceElement(Hashtable attrs) {
        super("presence", attrs);
    }

    public PresenceElement() {
        // With null attributes the table is created by the first setAttribute call.
        this(null);
    }

    public final String getShow() {
        return getChildText("show");
    }

    /**
     * Returns "" when no child matches, so getShow gives "" for a missing show element, yet null
     * for a show child without text.
     */
    private String getChildText(String tag) {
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

    public final int getPriority() {
        String s = getChildText("priority");
        try {
            // A missing priority gives "" and ends at 0; text such as "high" makes Integer.valueOf
            // throw, which is caught, also giving 0.
            if (s != null && s.length() > 0) {
                return Integer.valueOf(s);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public final void setType(int type) {
        String value = null;
        switch (type) {
            case 3:
                value = "unavailable";
                break;
            case 4:
                value = "probe";
                break;
            case 5:
                value = "subscribe";
                break;
            case 6:
                value = "unsubscribe";
                break;
            case 7:
                value = "subscribed";
                break;
            case 8:
                value = "unsubscribed";
        }
        if (value != null) {
            setAttribute("type", value);
        }
    }

    public final int getType() {
        String t = getAttribute("type");
        // Any value not listed below, like a missing attribute or "available", reads as 2.
        if (t != null && !t.equals("available")) {
            if (t.equals("unavailable")) {
                return 3;
            }
            if (t.equals("probe")) {
                return 4;
            }
            if (t.equals("subscribe")) {
                return 5;
            }
            if (t.equals("unsubscribe")) {
                return 6;
            }
            if (t.equals("subscribed")) {
                return 7;
            }
            if (t.equals("unsubscribed")) {
                return 8;
            }
            if (t.equals("error")) {
                return 1;
            }
        }
        return 2;
    }

    public final String getExtension() {
        XmlElement c = getChild("c");
        if (c != null) {
            return c.getAttribute("ext");
        }
        return null;
    }

    /**
     * Separates absence from emptiness: null when there is no nick child, "" when the child exists
     * but has no text.
     */
    public final String getNick() {
        XmlElement nick = getChild("nick");
        if (nick != null) {
            String v = nick.getText();
            return v != null ? v : "";
        }
        return null;
    }

    /**
     * Same null versus empty-string rule as getNick.
     */
    public final String getStatus() {
        XmlElement status = getChild("status");
        if (status != null) {
            String v = status.getText();
            return v != null ? v : "";
        }
        return null;
    }
}
