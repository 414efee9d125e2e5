/*
 * A configurable prompt screen whose whole behaviour is chosen by an integer screen type, fixed at
 * construction and changed only through setScreenType. onLayoutChanged builds the content for that
 * type: a text, option-list or progress dialog, or a text line plus check box. It then sets the
 * soft-key labels through onMenuRefresh and may schedule an InfoScreenTimeoutTask. The key
 * handlers dispatch on the same type to the PromptListener, the app or the midlet. The dialog,
 * gauge and timer fields are shared by layout, the key handlers, the scroll-bar overrides and,
 * through the static accessors, the timeout task.
 */
package unnamed;

import com.b.AppMidlet;
import com.chat.roster.Contact;

import java.util.Timer;

/**
 * Screen that shows a message, a progress gauge or a list of options,
 * depending on its screen type.
 */
public final class InfoScreen extends BaseScreen {
    /**
     * The contact this screen refers to.
     */
    private Contact contact;
    /**
     * List of option values
     */
    private String[] options;
    /**
     * Labels this dialog item
     */
    private String title;
    /**
     * The Message for this dialog item
     */
    private String message;
    /**
     * The type of screen this is 
     */
    private int screenType;
    /**
     * The listener that will service option events
     */
    private PromptListener listener;

    /**
     * Progress indicator dialog item
     */
    private SegmentSlider gauge;

    /**
     * Static, so every InfoScreen shares it. It is replaced each time a type-76 screen is laid out
     * and read back by onSelectKey for type 76, which therefore needs a prior layout.
     */
    private static CheckItem dontShowAgainBox;
    /**
     * Null until onLayoutChanged builds it, and stays null for type 76, so every method that uses
     * it checks for null first.
     */
    private OptionDialogItem dialog;
    /**
     * Created only when onLayoutChanged picks a nonzero timeout. It is cancelled by cancelTimer,
     * by onOptionKey and by the timeout task itself.
     */
    protected Timer timer;
    /**
     * Built only for type 76.
     */
    private WrappedTextItem subtitle;


    /**
     * Creates a new info screen with a list of options
     *
     * @param type     The type of screen
     * @param title    The title for this screen
     * @param options  The options to list
     * @param listener The listener to receive call-backs
     */
    public InfoScreen(final int type, final String title, final String[] options, final PromptListener listener) {
        // The delegated constructor turns the null message into "". The options are stored only
        // after it returns; applyStateFlags reads nothing but the screen type, so the order does
        // not matter.
        this(type, null, title, null, listener);
        this.options = options;
    }

    /**
     * Creates a new info screen without contact and message
     *
     * @param screenType  The type of screen
     * @param listener    The listener to receive call-backs
     */
    public InfoScreen(final int screenType, final PromptListener listener) {
        // Unlike the other constructors, this one leaves message null rather than "".
        this.screenType = screenType;
        this.listener = listener;
        this.contact = null;
        this.message = null;
        applyStateFlags();
    }

    /**
     * Creates a new info screen with a message
     *
     * @param screenType The type of screen
     * @param contact    The identity
     * @param message    The message to render into the background
     * @param listener   The listener to receive call-backs
     */
    public InfoScreen(final int screenType, final Contact contact, final String message, final PromptListener listener) {
        this.screenType = screenType;
        this.contact = contact;
        // A null message is stored as "", so the default text dialog never receives null from this
        // constructor.
        this.message = message == null ? "" : message;
        this.listener = listener;
        applyStateFlags();
    }

    /**
     * Creates a new info screen with a title and a message
     *
     * @param type     The type of screen
     * @param contact  The identity
     * @param title    The title for this screen
     * @param message  The message to render into the background
     * @param listener The listener to receive call-backs
     */
    public InfoScreen(final int type, final Contact contact, final String title, final String message, final PromptListener listener) {
        this(type, contact, message, listener);

        this.listener = listener;
        // The title is stored after delegation. If it is still null at layout, onLayoutChanged
        // replaces it with a default string.
        this.title = title;
    }

