/*
 * Shows the stored page templates in a check list and works in two modes. Mode 1 lets the user
 * add, edit and delete templates, and mode 2 hands the chosen template to a TemplateListener.
 * onLayoutChanged builds the list and the menu. The key and menu handlers then open a text input
 * or a confirmation dialog. The answers come back through onResult and onCommand, which write to
 * StringTable and reset the screen. The fields selected, editing and deleteAll carry the user's
 * choice from the handler that opens a prompt to the callback that finishes it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TemplatesScreen extends BaseScreen implements TextResultListener, PromptListener
{
	public final boolean handleKeyUp(int eventCode, int repeatCount)
	{
		return false;
	}

	public final boolean handleKeyDown(int eventCode, int repeatCount)
	{
		return false;
	}

	public final boolean handleTouch(int touchAction, int x)
	{
		return false;
	}

	public final boolean handlePointer(int touchAction, int x)
	{
		return false;
	}

	private int mode;
    public final int getMode()
	{
		return mode;
	}

    /**
     * When the list is null the case falls through to default and gives 0; other modes also give
     * 0.
     */
    public final int getContentLength()
    {
        switch (mode)
		{
		case 1:
		case 2:
			if (list != null)
			return list.getTotalHeight();

		default:
			return 0;
		}
    }

    public final int getScrollOffset()
    {
    	switch (mode)
		{
		case 1:
		case 2:
			if (list != null)
			return list.getScrollPosition();

		default:
			return 0;
		}
    }

    public final void paintContent(MirroredGraphics g) { }

	public final void onCancel(int index) { app.closeDialog(); }

	public final void onTimeout(int index) { app.closeDialog(); }

	private void listTemplates()
	{
		// Nothing is added when there are no templates, so list stays null; the handlers that use
		// it check templates first.
		templates = StringTable.getPages();

		if (templates != null && templates.size() > 0)
		{
			Image checkImage = Resources.loadIcon("template");
			// The same icon is passed twice.
			list = new CheckList(screenWidth, viewHeight, 0, this,
				checkImage, checkImage, font);

			addItem(list);

			String[] options = new String[templates.size()];
			int optionsLen = options.length;

			for (int i = 0; i < optionsLen; i++)
			{
				Tag tag = (Tag) templates.elementAt(i);
				options[i] = tag.value;
			}

			list.setItems(options);
		}
	}

	private void readSelection()
	{
		// Cleared first, so an empty template set or a selected index of -1 leaves no stale
		// choice.
		selected = null;

		if (templates != null && templates.size() > 0)
		{
			int sel = list.getSelectedIndex();
			if (sel != -1) selected = (Tag) templates.elementAt(sel);
		}
	}

	private boolean deleteAll;
	private TemplateListener listener = null;
	private Tag selected = null, editing = null;

	public final void onCommand(int ccmd)
	{
		switch (mode)
		{
		case 1:
			switch (ccmd)
			{
			case 2:
			case 3:
				app.closeDialog();
				break;

			// Command 7 is the confirmation from the dialogs opened in onDialogActivated.
			// deleteAll, set there, chooses between removing the one template in selected and
			// removing all of them.
			case 7:
				if (!deleteAll)
				{
					StringTable.deletePage(selected);
					reset();
				}
				else
				{
					StringTable.deleteAllPages();
					reset();
				}

				app.closeDialog();
				break;
			}
			break;
		}
	}

	public final void onOptionKey()
	{
		selected = null;

		switch (mode)
		{
		case 1: app.showScreen((short) 7); break;
		case 2: if (listener != null) listener.onTemplateChosen(selected); break;
		}
	}

	public final void onClearKey()
	{
		switch (mode)
		{
		case 1:
			readSelection();
			if (selected != null)
			{
				// Remembering the tag makes onResult overwrite its value instead of saving a new
				// template.
				editing = selected;
				app.showTextInput(null, this, StringTable.getString((short) 488),
					editing.value, 250, 0, false, null, null, false);
			}

			break;

		case 2:
			readSelection();
			if (listener != null && selected != null)
			{
				listener.onTemplateChosen(selected);
			}
			break;
		}
	}

	public final void onSelectKey()
	{
		switch (mode)
		{
		case 1:
			// Vista pagina por insertar: Maximo 50 pag
			if (templates == null || templates.size() < 50)
			{
				// Clearing editing makes onResult create a new template from the typed text.
				editing = null;
				app.showTextInput(null, this, StringTable.getString((short) 488),
					null, 250, 0, false, null, null, false);
			}

			break;
		}
	}

	private CheckList list = null;
	private Vector templates = null;

	public final void onMenuRefresh()
	{
		switch (mode)
		{
		case 1:
			// With no templates only the add label is shown. Otherwise the three menu items carry
			// ids 1 to 3, which come back as dialog.scroll in onDialogActivated.
			if (templates == null || templates.size() <= 0)
			{
				setMainMenuItems(null); setLeftLabel(StringTable.getString((short) 4));
			}
			else
			setMainMenuItems(new MenuPanel[]
			{
				new MenuPanel(1, StringTable.getString((short) 4)),		// add
				new MenuPanel(2, StringTable.getString((short) 15)),	// delete selected
				new MenuPanel(3, StringTable.getString((short) 16)),	// delete all
			});
			break;

		case 2:
			setMainMenuItems(null); setLeftLabel(null);
			break;

		default:
			// Other modes return before the right label is set.
			return;
		}

		setRightLabel(StringTable.getString((short) 6));
	}

	public final void onLayoutChanged()
	{
		switch (mode)
		{
		case 1:
			setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 584)));
			listTemplates();
			break;

		case 2:
			setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 583)));
			listTemplates();
			break;

		default:
			break;
		}

		onMenuRefresh();
		switch (mode)
		{
		case 1:
		case 2:
			// The hint shows only when listTemplates found templates.
			showHint = templates != null && templates.size() > 0;
			break;
		}
	}

	public final void dispatchKey(int taskId, int eventType)
	{
		super.dispatchKey(taskId, eventType);

		switch (mode)
		{
		case 2:
			// In chooser mode, after the base class handles the key, the contact list's menu
			// helper is made visible again.
			if (App.getContactListView() != null && App.getContactListView().getMenuHelper() != null)
			App.getContactListView().getMenuHelper().setVisible(true);
			break;
		}
	}

	public final void handlePress(int x, int y)
	{
		super.handlePress(x, y);

		switch (mode)
		{
		case 2:
			if (App.getContactListView() != null && App.getContactListView().getMenuHelper() != null)
			App.getContactListView().getMenuHelper().setVisible(true);
			break;
		}
	}

	public final void onDialogActivated(MenuPanel dialog)
	{
		switch (dialog.scroll)
		{
		case 1:
			// Vista pagina por insertar: Maximo 50 pag
			if (templates == null || templates.size() < 50)
			{
				editing = null;
				app.showTextInput(null, this, StringTable.getString((short) 488),
					null, 250, 0, false, null, null, false);
			}
			else
			app.showDialog(3, null, StringTable.getString((short) 483), this);

			break;

		case 2:
			deleteAll = false;
			switch (mode)
			{
			case 1:
				// selected is set only for a valid index, so no confirmation opens when nothing is
				// selected.
				int sel = list.getSelectedIndex();
				if (sel != -1)
				{
					selected = (Tag) templates.elementAt(sel);
					app.showDialog(7, null, StringTable.getString((short) 482), this);
				}

				break;
			}
			break;

		case 3:
			deleteAll = true;
			switch (mode)
			{
			case 1:
				app.showDialog(7, null, StringTable.getString((short) 481), this);
				break;
			}
			break;
		}
	}

	public TemplatesScreen(int mode, TemplateListener changeListener)
	{
		this.mode = mode;
		this.listener = changeListener;
	}

	public final void onResult(String url)
	{
		if (url != null && url.length() > 0)
		{
			Tag tag;
			// A new template gets an empty key and the typed text as its value; an edited one is
			// changed in place before saving.
			if (editing == null) tag = new Tag("", url);
			else { tag = editing; tag.value = url; }

			StringTable.savePages(new Tag[] { tag });
			reset();
		}

		// The display is restored even when the text was empty and nothing was saved.
		app.restoreDisplay();
	}
}
