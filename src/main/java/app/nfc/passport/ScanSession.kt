/*
 * Holds the state of one verification in a shared ScanSession made on first use. That state covers
 * document fields from OCR, MRZ and barcode reads, raw chip data groups and security objects,
 * liveness images, step outcomes and artifact file keys. Callers read and write the mutable fields
 * directly; only creating the instance is synchronized. The companion adds helpers for device
 * name, app version, date reformatting, size-capped image compression to a cache file, and IP
 * address lookup. resetSdkScope swaps in a new session and clears the linked document, scan and
 * NFC state for the next verification.
 */
package app.nfc.passport

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.NameNotFoundException
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Bitmap.CompressFormat
import android.os.Build
import java.io.File
import java.io.FileOutputStream
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.utils.SdkConfig

class ScanSession {
    companion object SessionHolder {
        @JvmField
        @Volatile
        var instance: ScanSession? = null

        /** The one session of the running verification, made on first use. */
        @JvmStatic
        fun getInstance(): ScanSession = instance ?: synchronized(this) {
            // Checked again inside the lock, so threads that both saw null create only one
            // session; @Volatile makes the new instance visible to later unlocked reads.
            instance ?: ScanSession().also { instance = it }
        }

        fun currentSession(): ScanSession = getInstance()

        /** Drops the session; the next verification starts a new one. */
        fun reset() {
            // Anyone still holding the old object keeps its values; only later getInstance calls
            // build a new one.
            instance = null
        }
        fun getDeviceName(): String {
            // Brand and model are joined with an underscore, and the model text is kept as given,
            // spaces included.
            return Build.BRAND + "_" + Build.MODEL
        }

        /**
         * Writes the bitmap as JPEG into a new cache-dir file at quality 100, then rewrites it at
         * 90, 80 and so on down to 30 until the file is at most the size cap. Returns null and
         * deletes the file if even quality 30 is too large or any write throws.
         */
        fun compressImageToFile(bitmap: Bitmap, context: Context): File? {
            val maxFileSize = 30 * 1024 * 1024 // 30MB in bytes
            // The millisecond timestamp in the name keeps each call's file apart from earlier
            // ones.
            val imageFile = File(context.cacheDir, "upload_image_${System.currentTimeMillis()}.png")

            var quality = 100
            do {
                try {
                    // Opening the stream truncates the file, so each pass replaces the previous
                    // attempt instead of appending to it.
                    FileOutputStream(imageFile).use { outputStream ->
                        bitmap.compress(CompressFormat.JPEG, quality, outputStream)
                        outputStream.flush()
                    }

                    // Example: a 40 MB file at quality 100 fails this check and the loop retries
                    // at 90; the first pass at or under 31,457,280 bytes breaks out.
                    if (imageFile.length() <= maxFileSize) {
                        break
                    }

                    quality -= 10

                } catch (e: Exception) {
                    e.printStackTrace()
                    // A write error stops all further tries; the partial file is removed before
                    // null is returned.
                    imageFile.delete()
                    return null
                }
            } while (quality >= 30)

            // True only when the loop ran out after the quality-30 pass without breaking.
            if (imageFile.length() > maxFileSize) {
                imageFile.delete()
                return null
            }

            return imageFile
        }

        fun getAppVersion(context: Context): String? {
            try {
                val pInfo: PackageInfo =
                    context.packageManager.getPackageInfo(context.packageName, 0)
                val version = pInfo.versionName
                // longVersionCode exists from API 28 on; older systems give the int versionCode,
                // widened to Long so both branches share a type. The result reads like 2.1(45).
                val versionCode =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pInfo.longVersionCode else pInfo.versionCode.toLong()
                return "$version($versionCode)"
            } catch (e: NameNotFoundException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Turns a yyMMdd string into yyyy-MM-dd, or returns null if parsing throws.
         * SimpleDateFormat places a two-digit year between 80 years before and 20 years after the
         * current date. It also parses leniently by default, so an out-of-range month or day rolls
         * over instead of failing.
         */
        fun formatDateYyMMdd(dateStr:String):String?{
            try{
                var sdf = SimpleDateFormat("yyMMdd", Locale.ENGLISH)
                var targetFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                val date = sdf.parse(dateStr) ?: return null
                return targetFormat.format(date)
            } catch(e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Same as above for an eight-digit yyyyMMdd input, so the century is taken as written:
         * 19900115 gives 1990-01-15.
         */
        fun formatDateYyyyMMdd(dateStr:String):String?{
            try{
                var sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                var targetFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                val date = sdf.parse(dateStr) ?: return null
                return targetFormat.format(date)
            } catch(e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Returns the first IPv4 and IPv6 address (either may be null) found on the
         * device's active, non-loopback network interfaces.
         */

        fun ScanSession.getIpAddresses(): Pair<String?, String?> {
            // Declared as an extension inside the companion, so a caller needs the companion in
            // scope, as with(ScanSession) gives, besides a ScanSession receiver; the receiver's
            // fields are not read.
            var ipv4: String? = null
            var ipv6: String? = null
            try {
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (iface in interfaces) {
                    // Interfaces that are down or loopback are skipped. The first address of each
                    // family met is kept, in the order the system lists interfaces and their
                    // addresses, and later ones are ignored.
                    if (!iface.isUp || iface.isLoopback) continue
                    for (addr in Collections.list(iface.inetAddresses)) {
                        if (addr.isLoopbackAddress) continue
                        val host = addr.hostAddress ?: continue
                        // Only IPv6 text contains a colon, so this test alone decides the family.
                        if (host.contains(':')) {
                            // IPv6 — strip zone ID (%wlan0 etc.)
                            if (ipv6 == null) ipv6 = host.split('%')[0]
                        } else {
                            if (ipv4 == null) ipv4 = host
                        }
                    }
                }
            } catch (ex: Exception) {
                // A failure while listing interfaces is printed, and whatever was found before it
                // is still returned.
                ex.printStackTrace()
            }
            return Pair(ipv4, ipv6)
        }
    }

    var ipAddress: String? = null
    var deviceName: String? = null
    var appVersion: String? = null
    var mrzLine: String = ""
    var documentNumber: String? = null
    var ipv6Address: String? = null
    var dateOfBirth: String? = null
    var expiryDate: String? = null

    // ── Chip data (raw bytes) ──────────────────────────────────────────────────
    var dg1Bytes: ByteArray? = null
    var dg4Bytes: ByteArray? = null

    /** The face an ID card's chip holds (DG2), or null when it was not read. */
    val idCardFace: Bitmap?
        get() = dg2?.let {
            // Rebuilt on every read: the stored DG2 bytes go through card.dg.Dg2File, and its
            // Base64 face text is decoded as one unwrapped block. BitmapFactory then turns the
            // bytes into a Bitmap, or gives null if it cannot decode them.
            val jpeg = android.util.Base64.decode(card.dg.Dg2File(it).faceImageBase64, android.util.Base64.NO_WRAP)
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        }
    var dg6Bytes: ByteArray? = null
    var dg10Bytes: ByteArray? = null
    var dg11Bytes: ByteArray? = null
    var dg13Bytes: ByteArray? = null
    var dg2: ByteArray? = null
    var faceImage: ByteArray? = null

    var documentCode: String? = null

    var nationality: String? = null
    var personalNumber: String? = null

    var fullName: String? = null

    // ── NFC security objects (raw bytes) ──────────────────────────────────────
    var efCom: ByteArray? = null
    var efSod: ByteArray? = null
    var efCardAccess: ByteArray? = null
    var efCardSecurity: ByteArray? = null

    // ── Keys / tokens ──────────────────────────────────────────────────────────
    var chipAuthKey: ByteArray? = null
    var activeAuthKey: ByteArray? = null
    var sessionKey: ByteArray? = null
    var chipSerial: String? = null
    var sigData: ByteArray? = null

    // ── Feature flags ─────────────────────────────────────────────────────────
    var hasBac: Boolean? = false

    var hasSac: Boolean? = false
    var hasAa: Boolean? = false
    var hasEac: Boolean? = false
    /**
     * Unlike the other feature flags, this one starts as true.
     */
    var hasCa: Boolean? = true

    var scanning: Boolean = false
    var deviceToken: String = ""
    var deviceUuid: String = ""

    var nfcEnabled: Boolean = false

    var cameraEnabled: Boolean = false

    var locationEnabled: Boolean = false

    var countryCode: String? = null

    var faceMatched: Boolean = false

    var livenessPassed: Boolean = false

    // ── Artifact file keys ────────────────────────────────────────────────────
    val artifacts = mutableMapOf<ArtifactType, String>()

    /**
     * Finds the ArtifactType among the six in artifactTypes whose value equals the given string.
     * An unmatched string is dropped without notice, and a match replaces any earlier key for that
     * type in artifacts.
     */
    fun putArtifact(fileKey: String, artifactType: String) {
        val at = artifactTypes.firstOrNull { it.value == artifactType }
        if (at != null)
            artifacts[at] = fileKey
    }

    fun getArtifact(artifactType: ArtifactType): String? {
        return artifacts[artifactType]
    }

    /**
     * Initialized during construction, before any outside call can reach putArtifact, even though
     * it is declared after it.
     */
    private val artifactTypes = listOf(
        ArtifactType.FRONTSIDE_IMAGE,
        ArtifactType.BACKSIDE_IMAGE,
        ArtifactType.OCR_FACE_IMAGE,
        ArtifactType.NFC_IMAGE,
        ArtifactType.ACTIVE_LIVENESS_IMAGE,
        ArtifactType.PASSIVE_LIVENESS_IMAGE
    )

    // ── Scanned document (OCR and MRZ) ────────────────────────────────────────
    var mrzLine1: String? = null
    var mrzLine2: String? = null
    var mrzLine3: String? = null
    var useFixedScan = false
    var extendedScan = false
    var barcodeValue: String = ""
    var barcodeFormat: String = ""
    var omanIdCheckPassed: Boolean? = null
    var mala2aaFlag: Boolean? = null
    /**
     * These two delegate to fullName and documentNumber through property references, so writing
     * name or documentNo changes that same field.
     */
    var name: String? by ::fullName
    var documentNo: String? by ::documentNumber
    var surname: String? = null
    var givenName: String? = null
    var gender: String? = null
    var issuingCountry: String? = null
    var documentType: String? = null
    var frontIdNumber: String? = null
    var sessionToken: String? = null
    var isKuwait: Boolean? = false
    var isBahrain: Boolean? = false
    var isSimilarMode: Boolean? = false
    var mrzConfirmed: Boolean? = false
    var isMrzMode = false
    var isIdentityCard = false
    var frontDone = false
    var backDone = false
    var isSaudiIdCard = false
    var isUaeIdCard = false
    var isValid = false
    var isLoaded = false
    var hasPersonalData = false
    var hasIssueData = false
    var hasExpiryData = false

    /**
     * Decided by the SDK-wide view type in SdkConfig, not by anything stored in this session.
     */
    fun isOman(): Boolean = SdkConfig.viewType == DocumentType.OMAN_ID

    /** The Bahrain card prints its fields beside labels, and its zone carries the number in line 1. */
    fun isDataLabelCard(): Boolean = isBahrain == true

    fun setLastName(lastName: String) {
        surname = lastName
    }

    /** The ID number read from the card's front, to compare with the number in the back's zone. */
    fun readIdNumber(): String? = frontIdNumber?.filter { it.isDigit() }

    // ── Step outcomes ─────────────────────────────────────────────────────────
    var ocrRetriesExceeded = false
    var nfcRetriesExceeded = false
    var activeLivenessRetriesExceeded = false
    var passiveLivenessRetriesExceeded = false
    var ocrFailed = false
    var nfcFailed = false
    var isNfcSkipped = false
    var livenessSkipped = false
    var faceDetectionFailed = false

    // ── Scan of the card's two sides and its barcode ──────────────────────────
    var frontImage: ByteArray? = null
    var backImage: ByteArray? = null
    var faceOnRight: Boolean? = null
    var isBarcodeDocument = false
    var leftBarcodeLayout = false
    var middleBarcodeLayout = false
    var frontResult: String? = null
    var backResult: String? = null
    var mrzResult: String? = null
    var frontBarcode: String? = null
    var backBarcode: String? = null
    var documentLabel: String = ""

    // ── Consent ───────────────────────────────────────────────────────────────
    var isConsentGiven = false
    var isSkippableConsentBehavior = false
    var showBackdrop = false
    var showVerifyBeginLoader = false
    var isGlobalErrState = false

    // ── NFC step ──────────────────────────────────────────────────────────────
    var skipNfcUpload = false
    var nfcStepSkipped = false
    var nfcDataMissing = false
    var proceedWithoutNfc = false

    // ── Liveness step: the captured images as JPEG bytes ──────────────────────
    var activeLivenessBytes: ByteArray? = null
    var passiveImage: ByteArray? = null
    var liveImage: ByteArray? = null
    /**
     * These getters decode their bytes afresh on every read and return a new Bitmap each time, or
     * null when the bytes are missing or cannot be decoded.
     */
    val activeLivenessImage: Bitmap? get() = activeLivenessBytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    val passiveLivenessImage: Bitmap? get() = passiveImage?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    /**
     * An alias of the passive image, not of liveImage.
     */
    val livenessImageBitmap: Bitmap? get() = passiveLivenessImage
    val livenessImage: Bitmap? get() = liveImage?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    var activeLivenessRequired = false
    var passiveLivenessRequired = false
    var activeLivenessAttempted = false
    var passiveLivenessAttempted = false
    var activeFailed = false
    var passiveFailed = false
    var shouldReinitialize = false
    var passiveLivenessImageMissing = false

    fun setActiveLiveNessBytes(bytes: ByteArray?) {
        activeLivenessBytes = bytes
    }

    /** The instruction screen is left out once the document part has been done in this verification. */
    fun shouldSkipInstruction(): Boolean = frontImage != null || artifacts.isNotEmpty()

    /** Ends the verification's screens: the activity closes and the next verification starts afresh. */
    fun closeActivity(activity: Activity) {
        activity.finish()
    }

    fun finishActivity(activity: Activity) = closeActivity(activity)

    /** Starts a new verification: a fresh session and document keys. */
    fun resetSdkScope() {
        // Replaces the companion's instance, not this object: whoever still holds this session
        // keeps its old values and has to call getInstance for the fresh one.
        instance = ScanSession()
        // The document keys are emptied in place, so existing references to that ScanDocument see
        // the reset.
        ScanDocument.getInstance().reset()
        ScanState.current.snapshot = ScanState()
        passport.NfcState.getInstance().skipped = false
        app.cardreader.AppSingleton.faceBitmap = null
    }

    /**
     * Same as putArtifact, so strings that match no listed type are dropped here too.
     */
    fun addFileKey(fileKey: String, artifactType: String) = putArtifact(fileKey, artifactType)

    var nfcDone: Boolean = false
    var ocrDone: Boolean = false
    var chipRead: Boolean = false

    // ── Liveness step flags ───────────────────────────────────────────────────
    var activeLiveness: Boolean = false
    var passiveLiveness: Boolean = false

    var nfcImage: ByteArray? = null

    // ── Per-stage result booleans ─────────────────────────────────────────────
    var sacPassed: Boolean = false
    var aaPassed: Boolean = false
    var caPassed: Boolean = false
    var eacPassed: Boolean = false
    var bacPassed: Boolean = false

    // ── Convenience ───────────────────────────────────────────────────────────

    /** True if a retry limit was hit in any step (OCR, NFC, active or passive liveness). */
    fun hasAnyFlag(): Boolean =
        ocrRetriesExceeded || nfcRetriesExceeded || activeLivenessRetriesExceeded || passiveLivenessRetriesExceeded
}
