/*
 * Parses a tagged-record buffer into three fields by pulling three tags in sequence from one
 * TlvReader, rendering two as hex strings and one as UTF-16LE text.
 */
package card.dg;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.util.Hex;

public final class Dg10File {
    public final String visaNumber, useByDate, field43554;
    public static final Charset utf16Le = StandardCharsets.UTF_16LE;

    public Dg10File(byte[] bytes) {
        TlvReader tlvReader = new TlvReader(new ByteArrayInputStream(bytes));
        // Tags are requested in buffer order because readRecord only moves forward, so swapping
        // these calls would skip the earlier record.
        visaNumber = Hex.toHexString(tlvReader.readRecord(10784));
        useByDate = Hex.toHexString(tlvReader.readRecord(18977));
        field43554 = new String(tlvReader.readRecord(43554), utf16Le);
    }

    @Override
    public String toString() {
        return "OmanCardDG10File{" +
                "10784='" + visaNumber +
                "', 18977='" + useByDate +
                "', 43554='" + field43554 +
                "'}";
    }
}
