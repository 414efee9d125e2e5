/*
 * Stand-in for the phone's microphone ("capture://audio", MMAPI RecordControl), not this product's
 * code: while it records (player started and startRecord) it writes an AMR-NB file, one 12.2 kbit/s
 * frame of silence for every 20 ms that pass, to the record stream when committed.
 */
package stub.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.RecordControl;

public final class Microphone extends StandInPlayer implements RecordControl {
    private OutputStream out;
    private long recorded;
    private long since = -1;
    private boolean recording;
    private int limit = Integer.MAX_VALUE;

    protected Control control(String name) {
        return "RecordControl".equals(name) ? this : null;
    }

    public String getContentType() {
        return "audio/amr";
    }

    private synchronized void account(boolean on) {
        final long now = System.currentTimeMillis();
        if (since >= 0) {
            recorded += now - since;
            since = -1;
        }
        if (on) {
            since = now;
        }
    }

    private boolean live() {
        return recording && getState() == STARTED;
    }

    protected void started() {
        account(live());
    }

    protected void stopped() {
        account(false);
    }

    public synchronized void setRecordStream(OutputStream stream) {
        if (stream == null) {
            throw new IllegalArgumentException();
        }
        out = stream;
    }

    public void setRecordLocation(String locator) throws IOException, MediaException {
        throw new MediaException("only record streams");
    }

    public synchronized void startRecord() {
        if (out == null) {
            throw new IllegalStateException("no record stream");
        }
        recording = true;
        account(live());
    }

    public synchronized void stopRecord() {
        account(false);
        recording = false;
    }

    public synchronized void commit() throws IOException {
        stopRecord();
        if (out == null) {
            throw new IllegalStateException("no record stream");
        }
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(AmrPlayer.MAGIC);
        final byte[] frame = new byte[AmrPlayer.FRAME[7]];
        frame[0] = (byte) (7 << 3 | 4);
        for (long frames = recorded / 20; frames > 0 && file.size() + frame.length <= limit; frames--) {
            file.write(frame);
        }
        out.write(file.toByteArray());
        out.flush();
        recorded = 0;
        out = null;
    }

    public synchronized int setRecordSizeLimit(int size) throws MediaException {
        limit = size;
        return size;
    }

    public synchronized void reset() throws IOException {
        recorded = 0;
        since = recording && getState() == STARTED ? System.currentTimeMillis() : -1;
    }
}
