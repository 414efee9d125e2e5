/*
 * Builds and runs one of several settings pages, picked by the state passed to the constructor:
 * sound and vibration sliders, traffic statistics, an about page, connection type, font sizes, the
 * showAvatars choice, snapshot encoding with a camera test, and a chain of SMS notification
 * activation pages. onLayoutChanged pushes the items for the current state and then calls
 * onMenuRefresh to set the soft-key labels. onSelectKey, onOptionKey and onClearKey read those
 * items back into the shared settings object and save it, or move to another screen. The SMS pages
 * register this form as the server connection listener before App.startRequest, and
 * handleResponse, onDialogActivated, onCommand and onCancel react by changing state and calling
 * reset. The static lastAction and smsLimit keep the last menu choice and the server's limit
 * across those state changes.
 */
package unnamed;

import com.b.AppMidlet;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * Implements PlayerListener so the camera test player reports its start through playerUpdate;
 * onCommand, onCancel, handleResponse and handlePacket serve as the callbacks for dialogs and
 * server traffic.
 */
public final class SettingsForm extends BaseScreen implements PromptListener, PlayerListener, EventListener {
   /**
    * The scroll value of the last menu item taken in onDialogActivated; onCancel reads it when
    * dialog 7 is cancelled and then sets it back to -1, and -1 or any unmatched value sends
    * onCancel to screen 85.
    */
   private static short lastAction = -1;
   /**
    * Starts at 30 and is replaced by App.getLimit on a 403 error; it is put into the "{0}" slot of
    * the page-16 text and of the onCancel choice, so it must hold the latest server value before
    * state 16 is shown.
    */
   private static short smsLimit = 30;
   /**
    * Created only on page 15; onSelectKey and the state-15 success branch of handleResponse both
    * read it, so they rely on that page having been laid out.
    */
   private CheckItem notifyCheck = null;
   /**
    * Created on pages 11 and 15; onClearKey dereferences it without a null check in state 15.
    */
   private CheckItem changeNumberLink = null;
   /**
    * Created on pages 12, 13 and 14 and never cleared, so after a state change it can still point
    * at an earlier page's field; each submit path checks it for null and for empty text before
    * building the request URL.
    */
   private TextInputField codeField = null;
   private CheckItem showRadio = null;
   private CheckItem hideRadio = null;

   // which settings page this form shows
   private int state;

   /**
    * The object from StringTable.getSettings() at construction; pages save it either with
    * saveConfig(settings) or through the changed flag and saveSettings().
    */
   private AppConfig settings;

   /**
    * Loaded on page 3 by onLayoutChanged; onCommand zeroes its counters and stamps the current
    * time when the user confirms on that page.
    */
   private Stats stats;

   private CheckItem autoRadio;
   private CheckItem tcpRadio;
   private CheckItem httpRadio;
   /**
    * Slider values are scaled on the way out: volume is value times 10, vibration is value times
    * 200, so a value of 5 stores 50 and 1000.
    */
   private SegmentSlider volumeSlider;
   private SegmentSlider vibrationSlider;
   /**
    * Font radios map to sizes 1, 2 and 3 (small, medium, large) for both chat and menu text in
    * onSelectKey and onLayoutChanged.
    */
   private CheckItem chatFontSmallRadio;
   private CheckItem chatFontMediumRadio;
   private CheckItem chatFontLargeRadio;
   private CheckItem menuFontSmallRadio;
   private CheckItem menuFontMediumRadio;
   private CheckItem menuFontLargeRadio;
   /**
    * Only created when platform requests are supported; otherwise it stays null and onClearKey
    * checks for that.
    */
   private CheckItem websiteLink;
   /**
    * Parallel to encodings: radio i selects encodings[i]. Entry 0 always carries the label from
    * string 448, even when encodings[0] is a detected encoding.
    */
   private CheckItem[] encodingRadios;
   private String[] encodings;
   private CheckItem testCameraButton;
   /**
    * The camera test player and its VideoControl, both set up in onClearKey; the static accessors
    * below let other classes read and clear them.
    */
   private Player player;
   private VideoControl videoControl;
   /**
    * The constructor's index; only page 3 reads it, in onOptionKey, where 1 returns to screen 7
    * and any other value goes to the main screen.
    */
   private int mode = -1;

   public final void paintContent(MirroredGraphics ctx) {
   }

   public final void onTimeout(int index) {
   }

