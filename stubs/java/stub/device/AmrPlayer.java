/*
 * Stand-in for the phone's "audio/amr" player (MMAPI), not this product's code: it reads the AMR-NB
 * file ("#!AMR\n" and frames of 20 ms, each sized by the mode in its first byte) and plays for the
 * length of those frames, silently, then ends (END_OF_MEDIA). Data that is no AMR file cannot be realized.
 * On a machine with no audio line it plays sampled audio (wav, basic) the same way, for the length its
 * header gives.
 */
package stub.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class AmrPlayer extends StandInPlayer {
    static final byte[] MAGIC = "#!AMR\n".getBytes();
    /** Bytes of a frame (with its header byte) by mode 0-15; 0: a mode that is not used. */
    static final int[] FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};

    private final InputStream stream;
    private final String type;
    private long duration = -1;
    private long played;
    private long startedAt;
    private Thread clock;

    public AmrPlayer(InputStream stream, String type) {
        this.stream = stream;
        this.type = type;
    }

    /** The length (microseconds) of sampled audio data, or -1 when it is none. */
    static long sampledLengthOf(byte[] data) {
        try {
            final AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            return (long) (in.getFrameLength() * 1000000.0 / in.getFormat().getFrameRate());
        } catch (Exception e) {
            return -1;
        }
    }

    /** The length (microseconds) of the AMR data, or -1 when it is none. */
    static long lengthOf(byte[] data) {
        if (data.length < MAGIC.length) {
            return -1;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (data[i] != MAGIC[i]) {
                return -1;
            }
        }
        long frames = 0;
        for (int at = MAGIC.length; at < data.length; frames++) {
            final int size = FRAME[(data[at] >> 3) & 15];
            if (size == 0 || at + size > data.length) {
                return -1;
            }
            at += size;
        }
        return frames * 20000L;
    }

    public synchronized void realize() throws MediaException {
        if (duration < 0) {
            try {
                final ByteArrayOutputStream all = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0;) {
                    all.write(buffer, 0, n);
                }
                duration = type.equals("audio/amr") ? lengthOf(all.toByteArray()) : sampledLengthOf(all.toByteArray());
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            if (duration < 0) {
                throw new MediaException("not " + type + " data");
            }
        }
        super.realize();
    }

    public long getDuration() {
        return duration < 0 ? TIME_UNKNOWN : duration;
    }

    public synchronized long getMediaTime() {
        return clock == null ? played : Math.min(duration, played + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public String getContentType() {
        return type;
    }

    protected synchronized void started() {
        if (played >= duration) {
            played = 0;
        }
        startedAt = System.currentTimeMillis();
        final long left = (duration - played) / 1000;
        clock = new Thread() {
            public void run() {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (AmrPlayer.this) {
                    if (clock != this) {
                        return;
                    }
                    clock = null;
                    played = duration;
                }
                ended();
            }
        };
        clock.start();
    }

    protected synchronized void stopped() {
        if (clock != null) {
            played = getMediaTime();
            clock.interrupt();
            clock = null;
        }
    }
}
