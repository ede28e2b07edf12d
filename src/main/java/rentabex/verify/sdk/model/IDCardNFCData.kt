/*
 * Keeps one process-wide, mutable record of ID card fields read over NFC, with Arabic and English
 * variants for many text fields. The private constructor forces access through getInstance, which
 * lazily creates the shared object under double-checked locking. Callers then assign fields
 * directly, so every holder sees the same values, and a field keeps its value until it is
 * overwritten.
 */
package rentabex.verify.sdk.model

class IDCardNFCData private constructor() {
    /**
     * Every field starts null and stays null until a caller assigns it.
     */
    var identityNumber: String? = null
    var issueDate: String? = null
    var expiryDate: String? = null
    var placeOfIssueArabic: String? = null
    var placeOfIssueEnglish: String? = null
    var fullNameArabic: String? = null
    var fullNameEnglish: String? = null
    var dateOfBirth: String? = null
    var placeOfBirthArabic: String? = null
    var placeOfBirthEnglish: String? = null
    var nationalityArabic: String? = null
    var nationalityEnglish: String? = null
    var genderArabic: String? = null
    var genderEnglish: String? = null
    var visaNumber: String? = null
    var permitType: String? = null
    var useByDate: String? = null
    var visaPlaceOfIssueArabic: String? = null
    var permitNumber: String? = null
    var sponsorIssueDate: String? = null
    var sponsorExpiryDate: String? = null
    var companyNameArabic: String? = null
    var companyNameEnglish: String? = null
    var companyAddressAraic: String? = null

    /**
     * Each value is wrapped in quotes, so an unset field prints as 'null' instead of being left
     * out.
     */
    override fun toString(): String {
        return "IDCardNFCData(" +
                "identityNumber='$identityNumber', " +
                "issueDate='$issueDate', " +
                "expiryDate='$expiryDate', " +
                "placeOfIssueArabic='$placeOfIssueArabic', " +
                "placeOfIssueEnglish='$placeOfIssueEnglish', " +
                "fullNameArabic='$fullNameArabic', " +
                "fullNameEnglish='$fullNameEnglish', " +
                "dateOfBirth='$dateOfBirth', " +
                "placeOfBirthArabic='$placeOfBirthArabic', " +
                "placeOfBirthEnglish='$placeOfBirthEnglish', " +
                "nationalityArabic='$nationalityArabic', " +
                "nationalityEnglish='$nationalityEnglish', " +
                "genderArabic='$genderArabic', " +
                "genderEnglish='$genderEnglish', " +
                "visaNumber='$visaNumber', " +
                "permitType='$permitType', " +
                "useByDate='$useByDate', " +
                "visaPlaceOfIssueArabic='$visaPlaceOfIssueArabic', " +
                "permitNumber='$permitNumber', " +
                "sponsorIssueDate='$sponsorIssueDate', " +
                "sponsorExpiryDate='$sponsorExpiryDate', " +
                "companyNameArabic='$companyNameArabic', " +
                "companyNameEnglish='$companyNameEnglish', " +
                "companyAddressArabic='$companyAddressAraic')"
    }


    companion object {
        /**
         * Volatile makes the instance written by one thread visible to threads that read it
         * outside the lock.
         */
        @Volatile
        private var idCardNFCData: IDCardNFCData? = null

        fun getInstance(): IDCardNFCData {
            // The fast path returns an existing instance without locking. The second null check
            // inside synchronized keeps two threads that both saw null from each creating an
            // object.
            return idCardNFCData ?: synchronized(this) {
                idCardNFCData ?: IDCardNFCData().also {
                    idCardNFCData = it
                }
            }
        }

    }

}
