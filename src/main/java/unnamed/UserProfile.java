/*
 * Holds a user's profile as trimmed strings, filled either all at once by the long constructor or
 * one key at a time through setField. The static helpers check a birth date and convert a yes/no
 * flag between the codes "0"/"1" and the localized yes/no words from StringTable.
 */
package unnamed;

import com.chat.roster.Contact;

public final class UserProfile {
    /**
     * Localized yes and no words, read from StringTable once when the class loads; matchesFlag and
     * normalizeFlag compare against them.
     */
    private static String trueValue = StringTable.getString((short) 415);
    private static String falseValue = StringTable.getString((short) 412);
    public String birthDay = "";
    public String birthMonth = "";
    public String birthYear = "";
    public String nickname = "";
    public String status = "";
    public String gender = "";
    public String country = "";
    public String region = "";
    public String locality = "";
    public Contact userInfo;
    public String profileKey;

    public UserProfile(String birthDay, String birthMonth, String birthYear, String gender, String country, String region, String locality, String nickname, String status) {
        // Every argument is trimmed, so none of them may be null.
        this.birthDay = birthDay.trim();
        this.birthMonth = birthMonth.trim();
        this.birthYear = birthYear.trim();
        this.gender = gender.trim();
        this.country = country.trim();
        this.region = region.trim();
        this.locality = locality.trim();
        this.nickname = nickname.trim();
        this.status = status.trim();
    }

    public UserProfile() {
    }

    public final void setField(String key, String value) {
        // Maps a profile key to its field and stores the trimmed value; unknown keys are ignored.
        // Example: ("gender", " f ") sets gender to "f".
        if (key.equals("birth_dayofmonth")) {
            this.birthDay = value.trim();
        } else if (!key.equals("birth_month")) {
            if (key.equals("birth_year")) {
                this.birthYear = value.trim();
            } else if (!key.equals("gender")) {
                if (!key.equals("country")) {
                    if (key.equals("region")) {
                        this.region = value.trim();
                    } else if (!key.equals("locality")) {
                        if (!key.equals("nickname")) {
                            if (key.equals("status")) {
                                this.status = value.trim();
                            }
                        } else {
                            this.nickname = value.trim();
                        }
                    } else {
                        this.locality = value.trim();
                    }
                } else {
                    this.country = value.trim();
                }
            } else {
                this.gender = value.trim();
            }
        } else {
            this.birthMonth = value.trim();
        }
    }

    public final boolean isEmpty() {
        // True only when all nine text fields are blank according to ContactsView.isBlank;
        // userInfo and profileKey are not checked.
        if (!ContactsView.isBlank(this.birthDay) || !ContactsView.isBlank(this.birthMonth) || !ContactsView.isBlank(this.birthYear) || !ContactsView.isBlank(this.gender) || !ContactsView.isBlank(this.locality) || !ContactsView.isBlank(this.region) || !ContactsView.isBlank(this.country) || !ContactsView.isBlank(this.nickname) || !ContactsView.isBlank(this.status)) {
            return false;
        }
        return true;
    }

    /** A date of birth the form accepts: day 1-31 within the month's length, month 1-12, a year from 1900 to this year. */
    public static boolean isValidDate(String day, String month, String year) {
        try {
            int d = Integer.parseInt(day.trim());
            int m = Integer.parseInt(month.trim());
            int y = Integer.parseInt(year.trim());
            // The upper year limit follows the device clock.
            int thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
            if (m < 1 || m > 12 || y < 1900 || y > thisYear) {
                return false;
            }
            // Leap rule example: 29, 2, 1900 gives length 28, because 1900 divides by 100 but not
            // by 400, so the result is false; 29, 2, 2000 gives 29. Only number format errors are
            // caught, so a null argument throws.
            int length = m == 2 ? (y % 4 == 0 && (y % 100 != 0 || y % 400 == 0) ? 29 : 28) : m == 4 || m == 6 || m == 9 || m == 11 ? 30 : 31;
            return d >= 1 && d <= length;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isUnknownFlag(String value) {
        // True when the value matches neither the yes form nor the no form.
        return !matchesFlag(value, true) && !matchesFlag(value, false);
    }

    public static boolean matchesFlag(String value, boolean flag) {
        if (flag) {
            // Yes matches its localized word (trimmed, ignoring case) or the code "0"; no matches
            // its word or the code "1".
            if (value.trim().toLowerCase().equals(trueValue.toLowerCase()) || value.trim().equals("0")) {
                return true;
            }
        } else if (value.trim().toLowerCase().equals(falseValue.toLowerCase()) || value.trim().equals("1")) {
            return true;
        }
        return false;
    }

    public static String normalizeFlag(String value) {
        // Turns a code into its word by exact match without trimming, so " 0" comes back
        // unchanged.
        return value.equals("0") ? trueValue : value.equals("1") ? falseValue : value;
    }

    public static String encodeFlag(boolean yes, boolean no) {
        // Yes takes priority: (true, any) gives "0", (false, true) gives "1", and (false, false)
        // gives an empty string.
        return !yes ? no ? "1" : "" : "0";
    }
}
