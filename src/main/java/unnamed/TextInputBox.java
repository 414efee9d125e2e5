package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputBox extends TextBox implements CommandHandler2
{
    private TextBoxOwner owner;
    private Command okCommand;
    private Command cancelCommand;
    public TextInputBox(String title, final TextBoxOwner owner) {
        super(title, owner.getText(), owner.maxSize, owner.constraints);
        this.owner = owner;
        this.okCommand = new Command(StringTable.getString((short) 42), 4, 1);
        this.cancelCommand = new Command(StringTable.getString((short) 6), 2, 1);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
        ChatSession.getInstance().suspend();
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            this.owner.setText(this.getString());
        }
        final ChatSession session = ChatSession.getInstance();
        App.getInstance().restoreDisplay();
        session.resume(this.owner);
        ChatSession.refreshScreen();
    }
}
