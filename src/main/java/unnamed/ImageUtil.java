package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image helpers: the grey (offline) variant of an icon, and access to the icons, labels and drawing helpers that
 * {@link Resources} keeps.
 */
public final class ImageUtil
{
    private ImageUtil() {
    }

    /** The localized name of a month, 0 = January (see {@link Resources#getMonthName(int)}). */
    public static String getMonthName(final int month) {
        return Resources.getMonthName(month);
    }

    /** Loads the PNG icon of that name from the JAR, or null (see {@link Resources#loadIcon(String)}). */
    public static Image loadIcon(final String name) {
        return Resources.loadIcon(name);
    }

    /** The gateway icon of a service such as "nimbuzz" (see {@link Resources#getGatewayIcon(String)}). */
    public static Image getGatewayIcon(final String service) {
        return Resources.getGatewayIcon(service);
    }

    /** Fills the area with the orange title bar gradient (see {@link Resources#drawOrangeGradient}). */
    public static void drawOrangeGradient(final MirroredGraphics g, final int x, final int y, final int width, final int height) {
        Resources.drawOrangeGradient(g, x, y, width, height);
    }

    /** The icon of that name from the small image cache (see {@link Resources#getCachedImage(String)}). */
    public static Image getCachedImage(final String key) {
        return Resources.getCachedImage(key);
    }

    /** The "encoding=..." parameter for camera snapshots (see {@link Resources#getSnapshotEncoding()}). */
    public static String getSnapshotEncoding() {
        return Resources.getSnapshotEncoding();
    }

    /**
     * A grey copy of the image, keeping its transparency; used for the icons of services that are offline.
     * Returns null for a null image.
     */
    public static Image toGrayscale(final Image image) {
        if (image == null) {
            return null;
        }
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; ++i) {
            final int argb = pixels[i];
            final int red = (argb >> 16) & 0xff;
            final int green = (argb >> 8) & 0xff;
            final int blue = argb & 0xff;
            // luminance with the ITU-R BT.601 weights 0.299, 0.587, 0.114 (scaled by 256)
            final int grey = (red * 77 + green * 150 + blue * 29) >> 8;
            pixels[i] = (argb & 0xff000000) | (grey << 16) | (grey << 8) | grey;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }
}
