package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class Stats {
    public Stats(GridView a0) { }
    public long timestamp;
    public boolean isPending() { return false; }
    public void cancel() {  }
    public void start(int a0, int a1) {  }
}
