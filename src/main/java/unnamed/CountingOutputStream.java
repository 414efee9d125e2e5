package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** An output stream that counts the bytes written through it (the traffic statistics). */
public class CountingOutputStream extends OutputStream {
    private final OutputStream out;
    private int count;

    public CountingOutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
