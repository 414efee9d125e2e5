package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;

/**
 * Small text helpers: clamping, titles fitted to the screen, durations and sizes for display and input checks.
 */
public final class TextUtil
{
    /** Characters that may not appear in a file name. */
    private static final String FILE_NAME_FORBIDDEN = "\\/:*?\"<>|";

    /** Characters besides letters and digits allowed in the local part of an e-mail address. */
    private static final String ADDRESS_LOCAL_CHARS = ".!#$%&'*+/=?^_`{|}~-";

    private TextUtil() {
    }

    /** Limits value to the range min..max; when max is below min, min wins. */
    public static int clampInt(final int value, final int min, final int max) {
        int result = value;
        if (result > max) {
            result = max;
        }
        if (result < min) {
            result = min;
        }
        return result;
    }

    /** Fits a text to one line of the given width, ending it with "..." when it had to be cut. */
    public static String truncateText(final Font font, final int width, final String text) {
        return ContactsView.truncateText(font, width, text);
    }

    /** Fits a screen title to the given width (see {@link #truncateText}). */
    public static String wrapTitle(final Font font, final int width, final String title) {
        return truncateText(font, width, title);
    }

    /** Fits a settings screen title to the given width (see {@link #truncateText}). */
    public static String wrap(final Font font, final int width, final String title) {
        return truncateText(font, width, title);
    }

    /** The local day of a moment given in milliseconds, as "DD.MM.YYYY". */
    public static String formatDate(final long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        final StringBuffer buffer = new StringBuffer(10);
        appendTwoDigits(buffer, calendar.get(Calendar.DAY_OF_MONTH));
        buffer.append('.');
        appendTwoDigits(buffer, calendar.get(Calendar.MONTH) + 1);
        return buffer.append('.').append(calendar.get(Calendar.YEAR)).toString();
    }

    /** The local time of day of a moment given in milliseconds, as "HH:MM". */
    public static String formatTime(final long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        final StringBuffer buffer = new StringBuffer(5);
        appendTwoDigits(buffer, calendar.get(Calendar.HOUR_OF_DAY));
        buffer.append(':');
        appendTwoDigits(buffer, calendar.get(Calendar.MINUTE));
        return buffer.toString();
    }

    /** A duration given in milliseconds as whole seconds, rounded; a non-zero duration is at least 1 s. */
    public static String toSeconds(final long millis) {
        long seconds = (millis + 500L) / 1000L;
        if (seconds == 0L && millis > 0L) {
            seconds = 1L;
        }
        return Long.toString(seconds);
    }

    /** A size in bytes as kilobytes, rounded up so that any data counts as at least 1 KB. */
    public static int toKilobytes(final int bytes) {
        if (bytes <= 0) {
            return 0;
        }
        return (bytes + 1023) / 1024;
    }

    /** A size in kilobytes for display, e.g. "12 KB". */
    public static String formatSize(final int kilobytes) {
        return new StringBuffer().append(kilobytes).append(" KB").toString();
    }

    /** Whether the text is missing or holds only white space. */
    public static boolean isBlank(final String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Whether a file name holds only printable ASCII characters that file systems accept. */
    public static boolean isPlainText(final String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            if (c < ' ' || c > '~' || FILE_NAME_FORBIDDEN.indexOf(c) != -1) {
                return false;
            }
        }
        return true;
    }

    /** A random number from 0 to bound - 1, drawn with the given seed, as a string. */
    public static String randomInt(final int bound, final long seed) {
        final Random random = new Random(seed);
        if (bound <= 0) {
            return Integer.toString(random.nextInt() & 0x7fffffff);
        }
        return Integer.toString(random.nextInt(bound));
    }

    /** Whether the text looks like an e-mail address: local part, "@", and a domain with at least two labels. */
    public static boolean isValidAddress(final String address) {
        if (address == null) {
            return false;
        }
        final int at = address.indexOf('@');
        if (at <= 0 || at != address.lastIndexOf('@') || at == address.length() - 1) {
            return false;
        }
        final String local = address.substring(0, at);
        final String domain = address.substring(at + 1);
        if (local.charAt(0) == '.' || local.charAt(local.length() - 1) == '.' || local.indexOf("..") != -1) {
            return false;
        }
        for (int i = 0; i < local.length(); ++i) {
            final char c = local.charAt(i);
            if (!isAsciiLetterOrDigit(c) && ADDRESS_LOCAL_CHARS.indexOf(c) == -1) {
                return false;
            }
        }
        int labels = 0;
        int start = 0;
        while (start <= domain.length()) {
            int end = domain.indexOf('.', start);
            if (end == -1) {
                end = domain.length();
            }
            if (!isDomainLabel(domain.substring(start, end))) {
                return false;
            }
            ++labels;
            start = end + 1;
        }
        return labels >= 2;
    }

    private static boolean isDomainLabel(final String label) {
        final int length = label.length();
        if (length == 0 || label.charAt(0) == '-' || label.charAt(length - 1) == '-') {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            final char c = label.charAt(i);
            if (!isAsciiLetterOrDigit(c) && c != '-') {
                return false;
            }
        }
        return true;
    }

    private static boolean isAsciiLetterOrDigit(final char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    private static void appendTwoDigits(final StringBuffer buffer, final int value) {
        if (value < 10) {
            buffer.append('0');
        }
        buffer.append(value);
    }
}
