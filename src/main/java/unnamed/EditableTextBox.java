package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class EditableTextBox extends TextBox implements TemplateListener, CommandListener
{
    private Command okCommand;
    private Command backCommand;
    private Command optionCommand;
    private Command attachCommand;
    private TextResultListener listener;
    private App app;
    private BaseScreen previousScreen;
    private boolean hasOptions;
    private boolean hasAttach;
    private int maxLength;
    
    public EditableTextBox(final String title, final String text, final int maxLength, final int constraints, final App app, final TextResultListener textResultListener, final boolean hasOptions, final String label, final String hint, final boolean hasAttach) {
        super(title, text, maxLength, constraints);
        this.listener = null;
        this.app = null;
        this.okCommand = null;
        this.backCommand = null;
        this.optionCommand = null;
        this.attachCommand = null;
        this.previousScreen = null;
        this.maxLength = 0;
        this.app = app;
        this.listener = textResultListener;
        if (text != null) {
            this.setString("");
            this.insert(text, this.getCaretPosition());
        }
        this.okCommand = new Command(StringTable.getString((short) 42), Command.OK, 1);
        this.backCommand = new Command(StringTable.getString((short) 8), Command.CANCEL, 1);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.maxLength = maxLength;
        this.hasOptions = hasOptions;
        this.hasAttach = hasAttach;
        if (this.hasOptions) {
            this.optionCommand = new Command(StringTable.getString((short) 65), Command.SCREEN, 1);
            this.addCommand(this.optionCommand);
        }
        if (this.hasAttach) {
            this.attachCommand = new Command(StringTable.getString((short) 10), Command.SCREEN, 1);
            this.addCommand(this.attachCommand);
        }
        this.setCommandListener(this);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            if (this.listener != null) {
                this.listener.onResult(this.getString());
            }
            App.getInstance();
            if (App.getContactListView() != null) {
                App.getInstance();
                if (App.getContactListView().getMenuHelper() != null) {
                    App.getInstance();
                    App.getContactListView().getMenuHelper().setActive(true);
                }
            }
        }
        else if (command == this.backCommand) {
            if (this.listener != null) {
                this.listener.onResult(null);
            }
            App.getInstance();
            if (App.getContactListView() != null) {
                App.getInstance();
                if (App.getContactListView().getMenuHelper() != null) {
                    App.getInstance();
                    App.getContactListView().getMenuHelper().setActive(true);
                }
            }
        }
        else if (command == this.optionCommand && this.hasOptions) {
            this.previousScreen = App.getCurrentScreen();
            this.app.openSelector(2, this);
        }
        else if (command == this.attachCommand) {
            this.previousScreen = App.getCurrentScreen();
            this.app.openAttachMenu(1);
        }
        this.app.restoreDisplay();
    }
    
    private void insertText(final String s) {
        String substring = s;
        if (s.length() > this.maxLength - this.size()) {
            substring = s.substring(0, this.maxLength - this.size());
        }
        this.insert(substring, this.getCaretPosition());
    }
    
    public final void onResult(final String s) {
        if (this.previousScreen != null) {
            this.app.showScreen(this.previousScreen);
        }
        App.refreshDisplay();
        if (s != null) {
            this.insertText(s);
        }
    }
    
    public final void onTemplateChosen(final Tag tag) {
        if (this.hasOptions) {
            if (this.previousScreen != null) {
                this.app.showScreen(this.previousScreen);
            }
            App.refreshDisplay();
            if (tag != null) {
                this.insertText(tag.value);
            }
        }
    }
}
