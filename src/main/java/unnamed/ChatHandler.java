package unnamed;

import com.chat.roster.Contact;

/** The contact (or group) chosen on the contact list, and starting a chat (ChatSession.currentMode 1) with it. */
public class ChatHandler {
    private Object item;

    public void setItem(Object item) {
        this.item = item;
    }

    public void clearItem() {
        item = null;
    }

    /** Mode 1: opens (or shows again) the chat with the chosen contact or group; mode 2: writes a message to it. */
    public void start() {
        if (ChatSession.currentMode == 1 && item instanceof Contact) {
            App.getInstance().openChat((Contact) item);
        } else if (ChatSession.currentMode == 1 && item instanceof RosterGroup) {
            // a contact group: its group chat shown again when open, else started with its members online
            final RosterGroup group = (RosterGroup) item;
            if (App.getChatManager() != null && ChatScreen.findByName(group.name) != null) {
                ChatScreen.getChatView().select(ChatScreen.findByName(group.name));
                App.getInstance().openChats();
            } else {
                App.getInstance().addMembers(group.name, group.getAvailableItems());
            }
        } else if (ChatSession.currentMode == 2 && item != null) {
            App.getInstance().composeMessage(item);
        }
    }
}
