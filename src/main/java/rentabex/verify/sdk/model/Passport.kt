package rentabex.verify.sdk.model

import android.graphics.Bitmap
import app.nfc.passport.FeatureStatus
import app.nfc.passport.VerificationStatus
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.DG14File
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey

/** What an e-passport's chip gave: the data groups as read, their images decoded, and the checks done. */
class Passport {
    var featureStatus: FeatureStatus? = null
    var verificationStatus: VerificationStatus? = null
    /**
     * The SOD holds the signed hashes of the data groups, for the signature and hash checks.
     */
    var sodFile: SODFile? = null
    var personDetails: PersonDetails? = null
    var face: Bitmap? = null
    var portrait: Bitmap? = null
    var fingerprints: Bitmap? = null
    var signature: Bitmap? = null
    var additionalPersonDetails: AdditionalPersonDetails? = null
    var additionalDocumentDetails: AdditionalDocumentDetails? = null
    var rsaPublicKey: RSAPublicKey? = null
    var ecdsaPublicKey: ECPublicKey? = null
    /**
     * DG14 carries the chip's security infos, which chip authentication uses.
     */
    var dg14File: DG14File? = null
}