   /**
    * Applies the page on the select key. Branches that touch the settings set changed, and a
    * single saveSettings at the end persists them; branches that save on their own with saveConfig
    * leave changed false.
    */
   public final void onSelectKey() {
      boolean changed = false;

      switch(this.state) {
      case 1:
         // Previous values are kept so that leaving the sliders where they were skips the save.
         // Example: slider at 7 and vibration at 3 store 70 and 600; if those were already stored,
         // changed stays false.
         int prevChatVolume = this.settings.chatVolume;
         int prevChatVibration = this.settings.chatVibration;
         this.settings.chatVolume = this.volumeSlider.value * 10;
         this.settings.chatVibration = this.vibrationSlider.value * 200;
         changed = prevChatVolume != this.settings.chatVolume || prevChatVibration != this.settings.chatVibration;
         // Stops the preview sound that handleKeyDown may have started on this page.
         App.getPlayback().stopPlayback();
         this.app.showScreen((short)7);
         break;
      case 2:
         int prevMessageVolume = this.settings.messageVolume;
         int prevMessageVibration = this.settings.messageVibration;
         this.settings.messageVolume = this.volumeSlider.value * 10;
         this.settings.messageVibration = this.vibrationSlider.value * 200;
         changed = prevMessageVolume != this.settings.messageVolume || prevMessageVibration != this.settings.messageVibration;
         App.getPlayback().stopPlayback();
         this.app.showScreen((short)7);
         break;
      case 3:
         // Only asks for confirmation; the statistics are reset in onCommand once the dialog
         // answers.
         this.app.showDialog(7, null, StringTable.getString((short)471), this);
         break;
      case 5:
         // Starts from 0 and picks TCP (1), then HTTP (2), then Automatic (4), in that order, so
         // TCP wins if more than one radio is checked and 0 stays when none is. onLayoutChanged
         // shows both 0 and 4 as Automatic.
         this.settings.connectionType = 0;
         if (!this.tcpRadio.checked) {
            if (!this.httpRadio.checked) {
               if (this.autoRadio.checked) {
                  this.settings.connectionType = 4;
               }
            } else {
               this.settings.connectionType = 2;
            }
         } else {
            this.settings.connectionType = 1;
         }

         // Saved at once with saveConfig rather than through the changed flag.
         StringTable.saveConfig(this.settings);
         this.app.showScreen((short)7);
         break;
      case 6:
         // The chat size defaults to 0 and the menu size to 2 when no radio is checked; the later
         // checks override earlier ones, so if two radios were checked the larger size wins.
         int chatFontSize = 0;
         int prevChatFontSize = Resources.getFontSize();
         int prevMenuFontSize = Resources.getMenuFontSize();
         if (this.chatFontSmallRadio.checked) {
            chatFontSize = 1;
         }

         if (this.chatFontMediumRadio.checked) {
            chatFontSize = 2;
         }

         if (this.chatFontLargeRadio.checked) {
            chatFontSize = 3;
         }

         int menuFontSize = 2;
         if (this.menuFontSmallRadio.checked) {
            menuFontSize = 1;
         }

         if (this.menuFontMediumRadio.checked) {
            menuFontSize = 2;
         }

         if (this.menuFontLargeRadio.checked) {
            menuFontSize = 3;
         }

         // Compared against the sizes Resources currently uses, not against the settings object.
         // Example: chat size 2 in use and the large radio checked gives 3, so the settings,
         // Resources.fontSize and the menu font are all updated.
         boolean fontSizeChanged = prevChatFontSize != chatFontSize || prevMenuFontSize != menuFontSize;
         if (fontSizeChanged) {
            this.settings.menuTextSize = menuFontSize;
            this.settings.textSize = chatFontSize;
            Resources.fontSize = this.settings.textSize;
            // The layout is marked stale so that items are laid out again with the new
            // Resources.fontSize.
            this.markLayoutStale(false);
            changed = true;
            OptionsMenu.clearMenuFontSize(false);
         }

         // Saves here and clears changed so the common check at the end of the method does not
         // save a second time.
         if (changed) {
            StringTable.saveSettings();
            changed = false;
         }

         // Opens screen 38 with this form and starts a SaveTask on it; neither waits for the other
         // in this method.
         this.app.openScreen(38, this);
         new SaveTask(this).start();
         break;
      case 8:
         if (!this.showRadio.checked) {
            this.settings.showAvatars = false;
         } else {
            this.settings.showAvatars = true;
         }

         StringTable.saveConfig(this.settings);
         // Passes the new showAvatars value to StringTable.setHintVisible right after it is saved.
         StringTable.setHintVisible(this.settings.showAvatars);
         this.app.showScreen((short)7);
         break;
      case 9:
         // getSelectedEncoding never returns null (a null entry becomes ""), so equals is called
         // on a non-null string; the new encoding is only persisted through the changed flag at
         // the end of the method.
         String oldEncoding = this.settings.snapshotEncoding;
         String newEncoding = this.getSelectedEncoding();
         this.settings.snapshotEncoding = newEncoding;
         changed = !newEncoding.equals(oldEncoding);
         this.settings.wrapText = true;
         this.app.showScreen((short)7);
         break;
      case 10:
         // When SMS is already activated, notifications are turned on (1) and saved, the presence
         // pair is set to the notifiable-on side and the main screen is shown; otherwise the form
         // moves to page 11.
         if (this.settings.smsActivated) {
            this.settings.smsNotifications = 1;
            StringTable.saveConfig(this.settings);
            App.setPresence("notifiable-off");
            App.setPresenceMode("notifiable-on");
            StringTable.setNotifyMode(0);
            this.app.showMainScreen();
            this.reset();
         } else {
            this.state = 11;
            this.reset();
         }
         break;
      case 11:
         // The listener is registered before the request starts so that the reply reaches
         // handleResponse on this form.
         StringTable.getServerConnection().setListener(this);
         String autoUrl = App.getCurrentUrl();
         App.setPendingUrl(autoUrl);
         this.app.showDialog(38, null, StringTable.getString((short)733), this);
         App.startRequest();
         break;
      case 12:
         // An empty or null code only shows the input-required notice and leaves the state as it
         // is.
         if (this.codeField != null) {
            String code = this.codeField.text;
            if (code == null || code.equals("")) {
               this.app.showInputRequired();
               break;
            }

            StringTable.getServerConnection().setListener(this);
            String url = App.buildUrl(code);
            App.setPendingUrl(url);
            this.app.showDialog(38, null, StringTable.getString((short)734), this);
            App.startRequest();
         }
         break;
      case 15:
         // smsNotifications stores 1 for on and 0 for off. If the checkbox already matches it, no
         // request is sent; otherwise the stored value changes only when handleResponse sees
         // success in state 15.
         boolean notifyEnabled = this.notifyCheck.checked;

         if (this.settings.smsNotifications == (notifyEnabled ? 1 : 0)) {
            this.app.showScreen((short)7);
         } else {
            StringTable.getServerConnection().setListener(this);
            App.setNotifyEnabled(this.notifyCheck.checked);
            this.app.showDialog(38, null, StringTable.getString((short)735), this);
            App.startRequest();
         }
         break;
      case 16:
         this.app.showScreen(14);
         this.reset();
         break;
      case 17:
         // Sets index to 0 first. Without a phone number it goes to screen 36 and returns.
         // Verified but not activated goes to screen 10; verified and activated sends an enable
         // request; not verified does nothing more.
         StringTable.getSettings().index = 0;
         if (StringTable.getSettings().phoneNumber == null || StringTable.getSettings().phoneNumber.trim().equals("")) {
            this.app.showScreen((short)36);
            this.reset();
            return;
         }

         if (StringTable.getSettings().smsVerified && !StringTable.getSettings().smsActivated) {
            StringTable.getServerConnection().setListener(this);
            this.app.showScreen(10);
         } else if (StringTable.getSettings().smsVerified && StringTable.getSettings().smsActivated) {
            StringTable.getServerConnection().setListener(this);
            App.setNotifyEnabled(true);
         }
         break;
      default:
         break;
      }

      if (changed) {
         StringTable.saveSettings();
      }

   }

   /**
    * Handles the option key; most pages go back to screen 7, and each SMS page has its own route.
    */
   public final void onOptionKey() {
      switch(this.state) {
      case 1:
      case 2:
      case 4:
      case 5:
      case 6:
      case 8:
      case 10:
      case 11:
      case 15:
         this.app.showScreen((short)7);
         break;
      case 3:
         // On page 3 the route back depends on the mode given to the constructor.
         switch(this.mode) {
         case 1:
            this.app.showScreen((short)7);
            break;
         default:
            this.app.showMainScreen();
         }
         break;
      case 9:
         this.app.showScreen((short)7);
         break;
      case 12:
         // scrollable is set to true and saved before screen 85 is opened, and it is only written
         // when it was false.
         if (!StringTable.getSettings().scrollable) {
            StringTable.getSettings().scrollable = true;
            StringTable.saveSettings();
         }

         this.app.showScreen(85, this);
         break;
      case 13:
      case 14:
         // Pages 13 and 14 clear the busy flag and then submit the code exactly as page 12 does on
         // the select key.
         TransactionManager.getInstance().clearBusy();
         if (this.codeField != null) {
            String code = this.codeField.text;
            if (code == null || code.equals("")) {
               this.app.showInputRequired();
               break;
            }

            StringTable.getServerConnection().setListener(this);
            String url = App.buildUrl(code);
            App.setPendingUrl(url);
            this.app.showDialog(38, null, StringTable.getString((short)734), this);
            App.startRequest();
         }
         break;
      case 16:
         // Page 16 goes back to the main screen when index is 1 and to screen 7 otherwise.
         if (StringTable.getSettings().index == 1) {
            this.app.showMainScreen();
         } else {
            this.app.showScreen((short)7);
         }
         break;
      case 17:
         // Page 17 aborts transactions of type 10, shows the main screen, and enqueues transaction
         // 3 with 7 only when a sound reload is needed and no phone number is stored.
         TransactionManager.getInstance().abortIfTyped(10);
         this.app.showMainScreen();
         if (App.isSoundReloadNeeded() && (StringTable.getSettings().phoneNumber == null || StringTable.getSettings().phoneNumber.trim().equals(""))) {
            TransactionManager.getInstance().enqueue(null, 3, 7);
         }
         break;
      default:
         this.app.showMainScreen();
         break;
      }

   }

