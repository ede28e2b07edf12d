package rentabex.verify.sdk

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.nfc.NfcAdapter
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.auth2.DocumentVerifyViewModel
import app.auth2.NfcDependency
import app.auth2.ScanDocumentViewModel
import app.cardreader.ConnectivityMonitor
import app.nfc.callback.CacheStore
import app.nfc.callback.PassportMapper
import app.nfc.passport.ArtifactType
import app.nfc.passport.VerificationStatus
import rentabex.verify.sdk.model.AdditionalDocumentDetails
import rentabex.verify.sdk.model.AdditionalPersonDetails
import rentabex.verify.sdk.model.Passport
import rentabex.verify.sdk.model.PersonDetails
import app.auth2.VerificationCallback
import app.nfc.passport.ScanSession
import app.nfc.passport.ScanState
import net.sf.scuba.data.Gender
import org.jmrtd.PassportService
import org.jmrtd.lds.icao.MRZInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.ui.MainScreen
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R
import stub.nfc.PassportFiles
import stub.nfc.StandInChip
import java.io.ByteArrayOutputStream

/** The chip read as the flow starts it with document scanning off: an e-passport against a stand-in chip. */
@RunWith(RobolectricTestRunner::class)
class NfcTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var host: SdkTestHost
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * The zone's document number, birth date and expiry date make the access key the chip checks.
     */
    private val zone = MRZInfo.createTD3MRZInfo("P", "OMN", "AL HARTHI", "SALIM", "A1234567", "OMN", "900301", Gender.MALE, "300114", "")
    /**
     * The chip's face is one plain colour, so any pixel of the upload can be compared with it.
     */
    private val face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 150, 120)) }

    @After
    fun close() {
        StandInChip.present = null
        host.close()
    }

    private fun jpeg(picture: Bitmap) = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()

    /**
     * Another document number makes the chip refuse the key that was built from the zone.
     */
    private fun chip(documentNumber: String = "A1234567") = PassportFiles.chip(
        MRZInfo.createTD3MRZInfo("P", "OMN", "AL HARTHI", "SALIM", documentNumber, "OMN", "900301", Gender.MALE, "300114", ""),
        jpeg(face), 120, 160,
        "AL HARTHI<<SALIM", "19900301", "MUSCAT", "WAY 3021, MUSCAT", "ROP", "20200115"
    )

    /**
     * verify through the scan start to the chip screen, the zone's key left by the scan; the chip is tapped on.
     * [scanned]: as after a document scan, its picture in the session and its upload's result still held.
     */
    private fun readChip(
        chip: StandInChip, document: DocumentType = DocumentType.INTERNATIONAL_PASSPORT, skippable: Boolean = true,
        scanned: Boolean = false
    ): ActivityController<NfcActivity> {
        host = SdkTestHost(configure = {
            for (step in listOf("is_ocr_enabled", "is_mrz_enabled", "show_instructions")) it.addProperty(step, false)
            it.addProperty("is_nfc_skippable", skippable)
        })
        host.initialize()
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        // NFC must be present and on, or the chip screen cannot wait for a tag.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true)
        VerifySDKManager.getInstance().verify(document) { }
        ActivityScenario.launch<MainScreen>(app.nextStartedActivity).use {
            compose.onNodeWithText("Start verification").performClick()
        }
        val session = ScanSession.getInstance()
        // The session holds the zone's values as a scan would leave them; the chip screen builds
        // its key from these.
        session.documentNumber = zone.documentNumber
        session.dateOfBirth = zone.dateOfBirth
        session.expiryDate = zone.dateOfExpiry
        if (scanned) {
            session.frontImage = jpeg(face)
            // The scan upload's result stays in the live data while the chip screen opens.
            GlobalContext.get().get<ScanDocumentViewModel>().resultLiveData.value =
                ScanDocumentResult.FileKeyResult("front-key", ArtifactType.FRONTSIDE_IMAGE.value)
        }
        val start = app.nextStartedActivity
        StandInChip.present = chip
        return Robolectric.buildActivity(NfcActivity::class.java, start).setup().also { screen ->
            if (scanned) {
                // With a scan behind it, the screen stays open and starts nothing until a tag
                // comes, showing the scanned picture.
                host.waitFor(2, clockStepMillis = 100) { false }
                assertFalse(screen.get().isFinishing)
                assertNull(app.peekNextStartedActivity())
                assertNotNull((screen.get().findViewById<ImageView>(R.id.imageview)!!.drawable as BitmapDrawable).bitmap)
            }
            screen.get().findViewById<android.view.View>(R.id.card_view)!!.performClick()
            tap(screen)
        }
    }

    private fun tap(screen: ActivityController<NfcActivity>) =
        screen.newIntent(Intent(screen.intent).putExtra(NfcAdapter.EXTRA_TAG, StandInChip.tag()))

    @Test
    fun aPassportChipFillsTheSessionAndTheVerificationAndHandsOnToLiveness() {
        readChip(chip())
        assertTrue(host.waitFor(30, clockStepMillis = 100) { app.peekNextStartedActivity() != null })
        assertEquals(SkipNfcLiveNessActivity::class.java.name, app.nextStartedActivity.component!!.className)

        val passport = ScanState.current.snapshot.passportData!!
        assertEquals("A1234567", passport.documentNumber)
        // The chip's "900301" becomes an ISO date.
        assertEquals("1990-03-01", passport.dateOfBirth)
        assertEquals("2030-01-14", passport.dateOfExpiry)
        assertEquals(120, passport.face!!.width)
        // the chip's face picture went to the server as the NFC face image
        val uploaded = host.server.artifacts.values.single().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // JPEG is lossy, so the colour is compared within 6; (60, 80) is the middle of the 120 by
        // 160 picture.
        assertEquals(Color.red(face.getPixel(0, 0)).toFloat(), Color.red(uploaded.getPixel(60, 80)).toFloat(), 6f)

        val nfc = verification().data.nfc!!
        assertEquals("A1234567", nfc.passDocNumber)
        assertEquals("AL HARTHI<<SALIM", nfc.passportNameOfHolder)
        assertEquals("2030-01-14", nfc.passportDocExpiryDate)
        assertEquals("MUSCAT", nfc.passportPlaceOfBirth)
        assertEquals("2020-01-15", nfc.issueDate)
        assertEquals("MALE", nfc.passportGender)
        assertEquals(DocumentType.INTERNATIONAL_PASSPORT.displayName, nfc.passportDocType)

        // empty place of birth and address lists leave the rest of the section
        ScanState.current.snapshot.personDetails!!.apply { placeOfBirth = emptyList(); permanentAddress = emptyList() }
        val withoutPlaces = verification()
        assertEquals("A1234567", withoutPlaces.data.nfc!!.passDocNumber)
        // Empty place and address lists leave status 1.
        assertEquals(1, withoutPlaces.status)
        // without the holder's further details (DG11) the section cannot be read: the verification says so
        ScanState.current.snapshot.personDetails = null
        // Without person details, the status is 2.
        assertEquals(2, verification().status)
    }

    @Test
    fun chipDatesOfAnOldHolderAndDatesThatDoNotParse() {
        host = SdkTestHost()
        val passport = Passport().apply {
            verificationStatus = VerificationStatus()
            personDetails = PersonDetails().apply {
                primaryIdentifier = "AL HARTHI"; secondaryIdentifier = "SALIM"; gender = Gender.MALE
                // "410301" is read as a 1941 birth; the letter O in "3O0114" leaves the expiry
                // unread.
                dateOfBirth = "410301"; dateOfExpiry = "3O0114"
            }
            // Dates in words do not parse and come out null.
            additionalPersonDetails = AdditionalPersonDetails().apply { nameOfHolder = "AL HARTHI<<SALIM"; fullDateOfBirth = "1 MARCH 1941" }
            additionalDocumentDetails = AdditionalDocumentDetails().apply { dateOfIssue = "JAN 2020" }
        }

        PassportMapper(CacheStore(RuntimeEnvironment.getApplication()), zone).publishPassport(passport)

        val snapshot = ScanState.current.snapshot
        assertEquals("1941-03-01", snapshot.passportData!!.dateOfBirth)
        assertNull(snapshot.passportData!!.dateOfExpiry)
        assertNull(snapshot.personDetails!!.fullDateOfBirth)
        assertNull(snapshot.documentDetails!!.dateOfIssue)
    }

    @Test
    fun afterADocumentScanTheChipScreenWaitsForTheTagAndMovesOnWithTheChipFaceUploaded() {
        readChip(chip(), scanned = true)
        assertTrue(host.waitFor(30, clockStepMillis = 100) { app.peekNextStartedActivity() != null })
        val key = ScanSession.getInstance().getArtifact(ArtifactType.NFC_IMAGE)!!
        assertTrue(host.server.artifacts.containsKey(key))
        assertEquals(key, verification().artifacts.nfcFaceImage)
    }

    /** The verification the last screen builds from the session. */
    private fun verification(): DocumentVerification {
        var verification: DocumentVerification? = null
        GlobalContext.get().get<DocumentVerifyViewModel>().verifyWithLocation(0.0, 0.0, VerificationCallback { verification = it })
        assertTrue(host.waitFor { verification != null })
        return verification!!
    }

    /** An Oman ID card's file: records of 2-byte tag, 2-byte length; texts UTF-16LE, numbers and dates BCD. */
    private fun records(vararg fields: Pair<Int, Any>) = ByteArrayOutputStream().apply {
        for ((tag, value) in fields) {
            val bytes = if (value is String) value.toByteArray(Charsets.UTF_16LE) else value as ByteArray
            write(tag shr 8); write(tag and 0xFF); write(bytes.size shr 8); write(bytes.size and 0xFF); write(bytes)
        }
    }.toByteArray()

    private fun bcd(digits: String) = digits.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun anOmanIdChipFillsTheCardFieldsOfTheVerification() {
        val files = mapOf(
            PassportService.EF_DG1 to records(8448 to bcd("12345678"), 16641 to bcd("20200115"), 16642 to bcd("20300114"),
                41219 to "مسقط", 57604 to "MUSCAT"),
            PassportService.EF_DG4 to records(41994 to "سالم الحارثي", 58379 to "SALIM AL HARTHI"),
            PassportService.EF_DG6 to records(17935 to bcd("19900301"), 42512 to "عمان", 42513 to "OMAN", 42514 to "عماني",
                42515 to "OMANI", 58900 to "ذكر", 58901 to "MALE")
        )
        readChip(StandInChip(files, zone.documentNumber, zone.dateOfBirth, zone.dateOfExpiry), DocumentType.OMAN_ID)
        assertTrue(host.waitFor(30, clockStepMillis = 100) { app.peekNextStartedActivity() != null })

        val nfc = verification().data.nfc!!
        assertEquals("12345678", nfc.identityNumber)
        assertEquals("SALIM AL HARTHI", nfc.fullNameEnglish)
        assertEquals("سالم الحارثي", nfc.fullNameArabic)
        assertEquals("1990-03-01", nfc.dateOfBirth)
        assertEquals("2030-01-14", nfc.expiryDate)
    }

    @Test
    fun aWrongAccessKeyShowsTheFailureWithTheRetriesLeftUntilOnlySkipRemains() {
        val screen = readChip(chip(documentNumber = "B7654321"))
        // Two failures show the retries left; after the third, only skip remains.
        for (left in 2 downTo 0) {
            assertTrue(host.waitFor(30, clockStepMillis = 100) { ShadowDialog.getLatestDialog()?.findViewById<android.view.View>(R.id.btn_retry) != null })
            val dialog = ShadowDialog.getLatestDialog()
            if (left == 0) {
                assertEquals(android.view.View.VISIBLE, dialog.findViewById<android.view.View>(R.id.btn_skip)!!.visibility)
                assertEquals(android.view.View.GONE, dialog.findViewById<android.view.View>(R.id.btn_retry)!!.visibility)
                break
            }
            assertEquals("Retry ($left retries left)", dialog.findViewById<android.widget.TextView>(R.id.txt_btn_retry)!!.text.toString())
            dialog.findViewById<android.view.View>(R.id.btn_retry)!!.performClick()
            tap(screen)
        }
        // Three read attempts, each counted as two refused authentications.
        assertEquals(3, StandInChip.present!!.refusedAuthentications / 2)
        // The chip read never counts as completed.
        assertEquals(null, GlobalContext.get().get<NfcDependency>().homeViewModel.scanCompleted.value?.takeIf { it })

        // the screen closed: a chip face's file key that comes later does not reach it
        screen.pause().stop().destroy()
        // A destroyed screen is no longer the connectivity listener.
        assertNotSame(screen.get(), ConnectivityMonitor.instance.listener)
        GlobalContext.get().get<ScanDocumentViewModel>().resultLiveData.value =
            ScanDocumentResult.FileKeyResult("late-key", ArtifactType.NFC_IMAGE.value)
        // The late key starts no screen.
        assertNull(app.peekNextStartedActivity())
    }

    @Test
    fun withoutSkipTheLastFailedRetryGoesOnWithTheChipReadFailed() {
        val screen = readChip(chip(documentNumber = "B7654321"), skippable = false)
        // Two retries; the third failure, with no skip offered, goes on with the chip read marked
        // failed.
        repeat(2) {
            assertTrue(host.waitFor(30, clockStepMillis = 100) { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_retry) != null })
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_retry)!!.performClick()
            tap(screen)
        }
        assertTrue(host.waitFor(30, clockStepMillis = 100) { screen.get().isFinishing })
        assertTrue(ScanSession.getInstance().nfcFailed)
        assertEquals(SkipNfcLiveNessActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
