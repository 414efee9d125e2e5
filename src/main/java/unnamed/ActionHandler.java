package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class ActionHandler {
    public void open(String a0, int a1) {  }
    public void execute(int a0, Object a1, int a2) {  }
}
