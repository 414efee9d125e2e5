/*
 * A single-method callback interface; implementers supply onAppResumed.
 */
package unnamed;

public interface StateListener {
    void onAppResumed();
}
