package unnamed;

public class Strings {
    private static String[] locale = {"en", "LTR"};

    public static String get(short id) {
        return StringTable.get(id);
    }

    public static String getString(short id) {
        return StringTable.get(id);
    }

    public static String format(short id, String arg) {
        return StringTable.format(id, arg);
    }

    /** The applied language: code and text direction. */
    public static void setLocale(String[] localeInfo) {
        locale = localeInfo;
    }

    public static AppConfig getConfig() {
        return StringTable.getSettings();
    }
    /** The domain the networks' gateways are hosted under (<network>.<suffix>). */
    public static String getDomainSuffix() {
        return StringTable.getDomain();
    }
    /** The raw bytes of the language pack in use. */
    public static byte[] getLanguageData() {
        return StringTable.getLanguagePack();
    }
    public static String[] getLocaleInfo() {
        return locale;
    }
}
