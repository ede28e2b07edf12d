/*
 * When the scan completed animation ends, submits verification through the activity's view model,
 * using the triple's first two values as coordinates and a DocumentVerificationSubmitter built on
 * that view model, then hides the loading animation.
 */
package app.liveness

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.auth2.DocumentVerificationSubmitter
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class ScanCompletedListener(
    private val activity: SkipNfcLiveNessActivity,
    private val coordinates: Triple<Number, Number, Any?>
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.logger.log("scan completed animation end")
        
        // Direct verification submission with location data
        val viewModel = activity.viewModelProvider.value
        viewModel.verifyWithLocation(
            coordinates.first.toDouble(),
            coordinates.second.toDouble(),
            DocumentVerificationSubmitter(viewModel)
        )
        
        activity.viewBinding.loadingAnimation.visibility = View.GONE
    }
}
