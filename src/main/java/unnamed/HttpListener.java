/*
 * Callbacks through which a request reports a failure or completion code, parsed items, raw bytes,
 * a session or an image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public interface HttpListener {

    void onRequestFailed(int code);

    void onRequestDone(int code);

    void onItems(Vector items);

    void onBytes(byte[] data);

    void onConnection(ChatSession session);

    void onImage(Image image);
}
