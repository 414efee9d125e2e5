package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/**
 * Reads the HTML of a page and lays it out: the open elements (the innermost is {@link #currentElement()}), blocks
 * and lists in boxes, text, links, images (loaded later by the page), form inputs, and the page's title and meta
 * refresh. Tolerant: unknown tags are kept as inline elements, unclosed ones are closed at the end.
 */
public final class ParseContext {
    private final String html;
    private int pos;
    private final WebPage page;
    private final Vector open = new Vector();
    /** The body: the outermost block. */
    public final LayoutBlock root;

    public ParseContext(String html, WebPage page, int width) {
        this.html = html;
        this.page = page;
        root = new LayoutBlock();
        root.width = width;
        root.startLayout(null, "body", page);
    }

    public final WebPage getPage() {
        return page;
    }

    /** The innermost open element, the body when none is open. */
    public final StyledElement currentElement() {
        return open.isEmpty() ? root : (StyledElement) open.lastElement();
    }

    private LayoutBlock currentBlock() {
        final StyledElement current = currentElement();
        return current instanceof LayoutBlock ? (LayoutBlock) current : current.parentBlock;
    }

    private static boolean isBlock(String tag) {
        return tag.equals("p") || tag.equals("div") || tag.equals("center") || tag.equals("form") || tag.equals("table")
                || tag.equals("tr") || tag.equals("blockquote") || tag.equals("pre")
                || tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6';
    }

    private static boolean isList(String tag) {
        return tag.equals("ul") || tag.equals("ol") || tag.equals("dl") || tag.equals("li") || tag.equals("dt")
                || tag.equals("dd");
    }

    /** Reads the whole page. */
    public final void parse() {
        final StringBuffer title = new StringBuffer();
        boolean inTitle = false;
        while (pos < html.length()) {
            final int lt = html.indexOf('<', pos);
            final String text = html.substring(pos, lt == -1 ? html.length() : lt);
            if (text.length() > 0) {
                if (inTitle) {
                    title.append(text);
                } else {
                    addText(UrlUtils.decode(text, true));
                }
            }
            if (lt == -1) {
                break;
            }
            if (html.startsWith("<!--", lt)) {
                final int end = html.indexOf("-->", lt);
                pos = end == -1 ? html.length() : end + 3;
                continue;
            }
            final int gt = html.indexOf('>', lt);
            if (gt == -1) {
                break;
            }
            pos = gt + 1;
            String tag = html.substring(lt + 1, gt).trim();
            if (tag.startsWith("!") || tag.startsWith("?")) {
                continue;
            }
            final boolean end = tag.startsWith("/");
            if (tag.endsWith("/")) {
                tag = tag.substring(0, tag.length() - 1);
            }
            int nameEnd = 0;
            while (nameEnd < tag.length() && " \t\r\n".indexOf(tag.charAt(nameEnd)) == -1) {
                nameEnd++;
            }
            final String name = tag.substring(end ? 1 : 0, nameEnd).toLowerCase();
            if (name.equals("title")) {
                inTitle = !end;
                if (end) {
                    page.setTitle(UrlUtils.decode(title.toString(), true).trim());
                }
            } else if (name.equals("script") || name.equals("style")) {
                if (!end) {
                    final int close = html.toLowerCase().indexOf("</" + name, pos);
                    pos = close == -1 ? html.length() : close;
                }
            } else if (end) {
                endElement(name);
            } else {
                startElement(name, parseAttributes(tag.substring(nameEnd)));
            }
        }
        while (!open.isEmpty()) {
            close();
        }
        root.advanceLine(0, false);
        root.box.resize(root.width, root.currentY);
    }

    private static Hashtable parseAttributes(String text) {
        final Hashtable attributes = new Hashtable();
        int i = 0;
        while (i < text.length()) {
            while (i < text.length() && " \t\r\n".indexOf(text.charAt(i)) != -1) {
                i++;
            }
            final int start = i;
            while (i < text.length() && "= \t\r\n".indexOf(text.charAt(i)) == -1) {
                i++;
            }
            final String key = text.substring(start, i).toLowerCase();
            String value = "";
            if (i < text.length() && text.charAt(i) == '=') {
                i++;
                final char quote = i < text.length() ? text.charAt(i) : ' ';
                if (quote == '"' || quote == '\'') {
                    final int close = text.indexOf(quote, i + 1);
                    value = text.substring(i + 1, close == -1 ? text.length() : close);
                    i = close == -1 ? text.length() : close + 1;
                } else {
                    final int valueStart = i;
                    while (i < text.length() && " \t\r\n".indexOf(text.charAt(i)) == -1) {
                        i++;
                    }
                    value = text.substring(valueStart, i);
                }
            }
            if (key.length() > 0) {
                attributes.put(key, UrlUtils.decode(value, false));
            }
        }
        return attributes;
    }

