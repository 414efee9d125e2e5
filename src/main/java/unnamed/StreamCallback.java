package unnamed;

public interface StreamCallback {

    void onPacket(Conversation conversation, Conversation otherConversation);

    void onError(Throwable err);
}
