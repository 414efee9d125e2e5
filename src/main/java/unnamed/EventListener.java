/*
 * Implementers receive XmlElement packets and, separately, IqElement responses paired with an
 * index.
 */
package unnamed;

public interface EventListener {
    void handlePacket(XmlElement element);

    void handleResponse(IqElement element, int index);

}
