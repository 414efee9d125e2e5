/*
 * Runs one page load on a thread of its own: it fetches through the browser, then reports the
 * outcome to the browser's listener as either a loaded page or a failure. If the loaded page names
 * a refresh URL, the thread waits on the browser's lock for the refresh delay and then starts a
 * GET of that URL. It skips the refresh if the wait ends early or if the page is no longer the one
 * shown.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.Hashtable;

/** Loads a page for the browser (GET, or POST with a body), then follows its meta refresh while it is still shown. */
final class PageLoadThread extends Thread {
    private final String url;
    private final String referer;
    private final Hashtable headers;
    private final byte[] postBody;
    private final BrowserScreen browser;

    public final void run() {
        WebPage page;
        try {
            page = this.browser.fetch(this.url, this.referer, this.headers, this.postBody);
            if (page != null) {
                if (!page.cancelled) {
                    this.browser.listener.onLoaded(this.url, this.referer, this.headers, page);
                    if (page.refreshUrl != null) {
                        // The refresh delay is taken as seconds and scaled to milliseconds, so 5
                        // becomes 5000; zero or less skips the wait and refreshes at once.
                        long delay = 1000 * page.refreshDelay;
                        if (delay > 0L) {
                            long start = System.currentTimeMillis();
                            synchronized (BrowserScreen.getLock(this.browser)) {
                                try {
                                    BrowserScreen.getLock(this.browser).wait(delay);
                                } catch (InterruptedException ignored) {
                                }
                            }

                            // an early wake-up means the refresh was cancelled
                            if (System.currentTimeMillis() - start < delay) {
                                return;
                            }
                        }

                        Element root = this.browser.getRootLayer();
                        // The refresh goes ahead only if the root layer is this page's root box,
                        // or is a page stack whose first page is that box; otherwise the user has
                        // moved on.
                        if (root instanceof PageStack && ((PageStack) root).getPageAt(0) == page.rootBox || root == page.rootBox) {
                            this.browser.startLoad(page.refreshUrl, "GET", null, null);
                        }
                    }

                    return;
                }

                // A page marked cancelled counts as a failure and is reported as a user cancel.
                this.browser.listener.onFailed(this.url, this.referer, this.headers, new InterruptedIOException("User cancel"));
                return;
            }

            this.browser.listener.onFailed(this.url, this.referer, this.headers, new NullPointerException("No page loaded."));
        } catch (OutOfMemoryError t) {
            // Out-of-memory errors are rethrown rather than passed to the listener like every
            // other throwable.
            throw t;
        } catch (Throwable error) {
            this.browser.listener.onFailed(this.url, this.referer, this.headers, error);
        }
    }

    PageLoadThread(BrowserScreen browser, String url, String referer, Hashtable headers, byte[] postBody) {
        this.browser = browser;
        this.url = url;
        this.referer = referer;
        this.headers = headers;
        this.postBody = postBody;
    }
}
