package example

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdkNew.R
import stub.server.VerificationServerStub
import java.net.URI

/**
 * A host app's part, run under Robolectric: the server stand-in is started with the key and secret, then the
 * SDK is initialized with the key and secret given on the command line, a verification is started and a result
 * fetched. Every callback and the screen that opens are printed.
 *
 *   mvn -B -ntp -Pexample test -Dexample.key=sdk-key -Dexample.secret=sdk-secret [-Dexample.verificationId=ID]
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The defaults are the same key and secret the stub below is started with.
     */
    private val key = System.getProperty("example.key", "sdk-key")
    private val secret = System.getProperty("example.secret", "sdk-secret")
    /**
     * The stub takes its port from the SDK's production base URL, so the SDK set to Production
     * calls this machine.
     */
    private val app = RuntimeEnvironment.getApplication()
    // the server the SDK's setting names, on this machine
    private val server = VerificationServerStub(
        "sdk-key", "sdk-secret", URI(app.getString(R.string.verify_sdk_base_url_production)).port
    )

    @After
    fun stop() = server.close()

    /**
     * Polls for up to 20 s, running the main looper's posted work every 20 ms. It returns quietly
     * on timeout, so callers check the condition again themselves.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // Robolectric's main looper runs posted tasks only when idled, so SDK callbacks posted
            // to it wait for this call.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        // what the platform does when the host app starts: the SDK's manifest provider is created
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(
            Class.forName("rentabex.verify.sdk.VerifySDKInitProvider") as Class<ContentProvider>,
            "rentabex.verify.sdkNew.verifysdkinitprovider"
        )
        val sdk = VerifySDKManager.getInstance()
        // Production must match the URL whose port the stub listens on.
        sdk.setEnvironment(VerifySdkEnvironment.Production)

        var initialized: Boolean? = null
        sdk.initialize(key, secret, "en", null, object : AuthCallback {
            override fun initializeResponse(success: Boolean, message: String?) {
                println("initializeResponse: success=$success message=$message")
                initialized = success
            }
        })
        waitFor { initialized != null }
        // A failure, or no answer within 20 s (still null), ends the run here without failing the
        // test.
        if (initialized != true) return

        // the person allows the camera and location when the screen asks
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        sdk.verify(DocumentType.OMAN_ID) { println("verify: $it") }
        // Robolectric records a started activity instead of opening it. This is null when verify
        // started none.
        val screen = shadowOf(app).nextStartedActivity
        println("screen opened: ${screen?.component?.className}")
        // use closes the scenario once the texts are printed.
        screen?.let { ActivityScenario.launch<Activity>(it) }?.use {
            compose.waitForIdle()
            val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
                .flatMap { node -> node.config[SemanticsProperties.Text].map { text -> text.text } }
            println("screen shows: $texts")
        }

        var fetched = false
        val id = System.getProperty("example.verificationId", "unknown-id")
        sdk.getVerificationResult(id) {
            println("getVerificationResult($id): $it")
            fetched = true
        }
        // If no result comes within 20 s, the test ends without it.
        waitFor { fetched }
    }
}
