package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class Item {
    public String getLabel() { return null; }
    public void addOption(String a0, int a1) {  }
}
