package unnamed;

public final class RoomEntry {
    public StringTable owner;
    public String jid;
    public int userCount;
    public int maxUsers;
    public String password = "";
    public boolean locked;
    public String group = "none";
    public String resource = "none";
    public boolean online;
    public boolean visible;

    public RoomEntry() {
    }

    public RoomEntry(String jid) {
        this.jid = jid;
    }

    public final void setPassword(String password) {
        this.locked = true;
        this.password = password;
    }

    public final boolean isSameAs(RoomEntry other) {
        return this.jid.equals(other.jid);
    }
}
