/*
 * Lets the user pick the app language from Resources.languageTable, whose rows hold a display name
 * at index 0 and a language code at index 1. Mode 1 uses fixed English labels with Ok and Exit,
 * and its option key calls AppMidlet.restoreState. Mode 2 uses string-table texts, and its option
 * key navigates to 7. onLayoutChanged builds a CheckList with the current language checked, and
 * the select key saves the first checked index and dispatches 19 while confirmed is true.
 */
package unnamed;

import com.b.AppMidlet;

public final class LanguageScreen extends BaseScreen {

	private int mode;
	private CheckList choiceList;
	/**
	 * Whether the select key applies the choice. In mode 2 it starts false and is set by
	 * onClearKey.
	 */
	private boolean confirmed;


	public final int getContentLength() {
		if (null != this.choiceList ) {
			return this.choiceList.getFullHeight();
		} else {
			return 0;
		}
	}

	public final int getScrollOffset() {
		if (null != this.choiceList ) {
			return this.choiceList.getScrollY();
		} else {
			return 0;
		}
	}

	public final boolean handlePointer(int x, int y) {
		return false;
	}

	public final boolean handleTouch(int x, int y) {
		return false;
	}

	public final boolean handleKeyUp(int keyCode, int gameAction) {
		return false;
	}

	public final boolean handleKeyDown(int keyCode, int gameAction) {
		return false;
	}

	public final void paintContent(MirroredGraphics graphics) {}
	
	public final void onDialogActivated(MenuPanel item) {
	}

	public LanguageScreen(int menuTag) {
		this.confirmed = true;
		this.choiceList = null;
		this.mode = -1;
		super.showHint = true;
		this.mode = menuTag;
	}
	
	

	public final void onOptionKey() {
		switch(this.mode) {
		case 1:
			AppMidlet.restoreState();
			return;
		case 2:
			ProfileService.navigate((short) 7);
		default:
			return;
		}
	}

	public final void onSelectKey() {
		switch(this.mode) {
		case 1:
		case 2:
			
			if(this.confirmed) {
				Resources.setSelectedLanguageIndex(this.choiceList.getFirstCheckedIndex());
				ProfileService.dispatch((short) 19);
			}
		default:
		}
	}

	public final void onMenuRefresh() {
		switch(this.mode) {
		case 1:
			if(this.confirmed) {
				this.setLeftLabel("Ok");
			} else {
				this.setLeftLabel((String)null);
			}

			this.setRightLabel("Exit");
			return;
		case 2:
			this.setLeftLabel(  (String)null);
			this.setRightLabel( StringTable.getString((short) 6) );
		default:
		}
	}

	public final void onClearKey() {
		// Mode 2 offers the confirm label only when the highlighted row differs from the language
		// already applied. For example, highlighting row 3 while row 1 is applied enables it, and
		// moving back to row 1 disables it again.
		if(this.choiceList != null && this.mode == 2) {
			if(this.choiceList.getSelectedIndex() != Resources.getAppliedLanguageIndex()) {
				this.setLeftLabel( StringTable.getString((short) 42));
				this.confirmed = true;
			} else {
				this.setLeftLabel( (String )null);
				this.confirmed = false;
			}

		}
	}

	public final void onLayoutChanged() {
		String label = null;
		// Row to check when no code matches: row 0 in mode 1, none (-1) in mode 2.
		int languageRow = -1;
		String listTitle = null;
		switch(this.mode) {
		case 1:
			languageRow = 0;
			setTitle( ContactsView.truncateText(super.titleFont, 
					BaseScreen.screenWidth, "Languages") );
			listTitle = ContactsView.truncateText(super.titleFont, 
					BaseScreen.screenWidth, "Choose your Language");
			label = "There are no languages available.";
			break;
		case 2:
			// language dialog
			this.setTitle( ContactsView.truncateText(super.titleFont, 
					BaseScreen.screenWidth, 
					StringTable.getString((short) 518) ) );
			label = StringTable.getString((short) 287);
			listTitle = ContactsView.truncateText(super.titleFont, 
					BaseScreen.screenWidth, 
					StringTable.getString((short) 619) );
			this.confirmed = false;
		default:
		}

		if(null != Resources.languageTable   && Resources.languageTable.size() > 0 ) {
			this.choiceList = new CheckList( BaseScreen.screenWidth, super.viewHeight, 
					4, this, 2, super.font);
			this.choiceList.setTitle(listTitle, super.font);
			this.addItem(this.choiceList);
			String[] languages = new String[Resources.languageTable  .size()];
			String currentLanguageCode = Resources.getLanguageCode();
			
			for(int i = 0; i < Resources.languageTable.size() ; ++i) {
				String[] languageEntry =( String[])  Resources.languageTable.elementAt(i);
				// Each row whose code equals the current one overwrites languageRow, so with two
				// matches the later row is checked.
				if(currentLanguageCode != null && languageEntry[1].compareTo(currentLanguageCode) == 0) {
					languageRow = i;
				}
				languages[i] = languageEntry[0];
			}

			this.choiceList.setItems(languages);
			// Besides checking the row, selecting it and clamping the scroll keep the checked
			// language in view.
			if(languageRow != -1) {
				this.choiceList.setChecked(languageRow, true);
				this.choiceList.setSelectedIndex(languageRow);
				this.choiceList.clampScroll();
			}
		} else {
			// Without languages the screen shows only the message and turns off confirm and the
			// hint, so mode 1 drops its Ok label.
			this.addItem(new WrappedTextItem( BaseScreen.getScreenWidth() / 2, 65, 
					super.font.getHeight() << 1, 0, 0,
					0, this, (String )label, super.font));
			this.confirmed = false;
			super.showHint = false;
		}

		this.onMenuRefresh();
	}
	
	
}
