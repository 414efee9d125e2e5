package unnamed;

import java.util.Hashtable;

public final class IqElement extends XmlElement {

    public final void setAttribute(String key, String value) {
        super.setAttribute(key, value);
    }

    public IqElement() {
        super("iq");
    }

    public IqElement(Hashtable attrs) {
        super("iq", attrs);
    }

    public final String getAttribute(String key) {
        return super.getAttribute(key);
    }

    public final boolean isFromValid() {
        String from = super.getAttribute("from");
        if (from != null && !from.equals("") && !from.startsWith(StringTable.getOwnJid())) {
            int atIdx = from.indexOf("@");
            int serverStart = 1 + atIdx;
            // serverStart is never -1, so the part after '@' (or the whole sender) is always searched.
            if (serverStart != -1) {
                String serverPart = from.substring(serverStart);
                if (serverPart.indexOf(StringTable.getServerDomain()) == -1) {
                    return false;
                }
            } else if (!from.endsWith(StringTable.getServerDomain())) {
                return false;
            }
        }
        return true;
    }

    public final int getType() {
        String t = super.getAttribute("type");
        if (t != null) {
            if (t.equals("get")) {
                return 1;
            } else if (t.equals("set")) {
                return 2;
            } else if (t.equals("result")) {
                return 3;
            } else if (t.equals("error")) {
                return 4;
            }
        }
        return -1;
    }

    public final int getStatus() {
        return getType();
    }
}
