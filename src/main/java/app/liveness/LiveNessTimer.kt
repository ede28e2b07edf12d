/*
 * Counts down once and acts only when the time runs out; the one-second ticks are ignored. If
 * retries are used up, it marks the enabled liveness modes in ScanSession, resets state and
 * finishes the activity as cancelled. Otherwise it offers the user a retry.
 */
package app.liveness

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import app.nfc.passport.ScanSession
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig

class LiveNessTimer(
    private val activity: LiveNessActivity,
    millisInFuture: Long,
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // No tick updates needed
    }

    override fun onFinish() {
        try {
            // With maxRetries 3, a retryCount of 3 finishes the activity and a retryCount of 2
            // shows the retry option.
            if (activity.retryCount >= activity.maxRetries) {
                when {
                    // If neither mode is enabled, no branch matches and no ScanSession flag is
                    // set, but the activity still finishes.
                    SdkConfig.isActiveLiveNessEnabled && !SdkConfig.isPassiveLiveNessEnabled ->
                        ScanSession.getInstance().activeLiveness = true

                    !SdkConfig.isActiveLiveNessEnabled && SdkConfig.isPassiveLiveNessEnabled ->
                        ScanSession.getInstance().passiveLiveness = true

                    SdkConfig.isActiveLiveNessEnabled && SdkConfig.isPassiveLiveNessEnabled -> {
                        ScanSession.getInstance().passiveLiveness = true
                        ScanSession.getInstance().activeLiveness = true
                    }
                }
                // The count is reset to 1, not 0.
                activity.retryCount = 1
                activity.binding.layoutSecond.visibility = View.INVISIBLE

                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()

            } else {
                activity.showRetryOption()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
