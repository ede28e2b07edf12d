package card.dg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Repeats the TlvReader search loop inline, for two tags in sequence.
 */
public final class Dg4File {
    public final String field41994, field58379;
    public static final Charset utf16Le = StandardCharsets.UTF_16LE;

    public Dg4File(byte[] dg4FileContent) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(dg4FileContent);
        DataInputStream data = new DataInputStream(inputStream);
        byte[] tag, length, data_field41994 = null;
        // Non-matching records are read fully and dropped. The loop ends at the first match or at
        // end of stream.
        for (int field41994tag = 41994; ; ) {
            tag = new byte[2];
            if (-1 == data.read(tag)) break;
            length = new byte[2];
            if (-1 == data.read(length)) break;
            byte[] value = new byte[TlvReader.bytesToInt(length)];
            // readFully throws EOFException when a declared length runs past the end of the
            // buffer.
            data.readFully(value);
            if (field41994tag == TlvReader.bytesToInt(tag)) {
                data_field41994 = value;
                break;
            }
        }
        // If 41994 never appeared, data_field41994 is still null and this line throws
        // NullPointerException.
        field41994 = new String(data_field41994, utf16Le);
        byte[] data_field58379 = null;
        // This search continues after the 41994 record, so 58379 must come later in the stream.
        for (int field58379tag = 58379; ; ) {
            tag = new byte[2];
            if (-1 == data.read(tag)) break;
            length = new byte[2];
            if (-1 == data.read(length)) break;
            byte[] value = new byte[TlvReader.bytesToInt(length)];
            data.readFully(value);
            if (field58379tag == TlvReader.bytesToInt(tag)) {
                data_field58379 = value;
                break;
            }
        }
        // This throws in the same way when 58379 is missing.
        field58379 = new String(data_field58379, utf16Le);
    }

    @Override
    public String toString() {
        return "OmanCardDG4File{" +
                "41994='" + field41994 +
                "', 58379='" + field58379 +
                "'}";
    }
}
