/*
 * Stand-in for the MMAPI (JSR-135) VideoControl interface, which MicroEmulator 2.0.4 lacks.
 * It is a device API, not this product's code: the build compiles against it and the
 * start puts it on the emulator's class path. The camera stand-in implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends javax.microedition.media.Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();

    int getDisplayWidth();

    int getDisplayHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
