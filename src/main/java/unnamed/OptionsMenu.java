/*
 * A MenuPanel whose font follows Resources.getMenuFontSize(), recording that size in static fields
 * for other code to read, and whose position and width are kept inside the screen.
 */
package unnamed;

public final class OptionsMenu extends MenuPanel {

	private static int menuFontSize;
	private static boolean menuFontSizeSet;
	

	public static int getSelectedIndex() {
		return menuFontSize;
	}

	public static boolean isSelected() {
		return menuFontSizeSet;
	}

	protected final void placeDefault() {
		if(compact) {
			super.alignToCursor();
		}

	}

	public static void clearMenuFontSize(boolean value) {
		menuFontSizeSet = false;
	}

	public OptionsMenu(MenuPanel[] menu, int position, MenuListener listener, BaseScreen screen, boolean compactMode, int startX, int startY) {
		super(menu, listener, screen, position, BaseScreen.getScreenWidth() - 20, null, compactMode, startX, startY);
	}

	/**
	 * The static size and the set flag are updated together each time the font is loaded;
	 * clearMenuFontSize resets only the flag and ignores its argument.
	 */
	protected final void initFont() {
		menuFontSize = this.kind = Resources.getMenuFontSize();
		super.font = Resources.getPlainFont(this.kind);
		menuFontSizeSet = true;
	}

	protected final boolean placeAt(BaseScreen screen) {
		boolean changed = super.placeAt(screen,  super.app.getScreenHeight() - screen.getSoftKeyBarHeight() - screen.getContentTop() - 5, 2);
		// Width is bounded by app.getAvailableHeight() less 11.
		int maxWidth = super.app.getAvailableHeight() - 5 - 1 - 5;
		
		if(super.width > maxWidth) {
			super.width = maxWidth;
		}

		// With rowTop 3 and not compact, the right edge is aligned to that bound; compact only
		// keeps left at least 2. With rowTop 2, the menu shifts left just enough to fit: for
		// example, with bound 229, left 200 and width 60 it moves 31 to 169, but never below 2.
		if(super.rowTop == 3 && !super.compact) {
			super.left = super.app.getAvailableHeight() - 5 - 1 - 5 - super.width;
		} else if(super.rowTop == 3 && super.compact) {
			if(super.left < 2) {
				super.left = 2;
			}
		} else if( super.rowTop == 2) {
			if(super.left + super.width > maxWidth) {
				super.left -= super.left + super.width - maxWidth;
				if(super.left < 2) {
					super.left = 2;
				}
			}
		}
		
		return changed;
	}
	
	


	public static boolean hasMenuFontSize() { return menuFontSizeSet; }

	public static int getMenuFontSize() { return menuFontSize; }
}
