package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The in-app web page screen (the add-on pages): shows a page with its text, lists and images, moves the focus
 * over its links and inputs (UP/DOWN, or touch), follows a link, edits a text input in the phone's text box and
 * submits its form (FIRE or the left soft key), follows a meta refresh, and goes back (right soft key). Touch and
 * pointer events come straight here (see BaseScreen).
 */
public class BrowserScreen extends BaseScreen implements LoadListener, ElementFactory {
    private static BrowserScreen instance;

    /** Told when a load ends. */
    public LoadListener listener = this;
    /** Waited on by a meta refresh; a new load or Back wakes it up early, which cancels the refresh. */
    private final Object lock = new Object();
    private final PageStack rootLayer = new PageStack();
    /** The pages visited, the shown one first. */
    private final Vector pages = new Vector();
    private int scrollY;
    private int focus = -1;
    private int pressY;
    private boolean loading;
    /** The phone's text box is up: a page that arrives meanwhile is shown when it closes. */
    private boolean suspended;
    private WebPage arrived;

    public static BrowserScreen getInstance() {
        if (instance == null) {
            instance = new BrowserScreen();
        }
        return instance;
    }

    /** Opens the browser on the address. */
    public static BrowserScreen open(String url) {
        final BrowserScreen browser = getInstance();
        browser.startLoad(url, "GET", null, null);
        return browser;
    }

    static Object getLock(BrowserScreen browser) {
        return browser.lock;
    }

    public static void refreshScreen() {
        App.requestRepaint();
    }

    public final Element getRootLayer() {
        return rootLayer;
    }

    public final WebPage getCurrentPage() {
        return pages.isEmpty() ? null : (WebPage) pages.elementAt(0);
    }

    private void cancelRefresh() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Loads the address (relative to the page shown); a GET body is sent as the query. */
    public final void startLoad(String url, String method, Hashtable headers, byte[] body) {
        final WebPage current = getCurrentPage();
        final String referer = current == null ? null : current.getUrl();
        url = UrlUtils.resolve(referer, url);
        if (!"POST".equals(method) && body != null) {
            url = url + (url.indexOf('?') == -1 ? "?" : "&") + new String(body);
            body = null;
        }
        cancelRefresh();
        loading = true;
        App.requestRepaint();
        new PageLoadThread(this, url, referer, headers, body).start();
    }

