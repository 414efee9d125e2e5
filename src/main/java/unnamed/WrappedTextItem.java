/*
 * Multi-line text item. The constructor wraps its text once into lines and sets its height to the
 * line count times the font height. paint draws the lines from top to bottom. A pointer drag
 * inside the content band becomes up or down key presses sent to the current screen. A null font
 * falls back to the platform default font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class WrappedTextItem extends ScreenItem
{
  private String text;
  private Font font;
  private int lineHeight;
  private String[] lines;
  public int textColor = 0;

  public WrappedTextItem(int originX, int anchor, int paddingX, int paddingY, int startX, int startY, BaseScreen screen, String text, Font font) { super(originX, anchor, paddingX, paddingY, startX, startY, screen);

    this.text = text;

    if (font == null)
      this.font = Font.getDefaultFont();
    else {
      this.font = font;
    }
    this.lineHeight = this.font.getHeight();

    BaseScreen scrn = this.screen;
    // Wrap width is the screen width less 6, then less startX and startY; e.g. 240 - 6 = 234, and
    // startX 4 with startY 4 leave 226.
    this.layoutWidth = ((BaseScreen.getScreenWidth() - 5) - 1);

    int maxWidth = this.layoutWidth - this.startX - this.startY;

    this.lines = ContactsView.wrapText(this.text, this.font, maxWidth, maxWidth, true);

    this.itemHeight = (this.lines.length * this.lineHeight); }
  public final int getOuterHeight() {
    // Adds both paddings around the wrapped lines.
    return this.itemHeight + this.paddingX + this.paddingY;
  }
  public final boolean isActive() {
    return false;
  }
  public final boolean onPointerPress(int x, int y) {
    return false;
  }
  public final boolean onKeyRelease(int keyCode, int gameAction) {
    return false;
  }
  public final boolean onPointerRelease(int x, int y) {
    // Keeps the first recorded position; after that only drags update pointerY.
    if (this.pointerY == 0) {
      this.pointerY = y;
    }
    return false;
  }
  public final boolean onPointerDrag(int x, int y)
  {
    if (this.lines != null) {
      int bottomBound = 0;
      int topBound = 0;
      int kind = 0;
      int spacingX = 0;

      App app = this.app;
      BaseScreen mirror = App.getCurrentScreen();

      bottomBound = BaseScreen.getScreenHeight();
      bottomBound -= mirror.getSoftKeyBarHeight();

      topBound = mirror.getContentTop();

      spacingX = BaseScreen.getScreenWidth() - BaseScreen.getScrollBarWidth();

      // Drag threshold while a menu, dialog or popup is up: the screen's top type, or one line
      // height when that is 0.
      int e = mirror.getTopType();
      kind = e == 0 ? this.lineHeight : e;

      if ((y > topBound) && (y < bottomBound)) {
        // With nothing layered on top, every move dispatches a key; 6 and 1 are the values of
        // Canvas.DOWN and Canvas.UP.
        if ((mirror.getMenuStack() == null) && 
          (mirror.getDialogStack() == null) && 
          (mirror.isMenuOpen() == false) && 
          (mirror.isPopupOpen() == false)) {
          if (y > this.pointerY) {
            mirror.dispatchKey(0, 6);

            this.pointerY = y;
          } else if (y < this.pointerY)
          {
            mirror.dispatchKey(0, 1);

            this.pointerY = y;
          }
        }
        else if (y > this.pointerY) {
          // Otherwise a move counts only past the threshold, or anywhere in the scroll-bar column
          // at the right edge. E.g. with lineHeight 16, moving from 100 to 110 does nothing and
          // moving to 117 dispatches down.
          if ((x >= spacingX) || (y > this.pointerY + kind))
          {
            mirror.dispatchKey(0, 6);

            this.pointerY = y;
          }
        }
        else if ((y < this.pointerY) && (
          (x >= spacingX) || (y < this.pointerY - kind)))
        {
          mirror.dispatchKey(0, 1);

          this.pointerY = y;
        }
      }
    }

    return false;
  }

  public final void paint(MirroredGraphics g)
  {
    if ((this.text != null) && (this.text.length() > 0)) {
      int xoffset = 0;
      int yoffset = this.originY + this.paddingX;
      int xx = this.startX;
      g.setFont(this.font);
      g.setColor(this.textColor);

      // For these anchors the text ignores startX and shifts left by half the scroll-bar space,
      // rounded up; e.g. 7 becomes 8, then 4, so the shift is -4.
      if ((this.anchor == 17) || (this.anchor == 65) || (this.anchor == 33) || (this.anchor == 3))
      {
        xoffset = 0;
        xx = 0;

        xoffset = BaseScreen.getScrollBarSpace();

        if (xoffset % 2 != 0) {
          xoffset++;
        }
        xoffset /= 2;
      }

      xoffset = -xoffset;
      for (int i = 0; i < this.lines.length; i++) {
        g.drawText(this.lines[i], this.originX + xx + xoffset, yoffset, this.anchor);

        yoffset += this.lineHeight;
      }

      // Resets the colour to black for whatever draws next.
      g.setColor(0);
    }
  }

    // same text colour as textColor, under the name SettingsScreen sets
}
