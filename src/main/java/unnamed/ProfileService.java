package unnamed;

import com.chat.roster.Contact;
import java.util.Vector;

/**
 * Moves the program between its screens from a screen that has no {@link App} at hand, and fetches and saves
 * profiles: a user's profile is asked of the server (an iq get in the profile namespace naming the user), the own
 * one is saved with an iq set whose children are the fields (see {@link UserProfile#setField}).
 */
public class ProfileService implements EventListener, PromptListener {
    /** The server's profile store: query children named by the field keys. */
    static final String PROFILE_NS = "talkwave:profile";
    private static final String[] KEYS = {"birth_dayofmonth", "birth_month", "birth_year", "gender", "country", "region",
            "locality", "nickname", "status"};
    private static final ProfileService instance = new ProfileService();
    private static int requestCounter;
    /** The id of the profile request waiting for its answer, or null. */
    private static String pendingId;
    /** The JID whose profile is asked for; null for the own one. */
    private static String pendingJid;
    /** What the answer leads to: the profile view (5-8), the own profile form (2, 9, 10), or after a save 5/6/7. */
    private static int pendingMode;
    /** The own profile being saved. */
    static UserProfile pendingProfile;
    /** The screen a profile view was opened from, shown again when it is left. */
    private static BaseScreen returnScreen;

    /** Shows the splash / status screen in the given state (19: download the chosen language). */
    public static void dispatch(short state) {
        App.getInstance().setState(state, false);
    }

    /** Opens a screen of the settings hub (7: the hub itself). */
    public static void navigate(short mode) {
        App.getInstance().showSettings(mode);
    }

    /**
     * Asks the server for the user's profile and shows it (ProfileScreen 4 + origin): from the contact list (1),
     * from an authorization request (3), from a room's participants (4).
     */
    public static void openProfile(String jid, int origin) {
        returnScreen = App.getCurrentScreen();
        request(jid, 4 + origin);
    }

    /** Asks the server for the own profile, then opens its form (2 status message, 9 nickname, 10 from the settings). */
    public static void loadOwnProfile(int mode) {
        request(null, mode);
    }

    /** The own profile form (2, 9, 10) with the profile known already (fetched again when it is another account's). */
    public static void editProfile(int mode, Object profile) {
        final String own = StringTable.getLocalAccount();
        if (profile == null || own == null || !own.equals(((UserProfile) profile).profileKey)) {
            loadOwnProfile(mode);
            return;
        }
        App.getInstance().showScreen(new ProfileScreen(mode, profile));
    }

    private static void request(String jid, int mode) {
        final IqElement iq = newIq("get");
        final XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", PROFILE_NS);
        if (jid != null) {
            query.setAttribute("jid", jid);
        }
        iq.addChild(query);
        pendingJid = jid;
        pendingMode = mode;
        pendingProfile = null;
        send(iq, StringTable.getString((short) 285));
    }

    /** Saves the own profile on the server; type 5 (from the contact list), 6 (from the settings), 7 (nickname). */
    public static void saveEntry(UserProfile profile, int type) {
        final IqElement iq = newIq("set");
        final XmlElement query = new XmlElement("query");
        query.setAttribute("xmlns", PROFILE_NS);
        final String[] values = {profile.birthDay, profile.birthMonth, profile.birthYear, profile.gender, profile.country,
                profile.region, profile.locality, profile.nickname, profile.status};
        for (int i = 0; i < KEYS.length; i++) {
            final XmlElement field = new XmlElement(KEYS[i]);
            field.setText(App.escape(values[i]));
            query.addChild(field);
        }
        iq.addChild(query);
        pendingJid = null;
        pendingMode = type;
        pendingProfile = profile;
        send(iq, StringTable.getString((short) 623));
    }

    private static IqElement newIq(String type) {
        final IqElement iq = new IqElement();
        iq.setAttribute("type", type);
        iq.setAttribute("id", "prof" + (++requestCounter));
        return iq;
    }

    /** Sends the request with the answer coming here, over a wait dialog whose Cancel drops the request. */
    private static void send(IqElement iq, String waitText) {
        pendingId = iq.getAttribute("id");
        StringTable.getServerConnection().setStatusListener(instance);
        App.getInstance().showDialog(1, null, waitText, instance);
        App.dispatchPacket(iq);
    }

