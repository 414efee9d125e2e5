/*
 * Stand-in for the product's server, not the product's code. A small XML element and a
 * tolerant incremental parser for the XMPP stream and the BOSH bodies.
 *
 * The MIDlet writes attribute values in single quotes, escapes nothing and leaves
 * <stream:stream> open, so the parser does no namespace processing (xmlns and prefixes
 * are plain names), keeps an '&' that starts no known entity as it is, and hands out
 * the stream header as soon as its start tag is read. Output is escaped properly.
 */
package stub.server;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xml {

    /** A syntax error in the input (as opposed to a broken connection). */
    static final class SyntaxException extends IOException {
        private static final long serialVersionUID = 1L;

        SyntaxException(String message) {
            super(message);
        }
    }

    static final String STREAM = "stream:stream";
    static final String STREAM_END = "/stream:stream";

    final String name;
    final Map<String, String> attrs = new LinkedHashMap<String, String>();
    final List<Xml> children = new ArrayList<Xml>();
    private StringBuilder text;

    Xml(String name) {
        this.name = name;
    }

    /** A new element with xmlns set. */
    static Xml ns(String name, String xmlns) {
        return new Xml(name).attr("xmlns", xmlns);
    }

    /** Sets an attribute; a null value removes it. */
    Xml attr(String key, String value) {
        if (value == null) {
            attrs.remove(key);
        } else {
            attrs.put(key, value);
        }
        return this;
    }

    String attr(String key) {
        return attrs.get(key);
    }

    String xmlns() {
        return attrs.get("xmlns");
    }

    Xml add(Xml child) {
        children.add(child);
        return this;
    }

    /** Adds a new child and returns the child. */
    Xml addNew(String childName) {
        Xml c = new Xml(childName);
        children.add(c);
        return c;
    }

    Xml text(String s) {
        text = s == null ? null : new StringBuilder(s);
        return this;
    }

    String text() {
        return text == null ? "" : text.toString();
    }

    Xml child(String childName) {
        for (Xml c : children) {
            if (c.name.equals(childName)) {
                return c;
            }
        }
        return null;
    }

    Xml child(String childName, String xmlns) {
        for (Xml c : children) {
            if (c.name.equals(childName) && xmlns.equals(c.xmlns())) {
                return c;
            }
        }
        return null;
    }

    /** The text of the first child of that name, or null when there is none. */
    String childText(String childName) {
        Xml c = child(childName);
        return c == null ? null : c.text();
    }

    Xml copy() {
        Xml x = new Xml(name);
        x.attrs.putAll(attrs);
        if (text != null) {
            x.text = new StringBuilder(text);
        }
        for (Xml c : children) {
            x.children.add(c.copy());
        }
        return x;
    }

    /** The start tag only, left open (the stream header). */
    String openTag() {
        StringBuilder sb = new StringBuilder();
        startTag(sb);
        return sb.append('>').toString();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    private void startTag(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("='");
            escape(sb, e.getValue());
            sb.append('\'');
        }
    }

    private void write(StringBuilder sb) {
        startTag(sb);
        if (children.isEmpty() && (text == null || text.length() == 0)) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (text != null) {
            escape(sb, text.toString());
        }
        for (Xml c : children) {
            c.write(sb);
        }
        sb.append("</").append(name).append('>');
    }

    static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
    }

    /** One line, at most max characters: for the log. */
    static String abbreviate(String s, int max) {
        String one = s.replace('\n', ' ').replace('\r', ' ');
        return one.length() <= max ? one : one.substring(0, max) + "...(" + one.length() + ")";
    }

    /** Parses one complete document (a BOSH body). */
    static Xml parse(String doc) throws IOException {
        Xml x = new Parser(new StringReader(doc)).next();
        if (x == null || x.name.startsWith("/")) {
            throw new SyntaxException("no element");
        }
        return x;
    }

    // ---------------------------------------------------------------- parser

    /**
     * Reads top-level items from a stream: each call to next() returns the stream header
     * (an element named "stream:stream", handed out at its start tag, without children),
     * a complete top-level element (a stanza), an element named "/stream:stream" for the
     * stream's end tag, or null at the end of input. Text between top-level elements (the
     * client's whitespace keep-alive) is skipped.
     */
    static final class Parser {
        private static final int MAX_DEPTH = 64;
        private final Reader in;
        private int pushed = -1;

        Parser(Reader in) {
            this.in = in;
        }

        Xml next() throws IOException {
            while (true) {
                int c = read();
                if (c < 0) {
                    return null;
                }
                if (c != '<') {
                    continue; // whitespace (keep-alive) or stray text at the top
                }
                c = readOrFail();
                if (c == '?') {
                    skipPast("?>");
                } else if (c == '!') {
                    skipMarkup();
                } else if (c == '/') {
                    String n = readName(readOrFail());
                    skipSpace();
                    expect('>');
                    return new Xml("/" + n);
                } else {
                    Xml el = new Xml(readName(c));
                    boolean empty = readAttributes(el);
                    if (!empty && !el.name.equals(STREAM) && !el.name.endsWith(":stream")) {
                        readContent(el, 1);
                    }
                    return el;
                }
            }
        }

        private void readContent(Xml el, int depth) throws IOException {
            if (depth > MAX_DEPTH) {
                throw new SyntaxException("too deep");
            }
            StringBuilder sb = new StringBuilder();
            while (true) {
                int c = readOrFail();
                if (c == '&') {
                    readEntity(sb);
                    continue;
                }
                if (c != '<') {
                    sb.append((char) c);
                    continue;
                }
                c = readOrFail();
                if (c == '/') {
                    String n = readName(readOrFail());
                    skipSpace();
                    expect('>');
                    if (!n.equals(el.name)) {
                        throw new SyntaxException("</" + n + "> closes <" + el.name + ">");
                    }
                    if (sb.length() > 0 && (el.children.isEmpty() || sb.toString().trim().length() > 0)) {
                        el.text = sb;
                    }
                    return;
                } else if (c == '!') {
                    String cdata = readCdataOrSkip();
                    if (cdata != null) {
                        sb.append(cdata);
                    }
                } else if (c == '?') {
                    skipPast("?>");
                } else {
                    Xml child = new Xml(readName(c));
                    if (!readAttributes(child)) {
                        readContent(child, depth + 1);
                    }
                    el.children.add(child);
                }
            }
        }

        /** Reads the attributes up to '>' or '/>'; true for an empty element. */
        private boolean readAttributes(Xml el) throws IOException {
            while (true) {
                skipSpace();
                int c = readOrFail();
                if (c == '>') {
                    return false;
                }
                if (c == '/') {
                    expect('>');
                    return true;
                }
                String key = readName(c);
                skipSpace();
                expect('=');
                skipSpace();
                int quote = readOrFail();
                if (quote != '\'' && quote != '"') {
                    throw new SyntaxException("unquoted value of " + key);
                }
                StringBuilder v = new StringBuilder();
                while (true) {
                    int d = readOrFail();
                    if (d == quote) {
                        break;
                    }
                    if (d == '&') {
                        readEntity(v);
                    } else {
                        v.append((char) d);
                    }
                }
                el.attrs.put(key, v.toString());
            }
        }

        private String readName(int first) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c = first;
            while (c > ' ' && c != '>' && c != '/' && c != '=' && c != '<') {
                sb.append((char) c);
                c = readOrFail();
            }
            pushed = c;
            if (sb.length() == 0) {
                throw new SyntaxException("name expected at '" + (char) c + "'");
            }
            return sb.toString();
        }

        /** After '&': a known entity is decoded, anything else is kept as it is. */
        private void readEntity(StringBuilder out) throws IOException {
            StringBuilder e = new StringBuilder();
            int c = readOrFail();
            while (e.length() < 10 && (Character.isLetterOrDigit(c) || c == '#')) {
                e.append((char) c);
                c = readOrFail();
            }
            String s = e.toString();
            String decoded = null;
            if (c == ';') {
                if (s.equals("amp")) decoded = "&";
                else if (s.equals("lt")) decoded = "<";
                else if (s.equals("gt")) decoded = ">";
                else if (s.equals("apos")) decoded = "'";
                else if (s.equals("quot")) decoded = "\"";
                else if (s.startsWith("#")) {
                    try {
                        int cp = s.startsWith("#x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s.substring(1));
                        decoded = new String(Character.toChars(cp));
                    } catch (RuntimeException ex) {
                        decoded = null;
                    }
                }
            }
            if (decoded != null) {
                out.append(decoded);
            } else {
                out.append('&').append(s);
                pushed = c; // not an entity: the character that ended the scan is read again
            }
        }

        /** After "<!": returns the text of a CDATA section, or skips a comment or declaration. */
        private String readCdataOrSkip() throws IOException {
            int c = readOrFail();
            if (c == '[') {
                for (char k : "CDATA[".toCharArray()) {
                    expect(k);
                }
                StringBuilder sb = new StringBuilder();
                while (sb.length() < 3 || !sb.substring(sb.length() - 3).equals("]]>")) {
                    sb.append((char) readOrFail());
                }
                return sb.substring(0, sb.length() - 3);
            }
            pushed = c;
            skipMarkup();
            return null;
        }

        private void skipMarkup() throws IOException {
            int c = readOrFail();
            if (c == '-') {
                expect('-');
                skipPast("-->");
            } else {
                while (c != '>') {
                    c = readOrFail();
                }
            }
        }

        private void skipPast(String end) throws IOException {
            int matched = 0;
            while (matched < end.length()) {
                int c = readOrFail();
                matched = c == end.charAt(matched) ? matched + 1 : (c == end.charAt(0) ? 1 : 0);
            }
        }

        private void skipSpace() throws IOException {
            int c = readOrFail();
            while (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                c = readOrFail();
            }
            pushed = c;
        }

        private void expect(int want) throws IOException {
            int c = readOrFail();
            if (c != want) {
                throw new SyntaxException("'" + (char) want + "' expected, got '" + (char) c + "'");
            }
        }

        private int read() throws IOException {
            if (pushed >= 0) {
                int c = pushed;
                pushed = -1;
                return c;
            }
            return in.read();
        }

        private int readOrFail() throws IOException {
            int c = read();
            if (c < 0) {
                throw new EOFException("end of input inside markup");
            }
            return c;
        }
    }
}
