/*
 * An iq stanza element that can check whether its sender lies on the user's own server and can map
 * its type attribute to a number.
 */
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
        String ownJid = StringTable.getOwnJid();
        if (from != null && !from.equals("") && !from.equals(ownJid) && !from.startsWith(ownJid + "/")) {
            int slashIdx = from.indexOf("/");
            String bare = slashIdx == -1 ? from : from.substring(0, slashIdx);
            int atIdx = bare.indexOf("@");
            // the domain of the sender (without its resource) is the server domain or one below it (rooms, gateways)
            String serverPart = bare.substring(atIdx + 1);
            if (atIdx != -1) {
                if (!serverPart.equals(StringTable.getServerDomain()) && !serverPart.endsWith("." + StringTable.getServerDomain())) {
                    return false;
                }
            } else if (!serverPart.equals(StringTable.getServerDomain()) && !serverPart.endsWith("." + StringTable.getServerDomain())) {
                return false;
            }
        }
        return true;
    }

    /**
     * get, set, result and error give 1 to 4; a missing or other type gives -1.
     */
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
