package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class ChatRoom {
    public String jid;
    public boolean online;
    public String resource;
    public String group;
}
