package unnamed;

public class ContactListView {
    public static ChatScreen findContact(String jid) { return null; }
}
