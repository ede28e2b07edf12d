package rentabex.verify.sdk

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.auth2.OcrViewModel
import app.cardreader.AppSingleton
import app.nfc.passport.ArtifactType
import app.nfc.passport.ScanSession
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.MainScreen
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R
import stub.camera.StandInCamera

/** The document scan as the flow opens it: frames of a drawn document before the camera, read, captured and uploaded. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var host: SdkTestHost
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    // The scan screen asks its activity for the display the camera's pictures are turned by.
    @Before
    fun activitiesWithDisplays() { System.setProperty("robolectric.createActivityContexts", "true") }

    @After
    fun close() {
        // Reset after each test so classes run later in the same process don't get activity
        // contexts they never asked for.
        System.clearProperty("robolectric.createActivityContexts")
        // StandInCamera is shared across tests, so its scene and capture count are reset; later
        // tests assert the count as 0 or 1 from a clean start.
        StandInCamera.scene = null
        StandInCamera.captures = 0
        host.close()
    }

    /** verify for [type], through the scan start, to the scan screen as launched with [scene] before the camera. */
    private fun scanScreen(type: DocumentType, scene: Bitmap, configure: (JsonObject) -> Unit = {}): CameraXLiveActivity {
        // With chip reading, passive liveness and instructions off, "Start verification" leads
        // straight to the scan screen. configure runs last, so a test can override these.
        host = SdkTestHost(configure = {
            for (step in listOf("is_nfc_scanning_enabled", "is_passive_liveness_enabled", "show_instructions"))
                it.addProperty(step, false)
            configure(it)
        })
        host.initialize()
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        VerifySDKManager.getInstance().verify(type) { }
        // Launched from the intent verify started. Closing the scenario after the click still
        // leaves the camera intent queued for the next step.
        ActivityScenario.launch<MainScreen>(app.nextStartedActivity).use {
            compose.onNodeWithText("Start verification").performClick()
        }
        // Set before the activity is built, so the first frames the screen gets already show the
        // document.
        StandInCamera.scene = scene
        return Robolectric.buildActivity(CameraXLiveActivity::class.java, app.nextStartedActivity).setup().get()
    }

    /** A phone's picture (1080x1920) of a document held in the scan window, grey around it; [draw] fills the card. */
    private fun document(draw: Canvas.(RectF) -> Unit) = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.rgb(60, 60, 60))
        // The card is 840 by 504 pixels, 120 px in from each side of the 1080-wide picture,
        // spanning 814 to 1318 vertically.
        val card = RectF(120f, 814f, 960f, 1318f)
        Canvas(this).apply {
            drawRect(card, Paint().apply { color = Color.rgb(200, 210, 225) })
            draw(card)
        }
    }

    /**
     * drawText places each line on its baseline; every next line sits step pixels lower.
     */
    private fun Canvas.text(lines: List<String>, x: Float, y: Float, size: Float, step: Float, face: Typeface) {
        val paint = Paint().apply { color = Color.BLACK; textSize = size; typeface = face; isAntiAlias = true }
        lines.forEachIndexed { i, line -> drawText(line, x, y + i * step, paint) }
    }

    /**
     * The front of an ID card (Oman's unless [title] is given): its title and number at the top left (or from [titleTop]),
     * the holder's photo (a textured face) under them, or on the right with [faceLeft].
     */
    private fun idCardFront(
        number: String = "12345678", title: List<String> = listOf("SULTANATE OF OMAN", "IDENTITY CARD", number),
        titleTop: Float = 50f, faceLeft: Float = 60f
    ) = document { card ->
        text(title, card.left + 16, card.top + titleTop, 30f, 60f, Typeface.DEFAULT_BOLD)
        // 180 by 210 pixels, 270 to 480 below the card top, so it stays inside the card's
        // 504-pixel height.
        val face = RectF(card.left + faceLeft, card.top + 270, card.left + faceLeft + 180, card.top + 480)
        drawOval(face, Paint().apply { color = Color.rgb(90, 60, 40) })
        // The clip keeps the texture dots inside the face's rectangle. restore() lifts the clip
        // again before the eyes are drawn.
        save(); clipRect(face)
        val light = Paint().apply { color = Color.rgb(250, 220, 200) }
        // A checker of 8-pixel dots (cells where x/8 + y/8 is even) gives the face texture instead
        // of a flat fill.
        for (y in face.top.toInt() until face.bottom.toInt() step 8) for (x in face.left.toInt() until face.right.toInt() step 8)
            if ((x / 8 + y / 8) % 2 == 0) drawOval(RectF(x.toFloat(), y.toFloat(), x + 8f, y + 8f), light)
        restore()
        // eyes with their pupils, as far from either edge: a frontal face
        val eye = Paint().apply { color = Color.rgb(40, 20, 10) }
        val pupil = Paint().apply { color = Color.BLACK }
        // The eyes sit 50 px in from each side and 70 px below the top: 80 px apart, level with
        // each other.
        for (x in listOf(face.left + 50, face.right - 50)) {
            drawCircle(x, face.top + 70, 10f, eye)
            drawCircle(x, face.top + 70, 2f, pupil)
        }
    }

    /** The back of an Oman ID: its machine-readable zone across the bottom half. */
    private val omanBack = document { card ->
        val zone = listOf("IDOMN12345678<3<<<<<<<<<<<<<<<", "9003015M3001148OMN<<<<<<<<<<<4", "HAMDAN<<OMAR<NASSER<<<<<<<<<<<")
        // Baselines at 310, 382 and 454 below the card top (card.top + 454 = 1268) stay inside the
        // card, which ends at 1318. The monospace face keeps every character the same width.
        text(zone, card.left + 16, card.top + 310, 44f, 72f, Typeface.MONOSPACE)
    }

    /** The back of a Kuwait civil ID: its serial number label over the machine-readable zone. */
    private val kuwaitBack = document { card ->
        text(listOf("Serial No: 001234567"), card.left + 16, card.top + 200, 36f, 60f, Typeface.DEFAULT_BOLD)
        // The first line holds AB1234567 with its check digit 1, then 285071201234 as the optional
        // data and the fillers.
        val zone = listOf("IDKWTAB12345671285071201234<<<", "8507125M3105205KWT<<<<<<<<<<<5", "ALSABAH<<AHMAD<<<<<<<<<<<<<<<<")
        text(zone, card.left + 16, card.top + 310, 44f, 72f, Typeface.MONOSPACE)
    }

    /** The card is turned to [back] as the screen captures its front, before the camera is bound again for the back. */
    private fun turnOnFrontCapture(screen: CameraXLiveActivity, back: Bitmap) =
        screen.getViewModel<OcrViewModel>().cameraXLiveData.isFrontCaptured.observeForever { if (it) StandInCamera.scene = back }

    /** Scans an ID card's [front] until it is captured, then its [back] until the screen hands on; gives the session. */
    private fun scanBothSides(type: DocumentType, front: Bitmap, back: Bitmap): ScanSession {
        val screen = scanScreen(type, front)
        turnOnFrontCapture(screen, back)
        // The front has to land in the session before the back is looked at.
        assertTrue(host.waitFor(90, clockStepMillis = 100) { ScanSession.getInstance().frontImage != null })
        // The screen finishing is the sign it has handed on to the next step.
        assertTrue(host.waitFor(90, clockStepMillis = 100) { screen.isFinishing })
        return ScanSession.getInstance()
    }

    @Test
    fun omanIdFrontAndBackAreReadCapturedAndUploaded() {
        val session = scanBothSides(DocumentType.OMAN_ID, idCardFront(), omanBack)
        assertEquals("12345678", session.frontIdNumber)
        // From the second zone line "9003015M3001148": birth 900301 and expiry 300114, each
        // followed by its check digit.
        assertEquals("900301", session.dateOfBirth)
        assertEquals("300114", session.expiryDate)
        // The "<<" between surname and given names reads as two spaces, a single "<" as one, and
        // the trailing fillers are dropped.
        assertEquals("HAMDAN  OMAR NASSER", session.name)
        val next = app.nextStartedActivity
        assertEquals(SkipNfcLiveNessActivity::class.java.name, next.component!!.className)
        assertEquals("id_card", next.getStringExtra("doc_key"))
        for (type in listOf(ArtifactType.FRONTSIDE_IMAGE, ArtifactType.BACKSIDE_IMAGE, ArtifactType.OCR_FACE_IMAGE)) {
            // Uploads run apart from the scan, so each artifact is awaited before its id is looked
            // up on the server.
            assertTrue(type.name, host.waitFor { session.getArtifact(type) != null })
            assertTrue(type.name, host.server.artifacts.containsKey(session.getArtifact(type)))
        }
    }

    @Test
    fun kuwaitIdStartsOnItsFrontAndItsBackZoneIsRead() {
        val session = scanBothSides(DocumentType.KUWAIT_ID, idCardFront(title = listOf("STATE OF KUWAIT", "CIVIL ID CARD")), kuwaitBack)
        // The number read is the optional-data field 285071201234, not the AB1234567 that precedes
        // it.
        assertEquals("285071201234", session.documentNumber)
        assertEquals("850712", session.dateOfBirth)
        assertEquals("310520", session.expiryDate)
        assertEquals("ALSABAH  AHMAD", session.name)
        assertTrue(host.waitFor { session.getArtifact(ArtifactType.BACKSIDE_IMAGE) != null })
        // No wait here: the front has to be stored by the time the back is.
        assertTrue(session.getArtifact(ArtifactType.FRONTSIDE_IMAGE) != null)
    }

    /** The back of a card: [lines] over its machine-readable [zone], the zone from [zoneTop] down. */
    private fun cardBack(lines: List<String>, zone: List<String>, zoneTop: Float = 310f) = document { card ->
        text(lines, card.left + 16, card.top + 45, 30f, 50f, Typeface.DEFAULT_BOLD)
        text(zone, card.left + 16, card.top + zoneTop, 40f, 64f, Typeface.MONOSPACE)
    }

    @Test
    fun uaeIdFrontIsReadByItsWordingAndItsBackZoneWithoutTheSpacesReadIntoIt() {
        // The title sits lower (330) and the face moves to the right (600 to 780 of the 840-wide
        // card), away from Oman's layout.
        val front = idCardFront(title = listOf("UNITED ARAB EMIRATES", "IDENTITY CARD"), titleTop = 330f, faceLeft = 600f)
        // a wider gap in the zone's first line, which the recogniser reads as a space
        val zone = listOf("ILARE12345678907841 98512345671", "8507125M3105205ARE<<<<<<<<<<<4", "ALMANSOORI<<AHMED<<<<<<<<<<<<<")
        val session = scanBothSides(DocumentType.UAE_ID, front, cardBack(listOf("Occupation: Engineer"), zone))
        assertEquals("123456789", session.documentNumber)
        // "7841 98512345671" with the read-in space removed gives 784198512345671. The nine digits
        // before it, 123456789 followed by check digit 0, are the document number.
        assertEquals("784198512345671", session.personalNumber)
        assertEquals("850712", session.dateOfBirth)
        assertEquals("310520", session.expiryDate)
        assertEquals("ARE", session.nationality)
        assertTrue(host.waitFor { session.getArtifact(ArtifactType.BACKSIDE_IMAGE) != null })
    }

    @Test
    fun ksaIdFrontIsReadByItsWordingAndItsBackOnceTheZoneIsRead() {
        val front = idCardFront(title = listOf("KINGDOM OF SAUDI ARABIA", "NATIONAL ID CARD"))
        // the scan keeps the card's top half on both sides: the zone is printed there
        val zone = listOf("IDSAU1098765432<<<<<<<<<<<<<<<", "8507125M3105205SAU<<<<<<<<<<<6", "ALQAHTANI<<FAHAD<<<<<<<<<<<<<<")
        val session = scanBothSides(DocumentType.KSA_ID, front, cardBack(listOf("KINGDOM OF SAUDI ARABIA"), zone, zoneTop = 100f))
        assertTrue(session.isIdentityCard)
        // Compared without trailing "<" fillers, which the stored number may keep.
        assertEquals("1098765432", session.documentNumber!!.trimEnd('<'))
        assertEquals("850712", session.dateOfBirth)
        assertTrue(host.waitFor { session.getArtifact(ArtifactType.BACKSIDE_IMAGE) != null })
    }

    @Test
    fun qatarIdSidesAreReadByTheirMarkersAndBothUploaded() {
        val screen = scanScreen(DocumentType.QATAR_ID, idCardFront(title = listOf("STATE OF QATAR", "RESIDENCY PERMIT"), faceLeft = 600f))
        // a side without the markers is not taken for the back
        turnOnFrontCapture(screen, omanBack)
        val session = ScanSession.getInstance()
        assertTrue(host.waitFor(90, clockStepMillis = 100) { session.frontImage != null })
        // Given 15 rounds on the Oman back, no back image may appear.
        assertFalse(host.waitFor(15) { session.backImage != null })
        // The markers alone make it the back. This side has no zone at all.
        StandInCamera.scene = cardBack(listOf("STATE OF QATAR", "Passport Number"), listOf())
        assertTrue(host.waitFor(90, clockStepMillis = 100) { screen.isFinishing })
        for (type in listOf(ArtifactType.FRONTSIDE_IMAGE, ArtifactType.BACKSIDE_IMAGE))
            assertTrue(type.name, host.waitFor { session.getArtifact(type) != null })
    }

    /** A passport's data page: the holder's photo and, across its foot, the two-line machine-readable zone. */
    private val passportPage = document { _ ->
        val page = RectF(60f, 640f, 1020f, 1400f)
        // The page (960 by 760) covers the whole card the document helper drew first.
        drawRect(page, Paint().apply { color = Color.rgb(200, 210, 225) })
        drawOval(RectF(110f, 700f, 330f, 980f), Paint().apply { color = Color.rgb(160, 110, 80) })
        text(listOf("PASSPORT", "SULTANATE OF OMAN"), 380f, 760f, 36f, 60f, Typeface.DEFAULT_BOLD)
        val zone = listOf("P<OMNHAMDAN<<OMAR<NASSER<<<<<<<<<<<<<<<<<<<<", "A123456784OMN9003015M3001148<<<<<<<<<<<<<<02")
        text(zone, 80f, 1280f, 34f, 60f, Typeface.MONOSPACE)
    }

    @Test
    fun passportPageZoneIsReadAndThePageUploaded() {
        val screen = scanScreen(DocumentType.INTERNATIONAL_PASSPORT, passportPage)
        assertTrue(host.waitFor(90, clockStepMillis = 100) { screen.isFinishing })

        val session = ScanSession.getInstance()
        // "A123456784OMN9003015M3001148": number A12345678 with check digit 4, then OMN, birth
        // 900301 and expiry 300114.
        assertEquals("A12345678", session.documentNo)
        assertEquals("900301", session.dateOfBirth)
        assertEquals("300114", session.expiryDate)
        assertEquals(SkipNfcLiveNessActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertTrue(host.waitFor { session.getArtifact(ArtifactType.FRONTSIDE_IMAGE) != null })
    }

    @Test
    fun glareIsToldAndABlurredCardIsNotReadUntilTheTimeoutOffersARetryThatScansAgain() {
        // The white bands end at 800 and start at 1330, so the card itself (814 to 1318) stays
        // intact. Only its surroundings are blown out.
        val glare = idCardFront().copy(Bitmap.Config.ARGB_8888, true).apply {
            Canvas(this).drawRect(0f, 0f, 1080f, 800f, Paint().apply { color = Color.WHITE })
            Canvas(this).drawRect(0f, 1330f, 1080f, 1920f, Paint().apply { color = Color.WHITE })
        }
        val screen = scanScreen(DocumentType.OMAN_ID, glare)
        val warning = screen.findViewById<TextView>(R.id.txt_glare)!!
        assertTrue(host.waitFor(30) { warning.visibility == View.VISIBLE })
        assertEquals(screen.getString(R.string.image_light), warning.text.toString())

        // Shrinking to an eighth (135 by 240) and scaling back up to 1080 by 1920 blurs away the
        // card's detail.
        StandInCamera.scene = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(idCardFront(), 135, 240, true), 1080, 1920, true)
        val failure = screen.findViewById<View>(R.id.lyout_scan_fail)!!
        assertTrue(host.waitFor(60, clockStepMillis = 100) { failure.visibility == View.VISIBLE })
        // A blurred card is never captured, and no face is cut from it.
        assertEquals(0, StandInCamera.captures)
        assertEquals(null, AppSingleton.getInstance().faceBitmap)
        assertEquals(screen.getString(R.string.scan_not_completed_error_id_front),
            screen.findViewById<TextView>(R.id.txt_scan_fail)!!.text.toString())
        assertEquals("Retry (2 retries left)", screen.findViewById<TextView>(R.id.txt_rescanning_documents)!!.text.toString())

        // the retry scans again: the card held well is read and captured
        StandInCamera.scene = idCardFront()
        screen.findViewById<View>(R.id.btn_rescanning_documents)!!.performClick()
        assertTrue(host.waitFor(60, clockStepMillis = 100) { ScanSession.getInstance().frontImage != null })
        // Rescanning hides the failure layout again.
        assertEquals(View.GONE, failure.visibility)
    }

    @Test
    fun leavingThroughTheBackDialogTellsTheHostTheScanWasCancelled() {
        // A blank card gives nothing to read, so the screen is still scanning when the person
        // backs out.
        val screen = scanScreen(DocumentType.OMAN_ID, document { })
        val exits = mutableListOf<VerifySDKExitStep>()
        VerifySDKManager.getInstance().callback = object : VerifySDKCallback {
            override fun onSDKExit(exitStep: VerifySDKExitStep) { exits += exitStep }
        }
        screen.onBackPressedDispatcher.onBackPressed()
        // The back press opens a confirmation dialog. Only its yes button ends the scan.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes)!!.performClick()
        assertEquals(listOf(VerifySDKExitStep.OcrCancelled), exits)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aBackWhoseNumberDiffersFromTheFrontIsToldAndNotCaptured() {
        // The front says 87654321 while the back's zone says 12345678.
        val screen = scanScreen(DocumentType.OMAN_ID, idCardFront("87654321"))
        assertTrue(host.waitFor(90, clockStepMillis = 100) { ScanSession.getInstance().frontImage != null })
        StandInCamera.scene = omanBack
        val warning = screen.findViewById<TextView>(R.id.txt_glare)!!
        assertTrue(host.waitFor(60) { warning.text.toString() == screen.getString(R.string.id_number_mismatch_error) })
        assertEquals(View.VISIBLE, warning.visibility)
        // Only the front was captured; the mismatched back never is.
        assertEquals(1, StandInCamera.captures)
    }
}
