package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

public class ImageUtil {
    public static Object getLabel(int a0) { return null; }
    public static Image loadIcon(String a0) { return null; }
    public static Image getGatewayIcon(String a0) { return null; }
    public static void drawOrangeGradient(MirroredGraphics a0, int a1, int a2, int a3, int a4) {  }
    public static Image getCachedImage(String a0) { return null; }
    public static String getSnapshotEncoding() { return null; }
    public static Image toGrayscale(Image a0) { return null; }
}
