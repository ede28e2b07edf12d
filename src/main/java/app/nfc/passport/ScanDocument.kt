package app.nfc.passport

data class ScanDocument(
    var documentNo: String? = null,
    var dateOfBirth: String? = null,
    var expiryDate: String? = null
) {
    /**
     * Nullable fields hash as 0; the final multiply by 31 keeps equal objects equal in hash, since
     * equals compares the same three fields.
     */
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
    }
}
