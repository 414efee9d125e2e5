package unnamed;

import com.b.AppMidlet;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class SettingsForm extends BaseScreen implements CommandListener2, PlayerListener, EventListener {
   private static short lastAction = -1;
   private static short limit = 30;
   private CheckItem notifyCheck = null;
   private CheckItem captchaInput = null;
   private TextInputField messageField = null;
   private CheckItem hideRadio = null;
   private CheckItem showRadio = null;

   // which settings page this form shows
   private int state;

   private AppConfig settings;

   private Stats stats;

   private CheckItem autoRadio;
   private CheckItem manualRadio;
   private CheckItem secondaryRadio;
   private SegmentSlider chatSlider;
   private SegmentSlider sizeSlider;
   private CheckItem fontSmallRadio;
   private CheckItem fontMediumRadio;
   private CheckItem fontLargeRadio;
   private CheckItem alignLeftRadio;
   private CheckItem alignCenterRadio;
   private CheckItem alignRightRadio;
   private CheckItem linkField;
   private CheckItem[] photoRadios;
   private String[] photoUrls;
   private CheckItem captureButton;
   private Player player;
   private VideoControl videoControl;
   private int mode = -1;

   public final void paintContent(MirroredGraphics ctx) {
   }

   public final void onSelect(int index) {
   }

   public final void onSelectKey() {
      boolean changed = false;

      switch(this.state) {
      case 1:
         int prevItemHeight = this.settings.itemHeight;
         int prevCellHeight = this.settings.cellHeight;
         this.settings.itemHeight = this.chatSlider.value * 10;
         this.settings.cellHeight = this.sizeSlider.value * 200;
         changed = prevItemHeight != this.settings.itemHeight || prevCellHeight != this.settings.cellHeight;
         App.getPlayback().stopPlayback();
         this.app.showScreen((short)7);
         break;
      case 2:
         int prevPadding = this.settings.padding;
         int prevMaxWidth = this.settings.maxWidth;
         this.settings.padding = this.chatSlider.value * 10;
         this.settings.maxWidth = this.sizeSlider.value * 200;
         changed = prevPadding != this.settings.padding || prevMaxWidth != this.settings.maxWidth;
         App.getPlayback().stopPlayback();
         this.app.showScreen((short)7);
         break;
      case 3:
         this.app.showDialog(7, (String)null, StringTable.getString((short)471), this);
         break;
      case 5:
         this.settings.depth = 0;
         if (!this.manualRadio.checked) {
            if (!this.secondaryRadio.checked) {
               if (this.autoRadio.checked) {
                  this.settings.depth = 4;
               }
            } else {
               this.settings.depth = 2;
            }
         } else {
            this.settings.depth = 1;
         }

         StringTable.saveConfig(this.settings);
         this.app.showScreen((short)7);
         break;
      case 6:
         int level = 0;
         int prevAudioLevel = Resources.getAudioMode();
         int prevMediaQuality = Resources.getMediaQuality();
         if (this.fontSmallRadio.checked) {
            level = 1;
         }

         if (this.fontMediumRadio.checked) {
            level = 2;
         }

         if (this.fontLargeRadio.checked) {
            level = 3;
         }

         int nextMediaQuality = 2;
         if (this.alignLeftRadio.checked) {
            nextMediaQuality = 1;
         }

         if (this.alignCenterRadio.checked) {
            nextMediaQuality = 2;
         }

         if (this.alignRightRadio.checked) {
            nextMediaQuality = 3;
         }

         boolean audioNotFiltered = prevAudioLevel != level || prevMediaQuality != nextMediaQuality;
         if (audioNotFiltered) {
            this.settings.offset = nextMediaQuality;
            this.settings.level = level;
            Resources.audioMode = this.settings.level;
            this.markLayoutStale(false);
            changed = true;
            SelectionBar.clearSelected(false);
         }

         if (changed) {
            StringTable.saveSettings();
            changed = false;
         }

         this.app.openScreen(38, this);
         SaveTask saveTask = new SaveTask(this);
         saveTask.start();
         break;
      case 8:
         if (!this.hideRadio.checked) {
            this.settings.showAvatars = false;
         } else {
            this.settings.showAvatars = true;
         }

         StringTable.saveConfig(this.settings);
         StringTable.setHintVisible(this.settings.showAvatars);
         this.app.showScreen((short)7);
         break;
      case 9:
         String oldUrl = this.settings.title;
         String newUrl = this.getSelectedUrl();
         this.settings.title = newUrl;
         changed = !newUrl.equals(oldUrl);
         this.settings.wrapText = true;
         this.app.showScreen((short)7);
         break;
      case 10:
         if (this.settings.running) {
            this.settings.columns = 1;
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
         StringTable.network().setListener(this);
         String autoUrl = App.getCurrentUrl();
         App.setPendingUrl(autoUrl);
         this.app.showDialog(38, (String)null, StringTable.getString((short)733), this);
         App.startRequest();
         break;
      case 12:
         if (this.messageField != null) {
            String message = this.messageField.text;
            if (message == null || message.equals("")) {
               this.app.showInputRequired();
               break;
            }

            StringTable.network().setListener(this);
            String url = App.buildUrl(message);
            App.setPendingUrl(url);
            this.app.showDialog(38, (String)null, StringTable.getString((short)734), this);
            App.startRequest();
         }
         break;
      case 15:
         boolean notifyEnabled = false;
         if (!this.notifyCheck.checked) {
            notifyEnabled = false;
         } else {
            notifyEnabled = true;
         }

         if (this.settings.columns == (notifyEnabled ? 1 : 0)) {
            this.app.showScreen((short)7);
         } else {
            StringTable.network().setListener(this);
            App.setNotifyEnabled(this.notifyCheck.checked);
            this.app.showDialog(38, (String)null, StringTable.getString((short)735), this);
            App.startRequest();
         }
         break;
      case 16:
         this.app.showScreen(14);
         this.reset();
         break;
      case 17:
         StringTable.getSettings().index = 0;
         if (StringTable.getSettings().prefix == null || StringTable.getSettings().prefix.trim().equals("")) {
            this.app.showScreen((short)36);
            this.reset();
            return;
         }

         if (StringTable.getSettings().focusable && !StringTable.getSettings().running) {
            StringTable.network().setListener(this);
            this.app.showScreen(10);
         } else if (StringTable.getSettings().focusable && StringTable.getSettings().running) {
            StringTable.network().setListener(this);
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
         if (!StringTable.getSettings().scrollable) {
            StringTable.getSettings().scrollable = true;
            StringTable.saveSettings();
         }

         this.app.showScreen(85, this);
         break;
      case 13:
      case 14:
         TransactionManager.getInstance().clearBusy();
         if (this.messageField != null) {
            String message = this.messageField.text;
            if (message == null || message.equals("")) {
               this.app.showInputRequired();
               break;
            }

            StringTable.network().setListener(this);
            String url = App.buildUrl(message);
            App.setPendingUrl(url);
            this.app.showDialog(38, (String)null, StringTable.getString((short)734), this);
            App.startRequest();
         }
         break;
      case 16:
         if (StringTable.getSettings().index == 1) {
            this.app.showMainScreen();
         } else {
            this.app.showScreen((short)7);
         }
         break;
      case 17:
         TransactionManager.getInstance().abortIfTyped(10);
         this.app.showMainScreen();
         if (App.isSoundReloadNeeded() && (StringTable.getSettings().prefix == null || StringTable.getSettings().prefix.trim().equals(""))) {
            TransactionManager.getInstance().enqueue(null, 3, 7);
         }
         break;
      default:
         this.app.showMainScreen();
         break;
      }

   }

   public final void onDialogActivated(MenuPanel btn) {
      lastAction = (short)btn.scroll;
      switch(btn.scroll) {
      case 1:
         if (this.messageField != null) {
            String message = this.messageField.text;
            if (message == null || message.equals("")) {
               this.app.showInputRequired();
               return;
            }

            StringTable.network().setListener(this);
            String url = App.buildUrl(message);
            App.setPendingUrl(url);
            this.app.showDialog(38, (String)null, StringTable.getString((short)734), this);
            App.startRequest();
         }
         break;
      case 2:
         StringTable.network().setListener(this);
         String autoUrl = App.getCurrentUrl();
         App.setPendingUrl(autoUrl);
         App.startRequest();
         this.state = 12;
         this.reset();
         break;
      case 3:
         this.app.showScreen((short)35, (Object)null);
         break;
      case 4:
         StringTable.getSettings().scrollable = false;
         StringTable.saveSettings();
         this.clearDialogs();
         break;
      case 5:
         if (!StringTable.getSettings().scrollable) {
            StringTable.getSettings().scrollable = true;
            StringTable.saveSettings();
         }

         this.app.showScreen(85, this);
      }

   }

   public final void handleResponse(IqElement data, int transactionId) {
      switch(transactionId) {
      case 3:
         if (App.isTextAnswer(data)) {
            String text = App.getTextAnswer(data);
            if (text == null || !StringTable.isStorageAvailable(StringTable.getStorageName())) {
               return;
            }

            this.settings.text = text;
            this.settings.repeating = true;
            if (!StringTable.saveConfig(this.settings) && StringTable.isStorageAvailable(StringTable.getStorageName())) {
               this.settings.text = text;
               this.settings.repeating = true;
               if (!StringTable.saveConfig(this.settings)) {
                  this.app.showDialog(3, (String)null, "Failed to write settings.", this);
                  return;
               }
            }

            this.app.showMainScreen();
            this.app.closeDialog();
         } else if (App.isSuccess(data) && this.state == 15) {
            this.app.closeDialog();
            this.settings.columns = this.notifyCheck.checked ? 1 : 0;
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
            StringTable.getSettings().running = true;
            StringTable.getSettings().columns = 1;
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
         } else if (App.isCancelResult(data)) {
            if (!StringTable.getSettings().scrollable) {
               StringTable.getSettings().scrollable = true;
               StringTable.saveSettings();
            }

            this.app.closeDialog();
            this.state = 12;
            this.reset();
         } else if (App.isRetryResult(data)) {
            StringTable.network().setListener(this);
            App.setNotifyEnabled(true);
         }
         break;
      case 4:
         if (App.isIqError(data)) {
            this.app.closeDialog();
            int errorCode = App.getErrorCode(data);
            switch(errorCode) {
            case 400:
               if (App.hasItems(data)) {
                  int itemId = App.getItemCount(data);
                  if (itemId > 0) {
                     App.showItem(itemId);
                     this.state = 13;
                     this.reset();
                  } else {
                     if (StringTable.getSettings().scrollable) {
                        StringTable.getSettings().scrollable = false;
                        StringTable.saveSettings();
                     }

                     String[] btnText = new String[]{StringTable.getString((short)721), StringTable.getString((short)722)};
                     String[] pauseText = new String[]{StringTable.getString((short)721)};
                     String msg;
                     String[] buttons;
                     if (StringTable.getSettings().index == 1) {
                        msg = StringTable.getString((short)704);
                        buttons = pauseText;
                     } else {
                        msg = StringTable.getString((short)700);
                        buttons = btnText;
                     }

                     this.app.showChoice(83, msg, buttons, this);
                  }
               } else {
                  this.app.showDialog(3, (String)null, StringTable.getString((short)647), this);
               }
               break;
            case 403:
               if (StringTable.getSettings().scrollable) {
                  StringTable.getSettings().scrollable = false;
                  StringTable.saveSettings();
               }

               limit = App.getLimit(data);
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

               this.app.showChoice(83, description, buttons, this);
               if (StringTable.getSettings().scrollable) {
                  StringTable.getSettings().scrollable = false;
                  StringTable.saveSettings();
               }
               break;
            default:
               this.app.showDialog(89, (String)null, StringTable.getString((short)737), this);
            }
         } else if (App.isSuccess(data) && (this.state == 12 || this.state == 13 || this.state == 14)) {
            this.app.closeDialog();
            StringTable.getSettings().running = true;
            StringTable.saveSettings();
            this.app.showScreen(87, this);
            this.reset();
            if (StringTable.getSettings().scrollable) {
               StringTable.getSettings().scrollable = false;
               StringTable.saveSettings();
            }
         } else if (App.isSuccess(data) && this.state == 17) {
            String message = StringTable.replace(StringTable.getString((short)707), "{0}", StringTable.getSettings().prefix);
            this.app.showDialog(89, (String)null, message, this);
         } else if (!App.isSuccess(data)) {
            this.app.showDialog(91, (String)null, StringTable.getString((short)647), this);
         } else {
            String message = StringTable.replace(StringTable.getString((short)707), "{0}", StringTable.getSettings().prefix);
            this.app.showDialog(89, (String)null, message, this);
         }
         break;
      default:
         break;
      }
   }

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
         this.app.showInputBox(false);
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
         switch(commandId) {
         case 83:
            this.app.showScreen((short)7);
            return;
         case 85:
            this.app.showDialog(90, (String)null, (String)null, StringTable.getString((short)748), this);
            break;
         case 86:
            this.app.showMainScreen();
            break;
         case 90:
            if (!StringTable.getSettings().scrollable) {
               StringTable.getSettings().scrollable = true;
               StringTable.saveSettings();
            }

            this.app.showDialog(16, (String)null, (String)null, StringTable.getString((short)301), this);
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

   public final void onCancel(int state) {
      this.app.closeDialog();
      switch(this.state) {
      case 12:
      case 13:
      case 14:
         if (this.state == 14) {
            TransactionManager.getInstance().clearBusy();
         }

         switch(state) {
         case 7:
            String reason;
            switch(lastAction) {
            case 2:
               String[] buttons;
               if (StringTable.getSettings().index == 1) {
                  reason = StringTable.replace(StringTable.getString((short)763), "{0}", "" + limit);
                  String script = StringTable.replace(StringTable.getString((short)724), "{0}", StringTable.getSettings().prefix);
                  buttons = new String[]{reason, script};
               } else {
                  reason = StringTable.replace(StringTable.getString((short)723), "{0}", "" + limit);
                  String script = StringTable.replace(StringTable.getString((short)724), "{0}", StringTable.getSettings().prefix);
                  buttons = new String[]{reason, script};
               }

               StringTable.getSettings().scrollable = false;
               StringTable.saveSettings();
               this.app.showChoice(83, StringTable.getString((short)704), buttons, this);
               break;
            case 4:
               this.clearDialogs();
               break;
            default:
               this.app.showScreen(85, this);
               break;
            }

            lastAction = -1;
            return;
         case 85:
            this.app.showScreen((short)7);
            return;
         case 86:
            this.app.showDialog(7, (String)null, (String)null, StringTable.getString((short)606), this);
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   public final void onLayoutChanged() {
      int half = BaseScreen.screenWidth / 2;
      String title;
      WrappedTextItem dialog;
      String curLabel;
      SpacerItem spacer;
      switch(this.state) {
      case 1:
      case 2:
         int sizeValue = 0;
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)581)));
         title = "";
         int chatValue = 0;
         switch(this.state) {
         case 1:
            title = StringTable.getString((short)461);
            chatValue = this.settings.itemHeight / 10;
            sizeValue = this.settings.cellHeight / 200;
            break;
         case 2:
            title = StringTable.getString((short)462);
            chatValue = this.settings.padding / 10;
            sizeValue = this.settings.maxWidth / 200;
         }

         this.pushDialog(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, title + ":", this.font));
         this.chatSlider = new SegmentSlider(0, 20, 4, 2, 2, 2, this, this.font, StringTable.getString((short)475), this.font.getHeight(), 10, true);
         this.pushDialog(this.chatSlider);
         this.chatSlider.setValue(chatValue);
         this.sizeSlider = new SegmentSlider(0, 20, 4, 2, 2, 2, this, this.font, StringTable.getString((short)480), this.font.getHeight(), 10, false);
         this.pushDialog(this.sizeSlider);
         this.sizeSlider.setValue(sizeValue);
         break;
      case 3:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)577)));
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
         if (StringTable.getServerConnection().getConnectionType() == 2) {
            protocol = "HTTP";
         } else {
            protocol = "TCP";
         }

         this.pushDialog(new WrappedTextItem(half, 17, 2, 0, 2, 2, this, protocol, this.font));
         this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, StringTable.getString((short)620), this.titleFont));
         this.pushDialog(new WrappedTextItem(half, 17, 4, 0, 2, 2, this, StringTable.getString((short)674), this.font));
         if (AppMidlet.isPlatformRequestSupported()) {
            this.linkField = new CheckItem(0, 65, 12, 0, 4, 2, this, Resources.createFont(this.font.getFace(), 4, this.font.getSize()), (Image)null, (Image)null, (Image)null, StringTable.getString((short)443));
            this.linkField.focused2 = true;
            this.pushDialog(this.linkField);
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
         this.manualRadio = new CheckItem(0, 20, 4, 0, 2, 2, this, this.font, 2, StringTable.getString((short)476));
         this.pushDialog(this.manualRadio);
         this.secondaryRadio = new CheckItem(0, 20, 2, 0, 2, 2, this, this.font, 2, StringTable.getString((short)455));
         this.pushDialog(this.secondaryRadio);
         switch(StringTable.getSettings().depth) {
         case 1:
            this.manualRadio.setChecked(true);
            this.onMenuRefresh();
            return;
         case 2:
            this.secondaryRadio.setChecked(true);
            this.onMenuRefresh();
            return;
         default:
            this.autoRadio.setChecked(true);
            this.onMenuRefresh();
            return;
         }
      case 6:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)578)));
         int level = Resources.getAudioMode();
         int offset = Resources.getMediaQuality();
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)453), this.font));
         this.fontSmallRadio = new CheckItem(0, 20, 1, 0, 2, 2, this, Resources.getPlainFont(1), 2, StringTable.getString((short)473).toUpperCase());
         this.pushDialog(this.fontSmallRadio);
         this.fontSmallRadio.setChecked(level == 1);
         this.fontMediumRadio = new CheckItem(0, 20, 0, 0, 2, 2, this, Resources.getPlainFont(2), 2, StringTable.getString((short)460).toUpperCase());
         this.pushDialog(this.fontMediumRadio);
         this.fontMediumRadio.setChecked(level == 2);
         this.fontLargeRadio = new CheckItem(0, 20, 0, 0, 2, 2, this, Resources.getPlainFont(3), 2, StringTable.getString((short)434).toUpperCase());
         this.pushDialog(this.fontLargeRadio);
         this.fontLargeRadio.setChecked(level == 3);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)452), this.font));
         this.alignLeftRadio = new CheckItem(0, 20, 1, 0, 2, 2, this, Resources.getPlainFont(1), 2, StringTable.getString((short)473).toUpperCase());
         this.pushDialog(this.alignLeftRadio);
         this.alignLeftRadio.setChecked(offset == 1);
         this.alignCenterRadio = new CheckItem(0, 20, 0, 0, 2, 2, this, Resources.getPlainFont(2), 2, StringTable.getString((short)460).toUpperCase());
         this.pushDialog(this.alignCenterRadio);
         this.alignCenterRadio.setChecked(offset == 2);
         this.alignRightRadio = new CheckItem(0, 20, 0, 0, 2, 2, this, Resources.getPlainFont(3), 2, StringTable.getString((short)434).toUpperCase());
         this.pushDialog(this.alignRightRadio);
         this.alignRightRadio.setChecked(offset == 3);
         break;
      case 8:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)573)));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)431), this.font));
         this.hideRadio = new CheckItem(0, 20, 4, 0, 2, 2, this, this.font, 2, StringTable.getString((short)432));
         this.pushDialog(this.hideRadio);
         this.showRadio = new CheckItem(0, 20, 2, 0, 2, 2, this, this.font, 2, StringTable.getString((short)433));
         this.pushDialog(this.showRadio);
         if (this.settings.showAvatars) {
            this.hideRadio.setChecked(true);
         } else {
            this.showRadio.setChecked(true);
         }
         break;
      case 9:
         this.photoUrls = Resources.detectSnapshotEncodings(this.app);
         this.app.closeDialog();
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)574)));
         boolean detected = this.photoUrls != null;
         if (this.photoUrls == null) {
            this.photoUrls = new String[1];
            this.photoUrls[0] = null;
         }

         String[] labelsArray = new String[this.photoUrls.length];
         this.photoRadios = new CheckItem[this.photoUrls.length];

         for(int i = 0; i < this.photoUrls.length; ++i) {
            if (i != 0) {
               int widthIdx = this.photoUrls[i].indexOf("width=");
               int heightIdx = this.photoUrls[i].indexOf("height=");
               labelsArray[i] = this.photoUrls[i]; // an encoding without its size is named as the phone names it
               if (widthIdx != -1 && heightIdx != -1) {
                  String width = Resources.readDigits(this.photoUrls[i], widthIdx + 6);
                  String height = Resources.readDigits(this.photoUrls[i], heightIdx + 7);
                  labelsArray[i] = width + " x " + height;
               }
               this.photoRadios[i] = new CheckItem(0, 20, 2, 0, 4, 2, this, this.font, 2, labelsArray[i]);
               this.pushDialog(this.photoRadios[i]);
            } else {
               labelsArray[0] = StringTable.getString((short)448);
               this.photoRadios[0] = new CheckItem(0, 20, 2, 0, 4, 2, this, this.font, 2, labelsArray[0]);
               this.pushDialog(this.photoRadios[0]);
            }
         }

         if (StringTable.getSettings().title != null && !StringTable.getSettings().title.equals("")) {
            int idx = 0;

            for(int i = 0; i < this.photoUrls.length; ++i) {
               if (this.photoUrls[i] != null && this.photoUrls[i].equals(StringTable.getSettings().title)) {
                  idx = i;
                  break;
               }
            }

            this.photoRadios[idx].setChecked(true);
         } else {
            this.photoRadios[0].setChecked(true);
         }

         this.captureButton = new CheckItem(0, 20, 2, 0, 4, 2, this, Resources.createFont(this.font.getFace(), 4, this.font.getSize()), (Image)null, (Image)null, (Image)null, StringTable.getString((short)477));
         this.captureButton.focused2 = true;
         this.pushDialog(this.captureButton);
         curLabel = StringTable.getString((short)437);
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
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)712), "{0}", StringTable.getSettings().prefix), this.font));
         this.pushDialog(new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font));
         this.captchaInput = new CheckItem(0, 20, 1, 0, 4, 2, this, Resources.createFont(this.font.getFace(), 4, this.font.getSize()), (Image)null, (Image)null, (Image)null, StringTable.getString((short)739));
         this.captchaInput.focused2 = true;
         this.pushDialog(this.captchaInput);
         break;
      case 12:
         App.prepareRequest();
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)703)));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)709), this.font));
         // the same spacer item is added around the input field
         spacer = new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font);
         this.pushDialog(spacer);
         this.messageField = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 2, 4, StringTable.getString((short)711));
         this.pushDialog(this.messageField);
         this.pushDialog(spacer);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)714), this.font));
         break;
      case 13:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)702)));
         title = StringTable.replace(StringTable.getString((short)716), "{0}", String.valueOf(App.codeTriesLeft));
         dialog = new WrappedTextItem(1, 20, 4, 0, 2, 2, this, title, this.font);
         dialog.textColor = 16711680;
         this.pushDialog(dialog);
         spacer = new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font);
         this.pushDialog(spacer);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)717), "{0}", StringTable.getSettings().prefix), this.font));
         this.messageField = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 2, 4, StringTable.getString((short)711));
         this.pushDialog(this.messageField);
         this.pushDialog(spacer);
         break;
      case 14:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)702)));
         title = StringTable.replace(StringTable.getString((short)713), "{0}", StringTable.getSettings().prefix);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, title, this.font));
         spacer = new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font);
         this.pushDialog(spacer);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)710), this.font));
         this.pushDialog(spacer);
         this.messageField = new TextInputField(0, 20, 10, 0, 2, 2, this, this.font, 2, 4, StringTable.getString((short)711));
         this.pushDialog(this.messageField);
         this.pushDialog(spacer);
         break;
      case 15:
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)700)));
         this.notifyCheck = new CheckItem(0, 20, 4, 0, 2, 2, this, this.font, 1, StringTable.getString((short)705));
         this.pushDialog(this.notifyCheck);
         this.notifyCheck.setChecked(this.settings.columns == 1);
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)706), this.font));
         this.pushDialog(new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.getString((short)749), this.font));
         this.captchaInput = new CheckItem(0, 20, 1, 0, 4, 2, this, Resources.createFont(this.font.getFace(), 4, this.font.getSize()), (Image)null, (Image)null, (Image)null, StringTable.replace(StringTable.getString((short)750), "{0}", StringTable.getSettings().prefix));
         this.captchaInput.focused2 = true;
         this.pushDialog(this.captchaInput);
         break;
      case 16:
         StringTable.getSettings().scrollable = false;
         StringTable.saveSettings();
         App.cancelAll();
         this.setTitle(ContactsView.truncateText(this.titleFont, BaseScreen.screenWidth, StringTable.getString((short)702)));
         String[] button = new String[]{StringTable.getString((short)721), StringTable.getString((short)722)};
         String[] buttonZero = new String[]{StringTable.getString((short)721), StringTable.getString((short)722)};
         int lang = StringTable.getSettings().index;
         if (StringTable.getSettings().index == 1) {
            this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)763), "{0}", "" + limit), this.font));
         } else {
            this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)723), "{0}", "" + limit), this.font));
         }

         this.pushDialog(new SpacerItem(1, 20, 0, 0, 0, 0, this, this.font));
         this.pushDialog(new WrappedTextItem(1, 20, 4, 0, 2, 2, this, StringTable.replace(StringTable.getString((short)724), "{0}", StringTable.getSettings().prefix), this.font));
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

      this.onMenuRefresh();
   }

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
         this.setLeftLabel((String)null);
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
         this.setMainMenuItems(new MenuPanel[]{new MenuPanel(5, StringTable.getString((short)694), (Image)null, true, false), new MenuPanel(2, StringTable.getString((short)741), (Image)null, true, false), new MenuPanel(3, StringTable.getString((short)742), (Image)null, true, false)});
         this.setRightLabel(StringTable.getString((short)42));
         break;
      case 14:
         this.setMainMenuItems(new MenuPanel[]{new MenuPanel(5, StringTable.getString((short)694), (Image)null, true, false), new MenuPanel(4, StringTable.getString((short)740), (Image)null, true, false), new MenuPanel(2, StringTable.getString((short)741), (Image)null, true, false), new MenuPanel(3, StringTable.getString((short)742), (Image)null, true, false)});
         this.setRightLabel(StringTable.getString((short)42));
         break;
      case 16:
         this.setLeftLabel(StringTable.getString((short)752));
         this.setRightLabel(StringTable.getString((short)42));
         break;
      case 17:
         this.setLeftLabel(StringTable.getString((short)744));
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

   public final void onClearKey() {
      switch(this.state) {
      case 4:
         if (this.linkField != null && this.linkField.isPressed()) {
            this.app.pendingText = "http://www.chatapp.example";
            this.app.showDialog(54, (String)null, StringTable.getString((short)289), this);
         }
         break;
      case 5:
         if (this.getFocusedItem() == this.manualRadio) {
            this.secondaryRadio.setChecked(false);
            this.autoRadio.setChecked(false);
         } else if (this.getFocusedItem() == this.secondaryRadio) {
            this.manualRadio.setChecked(false);
            this.autoRadio.setChecked(false);
         } else if (this.getFocusedItem() == this.autoRadio) {
            this.manualRadio.setChecked(false);
            this.secondaryRadio.setChecked(false);
         }
         break;
      case 6:
         if (this.getFocusedItem() == this.fontSmallRadio) {
            this.fontLargeRadio.setChecked(false);
            this.fontMediumRadio.setChecked(false);
            this.fontSmallRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.fontMediumRadio) {
            this.fontLargeRadio.setChecked(false);
            this.fontSmallRadio.setChecked(false);
            this.fontMediumRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.fontLargeRadio) {
            this.fontSmallRadio.setChecked(false);
            this.fontMediumRadio.setChecked(false);
            this.fontLargeRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.alignLeftRadio) {
            this.alignRightRadio.setChecked(false);
            this.alignCenterRadio.setChecked(false);
            this.alignLeftRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.alignCenterRadio) {
            this.alignRightRadio.setChecked(false);
            this.alignLeftRadio.setChecked(false);
            this.alignCenterRadio.setChecked(true);
         } else if (this.getFocusedItem() == this.alignRightRadio) {
            this.alignLeftRadio.setChecked(false);
            this.alignCenterRadio.setChecked(false);
            this.alignRightRadio.setChecked(true);
         }
         break;
      case 8:
         if (this.getFocusedItem() == this.hideRadio) {
            this.showRadio.setChecked(false);
         } else if (this.getFocusedItem() == this.showRadio) {
            this.hideRadio.setChecked(false);
         }
         break;
      case 9:
         boolean selected = false;

         for(int i = 0; i < this.photoRadios.length; ++i) {
            if (this.photoRadios[i].isPressed()) {
               selected = true;
               break;
            }
         }

         if (!selected) {
            this.app.showDialog(38, (String)null, StringTable.getString((short)248), this);
            if (this.captureButton != null && this.captureButton.isPressed()) {
               this.player = null;
               this.videoControl = null;

               try {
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
                     this.videoControl = (VideoControl)((Controllable)this.player).getControl("VideoControl");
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

               if (this.videoControl == null) {
                  closePlayer(this.player); // realized, but with no video control
                  this.player = null;
                  this.app.showDialog(40, (String)null, StringTable.getString((short)230), this);
                  return;
               }
            }
         } else {
            for(int i = 0; i < this.photoRadios.length; ++i) {
               if (!this.photoRadios[i].isPressed() && this.photoRadios[i].checked) {
                  this.photoRadios[i].setChecked(false);
               }
            }
         }
         break;
      case 11:
         this.app.showScreen((short)32);
         break;
      case 15:
         if (this.captchaInput.isPressed()) {
            this.app.showScreen((short)34, (Object)null);
         }
         break;
      default:
         break;
      }

   }

   public final boolean handleTouch(int x, int y) {
      // the radios of the display page (6)
      if (this.state == 6 && this.getFocusedItem() != null) {
         if (this.fontSmallRadio.contains(x, y) && this.getFocusedItem() == this.fontSmallRadio) {
            this.fontLargeRadio.setChecked(false);
            this.fontMediumRadio.setChecked(false);
            this.fontSmallRadio.setChecked(true);
            return false;
         }

         if (this.fontMediumRadio.contains(x, y) && this.getFocusedItem() == this.fontMediumRadio) {
            this.fontLargeRadio.setChecked(false);
            this.fontSmallRadio.setChecked(false);
            this.fontMediumRadio.setChecked(true);
            return false;
         }

         if (this.fontLargeRadio.contains(x, y) && this.getFocusedItem() == this.fontLargeRadio) {
            this.fontSmallRadio.setChecked(false);
            this.fontMediumRadio.setChecked(false);
            this.fontLargeRadio.setChecked(true);
            return false;
         }

         if (this.alignLeftRadio.contains(x, y) && this.getFocusedItem() == this.alignLeftRadio) {
            this.alignRightRadio.setChecked(false);
            this.alignCenterRadio.setChecked(false);
            this.alignLeftRadio.setChecked(true);
            return false;
         }

         if (this.alignCenterRadio.contains(x, y) && this.getFocusedItem() == this.alignCenterRadio) {
            this.alignRightRadio.setChecked(false);
            this.alignLeftRadio.setChecked(false);
            this.alignCenterRadio.setChecked(true);
            return false;
         }

         if (this.alignRightRadio.contains(x, y) && this.getFocusedItem() == this.alignRightRadio) {
            this.alignLeftRadio.setChecked(false);
            this.alignCenterRadio.setChecked(false);
            this.alignRightRadio.setChecked(true);
            return false;
         }
      }

      return false;
   }

   public final boolean handlePointer(int keyCode, int type) {
      return true;
   }

   public final boolean handleKeyUp(int keyCode, int type) {
      return false;
   }

   public final boolean handleKeyDown(int keyCode, int type) {
      switch(this.state) {
      case 1:
      case 2:
         if (type == 2 && keyCode != 52 || type == 5 && keyCode != 54) {
            if (this.getFocusedItem() == this.chatSlider) {
               String soundName = null;
               switch(this.state) {
               case 1:
                  soundName = "chat";
                  break;
               case 2:
                  soundName = "message";
               }

               if (App.getPlayback().getMediaFileName() != null) {
                  if (App.getPlayback().getMediaFileName().compareTo(soundName) != 0 || AppMidlet.isSoundReloadNeeded()) {
                     App.getPlayback().playMedia(soundName);
                  }
               } else {
                  App.getPlayback().playMedia(soundName);
               }

               App.getPlayback();
               Resources.setVolume(this.chatSlider.value * 10);
               App.getPlayback();
               Resources.startPlayback();
               return false;
            }

            if (this.getFocusedItem() == this.sizeSlider) {
               int ms = this.sizeSlider.value;
               if (ms > 0) {
                  App.getDisplay().vibrate(ms * 200);
                  return false;
               }
            }
         }
      default:
         return false;
      }
   }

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

   private void clearDialogs() {
      String[] buttons = new String[]{StringTable.getString((short)725), StringTable.getString((short)747), StringTable.getString((short)726)};
      String[] buttonZero = new String[]{StringTable.getString((short)725)};
      String[] choices;
      if (StringTable.getSettings().index == 1) {
         choices = buttonZero;
      } else {
         choices = buttons;
      }

      this.app.showChoice(86, StringTable.getString((short)704), choices, this);
   }

   static App getDisplay(SettingsForm form) {
      return form.app;
   }

   static App getDisplayB(SettingsForm form) {
      return form.app;
   }

   static App getDisplayC(SettingsForm form) {
      return form.app;
   }

   static App getDisplayD(SettingsForm form) {
      return form.app;
   }

   static VideoControl getVideoControl(SettingsForm form) {
      return form.videoControl;
   }

   static Player getPlayer(SettingsForm form) {
      return form.player;
   }

   static String getSelectedPhoto(SettingsForm form) {
      return form.getSelectedUrl();
   }

   public final boolean canWrap() {
      return this.state != 4;
   }

   public final void handlePacket(XmlElement packet) {
   }

   static VideoControl clearVideoControl(SettingsForm form, VideoControl videoControl) {
      return form.videoControl = null;
   }

   static Player clearPlayer(SettingsForm form, Player player) {
      return form.player = null;
   }

   private String getSelectedUrl() {
      int idx;
      for(idx = 0; idx < this.photoRadios.length; ++idx) {
         if (this.photoRadios[idx].checked) {
            break;
         }
      }

      // nothing checked: fall back to the first entry
      if (idx >= this.photoRadios.length) {
         idx = 0;
      }

      String url = this.photoUrls[idx];
      if (url == null) {
         url = "";
      }

      return url;
   }

   public final void playerUpdate(Player player, String event, Object eventData) {
      if (event.equals("started")) {
         TestPictureTask testPictureTask = new TestPictureTask(this, this);
         testPictureTask.start();
      }

   }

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
      try {
         Player player = Manager.createPlayer("capture://video");
         player.realize();
         return player;
      } catch (Exception e) {
         return null;
      }
   }
}
