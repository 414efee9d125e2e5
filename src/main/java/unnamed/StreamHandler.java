package unnamed;

import java.util.*;

/** Receives what {@link ChatSession#parse(java.io.Reader)} reads from an XML stream. */
public interface StreamHandler {
    void startElement(String name, Hashtable attributes);

    void setCurrentText(String text);

    void endElement(String name);
}
