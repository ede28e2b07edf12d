package app.nfc.passport

import org.jmrtd.BACKey
import org.jmrtd.PassportService
import org.jmrtd.lds.LDSFileUtil
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG14File
import org.jmrtd.lds.icao.DG15File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG3File
import org.jmrtd.lds.icao.DG5File
import org.jmrtd.lds.icao.DG7File
import org.jmrtd.lds.icao.MRZInfo
import java.io.InputStream
import java.security.MessageDigest
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey

/**
 * One access to an e-passport's chip: Basic Access Control with the key from the zone's document
 * number, birth and expiry dates, then the data groups that the chip lists in EF.COM, each checked
 * against the hash the Document Security Object (SOD) signs for it.
 */
class PassportSession(
    private val service: PassportService,
    private val config: ReaderConfig,
    mrzInfo: MRZInfo,
    private val maxBlockSize: Int
) {
    companion object {
        /**
         * These limits are re-exported from jmrtd; MAX_BLOCK_LENGTH and MAX_READ_BLOCK_LENGTH hold
         * the same value.
         */
        const val MAX_TRANSCEIVE_LENGTH = PassportService.NORMAL_MAX_TRANCEIVE_LENGTH
        const val MAX_BLOCK_LENGTH = PassportService.DEFAULT_MAX_BLOCKSIZE
        const val MAX_READ_BLOCK_LENGTH = PassportService.DEFAULT_MAX_BLOCKSIZE
    }

    val featureStatus = FeatureStatus()
    val verificationStatus = VerificationStatus()
    var sodFile: SODFile? = null
    var dg1: DG1File? = null
    var dg2: DG2File? = null
    var dg3: DG3File? = null
    var dg5: DG5File? = null
    var dg7: DG7File? = null
    var dg11: DG11File? = null
    var dg12: DG12File? = null
    var dg14: DG14File? = null
    var dg15: DG15File? = null
    var rsaPublicKey: RSAPublicKey? = null
    var ecdsaPublicKey: ECPublicKey? = null

    init {
        // The applet is selected before BAC, while no secure channel is open yet.
        service.sendSelectApplet(false)
        // A wrong document number or date makes the chip refuse the mutual authentication, and doBAC throws.
        service.doBAC(BACKey(mrzInfo.documentNumber, mrzInfo.dateOfBirth, mrzInfo.dateOfExpiry))
        // These are set only after doBAC returns, so a failed BAC leaves them unset and the
        // constructor throws.
        featureStatus.hasBAC = FeatureState.PRESENT
        verificationStatus.bac = VerificationLevel.SUCCEEDED

        // EF.COM lists data-group tags; mapping them to file ids lets dataGroup skip files the
        // chip does not have.
        val present = COMFile(read(PassportService.EF_COM)).tagList.map { LDSFileUtil.lookupFIDByTag(it) }.toSet()
        sodFile = SODFile(read(PassportService.EF_SOD))
        // The hashes are keyed by data-group number, which is why dataGroup takes the number
        // alongside the file id.
        val hashes = sodFile!!.dataGroupHashes
        // The algorithm is whatever the SOD names, e.g. SHA-256. digest() resets the instance, so
        // one instance serves every group.
        val digest = MessageDigest.getInstance(sodFile!!.digestAlgorithm)
        var allHashesMatch = true

        // Reads a listed data group and compares its hash with the one the SOD holds for it.
        fun <T> dataGroup(fid: Short, number: Int, parse: (InputStream) -> T): T? {
            if (fid !in present) return null
            val bytes = read(fid).readBytes()
            // A mismatch is recorded, not thrown; the group is still parsed, and only the ht
            // result shows the mismatch.
            if (!digest.digest(bytes).contentEquals(hashes[number])) allHashesMatch = false
            return parse(bytes.inputStream())
        }
        dg1 = dataGroup(PassportService.EF_DG1, 1, ::DG1File)
        dg2 = dataGroup(PassportService.EF_DG2, 2, ::DG2File)
        dg3 = dataGroup(PassportService.EF_DG3, 3, ::DG3File)
        dg5 = dataGroup(PassportService.EF_DG5, 5, ::DG5File)
        dg7 = dataGroup(PassportService.EF_DG7, 7, ::DG7File)
        dg11 = dataGroup(PassportService.EF_DG11, 11, ::DG11File)
        dg12 = dataGroup(PassportService.EF_DG12, 12, ::DG12File)
        dg14 = dataGroup(PassportService.EF_DG14, 14, ::DG14File)
        dg15 = dataGroup(PassportService.EF_DG15, 15, ::DG15File)
        // Groups not listed in EF.COM are skipped and do not count against ht.
        verificationStatus.ht = if (allHashesMatch) VerificationLevel.SUCCEEDED else VerificationLevel.FAILED
        // Only the presence of DG15 and DG14 is recorded here; nothing in this constructor runs AA
        // or CA.
        featureStatus.hasAA = if (dg15 != null) FeatureState.PRESENT else FeatureState.NOT_PRESENT
        featureStatus.hasCA = if (dg14 != null) FeatureState.PRESENT else FeatureState.NOT_PRESENT
    }

    /**
     * Each call opens a new stream on the file and reads it in blocks of maxBlockSize.
     */
    private fun read(fid: Short): InputStream = service.getInputStream(fid, maxBlockSize)

    /** Chip Authentication with the public key DG14 gives, when the chip has one. */
    fun performChipAuthentication() {
        // With no DG14, or no key info in it, CA is marked NOT_PRESENT rather than FAILED.
        val info = dg14?.chipAuthenticationPublicKeyInfos?.firstOrNull() ?: run {
            verificationStatus.ca = VerificationLevel.NOT_PRESENT
            return
        }
        val publicKey = info.subjectPublicKey
        // At most one of these is set, depending on the key type; any other key type leaves both
        // null.
        rsaPublicKey = publicKey as? RSAPublicKey
        ecdsaPublicKey = publicKey as? ECPublicKey
        // The first protocol info is paired with the first key info; if there is none, doEACCA
        // gets a null identifier.
        val protocol = dg14!!.chipAuthenticationInfos.firstOrNull()
        verificationStatus.ca = try {
            service.doEACCA(info.keyId, protocol?.objectIdentifier, info.objectIdentifier, publicKey)
            VerificationLevel.SUCCEEDED
        } catch (e: Exception) {
            VerificationLevel.FAILED
        }
    }
}
