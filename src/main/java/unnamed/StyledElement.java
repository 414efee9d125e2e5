package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class StyledElement {
    public StyledElement(Object a0) { }
    public void enqueue(XmlElement a0) {  }
    public void m() {  }
}
