package unnamed;

import java.util.Vector;

/** The browser's layers: the root box of each page visited, the one shown first (index 0), then the ones to go back to. */
public class PageStack extends Element {
    private final Vector layers = new Vector();

    public final BoxElement getPageAt(int index) {
        return index < layers.size() ? (BoxElement) layers.elementAt(index) : null;
    }

    public final void push(BoxElement layer) {
        layers.insertElementAt(layer, 0);
    }

    public final void pop() {
        if (layers.size() > 0) {
            layers.removeElementAt(0);
        }
    }

    public final int size() {
        return layers.size();
    }

    public final Element find(int px, int py) {
        final BoxElement top = getPageAt(0);
        return top == null ? null : top.find(px - x, py - y);
    }

    public final void paint(MirroredGraphics g, int ox, int oy, StyledElement focused) {
        final BoxElement top = getPageAt(0);
        if (top != null) {
            top.paint(g, ox + x, oy + y, focused);
        }
    }
}
