package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import com.chat.roster.Contact;

public class ContactsView extends ScreenItem {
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

    public static boolean dragging;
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
    public static boolean isLongPhoneNumber(String text) {
        return text.trim().length() > 6;
    }
    /** The text entry mode of a phone number field. */
    public static int getPhoneNumberMode() {
        return javax.microedition.lcdui.TextField.PHONENUMBER;
    }
    /**
     * The contacts (RosterItems; a Contact counts as its item) that are online when asked, that have every
     * capability given (presence c ext, e.g. groupchat-v1), and that are no bots when asked.
     */
    public static Vector filterContacts(Vector items, boolean onlineOnly, String[] features, boolean noBots) {
        final Vector found = new Vector();
        for (int i = 0; items != null && i < items.size(); i++) {
            final Object o = items.elementAt(i);
            final RosterItem item = o instanceof Contact ? ((Contact) o).getRosterItem() : (RosterItem) o;
            boolean fits = (!onlineOnly || item.isOnlineContact()) && (!noBots || !item.isBot());
            for (int f = 0; fits && features != null && f < features.length; f++) {
                fits = item.session != null && item.session.hasFeature(features[f]);
            }
            if (fits) {
                found.addElement(item);
            }
        }
        return found;
    }
    public static int clampInt(int value, int min, int max) {
        return TextUtil.clampInt(value, min, max);
    }
    /** The title bar: the orange bar across the top with the title and, when connected, the connection icon. */
    public static void drawTitleBar(MirroredGraphics g, int width, int height, int baseline, String title, Font font, Object unused, Image icon, Image connectionIcon) {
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
    /** A link as the phone's browser takes it: "http://" in front when it has no scheme. */
    public static String ensureHttpPrefix(String link) {
        return link.indexOf("://") == -1 ? "http://" + link : link;
    }
    public static Image toGrayscale(Image image) {
        return ImageUtil.toGrayscale(image);
    }
    public static String toSeconds(int millis) { return TextUtil.toSeconds(millis); }
    /** The small arrow of a menu: a filled triangle. */
    public static void drawArrow(MirroredGraphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    public static String formatTime(long millis) { return TextUtil.formatTime(millis); }
    public static String formatDate(long millis) { return TextUtil.formatDate(millis); }

    // ---- the contact list of the home screen: the user's own entry, then the contacts of the group shown

    private static final int PADDING = 2;
    private static final int SELECTED_COLOR = 6724044;
    private static final int STATUS_COLOR = 0x777777;
    private static final int LINE_COLOR = 0xDDDDDD;

    private static Image onIcon;
    private static Image awayIcon;
    private static Image dndIcon;
    private static Image invisibleIcon;

    /** Set when a contact's presence changed: the rows are read again before the next paint. */
    public boolean dirty;
    /** The rows: the signed-in Account (the user's own entry), then the Contacts of the group, in its order. */
    private final Vector rows = new Vector();
    private int[] rowTops = new int[0];
    private int[] rowHeights = new int[0];
    private String[] names = new String[0];
    private String[] fullNames = new String[0];
    private String[] statusLines = new String[0];
    private Font font;
    private Font nameFont;
    private int iconWidth;
    private int iconHeight;
    private int rowWidth;
    private int selectedIndex;
    private Object selected;
    private int scroll;
    private int contentHeight;
    private int pressY;
    private int lastY;
    private boolean moved;

    // ---- the marquee: the selected row's name, when it is too long, scrolls through and starts over

    /** A scroll step is made at most this often (ms); the scroll task looks twice as often. */
    private static final int SCROLL_STEP = 100;
    /** The pause before a long name starts to scroll, and at its end before it starts over (ms). */
    private static final int SCROLL_PAUSE = 1500;
    private static java.util.Timer marqueeTimer;
    /** How far the selected row's long name has scrolled, in pixels. */
    private static int marqueeOffset;
    /** The row whose name scrolls (null: none). */
    private Object marqueeRow;
    /** The running TextScrollTask, or the MarqueePauseTask of the pause at the end. */
    private TimerTask marqueeTask;
    /** When the name last moved. */
    private long lastStepTime;
    private int textWidth;

    static long getLastStepTime(ContactsView list) {
        return list.lastStepTime;
    }

    static void setLastStepTime(ContactsView list, long time) {
        list.lastStepTime = time;
    }

    static long getScrollStep() {
        return SCROLL_STEP;
    }

    static void advanceScroll(int pixels) {
        marqueeOffset += pixels;
    }

    static void resetScroll(int offset) {
        marqueeOffset = offset;
    }

    /** After the pause at the end: the name scrolls again from its start. */
    static void restartMarquee(ContactsView list) {
        list.startMarquee(SCROLL_PAUSE);
    }

    static void repaintMarquee(ContactsView list) {
        list.repaintMarquee();
    }

    /** After a step: at the end of the name the marquee pauses (MarqueePauseTask), then starts over. */
    static void afterMarqueeStep(ContactsView list) {
        synchronized (list) {
            final int index = list.rows.indexOf(list.marqueeRow);
            if (index != -1 && index < list.fullNames.length && list.marqueeTask instanceof TextScrollTask
                    && marqueeOffset >= list.nameFont.stringWidth(list.fullNames[index]) - list.textWidth) {
                list.schedule(new MarqueePauseTask(list), SCROLL_PAUSE, 0);
            }
        }
        list.repaintMarquee();
    }

    private synchronized void schedule(TimerTask task, int delay, int period) {
        if (marqueeTask != null) {
            marqueeTask.cancel();
        }
        marqueeTask = task;
        if (marqueeTimer == null) {
            marqueeTimer = new java.util.Timer();
        }
        if (period > 0) {
            marqueeTimer.schedule(task, delay, period);
        } else {
            marqueeTimer.schedule(task, delay);
        }
    }

    private synchronized void startMarquee(int delay) {
        lastStepTime = System.currentTimeMillis();
        schedule(new TextScrollTask(this), delay, SCROLL_STEP / 2);
    }

    private synchronized void stopMarquee() {
        if (marqueeTask != null) {
            marqueeTask.cancel();
            marqueeTask = null;
        }
        marqueeRow = null;
        marqueeOffset = 0;
    }

    /** Redraws the list while it is shown; once it is not, the marquee stops (the next paint starts it again). */
    private void repaintMarquee() {
        if (App.getCurrentScreen() == screen) {
            App.requestRepaint();
        } else {
            stopMarquee();
        }
    }

    /** Starts the marquee when the selected row's name is cut, after a pause; stops it when another row is chosen. */
    private synchronized void updateMarquee() {
        final Object row = selectedIndex < rows.size() && selectedIndex < fullNames.length ? rows.elementAt(selectedIndex) : null;
        if (row != null && fullNames[selectedIndex] != null && nameFont.stringWidth(fullNames[selectedIndex]) > textWidth) {
            if (row != marqueeRow || marqueeTask == null) {
                stopMarquee();
                marqueeRow = row;
                startMarquee(SCROLL_PAUSE);
            }
        } else if (marqueeRow != null) {
            stopMarquee();
        }
    }

    public ContactsView(int width, int height, int paddingX, int paddingY, Font font, HomeScreen screen) {
        super(0, 20, paddingX, paddingY, 0, 0, screen);
        this.itemWidth = width;
        this.rowWidth = width;
        this.itemHeight = height;
        this.originY = screen.getContentTop();
        this.font = font;
        this.nameFont = Resources.getFont(BaseScreen.getFontSize());
        if (this.nameFont == null) {
            this.nameFont = font;
        }
        if (onIcon == null) {
            onIcon = Resources.loadIcon("on");
            awayIcon = Resources.loadIcon("away");
            dndIcon = Resources.loadIcon("dnd");
            invisibleIcon = Resources.loadIcon("invisible");
        }
        // the size of a network icon with a presence icon over its lower right part, as the status menu draws them
        final Image base = Resources.getOnlineIcon("nimbuzz");
        final int baseWidth = base == null ? 0 : base.getWidth();
        final int baseHeight = base == null ? 0 : base.getHeight();
        iconWidth = Math.max(baseWidth, baseWidth / 2 + (onIcon == null ? 0 : onIcon.getWidth()));
        iconHeight = Math.max(baseHeight, (baseHeight << 1) / 3 + (onIcon == null ? 0 : onIcon.getHeight()));
    }

    /** The group the list shows: the one chosen in the groups screen, or the whole roster. */
    private static RosterGroup getGroup() {
        final RosterGroup group = StringTable.getSelectedGroup();
        return group != null ? group : StringTable.getRosterGroup();
    }

    /** The user's own status: 0 available, 2 away, 4 busy, 5 invisible. */
    private static int getOwnStatus(Account own) {
        final StatusInfo presence = StringTable.getPresence();
        return presence != null ? presence.status : own.index;
    }

    public int getOuterHeight() {
        return itemHeight;
    }

    public synchronized void clear() {
        rows.removeAllElements();
    }

    /** Reads the rows: the user's own entry, then the contacts of the group in its sort order. */
    public synchronized void loadItems() {
        final Account own = StringTable.getCurrentAccount();
        if (own != null) {
            rows.addElement(own);
        }
        final RosterGroup group = getGroup();
        if (group != null) {
            synchronized (group.getMembers()) {
                final Vector members = group.getSortedMembers();
                for (int i = 0; i < members.size(); i++) {
                    final Contact contact = ((RosterItem) members.elementAt(i)).session;
                    if (contact != null) {
                        rows.addElement(contact);
                    }
                }
            }
        }
    }

    /** Lays the rows out again and keeps the selected entry selected; with show, scrolls it into view. */
    public synchronized void rebuildItems(boolean show) {
        layoutRows(itemWidth);
        if (contentHeight > itemHeight) {
            // room for the scroll bar
            layoutRows(itemWidth - 7);
        }
        final int count = rows.size();
        int index = selected == null ? -1 : rows.indexOf(selected);
        if (index == -1) {
            index = Math.min(selectedIndex, count - 1);
        }
        selectedIndex = Math.max(index, 0);
        selected = count > 0 ? rows.elementAt(selectedIndex) : null;
        scrollBy(0);
        if (show && count > 0) {
            showRow(selectedIndex);
        }
    }

    private void layoutRows(int width) {
        final int count = rows.size();
        rowWidth = width;
        rowTops = new int[count];
        rowHeights = new int[count];
        names = new String[count];
        statusLines = new String[count];
        fullNames = new String[count];
        textWidth = width - (PADDING + iconWidth + 4) - PADDING;
        int y = 0;
        for (int i = 0; i < count; i++) {
            final Object row = rows.elementAt(i);
            String name;
            String status;
            if (row instanceof Contact) {
                final Contact contact = (Contact) row;
                name = contact.getDisplayName();
                status = contact.getStatusMessage();
            } else {
                final Account own = (Account) row;
                name = isBlank(own.nickname) ? own.userId : own.nickname;
                status = StringTable.getSettings().statusMessage;
                if (isBlank(status)) {
                    status = getStatusLabel(getOwnStatus(own));
                }
            }
            fullNames[i] = name;
            names[i] = truncateText(nameFont, textWidth, name);
            statusLines[i] = isBlank(status) ? null : truncateText(font, textWidth, status);
            int textHeight = nameFont.getHeight();
            if (statusLines[i] != null) {
                textHeight += font.getHeight();
            }
            rowTops[i] = y;
            rowHeights[i] = Math.max(iconHeight, textHeight) + (PADDING << 1) + 1;
            y += rowHeights[i];
        }
        contentHeight = y;
    }

    private static String getStatusLabel(int status) {
        switch (status) {
            case 2:
                return StringTable.getString((short) 313);
            case 4:
                return StringTable.getString((short) 329);
            case 5:
                return StringTable.getString((short) 312);
            default:
                return StringTable.getString((short) 349);
        }
    }

    /** Reads the rows again from the group, keeping the selected entry. */
    public synchronized void reload() {
        dirty = false;
        clear();
        loadItems();
        rebuildItems(true);
    }

    public void restoreState() {
        reload();
    }

    /** The font size changed: the rows are measured with the new fonts. */
    public synchronized void refresh() {
        font = Resources.getPlainFont(Resources.getFontSize());
        nameFont = Resources.getFont(Resources.getFontSize());
        if (nameFont == null) {
            nameFont = font;
        }
        reload();
    }

    /** A contact's presence or name changed: it takes its new place in the group's order. */
    public void refreshChat(Contact contact) {
        final RosterGroup group = getGroup();
        if (group != null && contact.getRosterItem() != null) {
            group.insertSorted(contact.getRosterItem());
        }
    }

    /** The user's own status changed: the own entry shows it. */
    public void refreshStatus() {
        rebuildItems(false);
    }

    public synchronized int getScrollPosition() {
        return scroll;
    }

    public synchronized int getContentHeight() {
        return contentHeight;
    }

    /** Selects the row of the entry (a Contact, or the user's Account), or the entry once it is listed. */
    public synchronized void selectItem(Object item) {
        selected = item;
        final int index = rows.indexOf(item);
        if (index != -1) {
            select(index);
        }
    }

    private synchronized void select(int index) {
        if (index >= 0 && index < rows.size()) {
            selectedIndex = index;
            selected = rows.elementAt(index);
            showRow(index);
        }
    }

    private void showRow(int index) {
        if (index < rowTops.length) {
            final int top = rowTops[index];
            final int bottom = top + rowHeights[index];
            if (top < scroll) {
                scroll = top;
            } else if (bottom > scroll + itemHeight) {
                scroll = bottom - itemHeight;
            }
            scrollBy(0);
        }
    }

    private synchronized void scrollBy(int delta) {
        scroll = clampInt(scroll + delta, 0, Math.max(0, contentHeight - itemHeight));
    }

    private synchronized int rowAt(int y) {
        final int contentY = y - originY + scroll;
        for (int i = 0; i < rowTops.length && i < rows.size(); i++) {
            if (contentY >= rowTops[i] && contentY < rowTops[i] + rowHeights[i]) {
                return i;
            }
        }
        return -1;
    }

    /** A contact opens its menu, the own entry the menu of the user's status and profile. */
    private void activate(int index) {
        final Object row;
        synchronized (this) {
            if (index < 0 || index >= rows.size()) {
                return;
            }
            row = rows.elementAt(index);
        }
        final HomeScreen home = (HomeScreen) screen;
        if (row instanceof Contact) {
            final Contact contact = (Contact) row;
            home.setTarget(contact);
            home.buildContactMenu(contact);
        } else {
            home.onSelectKey();
        }
    }

    public boolean onKeyRelease(int keyCode, int action) {
        final int count = rows.size();
        if (count == 0) {
            return false;
        }
        switch (action) {
            case Canvas.UP:
                if (keyCode == Canvas.KEY_NUM2) {
                    return false;
                }
                select(selectedIndex > 0 ? selectedIndex - 1 : count - 1);
                return true;
            case Canvas.DOWN:
                if (keyCode == Canvas.KEY_NUM8) {
                    return false;
                }
                select(selectedIndex < count - 1 ? selectedIndex + 1 : 0);
                return true;
            case Canvas.FIRE:
                if (keyCode == Canvas.KEY_NUM5) {
                    return false;
                }
                activate(selectedIndex);
                return true;
            default:
                return false;
        }
    }

    /** The pointer went down on the list. */
    public boolean onPointerRelease(int x, int y) {
        pressY = y;
        lastY = y;
        moved = false;
        dragging = false;
        return true;
    }

    /** The pointer moves: the list scrolls with it. */
    public boolean onPointerDrag(int x, int y) {
        if (!moved && Math.abs(y - pressY) < font.getHeight() / 2) {
            return true;
        }
        moved = true;
        dragging = true;
        scrollBy(lastY - y);
        lastY = y;
        App.requestRepaint();
        return true;
    }

    /** The pointer went up: a tap selects a row, a tap on the selected row opens it. */
    public boolean onPointerPress(int x, int y) {
        if (!moved) {
            final int index = rowAt(y);
            if (index == selectedIndex) {
                activate(index);
            } else {
                select(index);
            }
            App.requestRepaint();
        }
        return true;
    }

    public void paint(MirroredGraphics g) {
        if (dirty) {
            reload();
        }
        synchronized (this) {
            screen.setThumbLength(screen.getThumbHeight());
            int y = originY - scroll;
            final int count = Math.min(rows.size(), rowTops.length);
            for (int i = 0; i < count; i++) {
                final int height = rowHeights[i];
                if (y + height > originY && y < originY + itemHeight) {
                    paintRow(g, i, y, height);
                }
                y += height;
            }
            updateMarquee();
        }
    }

    private void paintRow(MirroredGraphics g, int index, int y, int height) {
        final boolean isSelected = index == selectedIndex;
        if (isSelected) {
            g.setColor(SELECTED_COLOR);
            g.fillRect(originX + 1, y + 1, rowWidth - 2, height - 2);
        } else {
            g.setColor(LINE_COLOR);
            g.drawLine(originX, y + height - 1, originX + rowWidth - 1, y + height - 1);
        }
        final Object row = rows.elementAt(index);
        final Image base;
        final Image badge;
        if (row instanceof Contact) {
            final Contact contact = (Contact) row;
            final int state = contact.getState();
            if (state == 0 || state == 5) {
                base = Resources.getProtocolIcon(contact.getProtocol());
                badge = null;
            } else {
                base = Resources.getOnlineIcon(contact.getProtocol());
                badge = state == 4 ? dndIcon : state == 2 || state == 3 ? awayIcon : onIcon;
            }
        } else {
            final int status = getOwnStatus((Account) row);
            base = status == 5 ? Resources.getProtocolIcon("nimbuzz") : Resources.getOnlineIcon("nimbuzz");
            badge = status == 5 ? invisibleIcon : status == 4 ? dndIcon : status == 2 ? awayIcon : onIcon;
        }
        final int iconX = originX + PADDING;
        final int iconY = y + (height - 1 - iconHeight) / 2;
        if (base != null) {
            g.drawImage(base, iconX, iconY, Graphics.TOP | Graphics.LEFT);
            if (badge != null) {
                g.drawImage(badge, iconX + base.getWidth() / 2, iconY + (base.getHeight() << 1) / 3, Graphics.TOP | Graphics.LEFT);
            }
        }
        final int textX = iconX + iconWidth + 4;
        int textHeight = nameFont.getHeight();
        if (statusLines[index] != null) {
            textHeight += font.getHeight();
        }
        final int textY = y + (height - 1 - textHeight) / 2;
        g.setFont(nameFont);
        g.setColor(isSelected ? 0xFFFFFF : 0);
        if (isSelected && row == marqueeRow) {
            g.setClip(textX, y, textWidth, height);
            g.drawText(fullNames[index], textX - marqueeOffset, textY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, screen.getContentTop(), BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight() - screen.getContentTop() - screen.getSoftKeyBarHeight());
        } else {
            g.drawText(names[index], textX, textY, Graphics.TOP | Graphics.LEFT);
        }
        if (statusLines[index] != null) {
            g.setFont(font);
            g.setColor(isSelected ? 0xFFFFFF : STATUS_COLOR);
            g.drawText(statusLines[index], textX, textY + nameFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
