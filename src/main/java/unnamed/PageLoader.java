package unnamed;

import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PageLoader extends Thread {
    private String baseUrl;
    private String title;
    private ChatSession document;
    private Vector imageRequests;
    private Hashtable imageCache;
    private StringTable imageSource;
    public String refreshUrl;
    public int refreshDelay;
    public PageCallback callback;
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

    public final ChatSession getDocument() {
        return document;
    }

    public final PageCallback getCallback() {
        return callback;
    }

    public final Vector getImageRequests() {
        return imageRequests;
    }

    public final void addImageRequest(ImageConsumer consumer, String url) {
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

    public final void startLoading(StringTable source) {
        imageSource = source;
        start();
    }

    public final void cancel(boolean cancel) {
        cancelled = true;
    }

    public final void setCallback(PageCallback newCallback) {
        callback = newCallback;
    }

    public final void setDocument(ChatSession newDocument) {
        document = newDocument;
    }

    public final void setTitle(String newTitle) {
        title = newTitle;
    }

    public PageLoader(String url) {
        imageCache = new Hashtable();
        title = null;
        document = null;
        imageSource = null;
        baseUrl = url;
    }

    public final void run() {
        if (imageSource != null && imageRequests != null) {
            try {
                StringTable current = this.imageSource.load();

                for (int i = 0; i < imageRequests.size() && !cancelled; ++i) {
                    Object[] request = (Object[])imageRequests.elementAt(i);
                    ImageConsumer consumer = (ImageConsumer)request[0];
                    String url = (String)request[1];

                    Image image = getImage(url);
                    if (image == null) {
                        image = imageSource.loadImage(url);
                    }

                    if (image != null) {
                        cacheImage(url, image);
                        consumer.setImage(image);
                    }

                    // stop once the current page no longer belongs to this loader
                    if (baseUrl != null && !baseUrl.equals(current.getTitle())) {
                        break;
                    }
                }

                return;
            } catch (InterruptedIOException e) {
                return;
            } catch (OutOfMemoryError e) {
                imageCache.clear();
                System.gc();
                return;
            } finally {
                imageSource = null;
            }
        }
    }

    public final void handleMetaRefresh(Hashtable attributes) {
        String httpEquiv = (String)attributes.get("http-equiv");
        if (httpEquiv != null && httpEquiv.toLowerCase().equals("refresh")) {
            String content = (String)attributes.get("content");
            if (content == null) {
                refreshDelay = 0;
                refreshUrl = baseUrl;
                return;
            }

            String urlPart = null;
            String delayPart = content;
            if (content.indexOf(";") != -1) {
                String delayText = content.substring(0, content.indexOf(";")).trim();
                urlPart = content.substring(content.indexOf(";") + 1).trim();
                delayPart = delayText;
            }

            if (urlPart != null && urlPart.startsWith("url=")) {
                refreshUrl = UrlUtils.decode(urlPart.substring(4), false);
                // strip surrounding single quotes
                if (refreshUrl.startsWith("'")) {
                    refreshUrl = refreshUrl.substring(1, refreshUrl.length() - 1);
                }
            }

            if (delayPart != null) {
                try {
                    refreshDelay = Integer.parseInt(delayPart);
                } catch (NumberFormatException e) {
                    ;
                }
            }
        }
    }
}
