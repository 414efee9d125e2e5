package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class PopupManager {
    public void showPopup(int a0, Object a1, String a2, ChatMenuScreen a3) {  }
}
