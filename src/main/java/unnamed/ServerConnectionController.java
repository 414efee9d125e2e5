/*
 * Keeps one shared controller that owns the chat transport and routes incoming XML packets. The
 * transport is either a socket session (connectionType 1) or a BOSH transport (connectionType 2).
 * Outgoing packets pass through sendOrQueue: they are dispatched while any of connected,
 * connecting or stopped is set, and otherwise buffered in a Vector while a reconnect is requested
 * from the listener. start, openConnection, closeConnection, reconnect and the session helpers
 * move those three flags and forward state changes to the StringTable session. processPacket
 * splits incoming elements into IQ, message, presence and stream-level negotiation, and for the
 * socket transport it finishes every call by flushing the session's send queue.
 */
package unnamed;

import com.chat.roster.Contact;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The constructor sets listener to this instance, so the listener.reconnect and
 * listener.onStreamReset calls below come back to this class unless setListener installs another
 * ConnectionListener.
 */
final public class ServerConnectionController implements ExpiryListener, ConnectionListener {
  // ---------------------------------------------------------------------------------------------------------------------------
  public static final String userAgent = "ExampleChat_MIDP" + TextUtil.randomInt(10000, System.currentTimeMillis());
  public static final String namespaces[] = { "nimbuzz-mobile", "groupchat-v1", "nimbuzz-ack" };
  // ---------------------------------------------------------------------------------------------------------------------------
  private static ServerConnectionController instance = null;
  // ---------------------------------------------------------------------------------------------------------------------------
  private App eventHandler;
  /**
   * The socket session, used when connectionType is 1; it is created once in the constructor.
   */
  private ChatSession connection;
  private ReconnectionManager reconnection;
  private StringTable session;
  /**
   * The BOSH transport, used when connectionType is 2; it is created once in the constructor.
   */
  private ScreenArea bosh;
  /**
   * closeConnection resets it only when a connection was pending or up, and flushPending forwards
   * to it only while not connecting.
   */
  private MenuPanel connectionRetry;
  private TestConnectionManager connectionTest;
  /**
   * Packets waiting for a connection. Every access synchronizes on this Vector itself.
   */
  private Vector queue;
  /**
   * Receives the reconnect(false) requests and the onStreamReset calls made in this class.
   */
  private ConnectionListener listener;
  /**
   * Gets the IQ responses and non-stanza packets that processPacket does not handle itself; when
   * it is null those packets are dropped.
   */
  private EventListener statusListener;
  private Callback callback;
  /**
   * onBindResult sets bindSent when the socket transport has failed and sessionSent when BOSH has
   * failed; clearBindFlags and onStreamReset clear both.
   */
  private boolean bindSent, sessionSent;
  private String domain = "chat.example", host = "o.chat.example", boshUrl = "http://bosh.chat.example:80/http-bind/";
  /**
   * streamRestarted is set on a SASL success outside the first connect and cleared by
   * closeConnection. initialConnect is true from start until resumeSession, stopConnection or
   * closeConnection.
   */
  private boolean streamRestarted, connected, connecting, stopped, initialConnect;
  // connection types: 1 = socket, 2 = BOSH
  private short savedConnectionType = -1, connectionType = -1;
  // ---------------------------------------------------------------------------------------------------------------------------
  public void onExpired(final int eventId) {
    // Event id 1 is the timer that processPacket schedules 10000 ms after a phonebook update. On
    // expiry it builds a phonebook roster request for the local account, clears the pending state,
    // and then sends the request or queues it. Other ids are ignored.
    switch (eventId) {
      case 1:
        IqElement item = App.createPhoneBookRosterRequest(StringTable.getLocalAccount());
        StringTable.clearPendingState();
        sendOrQueue(item);
        break;
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  // returns reference to single shared controller instance.
  public static ServerConnectionController getInstance(final App eventHandler, final StringTable session) {
    // The instance is created lazily on the first call. Later calls ignore their arguments and
    // return that first instance.
    if (instance == null) {
      instance = new ServerConnectionController(eventHandler, session);
    }
    return instance;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void setCallback(final Callback callback) {
    this.callback = callback;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void setListener(final ConnectionListener listener) {
    this.listener = listener;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void setEventListener(final EventListener listener) {
    // This method and the EventListener overload of setListener both only set statusListener;
    // which setListener overload runs depends on the static type of the argument.
    setStatusListener(listener);
  }

  public void setListener(final EventListener listener) {
    setStatusListener(listener);
  }

  public void setStatusListener(final EventListener listener) {
    this.statusListener = listener;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void setConnectionType(final int type) {
    // The value is narrowed to short. Any value other than 1 or 2 makes the transport switches in
    // this class do nothing.
    connectionType = (short) type;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void onStreamClosed() {

  }
  // ---------------------------------------------------------------------------------------------------------------------------
  final boolean isActive() {
    // The same condition that sendOrQueue uses to decide between dispatching a packet and queueing
    // it.
    return connected || connecting || stopped;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public InputStream getInputStream() {
    // Returns null when no socket session exists.
    return (connection != null) ? connection.getInputStream() : null;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public int[] getByteCounts() {
    return (connection != null) ? connection.getByteCounts() : null;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public ConnectionListener getListener() {
    return listener;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public String getDomain() {
    return domain;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public boolean isConnected() {
    return connected;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public boolean isConnecting() {
    return connecting;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public int getConnectionType() {
    return connectionType;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  final int resolveConnectionType() {
    // An explicit connectionType wins. Otherwise the settings decide: 1 gives 1, 2 gives 2, 4
    // defers to sortMode (1 or 2 are taken as they are, anything else gives 1), and any other
    // value gives 1. With null settings the result stays -1. The resolved value is returned but
    // not stored in connectionType.
    short mode = connectionType;
    if (connectionType == -1) {
      final AppConfig settings = StringTable.getSettings();
      if (settings != null) {
        switch (settings.connectionType) {
          case 1:
            mode = 1;
            break;
          case 2:
            mode = 2;
            break;
          case 4:
            switch (settings.sortMode) {
              case 1:
                mode = 1;
                break;
              case 2:
                mode = 2;
                break;
              default:
                mode = 1;
                break;
            }
            break;
          default:
            mode = 1;
            break;
        }
      }
      // flag is false only in settings mode 4. Only in that mode does a type saved by setSuspended
      // override the settings, and it is used once. Example: with mode 4, sortMode 2 and saved
      // type 1, the result is 1 and the saved type is reset to -1, so the next call returns 2.
      boolean flag = (settings != null && settings.connectionType == 4) ? false : true;
      if (!flag && savedConnectionType != -1) {
        // restore the type saved when the session was suspended
        mode = savedConnectionType;
        savedConnectionType = -1;
      }
    }
    return (int) mode;
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  // add XmlElement to the packet queue
  final void enqueue(final XmlElement packet) {
    // Locking the Vector keeps this append from interleaving with flushQueue or clearQueue.
    synchronized (queue) {
      queue.addElement(packet);
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  // clear the packet queue without sending
  final void clearQueue() {
    // Unsent packets are dropped. notify wakes one thread waiting on the queue's monitor, if there
    // is one.
    synchronized (queue) {
      queue.removeAllElements();
      queue.notify();
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void flushQueue() {
    try {
      synchronized (queue) {
        while (queue.size() > 0) {
          sendOrQueue((XmlElement) queue.elementAt(0));
          queue.removeElementAt(0);
        }
      }
    } catch (final Exception ex) {
      // queue error
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void notifyDisconnected() {
    // With the default listener this runs reconnect below, which tears the connection down and
    // starts the reconnection manager.
    listener.reconnect(false);
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  private void sendOrQueue(final XmlElement packet) {
    if (packet != null) {
      // While a connection exists or is being made, the packet is dispatched at once. Otherwise it
      // is queued and a reconnect is requested. A null packet is ignored.
      if (connected || connecting || stopped) {
        App.dispatchPacket(packet);
      } else {
        enqueue(packet);
        listener.reconnect(false);
        // trigger reconnection, the packet is sent once connected
      }
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void reconnect(final boolean flag) {
    // The flag argument is not used. stopped is set only after closeConnection, because
    // closeConnection clears it. That order also keeps closeConnection from cancelling the
    // reconnection that starts on the next line. Once stopped is set, isActive is true and
    // sendOrQueue dispatches instead of queueing.
    stopAll();
    closeConnection();
    stopped = true;
    session.resetSession();
    reconnection.startReconnect();
  }

  /**
   * Suspending records the current transport type. resolveConnectionType brings it back later, but
   * only in settings mode 4. Resuming does not touch the saved value.
   */
  final void setSuspended(final boolean flag) {
    if (flag) {
      savedConnectionType = connectionType;
    }
    session.setSessionSuspended(flag);
  }

  public void setCompressionAllowed(final boolean flag) {
    if (connection != null) {
      connection.setCompressionAllowed(flag);
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void startCompression() {
    // Acts only on the socket transport, where it pauses the keep-alive; for BOSH it does nothing.
    if (connectionType == 1) {
      connection.pauseKeepAlive();
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void restartBosh() {
    // Acts only on the BOSH transport; for the socket transport it does nothing.
    if (connectionType == 2) {
      bosh.restartBoshStream();
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void start() {
    // variables initialization
    connected = false;
    // Clears all three activity flags and marks the first connect, then hands this controller to a
    // new TestConnectionManager.
    connecting = false;
    stopped = false;
    initialConnect = true;
    connectionTest = new TestConnectionManager();
    connectionTest.start(this);
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void onBindResult() {
    // Marks the current transport as failed and opens the other one if it has not been tried yet.
    // Example: the socket fails first, so bindSent becomes true, the type switches to 2 and BOSH
    // opens; sessionSent is still false, so the event handler's instance connection is closed. If
    // BOSH then fails, sessionSent becomes true, both flags are set, nothing is reopened and
    // clearBindFlags resets them. Types other than 2 count as the socket case.
    connected = false;
    stopAll();
    switch (connectionType) {
      case 2:
        sessionSent = true;
        if (!bindSent) {
          connectionType = 1;
          openConnection();
        }
      break;
      default:
        bindSent = true;
        if (!sessionSent) {
          connectionType = 2;
          openConnection();
        }
      break;
    }
    if (!bindSent || !sessionSent) {
      if (eventHandler.getInstance() != null) {
        eventHandler.getInstance().closeConnection();
      }
    } else {
      clearBindFlags();
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void onStreamReset() {
    // Reached through listener.onStreamReset after stream features or a SASL success. It clears
    // both transport-failure flags.
    bindSent = false;
    sessionSent = false;
    session.restartSessionState();
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  final void clearBindFlags() {
    // Runs when both transports have failed in onBindResult. It clears the flags so the next
    // failure starts the fallback again.
    bindSent = false;
    sessionSent = false;
    session.startSessionState();
  }

  final void stopAll() {
    // Clears the activity flags but leaves initialConnect as it is, which differs from
    // stopConnection.
    connected = false;
    connecting = false;
    stopped = false;
    session.closeSession();
  }

  final void resumeSession() {
    // Marks the connection as up: it clears stopped and connecting, and ends the first-connect
    // phase.
    stopped = false;
    initialConnect = false;
    connecting = false;
    connected = true;
    session.restartSessionState();
  }

  final void stopConnection() {
    // Every flag is cleared, so sendOrQueue queues from now on. openConnection calls this on a
    // SecurityException.
    connected = false;
    initialConnect = false;
    connecting = false;
    stopped = false;
    session.stopSessionState();
  }

  final void refreshSession() {
    session.refreshSessionState();
  }

  final void pauseSession() {
    session.pauseSessionState();
  }

  final void restoreSession() {
    session.restoreSessionState();
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void flushPending() {
    // Forwards only while no connection attempt is in progress.
    if (!connecting) {
      connectionRetry.flushPending();
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void pauseStream() {
    // Flushes the socket session if one exists.
    if (connection != null) {
      connection.flush();
    }
  }

  public void resumeStream() {
    // Enables compression on the socket session if one exists.
    if (connection != null) {
      connection.enableCompression();
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void finishStream() {
    // Ends the current stream on its transport without clearing state: the socket connection is
    // reset or BOSH is stopped. Other types do nothing.
    switch (connectionType) {
      case 1:
        connection.resetConnection();
      break;
      case 2:
        bosh.stopBosh();
      break;
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  // the program closes: the stream ends and the transport closes.
  public void close() {
    // finishStream runs first, while the transport is still open; closeConnection then clears the
    // state and closes the transport.
    finishStream();
    closeConnection();
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  // close connection routine - resets state and closes the active transport.
  public void closeConnection() {
    // These checks read the flags before the lines below clear them. connectionRetry is reset only
    // if a connection was pending or up, and reconnection is cancelled only if it was stopped or
    // up.
    if (connecting || connected) {
      connectionRetry.reset();
    }
    if (stopped || connected) {
      reconnection.cancel();
    }
    connectionRetry.clearScroll();
    reconnection.resetRetryDelay();
    streamRestarted = false;
    connected = false;
    initialConnect = false;
    connecting = false;
    stopped = false;
    // Also clears the global connection flag kept in App.
    App.connected = false;
    // Packets that were never sent are dropped, not carried over to the next connection.
    clearQueue();
    switch (connectionType) {
      case 1:
        // The socket is closed only if it is running, and the BOSH session is dropped only if one
        // exists, so calling this twice does no harm.
        if (connection.isRunning()) {
          connection.closeConnection();
        }
      break;
      case 2:
        if (bosh.hasBoshSession()) {
          bosh.dropBosh();
        }
      break;
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  // connection routine - sets variables and opens the transport selected by connectionType.
  final void openConnection() {
    // Does nothing when already connected. Otherwise connecting is set before the transport call,
    // so sendOrQueue dispatches during the handshake. 5222 is the standard XMPP client port.
    if (!connected) {
      connecting = true;
      try {
        switch (connectionType) {
          case 1:
            connection.connect(host, 5222);
          break;
          case 2:
            bosh.connectBosh(host, boshUrl);
          break;
        }
      } catch (final SecurityException ex) {
        // A SecurityException stops the connection and clears every flag, so no reconnect is
        // requested.
        stopConnection();
      } catch (final OutOfMemoryError ex) {
        // Out-of-memory is only logged; connecting stays true.
        App.logError("ServerConnectionController.connect()");
      } catch (final Exception ex) {
        // connection error: the transports' own failure path
        listener.reconnect(false);
      }
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  // constructor - initializes required controllers.
  private ServerConnectionController(final App eventHandler, final StringTable session) {
    // Each helper gets this controller as its owner. App.registerControllers also receives both
    // transports.
    this.eventHandler = eventHandler;
    this.session = session;
    this.listener = this;
    connection = ChatSession.getInstance(this);
    bosh = ScreenArea.create(this);
    connectionRetry = new MenuPanel(this);
    reconnection = new ReconnectionManager(this);
    App.registerControllers(this, connection, bosh);
    // 100 is only the initial capacity; the Vector grows beyond it.
    queue = new Vector(100); // initialize packet queue
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  private void processRoster(final RosterItem group, final String fromValue, final Vector rosterItems) {
    // Only one kind of change is applied per call: additions first, then modifications, then
    // deletions. A later kind is used only when every earlier kind is null.
    final RosterItem[] items = App.extractItems(rosterItems, "add");
    final RosterItem[] modified = App.extractItems(rosterItems, "modify");
    final RosterItem[] removed = App.extractItems(rosterItems, "delete");
    if (items != null) {
      // Server-side additions are those with no sender, or with a sender that has no '@' and ends
      // with '.' plus the domain. They add only contacts not yet known and notify with code 5.
      // Additions from anyone else are passed on only when a group is given.
      if (fromValue == null || (fromValue.indexOf("@") == -1 && fromValue.endsWith("." + domain))) {
        // items pushed by the server itself (no sender) or by a gateway component
        for (int i = 0; i < items.length; ++i) {
          RosterItem item = items[i];
          if (StringTable.findContact(item.bareJid) == null) {
            App.updateRoster(item.bareJid, item.name, 0, (String[]) null);
            App.notifyRosterChange(5, item.bareJid, "0", 0);
          }
        }
      } else if (group != null) {
        eventHandler.updateRosterGroup(6, group, items);
      }
    } else if (modified != null) {
      for (int i = 0; i < modified.length; ++i) {
        // Modifications overwrite the name and groups, then notify with code 5.
        App.updateRoster(modified[i].jid, modified[i].name, 0, modified[i].groups);
        App.notifyRosterChange(5, modified[i].jid, "0", 0);
      }
    } else if (removed != null) {
      for (int i = 0; i < removed.length; ++i) {
        // Deletions are applied with code 4 and no name or groups.
        App.updateRoster(removed[i].jid, null, 4, null);
      }
    }
  }
  // ---------------------------------------------------------------------------------------------------------------------------
  public void processPacket(final XmlElement data) {
    try {
      if (data instanceof IqElement) {
        final IqElement block = (IqElement) data;
        final int type = ((IqElement) data).getType();
        try {
          // The event handler can claim the first IQ. When it does, the method returns early, but
          // the finally block still flushes the socket queue.
          if (App.isFirstIq(block) && eventHandler.handleIq(block, type)) {
            return;
          }
          switch (type) {
            case 2:
              if (App.isAuthResult(block)) {
                // The roster is stored and acknowledged only if the sender passes isFromValid. The
                // reply carries the request's id.
                if (block.isFromValid()) {
                  final RosterItem roster[] = App.parseRoster(block);
                  StringTable.getRosterStore().updateRoster(roster);
                  final IqElement resultBlock = App.createIqResult(block.getAttribute("id"));
                  sendOrQueue(resultBlock);
                }
              } else if (App.isRosterResult(block)) {
                final String fromValue = block.getAttribute("from");
                final Vector rosterItems = App.parseRosterItems(block);
                if (rosterItems != null) {
                  processRoster(null, fromValue, rosterItems);
                }
              } else if (statusListener != null) {
                statusListener.handleResponse(block, type);
              }
            break;
            case 3:
              // Type 3 IQs are handled only when the sender passes isFromValid.
              if (block.isFromValid()) {
                if (App.isServicesResult(block)) {
                  eventHandler.handleIqRequest(block, type);
                } else if (App.isPhonebookUpdate(block)) {
                  // Each "e" child links a local id ("l") to a group number ("g"). A missing or
                  // non-numeric attribute parses as 0, because Integer.parseInt also throws
                  // NumberFormatException on null.
                  XmlElement elem = block.getChild("pb");
                  if (elem != null) {
                    final Enumeration iter = elem.getChildrenNamed("e").elements();
                    XmlElement item = null;
                    int localId, group;
                    while (iter.hasMoreElements()) {
                      Object obj = iter.nextElement();
                      item = (obj instanceof XmlElement) ? ((XmlElement) obj) : null;
                      if (item != null) {
                        try {
                          localId = Integer.parseInt(item.getAttribute("l"));
                        } catch (final NumberFormatException ex) {
                          localId = 0;
                        }
                        try {
                          group = Integer.parseInt(item.getAttribute("g"));
                        } catch (final NumberFormatException ex) {
                          group = 0;
                        }
                        // Every labeled value whose hashCode equals the local id gets the group
                        // number as its count.
                        for (int i = 0; App.getLabeledValues() != null && i < App.getLabeledValues().length; i++) {
                          if (App.getLabeledValues()[i].hashCode() == localId) {
                            App.getLabeledValues()[i].count = group;
                          }
                        }
                      }
                    }
                  } else {
                    // An update without a "pb" child clears the roster and the labels.
                    eventHandler.resetRoster();
                    App.clearLabels();
                  }
                  // While mediaState is above 0, the roster replacement is skipped and the counter
                  // drops by one. With mediaState 2, the next two updates skip it and the third
                  // replaces the roster.
                  if (Resources.mediaState <= 0) {
                    StringTable.replaceRoster(App.getLabeledValues());
                  } else {
                    Resources.mediaState--;
                  }
                  // Every phonebook update arms event 1 again; onExpired then requests the
                  // phonebook roster.
                  StringTable.getTimer().schedule((short) 1, 10000, this);
                } else if (App.isPhonebookRoster(block)) {
                  Contact contact;
                  int localId;
                  Vector roster = null;
                  Vector recent = null;
                  String jid;
                  XmlElement elem = block.getChild("phonebookroster");
                  if (elem != null) {
                    Vector items = elem.getChildrenNamed("contact");
                    if (items != null) {
                      Enumeration iter = items.elements();
                      // roster collects every distinct JID from the contacts. recent collects only
                      // those that are not yet found by StringTable.findContact.
                      roster = new Vector(items.size());
                      recent = new Vector(items.size());
                      Vector buffer = new Vector();
                      while (iter.hasMoreElements()) {
                        elem = (XmlElement) iter.nextElement();
                        localId = Integer.parseInt(elem.getAttribute("guid"));
                        elem = elem.getChild("entry").getChild("jid");
                        if (elem != null) {
                          // extract contact account info from set packet
                          jid = elem.getText();
                          // The display name is the part of the JID before '@'.
                          contact = new Contact(jid, jid.substring(0, jid.indexOf("@")), "none", "none", 0, null);
                          // The alias comes from the first labeled value whose count equals the
                          // contact's guid.
                          for (int i = 0; i < App.getLabeledValues().length; i++) {
                            if (App.getLabeledValues()[i].count == localId) {
                              contact.setAlias(App.getLabeledValues()[i].getHeadline());
                              break;
                            }
                          }
                          // buffer removes duplicates, so a JID listed twice is added only once.
                          if (!buffer.contains(jid)) {
                            buffer.addElement(jid);
                            if (StringTable.findContact(jid) == null) {
                              recent.addElement(contact);
                            }
                            roster.addElement(contact);
                          }
                        }
                      }
                    }
                  }
                  // Both lists stay null when there is no phonebookroster element or no contacts;
                  // they are enqueued as they are.
                  Object lists[] = { roster, recent };
                  TransactionManager.getInstance().enqueue(lists, 3, 3);
                } else if (statusListener != null) {
                  statusListener.handleResponse(block, type);
                }
              }
            break;
            case 4:
              if (App.isServicesResult(block)) {
                eventHandler.handleIqRequest(block, type);
              } else if (statusListener != null) {
                statusListener.handleResponse(block, type);
              }
            break;
            case 1:
              // A ping request gets an error reply and a disco request gets a result reply. Other
              // requests of this type get no answer.
              if (App.isPingRequest(block)) {
                App.sendIqError(block.getAttribute("from"), block.getAttribute("id"));
              } else if (App.isDiscoRequest(block)) {
                App.sendIqResult(block.getAttribute("from"), block.getAttribute("id"));
              }
            break;
          }
        } catch (final OutOfMemoryError ex) {
          App.logError("ServerConnectionController.processIqBlock()");
        } catch (final Exception ex) {
          // IQ handling error
        }
      } else if (data instanceof MessageElement) {
        final MessageElement block = (MessageElement) data;
        final String body = block.getChildText("body");
        // The sender's address, despite the name html.
        final String html = block.getAttribute("from");
        final String date = block.getDelayStamp();

        boolean jid = false;
        Contact contact = null;
        try {
          // Messages with an on-sender-server child only refresh the TaskWatcher entry for their
          // id. Messages with a received child only remove that entry. Neither kind reaches the
          // handling below.
          if (block.getChild("on-sender-server") == null) {
            if (block.getChild("received") == null) {
              if (block.getType() == 3) {
                // In type 3 messages the resource part is the sender's nick, and it is turned into
                // a local JID. Example: a sender "room@host/alice" becomes "alice@" plus the
                // domain. Messages from the local user are skipped, and a sender with no resource
                // sets jid.
                int index = html.indexOf("/"); // the resource part names the sender
                if (index != -1) {
                  String resource = html.substring(index + 1);
                  String iGetLocalUrl = resource + "@" + domain;
                  if (iGetLocalUrl.compareTo(StringTable.getLocalJid()) != 0) {
                    contact = (StringTable.findContact(iGetLocalUrl) != null) ? StringTable.findContact(iGetLocalUrl).session : null;
                    // contact not found locally on the device, create dummy shadow contact:
                    if (contact == null) {
                      contact = new Contact(iGetLocalUrl, resource, null, null, 0, null);
                    }
                  }
                } else {
                  // sender without resource
                  jid = true;
                }
              } else {
                // For other types the sender must be in the cached roster. The first message
                // builds the roster item's Contact and stores it in item.session for later
                // messages.
                RosterItem item = StringTable.findContact(html); // check message sender exists in the cached
                // roster
                if (item != null) {
                  contact = item.session;
                  if (contact == null) {
                    // conference senders are registered as group chats
                    if (html.toLowerCase().indexOf("@conference") != -1) {
                      if (StringTable.findGroup(html) == null) {
                        StringTable.addContact(new Contact(html, null, null, null, 0, null, false));
                      }
                    } else {
                      new Contact(html, null, null, null, 0, null);
                    }
                    contact = new Contact(item);
                    item.session = contact;
                  }
                } else if (html != null && html.indexOf("@conference.") != -1 && html.indexOf('/') != -1) {
                  // a room participant's private message: its private chat
                  contact = StringTable.findRoomChat(html);
                  if (contact == null) {
                    contact = new Contact(html, null, null, null, 0, null, false);
                    StringTable.addRoomChat(contact);
                  }
                }
              }
              // The checks run in this order, and each match takes its own else branch further
              // down. Only a message that matches none of them reaches the switch on its type.
              if (!App.isNickChange(block)) {
                if (!App.isNotification(block)) {
                  if (!App.isRosterExchange(block)) {
                    if (!App.isGroupInvite(block)) {
                      if (!App.isDeliveryReceipt(block)) {
                        if (!App.isRoomMessage(block)) {
                          if (!App.isMessageHandled(block)) {
                            switch (block.getType()) {
                              case 5:
                                // Type 5 messages with an empty or missing body are ignored.
                                if (body != null && body.compareTo("") != 0) {
                                  // handle server notice messages
                                  if (App.isErrorNotice(block)) {
                                    eventHandler.showNotice(body);
                                  } else {
                                    int status = 0;
                                    XmlElement item = block.getErrorChild();
                                    if (item != null) {
                                      // A non-numeric error code throws, and the outer catch ends
                                      // handling of the message.
                                      status = Integer.parseInt(item.getAttribute("code"));
                                    }
                                    // A 406 error of category 3 and kind 5 produces no error
                                    // display.
                                    if (status == 406 && App.getErrorCategory(block) == 3 && App.getErrorKind(block) == 5) {
                                      break;
                                    }
                                    eventHandler.showError(body, true, true);
                                  }
                                }
                              break;
                              case 1:
                                if (contact != null) {
                                  // handling chat status stanza
                                  int state = block.getChatState();
                                  // A chat-state message only updates the contact's state and
                                  // marks it hidden; no body is stored.
                                  if (state != -1) {
                                    contact.hidden = (state != -1) ? true : false;
                                    eventHandler.setContactState(contact, null, null, state);
                                  } else {
                                    StringTable.beginMessage();
                                    if (body != null && body.length() > 0) {
                                      // The body is stored, but the callback and the user
                                      // notification run only when a callback is set.
                                      StringTable.storeMessage(1,  new App(0, contact.getJid(), contact.getDisplayName(), date, false), body);
                                      if (callback != null) {
                                        callback.notifyResult(1);
                                        eventHandler.notifyUser(3);
                                      }
                                    }
                                  }
                                }
                              break;
                              case 2:
                                if (contact != null) {
                                  String messageId = block.getAttribute("id");
                                  if (messageId != null) {
                                    App.updateContactId(contact, messageId);
                                  }
                                  // extract sender resource
                                  String resource = Contact.getResourcePart(html);
                                  // The resource is stored only when the sender address differs
                                  // from the contact's JID.
                                  if (resource != null && !html.equalsIgnoreCase(contact.getJid())) {
                                    contact.setResource(resource);
                                  }
                                  int state = block.getChatState();
                                  // hidden is true whenever a chat state is present. The body,
                                  // date and state go to the handler together.
                                  contact.hidden = (state == -1) ? false : true;
                                  eventHandler.setContactState(contact, body, date, state);
                                  if (body != null && body.length() > 0) {
                                    if (callback != null) {
                                      callback.notifyResult(2);
                                    }
                                    eventHandler.notifyUser(2);
                                  }
                                }
                              break;
                              case 3:
                                String from = App.getMessageFrom(block);
                                ChatScreen chat = null;
                                if (eventHandler.getChatScreen() != null) {
                                  chat = eventHandler.getChatScreen().findContact(from);
                                }
                                if (chat != null) {
                                  // Only messages for an open chat screen are shown. With a
                                  // resource-based contact, nothing is shown if the local account
                                  // starts with the contact's JID, case-insensitively.
                                  if (!jid) {
                                    // show message in dialog mode
                                    if (contact != null) {
                                      if (!StringTable.getLocalAccount().toLowerCase().startsWith(contact.getJid().toLowerCase())) {
                                        eventHandler.showMessage(chat, contact, body, date);
                                        if (body != null && body.length() > 0) {
                                          if (callback != null) {
                                            callback.notifyResult(3);
                                          }
                                          eventHandler.notifyUser(2);
                                        }
                                      }
                                    }
                                  } else {
                                    // A sender with no resource is shown without a contact.
                                    eventHandler.showMessage(chat, body);
                                  }
                                }
                              break;
                            }
                          } // message handling
                        } else {
                          // group messages handling
                          StringTable.resetState();
                          eventHandler.onGroupMessage(block);
                          String messageId = block.getAttribute("id");
                          RosterItem target = StringTable.findContact(html);
                          // update message id for the target contact
                          if (messageId != null && target != null) {
                            App.updateContactId(contact, messageId);
                          }
                        }
                      } else {
                        // message receipt handling
                        StringTable.clearGroupState();
                        eventHandler.onMessageDelivery(block);
                      }
                    } else {
                      // group invite handling
                      final String roomJid = App.getRoomJid(block);
                      RosterItem target = StringTable.findContact(roomJid);
                      contact = (target != null) ? target.session : null;
                      if (contact != null) {
                        RosterGroup group;
                        String from = App.getMessageFrom(block);
                        App.joinRoom(from, StringTable.getDefaultGroup().roomName, true, null);
                        // The group is named after the room JID's part before '@'.
                        String name = roomJid.substring(0, roomJid.indexOf("@"));
                        group = new RosterGroup(name);
                        group.setName(from);
                        group.label = roomJid;
                        eventHandler.addMembership(group, contact);
                      }
                    }
                  } else {
                    // roster changes carried in a message
                    StringTable.clearRosterCache();
                    Vector items = App.extractRosterItems(block);
                    if (items != null) {
                      // The sender's roster item serves as the group when a contact was resolved
                      // above.
                      processRoster(contact != null ? contact.getRosterItem() : null, html, items);
                    }
                  }
                } else {
                  // account status, motd, roster update messages handling
                  App.getRosterView().refreshChatView(StringTable.getLocalJid());
                }
              } else {
                // handling chat invites
                if (contact != null) {
                  String nickname = App.getNickname(block);
                  // A nick change renames the contact, saves its roster item, refreshes the UI and
                  // shows the contact. Without a nickname nothing happens.
                  if (nickname != null) {
                    contact.setAlias(nickname); // contact nickname
                    StringTable.setRoster(contact.getRosterItem());
                    eventHandler.refreshUi();
                    HomeScreen.showContact(contact);
                  }
                }
              }
            } else {
              // handling server message receipts
              TaskWatcher.getInstance().remove(block.getAttribute("id"));
            }
          } else {
            // account on server side confirmation
            TaskWatcher.getInstance().refresh(block.getAttribute("id"));
          }
        } catch (final OutOfMemoryError ex) {
          App.logError("ServerConnectionController.processMessageBlock()");
        } catch (final Exception ex) {
          // message handling error
        }
      } // message block processing
      else if (data instanceof PresenceElement) {
        final PresenceElement presenceElement = (PresenceElement) data;
        try {
          // Presence that App handles as room presence is not passed on to the roster.
          if (!App.onRoomPresence(presenceElement)) { // chat rooms and group chats: App
            StringTable.presenceReceived(presenceElement, presenceElement.getType());
          }
        } catch (final OutOfMemoryError ex) {
          App.logError("ServerConnectionController.processPresenceBlock()");
        } catch (final Exception ex) {
          // presence processing error
        }
      } // presence block processing
      else {
        // XMPP Sasl authentication
        try {
          if (App.isStreamFeatures(data)) {
            // DIGEST-MD5 is enabled once, when the features list it and SASL is not yet allowed.
            // Names are compared case-insensitively.
            if (!StringTable.isSaslAllowed()) {
              // get supported mechanisms list
              String array[] = App.getMechanisms(data);
              if (array != null) {
                for (int i = 0; i < array.length; ++i) {
                  if (array[i].toUpperCase().equals("DIGEST-MD5")) {
                    StringTable.enableDigestMd5();
                    break;
                  }
                }
              }
            }

            // Compression counts as offered only on the socket transport, only when it is allowed,
            // and only if the server lists zlib.
            if (connectionType == 1 && connection.isCompressionAllowed()) {
              boolean isFound = false;
              String methods[] = App.getCompressionMethods(data);
              if (methods != null) {
                for (String method : methods) {
                  if (method.toLowerCase().compareTo("zlib") == 0) {
                    isFound = true;
                    break;
                  }
                }
              }
              connection.setCompressionOffered(isFound);
            }
            // After the first connect, the socket transport asks for zlib compression once it is
            // offered and not yet active. Otherwise the stream is reset, except on BOSH outside
            // the first connect when no SASL success has come before.
            if (!initialConnect && connectionType == 1 && connection.isCompressionOffered() && !connection.isCompressed()) {
              // compress connection after feature negotiation if allowed by the server
              sendOrQueue(App.createCompressionRequest("zlib"));
            } else if (initialConnect || connectionType != 2 || streamRestarted) {
              listener.onStreamReset();
            }
          } else if (App.isChallenge(data)) {
            // Challenges are answered immediately; the reply is queued if no connection exists.
            sendOrQueue(App.buildChallengeReply(data));
          } else if (!initialConnect && App.isSaslSuccess(data)) {
            // streamRestarted lets the next stream features reset the stream on BOSH as well.
            streamRestarted = true;
            listener.onStreamReset();
          } else if (statusListener != null) {
            statusListener.handlePacket(data);
          }
        } catch (final OutOfMemoryError ex) {
          App.logError("ServerConnectionController.processJabberDataBlock()");
        } catch (final Exception ex) {
          // packet handling error
        }
      } // XMPP block processing
    } finally {
      // Runs even after an early return or a caught error, so output queued on the socket session
      // while handling the packet is flushed.
      if (connectionType == 1) {
        connection.flushQueue();
      }
    }
  }

}
