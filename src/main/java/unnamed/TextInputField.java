package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/**
 * Inline text field, that calls the text input
 * dialog when activated.
 * Handles password hiding etc.
 */
public final class TextInputField extends ScreenItem
        implements TextResultListener {

    private int echoMode;
    private String label;
    private String labels[];
    private int maxChars;
    public String text = "";
    public boolean isScrollable;
    public SettingsScreen parentScreen;
    private int fieldHeight;
    private boolean submitting;
    private Font font;
    private int baselineOffset;
    private int clickInset;
    private String displayText;

    /**
     * Pointer released
     */
    public final boolean onPointerRelease(final int x, final int y) {
        // Remembered so that onPointerDrag can compare this position with the field's originY.
        this.pointerY = y;
        return false;
    }

    /**
     * Pointer pressed
     */
    public final boolean onPointerPress(final int x, final int y) {
        return false;
    }

    /**
     * Key released
     */
    public final boolean onKeyRelease(final int keyCode, final int gameAction) {
        boolean isNumber;
        if (parentScreen != null) {
            isNumber = false;
        } else {
            // keys '1' to '9'
            isNumber = keyCode >= 49 && keyCode <= 57;
        }
        // Only FIRE (game action 8) with a key other than '5', or a digit key 1–9, goes on to open
        // the dialog. Digit keys count only when there is no parentScreen.
        if ((gameAction != 8 || keyCode == 53)
                && !isNumber) {
            return false;
        }
        if (isFocused()
                && isScrollable != true) {
            // The submitting flag stops a second dialog from opening until onResult calls
            // restoreText, which clears it.
            if (submitting != true) {
                submitting = true;
                String screenTitle;
                if (label == null) {
                    screenTitle = " ";
                } else {
                    screenTitle = label;
                }
                // If the request throws, the text is cleared and the dialog is requested once more
                // with empty text.
                try {
                    this.app.requestTextInput(null, this, screenTitle, text,
                            maxChars, echoMode, false, null, null, false);
                } catch (Exception ex) {
                    text = "";
                    displayText = "";
                    this.app.requestTextInput(null, this, screenTitle, text,
                            maxChars, echoMode, false, null, null, false);
                }
            }
        }
        // A scrollable field never opens the dialog. It only toggles operator options on its
        // parent screen.
        if (isScrollable && parentScreen != null) {
            parentScreen.toggleOperatorOptions();
        }
        return false;
    }

    /**
     * Create new TextInputField.
     *
     * @param x unused
     * @param y unused
     * @param width field width
     * @param height field height
     * @param horizSpace unused
     * @param vertSpace unused
     * @param parent BaseScreen owning this field
     * @param mFont Font for the field
     * @param mType input mode for the field.
     * @param mMaxChars max number of chars in the field
     * @param title title (label) of the field.
     */
    public TextInputField(final int x, final int y, final int width, final int height,
            final int horizSpace, final int vertSpace, final BaseScreen parent, final Font mFont,
            final int mType, final int mMaxChars, final String title) {
        super(0, 20, width, height, 2, 2, parent);
        displayText = "";
        submitting = false;
        isScrollable = false;
        parentScreen = null;
        if (mFont == null) {
            font = Resources.getDefaultFont();
        } else {
            font = mFont;
        }
        echoMode = mType;
        maxChars = mMaxChars;
        if (title != null && title.length() > 0) {
            // The label keeps a trailing colon and is used as the dialog title. The painted lines
            // are wrapped from the title without the colon.
            label = (title + ":");
            labels = ContactsView.wrapText(title, font,
                    layoutWidth - startX - startY,
                    layoutWidth - startX - startY, true);
        }

        fieldHeight = font.getHeight() + 4;
        fieldHeight = 35;

        // labels is set exactly when label is, so labels is non-null here.
        if (label != null && label.length() > 0) {
            // For example, two label lines at font height 16 with the 35-pixel box give 2*16+35+1
            // = 68.
            itemHeight = labels.length * font.getHeight()
                    + fieldHeight + 1;
        } else {
            itemHeight = fieldHeight + 1;
        }
        baselineOffset = Resources.getBaseline(font);
        clickInset = baselineOffset + 3;
        repeating = true;
    }

    /**
     * Set the text to be displayed in the field.
     * Text that does not fit on one line is shortened with "...".
     */
    public final void setText(final String value) {
        if (value != null) {
            // Stored text is trimmed, and null becomes empty.
            text = value.trim();
        } else {
            text = "";
        }
        String shown;
        // Each character is shown as one '*', so the masked text keeps its length.
        if (echoMode == TextField.PASSWORD) {
            char ac[];
            ac = text.toCharArray();
            for (int i = 0; i < ac.length; i++) {
                ac[i] = '*';
            }
            shown = String.valueOf(ac);
        } else {
            shown = text;
        }
        final String[] lines = ContactsView.wrapText(shown,
                font,
                layoutWidth - originX - startX - startY - 1,
                layoutWidth - originX - startX - startY - 1, false);
        // The text is cut to the first wrapped line, minus its last three characters, plus "...".
        // For example, "abcdefgh" becomes "abcde...".
        if (lines.length >= 2) {
            final String firstLine = lines[0];
            displayText = (firstLine.substring(0, firstLine.length() - 3) + "...");
        } else {
            displayText = shown;
        }
        App.requestRepaint();
        App.refreshScreen();
    }

    /**
     * Paint the label lines and the text field box.
     */
    public final void paint(final MirroredGraphics g) {
        int y = originY;
        g.setFont(font);
        int lineHeight = font.getHeight();
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] == null || labels[i].length() <= 0) {
                    continue;
                }
                g.setColor(0);
                g.setFont(font);
                g.drawText(labels[i], originX + startX,
                        y + paddingX + baselineOffset, 68);
                y += lineHeight;
            }
        }
        if (focused) {
            // The box is filled 0x6699CC when focused and white otherwise. The text colour is
            // inverted to match.
            g.setColor(6724044);
            g.fillRect(originX + startX,
                    y + paddingX, layoutWidth - originX - startX - startY - 1,
                    fieldHeight);
        } else {
            g.setColor(16777215);
            g.fillRect(originX + startX,
                    y + paddingX, layoutWidth - originX - startX - startY - 1,
                    fieldHeight);
        }
        g.setColor(0);
        g.drawRect(originX + startX,
                y + paddingX, layoutWidth - originX - startX - startY - 1,
                fieldHeight);
        if (focused) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        g.setFont(font);
        // The text is centred vertically in the box. With font height 16 the offset is (35-16)/2 =
        // 9.
        g.drawText(displayText, originX + startX + 4,
                y + paddingX + (fieldHeight - font.getHeight()) / 2, 20);
    }

    /**
     * Does this field contain the pointer coords x,y
     *
     * @param x x coordinate
     * @param y y coordinate
     */
    public final boolean contains(final int x, final int y) {
        // Taps are accepted only while repeating is set, and only below the clickInset strip at
        // the top of the item.
        if (repeating && x >= originX
                && x <= originX + layoutWidth
                && y >= originY + paddingX + clickInset
                && y <= originY + itemHeight) {
            return true;
        }
        return false;
    }

    /**
     * Scrolls the screen depending on where the field lies
     * relative to the last pointer position.
     */
    public final boolean onPointerDrag(final int x, final int y) {
        // The field lies below the last pointer position, so key action 6 is dispatched. If it
        // lies above, action 1 is dispatched. When they are equal, nothing happens.
        if (originY <= pointerY) {
            if (originY < pointerY) {
                screen.dispatchKey(0, 1);
                return false;
            }
        } else {
            screen.dispatchKey(0, 6);
        }
        return false;
    }

    /**
     * Am I repeating?
     */
    public final boolean isActive() {
        return repeating;
    }

    /**
     * Returns the height of the field including padding.
     */
    public final int getOuterHeight() {
        return itemHeight + paddingX + paddingY;
    }

    /**
     * Used when selected for content change.
     *
     * @param foco focused or unfocused
     */
    public final void setFocused(final boolean foco) {
        focused = foco;
        App.requestRepaint();
        App.refreshScreen();
    }

    /**
     * Process the input of the text field.
     */
    public final void restoreText(final String value) {
        submitting = false;
        // A null result leaves the current text unchanged, but submitting is still cleared.
        if (value != null) {
            setText(value.trim());
        }
    }

    public final void setFixedPosition(final boolean fixed) {
        setRepeating(fixed);
    }

    public final void setSelectable(final boolean selectable) {
        setRepeating(selectable);
    }

    public final void onResult(String result) {
        restoreText(result);
    }
}
