/*
 * Reads an ICAO passport chip over NFC and fills a Passport model from its data groups. The
 * function opens IsoDep, wraps it in a PassportService and a PassportSession, then copies DG1,
 * DG2, DG5, DG11, DG3, DG7 and DG12 in turn, posting rising progress values along the way. Chip
 * authentication runs last, and the public keys and DG14 are copied after it. Any failure is
 * stored rather than thrown; the service is closed in finally, and the result, holding the
 * passport, the error or both, is delivered on the main thread.
 */
package app.nfc.passport

import android.content.Context
import android.graphics.BitmapFactory
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.util.Log
import app.nfc.callback.PassportMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.model.AdditionalDocumentDetails
import rentabex.verify.sdk.model.AdditionalPersonDetails
import rentabex.verify.sdk.model.Passport
import rentabex.verify.sdk.model.PersonDetails
import net.sf.scuba.smartcards.CardService
import org.jmrtd.PassportService
import org.jmrtd.lds.icao.MRZInfo

suspend fun PassportMapper.readPassportCoroutine(
    mrzInfo: MRZInfo,
    tag: Tag,
    session: ReaderConfig,
    context: Context
) {

    // Callbacks run on the main thread, and onWaitingData completes before any chip I/O starts.
    withContext(Dispatchers.Main) {
        onWaitingData()
    }
    var resultPassport: Passport? = null
    var error: Exception? = null

    var passportService: PassportService? = null

    try {

        postProgress(5)

        Log.d("q", "handleTag")

        // IsoDep timeout is in milliseconds, so each exchange may take up to 10 seconds before
        // failing.
        val IsoDepInstance = IsoDep.get(tag).apply {
            this.timeout = 10000
        }

        val cardService: CardService = CardService.getInstance(IsoDepInstance)

        val maxTranceieveLength =
            PassportSession.MAX_TRANSCEIVE_LENGTH
        val _maxBlockSize: Int =
            PassportSession.MAX_BLOCK_LENGTH

        passportService = PassportService(
            cardService,
            maxTranceieveLength,
            PassportSession.MAX_READ_BLOCK_LENGTH,
            _maxBlockSize,
            false,
            true
        )
        // The service must be open before PassportSession is built on it.
        passportService.open()
        val passportSessionInstance =
            PassportSession(passportService, session, mrzInfo, _maxBlockSize)
        val passport = Passport()
        // a partly read passport is still reported together with the error
        resultPassport = passport

        // Status values are taken from the session before any data group is mapped.
        passport.featureStatus = passportSessionInstance.featureStatus
        passport.verificationStatus = passportSessionInstance.verificationStatus
        postProgress(15)
        passport.sodFile = passportSessionInstance.sodFile
        // Each data group property is null when absent, and its mapping block is then skipped.
        val dataGroup1 = passportSessionInstance.dg1
        if (dataGroup1 != null) {
            // This shadows the mrzInfo parameter, so these details come from the chip's DG1, not
            // from the scanned MRZ.
            val mrzInfo = dataGroup1.mrzInfo
            val personDetails = PersonDetails()
            personDetails.dateOfBirth = mrzInfo.dateOfBirth
            personDetails.dateOfExpiry = mrzInfo.dateOfExpiry
            personDetails.documentCode = mrzInfo.documentCode
            personDetails.documentNumber = mrzInfo.documentNumber
            personDetails.optionalData1 = mrzInfo.optionalData1
            personDetails.optionalData2 = mrzInfo.optionalData2
            personDetails.issuingState = mrzInfo.issuingState
            personDetails.primaryIdentifier = mrzInfo.primaryIdentifier
            personDetails.secondaryIdentifier = mrzInfo.secondaryIdentifier
            personDetails.nationality = mrzInfo.nationality
            personDetails.gender = mrzInfo.gender
            passport.personDetails = personDetails
        }
        postProgress(20)
        val dataGroup2 = passportSessionInstance.dg2
        if (dataGroup2 != null) {
            try {

                // Decoding errors are caught so the remaining groups are still read; face then
                // stays unset.
                val image = ImageDecoder.decodeImage(context, dataGroup2)
                passport.face = image
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
        Log.d(
            "q",
            "handleTag:dg15 ${passportSessionInstance.dg15}   ${passportSessionInstance.verificationStatus}"
        )

        val dataGroup5 = passportSessionInstance.dg5
        if (dataGroup5 != null) {
            try {
                // Same handling as DG2: a failed decode leaves portrait unset.
                val image = ImageDecoder.decodeImage(context, dataGroup5)
                passport.portrait = image
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
        postProgress(40)
        val dataGroup11 = passportSessionInstance.dg11
        if (dataGroup11 != null) {
            val additionalPersonDetails = AdditionalPersonDetails()
            // Fields are copied one for one from DG11; no value is checked or converted.
            additionalPersonDetails.custodyInformation = dataGroup11.custodyInformation
            additionalPersonDetails.fullDateOfBirth = dataGroup11.fullDateOfBirth
            additionalPersonDetails.nameOfHolder = dataGroup11.nameOfHolder
            additionalPersonDetails.otherNames = dataGroup11.otherNames
            additionalPersonDetails.otherNames = dataGroup11.otherNames
            additionalPersonDetails.otherValidTDNumbers = dataGroup11.otherValidTDNumbers
            additionalPersonDetails.permanentAddress = dataGroup11.permanentAddress
            additionalPersonDetails.personalNumber = dataGroup11.personalNumber
            additionalPersonDetails.personalSummary = dataGroup11.personalSummary
            additionalPersonDetails.placeOfBirth = dataGroup11.placeOfBirth
            additionalPersonDetails.profession = dataGroup11.profession
            additionalPersonDetails.proofOfCitizenship = dataGroup11.proofOfCitizenship
            additionalPersonDetails.tag = dataGroup11.tag
            additionalPersonDetails.tagPresenceList = dataGroup11.tagPresenceList
            additionalPersonDetails.telephone = dataGroup11.telephone
            additionalPersonDetails.title = dataGroup11.title
            passport.additionalPersonDetails = additionalPersonDetails
        }
        postProgress(60)
        val dataGroup3 = passportSessionInstance.dg3
        if (dataGroup3 != null) {
            try {
                // A failed decode leaves fingerprints unset and reading continues.
                val image = ImageDecoder.decodeImage(context, dataGroup3)
                passport.fingerprints = image
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
        postProgress(70)

        Log.d("q", "handleTag: dg7" + passportSessionInstance.dg7)
        val dataGroup7 = passportSessionInstance.dg7
        // Without braces this if governs only the following try statement; postProgress(85) runs
        // whether or not DG7 exists.
        if (dataGroup7 != null)


            try {
                Log.d("q", "handleTag: dg7" + dataGroup7.images)
                val displayedImages = passportSessionInstance.dg7!!.images

                // Only the first displayed image is logged; the signature comes from decoding the
                // whole DG7.
                if (displayedImages.isNotEmpty()) {
                    val next = displayedImages.iterator().next()
                    Log.d("TAG", "doInBackground:dg7 $next")
                }
                val signatureImage = ImageDecoder.decodeImage(context, passportSessionInstance.dg7!!)
                passport.signature = signatureImage
                Log.d("q", "handleTag: dg7" + signatureImage)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("q", "handleTag: dg7" + e.message)

            }

        postProgress(85)

        val dataGroup12 = passportSessionInstance.dg12

        if (dataGroup12 != null) {

            val additionalDocumentDetails = AdditionalDocumentDetails()
            additionalDocumentDetails.dateAndTimeOfPersonalization =
                dataGroup12.dateAndTimeOfPersonalization
            additionalDocumentDetails.dateOfIssue = dataGroup12.dateOfIssue
            additionalDocumentDetails.endorsementsAndObservations =
                dataGroup12.endorsementsAndObservations
            try {
                val imageOfFrontData = dataGroup12.imageOfFront
                // decodeByteArray returns null for bytes it cannot decode, so imageOfFront may be
                // set to null. A null byte array throws at .size and lands in the catch.
                val imageOfFront = BitmapFactory.decodeByteArray(
                    imageOfFrontData,  /* offset= */0,
                    imageOfFrontData.size
                )
                additionalDocumentDetails.imageOfFront = imageOfFront
            } catch (ex: Exception) {
                // a missing or unreadable front image is skipped
            }
            try {
                val imageOfRearData = dataGroup12.imageOfRear
                // Same as the front image: undecodable bytes give null, and a null array is
                // caught.
                val imageOfRear = BitmapFactory.decodeByteArray(
                    imageOfRearData,  /* offset= */0,
                    imageOfRearData.size
                )
                additionalDocumentDetails.imageOfRear = imageOfRear
            } catch (ex: Exception) {
                // a missing or unreadable rear image is skipped
            }

            additionalDocumentDetails.issuingAuthority = dataGroup12.issuingAuthority
            additionalDocumentDetails.namesOfOtherPersons = dataGroup12.namesOfOtherPersons
            additionalDocumentDetails.personalizationSystemSerialNumber =
                dataGroup12.personalizationSystemSerialNumber
            additionalDocumentDetails.taxOrExitRequirements =
                dataGroup12.taxOrExitRequirements
            passport.additionalDocumentDetails = additionalDocumentDetails
            Log.d(
                "q",
                "handleTag:detail ${dataGroup12.personalizationSystemSerialNumber}    ${dataGroup12.dateAndTimeOfPersonalization}"
            )
        }

        // Chip authentication runs after all data groups are read. Progress reaches 100 only if it
        // returns without throwing.
        passportSessionInstance.performChipAuthentication()
        postProgress(100)

        // Keys are read from the session after chip authentication, so they are skipped when it
        // throws.
        passport.rsaPublicKey = passportSessionInstance.rsaPublicKey
        passport.ecdsaPublicKey = passportSessionInstance.ecdsaPublicKey

        passport.dg14File = passportSessionInstance.dg14

    } catch (e: Exception) {

        // The error is kept instead of rethrown. resultPassport is null if the failure came before
        // the Passport was created, otherwise it holds whatever was mapped so far.
        error = e

    } finally {
        // passportService is null when the failure happened before construction. Close errors are
        // swallowed so the result is still delivered.
        if (passportService != null) {
            try {
                passportService.close()
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }
    // Passport and exception can both be non-null when reading failed partway.
    val passportResult = PassportResult(passport = resultPassport, cardServiceException = error)

    // onResponse is called exactly once per invocation, on the main thread.
    withContext(Dispatchers.Main) {
        onResponse(passportResult)
    }


}
