/*
 * Decodes a birth date as a hex string, plus country of birth, nationality and gender in Arabic
 * and English as UTF-16LE text. Seven tags are read in buffer order through a single forward-only
 * TlvReader.
 */
package card.dg;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.util.Hex;

public final class Dg6File {
    public final String dateOfBirth, countryOfBirthArabic, countryOfBirthEnglish, nationalityArabic, nationalityEnglish, genderArabic, genderEnglish;
    public static final Charset utf16Le = StandardCharsets.UTF_16LE;

    public Dg6File(byte[] dg6FileContent) {
        TlvReader tlvReader = new TlvReader(new ByteArrayInputStream(dg6FileContent));
        // The date stays as raw hex digits of the value bytes; no date parsing happens here.
        dateOfBirth = Hex.toHexString(tlvReader.readRecord(17935));
        countryOfBirthArabic = new String(tlvReader.readRecord(42512), utf16Le);
        countryOfBirthEnglish = new String(tlvReader.readRecord(42513), utf16Le);
        nationalityArabic = new String(tlvReader.readRecord(42514), utf16Le);
        nationalityEnglish = new String(tlvReader.readRecord(42515), utf16Le);
        // Each tag must sit after the previous one in the buffer; otherwise readRecord scans to
        // the end, returns null and the String constructor throws NullPointerException.
        genderArabic = new String(tlvReader.readRecord(58900), utf16Le);
        genderEnglish = new String(tlvReader.readRecord(58901), utf16Le);
    }

    @Override
    public String toString() {
        return "OmanCardDG6File{" +
                "17935='" + dateOfBirth +
                "', 42512='" + countryOfBirthArabic +
                "', 42513='" + countryOfBirthEnglish +
                "', 42514='" + nationalityArabic +
                "', 42515='" + nationalityEnglish +
                "', 58900='" + genderArabic +
                "', 58901='" + genderEnglish +
                "'}";
    }
}
