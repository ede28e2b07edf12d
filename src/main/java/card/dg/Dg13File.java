/*
 * Extracts a permit type as UTF-16LE text and three further values as hex strings from one
 * tagged-record buffer, reading four tags forward in turn through a single TlvReader.
 */
package card.dg;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.util.Hex;

public final class Dg13File {
    public final String permitType, permitNumber, field19759, field19760;
    public static final Charset utf16Le = StandardCharsets.UTF_16LE;

    public Dg13File(byte[] dg13FileContent) {
        TlvReader tlvReader = new TlvReader(new ByteArrayInputStream(dg13FileContent));
        permitType = new String(tlvReader.readRecord(44333), utf16Le);
        // Hex fields keep the raw value bytes as hex digits, two per byte, with no numeric or date
        // decoding.
        permitNumber = Hex.toHexString(tlvReader.readRecord(11566));
        field19759 = Hex.toHexString(tlvReader.readRecord(19759));
        field19760 = Hex.toHexString(tlvReader.readRecord(19760));
    }

    @Override
    public String toString() {
        return "OmanCardDG13File{" +
                "44333='" + permitType +
                "', 11566='" + permitNumber +
                "', 19759='" + field19759 +
                "', 19760='" + field19760 +
                "'}";
    }
}
