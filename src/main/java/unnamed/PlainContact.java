/*
 * Concrete contact that carries only a display name, with no extra state.
 */
package unnamed;

public final class PlainContact extends ContactBase {
    public PlainContact(String displayName) {
        super(displayName);
    }
}
