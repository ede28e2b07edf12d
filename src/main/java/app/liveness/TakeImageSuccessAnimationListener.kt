/*
 * Ends the capture flow after the take-image success animation: it hides the tenth text view, sets
 * RESULT_OK and finishes the liveness activity.
 */
package app.liveness

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity.RESULT_OK
import android.view.View
import rentabex.verify.sdk.ui.LiveNessActivity

class TakeImageSuccessAnimationListener(private val activity: LiveNessActivity) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            activity.logger.log("takeImage: Success animation complete - finishing activity")

            // Clear UI
            activity.binding.textTenth.visibility = View.INVISIBLE

            // Set the result before finishing so that the caller receives it.
            activity.setResult(RESULT_OK)
            activity.finish()
        }
    }
