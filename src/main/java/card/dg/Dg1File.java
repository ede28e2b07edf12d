/*
 * Reads an identity number and issue and expiry values as hex strings, then the place of issue in
 * Arabic and English as UTF-16LE text. All five tags come from one TlvReader, whose forward-only
 * scan fixes the order of the calls.
 */
package card.dg;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.util.Hex;

public final class Dg1File {
    public final String identityNumber, issueDate, expiryDate, placeOfIssueEnglish, placeOfIssueArabic;
    public static final Charset utf16Le = StandardCharsets.UTF_16LE;

    public Dg1File(byte[] dg1FileContent) {
        TlvReader tlvReader = new TlvReader(new ByteArrayInputStream(dg1FileContent));
        identityNumber = Hex.toHexString(tlvReader.readRecord(8448));
        issueDate = Hex.toHexString(tlvReader.readRecord(16641));
        expiryDate = Hex.toHexString(tlvReader.readRecord(16642));
        // Arabic (41219) is read before English (57604) to follow the buffer order; toString lists
        // them the other way round, which does not affect parsing.
        placeOfIssueArabic = new String(tlvReader.readRecord(41219), utf16Le);
        placeOfIssueEnglish = new String(tlvReader.readRecord(57604), utf16Le);
    }

    @Override
    public String toString() {
        return "OmanCardDG1File{" +
                "8448='" + identityNumber + '\'' +
                ", 16641='" + issueDate + '\'' +
                ", 16642='" + expiryDate + '\'' +
                ", 57604='" + placeOfIssueEnglish + '\'' +
                ", 41219='" + placeOfIssueArabic + '\'' +
                '}';
    }
}