    private void addText(String text) {
        final LayoutBlock block = currentBlock();
        if (text.trim().length() == 0 && block.currentX == 0) {
            return;
        }
        block.addText(currentElement(), text, page);
    }

    private void startElement(String name, Hashtable attributes) {
        if (name.equals("html") || name.equals("head") || name.equals("body") || name.equals("link")) {
            return;
        }
        if (name.equals("meta")) {
            page.handleMetaRefresh(attributes);
        } else if (name.equals("br")) {
            currentBlock().advanceLine(currentElement().font.getHeight(), true);
        } else if (name.equals("hr")) {
            currentBlock().advanceLine(currentElement().font.getHeight() / 2, true);
        } else if (name.equals("img")) {
            image(attributes);
        } else if (name.equals("input")) {
            input(attributes);
        } else if (isList(name)) {
            final ListElement list = new ListElement();
            list.startElement(name, this, page, attributes);
            open.addElement(list);
        } else if (isBlock(name)) {
            final LayoutBlock block = new LayoutBlock();
            block.startElement(name, this, page, attributes);
            open.addElement(block);
        } else {
            final StyledElement inline = new StyledElement();
            inline.tagName = name;
            inline.setParent(currentElement());
            inline.parentBlock = currentBlock();
            inline.applyAttributes(attributes);
            open.addElement(inline);
        }
    }

    private static int number(Hashtable attributes, String key, int otherwise) {
        try {
            return Integer.parseInt((String) attributes.get(key));
        } catch (Exception e) {
            return otherwise;
        }
    }

    private void image(Hashtable attributes) {
        final StyledElement owner = currentElement();
        final String alt = attributes.get("alt") == null ? "" : (String) attributes.get("alt");
        final Font font = owner.font;
        final ImageElement image = new ImageElement(null, number(attributes, "width", font.stringWidth(alt) + 4),
                number(attributes, "height", font.getHeight() + 2), font, alt);
        image.setAlignment(20);
        owner.addElement(image);
        currentBlock().addInline(owner, image);
        if (attributes.get("src") != null) {
            page.addImageRequest(image, UrlUtils.resolve(page.getUrl(), (String) attributes.get("src")));
        }
        if (owner.link != null) {
            page.addLink(owner.link);
        }
    }

    /** A form input: a text box, a hidden value or a button of the enclosing form. */
    private void input(Hashtable attributes) {
        final StyledElement parentElem = currentElement();
        final StyledElement input = new StyledElement();
        input.tagName = "input";
        input.setParent(parentElem);
        input.parentBlock = currentBlock();
        input.applyAttributes(attributes);
        input.link = input;
        String type = input.getAttribute("type");
        type = type == null ? "text" : type.toLowerCase();
        input.attributes.put("type", type);
        if (input.form != null) {
            input.form.fields.addElement(input);
        }
        if (type.equals("hidden")) {
            return;
        }
        final String value = input.getAttribute("value") == null ? "" : input.getAttribute("value");
        final Element element;
        if (type.equals("submit") || type.equals("button")) {
            element = new Element(" " + (value.length() > 0 ? value : "Submit") + " ", input.font, input.color);
        } else {
            final int constraints = type.equals("password") ? TextField.ANY | TextField.PASSWORD : TextField.ANY;
            element = new TextInputElement(value, number(attributes, "maxlength", 100), constraints, input.font,
                    Math.min(currentBlock().width, input.font.charWidth('m') * number(attributes, "size", 10) + 4));
        }
        element.target = input;
        input.addElement(element);
        currentBlock().addInline(input, element);
        page.addLink(input);
    }

    private void endElement(String name) {
        for (int i = open.size() - 1; i >= 0; i--) {
            if (name.equals(((StyledElement) open.elementAt(i)).tagName)) {
                while (open.size() > i) {
                    close();
                }
                return;
            }
        }
    }

    private void close() {
        final StyledElement element = (StyledElement) open.lastElement();
        open.removeElementAt(open.size() - 1);
        if (element instanceof LayoutBlock) {
            final LayoutBlock block = (LayoutBlock) element;
            block.advanceLine(0, false);
            if (block.parentBlock != null && block.box.parentBox != null) {
                block.positionContent(page);
            }
        }
    }
}
