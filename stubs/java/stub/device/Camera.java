/*
 * Stand-in for the phone's camera ("capture://image", "capture://video", MMAPI VideoControl), not this
 * product's code: a 160x120 picture (a colour that changes with each shot, a frame and the time of the
 * shot in stripes) that getSnapshot gives in the asked encoding (png by default, jpeg/jpg, gif) and at
 * the asked size (&width=w&height=h).
 */
package stub.device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public final class Camera extends StandInPlayer implements VideoControl {
    static final int WIDTH = 160, HEIGHT = 120;
    private static int shots;
    private int x, y, width = WIDTH, height = HEIGHT;
    private boolean visible;

    protected Control control(String name) {
        return "VideoControl".equals(name) ? this : null;
    }

    public String getContentType() {
        return "video/raw";
    }

    public Object initDisplayMode(int mode, Object arg) {
        if (mode != USE_DIRECT_VIDEO) {
            throw new IllegalArgumentException("only direct video");
        }
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setDisplaySize(int width, int height) throws MediaException {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getSourceWidth() {
        return WIDTH;
    }

    public int getSourceHeight() {
        return HEIGHT;
    }

    public int getDisplayWidth() {
        return width;
    }

    public int getDisplayHeight() {
        return height;
    }

    public int getDisplayX() {
        return x;
    }

    public int getDisplayY() {
        return y;
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        if (getState() == UNREALIZED || getState() == CLOSED) {
            throw new IllegalStateException();
        }
        final String type = imageType == null ? "png" : imageType.toLowerCase();
        final String format = type.indexOf("jp") != -1 ? "jpeg" : type.indexOf("gif") != -1 ? "gif" : "png";
        final int w = size(type, "width=", WIDTH), h = size(type, "height=", HEIGHT);
        final BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = picture.createGraphics();
        final int shot;
        synchronized (Camera.class) {
            shot = ++shots;
        }
        g.setColor(new Color(Color.HSBtoRGB((shot % 12) / 12f, 0.5f, 0.9f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(2, 2, w - 5, h - 5);
        final long time = System.currentTimeMillis();
        for (int bit = 0; bit < 32; bit++) {
            if ((time >> bit & 1) != 0) {
                g.fillRect(8 + bit * 4, h / 2, 3, 20);
            }
        }
        g.dispose();
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(picture, format, out)) {
                throw new MediaException("no encoder for " + imageType);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }

    /** The number after the parameter's name in the image type, or the default where it has none. */
    private static int size(String type, String name, int otherwise) {
        final int at = type.indexOf(name);
        if (at == -1) {
            return otherwise;
        }
        int end = at + name.length();
        while (end < type.length() && Character.isDigit(type.charAt(end))) {
            end++;
        }
        return Integer.parseInt(type.substring(at + name.length(), end));
    }
}
