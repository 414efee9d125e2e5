package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class Timer2 {
    public void schedule(short a0, int a1, ServerConnectionController a2) {  }
}
