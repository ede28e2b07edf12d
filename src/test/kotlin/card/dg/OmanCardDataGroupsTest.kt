package card.dg

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** Reads an Oman ID card's data-group files, laid out as the card gives them (2-byte tag, 2-byte length). */
class OmanCardDataGroupsTest {

    /**
     * Each record is a 2-byte tag, a 2-byte length, then the value, all high byte first, so a
     * value must stay under 65536 bytes.
     */
    private fun tlv(vararg records: Pair<Int, ByteArray>): ByteArray {
        val out = ByteArrayOutputStream()
        for ((tag, value) in records) {
            out.write(tag shr 8); out.write(tag and 0xFF)
            out.write(value.size shr 8); out.write(value.size and 0xFF)
            out.write(value)
        }
        return out.toByteArray()
    }

    /**
     * UTF-16LE takes two bytes a character, so "MUSCAT" is a 12-byte value.
     */
    private fun text(s: String) = s.toByteArray(Charsets.UTF_16LE)
    /**
     * Each pair of digits becomes one byte, so "20200115" is 4 bytes, read back as the same
     * digits.
     */
    private fun bcd(hex: String) = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun readsEveryDataGroupOfACard() {
        val dg1 = Dg1File(tlv(8448 to bcd("12345678"), 16641 to bcd("20200115"), 16642 to bcd("20300114"),
            41219 to text("مسقط"), 57604 to text("MUSCAT")))
        assertEquals("12345678", dg1.identityNumber)
        assertEquals("20200115", dg1.issueDate)
        assertEquals("20300114", dg1.expiryDate)
        assertEquals("مسقط", dg1.placeOfIssueArabic)
        assertEquals("MUSCAT", dg1.placeOfIssueEnglish)

        // a record of another tag before the wanted one is skipped
        val dg4 = Dg4File(tlv(1 to byteArrayOf(9), 41994 to text("سالم"), 58379 to text("SALIM AL HARTHI")))
        assertEquals("سالم", dg4.fullNameArabic)
        assertEquals("SALIM AL HARTHI", dg4.fullNameEnglish)

        val dg6 = Dg6File(tlv(17935 to bcd("19900301"), 42512 to text("a"), 42513 to text("b"), 42514 to text("c"),
            42515 to text("d"), 58900 to text("OMAN"), 58901 to text("MALE")))
        assertEquals("19900301", dg6.dateOfBirth)
        // genderArabic is read from the record tagged 58900, which here holds "OMAN".
        assertEquals("OMAN", dg6.genderArabic)
        assertEquals("MALE", dg6.genderEnglish)

        val dg10 = Dg10File(tlv(10784 to bcd("0042"), 18977 to bcd("20251231"), 43554 to text("صحار")))
        assertEquals("0042", dg10.visaNumber)
        assertEquals("20251231", dg10.useByDate)
        assertEquals("صحار", dg10.field43554)

        val dg11 = Dg11File(tlv(43811 to text("شركة"), 60196 to text("ACME LLC"), 43813 to text("روي")))
        assertEquals("ACME LLC", dg11.companyNameEnglish)
        assertEquals("روي", dg11.companyAddressArabic)

        val dg13 = Dg13File(tlv(44333 to text("عمل"), 11566 to bcd("7788"), 19759 to bcd("20220101"), 19760 to bcd("20240101")))
        assertEquals("عمل", dg13.permitType)
        assertEquals("7788", dg13.permitNumber)
        assertEquals("20240101", dg13.field19760)
    }

    @Test
    fun missingTagEndsTheSearchWithNullAndAPartialFileThrows() {
        val reader = TlvReader(ByteArrayInputStream(tlv(1 to byteArrayOf(1, 2))))
        // A tag that is not met before the end of the stream gives null, not an error.
        assertNull(reader.readRecord(2))
        // Two bytes read high byte first: 1 × 256 + 2 = 258.
        assertEquals(258, TlvReader.bytesToInt(byteArrayOf(1, 2)))

        // records must come in the order the card writes them: 57604 before 41219 is not found
        val outOfOrder = tlv(8448 to bcd("01"), 16641 to bcd("02"), 16642 to bcd("03"),
            57604 to text("MUSCAT"), 41219 to text("مسقط"))
        // The reader only moves forward, so a record it has passed cannot be found again.
        assertThrows(Throwable::class.java) { Dg1File(outOfOrder) }
        // a length that runs past the end of the file
        assertThrows(Throwable::class.java) { TlvReader(ByteArrayInputStream(byteArrayOf(0, 1, 0, 9, 1))).readRecord(1) }
    }

}
