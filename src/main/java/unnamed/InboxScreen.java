/*
 * Shows one list of inbox entries chosen by mode: mode 5 reads pending contact requests, mode 8
 * reads all items, and other modes read stored notifications of that type. onLayoutChanged loads
 * the entries and builds either a MessageList or an empty-list text, and onMenuRefresh offers
 * delete, delete-all and mode switches. Deleting takes two steps: onDialogActivated records in
 * removing whether one entry or all are meant and shows a confirm dialog, and onCommand then does
 * the work. Entries of type 5 are answered over the connection rather than deleted locally.
 */
package unnamed;

import java.util.Vector;

import com.chat.roster.Contact;

public final class InboxScreen extends BaseScreen implements PromptListener, Callback {

	private int mode;
	private Vector entries;
	private MessageList messageList;
	/**
	 * Set just before the confirm dialog opens; onCommand reads it to choose between deleting the
	 * selected entry (false) and clearing the whole list (true).
	 */
	private boolean removing;
	private Contact selectedItem;
	/**
	 * Entry to select once the list has been built.
	 */
	private App presetItem = null;



	public final void paintContent(MirroredGraphics graphics) {}

	public final void onSelectKey() {}

	public final void onClearKey() {}

	public final boolean handleKeyDown(int keyCode, int gameAction) {
		return false;
	}

	public final boolean handleTouch(int x, int y) {
		return false;
	}

	public final boolean handlePointer(int x, int y) {
		return false;
	}

	public final boolean handleKeyUp(int keyCode, int gameAction) {
		return  this.messageList != null?this.messageList.onPointerRelease(keyCode, gameAction):false;
	}

	public final int getContentLength() {
		return this.messageList != null?this.messageList.getFullHeight():0;
	}

	public final int getScrollOffset() {
		return this.messageList != null?this.messageList.getScrollY():0;
	}

	public final void resetItems() {
		if(this.messageList != null) {
			this.messageList.layout();
			this.messageList.fitWidth();
		}

	}

	public final void onOptionKey() {
		this.app.showContacts();
	}

	public final void onCancel(int commandId) {
		this.app.closeDialog();
	}

	public final void onTimeout(int commandId) {
		this.app.closeDialog();
	}

	/**
	 * Called through the connection callback registered in the constructor; result 1 rebuilds the
	 * screen, but only while the screen is shown.
	 */
	public final void notifyResult(int commandId) {
		if(commandId == 1) {
			if( isActive() ) {
				this.reset();
			}
		}

	}

	public InboxScreen(int mode, App presetItem, boolean ignored) {
		this.presetItem = null;
		this.mode = mode;
		this.presetItem = presetItem;
		// Registers this screen for connection results, which arrive at notifyResult.
		StringTable.getServerConnection().setCallback(this);
	}

	public final void onMenuRefresh() {
		// Example: mode 5 with entries gives five slots: the mode menu (4), tag 11, a separator,
		// then delete-one (1) and delete-all (2) at offsets 3 and 4. Mode 2 gives only those last
		// two, at 0 and 1.
		if(this.entries != null && this.entries.size() > 0) {
			MenuPanel[] menu = new MenuPanel[this.mode != 2?5:2];
			int offset = 0;
			if(this.mode != 2) {
				menu[0] = new MenuPanel(4, StringTable.getString((short) 54), null, true, true);
				menu[1] = new MenuPanel(11, StringTable.getString((short) 5), null, true , false);
				menu[2] = new MenuPanel(false);
				offset += 3;
			}

			menu[offset] = new MenuPanel(1, StringTable.getString((short) 15));
			menu[offset + 1] = new MenuPanel(2, StringTable.getString((short) 16));
			this.setMainMenuItems(menu);
		} else if(this.mode != 8 && this.mode != 2) {
			this.setMainMenuItems(new MenuPanel[]{ new MenuPanel(4,
					StringTable.getString((short) 54), null, true, true), new MenuPanel( 11
					, StringTable.getString((short) 5), null, true, false)});
		}
	}

