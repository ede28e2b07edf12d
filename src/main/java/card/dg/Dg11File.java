/*
 * Decodes three UTF-16LE text fields, two company names and an address, by reading tags 43811,
 * 60196 and 43813 in that sequence from one shared TlvReader.
 */
package card.dg;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Dg11File {
    public final String companyNameArabic, companyNameEnglish, companyAddressArabic;
    public static final Charset utf16Le = StandardCharsets.UTF_16LE;

    public Dg11File(byte[] dg11FileContent) {
        TlvReader tlvReader = new TlvReader(new ByteArrayInputStream(dg11FileContent));
        // A tag that is absent, or placed before the one just read, makes readRecord return null,
        // and new String with a null array throws NullPointerException.
        companyNameArabic = new String(tlvReader.readRecord(43811), utf16Le);
        companyNameEnglish = new String(tlvReader.readRecord(60196), utf16Le);
        companyAddressArabic = new String(tlvReader.readRecord(43813), utf16Le);
    }

    @Override
    public String toString() {
        return "OmanCardDG11File{" +
                "43811='" + companyNameArabic +
                "', 60196='" + companyNameEnglish +
                "', 43813='" + companyAddressArabic +
                "'}";
    }
}
