package unnamed;

import javax.microedition.lcdui.Font;

public final class WrappedTextItem extends GridView
{
  private String text;
  private Font font;
  private int lineHeight;
  private String[] lines;
  public int textColor = 0;

  public WrappedTextItem(int cellWidth, int from, int y, int alignment, int to, int mode, BaseScreen screen, String text, Font font) { super(cellWidth, from, y, alignment, to, mode, screen);

    this.text = text;

    if (font == null)
      this.font = Font.getDefaultFont();
    else {
      this.font = font;
    }
    this.lineHeight = this.font.getHeight();

    BaseScreen scrn = this.screen;
    this.cellHeight = ((BaseScreen.getScreenWidth() - 5) - 1);

    int maxWidth = this.cellHeight - this.startX - this.startY;

    this.lines = ContactsView.wrapText(this.text, this.font, maxWidth, maxWidth, true);

    this.itemHeight = (this.lines.length * this.lineHeight); }
  public final int getCellCount() {
    return this.itemHeight + this.paddingX + this.paddingY;
  }
  public final boolean isActive() {
    return false;
  }
  public final boolean onPointerPress(int x, int y) {
    return false;
  }
  public final boolean onKeyRelease(int keyCode, int type) {
    return false;
  }
  public final boolean onPointerRelease(int x, int y) {
    if (this.pending == 0) {
      this.pending = y;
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

      App app = this.menu;
      BaseScreen mirror = App.getCurrentScreen();

      bottomBound = BaseScreen.getScreenHeight();
      bottomBound -= mirror.getSoftKeyBarHeight();

      topBound = mirror.getContentTop();

      spacingX = BaseScreen.getScreenWidth() - BaseScreen.getScrollBarWidth();

      int e = mirror.getTopType();
      kind = e == 0 ? this.lineHeight : e;

      if ((y > topBound) && (y < bottomBound)) {
        if ((mirror.getMenuStack() == null) && 
          (mirror.getDialogStack() == null) && 
          (mirror.isMenuOpen() == false) && 
          (mirror.isPopupOpen() == false)) {
          if (y > this.pending) {
            mirror.dispatchKey(0, 6);

            this.pending = y;
          } else if (y < this.pending)
          {
            mirror.dispatchKey(0, 1);

            this.pending = y;
          }
        }
        else if (y > this.pending) {
          if ((x >= spacingX) || (y > this.pending + kind))
          {
            mirror.dispatchKey(0, 6);

            this.pending = y;
          }
        }
        else if ((y < this.pending) && (
          (x >= spacingX) || (y < this.pending - kind)))
        {
          mirror.dispatchKey(0, 1);

          this.pending = y;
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

      if ((this.cellWidth == 17) || (this.cellWidth == 65) || (this.cellWidth == 33) || (this.cellWidth == 3))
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
        g.drawText(this.lines[i], this.originX + xx + xoffset, yoffset, this.cellWidth);

        yoffset += this.lineHeight;
      }

      g.setColor(0);
    }
  }

    // same text colour as textColor, under the name SettingsScreen sets
}