   /**
    * Handles items from the menus built in onMenuRefresh for pages 13 and 14, whose first
    * arguments are 5, 2, 3 and 4. The item's scroll value is saved in lastAction first, so a later
    * cancel of dialog 7 knows which item led to it.
    */
   public final void onDialogActivated(MenuPanel btn) {
      lastAction = (short)btn.scroll;
      switch(btn.scroll) {
      case 1:
         if (this.codeField != null) {
            String code = this.codeField.text;
            if (code == null || code.equals("")) {
               this.app.showInputRequired();
               return;
            }

            // The same code submission as page 12: listener first, then the URL built from the
            // code, then the waiting dialog, then the request.
            StringTable.getServerConnection().setListener(this);
            String url = App.buildUrl(code);
            App.setPendingUrl(url);
            this.app.showDialog(38, null, StringTable.getString((short)734), this);
            App.startRequest();
         }
         break;
      case 2:
         // Resends the request to the current URL without a waiting dialog and switches to page
         // 12.
         StringTable.getServerConnection().setListener(this);
         String autoUrl = App.getCurrentUrl();
         App.setPendingUrl(autoUrl);
         App.startRequest();
         this.state = 12;
         this.reset();
         break;
      case 3:
         this.app.showScreen(35, null);
         break;
      case 4:
         // Clears scrollable and saves it before offering the SMS options choice.
         StringTable.getSettings().scrollable = false;
         StringTable.saveSettings();
         this.showSmsOptions();
         break;
      case 5:
         if (!StringTable.getSettings().scrollable) {
            StringTable.getSettings().scrollable = true;
            StringTable.saveSettings();
         }

         this.app.showScreen(85, this);
      }

   }

