/*
 * Stand-in for the product's server, not the product's code. The add-on pages the MIDlet's
 * built-in browser (BrowserScreen) shows, under /addon/ on the HTTP server:
 *
 * GET /addon/                 <data>/addon/index.html
 * GET /addon/NAME.html        <data>/addon/NAME.html (text/html; charset=utf-8)
 * GET /addon/logo.png         a 32 x 32 PNG drawn here
 * GET or POST /addon/sign?name=NAME[&book=BOOK]   (query or form-urlencoded body)
 *     signs the guest book BOOK (default "main", kept in memory while the server runs) and
 *     answers a page "Thanks, NAME!" with the number of the entry and the names signed so
 *     far; without a NAME a page "Name missing" with status 400. The answer names the
 *     Referer it was sent from, if any.
 * Anything else: 404.
 */
package stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class AddonHandler implements HttpHandler {
    static final String HTML_TYPE = "text/html; charset=utf-8";

    private final File dir;
    /** book -> names, in the order they signed. */
    private final Map<String, List<String>> books = new HashMap<String, List<String>>();

    AddonHandler(File dir) {
        this.dir = dir;
    }

    /** The parameters of a query string or form-urlencoded body (UTF-8). */
    static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.length() == 0) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(k, v);
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/addon/".length());
        if (name.length() == 0) {
            name = "index.html";
        }
        if (name.equals("sign")) {
            sign(ex);
        } else if (name.equals("logo.png") && "GET".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 200, "image/png", logo());
        } else if (name.endsWith(".html") && name.indexOf('/') < 0 && name.indexOf("..") < 0
                && "GET".equals(ex.getRequestMethod()) && new File(dir, name).isFile()) {
            StubServer.send(ex, 200, HTML_TYPE, Files.readAllBytes(new File(dir, name).toPath()));
        } else {
            StubServer.notFound(ex);
        }
    }

    private void sign(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            p.putAll(params(new String(StubServer.readAll(ex.getRequestBody()), "UTF-8")));
        }
        String guest = p.get("name") == null ? "" : p.get("name").trim();
        String book = p.get("book") == null || p.get("book").length() == 0 ? "main" : p.get("book");
        StringBuilder page = new StringBuilder("<html><head><title>Guest book</title></head><body>");
        int code = 200;
        if (guest.length() == 0) {
            code = 400;
            page.append("<p>Name missing</p>");
        } else {
            List<String> names;
            synchronized (books) {
                names = books.get(book);
                if (names == null) {
                    names = new ArrayList<String>();
                    books.put(book, names);
                }
                names.add(guest);
                names = new ArrayList<String>(names);
            }
            page.append("<p>Thanks, ").append(escape(guest)).append("! You are guest ").append(names.size())
                    .append(" (").append(ex.getRequestMethod()).append(").</p><ol>");
            for (String n : names) {
                page.append("<li>").append(escape(n)).append("</li>");
            }
            page.append("</ol>");
        }
        String referer = ex.getRequestHeaders().getFirst("Referer");
        if (referer != null) {
            page.append("<p>From ").append(escape(referer)).append("</p>");
        }
        page.append("<a href=\"index.html\">Home</a></body></html>");
        StubServer.send(ex, code, HTML_TYPE, page.toString().getBytes("UTF-8"));
    }

    private static byte[] logo() throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2060A0));
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.WHITE);
        g.fillOval(6, 6, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
