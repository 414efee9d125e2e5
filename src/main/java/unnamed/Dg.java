package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class Dg {
    public void ao() {  }
}