	public final void onLayoutChanged() {
		String title = "";
		switch(this.mode) {
		case 1:
			title = new StringBuffer().append(StringTable.getString((short) 562)).append(" (").append(StringTable.getString((short) 565)).append(")").toString();
			break;
		case 2:
			title = StringTable.getString((short) 563);
			break;
		case 5:
			title = new StringBuffer().append(StringTable.getString((short) 562)).append(" (").append(StringTable.getString((short) 564)).append(")").toString();
			break;
		case 6:
			title = new StringBuffer().append(StringTable.getString((short) 562)).append(" (").append(StringTable.getString((short) 529)).append(")").toString();
			break;
		case 7:
			title = new StringBuffer().append(StringTable.getString((short) 562)).append(" (").append(StringTable.getString((short) 566)).append(")").toString();
			break;
		case 8:
			title = new StringBuffer().append(StringTable.getString((short) 562)).append(" (").append(StringTable.getString((short) 561)).append(")").toString();
		default:
		}

		this.setTitle(ContactsView.truncateText( super.titleFont, BaseScreen.screenWidth, title));
		if(this.mode != 8) {
			if(this.mode == 5) {
				// Pending requests are stored separately and are converted to list entries first.
				Vector storedItems = StringTable.getPendingContacts();
				if(storedItems != null && storedItems.size() > 0) {
					this.entries = App.toItems(storedItems);
				} else {
					this.entries = null;
				}
			} else {
				this.entries = StringTable.getNotifications(this.mode, false);
			}
		} else {
			this.entries = App.getAllItems();
		}

		// An empty vector is turned into null, so the checks below only need to test for null.
		if(this.entries != null && this.entries.size() == 0) {
			this.entries = null;
		}

		if(this.entries == null) {
			this.messageList = null;
			int messageId = 382;
			// Mode 2 has its own empty-list text; all other modes use the general one.
			switch(this.mode) {
			case 2:
				messageId = 699;
			default:
			}

			this.addItem(new WrappedTextItem(0, 20, super.font.getHeight() << 1, 0, 2, 2,
					this, StringTable.getString((short) messageId), super.font));
			super.showHint = false;
		} else {
			this.messageList = new MessageList(BaseScreen.screenWidth, viewHeight, this, this.mode);
			this.messageList.setMessages(this.entries);
			this.addItem(this.messageList);
			// The preset entry is selected after setMessages, so the list already holds it.
			if(this.presetItem != null) {
				this.messageList.selectMessage(this.presetItem);
			}

			super.showHint = true;
		}

		this.onMenuRefresh();
		this.setRightLabel(  StringTable.getString((short) 6));
	}

