package unnamed;

import com.b.AppMidlet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Central resource and utility class for the application. Manages font loading,
 * icon caching, language/locale settings, audio playback, media capture, color
 * gradient generation, text labels and platform capability queries.
 */
public final class Resources {

    /**
     * The default device font.
     */
    private static final Font defaultFont;
    private static final Font defaultBoldFont;
    /**
     * Small system font in plain and bold variants.
     */
    private static final Font smallFont;
    private static final Font smallBoldFont;
    /**
     * Medium system font in plain and bold variants.
     */
    private static final Font mediumFont;
    private static final Font mediumBoldFont;
    /**
     * Large system font in plain and bold variants.
     */
    private static final Font largeFont;
    private static final Font largeBoldFont;
    /**
     * Language codes for all languages supported by the application.
     */
    public static final String[] languageCodes;
    /**
     * Pixel dimensions for service icons. Possible values are 16, 20 or 32
     * pixels, chosen at runtime based on screen resolution.
     */
    public static int iconSize = 32;
    private static int defaultBaseline;
    private static int defaultBoldBaseline;
    private static int smallBaseline;
    private static int smallBoldBaseline;
    private static int largeBaseline;
    private static int largeBoldBaseline;
    /**
     * Represents the currently selected language in the language selection
     * list. Updated when the user highlights a different language option.
     */
    private static short selectedLanguageIndex;
    public static String languageCode;
    public static String languageName;
    private static Player player;
    private static boolean playing;
    private static String[] monthNames;
    static {
        defaultFont = Font.getDefaultFont();
        defaultBoldFont = createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                defaultFont.getSize());
        smallFont = createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallBoldFont = createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        mediumFont = createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        mediumBoldFont = createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        largeFont = createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        largeBoldFont = createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        languageTable = null;
        appliedLanguageIndex = -1;
        selectedLanguageIndex = -1;
        languageCode = "en";
        languageCodes = new String[] { "ar", "nl", "en", "fr", "de", "it", "pt",
                "es", "ru", "tr", "id", "po", "th", "hi", "vi", "be", "jv",
                "mt", "pu", "tg", "wu", "zh_CN", "zh_TW", "ro" };
        defaultBaseline = defaultFont.getBaselinePosition();
        defaultBoldBaseline = defaultBoldFont.getBaselinePosition();
        smallBaseline = smallFont.getBaselinePosition();
        smallBoldBaseline = smallBoldFont.getBaselinePosition();
        largeBaseline = largeFont.getBaselinePosition();
        largeBoldBaseline = largeBoldFont.getBaselinePosition();
        languageName = "English";
        mediaState = 0;

