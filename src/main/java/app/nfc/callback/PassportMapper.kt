/*
 * Turns the chip data of a read Passport into the app's own records and publishes them on the
 * shared snapshot. NfcReadTask builds it with the cache store and the MRZInfo used to open the
 * chip. onWaitingData and onResponse hand control to the suspend lambda types, and postProgress
 * forwards progress percentages. publishPassport always fills PassportData, and fills
 * AdditionalPersonDetails and DocumentDetails only when the chip has them. It then points
 * ScanState.current at the snapshot and posts scanCompleted last, so anything watching that flag
 * finds the snapshot already filled.
 */
package app.nfc.callback

import app.nfc.passport.DocumentDetails
import app.nfc.passport.PassportData
import app.nfc.passport.ScanState
import app.nfc.passport.VerificationLevel
import rentabex.verify.sdk.model.AdditionalPersonDetails
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.Passport
import org.jmrtd.lds.icao.MRZInfo
import app.nfc.passport.ErrorSuspendLambda
import app.nfc.passport.PassiveSuspendLambda
import app.nfc.passport.PassportResult
import kotlinx.coroutines.coroutineScope

/** Copies the fields of a read [Passport] into [PassportData],
 *  [DocumentDetails] and [AdditionalPersonDetails] and stores them in the
 *  shared snapshot.
 */
