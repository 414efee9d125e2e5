package unnamed;

import com.b.AppMidlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Settings and account linking screen.
 * The content that is built and the handling of keys and commands depend on the current state.
 */
public final class SettingsScreen extends BaseScreen implements CommandListener2, EventListener
{

	// Set while the notice above the phone settings is shown; swaps the footer text once
	private static boolean isScrolled;
	private static Vector  stateStack = new Vector(1);

	private static SettingsScreen instance = null;
	private Vector        menuItemIds  = null;

	private TextInputField inputAppId = null;

	private TextInputField inputUserName = null;

	private TextInputField inputPassword = null;

	private TextInputField inputSmsNumber = null;

	private TextInputField inputProxyAddress = null;

	private CheckList        serviceList    = null;
	private CheckItem    option1      = null;
	private CheckItem    option2      = null;
	private CheckItem    option3      = null;
	private CheckItem    option4    = null;
	private String        defaultType3     = null;
	private String        defaultType4     = null;
	private String        defaultType5   = null;
	private Vector        displayLabels  = null;
	private Vector        pushKeys       = null;
	private String        pushKey;
	private String        pushLabel;
	private Vector        serviceKeys    = null;
	private String        pendingServiceKey = null;
	private String        serviceDisplayName = null;
	private String        selectedServiceKey = null;
	private String        savedSmsNumber = null;
	private String        savedPushLabel = null;
	private String        savedPushKey = null;
	private String        rejectedProxyAddress = null;
	private boolean        externalEdit   = false;
	private int         pendingPositionIndex = -1;
	private boolean        checkingUpdate  = false;
	private boolean        isMenuBuilt       = false;
	private boolean        isScaled      = false;
	private Object        intentBody = null;
	// The phone settings request waiting for its answer, and whether it stores them
	private Conversation  phoneRequest = null;
	private boolean       phoneSaving = false;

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
		if (instance != null)
		{
			if (linked)
			{
				instance.onFieldChanged(serviceKey);
			}
			else
			{
				instance.onFieldRemoved(serviceKey);
			}
		}
	}

	private static short popState()
	{
		short result;
		result = -1;
		try
		{
			int top = stateStack.size() - 1;
			if (top >= 0)
			{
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
		stateStack.removeAllElements();
		if (instance == null)
		{
			instance = new SettingsScreen(newState);
		}
		else
		{
			instance.currentState = newState;
		}
		instance.intentBody = extra;
		return instance;
	}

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

	private SettingsScreen(short state)
	{
		this.currentState = state;
	}

	private static void pushState(int nextState)
	{
		if (nextState != -1)
		{
			stateStack.addElement(String.valueOf(nextState));
		}
	}

	// Drops the shared instance
	public static void reset2()
	{
		instance = null;
	}

	public final int getScrollOffset()
	{
		switch (currentState)
		{
			case 6:
				if (serviceList != null)
				{
					return serviceList.getRowCount();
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
				if (serviceList != null)
				{
					return serviceList.getColCount();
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
				setLeftLabel((String) null);
				setRightLabel(StringTable.get((short) 20));
				break;

			case 4:
			case 7:
				setLeftLabel((String) null);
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

	public final void onFieldChanged(String messageText)
	{
		switch (currentState)
		{
			case 9:
			case 10:
			case 15:
				if (pendingServiceKey != null && pendingServiceKey.equals(messageText) && !isMenuBuilt)
				{
					isMenuBuilt = true;
					String[] args = new String[2];
					args[0] = Resources.getDisplayName(messageText);
					args[1] = args[0];
					String label = StringTable.format((short) 469, args);
					app.showMessage(3, null, label, this);
				}
				break;

			default:
				break;
		}
	}

	public final void onFieldEdited(String messageText)
	{
		switch (currentState)
		{
			case 9:
			case 10:
			case 15:
				if (pendingServiceKey != null && pendingServiceKey.equals(messageText))
				{
					isMenuBuilt = true;
					String[] args = new String[2];
					args[0] = Resources.getDisplayName(messageText);
					args[1] = args[0];
					String label = StringTable.format((short) 469, args);
					app.showMessage(3, null, label, this);
				}
				break;

			default:
				break;
		}
	}

	public final void onFieldRemoved(String messageText)
	{
		switch (currentState)
		{
			case 11:
			case 12:
				if (pendingServiceKey != null && pendingServiceKey.equals(messageText) && !isScaled)
				{
					isScaled = true;
					StringTable.linkedServices().remove(pendingServiceKey);
					String label = StringTable.format((short) 458, serviceDisplayName);
					app.showMessage(3, null, label, this);
				}
				break;

			default:
				break;
		}
	}

	public final void clearDialogs()
	{
		app.showMessage(3, null, StringTable.get((short) 647), this);
	}

	public final void recalcContentLength()
	{
		app.showMessage(3, null, StringTable.get((short) 456), this);
	}

	public final void toggleEditMode()
	{
		externalEdit = !externalEdit;
		applyEditMode();
		App.refreshScreen();
	}

	/**
	 * Shows or hides the network options according to the edit mode.
	 */
	private void applyEditMode()
	{
		scrollEnabled = !externalEdit;
		if (option1 != null)
		{
			option1.visible = externalEdit;
		}
		if (option2 != null)
		{
			option2.visible = externalEdit;
		}
		if (option3 != null)
		{
			option3.visible = externalEdit;
		}
		if (option4 != null)
		{
			option4.visible = externalEdit;
		}
		inputSmsNumber.setFixedPosition(!externalEdit);
		if (inputProxyAddress != null)
		{
			inputProxyAddress.setFixedPosition(!externalEdit);
		}
		if (!externalEdit)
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
	private void selectServiceFromList()
	{
		int index = serviceList.getSelectedIndex();
		if (index != -1)
		{
			pushKey = (String) pushKeys.elementAt(index);
			pushLabel = (String) displayLabels.elementAt(index);
			savedPushKey = pushKey;
			savedPushLabel = pushLabel;
			currentState = popState();
			reset();
		}
	}

	public final void onCancel(int type)
	{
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
			StringTable.network().setListener((EventListener) null);
			return;
		}
	}

	public final void onSelect(int dialogId)
	{
		app.closeDialog();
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
			case 1:
				{
					StringTable.profile().phoneNumber = "";
					pushKey = "";
					pushLabel = "";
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
				app.openContactScreen(2, (RosterItem) null);
				return;

			case 17:
				app.showMainScreen();
				break;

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
				app.showMessage(78, null, StringTable.get((short) 427), this);
				break;

			case 17:
				App.clearSession();
				StringTable.saveSettings(true, true);
				StringTable.setRegistrationSkipped(false);
				return;

			case 31:
				StringTable.getSettings().prefix = StringTable.profile().phoneNumber;
				StringTable.getSettings().focusable = StringTable.profile().smsVerified;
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

	private boolean validateFields(boolean showError)
	{
		boolean valid = true;
		String appId;
		if (inputAppId != null)
		{
			appId = inputAppId.text.trim();
		}
		else
		{
			appId = "";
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

		if ((smsNumber.equals("") || smsNumber.equals(StringTable.get((short) 753)))
				&& appId.equals(""))
		{
			app.showMessage(74, null, StringTable.get((short) 472), this);
			valid = false;
		}

		if (valid && appId.equals("") && !smsNumber.equals("")
				&& !smsNumber.equals(StringTable.get((short) 753)))
		{
			valid = false;
			app.showMessage(74, null, StringTable.get((short) 472), this);
		}

		if (valid && (smsNumber.equals("") || smsNumber.equals(StringTable.get((short) 753)))
				&& !appId.equals(""))
		{
			valid = false;
			if (showError)
			{
				String storedSms = StringTable.profile().phoneNumber;
				if (storedSms != null && !storedSms.equals(""))
				{
					app.showDialog(1, null, null, StringTable.get((short) 470), this);
					Conversation request = new Conversation(false);
					request.silent = true;
					request.owner = this;
					phoneRequest = request;
					phoneSaving = true;
					StringTable.network().setListener(this);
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
		switch (menuPanel.scroll)
		{
			case 1:
				{
					String sms = StringTable.profile().phoneNumber;
					String label = StringTable.profile().networkLabel;
					if (sms != null && !sms.equals("") && label != null && !label.equals(""))
					{
						currentState = 2;
						reset();
						return;
					}
					app.showDialog(1, null, null, StringTable.get((short) 299), this);
					Conversation request = new Conversation(false);
					request.silent = true;
					request.owner = this;
					phoneRequest = request;
					phoneSaving = false;
					StringTable.network().setListener(this);
					App.sendPhoneRequest("get", (String) null, (String) null, (String) null);
					return;
				}

			case 2:
				{
					String url = StringTable.connectionSettings().proxyAddress;
					if (url != null && !url.equals(""))
					{
						currentState = 5;
						reset();
						return;
					}
					app.showDialog(1, null, null, StringTable.get((short) 297), this);
					StringTable.network().setListener(this);
					App.fetchProxySettings();
					return;
				}

			case 3:
				if (StringTable.accountData == null)
				{
					app.openLink((String) null, 6);
					return;
				}
				App.getInstance().launch(10, StringTable.accountData, 0);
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

	public final void handleResponse(IqElement elem, int hostResult)
	{
		switch (hostResult)
		{
			case 3:
				if (App.isSettingsResponse(elem) && phoneRequest != null)
				{
					onPhoneSettings(elem);
					return;
				}
				if (App.isServiceListResponse(elem))
				{
					app.closeDialog();
					displayLabels = new Vector(50);
					pushKeys = new Vector(50);
					App.parseServiceList(elem, displayLabels, pushKeys, null);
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
							if (elem.getStatus() == 4)
							{
								app.showMessage(3, null, StringTable.get((short) 468), this);
							}
							return;

						case 11:
						case 12:
							{
								String label;
								if (elem.getStatus() == 3)
								{
									isScaled = true;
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
				if (App.isProxyResponse(elem))
				{
					app.closeDialog();
					String address = App.getProxyAddress(elem);
					if (address == null)
					{
						address = "";
					}
					StringTable.connectionSettings().proxyAddress = address;
					currentState = 5;
					reset();
					return;
				}
				if (App.isProxySaved(elem))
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
				if (!App.isGlobalResponse(elem))
				{
					App.handleError(elem);
					return;
				}
				StringTable.defaultListener().handleResponse(elem, hostResult);
				return;

			case 4:
				if (!App.isUpdateResponse(elem))
				{
					String label = null;
					switch (App.getErrorCode((XmlElement) elem))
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
		phoneRequest = null;
		XmlElement query = elem.getChild("query");
		XmlElement number = query == null ? null : query.getChild("number");
		XmlElement operator = query == null ? null : query.getChild("operator");
		Profile2 profile = StringTable.profile();
		profile.phoneNumber = number == null || number.getText() == null ? "" : number.getText();
		profile.networkKey = operator == null ? "" : operator.getAttribute("key");
		profile.networkLabel = operator == null || operator.getText() == null ? "" : operator.getText();
		profile.smsVerified = profile.phoneNumber.length() > 0;
		StringTable.saveProfile();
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
						if (command != 47)
						{
							currentState = 11;
						}
						else
						{
							currentState = 12;
						}
						updateSelectable();
						isScaled = false;
						app.showMessage(79, null, StringTable.format((short) 479, serviceDisplayName), this);
						StringTable.network().setListener(this);
						App.removeService(pendingServiceKey + "." + StringTable.getDomain());
						return;

					default:
						return;
				}

			case 5:
				switch (command)
				{
					case 78:
						StringTable.connectionSettings().proxyAddress = inputProxyAddress.text;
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
				if (!isMenuBuilt && !isScaled)
				{
					break;
				}
				currentState = 3;
				reset();
				return;

			case 10:
				if (!isMenuBuilt && !isScaled)
				{
					break;
				}
				App.refreshServices();
				currentState = 4;
				reset();
				return;

			case 11:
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
						&& inputAppId.text.equals(StringTable.profile().networkLabel))
				{
					switch (currentState)
					{
						case 1:
							StringTable.profile().phoneNumber = "";
							this.pushKey = "";
							pushLabel = "";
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
				if (currentState != 2 && validateFields(false) || currentState == 2 && validateFields(true))
				{
					Conversation chatViewA = new Conversation(false);
					String sms = inputSmsNumber.text;
					String key = this.pushKey;
					chatViewA.owner = this;
					chatViewA.key = key;
					chatViewA.phone = sms;
					if (chatViewA.phone != null && !chatViewA.phone.trim().equals("")
							&& !chatViewA.phone.trim().equals(StringTable.get((short) 753)))
					{
						chatViewA.trimmedPhone = chatViewA.phone.trim();
						chatViewA.key = key == null ? "" : key.trim(); // no operator chosen: none sent
						chatViewA.requestKey = chatViewA.key;
						BaseScreen owner = chatViewA.owner;
						owner.app.showDialog(1, null, null, StringTable.get((short) 295), owner);
						phoneRequest = chatViewA;
						phoneSaving = true;
						StringTable.network().setListener(this);
						App.savePhoneSettings(chatViewA.requestKey, chatViewA.trimmedPhone);
						return;
					}
				}
				break;

			case 5:
				{
					String address = inputProxyAddress.text.trim();
					String saved = StringTable.connectionSettings().proxyAddress;
					if (saved == null)
					{
						saved = "";
					}
					if (address.trim().equals(saved))
					{
						currentState = 7;
						reset();
						return;
					}
					boolean flag = true;
					if (!address.trim().equals("") && !TextUtil.isValidAddress(address))
					{
						selectItem(inputProxyAddress);
						app.showMessage(3, null, StringTable.get((short) 100), this);
						rejectedProxyAddress = inputProxyAddress.text;
						flag = false;
					}
					if (flag)
					{
						app.showDialog(1, null, null, StringTable.get((short) 304), this);
						StringTable.network().setListener(this);
						App.saveProxy(address);
						return;
					}
					break;
				}

			case 6:
				selectServiceFromList();
				return;

			case 9:
			case 10:
			case 15:
				{
					String error = null;
					isMenuBuilt = false;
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
					StringTable.network().setListener(this);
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
					String toastMsg = null;
					if (option1 != null && getFocusedItem() == option1)
					{
						if (option2 != null)
						{
							option2.setChecked(false);
						}
						if (option3 != null)
						{
							option3.setChecked(false);
						}
						option4.setChecked(false);
						pushKey = defaultType3;
						toastMsg = option1.text;
					}
					else if (option2 != null && getFocusedItem() == option2)
					{
						if (option1 != null)
						{
							option1.setChecked(false);
						}
						if (option3 != null)
						{
							option3.setChecked(false);
						}
						pushKey = defaultType4;
						option4.setChecked(false);
						toastMsg = option2.text;
					}
					else if (option3 != null && getFocusedItem() == option3)
					{
						if (option1 != null)
						{
							option1.setChecked(false);
						}
						if (option2 != null)
						{
							option2.setChecked(false);
						}
						pushKey = defaultType5;
						option4.setChecked(false);
						toastMsg = option3.text;
					}
					else if (option4 != null && getFocusedItem() == option4)
					{
						if (option1 != null)
						{
							option1.setChecked(false);
						}
						if (option2 != null)
						{
							option2.setChecked(false);
						}
						if (option3 != null)
						{
							option3.setChecked(false);
						}
						pushKey = "";
						option4.setChecked(true);
						toastMsg = option4.text;
						savedSmsNumber = inputSmsNumber.text.trim();
						app.showDialog(79, null, null, StringTable.get((short) 463), this);
						StringTable.network().setListener(this);
						App.requestNetworks("ALL");
					}

					if (toastMsg != null)
					{
						externalEdit = !externalEdit;
						applyEditMode();
						inputAppId.setText(toastMsg);
						return;
					}
					break;
				}

			case 3:
			case 4:
				if (focusedIndex != -1)
				{
					pendingPositionIndex = focusedIndex;
					selectedServiceKey = (String) serviceKeys.elementAt(focusedIndex);
					if (selectedServiceKey != null)
					{
						pendingServiceKey = selectedServiceKey;
						serviceDisplayName = Resources.getDisplayName(selectedServiceKey);
						app.showDialog(1, null, null, StringTable.format((short) 438, serviceDisplayName), this);
						StringTable.network().setListener(this);
						App.requestServiceInfo(selectedServiceKey);
						return;
					}
				}
				break;

			case 6:
				selectServiceFromList();
				return;

			case 7:
				switch (Integer.parseInt(menuItemIds.elementAt(focusedIndex).toString()))
				{
					case 0:
						StringTable.network().setListener(this);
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
						app.openTemplates(1, (Template) null);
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
						StringTable.network().setListener(this);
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
							pushState(currentState);
							// the SMS notification pages (SettingsForm 10-17) keep their state in the settings
							StringTable.getSettings().prefix = StringTable.profile().phoneNumber;
							StringTable.getSettings().focusable = StringTable.profile().smsVerified;
							StringTable.profile().pushSmsEnabled = StringTable.getSettings().running;
							StringTable.profile().pushSmsConfirmed = StringTable.getSettings().scrollable;
							String phone = StringTable.profile().phoneNumber;
							boolean verified = StringTable.profile().smsVerified;
							boolean enabled = StringTable.profile().pushSmsEnabled;
							StringTable.profile().pushSmsMode = 0;
							StringTable.saveProfile();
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
				externalEdit = false;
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
					isScrolled = true;
					useViewLayout();
				}
				else
				{
					useViewLayout();
				}
				applyEditMode();
				savedSmsNumber = null;
				savedPushLabel = null;
				savedPushKey = null;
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
					Hashtable ht = StringTable.linkedServices();
					Vector supported = Resources.getSupportedServices();
					serviceKeys = new Vector(); // the services listed, in the order of their items
					byte idx = 0;
					if (supported != null && supported.size() > 0)
					{
						for (int i = 0; i < supported.size(); i++)
						{
							if (i != 0 && spacing == 1)
							{
								spacing = 0;
							}
							String key = (String) supported.elementAt(i);
							boolean linked = ht != null && ht.containsKey(key);
							// An unlinked "twitter" service is not listed
							if (linked || !key.equals("twitter"))
							{
								serviceKeys.addElement(key);
								String displayName = Resources.getDisplayName(key);
								if (linked)
								{
									displayName = displayName + " (" + StringTable.get((short) 466) + ")";
								}
								addItem(new CheckItem(0, 20, spacing, 0, 2, 2, this, this.font,
															Resources.getGatewayIcon(key), null, null, displayName));
								idx++;
							}
						}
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
					inputProxyAddress = new TextInputField(0, 20, 4, 0, 2, 2, this, this.font, 1, 60,
														   StringTable.get((short) 579));
					String saved = StringTable.connectionSettings().proxyAddress;
					if (rejectedProxyAddress != null && !rejectedProxyAddress.equals(""))
					{
						inputProxyAddress.setText(rejectedProxyAddress);
					}
					else if (saved != null && !saved.equals(""))
					{
						inputProxyAddress.setText(saved);
					}
					addItem(inputProxyAddress);
					rejectedProxyAddress = null;
					break;
				}

			case 6:
				{
					setTitle(TextUtil.wrap(this.titleFont, BaseScreen.screenWidth, StringTable.get((short) 582)));
					serviceList = new CheckList(BaseScreen.screenWidth, viewHeight, 4, this, 3, this.font);
					addItem(serviceList);
					serviceList.setTitle(StringTable.get((short) 472) + ":", this.font);
					int count = displayLabels.size();
					String[] labels = new String[count];
					for (int i = 0; i < count; i++)
					{
						labels[i] = (String) displayLabels.elementAt(i);
					}
					serviceList.setItems(labels);
					serviceList.setChecked(0, true);
					break;
				}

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

					CheckItem item38 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("settingssupport"), null, null,
													 StringTable.get((short) 785));
					menuItemIds.addElement(String.valueOf(0));
					addItem(item38);

					CheckItem itemSettings39 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
															 Resources.loadIcon("settingscommunities"), null, null,
															 StringTable.get((short) 554));
					menuItemIds.addElement(String.valueOf(1));
					addItem(itemSettings39);

					CheckItem itemSync40 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
														 Resources.loadIcon("settingsaccount"), null, null,
														 StringTable.get((short) 309));
					menuItemIds.addElement(String.valueOf(2));
					addItem(itemSync40);

					CheckItem itemInvite41 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
														   Resources.loadIcon("settingsdisplayfonts"), null, null,
														   StringTable.get((short) 327));
					menuItemIds.addElement(String.valueOf(3));
					addItem(itemInvite41);

					CheckItem item42 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("settingsconnection"), null, null,
													 StringTable.get((short) 575));
					menuItemIds.addElement(String.valueOf(4));
					addItem(item42);

					if (app.groupChatEnabled)
					{
						CheckItem item43 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
														 Resources.loadIcon("settingscamera"), null, null,
														 StringTable.get((short) 315));
						menuItemIds.addElement(String.valueOf(5));
						addItem(item43);
					}

					CheckItem itemDisplayPictures44 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
							Resources.loadIcon("displaypictures"), null, null,
							StringTable.get((short) 573));
					menuItemIds.addElement(String.valueOf(6));
					addItem(itemDisplayPictures44);

					CheckItem item45 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("settingstemplates"), null, null,
													 StringTable.get((short) 367));
					menuItemIds.addElement(String.valueOf(7));
					addItem(item45);

					CheckItem item46 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("settingsnotifications"), null, null,
													 StringTable.get((short) 348));
					menuItemIds.addElement(String.valueOf(8));
					addItem(item46);

					CheckItem itemPushSms47 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
															Resources.loadIcon("settingspushsms"), null, null,
															StringTable.get((short) 700));
					menuItemIds.addElement("12");
					addItem(itemPushSms47);

					CheckItem item48 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.getGatewayIcon("nimbuzz"), null, null, StringTable.get((short) 572));
					menuItemIds.addElement(String.valueOf(9));
					addItem(item48);

					CheckItem itemCheckUpdate49 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
							Resources.loadIcon("checkforupdate"), null, null,
							StringTable.get((short) 317));
					boolean update;
					update = AppMidlet.isAutoUpgradeEnabled();
					if (update)
					{
						menuItemIds.addElement(String.valueOf(10));
						addItem(itemCheckUpdate49);
					}

					CheckItem item53 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font,
													 Resources.loadIcon("languages"), null, null, StringTable.get((short) 518));
					menuItemIds.addElement(String.valueOf(11));
					addItem(item53);
					break;
				}

			case 9:
			case 10:
			case 15:
				{
					if (intentBody != null)
					{
						pendingServiceKey = (String) intentBody;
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
	private void useViewLayout()
	{
		setTitle(TextUtil.wrap(this.titleFont, BaseScreen.screenWidth, StringTable.get((short) 627)));

		String label = StringTable.profile().networkLabel;
		String bp = StringTable.profile().networkKey;
		String input2 = StringTable.profile().phoneNumber;

		if (this.inputAppId == null)
		{
			this.inputAppId = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 524288, 32,
												 StringTable.get((short) 408));
		}
		this.inputAppId.setFixedPosition(!externalEdit);
		this.inputAppId.setSelectable(true);
		this.inputAppId.isScrollable = true;
		this.inputAppId.parentScreen = this;
		if (savedPushLabel != null && !savedPushLabel.equals(""))
		{
			this.inputAppId.setText(savedPushLabel);
		}
		else if (label != null && !label.equals(""))
		{
			this.inputAppId.setText(label);
		}

		if (savedPushKey != null && !savedPushKey.equals(""))
		{
			pushKey = savedPushKey;
		}
		else if (bp != null && !bp.equals(""))
		{
			pushKey = bp;
		}
		addItem(this.inputAppId);

		// An option label of "-" means the option is not offered
		String optionText1 = StringTable.get((short) 444);
		defaultType3 = StringTable.get((short) 439);
		if (!optionText1.equals("-"))
		{
			option1 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font, 2, optionText1);
			option1.visible = externalEdit;
			addItem(option1);
		}

		String optionText2 = StringTable.get((short) 445);
		defaultType4 = StringTable.get((short) 440);
		if (!optionText2.equals("-"))
		{
			option2 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font, 2, optionText2);
			option2.visible = externalEdit;
			addItem(option2);
		}

		String optionText3 = StringTable.get((short) 446);
		defaultType5 = StringTable.get((short) 441);
		if (!optionText3.equals("-"))
		{
			option3 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font, 2, optionText3);
			option3.visible = externalEdit;
			addItem(option3);
		}

		String allLabel = StringTable.get((short) 43) + "...";
		option4 = new CheckItem(0, 20, 1, 0, 2, 2, this, this.font, 2, allLabel);
		option4.visible = externalEdit;
		addItem(option4);

		this.inputSmsNumber = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 3, 32,
												 StringTable.get((short) 582));
		if (savedSmsNumber != null && !savedSmsNumber.equals(""))
		{
			this.inputSmsNumber.setText(savedSmsNumber);
		}
		else if (input2 != null && !input2.equals(""))
		{
			this.inputSmsNumber.setText(input2);
		}
		else
		{
			this.inputSmsNumber.setText(StringTable.get((short) 753));
		}
		this.inputSmsNumber.setFixedPosition(!externalEdit);
		addItem(this.inputSmsNumber);

		SpacerItem space = new SpacerItem(0, 20, 0, 0, 0, 0, this, this.font);
		for (int i = 0; i < 4; i++)
		{
			addItem(space);
		}

		WrappedTextItem info18 = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.get((short) 628), this.font);
		info18.textColor = 10066329;
		if (!isScrolled)
		{
			addItem(info18);
		}
		WrappedTextItem info18part2;
		if (isScrolled)
		{
			info18part2 = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.get((short) 746), this.font);
			isScrolled = false;
		}
		else
		{
			info18part2 = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, StringTable.get((short) 629), this.font);
		}
		info18part2.textColor = 10066329;
		addItem(info18part2);
	}

	public boolean selectable;
	public boolean scrollEnabled;
}
