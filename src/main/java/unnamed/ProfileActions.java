package unnamed;

public class ProfileActions {
    /** A user's profile (1: opened from the contact list). */
    public void openProfile(String jid, int origin) {
        ProfileService.openProfile(jid, origin);
    }
    /** The own profile form (2 from the status message, 9 from the nickname) with the profile known. */
    public void editProfile(int mode, Object profile, int a2) {
        ProfileService.editProfile(mode, profile);
    }
}
