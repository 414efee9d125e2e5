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
    public static boolean isBlank(String a0) { return false; }
    public static void resetLayout() {  }
    public static boolean isUrlSafe(String a0) { return false; }
    public static boolean isValidEmail(String a0) { return false; }
    public static boolean isLongString(String a0) { return false; }
    public static int getLayoutMode() { return 0; }
    public static Vector filterContacts(Vector a0, boolean a1, String[] a2, boolean a3) { return null; }
    public static int clampInt(int a0, int a1, int a2) { return 0; }
    public static void drawPlaceholder(MirroredGraphics a0, int a1, int a2, int a3, String a4, Font a5, Object a6, Image a7, Image a8) {  }
    public static Object ensureHttpPrefix(String a0) { return null; }
    public static Image toGrayscale(Image a0) { return null; }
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
    public static void drawRect(MirroredGraphics a0, int a1, int a2, int a3, int a4, int a5, int a6) {  }
    public static String formatTime(long a0) { return null; }
    public void restoreState() { }
    public void refresh() { }
}
