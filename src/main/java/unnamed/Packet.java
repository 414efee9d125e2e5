package unnamed;

/** An iq (result, error or push) handed to a screen that waits for the media store. */
public class Packet extends ResponseData {
    public Packet(IqElement iq) {
        super(iq);
    }
}
