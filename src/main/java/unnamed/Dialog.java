package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class Dialog {
    public Dialog(BaseScreen a0) { }
    public void show() {  }
    public void open() {  }
    public void close() {  }
    public void setActive(boolean a0) {  }
    public static void reset() {  }
}
