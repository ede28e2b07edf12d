package rentabex.verify.sdk

import android.content.ContentProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import android.os.Looper
import org.robolectric.Robolectric
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R
import stub.server.VerificationServerStub
import java.net.URI

/** What a host app has around the SDK in a test: the server stand-in on the port the SDK's setting names. */
class SdkTestHost(
    val key: String = "sdk-key",
    val secret: String = "sdk-secret",
    tokenLifetime: Long = 3600,
    configure: (JsonObject) -> Unit = {}
) : AutoCloseable {
    // The server is built from the config file, and configure may change that config for one test
    // before the server gets it.
    val server = VerificationServerStub(
        key, secret, settingPort(), tokenLifetime,
        JsonParser.parseString(File(VerificationServerStub.CONFIG_FILE).readText()).asJsonObject.also(configure)
    )

    init {
        // As the platform does when the host app starts: the SDK's manifest provider is created.
        @Suppress("UNCHECKED_CAST")
        val provider = Class.forName("rentabex.verify.sdk.VerifySDKInitProvider") as Class<ContentProvider>
        Robolectric.setupContentProvider(provider, "rentabex.verify.sdkNew.verifysdkinitprovider")
        // and ML Kit's, once a process (its context outlives each test's application)
        com.google.mlkit.common.sdkinternal.MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication())
    }

    /** Runs the main looper until [done] or the time is up, moving its clock on by [clockStepMillis] each round. */
    fun waitFor(seconds: Int = 20, clockStepMillis: Long = 0, done: () -> Boolean): Boolean {
        // The deadline is wall-clock time because the server answers on other threads. idleFor
        // only moves Robolectric's paused looper clock, and a step of 0 runs just the tasks
        // already due.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockStepMillis))
            if (done()) return true
            // This gives the server's threads time between looper runs.
            Thread.sleep(20)
        }
        return done()
    }

    /** initialize as a host calls it; gives the callback's (success, message). */
    fun initialize(secret: String = this.secret): Pair<Boolean, String?> {
        var answer: Pair<Boolean, String?>? = null
        VerifySDKManager.getInstance().initialize(key, secret, "en", null, object : AuthCallback {
            override fun initializeResponse(success: Boolean, message: String?) {
                answer = success to message
            }
        })
        // A success counts only once the register token is stored; a failure ends the wait at
        // once.
        check(waitFor { answer != null && (!answer!!.first || SdkConfig.registerToken != null) }) { "no answer from initialize" }
        // This always runs the looper for 2 more seconds, so work that follows the callback (or a
        // resent request) happens before the caller checks.
        waitFor(2) { false }
        return answer!!
    }

    override fun close() {
        server.close()
        // Koin must be stopped, or the next test's provider would fail to start it again.
        stopKoin()
        // the SDK singleton is built anew for each test's application
        val holder = listOf(VerifySDKManager::class.java, VerifySDKManager.Companion::class.java)
            .first { c -> c.declaredFields.any { it.name == "instance" } }
        holder.getDeclaredField("instance").apply { isAccessible = true }.set(VerifySDKManager.Companion, null)
        SdkConfig.clear()
        SdkConfig.baseUrl = null
        app.nfc.passport.ScanSession.reset()
    }

    companion object {
        fun settingPort(): Int =
            URI(RuntimeEnvironment.getApplication().getString(R.string.verify_sdk_base_url_production)).port
    }
}
