package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public interface HttpListener {

    void onRequestFailed(int current);

    void onRequestDone(int unread);

    void onItems(Vector conversations);

    void onBytes(byte[] data);

    void onConnection(ChatSession session);

    void onImage(Image bitmap);
}