    // Only ever used to switch the screen to type 3.
    static int setScreenType(InfoScreen screen, int type) {
        screen.screenType = 3;
        return 3;
    }

    /**
     * The four pointer handlers report every event as unhandled; the handle* wrappers at the end
     * route into them.
     */
    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        return false;
    }

    public final boolean onPointerDragged(int x, int y) {
        return false;
    }

    public final boolean onPointerHeld(int x, int y) {
        return false;
    }

    @Override
    public final void onDialogActivated(MenuPanel dialog) {

    }

    @Override
    public final void paintContent(final MirroredGraphics g) {
        // Paint nothing.
    }

    /**
     * Called from the constructors. It turns the inherited hint flag on only for types 8, 9 and 76
     * and off for every other type.
     */
    private void applyStateFlags() {
        switch (screenType) {
            case 8:
            case 9:
            case 76:
                showHint = true;
                break;
            default:
                showHint = false;
                break;
        }
    }

    /**
     * Package-level static accessors let InfoScreenTimeoutTask, a separate class, read the private
     * fields. getCanvasDisplay returns the same app reference as getApp.
     */
    static OptionDialogItem getDialog(InfoScreen screen) {
        return screen.dialog;
    }

    static PromptListener getListener(InfoScreen screen) {
        return screen.listener;
    }

    static App getApp(InfoScreen screen) {
        return screen.app;
    }

    static App getCanvasDisplay(InfoScreen screen) {
        return screen.app;
    }

    static int getScreenType(InfoScreen screen) {
        return screen.screenType;
    }

    @Override
    public final int getScrollOffset() {
        // While the dialog exists and is not ready, it drives scrolling, so both offset and length
        // come from it; otherwise the base screen's values are used.
        return dialog != null && !dialog.isReady() ? dialog.getScrollPosition() : super.getScrollOffset();
    }

    @Override
    public final int getContentLength() {
        return dialog != null && !dialog.isReady() ? dialog.getContentHeight() : super.getContentLength();
    }

    @Override
    public final void paintVerticalLine(final MirroredGraphics g, final int x) {
        // The scroll track starts 3 pixels below the dialog header and ends at the top of the
        // soft-key bar, so it never overlaps the header.
        if (dialog != null && dialog.getHeader() != null && !dialog.isReady()) {
            g.drawLine(x, contentTop + dialog.getHeader().getOuterHeight() + 3, x, screenHeight - softKeyBarHeight);
        } else {
            super.paintVerticalLine(g, x);
        }
    }

    @Override
    public final int getThumbOffset() {
        if (dialog != null && dialog.getHeader() != null && !dialog.isReady()) {
            // The track is the view height less the header and a 2-pixel margin.
            final int trackLength = viewHeight - dialog.getHeader().getOuterHeight() - 2;
            // Subtracting the negated product adds scrollOffset*trackLength/contentLength to the
            // track top. Example: contentTop 20, header 30, offset 50, track 100, content 400
            // gives 53 + 5000/400 = 53 + 12 = 65 after integer truncation.
            final int val = (contentTop + dialog.getHeader().getOuterHeight() + 3) - (-1 * getScrollOffset() * trackLength / getContentLength());

            // If the thumb would pass the last pixel above the soft-key bar, it moves up one
            // pixel. Example: screen 320 and bar 20 give a limit of 299; val 290 plus thumb 10 is
            // 300, so 289 is returned.
            return val + thumbLength > screenHeight - softKeyBarHeight - 1 ? val - 1 : val;
        } else {
            return super.getThumbOffset();
        }
    }

    @Override
    public final int getThumbHeight() {
        if (dialog != null && dialog.getHeader() != null && !dialog.isReady()) {
            int trackLength = viewHeight - dialog.getHeader().getOuterHeight() - 2;
            // Type 83 uses a track 2 pixels shorter.
            if (screenType == 83) {
                trackLength -= 2;
            }
            // The thumb is track squared over content length. It is 0 when the content is empty or
            // fits in the track, and at least 1 otherwise. Example: track 100 and content 400 give
            // 25; content 20000 gives 0, which is raised to 1.
            return (getContentLength() == 0) || (getContentLength() <= trackLength)
                    ? 0 : (trackLength * trackLength / getContentLength()) <= 0
                    ? 1 : trackLength * trackLength / getContentLength();
        } else {
            return super.getThumbHeight();
        }
    }

    /**
     * Sets the title string
     *
     * @param newTitle The new value to display as the title of this canvas.
     */
    public final void setDialogTitle(final String newTitle) {
        // The field is updated even before layout, so a title set early is picked up when
        // onLayoutChanged builds the dialog.
        this.title = newTitle;
        if (dialog != null) dialog.setHeaderText(newTitle);
    }

    public final void setBusy(boolean busy) {
        // Has no effect until onLayoutChanged has built the dialog.
        if (dialog != null) dialog.setSelectable(busy);
    }

    public final void recalcContentLength() {
        // The timer is cancelled before the dialog closes, so a pending timeout cannot later
        // rewrite the closed dialog's entries.
        cancelTimer();
        if (dialog != null) {
            dialog.close(true);
        }
    }

    /**
     * Cancelling leaves the field set. A cancelled java.util.Timer cannot schedule again, which is
     * why onLayoutChanged creates a new Timer each time.
     */
    private void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    public final void clearDialogs() {
        if (dialog != null) {
            dialog.cancelRefresh();
        }
    }

    public final void finishRefresh() {

        // Only the gauge and countdown types restore the dialog state; every other type ignores
        // this call.
        switch (screenType) {
            case 51:
            case 52:
            case 59:
            case 63:
            case 66:
            case 67:
            case 77:
                if (dialog != null) {
                    dialog.restoreState();
                }
                break;
        }
    }

    public final void setProgress(int progress) {
        // Forwards progress only for the gauge types 51, 52, 66, 67 and 77, not for the countdown
        // types 59 and 63.
        switch (screenType) {
            case 51:
            case 52:
            case 66:
            case 67:
            case 77:
                if (dialog != null) {
                    dialog.setProgress(progress);
                }
                break;
        }
    }

    /**
     * Reports the gauge's content width for the same five types. It returns 0 for any other type,
     * or before layout has built the gauge, even when types such as 59 or 64 own one.
     */
    public final int getGaugeValue() {
        switch (screenType) {
            case 51:
            case 52:
            case 66:
            case 67:
            case 77:
                if (gauge != null) {
                    return gauge.getContentWidth();
                }
                break;
        }
        return 0;
    }


    /**
     * Returns false for every screen type.
     */
    public final boolean isCancelable() {
        switch (screenType) {
            default:
                return false;
        }
    }

    /**
     * Back navigation is refused for the countdown, call-style and confirmation types listed here
     * and allowed for every other type.
     */
    public final boolean isBackAllowed() {
        switch (screenType) {
            case 64:
            case 66:
            case 59:
            case 63:
            case 67:
            case 58:
            case 61:
            case 62:
            case 60:
            case 68:
            case 69:
                return false;

            default:
                return true;
        }
    }

    /**
     * True only for types 8 and 9.
     */
    public final boolean canWrap() {
        switch (screenType) {
            case 8:
            case 9:
                return true;
            default:
                return false;
        }
    }

    public final void onClearKey() {
        switch (screenType) {
            case 8:
            case 9:
                StringTable.getSettings();
                // always fails with a NullPointerException
                int length = ((Object[]) null).length;
                break;
        }
    }


    /**
     * Sets the left and right soft-key labels from the string table for each type. Types not
     * listed keep whatever labels they had. onLayoutChanged calls this after building the content,
     * and the timeout task calls it again after switching a screen to type 3.
     */
    public final void onMenuRefresh() {

        switch (screenType) {
            case 79:
            case 16:
            case 93:
                setLeftLabel(null);
                setRightLabel(null);
                break;

            case 45:
            case 70:
            case 49:
            case 2:
            case 3:
            case 40:
            case 78:
            case 69:
            case 68:
            case 81:
                setLeftLabel(StringTable.getString((short) 42));
                setRightLabel(null);
                break;

            case 11:
            case 74:
            case 12:
            case 13:
                setLeftLabel(null);
                setRightLabel(StringTable.getString((short) 6));
                break;

            case 7:
            case 43:
            case 14:
            case 44:
            case 46:
            case 47:
            case 48:
            case 53:
            case 54:
                setLeftLabel(StringTable.getString((short) 68));
                setRightLabel(StringTable.getString((short) 41));

                break;

            case 17:
                setLeftLabel(StringTable.getString((short) 68));
                setRightLabel(StringTable.getString((short) 22));
                break;

            case 1:
            case 38:
            case 67:
            case 77:
            case 80:
                setLeftLabel(null);
                setRightLabel(StringTable.getString((short) 8));
                break;

            case 82:
            case 34:
            case 33:
                setLeftLabel(null);
                setRightLabel(StringTable.getString((short) 22));
                break;
            case 92:
            case 76:
                setLeftLabel(StringTable.getString((short) 42));
                setRightLabel(StringTable.getString((short) 8));
                break;

            case 8:
            case 9:
                setLeftLabel(StringTable.getString((short) 27));
                setRightLabel(StringTable.getString((short) 22));
                break;

            case 59:
            case 60:
            case 64:
            case 66:
                setLeftLabel(null);
                setRightLabel(StringTable.getString((short) 61));
                break;

            case 58:
            case 61:
            case 62:
                setLeftLabel(StringTable.getString((short) 60));
                setRightLabel(StringTable.getString((short) 8));
                break;

            // Types 83, 91, 89 and 87 clear the left label and fall through to share 86's right
            // label; type 86 alone leaves its left label as it was.
            case 83:
            case 91:
            case 89:
            case 87:
                setLeftLabel(null);
            case 86:
                setRightLabel(StringTable.getString((short) 42));
                break;

            case 18:
            case 63:
            case 52:
            case 51:
                setLeftLabel(null);
                setRightLabel(StringTable.getString((short) 8));
                break;

            case 85:
                setLeftLabel(StringTable.getString((short) 22));
            case 84:
            case 90:
                setLeftLabel(StringTable.getString((short) 22));
                setRightLabel(StringTable.getString((short) 8));
                break;
        }
    }

    /**
     * Most types just report their own type to listener.onCommand. Types 8 and 9 show different
     * alerts, 76 saves the check-box choice first, and 43 shows a tip.
     */
    public final void onSelectKey() {
        switch (screenType) {
            case 17:
            case 2:
            case 3:
            case 7:
            case 40:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 14:
            case 53:
            case 54:
            case 58:
            case 61:
            case 62:
            case 68:
            case 69:
            case 70:
            case 78:
            case 81:
            case 84:
            case 85:
            case 90:
            case 92:
                if (listener != null) {
                    listener.onCommand(screenType);
                }

                break;

            case 9:
                app.showAlert(11, null, StringTable.getString((short) 274), null);
                break;

            case 8:
                app.showAlert(13, null, StringTable.getString((short) 274), null);
                break;

            case 76:
                // Settings are written only when the check box differs from the stored value,
                // which avoids a needless save. This needs the static box created by a type-76
                // layout.
                if (StringTable.getSettings().skipInvisibleNotice != dontShowAgainBox.checked) {
                    StringTable.getSettings().skipInvisibleNotice = dontShowAgainBox.checked;
                    StringTable.saveSettings();
                }

                if (listener != null) {
                    listener.onCommand(screenType);
                }

                break;


            case 43:
                app.showTip((short) 2);
                break;
        }
    }

    public final void onOptionKey() {
        switch (screenType) {

            // For these types the timer is stopped and the header tiles released before onCancel,
            // so no timeout fires after the listener has handled the cancel.
            case 58:
            case 61:
            case 62:
            case 38:
            case 1:
            case 18:
            case 63:
            case 66:
            case 59:
            case 77:
            case 85:
            case 84:
            case 90:
            case 92:
            case 80:
            case 14:
            case 44:
            case 46:
            case 47:
            case 48:
            case 53:
            case 54:
            case 43:
            case 60:
            case 33:
            case 64:
            case 52:
            case 67:
            case 51:
            case 7:
                if (timer != null)
                    timer.cancel();

                if (dialog != null && dialog.getHeader() != null)
                    dialog.getHeader().releaseTiles();

                if (listener != null) {
                    listener.onCancel(screenType);
                }

                return;

            case 87:
                app.showTip((short) 7);
                return;

            case 83:
            case 86:
                // While the settings state is not 1 the listener gets the command; in state 1 the
                // app simply goes back.
                if (StringTable.getSettings().state != 1) {
                    if (listener != null) listener.onCommand(screenType);
                } else {
                    app.goBack();
                }
                return;

            case 74:
            case 76:
                app.openChat();
                return;

            case 89:
            case 91:
                if (StringTable.getSettings().state != 1) {
                    app.showTip((short) 7);
                } else {
                    app.goBack();
                }
                return;

            // These types break rather than return, so control reaches the exitApp call after the
            // switch.
            case 17:
            case 82:
                break;

            // Type 34 collects garbage and releases midlet resources before falling out of the
            // switch to exit.
            case 34:
                System.gc();
                AppMidlet.releaseResources();
                break;

            // Types 13 and 11 open screens 8 and 9 respectively, each with no listener.
            case 13:
                app.openScreen(8, (PromptListener) null);
                return;

            case 11:
                app.openScreen(9, (PromptListener) null);
                return;

            case 9:
            case 8:
                AppMidlet.exitApp();
                return;

            default:
                return;
        }

        // Reached only from types 17, 82 and 34.
        AppMidlet.exitApp();
    }


    public final void onLayoutChanged() {
        // A missing title is replaced with a default string, so title is never null past this
        // point.
        if (this.title == null) this.title = StringTable.getString((short) 0);
        // The label defaults to the title cut to the screen width; many types below replace it.
        String labelText = ContactsView.truncateText(font, screenWidth, this.title);
        // A local copy, so per-type messages do not overwrite the stored message on repeated
        // layouts.
        String message = this.message;

        // The dialog height leaves a 4-pixel margin inside the view; the width is 5 pixels under
        // the screen width.
        int h = viewHeight - 4;
        int width = getScreenWidth() - 5;

        // Any timer from an earlier layout is cancelled before a new one may be scheduled at the
        // end.
        cancelTimer();

        // Set only for types 1, 18, 38, 79 and 80, and used only by the default text dialog.
        boolean autoSelectHyperlink = false;
        // cleared when the screen type builds its own dialog
        boolean addDefaultDialog = true;

        switch (screenType) {

            case 1:
            case 18:
            case 38:
            case 79:
            case 80:
                labelText = StringTable.getString((short) 552);
                autoSelectHyperlink = true;
                break;

            case 2:
            case 3:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            case 49:
            case 74:
            case 78:
            case 92:
                labelText = StringTable.getString((short) 544);
                break;

            case 7:
            case 43:
            case 44:
            case 46:
            case 47:
            case 48:
            case 53:
            case 54:
                labelText = StringTable.getString((short) 547);
                break;

            case 16:
                labelText = StringTable.getString((short) 540);
                break;

            case 70:
            case 33:
            case 34:
            case 40:
                labelText = StringTable.getString((short) 541);
                break;

            case 45:
                setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 582)));
                labelText = StringTable.getString((short) 544);
                break;

            // Progress types build a gauge-backed dialog. Type 51 keeps the default title and
            // text, while 52, 77 and 67 substitute their own.
            case 51:
            case 52:
            case 67:
            case 77: {
                gauge = new SegmentSlider(0, 17, 2, 0, 6, 6, this, font, null, font.getHeight());
                gauge.disabled = true;
                gauge.repaintOnChange = false;

                String gaugeTitle = StringTable.getString((short) 543);
                String gaugeText = StringTable.getString((short) 241);
                if (screenType == 52) {
                    gaugeTitle = StringTable.getString((short) 537);
                    gaugeText = StringTable.getString((short) 504);
                } else if (screenType == 77) {
                    gaugeTitle = StringTable.getString((short) 549);
                    gaugeText = StringTable.getString((short) 250);
                } else if (screenType == 67) {
                    gaugeTitle = StringTable.getString((short) 542);
                    gaugeText = StringTable.getString((short) 232);
                }

                addDefaultDialog = false;
                dialog = new OptionDialogItem(this, getScreenWidth() - 5, h, font, gauge, true, gaugeTitle, gaugeText);
                addItem(dialog);
                break;
            }

            // Requires a non-null contact, because its display name goes into both the title and
            // the formatted message; 30000 ms is passed to toSeconds as the third message
            // parameter.
            case 58: {
                setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.format((short) 509, contact.getDisplayName())));
                String[] params = new String[]{
                        StringTable.getString((short) 60),
                        contact.getDisplayName(),
                        ContactsView.toSeconds(30000)
                };
                labelText = StringTable.getString((short) 551);
                message = StringTable.format((short) 505, params);
                break;
            }

            // Countdown dialogs run for 30 000 ms for type 59 and 5 000 ms for type 63. Only type
            // 59 reads the contact, so it needs one.
            case 59:
            case 63: {
                final String screenTitle;
                if (screenType == 59) {
                    screenTitle = ContactsView.truncateText(titleFont, screenWidth, StringTable.format((short) 509, contact.getDisplayName()));
                } else {
                    screenTitle = ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 508));
                }
                setTitle(screenTitle);

                gauge = new SegmentSlider(0, 17, 2, 0, 6, 6, this, font, null, font.getHeight());
                gauge.disabled = true;
                gauge.repaintOnChange = false;

                dialog = new OptionDialogItem(this, getScreenWidth() - 5, h, font, gauge, false, screenTitle, StringTable.getString((short) 548));
                dialog.setHighlightColor(0xff0000);
                dialog.markTimerRequested(true);
                dialog.markEnded(true);

                if (screenType == 59) {
                    dialog.setTotal(30 * 1000);
                } else {
                    dialog.setTotal(5 * 1000);
                }
                addDefaultDialog = false;
                dialog.markProgressDirty(true);
                addItem(dialog);
                break;
            }

            // The countdown total comes from the app's timeout. Type 64 also gets a fixed 6500 ms
            // screen timer below; type 60 reads the contact.
            case 60:
            case 64: {
                final String screenTitle;
                if (screenType == 60) {
                    screenTitle = ContactsView.truncateText(titleFont, screenWidth, StringTable.format((short) 509, contact.getDisplayName()));
                } else {
                    screenTitle = ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 508));
                }
                setTitle(screenTitle);

                gauge = new SegmentSlider(0, 17, 2, 0, 6, 6, this, font, null, font.getHeight());
                gauge.disabled = true;
                gauge.repaintOnChange = false;

                dialog = new OptionDialogItem(this, getScreenWidth() - 5, h, font, gauge, false, screenTitle, StringTable.getString((short) 498));
                dialog.markProgressDirty(true);

                final long timeout = app.getTimeoutMillis();
                dialog.setTotal(timeout);
                addItem(dialog);
                addDefaultDialog = false;
                break;
            }

            case 61:
                setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.format((short) 509, contact.getDisplayName())));
                labelText = StringTable.getString((short) 544);
                message = StringTable.getString((short) 496);
                break;

            case 62:
                setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 508)));
                labelText = StringTable.getString((short) 544);
                message = StringTable.format((short) 491, StringTable.getString((short) 60));
                break;

            // Unlike the other gauge types, this gauge repaints on change, and its text is
            // formatted with the contact's name, so a contact is required.
            case 66:
                gauge = new SegmentSlider(0, 17, 2, 0, 6, 6, this, font, null, font.getHeight());
                gauge.disabled = true;
                gauge.repaintOnChange = true;
                addDefaultDialog = false;
                dialog = new OptionDialogItem(this, getScreenWidth() - 5, h, font, gauge, false, StringTable.getString((short) 546), StringTable.format((short) 499, contact.getDisplayName()));
                addItem(dialog);
                break;

            case 68:
                setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 541)));
                labelText = StringTable.getString((short) 544);
                message = StringTable.getString((short) 220);
                break;

            case 69:
                setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 541)));
                labelText = StringTable.getString((short) 544);
                message = StringTable.getString((short) 222);
                break;

            // No dialog is built, so the scroll-bar overrides fall back to the base screen while
            // dialog is null. The new check box replaces the shared static one.
            case 76:
                setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 544)));
                subtitle = new WrappedTextItem(0, 20, 4, 4, 2, 2, this, StringTable.getString((short) 263), font);
                addItem(subtitle);
                dontShowAgainBox = new CheckItem(0, 20, 6, 2, 2, 2, this, font, 1, StringTable.getString((short) 269));
                addItem(dontShowAgainBox);
                addDefaultDialog = false;
                break;

            // Relies on the options given to the options constructor; with none, null entries are
            // passed on.
            case 83:
                addDefaultDialog = false;
                dialog = new OptionDialogItem((short) 2, 2, 2, this, width, h, font, options, labelText);
                addItem(dialog);
                break;

            // The grey note is non-empty only when a phone number is set and both the enabled and
            // SMS-activated settings are on.
            case 84: {
                labelText = StringTable.getString((short) 547);
                String loginNote = "";
                if (StringTable.getSettings().phoneNumber != null && !StringTable.getSettings().phoneNumber.equals("") &&
                        StringTable.getSettings().enabled && StringTable.getSettings().smsActivated) {
                    loginNote = !StringTable.getSettings().smsActivated
                            ? "" : StringTable.getString((short) 708);
                }

                final String[] lines = ContactsView.wrapText(loginNote, font, width, width, true);
                // The dialog shrinks by one font height per wrapped note line, leaving room for
                // the note item added after it. Example: a 12-pixel font and 2 lines take 24
                // pixels off h.
                if (lines.length > 0) {
                    h -= font.getHeight() * lines.length;
                }

                dialog = new OptionDialogItem(true, 2, 2, this, width, h, font, message, null, false, true, null, false, labelText);
                addItem(dialog);
                addDefaultDialog = false;
                final WrappedTextItem labelItem = new WrappedTextItem(width / 2, 33, 4, 0, 2, 2, this, loginNote, font);
                labelItem.textColor = 0x999999;
                addItem(labelItem);
                break;
            }

            case 85:
                if (StringTable.getSettings().state != 1) {
                    labelText = StringTable.getString((short) 700);
                } else {
                    labelText = StringTable.getString((short) 701);
                }
                // Overwrites any constructor options with a single fixed entry.
                options = new String[1];
                options[0] = StringTable.getString((short) 715);
                dialog = new OptionDialogItem((short) 2, 2, 2, this, width, h, font, options, labelText);
                addDefaultDialog = false;
                addItem(dialog);
                break;

            case 86:
                dialog = new OptionDialogItem((short) 2, 2, 2, this, width, h, font, options, labelText);
                addItem(dialog);
                addDefaultDialog = false;
                break;

            case 87: {
                // When the settings state is not 1 the list shows the phone line and the SMS mode;
                // otherwise it shows one fixed entry. The break inside the if leaves the whole
                // switch.
                if (StringTable.getSettings().state != 1) {
                    labelText = StringTable.getString((short) 700);
                    final String[] entries = new String[2];
                    entries[0] = StringTable.replace(StringTable.getString((short) 718), "{0}", StringTable.getSettings().phoneNumber);
                    final String modeText;
                    if (!StringTable.getSettings().smsActivated) {
                        modeText = StringTable.getString((short) 720);
                    } else {
                        modeText = StringTable.getString((short) 719);
                    }
                    addDefaultDialog = false;
                    entries[1] = modeText;
                    dialog = new OptionDialogItem((short) 2, 2, 2, this, width, h, font, entries, labelText);
                    addItem(dialog);
                    break;
                }
                labelText = StringTable.getString((short) 761);
                final String[] entries = {StringTable.getString((short) 762)};
                addDefaultDialog = false;
                dialog = new OptionDialogItem((short) 2, 2, 2, this, width, h, font, entries, labelText);
                addItem(dialog);
                break;
            }

            case 89: {
                addDefaultDialog = false;
                // The entry text has {0} replaced by the stored phone number.
                final String[] entries = {StringTable.replace(StringTable.getString((short) 707), "{0}", StringTable.getSettings().phoneNumber)};
                dialog = new OptionDialogItem((short) 2, 2, 2, this, width, h, font, entries, labelText);
                addItem(dialog);
                break;
            }

            case 90:
                addDefaultDialog = false;
                labelText = StringTable.getString((short) 22);
                dialog = new OptionDialogItem(true, 2, 2, this, width, h, font, message, null, false, true, null, false, labelText);
                addItem(dialog);
                break;

            case 91:
                labelText = StringTable.getString((short) 700);
                dialog = new OptionDialogItem(true, 2, 2, this, width, h, font, message, null, false, true, null, false, labelText);
                addItem(dialog);
                addDefaultDialog = false;
                break;

            case 93:
                labelText = title == null ? StringTable.getString((short) 552) : title;
                break;

            default:
                break;
        }


        // Types that built nothing above get a default dialog. Without options it is a text
        // dialog, except that type 62 uses the other text constructor; with options it is a list
        // dialog.
        if (addDefaultDialog) {
            if (options == null)
                dialog = screenType != 62 ? new OptionDialogItem(true, 2, 2, this, width, h, font, message, null, false, true, null, autoSelectHyperlink, labelText)
                        : new OptionDialogItem((short) 2, 2, 2, this, width, h, font, message, labelText);
            else dialog = new OptionDialogItem(true, 2, 2, this, width, h, font, options, null, null, false, labelText);

            addItem(dialog);
        }

        // Labels are set after the content exists; the timeout task repeats this after switching a
        // screen's type.
        onMenuRefresh();

        long timeoutMillis = 0;

        // Types 2, 1, 18, 79 and 93 use the app timeout, type 80 three times that, and type 64 a
        // fixed 6500 ms. Example: a 10000 ms app timeout makes type 80 wait 30000 ms. Every other
        // type gets no timer.
        switch (screenType) {
            case 2:
               timeoutMillis = App.getTimeout();
               break;
            case 80:
                timeoutMillis = App.getTimeout() * 3;
                break;
            case 1:
            case 18:
            case 79:
            case 93:
                timeoutMillis = App.getTimeout();
                break;

            case 64:
               timeoutMillis = 6500;
               break;
        }

        // A new Timer is needed because a cancelled one cannot schedule again; the task runs once.
        if (timeoutMillis != 0) {
            (timer = new Timer()).schedule(new InfoScreenTimeoutTask(this), timeoutMillis);
        }


    }


    /**
     * Each wrapper forwards to a pointer handler that returns false, so none of them consume the
     * event.
     */
    public final boolean handlePointer(int x, int y) {
        return onPointerDragged(x, y);
    }

    public final boolean handleTouch(int x, int y) {
        return onPointerPressed(x, y);
    }

    public final boolean handleKeyUp(int x, int y) {
        return onPointerReleased(x, y);
    }

    public final boolean handleKeyDown(int key, int action) {
        return onPointerHeld(key, action);
    }
}