   /**
    * Handles replies for transaction 3 (answers to the select-key requests) and transaction 4
    * (code checks). The else-if chains are ordered: in transaction 3 a text answer is handled
    * before any success test, and in transaction 4 an IQ error is handled before success is
    * checked.
    */
   public final void handleResponse(IqElement data, int transactionId) {
      switch(transactionId) {
      case 3:
         if (App.isTextAnswer(data)) {
            String text = App.getTextAnswer(data);
            // Returns without closing the dialog when there is no text or the storage is not
            // available.
            if (text == null || !StringTable.isStorageAvailable(StringTable.getStorageName())) {
               return;
            }

            this.settings.text = text;
            this.settings.repeating = true;
            // If the first save fails while storage is still available, the text and repeating
            // flag are set again and saved once more; only a second failure shows the error dialog
            // and returns.
            if (!StringTable.saveConfig(this.settings) && StringTable.isStorageAvailable(StringTable.getStorageName())) {
               this.settings.text = text;
               this.settings.repeating = true;
               if (!StringTable.saveConfig(this.settings)) {
                  this.app.showDialog(3, null, "Failed to write settings.", this);
                  return;
               }
            }

            this.app.showMainScreen();
            this.app.closeDialog();
         } else if (App.isSuccess(data) && this.state == 15) {
            this.app.closeDialog();
            // The checkbox value is stored only now that the server has confirmed. Checked sets
            // presence to notifiable-off and the mode to notifiable-on; unchecked sets the reverse
            // pair.
            this.settings.smsNotifications = this.notifyCheck.checked ? 1 : 0;
            StringTable.saveConfig(this.settings);
            if (!this.notifyCheck.checked) {
               App.setPresence("notifiable-on");
               App.setPresenceMode("notifiable-off");
            } else {
               App.setPresence("notifiable-off");
               App.setPresenceMode("notifiable-on");
            }

            StringTable.setNotifyMode(0);
            this.app.showScreen((short)7);
         } else if (App.isSuccess(data) && (this.state == 12 || this.state == 13 || this.state == 14)) {
            this.app.closeDialog();
            // Activation marks smsActivated and turns notifications on (1), moves to screen 87,
            // sets the notifiable-on presence pair, and clears scrollable if it was set.
            StringTable.getSettings().smsActivated = true;
            StringTable.getSettings().smsNotifications = 1;
            StringTable.saveSettings();
            this.app.showScreen(87, this);
            App.setPresence("notifiable-off");
            App.setPresenceMode("notifiable-on");
            StringTable.setNotifyMode(0);
            this.reset();
            if (StringTable.getSettings().scrollable) {
               StringTable.getSettings().scrollable = false;
               StringTable.saveSettings();
            }
         } else if (App.isSuccess(data) && this.state == 17) {
            this.app.closeDialog();
         } else if (App.isCodeSent(data)) {
            // When the server reports a code was sent, scrollable is set and the form switches to
            // the code entry page 12.
            if (!StringTable.getSettings().scrollable) {
               StringTable.getSettings().scrollable = true;
               StringTable.saveSettings();
            }

            this.app.closeDialog();
            this.state = 12;
            this.reset();
         } else if (App.isRetryResult(data)) {
            // On a retry result, the enable request is sent again with this form as listener.
            StringTable.getServerConnection().setListener(this);
            App.setNotifyEnabled(true);
         }
         break;
      case 4:
         if (App.isIqError(data)) {
            this.app.closeDialog();
            // Every error closes the waiting dialog first, then branches on the code: 400, 403,
            // 410, or any other value.
            int errorCode = App.getErrorCode(data);
            switch(errorCode) {
            case 400:
               if (App.isCodeRefused(data)) {
                  // The tries-left count from the reply is passed to App.showItem; above zero the
                  // form moves to page 13, and at zero it falls back to the retry choice.
                  int itemId = App.getTriesLeft(data);
                  if (itemId > 0) {
                     App.showItem(itemId);
                     this.state = 13;
                     this.reset();
                  } else {
                     if (StringTable.getSettings().scrollable) {
                        StringTable.getSettings().scrollable = false;
                        StringTable.saveSettings();
                     }

                     String[] retryOrChangeButtons = new String[]{StringTable.getString((short)721), StringTable.getString((short)722)};
                     String[] retryButton = new String[]{StringTable.getString((short)721)};
                     String msg;
                     String[] buttons;
                     // The choice offers only the retry button when index is 1, and retry plus
                     // change (721 and 722) otherwise, with a different message for each case.
                     if (StringTable.getSettings().index == 1) {
                        msg = StringTable.getString((short)704);
                        buttons = retryButton;
                     } else {
                        msg = StringTable.getString((short)700);
                        buttons = retryOrChangeButtons;
                     }

                     this.app.showChoice(83, msg, buttons, this);
                  }
               } else {
                  // A 400 error that is not a refused code shows the generic failure dialog.
                  this.app.showDialog(3, null, StringTable.getString((short)647), this);
               }
               break;
            case 403:
               if (StringTable.getSettings().scrollable) {
                  StringTable.getSettings().scrollable = false;
                  StringTable.saveSettings();
               }

               // A 403 error stores the server's limit in smsLimit before switching to page 16,
               // whose text shows that limit.
               smsLimit = App.getLimit(data);
               this.state = 16;
               this.reset();
               break;
            case 410:
               String description;
               String[] buttons;
               if (StringTable.getSettings().index == 1) {
                  description = StringTable.getString((short)704);
                  buttons = new String[]{StringTable.getString((short)721)};
               } else {
                  description = StringTable.getString((short)700);
                  buttons = new String[]{StringTable.getString((short)721), StringTable.getString((short)722)};
               }

               // A 410 error offers the same choice as a refused code with no tries left.
               this.app.showChoice(83, description, buttons, this);
               if (StringTable.getSettings().scrollable) {
                  StringTable.getSettings().scrollable = false;
                  StringTable.saveSettings();
               }
               break;
            default:
               this.app.showDialog(89, null, StringTable.getString((short)737), this);
            }
         } else if (App.isSuccess(data) && (this.state == 12 || this.state == 13 || this.state == 14)) {
            // Unlike the transaction 3 branch, this success sets smsActivated but leaves
            // smsNotifications unchanged.
            this.app.closeDialog();
            StringTable.getSettings().smsActivated = true;
            StringTable.saveSettings();
            this.app.showScreen(87, this);
            this.reset();
            if (StringTable.getSettings().scrollable) {
               StringTable.getSettings().scrollable = false;
               StringTable.saveSettings();
            }
         } else if (App.isSuccess(data) && this.state == 17) {
            // The phone number is put into the "{0}" slot of string 707.
            String message = StringTable.replace(StringTable.getString((short)707), "{0}", StringTable.getSettings().phoneNumber);
            this.app.showDialog(89, null, message, this);
         } else if (!App.isSuccess(data)) {
            // The final else is reached only on success in a state other than 12 to 14 and 17, and
            // it shows the same message as state 17.
            this.app.showDialog(91, null, StringTable.getString((short)647), this);
         } else {
            String message = StringTable.replace(StringTable.getString((short)707), "{0}", StringTable.getSettings().phoneNumber);
            this.app.showDialog(89, null, message, this);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Answers confirmed dialogs. On page 3 the statistics are zeroed, timestamped, saved and
    * flushed before the dialog closes; on page 4 the link stored in pendingText by onClearKey is
    * opened.
    */
   public final void onCommand(int commandId) {
      if (this.state == 3) {
         this.stats.timestamp = System.currentTimeMillis();
         this.stats.downloaded = 0;
         this.stats.uploaded = 0;
         StringTable.saveConfig(this.settings);
         StringTable.flushStats();
         this.reset();
      }

      this.app.closeDialog();
      switch(this.state) {
      case 4:
         this.app.openPendingLink(false);
         break;
      case 3:
         this.stats.timestamp = System.currentTimeMillis();
         this.stats.downloaded = 0;
         this.stats.uploaded = 0;
         StringTable.saveConfig(this.settings);
         this.reset();
         break;
      case 12:
      case 13:
      case 14:
         // On the SMS pages the command id picks the route: 83 returns to screen 7 at once, 85
         // shows dialog 90, 86 goes to the main screen, and 90 sets scrollable, shows dialog 16
         // and calls AppMidlet.restoreState.
         switch(commandId) {
         case 83:
            this.app.showScreen((short)7);
            return;
         case 85:
            this.app.showDialog(90, null, null, StringTable.getString((short)748), this);
            break;
         case 86:
            this.app.showMainScreen();
            break;
         case 90:
            if (!StringTable.getSettings().scrollable) {
               StringTable.getSettings().scrollable = true;
               StringTable.saveSettings();
            }

            this.app.showDialog(16, null, null, StringTable.getString((short)301), this);
            AppMidlet.restoreState();
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Answers cancelled dialogs on the SMS pages. Page 14 also clears the busy flag. For dialog 7,
    * the route depends on the menu item recorded in lastAction.
    */
   public final void onCancel(int id) {
      this.app.closeDialog();
      switch(this.state) {
      case 12:
      case 13:
      case 14:
         if (this.state == 14) {
            TransactionManager.getInstance().clearBusy();
         }

         switch(id) {
         case 7:
            String reason;
            switch(lastAction) {
            case 2:
               String[] buttons;
               if (StringTable.getSettings().index == 1) {
                  // Example: with smsLimit 30, the "{0}" in string 763 or 723 becomes "30" and the
                  // second button shows string 724 with the phone number. scrollable is cleared
                  // before the choice appears.
                  reason = StringTable.replace(StringTable.getString((short)763), "{0}", "" + smsLimit);
                  String script = StringTable.replace(StringTable.getString((short)724), "{0}", StringTable.getSettings().phoneNumber);
                  buttons = new String[]{reason, script};
               } else {
                  reason = StringTable.replace(StringTable.getString((short)723), "{0}", "" + smsLimit);
                  String script = StringTable.replace(StringTable.getString((short)724), "{0}", StringTable.getSettings().phoneNumber);
                  buttons = new String[]{reason, script};
               }

               StringTable.getSettings().scrollable = false;
               StringTable.saveSettings();
               this.app.showChoice(83, StringTable.getString((short)704), buttons, this);
               break;
            case 4:
               this.showSmsOptions();
               break;
            default:
               this.app.showScreen(85, this);
               break;
            }

            // lastAction is cleared only on the dialog 7 path, after it has been used.
            lastAction = -1;
            return;
         case 85:
            this.app.showScreen((short)7);
            return;
         case 86:
            this.app.showDialog(7, null, null, StringTable.getString((short)606), this);
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Fills the page for the current state: sets a title cut to the screen width, then pushes items
    * in display order with pushDialog. The order of pushes is the order on screen, and the page
    * fields must be set here before the key handlers use them.
    */
   public final void onLayoutChanged() {
      // Half the screen width is passed as the first item argument on pages 3 and 4.
      int half = BaseScreen.screenWidth / 2;
      String title;
      WrappedTextItem wrongCode;
      String curLabel;
      SpacerItem spacer;
      switch(this.state) {
      case 1:
      case 2:
         int vibration = 0;
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)581)));
         title = "";
         int volume = 0;
         switch(this.state) {
         case 1:
            title = StringTable.getString((short)461);
            // The inverse of the scaling in onSelectKey uses integer division. Example: a stored
            // volume of 75 gives slider 7, which is saved back as 70; vibration 600 gives 3.
            volume = this.settings.chatVolume / 10;
            vibration = this.settings.chatVibration / 200;
            break;
         case 2:
            title = StringTable.getString((short)462);
            volume = this.settings.messageVolume / 10;
            vibration = this.settings.messageVibration / 200;
         }

         this.pushDialog(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, title + ":", this.font));
         this.volumeSlider = new SegmentSlider(0, 20, 4, 2, 2, 2, this, this.font, StringTable.getString((short)475), this.font.getHeight(), 10, true);
         this.pushDialog(this.volumeSlider);
         this.volumeSlider.setValue(volume);
         this.vibrationSlider = new SegmentSlider(0, 20, 4, 2, 2, 2, this, this.font, StringTable.getString((short)480), this.font.getHeight(), 10, false);
         this.pushDialog(this.vibrationSlider);
         this.vibrationSlider.setValue(vibration);
         break;
      case 3:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)577)));
         // Statistics are reloaded each time the page is laid out, and the byte counts are shown
         // converted by TextUtil.toKilobytes.
         this.stats = StringTable.getStats();
         this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, StringTable.getString((short)447), this.font));
         this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, ContactsView.formatDate(this.stats.timestamp) + " " + ContactsView.formatTime(this.stats.timestamp), this.titleFont));
         String uploadedKb = String.valueOf(TextUtil.toKilobytes(this.stats.uploaded));
         this.pushDialog(new WrappedTextItem(0, 20, 16, 0, 2, 2, this, StringTable.formatString((short)436, uploadedKb) + " kB", this.font));
         String downloadedKb = String.valueOf(TextUtil.toKilobytes(this.stats.downloaded));
         this.pushDialog(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, StringTable.formatString((short)435, downloadedKb) + " kB", this.font));
         break;
      case 4:
         String appName = StringTable.getString((short)0);
         String aboutLabel = StringTable.getString((short)572);
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, aboutLabel + " " + appName));
         // The logo is frame 6 of the wait dialog icon and is skipped when no frame is returned.
         Image logoImage = Resources.extractSpriteFrame(Resources.getWaitDialogIcon(), 6);
         if (logoImage != null) {
            this.pushDialog(new ImageTextItem(half, 17, 10, 4, 0, 0, this, logoImage));
         }

         this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, StringTable.getString((short)429) + ":", this.titleFont));
         this.pushDialog(new WrappedTextItem(half, 17, 2, 0, 2, 2, this, "1.9.4", this.font));
         String buildDate = StringTable.formatString((short)673, "6863");
         this.pushDialog(new WrappedTextItem(half, 17, 2, 0, 2, 2, this, buildDate, this.font));
         this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, StringTable.getString((short)428) + ":", this.titleFont));
         this.pushDialog(new WrappedTextItem(half, 17, 2, 0, 2, 2, this, AppMidlet.getMidlet().getAppProperty("Copyright"), this.font));
         this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, StringTable.getString((short)576) + ":", this.titleFont));
         String protocol = null;
         // The protocol text shows HTTP only when the live connection type is 2, and TCP for any
         // other value.
         if (StringTable.getServerConnection().getConnectionType() == 2) {
            protocol = "HTTP";
         } else {
            protocol = "TCP";
         }

         this.pushDialog(new WrappedTextItem(half, 17, 2, 0, 2, 2, this, protocol, this.font));
         this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, StringTable.getString((short)620), this.titleFont));
         this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, StringTable.getString((short)674), this.font));
         // With platform requests the website appears as a link item; without them focusedIndex is
         // set to -1 and the address is shown as two plain text items.
         if (AppMidlet.isPlatformRequestSupported()) {
            this.websiteLink = new CheckItem(0, 65, 12, 0, 4, 2, this, Resources.createFont(this.font.getFace(), 4, this.font.getSize()), null, null, null, StringTable.getString((short)443));
            this.websiteLink.asLink = true;
            this.pushDialog(this.websiteLink);
         } else {
            this.focusedIndex = -1;
            curLabel = StringTable.getString((short)443);
            this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, curLabel, this.titleFont));
            String urlText = "http://www.chatapp.example";
            this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, urlText, this.font));
         }
         break;
      case 5:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)576)));
         this.pushDialog(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, StringTable.getString((short)442), this.font));
         this.autoRadio = new CheckItem(0, 20, 4, 0, 2, 2, this, this.font, 2, "Automatic");
         this.pushDialog(this.autoRadio);
         this.tcpRadio = new CheckItem(0, 20, 4, 0, 2, 2, this, this.font, 2, StringTable.getString((short)476));
         this.pushDialog(this.tcpRadio);
         this.httpRadio = new CheckItem(0, 20, 2, 0, 2, 2, this, this.font, 2, StringTable.getString((short)455));
         this.pushDialog(this.httpRadio);
         // Each branch returns right after onMenuRefresh, so the call at the end of this method is
         // not reached for page 5. Types 0 and 4 both check Automatic.
         switch(StringTable.getSettings().connectionType) {
         case 1:
            this.tcpRadio.setChecked(true);
            this.onMenuRefresh();
            return;
         case 2:
            this.httpRadio.setChecked(true);
            this.onMenuRefresh();
            return;
         default:
            this.autoRadio.setChecked(true);
            this.onMenuRefresh();
            return;
         }
      case 6:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)578)));
         int chatFontSize = Resources.getFontSize();
         int menuFontSize = Resources.getMenuFontSize();
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)453), this.font));
         // Each radio is drawn in the plain font of its own size, so the label previews that size.
         // Its checked state comes from the size Resources currently uses.
         this.chatFontSmallRadio = new CheckItem(0, 20, 1, 0, 2, 2, this, Resources.getPlainFont(1), 2, StringTable.getString((short)473).toUpperCase());
         this.pushDialog(this.chatFontSmallRadio);
         this.chatFontSmallRadio.setChecked(chatFontSize == 1);
         this.chatFontMediumRadio = new CheckItem(0, 20, 0, 0, 2, 2, this, Resources.getPlainFont(2), 2, StringTable.getString((short)460).toUpperCase());
         this.pushDialog(this.chatFontMediumRadio);
         this.chatFontMediumRadio.setChecked(chatFontSize == 2);
         this.chatFontLargeRadio = new CheckItem(0, 20, 0, 0, 2, 2, this, Resources.getPlainFont(3), 2, StringTable.getString((short)434).toUpperCase());
         this.pushDialog(this.chatFontLargeRadio);
         this.chatFontLargeRadio.setChecked(chatFontSize == 3);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)452), this.font));
         this.menuFontSmallRadio = new CheckItem(0, 20, 1, 0, 2, 2, this, Resources.getPlainFont(1), 2, StringTable.getString((short)473).toUpperCase());
         this.pushDialog(this.menuFontSmallRadio);
         this.menuFontSmallRadio.setChecked(menuFontSize == 1);
         this.menuFontMediumRadio = new CheckItem(0, 20, 0, 0, 2, 2, this, Resources.getPlainFont(2), 2, StringTable.getString((short)460).toUpperCase());
         this.pushDialog(this.menuFontMediumRadio);
         this.menuFontMediumRadio.setChecked(menuFontSize == 2);
         this.menuFontLargeRadio = new CheckItem(0, 20, 0, 0, 2, 2, this, Resources.getPlainFont(3), 2, StringTable.getString((short)434).toUpperCase());
         this.pushDialog(this.menuFontLargeRadio);
         this.menuFontLargeRadio.setChecked(menuFontSize == 3);
         break;
      case 8:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)573)));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)431), this.font));
         this.showRadio = new CheckItem(0, 20, 4, 0, 2, 2, this, this.font, 2, StringTable.getString((short)432));
         this.pushDialog(this.showRadio);
         this.hideRadio = new CheckItem(0, 20, 2, 0, 2, 2, this, this.font, 2, StringTable.getString((short)433));
         this.pushDialog(this.hideRadio);
         if (this.settings.showAvatars) {
            this.showRadio.setChecked(true);
         } else {
            this.hideRadio.setChecked(true);
         }
         break;
      case 9:
         // The encoding list may open a dialog while it is detected, so closeDialog follows. When
         // nothing is detected, a single null entry stands in and detected stays false.
         this.encodings = Resources.detectSnapshotEncodings(this.app);
         this.app.closeDialog();
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)574)));
         boolean detected = this.encodings != null;
         if (this.encodings == null) {
            this.encodings = new String[1];
            this.encodings[0] = null;
         }

         String[] labels = new String[this.encodings.length];
         this.encodingRadios = new CheckItem[this.encodings.length];

         for(int i = 0; i < this.encodings.length; ++i) {
            if (i != 0) {
               // The width and height digits are read from just after "width=" (6 characters) and
               // "height=" (7 characters). Example: "width=" found at index 10 means digits are
               // read from index 16.
               int widthIdx = this.encodings[i].indexOf("width=");
               int heightIdx = this.encodings[i].indexOf("height=");
               labels[i] = this.encodings[i]; // an encoding without its size is named as the phone names it
               if (widthIdx != -1 && heightIdx != -1) {
                  String width = Resources.readDigits(this.encodings[i], widthIdx + 6);
                  String height = Resources.readDigits(this.encodings[i], heightIdx + 7);
                  labels[i] = width + " x " + height;
               }
               this.encodingRadios[i] = new CheckItem(0, 20, 2, 0, 4, 2, this, this.font, 2, labels[i]);
               this.pushDialog(this.encodingRadios[i]);
            } else {
               labels[0] = StringTable.getString((short)448);
               this.encodingRadios[0] = new CheckItem(0, 20, 2, 0, 4, 2, this, this.font, 2, labels[0]);
               this.pushDialog(this.encodingRadios[0]);
            }
         }

         // The stored encoding is matched against the list; with no match, or no stored value, the
         // first radio is checked.
         if (StringTable.getSettings().snapshotEncoding != null && !StringTable.getSettings().snapshotEncoding.equals("")) {
            int idx = 0;

            for(int i = 0; i < this.encodings.length; ++i) {
               if (this.encodings[i] != null && this.encodings[i].equals(StringTable.getSettings().snapshotEncoding)) {
                  idx = i;
                  break;
               }
            }

            this.encodingRadios[idx].setChecked(true);
         } else {
            this.encodingRadios[0].setChecked(true);
         }

         // The camera test item is a link drawn in a font created with style 4; onClearKey starts
         // the camera test when it is pressed.
         this.testCameraButton = new CheckItem(0, 20, 2, 0, 4, 2, this, Resources.createFont(this.font.getFace(), 4, this.font.getSize()), null, null, null, StringTable.getString((short)477));
         this.testCameraButton.asLink = true;
         this.pushDialog(this.testCameraButton);
         curLabel = StringTable.getString((short)437);
         // The note under the list changes to string 696 when detection returned nothing.
         if (!detected) {
            curLabel = StringTable.getString((short)696);
         }

         this.pushDialog(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, curLabel, this.font));
         break;
      case 10:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)700)));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)706), this.font));
         this.pushDialog(new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)745), this.font));
         break;
      case 11:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)701)));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)712), "{0}", StringTable.getSettings().phoneNumber), this.font));
         this.pushDialog(new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font));
         this.changeNumberLink = new CheckItem(0, 20, 1, 0, 4, 2, this, Resources.createFont(this.font.getFace(), 4, this.font.getSize()), null, null, null, StringTable.getString((short)739));
         this.changeNumberLink.asLink = true;
         this.pushDialog(this.changeNumberLink);
         break;
      case 12:
         // App.prepareRequest runs before the code entry page is built.
         App.prepareRequest();
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)703)));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)709), this.font));
         // the same spacer item is added around the input field
         spacer = new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font);
         this.pushDialog(spacer);
         this.codeField = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 2, 4, StringTable.getString((short)711));
         this.pushDialog(this.codeField);
         this.pushDialog(spacer);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)714), this.font));
         break;
      case 13:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)702)));
         // The remaining tries from App.codeTriesLeft fill the "{0}" slot of string 716. The text
         // is drawn in 0xFF0000, red in RGB.
         title = StringTable.replace(StringTable.getString((short)716), "{0}", String.valueOf(App.codeTriesLeft));
         wrongCode = new WrappedTextItem(1, 20, 4, 0, 2, 2, this, title, this.font);
         wrongCode.textColor = 16711680;
         this.pushDialog(wrongCode);
         spacer = new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font);
         this.pushDialog(spacer);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)717), "{0}", StringTable.getSettings().phoneNumber), this.font));
         this.codeField = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 2, 4, StringTable.getString((short)711));
         this.pushDialog(this.codeField);
         this.pushDialog(spacer);
         break;
      case 14:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)702)));
         title = StringTable.replace(StringTable.getString((short)713), "{0}", StringTable.getSettings().phoneNumber);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, title, this.font));
         spacer = new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font);
         this.pushDialog(spacer);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)710), this.font));
         this.pushDialog(spacer);
         this.codeField = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 2, 4, StringTable.getString((short)711));
         this.pushDialog(this.codeField);
         this.pushDialog(spacer);
         break;
      case 15:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)700)));
         this.notifyCheck = new CheckItem(0, 20, 4, 0, 2, 2, this, this.font, 1, StringTable.getString((short)705));
         this.pushDialog(this.notifyCheck);
         this.notifyCheck.setChecked(this.settings.smsNotifications == 1);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)706), this.font));
         this.pushDialog(new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)749), this.font));
         this.changeNumberLink = new CheckItem(0, 20, 1, 0, 4, 2, this, Resources.createFont(this.font.getFace(), 4, this.font.getSize()), null, null, null, StringTable.replace(StringTable.getString((short)750), "{0}", StringTable.getSettings().phoneNumber));
         this.changeNumberLink.asLink = true;
         this.pushDialog(this.changeNumberLink);
         break;
      case 16:
         // The page for a reached limit clears and saves scrollable and cancels pending work
         // through App.cancelAll before showing its text.
         StringTable.getSettings().scrollable = false;
         StringTable.saveSettings();
         App.cancelAll();
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)702)));
         if (StringTable.getSettings().index == 1) {
            this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)763), "{0}", "" + smsLimit), this.font));
         } else {
            this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)723), "{0}", "" + smsLimit), this.font));
         }

         this.pushDialog(new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)724), "{0}", StringTable.getSettings().phoneNumber), this.font));
         break;
      case 17:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)0)));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)764), this.font));
         this.pushDialog(new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)765), this.font));
         break;
      default:
         break;
      }

      // Sets soft keys for every state except 5, which returns earlier.
      this.onMenuRefresh();
   }

   /**
    * Sets the soft-key labels for the current state. Pages 13 and 14 get a menu instead of a left
    * label, and its items lead to onDialogActivated.
    */
   public final void onMenuRefresh() {
      switch(this.state) {
      case 1:
      case 2:
         this.setLeftLabel(StringTable.getString((short)42));
         this.setRightLabel(StringTable.getString((short)8));
         break;
      case 3:
         this.setRightLabel(StringTable.getString((short)6));
         this.setLeftLabel(StringTable.getString((short)46));
         break;
      case 4:
         this.setRightLabel(StringTable.getString((short)6));
         this.setLeftLabel(null);
         break;
      case 5:
         this.setRightLabel(StringTable.getString((short)6));
         this.setLeftLabel(StringTable.getString((short)42));
         break;
      case 6:
      case 8:
         this.setRightLabel(StringTable.getString((short)8));
         this.setLeftLabel(StringTable.getString((short)42));
         break;
      case 9:
         this.setRightLabel(StringTable.getString((short)6));
         this.setLeftLabel(StringTable.getString((short)42));
         break;
      case 10:
         this.setLeftLabel(StringTable.getString((short)744));
         this.setRightLabel(StringTable.getString((short)8));
         break;
      case 11:
      case 15:
         this.setLeftLabel(StringTable.getString((short)42));
         this.setRightLabel(StringTable.getString((short)8));
         break;
      case 12:
         this.setLeftLabel(StringTable.getString((short)42));
         this.setRightLabel(StringTable.getString((short)694));
         break;
      case 13:
         this.setMainMenuItems(new MenuPanel[]{new MenuPanel(5, StringTable.getString((short)694), null, true, false), new MenuPanel(2, StringTable.getString((short)741), null, true, false), new MenuPanel(3, StringTable.getString((short)742), null, true, false)});
         this.setRightLabel(StringTable.getString((short)42));
         break;
      case 14:
         this.setMainMenuItems(new MenuPanel[]{new MenuPanel(5, StringTable.getString((short)694), null, true, false), new MenuPanel(4, StringTable.getString((short)740), null, true, false), new MenuPanel(2, StringTable.getString((short)741), null, true, false), new MenuPanel(3, StringTable.getString((short)742), null, true, false)});
         this.setRightLabel(StringTable.getString((short)42));
         break;
      case 16:
         this.setLeftLabel(StringTable.getString((short)752));
         this.setRightLabel(StringTable.getString((short)42));
         break;
      case 17:
         this.setLeftLabel(StringTable.getString((short)744));
         // On page 17 the right label depends on whether rowCount has reached 25.
         if (StringTable.getSettings().rowCount >= 25) {
            this.setRightLabel(StringTable.getString((short)8));
         } else {
            this.setRightLabel(StringTable.getString((short)771));
         }
         break;
      default:
         break;
      }

   }

   /**
    * Handles the key that presses the focused item. On each page the radios are kept exclusive
    * here, and links and the camera test are started from this method.
    */
   public final void onClearKey() {
      switch(this.state) {
      case 4:
         if (this.websiteLink != null && this.websiteLink.isPressed()) {
            // The address is kept in pendingText, and dialog 54 confirms it; onCommand on page 4
            // then opens it.
            this.app.pendingText = "http://www.chatapp.example";
            this.app.showDialog(54, null, StringTable.getString((short)289), this);
         }
         break;
      case 5:
         // On page 5 only the other two radios are unchecked; unlike page 6, the focused radio is
         // not set here.
         if (this.getFocusedItem() == this.tcpRadio) {
            this.httpRadio.setChecked(false);
            this.autoRadio.setChecked(false);
         } else if (this.getFocusedItem() == this.httpRadio) {
            this.tcpRadio.setChecked(false);
            this.autoRadio.setChecked(false);
         } else if (this.getFocusedItem() == this.autoRadio) {
            this.tcpRadio.setChecked(false);
            this.httpRadio.setChecked(false);
         }
         break;
      case 6:
         if (this.getFocusedItem() == this.chatFontSmallRadio) {
            this.chatFontLargeRadio.setChecked(false);
            this.chatFontMediumRadio.setChecked(false);
            this.chatFontSmallRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.chatFontMediumRadio) {
            this.chatFontLargeRadio.setChecked(false);
            this.chatFontSmallRadio.setChecked(false);
            this.chatFontMediumRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.chatFontLargeRadio) {
            this.chatFontSmallRadio.setChecked(false);
            this.chatFontMediumRadio.setChecked(false);
            this.chatFontLargeRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.menuFontSmallRadio) {
            this.menuFontLargeRadio.setChecked(false);
            this.menuFontMediumRadio.setChecked(false);
            this.menuFontSmallRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.menuFontMediumRadio) {
            this.menuFontLargeRadio.setChecked(false);
            this.menuFontSmallRadio.setChecked(false);
            this.menuFontMediumRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.menuFontLargeRadio) {
            this.menuFontSmallRadio.setChecked(false);
            this.menuFontMediumRadio.setChecked(false);
            this.menuFontLargeRadio.setChecked(true);
         }
         break;
      case 8:
         if (this.getFocusedItem() == this.showRadio) {
            this.hideRadio.setChecked(false);
         } else if (this.getFocusedItem() == this.hideRadio) {
            this.showRadio.setChecked(false);
         }
         break;
      case 9:
         boolean selected = false;

         // If an encoding radio was pressed, the others are unchecked so only one stays checked;
         // otherwise the camera test may run.
         for(int i = 0; i < this.encodingRadios.length; ++i) {
            if (this.encodingRadios[i].isPressed()) {
               selected = true;
               break;
            }
         }

         if (!selected) {
            this.app.showDialog(38, null, StringTable.getString((short)248), this);
            if (this.testCameraButton != null && this.testCameraButton.isPressed()) {
               this.player = null;
               this.videoControl = null;

               try {
                  // Image capture is tried first. If it throws, video capture is tried. The
                  // finally block tries video again whenever no player exists yet.
                  this.player = Manager.createPlayer("capture://image");
                  this.player.realize();
               } catch (Exception e) {
                  closePlayer(this.player);
                  this.player = createVideoPlayer();
               } finally {
                  if (this.player == null) {
                     this.player = createVideoPlayer();
                     if (this.player == null) {
                        closePlayer(this.player);
                        this.player = null;
                     }
                  }
               }

               if (this.player == null) {
                  this.videoControl = null;
                  closePlayer(this.player);
                  this.player = null;
               } else {
                  try {
                     // Without a VideoControl the listener is removed and the player closed, so no
                     // started event can later start a picture task.
                     this.videoControl = (VideoControl)this.player.getControl("VideoControl");
                  } catch (Exception e) {
                     this.videoControl = null;

                     try {
                        this.player.removePlayerListener(this);
                     } catch (Exception ignored) {
                     }

                     closePlayer(this.player);
                     this.player = null;
                  }
               }

               if (this.videoControl != null) {
                  try {
                     // VideoControl mode 1 is USE_DIRECT_VIDEO, which draws on the given canvas.
                     // The listener is added before start so the started event is not missed, and
                     // the view is then hidden.
                     this.videoControl.initDisplayMode(1, App.getCanvas());
                     this.player.addPlayerListener(this);
                     this.player.start();
                     this.videoControl.setVisible(false);
                  } catch (Exception e) {
                     this.videoControl = null;
                     closePlayer(this.player);
                     this.player = null;
                  }
               }

               // Any failure along the way ends with the player closed and dialog 40 shown.
               if (this.videoControl == null) {
                  closePlayer(this.player); // realized, but with no video control
                  this.player = null;
                  this.app.showDialog(40, null, StringTable.getString((short)230), this);
                  return;
               }
            }
         } else {
            for(int i = 0; i < this.encodingRadios.length; ++i) {
               if (!this.encodingRadios[i].isPressed() && this.encodingRadios[i].checked) {
                  this.encodingRadios[i].setChecked(false);
               }
            }
         }
         break;
      case 11:
         this.app.showScreen((short)32);
         break;
      case 15:
         // Page 15 opens screen 34 only when the change-number link is pressed.
         if (this.changeNumberLink.isPressed()) {
            this.app.showScreen(34, null);
         }
         break;
      default:
         break;
      }

   }

   /**
    * A touch checks a font radio only when it lands on that radio and the radio already has focus.
    * It always returns false, whether or not a radio was changed.
    */
   public final boolean handleTouch(int x, int y) {
      // the font size radios (page 6)
      if (this.state == 6 && this.getFocusedItem() != null) {
         if (this.chatFontSmallRadio.contains(x, y) && this.getFocusedItem() == this.chatFontSmallRadio) {
            this.chatFontLargeRadio.setChecked(false);
            this.chatFontMediumRadio.setChecked(false);
            this.chatFontSmallRadio.setChecked(true);
            return false;
         }

         if (this.chatFontMediumRadio.contains(x, y) && this.getFocusedItem() == this.chatFontMediumRadio) {
            this.chatFontLargeRadio.setChecked(false);
            this.chatFontSmallRadio.setChecked(false);
            this.chatFontMediumRadio.setChecked(true);
            return false;
         }

         if (this.chatFontLargeRadio.contains(x, y) && this.getFocusedItem() == this.chatFontLargeRadio) {
            this.chatFontSmallRadio.setChecked(false);
            this.chatFontMediumRadio.setChecked(false);
            this.chatFontLargeRadio.setChecked(true);
            return false;
         }

         if (this.menuFontSmallRadio.contains(x, y) && this.getFocusedItem() == this.menuFontSmallRadio) {
            this.menuFontLargeRadio.setChecked(false);
            this.menuFontMediumRadio.setChecked(false);
            this.menuFontSmallRadio.setChecked(true);
            return false;
         }

         if (this.menuFontMediumRadio.contains(x, y) && this.getFocusedItem() == this.menuFontMediumRadio) {
            this.menuFontLargeRadio.setChecked(false);
            this.menuFontSmallRadio.setChecked(false);
            this.menuFontMediumRadio.setChecked(true);
            return false;
         }

         if (this.menuFontLargeRadio.contains(x, y) && this.getFocusedItem() == this.menuFontLargeRadio) {
            this.menuFontSmallRadio.setChecked(false);
            this.menuFontMediumRadio.setChecked(false);
            this.menuFontLargeRadio.setChecked(true);
            return false;
         }
      }

      return false;
   }

   /**
    * Always returns true; handleKeyUp below always returns false.
    */
   public final boolean handlePointer(int keyCode, int type) {
      return true;
   }

   public final boolean handleKeyUp(int keyCode, int type) {
      return false;
   }

   /**
    * On the sound pages, matching key events preview the focused slider. The method returns false
    * in every case, and pages 1 and 2 fall through to the default.
    */
   public final boolean handleKeyDown(int keyCode, int type) {
      switch(this.state) {
      case 1:
      case 2:
         if (type == 2 && keyCode != 52 || type == 5 && keyCode != 54) {
            if (this.getFocusedItem() == this.volumeSlider) {
               String soundName = null;
               switch(this.state) {
               case 1:
                  soundName = "chat";
                  break;
               case 2:
                  soundName = "message";
               }

               // The media is loaded again only when none is loaded, when a different sound is
               // loaded, or when AppMidlet says a reload is needed; otherwise the loaded sound is
               // replayed at the new volume.
               if (App.getPlayback().getMediaFileName() != null) {
                  if (App.getPlayback().getMediaFileName().compareTo(soundName) != 0 || AppMidlet.isSoundReloadNeeded()) {
                     App.getPlayback().playMedia(soundName);
                  }
               } else {
                  App.getPlayback().playMedia(soundName);
               }

               Resources.setVolume(this.volumeSlider.value * 10);
               Resources.startPlayback();
               return false;
            }

            if (this.getFocusedItem() == this.vibrationSlider) {
               // Vibrates for the slider value times 200, so a value of 3 passes 600; a value of 0
               // does not vibrate.
               int vibration = this.vibrationSlider.value;
               if (vibration > 0) {
                  App.getDisplay().vibrate(vibration * 200);
                  return false;
               }
            }
         }
      default:
         return false;
      }
   }

   /**
    * Stores the page and mode and takes the shared settings object. showHint is turned off for
    * pages 1, 2, 3 and 17 and on for all others.
    */
   public SettingsForm(int state, int index) {
      this.state = state;
      this.mode = index;
      this.settings = StringTable.getSettings();
      switch(this.state) {
      case 1:
      case 2:
      case 3:
      case 17:
         this.showHint = false;
         break;
      default:
         this.showHint = true;
      }

   }

   /**
    * Shows the SMS options choice with three buttons, or only the first one (string 725) when
    * index is 1.
    */
   private void showSmsOptions() {
      String[] buttons = new String[]{StringTable.getString((short)725), StringTable.getString((short)747), StringTable.getString((short)726)};
      String[] pauseButton = new String[]{StringTable.getString((short)725)};
      String[] choices;
      if (StringTable.getSettings().index == 1) {
         choices = pauseButton;
      } else {
         choices = buttons;
      }

      this.app.showChoice(86, StringTable.getString((short)704), choices, this);
   }

   /**
    * Static accessors give other classes, such as the tasks this form starts, access to its
    * private app, camera player and selected encoding.
    */
   static App getApp(SettingsForm form) {
      return form.app;
   }

   static VideoControl getVideoControl(SettingsForm form) {
      return form.videoControl;
   }

   static Player getPlayer(SettingsForm form) {
      return form.player;
   }

   static String getSelectedEncoding(SettingsForm form) {
      return form.getSelectedEncoding();
   }

   /**
    * Wrapping is turned off only for the about page.
    */
   public final boolean canWrap() {
      return this.state != 4;
   }

   public final void handlePacket(XmlElement packet) {
   }

   /**
    * These clear the field on the form and return null; the second argument is not used.
    */
   static VideoControl clearVideoControl(SettingsForm form, VideoControl videoControl) {
      return form.videoControl = null;
   }

   static Player clearPlayer(SettingsForm form, Player player) {
      return form.player = null;
   }

   /**
    * Returns the encoding of the first checked radio, or of entry 0 when none is checked. A null
    * entry becomes "". Example: a failed detection leaves {null}, so the result is "".
    */
   private String getSelectedEncoding() {
      int idx;
      for(idx = 0; idx < this.encodingRadios.length; ++idx) {
         if (this.encodingRadios[idx].checked) {
            break;
         }
      }

      // nothing checked: fall back to the first entry
      if (idx >= this.encodingRadios.length) {
         idx = 0;
      }

      String url = this.encodings[idx];
      if (url == null) {
         url = "";
      }

      return url;
   }

   /**
    * "started" is the PlayerListener STARTED event. It arrives after player.start in onClearKey,
    * and each one starts a new TestPictureTask.
    */
   public final void playerUpdate(Player player, String event, Object eventData) {
      if (event.equals("started")) {
         new TestPictureTask(this, this).start();
      }

   }

   /**
    * Ignores a null player and swallows any exception from close, so it can be called on any
    * cleanup path.
    */
   private static void closePlayer(Player player) {
      if (player != null) {
         try {
            player.close();
         } catch (Exception ignored) {
         }
      }
   }

   /** The camera as a video player, for phones without "capture://image". */
   private static Player createVideoPlayer() {
      // Returns null when creating or realizing the player throws; onClearKey treats null as no
      // camera.
      try {
         Player player = Manager.createPlayer("capture://video");
         player.realize();
         return player;
      } catch (Exception e) {
         return null;
      }
   }
}
