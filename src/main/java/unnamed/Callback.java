/*
 * Declares a single callback method that receives an integer progress value.
 */
package unnamed;

public interface Callback {
    void notifyResult(int progress);

}
