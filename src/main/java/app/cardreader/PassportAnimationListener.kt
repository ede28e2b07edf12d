/*
 * On animation end, logs that the passport scan completed, then starts verification through the
 * controller's view model and activity.
 */
package app.cardreader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class PassportAnimationListener(private val controller:CameraXScanController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        controller.logger.log("passport scan completed")
        controller.viewModel.value.startVerification(controller.activity)
    }
}
