/*
 * Plays three roles. As a singleton, it keeps a table of pending delivery entries and runs a
 * watcher thread that marks old ones timed out. As a stream handler, it turns major, minor, build
 * and descriptive_url elements into ChatSession's latest-version fields. Its static helpers sort
 * arrays of LinkSpan by x. Entries in the table are TaskWatcher objects built by the
 * three-argument constructor, holding the tracked StringTable and the time it was added.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.chat.roster.Contact;

public final class TaskWatcher
        implements StreamHandler, Runnable {

    private Hashtable cache;

    private Thread watcherThread;

    private static TaskWatcher instance;

    private boolean running;

    /** An entry was put since the watcher last looked (under this lock, with running). */
    private boolean added;

    public long timestamp;

    public StringTable data;

    public byte major;
    public byte minor;
    public byte build;
    int flags;
    int mode;
    int count;
    int limit;
    ByteArrayOutputStream buffer;
    Image icon;
    public String type;

    public String name;

    public void endElement(String s) {
    }

    public static void swap(Object items[], int i, int j) {
        Object obj = items[i];
        items[i] = items[j];
        items[j] = obj;
    }

    public static int hashKey(String s, int i) {
        int j = 0;
        char chars[] = s.toCharArray();
        // The first character has weight 0. For "ab" the sum is 0 * 97 + 1 * 98 = 98, so
        // hashKey("ab", 10) is 8.
        for (int k = 0; k < chars.length; k++)
            j += k * chars[k];

        return j % i;
    }

    public void clear() {
        cache.clear();
    }

    public static TaskWatcher getInstance() {
        if (instance == null)
            instance = new TaskWatcher();
        return instance;
    }

    private TaskWatcher() {
        cache = new Hashtable(200);
    }

    public TaskWatcher(StringTable data, ChatView model, long timestamp) {
        this.timestamp = timestamp;
        this.data = data;
    }

    TaskWatcher(ChatSession session) {
        type = "";
        major = (byte) -1;
        minor = (byte) -1;
        // Setting all three to -1 marks them unset, so setCurrentText builds the version string
        // only once every part has arrived.
        build = (byte) -1;
    }

    public TaskWatcher(String type, String name) {
        this.name = name;
    }

    public TaskWatcher(Contact contact, String name) {
        type = "";
        this.name = "";
        major = (byte) 3;
        this.name = name;
    }

    public void startElement(String s, Hashtable hashtable) {
        type = s;
    }

    public void put(String key, StringTable s, ChatView model) {
        // State 1 marks an entry pending. The watcher counts only state-1 entries and times them
        // out after a minute.
        s.setState((byte) 1);
        cache.put(key, new TaskWatcher(s, model, System.currentTimeMillis()));
        synchronized (this) {
            added = true;
            // A thread is started only when none is running. running is set inside run itself, and
            // the loop checks watcherThread, so only the most recently started thread keeps
            // looping.
            if (!running) {
                watcherThread = new Thread(this);
                watcherThread.start();
            }
        }
    }

    public void setCurrentText(String s) {
        // startElement set type, so the text is applied to the element most recently opened.
        // Non-numeric text makes Byte.parseByte throw NumberFormatException.
        if (type.equals("major"))
            major = Byte.parseByte(s);
        if (type.equals("minor"))
            minor = Byte.parseByte(s);
        if (type.equals("build"))
            build = Byte.parseByte(s);
        if (type.equals("descriptive_url"))
            ChatSession.latestDownloadUrl = s;
        if (major != -1 && minor != -1 && build != -1)
            ChatSession.latestVersion = "" + major + "." + minor + "." + build;
    }

    public boolean containsType(String s) {
        if (type == null || type.indexOf(s) == -1)
            return false;
        else
            return true;
    }

    public static byte compareItems(Object first, Object second, byte kind) {
        if (kind == 1) {
            LinkSpan left = (LinkSpan) first;
            LinkSpan right = (LinkSpan) second;
            // The result is -1, 0 or 1 by x. Kinds other than 1 always compare as -1.
            if (left.x < right.x)
                return -1;
            else
                return (byte) (left.x <= right.x ? 0 : 1);
        }
        return (byte) -1;
    }

    public static void quickSort(Object items[], int i, int j, byte kind) {
        if (j - i > 0) {
            int k = i;
            int l = j;
            Object obj = items[i];
            // The first element is the pivot. k skips elements not greater than it and l skips
            // greater ones, and mismatched pairs are swapped. For x values 3, 1, 4, k stops at
            // index 2 and l at 1, so only the pivot swap runs, giving 1, 3, 4.
            while (l > k) {
                for (; k <= j && l > k
                        && compareItems(items[k], obj, kind) <= 0; k++)
                    ;
                for (; l >= i && l >= k
                        && compareItems(items[l], obj, kind) > 0; l--)
                    ;
                if (l > k)
                    swap(items, k, l);
            }
            // Putting the pivot at l places it in its final position, so both recursive calls
            // leave index l out.
            swap(items, i, l);
            quickSort(items, i, l - 1, kind);
            quickSort(items, l + 1, j, kind);
        }
    }

    public static void sortAll(Object items[], byte kind) {
        quickSort(items, 0, items.length - 1, (byte) 1);
    }

    // Marks entries pending for a minute or longer as timed out; stops when none are pending.
    public void run() {
        int i = 0;
        running = true;
        Thread thread = Thread.currentThread();

        try {
            while (running && thread == watcherThread) {
                boolean flag = false;
                // i starts each pass as 1, meaning no entry is pending, and drops to 0 when any
                // state-1 entry is seen.
                i = 1;
                synchronized (this) {
                    added = false;
                }
                Enumeration enumeration = cache.keys();
                while (enumeration.hasMoreElements()) {
                    String s = (String) enumeration.nextElement();
                    TaskWatcher entry = (TaskWatcher) cache.get(s);
                    byte state = entry.data.deliveryState;
                    if (state == 1) {
                        i = 0;
                        // An entry pending for 60000 ms or more moves to state 4. A single repaint
                        // follows the scan if any entry changed.
                        if (System.currentTimeMillis() - entry.timestamp >= 60000L) {
                            flag = true;
                            entry.data.setState((byte) 4);
                        }
                    }
                }
                if (flag) {
                    App.requestRepaint();
                }
                synchronized (this) {
                    // The thread stops only when a full pass found nothing pending and no put
                    // happened since the pass began.
                    if (i != 0 && !added)
                        running = false;
                }
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException interruptedexception1) {
                }
            }
        } catch (OutOfMemoryError gc) {
            App.handleOutOfMemory("NotificationManager");
        }
    }

    public void remove(String key) {
        Object obj = cache.get(key);
        if (obj != null) {
            ((TaskWatcher) obj).data.setState((byte) 3);
            App.requestRepaint();
            cache.remove(key);
        }
    }

    public void refresh(String key) {
        Object obj = cache.get(key);
        if (obj != null) {
            ((TaskWatcher) obj).data.setState((byte) 2);
            App.requestRepaint();
        }
    }

}