    /** Gets the page over HTTP (following redirects) and lays it out. */
    public final WebPage fetch(String url, String referer, Hashtable headers, byte[] postBody) throws IOException {
        for (int hops = 0; hops < 5; hops++) {
            final HttpConnection connection = (HttpConnection) Connector.open(url);
            try {
                connection.setRequestMethod(postBody != null ? HttpConnection.POST : HttpConnection.GET);
                if (referer != null) {
                    connection.setRequestProperty("Referer", referer);
                }
                if (headers != null) {
                    for (Enumeration keys = headers.keys(); keys.hasMoreElements();) {
                        final String key = (String) keys.nextElement();
                        connection.setRequestProperty(key, (String) headers.get(key));
                    }
                }
                if (postBody != null) {
                    if (headers == null || headers.get("Content-Type") == null) {
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }
                    final OutputStream out = connection.openOutputStream();
                    out.write(postBody);
                    out.close();
                }
                final int code = connection.getResponseCode();
                final String location = connection.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null) {
                    url = UrlUtils.resolve(url, location);
                    postBody = null;
                    continue;
                }
                if (code >= 500) {
                    throw new IOException("HTTP " + code);
                }
                final InputStream in = connection.openInputStream();
                final String html = new String(StringTable.readAll(in), "UTF-8");
                return createElement(new ParseContext(html, new WebPage(url), screenWidth - 6));
            } finally {
                connection.close();
            }
        }
        throw new IOException("Too many redirects");
    }

    /** The page the parse context reads. */
    public final WebPage createElement(ParseContext context) {
        context.parse();
        final WebPage page = context.getPage();
        page.setDocument(context.root);
        page.setRootBox(context.root.box);
        return page;
    }

    /** Loads a picture of a page; null when it is not a picture. */
    public final Image loadImage(String url) throws IOException {
        final HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            final byte[] data = StringTable.readAll(connection.openInputStream());
            return Image.createImage(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            connection.close();
        }
    }

    public final void onLoaded(String url, String referer, Hashtable headers, WebPage page) {
        loading = false;
        if (suspended) {
            arrived = page;
            return;
        }
        show(page);
    }

    private void show(WebPage page) {
        pages.insertElementAt(page, 0);
        rootLayer.push(page.getRootBox());
        scrollY = 0;
        focus = -1;
        if (page.getImageRequests() != null) {
            page.startLoading(this);
        }
        if (isActive()) {
            reset();
        } else {
            app.showScreen(this);
        }
    }

    public final void onFailed(String url, String referer, Hashtable headers, Throwable error) {
        loading = false;
        App.requestRepaint();
        if (!(error instanceof java.io.InterruptedIOException)) {
            app.showAlert(StringTable.format((short) 225, url + " " + error.getMessage()), true, false);
        }
    }

    /** The phone's text box takes the display. */
    public final void suspend() {
        suspended = true;
    }

    /** Back from the phone's text box to the input it edited (or to a page that arrived meanwhile). */
    public final void resume(TextInputElement owner) {
        suspended = false;
        if (arrived != null) {
            final WebPage page = arrived;
            arrived = null;
            show(page);
        } else if (owner.target != null) {
            focus = getCurrentPage().getLinks().indexOf(owner.target);
        }
    }

    private StyledElement focused() {
        final WebPage page = getCurrentPage();
        return page == null || focus < 0 || focus >= page.getLinks().size() ? null
                : (StyledElement) page.getLinks().elementAt(focus);
    }

    /** Follows the link, edits the input or submits the form of the focused element. */
    private void activate(StyledElement target) {
        if (target == null) {
            return;
        }
        if (target.href != null) {
            startLoad(target.href, "GET", null, null);
            return;
        }
        final Element element = target.firstElement();
        if (element instanceof TextInputElement) {
            final String label = target.getAttribute("name");
            App.getDisplay().setCurrent(new TextInputBox(label == null ? "" : label, (TextInputElement) element));
        } else if ("submit".equals(target.getAttribute("type")) && target.form != null) {
            submit(target.form, target);
        }
    }

    /** Sends the form's values (form-urlencoded) to its action, by its method. */
    private void submit(StyledElement form, StyledElement button) {
        final StringBuffer query = new StringBuffer();
        for (int i = 0; i < form.fields.size(); i++) {
            final StyledElement field = (StyledElement) form.fields.elementAt(i);
            final String name = field.getAttribute("name");
            final String type = field.getAttribute("type");
            if (name == null || ("submit".equals(type) || "button".equals(type)) && field != button) {
                continue;
            }
            final Element element = field.firstElement();
            String value = element instanceof TextInputElement ? ((TextInputElement) element).getText() : field.getAttribute("value");
            if (value == null) {
                value = "";
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(ChatSession.encode(name)).append('=').append(ChatSession.encode(value));
        }
        final String action = form.getAttribute("action");
        final String method = form.getAttribute("method");
        startLoad(action == null ? getCurrentPage().getUrl() : action, method != null && method.toLowerCase().equals("post")
                ? "POST" : "GET", null, query.toString().getBytes());
    }

    /** Keeps the focused element in view. */
    private void scrollTo(StyledElement target) {
        final Element element = target == null ? null : target.firstElement();
        if (element == null) {
            return;
        }
        final int top = element.getPageY();
        if (top < scrollY) {
            scrollY = top;
        } else if (top + element.height > scrollY + viewHeight) {
            scrollY = top + element.height - viewHeight;
        }
    }

    private void scrollBy(int delta) {
        final BoxElement root = rootLayer.getPageAt(0);
        final int max = root == null ? 0 : Math.max(0, root.height - viewHeight);
        scrollY = Math.max(0, Math.min(max, scrollY + delta));
    }

    public final boolean handleKeyDown(int keyCode, int gameAction) {
        final WebPage page = getCurrentPage();
        if (page == null || gameAction != Canvas.UP && gameAction != Canvas.DOWN) {
            return false;
        }
        final int next = focus + (gameAction == Canvas.DOWN ? 1 : -1);
        if (next >= 0 && next < page.getLinks().size()) {
            focus = next;
            scrollTo(focused());
        } else {
            scrollBy((gameAction == Canvas.DOWN ? 1 : -1) * font.getHeight());
        }
        App.requestRepaint();
        return true;
    }

    public final boolean handleKeyUp(int x, int y) {
        pressY = y;
        return true;
    }

    public final boolean handlePointer(int x, int y) {
        scrollBy(pressY - y);
        pressY = y;
        App.requestRepaint();
        return true;
    }

    public final boolean handleTouch(int x, int y) {
        final Element element = rootLayer.find(x - 3, y - contentTop + scrollY);
        if (element != null && element.target != null) {
            focus = getCurrentPage().getLinks().indexOf(element.target);
            activate(element.target);
            App.requestRepaint();
            return true;
        }
        return false;
    }

    public final void onSelectKey() {
        activate(focused());
    }

    public final void onClearKey() {
        activate(focused());
    }

    /** Back to the page before, or out of the browser from the first one. */
    public final void onOptionKey() {
        cancelRefresh();
        final WebPage page = getCurrentPage();
        if (page != null) {
            page.cancel(true);
        }
        if (pages.size() > 1) {
            pages.removeElementAt(0);
            rootLayer.pop();
            scrollY = 0;
            focus = -1;
            reset();
        } else {
            pages.removeAllElements();
            rootLayer.pop();
            instance = null;
            app.showContacts();
        }
    }

    public final void onLayoutChanged() {
        final WebPage page = getCurrentPage();
        setTitle(page == null ? StringTable.getString((short) 0)
                : page.getTitle() != null && page.getTitle().length() > 0 ? page.getTitle() : page.getUrl());
        onMenuRefresh();
    }

    public final void onMenuRefresh() {
        setLeftLabel(focused() != null ? StringTable.getString((short) 42) : null);
        setRightLabel(StringTable.getString((short) 6));
    }

    /** The browser has no main menu: its soft keys choose and go back. */
    public final void onDialogActivated(MenuPanel item) {
        activate(focused());
    }

    public final void paintContent(MirroredGraphics g) {
        onMenuRefresh();
        g.setClip(0, contentTop, screenWidth, viewHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, contentTop, screenWidth, viewHeight);
        rootLayer.paint(g, 3, contentTop - scrollY, focused());
        if (loading) {
            g.setColor(0x2050C0);
            g.fillRect(0, contentTop, screenWidth, 2);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
