package card.dg;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.util.Hex;

/**
 * One hex record, then six UTF-16LE records. All seven must be present and in this order, or one
 * of the String constructors throws.
 */
public final class Dg6File {
    public final String field17935, field42512, field42513, field42514, field42515, field58900, field58901;
    public static final Charset utf16Le = StandardCharsets.UTF_16LE;

    public Dg6File(byte[] dg6FileContent) {
        TlvReader tlvReader = new TlvReader(new ByteArrayInputStream(dg6FileContent));
        field17935 = Hex.toHexString(tlvReader.readRecord(17935));
        // Each readRecord call skips every record between the previous match and this tag.
        field42512 = new String(tlvReader.readRecord(42512), utf16Le);
        field42513 = new String(tlvReader.readRecord(42513), utf16Le);
        field42514 = new String(tlvReader.readRecord(42514), utf16Le);
        field42515 = new String(tlvReader.readRecord(42515), utf16Le);
        field58900 = new String(tlvReader.readRecord(58900), utf16Le);
        field58901 = new String(tlvReader.readRecord(58901), utf16Le);
    }

    @Override
    public String toString() {
        return "OmanCardDG6File{" +
                "17935='" + field17935 +
                "', 42512='" + field42512 +
                "', 42513='" + field42513 +
                "', 42514='" + field42514 +
                "', 42515='" + field42515 +
                "', 58900='" + field58900 +
                "', 58901='" + field58901 +
                "'}";
    }
}
