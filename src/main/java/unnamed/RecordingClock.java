package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class RecordingClock {
    public void onTime(long delay) {  }
}
