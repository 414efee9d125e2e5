/*
 * Blank spacer that paints nothing, takes no input and is half its font's height tall; with no
 * font given it uses the plain font at the configured size. Only originX, screen and font are
 * used, and the other position arguments are not passed on.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class SpacerItem extends ScreenItem
{
  private Font font;

  public SpacerItem(int originX, int anchor, int paddingX, int paddingY, int startX, int startY, BaseScreen screen, Font font) { super(originX, 20, 0, 0, 0, 0, screen);

    if (font == null) {
      font = Resources.getPlainFont(Resources.getFontSize());
    }
    this.font = font; }

  public final void paint(MirroredGraphics graphics)
  {
  }

  public final boolean onKeyRelease(int keyCode, int gameAction) {
    return false;
  }

  public final boolean onPointerRelease(int x, int y) {
    return false;
  }

  public final boolean onPointerPress(int x, int y) {
    return false;
  }

  public final boolean onPointerDrag(int x, int y) {
    return false;
  }

  public final int getOuterHeight() {
    return this.font.getHeight() / 2;
  }

  public final boolean isActive() {
    return false;
  }
}
