/*
 * Reacts to an address result by playing the scan-completed animation over the scan screen, and
 * leaves the actual submission with the coordinates to VerificationSubmitListener once that
 * animation ends.
 */
package app.liveness

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.nfc.passport.AddressListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

class AddressSubmitHandler(
    private val activity: SkipNfcLiveNessActivity,
    private val isGreatBritain: Boolean
) : AddressListener {

    override fun onAddressResult(address: String, latitude: Double, longitude: Double) {
            activity.lifecycleScope.launch {
                if (isGreatBritain) {
                    // For Great Britain the overlay waits three seconds; delay suspends without
                    // blocking the main thread and is cancelled with the activity's
                    // lifecycleScope.
                    delay(3000L)
                }
                activity.binding.scanOverlay.visibility = View.VISIBLE
                activity.binding.scanAnimation.setAnimation(R.raw.scan_completed)
                activity.binding.scanAnimation.playAnimation()
                // Capping playback at frame 90 makes the animation end there, which is what fires
                // the listener below.
                activity.binding.scanAnimation.setMaxFrame(90)
                activity.binding.scanAnimation.addAnimatorListener(VerificationSubmitListener(activity,latitude,longitude))
            }

    }
}
