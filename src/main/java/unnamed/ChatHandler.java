package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class ChatHandler {
    public void setItem(Object a0) {  }
    public void clearItem() {  }
    public void start() {  }
}