	public final void onDialogActivated(MenuPanel item) {
		// Tags come from onMenuRefresh (1, 2, 4, 11) and from the submenu built in case 4.
		switch(item.scroll) {
		case 1:
			this.removing = false;
			// The confirm text is chosen from the selected entry's type, so entries of types 5, 6
			// and 7 each get their own question.
			int selected = this.messageList.getSelectedIndex();
			App entry = (App)this.entries.elementAt(selected);
			int messageId = 379;
			switch(entry.type) {
			case 5:
				messageId = 380;
				break;
			case 6:
				messageId = 377;
				break;
			case 7:
				messageId = 378;
			default:
			}

			super.app.showDialog(7, null, StringTable.getString((short) messageId), this);
			return;
		case 2:
			this.removing = true;
			// The clear-all confirm text depends on the current mode; mode 8 has its own text.
			int listMessageId = 375;
			switch(this.mode) {
			case 5:
				listMessageId = 376;
				break;
			case 6:
				listMessageId = 373;
				break;
			case 7:
				listMessageId = 374;
				break;
			case 8:
				listMessageId = 372;
			default:
			}

			super.app.showDialog(7, null, StringTable.getString((short) listMessageId), this);
			return;
		case 4:
			// Mode submenu: below, tags 9, 5, 10 and 7 switch to modes 7, 1, 6 and 5 respectively.
			MenuPanel[] menu = new MenuPanel[]{ new MenuPanel( 9
					, StringTable.getString((short) 67)), new MenuPanel(5
							, StringTable.getString((short) 64)  ),
					new MenuPanel(10, StringTable.getString((short) 24)),
					new MenuPanel(7, StringTable.getString((short) 62))};
			StringTable.getString((short) 54);
			this.pushMenuAlt(menu, item);
			return;
		case 5:
			// Each mode switch is followed by reset(), so the screen is rebuilt for the new mode.
			this.mode = 1;
			this.reset();
			return;
		case 7:
			this.mode = 5;
			this.reset();
			return;
		case 9:
			this.mode = 7;
			this.reset();
			return;
		case 10:
			this.mode = 6;
			this.reset();
			return;
		case 11:
			this.mode = 8;
			this.reset();
			return;
		case 14:
		case 15:
			// Starts a chat with the sender of the selected entry. The roster contact is used when
			// the jid is found; otherwise a bare Contact is made from the entry's jid and title.
			int index = this.messageList.getSelectedIndex();
			App selectedEntry = (App)this.entries.elementAt(index);
			RosterItem found = StringTable.findContact(selectedEntry.jid);
			Contact contact = found != null ? found.session : null;
			if(contact == null) {
				contact = new Contact(selectedEntry.jid, selectedEntry.title, null, null, 0, null);
			}

			this.selectedItem = contact;
			App.getChatHandler().setItem(this.selectedItem);
			// Tag 14 starts the session in mode 1; tag 15 sets extraHeight to 3 and uses mode 2.
			switch(item.scroll) {
			case 14:
				ChatSession.currentMode = 1;
				App.getChatHandler().start();
				return;
			case 15:
				this.extraHeight = 3;
				ChatSession.currentMode = 2;
				App.getChatHandler().start();
			default:
			}
		default:
		}
	}

	public final void onCommand(int commandId) {
		// Single delete needs a built list. The selected row is removed from entries, so the list
		// can be refreshed from the same vector below.
		if(!this.removing) {
			if(this.messageList != null && this.entries != null) {
				int selected = this.messageList.getSelectedIndex();
				App entry = (App)this.entries.elementAt(selected);
				// A contact request is answered with subscription messages 8 and 6 instead of a
				// stored-message delete.
				if(entry.type == 5) {
					App.sendSubscription(8, entry.jid, "0", 0);
					App.sendSubscription(6, entry.jid, "0", 0);
					// the denial (8) has taken the request off the pending ones
				} else {
					StringTable.deleteMessage(entry.type, entry.itemId);
				}

				this.entries.removeElementAt(selected);
			}
		} else if(this.mode == 8) {
			StringTable.deleteMessages(1);
			StringTable.deleteMessages(6);
			StringTable.deleteMessages(7);
			this.clearAll();
		} else if( this.mode != 5) {
			StringTable.deleteMessages(this.mode);
			if(this.entries != null) {
				this.entries.removeAllElements();
			}
		} else {
			this.clearAll();
		}

		// Hands the changed vector back to the list, then closes the dialog and rebuilds the menu
		// and screen, so the menu reflects whether any entries remain.
		if(this.messageList != null) {
			this.messageList.setMessages(this.entries);
		}
		this.app.closeDialog();
		this.onMenuRefresh();
		this.reset();
	}

	/**
	 * Answers each type-5 entry with messages 8 and 6, then empties both the shown entries and the
	 * stored pending-contact vector. Does nothing when entries is null.
	 */
	private void clearAll() {
		if(this.entries != null) {
			for(int i = 0; i < this.entries.size(); ++i) {
				App entry = (App)this.entries.elementAt(i);
				if(entry.type == 5) {
					App.sendSubscription(8, entry.jid, "0", 0);
					App.sendSubscription(6, entry.jid, "0", 0);
				}
			}

			this.entries.removeAllElements();
			Vector storedItems = StringTable.getPendingContacts();
			if(storedItems != null) {
				storedItems.removeAllElements();
			}
		}

	}
}
