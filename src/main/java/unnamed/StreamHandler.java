package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.b.AppMidlet;
import com.chat.roster.Contact;

/** Receives what {@link ChatSession#parse(java.io.Reader)} reads from an XML stream. */
public interface StreamHandler {
    void startElement(String name, Hashtable attributes);

    void setCurrentText(String text);

    void endElement(String name);
}
