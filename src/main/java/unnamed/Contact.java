package unnamed;

public final class Contact {
    public StringTable owner;
    public String jid;
    public int rank;
    public int priority;
    public String statusMessage = "";
    public boolean statusSet;
    public String group = "none";
    public String resource = "none";
    public boolean online;
    public boolean visible;

    public Contact() {
    }

    public Contact(String jid) {
        this.jid = jid;
    }

    public final void setStatusMessage(String statusMessage) {
        this.statusSet = true;
        this.statusMessage = statusMessage;
    }

    public final boolean isSameAs(Contact contact) {
        return this.jid.equals(contact.jid);
    }
}
