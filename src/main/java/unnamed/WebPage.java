/*
 * Holds one loaded page's address, title, laid-out document, root box, selectable elements and
 * meta refresh target, and loads its images on its own thread. While the page is built, callers
 * queue image requests, register links and pass meta tags to handleMetaRefresh. startLoading then
 * records the screen and starts the thread. The thread serves the requests in order, reusing
 * cached images by URL and asking the screen for missing ones. It stops on cancellation, an I/O
 * error, or when the screen shows another page, and an out-of-memory error empties the cache.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A page the browser loaded: its address, title, laid-out body, links and inputs, meta refresh, and the images it
 * loads on its own thread once it is shown.
 */
public final class WebPage extends Thread {
    private String baseUrl;
    private String title;
    private LayoutBlock document;
    /**
     * Each entry is a two-element array of the consuming ImageElement and the image URL; null
     * until the first request.
     */
    private Vector imageRequests;
    /**
     * Maps image URL to loaded Image, so a URL used twice on the page is fetched once.
     */
    private Hashtable imageCache;
    /**
     * Screen that loads images and reports the current page; set by startLoading and cleared when
     * the loader thread ends.
     */
    private BrowserScreen imageSource;
    /** The links, inputs and buttons, in page order. */
    private final Vector links = new Vector();
    /**
     * Only handleMetaRefresh sets these, so refreshUrl stays null and refreshDelay stays 0 when no
     * refresh tag was seen.
     */
    public String refreshUrl;
    public int refreshDelay;
    public BoxElement rootBox;
    public boolean cancelled;

    public final boolean isCancelled() {
        return cancelled;
    }

    public final String getTitle() {
        return title;
    }

    public final Hashtable getImageCache() {
        return imageCache;
    }

    public final LayoutBlock getDocument() {
        return document;
    }

    public final BoxElement getRootBox() {
        return rootBox;
    }

    public final Vector getImageRequests() {
        return imageRequests;
    }

    /**
     * Requests are served in the order queued, and duplicates are kept.
     */
    public final void addImageRequest(ImageElement consumer, String url) {
        if (imageRequests == null) {
            imageRequests = new Vector();
        }

        imageRequests.addElement(new Object[] { consumer, url });
    }

    public final void cacheImage(String url, Image image) {
        imageCache.put(url, image);
    }

    public final Image getImage(String url) {
        return (Image)imageCache.get(url);
    }

    /**
     * Call once: Thread.start throws IllegalThreadStateException if the thread was already
     * started.
     */
    public final void startLoading(BrowserScreen source) {
        imageSource = source;
        start();
    }

    /**
     * Sets the flag whatever the argument is; the loader checks it before each image.
     */
    public final void cancel(boolean cancel) {
        cancelled = true;
    }

    public final void setRootBox(BoxElement newRootBox) {
        rootBox = newRootBox;
    }

    public final void setDocument(LayoutBlock newDocument) {
        document = newDocument;
    }

    public final void setTitle(String newTitle) {
        title = newTitle;
    }

    public final String getUrl() {
        return baseUrl;
    }

    public final Vector getLinks() {
        return links;
    }

    /** A link, input or button that can be chosen (once). */
    public final void addLink(StyledElement link) {
        if (!links.contains(link)) {
            links.addElement(link);
        }
    }

    public WebPage(String url) {
        imageCache = new Hashtable();
        title = null;
        document = null;
        imageSource = null;
        baseUrl = url;
    }

    public final void run() {
        // Does nothing when started other than through startLoading, or when no image was
        // requested.
        if (imageSource != null && imageRequests != null) {
            try {
                // size is re-read on every pass, so requests added during loading are also served.
                for (int i = 0; i < imageRequests.size() && !cancelled; ++i) {
                    Object[] request = (Object[])imageRequests.elementAt(i);
                    ImageElement consumer = (ImageElement)request[0];
                    String url = (String)request[1];

                    Image image = getImage(url);
                    if (image == null) {
                        image = imageSource.loadImage(url);
                    }

                    // When the screen returns null, nothing is cached and the consumer gets no
                    // image.
                    if (image != null) {
                        cacheImage(url, image);
                        consumer.setImage(image);
                    }

                    // stop once the browser shows another page
                    if (this.imageSource.getCurrentPage() != this) {
                        break;
                    }
                }

                return;
            } catch (InterruptedIOException e) {
                return;
            } catch (IOException e) {
                return;
            } catch (OutOfMemoryError e) {
                // Drops the images held here before asking for a collection.
                imageCache.clear();
                System.gc();
                return;
            } finally {
                // Releases the screen however the loop ended.
                imageSource = null;
            }
        }
    }

    public final void handleMetaRefresh(Hashtable attributes) {
        String httpEquiv = (String)attributes.get("http-equiv");
        // Only refresh tags, matched in any case, change the refresh fields.
        if (httpEquiv != null && httpEquiv.toLowerCase().equals("refresh")) {
            String content = (String)attributes.get("content");
            if (content == null) {
                refreshDelay = 0;
                refreshUrl = baseUrl;
                return;
            }

            String urlPart = null;
            String delayPart = content;
            // For content "5; url=next.html", the delay text is "5" and urlPart is
            // "url=next.html".
            if (content.indexOf(";") != -1) {
                String delayText = content.substring(0, content.indexOf(";")).trim();
                urlPart = content.substring(content.indexOf(";") + 1).trim();
                delayPart = delayText;
            }

            // A part after the semicolon that does not start with url= leaves refreshUrl
            // unchanged.
            if (urlPart != null && urlPart.toLowerCase().startsWith("url=")) {
                refreshUrl = UrlUtils.decode(urlPart.substring(4), false);
                // strip surrounding single quotes
                if (refreshUrl.startsWith("'")) {
                    refreshUrl = refreshUrl.substring(1, refreshUrl.length() - 1);
                }
            } else if (urlPart == null) {
                refreshUrl = baseUrl;
            }

            if (delayPart != null) {
                try {
                    // a delay with a decimal part waits its whole seconds
                    refreshDelay = Integer.parseInt(delayPart.indexOf('.') > 0 ? delayPart.substring(0, delayPart.indexOf('.')) : delayPart);
                } catch (NumberFormatException e) {
                    // An unparsable delay keeps the previous refreshDelay; a leading dot, as in
                    // ".5", is not cut off and so fails to parse.
                    ;
                }
            }
        }
    }
}