    /** The own nickname: shown for the user in the list and sent in the presence. */
    public static void rememberNickname(String nickname) {
        final Account own = StringTable.getCurrentAccount();
        if (own != null) {
            own.setNickname(nickname);
            StringTable.storeAccount(own);
        }
    }

    /** The own status message (sent with the presence once the profile is saved). */
    public static void rememberStatus(String status) {
        StringTable.getSettings().statusMessage = status;
        StringTable.saveSettings();
    }

    /** Stream-level packets are the session's (StringTable's); a profile request waits for its iq only. */
    public void handlePacket(XmlElement element) {
    }

    /** The answer to the pending profile request (3 result, 4 error). */
    public void handleResponse(IqElement iq, int type) {
        if (pendingId == null || !pendingId.equals(iq.getAttribute("id"))) {
            return;
        }
        pendingId = null;
        StringTable.getServerConnection().setStatusListener(StringTable.getInstance());
        if (type != 3) {
            App.getInstance().closeDialog();
            App.getInstance().showDialog(3, null, StringTable.getString((short) 456), instance);
            return;
        }
        final App app = App.getInstance();
        if (pendingProfile != null) {
            // saved: the profile is the own one from now on, its status message and nickname go out in the presence
            pendingProfile.profileKey = StringTable.getLocalAccount();
            StringTable.ownProfile = pendingProfile;
            StringTable.settingsProfile = pendingProfile;
            pendingProfile = null;
            App.applyStatus();
            if (pendingMode == 6) {
                navigate((short) 7);
            } else {
                app.showContacts();
            }
            return;
        }
        final UserProfile profile = new UserProfile();
        final XmlElement query = iq.getChild("query");
        final Vector fields = query == null ? null : query.getChildren();
        for (int i = 0; fields != null && i < fields.size(); i++) {
            final XmlElement field = (XmlElement) fields.elementAt(i);
            final String text = field.getText();
            profile.setField(field.name, text == null ? "" : text);
        }
        if (pendingJid == null) {
            profile.profileKey = StringTable.getLocalAccount();
            StringTable.ownProfile = profile;
            StringTable.settingsProfile = profile;
        } else {
            final RosterItem known = StringTable.findContact(pendingJid);
            profile.userInfo = known != null && known.session != null ? known.session
                    : new Contact(pendingJid, null, null, null, 0, null);
        }
        app.showScreen(new ProfileScreen(pendingMode, profile));
    }

    /** Cancel on the wait dialog: the answer is no longer waited for. */
    public static void cancelProfileRequest() {
        if (pendingId != null) {
            pendingId = null;
            pendingProfile = null;
            StringTable.getServerConnection().setStatusListener(StringTable.getInstance());
        }
        App.getInstance().closeDialog();
    }

    public void onCommand(int screenType) {
        App.getInstance().closeDialog();
    }

    /** The wait and error dialogs have no list to select from. */
    public void onTimeout(int screenType) {
    }

    public void onCancel(int screenType) {
        cancelProfileRequest();
    }

    /** Back from a profile opened on the contact list (or the own profile form): the contact list. */
    public static void back() {
        App.getInstance().showContacts();
    }

    /** Mode 9 (the nickname) is left without saving: the contact list. */
    public static void leaveNicknameForm() {
        back();
    }

    /** Back from a profile view opened elsewhere (6): the screen it was opened from. */
    public static void backFromProfileView() {
        returnToOrigin();
    }

    /** Back from the profile of an authorization request (7): the request. */
    public static void backToAuthRequest() {
        returnToOrigin();
    }

    /** Back from the profile of a room participant (8): the room's participant list. */
    public static void backToParticipants() {
        returnToOrigin();
    }

    private static void returnToOrigin() {
        if (returnScreen != null) {
            App.getInstance().showScreen(returnScreen);
            returnScreen = null;
        } else {
            back();
        }
    }

    /** The user of a profile shown is invited: a contact request, as when adding a contact. */
    public static void inviteProfileUser(Object jid) {
        App.sendSubscription(5, (String) jid, null, 0);
    }

    /** A phone alert (the date of birth is refused). */
    public static void showMessage(String message, boolean error, boolean stays) {
        App.getInstance().showAlert(message, error, stays);
    }
}
