package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Looks up the title fonts that {@link Resources} keeps, by their MIDP size.
 */
public final class FontCache
{
    private FontCache() {
    }

    /**
     * The title font of the given size ({@link Font#SIZE_SMALL}, {@link Font#SIZE_MEDIUM} or {@link Font#SIZE_LARGE}):
     * bold, or plain when the user chose plain fonts. Any other value gives the medium font.
     */
    public static Font getFont(final int size) {
        final int index;
        switch (size) {
        case Font.SIZE_SMALL: {
            index = 1;
            break;
        }
        case Font.SIZE_LARGE: {
            index = 3;
            break;
        }
        default: {
            index = 2;
            break;
        }
        }
        return Resources.getFont(index);
    }
}
