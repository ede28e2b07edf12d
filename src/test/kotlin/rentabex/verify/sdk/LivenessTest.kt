package rentabex.verify.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonObject
import app.cardreader.LocationFetcher
import app.nfc.passport.AddressListener
import app.nfc.passport.LocationCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.MainScreen
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import stub.camera.StandInCamera

/** The liveness step as the flow starts it with document scan and chip read off: capture, upload, submit. */
@RunWith(RobolectricTestRunner::class)
class LivenessTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var host: SdkTestHost
    /**
     * The application's shadow hands over each activity the flow starts, in order.
     */
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private val exits = mutableListOf<VerifySDKExitStep>()
    private val answers = mutableListOf<ScanDocumentResult>()

    @After
    fun close() {
        StandInCamera.scene = null
        StandInCamera.captures = 0
        host.close()
    }

    /** verify with only liveness on, through the scan start (and the liveness instructions when shown), to the liveness screen. */
    private fun startLiveness(instructions: Boolean = false, configure: (JsonObject) -> Unit = {}): Pair<SkipNfcLiveNessActivity, Intent> {
        // Document scan, zone read and chip read are off, so the flow goes from the scan start
        // straight to liveness.
        host = SdkTestHost(configure = {
            for (step in listOf("is_ocr_enabled", "is_mrz_enabled", "is_nfc_scanning_enabled"))
                it.addProperty(step, false)
            it.addProperty("show_instructions", instructions)
            configure(it)
        })
        host.initialize()
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // A fix is in place before verify, so the verification can carry it; the tests check these
        // coordinates in its metadata.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.58; longitude = 58.38 })
        VerifySDKManager.getInstance().verify(DocumentType.OMAN_ID) { answers += it }
        VerifySDKManager.getInstance().callback = object : VerifySDKCallback {
            override fun onSDKExit(exitStep: VerifySDKExitStep) { exits += exitStep }
        }
        // MainScreen is started from the intent that verify launched.
        ActivityScenario.launch<MainScreen>(app.nextStartedActivity).use {
            if (instructions) compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Start verification").performClick()
        }
        if (instructions) Robolectric.buildActivity(LivenessInstructionActivity::class.java, app.nextStartedActivity)
            .setup().get().binding.btnNext.performClick()
        val skip = Robolectric.buildActivity(SkipNfcLiveNessActivity::class.java, app.nextStartedActivity).setup().get()
        // The skip screen launches the liveness screen for a result; the test waits until it has.
        assertTrue(host.waitFor { shadowOf(skip).peekNextStartedActivityForResult() != null })
        // The intent is kept to build the liveness screen from and to hand its result back later.
        return skip to shadowOf(skip).nextStartedActivityForResult.intent
    }

    /** A face-sized oval in the middle of a plain grey picture: textured like skin under light, or flat like a print. */
    private fun scene(textured: Boolean) = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply {
        // Grey at the edge and a dark oval of 200 by 220 pixels in the middle.
        eraseColor(Color.GRAY)
        val face = RectF(140f, 170f, 340f, 390f)
        val canvas = Canvas(this)
        canvas.drawOval(face, Paint().apply { color = Color.rgb(90, 60, 40) })
        if (textured) {
            canvas.save()
            canvas.clipRect(face)
            val light = Paint().apply { color = Color.rgb(250, 220, 200) }
            for (y in 170 until 390 step 8) for (x in 140 until 340 step 8)
                // Light 8-pixel cells on every other square of the face: at (140, 170), 17 + 21 =
                // 38 is even, so that cell is light.
                if ((x / 8 + y / 8) % 2 == 0) canvas.drawOval(RectF(x.toFloat(), y.toFloat(), x + 8f, y + 8f), light)
            canvas.restore()
        }
    }

    /** The liveness screen as the flow launches it, with [seen] before the front camera, started by the person. */
    private fun livenessScreen(intent: Intent, seen: Bitmap): LiveNessActivity {
        StandInCamera.scene = seen
        return Robolectric.buildActivity(LiveNessActivity::class.java, intent).setup().get()
            .also { it.binding.recordButton.performClick() }
    }

    /** Hands the liveness screen's result back to the screen that launched it; waits for the host's exit. */
    private fun returnResult(skip: SkipNfcLiveNessActivity, intent: Intent, live: LiveNessActivity) {
        shadowOf(skip).receiveResult(intent, shadowOf(live).resultCode, null)
        // The skip screen gets the result as if the liveness screen had returned it; the flow then
        // ends at the host's exit callback.
        assertTrue(host.waitFor(60, clockStepMillis = 50) { exits.isNotEmpty() })
    }

    /** The verification the verify callback names, as the server stand-in stored it. */
    private fun storedVerification(): JsonObject {
        assertEquals(listOf(VerifySDKExitStep.Completed), exits)
        assertTrue(host.waitFor { answers.isNotEmpty() })
        val answer = answers.single() as ScanDocumentResult.ScanDocumentResponse
        assertTrue(answer.result)
        return host.server.verifications[answer.verificationId]!!
    }

    private fun uploadedImage(key: String): Bitmap =
        host.server.artifacts[key]!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    @Test
    fun passiveLivenessTakesTheLiveFaceAndSubmitsTheVerificationWithTheLocation() {
        val (skip, intent) = startLiveness(instructions = true)
        val live = livenessScreen(intent, scene(textured = true))
        assertTrue(host.waitFor(30, clockStepMillis = 50) { live.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(live).resultCode)
        returnResult(skip, intent, live)

        val stored = storedVerification()
        val location = stored.getAsJsonObject("metadata").getAsJsonObject("location")
        assertEquals(23.58, location["latitude"].asDouble, 1e-9)
        assertEquals(58.38, location["longitude"].asDouble, 1e-9)
        assertTrue(stored.getAsJsonObject("data").getAsJsonObject("liveness")["passive_liveness_confirmed"].asBoolean)
        // the uploaded picture is the camera's: the face's light squares in the middle, grey at the edge
        val picture = uploadedImage(stored.getAsJsonObject("artifacts")["passive_liveness_image"].asString)
        // The upload keeps the camera's 480 by 640 shape, a ratio of 0.75.
        assertEquals(480 / 640f, picture.width / picture.height.toFloat(), 0.01f)
        assertEquals(Color.red(Color.GRAY).toFloat(), Color.red(picture.getPixel(5, 5)).toFloat(), 12f)
        // Sixteen pixels across the face's middle row, scaled from row 280 of 640: both light and
        // dark values mean the checkerboard came through.
        val acrossTheFace = (0 until 16).map { Color.red(picture.getPixel(picture.width / 2 - 8 + it, picture.height * 280 / 640)) }
        assertTrue(acrossTheFace.any { it > 200 } && acrossTheFace.any { it < 120 })
    }

    @Test
    fun activeLivenessFollowsThePassiveImageAndBothAreSubmitted() {
        val (skip, intent) = startLiveness { it.addProperty("is_active_liveness_enabled", true) }
        val live = livenessScreen(intent, scene(textured = true))
        assertTrue(host.waitFor(30, clockStepMillis = 50) { live.isFinishing })
        // One capture for the passive image, one for the active.
        assertEquals(2, StandInCamera.captures)
        returnResult(skip, intent, live)

        val artifacts = storedVerification().getAsJsonObject("artifacts")
        for (image in listOf("passive_liveness_image", "active_liveness_image"))
            assertTrue(image, host.server.artifacts.containsKey(artifacts[image].asString))
    }

    @Test
    fun aFlatPictureIsNotTakenAndAfterTheLastRetryTheStepEndsCancelled() {
        val (skip, intent) = startLiveness()
        val live = livenessScreen(intent, scene(textured = false))
        // The retry is offered twice; the third timeout ends the step.
        for (attempt in 1..2) {
            // the face is there but shows no life: no picture, and when the time is up the retry is offered
            assertTrue(host.waitFor(40, clockStepMillis = 1000) { live.binding.layoutSecond.visibility == View.VISIBLE })
            // A flat face is never captured, whatever the retries.
            assertEquals(0, StandInCamera.captures)
            live.binding.actionCard.performClick()
            live.binding.recordButton.performClick()
        }
        assertTrue(host.waitFor(40, clockStepMillis = 1000) { live.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(live).resultCode)
        returnResult(skip, intent, live)
        assertEquals(listOf(VerifySDKExitStep.LivenessCancelled), exits)
        // A cancelled step submits no verification.
        assertTrue(host.server.verifications.isEmpty())
    }

    @Test
    fun aGpsFixIsHandedOverOnceThoughTheFallbackFollows() {
        // A host with default config, used for its clock and for close() after the test.
        host = SdkTestHost()
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val places = mutableListOf<Pair<Double, Double>>()
        val fetcher = LocationFetcher(Robolectric.buildActivity(Activity::class.java).setup().get())
        fetcher.requestLocation(LocationCallback(object : AddressListener {
            override fun onAddressResult(address: String, latitude: Double, longitude: Double) { places += latitude to longitude }
        }))
        shadowOf(fetcher.locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.58; longitude = 58.38 })
        // past the 5 s fallback
        host.waitFor(2, clockStepMillis = 500) { false }
        // A single entry: the fallback that follows the fix does not report a second place.
        assertEquals(listOf(23.58 to 58.38), places)
    }
}
