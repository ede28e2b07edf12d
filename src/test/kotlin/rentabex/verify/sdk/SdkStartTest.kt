package rentabex.verify.sdk

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.utils.SdkConfig

/** The SDK as a host app starts and initializes it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    private val host = SdkTestHost()

    @After
    fun close() = host.close()

    @Test
    fun providerStartsTheSdkAndInitializeAuthenticates() {
        assertNotNull("the manifest's provider starts Koin", GlobalContext.getOrNull())
        VerifySDKManager.getInstance().setEnvironment(VerifySdkEnvironment.Production)

        val (success, message) = host.initialize()

        assertTrue(success)
        assertEquals("Authenticated", message)
        assertEquals(SDKStatus.INITIALIZED, SdkConfig.sdkStatus)
        assertEquals(host.key, SdkConfig.appKey)
        assertNotNull(SdkConfig.registerToken)
        assertTrue(SdkConfig.isOcrEnabled)
        assertEquals(0xFF1E88E5.toInt(), SdkConfig.sdkAppTheme.primaryColorInt)
    }

    @Test
    fun wrongSecretIsRefusedWithTheServersMessage() {
        val (success, message) = host.initialize(secret = "wrong")

        assertFalse(success)
        assertEquals("Invalid SDK key or secret", message)
        assertEquals(SDKStatus.FAILED, SdkConfig.sdkStatus)
    }

    @Test
    fun environmentPicksItsServerSetting() {
        VerifySDKManager.getInstance().setEnvironment(VerifySdkEnvironment.Staging)
        assertEquals("http://localhost:${SdkTestHost.settingPort()}/staging/", SdkConfig.baseUrl)
        VerifySDKManager.getInstance().setEnvironment(VerifySdkEnvironment.QA)
        assertEquals("http://localhost:${SdkTestHost.settingPort()}/qa/", SdkConfig.baseUrl)
    }
}
