package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class TextUtil {
    public static String[] wrapText(String a0, Font a1, int a2, int a3, boolean a4) { return null; }
    public static int clampInt(int a0, int a1, int a2) { return 0; }
    public static String truncateText(Font a0, int a1, String a2) { return null; }
    public static Object formatTime(long a0) { return null; }
    public static String toSeconds(long a0) { return null; }
    public static boolean isBlank(String a0) { return false; }
    public static String randomInt(int a0, long a1) { return null; }
    public static boolean isValidAddress(String a0) { return false; }
    public static Object wrap(Font a0, int a1, String a2) { return null; }
}
