package unnamed;

public class RosterView {
    public void refreshChatView(String jid) {  }
}
