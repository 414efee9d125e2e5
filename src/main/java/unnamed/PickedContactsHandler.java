package unnamed;

/** Hands the contacts picked on a contact picker to what they were picked for. */
public final class PickedContactsHandler {
    /** The contacts to invite to a group chat. */
    public final void applyGroupChatList(PickedContacts picked) {
        App.getInstance().addMembers(StringTable.getString((short) 200), picked.getItems());
    }

    /** The recipients of what is being sent. */
    public final void applyList(PickedContacts picked) {
        App.getInstance().setRecipients(picked.getItems());
    }
}
