/*
 * Runs a settings screen whose pages are picked by a short state code. Each state decides which
 * items onLayoutChanged builds, which soft-key labels onMenuRefresh sets, and how onSelectKey,
 * onClearKey, onOptionKey and onCommand react. The pages are the phone number and network form,
 * the network list, the list of linked account services with its login form, the e-mail form and
 * the main settings menu. Before each server request the screen registers itself as the connection
 * listener and shows a waiting dialog; handleResponse then closes the dialog, stores the result,
 * switches state and calls reset. A static stack of states lets pages such as the network list
 * return to the page that opened them, and obtain empties it on each entry.
 */
package unnamed;

import com.b.AppMidlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Settings and account linking screen.
 * The content that is built and the handling of keys and commands depend on the current state.
 */
public final class SettingsScreen extends BaseScreen implements PromptListener, EventListener
{

	// Set while the notice above the phone settings is shown; swaps the footer text once
	private static boolean noticeShown;
	/**
	 * States saved for a later return, stored as decimal strings; pushState appends and popState
	 * takes the last one, so returns happen in reverse order of entry.
	 */
	private static Vector  stateStack = new Vector(1);

	/**
	 * The one shared screen. obtain creates or reuses it, dropInstance clears it, and the static
	 * getState and serviceChanged reach it through this field.
	 */
	private static SettingsScreen instance = null;
	/**
	 * Action ids of the main menu rows in state 7, stored as strings in row order. Rows are left
	 * out on some devices, so a row's position is not its id; onClearKey maps focusedIndex through
	 * this vector.
	 */
	private Vector        menuItemIds  = null;

	/**
	 * Network name field. buildPhoneSettings creates it once and reuses it, so text typed in it
	 * stays across rebuilds unless a saved or stored label replaces it.
	 */
	private TextInputField inputOperator = null;

	private TextInputField inputUserName = null;

	private TextInputField inputPassword = null;

	private TextInputField inputSmsNumber = null;

	private TextInputField inputEmail = null;

	/**
	 * The network list shown in state 6. It is one item holding every entry, which is why the
	 * scroll overrides read from it.
	 */
	private CheckList        operatorList    = null;
	/**
	 * Quick network choices built by buildPhoneSettings; an option stays unbuilt when its label
	 * text is "-". The last one, for all other networks, is built on every call.
	 */
	private CheckItem    operatorOption1      = null;
	private CheckItem    operatorOption2      = null;
	private CheckItem    operatorOption3      = null;
	private CheckItem    otherOperatorOption    = null;
	/**
	 * Network keys paired with the three quick options. They are read from the string table on
	 * each build, even when the option itself is not offered.
	 */
	private String        operatorKey1     = null;
	private String        operatorKey2     = null;
	private String        operatorKey3   = null;
	/**
	 * Parallel vectors filled from the service list response. Entry i of the state 6 list has
	 * label i and key i.
	 */
	private Vector        operatorLabels  = null;
	private Vector        operatorKeys       = null;
	/**
	 * The network key sent when the phone settings are saved, with the label that goes with it.
	 */
	private String        operatorKey;
	private String        operatorLabel;
	/**
	 * Keys of the services listed in states 3 and 4, indexed by the focused row.
	 */
	private Vector        serviceKeys    = null;
	/**
	 * The service being linked or removed. Gateway callbacks act only when their key equals this
	 * one.
	 */
	private String        pendingServiceKey = null;
	private String        serviceDisplayName = null;
	private String        selectedServiceKey = null;
	/**
	 * Values carried across a trip to the network list and back. buildPhoneSettings prefers them
	 * over the profile, and onLayoutChanged clears them after one build.
	 */
	private String        savedSmsNumber = null;
	private String        savedOperatorLabel = null;
	private String        savedOperatorKey = null;
	/**
	 * An e-mail address that failed the address check, kept so the rebuilt form shows it again; it
	 * is cleared after that build.
	 */
	private String        rejectedEmail = null;
	/**
	 * Whether the quick network options are open. While they are open, scrolling is off and the
	 * fields are not pinned.
	 */
	private boolean        operatorOptionsShown   = false;
	/**
	 * Row that was focused in the service list, restored by the next build of states 3 or 4 if
	 * that row still exists.
	 */
	private int         pendingPositionIndex = -1;
	/**
	 * Set only when the user starts an update check from the menu, so an answer without an update
	 * is reported only then.
	 */
	private boolean        checkingUpdate  = false;
	/**
	 * These flags make a link or removal success message appear once. They also let onCommand
	 * leave the login form in states 9 and 10 only after one of them is set.
	 */
	private boolean        serviceAdded       = false;
	private boolean        serviceRemoved      = false;
	/**
	 * Argument passed to obtain. States 9, 10 and 15 take it as the service key.
	 */
	private Object        extra = null;
	// The phone settings request waiting for its answer, and whether it stores them
	private ScreenArea  phoneRequest = null;
	/**
	 * True when the pending request stores settings, false when it only reads them;
	 * onPhoneSettings chooses the next page by it.
	 */
	private boolean       phoneSaving = false;

	/**
	 * Current page code, or -1 before any state is set.
	 */
	private short           currentState          = -1;

	// State of the shared instance, or -1 when none exists
	public static short getState()
	{
		if (instance != null)
		{
			return instance.currentState;
		}
		return -1;
	}

	// A network's gateway said its account is now linked (true) or removed (false)
	public static void serviceChanged(String serviceKey, boolean linked)
	{
		// Ignored when no screen exists. The handlers filter further by state and by the pending
		// service key.
		if (instance != null)
		{
			if (linked)
			{
				instance.onServiceAdded(serviceKey);
			}
			else
			{
				instance.onServiceRemoved(serviceKey);
			}
		}
	}

