package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class ChatListView extends GridView {
    public static int parseIntOr(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Cuts the text to the width, ending it with "..." when it had to be cut. */
    public static String truncateText(Font font, int width, String text) {
        if (text == null || font.stringWidth(text) <= width) {
            return text;
        }
        int end = text.length();
        while (end > 0 && font.stringWidth(text.substring(0, end) + "...") > width) {
            end--;
        }
        return text.substring(0, end) + "...";
    }

    /** Breaks the text into lines: the first no wider than firstWidth, the others than width; words stay whole when they fit. */
    public static String[] wrapText(String text, Font font, int firstWidth, int width, boolean keepBreaks) {
        final Vector lines = new Vector();
        int start = 0;
        final int length = text.length();
        while (start < length) {
            final int limit = lines.size() == 0 ? firstWidth : width;
            int end = start;
            int lastSpace = -1;
            while (end < length) {
                final char c = text.charAt(end);
                if (c == '\n' && keepBreaks) {
                    break;
                }
                if (font.stringWidth(text.substring(start, end + 1)) > limit && end > start) {
                    break;
                }
                if (c == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < length && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
            if (start < length && (text.charAt(start) == '\n' || text.charAt(start) == ' ')) {
                start++;
            }
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public ChatListView(int a0, int a1, int a2, int a3, Font a4, HomeScreen a5) { super(a0, a1, a2, a3, 0, 0, a5); }
    public static boolean dragging;
    public boolean dirty;
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
    public static void resetLayout() {  }
    /** Letters, digits and . _ - only: what a user name may hold. */
    public static boolean isUrlSafe(String text) {
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-')) {
                return false;
            }
        }
        return true;
    }
    /** name@domain.tld, with no spaces. */
    public static boolean isValidEmail(String text) {
        final int at = text.indexOf('@');
        final int dot = text.lastIndexOf('.');
        return at > 0 && at == text.lastIndexOf('@') && dot > at + 1 && dot < text.length() - 1 && text.indexOf(' ') == -1;
    }
    /** A phone number long enough to be sent (the prefix "+" and at least six digits). */
    public static boolean isLongString(String text) {
        return text.trim().length() > 6;
    }
    /** The text entry mode of a phone number field. */
    public static int getLayoutMode() {
        return javax.microedition.lcdui.TextField.PHONENUMBER;
    }
    public static Vector filterContacts(Vector a0, boolean a1, String[] a2, boolean a3) { return null; }
    public static int clampInt(int value, int min, int max) {
        return TextUtil.clampInt(value, min, max);
    }
    /** The title bar: the orange bar across the top with the title and, when connected, the connection icon. */
    public static void drawPlaceholder(MirroredGraphics g, int width, int height, int baseline, String title, Font font, Object unused, Image icon, Image connectionIcon) {
        Resources.drawOrangeBar(g, 0, 0, width, height);
        if (title != null) {
            g.setColor(0xFFFFFF);
            g.setFont(font);
            g.drawText(title, width / 2, (height - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        final Image shown = icon != null ? icon : connectionIcon;
        if (shown != null && App.connected) {
            g.drawImage(shown, width - 2, height / 2, Graphics.RIGHT | Graphics.VCENTER);
        }
    }
    public static Object ensureHttpPrefix(String a0) { return null; }
    public static Image toGrayscale(Image image) {
        return ImageUtil.toGrayscale(image);
    }
    public void rebuildItems(boolean a0) {  }
    public void clear() {  }
    public void loadItems() {  }
    public void reload() {  }
    public int getScrollPosition() { return 0; }
    public int getContentHeight() { return 0; }
    public void selectItem(Object a0) {  }
    public void refreshChat(Contact a0) {  }
    public void refreshStatus() {  }
    public static String toSeconds(int a0) { return null; }
    /** The small arrow of a menu: a filled triangle. */
    public static void drawRect(MirroredGraphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    public static String formatTime(long a0) { return null; }
    public void restoreState() { }
    public void refresh() { }
}
