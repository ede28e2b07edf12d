package rentabex.verify.sdk

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import app.auth2.ScanDocumentViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.ui.MainScreen
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.utils.SdkConfig

/** The SDK as a host app starts and initializes it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own host: a new provider,
     * a new server stub, and a close that clears the SDK again.
     */
    private val host = SdkTestHost()

    @After
    fun close() = host.close()

    @Test
    fun providerStartsTheSdkAndInitializeAuthenticates() {
        assertNotNull("the manifest's provider starts Koin", GlobalContext.getOrNull())
        // The server stub listens on the port of the production URL setting, so Production is
        // named before initialize.
        VerifySDKManager.getInstance().setEnvironment(VerifySdkEnvironment.Production)

        val (success, message) = host.initialize()

        assertTrue(success)
        assertEquals("Authenticated", message)
        assertEquals(SDKStatus.INITIALIZED, SdkConfig.sdkStatus)
        assertEquals(host.key, SdkConfig.appKey)
        assertNotNull(SdkConfig.registerToken)
        assertTrue(SdkConfig.isOcrEnabled)
        // The colour is written as a Long because 0xFF1E88E5 (4280191205) is beyond Int; toInt
        // keeps the ARGB bits and gives -14776091.
        assertEquals(0xFF1E88E5.toInt(), SdkConfig.sdkAppTheme.primaryColorInt)
    }

    @Test
    fun wrongSecretIsRefusedWithTheServersMessage() {
        val (success, message) = host.initialize(secret = "wrong")

        assertFalse(success)
        assertEquals("Invalid SDK key or secret", message)
        assertEquals(SDKStatus.FAILED, SdkConfig.sdkStatus)
        // the server's refusal is final: the request is not sent again
        assertEquals(listOf("POST authenticate"), host.server.requests.toList())
    }

    @Test
    fun environmentPicksItsServerSetting() {
        VerifySDKManager.getInstance().setEnvironment(VerifySdkEnvironment.Staging)
        // Each environment is a different path on the one port the server stub listens on.
        assertEquals("http://localhost:${SdkTestHost.settingPort()}/staging/", SdkConfig.baseUrl)
        VerifySDKManager.getInstance().setEnvironment(VerifySdkEnvironment.QA)
        assertEquals("http://localhost:${SdkTestHost.settingPort()}/qa/", SdkConfig.baseUrl)
    }

    @Test
    fun verifyRefusesOtherAndAnUninitializedSdkThenOpensTheMainScreen() {
        val answers = mutableListOf<ScanDocumentResult.ScanDocumentResponse>()
        val app = shadowOf(RuntimeEnvironment.getApplication())

        // This call comes before initialize, so it must be refused with the uninitialized message.
        VerifySDKManager.getInstance().verify(DocumentType.OMAN_ID) { answers += it }
        host.initialize()
        VerifySDKManager.getInstance().verify(DocumentType.OTHER) { answers += it }

        // The answers come in call order, and neither refusal opens a screen.
        assertEquals(listOf("Failed to initialize SDK", "Invalid document type"), answers.map { it.message })
        assertTrue(answers.none { it.result })
        assertEquals(null, app.nextStartedActivity)

        VerifySDKManager.getInstance().verify(DocumentType.OMAN_ID) { answers += it }
        assertEquals(MainScreen::class.java.name, app.nextStartedActivity.component!!.className)
        assertEquals(DocumentType.OMAN_ID, SdkConfig.viewType)

        // verify again: the result goes to the new call's callback alone
        val again = mutableListOf<ScanDocumentResult.ScanDocumentResponse>()
        VerifySDKManager.getInstance().verify(DocumentType.OMAN_ID) { again += it }
        // This stands for the scan finishing. The view model is the one Koin shares with the SDK,
        // and the assertions below expect the result to reach the callback with no looper run.
        GlobalContext.get().get<ScanDocumentViewModel>().resultLiveData.value =
            ScanDocumentResult.ScanDocumentResponse(true, "Verification stored", "id-1")
        assertEquals(listOf("id-1"), again.map { it.verificationId })
        // The first verify's callback gets nothing more.
        assertEquals(2, answers.size)
    }
}
