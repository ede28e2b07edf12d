/*
 * Turns the state gathered in the ScanSession singleton into the three result models sent on for
 * verification. requestMetaData fetches the device IP addresses on an IO coroutine and hands them
 * to createMetaData. createMetaData stamps the GMT time, location, device details and gender, and
 * passes the MetaDataModel to the caller's callback. buildNfc parses whichever data-group byte
 * arrays the session holds into an NFC model, and toScan builds a Scan from the MRZ fields and the
 * ScanDocument singleton. Each builder reads the session when it is called, so it reflects only
 * the fields that earlier reading and parsing steps have already filled.
 */
package app.nfc.callback

import android.content.Context
import android.os.Build
import android.widget.Toast
import app.auth2.FormState
import app.nfc.passport.ArabicTransliterator
import app.nfc.passport.dispatchIpAddresses
import app.nfc.passport.ScanDocument
import app.nfc.passport.ScanSession
import card.dg.Dg1File
import card.dg.Dg10File
import card.dg.Dg11File
import card.dg.Dg13File
import card.dg.Dg4File
import card.dg.Dg6File
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.Location
import rentabex.verify.sdk.model.MetaDataModel
import rentabex.verify.sdk.model.NFC
import rentabex.verify.sdk.model.Scan
import rentabex.verify.sdk.utils.SdkConfig

/**
 * Holds a Context that buildNfc uses for its error toast, and that createMetaData reaches through
 * the builder argument for the app version lookup.
 */
