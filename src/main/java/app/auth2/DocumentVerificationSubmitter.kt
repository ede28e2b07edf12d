/*
 * Implements VerificationCallback by handing each finished DocumentVerification unchanged to the
 * SDK manager singleton's submitVerification.
 */
package app.auth2

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentVerification

class DocumentVerificationSubmitter(
    viewModel: DocumentVerifyViewModel
) : VerificationCallback {

    override fun onDocumentVerified(result: DocumentVerification) {
        // Submit verification through SDK manager
        VerifySDKManager.getInstance().submitVerification(
            result
        )
    }
}
