package card.dg;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Takes the first record's value, whatever its tag, and stores it as Base64.
 */
public final class Dg2File {
    public final String faceImageBase64;
    private static final Charset utf16Le = StandardCharsets.UTF_16LE;

    public Dg2File(byte[] dg2FileContent) {
        try {
            InputStream inputStream = new ByteArrayInputStream(dg2FileContent);
            // Skip the tag
            inputStream.read(new byte[2]);
            // Read the length
            byte[] length = new byte[2];
            // The length is a 2-byte big-endian value, so at most 65535 bytes are read.
            inputStream.read(length);
            // Create a byte array of the data size and read the data into it.
            byte[] rawImageData = new byte[TlvReader.bytesToInt(length)];
            // Plain read can return fewer bytes on a truncated buffer. Any bytes not filled stay
            // zero and are still encoded.
            inputStream.read(rawImageData);
            // Encode the data as Base64 without line wrapping.
            faceImageBase64 = Base64.encodeToString(rawImageData, Base64.NO_WRAP);
        } catch (Throwable th) {
            // Checked exceptions escape the constructor undeclared.
            throw sneakyThrow(th);
        }
    }

    @Override
    public String toString() {
        return "OmanCardDG2File{" +
                "25093='" + faceImageBase64 +
                "'}";
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
