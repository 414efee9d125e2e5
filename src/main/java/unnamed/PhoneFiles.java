package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.media.control.VideoControl;

/**
 * The phone's file browser (JSR-75 FileConnection) and the upload of a file's bytes to the media store.
 * Folders are listed on a thread; the screen that opened it gets the entries (each a ScreenArea: the
 * folder in {@code folder}, the name in {@code itemId}, the size), 3 for the roots, or the chosen file.
 * Given the camera's video control it takes the picture for the camera screen.
 */
public class PhoneFiles implements Runnable {
    /** Bytes of a file sent in one packet. */
    private static final int CHUNK = 3072;
    private static final int LIST = 0, UPLOAD_FILE = 1, UPLOAD_DATA = 2, SNAPSHOT = 3;

    private final BaseScreen owner;
    private App app;
    private VideoControl video;
    /** The folder (or file) as "root/dir/", without "file:///"; null for the roots. */
    private String path;
    private byte[] data;
    private int task;
    private boolean active = true;

    public PhoneFiles(BaseScreen owner) {
        this.owner = owner;
        this.app = App.getInstance();
    }

    /** Lists the roots. */
    public void show() {
        path = null;
        start(LIST);
    }

    public void setApp(App app) {
        this.app = app;
    }

    /** Takes the camera's picture (in the device's snapshot encoding); the camera screen gets its bytes. */
    public void setVideo(VideoControl video) {
        this.video = video;
        if (video != null) {
            start(SNAPSHOT);
        }
    }

    /** A folder at the top: its parent is the list of roots. */
    public boolean isRoot() {
        return path == null || path.indexOf('/') == path.length() - 1;
    }

    public void goToRoot() {
        show();
    }

    /** The folder or file to open next: a path from the entries, or ".." for the parent folder. */
    public void setPath(String to) {
        if ("..".equals(to)) {
            final String dir = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            final int slash = dir.lastIndexOf('/');
            path = slash < 0 ? null : dir.substring(0, slash + 1);
        } else {
            path = to;
        }
    }

    /** Lists the folder, or takes the file, set by setPath. */
    public void open() {
        start(LIST);
    }

    public void close() {
        active = false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Uploads the chosen file (the path) to the media store. */
    public void enableSave() {
        start(UPLOAD_FILE);
    }

    /** Uploads these bytes (a photo, a voice message) to the media store. */
    public void setData(byte[] data) {
        this.data = data;
        start(UPLOAD_DATA);
    }

    /** Nothing of the browser is kept between accounts or languages. */
    public static void reset() {
    }

    private void start(int task) {
        this.task = task;
        active = true;
        new Thread(this).start();
    }

    public void run() {
        try {
            if (task == LIST) {
                list();
            } else if (task == SNAPSHOT) {
                final String chosen = StringTable.getSettings().snapshotEncoding;
                final byte[] picture = video.getSnapshot(TextUtil.isBlank(chosen) ? Resources.getSnapshotEncoding() : chosen);
                if (active && owner instanceof MediaAttachmentScreen) {
                    ((MediaAttachmentScreen) owner).setMediaData(picture);
                }
            } else {
                upload(task == UPLOAD_FILE ? read(path) : data);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    private void list() throws IOException {
        final Vector entries = new Vector();
        if (path == null) {
            for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
                final String root = (String) roots.nextElement();
                entries.addElement(entry(root, root, 0));
            }
            chosen(3, entries);
            return;
        }
        final FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
        try {
            if (!fc.isDirectory()) {
                final ScreenArea file = entry(path.substring(path.lastIndexOf('/') + 1), path.substring(0, path.lastIndexOf('/') + 1), fc.fileSize());
                if (active && owner instanceof MediaAttachmentScreen) {
                    ((MediaAttachmentScreen) owner).openItem(file);
                }
                return;
            }
            for (Enumeration names = fc.list(); names.hasMoreElements();) {
                entries.addElement(entry((String) names.nextElement(), path, 0));
            }
        } finally {
            fc.close();
        }
        chosen(1, entries);
    }

    private static ScreenArea entry(String name, String folder, long size) {
        final ScreenArea entry = new ScreenArea(name, false, null, String.valueOf(size), null);
        entry.folder = folder;
        return entry;
    }

    /** The entries go to the screen that opened the browser; from the contact list a send screen opens. */
    private void chosen(int kind, Vector entries) {
        if (!active) {
            return;
        }
        if (owner instanceof MediaAttachmentScreen) {
            ((MediaAttachmentScreen) owner).onFolderChosen(kind, entries);
        } else if (owner instanceof ContactScreen) {
            ((ContactScreen) owner).onResult(kind, entries);
        } else if (owner instanceof GroupsScreen) {
            // a contact group's file: its members online are the recipients
            ((GroupsScreen) owner).onSelectionConfirmed(kind, entries);
        } else {
            RosterItem[] recipients = app.pendingRecipients;
            if (recipients == null && owner instanceof HomeScreen && !App.avatarMode) {
                recipients = ((HomeScreen) owner).getTargetItems();
            }
            app.openSendScreenWithRecipients(0, entries, kind == 3, recipients, -1);
        }
    }

    private void fail(Exception e) {
        if (owner instanceof MediaAttachmentScreen) {
            ((MediaAttachmentScreen) owner).handleException(e);
        } else if (owner instanceof ContactScreen) {
            ((ContactScreen) owner).onError(e);
        } else {
            app.showAlert(StringTable.getText((short) 249), true, false);
        }
    }

    private static byte[] read(String file) throws IOException {
        final FileConnection fc = (FileConnection) Connector.open("file:///" + file, Connector.READ);
        try {
            final DataInputStream in = fc.openDataInputStream();
            try {
                final byte[] bytes = new byte[(int) fc.fileSize()];
                in.readFully(bytes);
                return bytes;
            } finally {
                in.close();
            }
        } finally {
            fc.close();
        }
    }

    /** The bytes in base64 packets under the upload's id, then the end of the upload. */
    private void upload(byte[] bytes) {
        final String source = app.uploadId;
        for (int at = 0; at < bytes.length && active; at += CHUNK) {
            final byte[] part = new byte[Math.min(CHUNK, bytes.length - at)];
            System.arraycopy(bytes, at, part, 0, part.length);
            App.dispatchPacket(App.createMediaRequest("set", "data", "source", source, App.toBase64(part)));
        }
        if (active) {
            App.dispatchPacket(App.createMediaRequest("set", "done", "source", source, null));
        }
    }
}
