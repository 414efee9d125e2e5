package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class ChatView extends ScreenItem {

	private Vector items;
	private int wrapWidth;
	private Vector itemRows;
	private Font baseFont;
	private Font metaFont;
	private int metaFontHeight;
	private int rowHeight;
	private int collapsedHeight;
	private static boolean scrollReset;
	private int contentHeight;
	private Object selected;
	private int selectedIndex;
	private static ChatTabs tabs;
	private static ScrollController dragScroller;
	private StringTable actionBar;
	private Hashtable rowCache;
	private short touchZone;
	private ScreenArea upperZone;
	private ScreenArea lowerZone;
	private int baseFontHeight;
	private Font linkFont = null;
	private boolean centerText;

	private final static char httpBuffer[] = new char[7];

	private final static char wwwBuffer[] = new char[4];

	private final static char[] linkTerminators = { ' ', '\n', '\r', '\t', ',', ';', '"', '\'', '<', '>' };

	private final static String[] linkPrefixes = new String[] { "http://www.",
			"http://", "www." };

	/** A line header: HEAD + sender + NAME_END + TIME + time (5 characters) + TIME_END. */
	private final static String HEAD = "\u0001from:", NAME_END = "\u0001", TIME = "@time:", TIME_END = "\u0001";

	/** A system line (notice): SYS + kind (CHATSTATE, STATUS, GROUP, PINGSEND, OTHER) + SEP + text. */
	private final static String SYS = "\u0002", SEP = "\u0003";

	private static Vector acknowledged = new Vector();

	public final boolean isActive () {
		return false;
	}

	public final Vector currentItems () {
		return rowsOf(items.elementAt(selectedIndex));
	}

	public static ChatTabs getTabs () {
		return tabs;
	}

	public final void postMessage (Object contact, String from, String text,
			String link) {
		addMessageInternal(contact, from, text, null, null);
	}

	public final boolean isVisibleAt (int index, boolean scroll) {
		int size = currentItems().size();
		App.currentScreen();
		if (index < size && index >= ChatScreen.noSelection + 1 && size > 0) {
			ChatLink item = getEntry(index);
			int contentWidth;
			if (item.selectedIndex > 1) {
				contentWidth = 20 * item.selectedIndex - 20;
			} else
				contentWidth = item.height;
			int contentHeight;
			if (item.selectedIndex > 1) {
				contentHeight = contentWidth + item.height;
			} else {
				contentHeight = item.height;
			}
			if (scroll
					&& (item.y - Math.abs(scrollY) > (originY
							+ rowHeight + 3))
					&& (item.y - Math.abs(scrollY) + contentHeight < (originY + itemHeight))) {
				return true;
			} else if (!scroll && (item.y - Math.abs(scrollY) + contentHeight) > originY
					+ rowHeight + 3
					&& (item.y - Math.abs(scrollY)) < originY
							+ itemHeight) {
				return true;
			}
		}
		return false;
	}

	private ChatLink getEntry (int index) {
		return (ChatLink) currentItems().elementAt(index);
	}

	/** A notice of the given kind (CHATSTATE, STATUS, GROUP, PINGSEND) in the chat; removeNotices(kind) removes it. */
	public final void postNotice (Object contact, String kind, String text) {
		appendWrapped(contact, kind, text);
	}

	public final void setChatScreen (ChatScreen screen) {
		this.screen = screen;
	}

	public final void setViewHeight (int height) {
		this.itemHeight = height;
	}

	public static void addGroupMember (Object chatItem, RosterItem item) {
		RosterGroup account = (RosterGroup) chatItem;
		if (account.getMembers().indexOf(item) == -1)
			account.addItem(item);
	}

	public static void removeGroupMember (Object chatItem, RosterItem item) {
		RosterGroup account = (RosterGroup) chatItem;
		account.removeItem(item);
	}

	private int measureRow (boolean show) {
		if (show) {
			int gap = StringTable.getLineGap() + 4;
			if ((gap != 0) && (metaFont.getHeight() <= gap))
				return gap;
			else
				centerText = false;

			return metaFont.getHeight();
		} else {
			return metaFont.getHeight() + 2;
		}
	}

	public final boolean isRowVisible (int index) {
		return (isVisibleAt(index, false));
	}

	public final boolean select (Object item) {
		boolean addItem = addItem(item);
		selected = item;
		this.selectedIndex = indexOfItem(selected);
		updateContentHeight();
		return addItem;
	}

	public final Vector rowsOf (Object item) {
		Vector r = null;
		if (!rowCache.isEmpty())
			r = ((Vector) rowCache.get(item));
		if (r == null) {
			r = new Vector();
			rowCache.put(item, r);
		}
		return r;
	}

	public final boolean addItem (Object item) {
		int oldIndex = indexOfItem(item);
		if (oldIndex == -1) {
			synchronized (items) {
				this.items.addElement(item);
			}
			Vector items = new Vector(50);
			itemRows.addElement(items);
			rowCache.put(item, new Vector());
			return true;
		}
		return false;
	}

	private static boolean isSystemLine (String text) {
		if (text == null || !text.startsWith(SYS)) {
			return false;
		}
		return true;
	}

	public final void restoreState () {
		items = null;
		itemRows = null;
		items = new Vector();
		itemRows = new Vector();
		selected = null;
		selectedIndex = -1;
		TaskWatcher.getInstance().clear();
	}

	public static void requestScrollReset () {
		scrollReset = true;
	}

	public final int getCellCount () {
		return this.itemHeight;
	}

	/** The height the chat's lines are drawn in: the view less the chat-tab strip. */
	private int linesHeight () {
		return this.itemHeight - rowHeight - 1;
	}

	public final Object getSelected () {
		return selected;
	}

	public final Vector getItems () {
		return items;
	}

	private Font getLinkFont () {
		if (this.linkFont == null) {
			this.linkFont = Resources.getFont(this.baseFont
					.getFace(), this.baseFont.getStyle()
					| Font.STYLE_UNDERLINED, this.baseFont.getSize());
		}
		return this.linkFont;
	}

	public final void layout (BaseScreen menuScreen) {
		baseFont = Resources.getMessageFont(Resources.getMessageFontSize());
		baseFontHeight = Resources.getBaseline(baseFont);
		metaFont = Resources.getHeaderFont(StringTable.getSettings().fontSize);
		metaFontHeight = Resources.getBaseline(metaFont);
		if (linkFont != null) {
			linkFont = null;
			getLinkFont();
		}
		rowHeight = metaFont.getHeight();
		rowHeight += rowHeight;

		if (tabs == null) {
			tabs = new ChatTabs(menuScreen, viewWidth, rowHeight);
		} else {
			tabs.setHeight(rowHeight);
		}

		collapsedHeight = measureRow(false);
	}

	public final void updateContentHeight () {
		Vector items = (Vector) itemRows.elementAt(selectedIndex);
		int rowHeight = measureRow(true);
		this.fullHeight = 0;
		if (items != null) {
			StringTable curr;
			for (int i = 0; i < items.size(); i++) {
				curr = (StringTable) items.elementAt(i);
				if (curr != null) {
					if (!isSystemLine(curr.text))
						this.fullHeight += rowHeight;
					else
						this.fullHeight += collapsedHeight;
				}
			}
		}

		contentHeight = (fullHeight - App.getTopInset()
				+ screen.getSoftKeyBarHeight() + this.rowHeight + 2
				+ paddingY + paddingX);
		if (scrollReset) {
			this.scrollY = contentHeight;
			scrollReset = false;
		}
	}

	public ChatView (int mode, int softkeyHeight, BaseScreen menuScreen) {
		super(0, 20, 0, 0, 0, 0, menuScreen);
		actionBar = null;
		rowCache = null;
		centerText = true;
		upperZone = null;
		lowerZone = null;
		touchZone = -1;
		contentHeight = -1;
		this.itemWidth = mode;
		this.viewWidth = this.itemWidth;
		this.fitWidth();
		this.itemHeight = softkeyHeight;
		items = new Vector();
		itemRows = new Vector();
		actionBar = new StringTable(false, false, false, false);
		layout(menuScreen);
		wrapWidth = BaseScreen.getScreenWidth() - 5 - 1 - 2;

		// Calculate touch areas
		upperZone = new ScreenArea();
		upperZone.x = (short) 0;
		upperZone.y = (short) this.screen.getContentTop();
		upperZone.width = (short) viewWidth;
		upperZone.height = (short) rowHeight;

		lowerZone = new ScreenArea();
		lowerZone.x = (short) 0;
		lowerZone.y = (short) (this.screen.getContentTop() + rowHeight + 1);
		lowerZone.width = (short) viewWidth;
		lowerZone.height = (short) (this.itemHeight - (rowHeight + 1));
		dragScroller = new ScrollController(app);
		rowCache = new Hashtable();
	}

	public final void sendText (String text, String id) {
		scrollReset = true;
		if (selected instanceof com.chat.roster.Contact) {
			com.chat.roster.Contact contact = (com.chat.roster.Contact) selected;
			if (!acknowledged.contains(selected)) {
				if (contact.getState() == 5) {
					if (contact.hasFeature("notifiable-on")) {
						acknowledged.addElement(selected);
						removeNotices(selected, "PINGSEND");
						appendWrapped(
								selected,
								"PINGSEND",
								StringTable
										.formatString(
												(short) 743,
												((contact.alias != null) && !contact.alias
														.equals(
																"")) ? contact.alias
														: contact
																.getAccountName()));
					}
				}
			}
		}
		addMessageInternal(null, null, text, null, id);
	}

	private int indexOfItem (Object item2) {
		int act = -1;
		synchronized (items) {
			if (items != null) {
				if (items.size() > 0) {
					act = items.indexOf(item2);
					if ((act == -1)
							&& item2 instanceof com.chat.roster.Contact) {
						for (int u = 0, l = items.size(); u < l; u++) {
							Object listItem = items.elementAt(u);
							if (listItem instanceof com.chat.roster.Contact) {
								com.chat.roster.Contact listContact = (com.chat.roster.Contact) listItem;
								com.chat.roster.Contact contact = (com.chat.roster.Contact) item2;
								if (listContact.isSameContact(contact)) {
									act = u;
									break;
								}
							}
						}
					}
					if (act == -1) {
						if (item2 instanceof RoomEntry) {
							RoomEntry contact = (RoomEntry) item2;
							for (int o = 0, l = items.size(); o < l; o++) {
								Object listItem = items.elementAt(o);
								if (listItem instanceof RoomEntry) {
									RoomEntry rowListItem = (RoomEntry) listItem;
									if (rowListItem.jid.toLowerCase()
											.equals(contact.jid.toLowerCase())) {
										act = o;
										break;
									}
								}
							}
						}

					}
				}
			}
		}

		return act;
	}

	public final void removeStaleItems () {
		if (items != null) {
			synchronized (items) {
				Vector offlineUsers = new Vector(items.size());

				for (int i = 0; i < items.size(); i++) {
					if (items.elementAt(i) instanceof RoomEntry) {
						RoomEntry contact = (RoomEntry) items.elementAt(i);
						if (contact.online)
							App.forgetContact(contact.jid);
						offlineUsers.addElement(items.elementAt(i));
					}
				}

				if (offlineUsers.size() > 0) {
					for (int i = 0; i < offlineUsers.size(); i++) {
						int index = items.indexOf(offlineUsers.elementAt(i));
						Vector rows = (Vector) itemRows.elementAt(index);
						rows.removeAllElements();
						itemRows.removeElementAt(index);
						items.removeElementAt(index);
					}
				}

				if (indexOfItem(selected) == -1) {
					selected = items.isEmpty() ? null : items.elementAt(0);
				}
				selectedIndex = indexOfItem(selected);
			}
		}
	}

	public final void removeItem (Object item) {
		int index = indexOfItem(item);
		if (index >= 0) {
			Vector rows = (Vector) itemRows.elementAt(index);
			if (rows != null) {
				rows.removeAllElements();
				itemRows.removeElementAt(index);
			}
			synchronized (items) {
				items.removeElementAt(index);
			}
			if (index == selectedIndex) {
				selected = items.isEmpty() ? null : items.elementAt(0);
				actionBar.reset();
				app.setRedraw(true);
			}
			selectedIndex = indexOfItem(selected);
			rebuild();
			App.getPopupManager();
			App.repaint();
		}
	}

	public final void removeCurrent () {
		acknowledged.removeElement(selected);
		Vector rows = (Vector) itemRows.elementAt(selectedIndex);
		rows.removeAllElements();
		itemRows.removeElementAt(selectedIndex);
		Vector items = currentItems();
		items.removeAllElements();
		ChatScreen chatMenu = App.getChatMenu();
		ChatScreen.selectedIndex = 0;
		chatMenu.transitioning = false;
		chatMenu.currentDirection = 6;
		ChatScreen.navigating = false;
		chatMenu.hasNext = true;
		chatMenu.nextIsLast = true;
		chatMenu.hasPrevious = true;
		chatMenu.previousIndex = 0;
		synchronized (this.items) {
			this.items.removeElementAt(selectedIndex);
		}
		if (this.items.size() <= 0) {
			selected = null;
			selectedIndex = -1;
			actionBar.reset();
			TaskWatcher.getInstance().clear();
		} else {
			actionBar.removeChat(selectedIndex);
			selectedIndex = 0;
			selected = this.items.elementAt(selectedIndex);
			updateContentHeight();
		}
		getScreen().setThumbLength(-1);
		App.getPopupManager();
		App.repaint();
	}

	public final void removeNotices (Object listItem, String startsWith) {
		startsWith = new StringBuffer().append(SYS).append(startsWith)
				.append(SEP).toString();
		int index = indexOfItem(listItem);
		if (index != -1) {
			boolean refresh = false;
			Vector rows = (Vector) itemRows.elementAt(index);
			for (int i = rows.size() - 1; i >= 0; i--) {
				StringTable curr = (StringTable) rows.elementAt(i);
				if (curr.text != null
						&& curr.text.startsWith(startsWith)) {
					refresh = true;
					rows.removeElementAt(i);
				}
			}

			if (refresh) {
				updateContentHeight();
				getScreen().setThumbLength(-1);
				App.getPopupManager();
				App.repaint();
			}
		}
	}

	public final String getText (Object listItem) {
		StringBuffer sb = new StringBuffer(5000);
		int index = indexOfItem(listItem);
		try {
			Vector rows = (Vector) itemRows.elementAt(index);
			for (int i = rows.size() - 1; i >= 0; i--) {
				final StringBuffer text = new StringBuffer(200);
				StringTable curr = (StringTable) rows.elementAt(i);
				if (!isSystemLine(curr.text)) {
					if (curr.text == null && curr.parts != null) {
						final int size = curr.parts.size();
						for (int j = 0; j < size; j++) {
							text.append(curr.partText(j));
						}
					} else {
						text.append(curr.text.trim());
					}
				} else {
					if (sb.toString().compareTo("") != 0)
						break;
				}

				sb.insert(0, text.toString());
			}

		} catch (Exception e) {

		}

		return sb.toString();
	}

	public static final Vector findLinks (String text) {
		if (text.length() < 7) {
			return null;
		}

		// Lowercase text for case-insensitive matching
		String lcText = text.toLowerCase();
		Vector tlv = null;

		// Cache the length
		final int tLen = lcText.length();

		// Cycle through each prefix
		for (int i = 0; i < linkPrefixes.length; i++) {
			// Start at the beginning of the line
			int lastIdx = 0, prefixIdx = -1;
			int prefLen = linkPrefixes[i].length();
			// Check whether we have another match in lcText
			while (true) {
				if ((prefixIdx = lcText.indexOf(linkPrefixes[i], lastIdx)) == -1)
					break;

				int startIndex = prefixIdx + prefLen;

				// Find the next terminating character after the start of the
				// link. If there is no terminating character, the link extends
				// to the end of the line
				int terminatorIndex = startIndex;
				while (terminatorIndex < tLen) {
					char curr = lcText.charAt(terminatorIndex);

					terminatorIndex++;

					boolean terminated = false;
					// loop through terminators
					for (int j = 0; j < linkTerminators.length; j++) {
						if (curr == linkTerminators[j]) {
							terminatorIndex--;
							terminated = true;
							break;
						}
					}

					if (terminated) {
						break;
					}
				}

				// The next search continues at the end of this link
				lastIdx = terminatorIndex;

				// Calculate link length
				int linkLength = terminatorIndex - startIndex;

				// Check for length
				if (terminatorIndex != -1 && linkLength >= 3) {
					// check for dot
					int dotIdx = lcText.indexOf('.', startIndex);
					if ((dotIdx > startIndex)
							&& (dotIdx < (terminatorIndex - 1))) {
						switch (i) {
						case 1:
							if (terminatorIndex - startIndex >= wwwBuffer.length) {
								wwwBuffer[0] = 0;
								wwwBuffer[1] = 0;
								wwwBuffer[2] = 0;
								wwwBuffer[3] = 0;
								lcText.getChars(startIndex, startIndex
										+ wwwBuffer.length, wwwBuffer, 0);

								if ((wwwBuffer[0] == 'w')
										&& (wwwBuffer[1] == 'w')
										&& (wwwBuffer[2] == 'w')
										&& (wwwBuffer[3] == '.'))
									continue;
							}
							break;

						case 2:
							if ((prefixIdx - httpBuffer.length) >= 0) {
								httpBuffer[0] = 0;
								httpBuffer[1] = 0;
								httpBuffer[2] = 0;
								httpBuffer[3] = 0;
								httpBuffer[4] = 0;
								httpBuffer[5] = 0;
								httpBuffer[6] = 0;
								lcText.getChars(prefixIdx - httpBuffer.length,
										prefixIdx, httpBuffer, 0);

								if (((httpBuffer[0] == 'h')
										&& (httpBuffer[1] == 't')
										&& (httpBuffer[2] == 't')
										&& (httpBuffer[3] == 'p')
										&& (httpBuffer[4] == ':')
										&& (httpBuffer[5] == '/') && (httpBuffer[6] == '/'))) {
									continue;
								} else {
									// Only keep the match if a terminator
									// precedes it
									boolean addStuf = false;
									for (int j = 0; j < linkTerminators.length; j++) {
										char testchar = httpBuffer[6];
										if (testchar == linkTerminators[j]) {
											addStuf = true;
											break;
										}
									}
									if (!addStuf)
										continue;
								}

							}
							break;
						}

						// If a list doesn't yet exist, create it
						if (tlv == null) {
							tlv = new Vector(10);
						}

						tlv.addElement(new LinkSpan(prefixIdx,
								terminatorIndex, (byte) 0x0));
					}
				}
			}
		}

		return tlv;
	}

	public final boolean onKeyRelease (int keyCode, int gameAction) {
		if ((gameAction == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)
				&& MirroredGraphics.mirrorMode == 0 || gameAction == Canvas.RIGHT
				&& keyCode != Canvas.KEY_NUM6 && MirroredGraphics.mirrorMode == 1) {
			if (this.items.size() > 1 && this.selectedIndex > 0) {
				this.selectedIndex--;
				this.selected = this.items.elementAt(this.selectedIndex);
				ChatScreen.setSelectedIndex(ChatScreen.noSelection);
				removeNotices(selected, "OTHER");
				scrollReset = true;
				updateContentHeight();
				return true;
			}
			return false;
		} else if ((gameAction == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)
				&& MirroredGraphics.mirrorMode == 1 || gameAction == Canvas.RIGHT
				&& keyCode != Canvas.KEY_NUM6 && MirroredGraphics.mirrorMode == 0) {
			if (this.items.size() > 1 && this.selectedIndex < items.size() - 1) {
				this.selectedIndex++;
				this.selected = this.items.elementAt(this.selectedIndex);
				ChatScreen.setSelectedIndex(ChatScreen.noSelection);
				removeNotices(selected, "OTHER");
				scrollReset = true;
				updateContentHeight();
				return true;
			}
			return false;
		} else if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
			int offset = this.scrollY;
			if (offset > 0) {
				int step = StringTable.getLineGap();
				if (step == 0) {
					step = metaFont.getHeight();
				}
				if (step > offset) {
					step = offset;
				}
				this.scrollY -= step;
				if (this.scrollY > contentHeight)
					this.scrollY -= rowHeight;
			}

		} else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
			int remaining = (this.fullHeight - this.scrollY - linesHeight());
			if (remaining > 0) {
				int step = StringTable.getLineGap();
				if (step == 0) {
					step = metaFont.getHeight();
				}
				if (step > remaining) {
					step = remaining;
				}
				this.scrollY += step;
			}
		} else {
			return false;
		}
		return true;

	}

	public final boolean onPointerPress (int x, int y) {
		pointerY = y;
		if (this.fullHeight > this.screen.getViewHeight()) {
			dragScroller.beginDrag(y);
		}

		if (upperZone.contains(x, y)) {
			touchZone = 1;
			if (tabs == null || !tabs.onPointerPress(x, y))
				return false;
		} else if (lowerZone.contains(x, y)) {
			touchZone = 2;
		} else {
			return false;
		}
		return true;
	}

	public final boolean onPointerDrag (int x, int y) {
		if (!upperZone.contains(x, y)) {
			if (itemRows != null) {
				BaseScreen menuScreen = App.currentScreen();
				final int bottom = BaseScreen.getScreenHeight()
						- menuScreen.getSoftKeyBarHeight(), top = menuScreen
						.getContentTop();
				BaseScreen.getScreenWidth();
				BaseScreen.getScrollBarWidth();
				if (menuScreen.getTopType() == 0)
					this.measureRow(true);
				if (y > top && y < bottom && this.fullHeight > this.screen.getViewHeight()) {
					dragScroller.updateDrag(y);
					if (this.scrollY > 0
							&& this.scrollY < this.contentHeight
									+ BaseScreen.getScreenHeight()
							|| this.scrollY == 0 && dragScroller.velocity < 0
							|| this.scrollY == (this.contentHeight + BaseScreen
									.getScreenHeight())
							&& dragScroller.velocity > 0) {
						this.scrollY = TextUtil
								.clampInt(
										this.scrollY
												- (int) dragScroller.velocity,
										0, this.contentHeight);
						App.repaint();
						touchZone = -1;
					}
				}
			}
		} else if (tabs != null) {
			if (tabs.onPointerDrag(x, y)) {
				return true;
			}
		}
		return false;
	}

	public final boolean onPointerRelease (int x, int y) {
		App.currentScreen();
		// Adjust scroll

		if ((this.fullHeight > this.screen.getViewHeight())
				&& (((this.scrollY > 0) && (this.scrollY < (this.contentHeight + BaseScreen
						.getScreenHeight())))
						|| ((this.scrollY == 0) && (dragScroller.velocity < 0)) || ((this.scrollY == (this.contentHeight + BaseScreen
						.getScreenHeight())) && (dragScroller.velocity > 0)))) {
			if (dragScroller.speed() >= 10)
				dragScroller.kick();
		}

		if (upperZone.contains(x, y) && touchZone == 1) {
			if (tabs != null) {
				if (tabs.onPointerRelease(x, y)) {

					// Check whether the selected dialog changed since the last
					// round
					final int len = tabs.selectedIndex;
					if (len >= 0) {
						if (this.selectedIndex != len)
							scrollReset = true;

						this.selectedIndex = len;
						this.selected = items.elementAt(this.selectedIndex);
						BaseScreen menuScreen2 = App
								.currentScreen();
						menuScreen2.onDialogSwitched();
						ChatScreen.setSelectedIndex(ChatScreen.noSelection);
						updateContentHeight();
						App.getPopupManager();
						App.repaint();
					}
					return true;
				}
			}
		} else if (lowerZone.contains(x, y) && touchZone == 2) {
			final ChatScreen dialogScreen = (ChatScreen) screen;
			y += Math.abs(scrollY);
			final int count = this.currentItems().size();
			for (int i = 0; i < count; i++) {
				final ChatLink item = getEntry(i);
				boolean contains = item.x <= x && item.y <= y
						&& item.x + item.width >= x
						&& item.y + item.height >= y;
				if (!contains) {
					if (item.items != null) {
						final int size = item.items.size();
						for (int j = 0; j < size; j++) {
							final int bounds[] = (int[]) item.items
									.elementAt(j);
							if (bounds[0] <= x && bounds[1] <= y
									&& (bounds[0] + bounds[2]) >= x
									&& (bounds[1] + bounds[3]) >= y) {
								contains = true;
								break;
							}
						}
					}
				}

				if (contains) {
					if (dialogScreen.getSelectedIndex() == i) {
						if (dialogScreen.getSelectedIndex() >= 0
								&& dialogScreen.getSelectedIndex() < this
										.currentItems().size()) {
							App
									.getPopupManager()
									.showPopup(
											92,
											null,
											StringTable
													.getString((short) 774),
											dialogScreen);
							return true;
						} else {
							return true;
						}
					}

					ChatScreen.setSelectedIndex(i);
					App.getPopupManager();
					App.repaint();
					return true;
				}
			}

			// Nothing was hit: clear the selection
			ChatScreen.setSelectedIndex(ChatScreen.noSelection);
			App.getPopupManager();
			App.repaint();
			((ChatScreen) screen).showLeaveDialog();

			return true;
		} else {
			// Didn't fall into either area
			return false;
		}

		return false;

	}

	public final void paintRows (MirroredGraphics g) {

		final int h = baseFont.getHeight(), headerHeight = metaFont.getHeight();
		int lineH, y, x;
		final int width = BaseScreen.getScreenWidth(), screenHeight = BaseScreen
				.getScreenHeight(), topBarHeight = screen.getSoftKeyBarHeight();
		int clipTop = originY + rowHeight, lastBoundsIndex = -1, clipBottom = originY + itemHeight;
		int coord1 = 6724044;
		int coord2 = 3368601;
		if (items.size() > 0) {
			tabs.setItems(g, items, selectedIndex, originX, originY);

			// Initialize graphics context for the items to be rendered into
			g.setClip(0, screen.getContentTop() + rowHeight, width, screenHeight
					- topBarHeight);

			// End a running drag once the screen was touched
			if (this.screen.isTouched()) {
				dragScroller.endDrag();
				this.screen.clearInteracted();
			}
			if (fullHeight > linesHeight()) {
				scrollY = TextUtil.clampInt(scrollY - dragScroller.step(),
						0, contentHeight);
				y = -scrollY + rowHeight + 2;
				if ((this.scrollY == 0 || this.scrollY == this.contentHeight)
						&& dragScroller.scrolling) {
					dragScroller.endDrag();
				}
				if (this.scrollY != this.contentHeight)
					y += this.screen.getContentTop();
				else {
					this.scrollY += this.screen.getContentTop();
				}
			} else {
				this.scrollY = 0;
				y = originY + rowHeight + 2 + this.scrollY;
			}
			// re-localize the in-chat messages
			if (Resources.localeApplied && itemRows != null) {
				for (int z = 0; z < itemRows.size(); z++) {
					Vector items = (Vector) itemRows.elementAt(z);
					for (int i = 0; i < items.size(); i++) {
						StringTable table = (StringTable) items.elementAt(i);
						if (table.linkable && table.text != null) {
							int startIndex = table.text.indexOf(HEAD) + HEAD.length() - 1;
							int endIndex = table.text.indexOf(NAME_END,
									startIndex);
							if (endIndex != -1 && startIndex != -1) {
								table.text = table.text.substring(0,
										startIndex + 1)
										+ StringTable.getString((short) 555)
										+ table.text.substring(endIndex,
												table.text.length());
								items.setElementAt(table, i);
							}
						}
					}
					itemRows.setElementAt(items, z);
				}
				Resources.localeApplied = false;
			}
			final Vector items = (Vector) this.itemRows
					.elementAt(this.selectedIndex);
			boolean active;
			if (selected instanceof com.chat.roster.Contact) {
				com.chat.roster.Contact contact = (com.chat.roster.Contact) selected;
				contact.setSubscribed(false);
				if (contact.getState() == 5 && !contact.isKnownProtocol())
					active = false;
				else
					active = true;

				coord1 = this.actionBar.colorFor(this.selectedIndex, ((com.chat.roster.Contact) selected).getDisplayName(), true);
				coord2 = this.actionBar.colorFor(this.selectedIndex, ((com.chat.roster.Contact) selected).getDisplayName(), false);
			} else {
				if (selected instanceof RoomEntry) {
					RoomEntry contact = (RoomEntry) selected;
					contact.visible = false;
				}
				if (selected instanceof ContactBase) {
					ContactBase contact = (ContactBase) selected;
					contact.selected = false;
				}
				active = true;
			}
			int rightInset = 0;
			if (topBarHeight > 0)
				rightInset = 1;
			lineH = measureRow(true);
			int lastLinkIndex = -1;
			for (int i = 0, size = items.size(); i < size; i++) {
				StringTable diagLine = (StringTable) items.elementAt(i);
				final String text = diagLine.text;
				final int lineHeight = (!isSystemLine(text)) ? lineH : collapsedHeight;

				if ((y + lineHeight) > (originY + rowHeight + 3)
						&& y < originY + (itemHeight)) {
					// Check for a special line
					if (text != null && text.startsWith(HEAD)) {
						final int end = text.indexOf(NAME_END, 1);
						final int startLabels = (end + 7);
						String ID = text.substring(6, end);
						String timeBuffer = text.substring(startLabels,
								startLabels + 5);
						if (!ID.equals(StringTable
								.getString((short) 555))) {
							g.setColor(6724044);
							if (!(selected instanceof com.chat.roster.Contact)) {
								coord1 = this.actionBar.colorFor(this.selectedIndex, ID, true);
								coord2 = this.actionBar.colorFor(this.selectedIndex, ID, false);
							}
							Resources.drawGradient(g, 0, y, itemWidth - rightInset,
									headerHeight, coord1, coord2, true);
						} else
							Resources.drawGradient(g, 0, y, itemWidth - rightInset,
									headerHeight, 16672000, 13448192, true);
						if (active) {
							g.setColor(0xffffff);
						} else {
							g.setColor(0x777777);
						}
						g.setFont(metaFont);
						int timeLeft = itemWidth - 3 - rightInset - metaFont.stringWidth(timeBuffer);
						g.drawText(ContactsView
								.truncateText(this.metaFont, timeLeft - 3,
										ID), 2, y + metaFontHeight, Graphics.LEFT | Graphics.BASELINE);
						g.setFont(this.baseFont);
						g.drawText(timeBuffer, itemWidth - 3 - rightInset, y
								+ (baseFontHeight), Graphics.RIGHT
								| Graphics.BASELINE);
						Vector parts = diagLine.parts;
						if (parts != null) {
							final int imgY = y + (headerHeight >> 1), iy;
							ChatSession firstPart = (ChatSession) parts.elementAt(0);
							if (firstPart.prevChar != 1000) {
								Image img = StringTable.loadImage(firstPart);
								if (img != null) {
									img.getHeight();
									if (firstPart.kind == 4) {
										iy = imgY - (img.getHeight() >> 1);
										g.drawImage(img, timeLeft - 6 - img.getWidth(), iy, Graphics.LEFT | Graphics.TOP);
									}
								}
							}
						}

					} else if (text != null && text.startsWith(SYS)) {
						g.setColor(16765552);
						g.fillRect(0, y, itemWidth - rightInset, h);
						String displayBuffer = text.substring(text.indexOf(SEP,
								1) + 1);
						if (active) {
							g.setColor(0);
						} else {
							g.setColor(0x777777);
						}
						g.setFont(baseFont);
						g.drawText(displayBuffer, 2, y + (metaFontHeight),
								Graphics.LEFT | Graphics.BASELINE);
					} else {
						if (active) {
							g.setColor(0);
						} else {
							g.setColor(0x777777);
						}
						g.setFont(baseFont);
						Vector parts = diagLine.parts;
						if (parts != null) {
							x = 2; // innerX
							final int partCount = parts.size();
							for (int j2 = 0; j2 < partCount; j2++) {
								ChatSession part = (ChatSession) parts.elementAt(j2);
								if ((part.kind == 2)
										&& (part.contentType != null)) {
									Image img = StringTable.loadImage(part);
									if (img != null) {
										g.drawImage(img, x, y
												+ ((lineH - img.getHeight()) / 2)
												- 1, 0x14);
										x += img.getWidth();
									} else {
										x += StringTable.getEmptyIconWidth();
									}
								} else {
									Font curFont = this.baseFont;
									if (active) {
										g.setColor(0x000000);
									} else {
										g.setColor(0x777777);
									}
									boolean isLink = false;
									if ((part.kind == 3)
											&& (part.contentType != null)) {
										g.setColor(0xff);
										curFont = linkFont = getLinkFont();
										isLink = true;
									}
									g.setFont(curFont);
									final String partText = part.contentType;
									final int partVisual = y
											+ ((this.centerText) ? ((lineH - curFont
													.getHeight()) / 2) : 0);
									try {
										if (isLink
												&& (partVisual > clipTop
														- curFont.getHeight())
												&& (partVisual < clipBottom)) {
											final int width2 = curFont
													.stringWidth(partText), height = curFont
													.getHeight();

											final ChatLink submenu = getEntry(part.bits);
											if (lastLinkIndex != part.bits) {
												if (submenu.items == null)
													submenu.items = new Vector();
												else
													submenu.items
															.removeAllElements();

												lastLinkIndex = part.bits;
											}

											if (submenu.items == null)
												submenu.items = new Vector();

											submenu.items
													.addElement(new int[] {
															x,
															partVisual
																	+ Math
																			.abs(scrollY),
															width2,
															height });

											if (part.bits != lastBoundsIndex) {
												if (submenu.x == 0
														&& submenu.y == 0)
													submenu
															.setBounds(
																	x,
																	partVisual
																			+ Math
																					.abs(scrollY),
																	width2,
																	curFont
																			.getHeight());
												lastBoundsIndex = part.bits;
											}

											if (part.bits == ((ChatScreen) screen)
													.getSelectedIndex()) {
												g.fillRect(x,
														partVisual, curFont
																.stringWidth(partText),
														curFont.getHeight());
												g.setColor(0xffffff);
											}

										}
									} catch (Exception e) {

									}

									g.drawText(partText, x, partVisual,
											Graphics.LEFT | Graphics.TOP);

									x += curFont.stringWidth(partText);
									g.setFont(this.baseFont);
								}
							}

						} else {
							final int textY = y
									+ ((this.centerText) ? ((lineH - h) / 2) : 0);
							g.drawText(text, 2, textY, Graphics.LEFT
									| Graphics.TOP);
						}
					}
				}

				y += lineHeight;
			}
		}
		g.setClip(0, 0, width, screenHeight);
	}

	public final void wrapRows () {
		int firstRow;
		for (int i = 0; i < itemRows.size(); i++) {
			Vector partList = null;
			final Vector curRows = (Vector) itemRows.elementAt(i);
			firstRow = -1;
			StringBuffer lastLinkSB = null;
			for (int j = 0; j <= curRows.size(); j++) {
				StringTable curRow = null;
				if (j < curRows.size()) {
					curRow = (StringTable) curRows.elementAt(j);
				}
				if (j < curRows.size()
						&& (curRow.text == null
								|| curRow.text.indexOf(HEAD) == -1
								&& curRow.text.indexOf(SYS) == -1 && curRow.text
								.indexOf(SEP) == -1)) {
					// Save the first row
					if (firstRow == -1) {
						firstRow = j;
					}
					if (curRow.text == null) {
						if (partList == null)
							partList = new Vector();

						final Vector parts = curRow.parts;
						for (int k2 = 0; k2 < parts.size(); k2++) {
							final ChatSession part = (ChatSession) parts
									.elementAt(k2);
							if (partList.size() != 0
									&& (part.kind != 2 || part.prevChar == -1)) {
								if (partList.size() != 0
										&& (part.kind != 2 || part.prevChar == -1)
										&& part.kind != 3) {
									// Combine any successive
									// sequences of
									// tokens
									ChatSession last = (ChatSession) partList.lastElement();
									switch (last.kind) {
									case 1:
										final StringBuffer sb = new StringBuffer(last.contentType);
										if (part.contentType != null) {
											sb.append(" ");
											sb.append(part.contentType);
										}
										last.contentType = sb.toString();
										break;

									case 3:
									case 2:
										partList.addElement(part);
										break;
									}
								} else {
									// Links are added as they are
									partList.addElement(part);
								}
							} else {
								// First part, or an image: add as it is
								partList.addElement(part);
							}
						}
					} else {
						if (lastLinkSB == null) {
							lastLinkSB = new StringBuffer();
						}

						if (lastLinkSB.length() > 0)
							lastLinkSB.append(" ");

						lastLinkSB.append(curRow.text);
					}
				} else {
					// Wrap what was collected so far
					if ((lastLinkSB != null && lastLinkSB.length() > 0)
							|| (partList != null && partList.size() > 0)) {
						StringTable[] wrapped;
						if ((partList != null) && (partList.size() > 0)) {
							StringTable row = new StringTable(partList);
							wrapped = row.layoutParts(baseFont, getLinkFont(),
									wrapWidth);
						} else {
							// wrap normal text
							String actualText = lastLinkSB.toString();
							String[] wordWrapped = ContactsView.wrapText(
									actualText, baseFont, wrapWidth, wrapWidth,
									true);
							wrapped = new StringTable[wordWrapped.length];
							for (int i2 = 0; i2 < wordWrapped.length; i2++) {
								wrapped[i2] = new StringTable(wordWrapped[i2],
										false, false);
							}
						}

						if (wrapped.length > 1) {
							// Remove from firstRow to j
							for (int k = firstRow; k < j; k++) {
								curRows.removeElementAt(firstRow);
							}

							for (int k = wrapped.length - 1; k >= 0; k--) {
								curRows.insertElementAt(wrapped[k], firstRow);
							}
						}
						j = firstRow + (wrapped.length - 1);

						partList = null;
						lastLinkSB = null;
						firstRow = -1;
					}

					System.gc();
				}
			}
		}
	}

	/**
	 * Add a new message line.
	 */
	private void addMessageInternal (Object item, String who, String text,
			String link, String id) {
		String wholine = null;
		if (item != null) {
			wholine = who;
			addItem(item);
		}
		if (text.length() > 0) {
			StringBuffer columnText = new StringBuffer(100);
			columnText.append(HEAD);
			columnText.append((wholine == null) ? StringTable
					.getString((short) 555) : wholine);
			columnText.append(NAME_END);
			columnText.append(TIME);
			columnText.append(TextUtil.formatTime(System
					.currentTimeMillis()));
			columnText.append(TIME_END);
			int itemIndex = -1;

			if (item == null) {
				itemIndex = this.selectedIndex;
			} else {
				itemIndex = indexOfItem(item);
			}

			boolean fetchIcons = false;
			if (item != null) {
				fetchIcons = false;
			} else {
				fetchIcons = true;
			}

			if (itemIndex != -1) {

				Vector rows = (Vector) itemRows.elementAt(itemIndex);

				if ((rows.size() + 1) > 50) {
					rows.removeElementAt(0);
				}

				StringTable headerLine = new StringTable(columnText.toString(),
						fetchIcons);
				rows.addElement(headerLine);
				App.getPopupManager();
				App.getChatMenu();
				Object current = ChatScreen.getCurrentItem();
				if (current instanceof com.chat.roster.Contact && fetchIcons) {
					com.chat.roster.Contact contact = (com.chat.roster.Contact) current;
					RosterItem listItem = contact.getRosterItem();
					if (listItem.isNimbuzzNetwork() && !listItem.isBot()) {
						headerLine.addPart(newPart(4,
								(String) StringTable.getTickIcon(((wholine == null) ? 1
										: 0)),
								0));
						if (!(wholine != null || id == null || contact
								.isConference()))
							TaskWatcher.getInstance().put(id, headerLine, this);
					}
				}

				// wrap this line based on system fonts
				StringTable[] wrapped;
				StringTable messageLine = StringTable.createMessage(text,
						itemIndex);
				if (messageLine.kind == 2) {
					wrapped = messageLine.layoutParts(baseFont, getLinkFont(),
							wrapWidth);
				} else {
					String[] wordWrapped = ContactsView.wrapText(
							messageLine.text, baseFont, wrapWidth, wrapWidth,
							true);
					wrapped = new StringTable[wordWrapped.length];
					for (int i2 = 0; i2 < wordWrapped.length; i2++) {
						wrapped[i2] = new StringTable(wordWrapped[i2], false,
								false);
					}
				}

				for (int i2 = 0; i2 < wrapped.length; i2++) {
					StringTable line = wrapped[i2];
					for (int j2 = 0; line.parts != null
							&& j2 < line.parts.size(); j2++) {
						final ChatSession part = (ChatSession) line.parts
								.elementAt(j2);
						if (part.kind == 3) {
							final ChatLink submenu = (ChatLink) rowsOf(items.elementAt(itemIndex)).elementAt(part.bits);
							submenu.selectedIndex++;
						}
					}
				}
				// Take the maximum line limit into account
				while (((rows.size() + wrapped.length) > 50) && (rows.size() > 1)) {
					rows.removeElementAt(0);
				}
				int tmp = 0;
				if (wrapped.length > 49) {
					tmp = wrapped.length - 49;
				}
				for (int i2 = tmp; i2 < wrapped.length; i2++) {
					rows.addElement(wrapped[i2]);
				}
				if (item != null) {
					if (indexOfItem(item) != selectedIndex
							&& !(item instanceof RoomEntry)) {
						appendWrapped(selected, "OTHER", StringTable.formatString(
								(short) 163, wholine));
					}
				}

				updateContentHeight();
				scrollReset = true;
				App.getPopupManager();
				App.repaint();
			}
		}
	}

	/**
	 * Append a given simple text row
	 */
	public final int appendWrapped (Object item, String who, String text) {
		int itemIndex = indexOfItem(item);
		if (itemIndex >= 0) {
			int offsetY = 0;
			// Get the rows
			Vector rows = (Vector) itemRows.elementAt(itemIndex);
			String[] lines = ContactsView.wrapText(text, metaFont,
					itemWidth - 4, itemWidth - 4, true);

			// Loop through and delete from the top
			while ((rows.size() + lines.length) > 50) {
				StringTable cur = (StringTable) rows.elementAt(0);
				if (!isSystemLine(cur.text)) {
					offsetY += measureRow(true);
				} else {
					offsetY += measureRow(false);
				}
				int thisID = -2;
				if (cur.parts != null) {
					for (int i = 0; i < cur.parts.size(); i++) {
						ChatSession curPart = (ChatSession) cur.parts
								.elementAt(i);
						if (curPart.kind == 3
								&& curPart.bits != thisID) {
							thisID = curPart.bits;
							ChatLink item2 = (ChatLink) rowsOf(items.elementAt(itemIndex)).elementAt(curPart.bits);
							if (item2.enabled == false) {
								item2.enabled = true;
								ChatScreen.noSelection++;
							}
						}
					}
				}
				rows.removeElementAt(0);
			}

			// Adjust links
			Vector linkItems = currentItems();
			for (int i = 0; i < linkItems.size(); i++) {
				ChatLink menuItem = getEntry(i);
				menuItem.setBounds(menuItem.x, menuItem.y - offsetY,
						menuItem.width, menuItem.height);
			}
			ChatScreen.selectedIndex=linkItems.size();
			ChatScreen.sizeCached = false;
			ChatScreen.navigating = false;

			// Append the new lines
			for (int i = 0; i < lines.length; i++) {
				rows.addElement(new StringTable(new StringBuffer().append(SYS).append(who).append(
						SEP).append(lines[i]).toString(), false,
						false));
			}

			updateContentHeight();
			App.getPopupManager();
			App.repaint();
			return lines.length;
		}
		return 0;
	}

	public final void rebuild () {
		if (selectedIndex >= 0 && selectedIndex < itemRows.size())
			updateContentHeight();
	}

	public final boolean containsItem (Object item) {
		return indexOfItem(item) != -1;
	}

	public static void clearSelection () { requestScrollReset(); }

	public static void removeMember (Object chatItem, RosterItem item) { removeGroupMember(chatItem, item); }

	public static void addMember (RosterGroup chatItem, RosterItem item) { addGroupMember(chatItem, item); }

	public final void resetLayout () { layout(); layout(screen); }

	public final void refreshLayout () { fitWidth(); }

	public final void reload () { wrapRows(); }

	public final void reset () { restoreState(); }

	/** The view is its chat's rows (a ScreenItem paints the smiley grid). */
	public final void paint (MirroredGraphics g) { paintRows(g); }

	/** A part of a chat line: 1 text, 2 icon, 3 link (bits = its place in the chat's links), 4 delivery tick. */
	static ChatSession newPart (int kind, String text, int bits) {
		final ChatSession part = new ChatSession(kind, text, null, bits);
		part.kind = kind;
		part.contentType = text;
		part.bits = bits;
		return part;
	}
}
