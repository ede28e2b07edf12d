/*
 * Pairs a hash stored on the document with the one computed from read data, which may be null, and
 * compares and hashes both by array content rather than by reference.
 */
package app.nfc.passport

import net.sf.scuba.util.Hex
import java.io.Serializable

class HashResult(
    val storedHash: ByteArray,
    val computedHash: ByteArray?
) : Serializable {
    override fun toString(): String {
        // The leading flag is true only when both arrays hold equal bytes; a null computed hash
        // gives false.
        return "HashResult [" + (storedHash.contentEquals(computedHash)) + ", stored: " + Hex.bytesToHexString(storedHash) + ", computed: " + Hex.bytesToHexString(computedHash)
    }

    override fun hashCode(): Int {
        return 11 + storedHash.contentHashCode() * 3 +
                computedHash.contentHashCode() * 5
    }

    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false

        if (other === this)
            return true

        if (other.javaClass != HashResult::class.java)
            return false

        val m = other as HashResult

        return m.computedHash.contentEquals(computedHash)
                && m.storedHash.contentEquals(storedHash)
    }
}
