package unnamed;

public interface EventListener {
    void onEvent(XmlElement element);

    void onEventIndexed(IqElement element, int index);
}