class ScanResultBuilder(
    val state: FormState,
    val context: Context
) {

    fun requestMetaData(
        lat: Double,
        lng: Double,
        onMetaDataReady: (MetaDataModel) -> Unit
    ) {
        // The session is looked up once before the coroutine starts, and createMetaData looks it
        // up again on its own.
        val data = ScanSession.getInstance()
        CoroutineScope(Dispatchers.IO).launch {
            // dispatchIpAddresses receives the session snapshot taken on the caller's thread;
            // the metadata callback therefore runs off the main thread, so onMetaDataReady must
            // not touch views directly.
            data.dispatchIpAddresses { ipv4, ipv6 ->
                createMetaData(lat, lng, this@ScanResultBuilder, onMetaDataReady, ipv4, ipv6)
            }
        }
    }

    /**
     * Constructs the NFC data model based on the data parsed from the card's DGs file.
     * @return The populated NFC result or null if an exception occurs
     */
    fun buildNfc(): NFC? {
        // Any exception from the data-group parsers or the mapping lands in the catch below, so
        // one malformed group makes the whole result null instead of a partial model.
        return try {
            val data = ScanSession.getInstance()
            // Each group is parsed only when its bytes were read; a missing group leaves its
            // fields as empty strings through the null-safe calls below.
            val dg1File = data.dg1Bytes?.let { Dg1File(it) }
            val dg4File = data.dg4Bytes?.let { Dg4File(it) }
            val dg6File = data.dg6Bytes?.let { Dg6File(it) }
            val dg10File = data.dg10Bytes?.let { Dg10File(it) }
            val dg13File = data.dg13Bytes?.let { Dg13File(it) }
            val dg11File = data.dg11Bytes?.let { Dg11File(it) }

            // Texts the card stores as "\uXXXX" escapes are decoded; plain texts are kept as they are.
            fun text(value: String?): String = value?.let {
                // Only a literal backslash followed by u at the very start triggers decoding, so a
                // value whose escapes begin later is returned unchanged.
                if (it.startsWith("\\u")) {
                    // init runs before every conversion, once for each escaped field.
                    ArabicTransliterator.init()
                    ArabicTransliterator.transliterateUnicode(it)
                } else it
            } ?: ""
            // Dates are BCD yyyyMMdd on the card and yyyy-MM-dd in the verification.
            fun date(value: String?): String = value?.let { ScanSession.formatDateYyyyMMdd(it) } ?: ""

            // Each data group's records, in the order the card writes them, onto the ID-card fields.
            NFC(
                identityNumber = dg1File?.identityNumber ?: "",
                issueDate = date(dg1File?.issueDate),
                expiryDate = date(dg1File?.expiryDate),
                placeOfIssueArabic = text(dg1File?.placeOfIssueArabic),
                placeOfIssueEnglish = text(dg1File?.placeOfIssueEnglish),
                fullNameArabic = text(dg4File?.fullNameArabic),
                fullNameEnglish = text(dg4File?.fullNameEnglish),
                dateOfBirth = date(dg6File?.dateOfBirth),
                countryOfBirthArabic = text(dg6File?.countryOfBirthArabic),
                countryOfBirthEnglish = text(dg6File?.countryOfBirthEnglish),
                nationalityArabic = text(dg6File?.nationalityArabic),
                nationalityEnglish = text(dg6File?.nationalityEnglish),
                genderArabic = text(dg6File?.genderArabic),
                genderEnglish = text(dg6File?.genderEnglish),
                visaNumber = dg10File?.visaNumber ?: "",
                useByDate = date(dg10File?.useByDate),
                companyNameArabic = text(dg11File?.companyNameArabic),
                companyNameEnglish = text(dg11File?.companyNameEnglish),
                companyAddressArabic = text(dg11File?.companyAddressArabic),
                permitType = text(dg13File?.permitType),
                permitNumber = dg13File?.permitNumber ?: ""
            )
        } catch (e: Exception) {
            // The failure is shown to the user with the exception message, and the caller receives
            // null.
            e.printStackTrace()
            Toast.makeText(
                context,
                "Error creating NFC data: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
            null
        }
    }

    companion object {

        /**
         * Kept in the companion so the IP callback can build metadata without a builder of its
         * own; the builder argument is used only for its context.
         */
        fun createMetaData(
            lat: Double,
            lng: Double,
            builder: ScanResultBuilder,
            onMetaDataReady: (MetaDataModel) -> Unit,
            deviceIp4: String?, deviceIp6: String?
        ) {
            val data = ScanSession.getInstance()
            // The current time is rendered in GMT as yyyy-MM-dd HH:mm:ss, and Locale.ENGLISH keeps
            // the digits Western whatever the device locale; a formatting failure yields an empty
            // timestamp instead of aborting.
            val dateString = try {
                val now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).time
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
                simpleDateFormat.format(now)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            val locationModel = Location(
                latitude = lat,
                longitude = lng
            )

            // Gender is read case-insensitively: "f" or "F" gives Female, "m" or "M" gives Male,
            // and anything else, including the "X" that TextResultParser may store, gives an empty
            // string.
            val gender = when (ScanSession.getInstance().gender?.uppercase()) {
                "F" -> "Female"
                "M" -> "Male"
                else -> ""
            }

            // The arguments are positional, so their order must match the MetaDataModel
            // constructor.
            val metaDataModel = MetaDataModel(
                dateString,
                locationModel,
                deviceIp4,
                deviceIp6,
                "Android",
                Build.VERSION.RELEASE,
                ScanSession.getAppVersion(builder.context) ?: "",
                ScanSession.getDeviceName(),
                Build.MODEL,
                gender,
                if (SdkConfig.isMala2aaCheckEnabled && SdkConfig.viewType == DocumentType.OMAN_ID) data.mala2aaFlag else null,
                SdkConfig.extraData
            )

            // The callback runs synchronously on whichever thread called createMetaData.
            onMetaDataReady(metaDataModel)
        }



        /**
         * Every string field falls back to an empty string when the session or document lacks it.
         */
        fun toScan(mrzText: List<String>): Scan {
            val data = ScanSession.getInstance()
            val document = ScanDocument.getInstance()
            
            // The MRZ lines are joined with newlines in the order given.
            val allMrz = mrzText.joinToString("\n")
            // Filler characters are dropped, so "12345<<<" becomes "12345".
            val finalPersonalNumber = data.personalNumber?.replace("<", "") ?: ""
            val finalIssuer = data.issuingCountry ?: ""
            // Both dates come from the ScanDocument singleton rather than the session and are
            // reformatted by formatDateYyMMdd.
            val finalExpiryDate = document.expiryDate?.let { ScanSession.formatDateYyMMdd(it) } ?: ""
            val finalBirthDate = document.dateOfBirth?.let { ScanSession.formatDateYyMMdd(it) } ?: ""
            val finalName = data.fullName ?: ""
            val finalNationality = data.nationality ?: ""
            val finalSurname = data.surname ?: ""
            val finalMrzNo = data.documentNumber ?: ""
            val finalGender = when (data.gender?.uppercase()) {
                "F" -> "Female"
                "M" -> "Male"
                else -> ""
            }
            
            // fullName falls back to the surname when the session holds an empty or missing full
            // name.
            return Scan(
                mrzText = allMrz,
                cardNumber = finalPersonalNumber,
                country = finalIssuer,
                expiryDate = finalExpiryDate,
                dateOfBirth = finalBirthDate,
                fullName = finalName.ifEmpty { finalSurname },
                nationality = finalNationality,
                documentNo = finalMrzNo,
                gender = finalGender
            )
        }
    }

}
