package unnamed;

/** An answer of the media store as the media screens read it: the iq it came in. */
public class ResponseData {
    protected final IqElement iq;

    public ResponseData(IqElement iq) {
        this.iq = iq;
    }

    public String getAttribute(String name) {
        return iq.getAttribute(name);
    }

    /** The child of the media namespace named so, or null. */
    public XmlElement getMedia(String name) {
        final XmlElement child = iq.getChild(name);
        return child != null && App.MEDIA_NS.equals(child.getAttribute("xmlns")) ? child : null;
    }

    public IqElement getIq() {
        return iq;
    }
}
