/*
 * Holds one labelled screen element: a position and size set together through setBounds, a Vector
 * of items with a selected index, and an enabled flag; toString returns the label.
 */
package unnamed;

import java.util.Vector;

public final class ChatLink {
    private String label;
    public int x;
    public int y;
    public int width;
    public int height;
    public Vector items;
    public int selectedIndex;
    public boolean enabled;

    public final String toString() {
        return this.label;
    }

    public ChatLink(String label) {
        this.label = label;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
