package unnamed;

/** Text and addresses of web pages. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * Replaces the character entities of HTML text (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp; &amp;#n;
     * &amp;#xn;); with collapse, every run of white space becomes one space.
     */
    public static String decode(String text, boolean collapse) {
        final StringBuffer out = new StringBuffer(text.length());
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (collapse && (c == ' ' || c == '\n' || c == '\r' || c == '\t')) {
                if (!space) {
                    out.append(' ');
                }
                space = true;
                continue;
            }
            space = false;
            final int end = c == '&' ? text.indexOf(';', i) : -1;
            if (end != -1 && end - i <= 8) {
                final String name = text.substring(i + 1, end);
                int value = -1;
                if (name.equals("amp")) {
                    value = '&';
                } else if (name.equals("lt")) {
                    value = '<';
                } else if (name.equals("gt")) {
                    value = '>';
                } else if (name.equals("quot")) {
                    value = '"';
                } else if (name.equals("apos")) {
                    value = '\'';
                } else if (name.equals("nbsp")) {
                    value = ' ';
                } else if (name.startsWith("#")) {
                    try {
                        value = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16)
                                : Integer.parseInt(name.substring(1));
                    } catch (NumberFormatException e) {
                        value = -1;
                    }
                }
                if (value != -1) {
                    out.append((char) value);
                    i = end;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /** The address a link on the page at base points to (absolute, root-relative or relative). */
    public static String resolve(String base, String link) {
        if (link == null) {
            return base;
        }
        link = link.trim();
        if (base == null || link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        final int hostEnd = base.indexOf('/', base.indexOf("://") + 3);
        final String root = hostEnd == -1 ? base : base.substring(0, hostEnd);
        if (link.startsWith("/")) {
            return root + link;
        }
        String dir = hostEnd == -1 ? base + "/" : base;
        final int query = dir.indexOf('?');
        if (query != -1) {
            dir = dir.substring(0, query);
        }
        dir = dir.substring(0, dir.lastIndexOf('/') + 1);
        if (link.startsWith("?")) {
            return (query != -1 ? base.substring(0, base.indexOf('?')) : base) + link;
        }
        while (link.startsWith("./") || link.startsWith("../")) {
            if (link.startsWith("../")) {
                link = link.substring(3);
                final int up = dir.lastIndexOf('/', dir.length() - 2);
                if (up >= root.length()) {
                    dir = dir.substring(0, up + 1);
                }
            } else {
                link = link.substring(2);
            }
        }
        return dir + link;
    }
}
