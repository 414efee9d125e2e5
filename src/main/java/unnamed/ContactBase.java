/*
 * Base for list entries: a name, hidden and selected flags, and styled details built from the
 * entry itself.
 */
package unnamed;

public abstract class ContactBase {
    public String name;
    public boolean hidden;
    public boolean selected;
    public StyledElement details;

    /**
     * details stays null until this is called.
     */
    public final void createDetails() {
        this.details = new StyledElement(this);
    }

    public ContactBase(String name) {
        this.name = name;
    }
}
