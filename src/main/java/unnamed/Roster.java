package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class Roster {
    public void update(Contact a0) {  }
    public void refresh() {  }
    public void open() {  }
}
