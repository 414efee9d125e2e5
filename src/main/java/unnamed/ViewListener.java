package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public interface ViewListener {

    void onProgress(int current);

    void onCount(int unread);

    void onItems(Vector conversations);

    void onBytes(byte[] data);

    void onConnection(ChatSession session);

    void onImage(Image bitmap);
}
