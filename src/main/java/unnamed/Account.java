/*
 * Holds one login account's identity (user id, host, domain) and profile data, keeping text fields
 * as empty strings rather than null. Two accounts are equal when user id, domain and host match.
 * Setting the avatar starts a background thread that calls StringTable.saveAccounts.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Account {
    public String userId = "";
    public String host = "";
    public String domain = "";
    public boolean autoLogin;
    public int index;
    public String nickname = "";
    public String avatarUrl = "";
    public Image avatar;

    /**
     * Null arguments keep the empty-string defaults; bareJid is copied after the userId check, so
     * it is never null.
     */
    public Account(String userId, String host, String domain, boolean autoLogin) {
        if (userId != null) {
            this.userId = userId;
        }
        this.bareJid = this.userId;
        if (host != null) {
            this.host = host;
        }
        if (domain != null) {
            this.domain = domain;
        }
        this.autoLogin = autoLogin;
    }

    public final boolean equals(Object object) {
        if (object != null && (object instanceof Account)) {
            Account account = (Account) object;
            // Only userId, domain and host are compared; nickname, avatar, index and autoLogin are
            // ignored.
            if (account.userId.compareTo(this.userId) == 0 && account.domain.compareTo(this.domain) == 0 && account.host.compareTo(this.host) == 0) {
                return true;
            }
        }
        return false;
    }

    public Account() {
    }

    public final void setAvatarUrl(String avatarUrl) {
        if (avatarUrl != null) {
            this.avatarUrl = avatarUrl;
        }
    }

    public final void setNickname(String nickname) {
        if (nickname != null) {
            this.nickname = nickname;
        }
    }

    public final void setAvatar(Image avatar) {
        this.avatar = avatar;
        new AccountSaveThread(this).start();
    }

    // the account's network (always a native one, as RosterItem's default) and its
    // user id, which is also the user's nick in chat rooms
    public String network = "nimbuzz";
    public String bareJid = "";
}
