package unnamed;

import com.b.AppMidlet;
import com.chat.roster.Contact;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HomeScreen extends BaseScreen implements CommandListener2, Callback, ContactListener, EventListener {

	private static Image messageIcon;

	private static Image authIcon;

	private static Image chatIcon;

	private static Image fileIcon;

	private static Image voicemailIcon;

	private static Image awayIcon;

	private static Image onlineIcon;

	private static Image invisibleIcon;

	private static Image dndIcon;

	private static Image logoIcon;

	private static Image statusIcon;

	static HomeScreen instance;

	public static ContactsView screen;

	private Object payload;

	private Contact selectedContact;

	public final void onNotifyEvent(Contact contact, PresenceElement presence, int what) {
		switch (what) {
			case 2:
			case 3:
				if (contact != null) {
					App.getCurrentScreen();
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

	public static HomeScreen getInstance() {
		if (instance == null) {
			instance = new HomeScreen();
			instance.finishRefresh();
			instance.relayout();
		}
		return instance;
	}

	// Returns the first unread item of the given type, or the last one if all are read.
	private static App findReadyItem(int type) {
		App last = null;
		Vector sections = StringTable.getNotifications(type, false);
		if (sections != null && sections.size() > 0) {
			for (int i = 0; i < sections.size(); i++) {
				last = (App) sections.elementAt(i);
				if (!last.read) break;
			}
			return last;
		}
		return null;
	}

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

	public final void setScreenActive(boolean enabled) {
		onMenuRefresh();
		screen.rebuildItems(enabled);
	}

	private boolean hasPendingBatch() {
		if (payload instanceof RosterGroup) {
			return ((RosterGroup) payload).isSpecialGroup();
		}
		return false;
	}

	public final RosterItem[] getPendingItems() {
		if (payload instanceof RosterGroup) {
			return ((RosterGroup) payload).getAvailableItems();
		}
		return new RosterItem[]{((Contact) payload).getAccountInfo()};
	}

	public final void onVisibilityChanged(boolean visible) {
		if (!visible) {
			clearItems();
			setLeftLabel((String) null);
			setRightLabel((String) null);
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
		StringTable.getServerConnection().setCallback((Callback) this);
		if (isActive()) {
			finishRefresh();
		}
		onMenuRefresh();
	}

	public final void onOptionKey() {
		if (App.notificationType != -1) {
			updateMenuState(false);
		}
	}

	public final void resetItems() {
		try {
			screen.clear();
			screen.loadItems();
			screen.rebuildItems(true);
		} catch (Exception e) {
		}
	}

	public static void updateScreen() {
		if (screen != null) {
			screen.restoreState();
		}
	}

	private void refreshMenu() {
		onMenuRefresh();
		screen.reload();
	}

	public final int getScrollOffset() {
		if (screen != null) {
			return screen.getScrollPosition();
		}
		return 0;
	}

	public final int getContentLength() {
		if (screen != null) {
			return screen.getContentHeight();
		}
		return 0;
	}

	public static void markScreenDirty() {
		if (screen != null) {
			screen.dirty = true;
		}
	}

	public static void showItem(Object object) {
		if (screen != null) {
			screen.selectItem(object);
		}
	}

	public static void showContact(Contact cell) {
		if (screen != null) {
			screen.refreshChat(cell);
			screen.reload();
		}
	}

	public final void onSelect(int index) {
		if (index != 16) {
			app.closeDialog();
		}
	}

	public final void onCancel(int index) {
		if (index == 1) {
			StringTable.getServerConnection().setEventListener((EventListener) null);
		}
		app.targetJid = null;
		extraHeight = -1;
		app.closeDialog();
	}

	public final void onButton(int index) {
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

	public final void setTarget(Object payload) {
		this.payload = payload;
		App.getChatHandler().setItem(payload);
	}

	public final void clearSelection() {
		selectedContact = null;
		App.getChatHandler().clearItem();
	}

	private void openPendingFile() {
		App item = findReadyItem(6);
		if (item != null) {
			StringTable.markNotificationRead(6, item.itemId, true);
			String data = StringTable.getNotificationData(6, item.itemId);
			Conversation conversation = new Conversation(item.sender, false, null, item.content, data);
			conversation.jid = item.targetJid;
			conversation.itemId = item.itemId;
			conversation.fileName = item.body;
			app.showConversation(12, conversation);
		}
	}

	public HomeScreen() {
		StringTable.setHomeScreen(this);
		StringTable.getServerConnection().setCallback((Callback) this);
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
		if (statusIcon == null) {
			statusIcon = ContactsView.toGrayscale(logoIcon);
		}
		showHint = true;
	}

	public final void onLayoutChanged() {
		setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 0)));
		screen = new ContactsView(screenWidth, viewHeight, 1, 1, font, this);
		addItem(screen);
		screen.restoreState();
		onMenuRefresh();
	}

	public final void paintItems(MirroredGraphics g) {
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
		if (App.notificationType != -1 && !popupOpen && !menuOpen && (dialogStack == null || dialogStack.empty()) && app.getActivePopup() == null) {
			if (messageIcon == null) {
				messageIcon = ImageUtil.getCachedImage("notificationmessage");
			}
			if (messageIcon != null) {
				iconSize = messageIcon.getHeight();
			} else {
				iconSize = 0;
			}
			iconX = screenWidth - 5 - 1 - iconSize - 1;
			iconY = screenHeight - softKeyBarHeight + (softKeyBarHeight - iconSize) / 2;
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
		app.closeDialog();
		switch (command) {
			case 3: {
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
					case 2: {
						StringTable.removeContact(selectedContact.getAccountInfo());
						App.updateSubscription(selectedContact.getJid(), (String) null, 4, (String[]) null);
						refreshMenu();
						app.showQuestion(3, null, StringTable.getString((short) 614), this);
						break;
					}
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
			case 76: {
				StringTable.setStatus(5);
				screen.refreshStatus();
				App.applyStatus();
				break;
			}
			default: ;
		}
		extraHeight = -1;
	}

	public final void handleResponse(IqElement response, int type) {
		switch (type) {
			case 4: {
				String str = App.getErrorText(response);
				if (str == null && App.isSuccess(response)) {
					str = StringTable.getString((short) 226);
				} else if (App.isError(response)) {
					String key = App.getErrorReason((XmlElement) response);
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
				if (App.isSettingsResponse(response)) {
					String str = App.extractPrefix(response);
					StringTable.getConfig().hasPrefix = (str != null && str.length() > 0);
					StringTable.getConfig().prefix = str;
					app.showScreen((short) 1);
				} else if (App.isSuccess(response)) {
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
					app.processResult(response);
					app.closeDialog();
				}
				break;
			}
		}
	}

	public final void buildContactMenu(Contact cell) {
		int options = 5;
		boolean addFileOption = cell.supportsGps();
		boolean addVideoOption = cell.isVisibleInRoster(false);
		boolean addAudioOption = cell.getAccountInfo().isOnlineAvailable();
		boolean hasOutsiderOption = cell.isReachable();
		boolean hasHistoryOption = cell.getAccountInfo().isOnlineContact();
		String str = StringTable.getString((short) 365);
		boolean addCallOption = false;
		if (App.getChatManager() != null && ChatScreen.containsContact(cell)) {
			str = StringTable.getString((short) 320);
		}
		if (hasOutsiderOption) {
			options++;
		}
		if (app.hasCallSupport()) {
			addCallOption = true;
			options++;
		}
		boolean groupChat = app.groupChatEnabled;
		if (groupChat) {
			options++;
		}
		MenuPanel[] items = new MenuPanel[options + 1];
		int index = 0 + 1;
		items[0] = new MenuPanel(12, str, null, addVideoOption, false);
		items[index] = new MenuPanel(97, StringTable.getString((short) 355), null, addFileOption, false);
		index++;
		items[index] = new MenuPanel(91, StringTable.getString((short) 358), null, addAudioOption, false);
		if (addCallOption) {
			index++;
			items[index] = new MenuPanel(92, StringTable.getString((short) 360), null, addAudioOption, false);
		}
		index++;
		items[index] = new MenuPanel(76, StringTable.getString((short) 532), null, hasHistoryOption, false);
		if (groupChat) {
			index++;
			items[index] = new MenuPanel(87, StringTable.getString((short) 359), null, hasHistoryOption, false);
		}
		if (hasOutsiderOption) {
			index++;
			items[index] = new MenuPanel(15, StringTable.getString((short) 371), null, true, false);
		}
		index++;
		items[index] = new MenuPanel(false);
		index++;
		items[index] = new MenuPanel(16, StringTable.getString((short) 350), null, true, true);
		pushDialog(MenuPanel.newList(items, this, this, cell.getDisplayName()));
	}

	public final void onMenuRefresh() {
		if (!menuOpen) {
			Vector chats = null;
			boolean chat = false;
			int count = 0;
			if (App.getChatManager() != null) {
				chats = ChatScreen.getChats();
				if (chats != null && chats.size() > 0) {
					chat = true;
					count = 0 + 1 + 1;
				}
			}
			count++;
			String str = "";
			int pendingReplies = App.getUnreadCount();
			if (pendingReplies > 0) {
				str = new StringBuffer().append("").append(" (").append(pendingReplies).append(")").toString();
			}
			int index = 0;
			MenuPanel[] items = new MenuPanel[count + 1 + 10];
			if (chat) {
				items[0] = new MenuPanel(5, StringTable.getString((short) 26));
				items[1] = new MenuPanel(false);
				index = 0 + 1 + 1;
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
			items[index] = new MenuPanel(100, new StringBuffer().append(StringTable.getString((short) 345)).append(str).toString(), null, true, true);
			index++;
			items[index] = new MenuPanel(123, StringTable.getString((short) 778));
			index++;
			items[index] = new MenuPanel(3, StringTable.getString((short) 559), false, false);
			index++;
			items[index] = new MenuPanel(false);
			index++;
			items[index] = new MenuPanel(4, StringTable.getString((short) 22), false, false);
			setMainMenuItems(items);
			setRightLabel((String) null);
		} else {
			needsRefresh = true;
		}
	}

	public final void updateMenuState(boolean disableDialogs) {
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
			if (types != 1) {
				if (disableDialogs) {
					app.openNotifications(8);
					return;
				}
				StringTable.getServerConnection().setCallback((Callback) this);
				if (popupMenu != null) {
					popupMenu = null;
				}
				int count = 0;
				int size = 0;
				int chat = 0;
				int files = 0;
				int voicemail = 0;
				int requests = 0;
				int count2 = StringTable.getNotificationCount(1);
				int count3 = StringTable.getRequestCount();
				int count4 = StringTable.getNotificationCount(6);
				int count5 = StringTable.getNotificationCount(7);
				String str2 = StringTable.getString((short) 345);
				if (count2 > 0) {
					size = 0 + 1;
					requests = 1;
					str2 = new StringBuffer().append(str2).append(" (").append(count2).append(")").toString();
				}
				String str4 = StringTable.getString((short) 67);
				if (count5 > 0) {
					str4 = new StringBuffer().append(str4).append(" (").append(count5).append(")").toString();
					size++;
					files = 1;
				}
				String str5 = StringTable.getString((short) 62);
				if (count3 > 0) {
					str5 = new StringBuffer().append(str5).append(" (").append(count3).append(")").toString();
					chat = 1;
					size++;
				}
				if (App.hasActiveChats()) {
					count = 1;
					size++;
				}
				String str3 = StringTable.getString((short) 24);
				if (count4 > 0) {
					str3 = new StringBuffer().append(str3).append(" (").append(count4).append(")").toString();
				}
				if (count4 > 0) {
					voicemail = 1;
					size++;
				}
				MenuPanel[] items = new MenuPanel[size];
				int index = 0;
				if (count != 0) {
					items[0] = new MenuPanel(60, StringTable.getString((short) 346), null, true, false);
					index = 0 + 1;
				}
				if (requests != 0) {
					items[index] = new MenuPanel(65, str2, null, true, false);
					index++;
				}
				if (files != 0) {
					items[index] = new MenuPanel(89, str4, null, true, false);
					index++;
				}
				if (voicemail != 0) {
					items[index] = new MenuPanel(78, str3, null, true, false);
					index++;
				}
				if (chat != 0) {
					items[index] = new MenuPanel(64, str5, null, true, false);
				}
				popupMenu = new SelectionBar(items, -1, this, this, false, -1, 3);
				popupOpen = true;
				return;
			}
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
			switch (lastType) {
				case 0: {
					App item = findReadyItem(1);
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
					if (contacts != null && contacts.size() > 0) {
						RosterItem first = (RosterItem) contacts.elementAt(0);
						app.selectAccount(App.getDefaultAccount());
						app.openChat(1, first, true);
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
					App item = findReadyItem(7);
					if (item != null) {
						StringTable.markNotificationRead(7, item.itemId, true);
						Conversation conversation = Conversation.fromItem(item);
						app.showConversation(15, conversation);
					}
					break;
				}
				default: ;
			}
		}
	}

	public final void onDialogActivated(MenuPanel item) {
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
				int centerX = logoIcon.getWidth() / 2;
				int centerY = (logoIcon.getHeight() << 1) / 3;
				int status = StringTable.getPresence().status;
				MenuPanel[] items = new MenuPanel[5];
				String available = StringTable.getString((short) 349);
				Image availableBase = logoIcon;
				Image imgOnline = onlineIcon;
				boolean addAvailable = status != 0;
				items[0] = new MenuPanel(84, available, availableBase, imgOnline, centerX, centerY, addAvailable, false);
				String away = StringTable.getString((short) 313);
				Image awayBase = logoIcon;
				Image awayStatus = awayIcon;
				boolean addAway = status != 2;
				items[1] = new MenuPanel(84, away, awayBase, awayStatus, centerX, centerY, addAway, false);
				String busy = StringTable.getString((short) 329);
				Image busyBase = logoIcon;
				Image busyStatus = dndIcon;
				boolean addBusy = status != 4;
				items[2] = new MenuPanel(84, busy, busyBase, busyStatus, centerX, centerY, addBusy, false);
				String invisible = StringTable.getString((short) 312);
				Image invisibleBase = statusIcon;
				Image invisibleStatus = invisibleIcon;
				boolean addInvisible = status != 5;
				items[3] = new MenuPanel(84, invisible, invisibleBase, invisibleStatus, centerX, centerY, addInvisible, false);
				items[4] = new MenuPanel(109, StringTable.getString((short) 58), logoIcon.getHeight(), true, false);
				if (!wasMenuOpen) {
					pushSubDialog(items, item, null);
				} else {
					String title = StringTable.getString((short) 555);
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
				String pid = ((Contact) payload).getJid();
				App.getActionHandler().open(pid, 1);
				break;
			}
			case 16: {
				selectedContact = ((Contact) payload);
				MenuPanel[] items = new MenuPanel[3];
				items[0] = new MenuPanel(18, StringTable.getString((short) 520), null, true, false);
				String sendSms = StringTable.getString((short) 17);
				RosterItem info = selectedContact.getAccountInfo();
				boolean addSendSMS = info.network == null || info.isNativeNetwork() || info.isOutsider();
				items[1] = new MenuPanel(19, sendSms, null, addSendSMS, false);
				String sendEmail = StringTable.getString((short) 525);
				RosterItem info2 = selectedContact.getAccountInfo();
				boolean addSendEmail = info2.network == null || (info2.isNativeNetwork() && info2.getPresenceLevel() != 0 && !info2.isBot());
				items[2] = new MenuPanel(20, sendEmail, null, addSendEmail, false);
				pushSubDialog(items, item, null);
				break;
			}
			case 18: {
				StringTable.resetForm();
				app.openContactScreen(4, selectedContact.getAccountInfo());
				break;
			}
			case 19: {
				extraHeight = 2;
				app.showQuestion(7, null, StringTable.format((short) 324, selectedContact.getDisplayName()), this);
				break;
			}
			case 20: {
				app.openContactScreen(5, selectedContact.getAccountInfo());
				break;
			}
			case 27: {
				app.openSettings(9);
				break;
			}
			case 28: {
				app.openSettings(1);
				break;
			}
			case 29: {
				app.openSettings(5);
				break;
			}
			case 30: {
				app.openSettings(2);
				break;
			}
			case 31: {
				app.openSettings(3);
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
				if (StringTable.currentTarget == null) {
					app.openSearch((String) null, 5);
				} else {
					App.getActionHandler().execute(2, StringTable.currentTarget, 0);
				}
				break;
			}
			case 49: {
				if (StringTable.currentTarget == null) {
					app.openSearch((String) null, 9);
				} else {
					App.getActionHandler().execute(9, StringTable.currentTarget, 0);
				}
				break;
			}
			case 52: {
				app.openContactScreen(2, (RosterItem) null);
				break;
			}
			case 53: {
				AppConfig config = StringTable.getConfig();
				String str = config.prefix;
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
				int itemCount = 0 + 1;
				if (app.groupChatEnabled) {
					itemCount++;
				}
				int index = 0 + 1;
				MenuPanel[] items = new MenuPanel[itemCount + 1 + 1];
				items[0] = new MenuPanel(110, StringTable.getString((short) 337), null, true, false);
				if (app.groupChatEnabled) {
					items[1] = new MenuPanel(111, StringTable.getString((short) 336), null, true, false);
					index++;
				}
				items[index] = new MenuPanel(124, StringTable.getString((short) 775), null, true, false);
				int index1 = index + 1;
				items[index1] = new MenuPanel(112, StringTable.getString((short) 318), null, true, false);
				if (!wasMenuOpen) {
					pushSubDialog(items, item, null);
				} else {
					String title = StringTable.getString((short) 555);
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
				if (!hasPendingBatch()) {
					app.setRecipients((RosterItem[]) null);
					app.openContactPicker();
				} else {
					app.setRecipients((RosterItem[]) null);
					app.startAction(17, -1);
				}
				break;
			}
			case 78: {
				int count = StringTable.getNotificationCount(6);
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
				int flags = item.width;
				StringTable.prepareStatusChange();
				switch (flags) {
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
						if (StringTable.getConfig().locked) {
							StringTable.setStatus(5);
						} else {
							app.showConfirmation(76, this);
						}
						break;
				}
				screen.refreshStatus();
				App.applyStatus();
				break;
			}
			case 87: {
				if (!hasPendingBatch()) {
					RosterItem[] items = getPendingItems();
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
				if (!hasPendingBatch()) {
					RosterItem[] items = getPendingItems();
					app.prepareCall(items);
					if (app.checkCallReady(false)) {
						app.startCall(items);
					}
				} else if (app.checkCallReady(true)) {
					app.startAction(19, -1);
				}
				break;
			}
			case 97: {
				extraHeight = 6;
				Contact cell = ((Contact) payload);
				StringTable.getServerConnection().setEventListener((EventListener) this);
				app.showQuestion(1, null, StringTable.format((short) 298, cell.getDisplayName()), this);
				app.targetJid = new StringBuffer().append(cell.getJid()).append(cell.getGpsResource()).toString();
				App.requestProfile(app.targetJid);
				break;
			}
			case 100: {
				int itemCount = 0 + 1;
				int chatInviteFlag = 0;
				if (app.groupChatEnabled) {
					itemCount++;
					chatInviteFlag = 1;
				}
				int sendEmailFlag = 0;
				if (app.hasCallSupport()) {
					itemCount++;
					sendEmailFlag = 1;
				}
				RosterGroup group = StringTable.getSelectedGroup();
				boolean addToContacts = false;
				if (group != null) {
					addToContacts = group.hasResourceItem();
				}
				boolean addToFavorites = false;
				if (group != null) {
					addToFavorites = group.hasAvailableItem();
				}
				String str = "";
				int count = App.getUnreadCount();
				if (count > 0) {
					str = new StringBuffer().append("").append(" (").append(count).append(")").toString();
				}
				MenuPanel[] items = new MenuPanel[itemCount + 1 + 3];
				int index2 = 0;
				items[0] = new MenuPanel(101, new StringBuffer().append(StringTable.getString((short) 562)).append(str).toString(), null, true, false);
				items[index2 + 1] = new MenuPanel(108, StringTable.getString((short) 530), null, true, false);
				items[index2 + 1 + 1] = new MenuPanel(102, StringTable.getString((short) 361), null, true, false);
				items[index2 + 1 + 1 + 1] = new MenuPanel(106, StringTable.getString((short) 358), null, addToContacts, false);
				items[index2 + 1 + 1 + 1 + 1] = new MenuPanel(104, StringTable.getString((short) 532), null, addToFavorites, false);
				int index3 = index2 + 1 + 1 + 1 + 1 + 1;
				if (chatInviteFlag != 0) {
					items[index3] = new MenuPanel(105, StringTable.getString((short) 359), null, addToFavorites, false);
					index3++;
				}
				if (sendEmailFlag != 0) {
					items[index3] = new MenuPanel(107, StringTable.getString((short) 360), null, addToContacts, false);
				}
				String title = StringTable.getString((short) 556);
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
				app.setRecipients((RosterItem[]) null);
				app.startAction(17, -1);
				break;
			}
			case 105: {
				app.startAction(18, -1);
				break;
			}
			case 106: {
				RosterGroup group = StringTable.getSelectedGroup();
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
				if (app.checkCallReady(true)) {
					app.startAction(19, -1);
				}
				break;
			}
			case 108: {
				app.showConversation(51, (Conversation) null);
				break;
			}
			case 109: {
				extraHeight = 10;
				app.showMessage(7, null, null, StringTable.getString((short) 607), this);
				break;
			}
			case 110: {
				App.avatarMode = true;
				app.openContactPicker();
				break;
			}
			case 111: {
				App.avatarMode = true;
				app.showConversation(30, (Conversation) null);
				break;
			}
			case 112: {
				StringTable.saveState();
				App.quit();
				break;
			}
			case 113: {
				MenuPanel[] items = new MenuPanel[2];
				boolean enable = StringTable.isOptionEnabled();
				String enableLabel = StringTable.getString((short) 201);
				items[0] = new MenuPanel(117, enableLabel, null, !enable, false);
				items[1] = new MenuPanel(118, StringTable.getString((short) 474), null, enable, false);
				String title = StringTable.getString((short) 555);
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
				items[7] = new MenuPanel(32, str, null, StringTable.getRecent().entries.size() != 0, false);
				String title2 = StringTable.getString((short) 553);
				pushMenuAlt(items, item);
				break;
			}
			case 117: {
				StringTable.setOptionEnabled(true);
				refreshMenu();
				break;
			}
			case 118: {
				StringTable.setOptionEnabled(false);
				refreshMenu();
				break;
			}
			case 121: {
				MenuPanel[] items = new MenuPanel[2];
				String refreshTitle;
				if (!StringTable.isAlternateDisplay()) {
					refreshTitle = StringTable.getString((short) 454);
				} else {
					refreshTitle = StringTable.getString((short) 363);
				}
				items[0] = new MenuPanel(114, refreshTitle, null, true, false);
				items[1] = new MenuPanel(113, StringTable.getString((short) 364), null, true, true);
				String title3 = StringTable.getString((short) 555);
				pushMenuAlt(items, item);
				break;
			}
			case 122: {
				app.showInfo();
				break;
			}
			case 123:
			case 124: {
				try {
					app.openAddon();
				} catch (Exception e) {
				}
				break;
			}

		}
	}

	public final void notifyResult(int kind) {
		markScreenDirty();
		App.repaintAll();
	}

	public final ContactsView getContent() {
		return screen;
	}

	public final void setContent(ContactsView content) {
		screen = content;
		markScreenDirty();
	}
}
