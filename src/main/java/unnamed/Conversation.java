package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class Conversation implements EventListener {
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public int getRight() {
        return x + width;
    }

    public void handlePacket(XmlElement element) { }
    public void handleResponse(IqElement element, int index) { }
    public Conversation(Contact a0) { }
    /** An area of the screen (a soft key, a row). */
    public Conversation() {
    }
    public Conversation(String a0, boolean a1, Object a2, String a3, String a4) { }
    /** An entry of an option dialog: its text, the text broken into lines, its image. */
    public Conversation(OptionDialogItem owner, String text, String[] lines, Object icon) {
        this.name = text;
        this.lines = lines;
        this.icon = (Image) icon;
    }
    public Conversation(boolean a0) { }
    public int y;
    public int x;
    public short height;
    public short width;
    public String jid;
    public String itemId;
    public short top;
    public short left;
    public long size;
    public int duration;
    public Object statusText;
    public String mediaType;
    public String name;
    public String nickname;
    public String[] lines;
    public Image icon;
    public boolean enabled;
    public boolean silent;
    public BaseScreen owner;
    public String key;
    public String phone;
    public String trimmedPhone;
    public String requestKey;
    public int getBottom() {
        return y + height;
    }
    public static Conversation fromItem(App a0) { return null; }
    public String getDisplayName() { return null; }
    public void reset() {  }
    public void pollBosh() {  }
    public void stopBosh() {  }
    public boolean isBusy() { return false; }
    public void resumeBosh() {  }
    public void connectBosh(String a0, String a1) {  }
    public static Conversation create(ServerConnectionController a0) { return null; }
}
