/*
 * Shows the result container and plays the scan_completed animation up to frame 90, then hands the
 * coordinate triple to ScanCompletedListener, which submits verification when the animation ends.
 */
package app.liveness

import android.view.View
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

class ScanCompletedCoroutine(
    private val activity: SkipNfcLiveNessActivity,
    private val coordinates: Triple<Number, Number, Any?>
) {
    fun execute() {
        activity.logger.log("Triggering direct verification submission with location data")
        
        activity.viewBinding.resultContainer.visibility = View.VISIBLE
        activity.viewBinding.scanAnimation.setAnimation(R.raw.scan_completed)
        activity.viewBinding.scanAnimation.playAnimation()
        // Capping playback at frame 90 makes the animation end there, and that end is what fires
        // onAnimationEnd in the listener.
        activity.viewBinding.scanAnimation.setMaxFrame(90)
        
        activity.viewBinding.scanAnimation.addAnimatorListener(
            ScanCompletedListener(activity, coordinates)
        )
    }
}
