/*
 * Scrollable list of fixed-height message rows. Each row shows a state icon, an optional type
 * overlay, a truncated body line and, except for type 5, a sender-and-stamp line. setMessages
 * sizes the content and the scroll range. paint applies scroller motion, rebuilds the per-row
 * rectangles and draws the visible rows. The key and pointer handlers hit-test and scroll against
 * the rectangles from the last paint, so paint must run before they can find any row.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import com.chat.roster.Contact;

public final class MessageList extends ScreenItem implements CommandHandler {
  private int selectedIndex;
  private Vector messages;
  /**
   * Static, so every MessageList shares one scroller and each constructor replaces it; paint,
   * selectMessage and the pointer handlers all read and move it.
   */
  private static ScrollController scroller;
  private Image messageIcon;
  private Image newIcon;
  private Image voicemailIcon;
  private Image fileIcon;
  private Image authIcon;
  private Image readIcon;
  private int headerHeight;
  /**
   * One ScreenArea per message in list order, rebuilt on every paint; it is null until the first
   * paint, so until then every hit test and isItemVisible fails.
   */
  private Vector itemBounds;
  private short bottomBound;
  private short topBound;
  /**
   * Index of the row hit in onPointerRelease, or -1; onPointerDrag acts only while it names an
   * existing rectangle.
   */
  private short pressedIndex;
  /**
   * Largest scrollY the clamps allow, set by setMessages; it stays -1 until then.
   */
  private int maxScroll;
  private Stats gestureHandler;
  private Font readFont;
  private Font unreadFont;
  private Font detailFont;
  /**
   * Passed to every screen this list opens; only value 5 lets an authorization row open its
   * contact.
   */
  private int kind;
  private int titleFontHeight;
  private int detailFontHeight;
  private int rowHeight;

  public MessageList(int width, int height, BaseScreen screen, int kind) { super(0, 20, 0, 0, 0, 0, screen);
    this.selectedIndex = -1;
    this.itemBounds = null;
    this.bottomBound = -1;
    this.topBound = -1;
    this.pressedIndex = -1;
    this.maxScroll = -1;
    this.gestureHandler = null;

    this.itemWidth = width;
    this.viewWidth = this.itemWidth;
    fitWidth();

    this.itemHeight = height;
    this.kind = kind;
    // This icon is loaded only to size the header; the messageIcon field stays null and paint
    // loads it later. E.g. a 16-pixel icon with an 18-pixel font gives a header of 26, and with no
    // icon 0 < 18 gives 28.
    Image messageIcon = Resources.loadIcon("message");
    this.readFont = Resources.getPlainFont(Resources.getFontSize());
    this.unreadFont = Resources.getFont(Resources.getFontSize());
    this.detailFont = Resources.getPlainFont(Resources.getFontSize());
    this.titleFontHeight = Resources.getBaseline(this.unreadFont);
    this.detailFontHeight = Resources.getBaseline(this.detailFont);
    if (messageIcon != null) {
      this.headerHeight = (messageIcon.getHeight() + 10);
    }
    if (this.headerHeight < this.unreadFont.getHeight()) {
      this.headerHeight = (this.unreadFont.getHeight() + 10);
    }
    // E.g. 26 + 10 + 14 = 50. Every row uses this one height, so a row's position follows from its
    // index.
    this.rowHeight = (this.headerHeight + 10 + this.detailFont.getHeight());
    BaseScreen scrn = this.screen;
    // The band between the content top and the screen bottom less the soft-key bar is where
    // pointer input is accepted.
    this.bottomBound = (short)BaseScreen.getScreenHeight();
    this.bottomBound = (short)(this.bottomBound - this.screen.getSoftKeyBarHeight());
    this.topBound = (short)this.screen.getContentTop();
    scroller = new ScrollController(this.app);
    this.gestureHandler = new Stats(this); }

  public final void setMessages(Vector messages) {
    this.messages = messages;
    // Null or empty input leaves fullHeight 0 and keeps the old selection and scroll; only
    // non-empty input selects row 0 and returns to the top.
    this.fullHeight = 0;

    if ((this.messages != null) && (this.messages.size() > 0)) {
      this.fullHeight = (this.messages.size() * this.rowHeight);
      this.selectedIndex = 0;
      this.scrollY = 0;
    }

    // E.g. 10 rows of 50 give fullHeight 500; with top inset 40, soft-key bar 30 and paddings 2
    // and 2, maxScroll is 500 - 40 + 30 + 2 + 2 = 494.
    this.maxScroll = (this.fullHeight - App.getTopInset() + this.screen.getSoftKeyBarHeight() + this.paddingY + this.paddingX);
    App.invalidate();
    App.requestRepaint();
  }

  /**
   * Sets the read flag and reports it to StringTable by type and itemId, then repaints so the row
   * switches to the read icon and font.
   */
  private void markRead(App message) {
    message.read = true;
    StringTable.markNotificationRead(message.type, message.itemId, true);
    App.invalidate();
    App.requestRepaint();
  }

  /**
   * A row counts as visible only if it lay wholly between the content top and bottomBound at the
   * last paint; out-of-range indexes give false.
   */
  private boolean isItemVisible(int index) {
    if ((this.itemBounds != null) && (index < this.itemBounds.size())) {
      ScreenArea rect = (ScreenArea)this.itemBounds.elementAt(index);

      if ((rect.top >= this.screen.getContentTop()) && (rect.getBottom() <= this.bottomBound))
      {
        return true;
      }
    }
    return false;
  }

  public final void paint(MirroredGraphics g) {
    if ((this.messages != null) && (this.messages.size() > 0)) {
      // A touch stops any fling before this frame is laid out.
      if (this.screen.isTouched()) {
        scroller.endDrag();
        this.screen.clearInteracted();
      }

      int startY;

      // Scrolling applies only when the rows overflow the view; otherwise the list is pinned to
      // originY.
      if (this.fullHeight > this.screen.getViewHeight()) {
        if (scroller.scrolling)
        {
          // One scroller step is applied per frame while scrolling, clamped to 0..maxScroll.
          this.scrollY = ContactsView.clampInt(this.scrollY - scroller.step(), 0, this.maxScroll);
        }

        startY = -this.scrollY;
        startY += this.paddingX;
        // Reaching either end ends the fling so it stops pushing against the clamp.
        if (((this.scrollY == 0) || (this.scrollY == this.maxScroll)) && 
          (scroller.scrolling)) {
          scroller.endDrag();
        }

        // Below the end, rows shift down by the content top; at maxScroll the content top is added
        // to scrollY itself. This is why the pointer handlers treat maxScroll plus the content top
        // as the bottom end.
        if (this.scrollY != this.maxScroll) {
          startY += this.screen.getContentTop();
        } else {
          this.scrollY += this.screen.getContentTop();
        }
      } else {
        this.scrollY = 0;
        startY = this.originY + this.scrollY;
        startY += this.paddingX;
      }

      int i = 0;
      // Rectangles are stored for every row, drawn or not, so later hit tests and key scrolling
      // can use off-screen positions.
      this.itemBounds = new Vector(this.messages.size());

      while (i < this.messages.size()) {
        ScreenArea msgRect = new ScreenArea();
        msgRect.x = (short)this.originX;
        msgRect.y = msgRect.top = (short)startY;
        msgRect.height = (short)this.rowHeight;
        msgRect.width = (short)this.itemWidth;
        this.itemBounds.addElement(msgRect);

        // only rows that overlap the visible area are drawn
        if ((startY + this.rowHeight > this.originY) && (startY < this.originY + this.itemHeight))
        {
          App msg = (App)this.messages.elementAt(i);
          Font unreadFont = this.unreadFont;
          // Text starts 4 pixels in without an icon, and 4 plus the icon's width with one.
          int indent = 4;

          if (i == this.selectedIndex) {
            g.setColor(0x6699CC);

            g.fillRect(this.originX + 1, startY + 1, this.itemWidth - 2, this.rowHeight - 2);
          }

          Image unreadIcon = null;
          int type = msg.type;
          Image icon = null;

          // Unread rows use the icon named message and read rows readmessage; each icon is loaded
          // on first need and cached in its field.
          if (!msg.read) {
            if (this.messageIcon == null) {
              this.messageIcon = Resources.loadIcon("message");
            }

            icon = this.messageIcon;
          } else {
            if (this.readIcon == null) {
              this.readIcon = Resources.loadIcon("readmessage");
            }

            icon = this.readIcon;
          }

          // Types 7, 6 and 5 get an overlay loaded as notificationvoicemail, notificationfile and
          // notificationauth; other types get none.
          switch (msg.type) {
          case 7:
            if (this.voicemailIcon == null) {
              this.voicemailIcon = Resources.loadIcon("notificationvoicemail");
            }

            unreadIcon = this.voicemailIcon;
            break;
          case 6:
            if (this.fileIcon == null) {
              this.fileIcon = Resources.loadIcon("notificationfile");
            }

            unreadIcon = this.fileIcon;
            break;
          case 5:
            if (this.authIcon == null) {
              this.authIcon = Resources.loadIcon("notificationauth");
            }

            unreadIcon = this.authIcon;
            break;
          }

          if (icon != null) {
            g.drawImage(icon, this.originX + 2, startY + (this.rowHeight - icon.getHeight()) / 2, 20);

            indent = 4 + icon.getWidth();

            if (unreadIcon != null) {
              // The overlay sits at the main icon's right edge and bottom, and is drawn only when
              // a main icon exists.
              g.drawImage(unreadIcon, this.originX + 2 + icon.getWidth(), startY + (this.rowHeight - icon.getHeight()) / 2 + icon.getHeight(), 40);
            }
          }

          if (!msg.read) {
            if (this.newIcon == null) {
              this.newIcon = Resources.loadIcon("new");
            }
            // The new badge is drawn at the same spot as the main icon, on top of it.
            g.drawImage(this.newIcon, this.originX + 2, startY + (this.rowHeight - icon.getHeight()) / 2, 20);
          }

          // White on the selection fill, black elsewhere.
          if (i == this.selectedIndex) {
            g.setColor(16777215);
          } else {
            g.setColor(0);
          }

          if (msg.read) {
            unreadFont = this.readFont;
          }
          g.setFont(unreadFont);
          String text = msg.body;
          // The body is cut to the layout width less the indent so it stays inside the row.
          text = ContactsView.truncateText(unreadFont, this.layoutWidth - indent, text);
          g.drawText(text, this.originX + 2 + indent, startY + this.titleFontHeight + 2, 68);

          // The detail line sits below the header: headerHeight plus the detail font's baseline
          // plus 1, measured from the row top.
          int top = this.headerHeight + this.detailFontHeight + 1;

          g.setFont(this.detailFont);
          if (msg.type != 5) {
            StringBuffer detail = new StringBuffer().append(msg.sender).append(" ");
            String e = detail.append(msg.stamp).toString();
            e = ContactsView.truncateText(this.detailFont, this.layoutWidth - indent, e);
            g.drawText(e, this.originX + 2 + indent, startY + top, 68);
          }
        }

        startY += this.rowHeight;
        i++;
      }
    }
  }

  /**
   * Returns true after an up or down move and false for fire and every other key; a selection of
   * -1, left by a drag, restarts from row 0.
   */
  public final boolean onKeyRelease(int keyCode, int type) {
    if (this.selectedIndex == -1) {
      this.selectedIndex = 0;
    }
    int height = this.headerHeight;

    // Digit 8 is excluded, so only non-digit keys mapped to down move the selection.
    if ((type == Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8)) {
      int afterIndex = this.selectedIndex + 1;

      // Past the last row the selection wraps to row 0 at the top.
      if (this.messages == null || afterIndex >= this.messages.size()) {
        this.scrollY = 0;
        this.selectedIndex = 0;
      } else {
        this.selectedIndex += 1;
        if (!isItemVisible(afterIndex)) {
          // Scrolls just enough to bring the next row's bottom plus paddingX to the view bottom.
          // E.g. bottom 320, padding 2, content top 40 and view height 260 give 322 - 300 = 22
          // more.
          int afterTop = ((ScreenArea)this.itemBounds.elementAt(afterIndex)).getBottom() + this.paddingX;

          afterTop -= this.screen.getContentTop() + this.screen.getViewHeight();
          this.scrollY += afterTop;
        }
      }
    }
    else if ((type == Canvas.UP) && (keyCode != Canvas.KEY_NUM2)) {
      int beforeIndex = this.selectedIndex - 1;

      // When the row above is not fully shown, the scroll moves by the gap between the two rows'
      // tops.
      if (beforeIndex > 0) {
        if (!isItemVisible(beforeIndex)) {
          ScreenArea beforeTop = (ScreenArea)this.itemBounds.elementAt(beforeIndex);
          ScreenArea currentTop = (ScreenArea)this.itemBounds.elementAt(this.selectedIndex);
          int diff = currentTop.top - beforeTop.top;
          this.scrollY -= diff;
        }

        this.selectedIndex -= 1;
      } else if (beforeIndex == 0 || this.messages == null) {
        // Reaching row 0 resets scroll to the top.
        this.scrollY = 0;
        this.selectedIndex = 0;
      } else {
        // From row 0, where beforeIndex is -1, the selection wraps to the last row at maxScroll.
        this.selectedIndex = (this.messages.size() - 1);
        this.scrollY = this.maxScroll;
      }
    }
    else {
      // Fire acts on the selected row; digit 5 is excluded as digits 8 and 2 are above.
      if ((type == Canvas.FIRE) && (keyCode != Canvas.KEY_NUM5) && (this.messages != null) && (this.messages.size() > 0)) {
        App msg = (App)this.messages.elementAt(this.selectedIndex);
        boolean isAuthRequest = msg.type == 5;

        if (isAuthRequest) {
          // authorization requests open the sender's contact only for kind 5
          if (this.kind == 5) {
            App msg2 = (App)this.messages.elementAt(this.selectedIndex);

            // The Contact is built from the jid alone to open its roster item, with the current
            // screen recorded as the back screen.
            Contact contact = new Contact(msg2.jid, null, null, null, 8, null);
            this.app.setBackScreen(App.getCurrentScreen());
            this.app.openScreen(1, contact.getRosterItem(), this.kind);

            return false;
          }
        } else {
          // Type 1 marks an unread row read and opens it; type 2 opens without marking; type 6
          // always marks read; type 7 marks only if unread. Types 6 and 7 open item screens 11 and
          // 14 with a ScreenArea made from the message.
          switch (msg.type) {
          case 1:
            if (!msg.read) {
              markRead(msg);
            }
            this.app.showScreen(new MessageScreen(msg.type, msg, this.kind));
            return false;
          case 2:
            this.app.showScreen(new MessageScreen(msg.type, msg, this.kind));
            break;
          case 6:
            ScreenArea alias = ScreenArea.fromItem(msg);
            markRead(msg);
            this.app.openItemScreen(11, alias, msg, this.kind);
            return false;
          case 7:
            ScreenArea message = ScreenArea.fromItem(msg);
            if (!msg.read) {
              markRead(msg);
            }
            this.app.openItemScreen(14, message, msg, this.kind);
            return false;
          default:
            break;
          }
        }
      }
      return false;
    }

    return true;
  }

  /**
   * A tap on the already selected row is handled as fire: 8 is the value of Canvas.FIRE, and key
   * code 0 passes the digit-5 check. Returns true only in that case.
   */
  public final boolean onPointerPress(int x, int y) {
    this.pointerY = y;

    // Any gesture still pending from the previous touch is dropped first.
    if (this.gestureHandler.isPressed()) {
      this.gestureHandler.cancelGesture();
    }

    if ((y > this.topBound) && (y < this.bottomBound) && 
      (this.itemBounds != null))
    {
      // A fling of speed 10 or more is kicked only if the list overflows and is inside its range,
      // or sits at an end while moving away from it.
      if ((this.fullHeight > this.screen.getViewHeight()) && ((this.scrollY > 0) && (this.scrollY < this.maxScroll + this.screen.getContentTop()) || ((this.scrollY == 0) && (scroller.velocity < 0.0F)) || ((this.scrollY == this.maxScroll + this.screen.getContentTop()) && (scroller.velocity > 0.0F))))
      {
        if (scroller.speed() >= 10) {
          scroller.kick();
        }
      }

      int i = 0;

      for (Enumeration mes = this.itemBounds.elements(); mes.hasMoreElements(); i++)
      {
        ScreenArea rect = (ScreenArea)mes.nextElement();

        if ((rect.contains(x, y)) && (i == this.selectedIndex)) {
          onKeyRelease(0, 8);

          return true;
        }
      }
    }
    return false;
  }

  /**
   * Starts a scroller drag at y when the list overflows, records the row under the point as
   * pressedIndex and starts a gesture there; returns true only when a row is hit.
   */
  public final boolean onPointerRelease(int x, int y) {
    this.pointerY = y;

    if ((y > this.topBound) && (y < this.bottomBound) && (this.itemBounds != null))
    {
      if (this.fullHeight > this.screen.getViewHeight()) {
        scroller.beginDrag(y);
      }

      int i = 0;

      for (Enumeration mes = this.itemBounds.elements(); mes.hasMoreElements(); i++)
      {
        ScreenArea rect = (ScreenArea)mes.nextElement();

        if (rect.contains(x, y)) {
          this.pressedIndex = (short)i;
          this.gestureHandler.startGesture(x, y);
          return true;
        }
      }
    }
    return false;
  }

  public final boolean onPointerDrag(int x, int y) {
    if ((this.itemBounds != null) && (this.itemBounds.size() > 0) && (this.pressedIndex != -1) && (this.pressedIndex < this.itemBounds.size()))
    {
      ScreenArea p = (ScreenArea)this.itemBounds.elementAt(this.pressedIndex);

      // Going above the pressed row always cancels the gesture; going below it cancels only while
      // the gesture is pressed.
      if ((y < p.top) || ((y > p.getBottom()) && (this.gestureHandler.isPressed())))
      {
        this.gestureHandler.cancelGesture();
      }
      if (this.fullHeight > this.screen.getViewHeight()) {
        scroller.updateDrag(y);

        // Once the finger leaves the pressed row, the list scrolls by the scroller's velocity,
        // clamped, and the selection drops to -1.
        if ((y < p.top) || (y > p.getBottom())) {
          if (((this.scrollY > 0) && (this.scrollY < this.maxScroll + this.screen.getContentTop())) || ((this.scrollY == 0) && (scroller.velocity < 0.0F)) || ((this.scrollY == this.maxScroll + this.screen.getContentTop()) && (scroller.velocity > 0.0F)))
          {
            this.scrollY = ContactsView.clampInt(this.scrollY - (int)scroller.velocity, 0, this.maxScroll);

            App.requestRepaint();
          }

          this.selectedIndex = -1;
        }
      }
      // pointerY is updated on every accepted drag, and the method always returns false.
      this.pointerY = y;
    }
    return false;
  }

  /**
   * Takes a point, not a key: selects the row under it, repainting only if the selection changed,
   * and returns true whenever a row is hit.
   */
  public final boolean onKeyPress(int x, int y) {
    if ((y > this.topBound) && (y < this.bottomBound) && (this.itemBounds != null))
    {
      int i = 0;
      for (Enumeration mes = this.itemBounds.elements(); mes.hasMoreElements(); i++)
      {
        ScreenArea rect = (ScreenArea)mes.nextElement();

        if (rect.contains(x, y)) {
          if (i != this.selectedIndex) {
            this.selectedIndex = i;
            App.invalidate();
            App.requestRepaint();
          }
          return true;
        }
      }
    }

    return false;
  }

  public final int getOuterHeight() {
    // The height given to the constructor, not the height of all rows; scrolling covers the rest.
    return this.itemHeight;
  }

  public final void onUpdate() {
    // Reapplying the same vector recomputes the heights and the scroll range, and also resets a
    // non-empty list to row 0 at the top.
    setMessages(this.messages);
  }

  public final boolean handleKey(int keyCode, int keyType) {
    // Every key is forwarded to the current screen and reported as handled.
    App.getCurrentScreen().handleKey(keyCode, keyType);
    return true;
  }

  public final boolean isActive() {
    return false;
  }

  public final void onShow()
  {
  }

  public final int getSelectedIndex()
  {
    // Turns -1 into 0 and keeps it, so reading the index can change the selection.
    if (this.selectedIndex == -1) {
      this.selectedIndex = 0;
    }
    return this.selectedIndex;
  }

  /**
   * Selects the first message matching type, from and stamp, then scrolls so it shows. from and
   * stamp are compared with compareTo, so neither may be null; with no match the selection becomes
   * -1.
   */
  public final synchronized void selectMessage(App msg)
  {
    if (this.messages != null) {
      int index = -1;

      for (int i = 0; i < this.messages.size(); i++) {
        App other = (App)this.messages.elementAt(i);

        if ((other.type != msg.type) || (other.from
          .compareTo(msg.from) != 0) || (other.stamp
          .compareTo(msg.stamp) != 0))
        {
          continue;
        }

        index = i;
        break;
      }

      int headerSize = 0;

      // Repeats paint's scroll step and row offset so positions here match what paint draws.
      if (this.fullHeight > this.screen.getViewHeight()) {
        this.scrollY = ContactsView.clampInt(this.scrollY - scroller.step(), 0, this.maxScroll);

        headerSize = -this.scrollY + this.paddingX;

        if (this.scrollY != this.maxScroll) {
          headerSize += this.screen.getContentTop();
        }
      }

      int i = 0;
      int selectedTop = headerSize;
      int y = headerSize;

      // selectedTop ends as the target row's top and y as its bottom.
      while (i <= index) {
        if (i == index) {
          selectedTop = y;
        }
        y += this.rowHeight;
        i++;
      }

      // E.g. offset 40, rows of 50, index 6: top 340, bottom 390; with bottomBound 290 and view
      // height 250, scrollY becomes -40 + 390 - 250 + 2 = 102.
      if ((selectedTop < 0) || (y > this.bottomBound)) {
        this.scrollY = (-headerSize + (y - this.screen.getViewHeight()) + 2);
      }

      this.selectedIndex = index;
    }
  }
}