        localeApplied = false;
        usePlainFonts = false;
        cachedImages = new Image[2];
        cachedImageKeys = new String[2];
        fontSize = -1;
        snapshotEncodings = new Vector();
    }
    /**
     * Sets the currently selected language index from the language list.
     */
    public static void setSelectedLanguageIndex(final int index) {
        // Stored as a short, so indexes above 32767 wrap.
        selectedLanguageIndex = (short) index;
    }
    private String mediaFileName;

    public final String getMediaFileName() {
        return this.mediaFileName;
    }
    public final void playMedia(final String fileName) {
        // The player is static and shared by all instances, so any earlier one is released first.
        if (player != null) {
            stopPlayback();
        }
        final App midlet = App.getInstance();
        final String mimeType = midlet.getAudioContentType();
        final String fileExtension = midlet.getAudioFileExtension();
        final String resourcePath = "/" + fileName + "." + fileExtension;
        try {
            if (resourcePath != null) {
                player = Manager.createPlayer(AppMidlet.openResource(resourcePath), mimeType);
                player.addPlayerListener(new PlaybackListener(this));
                player.realize();
                // A failed prefetch is ignored; start can still fetch the data later.
                try {
                    player.prefetch();
                } catch (final Exception prefetchException) {
                }
                // Set only when the player was created and realized.
                mediaFileName = fileName;
            }
        } catch (MediaException e) {
        } catch (IOException e2) {
        } catch (IllegalStateException e3) {
        }
    }

    /**
     * Detects the supported image encodings for camera photo capture. If
     * encodings are stored in the configuration they are used; otherwise they
     * are parsed from the "video.snapshot.encodings" system property, skipping
     * those larger than 640x480, and stored in the configuration.
     *
     * @param midlet
     *            the application instance (not used)
     * @return array of encoding strings whose first entry is the default
     *         choice (null for the device default), or null if there are none
     */
    public static String[] detectSnapshotEncodings(final App midlet) {
        Player cameraPlayer = null;
        String[] encodingArray = null;
        final String systemEncodings = System
                .getProperty("video.snapshot.encodings");
        try {
            if (Strings.getConfig().snapshotEncodings != null
                    && Strings.getConfig().snapshotEncodings.compareTo("") != 0) {
                int separatorPos = 0;
                snapshotEncodings = new Vector();
                final String savedEncodings = Strings.getConfig().snapshotEncodings;
                // Entries are stored separated by ';'
                while (savedEncodings.indexOf(";", separatorPos) != -1) {
                    int entryStart = separatorPos;
                    if (entryStart != 0) {
                        ++entryStart;
                    }
                    separatorPos = savedEncodings.indexOf(";", entryStart);
                    // A string that starts with ';' stops parsing at once. The saved value ";"
                    // therefore yields no entries.
                    if (separatorPos == 0 || separatorPos == -1) break;
                    final String encoding = savedEncodings.substring(
                            entryStart, separatorPos).trim();
                    if (encoding.compareTo("") != 0) {
                        snapshotEncodings.addElement(encoding);
                    }
                }
                // Slot 0 is the default choice. It is a copy of the first encoding, or null to let
                // the device pick, so the array has one element more than there are encodings.
                if (!Strings.getConfig().useDefaultSnapshotEncoding) {
                    snapshotEncodings.insertElementAt(snapshotEncodings
                            .elementAt(0), 0);
                } else {
                    snapshotEncodings.insertElementAt(null, 0);
                }
            }
            // A saved list, or the lack of the system property, ends the method here without
            // parsing the property. When neither gives any entry, the result is null.
            if (systemEncodings == null
                    || Resources.snapshotEncodings.size() > 0) {
                String[] result = null;
                if (Resources.snapshotEncodings.size() > 0) {
                    result = new String[Resources.snapshotEncodings.size()];
                    Resources.snapshotEncodings.copyInto(result);
                }
                return result;
            }
            Resources.snapshotEncodings = new Vector();
            // Cleared because accepted entries are appended to it below.
            Strings.getConfig().snapshotEncodings = "";
            final String detectedEncodings = System
                    .getProperty("video.snapshot.encodings");
            if (detectedEncodings != null
                    && detectedEncodings.trim().compareTo("") != 0) {
                int encodingEndIdx = 0;
                // The property lists entries such as "encoding=png&width=320&height=240", and the
                // loop runs only while all three tokens still appear after the last entry.
                while (detectedEncodings.indexOf("encoding=", encodingEndIdx) != -1
                        && detectedEncodings.indexOf(
                                "width=", encodingEndIdx) != -1
                        && detectedEncodings.indexOf("height=",
                                encodingEndIdx) != -1) {
                    final int formatLabelIdx = detectedEncodings.indexOf("encoding=",
                            encodingEndIdx);
                    encodingEndIdx = detectedEncodings.indexOf(
                            " ", formatLabelIdx);
                    final int nextEncodingIdx = detectedEncodings.indexOf("encoding=",
                            formatLabelIdx + 1);
                    // An entry ends at the next space or the next "encoding=", whichever comes
                    // first, or at the end of the string when neither follows.
                    if (encodingEndIdx == -1 || encodingEndIdx > nextEncodingIdx) {
                        if (nextEncodingIdx == -1) {
                            encodingEndIdx = detectedEncodings.length();
                        } else {
                            encodingEndIdx = nextEncodingIdx;
                        }
                    }
                    final String encodingEntry = detectedEncodings
                            .substring(formatLabelIdx, encodingEndIdx).trim();
                    // Duplicate entries are skipped.
                    if (encodingEntry.trim().compareTo("") != 0
                            && snapshotEncodings
                                    .indexOf(encodingEntry) == -1) {
                        final int widthIdx = encodingEntry.indexOf("width=");
                        final int heightIdx = encodingEntry.indexOf(
                                "height=");
                        boolean acceptEncoding = true;
                        // Entries that lack a width or a height are accepted as they are.
                        if (widthIdx != -1 && heightIdx != -1) {
                            // The offsets 6 and 7 are the lengths of "width=" and "height=". If no
                            // digits follow, parseInt throws and the outer catch returns null.
                            final int widthValue = Integer
                                    .parseInt(readDigits(encodingEntry,
                                            widthIdx + 6));
                            final int heightValue = Integer
                                    .parseInt(readDigits(encodingEntry,
                                            heightIdx + 7));
                            // For "encoding=jpeg&width=800&height=600
                            // encoding=png&width=320&height=240", the first entry is dropped and
                            // the config keeps "encoding=png&width=320&height=240;".
                            if (widthValue > 640 || heightValue > 480) {
                                acceptEncoding = false;
                            }
                        }
                        if (acceptEncoding) {
                            Resources.snapshotEncodings
                                    .addElement(encodingEntry);
                            Strings.getConfig().snapshotEncodings = new StringBuffer()
                                    .append(Strings.getConfig().snapshotEncodings)
                                    .append(encodingEntry).append(";")
                                    .toString();
                        }
                    }
                }
            }
            Strings.getConfig().snapshotEncodingsChecked = true;
            Strings.getConfig().useDefaultSnapshotEncoding = true;
            // Once any encoding is found, slot 0 becomes a copy of the first one instead of null.
            if (Resources.snapshotEncodings.size() > 0) {
                Strings.getConfig().useDefaultSnapshotEncoding = false;
            }
            if (Resources.snapshotEncodings.size() > 0) {
                if (!Strings.getConfig().useDefaultSnapshotEncoding) {
                    Resources.snapshotEncodings.insertElementAt(
                            Resources.snapshotEncodings.elementAt(0), 0);
                } else {
                    Resources.snapshotEncodings.insertElementAt(null,
                            0);
                }
                encodingArray = new String[Resources.snapshotEncodings
                        .size()];
                Resources.snapshotEncodings.copyInto(encodingArray);
            } else {
                // The ";" marker makes later calls see a saved value, so the property is not
                // parsed again.
                Strings.getConfig().snapshotEncodings = ";";
                Strings.getConfig().snapshotUnsupported = true;
            }
            if (Strings.getConfig().snapshotEncodingsChecked) {
                return encodingArray;
            }
            try {
                try {
                    cameraPlayer = Manager
                            .createPlayer("capture://image");
                } catch (final Exception imageCaptureException) {
                    cameraPlayer = Manager
                            .createPlayer("capture://video");
                }
                cameraPlayer.realize();
                final VideoControl videoControl = (VideoControl) cameraPlayer
                        .getControl("VideoControl");
                if (videoControl != null) {
                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, App.getCanvas());
                    videoControl.setVisible(false);
                    final String imageEncoding = getSnapshotEncoding();
                    String resolutionString = null;
                    try {
                        final byte[] rawImageData = videoControl
                                .getSnapshot(imageEncoding);
                        final Image testImage = Image.createImage(
                                rawImageData, 0, rawImageData.length);
                        resolutionString = new StringBuffer().append("&width=")
                                .append(testImage.getWidth()).append("&height=")
                                .append(testImage.getHeight()).toString();
                    } catch (MediaException e) {
                        resolutionString = null;
                    } catch (OutOfMemoryError me) {
                        App.handleOutOfMemory("Resources.takeConfiguirationPicture");
                        resolutionString = null;
                    }
                    if (resolutionString != null) {
                        Strings.getConfig().useDefaultSnapshotEncoding = true;
                    }
                    Strings.getConfig().snapshotEncodingsChecked = true;
                }
            } catch (IOException e) {
            } catch (MediaException e) {
            } catch (IllegalStateException e) {
            } finally {
                if (cameraPlayer != null) {
                    cameraPlayer.close();
                }
            }
            return encodingArray;
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Creates an array of ARGB colors forming a linear gradient from the start
     * color towards the end color.
     *
     * @param startColor
     *            the starting color of the gradient
     * @param endColor
     *            the ending color of the gradient
     * @param stops
     *            number of colors to create (2 if not positive)
     * @return an array of length stops containing the gradient
     */
    public static final int[] createGradient(final int startColor,
            final int endColor, int stops) {
        if (stops <= 0) {
            stops = 2;
        }
        final int[] colors = new int[stops];
        final int length = colors.length;
        // With a single stop, dividing by 1 avoids a division by zero. The loop then never runs,
        // and only startColor is returned.
        final int lastIndex = length > 1 ? length - 1 : 1;
        // Channels are interpolated in 8.8 fixed point
        final int startAlpha = startColor >>> 24;
        final int alphaStep = ((endColor >>> 24) - startAlpha << 8) / lastIndex;
        int alpha = startAlpha << 8;
        // Entry 0 is always startColor exactly, so it does not depend on the fixed-point rounding.
        colors[0] = startColor;
        final int startRed = startColor >>> 16 & 0xff;
        final int redStep = ((endColor >>> 16 & 0xff) - startRed << 8) / lastIndex;
        int red = startRed << 8;
        final int startGreen = startColor >>> 8 & 0xff;
        int green = startGreen << 8;
        final int greenStep = ((endColor >>> 8 & 0xff) - startGreen << 8) / lastIndex;
        final int startBlue = startColor & 0xff;
        int blue = startBlue << 8;
        final int blueStep = ((endColor & 0xff) - startBlue << 8) / lastIndex;
        // Integer division truncates, so the last entry can fall short of endColor. For 0 to 10 in
        // 4 stops, the step is 2560 / 3 = 853 and the end value is 2559 >> 8 = 9.
        for (int i = 1; i < length; ++i) {
            blue += blueStep;
            red += redStep;
            green += greenStep;
            alpha += alphaStep;
            // Each channel's integer part is moved into its byte. Alpha << 16 keeps bits 24 and
            // up, red << 8 is masked to 0xff0000, green is masked to 0xff00, and blue >>> 8 drops
            // its fraction.
            colors[i] = alpha << 16 & ~0xffffff | red << 8 & 0xff0000
                    | green & 0xff00 | blue >>> 8;
        }
        return colors;
    }

    /**
     * Draws a linear horizontal gradient line using an array of pre-computed
     * colors. Optionally draws a solid color line first before the gradient.
     *
     * @param g
     *            mirrored graphics to render onto
     * @param x
     *            starting x-coordinate
     * @param y
     *            y-coordinate of the gradient line
     * @param width
     *            width of the line in pixels
     * @param solidColor
     *            solid color drawn before the gradient (-1 to skip solid drawing)
     * @param colors
     *            array of ARGB colors for the gradient steps
     */
    public static void drawLineGradient(final MirroredGraphics g, final int x,
            final int y, final int width, final int solidColor,
            final int[] colors) {
        // With a solid color, that line takes row y and the gradient moves down one row. The total
        // height is then colors.length + 1, which is why the callers build height - 1 or steps - 1
        // colors.
        if (solidColor != -1) {
            g.setColor(solidColor);
            g.drawLine(x, y, x + width, y);
        }
        for (int i = 0; i < colors.length; ++i) {
            g.setColor(colors[i]);
            if (solidColor == -1) {
                g.drawLine(x, y + i, x + width, y + i);
            } else {
                g.drawLine(x, y + i + 1, x + width, y + i + 1);
            }
        }
    }

    /**
     * Draws a horizontal gray gradient made of vertical lines, one line per
     * pixel of the given width.
     */
    public static void drawVerticalLines(final MirroredGraphics g,
            final int x, final int y, final int width, final int height,
            final int stops) {
        int[] grayLineGradient = Resources.grayLineGradient;
        if (grayLineGradient == null || grayLineGradient.length != width - 1) {
            if (grayLineGradient != null) {
                Resources.grayLineGradient = null;
            }
            grayLineGradient = createGradient(13421772, 11184810, width);
        }
        Resources.grayLineGradient = grayLineGradient;
        // Each column is a vertical line height pixels tall.
        for (int i = 0; i < grayLineGradient.length; ++i) {
            g.setColor(grayLineGradient[i]);
            g.drawLine(x + i, y, x + i, y + height - 1);
        }
    }

    /**
     * Draws a vertical orange gradient followed by a solid bottom line.
     *
     * @param g
     *            mirrored graphics to render onto
     * @param x
     *            x-coordinate for the gradient
     * @param y
     *            y-coordinate for the gradient
     * @param width
     *            width of the gradient in pixels
     * @param height
     *            height of the gradient in pixels
     */
    public static void drawOrangeGradient(final MirroredGraphics g,
            final int x, final int y, final int width, final int height) {
        // The cache is rebuilt only when the height changes. drawOrangeBar uses the same array
        // with the same colors, so either method can reuse it.
        if (orangeGradient == null
                || orangeGradient.length != height - 1) {
            if (orangeGradient != null) {
                orangeGradient = null;
            }
            orangeGradient = createGradient(16750848, 16737792, height - 1);
        }
        int i = 0;
        final int[] gradient = Resources.orangeGradient;
        for (; i < gradient.length; ++i) {
            g.setColor(gradient[i]);
            g.drawLine(x, y + i, x + width, y + i);
        }
        // The gradient fills height - 1 rows and this solid line ends at row y + height - 1,
        // giving height rows in all.
        g.setColor(13448192);
        g.drawLine(x, y + i, x + width, y + i);
    }

    /**
     * Draws a horizontal orange bar with a gradient below a solid top line.
     *
     * @param g
     *            mirrored graphics to render onto
     * @param x
     *            x-coordinate for the bar
     * @param y
     *            y-coordinate for the bar
     * @param width
     *            width of the bar in pixels
     * @param height
     *            height of the bar in pixels
     */
    public static void drawOrangeBar(final MirroredGraphics g, final int x,
            int y, int width, int height) {
        if (orangeGradient == null
                || orangeGradient.length != height - 1) {
            if (orangeGradient != null) {
                orangeGradient = null;
            }
            orangeGradient = createGradient(16750848, 16737792, height - 1);
        }
        drawLineGradient(g, x, y, width, 13448192,
                orangeGradient);
    }

    /**
     * Draws a blue gradient bar below a solid top line. The width is limited
     * to the canvas width minus the scrollbar width.
     */
    public static void drawGrayGradient(final MirroredGraphics canvas, final int x, final int y, int width, final int height) {
        if (grayGradient == null
                || grayGradient.length != height - 1) {
            if (grayGradient != null) {
                grayGradient = null;
            }
            grayGradient = createGradient(6724044, 3368601,
                    height - 1);
        }
        // Clamped so that the bar does not draw under the scrollbar.
        if (width > App.getCanvasWidth()
                - BaseScreen.getScrollbarWidth()) {
            width = App.getCanvasWidth()
                    - BaseScreen.getScrollbarWidth();
        }
        drawLineGradient(canvas, x, y, width, 3368601,
                grayGradient);
    }

    /**
     * Draws a gradient with configurable start/end colors and optional border.
     *
     * @param canvas
     *            mirrored graphics to render onto
     * @param x
     *            x-coordinate
     * @param y
     *            y-coordinate
     * @param width
     *            width in pixels
     * @param steps
     *            number of gradient steps
     * @param topColor
     *            starting color of the gradient
     * @param bottomColor
     *            ending color of the gradient
     * @param drawBorder
     *            if true, draws a top line with the end color before the
     *            gradient; if false, draws the gradient without that line
     */
    public static void drawGradient(final MirroredGraphics canvas,
            final int x, final int y, final int width, final int steps,
            final int topColor, final int bottomColor, final boolean drawBorder) {
        if (drawBorder) {
            // One color fewer because drawLineGradient adds the solid top line, so both branches
            // cover steps rows.
            drawLineGradient(canvas, x, y, width, bottomColor,
                    createGradient(topColor, bottomColor,
                            steps - 1));
            return;
        }
        drawLineGradient(canvas, x, y, width, -1,
                createGradient(topColor, bottomColor, steps));
    }

    public static void setVolume(final int volume) {
        if (player != null) {
            final VolumeControl volumeController = (VolumeControl) player
                    .getControl("VolumeControl");
            if (volumeController != null) {
                // VolumeControl clamps the level to 0 to 100.
                volumeController.setLevel(volume);
            }
        }
    }

    /**
     * Sets the current locale information, updating the string subsystem with
     * the given language code and text direction.
     *
     * @param langCode
     *            the language code to apply
     * @param direction
     *            "LTR" for left-to-right, anything else for right-to-left
     */
    public static void setLocaleInfo(String langCode, String direction) {
        if (localeInfo == null) {
            localeInfo = new String[2];
        }
        localeInfo[0] = langCode;
        localeInfo[1] = direction;
        Strings.setLocale(localeInfo);
    }

    /**
     * Applies the currently selected language from the language table. Reads
     * the locale code and direction from the table entry at the selected
     * index, updates the mirror mode for RTL languages, and stores the
     * applied index.
     */
    public static Font getFont(int face, int style, int size) {
        return createFont(face, style, size);
    }

    /**
     * Applies the table entry at the selected index, where element 1 is the locale code, 2 the
     * direction and 3 the label. setSelectedLanguageIndex must have been called first, because the
     * initial index of -1 throws here.
     */
    public static void applyLanguage() {
        if (languageTable != null) {
            localeApplied = true;
            final String[] language = (String[]) languageTable
                    .elementAt(selectedLanguageIndex);
            if (localeInfo == null) {
                localeInfo = new String[2];
            }
            localeInfo[0] = language[1];
            localeInfo[1] = language[2];
            // Any direction other than exactly "LTR" switches drawing to mirrored mode.
            if (!localeInfo[1].equals("LTR")) {
                MirroredGraphics.mirrorMode = 1;
            } else {
                MirroredGraphics.mirrorMode = 0;
            }
            Strings.setLocale(localeInfo);
            appliedLanguageIndex = selectedLanguageIndex;
        }
    }
    /**
     * The currently applied language index.
     */
    private static short appliedLanguageIndex;

    public Resources() {
        languageCode = "en";
        languageName = "English";
        // Icon size depends on the screen size
        if (App.getInstance().getScreenWidth() <= 320
                && App.getInstance().getScreenHeight() <= 320) {
            if (320 >= App.getInstance().getScreenWidth()
                    && App.getInstance().getScreenWidth() > 128) {
                iconSize = 20;
            } else if (320 >= App.getInstance().getScreenHeight()
                    && App.getInstance().getScreenHeight() > 128) {
                iconSize = 20;
            } else {
                iconSize = 16;
            }
        } else {
            iconSize = 32;
        }
        // On this platform the font's own baselines are replaced by three quarters of the height,
        // so a 16 px font gets 12. The small plain font gets one pixel less.
        if (App.getInstance().getPlatformName() != null
                && App.getInstance().getPlatformName().toLowerCase()
                .startsWith("nokia6230i")) {
            defaultBaseline = defaultFont.getHeight() * 3 / 4;
            defaultBoldBaseline = defaultBoldFont.getHeight() * 3 / 4;
            smallBaseline = smallFont.getHeight() * 3 / 4 - 1;
            smallBoldBaseline = smallBoldFont.getHeight() * 3 / 4;
            largeBaseline = largeFont.getHeight() * 3 / 4;
            largeBoldBaseline = largeBoldFont.getHeight() * 3 / 4;
        }


        // Keyed by display name, so "google" and "gtalk" both reach the Google Talk entry. Lookups
        // must pass getDisplayName values, not service ids.
        defaultAccounts = new Hashtable(8);
        defaultAccounts.put(getDisplayName("nimbuzz"), "sample.user");
        defaultAccounts.put(getDisplayName("yahoo"),
                "sample.user@yahoo.com");
        defaultAccounts.put(getDisplayName("live"),
                "sample.user@hotmail.com");
        defaultAccounts.put(getDisplayName("skype"), "sample.user");
        defaultAccounts.put(getDisplayName("google"),
                "sample.user@gmail.com");
        defaultAccounts.put(getDisplayName("aim"), "sample.user@hotmail.com");
        defaultAccounts.put(getDisplayName("myspace"),
                "sample.user@mail.com");
        defaultAccounts.put(getDisplayName("icq"), "12345678");
        initStatusTexts();
    }

    /**
     * Returns the baseline position for the given font, used for accurate text
     * vertical alignment in the UI.
     *
     * @param font
     *            the font to get the baseline for
     * @return the baseline y-offset in pixels
     */
    public static int getBaseline(final Font font) {
        // Fonts are matched by identity. Any other font, including the medium ones, gets the small
        // bold baseline.
        if (font == defaultFont) {
            return defaultBaseline;
        }
        if (font == defaultBoldFont) {
            return defaultBoldBaseline;
        }
        if (font == largeFont) {
            return largeBaseline;
        }
        if (font == largeBoldFont) {
            return largeBoldBaseline;
        }
        if (font == smallFont) {
            return smallBaseline;
        }
        return smallBoldBaseline;
    }

    public final void stopPlayback() {
        if (player != null) {
            // Each step has its own try so that a failing stop still lets deallocate and close
            // run.
            try {
                player.stop();
            } catch (Exception ex) {

            }
            try {
                player.deallocate();
            } catch (Exception ex2) {

            }
            try {
                player.close();
            } catch (Exception ex3) {

            }
            player = null;
        }
        // These are cleared even when there was no player.
        mediaFileName = null;
        playing = false;
        player = null;
    }

    /**
     * Starts playback of the loaded media file. If no sound file extension is
     * configured, the default alert sound is played instead. Prevents duplicate
     * playback by checking playing and player states.
     */
    public static void startPlayback() {
        if (App.getInstance().isSoundDisabled()) {
            return;
        }
        try {
            // Without an audio file extension, the device's info alert sound is played instead of
            // a file.
            if (App.getInstance().getAudioFileExtension() == null) {
                AlertType.INFO
                        .playSound(App.getDisplay());
                return;
            }
            // 400 is Player.STARTED. The playing flag also blocks a second start until
            // stopPlayback clears it.
            if (player != null
                    && !Resources.playing
                    && Resources.player.getState() != 400) {
                Resources.player.start();
                Resources.playing = true;
            }
        } catch (MediaException ex) { /* swallowed */
        } catch (IllegalStateException ex2) { /* swallowed */
        }
    }

    public final void playWithVolume(final String fileName,
            final int volume) {
        if (App.getInstance().getAudioFileExtension() != null) {
            playMedia(fileName);
        }
        setVolume(volume);
        startPlayback();
    }

    /**
     * Collects the device vendor, model, key codes and properties.
     *
     * @return a Hashtable with the device information
     */
    public static Hashtable getDeviceInfo() {
        final String vendor = AppMidlet.getVendor();
        final String model = AppMidlet.getModel();
        final String properties = AppMidlet.getDeviceProperties();
        final Hashtable deviceInfo = new Hashtable(10);
        // These defaults are used when the platform reports no vendor or model.
        String modelName = "Cldc11Midp2HugeMmapiPdaapiPointer";
        String vendorName = "Other";
        if (vendor != null) {
            vendorName = vendor.trim();
        }

        deviceInfo.put("vendor", vendorName);
        if (model != null) {
            modelName = model.trim();
        }

        deviceInfo.put("model", modelName);
        deviceInfo.put("LSK", new Integer(AppMidlet.getLeftSoftKey()));
        deviceInfo.put("RSK", new Integer(AppMidlet.getRightSoftKey()));
        deviceInfo.put("RIGHT", new Integer(AppMidlet.getRightKey()));
        deviceInfo.put("LEFT", new Integer(AppMidlet.getLeftKey()));
        deviceInfo.put("UP", new Integer(AppMidlet.getUpKey()));
        deviceInfo.put("DOWN", new Integer(AppMidlet.getDownKey()));
        deviceInfo.put("OK", new Integer(AppMidlet.getOkKey()));
        String propertyText;
        // A null property string is stored as empty, so the "Properties" entry is never null.
        if (properties != null) {
            propertyText = properties.trim();
        } else {
            propertyText = "";
        }

        deviceInfo.put("Properties", propertyText);
        return deviceInfo;
    }

    public static Image getOnlineIcon(String service) {
        if (onlineIcons == null) {
            onlineIcons = new Hashtable(16);
        }

        if (onlineIcons.get(service) == null) {
            Image icon;
            // "bot" shares the nimbuzz icon, "live" uses the msn file, and unknown services fall
            // back to the xmpp icon.
            if (service.equals("nimbuzz")) {
                icon = loadIcon("nimbuzzonline");
            } else if (service.equals("bot")) {
                icon = loadIcon("nimbuzzonline");
            } else if (service.equals("aim")) {
                icon = loadIcon("aimonline");
            } else if (service.equals("icq")) {
                icon = loadIcon("icqonline");
            } else if (service.equals("live")) {
                icon = loadIcon("msnonline");
            } else if (service.equals("gtalk")) {
                icon = loadIcon("gtalkonline");
            } else if (service.equals("yahoo")) {
                icon = loadIcon("yahooonline");
            } else if (service.equals("hyves")) {
                icon = loadIcon("hyvesonline");
            } else if (service.equals("myspace")) {
                icon = loadIcon("myspaceonline");
            } else if (service.equals("fb")) {
                icon = loadIcon("facebookonline");
            } else {
                icon = loadIcon("xmpponline");
            }

            onlineIcons.put(service, icon);
            return icon;
        } else {
            return (Image) onlineIcons.get(service);
        }
    }

    public static Image getGatewayIcon(String service) {
        if (gatewayIcons == null) {
            gatewayIcons = new Hashtable(16);
        }

        if (gatewayIcons.get(service) == null) {
            Image icon;
            // Same mapping as getOnlineIcon, with the gateway variant of each file.
            if (service.equals("nimbuzz")) {
                icon = loadIcon("nimbuzzonlineGateway");
            } else if (service.equals("bot")) {
                icon = loadIcon("nimbuzzonlineGateway");
            } else if (service.equals("aim")) {
                icon = loadIcon("aimonlineGateway");
            } else if (service.equals("icq")) {
                icon = loadIcon("icqonlineGateway");
            } else if (service.equals("live")) {
                icon = loadIcon("msnonlineGateway");
            } else if (service.equals("gtalk")) {
                icon = loadIcon("gtalkonlineGateway");
            } else if (service.equals("yahoo")) {
                icon = loadIcon("yahooonlineGateway");
            } else if (service.equals("hyves")) {
                icon = loadIcon("hyvesonlineGateway");
            } else if (service.equals("myspace")) {
                icon = loadIcon("myspaceonlineGateway");
            } else if (service.equals("fb")) {
                icon = loadIcon("facebookonlineGateway");
            } else {
                icon = loadIcon("xmpponlineGateway");
            }

            gatewayIcons.put(service, icon);
            return icon;
        } else {
            return (Image) gatewayIcons.get(service);
        }
    }

    /**
     * Returns the human-readable display name for a service ID string.
     *
     * @param serviceId
     *            the service identifier (e.g. "gtalk", "google", "fb")
     * @return the display name (e.g. "Google Talk", "MySpace IM"), or the
     *         identifier itself if it is not known
     */
    public static String getDisplayName(String serviceId) {
        if (serviceId.equals("nimbuzz")) {
            return "Nimbuzz";
        } else if (serviceId.equals("bot")) {
            return "Nimbuzz Bots";
        } else if (serviceId.equals("aim")) {
            return "AIM";
        } else if (serviceId.equals("icq")) {
            return "ICQ";
        } else if (serviceId.equals("live")) {
            return "Windows Live Messenger";
        } else if (!serviceId.equals("gtalk") && !serviceId.equals("google")) {
            if (serviceId.equals("yahoo")) {
                return "Yahoo!";
            } else if (serviceId.equals("skype")) {
                return "Skype";
            } else if (serviceId.equals("hyves")) {
                return "Hyves Chat";
            } else if (serviceId.equals("gadugadu")) {
                return "Gadu-Gadu";
            } else if (serviceId.equals("twitter")) {
                return "Twitter";
            } else if (serviceId.equals("buzzaa")) {
                return "Buzzaa";
            } else if (serviceId.equals("voipnim")) {
                return "Voipnim";
            } else if (serviceId.equals("fb")) {
                return "Facebook Chat";
            } else {
                return serviceId.equals("myspace") ? "MySpace IM" : serviceId;
            }
        } else {
            return "Google Talk";
        }
    }

    /**
     * Returns the file extension for a given audio content type.
     *
     * @param mimeType
     *            the content type string (e.g. "audio/amr", "audio")
     * @return null for the generic "audio" type, otherwise "amr"
     */
    public static String getAudioExtension(final String mimeType) {
        // Every type except the generic "audio" gives "amr".
        if (mimeType.equals("audio/amr")) {
            return "amr";
        }
        if (mimeType.equals("audio")) {
            return null;
        }
        return "amr";
    }

    /**
     * Returns the status text for a given service key.
     *
     * @param key
     *            the service display name
     * @return the status text, or empty string if not found
     */
    public static String getStatusText(final String key) {
        final String text = (String) statusTexts.get(key);
        if (text != null) {
            return text;
        }
        return "";
    }

    /**
     * Returns the example account identifier for a given service key.
     *
     * @param key
     *            the service display name
     * @return the example account name, or empty string if not found
     */
    public static String getDefaultAccount(final String key) {
        final String account = (String) defaultAccounts.get(key);
        if (account != null) {
            return account;
        }
        return "";
    }

    /**
     * Returns the file extension corresponding to the image format named in
     * the given string.
     *
     * @param encoding
     *            the encoding string (containing "jpg", "jpeg" or "gif")
     * @return "jpg" for JPEG, "gif" for GIF, or "png" as fallback
     */
    public static String getImageExtension(final String encoding) {
        // The check ignores case. jpg and jpeg are tested before gif, so a string naming both
        // gives "jpg".
        if (encoding.toLowerCase().indexOf("jpg") == -1
                && encoding.toLowerCase().indexOf("jpeg") == -1) {
            if (encoding.toLowerCase().indexOf("gif") == -1) {
            } else {
                return "gif";
            }
        } else {
            return "jpg";
        }
        return "png";
    }

    /**
     * Picks the snapshot encoding parameter from the
     * "video.snapshot.encodings" system property, preferring jpg, then png,
     * then jpeg.
     *
     * @return the encoding parameter, or null if none of them is listed
     */
    public static String getSnapshotEncoding() {
        int encodingIdx = -1;
        final String encodings = System
                .getProperty("video.snapshot.encodings");
        // The property must be present, so callers check hasSnapshotSupport first; a null value
        // throws here.
        encodingIdx = encodings.indexOf("encoding=");
        String searchStr = "encoding=jpg";
        // Each format is tried as both "encoding=x" and "encoding=image/x". The result is returned
        // as the query string that getSnapshot takes.
        if (encodings.indexOf("jpg") != -1) {
            encodingIdx = encodings.indexOf("encoding=jpg");
            if (encodingIdx == -1) {
                searchStr = "encoding=image/jpg";
                encodingIdx = encodings.indexOf("encoding=image/jpg");
            }
            if (encodingIdx != -1) {
                return searchStr;
            }
        }
        if (encodings.indexOf("png") != -1) {
            searchStr = "encoding=png";
            encodingIdx = encodings.indexOf("encoding=png");
            if (encodingIdx == -1) {
                searchStr = "encoding=image/png";
                encodingIdx = encodings.indexOf("encoding=image/png");
            }
            if (encodingIdx != -1) {
                return searchStr;
            }
        }
        if (encodings.indexOf("jpeg") != -1) {
            searchStr = "encoding=jpeg";
            encodingIdx = encodings.indexOf("encoding=jpeg");
            if (encodingIdx == -1) {
                searchStr = "encoding=image/jpeg";
                encodingIdx = encodings.indexOf("encoding=image/jpeg");
            }
            if (encodingIdx != -1) {
                return searchStr;
            }
        }
        return null;
    }

    /**
     * Returns a cached image if available, or loads and caches it. Maintains a
     * 2-element cache using cachedImages and cachedImageKeys arrays.
     *
     * @param key
     *            the image resource name
     * @return the cached or newly loaded image
     */
    public static Image getCachedImage(final String key) {
        final int maxCacheSize = cachedImageKeys.length;
        int cacheIndex = -1;
        // A matching key wins. Otherwise the last empty slot is used, and the loop goes on past
        // empty slots in case a later slot holds the key.
        for (int i = 0; i < maxCacheSize; ++i) {
            if (cachedImageKeys[i] != null) {
                if (cachedImageKeys[i].equals(key)) {
                    cacheIndex = i;
                    break;
                }
            } else {
                cacheIndex = i;
            }
        }
        Image image = null;
        // When both slots hold other keys, the image is loaded on every call and is not cached.
        // Filled slots are never replaced.
        if (cacheIndex != -1) {
            if (cachedImages[cacheIndex] == null) {
                cachedImages[cacheIndex] = loadIcon(key);
                // The key is stored even if loading gave null. A later call finds the key, sees
                // the null image and tries to load it again.
                cachedImageKeys[cacheIndex] = key;
            }
            image = cachedImages[cacheIndex];
        }
        if (image == null) {
            image = loadIcon(key);
        }
        return image;
    }

    /**
     * Checks whether AMR or generic audio is supported for the given protocol.
     * For the "capture" protocol the found AMR type is stored as the capture
     * type; the generic "audio" type is stored whenever AMR is missing.
     *
     * @param protocol
     *            the protocol ("capture") to check, or null for all protocols
     * @return true if AMR or generic audio is supported
     */
    private static boolean hasAmrSupport(String protocol) {
        final String[] contentTypes = Manager
                .getSupportedContentTypes(protocol);
        boolean hasAmr = false;
        boolean hasGenericAudio = false;
        if (contentTypes != null) {
            for (int i = 0; i < contentTypes.length; ++i) {
                // The loop stops at "audio/amr", so a generic "audio" listed after it is never
                // seen. The generic type is used only when AMR is absent.
                if (!contentTypes[i].equals("audio")) {
                    if (contentTypes[i].equals("audio/amr")) {
                        hasAmr = true;
                        if (protocol != null && protocol.equals("capture")) {
                            App.getInstance().setAudioCaptureType(
                                    contentTypes[i]);
                        }
                        break;
                    }
                } else {
                    hasGenericAudio = true;
                }
            }
            // This sets the capture type even when the protocol is null, so the playback check can
            // change the capture type too.
            if (!hasAmr && hasGenericAudio) {
                App.getInstance().setAudioCaptureType(
                        "audio");
                hasAmr = true;
            }
            return hasAmr;
        }
        return false;
    }

    /**
     * Checks whether a given MIME type (audio/amr or audio/midi) is supported
     * for playback on this device.
     */
    public static boolean isMediaTypeSupported(final String mediaType) {
        try {
            boolean hasSupport = false;
            if (mediaType.equals("audio/midi")) {
                final String[] contentTypes = Manager.getSupportedContentTypes(null);
                if (contentTypes != null) {
                    for (int i = 0; i < contentTypes.length; ++i) {
                        if (contentTypes[i].equals("audio/midi")) {
                            hasSupport = true;
                            break;
                        }
                    }
                }
            } else if (mediaType.equals("audio/amr")) {
                // Only "audio/midi" and "audio/amr" are checked; any other type gives false.
                hasSupport = hasAmrSupport(null);
            }
            // A type counts only if some protocol other than "capture" plays it, so a type the
            // device can only record gives false.
            if (hasSupport) {
                final String[] protocols = Manager.getSupportedProtocols(mediaType);
                if (protocols != null && protocols.length > 0) {
                    for (int j = 0; j < protocols.length; ++j) {
                        if (!protocols[j].equals("capture")) {
                            return true;
                        }
                    }
                }
            }
        } catch (RuntimeException ignored) {
            return false;
        }
        return false;
    }

    /**
     * Checks whether a given service (e.g. "gtalk") is in the supported
     * services list.
     *
     * @param serviceName
     *            the service name to check
     * @return true if the service is supported
     */
    public static boolean isServiceSupported(final String serviceName) {
        if (supportedServices != null && supportedServices.size() > 0) {
            final int size = supportedServices.size();
            // The match ignores case, and the result is false until initSupportedServices has run.
            final String lowered = serviceName.toLowerCase();
            for (int i = 0; i < size; ++i) {
                if (lowered.equals(supportedServices.elementAt(i)
                        .toString().toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String readDigits(final String s, int offset) {
        final StringBuffer buf = new StringBuffer();
        // Reads from offset until the first non-digit, so readDigits("width=160&h", 6) gives
        // "160". If no digit follows, the result is empty.
        while (offset < s.length()) {
            final char c = s.charAt(offset);
            if (c < '0') {
                break;
            }
            if (c > '9') {
                break;
            }
            buf.append(c);
            ++offset;
        }
        return buf.toString();
    }

    /**
     * Loads an icon image from the JAR resources by name.
     *
     * @param name
     *            the resource file name (without extension)
     * @return the loaded image, or null if not found
     */
    public static Image loadIcon(final String name) {
        try {
            return AppMidlet.loadImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Initializes the supported services vector from a list of service
     * identifiers with a domain suffix. Adds the local service IDs of the
     * services found in the list.
     *
     * @param vector
     *            vector of service name strings with suffixes
     */
    public static void initSupportedServices(final Vector vector) {
        // A null vector leaves the previous list in place.
        if (vector != null) {
            supportedServices = new Vector(20);

            final String localeSuffix = Strings.getDomainSuffix();
            // Both branches accept the same services and differ only in order: for "de", twitter
            // comes before gadugadu and hyves. Entries in the vector have the form "id.suffix".
            if (!Resources.getLanguageCode().equals("de")) {
                if (vector.contains("live" + "." + localeSuffix)) {
                    supportedServices.addElement("live");
                }
                if (vector.contains("skype" + "." + localeSuffix)) {
                    supportedServices.addElement("skype");
                }
                if (vector.contains("yahoo" + "." + localeSuffix)) {
                    supportedServices.addElement("yahoo");
                }
                if (vector.contains("fb" + "." + localeSuffix)) {
                    supportedServices.addElement("fb");
                }
                if (vector.contains("gtalk" + "." + localeSuffix)) {
                    supportedServices.addElement("gtalk");
                }
                if (vector.contains("aim" + "." + localeSuffix)) {
                    supportedServices.addElement("aim");
                }
                if (vector.contains("myspace" + "." + localeSuffix)) {
                    supportedServices.addElement("myspace");
                }
                if (vector.contains("icq" + "." + localeSuffix)) {
                    supportedServices.addElement("icq");
                }
                if (vector.contains("gadugadu" + "." + localeSuffix)) {
                    supportedServices.addElement("gadugadu");
                }
                if (vector.contains("hyves" + "." + localeSuffix)) {
                    supportedServices.addElement("hyves");
                }
                if (vector
                        .contains("twitter" + "." + localeSuffix)) {
                    supportedServices.addElement("twitter");
                }
            } else {
                if (vector.contains("live" + "." + localeSuffix)) {
                    supportedServices.addElement("live");
                }
                if (vector.contains("skype" + "." + localeSuffix)) {
                    supportedServices.addElement("skype");
                }
                if (vector.contains("yahoo" + "." + localeSuffix)) {
                    supportedServices.addElement("yahoo");
                }
                if (vector.contains("fb" + "." + localeSuffix)) {
                    supportedServices.addElement("fb");
                }
                if (vector.contains("gtalk" + "." + localeSuffix)) {
                    supportedServices.addElement("gtalk");
                }
                if (vector.contains("aim" + "." + localeSuffix)) {
                    supportedServices.addElement("aim");
                }
                if (vector.contains("myspace" + "." + localeSuffix)) {
                    supportedServices.addElement("myspace");
                }
                if (vector.contains("icq" + "." + localeSuffix)) {
                    supportedServices.addElement("icq");
                }
                if (vector
                        .contains("twitter" + "." + localeSuffix)) {
                    supportedServices.addElement("twitter");
                }
                if (vector
                        .contains("gadugadu" + "." + localeSuffix)) {
                    supportedServices.addElement("gadugadu");
                }
                if (vector
                        .contains("hyves" + "." + localeSuffix)) {
                    supportedServices.addElement("hyves");
                }
            }
        }
    }

    /**
     * Returns a converted version of a protocol's online icon, cached per
     * protocol.
     *
     * @param protocol
     *            the service name string
     * @return the converted icon image
     */
    public static Image getProtocolIcon(final String protocol) {
        if (protocolIcons == null) {
            protocolIcons = new Hashtable(18);
        }
        if (protocolIcons.get(protocol) == null) {
            // Built from getOnlineIcon, so it uses the same per-service choice and fallback.
            final Image grayIcon = ImageUtil.toGrayscale(getOnlineIcon(protocol));
            protocolIcons.put(protocol, grayIcon);
            return grayIcon;
        }
        return (Image) protocolIcons.get(protocol);
    }

    /**
     * Initializes the map of status texts for each service. Maps each
     * service's display name to a localized string.
     */
    public static void initStatusTexts() {
        // Keyed by display name, like defaultAccounts. The myspace entry reuses the same string as
        // google.
        statusTexts = new Hashtable(8);
        statusTexts.put(getDisplayName("nimbuzz"), Strings.getString((short) 680));
        statusTexts.put(getDisplayName("yahoo"), Strings.getString((short) 681));
        statusTexts.put(getDisplayName("live"), Strings.getString((short) 682));
        statusTexts.put(getDisplayName("skype"), Strings.getString((short) 683));
        statusTexts.put(getDisplayName("google"), Strings.getString((short) 684));
        statusTexts.put(getDisplayName("aim"), Strings.getString((short) 685));
        statusTexts.put(getDisplayName("myspace"), Strings.getString((short) 684));
        statusTexts.put(getDisplayName("icq"), Strings.getString((short) 686));
    }

    public static String getMonthName(int month) {
        // The names are filled once from the strings current at the first call, so a later
        // language change does not refresh them. The month ranges from 0 to 11.
        if (monthNames == null) {
            monthNames = new String[12];
            monthNames[0] = Strings.getString((short) 86);
            monthNames[1] = Strings.getString((short) 85);
            monthNames[2] = Strings.getString((short) 89);
            monthNames[3] = Strings.getString((short) 82);
            monthNames[4] = Strings.getString((short) 90);
            monthNames[5] = Strings.getString((short) 88);
            monthNames[6] = Strings.getString((short) 87);
            monthNames[7] = Strings.getString((short) 83);
            monthNames[8] = Strings.getString((short) 93);
            monthNames[9] = Strings.getString((short) 92);
            monthNames[10] = Strings.getString((short) 91);
            monthNames[11] = Strings.getString((short) 84);
        }
        return monthNames[month];
    }

    public static Font getFont(final int size) {
        // 1 is small, 2 medium and 3 large. Fonts are bold unless usePlainFonts is set, and any
        // other size gives null.
        switch (size) {
        case 1: {
            if (!Resources.usePlainFonts) {
                return Resources.smallBoldFont;
            }
            return Resources.smallFont;
        }
        case 2: {
            if (!Resources.usePlainFonts) {
                return Resources.mediumBoldFont;
            }
            return Resources.mediumFont;
        }
        case 3: {
            if (!Resources.usePlainFonts) {
                return Resources.largeBoldFont;
            }
            return Resources.largeFont;
        }
        default: {
            return null;
        }
        }
    }

    public static Font getPlainFont(final int size) {
        switch (size) {
        case 1: {
            return Resources.smallFont;
        }
        case 2: {
            return Resources.mediumFont;
        }
        case 3: {
            return Resources.largeFont;
        }
        default: {
            return null;
        }
        }
    }

    public static int getFontSize() {
        if (!BaseScreen.hasLayoutFontSize()) {
            // The config value is read once and kept in fontSize. A later config change is not
            // seen until fontSize is set back to -1. A stored 0 is treated as 1.
            if (fontSize == -1) {
                AppConfig config = Strings.getConfig();
                fontSize = 1;
                if (config != null) {
                    fontSize = config.textSize;
                }
                if (fontSize == 0) {
                    fontSize = 1;
                }
            }
            return fontSize;
        }
        return BaseScreen.getLayoutFontSize();
    }

    /**
     * Unlike getFontSize, this reads the config on every call. 0 is treated as 1.
     */
    public static int getMenuFontSize() {
        if (OptionsMenu.hasMenuFontSize()) {
            return OptionsMenu.getMenuFontSize();
        }
        int menuFontSize = 1;
        AppConfig config = Strings.getConfig();
        if (config != null) {
            menuFontSize = config.menuTextSize;
        }
        if (menuFontSize == 0) {
            menuFontSize = 1;
        }
        return menuFontSize;
    }

    public static int getAppliedLanguageIndex() {
        return appliedLanguageIndex;
    }

    public static boolean isPlaying() {
        return playing;
    }

    /**
     * Returns the vector of supported service names.
     *
     * @return vector of service name strings, or null if not yet initialized
     */
    public static Vector getSupportedServices() {
        return supportedServices;
    }

    public static Font getDefaultFont() {
        return defaultFont;
    }

    /**
     * Returns the raw bytes provided by the string subsystem.
     *
     * @return the bytes
     */
    public static byte[] getResourceBytes() {
        return Strings.getLanguageData();
    }

    /**
     * Returns the waiting dialog icon image.
     *
     * @return the dialog-wait icon
     */
    public static Image getWaitDialogIcon() {
        if (waitDialogImage == null) {
            waitDialogImage = loadIcon("dialog-wait");
        }
        return waitDialogImage;
    }

    public static String getLanguageCode() {
        // This shares the array with setLocaleInfo and applyLanguage. It is filled from the string
        // subsystem only when neither has run.
        if (localeInfo == null) {
            localeInfo = Strings.getLocaleInfo();
        }
        return localeInfo[0];
    }

    public static String getLanguageDirection() {
        if (localeInfo == null) {
            localeInfo = Strings.getLocaleInfo();
        }
        return localeInfo[1];
    }

    public static String getLanguageLabel() {
        // Element 3 of the table entry holds the label. Without a table the result is empty.
        if (languageTable != null) {
            return ((String[]) languageTable
                    .elementAt(selectedLanguageIndex))[3];
        }
        return "";
    }

    /**
     * Copies the first frame of a horizontal sprite strip into a new image.
     * The strip is divided into 6 frames.
     *
     * @param sprite
     *            the sprite strip image
     * @param frameNumber
     *            frame index (not used)
     * @return a new image containing the first frame, or null if sprite is null
     */
    public static Image extractSpriteFrame(final Image sprite,
            final int frameNumber) {
        if (sprite != null) {
            final int height = sprite.getHeight();
            // The strip is 6 frames wide, so a 120 px strip gives a 20 px frame. The whole strip
            // is drawn at 0,0 and the smaller image clips it to the left frame.
            final Image spriteFrame = Image.createImage(sprite.getWidth() / 6, height);
            final Graphics g = spriteFrame.getGraphics();
            g.drawImage(sprite, 0, 0, Graphics.TOP | Graphics.LEFT);
            return spriteFrame;
        }
        return null;
    }

    /**
     * Applies an alpha mask to an image, replacing the alpha of each pixel
     * with the mask's alpha value.
     *
     * @param image
     *            the image to mask
     * @param mask
     *            the mask image with alpha values
     * @return a new ARGB image with applied transparency mask, or the
     *         original image if the sizes differ
     */
    public static Image applyAlphaMask(final Image image, final Image mask) {
        if (image.getWidth() == mask.getWidth()
                && image.getHeight() == mask.getHeight()) {
            final int[] pixels = new int[image.getWidth() * image.getHeight()];
            final int[] maskPixels = new int[mask.getWidth() * mask.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0,
                    image.getWidth(), image.getHeight());
            mask.getRGB(maskPixels, 0, mask.getWidth(), 0, 0,
                    mask.getWidth(), mask.getHeight());
            for (int i = 0; i < maskPixels.length; ++i) {
                // The arithmetic shift sign-extends, so an opaque mask pixel gives -1, not 255,
                // and this branch runs for every pixel. Shifting back by 24 restores the right top
                // byte: 0xFF000000 >> 24 is -1 and -1 << 24 is 0xFF000000, while 0x80000000 gives
                // -128 and then 0x80000000 again. So every pixel takes the mask's alpha.
                final int alpha = maskPixels[i] >> 24;
                if (alpha != 255) {
                    pixels[i] = ((pixels[i] & 16777215) | alpha << 24);
                }
            }
            return Image.createRGBImage(pixels, image.getWidth(),
                    image.getHeight(), true);
        }
        return image;
    }

    /**
     * Creates a rounded rectangle mask image with an alpha channel. Draws a
     * black rounded rect on pure red, then converts red pixels to
     * transparent and keeps the others.
     *
     * @param width
     *            mask width in pixels
     * @param height
     *            mask height in pixels
     * @param arcW
     *            horizontal corner radius (unused)
     * @param arcH
     *            vertical corner radius (unused)
     * @return an ARGB image with transparent corners
     */
    public static Image createRoundRectMask(final int width,
            final int height, final int arcW, final int arcH) {
        final Image image = Image.createImage(width, height);
        final Graphics g = image.getGraphics();
        // Corners that the rounded rect leaves pure red become fully transparent. All other pixels
        // are copied as drawn. The arc is always 15 px, whatever arcW and arcH are.
        g.setColor(16711680);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(0);
        g.fillRoundRect(0, 0, image.getWidth(), image.getHeight(), 15, 15);
        final int[] pixels = new int[image.getWidth() * image.getHeight()];
        final int[] maskPixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0,
                image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & 16777215) != 16711680) {
                maskPixels[i] = pixels[i];
            } else {
                maskPixels[i] = 0;
            }
        }
        return Image.createRGBImage(maskPixels, image.getWidth(),
                image.getHeight(), true);
    }

    public static boolean canCapture() {
        try {
            // A runtime exception from the media API is treated as having no capture support.
            return hasAmrSupport("capture");
        } catch (RuntimeException ex) {
            return false;
        }
    }

    public static boolean hasSnapshotSupport() {
        final String encodings = System
                .getProperty("video.snapshot.encodings");
        // Only the presence of the property is checked, not its content.
        if (encodings != null) {
            return true;
        }
        return false;
    }

    /**
     * Creates a font, falling back to the small size if the requested font
     * cannot be created.
     */
    public static Font createFont(final int face, final int style,
            final int size) {
        try {
            return Font.getFont(face, style, size);
        } catch (Exception e) {
            // Size 8 is Font.SIZE_SMALL.
            return Font.getFont(face, style, 8);
        }
    }

    /**
     * The locale array [localeCode, direction] for string lookup, lazily
     * populated from the string subsystem.
     */
    private static String[] localeInfo;
    /**
     * Lazily-populated maps of service-specific icons (online, gateway and
     * converted variants). Filled on first access per service name.
     */
    private static Hashtable onlineIcons;
    private static Hashtable gatewayIcons;
    private static Hashtable protocolIcons;
    /**
     * Image cache with 2 slots, used by getCachedImage().
     */
    private static Image[] cachedImages;
    private static String[] cachedImageKeys;
    public static int fontSize;
    public static boolean localeApplied;
    public static boolean usePlainFonts;
    public static Vector languageTable;
    public static int mediaState;
    private static Image waitDialogImage;
    private static Hashtable statusTexts;
    private static Hashtable defaultAccounts;
    private static Vector supportedServices;
    private static int[] orangeGradient;
    private static int[] grayGradient;
    private static int[] grayLineGradient;
    private static Vector snapshotEncodings;


    public static Image getImage(final String name) {
        return getCachedImage(name);
    }

    /** The chat text size of the display settings (1 small, 2 medium, 3 large). */
    public static int getMessageFontSize() {
        return getFontSize();
    }

    public static Font getMessageFont(final int size) {
        return getPlainFont(size);
    }

    /** The font of the name and time above a chat line: one size smaller than the text. */
    public static Font getHeaderFont(final int size) {
        // One size smaller, but never below 1: size 3 gives 2, and both 2 and 1 give 1.
        return getPlainFont(size > 1 ? size - 1 : 1);
    }
}
