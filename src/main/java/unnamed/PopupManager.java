package unnamed;

public class PopupManager {
    /** A click on the selected chat line: its popup (92, open the link) over the chat screen, as the chat menu shows it. */
    public void showPopup(int type, Object account, String message, ChatScreen listener) {
        App.getInstance().showPrompt(type, account, message, listener);
    }
}
