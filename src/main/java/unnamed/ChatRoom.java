package unnamed;

public class ChatRoom {
    public String jid;
    public boolean online;
    /** The user's affiliation in the room (owner, admin, member, none). */
    public String affiliation = "none";
    /** The user's role in the room (moderator, participant, visitor). */
    public String role = "none";
}
