package unnamed;

import java.util.Hashtable;

public interface LoadListener {
    void onLoaded(String url, String body, Hashtable headers, WebPage loader);

    void onFailed(String url, String body, Hashtable headers, Throwable error);
}
