package app.nfc.callback

import android.content.Context
import android.os.Build
import android.widget.Toast
import app.auth2.FormState
import app.nfc.passport.ArabicTransliterator
import app.nfc.passport.PairDispatchCoroutine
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

class ScanResultBuilder(
    private val skipNfcLiveNessLiveData: FormState,
    private val context: Context
) {

    fun requestMetaData(
        lat: Double,
        lng: Double,
        onMetaDataReady: (MetaDataModel) -> Unit
    ) {
        val data = ScanSession.getInstance()
        CoroutineScope(Dispatchers.IO).launch {
            // PairDispatchCoroutine receives the session snapshot taken on the caller's thread;
            // the metadata callback therefore runs off the main thread, so onMetaDataReady must
            // not touch views directly.
            PairDispatchCoroutine(data) { first, second ->
                createMetaData(lat, lng, this@ScanResultBuilder, onMetaDataReady, first, second)
            }
        }
    }

    /**
     * Constructs the NFC data model based on the data parsed from the card's DGs file.
     * @return The populated NFC result or null if an exception occurs
     */
    fun buildNfc(): NFC? {
        return try {
            val data = ScanSession.getInstance()
            val dg1File = data.dg1Bytes?.let { Dg1File(it) }
            val dg4File = data.dg4Bytes?.let { Dg4File(it) }
            val dg6File = data.dg6Bytes?.let { Dg6File(it) }
            val dg10File = data.dg10Bytes?.let { Dg10File(it) }
            val dg13File = data.dg13Bytes?.let { Dg13File(it) }
            val dg11File = data.dg11Bytes?.let { Dg11File(it) }

            val fullName = dg1File?.fullName?.let { name ->
                when {
                    // A name starting with a literal backslash-u holds escaped code points rather
                    // than text, so it is transliterated; any other value, Arabic or Latin, is
                    // passed through unchanged.
                    name.startsWith("\\u") -> {
                        // init() is called before every transliteration in this method, so each
                        // field works regardless of which one is read first.
                        ArabicTransliterator.init()
                        // A null transliteration result becomes an empty string, so an
                        // untranslatable name yields "" rather than the escaped source.
                        ArabicTransliterator.transliterateUnicode(name) ?: ""
                    }
                    else -> name
                }
            } ?: ""

            val address = dg4File?.address?.let { address ->
                if (address.startsWith("\\u")) {
                    ArabicTransliterator.init()
                    ArabicTransliterator.transliterateUnicode(address) ?: ""
                } else {
                    address
                }
            } ?: ""

            val city = dg6File?.currnt?.let { address ->
                if (address.startsWith("\\u")) {
                    ArabicTransliterator.init()
                    ArabicTransliterator.transliterateUnicode(address) ?: ""
                } else {
                    address
                }
            } ?: ""

            // Escaped values are transliterated; plain values containing Arabic letters are dropped
            val district = dg6File?.emirate?.let { district ->
                if (district.startsWith("\\u")) {
                    ArabicTransliterator.init()
                    ArabicTransliterator.transliterateUnicode(district) ?: ""
                } else if (
                    district.any { c ->
                        c in '\u0600'..'\u06FF' || // Arabic
                                c in '\uFE70'..'\uFEFF'   // Arabic Presentation Forms
                    }
                ) {
                    ""
                } else {
                    district
                }
            } ?: ""

            val countr = dg6File?.pob?.let { pob ->
                if (pob.startsWith("\\u")) {
                    ArabicTransliterator.init()
                    ArabicTransliterator.transliterateUnicode(pob) ?: ""
                } else {
                    pob
                }
            } ?: ""

            val occupation = dg6File?.occupation?.let {
                if (it.startsWith("\\u")) {
                    ArabicTransliterator.init()
                    ArabicTransliterator.transliterateUnicode(it) ?: ""
                } else {
                    it
                }
            } ?: ""

            // Absent data groups leave their fields as "", so the NFC model never receives null
            // for these strings.
            val nationality = dg4File?.nationality ?: ""
            val sponsor = dg6File?.sponsor ?: ""
            val sponsorName = dg6File?.sponsorName ?: ""
            val employer = dg11File?.employer ?: ""
            val documentNumber = dg1File?.documentNumber ?: ""
            val documentCode = dg1File?.documentCode ?: ""

            val formatDob: String = dg1File?.dateOfBirth?.let {
                // Dates are reformatted through the session, so a missing DG1 gives "" here rather
                // than an exception.
                ScanSession.getInstance().formatDateYyyyMMdd(it)
            } ?: ""

            val formatExpiry: String = dg1File?.dateOfExpiry?.let {
                ScanSession.getInstance().formatDateYyyyMMdd(it)
            } ?: ""

            val sponsorId = dg11File?.sponsorId ?: ""
            val sponsorType = dg11File?.sponsorType ?: ""

            val formatDoi = dg6File?.dateOfIssue?.let {
                ScanSession.getInstance().formatDateYyyyMMdd(it)
            } ?: ""

            val permitNumber = dg10File?.permitNumber ?: ""
            val cardNumber = dg13File?.cardNumber ?: ""
            val idNumber = dg13File?.idNumber ?: ""

            val formatPermitExpiry = dg10File?.permitExpiryDate?.let {
                ScanSession.getInstance().formatDateYyyyMMdd(it)
            } ?: ""

            // NFC takes its values by position; the order here must follow the constructor's
            // parameter order, as neighbouring String arguments are not type-checked against each
            // other.
            NFC(
                nationality,
                sponsor,
                sponsorName,
                occupation,
                employer,
                idNumber,
                city,
                fullName,
                documentNumber,
                documentCode,
                formatDob,
                permitNumber,
                formatExpiry,
                address,
                sponsorId,
                district,
                countr,
                sponsorType,
                cardNumber,
                formatDoi,
                formatPermitExpiry
            )
        } catch (e: Exception) {
            // Any failure while parsing a data group aborts the whole result; the user sees a
            // toast and the caller gets null, never a partial NFC.
            e.printStackTrace()
            // Toast.show() needs a thread with a Looper, so buildNfc is expected to run on the
            // main thread.
            Toast.makeText(
                context,
                "Error creating NFC data: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
            null
        }
    }

    companion object {

        fun createMetaData(
            lat: Double,
            lng: Double,
            builder: ScanResultBuilder,
            onMetaDataReady: (MetaDataModel) -> Unit,
            card: String?, reader: String?
        ) {
            val data = ScanSession.getInstance()
            val dateString = try {
                // Time is taken and printed in GMT with an English locale, so the timestamp never
                // depends on device zone or language, for example "2024-01-05 09:30:00".
                val timeZone = Calendar.getInstance(TimeZone.getTimeZone("GMT")).time
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
                simpleDateFormat.format(timeZone)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            val locationModel = Location(
                latitude = lat,
                longitude = lng
            )

            // Only "F" and "M" map to words; "X" or an empty gender from the MRZ becomes "".
            val gender = when (ScanSession.getInstance().gender?.uppercase()) {
                "F" -> "Female"
                "M" -> "Male"
                else -> ""
            }

            val metaDataModel = MetaDataModel(
                dateString,
                locationModel,
                card,
                reader,
                "Android",
                Build.VERSION.RELEASE,
                ScanSession.getAppVersion(builder.context) ?: "",
                ScanSession.getDeviceName(),
                Build.MODEL,
                gender,
                if (SdkConfig.isMala2aaCheckEnabled && SdkConfig.viewType == DocumentType.OMAN_ID) data.mala2aaFlag else null,
                SdkConfig.isExtraData
            )

            onMetaDataReady(metaDataModel)
        }



        fun toScan(mrzText: List<String>): Scan {
            val data = ScanSession.getInstance()
            val document = ScanDocument.get()
            
            val allMrz = mrzText.joinToString("\n")
            // Filler '<' characters are removed, so "1234<<<" becomes "1234".
            val finalPersonalNumber = data.personalNumber?.replace("<", "") ?: ""
            val finalIssuer = data.issuingCountry ?: ""
            // The Scan dates come from ScanDocument, not from ScanSession, and use the two-digit
            // year format.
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
            
            return Scan(
                allMrz = allMrz,
                personalNo = finalPersonalNumber,
                issuer = finalIssuer,
                expiryDate = finalExpiryDate,
                birthDate = finalBirthDate,
                name = finalName,
                nationality = finalNationality,
                surname = finalSurname,
                mrzNo = finalMrzNo,
                gender = finalGender
            )
        }
    }

}
