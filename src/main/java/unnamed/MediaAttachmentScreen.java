/*
 * Runs one screen whose integer mode picks what it shows and does: a phone folder listing, upload
 * confirmation, the user's stored media list and its type filter, item and voice-message details,
 * a camera viewfinder and snapshot preview, voice recording and playback, and a recipient picker.
 * The screen rebuilds its layout for the current mode in onLayoutChanged, and the key handlers
 * (onSelectKey, onClearKey, onOptionKey, onCommand, onCancel) usually move to another mode and
 * call reset. Network work goes through StringTable's server connection. Before each request the
 * screen registers itself as event listener, and answers come back through handleResponse into
 * handleMessage. Playback and capture share one static Player, and a chunked download fills a
 * StringBuffer that DownloadTask is woken to wait on. The static accessors at the end let helper
 * threads read and write this screen's state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

import com.chat.roster.Contact;

public final class MediaAttachmentScreen extends BaseScreen implements ScreenListener, MenuListener, PromptListener, PlayerListener, EventListener {
    /**
     * Set when the capture player reports an error in mode 30. The next camera layout then starts
     * CameraRetryThread once and clears it, and showError uses it to choose its message and hide
     * the right soft key.
     */
    private static boolean cameraFailed;
    /**
     * One player shared by every instance. It holds camera capture in mode 30 and AMR playback
     * elsewhere, and releasePlayer, layoutSoftKeys and the endOfMedia event close and clear it.
     */
    private static Player player;
    /**
     * Static so isDownloadingFlag can report it. It is true from the play command until
     * resetDownload, and handleMessage only wakes the downloader while it holds.
     */
    private static boolean downloading;
    /**
     * Selects layout, soft keys and key handling. The constructors turn 32 into 30 and 1 into 0,
     * setting singleMode, and releasePlayer can set it to -1 when leaving the camera.
     */
    private int mode;
    private PhoneFiles browser;
    private VideoControl videoControl;
    /**
     * Set from the download size reply, and a chunk is kept only while free memory is more than
     * twice this value.
     */
    private long memoryThreshold = 0L;
    /**
     * Decimal millisecond timestamp of the last upload. Replies carry a source id that must equal
     * it, and cancelling sets it to "0" so later replies for the dropped upload no longer match.
     */
    private String requestId;
    private boolean cameraStopped;
    /**
     * True when the listing in mode 0 is a top folder, so it has no ".." row and entry indexes are
     * not shifted by one.
     */
    private boolean isRoot = false;
    private Vector entries;
    private ScreenArea currentItem;
    /**
     * Index of the item opened from the list in modes 20/21, used in onCommand to remove that
     * entry from savedEntries after a delete.
     */
    private int selectedIndex;
    /**
     * The list and mode saved when an item is opened, so returnToList can go back to the same
     * list.
     */
    private Vector savedEntries;
    private int previousMode;
    private byte[] mediaData;
    /**
     * The last item opened from the list. A rebuilt list selects the row with the same itemId
     * again and scrolls to it.
     */
    private ScreenArea lastItem = null;
    private RosterItem[] recipients;
    private TextInputField nameField;
    private TextInputField captionField;
    private CheckList list;
    private boolean singleMode = false;
    /**
     * 1 sends the user to section 2 when leaving; any other value pops the screen.
     */
    private int returnTarget;
    /**
     * Used only from modes 11 and 14: with returnCode -1 the screen shows menu 8, otherwise it
     * returns to this screen with the code.
     */
    private App returnScreen = null;
    private int returnCode = -1;
    private CheckItem primaryCmd;
    private CheckItem secondaryCmd;
    /**
     * Recording length in milliseconds. stopRecording or setDuration sets it, and it is sent with
     * a voice upload, shown in mode 40 and used as the play timeout.
     */
    private long duration = 0L;
    private CheckItem saveCmd;
    private CheckItem playCmd;
    private CheckItem deleteCmd;
    private CheckItem sendCmd;
    private CheckItem forwardCmd;
    /**
     * The mode to restore when leaving the recipient picker (50), and the test in onSelectKey for
     * whether the item itself is forwarded.
     */
    private int modeBeforeSelect;
    /** A delete was sent: its answer closes the deleting dialog. */
    private boolean deleting;
    /**
     * Set whenever a voice-message layout (13–15) is built, so resetPreview returns there after
     * playback in mode 42.
     */
    private int savedMode;
    private CheckList recipientList;
    private CheckList typeList;
    private Image[] fileIcons;
    /**
     * Sequence of the last chunk taken. The char 65535 plus one wraps to 0, so a new download must
     * start with chunk 0 and then 1, 2 and so on.
     */
    private char expectedChunk = (char) 65535;
    /**
     * Decoded chunk text in arrival order, turned into mediaData by resetDownload.
     */
    private StringBuffer dataBuffer = null;
    private Image previewImage;
    private int chunkCount = 0;
    /**
     * Created by the play command but started only when the size reply arrives, and notified after
     * each accepted chunk.
     */
    private DownloadTask downloader = null;
    private boolean playing = false;
    private boolean downloadAborted = false;
    /**
     * Id of the download exchange, replaced by every download push. onCancel uses it to tell the
     * server the download was dropped.
     */
    private String downloadId = "NFTGIBBF";
    /**
     * Set from the item's duration when playback starts and read by PlaybackProgressTask through
     * getExpectedSize.
     */
    private int expectedSize = 0;
    private PlaybackProgressTask timerThread = null;
    /** The longest voice message (ms), as the recording dialog counts it. */
    private static final long MAX_RECORDING = 30000L;
    /**
     * Static so the static onRecordingTime can reach the screen that is recording. It is set when
     * recording starts and cleared when it stops.
     */
    private static MediaAttachmentScreen recordingScreen;
    private InfoScreen recordingDialog;
    private Player recorder;
    private ByteArrayOutputStream recordBuffer;
    private long recordStart;

    public final void onDialogActivated(final MenuPanel menuPanel) {
    }

    public final void paintContent(final MirroredGraphics mirroredGraphics) {
    }

    /**
     * Modes 32 and 1 are entry aliases: they become camera (30) and folder listing (0) with
     * singleMode, so leaving goes to the root rather than one screen back.
     */
    public MediaAttachmentScreen(final int mode, final ScreenArea item) {
        returnTarget = -1;
        this.mode = mode;
        this.currentItem = item;
        if (this.mode == 32) {
            this.mode = 30;
            singleMode = true;
        }
        if (this.mode == 1) {
            this.mode = 0;
            singleMode = true;
        }
        super.showHint = true;
    }

    /**
     * Same alias mapping as the item constructor, for the list entry with the recipients a new
     * upload or recording goes to.
     */
    public MediaAttachmentScreen(final int mode, final Vector entries, final boolean isRoot, RosterItem[] recipients) {
        returnTarget = -1;
        this.mode = mode;
        this.entries = entries;
        this.isRoot = isRoot;
        this.recipients = recipients;
        if (this.mode == 32) {
            this.mode = 30;
            singleMode = true;
        }
        if (this.mode == 1) {
            this.mode = 0;
            singleMode = true;
        }
        super.showHint = true;
    }

    /**
     * Here modes 32 and 1 are kept as given, and singleMode stays false.
     */
    public MediaAttachmentScreen(final int mode, final Vector entries, final boolean isRoot) {
        returnTarget = -1;
        this.mode = mode;
        this.entries = entries;
        this.isRoot = isRoot;
        super.showHint = true;
    }

    /**
     * Modes are kept as given, and returnTarget chooses where leaving the screen goes (see
     * onOptionKey).
     */
    public MediaAttachmentScreen(final int mode, final Vector entries, final boolean isRoot, final RosterItem[] recipients, final int returnTarget) {
        this.returnTarget = -1;
        this.mode = mode;
        this.entries = entries;
        this.recipients = recipients;
        this.returnTarget = returnTarget;
        this.isRoot = isRoot;
        super.showHint = true;
    }

    /**
     * The list modes report the height of their own CheckList, so scrolling covers the whole list
     * rather than the base layout. If the list is not built yet the height is 0.
     */
    public final int getContentLength() {
        if ((this.mode == 20) || (this.mode == 21)) {
            if (this.list != null) {
                return this.list.getFullHeight();
            }
            return 0;
        } else if (this.mode == 50) {
            if (this.recipientList != null) {
                return this.recipientList.getFullHeight();
            }
            return 0;
        } else if (this.mode == 51) {
            if (this.typeList != null) {
                return this.typeList.getFullHeight();
            }
            return 0;
        } else {
            return super.getContentLength();
        }
    }

    /**
     * Ends a playback started from a voice-message page: mode goes back to the 13–15 value
     * recorded in savedMode before reset.
     */
    private void resetPreview() {
        this.mode = this.savedMode;
        this.reset();
    }

    /**
     * Like getContentLength, the list modes take the scroll position from their own CheckList and
     * report 0 if it is missing.
     */
    public final int getScrollOffset() {
        if ((this.mode == 20) || (this.mode == 21)) {
            if (this.list != null) {
                return this.list.getScrollY();
            }
            return 0;
        } else if (this.mode == 50) {
            if (this.recipientList != null) {
                return this.recipientList.getScrollY();
            }
            return 0;
        } else if (this.mode == 51) {
            if (this.typeList != null) {
                return this.typeList.getScrollY();
            }
            return 0;
        } else {
            return super.getScrollOffset();
        }
    }

    /**
     * Closes a download in every case. If it was not aborted and chunks arrived, the buffered text
     * becomes mediaData. If it was aborted, the partial data is dropped. The chunk sequence,
     * flags, threshold and downloader are then cleared so the next download starts at chunk 0.
     */
    private void resetDownload() {
        try {
            if (!this.downloadAborted) {
                if ((this.downloader != null) && (this.dataBuffer != null)) {
                    this.mediaData = ByteUtil.toBytes(this.dataBuffer);
                }
            } else {
                this.mediaData = null;
            }
            this.expectedChunk = (char) 65535;
            downloading = false;
            this.dataBuffer = null;
            this.memoryThreshold = 0L;
            this.chunkCount = 0;
            this.downloader = null;
            this.playing = false;
        } catch (final OutOfMemoryError e) {
            App.logError("FileManagerScreen.endFileDownloading");
        }
    }

    /**
     * Marks the camera stopped, drops any snapshot and builds a fresh PhoneFiles bound to the app
     * and the current video control.
     */
    private void resetPlayback() {
        this.cameraStopped = true;
        this.mediaData = null;
        this.previewImage = null;
        this.browser = new PhoneFiles(this);
        this.browser.setApp(super.app);
        this.browser.setVideo(this.videoControl);
    }

    /**
     * Plays the recording, then arms a 5000 ms timeout and shows progress dialog 64. onTimeout and
     * onCancel react to that dialog number in mode 41.
     */
    private void startTimedPlay() {
        this.startAudio();
        this.app.setTimeout(5000L);
        this.app.showProgress(64, this);
    }

    private boolean isItemMode() {
        return this.mode == 10 || this.mode == 11 || this.mode == 12;
    }

    static int getScreenWidth2() {
        return BaseScreen.screenWidth;
    }

    /**
     * Maps a playback failure to feedback. In modes 40 and 42 an IOException and a MediaException
     * each get their own alert, other exceptions get none, and mode 41 shows dialog 7 again.
     */
    private void handleMediaError(final Exception ex) {
        switch (this.mode) {
            case 40:
            case 42: {
                if (ex instanceof IOException) {
                    this.app.showAlert(StringTable.getText((short) 497), true, false);
                    break;
                }
                if (ex instanceof MediaException) {
                    this.app.showAlert(StringTable.getText((short) 495), true, false);
                    break;
                }
                break;
            }
            case 41: {
                if (this.mode == 41) {
                    this.app.showDialog(7, null, StringTable.getText((short) 492), this);
                    break;
                }
                break;
            }
        }
    }

    /**
     * At a root the browser goes to its root list. Elsewhere it opens the parent path "..".
     */
    private void goUp() {
        if (this.browser.isRoot()) {
            this.browser.goToRoot();
            return;
        }
        this.browser.setPath("..");
        this.browser.open();
    }

    static boolean isDownloadingFlag() {
        return MediaAttachmentScreen.downloading;
    }

    public final boolean isCameraMode() {
        return 30 == this.mode;
    }

    /**
     * Synchronized like releasePlayer, so it does not read the shared player while it is being
     * released.
     */
    private synchronized boolean isMediaActive() {
        return player != null || this.videoControl != null;
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    /**
     * Does nothing while the app is busy and then returns the old playing value. Otherwise it
     * builds an AMR player over mediaData, listens for its events (endOfMedia ends playback in
     * playerUpdate) and starts it. A failure clears playing and is reported through
     * handleMediaError.
     */
    private boolean startAudio() {
        if (!this.app.isBusy()) {
            try {
                final ByteArrayInputStream stream = new ByteArrayInputStream(this.mediaData);
                player = Manager.createPlayer(stream, "audio/amr");
                player.realize();
                player.addPlayerListener(this);
                player.start();
                this.playing = true;
            } catch (IOException e1) {
                this.playing = false;
                this.handleMediaError(e1);
            } catch (MediaException e2) {
                this.playing = false;
                this.handleMediaError(e2);
            }
        }
        return this.playing;
    }

    /**
     * Each step's state exceptions are swallowed, so close is still reached when stop or
     * deallocate fails. A null player is ignored.
     */
    public static void closePlayer(final Player player) {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ex) {
            } catch (MediaException ex2) {
            }
            try {
                player.deallocate();
            } catch (IllegalStateException ex3) {
            }
            player.close();
        }
    }

    /**
     * Detaches the listener before closing, so no late event reaches playerUpdate. With b false,
     * leaving the camera also sets mode to -1, while b true keeps mode 30 for the error dialogs
     * that follow. The video control is always dropped.
     */
    public final synchronized void releasePlayer(final boolean b) {
        if (player != null) {
            try {
                player.removePlayerListener(this);
            } catch (Exception ex) {}
            closePlayer(player);
            player = null;
        }
        if (this.mode == 30 && !b) {
            this.mode = -1;
        }
        this.videoControl = null;
    }

    /**
     * Camera failure page: it replaces the hint with a wrapped message and removes the left soft
     * key, and also the right one when the failure came from a capture error.
     */
    private void showError() {
        super.showHint = false;
        final String text = cameraFailed ? StringTable.getText((short) 552) : StringTable.getText((short) 247);
        this.addItem(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, text, super.font));
        if (cameraFailed) {
            this.setRightLabel(null);
        }
        this.setLeftLabel(null);
    }

    private boolean isVoiceMode() {
        return this.mode == 13 || this.mode == 14 || this.mode == 15;
    }

    /**
     * Loaded once. Slot order is image 0, sound 1, video 2, voice 3, which the list icon indexes
     * in onLayoutChanged depend on.
     */
    private void loadIcons() {
        if (this.fileIcons == null) {
            this.fileIcons = new Image[4];
            this.fileIcons[0] = Resources.loadIcon("filesimage");
            this.fileIcons[1] = Resources.loadIcon("filessound");
            this.fileIcons[2] = Resources.loadIcon("filesvideo");
            this.fileIcons[3] = Resources.loadIcon("filesvoice");
        }
    }

    /**
     * A SecurityException in camera mode releases the player but keeps mode 30, so dialog 40 is
     * handled by the camera branch of onCommand. Other exceptions in the upload modes 2/3 only
     * close progress and the browser. In camera mode they show dialog 40 with a different text,
     * and in any other mode an alert. A SecurityException outside the camera gets a non-blocking
     * alert.
     */
    public final void handleException(final Exception ex) {
        if (ex instanceof SecurityException && this.mode == 30) {
            this.releasePlayer(true);
            this.app.showDialog(40, null, StringTable.getText((short) 246), this);
            return;
        }
        if (!(ex instanceof SecurityException)) {
            if (this.mode == 2 || this.mode == 3) {
                this.app.hideProgress();
                if (this.browser != null) {
                    this.browser.close();
                }
                this.app.refreshView();
                return;
            }
            if (this.mode == 30) {
                this.releasePlayer(true);
                this.app.showDialog(40, null, StringTable.getText((short) 230), this);
                return;
            }
            this.app.showAlert(StringTable.getText((short) 226), true, false);
            return;
        }
        this.app.showAlert(StringTable.getText((short) 249), false, false);
    }

    /**
     * Drops the running upload: progress goes away, requestId becomes "0" so its replies no longer
     * match, and the browser is deactivated.
     */
    private void cancelAndClose() {
        this.app.hideProgress();
        this.requestId = "0";
        if (this.browser != null) {
            this.browser.setActive(false);
        }
    }

    public final boolean isNotCameraMode() {
        switch (this.mode) {
            case 30:
                return false;
            default:
                return true;
        }
    }

    /**
     * Back is allowed from the detail pages, the media list and the two pickers.
     */
    public final boolean isBackAllowed() {
        switch (this.mode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
            case 50:
            case 51:
                return true;
            default:
                return false;
        }
    }

    public final boolean handleKeyDown(final int keyCode, final int gameAction) {
        return false;
    }

    public final boolean handleKeyUp(final int keyCode, final int gameAction) {
        return false;
    }

    public final boolean handleKeyRepeat(final int keyCode, final int gameAction) {
        return false;
    }

    public final boolean handlePointer(final int x, final int y) {
        return false;
    }

    /**
     * Sets the two soft key labels for the current mode. Mode 0 has no left label at a top folder,
     * and the list modes show their left label only when entries exist. Unlisted modes keep their
     * labels.
     */
    public final void onMenuRefresh() {
        switch (this.mode) {
            case 0: {
                if (!this.isRoot) {
                    this.setLeftLabel(StringTable.getText((short) 6));
                } else {
                    this.setLeftLabel(null);
                }
                this.setRightLabel(StringTable.getText((short) 8));
                break;
            }
            case 2: {
                this.setLeftLabel(StringTable.getText((short) 51));
                this.setRightLabel(StringTable.getText((short) 8));
                break;
            }
            case 3: {
                this.setLeftLabel(StringTable.getText((short) 40));
                this.setRightLabel(StringTable.getText((short) 8));
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                this.setLeftLabel(null);
                this.setRightLabel(StringTable.getText((short) 6));
                break;
            }
            case 20:
            case 21: {
                if (this.entries != null && this.entries.size() > 0) {
                    this.setLeftLabel(StringTable.getText((short) 15));
                }
                this.setRightLabel(StringTable.getText((short) 6));
                break;
            }
            case 30: {
                this.setLeftLabel(StringTable.getText((short) 63));
                this.setRightLabel(StringTable.getText((short) 6));
                break;
            }
            case 31: {
                if (!App.avatarMode) {
                    this.setLeftLabel(StringTable.getText((short) 51));
                } else {
                    this.setLeftLabel(StringTable.getText((short) 40));
                }
                this.setRightLabel(StringTable.getText((short) 8));
                break;
            }
            case 40: {
                this.setLeftLabel(StringTable.getText((short) 51));
                this.setRightLabel(StringTable.getText((short) 8));
                break;
            }
            case 41: {
                this.setLeftLabel(StringTable.getText((short) 36));
                this.setRightLabel(StringTable.getText((short) 8));
                break;
            }
            case 50: {
                this.setLeftLabel(StringTable.getText((short) 51));
                this.setRightLabel(StringTable.getText((short) 6));
                break;
            }
            case 51: {
                this.setLeftLabel(null);
                this.setRightLabel(StringTable.getText((short) 6));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts an upload of currentItem and picks the progress dialog: 52 for a recorded voice
     * message (mode 40, flagged with its duration), 77 in mode 3 and 51 otherwise. A timestamp
     * becomes requestId so the replies in handleMessage can be matched. In avatar mode only the
     * name, size and request id are sent, without recipients or caption.
     */
    private void submitMedia() {
        // Local value, left at 0 unless this is a voice upload, in which case it takes the
        // recorded length from the field.
        long duration = 0L;
        this.app.fileSize = this.currentItem.size;
        boolean ao = false;
        if (this.mode != 40) {
            if (this.mode != 3) {
                this.app.showProgress(51, this);
                StringTable.resetUploadState();
            } else {
                this.app.showProgress(77, this);
            }
        } else {
            ao = true;
            StringTable.prepareRecording();
            duration = this.duration;
            this.app.showProgress(52, this);
        }
        // Example: at 1700000000123 ms the id is "1700000000123".
        this.requestId = new StringBuffer().append("").append(System.currentTimeMillis()).toString();
        StringTable.getServerConnection().setEventListener(this);

        String nickname = null;
        if (this.captionField != null) {
            nickname = this.captionField.text;
        }

        if (App.avatarMode) {
            App.startAvatarUpload(this.currentItem.itemId, new StringBuffer().append("").append(this.currentItem.size).toString(), this.requestId);
            return;
        }
        App.sendMedia(this.recipients, this.currentItem.itemId, new StringBuffer().append("").append(this.currentItem.size).toString(), nickname, this.requestId, ao, duration);
    }

    /**
     * Forwards currentItem to the checked recipients. The picker is closed first by restoring
     * modeBeforeSelect, then dialog 18 is shown (onCancel ignores that number) and the forward is
     * sent with this screen listening for the forward reply.
     */
    private void sendTo(final int n, final ScreenArea currentItem) {
        final RosterItem[] selectRecipients = this.selectRecipients(n);

        if (currentItem != null) {
            this.mode = this.modeBeforeSelect;
            this.reset();
            this.app.showDialog(18, null, StringTable.getText((short) 279), this);
            StringTable.getServerConnection().setEventListener(this);
            App.forwardMedia(selectRecipients, currentItem.itemId);
        }
    }

    public final boolean canWrap() {
        return this.mode != 31;
    }

    /**
     * Leaves or steps back from the current mode. Avatar mode is cleared first on every call.
     * Camera (30, while running) and snapshot preview (31) break out to the common tail below. The
     * other modes return from inside the switch.
     */
    public final void onOptionKey() {
        App.avatarMode = false;
        switch (this.mode) {
            case 0:
            case 2:
            case 3: {
                if (this.browser != null) {
                    this.browser.close();
                }
                // An entry through an alias (singleMode) goes to the root. Otherwise returnTarget
                // 1 opens section 2 and any other value pops one screen.
                if (!this.singleMode) {
                    switch (this.returnTarget) {
                        case 1: {
                            this.app.openSection(2);
                            return;
                        }
                        default: {
                            this.app.popScreen();
                            return;
                        }
                    }
                }
                this.app.popToRoot();
                return;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                this.returnToList();
                return;
            }
            case 20:
            case 21: {
                if (this.singleMode) {
                    this.app.popToRoot();
                    return;
                }
                // Going back from the media list shows the type picker (51) instead of leaving.
                this.mode = 51;
                this.reset();
                return;
            }
            case 30: {
                // A stopped camera ignores the key, and a running one falls through to release the
                // player and leave.
                if (!this.cameraStopped) {
                    break;
                }
                return;
            }
            case 31: {
                break;
            }
            case 40:
            case 41: {
                switch (this.returnTarget) {
                    case 1: {
                        this.app.openSection(2);
                        return;
                    }
                    default: {
                        this.app.popScreen();
                        return;
                    }
                }
            }
            case 50: {
                this.mode = this.modeBeforeSelect;
                this.reset();
                return;
            }
            case 51: {
                this.app.popScreen();
                return;
            }
            default:
                return;
        }
        // Common tail for 30 and 31: the player is released with mode reset to -1, the screen is
        // left like the branch above, and the snapshot bytes and image are dropped.
        App.refreshPending = true;
        this.releasePlayer(false);
        if (!this.singleMode) {
            switch (this.returnTarget) {
                case 1: {
                    this.app.openSection(2);
                    break;
                }
                default: {
                    this.app.popScreen();
                    break;
                }
            }
        } else {
            this.app.popToRoot();
        }
        this.mediaData = null;
        this.previewImage = null;
    }

    /**
     * Builds the checked recipients in list order. n must equal the checked count, and callers
     * pass getCheckedCount. Example: states {true, false, true} with n 2 give {recipients[0],
     * recipients[2]}.
     */
    private RosterItem[] selectRecipients(final int n) {
        int count = 0;
        final boolean[] selectedStates = this.recipientList.getCheckedStates();
        final RosterItem[] array = new RosterItem[n];
        for (int i = 0; i < selectedStates.length; i++) {
            if (selectedStates[i]) {
                array[count] = this.recipients[i];
                count++;
            }
        }
        return array;
    }

    /**
     * Leaves a detail page. Pages opened from the list (10, 13) go back to the saved list and mode
     * if it still has entries. An emptied list clears the item and pops the screen. Pages 11/14
     * show menu 8 when returnCode is -1, or else return to returnScreen. Pages 12/15 pop. Other
     * modes are untouched.
     */
    private void returnToList() {
        final int mode = this.mode;
        if (mode == 10 || mode == 13)
        {
            this.entries = this.savedEntries;
            if (this.entries != null && this.entries.size() > 0)
            {
                this.mode = this.previousMode;
                this.reset();
                return;
            }
            this.currentItem = null;
            this.entries = null;
        }
        else if (mode == 11 || mode == 14)
        {
            if (this.returnCode == -1)
            {
                this.app.showMenu(8);
                return;
            }
            this.app.showReturn(this.returnCode, this.returnScreen);
            return;
        }
        else if (mode != 12 && mode != 15)
        {
            return;
        }
        this.app.popScreen();
    }

    /**
     * Plays a downloaded voice message in mode 42 while showing dialog 66 for the sender. The mode
     * it came from is kept locally and restored if the player cannot start. PlaybackProgressTask
     * starts only after expectedSize is set. Without data the page is rebuilt through
     * resetPreview. A call while already playing is ignored.
     */
    private void playAudio() {
        if (!this.playing) {
            final int mode = this.mode;
            this.mode = 42;
            if (this.mediaData != null) {
                if (this.startAudio()) {
                    final Contact contact = new Contact(String.valueOf(this.currentItem.name), this.currentItem.getDisplayName(), null, null, 0, null);
                    this.app.showDialog(66, contact, null, this);
                    this.expectedSize = this.currentItem.duration;
                    this.timerThread = new PlaybackProgressTask(this);
                    this.timerThread.start();
                    return;
                }
                this.mode = mode;
                return;
            }
            this.resetPreview();
            this.app.refreshView();
        }
    }

    /**
     * Any running player or viewfinder is ended the same way as the option key.
     */
    public final void stopIfActive() {
        if (this.isMediaActive()) {
            this.onOptionKey();
        }
    }

    /**
     * Receives snapshot bytes from the viewfinder. It hides the video, stops the shared player if
     * it is in the STARTED state (400), and switches to preview mode 31.
     */
    public final void setMediaData(final byte[] mediaData) {
        this.videoControl.setVisible(false);
        if (player.getState() == 400) {
            try {
                player.stop();
            } catch (MediaException ex) {}
        }
        this.mode = 31;
        this.mediaData = mediaData;
        if (this.mediaData != null) {
            this.previewImage = Image.createImage(this.mediaData, 0, this.mediaData.length);
            // An image narrower than the screen minus 22 pixels is shown as is. For example, on a
            // 240-pixel screen a width of 217 is shown directly and 218 goes to the worker.
            if (this.previewImage.getWidth() < BaseScreen.screenWidth - 5 - 1 - 16) {
                this.reset();
                this.releasePlayer(false);
                return;
            }
            // snapshot too wide for the screen: process it on a worker thread
            this.app.showDialog(38, null, StringTable.getText((short) 248), this);
            final Thread snapshotThread = new SnapshotThread(this);
            snapshotThread.start();
            try {
                // Blocks the caller until the worker ends, so the player is released only after
                // the snapshot is processed.
                snapshotThread.join();
            } catch (InterruptedException ex2) {}
        } else {
            this.reset();
            this.app.refreshView();
        }
        this.releasePlayer(false);
    }

    /**
     * Items of 5 MiB (5,242,880 bytes) or more are refused with dialog 2. Smaller ones open the
     * upload confirmation, which is mode 3 in avatar mode and mode 2 otherwise.
     */
    public final void openItem(final ScreenArea currentItem) {
        if (currentItem.size < 5242880L) {
            this.currentItem = currentItem;
            if (App.avatarMode) {
                this.mode = 3;
            } else {
                this.mode = 2;
            }
            this.reset();
            this.app.refreshView();
            return;
        }
        this.app.showDialog(2, null, StringTable.getText((short) 698), this);
    }

    /**
     * Stops and closes the shared player and clears playing. A MediaException from stop skips the
     * rest, so the player is then left set.
     */
    public final void layoutSoftKeys() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
                this.playing = false;
            }
        } catch (MediaException ex) {}
    }

    /**
     * Shows a folder listing. Code 3 marks it as a top folder, without the ".." row.
     */
    public final void onFolderChosen(final int n, final Vector entries) {
        final boolean b = n == 3;
        this.mode = 0;
        this.entries = entries;
        if (b) {
            this.isRoot = true;
        } else {
            this.isRoot = false;
        }
        this.reset();
        this.app.refreshView();
    }

    /**
     * Dispatches server traffic by type: 2 carries download pushes, 3 results and 4 errors. Each
     * branch that expects a further message first registers this screen again as event listener.
     */
    public final void handleMessage(final ResponseData responseData, final int n) {
        switch (n) {
            case 2: {
                // Every push replaces downloadId, so a cancel names the latest exchange. Once
                // aborted, further pushes are ignored.
                this.downloadId = responseData.getAttribute("id");
                if (this.downloadAborted) {
                    break;
                }
                // The size reply starts the waiting DownloadTask and sets the memory threshold,
                // then the push is acknowledged.
                if (App.isSizeReply(responseData)) {
                    this.memoryThreshold = App.parseSize(responseData);
                    this.downloader.start();
                    StringTable.getServerConnection().setEventListener(this);
                    App.acknowledge(responseData.getAttribute("id"));
                    return;
                }
                if (App.isErrorReply(responseData)) {
                    StringTable.getServerConnection().setEventListener(this);
                    App.setChunkState(responseData.getAttribute("id"), false);
                    return;
                }
                if (App.isChunkReply(responseData)) {
                    final char parseChunkChar = App.parseChunkChar(responseData);
                    Runtime.getRuntime().gc();

                    // keep at least twice the expected size free before buffering another chunk
                    boolean b;
                    // Example: threshold 100000 and 150000 bytes free give 15,000,000 ≤
                    // 20,000,000, so the chunk is refused and the download aborted with dialog 69.
                    // With 250000 free the chunk is kept.
                    if (Runtime.getRuntime().freeMemory() * 100L <= 200L * this.memoryThreshold) {
                        b = false;
                    } else {
                        b = true;
                    }

                    if (b) {
                        StringTable.getServerConnection().setEventListener(this);
                        // Only the next chunk in sequence is accepted. A gap or repeat drops
                        // everything and reports the abort with dialog 68.
                        if (parseChunkChar == (char) (this.expectedChunk + 1)) {
                            this.expectedChunk = parseChunkChar;
                            if (this.dataBuffer == null) {
                                this.dataBuffer = new StringBuffer(new String(ByteUtil.decode(App.getChunkData(responseData))));
                            } else {
                                this.dataBuffer.append(new String(ByteUtil.decode(App.getChunkData(responseData))));
                            }
                        } else {
                            this.downloadAborted = true;
                            this.resetDownload();
                            this.app.showProgress(68, this);
                            App.setDownloadState(responseData.getAttribute("id"), true);
                        }
                        // After an abort, resetDownload has cleared downloading and the
                        // downloader, so only an accepted chunk wakes the task and reports the
                        // chunk state.
                        if (downloading) {
                            synchronized (this.downloader) {
                                this.downloader.notify();
                                App.setDownloadState(responseData.getAttribute("id"), false);
                                return;
                            }
                        }
                        break;
                    }
                    this.downloadAborted = true;
                    this.resetDownload();
                    this.app.showProgress(69, this);
                    App.setDownloadState(responseData.getAttribute("id"), true);
                    return;
                }
                // The end reply turns the buffer into mediaData and starts playback at once.
                if (App.isEndReply(responseData)) {
                    this.resetDownload();
                    this.playAudio();
                    StringTable.getServerConnection().setEventListener(this);
                    App.setPendingState(responseData.getAttribute("id"), false);
                    return;
                }
                break;
            }
            case 3: {
                String sourceId;
                // A delete sent from the list or a detail page is answered here, before any other
                // reply type is examined.
                if (this.deleting) {
                    // the store's answer to the delete: the deleting dialog (79, no keys) leaves the list
                    this.deleting = false;
                    this.app.closeDialog();
                    this.app.refreshView();
                    return;
                }
                // The first upload result for the current requestId triggers the notify step,
                // using the "avatar" folder type in avatar mode and "saf" otherwise.
                if (App.isFolderReply(responseData)) {
                    sourceId = App.getSourceId(responseData);
                    if (this.requestId.equals(sourceId)) {
                        String folderType = "saf";
                        StringTable.getServerConnection().setEventListener(this);
                        if (App.avatarMode) {
                            folderType = "avatar";
                        }
                        App.notifyMedia(folderType, this.requestId);
                        return;
                    }
                } else if (App.isSendReply(responseData)) {
                    sourceId = App.getSourceId(responseData);
                    if (this.requestId.equals(sourceId)) {
                        this.app.showRecipients(this.requestId, this.recipients);
                        if (this.browser == null) {
                            this.browser = new PhoneFiles(this);
                        }
                        this.browser.setApp(super.app);
                        if (this.mode == 2 || this.mode == 3) {
                            this.browser.enableSave();
                        }
                        if (this.mode == 31) {
                            this.browser.setData(this.mediaData);
                        }
                        if (this.mode == 40) {
                            this.browser.setData(this.mediaData);
                            return;
                        }
                    }
                } else if (App.isNotifyReply(responseData)) {
                    this.app.showLoading();
                    return;
                } else if (App.isGroupReply(responseData)) {
                    if (!this.singleMode) {
                        this.app.popScreen();
                    } else {
                        this.app.popToRoot();
                    }
                    this.app.refreshView();
                    if (!App.avatarMode) {
                        String jid = "group";
                        String displayName;
                        // recipients must hold at least one entry here, and a length of 0 would
                        // reach index 0.
                        if (this.recipients.length <= 1) {
                            jid = this.recipients[0].bareJid;
                            displayName = this.recipients[0].getDisplayName();
                        } else {
                            displayName = StringTable.getText((short) 200);
                        }

                        final App contact = new App(0, jid, displayName, null, true);
                        if (this.mode != 40) {
                            String s = StringTable.format((short) 384, this.currentItem.itemId);
                            if (this.captionField != null && this.captionField.text != null && this.captionField.text.trim().length() > 0) {
                                final String trim = this.captionField.text.trim();
                                s = new StringBuffer().append(s).append("\n\n").append(StringTable.format((short) 385, trim)).toString();
                            }
                            StringTable.storeMessage(2, contact, s);
                            this.app.showAlert(StringTable.getText((short) 240), false, false);
                            return;
                        }
                        StringTable.storeMessage(2, contact, StringTable.format((short) 386, TextUtil.toSeconds(this.duration)));
                        this.app.showAlert(StringTable.getText((short) 506), false, false);
                        return;
                    }
                    App.avatarMode = false;
                    StringTable.refreshAvatar();
                    return;
                } else if (App.isPathReply(responseData)) {
                    // The path from the reply is given to the app, which handles dialog 53 itself.
                    final String sourcePath = App.getSourcePath(responseData);
                    this.app.pendingPath = sourcePath;
                    this.app.showDialog(53, null, StringTable.getText((short) 270), this.app);
                    return;
                } else if (App.isSendErrorReply(responseData)) {
                    this.app.closeDialog();
                    this.app.showAlert(StringTable.getText((short) 276), false, false);
                    return;
                } else if (App.isForwardReply(responseData)) {
                    this.app.closeDialog();
                    if (this.isItemMode()) {
                        this.returnToList();
                    }
                    final RosterItem[] selectRecipients = this.selectRecipients(this.recipientList.getCheckedCount());
                    String jid = "group";
                    String displayName;
                    if (selectRecipients.length <= 1) {
                        jid = selectRecipients[0].bareJid;
                        displayName = selectRecipients[0].getDisplayName();
                    } else {
                        displayName = StringTable.getText((short) 200);
                    }
                    StringTable.storeMessage(2, new App(0, jid, displayName, null, true), StringTable.format((short) 384, this.currentItem.fileName));
                    this.app.showAlert(StringTable.getText((short) 280), false, false);
                    return;
                }
                break;
            }
            // Every error clears avatar mode. An error while a delete is pending only ends the
            // deleting dialog with an alert.
            case 4: {
                App.avatarMode = false;
                if (this.deleting) {
                    this.deleting = false;
                    this.app.closeDialog();
                    this.app.showAlert(StringTable.getText((short) 647), true, false);
                    return;
                }
                // A cancel reply leaves the upload screens (modes 2/3 and 40) before showing the
                // alert and closing progress.
                if (App.isCancelReply(responseData)) {
                    final String text = StringTable.getText((short) 647);
                    if (this.mode == 2 || this.mode == 3) {
                        if (!this.singleMode) {
                            this.app.popScreen();
                        } else {
                            this.app.popToRoot();
                        }
                    }
                    if (this.mode == 40) {
                        this.app.popScreen();
                    }
                    this.app.showAlert(text, true, false);
                    this.app.hideProgress();
                    return;
                }
                // Only error codes 10 and 1 end a download and leave the detail page. Other codes
                // are ignored.
                if (App.getErrorCode(((Packet) responseData).getIq()) != 10 && App.getErrorCode(((Packet) responseData).getIq()) != 1) {
                    break;
                }
                this.resetDownload();
                this.returnToList();
                final String text2 = StringTable.getText((short) 647);
                this.app.showAlert(text2, true, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Acts on the highlighted row or the pressed link, depending on the mode.
     */
    public final void onClearKey() {
        if (this.mode == 0) {
            // In the listing, row 0 is ".." when not at a top folder, so entry i is at row i + 1.
            // At a top folder the entry's folder is opened. Elsewhere its folder plus its itemId
            // is opened.
            this.app.showDialog(38, null, StringTable.getText((short) 293), this.app);
            final int index = super.focusedIndex;
            if (!this.isRoot && index == 0) {
                this.goUp();
                return;
            }
            String s;
            if (!this.isRoot) {
                final ScreenArea chatHistEntry = (ScreenArea) this.entries.elementAt(index - 1);
                final String itemId = chatHistEntry.itemId;
                s = new StringBuffer().append(chatHistEntry.folder).append(itemId).toString();
            } else {
                final ScreenArea chatHistEntry2 = (ScreenArea) this.entries.elementAt(index);
                final String itemId2 = chatHistEntry2.itemId;
                s = chatHistEntry2.folder;
            }
            if (this.browser == null) {
                this.browser = new PhoneFiles(this);
            }
            this.browser.setPath(s);
            this.browser.open();
            return;
        }
        if (this.mode == 20 || this.mode == 21) {
            if (this.list != null && this.entries != null && this.entries.size() > 0) {
                // Opening an item saves the list, mode and item so returnToList and the rebuilt
                // list can come back to it, and marks its notification read. A voice message opens
                // page 13, anything else page 10.
                this.selectedIndex = this.list.getSelectedIndex();
                if (this.selectedIndex != -1) {
                    this.currentItem = (ScreenArea) this.entries.elementAt(this.selectedIndex);
                    StringTable.markNotificationRead(6, (String) this.currentItem.statusText, true);
                    this.previousMode = this.mode;
                    this.savedEntries = this.entries;
                    this.lastItem = this.currentItem;
                    if (this.currentItem.mediaType != null && this.currentItem.mediaType.equals("voicemessage")) {
                        this.mode = 13;
                    } else {
                        this.mode = 10;
                    }
                    this.reset();
                    return;
                }
            }
            return;
        }
        // Same as the select key in the camera, and only while the hint is shown.
        if (this.mode == 30 && super.showHint) {
            if (super.leftLabel != null && !this.cameraStopped) {
                this.resetPlayback();
            }
            App.refreshPending = true;
            return;
        }
        if (this.mode == 40) {
            // Play the recording with dialog 60 open and a timeout equal to its length, or start
            // recording again.
            if (this.primaryCmd != null && this.primaryCmd.isPressed()) {
                this.startAudio();
                final Contact contact = Contact.fromRecipients(this.recipients);
                this.app.setTimeout(this.duration);
                this.app.showDialog(60, contact, null, this);
                return;
            }
            if (this.secondaryCmd != null && this.secondaryCmd.isPressed()) {
                this.app.restartRecording();
                return;
            }
        } else if (this.mode == 41) {
            if (this.primaryCmd != null && this.primaryCmd.isPressed()) {
                this.startTimedPlay();
                return;
            }
        } else if (this.mode == 51) {
            if (this.typeList != null) {
                // Row order matches the icon table built in onLayoutChanged: all, voice message,
                // audio, video, image. The chosen filter is stored on the app before the list is
                // requested.
                switch (this.typeList.getSelectedIndex()) {
                    case 0: {
                        super.app.mediaFilter = "all";
                        super.app.requestMyFiles((PromptListener) this);
                        return;
                    }
                    case 1: {
                        super.app.mediaFilter = "voicemessage";
                        super.app.requestMyFiles((PromptListener) this);
                        return;
                    }
                    case 2: {
                        super.app.mediaFilter = "audio";
                        super.app.requestMyFiles((PromptListener) this);
                        return;
                    }
                    case 3: {
                        super.app.mediaFilter = "video";
                        super.app.requestMyFiles((PromptListener) this);
                        return;
                    }
                    case 4: {
                        super.app.mediaFilter = "image";
                        super.app.requestMyFiles((PromptListener) this);
                        return;
                    }
                    default: {
                        break;
                    }
                }
            }
        } else if (this.isItemMode()) {
            // Save leaves the page first and then sends the save request. Delete asks for
            // confirmation through dialog 7, which reaches onCommand. Forward loads the available
            // roster items and opens the picker, remembering this page's mode.
            if (this.saveCmd != null && this.saveCmd.isPressed()) {
                this.returnToList();
                this.app.showDialog(1, null, StringTable.getText((short) 278), this);
                StringTable.getServerConnection().setEventListener(this);
                App.saveMedia(this.currentItem.itemId);
                return;
            }
            if (this.deleteCmd != null && this.deleteCmd.isPressed()) {
                this.app.showDialog(7, null, StringTable.format((short) 268, this.currentItem.fileName), this);
                return;
            }
            if (this.forwardCmd != null && this.forwardCmd.isPressed()) {
                this.recipients = StringTable.getRosterGroup().getAvailableItems();
                this.modeBeforeSelect = this.mode;
                this.mode = 50;
                this.reset();
            }
        } else if (this.isVoiceMode()) {
            // Cached data plays at once. Otherwise a download starts: state is cleared, progress
            // 67 is shown (cancelling it aborts, see onCancel) and a DownloadTask is created that
            // waits for the size reply.
            if (this.playCmd != null && this.playCmd.isPressed()) {
                if (this.mediaData != null) {
                    this.playAudio();
                    return;
                }
                this.resetDownload();
                super.app.showProgress(67, this);
                downloading = true;
                this.downloadAborted = false;
                this.downloader = new DownloadTask(this);
                StringTable.getServerConnection().setEventListener(this);
                App.startDownload(this.currentItem.itemId);
                return;
            }
            if (this.sendCmd != null && this.sendCmd.isPressed()) {
                // Shows confirmation dialog 7 built from the sender's name and nickname, the same
                // dialog the list gives a voice message.
                final String[] array = {this.currentItem.name, this.currentItem.nickname};
                super.app.showDialog(7, null, StringTable.format((short) 494, array), this);
                return;
            }
        }
    }

    /**
     * Confirms the action of the current mode.
     */
    public final void onSelectKey() {
        switch (this.mode) {
            case 0: {
                // In a listing that is not a top folder, the select key goes to the parent folder.
                if (!this.isRoot) {
                    this.goUp();
                    return;
                }
                break;
            }
            case 2:
            case 3: {
                this.submitMedia();
                break;
            }
            case 20:
            case 21: {
                // Asks for confirmation of the highlighted entry with dialog 7. A voice message is
                // named by sender and nickname, other items by file name.
                if (this.list != null) {
                    final int selectedIndex = this.list.getSelectedIndex();
                    if (this.entries != null && this.entries.size() > 0 && selectedIndex != -1) {
                        final ScreenArea currentItem = (ScreenArea) this.entries.elementAt(selectedIndex);
                        if (currentItem.mediaType.equals("voicemessage")) {
                            final String[] names = {currentItem.name, currentItem.nickname};
                            this.app.showDialog(7, null, StringTable.format((short) 494, names), this);
                            return;
                        }
                        this.app.showDialog(7, null, StringTable.format((short) 268, currentItem.fileName), this);
                        return;
                    }
                }
                break;
            }
            case 30: {
                if (super.leftLabel != null && !this.cameraStopped) {
                    this.resetPlayback();
                }
                App.refreshPending = true;
                return;
            }
            case 31: {
                // The name field must be non-blank plain text unless in avatar mode, where the
                // name stays "NIM" plus the current milliseconds and no caption is sent. The
                // extension comes from the saved snapshot encoding, or from the device default
                // when none is set.
                App.refreshPending = true;
                String name = new StringBuffer().append("NIM").append(System.currentTimeMillis()).toString();
                String nickname = null;
                if (!App.avatarMode) {
                    if (TextUtil.isBlank(this.nameField.text)) {
                        this.app.showAlert(StringTable.getText((short) 237), true, false);
                        return;
                    }
                    if (!TextUtil.isPlainText(this.nameField.text)) {
                        this.app.showAlert(StringTable.getText((short) 238), true, false);
                        return;
                    }
                    name = this.nameField.text;
                    nickname = this.captionField.text;
                }
                final String preferredFormat = StringTable.getSettings().snapshotEncoding;
                String extension;
                if (preferredFormat != null && !preferredFormat.equals("")) {
                    extension = Resources.getImageExtension(preferredFormat);
                } else {
                    if (StringTable.getSettings().useDefaultFormat) {
                        Resources.getSnapshotEncoding();
                    }
                    extension = Resources.getImageExtension(Resources.getSnapshotEncoding());
                }
                final String fileName = new StringBuffer().append(name).append(".").append(extension).toString();
                // The item is built from the snapshot bytes, with their length as a decimal size
                // string, and temporary files are cleared before the upload starts.
                this.currentItem = new ScreenArea(fileName, false, null, new StringBuffer().append("").append(this.mediaData.length).toString(), nickname);
                StringTable.clearTempFiles();
                this.submitMedia();
                this.previewImage = null;
                return;
            }
            case 40: {
                // Example name at 1700000000123 ms: "VM1700000000123J.amr".
                final String fileName = new StringBuffer().append("VM").append(System.currentTimeMillis()).append("J.amr").toString();
                this.currentItem = new ScreenArea(fileName, false, null, new StringBuffer().append("").append(this.mediaData.length).toString(), null);
                this.submitMedia();
                return;
            }
            case 41: {
                this.startTimedPlay();
                return;
            }
            case 50: {
                // At least one recipient must be checked. A detail page forwards its own item,
                // while the list forwards the entry highlighted there.
                if (this.recipientList != null) {
                    final int n = this.recipientList.getCheckedCount();
                    if (n == 0) {
                        this.app.showAlert(StringTable.getText((short) 202), true, false);
                        return;
                    }
                    if (this.modeBeforeSelect == 10 || this.modeBeforeSelect == 11 || this.modeBeforeSelect == 12) {
                        this.sendTo(n, this.currentItem);
                        return;
                    }
                    if (this.list != null) {
                        final int selectedIndex = this.list.getSelectedIndex();
                        if (this.entries != null && this.entries.size() > 0 && selectedIndex != -1) {
                            this.sendTo(n, (ScreenArea) this.entries.elementAt(selectedIndex));
                            return;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Labels are set first, then items are added for the mode. The row order here is what the key
     * handlers index into.
     */
    public final void onLayoutChanged() {
        this.onMenuRefresh();
        switch (this.mode) {
            case 0: {
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 334)));
                if (!this.isRoot) {
                    // The ".." row comes first, which is the one-row shift onClearKey accounts
                    // for.
                    this.addItem(new CheckItem(0, 20, 1, 0, 2, 2, this, super.font, null, null, null, ".."));
                }
                if (this.entries != null) {
                    for (int i = 0; i < this.entries.size(); i++) {
                        final ScreenArea entry = (ScreenArea) this.entries.elementAt(i);
                        this.addItem(new CheckItem(0, 20, 1, 0, 2, 2, this, super.font, null, null, null, entry.itemId));
                    }
                }
                break;
            }
            case 2: {
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 532)));
                this.addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, StringTable.format((short) 235, this.currentItem.itemId), super.font));
                // Size is shown in whole KiB by integer division, so 1536 bytes shows 1 and 800
                // bytes shows 0.
                final String sizeText = Long.toString(this.currentItem.size / 1024);
                this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, StringTable.format((short) 239, sizeText), super.font));
                this.addItem(new WrappedTextItem(0, 20, 8, 0, 2, 2, this, StringTable.getText((short) 229), super.font));
                this.captionField = new TextInputField(0, 20, 4, 0, 2, 2, this, super.font, 524288, 200, StringTable.getText((short) 228));
                this.addItem(this.captionField);
                this.addItem(new WrappedTextItem(0, 20, 8, 2, 2, 2, this, StringTable.getText((short) 256), super.font));
                return;
            }
            case 3: {
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 558)));
                this.addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, StringTable.format((short) 235, this.currentItem.itemId), super.font));
                final String sizeText = Long.toString(this.currentItem.size / 1024);
                this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, StringTable.format((short) 239, sizeText), super.font));
                return;
            }
            case 10:
            case 11:
            case 12: {
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 526)));
                String sender = "";
                if (!TextUtil.isBlank(this.currentItem.name)) {
                    sender = this.currentItem.getDisplayName();
                }
                if (sender != null) {
                    if (sender.equals("")) {
                        sender = "";
                    }
                } else {
                    sender = "";
                }
                // Modes 11 and 12 always show the sender line through format 234. Mode 10 shows a
                // prefixed sender line only when a name exists, and without one it moves its top
                // margin to the file name line.
                int topMargin = 0;
                if (this.mode != 11 && this.mode != 12) {
                    if (!sender.equals("")) {
                        this.addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this,
                                new StringBuffer().append(StringTable.getText((short) 243)).append(" ").append(sender).toString(),
                                super.font));
                    } else {
                        topMargin = 6;
                    }
                } else {
                    this.addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, StringTable.format((short) 234, sender), super.font));
                }
                this.addItem(new WrappedTextItem(0, 20, topMargin, 0, 2, 2, this, StringTable.format((short) 235, this.currentItem.fileName), super.font));
                final String sizeText = Long.toString(this.currentItem.size / 1024);
                this.addItem(new WrappedTextItem(0, 20, 0, 0, 2, 2, this, StringTable.format((short) 239, sizeText), super.font));
                if (this.currentItem.caption != null && !this.currentItem.caption.equals("")) {
                    this.addItem(new WrappedTextItem(0, 20, 0, 0, 2, 2, this,
                            new StringBuffer().append(StringTable.getText((short) 228)).append(": ").append(this.currentItem.caption).toString(),
                            super.font));
                }
                this.saveCmd = new CheckItem(0, 20, 4, 0, 4, 2, this, Resources.getFont(super.font.getFace(), 4, super.font.getSize()), null, null,
                        null, StringTable.getText((short) 331));
                this.saveCmd.asLink = true;
                this.addItem(this.saveCmd);
                this.forwardCmd = new CheckItem(0, 20, 0, 0, 4, 2, this, Resources.getFont(super.font.getFace(), 4, super.font.getSize()), null, null,
                        null, StringTable.getText((short) 335));
                this.forwardCmd.asLink = true;
                this.addItem(this.forwardCmd);
                this.deleteCmd = new CheckItem(0, 20, 0, 0, 4, 2, this, Resources.getFont(super.font.getFace(), 4, super.font.getSize()), null, null,
                        null, StringTable.getText((short) 325));
                this.deleteCmd.asLink = true;
                this.addItem(this.deleteCmd);
                this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, StringTable.getText((short) 255), super.font));
                return;
            }
            case 13:
            case 14:
            case 15: {
                // Recorded so resetPreview returns to this page after playback.
                this.savedMode = this.mode;
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 527)));
                String sender = "";
                if (!TextUtil.isBlank(this.currentItem.name)) {
                    sender = this.currentItem.getDisplayName();
                }
                if (sender != null) {
                    if (sender.equals("")) {
                        sender = "";
                    }
                } else {
                    sender = "";
                }
                int topMargin = 0;
                if (!sender.equals("")) {
                    this.addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this,
                            new StringBuffer().append(StringTable.getText((short) 243)).append(" ").append(sender).toString(), super.font));
                } else {
                    topMargin = 6;
                }
                final String durationText = String.valueOf(this.currentItem.duration);
                this.addItem(new WrappedTextItem(0, 20, topMargin, 0, 2, 2, this, StringTable.format((short) 233, durationText), super.font));
                this.addItem(new WrappedTextItem(0, 20, 0, 0, 2, 2, this, StringTable.format((short) 231, this.currentItem.nickname), super.font));
                if (this.currentItem.caption != null && !this.currentItem.caption.equals("")) {
                    this.addItem(new WrappedTextItem(0, 20, 0, 0, 2, 2, this,
                            new StringBuffer().append(StringTable.getText((short) 228)).append(": ").append(this.currentItem.caption).toString(),
                            super.font));
                }
                // The play link's text changes once the message bytes are cached.
                String playText = StringTable.getText((short) 330);
                if (this.mediaData != null) {
                    playText = StringTable.getText((short) 352);
                }
                this.playCmd = new CheckItem(0, 20, 4, 0, 4, 2, this, Resources.getFont(super.font.getFace(), 4, super.font.getSize()), null, null,
                        null, playText);
                this.playCmd.asLink = true;
                this.addItem(this.playCmd);
                this.sendCmd = new CheckItem(0, 20, 0, 0, 4, 2, this, Resources.getFont(super.font.getFace(), 4, super.font.getSize()), null, null,
                        null, StringTable.getText((short) 325));
                this.sendCmd.asLink = true;
                this.addItem(this.sendCmd);
                this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, StringTable.getText((short) 255), super.font));
                return;
            }
            case 20:
            case 21: {
                // Cached voice bytes belong to the last opened item, so they are dropped whenever
                // the list is rebuilt.
                this.mediaData = null;
                if (this.entries != null) {
                    this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 530)));
                    if (this.fileIcons == null) {
                        this.loadIcons();
                    }
                    // Each row gets a detail line (sender, plus length and nickname for voice
                    // messages), an optional caption subtitle and an icon index into fileIcons.
                    final String[] details = new String[this.entries.size()];
                    final String[] captions = new String[this.entries.size()];
                    int lastIndex = -1;
                    final int[] iconIndexes = new int[this.entries.size()];
                    for (int i = 0; i < this.entries.size(); i++) {
                        final ScreenArea entry = (ScreenArea) this.entries.elementAt(i);
                        if (entry != null) {
                            String detail = "";
                            if (entry.name != null && !entry.name.equals("")) {
                                detail = entry.getDisplayName();
                                if (!TextUtil.isBlank(detail)) {
                                    detail = new StringBuffer().append(StringTable.getText((short) 243)).append(" ").append(detail).toString();
                                }
                            }
                            if (entry.mediaType != null && entry.mediaType.equals("voicemessage")) {
                                detail = new StringBuffer().append(detail).append("\n").append(entry.duration).append(" s - ")
                                        .append(entry.nickname).toString();
                            }
                            details[i] = detail;
                            if (entry.caption != null) {
                                captions[i] = new StringBuffer().append(StringTable.getText((short) 228)).append(": ").append(entry.caption)
                                        .toString();
                            }
                            // icon slots: 0 image, 1 sound, 2 video, 3 voice
                            int icon = -1;
                            final String mediaType = entry.mediaType != null ? entry.mediaType : "";
                            if (mediaType.equals("audio")) {
                                icon = 1;
                            } else if (mediaType.equals("image")) {
                                icon = 0;
                            } else if (mediaType.equals("video")) {
                                icon = 2;
                            } else if (mediaType.equals("voicemessage")) {
                                icon = 3;
                            }
                            iconIndexes[i] = icon;
                            // Remembers which row holds the item opened last, so the rebuilt list
                            // selects it again.
                            if (this.lastItem != null && entry.itemId.compareTo(this.lastItem.itemId) == 0) {
                                lastIndex = i;
                            }
                        }
                    }
                    this.list = new CheckList(BaseScreen.screenWidth, super.viewHeight, 2, this, Resources.loadIcon("file"), this.fileIcons, iconIndexes, super.font);
                    this.list.setSubtitles(captions);
                    this.list.setItems(details);
                    this.addItem(this.list);
                    if (lastIndex != -1) {
                        this.list.setSelectedIndex(lastIndex);
                        this.list.ensureVisible();
                    }
                    // The hint shows only when the list has rows.
                    super.showHint = captions.length > 0;
                    return;
                }
                break;
            }
            case 30: {
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 533)));
                // The viewfinder prefers an image capture player and falls back to video capture.
                // If neither gives a VideoControl, it either starts one retry thread after an
                // earlier capture error or shows the error page.
                this.cameraStopped = false;
                try {
                    try {
                        player = Manager.createPlayer("capture://image");
                        player.realize();
                    } catch (Exception ex) {
                        closePlayer(player);
                        player = createVideoPlayer();
                    } finally {
                        // fall back to the video capture locator
                        if (player == null && (player = createVideoPlayer()) == null) {
                            closePlayer(player);
                            player = null;
                        }
                    }
                    if (player != null) {
                        player.addPlayerListener(this);
                        try {
                            this.videoControl = (VideoControl) player.getControl("VideoControl");
                        } catch (Exception ex) {
                            this.videoControl = null;
                            try {
                                player.removePlayerListener(this);
                            } catch (Exception ex2) {}
                            closePlayer(player);
                            player = null;
                        }
                    } else {
                        this.videoControl = null;
                        closePlayer(player);
                        player = null;
                    }
                    if (this.videoControl == null && cameraFailed) {
                        new CameraRetryThread(this).start();
                        cameraFailed = false;
                        return;
                    }
                    if (this.videoControl == null) {
                        this.showError();
                        return;
                    }
                    this.app.prepareCamera();
                    // Mode 1 is VideoControl.USE_DIRECT_VIDEO, drawn on the app canvas.
                    this.videoControl.initDisplayMode(1, App.getCanvas());
                    App.refreshPending = false;
                    final int sourceWidth = this.videoControl.getSourceWidth();
                    final int sourceHeight = this.videoControl.getSourceHeight();
                    try {
                        // scale factors in thousandths; shrink only when the source exceeds the view
                        final int widthScale = (BaseScreen.screenWidth - 16) * 1000 / sourceWidth;
                        final int heightScale = (super.viewHeight - 16) * 1000 / sourceHeight;
                        // The source is shrunk only when it is larger than the view less 16
                        // pixels, using the smaller factor to keep the aspect. Example: 640x480 on
                        // a 240x280 view gives factors 350 and 550, so the display is 224x168.
                        if (widthScale < 1000 || heightScale < 1000) {
                            if (widthScale < heightScale) {
                                this.videoControl.setDisplaySize(sourceWidth * widthScale / 1000, sourceHeight * widthScale / 1000);
                            } else {
                                this.videoControl.setDisplaySize(sourceWidth * heightScale / 1000, sourceHeight * heightScale / 1000);
                            }
                        }
                    } catch (MediaException ex) {}
                    final int displayWidth = this.videoControl.getDisplayWidth();
                    final int displayHeight = this.videoControl.getDisplayHeight();
                    // Centres the display. In the example x is (240 - 224) / 2 = 8, and y is
                    // contentTop plus (280 - 168) / 2 = 56.
                    final int x = (BaseScreen.screenWidth - displayWidth) / 2;
                    final int y = super.contentTop + (super.viewHeight - displayHeight) / 2;
                    this.videoControl.setDisplayLocation(x, y);
                    if (player != null) {
                        player.start();
                    }
                    this.videoControl.setVisible(true);
                    return;
                } catch (OutOfMemoryError e) {
                    App.logError("FileManager.fileCameraScreen().2");
                    return;
                } catch (Exception e) {
                }
                // Reached when an exception other than OutOfMemoryError escapes the setup.
                this.showError();
                return;
            }
            case 31: {
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 531)));
                if (this.previewImage != null) {
                    // Preview page: the image, its size in KiB and, outside avatar mode, an
                    // editable name prefilled with "NIM" and the current milliseconds, plus a
                    // caption field. Without an image nothing is added.
                    this.addItem(new ImageTextItem(BaseScreen.screenWidth / 2, 17, 6, 4, 2, 0, this, this.previewImage));
                    final String sizeText = Long.toString(this.mediaData.length / 1024);
                    this.addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, StringTable.format((short) 239, sizeText), super.font));
                    if (!App.avatarMode) {
                        final String defaultName = new StringBuffer().append("NIM").append(System.currentTimeMillis()).toString();
                        this.nameField = new TextInputField(0, 20, 6, 0, 2, 2, this, super.font, 524288, 200, StringTable.getText((short) 236));
                        this.nameField.setText(defaultName);
                        this.addItem(this.nameField);
                        this.addItem(new WrappedTextItem(0, 20, 8, 0, 2, 2, this, StringTable.getText((short) 229), super.font));
                        this.captionField = new TextInputField(0, 20, 4, 0, 2, 2, this, super.font, 524288, 200, StringTable.getText((short) 228));
                        this.addItem(this.captionField);
                        this.addItem(new WrappedTextItem(0, 20, 8, 2, 2, 2, this, StringTable.getText((short) 256), super.font));
                        return;
                    }
                    super.showHint = false;
                    return;
                }
                break;
            }
            case 40: {
                // A single recipient is named in the title. More than one uses the general text
                // 200. The summary gives the name, length and size.
                String recipientName = StringTable.getText((short) 200);
                if (this.recipients.length == 1) {
                    recipientName = this.recipients[0].getDisplayName();
                }
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.format((short) 509, recipientName)));
                final String sizeText = TextUtil.formatSize(TextUtil.toKilobytes(this.mediaData.length));
                final String durationText = TextUtil.toSeconds(this.duration);
                final String[] args = {recipientName, durationText, sizeText};
                this.addItem(new WrappedTextItem(0, 20, 10, 0, 2, 2, this, StringTable.format((short) 503, args), super.font));
                this.primaryCmd = new CheckItem(0, 20, 0, 0, 4, 2, this, Resources.getFont(super.font.getFace(), 4, super.font.getSize()), null, null,
                        null, StringTable.getText((short) 341));
                this.primaryCmd.asLink = true;
                this.addItem(this.primaryCmd);
                this.secondaryCmd = new CheckItem(0, 20, 0, 0, 4, 2, this, Resources.getFont(super.font.getFace(), 4, super.font.getSize()), null, null,
                        null, StringTable.getText((short) 353));
                this.secondaryCmd.asLink = true;
                this.addItem(this.secondaryCmd);
                break;
            }
            case 41: {
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 508)));
                final String playText = StringTable.getText((short) 36);
                this.addItem(new WrappedTextItem(0, 20, 10, 0, 2, 2, this, StringTable.format((short) 490, playText), super.font));
                this.primaryCmd = new CheckItem(0, 20, 6, 0, 4, 2, this, Resources.getFont(super.font.getFace(), 4, super.font.getSize()), null, null,
                        null, playText);
                this.primaryCmd.asLink = true;
                this.addItem(this.primaryCmd);
                return;
            }
            case 50: {
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 528)));
                if (this.recipients != null) {
                    // Each recipient is shown by display name, and one on a network other than the
                    // literal name compared here gets its network name in brackets.
                    this.recipientList = new CheckList(BaseScreen.screenWidth, super.viewHeight, 4, this, 1, super.font);
                    this.addItem(this.recipientList);
                    this.recipientList.setHeader(StringTable.getText((short) 242), super.font);
                    final int length = this.recipients.length;
                    final String[] names = new String[length];
                    for (int i = 0; i < length; i++) {
                        final RosterItem recipient = this.recipients[i];
                        names[i] = recipient.getDisplayName();
                        if (!recipient.network.equals("nimbuzz")) {
                            names[i] = new StringBuffer().append(names[i]).append(" (").append(Resources.getDisplayName(recipient.network)).append(")")
                                    .toString();
                        }
                    }
                    this.recipientList.setItems(names);
                    return;
                }
                break;
            }
            case 51: {
                this.setTitle(TextUtil.wrapTitle(super.titleFont, BaseScreen.screenWidth, StringTable.getText((short) 530)));
                this.loadIcons();
                // Icon per row in the row order of items: no type icon, voice, sound, video,
                // image.
                final int[] array = {-1, 3, 1, 2, 0};
                this.typeList = new CheckList(BaseScreen.screenWidth, super.viewHeight, 2, this, Resources.loadIcon("file"), this.fileIcons, array, super.font);
                this.addItem(this.typeList);
                final String[] items = {StringTable.getText((short) 257), StringTable.getText((short) 67), StringTable.getText((short) 251), StringTable.getText((short) 253), StringTable.getText((short) 252)};
                this.typeList.setItems(items);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Command 58 starts recording, and 1 is ignored. In the list, 7 deletes the highlighted entry.
     * In the camera, 40 leaves, and in the listing, 2 refreshes. On a detail page every other
     * command deletes the shown item.
     */
    public final void onCommand(final int n) {
        if (n == 58) {
            this.startRecording();
            return;
        }
        if (n != 1) {
            if (!this.isItemMode() && !this.isVoiceMode()) {
                if ((this.mode == 20 || this.mode == 21) && n == 7) {
                    if (this.list != null) {
                        final int selectedIndex = this.list.getSelectedIndex();
                        if (this.entries != null && selectedIndex != -1) {
                            final ScreenArea currentItem = (ScreenArea) this.entries.elementAt(selectedIndex);
                            // The entry is removed locally before the request, and deleting marks
                            // the next answer as the reply to this delete.
                            this.entries.removeElementAt(selectedIndex);
                            StringTable.getServerConnection().setEventListener(this);
                            this.deleting = true;
                            App.deleteMedia(currentItem.itemId);
                            this.app.showDialog(79, null, StringTable.getText((short) 277), this);
                            this.reset();
                        }
                    }
                    return;
                }
                if (this.mode == 30 && n == 40) {
                    if (this.singleMode) {
                        this.app.popToRoot();
                        return;
                    }
                    this.app.popScreen();
                    return;
                }
                if (this.mode == 41 && n == 7) {
                    this.app.setBusy(true, true);
                    return;
                }
                if (this.mode == 0 && n == 2) {
                    this.app.refreshView();
                    return;
                }
            } else {
                // The removal must come before returnToList, which copies savedEntries back into
                // entries, so the list comes back without the deleted row.
                if ((this.mode == 10 || this.mode == 13) && this.savedEntries != null) {
                    this.savedEntries.removeElementAt(this.selectedIndex);
                }
                final ScreenArea currentItem = this.currentItem;
                this.returnToList();
                this.app.showDialog(79, null, StringTable.getText((short) 277), this);
                StringTable.getServerConnection().setEventListener(this);
                this.deleting = true;
                App.deleteMedia(currentItem.itemId);
            }
        }
    }

    /**
     * Cancelling dialog 59 while recording ends the recording with its bytes kept. Dialog 18 is
     * ignored, and 67 aborts a download and tells the server. Other dialogs are handled by the
     * current mode, and at the end 1 detaches the listener, 38 leaves like the option key and the
     * view is refreshed.
     */
    public final void onCancel(final int n) {
        if (n == 59 && this.recorder != null) {
            this.stopRecording();
            return;
        }
        if (n == 18) {
            return;
        }
        if (n != 67) {
            final int mode = this.mode;
            if (mode == 2 || mode == 3) {
                this.app.hideProgress();
                this.requestId = "0";
                if (this.browser != null) {
                    this.browser.setActive(false);
                }
            } else if (mode == 10 || mode == 13) {
                this.mode = this.previousMode;
                this.reset();
            } else if (mode == 11 || mode == 12 || mode == 14 || mode == 15) {
                this.returnToList();
            } else if (n == 52) {
                this.cancelAndClose();
            } else if (mode == 31) {
                // Cancelling the snapshot upload drops its request like a timeout does.
                this.cancelAndClose();
            } else if (mode == 42 && n == 66 || mode == 40 && n == 60 || mode == 41 && n == 64) {
                // Player.STARTED
                if (player != null && player.getState() == 400) {
                    this.layoutSoftKeys();
                }
                if (this.mode == 42 && n == 66) {
                    this.resetPreview();
                } else if (this.mode == 41 && n == 64) {
                    this.app.showDialog(7, null, StringTable.getText((short) 492), this);
                    return;
                }
            } else if (mode == 41 && n == 7) {
                this.app.cancelRecording();
                return;
            }
        } else {
            this.downloadAborted = true;
            App.setDownloadState(this.downloadId, true);
            this.resetDownload();
        }
        if (n == 1) {
            StringTable.getServerConnection().setEventListener((EventListener) null);
        }
        if (n == 38) {
            this.onOptionKey();
        }
        this.app.refreshView();
    }

    /** The microphone records the voice message; the recording dialog (59) counts up to the maximum. */
    private void startRecording() {
        try {
            // The captured audio is written to an in-memory stream. On any failure the recorder is
            // closed and an alert shown, so recorder stays null and a later cancel of dialog 59 is
            // not treated as a stop.
            this.recorder = Manager.createPlayer("capture://audio");
            this.recorder.realize();
            final RecordControl control = (RecordControl) this.recorder.getControl("RecordControl");
            this.recordBuffer = new ByteArrayOutputStream();
            control.setRecordStream(this.recordBuffer);
            control.startRecord();
            this.recorder.start();
            this.recordStart = System.currentTimeMillis();
            // Published before the dialog opens, so the dialog's clock can end the recording
            // through onRecordingTime.
            recordingScreen = this;
            this.app.showDialog(59, Contact.fromRecipients(this.recipients), null, this);
            this.recordingDialog = App.getPlaybackView();
        } catch (Exception e) {
            closePlayer(this.recorder);
            this.recorder = null;
            this.app.showAlert(StringTable.getText((short) 496), true, false);
        }
    }

    /** The recording dialog's clock: at the maximum length the recording ends. */
    static void onRecordingTime(final long elapsed) {
        // Reads the static once, so a stop on another thread cannot null it between the check and
        // the call.
        final MediaAttachmentScreen screen = recordingScreen;
        if (screen != null && elapsed >= MAX_RECORDING) {
            screen.stopRecording();
        }
    }

    /** The recording ends: the voice message (its bytes and length) is shown to listen to, record again or send. */
    private synchronized void stopRecording() {
        // Synchronized with a null check, so when the time limit and a cancel both arrive only the
        // first one stops the recorder.
        if (this.recorder == null) {
            return;
        }
        recordingScreen = null;
        InfoScreen.getDialog(this.recordingDialog).close(true); // its clock ends with the recording
        byte[] recorded = null;
        try {
            // The recording is committed before the buffer is read. Any failure leaves recorded
            // null, which ends in the same alert as an empty recording.
            final RecordControl control = (RecordControl) this.recorder.getControl("RecordControl");
            control.stopRecord();
            control.commit();
            recorded = this.recordBuffer.toByteArray();
        } catch (Exception e) {
        }
        closePlayer(this.recorder);
        this.recorder = null;
        this.recordBuffer = null;
        if (recorded == null || recorded.length == 0) {
            this.app.showAlert(StringTable.getText((short) 496), true, false);
            return;
        }
        this.mediaData = recorded;
        // Example: a stop 12500 ms after the start keeps 12500, and one at 31200 ms is capped to
        // 30000.
        this.duration = Math.min(MAX_RECORDING, System.currentTimeMillis() - this.recordStart);
        // The result page (40) offers listen, record again and send.
        this.mode = 40;
        this.app.showScreen(this);
    }

    /**
     * A capture error in the viewfinder marks the camera failed, releases the player but keeps
     * mode 30, and opens the screen again so the retry path runs. At end of media the shared
     * player is closed and playing cleared before the mode reacts.
     */
    public final void playerUpdate(final Player player, final String event, final Object data) {
        if (this.mode == 30 && event.equals("error")) {
            cameraFailed = true;
            this.releasePlayer(true);
            this.app.openMediaScreen(this.mode, this.currentItem);
        }
        if (event.equals("endOfMedia")) {
            if (MediaAttachmentScreen.player != null) {
                MediaAttachmentScreen.player.close();
                MediaAttachmentScreen.player = null;
            }
            this.playing = false;
            if (this.mode == 41) {
                this.app.showDialog(7, null, StringTable.getText((short) 492), this);
                return;
            }
            if (this.mode == 42) {
                this.resetPreview();
                this.app.refreshView();
                return;
            }
            if (this.mode == 40) {
                this.app.refreshView();
            }
        }
    }

    /**
     * A timeout drops the running upload in modes 2, 3, 31 and 40. For the timed play of mode 41
     * it stops any playback still running and offers dialog 7 again.
     */
    public final void onTimeout(final int n) {
        if (this.mode == 2 || this.mode == 3) {
            this.cancelAndClose();
        }
        if (this.mode == 31) {
            this.cancelAndClose();
        }
        if (this.mode == 40) {
            this.cancelAndClose();
        } else if (this.mode == 41 && n == 64) {
            if (this.playing && player != null) {
                this.layoutSoftKeys();
                this.app.showDialog(7, null, StringTable.getText((short) 492), this);
                return;
            }
            if (this.playing && player == null) {
                this.app.showDialog(7, null, StringTable.getText((short) 492), this);
                return;
            }
        }
        this.app.refreshView();
    }

    /**
     * True in every mode except the snapshot preview.
     */
    public final boolean isCameraPreview() {
        return this.mode != 31;
    }

    /**
     * Suspends the app and closes an open phone browser.
     */
    public final void onPause() {
        this.app.setSuspended(true);
        if (this.browser != null) {
            this.browser.close();
        }
    }

    public final void setAudioData(final byte[] mediaData) {
        this.mediaData = mediaData;
    }

    public final void setDuration(final long duration) {
        this.duration = duration;
    }

    /**
     * Adds the return target that returnToList uses for modes 11 and 14.
     */
    public MediaAttachmentScreen(final int mode, final ScreenArea currentItem, final App returnScreen, final int returnCode) {
        this(mode, currentItem);
        this.returnScreen = returnScreen;
        this.returnCode = returnCode;
    }

    /**
     * Returns a realized video capture player, or null on any failure.
     */
    public static Player createVideoPlayer() {
        try {
            final Player player = Manager.createPlayer("capture://video");
            player.realize();
            return player;
        } catch (Exception ex) {
            return null;
        }
    }

    public final boolean handleTouch(final int x, final int y) {
        return false;
    }

    /** The media store's answers (3 result, 4 error) and pushes (2 set) reach the screen as it listens. */
    public final void handleResponse(final IqElement iq, final int type) {
        // The IqElement is wrapped as a Packet, and the error branch of handleMessage casts it
        // back to reach the IQ's error code.
        this.handleMessage(new Packet(iq), type);
    }

    public final void handlePacket(final XmlElement element) {
    }

    /**
     * Static accessors used by helper threads that get this screen as a constructor argument: they
     * set the camera's stopped flag, exchange the preview image and read the app, the playing flag
     * and the expected length.
     */
    static void setCapturing(final MediaAttachmentScreen screen, final boolean capturing) {
        screen.cameraStopped = capturing;
    }

    static Image getPreviewImageOf(final MediaAttachmentScreen screen) {
        return screen.previewImage;
    }

    static void setPreviewImage(final MediaAttachmentScreen screen, final Image image) {
        screen.previewImage = image;
    }

    static App getAppOf(final MediaAttachmentScreen screen) {
        return screen.app;
    }

    static boolean isPlayingOf(final MediaAttachmentScreen screen) {
        return screen.playing;
    }

    static int getExpectedSize(final MediaAttachmentScreen screen) {
        return screen.expectedSize;
    }
}
