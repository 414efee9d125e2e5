/*
 * Stand-in for the MMAPI (JSR-135) RecordControl interface, which MicroEmulator 2.0.4 lacks.
 * It is a device API, not this product's code: the microphone stand-in (stub.device.Microphone) implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.MediaException;

public interface RecordControl extends javax.microedition.media.Control {
    void setRecordStream(OutputStream stream);

    void setRecordLocation(String locator) throws IOException, MediaException;

    String getContentType();

    void startRecord();

    void stopRecord();

    void commit() throws IOException;

    int setRecordSizeLimit(int size) throws MediaException;

    void reset() throws IOException;
}
