/*
 * Callback pair reporting a page load's result: the built page, or the error.
 */
package unnamed;

import java.util.Hashtable;

public interface LoadListener {
    void onLoaded(String url, String referer, Hashtable headers, WebPage page);

    void onFailed(String url, String referer, Hashtable headers, Throwable error);
}
