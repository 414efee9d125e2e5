package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A block of a web page (body, p, div, h1, form, and the lists of {@link ListElement}): its content is laid out in
 * lines, left to right, in its own box; coordinates are the block's own (its box starts at originY 0).
 */
public class LayoutBlock extends StyledElement {
    /** The top of the line being filled. */
    public int currentY;
    public int originY;
    /** The widest line so far. */
    public int usedWidth;
    public int width;
    public BoxElement box;
    /** Where the next piece goes on the line being filled, and the line's height so far. */
    public int currentX;
    public int lineHeight;

    public LayoutBlock() {
        box = new BoxElement();
    }

    /** Starts the outermost block (the body) of the given width. */
    public void startLayout(StyledElement parent, String tagName, WebPage loader) {
        this.tagName = tagName;
        if (parent != null) {
            setParent(parent);
            parentBlock = parent instanceof LayoutBlock ? (LayoutBlock) parent : parent.parentBlock;
        }
        currentY = originY;
        currentX = 0;
        lineHeight = 0;
        attachBox(box);
    }

    /** Opens the block on a new line of the enclosing block, as wide as that block. */
    public void startElement(String tag, ParseContext loader, WebPage pLoader, Hashtable attributes) {
        tagName = tag = tag.toLowerCase();
        final StyledElement parentElem = loader.currentElement();
        if (parentElem != null) {
            setParent(parentElem);
            parentBlock = parentElem instanceof LayoutBlock ? (LayoutBlock) parentElem : parentElem.parentBlock;
        }
        applyAttributes(attributes);
        if (parentBlock != null) {
            parentBlock.box.addChild(box);
            parentBlock.advanceLine(parentBlock.font.getHeight(), false);
            box.x = parentBlock.getLeftEdge();
            box.y = parentBlock.currentY - parentBlock.originY;
            width = parentBlock.getRightEdge() - parentBlock.getLeftEdge();
        }
        attachBox(box);
    }

    /** The block is closed: the enclosing block goes on below it. */
    public void positionContent(WebPage loader) {
        advanceLine(0, false);
        if ("p".equals(tagName) || tagName != null && tagName.length() == 2 && tagName.charAt(0) == 'h'
                && Character.isDigit(tagName.charAt(1))) {
            currentY += font.getHeight() / 2;
        }
        if (parentBlock != null) {
            parentBlock.growHeight(currentY - parentBlock.originY);
            if (width > parentBlock.usedWidth) {
                parentBlock.usedWidth = width;
            }
        }
        box.resize(width, currentY - originY);
    }

    /** A block of the given height was put on the current line: the next content goes below it. */
    public final void growHeight(int height) {
        currentY += height > lineHeight ? height : lineHeight;
        currentX = 0;
        lineHeight = 0;
    }

    /** Ends the current line; an empty line only when forced (a line break), then of the given height. */
    public final void advanceLine(int height, boolean force) {
        if (currentX > 0 || lineHeight > 0) {
            currentY += lineHeight > 0 ? lineHeight : height;
        } else if (force) {
            currentY += height;
        }
        currentX = 0;
        lineHeight = 0;
    }

    public final int getLeftEdge() {
        return 0;
    }

    public final int getRightEdge() {
        return width;
    }

    /** The box takes the block's width. */
    public final void attachBox(BoxElement box) {
        box.resize(width, box.height);
        box.backgroundColor = backgroundColor;
    }

    /** Puts a piece on the current line, on a new line when it does not fit. */
    public final void addInline(StyledElement owner, Element element) {
        if (currentX > 0 && currentX + element.width > getRightEdge()) {
            advanceLine(element.height, false);
        }
        if (element.target == null) {
            element.target = owner.link;
        }
        if (element.target != null && element.target != owner) {
            element.target.addElement(element);
        }
        element.x = currentX;
        element.y = currentY - originY;
        box.addChild(element);
        currentX += element.width;
        if (element.height > lineHeight) {
            lineHeight = element.height;
        }
        if (currentX > usedWidth) {
            usedWidth = currentX;
        }
    }

    /** Lays out text of the owner's style, word by word, wrapped at the block's width. */
    public final void addText(StyledElement owner, String text, WebPage loader) {
        final Font font = owner.font;
        int start = 0;
        final StringBuffer run = new StringBuffer();
        int runWidth = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            end = end == -1 ? text.length() : end + 1;
            final String word = text.substring(start, end);
            final int wordWidth = font.stringWidth(word);
            if (run.length() > 0 && currentX + runWidth + wordWidth > getRightEdge()) {
                addInline(owner, new Element(run.toString(), font, owner.color));
                run.setLength(0);
                runWidth = 0;
            }
            if (run.length() == 0 && currentX > 0 && currentX + wordWidth > getRightEdge()) {
                advanceLine(font.getHeight(), false);
            }
            if (run.length() == 0 && currentX == 0 && word.equals(" ")) {
                start = end;
                continue;
            }
            run.append(word);
            runWidth += wordWidth;
            start = end;
        }
        if (run.length() > 0) {
            addInline(owner, new Element(run.toString(), font, owner.color));
        }
        if (owner.link != null && loader != null) {
            loader.addLink(owner.link);
        }
    }
}
