/*
 * When the success animation ends, hides the tenth text view and finishes the liveness activity
 * with RESULT_OK.
 */
package app.liveness

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity.RESULT_OK
import android.view.View
import rentabex.verify.sdk.ui.LiveNessActivity

/**
     * Animation listener that finishes the activity when animation ends.
     */
    class SuccessAnimationListener(private val activity: LiveNessActivity) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            activity.logger.log("Success animation complete - finishing activity")

            // Clear UI
            activity.binding.textTenth.visibility = View.INVISIBLE

            // setResult must come before finish, or the caller would not receive RESULT_OK.
            activity.setResult(RESULT_OK)
            activity.finish()

        }
    }
