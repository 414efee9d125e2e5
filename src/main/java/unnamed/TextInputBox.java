package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** The phone's text box for a text input of a web page; OK gives the text to the input, both keys return to the browser. */
public final class TextInputBox extends TextBox implements CommandListener
{
    private TextInputElement owner;
    private Command okCommand;
    private Command cancelCommand;
    public TextInputBox(String title, final TextInputElement owner) {
        super(title, owner.getText(), owner.maxSize, owner.constraints);
        this.owner = owner;
        this.okCommand = new Command(StringTable.getString((short) 42), Command.OK, 1);
        this.cancelCommand = new Command(StringTable.getString((short) 6), Command.BACK, 1);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
        BrowserScreen.getInstance().suspend();
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            this.owner.setText(this.getString());
        }
        final BrowserScreen session = BrowserScreen.getInstance();
        App.getInstance().restoreDisplay();
        session.resume(this.owner);
        BrowserScreen.refreshScreen();
    }
}
