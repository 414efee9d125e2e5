package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** An input stream that counts the bytes read through it (the traffic statistics). */
public class CountingInputStream extends InputStream {
    private final InputStream in;
    private int count;

    public CountingInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        final int b = in.read();
        if (b != -1) {
            count++;
            ScreenArea.countReceived(1);
        }
        return b;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        final int n = in.read(buffer, offset, length);
        if (n > 0) {
            count += n;
            ScreenArea.countReceived(n);
        }
        return n;
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