	/**
	 * Returns -1 when the stack is empty or the top entry does not parse. Example: with entries
	 * "7","4" it returns 4 and leaves "7".
	 */
	private static short popState()
	{
		short result;
		result = -1;
		try
		{
			int top = stateStack.size() - 1;
			if (top >= 0)
			{
				// The entry is removed only after it parses, so a parse failure leaves it in place
				// and yields -1.
				result = (short) Integer.parseInt(stateStack.elementAt(top).toString());
				stateStack.removeElementAt(top);
			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Obtains the singleton SettingsScreen instance configured for the given state.
	 * @param newState   the target state
	 * @param extra     optional argument (e.g. service key)
	 * @return          the configured SettingsScreen instance
	 */
	public static SettingsScreen obtain(short newState, Object extra)
	{
		// Old return states are dropped on each entry, so a freshly opened page can't return to
		// pages left from an earlier visit. The state is only assigned here; content is not built.
		stateStack.removeAllElements();
		if (instance == null)
		{
			instance = new SettingsScreen(newState);
		}
		else
		{
			instance.currentState = newState;
		}
		// Set on each call, even to null, so a previous argument does not carry over.
		instance.extra = extra;
		return instance;
	}

	/**
	 * Painting, packets, pointer, key and touch events do nothing here; the three event hooks
	 * below return false for every event.
	 */
	public final void paintContent(MirroredGraphics g)
	{
	}

	public final void handlePacket(XmlElement event)
	{
	}

	public final boolean handlePointer(int x, int y)
	{
		return false;
	}

	public final boolean handleKeyUp(int keyCode, int action)
	{
		return false;
	}

	public final boolean handleKeyDown(int keyCode, int action)
	{
		return false;
	}

	public final boolean handleTouch(int x, int y)
	{
		return false;
	}

	/**
	 * Private so that obtain is the only way to create the screen.
	 */
	private SettingsScreen(short state)
	{
		this.currentState = state;
	}

	/**
	 * -1 is never stored, so -1 from popState can only mean an empty stack or a bad entry.
	 */
	private static void pushState(int nextState)
	{
		if (nextState != -1)
		{
			stateStack.addElement(String.valueOf(nextState));
		}
	}

	// Drops the shared instance
	public static void dropInstance()
	{
		instance = null;
	}

	public final int getScrollOffset()
	{
		// In state 6 the list item scrolls itself, so its own offset and height are reported.
		// Without the list both values are 0.
		switch (currentState)
		{
			case 6:
				if (operatorList != null)
				{
					return operatorList.getScrollY();
				}
				return 0;

			default:
				return super.getScrollOffset();
		}
	}

	public final int getContentLength()
	{
		switch (currentState)
		{
			case 6:
				if (operatorList != null)
				{
					return operatorList.getFullHeight();
				}
				return 0;

			default:
				return super.getContentLength();
		}
	}

	/**
	 * Sets the soft key labels for the current state.
	 */
	public final void onMenuRefresh()
	{
		// States not listed here, such as 8 or 11 to 14, keep whatever labels were set before.
		switch (currentState)
		{
			case 1:
				setLeftLabel(StringTable.get((short) 42));
				setRightLabel(StringTable.get((short) 59));
				return;

			case 2:
				setLeftLabel(StringTable.get((short) 42));
				setRightLabel(StringTable.get((short) 6));
				return;

			case 3:
				setLeftLabel(null);
				setRightLabel(StringTable.get((short) 20));
				break;

			case 4:
			case 7:
				setLeftLabel(null);
				setRightLabel(StringTable.get((short) 6));
				return;

			case 5:
			case 6:
			case 9:
			case 10:
			case 15:
			case 17:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
				setLeftLabel(StringTable.get((short) 42));
				setRightLabel(StringTable.get((short) 8));
				return;

			case 13:
			case 14:
				setLeftLabel(StringTable.get((short) 68));
				setRightLabel(StringTable.get((short) 41));
				return;

			default:
				break;
		}
	}

	private void updateSelectable()
	{
		// Rows can take focus in states 1 to 10, 15, 17 and 31; every other state, including 11 to
		// 14 and 32 to 36, turns this off.
		switch (currentState)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 15:
			case 17:
			case 31:
				selectable = true;
				return;

			default:
				selectable = false;
				return;
		}
	}

	public final void onServiceAdded(String serviceKey)
	{
		switch (currentState)
		{
			case 9:
			case 10:
			case 15:
				// Needs a login state, a matching key and no earlier success. The service name
				// fills both format arguments. When the message closes, onCommand sees
				// serviceAdded and leaves the form.
				if (pendingServiceKey != null && pendingServiceKey.equals(serviceKey) && !serviceAdded)
				{
					serviceAdded = true;
					String[] args = new String[2];
					args[0] = Resources.getDisplayName(serviceKey);
					args[1] = args[0];
					String label = StringTable.format((short) 469, args);
					app.showMessage(3, null, label, this);
				}
				break;

			default:
				break;
		}
	}

	public final void onServiceUpdated(String serviceKey)
	{
		switch (currentState)
		{
			case 9:
			case 10:
			case 15:
				// Unlike onServiceAdded this does not test serviceAdded, so each update for the
				// pending key shows the message again.
				if (pendingServiceKey != null && pendingServiceKey.equals(serviceKey))
				{
					serviceAdded = true;
					String[] args = new String[2];
					args[0] = Resources.getDisplayName(serviceKey);
					args[1] = args[0];
					String label = StringTable.format((short) 469, args);
					app.showMessage(3, null, label, this);
				}
				break;

			default:
				break;
		}
	}

	public final void onServiceRemoved(String serviceKey)
	{
		switch (currentState)
		{
			case 11:
			case 12:
				// Taking the key out of the linked table lets the rebuilt list show the service
				// without its linked marker.
				if (pendingServiceKey != null && pendingServiceKey.equals(serviceKey) && !serviceRemoved)
				{
					serviceRemoved = true;
					StringTable.linkedServices().remove(pendingServiceKey);
					String label = StringTable.format((short) 458, serviceDisplayName);
					app.showMessage(3, null, label, this);
				}
				break;

			default:
				break;
		}
	}

	public final void showServiceUnavailable()
	{
		app.showMessage(3, null, StringTable.get((short) 647), this);
	}

	public final void showRequestFailed()
	{
		app.showMessage(3, null, StringTable.get((short) 456), this);
	}

	/**
	 * Flips the quick options open or closed, applies that to the items and repaints.
	 */
	public final void toggleOperatorOptions()
	{
		operatorOptionsShown = !operatorOptionsShown;
		applyOperatorOptions();
		App.refreshScreen();
	}

	/**
	 * Shows or hides the operator options.
	 */
	private void applyOperatorOptions()
	{
		// Scrolling is locked while the options are open, and the fields are pinned only while
		// they are closed.
		scrollEnabled = !operatorOptionsShown;
		if (operatorOption1 != null)
		{
			operatorOption1.visible = operatorOptionsShown;
		}
		if (operatorOption2 != null)
		{
			operatorOption2.visible = operatorOptionsShown;
		}
		if (operatorOption3 != null)
		{
			operatorOption3.visible = operatorOptionsShown;
		}
		if (otherOperatorOption != null)
		{
			otherOperatorOption.visible = operatorOptionsShown;
		}
		// inputSmsNumber is used without a null check, so this method must run only after
		// buildPhoneSettings has built the form.
		inputSmsNumber.setFixedPosition(!operatorOptionsShown);
		if (inputEmail != null)
		{
			inputEmail.setFixedPosition(!operatorOptionsShown);
		}
		// On closing, focus goes back to the network field. States 1, 2 and 17 have it as item 0.
		// Other states put a notice item first, so for state 31 the field is item 1.
		if (!operatorOptionsShown)
		{
			int index;
			if (currentState != 1 && currentState != 17 && currentState != 2)
			{
				index = 1;
			}
			else
			{
				index = 0;
			}
			selectItem(index);
		}
	}

	/**
	 * Takes the service chosen in the list and returns to the previous state.
	 */
	private void selectOperatorFromList()
	{
		// With nothing chosen (-1), nothing happens. A choice is copied into the saved fields so
		// that buildPhoneSettings shows it after popState returns to the form.
		int index = operatorList.getSelectedIndex();
		if (index != -1)
		{
			operatorKey = (String) operatorKeys.elementAt(index);
			operatorLabel = (String) operatorLabels.elementAt(index);
			savedOperatorKey = operatorKey;
			savedOperatorLabel = operatorLabel;
			currentState = popState();
			reset();
		}
	}

	public final void onCancel(int type)
	{
		// Dialogs 47 and 48 are the already-linked notices from handleResponse, raised in states 4
		// and 3. Cancelling one returns to that list.
		app.closeDialog();

		if (type == 47)
		{
			currentState = 4;
			reset();
			return;
		}

		if (type == 48)
		{
			currentState = 3;
			reset();
		}
		else if (type == 1)
		{
			StringTable.getServerConnection().setListener((EventListener) null);
			return;
		}
	}

	public final void onTimeout(int dialogId)
	{
		app.closeDialog();
		// A link or removal that timed out returns to the list it started from: 9 and 11 go back
		// to state 3, 10 and 12 go back to state 4.
		switch (currentState)
		{
			case 9:
			case 11:
				currentState = 3;
				reset();
				return;

			case 10:
			case 12:
				currentState = 4;
				reset();
				break;

			default:
				break;
		}
	}

	public final void onOptionKey()
	{
		switch (currentState)
		{
			// From the first-run form the number and network are cleared. Then the user goes to
			// registration when the profile is not yet registered, or to the main screen, where
			// pending transactions resume.
			case 1:
				{
					StringTable.profile().phoneNumber = "";
					operatorKey = "";
					operatorLabel = "";
					if (!StringTable.profile().registered)
					{
						app.showRegistration();
						return;
					}
					app.showMainScreen();
					TransactionManager.getInstance().resume();
					return;
				}

			case 2:
			case 4:
			case 5:
				currentState = 7;
				reset();
				return;

			case 3:
			case 7:
				app.showMainScreen();
				return;

			// State 36 first cancels what is pending, then returns to the saved state like states
			// 6, 9 and 10. It stays on the page when no state was saved.
			case 36:
				app.cancelPending();
				// falls through
			case 6:
			case 9:
			case 10:
				{
					short previous = popState();
					if (previous != -1)
					{
						currentState = previous;
						reset();
						return;
					}
					break;
				}

			case 13:
				currentState = 4;
				reset();
				return;

			case 15:
				app.openContactScreen(2, null);
				return;

			case 17:
				app.showMainScreen();
				break;

			// Returns to the saved state, or to the main screen when the stack is empty.
			case 31:
				{
					short previous = popState();
					if (previous == -1)
					{
						app.showMainScreen();
						return;
					}
					currentState = previous;
					reset();
					return;
				}

			case 32:
				app.showScreen(11);
				return;

			case 34:
				app.showScreen(15);
				return;

			case 35:
				app.showScreen(14);
				return;

			default:
				break;
		}
	}

	/**
	 * Final step after the phone settings are stored, picked by state. States not listed do
	 * nothing.
	 */
	public final void finishRefresh()
	{
		switch (currentState)
		{
			case 1:
				{
					StringTable.setRegistrationSkipped(true);
					StringTable.saveSettings(false, false);
					if (!StringTable.profile().registered)
					{
						app.showRegistration();
						return;
					}
					app.showMainScreen();
					TransactionManager.getInstance().resume();
					return;
				}

			case 2:
				// State 2 only shows a message; type 78 is handled by onCommand, which then opens
				// the main menu.
				app.showMessage(78, null, StringTable.get((short) 427), this);
				break;

			case 17:
				App.applyOwnNumberPrefix();
				StringTable.saveSettings(true, true);
				StringTable.setRegistrationSkipped(false);
				return;

			case 31:
				// The profile values are copied into the settings before the popped state chooses
				// the SMS page. Popped state 7 means the user came from the main menu row, which
				// pushes 7 before entering state 31.
				StringTable.getSettings().phoneNumber = StringTable.profile().phoneNumber;
				StringTable.getSettings().smsVerified = StringTable.profile().smsVerified;
				switch (popState())
				{
					case 7:
						if (!StringTable.profile().pushSmsConfirmed)
						{
							app.showScreen(10);
							return;
						}
						app.showScreen(14);
						return;

					case 11:
					case 13:
					case 14:
						app.showScreen(11);
						return;

					default:
						if (StringTable.profile().pushSmsMode == 1)
						{
							app.showScreen(11);
							return;
						}
						return;
				}

			case 32:
			case 36:
				app.showScreen(11);
				return;

			case 33:
				if (currentState != 33 && currentState != 36 && currentState != 35)
				{
					break;
				}
				// In state 33, pushSmsMode 1 leads to screen 11; any other mode leads to screen
				// 10.
				if (StringTable.profile().pushSmsMode == 1)
				{
					app.showScreen(11);
					return;
				}
				app.showScreen(10);
				return;

			case 34:
			case 35:
				app.showScreen(10);
				return;

			default:
				break;
		}
	}

	/**
	 * The checks run in order. Example: number empty and network empty fails with 472. Network
	 * empty with number "5551234" also fails with 472. Number empty with a network set fails with
	 * 451, unless showError is true and a number is stored. Both filled passes.
	 */
	private boolean validateFields(boolean showError)
	{
		boolean valid = true;
		String operator;
		if (inputOperator != null)
		{
			operator = inputOperator.text.trim();
		}
		else
		{
			operator = "";
		}
		String smsNumber;
		if (inputSmsNumber != null)
		{
			smsNumber = inputSmsNumber.text.trim();
		}
		else
		{
			smsNumber = "";
		}

		// The text of string 753 counts as an empty number. buildPhoneSettings puts it in the
		// field when no number is known.
		if ((smsNumber.equals("") || smsNumber.equals(StringTable.get((short) 753)))
				&& operator.equals(""))
		{
			app.showMessage(74, null, StringTable.get((short) 472), this);
			valid = false;
		}

		if (valid && operator.equals("") && !smsNumber.equals("")
				&& !smsNumber.equals(StringTable.get((short) 753)))
		{
			valid = false;
			app.showMessage(74, null, StringTable.get((short) 472), this);
		}

		if (valid && (smsNumber.equals("") || smsNumber.equals(StringTable.get((short) 753)))
				&& !operator.equals(""))
		{
			valid = false;
			if (showError)
			{
				// With a number already stored, a set request with empty values is sent and true
				// is returned. The caller then sends nothing more, because the number field is
				// empty.
				String storedNumber = StringTable.profile().phoneNumber;
				if (storedNumber != null && !storedNumber.equals(""))
				{
					app.showDialog(1, null, null, StringTable.get((short) 470), this);
					ScreenArea request = new ScreenArea(false);
					request.silent = true;
					request.owner = this;
					phoneRequest = request;
					phoneSaving = true;
					StringTable.getServerConnection().setListener(this);
					App.sendPhoneRequest("set", "", null, "");
					valid = true;
				}
			}
			if (!valid)
			{
				app.showMessage(74, null, StringTable.get((short) 451), this);
			}
		}
		return valid;
	}

	public final void onDialogActivated(MenuPanel menuPanel)
	{
		// The ids come from the MenuPanel entries that onClearKey pushes from the main menu.
		switch (menuPanel.scroll)
		{
			case 1:
				{
					String number = StringTable.profile().phoneNumber;
					String label = StringTable.profile().networkLabel;
					// Known number and network open the form at once. Otherwise they are read
					// first with phoneSaving false, and onPhoneSettings opens state 2 when the
					// answer arrives.
					if (number != null && !number.equals("") && label != null && !label.equals(""))
					{
						currentState = 2;
						reset();
						return;
					}
					app.showDialog(1, null, null, StringTable.get((short) 299), this);
					ScreenArea request = new ScreenArea(false);
					request.silent = true;
					request.owner = this;
					phoneRequest = request;
					phoneSaving = false;
					StringTable.getServerConnection().setListener(this);
					App.sendPhoneRequest("get", null, null, null);
					return;
				}

			case 2:
				{
					// A known address opens the form at once. Otherwise it is fetched, and the
					// e-mail answer in handleResponse opens state 5.
					String email = StringTable.connectionSettings().emailAddress;
					if (email != null && !email.equals(""))
					{
						currentState = 5;
						reset();
						return;
					}
					app.showDialog(1, null, null, StringTable.get((short) 297), this);
					StringTable.getServerConnection().setListener(this);
					App.fetchEmail();
					return;
				}

			case 3:
				if (StringTable.settingsProfile == null)
				{
					app.fetchProfileForSettings(null, 6);
					return;
				}
				App.getInstance().openOwnProfile(10, StringTable.settingsProfile, 0);
				return;

			case 4:
				app.showDialog(7, null, null, StringTable.get((short) 607), this);
				return;

			case 5:
				app.showScreen(5);
				return;

			case 6:
				app.showSubScreen(3, 1);
				return;

			case 7:
				app.showScreen(1);
				break;

			case 8:
				app.showScreen(2);
				return;

			default:
				break;
		}
	}

	public final void handleResponse(IqElement elem, int type)
	{
		// Type 3 carries answers and type 4 carries errors. The answer checks run in order, and
		// the settings check applies only while a phone request is pending.
		switch (type)
		{
			case 3:
				if (App.isSettingsResponse(elem) && phoneRequest != null)
				{
					onPhoneSettings(elem);
					return;
				}
				// The current state is pushed before the network list opens, so choosing or
				// backing out returns to the form.
				if (App.isServiceListResponse(elem))
				{
					app.closeDialog();
					operatorLabels = new Vector(50);
					operatorKeys = new Vector(50);
					App.parseServiceList(elem, operatorLabels, operatorKeys, null);
					pushState(currentState);
					currentState = 6;
					reset();
					return;
				}
				if (App.isAccountResponse(elem))
				{
					switch (currentState)
					{
						case 3:
						case 4:
							// For an already linked account a notice with its user name is shown.
							// Dialog 48 is used from state 3 and 47 from state 4, and onCommand
							// and onCancel tell the two lists apart by it. No notice is shown when
							// the answer has no user name.
							if (App.isLinked(elem))
							{
								serviceDisplayName = Resources.getDisplayName(selectedServiceKey);
								String userName = App.getField(elem, "username");
								if (userName != null)
								{
									StringBuffer buffer = new StringBuffer(300);
									buffer.append(StringTable.format((short) 430, serviceDisplayName) + "\n\n");
									buffer.append(userName + "\n\n");
									buffer.append(StringTable.get((short) 478));
									StringTable.setLastService(selectedServiceKey);
									if (currentState != 3)
									{
										app.showDialog(47, null, null, buffer.toString(), this);
										return;
									}
									app.showDialog(48, null, null, buffer.toString(), this);
								}
								return;
							}
							// When not linked, the list state is pushed and the login form opens:
							// state 9 from list 3, state 10 from list 4.
							app.closeDialog();
							pushState(currentState);
							if (currentState == 3)
							{
								currentState = 9;
							}
							else
							{
								currentState = 10;
							}
							reset();
							return;

						case 9:
						case 10:
							// Status 4 during login reports failure with string 468; other
							// statuses wait for the gateway callback.
							if (elem.getStatus() == 4)
							{
								app.showMessage(3, null, StringTable.get((short) 468), this);
							}
							return;

						case 11:
						case 12:
							{
								String label;
								// Status 3 counts as removed and updates the linked table as
								// onServiceRemoved does; any other status shows string 459.
								if (elem.getStatus() == 3)
								{
									serviceRemoved = true;
									StringTable.linkedServices().remove(pendingServiceKey);
									label = StringTable.format((short) 458, serviceDisplayName);
								}
								else
								{
									label = StringTable.get((short) 459);
								}
								app.showMessage(3, null, label, this);
								return;
							}

						default:
							return;
					}
				}
				if (App.isEmailResponse(elem))
				{
					app.closeDialog();
					String email = App.getEmailAddress(elem);
					if (email == null)
					{
						email = "";
					}
					// A missing address is stored as "", so the form always gets a string.
					StringTable.connectionSettings().emailAddress = email;
					currentState = 5;
					reset();
					return;
				}
				if (App.isEmailSaved(elem))
				{
					if (currentState == 5)
					{
						app.showMessage(78, null, StringTable.get((short) 272), this);
					}
					return;
				}
				if (App.isSupportResponse(elem))
				{
					app.showMessage(3, null, StringTable.get((short) 783), this);
					return;
				}
				if (App.isUpdateResponse(elem))
				{
					String url = App.getUpdateUrl(elem);
					// No update link: the user is told only if they started the check.
					if (url == null)
					{
						if (checkingUpdate)
						{
							app.showDialog(78, null, null, StringTable.get((short) 369), this);
						}
						return;
					}
					String version = App.getUpdateVersion(elem);
					app.offerUpdate(url, version);
					return;
				}
				// Answers not matched above go to App.handleError, except global ones, which the
				// default listener takes.
				if (!App.isGlobalResponse(elem))
				{
					App.handleError(elem);
					return;
				}
				StringTable.defaultListener().handleResponse(elem, type);
				return;

			case 4:
				if (!App.isUpdateResponse(elem))
				{
					// Error code 5 gets string 388; every other code falls back to string 647.
					// Update errors get a dialog instead.
					String label = null;
					switch (App.getErrorCode(elem))
					{
						case 5:
							label = StringTable.get((short) 388);
							break;

						default:
							break;
					}
					if (label == null)
					{
						label = StringTable.get((short) 647);
					}
					app.showMessage(3, null, label, this);
					return;
				}
				app.showDialog(3, null, null, StringTable.get((short) 369), this);
				return;

			default:
				break;
		}
	}

	/**
	 * Takes the phone number and operator the server has (read or just stored); after storing, leaves the page.
	 */
	private void onPhoneSettings(IqElement elem)
	{
		app.closeDialog();
		// Missing elements become "", so the profile fields are never null after this. smsVerified
		// is true exactly when a number came back.
		phoneRequest = null;
		XmlElement query = elem.getChild("query");
		XmlElement number = query == null ? null : query.getChild("number");
		XmlElement operator = query == null ? null : query.getChild("operator");
		PhoneProfile profile = StringTable.profile();
		profile.phoneNumber = number == null || number.getText() == null ? "" : number.getText();
		profile.networkKey = operator == null ? "" : operator.getAttribute("key");
		profile.networkLabel = operator == null || operator.getText() == null ? "" : operator.getText();
		profile.smsVerified = profile.phoneNumber.length() > 0;
		StringTable.saveProfile();
		// A read opens the form in state 2. A store made from state 2 goes to the main menu. A
		// store from any other state goes through finishRefresh.
		if (!phoneSaving)
		{
			currentState = 2;
			reset();
			return;
		}
		if (currentState == 2)
		{
			currentState = 7;
			reset();
			return;
		}
		finishRefresh();
	}

	public final void onCommand(int command)
	{
		// Runs when a message or dialog closes with a command; the dialog is closed first in every
		// state.
		app.closeDialog();
		switch (currentState)
		{
			case 2:
			case 17:
			case 31:
			case 32:
			case 33:
			case 34:
			case 36:
				app.closeDialog();
				switch (command)
				{
					// Command 45 also marks registration as skipped and saves settings. Command 78
					// only returns to the menu. Any other command rebuilds the current form.
					case 45:
						currentState = 7;
						reset();
						StringTable.setRegistrationSkipped(true);
						StringTable.saveSettings(false, false);
						return;

					case 78:
						currentState = 7;
						reset();
						return;

					default:
						reset();
						return;
				}

			case 3:
			case 4:
				switch (command)
				{
					case 47:
					case 48:
						// Dialog 48 (from state 3) leads to removal state 11, and 47 (from state
						// 4) to state 12, so timeout and command 3 return to the right list.
						// serviceRemoved is cleared so that one success message can show.
						if (command != 47)
						{
							currentState = 11;
						}
						else
						{
							currentState = 12;
						}
						updateSelectable();
						serviceRemoved = false;
						app.showMessage(79, null, StringTable.format((short) 479, serviceDisplayName), this);
						StringTable.getServerConnection().setListener(this);
						// The service is addressed as its key plus "." plus the domain.
						App.removeService(pendingServiceKey + "." + StringTable.getDomain());
						return;

					default:
						return;
				}

			case 5:
				switch (command)
				{
					case 78:
						StringTable.connectionSettings().emailAddress = inputEmail.text;
						currentState = 7;
						reset();
						return;

					default:
						reset();
						return;
				}

			case 7:
				switch (command)
				{
					case 7:
						app.quit();
						return;

					default:
						return;
				}

			case 9:
				// Closing a message keeps the login form until a link or removal has succeeded.
				if (!serviceAdded && !serviceRemoved)
				{
					break;
				}
				currentState = 3;
				reset();
				return;

			case 10:
				if (!serviceAdded && !serviceRemoved)
				{
					break;
				}
				// State 10 refreshes the service data before showing list 4.
				App.refreshServices();
				currentState = 4;
				reset();
				return;

			case 11:
				// Command 3 closes the removal result and returns to the list it came from.
				if (command == 3)
				{
					currentState = 3;
					reset();
					return;
				}
				break;

			case 12:
				if (command == 3)
				{
					currentState = 4;
					reset();
					return;
				}
				break;

			case 13:
				currentState = 3;
				reset();
				return;

			case 14:
				currentState = 4;
				reset();
				return;

			case 15:
				switch (command)
				{
					case 3:
						app.showMainScreen();
						return;

					case 40:
						app.closeDialog();
						return;

					default:
						return;
				}

			default:
				break;
		}
	}

	public final void onSelectKey()
	{
		switch (currentState)
		{
			case 1:
			case 2:
			case 17:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
				// Nothing changed: leave without saving
				if (inputSmsNumber.text.equals(StringTable.profile().phoneNumber)
						&& inputOperator.text.equals(StringTable.profile().networkLabel))
				{
					switch (currentState)
					{
						case 1:
							StringTable.profile().phoneNumber = "";
							this.operatorKey = "";
							operatorLabel = "";
							if (StringTable.profile().registered)
							{
								app.showMainScreen();
								TransactionManager.getInstance().resume();
								return;
							}
							app.showRegistration();
							return;

						case 2:
						case 35:
							currentState = 7;
							reset();
							return;

						case 17:
							app.showMainScreen();
							return;

						case 31:
							{
								short previous = popState();
								if (previous != -1)
								{
									currentState = previous;
									reset();
									return;
								}
								return;
							}

						case 32:
							app.showScreen(11);
							return;

						case 34:
							app.showScreen(15);
							return;

						default:
							return;
					}
				}
				// Reads as (state not 2 and check without the stored-number path) or (state 2 and
				// check with it); only state 2 can send the empty set request.
				if (currentState != 2 && validateFields(false) || currentState == 2 && validateFields(true))
				{
					ScreenArea request = new ScreenArea(false);
					String sms = inputSmsNumber.text;
					String key = this.operatorKey;
					request.owner = this;
					request.key = key;
					request.phone = sms;
					// Saving needs a real number; an empty field or the string 753 text sends
					// nothing here.
					if (request.phone != null && !request.phone.trim().equals("")
							&& !request.phone.trim().equals(StringTable.get((short) 753)))
					{
						request.trimmedPhone = request.phone.trim();
						request.key = key == null ? "" : key.trim(); // no operator chosen: none sent
						request.requestKey = request.key;
						BaseScreen owner = request.owner;
						owner.app.showDialog(1, null, null, StringTable.get((short) 295), owner);
						phoneRequest = request;
						phoneSaving = true;
						StringTable.getServerConnection().setListener(this);
						App.savePhoneSettings(request.requestKey, request.trimmedPhone);
						return;
					}
				}
				break;

			case 5:
				{
					// An unchanged address just returns to the menu. An empty address is allowed
					// and is saved. A bad one is kept in rejectedEmail, and the field gets focus.
					String email = inputEmail.text.trim();
					String saved = StringTable.connectionSettings().emailAddress;
					if (saved == null)
					{
						saved = "";
					}
					if (email.trim().equals(saved))
					{
						currentState = 7;
						reset();
						return;
					}
					boolean valid = true;
					if (!email.trim().equals("") && !TextUtil.isValidAddress(email))
					{
						selectItem(inputEmail);
						app.showMessage(3, null, StringTable.get((short) 100), this);
						rejectedEmail = inputEmail.text;
						valid = false;
					}
					if (valid)
					{
						app.showDialog(1, null, null, StringTable.get((short) 304), this);
						StringTable.getServerConnection().setListener(this);
						App.saveEmail(email);
						return;
					}
					break;
				}

			case 6:
				selectOperatorFromList();
				return;

			case 9:
			case 10:
			case 15:
				{
					String error = null;
					// The user name is checked before the password, and only the first empty field
					// is reported.
					serviceAdded = false;
					boolean valid = true;
					if (inputUserName.text.length() == 0)
					{
						selectItem(inputUserName);
						valid = false;
						error = StringTable.get((short) 115);
					}
					if (valid && inputPassword.text.length() == 0)
					{
						selectItem(inputPassword);
						valid = false;
						error = StringTable.get((short) 108);
					}
					if (!valid && !error.equals(""))
					{
						app.showMessage(40, null, StringTable.format((short) 107, error), this);
						return;
					}
					app.showDialog(79, null, null, StringTable.format((short) 467, serviceDisplayName), this);
					StringTable.getServerConnection().setListener(this);
					App.loginService(pendingServiceKey, inputUserName.text, inputPassword.text);
					return;
				}

			default:
				break;
		}
	}

	public final void onClearKey()
	{
		switch (currentState)
		{
			case 1:
			case 2:
			case 17:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
				{
					String chosenLabel = null;
					// A focused quick option becomes the only checked one and supplies its key and
					// label.
					if (operatorOption1 != null && getFocusedItem() == operatorOption1)
					{
						if (operatorOption2 != null)
						{
							operatorOption2.setChecked(false);
						}
						if (operatorOption3 != null)
						{
							operatorOption3.setChecked(false);
						}
						otherOperatorOption.setChecked(false);
						operatorKey = operatorKey1;
						chosenLabel = operatorOption1.text;
					}
					else if (operatorOption2 != null && getFocusedItem() == operatorOption2)
					{
						if (operatorOption1 != null)
						{
							operatorOption1.setChecked(false);
						}
						if (operatorOption3 != null)
						{
							operatorOption3.setChecked(false);
						}
						operatorKey = operatorKey2;
						otherOperatorOption.setChecked(false);
						chosenLabel = operatorOption2.text;
					}
					else if (operatorOption3 != null && getFocusedItem() == operatorOption3)
					{
						if (operatorOption1 != null)
						{
							operatorOption1.setChecked(false);
						}
						if (operatorOption2 != null)
						{
							operatorOption2.setChecked(false);
						}
						operatorKey = operatorKey3;
						otherOperatorOption.setChecked(false);
						chosenLabel = operatorOption3.text;
					}
					else if (otherOperatorOption != null && getFocusedItem() == otherOperatorOption)
					{
						if (operatorOption1 != null)
						{
							operatorOption1.setChecked(false);
						}
						if (operatorOption2 != null)
						{
							operatorOption2.setChecked(false);
						}
						if (operatorOption3 != null)
						{
							operatorOption3.setChecked(false);
						}
						operatorKey = "";
						otherOperatorOption.setChecked(true);
						chosenLabel = otherOperatorOption.text;
						savedSmsNumber = inputSmsNumber.text.trim();
						app.showDialog(79, null, null, StringTable.get((short) 463), this);
						StringTable.getServerConnection().setListener(this);
						App.requestNetworks("ALL");
					}

					// A choice closes the options and writes the chosen label into the network
					// field. If focus was on none of the options, nothing changes.
					if (chosenLabel != null)
					{
						operatorOptionsShown = !operatorOptionsShown;
						applyOperatorOptions();
						inputOperator.setText(chosenLabel);
						return;
					}
					break;
				}

			case 3:
			case 4:
				if (focusedIndex != -1)
				{
					// The focused row is remembered for the rebuild. Asking for the service's
					// account info leads handleResponse to either the linked notice or the login
					// form.
					pendingPositionIndex = focusedIndex;
					selectedServiceKey = (String) serviceKeys.elementAt(focusedIndex);
					if (selectedServiceKey != null)
					{
						pendingServiceKey = selectedServiceKey;
						serviceDisplayName = Resources.getDisplayName(selectedServiceKey);
						app.showDialog(1, null, null, StringTable.format((short) 438, serviceDisplayName), this);
						StringTable.getServerConnection().setListener(this);
						App.requestServiceInfo(selectedServiceKey);
						return;
					}
				}
				break;

			case 6:
				selectOperatorFromList();
				return;

			case 7:
				// The row's stored id, not its position, picks the action.
				switch (Integer.parseInt(menuItemIds.elementAt(focusedIndex).toString()))
				{
					case 0:
						StringTable.getServerConnection().setListener(this);
						App.sendSupportRequest();
						App.getInstance().showMessage(1, null, StringTable.get((short) 782), this);
						return;

					case 1:
						pushState(currentState);
						currentState = 4;
						reset();
						return;

					case 2:
						pushDialog(MenuPanel.create(new MenuPanel[] {
							new MenuPanel(1, StringTable.get((short) 582), null, true, false),
							new MenuPanel(2, StringTable.get((short) 579), null, true, false),
							new MenuPanel(3, StringTable.get((short) 571), null, true, false),
							new MenuPanel(4, StringTable.get((short) 58), null, true, false)
						}, this, this, StringTable.get((short) 0)));
						return;

					case 3:
						app.showScreen(6);
						return;

					case 4:
						pushDialog(MenuPanel.create(new MenuPanel[] {
							new MenuPanel(5, StringTable.get((short) 576), null, true, false),
							new MenuPanel(6, StringTable.get((short) 577), null, true, false)
						}, this, this, StringTable.get((short) 575)));
						return;

					case 5:
						// With no photo folder set the user gets a message, and the settings
						// thread starts in either case.
						if (StringTable.profile().photoFolder == null || StringTable.profile().photoFolder.compareTo("") == 0)
						{
							app.showMessage(38, null, StringTable.get((short) 676), this);
							App.refreshScreen();
						}
						new ServerSettingsThread(this).start();
						return;

					case 6:
						app.showScreen(8);
						return;

					case 7:
						app.openTemplates(1, null);
						return;

					case 8:
						pushDialog(MenuPanel.create(new MenuPanel[] {
							new MenuPanel(7, StringTable.get((short) 461), null, true, false),
							new MenuPanel(8, StringTable.get((short) 462), null, true, false)
						}, this, this, StringTable.get((short) 581)));
						return;

					case 9:
						app.showScreen(4);
						return;

					case 10:
						StringTable.getServerConnection().setListener(this);
						app.showMessage(1, null, StringTable.get((short) 265), this);
						checkingUpdate = true;
						App.checkForUpdate();
						return;

					case 11:
						if (Resources.languageTable != null)
						{
							app.showLanguageScreen(2);
							return;
						}
						app.downloadLanguages((short) 16);
						return;

					case 12:
						{
							// State 7 is pushed so that finishRefresh and the option key can
							// return to the menu.
							pushState(currentState);
							// the SMS notification pages (SettingsForm 10-17) keep their state in the settings
							StringTable.getSettings().phoneNumber = StringTable.profile().phoneNumber;
							StringTable.getSettings().smsVerified = StringTable.profile().smsVerified;
							StringTable.profile().pushSmsEnabled = StringTable.getSettings().smsActivated;
							StringTable.profile().pushSmsConfirmed = StringTable.getSettings().scrollable;
							String phone = StringTable.profile().phoneNumber;
							boolean verified = StringTable.profile().smsVerified;
							boolean enabled = StringTable.profile().pushSmsEnabled;
							StringTable.profile().pushSmsMode = 0;
							StringTable.saveProfile();
							// Routing by the stored profile. A verified number with SMS off opens
							// screen 14 if confirmed, else screen 10. A verified number with SMS
							// on opens screen 15. Without a verified number, form 31 asks for one.
							if (phone != null && !phone.equals("") && verified && !enabled)
							{
								if (StringTable.profile().pushSmsConfirmed)
								{
									app.showScreen(14);
									return;
								}
								app.showScreen(10);
								return;
							}
							if (phone != null && !phone.equals("") && verified && enabled)
							{
								app.showScreen(15);
								return;
							}
							currentState = 31;
							reset();
							return;
						}

					default:
						return;
				}

			default:
				break;
		}
	}

	/**
	 * Builds the content for the current state.
	 */
	public final void onLayoutChanged()
	{
		// Runs first because states 3 and 4 may turn focus off again when no services exist.
		// onMenuRefresh runs last for every state.
		updateSelectable();
		switch (currentState)
		{
			case 1:
			case 2:
			case 17:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
				operatorOptionsShown = false;
				// States 31 to 36 put a notice first and set noticeShown, so buildPhoneSettings
				// changes its hint and footer. State 36 uses string 769; the others use 760 or 727
				// by pushSmsMode.
				if (currentState != 1 && currentState != 2 && currentState != 17)
				{
					WrappedTextItem bottomInfo;
					if (currentState != 36)
					{
						if (StringTable.profile().pushSmsMode == 1)
						{
							bottomInfo = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.get((short) 760), this.font);
						}
						else
						{
							bottomInfo = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.get((short) 727), this.font);
						}
					}
					else
					{
						bottomInfo = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.get((short) 769), this.font);
					}
					addItem(bottomInfo);
					noticeShown = true;
					buildPhoneSettings();
				}
				else
				{
					buildPhoneSettings();
				}
				applyOperatorOptions();
				// The saved values apply to one build only.
				savedSmsNumber = null;
				savedOperatorLabel = null;
				savedOperatorKey = null;
				// Only the form opened from the menu prompts for push SMS, and only when its
				// status is 1 and it is enabled.
				if (currentState == 2 && StringTable.profile().pushSmsStatus == 1
						&& StringTable.profile().pushSmsEnabled)
				{
					App.getInstance().promptPushSms();
				}
				break;

			case 3:
			case 4:
				{
					int spacing = 1;
					setTitle(TextUtil.wrap(this.titleFont, BaseScreen.screenWidth, StringTable.get((short) 554)));
					Hashtable linkedServices = StringTable.linkedServices();
					Vector supported = Resources.getSupportedServices();
					serviceKeys = new Vector(); // the services listed, in the order of their items
					byte idx = 0;
					if (supported != null && supported.size() > 0)
					{
						for (int i = 0; i < supported.size(); i++)
						{
							// The first row gets spacing 1 and later rows 0.
							if (i != 0 && spacing == 1)
							{
								spacing = 0;
							}
							String key = (String) supported.elementAt(i);
							boolean linked = linkedServices != null && linkedServices.containsKey(key);
							// An unlinked "twitter" service is not listed
							if (linked || !key.equals("twitter"))
							{
								serviceKeys.addElement(key);
								String displayName = Resources.getDisplayName(key);
								// A linked service shows string 466 in parentheses after its name.
								if (linked)
								{
									displayName = displayName + " (" + StringTable.get((short) 466) + ")";
								}
								addItem(new CheckItem(0, 20, spacing, 0, 2, 2, this, this.font,
															Resources.getGatewayIcon(key), null, null, displayName));
								idx++;
							}
						}
						// idx counts the rows listed. Example: a saved row 3 with only 3 rows now
						// listed is not scrolled to. The saved row is cleared either way.
						if (pendingPositionIndex != -1)
						{
							if (idx > pendingPositionIndex)
							{
								scrollToItem(pendingPositionIndex);
							}
							pendingPositionIndex = -1;
						}
						break;
					}
					// No account services configured
					selectable = false;
					addItem(new WrappedTextItem(0, 20, 10, 0, 2, 2, this, StringTable.get((short) 285), this.font));
					addItem(new WrappedTextItem(0, 20, 10, 0, 2, 2, this, StringTable.get((short) 552), this.font));
					break;
				}

			case 5:
				{
					setTitle(TextUtil.wrap(this.titleFont, BaseScreen.screenWidth, StringTable.get((short) 579)));
					addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, StringTable.get((short) 449), this.font));
					inputEmail = new TextInputField(0, 20, 4, 0, 2, 2, this, this.font, 1, 60,
														   StringTable.get((short) 579));
					String saved = StringTable.connectionSettings().emailAddress;
					// A rejected address wins over the saved one, so the user can correct what
					// they typed.
					if (rejectedEmail != null && !rejectedEmail.equals(""))
					{
						inputEmail.setText(rejectedEmail);
					}
					else if (saved != null && !saved.equals(""))
					{
						inputEmail.setText(saved);
					}
					addItem(inputEmail);
					rejectedEmail = null;
					break;
				}

			case 6:
				{
					setTitle(TextUtil.wrap(this.titleFont, BaseScreen.screenWidth, StringTable.get((short) 582)));
					operatorList = new CheckList(BaseScreen.screenWidth, viewHeight, 4, this, 3, this.font);
					addItem(operatorList);
					operatorList.setTitle(StringTable.get((short) 472) + ":", this.font);
					int count = operatorLabels.size();
					String[] labels = new String[count];
					for (int i = 0; i < count; i++)
					{
						labels[i] = (String) operatorLabels.elementAt(i);
					}
					operatorList.setItems(labels);
					// The first network starts checked.
					operatorList.setChecked(0, true);
					break;
				}

			// Refreshes the home and chat lists, then continues into state 7 to build the menu.
			case 8:
				if (HomeScreen.instance != null)
				{
					HomeScreen.instance.getContent().refresh();
					HomeScreen.instance.setContent(HomeScreen.instance.getContent());
					HomeScreen.instance.onLayoutChanged();
				}
				if (App.getChatManager() != null)
				{
					App.getChatMenu().resetItems();
					ChatScreen.refreshList();
				}
				app.closeDialog();
				currentState = 7;
				// falls through
			case 7:
				{
					menuItemIds = new Vector(10);
					setTitle(TextUtil.wrap(this.titleFont, BaseScreen.screenWidth, StringTable.get((short) 559)));

					CheckItem supportItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("settingssupport"), null, null,
													 StringTable.get((short) 785));
					menuItemIds.addElement(String.valueOf(0));
					addItem(supportItem);

					CheckItem imAccountsItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
															 Resources.loadIcon("settingscommunities"), null, null,
															 StringTable.get((short) 554));
					menuItemIds.addElement(String.valueOf(1));
					addItem(imAccountsItem);

					CheckItem myAccountItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
														 Resources.loadIcon("settingsaccount"), null, null,
														 StringTable.get((short) 309));
					menuItemIds.addElement(String.valueOf(2));
					addItem(myAccountItem);

					CheckItem fontsItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
														   Resources.loadIcon("settingsdisplayfonts"), null, null,
														   StringTable.get((short) 327));
					menuItemIds.addElement(String.valueOf(3));
					addItem(fontsItem);

					CheckItem connectionItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("settingsconnection"), null, null,
													 StringTable.get((short) 575));
					menuItemIds.addElement(String.valueOf(4));
					addItem(connectionItem);

					// The camera row and the update row are added only when supported, which
					// shifts the positions of the rows after them.
					if (app.snapshotsSupported)
					{
						CheckItem cameraItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
														 Resources.loadIcon("settingscamera"), null, null,
														 StringTable.get((short) 315));
						menuItemIds.addElement(String.valueOf(5));
						addItem(cameraItem);
					}

					CheckItem displayPicturesItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
							Resources.loadIcon("displaypictures"), null, null,
							StringTable.get((short) 573));
					menuItemIds.addElement(String.valueOf(6));
					addItem(displayPicturesItem);

					CheckItem templatesItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("settingstemplates"), null, null,
													 StringTable.get((short) 367));
					menuItemIds.addElement(String.valueOf(7));
					addItem(templatesItem);

					CheckItem notificationsItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("settingsnotifications"), null, null,
													 StringTable.get((short) 348));
					menuItemIds.addElement(String.valueOf(8));
					addItem(notificationsItem);

					CheckItem smsNotificationsItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
															Resources.loadIcon("settingspushsms"), null, null,
															StringTable.get((short) 700));
					// The SMS notification row has id 12, although it comes before id 9.
					menuItemIds.addElement("12");
					addItem(smsNotificationsItem);

					CheckItem aboutItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.getGatewayIcon("nimbuzz"), null, null, StringTable.get((short) 572));
					menuItemIds.addElement(String.valueOf(9));
					addItem(aboutItem);

					CheckItem checkUpdateItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
							Resources.loadIcon("checkforupdate"), null, null,
							StringTable.get((short) 317));
					if (AppMidlet.isAutoUpgradeEnabled())
					{
						menuItemIds.addElement(String.valueOf(10));
						addItem(checkUpdateItem);
					}

					CheckItem languagesItem = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("languages"), null, null, StringTable.get((short) 518));
					menuItemIds.addElement(String.valueOf(11));
					addItem(languagesItem);
					break;
				}

			case 9:
			case 10:
			case 15:
				{
					// When obtain was given an argument, each rebuild resets the pending key to
					// it.
					if (extra != null)
					{
						pendingServiceKey = (String) extra;
					}
					serviceDisplayName = Resources.getDisplayName(pendingServiceKey);
					setTitle(TextUtil.wrap(this.titleFont, BaseScreen.screenWidth,
												StringTable.format((short) 580, serviceDisplayName)));
					addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this,
													  StringTable.format((short) 450, serviceDisplayName), this.font));
					inputUserName = new TextInputField(0, 20, 4, 0, 2, 2, this, this.font, 524288, 100,
													   StringTable.get((short) 115));
					addItem(inputUserName);
					inputPassword = new TextInputField(0, 20, 4, 0, 2, 2, this, this.font, 65536, 50,
													   StringTable.get((short) 108));
					addItem(inputPassword);
					break;
				}

			default:
				break;
		}
		onMenuRefresh();
	}

	/**
	 * Builds the phone settings: network field and options, phone number field and hints.
	 */
	private void buildPhoneSettings()
	{
		setTitle(TextUtil.wrap(this.titleFont, BaseScreen.screenWidth, StringTable.get((short) 627)));

		// The network label and key come from the saved fields first, then from the profile. The
		// number comes from savedSmsNumber, then the profile, then string 753.
		String storedLabel = StringTable.profile().networkLabel;
		String storedKey = StringTable.profile().networkKey;
		String phoneNumber = StringTable.profile().phoneNumber;

		if (this.inputOperator == null)
		{
			this.inputOperator = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 524288, 32,
												 StringTable.get((short) 408));
		}
		this.inputOperator.setFixedPosition(!operatorOptionsShown);
		this.inputOperator.setSelectable(true);
		this.inputOperator.isScrollable = true;
		this.inputOperator.parentScreen = this;
		if (savedOperatorLabel != null && !savedOperatorLabel.equals(""))
		{
			this.inputOperator.setText(savedOperatorLabel);
		}
		else if (storedLabel != null && !storedLabel.equals(""))
		{
			this.inputOperator.setText(storedLabel);
		}

		if (savedOperatorKey != null && !savedOperatorKey.equals(""))
		{
			operatorKey = savedOperatorKey;
		}
		else if (storedKey != null && !storedKey.equals(""))
		{
			operatorKey = storedKey;
		}
		addItem(this.inputOperator);

		// An option label of "-" means the option is not offered
		String optionText1 = StringTable.get((short) 444);
		// The key is read even when the option is left out.
		operatorKey1 = StringTable.get((short) 439);
		if (!optionText1.equals("-"))
		{
			operatorOption1 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font, 2, optionText1);
			operatorOption1.visible = operatorOptionsShown;
			addItem(operatorOption1);
		}

		String optionText2 = StringTable.get((short) 445);
		operatorKey2 = StringTable.get((short) 440);
		if (!optionText2.equals("-"))
		{
			operatorOption2 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font, 2, optionText2);
			operatorOption2.visible = operatorOptionsShown;
			addItem(operatorOption2);
		}

		String optionText3 = StringTable.get((short) 446);
		operatorKey3 = StringTable.get((short) 441);
		if (!optionText3.equals("-"))
		{
			operatorOption3 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font, 2, optionText3);
			operatorOption3.visible = operatorOptionsShown;
			addItem(operatorOption3);
		}

		String allLabel = StringTable.get((short) 43) + "...";
		otherOperatorOption = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font, 2, allLabel);
		otherOperatorOption.visible = operatorOptionsShown;
		addItem(otherOperatorOption);

		this.inputSmsNumber = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 3, 32,
												 StringTable.get((short) 582));
		if (savedSmsNumber != null && !savedSmsNumber.equals(""))
		{
			this.inputSmsNumber.setText(savedSmsNumber);
		}
		else if (phoneNumber != null && !phoneNumber.equals(""))
		{
			this.inputSmsNumber.setText(phoneNumber);
		}
		else
		{
			this.inputSmsNumber.setText(StringTable.get((short) 753));
		}
		this.inputSmsNumber.setFixedPosition(!operatorOptionsShown);
		addItem(this.inputSmsNumber);

		// The same spacer item is added four times.
		SpacerItem space = new SpacerItem(0, 20, 0, 0, 0, 0, this, this.font);
		for (int i = 0; i < 4; i++)
		{
			addItem(space);
		}

		WrappedTextItem hint = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.get((short) 628), this.font);
		hint.textColor = 10066329;
		// Without a notice, the form shows hint 628 and footer 629. After a notice it shows footer
		// 746 only and clears noticeShown, so the next build without a notice gets the defaults
		// again.
		if (!noticeShown)
		{
			addItem(hint);
		}
		WrappedTextItem footer;
		if (noticeShown)
		{
			footer = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.get((short) 746), this.font);
			noticeShown = false;
		}
		else
		{
			footer = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.get((short) 629), this.font);
		}
		footer.textColor = 10066329;
		addItem(footer);
	}

	/**
	 * selectable is set per state by updateSelectable. scrollEnabled is off while the quick
	 * options are open.
	 */
	public boolean selectable;
	public boolean scrollEnabled;
}
