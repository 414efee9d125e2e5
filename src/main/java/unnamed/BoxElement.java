package unnamed;

import java.util.Vector;

/**
 * A box of a laid-out web page that holds pieces and further boxes (a block, a list, a list item); the box of the
 * page's body is the page's root, the layer the browser shows.
 */
public class BoxElement extends Element {
    private final Vector children = new Vector();

    public final void addChild(Element child) {
        child.parentBox = this;
        children.addElement(child);
    }

    public final Vector getChildren() {
        return children;
    }

    public final void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final Element find(int px, int py) {
        for (int i = children.size() - 1; i >= 0; i--) {
            final Element found = ((Element) children.elementAt(i)).find(px - x, py - y);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void paint(MirroredGraphics g, int ox, int oy, StyledElement focused) {
        if (backgroundColor != -16777216) {
            g.setColor(backgroundColor);
            g.fillRect(ox + x, oy + y, width, height);
        }
        for (int i = 0; i < children.size(); i++) {
            ((Element) children.elementAt(i)).paint(g, ox + x, oy + y, focused);
        }
    }

    /** The background colour of the block, -16777216 for none. */
    public int backgroundColor = -16777216;
}
