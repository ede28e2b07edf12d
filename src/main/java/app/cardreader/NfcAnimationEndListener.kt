/*
 * When the attached animation ends, asks the controller's view model to start verification from
 * the controller's activity.
 */
package app.cardreader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class NfcAnimationEndListener(private val controller: CameraXScanController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        controller.viewModel.value.startVerification(controller.activity)
    }
}
