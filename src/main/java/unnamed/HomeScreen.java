/*
 * Runs the home screen of a chat client: it shows the contact list, paints a header and a
 * pending-notification icon, builds the main and per-contact menus, and turns menu choices into
 * app actions. Menu entries carry an id that onDialogActivated switches on, and confirmations
 * return through onCommand, onButton, onCancel and handleResponse. The static chatList is replaced
 * on each onLayoutChanged, so methods that use it without a null check (setScreenActive,
 * refreshMenu, the status case in onDialogActivated) need a layout pass first. The inherited
 * extraHeight field marks which confirmation is pending between opening a dialog and handling its
 * answer, and is set back to -1 afterwards.
 */
package unnamed;

import com.b.AppMidlet;
import com.chat.roster.Contact;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HomeScreen extends BaseScreen implements PromptListener, Callback, ContactListener, EventListener {

	/**
	 * Loaded lazily in paintContent and set to null again by finishRefresh when no notification is
	 * pending, so it is reloaded on the next notification.
	 */
	private static Image messageIcon;

	/**
	 * Lazy icon for notification type 4; dropped together with messageIcon in finishRefresh.
	 */
	private static Image authIcon;

	/**
	 * Lazy icon for notification type 5; dropped together with messageIcon in finishRefresh.
	 */
	private static Image chatIcon;

	/**
	 * Lazy icon for notification type 6; finishRefresh does not clear it, so once loaded it stays
	 * cached.
	 */
	private static Image fileIcon;

	private static Image voicemailIcon;

	/**
	 * The presence icons below are static and loaded once by the first constructor; later
	 * instances reuse them.
	 */
	private static Image awayIcon;

	private static Image onlineIcon;

	private static Image invisibleIcon;

	private static Image dndIcon;

	private static Image logoIcon;

	/**
	 * Grayscale copy of logoIcon, used as the base image of the invisible-status entry.
	 */
	private static Image grayLogoIcon;

	/**
	 * Single instance created by getInstance.
	 */
	static HomeScreen instance;

	/**
	 * Shared contact list view; rebuilt by onLayoutChanged or swapped by setContent, and null
	 * until one of them runs.
	 */
	public static ContactsView chatList;

	/**
	 * Either a RosterGroup or a Contact; the menu handlers cast it to one of these, so any other
	 * type breaks them.
	 */
	private Object target;

	/**
	 * Contact whose settings submenu is open; set in the submenu case and read when an edit,
	 * delete or send-details choice arrives later.
	 */
	private Contact selectedContact;

	/**
	 * Event codes 2 and 3 redraw the given contact's row (a null contact is skipped), code 8
	 * rebuilds the menu and reloads the list, and all other codes are ignored.
	 */
	public final void onNotifyEvent(Contact contact, PresenceElement presence, int what) {
		switch (what) {
			case 2:
			case 3:
				if (contact != null) {
					showContact(contact);
				}
				break;
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
			default:
				break;
			case 8: {
				refreshMenu();
				break;
			}
		}
	}

	/**
	 * Lazily creates the screen, then runs the notification refresh before relayout so the first
	 * layout sees the current notification state.
	 */
	public static HomeScreen getInstance() {
		if (instance == null) {
			instance = new HomeScreen();
			instance.finishRefresh();
			instance.relayout();
		}
		return instance;
	}

	// Returns the first unread item of the given type, or the last one if all are read.
	private static App findFirstUnread(int type) {
		App last = null;
		Vector notifications = StringTable.getNotifications(type, false);
		if (notifications != null && notifications.size() > 0) {
			// Stops at the first unread item; if none is unread, the loop leaves last at the final
			// element. Example: read, read, unread, unread gives the third item; read, read gives
			// the second. A null or empty list gives null.
			for (int i = 0; i < notifications.size(); i++) {
				last = (App) notifications.elementAt(i);
				if (!last.read) break;
			}
			return last;
		}
		return null;
	}

	/**
	 * Returns false, so this screen does not claim the event.
	 */
	public final boolean handlePointer(int x, int y) {
		return false;
	}

	public final boolean handleKeyUp(int x, int y) {
		return false;
	}

	public final boolean handleKeyDown(int x, int y) {
		return false;
	}

	public final boolean handleTouch(int x, int y) {
		return false;
	}

	/**
	 * Opens the account menu. Its ids route to onDialogActivated: 48 and 49 open profile editing,
	 * 8 the status submenu and 55 the settings submenu. Two entries share id 48 and behave the
	 * same.
	 */
	public final void onSelectKey() {
		pushDialog(MenuPanel.newList(new MenuPanel[]{
			new MenuPanel(48, StringTable.getString((short) 351), null, true, false),
			new MenuPanel(8, StringTable.getString((short) 362), false, true),
			new MenuPanel(49, StringTable.getString((short) 328), null, true, false),
			new MenuPanel(48, StringTable.getString((short) 571), null, true, false),
			new MenuPanel(55, StringTable.getString((short) 558), false, true),
		}, this, this, StringTable.getString((short) 555)));
	}

	public final void onRightSoftKey() {
	}

	public final void onClearKey() {
	}

	public final void handlePacket(XmlElement packet) {
	}

	/**
	 * Rebuilds the menu before the list items; chatList must already exist.
	 */
	public final void setScreenActive(boolean enabled) {
		onMenuRefresh();
		chatList.rebuildItems(enabled);
	}

	/**
	 * True only for a RosterGroup reporting itself special; a Contact target gives false.
	 */
	private boolean targetIsAllGroup() {
		if (target instanceof RosterGroup) {
			return ((RosterGroup) target).isSpecialGroup();
		}
		return false;
	}

	/**
	 * A group yields its available members; any other target is cast to Contact and wrapped in a
	 * one-element array.
	 */
	public final RosterItem[] getTargetItems() {
		if (target instanceof RosterGroup) {
			return ((RosterGroup) target).getAvailableItems();
		}
		return new RosterItem[]{((Contact) target).getRosterItem()};
	}

	public final void onVisibilityChanged(boolean visible) {
		// When hidden, drops items and labels and resets the view to the area between header and
		// soft-key bar. Example: screenHeight 320, contentTop 40, softKeyBarHeight 30 gives
		// viewHeight 250. onLayoutChanged then adds a fresh chatList.
		if (!visible) {
			clearItems();
			setLeftLabel(null);
			setRightLabel(null);
			viewHeight = screenHeight - contentTop - softKeyBarHeight;
			contentLength = viewHeight;
			resetSelection();
			onLayoutChanged();
			refreshFocus();
		} else {
			relayout();
		}
	}

	public final void finishRefresh() {
		// Restarts the notifier; it stays running only while a notification is pending. Otherwise
		// the type is set to -1, which stops paintContent from drawing an icon. Each path ends by
		// rebuilding the menu.
		app.stopNotifier();
		app.updateNotifier();
		if (App.getNotificationCount() != 0) {
			app.startNotifier(500);
		} else {
			messageIcon = null;
			authIcon = null;
			chatIcon = null;
			App.notificationType = -1;
			refreshApp();
		}
		onMenuRefresh();
	}

	public final void clearDialogs() {
		// Re-registers as the connection callback. When active, onMenuRefresh runs twice, once
		// inside finishRefresh.
		StringTable.getServerConnection().setCallback(this);
		if (isActive()) {
			finishRefresh();
		}
		onMenuRefresh();
	}

	public final void onOptionKey() {
		// Acts only while a notification type is set, opening it with dialogs allowed.
		if (App.notificationType != -1) {
			updateMenuState(false);
		}
	}

	public final void resetItems() {
		// Any exception is swallowed, so the list may be left cleared or only partly loaded.
		try {
			chatList.clear();
			chatList.loadItems();
			chatList.rebuildItems(true);
		} catch (Exception e) {
		}
	}

	public static void updateScreen() {
		if (chatList != null) {
			chatList.restoreState();
		}
	}

	private void refreshMenu() {
		// Needs a non-null chatList, unlike the static helpers below.
		onMenuRefresh();
		chatList.reload();
	}

	/**
	 * Reports 0 until a list view exists.
	 */
	public final int getScrollOffset() {
		if (chatList != null) {
			return chatList.getScrollPosition();
		}
		return 0;
	}

	public final int getContentLength() {
		if (chatList != null) {
			return chatList.getContentHeight();
		}
		return 0;
	}

	public static void markScreenDirty() {
		if (chatList != null) {
			chatList.dirty = true;
		}
	}

	public static void showItem(Object object) {
		if (chatList != null) {
			chatList.selectItem(object);
		}
	}

	/**
	 * Redraws the contact's row, then reloads the whole list.
	 */
	public static void showContact(Contact contact) {
		if (chatList != null) {
			chatList.refreshChat(contact);
			chatList.reload();
		}
	}

	public final void onTimeout(int index) {
		// Messages shown with id 16 (the restore and reset notices in onCommand) are left open
		// when their timeout fires; other ids close.
		if (index != 16) {
			app.closeDialog();
		}
	}

	public final void onCancel(int index) {
		// Id 1 is the location question, which registered this screen as event listener;
		// cancelling it unregisters. Clearing targetJid and extraHeight stops handleResponse from
		// treating a late location reply as pending.
		if (index == 1) {
			StringTable.getServerConnection().setEventListener(null);
		}
		app.targetJid = null;
		extraHeight = -1;
		app.closeDialog();
	}

	public final void onButton(int index) {
		// Ids 1 to 3 refresh notifications, but only while this screen is current and its menu is
		// closed. Id 1 also marks the app ready.
		switch (index) {
			case 1:
			case 2:
			case 3:
				if (App.getCurrentScreen() == this && !menuOpen) {
					finishRefresh();
				}
				if (index == 1) {
					app.setReady(true);
				}
		}
	}

	public final void setTarget(Object target) {
		// The chat handler receives the same object, so chats started later act on this target.
		this.target = target;
		App.getChatHandler().setItem(target);
	}

	public final void clearSelection() {
		selectedContact = null;
		App.getChatHandler().clearItem();
	}

	private void openPendingFile() {
		// Opens the first unread file notification, or the last one if all are read. It is marked
		// read before its data is fetched and shown.
		App item = findFirstUnread(6);
		if (item != null) {
			StringTable.markNotificationRead(6, item.itemId, true);
			String data = StringTable.getNotificationData(6, item.itemId);
			ScreenArea conversation = new ScreenArea(item.sender, false, null, item.content, data);
			conversation.jid = item.targetJid;
			conversation.itemId = item.itemId;
			conversation.fileName = item.body;
			app.showConversation(12, conversation);
		}
	}

	/**
	 * Registers with StringTable and the connection before the icons load. Each icon loads only if
	 * still null, so later instances reuse them. The gray logo is derived from logoIcon, so it
	 * must load after it.
	 */
	public HomeScreen() {
		StringTable.setHomeScreen(this);
		StringTable.getServerConnection().setCallback(this);
		if (awayIcon == null) {
			awayIcon = ImageUtil.loadIcon("away");
		}
		if (dndIcon == null) {
			dndIcon = ImageUtil.loadIcon("dnd");
		}
		if (onlineIcon == null) {
			onlineIcon = ImageUtil.loadIcon("on");
		}
		if (invisibleIcon == null) {
			invisibleIcon = ImageUtil.loadIcon("invisible");
		}
		if (logoIcon == null) {
			logoIcon = ImageUtil.getGatewayIcon("nimbuzz");
		}
		if (grayLogoIcon == null) {
			grayLogoIcon = ContactsView.toGrayscale(logoIcon);
		}
		showHint = true;
	}

	public final void onLayoutChanged() {
		// Title is cut to the screen width. Each call creates a new ContactsView, replaces the
		// static chatList, and adds it as an item.
		setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 0)));
		chatList = new ContactsView(screenWidth, viewHeight, 1, 1, font, this);
		addItem(chatList);
		chatList.restoreState();
		onMenuRefresh();
	}

	public final void paintItems(MirroredGraphics g) {
		// Fills the header band from 0 to contentTop with a gradient and centers the logo in it.
		// Example: width 240, logo 100x20, contentTop 40 gives x 70, y 10.
		ImageUtil.drawOrangeGradient(g, 0, 0, screenWidth, contentTop);
		if (logoImage != null) {
			int x = (screenWidth - logoImage.getWidth()) / 2;
			int y = contentTop / 2 - logoImage.getHeight() / 2;
			g.drawImage(logoImage, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void paintContent(MirroredGraphics g) {
		int iconY;
		int iconX;
		int iconSize;
		// Draws only while a notification is pending and no popup, menu, dialog stack entry or app
		// popup would cover the soft-key bar.
		if (App.notificationType != -1 && !popupOpen && !menuOpen && (dialogStack == null || dialogStack.empty()) && app.getActivePopup() == null) {
			if (messageIcon == null) {
				messageIcon = ImageUtil.getCachedImage("notificationmessage");
			}
			if (messageIcon != null) {
				// The message icon's height sizes every type's icon; if that image is missing,
				// size 0 is used.
				iconSize = messageIcon.getHeight();
			} else {
				iconSize = 0;
			}
			// Right-aligns the icon 7 pixels from the edge and centers it in the soft-key bar.
			// Example: 240x320 screen, bar 30, icon 16 gives x 217, y 297.
			iconX = screenWidth - 5 - 1 - iconSize - 1;
			iconY = screenHeight - softKeyBarHeight + (softKeyBarHeight - iconSize) / 2;
			// Types 1, 4, 5, 6 and 7 each draw their own lazily loaded image; any other value
			// draws nothing.
			switch (App.notificationType) {
				case 1: {
					if (messageIcon == null) {
						messageIcon = ImageUtil.getCachedImage("notificationmessage");
					}
					if (messageIcon != null) {
						g.drawImage(messageIcon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
					}
					break;
				}
				case 4: {
					if (authIcon == null) {
						authIcon = ImageUtil.loadIcon("notificationauth");
					}
					if (authIcon != null) {
						g.drawImage(authIcon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
					}
					break;
				}
				case 5: {
					if (chatIcon == null) {
						chatIcon = ImageUtil.loadIcon("notificationchat");
					}
					if (chatIcon != null) {
						g.drawImage(chatIcon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
					}
					break;
				}
				case 6: {
					if (fileIcon == null) {
						fileIcon = ImageUtil.loadIcon("notificationfile");
					}
					if (fileIcon != null) {
						g.drawImage(fileIcon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
					}
					break;
				}
				case 7: {
					if (voicemailIcon == null) {
						voicemailIcon = ImageUtil.loadIcon("notificationvoicemail");
					}
					if (voicemailIcon != null) {
						g.drawImage(voicemailIcon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
					}
					break;
				}
			}
		}
	}

	public final void onCommand(int command) {
		// Closes the dialog first, then uses extraHeight to tell which confirmation this command
		// answers. The method always ends by resetting it to -1.
		app.closeDialog();
		switch (command) {
			case 3: {
				// extraHeight 3 is set when a message chat starts; command 3 then goes back.
				switch (extraHeight) {
					case 3: {
						app.goBack();
						break;
					}
					default: ;
				}
				break;
			}
			case 7:
			case 84: {
				switch (extraHeight) {
					// extraHeight 2 comes from the delete-contact question. The contact is removed
					// locally, the subscription is updated, and the list is reloaded before the
					// follow-up question.
					case 2: {
						StringTable.removeContact(selectedContact.getRosterItem());
						App.updateSubscription(selectedContact.getJid(), null, 4, null);
						refreshMenu();
						app.showQuestion(3, null, StringTable.getString((short) 614), this);
						break;
					}
					// extraHeight 9 and 10 come from the two messages opened by menu ids 4 and
					// 109. Each shows a notice with id 16, which onTimeout keeps open, then runs
					// its restore or reset.
					case 9: {
						app.showMessage(16, null, null, StringTable.getString((short) 301), this);
						AppMidlet.restoreState();
						break;
					}
					case 10: {
						if (App.getChatManager() != null && ChatScreen.getChats().size() > 0) {
							ChatScreen.refreshChats();
						}
						app.showMessage(16, null, null, StringTable.getString((short) 301), this);
						app.resetSession();
						break;
					}
				}
				break;
			}
			// Command 76 is the answer to the invisible-status confirmation; it sets status 5 and
			// redraws the status.
			case 76: {
				StringTable.setStatus(5);
				chatList.refreshStatus();
				App.applyStatus();
				break;
			}
			default: ;
		}
		extraHeight = -1;
	}

	public final void handleResponse(IqElement response, int type) {
		switch (type) {
			// Type 4 picks its alert text: server text if present; otherwise a success string on
			// success. An error response always replaces it with a formatted string built from the
			// reason, using an empty reason when none is given. No alert shows when nothing
			// applies.
			case 4: {
				String str = App.getErrorText(response);
				if (str == null && App.isSuccess(response)) {
					str = StringTable.getString((short) 226);
				} else if (App.isError(response)) {
					String key = App.getErrorReason(response);
					if (key == null) {
						key = "";
					}
					str = StringTable.format((short) 225, key);
				}
				if (str != null) {
					app.showAlert(str, true, false);
				}
				break;
			}
			default: {
				// Settings replies store the returned number; hasPhoneNumber is true only for a
				// non-empty value.
				if (App.isSettingsResponse(response)) {
					String str = App.extractPrefix(response);
					StringTable.getConfig().hasPhoneNumber = (str != null && str.length() > 0);
					StringTable.getConfig().phoneNumber = str;
					app.showScreen((short) 1);
				} else if (App.isSuccess(response)) {
					// On success, a non-empty item list opens the send screen: kind 21 for media
					// type voicemessage, kind 20 otherwise. An empty list shows an alert worded
					// for the media type.
					Vector roster = App.getItems(response);
					if (roster != null && roster.size() > 0) {
						if (app.mediaType.equals("voicemessage")) {
							app.openSendScreen(21, roster, false, null, null, 0L);
						} else {
							app.openSendScreen(20, roster, false, null, null, 0L);
						}
						app.closeDialog();
					} else {
						String key = app.mediaType;
						String str;
						if (key.equals("voicemessage")) {
							str = StringTable.getString((short) 566);
						} else if (key.equals("audio")) {
							str = StringTable.getString((short) 227);
						} else if (key.equals("image")) {
							str = StringTable.getString((short) 245);
						} else if (key.equals("video")) {
							str = StringTable.getString((short) 254);
						} else {
							str = StringTable.getString((short) 244);
						}
						app.closeDialog();
						app.showAlert(StringTable.format((short) 286, str), false, false);
					}
				} else if (App.isError(response) && extraHeight != -1 && response.getAttribute("from").equals(app.targetJid)) {
					app.showLocation(response);
					app.closeDialog();
				}
				break;
			}
		}
	}

	/**
	 * Builds the per-contact menu whose ids (12, 97, 91, 92, 76, 87, 15, 16) are handled in
	 * onDialogActivated.
	 */
	public final void buildContactMenu(Contact contact) {
		// Five fixed entries plus a separator fill options + 1 slots. Each optional entry adds
		// one. Example: with profile, voice and snapshots all available, options is 8 and the
		// array holds 9 entries.
		int options = 5;
		boolean canShowLocation = contact.supportsGps();
		boolean canChat = contact.isVisibleInRoster(false);
		boolean canMessage = contact.getRosterItem().isOnlineAvailable();
		boolean canViewProfile = contact.isReachable();
		boolean canSendFile = contact.getRosterItem().isOnlineContact();
		String chatLabel = StringTable.getString((short) 365);
		boolean addCall = false;
		// The chat entry gets a different label when the contact already has an open chat.
		if (App.getChatManager() != null && ChatScreen.containsContact(contact)) {
			chatLabel = StringTable.getString((short) 320);
		}
		if (canViewProfile) {
			options++;
		}
		if (app.canRecordVoice()) {
			addCall = true;
			options++;
		}
		boolean groupChat = app.snapshotsSupported;
		if (groupChat) {
			options++;
		}
		MenuPanel[] items = new MenuPanel[options + 1];
		int index = 1;
		items[0] = new MenuPanel(12, chatLabel, null, canChat, false);
		items[index] = new MenuPanel(97, StringTable.getString((short) 355), null, canShowLocation, false);
		index++;
		items[index] = new MenuPanel(91, StringTable.getString((short) 358), null, canMessage, false);
		if (addCall) {
			index++;
			items[index] = new MenuPanel(92, StringTable.getString((short) 360), null, canMessage, false);
		}
		index++;
		items[index] = new MenuPanel(76, StringTable.getString((short) 532), null, canSendFile, false);
		if (groupChat) {
			index++;
			items[index] = new MenuPanel(87, StringTable.getString((short) 359), null, canSendFile, false);
		}
		if (canViewProfile) {
			index++;
			items[index] = new MenuPanel(15, StringTable.getString((short) 371), null, true, false);
		}
		index++;
		items[index] = new MenuPanel(false);
		index++;
		items[index] = new MenuPanel(16, StringTable.getString((short) 350), null, true, true);
		pushDialog(MenuPanel.newList(items, this, this, contact.getDisplayName()));
	}

	public final void onMenuRefresh() {
		// While the menu is open, only needsRefresh is set, so the visible menu is not swapped
		// under the user.
		if (!menuOpen) {
			Vector chats = null;
			boolean hasChats = false;
			// Count ends at 3 with open chats and 1 without. The array then holds 14 or 12 slots:
			// the 12 fixed entries, plus the chats entry and its separator.
			int count = 0;
			if (App.getChatManager() != null) {
				chats = ChatScreen.getChats();
				if (chats != null && chats.size() > 0) {
					hasChats = true;
					count = 2;
				}
			}
			count++;
			String unreadCount = "";
			int unread = App.getUnreadCount();
			if (unread > 0) {
				// Builds the unread suffix. Example: 3 unread gives " (3)"; 0 leaves it empty.
				unreadCount = new StringBuffer().append("").append(" (").append(unread).append(")").toString();
			}
			int index = 0;
			MenuPanel[] items = new MenuPanel[count + 1 + 10];
			if (hasChats) {
				items[0] = new MenuPanel(5, StringTable.getString((short) 26));
				items[1] = new MenuPanel(false);
				index = 2;
			}
			items[index] = new MenuPanel(52, StringTable.getString((short) 517), null, true, false);
			index++;
			items[index] = new MenuPanel(53, StringTable.getString((short) 642), null, true, false);
			index++;
			items[index] = new MenuPanel(false);
			index++;
			items[index] = new MenuPanel(121, StringTable.getString((short) 370), null, true, true);
			index++;
			items[index] = new MenuPanel(115, StringTable.getString((short) 617), false, false);
			index++;
			items[index] = new MenuPanel(false);
			index++;
			items[index] = new MenuPanel(116, StringTable.getString((short) 553), null, true, true);
			index++;
			items[index] = new MenuPanel(100, new StringBuffer().append(StringTable.getString((short) 345)).append(unreadCount).toString(), null, true, true);
			index++;
			items[index] = new MenuPanel(123, StringTable.getString((short) 778));
			index++;
			items[index] = new MenuPanel(3, StringTable.getString((short) 559), false, false);
			index++;
			items[index] = new MenuPanel(false);
			index++;
			items[index] = new MenuPanel(4, StringTable.getString((short) 22), false, false);
			setMainMenuItems(items);
			setRightLabel(null);
		} else {
			needsRefresh = true;
		}
	}

	public final void updateMenuState(boolean disableDialogs) {
		// Sums all pending counts, counts the categories with any, and keeps the highest non-empty
		// index. Example: counts 2,0,0,0,... give total 2, one type and lastType 0.
		int types = 0;
		int total = 0;
		int lastType = -1;
		for (int i = 0; i < App.notificationCounts.length; i++) {
			total += App.notificationCounts[i];
			if (App.notificationCounts[i] > 0) {
				types++;
				lastType = i;
			}
		}
		if (total > 1) {
			// More than one pending item across several categories gives a chooser. With dialogs
			// disabled, the notification overview opens instead.
			if (types != 1) {
				if (disableDialogs) {
					app.openNotifications(8);
					return;
				}
				StringTable.getServerConnection().setCallback(this);
				if (popupMenu != null) {
					popupMenu = null;
				}
				int hasChats = 0;
				int size = 0;
				int hasRequests = 0;
				int hasVoicemails = 0;
				int hasFiles = 0;
				int hasMessages = 0;
				// Chooser entries come from fresh per-type counts, and size is incremented once
				// per flag set, so the array is filled exactly. The order is chats, messages,
				// voicemails, files, requests.
				int messageCount = StringTable.getNotificationCount(1);
				int requestCount = StringTable.getRequestCount();
				int fileCount = StringTable.getNotificationCount(6);
				int voicemailCount = StringTable.getNotificationCount(7);
				String messagesLabel = StringTable.getString((short) 345);
				if (messageCount > 0) {
					size = 1;
					hasMessages = 1;
					messagesLabel = new StringBuffer().append(messagesLabel).append(" (").append(messageCount).append(")").toString();
				}
				String voicemailsLabel = StringTable.getString((short) 67);
				if (voicemailCount > 0) {
					voicemailsLabel = new StringBuffer().append(voicemailsLabel).append(" (").append(voicemailCount).append(")").toString();
					size++;
					hasVoicemails = 1;
				}
				String requestsLabel = StringTable.getString((short) 62);
				if (requestCount > 0) {
					requestsLabel = new StringBuffer().append(requestsLabel).append(" (").append(requestCount).append(")").toString();
					hasRequests = 1;
					size++;
				}
				if (App.hasActiveChats()) {
					hasChats = 1;
					size++;
				}
				String filesLabel = StringTable.getString((short) 24);
				if (fileCount > 0) {
					filesLabel = new StringBuffer().append(filesLabel).append(" (").append(fileCount).append(")").toString();
				}
				if (fileCount > 0) {
					hasFiles = 1;
					size++;
				}
				MenuPanel[] items = new MenuPanel[size];
				int index = 0;
				if (hasChats != 0) {
					items[0] = new MenuPanel(60, StringTable.getString((short) 346), null, true, false);
					index = 1;
				}
				if (hasMessages != 0) {
					items[index] = new MenuPanel(65, messagesLabel, null, true, false);
					index++;
				}
				if (hasVoicemails != 0) {
					items[index] = new MenuPanel(89, voicemailsLabel, null, true, false);
					index++;
				}
				if (hasFiles != 0) {
					items[index] = new MenuPanel(78, filesLabel, null, true, false);
					index++;
				}
				if (hasRequests != 0) {
					items[index] = new MenuPanel(64, requestsLabel, null, true, false);
				}
				popupMenu = new OptionsMenu(items, -1, this, this, false, -1, 3);
				popupOpen = true;
				return;
			}
			// Several items of one category open that category's list. Indexes 0, 3, 4, 5 and 6
			// map to messages, requests, chats, files and voicemail; other indexes do nothing.
			switch (lastType) {
				case 0: {
					app.openList(1, true);
					break;
				}
				case 3: {
					app.openList(5, true);
					break;
				}
				case 4: {
					app.openChats();
					break;
				}
				case 5: {
					app.openList(6, true);
					break;
				}
				case 6: {
					app.openList(7, true);
					break;
				}
				default: ;
			}
		} else {
			// At most one pending item opens it directly. With nothing pending, lastType is -1 and
			// nothing happens.
			switch (lastType) {
				case 0: {
					App item = findFirstUnread(1);
					if (item != null) {
						app.openItem(1, item, true);
						if (!item.read) {
							StringTable.markNotificationRead(1, item.itemId, true);
						}
					}
					break;
				}
				case 3: {
					Vector contacts = StringTable.getPendingContacts();
					// Only the first pending request is opened, under the default account.
					if (contacts != null && contacts.size() > 0) {
						RosterItem first = (RosterItem) contacts.elementAt(0);
						app.selectAccount(App.getDefaultAccount());
						app.openAuthRequest(1, first, true);
					}
					break;
				}
				case 4: {
					app.openChats();
					break;
				}
				case 5: {
					openPendingFile();
					break;
				}
				case 6: {
					App item = findFirstUnread(7);
					if (item != null) {
						StringTable.markNotificationRead(7, item.itemId, true);
						ScreenArea conversation = ScreenArea.fromItem(item);
						app.showConversation(15, conversation);
					}
					break;
				}
				default: ;
			}
		}
	}

	public final void onDialogActivated(MenuPanel item) {
		// Dispatches on the chosen entry's id. Several cases set extraHeight before opening a
		// dialog so onCommand can tell the answer apart.
		switch (item.scroll) {
			case 3: {
				app.showScreen((short) 7);
				break;
			}
			case 4: {
				extraHeight = 9;
				app.showMessage(84, null, null, StringTable.getString((short) 606), this);
				break;
			}
			case 5: {
				app.openChats();
				break;
			}
			case 8: {
				// Status submenu. Badges sit at half the logo width and two thirds of its height;
				// for example, a 30x30 logo gives 15,20. The entry matching the current status (0,
				// 2, 4 or 5) is disabled.
				int centerX = logoIcon.getWidth() / 2;
				int centerY = (logoIcon.getHeight() << 1) / 3;
				int status = StringTable.getPresence().status;
				MenuPanel[] items = new MenuPanel[5];
				items[0] = new MenuPanel(84, StringTable.getString((short) 349), logoIcon, onlineIcon, centerX, centerY, status != 0, false);
				items[1] = new MenuPanel(84, StringTable.getString((short) 313), logoIcon, awayIcon, centerX, centerY, status != 2, false);
				items[2] = new MenuPanel(84, StringTable.getString((short) 329), logoIcon, dndIcon, centerX, centerY, status != 4, false);
				items[3] = new MenuPanel(84, StringTable.getString((short) 312), grayLogoIcon, invisibleIcon, centerX, centerY, status != 5, false);
				items[4] = new MenuPanel(109, StringTable.getString((short) 58), logoIcon.getHeight(), true, false);
				// A fresh sub-dialog is pushed unless the menu was already open, in which case the
				// alternate push is used.
				if (!wasMenuOpen) {
					pushSubDialog(items, item, null);
				} else {
					pushMenuAlt(items, item);
				}
				break;
			}
			case 12: {
				ChatSession.currentMode = 1;
				App.getChatHandler().start();
				break;
			}
			case 15: {
				String jid = ((Contact) target).getJid();
				App.getActionHandler().openProfile(jid, 1);
				break;
			}
			case 16: {
				selectedContact = (Contact) target;
				MenuPanel[] items = new MenuPanel[3];
				items[0] = new MenuPanel(18, StringTable.getString((short) 520), null, true, false);
				String deleteLabel = StringTable.getString((short) 17);
				RosterItem info = selectedContact.getRosterItem();
				// Delete is allowed for contacts with no network, on the native network, or
				// outsiders. Send details additionally needs a native, non-bot contact with a
				// non-zero presence level.
				boolean canDelete = info.network == null || info.isNativeNetwork() || info.isOutsider();
				items[1] = new MenuPanel(19, deleteLabel, null, canDelete, false);
				String sendDetailsLabel = StringTable.getString((short) 525);
				RosterItem info2 = selectedContact.getRosterItem();
				boolean canSendDetails = info2.network == null || (info2.isNativeNetwork() && info2.getPresenceLevel() != 0 && !info2.isBot());
				items[2] = new MenuPanel(20, sendDetailsLabel, null, canSendDetails, false);
				pushSubDialog(items, item, null);
				break;
			}
			case 18: {
				StringTable.resetForm();
				app.openContactScreen(4, selectedContact.getRosterItem());
				break;
			}
			case 19: {
				// Tags the question so onCommand command 7 removes selectedContact.
				extraHeight = 2;
				app.showQuestion(7, null, StringTable.format((short) 324, selectedContact.getDisplayName()), this);
				break;
			}
			case 20: {
				app.openContactScreen(5, selectedContact.getRosterItem());
				break;
			}
			case 27: {
				app.openChatRooms(9);
				break;
			}
			case 28: {
				app.openChatRooms(1);
				break;
			}
			case 29: {
				app.openChatRooms(5);
				break;
			}
			case 30: {
				app.openChatRooms(2);
				break;
			}
			case 31: {
				app.openChatRooms(3);
				break;
			}
			case 32: {
				if (App.getChatManager() != null && ChatScreen.getChats().size() > 0) {
					ChatScreen.closeAll();
				}
				App.resetRecent(false);
				StringTable.clearRecent();
				StringTable.getRecent().entries.removeAllElements();
				app.goBack();
				break;
			}
			case 48: {
				if (StringTable.ownProfile == null) {
					app.fetchProfileForStatus(null, 5);
				} else {
					App.getActionHandler().editProfile(2, StringTable.ownProfile, 0);
				}
				break;
			}
			case 49: {
				if (StringTable.ownProfile == null) {
					app.fetchProfileForStatus(null, 9);
				} else {
					App.getActionHandler().editProfile(9, StringTable.ownProfile, 0);
				}
				break;
			}
			case 52: {
				app.openContactScreen(2, null);
				break;
			}
			case 53: {
				// With no stored phone number a screen opens; otherwise services stop and state is
				// cleared before the restart.
				AppConfig config = StringTable.getConfig();
				String str = config.phoneNumber;
				if (str == null || str.equals("")) {
					app.showScreen((short) 17);
				} else {
					App.stopServices();
					StringTable.clearCache();
					StringTable.resetState();
					StringTable.restart(true, true);
					StringTable.setPaused(false);
				}
				break;
			}
			case 55: {
				// The settings submenu has 3 entries, or 4 when snapshots are supported. Its last
				// two always go at index and index + 1.
				int itemCount = 1;
				if (app.snapshotsSupported) {
					itemCount++;
				}
				int index = 1;
				MenuPanel[] items = new MenuPanel[itemCount + 1 + 1];
				items[0] = new MenuPanel(110, StringTable.getString((short) 337), null, true, false);
				if (app.snapshotsSupported) {
					items[1] = new MenuPanel(111, StringTable.getString((short) 336), null, true, false);
					index++;
				}
				items[index] = new MenuPanel(124, StringTable.getString((short) 775), null, true, false);
				items[index + 1] = new MenuPanel(112, StringTable.getString((short) 318), null, true, false);
				if (!wasMenuOpen) {
					pushSubDialog(items, item, null);
				} else {
					pushMenuAlt(items, item);
				}
				break;
			}
			case 58: {
				app.openNotifications(8);
				break;
			}
			case 59: {
				app.openNotifications(2);
				break;
			}
			case 60: {
				app.openChats();
				break;
			}
			case 61: {
				int count2 = StringTable.getNotificationCount(1);
				String title2 = StringTable.getString((short) 562);
				if (count2 > 0) {
					title2 = new StringBuffer().append(title2).append(" (").append(count2).append(")").toString();
				}
				MenuPanel[] items = new MenuPanel[2];
				items[0] = new MenuPanel(58, title2, null, true, false);
				items[1] = new MenuPanel(59, StringTable.getString((short) 361), null, true, false);
				pushMenuAlt(items, item);
				break;
			}
			case 64: {
				app.openNotifications(5);
				break;
			}
			case 65: {
				app.openNotifications(1);
				break;
			}
			case 76: {
				// A special group starts a broadcast action; any other target opens file
				// selection.
				if (!targetIsAllGroup()) {
					app.setRecipients(null);
					app.openPhoneFiles();
				} else {
					app.setRecipients(null);
					app.startAction(17, -1);
				}
				break;
			}
			case 78: {
				int count = StringTable.getNotificationCount(6);
				// More than one pending file opens the list; one or none goes to openPendingFile,
				// which does nothing when none exist.
				if (count > 1) {
					app.openList(6, true);
				} else {
					openPendingFile();
				}
				break;
			}
			case 82: {
				app.openList(6, true);
				break;
			}
			case 84: {
				// The entry's width holds its position in the status submenu; positions 0 to 3 map
				// to statuses 0, 2, 4 and 5.
				int choice = item.width;
				StringTable.prepareStatusChange();
				switch (choice) {
					case 0:
						StringTable.setStatus(0);
						break;
					case 1:
						StringTable.setStatus(2);
						break;
					case 2:
						StringTable.setStatus(4);
						break;
					case 3:
						// Invisible is set at once only if the notice is skipped; otherwise
						// confirmation 76 is asked and onCommand sets it. The status redraw below
						// still runs immediately.
						if (StringTable.getConfig().skipInvisibleNotice) {
							StringTable.setStatus(5);
						} else {
							app.showConfirmation(76, this);
						}
						break;
				}
				chatList.refreshStatus();
				App.applyStatus();
				break;
			}
			case 87: {
				if (!targetIsAllGroup()) {
					RosterItem[] items = getTargetItems();
					app.openSendScreen(30, null, false, items, null, 0L);
				} else {
					app.startAction(18, -1);
				}
				break;
			}
			case 89: {
				app.openNotifications(7);
				break;
			}
			case 91: {
				extraHeight = 3;
				ChatSession.currentMode = 2;
				App.getChatHandler().start();
				break;
			}
			case 92: {
				if (!targetIsAllGroup()) {
					RosterItem[] items = getTargetItems();
					app.prepareVoiceMessage(items);
					if (app.checkVoiceRecording(false)) {
						app.startVoiceMessage(items);
					}
				} else if (app.checkVoiceRecording(true)) {
					app.startAction(19, -1);
				}
				break;
			}
			case 97: {
				// Registers for events and asks question 1, whose cancel undoes this. The target
				// JID is the contact JID with its GPS resource appended, so handleResponse can
				// match the reply's sender.
				extraHeight = 6;
				Contact contact = (Contact) target;
				StringTable.getServerConnection().setEventListener(this);
				app.showQuestion(1, null, StringTable.format((short) 298, contact.getDisplayName()), this);
				app.targetJid = new StringBuffer().append(contact.getJid()).append(contact.getGpsResource()).toString();
				App.requestLocation(app.targetJid);
				break;
			}
			case 100: {
				// The group submenu has five fixed entries plus one each for snapshots and voice,
				// so the array holds 5 to 7 entries.
				int itemCount = 1;
				int hasGroupChat = 0;
				if (app.snapshotsSupported) {
					itemCount++;
					hasGroupChat = 1;
				}
				int hasCall = 0;
				if (app.canRecordVoice()) {
					itemCount++;
					hasCall = 1;
				}
				RosterGroup group = StringTable.getSelectedGroup();
				boolean canMessage = false;
				// Message and file entries are enabled only when a group is selected and has
				// suitable members.
				if (group != null) {
					canMessage = group.hasResourceItem();
				}
				boolean canSendFile = false;
				if (group != null) {
					canSendFile = group.hasAvailableItem();
				}
				String str = "";
				int count = App.getUnreadCount();
				if (count > 0) {
					str = new StringBuffer().append("").append(" (").append(count).append(")").toString();
				}
				MenuPanel[] items = new MenuPanel[itemCount + 1 + 3];
				items[0] = new MenuPanel(101, new StringBuffer().append(StringTable.getString((short) 562)).append(str).toString(), null, true, false);
				items[1] = new MenuPanel(108, StringTable.getString((short) 530), null, true, false);
				items[2] = new MenuPanel(102, StringTable.getString((short) 361), null, true, false);
				items[3] = new MenuPanel(106, StringTable.getString((short) 358), null, canMessage, false);
				items[4] = new MenuPanel(104, StringTable.getString((short) 532), null, canSendFile, false);
				int index = 5;
				if (hasGroupChat != 0) {
					items[index] = new MenuPanel(105, StringTable.getString((short) 359), null, canSendFile, false);
					index++;
				}
				if (hasCall != 0) {
					items[index] = new MenuPanel(107, StringTable.getString((short) 360), null, canMessage, false);
				}
				pushMenuAlt(items, item);
				break;
			}
			case 101: {
				app.openNotifications(8);
				break;
			}
			case 102: {
				app.openList(2, true);
				break;
			}
			case 104: {
				app.setRecipients(null);
				app.startAction(17, -1);
				break;
			}
			case 105: {
				app.startAction(18, -1);
				break;
			}
			case 106: {
				RosterGroup group = StringTable.getSelectedGroup();
				// Without a selected group nothing happens. Otherwise the group becomes the
				// target, the old contact is cleared, and a message chat starts tagged with
				// extraHeight 3.
				if (group != null) {
					setTarget(group);
					clearSelection();
					extraHeight = 3;
					ChatSession.currentMode = 2;
					App.getChatHandler().start();
				}
				break;
			}
			case 107: {
				if (app.checkVoiceRecording(true)) {
					app.startAction(19, -1);
				}
				break;
			}
			case 108: {
				app.showConversation(51, null);
				break;
			}
			case 109: {
				extraHeight = 10;
				app.showMessage(7, null, null, StringTable.getString((short) 607), this);
				break;
			}
			case 110: {
				App.avatarMode = true;
				app.openPhoneFiles();
				break;
			}
			case 111: {
				App.avatarMode = true;
				app.showConversation(30, null);
				break;
			}
			case 112: {
				StringTable.saveState();
				App.quit();
				break;
			}
			case 113: {
				MenuPanel[] items = new MenuPanel[2];
				boolean enable = StringTable.isNimbuzzFirst();
				String enableLabel = StringTable.getString((short) 201);
				// The two entries are enabled opposite to the current ordering, so only the switch
				// to the other ordering can be chosen.
				items[0] = new MenuPanel(117, enableLabel, null, !enable, false);
				items[1] = new MenuPanel(118, StringTable.getString((short) 474), null, enable, false);
				pushMenuAlt(items, item);
				break;
			}
			case 114: {
				StringTable.toggleDisplayMode();
				markScreenDirty();
				refreshMenu();
				break;
			}
			case 115: {
				app.openSection(2);
				break;
			}
			case 116: {
				MenuPanel[] items = new MenuPanel[8];
				items[0] = new MenuPanel(27, StringTable.getString((short) 316), null, true, false);
				items[1] = new MenuPanel(28, StringTable.getString((short) 340), null, true, false);
				items[2] = new MenuPanel(29, StringTable.getString((short) 356), null, true, false);
				items[3] = new MenuPanel(false);
				items[4] = new MenuPanel(30, StringTable.getString((short) 323), null, true, false);
				items[5] = new MenuPanel(31, StringTable.getString((short) 322), null, true, false);
				items[6] = new MenuPanel(false);
				String str = StringTable.getString((short) 319);
				// Clearing recent entries is enabled only when recent entries exist.
				items[7] = new MenuPanel(32, str, null, StringTable.getRecent().entries.size() != 0, false);
				pushMenuAlt(items, item);
				break;
			}
			case 117: {
				StringTable.setNimbuzzFirst(true);
				refreshMenu();
				break;
			}
			case 118: {
				StringTable.setNimbuzzFirst(false);
				refreshMenu();
				break;
			}
			case 121: {
				MenuPanel[] items = new MenuPanel[2];
				String refreshTitle;
				// The label reflects the current display mode that id 114 toggles.
				if (!StringTable.isAlternateDisplay()) {
					refreshTitle = StringTable.getString((short) 454);
				} else {
					refreshTitle = StringTable.getString((short) 363);
				}
				items[0] = new MenuPanel(114, refreshTitle, null, true, false);
				items[1] = new MenuPanel(113, StringTable.getString((short) 364), null, true, true);
				pushMenuAlt(items, item);
				break;
			}
			case 122: {
				app.showInfo();
				break;
			}
			case 123:
			case 124: {
				// Exceptions from opening the addon are swallowed.
				try {
					app.openAddon();
				} catch (Exception e) {
				}
				break;
			}

		}
	}

	/**
	 * Ignores kind; any result marks the list dirty and repaints.
	 */
	public final void notifyResult(int kind) {
		markScreenDirty();
		App.repaintAll();
	}

	public final ContactsView getContent() {
		return chatList;
	}

	/**
	 * Replaces the shared list view and marks it dirty.
	 */
	public final void setContent(ContactsView content) {
		chatList = content;
		markScreenDirty();
	}
}
