/*
 * Pulls the Arabic and then the English full name out of a tagged-record buffer with two inline
 * scans over one DataInputStream, decoding each value as UTF-16LE. The second scan resumes where
 * the first stopped, so the Arabic record must precede the English one.
 */
package card.dg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Dg4File {
    public final String fullNameArabic, fullNameEnglish;
    public static final Charset utf16Le = StandardCharsets.UTF_16LE;

    public Dg4File(byte[] dg4FileContent) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(dg4FileContent);
        DataInputStream data = new DataInputStream(inputStream);
        byte[] tag, length, fullNameArabicBytes = null;
        // Each pass reads a two-byte tag and a two-byte big-endian length, consumes the value, and
        // stops at the matching tag or at end of stream.
        for (int fullNameArabicTag = 41994; ; ) {
            tag = new byte[2];
            if (-1 == data.read(tag)) break;
            length = new byte[2];
            if (-1 == data.read(length)) break;
            byte[] value = new byte[TlvReader.bytesToInt(length)];
            // readFully throws EOFException when fewer bytes remain than the length claims, and
            // that exception leaves through the constructor's throws clause.
            data.readFully(value);
            if (fullNameArabicTag == TlvReader.bytesToInt(tag)) {
                fullNameArabicBytes = value;
                break;
            }
        }
        // If 41994 never appeared, fullNameArabicBytes is still null and this line throws
        // NullPointerException.
        fullNameArabic = new String(fullNameArabicBytes, utf16Le);
        byte[] fullNameEnglishBytes = null;
        // Scanning starts just past the Arabic record, so an English record placed before it is
        // never found.
        for (int fullNameEnglishTag = 58379; ; ) {
            tag = new byte[2];
            if (-1 == data.read(tag)) break;
            length = new byte[2];
            if (-1 == data.read(length)) break;
            byte[] value = new byte[TlvReader.bytesToInt(length)];
            data.readFully(value);
            if (fullNameEnglishTag == TlvReader.bytesToInt(tag)) {
                fullNameEnglishBytes = value;
                break;
            }
        }
        // A missing 58379 record likewise leaves the array null here.
        fullNameEnglish = new String(fullNameEnglishBytes, utf16Le);
    }

    @Override
    public String toString() {
        return "OmanCardDG4File{" +
                "41994='" + fullNameArabic +
                "', 58379='" + fullNameEnglish +
                "'}";
    }
}
