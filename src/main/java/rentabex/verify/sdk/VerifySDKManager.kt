/*
 * Declares the SDK's public contract: setup with key, secret and language, environment choice,
 * document scanning, result lookup and the verification hooks inherited from VerificationHandler.
 * Results come back through callbacks, not return values. The companion keeps one process-wide
 * instance, made lazily by reflection on VerifySDKImplementation's no-argument constructor.
 */
package rentabex.verify.sdk

import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ExtraData
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.utils.helpers.VerificationHandler

interface VerifySDKManager : VerificationHandler {
    /**
     * The outcome is reported through the AuthCallback rather than returned.
     */
    fun initialize(
        sdkKey: String,
        sdkSecret: String,
        languageType: String = "en",
        extraData: ExtraData? = null,
        callback: AuthCallback,
    )

    fun setEnvironment(env: VerifySdkEnvironment = VerifySdkEnvironment.Production)

    var callback: VerifySDKCallback?

    fun verify(
        documentType: DocumentType = DocumentType.OMAN_ID,
        callback: (ScanDocumentResult.ScanDocumentResponse) -> Unit
    )

    fun getVerificationResult(
        verificationId: String,
        callback: (ScanDocumentResult.GetScanResultResponse) -> Unit
    )

    override fun submitVerification(verification: DocumentVerification)

    override fun failedArtifactsVerification(verification: DocumentVerification)


    companion object {
        // Volatile so the instance written inside the lock is visible to threads doing the
        // unlocked first read in getInstance.
        @Volatile
        private var instance: VerifySDKManager? = null

        private fun createImplementation(): VerifySDKManager {
            return try {
                VerifySDKImplementation::class.java.getDeclaredConstructor().newInstance() as VerifySDKManager
            } catch (e: Exception) {
                // Any reflection failure, such as a missing constructor, surfaces to getInstance
                // callers as this IllegalStateException.
                throw IllegalStateException("Failed to initialize VerifySDK implementation", e)
            }
        }

        // Double-checked locking: the outer check skips the lock once set, and the inner one stops
        // two racing threads from creating two instances.
        fun getInstance(): VerifySDKManager {
            return instance ?: synchronized(this) {
                instance ?: createImplementation().also { instance = it }
            }
        }
    }


}
