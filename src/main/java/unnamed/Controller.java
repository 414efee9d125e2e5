package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class Controller {
    public void showAlert(int a0, Object a1, Object a2, String a3, AccountEditForm a4) {  }
}
