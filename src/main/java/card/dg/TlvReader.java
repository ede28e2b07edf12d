/*
 * Reads records laid out as a two-byte tag, a two-byte big-endian length and that many value
 * bytes. readRecord discards records until the requested tag and leaves the stream just past it,
 * so callers must request tags in buffer order.
 */
package card.dg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TlvReader {
    public final DataInputStream stream;

    public TlvReader(ByteArrayInputStream buffer) {
        stream = new DataInputStream(buffer);
    }

    /**
     * Combines the first two bytes big-endian as unsigned values, so {0x01, 0xFF} gives 256 + 255
     * = 511, within 0 to 65535.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b = 0; b < 2; b++) {
            value = value << 8 | (0xFF & bytes[b]);
        }
        return value;
    }

    public final byte[] readRecord(int tag) {
        try {
            byte[] value = null;
            while (true) {
                byte[] tlv_tag = new byte[2];
                // End of stream before a matching tag yields null rather than an exception.
                if (-1 == stream.read(tlv_tag)) {
                    return null;
                }
                byte[] tlv_length = new byte[2];
                if (-1 == stream.read(tlv_length)) {
                    return null;
                }
                byte[] tlv_value = new byte[bytesToInt(tlv_length)];
                stream.readFully(tlv_value);
                if (tag == bytesToInt(tlv_tag)) {
                    value = tlv_value;
                    break;
                }
            }
            return value;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates unchanged; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }
}
