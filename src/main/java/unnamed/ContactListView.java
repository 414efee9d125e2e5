package unnamed;

public class ContactListView {
    public static ChatMenuScreen findContact(String jid) { return null; }
}
