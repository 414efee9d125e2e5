/*
 * Receives a parsed packet with two screen areas, or an error raised on the stream.
 */
package unnamed;

public interface StreamCallback {

    void onPacket(ScreenArea conversation, ScreenArea otherConversation);

    void onError(Throwable err);
}
