/*
 * Keeps the document number, birth date and expiry date of the running verification in one shared
 * instance made on first use. reset clears the fields in place, so anyone holding the instance
 * sees the cleared values.
 */
package app.nfc.passport

data class ScanDocument(
    var documentNo: String? = null,
    var dateOfBirth: String? = null,
    var expiryDate: String? = null
) {
    fun reset() {
        documentNo = null
        dateOfBirth = null
        expiryDate = null
    }

    override fun hashCode(): Int {
        var result = documentNo?.hashCode() ?: 0
        result = 31 * result + (dateOfBirth?.hashCode() ?: 0)
        result = 31 * result + (expiryDate?.hashCode() ?: 0)
        return result * 31
    }

    companion object {
        @JvmField
        @Volatile
        var instance: ScanDocument? = null

        /** The document keys (number, birth and expiry dates) of the running verification. */
        @JvmStatic
        fun getInstance(): ScanDocument = instance ?: synchronized(this) {
            // Checked again under the lock, so racing threads create only one instance.
            instance ?: ScanDocument().also { instance = it }
        }
    }
}
