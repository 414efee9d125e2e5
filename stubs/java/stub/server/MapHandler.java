/*
 * Stand-in for the product's server, not the product's code. The map service of MapScreen:
 *
 * GET /map/?lt=LAT&lg=LON&a=ACCURACY&w=WIDTH&h=HEIGHT&z=ZOOM
 *     200 image/png, a WIDTH x HEIGHT picture (each 16..1024) drawn from the parameters: a
 *     street grid whose spacing grows with ZOOM (1..17), the point LAT/LON in the middle with a
 *     circle of ACCURACY metres at that zoom (web-mercator metres per pixel), and the
 *     coordinates and zoom written at the bottom. 400 text/plain when a parameter is missing
 *     or out of range (latitude -90..90, longitude -180..180, accuracy >= 0 or empty).
 */
package stub.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class MapHandler implements HttpHandler {

    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = AddonHandler.params(ex.getRequestURI().getRawQuery());
        double lat, lon, acc;
        int w, h, z;
        try {
            lat = Double.parseDouble(q.get("lt"));
            lon = Double.parseDouble(q.get("lg"));
            String a = q.get("a");
            acc = a == null || a.length() == 0 ? 0 : Double.parseDouble(a);
            w = Integer.parseInt(q.get("w"));
            h = Integer.parseInt(q.get("h"));
            z = Integer.parseInt(q.get("z"));
        } catch (RuntimeException e) {
            StubServer.send(ex, 400, StubServer.TEXT_TYPE, "bad parameters\n".getBytes("UTF-8"));
            return;
        }
        if (lat < -90 || lat > 90 || lon < -180 || lon > 180 || acc < 0 || w < 16 || w > 1024 || h < 16 || h > 1024
                || z < 1 || z > 17) {
            StubServer.send(ex, 400, StubServer.TEXT_TYPE, "out of range\n".getBytes("UTF-8"));
            return;
        }
        StubServer.send(ex, 200, "image/png", draw(lat, lon, acc, w, h, z));
    }

    static byte[] draw(double lat, double lon, double acc, int w, int h, int z) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, w, h);
        // streets: a grid anchored to the coordinates, denser when zoomed out
        int spacing = 4 + z * 4;
        int offX = (int) Math.abs(Math.round(lon * 1000)) % spacing;
        int offY = (int) Math.abs(Math.round(lat * 1000)) % spacing;
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(Math.max(1, z / 4)));
        for (int x = -offX; x < w; x += spacing) {
            g.drawLine(x, 0, x, h);
        }
        for (int y = -offY; y < h; y += spacing) {
            g.drawLine(0, y, w, y);
        }
        int cx = w / 2, cy = h / 2;
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(lat)) / Math.pow(2, z);
        int r = (int) Math.min(Math.max(w, h), acc / metresPerPixel);
        if (r > 0) {
            g.setColor(new Color(0x4060C0));
            g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
        }
        g.setColor(new Color(0xD02020));
        g.fillOval(cx - 4, cy - 4, 8, 8);
        g.setColor(Color.BLACK);
        g.drawString(lat + "," + lon + " z" + z, 2, h - 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
