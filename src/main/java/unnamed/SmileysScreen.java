package unnamed;

public final class SmileysScreen extends BaseScreen {
    private int mode;
    private String[] smileyCodes = null;

    public final boolean handleKeyUp(int key, int modifiers) {
        return false;
    }

    public final boolean handleKeyDown(int key, int modifiers) {
        return false;
    }

    public final void onDialogActivated(MenuPanel item) {
    }

    public final boolean handleTouch(int x, int y) {
        return false;
    }

    public final void onSelectKey() {
    }

    public final void paintContent(MirroredGraphics canvas) {
    }

    public final boolean handlePointer(int type, int index) {
        return false;
    }

    public SmileysScreen(int mode) {
        super();
        this.smileyCodes = null;
        this.mode = mode;
        switch(this.mode) {
        case 1:
            this.showHint = true;
            break;
        default:
            this.showHint = false;
        }
    }

    public final void onOptionKey() {
        switch (this.mode) {
        case 1:
            if (App.getTextResultListener() != null) {
                App.getTextResultListener().onResult(null);
            }
            break;
        }
    }

    public final void onMenuRefresh() {
        switch (this.mode) {
        case 1:
            this.setLeftLabel(null);
            this.setRightLabel(StringTable.getString((short) 6));
            break;
        }
    }

	public final void onLayoutChanged() {
		switch (mode) {
		case 1:
			setTitle(ContactsView.truncateText(titleFont, screenWidth, StringTable.getString((short) 516)));
			smileyCodes = StringTable.getSmileyCodes(false);
			if (smileyCodes != null && smileyCodes.length > 0) {
				for (int i = 0; i < smileyCodes.length; i++) {
					String[] entry = StringTable.getSmiley(i);
					if (entry != null) {
						addItem(new CheckItem(0, 20, 1, 0, 2, 2, this, font,
								Resources.loadIcon(entry[1]), null, null, entry[0]));
					}
				}
				break;
			} else {
				break;
			}
		}
		onMenuRefresh();
	}

    public final void onClearKey() {
        switch (mode) {
            case 1:
                if (smileyCodes != null) {
                    final String smileyCode = smileyCodes[focusedIndex];
                    if (App.getTextResultListener() != null) {
                        App.getTextResultListener().onResult(smileyCode);
                    }
                }
                break;
        }
    }

    public final void dispatchKey(int key, int type) {
        super.dispatchKey(key, type);
        if (mode == 1) {
            App.getInstance();
            if (App.getContactListView() != null && App.getContactListView().getMenuHelper() != null) {
                App.getInstance();
                App.getContactListView().getMenuHelper().setVisible(true);
            }
        }
    }

    public final void handlePress(int type, int x) {
        super.handlePress(type, x);
        if (mode == 1) {
            App.getInstance();
            if (App.getContactListView() != null && App.getContactListView().getMenuHelper() != null) {
                App.getInstance();
                App.getContactListView().getMenuHelper().setVisible(true);
            }
        }
    }
}
