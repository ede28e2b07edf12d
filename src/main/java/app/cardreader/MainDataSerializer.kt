/*
 * Converts a MainData into a Gson JSON tree in which each of the four optional sections (scan,
 * barcode, NFC and liveness) appears only when it carries data. Each section is built as its own
 * JsonObject from non-empty strings or true liveness flags under snake_case keys. It is attached
 * to the root only when at least one key was written. Null sections are skipped by the safe-call
 * let blocks, so the root may come out as an empty object.
 */
package app.cardreader

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import rentabex.verify.sdk.model.Barcode
import rentabex.verify.sdk.model.Liveness
import rentabex.verify.sdk.model.MainData
import rentabex.verify.sdk.model.NFC
import rentabex.verify.sdk.model.Scan

/**
 * Gson calls serialize once per MainData when this serializer is registered for that type, and it
 * keeps no state between calls.
 */
class MainDataSerializer : JsonSerializer<MainData> {
    override fun serialize(src: MainData, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        val jsonObject = JsonObject()

        src.scan?.let { scan ->
            // Skip the scan entry when it equals a default Scan
            if (scan != Scan()) {
                val scanObject = JsonObject().apply {
                    // Empty strings count as absent. For example, a documentNo of "A123" with
                    // every other field empty yields "scan": {"document_no": "A123"}.
                    if (scan.mrzText.isNotEmpty()) addProperty("mrz_text", scan.mrzText)
                    if (scan.documentNo.isNotEmpty()) addProperty("document_no", scan.documentNo)
                    if (scan.documentType.isNotEmpty()) addProperty("document_type", scan.documentType)
                    if (scan.expiryDate.isNotEmpty()) addProperty("expiry_date", scan.expiryDate)
                    if (scan.dateOfBirth.isNotEmpty()) addProperty("date_of_birth", scan.dateOfBirth)
                    if (scan.fullName.isNotEmpty()) addProperty("full_name", scan.fullName)
                    if (scan.nationality.isNotEmpty()) addProperty("nationality", scan.nationality)
                    if (scan.country.isNotEmpty()) addProperty("country", scan.country)
                    if (scan.gender.isNotEmpty()) addProperty("gender", scan.gender)
                    // cardNumber is written under id_number, the same key the barcode section
                    // uses; they never collide because each sits in its own nested object.
                    if (scan.cardNumber.isNotEmpty()) addProperty("id_number", scan.cardNumber)
                }
                // This guards the case where the scan differs from the default only in fields not
                // listed above, so no empty "scan": {} is emitted.
                if (scanObject.size() > 0) jsonObject.add("scan", scanObject)
            }
        }

        // Unlike scan and liveness, barcode has no default-instance check, so the size test below
        // alone decides whether it is emitted.
        src.barcode?.let { barcodeInfo ->
            val barcodeObject = JsonObject().apply {
                if (barcodeInfo.idNumber.isNotEmpty()) addProperty("id_number", barcodeInfo.idNumber)
                if (barcodeInfo.serialNumber.isNotEmpty()) addProperty("serial_number", barcodeInfo.serialNumber)
            }
            if (barcodeObject.size() > 0) jsonObject.add("barcode", barcodeObject)
        }

        src.nfc?.let { nfcInfo ->
            // Use a single JsonObject and only add keys when fields are non-empty
            val nfcObj = JsonObject()
            // Keys come from English/Arabic field pairs and from passport fields. Several passport
            // fields map to plain keys such as document_type, nationality and gender, which sit
            // beside the _english and _arabic variants in the same object.
            if (nfcInfo.fullNameEnglish.isNotEmpty()) nfcObj.addProperty("full_name_english", nfcInfo.fullNameEnglish)
            if (nfcInfo.nationalityEnglish.isNotEmpty()) nfcObj.addProperty("nationality_english", nfcInfo.nationalityEnglish)
            if (nfcInfo.genderEnglish.isNotEmpty()) nfcObj.addProperty("gender_english", nfcInfo.genderEnglish)
            if (nfcInfo.genderArabic.isNotEmpty()) nfcObj.addProperty("gender_arabic", nfcInfo.genderArabic)
            if (nfcInfo.companyNameEnglish.isNotEmpty()) nfcObj.addProperty("company_name_english", nfcInfo.companyNameEnglish)
            if (nfcInfo.permitType.isNotEmpty()) nfcObj.addProperty("permit_type", nfcInfo.permitType)
            if (nfcInfo.countryOfBirthArabic.isNotEmpty()) nfcObj.addProperty("country_of_birth_arabic", nfcInfo.countryOfBirthArabic)
            if (nfcInfo.placeOfIssueArabic.isNotEmpty()) nfcObj.addProperty("place_of_issue_arabic", nfcInfo.placeOfIssueArabic)
            if (nfcInfo.identityNumber.isNotEmpty()) nfcObj.addProperty("identity_number", nfcInfo.identityNumber)
            if (nfcInfo.placeOfIssueEnglish.isNotEmpty()) nfcObj.addProperty("place_of_issue_english", nfcInfo.placeOfIssueEnglish)
            if (nfcInfo.expiryDate.isNotEmpty()) nfcObj.addProperty("expiry_date", nfcInfo.expiryDate)
            if (nfcInfo.visaNumber.isNotEmpty()) nfcObj.addProperty("visa_number", nfcInfo.visaNumber)
            if (nfcInfo.issueDate.isNotEmpty()) nfcObj.addProperty("issue_date", nfcInfo.issueDate)
            if (nfcInfo.fullNameArabic.isNotEmpty()) nfcObj.addProperty("full_name_arabic", nfcInfo.fullNameArabic)
            if (nfcInfo.companyNameArabic.isNotEmpty()) nfcObj.addProperty("company_name_arabic", nfcInfo.companyNameArabic)
            if (nfcInfo.countryOfBirthEnglish.isNotEmpty()) nfcObj.addProperty("country_of_birth_english", nfcInfo.countryOfBirthEnglish)
            if (nfcInfo.nationalityArabic.isNotEmpty()) nfcObj.addProperty("nationality_arabic", nfcInfo.nationalityArabic)
            if (nfcInfo.companyAddressArabic.isNotEmpty()) nfcObj.addProperty("company_address_arabic", nfcInfo.companyAddressArabic)
            if (nfcInfo.permitNumber.isNotEmpty()) nfcObj.addProperty("permit_number", nfcInfo.permitNumber)
            if (nfcInfo.dateOfBirth.isNotEmpty()) nfcObj.addProperty("date_of_birth", nfcInfo.dateOfBirth)
            if (nfcInfo.useByDate.isNotEmpty()) nfcObj.addProperty("use_by_date", nfcInfo.useByDate)
            if (nfcInfo.passportDocType.isNotEmpty()) nfcObj.addProperty("document_type", nfcInfo.passportDocType)
            if (nfcInfo.passportNationality.isNotEmpty()) nfcObj.addProperty("nationality", nfcInfo.passportNationality)
            if (nfcInfo.passDocNumber.isNotEmpty()) nfcObj.addProperty("passport_number", nfcInfo.passDocNumber)
            if (nfcInfo.passportIssuingCountry.isNotEmpty()) nfcObj.addProperty("issuing_country", nfcInfo.passportIssuingCountry)
            if (nfcInfo.dateOfBirth.isNotEmpty()) nfcObj.addProperty("date_of_birth", nfcInfo.dateOfBirth)
            if (nfcInfo.passportGender.isNotEmpty()) nfcObj.addProperty("gender", nfcInfo.passportGender)
            if (nfcInfo.passportDocExpiryDate.isNotEmpty()) nfcObj.addProperty("passport_expiry_date", nfcInfo.passportDocExpiryDate)
            if (nfcInfo.passportPlaceOfBirth.isNotEmpty()) nfcObj.addProperty("place_of_birth", nfcInfo.passportPlaceOfBirth)
            if (nfcInfo.passportAddress.isNotEmpty()) nfcObj.addProperty("address", nfcInfo.passportAddress)
            if (nfcInfo.passportPhoneNumber.isNotEmpty()) nfcObj.addProperty("telephone", nfcInfo.passportPhoneNumber)
            if (nfcInfo.passportNameOfHolder.isNotEmpty()) nfcObj.addProperty("name", nfcInfo.passportNameOfHolder)
            if (nfcInfo.passportIssuingAuthority.isNotEmpty()) nfcObj.addProperty("issuing_authority", nfcInfo.passportIssuingAuthority)
            if (nfcInfo.passportPersonalNumber.isNotEmpty()) nfcObj.addProperty("personal_number", nfcInfo.passportPersonalNumber)
            // This section's key is the upper-case "NFC", unlike the lower-case keys of the other
            // sections.
            if (nfcObj.size() > 0) jsonObject.add("NFC", nfcObj)
        }

        src.liveness?.let { liveness ->
            // Skip if empty
            if (liveness != Liveness()) {
                val livenessObj = JsonObject().apply {
                    // Only a flag that is exactly true is written, and both false and null are
                    // left out. So active true with passive false gives
                    // {"active_liveness_confirmed": true}, and two false flags give no liveness
                    // key at all.
                    if (liveness.activeLivenessConfirmed == true)
                        addProperty("active_liveness_confirmed", liveness.activeLivenessConfirmed)
                    if (liveness.passiveLivenessConfirmed == true)
                        addProperty("passive_liveness_confirmed", liveness.passiveLivenessConfirmed)
                }
                if (livenessObj.size() > 0) jsonObject.add("liveness", livenessObj)
            }
        }

        // When every section is null or empty this returns an empty {}, so callers get an object
        // and never null despite the nullable return type.
        return jsonObject
    }

}
