/*
 * Passes each verified document result to the verification SDK's shared instance as a
 * failed-artifacts report.
 */
package app.auth2

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentVerification

class ArtifactFailureReporter(viewModel: DocumentVerifyViewModel) :
    VerificationCallback {
    override fun onDocumentVerified(verification: DocumentVerification) {
        VerifySDKManager.getInstance().failedArtifactsVerification(verification)
    }

}
