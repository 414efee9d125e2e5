package unnamed;

/** Base64 text to bytes, one char a byte (0-255), as the download buffer keeps them. */
public final class ByteUtil {
    public static StringBuffer decode(String text) {
        final byte[] bytes = App.fromBase64(text == null ? "" : text);
        final StringBuffer out = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            out.append((char) (bytes[i] & 0xff));
        }
        return out;
    }

    /** The buffer's chars (0-255) back to the bytes they stand for. */
    public static byte[] toBytes(StringBuffer buffer) {
        final byte[] bytes = new byte[buffer.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) buffer.charAt(i);
        }
        return bytes;
    }
}
