package unnamed;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import com.chat.roster.Contact;

/**
 * The display picture of the contact selected in a list: fetched from the avatar service
 * (http://services.&lt;domain&gt;/avatar/&lt;user&gt;) in the background and kept until the selection moves.
 */
public final class AvatarCache implements Runnable {
    private final Hashtable avatars = new Hashtable();
    private String currentJid;

    /** Forgets the pictures fetched. */
    public synchronized void clear() {
        avatars.clear();
        currentJid = null;
    }

    /** Fetches the picture of this contact (a bare JID of the service's own users; others have none). */
    public synchronized void setCurrentJid(String jid) {
        final int at = jid.indexOf('@');
        if (at <= 0 || !jid.substring(at + 1).equalsIgnoreCase(StringTable.getDomain())) {
            return;
        }
        currentJid = jid.toLowerCase();
        new Thread(this).start();
    }

    /** The contact's picture, or null while it is not fetched or when the contact has none. */
    public synchronized Image getAvatar(String jid) {
        return jid == null ? null : (Image) avatars.get(Contact.getBareJid(jid).toLowerCase());
    }

    public void run() {
        final String jid;
        synchronized (this) {
            jid = currentJid;
        }
        if (jid == null) {
            return;
        }
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open("http://services." + StringTable.getDomain() + "/avatar/"
                    + jid.substring(0, jid.indexOf('@')));
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                final byte[] data = StringTable.readAll(connection.openInputStream());
                final Image image = Image.createImage(data, 0, data.length);
                synchronized (this) {
                    if (jid.equals(currentJid)) {
                        avatars.put(jid, image);
                    }
                }
                App.requestRepaint();
            }
        } catch (Exception e) {
            // no picture: the default one shows
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
