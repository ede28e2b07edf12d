package rentabex.verify.sdk.model

import android.graphics.Bitmap
import net.sf.scuba.data.Gender

/** The machine-readable zone's fields (DG1). */
class PersonDetails {
    var dateOfBirth: String? = null
    var dateOfExpiry: String? = null
    var documentCode: String? = null
    var documentNumber: String? = null
    var optionalData1: String? = null
    var optionalData2: String? = null
    var issuingState: String? = null
    /**
     * In the MRZ name field the primary identifier is the surname, the secondary the given names.
     */
    var primaryIdentifier: String? = null
    var secondaryIdentifier: String? = null
    var nationality: String? = null
    var gender: Gender? = null
}

/** The holder's further details (DG11). */
class AdditionalPersonDetails {
    var custodyInformation: String? = null
    /**
     * DG11's full date of birth carries the century, which the MRZ's two-digit year lacks.
     */
    var fullDateOfBirth: String? = null
    var nameOfHolder: String? = null
    var otherNames: List<String>? = null
    var otherValidTDNumbers: List<String>? = null
    var permanentAddress: List<String>? = null
    var personalNumber: String? = null
    var personalSummary: String? = null
    var placeOfBirth: List<String>? = null
    var profession: String? = null
    var proofOfCitizenship: ByteArray? = null
    var tag: Int = 0
    /**
     * tagPresenceList is DG11's list of which optional fields the chip holds; a field absent from
     * it stays null.
     */
    var tagPresenceList: List<Int>? = null
    var telephone: String? = null
    var title: String? = null
}

/** The document's further details (DG12). */
class AdditionalDocumentDetails {
    var dateAndTimeOfPersonalization: String? = null
    var dateOfIssue: String? = null
    var endorsementsAndObservations: String? = null
    var imageOfFront: Bitmap? = null
    var imageOfRear: Bitmap? = null
    var issuingAuthority: String? = null
    var namesOfOtherPersons: List<String>? = null
    var personalizationSystemSerialNumber: String? = null
    var taxOrExitRequirements: String? = null
}