class PassportMapper(
    internal val viewModel: CacheStore,
    private val mrzInfo: MRZInfo,
) {
    /** Called before the chip is read. */
    suspend fun onWaitingData() = coroutineScope { PassiveSuspendLambda(this@PassportMapper)(this) }

    /** Publishes what the read gave, or reports its error. */
    suspend fun onResponse(result: PassportResult) = coroutineScope { ErrorSuspendLambda(result, this@PassportMapper)(this) }

    /** Forwards a progress update from the reader. */
    fun postProgress(percent: Int?) {
        // postValue hands the value to the main thread, so this can be called from the reader's
        // background thread. A null percent throws here instead of being posted.
        viewModel.homeViewModel.progress.postValue(percent!!)
    }

    /** Populates the snapshot, then posts the flag signalling that the
     *  passport has been read.
     */
    fun publishPassport(passport: Passport?) {
        // Stays OTHER unless the MRZ document code below is "I" or "P".
        var docType = DocumentType.OTHER
        // All three records are new on each call. The person and document records are stored only
        // when the chip has those groups, so otherwise the snapshot keeps whatever it held before.
        val passportData = PassportData()
        val additionalPersonDetails = AdditionalPersonDetails()
        val documentDetails = DocumentDetails()

        @Suppress("UNUSED_VARIABLE")
        val firstName = passport!!.personDetails!!.secondaryIdentifier!!
            .replace("<", " ")
            .trim { it <= ' ' }
        @Suppress("UNUSED_VARIABLE")
        val lastName = passport.personDetails!!.primaryIdentifier!!
            .replace("<", " ")
            .trim { it <= ' ' }

        // optionalData1 is copied unchanged.
        passportData.optionalData = passport.personDetails!!.optionalData1
        passportData.gender = passport.personDetails!!.gender.toString()

        val dateOfBirth = passport.personDetails!!.dateOfBirth
        // A birth date lies in the past, so a two-digit year is put in the 100 years up to today.
        // For example, "900215" becomes 1990-02-15. A date that does not parse is left empty.
        val dateFormat = java.text.SimpleDateFormat("yyMMdd", java.util.Locale.getDefault())
        dateFormat.set2DigitYearStart(java.util.Calendar.getInstance().apply { add(java.util.Calendar.YEAR, -100) }.time)
        var date: java.util.Date? = null
        try {
            // On a ParseException the trace is printed and date stays null, so dateOfBirth is
            // stored as null.
            date = dateFormat.parse(dateOfBirth)
        } catch (exception: java.text.ParseException) {
            exception.printStackTrace()
        }
        passportData.dateOfBirth =
            date?.let { java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(it) }

        val dateOfExpiry = passport.personDetails!!.dateOfExpiry
        // No two-digit year start is set here, so SimpleDateFormat's default window applies: 80
        // years before to 20 years after the moment the format is created. This differs from the
        // birth-date format above.
        val expiryDateFormat = java.text.SimpleDateFormat("yyMMdd", java.util.Locale.getDefault())
        var expiryDate: java.util.Date? = null
        try {
            // If parsing fails, expiryDate stays null and dateOfExpiry is stored as null.
            expiryDate = expiryDateFormat.parse(dateOfExpiry)
        } catch (exception: java.text.ParseException) {
            exception.printStackTrace()
        }
        passportData.dateOfExpiry =
            expiryDate?.let { java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(it) }

        // The document number, nationality and issuing state are copied exactly as the chip's
        // person details give them, with no filler replacement.
        passportData.documentNumber = passport.personDetails!!.documentNumber
        passportData.nationality = passport.personDetails!!.nationality
        passportData.issuingState = passport.personDetails!!.issuingState

        // A null verification status throws here. publishPassport then stops before anything
        // reaches the snapshot, and scanCompleted is not posted.
        val verificationStatus = passport.verificationStatus!!
        @Suppress("UNUSED_VARIABLE")
        val verificationLevel = verificationStatus.ca
        @Suppress("UNUSED_VARIABLE")
        val unknownLevel = VerificationLevel.UNKNOWN

        // The code comes from the MRZInfo passed to the constructor, not from the chip.
        // NfcReadTask builds that with "P", which maps to INTERNATIONAL_PASSPORT.
        val docCode = mrzInfo.documentCode
        // Objects.equals is null-safe, so a null or unmatched code leaves docType as OTHER.
        if (java.util.Objects.equals("I", docCode)) {
            docType = DocumentType.OMAN_ID
        } else if (java.util.Objects.equals("P", docCode)) {
            docType = DocumentType.INTERNATIONAL_PASSPORT
        }

        // The face is copied by reference, with no conversion.
        passportData.face = passport.face
        @Suppress("UNUSED_VARIABLE")
        val signature = passport.signature

        if (passport.additionalPersonDetails != null) {
            additionalPersonDetails.custodyInformation =
                passport.additionalPersonDetails!!.custodyInformation
            // A null nameOfHolder throws even when the group is present. Every "null " in the name
            // is removed, for example "null ABC" becomes "ABC".
            additionalPersonDetails.nameOfHolder =
                passport.additionalPersonDetails!!.nameOfHolder!!.replace("null ", "")

            val fullyDateOfBirth = passport.additionalPersonDetails!!.fullDateOfBirth
            // This field uses a four-digit year, so no century is inferred. For example,
            // "19900215" becomes "1990-02-15"; a date that does not parse is left empty.
            val fdDateFormat =
                java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault())
            var fdDate: java.util.Date? = null
            try {
                // A failed parse prints the trace and leaves fullDateOfBirth null.
                fdDate = fdDateFormat.parse(fullyDateOfBirth)
            } catch (e: java.text.ParseException) {
                e.printStackTrace()
            }
            additionalPersonDetails.fullDateOfBirth = fdDate?.let {
                java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                    .format(it)
            }

            additionalPersonDetails.otherNames =
                passport.additionalPersonDetails!!.otherNames
            additionalPersonDetails.otherValidTDNumbers =
                passport.additionalPersonDetails!!.otherValidTDNumbers
            additionalPersonDetails.permanentAddress =
                passport.additionalPersonDetails!!.permanentAddress
            additionalPersonDetails.personalNumber =
                passport.additionalPersonDetails!!.personalNumber
            additionalPersonDetails.personalSummary =
                passport.additionalPersonDetails!!.personalSummary
            additionalPersonDetails.placeOfBirth =
                passport.additionalPersonDetails!!.placeOfBirth
            additionalPersonDetails.profession =
                passport.additionalPersonDetails!!.profession
            additionalPersonDetails.proofOfCitizenship =
                passport.additionalPersonDetails!!.proofOfCitizenship
            additionalPersonDetails.tag =
                passport.additionalPersonDetails!!.tag
            additionalPersonDetails.tagPresenceList =
                passport.additionalPersonDetails!!.tagPresenceList
            additionalPersonDetails.telephone =
                passport.additionalPersonDetails!!.telephone
            additionalPersonDetails.title =
                passport.additionalPersonDetails!!.title

            // This is the only place the snapshot's person details are replaced.
            viewModel.snapshot.personDetails = additionalPersonDetails
        } else {
            @Suppress("UNUSED_VARIABLE")
            val fullyName = passport.personDetails!!.primaryIdentifier +
                " " + passport.personDetails!!.secondaryIdentifier
        }

        if (passport.dg14File != null) {
            @Suppress("UNUSED_VARIABLE")
            val securityInfos = passport.dg14File!!.securityInfos.toString()
        }

        if (passport.additionalDocumentDetails != null) {
            val additionalDocumentInfo = passport.additionalDocumentDetails!!

            documentDetails.issuingAuthority = additionalDocumentInfo.issuingAuthority

            // The issue date uses the same four-digit-year pattern as the full birth date, so no
            // century is inferred. A failed parse leaves it null.
            val dateOfIssue = additionalDocumentInfo.dateOfIssue
            val doiDateFormat =
                java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault())
            var doiDate: java.util.Date? = null
            try {
                doiDate = doiDateFormat.parse(dateOfIssue)
            } catch (e: java.text.ParseException) {
                e.printStackTrace()
            }
            documentDetails.dateOfIssue = doiDate?.let {
                java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                    .format(it)
            }

            @Suppress("UNUSED_VARIABLE")
            val personalizationSystemSerialNumber = additionalDocumentInfo.personalizationSystemSerialNumber
            @Suppress("UNUSED_VARIABLE")
            val dateAndTimeOfPersonalization = additionalDocumentInfo.dateAndTimeOfPersonalization

            // Document details reach the snapshot only when the chip has the additional document
            // group.
            viewModel.snapshot.documentDetails = documentDetails
        }

        @Suppress("UNUSED_VARIABLE")
        val rsaPublicKey = passport.rsaPublicKey
        @Suppress("UNUSED_VARIABLE")
        val ecdsaPublicKey = passport.ecdsaPublicKey

        // The type and passport data are set on every successful call, even when the optional
        // groups above are missing.
        viewModel.snapshot.documentType = docType
        viewModel.snapshot.passportData = passportData
        // ScanState.current is given the same snapshot object, so later changes through either
        // reference show in both.
        ScanState.current.snapshot = viewModel.snapshot
        // This is posted last so the snapshot is complete before observers react. postValue
        // delivers it asynchronously on the main thread.
        viewModel.homeViewModel.scanCompleted.postValue(true)
    }
}
