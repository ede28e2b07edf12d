package app.nfc.passport

import android.graphics.Bitmap
import rentabex.verify.sdk.model.AdditionalPersonDetails
import rentabex.verify.sdk.model.DocumentType

/** What the last e-passport read gave, as the verification sends it. */
class ScanState {
    /**
     * Kept as read; the verification sends this snapshot's fields.
     */
    var personDetails: AdditionalPersonDetails? = null
    var documentDetails: DocumentDetails? = null
    /**
     * OTHER (value 0) stays until a read sets the type.
     */
    var documentType: DocumentType = DocumentType.OTHER
    var passportData: PassportData? = null

    /**
     * The snapshot is a var, so a new verification can swap in a fresh ScanState instead of
     * resetting each field.
     */
    class Holder {
        var snapshot = ScanState()
    }

    companion object {
        /** The snapshot of the current verification. */
        val current = Holder()
    }
}

/** The passport's zone fields, dates as yyyy-MM-dd. */
class PassportData {
    var optionalData: String? = null
    var gender: String? = null
    var dateOfBirth: String? = null
    var dateOfExpiry: String? = null
    var documentNumber: String? = null
    var nationality: String? = null
    var issuingState: String? = null
    var face: Bitmap? = null
}

class DocumentDetails {
    var issuingAuthority: String? = null
    var dateOfIssue: String? = null
}
