package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class MenuHelper {
    public MenuHelper() { }
    public void setContact(Contact a0) {  }
    public void refresh() {  }
    public void setItem(Object a0) {  }
    public void setVisible(boolean a0) {  }
    public void setActive(boolean a0) {  }
    public void setEnabled(boolean a0) {  }
}
