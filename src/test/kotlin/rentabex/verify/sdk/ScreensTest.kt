package rentabex.verify.sdk

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.nfc.passport.ScanSession
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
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
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdkNew.R

/** What verify opens, as a person uses it: the main screen's routes and the no-access dialog. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var host: SdkTestHost
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    @After
    fun close() = host.close()

    /** Initializes against a server whose config [configure] edits, and runs verify as the host does. */
    private fun verify(configure: (JsonObject) -> Unit = {}, granted: Boolean = true, hostScreen: () -> Unit = {}) {
        host = SdkTestHost(configure = configure)
        host.initialize()
        hostScreen()
        // Without grants, the main screen has to ask for camera and location itself.
        if (granted) app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        VerifySDKManager.getInstance().verify(DocumentType.OMAN_ID) { }
    }

    private fun mainScreen(): ActivityScenario<MainScreen> =
        ActivityScenario.launch<MainScreen>(app.nextStartedActivity).also { compose.waitForIdle() }

    @Test
    fun instructionsLeadToTheScanStartWhichOpensTheCameraForTheDocument() {
        verify()
        mainScreen().use {
            compose.onNodeWithText("Verification steps").assertExists()
            compose.onNodeWithText("Hold your document against the phone to read its chip").assertExists()
            compose.onNodeWithText("Next").performClick()
            compose.waitForIdle()

            compose.onNodeWithText("Document scan").assertExists()
            compose.onNodeWithText("Start verification").performClick()

            // The click queues the camera's intent rather than showing it.
            val camera = app.nextStartedActivity
            assertEquals(CameraXLiveActivity::class.java.name, camera.component!!.className)
            assertEquals("id_card", camera.getStringExtra("doc_key"))
        }
    }

    @Test
    fun withoutDocumentScanningTheStartButtonOpensTheChipRead() {
        verify({
            // With document scanning and zone reading both off, "Start verification" skips the
            // camera.
            it.addProperty("is_ocr_enabled", false)
            it.addProperty("is_mrz_enabled", false)
            it.addProperty("show_instructions", false)
        })
        mainScreen().use {
            compose.onNodeWithText("Start verification").performClick()
            val next = app.nextStartedActivity
            assertEquals(NfcActivity::class.java.name, next.component!!.className)
            assertEquals("id_card", next.getStringExtra("doc_key"))
        }
    }

    @Test
    fun consentComesFirstForAnOmanIdAndAgreeingLeadsOn() {
        verify({
            it.addProperty("is_mala2aa_check_enabled", true)
            // Instructions are off, so consent is the first screen shown.
            it.addProperty("show_instructions", false)
        })
        mainScreen().use {
            compose.onNodeWithText("Consent").assertExists()
            compose.onNodeWithText("Agree and proceed").performClick()
            compose.waitForIdle()

            compose.onNodeWithText("Start verification").assertExists()
            assertTrue(ScanSession.getInstance().isConsentGiven)
        }
    }

    /** Declines consent and confirms it in the dialog; location is off, so the decline carries 0, 0. */
    private fun declineConsent(optional: Boolean, exits: MutableList<VerifySDKExitStep>): ActivityScenario<MainScreen> {
        verify({
            it.addProperty("is_mala2aa_check_enabled", true)
            it.addProperty("is_mala2aa_check_consent_optional", optional)
            it.addProperty("show_instructions", false)
        }) {
            // Set before verify, so exits from the whole flow are caught.
            VerifySDKManager.getInstance().callback = object : VerifySDKCallback {
                override fun onSDKExit(exitStep: VerifySDKExitStep) { exits += exitStep }
            }
        }
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // With both providers off, no location can be found.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        return mainScreen().also {
            compose.onNodeWithText("Decline").performClick()
            compose.onNodeWithText("Decline consent?").assertExists()
            compose.onNodeWithText("Confirm decline").performClick()
            compose.waitForIdle()
        }
    }

    @Test
    fun optionalConsentDeclinedLeadsOn() {
        declineConsent(optional = true, mutableListOf()).use {
            compose.onNodeWithText("Start verification").assertExists()
            assertFalse(ScanSession.getInstance().isConsentGiven)
        }
    }

    @Test
    fun requiredConsentDeclinedSubmitsTheVerificationAndTellsTheHost() {
        val exits = mutableListOf<VerifySDKExitStep>()
        declineConsent(optional = false, exits).use {
            // The submission is asynchronous, so the exit step is awaited.
            assertTrue(host.waitFor(90) { exits.isNotEmpty() })
            // Declining required consent ends the flow as Completed, not as a cancel step.
            assertEquals(listOf(VerifySDKExitStep.Completed), exits)
            // the verification without consent reached the server, located at 0, 0
            val stored = host.server.verifications.values.single()
            assertEquals(0.0, stored.getAsJsonObject("metadata").getAsJsonObject("location")["latitude"].asDouble, 0.0)
            assertFalse(ScanSession.getInstance().isConsentGiven)
        }
    }

    @Test
    fun deniedPermissionsShowTheirMessage() {
        verify(granted = false)
        // the platform's permission groups, which the settings dialog names
        for (group in listOf("CAMERA", "LOCATION"))
            // The permission library's settings dialog names these groups, so each is given a
            // label to show.
            shadowOf(RuntimeEnvironment.getApplication().packageManager).addPermissionGroupInfo(
                PermissionGroupInfo().apply { name = "android.permission-group.$group"; labelRes = android.R.string.unknownName }
            )
        mainScreen().use { scenario ->
            scenario.onActivity { screen ->
                // the person denies both, then cancels the dialog that points to the settings
                val request = shadowOf(screen).lastRequestedPermission
                // Denial is simulated by answering the request the shadow recorded, with the same
                // request code.
                screen.onRequestPermissionsResult(
                    request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
                )
                // Runs posted work so the rationale dialog is showing before it is fetched.
                shadowOf(Looper.getMainLooper()).idle()
                (ShadowDialog.getLatestDialog() as com.permissionx.guolindev.dialog.RationaleDialog).negativeButton!!.performClick()
            }
            compose.waitForIdle()
            compose.onNodeWithText(
                RuntimeEnvironment.getApplication().getString(R.string.the_following_permissions_are_required_for_this_feature_please_enable_them_in_settings)
            ).assertExists()
            // After the denial the flow stops short of the instructions.
            compose.onNodeWithText("Verification steps").assertDoesNotExist()
        }
    }

    @Test
    fun withEveryStepDisabledTheNoAccessDialogShowsAndCloses() {
        lateinit var resumed: Activity
        verify({
            for (step in listOf("is_ocr_enabled", "is_nfc_scanning_enabled", "is_active_liveness_enabled", "is_passive_liveness_enabled"))
                it.addProperty(step, false)
        }) { resumed = Robolectric.buildActivity(Activity::class.java).setup().get() }
        // With every step off, verify opens nothing.
        assertEquals(null, app.nextStartedActivity)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // shown on the activity the host had resumed
        assertEquals(resumed, (dialog.context as android.view.ContextThemeWrapper).baseContext)
        assertTrue("You do not have access to this feature" in allTexts(dialog.window!!.decorView))
        // The retry button dismisses the dialog.
        dialog.findViewById<android.view.View>(R.id.btn_retry)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    /**
     * Gathers the text of every TextView under view, depth first. Other leaves add nothing.
     */
    private fun allTexts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
