package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class FileBrowser {
    public FileBrowser(AccountEditForm a0) { }
    public Item createItem(String a0, String a1) { return null; }
    public void setItems(Item[] a0) {  }
    public void open() {  }
}
