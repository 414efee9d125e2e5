/*
 * Stand-in for the product's server, not the product's code. The HTTP services the MIDlet
 * calls before signing in (ChatSession.requestImageInit / registerAccount /
 * requestPasswordSms, from AccountFormScreen), under /reg/ on the HTTP server.
 * Parameters come from the query string or, for POST, from an
 * application/x-www-form-urlencoded body (both are read); values are UTF-8.
 *
 * GET /reg/captcha?id=ID&w=120&h=50
 *     200 image/png, a w x h picture (default 120 x 50) of a random 4-5 digit code. ID
 *     (letters, digits, '-', '_', at most 64) is chosen by the client; without it the
 *     server chooses one. Either way the answer's header X-Captcha-Id gives the ID. A new
 *     picture for the same ID replaces the code. The code is kept 10 minutes, and until a
 *     successful sign-up (a wrong code may be retried with the same picture).
 *
 * POST /reg/register, body id=ID&user=NAME&password=PW&email=MAIL&code=DIGITS
 *     (the password never in the address: a GET is answered "ERROR method")
 *     200 text/plain, one line:
 *       OK                     account NAME@chat.example created (NAME lower-cased)
 *       ERROR captcha          ID unknown or expired, or the code is wrong
 *       ERROR exists           the user name is taken
 *       ERROR invalid user     not 3-32 letters/digits
 *       ERROR invalid password fewer than 5 characters, or a tab/line break
 *       ERROR invalid email    not empty and not like a@b (email may be empty)
 *     The checks run in this order: user, password, email, captcha, exists.
 *     (In AccountFormScreen: OK -> onRequestDone(6), captcha -> onRequestFailed(7), exists ->
 *     onRequestFailed(8), anything else -> onRequestFailed(1).)
 *
 * GET or POST /reg/password-sms?phone=NUMBER[&user=NAME]  (other parameters, e.g. the
 *     device information, are ignored)
 *     200 text/plain, one line: OK when an account has that phone number (digits compared)
 *     or that user name; the stand-in only logs the SMS it would send. Otherwise
 *     "ERROR unknown".
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

final class RegHandler implements HttpHandler {

    private static final long CAPTCHA_LIFE = 10 * 60 * 1000L;
    private static final int MAX_CAPTCHAS = 1000;
    /** Seven-segment masks of the digits 0-9, bits a..g = 1..64. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    private final Accounts accounts;
    private final String domain;
    private final SecureRandom random = new SecureRandom();
    /** id -> {code, time} */
    private final Map<String, Object[]> captchas = new HashMap<String, Object[]>();

    RegHandler(Accounts accounts, String domain) {
        this.accounts = accounts;
        this.domain = domain;
    }

    /** The code of a captcha id, or null (for checks). */
    synchronized String captchaCode(String id) {
        Object[] c = captchas.get(id);
        return c == null ? null : (String) c[0];
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        if (path.equals("/reg/captcha")) {
            captcha(ex, p);
        } else if (path.equals("/reg/register")) {
            text(ex, "POST".equals(ex.getRequestMethod()) ? register(p) : "ERROR method");
        } else if (path.equals("/reg/password-sms")) {
            text(ex, passwordSms(p));
        } else {
            StubServer.notFound(ex);
        }
    }

    private static void text(HttpExchange ex, String line) throws IOException {
        StubServer.log("reg: -> " + line);
        StubServer.send(ex, 200, StubServer.TEXT_TYPE, (line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- captcha

    private void captcha(HttpExchange ex, Map<String, String> p) throws IOException {
        String id = p.get("id");
        if (id == null || !id.matches("[A-Za-z0-9_-]{1,64}")) {
            id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        }
        int w = clamp(p.get("w"), 120, 40, 400);
        int h = clamp(p.get("h"), 50, 20, 200);
        StringBuilder code = new StringBuilder();
        int len = 4 + random.nextInt(2);
        for (int i = 0; i < len; i++) {
            code.append((char) ('0' + random.nextInt(10)));
        }
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Iterator<Object[]> it = captchas.values().iterator(); it.hasNext(); ) {
                if (now - (Long) it.next()[1] > CAPTCHA_LIFE) {
                    it.remove();
                }
            }
            if (captchas.size() >= MAX_CAPTCHAS) {
                captchas.clear();
            }
            captchas.put(id, new Object[] {code.toString(), now});
        }
        StubServer.log("reg: captcha id=" + id + " code=" + code);
        byte[] png = draw(code.toString(), w, h);
        ex.getResponseHeaders().set("X-Captcha-Id", id);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        StubServer.send(ex, 200, "image/png", png);
    }

    /** Seven-segment digits, slanted and jittered, on a noisy background. */
    private byte[] draw(String code, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 238, 242));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        int cell = w / (code.length() + 1);
        float sw = Math.max(2f, h / 14f);
        g.setStroke(new BasicStroke(sw, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < code.length(); i++) {
            int dw = (int) (cell * 0.55);
            int dh = (int) (h * 0.6);
            int x = cell / 2 + i * cell + random.nextInt(Math.max(1, cell / 5));
            int y = (h - dh) / 2 + random.nextInt(Math.max(1, h / 8)) - h / 16;
            g.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(120)));
            AffineTransform saved = g.getTransform();
            g.translate(x, y);
            g.shear(-0.15 - random.nextDouble() * 0.15, 0);
            int m = SEGMENTS[code.charAt(i) - '0'];
            int half = dh / 2;
            if ((m & 1) != 0) g.drawLine(0, 0, dw, 0);           // a
            if ((m & 2) != 0) g.drawLine(dw, 0, dw, half);       // b
            if ((m & 4) != 0) g.drawLine(dw, half, dw, dh);      // c
            if ((m & 8) != 0) g.drawLine(0, dh, dw, dh);         // d
            if ((m & 16) != 0) g.drawLine(0, half, 0, dh);       // e
            if ((m & 32) != 0) g.drawLine(0, 0, 0, half);        // f
            if ((m & 64) != 0) g.drawLine(0, half, dw, half);    // g
            g.setTransform(saved);
        }
        for (int i = 0; i < w * h / 40; i++) {
            img.setRGB(random.nextInt(w), random.nextInt(h), random.nextInt(0xffffff));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- registration

    private String register(Map<String, String> p) throws IOException {
        String user = p.containsKey("user") ? p.get("user").trim().toLowerCase() : "";
        String password = p.containsKey("password") ? p.get("password") : "";
        String email = p.containsKey("email") ? p.get("email").trim() : "";
        String code = p.containsKey("code") ? p.get("code").trim() : "";
        String id = p.get("id");
        StubServer.log("reg: register user=" + user + " email=" + email + " id=" + id + " code=" + code);
        if (!user.matches("[a-z0-9]{3,32}")) {
            return "ERROR invalid user";
        }
        if (password.length() < 5 || password.matches("(?s).*[\t\r\n].*")) {
            return "ERROR invalid password";
        }
        if (email.length() > 0 && !email.matches("[^@\\s]+@[^@\\s]+")) {
            return "ERROR invalid email";
        }
        synchronized (this) {
            Object[] c = id == null ? null : captchas.get(id);
            if (c == null || System.currentTimeMillis() - (Long) c[1] > CAPTCHA_LIFE || !c[0].equals(code)) {
                return "ERROR captcha";
            }
            if (!accounts.add(new Accounts.Account(user, password, email, ""))) {
                return "ERROR exists";
            }
            captchas.remove(id);
        }
        StubServer.log("reg: account " + user + "@" + domain + " created");
        return "OK";
    }

    private String passwordSms(Map<String, String> p) {
        String phone = p.containsKey("phone") ? p.get("phone") : "";
        Accounts.Account a = accounts.findByPhone(phone);
        if (a == null && p.get("user") != null) {
            a = accounts.get(p.get("user").trim());
        }
        if (a == null) {
            StubServer.log("reg: password by SMS: no account for phone=" + phone + " user=" + p.get("user"));
            return "ERROR unknown";
        }
        StubServer.log("reg: password by SMS: would send the password of " + a.user + " to "
                + (a.phone.length() > 0 ? a.phone : phone));
        return "OK";
    }

    // ---------------------------------------------------------------- parameters

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        decodeInto(m, ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            decodeInto(m, new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void decodeInto(Map<String, String> m, String query) throws UnsupportedEncodingException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            m.put(k, v);
        }
    }

    private static int clamp(String s, int dflt, int min, int max) {
        try {
            return s == null ? dflt : Math.max(min, Math.min(max, Integer.parseInt(s.trim())));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
