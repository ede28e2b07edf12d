/*
 * AddressSubmitHandler attaches this listener to the scan-completed animation and hands it the
 * coordinates from the address result.
 */
package app.liveness

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.auth2.DocumentVerificationSubmitter
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Submits the verification with the captured location once the
 * scan-completed animation has finished.
 */
class VerificationSubmitListener(
    private val activity: SkipNfcLiveNessActivity,
    private val latitude: Double,
    private val longitude: Double
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.logger.log("Triggering direct verification submission with location data")
        val viewModel = activity.sdkViewModel
        // DocumentVerificationSubmitter is the callback here, while LocationSender sends the same
        // verifyWithLocation call with an ArtifactFailureReporter.
        viewModel.verifyWithLocation(latitude, longitude, DocumentVerificationSubmitter(viewModel))
    }
}
